/**
 * Stand-in for AMap location (com.amap.api.location): the device's location service. The place is
 * given by the system properties hpay.latitude and hpay.longitude (default 0); startLocation reports
 * it to the listener on the main thread, once or (without isOnceLocation) every 2 s until stopLocation.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static final long INTERVAL_MS = 2000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        started = true;
        main.post(this::report);
    }

    public void stopLocation() {
        started = false;
        main.removeCallbacksAndMessages(null);
    }

    private void report() {
        if (!started || listener == null) return;
        if (option.isOnceLocation()) started = false;
        listener.onLocationChanged(new AMapLocation(coordinate("hpay.latitude"), coordinate("hpay.longitude")));
        if (started) main.postDelayed(this::report, INTERVAL_MS);
    }

    private static double coordinate(String property) {
        try {
            return Double.parseDouble(System.getProperty(property, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
