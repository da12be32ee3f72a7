package com.pelrevia.hpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.pelrevia.hpay.utils.Des3Util;

import org.junit.Test;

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
        assertEquals("0", app.get("service", "0"));
        app.set("service", "1");
        assertEquals("1", app.get("service", "0"));
    }
}
