// Stand-in for QMUI 1.x QMUIListPopup (gone in QMUI 2.x): keeps the 1.x calls, hands on to QMUI 2.x QMUIPopups.listPopup.
package com.qmuiteam.qmui.widget.popup;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;

/**
 * A popup list anchored to a view. 1.x values: direction 0 top, 1 bottom, 2 none (centre of the
 * screen); anim style 1/2/3 grow from left/right/centre, 4 auto.
 */
public class QMUIListPopup {
    private final Context context;
    private final BaseAdapter adapter;
    private int direction;
    private int animStyle = 4;
    private int offsetYWhenBottom;
    private PopupWindow.OnDismissListener onDismissListener;
    private QMUIPopup popup;

    public QMUIListPopup(Context context, int direction, BaseAdapter adapter) {
        this.context = context;
        this.direction = direction;
        this.adapter = adapter;
    }

    public void create(int width, int maxHeight, AdapterView.OnItemClickListener onItemClickListener) {
        popup = QMUIPopups.listPopup(context, width, maxHeight, adapter, onItemClickListener);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        onDismissListener = listener;
    }

    public void setAnimStyle(int style) {
        animStyle = style;
    }

    public void setPreferredDirection(int direction) {
        this.direction = direction;
    }

    public void setPositionOffsetYWhenBottom(int offsetY) {
        offsetYWhenBottom = offsetY;
    }

    public void show(View anchor) {
        popup.animStyle(animStyle == 4 ? QMUIPopup.ANIM_AUTO : animStyle)
                .preferredDirection(direction)
                .offsetYIfBottom(offsetYWhenBottom);
        if (onDismissListener != null) popup.onDismiss(onDismissListener);
        popup.show(anchor);
    }

    public void dismiss() {
        if (popup != null) popup.dismiss();
    }
}
