/*
 * Builds one HTTP request per public method. Each method packs its arguments into a new HashMap
 * keyed by the server's field names, then passes it to the inherited doRequest together with an
 * ApiEnum endpoint, the caller's Callback and an optional tag object. No state is shared between
 * calls, and each map lives only for a single call. Most values are turned into Strings first, but
 * some methods put Long, Integer, Boolean, File or JSONArray objects, so doRequest receives mixed
 * value types. queryAddressFromGoogle and getRecord skip doRequest and go through getHttp() and
 * FileApi.downloadFile instead. Methods that return HttpHandler hand back the handle they receive;
 * the void ones drop it.
 */
package com.brasavel.capsule.http;

import android.text.TextUtils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.AlarmInfoBean;
import com.brasavel.capsule.bean.ChatMsgBean;
import com.brasavel.capsule.bean.Curriculum;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderDetailBean;
import com.brasavel.capsule.bean.HolderMembersForBaby2;
import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.capsule.bean.ThirdPartyAttrBean;
import com.brasavel.capsule.bean.WatchFriendBean;
import com.brasavel.capsule.bean.WiFiInfo;
import com.brasavel.utils.FileLogger;
import com.brasavel.utils.JsonUtil;
import com.brasavel.utils.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class SWHttpApi extends BaseApi {

	/**
	 * 登录
	 * 
	 * @param callback
	 * @param mobile
	 * @param password
	 */
	public static void login(Callback callback, String mobile, String password) {
		// Both values go in as given, with no trimming or null check. HashMap accepts null values,
		// so a null mobile or password is stored as a null entry and left for doRequest to handle.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		params.put("password", password);

		// Passes null as the tag. Methods such as addFollowMemberForBaby2 pass a bean in that
		// position instead, so what travels as the tag differs from endpoint to endpoint.
		doRequest(ApiEnum.LOGIN, params, callback, null);
	}

	/**
	 * 初次登录取得授权token
	 * 
	 * @param callback
	 */
	public static void initToken(Callback callback, long uid) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The uid is sent as decimal text, e.g. 1024L becomes "1024". getUserInfo, by contrast,
		// puts the raw long under the same memberId key.
		params.put("memberId", String.valueOf(uid));
		params.put("appId", "");
		params.put("token", "");
		doRequest(ApiEnum.INIT_TOKEN, params, callback, null);
	}

	/**
	 * 注册
	 * 
	 * @param callback
	 * @param nickname
	 * @param mobile
	 * @param password
	 * @param code
	 */
	public static void register(Callback callback, String nickname,
			String mobile, String password, String code) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("nickName", nickname);
		params.put("mobile", mobile);
		params.put("password", password);
		params.put("code", code);

		doRequest(ApiEnum.REGISTER, params, callback, null);
	}

	/**
	 * 获取用户详细信息
	 * 
	 * @param callback
	 * @param id
	 */
	public static void getUserInfo(Callback callback, long id) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The id goes in as a boxed Long, not a String, so doRequest receives a Long value for
		// memberId here.
		params.put("memberId", id);

		doRequest(ApiEnum.GET_USERINFO, params, callback, null);
	}

	/**
	 * 用户信息修改
	 * 
	 * @param callback
	 */
	public static void updateUserInfo(Callback callback, long memberId,
			String nickName, File file) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", memberId);
		params.put("nickName", nickName);
		// 性别固定传 0
		params.put("gender", 0);
		// The file entry is added only for a non-null file. A nickname-only update therefore sends
		// memberId, nickName and gender with no file key at all.
		if (file != null) {
			params.put("file", file);
		}
		doRequest(ApiEnum.UPDATE_USERINFO, params, callback, null);
	}

	/**
	 * 获取验证码(注册时获取或重置密码获取)
	 * 
	 * @param mobile
	 * @param type
	 */
	public static void getCheckCode(Callback callback, String mobile, int type) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("mobile", mobile);
		// type is turned into text by concatenation, e.g. 2 becomes "2". This matches what
		// String.valueOf gives in getGoogleCheckCode.
		param.put("type", "" + type);

		doRequest(ApiEnum.GET_CHECK_CODE, param, callback, null);
	}

	/**
	 * 获取邮箱验证码
	 * 
	 * @param callback
	 * @param mobile
	 * @param type
	 */
	public static void getGoogleCheckCode(Callback callback, String mobile,
			int type) {
		Map<String, Object> param = new HashMap<String, Object>();
		// The address passed in as mobile is stored under the email key. Apart from the endpoint
		// and the String.valueOf conversion, this is the only difference in shape from
		// getCheckCode.
		param.put("email", mobile);
		param.put("type", String.valueOf(type));
		doRequest(ApiEnum.GET_GOOGLECHECK_CODE, param, callback, null);
	}

	/**
	 * 获取holder列表
	 * 
	 * @param callback
	 * @param memberId
	 */
	public static void getHolderList(Callback callback, long memberId) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("memberId", String.valueOf(memberId));

		doRequest(ApiEnum.GET_HOLDER_LIST, param, callback, null);
	}

	/**
	 * 获取手表位置,轨迹列表
	 */
	public static HttpHandler<Object> getHolderPositionList(Callback callback,
			String mobile, long holderId, String dept, String dest, Object tag) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("mobile", mobile);
		param.put("holderId", String.valueOf(holderId));
		param.put("dept", dept);
		param.put("dest", dest);
		// Returns the handler from doRequest and forwards the caller's tag unchanged, so the
		// caller keeps both. dept and dest are passed through as given strings, with no format
		// check here.
		return doRequest(ApiEnum.GET_HOLDER_POSITION, param, callback, tag);
	}

	/**
	 * 根据手表ID（IMEI）获取手表下载路径回复
	 * 
	 * @param callback
	 * @param imei
	 */
	public static void getUrl(Callback callback, String imei) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("imei", imei);

		doRequest(ApiEnum.GET_URL, param, callback, null);
	}

	/**
	 * 重置密码
	 * 
	 * @param callback
	 * @param mobile
	 * @param newPass
	 * @param code
	 */
	public static void modifyPassword(Callback callback, String mobile,
			String newPass, String code) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		// The key is lowercase newpass, unlike the camelCase keys elsewhere. Changing it would
		// change what the server receives.
		params.put("newpass", newPass);
		params.put("code", code);

		doRequest(ApiEnum.MODIFY_PASSWORD, params, callback, null);
	}

	/**
	 * 获取成员列表
	 * 
	 * @param callback
	 * @param holderId
	 */
	public static void getFollowMember(Callback callback, String holderId) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("holderId", holderId);

		doRequest(ApiEnum.GET_FOLLOW_MEMBER, param, callback, null);
	}

	/**
	 * 获取关注成员列表(新1代)
	 * 
	 * @param callback
	 * @param holderId
	 */
	public static void getFollowMemberForBaby2(Callback callback, long holderId) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("holderId", String.valueOf(holderId));
		doRequest(ApiEnum.GET_FOLLOW_MEMBER_FOR_BABY2, param, callback, null);
	}

	/**
	 * 添加关注成员(新1代)
	 * 
	 * @param callback
	 * @param holderId
	 * @param member
	 */
	public static void addFollowMemberForBaby2(Callback callback, long holderId,
			HolderMembersForBaby2 member) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("holderId", String.valueOf(holderId));
		// Reads mobile, name, photoFlag, type and email from the bean. photoFlag and type go
		// through String.valueOf, so their numbers arrive as text, e.g. 1 becomes "1".
		param.put("mobile", member.getMobile());
		param.put("name", member.getName());
		param.put("photoFlag", String.valueOf(member.getPhotoFlag()));
		param.put("type", String.valueOf(member.getType()));
		param.put("email", member.getEmail());
		// A photo is attached only when getPhotoPath is non-empty per StringUtil.isEmpty. The File
		// is built from the path without an exists() check, unlike updateHolderDetail, which
		// checks before attaching.
		if (!StringUtil.isEmpty(member.getPhotoPath())) {
			File file = new File(member.getPhotoPath());
			param.put("file", file);
		}
		// The member bean itself is the tag argument, so the same object reaches doRequest
		// alongside the map built from it.
		doRequest(ApiEnum.ADD_FOLLOW_MEMBER_FOR_BABY2, param, callback, member);
	}

	/**
	 * 是否是关注成员
	 * 
	 * @param callback
	 */
	public static void whetherMember(Callback callback, String mobile) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("mobile", mobile);

		doRequest(ApiEnum.WHETHE_RMEMBER, param, callback, null);
	}

	/**
	 * 删除关注成员(新1代)
	 * 
	 * @param callback
	 * @param familyNumberId
	 */
	public static void deleteFollowMemberForBaby2(Callback callback,
			long familyNumberId) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("familyNumberId", String.valueOf(familyNumberId));
		doRequest(ApiEnum.DELETE_FOLLOW_MEMBER_FOR_BABY2, param, callback, null);
	}

	/**
	 * 编辑关注成员(新1代)
	 * 
	 * @param callback
	 * @param holderId
	 * @param memberId
	 * @param member
	 */
	public static void updateFollowMemberForBaby2(Callback callback,
			long holderId, long memberId, HolderMembersForBaby2 member) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("holderId", String.valueOf(holderId));
		param.put("memberId", String.valueOf(memberId));
		// The record is identified by familyNumberId from the bean, while holderId and memberId
		// come from the arguments. Unlike addFollowMemberForBaby2, neither email nor type is sent
		// here.
		param.put("familyNumberId", String.valueOf(member.getFamilyNumberId()));
		param.put("name", member.getName());
		param.put("photoFlag", String.valueOf(member.getPhotoFlag()));
		param.put("mobile", member.getMobile());
		if (!StringUtil.isEmpty(member.getPhotoPath())) {
			File file = new File(member.getPhotoPath());
			param.put("file", file);
		}
		doRequest(ApiEnum.UPDATE_FOLLOW_MEMBER_FOR_BABY2, param, callback,
				member);
	}

	/**
	 * 获取声网好友列表(新1代)
	 * 
	 * @param callback
	 * @param holderId
	 * @param memberId
	 * @param friendType
	 */
	public static void getWatchFriendList(Callback callback, long holderId,
			long memberId, int friendType) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("holderId", String.valueOf(holderId));
		param.put("memberId", String.valueOf(memberId));
		param.put("friendType", String.valueOf(friendType));
		doRequest(ApiEnum.GET_WATCH_FRIEND_LIST, param, callback, null);
	}

	/**
	 * 更新声网好友昵称头像(新1代)
	 * 
	 * @param callback
	 * @param bean
	 */
	public static void updateWatchFriend(Callback callback, WatchFriendBean bean) {
		Map<String, Object> param = new HashMap<String, Object>();
		// Both IM ids and the nick are copied straight from the bean, and only photoFlag is
		// stringified. The bean is also handed on as the tag.
		param.put("imUserID", bean.getImUserID());
		param.put("imFriendID", bean.getImFriendID());
		param.put("nick", bean.getNick());
		param.put("photoFlag", String.valueOf(bean.getPhotoFlag()));
		doRequest(ApiEnum.UPDATE_WATCH_FRIEND, param, callback, bean);
	}

	/**
	 * 删除声网好友(新1代)
	 * 
	 * @param callback
	 * @param imUserID
	 * @param imFriendID
	 */
	public static void deleteWatchFriend(Callback callback, String imUserID,
			String imFriendID) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("imUserID", imUserID);
		param.put("imFriendID", imFriendID);
		doRequest(ApiEnum.DETELE_WATCH_FRIEND, param, callback, null);
	}

	/**
	 * 发送邀请
	 * 
	 * @param callback
	 * @param holderId
	 */
	public static void sendInvite(Callback callback, String holderId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", holderId);

		doRequest(ApiEnum.GET_FOLLOW_MEMBER, params, callback, null);
	}

	/**
	 * 绑定手表
	 * 
	 * @param callback
	 * @param memberId
	 * @param imei
	 * @param code
	 * @param command
	 * @param sim
	 */
	public static void boundDevice(Callback callback, String memberId,
			String imei, String code, String command, String sim) {
		// All five strings are put unconditionally, so a null code, command or sim is stored as a
		// null map value rather than being left out.
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("memberId", memberId);
		params.put("imei", imei);
		params.put("code", code);
		params.put("command", command);
		params.put("sim", sim);

		doRequest(ApiEnum.BOUND_DEVICE, params, callback, null);
	}

	/**
	 * 添加用户信息
	 * 
	 * @param callback
	 * @param detail
	 * @param avatar
	 */
	public static void addHolderInfo(Callback callback, HolderDetailBean detail,
			File avatar) {

		// A null detail makes the method return without sending any request, so the callback is
		// never invoked in that case.
		if (detail != null) {

			Map<String, Object> params = new HashMap<String, Object>();

			// holderId is always put, converted by concatenation, e.g. 57L becomes "57".
			params.put("holderId", "" + detail.getHolderId());

			// name, gender, birthday and sim are each added only when non-null. Absent fields are
			// therefore left out of the map rather than sent empty.
			if (detail.getName() != null) {
				params.put("name", detail.getName());
			}
			if (detail.getGender() != null) {
				params.put("gender", detail.getGender());
			}
			if (detail.getBirthday() != null) {
				params.put("birthday", detail.getBirthday());
			}
			if (detail.getSim() != null) {
				params.put("sim", detail.getSim());
			}
			// height and weight use TextUtils.isEmpty, so an empty string is skipped as well as
			// null.
			if (!TextUtils.isEmpty(detail.getHeight())) {
				params.put("height", detail.getHeight());
			}
			if (!TextUtils.isEmpty(detail.getWeight())) {
				params.put("weight", detail.getWeight());
			}
			// grade is put with no check, so the key is present even when getGrade returns null.
			params.put("grade", detail.getGrade());
			if (detail.getRelation() != null) {
				// relation is turned into text by concatenation before it is put.
				params.put("relation", "" + detail.getRelation());
			}
			if (avatar != null) {
				params.put("file", avatar);
			}
			doRequest(ApiEnum.ADD_HOLDER_INFO, params, callback, null);
		}
	}

	/**
	 * 设置SOS按钮
	 * 
	 * @param httpCallback
	 * @param monitorId
	 * @param memberId
	 * @param holderId
	 * @param first
	 * @param second
	 * @param third
	 */
	public static void SOSSet(Callback httpCallback, String monitorId,
			String memberId, String holderId, String first, String second,
			String third) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("monitorId", monitorId);
		param.put("memberId", memberId);
		param.put("holderId", holderId);
		// 只拼接非空号码,号码之间以逗号分隔
		String sos = "";
		// Worked case: first "", second "110", third "120". first is skipped, second sets sos to
		// "110", and third appends to give "110,120". If all three are null or empty, sos stays
		// "".
		if (first != null && !first.equals("")) {
			sos = first;
		}
		if (second != null && !second.equals("")) {
			// Checking whether sos is still empty decides whether a separator is needed, so no
			// leading comma appears when earlier numbers were skipped.
			if (sos.equals("")) {
				sos = second;
			} else {
				sos = sos + "," + second;
			}
		}
		if (third != null && !third.equals("")) {
			if (sos.equals("")) {
				sos = third;
			} else {
				sos = sos + "," + third;
			}
		}
		param.put("soses", sos);
		doRequest(ApiEnum.SOS_SET, param, httpCallback, null);
	}

	/**
	 * 设置SOS按钮(三个号码直接以逗号拼接)
	 * 
	 * @param httpCallback
	 * @param monitorId
	 * @param memberId
	 * @param holderId
	 * @param first
	 * @param second
	 * @param third
	 */

	public static void GoogleSOSSet(Callback httpCallback, String monitorId,
			String memberId, String holderId, String first, String second,
			String third) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("monitorId", monitorId);
		param.put("memberId", memberId);
		param.put("holderId", holderId);
		// Unlike SOSSet, nothing is skipped and empty slots keep their place, e.g. "a", "", "c"
		// becomes "a,,c". String concatenation writes a null argument as the text null.
		param.put("soses", first + "," + second + "," + third);
		// Both SOS methods use the same SOS_SET endpoint and the same keys; only the way the soses
		// string is built differs.
		doRequest(ApiEnum.SOS_SET, param, httpCallback, null);
	}

	/**
	 * 功能描述：关爱日志列表、录音列表
	 * 
	 * @param callback
	 * @param memberId
	 * @param holderId
	 * @param startTime
	 */
	public static void getRecordList(Callback callback, long memberId,
			long holderId, String startTime) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("memberId", String.valueOf(memberId));
		param.put("holderId", String.valueOf(holderId));
		// startTime is sent under the key date, not startTime.
		param.put("date", startTime);
		doRequest(ApiEnum.GET_CARE_LOG, param, callback, null);
	}

	/**
	 * 语音录音文件下载
	 * 
	 * @param callback
	 * @param url
	 * @param path
	 * @return
	 */
	public static HttpHandler<File> getRecord(Callback callback, String url,
			String path) {
		// doRequest is skipped here. The path is logged, then FileApi.downloadFile fetches url
		// into path, and its file handler is returned to the caller.
		LogUtils.e("getRecordFile" + path);
		return FileApi.downloadFile(callback, url, path);
	}

	/**
	 * 删除录音文件及关爱日志
	 * 
	 * @param callback
	 * @param recordId
	 */
	public static void deleteRecord(Callback callback, int recordId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("recordId", "" + recordId);
		doRequest(ApiEnum.DELETE_RECORD, params, callback, null);
	}

	/**
	 * 功能描述：获取系统通知(告警)列表
	 * 
	 * @param callback
	 * @param memberId
	 * @param day
	 * @param holderId
	 */
	public static HttpHandler getSystemMsgList(Callback callback,
			long memberId, long holderId, int day) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("memberId", String.valueOf(memberId));
		param.put("holderId", String.valueOf(holderId));
		param.put("day", String.valueOf(day));
		// holderId is boxed into a Long and passed as the tag, as well as sent as a parameter. The
		// handler is returned.
		return doRequest(ApiEnum.GET_ALERT_MSG, param, callback, holderId);
	}

	/**
	 * 删除系统通知
	 * 
	 * @param callback
	 * @param bean
	 */
	public static void delSystemMsgList(Callback callback, PushMessageData bean) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Only messageId is sent, as text; the whole PushMessageData bean goes along as the tag.
		params.put("messageId", String.valueOf(bean.getMessageId()));
		doRequest(ApiEnum.DEL_SYSMSG, params, callback, bean);
	}

	/**
	 * 拉取推送信息
	 * 
	 * @param callback
	 * @param holderId
	 * @param dest
	 * @param dept
	 * @param first
	 * @param count
	 * @param mobile
	 */
	public static HttpHandler getPushMessageList(Callback callback, long holderId, String dept,
			String dest, int first, int count, String mobile) {
		// This overload pages with first and count. The later getPushMessageList overload, which
		// takes a boolean direction, pages by messageId and size against GET_PUSH_MESSAGE_NEW.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", String.valueOf(holderId));
		params.put("dept", dept);
		params.put("dest", dest);
		params.put("first", String.valueOf(first));
		params.put("count", String.valueOf(count));
		params.put("mobile", mobile);
		// As in getSystemMsgList, the boxed holderId is the tag and the handler is returned to the
		// caller.
		return doRequest(ApiEnum.GET_PUSH_MESSAGE, params, callback, holderId);
	}

	/**
	 * 删除指定推送信息
	 * 
	 * @param callback
	 * @param bean
	 */
	public static void delPushMessage(Callback callback, PushMessageData bean) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("messageId", "" + bean.getMessageId());
		doRequest(ApiEnum.DEL_PUSH_MESSAGE, params, callback, bean);
	}

	/**
	 * 查询围栏
	 * 
	 * @param callback
	 * @param holderId
	 * @param memberId
	 */
	public static void getSecurityZone(Callback callback, long holderId, long memberId) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("holderId", String.valueOf(holderId));
		param.put("memberId", String.valueOf(memberId));
		doRequest(ApiEnum.GET_SECURITY_ZONE, param, callback, null);
	}

	/**
	 * 设置安全区域
	 * 
	 * @param callback
	 * @param holderId
	 * @param memberId
	 * @param latitude
	 * @param longitude
	 * @param address
	 * @param radius
	 * @param railName
	 * @param weekTime
	 * @param startHours
	 * @param endHours
	 */
	public static void setSecurityZone(Callback callback, long holderId, long memberId,
			double latitude, double longitude, String address, double radius,
			String railName, String weekTime, String startHours,
			String endHours) {

		Map<String, Object> params = new HashMap<String, Object>();
		// Coordinates and radius become text through Java's double-to-string conversion, e.g.
		// radius 500.0 is sent as "500.0" and latitude 31.2 as "31.2". The string arguments are
		// put as given.
		params.put("holderId", "" + holderId);
		params.put("memberId", "" + memberId);
		params.put("latitude", "" + latitude);
		params.put("address", address);
		params.put("radius", "" + radius);
		params.put("longitude", "" + longitude);
		params.put("railName", railName);
		params.put("weekTime", weekTime);
		params.put("startHours", startHours);
		params.put("endHours", endHours);

		doRequest(ApiEnum.SET_SECURITY_ZONE, params, callback, null);
	}

	/**
	 * 编辑安全区域
	 * 
	 * @param callback
	 * @param holderId
	 * @param memberId
	 * @param latitude
	 * @param longitude
	 * @param address
	 * @param radius
	 * @param railName
	 * @param weekTime
	 * @param startHours
	 * @param endHours
	 * @param barrierId
	 */
	public static void editorSecurityZone(Callback callback, long holderId,
			long memberId, double latitude, double longitude, String address,
			double radius, String railName, String weekTime,
			String startHours, String endHours, String barrierId) {

		Map<String, Object> params = new HashMap<String, Object>();
		// The map has the same shape as in setSecurityZone, plus barrierId. Here String.valueOf
		// produces the same text as the concatenation used there.
		params.put("barrierId", barrierId);
		params.put("holderId", String.valueOf(holderId));
		params.put("memberId", String.valueOf(memberId));
		params.put("latitude", String.valueOf(latitude));
		params.put("address", address);
		params.put("radius", String.valueOf(radius));
		params.put("longitude", String.valueOf(longitude));
		params.put("railName", railName);
		params.put("weekTime", weekTime);
		params.put("startHours", startHours);
		params.put("endHours", endHours);

		doRequest(ApiEnum.EDITOR_SECURITY_ZONE, params, callback, null);
	}

	/**
	 * 检查版本更新
	 * 
	 * @param callback
	 */
	public static void checkUpdate(Callback callback, int versionCode) {
		Map<String, Object> param = new HashMap<String, Object>();
		// The version code is sent as text, next to the static App.client_id and a fixed type of
		// "1".
		param.put("currentVersion", String.valueOf(versionCode));
		param.put("client_id", App.client_id);
		param.put("type", "1");

		doRequest(ApiEnum.CHECK_UPDATE, param, callback, null);
	}

	/**
	 * 设置定位频率
	 * 
	 * @param callback
	 */
	public static void setFrequency(Callback callback, String holderId,
			String monitorId, int frequency) {
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("holderId", holderId);
		params.put("monitorId", monitorId);
		params.put("frequency", String.valueOf(frequency));
		doRequest(ApiEnum.LOCATION_FREQ, params, callback, null);
	}

	/**
	 * 判断串码是否属于某个用户
	 * 
	 * @param callback
	 * @param imei
	 */
	public static void hasAdmin(Callback callback, String imei) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("imei", imei);

		doRequest(ApiEnum.HAS_ADMIN, params, callback, null);
	}

	/**
	 * 申请加入
	 * 
	 * @param callback
	 * @param memberId
	 * @param imei
	 */
	public static void applyFollow(Callback callback, String memberId,
			String imei) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", memberId);
		params.put("imei", imei);
		doRequest(ApiEnum.APPLY_FOLLOW, params, callback, null);
	}

	/**
	 * 同意申请
	 * 
	 * @param callback
	 * @param memberId
	 * @param imei
	 */
	public static void agreeApply(Callback callback, String memberId,
			String imei, String messageId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", memberId);
		params.put("imei", imei);
		// agreeApply sends messageId in addition to the memberId and imei that applyFollow sends;
		// all three are caller strings, put as given.
		params.put("messageId", messageId);

		doRequest(ApiEnum.AGREE_APPLY, params, callback, null);
	}

	/**
	 * 获取申请时，管理员通过申请
	 * 
	 * @param callback
	 * @param bean
	 */
	public static void passApply(Callback callback, PushMessageData bean) {

		Map<String, Object> params = new HashMap<String, Object>();
		// The ids come from the push message bean: memberId and messageId are stringified, imei is
		// taken as is, and the bean is passed on as the tag.
		params.put("memberId", String.valueOf(bean.getMemberId()));
		params.put("imei", bean.getImei());
		params.put("messageId", String.valueOf(bean.getMessageId()));

		doRequest(ApiEnum.PASS_APPLY, params, callback, bean);
	}

	/**
	 * 获取申请时，拒绝加入 和 邀请成员时，拒绝加入
	 * 
	 * @param callback
	 * @param bean
	 */
	public static void refuseApply(Callback callback, PushMessageData bean) {

		Map<String, Object> params = new HashMap<String, Object>();
		// Only the message id is sent. Per the javadoc, this single call covers both rejecting an
		// application and rejecting an invitation.
		params.put("messageId", "" + bean.getMessageId());
		doRequest(ApiEnum.AGREE_REFUSE, params, callback, bean);
	}

	/**
	 * 功能描述：获取SOS列表
	 */
	public static void sosList(Callback callback, String holderId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", holderId);
		doRequest(ApiEnum.SOS_LIST, params, callback, null);
	}

	/**
	 * 功能描述：操作安全围栏
	 *
	 */
	public static void operateSecurityZone(Callback callback, String holderId,
			String barrierId, int open) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", holderId);
		params.put("barrierId", barrierId);
		// open is sent as its int text, e.g. 1 becomes "1". No range is enforced on it here.
		params.put("open", String.valueOf(open));
		doRequest(ApiEnum.OPERATE_SECURITY_ZONE, params, callback, null);
	}

	/**
	 * 功能描述：删除安全围栏
	 *
	 */
	public static void delSecurityZone(Callback callback, long holderId,
			long memberId, String barrierId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", String.valueOf(holderId));
		params.put("memberId", String.valueOf(memberId));
		params.put("barrierId", barrierId);
		doRequest(ApiEnum.DELETE_SECURITY_ZONE, params, callback, null);
	}

	/**
	 * 取消关注手表
	 * 
	 * @param callback
	 * @param memberId
	 * @param holderId
	 */
	public static void cancelFollow(Callback callback, String memberId,
			String holderId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", memberId);
		params.put("holderId", holderId);

		// holderId is sent as a parameter and also passed as the tag.
		doRequest(ApiEnum.CANCEL_FOLLOW, params, callback, holderId);
	}

	/**
	 * 邀请成员
	 * 
	 * @param callback
	 * @param mobile
	 * @param holderId
	 * @param message
	 */
	public static void invitation(Callback callback, String mobile,
			String holderId, String message) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		params.put("holderId", holderId);
		// The invitation text goes under the short key msg.
		params.put("msg", message);

		doRequest(ApiEnum.INVITE_FOLLOW, params, callback, null);
	}

	/**
	 * 定位指令
	 * 
	 * @param memberId
	 *            监听者ID
	 */
	public static void getLocationCode(Callback callback, long memberId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));

		doRequest(ApiEnum.GET_LOCATION_CODE, params, callback, null);
	}

	/**
	 * 获取配对指令
	 * 
	 * @param callback
	 * @param imei
	 */
	public static void getRegistCode(Callback callback, String imei) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("imei", imei);

		doRequest(ApiEnum.GET_REGIST_CODE, params, callback, null);
	}

	/**
	 * 解除绑定设备
	 * 
	 * @param callback
	 * @param holderId
	 * @param imei
	 */
	public static void unBoundDevice(Callback callback, long holderId,
			String imei) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", String.valueOf(holderId));
		params.put("imei", imei);

		doRequest(ApiEnum.UNBOUND_DEVICE, params, callback, null);
	}

	/**
	 * 功能描述：用户反馈
	 *
	 */
	public static void sFeedBack(Callback callback, String FBphone, String imei,
			String suggestType, String suggestContext, String phonesystem,
			String phoneversion, String phonetype) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The keys differ from the parameter names: FBphone becomes mobile, phonesystem becomes
		// phoneSystem and phoneversion becomes systemVersion. This mapping defines what the server
		// receives.
		params.put("mobile", FBphone);
		params.put("imei", imei);
		params.put("suggestType", suggestType);
		params.put("suggestContext", suggestContext);
		params.put("phoneSystem", phonesystem);
		params.put("systemVersion", phoneversion);
		params.put("phoneType", phonetype);
		doRequest(ApiEnum.FEEDBACK, params, callback, null);
	}

	/**
	 * 管理员删除关注成员
	 * 
	 * @param callback
	 * @param holderId
	 * @param mobile
	 * @param memberId
	 */
	public static void admincancelAttention(Callback callback, long holderId,
			String mobile, long memberId) {
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("mobile", mobile);
		params.put("holderId", String.valueOf(holderId));
		params.put("memberId", String.valueOf(memberId));

		doRequest(ApiEnum.DEL_ATTENTION, params, callback, null);
	}

	/**
	 * 添加sos号码
	 * 
	 * @param callback
	 * @param holderId
	 * @param name
	 * @param phoneNumber
	 */
	public static void addSOSNumber(Callback callback, String holderId,
			String name, String phoneNumber) {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("name", name);
		params.put("holderId", holderId);
		params.put("mobile", phoneNumber);
		doRequest(ApiEnum.ADD_SOSNUMBER, params, callback, null);
	}

	/**
	 * 删除sos号码
	 * 
	 * @param callback
	 * @param familyNumberId
	 */
	public static void deleteSOSNumber(Callback callback, String familyNumberId) {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("familyNumberId", familyNumberId);
		doRequest(ApiEnum.DEL_SOSNUMBER, params, callback, null);
	}

	/**
	 * 设置sos号码序号
	 * 
	 * @param callback
	 * @param familyNumberId
	 * @param sort
	 * @param obj
	 */
	public static void setSOSNumberIndex(Callback callback,
			long familyNumberId, int sort, String obj) {

		Map<String, Object> params = new HashMap<String, Object>();
		// familyNumberId is put as a boxed Long, while sort becomes text. obj is passed through as
		// the tag.
		params.put("familyNumberId", familyNumberId);
		params.put("sort", "" + sort);

		doRequest(ApiEnum.SET_SOSNUMBERINDEX, params, callback, obj);
	}

	/**
	 * 获得sos号码列表
	 * 
	 * @param callback
	 * @param holderId
	 */
	public static void getSOSNumberList(Callback callback, long holderId) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("holderId", String.valueOf(holderId));
		doRequest(ApiEnum.GET_SOSNUMBERLIST, param, callback, null);
	}

	/**
	 * 关注手表-->设置->一代手表->伸缩杠->手移动提醒
	 * 
	 * @param callback
	 * @param holderId
	 * @param moveRemind
	 */
	public static void setMoveRemind(Callback callback, long holderId,
			String moveRemind) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", "" + holderId);
		params.put("moveRemind", moveRemind);
		doRequest(ApiEnum.SET_MOVE_REMIND, params, callback, null);
	}

	/**
	 * 关注手表-->设置->一代手表->伸缩杠->静止提醒
	 * 
	 * @param callback
	 * @param holderId
	 * @param staticOpen
	 * @param startHours
	 * @param endHours
	 */
	public static void setStaticOpen(Callback callback, long holderId,
			String staticOpen, String startHours, String endHours) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", "" + holderId);
		// staticOpen, startHours and endHours are put as given, with no check on their format or
		// order.
		params.put("staticOpen", staticOpen);
		params.put("startHours", startHours);
		params.put("endHours", endHours);
		doRequest(ApiEnum.SET_STATIC_OPEN, params, callback, null);
	}

	/**
	 * 接听来电通话类型设置
	 * 
	 * @param callback
	 * @param holderId
	 * @param audioType
	 */
	public static void setAudioType(Callback callback, String holderId,
			String audioType) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", holderId);
		// The single audioType argument is sent under the plural key audioTypes.
		params.put("audioTypes", audioType);
		doRequest(ApiEnum.SET_AUDIO_TYPE, params, callback, null);
	}

	/**
	 * 修改管理员信息
	 * 
	 * @param callback
	 * @param holderId
	 * @param dest
	 * @param origin
	 * @param destNumber
	 */
	public static void editorSOSAdmin(Callback callback, String holderId,
			String dest, String origin, String destNumber) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", holderId);
		// dest and destNumber are sent as newName and newMobile, and origin as oldMobile.
		params.put("newName", dest);
		params.put("oldMobile", origin);
		params.put("newMobile", destNumber);
		doRequest(ApiEnum.EDITOR_SOS_ADMIN, params, callback, null);
	}

	/**
	 * 设置设备时区
	 * 
	 * @param callback
	 * @param holderId
	 * @param monitorId
	 * @param timezone
	 */
	public static void setTimeZone(Callback callback, long holderId,
			long monitorId, String timezone) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", "" + holderId);
		params.put("monitorId", "" + monitorId);
		params.put("timeZone", timezone);
		doRequest(ApiEnum.SET_TIME_ZONE, params, callback, null);
	}

	/**
	 * 获取用户的详情信息
	 * 
	 * @param callBack
	 * 
	 * @param monitorId
	 *            此次操作的监听者
	 * @param holderId
	 *            指定被监听者id
	 */
	public static void getHolderDetail(Callback callBack, long monitorId,
			long holderId) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("monitorId", String.valueOf(monitorId));
		param.put("holderId", String.valueOf(holderId));
		doRequest(ApiEnum.GET_HOLDER_DETAIL, param, callBack, null);
	}

	/**
	 * 更新用户详情信息(不带tag)
	 * 
	 * @param callBack
	 * @param request
	 */
	public static void updateHolderDetail(Callback callBack,
			HolderDetailBean request) {
		// Delegates with a null tag, so both overloads build the same map and differ only in the
		// tag.
		updateHolderDetail(callBack, request, null);
	}

	/**
	 * 更新用户详情信息
	 * 
	 * @param callBack
	 * @param request
	 * @param obj
	 */
	public static void updateHolderDetail(Callback callBack,
			HolderDetailBean request, Object obj) {
		Map<String, Object> params = new HashMap<String, Object>();

		// Every field is optional and put only when set, so a partly filled bean sends only the
		// fields it carries.
		if (request.getBirthday() != null) {
			params.put("birthday", request.getBirthday());
		}
		if (request.getGrade() != null) {
			params.put("grade", request.getGrade());
		}
		if (request.getHeight() != null) {
			params.put("height", request.getHeight());
		}
		if (request.getWeight() != null) {
			params.put("weight", request.getWeight());
		}
		if (request.getName() != null) {
			params.put("name", request.getName());
		}
		// holderId is sent under the key id, not holderId, and only when it is non-zero. monitorId
		// uses the same zero test.
		if (request.getHolderId() != 0) {
			params.put("id", String.valueOf(request.getHolderId()));
		}
		if (request.getMonitorId() != 0) {
			params.put("monitorId", String.valueOf(request.getMonitorId()));
		}
		if (request.getGender() != null) {
			params.put("gender", String.valueOf(request.getGender()));
		}
		if (request.getRelation() != null) {
			params.put("relation", String.valueOf(request.getRelation()));
		}
		if (request.getSim() != null) {
			params.put("sim", request.getSim());
		}
		// freq uses a >= 0 test, so 0 is sent as "0", while any negative value leaves the key out.
		if (request.getFrequency() >= 0) {
			params.put("freq", String.valueOf(request.getFrequency()));
		}
		// The avatar path is used only if it is non-empty and the file exists on disk; in that
		// case both the File and the path string are sent. A missing file drops both keys without
		// any error.
		if (!TextUtils.isEmpty(request.getAvatar())) {
			File file = new File(request.getAvatar());
			if (file.exists()) {
				params.put("file", file);
				params.put("avatar", request.getAvatar());
			}
		}

		doRequest(ApiEnum.UPDATE_HOLDER_INFO, params, callBack, obj);
	}

	/**
	 * 获取发现
	 * 
	 * @param callback
	 * @param holderId
	 * @param memberId
	 */
	public static void getDiscoverList(Callback callback, long holderId,
			long memberId) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("holderId", String.valueOf(holderId));
		param.put("memberId", String.valueOf(memberId));

		doRequest(ApiEnum.GET_DISCOVER_LIST, param, callback, null);
	}

	/**
	 * 利用google Map根据经纬度地址查询决定地址
	 * 
	 * @param callback
	 * @param language
	 * @param lat
	 * @param lon
	 */
	public static void queryAddressFromGoogle(Callback callback,
			String language, double lat, double lon) {
		// doRequest is skipped here. The endpoint's URL template is filled by String.format with
		// lat, lon and language in that order, so the template's placeholders must follow that
		// order.
		String url = ApiEnum.QUERY_LOCATION_FROM_GOOGLE.getUrl();
		url = String.format(url, lat, lon, language);
		FileLogger.e("queryAddressFromGoogle:" + url);
		// The GET is sent directly through getHttp(), with a StringCallback that wraps the
		// caller's callback together with the endpoint enum.
		getHttp().send(HttpRequest.HttpMethod.GET, url,
				new StringCallback(callback, ApiEnum.QUERY_LOCATION_FROM_GOOGLE));
	}

	/**
	 * 绑定2代手表
	 * 
	 * @param callback
	 * @param memberId
	 * @param bindCode
	 */
	public static void bindBabyW2(Callback callback, long memberId,
			String bindCode) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("bindCode", bindCode);
		doRequest(ApiEnum.BIND_BABYWEI2, params, callback, null);
	}

	/**
	 * 更新SIM卡号
	 * 
	 * @param callback
	 * @param holderId
	 * @param sim
	 */
	public static void updateSim(Callback callback, long holderId, String sim) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", String.valueOf(holderId));
		params.put("sim", sim);
		doRequest(ApiEnum.UPDATE_SIM, params, callback, null);
	}

	/**
	 * 获取2代绑定二维码信息
	 * 
	 * @param callback
	 * @param holderId
	 */
	public static void getDeviceQRCodeInfo(Callback callback, long holderId) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("holderId", String.valueOf(holderId));
		doRequest(ApiEnum.GET_QR_CODE_2, param, callback, null);
	}

	/**
	 * 发送语音聊天(新1代)
	 * 
	 * @param callback
	 * @param bean
	 * @return
	 */
	public static HttpHandler sendChatMsg(Callback callback, ChatMsgBean bean) {
		Map<String, Object> params = new HashMap<String, Object>();
		// from and to become memberId and holderId. msgType and msgTime are stringified here,
		// whereas sendChatMsg2 puts them raw.
		params.put("memberId", bean.getFrom());
		params.put("holderId", bean.getTo());
		params.put("msgType", String.valueOf(bean.getMsgType()));
		params.put("msg", bean.getMsg());
		params.put("msgTime", String.valueOf(bean.getMsgTime()));

		return doRequest(ApiEnum.SEND_CHAT_MSG, params, callback, null);
	}

	/**
	 * 发送语音聊天2(新2代)
	 * 
	 * @param callback
	 * @param bean
	 * @return
	 */
	public static HttpHandler sendChatMsg2(Callback callback, ChatMsgBean bean) {
		Map<String, Object> params = new HashMap<String, Object>();
		// This variant addresses a friendId instead of a holderId and adds a fixed type of "0".
		// msgType and msgTime are put without converting them.
		params.put("memberId", bean.getFrom());
		params.put("friendId", bean.getTo());
		params.put("msgType", bean.getMsgType());
		params.put("msg", bean.getMsg());
		params.put("type", "0");
		params.put("msgTime", bean.getMsgTime());
		return doRequest(ApiEnum.SEND_CHAT_MSG2, params, callback, null);
	}

	/**
	 * 拉取拉天记录(新1代)
	 * 
	 * @param callback
	 * @param memberId
	 * @param holderId
	 * @param messageId
	 * @param rows
	 * 
	 */
	public static void getChatList(Callback callback, long memberId,
			long holderId, String messageId, int rows, int dataFlag) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", String.valueOf(holderId));
		params.put("memberId", String.valueOf(memberId));
		// messageId is passed as given, next to rows and dataFlag as text. No bound is placed on
		// rows here.
		params.put("messageId", messageId);
		params.put("rows", String.valueOf(rows));
		params.put("dataFlag", String.valueOf(dataFlag));
		doRequest(ApiEnum.GET_CHAT_LIST, params, callback, null);
	}

	/**
	 * 拉取聊天记录2(新2代)
	 * 
	 * @param callback
	 * @param memberId
	 * @param holderId
	 * @param messageId
	 */
	public static void getChatList2(Callback callback, long memberId,
			long holderId, String messageId) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The holderId argument is sent as friendId with the same fixed type "0", matching the key
		// layout of sendChatMsg2.
		params.put("friendId", String.valueOf(holderId));
		params.put("memberId", String.valueOf(memberId));
		params.put("type", "0");
		params.put("messageId", messageId);

		doRequest(ApiEnum.GET_CHAT_LIST2, params, callback, null);
	}

	/**
	 * 新增闹钟(新1代)
	 * 
	 * @param callback
	 * @param memberId
	 * @param holderId
	 * @param alarmInfo
	 */
	public static void createHolderAlarm(Callback callback, long memberId,
			long holderId, AlarmInfoBean alarmInfo) {
		Map<String, Object> params = new HashMap<String, Object>();
		// memberId and holderId go in as boxed Longs here, unlike holderAlarmGet, which sends them
		// as text.
		params.put("memberId", memberId);
		params.put("holderId", holderId);
		params.put("alarmName", alarmInfo.getAlarmName());
		params.put("alarmTime", alarmInfo.getAlarmTime());
		params.put("alarmTimeStr", alarmInfo.getAlarmTimeStr());
		// repeatFlag is "0" only when the expression equals "0000000" exactly; e.g. "0100000"
		// yields "1". Because equals is called on the literal, a null expression also yields "1"
		// and throws no NullPointerException.
		params.put("repeatFlag", "0000000"
				.equals(alarmInfo.getRepeatExpression()) ? "0" : "1");
		params.put("repeatExpression", alarmInfo.getRepeatExpression());
		params.put("status", alarmInfo.getStatus());
		// The AlarmInfoBean is the tag, as in updateHolderAlarm.
		doRequest(ApiEnum.HOLDERALARM_CREATE, params, callback, alarmInfo);
	}

	/**
	 * 更新闹钟信息(新1代)
	 * 
	 * @param callback
	 * @param memberId
	 * @param holderId
	 * @param alarmInfo
	 */
	public static void updateHolderAlarm(Callback callback, long memberId,
			long holderId, AlarmInfoBean alarmInfo) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", memberId);
		params.put("holderId", holderId);
		// The map matches createHolderAlarm, with alarmId added; repeatFlag follows the same
		// "0000000" rule.
		params.put("alarmId", alarmInfo.getAlarmId());
		params.put("alarmName", alarmInfo.getAlarmName());
		params.put("alarmTime", alarmInfo.getAlarmTime());
		params.put("alarmTimeStr", alarmInfo.getAlarmTimeStr());
		params.put("repeatFlag", "0000000"
				.equals(alarmInfo.getRepeatExpression()) ? "0" : "1");
		params.put("repeatExpression", alarmInfo.getRepeatExpression());
		params.put("status", alarmInfo.getStatus());
		doRequest(ApiEnum.HOLDERALARM_UPDATE, params, callback, alarmInfo);
	}

	/**
	 * 获取闹钟列表(新1代)
	 * 
	 * @param callback
	 * @param memberId
	 * @param holderId
	 */
	public static void holderAlarmGet(Callback callback, long memberId,
			long holderId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", String.valueOf(holderId));
		params.put("memberId", String.valueOf(memberId));
		doRequest(ApiEnum.HOLDERALARM_GET, params, callback, null);
	}

	/**
	 * 删除闹钟接口
	 * 
	 * @param callback
	 * @param memberId
	 * @param holderId
	 * @param alarmId
	 */
	public static void holderAlarmDelete(Callback callback, long memberId,
			long holderId, Long alarmId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		// alarmId is a boxed Long, so String.valueOf turns a null into the text "null" rather than
		// throwing.
		params.put("alarmId", String.valueOf(alarmId));
		doRequest(ApiEnum.HOLDERALARM_DELETE, params, callback, null);
	}

	/**
	 * 当前闹钟的开关操作接口
	 * 
	 * @param callback
	 * @param memberId
	 * @param holderId
	 * @param alarmId
	 */
	public static void holderAlarmUpdateStatus(Callback callback,
			long memberId, long holderId, long alarmId, Boolean status) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		params.put("alarmId", String.valueOf(alarmId));
		// status is a Boolean object, so String.valueOf gives "true", "false", or "null" for a
		// null value.
		params.put("status", String.valueOf(status));
		doRequest(ApiEnum.HOLDERALARM_UPDATESTATUS, params, callback, null);
	}

	/**
	 * 功能描述：获取手表WiFi列表
	 */
	public static void getHolderWiFiList(Callback callback, long holderId) {
		Map<String, Object> params = new HashMap<String, Object>();
		// holderId is put as a boxed long rather than text.
		params.put("holderId", holderId);
		doRequest(ApiEnum.GET_HOLDER_WIFI_LIST, params, callback, null);
	}

	/**
	 * 功能描述：添加手表WiFi
	 */
	public static void addHolderWiFi(Callback callback, Long holderId,
			WiFiInfo wiFiInfo) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The WiFiInfo object is the tag in the add, update and delete calls. ssid and password
		// are copied from it as given.
		params.put("holderId", holderId);
		params.put("ssid", wiFiInfo.getSsid());
		params.put("password", wiFiInfo.getPassword());
		doRequest(ApiEnum.ADD_HOLDER_WIFI, params, callback, wiFiInfo);
	}

	/**
	 * 功能描述：更新手表WiFi
	 */
	public static void updateHolderWiFi(Callback callback, Long holderId,
			WiFiInfo wiFiInfo) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", holderId);
		// Update and delete also send the bean's wifiId.
		params.put("wifiId", wiFiInfo.getWifiId());
		params.put("ssid", wiFiInfo.getSsid());
		params.put("password", wiFiInfo.getPassword());
		doRequest(ApiEnum.UPDATE_HOLDER_WIFI, params, callback, wiFiInfo);
	}

	/**
	 * 功能描述：删除手表WiFi
	 */
	public static void deleteHolderWiFi(Callback callback, Long holderId,
			WiFiInfo wiFiInfo) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", holderId);
		params.put("wifiId", wiFiInfo.getWifiId());
		doRequest(ApiEnum.DELETE_HOLDER_WIFI, params, callback, wiFiInfo);
	}

	/**
	 * 功能描述：查询手表课程表
	 */
	public static void getCurriculum(Callback callback, HolderBean bean) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The bean's holderId is sent, and the HolderBean itself is the tag.
		params.put("holderId", bean.getHolderId());
		doRequest(ApiEnum.GET_CURRICULUM, params, callback, bean);
	}

	/**
	 * 功能描述：设置手表课程表
	 */
	public static void setCurriculum(Callback callback, Curriculum curriculum) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", curriculum.getHolderId());
		try {
			// Each of the five lists from getW1 through getW5 is converted with
			// JsonUtil.objectToArray and put as a JSONArray object, not a string.
			JSONArray temp = JsonUtil.objectToArray(curriculum.getW1());
			params.put("w1", temp);
			temp = JsonUtil.objectToArray(curriculum.getW2());
			params.put("w2", temp);
			temp = JsonUtil.objectToArray(curriculum.getW3());
			params.put("w3", temp);
			temp = JsonUtil.objectToArray(curriculum.getW4());
			params.put("w4", temp);
			temp = JsonUtil.objectToArray(curriculum.getW5());
			params.put("w5", temp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		doRequest(ApiEnum.SET_CURRICULUM, params, callback, curriculum);
	}

	/**
	 * 功能描述：发送远程监听指令
	 */
	public static void sendCmdRmon(Callback callback, Long holderId,
			long memberId, String phoneNum, Object tag) {
		Map<String, Object> params = new HashMap<String, Object>();
		// holderId and memberId are boxed objects, and phoneNum goes under the key phone. The
		// caller's tag passes through unchanged.
		params.put("holderId", holderId);
		params.put("memberId", memberId);
		params.put("phone", phoneNum);
		doRequest(ApiEnum.CMD_RMON, params, callback, tag);
	}

	/**
	 * 功能描述: 远程拍照
	 */
	public static void sendCmdTakePic(Callback callback, Long holderId,
			long memberId, Object tag) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", holderId);
		params.put("memberId", memberId);
		doRequest(ApiEnum.CMD_TAKE_PIC, params, callback, tag);
	}

	/**
	 * 功能描述: 设置上课禁用时间
	 */
	public static HttpHandler setHolderDisbaleInClass(Callback callback,
			long memberId, long holderId, String amSec, String pmSec,
			String repeatExpression, boolean status) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		params.put("amSec", amSec);
		params.put("pmSec", pmSec);
		params.put("repeatExpression", repeatExpression);
		params.put("status", String.valueOf(status));

		// The status boolean is sent as text and is also passed, boxed, as the tag.
		return doRequest(ApiEnum.SET_DISABLE_IN_CLASS, params, callback, status);
	}

	/**
	 * 功能描述：获取上课禁用时间
	 */
	public static HttpHandler getHodlerDisableInClass(Callback callback,
			long memberId, long holderId) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("memberId", String.valueOf(memberId));
		param.put("holderId", String.valueOf(holderId));
		return doRequest(ApiEnum.GET_DISABLE_IN_CLASS, param, callback, null);
	}

	/**
	 * 功能描述: 设置关爱模式时间范围
	 */
	public static HttpHandler setHolderCareTimeRange(Callback callback,
			long memberId, long holderId, String amSec, String pmSec,
			String repeatExpression, int frequency, boolean status) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		params.put("amSec", amSec);
		params.put("pmSec", pmSec);
		params.put("repeatExpression", repeatExpression);
		params.put("frequency", String.valueOf(frequency));
		params.put("status", String.valueOf(status));

		// As in setHolderDisbaleInClass, status is both a parameter and the tag; frequency is
		// added as text.
		return doRequest(ApiEnum.SET_CARE_TIME_RANGE, params, callback, status);
	}

	/**
	 * 功能描述：获取关爱模式时间范围
	 */
	public static HttpHandler getHodlerCareTimeRange(Callback callback,
			long memberId, long holderId) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("memberId", String.valueOf(memberId));
		param.put("holderId", String.valueOf(holderId));
		return doRequest(ApiEnum.GET_CARE_TIME_RANGE, param, callback, null);
	}

	/**
	 * 功能描述：获取设备参数
	 */
	public static HttpHandler getHolderParams(Callback callback, long memberId,
			long holderId) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("memberId", String.valueOf(memberId));
		param.put("holderId", String.valueOf(holderId));
		return doRequest(ApiEnum.GET_DEVICE_PARAMS, param, callback, null);
	}

	/**
	 * 获取时区集合
	 * 
	 * @param callback
	 * @param memberId
	 * @param holderId
	 * @return
	 */
	public static HttpHandler getTimeZoneList(Callback callback, long memberId,
			long holderId) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("memberId", String.valueOf(memberId));
		param.put("holderId", String.valueOf(holderId));
		return doRequest(ApiEnum.GET_TIMEZONE_LIST, param, callback, null);
	}

	/**
	 * 更新用户配置项
	 * 
	 * @param callback
	 * @param memberId
	 * @param holderId
	 * @param itemFlag
	 * @param itemVal
	 * @param tag
	 * @return
	 */
	public static HttpHandler setHolderParam(Callback callback, long memberId,
			long holderId, int itemFlag, boolean itemVal, Object tag) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		params.put("itemFlag", String.valueOf(itemFlag));
		// itemFlag and itemVal are sent as text, e.g. flag 3 with true gives "3" and "true". No
		// check is made here on which flag values exist.
		params.put("itemVal", String.valueOf(itemVal));
		return doRequest(ApiEnum.SET_DEVICE_PARAM, params, callback, tag);
	}

	/**
	 * 功能描述：获取宝贝主页数据
	 */
	public static HttpHandler getBaby2MainData(Callback callback, long memberId,
			long holderId, String date) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		params.put("currentDate", date);
		// date is sent under currentDate, and the boxed holderId becomes the tag.
		return doRequest(ApiEnum.BABY2_GET_MAIN, params, callback, holderId);
	}

	/**
	 * 获取最后位置
	 */
	public static HttpHandler getBaby2LastLoc(Callback callback, long memberId,
			long holderId, int Prioity) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		// Prioity is sent under the key locationPriority as decimal text, and holderId is the tag.
		params.put("locationPriority", String.valueOf(Prioity));
		return doRequest(ApiEnum.BABY2_GET_LAST_LOC, params, callback, holderId);
	}

	/**
	 * 用户名密码登录
	 * 
	 * @param callback
	 * @param client_id
	 * @param client_secret
	 * @param mobile
	 * @param password
	 * @param version
	 * @param lang
	 * @param timezone
	 * @param loginInfo
	 */
	public static void oauth2TokenLogin(Callback callback, String client_id,
			String client_secret, String mobile, String password,
			String version, String lang, String timezone, String loginInfo) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("client_id", client_id);
		params.put("client_secret", client_secret);
		// grant_type is fixed to password, and the mobile argument is sent as username. All other
		// values are passed as given.
		params.put("grant_type", "password");
		params.put("username", mobile);
		params.put("password", password);
		params.put("version", version);
		params.put("lang", lang);
		params.put("timezone", timezone);
		params.put("loginInfo", loginInfo);

		doRequest(ApiEnum.OAUTH2_LOGIN, params, callback, null);
	}

	/**
	 * 从APP登录
	 * 
	 * @param callback
	 * @param client_id
	 * @param client_secret
	 * @param version
	 * @param lang
	 * @param mobile
	 */
	public static void oauth2LoginFromApp(Callback callback, String client_id,
			String client_secret, String version, String lang, String mobile) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("client_id", client_id);
		params.put("client_secret", client_secret);
		params.put("version", version);
		params.put("lang", lang);
		params.put("mobile", mobile);
		// The log call runs before the request and joins the four values with --- separators.
		LogUtils.e("client_id:" + client_id + "---mobile:" + mobile
				+ "---version:" + version + "---lang:" + lang);

		doRequest(ApiEnum.LOGIN_FROM_APP, params, callback, null);
	}

	/**
	 * 获取七牛token
	 */
	public static void getQiNiuToken(Callback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		// An empty parameter map is passed, so only the endpoint and the callback set this request
		// apart.
		doRequest(ApiEnum.GET_QINIU_TOKEN, params, callback, null);
	}

	/**
	 * 上传任何类型文件到七牛
	 * 
	 * @param callback
	 * @param file
	 * @param upToken
	 */
	public static void sendFile(Callback callback, File file, String upToken) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The upload token is a plain parameter next to the File, and the endpoint used is
		// SEND_CHAT_FILE.
		params.put("file", file);
		params.put("upToken", upToken);
		doRequest(ApiEnum.SEND_CHAT_FILE, params, callback, null);
	}

	/**
	 * 获取宝贝拍的照片列表
	 * 
	 * @param callback
	 * @param memberId
	 * @param holderId
	 * @param fromDate
	 * @param viewFlag
	 * @param day
	 */
	public static void getBabyPictureList(Callback callback, long memberId,
			long holderId, String fromDate, int viewFlag, int day) {
		Map<String, Object> params = new HashMap<String, Object>();
		// memberId and holderId go in as boxed Longs. fromDate passes through String.valueOf,
		// which leaves a non-null string unchanged and turns null into "null".
		params.put("memberId", memberId);
		params.put("holderId", holderId);
		params.put("fromDate", String.valueOf(fromDate));
		params.put("viewFlag", String.valueOf(viewFlag));
		params.put("day", String.valueOf(day));
		doRequest(ApiEnum.GET_BABY_PICTURE_LIST, params, callback, null);
	}

	/**
	 * zone中推荐
	 * 
	 * @param callback
	 * @param memberId
	 * @param holderId
	 * @param lastViewTime
	 */
	public static void getRecommend(Callback callback, long memberId,
			long holderId, long lastViewTime) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", memberId);
		params.put("holderId", holderId);
		// All three values, lastViewTime included, are put as boxed Longs rather than text.
		params.put("lastViewTime", lastViewTime);
		doRequest(ApiEnum.GET_RECOMMEND, params, callback, null);
	}

	/**
	 * 获取好友显示的照片列表
	 * 
	 * @param callback
	 * @param memberId
	 * @param holderId
	 * @param paipaiId
	 * @param viewFlag
	 * @param page
	 * @param rows
	 */
	public static void getPaiPaiList(Callback callback, long memberId,
			long holderId, String paipaiId, int viewFlag, int page, int rows) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", "" + memberId);
		// holderId is sent only when non-zero, so 0 leaves the key out instead of sending "0".
		// viewFlag is a boxed Integer, while page and rows are text.
		if (holderId != 0) {
			params.put("holderId", holderId);
		}
		params.put("paipaiId", paipaiId);
		params.put("viewFlag", viewFlag);
		params.put("page", "" + page);
		params.put("rows", "" + rows);
		doRequest(ApiEnum.GET_PAIPAI_LIST, params, callback, null);
	}

	/**
	 * 获取宝贝拍中宝贝圈好友显示的照片列表(新2代)
	 * 
	 * @param callback
	 * @param memberId
	 * @param paipaiId
	 * @param page
	 * @param rows
	 */
	public static void getBabyZoneList(Callback callback, long memberId,
			String paipaiId, int page, int rows) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", memberId);
		params.put("paipaiId", paipaiId);
		params.put("page", "" + page);
		params.put("rows", "" + rows);
		doRequest(ApiEnum.GET_BABY_ZONE_LIST, params, callback, null);
	}

	/**
	 * 获取宝贝拍个人中心优秀排名榜(新2代)
	 * 
	 * @param callback
	 * @param memberId
	 */
	public static void getPaiPaiShowTopList(Callback callback, long memberId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", memberId);
		doRequest(ApiEnum.GET_PAIPAI_SHOW_TOP_LIST, params, callback, null);
	}

	/**
	 * 新2代--获取某天更多的照片列表
	 * 
	 * @param callback
	 * @param memberId
	 * @param holderId
	 */
	public static void getDayMorePicture(Callback callback, long memberId,
			long holderId, long fromTime) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		params.put("fromTime", String.valueOf(fromTime));
		// rows is fixed at "9", so callers cannot change the page size through this method.
		params.put("rows", String.valueOf(9));

		doRequest(ApiEnum.GET_BABY_DAY_MORE_PICTURE, params, callback, null);
	}

	/**
	 * 新2代--分享宝贝照片到宝贝拍
	 * 
	 * @param callback
	 * @param memberId
	 * @param holderId
	 * @param fileIds
	 * @param title
	 * @param desc
	 */
	public static void shareToPaipai(Callback callback, long memberId,
			long holderId, String fileIds, String title, String desc) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		// fileIds is one string passed as given, and title and desc go under shareTitle and
		// shareDesc.
		params.put("fileIds", fileIds);
		params.put("shareTitle", title);
		params.put("shareDesc", desc);
		doRequest(ApiEnum.SHARE_TO_PAIPAI, params, callback, null);
	}

	/**
	 * 新2代--收藏每天的照片
	 * 
	 * @param callback
	 * @param memberId
	 * @param holderId
	 * @param day
	 */
	public static void favorDayPicture(Callback callback, long memberId,
			long holderId, String day) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		params.put("day", day);
		doRequest(ApiEnum.FAVOR_DAY_PICTURE, params, callback, null);
	}

	/**
	 * 新2代--删除宝贝拍图片
	 * 
	 * @param callback
	 * @param memberId
	 * @param holderId
	 * @param fileId
	 */
	public static void deleteBabyPicture(Callback callback, long memberId,
			long holderId, String fileId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		// The single fileId argument is sent under the plural key fileIds.
		params.put("fileIds", fileId);
		doRequest(ApiEnum.DELETE_BABY_PICTURE, params, callback, null);
	}

	/**
	 * 上报观看宝贝照片行为
	 * 
	 * @param callback
	 * @param memberId
	 * @param paipaiId
	 * @param fileId
	 */
	public static void viewSinglePicture(Callback callback, long memberId,
			String paipaiId, String fileId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		// String.valueOf on the String paipaiId leaves it unchanged unless it is null, in which
		// case it becomes "null".
		params.put("paipaiId", String.valueOf(paipaiId));
		params.put("fileId", fileId);
		doRequest(ApiEnum.VIEW_SINGLE_PICTURE, params, callback, null);
	}

	/**
	 * 收藏宝贝拍照片(新2代)
	 * 
	 * @param callback
	 * @param memberId
	 * @param paipaiId
	 * @param fileId
	 */
	public static void favorShowPicture(Callback callback, long memberId,
			String paipaiId, String fileId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("paipaiId", paipaiId);
		params.put("fileId", fileId);
		doRequest(ApiEnum.FAVOR_SHOW_PICTURE, params, callback, null);
	}

	/**
	 * 点赞/概率到宝贝拍(新2代)
	 * 
	 * @param callback
	 * @param memberId
	 * @param paipaiId
	 * @param fileId
	 */
	public static void getBabyCenterTop(Callback callback, long memberId,
			String paipaiId, String fileId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("paipaiId", paipaiId);
		params.put("fileId", fileId);
		doRequest(ApiEnum.BABY_CENTER_TOP, params, callback, null);
	}

	/**
	 * 删除宝贝拍照片(新2代)
	 * 
	 * @param callback
	 * @param memberId
	 * @param paipaiId
	 * @param fileId
	 */
	public static void deletePaiPaiPicture(Callback callback, long memberId,
			long paipaiId, String fileId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("paipaiId", String.valueOf(paipaiId));
		params.put("fileId", fileId);
		doRequest(ApiEnum.DELETE_PAIPAI_PICTURE, params, callback, null);
	}

	/**
	 * 第三方登录
	 * 
	 * @param callback
	 * @param attrBean
	 */
	public static void thirdPartyLogin(Callback callback,
			ThirdPartyAttrBean attrBean) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("client_id", attrBean.getClientId());
		params.put("client_secret", attrBean.getClientSecret());
		// type and third_expire_in are converted with String.valueOf; the other four values are
		// copied from the bean as is.
		params.put("type", String.valueOf(attrBean.getType()));
		params.put("third_open_id", attrBean.getThirdOpenId());
		params.put("third_access_token", attrBean.getThirdAccessToken());
		params.put("third_expire_in", String.valueOf(attrBean.getThirdExpireIn()));
		doRequest(ApiEnum.THIRD_PARTY_LOGIN, params, callback, null);
	}

	/**
	 * 推送初始化
	 * 
	 * @param callback
	 * @param uid
	 * @param logInfo
	 */
	public static void initPush(Callback callback, long uid, String logInfo) {
		Map<String, Object> params = new HashMap<String, Object>();
		// memberId goes in as a boxed long, and loginInfo as given.
		params.put("memberId", uid);
		params.put("loginInfo", logInfo);
		doRequest(ApiEnum.INIT_PUSH, params, callback, null);
	}

	/**
	 * 计步统计
	 * 
	 * @param callback
	 * @param monitorId
	 * @param holderId
	 * @param type
	 * @param startTime
	 * @param endTime
	 */
	public static void sportStatistics(Callback callback, long monitorId,
			long holderId, int type, String startTime, String endTime) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(monitorId));
		params.put("holderId", String.valueOf(holderId));
		params.put("type", String.valueOf(type));
		params.put("fromDate", startTime);
		params.put("toDate", endTime);
		// type is sent as text and also handed on as the tag, boxed as an Integer.
		doRequest(ApiEnum.SPORTS_TATISTICS, params, callback, type);
	}

	/**
	 * 功能描述：设置健身目标
	 */
	public static void sportUpdateGoal(Callback callback, long holderId,
			int planValue, String prize) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", String.valueOf(holderId));
		// planValue is put as a boxed Integer, while holderId is text and prize is passed as
		// given.
		params.put("planValue", planValue);
		params.put("prize", prize);
		doRequest(ApiEnum.SPORTS_UPDATEGOAL, params, callback, null);
	}

	/**
	 * 获取视频通话人信息
	 * 
	 * @param callback
	 * @param holderId
	 * @param memberId
	 */
	public static void sendVideoRequest(Callback callback, long holderId,
			long memberId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", String.valueOf(holderId));
		params.put("memberId", String.valueOf(memberId));
		// version is fixed at "3", the same value SendVoiceChannleInvite sends.
		params.put("version", "3");
		doRequest(ApiEnum.SEND_VIDEO_REQUEST, params, callback, null);
	}

	/**
	 * 上报视频通话信息
	 * 
	 * @param callback
	 * @param holderId
	 * @param memberId
	 * @param startTime
	 * @param endTime
	 * @param type
	 */
	public static void sendVideoCallTime(Callback callback, long holderId,
			long memberId, long startTime, long endTime, int type) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", String.valueOf(holderId));
		params.put("memberId", String.valueOf(memberId));
		// Both times are sent as decimal text of the longs, with no check that endTime is not
		// before startTime.
		params.put("startTime", String.valueOf(startTime));
		params.put("endTime", String.valueOf(endTime));
		params.put("type", String.valueOf(type));
		doRequest(ApiEnum.SEND_VIDEO_RECORD, params, callback, null);
	}

	/**
	 * 拉取统一消息列表(新2代)
	 * 
	 * @param callback
	 * @param holderId
	 * @param direction
	 * @param messageId
	 * @param count
	 * @param mobile
	 */
	public static HttpHandler getPushMessageList(Callback callback,
			long holderId, boolean direction, long messageId, int count,
			String mobile) {
		// direction is sent as "true" or "false", and count goes under the key size, with
		// messageId as text. Like the other overload, it returns the handler and tags the request
		// with holderId.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", String.valueOf(holderId));
		params.put("direction", String.valueOf(direction));
		params.put("size", String.valueOf(count));
		params.put("mobile", mobile);
		params.put("messageId", String.valueOf(messageId));
		return doRequest(ApiEnum.GET_PUSH_MESSAGE_NEW, params, callback,
				holderId);
	}

	/**
	 * 发送验证码
	 * 
	 * @param callback
	 * @param mobileORemail
	 * @param type
	 */
	public static void SendCheckCode(Callback callback, String mobileORemail,
			int type, String timestamp, String sign) {
		Map<String, Object> param = new HashMap<String, Object>();
		// The mobile or email goes under the mobile key. timestamp and sign come from the caller
		// and are passed as given; nothing here computes or checks them.
		param.put("mobile", mobileORemail);
		param.put("type", String.valueOf(type));
		param.put("timestamp", timestamp);
		param.put("sign", sign);
		doRequest(ApiEnum.SEND_VERIFICATION_CODE, param, callback, null);
	}

	/**
	 * 邀请加入语音频道
	 */
	public static void SendVoiceChannleInvite(Callback callback, long holderId,
			long memberId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("holderId", String.valueOf(holderId));
		params.put("memberId", String.valueOf(memberId));
		// The map shape, fixed version "3" included, matches sendVideoRequest; only the endpoint
		// differs.
		params.put("version", "3");
		doRequest(ApiEnum.INVITE_JOIN_VOICECHANNLE, params, callback, null);
	}

}
