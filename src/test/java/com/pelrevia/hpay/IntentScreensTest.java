/*
 * Runs screens that are only reachable by Intent, after a real login. loginToMain builds
 * MainActivity with Robolectric's ActivityController rather than start(), so a test can later
 * pause and resume it; it waits for the stored "id" as the sign the profile has loaded. The
 * password test submits a wrong code first and then the server's last code. It then resumes the
 * main screen, which finishes and starts login, where the new password must succeed. The video
 * test puts a PNG into SilentLivenessImageHolder before starting the result screen.
 */
package com.pelrevia.hpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.chmpay.liveness.silent.SilentLivenessImageHolder;
import com.pelrevia.hpay.activity.ChangePwdCodeActivity;
import com.pelrevia.hpay.activity.D0Activity;
import com.pelrevia.hpay.activity.LoginActivity;
import com.pelrevia.hpay.activity.VideoResultActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/** Screens that nothing in the app starts, run by Intent: password change by SMS code, the video check result, D0. */
public class IntentScreensTest extends AppTestBase {

    /** Logs in and builds the main screen from the intent the login fires; waits until it has stored the merchant's profile. */
    private ActivityController<MainActivity> loginToMain(int merchant, String password) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, logIn(merchant, password)).setup();
        // A non-empty stored "id" shows that the merchant's profile has been saved.
        waitFor(() -> !BaseApplication.getInstance().get("id", "").isEmpty());
        return main;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void passwordChangeByCodeLetsTheNewPasswordLogInAndSendsTheMainScreenBackToLogin() {
        ActivityController<MainActivity> main = loginToMain(0, "111111");
        ChangePwdCodeActivity change = start(ChangePwdCodeActivity.class, new Intent(main.get(), ChangePwdCodeActivity.class));
        assertEquals("138****8000", text(change, R.id.phone_text));
        click(change, R.id.yanzhengma);
        waitFor(() -> server.lastCode("13800138000") != null);
        type(change, R.id.new_pwb, "654321");
        type(change, R.id.confirm, "654321");
        // This picks a code certain to differ from the server's: "111111" if the server sent
        // "000000", otherwise "000000".
        type(change, R.id.captcha, "000000".equals(server.lastCode("13800138000")) ? "111111" : "000000");
        click(change, R.id.bt_submit);
        waitFor(() -> "验证码错误".equals(toast()));
        // A wrong code leaves the screen open.
        assertFalse(change.isFinishing());
        // The code the server last sent for this phone is the correct one.
        type(change, R.id.captcha, server.lastCode("13800138000"));
        click(change, R.id.bt_submit);
        waitFor(change::isFinishing);
        assertEquals("修改成功", toast());

        // Pausing and resuming makes the main screen react to the password change: it finishes and
        // starts login.
        main.pause().resume();
        assertTrue(main.get().isFinishing());
        LoginActivity login = start(LoginActivity.class, nextStarted(main.get()));
        fillLogin(login, "13800138000", 0, "654321");
        click(login, R.id.iv_login);
        waitFor(login::isFinishing);
    }

    @Test
    public void videoResultShowsTheOutcomeOfTheCheckItSendsAndD0Opens() throws Exception {
        ActivityController<MainActivity> main = loginToMain(1, "222222");
        // A blank 64x64 PNG gives the holder valid image bytes. It is set before the result screen
        // starts so the check it sends has an image.
        BufferedImage face = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(face, "png", png);
        SilentLivenessImageHolder.setImageData(png.toByteArray());
        VideoResultActivity result = start(VideoResultActivity.class,
                new Intent(main.get(), VideoResultActivity.class).putExtra("resultCode", Activity.RESULT_OK));
        waitFor(() -> !text(result, R.id.result).isEmpty());
        assertEquals("视频认证通过", text(result, R.id.result));
        // A passed check stores videoCheck as "1".
        assertEquals("1", BaseApplication.getInstance().get("videoCheck", ""));

        D0Activity d0 = start(D0Activity.class, new Intent(main.get(), D0Activity.class));
        assertEquals("D0额度", text(d0, R.id.top_title));
    }
}
