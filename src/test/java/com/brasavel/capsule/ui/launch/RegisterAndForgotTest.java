package com.brasavel.capsule.ui.launch;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.brasavel.capsule.R;
import com.brasavel.capsule.ServerTest;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.utils.ReservoirUtils;
import com.brasavel.widget.edittext.CommonEditText;
import com.lidroid.xutils.HttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.brasavel.capsule.ui.launch.WelcomeActivityTest.hudText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterAndForgotTest extends ServerTest {

    private static void set(Activity a, int id, String text) {
        ((CommonEditText) a.findViewById(id)).setText(text);
    }

    private static Button codeButton(Activity a, int id) {
        return ((CommonEditText) a.findViewById(id)).getRightButton();
    }

    private WelcomeActivity loginForm() {
        return Robolectric.buildActivity(WelcomeActivity.class, new Intent().putExtra("isLogout", true)).setup().get();
    }

    @Test
    public void registerMakesMemberAndLogsIn() {
        WelcomeActivity welcome = loginForm();
        welcome.findViewById(R.id.act_login_btn_register).performClick();
        ShadowActivity.IntentForResult started = shadowOf(welcome).getNextStartedActivityForResult();
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();

        set(r, R.id.et_register_username, "13800000009");
        codeButton(r, R.id.et_register_verify_code).performClick();
        waitFor(() -> server.store().checkCodes.containsKey("13800000009"));
        set(r, R.id.et_register_nickname, "Zoe");
        set(r, R.id.et_register_password, "abcdef");
        set(r, R.id.et_register_password_confirm, "abcdef");
        String code = server.store().checkCodes.get("13800000009");
        set(r, R.id.et_register_verify_code, code.equals("000000") ? "111111" : "000000");
        r.findViewById(R.id.ActRegister_RegisterBtn).performClick();
        waitFor(() -> "wrong check code".equals(hudText()));
        assertFalse(r.isFinishing());

        set(r, R.id.et_register_verify_code, code);
        r.findViewById(R.id.ActRegister_RegisterBtn).performClick();
        waitFor(r::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
        Intent result = shadowOf(r).getResultIntent();
        assertEquals("Zoe", server.store().memberByMobile("13800000009").nickName);

        shadowOf(welcome).receiveResult(started.intent, Activity.RESULT_OK, result);
        waitFor(welcome::isFinishing);
        assertEquals("13800000009", App.getUser(welcome).getMobile());
    }

    @Test
    public void registerChecksItsFields() {
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        codeButton(r, R.id.et_register_verify_code).performClick();
        assertEquals(r.getString(R.string.register_first_step_false_number), ShadowToast.getTextOfLatestToast());
        set(r, R.id.et_register_username, "12345");
        codeButton(r, R.id.et_register_verify_code).performClick();
        assertEquals(r.getString(R.string.telnumber_err), ShadowToast.getTextOfLatestToast());

        set(r, R.id.et_register_username, "13800000001");
        codeButton(r, R.id.et_register_verify_code).performClick();
        waitFor(() -> r.getString(R.string.register_has).equals(hudText()));

        set(r, R.id.et_register_verify_code, "123456");
        set(r, R.id.et_register_password, "abcdef");
        set(r, R.id.et_register_password_confirm, "abcdeg");
        r.findViewById(R.id.ActRegister_RegisterBtn).performClick();
        assertEquals(r.getString(R.string.register_password_inconsistent), ShadowToast.getTextOfLatestToast());
        set(r, R.id.et_register_password, "abc");
        set(r, R.id.et_register_password_confirm, "abc");
        r.findViewById(R.id.ActRegister_RegisterBtn).performClick();
        assertEquals(r.getString(R.string.change_password_new_password_false), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmailAddressGetsACheckCodeToRegister() {
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        set(r, R.id.et_register_username, "zoe@example.com");
        codeButton(r, R.id.et_register_verify_code).performClick();
        waitFor(() -> server.store().checkCodes.containsKey("zoe$example.com"));
    }

    @Test
    public void aLogInThatFailsAfterRegisteringLeavesTheLogInForm() {
        WelcomeActivity welcome = loginForm();
        welcome.findViewById(R.id.act_login_btn_register).performClick();
        ShadowActivity.IntentForResult started = shadowOf(welcome).getNextStartedActivityForResult();
        // the network is gone
        System.setProperty(BaseApi.SERVER_PROPERTY, "http://127.0.0.1:1/");
        shadowOf(welcome).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("username", "13800000009").putExtra("password", "abcdef"));
        waitFor(() -> !HttpUtils.busy());
        idle(500);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.act_login_layout_login).getVisibility());
    }

    @Test
    public void forgotPasswordSetsNewPasswordAndKeepsCountdown() {
        ReservoirUtils.getInstance().refresh("pref_account", "13800000001");
        WelcomeActivity welcome = loginForm();
        set(welcome, R.id.act_login_edt_username, "13800000002");
        welcome.findViewById(R.id.act_login_btn_forget).performClick();
        ShadowActivity.IntentForResult started = shadowOf(welcome).getNextStartedActivityForResult();
        ForgotPasswordActivity f = Robolectric.buildActivity(ForgotPasswordActivity.class, started.intent).setup().get();
        assertEquals("13800000002", ((CommonEditText) f.findViewById(R.id.et_phoneNum)).getText().toString());

        codeButton(f, R.id.et_forgot_code).performClick();
        waitFor(() -> server.store().checkCodes.containsKey("13800000002"));
        waitFor(() -> codeButton(f, R.id.et_forgot_code).getText().toString().startsWith("Retry in"));
        f.finish();
        ForgotPasswordActivity again = Robolectric.buildActivity(ForgotPasswordActivity.class, started.intent).setup().get();
        idle(1000);
        assertTrue(codeButton(again, R.id.et_forgot_code).getText().toString().startsWith("Retry in"));
        assertFalse(codeButton(again, R.id.et_forgot_code).isEnabled());

        set(again, R.id.et_forgot_code, server.store().checkCodes.get("13800000002"));
        set(again, R.id.et_forgot_password, "newpass1");
        set(again, R.id.et_forgot_password_again, "newpass1");
        again.findViewById(R.id.ActForgot_ForgotBtn).performClick();
        waitFor(again::isFinishing);
        shadowOf(welcome).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(again).getResultIntent());
        assertEquals("13800000002", ((CommonEditText) welcome.findViewById(R.id.act_login_edt_username)).getText().toString());
        set(welcome, R.id.act_login_edt_password, "654321");
        welcome.findViewById(R.id.act_login_btn_login).performClick();
        waitFor(() -> welcome.getString(R.string.userorpassword_error).equals(hudText()));
        set(welcome, R.id.act_login_edt_password, "newpass1");
        welcome.findViewById(R.id.act_login_btn_login).performClick();
        waitFor(welcome::isFinishing);
    }

    @Test
    public void forgotPasswordChecksItsFields() {
        ForgotPasswordActivity f = Robolectric.buildActivity(ForgotPasswordActivity.class,
                new Intent().putExtra("username", "138-00")).setup().get();
        codeButton(f, R.id.et_forgot_code).performClick();
        assertEquals(f.getString(R.string.login_username_avaliable), ShadowToast.getTextOfLatestToast());
        assertNull(hudText());
    }
}
