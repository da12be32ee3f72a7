/*
 * Searches for nearby Bluetooth devices and prepares a connected POS terminal by fetching keys
 * from a server and loading them into it. init builds a main-thread Handler, registers with
 * EventBus and calls blueToothInit, which either starts discovery at once or turns the adapter on
 * and starts it five seconds later. BluetoothReceiver collects discovered devices into
 * mDeviceList, skipping repeated addresses, and hands that list to a SearchAdapter. Connection
 * progress arrives as MessageEvent posts handled by Event; status "4" passes the terminal serial
 * to initPos, whose network callback ends in initDone or initFail. onDestroy undoes the
 * registrations through removeReceiver.
 */
package com.pelrevia.hpay.activity

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Message
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.View

import com.pelrevia.hpay.BaseApplication
import com.pelrevia.hpay.Bean.MessageEvent
import com.pelrevia.hpay.Bean.SearchBean
import com.pelrevia.hpay.R
import com.pelrevia.hpay.adapter.SearchAdapter
import com.pelrevia.hpay.base.BaseActivity
import com.pelrevia.hpay.service.CheckPosStatus
import com.pelrevia.hpay.utils.Des3Util
import com.google.gson.Gson
import com.lidroid.xutils.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.mf.mpos.pub.CommEnum
import com.mf.mpos.pub.Controler
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import es.dmoral.toasty.Toasty

import kotlinx.android.synthetic.main.activity_bluebooth.*

import okhttp3.Call
import okhttp3.Response

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Holds the state that init, the receiver, the Handler and the EventBus callback all share, and
 * every one of them runs on the main thread.
 */
class BlueBoothActivity : BaseActivity(), View.OnClickListener {
    /**
     * Assigned only in blueToothInit, and only when the device has an adapter. On the early-finish
     * path it stays unset, which is why removeReceiver checks isInitialized.
     */
    private lateinit var mDefaultAdapter: BluetoothAdapter
    private var isSearching = true
    /**
     * Stays null until the first named device is found. The receiver then creates it and attaches
     * it to searched_list.
     */
    private var mSearchAdapter: SearchAdapter? = null
    private lateinit var mBluetoothReceiver: BluetoothReceiver
    /**
     * The receiver appends to this list and a retry clears it. The same list instance is handed to
     * the adapter through setData on every update.
     */
    internal var mDeviceList = ArrayList<SearchBean>()


    /**
     * Message what 0 is the discovery timeout and what 1 is the delayed start after enabling
     * Bluetooth. Event drops both with removeCallbacksAndMessages(null).
     */
    @SuppressLint("HandlerLeak")
    private lateinit var mHandler: Handler

    override fun initLayout(): Int {
        return R.layout.activity_bluebooth
    }

