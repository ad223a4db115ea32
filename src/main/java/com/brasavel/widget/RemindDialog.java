package com.brasavel.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.brasavel.capsule.R;

/**
 * Tells the user that the watch will call the given phone for remote listening.
 * Its whole area is the view R.id.rl.
 */
public class RemindDialog extends Dialog {

    public RemindDialog(Context context, String phone) {
        super(context, R.style.SW_Dialog);
        setContentView(R.layout.dialog_remind);
        ((TextView) findViewById(R.id.tv_remind)).setText(context.getString(R.string.remind_call_back, phone));
    }
}
