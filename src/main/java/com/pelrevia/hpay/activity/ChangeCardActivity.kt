/*
 * Collects a new settlement card number, bank and account holder name. It posts them with the
 * stored merchant number and the id extra from the launching intent. submit checks the three
 * fields in order and stops at the first empty one with a prompt. Otherwise it shows the loading
 * dialog and sends the form. When a reply parses, its msg is shown, and the screen closes only
 * when code is "0000".
 */
package com.pelrevia.hpay.activity

import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.pelrevia.hpay.BaseApplication
import com.pelrevia.hpay.R
import com.pelrevia.hpay.base.BaseActivity
import com.pelrevia.hpay.utils.ToastUtil
import com.lidroid.xutils.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import okhttp3.Call
import okhttp3.Response
import org.json.JSONObject

/**
 * Changes the merchant's settlement card: new card number, bank and account name, sent with the
 * legal person's ID number (extra "id") that the server checks.
 */
class ChangeCardActivity : BaseActivity() {
    override fun initLayout(): Int {
        return R.layout.activity_change_card
    }

    override fun init() {
        findViewById<TextView>(R.id.top_title).text = "变更结算卡"
        findViewById<TextView>(R.id.top_left).text = "返回"
        findViewById<LinearLayout>(R.id.top_back).setOnClickListener { finish() }
        findViewById<Button>(R.id.bt_submit).setOnClickListener { submit() }
    }

    private fun submit() {
        val card = findViewById<EditText>(R.id.et_card_number).text.toString().trim()
        val bank = findViewById<EditText>(R.id.et_bank_name).text.toString().trim()
        val name = findViewById<EditText>(R.id.et_card_name).text.toString().trim()
        // Fields are checked in screen order, card, bank, then name. With both card and name
        // blank, only the card prompt appears.
        when {
            card.isEmpty() -> ToastUtil.ToastCenter(context, "请输入新卡卡号！")
            bank.isEmpty() -> ToastUtil.ToastCenter(context, "请输入开户银行！")
            name.isEmpty() -> ToastUtil.ToastCenter(context, "请输入开户名！")
            else -> {
                mTipDialog.show()
                OkGo.post("https://pay.example/merController/updateAccCardInfoBymercNum.action")
                    .params("mercNum", BaseApplication.getInstance().get("business_number", ""))
                    .params("id", intent.getStringExtra("id") ?: "")
                    .params("clrMerc", card)
                    .params("headquartersbank", bank)
                    .params("settlementname", name)
                    .execute(object : StringCallback() {
                        override fun onSuccess(s: String, call: Call, response: Response) {
                            mTipDialog.dismiss()
                            LogUtils.d(s)
                            try {
                                val json = JSONObject(s)
                                // The msg is shown before the code is checked, so the server's
                                // text appears on both success and failure. A missing msg or code
                                // throws and falls to the generic toast.
                                ToastUtil.ToastCenter(context, json.getString("msg"))
                                if (json.getString("code") == "0000") {
                                    finish()
                                }
                            } catch (e: Exception) {
                                ToastUtil.ToastShort(context, "服务器异常")
                            }
                        }

                        override fun onError(call: Call?, response: Response?, e: Exception?) {
                            // The dialog is dismissed here as well, so it does not stay open after
                            // a failed request.
                            super.onError(call, response, e)
                            mTipDialog.dismiss()
                            ToastUtil.ToastShort(context, "服务器异常")
                        }
                    })
            }
        }
    }
}
