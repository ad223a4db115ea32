/*
 * Shows a static privacy description layout; its only action, the back button, goes back through
 * onBackPressed.
 */
package com.brasavel.capsule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.MyBaseActivity;

public class CapsulePrivacyDescActivity extends MyBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ac_privacy_desc_activity);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * This binding works only because ViewUtils.inject runs in onCreate after the layout is set.
	 */
	@OnClick({ R.id.back_button })
	public void onClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.back_button:
			onBackPressed();
			break;
		}
	}
}
