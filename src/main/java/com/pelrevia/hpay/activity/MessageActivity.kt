/*
 * Lists notices for the user. init wires the back button, sets the title and back label from
 * string resources, gives the RecyclerView a vertical layout manager and then calls getMessage.
 * getMessage posts with no parameters and parses the reply into a MessageBean. On code "0000" it
 * either shows the empty image and text or fills the list through MessageAdapter.
 */
package com.pelrevia.hpay.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelrevia.hpay.Bean.MessageBean
import com.pelrevia.hpay.R
import com.pelrevia.hpay.adapter.MessageAdapter
import com.pelrevia.hpay.base.BaseActivity
import com.pelrevia.hpay.utils.ToastUtil
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import okhttp3.Call
import okhttp3.Response

class MessageActivity : BaseActivity() {
    override fun init() {
        findViewById<LinearLayout>(R.id.top_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.top_title).text = resource.getString(R.string.message)
        val topLeftText = findViewById<TextView>(R.id.top_left)
        topLeftText.text = resource.getString(R.string.mine)

        //初始化recyclerView
        findViewById<RecyclerView>(R.id.message_list).layoutManager = LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false)
        //请求消息数据
        getMessage()

    }

    /**
     * This method shows the tip dialog and sends the request, and it relies on the layout manager
     * set in init, since only the adapter is assigned here.
     */
    private fun getMessage() {
        mTipDialog.show()
        //启动请求
        OkGo.post("https://pay-api.example/tsysnoticeinfo/selectlist.action")
                .execute(object : StringCallback() {
                    override fun onSuccess(s: String, call: Call, response: Response) {
                        mTipDialog.dismiss()
                        // Parsing and the view updates share one try, so malformed JSON or any
                        // exception while updating the views ends in the generic server-error
                        // toast instead of a crash.
                        try {
                            val info = Gson().fromJson(s, MessageBean::class.java)
                            if (info.code == "0000") {
                                //处理数据
                                val list = info.response
                                // An empty list shows both iv_empty and tv_empty and hides the
                                // list. A non-empty list reverses all three and gets a fresh
                                // adapter.
                                if (list.size == 0) {
                                    findViewById<ImageView>(R.id.iv_empty).visibility=View.VISIBLE
                                    findViewById<TextView>(R.id.tv_empty).visibility=View.VISIBLE
                                    findViewById<RecyclerView>(R.id.message_list).visibility=View.GONE
                                } else {
                                    findViewById<ImageView>(R.id.iv_empty).visibility=View.GONE
                                    findViewById<TextView>(R.id.tv_empty).visibility=View.GONE
                                    findViewById<RecyclerView>(R.id.message_list).visibility=View.VISIBLE
                                    val adapter = MessageAdapter(context, list)
                                    //设置适配器
                                    findViewById<RecyclerView>(R.id.message_list).adapter = adapter
                                }
                            } else {
                                // Any code other than "0000" shows the reply's msg as a short
                                // toast and leaves the views as they were.
                                ToastUtil.ToastShort(context, info.msg)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            mTipDialog.dismiss()
                            ToastUtil.ToastShort(context, "服务器异常")
                        }
                    }

                    // Network or HTTP failures dismiss the dialog and show the same generic toast
                    // as a parse failure.
                    override fun onError(call: Call?, response: Response?, e: Exception?) {
                        super.onError(call, response, e)
                        mTipDialog.dismiss()
                        ToastUtil.ToastShort(context, "服务器异常")
                    }

                })
    }

    override fun initLayout(): Int {
        return R.layout.activity_message
    }
}
