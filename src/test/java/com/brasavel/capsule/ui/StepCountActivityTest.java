package com.brasavel.capsule.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.ServerTest;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.User;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


import java.time.Duration;

import stubserver.HomeApi;

import static org.junit.Assert.assertEquals;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StepCountActivityTest extends ServerTest {

    @After
    public void normalFrames() {
        ShadowChoreographer.reset();
    }

    private StepCountActivity open(String mobile, long holderId) {
        // the screen re-sizes its ring on every layout pass, as a device would once per frame
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        User user = signIn(mobile);
        HolderBean holder = null;
        for (HolderBean h : loadHolders()) {
            if (h.getHolderId() == holderId) holder = h;
        }
        Intent intent = new Intent().putExtra("current_holder", holder).putExtra("current_user", user);
        return Robolectric.buildActivity(StepCountActivity.class, intent).setup().get();
    }

    private static String text(StepCountActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String goal(StepCountActivity a) {
        Object target = ReflectionHelpers.getField(a.findViewById(R.id.progressbar), "textStepTarget");
        return String.valueOf(target);
    }

    @Test
    public void showsTodaysStepsAndTheAdminSetsANewGoal() {
        StepCountActivity a = open("13800000001", 101);
        idle(32);
        drawn(a);
        waitFor(() -> !text(a, R.id.tv_distance).isEmpty() && !text(a, R.id.step_number).isEmpty());
        idle(32);
        drawn(a);
        assertEquals("3.66", text(a, R.id.tv_distance));
        assertEquals("156.90", text(a, R.id.tv_calory));
        assertEquals("11430", text(a, R.id.step_number));
        assertEquals(a.getString(R.string.home_today), text(a, R.id.tvCalendar));
        assertEquals("8000", goal(a));

        a.findViewById(R.id.act_abs_btn_right).performClick();
        PopupWindow menu = ReflectionHelpers.getField(a, "menu");
        menu.getContentView().findViewById(R.id.menu_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // a goal longer than a number can hold is refused with the hint, the dialog staying
        ((EditText) dialog.findViewById(R.id.et_goal)).setText("99999999999");
        dialog.findViewById(R.id.bt_ok).performClick();
        assertEquals(a.getString(R.string.input_target), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_goal)).setText("12000");
        dialog.findViewById(R.id.bt_ok).performClick();
        waitFor(() -> "12000".equals(goal(a)));
        assertEquals(Integer.valueOf(12000), HomeApi.of(server.store()).goals.get(101L));
    }

    @Test
    public void earlierDaysAndAFollowerWithoutTheGoalEntry() {
        StepCountActivity a = open("13800000002", 101);
        waitFor(() -> !text(a, R.id.tv_distance).isEmpty());
        a.findViewById(R.id.tvLastDay).performClick();
        waitFor(() -> "4.34".equals(text(a, R.id.tv_distance)));
        assertEquals(true, a.findViewById(R.id.tvNextDay).isClickable());
        a.findViewById(R.id.act_abs_btn_right).performClick();
        PopupWindow menu = ReflectionHelpers.getField(a, "menu");
        assertEquals(View.GONE, menu.getContentView().findViewById(R.id.menu_delete).getVisibility());
        // closed, so no frame of the next test lays it out against this one's screen
        menu.dismiss();
    }
}
