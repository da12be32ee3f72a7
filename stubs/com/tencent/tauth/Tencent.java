// Stand-in for the Tencent QQ Open SDK (com.tencent.tauth.Tencent): QQ is a service the app cannot reach here,
// so a share reports cancel (or an error when nothing is given to share) to its listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        report(activity, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        report(activity, params, listener);
    }

    private void report(Activity activity, Bundle params, IUiListener listener) {
        if (listener == null) return;
        if (activity == null || params == null || params.getString("targetUrl") == null)
            listener.onError(new UiError(-6, "分享参数错误", "appId " + appId));
        else
            listener.onCancel();
    }
}
