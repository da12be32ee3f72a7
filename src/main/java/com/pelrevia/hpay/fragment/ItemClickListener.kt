/*
 * Routes a tap on a home grid cell by the title found at the bound position. One title starts
 * FenqiActivity, another first asks the server for the mall's URL, and every other title shows a
 * fixed toast. The mall request posts the stored business number. On code "0000" the returned
 * response.url opens in WebActivity under the cell's title; otherwise the server's msg, or a
 * generic server-error text, is toasted.
 */
package com.pelrevia.hpay.fragment

import android.content.Context
import android.content.Intent
import android.view.View
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.pelrevia.hpay.BaseApplication
import com.pelrevia.hpay.URLManager
import com.pelrevia.hpay.activity.FenqiActivity
import com.pelrevia.hpay.activity.WebActivity
import com.pelrevia.hpay.utils.ToastUtil
import okhttp3.Call
import okhttp3.Response
import org.json.JSONObject

/**
 * The home tab's grid: installments open FenqiActivity, the DuiYu mall opens with the merchant's wrapped number.
 */
class ItemClickListener(private val adapter: MainFragment.SpecialAdapter, private val position: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val context = adapter.context
        // The title is read at click time, so the listener follows whatever the adapter holds at
        // that position then.
        val title = adapter.data[position].title
        when (title) {
            "分期支付" -> context.startActivity(Intent(context, FenqiActivity::class.java))
            "兑鱼商城" -> openDuiYu(context, title)
            else -> ToastUtil.ToastCenter(context, "敬请期待")
        }
    }

    // the mall is opened with the merchant number the server wraps for it
    private fun openDuiYu(context: Context, title: String) {
        // The stored business_number is sent as mercNum. OkGo runs the request asynchronously, and
        // its answer arrives in the callback below.
        OkGo.post(URLManager.getDuiYuRsaMercNum)
            .params("mercNum", BaseApplication.getInstance().get("business_number", ""))
            .execute(object : StringCallback() {
                override fun onSuccess(s: String, call: Call?, response: Response?) {
                    try {
                        val json = JSONObject(s)
                        // Unlike the carousel and advert answers, this answer is plain JSON and is
                        // not 3DES-wrapped.
                        if (json.getString("code") == "0000") {
                            val intent = Intent(context, WebActivity::class.java)
                            intent.putExtra("title", title)
                            intent.putExtra("url", json.getJSONObject("response").getString("url"))
                            context.startActivity(intent)
                        } else {
                            ToastUtil.ToastCenter(context, json.getString("msg"))
                        }
                    } catch (e: Exception) {
                        // A parse error, a missing response.url and a missing msg all end in the
                        // same toast as a network failure.
                        ToastUtil.ToastCenter(context, "服务器异常")
                    }
                }

                override fun onError(call: Call?, response: Response?, e: Exception?) {
                    ToastUtil.ToastCenter(context, "服务器异常")
                }
            })
    }
}
