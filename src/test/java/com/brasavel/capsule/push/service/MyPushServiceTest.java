package com.brasavel.capsule.push.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.RemoteCallbackList;
import android.widget.TextView;

import com.brasavel.capsule.OlderTest;
import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.push.model.PushMessageData;
import com.brasavel.capsule.ui.SOSDialogActivity;
import com.brasavel.capsule.ui.SystemDialogActivity;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.DBAdapter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import xmpp.androidpush.aidl.PushBinder;
import xmpp.androidpush.aidl.PushListener;
import xmpp.androidpush.aidl.PushMessage;
import xmpp.androidpush.service.PushConfig;
import xmpp.androidpush.service.PushService;
import xmpp.androidpush.service.Smackable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyPushServiceTest extends OlderTest {
    private static final String MEMBER = "13800000001";

    @Rule
    public Prosody prosody = new Prosody();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> states = Collections.synchronizedList(new ArrayList<String>());
    private final List<PushMessage> messages = Collections.synchronizedList(new ArrayList<PushMessage>());
    private ServiceController<MyPushService> service;

    @After
    public void stopPush() {
        if (service != null && !shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
        }
    }

    private void logInAndStartPush() throws Exception {
        logInAndStartPush(MEMBER, "123456");
    }

    /** Signs in as the older log-in does and starts the push service as it does; a client binds and listens. */
    private void logInAndStartPush(String mobile, String password) throws Exception {
        oldSignIn(mobile, 101);
        prosody.register(mobile, password);
        PushService.startService(app, MyPushService.class, new PushConfig(App.SERVER_ROOT, 5222, mobile, password));
        service = Robolectric.buildService(MyPushService.class, shadowOf(app).getNextStartedService()).create();
        new PushBinder(service.get().onBind(null)).registerPushListener(new PushListener(new PushListener.PushCallback() {
            @Override
            public void receivedMessage(PushMessage msg) {
                messages.add(msg);
            }

            @Override
            public void connectionChanged(Smackable.ConnectionState state, String msg) {
                states.add(state.name());
            }
        }));
        service.startCommand(0, 1);
        waitFor(() -> states.contains("ONLINE"));
    }

    /** Hands the service intents the app started to the service, as the system does; gives their actions. */
    private List<String> deliverStartedServices() {
        List<String> actions = new ArrayList<String>();
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            assertEquals(MyPushService.class.getName(), next.getComponent().getClassName());
            actions.add(next.getAction());
            service.withIntent(next).startCommand(0, 2);
        }
        return actions;
    }

    @Test
    public void connectsAsTheMemberAfterTheOlderLogInAndStopDisconnects() throws Exception {
        logInAndStartPush();
        assertTrue(service.get().isConnection());
        assertTrue(prosody.isOnline(MEMBER));

        // the older settings' stop
        PushService.stopService(app, MyPushService.class);
        deliverStartedServices();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        waitFor(() -> !online());
        assertFalse(PushConfig.isSatrtUp(app));
    }

    private boolean online() {
        try {
            return prosody.isOnline(MEMBER);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void pushesBecomeNotificationsDialogsAndStoredMessages() throws Exception {
        logInAndStartPush();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // low battery: a tray notice, stored, and the message handed to the listeners
        prosody.push(MEMBER, "Battery 10%", props("cmd", "17", "holderId", "101", "name", "Xiaoming",
                "logMessageId", "501", "datatime", "2024-05-01 08:00:00", "latitude", "39.9", "longitude", "116.4"));
        waitFor(() -> messages.size() == 1);
        Notification n = shadowOf(nm).getNotification(CapsuleNotifications.ORDER_NOTIF_ID);
        assertEquals(app.getString(R.string.message_type_elect), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(String.format(app.getString(R.string.message_electricity_shortage), "Xiaoming"),
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("17", messages.get(0).getProperty("cmd"));
        assertEquals("Battery 10%", messages.get(0).getMsg());

        // an SOS: the dialog instead of a tray notice, and stored; outside the quiet hours, later today, the
        // forced sound raises the muted music stream it plays on
        nm.cancelAll();
        DBAdapter set = new DBAdapter(app);
        set.open();
        set.insertAppSetInto();
        DateTimeFormatter hhmm = DateTimeFormatter.ofPattern("HH:mm");
        set.updateByName("app_disturb_time", LocalTime.now().plusHours(1).format(hhmm) + "-" + LocalTime.now().plusHours(2).format(hhmm));
        set.close();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        prosody.push(MEMBER, "", props("cmd", "14", "holderId", "101", "name", "Xiaoming", "logMessageId", "502",
                "address", "1 Park Road", "datatime", "2024-05-01 08:05:00", "latitude", "39.9", "longitude", "116.4"));
        waitFor(() -> messages.size() == 2);
        assertNull(shadowOf(nm).getNotification(CapsuleNotifications.ORDER_NOTIF_ID));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Intent sos = shadowOf(app).getNextStartedActivity();
        assertEquals(SOSDialogActivity.class.getName(), sos.getComponent().getClassName());
        assertEquals(502L, sos.getLongExtra("messageId", 0));
        assertEquals(101L, sos.getLongExtra("holderId", 0));
        SOSDialogActivity dialog = Robolectric.buildActivity(SOSDialogActivity.class, sos).setup().get();
        assertEquals("Xiaoming sent an SOS!\n1 Park Road\n2024-05-01 08:05:00",
                ((TextView) dialog.findViewById(R.id.tv_push_dialog_msg)).getText().toString());

        DBAdapter db = new DBAdapter(app);
        db.open();
        List<PushMessageData> stored = db.getPushMessageDatas(101);
        db.close();
        assertEquals(2, stored.size());
        assertEquals(17, stored.get(0).getType());
        assertEquals("Xiaoming", stored.get(0).getName());
        assertEquals(14, stored.get(1).getType());
        assertEquals("1 Park Road", stored.get(1).getAddress());

        // without a cmd: the system dialog with the text, not stored
        prosody.push(MEMBER, "Service will pause tonight", props());
        waitFor(() -> messages.size() == 3);
        Intent system = shadowOf(app).getNextStartedActivity();
        assertEquals(SystemDialogActivity.class.getName(), system.getComponent().getClassName());
        assertEquals("Service will pause tonight", system.getStringExtra("message"));
    }

    @Test
    public void aLostConnectionIsRetriedWithBackOffAndANetworkChangeChecks() throws Exception {
        logInAndStartPush();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        prosody.stop();
        waitFor(() -> states.contains("OFFLINE"));
        assertRetryIn(alarms, 5000);

        // the retry fails while the server is down: the next one waits twice as long
        states.clear();
        ShadowAlarmManager.ScheduledAlarm retry = alarms.getNextScheduledAlarm();
        service.withIntent(shadowOf(retry.operation).getSavedIntent()).startCommand(0, 3);
        waitFor(() -> states.contains("OFFLINE"));
        assertRetryIn(alarms, 10000);

        // the network changes: the service checks, sets its hourly check and connects again
        prosody.start();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(10);
        assertEquals(Collections.singletonList("xmpp.androidpush.service.CHECK_ALARM"), deliverStartedServices());
        waitFor(() -> states.contains("ONLINE"));
        ShadowAlarmManager.ScheduledAlarm check = null;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (a.operation.isBroadcast()) {
                check = a;
            }
        }
        assertEquals("xmpp.androidpush.service.CHECK_ALARM", shadowOf(check.operation).getSavedIntent().getAction());
        long inMs = check.triggerAtTime - System.currentTimeMillis();
        assertTrue(inMs > 3590000 && inMs <= 3600000);
    }

    @Test
    public void anUnbindRemovesTheWatchOfAFollowerButNotOfItsAdmin() throws Exception {
        logInAndStartPush("13800000002", "654321");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        prosody.push("13800000002", "", props("cmd", "19", "holderId", "101", "name", "Xiaoming"));
        waitFor(() -> messages.size() == 1);
        assertEquals(String.format(app.getString(R.string.message_frie_attention), "Xiaoming"), shadowOf(nm)
                .getNotification(CapsuleNotifications.ORDER_NOTIF_ID).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(0, holder("101").getHolderId());
        Intent record = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("android.home.location.record".equals(i.getAction())) {
                record = i;
            }
        }
        assertEquals(2, record.getIntExtra("flag", 0));

        // the admin's watch stays, without a notice
        service.destroy();
        service = null;
        nm.cancelAll();
        messages.clear();
        logInAndStartPush(MEMBER, "123456");
        prosody.push(MEMBER, "", props("cmd", "19", "holderId", "101", "name", "Xiaoming"));
        waitFor(() -> messages.size() == 1);
        assertNull(shadowOf(nm).getNotification(CapsuleNotifications.ORDER_NOTIF_ID));
        assertEquals(101L, holder("101").getHolderId());
    }

    private HolderBean holder(String id) {
        DBAdapter db = new DBAdapter(app);
        db.open();
        HolderBean h = db.getHolderById(id);
        db.close();
        return h;
    }

    @Test
    public void withoutANetworkNoRetryIsTimedAndTheNetworkBackReconnects() throws Exception {
        logInAndStartPush();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(10);
        assertTrue(deliverStartedServices().contains("xmpp.androidpush.service.disconnect"));
        prosody.stop();
        waitFor(() -> states.contains("OFFLINE"));
        assertTrue(alarms.getScheduledAlarms().stream().noneMatch(a -> !a.operation.isBroadcast()));

        prosody.start();
        shadowOf(cm).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(10);
        assertTrue(deliverStartedServices().contains("xmpp.androidpush.service.reconnect"));
        waitFor(() -> states.contains("ONLINE") && states.lastIndexOf("ONLINE") > states.indexOf("OFFLINE"));
    }

    @Test
    public void aNetworkChangeOnAWifiOnlyDeviceChecks() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        new ConnectionChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("xmpp.androidpush.service.CHECK_ALARM", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void theLocalServiceLeavesThePushServiceWhenDestroyed() {
        service = Robolectric.buildService(MyPushService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyPushService.class), service.get().onBind(null));
        ServiceController<LocalService> local = Robolectric.buildService(LocalService.class).create();
        idle(10);
        RemoteCallbackList<?> listeners = ReflectionHelpers.getField(service.get(), "mListeners");
        assertEquals(1, listeners.getRegisteredCallbackCount());

        local.destroy();
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(local.get()));
        assertEquals(0, listeners.getRegisteredCallbackCount());
    }

    private static void assertRetryIn(ShadowAlarmManager alarms, long ms) {
        ShadowAlarmManager.ScheduledAlarm a = alarms.peekNextScheduledAlarm();
        assertEquals("xmpp.androidpush.service.RECONNECT_ALARM", shadowOf(a.operation).getSavedIntent().getAction());
        long inMs = a.triggerAtTime - System.currentTimeMillis();
        assertTrue("retry in " + inMs, inMs > ms - 3000 && inMs <= ms);
    }

    private static Map<String, String> props(String... kv) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }
}
