/*
 * Takes a verification code for a device and binds the device to the logged-in account; the
 * device's phone number, IMEI, type and SMS channel arrive as extras. The commit button runs
 * boundDevice, which checks the code and the phone number, calls SWHttpApi.boundDevice and shows a
 * progress dialog. The result comes back in onApiResult. On success it sends an SMS to the device
 * and opens SetCapsuleInfoActivity with the holder id and device type. On failure the dialog
 * closes with a message chosen from the result code.
 */
package com.brasavel.capsule.ui.friend;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.utils.Utility;
import com.brasavel.widget.ProgressHUD;

public class AddCapsuleVerifyActivity extends BaseActivity {

	/**
	 * Number dialed when the customer service text is tapped.
	 */
	public static final String CUSTOMER_PHONE_NUMBER = "4000000000";

	public static final String EXTRA_HOLDER_ID = "holderId";
	public static final String EXTRA_DEVICE_TYPE = "deviceType";

	@ViewInject(R.id.et_verify_code)
	private EditText etVerifyCode;

	@ViewInject(R.id.ActVerify_CustomerPhone)
	private TextView cusPhoneTV;

	@ViewInject(R.id.iv_image_type)
	private ImageView iv_image_type;

	private String randomCode;
	private String capsulePhone;
	private String imei;
	/**
	 * onCreate overwrites the default 1, and getInt gives 0 when the extra is absent; only 2
	 * selects confirm_code_icon.
	 */
	private int deviceType = 1;

	private String channelSms = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_add_capsule_verify, R.string.verifing, true);
		ViewUtils.inject(this);

		// Html.fromHtml renders the markup held in the string resource.
		cusPhoneTV.setText(Html
				.fromHtml(getString(R.string.customer_service_phone)));
		capsulePhone = getIntent().getExtras().getString("phone");
		imei = getIntent().getExtras().getString("imei");
		deviceType = getIntent().getExtras().getInt("deviceType");
		channelSms = getIntent().getExtras().getString("channelSms");
	

		if (deviceType == 2) {
			iv_image_type
					.setImageResource(R.drawable.confirm_code_icon);
		} else {
			iv_image_type
					.setImageResource(R.drawable.confirm_code_jn_icon);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@OnClick({ R.id.ActVerify_CommitBtn, R.id.ActVerify_CustomerPhone })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ActVerify_CommitBtn:
			boundDevice();
			break;

		case R.id.ActVerify_CustomerPhone:
			if (Utility.makeCall(this, CUSTOMER_PHONE_NUMBER)) {
			}
			break;
		}
	}

	private void sendMsg() {
		// For code 1234 the body is "1234,u_sms_verifi," followed by the account mobile, so a
		// logged-in user is needed here.
		String content = etVerifyCode.getText().toString().trim() + ",u_sms_verifi," +App.getUser(this).getMobile();
		CommonUtils.sendSMS(capsulePhone,content, channelSms , "绑定");
	}

	private void boundDevice() {
		String verifyCode = etVerifyCode.getText().toString().trim();
		// The empty code is checked first, so a bad phone number is reported only once a code has
		// been entered.
		if (StringUtil.isEmpty(verifyCode)) {// 验证码为空
			ToastUtil.show(this, getResources().getString(
					R.string.forgot_password_second_step_title));
			return;
		} else if (!CommonUtils.isMobile(capsulePhone)) {
			ToastUtil.show(this, getResources().getString(
					R.string.forgot_password_first_step_false_number));
			return;
		}
		// A new random code is made for each attempt and sent with the bind request.
		randomCode = CommonUtils.getRandomCode();
		User user = App.getUser(this);
		// An id of 0 counts as not logged in and goes to login. With a user but a null IMEI,
		// nothing is sent and no progress dialog is shown.
		if (user != null && user.getId() != 0) {
			int accountId = user.getId();
			if (imei != null) {
				SWHttpApi.boundDevice(this, accountId + "", imei,
						verifyCode, randomCode,
						capsulePhone);
				ProgressHUD.showProgress(this, R.string.verifing);
				return;
			}
		} else {
			App.exitToLogin(this);
		}
	}

	@Override
	public void onApiResult(boolean success, String msg, ApiEnum apiInt,
			ReturnBean<?> result, Object tag) {
		// The SMS goes out only after the server accepts the bind, and the dialog is dismissed
		// before leaving.
		if (success) {
			ProgressHUD.dismissProgress(this);
			sendMsg();
			Intent intent = new Intent(this, SetCapsuleInfoActivity.class);
			// The result object becomes the holder id, with 0 passed as the fallback.
			intent.putExtra(EXTRA_HOLDER_ID, StringUtil.toLong(result.getObject(), 0l));
			intent.putExtra(EXTRA_DEVICE_TYPE, deviceType);
			startActivity(intent);
			finish();
		} else {
			if (result != null) {
				// Codes 40001 and 40005 both show the customised version tip; any other code shows
				// the server's message.
				if ("40001".equals(result.getCode())) {
					ProgressHUD
							.dismissProgress(this, false,
									R.string.mobile_customised_version_tips);
				} else if ("40005".equals(result.getCode())) {
					ProgressHUD
							.dismissProgress(this, false,
									R.string.mobile_customised_version_tips);
				} else {
					ProgressHUD.dismissProgress(this, false,
							result.getMessage());
				}
			} else {
				// A missing result body gives the generic bound failure text.
				ProgressHUD.dismissProgress(this, false,
						R.string.bound_failure);
			}
		}
	}
}
