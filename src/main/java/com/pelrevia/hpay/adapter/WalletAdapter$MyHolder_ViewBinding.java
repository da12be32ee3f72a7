/*
 * Binds the ten view fields of WalletAdapter.MyHolder to the views with matching ids in a row, and
 * clears them again. The constructor fills each field with Utils.findRequiredViewAsType, which
 * throws if an id is missing or has the wrong view type, naming the field in the message. unbind
 * nulls the fields and can run only once per binder; a second call throws IllegalStateException.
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

public class WalletAdapter$MyHolder_ViewBinding implements Unbinder {
  private WalletAdapter.MyHolder target;

  @UiThread
  public WalletAdapter$MyHolder_ViewBinding(WalletAdapter.MyHolder target, View source) {
    this.target = target;

    // The quoted field name is used only in the error text when the view is absent or of another
    // type.
    target.mBankName = Utils.findRequiredViewAsType(source, R.id.bank_name, "field 'mBankName'", TextView.class);
    target.mIvBg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'mIvBg'", ImageView.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", ImageView.class);
    target.mBankCard = Utils.findRequiredViewAsType(source, R.id.bank_card, "field 'mBankCard'", TextView.class);
    target.mBellDay = Utils.findRequiredViewAsType(source, R.id.bell_day, "field 'mBellDay'", TextView.class);
    target.mBuy = Utils.findRequiredViewAsType(source, R.id.buy, "field 'mBuy'", TextView.class);
    target.mPayDay = Utils.findRequiredViewAsType(source, R.id.pay_day, "field 'mPayDay'", TextView.class);
    target.mLimit = Utils.findRequiredViewAsType(source, R.id.limit, "field 'mLimit'", TextView.class);
    target.mLlCenter = Utils.findRequiredViewAsType(source, R.id.ll_center, "field 'mLlCenter'", LinearLayout.class);
    target.ll_card = Utils.findRequiredViewAsType(source, R.id.ll_card, "field 'll_card'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WalletAdapter.MyHolder target = this.target;
    // target is cleared before the fields, so a repeated unbind finds null here and throws instead
    // of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the holder's references to the row's views.
    target.mBankName = null;
    target.mIvBg = null;
    target.logo = null;
    target.mBankCard = null;
    target.mBellDay = null;
    target.mBuy = null;
    target.mPayDay = null;
    target.mLimit = null;
    target.mLlCenter = null;
    target.ll_card = null;
  }
}
