/** Stand-in for the Meishu ad SDK (com.meishu.sdk.core.loader.ShareInteractionListener): ad click and share callbacks. */
package com.meishu.sdk.core.loader;

public interface ShareInteractionListener {
    void onAdClicked();

    void onShareButtonClicked(ShareInfo shareInfo);
}
