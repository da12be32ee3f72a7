// Stand-in for bigkoo AlertView (com.bigkoo.alertview.OnItemClickListener): told which item of an AlertView was picked.
package com.bigkoo.alertview;

public interface OnItemClickListener {
    /** position: index in destructive + others, or AlertView.CANCELPOSITION for the cancel button. */
    void onItemClick(Object o, int position);
}
