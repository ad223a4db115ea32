/*
 * Collects a feedback text and a category from the user and passes them, with the current user's
 * mobile number and device details, to SWHttpApi.sFeedBack. The radio group keeps the chosen
 * category in the type field as a code from "1" to "4". The submit click reads that code together
 * with the trimmed text. The server reply comes back through onSuccess, which closes the screen
 * only when the reply code is "1".
 */
package com.brasavel.capsule.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.support.utils.ToastUtil;
import com.brasavel.capsule.utils.App;

public class FeedBackActivity extends Activity implements BaseApi.Callback {

	ImageButton ActCapsule_BackBtn;
	RadioGroup radiogroup;
	private EditText et_content;
	private Button btn_submit;
	/**
	 * Defaults to "1", so submitting without touching the radio group sends category "1".
	 */
	String type="1";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_feedback);
		findViewId();
		setEvents();
	}

	private void findViewId() {
		ActCapsule_BackBtn = (ImageButton) findViewById(R.id.ActCapsule_BackBtn);
		radiogroup=(RadioGroup)findViewById(R.id.radiogroup);
		et_content = (EditText) findViewById(R.id.et_content);
		btn_submit = (Button) findViewById(R.id.btn_submit);
	}
	
	private void setEvents() {
		ActCapsule_BackBtn.setOnClickListener(onClickListener);
		btn_submit.setOnClickListener(onClickListener);
		
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps each radio button id to a category code; an unknown id leaves the previous
				// type in place.
				switch (checkedId) {
				case R.id.rb_bind:
					type="1";
					break;
				case R.id.rb_location:
					type="2";
					break;
				case R.id.rb_message:
					type="3";
					break;
				case R.id.rb_other:
					type="4";
					break;
				default:
					break;
				}
			}
		});
	}
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.ActCapsule_BackBtn:
				FeedBackActivity.this.finish();
				break;
			case R.id.btn_submit:
				// Blank or whitespace-only text shows a hint and sends nothing; for example "  "
				// trims to "" and stops here.
				if (et_content.getText().toString().trim().equals("")) {
					ToastUtil.toastShort(FeedBackActivity.this,
							getString(R.string.set_feedback_txt));
					return;
				} else {
					User user = App.getUser_2();
					// Without a user from App.getUser_2() the click silently does nothing.
					if (user != null) {
						String deviceId = App.getHolder(FeedBackActivity.this)
								.getImei();
						// This activity is passed as the callback, so the reply arrives in
						// onSuccess or onFailure below; the platform is the fixed "Android" plus
						// the OS release and model.
						SWHttpApi.sFeedBack(FeedBackActivity.this,
								user.getMobile(), deviceId, type,
								et_content.getText().toString().trim(),
								"Android", Build.VERSION.RELEASE + "",
								Build.MODEL + "");
					}

				}
				break;

			default:
				break;
			}
		}
	};

	private String getHandSetInfo() {
		String handSetInfo = "手机型号:" + Build.MODEL + ",SDK版本:"
				+ Build.VERSION.RELEASE;
		return handSetInfo;
	}

	@Override
	public void onLoading(long count, long current, int key, Object args) {
		
	}

	@Override
	public void onStart(int key, Object args) {
		
	}

	@Override
	public void onFailure(int error, int key, Object args) {
		
	}

	@Override
	public void onSuccess(Object result, int key, Object args) {
		ReturnBean<Object> bean = (ReturnBean) result;
		// Only code "1" counts as success; any other code shows the server message and keeps the
		// screen open so the user can resend.
		if ("1".equals(bean.getCode())) {
			ToastUtil.toastShort(FeedBackActivity.this,
					getString(R.string.set_advice_info_hint));
			FeedBackActivity.this.finish();
		} else {
			ToastUtil.toastShort(FeedBackActivity.this, bean.getMessage());
		}
	}
}
