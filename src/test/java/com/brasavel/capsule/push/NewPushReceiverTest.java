package com.brasavel.capsule.push;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.ServerTest;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.database.AppSetDB;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.ui.FallOffDialog;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.capsule.ui.SOSDialogActivity;
import com.brasavel.capsule.ui.chat.AmrManager;
import com.brasavel.capsule.ui.chat.ChatFragment;
import com.brasavel.capsule.ui.msg.MessageActivity;
import com.brasavel.capsule.ui.msg.MessageFrag;
import com.brasavel.capsule.ui.video.IncomingActivity;
import com.brasavel.utils.PushPublicUtils;
import com.brasavel.utils.ReservoirUtils;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.jpush.android.api.JPushInterface;
import stubserver.MessageApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes as JPush hands them to the app: the broadcast its receiver is declared for, with JPush's extras. */
@Config(shadows = NewPushReceiverTest.Speaker.class)
public class NewPushReceiverTest extends ServerTest {

    /** The phone's speaker: the sound pools the app made, each telling what it played. */
    @Implements(SoundPool.class)
    public static class Speaker extends ShadowSoundPool {
        static final List<Speaker> pools = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected int load(Context context, int resId, int priority) {
            pools.add(this);
            int id = super.load(context, resId, priority);
            // the sample is decoded a moment later, then the pool tells its listener
            new Handler(Looper.getMainLooper()).post(() -> notifyResourceLoaded(resId, true));
            return id;
        }

        static long sosPlayed() {
            return pools.stream().filter(p -> p.wasResourcePlayed(R.raw.sos)).count();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainTabActivity> main;

    @Before
    public void setUp() {
        // a fresh app process: no screen of an earlier test is open, nothing of it is cached
        ReflectionHelpers.<List<?>>getStaticField(App.class, "activities").clear();
        ReflectionHelpers.setStaticField(ReservoirUtils.class, "instance", null);
        ReflectionHelpers.setStaticField(PushPublicUtils.class, "sosSoundPool", null);
        Speaker.pools.clear();
        App.setIsVideoing(false);
        App.inVideoCalls(false);
        App.inVoiceCalls(false);
        AppSetDB.setAppDisturb(app, false);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
    }

    /** Lily's main screen, her holders loaded. */
    private MainTabActivity main() {
        signIn("13800000001");
        main = Robolectric.buildActivity(MainTabActivity.class).setup();
        waitFor(() -> !DBAdapter.getHolders(app).isEmpty());
        idle(1000);
        return main.get();
    }

    /** JPush delivers a push: the action and the push's properties as its extras JSON. */
    private void deliver(String action, String... properties) {
        JsonObject extras = new JsonObject();
        for (int i = 0; i < properties.length; i += 2) {
            extras.addProperty(properties[i], properties[i + 1]);
        }
        app.sendBroadcast(new Intent(action).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, extras.toString()).putExtra(JPushInterface.EXTRA_MESSAGE, "pushed text"));
        idle(100);
    }

