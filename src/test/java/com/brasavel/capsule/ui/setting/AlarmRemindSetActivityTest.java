package com.brasavel.capsule.ui.setting;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.ServerTest;
import com.brasavel.capsule.database.AppSetDB;
import com.brasavel.widget.wheel.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AlarmRemindSetActivityTest extends ServerTest {

    private AlarmRemindSetActivity start() {
        signIn("13800000001");
        return Robolectric.buildActivity(AlarmRemindSetActivity.class).setup().get();
    }

    private static String time(AlarmRemindSetActivity a) {
        return ((TextView) a.findViewById(R.id.tv_dtime)).getText().toString();
    }

    @Test
    public void doNotDisturbHoursAndForcedRingAreStoredAndShownAgain() {
        AlarmRemindSetActivity a = start();
        assertTrue(((CheckBox) a.findViewById(R.id.ck_open_switch)).isChecked());
        a.findViewById(R.id.ll_dtime).performClick();
        Dialog range = ShadowDialog.getLatestDialog();
        ((WheelView) range.findViewById(R.id.start_time)).setCurrentItem(8);
        ((WheelView) range.findViewById(R.id.end_time)).setCurrentItem(18);
        range.findViewById(R.id.btn_add).performClick();
        assertEquals("08:00-18:00", AppSetDB.getDisturbTime(a));
        assertEquals("From 08:00 to 18:00", time(a));

        a.findViewById(R.id.rl_mdr).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.ll_dtime).getVisibility());
        a.findViewById(R.id.ck_voice_switch).performClick();

        AlarmRemindSetActivity b = Robolectric.buildActivity(AlarmRemindSetActivity.class).setup().get();
        assertFalse(((CheckBox) b.findViewById(R.id.ck_open_switch)).isChecked());
        assertEquals(View.GONE, b.findViewById(R.id.ll_dtime).getVisibility());
        assertFalse(((CheckBox) b.findViewById(R.id.ck_voice_switch)).isChecked());
        assertEquals("From 08:00 to 18:00", time(b));
    }

    @Test
    public void hoursThatPassMidnightOrMeetAreReadAsEndingTheNextDay() {
        signIn("13800000001");
        String[][] cases = {{"22:00-06:00", "From 22:00 to 06:00 the next day"},
                {"08:00-08:00", "From 08:00 to 08:00 the next day"}, {"00:00-23:00", "From 00:00 to 23:00"}};
        for (String[] c : cases) {
            AppSetDB.setDisturbTime(org.robolectric.RuntimeEnvironment.getApplication(), c[0]);
            assertEquals(c[1], time(Robolectric.buildActivity(AlarmRemindSetActivity.class).setup().get()));
        }
    }
}
