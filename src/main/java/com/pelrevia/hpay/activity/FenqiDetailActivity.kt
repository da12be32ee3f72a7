/*
 * Shows the merchant's instalment transactions in a list and lets the user poll the result of a
 * pending one. The activity's init sets up the header and list, then getList posts the stored
 * business number, encoded with Des3Util, and decodes the reply into FenListBean rows for
 * DataAdapter. Rows whose status is 00G9 show a check button that starts getResult. getResult
 * keeps a modal dialog up while it re-queries every five seconds, for a bounded number of tries,
 * until it gets a link to open in WebActivity, an error message or a timeout.
 */
package com.pelrevia.hpay.activity

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelrevia.hpay.BaseApplication
import com.pelrevia.hpay.Bean.FenListBean
import com.pelrevia.hpay.R
import com.pelrevia.hpay.base.BaseActivity
import com.pelrevia.hpay.utils.Des3Util
import com.pelrevia.hpay.utils.ToastUtil
import com.google.gson.Gson
import com.lidroid.xutils.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import kotlinx.android.synthetic.main.activity_fenqi_list.*
import kotlinx.android.synthetic.main.fen_item.view.*

import okhttp3.Call
import okhttp3.Response

import org.json.JSONObject

class FenqiDetailActivity : BaseActivity() {

    lateinit var mWaitDialog: QMUITipDialog
    var bankCode = ""

    /**
     * Called through BaseActivity; the list needs its layout manager before getList's callback can
     * attach an adapter.
     */
    override fun init() {
        top_back.setOnClickListener {
            finish()
        }
        top_title.text = resource.getString(R.string.fenqilist)
        top_left.text = "返回"
        rl_list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        getList()
    }

    /**
     * Binds transaction rows and owns the polling state for result checks, so polling is tied to
     * this adapter instance rather than to a single row.
     */
    class DataAdapter(var context: Context, var list: List<FenListBean.ResponseBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        lateinit var mWaitDialog: QMUITipDialog

        /**
         * Counts the five-second delays taken in the current polling run; it is reset whenever the
         * dialog is first shown or the run gives up.
         */
        var resultCount = 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Rebuilds mWaitDialog on each holder creation; getResult depends on it being
            // initialised, which holds because a click can only come from a holder created here.
            initWaitDialog()
            val view = LayoutInflater.from(context).inflate(R.layout.fen_item, parent, false)
            return MyHolder(view)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val bean = list[position]
            holder.itemView.tv_number.text = "流水号：${bean.mercSysNum}"
            holder.itemView.tv_date.text = "交易时间：${bean.transDate}"
            holder.itemView.tv_status.text = "交易状态：${bean.transMsg}"
            holder.itemView.tv_amount.text = "交易金额：￥${bean.transAmount}"

            // Only rows with status 00G9 can be checked; GONE also hides the button on a recycled
            // holder that previously showed a 00G9 row.
            if (bean.transStatus == "00G9") {
                holder.itemView.tv_check.visibility = View.VISIBLE
            } else {
                holder.itemView.tv_check.visibility = View.GONE
            }
            // Set on every bind so a recycled holder's listener queries the current row's
            // mercSysNum.
            holder.itemView.tv_check.setOnClickListener {
                getResult(bean.mercSysNum)
            }
        }

