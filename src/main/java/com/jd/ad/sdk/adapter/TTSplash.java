/*
 * Loads a TT splash ad for one placement and puts its view into a caller's layout; the class
 * serves as the SDK's load listener and as its interaction listener. loadAd checks the activity
 * and mPlacementId and gets adNative from initSdk. loadSplashAd2 then builds the slot and passes
 * the request, wrapped in a Runnable, to jad_jw.jad_hu. onSplashAdLoad stores the ad in splashAds
 * under mPlacementId; jad_an() reads it to signal render success, and show() removes it and
 * attaches its view, so each loaded ad can be shown once. Later callbacks forward exposure, click,
 * skip and time-over to the inherited onIns* methods and to reports that share slotId, traceId and
 * ecpm.
 */
package com.jd.ad.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.jd.ad.sdk.imp.splash.CustomSplashEvent;
import com.jd.ad.sdk.model.error.JadErrorBuilder;

import jad_an.jad_bo.jad_an.jad_an.jad_cp.jad_an_2;
import jad_an.jad_bo.jad_an.jad_an.jad_fs.jad_bo.jad_jw;
import jad_an.jad_bo.jad_an.jad_an.jad_fs.jad_cp;
import jad_an.jad_bo.jad_an.jad_an.jad_mz.jad_fs;
import jad_an.jad_bo.jad_an.jad_an.jad_pc.jad_kv;
import jad_an.jad_bo.jad_an.jad_an.jad_pc.jad_pc;
import jad_an.jad_bo.jad_an.jad_an.jad_pc.jad_qd;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * The adapter itself is passed to loadSplashAd and setSplashInteractionListener, so SDK callbacks
 * land directly on the overrides below, and each of them checks isDestroyed.
 */
public class TTSplash extends CustomSplashEvent implements TTAdNative.SplashAdListener, TTSplashAd.AdInteractionListener {
    public TTAdNative adNative;
    /**
     * Keyed by mPlacementId. The map is created on the first load that passes validation, filled
     * by onSplashAdLoad, and emptied by show() and destroy().
     */
    public ConcurrentMap<String, TTSplashAd> splashAds;
    /**
     * A mutable static shared by every instance; it is put in front of the onSplashAdLoad,
     * onAdShow, onAdSkip and onAdTimeOver log lines.
     */
    public static String logPrefix = "Jad-TikTok: ";

    public static final String TIMEOUT_KEY = "Timeout";
    public static final String WIDTH_KEY = "Width";
    public static final String HEIGHT_KEY = "Height";
    /**
     * Set to -1 in loadSplashAd2 before each request and sent unchanged by reportBidPrice and
     * reportInteraction.
     */
    public int ecpm;
    public String slotId;
    public String traceId;
    public jad_fs loadParams;

    @Override
    public void loadAd(Activity context, jad_fs params, jad_an.jad_bo.jad_an.jad_an.jad_cp.jad_an_2 listener, jad_jw callback) {
        super.loadAd(context, params, listener, callback);

        jad_qd.a("[load] TTSplash load ");
        // The call is rejected before anything is stored. This check uses the inherited
        // loadListener field, not the listener parameter.
        if (context == null || context.isFinishing()) {
            jad_qd.b("[load] TTSplash load failed, activity is empty");
            if (loadListener != null){
                loadListener.jad_an(callback, mPlacementId, "TT activity is empty");
            }
            return;
        }

        if(TextUtils.isEmpty(mPlacementId)) {
            jad_qd.b("[load] TTSplash PlacementId is empty");
            if (loadListener != null){
                loadListener.jad_an(callback, mPlacementId, "TT PlacementId is empty");
            }
            return;
        }
        if(splashAds == null){
            splashAds = new ConcurrentHashMap<>();
        }
        // Stored only after validation, so a rejected call keeps the earlier loadParams and
        // slotId.
        loadParams = params;
        slotId = params.d();
        initSdk(context, params);

        if (adNative == null) {  // init failed
            if (loadListener != null){
                loadListener.jad_an(callback, mPlacementId, "TT ad is empty");
            }
            return;
        }
        // mPlacementId also serves as the SDK code id of the slot.
        loadSplashAd2(context, mPlacementId, params);
    }

