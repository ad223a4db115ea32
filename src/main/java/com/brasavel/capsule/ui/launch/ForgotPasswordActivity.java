/*
 * Password-reset screen: the user enters an account, which is either all digits or contains "@",
 * asks for a verification code, then types the code and a new password twice and submits. Text
 * watchers keep the four has* flags in step with the fields, and setVerifyBtnState and
 * setSubmitState derive the two buttons' enabled state and background from those flags. Server
 * replies come back through onApiResult. A sent code locks the account field and starts a
 * countdown that App owns, so it outlives this activity. A successful change returns the account
 * to the caller with RESULT_OK.
 */
package com.brasavel.capsule.ui.launch;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.edittext.CommonEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgotPasswordActivity extends BaseActivity {
	/**
	 * 60000 ms at 1000 ms per tick gives sixty one-second ticks for the resend countdown; these
	 * are used only when App has no timer yet.
	 */
	private final int MILLIS_IN_FUTURE = 60000;
	private final int COUNT_DOWN_INTERVAL = 1000;
	/**
	 * Taken from App rather than created per screen, so a countdown started on an earlier instance
	 * keeps running when the screen is reopened.
	 */
	private RegisterActivity.IdentifyingCodeCountDown identifyingCodeCountDown = null;// 计时器

	private String userName = null;// 账号
	private String mPassword = null;// 密码
	private String mPasswordAgain = null;// 密码确认
	private String mVerifyCode = null;// 验证码
	private Boolean isOnInputPage = true;// 是否是信息填写页

	private boolean hasUserName = false;// 是否已经输入用户名
	private boolean hasVerifyCode = false;// 是否已经输入验证码
	private boolean hasPassword = false;// 是否已经输入密码
	private boolean hasPasswordAgain = false;// 是否已经输入确认密码

	@ViewInject(R.id.et_phoneNum)
	private CommonEditText mUserNameEdt;

	@ViewInject(R.id.et_forgot_code)
	private CommonEditText mVerifyCodeEdt;

	@ViewInject(R.id.et_forgot_password)
	private CommonEditText mPasswordEdt;

	@ViewInject(R.id.et_forgot_password_again)
	private CommonEditText mPasswordAgainEdt;

	@ViewInject(R.id.ActForgot_ForgotBtn)
	private Button submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_forgot_password,
				R.string.change_password_submit, false);
		ViewUtils.inject(this);
		// Flags are read before the button states are computed, so initial enablement reflects
		// whatever the fields hold after inflation.
		getBooleanData();
		setVerifyBtnState(hasUserName);// 设置校验按钮的状态
		setSubmitState();// 设置提交按钮的状态
		initEvent();
		// initEvent has already attached the watchers, so any text-change callbacks that this
		// setText fires update hasUserName and the buttons.
		userName = getIntent().getStringExtra("username");
		if (!StringUtil.isValid(userName)) {
			mUserNameEdt.setText("");
		} else {
			mUserNameEdt.setText(userName);
		}
		// The first visit finds no timer and creates one bound to this activity; later visits
		// rebind the existing timer to the current instance.
		identifyingCodeCountDown = ((App) getApplication()).getmForogtTimer();
		if (identifyingCodeCountDown == null) {
			((App) getApplication()).setForogtTimer(this, MILLIS_IN_FUTURE,
					COUNT_DOWN_INTERVAL);
			identifyingCodeCountDown = ((App) getApplication()).getmForogtTimer();
		} else {
			identifyingCodeCountDown.setActivity(this);
		}
	}

	private void getBooleanData() {
		// Only non-empty is checked here, while the password watchers later require at least 6
		// characters, so a 3-character password counts as present until that field is next edited.
		hasUserName = mUserNameEdt.getText().length() > 0;
		hasVerifyCode = mVerifyCodeEdt.getText().length() > 0;
		hasPassword = mPasswordEdt.getText().length() > 0;
		hasPasswordAgain = mPasswordAgainEdt.getText().length() > 0;
	}

	@OnClick({ R.id.ActForgot_ForgotBtn })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ActForgot_ForgotBtn:
			modifyPassword(true);
			break;
		}

	}

	@Override
	public void onBackPressed() {
		handleBackEvent();
		super.onBackPressed();
	}

	/**
	 * 设置验证码按钮的状态
	 * */
	public void setVerifyBtnState(Boolean isAvaliable) {
		// Enabled pairs with the clickable background; any other value disables the button and
		// restores the plain background.
		if (isAvaliable) {
			mVerifyCodeEdt.getRightButton().setEnabled(isAvaliable);
			mVerifyCodeEdt.getRightButton().setBackgroundResource(
					R.drawable.bg_corner_verification_click);
		} else {
			mVerifyCodeEdt.getRightButton().setEnabled(false);
			mVerifyCodeEdt.getRightButton().setBackgroundResource(
					R.drawable.bg_corner_verification);
		}
	}

	private void setSubmitState() {

		// Submit is enabled only when all four flags are true; any single false flag disables it.
		if (hasUserName && hasVerifyCode && hasPassword && hasPasswordAgain) {
			submit.setEnabled(true);
			submit.setBackgroundResource(R.drawable.bg_corner_verification_click);
		} else {
			submit.setEnabled(false);
			submit.setBackgroundResource(R.drawable.bg_corner_verification);
		}

	}

	/**
	 * 初始化事件
	 * */
	private void initEvent() {

		mUserNameEdt
				.addTextChangedListener(new CommonEditText.CommonTextWatcher() {

					@Override
					public void afterTextChanged(Editable s) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// Clearing the account disables the verify button and, through
						// setSubmitState, the submit button as well.
						if (mUserNameEdt.getText().length() > 0) {
							hasUserName = true;
							setVerifyBtnState(hasUserName);
						} else {
							hasUserName = false;
							setVerifyBtnState(hasUserName);
						}
						setSubmitState();
					}

				});
		mVerifyCodeEdt.addTextChangedListener(new CommonEditText.CommonTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                hasVerifyCode = mVerifyCodeEdt.getText().length() > 0;
                setSubmitState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
		mVerifyCodeEdt
				.setOnRightViewClickListener(new CommonEditText.OnCommonRightViewClickListener() {

					@Override
					public void onClick(View v) {
						getVerifyCode(true);
					}
				});
		mPasswordEdt.addTextChangedListener(new CommonEditText.CommonTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Length is counted before trimming, so "12345 " passes here as 6 characters, but
                // modifyPassword trims it to 5 and rejects it with the length toast.
                hasPassword = mPasswordEdt.getText().length() >= 6;
                setSubmitState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
		mPasswordAgainEdt.addTextChangedListener(new CommonEditText.CommonTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                hasPasswordAgain = mPasswordAgainEdt.getText().length() >= 6;
                setSubmitState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

	}

	/**
	 * On the input page the activity finishes; otherwise only the flag is reset. onBackPressed
	 * calls super afterwards in both cases.
	 */
	private void handleBackEvent() {

		if (isOnInputPage)
			finish();
		else
			isOnInputPage = true;
	}

	@Override
	public void onApiResult(boolean success, String msg, ApiEnum apiInt,
							ReturnBean<?> result, Object tag) {
		if (success) {
			switch (apiInt) {
			case SEND_VERIFICATION_CODE:
			case GET_GOOGLECHECK_CODE:
				// Both code routes end the same way: the verify button and account field are
				// disabled, the shared countdown starts, and the progress dialog closes.
				setVerifyBtnState(false);
				mUserNameEdt.setEnabled(false);
				identifyingCodeCountDown.start();
				ProgressHUD.dismissProgress(this);
				break;
			case MODIFY_PASSWORD:
                // The success message is shown first; only when it is dismissed is the account put
                // into the launching intent and returned with RESULT_OK.
                ProgressHUD.dismissProgress(this, true, R.string.forget_password_set_successfully,
                        new ProgressHUD.OnProgressDismissListener() {
                            @Override
                            public void onProgressDismiss(ProgressHUD dialog) {
                                Intent intent = getIntent();
                                intent.putExtra("username", userName);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });
				break;

			default:
				break;
			}
		} else {
			if (result != null) {
                // Code "20002" maps to a fixed local message, other failures show the server's
                // message, and a null result falls back to a generic network error.
                if (result.getCode().equals("20002"))
                    ProgressHUD.dismissProgress(this, false, R.string.no_has_member);
                else
                    ProgressHUD.dismissProgress(this, false, result.getMessage());
			} else {
                ProgressHUD.dismissProgress(this, false, R.string.unknown_network_error);
			}
		}
	}

	private void getVerifyCode(boolean toast) {
		// Trimmed and kept in the field, because modifyPassword later sends this value rather than
		// rereading the text box.
		userName = mUserNameEdt.getText().toString().trim();
		if (StringUtil.isEmpty(userName)) {
			if (toast)
				ToastUtil.show(this, R.string.login_username_empty);
			return;
		}
		if (!isCountAvaliable(userName)) {
			if (toast)
				ToastUtil.show(this, R.string.login_username_avaliable);
			return;
		}

		// Accounts without "@" use a signed request: the current time in milliseconds, as a
		// string, is signed with type 1 and sent with the account. If signing throws, the stack
		// trace is printed and nothing is sent.
		if (!userName.contains("@")) {
			String time = String.valueOf(System.currentTimeMillis());
			String signature;
			try {
				signature = RegisterActivity.createrSignature(time, 1, userName);
				SWHttpApi.SendCheckCode(this, userName, 1, time, signature);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// Accounts containing "@" take the getGoogleCheckCode route, with the untrimmed field
			// text trimmed again and passed through CommonUtils.respaceAtoJ.
			SWHttpApi.getGoogleCheckCode(this, CommonUtils.respaceAtoJ(mUserNameEdt.getText().toString().trim()), 1);
		}
		// The dialog stays up until onApiResult dismisses it for either outcome.
		ProgressHUD.showProgress(this,
				getResources().getString(R.string.register_first_step_getting_identifying_code));
	}

	private void modifyPassword(boolean toast) {
		// Both the new password and the confirmation are trimmed before they are compared. So
		// "abc123 " confirmed as "abc123 " gives "abc123" vs "abc123" and passes the match.
		mPassword = mPasswordEdt.getText().toString().trim();
		mPasswordAgain = mPasswordAgainEdt.getText().toString().trim();
		// Unlike the passwords, the code is not trimmed, so surrounding spaces are sent as typed.
		mVerifyCode = mVerifyCodeEdt.getText().toString();
		// Checks run in a fixed order, and the first failure shows one toast when toast is true,
		// then returns. For example, "abc" and "abd" are rejected for length before the mismatch
		// check is reached.
		if (StringUtil.isEmpty(mPassword)) {
			if (toast)
				ToastUtil.show(this, R.string.login_password_empty);
			return;
		}
		if (StringUtil.isEmpty(mPasswordAgain)) {
			if (toast)
				ToastUtil
						.show(this,
								getResources().getString(
										R.string.forgot_password_third_step_comfirm_password));
			return;
		}
		if (mPassword.length() < 6) {
			if (toast)
				ToastUtil.show(this, getResources().getString(
						R.string.change_password_new_password_false));
			return;
		}
		if (!mPassword.equals(mPasswordAgain)) {
			if (toast)
				ToastUtil
						.show(this,
								getResources()
										.getString(
												R.string.forgot_password_third_step_comfirm_password_false));
			return;
		}
		if (StringUtil.isEmpty(mVerifyCode)) {
			if (toast)
				ToastUtil.show(this,
						getResources().getString(R.string.forgot_password_second_step_title));
			return;
		}

		// userName is the value last read by getVerifyCode or supplied by the launching intent,
		// not the field's current text.
		SWHttpApi.modifyPassword(this, CommonUtils.respaceAtoJ(userName), mPassword, mVerifyCode);
		ProgressHUD.showProgress(this, getResources().getString(R.string.change_password_title));
	}

	/**
	 * Returns false when the input fails StringUtil.isValid. Any "@" returns true straight away.
	 * Otherwise the input is accepted only when no non-digit character is found: "12345" is
	 * accepted, while "12a45" fails because the pattern finds "a".
	 */
	private boolean isCountAvaliable(String coutNum) {
		if (StringUtil.isValid(coutNum)) {
			if (coutNum.contains("@"))
				return true;
			Pattern pattern = Pattern.compile("\\D");
			Matcher matcher = pattern.matcher(coutNum);
			if (matcher.find()) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}

	}
}
