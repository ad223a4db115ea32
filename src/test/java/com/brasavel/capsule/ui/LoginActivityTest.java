package com.brasavel.capsule.ui;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.brasavel.capsule.OlderTest;
import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.push.service.MyPushService;
import com.brasavel.capsule.push.service.Prosody;
import com.brasavel.capsule.ui.launch.ForgotPasswordActivity;
import com.brasavel.capsule.ui.slidingmenu.MainActivity;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.DBAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends OlderTest {
    @Rule
    public Prosody prosody = new Prosody();

    private final Application app = RuntimeEnvironment.getApplication();

    private static void logIn(LoginActivity a, String mobile, String password) {
        ((EditText) a.findViewById(R.id.et_login_username)).setText(mobile);
        ((EditText) a.findViewById(R.id.et_login_password)).setText(password);
        a.findViewById(R.id.ActLogin_LoginBtn).performClick();
    }

    @Test
    public void logsInStoresUserAndHoldersStartsPushAndOpensTheOlderMainScreen() throws Exception {
        App.setHolder(null);
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();

        logIn(a, "13800000001", "654321");
        waitFor(() -> a.getString(R.string.userorpassword_error).equals(dialogText() == null ? null : dialogText().trim()));
        logIn(a, "13899999999", "123456");
        waitFor(() -> a.getString(R.string.no_has_member).equals(dialogText() == null ? null : dialogText().trim()));
        assertNull(shadowOf(a).getNextStartedActivity());

        // the forgot-password link hands the name on to the built screen
        a.findViewById(R.id.tv_login_forgot_password).performClick();
        Intent forgot = shadowOf(a).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), forgot.getComponent().getClassName());
        assertEquals("13899999999", forgot.getStringExtra("phone"));

        logIn(a, "13800000001", "123456");
        waitFor(a::isFinishing);
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, App.getUser(a).getId());
        assertEquals("123456", App.getUser(a).getPassword());
        assertEquals(1, App.getMapType());
        DBAdapter db = new DBAdapter(a);
        db.open();
        List<HolderBean> holders = db.getHolders();
        db.close();
        assertEquals(2, holders.size());
        assertEquals(101, App.getHolder(a).getHolderId());

        // the push service it started signs the member in to the XMPP server
        prosody.register("13800000001", "123456");
        Intent push = shadowOf(app).getNextStartedService();
        assertEquals(MyPushService.class.getName(), push.getComponent().getClassName());
        ServiceController<MyPushService> service = Robolectric.buildService(MyPushService.class, push).create();
        service.startCommand(0, 1);
        waitFor(() -> service.get().isConnection());
        assertTrue(prosody.isOnline("13800000001"));
        service.destroy();
    }

    @Test
    public void aNewIntentIsHandledByItsOwnAction() {
        User user = signIn("13800000001");
        user.setPassword("123456");
        App.setUser(user);
        App.setHolder(null);
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class,
                new Intent(LoginActivity.ACTION_RELOGIN)).setup();
        assertFalse(c.get().isFinishing());

        // brought back by a plain start, it logs in with the kept account
        c.newIntent(new Intent());
        waitFor(c.get()::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
