/*
 * Adapts a third-party express feed ad SDK to the CustomAdEvent lifecycle. loadAd validates the
 * activity and placement ID, sets up the SDK's native loader and requests one express ad sized to
 * the AdRequest. onNativeExpressAdLoad keeps the first ad and reports load success, but rendering
 * waits for onBiddingWin, which attaches the interaction listener and calls render(). A successful
 * render stores the view in adView for show() and installs the dislike callback. Every report call
 * shares adCode, requestId and adPosition, so these must be set by a request before any report
 * runs.
 */
package com.jd.ad.sdk.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.jd.ad.sdk.core.event.CustomAdEvent;
import com.jd.ad.sdk.model.error.JadError;
import com.jd.ad.sdk.model.error.JadErrorBuilder;

import adsdk.internal.core.base.listener.LoadListener;
import adsdk.internal.core.base.common.callback.AdCallback;
import adsdk.internal.core.base.common.AdEnums;
import adsdk.internal.core.base.request.AdRequest;
import adsdk.internal.core.base.track.AdReporter;
import adsdk.internal.core.base.util.IdGenerator;
import adsdk.internal.core.base.util.Values;
import adsdk.internal.core.base.util.AdLog;
import adsdk.support.common.text.LogMessage;

import java.lang.ref.WeakReference;
import java.util.List;

public class TTFeed extends CustomAdEvent implements TTAdNative.NativeExpressAdListener {

    public static String logTag = "Jad-TikTok: ";
    /**
     * Holds the first ad from the latest load; it is used for rendering, the dislike callback and
     * release in destroy().
     */
    public TTNativeExpressAd expressAd;
    /**
     * Set only when rendering succeeds, so show() does nothing until then.
     */
    public View adView;
    /**
     * Created at most once per instance by initAdManager and reused for later requests.
     */
    public TTAdNative adNative;
    public AdRequest adRequest;
    public String adCode;
    /**
     * Regenerated on every request, so all load, exposure and action reports for one request carry
     * the same ID.
     */
    public String requestId;
    /**
     * Reset to -1 on each request; no other value is assigned to it in this class.
     */
    public int adPosition;

    private int getAdPosition() {
        return adPosition;
    }

    private void setAdPosition(int position) {
        this.adPosition = position;
    }

    // Static helpers used by the listener classes to reach inherited members.
    public static boolean isDestroyedForClick(TTFeed feed) {
        return feed.isDestroyed;
    }

    public static void notifyClicked(TTFeed feed) {
        feed.onInsClicked();
    }

    public static boolean isDestroyedForShow(TTFeed feed) {
        return feed.isDestroyed;
    }

    public static void notifyExposure(TTFeed feed) {
        feed.onInsExposure();
    }

    public static boolean isDestroyedForRenderFail(TTFeed feed) {
        return feed.isDestroyed;
    }

    public static boolean isDestroyedForRenderSuccess(TTFeed feed) {
        return feed.isDestroyed;
    }

    public static void notifyRenderSuccess(TTFeed feed, Object ad, CustomAdEvent event) {
        feed.onInsRenderSuccess(ad, event);
    }

    public static void notifyRenderSuccessWithView(TTFeed feed, Object ad, CustomAdEvent event) {
        feed.onInsRenderSuccess(ad, event);
    }

    public static void notifyRenderFailed(TTFeed feed, JadError error) {
        feed.onInsRenderFailed(error);
    }

    public static View bindAdView(TTFeed feed, View view) {
        feed.adView = view;
        return view;
    }

    @Override
    public void destroy() {
        super.destroy();
        AdLog.info("[load] TTFeed destroy ");
        if (expressAd != null) {
            expressAd.destroy();
        }
    }

    public void reportLoadWithSize() {
        AdReporter.loadWithSize(adCode, requestId, mPlacementId, AdEnums.Platform.TIKTOK,
                AdEnums.AdType.FEED, (int) adRequest.getHeight(), (int) adRequest.getWidth());
    }

    public void reportLoad() {
        AdReporter.load(adCode, requestId, mPlacementId, AdEnums.Platform.TIKTOK,
                AdEnums.AdType.FEED);
    }

    public void reportExposure() {
        AdReporter.exposure(adCode, requestId, mPlacementId, AdEnums.Platform.TIKTOK,
                AdEnums.AdType.FEED, getAdPosition());
    }

