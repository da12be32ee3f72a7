// Stand-in for bigkoo pickerview 3.x (com.bigkoo.pickerview.listener.OnDismissListener): told when a picker closes.
package com.bigkoo.pickerview.listener;

public interface OnDismissListener {
    void onDismiss(Object o);
}
