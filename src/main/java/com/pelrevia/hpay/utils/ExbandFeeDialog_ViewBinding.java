/*
 * Binds three views of an ExbandFeeDialog into its fields when constructed, and clears them on
 * unbind. findRequiredViewAsType throws if an id is missing or belongs to a view of another type,
 * and it names the field in its message. unbind may run only once; a second call throws
 * IllegalStateException.
 */
package com.pelrevia.hpay.utils;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrevia.hpay.R;

/**
 * ButterKnife binding of ExbandFeeDialog, written by hand as the processor would: its title, list and root.
 */
public class ExbandFeeDialog_ViewBinding implements Unbinder {
  private ExbandFeeDialog target;

  @UiThread
  public ExbandFeeDialog_ViewBinding(ExbandFeeDialog target) {
    // The lookup runs at once over the window's decor view, so the dialog's content must already
    // be set when this constructor is called.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ExbandFeeDialog_ViewBinding(ExbandFeeDialog target, View source) {
    this.target = target;

    target.mFeeTitle = Utils.findRequiredViewAsType(source, R.id.fee_title, "field 'mFeeTitle'", TextView.class);
    target.mFeeList = Utils.findRequiredViewAsType(source, R.id.fee_list, "field 'mFeeList'", ExpandableListView.class);
    target.mRl = Utils.findRequiredViewAsType(source, R.id.rl, "field 'mRl'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExbandFeeDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFeeTitle = null;
    target.mFeeList = null;
    target.mRl = null;
  }
}
