/*
 * Loads one interaction express ad through the TTAdNative API and drives it through the inherited
 * jad_an_2 cycle of load, render, show and destroy. loadAd checks the activity and mPlacementId
 * and gets adNative from initSdk; loadExpressAd then requests one ad, keeps the first result in
 * expressAd and hands this adapter to the load listener. Nothing renders until the no-argument
 * jad_an() override binds InnerAdInteractionListener and calls render(). After that, the render,
 * show, click and dismiss callbacks feed the inherited onIns* methods. Every report call shares
 * slotId, traceId and ecpm, which loadAd and loadExpressAd set again on each load.
 */
package com.jd.ad.sdk.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.jd.ad.sdk.model.error.JadErrorBuilder;

import jad_an.jad_bo.jad_an.jad_an.jad_fs.jad_bo.jad_jw;
import jad_an.jad_bo.jad_an.jad_an.jad_fs.jad_cp;
import jad_an.jad_bo.jad_an.jad_an.jad_ly.jad_cp.jad_an_2;
import jad_an.jad_bo.jad_an.jad_an.jad_mz.jad_fs;
import jad_an.jad_bo.jad_an.jad_an.jad_pc.jad_kv;
import jad_an.jad_bo.jad_an.jad_an.jad_pc.jad_pc;
import jad_an.jad_bo.jad_an.jad_an.jad_pc.jad_qd;

import java.lang.ref.WeakReference;
import java.util.List;

public class TTInterstitial extends jad_an_2 {
    
    /**
     * Set to -1 in loadExpressAd before every request; this is the value that reportBidPrice and
     * reportAction send.
     */
    public int ecpm;
    public String slotId;
    /**
     * Takes a fresh value from jad_kv.a() on each request, so the size, request, price and action
     * reports of one load all carry the same traceId.
     */
    public String traceId;
    /**
     * Kept so that reportAdSize can read the params after loadAd has returned.
     */
    public jad_fs loadParams;

    /**
     * Holds the first ad of the latest successful load; show, destroy and jad_an() all skip it
     * while it is null.
     */
    public TTNativeExpressAd expressAd;

    /**
     * Reused by later loads on this instance, because initSdk only creates it while it is still
     * null.
     */
    public TTAdNative adNative;

    @Override
    public void loadAd(final Activity context, jad_fs params, jad_an.jad_bo.jad_an.jad_an.jad_cp.jad_an_2 loadListener, jad_jw callback) {
        super.loadAd(context, params, loadListener, callback);
        jad_qd.a("[load] TTInterstitial load ");
        if (context == null || context.isFinishing()) {
            jad_qd.b("[load] TTInterstitial load failed, activity is empty");
            if (loadListener != null){
                loadListener.jad_an(callback, mPlacementId, "TT activity is empty");
            }
            return;
        }
        loadParams = params;
        // Read before the placement check so that report calls carry it; params.d() is also the
        // value initSdk passes to TTAdManagerHolder.
        slotId = params.d();
        if(TextUtils.isEmpty(mPlacementId)){
            // EMPTY PLACEMENT ID
            jad_qd.b("[load] TTInterstitial PlacementId is empty");
            if (loadListener != null){
                loadListener.jad_an(callback, mPlacementId, "TT PlacementId is empty");
            }
        }else {
            initSdk(context, params);

            // adNative stays null when the SDK is unavailable, its init failed or createAdNative returned null.
            if (adNative == null) {  // init failed
                if(loadListener != null){
                    loadListener.jad_an(callback, mPlacementId, "TT ad is empty");
                }
            }else{
                // params.j() and params.e() are truncated to int and become the accepted express
                // view width and height of the slot.
                loadExpressAd(mPlacementId, (int) params.j(), (int) params.e());
            }
        }
    }

    @Override
    public void show(Activity context, ViewGroup adLayout) {
        // Ignores both arguments and shows on getActivity(); nothing happens until a load has set
        // expressAd.
        if(expressAd != null){
            expressAd.showInteractionExpressAd(getActivity());
        }
    }

