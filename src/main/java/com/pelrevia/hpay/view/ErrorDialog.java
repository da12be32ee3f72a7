/*
 * Shows a title, a message and a confirm button in the message_dialog style. setTitle and
 * setContent only store text, which onCreate applies, so they must be called before the first
 * show. Confirm dismisses the dialog and calls Yes with an empty string, while cancelling with the
 * back key calls No. checkLines needs tvContent, which exists only after onCreate has run.
 */
package com.pelrevia.hpay.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.pelrevia.hpay.R;

/**
 * A notice dialog: title, message and a confirm button; a message of several lines is left-aligned.
 */
public class ErrorDialog extends Dialog {
    private String title;
    private String content;
    private TextView tvContent;
    private MessageListener messageListener;

    public ErrorDialog(Context context) {
        super(context, R.style.message_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error_dialog);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        tvContent = findViewById(R.id.tv_content);
        tvContent.setText(content);
        findViewById(R.id.tv_yes).setOnClickListener(v -> {
            // dismiss does not fire the cancel listener, so a confirm never also reports No.
            dismiss();
            if (messageListener != null) {
                messageListener.Yes("");
            }
        });
        setOnCancelListener(d -> {
            if (messageListener != null) {
                messageListener.No();
            }
        });
    }

    /**
     * This overloads Dialog.setTitle for String arguments: a String lands here and fills only
     * tv_title, not the window title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** Once laid out, a message of more than one line is aligned left instead of centred. */
    public void checkLines() {
        // post waits until the text has been laid out, because getLineCount returns 0 before
        // layout.
        tvContent.post(() -> tvContent.setGravity(tvContent.getLineCount() > 1 ? Gravity.START : Gravity.CENTER));
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    public interface MessageListener {
        void Yes(String password);

        void No();
    }
}
