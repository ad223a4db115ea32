package com.brasavel.capsule.ui.slidingmenu;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.push.service.MyPushService;
import com.brasavel.capsule.ui.LoginActivity;
import com.brasavel.capsule.ui.SystemMsgActivity;
import com.brasavel.capsule.ui.WebViewActivity;
import com.brasavel.capsule.ui.setting.AlarmRemindSetActivity;
import com.brasavel.capsule.ui.setting.FeedBackActivity;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.DBAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SystemSettingsActivityTest extends OlderHomeTest {

    private static String opened(SystemSettingsActivity a, int entry) {
        a.findViewById(entry).performClick();
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void mapTypeScreensItOpensAndLogOutThroughTheExitDialog() {
        oldSignIn("13800000001", 101);
        App.updateType(1, true);
        MainActivity main = startMain();
        SystemSettingsActivity a = Robolectric.buildActivity(SystemSettingsActivity.class).setup().get();
        TextView mapType = (TextView) a.findViewById(R.id.tv_maptype);
        assertEquals(a.getString(R.string.set_baidumap), mapType.getText().toString());

        // the Google map from now on; the offline (Baidu) maps row goes
        a.findViewById(R.id.mapset_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.googlemap).performClick();
        assertEquals(2, App.getMapType());
        assertEquals(a.getString(R.string.set_googlemap), mapType.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.offlinemap_layout).getVisibility());

        assertEquals(AlarmRemindSetActivity.class.getName(), opened(a, R.id.rl_sosremind));
        assertEquals(SystemMsgActivity.class.getName(), opened(a, R.id.msg_layout));
        assertEquals(FeedBackActivity.class.getName(), opened(a, R.id.about_advice_layout));
        a.findViewById(R.id.about_soft_layout).performClick();
        Intent about = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), about.getComponent().getClassName());
        assertEquals(a.getString(R.string.set_user_install_html), about.getStringExtra("url"));

        // log out: the exit dialog's "log out" answers 1
        a.findViewById(R.id.exit_layout).performClick();
        Intent exit = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ExitDialogActivity.class.getName(), exit.getComponent().getClassName());
        ExitDialogActivity dialog = Robolectric.buildActivity(ExitDialogActivity.class, exit).setup().get();
        dialog.findViewById(R.id.button_exit).performClick();
        assertEquals(1, shadowOf(dialog).getResultCode());
        shadowOf(a).receiveResult(exit, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());

        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        idle(100);
        assertTrue(main.isFinishing());
        assertEquals(0, App.getUser(a).getId());
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyPushService.class.getName(), stop.getComponent().getClassName());
        assertEquals("ACTION_STOP_XMPP", stop.getAction());
        DBAdapter db = new DBAdapter(a);
        db.open();
        assertEquals(0, db.getHolders().size());
        db.close();
    }
}
