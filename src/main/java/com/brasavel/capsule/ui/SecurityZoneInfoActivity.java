package com.brasavel.capsule.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.ui.widget.ZProgressHUD;

/**
 * A security zone's info, after its centre and radius were chosen on the map: its name, the hours
 * and the week days it is watched. Saving creates the zone (1010), or changes it (3012) when the
 * map screen edits one; then this screen answers 2, which closes the map screen too.
 * Week days are sent as their numbers, Monday 1 to Sunday 7, joined by commas.
 */
public class SecurityZoneInfoActivity extends MyBaseActivity implements BaseApi.Callback {
	private static final int[] WEEK_IDS = { R.id.cb_week_1, R.id.cb_week_2, R.id.cb_week_3, R.id.cb_week_4,
			R.id.cb_week_5, R.id.cb_week_6, R.id.cb_week_7 };

	@ViewInject(R.id.tv_address)
	private TextView tvAddress;
	@ViewInject(R.id.tv_radius)
	private TextView tvRadius;
	@ViewInject(R.id.et_name)
	private EditText etName;
	@ViewInject(R.id.et_start)
	private EditText etStart;
	@ViewInject(R.id.et_end)
	private EditText etEnd;

	private Bundle extras;
	private ZProgressHUD hud;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_security_zone_info);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		hud = new ZProgressHUD(this);
		extras = getIntent().getExtras();
		tvAddress.setText(getString(R.string.securityzone_address, extras.getString("currentAddress")));
		tvRadius.setText(getString(R.string.securityzone_radius, extras.getInt("radius")));
		etName.setText(extras.getString("name"));
		etStart.setText(orDefault(extras.getString("startTime"), "00:00"));
		etEnd.setText(orDefault(extras.getString("endTime"), "23:59"));
		String weekTime = extras.getString("weekTime");
		if (weekTime != null && weekTime.length() > 0) {
			for (int i = 0; i < WEEK_IDS.length; i++) {
				((CheckBox) findViewById(WEEK_IDS[i])).setChecked(("," + weekTime + ",").contains("," + (i + 1) + ","));
			}
		}
	}

	private static String orDefault(String value, String defaultValue) {
		return value == null || value.length() == 0 ? defaultValue : value;
	}

	@OnClick({ R.id.button_back, R.id.btn_save })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			onBackPressed();
			break;
		case R.id.btn_save:
			save();
			break;
		}
	}

	private void save() {
		String name = etName.getText().toString().trim();
		if (name.length() == 0) {
			Toast.makeText(this, R.string.securityzone_name_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		StringBuilder week = new StringBuilder();
		for (int i = 0; i < WEEK_IDS.length; i++) {
			if (((CheckBox) findViewById(WEEK_IDS[i])).isChecked()) {
				week.append(week.length() == 0 ? "" : ",").append(i + 1);
			}
		}
		String holderId = String.valueOf(extras.getLong("holderId"));
		String memberId = String.valueOf(extras.getInt("memberId"));
		String lat = String.valueOf(extras.getDouble("lat"));
		String lon = String.valueOf(extras.getDouble("lon"));
		String radius = String.valueOf(extras.getInt("radius"));
		String address = extras.getString("currentAddress");
		String start = etStart.getText().toString().trim();
		String end = etEnd.getText().toString().trim();
		hud.setMessage(R.string.loading);
		hud.show();
		if (extras.getBoolean("isedtor")) {
			SWHttpApi.editorSecurityZone(this, holderId, memberId, lat, lon, address, radius, name,
					week.toString(), start, end, extras.getString("barrierId"));
		} else {
			SWHttpApi.setSecurityZone(this, holderId, memberId, lat, lon, address, radius, name, week.toString(),
					start, end);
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
		Toast.makeText(this, R.string.secourity_add_failure, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSuccess(Object result, int apiInt, Object tag) {
		hud.dismiss();
		ReturnBean<?> bean = (ReturnBean<?>) result;
		if (bean != null && "1".equals(bean.getCode())) {
			Toast.makeText(this, R.string.secourity_add_succeed, Toast.LENGTH_SHORT).show();
			setResult(2);
			finish();
		} else {
			Toast.makeText(this, bean == null ? getString(R.string.secourity_add_failure) : bean.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}
}
