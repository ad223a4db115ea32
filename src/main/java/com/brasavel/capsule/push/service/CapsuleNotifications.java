/*
 * Turns incoming push messages into tray notifications, dialogs, sounds and stored records, and
 * offers reflective start/stop-foreground helpers for a hosting service. showNotification reads
 * the numeric "cmd" property as a type: zero opens a system dialog with the message text, while
 * other values build a notification, may persist a PushMessageData through DBAdapter, and for SOS
 * open a dialog and play a sound. Settings read through DBAdapter decide whether the SOS sound
 * plays, using a do-not-disturb window tested with between. onServiceCreate must run before the
 * foreground helpers, since it resolves the Method objects they invoke on the context. The
 * SoundPool is static and shared by every instance.
 */
package com.brasavel.capsule.push.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.lidroid.xutils.util.LogUtils;
import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.AppSetBean;
import com.brasavel.capsule.push.model.PushMessageData;
import com.brasavel.capsule.ui.MessageActivity;
import com.brasavel.capsule.ui.SOSDialogActivity;
import com.brasavel.capsule.ui.SystemDialogActivity;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.DBAdapter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import xmpp.androidpush.aidl.PushMessage;

public class CapsuleNotifications {

  /**
   * Notification ids; every notify call in showNotification uses ORDER_NOTIF_ID, so each new push
   * replaces the previous tray entry.
   */
  public final static int MESSAGE_NOTIF_ID = 1;
  public final static int ORDER_NOTIF_ID = 2;
  public final static int INVITE_NOTIF_ID = 3;
  public final static int SYSTEM_NOTIF_ID = 4;

  public int meetingRoomId = -1;

  private Context context;

  /**
   * Parameter lists for the reflective lookups in onServiceCreate: setForeground(boolean),
   * startForeground(int, Notification) and stopForeground(boolean).
   */
  private static final Class<?>[] mSetForegroundSignature = new Class[] {
    boolean.class
  };
  private static final Class<?>[] mStartForegroundSignature = new Class[] {
    int.class, Notification.class
  };
  private static final Class<?>[] mStopForegroundSignature = new Class[] {
    boolean.class
  };

  /**
   * Rebuilt for each non-system push in showNotification and read by the later steps of that same
   * call.
   */
  private Notification messageNotification;
  private NotificationManager notificationManager;

  private Method mSetForeground;
  private Method mStartForeground;
  private Method mStopForeground;
  /**
   * Argument arrays reused on every call to the compat methods, filled in just before each invoke.
   */
  private Object[] mSetForegroundArgs = new Object[1];
  private Object[] mStartForegroundArgs = new Object[2];
  private Object[] mStopForegroundArgs = new Object[1];

  private boolean isServiceWrapper = false;

  private final static String THIS_FILE = "Notifications";

  /**
   * Static, so cancelAll runs only when the first instance in the process is constructed, not for
   * each later instance.
   */
  private static boolean isInit = false;

  public CapsuleNotifications(Context aContext) {
    context = aContext;
    notificationManager = (NotificationManager) context
      .getSystemService(Context.NOTIFICATION_SERVICE);
    if (!isInit) {
      cancelAll();
      isInit = true;
    }
  }

  /**
   * Invokes the method on the context, so the context must be the object that declares it,
   * normally the hosting service. Errors thrown inside the call and access errors are logged and
   * swallowed, and the caller is not told.
   */
  void invokeMethod(Method method, Object[] args) {
    try {
      method.invoke(context, args);
    } catch (InvocationTargetException e) {
      Log.w(THIS_FILE, "Unable to invoke method", e);
    } catch (IllegalAccessException e) {
      Log.w(THIS_FILE, "Unable to invoke method", e);
    }
  }

  /**
   * With startForeground available the system shows the notification itself; otherwise
   * setForeground(true) is invoked and the notification is posted under the same id by hand.
   */
  void startForegroundCompat(int id, Notification notification) {
    // If we have the new startForeground API, then use it.
    if (mStartForeground != null) {
      mStartForegroundArgs[0] = Integer.valueOf(id);
      mStartForegroundArgs[1] = notification;
      invokeMethod(mStartForeground, mStartForegroundArgs);
      return;
    }

    // Fall back on the old API.
    mSetForegroundArgs[0] = Boolean.TRUE;
    invokeMethod(mSetForeground, mSetForegroundArgs);
    notificationManager.notify(id, notification);
  }

