package com.brasavel.capsule.ui.discover;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.ServerTest;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DiscoverFragTest extends ServerTest {

    @Test
    public void listsTheEntriesAndOpensOne() {
        User user = signIn("13800000001");
        HolderBean holder = loadHolders().get(0);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DiscoverFrag f = DiscoverFrag.newInstance(holder, user);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        f.setViewVisibleHint(true);
        ListView list = (ListView) host.findViewById(R.id.discover_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Choosing a watch band", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(DiscoverActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.root() + "discover/watch-band.html", page.getStringExtra(DiscoverActivity.EXTRA_URL));
        assertEquals("Choosing a watch band", page.getStringExtra(DiscoverActivity.EXTRA_TITLE));
    }
}
