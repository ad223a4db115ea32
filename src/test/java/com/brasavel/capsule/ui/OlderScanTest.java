package com.brasavel.capsule.ui;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.brasavel.capsule.R;
import com.brasavel.capsule.ui.friend.CameraTestActivity;
import com.brasavel.widget.CameraPreview;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OlderScanTest {

    @Test
    public void theScanHandsTheCodeBackAsImei() throws Exception {
        AddNoFindEwmActivity start = Robolectric.buildActivity(AddNoFindEwmActivity.class).setup().get();
        start.findViewById(R.id.btn_start).performClick();
        assertEquals(CameraTestActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());

        // as the older scan-result screen opens it
        CameraTestActivity scan = Robolectric.buildActivity(CameraTestActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        CameraPreview preview = (CameraPreview) ((ViewGroup) scan.findViewById(R.id.fl_camera_preview)).getChildAt(0);
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(preview.getHolder());
        }
        showFrame(preview, null);
        assertFalse(scan.isFinishing());
        showFrame(preview, "860000000000201,13900000201");
        assertTrue(scan.isFinishing());
        assertEquals(1, shadowOf(scan).getResultCode());
        assertEquals("860000000000201,13900000201", shadowOf(scan).getResultIntent().getStringExtra("imei"));
    }

    /** The camera hands the preview a frame: its luma plane, white, with a QR of the text (none when null). */
    private static void showFrame(CameraPreview preview, String text) throws Exception {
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
}
