/*
 * Drives the sign-up screen. Four text watchers keep per-field flags that gate the
 * verification-code button and the submit button. Tapping the code button checks that the username
 * is either a mobile number or contains "@", then asks the server for a code. A successful request
 * starts a 60-second countdown, which is kept on the App object and rebound to the current
 * activity through a weak reference. Submitting runs local checks and sends the registration, and
 * onApiResult hands the username and password back to the caller before finishing.
 */
package com.brasavel.capsule.ui.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.WebViewActivity;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.PublicSignature;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.edittext.CommonEditText;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity {

	@ViewInject(R.id.ActRegister_RegisterBtn)
	private Button submit;
	@ViewInject(R.id.cb_is_read)
    private CheckBox cb_choose;
    /** 倒计时毫秒数： */
    private final int MILLIS_IN_FUTURE = 60 * 1000;
    /** 倒计时间隔毫秒数： */
    private final int COUNT_DOWN_INTERVAL = 1 * 1000;
	@ViewInject(R.id.et_register_nickname)
	private CommonEditText mNicknameEdt;
	@ViewInject(R.id.et_register_username)
	private CommonEditText mUserEdt;
	@ViewInject(R.id.et_register_password)
	private CommonEditText mPassEdt;
	@ViewInject(R.id.et_register_password_confirm)
	private CommonEditText mPassEdtConfirm;
	@ViewInject(R.id.et_register_verify_code)
	private CommonEditText mVerifyCodeEdt;

	/**
	 * Shared with the App object rather than owned here; onCreate either adopts the existing timer
	 * or asks App to create one.
	 */
	private IdentifyingCodeCountDown identifyingCodeCountDown = null;

	private String mNickname = null;
	private String mUserName = null;
	private String mPassword = null;
	private String mPasswordConfirm = null;
	private String mVerifyCode = null;

	/**
	 * Field-state flags read by setSubmitEnable and set by the text watchers; the two password
	 * flags need at least 6 characters, the others only 1.
	 */
	private boolean hasUser = false;
	private boolean hasPassWord = false;
	private boolean hasPassWordConfirm = false;
	private boolean hasVerification = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_register, R.string.login_register, false);
		// Injection must come before initEvent and the watchers, because the annotated view fields
		// stay null until it runs.
		ViewUtils.inject(this);
		initEvent();
		initTextWatcher();
		// Catches text already present in the fields when the activity starts, since the watchers
		// only fire on later edits; it only raises flags and never clears them.
		switchToCorrespondState();
		// Outside the CN country setting, the agreement row is switched to a vertical layout.
		boolean isChina = getResources().getConfiguration().locale.getCountry()
				.equals("CN");
		if (!isChina) {
			((LinearLayout) findViewById(R.id.tv_user_agreement).getParent())
					.setOrientation(LinearLayout.VERTICAL);
		}
		// A timer still held by App is reused and pointed at this activity, so a running countdown
		// keeps updating the new views instead of restarting.
		identifyingCodeCountDown = ((App)getApplication()).getmRegisterTimer();
	    if (identifyingCodeCountDown == null) {
	        ((App)getApplication()).setRegisterTimer(this, MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
	        identifyingCodeCountDown = ((App)getApplication()).getmRegisterTimer();
	    } else {
	        identifyingCodeCountDown.setActivity(this);
	    }   
	}

	private void switchToCorrespondState() {
		if (mUserEdt.getText().length() > 0)
			hasUser = true;
		if (mPassEdt.getText().length() > 0)
			hasPassWord = true;
		if (mPassEdtConfirm.getText().length() > 0)
			hasPassWordConfirm = true;
		if (mVerifyCodeEdt.getText().length() > 0)
			hasVerification = true;
		// The code button depends only on a non-empty username.
		setVerificationBtnEnable(hasUser);
		setSubmitEnable();
	}

	private void initEvent() {
		mVerifyCodeEdt
				.setOnRightViewClickListener(new CommonEditText.OnCommonRightViewClickListener() {

					@Override
					public void onClick(View v) {
						getVerifyCode(true);
					}
				});
	}

	@OnClick({ R.id.ActRegister_RegisterBtn, R.id.tv_user_agreement })
	public void onClick(View view) {
		// Built on every click but only filled and used for the agreement link.
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.ActRegister_RegisterBtn:
			// Passing true makes each failed local check show a toast.
			register(true);
			break;
		case R.id.tv_user_agreement:
			intent.setClass(RegisterActivity.this, WebViewActivity.class);
			intent.putExtra(
					"url",
					getString(R.string.register_user_xiyi_html));
			intent.putExtra("title",
					getString(R.string.privacy_permission_desc));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Enables or disables the code button and swaps its background to match; called by the
	 * watchers, switchToCorrespondState and the countdown's onFinish.
	 */
	public void setVerificationBtnEnable(Boolean isAble) {
		if (isAble) {
			mVerifyCodeEdt.getRightButton().setEnabled(true);
			mVerifyCodeEdt.getRightButton().setBackgroundResource(
					R.drawable.bg_corner_verification_click);
		} else {
			mVerifyCodeEdt.getRightButton().setEnabled(false);
			mVerifyCodeEdt.getRightButton().setBackgroundResource(
					R.drawable.bg_corner_verification);
		}
	}

	public void setSubmitEnable() {

		// Submit is enabled only when all four flags are true; the nickname field plays no part
		// here.
		if (hasUser && hasPassWord && hasPassWordConfirm && hasVerification) {
			submit.setEnabled(true);
			submit.setBackgroundResource(R.drawable.bg_corner_verification_click);
		} else {
			submit.setEnabled(false);
			submit.setBackgroundResource(R.drawable.bg_corner_verification);
		}
	}

	private void initTextWatcher() {

		mUserEdt.addTextChangedListener(new CommonEditText.CommonTextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the field itself rather than s; any change re-evaluates both the code
				// button and submit.
				int length = mUserEdt.getText().length();
				if (length > 0) {
					hasUser = true;
					setVerificationBtnEnable(hasUser);
					setSubmitEnable();
				} else {
					hasUser = false;
					setVerificationBtnEnable(hasUser);
					setSubmitEnable();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mPassEdt.addTextChangedListener(new CommonEditText.CommonTextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int length = mPassEdt.getText().length();
				// Six characters is the minimum: "abc12" keeps submit disabled, while "abc123"
				// allows it if the other flags hold.
				if (length >= 6) {
					hasPassWord = true;
					setSubmitEnable();
				} else {
					hasPassWord = false;
					setSubmitEnable();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mPassEdtConfirm.addTextChangedListener(new CommonEditText.CommonTextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int length = mPassEdtConfirm.getText().length();
				// Same six-character threshold as the password; whether the two entries match is
				// checked only in register.
				if (length >= 6) {
					hasPassWordConfirm = true;
					setSubmitEnable();
				} else {
					hasPassWordConfirm = false;
					setSubmitEnable();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mVerifyCodeEdt.addTextChangedListener(new CommonEditText.CommonTextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int length = mVerifyCodeEdt.getText().length();
				if (length > 0) {
					hasVerification = true;
					setSubmitEnable();
				} else {
					hasVerification = false;
					setSubmitEnable();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	@Override
	public void onApiResult(boolean ok, String errMsg, ApiEnum api,
			ReturnBean<?> result, Object tag) {
		if (ok) {
			ProgressHUD.dismissProgress(RegisterActivity.this);
			switch (api) {
			case SEND_VERIFICATION_CODE:
				// Both code requests lock the username field for the countdown, so the number or
				// address cannot change after a code is sent; onFinish unlocks it.
				mVerifyCodeEdt.getRightButton().setEnabled(false);
				identifyingCodeCountDown.start();
				mUserEdt.setEnabled(false);
				mVerifyCodeEdt.getRightButton().setBackgroundResource(
						R.drawable.bg_corner_verification);
				break;
			case GET_GOOGLECHECK_CODE:
				mVerifyCodeEdt.getRightButton().setEnabled(false);
				identifyingCodeCountDown.start();
				mVerifyCodeEdt.getRightButton().setBackgroundResource(
						R.drawable.bg_corner_verification);
				mUserEdt.setEnabled(false);
				break;
			case REGISTER:
				// Reuses the launching intent to hand back the username and password as typed,
				// without trimming.
				Intent intent = getIntent();
				intent.putExtra("username", mUserEdt.getText().toString());
				intent.putExtra("password", mPassEdt.getText().toString());
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			default:
				break;
			}
		} else {
			// A reply with code "20001" shows the register_has message, any other reply shows the
			// server's message, and no reply shows a generic network error.
			if (result != null) {
				if ("20001".equals(result.getCode())) {
					ProgressHUD.dismissProgress(this, false, R.string.register_has);
				} else {
					ProgressHUD.dismissProgress(this, false, result.getMessage());
				}
			} else {
				ProgressHUD.dismissProgress(this, false, R.string.unknown_network_error);
			}
		}
	}

	/**
	 * 注册
	 */
	private void register(boolean toast) {

		mNickname = mNicknameEdt.getText().toString().trim();
		mUserName = mUserEdt.getText().toString().trim();
		mPassword = mPassEdt.getText().toString();
		mVerifyCode = mVerifyCodeEdt.getText().toString();
		mPasswordConfirm = mPassEdtConfirm.getText().toString();

		// Checks run in this order and only the first failure is reported; mismatched passwords,
		// for example, are reported even when the code is also empty.
		if (StringUtil.isEmpty(mUserName)) {
			if (toast)
				ToastUtil.show(this, R.string.login_username_empty);
		} else if (!mPassword.equals(mPasswordConfirm)) {
			if (toast)
				ToastUtil.show(this,
						getResources().getString(R.string.register_password_inconsistent));
		} else if (StringUtil.isEmpty(mVerifyCode)) {
			if (toast)
				ToastUtil.show(this, getResources().getString(R.string.register_second_step_title));
		} else if (StringUtil.isEmpty(mPassword)) {
			if (toast)
				ToastUtil.show(this,R.string.login_password_empty);
		} else if (mPassword.length() < 6) {
			if (toast)
				ToastUtil.show(this, getResources().getString(R.string.change_password_new_password_false));
		} else {
			// Only the username goes through respaceAtoJ; the nickname is trimmed, and the
			// password and code are sent as entered.
			SWHttpApi.register(this, mNickname, CommonUtils.respaceAtoJ(mUserName), mPassword,
					mVerifyCode);
			ProgressHUD.showProgress(this, getString(R.string.loading));
		}
	}
	
	private void getVerifyCode(boolean toast){
		 // Kept in the field as well, so register and this method share the trimmed username.
		 mUserName = mUserEdt.getText().toString().trim();
		if (StringUtil.isEmpty(mUserName)) {
			if (toast)
				ToastUtil.show(this, R.string.register_first_step_false_number);
		} else {
			// Dashes are stripped before matching, so "138-0013-8000" becomes "13800138000": a 1,
			// an allowed second digit, then nine more digits, 11 in all.
			String number = mUserName.replace("-", "");
			Pattern pattern = Pattern
					.compile("^1[3|4|5|6|7|8][0-9]\\d{8}$");
			Matcher matcher = pattern.matcher(number);
			// Any input containing "@" skips the phone pattern and takes the address path below.
			if (!mUserName.contains("@") && !matcher.matches()) {
				ToastUtil.show(this, R.string.telnumber_err,
						1);

			} else {
				if (!mUserName.contains("@")) {
					// The same timestamp string goes into both the signature and the request.
					String timestamp = String.valueOf(System.currentTimeMillis());
					try {
						String signature = createrSignature(timestamp, 0, CommonUtils.respaceAtoJ(mUserName));
						SWHttpApi.SendCheckCode(this, CommonUtils.respaceAtoJ(mUserName), 0,timestamp,signature);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				} else {
					// 根据邮箱获取邮箱验证码
					SWHttpApi.getGoogleCheckCode(this,
							CommonUtils.respaceAtoJ(mUserName), 0);
				}
				ProgressHUD.showProgress(this, R.string.register_first_step_getting_identifying_code);
			}
		}
	}
	
	/**
	 * Builds the code-request signature from timestamp, type, mobile and client id; the TreeMap
	 * keeps these keys sorted, so the signed parameter order does not depend on insertion order.
	 */
	public static String createrSignature(String timestamp, int type, String usename) throws  Exception{
		
		TreeMap<String, String> questMap = new TreeMap<>();
		questMap.put("timestamp",URLDecoder.decode(timestamp,"utf8"));
		questMap.put("type", URLDecoder.decode(String.valueOf(type),"utf8"));
		questMap.put("mobile",URLDecoder.decode(String.valueOf(usename),"utf8"));
		questMap.put("client_id", URLDecoder.decode(App.getClient_id(),"utf8"));
		// The method name follows the HTTP method declared for SEND_VERIFICATION_CODE, and the
		// app's client secret is the key.
		return PublicSignature.generate(ApiEnum.SEND_VERIFICATION_CODE.getMethod()==(HttpRequest.HttpMethod.POST)?"POST":"GET", questMap,App.client_secret);
	}
	
	/**
	 * Countdown shared by this screen and the forgot-password screen; it finds views by id through
	 * whichever activity it currently points at.
	 */
	public static class IdentifyingCodeCountDown extends CountDownTimer {

	    /**
	     * Weak, so the timer kept by App does not hold a finished activity; every callback checks
	     * for null first.
	     */
	    private WeakReference<Activity> activity;

	    public IdentifyingCodeCountDown(long millisInFuture, long countDownInterval, Activity activity) {
	        super(millisInFuture, countDownInterval);
	        this.activity = new WeakReference<Activity>(activity);
	    }
	    
	    /**
	     * Rebinds the callbacks to a new activity instance without restarting the countdown.
	     */
	    public void setActivity(Activity activity) {
	        this.activity = new WeakReference<Activity>(activity);
	    }

	    // 计时完毕时触发
	    @Override
	    public void onFinish() {
	        Activity timeActivity = activity.get();
	        if (timeActivity != null) {
	            // Restores the retry text, re-enables the username field, and recomputes both
	            // buttons from the current text instead of simply enabling them.
	            if (timeActivity instanceof RegisterActivity) {
	                CommonEditText code_Txt = (CommonEditText) timeActivity
	                        .findViewById(R.id.et_register_verify_code);
	                CommonEditText username_Txt = (CommonEditText) timeActivity
	                        .findViewById(R.id.et_register_username);
	                code_Txt.getRightButton().setText(R.string.register_second_step_retry_2);
	                code_Txt.getRightButton().setEnabled(true);
	                username_Txt.setEnabled(true);
	                ((RegisterActivity)timeActivity)
						.setVerificationBtnEnable(username_Txt.getText().length() > 0 ? true
								: false);
				((RegisterActivity)timeActivity).setSubmitEnable();

	            } else {
	                // Any other activity is treated as the forgot-password screen, and its own
	                // field ids are used.
	                CommonEditText code_Txt = (CommonEditText) timeActivity
	                        .findViewById(R.id.et_forgot_code);
	                CommonEditText username_Txt = (CommonEditText) timeActivity
	                        .findViewById(R.id.et_phoneNum);
	                code_Txt.getRightButton().setText(R.string.register_second_step_retry_2);
	                username_Txt.setEnabled(true);
	                ((ForgotPasswordActivity) timeActivity).setVerifyBtnState(true);
	            }
	        }
	    }

	    // 计时过程显示
	    @Override
	    public void onTick(long millisUntilFinished) {
	        Activity timeActivity = activity.get();
	        if (timeActivity != null) {
	            String identifyingCode = timeActivity.getResources().getString(
	                    R.string.register_second_step_retry_1);
	            // Seconds come from whole-number division, so 59,400 ms left shows 59.
	            identifyingCode = String.format(identifyingCode,
	                    (millisUntilFinished / 1000));
	            CommonEditText code_Txt;
	            if (timeActivity instanceof RegisterActivity) {
	                code_Txt = (CommonEditText) timeActivity
	                        .findViewById(R.id.et_register_verify_code);
	            } else {
	                code_Txt = (CommonEditText) timeActivity
	                        .findViewById(R.id.et_forgot_code);
	            }
	            code_Txt.getRightButton().setText(identifyingCode);
	            // Disabled on every tick, so the button stays unusable even if something else
	            // enabled it mid-countdown.
	            code_Txt.getRightButton().setEnabled(false);
	        }
	    }

	}
}
