/*
 * Wires the no and yes buttons of a MessageDialog so that each click calls the dialog's onClick
 * with the clicked view, and removes those listeners on unbind. The views are kept in fields only
 * so that unbind can reach them, and a second unbind throws.
 */
package com.pelrevia.hpay.utils;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrevia.hpay.R;

/**
 * ButterKnife binding of MessageDialog, written by hand as the processor would: its two buttons' clicks.
 */
public class MessageDialog_ViewBinding implements Unbinder {
  private MessageDialog target;

  private View viewNo;
  private View viewYes;

  @UiThread
  public MessageDialog_ViewBinding(MessageDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MessageDialog_ViewBinding(final MessageDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_no, "method 'onClick'");
    viewNo = view;
    // DebouncingOnClickListener ignores clicks until its re-enable step, posted to the main
    // thread, has run. That flag is shared by all such listeners, so a quick double tap reaches
    // onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Both buttons go to the same method, which receives the clicked view.
    view = Utils.findRequiredView(source, R.id.tv_yes, "method 'onClick'");
    viewYes = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // The listeners are removed because the anonymous classes capture the dialog, and the views
    // would otherwise keep it reachable.
    viewNo.setOnClickListener(null);
    viewNo = null;
    viewYes.setOnClickListener(null);
    viewYes = null;
  }
}
