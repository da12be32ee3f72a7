/*
 * Resolves a colour resource for the activity and sets the window's status bar to that colour;
 * colorRes is a resource id, not a colour value.
 */
package com.pelrevia.hpay.utils;

import android.app.Activity;

import androidx.core.content.ContextCompat;

/**
 * Colours the status bar.
 */
public class StatusBarUtil {

    public static void setStatusBarColor(Activity activity, int colorRes) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }
}
