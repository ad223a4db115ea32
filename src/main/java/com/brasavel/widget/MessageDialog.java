package com.brasavel.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * A dialog that shows the caller's view in the given theme.
 */
public class MessageDialog extends Dialog {

    public MessageDialog(Context context, int theme, View view) {
        super(context, theme);
        setContentView(view);
    }
}