    @Override
    public void destroy(){
        super.destroy();
        jad_qd.a("[load] TTInterstitial destroy");
        // Once this is set, onError, jad_an() and the two render callbacks stay silent.
        isDestroyed = true;
        if(expressAd != null) {
            expressAd.destroy();
        }
    }
    /**
     * Does nothing unless TTAdManagerHolder.isSdkAvailable() is true. adNative is created from the
     * activity, not the application, and only while it is null and TTAdManagerHolder.sInit is true
     * after the init call.
     */
    private void initSdk(Activity activity, jad_fs params) {
        jad_qd.a("[load] TTInterstitial init ");
        if (TTAdManagerHolder.isSdkAvailable()) {
            TTAdManagerHolder.initIfContextPresent(activity.getApplication(), params.d());
            if(adNative == null && TTAdManagerHolder.sInit){
                adNative = TTAdManagerHolder.getAdManager().createAdNative(activity);
            }
        }
    }
    private void loadExpressAd(String codeId, int expressViewWidth, int expressViewHeight) {
        jad_qd.a("[load] TTInterstitial load Express ad, pid: " + mPlacementId);
        // Asks for one ad with deep links enabled, sized through the express view accepted size.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .build();
        traceId = jad_kv.a();
        // Reset before the request so that reports of this load never carry an earlier value.
        ecpm = -1;
        adNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list is reported to the listener as a failure.
                if (ads == null || ads.size() == 0) {
                    if(loadListener != null){
                        loadListener.jad_an(getCallback(), mPlacementId, "TT ad is empty");
                    }
                    return;
                }
                // When the list holds several ads, only the first is used; it is stored here but
                // not rendered.
                expressAd = ads.get(0);
                if(loadListener != null){
                    loadListener.jad_an(getCallback(), mPlacementId, TTInterstitial.this);
                }
                // The request report is sent only for a non-empty result, after the listener has
                // been told of success.
                reportRequestAd();
            }

