package com.brasavel.capsule.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;

import com.brasavel.capsule.OlderTest;
import com.brasavel.capsule.R;
import com.brasavel.capsule.ui.friend.AddCapsuleVerifyActivity;
import com.brasavel.capsule.ui.friend.CameraTestActivity;
import com.brasavel.capsule.ui.slidingmenu.HeadImageChoiceActivity;
import com.brasavel.capsule.ui.slidingmenu.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddDeviceOlderWayTest extends OlderTest {

    @Test
    public void aWatchWithoutAdminIsToldItsCodeByTheSmsAndVerified() {
        oldSignIn("13800000003", 0);
        // the side menu's "add device" starts it without extras; the scan fills IMEI and number
        ScanResultActivity a = Robolectric.buildActivity(ScanResultActivity.class).setup().get();
        a.findViewById(R.id.btn_saninput).performClick();
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CameraTestActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(scan, 1, new Intent().putExtra("imei", "860000000000201,13900000201"));
        assertEquals("13900000201", ((EditText) a.findViewById(R.id.et_capsule_phone)).getText().toString());

        a.findViewById(R.id.AcCapsule_CommitBtn).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent verify = shadowOf(a).getNextStartedActivity();
        assertEquals(AddCapsuleVerifyActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("860000000000201", verify.getStringExtra("imei"));
        assertEquals("13900000201", verify.getStringExtra("phone"));
        String sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
        String code = server.store().checkCodes.get("13900000201");
        assertEquals(code + ",u_sms_ip,860000000000201,127.0.0.1," + server.getPort() + ",,apn,18", sms);
    }

    @Test
    public void aWatchWithAnAdminGetsAnApplication() {
        oldSignIn("13800000003", 0);
        ScanResultActivity a = Robolectric.buildActivity(ScanResultActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.tv_scan_result)).setText("86000000000010");
        a.findViewById(R.id.AcCapsule_CommitBtn).performClick();
        assertEquals(a.getString(R.string.add_capsule_imei), ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.tv_scan_result)).setText("860000000000101");
        ((EditText) a.findViewById(R.id.et_capsule_phone)).setText("13900000101");
        a.findViewById(R.id.AcCapsule_CommitBtn).performClick();
        waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.apply_succeed), ShadowToast.getTextOfLatestToast());
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // a watch already in the member's list is refused before asking the server
        oldSignIn("13800000002", 101);
        ScanResultActivity b = Robolectric.buildActivity(ScanResultActivity.class,
                new Intent().putExtra("imei", "860000000000101,13900000101")).setup().get();
        b.findViewById(R.id.AcCapsule_CommitBtn).performClick();
        assertEquals(b.getString(R.string.add_self), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void holderInfoWithRelationAndHeadPicture() throws Exception {
        oldSignIn("13800000001", 102);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // as the verify step hands on: the bound holder and its device type
        AddCapsuleInfoActivity a = Robolectric.buildActivity(AddCapsuleInfoActivity.class,
                new Intent().putExtra("holderId", 102L).putExtra("deviceType", "1")).setup().get();
        a.findViewById(R.id.commit_button).performClick();
        assertEquals(a.getString(R.string.add_capsule_nickname_hint), ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.name)).setText("Nana");
        ((TextView) a.findViewById(R.id.birthday)).setText("1948-05-06");
        a.findViewById(R.id.rl_relation).performClick();
        Intent relation = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(RelationActivity.class.getName(), relation.getComponent().getClassName());
        shadowOf(a).receiveResult(relation, Activity.RESULT_OK, new Intent().putExtra("relation", 2));
        assertEquals(a.getResources().getStringArray(R.array.add_capsule_relation)[2],
                ((TextView) a.findViewById(R.id.tv_relation)).getText().toString());

        a.findViewById(R.id.head_button).performClick();
        Intent choice = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(HeadImageChoiceActivity.class.getName(), choice.getComponent().getClassName());
        shadowOf(a).receiveResult(choice, 3, choice);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        a.findViewById(R.id.commit_button).performClick();
        waitFor(a::isFinishing);
        Store.Holder h = server.store().holderById(102);
        assertEquals("Nana", h.holderName);
        assertEquals("1948-05-06", h.birthday);
        assertEquals("2", h.relation);
        assertTrue(server.store().files.containsKey(h.avatar));
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }
}
