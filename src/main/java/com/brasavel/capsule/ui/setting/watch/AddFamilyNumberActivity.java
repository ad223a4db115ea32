/*
 * Provides a form for adding or editing one SOS family number for the current holder, and can fill
 * the form from the system contacts. onCreate picks the mode from the launch extras: a
 * "phonenumber" extra means edit mode and is kept in oldMobile. The OK button checks the fields,
 * then calls SWHttpApi.editorSOSAdmin or SWHttpApi.addSOSNumber. The reply comes back through
 * onApiResult, which returns RESULT_OK and finishes on success, or shows an error. The title bar's
 * right button opens a contact picker, and onActivityResult copies the chosen name and number into
 * the two fields.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ProgressHUD;

/**
 * 类描述: 新增或者编辑 SOS紧急电话
 */
public class AddFamilyNumberActivity extends BaseActivity implements BaseApi.Callback, View.OnClickListener {

	@ViewInject(R.id.et_name)
	private EditText et_name;
	@ViewInject(R.id.et_phone)
	private EditText et_phone;

	/**
	 * Holds the number passed in under "phonenumber" when an entry is edited, and stays null when
	 * adding. onClick chooses edit or add by whether it is empty. Edit requests send it together
	 * with the new number.
	 */
	private String oldMobile = null;

