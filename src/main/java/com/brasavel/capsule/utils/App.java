package com.brasavel.capsule.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.bean.json.HolderBean;

import java.util.Locale;

/**
 * Global state of the older version: the signed-in user (kept by base.App, which both versions
 * read), the current holder, the map type (1 Baidu, 2 Google) and the addresses of the server's
 * files.
 */
public class App {
    private static final String PREF_MAP_TYPE = "map_type";

    /** Where the voice records (tapeurl) are served. */
    public static String RecordRoot = com.brasavel.capsule.http.BaseApi.getServerRoot() + "file/";
    /** The push (XMPP) server: the host of the server root. */
    public static String SERVER_ROOT = android.net.Uri.parse(com.brasavel.capsule.http.BaseApi.getServerRoot()).getHost();
    public static String ServerHost = SERVER_ROOT;
    /** The country whose language the address look-ups answer in ("CN" asks for Chinese). */
    public static String language = Locale.getDefault().getCountry();
    /** Set once a device's holder info was sent. */
    public static boolean isAddInfo = false;

    private static HolderBean holder;
    private static int mapType;

    public static User getUser(Context context) {
        return com.brasavel.capsule.base.App.getUser(context);
    }

    public static User getUser_2() {
        return getUser(com.brasavel.capsule.base.App.appContext);
    }

    public static void setUser(User user) {
        com.brasavel.capsule.base.App.setUser(com.brasavel.capsule.base.App.appContext, user);
    }

    /** The current holder: the one set last, else the one kept in the preferences. */
    public static HolderBean getHolder(Context context) {
        if (holder == null) {
            holder = HolderBean.fromPrefs(context);
        }
        return holder;
    }

    public static void setHolder(HolderBean bean) {
        holder = bean;
    }

    /** 1 shows the Baidu map, any other value the Google map. */
    public static int getMapType() {
        if (mapType == 0) {
            mapType = prefs().getInt(PREF_MAP_TYPE, 1);
        }
        return mapType;
    }

    /** Chooses the map; save keeps the choice for the next start. */
    public static void updateType(int type, boolean save) {
        mapType = type;
        if (save) {
            prefs().edit().putInt(PREF_MAP_TYPE, type).commit();
        }
    }

    private static SharedPreferences prefs() {
        return com.brasavel.capsule.base.App.getSharedPrefs(com.brasavel.capsule.base.App.appContext);
    }
}
