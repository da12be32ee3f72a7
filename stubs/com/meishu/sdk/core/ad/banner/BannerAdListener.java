/** Stand-in for the Meishu ad SDK (com.meishu.sdk.core.ad.banner.BannerAdListener): banner ad lifecycle callbacks. */
package com.meishu.sdk.core.ad.banner;

import com.meishu.sdk.core.loader.AdPlatformError;

public interface BannerAdListener {
    void onAdLoaded(IBannerAd ad);

    void onAdExposure();

    void onAdClosed();

    void onAdError();

    void onAdPlatformError(AdPlatformError error);
}
