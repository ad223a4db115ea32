package com.brasavel.capsule.ui.slidingmenu;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brasavel.capsule.R;
import com.brasavel.capsule.ui.MessageActivity;
import com.brasavel.capsule.ui.SOSActivity;
import com.brasavel.capsule.ui.ScanResultActivity;
import com.brasavel.capsule.ui.setting.AboutCapsuleActivity;
import com.brasavel.capsule.ui.setting.watch.FollowMemberActivity;
import com.brasavel.capsule.ui.setting.watch.SecurityZoneListActivity;
import com.brasavel.capsule.utils.App;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SlidingMenuTest extends OlderHomeTest {

    /** Holder 101's watch is of type "2", whose menu lists the SOS numbers instead of the followers. */
    @Override
    protected void changeData(JsonObject data) {
        for (JsonElement w : data.getAsJsonArray("watches")) {
            if (w.getAsJsonObject().get("imei").getAsString().equals("860000000000101")) {
                w.getAsJsonObject().addProperty("deviceType", "2");
            }
        }
    }

    private static String opened(MainActivity a, View menu, int entry) {
        menu.findViewById(entry).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void theMenuOpensEveryScreenItListsAndSwitchesTheDevice() {
        oldSignIn("13800000001", 101);
        App.updateType(1, true);
        MainActivity a = startMain();
        a.findViewById(R.id.btn_home_userinfo).performClick();
        idle(1000);
        assertTrue(a.getSlidingMenu().isMenuShowing());
        View menu = a.findViewById(R.id.menu_frame);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.sos_layout).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.follow_member_layout).getVisibility());

        assertEquals(SOSActivity.class.getName(), opened(a, menu, R.id.sos_layout));
        assertEquals(SecurityZoneListActivity.class.getName(), opened(a, menu, R.id.security_layout));
        assertEquals(SystemSettingsActivity.class.getName(), opened(a, menu, R.id.app_set_layout));
        assertEquals(ScanResultActivity.class.getName(), opened(a, menu, R.id.add_capsule_layout));
        assertEquals(MyDetailActivity.class.getName(), opened(a, menu, R.id.tv_editorinfo));
        assertEquals(AboutCapsuleActivity.class.getName(), opened(a, menu, R.id.about_layout));
        menu.findViewById(R.id.message_layout).performClick();
        Intent messages = shadowOf(a).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), messages.getComponent().getClassName());
        assertEquals(101, messages.getLongExtra("holderId", 0));

        // the head opens the device switcher; choosing Grandma's watch (type "1") lists her followers
        menu.findViewById(R.id.avatar).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView devices = (ListView) popup.getContentView().findViewById(R.id.popup_menu_listview);
        assertEquals(2, devices.getAdapter().getCount());
        shadowOf(devices).performItemClick(1);
        idle(100);
        assertEquals(102, App.getHolder(a).getHolderId());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.follow_member_layout).getVisibility());
        assertEquals(FollowMemberActivity.class.getName(), opened(a, menu, R.id.follow_member_layout));
    }
}
