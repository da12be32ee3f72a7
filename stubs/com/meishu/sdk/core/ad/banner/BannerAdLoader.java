/** Stand-in for the Meishu ad SDK (com.meishu.sdk.core.ad.banner.BannerAdLoader): there is no ad, so loading reports onAdError on the main thread. */
package com.meishu.sdk.core.ad.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class BannerAdLoader {

    private final BannerAdListener listener;

    public BannerAdLoader(Activity activity, String posId, BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(listener::onAdError);
    }
}
