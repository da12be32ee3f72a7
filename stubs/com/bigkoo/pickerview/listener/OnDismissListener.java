// Stand-in for bigkoo Android-PickerView 3.x: the picker's dismiss listener.
package com.bigkoo.pickerview.listener;

/** Told when a picker closes; o is the picker itself. */
public interface OnDismissListener {
    void onDismiss(Object o);
}
