/*
 * Checks the splash screen's agreement dialog on first launch. Accepting it starts the login
 * screen, finishes the splash and is remembered, so a second launch shows no dialog. Refusing it
 * finishes the splash without starting anything or storing acceptance.
 */
package com.pelrevia.hpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.pelrevia.hpay.activity.LoginActivity;
import com.pelrevia.hpay.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LaunchTest extends AppTestBase {

    @Test
    public void firstStartAsksForTheAgreementThenGoesToLoginAndRemembersIt() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        agreement.findViewById(R.id.service_confirm).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Clears the recorded dialog so the null check below reflects only the second launch, not
        // the dialog left from the first.
        ShadowDialog.reset();
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(null, ShadowDialog.getLatestDialog());
        // No dialog is clicked on the second launch, so the test waits until a start is recorded
        // before reading it.
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void refusingTheAgreementClosesTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.service_cancel).performClick();
        assertTrue(splash.isFinishing());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        // Read with default 0, the service key must not be 1, so a refusal stores no acceptance.
        assertFalse("1".equals(BaseApplication.getInstance().get("service", "0")));
    }
}
