package com.brasavel.capsule.ui.setting;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.brasavel.capsule.R;
import com.brasavel.capsule.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OfflineMapActivityTest extends ServerTest {

    private static String groupNames(ExpandableListView cities) {
        ExpandableListAdapter adapter = cities.getExpandableListAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            sb.append(((TextView) adapter.getGroupView(i, false, null, cities).findViewById(R.id.tv_content)).getText()).append(' ');
        }
        return sb.toString().trim();
    }

    private static String downloadRow(ListView downloads, int i) {
        View row = downloads.getAdapter().getView(i, null, downloads);
        return ((TextView) row.findViewById(R.id.tv_title)).getText() + " "
                + ((TextView) row.findViewById(R.id.tv_update)).getText();
    }

    @Test
    public void searchDownloadPauseRemoveAndViewMap() {
        signIn("13800000001");
        OfflineMapActivity a = Robolectric.buildActivity(OfflineMapActivity.class).setup().get();
        ExpandableListView cities = (ExpandableListView) a.findViewById(R.id.allcitylist);
        assertEquals(8, cities.getExpandableListAdapter().getGroupCount());

        EditText search = (EditText) a.findViewById(R.id.et_search);
        search.setText("sz");
        waitFor(() -> "深圳市 苏州市".equals(groupNames(cities)));
        search.setText("北京");
        waitFor(() -> "北京市".equals(groupNames(cities)));

        // start: a tap on the city
        cities.performItemClick(null, 0, 131);
        a.findViewById(R.id.btn_download_mgr).performClick();
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager_offline);
        assertEquals(1, pager.getCurrentItem());
        ListView downloads = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof ListView) downloads = (ListView) pager.getChildAt(i);
        }
        idle(300);
        assertTrue(downloadRow(downloads, 0).matches("北京市 " + a.getString(R.string.offlinemap_downing) + "[1-9]0%"));

        // leaving during a download asks first
        a.onBackPressed();
        assertEquals(a.getString(R.string.map_downloading_leave_or_not),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(a.isFinishing());

        // pause, then resume to the end
        downloads.performItemClick(null, 0, 131);
        idle(500);
        assertEquals("北京市 " + a.getString(R.string.offlinemap_suspended), downloadRow(downloads, 0));
        downloads.performItemClick(null, 0, 131);
        idle(1100);
        assertEquals("北京市 " + a.getString(R.string.offlinemap_download_complete), downloadRow(downloads, 0));

        // long press: the title opens the map at the city's centre
        downloads.getOnItemLongClickListener().onItemLongClick(downloads, null, 0, 131);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_dialog_msg).performClick();
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(BaseMapDemoActivity.class.getName(), map.getComponent().getClassName());
        BaseMapDemoActivity m = Robolectric.buildActivity(BaseMapDemoActivity.class, map).setup().get();
        LatLng target = ((MapView) m.findViewById(R.id.bmapView)).getMap().getMapStatus().target;
        assertEquals(39.915, target.latitude, 1e-9);
        assertEquals(116.404, target.longitude, 1e-9);

        // long press again: confirm removes it
        downloads.getOnItemLongClickListener().onItemLongClick(downloads, null, 0, 131);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        assertEquals(a.getString(R.string.sccg), ShadowToast.getTextOfLatestToast());
        assertEquals(0, downloads.getAdapter().getCount());
    }
}
