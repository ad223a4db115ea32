/*
 * Shows a device holder's QR code and IMEI, and lets the user either unbind the device (admin) or
 * stop following it (other users). onCreate reads the user and holder from the launching Intent,
 * sizes the views and requests QR info from the server. onApiResult passes that reply to
 * setQRImage, which renders the code and then calls setLayoutState to fill the text rows. The
 * cancel button opens a confirmation dialog whose confirm action sends an unbind or cancel-follow
 * request, and a successful reply removes the holder's local data and returns to MainTabActivity.
 * The activity owns two bitmaps, a cached logo and the current QR image, and recycles both in
 * onDestroy.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.QRCodeInfo;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.capsule.ui.chat.AmrManager;
import com.brasavel.utils.QRCodeUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.MessageDialog;
import com.brasavel.widget.ProgressHUD;

/**
 * Server replies arrive through BaseApi.Callback, and long presses on the bind code and IMEI rows
 * arrive through OnLongClickListener.
 */
public class HolderQRActivity extends BaseActivity implements BaseApi.Callback, View.OnLongClickListener {
	@ViewInject(R.id.icapsoo_image)
	private ImageView QrCodeImage;
	@ViewInject(R.id.cancel_button)
	private Button btnCancel;
	@ViewInject(R.id.holder_bind_code)
	private TextView bindCode;
	@ViewInject(R.id.bind_code_layout)
	private LinearLayout bindCodeLayout;
	@ViewInject(R.id.holder_imei_code)
	private TextView tvIMEICode;
	/**
	 * Kept as a field so the dialog's own button listeners can dismiss it.
	 */
	private MessageDialog dialog;

