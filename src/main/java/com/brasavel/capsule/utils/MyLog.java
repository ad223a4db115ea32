package com.brasavel.capsule.utils;

import android.util.Log;

/**
 * Logs a caught exception under the class name of the object it happened in.
 */
public class MyLog {
    public static void e(Object from, Exception e) {
        Log.e(from.getClass().getSimpleName(), String.valueOf(e), e);
    }
}
