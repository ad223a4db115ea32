// Replacement for xUtils (com.lidroid.xutils), written for this project: logs through android.util.Log.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
    public static String customTagPrefix = "xUtils";
    public static boolean allowD = true;
    public static boolean allowE = true;
    public static boolean allowI = true;
    public static boolean allowWtf = true;

    public static void d(String content) {
        if (allowD) Log.d(customTagPrefix, content);
    }

    public static void e(String content) {
        if (allowE) Log.e(customTagPrefix, content);
    }

    public static void e(String content, Throwable tr) {
        if (allowE) Log.e(customTagPrefix, content, tr);
    }

    public static void i(String content) {
        if (allowI) Log.i(customTagPrefix, content);
    }

    public static void w(String content) {
        Log.w(customTagPrefix, content);
    }
}
