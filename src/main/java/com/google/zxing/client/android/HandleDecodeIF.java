/*
 * Gives decoding code its host's handler, viewfinder, camera manager, and a handleDecode callback
 * for results with bitmap and scale.
 */
package com.google.zxing.client.android;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;

public interface HandleDecodeIF {
	Handler getHandler();
	AnimeViewCallback getViewfinderView();
	CameraManager getCameraManager();
	void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor);
}
