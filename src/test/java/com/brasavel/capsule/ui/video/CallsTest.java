package com.brasavel.capsule.ui.video;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.ServerTest;
import com.brasavel.capsule.base.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import io.agora.Peer;
import stubserver.VideoApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CallsTest extends ServerTest {
    private static final String WATCH = "860000000000101";

    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private VideoApi calls;

    @Before
    public void setUp() {
        Peer.reset();
        App.setIsVideoing(false);
        App.inVideoCalls(false);
        App.inVoiceCalls(false);
        signIn("13800000001");
        loadHolders();
        calls = VideoApi.of(server.store());
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
    }

    @After
    public void closeScreens() {
        for (ActivityController<? extends Activity> c : screens) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    /** Starts a call as the home tab does. */
    private AgoraVideoActivity call(long holderId, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgoraVideoActivity.class)
                .putExtra("holderId", holderId).putExtra("TYPE", type);
        return start(AgoraVideoActivity.class, intent);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // the host destroys the screens that have finished
        for (ActivityController<? extends Activity> c : screens) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) c.pause().stop().destroy();
        }
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** The channel the app invited the watch to (its latest invitation). */
    private static String invitation(int count) {
        waitFor(() -> Peer.received(WATCH).stream().filter(m -> m.startsWith("invite ")).count() == count);
        List<String> got = Peer.received(WATCH);
        return got.get(got.size() - 1).substring("invite ".length());
    }

    /**
     * Push command 50/55 (call) or 51/56 (cancel) for the watch, handled as PushPublicUtils
     * (StartInComingActivity, CancelVideo) handles it; returns the screen it starts, if any.
     */
    private IncomingActivity push(int cmd, String channel) {
        Application app = RuntimeEnvironment.getApplication();
        if (cmd == 50 || cmd == 55) {
            if (!App.isInVideoCalls() && !App.isInVoice() && !App.isInVoiceCalls()
                    && !App.isVideoing() && !App.isVoiceing() && !TextUtils.isEmpty(channel)) {
                Intent intent = new Intent();
                intent.setClass(app, IncomingActivity.class);
                intent.putExtra("channel", channel);
                intent.putExtra("invitee", WATCH);
                intent.putExtra("TYPE", cmd == 50 ? 0 : 1);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                app.startActivity(intent);
            }
        } else if (App.isVideoing() || App.isVoiceing()) {
            Intent intent = new Intent(cmd == 51 ? "cancel_video" : "cancel_voice");
            intent.putExtra("channel", channel);
            intent.putExtra("imei", WATCH);
            app.sendBroadcast(intent);
        }
        idle(100);
        Intent started = shadowOf(app).getNextStartedActivity();
        return started == null ? null : start(IncomingActivity.class, started);
    }

    private static boolean hasRenderer(Activity a, int layout) {
        FrameLayout f = (FrameLayout) a.findViewById(layout);
        return f.getChildCount() > 0 && f.getChildAt(f.getChildCount() - 1) instanceof SurfaceView;
    }

    @Test
    public void videoCallShowsBothViewsWhenTheWatchJoinsAndStoresTheRecord() {
        AgoraVideoActivity a = call(101, 0);
        String channel = invitation(1);
        assertEquals("video", calls.requests.get(0).kind);
        assertTrue(channel.startsWith(WATCH + "_"));
        Peer.accept(channel, WATCH);
        Peer.join(channel, WATCH, 7);
        idle(100);
        assertTrue(hasRenderer(a, R.id.local_view));
        assertTrue(hasRenderer(a, R.id.remote_view));
        assertEquals(View.GONE, a.findViewById(R.id.video_dial_dot).getVisibility());

        a.findViewById(R.id.video_end_call).performClick();
        waitFor(() -> calls.records.size() == 1);
        VideoApi.CallRecord r = calls.records.get(0);
        assertEquals(2, r.type);
        assertEquals(101, r.holderId);
        assertEquals(1, r.memberId);
        assertTrue(r.endTime >= r.startTime && r.startTime > 0);
        assertTrue(a.isFinishing());
        assertEquals("leave " + channel, Peer.received(WATCH).get(1));
    }

    @Test
    public void voiceCallAsksForVoiceAndStoresAVoiceRecordWhenTheWatchHangsUp() {
        AgoraVideoActivity a = call(101, 1);
        String channel = invitation(1);
        assertEquals("voice", calls.requests.get(0).kind);
        View mute = a.findViewById(R.id.voice_mute);
        assertEquals(View.VISIBLE, mute.getVisibility());
        mute.performClick();
        assertTrue(mute.isSelected());
        Peer.accept(channel, WATCH);
        Peer.join(channel, WATCH, 7);
        idle(100);
        assertFalse(hasRenderer(a, R.id.remote_view));

        Peer.leave(channel, WATCH);
        waitFor(() -> calls.records.size() == 1);
        assertEquals(3, calls.records.get(0).type);
        assertEquals(a.getString(R.string.userHangUp), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // the app is out of the call the watch ended: the next call reaches the watch
        assertFalse(App.isInVideoCalls());
        call(101, 1);
        invitation(2);
    }

    @Test
    public void refusedUnansweredOrOfflineCallEnds() {
        AgoraVideoActivity a = call(101, 0);
        Peer.refuse(invitation(1), WATCH);
        idle(100);
        assertEquals(a.getString(R.string.callBusy), ShadowToast.getTextOfLatestToast());
        idle(2000);
        assertTrue(a.isFinishing());

        // signalling is still logged in: the request goes out at once
        AgoraVideoActivity b = call(101, 0);
        String channel = invitation(2);
        idle(50000);
        assertFalse(b.isFinishing());
        idle(10000);
        assertTrue(b.isFinishing());
        assertEquals("end " + channel, Peer.received(WATCH).get(2));

        AgoraVideoActivity c = call(102, 0);
        waitFor(c::isFinishing);
        assertEquals(c.getString(R.string.callDeviceOffline), ShadowToast.getTextOfLatestToast());
        assertEquals(2, calls.requests.size());
        assertTrue(calls.records.isEmpty());
    }

    @Test
    public void incomingCallRingsAndAnswerJoinsTheWatch() {
        String channel = WATCH + "_1";
        Peer.join(channel, WATCH, 7);
        IncomingActivity a = push(50, channel);
        assertEquals("Xiaoming", ((TextView) a.findViewById(R.id.incoming_video_user_name)).getText().toString());
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(a, "player")).isPlaying());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        a.findViewById(R.id.incoming_video_answer).performClick();
        idle(100);
        assertEquals(List.of("accept " + channel), Peer.received(WATCH));
        assertNull(ReflectionHelpers.getField(a, "player"));
        assertTrue(App.isInVideoCalls());
        assertTrue(hasRenderer(a, R.id.incoming_remote_view));
        assertTrue(hasRenderer(a, R.id.incoming_local_view));

        Peer.leave(channel, WATCH);
        idle(100);
        assertEquals(a.getString(R.string.userHangUp), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertFalse(App.isInVideoCalls());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void refuseCancelOrNoAnswerEndsTheRinging() {
        IncomingActivity a = push(50, WATCH + "_1");
        a.findViewById(R.id.incoming_video_hangup).performClick();
        assertTrue(a.isFinishing());
        assertEquals(List.of("refuse " + WATCH + "_1"), Peer.received(WATCH));

        IncomingActivity b = push(55, WATCH + "_2");
        push(56, WATCH + "_9");
        assertFalse(b.isFinishing());
        push(56, WATCH + "_2");
        assertTrue(b.isFinishing());

        IncomingActivity c = push(50, WATCH + "_3");
        idle(59000);
        assertFalse(c.isFinishing());
        idle(1000);
        assertTrue(c.isFinishing());
        assertFalse(App.isVideoing());
    }

    @Test
    public void incomingCallIsNotShownWhileAnotherCallIsOn() {
        AgoraVideoActivity a = call(101, 0);
        assertNull(push(50, WATCH + "_1"));
        String channel = invitation(1);
        Peer.accept(channel, WATCH);
        Peer.join(channel, WATCH, 7);
        idle(100);
        assertNull(push(55, WATCH + "_2"));

        a.findViewById(R.id.video_end_call).performClick();
        assertNotNull(push(50, WATCH + "_3"));
    }
}
