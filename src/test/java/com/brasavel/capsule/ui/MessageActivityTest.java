package com.brasavel.capsule.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavel.capsule.OlderTest;
import com.brasavel.capsule.R;
import com.brasavel.capsule.push.model.PushMessageData;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.ui.slidingmenu.MainActivity;
import com.brasavel.capsule.utils.App;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageActivityTest extends OlderTest {

    @Test
    public void holdersMessagesDeleteAgreeRefuseAndOpenOnTheMap() {
        Store.Member bob = server.store().newMember("13800000004", "", "Bob");
        oldSignIn("13800000003", 0);
        call(cb -> SWHttpApi.applyFollow(cb, "3", "860000000000101"));
        oldSignIn("13800000004", 0);
        call(cb -> SWHttpApi.applyFollow(cb, "4", "860000000000101"));
        oldSignIn("13800000001", 101);
        App.updateType(2, true);

        // as the side menu opens it: the current holder's id
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class, new Intent().putExtra("holderId", 101L))
                .setup().get();
        ListView list = (ListView) a.findViewById(R.id.lv_message);
        // the watch's SOS, position and battery messages, its battery notice and two applications
        waitFor(() -> adapter(list) != null && adapter(list).getCount() == 6);

        // agree to Ann's application: she follows the watch and the main screen starts again
        View ann = row(list, "13800000003");
        ann.findViewById(R.id.item_agree_button).performClick();
        waitFor(a::isFinishing);
        assertTrue(server.store().holderById(101).followers.contains(3L));
        Intent main = shadowOf(a).getNextStartedActivity();
        while (main != null && !MainActivity.class.getName().equals(main.getComponent().getClassName())) {
            main = shadowOf(a).getNextStartedActivity();
        }
        assertTrue(main.getBooleanExtra("isinit", false));

        MessageActivity b = Robolectric.buildActivity(MessageActivity.class, new Intent().putExtra("holderId", 101L))
                .setup().get();
        ListView list2 = (ListView) b.findViewById(R.id.lv_message);
        waitFor(() -> adapter(list2) != null && adapter(list2).getCount() == 6);
        View bobRow = row(list2, "13800000004");
        bobRow.findViewById(R.id.item_refuse_button).performClick();
        waitFor(() -> bobRow.findViewById(R.id.item_isrefuse_button).getVisibility() == View.VISIBLE);
        assertFalse(server.store().holderById(101).followers.contains(bob.id));

        // a message's position opens on the Google map (map type 2) in micro-degrees
        View sos = rowOfType(list2, 14);
        sos.findViewById(R.id.rl_longonclik).performClick();
        Intent map = shadowOf(b).getNextStartedActivity();
        assertEquals(PushMsgDetailGoogleMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(22543096, map.getIntExtra("latitude", 0));
        assertEquals(113947021, map.getIntExtra("longitude", 0));

        // delete the position message: long press shows the delete icon
        View position = rowOfType(list2, 12);
        assertTrue(position.findViewById(R.id.rl_longonclik).performLongClick());
        position.findViewById(R.id.iv_delete).performClick();
        waitFor(() -> adapter(list2).getCount() == 5);
        for (Store.Message m : server.store().messages) {
            assertFalse(m.memberId == 1 && m.type == 12);
        }
    }

    @Test
    public void onTheBaiduMapAMessageOpensWithItsPlaceAndTime() {
        oldSignIn("13800000001", 101);
        App.updateType(1, true);
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class, new Intent().putExtra("holderId", 101L))
                .setup().get();
        ListView list = (ListView) a.findViewById(R.id.lv_message);
        waitFor(() -> adapter(list) != null && adapter(list).getCount() > 0);
        rowOfType(list, 14).findViewById(R.id.rl_longonclik).performClick();
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(com.brasavel.capsule.ui.map.PushMsgDetailMapActivity.class.getName(),
                map.getComponent().getClassName());
        com.brasavel.capsule.ui.map.PushMsgDetailMapActivity detail = Robolectric.buildActivity(
                com.brasavel.capsule.ui.map.PushMsgDetailMapActivity.class, map).setup().get();
        assertFalse(detail.isFinishing());
        assertTrue(((TextView) detail.findViewById(R.id.tv_remind_Info)).getText().toString().endsWith("\n1 Park Road"));
    }

    private static ListAdapter adapter(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof android.widget.HeaderViewListAdapter
                ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static View row(ListView list, String text) {
        for (int i = 0; i < adapter(list).getCount(); i++) {
            View v = adapter(list).getView(i, null, list);
            if (((TextView) v.findViewById(R.id.tv_content)).getText().toString().contains(text)) return v;
        }
        throw new AssertionError("no row with " + text);
    }

    private static View rowOfType(ListView list, int type) {
        for (int i = 0; i < adapter(list).getCount(); i++) {
            if (((PushMessageData) adapter(list).getItem(i)).getType() == type) return adapter(list).getView(i, null, list);
        }
        throw new AssertionError("no row of type " + type);
    }
}
