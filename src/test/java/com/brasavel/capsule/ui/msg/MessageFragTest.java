package com.brasavel.capsule.ui.msg;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.ServerTest;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.push.NotificationCenter;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.capsule.ui.map.PushMsgDetailMapActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageFragTest extends ServerTest {

    @After
    public void normalFrames() {
        ShadowChoreographer.reset();
    }

    /** The main screen of Lily, its holders loaded, on the messages tab. */
    private MainTabActivity messagesTab() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        signIn("13800000001");
        MainTabActivity a = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        waitFor(() -> !DBAdapter.getHolders(a).isEmpty());
        idle(1000);
        a.findViewById(R.id.rbMsg).performClick();
        return a;
    }

    private static List<String> rows(View root, int id) {
        ListView lv = (ListView) root.findViewById(R.id.msgPullListView);
        List<String> out = new ArrayList<String>();
        for (int i = 0; lv != null && i < lv.getAdapter().getCount(); i++) {
            out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString());
        }
        return out;
    }

    private static View row(View root, int position) {
        ListView lv = (ListView) root.findViewById(R.id.msgPullListView);
        return lv.getAdapter().getView(position, null, lv);
    }

    private static int indexOf(View root, String content) {
        return rows(root, R.id.tv_msg_content).indexOf(content);
    }

    private static void longPress(View root, int position) {
        ListView lv = (ListView) root.findViewById(R.id.msgPullListView);
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(root, position), position, position);
    }

    /** Ten rows, then the rest once the member scrolls to the end of the list. */
    private static void loadAll(View root, int count) {
        waitFor(() -> rows(root, R.id.tv_msg_date).size() == count - 1);
        ListView lv = (ListView) root.findViewById(R.id.msgPullListView);
        lv.setSelection(count - 2);
        waitFor(() -> rows(root, R.id.tv_msg_date).size() == count);
    }

    /** A downward pull on the list. */
    private static void pull(View root) {
        ((ListView) root.findViewById(R.id.msgPullListView)).setSelection(0);
        idle(100);
        View frame = root.findViewById(R.id.ptrFrameLayout);
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 120, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    /** Ann asks to follow Xiaoming's watch from her own phone. */
    private void annApplies() throws Exception {
        Store.Member ann = server.store().memberByMobile("13800000003");
        HttpURLConnection c = (HttpURLConnection) new URL(server.root() + "api/apply_follow").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", server.store().newToken(ann));
        c.getOutputStream().write("imei=860000000000101".getBytes(StandardCharsets.UTF_8));
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"code\":\"1\""));
    }

    @Test
    public void theTabListsTheHoldersMessagesAndAlertsNewestFirstLoadsOlderOnesAndClearsTheUnreadMarks() {
        NotificationCenter.setTabNew(RuntimeEnvironment.getApplication(), 1, true, 101);
        MainTabActivity a = messagesTab();
        // ten watch messages, then the eleventh as the list reaches its end; the alerts of the last week
        View root = a.getWindow().getDecorView();
        loadAll(root, 13);
        List<String> dates = rows(root, R.id.tv_msg_date);
        assertEquals(Store.date("-1 17:40:00"), dates.get(0));
        assertEquals(Store.date("-3 08:30:00"), dates.get(11));
        assertEquals(Store.date("-4 20:00:00"), dates.get(12));
        assertEquals("Battery 15%", rows(root, R.id.tv_msg_content).get(2));
        assertFalse(rows(root, R.id.tv_msg_content).contains("The watch was taken off"));
        assertEquals(View.GONE, a.findViewById(R.id.noDataLayout).getVisibility());

        assertFalse(NotificationCenter.isTabNew(a, 1, 101));
        assertEquals(0, DBAdapter.countAllPushData(a, 101));
        a.findViewById(R.id.rbHome).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.ivUnreadSysMsg).getVisibility());
    }

    @Test
    public void aPullShowsNewApplicationsWhichTheAdminAgreesToOrRefuses() throws Exception {
        MainTabActivity a = messagesTab();
        View root = a.getWindow().getDecorView();
        loadAll(root, 13);
        annApplies();
        annApplies();
        pull(root);
        waitFor(() -> rows(root, R.id.tv_msg_date).size() == 15);
        String application = "13800000003 applies to follow Xiaoming";
        assertEquals(application, rows(root, R.id.tv_msg_content).get(0));
        assertEquals(View.VISIBLE, row(root, 0).findViewById(R.id.btn_msg_agree).getVisibility());

        row(root, 0).findViewById(R.id.btn_msg_refuse).performClick();
        waitFor(() -> View.VISIBLE == row(root, 0).findViewById(R.id.tv_msg_state).getVisibility());
        assertEquals(a.getString(R.string.message_refused), rows(root, R.id.tv_msg_state).get(0));
        assertEquals(View.GONE, row(root, 0).findViewById(R.id.btn_msg_refuse).getVisibility());
        assertFalse(server.store().holderById(101).followers.contains(3L));

        row(root, 1).findViewById(R.id.btn_msg_agree).performClick();
        waitFor(() -> a.getString(R.string.message_agreed).equals(rows(root, R.id.tv_msg_state).get(1)));
        assertTrue(server.store().holderById(101).followers.contains(3L));
    }

    @Test
    public void aPositionOpensOnTheMapAndALongPressDeletesAMessage() {
        MainTabActivity a = messagesTab();
        View root = a.getWindow().getDecorView();
        loadAll(root, 13);
        ListView lv = (ListView) a.findViewById(R.id.msgPullListView);
        lv.performItemClick(row(root, 0), 0, 0);
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(PushMsgDetailMapActivity.class.getName(), map.getComponent().getClassName());
        PushMessageData shown = (PushMessageData) map.getSerializableExtra("messagedata");
        assertEquals("22.536216", shown.getLatitude());
        assertEquals(101, shown.getHolderId());

        // the SOS, then the recording (a record of its own), then the battery alert
        for (String content : new String[]{"SOS 1 Park Road", "A recording of the surroundings", "Battery 15%"}) {
            longPress(root, indexOf(root, content));
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_right).performClick();
            waitFor(() -> indexOf(root, content) < 0);
            assertEquals(a.getString(R.string.sccg), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(10, rows(root, R.id.tv_msg_date).size());
        // gone from the server too: a new start lists ten
        MainTabActivity again = messagesTab();
        waitFor(() -> rows(again.getWindow().getDecorView(), R.id.tv_msg_date).size() == 10);
        idle(1000);
        assertEquals(-1, indexOf(again.getWindow().getDecorView(), "SOS 1 Park Road"));
    }

    @Test
    public void aNotificationOpensTheMessagesOfItsHolder() {
        signIn("13800000001");
        HolderBean xiaoming = null;
        for (HolderBean h : loadHolders()) if (h.getHolderId() == 101) xiaoming = h;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class).putExtra("holderBean", xiaoming);
        MessageActivity m = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        View root = m.getWindow().getDecorView();
        loadAll(root, 13);
        assertEquals(m.getString(R.string.Message), ((TextView) m.findViewById(R.id.act_abs_tv_title)).getText().toString());
    }

    @Test
    public void aPhotoOpensOnItsScreenAndIsSaved() {
        MainTabActivity a = messagesTab();
        View root = a.getWindow().getDecorView();
        loadAll(root, 13);
        int photo = indexOf(root, "A new photo");
        ((ListView) a.findViewById(R.id.msgPullListView)).performItemClick(row(root, photo), photo, photo);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), intent.getComponent().getClassName());
        PhotoViewActivity p = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
        assertEquals("Xiaoming", ((TextView) p.findViewById(R.id.act_abs_tv_title)).getText().toString());
        waitFor(() -> p.getmInsertPicture() != null);
        p.findViewById(R.id.ivDownload).performClick();
        assertEquals(p.getString(R.string.baby_picture_save_success), ShadowToast.getTextOfLatestToast());
        String day = Store.date("-1 09:00:00").replaceAll("[- :]", "");
        File saved = new File(p.getExternalFilesDir(null), "download/860000000000101_" + day + ".jpg");
        assertTrue(saved.length() > 0);
    }
}
