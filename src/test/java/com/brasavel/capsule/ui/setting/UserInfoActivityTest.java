package com.brasavel.capsule.ui.setting;

import android.content.Intent;
import android.widget.AbsListView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.ServerTest;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.SetAvatarActivity;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.ui.launch.WelcomeActivity;
import com.brasavel.widget.edittext.CommonEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserInfoActivityTest extends ServerTest {

    @Test
    public void nicknameAndPresetHeadAreSavedAndComeBackAtTheNextLogIn() {
        signIn("13800000001");
        UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals(a.getResources().getColor(R.color.title_bg), a.getWindow().getStatusBarColor());
        CommonEditText nickname = (CommonEditText) a.findViewById(R.id.userNickname);
        assertEquals("Lily", nickname.getText().toString());
        nickname.setText("Lily Chen");

        // the avatar: a preset head
        a.findViewById(R.id.userAvatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sysPic).performClick();
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        SetAvatarActivity heads = Robolectric.buildActivity(SetAvatarActivity.class, request).setup().get();
        AbsListView grid = (AbsListView) heads.findViewById(R.id.lv_relationlist);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ShadowActivity shadowHeads = shadowOf(heads);
        shadowOf(a).receiveResult(request, shadowHeads.getResultCode(), shadowHeads.getResultIntent());

        a.findViewById(R.id.btSave).performClick();
        waitFor(a::isFinishing);
        User saved = App.getUser(a);
        assertEquals("Lily Chen", saved.getNickName());
        assertTrue(saved.getAvatar().startsWith(server.root() + "file/"));
        byte[] head = server.store().files.get(saved.getAvatar().substring((server.root() + "file/").length())).bytes;
        assertTrue(head.length > 0);

        // a new log-in reads them back from the server
        App.setUser(a, null);
        WelcomeActivity login = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent().putExtra("isLogout", true)).setup().get();
        ((CommonEditText) login.findViewById(R.id.act_login_edt_username)).setText("13800000001");
        ((CommonEditText) login.findViewById(R.id.act_login_edt_password)).setText("123456");
        login.findViewById(R.id.act_login_btn_login).performClick();
        waitFor(login::isFinishing);
        assertEquals("Lily Chen", App.getUser(login).getNickName());
        assertEquals(saved.getAvatar(), App.getUser(login).getAvatar());
    }
}
