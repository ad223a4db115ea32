/*
 * Each backend call of the app is wrapped in a static method that gathers its parameters, resolves
 * the endpoint URL from a numeric code through ApiInt.getUrl, logs the URL and hands the request
 * to the client returned by getHttp(). Query-style calls put their values in a HashMap, encode it
 * with Utility.encodeUrl, append the result to the URL and send it as GET. Form-style calls put
 * their values in an xUtils RequestParams body and send it as POST. Every send wraps the caller's
 * Callback in a StringCallback built with the same code used for the URL. The class keeps no state
 * of its own, and getRecord is the only method that returns a value: the handler of a download
 * started through FileApi.
 */
package com.brasavel.capsule.support.http;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.brasavel.capsule.support.utils.Utility;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * getHttp(), Callback and StringCallback are used unqualified but are neither declared nor
 * imported here, so they come from this package or through BaseApi. Every method is static, and no
 * instance is needed.
 */
public class SWHttpApi extends BaseApi {

	/**
	 * 登陆
	 * @param callback
	 * @param mobile
	 * @param password
	 */
	public static void login(Callback callback, String mobile, String password) {
		// The credentials travel in the POST body, not the URL. This method and initToken are the
		// only two here that log nothing before sending.
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", mobile);
		params.addBodyParameter("password", password);
		// Nothing is appended to the StringBuilder for POST calls. The code 1001 given to getUrl
		// must stay equal to the one given to StringCallback, and the same holds for every method
		// below.
		StringBuilder url = new StringBuilder(ApiInt.getUrl(1001));
		getHttp().send(HttpMethod.POST, url.toString(), params, new StringCallback(callback, 1001));
	}
	
	/**
	 * Posts memberId to endpoint 2004 along with appId and token fields that are always empty
	 * strings here. Only memberId depends on the caller.
	 */
	public static void initToken(Callback callback, String memberId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("memberId", memberId);
		params.addBodyParameter("appId", "");
		params.addBodyParameter("token", "");
		StringBuilder url = new StringBuilder(ApiInt.getUrl(2004));
		getHttp().send(HttpMethod.POST, url.toString(), params, new StringCallback(callback, 2004));
	}
	
	/**
	 * 注册
	 * @param callback
	 * @param mobile
	 * @param password
	 * @param code
	 */
	public static void register(Callback callback, String mobile, String password,  String code) {
		// Follows the login pattern with code added as a third body field. Only the URL is logged,
		// not the body.
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", mobile);
		params.addBodyParameter("password", password);
		params.addBodyParameter("code", code);
		StringBuilder url = new StringBuilder(ApiInt.getUrl(1002));
		LogUtils.e("register url :" + url.toString());
		getHttp().send(HttpMethod.POST, url.toString(), params, new StringCallback(callback, 1002));
	}
	
	/**
	 * 获取验证码
	 * @param callback
	 * @param mobile
	 * @param type
	 */
	public static void getCheckCode(Callback callback, String mobile, int type) {
		
		// Query values are collected in a map instead of a request body. The int type is turned
		// into text with String.valueOf, so 2 becomes "2".
		Map<String, String> param = new HashMap<String, String>();
		param.put("mobile", mobile);
		param.put("type", String.valueOf(type));
		
		StringBuilder url = new StringBuilder(ApiInt.getUrl(1003));
		// The encoded pairs are appended straight after the endpoint URL, and no separator is
		// added in this method. Whatever joins the base and the pairs must come from getUrl's
		// result or from encodeUrl.
		url.append(Utility.encodeUrl(param));
		LogUtils.e("getCheckCode url :" + url.toString());
		// GET uses the send overload that takes no RequestParams, because every value is already
		// in the URL.
		getHttp().send(HttpMethod.GET, url.toString(), new StringCallback(callback, 1003));
	}
	
