/*
 * Receives JPush broadcasts and turns device push packets into local notifications, stored
 * messages and app-side refreshes. onReceive chooses the path by action. Packets that carry the
 * JPush extra and are neither custom messages nor notification-opened events go to
 * handleNotifyMessage. That method reads the command number, looks up the holder, saves the packet
 * when PushMessageData allows it, then posts a notification, shows the SOS dialog, plays the alert
 * sound or sends in-app broadcasts. Custom messages are handed to PushPublicUtils instead. The
 * do-not-disturb helpers decide from the stored quiet window whether the alert sound may play.
 */
package com.brasavel.capsule.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.util.LogUtils;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.capsule.database.AppSetDB;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.capsule.ui.SOSDialogActivity;
import com.brasavel.capsule.ui.chat.AmrManager;
import com.brasavel.capsule.ui.msg.MessageActivity;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.FileLogger;
import com.brasavel.utils.PushPacket;
import com.brasavel.utils.PushPublicUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.Utility;

import java.util.Calendar;

import org.json.JSONObject;

public class NewPushReceiver extends BroadcastReceiver {
    private static final String TAG = "test";
    /**
     * Base for notification ids; createNotifyId adds the command number to it, so each command
     * type has one notification slot.
     */
    public static int notifyId = 10;

    private NotificationManager nm;
    private Intent broadcastIntent;
    /**
     * Set in handleNotifyMessage only when the holder and its device type are known; otherwise it
     * keeps the value from an earlier packet handled by this receiver instance.
     */
    private boolean isBaby2;

    /**
     * 处理消息推送信息
     */
    private void handleNotifyMessage(Context ctx, Bundle bundle) {
        // The command number picks the branch below; holderId and name come from the same packet.
        PushPacket message = PushPacket.fromBundle(bundle);
        int type = StringUtil.toInt(message.getProperty("cmd"), 0);
        FileLogger.e("推送cmd:" + type + ",data:" + message);
        long holderId = StringUtil.toLong(message.getProperty("holderId"), 0);
        String name = message.getProperty("name");
        HolderBean holder =DBAdapter.getHolderById(ctx, holderId);
        if(holder!= null && holder.getDevicetype()!=null){
            // Selects the MessageActivity target in judgeAndNotify instead of MainTabActivity.
            isBaby2 = App.isBaby2OrBaby2c(holder.getDevicetype());
        }
        // Falls back to the stored holder name when the packet has none, so titles built by
        // getTypeTextString still name the device.
        if(TextUtils.isEmpty(name) && holder != null){
            name=holder.getHolderName();
        }
        // Saving happens before any notification, so the message list already holds the entry when
        // the user opens it.
        if (PushMessageData.isSaveMsg(type)) {
            savePushPacket(ctx, type, message);
        }
        // Command 2 is voice chat: a chat notification, the chat tab flag (tab 2), and a reload of
        // the chat history for this holder.
        if (type == 2) {
            notifyToStartMainChat(ctx, type, "", holderId,name);
            NotificationCenter.setTabNew(ctx, 2, true, holderId);
            // 调用AmrManager去获取历史语音信息
            AmrManager.getManager(ctx).getChatMsgList(
                    String.valueOf(holderId));
        } else {
            // Every other command ends with the message tab (tab 1) marked new, including command
            // 14 and commands with no case here.
            switch (type) {
                case 1:
                case 28:
                    judgeAndNotify(ctx, type, message.getProperty("msg"), holderId,holder,isBaby2);
                    break;
                case 4: {
                    String content = String.format(
                            ctx.getString(R.string.message_apply_attention_you),
                            message.getProperty("frmobile"),
                            name);
                    judgeAndNotify(ctx, type, content, holderId,holder,isBaby2);
                    break;
                }
                case 5:
                case 17:
                    judgeAndNotify(ctx, type,
                            getTypeTextString(ctx, type,name),
                            holderId,holder,isBaby2);
                    break;

                // Position and record commands also broadcast "current_position" or "record" so
                // screens that are listening can update.
                case 12:
                    judgeAndNotify(ctx, type,
                            getTypeTextString(ctx, type,name),
                            holderId,holder,isBaby2);
                    broadcastIntent = new Intent("current_position");
                    ctx.sendBroadcast(broadcastIntent);
                    break;
                case 13:
                    judgeAndNotify(ctx, type,
                            getTypeTextString(ctx, type,name),
                            holderId,holder,isBaby2);
                    broadcastIntent = new Intent("record");
                    ctx.sendBroadcast(broadcastIntent);
                    break;
                case 14:
                    // SOS opens a dialog activity instead of posting a notification.
                    handleSos(ctx, message);
                    break;
                case 15:
                    // The alert sound plays before the notification is posted; playVoice may stay
                    // silent during quiet hours.
                    playVoice(ctx);
                    String fenceTitle = getTypeTextString(ctx, type, name);
                    judgeAndNotify(ctx, type, fenceTitle, holderId,holder,isBaby2);
                    break;
                case 19:
                    judgeAndNotify(ctx, type,
                            getTypeTextString(ctx, type,name),
                            holderId,holder,isBaby2);
                    // Command 19 (unbind, per its title string) and command 22 also reload the
                    // device list.
                    refreshList(ctx);
                    break;
                case 20:
                case 24:
                    // For these commands the notification body is the address sent in the packet.
                    judgeAndNotify(ctx, type, message.getProperty("address"), holderId,holder,isBaby2);
                    break;
                case 21:
                    judgeAndNotify(ctx, type,
                            getTypeTextString(ctx, type,name),
                            holderId,holder,isBaby2);
                    break;
                case 22:
                    FileLogger.e("收到推送：管理员同意关注," + type);
                    judgeAndNotify(ctx, type,
                            getTypeTextString(ctx, type,name),
                            holderId,holder,isBaby2);
                    refreshList(ctx);
                    break;
                case 23:
                    judgeAndNotify(ctx, type,
                            getTypeTextString(ctx, type,name),
                            holderId,holder,isBaby2);
                    break;
                case 25:
                    judgeAndNotify(ctx, type,
                            getTypeTextString(ctx, type,name),
                            holderId,holder,isBaby2);
                    break;
                case 26:
                    judgeAndNotify(ctx, type,
                            getTypeTextString(ctx, type,name),
                            holderId,holder,isBaby2);
                    break;
                case 27:
                    judgeAndNotify(ctx, type, message.getProperty("msg"), holderId,holder,isBaby2);
                    break;
            }
            NotificationCenter.setTabNew(ctx, 1, true, holderId);
        }
    }

