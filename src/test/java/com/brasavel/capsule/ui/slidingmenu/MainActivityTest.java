package com.brasavel.capsule.ui.slidingmenu;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.google.android.gms.maps.GoogleMap;
import com.brasavel.capsule.R;
import com.brasavel.capsule.ui.MessageActivity;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.PrefsWrapper;
import com.brasavel.widget.CalendarView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends OlderHomeTest {

    private static List<Marker> markers(BaiduMap map) {
        List<Marker> list = new ArrayList<>();
        for (Overlay o : map.getOverlays()) if (o instanceof Marker) list.add((Marker) o);
        return list;
    }

    /** The distinct latitudes of the markers, in order. */
    private static List<String> placesOf(List<Marker> markers) {
        List<String> places = new ArrayList<>();
        for (Marker m : markers) {
            String p = String.valueOf(m.getPosition().latitude);
            if (!places.contains(p)) places.add(p);
        }
        return places;
    }

    /** Lets the home's loads still under way answer (the pause a user takes before the next tap). */
    private static void settle() {
        for (int i = 0; i < 20; i++) {
            idle(50);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static boolean at(LatLng p, double[] q) {
        return Math.abs(p.latitude - q[0]) < 1e-9 && Math.abs(p.longitude - q[1]) < 1e-9;
    }

    /** Picks the day on the home's calendar as a finger does: a tap on its cell. */
    static void pickDay(View title, Calendar day) {
        title.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        CalendarView calendar = (CalendarView) popup.getContentView().findViewById(R.id.calendar);
        if (calendar.getmonth() != day.get(Calendar.MONTH)) {
            popup.getContentView().findViewById(R.id.calendarLeft).performClick();
        }
        calendar.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        calendar.layout(0, 0, 700, 700);
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        int cell = (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7
                + day.get(Calendar.DAY_OF_MONTH) - 1;
        long now = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                (cell % 7 + 0.5f) * 100, (cell / 7 + 1.5f) * 100, 0));
    }

    @Test
    public void baiduHomeShowsTheNewestPositionSwitchesHoldersPlaysADayBackAndOpensMessages() {
        oldSignIn("13800000001", 101);
        App.updateType(1, true);
        MainActivity a = startMain();
        BaiduMap map = ((MapView) a.findViewById(R.id.mv_home_map)).getMap();

        // today's newest position of the current holder, the map centred on it
        waitFor(() -> !markers(map).isEmpty() && at(map.getMapStatus().target, TODAY_101[1]));
        List<Marker> today = markers(map);
        assertTrue(at(today.get(today.size() - 1).getPosition(), TODAY_101[1]));

        // the heads: the current holder first; a tap on the other shows its newest position
        ViewGroup heads = (ViewGroup) ((ViewGroup) a.findViewById(R.id.gv_head)).getChildAt(0);
        assertEquals(2, heads.getChildCount());
        heads.getChildAt(1).findViewById(R.id.rl_avatar).performClick();
        waitFor(() -> at(map.getMapStatus().target, TODAY_102));
        assertEquals(102, App.getHolder(a).getHolderId());
        settle();

        // three days ago on the calendar: that day's track, played back point by point
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -3);
        pickDay(a.findViewById(R.id.tv_home_title), day);
        waitFor(() -> placesOf(markers(map)).equals(List.of("39.915", "39.925")));
        assertEquals(View.VISIBLE, a.findViewById(R.id.seekbar_layout).getVisibility());
        a.findViewById(R.id.btn_seek_player).performClick();
        List<String> shown = new ArrayList<>();
        waitFor(() -> {
            String t = map.getMapStatus().target.toString();
            if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(t)) shown.add(t);
            return a.getString(R.string.home_player_finish).equals(ShadowToast.getTextOfLatestToast());
        });
        int first = shown.indexOf(new LatLng(39.9150, 116.4040).toString());
        assertTrue(shown.toString(), first >= 0 && shown.indexOf(new LatLng(39.9250, 116.4140).toString()) > first);

        // the messages of the current holder
        a.findViewById(R.id.btn_home_right).performClick();
        Intent messages = shadowOf(a).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), messages.getComponent().getClassName());
        assertEquals(102, messages.getLongExtra("holderId", 0));
    }

    @Test
    public void googleHomeKeepsTheOnlyHolderOfAFollowerWhenTheListIsRefreshed() {
        oldSignIn("13800000002", 101);
        new PrefsWrapper(RuntimeEnvironment.getApplication()).setValue("refresh_holder", true);
        App.updateType(2, true);
        MainActivity a = startMain();
        settle();
        assertEquals(101, App.getHolder(a).getHolderId());
    }

    @Test
    public void googleHomeShowsTheNewestPositionWithItsAddressAndPlaysADayBack() {
        // the phone has Google Play services and the Play Store
        for (String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
            PackageInfo p = new PackageInfo();
            p.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
        }
        oldSignIn("13800000001", 101);
        App.updateType(2, true);
        MainActivity a = startMain();
        GoogleMap map = ((com.google.android.gms.maps.MapView) a.findViewById(R.id.mv_home_map)).getMap();

        waitFor(() -> !map.markers().isEmpty() && map.markers().get(map.markers().size() - 1).isInfoWindowShown());
        com.google.android.gms.maps.model.Marker newest = map.markers().get(map.markers().size() - 1);
        assertEquals(TODAY_101[1][0], newest.getPosition().latitude, 1e-9);
        assertEquals(0, map.getCameraPosition().bearing, 0);
        assertEquals("12 Fuhua Road, Futian",
                ((TextView) map.infoWindowOf(newest).findViewById(R.id.map_pop_view_name)).getText().toString());

        settle();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -3);
        pickDay(a.findViewById(R.id.tv_home_title), day);
        waitFor(() -> {
            List<String> places = new ArrayList<>();
            for (com.google.android.gms.maps.model.Marker m : map.markers()) {
                String p = String.valueOf(m.getPosition().latitude);
                if (!places.contains(p)) places.add(p);
            }
            return places.equals(List.of("22.5431", "22.544", "22.553"));
        });
        a.findViewById(R.id.btn_seek_player).performClick();
        List<Double> shown = new ArrayList<>();
        waitFor(() -> {
            double t = map.getCameraPosition().target.latitude;
            if (shown.isEmpty() || shown.get(shown.size() - 1) != t) shown.add(t);
            return a.getString(R.string.home_player_finish).equals(ShadowToast.getTextOfLatestToast());
        });
        assertTrue(shown.toString(), shown.containsAll(List.of(22.5431, 22.5440, 22.5530)));
        assertTrue(shown.indexOf(22.5440) > shown.indexOf(22.5431) && shown.indexOf(22.5530) > shown.indexOf(22.5440));
    }
}
