package com.brasavel.capsule.ui.setting;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.ui.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutCapsuleActivityTest {

    private static Intent clickAndGetStarted(AboutCapsuleActivity a, int id) {
        assertTrue(a.findViewById(id).performClick());
        return shadowOf(a).getNextStartedActivity();
    }

    private static void assertWebPage(AboutCapsuleActivity a, Intent started, int url, int title) {
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(a.getString(url), started.getStringExtra("url"));
        assertEquals(a.getString(title), started.getStringExtra("title"));
    }

    @Test
    public void eachRowReacts() {
        AboutCapsuleActivity a = Robolectric.buildActivity(AboutCapsuleActivity.class).setup().get();
        assertEquals("Capsule v1.0", ((TextView) a.findViewById(R.id.version_name)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.ll_facebook).getVisibility());

        Intent rate = clickAndGetStarted(a, R.id.ll_rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.brasavel.capsule", rate.getDataString());

        assertWebPage(a, clickAndGetStarted(a, R.id.ll_gfwz), R.string.about_gfwz_html, R.string.about_gfwz);
        assertWebPage(a, clickAndGetStarted(a, R.id.ll_gfwb), R.string.about_gfwb_html, R.string.about_gfwb);
        assertWebPage(a, clickAndGetStarted(a, R.id.ll_use_protocol), R.string.set_user_install_html,
                R.string.set_user_install_xieyi);

        assertTrue(a.findViewById(R.id.ll_gfwx).performClick());
        Dialog weixin = ShadowDialog.getLatestDialog();
        assertTrue(weixin.isShowing());
        weixin.findViewById(R.id.btn_cancel).performClick();
        assertFalse(weixin.isShowing());
    }
}