	/**
	 * 获取验证码
	 * @param callback
	 * @param mobile
	 * @param type
	 */
	public static void getGoogleCheckCode(Callback callback, String mobile, int type) {
		
		// The mobile argument is sent under the key email, not mobile, and endpoint 1025 takes the
		// place of 1003. In every other way the request matches getCheckCode, including the log
		// text.
		Map<String, String> param = new HashMap<String, String>();
		param.put("email", mobile);
		param.put("type", String.valueOf(type));
		
		StringBuilder url = new StringBuilder(ApiInt.getUrl(1025));
		url.append(Utility.encodeUrl(param));
		LogUtils.e("getCheckCode url :" + url.toString());
		getHttp().send(HttpMethod.GET, url.toString(), new StringCallback(callback, 1025));
	}
	
	
	/**
	 * 获取关注列表
	 * @param callback
	 * @param memberId
	 */
	public static void getHolderList(Callback callback, String memberId) {
		// memberId is already a String, so String.valueOf only changes the null case, which is put
		// as the text "null" instead of a null map value.
		Map<String, String> param = new HashMap<String, String>();
		param.put("memberId", String.valueOf(memberId));
		
		StringBuilder url = new StringBuilder(ApiInt.getUrl(2001));
		url.append(Utility.encodeUrl(param));
		LogUtils.e("getHolderList url :" + url.toString());
		getHttp().send(HttpMethod.GET, url.toString(), new StringCallback(callback, 2001));
	}
	
	/**
	 * 查询实时路径
	 * @param callback
	 * @param mobile
	 * @param holderId
	 * @param dept
	 * @param dest
	 */
	public static void getHolderPositionList(Callback callback, String mobile, int holderId, String dept, String dest) {
		// holderId is an int turned into text. dept and dest are passed through untouched, so
		// their format is whatever the caller supplies.
		Map<String, String> param = new HashMap<String, String>();
		param.put("mobile", mobile);
		param.put("holderId", String.valueOf(holderId));
		param.put("dept", dept);
		param.put("dest", dest);
		
		StringBuilder url = new StringBuilder(ApiInt.getUrl(2002));
		url.append(Utility.encodeUrl(param));
		LogUtils.e("getHolderPositionList url :" + url.toString());
		getHttp().send(HttpMethod.GET, url.toString(), new StringCallback(callback, 2002));
	}
	
	/**
	 * 获取服务器域名
	 * @param callback
	 * @param imei
	 */
	public static void getUrl(Callback callback, String imei) {
		
		// Apart from calling ApiInt.getUrl, this method is unrelated to it. It sends a GET to
		// endpoint 1004 with the device imei as the only query parameter.
		Map<String, String> param = new HashMap<String, String>();
		param.put("imei", imei);
		
		StringBuilder url = new StringBuilder(ApiInt.getUrl(1004));
		url.append(Utility.encodeUrl(param));
		LogUtils.e("getUrl url :" + url.toString());
		getHttp().send(HttpMethod.GET, url.toString(), new StringCallback(callback, 1004));
	}
	
	/**
	 * 修改密码
	 * @param callback
	 * @param mobile
	 * @param newPass
	 * @param code
	 */
	public static void modifyPassword(Callback callback, String mobile, String newPass,  String code) {
		// The new password is posted under the lowercase key newpass, while register uses
		// password. The server-side key names must be kept exactly as written.
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", mobile);
		params.addBodyParameter("newpass", newPass);
		params.addBodyParameter("code", code);
		StringBuilder url = new StringBuilder(ApiInt.getUrl(1005));
		LogUtils.e("register url :" + url.toString());
		getHttp().send(HttpMethod.POST, url.toString(), params, new StringCallback(callback, 1005));
	}
	
	/**
	 * 获取关注的人的信息
	 * @param callback
	 * @param holderId
	 */
	public static void getFollowMember(Callback callback, String holderId) {
		// holderId is the only query parameter sent to endpoint 1006.
		Map<String, String> param = new HashMap<String, String>();
		param.put("holderId", holderId);
		
		StringBuilder url = new StringBuilder(ApiInt.getUrl(1006));
		url.append(Utility.encodeUrl(param));
		LogUtils.e("getUrl url :" + url.toString());
		getHttp().send(HttpMethod.GET, url.toString(), new StringCallback(callback, 1006));
	}
	
	/**
	 * Builds exactly the same GET to endpoint 1006 with holderId as getFollowMember, and its
	 * StringCallback also carries code 1006.
	 */
	public static void sendInvite(Callback callback, String holderId) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("holderId", holderId);
		
