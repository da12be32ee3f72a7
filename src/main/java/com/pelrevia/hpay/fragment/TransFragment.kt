/*
 * Shows a merchant's transaction summary and lets the user search transaction details by date,
 * status, way and card type; it also receives banner-ad callbacks. onActivityCreated builds the
 * loading dialog and raises isCreateView, and the first setUserVisibleHint(true) after that
 * fetches the summary once. init wires four pickers that write the filter fields, and the search
 * button posts those fields and fills the totals and the list. mTipDialog is shared by both
 * requests, so it must exist before either runs. The ad callbacks size, show or hide the banner
 * inside bannerContainer.
 */
package com.pelrevia.hpay.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelrevia.hpay.Bean.TransSearchBean
import com.pelrevia.hpay.BaseApplication
import com.pelrevia.hpay.R
import com.pelrevia.hpay.adapter.TransAdapter
import com.pelrevia.hpay.base.BaseFragment
import com.pelrevia.hpay.utils.ToastUtil
import com.bigkoo.alertview.AlertView
import com.bigkoo.alertview.OnItemClickListener
import com.bigkoo.pickerview.TimePickerView
import com.google.gson.Gson
import com.lidroid.xutils.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.meishu.sdk.core.ad.banner.BannerAdListener
import com.meishu.sdk.core.ad.banner.BannerAdLoader
import com.meishu.sdk.core.ad.banner.IBannerAd
import com.meishu.sdk.core.loader.AdPlatformError
import com.meishu.sdk.core.loader.ShareInfo
import com.meishu.sdk.core.loader.ShareInteractionListener
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import okhttp3.Call
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class TransFragment : BaseFragment(), BannerAdListener {
    /**
     * Assigned only by getDialog, which onActivityCreated calls. It is shown before each request
     * and dismissed in its callbacks. Reading it before onActivityCreated throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mTipDialog: QMUITipDialog
    /**
     * The date chosen in the picker, formatted by getTime and sent as senddate. It stays empty
     * until a date is picked, and nothing clears it afterwards.
     */
    var mStartData = ""

    /**
     * Sent as transWay. The tv_way sheet assigns an empty string for either of its choices.
     */
    var mTransWay = ""
    /**
     * Sent as cardType: "00" to "03" for the four card kinds, empty for the last sheet entry.
     */
    var mCardType = ""
    /**
     * Sent as transStatus. It starts as "0000", the same value the first status option (成功) sets.
     * "1111" comes from 失败 and an empty string from 全部.
     */
    var mTransStatus = "0000"

    /**
     * Inflates with a null root, so the returned view is not attached here and BaseFragment
     * decides where it goes.
     */
    override fun initLayout(): View {
        return LayoutInflater.from(context).inflate(R.layout.trans_fragment, null)
    }

    /**
     * Each call builds a new loading dialog and overwrites mTipDialog, so only the latest instance
     * is reachable for show and dismiss.
     */
    private fun getDialog(): QMUITipDialog {
        mTipDialog = QMUITipDialog.Builder(context)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord("正在加载")
            .create()
        return mTipDialog
    }

    /**
     * Set in onActivityCreated and cleared on the first visible load, so the summary is fetched
     * once per activity creation rather than on every visibility change.
     */
    private var isCreateView = false
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        getDialog()
        // The flag is raised only after getDialog, so setUserVisibleHint cannot reach getTransData
        // while mTipDialog is still uninitialised.
        isCreateView = true
    }

    /**
     * 设置预加载
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Both conditions are needed. If the fragment becomes visible before onActivityCreated,
        // nothing loads. The flag is reset before the fetch, so later visibility toggles do not
        // repeat it.
        if (isVisibleToUser && isCreateView) {
            isCreateView = false
            getTransData()
        }
    }

    /**
     * The fragment passes itself as the BannerAdListener, so results return through onAdLoaded,
     * onAdClosed and the other overrides below. The cast to Activity fails if the fragment is not
     * attached.
     */
    private fun initAD() {
        val bannerLoader = BannerAdLoader(
            activity as Activity,
            BaseApplication.getInstance().BANNER_ID,
            this
        )
        bannerLoader.loadAd()
    }

    /**
     * Posts only the merchant number, read from BaseApplication under "business_number" with an
     * empty default, and fills the four summary TextViews from the "response" object.
     */
    private fun getTransData() {
        //显示加载框
        mTipDialog.show()
        OkGo.post("https://pay.example/merController/findMercTransInfo.action")
            .params("mercNum", BaseApplication.getInstance().get("business_number", ""))
            .execute(object : StringCallback() {
                override fun onSuccess(s: String?, call: Call?, response: Response?) {
                    // The callback can arrive after the fragment's view is gone. Returning here
                    // skips every view lookup, but it also returns before the dialog is dismissed.
                    if (view == null) return
                    LogUtils.d("TransFragment---" + s)
                    mTipDialog.dismiss()
                    try {
                        var jsonObject = JSONObject(s!!)
                        // A code of "0000" means success. Any other code shows the server's msg
                        // instead of touching the summary fields.
                        if (jsonObject.getString("code") == "0000") {
                            val responseJson = jsonObject.getJSONObject("response")

                            // Fields are filled in order, and a missing key stops the sequence at
                            // that point. Values set before the failure remain, and the error is
                            // only printed.
                            try {
                                requireView().findViewById<TextView>(R.id.today_money).text =
                                    responseJson.getString("todayAmount")
                                requireView().findViewById<TextView>(R.id.today_count).text =
                                    responseJson.getString("todayNumber")
                                requireView().findViewById<TextView>(R.id.yesterday_count).text =
                                    responseJson.getString("yesterdayAmount")
                                requireView().findViewById<TextView>(R.id.month_money).text =
                                    responseJson.getString("monthAmount")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            ToastUtil.ToastShort(context, jsonObject.getString("msg"))
                        }
                    } catch (e: JSONException) {
                        // Only JSON parsing errors are caught here. On a parse failure the summary
                        // fields are left unchanged and no toast is shown.
                        e.printStackTrace()
                    }
                }

                // Same view guard as onSuccess. After it, the dialog is dismissed and a fixed
                // message is shown, whatever the failure was.
                override fun onError(call: Call?, response: Response?, e: java.lang.Exception?) {
                    if (view == null) return
                    super.onError(call, response, e)
                    mTipDialog.dismiss()
                    ToastUtil.ToastShort(context, "查询交易出错")
                }
            })
    }

    /**
     * init only attaches the list layout and click listeners. No request runs until the search
     * button is pressed.
     */
    @SuppressLint("SetTextI18n")
    override fun init() {
        requireView().findViewById<RecyclerView>(R.id.trans_list).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // With nested scrolling off, the RecyclerView does not start its own nested scroll and
        // leaves scrolling to the enclosing layout.
        requireView().findViewById<RecyclerView>(R.id.trans_list).isNestedScrollingEnabled = false
        requireView().findViewById<TextView>(R.id.tv_start_data)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    // A new year-month-day picker is built on every tap and opened at the current
                    // date, not at the previously chosen one.
                    val pvTimes = TimePickerView.Builder(context,
                        object : TimePickerView.OnTimeSelectListener {
                            override fun onTimeSelect(date: Date?, v: View?) {
                                requireView().findViewById<RecyclerView>(R.id.trans_list)
                                    .isFocusable = false
                                // The result holds a four-digit year and two-digit month and day
                                // joined by hyphens. The same string is shown and stored, so the
                                // label and the senddate parameter always match.
                                var time = getTime(date!!)
                                requireView().findViewById<TextView>(R.id.tv_start_data).text =
                                    time
                                mStartData = time
                            }
                        })
                        .setType(TimePickerView.Type.YEAR_MONTH_DAY)
                        .setCancelText("取消")
                        .setSubmitText("确定")
                        .setLabel("年", "月", "日", "", "", "")
                        .isCenterLabel(false)
                        .build()
                    pvTimes.setDate(Calendar.getInstance())
                    pvTimes.show()
                }
            })

        requireView().findViewById<TextView>(R.id.tv_status)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    val alertView = AlertView(
                        "交易状态",
                        null,
                        "取消",
                        null,
                        arrayOf("成功", "失败", "全部"),
                        context,
                        AlertView.Style.ActionSheet,
                        object : OnItemClickListener {
                            override fun onItemClick(any: Any?, position: Int) {
                                // Positions follow the order of the options array. Any position
                                // outside 0 to 2 leaves both the label and mTransStatus unchanged.
                                when (position) {
                                    0 -> {
                                        requireView().findViewById<TextView>(R.id.tv_status).text =
                                            "成功"
                                        mTransStatus = "0000"
                                    }
                                    1 -> {
                                        requireView().findViewById<TextView>(R.id.tv_status).text =
                                            "失败"
                                        mTransStatus = "1111"
                                    }
                                    2 -> {
                                        requireView().findViewById<TextView>(R.id.tv_status).text =
                                            "全部"
                                        mTransStatus = ""
                                    }
                                }
                            }
                        })
                    alertView.show()
                }
            })
        requireView().findViewById<TextView>(R.id.tv_way)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    val alertView = AlertView(
                        "交易方式",
                        null,
                        "取消",
                        null,
                        arrayOf("大POS", "全部"),
                        context,
                        AlertView.Style.ActionSheet,
                        object : OnItemClickListener {
                            override fun onItemClick(any: Any?, position: Int) {
                                // Either choice clears mTransWay, so only the label differs
                                // between them.
                                when (position) {
                                    0 -> {
                                        requireView().findViewById<TextView>(R.id.tv_way).text =
                                            "大POS"
                                        mTransWay = ""
                                    }
                                    1 -> {
                                        requireView().findViewById<TextView>(R.id.tv_way).text =
                                            "全部"
                                        mTransWay = ""
                                    }
                                }
                            }
                        })
                    alertView.show()
                }
            })
        requireView().findViewById<TextView>(R.id.tv_card_type)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    val alertView = AlertView(
                        "卡片类型",
                        null,
                        "取消",
                        null,
                        arrayOf("借记卡", "贷记卡", "准贷记卡", "预付费卡", "全部"),
                        context,
                        AlertView.Style.ActionSheet,
                        object : OnItemClickListener {
                            override fun onItemClick(any: Any?, position: Int) {
                                // Positions 0 to 3 map the card kinds to codes "00" to "03".
                                // Position 4 blanks both the label and mCardType.
                                when (position) {
                                    0 -> {
                                        requireView().findViewById<TextView>(R.id.tv_card_type).text =
                                            "借记卡"
                                        mCardType = "00"
                                    }
                                    1 -> {
                                        requireView().findViewById<TextView>(R.id.tv_card_type).text =
                                            "贷记卡"
                                        mCardType = "01"
                                    }
                                    2 -> {
                                        requireView().findViewById<TextView>(R.id.tv_card_type).text =
                                            "准贷记卡"
                                        mCardType = "02"
                                    }
                                    3 -> {
                                        requireView().findViewById<TextView>(R.id.tv_card_type).text =
                                            "预付费卡"
                                        mCardType = "03"
                                    }
                                    4 -> {
                                        requireView().findViewById<TextView>(R.id.tv_card_type).text =
                                            ""
                                        mCardType = ""
                                    }
                                }
                            }
                        })
                    alertView.show()
                }
            })
        requireView().findViewById<Button>(R.id.bt_search)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    //显示加载框
                    mTipDialog.show()
                    // The filter fields are read when the button is pressed, so the search uses
                    // whatever the pickers last set. Unpicked fields go as their defaults, for
                    // example transStatus "0000" with an empty senddate.
                    OkGo.post("https://pay.example/posptransinfo/selectTransactionDetails.action")
                        .params(
                            "mercNum",
                            BaseApplication.getInstance().get("business_number", "")
                        ).params(
                            "transStatus", mTransStatus
                        ).params(
                            "senddate", mStartData
                        ).params(
                            "transWay", mTransWay
                        ).params(
                            "cardType", mCardType
                        )
                        .execute(object : StringCallback() {
                            override fun onSuccess(s: String?, call: Call?, response: Response?) {
                                if (view == null) return
                                LogUtils.d("TransFragment---" + s)
                                mTipDialog.dismiss()
                                try {
                                    // A body that is not valid JSON, or a response with a null
                                    // list, throws here or at the isEmpty call. Both cases end in
                                    // the outer catch with the 服务器异常 toast.
                                    val queryTransBean =
                                        Gson().fromJson<TransSearchBean>(
                                            s.toString(),
                                            TransSearchBean::class.java
                                        )

                                    if (queryTransBean.code == "0000") {
                                        // An empty list resets the totals to 0 and hides the list,
                                        // so the previous results are not left on screen.
                                        if (queryTransBean.response.list.isEmpty()) {
                                            requireView().findViewById<TextView>(R.id.tv_trans_count).text =
                                                "0 笔"
                                            requireView().findViewById<TextView>(R.id.tv_trans_money).text =
                                                "0 元"
                                            requireView().findViewById<RecyclerView>(R.id.trans_list).visibility =
                                                View.GONE
                                            ToastUtil.ToastShort(context, "未查询到数据")
                                        } else {
                                            requireView().findViewById<RecyclerView>(R.id.trans_list).visibility =
                                                View.VISIBLE
                                            // The count and the amount each sit in their own try,
                                            // so a failure formatting one of them does not stop
                                            // the other or the adapter from being set.
                                            try {
                                                requireView().findViewById<TextView>(R.id.tv_trans_count).text =
                                                    "${queryTransBean.response.count} 笔"
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                            try {
                                                requireView().findViewById<TextView>(R.id.tv_trans_money).text =
                                                    queryTransBean.response.transamount.toString() + " 元"
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                            val data = queryTransBean.response.list
                                            // Each successful search installs a new adapter,
                                            // replacing the previous results instead of appending
                                            // to them.
                                            requireView().findViewById<RecyclerView>(R.id.trans_list).adapter =
                                                TransAdapter(context, data)
                                        }
                                    } else {
                                        // A non-success code clears the display the same way as an
                                        // empty list, but shows the server's msg instead.
                                        requireView().findViewById<TextView>(R.id.tv_trans_count).text =
                                            "0 笔"
                                        requireView().findViewById<TextView>(R.id.tv_trans_money).text =
                                            "0 元"
                                        requireView().findViewById<RecyclerView>(R.id.trans_list).visibility =
                                            View.GONE
                                        ToastUtil.ToastShort(context, queryTransBean.msg)
                                    }
                                } catch (e: Exception) {
                                    // Catches any exception from parsing or from the view updates
                                    // above. The dialog was already dismissed before the try.
                                    ToastUtil.ToastShort(context, "服务器异常")
                                }
                            }

                            override fun onError(
                                call: Call?,
                                response: Response?,
                                e: java.lang.Exception?
                            ) {
                                // If the view is gone, this returns before dismissing the dialog
                                // or showing the toast.
                                if (view == null) return
                                super.onError(call, response, e)
                                mTipDialog.dismiss()
                                ToastUtil.ToastShort(context, "服务器异常")
                            }
                        })
                }
            })
    }

    @SuppressLint("SimpleDateFormat")
    private fun getTime(date: Date?): String {
        val format = SimpleDateFormat("yyyy-MM-dd")
        return format.format(date)
    }

    /**
     * Exposure, platform errors, clicks and shares are received but ignored.
     */
    override fun onAdExposure() {
    }

    override fun onAdPlatformError(p0: AdPlatformError?) {
    }

    /**
     * The banner takes the container's measured size, which is 0 by 0 if the container has not
     * been laid out yet. A null bannerAd throws at this line.
     */
    override fun onAdLoaded(bannerAd: IBannerAd?) {
        bannerAd!!.setWidthAndHeight(
            requireView().findViewById<FrameLayout>(R.id.bannerContainer).measuredWidth,
            requireView().findViewById<FrameLayout>(R.id.bannerContainer).measuredHeight
        )
        bannerAd.setInteractionListener(object : ShareInteractionListener {
            override fun onAdClicked() {
            }

            override fun onShareButtonClicked(shareInfo: ShareInfo) {
            }
        })
        bannerAd.showAd(requireView().findViewById<FrameLayout>(R.id.bannerContainer))
    }

    /**
     * Closing the ad collapses the container, and nothing here makes it visible again.
     */
    override fun onAdClosed() {
        requireView().findViewById<FrameLayout>(R.id.bannerContainer).visibility = View.GONE
    }

    /**
     * Errors are only written to standard output, and the container stays as it was.
     */
    override fun onAdError() {
        System.out.println("onAdError============")
    }
}
