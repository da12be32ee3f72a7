/*
 * Drives an installment-payment screen: the user picks a bank from a server list, enters an
 * amount, picks an installment count whose fee the server quotes, then submits and polls until a
 * payment page can open in WebActivity. Every server call has the same shape: a map holding the
 * stored business_number as mercNum plus call-specific fields is serialized with Gson, encoded by
 * Des3Util and posted as requestData, and the reply's responseData field is decoded before
 * parsing. The bank code, the shown count and fee, and a one-shot location fix are kept in fields
 * and view text that later steps read, so the bank and then the count must be chosen before
 * submitting. After a submit returns a merchant system number, getResult polls on a five-second
 * delay under a non-cancelable wait dialog.
 */
package com.pelrevia.hpay.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.PopupWindow
import com.pelrevia.hpay.BaseApplication
import com.pelrevia.hpay.Bean.FenqiFeeBean
import com.pelrevia.hpay.Bean.FenqiHeadBean
import com.pelrevia.hpay.R
import com.pelrevia.hpay.base.BaseActivity
import com.pelrevia.hpay.utils.Des3Util
import com.pelrevia.hpay.utils.DeviceIDUtil
import com.pelrevia.hpay.utils.ToastUtil
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.google.gson.Gson
import com.lidroid.xutils.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.qmuiteam.qmui.widget.popup.QMUIListPopup
import java.text.DecimalFormat
import java.util.HashMap
import kotlinx.android.synthetic.main.activity_fenqi.*
import org.json.JSONObject