    @Override
    public void loadAd(Activity activity, final AdRequest adRequest, final LoadListener loadListener,
                       final AdCallback callback) {
        super.loadAd(activity, adRequest, loadListener, callback);
        AdLog.info("[load] TTFeed load ");
        // The listener is stored before validation, so the early-failure paths below and the later
        // SDK callbacks all report through the same listener.
        this.loadListener = loadListener;
        // A finishing activity is rejected because the loader is created from it and the render
        // callbacks later read the activity.
        if (activity == null || activity.isFinishing()) {
            AdLog.error("[load] TTFeed load failed, activity is empty");
            if (this.loadListener != null) {
                this.loadListener.onLoadFailed(callback, mPlacementId, "TT activity is empty");
            }
            return;
        }
        if (TextUtils.isEmpty(mPlacementId)) {
            AdLog.error("[load] TTFeed PlacementId is empty");
            if (this.loadListener != null) {
                this.loadListener.onLoadFailed(callback, mPlacementId, "TT PlacementId is empty");
            }
            return;
        }
        // The request and its ad code must be stored before the request is sent, because the
        // reporting methods read them.
        this.adRequest = adRequest;
        this.adCode = adRequest.getAdCode();
        initAdManager(activity, adRequest);
        // adNative stays null when the SDK is unavailable or its init failed, and that case is reported as a load
        // failure.
        if (adNative == null) {
            if (this.loadListener != null) {
                this.loadListener.onLoadFailed(callback, mPlacementId, "TT ad is empty");
            }
            return;
        }
        // The float size from the request is truncated to int; for example, 360.9 by 120.5 becomes
        // 360 by 120.
        requestNativeExpressAd(mPlacementId, (int) adRequest.getWidth(), (int) adRequest.getHeight());
    }

    @Override
    public void onError(int code, String message) {
        AdLog.error(LogMessage.start("[load] TTFeed load error, pid: ").append(mPlacementId)
                .append(", code: ").append(code).append(", message: ").append(message).toString());
        // SDK errors that arrive after destroy() are dropped and do not notify the listener.
        if (isDestroyed) {
            return;
        }
        if (loadListener != null) {
            loadListener.onLoadFailed(getCallback(), mPlacementId, message);
        }
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        LogMessage.log(LogMessage.start("[load] TTFeed load success, pid: "), mPlacementId);
        if (isDestroyed) {
            return;
        }
        // A null or empty list counts as a failed load, using the same message as a missing
        // loader.
        if (ads == null || ads.size() == 0) {
            if (loadListener != null) {
                loadListener.onLoadFailed(getCallback(), mPlacementId, "TT ad is empty");
            }
            return;
        }
        // Only one ad is requested through setAdCount(1), so any further elements would be
        // ignored.
        expressAd = ads.get(0);
        if (loadListener != null) {
            loadListener.onLoadSuccess(getCallback(), mPlacementId, this);
        }
        // The load report is sent only after the listener has been notified, and only when the
        // load succeeded.
        reportLoad();
    }

    @Override
    public void onBiddingWin() {
        LogMessage.log(LogMessage.start("[load] TTFeed b & w, pid: "), mPlacementId);
        if (isDestroyed) {
            return;
        }
        // Load success is signalled with a fixed price of 0.0 before rendering starts, so the view
        // arrives later through onRenderSuccess.
        onInsLoadSuccess(Values.of(0.0));
        if (expressAd != null) {
            // The interaction listener is attached before render() so that callbacks from this
            // render reach this instance; the dislike callback follows in onRenderSuccess.
            expressAd.setExpressInteractionListener(new InnerAdInteractionListener(this));
            expressAd.render();
        }
    }

    @Override
    public void onBiddingFail(String winBid) {
        // A lost bid only logs; the loaded ad stays held until destroy().
        LogMessage.log(LogMessage.start("[load] TTFeed b & f, pid: "), mPlacementId);
        if (isDestroyed) {
            return;
        }
    }

