/*
 * Edits three notification settings, all stored through AppSetDB: a do-not-disturb switch, its
 * time range, and a ring switch. onCreate reads the stored values to set both checkboxes, to show
 * or hide the time row with its divider line, and to fill in the two range labels. Every tap
 * writes the new value back right away. TimeRangeDialog reports the chosen range to
 * onTimeRangeChoose, which saves it as "start-end" and redraws the labels, choosing between a
 * plain and a "today" string format.
 */
package com.brasavel.capsule.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.database.AppSetDB;
import com.brasavel.utils.PushPublicUtils;
import com.brasavel.widget.TimeRangeDialog;

public class AlarmRemindSetActivity extends BaseActivity implements
		TimeRangeDialog.OnTimeRangeChooseListener {
	@ViewInject(R.id.ck_open_switch)
	private CheckBox ck_open_switch;
	@ViewInject(R.id.ck_voice_switch)
	private CheckBox ck_voice_switch;
	@ViewInject(R.id.ll_dtime)
	private LinearLayout ll_dtime;
	@ViewInject(R.id.iv_line)
	private ImageView iv_line;
	@ViewInject(R.id.tv_mdrtime)
	private TextView tv_mdrtime;
	@ViewInject(R.id.tv_dtime)
	private TextView tv_dtime;
	@ViewInject(R.id.rl_mdr)
	private RelativeLayout rl_mdr;
	@ViewInject(R.id.rl_sos)
	private RelativeLayout rl_sos;
	private TimeRangeDialog mTimeRangeDialog;
	/**
	 * Choices offered by the range dialog: 24 hourly strings from "00:00" to "23:00", so index i
	 * holds hour i.
	 */
	String countries[] = { "00:00", "01:00", "02:00", "03:00", "04:00",
			"05:00", "06:00", "07:00", "08:00", "09:00", "10:00", "11:00",
			"12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00",
			"19:00", "20:00", "21:00", "22:00", "23:00" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_alarmremindset, R.string.set_sos_reminding, true);
		ViewUtils.inject(this);
		// The dialog is created once here and reused for every tap on the time row.
		mTimeRangeDialog = new TimeRangeDialog(this, R.string.set_disturb_dtime, countries);
		
		// The time row and its divider line are only visible while do-not-disturb is on.
		if (AppSetDB.isAppDisturb(this)) {
			ck_open_switch.setChecked(true);
			ll_dtime.setVisibility(View.VISIBLE);
			iv_line.setVisibility(View.VISIBLE);
		} else {
			ck_open_switch.setChecked(false);
			ll_dtime.setVisibility(View.GONE);
			iv_line.setVisibility(View.GONE);
		}

		if (AppSetDB.isForeRing(this)) {
			ck_voice_switch.setChecked(true);
		} else {
			ck_voice_switch.setChecked(false);
		}

		// The stored value must look like "start-end", because a value with no hyphen makes index
		// [1] throw ArrayIndexOutOfBoundsException. The times themselves contain no hyphen, so
		// "22:00-07:00" splits into sTime "22:00" and eTime "07:00".
		String setTime = AppSetDB.getDisturbTime(this);
		String sTime = setTime.split("-")[0];
		String eTime = setTime.split("-")[1];
		int[] timeArray1 = PushPublicUtils.createTimeArray(sTime);
		int[] timeArray2 = PushPublicUtils.createTimeArray(eTime);
		// Here the label format comes from PushPublicUtils.compareTimeArray: true picks the plain
		// formats and false picks the "_today" ones.
		if (PushPublicUtils.compareTimeArray(timeArray1,timeArray2)) {
			// Each format string takes the start time and then the end time as its two arguments.
			String time = String.format(getString(R.string.set_disturb_time),
					sTime, eTime);
			String time1 = String.format(
					getString(R.string.set_disturb_time1), sTime, eTime);
			tv_mdrtime.setText(time);
			tv_dtime.setText(time1);
		} else {
			String time = String.format(
					getString(R.string.set_disturb_time_today), sTime, eTime);
			String time1 = String.format(
					getString(R.string.set_disturb_time1_today), sTime, eTime);
			tv_mdrtime.setText(time);
			tv_dtime.setText(time1);
		}
	}
	@OnClick({ R.id.rl_mdr, R.id.ck_open_switch, R.id.ll_dtime, R.id.rl_sos,R.id.ck_voice_switch })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_mdr:
			// Tapping the row flips the checkbox in code and then saves, exactly as the checkbox
			// branch does.
			ck_open_switch.setChecked(!ck_open_switch.isChecked());
			if (ck_open_switch.isChecked()) {
				AppSetDB.setAppDisturb(this, true);
				iv_line.setVisibility(View.VISIBLE);
				ll_dtime.setVisibility(View.VISIBLE);
			} else {
				AppSetDB.setAppDisturb(this, false);
				iv_line.setVisibility(View.GONE);
				ll_dtime.setVisibility(View.GONE);
			}
			break;
		case R.id.ck_open_switch:
			// A CompoundButton has already toggled itself before its click listener runs, so this
			// branch only saves the new state and updates visibility.
			if (ck_open_switch.isChecked()) {
				AppSetDB.setAppDisturb(this, true);
				iv_line.setVisibility(View.VISIBLE);
				ll_dtime.setVisibility(View.VISIBLE);
			} else {
				AppSetDB.setAppDisturb(this, false);
				iv_line.setVisibility(View.GONE);
				ll_dtime.setVisibility(View.GONE);
			}
			break;
		case R.id.ll_dtime:
			// The current stored range is passed in so the dialog can open on it, and this
			// activity receives the choice.
			mTimeRangeDialog.show(AppSetDB.getDisturbTime(this), this);
			break;
		case R.id.rl_sos:
			ck_voice_switch.setChecked(!ck_voice_switch.isChecked());
			// The row tap flips the ring checkbox and saves its new state in one step.
			AppSetDB.setForeRing(this, ck_voice_switch.isChecked());
			break;
		case R.id.ck_voice_switch:
			AppSetDB.setForeRing(this, ck_voice_switch.isChecked());
			break;
		default:
			break;
		}
	}

	@Override
	public void onTimeRangeChoose(int firstPos, String firstVal, int secondPos,
			String secondVal) {
		// The range is saved before the labels change, in the same "first-second" form that
		// onCreate splits.
		AppSetDB.setDisturbTime(this, firstVal + "-" + secondVal);
		// Here the format is chosen from list positions. For 08:00 to 18:00 (positions 8 and 18)
		// the "_today" formats are used. For 22:00 to 07:00 (positions 22 and 7), or for equal
		// positions, the plain formats are used.
		if (firstPos < secondPos) {
			String time = String.format(
					getString(R.string.set_disturb_time_today), firstVal,
					secondVal);
			String time1 = String.format(
					getString(R.string.set_disturb_time1_today), firstVal,
					secondVal);
			tv_mdrtime.setText(time);
			tv_dtime.setText(time1);
		} else {
			String time = String.format(getString(R.string.set_disturb_time),
					firstVal, secondVal);
			String time1 = String.format(
					getString(R.string.set_disturb_time1), firstVal, secondVal);
			tv_mdrtime.setText(time);
			tv_dtime.setText(time1);
		}
	}
}
