/*
 * Lets a merchant change their login password. The three fields are checked in order, and only
 * when every check passes are the old and new passwords encrypted with Des3Util and wrapped, with
 * the stored merchant number, into a BaseRequestBean. That bean is serialized with Gson and posted
 * as the multipart field "requestData". mTipDialog is shown before the post and dismissed in both
 * onSuccess and onError. The server's "code" decides the outcome: "0000" closes the screen shortly
 * after a success toast, and any other value shows the server's "msg" or a generic failure text.
 */
package com.pelrevia.hpay.activity

import com.pelrevia.hpay.BaseApplication
import com.pelrevia.hpay.Bean.BaseRequestBean
import com.pelrevia.hpay.Bean.PassWorldDTO
import com.pelrevia.hpay.R
import com.pelrevia.hpay.base.BaseActivity
import com.pelrevia.hpay.utils.Des3Util
import com.pelrevia.hpay.utils.ToastUtil
import com.google.gson.Gson
import com.lidroid.xutils.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import kotlinx.android.synthetic.main.activity_change_pwb.*
import okhttp3.Call
import okhttp3.Response
import org.json.JSONObject
import android.os.Handler
import android.text.TextUtils

class ChangePwbActivity : BaseActivity() {
    override fun initLayout(): Int {
        return R.layout.activity_change_pwb
    }

    override fun init() {
        top_title.text = "修改密码"
        top_left.text = "返回"
        top_back.setOnClickListener { finish() }

        // Switches all three fields together. 129 is text with the password variation (masked) and
        // 145 is text with the visible-password variation, so the keyboard class stays the same
        // either way.
        cb_visible.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!isChecked){
                et_old.inputType = 129
                et_new.inputType = 129
                et_confirm.inputType = 129
            }else{
                et_old.inputType = 145
                et_new.inputType = 145
                et_confirm.inputType = 145
            }
        }

        // Validation stops at the first failing check, so empty old and new fields report only the
        // old one. The 123456 check runs after the match check, so it applies to the value both
        // new-password fields share.
        bt_change.setOnClickListener {
            if (et_old.text.isEmpty()) {
                ToastUtil.ToastCenter(context, "请输入旧密码！")
            } else if(et_new.text.isEmpty()){
                ToastUtil.ToastCenter(context, "请输入新密码！")
            } else if(et_confirm.text.isEmpty()){
                ToastUtil.ToastCenter(context, "请确认密码！")
            }else if(et_confirm.text.toString()!=et_new.text.toString()){
                ToastUtil.ToastCenter(context, "密码不一致！")
            }else if(et_confirm.text.toString()=="123456") {
                ToastUtil.ToastShort(context, "密码不能为123456")
            }else{
                mTipDialog.show()
                val requestDTO = PassWorldDTO()
                try {
                    // Text is trimmed before encoding, so leading or trailing spaces are dropped
                    // here, while the match check above compares untrimmed text.
                    requestDTO.setoPassWord(Des3Util.encode(et_old.text.toString().trim()))
                } catch (e: Exception) {
                }
                try {
                    requestDTO.setnPassWord(Des3Util.encode(et_new.text.toString().trim()))
                } catch (e: Exception) {
                }
                // Read from the application's stored "business_number" value, with an empty
                // default when unset.
                requestDTO.mercNum =
                    BaseApplication.getInstance().get("business_number", "")

                val request = BaseRequestBean(requestDTO)
                val requestJson = Gson().toJson(request)
                LogUtils.d(requestJson)
                OkGo.post("https://pay-api.example/merController/changeMercPassword.action")
                    .params("requestData", requestJson)
                    .isMultipart(true)
                    .execute(object : StringCallback() {
                        override fun onSuccess(s: String, call: Call, response: Response) {
                            LogUtils.d(s)
                            mTipDialog.dismiss()
                            try {
                                val jsonObject = JSONObject(s)
                                val code = jsonObject.getString("code")
                                // Only the exact string "0000" counts as success, and a missing
                                // "code" key throws into the catch below.
                                if (code == "0000") {
                                    ToastUtil.ToastCenter(context, "修改成功")
                                    // finish runs 600 ms later instead of at once, so the screen
                                    // closes after the toast has appeared.
                                    Handler().postDelayed({
                                        finish()
                                    },600)
                                } else {
                                    // getString throws when "msg" is absent, which ends in the
                                    // "数据异常" toast rather than the generic failure text.
                                    val msg = jsonObject.getString("msg")
                                    if (TextUtils.isEmpty(msg)){
                                        ToastUtil.ToastCenter(context, "修改失败")
                                    }else{
                                        ToastUtil.ToastCenter(context, msg)
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                ToastUtil.ToastCenter(context, "数据异常")
                            }

                        }


                        // The dialog is dismissed here as well, or it would stay on screen after a
                        // failed request.
                        override fun onError(call: Call?, response: Response?, e: Exception?) {
                            super.onError(call, response, e)
                            ToastUtil.ToastCenter(context, "服务器连接异常，请稍候再试")
                            mTipDialog.dismiss()
                        }

                    })
            }
        }
    }

}