    private void refreshList(Context ctx) {
        // When MainTabActivity is already in front, a broadcast is enough. Otherwise it is started
        // first; NEW_TASK is needed because the context is the receiver's, not an activity.
        if (MainTabActivity.class.getName().equals(Utility.getRunningActivityName(ctx))) {
            Intent intent = new Intent("com.brasavel.capsule.REFRESH_DEVICE_LIST");
            ctx.sendBroadcast(intent);
        } else {
            Intent notifyMessage = new Intent(ctx, MainTabActivity.class);
            notifyMessage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            ctx.startActivity(notifyMessage);
            Intent intent = new Intent("com.brasavel.capsule.REFRESH_DEVICE_LIST");
            ctx.sendBroadcast(intent);
        }
    }

    /**
     * 启动程序
     */
    private void notifyToStartMain(Context ctx, int type, String msg, long holderId) {
        Intent notifyMessage = new Intent(ctx, MainTabActivity.class);
        notifyMessage.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // setFlags replaces the flags set on the line before, so the intent carries only
        // FLAG_ACTIVITY_SINGLE_TOP.
        notifyMessage.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notifyMessage.putExtra("holderId", holderId);
        // Title comes from getTypeString, body from the caller; the holderId extra tells
        // MainTabActivity which device the notification belongs to.
        showNotification(ctx, createNotifyId(type), getTypeString(ctx, type),
                msg, 0, notifyMessage);
    }

