/*
 * Base for ad events that keeps the hosting activity, the rendered ad view and the event callback
 * in weak references, so this object does not keep them alive. loadAd records the activity,
 * placement id, load listener and callback. Each onIns* hook forwards to the callback, tagged with
 * that placement id, and does nothing once the callback has been collected. Subclasses render
 * through show and report progress through these hooks; destroy marks the instance destroyed and
 * drops the view.
 */
package com.jd.ad.sdk.core.event;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.jd.ad.sdk.model.error.JadError;

import jadsdk.internal.core.base.event.LoadListener;
import jadsdk.internal.core.base.event.AdEvent;
import jadsdk.internal.core.base.ad.callback.AdEventCallback;
import jadsdk.internal.core.base.ad.BaseAdEvent;
import jadsdk.internal.core.base.model.AdLoadResult;
import jadsdk.internal.core.base.model.AdSlot;
import jadsdk.internal.core.base.util.ActivityUtils;

import java.lang.ref.WeakReference;

public abstract class CustomAdEvent extends BaseAdEvent implements AdEvent {
    /**
     * Weak so a finished activity can be collected; read it through getActivity rather than
     * directly.
     */
    public WeakReference<Activity> activityWeakReference;

    public boolean isDestroyed;

    /**
     * 已渲染的广告视图
     */
    public WeakReference<View> mAdView;

    public String mPlacementId;

    public LoadListener loadListener;

    public WeakReference<AdEventCallback> callback;

    @Override
    public void destroy() {
        // Only the view is dropped; activity, callback and placement id stay until the next loadAd
        // overwrites them.
        isDestroyed = true;
        mAdView = null;
    }

    public Activity getActivity() {
        // Yields null when no load has happened, the activity was collected, or ActivityUtils
        // reports it no longer alive.
        return activityWeakReference != null && activityWeakReference.get() != null
                && ActivityUtils.isActivityAlive(activityWeakReference.get())
                ? activityWeakReference.get() : null;
    }

    @Override
    public synchronized View getAdView() {
        return mAdView != null && mAdView.get() != null ? mAdView.get() : null;
    }

    public AdEventCallback getCallback() {
        return callback != null && callback.get() != null ? callback.get() : null;
    }

    @Override
    public void loadAd(Activity activity, AdSlot jadSlot, LoadListener loadListener, AdEventCallback callback) {
        activityWeakReference = new WeakReference<>(activity);
        // Resets the flag so an instance destroyed earlier can be loaded again.
        isDestroyed = false;
        mPlacementId = jadSlot.getPlacementId();
        this.loadListener = loadListener;
        // Held weakly, so the caller must keep its own strong reference or every later event is
        // silently dropped.
        this.callback = new WeakReference<>(callback);
    }

    @Override
    public void onInsClicked() {
        if (getCallback() != null) {
            getCallback().onAdClicked(mPlacementId);
        }
    }

    @Override
    public void onInsClosed() {
        if (getCallback() != null) {
            getCallback().onAdClosed(mPlacementId);
        }
    }

    @Override
    public synchronized void onInsExposure() {
        if (getCallback() != null) {
            getCallback().onAdExposure(mPlacementId);
        }
    }

    @Override
    public synchronized void onInsLoadFailed(final JadError error) {
        if (getCallback() != null) {
            getCallback().onAdLoadFailed(mPlacementId, error);
        }
    }

    @Override
    public synchronized void onInsLoadSuccess(AdLoadResult result) {
        if (getCallback() != null) {
            getCallback().onAdLoadSuccess(mPlacementId, result);
        }
    }

    @Override
    public synchronized void onInsRenderFailed(JadError error) {
        if (getCallback() != null) {
            getCallback().onAdRenderFailed(mPlacementId, error);
        }
    }

    @Override
    public synchronized void onInsRenderSuccess(Object obj, CustomAdEvent adEvent) {
        if (getCallback() != null) {
            // Any non-View render result clears the stored view, so getAdView then returns null;
            // nothing is stored when no callback is left.
            if (obj instanceof View) {
                setAdView((View) obj);
            } else {
                setAdView(null);
            }
            getCallback().onAdRenderSuccess(mPlacementId, obj, adEvent);
        }
    }

    /**
     * 实现类直接进行广告渲染
     */
    public abstract void show(Activity activity, ViewGroup container);

    public void setAdView(View view) {
        // A null view is still wrapped, which getAdView reads as null.
        mAdView = new WeakReference<>(view);
    }

}
