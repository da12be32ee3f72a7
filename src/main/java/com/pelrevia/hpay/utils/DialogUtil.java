/*
 * Creates, shows and returns a ProgressDialog with the given message. Touching outside the dialog
 * does not close it, so the caller keeps the returned dialog in order to dismiss it later.
 */
package com.pelrevia.hpay.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialogs shown at once.
 */
public class DialogUtil {

    public static ProgressDialog showDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
}
