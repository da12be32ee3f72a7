package com.pelrevia.hpay;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrevia.hpay.activity.LoginActivity;
import com.pelrevia.hpay.activity.SplashActivity;
import com.pelrevia.hpay.server.HpayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Starts the backend stand-in for each test and drives the app's screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected HpayServer server;

    @Before
    public void startServer() {
        server = HpayServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (server answers arrive on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        return intent;
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Launches the app as the launcher does, accepts the agreement, and opens the login screen. */
    protected static LoginActivity launchToLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        if (agreement != null && agreement.isShowing()) {
            agreement.findViewById(R.id.service_confirm).performClick();
        }
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return start(LoginActivity.class, nextStarted(splash));
    }

    /** Logs in with the merchant at that place of 13800138000's list; returns the intent of the main screen it opens. */
    protected Intent logIn(int merchant, String password) {
        LoginActivity login = launchToLogin();
        fillLogin(login, "13800138000", merchant, password);
        click(login, R.id.iv_login);
        waitFor(login::isFinishing);
        return nextStarted(login);
    }

    /** Lays the list out on a 720x1280 screen and gives the view of the row at position. */
    protected static View itemView(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Types the phone, picks the merchant at the given place of the list the server sends, and the password. */
    protected void fillLogin(LoginActivity login, String phone, int merchant, String password) {
        ShadowToast.reset();
        type(login, R.id.login_phone, phone);
        RecyclerView list = login.mLoginList;
        waitFor(() -> list.getAdapter() != null && login.listDialog.isShowing());
        itemView(list, merchant).performClick();
        type(login, R.id.login_password, password);
        ((CompoundButton) login.findViewById(R.id.cb_service)).setChecked(true);
    }
}
