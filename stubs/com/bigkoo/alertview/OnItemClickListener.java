// Stand-in for bigkoo AlertView (com.bigkoo.alertview.OnItemClickListener): the item picked in an AlertView.
package com.bigkoo.alertview;

public interface OnItemClickListener {
    /** position: destructive items from 0, then the others; -1 = cancel. */
    void onItemClick(Object o, int position);
}