	/**
	 * Request code for the contact picker. onActivityResult fills the fields only for this code.
	 */
	public static final int PhoneRequestCode = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithRightText(R.layout.act_add_emergency_contact,
				R.string.set_add_number, R.string.set_sos_by_phone,
				AddFamilyNumberActivity.this, true);
		ViewUtils.inject(AddFamilyNumberActivity.this);
		final Bundle bundle = AddFamilyNumberActivity.this.getIntent()
				.getExtras();
		// Extras are present only when an entry is being edited. Name and phone fill the form, and
		// the phone is also kept as oldMobile.
		if (bundle != null) {
			oldMobile = bundle.getString("phonenumber");
			et_name.setText(bundle.getString("name"));
			et_phone.setText(bundle.getString("phonenumber"));
		}

	}

	/**
	 * 按钮响应事件
	 */
	@Override
	@OnClick(R.id.btn_ok)
	public void onClick(View v) {
		// R.id.btn_ok arrives through the @OnClick injection. act_abs_btn_right comes from the
		// title bar, for which onCreate passes this activity as the listener.
		switch (v.getId()) {
			case R.id.act_abs_btn_right:
				// 调系统电话本
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				// Starting the picker is wrapped in a try, so a failure to launch is only logged.
				try {
					startActivityForResult(intent, PhoneRequestCode);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.btn_ok:
				// A non-empty oldMobile means edit mode.
				if (!StringUtil.isEmpty(oldMobile)) {// 编辑方式
					if (et_name.getText().toString().equals("")) {
						ToastUtil.show(AddFamilyNumberActivity.this,
								R.string.add_sos_input_name);
					} else if (et_phone.getText().toString().equals("")) {
						ToastUtil.show(AddFamilyNumberActivity.this,
								R.string.add_sos_input_number);
					} else {
						// Only the edit path checks the number with CommonUtils.isMobile. The add
						// path sends the number through replaceStringByIndex without this check.
						if (!CommonUtils.isMobile(et_phone.getText().toString())) {
							ToastUtil.show(AddFamilyNumberActivity.this,
									R.string.register_first_step_false_number);
						} else {// 如果输入号码正确
							HolderBean currentHolder = DBAdapter
									.getCurrentHolder(AddFamilyNumberActivity.this);
							// If the local database has no current holder, no request is sent and
							// no progress is shown.
							if (currentHolder != null) {
								ProgressHUD.showProgress(
										AddFamilyNumberActivity.this,
										getString(R.string.security_update_editor)
												+ "...");
								// The outcome arrives in onApiResult as ApiEnum.EDITOR_SOS_ADMIN.
								// The name is trimmed, but the new number is sent as typed.
								SWHttpApi.editorSOSAdmin(
										AddFamilyNumberActivity.this,
										currentHolder.getHolderId() + "",
										et_name.getText().toString().trim(),
										oldMobile, et_phone.getText().toString());
							}
						}
					}
				} else {// 添加数据
					if (et_name.getText().toString().equals("")) {
						ToastUtil.show(AddFamilyNumberActivity.this,
								R.string.add_sos_input_name);
					} else if (et_phone.getText().toString().equals("")) {
						ToastUtil.show(AddFamilyNumberActivity.this,
								R.string.add_sos_input_number);
					} else {
						HolderBean currentHolder = DBAdapter
								.getCurrentHolder(AddFamilyNumberActivity.this);
						if (currentHolder != null) {
							ProgressHUD.showProgress(AddFamilyNumberActivity.this,
									R.string.loading);
							// The number is rewritten by replaceStringByIndex before sending. The
							// reply is handled by the non-edit branch of onApiResult.
							SWHttpApi.addSOSNumber(AddFamilyNumberActivity.this,
									currentHolder.getHolderId() + "", et_name
									.getText().toString(),
									replaceStringByIndex(et_phone
											.getText().toString()));
						}
					}

				}

				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String contactName = null;
		String contactNumber = null;
		// Any result other than RESULT_OK goes straight to the superclass.
		switch (resultCode) {
			case RESULT_OK:
				switch (requestCode) {
					case PhoneRequestCode:
						if (data != null) {
							Uri contactData = data.getData();
							Cursor cursor = null;
							String contactId = null;
							try{
								// The first query reads the picked row for its display name and
								// ID. The loop breaks after one pass, so only the first row is
								// used.
								cursor = getContentResolver().query(contactData, null, null, null, null);
								while (cursor.moveToFirst()) {
									contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
									contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
									break;
								}
							}finally {
								if (cursor != null) {
									cursor.close();
								}
							}

							// The second query reads the Phone table row whose _ID equals
							// contactId and takes the NUMBER of the first match.
							if (contactId != null) {
								Cursor phone = null;
								try {
									phone = getContentResolver().query(
											ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
											null,
											ContactsContract.CommonDataKinds.Phone._ID
													+ " = "+ contactId, null, null);
									while (phone.moveToNext()) {
										contactNumber = phone.getString(phone
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
										break;
									}
								}finally {
									if (phone != null)
										phone.close();
								}

								if (contactNumber != null) {
									// Dashes and spaces are removed before the number is shown, so
									// "12-34 56" becomes "123456".
									contactNumber= contactNumber.replace("-", "");
									contactNumber= contactNumber.replace(" ", "");
									et_phone.setText(contactNumber);
								}
								if (contactName != null) {
									et_name.setText(contactName);
								}
								super.onActivityResult(requestCode, resultCode, data);
								return;
							}
						}
						// If no data or no ID came back, the method returns without calling the
						// superclass.
						return;
					default:
						super.onActivityResult(requestCode, resultCode, data);
						return;
				}
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	/**
	 * Keeps the first character as it is and replaces each later character that
	 * CommonUtils.isNumeric rejects with "p". A null input gives "". For example, if isNumeric
	 * accepts single digits, "+86 12" becomes "+86p12": the "+" is kept because it is first, and
	 * only the space is replaced.
	 */
	private String replaceStringByIndex(String str) {
		if (str == null)
			return "";
		else {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < str.length(); i++) {
				if (i == 0) {
					sb.append(str.substring(i, i + 1));
				} else {
					String tmp = str.substring(i, i + 1);
					if (!CommonUtils.isNumeric(tmp)) {
						sb.append("p");
					} else {
						sb.append(tmp);
					}
				}
			}
			return sb.toString();
		}
	}

	@Override
	public void onApiResult(boolean success, String msg, ApiEnum apiInt,
			ReturnBean<?> result, Object tag) {
		// A null result means the request failed, and only a generic failure message is shown.
		if (result != null) {
			if (apiInt == ApiEnum.EDITOR_SOS_ADMIN) {
				// Code "1" means success. The launching intent is returned with RESULT_OK and the
				// screen closes.
				if ("1".equals(result.getCode())) {
					Intent intent = getIntent();
					setResult(RESULT_OK, intent);
					finish();
				} else {
					ProgressHUD.dismissProgress(this, false,
							R.string.message_operation_failed);
				}
			} else {
				if ("1".equals(result.getCode())) {
					Intent intent = getIntent();
					setResult(RESULT_OK, intent);
					finish();
				} else if ("40004".equals(result.getCode())) {
					ProgressHUD.dismissProgress(this, false,
							"您的设备属于定制版，只能添加移动号码作为亲情号");
				} else {
					ProgressHUD.dismissProgress(this, false,
							result.getMessage());
				}
			}
		} else {
			ProgressHUD.dismissProgress(this, false, R.string.request_failure);
		}
	}

}
