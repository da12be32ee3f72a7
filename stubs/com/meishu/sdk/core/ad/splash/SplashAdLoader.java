/** Stand-in for the Meishu ad SDK (com.meishu.sdk.core.ad.splash.SplashAdLoader): there is no ad, so loading reports onAdError on the main thread. */
package com.meishu.sdk.core.ad.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAdLoader {

    private final SplashAdListener listener;

    public SplashAdLoader(Activity activity, ViewGroup container, String posId, SplashAdListener listener, int timeoutMs) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(listener::onAdError);
    }
}
