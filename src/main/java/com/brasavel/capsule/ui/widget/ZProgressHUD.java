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
 * a moment before closing.
 */
public class ZProgressHUD extends Dialog {
    private static final long FAILURE_SHOWN_MS = 1000;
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

    public void dismissWithFailure(String text) {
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
        }, FAILURE_SHOWN_MS);
    }
}
