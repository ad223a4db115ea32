package com.brasavel.capsule.ui.setting.watch;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavel.capsule.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class WiFiSettingActivityTest extends WatchScreenTest {

    private static String ssids(WiFiSettingActivity a) {
        ListView list = (ListView) a.findViewById(R.id.listView);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            sb.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_wifi_ssid)).getText()).append(';');
        }
        return sb.toString();
    }

    private static void fill(Dialog d, String ssid, String password) {
        ((EditText) d.findViewById(R.id.et_ssid)).setText(ssid);
        ((EditText) d.findViewById(R.id.et_password)).setText(password);
        d.findViewById(R.id.btn_alert_right).performClick();
    }

    private static void settle(WiFiSettingActivity a, String expected) {
        waitFor(() -> {
            idle(50);
            return expected.equals(ssids(a));
        });
    }

    @Test
    public void networksAreAddedEditedAndDeleted() {
        signInAs("13800000001");
        WiFiSettingActivity a = start(WiFiSettingActivity.class, extras(101));
        waitFor(() -> a.findViewById(R.id.noDataLayout).getVisibility() == View.VISIBLE);

        clickRight(a);
        fill(dialog(), "", "x");
        assertEquals(a.getString(R.string.wifi_ssid_empty), ShadowToast.getTextOfLatestToast());
        fill(dialog(), "Home", "secret1");
        settle(a, "Home;");
        clickRight(a);
        fill(dialog(), "School", "secret2");
        settle(a, "Home;School;");

        ((ListView) a.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        assertEquals("secret1", ((EditText) dialog().findViewById(R.id.et_password)).getText().toString());
        fill(dialog(), "Home5G", "secret3");
        settle(a, "Home5G;School;");

        swipeMenu((ListView) a.findViewById(R.id.listView), 1, "Delete");
        settle(a, "Home5G;");

        WiFiSettingActivity b = start(WiFiSettingActivity.class, extras(101));
        settle(b, "Home5G;");
        ((ListView) b.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        assertEquals("secret3", ((EditText) dialog().findViewById(R.id.et_password)).getText().toString());
    }
}
