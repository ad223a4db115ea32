package com.brasavel.capsule.ui.setting.watch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.ServerTest;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.function.Consumer;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Starts the watch-setting screens as the settings and home tabs do, and walks their results. */
public abstract class WatchScreenTest extends ServerTest {
    protected User user;
    protected HolderBean holder;

    /** Signs the member in, stores the holders and takes the holder with this id. */
    protected void as(String mobile, long holderId) {
        user = signIn(mobile);
        for (HolderBean h : loadHolders()) {
            if (h.getHolderId() == holderId) holder = h;
        }
    }

    /** The screen with the extras SettingFrag and MainContentFrag give. */
    protected <T extends Activity> T start(Class<T> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("current_holder", holder).putExtra("current_user", user);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen the parent started for a result, opened with its intent. */
    protected static <T extends Activity> T child(Activity parent, Class<T> screen) {
        Intent intent = shadowOf(parent).peekNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands the finished child's result to the parent. */
    protected static void back(Activity parent, Activity child) {
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Sends a request through the app's HTTP layer and waits for its answer (null: none came). */
    protected static ReturnBean<?> call(Consumer<BaseApi.Callback> request) {
        final Object[] answer = new Object[1];
        request.accept(new BaseApi.SampleCallback() {
            @Override
            public void onApiResult(boolean ok, String msg, ApiEnum api, ReturnBean<?> result, Object tag) {
                answer[0] = result == null ? msg : result;
            }
        });
        waitFor(() -> answer[0] != null);
        return answer[0] instanceof ReturnBean ? (ReturnBean<?>) answer[0] : null;
    }

    protected static void clickRight(Activity a) {
        a.findViewById(R.id.act_abs_btn_right).performClick();
    }

    /** Waits until the list shows this many rows. */
    protected static ListView rows(Activity a, int id, int count) {
        ListView list = (ListView) a.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count && list.getChildCount() == count);
        return list;
    }

    protected static String text(ListView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    protected static void clickRow(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /** Clicks the swipe-menu button with this text on the row. */
    protected static void swipeMenu(ListView list, int position, String title) {
        ArrayList<View> found = new ArrayList<View>();
        ((ViewGroup) list.getChildAt(position)).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Signs the member in and stores the holders. */
    protected void signInAs(String mobile) {
        user = signIn(mobile);
        loadHolders();
    }

    /** The stored holder with this id. */
    protected HolderBean holder(long holderId) {
        for (HolderBean h : DBAdapter.getHolders(RuntimeEnvironment.getApplication())) {
            if (h.getHolderId() == holderId) return h;
        }
        throw new AssertionError("no holder " + holderId);
    }

    /** The extras SettingFrag gives, for the holder with this id. */
    protected Intent extras(long holderId) {
        return new Intent().putExtra("current_holder", holder(holderId)).putExtra("current_user", user);
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected Store.Holder onServer(long holderId) {
        return server.store().holderById(holderId);
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.act_abs_tv_title)).getText().toString();
    }
}