	private HolderBean currentHolder;
	private User currentUser;
	/**
	 * The logo is decoded once and reused for every QR render, while the QR image is replaced on
	 * each render; both are recycled in onDestroy.
	 */
	private Bitmap mLogBitmap, mQRBitmap;
	/**
	 * Alias of this, used as the Context inside the anonymous click listeners in showDialog.
	 */
	private HolderQRActivity act;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_icapsoo, R.string.device_info, true);
		ViewUtils.inject(this);

		act = this;

		// Without a user the screen cannot act, so it goes back to login; without a holder it
		// simply closes.
		currentUser = (User) getIntent().getSerializableExtra("current_user");
		if (currentUser == null) {
			App.exitToLogin(this);
		} else {
			currentHolder = (HolderBean) getIntent().getSerializableExtra("current_holder");
			if (null == currentHolder) {
				finish();
			} else {
				setViewDimension(getScreenWidth());
				// Admins get the unbind label, other users keep the layout's default text, and
				// showDialog repeats the same isAdmin test to pick the action.
				if (currentHolder.isAdmin()) {
					btnCancel.setText(getResources().getString(R.string.unbound));
				}

				// The bind code row stays hidden until the server reply shows whether a bind code
				// exists.
				bindCodeLayout.setVisibility(View.GONE);
				tvIMEICode.setText(currentHolder.getImei());
				// The reply comes back in onApiResult as GET_QR_CODE_2, where the progress shown
				// next is dismissed.
				SWHttpApi.getDeviceQRCodeInfo(this, currentHolder.getHolderId());
				ProgressHUD.showProgress(act, R.string.getting_infomation);

				bindCode.setOnLongClickListener(this);
				tvIMEICode.setOnLongClickListener(this);
			}
		}
	}

	private void setQRImage(QRCodeInfo codeInfo) {
		DisplayMetrics dm = new DisplayMetrics();
		// The QR side is 220 density-independent pixels converted to pixels, e.g. density 2.0
		// gives a 440 by 440 bitmap.
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		if (mLogBitmap == null) {
			mLogBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo);
		}

		// 先保存一份原始的二维码图片
		Bitmap oldQr = mQRBitmap;

		// The bind code is encoded when present, otherwise the IMEI, each with the logo bitmap
		// passed to QRCodeUtils.
		if (StringUtil.isEmpty(codeInfo.getBindCode())) {
			mQRBitmap = QRCodeUtils.createImage(codeInfo.getImei(), (int) (220 * dm.density),
					(int) (220 * dm.density), mLogBitmap);
		} else {
			mQRBitmap = QRCodeUtils.createImage(codeInfo.getBindCode(), (int) (220 * dm.density),
					(int) (220 * dm.density), mLogBitmap);
		}

		// Setting the new image before recycling oldQr keeps the view from ever referencing a
		// recycled bitmap.
		QrCodeImage.setImageBitmap(mQRBitmap);

		// 释放原始的二维码图片资源
		if (oldQr != null) {
			oldQr.recycle();
		}

		setLayoutState(codeInfo);
	}

	/**
	 * Shows the bind code row only when the reply carries a non-empty bind code, which matches the
	 * choice of encoded content in setQRImage.
	 */
	private void setLayoutState(QRCodeInfo codeInfo) {
		if (currentHolder != null) {
			tvIMEICode.setText(codeInfo.getImei());
			if (StringUtil.isEmpty(codeInfo.getBindCode())) {
				bindCodeLayout.setVisibility(View.GONE);
			} else {
				bindCodeLayout.setVisibility(View.VISIBLE);
				bindCode.setText(codeInfo.getBindCode());
			}
		}
	}

	/**
	 * Width in pixels from the deprecated Display.getWidth, used only to size the views in
	 * setViewDimension.
	 */
	@SuppressWarnings("deprecation")
	private int getScreenWidth() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getWidth();
	}

	/**
	 * Makes the QR image a square and the cancel button the same width, each 80% of the screen,
	 * e.g. 1080 px gives 864 px, with the int cast dropping any fraction.
	 */
	private void setViewDimension(int screenWidth) {
		ViewGroup.LayoutParams lpQR = QrCodeImage.getLayoutParams();
		lpQR.height = lpQR.width = (int) (screenWidth * 0.8);
		QrCodeImage.setLayoutParams(lpQR);

		ViewGroup.LayoutParams lpButtonCancel = btnCancel.getLayoutParams();
		lpButtonCancel.width = (int) (screenWidth * 0.8);
		btnCancel.setLayoutParams(lpButtonCancel);
	}

	@OnClick(R.id.cancel_button)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_button:
			showDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * btn_add confirms the action and btn_sbgg only closes the dialog; the title and message
	 * follow the same isAdmin test as the button label.
	 */
	private void showDialog() {
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_cancel_attention, null);
		Button btn_sbgg = (Button) dialogView.findViewById(R.id.btn_sbgg);
		Button btn_add = (Button) dialogView.findViewById(R.id.btn_add);
		TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_title);
		TextView tv_message = (TextView) dialogView.findViewById(R.id.tv_message);
		if (currentHolder.isAdmin()) {
			tv_title.setText(R.string.unbound);
			tv_message.setText(R.string.unbund_after);
		} else {
			tv_title.setText(R.string.cancel_focused);
			tv_message.setText(R.string.unattention_after);
		}
		dialog = new MessageDialog(this, R.style.dw_dialog, dialogView);
		dialog.show();

		btn_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 管理员解绑设备，其他用户取消关注
				if (currentHolder.isAdmin()) {
					// Unbinding uses the current holder stored in the database, not the one from
					// the Intent, and needs a non-zero id and a non-empty IMEI; otherwise the user
					// is asked to log in again.
					HolderBean bean = DBAdapter.getCurrentHolder(act);
					if (bean == null || bean.getHolderId() == 0 || bean.getImei() == null || bean.getImei().equals("")) {
						Toast.makeText(act, R.string.set_again_login, Toast.LENGTH_SHORT).show();
					} else {
						ProgressHUD.showProgress(act, R.string.unbound);
						SWHttpApi.unBoundDevice(act, bean.getHolderId(), bean.getImei());
					}
				} else {
					// Cancelling follow sends the logged-in user's id and the Intent holder's id;
					// the database holder is only checked for existence.
					String memberId = "" + App.getUser(act).getId();
					HolderBean bean = DBAdapter.getCurrentHolder(act);
					if (bean != null) {
						ProgressHUD.showProgress(act, R.string.canceling);
						SWHttpApi.cancelFollow(act, memberId, String.valueOf(currentHolder.getHolderId()));
					} else {
						ToastUtil.show(act, R.string.set_again_login);
					}
				}
				// The dialog closes whether or not a request was sent.
				dialog.dismiss();
			}
		});
		btn_sbgg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onApiResult(boolean success, String msg, ApiEnum apiInt, ReturnBean<?> result, Object tag) {
		if (success) {
			// Every successful reply dismisses the progress before its branch runs.
			ProgressHUD.dismissProgress(this);
			switch (apiInt) {
			case CANCEL_FOLLOW: {
				// Local cleanup order: remove the current holder, clear chat messages between this
				// user and the holder, drop that holder's push data, and wipe all data when no
				// holder remains.
				DBAdapter.delHolder(this, DBAdapter.getCurrentHolder(this));
				AmrManager.getManager(this).clearMessage(String.valueOf(currentUser.getId()),
						String.valueOf(currentHolder.getHolderId()));
				DBAdapter.deletePushDataByHolderId(this, currentHolder.getHolderId());
				if (DBAdapter.getHolders(this).size() == 0) {
					DBAdapter.delAllData(this);
				}
				Toast.makeText(this, getResources().getString(R.string.cancel_succeed), Toast.LENGTH_SHORT).show();
				Intent mainTableIntent = new Intent(HolderQRActivity.this, MainTabActivity.class);
				// CLEAR_TOP returns to the existing MainTabActivity, and the extra asks it to
				// refresh the device list.
				mainTableIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mainTableIntent.putExtra("com.brasavel.capsule.REFRESH_DEVICE_LIST", true);
				startActivity(mainTableIntent);
				finish();
				break;
			}
			case UNBOUND_DEVICE: {
				AmrManager.getManager(this).clearMessage(String.valueOf(currentUser.getId()),
						String.valueOf(currentHolder.getHolderId()));
				// Unlike cancel-follow, unbinding clears push messages through clearPushMessage
				// rather than by holder id.
				DBAdapter.clearPushMessage(this);
				DBAdapter.delHolder(this, DBAdapter.getCurrentHolder(this));
				if (DBAdapter.getHolders(this).size() == 0) {
					DBAdapter.delAllData(this);
				}
				Intent mainTableIntent = new Intent(HolderQRActivity.this, MainTabActivity.class);
				mainTableIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mainTableIntent.putExtra("com.brasavel.capsule.REFRESH_DEVICE_LIST", true);
				startActivity(mainTableIntent);
				finish();
				break;
			}
			case GET_QR_CODE_2:
				// A reply that arrives after the activity began finishing is dropped instead of
				// drawing into a closing screen.
				if (!isFinishing()) {
					QRCodeInfo info = (QRCodeInfo) result.getObject();
					setQRImage(info);
				}
				break;
			default:
				break;
			}
		} else {
			// Failures show the server's message when a result came back, and a generic request
			// failure otherwise.
			if (result != null) {
				ProgressHUD.dismissProgress(this, false, result.getMessage());
			} else {
				ProgressHUD.dismissProgress(this, false, R.string.request_failure);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Both bitmaps are recycled and nulled here, and setQRImage decodes the logo again
		// whenever it finds it null.
		if (mLogBitmap != null) {
			mLogBitmap.recycle();
			mLogBitmap = null;
		}

		if (mQRBitmap != null) {
			mQRBitmap.recycle();
			mQRBitmap = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onLongClick(View v) {
		// Copies the trimmed text of the pressed field to the clipboard and returns true so the
		// long press is consumed.
		ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		switch (v.getId()) {
		case R.id.holder_bind_code:
			copy.setText(bindCode.getText().toString().trim());
			Toast.makeText(this, "关注码复制成功", Toast.LENGTH_SHORT).show();
			break;

		case R.id.holder_imei_code:
			copy.setText(tvIMEICode.getText().toString().trim());
			Toast.makeText(this, "IMEI码复制成功", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
		return true;
	}

}