    /**
     * 启动程序
     */
    private void notifyToStartMainChat(Context ctx, int type, String msg, long holderId,String holderName) {
        Intent notifyMessage = new Intent(ctx, MainTabActivity.class);
        notifyMessage.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        notifyMessage.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notifyMessage.putExtra("holderId", holderId);
        // Title is the chat notice with the holder name; the caller passes an empty body.
        showNotification(ctx, createNotifyId(type),  getTypeTextString(ctx, type,holderName),
                msg, 0, notifyMessage);
        Log.i(TAG,"接收到语聊消息,在通知栏里显示");
    }

    /**
     * 启动程序
     */
    private void notifyToStartMsgForBaby2(Context ctx, int type, String msg, HolderBean holderBean) {
        Intent msgIntent = new Intent(ctx, MessageActivity.class);
        msgIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        msgIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Passes the whole holder bean rather than just its id, so MessageActivity receives it
        // without another lookup.
        msgIntent.putExtra("holderBean", holderBean);
        showNotification(ctx, createNotifyId(type), getTypeString(ctx, type),
                msg, 0, msgIntent);
    }

    /**
     * Routes every judged notification: Baby2-family devices open MessageActivity, all others open
     * MainTabActivity.
     */
    private void judgeAndNotify(Context ctx, int type,
                                String msg, long holderId, HolderBean holderBean, Boolean isBaby2){
        if(isBaby2){
            notifyToStartMsgForBaby2(ctx, type, msg, holderBean);
        }else{
            notifyToStartMain(ctx, type, msg, holderId);
        }
    }

    private int createNotifyId(int type) {
        // Example: command 15 gives id 25. A new packet of the same type replaces the earlier
        // notification, and the same number is the PendingIntent request code.
        return notifyId + type;
    }

    private static void playVoice(Context ctx) {
        // Nothing plays inside the do-not-disturb window.
        if (!isNotPlayVoice(ctx)) {
            // With the foreground-ring setting on, the music stream is raised from zero first, so
            // the SOS sound is heard even if media is silenced. Without it, a muted phone gets no
            // sound.
            if (isVoice(ctx)) {
                LogUtils.d("静音播放SOS通知音");
                setVoice(ctx);
                PushPublicUtils.playSOS(ctx);
            } else {
                LogUtils.d("播放SOS通知音");
                if (!CommonUtils.isPhoneMute(ctx)) {
                    PushPublicUtils.playSOS(ctx);
                }
            }
        }
    }

    /**
     * Plays the alert, then opens SOSDialogActivity with the packet copied into a PushMessageData
     * under "messagedata".
     */
    private static void handleSos(Context ctx, PushPacket message) {
        playVoice(ctx);
        Bundle mBundle;
        Intent intent = new Intent(ctx, SOSDialogActivity.class);

        // NEW_TASK is required to start an activity from a receiver context; CLEAR_TOP reuses an
        // existing dialog instance in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        mBundle = new Bundle();
        PushMessageData data = new PushMessageData();
        data.setType(14);
        data.setName(message.getProperty("name"));
        data.setAddress(message.getProperty("address"));
        data.setDatatime(message.getProperty("datatime"));
        // The packet time fills both the datatime and the date fields.
        data.setDate(message.getProperty("datatime"));
        data.setLatitude(message.getProperty("latitude"));
        data.setMessageId(StringUtil.toLong(
                message.getProperty("logMessageId"), 0));
        data.setLongitude(message.getProperty("longitude"));
        data.setHolderId(StringUtil.toLong(message.getProperty("holderId"), 0));
        mBundle.putSerializable("messagedata", data);

        intent.putExtras(mBundle);
        ctx.startActivity(intent);
    }

    private static void showNotification(Context ctx, int notifyId,
                                         String titleText, String message, int flag, Intent notifyMessage) {
        String title = titleText;
        Notification messageNotification = new Notification(
                R.drawable.logo_notification, titleText, System.currentTimeMillis());
        // Every caller passes 0, which gives auto-cancel on tap, lights and a single alert; any
        // other value replaces these flags entirely.
        if (flag == 0) {
            messageNotification.flags = Notification.FLAG_AUTO_CANCEL
                    | Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONLY_ALERT_ONCE;
        } else {
            messageNotification.flags = flag;
        }
        messageNotification.setLatestEventInfo(ctx, title, message,
                PendingIntent.getActivity(ctx, notifyId, notifyMessage, PendingIntent.FLAG_CANCEL_CURRENT));
        NotificationManager notificationManager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Set after setLatestEventInfo but before notify, so the default sound plays with the
        // notification.
        messageNotification.defaults = Notification.DEFAULT_SOUND;
        notificationManager.notify(notifyId, messageNotification);
    }

