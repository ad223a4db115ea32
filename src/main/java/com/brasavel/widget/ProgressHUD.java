package com.brasavel.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * A small progress dialog, one per screen. Dismissing it with a result shows the result's text
 * for a moment before it closes.
 */
public class ProgressHUD extends Dialog {
    private static final long RESULT_SHOW_MS = 1000;
    private static final WeakHashMap<Context, WeakReference<ProgressHUD>> shown =
            new WeakHashMap<Context, WeakReference<ProgressHUD>>();

    public interface OnProgressDismissListener {
        void onProgressDismiss(ProgressHUD dialog);
    }

    private final ProgressBar spinner;
    private final TextView message;

    private ProgressHUD(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.setBackgroundColor(0xCC000000);
        spinner = new ProgressBar(context);
        message = new TextView(context);
        message.setTextColor(Color.WHITE);
        message.setGravity(Gravity.CENTER);
        layout.addView(spinner);
        layout.addView(message);
        setContentView(layout);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public static ProgressHUD showProgress(Context context, int resId) {
        return showProgress(context, context.getString(resId), true);
    }

    public static ProgressHUD showProgress(Context context, String text) {
        return showProgress(context, text, true);
    }

    public static ProgressHUD showProgress(Context context, int resId, boolean cancelable) {
        return showProgress(context, context.getString(resId), cancelable);
    }

    public static ProgressHUD showProgress(Context context, String text, boolean cancelable) {
        WeakReference<ProgressHUD> ref = shown.get(context);
        ProgressHUD hud = ref != null ? ref.get() : null;
        if (hud == null) {
            hud = new ProgressHUD(context);
            shown.put(context, new WeakReference<ProgressHUD>(hud));
        }
        hud.spinner.setVisibility(View.VISIBLE);
        hud.message.setText(text);
        hud.setCancelable(cancelable);
        if (!hud.isShowing() && alive(context)) {
            hud.show();
        }
        return hud;
    }

    /** Closes the screen's dialog at once. */
    public static void dismissProgress(Context context) {
        WeakReference<ProgressHUD> ref = shown.remove(context);
        ProgressHUD hud = ref != null ? ref.get() : null;
        if (hud != null && hud.isShowing()) {
            hud.dismiss();
        }
    }

    public static void dismissProgress(Context context, boolean success, int resId) {
        dismissProgress(context, success, context.getString(resId), null);
    }

    public static void dismissProgress(Context context, boolean success, String text) {
        dismissProgress(context, success, text, null);
    }

    public static void dismissProgress(Context context, boolean success, int resId, OnProgressDismissListener listener) {
        dismissProgress(context, success, context.getString(resId), listener);
    }

    /** Shows the result's text, then closes the dialog and calls the listener. */
    public static void dismissProgress(Context context, boolean success, String text,
                                       final OnProgressDismissListener listener) {
        final ProgressHUD hud = showProgress(context, text, true);
        shown.remove(context);
        hud.spinner.setVisibility(View.GONE);
        hud.message.setTextColor(success ? Color.WHITE : 0xFFFFB0B0);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            WeakReference<ProgressHUD> ref = shown.get(context);
            if (ref != null && ref.get() == hud) {
                shown.remove(context);
            }
            if (hud.isShowing()) {
                try {
                    hud.dismiss();
                } catch (IllegalArgumentException e) {
                    // the screen's window is already gone
                }
            }
            hud.message.setTextColor(Color.WHITE);
            if (listener != null) {
                listener.onProgressDismiss(hud);
            }
        }, RESULT_SHOW_MS);
    }

    private static boolean alive(Context context) {
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }
}
