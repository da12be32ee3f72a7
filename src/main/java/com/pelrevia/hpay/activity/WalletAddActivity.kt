/*
 * Runs a two-step card bind. init loads the supported banks, and the bank row opens a chooser that
 * sets bankCode. The code button sends the card form and keeps the orderId that comes back, and
 * submit sends that orderId together with the texted code. Every request goes through post, which
 * encrypts the form, shows the progress dialog and calls back only on a success code. The steps
 * share banks, bankCode and orderId, so they must run in this order, and confirm will not send
 * anything until orderId is set.
 */
package com.pelrevia.hpay.activity

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.pelrevia.hpay.BaseApplication
import com.pelrevia.hpay.Bean.QuickBankBean
import com.pelrevia.hpay.R
import com.pelrevia.hpay.URLManager
import com.pelrevia.hpay.base.BaseActivity
import com.pelrevia.hpay.utils.Des3Util
import com.pelrevia.hpay.utils.ToastUtil
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback

import okhttp3.Call
import okhttp3.Response

import org.json.JSONObject

/**
 * Binds a credit card to the merchant by quick bind-card: pick a supported bank, send the card with
 * its holder and reserved phone (the bank texts a code), then confirm with the code. Opened from the
 * wallet (add) and from a card's detail (edit: extra "card" = its number). A bind sets ReLoad; while
 * ReLoad is set, leaving this screen makes the wallet reload its list.
 */
class WalletAddActivity : BaseActivity(), View.OnClickListener {

    /**
     * Shared by all instances; a successful confirm sets it and finish reads it.
     */
    companion object {
        @JvmField
        var ReLoad = false
    }

    /**
     * Stays empty until the bank list answer arrives, so the bank row shows a hint instead of an
     * empty dialog.
     */
    private var banks: List<QuickBankBean.ResponseBean> = ArrayList()
    private var bankCode = ""
    /**
     * Empty until sendCard succeeds, and empty means no code has been asked for yet. Each later
     * successful sendCard replaces it.
     */
    private var orderId = ""

    override fun initLayout(): Int {
        return R.layout.activity_wallet_add
    }

    override fun init() {
        // A null extra means adding a card; otherwise the given number is filled in for editing.
        val card = intent.getStringExtra("card")
        findViewById<TextView>(R.id.top_title).text = if (card == null) "添加信用卡" else "编辑信用卡"
        findViewById<EditText>(R.id.et_card).setText(card ?: "")
        for (id in intArrayOf(R.id.top_back, R.id.tv_bank, R.id.tv_get_code, R.id.bt_submit)) {
            findViewById<View>(id).setOnClickListener(this)
        }
        // The answer replaces banks as a whole. A failing code leaves the current list as it is.
        post(URLManager.getQuickBankList1, HashMap()) { json ->
            banks = Gson().fromJson(json, QuickBankBean::class.java).response
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.top_back -> finish()
            R.id.tv_bank -> {
                if (banks.isEmpty()) {
                    ToastUtil.ToastShort(context, "暂无可绑定的银行")
                    return
                }
                // The items are listed in banks order, so the tapped index i picks both the name
                // shown and the bankCode sent.
                AlertDialog.Builder(context).setTitle("选择银行")
                        .setItems(banks.map { it.bankName }.toTypedArray()) { _, i ->
                            findViewById<TextView>(R.id.tv_bank).text = banks[i].bankName
                            bankCode = banks[i].bankCode
                        }.show()
            }
            R.id.tv_get_code -> sendCard()
            R.id.bt_submit -> confirm()
        }
    }

    /**
     * Trimmed, so a blank or space-only field counts as empty in the checks.
     */
    private fun text(id: Int): String {
        return findViewById<TextView>(id).text.toString().trim()
    }

    /** Checks the form, then sends the card; the answer's orderId is what the code confirms. */
    private fun sendCard() {
        // Checked in this order; the hint of the first empty value is shown and nothing is sent.
        // For example, with a bank chosen but no card number, only the card number hint appears.
        val checks = arrayOf(bankCode to "请选择银行", text(R.id.et_card) to "请输入信用卡卡号",
                text(R.id.et_name) to "请输入持卡人姓名", text(R.id.et_phone) to "请输入预留手机号")
        for ((value, hint) in checks) {
            if (value.isEmpty()) {
                ToastUtil.ToastShort(context, hint)
                return
            }
        }
        val map = HashMap<String, String>()
        // The merchant number comes from application storage and is empty if none was stored.
        map["mercNum"] = BaseApplication.getInstance().get("business_number", "")
        map["bankCode"] = bankCode
        map["cardNo"] = text(R.id.et_card)
        map["cardName"] = text(R.id.et_name)
        map["phone"] = text(R.id.et_phone)
        post(URLManager.bandCardUrl1, map) { json ->
            val result = JSONObject(json)
            // Kept for confirm, which sends this orderId along with the code.
            orderId = result.getJSONObject("response").getString("orderId")
            ToastUtil.ToastShort(context, result.getString("msg"))
        }
    }

    private fun confirm() {
        if (orderId.isEmpty()) {
            ToastUtil.ToastShort(context, "请先获取验证码")
            return
        }
        if (text(R.id.et_code).isEmpty()) {
            ToastUtil.ToastShort(context, "请输入验证码")
            return
        }
        val map = HashMap<String, String>()
        map["orderId"] = orderId
        map["smsCode"] = text(R.id.et_code)
        // On success, sets ReLoad and closes the screen, so finish tells the wallet to refresh.
        post(URLManager.bandCardSubUrl, map) { json ->
            ToastUtil.ToastShort(context, JSONObject(json).getString("msg"))
            ReLoad = true
            finish()
        }
    }

    /** Posts map 3DES-encrypted as requestData; onOk gets the decrypted answer when its code is "0000", else its msg is shown. */
    private fun post(url: String, map: HashMap<String, String>, onOk: (String) -> Unit) {
        // Shown before the request and dismissed again in either callback.
        mTipDialog.show()
        // The whole map becomes one JSON string, which is 3DES-encoded and sent as the single
        // requestData parameter.
        OkGo.post(url).params("requestData", Des3Util.encode(Gson().toJson(map))).execute(object : StringCallback() {
            override fun onSuccess(s: String, call: Call, response: Response) {
                mTipDialog.dismiss()
                // The reply wraps the encrypted answer in responseData; decoding it gives JSON
                // with code and msg.
                val decode = Des3Util.decode(JSONObject(s).getString("responseData"))
                val result = JSONObject(decode)
                // Only "0000" counts as success. Any other code shows msg and skips onOk, so
                // orderId and ReLoad stay unchanged.
                if (result.getString("code") == "0000") {
                    onOk(decode)
                } else {
                    ToastUtil.ToastShort(context, result.getString("msg"))
                }
            }

            override fun onError(call: Call?, response: Response?, e: Exception?) {
                super.onError(call, response, e)
                showErrorInfo(e!!, mTipDialog)
            }
        })
    }

    override fun finish() {
        // ReLoad is cleared after it is passed on, so a later close without a new bind does not
        // refresh the wallet again.
        if (ReLoad) {
            WalletActivity.LIST.isRefresh = true
            ReLoad = false
        }
        super.finish()
    }
}
