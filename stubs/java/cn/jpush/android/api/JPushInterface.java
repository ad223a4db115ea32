// Plain stand-in for JPush (a push service, not rebuilt): a push reaches the app as the broadcast its receiver is
// registered for, sent by the host; this class only keeps the stopped state.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static boolean stopped;

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    private static String alias;

    /** Sets the alias pushes are sent to (kept, so the host can tell whom a push would reach). */
    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
    }

    public static String getAlias() {
        return alias;
    }
}
