/*
 * Lets the user bind a capsule device by its 15-character IMEI and a phone number, typed in or
 * filled from a scan, by chaining several server requests. A commit first checks the local holder
 * table and then calls hasAdmin; the reply either goes straight to applyFollow or starts the
 * registration path of getRegistCode, getUrl and an SMS sent by sendSMS. Every reply arrives in
 * onSuccess, which branches on apiInt. The steps share the imei, randomCode and deviceType fields,
 * so randomCode must be set before sendSMS runs. One ZProgressHUD is shown before each request and
 * dismissed when its reply arrives.
 */
package com.brasavel.capsule.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.bean.json.UrlBean;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.ui.friend.AddCapsuleVerifyActivity;
import com.brasavel.capsule.ui.friend.CameraTestActivity;
import com.brasavel.capsule.ui.slidingmenu.MainActivity;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.CommonUtils;
import com.brasavel.capsule.utils.DBAdapter;

import java.util.List;

public class ScanResultActivity extends MyBaseActivity implements BaseApi.Callback{

	/**
	 * Holds the IMEI; a commit needs its trimmed text to be exactly 15 characters.
	 */
	@ViewInject(R.id.tv_scan_result)
	private EditText tvScanResult;
	/**
	 * Phone number that must pass CommonUtils.isMobile before any request is sent; sendSMS also
	 * sends its message to this number.
	 */
	@ViewInject(R.id.et_capsule_phone)
	private EditText mCapsulePhoneEdt;
	/**
	 * IMEI used by every request; it comes from the intent or the scan result and is overwritten
	 * with the trimmed field text once a commit passes validation.
	 */
	private String imei;
	private ZProgressHUD mDailog = null;
	/**
	 * Code from the reply with apiInt 1023; sendSMS puts it at the front of the SMS text, so it
	 * must arrive before the 1004 reply.
	 */
	private String randomCode;
	/**
	 * Stays 1 unless the launching intent carries a type extra, and is only passed on to
	 * CameraTestActivity.
	 */
	private int type = 1;

