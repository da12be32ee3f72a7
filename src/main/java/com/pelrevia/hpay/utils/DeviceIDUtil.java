package com.pelrevia.hpay.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's id as sent with an installment order: Android's ANDROID_ID ("" if there is none).
 */
public class DeviceIDUtil {

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
