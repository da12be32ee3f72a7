/** Stand-in for the Meishu ad SDK (com.meishu.sdk.core.AdSdk): records the configuration; no ads are served here. */
package com.meishu.sdk.core;

import android.content.Context;

public final class AdSdk {

    private static volatile MSAdConfig config;

    private AdSdk() {
    }

    public static void init(Context context, MSAdConfig adConfig) {
        if (context == null || adConfig == null) {
            throw new IllegalArgumentException("context and config are required");
        }
        config = adConfig;
    }

    public static MSAdConfig getConfig() {
        return config;
    }
}
