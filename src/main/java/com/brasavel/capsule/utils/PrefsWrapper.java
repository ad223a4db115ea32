package com.brasavel.capsule.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The older version's stored values. A value saved with secure = true (the user, the current
 * holder) is kept in a private preferences file of its own; others in the plain one.
 */
public class PrefsWrapper {
    private SharedPreferences plain;
    private SharedPreferences secure;

    public PrefsWrapper(Context context) {
        plain = context.getSharedPreferences("capsule_prefs", Context.MODE_PRIVATE);
        secure = context.getSharedPreferences("capsule_secure_prefs", Context.MODE_PRIVATE);
    }

    private SharedPreferences prefs(boolean isSecure) {
        return isSecure ? secure : plain;
    }

    public String getString(String key, boolean isSecure) {
        return prefs(isSecure).getString(key, null);
    }

    public boolean getBoolean(String key) {
        return plain.getBoolean(key, false);
    }

    public boolean setValue(String key, String value, boolean isSecure) {
        return prefs(isSecure).edit().putString(key, value).commit();
    }

    public boolean setValue(String key, boolean value) {
        return plain.edit().putBoolean(key, value).commit();
    }

    public void delete(String key) {
        plain.edit().remove(key).commit();
        secure.edit().remove(key).commit();
    }

    /** Forgets every stored value. */
    public void resetAllDefaultValues() {
        plain.edit().clear().commit();
        secure.edit().clear().commit();
    }

    /** Done with the values (they are written at once). */
    public void close() {
        plain = null;
        secure = null;
    }
}
