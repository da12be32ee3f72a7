/**
 * Stand-in for QMUI 1.x com.qmuiteam.qmui.widget.QMUITabSegment (moved and reworked in QMUI 2.x):
 * the 1.x calls the app makes, handed on to QMUI 2.x's com.qmuiteam.qmui.widget.tab.QMUITabSegment.
 */
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.tab.QMUITabIndicator;

public class QMUITabSegment extends com.qmuiteam.qmui.widget.tab.QMUITabSegment {
    private boolean hasIndicator;
    private boolean indicatorTop;
    private boolean indicatorWidthAdjustContent = true;

    public QMUITabSegment(Context context) {
        super(context);
    }

    public QMUITabSegment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 1.x tab: a title with its normal and selected text colours. */
    public static class Tab {
        final CharSequence text;
        Integer normalColor;
        Integer selectedColor;

        public Tab(CharSequence text) {
            this.text = text;
        }

        public void setTextColor(int normalColor, int selectedColor) {
            this.normalColor = normalColor;
            this.selectedColor = selectedColor;
        }
    }

    public interface OnTabClickListener {
        void onTabClick(int index);
    }

    public QMUITabSegment addTab(Tab tab) {
        com.qmuiteam.qmui.widget.tab.QMUITabBuilder builder = tabBuilder().setText(tab.text);
        if (tab.normalColor != null) builder.setColor(tab.normalColor, tab.selectedColor);
        addTab(builder.build(getContext()));
        return this;
    }

    public void setHasIndicator(boolean hasIndicator) {
        this.hasIndicator = hasIndicator;
        updateIndicator();
    }

    /** true: the indicator is drawn above the titles, false: below. */
    public void setIndicatorPosition(boolean top) {
        indicatorTop = top;
        updateIndicator();
    }

    public void setIndicatorWidthAdjustContent(boolean adjustContent) {
        indicatorWidthAdjustContent = adjustContent;
        updateIndicator();
    }

    /** The listener hears every tap; the tab is then selected as usual. */
    public void setOnTabClickListener(final OnTabClickListener listener) {
        super.setOnTabClickListener((tabView, index) -> {
            listener.onTabClick(index);
            return false;
        });
    }

    private void updateIndicator() {
        setIndicator(hasIndicator
                ? new QMUITabIndicator(QMUIDisplayHelper.dp2px(getContext(), 2), indicatorTop, indicatorWidthAdjustContent)
                : null);
    }
}
