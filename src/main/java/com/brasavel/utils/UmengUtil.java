/*
 * Holds string event ids for the Umeng analytics SDK, plus one static helper that reports an
 * event. The constants are grouped by prefix into settings, chat, location, call, photo and step,
 * and each carries a comment naming its screen and action. Callers pass one of them to onEvent
 * together with a Context. No instance state is kept, so the class is used only through its static
 * members.
 */
package com.brasavel.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 *
 * 友盟事件统计工具类
 *
 */
public class UmengUtil {
	/**
	 * The string value, not the constant name, is what onEvent hands to MobclickAgent, so editing
	 * a value counts those clicks under a different event id from then on.
	 */
	public static final String SETTING_CLICK_MAIN = "setting_click_main"; //设置-主页
	public static final String SETTING_CLICK_WATCH_INFO = "setting_click_watch_info"; //设置-手表信息
	public static final String SETTING_CLICK_WATCH_FRIEND = "setting_click_watch_friend"; //设置-好友管理
	public static final String SETTING_CLICK_WATCH_QRCODE = "setting_click_watch_qrcode"; //设置-二维码扫描
	public static final String SETTING_CLICK_WATCH_SETTING = "setting_click_watch_setting"; //设置-手表设置
	public static final String SETTING_CLICK_WIFI_SETTING = "setting_click_wifi_setting"; //设置-WI-FI设置
	public static final String SETTING_CLICK_FAMILY_MEMBERS = "setting_click_family_members"; //设置-家庭成员
	public static final String SETTING_CLICK_SAFETY_AREA = "setting_click_safety_area"; //设置-安全区域
	public static final String SETTING_CLICK_TIMETABLE = "setting_click_timetable"; //设置-课程表
	public static final String SETTING_CLICK_CLASS_DISABLE = "setting_click_class_disable"; //设置-上课禁用
	public static final String SETTING_CLICK_LOVE_TIME = "setting_click_love_time"; //设置-亲情时间
	public static final String SETTING_CLICK_CLOCK = "setting_click_clock"; //设置-闹钟
	public static final String SETTING_CLICK_ADD_WATCH = "setting_click_add_watch"; //设置-添加手表
	public static final String SETTING_CLICK_ONLINE_SERVICE = "setting_click_online_service"; //设置-在线客服
	public static final String SETTING_CLICK_PROBLEMS = "setting_click_problems"; //设置-常见问题
	public static final String SETTING_CLICK_SYSTEM_SETTING = "setting_click_system_setting"; //设置-系统设置
	public static final String CHAT_CLICK_ENTER = "chat_click_enter"; //聊天
	public static final String CHAT_CLICK_SEND_VOICE= "chat_click_send_voice"; //发送语音
	public static final String CHAT_CLICK_SEND_TEXT= "chat_click_send_text"; //发送文字
	public static final String CHAT_CLICK_SEND_EMOJI= "chat_click_send_emoji"; //发送表情
	public static final String LOCATION_CLICK_ENTER= "location_click_enter"; //位置-主页
	public static final String LOCATION_CLICK_MAIN_REFRESH= "location_click_main_refresh"; //位置-主页-刷新
	public static final String LOCATION_CLICK_MAP_REFRESH= "location_click_map_refresh"; //位置-地图-刷新
	public static final String LOCATION_CLICK_CHANGE_MODE= "location_click_change_mode"; //位置-地图-切换模式
	public static final String LOCATION_CLICK_HISTORY= "location_click_history"; //位置-历史路径
	public static final String LOCATION_CLICK_PALY_TRACK= "location_click_paly_track"; //位置-播放轨迹
	public static final String LOCATION_CLICK_CALL= "location_click_call"; //位置-去电
	/**
	 * These ids differ from LOCATION_CLICK_CALL, so a call started from the location screen and
	 * one started from the call screen are counted as separate events.
	 */
	public static final String CALL_CLICK_ENTER_CALL= "call_click_enter_call"; //去电
	public static final String CALL_CLICK_ENTER_VIDEO= "call_click_enter_video"; //视频通话通话
	public static final String CALL_CLICK_ENTER_VOICE= "call_click_enter_voice"; //语音通话
	public static final String CALL_CLICK_ENTER_REMOTE_LISTENER= "call_click_enter_remote_listener"; //远程监听
	public static final String PHOTO_CLICK_BABY_PICTURE= "photo_click_baby_picture"; //照片-宝贝成长相册
	public static final String PHOTO_CLICK_REMOTE_PHOTO= "photo_click_remote_photo"; //照片-远程拍照
	public static final String PHOTO_CLICK_PAIPAI_SHOW= "photo_click_paipai_show"; //照片-拍拍秀
	public static final String STEP_CLICK_ENTER= "step_click_enter"; //计步-主页
	public static final String STEP_CLICK_SHARE= "step_click_share"; //计步-分享

	/**
	 * Event统计
	 */
	public static void onEvent(Context context, String eventID) {
		// Reports one occurrence of eventID with no extra attributes; it passes the id straight
		// through, without checking that it is one of the constants above.
		MobclickAgent.onEvent(context, eventID);
	}
}