  /**
   * stopForeground(true) also removes the foreground notification, so no cancel is needed on that
   * path.
   */
  void stopForegroundCompat(int id) {
    // If we have the new stopForeground API, then use it.
    if (mStopForeground != null) {
      mStopForegroundArgs[0] = Boolean.TRUE;
      invokeMethod(mStopForeground, mStopForegroundArgs);
      return;
    }

    // Fall back on the old API. Note to cancel BEFORE changing the
    // foreground state, since we could be killed at that point.
    notificationManager.cancel(id);
    mSetForegroundArgs[0] = Boolean.FALSE;
    invokeMethod(mSetForeground, mSetForegroundArgs);
  }

  /**
   * Must run before either compat method, which otherwise has no Method to invoke. The newer pair
   * is used only when both are found; if either is missing both are cleared and setForeground is
   * looked up, and if that is missing too an IllegalStateException ends service creation.
   */
  public void onServiceCreate() {
    try {
      mStartForeground = context.getClass().getMethod("startForeground",
        mStartForegroundSignature);
      mStopForeground = context.getClass().getMethod("stopForeground",
        mStopForegroundSignature);
      isServiceWrapper = true;
      return;
    } catch (NoSuchMethodException e) {
      // Running on an older platform.
      mStartForeground = mStopForeground = null;
    }
    try {
      mSetForeground = context.getClass().getMethod("setForeground",
        mSetForegroundSignature);
    } catch (NoSuchMethodException e) {
      throw new IllegalStateException(
        "OS doesn't have Service.startForeground OR Service.setForeground!");
    }
    isServiceWrapper = true;
  }

  public void onServiceDestroy() {
    cancelAll();
  }

