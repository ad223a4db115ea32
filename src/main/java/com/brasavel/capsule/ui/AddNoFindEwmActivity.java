/*
 * Shows a help screen with two actions: back closes it, and start opens CameraTestActivity and
 * finishes this screen so that it is not returned to.
 */
package com.brasavel.capsule.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.ui.friend.CameraTestActivity;

public class AddNoFindEwmActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_add_noewm);
		// Binds the @OnClick handler below to both buttons; without it neither button responds.
		ViewUtils.inject(this);
	}

	@OnClick({R.id.back_button,R.id.btn_start})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.btn_start:
			 
			Intent intent = new Intent(AddNoFindEwmActivity.this, CameraTestActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}
}
