package com.brasavel.capsule.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * A dialog that shows the given view (a choice of rows).
 */
public class LocationFrequenyDialog extends Dialog {

    public LocationFrequenyDialog(Context context, int theme, View contentView) {
        super(context, theme);
        setContentView(contentView);
        setCanceledOnTouchOutside(true);
    }
}
