package com.brasavel.capsule.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.ui.ScanResultActivity;
import com.brasavel.capsule.ui.slidingmenu.fragment.HomeFragment;
import com.brasavel.capsule.ui.slidingmenu.fragment.HomeGoogleFragment;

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
    /** The newest version's download address once a check found one; "0": none newer; "2": not checked yet. */
    public static String isHasVersion = "2";
    /** Set while the new version is being downloaded. */
    public static boolean isDownload = false;
    /** Set while the main screen is open. */
    public static boolean isStart = false;

    private static HomeFragment homeActivity;
    private static HomeGoogleFragment homeGoogleActivity;

    private static HolderBean holder;
    private static int mapType;

    /** The signed-in user; an empty one when nobody has signed in. */
    public static User getUser(Context context) {
        User user = com.brasavel.capsule.base.App.getUser(context);
        return user == null ? new User() : user;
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

    /** The Baidu map home while it is shown (push messages reach it through here). */
    public static HomeFragment getHomeActivity() {
        return homeActivity;
    }

    public static void setHomeActivity(HomeFragment fragment) {
        homeActivity = fragment;
    }

    /** The Google map home while it is shown. */
    public static HomeGoogleFragment getHomeGoogleActivity() {
        return homeGoogleActivity;
    }

    public static void setHomeGoogleActivity(HomeGoogleFragment fragment) {
        homeGoogleActivity = fragment;
    }

    /** Tells the member that no device is followed yet and offers to add one. */
    public static void addCapsuleDialog(final Context context) {
        new AlertDialog.Builder(context).setMessage(R.string.add_capsule_dialog_msg)
                .setPositiveButton(R.string.add_capsule_dialog_add, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(context, ScanResultActivity.class));
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }
}
