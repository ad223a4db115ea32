package com.brasavel.capsule.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.brasavel.capsule.R;
import com.brasavel.capsule.ServerTest;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.constants.Extras;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.ui.friend.AddCapsuleActivity;
import com.brasavel.capsule.ui.chat.ChatFragment;
import com.brasavel.capsule.ui.launch.WelcomeActivity;
import com.brasavel.capsule.ui.msg.MessageFrag;
import com.brasavel.capsule.ui.picture.PaiPaiShowActivity;
import com.brasavel.capsule.ui.setting.SystemSettingsActivity;
import com.brasavel.capsule.ui.setting.watch.FollowMember4Gen2Activity;
import com.brasavel.capsule.ui.setting.watch.HolderQRActivity;
import com.brasavel.capsule.ui.setting.watch.WatchSetTimeRangeActivity;
import com.brasavel.utils.DownloadService;
import com.brasavel.widget.edittext.CommonEditText;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import stubserver.HomeApi;
import stubserver.SettingApi;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTabActivityTest extends ServerTest {

    @After
    public void normalFrames() {
        ShadowChoreographer.reset();
    }

    private static void frames() {
        // the screens re-lay themselves out each frame, as a device would
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /** Logs in on the log-in form and starts what the log-in starts. */
    private MainTabActivity logIn(String mobile, String password) {
        frames();
        WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class, new Intent().putExtra("isLogout", true)).setup().get();
        ((CommonEditText) w.findViewById(R.id.act_login_edt_username)).setText(mobile);
        ((CommonEditText) w.findViewById(R.id.act_login_edt_password)).setText(password);
        w.findViewById(R.id.act_login_btn_login).performClick();
        waitFor(w::isFinishing);
        Intent next = shadowOf(w).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
    }

    /** The main screen of a signed-in member, its holders loaded. */
    private MainTabActivity start(String mobile) {
        frames();
        signIn(mobile);
        MainTabActivity a = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        waitFor(() -> !DBAdapter.getHolders(a).isEmpty());
        idle(1000);
        return a;
    }

    /** Ann (no holder of her own) becomes the admin of the K7 watch. */
    private void giveAnnAK7() {
        Store.Holder h = new Store.Holder();
        h.holderId = 103;
        h.imei = "860000000000201";
        h.holderName = "Lele";
        h.adminId = 3;
        server.store().holders.add(h);
    }

    private static String title(MainTabActivity a) {
        return ((TextView) a.findViewById(R.id.act_abs_tv_title)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Intent next(MainTabActivity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static String nextName(MainTabActivity a) {
        Intent i = next(a);
        return i == null ? null : i.getComponent().getClassName();
    }

    /** A finger's tap: a view that takes no clicks ignores it. */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, 2, 0));
        idle(50);
    }

    private static ListView menu(MainTabActivity a) {
        return (ListView) a.getSlidingMenu().getSecondaryMenu();
    }

    @Test
    public void afterLogInTheMainScreenShowsTheCurrentHolder() {
        MainTabActivity a = logIn("13800000001", "123456");
        waitFor(() -> DBAdapter.getHolders(a).size() == 2);
        assertEquals("Xiaoming", title(a));
        assertEquals(101, DBAdapter.getCurrentHolder(a).getHolderId());
    }

    @Test
    public void aMemberWithoutHolderGoesToAddAWatch() {
        MainTabActivity a = logIn("13800000003", "123456");
        waitFor(() -> AddCapsuleActivity.class.getName().equals(nextName(a)));
        assertTrue(DBAdapter.getHolders(a).isEmpty());
        assertEquals(a.getString(R.string.Home), title(a));
    }

    @Test
    public void oneHolderIsCurrentAndTheStoredChoiceSurvivesANewList() {
        signIn("13800000002");
        frames();
        MainTabActivity tom = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        waitFor(() -> "Xiaoming".equals(title(tom)));
        assertEquals(1, DBAdapter.getHolders(tom).size());
        // Lily chose her second holder earlier: the new list keeps it current
        signIn("13800000001");
        loadHolders();
        DBAdapter.setCurrentHolder(RuntimeEnvironment.getApplication(), DBAdapter.getHolderById(RuntimeEnvironment.getApplication(), 102));
        MainTabActivity lily = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        waitFor(() -> "Grandma".equals(title(lily)));
        idle(500);
        assertEquals(102, DBAdapter.getCurrentHolder(lily).getHolderId());
    }

    @Test
    public void theHolderMenuListsAddFirstAndChoosingOneMakesItCurrent() {
        MainTabActivity a = start("13800000001");
        a.findViewById(R.id.act_abs_btn_right).performClick();
        waitFor(() -> a.getSlidingMenu().isMenuShowing());
        ListView lv = menu(a);
        assertEquals(1 + 3, lv.getAdapter().getCount());
        assertEquals(a.getString(R.string.add_capsule), text(lv.getAdapter().getView(1, null, lv), R.id.frag_rightmenu_tv_name));
        assertEquals("Xiaoming", text(lv.getAdapter().getView(2, null, lv), R.id.frag_rightmenu_tv_name));
        lv.performItemClick(null, 3, 3);
        waitFor(() -> "Grandma".equals(title(a)));
        assertFalse(a.getSlidingMenu().isMenuShowing());
        assertEquals(102, DBAdapter.getCurrentHolder(a).getHolderId());
        // a Candy band has messages but no chat
        assertEquals(View.GONE, a.findViewById(R.id.rbChat).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rbMsg).getVisibility());

        // "add device" opens the add-watch screen
        a.findViewById(R.id.act_abs_btn_right).performClick();
        waitFor(() -> a.getSlidingMenu().isMenuShowing());
        lv.performItemClick(null, 1, 1);
        assertEquals(AddCapsuleActivity.class.getName(), nextName(a));
    }

    @Test
    public void aFastSwipeToTheLeftOpensTheMenuASlowOneDoesNot() {
        MainTabActivity a = start("13800000001");
        swipe(a, 300);
        idle(1500);
        assertFalse(a.getSlidingMenu().isMenuShowing());
        swipe(a, 40);
        waitFor(() -> a.getSlidingMenu().isMenuShowing());
    }

    private static void swipe(MainTabActivity a, long millis) {
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 400, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + millis / 2, MotionEvent.ACTION_MOVE, 200, 405, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_MOVE, 100, 410, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, 100, 410, 0));
    }

    @Test
    public void theMessageAndChatTabsShowTheirListsForTheHolder() {
        MainTabActivity a = start("13800000001");
        a.findViewById(R.id.rbMsg).performClick();
        idle(300);
        assertTrue(ReflectionHelpers.getField(a, "mCurrentFrag") instanceof MessageFrag);
        assertEquals(View.VISIBLE, a.findViewById(R.id.msgPullListView).getVisibility());
        assertEquals("Xiaoming", title(a));
        a.findViewById(R.id.rbChat).performClick();
        idle(300);
        assertTrue(ReflectionHelpers.getField(a, "mCurrentFrag") instanceof ChatFragment);
        assertEquals(View.VISIBLE, a.findViewById(R.id.msg_list).getVisibility());
        a.findViewById(R.id.rbHome).performClick();
        idle(300);
        assertTrue(ReflectionHelpers.getField(a, "mCurrentFrag") instanceof MainContentFrag);
    }

    @Test
    public void theSettingsTabShowsTheRowsOfTheDeviceTypeAndOpensThem() {
        MainTabActivity a = start("13800000001");
        assertEquals(View.GONE, a.findViewById(R.id.act_abs_btn_left).getVisibility());
        a.findViewById(R.id.rbSetting).performClick();
        idle(200);
        assertEquals(a.getString(R.string.Setting), title(a));
        GridView grid = (GridView) a.findViewById(R.id.gvMenus);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            rows.add(((TextView) grid.getAdapter().getView(i, null, grid)).getText().toString());
        }
        // K8 ("20"), Lily its admin
        assertEquals(List.of(a.getString(R.string.security_setting), a.getString(R.string.family_members),
                a.getString(R.string.set_frag_his_location), a.getString(R.string.watch_friend),
                a.getString(R.string.clock_setting), a.getString(R.string.disbale_when_in_class),
                a.getString(R.string.focus_time), ""), rows.subList(0, 8));
        grid.getAdapter().getView(1, null, grid).performClick();
        assertEquals(FollowMember4Gen2Activity.class.getName(), nextName(a));
        grid.getAdapter().getView(6, null, grid).performClick();
        Intent focus = next(a);
        assertEquals(WatchSetTimeRangeActivity.class.getName(), focus.getComponent().getClassName());
        assertEquals(1, focus.getIntExtra("type", -1));

        a.findViewById(R.id.act_abs_btn_left).performClick();
        assertEquals(SystemSettingsActivity.class.getName(), nextName(a));
    }

    @Test
    public void aFollowerStopsFollowingFromTheWatchInfoAndTheMainScreenReloads() {
        MainTabActivity a = start("13800000002");
        a.findViewById(R.id.rbSetting).performClick();
        idle(200);
        a.findViewById(R.id.stvAboutWatch).performClick();
        Intent info = next(a);
        assertEquals(HolderQRActivity.class.getName(), info.getComponent().getClassName());
        HolderQRActivity qr = Robolectric.buildActivity(HolderQRActivity.class, info).setup().get();
        waitFor(() -> "101101".equals(text(qr.getWindow().getDecorView(), R.id.holder_bind_code)));
        qr.findViewById(R.id.cancel_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_add).performClick();
        waitFor(qr::isFinishing);
        assertFalse(server.store().holderById(101).followers.contains(2L));
        Intent back = shadowOf(qr).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), back.getComponent().getClassName());
        a.onNewIntent(back);
        waitFor(() -> DBAdapter.getHolders(a).isEmpty());
        waitFor(() -> AddCapsuleActivity.class.getName().equals(nextName(a)));
    }

    @Test
    public void theHomeTabShowsTheNewestPositionAndItsBlocksOpenTheirScreens() {
        MainTabActivity a = start("13800000001");
        View home = a.findViewById(R.id.mapFrame);
        waitFor(() -> "60%".equals(text(home, R.id.tv_battery)));
        assertEquals("12 Fuhua Road, Futian (LBS)", text(home, R.id.tv_address));
        assertEquals(View.GONE, a.findViewById(R.id.picFrame).getVisibility());

        home.findViewById(R.id.ivLocation).performClick();
        waitFor(() -> a.getString(R.string.location_message_secend).equals(ShadowToast.getTextOfLatestToast()));
        HomeApi.Command c = HomeApi.of(server.store()).commands.get(0);
        assertEquals("last_loc", c.kind);
        assertEquals("1", c.value);

        // K8: picture show, family members, family members, focus time
        assertEquals(a.getString(R.string.family_members), text(a.findViewById(R.id.row1Cloumn2Layout), R.id.tvRow1Cloumn2));
        a.findViewById(R.id.row1Cloumn1Layout).performClick();
        assertEquals(PaiPaiShowActivity.class.getName(), nextName(a));
        a.findViewById(R.id.row2Cloumn1Layout).performClick();
        assertEquals(FollowMember4Gen2Activity.class.getName(), nextName(a));
        a.findViewById(R.id.row2Cloumn2Layout).performClick();
        assertEquals(WatchSetTimeRangeActivity.class.getName(), nextName(a));
        a.findViewById(R.id.mapFrame).findViewById(R.id.act_map_layout_content);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tappingTheHomeMapOpensTheWholeScreenMapWhereTheMapShows() {
        MainTabActivity a = start("13800000001");
        View home = a.findViewById(R.id.mapFrame);
        waitFor(() -> "60%".equals(text(home, R.id.tv_battery)));
        mapIn(home).getMap().clickMap(new LatLng(22.54, 114.05));
        Intent i = next(a);
        assertEquals(LocationActivity.class.getName(), i.getComponent().getClassName());
        LocationActivity l = Robolectric.buildActivity(LocationActivity.class, i).setup().get();
        idle(100);
        assertEquals("12 Fuhua Road, Futian (LBS)", text(l.getWindow().getDecorView(), R.id.tv_address));
        MapView map = mapIn(l.getWindow().getDecorView());
        int[] at = new int[2];
        map.getLocationInWindow(at);
        int x = at[0] + map.getWidth() / 2, y = at[1] + map.getHeight() / 2;
        int shown = drawn(l).getPixel(x, y);
        map.setVisibility(View.INVISIBLE);
        assertNotEquals("the map does not show through what lies over it", drawn(l).getPixel(x, y), shown);
    }

    private static MapView mapIn(View root) {
        ViewGroup frame = root.findViewById(R.id.act_map_layout_content);
        return (MapView) ((ViewGroup) frame.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void aK7HasPicturesStepsAndRemoteListeningThatWaitsBeforeASecondCommand() {
        giveAnnAK7();
        MainTabActivity a = start("13800000003");
        assertEquals(View.VISIBLE, a.findViewById(R.id.picFrame).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.mapFrame).getVisibility());
        waitFor(() -> text(a.findViewById(R.id.row1Cloumn2Layout), R.id.tvRow1Cloumn2).startsWith("7400"));
        a.findViewById(R.id.row1Cloumn2Layout).performClick();
        assertEquals(StepCountActivity.class.getName(), nextName(a));

        List<HomeApi.Command> sent = HomeApi.of(server.store()).commands;
        View listen = a.findViewById(R.id.row2Cloumn1Layout);
        tap(listen);
        waitFor(() -> sent.size() == 1 && ShadowDialog.getLatestDialog() != null);
        assertEquals("rmon", sent.get(0).kind);
        assertEquals("13800000003", sent.get(0).value);
        tap(listen);
        idle(500);
        assertEquals(1, sent.size());
        idle(10000);
        tap(listen);
        waitFor(() -> sent.size() == 2);

        View photo = a.findViewById(R.id.row2Cloumn2Layout);
        tap(photo);
        waitFor(() -> sent.size() == 3);
        assertEquals("take_pic", sent.get(2).kind);
        tap(photo);
        idle(10000);
        tap(photo);
        idle(500);
        assertEquals(3, sent.size());
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloadedNoneWhenUpToDate() throws Exception {
        MainTabActivity upToDate = start("13800000001");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        SettingApi.AppVersion v = new SettingApi.AppVersion();
        v.versionCode = 2;
        v.download = "file/capsule-2.apk";
        v.content = "Faster maps";
        SettingApi.of(server.store()).versions.add(v);
        server.store().files.put("capsule-2.apk", org.robolectric.util.ReflectionHelpers.callConstructor(
                stubserver.Request.Upload.class,
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "capsule-2.apk"),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "application/octet-stream"),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(byte[].class, new byte[]{1, 2, 3})));
        MainTabActivity a = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Faster maps", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        DownloadService s = Robolectric.buildService(DownloadService.class, service).create().get();
        s.onStartCommand(service, 0, 1);
        java.io.File apk = new java.io.File(s.getExternalFilesDir(null) != null ? s.getExternalFilesDir(null) : s.getFilesDir(), "update.apk");
        waitFor(() -> apk.length() == 3);
    }

    @Test
    public void pushRegistrationGivesTheAliasToTheServer() {
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        MiPushClient.registerPush(RuntimeEnvironment.getApplication(), "id", "key");
        MainTabActivity a = start("13800000001");
        waitFor(() -> HomeApi.of(server.store()).pushAliases.containsKey(1L));
        assertEquals(a.getPackageName() + ":m1", HomeApi.of(server.store()).pushAliases.get(1L));
        assertTrue(MiPushClient.getAllAlias(a).contains("m1"));
        assertEquals("m1", JPushInterface.getAlias());
        waitFor(() -> App.getSharedPrefs(a).getBoolean("state", false));
    }

    @Test
    public void onAHuaweiPhoneTheHuaweiClientConnects() {
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_9.1");
        start("13800000001");
        assertTrue(App.huaweiApiClient.isConnected());
        assertTrue(HomeApi.of(server.store()).pushAliases.isEmpty());
        assertEquals("m1", JPushInterface.getAlias());
    }

    @Test
    public void backTwiceLeavesAndAnExpiredSessionReturnsToTheLogInForm() {
        MainTabActivity a = start("13800000001");
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.exit_program), ShadowToast.getTextOfLatestToast());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());

        App.Authorization = "expired";
        MainTabActivity b = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        waitFor(b::isFinishing);
        Intent login = next(b);
        assertEquals(WelcomeActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra(Extras.EXTRA_LOGOUT, false));
        assertNull(App.getUser(b));
    }
}
