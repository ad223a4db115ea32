package com.brasavel.capsule.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.huawei.hms.api.HuaweiApiClient;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.constants.Extras;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.capsule.ui.friend.AddCapsuleActivity;
import com.brasavel.capsule.ui.launch.RegisterActivity;
import com.brasavel.capsule.ui.launch.WelcomeActivity;
import com.brasavel.utils.AndtoidRomUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The application: signed-in user, HTTP header data, the open activities and the check-code
 * countdowns that outlive their screens.
 */
public class App extends Application {
    private static final String PREF_USER = "current_user";
    private static final String PREF_FIRST_OPEN = "is_first_open";
    // the app's keys at Xiaomi push
    private static final String MI_APP_ID = "2882303761517000000";
    private static final String MI_APP_KEY = "5781700000000";

    public static Context appContext;

    public static String client_id = "capsule-android";
    public static String client_secret = "capsule-android-secret";
    public static String Authorization = "";
    public static String REAL_FILE_HOST = "";
    public static String version = "";
    public static String lang = "";
    public static String timezone = "";
    /** An app update is being downloaded. */
    public static boolean isDownload;
    /** The app update state: "2" not yet checked, "0" no newer version, else the download URL. */
    public static String isHasVersion = "2";
    /** The Huawei push client (used on EMUI phones). */
    public static HuaweiApiClient huaweiApiClient;

    private static final List<Activity> activities = new ArrayList<Activity>();

    // Call state: dialling or ringing, and in a call (ui.video); read before an incoming call is shown.
    private static boolean isVideoing;
    private static boolean isVoiceing;
    private static boolean isInVideoCalls;
    private static boolean isInVoiceCalls;
    private static boolean isInVoice;