    private static void savePushPacket(Context context, int type,
                                       PushPacket message) {
        PushMessageData data = new PushMessageData();
        data.setAddress(message.getProperty("address"));
        String dataTime = message.getProperty("datatime");
        // Packets without a time get the current local time in the same "yyyy-MM-dd HH:mm:ss"
        // form, so stored dates stay uniform.
        if (TextUtils.isEmpty(dataTime)) {
            dataTime = StringUtil.getFormatDate(System.currentTimeMillis(),
                    "yyyy-MM-dd HH:mm:ss");
            data.setDate(dataTime);

        } else {
            data.setDate(dataTime);

        }
        data.setLatitude(message.getProperty("latitude"));
        data.setLongitude(message.getProperty("longitude"));
        data.setName(message.getProperty("name"));
        data.setSim(message.getProperty("sim"));
        data.setAdminMobile(message.getProperty("frmobile"));
        data.setMemberMobile(message.getProperty("tomobile"));
        data.setHolderId(StringUtil.toLong(message.getProperty("holderId"), 0));
        data.setMessageId(StringUtil.toLong(
                message.getProperty("logMessageId"), 0));
        data.setTapeurl(message.getProperty("tapeurl"));
        data.setIspush(1);
        data.setIsRead(0);
        data.setType(type);
        // The raw packet data is kept as the message text.
        data.setMsg(message.getData());
        // The duplicate check keeps a repeated delivery of the same packet out of the table.
        if (!DBAdapter.isHasPushMessage(context, data)) {
            DBAdapter.savePushData(context, data);
        }

    }

    /**
     * Returns true only when do-not-disturb is on and the current time falls inside the stored
     * "HH:mm-HH:mm" window. A malformed window gives false, so the sound plays.
     */
    private static boolean isNotPlayVoice(Context context) {
        boolean isSetTime = false;

        if (AppSetDB.isAppDisturb(context)) {
            Calendar date = Calendar.getInstance();
            // Adding a day leaves hour and minute unchanged, and only those are read below.
            date.add(Calendar.DATE, 1);

            String[] timeArray = AppSetDB.getDisturbTime(context).split("-");
            if (timeArray.length == 2) {
                int[] startTimeArray = createTimeArray(timeArray[0]);
                int[] endTimeArray = createTimeArray(timeArray[1]);
                if (startTimeArray != null && endTimeArray != null) {
                    // Equal start and end, such as "08:00-08:00", count as quiet all day.
                    if (intEquals(startTimeArray, endTimeArray)) {
                        isSetTime = true;
                    } else {
                        int[] compareArray = {date.get(Calendar.HOUR_OF_DAY),
                                date.get(Calendar.MINUTE)};
                        boolean intoNextDay = false;
                        // compareTimeArray(a, b) means a is at or after b. Start after end means
                        // the window crosses midnight.
                        intoNextDay = compareTimeArray(startTimeArray,
                                endTimeArray);
                        if (intoNextDay) {
                            // Overnight window: quiet if now is at or after start, or at or before
                            // end. Example "22:00-07:00": 23:30 and 06:10 are quiet; 12:00 is not.
                            if (compareTimeArray(compareArray, startTimeArray)
                                    || compareTimeArray(endTimeArray,
                                    compareArray)) {
                                isSetTime = true;
                            }

                        } else {
                            // Same-day window: quiet only when start ≤ now ≤ end, both ends
                            // included. Example "12:00-14:00": 13:00 is quiet, 15:00 is not.
                            if (compareTimeArray(compareArray, startTimeArray)) {
                                if (compareTimeArray(endTimeArray, compareArray)) {
                                    isSetTime = true;
                                }
                            }
                        }
                    }

                }
            }
        }
        return isSetTime;
    }

