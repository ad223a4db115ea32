package com.brasavel.capsule.ui.setting.watch;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brasavel.capsule.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WatchSetTimeRangeActivityTest extends WatchScreenTest {

    private WatchSetTimeRangeActivity open(int type) {
        WatchSetTimeRangeActivity a = start(WatchSetTimeRangeActivity.class, extras(101).putExtra("type", type));
        waitFor(() -> dialog() == null || !dialog().isShowing());
        return a;
    }

    private static void pick(WatchSetTimeRangeActivity a, int rangeId, int sh, int sm, int eh, int em) {
        a.findViewById(rangeId).performClick();
        Dialog d = dialog();
        ((com.brasavel.widget.wheel.WheelView) d.findViewById(R.id.start_hour)).setCurrentItem(sh);
        ((com.brasavel.widget.wheel.WheelView) d.findViewById(R.id.start_minute)).setCurrentItem(sm);
        ((com.brasavel.widget.wheel.WheelView) d.findViewById(R.id.end_hour)).setCurrentItem(eh);
        ((com.brasavel.widget.wheel.WheelView) d.findViewById(R.id.end_minute)).setCurrentItem(em);
        d.findViewById(R.id.btn_add).performClick();
    }

    private static String text(WatchSetTimeRangeActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static CheckBox day(WatchSetTimeRangeActivity a, int i) {
        return (CheckBox) a.findViewById(a.getResources().getIdentifier("watch_set_rang_chk" + i, "id", a.getPackageName()));
    }

    @Test
    public void classModeAndCareTimeAreStoredAndShownAgain() {
        signInAs("13800000001");
        WatchSetTimeRangeActivity a = open(0);
        assertEquals(a.getString(R.string.disbale_when_in_class), title(a));
        pick(a, R.id.watch_set_rang_am, 8, 30, 11, 45);
        pick(a, R.id.watch_set_rang_pm, 14, 0, 16, 20);
        day(a, 1).performClick();
        day(a, 5).performClick();
        a.findViewById(R.id.watch_set_rang_status).performClick();
        clickRight(a);
        waitFor(a::isFinishing);

        WatchSetTimeRangeActivity b = open(0);
        assertEquals("08:30-11:45", text(b, R.id.watch_set_rang_am));
        assertEquals("14:00-16:20", text(b, R.id.watch_set_rang_pm));
        assertTrue(day(b, 1).isChecked() && day(b, 5).isChecked());
        assertFalse(day(b, 0).isChecked() || day(b, 2).isChecked());
        assertTrue(((CheckBox) b.findViewById(R.id.watch_set_rang_status)).isChecked());

        // care time is a setting of its own
        WatchSetTimeRangeActivity c = open(1);
        assertEquals(a.getString(R.string.focus_time), title(c));
        assertFalse(((CheckBox) c.findViewById(R.id.watch_set_rang_status)).isChecked());
        pick(c, R.id.watch_set_rang_pm, 18, 0, 20, 0);
        day(c, 6).performClick();
        clickRight(c);
        waitFor(c::isFinishing);
        WatchSetTimeRangeActivity d = open(1);
        assertEquals("18:00-20:00", text(d, R.id.watch_set_rang_pm));
        assertTrue(day(d, 6).isChecked());
        assertEquals("08:30-11:45", text(open(0), R.id.watch_set_rang_am));
    }

    @Test
    public void aRangeMustEndAfterItStarts() {
        signInAs("13800000001");
        WatchSetTimeRangeActivity a = open(0);
        String before = text(a, R.id.watch_set_rang_am);
        pick(a, R.id.watch_set_rang_am, 10, 0, 9, 59);
        assertEquals(a.getString(R.string.time_range_error), ShadowToast.getTextOfLatestToast());
        pick(a, R.id.watch_set_rang_am, 10, 15, 10, 15);
        assertEquals(before, text(a, R.id.watch_set_rang_am));
        pick(a, R.id.watch_set_rang_am, 10, 15, 10, 16);
        assertEquals("10:15-10:16", text(a, R.id.watch_set_rang_am));
    }
}