    private RegisterActivity.IdentifyingCodeCountDown mRegisterTimer;
    private RegisterActivity.IdentifyingCodeCountDown mForogtTimer;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        // the map SDK needs the application before any map view is made (older screens inflate it)
        SDKInitializer.initialize(this);
        // push: Xiaomi's on MIUI, Huawei's on EMUI; JPush everywhere (MainTabActivity sets the aliases)
        if (AndtoidRomUtil.isMIUI()) {
            MiPushClient.registerPush(this, MI_APP_ID, MI_APP_KEY);
        }
        huaweiApiClient = new HuaweiApiClient(this);
    }

    public static SharedPreferences getSharedPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static User getUser(Context context) {
        String json = getSharedPrefs(context).getString(PREF_USER, null);
        return json == null ? null : new Gson().fromJson(json, User.class);
    }

    public static void setUser(Context context, User user) {
        SharedPreferences.Editor editor = getSharedPrefs(context).edit();
        if (user == null) {
            editor.remove(PREF_USER);
        } else {
            editor.putString(PREF_USER, new Gson().toJson(user));
        }
        editor.apply();
    }

    public static void setHttpData(String version, String authorization, String lang, String timezone, String clientId) {
        App.version = version;
        App.Authorization = authorization;
        App.lang = lang;
        App.timezone = timezone;
        App.client_id = clientId;
    }

    public static boolean isChineseLocale(Context context) {
        return Locale.CHINESE.getLanguage().equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    /** The app's folder for pictures it saves. */
    public static String getAppSDDir() {
        File dir = appContext.getExternalFilesDir(null);
        if (dir == null) {
            dir = appContext.getFilesDir();
        }
        dir.mkdirs();
        return dir.getPath();
    }

    /** The app's folder for temporary pictures. */
    public static String getSdCardPath(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        return dir.getPath();
    }

    public static String getClient_id() {
        return client_id;
    }

    /*
     * What each kind of watch has, by its device type (constants/DeviceType):
     *   first generation (isGen1): Candy 1/2/2C "1" "3" "9" (isCandy: locators), K1 "2", K2 "4", K2C "6";
     *   second generation (isGen2 = isBaby2OrBaby2c): all others; among them K5/K5S "15" "19" (isBabyK5),
     *   K7/K7C/K7S "18" "24" "25" (isBabyK7) and the Android watch K10 "23" (isAndroidDevice).
     *   hasMsg: all but the Android watch, whose alerts come as chat. hasChat: all but the Candy bands.
     *   hasStepCount, hasAlarm, hasClassMode: the second generation (its main data carries the steps), class mode
     *   not on the Android watch. hasContacts (SOS numbers of their own): the first-generation phones K1, K2, K2C.
     *   hasTrackingMode (location mode set by code): the first generation. hasConcernTime (focus time): K7s,
     *   K8 "20", K8C "21", student card "11", K1D "22". hasFriends: K7s, K8, K8C, K10. hasGeofencing: every watch.
     */
    private static final List<String> GEN1 = Arrays.asList("1", "2", "3", "4", "6", "9");

    /** Second-generation watches: all but the first ones (Candy 1/2/2C "1" "3" "9", K1 "2", K2 "4", K2C "6"). */
    public static boolean isGen2(String deviceType) {
        return !GEN1.contains(deviceType);
    }

    public static boolean isGen1(String deviceType) {
        return GEN1.contains(deviceType);
    }

    public static boolean isBaby2OrBaby2c(String deviceType) {
        return isGen2(deviceType);
    }

    public static boolean isCandy(String deviceType) {
        return Arrays.asList("1", "3", "9").contains(deviceType);
    }

    /** K7, K7C and K7S ("18", "24", "25"). */
    public static boolean isBabyK7(String deviceType) {
        return Arrays.asList("18", "24", "25").contains(deviceType);
    }

    /** Watches that run Android (K10, "23"); they report GCJ-02 coordinates. */
    public static boolean isAndroidDevice(String deviceType) {
        return "23".equals(deviceType);
    }

    /** K5 and K5S ("15", "19"): they cannot send text messages to the members. */
    public static boolean isBabyK5(String deviceType) {
        return Arrays.asList("15", "19").contains(deviceType);
    }

    /** Every watch but the Candy bands ("1", "3", "9") takes voice chat with the members. */
    public static boolean hasChat(String deviceType) {
        return !Arrays.asList("1", "3", "9").contains(deviceType);
    }

    public static boolean hasMsg(String deviceType) {
        return !isAndroidDevice(deviceType);
    }

    public static boolean hasStepCount(String deviceType) {
        return isGen2(deviceType);
    }

    public static boolean hasAlarm(String deviceType) {
        return isGen2(deviceType);
    }

    public static boolean hasClassMode(String deviceType) {
        return isGen2(deviceType) && !isAndroidDevice(deviceType);
    }

    public static boolean hasContacts(String deviceType) {
        return Arrays.asList("2", "4", "6").contains(deviceType);
    }

    public static boolean hasTrackingMode(String deviceType) {
        return isGen1(deviceType);
    }

    public static boolean hasConcernTime(String deviceType) {
        return isBabyK7(deviceType) || Arrays.asList("20", "21", "11", "22").contains(deviceType);
    }

    public static boolean hasFriends(String deviceType) {
        return isBabyK7(deviceType) || Arrays.asList("20", "21", "23").contains(deviceType);
    }

    public static boolean hasGeofencing(String deviceType) {
        return deviceType != null && !deviceType.isEmpty();
    }

    /** The alias this member's pushes are sent to: the one the server gave, else "m" and the member id. */
    public static String getJPushAlias() {
        User user = getUser(appContext);
        if (user == null) {
            return "";
        }
        return user.getAlias() != null && !user.getAlias().isEmpty() ? user.getAlias() : "m" + user.getId();
    }

    public static String getMiPushAlias() {
        return getJPushAlias();
    }

    /** Whether Xiaomi push has registered this phone (it does so on MIUI when the app starts). */
    public static boolean isMiPushRegisted() {
        String regId = MiPushClient.getRegId(appContext);
        return regId != null && !regId.isEmpty();
    }

    /** Whether the app is opened for the first time (the map then centres on the holder). */
    public static boolean getIsFirstOpen() {
        return getSharedPrefs(appContext).getBoolean(PREF_FIRST_OPEN, true);
    }

    public static void setIsFirstOpen(boolean firstOpen) {
        getSharedPrefs(appContext).edit().putBoolean(PREF_FIRST_OPEN, firstOpen).apply();
    }

    /** Opens the add-watch screen, for a member who has no holder yet. */
    public static void showAddCapsule(Context context) {
        Intent intent = new Intent(context, AddCapsuleActivity.class);
        intent.putExtra(AddCapsuleActivity.EXTRA_CAN_GO_BACK, true);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The open activity of that class, or null. */
    public static Activity getActivity(Class<?> cls) {
        for (Activity a : activities) {
            if (a.getClass() == cls) {
                return a;
            }
        }
        return null;
    }

    public static void onActivityCreate(Activity activity) {
        activities.add(activity);
    }

    public static void onActivityDestory(Activity activity) {
        activities.remove(activity);
    }

    /** Opens the main screen; finish closes the calling screen. */
    public static void startMain(Activity activity, boolean finish) {
        activity.startActivity(new Intent(activity, MainTabActivity.class));
        if (finish) {
            activity.finish();
        }
    }

    /** Stores the member's holders from the server, the current one staying current; returns the list. */
    public static List<HolderBean> processHolderList(Context context, List<HolderBean> list) {
        if (list != null) {
            HolderBean current = DBAdapter.getCurrentHolder(context);
            for (HolderBean h : list) {
                h.setSelect(current != null && current.getHolderId() == h.getHolderId() ? 1 : 0);
            }
            DBAdapter.saveHolders(context, list);
        }
        return list;
    }

    /** Forgets the signed-in user, closes every screen and shows the log-in form. */
    public static void exitToLogin(Activity activity) {
        setUser(activity, null);
        Authorization = "";
        getSharedPrefs(activity).edit().remove(WelcomeActivity.ACCESS_TOKEN).apply();
        Intent intent = new Intent(activity, WelcomeActivity.class);
        intent.putExtra(Extras.EXTRA_LOGOUT, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        for (Activity a : new ArrayList<Activity>(activities)) {
            a.finish();
        }
    }

    public RegisterActivity.IdentifyingCodeCountDown getmRegisterTimer() {
        return mRegisterTimer;
    }

    public void setRegisterTimer(Activity activity, int millisInFuture, int countDownInterval) {
        mRegisterTimer = new RegisterActivity.IdentifyingCodeCountDown(millisInFuture, countDownInterval, activity);
    }

    public RegisterActivity.IdentifyingCodeCountDown getmForogtTimer() {
        return mForogtTimer;
    }

    public void setForogtTimer(Activity activity, int millisInFuture, int countDownInterval) {
        mForogtTimer = new RegisterActivity.IdentifyingCodeCountDown(millisInFuture, countDownInterval, activity);
    }

    public static void setIsVideoing(boolean videoing) {
        isVideoing = videoing;
    }

    public static boolean isVideoing() {
        return isVideoing;
    }

    public static boolean isVoiceing() {
        return isVoiceing;
    }

    public static void inVideoCalls(boolean inCall) {
        isInVideoCalls = inCall;
    }

    public static boolean isInVideoCalls() {
        return isInVideoCalls;
    }

    public static void inVoiceCalls(boolean inCall) {
        isInVoiceCalls = inCall;
    }

    public static boolean isInVoiceCalls() {
        return isInVoiceCalls;
    }

    public static boolean isInVoice() {
        return isInVoice;
    }
}