    /**
     * True for the same array, or for arrays of equal length with equal elements in order.
     */
    public static boolean intEquals(int[] start, int[] end) {
        if (start == end)
            return true;
        if (start.length == end.length) {
            for (int i = 0; i < start.length; i++)
                if (start[i] != end[i])
                    return false;
        } else {
            return false;

        }
        return true;
    }

    /**
     * Parses "HH:mm" into {hour, minute} and returns null unless there are exactly two parts. One
     * leading zero is dropped before parsing, so "07:05" gives {7, 5} and "00" becomes "0".
     */
    public static int[] createTimeArray(String time) {
        String[] timeArray = time.split(":");
        int[] hourMinuteArray = null;
        if (timeArray.length != 2) {
            return null;
        } else {
            hourMinuteArray = new int[2];
            hourMinuteArray[0] = timeArray[0].startsWith("0") ? StringUtil
                    .toInt(
                            timeArray[0].substring(1, timeArray[0].length()), 0)
                    : StringUtil.toInt(timeArray[0], 0);
            hourMinuteArray[1] = timeArray[1].startsWith("0") ? StringUtil
                    .toInt(
                            timeArray[1].substring(1, timeArray[1].length()), 0)
                    : StringUtil.toInt(timeArray[1], 0);
        }
        return hourMinuteArray;
    }

    /**
     * Lexicographic compare on {hour, minute}: true when start is at or after end. Example: {9,
     * 30} against {9, 30} is true, {8, 59} against {9, 0} is false. A null argument gives false.
     */
    public static boolean compareTimeArray(int[] start,
                                           int[] end) {
        if (start != null && end != null) {
            if (start[0] > end[0]) {
                return true;
            } else if (start[0] == end[0]) {
                return start[1] >= end[1];

            } else {
                return false;
            }

        }
        return false;
    }

    private static boolean isVoice(Context context) {
        // The foreground-ring setting stored in AppSetDB.
        return AppSetDB.isForeRing(context);

    }

