/*
 * Checks three small app rules. Des3Util output differs from its input and decodes back to it.
 * BaseApplication settings return the caller's default until a key is set. ErrorDialogUtil shows a
 * dialog carrying the given title.
 */
package com.pelrevia.hpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.pelrevia.hpay.utils.Des3Util;
import com.pelrevia.hpay.utils.ErrorDialogUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class RulesTest extends AppTestBase {

    @Test
    public void des3RoundTripsTextAndHidesIt() throws Exception {
        String cipher = Des3Util.encode("密码 123456");
        assertNotEquals("密码 123456", cipher);
        assertEquals("密码 123456", Des3Util.decode(cipher));
    }

    @Test
    public void settingsAreKeptByKeyWithTheCallersDefault() {
        BaseApplication app = BaseApplication.getInstance();
        // Before the key is set, get returns the default passed in.
        assertEquals("0", app.get("service", "0"));
        app.set("service", "1");
        assertEquals("1", app.get("service", "0"));
    }

    @Test
    public void anErrorDialogWithATitleIsShown() {
        // A plain Activity is enough to host the dialog.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ErrorDialogUtil.showDialog(screen, "出错了", "余额不足");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals("出错了", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
    }
}
