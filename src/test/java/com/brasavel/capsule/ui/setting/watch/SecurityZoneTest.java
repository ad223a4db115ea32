package com.brasavel.capsule.ui.setting.watch;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.http.SWHttpApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SecurityZoneTest extends WatchScreenTest {

    private SecurityZoneListActivity list() {
        SecurityZoneListActivity a = start(SecurityZoneListActivity.class, extras(101));
        waitFor(() -> dialog() == null || !dialog().isShowing());
        idle(100);
        return a;
    }

    private static String row(SecurityZoneListActivity a, int position) {
        View row = ((ListView) a.findViewById(R.id.listView)).getChildAt(position);
        return ((TextView) row.findViewById(R.id.security_item_address_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.security_item_address_detail)).getText() + " | "
                + ((TextView) row.findViewById(R.id.security_item_radius)).getText();
    }

    /** Taps the zone in the list and opens the screen it starts. */
    private SecurityZoneSetActivity open(SecurityZoneListActivity a, int position) {
        ((ListView) a.findViewById(R.id.listView)).performItemClick(null, position, 0);
        Intent intent = shadowOf(a).getNextStartedActivity();
        return start(SecurityZoneSetActivity.class, intent);
    }

    @Test
    public void zonesAreListedEditedSwitchedAndDeleted() {
        signInAs("13800000001");
        SecurityZoneListActivity a = list();
        assertEquals("Home 1 Garden Road | 500m", row(a, 0));

        SecurityZoneSetActivity s = open(a, 0);
        assertEquals("Home", ((EditText) s.findViewById(R.id.et_zone_name)).getText().toString());
        assertTrue(((CheckBox) s.findViewById(R.id.cb_zone_open)).isChecked());
        s.findViewById(R.id.cb_zone_open).performClick();
        idle(500);
        ((EditText) s.findViewById(R.id.et_zone_name)).setText("Grandpa's");
        ((SeekBar) s.findViewById(R.id.sb_zone_radius)).setProgress(8);
        clickRight(s);
        waitFor(s::isFinishing);

        SecurityZoneListActivity b = list();
        assertEquals("Grandpa's 1 Garden Road | 800m", row(b, 0));
        assertFalse(((CheckBox) open(b, 0).findViewById(R.id.cb_zone_open)).isChecked());

        swipeMenu((ListView) b.findViewById(R.id.listView), 0, "Delete");
        dialog().findViewById(R.id.btn_alert_right).performClick();
        waitFor(() -> b.findViewById(R.id.noDataLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, list().findViewById(R.id.noDataLayout).getVisibility());
    }

    private static BaiduMap map(SecurityZoneSetActivity s) {
        ViewGroup mapView = (ViewGroup) ((ViewGroup) s.findViewById(R.id.fl_zone_map)).getChildAt(0);
        return ((MapView) mapView.getChildAt(0)).getMap();
    }

    private static Circle circle(SecurityZoneSetActivity s) {
        for (Overlay o : map(s).getOverlays()) {
            if (o instanceof Circle) return (Circle) o;
        }
        return null;
    }

    @Test
    public void aZoneIsAddedWithItsNameCentreAndRadius() {
        signInAs("13800000001");
        SecurityZoneListActivity a = list();
        clickRight(a);
        SecurityZoneSetActivity s = start(SecurityZoneSetActivity.class, shadowOf(a).getNextStartedActivity());
        assertEquals(View.GONE, s.findViewById(R.id.cb_zone_open).getVisibility());
        ((EditText) s.findViewById(R.id.et_zone_name)).setText("School");
        clickRight(s);
        assertEquals(s.getString(R.string.security_zone_no_centre), ShadowToast.getTextOfLatestToast());

        map(s).clickMap(new LatLng(22.55, 114.06));
        waitFor(() -> ((TextView) s.findViewById(R.id.tv_zone_address)).getText().length() > 0);
        ((SeekBar) s.findViewById(R.id.sb_zone_radius)).setProgress(3);
        assertEquals(300, circle(s).getRadius());
        assertEquals(22.55, circle(s).getCenter().latitude, 1e-9);
        clickRight(s);
        waitFor(s::isFinishing);

        SecurityZoneListActivity b = list();
        assertEquals("School 22.55000, 114.06000 | 300m", row(b, 1));
        SecurityZoneSetActivity edit = open(b, 1);
        assertEquals(114.06, circle(edit).getCenter().longitude, 1e-9);
        assertEquals(300, circle(edit).getRadius());
    }

    @Test
    public void anAndroidWatchTakesAtMostThreeZones() {
        signInAs("13800000001");
        for (String name : new String[]{"Park", "School"}) {
            call(cb -> SWHttpApi.setSecurityZone(cb, 101, user.getId(), 22.5, 114.0, "", 200, name, "1111111", "00:00", "23:59"));
        }
        HolderBean android = holder(101);
        android.setDevicetype("23");
        SecurityZoneListActivity a = start(SecurityZoneListActivity.class,
                new Intent().putExtra("current_holder", android).putExtra("current_user", user));
        waitFor(() -> ((ListView) a.findViewById(R.id.listView)).getChildCount() == 3);
        clickRight(a);
        assertEquals(a.getString(R.string.zone_max, 3), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        swipeMenu((ListView) a.findViewById(R.id.listView), 2, "Delete");
        dialog().findViewById(R.id.btn_alert_right).performClick();
        waitFor(() -> ((ListView) a.findViewById(R.id.listView)).getChildCount() == 2);
        clickRight(a);
        assertEquals(SecurityZoneSetActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