        private fun initWaitDialog(): QMUITipDialog {
            val builder = QMUITipDialog.Builder(context)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO)
                    .setTipWord("正在查询交易结果，请勿操作...")
            mWaitDialog = builder.create()
            mWaitDialog.setCancelable(false)
            mWaitDialog.setCanceledOnTouchOutside(false)
            return mWaitDialog
        }

        /**
         * Three entry paths: a click (dialog hidden) shows the dialog and queries at once. A
         * repeat call with waited false while the dialog is up schedules a retry in five seconds.
         * The scheduled retry, with waited true, goes straight to the limit check and the query.
         */
        fun getResult(number: String, waited: Boolean = false) {
            if (!mWaitDialog.isShowing) {
                mWaitDialog.show()
                resultCount = 0
            } else if (!waited) {
                // already polling: wait before the next query
                Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                    override fun run() {
                        resultCount++
                        println("延迟5s请求")
                        getResult(number, true)
                    }
                }, 5000)
                return
            }

            // give up after four delayed retries
            if (resultCount == 4) {
                mWaitDialog.dismiss()
                ToastUtil.ToastCenter(context, "支付结果未知，请等待回调！")
                resultCount = 0
                return
            }

            var url = "https://pay-api.example/HuiFuAbutment/getWapPayResult.action"
            val requestData = HashMap<String, String>()
            requestData["mercNum"] = BaseApplication.getInstance().get("business_number", "")
            requestData["mercSysNum"] = number
            // The merchant number and serial are sent as JSON, 3DES-encoded by Des3Util, in the
            // single requestData form field.
            val json = Gson().toJson(requestData)
            LogUtils.d(json)
            OkGo.post(url)
                    .params("requestData", Des3Util.encode(json))
                    .execute(object : StringCallback() {
                        override fun onSuccess(s: String?, call: Call?, response: Response?) {
                            // The reply wraps an encoded responseData string, which must be
                            // decoded before its code, msg and response fields can be read.
                            val responseData = JSONObject(s).getString("responseData")
                            val decode = Des3Util.decode(responseData)
                            LogUtils.d(decode)
                            if (JSONObject(decode).getString("code") == "00G9"){
                                val link = JSONObject(decode).getString("response")
                                // org.json returns a JSON null from getString as the text null. In
                                // that case getResult(number) is called again, and because the
                                // dialog is still showing it takes the five-second delay path.
                                if (link!="null"){
                                    mWaitDialog.dismiss()
                                    context.startActivity(Intent(context,WebActivity::class.java).putExtra("title", "交易分期").putExtra("url", link))
                                }else{
                                    getResult(number)
                                }
                            } else {
                                mWaitDialog.dismiss()
                                ToastUtil.ToastCenter(context, JSONObject(decode).getString("msg"))
                            }
                        }

                        // Any transport failure ends the polling run; resultCount stays as it is
                        // until the next click resets it.
                        override fun onError(call: Call?, response: Response?, e: Exception?) {
                            super.onError(call, response, e)
                            mWaitDialog.dismiss()
                            ToastUtil.ToastShort(context, "服务器连接异常，请稍后再试！")
                        }
                    })
        }


        class MyHolder(view: View) : RecyclerView.ViewHolder(view)
    }

    /**
     * Uses the BaseActivity tip dialog, which is dismissed first in onSuccess so that parsing
     * errors in the reply still leave the screen usable.
     */
    private fun getList() {
        mTipDialog.show()
        var url = "https://pay-api.example/HuiFuAbutment/getWapPayOrder.action"
        val requestData = HashMap<String, String>()
        requestData["mercNum"] = BaseApplication.getInstance().get("business_number", "")
        val json = Gson().toJson(requestData)
        LogUtils.d(json)
        OkGo.post(url)
                .params("requestData", Des3Util.encode(json))
                .execute(object : StringCallback() {
                    override fun onSuccess(s: String?, call: Call?, response: Response?) {
                        mTipDialog.dismiss()
                        val responseData = JSONObject(s).getString("responseData")
                        val decode = Des3Util.decode(responseData)
                        LogUtils.d(decode)
                        var fromJson = Gson().fromJson(decode, FenListBean::class.java)
                        if (fromJson.code == "0000") {
                            var response = fromJson.response
                            // With an empty response no adapter is set and ll_nodata keeps its
                            // current visibility.
                            if (response.isNotEmpty()) {
                                ll_nodata.visibility = View.GONE
                                rl_list.adapter = DataAdapter(context, fromJson.response)
                            }
                        } else {
                            ToastUtil.ToastCenter(context, fromJson.msg)
                        }
                    }

                    override fun onError(call: Call?, response: Response?, e: Exception?) {
                        super.onError(call, response, e)
                        showErrorInfo(e!!, mTipDialog)
                    }
                })
    }

    override fun initLayout(): Int {
        return R.layout.activity_fenqi_list
    }

    private fun initWaitDialog(): QMUITipDialog {
        val builder = QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在查询交易结果，请勿操作...")
        mWaitDialog = builder.create()
        mWaitDialog.setCancelable(false)
        mWaitDialog.setCanceledOnTouchOutside(false)
        return mWaitDialog
    }


}
