/*
 * Submits a payment and shows its outcome. init takes the map passed under "data", turns it into
 * JSON, encrypts it with Des3Util.encode, strips the spaces and posts the result as requestData.
 * The reply's responseData is decrypted with Des3Util.decode and read as JSON, and its code,
 * response and msg fill the result views. Any decode or parse failure, and any request error, fall
 * back to the fail image and the fixed fail texts.
 */
package com.pelrevia.hpay.activity

import android.widget.ImageView
import android.widget.TextView
import com.pelrevia.hpay.R
import com.pelrevia.hpay.base.BaseActivity
import com.pelrevia.hpay.utils.Des3Util
import com.pelrevia.hpay.utils.SerializableHashMap
import com.google.gson.Gson
import com.lidroid.xutils.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import okhttp3.Call
import okhttp3.Response
import org.json.JSONObject
import java.util.HashMap

class PayResultActivity : BaseActivity() {
    /**
     * This field is filled from the intent in init and read only there.
     */
    private var dataMap = HashMap<String, String>()
    override fun initLayout(): Int {
        return R.layout.activity_pay_result
    }

    override fun init() {
        findViewById<TextView>(R.id.top_title).text = getLabel(R.string.pay_result)
        findViewById<TextView>(R.id.top_left).text = getLabel(R.string.back)
        findViewById<TextView>(R.id.top_left).setOnClickListener {
            this.finish()
        }
        initProgress()
        showProgressDialog("正在上传加密信息", false)
        // The extras must hold a SerializableHashMap under "data"; without one this line throws.
        dataMap = (intent.extras!!.getSerializable("data") as SerializableHashMap).map
        val dataString = Gson().toJson(dataMap).trim()
        val tripleDes = Des3Util.encode(dataString)
        // Spaces are removed from the cipher text before logging and again before sending, so "ab
        // c" goes out as "abc".
        LogUtils.d(TAG+" 加密信息："+tripleDes.replace(" ", ""));

        OkGo.post("https://pay-api.example/mPosController/consum.action")
                .params("requestData", tripleDes.replace(" ", ""))
                .execute(object : StringCallback() {
                    override fun onSuccess(t: String?, call: Call?, response: Response?) {
                        closeProgressDialog()
                        LogUtils.d(t)
                        try {
                            val jsonObject = JSONObject(t)
                            val result = Des3Util.decode(jsonObject.getString("responseData"))
                            LogUtils.d(result)
                            val res = JSONObject(result)
                            // The code is always displayed as received. Only a code other than
                            // "0000" swaps in the fail image; otherwise the layout's own image
                            // stays.
                            val code = res.getString("code")
                            findViewById<TextView>(R.id.pay_code).text = code
                            if (code != "0000") {
                                findViewById<ImageView>(R.id.pay_img).setImageResource(R.mipmap.pay_fail)
                            }
                            findViewById<TextView>(R.id.pay_info).text = res.getString("response")
                            findViewById<TextView>(R.id.pay_status).text = res.getString("msg")
                        } catch (e: Exception) {
                            e.printStackTrace()
                            findViewById<ImageView>(R.id.pay_img).setImageResource(R.mipmap.pay_fail)
                            findViewById<TextView>(R.id.pay_info).text = resource.getString(R.string.pay_fail_info)
                            findViewById<TextView>(R.id.pay_status).text = resource.getString(R.string.pay_fail_status)
                        }
                    }

                    // After dismissing the progress dialog, this sets the same fallback views as
                    // the catch in onSuccess.
                    override fun onError(call: Call?, response: Response?, e: Exception?) {
                        super.onError(call, response, e)
                        e!!.printStackTrace()
                        closeProgressDialog()
                        findViewById<ImageView>(R.id.pay_img).setImageResource(R.mipmap.pay_fail)
                        findViewById<TextView>(R.id.pay_info).text = resource.getString(R.string.pay_fail_info)
                        findViewById<TextView>(R.id.pay_status).text = resource.getString(R.string.pay_fail_status)
                    }

                })
    }
}
