package com.brasavel.capsule.push;

import android.content.Context;
import android.content.Intent;

import com.brasavel.capsule.base.App;

/**
 * Keeps, per holder, whether a tab has news the member has not seen yet (tab 1 messages, tab 2
 * chat); a push sets it and opening the tab clears it. Each change is told to the main screen
 * ("action_tab_new"), which redraws its badges.
 */
public class NotificationCenter {

    private static String key(int tab, long holderId) {
        return "tab_new_" + tab + "_" + holderId;
    }

    public static boolean isTabNew(Context context, int tab, long holderId) {
        return App.getSharedPrefs(context).getBoolean(key(tab, holderId), false);
    }

    public static void setTabNew(Context context, int tab, boolean isNew, long holderId) {
        App.getSharedPrefs(context).edit().putBoolean(key(tab, holderId), isNew).apply();
        context.sendBroadcast(new Intent("action_tab_new").addCategory("com.brasavel.capsule"));
    }
}