    private void push(String... properties) {
        deliver(JPushInterface.ACTION_MESSAGE_RECEIVED, properties);
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** The notification the app shows for a push of that cmd for that holder. */
    private Notification notification(long holderId, int cmd) {
        return notification(ReflectionHelpers.<Integer>callStaticMethod(PushPublicUtils.class, "createNotifyId",
                ReflectionHelpers.ClassParameter.from(long.class, holderId), ReflectionHelpers.ClassParameter.from(int.class, cmd)));
    }

    private int notificationCount() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    private static String[] shown(Notification n) {
        return new String[] {String.valueOf(shadowOf(n).getContentTitle()), String.valueOf(shadowOf(n).getContentText())};
    }

    /** The member taps the notification: the system hands its intent to the open main screen. */
    private Intent tap(Notification n) {
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        if (main != null && MainTabActivity.class.getName().equals(intent.getComponent().getClassName())) {
            main.newIntent(intent);
            idle(300);
        }
        return intent;
    }

    /** The next screen started of that class (others started meanwhile are passed over), or null. */
    private Intent started(Class<? extends Activity> type) {
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            if (type.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static boolean shows(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static Object currentTab(MainTabActivity a) {
        return ReflectionHelpers.getField(a, "mCurrentFrag");
    }

    @Test
    public void aPositionPushNotifiesRefreshesTheHomeMapAndItsTapOpensThatHolder() {
        MainTabActivity a = main();
        View home = a.findViewById(R.id.mapFrame);
        waitFor(() -> "60%".equals(text(home, R.id.tv_battery)));
        ((TextView) home.findViewById(R.id.tv_address)).setText("");

        push("cmd", "12", "holderId", "101", "name", "Xiaoming");
        waitFor(() -> "12 Fuhua Road, Futian (LBS)".equals(text(home, R.id.tv_address)));
        assertEquals(1, notificationCount());
        assertEquals("Position|The watch Xiaoming has been located", String.join("|", shown(notification(101, 12))));

        push("cmd", "12", "holderId", "102");
        Intent opened = tap(notification(102, 12));
        assertEquals(102, opened.getLongExtra("holderId", 0));
        assertEquals("Grandma", a.getmCurrentHolder().getHolderName());
        assertTrue(currentTab(a) instanceof MessageFrag);
    }

    @Test
    public void anSosPushSoundsOpensTheDialogWithThePlaceAndIsStoredWithItsBadge() {
        MainTabActivity a = main();
        assertFalse(shows(a, R.id.ivUnreadSysMsg));
        push("cmd", "14", "holderId", "101", "name", "Xiaoming", "address", "Lianhua Park",
                "datatime", "2024-05-01 08:30:00", "latitude", "22.553", "longitude", "114.065", "logMessageId", "900");

        Intent dialog = started(SOSDialogActivity.class);
        SOSDialogActivity d = Robolectric.buildActivity(SOSDialogActivity.class, dialog).setup().get();
        assertEquals("Xiaoming sent an SOS!\nLianhua Park\n2024-05-01 08:30:00", text(d, R.id.tv_push_dialog_msg));
        waitFor(() -> Speaker.sosPlayed() == 1);

        assertEquals(1, DBAdapter.countAllPushData(a, 101));
        assertTrue(shows(a, R.id.ivUnreadSysMsg));
        a.findViewById(R.id.rbMsg).performClick();
        // the tab marks them read again once both of its loads have answered, then shows the list
        waitFor(() -> a.findViewById(R.id.msgPullListView) != null
                && ((ListView) a.findViewById(R.id.msgPullListView)).getAdapter().getCount() > 0);
        assertEquals(0, DBAdapter.countAllPushData(a, 101));
        assertFalse(shows(a, R.id.ivUnreadSysMsg));
    }

    @Test
    public void alertPushesShowTheirTextAreStoredAndSetTheMessagesBadge() {
        MainTabActivity a = main();
        String[][] alerts = {
                {"4", "Request to follow", "13800000002 asks to follow a watch"},
                {"5", "Invite to follow", "Xiaoming invites you to follow a watch"},
                {"13", "Recording", "The watch Xiaoming has made a recording"},
                {"15", "Safe zone", "The watch has crossed a safe zone"},
                {"17", "Low battery", "The watch Xiaoming is low on battery"},
                {"20", "Watch notice", "Futian School"},
                {"21", "Watch notice", "The watch SIM balance is low"},
                {"22", "Watch notice", "The admin agreed to your request"},
                {"23", "Watch notice", "The admin refused your request"},
                {"25", "Watch notice", "Called from Futian School"},
                {"26", "Watch notice", "The watch Xiaoming has run out of battery"},
                {"28", "Watch notice", "pushed text"}};
        for (int i = 0; i < alerts.length; i++) {
            String[] alert = alerts[i];
            push("cmd", alert[0], "holderId", "101", "name", "Xiaoming", "frmobile", "13800000002",
                    "address", "Futian School", "msg", "25".equals(alert[0]) ? "Called from Futian School" : "",
                    "logMessageId", String.valueOf(1000 + i));
            assertEquals(alert[0], alert[1] + "|" + alert[2],
                    String.join("|", shown(notification(101, Integer.parseInt(alert[0])))));
        }
        push("cmd", "19", "holderId", "101", "name", "Xiaoming", "logMessageId", "999");
        assertEquals("Watch notice|You no longer follow the watch Xiaoming", String.join("|", shown(notification(-1, 19))));
        assertEquals(alerts.length + 1, DBAdapter.countAllPushData(a, 101));
        assertTrue(shows(a, R.id.ivUnreadSysMsg));
    }

    @Test
    public void onlyMessageKindsAreStoredAndAPushIsStoredOnce() {
        MainTabActivity a = main();
        push("cmd", "12", "holderId", "101", "logMessageId", "7");
        push("cmd", "12", "holderId", "101", "logMessageId", "7");
        assertEquals(1, DBAdapter.countAllPushData(a, 101));

        // a list refresh and a chat message are no messages
        push("cmd", "29", "holderId", "102");
        push("cmd", "2", "holderId", "102");
        assertEquals(0, DBAdapter.countAllPushData(a, 102));
        assertFalse(NotificationCenter.isTabNew(a, 1, 102));

        // a service message is kept apart, and only with a content
        push("cmd", "1", "holderId", "101", "messageId", "5");
        push("cmd", "1", "holderId", "101", "content", "Service will pause tonight", "messageId", "6");
        assertEquals(1, DBAdapter.getList(a).size());
        assertEquals("Service will pause tonight", DBAdapter.getList(a).get(0).getContent());
        assertEquals(1, DBAdapter.countAllPushData(a, 101));

        // a push that names its watch only as its sender is stored for that watch
        push("cmd", "17", "from", "101", "logMessageId", "8");
        assertEquals(2, DBAdapter.countAllPushData(a, 101));
    }

    @Test
    public void pushesForTwoHoldersWithTheSameIdPlusCmdKeepBothNotificationsAndTaps() {
        main();
        push("cmd", "13", "holderId", "101", "name", "Xiaoming");
        push("cmd", "12", "holderId", "102");
        assertEquals(2, notificationCount());
        Notification older = notification(101, 13);
        assertFalse(shadowOf(older.contentIntent).isCanceled());
        assertEquals(101, tap(older).getLongExtra("holderId", 0));
    }

    @Test
    public void aVoicePushSetsTheChatBadgeUnlessThatChatIsOpenAndItsTapOpensTheChat() {
        MainTabActivity a = main();
        // the watch's voice message reaches the server with the second push, so that the first push's fetch
        // stores no voice not yet heard, which the chat badge would show too
        List<MessageApi.ChatMessage> chat = MessageApi.of(server.store()).chat;
        List<MessageApi.ChatMessage> watchChat = new ArrayList<>(chat);
        chat.clear();
        push("cmd", "2", "holderId", "101", "name", "Xiaoming");
        assertEquals("Chat|New voice message from Xiaoming", String.join("|", shown(notification(101, 2))));
        assertTrue(shows(a, R.id.ivUnreadChatMsg));

        tap(notification(101, 2));
        assertTrue(currentTab(a) instanceof ChatFragment);
        assertFalse(NotificationCenter.isTabNew(a, 2, 101));
        chat.addAll(watchChat);
        push("cmd", "2", "holderId", "101", "name", "Xiaoming");
        assertFalse(NotificationCenter.isTabNew(a, 2, 101));
        assertFalse(shows(a, R.id.ivUnreadChatMsg));
        // the app fetched the chat list after the push: the watch's voice message is stored, not yet heard
        waitFor(() -> AmrManager.getManager(a).countUnreadMsg("1", "101") == 1);
    }

    @Test
    public void aFallOffPushOpensItsDialogAndAPicturePushNotifies() {
        MainTabActivity a = main();
        push("cmd", "53", "holderId", "101", "name", "Xiaoming", "logMessageId", "31");
        assertEquals("Taken off|Xiaoming took the watch off", String.join("|", shown(notification(101, 53))));
        Intent dialog = started(FallOffDialog.class);
        FallOffDialog d = Robolectric.buildActivity(FallOffDialog.class, dialog).setup().get();
        assertEquals("Xiaoming took the watch off", text(d, R.id.tv_push_dialog_msg));

        push("cmd", "52", "holderId", "101", "name", "Xiaoming", "logMessageId", "32");
        assertEquals("Photo|The watch Xiaoming sent a photo", String.join("|", shown(notification(101, 52))));
        tap(notification(101, 52));
        assertTrue(currentTab(a) instanceof MessageFrag);
    }

    @Test
    public void aCallPushFromAnAndroidWatchRingsAndItsCancelStopsTheRinging() {
        server.store().watchByImei("860000000000101").deviceType = "23";
        MainTabActivity a = main();
        String[][] calls = {{"50", "51", "0"}, {"55", "56", "1"}};
        for (String[] call : calls) {
            String channel = "860000000000101_" + call[0];
            push("cmd", call[0], "holderId", "101", "channel", channel);
            Intent ring = started(IncomingActivity.class);
            assertEquals(channel, ring.getStringExtra("channel"));
            assertEquals("860000000000101", ring.getStringExtra("invitee"));
            assertEquals(Integer.parseInt(call[2]), ring.getIntExtra("TYPE", -1));
            IncomingActivity incoming = Robolectric.buildActivity(IncomingActivity.class, ring).setup().get();
            assertEquals("Xiaoming", text(incoming, R.id.incoming_video_user_name));

            push("cmd", call[1], "holderId", "101", "channel", channel);
            waitFor(incoming::isFinishing);
        }
        // a call is no message
        assertEquals(0, DBAdapter.countAllPushData(a, 101));
        assertFalse(NotificationCenter.isTabNew(a, 1, 101));
    }

    @Test
    public void theSosSoundKeepsQuietHoursAndRingsAMutedPhoneOnlyWhenForced() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        signIn("13800000001");
        loadHolders();
        DateTimeFormatter hhmm = DateTimeFormatter.ofPattern("HH:mm");
        LocalTime now = LocalTime.now();

        AppSetDB.setAppDisturb(app, true);
        AppSetDB.setForeRing(app, true);
        AppSetDB.setDisturbTime(app, now.minusHours(1).format(hhmm) + "-" + now.plusHours(1).format(hhmm));
        push("cmd", "14", "holderId", "101");
        AppSetDB.setDisturbTime(app, now.plusHours(3).format(hhmm) + "-" + now.plusHours(3).format(hhmm));
        push("cmd", "14", "holderId", "101");

        AppSetDB.setDisturbTime(app, now.plusHours(1).format(hhmm) + "-" + now.plusHours(2).format(hhmm));
        AppSetDB.setForeRing(app, false);
        audio.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        push("cmd", "14", "holderId", "101");
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        AppSetDB.setForeRing(app, true);
        push("cmd", "14", "holderId", "101");
        waitFor(() -> Speaker.sosPlayed() > 0);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Thread.sleep(300);
        assertEquals(1, Speaker.sosPlayed());
    }

    @Test
    public void aJPushNotificationIsLeftToTheReceiversOwnHandler() {
        MainTabActivity a = main();
        deliver(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "cmd", "12", "holderId", "101", "name", "Xiaoming", "logMessageId", "8");
        assertEquals(1, notificationCount());
        Intent opened = tap(notification(10 + 12));
        assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(101, ((HolderBean) opened.getSerializableExtra("holderBean")).getHolderId());
        assertEquals(1, DBAdapter.countAllPushData(a, 101));
        assertNull(notification(101, 12));

        // a notification of another kind leaves this one's tap working; a tap on JPush's own is not handled again
        deliver(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "cmd", "17", "holderId", "101", "name", "Xiaoming", "logMessageId", "9");
        assertFalse(shadowOf(notification(10 + 12).contentIntent).isCanceled());
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        deliver(JPushInterface.ACTION_NOTIFICATION_OPENED, "cmd", "17", "holderId", "101", "name", "Xiaoming", "logMessageId", "9");
        assertEquals(0, notificationCount());
    }
}

