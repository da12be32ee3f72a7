/*
 * Shows a full-screen landscape screen where the user draws a signature. init must run first so
 * dataMap holds the map that arrived in the "data" extra. On confirm, the signature bitmap is
 * Base64-encoded and put into that map under "sign". The map is then forwarded to
 * PayResultActivity and this screen finishes. A JPEG copy of the signature is also written to the
 * app's private files directory.
 */
package com.pelrevia.hpay.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.pelrevia.hpay.R
import com.pelrevia.hpay.utils.BitmapUtils
import com.pelrevia.hpay.utils.SerializableHashMap
import com.pelrevia.hpay.view.SignaturePad
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.HashMap

class SignActivity : AppCompatActivity() {
    private var dataMap: HashMap<String, String> =HashMap()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to precede setContentView, or Android throws once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_sign)
        init()
    }

    fun init() {
        //设置屏幕显示方式-横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) //横屏
        findViewById<TextView>(R.id.tv_clear).setOnClickListener(View.OnClickListener { findViewById<SignaturePad>(R.id.sign_sp).clear() })
        findViewById<Button>(R.id.bt_next).setOnClickListener(View.OnClickListener { getbitmap() })

        // The !! throws if the activity was started without extras, and the cast fails unless
        // "data" holds a SerializableHashMap; the received map replaces the empty default.
        dataMap = (intent.extras!!.getSerializable("data") as SerializableHashMap).map
    }

    fun getbitmap() {
        val bitmap: Bitmap?
        if (!findViewById<SignaturePad>(R.id.sign_sp).isEmpty) {
            bitmap = findViewById<SignaturePad>(R.id.sign_sp).signatureBitmap
        } else {
            Toast.makeText(this, "签名不完整", Toast.LENGTH_SHORT).show()
            return
        }
        // A second guard in case the pad reports content but yields no bitmap.
        if (bitmap == null) {
            Toast.makeText(this, "签名不完整", Toast.LENGTH_SHORT).show()
        } else {
            BitmapUtils.bitmapToBase64(bitmap)
            var base64bit = BitmapUtils.bitmapToBase64(bitmap)
            // This adds or overwrites the "sign" key in the received map, so every incoming entry
            // is passed on.
            dataMap["sign"]=base64bit
            val intent = Intent(this, PayResultActivity::class.java)
            // The map is rewrapped because it travels through the Bundle by putSerializable.
            var serializableMap = SerializableHashMap()
            serializableMap.map = dataMap
            val bundle = Bundle()
            bundle.putSerializable("data", serializableMap)
            intent.putExtras(bundle)
            startActivity(intent)
            // finish only schedules teardown, so the save below still runs within this call.
            finish()
            saveBitmap(bitmap)
        }
    }

    /**
     * Writes to filesDir/card.jpg at JPEG quality 50. FileOutputStream truncates an existing file,
     * so each signature replaces the last. IOException is only printed.
     */
    private fun saveBitmap(mBitmap: Bitmap) {
        val privateDir: File = filesDir //获取应用私有目录
        val path: String = privateDir.path
        try {
            val filePic = File(path, "card.jpg")
            if (!filePic.exists()) {
                filePic.parentFile.mkdirs()
                filePic.createNewFile()
            }
            val fos = FileOutputStream(filePic)
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos)
            fos.flush()
            fos.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }


}
