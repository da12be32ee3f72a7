/*
 * Drives a Bluetooth card reader through the static Controler API and reports every outcome to one
 * SwiperControllerListener on the main thread. A single shared instance enables Bluetooth,
 * registers a discovery receiver and initialises Controler in Bluetooth mode. Scanning collects
 * found devices by address and arms a timeout on the main handler. Connecting, card reading and
 * card-number reads go through apr, built around a LongTask whose methods make blocking Controler
 * calls and then post the result to the listener via mainhandler. releaseDevice tears the instance
 * down so the next getControllerInstance builds a new one.
 */
package com.mf.mpos.flm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.param.ReadCardParam;
import com.mf.mpos.pub.result.CalMacResult;
import com.mf.mpos.pub.result.ConnectPosResult;
import com.mf.mpos.pub.result.GetCSwiperKsnResult;
import com.mf.mpos.pub.result.ReadCardResult;
import com.mf.mpos.pub.result.ReadPosInfoResult;
import com.mf.mpos.util.Misc;
import com.mf.mpos.yj.ApiExecutorService;

import java.util.ArrayList;
import java.util.List;

public class SwiperController {
    private final static String TAG = "SwiperController";

    /**
     * Shared instance; cleared only by releaseDevice.
     */
    static SwiperController api = null;
    private BluetoothReceiver br;
    /**
     * Kept so a later scan or stopSearch can cancel the pending timeout.
     */
    private Runnable scanTimeout;


    private Handler mainhandler = null;
    /**
     * Filled only by a successful connect; getDeviceInfo reads both of these.
     */
    protected GetCSwiperKsnResult ksnret = null;
    protected ReadPosInfoResult posinforet = null;


    /**
     * Keyed by address in the receiver; startScanDevice does not clear it, so devices from earlier
     * scans stay listed.
     */
    List<BluetoothDevice> devs = new ArrayList<BluetoothDevice>();
    private final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();


    Context cxt;

    SwiperControllerListener listener;

    private final ApiExecutorService apr;

    public static SwiperController getControllerInstance(Context context) {

        // The application context is stored, so the instance does not hold the caller's activity.
        if (api == null) {
            Controler.openlog(true);

            api = new SwiperController(context.getApplicationContext());
        }
        return api;
    }

    public SwiperController(Context context) {

        // Bluetooth is switched on before the receiver and Controler are set up.
        if (!btAdapter.isEnabled()) {
            btAdapter.enable();
        }
        cxt = context;
        mainhandler = new Handler(cxt.getMainLooper());
        registerReceiver();
        apr = new ApiExecutorService(new LongTask(), context);
        // Controler must be initialised before any connect, read or MAC call made through
        // LongTask.
        Controler.Init(context, CommEnum.CONNECTMODE.BLUETOOTH,18);
    }


    private void showmsg(String msg) {
        Log.v(TAG, msg);
    }

