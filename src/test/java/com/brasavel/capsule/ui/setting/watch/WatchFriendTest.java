package com.brasavel.capsule.ui.setting.watch;

import android.widget.EditText;
import android.widget.ListView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.http.SWHttpApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class WatchFriendTest extends WatchScreenTest {

    @Test
    public void adminRenamesAndDeletesTheWatchFriends() {
        as("13800000001", 101);
        WatchFriendActivity a = start(WatchFriendActivity.class);
        ListView list = rows(a, R.id.listView, 2);
        assertEquals("Leo", text(list, 0, R.id.item_name));

        clickRow(list, 0);
        AddAndSetMemberActivity form = child(a, AddAndSetMemberActivity.class);
        assertFalse(form.findViewById(R.id.et_phone_number_about_member).isFocusable());
        ((EditText) form.findViewById(R.id.et_nickname_about_member)).setText("Leon");
        form.findViewById(R.id.bt_confirm_about_member).performClick();
        back(a, form);
        waitFor(() -> "Leon".equals(text((ListView) a.findViewById(R.id.listView), 0, R.id.item_name)));

        swipeMenu(list, 1, "Delete");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_right).performClick();
        rows(a, R.id.listView, 1);
        ReturnBean<?> left = call(cb -> SWHttpApi.getWatchFriendList(cb, 101, user.getId(), 0));
        assertEquals(1, ((List<?>) left.getObject()).size());
    }

    @Test
    public void onlyTheAdminChangesAFriend() {
        as("13800000002", 101);
        ReturnBean<?> answer = call(cb -> SWHttpApi.deleteWatchFriend(cb, "860000000000101", "860000000000301"));
        assertEquals("40000", answer.getCode());
    }
}
