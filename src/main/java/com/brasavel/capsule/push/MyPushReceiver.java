/*
 * Turns XMPP push packets into saved messages, system notifications, an SOS dialog, an alert sound
 * and device-list refreshes. The "cmd" property of each packet selects the branch in
 * handleReceivedPacket, and each branch builds a title and text through getTypeString and
 * getTypeTextString before posting a notification. SOS and cmd 15 also call playVoice, which
 * checks the quiet-hours window and sound settings before playing a sample on a background thread.
 * The SoundPool and its sample id are static and shared by every alert, guarded by the class lock.
 */
package com.brasavel.capsule.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.TextUtils;

import com.lidroid.xutils.util.LogUtils;
import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.capsule.database.AppSetDB;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.capsule.ui.SOSDialogActivity;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.PushPacket;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.Utility;
import com.xmpp.context.XmppReceiver;
import com.xmpp.util.FileLogger;

import java.util.Calendar;

import org.jivesoftware.smack.packet.Packet;

/**
 * 
 * 功能：推送消息接收
 *
 */
public class MyPushReceiver extends XmppReceiver {

	/**
	 * Base for notification ids: each cmd gets notifyId + cmd, so changing this value shifts every
	 * id.
	 */
	public static int notifyId = 10;
	
	/**
	 * 连接状态
	 */
	@Override
	protected void receivedConnectionStateInfo(Context context, String user,
			int state, String msg, long reconnectDelay) {
		// Only state 2 counts as online, and the result is only logged, with no other effect.
		boolean isOnline = false;
		if (state == 2) {
			isOnline = true;
		}
		FileLogger.e("user:" + user + ",state:" + state + ",msg:" + msg + ",isOnline:" + isOnline);
	}

	/**
	 * 处理 Packet　包
	 */
	@Override
	protected void handleReceivedPacket(Context ctx, String user, Packet packet) {
		PushPacket push = PushPacket.fromPacket(packet);
		// The 0 fallback matches no case, so such a packet reaches the default branch and returns
		// without notifying.
		int cmd = StringUtil.toInt(push.getProperty("cmd"), 0);
		FileLogger.e("推送cmd:" + cmd + ",data:" + push);
		long holderId = StringUtil.toLong(push.getProperty("holderId"), 0L);
		HolderBean holder = DBAdapter.getHolderById(ctx, holderId);
		String titleName = push.getProperty("name");
		// A push without a "name" falls back to the stored holder's name, and stays null if the
		// holder is not found either.
		if (TextUtils.isEmpty(titleName)) {
			if (holder != null) {
				titleName = holder.getHolderName();
			} 
		} 
		// Saving happens before the switch, so a saved cmd is stored even if no case handles it.
		if (PushMessageData.isSaveMsg(cmd)) {
			savePushPacket(ctx, cmd, push);
		}
		switch (cmd) {
		case 21:
		case 1:
		case 28:
			// For 1, 21 and 28 the raw packet data becomes the notification text, with no
			// formatting.
			notifyToStartMain(ctx, cmd, push.getData(), holderId);
			break;
			
		case 14: // SOS求救
			// SOS opens a dialog instead of posting a notification, but still marks the tab as new
			// below.
			handleSos(ctx, push);
			break;

		case 23:
			notifyToStartMain(ctx, cmd, getTypeTextString(ctx, cmd, titleName), holderId);
			break;
			
		case 22: // 管理员同意关注
			FileLogger.e("收到推送：管理员同意关注,"+cmd);
			notifyToStartMain(ctx, cmd, getTypeTextString(ctx, cmd, titleName), holderId);
			refreshList(ctx);
			break;
		case 5:
		case 17:
			notifyToStartMain(ctx, cmd, getTypeTextString(ctx, cmd, titleName), holderId);
			break;
			
			
		case 4:
			String mobile = push.getProperty("frmobile");
			// The format gets the sender mobile first and the name second, in that order.
			String text = String.format(ctx.getString(2131099907), mobile,
					titleName);
				notifyToStartMain(ctx, cmd, text, holderId);
				break;
				
		case 13:
			notifyToStartMain(ctx, cmd, getTypeTextString(ctx, cmd, titleName), holderId);
			break;
			
		case 12:
			notifyToStartMain(ctx, cmd, getTypeTextString(ctx, cmd, titleName), holderId);
			break;
			
		case 15:
			playVoice(ctx);
			notifyToStartMain(ctx, cmd, getTypeTextString(ctx, cmd, titleName), holderId);
			break;
			
		case 19:
			// 刷新列表，并显示提醒
			notifyToStartMain(ctx, cmd, getTypeTextString(ctx, cmd, titleName), holderId);
			refreshList(ctx);
			break;

		case 20:
		case 24:
			// getTypeTextString has no case for 20 or 24, so the packet data passes through
			// unchanged as the text.
			notifyToStartMain(ctx, cmd, getTypeTextString(ctx, cmd, push.getData()), holderId);
			break;
			
		default:
			// Returning here skips setTabNew, so unknown commands leave the tab badge alone.
			return;
		}
		// Each handled cmd, SOS included, marks tab 1 as new for this holder.
		NotificationCenter.setTabNew(ctx, 1, true, holderId);
	}
	
