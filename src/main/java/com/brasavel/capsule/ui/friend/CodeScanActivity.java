package com.brasavel.capsule.ui.friend;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.AnimeViewCallback;
import com.google.zxing.client.android.HandleDecodeIF;
import com.google.zxing.client.android.camera.CameraManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.CameraPreview;
import com.brasavel.widget.ProgressHUD;

import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

/**
 * Scans a watch's QR code in the camera preview. A code "IMEI" or "IMEI,phone" is checked for an
 * admin: a watch with one gets an application to follow it, one without gets a verification
 * code sent to its SIM and the verify screen opens. Any other code is a watch's bind code.
 * A failed request shows its message and scanning goes on.
 */
public class CodeScanActivity extends BaseActivity implements CameraPreview.ScanCodeCallback, HandleDecodeIF {

	@ViewInject(R.id.fl_camera_preview)
	private FrameLayout mPreviewLayout;

	private CameraPreview mPreview;
	private final Handler mHandler = new Handler();

	private String imei;
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_code_scan, R.string.scan_qrcode, true);
		ViewUtils.inject(this);
		mPreview = new CameraPreview(this, this);
		mPreviewLayout.addView(mPreview);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPreview.resume();
	}

	@Override
	protected void onPause() {
		mPreview.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mPreview.release();
		super.onDestroy();
	}

	@OnClick({ R.id.tv_not_find_qrcode })
	public void onClick(View v) {
		startActivity(new Intent(this, QrcodeTipsActivity.class));
	}

	@Override
	public boolean onScanSymbols(SymbolSet symbols) {
		for (Symbol symbol : symbols) {
			handleDecode(new Result(symbol.getData(), null, null, BarcodeFormat.QR_CODE), null, 1f);
			return true;
		}
		return false;
	}

	@Override
	public void onCameraError() {
		ToastUtil.show(this, R.string.camera_error);
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	/** No zxing viewfinder: the preview is plain. */
	@Override
	public AnimeViewCallback getViewfinderView() {
		return null;
	}

	/** No zxing camera manager: CameraPreview holds the camera. */
	@Override
	public CameraManager getCameraManager() {
		return null;
	}

	@Override
	public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
		String text = rawResult.getText().trim();
		String[] parts = text.split(",");
		if (parts[0].trim().matches("\\d{15}")) {
			imei = parts[0].trim();
			phone = parts.length > 1 ? parts[1].trim() : null;
			SWHttpApi.hasAdmin(this, imei);
		} else {
			SWHttpApi.bindBabyW2(this, App.getUser(this).getId(), text);
		}
		ProgressHUD.showProgress(this, R.string.add_watch_submitting);
	}

	@Override
	public void onApiResult(boolean success, String msg, ApiEnum apiInt,
			ReturnBean<?> result, Object tag) {
		if (apiInt == ApiEnum.HAS_ADMIN && result != null) {
			// "1": the watch has an admin, who is asked; any other code: it is not bound yet
			if (success) {
				SWHttpApi.applyFollow(this, String.valueOf(App.getUser(this).getId()), imei);
			} else {
				SWHttpApi.getRegistCode(this, imei);
			}
			return;
		}
		if (!success) {
			ProgressHUD.dismissProgress(this, false, msg);
			mPreview.resume();
			return;
		}
		ProgressHUD.dismissProgress(this);
		Intent intent;
		switch (apiInt) {
		case APPLY_FOLLOW:
			ToastUtil.show(this, R.string.add_watch_applied);
			break;
		case GET_REGIST_CODE:
			HolderBean watch = (HolderBean) result.getObject();
			intent = new Intent(this, AddCapsuleVerifyActivity.class);
			intent.putExtra("phone", phone != null ? phone : watch.getSim());
			intent.putExtra("imei", imei);
			intent.putExtra("deviceType", StringUtil.toInt(watch.getDevicetype(), 1));
			intent.putExtra("channelSms", watch.getChannelSms());
			startActivity(intent);
			break;
		case BIND_BABYWEI2:
			intent = new Intent(this, SetCapsuleInfoActivity.class);
			intent.putExtra(AddCapsuleVerifyActivity.EXTRA_HOLDER_ID, StringUtil.toLong(result.getObject(), 0l));
			startActivity(intent);
			break;
		default:
			return;
		}
		finish();
	}
}