	@Override
	protected void onCreate(Bundle arg0) {
		setContentView(R.layout.act_zbar_result);
		super.onCreate(arg0);
		ViewUtils.inject(this);
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().getString("imei").length() > 0) {
			imei = getIntent().getExtras().getString("imei");
			if(getIntent().getExtras().containsKey("type")){
				type = getIntent().getExtras().getInt("type");
			}
			if(imei!=null){
				// A scanned value may hold the IMEI and phone joined by a comma: for "A,B" the
				// IMEI field gets A and the phone field gets B, while a value without a comma
				// fills only the IMEI field.
				String subImeis[] = imei.split(",");
				if(subImeis!=null&&subImeis.length>1){
					tvScanResult.setText(subImeis[0]);
					mCapsulePhoneEdt.setText(subImeis[1]);
				}else{
					tvScanResult.setText(imei);
				}
			}else{
				tvScanResult.setText(imei);
			}
		}
		// Created after the extras are read; onDestroy and every request path use it.
		mDailog = new ZProgressHUD(this);
	}

	@Override
	protected void onDestroy() {
		mDailog.dismiss();
		super.onDestroy();
	}

	/**
	 * A non-null title ends the HUD with that failure text, and null just hides it; the int
	 * overload resolves a string resource first.
	 */
	private void setLoginEnd(String title) {
		if (title != null) {
			mDailog.dismissWithFailure(title);
		} else {
			mDailog.dismiss();
		}
	}

	private void setLoginEnd(int title) {
		setLoginEnd(getString(title));
	}

	@OnClick({
			R.id.btn_BackBtn, R.id.btn_saninput, R.id.AcCapsule_CommitBtn })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_BackBtn:
			finish();
			break;
		case R.id.AcCapsule_CommitBtn:
			 isAdmin();
			break;
		case R.id.btn_saninput:
			Intent in = new Intent(this,CameraTestActivity.class);
			in.putExtra("type", type);
			startActivityForResult(in,3);
			break;
		}
	}

	@Override
	public void onLoading(long count, long current, int apiInt, Object tag) {

	}

	@Override
	public void onStart(int apiInt, Object tag) {

	}

	@Override
	public void onFailure(int error, int apiInt, Object tag) {
		// A failed request of any apiInt ends the HUD with the generic network error text.
		setLoginEnd(R.string.unknown_network_error);
	}
	/**
	 * Device type taken from the URL reply inside sendSMS and passed on to
	 * AddCapsuleVerifyActivity.
	 */
	String deviceType;
	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(Object body, int apiInt, Object tag) {
	
		// Dismissed once for every reply; the follow-up methods show it again before sending their
		// own request.
		mDailog.dismiss();
		ReturnBean<Object> returnBean = (ReturnBean<Object>) body;
		// Reply codes are compared as strings, and "1" takes the success path of each apiInt
		// branch.
		if(apiInt==1023){
			if ("1".equals(returnBean.getCode())) {
				// Stores the code and moves on to fetching the URL data; getUrl checks the phone
				// number again.
				randomCode = returnBean.getObject().toString();
				getUrl();
			} else {
				returnBean.getMessage();
				Toast.makeText(this, getResources().getString(R.string.get_failure), Toast.LENGTH_SHORT).show();
			}
		}else if (apiInt == 1004) {
			if ("1".equals(returnBean.getCode())) {
				ReturnBean<UrlBean> bean = (ReturnBean<UrlBean>) body;
				UrlBean urlBean = bean.getObject();
				// The flow moves to verification only if the SMS send reports success, carrying
				// the IMEI, phone, device type and SMS channel.
				if (sendSMS(this, urlBean)) {
					Intent intent = new Intent();
					intent.putExtra("imei", imei);
					intent.putExtra("phone", mCapsulePhoneEdt.getText().toString());
					intent.putExtra("deviceType", deviceType);
					intent.putExtra("channelSms", urlBean.getChannel_sms());
					intent.setClass(ScanResultActivity.this,AddCapsuleVerifyActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(this,
							getString(R.string.bund_send_msg_fauile),
							Toast.LENGTH_SHORT).show();
				}
			}
		} else if (apiInt == 1013) {
			// Code "1" goes straight to applyFollow; any other code starts registration by
			// requesting a random code.
			if ("1".equals(returnBean.getCode())) {
				applyFollow();
			} else {
				getCode();
			}
		} else if (apiInt == 1014) {
			if ("1".equals(returnBean.getCode())) {
				Toast.makeText(
						ScanResultActivity.this,
						getResources().getString(R.string.apply_succeed),
						Toast.LENGTH_SHORT).show();
				// On success the main screen opens with isinit set, and this screen finishes.
				Intent intent = new Intent(this,MainActivity.class);
				intent.putExtra("isinit", true);
				startActivity(intent);
				finish();
			}else if("30002".equals(returnBean.getCode())){
				Toast.makeText(this, returnBean.getMessage(), Toast.LENGTH_SHORT).show();
			} else if("40002".equals(returnBean.getCode())){
				Toast.makeText(this, "您的设备属于定制版，请使用移动号码申请关注", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.apply_failure),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void getUrl() {
		if (CommonUtils.isMobile(mCapsulePhoneEdt.getText().toString())) {
			mDailog.setMessage(getResources()
					.getString(R.string.submit));
			mDailog.show();
			SWHttpApi.getUrl(this, imei);
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.register_first_step_false_number),
					Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * The random code is requested only when the phone is valid and imei is non-null.
	 */
	private void getCode() {
		if (CommonUtils.isMobile(mCapsulePhoneEdt.getText().toString())) {
			mDailog.setMessage(getResources().getString(R.string.get_random_code));
			mDailog.show();
			if (imei != null) {
				SWHttpApi.getRegistCode(this, imei);
			}
		} else {
			 Toast.makeText(this,
			 getResources().getString(R.string.register_first_step_false_number),Toast.LENGTH_SHORT).show();
		}
	}

	private String channelSms = "0";

	public boolean sendSMS( Context context, UrlBean bean) {
		boolean isSuccess = false;
		String phone = mCapsulePhoneEdt.getText().toString();
		if (CommonUtils.isMobile(phone) && bean != null) {
			channelSms = bean.getChannel_sms();
			String sendStr = "";
			if (bean.getDevicetype() != null
					&& !bean.getDevicetype().equals("")) {
				sendStr = randomCode + "," + "u_sms_ip" + ","+ imei.trim() + "," + bean.getIp() + "," + bean.getPort()
						+ "," + bean.getChannel() + "," + "apn" + ","
						+ bean.getDevicetype();
			} else {
				sendStr = randomCode + "," + "u_sms_ip" + ","
						+ imei.trim() + "," + bean.getIp() + "," + bean.getPort()
						+ "," + bean.getChannel() + "," + "apn" + "," + "1";
			}
			isSuccess = CommonUtils.sendSMS(phone, sendStr, context,
					channelSms, "验证码");
			// Recorded after the send whatever its result, so onSuccess can forward it.
			deviceType = bean.getDevicetype();
		}
		return isSuccess;
	}
	

	/**
	 * Opens the local database, scans the stored holders for a non-null IMEI equal to the
	 * argument, stops at the first match, and closes the database before returning.
	 */
	private boolean isContainPhone(String imei) {
		DBAdapter db = new DBAdapter(this);
		db.open();
		List<HolderBean> list = db.getHolders();
		boolean isContain = false;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getImei() != null
					&& list.get(i).getImei().equals(imei)) {
				isContain = true;
				break;
			}
		}
		db.close();
		return isContain;
	}

	private void isAdmin() {
		// The length is checked on trimmed text, so spaces around a 15-character IMEI are
		// accepted.
		if (tvScanResult.getText().toString().trim().length() != 15) {
			Toast.makeText(this, getString(R.string.add_capsule_imei),
					Toast.LENGTH_SHORT).show();
			return;
		}
		boolean isContain = isContainPhone(tvScanResult.getText().toString().trim());
		// A device already among the local holders is rejected before any network call.
		if (isContain) {
			Toast.makeText(ScanResultActivity.this,
					getString(R.string.add_self), Toast.LENGTH_SHORT).show();
		} else if (CommonUtils.isMobile(mCapsulePhoneEdt.getText().toString())) {
			mDailog.setMessage(getResources().getString(R.string.submit));
			mDailog.show();
			// From here on, the trimmed field value replaces whatever the intent or scan supplied.
			this.imei = tvScanResult.getText().toString().trim();
			SWHttpApi.hasAdmin(this, imei);
		} else {
			Toast.makeText(this,
					getResources()
							.getString(R.string.register_first_step_false_number),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void applyFollow() {
		if (CommonUtils.isMobile(mCapsulePhoneEdt.getText().toString())) {
			mDailog.setMessage(getResources().getString(R.string.submit));
			mDailog.show();
			// The account id is turned into a string by concatenation.
			String memberId = App
					.getUser(this).getAccountId()
					+ "";
			SWHttpApi.applyFollow(this, memberId, this.imei.trim());
		} else {
			Toast.makeText(this,
					getResources()
							.getString(R.string.register_first_step_false_number),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result from the scan started with request code 3, returned with result code 1 and
		// data, is applied, and it is split on the comma like the launch extras.
		if(requestCode==3&&resultCode==1&&data!=null){
			imei = data.getExtras().get("imei").toString();
			if(imei!=null){
				String subImeis[] = imei.split(",");
				if(subImeis!=null&&subImeis.length>1){
					tvScanResult.setText(subImeis[0]);
					mCapsulePhoneEdt.setText(subImeis[1]);
				}else{
					tvScanResult.setText(imei);
				}
			}else{
				tvScanResult.setText(imei);
			}
		}
	}
}
