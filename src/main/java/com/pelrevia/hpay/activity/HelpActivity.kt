/*
 * Shows the usage tutorial list. init sets the header labels and the back action, then posts one
 * request and parses its JSON reply into a HelpBean. A code of "0000" with items fills the
 * RecyclerView through HelpAdapter. A code of "0000" with no items shows the empty layout instead.
 * Any other code shows the reply's msg as a short toast, and the tip dialog is shown before the
 * request and dismissed in both callbacks.
 */
package com.pelrevia.hpay.activity

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelrevia.hpay.Bean.HelpBean
import com.pelrevia.hpay.R
import com.pelrevia.hpay.adapter.HelpAdapter
import com.pelrevia.hpay.base.BaseActivity
import com.pelrevia.hpay.utils.ToastUtil
import com.google.gson.Gson
import com.lidroid.xutils.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import okhttp3.Call
import okhttp3.Response

class HelpActivity : BaseActivity() {
    override fun initLayout(): Int {
        return R.layout.activity_help
    }

    override fun init() {
        val topLeft = findViewById<TextView>(R.id.top_left)
        val topTitle = findViewById<TextView>(R.id.top_title)
        topLeft.text = "首页"
        topTitle.text = "使用教程"
        // The back area closes this screen and returns to the one below it.
        findViewById<LinearLayout>(R.id.top_back).setOnClickListener {
            this.finish()
        }

        // The dialog stays up until the request finishes: onSuccess dismisses it directly, and
        // onError hands it to showErrorInfo.
        mTipDialog.show()
        OkGo.post("https://pay-api.example/sysrole/useTutorial.action")
                .execute(object : StringCallback() {
                    override fun onSuccess(t: String, call: Call?, response: Response?) {
                        mTipDialog.dismiss()
                        LogUtils.d(t)
                        val result = Gson().fromJson(t, HelpBean::class.java)
                        if (result.code == "0000") {
                            // The two branches set the empty layout and the list to opposite
                            // visibility, so exactly one of them is visible.
                            if (result.response.isEmpty()) {
                                findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
                                findViewById<RecyclerView>(R.id.help_list).visibility = View.GONE
                            } else {
                                findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
                                findViewById<RecyclerView>(R.id.help_list).visibility = View.VISIBLE
                                // The layout manager and adapter are set only when there are
                                // items, so an empty reply never creates an adapter.
                                findViewById<RecyclerView>(R.id.help_list).layoutManager = LinearLayoutManager(context,
                                        LinearLayoutManager.VERTICAL,
                                        false)
                                findViewById<RecyclerView>(R.id.help_list).adapter = HelpAdapter(context, result.response)
                            }

                        } else {
                            // A failure to show the toast is caught and dropped, so it cannot
                            // break the callback.
                            try {
                                ToastUtil.ToastShort(context, result.msg)
                            } catch (e: Exception) {
                            }
                        }

                    }

                    override fun onError(call: Call?, response: Response?, e: Exception?) {
                        super.onError(call, response, e)
                        showErrorInfo(e!!, mTipDialog)
                    }

                })

    }
}
