/*
 * Shows a merchant's profile screen and lets the merchant change their MCC code. On init it posts
 * the stored merchant number to a lookup endpoint, parses the reply with Gson into InfoBean and
 * fills the layout's text views, running decoded personal fields through HideNumberUtil. It shows
 * or hides three fee sections depending on which fee values came back. showCode opens a searchable
 * dialog over industryDTOList and stores the picked code in mcc_cd, which saveMcc then posts,
 * encoded with Des3Util, to an update endpoint. mTipDialog is shown before each request and
 * dismissed in every callback path.
 */
package com.pelrevia.hpay.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.pelrevia.hpay.BaseApplication
import com.pelrevia.hpay.Bean.CommonlyList
import com.pelrevia.hpay.Bean.IndustryNumResponseDTO
import com.pelrevia.hpay.Bean.InfoBean
import com.pelrevia.hpay.Bean.MovePayList
import com.pelrevia.hpay.Bean.WrntList
import com.pelrevia.hpay.R
import com.pelrevia.hpay.adapter.CardStringAdapter
import com.pelrevia.hpay.base.BaseActivity
import com.pelrevia.hpay.utils.Des3Util
import com.pelrevia.hpay.utils.HideNumberUtil
import com.pelrevia.hpay.utils.ToastUtil
import com.google.gson.Gson
import com.lidroid.xutils.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback

import okhttp3.Call
import okhttp3.Response

import org.json.JSONObject

class InfoActivity : BaseActivity() {

    /**
     * 0 means the dialog list is showing industryDTOList and 1 means it is showing the filtered
     * newChildList; the item click handler reads it to map a clicked position back to the right
     * list.
     */
    private var flag = 0
    /**
     * Full industry list behind the dialog; being lateinit, any read before it is assigned throws
     * UninitializedPropertyAccessException, so it must be set before showCode runs.
     */
    private lateinit var industryDTOList: List<IndustryNumResponseDTO>
    /**
     * Holds the search matches and is rebuilt on each non-empty search; the item click reads it
     * only while flag is 1.
     */
    private lateinit var newChildList: ArrayList<IndustryNumResponseDTO>
    private lateinit var cardStringAdapter: CardStringAdapter
    /**
     * Code picked in the dialog, handed to saveMcc through this field rather than as a parameter,
     * so it must be set before saveMcc is called.
     */
    private var mcc_cd = ""

    /**
     * Sets the title bar texts, makes the back area finish the screen, then starts the profile
     * fetch straight away.
     */
    override fun init() {
        findViewById<TextView>(R.id.top_title).setText("个人信息")
        findViewById<TextView>(R.id.top_left).setText("我的")
        findViewById<LinearLayout>(R.id.top_back).setOnClickListener {
            this@InfoActivity.finish()
        }

        getInfoData()
    }

