package com.brasavel.widget;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lidroid.xutils.util.LogUtils;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.SymbolSet;

/**
 * SurfaceView that shows the camera preview, feeds each frame to a ZBar scanner, and re-runs
 * autofocus one second after each focus completes.
 */
public class CameraPreview extends SurfaceView implements
        SurfaceHolder.Callback, Camera.PreviewCallback,
        Camera.AutoFocusCallback, Runnable {

    static {
        // Loads native iconv once per process for a native ZBar; the zxing-based ZBar needs none.
        try { System.loadLibrary("iconv"); } catch (UnsatisfiedLinkError e) { }
    }

    private SurfaceHolder mHolder;
    private Camera mCamera;
    private boolean previewing;
    ImageScanner scanner;
    private ScanCodeCallback callBack;

    public CameraPreview(Context context, ScanCodeCallback callBack) {
        super(context);
        this.callBack = callBack;
        scanner = new ImageScanner();
        // Config symbol 0 applies to all symbol types. Density 3 scans every third column and row,
        // trading accuracy for speed.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // The Surface has been created, acquire the camera and tell it where
        // to draw.
        mCamera = getCameraInstance();
        LogUtils.e("camera:" + mCamera);
        if (mCamera != null) {
            try {
                mCamera.setPreviewCallback(this);
                mCamera.setPreviewDisplay(holder);
            } catch (Exception e) {
                mCamera.release();
                mCamera = null;
                callBack.onCameraError();
            }
        } else {
            callBack.onCameraError();
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Surface will be destroyed when we return, so stop the preview.
        removeCallbacks(this);
        if (mCamera != null) {
            try {
                mCamera.setPreviewCallback(null);
            } catch (Exception e) {
                callBack.onCameraError();
            }
            // Releases the camera so other apps can open it.
            mCamera.release();
            mCamera = null;
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        removeCallbacks(this);
        if (mCamera != null && mHolder.getSurface() != null) {
            try {
                // Any running preview must stop before the display is changed. An exception here
                // is ignored because the preview may not have been started.
                mCamera.stopPreview();
                previewing = false;
            } catch (Exception e) {
            }
            try {
                // 角度
                mCamera.setDisplayOrientation(90);
                mCamera.setPreviewDisplay(mHolder);
                mCamera.setPreviewCallback(this);
                mCamera.startPreview();
                previewing = true;
                mCamera.autoFocus(this);
            } catch (Exception e) {
                callBack.onCameraError();
            }
        }
    }

    public static Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open();
        } catch (Exception e) {
        }
        return c;
    }

    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = parameters.getPreviewSize();
        // Y800 is 8-bit greyscale. The default NV21 preview frame starts with its luma plane, so a
        // 640x480 frame gives 307200 usable bytes.
        Image barcode = new Image(size.width, size.height, "Y800");
        barcode.setData(data);
        int result = scanner.scanImage(barcode);
        // A nonzero result means at least one symbol was decoded.
        if (result != 0) {
            SymbolSet syms = scanner.getResults();
            // Returning true stops scanning. The preview stays stopped until resume().
            if (callBack.onScanSymbols(syms)) {
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                previewing = false;
                mCamera.cancelAutoFocus();
            }
        }
    }

    public void onAutoFocus(boolean success, Camera camera) {
        // Refocuses 1000 ms later whether or not focus succeeded. run() skips this while the
        // preview is off.
        postDelayed(this, 1000);
    }

    public void run() {
        try {
            if (mCamera != null && previewing) {
                mCamera.autoFocus(this);
            }
        } catch (Exception e) {
            LogUtils.e("AutoFocusFailed", e);
            callBack.onCameraError();
        }
    }

    public void resume() {
        // Clears any pending refocus so only one autofocus loop runs.
        removeCallbacks(this);
        if (mCamera != null) {
            mCamera.setPreviewCallback(this);
            if (!previewing) {
                mCamera.startPreview();
                previewing = true;
            }
            mCamera.autoFocus(this);
        }
    }

    public void pause() {
        removeCallbacks(this);
        if (mCamera != null && previewing) {
            mCamera.stopPreview();
            previewing = false;
        }
    }

    public void release() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    public interface ScanCodeCallback {
        boolean onScanSymbols(SymbolSet symbols);

        void onCameraError();
    }

}
