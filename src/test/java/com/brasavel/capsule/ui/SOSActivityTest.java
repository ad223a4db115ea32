package com.brasavel.capsule.ui;

import android.app.Dialog;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavel.capsule.OlderTest;
import com.brasavel.capsule.R;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.ui.setting.watch.InviteFollowActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SOSActivityTest extends OlderTest {

    @Test
    public void listAddDeleteReorderAndCancelAFollower() {
        oldSignIn("13800000001", 101);
        SOSActivity a = Robolectric.buildActivity(SOSActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.lv_soslist);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("13800000001", text(list, 0, R.id.tv_number));
        assertEquals(a.getString(R.string.isadmin), text(list, 0, R.id.tv_admin));
        assertEquals("2", text(list, 1, R.id.iv_isnumber));

        // reorder: Tom's number becomes the watch's SOS number 1, which the watch is told by SMS
        shadowOf(list).performItemClick(1);
        dialogView(R.id.ll_set_number1).performClick();
        waitFor(() -> "13800000002".equals(text(list, 0, R.id.tv_number)));
        assertEquals("1", text(list, 0, R.id.iv_isnumber));
        assertEquals("13800000001,u_sms_phone,1@13800000002",
                shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

        // add: the menu opens the add form, whose OK reloads the list
        a.findViewById(R.id.ib_add_number).performClick();
        dialogView(R.id.ll_add_sos).performClick();
        Intent add = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SOSAddActivity.class.getName(), add.getComponent().getClassName());
        call(cb -> SWHttpApi.addSOSNumber(cb, "101", "Grandpa", "13900000009"));
        shadowOf(a).receiveResult(add, SOSActivity.RESULT_OK, add);
        waitFor(() -> list.getAdapter().getCount() == 3);

        // the invite row opens the built invite screen
        a.findViewById(R.id.ib_add_number).performClick();
        dialogView(R.id.ll_yaoqing).performClick();
        assertEquals(InviteFollowActivity.class.getName(),
                shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // delete the added number; the member's own number stays
        shadowOf(list).performItemClick(2);
        dialogView(R.id.ll_delete).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        shadowOf(list).performItemClick(1);
        dialogView(R.id.ll_delete).performClick();
        assertEquals(a.getString(R.string.sos_number_delete_self), ShadowToast.getTextOfLatestToast());

        // cancel the follower: confirm, and Tom no longer follows the watch
        shadowOf(list).performItemClick(0);
        dialogView(R.id.ll_delete).performClick();
        ((Button) dialogView(R.id.btn_add)).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertFalse(server.store().holderById(101).followers.contains(2L));
    }

    @Test
    public void aFollowerOnlySeesTheList() {
        oldSignIn("13800000002", 101);
        SOSActivity a = Robolectric.buildActivity(SOSActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.lv_soslist);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(android.view.View.GONE, a.findViewById(R.id.ib_add_number).getVisibility());
        shadowOf(list).performItemClick(0);
        assertEquals(a.getString(R.string.administrator_permissions), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherHoldersScreenDoesNotShowTheNumbersKeptForTheFirst() {
        oldSignIn("13800000001", 101);
        ListView first = (ListView) Robolectric.buildActivity(SOSActivity.class).setup().get().findViewById(R.id.lv_soslist);
        waitFor(() -> first.getAdapter() != null && first.getAdapter().getCount() == 2);

        // the second holder's list cannot be fetched: nothing kept for the first is shown for it
        oldSignIn("13800000001", 102);
        System.setProperty(com.brasavel.capsule.http.BaseApi.SERVER_PROPERTY, "http://127.0.0.1:1/");
        SOSActivity b = Robolectric.buildActivity(SOSActivity.class).setup().get();
        waitFor(() -> b.getString(R.string.unknown_network_error).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(((ListView) b.findViewById(R.id.lv_soslist)).getAdapter());
    }

    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static android.view.View dialogView(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d.findViewById(id);
    }
}
