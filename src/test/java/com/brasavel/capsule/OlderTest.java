package com.brasavel.capsule;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.DBAdapter;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.MapWebService;

/**
 * A test of the older version: the map web services reached through their stand-in, and a
 * sign-in as the older log-in finishes it.
 */
public abstract class OlderTest extends ServerTest {
    protected MapWebService mapWeb;

    @Before
    public void startMapWebService() throws Exception {
        mapWeb = MapWebService.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mapWeb.getPort()));
    }

    @After
    public void stopMapWebService() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        mapWeb.stop();
    }

    /** Signs in as the older log-in does: account id set, holders (2001) stored, the given one current. */
    @SuppressWarnings("unchecked")
    protected User oldSignIn(String mobile, long currentHolderId) {
        User user = signIn(mobile);
        user.setAccountId(user.getId());
        App.setUser(user);
        App.RecordRoot = server.root() + "file/";
        App.setHolder(null);
        final Object[] answer = new Object[1];
        SWHttpApi.getHolderList(new Answer() {
            @Override
            public void onSuccess(Object result, int apiInt, Object tag) {
                answer[0] = result;
            }
        }, user.getId() + "");
        waitFor(() -> answer[0] != null);
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        db.open();
        for (HolderBean h : ((ReturnBean<List<HolderBean>>) answer[0]).getObject()) {
            db.addHolder(h);
            if (h.getHolderId() == currentHolderId) {
                db.updateCurrentHolder(h);
            }
        }
        db.close();
        return user;
    }

    /** A callback that only keeps what the test asks for. */
    public abstract static class Answer implements BaseApi.Callback {
        @Override
        public void onLoading(long total, long current, int apiInt, Object tag) {
        }

        @Override
        public void onStart(int apiInt, Object tag) {
        }

        @Override
        public void onFailure(int error, int apiInt, Object tag) {
        }
    }

    /** Calls the older API and waits for its answer. */
    protected static ReturnBean<?> call(java.util.function.Consumer<BaseApi.Callback> request) {
        final ReturnBean<?>[] answer = new ReturnBean<?>[1];
        request.accept(new Answer() {
            @Override
            public void onSuccess(Object result, int apiInt, Object tag) {
                answer[0] = (ReturnBean<?>) result;
            }
        });
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /** The texts of the dialog shown last. */
    protected static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? null : texts(d.getWindow().getDecorView());
    }

    protected static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
