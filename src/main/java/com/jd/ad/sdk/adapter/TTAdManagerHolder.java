/*
 * Wraps one-time setup of TTAdSdk behind the static sInit flag, so callers can start the SDK and
 * then ask it for an ad manager. isSdkAvailable checks by reflection that the SDK config classes
 * can be loaded. init builds a config with buildConfig, runs TTAdSdk.init only while sInit is
 * false, and sets sInit only after init returns. getAdManager must follow a successful init, since
 * it throws otherwise.
 */
package com.jd.ad.sdk.adapter;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import adsdk.common.util.text.StringUtil;
import adsdk.core.ad.base.util.JadLogger;

public class TTAdManagerHolder {

    /**
     * Shared by every caller; it stays false when TTAdSdk.init throws, so a later init call tries
     * again.
     */
    public static boolean sInit = false;

    public static TTAdConfig buildConfig(Context inContext, String appId) {
        return new TTAdConfig.Builder()
                .appId(appId)
                .useTextureView(true) //使用TextureView控件播放视频,default为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .appName(inContext.getApplicationInfo().loadLabel(inContext.getPackageManager()).toString())
                .allowShowPageWhenScreenLock(false) //是否在锁屏场景支持展示广告落地页
                .supportMultiProcess(false) //是否支持多进程
                .debug(true) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                .build();
    }


    public static void init(Context context, String appId) {
        try {
            if (!sInit) {
                TTAdSdk.init(context, buildConfig(context, appId));
                sInit = true;
            }
        } catch (Exception e) {
            // Failures are only logged, so callers learn of them by reading sInit or by
            // getAdManager throwing.
            JadLogger.error(StringUtil.builder("》》》》》》InitFail：  ").append(e.getMessage()).toString());
        }
    }

    public static void initIfContextPresent(Context context, String appId) {
        if (context != null) {
            init(context, appId);
        }
    }

    public static TTAdManager getAdManager() {
        if (!sInit) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    public static boolean isSdkAvailable() {
        try {
            Class.forName("com.bytedance.sdk.openadsdk.TTAdConfig");
            Class.forName("com.bytedance.sdk.openadsdk.TTAdConfig$Builder");
            return true;
        } catch (Throwable e) {
            return false;
        }

    }
}
