/*
 * Lists the merchant's bound cards fetched from a payment server and opens a card dialog when one
 * is tapped. init wires the click handlers, sets up the RecyclerView and calls getCardList.
 * getCardList posts a Des3-encoded JSON request, decodes the reply, stores the cards in list and
 * binds a WalletAdapter that reports taps back to oncLick. oncLick reads list by position, so it
 * depends on a successful fetch having run first. The shared LIST.isRefresh flag makes onRestart
 * fetch the list again when it has been set.
 */
package com.pelrevia.hpay.activity

import android.Manifest
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelrevia.hpay.BaseApplication
import com.pelrevia.hpay.Bean.CreditCardBean
import com.pelrevia.hpay.R
import com.pelrevia.hpay.adapter.WalletAdapter
import com.pelrevia.hpay.base.BaseActivity
import com.pelrevia.hpay.utils.AlertItemDialog
import com.pelrevia.hpay.utils.Des3Util
import com.pelrevia.hpay.utils.ToastUtil
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback

import okhttp3.Call
import okhttp3.Response

import org.json.JSONObject

/**
 * Also serves as the WalletAdapter item-click listener, which getCardList attaches to each new
 * adapter.
 */
class WalletActivity : BaseActivity(), View.OnClickListener, WalletAdapter.ItemClickListener {

    /**
     * A process-wide flag that other code can set to ask for a reload; onRestart reads it and
     * clears it.
     */
    object LIST {
        var isRefresh = false
    }

    private lateinit var mLp: WindowManager.LayoutParams
    /**
     * This is set only when a fetch returns code "0000". Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var list: List<CreditCardBean.ResponseBean>
    /**
     * These five arrays map bank names to card colours for getBgColor, which checks them in the
     * order blue, red, green, yellow, violet.
     */
    private val blueColor = arrayOf("中国建设银行", "交通银行", "兴业银行", "中国民生银行", "浦发银行", "天津银行", "广东发展银行", "齐鲁银行", "威海市商业银行", "上海银行")
    private val redColor = arrayOf("中国银行", "华夏银行", "中国人民银行", "招商银行", "广发银行", "大连银行", "青岛银行", "中信银行", "北京银行", "中国工商银行", "南京银行")
    private val greenColor = arrayOf("中国农业发展银行", "中国农业银行", "中国信合", "中国邮政储蓄银行", "烟台银行", "日照银行")
    private val yellowColor = arrayOf("宁波银行", "浙商银行", "平安银行", "恒丰银行")
    private val violetColor = arrayOf("中国光大银行")

    override fun initLayout(): Int {
        return R.layout.activity_wallet
    }

