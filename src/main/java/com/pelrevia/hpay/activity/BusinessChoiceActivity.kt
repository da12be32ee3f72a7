/*
 * Lets the user browse merchants in a resource pool and mark one as the followed (default)
 * merchant. On start it loads the followed merchant into a card and a location-based default list,
 * and restores province and city labels from app storage. The province, city, area and industry
 * pickers each fetch a list, show it in a QMUI bottom sheet, and store the picked code in a field;
 * searchResourcePool sends those codes plus the search text as filters. Each request is an OkGo
 * POST, and all but the industry request send the stored business number. Taps in either list
 * reach onItemClick, which follows that merchant and reloads the card.
 */
package com.pelrevia.hpay.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelrevia.hpay.BaseApplication
import com.pelrevia.hpay.Bean.AreaBean
import com.pelrevia.hpay.Bean.FocusBean
import com.pelrevia.hpay.Bean.MccBean
import com.pelrevia.hpay.Bean.OrderBean
import com.pelrevia.hpay.Bean.OrderCityBean
import com.pelrevia.hpay.Bean.OrderProvinceBean
import com.pelrevia.hpay.Bean.PoolBean
import com.pelrevia.hpay.R
import com.pelrevia.hpay.adapter.FocusAdapter
import com.pelrevia.hpay.adapter.PoolAdapter
import com.pelrevia.hpay.base.BaseActivity
import com.pelrevia.hpay.utils.ToastUtil
import com.google.gson.Gson
import com.lidroid.xutils.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet.BottomListSheetBuilder

import okhttp3.Call
import okhttp3.Response

import org.json.JSONObject

/**
 * 资源池----选商户
 */
