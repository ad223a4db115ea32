package com.brasavel.capsule.ui.setting.watch;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.DeviceParams;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.TimeZone;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ChooseDialog;
import com.brasavel.widget.MessageDialog;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.TimeRangeDialog;
import com.brasavel.widget.textview.SuperTextView;

import java.util.List;

/**
 * The admin's settings of a watch: scene mode (its own screen), move remind, static remind with
 * its hours, time zone, SIM number and the watch's own switches. Each change is sent at once.
 */
public class WatchSettingActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.stvSceneMode)
	private SuperTextView stvSceneMode;
	@ViewInject(R.id.cbMoveRemind)
	private CheckBox cbMoveRemind;
	@ViewInject(R.id.cbStaticOpen)
	private CheckBox cbStaticOpen;
	@ViewInject(R.id.stvStaticTime)
	private SuperTextView stvStaticTime;
	@ViewInject(R.id.stvTimeZone)
	private SuperTextView stvTimeZone;
	@ViewInject(R.id.stvSim)
	private SuperTextView stvSim;
	@ViewInject(R.id.llParams)
	private LinearLayout llParams;

	private HolderBean currentHolder;
	private User currentUser;
	private DeviceParams params;
	private List<TimeZone> timeZones;
	private String[] hours = new String[24];
	/** The static remind's hours ("HH:00-HH:00"), the time zone and the SIM number as stored. */
	private String staticHours, timeZone, sim;
	/** The values sent and shown once the server accepts them. */
	private String newHours, newTimeZone, newSim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_watch_setting, R.string.watch_setting, true);
		ViewUtils.inject(this);
		currentUser = (User) getIntent().getSerializableExtra("current_user");
		if (currentUser == null) {
			App.exitToLogin(this);
			return;
		}
		currentHolder = (HolderBean) getIntent().getSerializableExtra("current_holder");
		if (currentHolder == null) {
			finish();
			return;
		}
		for (int i = 0; i < hours.length; i++) {
			hours[i] = String.format("%02d:00", i);
		}
		ProgressHUD.showProgress(this, R.string.loading);
		SWHttpApi.getHolderParams(this, currentUser.getId(), currentHolder.getHolderId());
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (currentHolder != null) {
			// the scene mode screen stores its choice in the database
			HolderBean stored = DBAdapter.getHolderById(this, currentHolder.getHolderId());
			if (stored != null) {
				currentHolder = stored;
			}
			int mode = StringUtil.toInt(currentHolder.getAduiotype(), 1);
			String[] modes = getResources().getStringArray(R.array.scene_mode);
			stvSceneMode.setRightString(mode >= 1 && mode <= modes.length ? modes[mode - 1] : "");
		}
	}

	@Override
	@OnClick({ R.id.stvSceneMode, R.id.cbMoveRemind, R.id.cbStaticOpen, R.id.stvStaticTime, R.id.stvTimeZone,
			R.id.stvSim })
	public void onClick(View v) {
		if (v.getId() != R.id.stvSceneMode && params == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.stvSceneMode:
			startActivity(new Intent(this, SceneModeActivity.class).putExtra("current_holder", currentHolder));
			break;
		case R.id.cbMoveRemind:
			ProgressHUD.showProgress(this, R.string.submiting);
			SWHttpApi.setMoveRemind(this, currentHolder.getHolderId(), cbMoveRemind.isChecked() ? "1" : "0");
			break;
		case R.id.cbStaticOpen:
			newHours = staticHours;
			sendStaticOpen();
			break;
		case R.id.stvStaticTime:
			new TimeRangeDialog(this, R.string.watch_static_time, hours).show(staticHours,
					new TimeRangeDialog.OnTimeRangeChooseListener() {
						@Override
						public void onTimeRangeChoose(int startIndex, String startTime, int endIndex, String endTime) {
							newHours = startTime + "-" + endTime;
							sendStaticOpen();
						}
					});
			break;
		case R.id.stvTimeZone:
			ProgressHUD.showProgress(this, R.string.loading);
			SWHttpApi.getTimeZoneList(this, currentUser.getId(), currentHolder.getHolderId());
			break;
		case R.id.stvSim:
			showSimDialog();
			break;
		default:
			// one of the watch's own switches; its tag is the item flag
			CheckBox item = (CheckBox) v;
			ProgressHUD.showProgress(this, R.string.submiting);
			SWHttpApi.setHolderParam(this, currentUser.getId(), currentHolder.getHolderId(), (Integer) item.getTag(),
					item.isChecked(), item);
			break;
		}
	}

	private void sendStaticOpen() {
		String[] range = newHours.split("-");
		ProgressHUD.showProgress(this, R.string.submiting);
		SWHttpApi.setStaticOpen(this, currentHolder.getHolderId(), cbStaticOpen.isChecked() ? "1" : "0", range[0],
				range[1]);
	}

	private void showSimDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_edit_text, null);
		((TextView) view.findViewById(R.id.tv_title)).setText(R.string.watch_sim);
		final EditText input = (EditText) view.findViewById(R.id.et_input);
		input.setText(sim);
		final MessageDialog dialog = new MessageDialog(this, R.style.SW_Dialog, view);
		view.findViewById(R.id.btn_alert_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.btn_alert_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newSim = input.getText().toString().trim();
				ProgressHUD.showProgress(WatchSettingActivity.this, R.string.submiting);
				SWHttpApi.updateSim(WatchSettingActivity.this, currentHolder.getHolderId(), newSim);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void showParams() {
		cbMoveRemind.setChecked("1".equals(params.getMoveRemind()));
		cbStaticOpen.setChecked("1".equals(params.getStaticOpen()));
		staticHours = params.getStartHours() + "-" + params.getEndHours();
		stvStaticTime.setRightString(staticHours);
		timeZone = params.getTimeZone();
		stvTimeZone.setRightString(timeZone);
		sim = params.getSim();
		stvSim.setRightString(sim);
		llParams.removeAllViews();
		if (params.getItems() != null) {
			for (DeviceParams.Item item : params.getItems()) {
				CheckBox box = (CheckBox) LayoutInflater.from(this).inflate(R.layout.item_watch_param, llParams, false);
				box.setText(item.getItemName());
				box.setChecked(item.getItemVal());
				box.setTag(item.getItemFlag());
				box.setOnClickListener(this);
				llParams.addView(box);
			}
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onApiResult(boolean success, String msg, ApiEnum apiInt, ReturnBean<?> result, Object tag) {
		if (!success) {
			ProgressHUD.dismissProgress(this, false, msg);
			// a switch that was not stored goes back
			if (apiInt == ApiEnum.SET_MOVE_REMIND) {
				cbMoveRemind.toggle();
			} else if (apiInt == ApiEnum.SET_STATIC_OPEN && newHours.equals(staticHours)) {
				cbStaticOpen.toggle();
			} else if (apiInt == ApiEnum.SET_DEVICE_PARAM) {
				((CheckBox) tag).toggle();
			}
			return;
		}
		ProgressHUD.dismissProgress(this);
		switch (apiInt) {
		case GET_DEVICE_PARAMS:
			params = (DeviceParams) result.getObject();
			showParams();
			break;
		case GET_TIMEZONE_LIST:
			timeZones = (List<TimeZone>) result.getObject();
			new ChooseDialog(this, ChooseDialog.TYPE_TIMEZONE) {
				@Override
				protected void onResult(int type, String value, int index) {
					newTimeZone = timeZones.get(index).getGmt();
					ProgressHUD.showProgress(WatchSettingActivity.this, R.string.submiting);
					SWHttpApi.setTimeZone(WatchSettingActivity.this, currentHolder.getHolderId(), currentUser.getId(),
							newTimeZone);
				}
			}.show(timeZone, timeZones);
			break;
		case SET_TIME_ZONE:
			timeZone = newTimeZone;
			stvTimeZone.setRightString(timeZone);
			ToastUtil.show(this, R.string.save_succeed);
			break;
		case SET_STATIC_OPEN:
			staticHours = newHours;
			stvStaticTime.setRightString(staticHours);
			ToastUtil.show(this, R.string.save_succeed);
			break;
		case UPDATE_SIM:
			sim = newSim;
			stvSim.setRightString(sim);
			currentHolder.setSim(sim);
			DBAdapter.updateHolder(this, currentHolder);
			ToastUtil.show(this, R.string.save_succeed);
			break;
		default:
			ToastUtil.show(this, R.string.save_succeed);
			break;
		}
	}
}
