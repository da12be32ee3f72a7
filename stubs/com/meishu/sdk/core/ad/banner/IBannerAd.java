/** Stand-in for the Meishu ad SDK (com.meishu.sdk.core.ad.banner.IBannerAd): a loaded banner ad. */
package com.meishu.sdk.core.ad.banner;

import android.view.ViewGroup;

import com.meishu.sdk.core.loader.ShareInteractionListener;

public interface IBannerAd {
    void setWidthAndHeight(int width, int height);

    void setInteractionListener(ShareInteractionListener listener);

    void showAd(ViewGroup container);
}
