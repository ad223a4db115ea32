/*
 * Shows one followed device, with its number as text and its IMEI as a QR code, plus a button that
 * unbinds the device for an admin and cancels following it otherwise. The button opens a
 * confirmation dialog. Confirming resolves the holder from App, falls back to the database's
 * current holder, shows a progress HUD and sends the matching SWHttpApi request with this activity
 * as the callback. onSuccess then prunes the local holder table and preferences and asks for the
 * holder list again. When that list arrives it rebuilds the table and finishes with result 113.
 */
package com.brasavel.capsule.ui.slidingmenu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.utils.QRCodeUtils;
import com.brasavel.widget.MessageDialog;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.DBAdapter;
import com.brasavel.capsule.utils.PrefsWrapper;

import java.util.List;

import xmpp.androidpush.aidl.PushListener;
import xmpp.androidpush.aidl.PushMessage;
import xmpp.androidpush.service.Smackable;

public class IcapsooActivity extends MyBaseActivity implements
		BaseApi.Callback,PushListener.PushCallback{
	/**
	 * Created only when the confirm dialog sends a request, and dismissed by onFailure and
	 * onSuccess, so those callbacks depend on a request having set it.
	 */
	ZProgressHUD hud;

	/**
	 * icapsoo数
	 */
	private static final String SAVE_ICAPSOO_NUM = "save_icapsoo_num";

	/**
	 * 传递的参数数
	 */
	public static final String EXTRA_ICAPSOO_NUM = "extra_icapsoo_num";

	/**
	 * imei
	 */
	public static final String EXTRA_CAPSOO_IMEI = "extra_imei";

	/**
	 * holderId
	 */
	public static final String EXTRA_CAPSOO_HOLDERID = "extra_holder_id";

	/**
	 * 当前icapsoo_num
	 */
	private String icapsooNum;

	/**
	 * imei
	 */
	private String imei;

	/**
	 * holderId
	 */
	private long holderId;

	/**
	 * 返回按钮
	 */
	private ImageButton btnBack;

	/**
	 * 取消按钮
	 */
	private Button btnCancel;

	/**
	 * IMEI二维码
	 */
	private ImageView QrCodeImage;

	/**
	 * icapsooNumText
	 */
	private TextView icapsooNumText;
	/**
	 * 全局API请求回调
	 */
	BaseApi.Callback callBack;
	/**
	 * MessageDialog
	 */
	MessageDialog dialog;
	/**
	 * 是不是管理员
	 */
	private boolean isAdmin=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_icapsoo);
		// Kept as a field so that the anonymous click listeners can pass this activity to
		// SWHttpApi as its callback.
		callBack = this;
		// On restore the number and isAdmin come from the saved state.
		if (savedInstanceState != null) {
			icapsooNum = savedInstanceState.getString(SAVE_ICAPSOO_NUM);
			isAdmin = savedInstanceState.getBoolean("isAdmin");
		} else {
			icapsooNum = getIntent().getStringExtra(EXTRA_ICAPSOO_NUM);
			isAdmin=getIntent().getExtras().getBoolean("isAdmin");
		}
		// holderId and imei are always read from the launching intent, even on restore, because
		// onSaveInstanceState does not store them.
		holderId = getIntent().getExtras().getLong(EXTRA_CAPSOO_HOLDERID);
		imei = getIntent().getExtras().getString(EXTRA_CAPSOO_IMEI);
		btnBack = (ImageButton) findViewById(R.id.back_button);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		btnCancel = (Button) findViewById(R.id.cancel_button);
		QrCodeImage = (ImageView) findViewById(R.id.icapsoo_image);
		icapsooNumText = (TextView) findViewById(R.id.icapsoo_num);
		icapsooNumText.setText(icapsooNum);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The QR code is 220 dp square converted to pixels, so at density 2.0 it is 440 by 440
		// pixels.
		Bitmap QRImageBitp = QRCodeUtils.createImage(imei,
				(int) (220 * dm.density), (int) (220 * dm.density), null);
		QrCodeImage.setImageBitmap(QRImageBitp);

		// Admins see the unbind label, and everyone else keeps the button text from the layout.
		if(isAdmin){
			btnCancel.setText(getResources().getString(
					R.string.unbound));
		}
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 取消关注
					showDialog();
			}
		});
		
	}

	/**
	 * Builds the confirmation dialog, whose title and message depend on isAdmin. btn_add runs the
	 * request and btn_sbgg only closes the dialog.
	 */
	private void showDialog() {
		// 取消关注Dialog
		View dialogView = View.inflate(IcapsooActivity.this,
				R.layout.cancel_attention_dialog, null);
		Button btn_sbgg = (Button) dialogView.findViewById(R.id.btn_sbgg);
		Button btn_add = (Button) dialogView.findViewById(R.id.btn_add);

		TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_title);
		TextView tv_message = (TextView) dialogView.findViewById(R.id.tv_message);
		if(isAdmin){
			tv_title.setText(R.string.unbound);
			tv_message.setText(R.string.unbund_after);
		}else{
			tv_title.setText(R.string.cancel_focused);
			tv_message.setText(R.string.unattention_after);
		}
		dialog = new MessageDialog(IcapsooActivity.this,
				R.style.dw_dialog, dialogView);
		dialog.show();
		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isAdmin){
					// 解绑
					HolderBean bean = App.getHolder(IcapsooActivity.this);
					// The in-memory holder counts as unusable when its id is 0 or its IMEI is null
					// or empty, and the database's current holder is then used instead.
					if(bean.getHolderId() == 0 || bean.getImei() == null || bean.getImei().equals("")){
						DBAdapter db = new DBAdapter(IcapsooActivity.this);
						db.open();
						bean = db.getCurrentHolder();
						db.close();
					}
					if (bean.getHolderId() != 0 && bean.getImei() != null && !bean.getImei().equals("")) {
						hud = new ZProgressHUD(IcapsooActivity.this);
						hud.setMessage(getResources().getString(
								R.string.unbound));
						hud.show();
						SWHttpApi.unBoundDevice(callBack, bean.getHolderId(), bean.getImei());
					} else {
						// A duration of 0 is Toast.LENGTH_SHORT.
						Toast.makeText(IcapsooActivity.this,
								R.string.set_again_login, 0).show();
					}
				}else{
					String memberId = new StringBuilder().append(
							App.getUser(IcapsooActivity.this).getId())
							.toString();
					// 取消关注
					HolderBean bean = App.getHolder(IcapsooActivity.this);
					// This overwrites the holderId read from the intent, so the 1019 branch of
					// onSuccess later looks up the holder chosen here.
					holderId = bean.getHolderId();
					if(holderId == 0){
						DBAdapter db = new DBAdapter(IcapsooActivity.this);
						db.open();
						bean = db.getCurrentHolder();
						holderId = bean.getHolderId();
						db.close();
					}
					if (holderId != 0) {
						hud = new ZProgressHUD(IcapsooActivity.this);
						hud.setMessage(getResources().getString(
								R.string.canceling));
						hud.show();
						SWHttpApi.cancelFollow(callBack, memberId, String.valueOf(holderId));
					} else {
						Toast.makeText(IcapsooActivity.this,
								R.string.set_again_login, 0).show();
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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(SAVE_ICAPSOO_NUM, icapsooNum);
		outState.putBoolean("isAdmin", isAdmin);
	}

	@Override
	public void onLoading(long total, long current, int apiInt, Object tag) {

	}

	@Override
	public void onStart(int apiInt, Object tag) {

	}

	@Override
	public void onFailure(int error, int apiInt, Object tag) {
		// Every failed request shows the same cancel-failure toast, including the holder-list
		// fetch made after a success.
		hud.dismiss();
		Toast.makeText(IcapsooActivity.this,
				getResources().getString(R.string.cancel_failure), 0).show();

	}

	@Override
	public void onSuccess(Object result, int apiInt, Object tag) {
		// Every reply is read as a ReturnBean. Code "1" goes to the apiInt branches, and any other
		// code shows the server's message.
		ReturnBean<Object> returnBean = (ReturnBean<Object>) result;
		if ("1".equals(returnBean.getCode())) {
			// For 1019 the stored App holder and the current-holder row for holderId are deleted.
			// If no holders remain, the selection, the ijkd79 preference and all database data are
			// cleared, and then the holder list is requested again.
			if (apiInt == 1019) {
				String accountId = new StringBuilder().append(App.getUser(this).getAccountId()).toString();
				DBAdapter db = new DBAdapter(this);
				db.open();
				db.delHolder(App.getHolder(this));
				HolderBean currentHolder = db.getHolderById(new StringBuilder().append(holderId).toString());
				db.delCurrentHolder(currentHolder);
				List<HolderBean> holders = db.getHolders();
				if(holders.size() == 0){
					App.setHolder(null);
					PrefsWrapper prefs = new PrefsWrapper(this);
					prefs.delete("ijkd79");
					prefs.close();
					db.delAllData();
				}
				db.close();
				SWHttpApi.getHolderList(callBack, accountId);
				Toast.makeText(this, getResources().getString(R.string.cancel_succeed), Toast.LENGTH_SHORT).show();
			} else if (apiInt == 2001) {
				ReturnBean<List<HolderBean>> holderBean = (ReturnBean<List<HolderBean>>) result;
				List<HolderBean> lists = holderBean.getObject();
				// 更新表
				initHolder(lists);
				Intent intent = getIntent();
				setResult(113, intent);
				finish();
			} else if(1024 == apiInt){
				DBAdapter db = new DBAdapter(this);
				db.open();
				db.delHolder(App.getHolder(this));
				List<HolderBean> holders = db.getHolders();
				if(holders.size() == 0){
					App.setHolder(null);
					PrefsWrapper prefs = new PrefsWrapper(this);
					prefs.delete("ijkd79");
					prefs.close();
					db.delAllData();
				}
				db.close();
				String accountId = new StringBuilder().append(App.getUser(this).getAccountId()).toString();
				SWHttpApi.getHolderList(callBack, accountId);
			}
		} else {
			Toast.makeText(IcapsooActivity.this, returnBean.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
		// This runs after every reply, including the 2001 one that has already called finish.
		hud.dismiss();
	}
	
	/**
	 * Refills the holder table from a server list, and an empty list clears the selection, the
	 * ijkd79 preference and all data. While the table is still empty, entry 0 is marked selected,
	 * saved to preferences, made App's holder and inserted. For example, three holders into an
	 * empty table select the first and insert all three.
	 */
	private void initHolder(List<HolderBean> lists) {
		DBAdapter db = new DBAdapter(this);
		db.open();
		if (lists.size() == 0) {
			App.setHolder(null);
			PrefsWrapper prefs = new PrefsWrapper(this);
			prefs.delete("ijkd79");
			prefs.close();
			db.delAllData();
		}
		for (int i = 0; i < lists.size(); i++) {
			// An exception on one entry is swallowed, and the loop moves on to the next entry.
			try {
				// The table is queried on every pass, so once entry 0 is inserted the later
				// entries take the else branch. That branch fills App's holder from entry 0 only
				// if it is still unset.
				if (db.getHolders().size() == 0) {
					if (i == 0) {
						lists.get(i).setSelect(1);
						lists.get(i).saveToPrefs(this);
						App.setHolder(lists.get(0));
						db.addHolder(lists.get(0));
					} else
						db.addHolder(lists.get(i));
				} else {
					if(App.getHolder(this) == null){
						App.setHolder(lists.get(0));
					}
					db.addHolder(lists.get(i));
				}
			} catch (Exception e) {
			}

		}
		db.close();
	}

	@Override
	public void connectionChanged(Smackable.ConnectionState connectionState, String reason) {}

	@Override
	public void receivedMessage(PushMessage from) {
		from.getProperty("cmd");
	}
}
