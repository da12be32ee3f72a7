/** Stand-in for the Meishu ad SDK (com.meishu.sdk.core.ad.splash.SplashAdListener): splash ad lifecycle callbacks. */
package com.meishu.sdk.core.ad.splash;

import com.meishu.sdk.core.loader.AdPlatformError;

public interface SplashAdListener {
    void onAdLoaded(ISplashAd<?> ad);

    void onAdSkip(ISplashAd<?> ad);

    void onAdPresent(ISplashAd<?> ad);

    void onAdTimeOver(ISplashAd<?> ad);

    void onAdExposure();

    void onAdClosed();

    void onAdError();

    void onAdPlatformError(AdPlatformError error);

    void onAdTick(long tick);
}
