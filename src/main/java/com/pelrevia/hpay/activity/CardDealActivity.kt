/*
 * Runs a card-sale screen where an on-screen keypad builds an amount string in et_take_money.
 * Pressing pay converts that amount to a whole number of hundredths and asks the Controler card
 * reader to read a card for it. A successful read is packed into a string map and handed to
 * SignActivity, while a cancelled, timed-out or failed read only closes the progress dialog.
 * Controler.Init in init must run before the posConnected checks elsewhere. The title icon tracks
 * the reader connection through onResume and through MessageEvent posts on EventBus.
 */
package com.pelrevia.hpay.activity

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout

import com.pelrevia.hpay.BaseApplication
import com.pelrevia.hpay.Bean.MessageEvent
import com.pelrevia.hpay.R
import com.pelrevia.hpay.base.BaseActivity
import com.pelrevia.hpay.service.CheckPosStatus
import com.pelrevia.hpay.utils.SerializableHashMap
import com.lidroid.xutils.util.LogUtils
import com.mf.mpos.pub.CommEnum
import com.mf.mpos.pub.Controler
import com.mf.mpos.pub.EmvTagDef
import com.mf.mpos.pub.param.ReadCardParam
import com.mf.mpos.pub.result.ReadCardResult

import es.dmoral.toasty.Toasty

