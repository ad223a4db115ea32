package com.brasavel.capsule.ui.friend;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.telephony.SmsManager;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.ServerTest;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.ui.CropperImageActivity;
import com.brasavel.widget.CameraPreview;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// native graphics, as the start runs the app: the picked head picture is decoded from its file
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddWatchTest extends ServerTest {

    /** The scan screen as the add screen opens it, its surface made and its camera open (the host's part). */
    private CodeScanActivity openScanner(AddCapsuleActivity add) {
        add.findViewById(R.id.ActCapsule_AddBtn).performClick();
        Intent intent = shadowOf(add).getNextStartedActivity();
        assertEquals(CodeScanActivity.class.getName(), intent.getComponent().getClassName());
        CodeScanActivity scan = Robolectric.buildActivity(CodeScanActivity.class, intent).setup().get();
        CameraPreview preview = (CameraPreview) ((ViewGroup) scan.findViewById(R.id.fl_camera_preview)).getChildAt(0);
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(preview.getHolder());
        }
        return scan;
    }

    /** The camera hands the preview a frame: its luma plane, white, with a QR of the text (none when null). */
    private static void showFrame(CodeScanActivity scan, String text) throws Exception {
        CameraPreview preview = (CameraPreview) ((ViewGroup) scan.findViewById(R.id.fl_camera_preview)).getChildAt(0);
        Camera camera = ReflectionHelpers.getField(preview, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 0xff);
        if (text != null) {
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            for (int y = 0; y < qr.getHeight(); y++) {
                for (int x = 0; x < qr.getWidth(); x++) {
                    if (qr.get(x, y)) frame[(y + 20) * size.width + x + 20] = 0;
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    private static String hudText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? null : texts(d.getWindow().getDecorView());
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void scanningAWatchCodeOpensVerifyScreenWithItsImei() throws Exception {
        signIn("13800000003");
        CodeScanActivity scan = openScanner(Robolectric.buildActivity(AddCapsuleActivity.class).setup().get());
        showFrame(scan, null);
        idle(500);
        assertNull(shadowOf(scan).getNextStartedActivity());
        assertFalse(scan.isFinishing());

        showFrame(scan, "860000000000201,13900000201");
        waitFor(scan::isFinishing);
        Intent verify = shadowOf(scan).getNextStartedActivity();
        assertEquals(AddCapsuleVerifyActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("860000000000201", verify.getStringExtra("imei"));
        assertEquals("13900000201", verify.getStringExtra("phone"));
        assertEquals(18, verify.getIntExtra("deviceType", 0));
        assertTrue(server.store().checkCodes.containsKey("13900000201"));
    }

    @Test
    public void aRefusedCodeRestartsThePreviewForTheNextScan() throws Exception {
        signIn("13800000003");
        CodeScanActivity scan = openScanner(Robolectric.buildActivity(AddCapsuleActivity.class).setup().get());
        CameraPreview preview = (CameraPreview) ((ViewGroup) scan.findViewById(R.id.fl_camera_preview)).getChildAt(0);
        // the screen resumes with its camera open: the preview runs
        preview.resume();
        Camera camera = ReflectionHelpers.getField(preview, "mCamera");
        showFrame(scan, "NO-SUCH-CODE");
        waitFor(() -> shadowOf(camera).isPreviewing());
        assertFalse(scan.isFinishing());
    }

    @Test
    public void bindingWithTheWatchCodeMakesTheHolder() {
        signIn("13800000003");
        String code = server.store().newCheckCode("13900000201");
        // as the scan screen opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCapsuleVerifyActivity.class)
                .putExtra("phone", "13900000201").putExtra("imei", "860000000000201")
                .putExtra("deviceType", 18).putExtra("channelSms", "");
        AddCapsuleVerifyActivity a = Robolectric.buildActivity(AddCapsuleVerifyActivity.class, intent).setup().get();
        EditText et = a.findViewById(R.id.et_verify_code);
        et.setText(code.equals("000000") ? "111111" : "000000");
        a.findViewById(R.id.ActVerify_CommitBtn).performClick();
        waitFor(() -> "wrong verification code".equals(hudText()));
        assertFalse(a.isFinishing());

        // with the trailing space a keyboard adds
        et.setText(code + " ");
        a.findViewById(R.id.ActVerify_CommitBtn).performClick();
        waitFor(a::isFinishing);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SetCapsuleInfoActivity.class.getName(), next.getComponent().getClassName());
        Store.Holder h = server.store().holderById(next.getLongExtra("holderId", 0));
        assertEquals("860000000000201", h.imei);
        assertEquals(3, h.adminId);
        assertEquals(code + ",u_sms_verifi,13800000003",
                shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }

    @Test
    public void holderInfoIsSavedAndTheNewHolderBecomesCurrent() throws Exception {
        signIn("13800000001");
        loadHolders();
        // the watch's bind code binds it at once
        CodeScanActivity scan = openScanner(Robolectric.buildActivity(AddCapsuleActivity.class).setup().get());
        showFrame(scan, "201201");
        waitFor(scan::isFinishing);
        Intent intent = shadowOf(scan).getNextStartedActivity();
        long holderId = intent.getLongExtra("holderId", 0);
        assertEquals(1, server.store().holderById(holderId).adminId);
        SetCapsuleInfoActivity a = Robolectric.buildActivity(SetCapsuleInfoActivity.class, intent).setup().get();

        File png = new File(a.getCacheDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        a.findViewById(R.id.iv_head).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(png.getPath(), crop.getStringExtra("imagePath"));
        shadowOf(a).receiveResult(crop, CropperImageActivity.RESULT_CROPPED,
                new Intent().putExtra("imagePath", png.getPath()));

        ((EditText) a.findViewById(R.id.et_name)).setText("Lucy");
        a.findViewById(R.id.rb_girl).performClick();
        ((EditText) a.findViewById(R.id.et_birthday)).setText("2015-06-01");
        ((EditText) a.findViewById(R.id.et_height)).setText("120");
        ((EditText) a.findViewById(R.id.et_weight)).setText("22");
        ((EditText) a.findViewById(R.id.et_relation)).setText("Mother");
        a.findViewById(R.id.btn_commit).performClick();
        waitFor(a::isFinishing);

        Store.Holder h = server.store().holderById(holderId);
        assertEquals("Lucy", h.holderName);
        assertEquals("female", h.sex);
        assertEquals("2015-06-01", h.birthday);
        assertEquals("120", h.height);
        assertEquals("22", h.weight);
        assertEquals("Mother", h.relation);
        assertTrue(server.store().files.containsKey(h.avatar));
        HolderBean current = DBAdapter.getCurrentHolder(a);
        assertEquals(holderId, current.getHolderId());
        assertEquals("Lucy", current.getHolderName());
        assertEquals(3, DBAdapter.getHolders(a).size());
    }

    @Test
    public void aWatchWithAnAdminSendsTheApplicationToTheAdmin() throws Exception {
        signIn("13800000003");
        // after log-in with no holder: the add screen cannot go back and waits for a holder
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AddCapsuleActivity.class)
                .putExtra(AddCapsuleActivity.EXTRA_CAN_GO_BACK, false);
        AddCapsuleActivity add = Robolectric.buildActivity(AddCapsuleActivity.class, start).setup().get();
        CodeScanActivity scan = openScanner(add);
        showFrame(scan, "860000000000101");
        waitFor(scan::isFinishing);
        assertEquals(scan.getString(R.string.add_watch_applied), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(scan).getNextStartedActivity());
        Store.Message m = server.store().messages.get(0);
        assertEquals(4, m.type);
        assertEquals(1, m.memberId);
        assertEquals(101, m.holderId);
        assertEquals("13800000003", m.memberMobile);
        assertFalse(server.store().holderById(101).followedBy(3));

        // the admin agrees: the add screen's next look at the holder list opens the main screen
        server.store().holderById(101).followers.add(3L);
        idle(10000);
        waitFor(add::isFinishing);
        assertEquals(101, DBAdapter.getCurrentHolder(add).getHolderId());
    }
}