    @Override
    public void onSplashAdLoad(TTSplashAd ad) {
        jad_qd.a("[load] TTSplash load success, pid: "+mPlacementId);
        // An ad that arrives after destroy() is dropped and reported as a failure, with the same
        // message as a missing activity.
        if (isDestroyed) {
            if (loadListener != null){
                loadListener.jad_an(getCallback(), mPlacementId, "TT activity is empty");
            }
            return;
        }

        if (ad == null) {
            jad_qd.b("TTSplash ad Load Failed,result ad is null");

            if (loadListener != null){
                loadListener.jad_an(getCallback(), mPlacementId, "TT ad is empty");
            }
            return;
        }

        // A second load for the same placement replaces the earlier ad if it has not been shown.
        splashAds.put(mPlacementId, ad);
        jad_qd.a(logPrefix + "Splash ad onSplashAdLoad");
        if (loadListener != null){
            loadListener.jad_an(getCallback(), mPlacementId, this);
        }
        reportRequestAd();
    }

    @Override
    public void show(Activity context, ViewGroup adLayout) {
        // isReady is also false after destroy, so a destroyed adapter reports show error 21
        // instead of showing.
        if(!isReady()){
            onInsRenderFailed(JadErrorBuilder.buildShowError("Splash", mAdapterName, 21, "SplashAd not ready"));
            return;
        }
        try {
            TTSplashAd splashAd = splashAds.get(mPlacementId);
            // The ad is removed before use, so it is used up even if attaching its view throws; a
            // second show() then fails the isReady check.
            splashAds.remove(mPlacementId);
            View splashView = splashAd.getSplashView();
            // A View that still has a parent cannot be added to another ViewGroup, so it is
            // detached first; adLayout is then cleared so that the splash view becomes its only
            // child.
            if(splashView.getParent() instanceof ViewGroup){
                ViewGroup parent = (ViewGroup) splashView.getParent();
                parent.removeView(splashView);
            }
            adLayout.removeAllViews();
            adLayout.addView(splashView);
            // The interaction listener is set only after the view is in place. Any exception in
            // these steps, including one from a null adLayout, becomes show error 22 carrying the
            // exception message.
            splashAd.setSplashInteractionListener(this);
        }catch (Exception e){
            onInsRenderFailed(JadErrorBuilder.buildShowError("Splash", mAdapterName, 22, e.getMessage()));
        }
    }


    @Override
    public boolean isReady() {
        // True only for a live adapter with a non-empty placement whose ad is stored and not yet
        // shown.
        return !isDestroyed && !TextUtils.isEmpty(mPlacementId) && splashAds != null && splashAds.containsKey(mPlacementId);
    }

    /**
     * adNative is created from the activity only while it is null, when the SDK is available and
     * TTAdManagerHolder.sInit is true after the init call.
     */
    private void initSdk(Activity activity, jad_fs params) {
        jad_qd.a("[load] TTSplash init ");
        if (TTAdManagerHolder.isSdkAvailable()) {
            TTAdManagerHolder.initIfContextPresent(activity.getApplication(), params.d());
            if(adNative == null && TTAdManagerHolder.sInit){
                adNative = TTAdManagerHolder.getAdManager().createAdNative(activity);
            }
        }
    }

