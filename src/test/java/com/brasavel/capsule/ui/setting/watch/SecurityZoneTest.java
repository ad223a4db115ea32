package com.brasavel.capsule.ui.setting.watch;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brasavel.capsule.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        assertEquals("Home 1 Garden Road | 500 m", row(a, 0));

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
        assertEquals("Grandpa's 1 Garden Road | 800 m", row(b, 0));
        assertFalse(((CheckBox) open(b, 0).findViewById(R.id.cb_zone_open)).isChecked());

        swipeMenu((ListView) b.findViewById(R.id.listView), 0, "Delete");
        dialog().findViewById(R.id.btn_alert_right).performClick();
        waitFor(() -> b.findViewById(R.id.noDataLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, list().findViewById(R.id.noDataLayout).getVisibility());
    }
}