	/**
	 * A broadcast is sent in both branches. When MainTabActivity is not in front, it is first
	 * started or brought forward, with activities above it cleared.
	 */
	private void refreshList(Context ctx) {
		if (MainTabActivity.class.getName()
				.equals(Utility.getRunningActivityName(ctx))) {
			ctx.sendBroadcast(new Intent("com.brasavel.capsule.REFRESH_DEVICE_LIST"));
		} else {
			Intent intent = new Intent(ctx, MainTabActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			ctx.startActivity(intent);
			ctx.sendBroadcast(new Intent("com.brasavel.capsule.REFRESH_DEVICE_LIST"));
		}
	}
	
	/**
	 * Flag 0 makes showNotification use its default flags, and the holderId extra lets the opened
	 * tab screen know which holder the alert concerns.
	 */
	private void notifyToStartMain(Context ctx, int cmd, String text, long holderId) {
		Intent intent = new Intent(ctx, MainTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("holderId", holderId);
		showNotification(ctx, createNotifyId(cmd), getTypeString(ctx, cmd), text, 0, intent);
	}
	
	/**
	 * Example: cmd 22 gives id 32. A later push with the same cmd replaces the earlier
	 * notification instead of adding one.
	 */
	private int createNotifyId(int cmd) {
		return notifyId + cmd;
	}

	/**
	 * 播放SOS通知音
	 * 
	 * @param ctx
	 */
	private static void playVoice(Context ctx) {
		// Quiet hours block the sound entirely. Otherwise, with the fore-ring setting on, a zero
		// music volume is raised and the sound plays even on a muted phone. With it off, the sound
		// plays only when the phone is not muted.
		if (!isNotPlayVoice(ctx)) {
			if (isVoice(ctx)) {
				LogUtils.d("静音播放SOS通知音");
				setVoice(ctx);
				playSOS(ctx);
			} else {
				LogUtils.d("播放SOS通知音");
				if (!CommonUtils.isPhoneMute(ctx)) {
					playSOS(ctx);
				}
			}
		} 
	}

	private static void handleSos(Context ctx, PushPacket message) {
		playVoice(ctx);

		Intent sosIntent = new Intent(ctx, SOSDialogActivity.class);
		// NEW_TASK is needed because the context here is not an Activity.
		sosIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		sosIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bm = new Bundle();
		PushMessageData messageData = new PushMessageData();
		messageData.setType(14);
		messageData.setName(message.getProperty("name"));
		messageData.setAddress(message.getProperty("address"));
		messageData.setDatatime(message.getProperty("datatime"));
		// Both the time and the date fields come from the same "datatime" property, and a missing
		// id parses to 0.
		messageData.setDate(message.getProperty("datatime"));
		messageData.setLatitude(message.getProperty("latitude"));
		messageData.setMessageId(StringUtil.toLong(message.getProperty("logMessageId"), 0L));
		messageData.setLongitude(message.getProperty("longitude"));
		messageData.setHolderId(StringUtil.toLong(message.getProperty("holderId"), 0L));
		bm.putSerializable("messagedata", messageData);
		sosIntent.putExtras(bm);
		ctx.startActivity(sosIntent);
	}

	/**
	 * 提醒Notification
	 * 
	 * @param ctx
	 * @param notifyId
	 * @param title
	 * @param Info
	 * @param flag
	 * @param intent
	 */
	private static void showNotification(Context ctx, int notifyId,
			String title, String Info, int flag, Intent intent) {

		Notification mNotification = new Notification(
				R.drawable.shape_dialog_weixi_cancel_normal, title,
				System.currentTimeMillis());
		// Any nonzero flag replaces the default set entirely rather than adding to it.
		if (flag == 0) {
			mNotification.flags = Notification.FLAG_SHOW_LIGHTS
					| Notification.FLAG_ONLY_ALERT_ONCE
					| Notification.FLAG_AUTO_CANCEL;
		} else {
			mNotification.flags = flag;
		}

		// The request code is the notification id, so FLAG_CANCEL_CURRENT replaces only the
		// PendingIntent of the notification with the same id, and each keeps its holderId extra.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, notifyId, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		mNotification.setLatestEventInfo(ctx, title, Info, contentIntent);

		NotificationManager mNotificationManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Every notification sounds, whichever flags were chosen.
		mNotification.defaults = Notification.DEFAULT_SOUND;

		// Posting again with an existing id replaces that notification.
		mNotificationManager.notify(notifyId, mNotification);
	}

	private static void savePushPacket(Context context, int cmd, PushPacket push){
		PushMessageData data = new PushMessageData();
		data.setAddress(push.getProperty("address"));
		String dateTime = push.getProperty("datatime");
		// A packet without a time is stamped with the current time, so the stored date is never
		// empty.
		if (TextUtils.isEmpty(dateTime)){
			data.setDate(StringUtil.getFormatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
		} else {
			data.setDate(dateTime);
		}
		
		data.setLatitude(push.getProperty("latitude"));
		data.setLongitude(push.getProperty("longitude"));
		data.setName(push.getProperty("name"));
		data.setSim(push.getProperty("sim"));
		data.setAdminMobile(push.getProperty("frmobile"));
		data.setMemberMobile(push.getProperty("tomobile"));
		data.setHolderId(StringUtil.toLong(push.getProperty("holderId"), 0L));
		data.setMessageId(StringUtil.toLong(push.getProperty("logMessageId"), 0L));
		data.setTapeurl(push.getProperty("tapeurl"));
		// Stored as a pushed, unread message whose type is the cmd and whose msg is the raw packet
		// data.
		data.setIspush(1);
		data.setIsRead(0);
		data.setType(cmd);
		data.setMsg(push.getData());
		// The check against existing rows keeps a repeated packet from being stored twice.
		if (!DBAdapter.isHasPushMessage(context, data)){
			DBAdapter.savePushData(context, data);
		}
	}
	
	/**
	 * The window is stored as "HH:mm-HH:mm". A text that does not split into two "H:m" halves
	 * means no quiet hours, and equal start and end mean quiet all day.
	 */
	private static boolean isNotPlayVoice(Context context) {
		if (AppSetDB.isAppDisturb(context)) {
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			String time = AppSetDB.getDisturbTime(context);
			String timeArray[] = time.split("-");
			if (timeArray.length == 2){
				int startTimeArray[] = createTimeArray(timeArray[0]);
				int endTimeArray[] = createTimeArray(timeArray[1]);
				if (startTimeArray == null || endTimeArray == null){
					return false;
				}
				if (intEquals(startTimeArray, endTimeArray)){
					return true;
				}
				// Only the hour and minute are read, so the added day does not affect the
				// comparison.
				int currentTimeArray[] = new int[]{calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)};
				
				// start > end means the window crosses midnight. Example: 22:00-07:00 at 23:30 is
				// quiet because 23:30 >= 22:00, while 09:00-18:00 at 12:15 is quiet because both
				// bounds hold.
				boolean isToNextDay = compareTimeArray(startTimeArray, endTimeArray);
				if (isToNextDay){
					if (compareTimeArray(currentTimeArray, startTimeArray) 
							|| compareTimeArray(endTimeArray, currentTimeArray)){
						return true;
					} else {
						return false;
					}
				} else {
					if (compareTimeArray(currentTimeArray, startTimeArray) 
							&& compareTimeArray(endTimeArray, currentTimeArray)){
						return true;
					} else {
						return false;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * True for the same reference, or for equal length with equal elements in order.
	 */
	public static boolean intEquals(int[] a1, int[] a2) {
		    if (a1==a2)
		        return true;
		    if (a1.length!=a2.length)
		        return false;

		    for (int i=0; i<a1.length; i++)
		        if (a1[i] != a2[i])
		            return false;

		    return true;
		}
	
	/**
	 * Only one leading "0" is dropped, so "08" gives 8 and "00" gives 0. Parts that fail to parse
	 * fall back to 0.
	 */
	public static int[] createTimeArray(String time){
		String timeArray[] = time.split(":");
		if (timeArray.length != 2){
			return null;
		}
		int intTimeArray[] = new int[2];
		if (timeArray[0].startsWith("0")){
			intTimeArray[0] = StringUtil.toInt(timeArray[0].substring(1, timeArray[0].length()), 0);
		} else {
			intTimeArray[0] = StringUtil.toInt(timeArray[0], 0);
		}
		if (timeArray[1].startsWith("0")){
			intTimeArray[1] = StringUtil.toInt(timeArray[1].substring(1, timeArray[1].length()), 0);
		} else {
			intTimeArray[1] = StringUtil.toInt(timeArray[1], 0);
		}
		return intTimeArray;
	}
	
	/**
	 * Returns true when the first array is at or after the second, comparing hours and then
	 * minutes. Example: [9,30] against [9,15] gives true, and [8,59] against [9,0] gives false. A
	 * null argument gives false.
	 */
	public static boolean compareTimeArray(int[] start, int[] current){
		if (start == null || current == null){
			return false;
		} else {
			if (start[0] > current[0]){
				return true;
			} else if (start[0] == current[0]){
				if (start[1] >= current[1]){
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}

	private static boolean isVoice(Context context) {
		return AppSetDB.isForeRing(context);
	}

	private static void setVoice(Context context) {
		AudioManager mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int oVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		LogUtils.d("当前声音：" + oVolume + "最大声音：" + maxVolume);
		// Only when STREAM_MUSIC, the stream playSOS uses, is at 0 is it raised to its maximum.
		if (oVolume == 0) {
			// The last argument 0 changes the volume without showing UI.
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
		}
	}
	
	private static SoundPool sSosPool;
	private static int sSosSoundId;

	private static void playSOS(final Context context) {
		// Each alert runs on its own thread, so the sleep never blocks the receiver. The class
		// lock ensures that alerts arriving together create only one pool.
		new Thread(new Runnable() {

			@Override
			public void run() {
				SoundPool soundPool;
				int soundId;
				synchronized (MyPushReceiver.class) {
					if (sSosPool == null) {
						sSosPool = new SoundPool(10, AudioManager.STREAM_MUSIC,
								5);
						// load is asynchronous. The 800 ms pause gives it time before play. The
						// pool and its sample are created once and reused for every alert.
						sSosSoundId = sSosPool.load(context.getApplicationContext(), R.raw.sos, 1);
					}
					soundPool = sSosPool;
					soundId = sSosSoundId;
				}
					try {
						Thread.sleep(800);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// A loop value of 2 plays the sample three times at full volume on both
					// channels.
					soundPool.play(soundId, 1, 1, 1, 2, 1);
			}
		}).start();
	}

	
	/**
	 * Dashes, whitespace and colons are removed, and the remaining digits are compared as numbers,
	 * with both ends inclusive. Example: "08:30" against "08:00"-"12:00" gives 830 between 800 and
	 * 1200, so true. All three strings need the same layout, and any other character makes
	 * Long.valueOf throw.
	 */
	public static boolean between(String curentTime, String startTime, String endTime) {
		
		long current = Long.valueOf(curentTime.replaceAll("[-\\s:]", ""));
		long start = Long.valueOf(startTime.replaceAll("[-\\s:]", ""));
		long end = Long.valueOf(endTime.replaceAll("[-\\s:]", ""));

		return current >= start && end >= current;
	}
	
	
	// 取消所有推送消息通知
		public static void cancelAll(Context ctx) {
			// Clears every notification this app has posted, not only push alerts.
			NotificationManager mNotificationManager = (NotificationManager) ctx
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancelAll();
		}
		
	/**
	 * Builds the notification title. Cmds without their own case, such as 1, 20, 21 and 22, share
	 * the default title.
	 */
	private static String getTypeString(Context context, int type) {
		String resultStr = "";
		switch(type){
		case 4:
			resultStr = context.getString(2131099926);
			break;
			
		case 5:
			resultStr = context.getString(2131099860);
			break;
			
		case 12:
			resultStr = context.getString(2131099925);
			break;
			
		case 13:
			resultStr = context.getString(2131099922);
			break;
			
		case 14: // SOS
			resultStr = context.getString(2131099929);
			break;
			
		case 15:
			resultStr = context.getString(2131099928);
			break;
			
		case 17:
			resultStr = context.getString(2131099927);
			break;
			
		case 19:
			resultStr = context.getString(2131099930);
			break;
			
		default:
			resultStr = context.getString(2131099936);
			break;
		}
		return resultStr;
	}
	
	
	/**
	 * Builds the notification body. For 15, 21, 22, 23 and 25 the name is ignored, and any cmd
	 * without a case returns the name as given, null included.
	 */
	private static String getTypeTextString(Context context, int type, String name){
		String text = name;
		switch(type){
		case 5:
			text = String.format(context.getString(2131099908), name);
			break;
			
		case 12:
			text = String.format(context.getString(2131099916), name);
			break;
			
		case 13:
			text = String.format(context.getString(2131099923), name);
			break;
			
		case 14: // SOS
			text = String.format(context.getString(2131099924), name);
			break;
			
		case 15:
			text = context.getString(2131099910);
			break;
			
		case 17:
			text = String.format(context.getString(2131099912), name);
			break;
			
		case 19:
			text = String.format(context.getString(2131099913), name);
			break;
			
		case 21:
			text = context.getResources().getString(2131100385);
			break;
			
		case 22:
			text = context.getResources().getString(2131100382);
			break;
			
		case 23:
			text = context.getResources().getString(2131100383);
			break;
			
		case 25:
			text = context.getResources().getString(2131100384);
			break;
			
		}
		return text;
	}
	
	
}