    private void registerReceiver() {
        try {
            br = new BluetoothReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            cxt.getApplicationContext().registerReceiver(br, filter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void unregisterReceiver() {
        try {
            cxt.unregisterReceiver(br);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setSwiperControllerListener(SwiperControllerListener listener) {
        this.listener = listener;
        // Replaces Controler's static listener, so only the latest SwiperController receives
        // unplug events, which are passed on as onDeviceDisConnected.
        Controler.listener = new Controler.IControlerListener() {

            @Override
            public void device_Plugin(final String mac) {

            }

            @Override
            public void device_Plugout(final String mac) {
                Log.i(TAG, "listener device_Plugout " + mac);

                SwiperController.this.listener.onDeviceDisConnected();
            }


        };
    }

    public void startScanDevice(int TimeOut) {
        // Any open connection is dropped first, and cancelDiscovery restarts a discovery already
        // in progress.
        Controler.disconnectPos();
        showmsg("正在搜索设备.");
        btAdapter.cancelDiscovery();
        btAdapter.startDiscovery();
        // TimeOut is in seconds, so 10 gives 10000 ms. onDeviceScanTimeout fires after that delay
        // whether or not devices were found, unless the scan is started again or stopped first.
        mainhandler.removeCallbacks(scanTimeout);
        mainhandler.postDelayed(scanTimeout = new Runnable() {

            @Override
            public void run() {
                listener.onDeviceScanTimeout();

            }
        }, TimeOut * 1000);


    }

    public void stopSearch() {
        // Stops discovery and the pending timeout, so onDeviceScanTimeout does not fire after a
        // connect.
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        btAdapter.cancelDiscovery();
        mainhandler.removeCallbacks(scanTimeout);
    }

    public void conectDevice(BluetoothDevice device) {
        // Discovery is stopped before connecting; the connect result arrives as onDeviceConnected
        // or onDeviceConnectTimeout.
        stopSearch();
        apr.run(device);
    }

    /**
     * Call only after onDeviceConnected, since ksnret and posinforet are set by a successful
     * connect.
     */
    public Device getDeviceInfo() {
        Device dret = new Device();
        // Battery level is btype times 25, so btype 3 gives "75".
        dret.batteryPercentage = Integer.toString(posinforet.btype * 25);
        dret.terminalId = ksnret.sn;
        dret.psamNo = ksnret.padid;
        dret.softVersion = posinforet.posVer;
        return dret;
    }


    public int finishInitDevice(String terminalId, String merchant, String merhantName) {
        return 0;
    }

    public int reSetMasterkey(String mastkey) {
        return 0;
    }

    public int startPOS(String orderId, String transLogo, long cash, CommEnum.TRANSTYPE transType, int timeout) {
        // Returns 0 at once; the card result comes later through the listener.
        apr.run(orderId, transLogo, cash, transType, timeout);
        return 0;
    }

    public void cancelWaitForCard() {
        // Asks Controler to abort the current communication, such as a blocking ReadCard.
        Controler.CancelComm();
    }

    public void sendPayResult(boolean succeed, String result, byte[] filed55) {


    }

    public String getApiVersion() {
        return Controler.SDKVer();
    }

    public void LcdString(int x, int y, String data) {

    }

    public void releaseDevice() {
        // Disconnects before Controler is destroyed; the receiver goes and the next
        // getControllerInstance makes a new controller.
        Controler.disconnectPos();
        Controler.Destory();
        unregisterReceiver();
        api = null;
    }

    public void startGetCardNo() {
        // The card number comes back later through onBackCardNo, onSwipeCardCancel or
        // onYJEMVError.
        apr.run();

    }

    private class LongTask {
        public void conectDevice(BluetoothDevice device) {
            // Blocking connect by MAC address; on success the KSN and device info are read right
            // away for getDeviceInfo.
            ConnectPosResult ret = Controler.connectPos(device.getAddress());
            if (ret.bConnected) {
                ksnret = Controler.GetCSwiperKsn();
                posinforet = Controler.ReadPosInfo2();

                mainhandler.post(new Runnable() {

                    @Override
                    public void run() {
                        listener.onDeviceConnected();

                    }
                });

            } else {
                mainhandler.post(new Runnable() {

                    @Override
                    public void run() {
                        listener.onDeviceConnectTimeout();

                    }
                });

            }

        }

        /**
         * Builds the hex card-data record for a successful read and returns an empty string when
         * the read failed; it also computes a MAC over the data through Controler and stores it in
         * ret.mac and ret.macrandom.
         */
        public String ResulttoString(ReadCardResult ret, String OrderId) {
            StringBuilder sb = new StringBuilder();
            if (ret.isSucc()) {
                // When no PIN block was returned, this fixed value is used both in the record and
                // in the MAC input.
                String pinBlock = ret.pinblock == null ? "A41A9E21909EA04C82C8D8FEFF000015" : ret.pinblock;
                // cardType 1 takes the track-data layout; any other card type takes the IC-data
                // layout.
                if (ret.cardType == 1) {

                    String encTracks = ret.track2;
                    if (ret.track3 != null) {
                        // track3, when present, is appended straight after track2 and sent as one
                        // field.
                        encTracks += ret.track3;

                    }
                    int example_track2Length = ret.track2Len > 0 ? 0x18 : 0;
                    // The first 48 hex characters are counted as track2, so 80 characters in
                    // encTracks gives (80-48)/2 = 16.
                    int example_track3Length = (encTracks.length() - 48) / 2;

                    sb.append(String.format("%02X", 0));
                    sb.append(String.format("%02X", example_track2Length));
                    sb.append(String.format("%02X", example_track3Length));
                    sb.append(String.format("%02X", 0x04));

                    // ksn is hex, so its length is halved to give bytes; pan is counted in
                    // characters as it stands.
                    sb.append(String.format("%02X", ret.ksn.length() / 2));
                    sb.append(String.format("%02X", ret.pan.length()));


                    sb.append(encTracks);
                    sb.append(ret.randomdata);
                    sb.append(ret.ksn);


                    sb.append(Misc.hex2asc(ret.pan.getBytes()));
                    sb.append("0C");
                    sb.append(pinBlock);
                    sb.append(ret.randomdata);
                    sb.append(Misc.hex2asc(ret.expData.getBytes()));


                    // The MAC input joins the encrypted data, random data, PIN block, random data
                    // again, KSN and the order id as hex, then asc2hex turns it into bytes for
                    // CalMac.
                    String macdata = encTracks + ret.randomdata + pinBlock + ret.randomdata + ret.ksn + Misc.hex2asc(OrderId.getBytes());
                    Log.w(TAG, "ResulttoString: macdata length:" + macdata.length());
                    byte[] macdata_byte = Misc.asc2hex(macdata, macdata.length(), 0);
                    CalMacResult macret = Controler.CalMac(CommEnum.MACALG.ENCRYPTION_MAC_X99, macdata_byte, macdata_byte.length);
                    ret.mac = new String(macret.macvalue);
                    ret.macrandom = new String(macret.macrandom);

                    sb.append(ret.mac);
                    sb.append(ret.macrandom);

                    // The length is taken before the header is inserted, so it counts only the
                    // body in bytes: a 200-character body gives FB000064.
                    sb.insert(0, String.format("FB00%04X", sb.toString().length() / 2));
                } else {
                    // The IC-data length is written as four hex digits, in bytes.
                    sb.append(String.format("%04X", ret.icData.length() / 2));

                    sb.append(String.format("%02X", 0x04));
                    sb.append(String.format("%02X", 0x04));

                    sb.append(String.format("%02X", ret.ksn.length() / 2));
                    sb.append(String.format("%02X", ret.encPAN.length() / 2));


                    sb.append(ret.icData);
                    sb.append(ret.randomdata);
                    sb.append(ret.ksn);


                    sb.append(ret.encPAN);
                    sb.append(ret.randomdata);
                    // The card sequence number goes in as hex after a fixed 30 prefix.
                    sb.append("30" + Misc.hex2asc(ret.pansn.getBytes()));
                    sb.append("0C");
                    sb.append(pinBlock);
                    sb.append(ret.randomdata);
                    sb.append(Misc.hex2asc(ret.expData.getBytes()));

                    // Same MAC input order as the track branch, with icData in place of the
                    // tracks.
                    String macdata = ret.icData + ret.randomdata + pinBlock + ret.randomdata + ret.ksn + Misc.hex2asc(OrderId.getBytes());
                    Log.w(TAG, "ResulttoString: macdata length:" + macdata.length());
                    byte[] macdata_byte = Misc.asc2hex(macdata, macdata.length(), 0);
                    CalMacResult macret = Controler.CalMac(CommEnum.MACALG.ENCRYPTION_MAC_X99, macdata_byte, macdata_byte.length);
                    ret.mac = new String(macret.macvalue);
                    ret.macrandom = new String(macret.macrandom);

                    sb.append(ret.mac);
                    sb.append(ret.macrandom);

                    // Header FA00 is used for cardType 2 and DA00 for every other non-1 card type;
                    // the length excludes the header as above.
                    if (ret.cardType == 2) {
                        sb.insert(0, String.format("FA00%04X", sb.toString().length() / 2));
                    } else {
                        sb.insert(0, String.format("DA00%04X", sb.toString().length() / 2));
                    }
                }
            }
            return sb.toString();

        }

        public int startPOS(String orderId, String transLogo, long cash, CommEnum.TRANSTYPE transType, int timeout) {

            ReadCardParam param = new ReadCardParam();
            param.setAmount(cash);
            param.setTransType(transType);
            // Timeout and PIN length are cast to byte, so values above 127 wrap.
            param.setCardTimeout((byte) timeout);
            param.setOrderid(orderId);
            param.setLsh(transLogo);

            param.setPinMaxLen((byte) 12);

            // Blocks until the card is read, cancelled or timed out; this is why the call goes
            // through apr.
            ReadCardResult ret = Controler.ReadCard(param);
            final ReadCardResult retResult = ret;
            final String data = ResulttoString(ret, orderId);
            String encSN = null;
            if (ret.isSucc()) {
                // The Get59dataPI value is requested only after a successful read and is otherwise
                // passed on as null.
                encSN = Controler.Get59dataPI(ret.pan);
            }
            final String encSN_final = encSN;
            mainhandler.post(new Runnable() {

                @Override
                public void run() {
                    // Outcomes are checked in order: success, lost connection, cardType 0 taken as
                    // a cancel, and anything else reported as an error named by card type.
                    if (retResult.isSucc()) {
                        Log.w(TAG, "startPOS: card read succeeded, data length:" + data.length());
                        listener.onGetTrackData(retResult.pan, encSN_final, data);
                    } else if (retResult.commResult == CommEnum.COMMRET.CONNDISCONNECT) {
                        listener.onDeviceDisConnected();
                    } else if (retResult.cardType == 0) {
                        listener.onSwipeCardCancel();
                    } else {
                        listener.onYJEMVError(-1, retResult.getCartTypeName());
                    }
                }
            });
            return 0;
        }



        public void startGetCardNo() {
            // Reads a card with no amount, no PIN entry and a 60-second timeout, only to obtain
            // the PAN.
            ReadCardParam rp = new ReadCardParam();
            rp.setTransType(CommEnum.TRANSTYPE.FUNC_SALE);
            rp.setCardTimeout((byte) 60);
            rp.setAmount(0L);
            rp.setPinInput(false);
            rp.setLsh("111111");
            final ReadCardResult ret = Controler.ReadCard(rp);
            mainhandler.post(new Runnable() {

                @Override
                public void run() {
                    // Unlike startPOS there is no lost-connection case, so a dropped link is
                    // reported as cancel or error depending on cardType.
                    if (ret.isSucc()) {
                        listener.onBackCardNo(ret.pan);
                    } else if (ret.cardType == 0) {
                        listener.onSwipeCardCancel();
                    } else {
                        listener.onYJEMVError(-1, ret.getCartTypeName());
                    }

                }
            });

        }


    }

    class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {


                if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                    BluetoothDevice btDevice = intent
                            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (btDevice != null) {

                        showmsg("找到蓝牙设备 " + btDevice.getName() + " " + btDevice.getAddress());
                        int i;
                        // A device already in the list by address is replaced in place; i reaching
                        // devs.size() means no match, so it is appended.
                        for (i = 0; i < devs.size(); i++) {
                            BluetoothDevice d = devs.get(i);
                            if (d.getAddress().equals(btDevice.getAddress())) {
                                devs.set(i, btDevice);
                                break;
                            }
                        }
                        if (i >= devs.size()) {
                            devs.add(btDevice);
                        }
                        // The whole list is sent on every find, not only the new device.
                        mainhandler.post(new Runnable() {

                            @Override
                            public void run() {
                                listener.onFindDevices(devs);
                            }
                        });


                    }
                } else if ((BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction()))) {

                }
            } catch (Exception e) {

            }
        }
    }
}
