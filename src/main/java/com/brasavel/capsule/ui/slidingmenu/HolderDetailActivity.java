package com.brasavel.capsule.ui.slidingmenu;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.DBAdapter;

/**
 * The current holder's basic info: name, sex, birthday, height and weight. Saving sends it with
 * the holder's relation and grade (2003), keeps it in the local store and answers 114, on which
 * the details screen loads the holder again.
 */
public class HolderDetailActivity extends MyBaseActivity implements BaseApi.Callback {
	@ViewInject(R.id.et_name)
	private EditText etName;
	@ViewInject(R.id.radio_m)
	private RadioButton radioM;
	@ViewInject(R.id.radio_w)
	private RadioButton radioW;
	@ViewInject(R.id.et_birthday)
	private EditText etBirthday;
	@ViewInject(R.id.et_height)
	private EditText etHeight;
	@ViewInject(R.id.et_weight)
	private EditText etWeight;

	private HolderBean holder;
	private ZProgressHUD hud;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_holder_detail);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		hud = new ZProgressHUD(this);
		holder = App.getHolder(this);
		etName.setText(holder.getHolderName());
		if ("male".equals(holder.getSex())) {
			radioM.setChecked(true);
		} else {
			radioW.setChecked(true);
		}
		etBirthday.setText(holder.getBirthday());
		etHeight.setText(holder.getHeight());
		etWeight.setText(holder.getWeight());
	}

	@OnClick({ R.id.button_back, R.id.btn_save })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			onBackPressed();
			break;
		case R.id.btn_save:
			if (etName.getText().toString().trim().length() == 0) {
				Toast.makeText(this, R.string.add_capsule_nickname_hint, Toast.LENGTH_SHORT).show();
				return;
			}
			hud.setMessage(R.string.loading);
			hud.show();
			SWHttpApi.addHolderInfo(this, holder.getHolderId() + "", etName.getText().toString().trim(),
					etBirthday.getText().toString(), radioM.isChecked() ? "male" : "woman", holder.getRelation(), null,
					etHeight.getText().toString(), etWeight.getText().toString(), holder.getGrade());
			break;
		}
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
		Toast.makeText(this, R.string.add_capsule_info_failure, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSuccess(Object result, int apiInt, Object tag) {
		hud.dismiss();
		ReturnBean<?> bean = (ReturnBean<?>) result;
		if (bean == null || !"1".equals(bean.getCode())) {
			Toast.makeText(this, R.string.add_capsule_info_failure, Toast.LENGTH_SHORT).show();
			return;
		}
		holder.setHolderName(etName.getText().toString().trim());
		holder.setSex(radioM.isChecked() ? "male" : "woman");
		holder.setBirthday(etBirthday.getText().toString());
		holder.setHeight(etHeight.getText().toString());
		holder.setWeight(etWeight.getText().toString());
		DBAdapter db = new DBAdapter(this);
		db.open();
		db.updateHolder(holder);
		db.close();
		setResult(114);
		finish();
	}
}