    /**
     * Builds an AlertItemDialog for the tapped card; its confirm button opens CardDetailActivity.
     */
    override fun oncLick(position: Int) {
        val mAlert = AlertItemDialog(context)
        val window = mAlert.window
        // Window sizing sits inside a try: if the window is null, the !! throws, the exception is
        // caught here, and the dialog shows at its default size.
        try {
            window!!.setGravity(Gravity.CENTER)
            window.decorView.setPadding(25, 0, 25, 0)
            mLp = window.attributes
            mLp.width = ViewGroup.LayoutParams.MATCH_PARENT
            mLp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.attributes = mLp
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The position is an index into the same list that was given to the adapter.
        val dataBean = list[position]
        mAlert.setBg(getBgColor(dataBean.bankName))
        mAlert.setCardName(dataBean.bankName)
        // If decoding fails, the card-number field is left unset and the rest of the dialog is
        // still filled.
        try {
            mAlert.setCard(Des3Util.decode("" + dataBean.cardNum))
        } catch (e: Exception) {

        }

        mAlert.setName(dataBean.cardName)
        // String concatenation turns the amount into text for the dialog.
        mAlert.setTake("" + dataBean.transMoney)
        mAlert.setIv_bank(dataBean.bankIcon)
        mAlert.setYesListener(object : AlertItemDialog.YesListener {
            override fun click() {
                val intent = Intent(context, CardDetailActivity::class.java)
                // If decoding throws, the raw cardNum stored on the bean is passed on instead.
                try {
                    intent.putExtra("cardnum", Des3Util.decode(dataBean.cardNum))
                } catch (e2: Exception) {
                    intent.putExtra("cardnum", dataBean.cardNum)
                }
                intent.putExtra("name", dataBean.cardName)
                intent.putExtra("phone", "" + dataBean.cardPhone)
                intent.putExtra("bank_name", "" + dataBean.bankName)
                startActivity(intent)
                mAlert.dismiss()
                mAlert.callDismiss()
            }
        })
        mAlert.show()
    }

    /**
     * Returns the colour of the first array that has an entry containing name as a substring, so a
     * short name matches any listed full name it is part of. If no entry matches, the result is
     * card_green.
     */
    private fun getBgColor(name: String): Int {
        for (s in blueColor) {
            if (s.contains(name)) {
                return R.color.card_blue
            }
        }
        for (s in redColor) {
            if (s.contains(name)) {
                return R.color.card_red
            }
        }
        for (s in greenColor) {
            if (s.contains(name)) {
                return R.color.card_green
            }
        }
        for (s in yellowColor) {
            if (s.contains(name)) {
                return R.color.card_yellow
            }
        }
        for (s in violetColor) {
            if (s.contains(name)) {
                return R.color.card_violet
            }
        }
        return R.color.card_green
    }

    /**
     * These three fields are written only by the search handler, and all receive the same encoded
     * text.
     */
    private var mName = ""
    private var mCardNo = ""
    private var mRepaymentDay = ""

    override fun onClick(v: View) {
        when (v.id) {
            R.id.top_back -> finish()
            // Search stores the Des3-encoded trimmed query, silently ignores encoding errors, and
            // then refetches. getCardList reads et_search directly.
            R.id.tv_search -> {
                try {
                    val name = findViewById<EditText>(R.id.et_search).text.toString()
                    val result = Des3Util.encode(name.trim())
                    mRepaymentDay = result
                    mName = result
                    mCardNo = result
                } catch (e: Exception) {

                }

                getCardList()
            }
            R.id.wallet_add -> startActivity(Intent(context, WalletAddActivity::class.java))
        }
    }

    override fun init() {
        // Asks for READ_PHONE_STATE at startup with request code 0.
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_PHONE_STATE), 0)
        findViewById<LinearLayout>(R.id.top_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.wallet_add).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_search).setOnClickListener(this)
        val top_left = findViewById<TextView>(R.id.top_left)
        top_left.text = resource.getString(R.string.main)
        val title = findViewById<TextView>(R.id.top_title)
        title.text = resource.getString(R.string.wallet)
        // Only the layout manager is set here; the adapter is attached once the data arrives.
        val rv = findViewById<RecyclerView>(R.id.card_list)
        rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        getCardList()
    }


    /**
     * Shows mTipDialog, then posts the merchant number and the current search text as JSON under
     * requestData.
     */
    private fun getCardList() {
        mTipDialog.show()
        val map = HashMap<String, String>()
        // The merchant number is read from the application store under business_number, with an
        // empty default.
        map.put("mercNum", BaseApplication.getInstance().get("business_number", ""))
        map.put("cardValue", findViewById<EditText>(R.id.et_search).text.toString())

        // the JSON payload is sent Des3-encrypted as "requestData"
        val parm = Gson().toJson(map)
        OkGo.post("https://pay-service.example/quickbindcard/getQuickBindCardList.action")
                .params("requestData", Des3Util.encode(parm)).execute(object : StringCallback() {
            override fun onSuccess(s: String, call: Call, response: Response) {

                // The reply is a JSON object whose responseData field holds the Des3-encoded body,
                // which is decoded before Gson parses it.
                val decode = Des3Util.decode(JSONObject(s).getString("responseData"))
                mTipDialog.dismiss()

                val mCreditCardBean = Gson().fromJson(decode, CreditCardBean::class.java)
                // "0000" marks success; for any other code, the server's msg is shown as a toast.
                if (mCreditCardBean.code == "0000") {
                    list = mCreditCardBean.response

                    // Each successful fetch builds a new adapter. An empty result hides the list
                    // rather than showing an empty one.
                    if (list.isNotEmpty()) {
                        val rv = findViewById<RecyclerView>(R.id.card_list)
                        rv.visibility = View.VISIBLE
                        val mAdapter = WalletAdapter(context, list)
                        mAdapter.mItemClickListener = this@WalletActivity
                        findViewById<RecyclerView>(R.id.card_list).adapter = mAdapter
                    } else {
                        val rv = findViewById<RecyclerView>(R.id.card_list)
                        rv.visibility = View.GONE
                    }
                } else {
                    ToastUtil.ToastShort(context, mCreditCardBean.msg)
                }
            }

            // Passes the exception and the loading dialog to showErrorInfo; the !! assumes the
            // exception is not null.
            override fun onError(call: Call?, response: Response?, e: Exception?) {
                super.onError(call, response, e)
                showErrorInfo(e!!, mTipDialog)
            }
        })
    }

    /**
     * Reloads only when the flag is set, then clears the flag so later restarts skip the fetch.
     */
    override fun onRestart() {
        super.onRestart()
        if (LIST.isRefresh) {
            getCardList()
            LIST.isRefresh = false
        }
    }

}
