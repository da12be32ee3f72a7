/*
 * Looks up OrderActivity's list, its title-bar texts and its two top buttons in the view tree,
 * stores them in the activity's fields, and sends clicks on both buttons to the activity's
 * onViewClicked. The constructor does all of this at once, so it can only run after the activity's
 * layout is in place. unbind reverses it by clearing the fields and detaching both listeners, and
 * it can be called only once.
 */
package com.pelrevia.hpay.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrevia.hpay.R;

/**
 * Binds OrderActivity's fields and click handler to its views (written by hand in ButterKnife's generated style).
 */
public class OrderActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; the check at the top of unbind uses this to refuse a second call.
   */
  private OrderActivity target;

  /**
   * Kept so that unbind can remove the listener from the exact view that received it.
   */
  private View viewTopBackTv;

  private View viewTopRightBtn;

  @UiThread
  public OrderActivity_ViewBinding(OrderActivity target) {
    // The window's decor view is the root, so each id is searched for in the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderActivity_ViewBinding(final OrderActivity target, View source) {
    this.target = target;

    View view;
    target.mUpList = Utils.findRequiredViewAsType(source, R.id.up_list, "field 'mUpList'", RecyclerView.class);
    target.top_left = Utils.findRequiredViewAsType(source, R.id.top_left, "field 'top_left'", TextView.class);
    // The quoted text names the field and method that need this view, and is used in the error
    // raised when the id is not found.
    view = Utils.findRequiredView(source, R.id.top_back_tv, "field 'mTopBackTv' and method 'onViewClicked'");
    target.mTopBackTv = Utils.castView(view, R.id.top_back_tv, "field 'mTopBackTv'", LinearLayout.class);
    viewTopBackTv = view;
    // DebouncingOnClickListener ignores a click that follows another too closely, so a quick
    // double tap does not run onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Both buttons share onViewClicked, and the view passed in is the one that was tapped.
        target.onViewClicked(p0);
      }
    });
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
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderActivity target = this.target;
    // A second unbind throws here instead of working on fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references to its views.
    target.mUpList = null;
    target.top_left = null;
    target.mTopBackTv = null;
    target.mTopTitle = null;
    target.mTopRightBtn = null;

    // The listener is removed before the reference is dropped, because the anonymous listener
    // holds on to the activity.
    viewTopBackTv.setOnClickListener(null);
    viewTopBackTv = null;
    viewTopRightBtn.setOnClickListener(null);
    viewTopRightBtn = null;
  }
}