    override fun init() {

        // The no-argument Handler binds to the looper of the calling thread, which is the main
        // thread here, so handleMessage may touch views.
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    // Arrives 10 s after a search starts. It stops discovery and switches the
                    // screen from spinner to retry button.
                    0 -> {
                        mDefaultAdapter.cancelDiscovery()
                        top_hint.text = resource.getString(R.string.search_done)
                        top_hint.setTextColor(ContextCompat.getColor(context, R.color.searching_color))
                        iv_searching.setImageResource(R.mipmap.searching)
                        search_progress.visibility = View.GONE
                        search_retry.visibility = View.VISIBLE
                    }
                    // Arrives 5 s after enable() was called. It assumes the radio is on by then
                    // and begins the search.
                    1 -> {
                        closeProgressDialog()
                        startSearching()
                    }
                }
            }
        }
        // Registered before blueToothInit so that status events posted while connecting reach
        // Event. Both initDone and removeReceiver unregister.
        EventBus.getDefault().register(this)

        top_title.text = resource.getString(R.string.choice_device)
        top_left.text = resource.getString(R.string.back)
        top_left.setOnClickListener(this)

        rl_connect.setOnClickListener(this)
        searched_list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        bonded_list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        search_retry.setOnClickListener(this)

        // Starting state: spinner visible, retry hidden until the timeout or a permission denial.
        search_progress.visibility = View.VISIBLE
        search_retry.visibility = View.GONE

        initProgress()
        blueToothInit()
    }

    /**
     * Each call queues its own 10 s timeout message. The retry branch in onClick repeats the same
     * two steps instead of calling this method.
     */
    private fun startSearching() {
        mDefaultAdapter.isDiscovering
        mDefaultAdapter.startDiscovery()
        mHandler.sendEmptyMessageDelayed(0, (10 * 1000).toLong())
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Only request code 0 and the first grant result are checked. A denial shows a failure tip and
     * the retry button, and no search is started.
     */
    @SuppressLint("CheckResult")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 0) {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                showMsg("拒绝位置权限可能会导致无法搜索蓝牙设备！！！", 1)
                search_progress.visibility = View.GONE
                search_retry.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Runs removeReceiver after the superclass so the receiver, EventBus subscription, discovery
     * and pending messages are all released.
     */
    override fun onDestroy() {
        super.onDestroy()
        removeReceiver()
    }

    private fun blueToothInit() {
        // getDefaultAdapter returns null on hardware without Bluetooth. The activity then finishes
        // before the receiver is created or the adapter field is set.
        val adapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
        if (adapter == null) {
            Toasty.error(context, "设备不支持蓝牙！").show()
            finish()
            return
        }
        mDefaultAdapter = adapter
        // When a terminal is already connected, the connected row shows the name stored under
        // "blue_name", or an empty string if none was stored.
        if (Controler.posConnected()) {
            rl_connect.visibility = View.VISIBLE
            connected_name.text = BaseApplication.getInstance().get("blue_name", "")
        } else {
            rl_connect.visibility = View.GONE
        }
        // Only ACTION_FOUND is filtered, so the receiver sees discovered devices and nothing else.
        val filter = IntentFilter(BluetoothDevice.ACTION_FOUND)
        mBluetoothReceiver = BluetoothReceiver()
        context.registerReceiver(mBluetoothReceiver, filter)

        if (mDefaultAdapter.isEnabled) {
            startSearching()
        } else {
            // enable() returns before the radio is actually on. The search is therefore deferred
            // by a fixed 5 s through message 1 while a progress dialog is shown.
            mDefaultAdapter.enable()
            showProgressDialog("正在开启蓝牙", true)
            mHandler.sendEmptyMessageDelayed(1, 5 * 1000)
        }

    }

    /**
     * An inner class, so it reads and writes the activity's device list, adapter and views
     * directly.
     */
    private inner class BluetoothReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action

            when (action!!) {
                BluetoothDevice.ACTION_FOUND ->
                    //将搜索到的蓝牙设备存入一个数组
                    //每次搜索更新rv
                    run {
                        val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                        // A device with a null name ends processing through the return. An empty
                        // name is filtered on the next check, so unnamed devices never reach the
                        // list.
                        val name = device?.name ?: return
                        val address = device.address
                        LogUtils.d("搜索到的设备$name$address")
                        if (!TextUtils.isEmpty(name)) {
                            // The size check only skips the scan for an empty list, and both
                            // branches add an unseen address. Example: with A1 and A2 stored, a
                            // second broadcast for A2 gives isAdd = 1 and nothing is added.
                            if (mDeviceList.size != 0) {
                                var isAdd = 0
                                for (i in mDeviceList) {
                                    if (i.address == address) {
                                        isAdd++
                                    }
                                }
                                if (isAdd == 0) {
                                    val searchBean = SearchBean()
                                    searchBean.name = name
                                    searchBean.address = address
                                    mDeviceList.add(searchBean)
                                }

                            } else {
                                val searchBean = SearchBean()
                                searchBean.name = name
                                searchBean.address = address
                                mDeviceList.add(searchBean)
                            }
                            // The first found device creates the adapter. Later ones pass the list
                            // again and force a full refresh with notifyDataSetChanged.
                            if (mSearchAdapter == null) {
                                mSearchAdapter = SearchAdapter(context)
                                mSearchAdapter!!.setData(mDeviceList)
                                searched_list.adapter = mSearchAdapter
                            } else {
                                mSearchAdapter!!.setData(mDeviceList)
                                mSearchAdapter!!.notifyDataSetChanged()
                            }
                        }
                    }
                else -> {
                }
            }
        }
    }


    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.top_left -> finish()
            // Resets the search: keeps the connected row only while a terminal is connected,
            // empties the list, restarts discovery and queues a fresh timeout.
            R.id.search_retry -> {
                if (!Controler.posConnected()) {
                    rl_connect.visibility = View.GONE
                }
                search_progress.visibility = View.VISIBLE
                search_retry.visibility = View.GONE
                mDeviceList.clear()
                mDefaultAdapter.startDiscovery()
                mHandler.sendEmptyMessageDelayed(0, (10 * 1000).toLong())
            }
            R.id.rl_connect -> {
                if (!Controler.posConnected()) {
                    if (mSearchAdapter == null) {
                    }
                }
            }
        }
    }

    /**
     * Type 0 shows a success icon and any other value a failure icon. The tip closes after 600 ms,
     * and when the text equals the init_done string the activity finishes too.
     */
    private fun showMsg(msg: String, type: Int) {
        val tipDialog = QMUITipDialog.Builder(context)
        if (type == 0) {
            tipDialog.setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
        } else {
            tipDialog.setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
        }
        tipDialog.setTipWord(msg)
        val qmuiTipDialog = tipDialog.create()
        qmuiTipDialog.show()
        Handler().postDelayed({
            qmuiTipDialog.dismiss()
            if (msg == resource.getString(R.string.init_done)) {
                finish()
            }
        }, 600)
    }

    /**
     * Runs on the main thread. It first cancels every pending Handler message, so neither a search
     * timeout nor the delayed start can fire after a status arrives. Statuses other than "1" to
     * "5" only update the hint text and colour.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(Exception::class)
    fun Event(messageEvent: MessageEvent) {
        mHandler.removeCallbacksAndMessages(null)
        search_progress.visibility = View.GONE
        search_retry.visibility = View.VISIBLE
        top_hint.text = messageEvent.message
        top_hint.setTextColor(messageEvent.color)
        when (messageEvent.status) {
            "1" -> {
                // Status "1" marks the connected row as disconnected only if the terminal still
                // reports being connected.
                if (Controler.posConnected()) {
                    connected_status.text = "已断开"
                    connected_status.setTextColor(ContextCompat.getColor(context, R.color.connect_failed_color))
                    rl_connect.visibility = View.VISIBLE
                }
                iv_searching.setImageResource(R.mipmap.searching)

            }
            "2" -> {

                initFail()
            }

            "3" -> {
                iv_searching.setImageResource(R.mipmap.connected)
            }
            "4" -> {
                // Status "4" carries the terminal serial, which drives the key download in
                // initPos.
                val sn = messageEvent.sn
                initPos(sn)

            }
            "5" -> {
                iv_searching.setImageResource(R.mipmap.connect_failed)
                connected_status.text = messageEvent.message
                connected_status.setTextColor(ContextCompat.getColor(this@BlueBoothActivity, R.color.connect_failed_color))

            }
        }

    }

    /**
     * An empty serial disconnects and fails at once. Otherwise the serial is saved as "mpos_sn",
     * {posNum, mercNum} is sent as JSON encoded by Des3Util, and the decoded reply must carry code
     * "0000" before keys are loaded.
     */
    @Throws(Exception::class)
    private fun initPos(sn: String) {
        if (TextUtils.isEmpty(sn)) {
            Controler.disconnectPos()
            initFail()
            showMsg("获取设备信息失败，请断开蓝牙重试！", 1)

        } else {
            //保存sn到本地
            BaseApplication.getInstance().set("mpos_sn", sn)
            showProgressDialog(resource.getString(R.string.init_ing), false)
            //loadWorkKey
            val map = HashMap<String, String>()
            map.put("posNum", sn)
            map.put("mercNum", BaseApplication.getInstance().get("business_number", ""))

            val mapJson = Gson().toJson(map)
            val des = Des3Util.encode(mapJson)

            LogUtils.d(mapJson)
            LogUtils.d(des)
            // The encoded request has every space stripped before it is posted as the requestData
            // form field.
            OkGo.post("https://pos.example/mPosController/sign.action")
                    .params("requestData", des.replace(" ", ""))
                    .execute(object : StringCallback() {
                        override fun onSuccess(s: String?, call: Call?, response: Response?) {
                            LogUtils.d(s)
                            //解密返回的数据
                            val responseData = JSONObject(s).getString("responseData")

                            val dec = Des3Util.decode(responseData.trim())
                            val jsonObject = JSONObject(dec)
                            if (jsonObject.getString("code") != "0000") {
                                Toasty.info(context, "连接失败：" + jsonObject.getString("msg")).show()
                                initFail()
                            } else {
                                //格式化返回的密钥
                                if (!TextUtils.isEmpty(jsonObject.getString("reservedPrivate"))) {
                                    val macKey = jsonObject.getString("macKey")
                                    val pinkey = jsonObject.getString("pinKey")
                                    var trackKey = jsonObject.getString("trackKey")
                                    // The track key is kept only when it is non-empty and as long
                                    // as the PIN key. Example: pinKey with 32 characters and
                                    // trackKey with 16 means macKey is used instead.
                                    if (!TextUtils.isEmpty(trackKey) && trackKey.length == pinkey.length) {
                                    } else {
                                        //如果交易密钥为空或位数不对，使用mac密钥
                                        trackKey = macKey
                                    }
                                    LogUtils.d("工作密钥")

                                    val zhukek = jsonObject.getString("zhukek")
                                    // zhukek is split at length / 2. With 32 characters each half
                                    // gets 16, and with 33 the first half gets 16 and the second
                                    // 17.
                                    val keka = zhukek.substring(0, zhukek.length / 2)
                                    val kekb = zhukek.substring(zhukek.length / 2)
                                    val kvc = jsonObject.getString("checkValue")
                                    //装载工作密钥
                                    val pinkeyHex = string2hex(jsonObject.getString("pinKey"))
                                    val macKeyHex = string2hex(jsonObject.getString("macKey"))
                                    val trackKeyHex = string2hex(trackKey)
                                    var index = 0
                                    // The three keys are concatenated as PIN, MAC, track. Three
                                    // 32-character hex strings give 16 bytes each, 48 bytes in
                                    // total, with index advancing by each part's size.
                                    val allWorkKey = ByteArray(pinkeyHex.size + macKeyHex.size + trackKeyHex.size)
                                    System.arraycopy(pinkeyHex, 0, allWorkKey, index, pinkeyHex.size)
                                    index += pinkeyHex.size
                                    System.arraycopy(macKeyHex, 0, allWorkKey, index, macKeyHex.size)
                                    index += macKeyHex.size
                                    System.arraycopy(trackKeyHex, 0, allWorkKey, index, trackKeyHex.size)
                                    index += trackKeyHex.size
                                    // Success needs two checks: commResult must be NOERROR and
                                    // loadResult must be true. Any other outcome leads to
                                    // initFail.
                                    val loadWorkKeyResult = Controler.LoadWorkKey(CommEnum.KEYINDEX.INDEX0, CommEnum.WORKKEYTYPE.DOUBLEMAG, allWorkKey, allWorkKey.size)
                                    if (loadWorkKeyResult.commResult == CommEnum.COMMRET.NOERROR) {
                                        if (loadWorkKeyResult.loadResult) {
                                            //工作密钥成功
                                            LogUtils.d("工作密钥签到成功")
                                            val kekAHex = string2hex(keka)
                                            val kekBHex = string2hex(kekb)
                                            val kvcHex = string2hex(kvc)
                                            LogUtils.d("主密钥")
                                            // The main key is loaded only after the work key
                                            // succeeded, using the two zhukek halves and
                                            // checkValue converted to bytes.
                                            val loadMainKeyResult = Controler.LoadMainKey(CommEnum.MAINKEYENCRYPT.KEK, CommEnum.KEYINDEX.INDEX0, CommEnum.MAINKEYTYPE.DOUBLE, kekAHex, kekBHex, kvcHex)

                                            if (loadMainKeyResult.commResult == CommEnum.COMMRET.NOERROR) {
                                                if (loadMainKeyResult.loadResult) {
                                                    LogUtils.d("主密钥成功")
                                                    initDone()
                                                } else {
                                                    LogUtils.d("主密钥失败")
                                                    initFail()
                                                }
                                            } else {
                                                initFail()
                                            }
                                        } else {
                                            LogUtils.d("主密钥失败")
                                            initFail()
                                        }
                                    } else {
                                        initFail()
                                    }
                                } else {
                                    LogUtils.d("已经过签到")
                                    initDone()
                                }
                            }

                        }

                        // A network failure prints the stack trace and resets the screen through
                        // initFail.
                        override fun onError(call: Call?, response: Response?, e: Exception?) {
                            super.onError(call, response, e)
                            e!!.printStackTrace()
                            initFail()
                        }
                    })
        }

    }

    /**
     * Called from several paths, including ones where no progress dialog is open. It always ends
     * by disconnecting the terminal, so a retry starts from a clean connection.
     */
    fun initFail() {
        rl_connect.visibility = View.GONE
        iv_searching.setImageResource(R.mipmap.connect_failed)
        top_hint.text = resource.getString(R.string.init_fail)
        top_hint.setTextColor(ContextCompat.getColor(context, R.color.connect_failed_color))
        showMsg(resource.getString(R.string.init_fail), 1)
        closeProgressDialog()
        Controler.disconnectPos()
    }

    /**
     * Unregisters before posting its own status "1" event, so this activity's Event handler does
     * not receive it and mark the row disconnected. It then starts the CheckPosStatus service, and
     * the init_done tip makes showMsg finish the activity.
     */
    fun initDone() {
        // The row shows the value stored under "blue_address", not "blue_name" as in
        // blueToothInit.
        connected_name.text = BaseApplication.getInstance().get("blue_address", "")
        connected_status.text = "连接成功"
        connected_status.setTextColor(ContextCompat.getColor(context, R.color.connected_color))
        rl_connect.visibility = View.GONE
        EventBus.getDefault().unregister(this)
        top_hint.text = resource.getString(R.string.init_done)
        iv_searching.setImageResource(R.mipmap.connected)
        val messageEvent = MessageEvent()
        messageEvent.status = "1"
        EventBus.getDefault().post(messageEvent)
        closeProgressDialog()
        startService(Intent(context, CheckPosStatus::class.java))
        showMsg(this@BlueBoothActivity.resource.getString(R.string.init_done), 0)

    }

    /**
     * Can run after initDone has already unregistered, or after blueToothInit returned early. The
     * try block absorbs the exception from an unset or unregistered receiver.
     */
    private fun removeReceiver() {
        EventBus.getDefault().unregister(this)
        if (::mDefaultAdapter.isInitialized) mDefaultAdapter.cancelDiscovery()
        try {
            context.unregisterReceiver(mBluetoothReceiver)
        } catch (e: Exception) {
        }
        // mHandler is always set in init before anything else can fail, so clearing it here needs
        // no guard.
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Turns hex text into bytes, two characters per byte. Odd input is padded: "ABC" becomes
     * "ABC0", bcdLen = (3 + 1) / 2 = 2, giving 0xAB then 0xC0.
     */
    fun string2hex(key: String): ByteArray {
        var key = key
        val keyLen = key.length
        if (keyLen % 2 == 1) {
            key += "0"
        }
        val bcdLen = (keyLen + 1) / 2
        val bcdByte = ByteArray(bcdLen)
        var i = 0
        // The loop uses the length before padding, but the padded string still lets substring(i, i
        // + 2) reach the final pair.
        while (i < keyLen) {
            try {
                // Integer.decode("0xAB") returns 171, which toByte stores as -85. A pair that is
                // not hex is only logged, and that byte stays 0.
                bcdByte[i / 2] = Integer.decode("0x" + key.substring(i, i + 2)).toByte()
            } catch (e: Exception) {
                Log.v("error", "asc2hex error")
            }

            i += 2
        }
        return bcdByte
    }
}
