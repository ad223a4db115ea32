package com.brasavel.utils;

import android.text.TextUtils;

/**
 * Tells the phone maker's system (MIUI, EMUI) from its system properties.
 */
public class AndtoidRomUtil {

    public static boolean isMIUI() {
        return !TextUtils.isEmpty(getProperty("ro.miui.ui.version.name"));
    }

    public static boolean isEMUI() {
        return !TextUtils.isEmpty(getProperty("ro.build.version.emui"));
    }

    private static String getProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            return (String) c.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
