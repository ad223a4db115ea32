package com.brasavel.capsule.http;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.brasavel.capsule.bean.AlarmId;
import com.brasavel.capsule.bean.AlarmInfoBean;
import com.brasavel.capsule.bean.CheckUpdateBean;
import com.brasavel.capsule.bean.BabyPictureBean;
import com.brasavel.capsule.bean.BabyZonePictureBean;
import com.brasavel.capsule.bean.Curriculum;
import com.brasavel.capsule.bean.DeviceParams;
import com.brasavel.capsule.bean.Baby2MainData;
import com.brasavel.capsule.bean.DiscoverBean;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderDetailBean;
import com.brasavel.capsule.bean.HolderMembersDto;
import com.brasavel.capsule.bean.HolderMembersForBaby2;
import com.brasavel.capsule.bean.HolderPositionDto;
import com.brasavel.capsule.bean.Oauth2LoginBean;
import com.brasavel.capsule.bean.PaiPaiShowTopBean;
import com.brasavel.capsule.bean.PaipaiPictureBean;
import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.capsule.bean.QRCodeInfo;
import com.brasavel.capsule.bean.SecurityZoneBean;
import com.brasavel.capsule.bean.RecommendInfo;
import com.brasavel.capsule.bean.StepStatisticsBean;
import com.brasavel.capsule.bean.ThirdPartyLoginBean;
import com.brasavel.capsule.bean.TimeRangeBean;
import com.brasavel.capsule.bean.TimeZone;
import com.brasavel.capsule.bean.WatchFriendBean;
import com.brasavel.capsule.bean.WiFiInfo;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The server's endpoints: the path under the server root (or a full URL), the HTTP method, and
 * the type that the answer's "object" is read into.
 */