    /**
     * Builds and shows the selection dialog, then wires its search button and list clicks, all
     * scoped to this one dialog instance.
     */
    @SuppressLint("SetTextI18n")
    private fun showCode() {
        // Each opening starts unfiltered, so a filter left from an earlier opening cannot misroute
        // clicks against the full list.
        flag = 0
        val builder = AlertDialog.Builder(this@InfoActivity)
        val view = layoutInflater.inflate(R.layout.select_dialog, null)
        builder.setTitle("选择")
        builder.setView(view)
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(true)
        builder.setCancelable(true)
        dialog.show()

        val listView = view.findViewById<ListView>(R.id.listView)
        val relativeLayout = view.findViewById<RelativeLayout>(R.id.relative)
        val station_key_words = view.findViewById<EditText>(R.id.station_key_words) //搜索框
        val search = view.findViewById<TextView>(R.id.search)
        val no_order = view.findViewById<LinearLayout>(R.id.no_order) //暂无数据
        // A fresh list per opening keeps matches from an earlier dialog out of this one.
        newChildList = ArrayList()
        // With no entries the list area is hidden and the no-data placeholder is shown instead.
        if (industryDTOList == null || industryDTOList.size == 0) {
            relativeLayout.visibility = View.GONE
            no_order.visibility = View.VISIBLE
        } else {
            relativeLayout.visibility = View.VISIBLE
            no_order.visibility = View.GONE
        }
        // A blank keyword restores the full list; otherwise an entry matches when its jylb or
        // mcccode contains the keyword as a case-sensitive substring, e.g. keyword "58" matches
        // mcccode "5812".
        search.setOnClickListener {
            if (station_key_words.text.toString() == "") {
                flag = 0
                cardStringAdapter.setDatas(this@InfoActivity.industryDTOList)
            } else {
                flag = 1
                newChildList.clear()
                for (industry in industryDTOList) {
                    if (industry.jylb.contains(station_key_words.text.toString()) || industry.mcccode.contains(
                            station_key_words.text.toString()
                        )
                    ) {
                        newChildList.add(industry)
                    }
                }
                // The placeholder follows the match count, so a search with zero matches shows it
                // over the empty list.
                if (newChildList.size == 0) {
                    no_order.visibility = View.VISIBLE
                } else {
                    no_order.visibility = View.GONE
                }
                cardStringAdapter.setDatas(newChildList)
            }
            // The keyboard is hidden after either branch so the refreshed list is not covered.
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(
                station_key_words.windowToken,
                0
            ) //强制隐藏键盘
        }
        // The search listener above reads cardStringAdapter only when clicked, so assigning it
        // here, before the user can press search, is early enough; the list passed in is the full
        // one.
        cardStringAdapter =
            CardStringAdapter(this@InfoActivity, null, null, this@InfoActivity.industryDTOList, 3)
        listView.adapter = cardStringAdapter
        listView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Position is relative to whichever list is displayed: after a search leaves 2
                // matches, position 1 means newChildList[1], not industryDTOList[1].
                if (flag == 1) {
                    mcc_cd = newChildList.get(position).mcccode
                    saveMcc()
                } else {
                    mcc_cd = industryDTOList.get(position).mcccode
                    saveMcc()
                }
                // The dialog closes at once while the save request carries on, with mTipDialog as
                // the only progress sign.
                dialog.dismiss()
            }
        }
    }

    /**
     * Sends the merchant number and mcc_cd as a JSON map, encoded with Des3Util into the
     * requestData form field; the reply's responseData is decoded and its msg toasted, with no
     * status field checked here.
     */
    private fun saveMcc() {
        mTipDialog.show()
        val map = HashMap<String, String>()

        // Reads the merchant number saved in BaseApplication, falling back to an empty string when
        // it is absent.
        map["mercNum"] = BaseApplication.getInstance().get("business_number", "")
        map["mccCode"] = mcc_cd
        val data = Gson().toJson(map)
        LogUtils.d(data)
        // This outer catch covers failures thrown synchronously while building or encoding the
        // request, which the callbacks never see.
        try {
            OkGo.post("https://merchant.example/pmsmerchantinfo/updateMccCode.action")
                .params("requestData", Des3Util.encode(data))
                .execute(object : StringCallback() {
                    override fun onSuccess(s: String, call: okhttp3.Call, response: okhttp3.Response) {
                        mTipDialog.dismiss()
                        // A reply without responseData, or one that fails to decode or parse,
                        // lands in the catch and shows a generic data error toast.
                        try {
                                val decode = Des3Util.decode(JSONObject(s).getString("responseData"))
                                LogUtils.d(decode)
                                val jsonObject = JSONObject(decode)
                                ToastUtil.ToastCenter(context, jsonObject.getString("msg"))

                        } catch (e: Exception) {
                            e.printStackTrace()
                            ToastUtil.ToastShort(context, "数据异常")
                        }
                    }

                    override fun onError(call: okhttp3.Call?, response: okhttp3.Response?, e: java.lang.Exception?) {
                        super.onError(call, response, e)
                        // The dismiss and toast are wrapped so an exception here, for example if
                        // the screen is gone, only gets logged.
                        try {
                            mTipDialog.dismiss()
                            ToastUtil.ToastShort(context, "服务器异常")
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }
                })

        } catch (e: Exception) {
            e.printStackTrace()
            mTipDialog.dismiss()

            ToastUtil.ToastShort(context, "服务器异常")
        }
    }

    /**
     * Posts the merchant number as a plain form parameter and parses the whole reply directly as
     * InfoBean; code "0000" fills the screen, any other code toasts the server's msg.
     */
    private fun getInfoData() {
        mTipDialog.show()
        OkGo.post("https://merchant.example/merController/findByMercNum.action")
            .params("mercNum", BaseApplication.getInstance().get("business_number", ""))
            .execute(object :StringCallback(){
                @SuppressLint("SetTextI18n")
                override fun onSuccess(s: String, call: Call, response: Response) {
                    // Dismissed before parsing so the progress dialog closes even when parsing
                    // throws.
                    mTipDialog.dismiss()
                    LogUtils.d(s)
                    try {
                        val infoBean = Gson().fromJson(s, InfoBean::class.java)
                        if (infoBean.code == "0000") {
                            val response = infoBean.response
                            findViewById<TextView>(R.id.business_number).setText(response.mercNum)
                            findViewById<TextView>(R.id.business_name).setText(response.mercName)
                            // Each masked field has its own try, so one value that fails to decode
                            // leaves only its view unchanged while the rest still fill; names use
                            // hideCardNo(1, 0), phones (3, 4), and ID and card numbers (6, 4).
                            try {
                                var legalName = HideNumberUtil.hideCardNo(
                                    1,
                                    0,
                                    Des3Util.decode(response.corporationName)
                                )
                                findViewById<TextView>(R.id.legal_name).setText(legalName)
                            } catch (e: Exception) {

                            }

                            try {
                                val idNumber = HideNumberUtil.hideCardNo(
                                    6,
                                    4,
                                    Des3Util.decode(response.crpIdNo)
                                )
                                findViewById<TextView>(R.id.id_number).setText(idNumber)
                            } catch (e: Exception) {

                            }
                            try {
                                val phone = HideNumberUtil.hideCardNo(
                                    3,
                                    4,
                                    Des3Util.decode(response.phone)
                                )
                                findViewById<TextView>(R.id.phone).setText(phone)

                            } catch (e: Exception) {

                            }


                            findViewById<TextView>(R.id.business_code).setText(response.mercName)
                            findViewById<TextView>(R.id.business_licence).setText(response.taxCertId)
                            findViewById<TextView>(R.id.bianhao).setText(response.mccCd)
                            try {
                                val cardName = HideNumberUtil.hideCardNo(
                                    1,
                                    0,
                                    Des3Util.decode(response.settlementname)
                                )
                                findViewById<TextView>(R.id.card_name).setText(cardName)

                            } catch (e: Exception) {

                            }
                            findViewById<TextView>(R.id.card_bank_branch).setText(response.bankname)
                            // Unlike the fields around it, this decode is not wrapped, so a
                            // failure here jumps to the outer catch, leaving every view below
                            // unfilled and showing "获取失败".
                            val bankPhone = HideNumberUtil.hideCardNo(
                                3,
                                4,
                                Des3Util.decode(response.corporationPhone)
                            )
                            findViewById<TextView>(R.id.bank_phone).setText(bankPhone)

                            findViewById<TextView>(R.id.card_fee).setText(response.minAmount)
                            findViewById<TextView>(R.id.card_bank).setText(response.headquartersbank)
                            findViewById<TextView>(R.id.province_city).setText(response.bankpro + "-" + response.bankcity)
                            try {
                                val cardNumber = HideNumberUtil.hideCardNo(
                                    6,
                                    4,
                                    Des3Util.decode(response.clrMerc)
                                )

                                findViewById<TextView>(R.id.card_number).setText(cardNumber)

                            } catch (e: Exception) {

                            }
                            findViewById<TextView>(R.id.pay_type).setText(response.cleartype)

                            // The common fee section appears only when the object exists and its
                            // T0 credit fee is non-null; fees 0.6 and 0.5 render as "贷0.6
                            // 借0.5".
                            val commonlyList: CommonlyList? = response.commonlyList
                            if (commonlyList == null) {
                                findViewById<LinearLayout>(R.id.ll_common).visibility = View.GONE
                            } else if (commonlyList.T0creditCardFee == null) {
                                findViewById<LinearLayout>(R.id.ll_common).visibility = View.GONE
                            } else {
                                findViewById<LinearLayout>(R.id.ll_common).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.common_d0).setText("贷" + commonlyList.T0creditCardFee + "      借" + commonlyList.T0debitCardFee)
                                findViewById<TextView>(R.id.common_d1).setText("贷" + commonlyList.T1creditCardFee + "      借" + commonlyList.T1debitCardFee)
                            }
                            // Same rule as the common section, applied to the double fee rows.
                            val wrntList: WrntList? = response.wrntList
                            if (wrntList == null) {
                                findViewById<LinearLayout>(R.id.ll_double).visibility = View.GONE
                            } else if (wrntList.T0creditCardFee == null) {
                                findViewById<LinearLayout>(R.id.ll_double).visibility = View.GONE
                            } else {
                                findViewById<LinearLayout>(R.id.ll_double).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.double_d0).setText("贷" + wrntList.T0creditCardFee + "      借" + wrntList.T0debitCardFee)
                                findViewById<TextView>(R.id.double_d1).setText("贷" + wrntList.T1creditCardFee + "      借" + wrntList.T1debitCardFee)
                            }
                            // The mobile section is hidden when all three rates are null;
                            // otherwise each row is hidden on its own when null, and values get a
                            // percent sign, e.g. "0.38" shows as "0.38%".
                            val movePayList: MovePayList? = response.movePayList
                            if (movePayList == null) {
                                findViewById<LinearLayout>(R.id.ll_mobile).visibility = View.GONE
                            } else if (movePayList.zfb_pay == null && movePayList.wx_pay == null && movePayList.yun_pay == null
                            ) {
                                findViewById<LinearLayout>(R.id.ll_mobile).visibility =
                                    View.GONE
                            } else {
                                findViewById<LinearLayout>(R.id.ll_mobile).visibility =
                                    View.VISIBLE

                                if (movePayList.zfb_pay == null) {
                                    findViewById<LinearLayout>(R.id.ll_zfb).visibility =
                                        View.GONE
                                } else {
                                    findViewById<TextView>(R.id.tv_alipay).setText(movePayList.zfb_pay + "%")
                                }
                                if (movePayList.wx_pay == null) {
                                    findViewById<LinearLayout>(R.id.ll_wechat).visibility =
                                        View.GONE
                                } else {
                                    findViewById<TextView>(R.id.tv_wechat).setText(movePayList.wx_pay + "%")
                                }
                                if (movePayList.yun_pay == null) {
                                    findViewById<LinearLayout>(R.id.ll_thunder).visibility =
                                        View.GONE
                                } else {
                                    findViewById<TextView>(R.id.tv_thunder).setText(movePayList.yun_pay + "%")
                                }

                            }
                        } else {
                            ToastUtil.ToastShort(context, infoBean.msg)
                        }
                    } catch (e: Exception) {
                        ToastUtil.ToastShort(context, "获取失败")
                    }
                }
                // Network or HTTP failures close the progress dialog and show a system error
                // toast; no views are touched.
                override fun onError(call: okhttp3.Call?, response: okhttp3.Response?, e: java.lang.Exception?) {
                    super.onError(call, response, e)
                    mTipDialog.dismiss()
                    ToastUtil.ToastShort(context, "系统异常")
                }
            })
    }


    /**
     * Layout resource that BaseActivity inflates for this screen, and the one every findViewById
     * above looks up.
     */
    override fun initLayout(): Int = R.layout.activity_info


}
