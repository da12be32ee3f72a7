/*
 * Shows the agreement layout in a dialog that the back key cannot cancel. The confirm and cancel
 * buttons each dismiss it and then call the matching listener method, so the user must press one
 * of them to leave.
 */
package com.pelrevia.hpay.utils;

import android.app.Dialog;
import android.content.Context;

import com.pelrevia.hpay.R;

/**
 * The service agreement and privacy policy, to be accepted on the first start.
 */
public class ServiceDialog extends Dialog {
    private MessageListener messageListener;

    public interface MessageListener {
        void confirm();

        void cancel();
    }

    public ServiceDialog(Context context) {
        super(context);
        setContentView(R.layout.service_dialog);
        setCancelable(false);
        findViewById(R.id.service_confirm).setOnClickListener(v -> {
            dismiss();
            messageListener.confirm();
        });
        findViewById(R.id.service_cancel).setOnClickListener(v -> {
            dismiss();
            messageListener.cancel();
        });
    }

    /**
     * The listener must be set before either button is pressed.
     */
    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }
}
