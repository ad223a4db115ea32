package com.brasavel.capsule.ui.setting.watch;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.widget.wheel.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WatchSettingAndBaseInfoTest extends WatchScreenTest {

    private static String right(android.app.Activity a, int id) {
        return ((TextView) ((ViewGroup) a.findViewById(id)).getChildAt(1)).getText().toString();
    }

    /** Runs an action and waits for the "Saved" toast it ends with. */
    private static void saved(Runnable action) {
        int toasts = ShadowToast.shownToastCount();
        action.run();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
    }

    private WatchSettingActivity openSettings() {
        WatchSettingActivity a = start(WatchSettingActivity.class, extras(101));
        waitFor(() -> !right(a, R.id.stvSim).isEmpty());
        return a;
    }

    @Test
    public void watchSettingsShowFromTheServerAndEachChangeIsStored() {
        signInAs("13800000001");
        WatchSettingActivity a = openSettings();
        assertEquals("13900000101", right(a, R.id.stvSim));
        assertEquals("GMT+08:00", right(a, R.id.stvTimeZone));
        assertEquals("Ring", right(a, R.id.stvSceneMode));
        LinearLayout params = (LinearLayout) a.findViewById(R.id.llParams);
        assertEquals(2, params.getChildCount());
        assertEquals("Answer calls automatically", ((CheckBox) params.getChildAt(1)).getText().toString());

        saved(() -> a.findViewById(R.id.cbMoveRemind).performClick());
        saved(() -> a.findViewById(R.id.cbStaticOpen).performClick());
        saved(() -> {
            a.findViewById(R.id.stvStaticTime).performClick();
            Dialog d = dialog();
            ((WheelView) d.findViewById(R.id.end_time)).setCurrentItem(23);
            ((WheelView) d.findViewById(R.id.start_time)).setCurrentItem(21);
            d.findViewById(R.id.btn_add).performClick();
        });
        a.findViewById(R.id.stvTimeZone).performClick();
        waitFor(() -> dialog().findViewById(R.id.wv_choose) != null);
        saved(() -> {
            ((WheelView) dialog().findViewById(R.id.wv_choose)).setCurrentItem(3);
            dialog().findViewById(R.id.setting_ok).performClick();
        });
        saved(() -> {
            a.findViewById(R.id.stvSim).performClick();
            ((EditText) dialog().findViewById(R.id.et_input)).setText("13911112222");
            dialog().findViewById(R.id.btn_alert_right).performClick();
        });
        saved(() -> params.getChildAt(1).performClick());
        assertEquals("13911112222", DBAdapter.getHolderById(a, 101).getSim());

        WatchSettingActivity b = openSettings();
        assertTrue(((CheckBox) b.findViewById(R.id.cbMoveRemind)).isChecked());
        assertTrue(((CheckBox) b.findViewById(R.id.cbStaticOpen)).isChecked());
        assertEquals("21:00-23:00", right(b, R.id.stvStaticTime));
        assertEquals("GMT+09:00", right(b, R.id.stvTimeZone));
        assertEquals("13911112222", right(b, R.id.stvSim));
        LinearLayout stored = (LinearLayout) b.findViewById(R.id.llParams);
        assertFalse(((CheckBox) stored.getChildAt(0)).isChecked());
        assertTrue(((CheckBox) stored.getChildAt(1)).isChecked());

        b.findViewById(R.id.stvSceneMode).performClick();
        Intent scene = shadowOf(b).getNextStartedActivity();
        assertEquals(SceneModeActivity.class.getName(), scene.getComponent().getClassName());
        assertEquals(101, ((com.brasavel.capsule.bean.HolderBean) scene.getSerializableExtra("current_holder")).getHolderId());
    }

    @Test
    public void holderBaseInfoShowsFromTheServerAndIsSaved() {
        signInAs("13800000001");
        onServer(101).height = "120";
        HolderBaseInfoActivity a = start(HolderBaseInfoActivity.class,
                new Intent().putExtra("current_holder", holder(101)));
        waitFor(() -> "Boy".equals(right(a, R.id.stvSex)));
        assertEquals("Xiaoming", right(a, R.id.stvName));
        assertEquals("120cm", right(a, R.id.stvHeight));

        a.findViewById(R.id.stvName).performClick();
        ((EditText) dialog().findViewById(R.id.et_input)).setText("Xiaohong");
        dialog().findViewById(R.id.btn_alert_right).performClick();
        a.findViewById(R.id.stvSex).performClick();
        ((WheelView) dialog().findViewById(R.id.wv_choose)).setCurrentItem(1);
        dialog().findViewById(R.id.setting_ok).performClick();
        a.findViewById(R.id.stvHeight).performClick();
        assertEquals(50, ((WheelView) dialog().findViewById(R.id.wv_choose)).getCurrentItem());
        ((WheelView) dialog().findViewById(R.id.wv_choose)).setCurrentItem(61);
        dialog().findViewById(R.id.setting_ok).performClick();
        a.findViewById(R.id.stvBirthday).performClick();
        ((WheelView) dialog().findViewById(R.id.wv_year)).setCurrentItem(2015 - 1900);
        ((WheelView) dialog().findViewById(R.id.wv_month)).setCurrentItem(5);
        ((WheelView) dialog().findViewById(R.id.wv_day)).setCurrentItem(8);
        dialog().findViewById(R.id.okbtn).performClick();
        assertEquals("2015-06-09", right(a, R.id.stvBirthday));

        clickRight(a);
        waitFor(a::isFinishing);
        assertEquals("Xiaohong", onServer(101).holderName);
        assertEquals("female", onServer(101).sex);
        assertEquals("131", onServer(101).height);
        assertEquals("2015-06-09", onServer(101).birthday);
        assertEquals("Xiaohong", DBAdapter.getHolderById(a, 101).getHolderName());
        assertFalse(DBAdapter.getHolderById(a, 101).isBoy());
    }
}