class FenqiActivity : BaseActivity() {
    /**
     * Shown while getResult polls; whether it is showing also tells getResult if a polling round
     * is already under way.
     */
    lateinit var mWaitDialog: QMUITipDialog
    /**
     * Created in initLocation; its listener stops it after the first fix.
     */
    lateinit var mLocationClient: AMapLocationClient
    lateinit var mLocationOption: AMapLocationClientOption
    @SuppressLint("InflateParams")
    override fun init() {
        top_back.setOnClickListener { finish() }
        top_title.text = resource.getString(R.string.fenqi)
        top_left.text = resource.getString(R.string.main)
        initLocation()
        top_right.visibility = View.VISIBLE
        top_right_result.visibility = View.VISIBLE
        top_right_result.setOnClickListener {
            startActivity(Intent(context, FenqiDetailActivity::class.java))
        }
        // Shows the static fee layout as the header of a bottom sheet; no request is made.
        top_right.setOnClickListener {
            val builder = QMUIBottomSheet.BottomListSheetBuilder(context)
            val inflate = layoutInflater.inflate(R.layout.fenqi_fee_layout, null)
            builder.addHeaderView(inflate)
            builder.build().show()
        }
        et_money.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Any edit to the amount clears the chosen count and quoted fee, because the fee was
            // quoted for the old amount; bt_check refuses to submit until they are picked again.
            override fun afterTextChanged(s: Editable?) {
                tv_number.text = ""
                tv_fee.text = ""

            }

        })
        // Must run before getResult can be reached, since getResult reads mWaitDialog.isShowing.
        initWaitDialog()
        // Fetches this merchant's bank list and shows the bank names in a popup below tv_head.
        tv_head.setOnClickListener {
            mTipDialog.show()
            val url = "https://pay-gateway.example/HuiFuAbutment/getWapPayBank.action"
            val params = HashMap<String, String>()
            val s = BaseApplication.getInstance().get("business_number", "")
            params.put("mercNum", s)
            val json = Gson().toJson(params)
            LogUtils.d(json)
            OkGo.post(url).params("requestData", Des3Util.encode(json)).execute(object : StringCallback() {
                override fun onSuccess(t: String?, call: okhttp3.Call?, response: okhttp3.Response?) {
                    mTipDialog.dismiss()
                    val jsonObject = JSONObject(t)
                    val response = jsonObject.getString("responseData")
                    val decode = Des3Util.decode(response)

                    LogUtils.d(decode)
                    val fromJson = Gson().fromJson(decode, FenqiHeadBean::class.java)
                    // Only code 0000 builds the list; any other code shows the server msg as a
                    // toast.
                    if (fromJson.code == "0000") {
                        val data  = ArrayList<String>()
                        for(bankResponseDTO in fromJson.response)
                        {
                            data.add(bankResponseDTO.wap_bank_name)
                        }
                        val arrayAdapter = ArrayAdapter<String>(context, R.layout.custom_list_item_1, data)

                        val mListPopup = QMUIListPopup(context, QMUIListPopup.DIRECTION_NONE, arrayAdapter)
                        // Popup positions follow the order of fromJson.response, so the clicked
                        // position gives both the bank name and its wap_bank_code; the count and
                        // fee are cleared because they were quoted for the previous bank.
                        val listener = AdapterView.OnItemClickListener { parent, view, position, id ->
                            tv_head.text = fromJson.response[position].wap_bank_name
                            bankCode = fromJson.response[position].wap_bank_code
                            tv_number.text = ""
                            tv_fee.text = ""
                            mListPopup.dismiss()
                        }
                        mListPopup.create(QMUIDisplayHelper.dp2px(context, 300), QMUIDisplayHelper.dp2px(context, 400), listener)
                        mListPopup.setOnDismissListener(object : PopupWindow.OnDismissListener {
                            override fun onDismiss() {

                            }
                        })
                        mListPopup.setAnimStyle(4)
                        mListPopup.setPreferredDirection(QMUIListPopup.DIRECTION_BOTTOM)
                        mListPopup.setPositionOffsetYWhenBottom(-35)
                        mListPopup.show(tv_head)
                    } else {
                        ToastUtil.ToastCenter(context, fromJson.msg)
                    }
                }

                override fun onError(call: okhttp3.Call?, response: okhttp3.Response?, e: Exception?) {
                    super.onError(call, response, e)
                    showErrorInfo(e!!, mTipDialog)
                }
            })
        }
        // Asks for the installment options for the chosen bank and the raw amount text; both must
        // be non-empty, but the amount is not range-checked here.
        tv_number.setOnClickListener {
            if (et_money.text.toString().length==0) {
                ToastUtil.ToastCenter(context, "请输入分期交易额")
                return@setOnClickListener
            }
            if (bankCode.length==0) {
                ToastUtil.ToastCenter(context, "请选择银行")
                return@setOnClickListener
            }
            mTipDialog.show()
            val url = "https://pay-gateway.example/HuiFuAbutment/getWapPayNumberAndFee.action"
            val params = HashMap<String, String>()
            val s = BaseApplication.getInstance().get("business_number", "")
            params.put("mercNum", s)
            params.put("wapBankCode", bankCode)
            params.put("transAmount", et_money.text.toString())
            val json = Gson().toJson(params)
            LogUtils.d(json)
            OkGo.post(url).params("requestData", Des3Util.encode(json)).execute(object : StringCallback() {
                override fun onSuccess(t: String?, call: okhttp3.Call?, response: okhttp3.Response?) {
                    mTipDialog.dismiss()
                    val jsonObject = JSONObject(t)
                    val response = jsonObject.getString("responseData")
                    val decode = Des3Util.decode(response)

                    LogUtils.d(decode)
                    val fromJson = Gson().fromJson(decode, FenqiFeeBean::class.java)
                    if (fromJson.code == "0000") {
                        val data  = ArrayList<String>()
                        for(feeItem in fromJson.response)
                        {
                            data.add(feeItem.wapDivideNum)
                        }
                        val arrayAdapter = ArrayAdapter<String>(context, R.layout.custom_list_item_1, data)

                        val mListPopup = QMUIListPopup(context, QMUIListPopup.DIRECTION_NONE, arrayAdapter)
                        // Shows the fee as ￥ + wapPayFee + 元, so a fee of 12.50 appears as
                        // ￥12.50元; bt_check strips these marks off again before sending.
                        val listener = AdapterView.OnItemClickListener { parent, view, position, id ->
                            tv_number.text = fromJson.response[position].wapDivideNum
                            tv_fee.text = "￥"+fromJson.response[position].wapPayFee+"元"
                            mListPopup.dismiss()
                        }
                        mListPopup.create(QMUIDisplayHelper.dp2px(context, 300), QMUIDisplayHelper.dp2px(context, 400), listener)
                        mListPopup.setOnDismissListener(object : PopupWindow.OnDismissListener {
                            override fun onDismiss() {

                            }
                        })
                        mListPopup.setAnimStyle(4)
                        mListPopup.setPreferredDirection(QMUIListPopup.DIRECTION_BOTTOM)
                        mListPopup.setPositionOffsetYWhenBottom(-35)
                        mListPopup.show(tv_number)
                    } else {
                        ToastUtil.ToastCenter(context, fromJson.msg)
                    }
                }

                override fun onError(call: okhttp3.Call?, response: okhttp3.Response?, e: Exception?) {
                    super.onError(call, response, e)
                    showErrorInfo(e!!, mTipDialog)
                }
            })
        }
        // Checks the form in a fixed order and stops with a toast at the first failure; only a
        // fully filled form reaches the request.
        bt_check.setOnClickListener {
            if (bankCode.length==0) {
                ToastUtil.ToastCenter(context, "请选择银行")
                return@setOnClickListener
            }
            if (et_phone.text.toString().length==0) {
                ToastUtil.ToastCenter(context, "请输入预留手机号")
                return@setOnClickListener
            }
            if (et_money.text.toString().length==0) {
                ToastUtil.ToastCenter(context, "请输入分期交易额")
                return@setOnClickListener
            }
            try {
                if (et_money.text.toString().toDouble()<500||et_money.text.toString().toDouble()>50000) {
                    ToastUtil.ToastCenter(context, "分期交易额不能小于500元或者大于50000元")
                    return@setOnClickListener
                }
            }
            catch (e:Exception)
            {
                e.printStackTrace()
                ToastUtil.ToastCenter(context, "请输入正确的分期交易额")
                return@setOnClickListener
            }


            if (et_card.text.toString().length==0) {
                ToastUtil.ToastCenter(context, "请输入卡号")
                return@setOnClickListener
            }
            if (tv_number.text.toString().length==0) {
                ToastUtil.ToastCenter(context, "请选择分期数")
                return@setOnClickListener
            }
            // tv_fee is filled only by the count popup, so this passes only after a quoted option
            // was picked.
            if (tv_fee.text.toString().length==0) {
                ToastUtil.ToastCenter(context, "未获取到手续费")
                return@setOnClickListener
            }

            mTipDialog.show()
            val url = "https://pay-gateway.example/HuiFuAbutment/periodizationTrans.action"
            val params = HashMap<String, String>()
            val s = BaseApplication.getInstance().get("business_number", "")
            params.put("mercNum", s)
            params.put("wapBankCode", bankCode)
            // The amount is sent with exactly two decimals, so 1000 becomes 1000.00 and 600.5
            // becomes 600.50.
            val decimalFormat = DecimalFormat("0.00")
            params.put("transAmount", decimalFormat.format(et_money.text.toString().toDouble()))
            params.put("phone", et_phone.text.toString())
            // Undoes the display formatting: a count shown as 12期 is sent as 12, and a fee shown
            // as ￥12.50元 is sent as 12.50.
            params.put("wapDivideNum", tv_number.text.toString().replace("期",""))
            params.put("wapPayFee", tv_fee.text.toString().replace("￥","").replace("元",""))
            params.put("bankName", tv_head.text.toString())
            params.put("cardNum", et_card.text.toString())
            // If reading the device ID fails, the error is logged and an empty ID is sent instead
            // of aborting the submit.
            var deviceId = ""
            try
            {
                deviceId = DeviceIDUtil.getDeviceId(context)
            }
            catch (e:Exception)
            {
                e.printStackTrace()
            }

            // With no fix stored yet, deviceGps is sent empty; otherwise it is latitude then
            // longitude, each prefixed with +, as in +31.23,+121.47.
            if (longitude.length==0) {
                params.put("deviceGps", "")

            }
            else
            {
                params.put("deviceGps", "+$latitude,+$longitude")
            }
            params.put("deviceID", deviceId)
            val json = Gson().toJson(params)
            OkGo.post(url).params("requestData", Des3Util.encode(json)).execute(object : StringCallback() {
                override fun onSuccess(t: String?, call: okhttp3.Call?, response: okhttp3.Response?) {
                    mTipDialog.dismiss()
                    val jsonObject = JSONObject(t)
                    val response = jsonObject.getString("responseData")
                    val decode = Des3Util.decode(response)
                    LogUtils.d(decode)
                    // Only code 00G9 carries the merchant system number in response, which starts
                    // polling; any other code shows msg.
                    if (JSONObject(decode).getString("code")=="00G9") {
                        val mercSysNum = JSONObject(decode).getString("response")
                        getResult(mercSysNum)
                    } else {
                        ToastUtil.ToastCenter(context, JSONObject(decode).getString("msg"))
                    }
                }

                override fun onError(call: okhttp3.Call?, response: okhttp3.Response?, e: Exception?) {
                    super.onError(call, response, e)
                    showErrorInfo(e!!, mTipDialog)
                }
            })
        }
    }
    /**
     * Asks for a single, latest location fix; the listener stores both coordinates as strings for
     * bt_check and stops the client so no further updates arrive.
     */
    private fun initLocation() {
        val mLocationListener = AMapLocationListener {
            latitude = it!!.latitude.toString()
            longitude = it.longitude.toString()
            mLocationClient.stopLocation()
        }
        mLocationClient = AMapLocationClient(this)
        with(mLocationClient)
        {
            setLocationListener(mLocationListener)
        }
        mLocationOption = AMapLocationClientOption()
        mLocationOption.isOnceLocation = true
        mLocationOption.isOnceLocationLatest = true
        mLocationClient.setLocationOption(mLocationOption)
        mLocationClient.startLocation()
    }
    /**
     * Back and outside touches cannot cancel the dialog, so it stays up until getResult dismisses
     * it, which keeps its showing state usable as the polling state.
     */
    private fun initWaitDialog(): QMUITipDialog {
        mWaitDialog = QMUITipDialog.Builder(this)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO)
            .setTipWord("正在查询交易结果，请勿操作...")
            .create()
        mWaitDialog.setCancelable(false)
        mWaitDialog.setCanceledOnTouchOutside(false)
        return mWaitDialog
    }
    /**
     * Counts delayed retries in the current polling round; set to zero when a round starts and
     * when it gives up.
     */
    var resultCount = 0
    /**
     * A call while the dialog is hidden starts a round: it shows the dialog, zeroes the count and
     * requests at once. A call with the dialog showing and waited false, such as the retry from
     * onSuccess, only schedules itself again after 5 seconds with waited true and a higher count.
     * So the first request runs at count 0 and the retries at 1, 2 and 3. The fourth delayed call,
     * about 20 seconds plus network time in, sees 4 and gives up, so a round sends at most four
     * requests.
     */
    fun getResult(mercSysNum: String, waited: Boolean = false) {
        if (!mWaitDialog.isShowing) {
            mWaitDialog.show()
            resultCount = 0
        } else if (!waited) {
            // Posting to the main looper keeps the retry, along with the dialog and toast calls it
            // may make, on the UI thread.
            Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                override fun run() {
                    resultCount++
                    println("延迟5s请求")
                    getResult(mercSysNum, true)
                }

            }, 5000)
            return
        }


        // Ends the round; the count is zeroed so a later submit starts fresh.
        if (resultCount==4) {
            mWaitDialog.dismiss()
            ToastUtil.ToastCenter(context, "支付结果未知，请等待回调！")
            resultCount = 0
            return
        }
        val url = "https://pay-gateway.example/HuiFuAbutment/getWapPayResult.action"
        val params = HashMap<String, String>()
        val s = BaseApplication.getInstance().get("business_number", "")
        params.put("mercNum", s)
        params.put("mercSysNum", mercSysNum)
        val json = Gson().toJson(params)
        LogUtils.d(json)
        OkGo.post(url).params("requestData", Des3Util.encode(json)).execute(object : StringCallback() {
            override fun onSuccess(t: String?, call: okhttp3.Call?, response: okhttp3.Response?) {
                val jsonObject = JSONObject(t)
                val response = jsonObject.getString("responseData")
                val decode = Des3Util.decode(response)
                LogUtils.d(decode)
                // Code 00G9 with a real URL opens the payment page. The text null means the URL is
                // not ready yet, and calling again without waited schedules the next delayed try.
                if (JSONObject(decode).getString("code")=="00G9") {
                    val payUrl = JSONObject(decode).getString("response")
                    if (payUrl!="null") {
                        mWaitDialog.dismiss()
                        startActivity(Intent(context, WebActivity::class.java)
                            .putExtra("title", "交易分期")
                            .putExtra("url", payUrl))
                    } else {
                        getResult(mercSysNum)
                    }
                } else {
                    // Any other code ends polling and shows the server message.
                    mWaitDialog.dismiss()
                    ToastUtil.ToastCenter(context, JSONObject(decode).getString("msg"))
                }
            }

            override fun onError(call: okhttp3.Call?, response: okhttp3.Response?, e: Exception?) {
                super.onError(call, response, e)
                showErrorInfo(e!!, mWaitDialog)
            }
        })
    }
    /**
     * Set only by the bank popup; while empty it blocks both the count query and the submit.
     */
    var bankCode = ""
    /**
     * Filled by the location listener; bt_check checks whether longitude is empty to tell if a fix
     * has arrived.
     */
    var latitude = ""
    var longitude = ""
    /**
     * The synthetic view properties used above, such as et_money and tv_head, refer to views in
     * this layout.
     */
    override fun initLayout(): Int {
        return R.layout.activity_fenqi
    }
}
