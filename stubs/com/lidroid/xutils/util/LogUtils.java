/** Stand-in for xUtils 2 (com.lidroid.xutils.util.LogUtils): logs through android.util.Log under the tag "xUtils". */
package com.lidroid.xutils.util;

import android.util.Log;

public final class LogUtils {

    private static final String TAG = "xUtils";

    private LogUtils() {
    }

    public static void d(String content) {
        Log.d(TAG, String.valueOf(content));
    }

    public static void i(String content) {
        Log.i(TAG, String.valueOf(content));
    }
}