  /**
   * 接受推送，并显示通知
   */
  public void showNotification(PushMessage message) {
	// A missing cmd leaves type 0; a non-numeric cmd makes parseInt throw NumberFormatException,
	// which is not caught here.
	int type = 0 ;
	 if(message.getProperty("cmd")!=null){
		   type = Integer.parseInt(message.getProperty("cmd"));
    }
	 
	 boolean isSos = false;
	 if(type!=0){//是消息
		 // The notification is built anew for each message, so its ticker, flags and defaults
		 // follow that message. isSos is true when it is type 14.
		     messageNotification = new Notification(R.drawable.logo_notification,
		       getTypeString(type), System.currentTimeMillis());
		     // Auto-cancel removes the entry when tapped; only-alert-once keeps a repost under the
		     // same id from alerting again while it is still shown.
		     messageNotification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_SHOW_LIGHTS;
		     if(type == 14){
		    	 isSos = true;
		    	 // Inside the do-not-disturb window the SOS only vibrates and lights; outside it
		    	 // the custom SOS sound plays if forced ring is set, and vibration and lights are
		    	 // added either way. DEFAULT_SOUND is never set for type 14.
		    	 if(isPlayVoice()){
		    		 //设置震动
		    		 	messageNotification.defaults |= Notification.DEFAULT_VIBRATE;
					    // 设置背光
					    messageNotification.defaults |= Notification.DEFAULT_LIGHTS;
					    LogUtils.d("免打扰时段内不响通知音");
		    	 }else{
		    		 if(isVoice()){
		    			 LogUtils.d("播放SOS通知音");
				    	 // The volume is raised before the sound thread starts, so the first play
				    	 // is audible.
				    	 setVoice();
				    	 playSOS();
		    		 }else{
		    			 LogUtils.d("设置了静音不播放不响铃");
		    		 }
		    		 //设置震动
		    		 	messageNotification.defaults |= Notification.DEFAULT_VIBRATE;
					    // 设置背光
					    messageNotification.defaults |= Notification.DEFAULT_LIGHTS;
		    	 }
		     }else{
				 // 设置声音
		    	 messageNotification.defaults |= Notification.DEFAULT_SOUND;
				 // 设置背光
				 messageNotification.defaults |= Notification.DEFAULT_LIGHTS;
			 }
		 
		 Intent notificationIntent = null;
		 // Every type opens MessageActivity; types 12 and 13 also carry isSecond=true.
		 if(type == 4 || type == 5){
			 notificationIntent = new Intent(context, MessageActivity.class);
		 }else{
			 notificationIntent = new Intent(context, MessageActivity.class);
			 
			 if(type == 12 || type==13){
				 notificationIntent.putExtra("isSecond", true);
			 }
		 }
		 if(type == 12){
			 // Type 12 announces a location record by broadcast with flag 0; type 19 below sends
			 // flag 2 on the same action.
			 Intent intent = new Intent("android.home.location.record");
			 intent.putExtra("flag", 0);
			 context.sendBroadcast(intent);
		 }
		 
		 if(message.getProperty("holderId")!=null){
	 		 notificationIntent.putExtra("holderId", Long.parseLong(message.getProperty("holderId")));
	     }
		 notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 // Request code 0 with FLAG_CANCEL_CURRENT cancels the previous pending intent, so only
		 // the newest push's extras reach MessageActivity.
		 PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
		   notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		 // Provisional text; the branches below may overwrite it before the entry is posted.
		 messageNotification.setLatestEventInfo(context, getTypeString(type),
		   getTypeTextString(type,message.getProperty("name")), contentIntent);
		 if (type != 19) {
			// The text is settled before the tray entry below is posted. Type 21 is posted further down.
			if (message.getProperty("name") == null
				|| message.getProperty("name").equals("")) {
			   // With no name in the push, the holder's name is looked up by holderId; types 30
			   // and 21 then take this path too instead of their own text.
			   DBAdapter db = new DBAdapter(context);
			   db.open();
			   String name = db.getHolderById(message.getProperty("holderId"))
				 .getHolderName();
			   messageNotification.setLatestEventInfo(context, getTypeString(type),
				 getTypeTextString(type,name), contentIntent);
			   db.close();
			} else {
				if (type == 30) {
					messageNotification.setLatestEventInfo(context, getTypeString(type),
					  getTypeTextString(type,message.getMsg()), contentIntent);
				} else if(type == 21){
					messageNotification.setLatestEventInfo(context, getTypeString(type),
					  message.getMsg(), contentIntent);
				}else {
					messageNotification.setLatestEventInfo(context, getTypeString(type),
					  getTypeTextString(type,message.getProperty("name")), contentIntent);
				}
			}
			// An SOS never reaches the tray here; it is shown through SOSDialogActivity at the end
			// instead. Types 15 and 20 replace the text with the raw message body.
			if(!isSos){
				if(type == 15 || type == 20){
					String msg = message.getMsg();
					messageNotification.setLatestEventInfo(context, getTypeString(type),
					   msg, contentIntent);
				}
				if(type!=21){
					notificationManager.notify(ORDER_NOTIF_ID, messageNotification);
				}
				
			}
		  }
		  PushMessageData data = new PushMessageData();
		  // Stored types are every non-zero type except 4, 5, 13, 19 and 21; 13 and 21 have their
		  // own branches, 19 deletes instead, and 4 and 5 are not stored. A record is added only
		  // when isHasPushMessage finds no match, so a repeated push is stored once.
		  if (type != 4 && type != 5 && type != 13 && type != 21 && type != 19 && type != 0) {
				data.setAddress(message.getProperty("address"));
				data.setDate(message.getProperty("datatime"));
				data.setLatitude(message.getProperty("latitude"));
				data.setLongitude(message.getProperty("longitude"));
				data.setName(message.getProperty("name"));
				data.setSim(message.getProperty("sim"));
				// A missing or malformed logMessageId is logged and the message id left unset; the
				// record is still stored.
				try {
					data.setMessageId(Long
					  .parseLong(message.getProperty("logMessageId")));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				data.setIspush(1);
				data.setIsRead(0);
				data.setType(type);
				if(type==15 || type ==	20){
					String msg = message.getMsg();
					data.setMsg(msg);
				}
				
				// Unlike logMessageId, a missing or non-numeric holderId is not caught here.
				data.setHolderId(Long.parseLong(message.getProperty("holderId")));
				DBAdapter db = new DBAdapter(context);
				db.open();
				if (!db.isHasPushMessage(data)) {
					db.addPushMessageByType(data,30);
				}
				db.close();
				
				if(type == 12){
					if(App.getHomeActivity()!=null){
						// Map data is refreshed on a worker thread; the home activity is checked
						// again inside, and the Google variant is used only if the home activity
						// is gone by then.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								if(App.getHomeActivity()!=null){
									App.getHomeActivity().getLastTimeMapData();
									App.getHomeActivity().stopAnimByPush = true;
								}else if(App.getHomeGoogleActivity()!=null){
									App.getHomeGoogleActivity().getLastTimeMapData();
									App.getHomeGoogleActivity().stopAnimByPush = true;
								}
							}
						}).start();
						
					}
				}
		  }else if(type == 21){
				// Type 21 is stored with its message body but no address, and is posted to the
				// tray only after the record is written.
				data.setHolderId(Long.parseLong(message.getProperty("holderId")));
				data.setDate(message.getProperty("datatime"));
				data.setLatitude(message.getProperty("latitude"));
				data.setLongitude(message.getProperty("longitude"));
				data.setName(message.getProperty("name"));
				data.setSim(message.getProperty("sim"));
				try {
					data.setMessageId(Long
					  			.parseLong(message.getProperty("logMessageId")));
			   } catch (NumberFormatException e) {
					e.printStackTrace();
			   }
				data.setIspush(1);
				data.setIsRead(0);
				data.setType(type);
				data.setMsg(message.getMsg());
				DBAdapter db = new DBAdapter(context);
				db.open();
				if (!db.isHasPushMessage(data)) {
					db.addPushMessageByType(data,30);
				}
				db.close();
				
				notificationManager.notify(ORDER_NOTIF_ID, messageNotification);
		  }else if (type == 13) {
				// Type 13 additionally stores the tapeurl property and, when the home activity
				// exists, cancels its record animation task.
				data.setAddress(message.getProperty("address"));
				data.setDate(message.getProperty("datatime"));
				data.setLatitude(message.getProperty("latitude"));
				data.setLongitude(message.getProperty("longitude"));
				data.setName(message.getProperty("name"));
				data.setSim(message.getProperty("sim"));
				data.setIspush(1);
				data.setIsRead(0);
				data.setType(type);
				try {
					data.setMessageId(Long
					  .parseLong(message.getProperty("logMessageId")));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				data.setTapeurl(message.getProperty("tapeurl"));
				data.setHolderId(Long.parseLong(message.getProperty("holderId")));
				DBAdapter db = new DBAdapter(context);
				db.open();
				if (!db.isHasPushMessage(data)) {
					db.addPushMessageByType(data,30);
				}
				db.close();
				
				if(App.getHomeActivity()!=null){
					App.getHomeActivity().animRecordTask.cancel();
					App.getHomeActivity().stopAnimByPush = true;
				}
		  }else if(type ==19){
			   Log.d("**********************", "解除绑定");
			   // The holder row is read before it may be deleted, for its name and admin flag. The
			   // entry has no content intent and is shown only for non-admin holders; that holder
			   // is then deleted, and if it is the app's current holder a flag 2 broadcast
			   // follows.
			   DBAdapter db = new DBAdapter(context);
			   db.open();
			   String holdeName = db.getHolderById(message.getProperty("holderId"))
					   				  .getHolderName();
			   messageNotification.setLatestEventInfo(context, getTypeString(type),
				 getTypeTextString(type,holdeName==null?"":holdeName), null);
			   if(db.getHolderById(message.getProperty("holderId"))
						.getIsAdmin()==0/*不是管理员*/){
				   notificationManager.notify(ORDER_NOTIF_ID, messageNotification);
				   if(message.getProperty("holderId")!=null){
							db.delHolder(db.getHolderById(message.getProperty("holderId").toString()));
							if(String.valueOf(App.getHolder(context)
								    				.getHolderId()).equals(message.getProperty("holderId"))){
								Intent intent = new Intent("android.home.location.record");
								intent.putExtra("flag", 2);
								context.sendBroadcast(intent);
							}
				   }
			   }else{
				   LogUtils.i("解除绑定管理员不需要通知");
			   }
			   db.close();
		  }
		  
		  // isSos is set only for type 14, so the type check never excludes anything. The dialog
		  // gets the push's location fields, and an unparsable logMessageId becomes 0.
		  if(type!=19&&isSos ){
			  Intent intent = new Intent(context, SOSDialogActivity.class);
			  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			  intent.putExtra("name", message.getProperty("name"));
			  intent.putExtra("address", message.getProperty("address"));
			  intent.putExtra("datatime", message.getProperty("datatime"));
			  intent.putExtra("latitude", message.getProperty("latitude"));
			  try {
				  intent.putExtra("messageId", Long
					  .parseLong(message.getProperty("logMessageId")));
			  } catch (NumberFormatException e) {
				  intent.putExtra("messageId", 0);
				  e.printStackTrace();
		      }
			  intent.putExtra("longitude", message.getProperty("longitude"));
			  intent.putExtra("holderId", Long.parseLong(message.getProperty("holderId")));
			  context.startActivity(intent);
		  }
	 }else {
		// Type 0 gets no notification and no record, only a dialog showing the message body.
		Intent intent = new Intent(context,SystemDialogActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("message", message.getMsg());
		context.startActivity(intent);
	 }
  }
  
  /**
   * Returns true when now falls inside the do-not-disturb window. An empty time setting means
   * 22:00 to 06:00 of the following day.
   */
  private boolean isPlayVoice(){
	  // Without a settings row, or with the disturb flag "0", the result is false. A configured
	  // window is split as "HH:mm-HH:mm", and two windows are tested, one starting today and one
	  // starting yesterday, so a time after midnight still matches a window that began the day
	  // before.
	  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	  DBAdapter db = new DBAdapter(context);
	  db.open();
	  AppSetBean setData = db.getAppSet();
	  db.close();
	  boolean isTime = false;
	  if(setData!=null && !setData.getApp_isdisturb().equals("0")){//打开免打扰
		  Date date = new Date();
		  SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		  SimpleDateFormat sf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		  Calendar c = Calendar.getInstance();
		  // c is tomorrow; it supplies the end date of a window that crosses midnight.
		  c.add(Calendar.DATE, 1);
		  if(setData.getApp_disturb_time().equals("")){
			  String sTime = sdf.format(date)+" 22:00:00";
			  String eTime = sf.format(c.getTime())+" 06:00:00";
			  //是否在该免打扰时间段内
			  isTime = between(sf1.format(date), sTime, eTime)
				|| between(sf1.format(date), getDateAgo(date)+" 22:00:00", sdf.format(date)+" 06:00:00");
		  }else{
			  String setTime = setData.getApp_disturb_time();
			  // A window that ends later than it starts lies within a single day.
			  boolean sameDay = setTime.split("-")[1].compareTo(setTime.split("-")[0]) > 0;
			  String sTime = sdf.format(date)+" "+setTime.split("-")[0]+":00";
			  String eTime = (sameDay ? sdf.format(date) : sf.format(c.getTime()))+" "+setTime.split("-")[1]+":00";
			  
			  // When sameDay is true both windows are the same, today from start to end.
			  String sTime1 = (sameDay ? sdf.format(date) : getDateAgo(date))+" "+setTime.split("-")[0]+":00";
			  String eTime1 = sdf.format(date)+" "+setTime.split("-")[1]+":00";
			  isTime = between(sf1.format(date), sTime, eTime) || between(sf1.format(date), sTime1, eTime1);
		  }
	  }
	  return isTime;
  }
  
  /**
   * 获得传入日期的前一天
   */
  private String getDateAgo(Date beginDate){
	  // Calendar is lenient by default, so day 1 minus one rolls back to the last day of the
	  // previous month.
	  SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd");
	  Calendar date = Calendar.getInstance();
	  date.setTime(beginDate);
	  date.set(Calendar.DATE, date.get(Calendar.DATE) - 1);
	  return dft.format(date.getTime());
  }
  
  /**
   * 是否设置静音
   */
  private boolean isVoice(){
	  DBAdapter db = new DBAdapter(context);
	  db.open();
	  AppSetBean setData = db.getAppSet();
	  db.close();
	  boolean isVoice = false ;
	  // True when a settings row exists and forced_ring is anything but "0"; only then does
	  // showNotification play the SOS sound.
	  if( setData!=null && !setData.getForced_ring().equals("0")){
		  isVoice = true;
	  }
	  return isVoice;
  }
  /**
   * 如果当前声音为0 强制调整至最大声音
   */
  private void setVoice(){
	  AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	  int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//获取下系统最大声音
	  int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//获得当前音量
	  LogUtils.d("当前声音："+current+"最大声音："+max);
	  // Only when the music volume is 0 is the music stream, which playSOS uses, raised to its
	  // maximum. Flag 0 shows no volume UI.
	  if(current==0){
		  mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
	  }
  }
  
  /**
   * Shared by all instances and guarded by the class lock together with sosSoundId and sosLoaded;
   * created on the first playSOS call.
   */
  static SoundPool soundPool;
  private static int sosSoundId;
  private static boolean sosLoaded;
  private static final SoundPool.OnLoadCompleteListener PLAY_WHEN_LOADED = new SoundPool.OnLoadCompleteListener() {
	  @Override
	  public void onLoadComplete(SoundPool pool, int sampleId, int status) {
		  // Status 0 means the sample loaded. Loop 2 repeats it twice, so it plays three times at
		  // full volume on both channels. A failed load leaves sosLoaded false, so later calls
		  // play nothing.
		  if (status == 0) {
			  synchronized (CapsuleNotifications.class) {
				  sosLoaded = true;
			  }
			  pool.play(sampleId, 1, 1, 0, 2, 1);
		  }
	  }
  };
  private void playSOS(){
	  new Thread(new Runnable() {
		
		@Override
		public void run() {
			// One pool for all calls. The first call plays once the sample is loaded, later
			// calls play the loaded sample.
			synchronized (CapsuleNotifications.class) {
				if (soundPool == null) {
					// Up to 10 simultaneous streams on the music stream that setVoice raises. A
					// call made while the first load is still pending plays nothing.
					soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
					soundPool.setOnLoadCompleteListener(PLAY_WHEN_LOADED);
					sosSoundId = soundPool.load(context.getApplicationContext(), R.raw.sos, 1);
				} else if (sosLoaded) {
					soundPool.play(sosSoundId, 1, 1, 0, 2, 1);
				}
			}
		}
	}).start();
		
  }
  /**
   * 比较当前时间是否在某个时间段内
   * @param curentTime 当前时间 yyyy-mm-dd hh:mm:ss格式
   * @param startTime  开始时间 yyyy-mm-dd hh:mm:ss格式
   * @param endTime  结束时间 yyyy-mm-dd hh:mm:ss格式
   */
  public  boolean  between(String curentTime,String  startTime,String  endTime){  
	    // Removing dashes, whitespace and colons turns "yyyy-MM-dd HH:mm:ss" into a 14-digit
	    // number whose numeric order matches time order; a time of 22:00:00 ends in 220000. Both
	    // ends are inclusive, and any other format makes Long.valueOf throw NumberFormatException.
	    long  clong=Long.valueOf(curentTime.replaceAll("[-\\s:]",""));  
	    long slong=Long.valueOf(startTime.replaceAll("[-\\s:]",""));  
	    long elong=Long.valueOf(endTime.replaceAll("[-\\s:]",""));  
	    if(clong>=slong&&elong>=clong){
	    	return  true;  
	    }
	    return  false;  
}  
 

  public void cancelAll() {
  }

  public void cancelByApp(){
	  // Removes every notification this app has posted, not only those from this class.
	  notificationManager.cancelAll();
	  
  }
  
  /**
   * 推送信息展示
   */
  private String getTypeString(int type) {
	  // Title for each push type; 20 and 21 share one title, and unlisted types such as 30 return
	  // null.
	  String result = null;
	    if(type == 5){
		   result = context.getString(R.string.invite_focused);
		}else if(type == 12){
			result = context.getString(R.string.message_track_locaiton);
		}else if(type == 13){
			result = context.getString(R.string.message_record);
		}else if(type == 14){
			result = context.getString(R.string.message_type_sos);
		}else if(type == 15){
			result = context.getString(R.string.message_type_fence);
		}else if(type == 17){
			result = context.getString(R.string.message_type_elect);
		}else if(type == 4){
			result = context.getString(R.string.message_type_apply_attention);
		}else if(type == 19){
			result = context.getString(R.string.message_type_unbind);
		}else if(type == 20){
			result = context.getString(R.string.notification_move_switch);
		}else if(type == 21){
			result = context.getString(R.string.notification_move_switch);
		}
    return result ;
  }
  
  private String getTypeTextString(int type,String name){
	  // Body text with name substituted into the format string; type 15 ignores name, type 21
	  // returns it unchanged, and unlisted types, including 20 and 30, return null.
	  String result = null;
	    if(type == 5){
		   result = String.format(context.getString(R.string.message_apply_you), name);
		}else if(type == 12){
			result = String.format(context.getString(R.string.message_location), name);
		}else if(type == 13){
			result = String.format(context.getString(R.string.message_record_message), name);
		}else if(type == 14){
			result = String.format(context.getString(R.string.message_send_sos), name);
		}else if(type == 15){
			result = context.getString(R.string.message_dence);
		}else if(type == 17){
			result = String.format(context.getString(R.string.message_electricity_shortage), name);
		}else if(type == 4){
			result = String.format(context.getString(R.string.message_apply_attention_you), name);
		}else if(type == 19){
			result = String.format(context.getString(R.string.message_frie_attention), name);
		}else if(type == 21){
			result = name;
		}
    return result ;
  }
  
}
