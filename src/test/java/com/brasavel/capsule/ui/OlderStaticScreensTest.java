package com.brasavel.capsule.ui;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.brasavel.capsule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OlderStaticScreensTest {

    @Test
    public void staticAndEmailScreensShowAndGoBack() {
        CapsuleWebsiteActivity site = Robolectric.buildActivity(CapsuleWebsiteActivity.class).setup().get();
        WebView web = (WebView) site.findViewById(R.id.webview);
        assertEquals("http://www.vendor.example", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, site.findViewById(R.id.progressbar).getVisibility());

        for (Class<? extends Activity> c : java.util.List.of(CapsuleInstallDescActivity.class,
                CapsulePrivacyDescActivity.class, CapsuleWebsiteActivity.class, RegisterEmailOneActivity.class,
                RegisterEmailTwoActivity.class)) {
            Activity a = Robolectric.buildActivity(c).setup().get();
            a.findViewById(R.id.back_button).performClick();
            assertTrue(c.getSimpleName(), a.isFinishing());
        }
    }
}
