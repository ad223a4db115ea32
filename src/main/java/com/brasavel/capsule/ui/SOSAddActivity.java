/*
 * Collects a name and a phone number, typed in or picked from the contacts app, and sends them to
 * the server as a new SOS number for the current holder. A successful reply returns RESULT_OK to
 * the caller and finishes; any other reply shows a toast and keeps the form open.
 */
package com.brasavel.capsule.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;

/**
 * 添加SOS号码
 */
public class SOSAddActivity extends Activity implements BaseApi.Callback {
	
	/**
	 * Request code for the contact picker, checked in onActivityResult.
	 */
	public final static int PhoneRequestCode = 1;

	@ViewInject(R.id.et_name)
	private EditText et_name;

	@ViewInject(R.id.et_phone)
	private EditText et_phone;

	private ZProgressHUD hud;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_addsos_activity);
		ViewUtils.inject(this);
		// The extras name and phonenumber, when passed, prefill the form.
		Bundle bundle = this.getIntent().getExtras();
		hud = new ZProgressHUD(this);
		if (bundle != null) {
			et_name.setText(bundle.getString("name"));
			et_phone.setText(bundle.getString("phonenumber"));
		}
	}

	@OnClick({ R.id.ActSos_BackBtn, R.id.btn_ok, R.id.tv_byphone })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ActSos_BackBtn:
			finish();
			break;
		case R.id.tv_byphone:
			Intent phoneintent = new Intent(Intent.ACTION_GET_CONTENT);
			// The phone_v2 item type asks the picker for a single phone-number row.
			phoneintent.setType("vnd.android.cursor.item/phone_v2");
			startActivityForResult(phoneintent, PhoneRequestCode);
			break;
		case R.id.btn_ok:
			// Both fields must be non-empty; input made only of spaces still passes this check.
			if (et_name.getText().toString().equals("")) {
				Toast.makeText(SOSAddActivity.this,
						R.string.add_sos_input_name, Toast.LENGTH_SHORT).show();
				return;
			}
			if (et_phone.getText().toString().equals("")) {
				Toast.makeText(SOSAddActivity.this,
						R.string.add_sos_input_number, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// With no holder loaded, nothing is sent and no message is shown.
			HolderBean bean = App.getHolder(SOSAddActivity.this);
			if (bean != null) {
				hud.setMessage(R.string.loading);
				hud.show();
				SWHttpApi.addSOSNumber(SOSAddActivity.this, bean.getHolderId()
						+ "", et_name.getText().toString(), et_phone.getText()
						.toString());
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the picker is handled; every other result goes straight to super.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case PhoneRequestCode:
				if (data != null) {
					Uri result = data.getData();
					String name = null;
					String number = null;
					String id = null;
					Cursor c = null;
					try {
						// The picked row supplies the display name and its own _ID, which the
						// second query uses.
						c = getContentResolver().query(result, null, null, null, null);
						c.moveToFirst();
						name = c
								.getString(c
										.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
						id = c.getString(c
								.getColumnIndex(ContactsContract.Contacts._ID));
					} finally {
						if (c != null) {
							c.close();
						}
					}
					Cursor cc = null;
					try {
						// 按选中的号码行 _id 查询该号码
						cc = getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone._ID
										+ " = ?", new String[] { String.valueOf(id) }, null);
						// If no row matches, number stays null and the phone field is left
						// unchanged.
						if (cc.moveToNext()) {
							number = cc
									.getString(cc
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						}
					} finally {
						if (cc != null) {
							cc.close();
						}
					}
					// Dashes and spaces are stripped, so "12-34 56" becomes "123456".
					if (number != null) {
						et_phone.setText(number.replace("-", "").replace(" ",
								""));
					}
					if (name != null) {
						et_name.setText(name);
					}
				} else {
					// A null intent returns early, so super is not called in that case.
					return;
				}
				break;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onLoading(long total, long current, int apiInt, Object tag) {

	}

	@Override
	public void onStart(int apiInt, Object tag) {

	}

	@Override
	public void onFailure(int error, int apiInt, Object tag) {
		hud.dismiss();
		Toast.makeText(this, R.string.request_failure, Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onSuccess(Object result, int apiInt, Object tag) {
		// The spinner closes on every reply, before the code is checked.
		hud.dismiss();
		@SuppressWarnings("unchecked")
		ReturnBean<Object> bean = (ReturnBean<Object>) result;
		if ("1".equals(bean.getCode())) {
			// The launching intent is returned as the result data; SOSActivity reloads its list on
			// RESULT_OK.
			Intent data = this.getIntent();
			setResult(RESULT_OK, data);
			finish();
		} else if ("40004".equals(bean.getCode())) {
			Toast.makeText(this, "您的设备属于定制版，只能添加移动号码作为亲情号", Toast.LENGTH_SHORT)
					.show();

		} else {
			Toast.makeText(this, bean.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

}
