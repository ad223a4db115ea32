// Plain stand-in for zxing's Android camera manager (the camera is a device); the app calls none of its members.
package com.google.zxing.client.android.camera;

/** The camera of zxing's capture screen. The scan screen reads frames through widget.CameraPreview instead. */
public class CameraManager {
}
