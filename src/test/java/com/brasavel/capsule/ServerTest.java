package com.brasavel.capsule;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.http.SWHttpApi;
import com.lidroid.xutils.HttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.CapsuleServer;
import stubserver.Store;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh replacement server on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected CapsuleServer server;

    @Before
    public void startServer() throws Exception {
        server = CapsuleServer.start(0, "stubs/server/data.json");
        System.setProperty(BaseApi.SERVER_PROPERTY, server.root());
    }

    /** Lets the requests still in flight answer, handled on the main looper while the test's app is up. */
    @After
    public void stopServer() {
        waitFor(() -> !HttpUtils.busy() && shadowOf(Looper.getMainLooper()).isIdle());
        server.stop();
        System.clearProperty(BaseApi.SERVER_PROPERTY);
    }

    /** Signs the member in as a finished log-in does: the user stored and a token set. */
    protected User signIn(String mobile) {
        Store.Member m = server.store().memberByMobile(mobile);
        User user = new User();
        user.setId((int) m.id);
        user.setMobile(m.mobile);
        user.setNickName(m.nickName);
        App.setUser(RuntimeEnvironment.getApplication(), user);
        App.Authorization = server.store().newToken(m);
        App.REAL_FILE_HOST = server.root() + "file/";
        return user;
    }

    /** Fetches the signed-in member's holders through the app and stores them, as the main screen does. */
    @SuppressWarnings("unchecked")
    protected List<HolderBean> loadHolders() {
        final Object[] answer = new Object[1];
        SWHttpApi.getHolderList(new BaseApi.SampleCallback() {
            @Override
            public void onApiResult(boolean ok, String msg, ApiEnum api, ReturnBean<?> result, Object tag) {
                answer[0] = result;
            }
        }, App.getUser(RuntimeEnvironment.getApplication()).getId());
        waitFor(() -> answer[0] != null);
        List<HolderBean> holders = ((ReturnBean<List<HolderBean>>) answer[0]).getObject();
        DBAdapter.saveHolders(RuntimeEnvironment.getApplication(), holders);
        return holders;
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Draws the activity's window into a bitmap, as the start does. */
    public static Bitmap drawn(Activity a) {
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        return b;
    }

    /** Runs the main looper for the given time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
