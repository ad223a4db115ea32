/*
 * Shows the second email registration form. Its image, text and edit fields and the submit button
 * are injected from the layout by id. Only the back button is given a listener, and pressing it
 * finishes the activity.
 */
package com.brasavel.capsule.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brasavel.capsule.R;

public class RegisterEmailTwoActivity extends Activity implements View.OnClickListener{
	@ViewInject(R.id.iv_email)
	private ImageView iv_email;
	@ViewInject(R.id.tv_email)
	private TextView tv_email;
	@ViewInject(R.id.et_email)
	private EditText et_email;
	@ViewInject(R.id.et_cap)
	private EditText et_cap;
	@ViewInject(R.id.et_first_name)
	private EditText et_first_name;
	@ViewInject(R.id.et_name)
	private EditText et_name;
	@ViewInject(R.id.et_birtnday)
	private EditText et_birtnday;
	@ViewInject(R.id.et_birtn_place)
	private EditText et_birtn_place;
	@ViewInject(R.id.et_profession)
	private EditText et_profession;
	@ViewInject(R.id.et_hobby)
	private EditText et_hobby;
	@ViewInject(R.id.btn_submit)
	private Button btn_submit;
	@ViewInject(R.id.back_button)
	private Button back_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_registeremailtwo);
		// Must follow setContentView so the ids resolve. Otherwise back_button stays null and
		// setStup fails with a NullPointerException.
		ViewUtils.inject(this);
		setStup();
	}

	private void setStup() {
		back_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// btn_submit has no listener set in this class, so back_button is the only view whose
		// clicks reach this switch.
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		default:
			break;
		}
		
	}
	
	
}