            @Override
            public void onError(int code, String message) {
                // Errors that arrive after destroy() are dropped without logging or notifying
                // anyone.
                if(!isDestroyed) {
                    jad_qd.b("[load] TTInterstitial load error, pid: " + mPlacementId + ", code: " + code + ", message: " + message);
                    if(loadListener != null){
                        loadListener.jad_an(getCallback(), mPlacementId, message);
                    }
                }
            }
        });
        // Called once loadInteractionExpressAd returns, whether or not the load later succeeds.
        reportAdSize();
    }



    @Override
    public void jad_an() {
        jad_qd.a("[load] TTInterstitial b & w, pid: " + mPlacementId);
        if(!isDestroyed){
            onInsLoadSuccess(jad_pc.jad_fs(0.0));
            if(expressAd != null){
                bindInteraction(expressAd, this);
                expressAd.render();
            }
        }
    }

    @Override
    public void jad_an(String s) {
        jad_qd.a("[load] TTInterstitial b & f, pid: " + mPlacementId);
    }

    /**
     * The SDK holds the adapter only weakly, through InnerAdInteractionListener. Because this
     * method is static, the anonymous download listener captures no adapter reference.
     */
    public static void bindInteraction(TTNativeExpressAd expressAd, final TTInterstitial splash) {
        expressAd.setExpressInteractionListener(new InnerAdInteractionListener(splash));
        // The download listener is attached only when getInteractionType() returns 4, and each of
        // its callbacks just passes a fixed message to jad_qd.a.
        if(expressAd.getInteractionType() == 4){
            expressAd.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                    jad_qd.a("[download] TTInterstitial 点击开始下载");
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    jad_qd.a("[download] TTInterstitial 下载中，点击暂停");
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    jad_qd.a("[download] TTInterstitial 下载暂停，点击继续");
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    jad_qd.a("[download] TTInterstitial 下载失败，点击重新下载");
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    jad_qd.a("[download] TTInterstitial 点击安装");
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    jad_qd.a("[download] TTInterstitial 安装完成，点击图片打开");
                }
            });
        }
    }

    /**
     * A WeakReference keeps the listener set on the SDK ad from holding the adapter reachable;
     * once the adapter is collected, every callback does nothing.
     */
    private static class InnerAdInteractionListener implements TTNativeExpressAd.AdInteractionListener{

        public WeakReference<TTInterstitial> interstitialRef;

        public InnerAdInteractionListener(TTInterstitial bannerEvent){
            interstitialRef = new WeakReference<>(bannerEvent);
        }
        @Override
        public void onAdClicked(View view, int type) {
            if(interstitialRef.get() != null){
                // The AD action is reported before onInsClicked is forwarded.
                interstitialRef.get().reportAction(jad_cp.jad_cp_2.AD);
                interstitialRef.get().onInsClicked();
            }
        }

        @Override
        public void onAdShow(View view, int type) {
            if(interstitialRef.get() != null){
                // The price report, carrying the ecpm of -1 set at load, goes out before
                // onInsExposure.
                interstitialRef.get().reportBidPrice();
                interstitialRef.get().onInsExposure();
            }
        }

        @Override
        public void onRenderFail(View view, String message, int code) {
            TTInterstitial interstitial = interstitialRef.get();
            // Unless the adapter is destroyed, a render failure becomes a show error with code 20
            // and the SDK code in its message.
            if(interstitial != null && !interstitial.isDestroyed){
                interstitial.onInsRenderFailed(JadErrorBuilder.buildShowError("Banner", "TikTokInterstitial", 20, "Render Failed with code "+code));
            }
        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {
            if(interstitialRef == null|| interstitialRef.get() == null){
                return;
            }
            TTInterstitial bannerEvent = interstitialRef.get();
            if(!bannerEvent.isDestroyed){
                // Passes the view rendered by the SDK, together with the adapter itself, to the
                // inherited success handler.
                bannerEvent.onInsRenderSuccess(view, bannerEvent);
            }
        }

        @Override
        public void onAdDismiss() {
            if(interstitialRef.get() != null){
                // A dismissal is reported as CLOSE and then forwarded to onInsClosed.
                interstitialRef.get().reportAction(jad_cp.jad_cp_2.CLOSE);
                interstitialRef.get().onInsClosed();
            }

        }
    }

    private void setEcpm(int ecpm) {
        this.ecpm = ecpm;
    }

    private int getEcpm() {
        return ecpm;
    }

    private void reportRequestAd() {
        jad_an.jad_bo.jad_an.jad_an.jad_hu.jad_fs.jad_an(slotId, traceId, mPlacementId, jad_cp.jad_fs.TIKTOK, jad_cp.jad_bo.INTERSTITIAL);
    }

    private void reportAdSize() {
        // Sends loadParams.e() and then loadParams.j(), each truncated to int; loadAd sets
        // loadParams before any request is made.
        jad_an.jad_bo.jad_an.jad_an.jad_hu.jad_fs.jad_bo(slotId, traceId, mPlacementId, jad_cp.jad_fs.TIKTOK, jad_cp.jad_bo.INTERSTITIAL, (int)loadParams.e(), (int)loadParams.j());
    }

    private void reportBidPrice() {
        jad_an.jad_bo.jad_an.jad_an.jad_hu.jad_fs.jad_an(slotId, traceId, mPlacementId, jad_cp.jad_fs.TIKTOK, jad_cp.jad_bo.INTERSTITIAL, ecpm);
    }

    private void reportAction(jad_cp.jad_cp_2 action) {
        jad_an.jad_bo.jad_an.jad_an.jad_hu.jad_fs.jad_an(slotId, traceId, mPlacementId, jad_cp.jad_fs.TIKTOK, jad_cp.jad_bo.INTERSTITIAL, ecpm, action);
    }
}
