/*
 * Shows the terminals listed for the merchant number kept in app-wide storage. init sets up the
 * title bar and a vertical list, then getAgentData posts that number to AgentInfoUrl while the
 * loading dialog is shown. A reply with code "0000" fills the list through AgentAdapter and
 * toggles the empty label. Any other code shows its msg, while a reply that cannot be parsed and a
 * network error both show a server-error toast.
 */
package com.pelrevia.hpay.activity

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelrevia.hpay.BaseApplication
import com.pelrevia.hpay.Bean.AgentBean
import com.pelrevia.hpay.R
import com.pelrevia.hpay.URLManager
import com.pelrevia.hpay.adapter.AgentAdapter
import com.pelrevia.hpay.base.BaseActivity
import com.pelrevia.hpay.utils.ToastUtil
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import okhttp3.Call
import okhttp3.Response

/**
 * The merchant's POS terminals (model, number, SN), listed with AgentAdapter.
 */
class AgentActivity : BaseActivity() {
    override fun initLayout(): Int {
        return R.layout.activity_agent
    }

    override fun init() {
        findViewById<TextView>(R.id.top_title).text = "终端信息"
        findViewById<TextView>(R.id.top_left).text = "我的"
        findViewById<LinearLayout>(R.id.top_back).setOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.agent_list).layoutManager = LinearLayoutManager(context)
        getAgentData()
    }

    private fun getAgentData() {
        mTipDialog.show()
        // A missing business_number key is sent as an empty string, so the server's reply decides
        // what the user sees.
        OkGo.post(URLManager.AgentInfoUrl)
            .params("mercNum", BaseApplication.getInstance().get("business_number", ""))
            .execute(object : StringCallback() {
                override fun onSuccess(s: String, call: Call, response: Response) {
                    // The dialog closes before parsing, so it also closes when parsing fails.
                    mTipDialog.dismiss()
                    try {
                        val bean = Gson().fromJson(s, AgentBean::class.java)
                        if (bean.code == "0000") {
                            val list = bean.response1
                            // The adapter is installed even for an empty list; only the label's
                            // visibility depends on the size.
                            findViewById<TextView>(R.id.tv_empty).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                            findViewById<RecyclerView>(R.id.agent_list).adapter = AgentAdapter(context, list)
                        } else {
                            ToastUtil.ToastShort(context, bean.msg)
                        }
                    } catch (e: Exception) {
                        ToastUtil.ToastShort(context, "服务器异常")
                    }
                }

                override fun onError(call: Call?, response: Response?, e: Exception?) {
                    // The exception's detail is not shown; the user only sees the server-error
                    // toast.
                    super.onError(call, response, e)
                    mTipDialog.dismiss()
                    ToastUtil.ToastShort(context, "服务器异常")
                }
            })
    }
}
