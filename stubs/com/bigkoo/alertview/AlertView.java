// Stand-in for bigkoo AlertView (com.bigkoo.alertview.AlertView): an android.app.AlertDialog with the
// destructive and other items as a list and cancel as its button.
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlertView {
    public enum Style { ActionSheet, Alert }

    private final AlertDialog dialog;
    private final OnItemClickListener listener;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        listener = onItemClickListener;
        List<String> items = new ArrayList<>();
        if (destructive != null) items.addAll(Arrays.asList(destructive));
        if (others != null) items.addAll(Arrays.asList(others));
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        if (items.isEmpty()) b.setTitle(title).setMessage(msg);
        else b.setTitle(msg == null ? title : title == null ? msg : title + "\n" + msg)   // a list leaves no room for a message
                .setItems(items.toArray(new String[0]), (d, which) -> pick(which));
        if (cancel != null) b.setNegativeButton(cancel, (d, which) -> pick(-1));
        dialog = b.create();
    }

    private void pick(int position) {
        dialog.dismiss();
        if (listener != null) listener.onItemClick(this, position);
    }

    public AlertView setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
