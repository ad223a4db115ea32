/*
 * Sends an invitation for another phone number to follow the current holder. The submit button
 * triggers sendInvite, which validates the typed number and calls the invitation API. onApiResult
 * then reads the reply's code and either returns RESULT_OK to the caller or shows why the invite
 * failed.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ProgressHUD;

/**
 * 邀请关注
 */

public class InviteFollowActivity extends BaseActivity implements BaseApi.Callback {
	/**
	 * The act invite_ commit btn.
	 */
	@ViewInject(R.id.ActInvite_CommitBtn)
	private Button btnCommit;

	@ViewInject(R.id.et_invite_follow_phone)
	private EditText etPhone;

	@ViewInject(R.id.et_invite_follow_msg)
	private EditText etMsg;

	/**
	 * Last number and message read from the inputs, overwritten on each send attempt.
	 */
	private String mMobile;
	private String mMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ac_invite_follow, R.string.invite_focused, true);

		ViewUtils.inject(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Dismisses the progress with a failure message when msg is non-null, or plainly when it is
	 * null.
	 */
	private void setLoginEnd(String msg) {
		if (msg != null) {
			ProgressHUD.dismissProgress(this, false, msg);
		} else {
			ProgressHUD.dismissProgress(this);
		}

	}

	/**
	 * Resolves the string resource and delegates to the String overload.
	 */
	private void setLoginEnd(int msg) {
		setLoginEnd(getString(msg));
	}

	@OnClick({ R.id.ActInvite_CommitBtn })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ActInvite_CommitBtn:
			sendInvite();
			break;
		default:
			break;
		}
	}

	private void sendInvite() {
		// Without a current holder in the database the tap does nothing and shows no message.
		HolderBean holderBean = DBAdapter.getCurrentHolder(this);
		if (holderBean != null) {
			String holderId = holderBean.getHolderId() + "";
			String mobile = App.getUser(this).getMobile();
			// The typed number passes through CommonUtils.respaceAtoJ before the checks below and
			// the request.
			mMobile = CommonUtils.respaceAtoJ(etPhone.getText().toString());
			mMsg = etMsg.getText().toString();
			// Checks run in order: empty number, invalid mobile format, then the user's own
			// number, and only a number passing all three is sent.
			if (StringUtil.isEmpty(mMobile)) {
				// 手机号为空
				ToastUtil.show(InviteFollowActivity.this, getResources().getString(R.string.register_first_step_title));
			} else if (!CommonUtils.isMobile(mMobile)) {
				// 手机号不合法
				ToastUtil.show(InviteFollowActivity.this,
						getResources().getString(R.string.register_first_step_false_number));
			} else if (mMobile.equals(mobile)) {
				ToastUtil.show(InviteFollowActivity.this, getResources().getString(R.string.invite_self));
			} else {
				// The progress shown here is dismissed in onApiResult.
				ProgressHUD.showProgress(this, R.string.loading);
				SWHttpApi.invitation(this, mMobile, holderId, mMsg);
			}
		}
	}

	@Override
	public void onApiResult(boolean success, String msg, ApiEnum apiInt, ReturnBean<?> result, Object tag) {
		// The success flag is ignored; the outcome comes from the result's code string, and a null
		// result counts as a network error.
		if (result != null) {
			if ("1".equals(result.getCode())) {// 发送成功
				ProgressHUD.dismissProgress(this);
				// The launching intent goes back unchanged with RESULT_OK, so the caller learns
				// the invite was sent.
				Intent intent = getIntent();
				if (null != intent) {
					setResult(RESULT_OK, intent);
				}
				finish();
			} else if ("20002".equals(result.getCode())) {
				// Code 20002 shows the no_has_member string and leaves the screen open.
				ToastUtil.show(this, getResources().getString(R.string.no_has_member));
				ProgressHUD.dismissProgress(this);
			} else if ("30002".equals(result.getCode())) { // 已发送过邀请
				ToastUtil.show(this, getResources().getString(R.string.has_invitation));
				ProgressHUD.dismissProgress(this);
			} else if ("40003".equals(result.getCode())) { // 定制版设备只能邀请移动号码关注
				ProgressHUD.dismissProgress(this);
				Toast.makeText(this, "您的设备属于定制版，只能邀请移动号码关注", Toast.LENGTH_SHORT).show();
			} else {
				// Any other code shows the server's message as a failure.
				setLoginEnd(result.getMessage());
			}
		} else {
			setLoginEnd(R.string.unknown_network_error);
		}
	}
}
