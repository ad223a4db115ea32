package com.brasavel.capsule.ui.setting.watch;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.brasavel.capsule.R;
import com.brasavel.capsule.ServerTest;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderPositionDto;
import com.brasavel.capsule.database.AppSetDB;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.widget.CalendarView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HistoryLocActivityTest extends ServerTest {

    @Before
    public void holders() {
        signIn("13800000001");
        loadHolders();
    }

    private HistoryLocActivity open(long holderId) {
        HolderBean holder = DBAdapter.getHolderById(RuntimeEnvironment.getApplication(), holderId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistoryLocActivity.class)
                .putExtra("current_holder", holder);
        return Robolectric.buildActivity(HistoryLocActivity.class, intent).setup().get();
    }

    /** Opens the calendar from the title and picks the day ("yyyy-MM-dd"). */
    private static void pickDay(HistoryLocActivity a, String day) throws Exception {
        a.findViewById(R.id.act_abs_tv_title).performClick();
        PopupWindow pop = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ((CalendarView) pop.getContentView().findViewById(R.id.calendar))
                .click(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(day));
        assertFalse(pop.isShowing());
    }

    private static BaiduMap map(HistoryLocActivity a) {
        ViewGroup content = (ViewGroup) a.findViewById(R.id.act_his_layout_content);
        return ((MapView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getMap();
    }

    private static List<Marker> markers(HistoryLocActivity a) {
        List<Marker> list = new ArrayList<Marker>();
        for (Overlay o : map(a).getOverlays()) {
            if (o instanceof Marker) {
                list.add((Marker) o);
            }
        }
        return list;
    }

    private static String text(HistoryLocActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTrackOfTheChosenDay() throws Exception {
        HistoryLocActivity a = open(101);
        // today has no positions
        waitFor(() -> a.getString(R.string.home_return_position_empty).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(a.getString(R.string.map_no_adress), text(a, R.id.tv_adress));
        pickDay(a, "2026-12-14");
        assertEquals("2026-12-14", text(a, R.id.act_abs_tv_title));
        // the noon cell-tower fix lies within 250 m of the morning one and is dropped
        waitFor(() -> markers(a).size() == 2);
        assertEquals(22.5431, markers(a).get(0).getPosition().latitude, 1e-9);
        assertEquals(22.5530, markers(a).get(1).getPosition().latitude, 1e-9);
        assertEquals("Lianhua Park", text(a, R.id.tv_adress));
        assertTrue(text(a, R.id.tv_location_mode).endsWith("17:30 " + a.getString(R.string.location_wifi)));
    }

    @Test
    public void playsTheTrackPointByPoint() throws Exception {
        HistoryLocActivity a = open(101);
        pickDay(a, "2026-12-15");
        waitFor(() -> markers(a).size() == 2);
        a.findViewById(R.id.act_his_iv_play).performClick();
        assertEquals(22.5300, map(a).getMapStatus().target.latitude, 1e-9);
        assertEquals("Shenzhen Bay Park", text(a, R.id.tv_adress));
        idle(2000);
        assertEquals(22.5431, map(a).getMapStatus().target.latitude, 1e-9);
        idle(2000);
        assertEquals(a.getString(R.string.home_player_finish), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lineSwitchDrawsTheLineAndIsRemembered() throws Exception {
        HistoryLocActivity a = open(101);
        pickDay(a, "2026-12-14");
        waitFor(() -> markers(a).size() == 2);
        a.findViewById(R.id.cb_line).performClick();
        assertTrue(AppSetDB.isHisLine(a));
        Polyline line = null;
        for (Overlay o : map(a).getOverlays()) {
            if (o instanceof Polyline) {
                line = (Polyline) o;
            }
        }
        assertEquals(2, line.getPoints().size());
        a.findViewById(R.id.cb_line).performClick();
        assertFalse(map(a).getOverlays().contains(line));
        a.findViewById(R.id.cb_line).performClick();
        HistoryLocActivity b = open(101);
        assertTrue(((android.widget.CheckBox) b.findViewById(R.id.cb_line)).isChecked());
    }

    @Test
    public void firstGenerationPositionsAreKeptOnThePhone() throws Exception {
        HistoryLocActivity a = open(102);
        pickDay(a, "2026-12-14");
        waitFor(() -> markers(a).size() == 2);
        List<HolderPositionDto> kept = DBAdapter.getPositionsByDate(a, 102, "2026-12-14 00:00:00", "2026-12-15 00:00:00");
        assertEquals(2, kept.size());
        assertEquals(102, kept.get(0).getHolderID());
        // without the server the day comes from the phone
        server.stop();
        HistoryLocActivity b = open(102);
        pickDay(b, "2026-12-14");
        waitFor(() -> markers(b).size() == 2);
        assertEquals("Chaoyangmen, Beijing", text(b, R.id.tv_adress));
    }
}
