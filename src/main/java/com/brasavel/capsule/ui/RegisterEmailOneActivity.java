/*
 * Shows the first email registration screen. The email field, indicator image and continue buttons
 * are injected by id, but only the back button gets a listener, and it finishes the activity.
 * Every other id reaching onClick falls to the default case and does nothing.
 */
package com.brasavel.capsule.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brasavel.capsule.R;

public class RegisterEmailOneActivity extends Activity implements View.OnClickListener{
	@ViewInject(R.id.et_email)
	private EditText et_email;
	@ViewInject(R.id.iv_email_iscrector)
	private ImageView iv_email_iscrector;
	@ViewInject(R.id.btn_continue)
	private Button btn_continue;
	@ViewInject(R.id.back_button)
	private Button back_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_registeremailone);
		// Injection has to come after setContentView, because the fields are looked up in that
		// layout. Without it, back_button is null and setStup throws.
		ViewUtils.inject(this);
		setStup();
	}

	private void setStup() {
		back_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;

		default:
			break;
		}
	}
}
