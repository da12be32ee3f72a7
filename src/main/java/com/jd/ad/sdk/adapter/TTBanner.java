/*
 * Adapts a banner express ad from TTAdSdk to the CustomAdEvent flow. loadAd checks the activity
 * and placement id, initializes the SDK through TTAdManagerHolder and requests one banner; the SDK
 * answers through onNativeExpressAdLoad or onError on this object. Rendering waits for onBidWin,
 * which attaches an InnerAdInteractionListener and calls render; its onRenderSuccess stores the
 * view in adView, which show then places in the caller's container. requestId, sessionId and index
 * are shared by the report methods, so each report refers to the latest request, and callbacks
 * that arrive after destroy are dropped through isDestroyed.
 */
package com.jd.ad.sdk.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.jd.ad.sdk.core.event.CustomAdEvent;
import com.jd.ad.sdk.model.error.JadErrorBuilder;

import adsdk.common.util.text.StringUtil;
import adsdk.core.ad.base.listener.AdLoadListener;
import adsdk.core.ad.base.model.callback.AdCallback;
import adsdk.core.ad.base.model.AdInfo;
import adsdk.core.ad.base.request.AdRequest;
import adsdk.core.ad.base.util.IdGenerator;
import adsdk.core.ad.base.util.PriceUtil;
import adsdk.core.ad.base.util.JadLogger;
import adsdk.core.ad.base.report.AdReporter;

import java.lang.ref.WeakReference;
import java.util.List;

public class TTBanner extends CustomAdEvent implements TTAdNative.NativeExpressAdListener{

    public static String TAG = "Jad-TikTok: ";
    /**
     * First ad of the last loaded list; it is rendered on a bid win and released in destroy.
     */
    public TTNativeExpressAd expressAd;
    public List<TTNativeExpressAd> expressAds;

    /**
     * Set only by a successful render; show does nothing while it is null.
     */
    public View adView;

    /**
     * Created lazily by initSdk and kept for later loads on the same banner.
     */
    public TTAdNative adNative;

    public AdRequest loadParams;

    public String requestId;
    /**
     * A new id for each request, linking its request, load, show and click reports.
     */
    public String sessionId;
    /**
     * Reset to -1 before each request and passed to the show and click reports.
     */
    public int index;

    private int getIndex() {
        return index;
    }

    private void setIndex(int index) {
        this.index = index;
    }

    /**
     * A transparent wrapper, so the banner container gets a single child that the layout params
     * can center.
     */
    private FrameLayout createContainer(Activity activity) {
        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.setBackgroundColor(Color.TRANSPARENT);
        return frameLayout;
    }

    @Override
    public void destroy() {
        super.destroy();
        JadLogger.debug("[load] TTBanner destroy ");
        // expressAd is null until a load succeeds, so a destroy before that runs only the base
        // cleanup.
        if (expressAd != null) {
            expressAd.destroy();
        }
    }

    public void reportShow() {
        AdReporter.reportShow(requestId, sessionId, mPlacementId, AdInfo.Platform.TIKTOK, AdInfo.AdFormat.BANNER, index);
    }

    public void reportExpressLoad() {
        // The requested size is cast to int for the report, so a width of 320.5 and a height of
        // 50.0 are sent as 320 and 50.
        AdReporter.reportRequest(requestId, sessionId, mPlacementId, AdInfo.Platform.TIKTOK, AdInfo.AdFormat.BANNER, (int) loadParams.getHeight(), (int) loadParams.getWidth());
    }

    public void reportLoad() {
        AdReporter.reportLoad(requestId, sessionId, mPlacementId, AdInfo.Platform.TIKTOK, AdInfo.AdFormat.BANNER);
    }

    public void reportInteraction(AdInfo.InteractionType interactionType) {
        AdReporter.reportClick(requestId, sessionId, mPlacementId, AdInfo.Platform.TIKTOK, AdInfo.AdFormat.BANNER, index, interactionType);
    }

