package com.brasavel.capsule.ui.setting.watch;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.HolderMembersForBaby2;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.http.SWHttpApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FollowMembersTest extends WatchScreenTest {

    private Store.Holder serverHolder(long id) {
        return server.store().holderById(id);
    }

    private long memberId(String mobile) {
        return server.store().memberByMobile(mobile).id;
    }

    private static void confirmDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btn_alert_right).performClick();
    }

    @Test
    public void firstGenerationAdminInvitesAndRemovesFollowers() {
        as("13800000001", 101);
        FollowMember4Gen1Activity a = start(FollowMember4Gen1Activity.class);
        ListView list = rows(a, R.id.listView, 2);
        assertEquals("Lily", text(list, 0, R.id.item_name));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.tv_admin).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.tv_admin).getVisibility());

        clickRight(a);
        InviteFollowActivity invite = child(a, InviteFollowActivity.class);
        ((EditText) invite.findViewById(R.id.et_invite_follow_phone)).setText("13800000003");
        invite.findViewById(R.id.ActInvite_CommitBtn).performClick();
        waitFor(invite::isFinishing);
        back(a, invite);
        list = rows(a, R.id.listView, 3);
        assertTrue(serverHolder(101).followers.contains(memberId("13800000003")));

        swipeMenu(list, 1, "Delete");
        confirmDialog();
        rows(a, R.id.listView, 2);
        assertFalse(serverHolder(101).followers.contains(memberId("13800000002")));
    }

    @Test
    public void inviteChecksTheNumberAndTheServerAnswer() {
        as("13800000001", 101);
        InviteFollowActivity invite = Robolectric.buildActivity(InviteFollowActivity.class).setup().get();
        EditText phone = (EditText) invite.findViewById(R.id.et_invite_follow_phone);
        View send = invite.findViewById(R.id.ActInvite_CommitBtn);
        phone.setText("12345");
        send.performClick();
        assertEquals(invite.getString(R.string.register_first_step_false_number), ShadowToast.getTextOfLatestToast());
        phone.setText("13800000001");
        send.performClick();
        assertEquals(invite.getString(R.string.invite_self), ShadowToast.getTextOfLatestToast());
        // not registered, then already following
        phone.setText("13900009999");
        send.performClick();
        waitFor(() -> invite.getString(R.string.no_has_member).equals(ShadowToast.getTextOfLatestToast()));
        phone.setText("13800000002");
        send.performClick();
        waitFor(() -> invite.getString(R.string.has_invitation).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(invite.isFinishing());
    }

    @Test
    public void aFollowerSeesTheMembersButOnlyLeavesItself() {
        serverHolder(101).followers.add(memberId("13800000003"));
        as("13800000002", 101);
        FollowMember4Gen1Activity g1 = start(FollowMember4Gen1Activity.class);
        ListView list = rows(g1, R.id.listView, 3);
        assertEquals(View.INVISIBLE, g1.findViewById(R.id.act_abs_btn_right).getVisibility());
        ArrayList<View> menu = new ArrayList<View>();
        ((ViewGroup) list.getChildAt(2)).findViewsWithText(menu, "Delete", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(menu.isEmpty());
        FollowMember4Gen2Activity g2 = start(FollowMember4Gen2Activity.class);
        clickRow(rows(g2, R.id.listView, 3), 2);
        assertNull(shadowOf(g2).getNextStartedActivity());

        ReturnBean<?> other = call(cb -> SWHttpApi.admincancelAttention(cb, 101, "13800000003", user.getId()));
        assertEquals("40000", other.getCode());
        assertTrue(serverHolder(101).followers.contains(memberId("13800000003")));
        ReturnBean<?> self = call(cb -> SWHttpApi.admincancelAttention(cb, 101, "13800000002", user.getId()));
        assertEquals("1", self.getCode());
        assertFalse(serverHolder(101).followers.contains(memberId("13800000002")));
    }

    @SuppressWarnings("unchecked")
    private List<HolderMembersForBaby2> numbers(long holderId) {
        return (List<HolderMembersForBaby2>) call(cb -> SWHttpApi.getFollowMemberForBaby2(cb, holderId)).getObject();
    }

    private static void fill(AddAndSetMemberActivity form, String name, String mobile) {
        ((EditText) form.findViewById(R.id.et_nickname_about_member)).setText(name);
        ((EditText) form.findViewById(R.id.et_phone_number_about_member)).setText(mobile);
        form.findViewById(R.id.bt_confirm_about_member).performClick();
    }

    @Test
    public void laterWatchAdminAddsARegisteredMemberWithAHead() {
        as("13800000001", 101);
        FollowMember4Gen2Activity a = start(FollowMember4Gen2Activity.class);
        rows(a, R.id.listView, 2);
        clickRight(a);
        AddAndSetMemberActivity form = child(a, AddAndSetMemberActivity.class);
        form.findViewById(R.id.set_head_layout_about_member).performClick();
        HeadImageChooseActivity heads = child(form, HeadImageChooseActivity.class);
        GridView grid = (GridView) heads.findViewById(R.id.gv_head_image);
        grid.performItemClick(null, 3, 3);
        back(form, heads);
        fill(form, "Ann", "13800000003");
        waitFor(form::isFinishing);
        back(a, form);
        ListView list = rows(a, R.id.listView, 3);
        assertEquals("Ann", text(list, 2, R.id.item_name));
        // a registered number is a member who uses the app: location and chat
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.iv_location_icon).getVisibility());
        assertEquals(3, numbers(101).get(2).getPhotoFlag());
        assertTrue(serverHolder(101).followers.contains(memberId("13800000003")));
    }

    @Test
    public void adminEditsAndDeletesAMemberAndTheFormWantsAName() {
        as("13800000001", 101);
        FollowMember4Gen2Activity a = start(FollowMember4Gen2Activity.class);
        clickRow(rows(a, R.id.listView, 2), 1);
        AddAndSetMemberActivity form = child(a, AddAndSetMemberActivity.class);
        assertFalse(form.findViewById(R.id.et_phone_number_about_member).isFocusable());
        fill(form, "", "13800000002");
        assertEquals(form.getString(R.string.member_no_nickname), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        fill(form, "Tommy", "13800000002");
        back(a, form);
        waitFor(() -> "Tommy".equals(text((ListView) a.findViewById(R.id.listView), 1, R.id.item_name)));

        swipeMenu((ListView) a.findViewById(R.id.listView), 1, "Delete");
        confirmDialog();
        rows(a, R.id.listView, 1);
        assertFalse(serverHolder(101).followers.contains(memberId("13800000002")));
    }

    @Test
    public void anAddedNumberThatRegistersIsLetInOnceTheAdminAgrees() {
        as("13800000001", 101);
        FollowMember4Gen2Activity a = start(FollowMember4Gen2Activity.class);
        rows(a, R.id.listView, 2);
        clickRight(a);
        AddAndSetMemberActivity form = child(a, AddAndSetMemberActivity.class);
        fill(form, "Grandpa", "13900009999");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg) != null);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(form.getString(R.string.not_regist), ((TextView) notice.findViewById(R.id.tvMsg)).getText().toString());
        notice.findViewById(R.id.btConfirm).performClick();
        waitFor(form::isFinishing);
        back(a, form);
        ListView list = rows(a, R.id.listView, 3);
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.iv_location_icon).getVisibility());

        // the number registers: the admin is asked to let it in
        Store.Member grandpa = server.store().newMember("13900009999", "", "Grandpa");
        Store.Message asked = server.store().messages.get(server.store().messages.size() - 1);
        assertEquals(4, asked.type);
        assertEquals(1, asked.memberId);
        assertEquals("13900009999", asked.memberMobile);
        // the admin agrees (the messages' endpoint lets the member in): the holder is in its list
        serverHolder(101).followers.add(grandpa.id);
        assertEquals(0, numbers(101).get(2).getType());
        as("13900009999", 101);
        assertEquals(101, holder.getHolderId());
    }

    @Test
    public void secondKindListAddsAndEditsThroughTheMemberForm() {
        as("13800000001", 101);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowMemberForBaby2Activity.class).putExtra("holderBean", holder);
        FollowMemberForBaby2Activity a = Robolectric.buildActivity(FollowMemberForBaby2Activity.class, intent).setup().get();
        rows(a, R.id.follow_member_listview, 2);
        clickRight(a);
        AddAndSetMemberActivity form = child(a, AddAndSetMemberActivity.class);
        fill(form, "Ann", "13800000003");
        waitFor(form::isFinishing);
        back(a, form);
        ListView list = rows(a, R.id.follow_member_listview, 3);

        clickRow(list, 2);
        form = child(a, AddAndSetMemberActivity.class);
        fill(form, "Annie", "13800000003");
        back(a, form);
        // the row changes once the screen has handled the server's answer
        waitFor(() -> "Annie".equals(text(list, 2, R.id.item_name)));
        assertEquals("Annie", numbers(101).get(2).getName());
    }

    @Test
    public void olderMemberListRemovesAFollowerByLongPress() {
        as("13800000001", 101);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowMemberActivity.class).putExtra("holderBean", holder);
        FollowMemberActivity a = Robolectric.buildActivity(FollowMemberActivity.class, intent).setup().get();
        ListView list = rows(a, R.id.follow_member_listview, 2);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        assertEquals(a.getString(R.string.sos_number_delete_self), ShadowToast.getTextOfLatestToast());
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString().startsWith("Tom ("));
        confirmDialog();
        rows(a, R.id.follow_member_listview, 1);
        assertFalse(serverHolder(101).followers.contains(memberId("13800000002")));
    }

    @Test
    public void typeScreenReturnsTheTappedType() {
        as("13800000001", 101);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditTypeActivity.class).putExtra("type", 1);
        EditTypeActivity e = Robolectric.buildActivity(EditTypeActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, e.findViewById(R.id.iv_type1).getVisibility());
        e.findViewById(R.id.layout_type0).performClick();
        clickRight(e);
        assertEquals(AddAndSetMemberActivity.TYPE_RESULT_CODE, shadowOf(e).getResultCode());
        assertEquals(0, shadowOf(e).getResultIntent().getIntExtra(AddAndSetMemberActivity.BACK_TYPE, -1));
    }

    @Test
    public void typeScreenSavedWithoutATapReturnsTheShownType() {
        as("13800000001", 101);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditTypeActivity.class).putExtra("type", 1);
        EditTypeActivity e = Robolectric.buildActivity(EditTypeActivity.class, intent).setup().get();
        clickRight(e);
        assertEquals(1, shadowOf(e).getResultIntent().getIntExtra(AddAndSetMemberActivity.BACK_TYPE, -1));
    }
}
