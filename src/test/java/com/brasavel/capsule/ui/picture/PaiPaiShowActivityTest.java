package com.brasavel.capsule.ui.picture;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.ServerTest;
import com.brasavel.capsule.bean.BabyPictureBean;
import com.brasavel.capsule.bean.BabyZonePictureBean;
import com.brasavel.capsule.bean.PaipaiPictureBean;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.brasavel.capsule.ui.picture.BabyPictureActivityTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaiPaiShowActivityTest extends ServerTest {

    /** Lily shares two pictures of Xiaoming (101, current) and one of Grandma (102), then opens the show. */
    @SuppressWarnings("unchecked")
    private PaiPaiShowActivity open() {
        signIn("13800000001");
        loadHolders();
        share(101, 2, "Sunday");
        share(102, 1, "Tea time");
        PaiPaiShowActivity a = Robolectric.buildActivity(PaiPaiShowActivity.class).setup().get();
        waitFor(() -> grid(a).getAdapter().getCount() == 3);
        idle(100);
        return a;
    }

    @SuppressWarnings("unchecked")
    static void share(long holderId, int count, String title) {
        List<BabyPictureBean> days = (List<BabyPictureBean>) call(
                cb -> SWHttpApi.getBabyPictureList(cb, 1, holderId, "0", 0, 1)).getObject();
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < count; i++) {
            ids.append(i == 0 ? "[" : ",").append(days.get(0).getFileList().get(i).getFileId());
        }
        assertEquals("1", call(cb -> SWHttpApi.shareToPaipai(cb, 1, holderId, ids + "]", title, "")).getCode());
    }

    static GridView grid(PaiPaiShowActivity a) {
        return (GridView) a.findViewById(R.id.show_gridView);
    }

    static View cell(PaiPaiShowActivity a, int i) {
        return grid(a).getChildAt(i);
    }

    @Test
    public void bannersTheListALikeAndASinglePicture() {
        PaiPaiShowActivity a = open();
        ViewPager top = (ViewPager) a.findViewById(R.id.top_pager);
        waitFor(() -> top.getAdapter().getCount() == 2);
        idle(100);
        View banner = top.getChildAt(0);
        assertTrue(banner.performClick());
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("Summer picture contest", web.getStringExtra("title"));
        assertTrue(web.getStringExtra("url").startsWith(server.root() + "file/"));
        assertFalse(top.getChildAt(1).performClick());

        // nearest first: Xiaoming's own space leads, marked
        assertEquals("Xiaoming", ((TextView) cell(a, 0).findViewById(R.id.baby_name)).getText().toString());
        assertEquals(View.VISIBLE, cell(a, 0).findViewById(R.id.baby_mark_image).getVisibility());
        assertEquals("Grandma", ((TextView) cell(a, 2).findViewById(R.id.baby_name)).getText().toString());

        cell(a, 2).findViewById(R.id.image_favor).performClick();
        waitFor(() -> "1".equals(((TextView) cell(a, 2).findViewById(R.id.favor_sum)).getText().toString()));

        cell(a, 1).findViewById(R.id.gridView_picture).performClick();
        Intent single = shadowOf(a).getNextStartedActivity();
        PaipaiPictureBean bean = (PaipaiPictureBean) single.getSerializableExtra("PaipaiPictureBean");
        assertEquals("Sunday", bean.getTitle());
        ShowSinglePictureActivity s = Robolectric.buildActivity(ShowSinglePictureActivity.class, single).setup().get();
        assertEquals("Sunday", ((TextView) s.findViewById(R.id.single_picture_title)).getText().toString());
        s.findViewById(R.id.single_picture_favor).performClick();
        waitFor(() -> a.getString(R.string.baby_picture_favor_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aHoldersSpaceItsSinglePictureAndDeletingOnesOwn() {
        PaiPaiShowActivity a = open();
        cell(a, 0).findViewById(R.id.baby_avatar).performClick();
        Intent space = shadowOf(a).getNextStartedActivity();
        assertEquals(BabyCenterActivity.class.getName(), space.getComponent().getClassName());
        BabyCenterActivity center = Robolectric.buildActivity(BabyCenterActivity.class, space).setup().get();
        GridView pictures = (GridView) center.findViewById(R.id.baby_center_grid);
        waitFor(() -> pictures.getAdapter().getCount() == 2);

        pictures.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult started = shadowOf(center).getNextStartedActivityForResult();
        ArrayList<BabyZonePictureBean> list = (ArrayList<BabyZonePictureBean>) started.intent
                .getSerializableExtra("pictureList");
        assertEquals(2, list.size());
        assertEquals(1, started.intent.getIntExtra("position", -1));
        ActivityController<CenterSinglePictureActivity> viewer = Robolectric.buildActivity(CenterSinglePictureActivity.class,
                started.intent).setup();
        CenterSinglePictureActivity single = viewer.get();
        assertEquals(View.VISIBLE, single.findViewById(R.id.center_picture_delete).getVisibility());
        single.findViewById(R.id.center_picture_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_right).performClick();
        waitFor(single::isFinishing);
        assertEquals(1002, shadowOf(single).getResultCode());
        // the finished viewer goes, as on a device: here its intent still holds the space's own list
        viewer.pause().stop().destroy();

        shadowOf(center).receiveResult(started.intent, 1002, null);
        waitFor(() -> pictures.getAdapter().getCount() == 1);
        assertEquals(list.get(0).getFileId(), ((BabyZonePictureBean) pictures.getAdapter().getItem(0)).getFileId());
    }
}
