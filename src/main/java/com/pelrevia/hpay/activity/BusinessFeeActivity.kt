/*
 * Lists the fee options for the stored merchant and agent and reloads them after a change.
 * loadFees puts mercNum and agentNum into a map, serializes it with Gson, encodes it with Des3Util
 * and posts it as requestData. The reply's responseData is decoded the same way and parsed into
 * BusinessFeeBean. On code "0000" a new FeeAdapter is installed with a listener that calls
 * loadFees again, so each update from the adapter fetches the whole list anew.
 */
package com.pelrevia.hpay.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.pelrevia.hpay.BaseApplication
import com.pelrevia.hpay.Bean.BusinessFeeBean
import com.pelrevia.hpay.R
import com.pelrevia.hpay.adapter.FeeAdapter
import com.pelrevia.hpay.base.BaseActivity
import com.pelrevia.hpay.utils.Des3Util
import com.pelrevia.hpay.utils.ToastUtil
import okhttp3.Call
import okhttp3.Response
import org.json.JSONObject

/**
 * The fee options of the merchant's agent (FeeAdapter); the list is reloaded after a choice.
 */
class BusinessFeeActivity : BaseActivity() {
    override fun initLayout(): Int {
        return R.layout.activity_business_fee
    }

    override fun init() {
        findViewById<TextView>(R.id.top_left).text = getString(R.string.main)
        findViewById<TextView>(R.id.top_title).text = "费率选择"
        findViewById<View>(R.id.top_back).setOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.business_fee_list).layoutManager = LinearLayoutManager(this)
        loadFees()
    }

    private fun loadFees() {
        val map = HashMap<String, String>()
        // Both values come from app-wide storage, and a missing key is sent as an empty string.
        map["mercNum"] = BaseApplication.getInstance().get("business_number", "")
        map["agentNum"] = BaseApplication.getInstance().get("agentNum", "")
        mTipDialog.show()
        OkGo.post("https://pay.example/pmsOptimizationFee/getOptimizationFeeList.action")
            .params("requestData", Des3Util.encode(Gson().toJson(map)))
            .execute(object : StringCallback() {
                override fun onSuccess(s: String, call: Call?, response: Response?) {
                    mTipDialog.dismiss()
                    try {
                        // The outer reply is plain JSON whose responseData field holds the encoded
                        // body. A missing field, a failed decode or bad inner JSON all throw into
                        // the catch below.
                        val bean = Gson().fromJson(Des3Util.decode(JSONObject(s).getString("responseData")), BusinessFeeBean::class.java)
                        if (bean.code == "0000") {
                            // Every reload builds a fresh adapter, so the update listener is
                            // registered again each time; the new adapter replaces the old one.
                            val adapter = FeeAdapter(context, bean.response.optimizationFeeList)
                            adapter.setOnUpdateListener(object : FeeAdapter.OnUpdateListener {
                                override fun onClick() {
                                    loadFees()
                                }
                            })
                            findViewById<RecyclerView>(R.id.business_fee_list).adapter = adapter
                        } else {
                            ToastUtil.ToastCenter(context, bean.msg)
                        }
                    } catch (e: Exception) {
                        ToastUtil.ToastCenter(context, "数据异常")
                    }
                }

                override fun onError(call: Call?, response: Response?, e: Exception?) {
                    // A null exception is replaced with an empty one, so showErrorInfo always
                    // receives a non-null error together with the dialog.
                    showErrorInfo(e ?: Exception(), mTipDialog)
                }
            })
    }
}
