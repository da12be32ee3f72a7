/**
 * Stand-in for QMUI 1.x QMUIListPopup (gone from QMUI 2.x): a list of the adapter's rows in an
 * android PopupWindow beside an anchor view; a tapped row goes to the item click listener.
 */
package com.qmuiteam.qmui.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

public class QMUIListPopup {
    public static final int DIRECTION_TOP = 0;
    public static final int DIRECTION_BOTTOM = 1;
    public static final int DIRECTION_NONE = 2;

    private final Context context;
    private final BaseAdapter adapter;
    private int direction;
    private int offsetYWhenBottom;
    private int animStyle;
    private PopupWindow window;
    private ListView list;
    private int maxHeight;
    private PopupWindow.OnDismissListener dismissListener;

    public QMUIListPopup(Context context, int direction, BaseAdapter adapter) {
        this.context = context;
        this.direction = direction;
        this.adapter = adapter;
    }

    public void create(int width, int maxHeight, AdapterView.OnItemClickListener listener) {
        this.maxHeight = maxHeight;
        list = new ListView(context);
        list.setAdapter(adapter);
        list.setVerticalScrollBarEnabled(false);
        list.setOnItemClickListener(listener);
        window = new PopupWindow(list, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The popup gets a plain white rectangle with no arrow toward the anchor, whereas QMUI 1.x
        // draws its list popup on a rounded background with an arrow pointing at the anchor view.
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setOutsideTouchable(true);
        if (dismissListener != null) window.setOnDismissListener(dismissListener);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        dismissListener = listener;
        if (window != null) window.setOnDismissListener(listener);
    }

    /** Any QMUI animation style (grow from left, right, centre, auto) becomes the platform's dialog animation. */
    public void setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
    }

    public void setPreferredDirection(int direction) {
        this.direction = direction;
    }

    public void setPositionOffsetYWhenBottom(int offsetY) {
        offsetYWhenBottom = offsetY;
    }

    public void show(View anchor) {
        if (window == null) throw new IllegalStateException("create() first");
        window.setHeight(Math.min(contentHeight(), maxHeight));
        window.setAnimationStyle(animStyle == 0 ? 0 : android.R.style.Animation_Dialog);
        if (direction == DIRECTION_TOP) window.showAsDropDown(anchor, 0, -anchor.getHeight() - window.getHeight());
        else if (direction == DIRECTION_BOTTOM) window.showAsDropDown(anchor, 0, offsetYWhenBottom);
        else window.showAtLocation(anchor, android.view.Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        if (window != null) window.dismiss();
    }

    private int contentHeight() {
        int height = 0;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.AT_MOST);
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            row.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            height += row.getMeasuredHeight();
        }
        return height + list.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
    }
}
