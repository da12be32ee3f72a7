/*
 * Shows the electronic purchase receipt for one transaction, looked up by the "order" string
 * passed in the launching intent. init sets up the header and back button, then calls getSignInfo,
 * which shows the tip dialog and posts the encoded query. The success callback decodes the reply
 * and parses it into SignOrderBean. If the code is "0000", the content layout is shown and filled
 * field by field; otherwise, or on a network error, the layout is hidden and a toast is shown.
 */
package com.pelrevia.hpay.activity

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pelrevia.hpay.Bean.SignOrderBean
import com.pelrevia.hpay.R
import com.pelrevia.hpay.base.BaseActivity
import com.pelrevia.hpay.utils.Des3Util
import com.pelrevia.hpay.utils.HideNumberUtil
import com.pelrevia.hpay.utils.ToastUtil
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.lidroid.xutils.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import es.dmoral.toasty.Toasty
import okhttp3.Call
import okhttp3.Response
import org.json.JSONObject

class SignOrderActivity : BaseActivity() {

    /**
     * Supplies the layout resource for this screen to BaseActivity.
     */
    override fun initLayout(): Int {
        return R.layout.activity_singn_order
    }

    /**
     * getSignInfo dereferences mTipDialog with !!, so the dialog must already exist when this
     * runs, or the call throws.
     */
    override fun init() {
        findViewById<TextView>(R.id.top_left)!!.setText("交易详情")
        findViewById<LinearLayout>(R.id.top_back).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.top_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }
        })
        findViewById<TextView>(R.id.top_title).setText("电子签购单")

        getSignInfo()
    }

    private fun getSignInfo() {
        // The dialog stays up until onSuccess or onError dismisses it.
        mTipDialog!!.show()
        val map = HashMap<String,String>()
        LogUtils.i("流水号"+intent.getStringExtra("order"))
        // A missing extra becomes an empty string, so the request is still sent.
        map["mercSysNo"] = intent.getStringExtra("order") ?: ""
        // The map is turned into JSON first, for example {"mercSysNo":"123"}, and that JSON string
        // is encoded and posted as the single "requestData" parameter.
        var requestData = Des3Util.encode(Gson().toJson(map))
        LogUtils.d("签购单参数："+requestData)
        OkGo.post("https://pos-api.example/posptransinfo/electronicPurchaseOrder.action")
            .params("requestData",requestData)
            .execute(object : StringCallback() {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(t: String, call: Call?, response: Response?) {
                    // The dialog is dismissed before parsing, so it closes even if the parsing
                    // below throws.
                    mTipDialog!!.dismiss()
                    // The reply must be a JSON object with a "responseData" string; getString
                    // throws if that key is absent, and the string is decoded back into JSON for
                    // Gson.
                    var signInfo = Des3Util.decode(JSONObject(t).getString("responseData"))
                    val sign = Gson().fromJson(signInfo,SignOrderBean::class.java)
                    // Only the exact code "0000" counts as success; any other code shows the
                    // server's msg.
                    if(sign.code == "0000"){
                        findViewById<LinearLayout>(R.id.ll_root).visibility = View.VISIBLE
                        val response = sign.response

                        findViewById<TextView>(R.id.merc_name).text = response.mercName
                        findViewById<TextView>(R.id.merc_num).text = response.mercNum
                        findViewById<TextView>(R.id.terminal_num).text = response.posNum
                        try {
                            // If masking throws, the catch shows the unmasked card number instead.
                            findViewById<TextView>(R.id.card_num).text =
                                HideNumberUtil.hideCardNo(6, 4, response.cardNo)
                        }catch (e:Exception){
                            findViewById<TextView>(R.id.card_num).text=response.cardNo
                        }
                        try {
                            // Each fallback "无" replaces the value only when the assignment itself
                            // throws; otherwise the field is shown as received.
                            findViewById<TextView>(R.id.iss_num).text = response.bnkNum
                        }catch (e:Exception){
                            findViewById<TextView>(R.id.iss_num).text="无"
                        }
                        try {
                            findViewById<TextView>(R.id.operator).text = response.operator
                        }catch (e:Exception){
                            findViewById<TextView>(R.id.operator).text="无"
                        }
                        try {
                            findViewById<TextView>(R.id.acq_num).text = response.bnkCd
                        }catch (e:Exception){
                            e.printStackTrace()
                            findViewById<TextView>(R.id.acq_num).text="无"
                        }


                        try {
                            findViewById<TextView>(R.id.trans_type).text = response.transType
                        }catch (e:Exception){
                            findViewById<TextView>(R.id.trans_type).text="无"
                        }


                        try {
                            // The reference number shown is the same mercSysNo value that was sent
                            // in the request.
                            findViewById<TextView>(R.id.ref_num).text = response.mercSysNo
                        }catch (e:Exception){
                        }


                        try {
                            findViewById<TextView>(R.id.pzh_num).text = response.seqNo
                        }catch (e:Exception){
                            e.printStackTrace()
                        }


                        try {
                            findViewById<TextView>(R.id.batch_num).text = response.batNo
                        }catch (e:Exception){
                        }

                        try {
                            // The amount gets a currency prefix, for example transamt "100.00"
                            // shows as "RMB 100.00".
                            findViewById<TextView>(R.id.amount).text = "RMB "+response.transamt
                        }catch (e:Exception){
                        }

                        try {
                            val date = response.senddate
                            // The date is shown as received, with no parsing or reformatting.
                            findViewById<TextView>(R.id.date_time).text = date
                        }catch (e:Exception){
                            findViewById<TextView>(R.id.date_time).text = response.senddate
                        }
                        try {
                            val imagePath = response.signImagePath
                            // The label is made visible with the signature caption before any
                            // image loads; the catch switches its text to the failure message.
                            findViewById<TextView>(R.id.tv_no_sign).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_no_sign).setText("持卡人签名")
                            //// 通过图片地址请求图片
                            if(!TextUtils.isEmpty(imagePath)){
                                // Glide loads the image only for a non-empty path; with an empty
                                // path the caption still shows but the image view is left as it
                                // was.
                                Glide.with(this@SignOrderActivity)
                                    .load(imagePath)
                                    .into(findViewById<ImageView>(R.id.sign_img))
                            }
                        }catch (e:Exception){
                            e.printStackTrace()
                            findViewById<TextView>(R.id.tv_no_sign).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_no_sign).setText("获取签名失败")
                        }
                    }else{

                        // Hides any content from an earlier display before the message appears.
                        findViewById<LinearLayout>(R.id.ll_root).visibility = View.GONE
                        ToastUtil.ToastShort(context,sign.msg)
                    }
                }

                override fun onError(call: Call?, response: Response?, e: Exception?) {
                    super.onError(call, response, e)
                    mTipDialog!!.dismiss()
                    // Network failure hides the content just as a non-"0000" code does, but shows
                    // a fixed error toast.
                    findViewById<LinearLayout>(R.id.ll_root).visibility = View.GONE
                    Toasty.error(context,"网络异常").show()
                }
            })
    }
}