class BusinessChoiceActivity : BaseActivity(), View.OnClickListener, FocusAdapter.ItemClickListener,
    PoolAdapter.ItemClickListener, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Set only when the province request succeeds; the province picker's click lambda indexes into
     * it, so it must be assigned before that lambda runs.
     */
    lateinit var provinceList : List<OrderProvinceBean.ResponseBean>
    /**
     * Empty means no province chosen; the city picker refuses to open and the industry picker
     * skips its automatic search while it is empty.
     */
    private var provinceCode: String = ""
    /**
     * Cleared whenever a province or city is picked again, because an area belongs to one city.
     */
    private var areaCode = ""
    /**
     * Empty means no city chosen, which blocks the area picker.
     */
    private var cityCode: String = ""
    /**
     * Industry code from the industry picker, sent as the mccCode filter.
     */
    private var mccCode: String = ""
    /**
     * Overwritten from the search box on every searchResourcePool call, so its earlier value never
     * reaches a request.
     */
    private var mccNum: String = ""
    private var directPoolNum: String = ""

    override fun initLayout(): Int {
        return R.layout.activity_business_choice
    }

    /**
     * Handles row taps from both lists: FocusAdapter and PoolAdapter are both given this activity
     * as their listener. It makes the tapped merchant the followed one.
     */
    override fun onItemClick(id: String, name: String) {
        // An empty id sends no request; the user only sees a toast.
        if (id.isEmpty()) {
            ToastUtil.ToastShort(context, "资源池编号为空")
            return
        }
        mTipDialog.show()
        // The merchant's own number from app storage goes as mercNum and the tapped row's id goes
        // as bussId.
        OkGo.post("https://billing.example/customBilling/setDefaultMerchant.action")
            .params("mercNum", BaseApplication.getInstance().get("business_number", ""))
            .params("bussId", id)
            .execute(object : StringCallback() {
                override fun onSuccess(body: String, call: Call?, response: Response?) {
                    mTipDialog!!.dismiss()
                    LogUtils.d("关注结果" + body)
                    // A body that is not JSON goes to onError, so parse failures take the same
                    // error path as network failures; returning its Unit result ends onSuccess.
                    val jsonObject = try { JSONObject(body) } catch (e: Exception) { return onError(call, response, e) }
                    // "0000" in the flag field marks success.
                    if (jsonObject.getString("flag") == "0000") {
                        // Reading the focused property sends a new request, so the
                        // followed-merchant card shows the merchant just chosen.
                        focused
                        ToastUtil.ToastShort(context, "已关注")
                    } else {
                        // On failure the raw flag value is shown, not a message text.
                        ToastUtil.ToastShort(context, jsonObject.getString("flag"))
                    }
                }

                // Runs the library's base handling first, then passes the exception and mTipDialog
                // to showErrorInfo.
                override fun onError(call: Call?, response: Response?, e: Exception?) {
                    super.onError(call, response, e)
                    showErrorInfo(e!!, mTipDialog)
                }
            })
    }

    /**
     * Called on every layout pass of the tree, and the first passes can come before the list has a
     * size. It waits for a pass with a nonzero height before closing the loading dialogs.
     */
    override fun onGlobalLayout() {
        val orderList = findViewById<RecyclerView>(R.id.order_list)
        if (orderList.height != 0) {
            // Unregistering first means later layout passes, such as after a search, do not close
            // dialogs again.
            orderList.viewTreeObserver.removeOnGlobalLayoutListener(this)
            closeProgressDialog()
            mTipDialog.dismiss()
        }
    }

    /**
     * Order matters here: listeners and the layout manager are set before the requests start, so
     * each response has views to fill.
     */
    override fun init() {
        findViewById<TextView>(R.id.top_left).text = resource.getString(R.string.main)
        findViewById<TextView>(R.id.top_title).text = resource.getString(R.string.choice_business)
        initProgress()
        findViewById<LinearLayout>(R.id.top_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tV_province).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tV_city).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_area).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_mcc).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_fee).setOnClickListener(this)
        // Vertical and not reversed, so rows run top to bottom in the order returned.
        findViewById<RecyclerView>(R.id.order_list).layoutManager = LinearLayoutManager(
            context, LinearLayoutManager.VERTICAL, false
        )
        //删除搜索内容
        findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
            // Clearing the text also fires afterTextChanged below, which hides the icon as well.
            findViewById<EditText>(R.id.et_search).setText("")
            findViewById<ImageView>(R.id.iv_delete).visibility = View.GONE
        }
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // The clear icon shows only while the box has text; for example, typing one character
            // shows it and deleting it hides it.
            override fun afterTextChanged(s: Editable?) {
                if (s!!.isNotEmpty()) {
                    findViewById<ImageView>(R.id.iv_delete).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.iv_delete).visibility = View.GONE
                }
            }
        })
        // Only the keyboard's search action starts a query; typing alone sends nothing.
        findViewById<EditText>(R.id.et_search).setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchResourcePool
            }
            // Returning false tells the system the action was not consumed, so the default editor
            // handling still runs.
            false
        }
        // These are Unit properties whose getters send requests, so naming them as statements
        // starts the followed-merchant and default-pool loads.
        focused
        defaultValue
        // Lets onGlobalLayout close the loading dialog once the list has been laid out.
        findViewById<RecyclerView>(R.id.order_list).viewTreeObserver.addOnGlobalLayoutListener(this)
        try {
            // When the default-pool response arrives it also writes this label, replacing the
            // stored value.
            findViewById<TextView>(R.id.tV_province).text =
                BaseApplication.getInstance().get("bankpro", "")
        } catch (e: Exception) {
            findViewById<TextView>(R.id.tV_province).text = ""
        }
        try {
            findViewById<TextView>(R.id.tV_city).text =
                BaseApplication.getInstance().get("bankcity", "")
        } catch (e: Exception) {
            findViewById<TextView>(R.id.tV_city).text = ""
        }
        try {
            // The stored value holds both codes joined by a dash, e.g. "11-1101" gives
            // provinceCode "11" and cityCode "1101".
            val strings = BaseApplication.getInstance()
                .get("provinceCity", "").split("-")
            provinceCode = strings[0]
            // With no dash, this index throws and the empty catch leaves cityCode as it was, while
            // provinceCode already holds the whole string; an empty stored value leaves both
            // empty.
            cityCode = strings[1]
        } catch (e: Exception) {
        }
    }

    /**
     * 获取关注的商户
     */
    private val focused: Unit
        /**
         * Each read of this property sends one request, and its result decides which view shows:
         * the followed-merchant card or the empty placeholder.
         */
        private get() {
            OkGo.post("https://billing.example/customBilling/searchDefaultBus.action")
                .params("mercNum", BaseApplication.getInstance().get("business_number", ""))
                .execute(object : StringCallback() {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(body: String, call: Call, response: Response) {
                        LogUtils.d("已关注" + "商户 " + body)
                        // A body without a "code" key is taken as the merchant's details; a body
                        // with one is a status reply.
                        if (!body.contains("code")) {
                            findViewById<RelativeLayout>(R.id.ll_focused).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_none).visibility = View.GONE
                            // A body that does not parse goes to onError, which shows the
                            // placeholder.
                            val fromJson = try { Gson().fromJson(body, FocusBean::class.java) } catch (e: Exception) { return onError(call, response, e) }
                            val searchDefault = fromJson.searchDefault
                            findViewById<TextView>(R.id.business_name).text =
                                ("" + searchDefault.businessName)
                            findViewById<TextView>(R.id.pc).text =
                                searchDefault.provinceName + " " + searchDefault.cityName
                            // Count and volume are shown just as the server sends them, inside
                            // fixed label text.
                            findViewById<TextView>(R.id.count).text =
                                "交易笔数：" + searchDefault.countNumber + " 笔"
                            findViewById<TextView>(R.id.money).text =
                                "交易额：" + searchDefault.totalTransactionVolume + " 元"
                        } else {
                            val jsonObject = try { JSONObject(body) } catch (e: Exception) { return onError(call, response, e) }
                            // Only code "0000" switches to the placeholder; any other code leaves
                            // both views as they were.
                            if (jsonObject.getString("code") == "0000") {
                                findViewById<RelativeLayout>(R.id.ll_focused).visibility = View.GONE
                                findViewById<TextView>(R.id.tv_none).visibility = View.VISIBLE
                            }
                        }
                    }

                    // Any failure also hides the card and shows the placeholder, so a stale card
                    // does not stay visible.
                    override fun onError(call: Call?, response: Response?, e: Exception?) {
                        super.onError(call, response, e)
                        showErrorInfo(e!!, mTipDialog)
                        findViewById<RelativeLayout>(R.id.ll_focused).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_none).visibility = View.VISIBLE
                    }
                })
        }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.top_back -> finish()
            // A new province makes the chosen city and area meaningless, so both codes and labels
            // are cleared before the province list loads.
            R.id.tV_province -> {
                cityCode = ""
                findViewById<TextView>(R.id.tV_city).text = ""
                areaCode = ""
                findViewById<TextView>(R.id.tv_area).text = ""
                province
            }
            // A new city clears only the area; the province stays.
            R.id.tV_city -> {
                areaCode = ""
                findViewById<TextView>(R.id.tv_area).text = ""
                city
            }
            // Each of these names a request-sending property; area and city check their parent
            // code first.
            R.id.tv_area -> area
            R.id.tv_mcc -> mcc
            R.id.tv_cancel -> {
                run {
                    //取消
                    mTipDialog.show()
                    // Asks the server to stop following the current merchant.
                    OkGo.post("https://billing.example/customBilling/cancelDefaultMerchant.action")
                        .params("mercNum", BaseApplication.getInstance().get("business_number", ""))
                        .params("telephone", "android")
                        .execute(object : StringCallback() {
                            override fun onSuccess(body: String, call: Call, response: Response) {
                                LogUtils.d(body)
                                mTipDialog.dismiss()
                                // Success is a substring test: any "0000" in the body counts,
                                // wherever it appears.
                                if (body.contains("0000")) {
                                    ToastUtil.ToastShort(context, "已取消")
                                    // Hides the card and shows the placeholder without asking the
                                    // server again.
                                    findViewById<RelativeLayout>(R.id.ll_focused).visibility =
                                        View.GONE
                                    findViewById<TextView>(R.id.tv_none).visibility = View.VISIBLE
                                } else {
                                    ToastUtil.ToastShort(context, "取消失败")
                                }
                            }

                            override fun onError(call: Call?, response: Response?, e: Exception?) {
                                super.onError(call, response, e)
                                showErrorInfo(e!!, mTipDialog)
                            }
                        })
                }
            }
            // Opens the fee screen; nothing is passed to it.
            R.id.ll_fee -> startActivity(Intent(context, BusinessFeeActivity::class.java))
        }
    }

    /**
     * 选择行业
     */
    private val mcc: Unit
        /**
         * Loads the industry list for the picker; unlike the other requests it sends no business
         * number.
         */
        private get() {
            mTipDialog.show()
            OkGo.post("https://billing.example/customBilling/mcc.action")
                .params("telephone", "android")
                .execute(object : StringCallback() {
                    override fun onSuccess(body: String, call: Call?, response: Response?) {
                        mTipDialog.dismiss()
                        LogUtils.d(body)
                        // A body that does not parse goes to onError, which receives mTipDialog.
                        val fromJson = try { Gson().fromJson(body, MccBean::class.java) } catch (e: Exception) { return onError(call, response, e) }
                        if (fromJson.code == "0000") {
                            val list = fromJson.response
                            if (list.isNotEmpty()) {
                                val bottomListSheetBuilder = BottomListSheetBuilder(context)
                                // Items are added in list order, so the sheet position picks the
                                // same index in list.
                                for (i in list.indices) {
                                    bottomListSheetBuilder.addItem(list[i].mccName)
                                }
                                bottomListSheetBuilder
                                    .setOnSheetItemClickListener { dialog: QMUIBottomSheet, itemView: View?, position: Int, tag: String? ->
                                        dialog.dismiss()
                                        // Stores the code for later searches and shows the name.
                                        mccCode = list[position].mccCode
                                        findViewById<TextView>(R.id.tv_mcc).text =
                                            list[position].mccName
                                        // Searches right away only if a province is set; otherwise
                                        // the code waits for a later search.
                                        if (!provinceCode.isEmpty()) {
                                            searchResourcePool
                                        }
                                    }.build().show()
                            } else {
                                ToastUtil.ToastShort(context, "没有查询到行业类型")
                            }
                        } else {
                            ToastUtil.ToastShort(context, fromJson.msg)
                        }
                    }

                    override fun onError(call: Call?, response: Response?, e: Exception?) {
                        super.onError(call, response, e)
                        showErrorInfo(e!!, mTipDialog)
                    }
                })
        }

    /**
     * 获取默认资源池信息--进入页面加载
     */
    private val defaultValue: Unit
        /**
         * Runs once from init: asks for the pool nearest the merchant's location and fills the
         * labels and the list. It does not set provinceCode or cityCode, so later searches still
         * use the codes restored in init.
         */
        private get() {
            mTipDialog.show()
            OkGo.post("https://billing.example/customBilling/locationResourcePool.action")
                .params("mercNum", BaseApplication.getInstance().get("business_number", ""))
                .params("telephone", "android")
                .execute(object : StringCallback() {
                    override fun onSuccess(body: String, call: Call, response: Response) {
                        // Dismissal is guarded so a failure to close the dialog does not stop the
                        // list from being filled.
                        try {
                            mTipDialog.dismiss()
                        } catch (e: Exception) {
                        }
                        LogUtils.d(body)
                        try {
                            val fromJson = Gson().fromJson(body, OrderBean::class.java)
                            // Each label has its own try, so a missing province or city in the
                            // reply empties only that label.
                            try {
                                findViewById<TextView>(R.id.tV_province).text =
                                    fromJson.province.provinceName
                            } catch (e: Exception) {
                                findViewById<TextView>(R.id.tV_province).text = ""
                            }
                            try {
                                findViewById<TextView>(R.id.tV_city).text = fromJson.city.name
                            } catch (e: Exception) {
                                findViewById<TextView>(R.id.tV_city).text = ""
                            }
                            // An empty pool leaves the list without an adapter; onGlobalLayout
                            // then closes the dialog only once the list has a nonzero height.
                            if (fromJson.resourcePool.isNotEmpty()) {
                                // The adapter is built on a worker thread, but views may only be
                                // changed on the UI thread, so it is installed through
                                // runOnUiThread.
                                Thread {
                                    val orderAdapter = FocusAdapter(
                                        context,
                                        fromJson.resourcePool,
                                        fromJson.province,
                                        fromJson.city
                                    )
                                    // Tapping a row here also ends in onItemClick.
                                    orderAdapter.mItemClickListener = this@BusinessChoiceActivity
                                    runOnUiThread {
                                        findViewById<RecyclerView>(R.id.order_list).adapter =
                                            orderAdapter
                                    }
                                }.start()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ToastUtil.ToastShort(context, "获取默认资源池失败")
                            closeProgressDialog()
                            mTipDialog.dismiss()
                        }
                    }

                    override fun onError(call: Call?, response: Response?, e: Exception?) {
                        super.onError(call, response, e)
                        showErrorInfo(e!!, mTipDialog)
                        // Closes the progress dialog as well, since onGlobalLayout may never get
                        // the chance.
                        closeProgressDialog()
                    }
                })
            }

    /**
     * 获取区列表
     */
    private val area: Unit
        /**
         * Loads the areas of the chosen city; without a city it only shows a toast.
         */
        private get() {
            if (cityCode.isEmpty()) {
                ToastUtil.ToastShort(context, "请先选择城市")
                return
            }
            mTipDialog.show()
            OkGo.post("https://billing.example/customBilling/area.action")
                .params("telephone", "android")
                .params("mercNum", BaseApplication.getInstance().get("business_number", ""))
                .params("cityCode", cityCode)
                .execute(object : StringCallback() {
                    override fun onSuccess(body: String, call: Call?, response: Response?) {
                        mTipDialog.dismiss()
                        LogUtils.d(body)
                        // A body that does not parse goes to onError, which receives mTipDialog.
                        val fromJson = try { Gson().fromJson(body, AreaBean::class.java) } catch (e: Exception) { return onError(call, response, e) }
                        if (fromJson.code == "0000") {
                            val list = fromJson.response
                            if (list.isEmpty()) {
                                ToastUtil.ToastShort(context, "没有查询到数据")
                            } else {
                                val bottomListSheetBuilder = BottomListSheetBuilder(context)
                                for (i in list.indices) {
                                    bottomListSheetBuilder.addItem(list[i].area)
                                }
                                bottomListSheetBuilder
                                    .setOnSheetItemClickListener { dialog: QMUIBottomSheet, itemView: View?, position: Int, tag: String? ->
                                        dialog.dismiss()
                                        // Picking an area sets areaCode and searches at once with
                                        // province, city, area and industry filters.
                                        areaCode = list[position].areaCode
                                        findViewById<TextView>(R.id.tv_area).text =
                                            list[position].area
                                        // This logs the row's citycode field, not areaCode.
                                        LogUtils.d("区编码--" + list[position].citycode)
                                        searchResourcePool
                                    }.build().show()
                            }
                        } else {
                            ToastUtil.ToastShort(context, fromJson.msg)
                        }
                    }

                    override fun onError(call: Call?, response: Response?, e: Exception?) {
                        super.onError(call, response, e)
                        showErrorInfo(e!!, mTipDialog)
                    }
                })
        }

    /**
     * 获取城市列表
     */
    private val city: Unit
        /**
         * Loads the cities of the chosen province; without a province it only shows a toast.
         */
        private get() {
            if (provinceCode.isEmpty()) {
                ToastUtil.ToastShort(context, "请先选择省份")
                return
            }
            mTipDialog.show()
            OkGo.post("https://billing.example/customBilling/city.action")
                .params("telephone", "android")
                .params("mercNum", BaseApplication.getInstance().get("business_number", ""))
                .params("province", provinceCode)
                .execute(object : StringCallback() {
                    override fun onSuccess(body: String, call: Call?, response: Response?) {
                        mTipDialog.dismiss()
                        LogUtils.d(body)
                        // A body that does not parse goes to onError, which receives mTipDialog.
                        val fromJson = try { Gson().fromJson(body, OrderCityBean::class.java) } catch (e: Exception) { return onError(call, response, e) }
                        if (fromJson.code == "0000") {
                            val list = fromJson.response
                            if (list.isEmpty()) {
                                ToastUtil.ToastShort(context, "没有查询到数据")
                            } else {
                                val bottomListSheetBuilder = BottomListSheetBuilder(context)
                                for (i in list.indices) {
                                    bottomListSheetBuilder.addItem(list[i].name)
                                }
                                bottomListSheetBuilder
                                    .setOnSheetItemClickListener { dialog: QMUIBottomSheet, itemView: View?, position: Int, tag: String? ->
                                        dialog.dismiss()
                                        // areaCode was already cleared in onClick, so the search
                                        // below filters by city without an area.
                                        cityCode = list[position].cityCode
                                        findViewById<TextView>(R.id.tV_city).text = list[position].name
                                        LogUtils.d("市编码--" + list[position].cityCode)
                                        // Picking a city searches right away.
                                        searchResourcePool
                                    }.build().show()
                            }
                        } else {
                            ToastUtil.ToastShort(context, fromJson.msg)
                        }
                    }

                    override fun onError(call: Call?, response: Response?, e: Exception?) {
                        super.onError(call, response, e)
                        showErrorInfo(e!!, mTipDialog)
                    }
                })
        }

    /**
     * 获取省份列表
     */
    private val province: Unit
        /**
         * Loads all provinces for the picker; it needs no earlier choice.
         */
        private get() {
            mTipDialog.show()
            OkGo.post("https://billing.example/customBilling/province.action")
                .params("telephone", "android")
                .params("mercNum", BaseApplication.getInstance().get("business_number", ""))
                .execute(object : StringCallback() {
                    override fun onSuccess(body: String?, call: Call?, response: Response?) {
                        mTipDialog.dismiss()
                        LogUtils.d(body)
                        // A body that does not parse goes to onError, which receives mTipDialog.
                        val fromJson = try { Gson().fromJson(body, OrderProvinceBean::class.java) } catch (e: Exception) { return onError(call, response, e) }
                        if (fromJson.code == "0000") {
                            // Kept in the field because the click lambda below reads it by
                            // position after this callback returns.
                            provinceList = fromJson.response
                            if (provinceList.isEmpty()) {
                                ToastUtil.ToastShort(context, "没有查询到数据")
                            } else {
                                val bottomListSheetBuilder = BottomListSheetBuilder(context)
                                for (i in provinceList.indices) {
                                    bottomListSheetBuilder.addItem(provinceList[i].provinceName)
                                }
                                bottomListSheetBuilder
                                    .setOnSheetItemClickListener { dialog: QMUIBottomSheet, itemView: View?, position: Int, tag: String? ->
                                        dialog.dismiss()
                                        // Picking a province only stores the code; nothing is
                                        // searched until a city, area or industry is picked or the
                                        // search key is pressed.
                                        provinceCode = provinceList[position].provinceCode
                                        findViewById<TextView>(R.id.tV_province).text =
                                            provinceList[position].provinceName
                                        LogUtils.d("省编码--" + provinceList[position].provinceCode)
                                    }.build().show()
                            }
                        } else {
                            ToastUtil.ToastShort(context, fromJson.msg)
                        }
                    }

                    override fun onError(call: Call?, response: Response?, e: Exception?) {
                        super.onError(call, response, e)
                        showErrorInfo(e!!, mTipDialog)
                    }
                })
        }

    /**
     * 搜索框查询
     */
    val searchResourcePool: Unit
        get() {
            // Public and called from the pickers and the keyboard search action. Every call sends
            // all five filters, even ones not yet chosen.
            mTipDialog.show()
            // Whatever is in the search box, trimmed, goes as mccNum; an empty box sends an empty
            // string.
            mccNum = findViewById<EditText>(R.id.et_search).text.toString().trim()
            // Unchosen codes are still sent, as empty strings.
            OkGo.post("https://billing.example/customBilling/resourcePool.action")
                .params("mercNum", BaseApplication.getInstance().get("business_number", ""))
                .params("provinceCode", provinceCode)
                .params("cityCode", cityCode)
                .params("areaCode", areaCode)
                .params("mccCode", mccCode)
                .params("mccNum", mccNum)
                .execute(object : StringCallback() {
                    override fun onSuccess(body: String, call: Call?, response: Response?) {
                        try {
                            mTipDialog!!.dismiss()
                        } catch (e: Exception) {
                        }
                        LogUtils.d(body)
                        // A body that does not parse goes to onError, which receives mTipDialog.
                        val fromJson = try { Gson().fromJson(body, PoolBean::class.java) } catch (e: Exception) { return onError(call, response, e) }
                        if (fromJson.code == "0000") {
                            // An empty result hides the list and stops here, leaving the old
                            // adapter in place but out of sight.
                            if (fromJson.response.isEmpty()) {
                                findViewById<RecyclerView>(R.id.order_list).visibility = View.GONE
                                ToastUtil.ToastCenter(context, "未查询到商户")
                                return
                            }
                            // Shown again because an earlier empty result may have hidden it.
                            findViewById<RecyclerView>(R.id.order_list).visibility = View.VISIBLE
                            val orderAdapter = PoolAdapter(context, fromJson.response)
                            // Row taps go to onItemClick, which follows the tapped merchant.
                            orderAdapter.setMItemClickListener(this@BusinessChoiceActivity)
                            findViewById<RecyclerView>(R.id.order_list).adapter = orderAdapter
                        } else {
                            // A non-"0000" code shows the server's message and leaves the current
                            // list as it is.
                            ToastUtil.ToastShort(context, fromJson.msg)
                        }
                    }

                    override fun onError(call: Call?, response: Response?, e: Exception?) {
                        super.onError(call, response, e)
                        showErrorInfo(e!!, mTipDialog)
                    }
                })
            }
}