		StringBuilder url = new StringBuilder(ApiInt.getUrl(1006));
		url.append(Utility.encodeUrl(param));
		LogUtils.e("getUrl url :" + url.toString());
		getHttp().send(HttpMethod.GET, url.toString(), new StringCallback(callback, 1006));
	}
	
	/**
	 * 绑定设备
	 * @param callback
	 * @param memberId
	 * @param imei
	 * @param code
	 */
	public static void boundDevice(Callback callback, String memberId, String imei, String code, String command, String sim) {
		// All five values are posted as given, and none is checked for null here. command and sim
		// are not in the Javadoc but are sent like the other fields.
		RequestParams params = new RequestParams();
		params.addBodyParameter("memberId", memberId);
		params.addBodyParameter("imei", imei);
		params.addBodyParameter("code", code);
		params.addBodyParameter("command", command);
		params.addBodyParameter("sim", sim);
		StringBuilder url = new StringBuilder(ApiInt.getUrl(1007));
		LogUtils.e("getUrl url :" + url.toString());
		getHttp().send(HttpMethod.POST, url.toString(), params, new StringCallback(callback, 1007));
	}
	
	/**
	 * Posts a holder's profile to 2003. name, relation, gender, birthday and grade are always
	 * added. height, weight and file are added only when not null, so passing null leaves the
	 * field out of the body rather than sending it empty.
	 */
	public static void addHolderInfo(Callback callback, String holderId, String name, String birthday, String gender, String relation, 
			File file, String height, String weight, String grade) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("holderId", holderId);
		params.addBodyParameter("name", name);
		params.addBodyParameter("relation", relation);
		params.addBodyParameter("gender", gender);
		params.addBodyParameter("birthday", birthday);
		if (height != null) {
			params.addBodyParameter("height", height);
		}
		if (weight != null) {
			params.addBodyParameter("weight", weight);
		}
		params.addBodyParameter("grade", grade);
		// When a File is added as a body parameter, xUtils builds a multipart body to upload it.
		// With file null, the body stays a plain form.
		if (file != null) {
			params.addBodyParameter("file", file);
		}
		StringBuilder url = new StringBuilder(ApiInt.getUrl(2003));
		LogUtils.e("getUrl url :" + url.toString());
		getHttp().send(HttpMethod.POST, url.toString(), params, new StringCallback(callback, 2003));
	}
	
	/**
	 * 获取安全围栏列表
	 * @param callback
	 * @param holderId
	 * @param memberId
	 */
	public static void getSecurityZone(Callback callback, String holderId, String memberId) {
		// Both ids go into the query string of endpoint 1008.
		Map<String, String> param = new HashMap<String, String>();
		param.put("holderId", holderId);
		param.put("memberId", memberId);
		
		StringBuilder url = new StringBuilder(ApiInt.getUrl(1008));
		url.append(Utility.encodeUrl(param));
		LogUtils.e("getUrl url :" + url.toString());
		getHttp().send(HttpMethod.GET, url.toString(), new StringCallback(callback, 1008));
	}
	
	/**
	 * 设置监护人的SOS
	 * @param callback
	 * @param monitorId
	 * @param memberId
	 * @param holderId
	 * @param sos1
	 * @param sos2
	 * @param sos3
	 */
	public static void SOSSet(Callback callback, String monitorId, String memberId, String holderId,
			String sos1, String sos2, String sos3) {
		// This setter sends POST with no body. Every value, including the joined numbers, travels
		// in the query string appended below.
		Map<String, String> param = new HashMap<String, String>();
		param.put("monitorId", monitorId);
		param.put("memberId", memberId);
		param.put("holderId", holderId);
		// Builds a comma list from the three numbers, skipping null and empty ones, and adds a
		// comma only when the list already holds something. For example, "11", "", "33" gives
		// "11,33"; null, "22", "33" gives "22,33"; and three empty values give "".
		String sos = "";
		if (sos1 != null && !sos1.equals("")) {
			sos += sos1;
		}
		if (sos2 != null && !sos2.equals("")) {
			if (sos.equals("")) {
				sos += sos2;
			} else {
				sos += "," + sos2;
			}
		}
		if (sos3 != null && !sos3.equals("")) {
			if (sos.equals("")) {
				sos += sos3;
			} else {
				sos += "," + sos3;
			}
		}
		// soses is always put in the map, even when the join leaves it empty.
		param.put("soses", sos);
		
		StringBuilder url = new StringBuilder(ApiInt.getUrl(1009));
		url.append(Utility.encodeUrl(param));
		LogUtils.e("getUrl url :" + url.toString());
		getHttp().send(HttpMethod.POST, url.toString(), new StringCallback(callback, 1009));
	}
	
	public static void GoogleSOSSet(Callback callback, String monitorId, String memberId, String holderId,
			String sos1, String sos2, String sos3) {
		// Uses the same endpoint, 1009, as SOSSet, but joins the three numbers without filtering.
		// "11", "", "33" gives "11,,33", and a null slot is written as the text null, so the value
		// always has three comma-separated positions.
		Map<String, String> param = new HashMap<String, String>();
		param.put("monitorId", monitorId);
		param.put("memberId", memberId);
		param.put("holderId", holderId);
		param.put("soses", sos1+","+sos2+","+sos3);
		
		StringBuilder url = new StringBuilder(ApiInt.getUrl(1009));
		url.append(Utility.encodeUrl(param));
		LogUtils.e("getUrl url :" + url.toString());
		getHttp().send(HttpMethod.POST, url.toString(), new StringCallback(callback, 1009));
	}
	
	/**
	 * 获取设备录音消息列表
	 * @param callback
	 * @param memberId
	 * @param holderId
	 * @param date
	 */
	public static void getRecordList(Callback callback, long memberId, long holderId, String date) {
		// memberId and holderId are longs here, turned into decimal text. date is sent exactly as
		// given.
		Map<String, String> param = new HashMap<String, String>();
		param.put("memberId", String.valueOf(memberId));
		param.put("holderId", String.valueOf(holderId));
		param.put("date", date);
		
		StringBuilder url = new StringBuilder(ApiInt.getUrl(3001));
		url.append(Utility.encodeUrl(param));
		LogUtils.e("RecordList" + url.toString());
		getHttp().send(HttpMethod.GET, url.toString(), new StringCallback(callback, 3001));
	}

	/**
	 * 获取报警、温馨提示信息
	 * @param callback
	 * @param memberId
	 * @param holderId
	 * @param date
	 */
	public static void getMsgList(Callback callback, long memberId, long holderId, String date, int day) {
		// day is an int beyond the Javadoc parameters. It is sent as text together with date to
		// endpoint 3002.
		Map<String, String> param = new HashMap<String, String>();
		param.put("memberId", String.valueOf(memberId));
		param.put("holderId", String.valueOf(holderId));
		param.put("date", date);
		param.put("day", String.valueOf(day));

		StringBuilder url = new StringBuilder(ApiInt.getUrl(3002));
		url.append(Utility.encodeUrl(param));
		LogUtils.e("GET_ALERT_MSG" + url.toString());
		getHttp().send(HttpMethod.GET, url.toString(), new StringCallback(callback, 3002));
	}
	
	/**
	 * 删除消息信息
	 * @param callback
	 * @param messageId
	 */
	public static void delMsgList(Callback callback, long messageId) {
		// messageId is a long converted to text and posted to 3003. deleteRecord posts to the same
		// code but with a recordId field instead.
		RequestParams params = new RequestParams();
		params.addBodyParameter("messageId", String.valueOf(messageId));
		StringBuilder url = new StringBuilder(ApiInt.getUrl(3003));
		LogUtils.e("DEL_SYS_MSG" + url.toString());
		getHttp().send(HttpMethod.POST, url.toString(), params, new StringCallback(callback, 3003));
	}
	
	/**
	 * 获取录音文件
	 * @param callback
	 * @param url
	 * @param filePath
	 */
	public static HttpHandler<File> getRecord(Callback callback, String url, String filePath) {
		// Does no request building itself. It logs the target path, delegates to
		// FileApi.downloadFile, and returns that handler so the caller keeps a reference to the
		// running download. url here is an address from the caller, not a code resolved through
		// ApiInt.
		LogUtils.e("getRecordFile" + filePath);
		return FileApi.downloadFile(callback, url, filePath);
	}
	
	/**
	 * Uses code 3003, the same as delMsgList, and posts recordId as text made by string
	 * concatenation, so 42 becomes "42".
	 */
	public static void deleteRecord(Callback callback, int recordId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("recordId", ""+recordId);
		StringBuilder url = new StringBuilder(ApiInt.getUrl(3003));
		LogUtils.e("delete record" + url.toString());
		getHttp().send(HttpMethod.POST, url.toString(), params, new StringCallback(callback, 3003));
	}

	/**
	 * 设置安全围栏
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
	public static void setSecurityZone(Callback callback, String holderId, String memberId, String latitude, String longitude, String address,
			String radius, String railName, String weekTime, String startHours, String endHours) {
		// Posts the fence definition to 1010 as ten text fields. latitude, longitude and radius
		// arrive as Strings, so any number formatting is up to the caller.
		RequestParams params = new RequestParams();
		params.addBodyParameter("holderId", holderId);
		params.addBodyParameter("memberId", memberId);
		params.addBodyParameter("latitude", latitude);
		params.addBodyParameter("address", address);
		params.addBodyParameter("radius", radius);
		params.addBodyParameter("longitude", longitude);
		params.addBodyParameter("railName", railName);
		params.addBodyParameter("weekTime", weekTime);
		params.addBodyParameter("startHours", startHours);
		params.addBodyParameter("endHours", endHours);
		StringBuilder url = new StringBuilder(ApiInt.getUrl(1010));
		LogUtils.e("getUrl url :" + url.toString());
		getHttp().send(HttpMethod.POST, url.toString(), params, new StringCallback(callback, 1010));
	}

	//更新安全区
	public static void editorSecurityZone(Callback callback, String holderId, String memberId, String latitude, String longitude, String address,
			String radius, String railName, String weekTime, String startHours, String endHours, String barrierId) {
		// Sends the same ten fields as setSecurityZone plus barrierId, to endpoint 3012 instead of
		// 1010.
		RequestParams params = new RequestParams();
		params.addBodyParameter("barrierId", barrierId);
		params.addBodyParameter("holderId", holderId);
		params.addBodyParameter("memberId", memberId);
		params.addBodyParameter("latitude", latitude);
		params.addBodyParameter("address", address);
		params.addBodyParameter("radius", radius);
		params.addBodyParameter("longitude", longitude);
		params.addBodyParameter("railName", railName);
		params.addBodyParameter("weekTime", weekTime);
		params.addBodyParameter("startHours", startHours);
		params.addBodyParameter("endHours", endHours);
		StringBuilder url = new StringBuilder(ApiInt.getUrl(3012));
		LogUtils.e("getUrl url :" + url.toString());
		getHttp().send(HttpMethod.POST, url.toString(), params, new StringCallback(callback, 3012));
	}

	/**
	 * 版本检测
	 * @param callback
	 * @param versionCode
	 */
	public static void checkUpdate(Callback callback, int versionCode) {
		// The int versionCode is sent under the key version, so 12 goes out as the text "12".
		Map<String, String> param = new HashMap<String, String>();
		param.put("version", String.valueOf(versionCode));
		StringBuilder url = new StringBuilder(ApiInt.getUrl(1011));
		url.append(Utility.encodeUrl(param));
		LogUtils.e("CHECK_UPDATE"+ url.toString());
		getHttp().send(HttpMethod.GET, url.toString(), new StringCallback(callback, 1011));
	}
	
	public static void setFrequency(Callback callback, String holderId, String monitorId, int frequency) {
		// frequency is posted as decimal text to 1012 together with the two ids.
		RequestParams params = new RequestParams();
		params.addBodyParameter("holderId", holderId);
		params.addBodyParameter("monitorId", monitorId);
		params.addBodyParameter("frequency", String.valueOf(frequency));
		StringBuilder url = new StringBuilder(ApiInt.getUrl(1012));
		LogUtils.e("frequency url :" + url.toString());
		getHttp().send(HttpMethod.POST, url.toString(), params, new StringCallback(callback, 1012));
	}
	
	public static void hasAdmin(Callback callback, String imei) {
		// Posts only the imei to 1013, and the reply comes back through the StringCallback.
		RequestParams params = new RequestParams();
		params.addBodyParameter("imei", imei);
		StringBuilder url = new StringBuilder(ApiInt.getUrl(1013));
		LogUtils.e("register url :" + url.toString());
		getHttp().send(HttpMethod.POST, url.toString(), params, new StringCallback(callback, 1013));
	}
	
	public static void applyFollow(Callback callback, String memberId, String imei) {
		// memberId and imei are posted to 1014.
		RequestParams params = new RequestParams();
		params.addBodyParameter("memberId", memberId);
		params.addBodyParameter("imei", imei);
		
		StringBuilder url = new StringBuilder(ApiInt.getUrl(1014));
		LogUtils.e("register url :" + url.toString());
		getHttp().send(HttpMethod.POST, url.toString(), params, new StringCallback(callback, 1014));
	}
	
	public static void agreeApply(Callback callback, String memberId, String imei, String messageId) {
		// Carries the two fields of applyFollow plus messageId, posted to 1015.
		RequestParams params = new RequestParams();
		params.addBodyParameter("memberId", memberId);
		params.addBodyParameter("imei", imei);
		params.addBodyParameter("messageId", messageId);
		StringBuilder url = new StringBuilder(ApiInt.getUrl(1015));
		LogUtils.e("agreeApply :" + url.toString());
		getHttp().send(HttpMethod.POST, url.toString(), params, new StringCallback(callback, 1015));
	}
	
	public static void refuseApply(Callback callback, String messageId) {
		// Sends only messageId, posted to 1020.
		RequestParams params = new RequestParams();
		params.addBodyParameter("messageId", messageId);
		StringBuilder url = new StringBuilder(ApiInt.getUrl(1020));
		LogUtils.e("refuseApply :" + url.toString());
		getHttp().send(HttpMethod.POST, url.toString(), params, new StringCallback(callback, 1020));
	}
	
	/**
	 * sos列表
	 * @param callback
	 * @param holderId
	 */
	public static void sosList(Callback callback, String holderId) {
		// Sent as POST with holderId in the body, while getSOSNumberList sends holderId as a GET
		// query to 3009.
		RequestParams params = new RequestParams();
		params.addBodyParameter("holderId", holderId);
		StringBuilder url = new StringBuilder(ApiInt.getUrl(1016));
		LogUtils.e("SOS_LIST :" + url.toString());
		getHttp().send(HttpMethod.POST, url.toString(), params, new StringCallback(callback, 1016));
	}
	
	/**
	 * 打开安全围栏或关闭安全围栏
	 * @param callback
	 * @param holderId
	 * @param barrierId
	 * @param open
	 */
	public static void operateSecurityZone(Callback callback, String holderId, String barrierId, int open) {
		// open is an int sent as its decimal text. The values the server accepts are not limited
		// here.
		RequestParams params = new RequestParams();
		params.addBodyParameter("holderId", holderId);
		params.addBodyParameter("barrierId", barrierId);
		params.addBodyParameter("open", String.valueOf(open));
		StringBuilder url = new StringBuilder(ApiInt.getUrl(1017));
		LogUtils.e("OPEN_SECURITY_ZONE :" + url.toString());
		getHttp().send(HttpMethod.POST, url.toString(), params, new StringCallback(callback, 1017));
	}
	
	/**
	 * 删除安全围栏
	 * @param callback
	 * @param holderId
	 * @param memberId
	 * @param barrierId
	 */
	public static void delSecurityZone(Callback callback, String holderId, String memberId, String barrierId) {
		// All three ids are posted to 1018 without any check.
		RequestParams params = new RequestParams();
		params.addBodyParameter("holderId", holderId);
		params.addBodyParameter("memberId", memberId);
		params.addBodyParameter("barrierId", barrierId);
		StringBuilder url = new StringBuilder(ApiInt.getUrl(1018));
		LogUtils.e("DELETE_SECURITY_ZONE :" + url.toString());
		getHttp().send(HttpMethod.POST, url.toString(), params, new StringCallback(callback, 1018));
	}
	
	/**
	 * 取消关注
	 * @param callback
	 * @param memberId
	 * @param holderId
	 */
	public static void cancelFollow(Callback callback, String memberId, String holderId) {
		// memberId and holderId are posted to 1019.
		RequestParams params = new RequestParams();
		params.addBodyParameter("memberId", memberId);
		params.addBodyParameter("holderId", holderId);
		StringBuilder url = new StringBuilder(ApiInt.getUrl(1019));
		LogUtils.e("CANCEL_FOLLOW :" + url.toString());
		getHttp().send(HttpMethod.POST, url.toString(), params, new StringCallback(callback, 1019));
	}
	
	public static void invitation(Callback callback, String mobile, String holderId, String msg) {
		// msg is posted as free text next to mobile and holderId to 1021.
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", mobile);
		params.addBodyParameter("holderId", holderId);
		params.addBodyParameter("msg", msg);
		StringBuilder url = new StringBuilder(ApiInt.getUrl(1021));
		LogUtils.e("INVITE_FOLLOW :" + url.toString());
		getHttp().send(HttpMethod.POST, url.toString(), params, new StringCallback(callback, 1021));
	}
	
	
	public static void getLocationCode(Callback callback, String memberId) {
		// memberId is the only body field, posted to 1022.
		RequestParams params = new RequestParams();
		params.addBodyParameter("memberId", memberId);
		StringBuilder url = new StringBuilder(ApiInt.getUrl(1022));
		LogUtils.e("GET_LOCATION_CODE :" + url.toString());
		getHttp().send(HttpMethod.POST, url.toString(), params, new StringCallback(callback, 1022));
	}
	
	public static void getRegistCode(Callback callback, String imei) {
		// imei is the only body field, posted to 1023.
		RequestParams params = new RequestParams();
		params.addBodyParameter("imei", imei);
		StringBuilder url = new StringBuilder(ApiInt.getUrl(1023));
		LogUtils.e("GET_REGIST_CODE :" + url.toString());
		getHttp().send(HttpMethod.POST, url.toString(), params, new StringCallback(callback, 1023));
	}
	
	public static void unBoundDevice(Callback callback, long holderId, String imei) {
		// holderId is a long converted with String.valueOf. imei is posted as given to 1024.
		RequestParams params = new RequestParams();
		params.addBodyParameter("holderId", String.valueOf(holderId));
		params.addBodyParameter("imei", imei);
		StringBuilder url = new StringBuilder(ApiInt.getUrl(1024));
		LogUtils.e("UNBOUND_DEVICE :" + url.toString());
		getHttp().send(HttpMethod.POST, url.toString(), params, new StringCallback(callback, 1024));
	}

	public static void sFeedBack(Callback callback,  String mobile, String imei,
			String suggestType, String suggestContext, String phonesystem,
			String phoneversion, String phonetype) {
		// Parameter names and body keys differ here: phonesystem, phoneversion and phonetype are
		// posted as phoneSystem, systemVersion and phoneType. Renaming the Java parameters leaves
		// the request unchanged, but renaming the keys changes it.
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", mobile);
		params.addBodyParameter("imei", imei);
		params.addBodyParameter("suggestType", suggestType);
		params.addBodyParameter("suggestContext", suggestContext);
		params.addBodyParameter("phoneSystem", phonesystem);
		params.addBodyParameter("systemVersion", phoneversion);
		params.addBodyParameter("phoneType", phonetype);
		StringBuilder url = new StringBuilder(ApiInt.getUrl(3004));
		LogUtils.e("sFeedBack:" + url.toString());
		getHttp().send(HttpMethod.POST, url.toString(), params, new StringCallback(callback, 3004));
	}
	
	public static void admincancelAttention(Callback callback, String holderId, String mobile, String id) {
		// The id argument is posted under the key memberId, next to mobile and holderId, to 3005.
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", mobile);
		params.addBodyParameter("holderId", holderId);
		params.addBodyParameter("memberId", id);
		StringBuilder url = new StringBuilder(ApiInt.getUrl(3005));
		LogUtils.e("admincancelAttention :" + url.toString());
		getHttp().send(HttpMethod.POST, url.toString(), params, new StringCallback(callback, 3005));
	}
	
	public static void addSOSNumber(Callback callback, String holderId, String name, String mobile) {
		// name, holderId and mobile are posted to 3006.
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", name);
		params.addBodyParameter("holderId", holderId);
		params.addBodyParameter("mobile", mobile);
		StringBuilder url = new StringBuilder(ApiInt.getUrl(3006));
		LogUtils.e("ADD_SOSNUMBER :" + url.toString());
		getHttp().send(HttpMethod.POST, url.toString(), params, new StringCallback(callback, 3006));
	}
	
	public static void deleteSOSNumber(Callback callback, String familyNumberId) {
		// familyNumberId is the only body field, posted to 3007.
		RequestParams params = new RequestParams();
		params.addBodyParameter("familyNumberId", familyNumberId);
		StringBuilder url = new StringBuilder(ApiInt.getUrl(3007));
		LogUtils.e("ADD_SOSNUMBER :" + url.toString());
		getHttp().send(HttpMethod.POST, url.toString(), params, new StringCallback(callback, 3007));
	}
	
	public static void setSOSNumberIndex(Callback callback, String familyNumberId, int sort) {
		// sort is an int turned into text by concatenation, so 3 becomes "3". It is posted with
		// familyNumberId to 3008.
		RequestParams params = new RequestParams();
		params.addBodyParameter("familyNumberId", familyNumberId);
		params.addBodyParameter("sort", sort + "");
		StringBuilder url = new StringBuilder(ApiInt.getUrl(3008));
		LogUtils.e("ADD_SOSNUMBER :" + url.toString());
		getHttp().send(HttpMethod.POST, url.toString(), params, new StringCallback(callback, 3008));
	}
	
	public static void getSOSNumberList(Callback callback, String holderId) {
		// holderId is the only query parameter for 3009.
		Map<String, String> param = new HashMap<String, String>();
		param.put("holderId", holderId);
		
		StringBuilder url = new StringBuilder(ApiInt.getUrl(3009));
		url.append(Utility.encodeUrl(param));
		LogUtils.e("getUrl url :" + url.toString());
		getHttp().send(HttpMethod.GET, url.toString(), new StringCallback(callback, 3009));
	}
	
	public static void getPushMessageList(Callback callback, long holderId, String dept, String dest, int first, int count, String mobile) {
		// All seven values are posted in the body to 3010. holderId, first and count are numbers
		// converted with String.valueOf.
		RequestParams params = new RequestParams();
		params.addBodyParameter("holderId", String.valueOf(holderId));
		params.addBodyParameter("dept", dept);
		params.addBodyParameter("dest", dest);
		params.addBodyParameter("first", String.valueOf(first));
		params.addBodyParameter("count", String.valueOf(count));
		params.addBodyParameter("mobile", mobile);
		StringBuilder url = new StringBuilder(ApiInt.getUrl(3010));
		LogUtils.e("ADD_SOSNUMBER :" + url.toString());
		getHttp().send(HttpMethod.POST, url.toString(), params, new StringCallback(callback, 3010));
	}
	
	public static void delPushMessage(Callback callback, String messageId) {
		// messageId is posted as given to 3011.
		RequestParams params = new RequestParams();
		params.addBodyParameter("messageId", messageId);
		StringBuilder url = new StringBuilder(ApiInt.getUrl(3011));
		LogUtils.e("ADD_SOSNUMBER :" + url.toString());
		getHttp().send(HttpMethod.POST, url.toString(), params, new StringCallback(callback, 3011));
	}
	
	public static void setMoveRemind(Callback callback, String holderId, String moveRemind) {
		// moveRemind is posted as text with holderId to 3013.
		RequestParams params = new RequestParams();
		params.addBodyParameter("holderId", holderId);
		params.addBodyParameter("moveRemind", moveRemind);
		StringBuilder url = new StringBuilder(ApiInt.getUrl(3013));
		LogUtils.e("ADD_SOSNUMBER :" + url.toString());
		getHttp().send(HttpMethod.POST, url.toString(), params, new StringCallback(callback, 3013));
	}
	
	public static void setStaticOpen(Callback callback, String holderId, String staticOpen, String startHours, String endHours) {
		// staticOpen, startHours and endHours are posted as given with holderId to 3014.
		RequestParams params = new RequestParams();
		params.addBodyParameter("holderId", holderId);
		params.addBodyParameter("staticOpen", staticOpen);
		params.addBodyParameter("startHours", startHours);
		params.addBodyParameter("endHours", endHours);
		StringBuilder url = new StringBuilder(ApiInt.getUrl(3014));
		LogUtils.e("ADD_SOSNUMBER :" + url.toString());
		getHttp().send(HttpMethod.POST, url.toString(), params, new StringCallback(callback, 3014));
	}
	
	public static void setAudioType(Callback callback, String holderId, String audiotype) {
		// audiotype is posted under the lowercase key audiotype, with holderId, to 3015.
		RequestParams params = new RequestParams();
		params.addBodyParameter("holderId", holderId);
		params.addBodyParameter("audiotype", audiotype);
		StringBuilder url = new StringBuilder(ApiInt.getUrl(3015));
		LogUtils.e("ADD_SOSNUMBER :" + url.toString());
		getHttp().send(HttpMethod.POST, url.toString(), params, new StringCallback(callback, 3015));
	}
}
