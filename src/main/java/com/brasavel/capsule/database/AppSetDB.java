package com.brasavel.capsule.database;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings: do-not-disturb and its time range, forced ring, and whether history
 * positions are joined by a line. The defaults are those of the older app_set table.
 */
public class AppSetDB {

    private static final String PREFS = "app_set";
    private static final String KEY_DISTURB = "app_isdisturb";
    private static final String KEY_DISTURB_TIME = "app_disturb_time";
    private static final String KEY_FORCED_RING = "forced_ring";
    private static final String KEY_HIS_LINE = "his_line";
    private static final String DEFAULT_DISTURB_TIME = "22:00-06:00";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isAppDisturb(Context context) {
        return prefs(context).getBoolean(KEY_DISTURB, true);
    }

    public static void setAppDisturb(Context context, boolean disturb) {
        prefs(context).edit().putBoolean(KEY_DISTURB, disturb).apply();
    }

    public static boolean isForeRing(Context context) {
        return prefs(context).getBoolean(KEY_FORCED_RING, true);
    }

    public static void setForeRing(Context context, boolean ring) {
        prefs(context).edit().putBoolean(KEY_FORCED_RING, ring).apply();
    }

    /** Always "start-end", e.g. "22:00-06:00"; callers split it on "-". */
    public static String getDisturbTime(Context context) {
        return prefs(context).getString(KEY_DISTURB_TIME, DEFAULT_DISTURB_TIME);
    }

    /** A value that is not two times joined by one "-" is not stored. */
    public static void setDisturbTime(Context context, String time) {
        if (time != null && time.matches("\\d{1,2}:\\d{2}-\\d{1,2}:\\d{2}")) {
            prefs(context).edit().putString(KEY_DISTURB_TIME, time).apply();
        }
    }

    public static boolean isHisLine(Context context) {
        return prefs(context).getBoolean(KEY_HIS_LINE, true);
    }

    public static void setHisLine(Context context, boolean line) {
        prefs(context).edit().putBoolean(KEY_HIS_LINE, line).apply();
    }
}
