/*
 * Shows the add-capsule screen, whose three buttons each start another activity and then finish
 * this one so it is not left on the back stack. The back and look buttons both go to MainActivity,
 * and the add button opens ScanResultActivity.
 */
package com.brasavel.capsule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.capsule.ui.slidingmenu.MainActivity;

public class AddCapsuleActivity extends MyBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_add_capsule);
		super.onCreate(savedInstanceState);
		// Injection follows setContentView so the @OnClick ids can be found in the inflated
		// layout.
		ViewUtils.inject(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@OnClick({ R.id.ActCapsule_BackBtn, R.id.ActCapsule_AddBtn,
			R.id.look_button, })
	public void onClick(View v) {
		// A single Intent is created before the switch and gets its target in each case; for an
		// unmatched id it is simply unused.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ActCapsule_BackBtn:// 返回
			intent.setClass(AddCapsuleActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.ActCapsule_AddBtn:// 添加药盒
			intent.setClass(AddCapsuleActivity.this, ScanResultActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.look_button:
			intent.setClass(AddCapsuleActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}
}
