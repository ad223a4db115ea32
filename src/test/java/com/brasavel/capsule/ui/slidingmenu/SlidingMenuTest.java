package com.brasavel.capsule.ui.slidingmenu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.ui.MessageActivity;
import com.brasavel.capsule.ui.SOSActivity;
import com.brasavel.capsule.ui.ScanResultActivity;
import com.brasavel.capsule.ui.setting.AboutCapsuleActivity;
import com.brasavel.capsule.ui.setting.watch.FollowMemberActivity;
import com.brasavel.capsule.ui.setting.watch.InviteFollowActivity;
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

    /** Holder 101's watch is of type "2", whose menu lists the SOS numbers instead of the followers; Ann follows 102. */
    @Override
    protected void changeData(JsonObject data) {
        for (JsonElement w : data.getAsJsonArray("watches")) {
            if (w.getAsJsonObject().get("imei").getAsString().equals("860000000000101")) {
                w.getAsJsonObject().addProperty("deviceType", "2");
            }
        }
        data.getAsJsonArray("holders").get(1).getAsJsonObject().getAsJsonArray("followers").add(3);
    }

    private static String opened(MainActivity a, View menu, int entry) {
        menu.findViewById(entry).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    /** The screen the menu entry opens, started with the intent the menu gave. */
    private static <T extends Activity> T open(MainActivity a, View menu, int entry, Class<T> screen) {
        menu.findViewById(entry).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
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
        // the current holder's zones
        ListView zones = (ListView) open(a, menu, R.id.security_layout, SecurityZoneListActivity.class)
                .findViewById(R.id.listView);
        waitFor(() -> zones.getChildCount() == 1);
        assertEquals("Home", rowText(zones, 0, R.id.security_item_address_name));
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
        FollowMemberActivity follow = open(a, menu, R.id.follow_member_layout, FollowMemberActivity.class);
        ListView followers = (ListView) follow.findViewById(R.id.follow_member_listview);
        waitFor(() -> followers.getChildCount() == 2);
        assertEquals("Ann", rowText(followers, 1, R.id.item_name));
        // the admin invites Tom to follow Grandma
        follow.findViewById(R.id.act_abs_btn_right).performClick();
        InviteFollowActivity invite = Robolectric.buildActivity(InviteFollowActivity.class,
                shadowOf(follow).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) invite.findViewById(R.id.et_invite_follow_phone)).setText("13800000002");
        invite.findViewById(R.id.ActInvite_CommitBtn).performClick();
        waitFor(invite::isFinishing);
        assertTrue(server.store().holderById(102).followers.contains(2L));
    }
}
