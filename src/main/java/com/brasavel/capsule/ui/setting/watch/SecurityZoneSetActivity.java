package com.brasavel.capsule.ui.setting.watch;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.SecurityZoneBean;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.map.BaiduMapView;
import com.brasavel.capsule.ui.map.MapInterface;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ProgressHUD;

/**
 * Adds a security zone (extra "zone" absent) or edits one: its name, its centre tapped on the map
 * and its radius in 100 m steps. An existing zone also has its on/off switch.
 */
public class SecurityZoneSetActivity extends BaseActivity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, MapInterface.AddressCallback {

	/** Metres per step of the radius bar. */
	private static final int RADIUS_STEP = 100;
	/** A zone is watched all week, all day. */
	private static final String WEEK_TIME = "1111111";
	private static final String START_HOURS = "00:00";
	private static final String END_HOURS = "23:59";

	@ViewInject(R.id.fl_zone_map)
	private FrameLayout flMap;
	@ViewInject(R.id.et_zone_name)
	private EditText etName;
	@ViewInject(R.id.tv_zone_address)
	private TextView tvAddress;
	@ViewInject(R.id.sb_zone_radius)
	private SeekBar sbRadius;
	@ViewInject(R.id.tv_zone_radius)
	private TextView tvRadius;
	@ViewInject(R.id.cb_zone_open)
	private CheckBox cbOpen;

	private MapInterface mMapView;
	private HolderBean mHolder;
	private SecurityZoneBean mZone;
	/** The centre; 0 until one is known. */
	private double latitude, longitude;
	private String address = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithRightText(R.layout.act_security_zone_set, R.string.security_setting, R.string.save, this,
				true);
		ViewUtils.inject(this);
		mHolder = (HolderBean) getIntent().getSerializableExtra("holder");
		if (mHolder == null) {
			finish();
			return;
		}
		mZone = (SecurityZoneBean) getIntent().getSerializableExtra("zone");
		mMapView = new BaiduMapView(this);
		mMapView.onMapCreate(savedInstanceState);
		flMap.addView((View) mMapView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// a tap on the map moves the centre there
		mMapView.setMapClickAble(true);
		mMapView.setAddressCallback(this);
		sbRadius.setOnSeekBarChangeListener(this);
		if (mZone == null) {
			sbRadius.setProgress(5);
			cbOpen.setVisibility(View.GONE);
		} else {
			etName.setText(mZone.getRailName());
			latitude = mZone.getLatitude();
			longitude = mZone.getLongitude();
			address = mZone.getAddress();
			tvAddress.setText(address);
			sbRadius.setProgress((int) mZone.getRadius() / RADIUS_STEP);
			cbOpen.setChecked(mZone.getOpen() == 1);
		}
		showRadius();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mMapView != null) {
			mMapView.onMapResume();
		}
	}

	@Override
	protected void onPause() {
		if (mMapView != null) {
			mMapView.onMapPause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mMapView != null) {
			mMapView.onMapDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void onGetAddressStart(double lat, double lon) {
		latitude = lat;
		longitude = lon;
		address = "";
		tvAddress.setText("");
		showRadius();
	}

	@Override
	public void onGetAddress(double lat, double lon, boolean isTransing, String address) {
		if (isTransing && lat == latitude && lon == longitude) {
			this.address = address;
			tvAddress.setText(address);
		}
	}

	private int radius() {
		return sbRadius.getProgress() * RADIUS_STEP;
	}

	/** Shows the radius, and the zone on the map once it has a centre. */
	private void showRadius() {
		tvRadius.setText(radius() + getString(R.string.mile));
		if (latitude != 0 && longitude != 0) {
			mMapView.showSecurityZone(mHolder, latitude, longitude, radius(), true);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// at least one step
		if (progress < 1) {
			seekBar.setProgress(1);
			return;
		}
		showRadius();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	@OnClick(R.id.cb_zone_open)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_abs_btn_right:
			String name = etName.getText().toString().trim();
			if (name.length() == 0) {
				ToastUtil.show(this, R.string.security_zone_name_empty);
			} else if (latitude == 0 || longitude == 0) {
				ToastUtil.show(this, R.string.security_zone_no_centre);
			} else {
				long memberId = App.getUser(this).getId();
				ProgressHUD.showProgress(this, R.string.submiting);
				if (mZone == null) {
					SWHttpApi.setSecurityZone(this, mHolder.getHolderId(), memberId, latitude, longitude, address,
							radius(), name, WEEK_TIME, START_HOURS, END_HOURS);
				} else {
					SWHttpApi.editorSecurityZone(this, mHolder.getHolderId(), memberId, latitude, longitude, address,
							radius(), name, WEEK_TIME, START_HOURS, END_HOURS, mZone.getBarrierId());
				}
			}
			break;
		case R.id.cb_zone_open:
			ProgressHUD.showProgress(this, R.string.submiting);
			SWHttpApi.operateSecurityZone(this, String.valueOf(mHolder.getHolderId()), mZone.getBarrierId(),
					cbOpen.isChecked() ? 1 : 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onApiResult(boolean success, String msg, ApiEnum apiInt, ReturnBean<?> result, Object tag) {
		if (!success) {
			ProgressHUD.dismissProgress(this, false, msg);
			if (apiInt == ApiEnum.OPERATE_SECURITY_ZONE) {
				cbOpen.toggle();
			}
			return;
		}
		ProgressHUD.dismissProgress(this);
		switch (apiInt) {
		case SET_SECURITY_ZONE:
		case EDITOR_SECURITY_ZONE:
			ToastUtil.show(this, R.string.save_succeed);
			finish();
			break;
		case OPERATE_SECURITY_ZONE:
			mZone.setOpen(cbOpen.isChecked() ? 1 : 0);
			ToastUtil.show(this, R.string.save_succeed);
			break;
		default:
			break;
		}
	}
}
