/*
 * Shows the details of one transaction. The title bar, merchant name and amount come from the
 * launching intent. The rest is filled in after the "order" extra is posted as mercSysNo to the
 * transaction-detail endpoint. A progress dialog is shown before the request and dismissed in both
 * the success and error callbacks. On a "0000" code each field of the "response" object is written
 * into its view, some with "空" or "无" fallbacks, while any other code shows the server's msg. The
 * top-right image opens SignOrderActivity with the same order and is made visible only when isPop
 * is "true".
 */
package com.pelrevia.hpay.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.pelrevia.hpay.R
import com.pelrevia.hpay.base.BaseActivity
import com.pelrevia.hpay.utils.Des3Util
import com.pelrevia.hpay.utils.HideNumberUtil
import com.pelrevia.hpay.utils.ToastUtil
import com.lidroid.xutils.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import es.dmoral.toasty.Toasty
import okhttp3.Call
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class TransDetailActivity : BaseActivity() {
    override fun initLayout(): Int {
        return R.layout.activity_trans_detail
    }

    @SuppressLint("SetTextI18n")
    override fun init() {
        val topLeft = findViewById<TextView>(R.id.top_left)
        topLeft.text = "交易"

        val topBack = findViewById<LinearLayout>(R.id.top_back)
        topBack.setOnClickListener {
            finish()
        }

        val topTitle = findViewById<TextView>(R.id.top_title)
        topTitle.text = "交易详情"

        // These extras can be null when the caller omits them. The name view is then left empty
        // and the amount reads "+null", because string templates print null literally.
        val order = intent.getStringExtra("order")
        val money = intent.getStringExtra("money")
        val name = intent.getStringExtra("name")

        val businessName = findViewById<TextView>(R.id.business_name)
        businessName.text = name

        val transMoney = findViewById<TextView>(R.id.trans_money)
        transMoney.text = "+${money}"

        findViewById<ImageView>(R.id.top_right).setImageResource(R.mipmap.sign_bg)

        // The click handler is attached before the request returns. It always forwards the order
        // captured from the intent, not the MERC_SYS_NO from the response.
        findViewById<ImageView>(R.id.top_right).setOnClickListener {
            val intent = Intent(context, SignOrderActivity::class.java)
            intent.putExtra("order", order)
            startActivity(intent)
        }

        // The dialog stays up until one of the two callbacks below dismisses it.
        mTipDialog.show()
        OkGo.post("https://transactions.example/posptransinfo/selectTransSingleDetails.action")
            .params("mercSysNo", order)
            .execute(object : StringCallback() {
                @SuppressLint("SimpleDateFormat")
                override fun onSuccess(result: String, call: Call, response: Response) {
                    LogUtils.d(result)
                    // Dismissing before parsing means a parse exception further down cannot leave
                    // the dialog showing.
                    mTipDialog.dismiss()
                    try {
                        val jsonObject = JSONObject(result)
                        // The code is read as Any and compared by equality with the string "0000".
                        // A numeric code, or any other string, falls through to the msg toast.
                        val code = jsonObject["code"]
                        when (code) {
                            "0000" -> {
                                val responseJson: JSONObject = jsonObject["response"] as JSONObject
                                val date = responseJson.getString("SENDDATE")
                                // The insert offsets assume a 14-digit SENDDATE, and each offset
                                // counts the characters already inserted. For example, "年" goes in
                                // at 4 after yyyy, then "月" at 7 after yyyy年MM, then "日" at 10.
                                // The space goes in at 11, and the colons at 14 and 17, after HH
                                // and mm.
                                val stringBuilder = StringBuilder(date)
                                // yyyyMMddHHmmss -> yyyy年MM月dd日 HH:mm:ss
                                findViewById<TextView>(R.id.time).text =
                                    stringBuilder.insert(4, "年").insert(7, "月").insert(10, "日")
                                        .insert(11, " ").insert(14, ":")
                                        .insert(17, ":")

                                //银行名称
                                try {
                                    // BNK_NM is optional: if it is missing, getString throws and
                                    // the view shows "空".
                                    findViewById<TextView>(R.id.bank_name).text =
                                        responseJson.getString("BNK_NM")
                                } catch (e: Exception) {
                                    findViewById<TextView>(R.id.bank_name).text = "空"
                                }
                                try {
                                    // CARD_NO is decoded with Des3Util and then passed to
                                    // HideNumberUtil.hideCardNo with 6 and 4. If either step
                                    // throws, the raw CARD_NO is shown instead.
                                    findViewById<TextView>(R.id.card_number).text =
                                        HideNumberUtil.hideCardNo(
                                            6,
                                            4,
                                            Des3Util.decode(responseJson.getString("CARD_NO"))
                                        )
                                } catch (e: Exception) {
                                    // If CARD_NO itself is missing, this getString throws outside
                                    // the inner try. Control then jumps to the outer JSONException
                                    // handler, and every later field stays unset.
                                    findViewById<TextView>(R.id.card_number).text =
                                        responseJson.getString("CARD_NO")
                                }
                                //手续费
                                try {
                                    // A missing POUNDAGE makes get throw, which shows "无". A
                                    // present but empty value shows "空", and anything else is
                                    // prefixed with ￥.
                                    val fee = responseJson["POUNDAGE"].toString()
                                    findViewById<TextView>(R.id.fee).text =
                                        if (TextUtils.isEmpty(fee)) "空" else "￥$fee"
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                    findViewById<TextView>(R.id.fee).text = "无"
                                }
                                //订单号
                                try {
                                    findViewById<TextView>(R.id.tv_order).text =
                                        responseJson["MERC_SYS_NO"].toString()
                                } catch (e: Exception) {
                                    findViewById<TextView>(R.id.tv_order).text = "空"
                                }
                                //交易状态
                                val status = responseJson.getString("SYSERRCODE")
                                findViewById<TextView>(R.id.trans_status).text = status
                                // Any status text containing 成功 is coloured trans_success, and
                                // every other text is coloured red.
                                if (status.contains("成功")) {
                                    findViewById<TextView>(R.id.trans_status).setTextColor(
                                        ContextCompat.getColor(context, R.color.trans_success)
                                    )
                                } else {
                                    findViewById<TextView>(R.id.trans_status).setTextColor(
                                        ContextCompat.getColor(context, R.color.red)
                                    )
                                }
                                // INVISIBLE rather than GONE keeps the button's space in the title
                                // bar, so the layout does not shift.
                                if (responseJson.getString("isPop") == "true") {
                                    findViewById<ImageView>(R.id.top_right).visibility = View.VISIBLE
                                } else {
                                    findViewById<ImageView>(R.id.top_right).visibility =
                                        View.INVISIBLE
                                }
                                // CRD_TYP "00", "01" and "02" map to the first three labels. Any
                                // other value, including an unexpected one, shows 预付费卡.
                                val cardType = arrayOf("借记卡", "贷记卡", "准贷记卡", "预付费卡")
                                val crdTyp = cardType[when (responseJson.getString("CRD_TYP")) {
                                    "00" -> 0
                                    "01" -> 1
                                    "02" -> 2
                                    else -> 3
                                }]
                                findViewById<TextView>(R.id.card_type).text = crdTyp
                                val payStatus = responseJson.getString("PAYFORANTHOR")
                                findViewById<TextView>(R.id.pay_status).text = payStatus
                                if (payStatus.contains("成功")) {
                                    findViewById<TextView>(R.id.pay_status).setTextColor(
                                        ContextCompat.getColor(context, R.color.trans_success)
                                    )
                                } else {
                                    findViewById<TextView>(R.id.pay_status).setTextColor(
                                        ContextCompat.getColor(context, R.color.red)
                                    )
                                }
                            }
                            else -> Toasty.info(context, jsonObject.getString("msg")).show()
                        }
                    } catch (e: JSONException) {
                        // Only JSONException is caught here. Fields already written before the
                        // failing read stay on screen, and the remaining ones keep their layout
                        // defaults.
                        e.printStackTrace()
                    }
                }

                // On a network or HTTP failure the dialog is closed and a short 查询失败 toast is
                // shown; no fields are filled.
                override fun onError(call: Call?, response: Response?, e: java.lang.Exception?) {
                    super.onError(call, response, e)
                    mTipDialog.dismiss()
                    ToastUtil.ToastShort(context, "查询失败")
                }
            })
    }
}
