/*
 * Connects the activity's annotated fields and its click handler to views found under a given
 * root; the one-argument constructor uses the window's decor view as that root. Each view is
 * looked up by id, cast to the field's type and stored on the activity. Five views also get a
 * debouncing click listener that forwards to onViewClicked, and those five are kept in fields so
 * that unbind can detach their listeners.
 */
package com.pelrevia.hpay.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrevia.hpay.R;

public class CardDetailActivity_ViewBinding implements Unbinder {
  private CardDetailActivity target;

  /**
   * These five fields keep, in declaration order, the top_right, bt_search, start, end and
   * top_left views that get click listeners, so unbind can remove each one.
   */
  private View view2131755628;

  private View view2131755298;

  private View view2131755074;

  private View view2131755071;

  private View view2131755626;

  @UiThread
  public CardDetailActivity_ViewBinding(CardDetailActivity target) {
    // The activity window's decor view is the lookup root, so a view anywhere in the content
    // layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CardDetailActivity_ViewBinding(final CardDetailActivity target, View source) {
    this.target = target;

    View view;
    // The quoted description is the text reported when a required view cannot be found or has the
    // wrong type.
    target.mTopTitle = Utils.findRequiredViewAsType(source, R.id.top_title, "field 'mTopTitle'", TextView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    // top_right both fills a field and takes clicks, so it is found untyped first, then cast, and
    // the same view is kept for unbind.
    view = Utils.findRequiredView(source, R.id.top_right, "field 'top_right' and method 'onViewClicked'");
    target.top_right = Utils.castView(view, R.id.top_right, "field 'top_right'", ImageView.class);
    view2131755628 = view;
    // The debouncing listener forwards to the shared onViewClicked, which picks the action by view
    // id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mPhone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'mPhone'", TextView.class);
    target.left = Utils.findRequiredViewAsType(source, R.id.left, "field 'left'", TextView.class);
    target.mCardBank = Utils.findRequiredViewAsType(source, R.id.card_bank, "field 'mCardBank'", TextView.class);
    target.mType = Utils.findRequiredViewAsType(source, R.id.type, "field 'mType'", EditText.class);
    view = Utils.findRequiredView(source, R.id.bt_search, "field 'mBtSearch' and method 'onViewClicked'");
    target.mBtSearch = Utils.castView(view, R.id.bt_search, "field 'mBtSearch'", TextView.class);
    view2131755298 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mTopAccount = Utils.findRequiredViewAsType(source, R.id.top_account, "field 'mTopAccount'", TextView.class);
    target.mTopNum = Utils.findRequiredViewAsType(source, R.id.top_num, "field 'mTopNum'", TextView.class);
    target.mBankName = Utils.findRequiredViewAsType(source, R.id.bank_name, "field 'mBankName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.start, "field 'mStart' and method 'onViewClicked'");
    target.mStart = Utils.castView(view, R.id.start, "field 'mStart'", TextView.class);
    view2131755074 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.end, "field 'mEnd' and method 'onViewClicked'");
    target.mEnd = Utils.castView(view, R.id.end, "field 'mEnd'", TextView.class);
    view2131755071 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.scroll = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'scroll'", ScrollView.class);
    target.mSearchTop = Utils.findRequiredViewAsType(source, R.id.search_top, "field 'mSearchTop'", LinearLayout.class);
    target.mExpandablelistview = Utils.findRequiredViewAsType(source, R.id.expandablelistview, "field 'mExpandablelistview'", ExpandableListView.class);
    // top_left has no field on the activity; it only gets the click listener, which leads to
    // finish().
    view = Utils.findRequiredView(source, R.id.top_left, "method 'onViewClicked'");
    view2131755626 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Works once only: target is cleared first, so a second call throws. It nulls every bound field
   * and removes the five click listeners, so those views no longer reach the activity through
   * them.
   */
  @Override
  @CallSuper
  public void unbind() {
    CardDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopTitle = null;
    target.mName = null;
    target.top_right = null;
    target.mPhone = null;
    target.left = null;
    target.mCardBank = null;
    target.mType = null;
    target.mBtSearch = null;
    target.mTopAccount = null;
    target.mTopNum = null;
    target.mBankName = null;
    target.mStart = null;
    target.mEnd = null;
    target.scroll = null;
    target.mSearchTop = null;
    target.mExpandablelistview = null;

    view2131755628.setOnClickListener(null);
    view2131755628 = null;
    view2131755298.setOnClickListener(null);
    view2131755298 = null;
    view2131755074.setOnClickListener(null);
    view2131755074 = null;
    view2131755071.setOnClickListener(null);
    view2131755071 = null;
    view2131755626.setOnClickListener(null);
    view2131755626 = null;
  }
}
