/*
 * Shows one tutorial as a vertical run of images. init reads the title and the contentId from the
 * intent. When contentId is missing or empty it stops with a toast; otherwise it posts contentId
 * and parses the reply into a HelpDetailBean. On code "0000" each response item gets its own
 * ImageView, added to ll_detail at once, and Glide downloads that item's imgUrl to a file that is
 * later decoded with getBitmapOption and set on the view. Any other code shows the reply's msg as
 * a toast.
 */
package com.pelrevia.hpay.activity

import android.annotation.SuppressLint
import android.graphics.BitmapFactory
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pelrevia.hpay.Bean.HelpDetailBean
import com.pelrevia.hpay.R
import com.pelrevia.hpay.base.BaseActivity
import com.pelrevia.hpay.utils.ToastUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.lidroid.xutils.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import okhttp3.Call
import okhttp3.Response
import java.io.File

class HelpDetailActivity : BaseActivity() {
    override fun initLayout(): Int {
        return R.layout.activity_help_detail
    }

    override fun init() {
        val topLeft = findViewById<TextView>(R.id.top_left)
        val topTitle = findViewById<TextView>(R.id.top_title)
        topLeft.text = "返回"
        topTitle.text = intent.getStringExtra("title")
        findViewById<LinearLayout>(R.id.top_back).setOnClickListener {
            this.finish()
        }
        // A missing extra becomes "", so a missing id and an empty id both take the early return
        // below and no request is sent.
        val contentId = intent.getStringExtra("contentId") ?: ""
        if (contentId.isEmpty()) {
            ToastUtil.ToastShort(context, "获取失败")
            return
        }

        mTipDialog.show()
        OkGo.post("https://pay-api.example/sysrole/tutorialDetails.action")
                .params("contentId", contentId)
                .execute(object : StringCallback() {
                    @SuppressLint("CheckResult")
                    override fun onSuccess(t: String, call: Call?, response: Response?) {
                        mTipDialog.dismiss()
                        LogUtils.d(t)
                        val result = Gson().fromJson(t, HelpDetailBean::class.java)
                        if (result.code == "0000") {
                            // The views are added in response order straight away, while each
                            // bitmap arrives whenever its download finishes, so the on-screen
                            // order follows the reply even when the downloads complete out of
                            // order.
                            for (item in result.response) {
                                val imageView = ImageView(context)
                                // Each view asks for the full width and height of ll_detail, and
                                // adjustViewBounds lets it resize to the image's aspect ratio.
                                val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
                                imageView.layoutParams = params
                                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                                imageView.adjustViewBounds = true
                                Glide.with(context)
                                        .load(item.imgUrl)
                                        .downloadOnly(object : SimpleTarget<File>() {
                                            override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                                                // The image is decoded from the downloaded file with
                                                // a sample size of 1, so the bitmap keeps the
                                                // image's full pixel size.
                                                val bitmap = BitmapFactory.decodeFile(resource.absolutePath, getBitmapOption(1))
                                                imageView.setImageBitmap(bitmap)
                                            }
                                        })
                                findViewById<LinearLayout>(R.id.ll_detail).addView(imageView)
                            }


                        } else {
                            try {
                                ToastUtil.ToastShort(context, result.msg)
                            } catch (e: Exception) {
                            }
                        }

                    }

                    override fun onError(call: Call?, response: Response?, e: Exception?) {
                        super.onError(call, response, e)
                        showErrorInfo(e!!, mTipDialog)
                    }

                })

    }

    /**
     * Builds decode options with the given sample size: a value of 2 would decode a 1000x800 image
     * as 500x400, and 1 leaves it unchanged. A garbage collection is requested before the options
     * are built.
     */
    fun getBitmapOption(inSampleSize: Int): BitmapFactory.Options? {
        System.gc()
        val options = BitmapFactory.Options()
        options.inPurgeable = true
        options.inSampleSize = inSampleSize
        return options
    }
}
