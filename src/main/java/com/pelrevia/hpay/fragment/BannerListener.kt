package com.pelrevia.hpay.fragment

import android.view.View
import android.widget.FrameLayout
import com.meishu.sdk.core.ad.banner.BannerAdListener
import com.meishu.sdk.core.ad.banner.IBannerAd
import com.meishu.sdk.core.loader.AdPlatformError

/**
 * Shows an ad SDK banner in its container on the home tab's ad pager; hides the container when the ad is closed.
 */
class BannerListener(private val container: FrameLayout) : BannerAdListener {
    override fun onAdLoaded(bannerAd: IBannerAd?) {
        bannerAd?.showAd(container)
    }

    override fun onAdExposure() {
    }

    override fun onAdClosed() {
        container.visibility = View.GONE
    }

    override fun onAdError() {
    }

    override fun onAdPlatformError(error: AdPlatformError?) {
    }
}
