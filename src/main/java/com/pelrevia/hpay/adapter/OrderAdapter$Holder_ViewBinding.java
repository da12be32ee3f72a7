/*
 * Binds each view field of OrderAdapter.Holder to the view with the matching id inside a row, and
 * clears those fields again on unbind. The constructor fills all twelve fields. unbind nulls them
 * and drops the holder, so this instance can be unbound only once.
 */
package com.pelrevia.hpay.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrevia.hpay.R;

public class OrderAdapter$Holder_ViewBinding implements Unbinder {
  /**
   * Holder being bound; set to null by unbind.
   */
  private OrderAdapter.Holder target;

  @UiThread
  public OrderAdapter$Holder_ViewBinding(OrderAdapter.Holder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing under source or the view has another type; the
    // quoted text names the field in that error.
    target.mIvlock = Utils.findRequiredViewAsType(source, R.id.iv_lock, "field 'mIvlock'", ImageView.class);
    target.mLlup = Utils.findRequiredViewAsType(source, R.id.ll_up, "field 'mLlup'", LinearLayout.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mTag = Utils.findRequiredViewAsType(source, R.id.tag, "field 'mTag'", TextView.class);
    target.mStatus = Utils.findRequiredViewAsType(source, R.id.status, "field 'mStatus'", TextView.class);
    target.mGiven = Utils.findRequiredViewAsType(source, R.id.given, "field 'mGiven'", TextView.class);
    target.mStarttime = Utils.findRequiredViewAsType(source, R.id.starttime, "field 'mStarttime'", TextView.class);
    target.mEndtime = Utils.findRequiredViewAsType(source, R.id.endtime, "field 'mEndtime'", TextView.class);
    target.mTarget = Utils.findRequiredViewAsType(source, R.id.target, "field 'mTarget'", TextView.class);
    target.mMoney = Utils.findRequiredViewAsType(source, R.id.money, "field 'mMoney'", TextView.class);
    target.mSn = Utils.findRequiredViewAsType(source, R.id.sn, "field 'mSn'", TextView.class);
    target.tv_submit = Utils.findRequiredViewAsType(source, R.id.tv_submit, "field 'tv_submit'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderAdapter.Holder target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the row's views from the holder.
    target.mIvlock = null;
    target.mLlup = null;
    target.mName = null;
    target.mTag = null;
    target.mStatus = null;
    target.mGiven = null;
    target.mStarttime = null;
    target.mEndtime = null;
    target.mTarget = null;
    target.mMoney = null;
    target.mSn = null;
    target.tv_submit = null;
  }
}
