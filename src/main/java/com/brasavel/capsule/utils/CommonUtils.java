package com.brasavel.capsule.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavel.capsule.bean.json.HolderPositionDto;
import com.brasavel.capsule.push.model.PushMessageData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The older version's helpers: those of the main version's CommonUtils (dates, numbers, SMS,
 * folders, the address query) plus the holder head pictures and the address look-ups that write
 * back to the older store.
 */
public class CommonUtils extends com.brasavel.utils.CommonUtils {

	/** Sends the SMS to the device; see the main version's sendSMS. */
	public static boolean sendSMS(String phoneNumber, String message, Context context, String channelSms,
			String houzhui) {
		return sendSMS(phoneNumber, message, channelSms, houzhui);
	}

	/** Shows the address of the point in the view once the geocoder answers. */
	public static void queryAddressByPoi(Context context, double lat, double lan, String language, TextView view) {
		new Thread(new AddressLookupTask(language, lat, lan, view, context)).start();
	}

	/** Looks up the position's address, shows it, stores it and reports it to the handler. */
	public static void queryAddressByPoiInsertoSql(Context context, double lat, double lan, String language,
			TextView view, HolderPositionDto bean, Handler handler) {
		new Thread(new AddressSaveTask(language, lat, lan, context, handler, bean, view)).start();
	}

	/** Looks up the address of the message at position, stores it and has the handler redraw (what 1). */
	public static void queryPushAddressByPoiInsertoSql(Context context, String lat, String lan, String language,
			Handler handler, List<PushMessageData> lists, int position) {
		queryPushAddress(context, lat, lan, language, handler, lists, position, null);
	}

	/** As above; the message text becomes message plus the address. */
	public static void queryPushAddressByPoiInsertoSql(Context context, String lat, String lan, String language,
			Handler handler, List<PushMessageData> lists, int position, String message) {
		queryPushAddress(context, lat, lan, language, handler, lists, position, message);
	}