    @Override
    public void show(Activity activity, ViewGroup container) {
        // Nothing is shown before onRenderSuccess has set adView.
        if (adView != null) {
            try {
                // A view can have only one parent, so it is detached first; adding it to the
                // container while it is still attached elsewhere would throw.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                // Clearing the container leaves the ad as its only child, centred at its own
                // wrap-content size.
                container.removeAllViews();
                RelativeLayout.LayoutParams rel = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                rel.addRule(RelativeLayout.CENTER_IN_PARENT);
                container.addView(adView, rel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initAdManager(Activity activity, AdRequest adRequest) {
        AdLog.info("[load] TTFeed init ");
        if (TTAdManagerHolder.isSdkAvailable()) {
            // The shared manager is initialised with the application context and ad code; the
            // loader is created only if that initialisation flag is set.
            TTAdManagerHolder.initIfContextPresent(activity.getApplication(), adRequest.getAdCode());
            if (adNative == null && TTAdManagerHolder.sInit) {
                adNative = TTAdManagerHolder.getAdManager().createAdNative(activity);
            }
        }
    }

    private void requestNativeExpressAd(String slotId, int width, int height) {
        AdLog.info(LogMessage.start("[load] TTFeed load native ad, pid: ").append(mPlacementId).toString());
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slotId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(width, height)
                .build();
        requestId = IdGenerator.generate();
        // The request ID and position are reset before loading so that the size report below and
        // any callbacks use this request's values.
        setAdPosition(-1);
        adNative.loadNativeExpressAd(adSlot, this);
        // The size report is sent right after the request is issued, without waiting for its
        // result.
        reportLoadWithSize();
    }

    public static void setupDislikeCallback(Activity activity, TTNativeExpressAd ad,
                                            AdRequest adRequest, View adView, final TTFeed feed) {
        // No callback is installed without an activity or an ad, and in that case a dislike choice
        // cannot close the feed.
        if (activity == null || ad == null) {
            return;
        }
        // Weak references keep the SDK-held callback from pinning the request, the view or the
        // feed after they are released.
        final WeakReference<AdRequest> requestRef = new WeakReference<>(adRequest);
        final WeakReference<View> viewRef = new WeakReference<>(adView);
        final WeakReference<TTFeed> feedRef = new WeakReference<>(feed);
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int i, String s) {
                if (feedRef.get() == null) {
                    return;
                }
                // The view is removed and onInsClosed fires only while the request is still
                // reachable and not closed, but the CLOSE action below is reported whenever the
                // feed itself is still alive.
                if (requestRef.get() != null && !requestRef.get().isClosed()) {
                    if (viewRef.get() != null && viewRef.get().getParent() instanceof ViewGroup) {
                        ((ViewGroup) viewRef.get().getParent()).removeView(viewRef.get());
                    }
                    feedRef.get().onInsClosed();
                }
                feedRef.get().reportAction(AdEnums.Action.CLOSE);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onRefuse() {
            }
        });
    }

    public void reportAction(AdEnums.Action action) {
        AdReporter.action(adCode, requestId, mPlacementId, AdEnums.Platform.TIKTOK,
                AdEnums.AdType.FEED, getAdPosition(), action);
    }


    /**
     * The tt implementation of the event listener.
     * When receive Ad interaction, need to forward the event.
     */
    private class InnerAdInteractionListener implements TTNativeExpressAd.ExpressAdInteractionListener {
        /**
         * A weak reference, so an SDK-retained listener does not keep the feed alive.
         */
        public WeakReference<TTFeed> feedRef;

        private InnerAdInteractionListener(TTFeed feed) {
            this.feedRef = new WeakReference<>(feed);
        }

        @Override
        public void onAdClicked(View view, int type) {
            if (feedRef != null && feedRef.get() != null) {
                TTFeed feed = feedRef.get();
                if (isDestroyedForClick(feed)) {
                    return;
                }
                notifyClicked(feed);
                // The click is forwarded first and then reported as the AD action with the current
                // position.
                feed.reportAction(AdEnums.Action.AD);
            }
        }

        @Override
        public void onAdShow(View view, int type) {
            if (feedRef != null && feedRef.get() != null) {
                TTFeed feed = feedRef.get();
                if (isDestroyedForShow(feed)) {
                    return;
                }
                // The exposure is forwarded and then reported with the current position.
                notifyExposure(feed);
                feed.reportExposure();
            }
        }

        @Override
        public void onRenderFail(View view, String msg, int code) {
            TTFeed feed = feedRef.get();
            if (feed == null || isDestroyedForRenderFail(feed)) {
                return;
            }
            // The error uses the fixed type and code 20, with the SDK's code appended to the
            // message.
            notifyRenderFailed(feed, JadErrorBuilder.buildShowError("Feed", "TikTokBanner", 20,
                    "Render Failed with code " + code));
        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {
            if (feedRef != null && feedRef.get() != null) {
                TTFeed feed = feedRef.get();
                if (isDestroyedForRenderSuccess(feed)) {
                    return;
                }
                // Binding the view first makes it available to show(), which may run once render
                // success is signalled.
                bindAdView(feed, view);
                // The activity, ad and request come from the enclosing instance, not from the
                // weakly held feed.
                setupDislikeCallback(getActivity(), expressAd, adRequest, view, feed);
                // The rendered view is passed as the ad object, with the enclosing instance as the
                // event.
                notifyRenderSuccessWithView(feed, view, TTFeed.this);
            }
        }
    }

}
