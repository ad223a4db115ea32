/*
 * Confirms a capsule device binding with a verification code that the user types in. onCreate
 * reads the device phone, IMEI, device type and SMS channel from the launching intent's extras.
 * The commit button runs boundDevice, which checks the input and starts an asynchronous bind
 * request with this activity as the callback. The result arrives in onSuccess or onFailure. On
 * success code "1" the code is also sent by SMS to the device phone, the refresh_holder flag is
 * stored, and the flow moves on to AddCapsuleInfoActivity while this screen finishes.
 */
package com.brasavel.capsule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.support.utils.StringUtil;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.CommonUtils;
import com.brasavel.capsule.utils.PrefsWrapper;

public class AddCapsuleVerifyActivity extends MyBaseActivity implements
		BaseApi.Callback {
	@ViewInject(R.id.iv_image_type)
	private ImageView iv_image_type;
	@ViewInject(R.id.ActVerify_BackBtn)
	private ImageButton btnBack;
	@ViewInject(R.id.ActVerify_CommitBtn)
	private Button btnCommit;
	@ViewInject(R.id.et_verify_code)
	private EditText etVerifyCode;

	private ZProgressHUD mDialog;

	private String capsulePhone;// 胶囊手机
	private String imei;// 胶囊IMEI号

	/**
	 * Generated anew on each bind attempt and sent with the request; nothing else in this class
	 * reads it.
	 */
	private String randomCode;// 校验码
	String deviceType = "";
	/**
	 * Starts as "0", but onCreate overwrites it with the intent extra, which is null if the extra
	 * is absent.
	 */
	String channelSms="0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_add_capsule_verify);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// All four extras are needed in practice: getExtras() is null when the intent carries no
		// extras, and deviceType must be non-null for the equals check below.
		capsulePhone = getIntent().getExtras().getString("phone");
		imei = getIntent().getExtras().getString("imei");
		deviceType = getIntent().getExtras().getString("deviceType");
		channelSms= getIntent().getExtras().getString("channelSms");
		mDialog = new ZProgressHUD(this);
		// Device type "2" selects one icon; any other value selects the other.
		if(deviceType.equals("2")){
			iv_image_type.setImageResource(R.drawable.confirm_code_icon);
		}else{
			iv_image_type.setImageResource(R.drawable.confirm_code_jn_icon);	
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@OnClick({ R.id.ActVerify_BackBtn, R.id.ActVerify_CommitBtn })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ActVerify_CommitBtn:
			boundDevice();
			break;
		case R.id.ActVerify_BackBtn:
			onBackPressed();
			break;
		}
	}

	/**
	 * 发送短信
	 */
	private void sendMsg() {

		// Typing 1234 gives the body "1234,u_sms_verifi," followed by the logged-in user's mobile
		// number.
		String smsContent = etVerifyCode.getText().toString().trim();
		smsContent = smsContent + "," + "u_sms_verifi," + App.getUser(this).getMobile();

		// channelSms and the label are passed unchanged to CommonUtils.sendSMS, which sends to the
		// device phone, not to the user.
		CommonUtils.sendSMS(capsulePhone, smsContent, this, channelSms, "绑定");
	}

	/**
	 * 绑定设备
	 */
	private void boundDevice() {
		String verifyCode = etVerifyCode.getText().toString().trim();
		// Each check shows a toast and returns before any network call, so no progress dialog
		// appears.
		if (StringUtil.isEmpty(verifyCode)) {
			// 请填写验证码
			Toast.makeText(this,
					getResources().getString(R.string.forgot_password_second_step_title),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (!CommonUtils.isMobile(capsulePhone)) {
			// 请填写正确的手机号码
			Toast.makeText(this, getResources()
					.getString(R.string.forgot_password_first_step_false_number),
					Toast.LENGTH_SHORT).show();
			return;
		}
		randomCode = CommonUtils.getRandomCode();

		// An id of 0 is treated as unset, and the user's account id is used instead.
		int accountId = App.getUser(this).getId();
		if (0 == accountId) {
			accountId = App.getUser(this).getAccountId();
		}
		// With a null IMEI nothing is sent and no dialog or message appears, so the tap seems to
		// do nothing.
		if (imei != null) {
			SWHttpApi.boundDevice(this, accountId + "", imei, verifyCode,
					randomCode, capsulePhone);
			mDialog.setMessage(getResources().getString(R.string.verifing));
			mDialog.show();
		}
	}

	@Override
	public void onLoading(long count, long current, int apiId, Object result) {

	}

	@Override
	public void onStart(int apiId, Object result) {
	}

	@Override
	public void onFailure(int errorCode, int apiId, Object result) {
		// Dismissing here and in every onSuccess branch keeps the dialog from staying up after a
		// reply.
		mDialog.dismiss();
		Toast.makeText(this,
				getResources().getString(R.string.bound_failure),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSuccess(Object result, int apiId, Object resultObj) {

		// A null result gets the same failure toast as a network failure.
		if (result == null) {
			mDialog.dismiss();
			Toast.makeText(this,
					getResources().getString(R.string.bound_failure),
					Toast.LENGTH_SHORT).show();
		} else {
			@SuppressWarnings("unchecked")
			ReturnBean<String> rb = (ReturnBean<String>) result;
			// Only code "1" counts as success; the two listed codes get fixed toasts, and any
			// other code shows the server's message text.
			if ("1".equals(rb.getCode())) {// 成功
				sendMsg();

				PrefsWrapper prefs = new PrefsWrapper(this);
				// Sets the refresh_holder preference to true and closes the wrapper before leaving
				// the screen.
				prefs.setValue("refresh_holder", true);
				prefs.close();

				Intent i = new Intent(this, AddCapsuleInfoActivity.class);
				// The success object must be a decimal string such as "42", or Long.parseLong
				// throws NumberFormatException.
				i.putExtra("holderId", Long.parseLong(rb.getObject()));
				i.putExtra("deviceType", deviceType);
				startActivity(i);
				// Finishing takes this screen off the back stack, so pressing back on the info
				// screen skips the code entry.
				this.finish();
				mDialog.dismiss();
			} else if ("40001".equals(rb.getCode())) {
				Toast.makeText(this, "您的设备属于定制版，请使用移动号码", Toast.LENGTH_SHORT).show();
			} else if ("40005".equals(rb.getCode())) {
				Toast.makeText(this, "您的设备属于定制版，请使用移动账号绑定", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, rb.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}
			mDialog.dismiss();
		}
	}
}
