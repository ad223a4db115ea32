package com.brasavel.capsule.ui.setting;

import android.widget.EditText;
import android.widget.RadioGroup;

import com.brasavel.capsule.R;
import com.brasavel.capsule.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.SettingApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FeedBackActivityTest extends ServerTest {

    private List<SettingApi.Feedback> feedbacks() {
        return SettingApi.of(server.store()).feedbacks;
    }

    private FeedBackActivity start() {
        signIn("13800000001");
        loadHolders();
        return Robolectric.buildActivity(FeedBackActivity.class).setup().get();
    }

    @Test
    public void chosenTypeAndTextAreSent() {
        FeedBackActivity a = start();
        ((RadioGroup) a.findViewById(R.id.radiogroup)).check(R.id.rb_location);
        ((EditText) a.findViewById(R.id.et_content)).setText("  The map is late  ");
        assertTrue(a.findViewById(R.id.btn_submit).isEnabled());
        a.findViewById(R.id.btn_submit).performClick();
        waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.set_advice_info_hint), ShadowToast.getTextOfLatestToast());
        SettingApi.Feedback f = feedbacks().get(0);
        assertEquals("2", f.suggestType);
        assertEquals("The map is late", f.suggestContext);
        assertEquals("13800000001", f.mobile);
        assertEquals("860000000000101", f.imei);
        assertEquals("Android", f.phoneSystem);
    }

    @Test
    public void emptyTextShowsItsMessageAndSendsNothing() {
        FeedBackActivity a = start();
        assertFalse(a.findViewById(R.id.btn_submit).isEnabled());
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals(a.getString(R.string.set_feedback_remind), ShadowToast.getTextOfLatestToast());
        idle(500);
        assertTrue(feedbacks().isEmpty());
        assertFalse(a.isFinishing());
    }

    @Test
    public void noTypeChosenSendsSixAndARefusalKeepsTheScreen() {
        FeedBackActivity a = start();
        EditText content = (EditText) a.findViewById(R.id.et_content);
        // spaces only: enabled, but trimmed to nothing, so the reminder shows and nothing is sent
        content.setText("   ");
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals(a.getString(R.string.set_feedback_remind), ShadowToast.getTextOfLatestToast());
        idle(500);
        assertTrue(feedbacks().isEmpty());
        assertFalse(a.isFinishing());
        content.setText("Hello");
        a.findViewById(R.id.btn_submit).performClick();
        waitFor(a::isFinishing);
        assertEquals("6", feedbacks().get(0).suggestType);
    }
}
