/*
 * Collects user feedback: a category from the radio group and free text, which are sent to the
 * server together with device details. The submit button is enabled and restyled only while the
 * text field holds at least one character. On submit, the trimmed text, the user's mobile number,
 * the current holder's IMEI, a category code and the OS release and model go to
 * SWHttpApi.sFeedBack. The reply arrives in onApiResult, which shows a toast and closes the screen
 * on success. Tapping the phone label asks for confirmation and then opens the dialer with that
 * number.
 */
package com.brasavel.capsule.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.ToastUtil;

/**
 * 意见反馈
 * 
 */
public class FeedBackActivity extends BaseActivity {
	@ViewInject(R.id.radiogroup)
	private RadioGroup mRadioGroup;
	@ViewInject(R.id.et_content)
	private EditText et_content;
	@ViewInject(R.id.btn_submit)
	private Button btnSubmit;
	@ViewInject(R.id.tv_phone)
	private TextView tv_phone;
	@ViewInject(R.id.tv_qq)
	private TextView tv_qq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_feedback, R.string.set_advice, true);
		ViewUtils.inject(this);
		// setFlags replaces the paint's whole flag set with just the underline flag.
		tv_phone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_qq.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// The button's starting state comes from whatever text the field already holds.
		if (et_content.getText().length() > 0) {
			setSubmitAvaliable(true);
		} else {
			setSubmitAvaliable(false);
		}
		et_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any character, spaces included, enables the button, because the check uses the
				// untrimmed length.
				if (s.length() > 0) {
					setSubmitAvaliable(true);
				} else {
					setSubmitAvaliable(false);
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

	@OnClick({ R.id.tv_phone, R.id.btn_submit })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_phone:
			// Hyphens are stripped from the shown number before it goes into the tel: URI; for
			// example "12-34" becomes "1234".
			final String replace = tv_phone.getText().toString()
					.replace("-", "");
			new AlertDialog.Builder(this)
					.setMessage("拨号？")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// ACTION_DIAL only opens the dialer with the number filled in, and the
							// user still has to place the call.
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri
									.parse("tel:" + replace));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					})
					.setNegativeButton("否",
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
			break;
		case R.id.btn_submit:
			// This checks the trimmed text, the same content that is sent below, so text of only
			// spaces shows the reminder.
			if (et_content.getText().toString().trim().equals("")) {
				ToastUtil.show(this, getString(R.string.set_feedback_remind));
				return;
			}
			// With no logged-in user nothing is sent and no message is shown.
			User user = App.getUser(this);
			if (user != null) {
				HolderBean currentHolder = DBAdapter.getCurrentHolder(this);
				// If there is no current holder, the IMEI goes out as an empty string.
				String imei = "";
				if (currentHolder != null) {
					imei = currentHolder.getImei();
				}
				String type = getFeedbackType();
				// The last three arguments describe the device: the literal "Android", the OS
				// release string and the model name.
				SWHttpApi.sFeedBack(this, user.getMobile(), imei, type,et_content.getText().toString().trim(),
						 "Android", Build.VERSION.RELEASE + "", Build.MODEL + "");
			}
			break;
		default:
			break;
		}
	}
	/**
	 * The background drawable is changed together with the enabled flag, so the button's look
	 * always matches whether it can be tapped.
	 */
	private void setSubmitAvaliable(boolean isAvaliable) {
		if (isAvaliable) {
			btnSubmit.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_login));
			btnSubmit.setEnabled(true);
		} else {
			btnSubmit.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_corner_verification));
			btnSubmit.setEnabled(false);
		}
	}

	/**
	 * 获取反馈类型
	 */
	private String getFeedbackType() {
		// When no radio button is checked this returns -1, which falls to the default case.
		int checkId = mRadioGroup.getCheckedRadioButtonId();
		String feedbackType;
		switch (checkId) {
		case R.id.rb_bind:
			feedbackType = "1";
			break;
		case R.id.rb_location:
			feedbackType = "2";
			break;
		case R.id.rb_message:
			feedbackType = "3";
			break;
		case R.id.rb_other:
			feedbackType = "4";
			break;
		case R.id.rb_wacth:
			feedbackType = "5";
			break;
		case R.id.rb_app:
			feedbackType = "6";
			break;
		default:
			// An unchecked group sends the same code, "6", as rb_app.
			feedbackType = "6";
			break;
		}
		return feedbackType;
	}
	@Override
	public void onApiResult(boolean isSuccess, String errorStr,
			ApiEnum apiInt, ReturnBean<?> result, Object tag) {
		// On success the screen closes after the toast. On failure it stays open so the text can
		// be sent again, showing the server's message, or a generic network error when there is no
		// result object.
		if (isSuccess) {
			ToastUtil.show(this, getString(R.string.set_advice_info_hint));
			finish();
		} else {
			if (result != null) {
				ToastUtil.show(this, result.getMessage());
			} else {
				ToastUtil.show(this, R.string.unknown_network_error);
			}
		}
	}
}
