package com.brasavel.capsule.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavel.capsule.OlderTest;
import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.support.http.SWHttpApi;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SystemMsgActivityTest extends OlderTest {

    @Test
    public void listsTheHoldersNoticesAndDeletesOne() {
        // Ann asks to follow watch 101 (through the older API), which Lily, its admin, is told of
        oldSignIn("13800000003", 0);
        assertEquals("1", call(cb -> SWHttpApi.applyFollow(cb, "3", "860000000000101")).getCode());
        oldSignIn("13800000001", 101);

        SystemMsgActivity a = Robolectric.buildActivity(SystemMsgActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.follow_member_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // newest first: Ann's application, then the watch's battery notice
        assertEquals(a.getString(R.string.message_apply_attention_byphone, "13800000003", "860000000000101"), text(list, 0));
        assertEquals(a.getString(R.string.message_electricity_shortage, "13900000101"), text(list, 1));

        View row = list.getAdapter().getView(0, null, list);
        assertTrue(row.performLongClick());
        View delete = row.findViewById(R.id.iv_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(a.getString(R.string.message_electricity_shortage, "13900000101"), text(list, 0));
        ReturnBean<?> left = call(cb -> SWHttpApi.getMsgList(cb, 1, 101, "2000-01-01 00:00:00", 100));
        assertEquals(1, ((List<?>) left.getObject()).size());
    }

    private static String text(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_content)).getText().toString();
    }
}