    private static void setVoice(Context context) {
        AudioManager mAudioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        int streamMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        LogUtils.d("当前声音：" + streamVolume + "最大声音：" + streamMaxVolume);
        // Only a silenced music stream is changed, and it goes to the maximum. Flags 0 means no
        // volume UI is shown and no sound plays for the change.
        if (streamVolume == 0) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    streamMaxVolume,
                    0);
        }

    }

    /**
     * Removes '-', whitespace and ':' and compares the remaining digits as numbers, inclusive at
     * both ends. Example: "10:30" gives 1030, which lies between "09:00" (900) and "18:00" (1800).
     * The strings must share one format, and any other character makes Long.valueOf throw
     * NumberFormatException.
     */
    public static boolean between(String curentTime, String startTime,
                                  String endTime) {
        long clong = Long.valueOf(curentTime.replaceAll("[-\\s:]", ""));
        long slong = Long.valueOf(startTime.replaceAll("[-\\s:]", ""));
        long elong = Long.valueOf(endTime.replaceAll("[-\\s:]", ""));
        return ((clong >= slong) && (elong >= clong));
    }

    /**
     * 消除所有通知栏
     */
    public static void cancelAll(Context ctx) {
        NotificationManager notificationManager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels every notification this app has posted, not just the ones created here.
        notificationManager.cancelAll();
    }

    /**
     * Title for notifications built through judgeAndNotify. Commands with no case, such as 1, 20
     * or 27, share the default title.
     */
    private static String getTypeString(Context context, int type) {
        String result = "";
        switch (type) {
            case 15:
                result = context.getString(R.string.message_type_fence);
                break;
            case 14:
                result = context.getString(R.string.message_type_sos);
                break;
            case 17:
                result = context.getString(R.string.message_type_elect);
                break;
            case 19:
                result = context.getString(R.string.message_type_unbind);
                break;
            case 4:
                result = context.getString(R.string.message_type_apply_attention);
                break;
            case 13:
                // 收听
                result = context.getString(R.string.message_record);
                break;
            case 5:
                // 好友
                result = context.getString(R.string.invite_focused);
                break;
            case 12:
                // 实时跟踪定位
                result = context.getString(R.string.message_track_locaiton);
                break;
            default:
                result = context.getString(R.string.notification_move_switch);
                break;
        }
        return result;
    }

    /**
     * Push透传消息类别
     */
    private static String getTypeTextString(Context context, int type,String holderName) {
        String result = "";
        switch (type)
        {
            case 2:
                // 语音
                result = String.format(
                        context.getString(R.string.chat_message_notice),holderName);
                break;

            case 14:
                // SOS
                result = String.format(
                        context.getString(R.string.message_send_sos),
                        holderName);
                break;
            case 15:
                // 电子围栏
                result = context.getString(R.string.message_dence);
                break;
            case 19:
                result = String.format(
                        context.getString(R.string.message_frie_attention),
                        holderName);
                break;
            case 5:
                result = String.format(
                        context.getString(R.string.message_apply_you),
                        holderName);
                break;
            case 13:
                // 收听
                result = String.format(
                        context.getString(R.string.message_record_message),
                        holderName);
                break;
            case 17:
                // 电量不足
                result = String.format(
                        context.getString(R.string.message_electricity_shortage),
                        holderName);
                break;
            case 12:
                // 实时定位
                result = String.format(
                        context.getString(R.string.message_location),
                        holderName);
                break;
            case 21:
                result = context.getResources().getString(
                        R.string.message_phone_money);
                break;
            case 25:
                // 拨打位置
                result = String.format(context.getResources().getString(
                        R.string.message_call_location), holderName);
                break;
            case 22:
                // 同意关注
                result = context.getResources().getString(
                        R.string.message_admin_agree);
                break;
            case 23:
                // 拒绝关注
                result = context.getResources().getString(
                        R.string.message_admin_refuse);
                break;
            case 26:
                // 没电通知
                result = String.format(
                        context.getString(R.string.notice_no_power),
                        holderName);
                break;

            default:
                result = holderName;
                break;
        }
        return result;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The manager is cached once per receiver instance; showNotification fetches its own.
        if (nm == null) {
            nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Bundle bundle = intent.getExtras();
        Log.i(TAG, intent.getAction());
        // Logs every extra as a string, for inspecting incoming packets.
        for (String key : bundle.keySet()) {
            Log.i(TAG, "Key=" + key + ", content=" + bundle.getString(key));
        }
        // Custom messages and notification-opened events never reach handleNotifyMessage; any
        // other action that carries the JPush extra does, including notification-received.
        if (bundle.get("cn.jpush.android.EXTRA") != null
                && !JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())
                && !JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            handleNotifyMessage(context, bundle);
        }
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            Log.i(TAG, "JPush用户注册成功");

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
                .getAction())) {
            Log.i(TAG, "接受到推送下来的自定义消息");
            // Custom messages are handled by PushPublicUtils, not by the command switch in this
            // class.
            PushPublicUtils.pubHandleNotifyMessage(context, bundle);

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
                .getAction())) {
            Log.i(TAG, "接受到推送下来的通知");

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
                .getAction())) {
            Log.i(TAG, "用户点击打开了通知");

        } else {
            Log.i(TAG, "Unhandled intent - " + intent.getAction());
        }
    }

    private void receivingNotification(Context context, Bundle bundle) {
        // Only logs the title, alert text and extras of a JPush notification.
        String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        Log.i(TAG, " title : " + title);
        String message = bundle.getString(JPushInterface.EXTRA_ALERT);
        Log.i(TAG, "message : " + message);
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        Log.i(TAG, "extras : " + extras);
    }

    private void openNotification(Context context, Bundle bundle) {
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        try {
            // The extras must be a JSON object; a parse failure is caught and logged.
            JSONObject json = new JSONObject(extras);
            String myValue = json.optString("myKey");
        } catch (Exception e) {
            Log.i(TAG, "Unexpected: extras is not a valid json", e);
        }

    }



}