    @Override
    public void loadAd(Activity activity, AdRequest adRequest, AdLoadListener listener, AdCallback callback) {
        // The listener is also kept in loadListener, because the SDK callbacks arrive later and
        // need it.
        super.loadAd(activity, adRequest, listener, callback);
        JadLogger.debug("[load] TTBanner load ");
        loadListener = listener;
        // A missing or finishing activity fails the load at once, before any SDK work.
        if(null == activity || activity.isFinishing()){
            JadLogger.error("[load] TTBanner load failed, activity is empty");
            if (null != loadListener) {
                loadListener.onLoadFailed(callback, mPlacementId, "TT activity is empty");
            }
            return;
        }
        if (TextUtils.isEmpty(mPlacementId)) {
            JadLogger.error("[load] TTBanner PlacementId is empty");
            if (null != loadListener) {
                loadListener.onLoadFailed(callback, mPlacementId,  "TT PlacementId is empty");
            }
            return;
        }
        loadParams = adRequest;
        requestId = adRequest.getAppId();
        initSdk(activity, adRequest);
        // adNative stays null when the SDK classes are not available or its init failed, and that case is reported as
        // a load failure.
        if(null == adNative){
            if (null != loadListener) {
                loadListener.onLoadFailed(callback, mPlacementId, "TT ad is empty");
            }
            return ;
        }
        requestNativeAd(adRequest);
    }

    private void initSdk(Activity activity, AdRequest adRequest){
        JadLogger.debug("[load] TTBanner init ");
        if(TTAdManagerHolder.isSdkAvailable()){
            // The application context is used for init, while createAdNative below is given the
            // activity.
            TTAdManagerHolder.initIfContextPresent(activity.getApplication(), adRequest.getAppId());
            if(null == adNative && TTAdManagerHolder.sInit){
                // adNative is created once per TTBanner and reused by later loads, only after an
                // init has succeeded (getAdManager throws otherwise); else the load is reported failed.
                adNative = TTAdManagerHolder.getAdManager().createAdNative(activity);
            }
        }
    }

    private void requestNativeAd(AdRequest adRequest){
        JadLogger.debug(StringUtil.builder("[load] TTBanner load native ad, pid: ").append(mPlacementId).toString());
        // Only one ad is requested, with the express view size taken from the request's width and
        // height.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adRequest.getCodeId())
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(adRequest.getWidth(), adRequest.getHeight())
                .build();
        // These are reset before the call, so the request report just after it and every later
        // callback use this request's values.
        sessionId = IdGenerator.generate();
        index = -1;
        adNative.loadBannerExpressAd(adSlot, this);
        reportExpressLoad();
    }

    @Override
    public void onError(int code, String message) {
        StringUtil.append(StringUtil.builder("[load] TTBanner load error, pid: ").append(mPlacementId).append(", code: ").append(code).append(", message: "), message);
        // Errors that arrive after destroy are ignored, so a destroyed banner never reports a
        // failure.
        if (isDestroyed) {
            return;
        }
        if (null != loadListener) {
            loadListener.onLoadFailed(getCallback(), mPlacementId, message);
        }
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
        StringUtil.append(StringUtil.builder("[load] TTBanner load success, pid: "), mPlacementId);
        if (isDestroyed) {
            return;
        }
        // A null or empty list counts as a load failure rather than a success.
        if (list == null || list.size() == 0) {
            if (null != loadListener) {
                loadListener.onLoadFailed(getCallback(), mPlacementId, "TT activity is empty");
            }
            return ;
        }
        expressAds = list;
        // Only the first ad is used, matching the ad count of one set on the slot.
        expressAd = expressAds.get(0);
        if (null != loadListener) {
            loadListener.onLoadSuccess(getCallback(), mPlacementId, this);
        }
        reportLoad();
    }

