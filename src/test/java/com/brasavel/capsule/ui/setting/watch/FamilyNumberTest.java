package com.brasavel.capsule.ui.setting.watch;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavel.capsule.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class FamilyNumberTest extends WatchScreenTest {

    private static void fill(AddFamilyNumberActivity form, String name, String mobile) {
        ((EditText) form.findViewById(R.id.et_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_phone)).setText(mobile);
        form.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void adminAddsEditsMovesAndDeletesNumbers() {
        as("13800000001", 101);
        FamilyNumberActivity a = start(FamilyNumberActivity.class);
        ListView list = rows(a, R.id.listView, 2);
        clickRight(a);
        AddFamilyNumberActivity form = child(a, AddFamilyNumberActivity.class);
        fill(form, "Grandpa", "13900001111");
        waitFor(form::isFinishing);
        back(a, form);
        list = rows(a, R.id.listView, 3);
        assertEquals("3. Grandpa", text(list, 2, R.id.item_name));

        clickRow(list, 2);
        form = child(a, AddFamilyNumberActivity.class);
        fill(form, "Grandad", "13900002222");
        waitFor(form::isFinishing);
        back(a, form);
        waitFor(() -> "13900002222".equals(text((ListView) a.findViewById(R.id.listView), 2, R.id.item_phone)));

        swipeMenu(list, 2, "Up");
        waitFor(() -> "2. Grandad".equals(text((ListView) a.findViewById(R.id.listView), 1, R.id.item_name)));

        swipeMenu(list, 0, "Delete");
        assertEquals(a.getString(R.string.sos_number_delete_self), ShadowToast.getTextOfLatestToast());
        swipeMenu(list, 1, "Delete");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_right).performClick();
        list = rows(a, R.id.listView, 2);
        assertEquals("2. Tom", text(list, 1, R.id.item_name));
    }

    @Test
    public void theFormChecksNamesAndEditedNumbers() {
        as("13800000001", 101);
        AddFamilyNumberActivity add = Robolectric.buildActivity(AddFamilyNumberActivity.class).setup().get();
        fill(add, "", "13900001111");
        assertEquals(add.getString(R.string.add_sos_input_name), ShadowToast.getTextOfLatestToast());
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), AddFamilyNumberActivity.class)
                .putExtra("name", "Tom").putExtra("phonenumber", "13800000002");
        AddFamilyNumberActivity form = Robolectric.buildActivity(AddFamilyNumberActivity.class, edit).setup().get();
        fill(form, "Tom", "12ab");
        assertEquals(form.getString(R.string.register_first_step_false_number), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void aFollowerOnlyReadsTheNumbers() {
        as("13800000002", 101);
        FamilyNumberActivity a = start(FamilyNumberActivity.class);
        ListView list = rows(a, R.id.listView, 2);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.act_abs_btn_right).getVisibility());
        clickRow(list, 1);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void membersAndNumbersTogetherInviteOrAddFromTheTitle() {
        as("13800000001", 101);
        FollowMemberAndFamilyNumberActivity a = start(FollowMemberAndFamilyNumberActivity.class);
        rows(a, R.id.listView, 2);
        assertEquals(a.getString(R.string.family_members), ((TextView) a.findViewById(R.id.act_abs_tv_title)).getText().toString());
        clickRight(a);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        InviteFollowActivity invite = child(a, InviteFollowActivity.class);
        ((EditText) invite.findViewById(R.id.et_invite_follow_phone)).setText("13800000003");
        invite.findViewById(R.id.ActInvite_CommitBtn).performClick();
        waitFor(invite::isFinishing);
        back(a, invite);
        ListView list = rows(a, R.id.listView, 3);
        assertEquals("3. Ann", text(list, 2, R.id.item_name));

        clickRight(a);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        child(a, AddFamilyNumberActivity.class);
    }
}
