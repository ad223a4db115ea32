package com.brasavel.capsule.ui.setting.watch;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HistoryLocActivityTest extends ServerTest {
    /** The days of the data file's positions: three and two days ago. */
    private static final String DAY1 = java.time.LocalDate.now().minusDays(3).toString();
    private static final String DAY2 = java.time.LocalDate.now().minusDays(2).toString();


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

    /** Opens the calendar from the title, goes back to the day's month and taps the day ("yyyy-MM-dd"). */
    private static void pickDay(HistoryLocActivity a, String day) {
        a.findViewById(R.id.act_abs_tv_title).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        View v = pop.getContentView();
        while (!((TextView) v.findViewById(R.id.calendarCenter)).getText().toString().equals(day.substring(0, 7))) {
            v.findViewById(R.id.calendarLeft).performClick();
        }
        // the calendar on 700 x 700 pixels: a row of weekday names and six weeks of 100-pixel cells
        View calendar = v.findViewById(R.id.calendar);
        calendar.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        calendar.layout(0, 0, 700, 700);
        Calendar first = Calendar.getInstance();
        first.set(Integer.parseInt(day.substring(0, 4)), Integer.parseInt(day.substring(5, 7)) - 1, 1);
        int cell = (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7
                + Integer.parseInt(day.substring(8)) - 1;
        calendar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cell % 7 * 100 + 50, (cell / 7 + 1) * 100 + 50, 0));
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
    public void showsTheTrackOfTheChosenDay() {
        HistoryLocActivity a = open(101);
        // today has no positions
        waitFor(() -> a.getString(R.string.home_return_position_empty).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(a.getString(R.string.map_no_adress), text(a, R.id.tv_adress));
        pickDay(a, DAY1);
        assertEquals(DAY1, text(a, R.id.act_abs_tv_title));
        // the noon cell-tower fix lies within 250 m of the morning one and is dropped
        waitFor(() -> markers(a).size() == 2);
        assertEquals(22.5431, markers(a).get(0).getPosition().latitude, 1e-9);
        assertEquals(22.5530, markers(a).get(1).getPosition().latitude, 1e-9);
        assertEquals("Lianhua Park", text(a, R.id.tv_adress));
        assertTrue(text(a, R.id.tv_location_mode).endsWith("17:30 " + a.getString(R.string.location_wifi)));
    }

    @Test
    public void playsTheTrackPointByPoint() {
        HistoryLocActivity a = open(101);
        pickDay(a, DAY2);
        waitFor(() -> markers(a).size() == 2);
        a.findViewById(R.id.act_his_iv_play).performClick();
        assertEquals(22.5300, map(a).getMapStatus().target.latitude, 1e-9);
        assertEquals("Shenzhen Bay Park", text(a, R.id.tv_adress));
        idle(2000);
        assertEquals(22.5431, map(a).getMapStatus().target.latitude, 1e-9);
        idle(2000);
        assertEquals(a.getString(R.string.home_player_finish), ShadowToast.getTextOfLatestToast());
    }

    private static Polyline line(HistoryLocActivity a) {
        for (Overlay o : map(a).getOverlays()) {
            if (o instanceof Polyline) {
                return (Polyline) o;
            }
        }
        return null;
    }

    @Test
    public void lineSwitchDrawsTheLineAndIsRemembered() {
        HistoryLocActivity a = open(101);
        pickDay(a, DAY1);
        waitFor(() -> markers(a).size() == 2);
        // the line is on at first
        assertEquals(2, line(a).getPoints().size());
        a.findViewById(R.id.cb_line).performClick();
        assertNull(line(a));
        assertFalse(AppSetDB.isHisLine(a));
        HistoryLocActivity b = open(101);
        assertFalse(((CheckBox) b.findViewById(R.id.cb_line)).isChecked());
        pickDay(b, DAY1);
        waitFor(() -> markers(b).size() == 2);
        assertNull(line(b));
        b.findViewById(R.id.cb_line).performClick();
        assertEquals(2, line(b).getPoints().size());
        assertTrue(AppSetDB.isHisLine(b));
    }

    @Test
    public void firstGenerationPositionsAreKeptOnThePhone() {
        HistoryLocActivity a = open(102);
        pickDay(a, DAY1);
        waitFor(() -> markers(a).size() == 2);
        List<HolderPositionDto> kept = DBAdapter.getPositionsByDate(a, 102, DAY1 + " 00:00:00", DAY2 + " 00:00:00");
        assertEquals(2, kept.size());
        assertEquals(102, kept.get(0).getHolderID());
        // without the server the day comes from the phone
        server.stop();
        HistoryLocActivity b = open(102);
        pickDay(b, DAY1);
        waitFor(() -> markers(b).size() == 2);
        assertEquals("Chaoyangmen, Beijing", text(b, R.id.tv_adress));
    }
}
