/*
 * Fills AlertItemDialog's @BindView fields from a view tree and clears them again.
 * ButterKnife.bind on the dialog uses this class, which is why onCreate calls it after
 * setContentView. Each lookup is required: a missing id or a view of another type throws, with the
 * quoted field description in the message.
 */
package com.pelrevia.hpay.utils;

import am.widget.shapeimageview.ShapeImageView;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrevia.hpay.R;

public class AlertItemDialog_ViewBinding implements Unbinder {
  private AlertItemDialog target;

  @UiThread
  public AlertItemDialog_ViewBinding(AlertItemDialog target) {
    // Uses the window's decor view as the search root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AlertItemDialog_ViewBinding(AlertItemDialog target, View source) {
    // Kept so unbind can reach the dialog; null afterwards marks the binding as cleared.
    this.target = target;

    target.mIvBank = Utils.findRequiredViewAsType(source, R.id.iv_bank, "field 'mIvBank'", ShapeImageView.class);
    target.mCardName = Utils.findRequiredViewAsType(source, R.id.card_name, "field 'mCardName'", TextView.class);
    target.mCard = Utils.findRequiredViewAsType(source, R.id.card, "field 'mCard'", TextView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mIvBg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'mIvBg'", ImageView.class);
    target.mBellDay = Utils.findRequiredViewAsType(source, R.id.bell_day, "field 'mBellDay'", TextView.class);
    target.mPayDay = Utils.findRequiredViewAsType(source, R.id.pay_day, "field 'mPayDay'", TextView.class);
    target.mTake = Utils.findRequiredViewAsType(source, R.id.take, "field 'mTake'", TextView.class);
    target.mRoot_layout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'mRoot_layout'", LinearLayout.class);
    target.frame_list_card_item = Utils.findRequiredViewAsType(source, R.id.frame_list_card_item, "field 'frame_list_card_item'", LinearLayout.class);
    target.mLimit = Utils.findRequiredViewAsType(source, R.id.limit, "field 'mLimit'", TextView.class);
  }

  /**
   * Nulls every bound field so the dialog stops holding its views.
   */
  @Override
  @CallSuper
  public void unbind() {
    AlertItemDialog target = this.target;
    // A second unbind fails here instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvBank = null;
    target.mCardName = null;
    target.mCard = null;
    target.mName = null;
    target.mIvBg = null;
    target.mBellDay = null;
    target.mPayDay = null;
    target.mTake = null;
    target.mRoot_layout = null;
    target.frame_list_card_item = null;
    target.mLimit = null;
  }
}
