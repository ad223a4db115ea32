/*
 * Turns one incoming push bundle into what the user sees and hears. It parses the bundle into a
 * PushPacket, reads a numeric cmd and a holder id, and looks the holder up in the local database.
 * It then dispatches on cmd along one of two branches, chosen by the holder's device type. The
 * effects are status-bar notifications with ids derived from holder and cmd, broadcasts that ask
 * open screens to refresh, full-screen SOS, fall-off and incoming-call activities, an SOS sound
 * gated by a quiet-hours window, and storing selected messages in the database. All state is
 * static: the notification id base, plus a lazily created SoundPool with its sample id and loaded
 * flag.
 */
package com.brasavel.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.util.LogUtils;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.capsule.bean.SystemPushMessageData;
import com.brasavel.capsule.database.AppSetDB;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.push.NotificationCenter;
import com.brasavel.capsule.ui.FallOffDialog;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.capsule.ui.SOSDialogActivity;
import com.brasavel.capsule.ui.SOSDialogNoAddressActivity;
import com.brasavel.capsule.ui.chat.AmrManager;
import com.brasavel.capsule.ui.video.IncomingActivity;

import java.util.Calendar;

public class PushPublicUtils {

    /**
     * Public and mutable base for createNotifyId, so changing it changes the id of every later
     * notification and stops new ones from replacing those already shown.
     */
    public static int notifyId = 10;
    /**
     * Entry point for one push. cmd falls back to 0, so a missing or unparsable cmd reaches each
     * switch's default. A holder found in the database whose device type App.hasMsg rejects takes
     * the first switch. An unknown holder, or one whose type passes App.hasMsg, takes the second
     * switch, where cmd 2 is chat and other cmds take their text from getNotifyContent.
     */
    public static void pubHandleNotifyMessage(final Context context, Bundle data) {
        PushPacket pushPacket = PushPacket.fromBundle(data);
        int cmd = StringUtil.toInt(pushPacket.getProperty("cmd"), 0);
        FileLogger.e("推送cmd:" + cmd + ",data:" + pushPacket);
        // When "holderId" is missing or zero, the "from" property is used instead; if both are
        // absent the id stays 0 and the database is queried for holder 0.
        long holderId = StringUtil.toLong(pushPacket.getProperty("holderId"), 0);
        if (holderId == 0) {
            holderId = StringUtil.toLong(pushPacket.getProperty("from"), 0);
        }
        //查找设备并查看智能设备还是非智能设备
        HolderBean holderBean = DBAdapter.getHolderById(context, holderId);
        // A name in the packet wins; the stored holder name is used only when the packet's name is
        // empty and the holder was found, so name may still be null or empty when it is formatted
        // into notification text.
        String name = pushPacket.getProperty("name");
        if (TextUtils.isEmpty(name) && holderBean != null) {
            name = holderBean.getHolderName();
        }
        if (holderBean != null && !App.hasMsg(holderBean.getDevicetype())) {
            LogUtils.e("智能设备推送消息处理");
            String notifyTitle = pushPacket.getNoticeTitle();
            String notifyContent = pushPacket.getNoticeContent();
            switch (cmd) {
                // In this branch cmd 12 passes 0 as the cmd, so the notification id is
                // createNotifyId(holderId, 0), and the intent carries cmd 0. The five-argument
                // notifyToStartMain ignores the "state" preference.
                case 12: {
                    //定位
                    notifyToStartMain(context, 0, getNotifyTitle(context, cmd), getNotifyContent(context, cmd, name), holderId);
                    Intent intent = new Intent();
                    intent.addCategory("com.brasavel.capsule");
                    intent.setAction("refresh_position");
                    intent.putExtra("current_holder", holderBean);
                    context.sendBroadcast(intent);
                    break;
                }
                // SOS in this branch sends the same position-refresh broadcast, plays the sound,
                // and opens the no-address dialog with only holderId, then calls getChatMsgList2
                // for that holder.
                case 14: {
                    //sos
                    //刷新地理委界面
                    Intent intent = new Intent();
                    intent.addCategory("com.brasavel.capsule");
                    intent.setAction("refresh_position");
                    intent.putExtra("current_holder", holderBean);
                    context.sendBroadcast(intent);
                    playVoice(context);
                    Intent sosIntentNO = new Intent(context, SOSDialogNoAddressActivity.class);
                    sosIntentNO.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    sosIntentNO.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    sosIntentNO.putExtra("holderId", holderId);
                    context.startActivity(sosIntentNO);
                    AmrManager.getManager(context).getChatMsgList2(String.valueOf(holderId));
                    break;
                }
                // These cmds post no notification; they only bring MainTabActivity forward when it
                // is not running and broadcast the device-list refresh.
                case 19:
                case 29:
                case 35:
                    sendBroadcast2RefreshDeviceList(context);
                    break;
                // cmd 50 starts an incoming call with type 0 and cmd 55 with type 1; cmds 51 and
                // 56 cancel with the same two types. The holder's IMEI is passed as the invitee
                // and channel comes from the packet.
                case 50:
                    StartInComingActivity(0, context, pushPacket.getProperty("channel"), holderBean.getImei());
                    break;
                case 51:
                    CancelVideo(context, 0, pushPacket.getProperty("channel"), holderBean.getImei());
                    break;
                case 55:
                    StartInComingActivity(1, context, pushPacket.getProperty("channel"), holderBean.getImei());
                    break;
                case 56:
                    CancelVideo(context, 1, pushPacket.getProperty("channel"), holderBean.getImei());
                    break;
                // Any other cmd is treated as chat: the holder's messages are fetched and a
                // notification is posted under cmd 2, using the packet's own notice title and
                // content rather than local strings.
                default:
                    AmrManager.getManager(context).getChatMsgList2(String.valueOf(holderId));
                    notifyToStartMain(context, 2, notifyTitle, notifyContent, holderId);
                    MainTabActivity activity2 = (MainTabActivity) App.getActivity(MainTabActivity.class);
                    // The empty then-branch means tab 2 is left unmarked only when the main
                    // activity exists, has a current holder, shows the chat fragment, and that
                    // holder is this push's holder; in every other case tab 2 is marked new for
                    // holderId.
                    if(activity2!=null
                            && activity2.getmCurrentHolder()!=null
                            && activity2.isChatFragmentVisibale()
                            && activity2.getmCurrentHolder().getHolderId()==holderId){
                    }else{
                        NotificationCenter.setTabNew(context,2,true,holderId);
                    }
                    break;
            }
        } else {
            // The chat path posts its notification only when the "state" preference is false. It
            // applies the same tab-2 test as above and then calls getChatMsgList, not
            // getChatMsgList2.
            if (cmd == 2) {
                //聊天
                notifyToStartMainChat(context, cmd, holderId, name);
                MainTabActivity activity = (MainTabActivity) App.getActivity(MainTabActivity.class);
                if(activity!=null
                        && activity.getmCurrentHolder()!=null
                        && activity.isChatFragmentVisibale()
                        && activity.getmCurrentHolder().getHolderId()==holderId){
                }else{
                    NotificationCenter.setTabNew(context, 2, true, holderId);
                }
                AmrManager.getManager(context).getChatMsgList(String.valueOf(holderId));

            } else {
                //其他通知
                String msg = getNotifyContent(context, cmd, name);
                switch (cmd) {
                    case 1:
                    case 28:
                        // Fallback chain, for example: msg empty and content "x" gives "x"; when
                        // both are empty, the JPush message extra is used, or "" when the bundle
                        // lacks it.
                        msg = pushPacket.getProperty("msg");
                        if (StringUtil.isEmpty(msg)) {
                            msg = pushPacket.getProperty("content");
                            if (StringUtil.isEmpty(msg)) {
                                msg = data.getString(JPushInterface.EXTRA_MESSAGE, "");
                            }
                        }
                        notifyToStartMain(context, cmd, msg, holderId);
                        break;
                    case 4:
                        // The format string receives frmobile first and the name second, in that
                        // order.
                        msg = String.format(context.getString(R.string.message_apply_attention_you),
                                pushPacket.getProperty("frmobile"), name);
                        notifyToStartMain(context, cmd, msg, holderId);
                        break;
                    case 5:
                        notifyToStartMain(context, cmd, msg, holderId);
                        sendBroadcast2RefreshDeviceList(context);
                        break;
                    case 12: {
                        //定位
                        notifyToStartMain(context, cmd, msg, holderId);
                        Intent intent = new Intent();
                        intent.addCategory("com.brasavel.capsule");
                        intent.setAction("refresh_position");
                        intent.putExtra("current_holder", holderBean);
                        context.sendBroadcast(intent);
                        break;
                    }
                    case 13:
                        //录音
                        notifyToStartMain(context, cmd, msg, holderId);
                        context.sendBroadcast(new Intent("refresh_record").addCategory("com.brasavel.capsule"));
                        break;
                    // Unlike the first branch, SOS here goes through handleSos, which hands the
                    // dialog a full PushMessageData built from the packet.
                    case 14: {
                        //SOS通知
                        Intent intent = new Intent();
                        intent.addCategory("com.brasavel.capsule");
                        intent.setAction("refresh_position");
                        intent.putExtra("current_holder", holderBean);
                        context.sendBroadcast(intent);
                        handleSos(context, pushPacket);
                        break;
                    }
                    case 15:
                        //电子围栏
                        playVoice(context);
                        notifyToStartMain(context, cmd, msg, holderId);
                        break;
                    case 17:
                        //设备电量过低通知
                        notifyToStartMain(context, cmd, msg, holderId);
                        break;
                    case 19:
                        // The -1 also goes into the intent's holderId extra, so tapping this
                        // notification opens the main screen without a specific holder.
                        notifyToStartMain(context, cmd, msg, -1L);
                        sendBroadcast2RefreshDeviceList(context);
                        break;
                    case 20:
                    case 24:
                        // For cmds 20 and 24 the packet's address becomes the notification text;
                        // the title is getNotifyTitle's fallback string, because neither cmd is
                        // listed there.
                        msg = pushPacket.getProperty("address");
                        notifyToStartMain(context, cmd, msg, holderId);
                        break;
                    case 21:
                        //余额不足
                        notifyToStartMain(context, cmd, msg, holderId);
                        break;
                    case 22:
                        FileLogger.e("收到推送：管理员同意关注," + cmd);
                        notifyToStartMain(context, cmd, msg, holderId);
                        sendBroadcast2RefreshDeviceList(context);
                        break;
                    case 23:
                        notifyToStartMain(context, cmd, msg, holderId);
                        break;
                    case 25:
                        msg = pushPacket.getProperty("msg");
                        notifyToStartMain(context, cmd, msg, holderId);
                        break;
                    case 26:
                        notifyToStartMain(context, cmd, msg, holderId);
                        break;
                    case 27:
                        msg = pushPacket.getProperty("msg");
                        notifyToStartMain(context, cmd, msg, holderId);
                        break;
                    case 52:
                        //图片上传
                        notifyToStartMain(context, cmd, msg, holderId);
                        break;
                    case 53:
                       //人机分离
                        notifyToStartMain(context, cmd, msg, holderId);
                        handleFallOff(context, pushPacket);
                        break;
                    // Unlisted cmds post nothing here, but they can still be saved below if
                    // isSaveMsg accepts them.
                    default:
                        break;

                }
                // Saving runs after the switch whether or not a notification was posted, and it
                // marks tab 1 as new, not the chat tab 2.
                if (PushMessageData.isSaveMsg(cmd)) {
                    savePushPacket(context, cmd, pushPacket);
                    NotificationCenter.setTabNew(context, 1, true, holderId);
                }
            }
        }
    }


