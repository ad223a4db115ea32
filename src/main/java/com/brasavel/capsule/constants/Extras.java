/*
 * Shared string constants for intent extras, broadcast actions and stored preference keys, plus a
 * few literal values. Changing a literal changes the key the rest of the program reads or writes.
 * SetAvatarActivity uses EXTRAS_RELAION for both the index it receives and the index it returns.
 */
package com.brasavel.capsule.constants;

public class Extras {
    /**
     * A literal value rather than a lookup key like most entries here.
     */
    public static final String CHANNLE = "20012";
    public static final String MAIN_CATEGORY = "com.brasavel.capsule";

    /**
     * Of the actions, only ACTION_REFRESH_DEVICE_LIST carries the package prefix; the others are
     * bare words.
     */
    public static final String ACTION_REFRESH_HOLDER = "refresh_holder";
    public static final String ACTION_CANCEL_VOICE = "cancel_voice";
    public static final String ACTION_CANCEL_VIDEO = "cancel_video";
    public static final String ACTION_REFRESH_RECORD = "refresh_record";
    public static final String ACTION_REFRESH_POSITION = "refresh_position";
    public static final String ACTION_REFRESH_DEVICE_LIST = "com.brasavel.capsule.REFRESH_DEVICE_LIST";

    public static final String KEY_STEP_VALUE = "today_step_value";
    public static final String KEY_STEP_RANK = "step_rank";

    public static final String EXTRAS_ALARM = "holder_alarm";
    public static final String EXTRAS_CURRICULUM = "curriculum";
    public static final String EXTRAS_FAMILY_MEMBER = "holder_family_member";
    public static final String EXTRAS_WATCH_FRIEND = "holder_friend";
    /**
     * The misspelled literal must match on both sides: the launching intent and the returned
     * result in SetAvatarActivity use this key.
     */
    public static final String EXTRAS_RELAION = "relaion";
    public static final String EXTRAS_CMD = "cmd";
    public static final String EXTRAS_ADD_FLAG = "flag_add";
    public static final String EXTRAS_USER = "current_user";
    public static final String EXTRAS_HOLDER = "current_holder";
    /**
     * Unlike the EXTRAS_ keys, which are prefixed with "holder_", "current_" or "flag_", this
     * value is the generic "key_cache".
     */
    public static final String KEY_HOLDER_CACHE = "key_cache";
    public static final String EXTRA_IMEI = "imei";

    public static final String KEY_FILE_UPLOAD_NUM = "file_update_num";

    public static final String KEY_USER_DATA = "user_data";
    public static final String KEY_PREF_ACCOUNT = "pref_account";//用户账户缓存key
    public static final String KEY_TAKEPIC_SENDED = "take_pic_cmd_sended";

    public static final String KEY_RECOMMEND_PIC_LIST = "recommend_pic_list";

    public static final String EXTRA_USERNAME  = "username";
    public static final String EXTRA_PASSWORD  = "password";
    public static final String EXTRA_CHANNEL   = "channel";

    public static final String EXTRA_LOGOUT   = "isLogout";

    public static final String KEY_LOAC_SENDED = "loca_cmd_sended";

    public static final String KEY_RMON_SENDED = "rmon_cmd_sended";

    public static final String KEY_LAST_VIEW_TIME = "last_view_time";

    public static final String KEY_LAST_LOCA_TIME = "last_location_time";/**最近定位时间*/

    public static final String HMS_PUSH_TOKEN = "hms_token"; // 华为pushtoken存储

    /**
     * The value is a mixed-case phrase, not a snake_case key like its neighbours.
     */
    public static final String MIHUAWEI = "PushRigisterOk";

    public static final String MI_HUA_STATE = "state";
}
