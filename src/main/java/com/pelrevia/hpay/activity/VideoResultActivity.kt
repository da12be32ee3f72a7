/*
 * Shows the outcome of a silent liveness check and reports it to the merchant server. When the
 * caller's result code is OK and a captured image exists, the image is turned into a bitmap,
 * Base64-encoded and sent with the stored merchant number, company name and ID number in one
 * encrypted request. The decrypted reply's message is shown, and its code decides the stored
 * "videoCheck" flag. Any other path shows the failure text without a request.
 */
package com.pelrevia.hpay.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import com.pelrevia.hpay.BaseApplication
import com.pelrevia.hpay.R
import com.pelrevia.hpay.base.BaseActivity
import com.pelrevia.hpay.utils.Des3Util
import com.pelrevia.hpay.utils.StringTools
import com.chmpay.liveness.silent.SilentLivenessImageHolder
import com.google.gson.Gson
import com.lidroid.xutils.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import kotlinx.android.synthetic.main.activity_video_result.*
import okhttp3.Call
import okhttp3.Response
import org.json.JSONObject

class VideoResultActivity : BaseActivity() {
    override fun initLayout(): Int {
        return R.layout.activity_video_result
    }

    override fun init() {
        bt_back.setOnClickListener(View.OnClickListener { finish() })
        // A missing extra defaults to 0, which is RESULT_CANCELED rather than RESULT_OK, so it
        // takes the failure branch.
        if (intent.getIntExtra("resultCode", 0) == RESULT_OK) {
            val data: ByteArray? = SilentLivenessImageHolder.getImageData()
            if (data == null || data.size == 0)  {
                bt_back.visibility=View.VISIBLE
                result_bg.visibility=View.VISIBLE
                result.text="活体检测失败"
                //拍摄图片为空, 无法获取图片, 视为活体失败
            } else {
                // The whole byte array is decoded, starting at offset 0.
                uploadData(BitmapFactory.decodeByteArray(data, 0, data.size))
            }
        } else {
            println("zhixing---------------------")
            bt_back.visibility=View.VISIBLE
            result_bg.visibility=View.VISIBLE
            result.text="活体检测失败"
            //非RESULT_OK的返回码, 视为活体失败
        }
    }
    /**
     * The tip dialog stays up for the whole request and is dismissed in both callbacks.
     */
    private fun uploadData(bitmap: Bitmap) {
        mTipDialog.show()
        val map = HashMap<String, String>()
        val imageStr = StringTools.bitmapToBase64(bitmap)
        map["mercNum"] = BaseApplication.getInstance()["mercNum", ""]
        // The company name and ID are stored DES3-encoded and are decoded to plain text here; the
        // assembled JSON is then encoded again as a whole.
        val corporatname = Des3Util.decode(BaseApplication.getInstance()["corporatname", ""])
        map["corName"] = corporatname
        val id = Des3Util.decode(BaseApplication.getInstance()["id", ""])
        map["crpIdNo"] = id
        map["imageStr"] = imageStr
        val json: String = Gson().toJson(map)
        // The JSON has the keys mercNum, corName, crpIdNo and imageStr, and is sent as the single
        // requestData parameter.
        val encode = Des3Util.encode(json)
        OkGo.post("https://merchant-api.example/pmsmerchantinfo/mercVedioCheck.action")
            .params("requestData", encode)
            .execute(object : StringCallback() {
                override fun onSuccess(s: String?, call: Call?, response: Response?) {
                    mTipDialog.dismiss()
                    bt_back.visibility=View.VISIBLE
                    result_bg.visibility=View.VISIBLE
                    LogUtils.d(s)
                    // The reply wraps an encrypted responseData string that holds a JSON object
                    // with msg and code.
                    val decode = Des3Util.decode(JSONObject(s).getString("responseData"))
                    LogUtils.d(decode)
                    val resultJson = JSONObject(decode)
                    result.text = resultJson.getString("msg")
                    val code = resultJson.getString("code")
                    // Only the code "0000" stores "1"; every other code stores "0".
                    if(code=="0000"){
                        BaseApplication.getInstance().set("videoCheck", "1")
                    }else{
                        BaseApplication.getInstance().set("videoCheck", "0")
                    }
                }

                override fun onError(call: Call?, response: Response?, e: Exception?) {
                    super.onError(call, response, e)
                    mTipDialog.dismiss()
                    bt_back.visibility=View.VISIBLE
                    result_bg.visibility=View.VISIBLE
                    result.text = "服务器异常"
                    // A request failure also stores "0", which overwrites a "1" saved by an
                    // earlier successful check.
                    BaseApplication.getInstance().set("videoCheck", "0")
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        setResult(RESULT_CANCELED)
    }
}