public enum ApiEnum {
    ADD_FOLLOW_MEMBER_FOR_BABY2("api/add_follow_member_for_baby2", HttpMethod.POST, Object.class),
    ADD_HOLDER_INFO("api/add_holder_info", HttpMethod.POST, Object.class),
    ADD_HOLDER_WIFI("api/add_holder_wifi", HttpMethod.POST, Object.class),
    ADD_SOSNUMBER("api/add_sosnumber", HttpMethod.POST, Object.class),
    AGREE_APPLY("api/agree_apply", HttpMethod.POST, Object.class),
    AGREE_REFUSE("api/agree_refuse", HttpMethod.POST, Object.class),
    APPLY_FOLLOW("api/apply_follow", HttpMethod.POST, Object.class),
    BABY2_GET_LAST_LOC("api/baby2_get_last_loc", HttpMethod.POST, Object.class),
    BABY2_GET_MAIN("api/baby2_get_main", HttpMethod.POST, Baby2MainData.class),
    BABY_CENTER_TOP("api/baby_center_top", HttpMethod.POST, Object.class),
    BIND_BABYWEI2("api/bind_babywei2", HttpMethod.POST, Object.class),
    BOUND_DEVICE("api/bound_device", HttpMethod.POST, Object.class),
    CANCEL_FOLLOW("api/cancel_follow", HttpMethod.POST, Object.class),
    CHECK_UPDATE("api/check_update", HttpMethod.POST, CheckUpdateBean.class),
    CMD_RMON("api/cmd_rmon", HttpMethod.POST, Object.class),
    CMD_TAKE_PIC("api/cmd_take_pic", HttpMethod.POST, Object.class),
    DELETE_BABY_PICTURE("api/delete_baby_picture", HttpMethod.POST, Object.class),
    DELETE_FOLLOW_MEMBER_FOR_BABY2("api/delete_follow_member_for_baby2", HttpMethod.POST, Object.class),
    DELETE_HOLDER_WIFI("api/delete_holder_wifi", HttpMethod.POST, Object.class),
    DELETE_PAIPAI_PICTURE("api/delete_paipai_picture", HttpMethod.POST, Object.class),
    DELETE_RECORD("api/delete_record", HttpMethod.POST, Object.class),
    DELETE_SECURITY_ZONE("api/delete_security_zone", HttpMethod.POST, Object.class),
    DEL_ATTENTION("api/del_attention", HttpMethod.POST, Object.class),
    DEL_PUSH_MESSAGE("api/del_push_message", HttpMethod.POST, Object.class),
    DEL_SOSNUMBER("api/del_sosnumber", HttpMethod.POST, Object.class),
    DEL_SYSMSG("api/del_sysmsg", HttpMethod.POST, Object.class),
    DETELE_WATCH_FRIEND("api/detele_watch_friend", HttpMethod.POST, Object.class),
    EDITOR_SECURITY_ZONE("api/editor_security_zone", HttpMethod.POST, Object.class),
    EDITOR_SOS_ADMIN("api/editor_sos_admin", HttpMethod.POST, Object.class),
    FAVOR_DAY_PICTURE("api/favor_day_picture", HttpMethod.POST, Object.class),
    FAVOR_SHOW_PICTURE("api/favor_show_picture", HttpMethod.POST, Object.class),
    FEEDBACK("api/feedback", HttpMethod.POST, Object.class),
    GET_ALERT_MSG("api/get_alert_msg", HttpMethod.POST, listOf(PushMessageData.class)),
    GET_BABY_DAY_MORE_PICTURE("api/get_baby_day_more_picture", HttpMethod.POST, BabyPictureBean.class),
    GET_BABY_PICTURE_LIST("api/get_baby_picture_list", HttpMethod.POST, listOf(BabyPictureBean.class)),
    GET_BABY_ZONE_LIST("api/get_baby_zone_list", HttpMethod.POST, listOf(BabyZonePictureBean.class)),
    GET_CARE_LOG("api/get_care_log", HttpMethod.POST, Object.class),
    GET_CARE_TIME_RANGE("api/get_care_time_range", HttpMethod.POST, TimeRangeBean.class),
    GET_CHAT_LIST("api/get_chat_list", HttpMethod.POST, Object.class),
    GET_CHAT_LIST2("api/get_chat_list2", HttpMethod.POST, Object.class),
    GET_CHECK_CODE("api/get_check_code", HttpMethod.POST, Object.class),
    GET_CURRICULUM("api/get_curriculum", HttpMethod.POST, Curriculum.class),
    GET_DEVICE_PARAMS("api/get_device_params", HttpMethod.POST, DeviceParams.class),
    GET_DISABLE_IN_CLASS("api/get_disable_in_class", HttpMethod.POST, TimeRangeBean.class),
    GET_DISCOVER_LIST("api/get_discover_list", HttpMethod.POST, listOf(DiscoverBean.class)),
    GET_FOLLOW_MEMBER("api/get_follow_member", HttpMethod.POST, listOf(HolderMembersDto.class)),
    GET_FOLLOW_MEMBER_FOR_BABY2("api/get_follow_member_for_baby2", HttpMethod.POST, listOf(HolderMembersForBaby2.class)),
    GET_GOOGLECHECK_CODE("api/get_googlecheck_code", HttpMethod.POST, Object.class),
    GET_HOLDER_DETAIL("api/get_holder_detail", HttpMethod.POST, HolderDetailBean.class),
    GET_HOLDER_LIST("api/get_holder_list", HttpMethod.POST, listOf(HolderBean.class)),
    GET_HOLDER_POSITION("api/get_holder_position", HttpMethod.POST, listOf(HolderPositionDto.class)),
    GET_HOLDER_WIFI_LIST("api/get_holder_wifi_list", HttpMethod.POST, listOf(WiFiInfo.class)),
    GET_LOCATION_CODE("api/get_location_code", HttpMethod.POST, Object.class),
    GET_PAIPAI_LIST("api/get_paipai_list", HttpMethod.POST, listOf(PaipaiPictureBean.class)),
    GET_PAIPAI_SHOW_TOP_LIST("api/get_paipai_show_top_list", HttpMethod.POST, listOf(PaiPaiShowTopBean.class)),
    GET_PUSH_MESSAGE("api/get_push_message", HttpMethod.POST, Object.class),
    GET_PUSH_MESSAGE_NEW("api/get_push_message_new", HttpMethod.POST, listOf(PushMessageData.class)),
    GET_QINIU_TOKEN("api/get_qiniu_token", HttpMethod.POST, Object.class),
    GET_QR_CODE_2("api/get_qr_code_2", HttpMethod.POST, QRCodeInfo.class),
    GET_RECOMMEND("api/get_recommend", HttpMethod.POST, RecommendInfo.class),
    GET_REGIST_CODE("api/get_regist_code", HttpMethod.POST, HolderBean.class),
    GET_SECURITY_ZONE("api/get_security_zone", HttpMethod.POST, listOf(SecurityZoneBean.class)),
    GET_SOSNUMBERLIST("api/get_sosnumberlist", HttpMethod.POST, listOf(HolderMembersForBaby2.class)),
    GET_TIMEZONE_LIST("api/get_timezone_list", HttpMethod.POST, listOf(TimeZone.class)),
    GET_URL("api/get_url", HttpMethod.POST, Object.class),
    GET_USERINFO("api/get_userinfo", HttpMethod.POST, Oauth2LoginBean.class),
    GET_WATCH_FRIEND_LIST("api/get_watch_friend_list", HttpMethod.POST, listOf(WatchFriendBean.class)),
    HAS_ADMIN("api/has_admin", HttpMethod.POST, Object.class),
    HOLDERALARM_CREATE("api/holderalarm_create", HttpMethod.POST, AlarmId.class),
    HOLDERALARM_DELETE("api/holderalarm_delete", HttpMethod.POST, Object.class),
    HOLDERALARM_GET("api/holderalarm_get", HttpMethod.POST, listOf(AlarmInfoBean.class)),
    HOLDERALARM_UPDATE("api/holderalarm_update", HttpMethod.POST, Object.class),
    HOLDERALARM_UPDATESTATUS("api/holderalarm_updatestatus", HttpMethod.POST, Object.class),
    INIT_PUSH("api/init_push", HttpMethod.POST, Object.class),
    INIT_TOKEN("api/init_token", HttpMethod.POST, Object.class),
    INVITE_FOLLOW("api/invite_follow", HttpMethod.POST, Object.class),
    INVITE_JOIN_VOICECHANNLE("api/invite_join_voicechannle", HttpMethod.POST, Object.class),
    LOCATION_FREQ("api/location_freq", HttpMethod.POST, Object.class),
    LOGIN("api/login", HttpMethod.POST, Object.class),
    LOGIN_FROM_APP("api/login_from_app", HttpMethod.POST, Oauth2LoginBean.class),
    MODIFY_PASSWORD("api/modify_password", HttpMethod.POST, Object.class),
    OAUTH2_LOGIN("api/oauth2_login", HttpMethod.POST, Oauth2LoginBean.class),
    OPERATE_SECURITY_ZONE("api/operate_security_zone", HttpMethod.POST, Object.class),
    PASS_APPLY("api/pass_apply", HttpMethod.POST, Object.class),
    QUERY_LOCATION_FROM_GOOGLE("https://maps.googleapis.com/maps/api/geocode/json?latlng=%s,%s&sensor=true&language=%s", HttpMethod.GET, String.class),
    REGISTER("api/register", HttpMethod.POST, Object.class),
    SEND_CHAT_FILE("api/send_chat_file", HttpMethod.POST, Object.class),
    SEND_CHAT_MSG("api/send_chat_msg", HttpMethod.POST, Object.class),
    SEND_CHAT_MSG2("api/send_chat_msg2", HttpMethod.POST, Object.class),
    SEND_VERIFICATION_CODE("api/send_verification_code", HttpMethod.POST, Object.class),
    SEND_VIDEO_RECORD("api/send_video_record", HttpMethod.POST, Object.class),
    SEND_VIDEO_REQUEST("api/send_video_request", HttpMethod.POST, Object.class),
    SET_AUDIO_TYPE("api/set_audio_type", HttpMethod.POST, Object.class),
    SET_CARE_TIME_RANGE("api/set_care_time_range", HttpMethod.POST, Object.class),
    SET_CURRICULUM("api/set_curriculum", HttpMethod.POST, Object.class),
    SET_DEVICE_PARAM("api/set_device_param", HttpMethod.POST, Object.class),
    SET_DISABLE_IN_CLASS("api/set_disable_in_class", HttpMethod.POST, Object.class),
    SET_MOVE_REMIND("api/set_move_remind", HttpMethod.POST, Object.class),
    SET_SECURITY_ZONE("api/set_security_zone", HttpMethod.POST, Object.class),
    SET_SOSNUMBERINDEX("api/set_sosnumberindex", HttpMethod.POST, Object.class),
    SET_STATIC_OPEN("api/set_static_open", HttpMethod.POST, Object.class),
    SET_TIME_ZONE("api/set_time_zone", HttpMethod.POST, Object.class),
    SHARE_TO_PAIPAI("api/share_to_paipai", HttpMethod.POST, Object.class),
    SOS_LIST("api/sos_list", HttpMethod.POST, Object.class),
    SOS_SET("api/sos_set", HttpMethod.POST, Object.class),
    SPORTS_TATISTICS("api/sports_tatistics", HttpMethod.POST, StepStatisticsBean.class),
    SPORTS_UPDATEGOAL("api/sports_updategoal", HttpMethod.POST, Object.class),
    THIRD_PARTY_LOGIN("api/third_party_login", HttpMethod.POST, ThirdPartyLoginBean.class),
    UNBOUND_DEVICE("api/unbound_device", HttpMethod.POST, Object.class),
    UPDATE_FOLLOW_MEMBER_FOR_BABY2("api/update_follow_member_for_baby2", HttpMethod.POST, Object.class),
    UPDATE_HOLDER_INFO("api/update_holder_info", HttpMethod.POST, Object.class),
    UPDATE_HOLDER_WIFI("api/update_holder_wifi", HttpMethod.POST, Object.class),
    UPDATE_SIM("api/update_sim", HttpMethod.POST, Object.class),
    UPDATE_USERINFO("api/update_userinfo", HttpMethod.POST, Object.class),
    UPDATE_WATCH_FRIEND("api/update_watch_friend", HttpMethod.POST, Object.class),
    VIEW_SINGLE_PICTURE("api/view_single_picture", HttpMethod.POST, Object.class),
    WHETHE_RMEMBER("api/whethe_rmember", HttpMethod.POST, Object.class);

    private final String url;
    private final HttpMethod method;
    private final Type type;

    ApiEnum(String url, HttpMethod method, Type type) {
        this.url = url;
        this.method = method;
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public Type getType() {
        return type;
    }

    private static Type listOf(Type element) {
        return TypeToken.getParameterized(List.class, element).getType();
    }
}