    /**
     * Returns the pixel width from the display metrics of the context's resources.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    @Override
    public void destroy() {
        // Drops the stored ads and clears adNative, which makes a pending load Runnable return
        // without sending a request.
        super.destroy();
        jad_qd.a("[load] TTSplash destroy ");
        if (splashAds != null) {
            splashAds.clear();
        }
        adNative = null;
    }

    private void loadSplashAd2(Activity activity, String codeId, jad_fs params) {

        // Each parameter read is guarded: a getter that throws leaves 0, and any value of 0 or
        // below means a default applies.
        int timeout = 0;
        try {
            timeout = params.i();
        }catch (Exception ignore){

        }
        int expressViewWidth = 0;
        try {
            expressViewWidth = (int) params.j();
        }catch (Exception ignore){

        }
        // A width that is not positive falls back to the activity's screen width; for example, 0
        // from params.j() on a display 1080 pixels wide gives 1080.
        if(expressViewWidth <= 0){
            expressViewWidth = activity.getResources().getDisplayMetrics().widthPixels;
        }
        int expressViewHeight = 0;
        try {
            expressViewHeight = (int) params.e();
        }catch (Exception ignore){

        }
        if(expressViewHeight <= 0){
            expressViewHeight = activity.getResources().getDisplayMetrics().heightPixels;
        }

        this.ecpm = -1;
        jad_qd.a("[load] TTSplash load native ad, pid: "+codeId);
        // The size is set through the image accepted size rather than an express view size.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(expressViewWidth, expressViewHeight)
                .build();
        this.traceId = jad_kv.a();
        // Copied into a final local so that the Runnable can read it.
        final int splashTimeout = timeout;
        // adNative is read when the runnable runs, not when it is handed over; destroy() may have
        // cleared it by then, and the load is dropped.
        jad_an.jad_bo.jad_an.jad_an.jad_pc.jad_jw.jad_hu(new Runnable() {

            @Override
            public void run() {
                if (getAdNative() == null) {
                    return;
                }

                // A timeout of 0 or below, including one left at 0 by a failed read, uses the
                // overload without a timeout.
                if (splashTimeout <= 0) {
                    getAdNative().loadSplashAd(adSlot, TTSplash.this);
                } else {
                    getAdNative().loadSplashAd(adSlot, TTSplash.this, splashTimeout);
                }
            }
        });
        // Sent as soon as the Runnable is handed over, which may be before the SDK request has
        // run.
        reportAdSize();
    }

    @Override
    public void onError(int code, String message) {
        jad_qd.b("[load] TTSplash load error, pid: " + mPlacementId + ", code: " + code + ", message: " + message);
        if (isDestroyed) {
            return;
        }
        if (loadListener != null){
            loadListener.jad_an(getCallback(), mPlacementId, message);
        }
    }

    @Override
    public void onTimeout() {
        if (isDestroyed) {
            return;
        }
        if (loadListener != null){
            loadListener.jad_an(getCallback(), mPlacementId, "TT load timeout");
        }
    }

    @Override
    public void onAdShow(View view, int type) {
        if (isDestroyed) {
            return;
        }
        jad_qd.a(logPrefix + "Splash ad onAdShow");
        // Exposure is signalled before the price report is sent.
        onInsExposure();
        reportBidPrice();
    }

    @Override
    public void onAdClicked(View view, int type) {
        if (isDestroyed) {
            return;
        }
        // A click ends the splash: it is reported and forwarded as a click, then at once as a
        // close.
        reportInteraction(jad_cp.jad_cp_2.AD);
        onInsClicked();
        reportInteraction(jad_cp.jad_cp_2.CLOSE);
        onInsClosed();
    }

    @Override
    public void onAdSkip(){
        if (isDestroyed) {
            return;
        }
        jad_qd.a(logPrefix + "Splash ad onAdSkip");
        // Skip and time-over both close the ad, calling onInsClosed before the CLOSE report is
        // sent.
        onInsClosed();
        reportInteraction(jad_cp.jad_cp_2.CLOSE);
    }

    @Override
    public void onAdTimeOver() {
        if (isDestroyed) {
            return;
        }
        jad_qd.a(logPrefix + "Splash ad onAdTimeOver");
        onInsClosed();
        reportInteraction(jad_cp.jad_cp_2.CLOSE);
    }

    private TTAdNative getAdNative() {
        return adNative;
    }

    @Override
    public void jad_an() {
        jad_qd.a("[load] TTSplash b & w, pid: "+mPlacementId);
        if(!isDestroyed){
            onInsLoadSuccess(jad_pc.jad_fs(0.0));
            onInsRenderSuccess(splashAds.get(mPlacementId).getSplashView(), this);
        }
    }

    @Override
    public void jad_an(String s) {
        jad_qd.a("[load] TTSplash b & f, pid: "+mPlacementId);
        if(isDestroyed){
            return;
        }

    }

    private void setEcpm(int ecpm) {
        this.ecpm = ecpm;
    }

    private int getEcpm() {
        return ecpm;
    }

    private void reportRequestAd() {
        // Sent only for a non-null ad on a live adapter, after the listener has been told of
        // success.
        jad_an.jad_bo.jad_an.jad_an.jad_hu.jad_fs.jad_an(slotId, traceId, mPlacementId, jad_cp.jad_fs.TIKTOK, jad_cp.jad_bo.SPLASH);
    }

    private void reportAdSize() {
        // Reads loadParams directly rather than the screen-size fallbacks chosen in loadSplashAd2,
        // so values that are not positive are reported as they were given.
        jad_an.jad_bo.jad_an.jad_an.jad_hu.jad_fs.jad_bo(slotId, traceId, mPlacementId, jad_cp.jad_fs.TIKTOK, jad_cp.jad_bo.SPLASH, (int)loadParams.e(), (int)loadParams.j());
    }

    private void reportBidPrice() {
        jad_an.jad_bo.jad_an.jad_an.jad_hu.jad_fs.jad_an(slotId, traceId, mPlacementId, jad_cp.jad_fs.TIKTOK, jad_cp.jad_bo.SPLASH, ecpm);
    }

    private void reportInteraction(jad_cp.jad_cp_2 action) {
        // Shares its traceId with the other reports of the latest load.
        jad_an.jad_bo.jad_an.jad_an.jad_hu.jad_fs.jad_an(slotId, traceId, mPlacementId, jad_cp.jad_fs.TIKTOK, jad_cp.jad_bo.SPLASH, ecpm, action);
    }
}
