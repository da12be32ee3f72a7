// Stand-in for ColorDialog (cn.refactor.lib.colordialog.ColorDialog): a title, a text and two buttons on a plain android Dialog.
package cn.refactor.lib.colordialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The positive button has the id android.R.id.button1, the negative one android.R.id.button2; each shows once its listener is set. */
public class ColorDialog extends Dialog {
    public interface OnPositiveListener {
        void onClick(ColorDialog dialog);
    }

    public interface OnNegativeListener {
        void onClick(ColorDialog dialog);
    }

    private final LinearLayout root;
    private final TextView title, content;
    private final Button positive, negative;

    public ColorDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        title = new TextView(context);
        title.setTextSize(18);
        title.setTextColor(Color.parseColor("#222222"));
        content = new TextView(context);
        content.setTextSize(15);
        content.setTextColor(Color.parseColor("#444444"));
        content.setPadding(0, pad / 2, 0, pad);
        LinearLayout buttons = new LinearLayout(context);
        negative = button(context, android.R.id.button2);
        positive = button(context, android.R.id.button1);
        buttons.addView(negative, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(positive, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(title);
        root.addView(content);
        root.addView(buttons);
        setContentView(root);
    }

    private static Button button(Context context, int id) {
        Button b = new Button(context);
        b.setId(id);
        b.setVisibility(View.GONE);
        return b;
    }

    @Override
    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public ColorDialog setContentText(String text) {
        content.setText(text);
        return this;
    }

    public ColorDialog setAnimationEnable(boolean enable) {
        if (getWindow() != null) getWindow().setWindowAnimations(enable ? android.R.style.Animation_Dialog : 0);
        return this;
    }

    /** The dialog's background colour. */
    public ColorDialog setColor(int color) {
        root.setBackgroundColor(color);
        return this;
    }

    public ColorDialog setPositiveListener(CharSequence text, final OnPositiveListener listener) {
        positive.setText(text);
        positive.setVisibility(View.VISIBLE);
        positive.setOnClickListener(v -> listener.onClick(this));
        return this;
    }

    public ColorDialog setNegativeListener(CharSequence text, final OnNegativeListener listener) {
        negative.setText(text);
        negative.setVisibility(View.VISIBLE);
        negative.setOnClickListener(v -> listener.onClick(this));
        return this;
    }
}
