package com.brasavel.capsule.ui.launch;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.ServerTest;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.User;
import com.brasavel.widget.edittext.CommonEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class WelcomeActivityTest extends ServerTest {

    private WelcomeActivity start(Intent intent) {
        ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class, intent);
        return c.setup().get();
    }

    private WelcomeActivity loginForm() {
        WelcomeActivity a = start(new Intent().putExtra("isLogout", true));
        assertEquals(View.VISIBLE, a.findViewById(R.id.act_login_layout_login).getVisibility());
        return a;
    }

    private static void type(WelcomeActivity a, String mobile, String password) {
        ((CommonEditText) a.findViewById(R.id.act_login_edt_username)).setText(mobile);
        ((CommonEditText) a.findViewById(R.id.act_login_edt_password)).setText(password);
    }

    static String hudText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? null : texts(d.getWindow().getDecorView());
    }

    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    @Test
    public void firstRunShowsGuidePagesThenLoginForm() {
        WelcomeActivity a = start(new Intent());
        idle(2100);
        ViewPager pager = (ViewPager) a.findViewById(R.id.welcom_guide_pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(4);
        idle(100);
        View start = pager.findViewById(R.id.btn_startuse);
        assertTrue(start.performClick());
        waitFor(() -> a.findViewById(R.id.act_login_layout_login).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, pager.getVisibility());
        // a later start skips the guide
        WelcomeActivity b = start(new Intent());
        idle(2100);
        assertEquals(View.GONE, b.findViewById(R.id.welcom_guide_pager).getVisibility());
    }

    @Test
    public void logInWithMobileAndPasswordStoresUserAndStartsMain() {
        WelcomeActivity a = loginForm();
        type(a, "13800000001", "123456");
        a.findViewById(R.id.act_login_btn_login).performClick();
        waitFor(a::isFinishing);
        User user = App.getUser(a);
        assertEquals("13800000001", user.getMobile());
        assertEquals("Lily", user.getNickName());
        assertFalse(App.Authorization.isEmpty());
        assertEquals(App.Authorization, App.getSharedPrefs(a).getString(WelcomeActivity.ACCESS_TOKEN, null));
        assertEquals(server.root() + "file/", App.REAL_FILE_HOST);
    }

    @Test
    public void logInErrors() {
        WelcomeActivity a = loginForm();
        type(a, "13800000001", "wrong");
        a.findViewById(R.id.act_login_btn_login).performClick();
        waitFor(() -> a.getString(R.string.userorpassword_error).equals(hudText()));
        type(a, "13900000009", "123456");
        a.findViewById(R.id.act_login_btn_login).performClick();
        waitFor(() -> a.getString(R.string.no_has_member).equals(hudText()));
        assertNull(App.getUser(a));
        assertFalse(a.isFinishing());
    }

    @Test
    public void emptyFieldsShowToastAndSendNothing() {
        WelcomeActivity a = loginForm();
        type(a, "", "123456");
        a.findViewById(R.id.act_login_btn_login).performClick();
        assertEquals(a.getString(R.string.login_username_empty), ShadowToast.getTextOfLatestToast());
        type(a, "13800000001", "");
        a.findViewById(R.id.act_login_btn_login).performClick();
        assertEquals(a.getString(R.string.login_password_empty), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void thirdPartyLogInMakesMemberAndStartsMain() {
        WelcomeActivity a = loginForm();
        a.findViewById(R.id.login_weixin).performClick();
        waitFor(a::isFinishing);
        User user = App.getUser(a);
        assertNotNull(user);
        assertTrue(user.getId() > 2);
        assertEquals("m" + user.getId(), user.getAlias());
    }

    @Test
    public void startedByAnotherAppLogsInByMobile() {
        WelcomeActivity a = start(new Intent().putExtra("mobile", "13800000002")
                .putExtra("client_id", "capsule-android").putExtra("client_secret", "capsule-android-secret"));
        waitFor(a::isFinishing);
        assertEquals("13800000002", App.getUser(a).getMobile());
        assertEquals("Tom", App.getUser(a).getNickName());
    }

    @Test
    public void storedUserSkipsTheForm() {
        User user = new User();
        user.setId(1);
        user.setMobile("13800000001");
        App.setUser(org.robolectric.RuntimeEnvironment.getApplication(), user);
        WelcomeActivity a = start(new Intent());
        idle(1100);
        assertTrue(a.isFinishing());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.act_login_layout_login).getVisibility());
    }
}
