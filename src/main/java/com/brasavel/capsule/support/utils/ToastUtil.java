/*
 * Shows short-duration toasts from a literal string, a single string resource id, or several
 * resource ids joined together; the class holds no state and cannot be instantiated.
 */
package com.brasavel.capsule.support.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    private ToastUtil() {
        
    }

    /**
     * 显示短时间ToastMsg
     * 
     * @param context
     *            context
     * @param msg
     *            informationStr
     */
    public static final void toastShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static final void toastShort(Context context, int msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Concatenates each resource string with no separator, so ids (a, b) show a's text directly
     * followed by b's. With no ids the toast is empty. A call with one int binds to the int
     * overload above, not to this one.
     */
    public static final void toastShort(Context context, int... msgs) {
        String msg = "";
        for (int i : msgs) {
            msg += context.getString(i);
        }

        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