    /**
     * 发送广播以刷新手表列表，主页不在前台时启动主页
     */
    private static void sendBroadcast2RefreshDeviceList(Context context) {
        // MainTabActivity is started only when its class name differs from the running activity
        // name reported by Utility; the broadcast below is sent in both cases.
        if (!MainTabActivity.class.getName().equals(Utility.getRunningActivityName(context))) {
            Intent intent = new Intent(context,MainTabActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(intent);
        }
        context.sendBroadcast(new Intent("com.brasavel.capsule.REFRESH_DEVICE_LIST").addCategory("com.brasavel.capsule"));
    }

    /**
     * Posts nothing when the "state" preference is true. Otherwise the title comes from
     * getNotifyTitle(cmd), and holderId and cmd go into the tap intent as extras.
     */
    private static void notifyToStartMain(Context context, int cmd, String msg, long holdId) {
        boolean state = App.getSharedPrefs(context).getBoolean(
                "state", false);
        if (!state) {
            Intent intent = new Intent(context, MainTabActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("holderId", holdId);
            //点击跳转设备消息列表
            intent.putExtra("cmd", cmd);
            showNotification(context, createNotifyId(holdId, cmd), getNotifyTitle(context, cmd), msg, 0, intent);
        }
    }

    /**
     * Unlike the four-argument variant, this one has no "state" preference check, and the caller
     * supplies the title.
     */
    private static void notifyToStartMain(Context context, int cmd, String title, String msg, long holdId) {
        Intent intent = new Intent(context, MainTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("holderId", holdId);
        //点击跳转设备消息列表
        intent.putExtra("cmd", cmd);
        showNotification(context, createNotifyId(holdId, cmd), title, msg, 0, intent);
    }

    /**
     * Chat variant, gated by the same "state" preference; both title and text are derived from
     * cmd, with name formatted into the text.
     */
    private static void notifyToStartMainChat(Context context, int cmd, long holdId, String name) {
        boolean state = App.getSharedPrefs(context).getBoolean(
                "state", false);
        if (!state) {
            Intent intent = new Intent(context, MainTabActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("holderId", holdId);
            intent.putExtra("cmd", cmd);
            //点击跳转设备消息列表
            showNotification(context, createNotifyId(holdId, cmd), getNotifyTitle(context, cmd), getNotifyContent(context, cmd, name), 0, intent);
        }
    }

    /**
     * Hash of base 10, holder id and cmd, so different holder and cmd pairs get different ids in
     * practice, and a newer notification replaces only one for the same pair. cmd 19 passes -1,
     * giving one id whatever the holder.
     */
    private static int createNotifyId(long holdId, int cmd) {
        // For example, base 10, holder 42 and cmd 12 hash the string "10_42_12"; pushes for the
        // same holder and cmd therefore reuse one id.
        return (notifyId + "_" + holdId + "_" + cmd).hashCode();
    }

    /**
     * 播放sos通知音
     */
    private static void playVoice(Context context) {
        // Inside the quiet-hours window no sound plays at all, whatever the ring setting.
        if (isNotPlayVoice(context)) {
            return;
        }
        // When isForeRing is set, a zero music volume is raised before playing; otherwise the
        // sound plays only if the phone is not muted.
        if (isVoice(context)) {
            LogUtils.d("静音播放SOS通知音");
            setVoice(context);
            playSOS(context);
        } else {
            LogUtils.d("播放SOS通知音");
            if (!CommonUtils.isPhoneMute(context)) {
                playSOS(context);
            }
        }
    }

    /**
     * The SOS activity receives a PushMessageData of type 14, with "datatime" copied into both its
     * datatime and date fields. Its holderId is read only from "holderId", with no "from"
     * fallback, so it can be 0 even when the dispatcher resolved an id.
     */
    private static void handleSos(Context context, PushPacket pushBean) {
        playVoice(context);
        Intent sosIntent = new Intent(context, SOSDialogActivity.class);
        sosIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sosIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        PushMessageData data = new PushMessageData();
        data.setType(14);
        data.setName(pushBean.getProperty("name"));
        data.setAddress(pushBean.getProperty("address"));
        data.setDatatime(pushBean.getProperty("datatime"));
        data.setDate(pushBean.getProperty("datatime"));
        data.setLatitude(pushBean.getProperty("latitude"));
        data.setMessageId(StringUtil.toLong(pushBean.getProperty("logMessageId"), 0));
        data.setLongitude(pushBean.getProperty("longitude"));
        data.setHolderId(StringUtil.toLong(pushBean.getProperty("holderId"), 0));
        bundle.putSerializable("messagedata", data);
        sosIntent.putExtras(bundle);
        context.startActivity(sosIntent);
    }

    /**
     * Only the name is passed to the fall-off dialog; this intent sets NEW_TASK but not CLEAR_TOP,
     * unlike the SOS intents.
     */
    private static void handleFallOff(Context context, PushPacket pushBean) {
        playVoice(context);
        String name = pushBean.getProperty("name");
        Intent fallOffIntent = new Intent(context, FallOffDialog.class);
        fallOffIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fallOffIntent.putExtra("name",name);
        context.startActivity(fallOffIntent);
    }

    /**
     * DEFAULT_ALL asks for the default sound, vibration and lights; auto-cancel removes the
     * notification when it is tapped; only-alert-once keeps repeated posts under the same id from
     * alerting again.
     */
    private static void showNotification(Context context, int notifyId, String title, String msg, int notifyType, Intent intent) {
        Notification.Builder builder = new Notification.Builder(context);
        //设置状态栏中的小图片,尺寸一般建议在24×24,这个图片同样也是在下拉状态栏中所显示,如果在那边不需要显示可以不设置
        builder.setSmallIcon(R.drawable.logo_notification);

        builder.setTicker(title);
        //设置标题
        builder.setContentTitle(title);
        //消息内容
        builder.setContentText(msg);
        //发送时间
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setAutoCancel(true);
        builder.setOnlyAlertOnce(true);
        builder.setLights(Color.RED, 1, 1);

        // Each notification uses its own id as request code. Extras are not part of intent
        // matching, so FLAG_CANCEL_CURRENT cancels only the pending intent of a notification with
        // the same id, and other notifications keep live extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pendingIntent);
        Notification notification;
        // Builder.build() exists from API 16; older platforms use the earlier getNotification()
        // call.
        if (Build.VERSION.SDK_INT >= 16) {
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id already on screen replaces that notification instead of adding
        // another.
        notificationManager.notify(notifyId, notification);

    }

    /**
     * 保存推送信息
     */
    private static void savePushPacket(Context context, int cmd, PushPacket pushPacket) {
        // cmd 1 is stored as a system message only when "content" is non-empty, and otherwise
        // nothing is saved; messageTime falls back to the current time when absent or unparsable.
        if (cmd == 1) {
            String content = pushPacket.getProperty("content");
            if (!StringUtil.isEmpty(content)) {
                SystemPushMessageData systemPushMessageData = new SystemPushMessageData();
                systemPushMessageData.setCmd(cmd);
                systemPushMessageData.setContent(content);
                systemPushMessageData.setMessageId(StringUtil.toLong(pushPacket.getProperty("messageId"), 0));
                systemPushMessageData.setMessageTime(StringUtil.toLong(pushPacket.getProperty("messageTime"), System.currentTimeMillis()));
                systemPushMessageData.setMessageUrl(pushPacket.getProperty("messageUrl"));
                DBAdapter.savePushData(context, systemPushMessageData);
            }
        } else {
            PushMessageData data = new PushMessageData();
            data.setAddress(pushPacket.getProperty("address"));
            // Without "datatime" the current time is stored, formatted as yyyy-MM-dd HH:mm:ss.
            String datatime = pushPacket.getProperty("datatime");
            if (TextUtils.isEmpty(datatime)) {
                data.setDate(StringUtil.getFormatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
            } else {
                data.setDate(datatime);
            }
            data.setLatitude(pushPacket.getProperty("latitude"));
            data.setLongitude(pushPacket.getProperty("longitude"));
            data.setName(pushPacket.getProperty("name"));
            data.setSim(pushPacket.getProperty("sim"));
            data.setAdminMobile(pushPacket.getProperty("frmobile"));
            data.setMemberMobile(pushPacket.getProperty("tomobile"));
            // Same holder-id fallback to "from" as in the dispatcher, so a saved message matches
            // the holder the notification used.
            long holderId = StringUtil.toLong(pushPacket.getProperty("holderId"), 0);
            if (holderId == 0) {
                holderId = StringUtil.toLong(pushPacket.getProperty("from"), 0);
            }
            data.setHolderId(holderId);
            data.setMessageId(StringUtil.toLong(pushPacket.getProperty("logMessageId"), 0));
            data.setTapeurl(pushPacket.getProperty("tapeurl"));
            data.setFullTapUrl(pushPacket.getProperty("fullTtapUrl"));
            data.setIspush(1);
            data.setIsRead(0);
            data.setType(cmd);
            data.setMsg(pushPacket.getData());
            // A message that DBAdapter reports as already present is not stored again, so repeated
            // pushes do not add duplicate rows.
            if(!DBAdapter.isHasPushMessage(context,data)) {
                DBAdapter.savePushData(context, data);
            }
        }
    }

    /**
     * Returns true inside the do-not-disturb window. The window comes from AppSetDB as
     * "HH:mm-HH:mm" and counts only when the disturb setting is on. Equal start and end mean quiet
     * all day; a string that fails to parse means not quiet.
     */
    private static boolean isNotPlayVoice(Context context) {
        boolean isout = false;
        // 是否开启全局设置
        if (AppSetDB.isAppDisturb(context)) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, 1);
            String time = AppSetDB.getDisturbTime(context);
            // Any text without exactly one "-" leaves isout false, so the sound plays.
            String temp[] = time.split("-");
            if (temp.length == 2) {
                int startTime[] = createTimeArray(temp[0]);
                int endTime[] = createTimeArray(temp[1]);
                if (startTime == null || endTime == null) {

                } else if (intEquals(startTime, endTime)) {
                    isout = true;

                } else {
                    int nowTime[] = new int[]{c.get(Calendar.HOUR_OF_DAY),
                            c.get(Calendar.MINUTE)};
                    // 是否跨过0点
                    boolean flag = compareTimeArray(startTime, endTime);

                    if (flag) {
                        // Wrapping window, for example 22:00-07:00: at 23:15 now is at or after
                        // the start, and at 06:30 the end is at or after now; both count as quiet.
                        if (compareTimeArray(nowTime, startTime)
                                || compareTimeArray(endTime, nowTime)) {
                            isout = true;
                        }
                    } else {
                        // Same-day window, for example 08:00-12:00: 09:00 is quiet, while 13:00
                        // fails end >= now and is not.
                        if (compareTimeArray(nowTime, startTime)
                                && compareTimeArray(endTime, nowTime)) {
                            isout = true;
                        }
                    }
                }
            }
        }

        return isout;
    }

    /**
     * Same reference, or equal length with every element equal, gives true.
     */
    public static boolean intEquals(int[] a, int[] b) {
        if (a == b) {
            return true;
        }
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param time "01:00"
     * @return [1,0]
     */
    public static int[] createTimeArray(String time) {
        // Examples: "09:05" gives [9,5], "7:30" gives [7,30], and "1:2:3" or "0900" gives null.
        // Only one leading zero is stripped, so "00" becomes "0" and then 0; other text goes to
        // StringUtil.toInt with 0 as the fallback.
        String[] temp = time.split(":");
        if (temp.length != 2) {
            return null;
        }
        int[] times = new int[2];
        if (temp[0].startsWith("0")) {
            times[0] = StringUtil.toInt(temp[0].substring(1, temp[0].length()), 0);
        } else {
            times[0] = StringUtil.toInt(temp[0], 0);
        }
        if (temp[1].startsWith("0")) {
            times[1] = StringUtil.toInt(temp[1].substring(1, temp[1].length()), 0);
        } else {
            times[1] = StringUtil.toInt(temp[1], 0);
        }
        return times;
    }

    /**
     * True when a is at or after b, comparing hour first and then minute: [7,30] vs [7,15] is
     * true, [7,0] vs [7,0] is true, [6,59] vs [7,0] is false. A null on either side gives false.
     */
    public static boolean compareTimeArray(int[] a, int[] b) {
        if (a == null || b == null)
            return false;
        if (a[0] > b[0]) {
            return true;
        } else if (a[0] == b[0]) {
            if (a[1] >= b[1]) {
                return true;
            }
        }
        return false;
    }


    // 判断声音
    private static boolean isVoice(Context context) {
        // The ring setting stored in AppSetDB decides whether playVoice may raise the volume.
        return AppSetDB.isForeRing(context);
    }

    // 静音设置
    private static void setVoice(Context context) {
        AudioManager mAudioManager = ((AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE));
        // Only when STREAM_MUSIC, the stream playSOS plays on, is at zero is it set to its maximum.
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        LogUtils.d("当前声音：" + currentVolume + "最大声音：" + maxVolume);
        // A nonzero volume is left as it is, and a volume raised here stays at maximum after the
        // sound ends.
        if (currentVolume == 0) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume,
                    0);
        }
    }

    /**
     * Pool, sample id and loaded flag are shared by every playSOS call and read or written under
     * the PushPublicUtils class lock; sosLoaded turns true only once the load listener reports
     * status 0.
     */
    private static SoundPool sosSoundPool;
    private static int sosSoundId;
    private static boolean sosLoaded;

    /** Plays the SOS sound; the JPush receiver's own SOS handling plays it here too, from the same pool. */
    public static void playSOS(final Context context) {
        new Thread(new Runnable() {

            @SuppressWarnings("deprecation")
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void run() {
                // Runs on its own thread so the push handler is not blocked. One pool is shared by
                // all calls. The first call plays once the sample has been decoded, because play
                // needs the sample to be loaded. A loop count of 2 plays the clip three times in all.
                synchronized (PushPublicUtils.class) {
                    if (sosSoundPool == null) {
                        // Up to 10 simultaneous streams on STREAM_MUSIC, the stream whose volume
                        // setVoice raises.
                        sosSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
                        sosSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                            @Override
                            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                                synchronized (PushPublicUtils.class) {
                                    sosLoaded = status == 0;
                                }
                                if (status == 0) {
                                    soundPool.play(sampleId, 1, 1, 1, 2, 1);
                                }
                            }
                        });
                        sosSoundId = sosSoundPool.load(context, R.raw.sos, 1);
                    } else if (sosLoaded) {
                        // Calls made while the first load is still pending find the pool already
                        // created but sosLoaded false, so they play nothing.
                        sosSoundPool.play(sosSoundId, 1, 1, 1, 2, 1);
                    }
                }
            }
        }).start();

    }

