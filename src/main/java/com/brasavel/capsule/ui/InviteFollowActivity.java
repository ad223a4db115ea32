/*
 * Lets the user invite a phone number to follow the current holder. The commit button checks the
 * typed number, shows a progress dialog and sends an invitation request, and the reply arrives
 * through the BaseApi callback methods of this activity. The shared progress dialog is opened by
 * sendInvite and closed by whichever callback arrives. onSuccess turns each server code into a
 * toast, and only code "1" sets RESULT_OK and finishes.
 */
package com.brasavel.capsule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.support.utils.StringUtil;
import com.brasavel.capsule.support.utils.ToastUtil;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.CommonUtils;

public class InviteFollowActivity extends MyBaseActivity implements BaseApi.Callback {

	@ViewInject(R.id.et_invite_follow_phone)
	private EditText etPhone;
	@ViewInject(R.id.et_invite_follow_msg)
	private EditText etMsg;
	@ViewInject(R.id.ActInvite_CommitBtn)
	private Button btnCommit;

	@ViewInject(R.id.ActVerify_BackBtn)
	private ImageButton btnBack;
	/**
	 * Progress dialog shown while a request is in flight. It is created in onCreate, so every
	 * other method assumes it is non-null.
	 */
	ZProgressHUD mDailog;
	private String mMobile;
	private String mMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ac_invite_follow);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mDailog = new ZProgressHUD(this);

		CommonUtils.setEditTextPhoneOrEmail(etPhone, App.getMapType());
	}

	@Override
	protected void onDestroy() {
		// Dismissed here so the dialog is not left attached to a window that is being destroyed.
		mDailog.dismiss();
		super.onDestroy();
	}

	/**
	 * Closes the progress dialog. A null message just dismisses it, and any other message is shown
	 * as a failure before it closes.
	 */
	private void setLoginEnd(String msg) {
		if (msg != null) {
			mDailog.dismissWithFailure(msg);
		} else
			mDailog.dismiss();
	}

	private void setLoginEnd(int msg) {
		setLoginEnd(this.getString(msg));
	}

	// 监听事件
	@OnClick({ R.id.ActVerify_BackBtn, R.id.ActInvite_CommitBtn })
	public void onClick(View view) {
		switch (view.getId()) {

		// 返回
		case R.id.ActVerify_BackBtn:
			onBackPressed();
			break;
		// 提交
		case R.id.ActInvite_CommitBtn:
			sendInvite();

			break;
		default:
			break;
		}
	}

	/**
	 * 发送手机号请求
	 */
	private void sendInvite() {

		// The holder id is turned into a string by concatenation, because the request takes
		// strings.
		String holderId = App.getHolder(this).getHolderId() + "";
		User user = App.getUser_2();
		String mobile = user.getMobile();
		mMobile = etPhone.getText().toString();

		// The typed number is converted with CommonUtils.respaceAtoJ before any check, so
		// validation, the self-invite comparison and the request all use the converted form.
		mMobile = CommonUtils.respaceAtoJ(mMobile);

		mMsg = etMsg.getText().toString();
		// Checks run in order and stop at the first failure: an empty number, then a number that
		// is not a mobile number, then the signed-in user's own mobile. The request is sent only
		// when all three pass.
		if (StringUtil.isEmpty(mMobile)) {

			ToastUtil.toastShort(this, this.getResources().getString(
					R.string.register_first_step_title));
		} else if (!CommonUtils.isMobile(mMobile)) {

			ToastUtil.toastShort(this, this.getResources().getString(
					R.string.register_first_step_false_number));
		} else if (mMobile.equals(mobile)) {

			ToastUtil.toastShort(this, this.getResources().getString(
					R.string.invite_self));
		} else {
			mDailog.setMessage(R.string.loading);

			mDailog.show();
			// The reply arrives in onSuccess or onFailure, and each of them must close the dialog
			// shown just above.
			SWHttpApi.invitation(this, mMobile, holderId, mMsg);

		}

	}

	private void requestSever(String msg) {
	}

	@Override
	public void onLoading(long count, long current, int apiInt, Object tag) {

	}

	@Override
	public void onStart(int apiInt, Object tag) {

	}

	@Override
	public void onFailure(int error, int apiInt, Object tag) {
		setLoginEnd(R.string.unknown_network_error);
	}

	@Override
	public void onSuccess(Object result, int apiInt, Object tag) {

		ReturnBean<Object> rs = (ReturnBean<Object>) result;

		// Code "1" succeeds. Codes "20002", "30002" and "40003" each show their own toast and keep
		// the screen open. Any other code shows the server's message as a failure on the dialog.
		if ("1".equals(rs.getCode())) {
			ToastUtil.toastShort(this,
					this.getResources().getString(R.string.invite_succeed));
			mDailog.dismiss();
			Intent cIntent = getIntent();
			// The launching intent is handed back with RESULT_OK so the caller can tell that the
			// invite went through.
			if (cIntent != null) {
				setResult(RESULT_OK, cIntent);
			}
			this.finish();
		} else if ("20002".equals(rs.getCode())) {
			ToastUtil.toastShort(this,
					this.getResources().getString(R.string.no_has_member));
			mDailog.dismiss();
		} else if ("30002".equals(rs.getCode())) {
			ToastUtil.toastShort(this,
					this.getResources().getString(R.string.has_invitation));
			mDailog.dismiss();
		} else if ("40003".equals(rs.getCode())) {
			mDailog.dismiss();
			// The toast tells the user that this customised device edition limits which numbers it
			// may invite.
			Toast.makeText(this, "您的设备属于定制版，只能邀请移动号码关注", Toast.LENGTH_SHORT).show();
		} else {
			setLoginEnd(rs.getMessage());
		}

	}
}
