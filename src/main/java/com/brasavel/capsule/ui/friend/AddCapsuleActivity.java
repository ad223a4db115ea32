/*
 * Waits for the user to add a first device: the add button opens CodeScanActivity. When the
 * activity cannot go back, it also polls the holder list every 10 seconds while resumed. run is
 * the polling step and reposts itself on mAddBtn; onPause and onDestroy remove it. isRusume stops
 * both the loop and late results. A non-empty processed list opens the main screen and closes this
 * one.
 */
package com.brasavel.capsule.ui.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;

import java.util.List;

public class AddCapsuleActivity extends BaseActivity implements Runnable {

	public static String EXTRA_CAN_GO_BACK = "canGoBack";
	private boolean canGoBack;

	@ViewInject(R.id.ActCapsule_AddBtn)
	private View mAddBtn;
	private boolean isRusume;

	private User mUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to true; false makes this a required step, so polling starts in onResume and
		// back goes to login.
		canGoBack = getIntent().getBooleanExtra(EXTRA_CAN_GO_BACK, true);
		setContentView(R.layout.act_add_capsule, R.string.add_monitor,
				canGoBack);
		ViewUtils.inject(this);
		mUser= App.getUser(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isRusume=true;
		if(!canGoBack){
			run();
		}
	}

	@OnClick({ R.id.ActCapsule_AddBtn })
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ActCapsule_AddBtn:
			intent.setClass(AddCapsuleActivity.this, CodeScanActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (canGoBack) {
			super.onBackPressed();
		} else {
			App.exitToLogin(this);
		}
	}

	@Override
	public void run() {
		// Needs both a user and the resumed flag, so a call that slips through after onPause does
		// nothing.
		if(mUser!=null&&isRusume){
			SWHttpApi.getHolderList(this, mUser.getId());
			// Posting on the view's handler repeats run every 10000 ms until the callbacks are
			// removed.
			mAddBtn.postDelayed(this, 10000);
		}
	}
	
	@Override
	public void onApiResult(boolean success, String msg, ApiEnum apiInt,
			ReturnBean<?> result, Object tag) {
		if(success&&isRusume){
			// The result object is cast to a holder list, and the list returned by
			// App.processHolderList decides whether to move on.
			List<HolderBean> list=(List<HolderBean>) result.getObject();
			list=App.processHolderList(this, list);
			if(list!=null&&list.size()>0){
				App.startMain(this, true);
				finish();
			}
		}
	} 
	@Override
	protected void onDestroy() {
		mAddBtn.removeCallbacks(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		isRusume = false;
		mAddBtn.removeCallbacks(this);
		super.onPause();
	}
}
