package com.brasavel.capsule.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small progress dialog: a spinner and a message. dismissWithFailure shows the failure text for
 * a moment before closing (and dismissWithSuccess the success text).
 */
public class ZProgressHUD extends Dialog {
    private static final long TEXT_SHOWN_MS = 1000;
    private final ProgressBar spinner;
    private final TextView message;

    public ZProgressHUD(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        spinner = new ProgressBar(context);
        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        layout.addView(spinner);
        layout.addView(message);
        setContentView(layout);
        setCancelable(false);
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    public void setMessage(int resId) {
        message.setText(resId);
    }

    /** Shows the success text for a moment, then closes. */
    public void dismissWithSuccess(int resId) {
        showThenDismiss(getContext().getString(resId));
    }

    public void dismissWithFailure(String text) {
        showThenDismiss(text);
    }

    private void showThenDismiss(String text) {
        spinner.setVisibility(ProgressBar.GONE);
        message.setText(text);
        if (!isShowing()) {
            show();
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
                spinner.setVisibility(ProgressBar.VISIBLE);
            }
        }, TEXT_SHOWN_MS);
    }
}
