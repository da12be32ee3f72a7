/** Stand-in for the Meishu ad SDK (com.meishu.sdk.core.ad.splash.ISplashAd): a loaded splash ad. */
package com.meishu.sdk.core.ad.splash;

import com.meishu.sdk.core.loader.InteractionListener;

public interface ISplashAd<T> {
    void setInteractionListener(InteractionListener listener);
}
