/*
 * Static helpers used across the app: date parsing, date formatting and relative time labels built
 * on shared SimpleDateFormat instances, SMS sending, package and version lookups, input checks,
 * MD5 hashing, JSON-to-map conversion and dp-to-pixel conversion. The relative-time helpers
 * (getDay, setTextView, getLocationText, getFormatData, formatDate) compare a parsed time with the
 * current clock, so the same input gives different text depending on when they are called. The
 * private reverse-geocoding methods each start a background thread that fetches an address and
 * takes the first result's formatted_address. That address is then delivered through a TextView, a
 * database update plus a list adapter, or a Handler message. Many helpers catch parse or lookup
 * failures, print the stack trace and fall back to a default value. getBeforeDate instead declares
 * ParseException, and sendSmsAuto lets send errors reach the caller.
 */
package com.brasavel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.capsule.database.DBAdapter;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {
	/**
	 * Shared by getDay, getSpecifiedDayBefore, getDate, getNowDateYMD and as the default of
	 * time2Date; its pattern is the date part that setTextView and getLocationText split off
	 * before the space.
	 */
	public static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
	public static final SimpleDateFormat sDateFormatWithoutYSFIELD = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINESE);

	/**
	 * Default pattern for getDateLong, getDateByLong, date2String, getBeforeDate and
	 * getOffsetDate; getFormatData relies on its fixed layout, where the time part starts at index
	 * 11.
	 */
	public static final SimpleDateFormat sDateAndTimeSecondFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
	public static final SimpleDateFormat sDateAndTimeMinuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
	public static final SimpleDateFormat sTimeMinuteFormat = new SimpleDateFormat("HH:mm", Locale.CHINESE);

	private static final SimpleDateFormat YearToDayFormat = new SimpleDateFormat("MM/dd/yyyy",Locale.CHINESE);

	static final int DAY = 1439;
	/**
	 * Accepts an optional +86 or (+86) prefix, then either a listed three-digit area code, bare or
	 * in parentheses, followed by eight digits, or a four-digit code of 0, a digit 3 to 9 and two
	 * more digits, followed by seven or eight digits. Each part may be separated by one non-digit,
	 * and a trailing extension of one to four digits is optional.
	 */
	public static final String TELEPHONE_PATTERN = "^((\\+86)|(\\(\\+86\\)))?\\D?((((010|" +
			"020|021|022|023|024|025|026|027|028|029|852)|(\\(010\\)|020|\\(021\\)|\\(022\\)" +
			"|\\(023\\)|\\(024\\)|\\(025\\)|\\(026\\)|\\(027\\)|\\(028\\)|\\(029\\)|\\(852\\))" +
			")\\D?\\d{8}|((0[3-9][0-9]{2})|(\\(0[3-9][0-9]{2}\\)))\\D?\\d{7,8}))(\\D?\\d{1,4})?$";

	/**
	 * Exactly eleven digits, the first of which is 1; spaces, dashes or a country prefix make it
	 * fail.
	 */
	public static final String mobilePattern = "^[1][0-9]{10}$";

	/**
	 * Both dates go through the same yyyy-MM-dd format, so the time of day is dropped and the
	 * millisecond difference is a whole number of days. For example, the previous calendar day
	 * gives 86,400,000 ms, which divides down to 1.
	 */
	public static long getDay(String oldday){
		Date date = new Date();
		String today=sDateFormat.format(date);
		Long c = null;
		try {
			c = (sDateFormat.parse(today).getTime()-sDateFormat.parse(oldday).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return c / 1000 / 60 / 60 / 24;
	}

	public static String getNowDateYMD(Date date) {
		return sDateFormat.format(date);
	}

	/**
	 * The calendar is lenient, so setting DATE to day - 1 on the first of a month gives day 0,
	 * which rolls back to the last day of the previous month.
	 */
	public static String getSpecifiedDayBefore(String specifiedDay) {
		Calendar c = Calendar.getInstance();
		Date date = null;
		try {
			date = sDateFormat.parse(specifiedDay);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		c.setTime(date);
		int day = c.get(Calendar.DATE);
		c.set(Calendar.DATE, day - 1);

		String dayBefore = sDateFormat.format(c.getTime());
		return dayBefore;
	}

	/**
	 * Uses the month-first MM/dd/yyyy layout, unlike the other date helpers here.
	 */
	public static String getToday(){
		Date date = new Date();
		date.setTime(System.currentTimeMillis());
		return YearToDayFormat.format(date);
	}

	/**
	 * Returns null when the text does not parse as yyyy-MM-dd.
	 */
	public static Date getDate(String date){
		Date date1 = null;
		try {
			date1 = sDateFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date1;
	}

	/**
	 * Returns 0 when the text does not parse, which callers such as getFormatData then treat as
	 * the epoch.
	 */
	public static long getDateLong(String date){
		long time = 0L;
		try {
			time = sDateAndTimeSecondFormat.parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	public static String getDateByLong(long date){
		return sDateAndTimeSecondFormat.format(new Date(date));
	}

	/**
	 * Returned by queryAddressByPoi; the worker threads declare their own local with the same
	 * name, so nothing in this class assigns this field.
	 */
	static String addressResult = null;

	/**
	 * The three %s slots take latitude, longitude and language, in that order, and are filled by
	 * String.format in the geocoding methods.
	 */
	public static String  QUERYADDRESS="http://maps.googleapis.com/maps/api/geocode/json?latlng=%s,%s&sensor=true&language=%s";


	   public static int getVersionCode(Context context){

		   // This value is returned when context is null or the package lookup fails.
		   int versionCode = 100000;

		   if(context != null){
			   try {
			        PackageManager packageManager = context.getPackageManager();
			        PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			        versionCode = packInfo.versionCode;
			   } catch (PackageManager.NameNotFoundException e) {
			        e.printStackTrace();
			   }

		   }
		   return versionCode;
	   }


	   /**
	    * The text first has each '$' turned into '@'. When channelSms is "1", it is wrapped as ":"
	    * + text + ":【" + houzhui + "】" before sending. The result is true only if no exception was
	    * thrown while handing the text to SmsManager; it does not report delivery.
	    */
	   public static boolean sendSMS(String phoneNumber, String message,String channelSms,String houzhui) {
		   boolean result = false;
		   try {
			   SmsManager sm = SmsManager.getDefault();
			   message = respaceJtoA(message);
			   if(channelSms!=null&&channelSms.equals("1")){
				   sm.sendTextMessage(phoneNumber, null, ":"+message+":【"+houzhui+"】", null, null);
			   }else{
				   sm.sendTextMessage(phoneNumber, null, message, null, null);
			   }
			   result = true;
		   } catch (Exception e) {
			   e.printStackTrace();
		   }
		   return result;
	   }
	   
	   /**
	    * Opens the default SMS app on an smsto: URI with the prepared text in the "sms_body"
	    * extra, so the user sends it; a failure to start the activity is only printed.
	    */
	   public static void sendSmsBySystemApp(Context ctx, String number, String message,String channelSms,String houzhui) {
		   	Uri uri = Uri.parse("smsto:" + number);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			message = respaceJtoA(message);
			if(channelSms!=null&&channelSms.equals("1")){
				it.putExtra("sms_body", ":"+message+":【"+houzhui+"】");
			}else{
				it.putExtra("sms_body", message);
			}
			try {
				ctx.startActivity(it);
			} catch (Exception e) {
				e.printStackTrace();
			}
	   }
	   
	   /**
	    * Same text preparation as sendSMS, but the message is sent directly and any exception goes
	    * to the caller.
	    */
	   public static void sendSmsAuto(Context ctx, String number, String message,String channelSms,String houzhui){
		   message = respaceJtoA(message);
			if(channelSms!=null&&channelSms.equals("1")){
				message = ":"+message+":【"+houzhui+"】";
			}
			SmsManager.getDefault().sendTextMessage(number, null, message, null, null);
	   }

	   
		 public static boolean isMobile(String number) { 
				if(StringUtil.isEmpty(number)){
					return false;
				}
				return Pattern.matches(mobilePattern, number);
		}
		  
		//手机是否静音
		public static boolean isPhoneMute(Context mContext){
		    // Checks only the ringer stream, so the media or alarm volume has no effect on the
		    // result.
		    AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			return am != null && am.getStreamVolume(AudioManager.STREAM_RING) == 0;
		}
		
		public static String getRandomCode(){
			Random random = new SecureRandom();
			// Keeps the first four characters of the double's decimal text; for example, 0.5
			// becomes "500000.0", which yields "5000".
			return (random.nextDouble()*1000000+"").subSequence(0, 4)+"";
		}

		/**
		 * Expects "date time" text. A date that is 0 days back is shown as the today string and 1
		 * day back as the yesterday string; otherwise the date itself is shown. The seconds are
		 * dropped, so "10:30:15" shows as "10:30". Null leaves the view unchanged, and text
		 * without a space shows a single space.
		 */
		public static void setTextView(TextView tv,String time,Context context){
			if(time!=null){
				String[] times = time.split(" ");
				if(times.length>1){
					long day = getDay(times[0]);
					String hoursecend = "";
					// Requires the last colon to be at index 2 or later; "10:30:15" has it at 5,
					// so the substring is "10:30". With no colon, the hour part stays empty.
					if(times[1].lastIndexOf(":") -1 >0){
						hoursecend = times[1].substring(0,times[1].lastIndexOf(":"));
					}
					if(day==0){
						tv.setText(context.getString(R.string.home_today)+" "+hoursecend);
					}else if(day==1){
						tv.setText(context.getString(R.string.home_yestoday)+" "+hoursecend);
					}else{
						tv.setText(times[0]+" "+hoursecend);
					}
				}else{
					tv.setText(" ");
				}
			}

		}

	/**
	 * Same logic as setTextView, but the label is returned, and null input gives an empty string
	 * instead of leaving anything untouched.
	 */
	public static String getLocationText(String time,Context context){
		String totime = "";
		if(time==null){
			totime = "";
		}else{
			String[] times = time.split(" ");
			if(times.length>1){
				long day = getDay(times[0]);
				String hoursecend = "";
				if(times[1].lastIndexOf(":") -1 >0){
					hoursecend = times[1].substring(0,times[1].lastIndexOf(":"));
				}
				if(day==0){
					totime = context.getString(R.string.home_today)+" "+hoursecend;
				}else if(day==1){
					totime = context.getString(R.string.home_yestoday)+" "+hoursecend;
				}else{
					totime = times[0]+" "+hoursecend;
				}
			}else{
				totime = " ";
			}
		}
		return totime;

	}

	/**
	 * Counts more than ideographs: general punctuation and full-width forms also return true, so a
	 * full-width comma is treated as Chinese.
	 */
	public static boolean isChinese(char c){
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS ||
				ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS ||
				ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A ||
				ub == Character.UnicodeBlock.GENERAL_PUNCTUATION ||
				ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION ||
				ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
	}

	/**
	 * Falls back to the app cache directory only if reading external storage throws; either way,
	 * the path ends with "/Capsule/".
	 */
	public static String getDir(Context context) {
		String dir = "/Capsule/";
		try{
			dir = Environment.getExternalStorageDirectory().getAbsolutePath()+dir;
		}catch (Exception e){
			dir = context.getCacheDir().getAbsolutePath()+dir;
		}
		return dir;
	}
	//日期筛选
	public static String getFormatData(String date){
		// Works in whole minutes since the given time. Under 60 gives minutes with "分钟前". 60 to
		// 1438 gives whole hours, so 150 minutes becomes 2. From 1439 the thresholds step by 1439
		// (2878, 4317): the first band gives "昨天" and the second "前天", each followed by the time
		// part after index 11. Anything later returns the input unchanged.
		String result = "";
		try{
			long callTime = getDateLong(date);
			long newTime = new Date().getTime();
			long duration = (newTime - callTime)/60000;
			if(duration<60){
				result = duration+ "分钟前";
			}else if(duration>=60 && duration < 1439){
				result = duration/60 + "小时前";
			}else if(duration>=1439 && duration < 2878){
				result = "昨天" + date.substring(11);
			}else if(duration>=2878 && duration < 4317){
				result = "前天" + date.substring(11);
			}else if(duration>=4317){
				result =date;
			}else{
				result =date;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * A time of 0 gives an empty string; an empty format falls back to yyyy-MM-dd, and any other
	 * format uses the device locale.
	 */
	public static String time2Date (long time,String formart) {
		String s = "";
		if (time == 0) {
			s = "";
		} else {
			Date d = new Date(time);
			SimpleDateFormat sf;
			if (TextUtils.isEmpty(formart)) {
				sf = sDateFormat;
			} else {
				sf = new SimpleDateFormat(formart, Locale.getDefault());
			}
			s = sf.format(d);
		}
		return s;
	}

	/**
	 * A null date is replaced by the current time; an empty format falls back to yyyy-MM-dd
	 * HH:mm:ss.
	 */
	public static String date2String(Date date,String formart){
		if(date == null){
			date = new Date();
		}
		SimpleDateFormat sf;
		if (TextUtils.isEmpty(formart)) {
			sf = sDateAndTimeSecondFormat;
		} else {
			sf = new SimpleDateFormat(formart, Locale.getDefault());
		}
		return sf.format(date);
	}

    public static String getVersion(Context context){
       PackageManager packageManager = context.getPackageManager();
       String s = "";
	   try {
        PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        // Produces "versionName-versionCode"; the result is empty if the package lookup fails.
        s = packInfo.versionName+"-"+packInfo.versionCode;
	   } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
	    }
	    return s;
    }


	/**
	 * 查询地址
	 */
	private static String queryAddressByPoi(final Context context, final double lat, final double lan,final  String language, final  TextView view) {
		// The address is applied on the UI thread through runOnUiThread, which requires context to
		// be an Activity. The caller gets only the static field's current value back, not this
		// lookup's result. The language "CN" is sent as "zh-Hans"; any other code is passed
		// through unchanged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String thislanguage;
				if (language.equals("CN")) {
					thislanguage = "zh-Hans";
				} else {
					thislanguage = language;
				}
				String addressResult = WebUtils.httpPost(
						String.format(QUERYADDRESS, lat, lan, thislanguage), 40);

				if (addressResult != null && addressResult.length() > 0) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(addressResult);
						JSONArray locationArray = jsonObject.getJSONArray("results");
						if (locationArray.length() > 0) {
							JSONObject addJsonObject = locationArray.getJSONObject(0);
							final JSONObject jsonObject1 = addJsonObject;
							if (view != null) {
								((Activity) context).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										view.setText(jsonObject1.optString("formatted_address"));
									}
								});
							}
							addressResult = addJsonObject.optString("formatted_address");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
		return addressResult;
	}

	/**
	 * 查询地址 修改LIST
	 */
	private static String queryPushAddressByPoiInsertoSql(final Context context, final String lat, final String lan,final  String language,final  BaseAdapter handler, final List<PushMessageData> lists,final int position) {
		// Looks up the address off the caller's thread and writes it to the database for the item
		// at position. Only when the update reports a non-zero result is the in-memory item
		// changed and notifyDataSetChanged called.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String thislanguage;
				if (language.equals("CN")) {
					thislanguage = "zh-Hans";
				} else {
					thislanguage = language;
				}
				String addressResult = WebUtils.httpPost(
						String.format(QUERYADDRESS, lat, lan, thislanguage), 40);

				if (addressResult != null && addressResult.length() > 0) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(addressResult);
						JSONArray locationArray = jsonObject.getJSONArray("results");
						if (locationArray.length() > 0) {
							JSONObject addJsonObject = locationArray.getJSONObject(0);
							addressResult = addJsonObject.optString("formatted_address");
							long result = DBAdapter.updateMessageAdress(context,addressResult,lists.get(position));
							if(result!=0 && lists.size()>position){
								lists.get(position).setAddress(addressResult);
								Bundle  bundle = new Bundle();
								bundle.putInt("position",position);
								handler.notifyDataSetChanged();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
		return addressResult;
	}

	/**
	 * 查询地址 修改LIST
	 */
	private static String queryPushAddressByPoiInsertoSql(final Context context, final String lat, final String lan,final  String language,final  BaseAdapter handler, final List<PushMessageData> lists,final int position,final String message) {
		// Like the variant above, but it also stores the remark text. The item's message becomes
		// that text followed by the address.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String thislanguage;
				if (language.equals("CN")) {
					thislanguage = "zh-Hans";
				} else {
					thislanguage = language;
				}
				String addressResult = WebUtils.httpPost(
						String.format(QUERYADDRESS, lat, lan, thislanguage), 40);

				if (addressResult != null && addressResult.length() > 0) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(addressResult);
						JSONArray locationArray = jsonObject.getJSONArray("results");
						if (locationArray.length() > 0) {
							JSONObject addJsonObject = locationArray.getJSONObject(0);
							addressResult = addJsonObject.optString("formatted_address");
							long result = DBAdapter.updateMessageAdressRemark(context, message, addressResult,lists.get(position));
							if(result!=0){
								lists.get(position).setAddress(addressResult);
								lists.get(position).setMsg(message + addressResult);
								Message msg = new Message();
								msg.what = 1;
								Bundle  bundle = new Bundle();
								bundle.putInt("position",position);
								msg.setData(bundle);
								handler.notifyDataSetChanged();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
		return addressResult;
	}

	/**
	 * 查询地址 修改LIST
	 */
	private static String queryPushAddressByPoiInsertoSql(final Context context, final String lat, final String lan,final  String language,final  Handler handler, final PushMessageData data) {
		// On success the handler receives what = 1 with the address under "address". An empty or
		// null response sends what = 0. A JSON error, an empty results array or a zero update
		// result sends no message at all.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String thislanguage;
				if (language.equals("CN")) {
					thislanguage = "zh-Hans";
				} else {
					thislanguage = language;
				}
				String addressResult = WebUtils.httpPost(
						String.format(QUERYADDRESS, lat, lan, thislanguage), 40);

				if (addressResult != null && addressResult.length() > 0) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(addressResult);
						JSONArray locationArray = jsonObject.getJSONArray("results");
						if (locationArray.length() > 0) {
							JSONObject addJsonObject = locationArray.getJSONObject(0);
							addressResult = addJsonObject.optString("formatted_address");
							long result = DBAdapter.updateMessageAdress(context,addressResult,data);
							Log.d("MessageAdapter","更新本地数据"+result);
							if(result!=0){
								data.setAddress(addressResult);
								Bundle  bundle = new Bundle();
								bundle.putString("address",addressResult);
								Message msg = new Message();
								msg.what = 1;
								msg.setData(bundle);
								handler.sendMessage(msg);
								Log.d("MessageAdapter","地址为："+addressResult);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
		return addressResult;
	}

	/**
	 * A null or empty name returns false without a lookup; otherwise the result is true only when
	 * the package manager returns info for the name.
	 */
	public static boolean checkPackage(Context context,String packageName){
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			if (info != null){
				return true;
			}
		}catch (PackageManager.NameNotFoundException e)
		{ }
		return false;
	}

	/**
	 * respaceAtoJ turns '@' into '$' and respaceJtoA reverses it; null input gives an empty string
	 * in both directions.
	 */
	public static String respaceAtoJ(String achar){
		return achar!=null?achar.replace("@", "$"):"";
	}
	
	public static String respaceJtoA(String jchar){
		return jchar!=null?jchar.replace("$", "@"):"";
	}

	/**
	 * Type 1 switches the field to numeric input with the phone-step hint; any other value gives
	 * plain text with the email hint.
	 */
	public static void setEditTextPhoneOrEmail(final EditText view,int type){
		if(type==1){
			view.setInputType(InputType.TYPE_CLASS_NUMBER);
			view.setHint(R.string.register_first_step_title);
		}else{
			view.setInputType(InputType.TYPE_CLASS_TEXT);
			view.setHint(R.string.register_third_step_email);
		}
	}
	
	/**
	 * Each digest byte becomes two hex digits. A negative byte is shifted into 0 to 255, so -1
	 * becomes 255, giving "ff". A value under 16 gets a leading zero, so 10 gives "0a". The
	 * platform's default charset encodes the input.
	 */
	public static String Md5(String plainText) {
		String s = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(plainText.getBytes());
			byte b[] = md.digest();

			int i;

			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			s = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Removing dashes, whitespace and colons turns yyyy-MM-dd HH:mm:ss text into a 14-digit
	 * number. The numeric comparison is chronological only when both strings use the same layout.
	 */
	public static boolean between(String oneTime,String twoTime){
		long olong = Long.valueOf(oneTime.replaceAll("[-\\s:]",""));
		long tlong = Long.valueOf(twoTime.replaceAll("[-\\s:]",""));
		return olong>=tlong;
	}

	/**
	 * Relies on lenient Calendar rollover: a day-of-year that drops below 1 moves into the
	 * previous year. Parse errors are thrown to the caller.
	 */
	public static String getBeforeDate(String dateString, int beforeDays) throws ParseException{
		Date inputDate = sDateAndTimeSecondFormat.parse(dateString);
		Calendar cal = Calendar.getInstance();
		cal.setTime(inputDate);
		int inputDayOfYear = cal.get(Calendar.DAY_OF_YEAR);
		cal.set(Calendar.DAY_OF_YEAR, inputDayOfYear - beforeDays);
		return sDateAndTimeSecondFormat.format(cal.getTime());
	}


	/**
	 * value may be negative to move backwards; the same format is used for parsing and output, and
	 * a parse failure returns an empty string.
	 */
	public static String getOffsetDate(String dateString, String formart,int value){
		SimpleDateFormat format;
		if(StringUtil.isEmpty(formart)){
			format = sDateAndTimeSecondFormat;
		}else{
			format = new SimpleDateFormat(formart, Locale.CHINESE);
		}
		String date = "";
		try {
			Date inputDate = format.parse(dateString);
			Calendar cal = Calendar.getInstance();
			cal.setTime(inputDate);
			cal.add(Calendar.DAY_OF_YEAR, value);
			date = format.format(cal.getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return date;
	}

	/**
	 * Minutes are measured from today's midnight back to time. A negative result means the time
	 * falls later today. A result of 1 to 1439 labels it yesterday. A result of exactly 0, or of
	 * 1440 or more, falls through to the full date and minute form.
	 */
	public static String formatDate(Context context,long time){
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.set(Calendar.HOUR_OF_DAY,0);
		cal.set(Calendar.MINUTE,0);
		cal.set(Calendar.SECOND,0);
		long todayTime = cal.getTimeInMillis();//今天
		long timeDifference = (todayTime-time)/1000/60;
		if (timeDifference <0 ) {
			return context.getResources().getString(R.string.home_today) + sTimeMinuteFormat.format(new Date(time));
		} else if (timeDifference > 0 && timeDifference < 1440) {
			return context.getResources().getString(R.string.home_yestoday) + sTimeMinuteFormat.format(new Date(time));
		}else{
			return sDateAndTimeMinuteFormat.format(new Date(time));
		}
	}

	/**
	 * The pattern allows zero digits, so an empty string returns true.
	 */
	public static boolean isNumeric(String str){
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	/**
	 * Copies only the top-level keys; nested objects and arrays stay as org.json values. It
	 * returns null if the text is not a JSON object.
	 */
	public static Map<String, Object> getMapForJson(String jsonStr){
		JSONObject jsonObject ;
		try {
			jsonObject = new JSONObject(jsonStr);
			Iterator<String> keyIter= jsonObject.keys();
			String key;
			Object value ;
			Map<String, Object> valueMap = new HashMap<String, Object>();
			while (keyIter.hasNext()) {
				key = keyIter.next();
				value = jsonObject.get(key);
				valueMap.put(key, value);
			}
			return valueMap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
	 * 0.5 = 5.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
