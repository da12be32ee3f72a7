/*
 * Shows the merchant's D0 limit and remaining amount, fetched by one POST request. init only
 * raises a flag. The first time setUserVisibleHint reports the page visible after that, the flag
 * is cleared and getDoLimit runs. The StringCallback writes both values into the view if it still
 * exists, and shows toasts on failure.
 */
package com.pelrevia.hpay.fragment

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.pelrevia.hpay.BaseApplication
import com.pelrevia.hpay.R
import com.pelrevia.hpay.base.BaseFragment
import com.pelrevia.hpay.utils.ToastUtil
import com.lidroid.xutils.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import es.dmoral.toasty.Toasty
import okhttp3.Call
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class VideoCheckFragment : BaseFragment(), View.OnClickListener {

    override fun onClick(v: View) {
        when (v.id) {
        }
    }

    override fun initLayout(): View {
        val view = LayoutInflater.from(context).inflate(R.layout.video_fragment, null)
        return view
    }

    /**
     * Set by init and cleared when a load starts, so each init allows one request. A visibility
     * change that comes before init loads nothing.
     */
    private var inViewCreated = false

    override fun init() {
        inViewCreated = true
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isVisibleToUser && inViewCreated) {
            inViewCreated = false
            getDoLimit()
        }
    }


    private fun getDoLimit() {
        OkGo.post("https://api.example/posptransinfo/selectMercPosition.action")
            .params("mercNum", BaseApplication.getInstance()["business_number", ""])
            .params("telephone", "android")
            .execute(object : StringCallback() {
                override fun onSuccess(s: String, call: Call, response: Response) {
                    // The response can arrive after the view is destroyed, and then it is ignored.
                    val view = view ?: return
                    LogUtils.d(s)
                    // A body that is not valid JSON shows a connection-error toast and stops.
                    val jsonObject = try { JSONObject(s) } catch (e: JSONException) { ToastUtil.ToastCenter(activity, "服务器连接异常，请稍后再试！"); return }
                    val code = jsonObject.getString("code")
                    // Only "0000" fills the two fields. Any other code leaves them as they are and
                    // shows an info toast instead.
                    if (code == "0000") {
                        val response = jsonObject.get("response") as JSONObject
                        view.findViewById<TextView>(R.id.d0_limit).text = response.getString("D0limit")
                        view.findViewById<TextView>(R.id.d0_limit_rest).text = response.getString("surplusAmount")

                    } else {
                        Toasty.info(activity!!, "未获取到D0额度").show()
                    }

                }

                override fun onError(call: Call?, response: Response?, e: Exception) {
                    super.onError(call, response, e)
                    // When the fragment is detached, the elvis return skips the toast.
                    ToastUtil.ToastCenter(activity ?: return, "服务器连接异常，请稍后再试！")
                }
            })
    }



}
