/*
 * Wires ColdActivity's title text, image button and check button into its fields, and routes
 * clicks on three of them to onViewClicked. The one-argument constructor binds against the
 * activity's decor view. The two-argument one looks up each view through Utils, which fails when a
 * view is missing or has the wrong type. It keeps the clickable views so that unbind can detach
 * their listeners. unbind clears the target's fields and listeners and may run only once.
 */
package com.pelrevia.hpay.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrevia.hpay.R;

/**
 * Binds ColdActivity's fields and click handler to its views (written by hand in ButterKnife's generated style).
 */
public class ColdActivity_ViewBinding implements Unbinder {
  private ColdActivity target;

  /**
   * Holds the top_left view so unbind can remove its click listener.
   */
  private View view2131755626;

  private View viewTopRightBtn;

  private View viewBtCheck;

  @UiThread
  public ColdActivity_ViewBinding(ColdActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ColdActivity_ViewBinding(final ColdActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.top_left, "field 'top_left' and method 'onViewClicked'");
    target.top_left = Utils.castView(view, R.id.top_left, "field 'top_left'", TextView.class);
    view2131755626 = view;
    // DebouncingOnClickListener filters out repeated rapid taps before onViewClicked sees them.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The title is not clickable, so no view reference is kept for it.
    target.mTopTitle = Utils.findRequiredViewAsType(source, R.id.top_title, "field 'mTopTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.top_right_btn, "field 'mTopRightBtn' and method 'onViewClicked'");
    target.mTopRightBtn = Utils.castView(view, R.id.top_right_btn, "field 'mTopRightBtn'", ImageView.class);
    viewTopRightBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_check, "field 'mBtCheck' and method 'onViewClicked'");
    target.mBtCheck = Utils.castView(view, R.id.bt_check, "field 'mBtCheck'", Button.class);
    viewBtCheck = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ColdActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.top_left = null;
    target.mTopTitle = null;
    target.mTopRightBtn = null;
    target.mBtCheck = null;

    // The anonymous listeners capture target, so removing them stops the views from holding the
    // activity.
    view2131755626.setOnClickListener(null);
    view2131755626 = null;
    viewTopRightBtn.setOnClickListener(null);
    viewTopRightBtn = null;
    viewBtCheck.setOnClickListener(null);
    viewBtCheck = null;
  }
}
