package com.brasavel.capsule.ui.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.ServerTest;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.ui.WebViewActivity;
import com.brasavel.capsule.ui.launch.WelcomeActivity;
import com.brasavel.utils.DownloadService;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.SettingApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SystemSettingsActivityTest extends ServerTest {

    private SystemSettingsActivity start() {
        signIn("13800000001");
        return Robolectric.buildActivity(SystemSettingsActivity.class).setup().get();
    }

    private static String rightText(SystemSettingsActivity a) {
        return ((TextView) ((android.view.ViewGroup) a.findViewById(R.id.stvCheckUpdate)).getChildAt(1)).getText().toString();
    }

    @Test
    public void showsTheAccountAndOpensEachScreen() {
        SystemSettingsActivity a = start();
        assertEquals("Lily", ((TextView) a.findViewById(R.id.tvAccount)).getText().toString());
        Object[][] rows = {
                {R.id.stvAccount, UserInfoActivity.class}, {R.id.stvOfflineMap, OfflineMapActivity.class},
                {R.id.stvMsgRemind, AlarmRemindSetActivity.class}, {R.id.stvAbout, AboutCapsuleActivity.class},
                {R.id.stvFeedback, FeedBackActivity.class}, {R.id.ll_cjwt, WebViewActivity.class},
                {R.id.apply_repair, WebViewActivity.class}, {R.id.query_repair, WebViewActivity.class}};
        for (Object[] row : rows) {
            a.findViewById((Integer) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void checkForUpdateSaysUpToDateOrOffersTheNewerVersion() {
        SystemSettingsActivity a = start();
        a.findViewById(R.id.stvCheckUpdate).performClick();
        waitFor(() -> a.getString(R.string.checking_no_newversion).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(a.getString(R.string.checking_no_newversion), rightText(a));

        SettingApi.AppVersion v = new SettingApi.AppVersion();
        v.versionCode = 2;
        v.download = "file/capsule-2.apk";
        v.content = "Faster maps.";
        SettingApi.of(server.store()).versions.add(v);
        a.findViewById(R.id.stvCheckUpdate).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Faster maps.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(a.getString(R.string.set_hasnewversion), rightText(a));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        Intent service = shadowOf(a).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals(server.root() + "file/capsule-2.apk", service.getStringExtra("downloadUrl"));
    }

    @Test
    public void logOutRevokesTheSignInsAndShowsTheLogInForm() {
        SystemSettingsActivity a = start();
        String[] openId = new String[2];
        UMAuthListener listener = new UMAuthListener() {
            public void onStart(SHARE_MEDIA p) {
            }

            public void onComplete(SHARE_MEDIA p, int action, Map<String, String> data) {
                openId[openId[0] == null ? 0 : 1] = data.get("openid");
            }

            public void onError(SHARE_MEDIA p, int action, Throwable t) {
            }

            public void onCancel(SHARE_MEDIA p, int action) {
            }
        };
        UMShareAPI.get(a).getPlatformInfo(a, SHARE_MEDIA.WEIXIN, listener);
        idle(10);

        a.findViewById(R.id.exit_layout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.loginout_message),
                ((TextView) confirm.findViewById(R.id.tv_dialog_msg)).getText().toString());
        confirm.findViewById(R.id.btn_dialog_confirm).performClick();

        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isLogout", false));
        assertNull(App.getUser(a));
        assertTrue(a.isFinishing());
        // the WeChat identity is forgotten: the next sign-in there is a new one
        UMShareAPI.get(a).getPlatformInfo((Activity) a, SHARE_MEDIA.WEIXIN, listener);
        idle(10);
        assertNotEquals(openId[0], openId[1]);
    }
}
