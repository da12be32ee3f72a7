/*
 * A cancellable yes/no prompt. setContent stores text that onCreate shows on first display, and
 * ButterKnife.bind there wires both buttons to onClick, which dismisses the dialog and then
 * reports the choice.
 */
package com.pelrevia.hpay.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelrevia.hpay.R;

public class MessageDialog extends Dialog {
    /**
     * With no listener set, neither button dismisses the dialog or does anything; only back or an
     * outside touch closes it.
     */
    private MessageListener messageListener;
    private String content;
    TextView tv_content;

    public MessageDialog(@NonNull Context context) {
        super(context, R.style.message_dialog);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_layout);
        ButterKnife.bind(this);
        setCancelable(true);
        // Looked up directly rather than through a binding annotation; content must be set before
        // the first show to appear.
        tv_content = findViewById(R.id.tv_content);
        setCanceledOnTouchOutside(true);
        tv_content.setText(content);
    }

    public interface MessageListener {
        void Yes();

        void No();
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    @OnClick({R.id.tv_no, R.id.tv_yes})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_no:
                if (messageListener != null) {
                    // Dismissed first, so the listener runs once the dialog is already closing.
                    dismiss();
                    messageListener.No();
                }
                break;
            case R.id.tv_yes:
                if (messageListener != null) {
                    dismiss();
                    messageListener.Yes();
                }
                break;
        }

    }
}
