/*
 * Loads the merchant's settlement bank card from the server and shows it as a card: masked number,
 * bank name, holder name, bank logo, a background picture and a tint chosen by bank, plus a note
 * on any pending card change. init wires the title bar and the change button, then calls
 * getBankData, and onRestart calls it again. The response callback fills every view and stores the
 * card's ID in id, which the change button passes to ChangeCardActivity. getBgColor and getIvBg
 * turn the bank name into a tint and a picture, using the five name arrays and a keyword list.
 */
package com.pelrevia.hpay.activity

import am.widget.shapeimageview.ShapeImageView
import android.content.Intent
import android.graphics.PorterDuff
import android.text.TextUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.pelrevia.hpay.BaseApplication
import com.pelrevia.hpay.R
import com.pelrevia.hpay.base.BaseActivity
import com.pelrevia.hpay.utils.HideNumberUtil
import com.pelrevia.hpay.utils.ToastUtil
import com.bumptech.glide.Glide
import com.lidroid.xutils.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import okhttp3.Call
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class CardManageActivity : BaseActivity() {
    /**
     * Assigned after a "0000" response; until then the change screen gets an empty ID, which the
     * server refuses.
     */
    var id: String = ""

    /**
     * Bank names whose cards get the blue tint. getBgColor checks whether an entry contains the
     * server's name, so a shorter name such as "工商银行" still matches the fuller "中国工商银行".
     */
    private val blueColor = arrayOf("中国建设银行",
            "交通银行",
            "兴业银行",
            "中国民生银行",
            "浦发银行",
            "天津银行",
            "广东发展银行",
            "齐鲁银行",
            "威海市商业银行",
            "上海银行")

    private val redColor = arrayOf("中国银行",
            "华夏银行",
            "中国人民银行",
            "招商银行",
            "广发银行",
            "大连银行",
            "青岛银行",
            "中信银行",
            "北京银行",
            "中国工商银行",
            "南京银行")

    private val greenColor = arrayOf("中国农业发展银行",
            "中国农业银行",
            "中国信合",
            "中国邮政储蓄银行",
            "烟台银行",
            "日照银行")

    private val yellowColor = arrayOf("宁波银行",
            "浙商银行",
            "平安银行",
            "恒丰银行")

    /**
     * Only one bank gets the violet tint. It is checked last, so a name that also matches an
     * earlier group never reaches it.
     */
    private val violetColor = arrayOf("中国光大银行")

    override fun initLayout(): Int {
        return R.layout.activity_card_manage
    }

    /**
     * Sets the title bar text and back action, then fetches the card. The change button reads id
     * at click time, so it sends whatever the latest response stored.
     */
    override fun init() {
        findViewById<TextView>(R.id.top_left).text = "我的"
        findViewById<LinearLayout>(R.id.top_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.top_title).text = "卡片管理"
        findViewById<Button>(R.id.bt_change).setOnClickListener {
            val intent = Intent(this, ChangeCardActivity::class.java)
            intent.putExtra("id",id)
            startActivity(intent)
        }
        getBankData()
    }

    /**
     * onRestart runs each time the stopped activity comes back to the front, for example after
     * ChangeCardActivity. This reloads the card so a new status shows.
     */
    override fun onRestart() {
        super.onRestart()
        getBankData()
    }

    private fun getBankData() {
        // Every outcome below dismisses this dialog: the start of onSuccess, the JSON catch and
        // onError.
        mTipDialog.show()
        val url = "https://pay.example/merController/selectAccCardInfoBymercNum.action"
        // Posts the merchant number from the application store, or an empty string if none is
        // stored.
        OkGo.post(url)
                .params("mercNum", BaseApplication.getInstance().get("business_number", ""))
                .execute(object : StringCallback() {
                    override fun onSuccess(body: String, call: Call, response: Response) {
                        // The dialog is dismissed before parsing, so it also closes when the code
                        // is not "0000".
                        mTipDialog.dismiss()
                        LogUtils.d(body)
                        try {
                            val jsonObject = JSONObject(body)
                            // jsonObject["code"] returns Any, so the check only passes when code
                            // is the string "0000". A numeric 0 falls through to the msg toast.
                            if (jsonObject["code"] == "0000") {
                                val res = jsonObject["response"] as JSONObject
                                findViewById<TextView>(R.id.bank_number).text = HideNumberUtil.hideCardNo(6, 4,
                                        res.getString("CLR_MERC"))
                                findViewById<TextView>(R.id.bank_name).text = res.getString("HEADQUARTERSBANK")
                                // id is replaced on each successful load, including loads after
                                // onRestart.
                                id = res.getString("CRP_ID_NO")
                                val background = findViewById<LinearLayout>(R.id.ll_bg).background
                                // With SRC_IN, the colour keeps only the background drawable's
                                // alpha, so the card shape stays and its colour is replaced by the
                                // bank's tint.
                                background.setColorFilter(ContextCompat.getColor(context,getBgColor(res
                                        .getString("HEADQUARTERSBANK"))),PorterDuff.Mode.SRC_IN)
                                val url = res.getString("iconUrl")
                                findViewById<TextView>(R.id.bank_person_name).text = HideNumberUtil.hideCardNo(1, 0,
                                        res.getString("SETTLEMENTNAME"))
                                // The picture is chosen by keyword in the bank name, separately
                                // from the tint.
                                getIvBg(res.getString("HEADQUARTERSBANK"),findViewById(R.id.iv_bg))
                                // An empty iconUrl falls back to the launcher icon. Otherwise the
                                // value is treated as a path relative to the server root.
                                if (TextUtils.isEmpty(url)) {
                                    Glide.with(context).load(R.mipmap.ic_launcher)
                                            .into(findViewById<ShapeImageView>(R.id.bank_icon))
                                } else {
                                    Glide.with(context)
                                            .load("https://pay.example/" + url)
                                            .into(findViewById<ShapeImageView>(R.id.bank_icon))
                                }
                                val bankStatus: String
                                // Statuses "0" and "1" say the new card is under review and the
                                // old card is still used. "3" says the new card was rejected. "2"
                                // and any other value clear the note.
                                bankStatus = when (res.getString("status")) {
                                    "0" , "1" -> "新卡审核中，将继续使用原卡结算"
                                    "2" -> ""
                                    "3" -> "新卡审核驳回，将继续使用原卡结算或重新变更"
                                    else -> ""
                                }
                                findViewById<TextView>(R.id.bank_status).text = bankStatus

                            } else {
                                ToastUtil.ToastShort(context,jsonObject.getString("msg"))
                            }
                        } catch (e: JSONException) {
                            // Any JSONException lands here, such as a body that is not JSON or a
                            // missing field like "CLR_MERC", and shows a generic server-error
                            // toast.
                            e.printStackTrace()
                            ToastUtil.ToastShort(context,"服务器异常")
                            mTipDialog.dismiss()
                        }
                    }

                    // Network or HTTP failures show the same generic toast as a parse failure.
                    override fun onError(call: Call?, response: Response?, e: Exception?) {
                        super.onError(call, response, e)
                        ToastUtil.ToastShort(context,"服务器异常")
                        mTipDialog.dismiss()
                    }
                })
    }

    /**
     * Unlike getBgColor, this checks whether the bank name contains a keyword, and the first match
     * wins. "中国工商银行" contains "工商银行", so it gets gsyh. "中国人民银行" does not contain "中国银行", so it
     * gets rmyh.
     */
    private fun getIvBg(bankName: String, ivBg: ImageView) {
        when {
            bankName.contains("北京银行") -> ivBg.setImageResource(R.mipmap.bjyh)
            bankName.contains("工商银行") -> ivBg.setImageResource(R.mipmap.gsyh)
            bankName.contains("华夏银行") -> ivBg.setImageResource(R.mipmap.hxyh)
            bankName.contains("交通银行") -> ivBg.setImageResource(R.mipmap.jtyh)
            bankName.contains("浦发银行") -> ivBg.setImageResource(R.mipmap.pfyh)
            bankName.contains("兴业银行") -> ivBg.setImageResource(R.mipmap.xyyh)
            bankName.contains("农业银行") -> ivBg.setImageResource(R.mipmap.nong)
            bankName.contains("邮政储蓄") -> ivBg.setImageResource(R.mipmap.yzyh)
            bankName.contains("人民银行") -> ivBg.setImageResource(R.mipmap.rmyh)
            bankName.contains("中国银行") -> ivBg.setImageResource(R.mipmap.zgyh)
            bankName.contains("中信银行") -> ivBg.setImageResource(R.mipmap.zxyh)
            else -> ivBg.setImageResource(R.mipmap.corn)
        }
    }

    // Card tint by bank group; unknown banks fall back to green
    private fun getBgColor(name: String): Int {
        // Groups are tried in the order blue, red, green, yellow, violet. A name found in an
        // earlier group never reaches a later one. "工商银行" is not in any blue entry but is inside
        // "中国工商银行", so it returns card_red.
        for (c in blueColor) {
            if (c.contains(name)) {
                return R.color.card_blue
            }
        }
        for (c in redColor) {
            if (c.contains(name)) {
                return R.color.card_red
            }
        }
        for (c in greenColor) {
            if (c.contains(name)) {
                return R.color.card_green
            }
        }
        for (c in yellowColor) {
            if (c.contains(name)) {
                return R.color.card_yellow
            }
        }
        for (c in violetColor) {
            if (c.contains(name)) {
                return R.color.card_violet
            }
        }
        return R.color.card_green
    }
}
