package com.brasavel.capsule.ui.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.widget.CameraPreview;

import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

/**
 * The older version's QR scan: the camera preview, and the first code read goes back to the
 * caller as "imei" with result 1 (a watch's code is "IMEI" or "IMEI,phone"). Unlike the main
 * version's CodeScanActivity, it does not go on to bind or follow the watch itself.
 */
public class CameraTestActivity extends MyBaseActivity implements CameraPreview.ScanCodeCallback {

	@ViewInject(R.id.fl_camera_preview)
	private FrameLayout previewLayout;

	private CameraPreview preview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_camera_test);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		preview = new CameraPreview(this, this);
		previewLayout.addView(preview);
	}

	@Override
	protected void onResume() {
		super.onResume();
		preview.resume();
	}

	@Override
	protected void onPause() {
		preview.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		preview.release();
		super.onDestroy();
	}

	@OnClick({ R.id.back_button })
	public void onClick(View v) {
		finish();
	}

	@Override
	public boolean onScanSymbols(SymbolSet symbols) {
		for (Symbol symbol : symbols) {
			setResult(1, new Intent().putExtra("imei", symbol.getData().trim()));
			finish();
			return true;
		}
		return false;
	}

	@Override
	public void onCameraError() {
		Toast.makeText(this, R.string.camera_error, Toast.LENGTH_SHORT).show();
	}
}
