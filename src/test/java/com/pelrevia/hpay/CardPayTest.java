/*
 * Exercises card payment through the reader library's static Controler, the Bluetooth search
 * screen, the signature pad and the result screen. Robolectric shadows grant permissions and feed
 * found devices, and the test builds each started activity and service by hand. openCardDeal logs
 * in and opens the payment screen, tapDevice starts the search from there and taps a found device,
 * and data builds the extras that SignActivity and PayResultActivity read, so a test can enter the
 * chain at any step. Controler's sn and address are static, so resetReader restores them after
 * every test, and one test changes sn before opening the screen.
 */
package com.pelrevia.hpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mf.mpos.pub.Controler;
import com.pelrevia.hpay.Bean.MessageEvent;
import com.pelrevia.hpay.activity.BlueBoothActivity;
import com.pelrevia.hpay.activity.CardDealActivity;
import com.pelrevia.hpay.activity.PayResultActivity;
import com.pelrevia.hpay.activity.SignActivity;
import com.pelrevia.hpay.server.ErrorPages;
import com.pelrevia.hpay.service.CheckPosStatus;
import com.pelrevia.hpay.utils.SerializableHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;

/** Card payment: reader search and sign-in, the sale, the signature and the result; the screen's and the server's refusals. */
public class CardPayTest extends AppTestBase {
    /**
     * The Robolectric application, used to grant permissions, send the Bluetooth broadcasts and
     * build intents when no activity is at hand.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openCardDeal; the first test later switches this screen to its transactions tab.
     */
    private MainActivity main;

    @After
    public void resetReader() {
        // Controler's fields are static, so without this reset a changed sn or address from one
        // test would carry into the next. MF90001001 is the serial that the other tests use as
        // M0001's terminal.
        Controler.Destory();
        Controler.sn = "MF90001001";
        Controler.address = null;
    }

    /** Logs in as M0001 (测试商户一) and opens the card payment screen by Intent, as nothing in the app does
     *  (location and Bluetooth allowed). */
    private ActivityController<CardDealActivity> openCardDeal() {
        main = start(MainActivity.class, logIn(0, "111111"));
        // The permissions are granted before setup, so they already hold when the payment screen
        // first runs.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH);
        return Robolectric.buildActivity(CardDealActivity.class, new Intent(main, CardDealActivity.class)).setup();
    }