    @Override
    public void show(Activity activity, ViewGroup bannerContainer) {
        // Nothing is shown until a render has succeeded after a bid win.
        if(null == adView){
            return ;
        }
        try {
            // The view is detached from any earlier parent first, because adding a view that
            // already has a parent throws IllegalStateException.
            if(adView.getParent() != null){
                ((ViewGroup)adView.getParent()).removeView(adView);
            }
            // Existing children are cleared so the container holds only this banner.
            bannerContainer.removeAllViews();
            // These are RelativeLayout params with a center rule, so the banner is centered when
            // bannerContainer is a RelativeLayout.
            final RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            adParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            FrameLayout adContainer = createContainer(activity);
            adContainer.addView(adView);
            bannerContainer.addView(adContainer, adParams);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBidWin() {
        StringUtil.append(StringUtil.builder("[load] TTBanner bid win, pid: "), mPlacementId);
        if (isDestroyed) {
            return;
        }
        // 竞胜，逻辑上报
        onInsLoadSuccess(PriceUtil.formatPrice(0.0));

        // The listener is set before render, so that onRenderSuccess or onRenderFail reaches this
        // banner.
        if (null != expressAd) {
            expressAd.setExpressInteractionListener(new InnerAdInteractionListener(this));
            expressAd.render();
        }
    }

    /**
     * Static so that it holds no banner; the request and view are held weakly, so the SDK's
     * dislike callback does not keep them alive.
     */
    public static void bindDislike(Activity activity, final TTNativeExpressAd ad, final AdRequest adParams, final View adView) {
        if (null == activity || null == ad ) {
            return  ;
        }
        final WeakReference<AdRequest> adRequestWeak = new WeakReference<AdRequest>(adParams);
        final WeakReference<View> adViewWeak = new WeakReference<View>(adView);
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {

            @Override
            public void onSelected(int position, String value) {
                // On a dislike the view is removed from its parent unless the request asks to keep
                // it, and only while both weak references still hold.
                if (adRequestWeak.get() != null && !adRequestWeak.get().isKeepViewOnDislike()) {
                    if (adViewWeak.get() != null && adViewWeak.get().getParent() instanceof ViewGroup) {
                        ((ViewGroup) adViewWeak.get().getParent()).removeView(adViewWeak.get());
                    }
                }
            }

            @Override
            public void onCancel() {  }

            @Override
            public void onRefuse() {  }
        });
    }



    @Override
    public void onBidFail(String reason) {
        // A lost bid starts no rendering, so adView stays null and show does nothing.
        StringUtil.append(StringUtil.builder("[load] TTBanner bid fail, pid: "), mPlacementId);
        if (isDestroyed) {
            return;
        }

    }

    private class InnerAdInteractionListener implements TTNativeExpressAd.ExpressAdInteractionListener {

        /**
         * Weak, so the SDK's listener does not keep a destroyed banner alive.
         */
        public WeakReference<TTBanner> bannerRef;

        private InnerAdInteractionListener(TTBanner banner) {
            this.bannerRef = new WeakReference<TTBanner>(banner);
        }

        @Override
        public void onAdClicked(View view, int type) {
            // Clicks reach the banner callback and the click report only while the banner is still
            // referenced and not destroyed.
            if (bannerRef != null && bannerRef.get() != null) {
                TTBanner banner = bannerRef.get();
                if (!banner.isDestroyed) {
                    banner.onInsClicked();
                    banner.reportInteraction(AdInfo.InteractionType.AD);
                }
            }
        }

        @Override
        public void onAdShow(View view, int type) {
            if (bannerRef != null && bannerRef.get() != null) {
                TTBanner banner = bannerRef.get();
                if (!banner.isDestroyed) {
                    banner.onInsExposure();
                    banner.reportShow();
                }
            }

        }

        @Override
        public void onRenderFail(View view, String message, int code) {
            // A render failure is passed on as a show error with code 20, with the SDK's own code
            // carried in the message.
            TTBanner banner = bannerRef.get();
            if (banner != null && !banner.isDestroyed) {
                banner.onInsRenderFailed(JadErrorBuilder.buildShowError(
                        "Banner",
                        InnerAdInteractionListener.class.getCanonicalName(),
                        20,
                        "Render Failed with code " + code
                ));
            }
        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {
            if (bannerRef != null && bannerRef.get() != null) {
                TTBanner banner = bannerRef.get();
                if (!banner.isDestroyed) {
                    // Storing the rendered view here is what lets a later show call display it.
                    banner.adView = view;
                    // The dislike callback is bound to the rendered view, so a dislike removes it.
                    bindDislike(getActivity(), expressAd, loadParams, view);
                    banner.onInsRenderSuccess(view, TTBanner.this);
                }
            }
        }
    }

}