import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_card_deal.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CardDealActivity : BaseActivity(), View.OnClickListener {
    override fun initLayout(): Int {
        return R.layout.activity_card_deal
    }

    /**
     * Keypad handler shared by every key registered in setTitleHint; each branch appends to or
     * edits et_take_money, except pay, which starts a sale.
     */
    @SuppressLint("SetTextI18n")
    override fun onClick(v: View) {
        val text = et_take_money.text.trim()
        // Caps the fraction at two digits: with "12.5", 00 is refused because it would give three
        // decimals; with "12.50", every key except pay and delete is refused.
        if (text.contains(".") && ((text.split(".")[1].length == 1 && v == zero_zero) || (text.split(
                        ".")[1].length == 2 && v !== ll_pay && v !== ll_delete))) {
            return
        }
        when (v) {
            one -> et_take_money.setText(et_take_money.text.toString() + "1")
            two -> et_take_money.setText(et_take_money.text.toString() + "2")
            three -> et_take_money.setText(et_take_money.text.toString() + "3")
            four -> et_take_money.setText(et_take_money.text.toString() + "4")
            five -> et_take_money.setText(et_take_money.text.toString() + "5")
            six -> et_take_money.setText(et_take_money.text.toString() + "6")
            seven -> et_take_money.setText(et_take_money.text.toString() + "7")
            eight -> et_take_money.setText(et_take_money.text.toString() + "8")
            nine -> et_take_money.setText(et_take_money.text.toString() + "9")
            zero_zero -> {
                val str = et_take_money.text.toString()
                // 00 is ignored on an empty field, so an amount cannot begin with zeros.
                if (!TextUtils.isEmpty(str) && !str.startsWith("00")) {
                    et_take_money.setText(str + "00")
                }
            }
            zero -> {
                val str = et_take_money.text.toString()
                // Same rule for a single 0: nothing is appended while the field is empty or
                // already starts with "0".
                if (!TextUtils.isEmpty(str) && !str.startsWith("0")) {
                    et_take_money.setText(str + "0")
                }
            }
            point -> {
                val str = et_take_money.text.toString()
                val trim = str.trim()
                // Allows at most one decimal point and never as the first character.
                if (trim != "" && !trim.endsWith(".") && !trim.contains(".")) {
                    et_take_money.setText(et_take_money.text.toString() + ".")
                }
            }
            ll_delete -> {
                val st = et_take_money.text.toString().trim()

                // Removes one trailing character; an empty field is left alone.
                if (!TextUtils.isEmpty(st)) {
                    et_take_money.setText(st.substring(0, st.length - 1))
                }
            }

            ll_pay -> {
                // With no reader connected, pay goes to the Bluetooth pairing flow instead of
                // reading a card.
                if (!Controler.posConnected()) {
                    checkBluAndStart()
                    return
                }

                val num = et_take_money.text.toString().trim()

                if (num == "") {
                    ll_pay.isClickable = true
                    Toasty.warning(context, "请输入金额").show()
                    return
                }else{
                    // Converts to hundredths: "12.5" gives 12.5*100 = 1250.0, formatted as "1250"
                    // and parsed to 1250. Rounding to five decimals absorbs tiny double errors
                    // such as 1233.9999999999 becoming "1234".
                    val s = DecimalFormat("#.#####").format(BigDecimal(num.toDouble() * 100))
                    val money = s.toLong()
                    LogUtils.d( DecimalFormat("#.#####").format(BigDecimal(num.toDouble() * 100)))
                    LogUtils.d(money.toString())
                    readCard(money)
                }
            }
        }
    }

    /**
     * Reads a card on a background thread so the blocking Controler.ReadCard call does not hold
     * the UI thread; progress is reported through the step listener.
     */
    private fun readCard(money: Long) {
        showProgressDialog("正在连接设备", true)
        Thread {
            // Resets the reader before building the request, so each sale starts from a fresh
            // reader state.
            Controler.ResetPos()
            val readCardParam = ReadCardParam()
            // The same amount is used both as the sale amount and as the authorised amount.
            readCardParam.amount = money
            readCardParam.authAmount = money
            readCardParam.transType = CommEnum.TRANSTYPE.FUNC_SALE
            readCardParam.setPinInput(true)
            readCardParam.orderid = "00000001281058E7"
            readCardParam.lsh = "000001"
            val tags = ArrayList<Any>()
            tags.add(EmvTagDef.EMV_TAG_9F33_TM_CAP)
            tags.add(EmvTagDef.EMV_TAG_95_TM_TVR)
            tags.add(EmvTagDef.EMV_TAG_9F37_TM_UNPNUM)
            tags.add(EmvTagDef.EMV_TAG_9F1E_TM_IFDSN)
            tags.add(EmvTagDef.EMV_TAG_9F10_IC_ISSAPPDATA)
            tags.add(EmvTagDef.EMV_TAG_9F26_IC_AC)
            tags.add(EmvTagDef.EMV_TAG_82_IC_AIP)
            tags.add(EmvTagDef.EMV_TAG_DF31_IC_IISSCRIRES)
            tags.add(EmvTagDef.EMV_TAG_9F1A_TM_CNTRYCODE)
            tags.add(EmvTagDef.EMV_TAG_9A_TM_TRANSDATE)
            // The reader calls back with its current step (waiting for a card, reading, or waiting
            // for a PIN), and each step replaces the progress dialog text; the reading step is
            // shown as not cancellable.
            readCardParam.setOnSteplistener { stepmode ->
                when (stepmode.toInt()) {
                    1 //等待刷卡
                    -> {
                        LogUtils.d(TAG + "等待刷卡")
                        showProgressDialog("等待刷卡", true)
                    }
                    2 //正在读卡
                    -> {
                        LogUtils.d(TAG + "正在读卡")
                        showProgressDialog("正在读卡", false)
                    }
                    3 //等待用户输入密码
                    -> {
                        LogUtils.d(TAG + "等待用户输入密码")
                        showProgressDialog("等待用户输入密码", true)
                    }
                    else -> {
                    }
                }
            }

            val readCardResult = Controler.ReadCard(readCardParam)
            val cardtype = readCardResult.cardType
            LogUtils.d("读卡类型--$cardtype")
            // Card types 0, 4, 5 and 6 end the sale here with only a log line and the dialog
            // closed; every other type is treated as a successful read.
            if( cardtype == 0 ||cardtype == 4 || cardtype == 6|| cardtype == 5){
                when (cardtype) {
                    4 //超时
                    -> LogUtils.d(TAG + "超时")
                    5 //读卡错误
                    -> LogUtils.d( TAG+"读卡错误")

                    6 //读卡失败
                    -> LogUtils.d( TAG+"读卡失败")

                    0 //用户取消
                    -> LogUtils.d( TAG+"用户取消")
                }
                closeProgressDialog()
                return@Thread
            }
            // Any exception while packing the result is reported on the UI thread, which also
            // re-enables the pay button.
            try {
                uploadData(readCardResult, cardtype, money)
            } catch (e: Exception) {
                e.printStackTrace()
                runOnUiThread {
                    Toasty.info(this@CardDealActivity,"交易失败").show()
                    closeProgressDialog()
                    ll_pay.setClickable(true);
                }
            }

        }.start()


    }

    /**
     * Flattens the read result into string fields keyed for the next screen, then opens
     * SignActivity with the map in a SerializableHashMap under the bundle key "data".
     */
    fun uploadData(ret: ReadCardResult, cardtype: Int, money: Long) {
        showProgressDialog("正在上传交易信息", false)

        val dt = HashMap<String, String>()
        dt["cardNo"] = ret.pan
        dt["money"] = money.toString()
        // Null optional fields become empty strings so every key is present in the map.
        if (ret.serviceCode == null) {
            dt["serviceCode"] = ""
        } else {
            dt["serviceCode"] = ret.serviceCode
        }
        val pinlen = ret.pinLen
        dt["servicePin"] = pinlen.toString()
        // A PIN length of 0 means no PIN block is sent; otherwise the block is lower-cased like
        // the track and IC data.
        if (pinlen == 0) {
            dt["personalCode"] = ""
        } else {
            dt["personalCode"] = ret.pinblock.toString().toLowerCase()
        }

        if (ret.track2 == null) {
            dt["twoTrack"] = ""
        } else {
            dt["twoTrack"] = ret.track2.toLowerCase()
        }
        if (ret.expData == null) {
            dt["cardValid"] = ""
        } else {
            dt["cardValid"] = ret.expData
        }

        if (ret.pansn == null) {
            dt["cardSeq"] = ""
        } else {
            dt["cardSeq"] = ret.pansn
        }

        if (ret.icData == null) {
            dt["icRecord"] = ""
        } else {
            dt["icRecord"] = ret.icData.toLowerCase()
        }

        // The reader serial and merchant number come from values stored in BaseApplication, with
        // an empty string when they are missing.
        dt["posNum"] = BaseApplication.getInstance().get("mpos_sn", "")
        dt["cardType"] = cardtype.toString()
        dt["mercNum"] = BaseApplication.getInstance().get("business_number", "")
        LogUtils.d(TAG + " 上传交易数据")

        val intent = Intent(context, SignActivity::class.java)
        val serializableHashMap = SerializableHashMap()
        serializableHashMap.map = dt
        closeProgressDialog()
        val mBundle = Bundle()
        mBundle.putSerializable("data", serializableHashMap)//序列化
        intent.putExtras(mBundle)
        startActivity(intent)

    }


    /**
     * Setup order matters: the reader must be initialised before the posConnected calls below and
     * in setTitleHint, and registering with EventBus lets Event receive connection updates.
     */
    override fun init() {
        try {
            // An initialisation failure is only printed, so the screen still opens and later
            // posConnected checks decide what pay does.
            Controler.Init(this,CommEnum.CONNECTMODE.BLUETOOTH,0)
        } catch (e: java.lang.Exception) {
           e.printStackTrace()
        }
        ///注册
        EventBus.getDefault().register(this)
        setKeyBoardHeight()
        setTitleHint()

        initProgress()
        checkLocation()
        // The status-checking service is started only when a reader is already connected at
        // launch.
        if (Controler.posConnected()) {
            startService(Intent(context, CheckPosStatus::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the icon on return, for example after pairing in BlueBoothActivity.
        if (Controler.posConnected()) {
            top_right.setImageResource(R.mipmap.iv_connect_success)
        }else{
            top_right.setImageResource(R.mipmap.iv_connect_fail)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            Controler.Destory()
            //取消注册
            EventBus.getDefault().unregister(this)
            // Posted after unregistering, so this activity does not receive its own disconnect
            // status ("0"); other subscribers do.
            val messageEvent = MessageEvent()
            messageEvent.setStatus("0")
            EventBus.getDefault().post(messageEvent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /*****************
     * 注册事件回调监听
     * 连接状态改变   0 已断开   1 已连接
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(messageEvent: MessageEvent) {
        // Any status other than "0" or "1" leaves the icon unchanged.
        val status = messageEvent.getStatus()
        if (status == "0") {
            top_right.setImageResource(R.mipmap.iv_connect_fail)
        } else if (status == "1") {
            top_right.setImageResource(R.mipmap.iv_connect_success)
        }
    }

    private fun setTitleHint() {
        top_title.text = resource.getString(R.string.card_deal)
        top_left.text = resource.getString(R.string.main)
        // The back control simply closes this screen.
        top_back.setOnClickListener { finish() }
        top_right.visibility = View.VISIBLE
        if (Controler.posConnected()) {
            top_right.setImageResource(R.mipmap.iv_connect_success)
        } else {
            top_right.setImageResource(R.mipmap.iv_connect_fail)
        }
        // Tapping the connection icon opens the same Bluetooth flow as an unconnected pay press.
        top_right.setOnClickListener {
            checkBluAndStart()
        }
        one.setOnClickListener(this)
        two.setOnClickListener(this)
        three.setOnClickListener(this)
        four.setOnClickListener(this)
        five.setOnClickListener(this)
        six.setOnClickListener(this)
        seven.setOnClickListener(this)
        eight.setOnClickListener(this)
        nine.setOnClickListener(this)
        zero.setOnClickListener(this)
        zero_zero.setOnClickListener(this)
        ll_delete.setOnClickListener(this)
        ll_pay.setOnClickListener(this)
        point.setOnClickListener(this)
        // A long press on delete clears the whole amount; returning false leaves the event
        // unconsumed.
        ll_delete.setOnLongClickListener {
            et_take_money.setText("");
            return@setOnLongClickListener false
        }
    }

    /**
     * Routes to BlueBoothActivity, first turning Bluetooth on when it is off; devices without an
     * adapter only get a toast.
     */
    private fun checkBluAndStart() {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter == null) {
            Toasty.info(context, "设备不支持蓝牙").show()
        } else {
            if (!bluetoothAdapter.isEnabled) {
                //自动打开蓝牙
                showProgressDialog("正在打开蓝牙", true)
                bluetoothAdapter.enable()
                // Polls the adapter on a separate thread until it reports enabled, then closes the
                // dialog and opens the pairing screen.
                val thread = Thread(Runnable {
                    while (!Thread.interrupted()) {
                        if (bluetoothAdapter.isEnabled) {
                            LogUtils.d("断开线程")
                            closeProgressDialog()
                            startActivity(Intent(context, BlueBoothActivity::class.java))
                            Thread.interrupted()
                            break
                        }
                    }
                })
                thread.start()
            } else {
                startActivity(Intent(context, BlueBoothActivity::class.java))
            }
        }
    }

    /**
     * Sizes the keypad to half the screen height, e.g. 960 px on a 1920 px screen; any failure
     * leaves the layout's own height.
     */
    private fun setKeyBoardHeight() {
        try {
            val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            //获取屏幕高度
            val screenHeight = wm.defaultDisplay.height
            val mLayoutParams = ll_keyboard.layoutParams as RelativeLayout.LayoutParams
            mLayoutParams.height = screenHeight / 2  // 设置键盘布局高度为屏幕高度的1/2
            ll_keyboard.layoutParams = mLayoutParams
            ll_keyboard.requestLayout()
        } catch (e: Exception) {
        }

    }

    /**
     * Asks for location when location or Bluetooth permission is missing; the Bluetooth request
     * follows in onRequestPermissionsResult once location is granted.
     */
    private fun checkLocation() {
        if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.BLUETOOTH
                ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    PermissionFlag_Location
            )
        }

    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permissions are requested in a chain: denying location closes the screen, and granting
        // it leads to a Bluetooth request if that permission is still denied.
        if (requestCode == PermissionFlag_Location) {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Toasty.info(context, "未获取到位置权限！").show()
                finish()
            } else {
                if (ContextCompat.checkSelfPermission(
                                context,
                                Manifest.permission.BLUETOOTH
                        ) == PackageManager.PERMISSION_DENIED
                ) {
                    ActivityCompat.requestPermissions(
                            context,
                            arrayOf(Manifest.permission.BLUETOOTH),
                            PermissionFlag_Bluetooth
                    )
                }

            }
        } else if (requestCode == PermissionFlag_Bluetooth) {
            // Denying Bluetooth also closes the screen.
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Toasty.info(context, "请先授予蓝牙权限！").show()
                finish()
            }
        }
    }

    /**
     * Request codes that tell the two permission results apart in onRequestPermissionsResult.
     */
    companion object {

        const val PermissionFlag_Location = 0
        const val PermissionFlag_Bluetooth = 1
    }

}
