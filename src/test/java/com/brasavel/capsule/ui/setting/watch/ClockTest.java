package com.brasavel.capsule.ui.setting.watch;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.widget.CustomAlertDialog;
import com.brasavel.widget.wheel.WheelView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClockTest extends WatchScreenTest {

    private static String row(ClockListActivity a, int position) {
        ListView list = (ListView) a.findViewById(R.id.listView);
        TextView time = (TextView) list.getChildAt(position).findViewById(R.id.clock_list_tv_time);
        TextView detail = (TextView) list.getChildAt(position).findViewById(R.id.clock_list_tv_detail);
        return time.getText() + " " + detail.getText();
    }

    private static int rows(ClockListActivity a) {
        return ((ListView) a.findViewById(R.id.listView)).getAdapter().getCount();
    }

    /** Opens the settings screen the list started, lets the test change it, saves and hands the result back. */
    private ClockSettingActivity openSetting(ClockListActivity list) {
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        return start(ClockSettingActivity.class, started);
    }

    private void save(ClockListActivity list, ClockSettingActivity setting) {
        clickRight(setting);
        assertTrue(setting.isFinishing());
        shadowOf(list).receiveResult(new Intent(list, ClockSettingActivity.class), shadowOf(setting).getResultCode(),
                shadowOf(setting).getResultIntent());
    }

    private static void pickDays(ClockSettingActivity s, int... days) {
        for (int d : days) {
            ((CheckBox) s.findViewById(s.getResources().getIdentifier("watch_set_rang_chk" + d, "id",
                    s.getPackageName()))).setChecked(true);
        }
    }

    @Test
    public void alarmsAreListedAddedEditedSwitchedAndDeleted() {
        signInAs("13800000001");
        ClockListActivity a = start(ClockListActivity.class, extras(101));
        waitFor(() -> rows(a) == 1);
        idle(100);
        assertTrue(row(a, 0).endsWith("School , Weekdays"));

        // add 07:05 "Swim" on Monday and Wednesday
        clickRight(a);
        ClockSettingActivity s = openSetting(a);
        ((EditText) s.findViewById(R.id.clock_set_edt_tag)).setText("Swim");
        ((WheelView) s.findViewById(R.id.clock_set_wheel_hour)).setCurrentItem(7, true);
        ((WheelView) s.findViewById(R.id.clock_set_wheel_minute)).setCurrentItem(5, true);
        idle(1000);
        pickDays(s, 1, 3);
        save(a, s);
        waitFor(() -> rows(a) == 2);
        idle(100);
        assertEquals("07:05 Swim , Mon Wed ", row(a, 0));
        ClockListActivity b = reopen(2);
        assertEquals("07:05 Swim , Mon Wed ", row(b, 1));

        // edit the new alarm's name
        ((ListView) a.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        s = openSetting(a);
        assertEquals("Swim", ((EditText) s.findViewById(R.id.clock_set_edt_tag)).getText().toString());
        ((EditText) s.findViewById(R.id.clock_set_edt_tag)).setText("Pool");
        save(a, s);
        waitFor(() -> row(a, 0).contains("Pool"));

        // switch it off, then delete it
        onOff(a, 0).performClick();
        idle(500);
        b = reopen(2);
        int pool = row(b, 0).contains("Pool") ? 0 : 1;
        assertFalse(onOff(b, pool).isChecked());
        assertTrue(onOff(b, 1 - pool).isChecked());
        swipeMenu((ListView) a.findViewById(R.id.listView), 0, "Delete");
        ((CustomAlertDialog) dialog()).findViewById(R.id.btn_alert_right).performClick();
        waitFor(() -> rows(a) == 1);
        reopen(1);
    }

    @Test
    public void repeatDaysShowAsNamedGroupsOrDayNames() {
        signInAs("13800000001");
        ClockListActivity a = start(ClockListActivity.class, extras(101));
        waitFor(() -> rows(a) == 1);
        for (int[] days : new int[][]{{}, {0, 6}, {0, 1, 2, 3, 4, 5, 6}}) {
            clickRight(a);
            ClockSettingActivity s = openSetting(a);
            ((EditText) s.findViewById(R.id.clock_set_edt_tag)).setText("A" + days.length);
            pickDays(s, days);
            save(a, s);
            int n = rows(a);
            waitFor(() -> rows(a) == n + 1);
        }
        ClockListActivity b = reopen(4);
        String all = row(b, 0) + "|" + row(b, 1) + "|" + row(b, 2) + "|" + row(b, 3);
        assertTrue(all, all.contains("A0|") || all.endsWith("A0"));
        assertTrue(all, all.contains("A2 , Weekends"));
        assertTrue(all, all.contains("A7 , Every day"));
        assertFalse(all, all.contains("A0 ,"));
    }

    /** The alarms as a newly opened list shows them from the server. */
    private ClockListActivity reopen(int count) {
        ClockListActivity b = start(ClockListActivity.class, extras(101));
        waitFor(() -> rows(b) == count);
        idle(100);
        return b;
    }

    private static CheckBox onOff(ClockListActivity a, int position) {
        return (CheckBox) ((ListView) a.findViewById(R.id.listView)).getChildAt(position).findViewById(R.id.clock_list_chk_onoff);
    }
}