    /**
     * Any cmd not listed, such as 19, 21 or 22, gets the notification_move_switch string as its
     * title.
     */
    private static String getNotifyTitle(Context context, int cmd) {
        String result = "";
        switch (cmd) {
            case 2:
                //语音聊天
                result = context.getString(R.string.voice_chat);
                break;
            case 4:
                result = context.getString(R.string.message_type_apply_attention);
                break;
            case 5:
                result = context.getString(R.string.invite_focused);
                break;
            case 12:
                //定位
                result = context.getString(R.string.message_track_locaiton);
                break;
            case 13:
                //录音
                result = context.getString(R.string.message_record);
                break;
            case 14:
                //sos
                result = context.getString(R.string.message_type_sos);
                break;
            case 15:
                //电子围栏
                result = context.getString(R.string.message_type_fence);
                break;
            case 17:
                //低电量
                result = context.getString(R.string.message_type_elect);
                break;
            case 52:
                //图片上传
                result = context.getString(R.string.message_type_pic_uploaded);
                break;
            case 53:
                result = context.getString(R.string.message_type_fallen_off);
                break;
            default:
                result = context.getString(R.string.notification_move_switch);
                break;
        }

        return result;
    }

    /**
     * Starts from name and returns it unchanged for unlisted cmds such as 4 or 20, so the result
     * can be null. Cmds 15, 21, 22, 23 and 25 use fixed strings that ignore the name.
     */
    private static String getNotifyContent(Context context, int cmd, String name) {
        String result = name;
        switch (cmd) {
            case 2:
                //聊天
                result = String.format(context.getString(R.string.chat_message_notice), name);
                break;
            case 5:
                result = String.format(context.getString(R.string.message_apply_you), name);
                break;
            case 12:
                //定位
                result = String.format(context.getString(R.string.message_location), name);
                break;
            case 13:
                //录音
                result = String.format(context.getString(R.string.message_record_message), name);
                break;
            case 14:
                //sos
                result = String.format(context.getString(R.string.message_send_sos), name);
                break;
            case 15:
                //电子围栏
                result = context.getString(R.string.message_dence);
                break;
            case 17:
                //设备电量过低通知
                result = String.format(context.getString(R.string.message_electricity_shortage), name);
                break;
            case 19:
                result = String.format(context.getString(R.string.message_frie_attention), name);
                break;
            case 21:
                //余额不足
                result = context.getResources().getString(R.string.message_phone_money);
                break;
            case 22:
                result = context.getResources().getString(R.string.message_admin_agree);
                break;
            case 23:
                result = context.getResources().getString(R.string.message_admin_refuse);
                break;
            case 25:
                result = context.getResources().getString(R.string.message_call_location);
                break;
            case 26:
                result = String.format(context.getString(R.string.message_no_power), name);
                break;
            case 52:
                //图片上传
                result = String.format(context.getString(R.string.message_pic_upload), name);
                break;

            case 53:
                //设备脱落
                result = String.format(context.getString(R.string.message_fall_off), name);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 开始接听来电视频
     */
    private static void StartInComingActivity(int type,Context context, String channel, String invitee) {
        // String.valueOf logs "null" when the packet had no channel.
        Log.e("PushPublicUtils",String.valueOf(channel));
        // The call screen opens only when none of App's five call and voice flags is set and the
        // channel is non-empty; otherwise the push is dropped without a notification.
        if(!App.isInVideoCalls() && !App.isInVoice()&&!App.isInVoiceCalls()&&
                !App.isVideoing()&&!App.isVoiceing()
                &&!TextUtils.isEmpty(channel)
                ) {
            Intent intent = new Intent();
            intent.setClass(context, IncomingActivity.class);
            intent.putExtra("channel", channel);
            intent.putExtra("invitee", invitee);
            intent.putExtra("TYPE", type);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 手机已经取消视频/语音 发送广播进行处理
     */
    private static void CancelVideo(Context context, int type, String channel, String invitee) {
        //如果正在视频或语音
        if(App.isVideoing()||App.isVoiceing()){
            // Sent only while App reports an active video or voice session. Type 0 maps to
            // "cancel_video" and any other type to "cancel_voice"; unlike the refresh broadcasts,
            // this one adds no category.
            Intent intent=new Intent();
            if(type==0){
                intent.setAction("cancel_video");
            }else {
                intent.setAction("cancel_voice");
            }
            intent.putExtra("channel",channel);
            intent.putExtra("imei",invitee);
            context.sendBroadcast(intent);
        }
    }
}