    /** Pay with no reader opens the search; the search finds a wrist band and the reader, and the user taps
     *  one of them (0 the band, 1 the reader). */
    private ActivityController<BlueBoothActivity> tapDevice(CardDealActivity deal, int position) {
        click(deal, R.id.ll_pay);
        waitFor(() -> shadowOf(deal).peekNextStartedActivity() != null);   // once Bluetooth is on
        // Robolectric does not start the next activity by itself, so the search screen is built
        // from the intent that the payment screen started.
        ActivityController<BlueBoothActivity> blue = Robolectric.buildActivity(BlueBoothActivity.class, nextStarted(deal)).setup();
        // Set before the reader device is made, so the device found and Controler.address carry
        // the same address. The reader's name is MPOS- plus the current sn, so a test that changes
        // sn also changes this name.
        Controler.address = "00:11:22:33:44:55";
        BluetoothDevice band = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(band).setName("Band 5");
        BluetoothDevice reader = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Controler.address);
        shadowOf(reader).setName("MPOS-" + Controler.sn);
        // The band is sent first and then the reader, which matches the positions that tapDevice's
        // callers use (0 the band, 1 the reader).
        for (BluetoothDevice found : new BluetoothDevice[]{band, reader}) {
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        }
        // The broadcasts are delivered on the main looper; idling it lets the screen add both
        // devices before the list is laid out and a row is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = blue.get().findViewById(R.id.searched_list);
        itemView(list, position).findViewById(R.id.name).performClick();
        return blue;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A short zig-zag stroke on the pad. */
    private static void draw(View pad) {
        // t serves as both the down time and the base event time. The six moves are 16 ms apart: x
        // runs 45, 70 … 170, and y alternates 70, 40. The up event comes at (190, 60), 120 ms
        // after the down.
        long t = 1000;
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 40, 0));
        for (int i = 1; i <= 6; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, 20 + 25 * i, 40 + (i % 2) * 30, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 190, 60, 0));
    }

    /** The extras a card read or a signature passes on: key, value, ... as a SerializableHashMap under "data". */
    private static Bundle data(String... keyValues) {
        SerializableHashMap map = new SerializableHashMap();
        // Reads the arguments two at a time as key and value; an odd count throws on the last
        // key's missing value.
        for (int i = 0; i < keyValues.length; i += 2) map.getMap().put(keyValues[i], keyValues[i + 1]);
        Bundle extras = new Bundle();
        // The whole map goes under the single "data" key, which is also where the test reads back
        // the map that SignActivity passes on.
        extras.putSerializable("data", map);
        return extras;
    }

    @Test
    public void aCardSaleIsSignedInSignedAndPaidAndThenListed() {
        ActivityController<CardDealActivity> deal = openCardDeal();
        BlueBoothActivity blue = tapDevice(deal.get(), 1).get();
        // Once the status reads connected, one more second of main-looper time lets the search
        // screen close itself, which the next line checks.
        waitFor(() -> text(blue, R.id.connected_status).equals("连接成功"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(blue.isFinishing());
        // The status service is built from the service that the connection started, so the test
        // can later check that it stops when the payment screen is destroyed.
        ServiceController<CheckPosStatus> status = Robolectric.buildService(CheckPosStatus.class,
                shadowOf(app).getNextStartedService()).create();

        // Keys 1, 2, point and 5 enter 12.5, which the result screen shows as 12.50 and the
        // transaction list shows as ￥12.50.
        for (int key : new int[]{R.id.one, R.id.two, R.id.point, R.id.five}) click(deal.get(), key);
        click(deal.get(), R.id.ll_pay);
        waitFor(() -> shadowOf(deal.get()).peekNextStartedActivity() != null);
        // The signature screen is started from the intent that the pay tap produced, and the pad
        // gets a stroke so that the signature is not empty.
        SignActivity sign = start(SignActivity.class, nextStarted(deal.get()));
        draw(sign.findViewById(R.id.sign_sp));
        click(sign, R.id.bt_next);
        PayResultActivity result = start(PayResultActivity.class, nextStarted(sign));
        // The result texts fill in only after the server answers, so the wait is on pay_code
        // becoming non-empty.
        waitFor(() -> !text(result, R.id.pay_code).isEmpty());
        assertEquals("0000", text(result, R.id.pay_code));
        assertEquals("交易成功", text(result, R.id.pay_status));
        assertTrue(text(result, R.id.pay_info).startsWith("消费 12.50 元，订单号 T"));

        click(main, R.id.tab_trans);
        // bt_search exists only once the transactions tab has been shown, so the wait is on the
        // view existing at all.
        waitFor(() -> main.findViewById(R.id.bt_search) != null);
        click(main, R.id.bt_search);
        RecyclerView list = main.findViewById(R.id.trans_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("￥12.50", ((TextView) itemView(list, 0).findViewById(R.id.money)).getText().toString());

        // leaving the payment screen disconnects the reader, and the status service stops
        deal.destroy();
        assertTrue(shadowOf(status.get()).isStoppedBySelf());
        status.destroy();
    }

    @Test
    public void anEmptyOrZeroAmountIsRefusedByTheScreen() {
        ActivityController<CardDealActivity> deal = openCardDeal();
        BlueBoothActivity blue = tapDevice(deal.get(), 1).get();
        waitFor(() -> text(blue, R.id.connected_status).equals("连接成功"));
        // Zero, double zero and point typed into an empty amount all leave the field empty.
        for (int key : new int[]{R.id.zero, R.id.zero_zero, R.id.point}) click(deal.get(), key);
        assertEquals("", text(deal.get(), R.id.et_take_money));
        ShadowToast.reset();
        // With an empty amount, pay only shows a toast; no screen is started.
        click(deal.get(), R.id.ll_pay);
        assertEquals("请输入金额", toast());
        assertNull(shadowOf(deal.get()).getNextStartedActivity());
        deal.destroy();
    }

    @Test
    public void aDeviceThatIsNotTheReaderFailsToConnectAndNothingIsSignedIn() {
        ActivityController<CardDealActivity> deal = openCardDeal();
        ActivityController<BlueBoothActivity> blue = tapDevice(deal.get(), 0);
        // Tapping the band (position 0) ends with the sign-in-failed hint; the reader is not
        // connected and nothing is stored under mpos_sn.
        waitFor(() -> "签到失败".equals(text(blue.get(), R.id.top_hint)));
        assertFalse(Controler.posConnected());
        assertEquals("", BaseApplication.getInstance().get("mpos_sn", ""));
        blue.destroy();
        deal.destroy();
    }

    @Test
    public void aReaderThatIsNotTheMerchantsTerminalIsRefusedAtSignIn() {
        // Set before openCardDeal, so the reader that tapDevice reports is named with this serial,
        // which the server refuses for the logged-in merchant.
        Controler.sn = "MF90002001";   // M0002's terminal
        ActivityController<CardDealActivity> deal = openCardDeal();
        ShadowToast.reset();
        ActivityController<BlueBoothActivity> blue = tapDevice(deal.get(), 1);
        waitFor(() -> "连接失败：终端未绑定该商户".equals(toast()));
        assertEquals("签到失败", text(blue.get(), R.id.top_hint));
        assertFalse(Controler.posConnected());
        blue.destroy();
        deal.destroy();
    }

    @Test
    public void theSignatureGoesOnAsBase64AndAnEmptyPadIsRefused() {
        // Started directly with extras and without a login; cardNo and money carry the values that
        // a card read passes on.
        SignActivity sign = start(SignActivity.class,
                new Intent(app, SignActivity.class).putExtras(data("cardNo", "6217001234567890", "money", "1250")));

        // Tapping next on an untouched pad only shows a toast and starts nothing.
        click(sign, R.id.bt_next);
        assertEquals("签名不完整", toast());
        assertNull(shadowOf(sign).getNextStartedActivity());

        draw(sign.findViewById(R.id.sign_sp));
        click(sign, R.id.bt_next);
        // The started intent carries the same map, with "sign" now added; decoding it from Base64
        // into a bitmap proves it holds an image.
        HashMap<String, String> sent = ((SerializableHashMap) nextStarted(sign).getExtras().getSerializable("data")).getMap();
        assertEquals("1250", sent.get("money"));
        byte[] image = Base64.decode(sent.get("sign"), Base64.DEFAULT);
        assertNotNull(BitmapFactory.decodeByteArray(image, 0, image.length));
    }

    @Test
    public void aSaleFromATerminalNotSignedInIsRefusedWithTheServersMsg() {
        // The screen is opened without any login or sign-in, and the server's code 0002 and its
        // message appear as the code and status.
        PayResultActivity result = start(PayResultActivity.class, new Intent(app, PayResultActivity.class).putExtras(data(
                "cardNo", "6217001234567890", "money", "1250", "posNum", "MF90001001", "mercNum", "M0001", "cardType", "2", "sign", "c2lnbg==")));
        waitFor(() -> !text(result, R.id.pay_status).isEmpty());
        assertEquals("0002", text(result, R.id.pay_code));
        assertEquals("终端未签到，请重新连接设备", text(result, R.id.pay_status));
        assertEquals("交易失败", text(result, R.id.pay_info));
    }

    /** The reader as a user switching it off right after it tells its serial number, before its keys are loaded. */
    public static class ReaderSwitchedOff {
        @Subscribe
        public void onEvent(MessageEvent event) {
            if ("4".equals(event.getStatus())) Controler.disconnectPos();
        }
    }

    @Test
    public void theSignInFailsWhenTheReaderIsLostAndTheSearchClosesWithoutBluetooth() {
        ReaderSwitchedOff off = new ReaderSwitchedOff();
        // Registered only around this first part, so the reader is disconnected in the middle of
        // sign-in for this test alone.
        EventBus.getDefault().register(off);
        try {
            ActivityController<CardDealActivity> deal = openCardDeal();
            ActivityController<BlueBoothActivity> blue = tapDevice(deal.get(), 1);
            waitFor(() -> "签到失败".equals(text(blue.get(), R.id.top_hint)));
            blue.destroy();
            deal.destroy();
        } finally {
            // Unregistered in finally, so a failed wait does not leave it disconnecting readers in
            // later tests.
            EventBus.getDefault().unregister(off);
        }

        // The adapter shadow then reports no Bluetooth support; the search screen, built without
        // an intent, shows a toast and finishes during setup.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ActivityController<BlueBoothActivity> none = Robolectric.buildActivity(BlueBoothActivity.class).setup();
        assertEquals("设备不支持蓝牙！", toast());
        assertTrue(none.get().isFinishing());
        none.destroy();
    }

    private void assertShownAsFailed() {
        // Uses the same extras as the refused sale, so only the server's state decides the
        // outcome.
        PayResultActivity result = start(PayResultActivity.class, new Intent(app, PayResultActivity.class).putExtras(data(
                "cardNo", "6217001234567890", "money", "1250", "posNum", "MF90001001", "mercNum", "M0001", "cardType", "2", "sign", "c2lnbg==")));
        waitFor(() -> !text(result, R.id.pay_status).isEmpty());
        assertEquals("交易失败", text(result, R.id.pay_status));
        assertEquals("交易信息上传失败", text(result, R.id.pay_info));
        // The failure image is checked through the resource that the drawable was created from.
        assertEquals(R.mipmap.pay_fail, shadowOf(((ImageView) result.findViewById(R.id.pay_img)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aSaleAnsweredByAnErrorPageOrNotAtAllIsShownAsFailed() {
        // The sale endpoint first answers with a 502 page, then the server is stopped so there is
        // no answer at all; both cases must show the same failed result.
        ErrorPages.answer(server, "/mPosController/consum.action", "<html>502</html>");
        assertShownAsFailed();
        server.stop();
        assertShownAsFailed();
    }

    @Test
    public void theConnectingDialogClosesOnceTheConnectFailsOrSucceeds() {
        ActivityController<CardDealActivity> deal = openCardDeal();
        ActivityController<BlueBoothActivity> band = tapDevice(deal.get(), 0);
        // Taken right after the tap, this is the connecting dialog; the wait runs until sign-in
        // fails, and by then the dialog must be closed. The reader part checks the same on
        // success.
        Dialog connecting = ShadowDialog.getLatestDialog();
        waitFor(() -> "签到失败".equals(text(band.get(), R.id.top_hint)));
        assertFalse(connecting.isShowing());
        // Only the band's search screen is destroyed; the same payment screen then starts a second
        // search.
        band.destroy();

        BlueBoothActivity reader = tapDevice(deal.get(), 1).get();
        Dialog connectingReader = ShadowDialog.getLatestDialog();
        waitFor(() -> text(reader, R.id.connected_status).equals("连接成功"));
        assertFalse(connectingReader.isShowing());
        deal.destroy();
    }

    @Test
    public void theStatusServiceEndsItsThreadWhenTheSystemStopsIt() {
        // Created and destroyed at once, without any payment screen. The wait passes once no live
        // thread has a stack frame whose class name starts with CheckPosStatus, which also covers
        // nested classes.
        Robolectric.buildService(CheckPosStatus.class).create().destroy();
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> Arrays.stream(t.getStackTrace())
                .anyMatch(f -> f.getClassName().startsWith(CheckPosStatus.class.getName()))));
    }
}
