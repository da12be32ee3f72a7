/*
 * Static helpers that build and show ErrorDialog instances with fixed titles. The two
 * single-message variants fall back to a toast with the same text if building or showing the
 * dialog throws. One static mOnDissmiss is set through any instance's setonDissmiss and is shared
 * by every dialog these helpers create afterwards.
 */
package com.pelrevia.hpay.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.pelrevia.hpay.R;
import com.pelrevia.hpay.view.ErrorDialog;

public class ErrorDialogUtil {

    /**
     * Static, so the last listener set applies to all later dialogs until it is replaced; null
     * means no callback.
     */
    public static onDissmiss mOnDissmiss;

    public static void showDialog(Context mContext, String title, String message) {
        ErrorDialog dialog = new ErrorDialog(mContext);
        dialog.setTitle(title);
        // The message is prefixed with the R.string.kong string. This overload attaches no dismiss
        // listener and catches no exceptions.
        dialog.setContent(mContext.getApplicationContext().getResources().getString(R.string.kong)
                    + message);
        dialog.show();
    }

    public static void showDialog(Context mContext, String message) {
        try {
            ErrorDialog dialog = new ErrorDialog(mContext);
            dialog.setTitle("提示");
            dialog.setContent(message);
            dialog.show();
            dialog.checkLines();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (mOnDissmiss != null) {
                        mOnDissmiss.onDissMiss();
                    }
                }
            });
        } catch (Exception e) {
            // On failure the text still reaches the user as a short toast.
            e.printStackTrace();
            ToastUtil.ToastShort(mContext, message);
        }

    }

    public void setonDissmiss(onDissmiss onDissmiss) {
        mOnDissmiss = onDissmiss;
    }

    public static void showAlertDialog(Context mContext, String alertTip) {
        try {
            ErrorDialog dialog = new ErrorDialog(mContext);
            dialog.setTitle("温馨提示");
            dialog.setContent(alertTip);
            dialog.show();
            dialog.checkLines();
            // The password passed to Yes is ignored, and both confirming and dismissing call the
            // same static listener.
            dialog.setMessageListener(new ErrorDialog.MessageListener() {
                @Override
                public void Yes(String password) {
                    if (mOnDissmiss != null) {
                        mOnDissmiss.onDissMiss();
                    }
                }

                @Override
                public void No() {

                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (mOnDissmiss != null) {
                        mOnDissmiss.onDissMiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.ToastShort(mContext, alertTip);
        }

    }

    public static interface onDissmiss {
        public void onDissMiss();
    }
}