	private static void queryPushAddress(final Context context, final String lat, final String lan,
			final String language, final Handler handler, final List<PushMessageData> lists, final int position,
			final String message) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String thislanguage = language.equals("CN") ? "zh-Hans" : language;
				String result = WebUtils.httpPost(String.format(QUERYADDRESS, lat, lan, thislanguage), 40);
				if (result == null || result.length() == 0) {
					return;
				}
				try {
					JSONArray array = new JSONObject(result).getJSONArray("results");
					if (array.length() == 0 || lists.size() <= position) {
						return;
					}
					String address = array.getJSONObject(0).optString("formatted_address");
					PushMessageData data = lists.get(position);
					DBAdapter db = new DBAdapter(context);
					db.open();
					long updated = message == null ? db.updateMessageAdress(address, data)
							: db.updateMessageAdressRemark(message, address, data);
					db.close();
					if (updated != 0) {
						data.setAddress(address);
						if (message != null) {
							data.setMsg(message + address);
						}
						handler.sendEmptyMessage(1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/** The picture at the address (a full URL), null when it cannot be had. */
	public static Bitmap getImageToServer(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			try (InputStream in = conn.getInputStream()) {
				return BitmapFactory.decodeStream(in);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Where the holder's head picture of that name is kept. */
	public static String getHeadFileName(long holderId, String imageName) {
		return getDir(com.brasavel.capsule.base.App.appContext) + "head/" + holderId + "_" + imageName + ".png";
	}

	/** Keeps the head picture under getHeadFileName. */
	public static void saveHeadToLocal(Bitmap bitmap, String imageName, Context context, long holderId) {
		File file = new File(getHeadFileName(holderId, imageName));
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The holder's head: the kept copy, else the one from the server, else the default head. */
	public static void setUserHead(String avatar, ImageView view, boolean reload, Context context, long holderId,
			String gender) {
		if (!showKeptHead(avatar, view, reload, holderId)) {
			new Thread(new HeadImageLoadTask(avatar, view, context, holderId, gender)).start();
		}
	}

	/** As setUserHead, in a list: the adapter is redrawn and the holder marked when the default is shown. */
	public static void setUserHead1(String avatar, ImageView view, boolean reload, Context context, long holderId,
			BaseAdapter adapter, List listMap, int position, String gender) {
		if (!showKeptHead(avatar, view, reload, holderId)) {
			new Thread(new HeadImageAdapterLoadTask(avatar, view, adapter, context, holderId, gender, listMap,
					position)).start();
		}
	}

	/** As setUserHead, in the home strip: the name shows when the default head is shown. */
	public static void setUserHeadByHome(String avatar, ImageView view, boolean reload, Context context,
			long holderId, TextView tv, String gender, List listMap, int position) {
		if (!showKeptHead(avatar, view, reload, holderId)) {
			new Thread(new HeadImageListLoadTask(avatar, view, context, holderId, gender, listMap, position, tv))
					.start();
		}
	}

	/** As setUserHeadByHome, redrawing the adapter once the picture arrives. */
	public static void setUserHeadByHomeOne(String avatar, ImageView view, boolean reload, Context context,
			long holderId, BaseAdapter adapter, List listMap, int position, TextView tv, String gender) {
		if (!showKeptHead(avatar, view, reload, holderId)) {
			new Thread(new HeadImageListAdapterLoadTask(avatar, view, adapter, context, holderId, gender, listMap,
					position, tv)).start();
		}
	}

	/** Shows the kept copy of the head (the name the appliers keep it under), unless reload asks for the server's. */
	private static boolean showKeptHead(String avatar, ImageView view, boolean reload, long holderId) {
		if (reload || avatar == null || avatar.length() == 0) {
			return false;
		}
		if ((avatar.lastIndexOf(".") - 1) <= (avatar.lastIndexOf("/") + 1)) {
			return false;
		}
		String name = avatar.substring(avatar.lastIndexOf("/") + 1, avatar.lastIndexOf(".") - 1);
		File kept = new File(getHeadFileName(holderId, name));
		if (!kept.exists()) {
			return false;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(kept.getAbsolutePath());
		if (bitmap == null) {
			return false;
		}
		view.setImageBitmap(bitmap);
		return true;
	}

	/** Today as "yyyy-MM-dd". */
	public static String getNowDateYMD() {
		return getNowDateYMD(new Date());
	}

	/** The time as "yyyy-MM-dd HH:mm:ss". */
	public static String getDateFull(Date date) {
		return getDateByLong(date.getTime());
	}

	/** The last second of the day: "yyyy-MM-dd 23:59:59". */
	public static String getDateEnd(Date date) {
		return getNowDateYMD(date) + " 23:59:59";
	}

	/** Whether the date ("yyyy-MM-dd", time optional) is today. */
	public static boolean isToday(String date) {
		return date != null && date.startsWith(getNowDateYMD());
	}

	/** The minute of the day, 0 to 1439 (the home's seek bar value). */
	public static int getDateMinValue(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}

	/** The last second of the minute of the day: 1439 gives "23:59:59". */
	public static String getMinByInt(int minute) {
		return String.format(Locale.US, "%02d:%02d:59", minute / 60, minute % 60);
	}

	/** The days from the second "yyyyMMdd" date to the first. */
	public static int betweenTime(String first, String second) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		try {
			return (int) Math.round((format.parse(first).getTime() - format.parse(second).getTime()) / 86400000.0);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** The screen's width and height in pixels. */
	public static int[] getWidthHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/** The position as JSON (a Google map marker keeps its position as its snippet). */
	public static String HolderPositionToJson(HolderPositionDto position) {
		return new Gson().toJson(position);
	}

	public static HolderPositionDto HolderPositionFromJson(String json) {
		return new Gson().fromJson(json, HolderPositionDto.class);
	}
}
