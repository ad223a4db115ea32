package com.brasavel.capsule.ui.setting.watch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brasavel.capsule.ServerTest;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.User;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** Starts the watch screens as the settings tab does: signed in, holders loaded, holder and user as extras. */
public abstract class WatchScreenTest extends ServerTest {
    protected User user;

    /** Signs the member in and loads the holders. */
    protected void signInAs(String mobile) {
        user = signIn(mobile);
        loadHolders();
    }

    protected HolderBean holder(long holderId) {
        for (HolderBean h : com.brasavel.capsule.database.DBAdapter.getHolders(org.robolectric.RuntimeEnvironment.getApplication())) {
            if (h.getHolderId() == holderId) return h;
        }
        throw new AssertionError("no holder " + holderId);
    }

    protected Intent extras(long holderId) {
        return new Intent().putExtra("current_holder", holder(holderId)).putExtra("current_user", user);
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected Store.Holder serverHolder(long holderId) {
        return server.store().holderById(holderId);
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Opens a list row's swipe menu item (its Delete) as a swipe and a tap would. */
    protected static void swipeDelete(ListView list, int position) {
        ViewGroup row = (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
    }

    protected static String title(Activity a) {
        return ((android.widget.TextView) a.findViewById(com.brasavel.capsule.R.id.act_abs_tv_title)).getText().toString();
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        if (!v.performClick()) throw new AssertionError("nothing handles the click");
    }
}
