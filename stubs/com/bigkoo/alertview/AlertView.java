// Stand-in for bigkoo AlertView (com.bigkoo.alertview.AlertView): the action sheet shown as a plain android AlertDialog list.
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlertView {
    public static final int CANCELPOSITION = -1;

    public enum Style {
        ActionSheet
    }

    private final AlertDialog.Builder builder;

    /** Items are the destructive ones followed by the others; picking one reports its index, cancel reports -1. */
    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, final OnItemClickListener onItemClickListener) {
        List<String> items = new ArrayList<>();
        if (destructive != null) items.addAll(Arrays.asList(destructive));
        if (others != null) items.addAll(Arrays.asList(others));
        builder = new AlertDialog.Builder(context).setTitle(msg == null ? title : title + "\n" + msg);
        builder.setItems(items.toArray(new String[0]), (d, which) -> {
            if (onItemClickListener != null) onItemClickListener.onItemClick(this, which);
        });
        if (cancel != null) {
            builder.setNegativeButton(cancel, (d, which) -> {
                if (onItemClickListener != null) onItemClickListener.onItemClick(this, CANCELPOSITION);
            });
        }
    }

    public AlertView setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public void show() {
        builder.show();
    }
}
