package com.brasavel.capsule.ui.picture;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.ServerTest;
import com.brasavel.capsule.bean.BabyPictureBean;
import com.brasavel.capsule.bean.DayPictureBean;
import com.brasavel.capsule.bean.PaipaiPictureBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.lib.cptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BabyPictureActivityTest extends ServerTest {

    /** Lily (admin of holder 101, the current one) opens the pictures as the home tab does. */
    private BabyPictureActivity open() {
        signIn("13800000001");
        loadHolders();
        BabyPictureActivity a = Robolectric.buildActivity(BabyPictureActivity.class).setup().get();
        waitFor(() -> list(a).getAdapter().getCount() > 0);
        return a;
    }

    static ListView list(BabyPictureActivity a) {
        return (ListView) a.findViewById(R.id.baby_picture_list);
    }

    /** The row of the given day, scrolled into view. */
    static View row(BabyPictureActivity a, int day) {
        ListView list = list(a);
        list.setSelection(day);
        idle(100);
        return list.getChildAt(day - list.getFirstVisiblePosition());
    }

    static GridView grid(BabyPictureActivity a, int day) {
        return (GridView) row(a, day).findViewById(R.id.picture_gridview);
    }

    private static void menu(BabyPictureActivity a, int item) {
        a.findViewById(R.id.act_abs_btn_right).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(item).performClick();
    }

    /** The day (yyyy-MM-dd) so many days ago, as the data file's photo times name it. */
    static String day(int daysAgo) {
        return LocalDate.now().minusDays(daysAgo).toString();
    }

    /** Sends a request as the app does and waits for its answer. */
    static ReturnBean<?> call(java.util.function.Consumer<BaseApi.Callback> request) {
        final ReturnBean<?>[] answer = new ReturnBean<?>[1];
        request.accept(new BaseApi.SampleCallback() {
            @Override
            public void onApiResult(boolean ok, String msg, ApiEnum api, ReturnBean<?> result, Object tag) {
                answer[0] = result;
            }
        });
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void daysLoadByScrollMorePicturesOfADayAndALike() {
        BabyPictureActivity a = open();
        ListView list = list(a);
        assertEquals(4, list.getAdapter().getCount());
        View first = row(a, 0);
        assertEquals(day(2).substring(8), ((TextView) first.findViewById(R.id.picture_date_day)).getText().toString());
        assertEquals("Xiaoming took 12 pictures", ((TextView) first.findViewById(R.id.picture_title)).getText().toString());
        assertEquals(9, grid(a, 0).getAdapter().getCount());

        // more pictures of the day; a second tap before the answer asks for them once only
        first.findViewById(R.id.picture_load_more).performClick();
        first.findViewById(R.id.picture_load_more).performClick();
        waitFor(() -> grid(a, 0).getAdapter().getCount() >= 12);
        idle(500);
        assertEquals(12, grid(a, 0).getAdapter().getCount());
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.picture_load_more).getVisibility());

        // scrolling to the end loads the older days, then finds no more
        row(a, 3);
        waitFor(() -> list.getAdapter().getCount() == 6);
        PtrFrameLayout frame = (PtrFrameLayout) a.findViewById(R.id.refresh_view);
        row(a, 5);
        waitFor(() -> !frame.isLoadMoreEnable());
        assertEquals(6, list.getAdapter().getCount());

        // a like; a second tap only says it is liked
        row(a, 1).findViewById(R.id.picture_favor).performClick();
        waitFor(() -> shadowOf(row(a, 1).findViewById(R.id.picture_favor).getBackground()).getCreatedFromResId()
                == R.drawable.icon_favor_pressed);
        row(a, 1).findViewById(R.id.picture_favor).performClick();
        assertEquals(a.getString(R.string.baby_picture_already_favor), ShadowToast.getTextOfLatestToast());
        @SuppressWarnings("unchecked")
        List<BabyPictureBean> days = (List<BabyPictureBean>) call(
                cb -> SWHttpApi.getBabyPictureList(cb, 1, 101, "0", 0, 2)).getObject();
        assertFalse(days.get(0).isUpvote());
        assertTrue(days.get(1).isUpvote());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void openAPictureSwipeAndDeleteIt() {
        BabyPictureActivity a = open();
        grid(a, 1).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(BabySinglePictureActivity.class.getName(), started.intent.getComponent().getClassName());
        ArrayList<DayPictureBean> day = (ArrayList<DayPictureBean>) started.intent.getSerializableExtra("dayPictureList");
        assertEquals(2, day.size());

        org.robolectric.android.controller.ActivityController<BabySinglePictureActivity> singleScreen =
                Robolectric.buildActivity(BabySinglePictureActivity.class, started.intent).setup();
        BabySinglePictureActivity single = singleScreen.get();
        ((ViewPager) single.findViewById(R.id.picture_pager)).setCurrentItem(1);
        single.findViewById(R.id.baby_picture_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_right).performClick();
        waitFor(single::isFinishing);
        // the finished screen goes away (it shares the day's list with the one below, as an unparcelled extra)
        singleScreen.pause().stop().destroy();
        assertEquals(BabyPictureActivity.DELETE_CODE, shadowOf(single).getResultCode());

        shadowOf(a).receiveResult(started.intent, shadowOf(single).getResultCode(), shadowOf(single).getResultIntent());
        // the one left, here and on the server, is the one not shown when deleting
        grid(a, 1).performItemClick(null, 0, 0);
        ArrayList<DayPictureBean> left = (ArrayList<DayPictureBean>) shadowOf(a).getNextStartedActivityForResult()
                .intent.getSerializableExtra("dayPictureList");
        assertEquals(1, left.size());
        assertEquals(day.get(0).getFileId(), left.get(0).getFileId());
        List<BabyPictureBean> days = (List<BabyPictureBean>) call(
                cb -> SWHttpApi.getBabyPictureList(cb, 1, 101, "0", 0, 2)).getObject();
        assertEquals(1, days.get(1).getDayNum());
        assertEquals(day.get(0).getFileId(), days.get(1).getFileList().get(0).getFileId());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void chooseUpToNinePicturesAndShareThemToTheShow() {
        BabyPictureActivity a = open();
        menu(a, R.id.menu_share);
        assertEquals(View.VISIBLE, a.findViewById(R.id.share_layout).getVisibility());
        for (int i = 0; i < 9; i++) {
            grid(a, 0).performItemClick(null, i, i);
        }
        grid(a, 1).performItemClick(null, 0, 0);
        assertEquals(a.getString(R.string.baby_picture_select_limit), ShadowToast.getTextOfLatestToast());
        grid(a, 0).performItemClick(null, 8, 8);

        a.findViewById(R.id.share_to_weixiaobao).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_share_title_et)).setText("Sunday");
        ((EditText) dialog.findViewById(R.id.dialog_share_content_et)).setText("At the park");
        dialog.findViewById(R.id.dialog_share_btn).performClick();
        waitFor(() -> a.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, a.findViewById(R.id.button_layout).getVisibility());

        List<PaipaiPictureBean> show = (List<PaipaiPictureBean>) call(
                cb -> SWHttpApi.getPaiPaiList(cb, 1, 0, "", 2, 1, 10)).getObject();
        assertEquals(8, show.size());
        assertEquals("Sunday", show.get(0).getTitle());
        assertEquals("At the park", show.get(0).getDesc());
        assertEquals("Xiaoming", show.get(0).getName());
    }

    @Test
    public void theAdminDeletesChosenPictures() {
        BabyPictureActivity a = open();
        // all six days loaded first, so no page is still on its way when the list is rebuilt
        row(a, 3);
        waitFor(() -> list(a).getAdapter().getCount() == 6);
        menu(a, R.id.menu_delete);
        grid(a, 1).performItemClick(null, 0, 0);
        grid(a, 1).performItemClick(null, 1, 1);
        a.findViewById(R.id.delete_layout).performClick();
        // the list is loaded anew, without the emptied day
        waitFor(() -> list(a).getAdapter().getCount() == 5);
        assertEquals(day(4).substring(8), ((TextView) row(a, 1).findViewById(R.id.picture_date_day)).getText().toString());
    }

    @Test
    public void aFollowerMayNotShareToTheShowNorDelete() {
        signIn("13800000002");
        loadHolders();
        BabyPictureActivity a = Robolectric.buildActivity(BabyPictureActivity.class).setup().get();
        waitFor(() -> list(a).getAdapter().getCount() > 0);
        assertEquals(View.GONE, a.findViewById(R.id.share_to_weixiaobao).getVisibility());
        a.findViewById(R.id.act_abs_btn_right).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(View.GONE, menu.getContentView().findViewById(R.id.menu_delete).getVisibility());
        // closed, so no frame of the next test lays it out against this one's screen
        menu.dismiss();
    }
}
