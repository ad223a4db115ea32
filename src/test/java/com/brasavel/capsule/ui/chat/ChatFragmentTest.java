package com.brasavel.capsule.ui.chat;

import android.content.Context;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brasavel.capsule.R;
import com.brasavel.capsule.ServerTest;
import com.brasavel.capsule.bean.ChatMsgBean;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.capsule.database.DBAdapter;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.MessageApi;
import stubserver.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatFragmentTest extends ServerTest {
    /** What the phone's microphone takes: three seconds of AMR. */
    private static final Path SOUND = Path.of("stubs/server/voice/recording.amr");

    @After
    public void normalFrames() {
        ShadowChoreographer.reset();
    }

    /** The main screen of the member, its holders loaded, on the chat tab. */
    private MainTabActivity chatTab(String mobile) {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        signIn(mobile);
        MainTabActivity a = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        waitFor(() -> !DBAdapter.getHolders(a).isEmpty());
        idle(1000);
        a.findViewById(R.id.rbChat).performClick();
        idle(300);
        return a;
    }

    private static ChatFragment fragment(MainTabActivity a) {
        return ReflectionHelpers.getField(a, "chatFragment");
    }

    private static View row(MainTabActivity a, int position) {
        ListView lv = (ListView) a.findViewById(R.id.msg_list);
        return lv.getAdapter().getView(position, null, lv).findViewById(R.id.msgContent);
    }

    private static List<String> rows(MainTabActivity a) {
        ListView lv = (ListView) a.findViewById(R.id.msg_list);
        List<String> out = new ArrayList<String>();
        for (int i = 0; lv != null && lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            out.add(((TextView) row(a, i)).getText().toString());
        }
        return out;
    }

    private List<MessageApi.ChatMessage> sent(String from) {
        List<MessageApi.ChatMessage> out = new ArrayList<MessageApi.ChatMessage>();
        for (MessageApi.ChatMessage c : MessageApi.of(server.store()).chat) if (c.from.equals(from)) out.add(c);
        return out;
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Presses the record button; the microphone fills the recorder's file. */
    private static void press(MainTabActivity a) throws Exception {
        touch(a.findViewById(R.id.ivRecord), MotionEvent.ACTION_DOWN, 5, 5);
        AmrRecorder recorder = ReflectionHelpers.getField(fragment(a), "mRecorder");
        Files.write(Path.of(recorder.getRecordPath()), Files.readAllBytes(SOUND));
    }

    /** Time passing in small steps, so that what each step posts runs in its turn. */
    private static void hold(long millis) {
        for (long t = 0; t < millis; t += 100) {
            idle(100);
        }
    }

    private static void release(MainTabActivity a, float x) {
        touch(a.findViewById(R.id.ivRecord), MotionEvent.ACTION_UP, x, 5);
    }

    /** The watch's voice message as the phone keeps it. */
    private static ChatMsgBean watchVoice(MainTabActivity a) {
        try (Cursor c = ChatDbFactory.createDbWrapper(a, "1", "101").query(null, "direction = 0 AND msgType = 1", null, null, null)) {
            assertTrue(c.moveToFirst());
            return ChatDatabase.bean(c);
        }
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void theChatShowsTheWatchsHistoryAndAHeldRecordingIsSent() throws Exception {
        MainTabActivity a = chatTab("13800000001");
        String watchVoice = a.getString(R.string.chat_voice, 2);
        waitFor(() -> rows(a).size() == 2 && rows(a).get(0).equals(watchVoice));
        // the watch's voice is fetched to the phone, not heard yet
        waitFor(() -> AmrManager.getManager(a).countUnreadMsg("1", "101") == 1);

        press(a);
        hold(3500);
        release(a, 5);
        waitFor(() -> sent("1").size() == 1);
        MessageApi.ChatMessage voice = sent("1").get(0);
        assertEquals("101", voice.to);
        assertEquals(1, voice.msgType);
        assertTrue(voice.msg.matches("13800000001_\\d{12}\\.amr"));
        assertArrayEquals(Files.readAllBytes(SOUND), fetch(voice.url));
        String mine = a.getString(R.string.chat_voice, 3);
        waitFor(() -> rows(a).size() == 3 && rows(a).get(2).equals(mine));

        // deleted, it stays deleted when the next log-in fetches the chat (and the watch's answer)
        row(a, 2).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_right).performClick();
        waitFor(() -> rows(a).size() == 2);
        MessageApi.ChatMessage answer = new MessageApi.ChatMessage();
        answer.messageId = String.valueOf(server.store().nextId());
        answer.holderId = 101;
        answer.from = "101";
        answer.msg = "Got it";
        answer.msgTime = System.currentTimeMillis();
        MessageApi.of(server.store()).chat.add(answer);
        MainTabActivity b = chatTab("13800000001");
        waitFor(() -> rows(b).contains("Got it"));
        assertFalse(rows(b).contains(mine));
    }

    @Test
    public void aVoicePlaysAndCountsAsHeardAndALongPressDeletesAMessage() throws Exception {
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        MainTabActivity a = chatTab("13800000001");
        waitFor(() -> AmrManager.getManager(a).countUnreadMsg("1", "101") == 1);
        waitFor(() -> rows(a).size() == 2);
        // the main screen marks the chat tab while a voice is not heard
        a.findViewById(R.id.rbHome).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ivUnreadChatMsg).getVisibility());
        a.findViewById(R.id.rbChat).performClick();
        idle(300);

        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(5);
        ShadowSensorManager sensors = shadowOf((SensorManager) a.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(proximity);
        row(a, 0).performClick();
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        // held to the ear, the voice plays through the earpiece; once it ends, the loudspeaker is back
        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(players.get(0)).setSeekDelay(0);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{0}).build());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
        hold(2500);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertTrue(sensors.getListeners().isEmpty());
        ChatMsgBean heard = watchVoice(a);
        assertEquals(DataSource.toDataSource(heard.getPath()), shadowOf(players.get(0)).getDataSource());
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/server/voice/hello.amr")), Files.readAllBytes(Path.of(heard.getPath())));
        assertEquals(2, heard.getState());
        idle(100);
        assertEquals(View.GONE, a.findViewById(R.id.ivUnreadChatMsg).getVisibility());

        row(a, 1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_right).performClick();
        waitFor(() -> rows(a).size() == 1);
        assertEquals(a.getString(R.string.sccg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecordingIsSentAtTheLimitWhileOneSlidOutOrTooShortIsNot() throws Exception {
        MainTabActivity a = chatTab("13800000001");
        waitFor(() -> rows(a).size() == 2);
        press(a);
        hold(15500);
        waitFor(() -> sent("1").size() == 1);
        release(a, 5);
        idle(2000);
        assertEquals(1, sent("1").size());
        waitFor(() -> rows(a).contains(a.getString(R.string.chat_voice, 15)));

        press(a);
        String path = ((AmrRecorder) ReflectionHelpers.getField(fragment(a), "mRecorder")).getRecordPath();
        hold(2500);
        touch(a.findViewById(R.id.ivRecord), MotionEvent.ACTION_MOVE, -300, 5);
        assertEquals(a.getString(R.string.release_figure_to_canel_send),
                ((TextView) a.findViewById(R.id.AudioRecord_Text)).getText().toString());
        release(a, -300);
        assertEquals(a.getString(R.string.record_cacle_send), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(path).exists());

        press(a);
        release(a, 5);
        assertEquals(a.getString(R.string.record_time_short), ShadowToast.getTextOfLatestToast());
        idle(2000);
        assertEquals(1, sent("1").size());
    }

    @Test
    public void aRecordingHeldWhenTheScreenPausesIsDroppedAndTheButtonRecordsAfterResume() throws Exception {
        MainTabActivity a = chatTab("13800000001");
        waitFor(() -> rows(a).size() == 2);
        press(a);
        hold(2500);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        hold(15500);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        release(a, 5);
        idle(2000);
        assertTrue(sent("1").isEmpty());

        press(a);
        hold(2500);
        release(a, 5);
        waitFor(() -> sent("1").size() == 1);
    }

    @Test
    public void aVoiceThatCouldNotBeSentIsSentAgainOnATap() throws Exception {
        MainTabActivity a = chatTab("13800000001");
        waitFor(() -> rows(a).size() == 2);
        // the network is gone
        System.setProperty(BaseApi.SERVER_PROPERTY, "http://127.0.0.1:1/");
        press(a);
        hold(2500);
        release(a, 5);
        String failed = a.getString(R.string.chat_voice, 2) + " " + a.getString(R.string.chat_send_failed);
        waitFor(() -> rows(a).size() == 3 && rows(a).get(2).equals(failed));

        System.setProperty(BaseApi.SERVER_PROPERTY, server.root());
        row(a, 2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_right).performClick();
        waitFor(() -> sent("1").size() == 1);
        waitFor(() -> rows(a).get(2).equals(a.getString(R.string.chat_voice, 2)));
        assertArrayEquals(Files.readAllBytes(SOUND), fetch(sent("1").get(0).url));
    }

    @Test
    public void onAnAndroidWatchStickersEmojiAndTextAreSent() {
        Store.Watch w = new Store.Watch();
        w.imei = "860000000000401";
        w.deviceType = "23";
        server.store().watches.add(w);
        Store.Holder h = new Store.Holder();
        h.holderId = 104;
        h.imei = w.imei;
        h.holderName = "Lulu";
        h.adminId = 3;
        server.store().holders.add(h);
        MainTabActivity a = chatTab("13800000003");
        a.findViewById(R.id.ivEmoji).performClick();
        idle(300);
        assertEquals(View.VISIBLE, a.findViewById(R.id.emojiFrame).getVisibility());
        List<View> pages = ReflectionHelpers.getField(fragment(a), "mGridViewList");
        assertEquals(3, pages.size());

        GridView stickers = (GridView) pages.get(1);
        stickers.performItemClick(stickers.getAdapter().getView(2, null, stickers), 2, 2);
        waitFor(() -> sent("3").size() == 1);
        assertEquals(2, sent("3").get(0).msgType);
        assertEquals("3", sent("3").get(0).msg);

        RecyclerView emoji = (RecyclerView) pages.get(0);
        emoji.findViewHolderForAdapterPosition(0).itemView.performClick();
        EditText text = (EditText) a.findViewById(R.id.etContent);
        assertEquals("101,", text.getText().toString());
        emoji.findViewHolderForAdapterPosition(19).itemView.performClick();
        waitFor(() -> sent("3").size() == 2);
        assertEquals(7, sent("3").get(1).msgType);
        assertEquals("101,", sent("3").get(1).msg);

        text.setText("Home at six");
        text.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> sent("3").size() == 3);
        assertEquals("Home at six", sent("3").get(2).msg);
        assertEquals("104", sent("3").get(2).to);
        waitFor(() -> rows(a).size() == 3 && rows(a).get(2).equals("Home at six"));
    }
}
