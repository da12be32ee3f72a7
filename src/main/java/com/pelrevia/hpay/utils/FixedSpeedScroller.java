/*
 * Replaces every requested scroll duration with mDuration, which is 1500 ms unless setmDuration
 * changes it. As a result, every scroll started through this scroller takes the same time,
 * whatever the distance.
 */
package com.pelrevia.hpay.utils;

import android.content.Context;
import android.widget.Scroller;

/**
 * A ViewPager scroller whose page turns always take the set duration.
 */
public class FixedSpeedScroller extends Scroller {
    private int mDuration = 1500;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    public void setmDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // This form would otherwise use Scroller's default duration, so it is forced to mDuration
        // as well.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
