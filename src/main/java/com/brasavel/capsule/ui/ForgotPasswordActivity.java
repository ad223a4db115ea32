/*
 * Resets the password of the account passed in the "phone" extra using a verification code, then
 * logs in with the new password. onCreate starts a 60-second countdown that locks the resend
 * button and requests a code. The reset button validates the fields and sends modifyPassword.
 * onSuccess chains the replies by key: 1003 or 1025 means the code was sent, 1005 means the
 * password changed and triggers login, and 1001 means login succeeded, which starts the push
 * service, stores the user and opens MainActivity. A reply code other than "1", or a network
 * failure, goes to setLoginEnd. An address containing "@" is treated as an email address, both for
 * the code request and for the login type.
 */
package com.brasavel.capsule.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.push.service.MyPushService;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.support.utils.StringUtil;
import com.brasavel.capsule.support.utils.ToastUtil;
import com.brasavel.capsule.ui.slidingmenu.MainActivity;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.CommonUtils;

import xmpp.androidpush.service.PushConfig;
import xmpp.androidpush.service.PushService;

public class ForgotPasswordActivity extends MyBaseActivity implements BaseApi.Callback,
		Runnable {
	
	public static final String EXTRA_USER = "extra_user";
	public static final String EXTRA_PASS = "extra_pass";
	
	public static final String ACTION_REGISTER = "register";
	public static final String ACTION_RELOGIN = "relogin";
	
	@ViewInject(R.id.tv_phone_number)
	private TextView tvPhone;
	
	/**
	 * 60000 ms total in 1000 ms ticks, so the button counts down whole seconds.
	 */
	private final int MILLIS_IN_FUTURE = 1000 * 60;
	private final int COUNT_DOWN_INTERVAL = 1000;
	/**
	 * The running countdown. It is cancelled and replaced on each code request and cancelled in
	 * onDestroy, so an older timer cannot keep rewriting the button.
	 */
	private IdentifyingCodeCountDown identifyingCodeCountDown = null;
	private String phoneNumber;
	@ViewInject(R.id.ActForgot_VerifyBtn)
	private Button identifyingCodeTimeoutBtn;
	@ViewInject(R.id.et_forgot_code)
	private EditText mVerifyCodeEdt;
	@ViewInject(R.id.et_forgot_password)
	private EditText mPasswordEdt;
	@ViewInject(R.id.et_forgot_password_again)
	private EditText mPasswordAgainEdt;

	/**
	 * The "date" preferences receive the username, password and accountId after a successful
	 * login.
	 */
	private SharedPreferences mPrefs;
	private EditText mOldPasswordEdt;
	private Intent mXmppServiceIntent;
	private Intent mActivityIntent;

	/**
	 * The new password, used for the push config and the stored credentials once login succeeds.
	 */
	private String mPassword = null;
	private String mPasswordAgain = null;
	private String mVerifyCode = null;

	private ZProgressHUD mDailog = null;

	@Override
	protected void onCreate(Bundle onSaveState) {
		setContentView(R.layout.act_forgot_password);
		super.onCreate(onSaveState);

		ViewUtils.inject(this);
		
		// Requires a "phone" extra; if the intent has no extras, getExtras() returns null and this
		// line throws.
		phoneNumber = getIntent().getExtras().getString("phone");
		
		tvPhone.setText(phoneNumber);

		mDailog = new ZProgressHUD(this);

		identifyingCodeCountDown = new IdentifyingCodeCountDown(
				MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);

		// The resend button stays disabled until the countdown's onFinish re-enables it.
		identifyingCodeTimeoutBtn.setEnabled(false);
		identifyingCodeCountDown = new IdentifyingCodeCountDown(
				MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
		identifyingCodeCountDown.start();
		
		//get verifycode
		getVerifyCode(true);

		mPrefs = getSharedPreferences("date", 0);
	}

	@Override
	protected void onDestroy() {
		if (identifyingCodeCountDown != null) {
			identifyingCodeCountDown.cancel();
		}
		// Closes the HUD in case a request is still pending when the screen goes away.
		mDailog.dismiss();
		super.onDestroy();
	}

	/**
	 * Ends a failed request path: the HUD closes with the message when one is given, or plainly
	 * when msg is null.
	 */
	private void setLoginEnd(String msg) {
		run();
		if (msg != null) {
			mDailog.dismissWithFailure(msg);
		} else {
			mDailog.dismiss();
		}
	}

	/**
	 * Overload for a string resource id, resolved before delegating.
	 */
	private void setLoginEnd(int msg) {
		setLoginEnd(getString(msg));
	}

	public void run() {

	}

	@OnClick({ R.id.back_button, R.id.ActForgot_VerifyBtn, R.id.ActForgot_ForgotBtn })
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;

		case R.id.ActForgot_VerifyBtn:
			getVerifyCode(true);
			break;
		case R.id.ActForgot_ForgotBtn:
			modifyPassword(true);
			break;
		}
	}

	@Override
	public void onLoading(long totalBytes, long bytesLoaded, int key, Object args) {
	}

	@Override
	public void onStart(int key, Object args) {
	}

	@Override
	public void onFailure(int error, int key, Object args) {
		setLoginEnd(R.string.unknown_network_error);
	}

	@Override
	public void onSuccess(Object result, int key, Object args) {
		ReturnBean<Object> bean = (ReturnBean<Object>) result;

		// Only code "1" moves the flow forward; the key tells which request the reply belongs to.
		if ("1".equals(bean.getCode())) {
			// verification code requests
			if (key == 1003
					|| key == 1025) {
				// The code was sent, so only the HUD closes and the user can now type the code.
				mDailog.dismiss();
			} else if (key == 1005) {
				//modify password success
				login(true);
			} else if (key == 1001) {
				// Key 1001 is the reply to the login started after a successful password change.
				Toast.makeText(this,
						getResources().getString(R.string.login_success),
						Toast.LENGTH_SHORT).show();
				Class<?> mPushClass = MyPushService.class;
				ReturnBean<User> mLoginBean = (ReturnBean<User>) result;
				User loginBean = mLoginBean.getObject();
				// Push connects to App.SERVER_ROOT on port 5222 with the account name from
				// respaceAtoJ and the new password.
				PushConfig config = new PushConfig(App.SERVER_ROOT, 5222,
						CommonUtils.respaceAtoJ(loginBean.getMobile()),
						mPassword);
				PushService.startService(this, mPushClass, config);
				
				// The new password and accountId = id are set on the user before it becomes the
				// current user and is saved.
				loginBean.setPassword(mPassword);
				loginBean.setAccountId(loginBean.getId());
				App.setUser(loginBean);
				loginBean.saveToPrefs(this);
				
				SharedPreferences.Editor editor = mPrefs.edit();
				editor.putString("username", loginBean.getMobile());
				editor.putString("password", mPassword);
				editor.putInt("accountId", loginBean.getId());
				// commit writes the preferences synchronously before MainActivity starts.
				editor.commit();
				
				Intent i = new Intent(this, MainActivity.class);
				i.putExtra("isinit", true);
				startActivity(i);
				
				// Finishing here means Back from MainActivity does not return to this screen.
				this.finish();
			}

		} else {
			// Code "20002" is shown as the local no_has_member text; other codes show the server
			// message.
			if (bean.getCode().equals("20002")) {
				setLoginEnd(getString(R.string.no_has_member));
			} else {
				setLoginEnd(bean.getMessage());
			}
		}
	}

	private void login(boolean flag) {
		// Re-reads the new password from the field for the login request.
		mPassword = mPasswordEdt.getText().toString();
		
		// Accounts containing "@" are marked type 2, all others type 1.
		if (phoneNumber.contains("@")) {
			App.updateType(2, true);
		} else {
			App.updateType(1, true);
		}
		
		//login
		SWHttpApi.login(this, CommonUtils.respaceAtoJ(phoneNumber), mPassword);
		mDailog.setMessage(getResources().getString(R.string.login_logining));
		mDailog.show();
	}
	
	//get verifyCode
	private void getVerifyCode(boolean flage){
		// With an empty address the hint toast is shown only when flage is true, and every call in
		// this file passes true.
		if (StringUtil.isEmpty(phoneNumber)) {
			if (flage) {
				ToastUtil.toastShort(this, R.string.login_username_empty);
			}
		} else {
			// Each request disables the button and restarts the 60-second lockout from the
			// beginning.
			identifyingCodeTimeoutBtn.setEnabled(false);
			if (identifyingCodeCountDown != null) {
				identifyingCodeCountDown.cancel();
			}
			identifyingCodeCountDown = new IdentifyingCodeCountDown(
					MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
			identifyingCodeCountDown.start();

			// Phone numbers are sent as given; email addresses go through respaceAtoJ and the
			// separate email code request, both with mode 1.
			if (!phoneNumber.contains("@")) {
				SWHttpApi.getCheckCode(this, phoneNumber,
						1);
			} else {
				SWHttpApi.getGoogleCheckCode(this, CommonUtils.respaceAtoJ(phoneNumber),
						1);
			}

			mDailog.setMessage(getResources().getString(
					R.string.register_first_step_getting_identifying_code));
			mDailog.show();
		}
	}
	
	//modify password
	private void modifyPassword(boolean flage){
		mPassword = mPasswordEdt.getText().toString();
		mPasswordAgain = mPasswordAgainEdt.getText().toString();
		mVerifyCode = mVerifyCodeEdt.getText().toString();

		// Checks run in order and only the first failure is shown: empty password, empty
		// confirmation, fewer than 6 characters, mismatch, then empty code; for example "abc12"
		// typed twice fails on length.
		if (StringUtil.isEmpty(mPassword)) {
			if (flage) {
				ToastUtil.toastShort(this, R.string.login_password_empty);
			}
		} else if (StringUtil.isEmpty(mPasswordAgain)) {
			if (flage) {
				ToastUtil
						.toastShort(
								this,
								getResources()
										.getString(
												R.string.forgot_password_third_step_comfirm_password));
			}
		} else if (mPassword.length() < 6) {
			if (flage) {
				ToastUtil
						.toastShort(
								this,
								getResources()
										.getString(
												R.string.change_password_new_password_false));
			}
		} else if (!mPassword.equals(mPasswordAgain)) {
			if (flage) {
				ToastUtil
						.toastShort(
								this,
								getResources()
										.getString(
												R.string.forgot_password_third_step_comfirm_password_false));
			}

		} else if (StringUtil.isEmpty(mVerifyCode)) {
			if (flage) {
				ToastUtil
						.toastShort(
								this,
								getResources().getString(
										R.string.forgot_password_second_step_title));
			}
		} else {
			// A successful reply arrives with key 1005 and triggers login with the same password.
			SWHttpApi.modifyPassword(this, CommonUtils.respaceAtoJ(phoneNumber), mPassword, mVerifyCode);
			mDailog.setMessage(getResources().getString(R.string.change_password_title));
			mDailog.show();
		}
	}
	

	/**
	 * Drives the resend button: each tick shows the seconds left, and finishing re-enables it with
	 * the retry text.
	 */
	public class IdentifyingCodeCountDown extends CountDownTimer {

		public IdentifyingCodeCountDown(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			identifyingCodeTimeoutBtn
					.setText(R.string.register_second_step_retry_2);
			identifyingCodeTimeoutBtn.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			String identifyingCode = getResources().getString(
					R.string.register_second_step_retry_1);
			// Integer division drops the fraction, for example 59400 ms left shows 59.
			identifyingCode = String.format(identifyingCode,
					millisUntilFinished / 1000);
			identifyingCodeTimeoutBtn.setText(identifyingCode);
		}

	}
}
