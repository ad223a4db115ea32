/*
 * Edits alarm reminder settings that are kept in the local settings table through DBAdapter: the
 * app_isdisturb flag, the forced_ring flag and the app_disturb_time range. onCreate loads the
 * stored AppSetBean once to set the switches and labels. After that, every tap writes its value
 * straight back with updateByName, opening and closing the database around each write. Flags are
 * stored as "1" or "0", and the range as start-end, for example "22:00-06:00". The range is picked
 * in a dialog of two hourly wheels, which rereads the stored value each time it opens.
 */
package com.brasavel.capsule.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.AppSetBean;
import com.brasavel.capsule.ui.widget.ArrayWheelAdapter;
import com.brasavel.capsule.ui.widget.LocationFrequenyDialog;
import com.brasavel.capsule.ui.widget.WheelView;
import com.brasavel.capsule.utils.DBAdapter;

public class AlarmRemindSetActivity extends Activity {
	ImageButton ActCapsule_BackBtn;
	private RelativeLayout rl_sos, rl_mdr;
	private LinearLayout ll_dtime;
	private TextView tv_dtime, tv_mdrtime;
	private CheckBox ck_voice_switch, ck_open_switch;
	private ImageView iv_line;

	/**
	 * Checked for null at each use; when null, both switches show off and the range shows the
	 * 22:00-06:00 default.
	 */
	AppSetBean setData = null;
	/**
	 * Twenty-four hourly labels from "00:00" to "23:00", so each index equals its hour and index
	 * 22 is "22:00". Both wheels use this list, and the chosen labels are saved as they are.
	 */
	String[] countries = { "00:00", "01:00", "02:00", "03:00", "04:00",
			"05:00", "06:00", "07:00", "08:00", "09:00", "10:00", "11:00",
			"12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00",
			"19:00", "20:00", "21:00", "22:00", "23:00" };
	/**
	 * Created once in onCreate, then opened for each read or write and closed straight afterwards.
	 */
	DBAdapter db = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_alarmremindset);
		findViewId();
		db = new DBAdapter(this);
		db.open();
		setData = db.getAppSet();
		db.close();

		// Any stored value except "0" counts as on. The time row and its divider line are shown
		// only while the switch is on.
		if (setData != null && !setData.getApp_isdisturb().equals("0")) {
			ck_open_switch.setChecked(true);
			ll_dtime.setVisibility(View.VISIBLE);
			iv_line.setVisibility(View.VISIBLE);
		} else {
			ck_open_switch.setChecked(false);
			ll_dtime.setVisibility(View.GONE);
			iv_line.setVisibility(View.GONE);
		}

		if (setData != null && !setData.getForced_ring().equals("0")) {
			ck_voice_switch.setChecked(true);
		} else {
			ck_voice_switch.setChecked(false);
		}

		setEvents();

		// A stored range such as "22:00-06:00" splits at "-" into "22:00" and "06:00". The string
		// must contain "-", or the [1] index throws ArrayIndexOutOfBoundsException.
		if (setData != null && !setData.getApp_disturb_time().equals("")) {
			String setTime = setData.getApp_disturb_time();
			String sTime = setTime.split("-")[0];
			String eTime = setTime.split("-")[1];
			// Both format strings take the start time and then the end time, and they fill the two
			// labels.
			String time = String.format(getString(R.string.set_disturb_time),
					sTime, eTime);
			String time1 = String.format(getString(R.string.set_disturb_time1),
					sTime, eTime);
			tv_mdrtime.setText(time);
			tv_dtime.setText(time1);
		} else {
			// Defaults used when nothing is stored; they match wheel indices 22 and 6 in
			// showDialog.
			String sTime = "22:00";
			String eTime = "06:00";
			String time = String.format(getString(R.string.set_disturb_time),
					sTime, eTime);
			String time1 = String.format(getString(R.string.set_disturb_time1),
					sTime, eTime);
			tv_mdrtime.setText(time);
			tv_dtime.setText(time1);
		}
	}

	private void findViewId() {
		ActCapsule_BackBtn = (ImageButton) findViewById(R.id.ActCapsule_BackBtn);
		ll_dtime = (LinearLayout) findViewById(R.id.ll_dtime);
		tv_mdrtime = (TextView) findViewById(R.id.tv_mdrtime);
		tv_dtime = (TextView) findViewById(R.id.tv_dtime);
		ck_open_switch = (CheckBox) findViewById(R.id.ck_open_switch);
		ck_voice_switch = (CheckBox) findViewById(R.id.ck_voice_switch);
		rl_mdr = (RelativeLayout) findViewById(R.id.rl_mdr);
		rl_sos = (RelativeLayout) findViewById(R.id.rl_sos);
		iv_line = (ImageView) findViewById(R.id.iv_line);
	}

	/**
	 * These are click listeners, so the setChecked calls made earlier in onCreate do not reach
	 * them and write nothing.
	 */
	private void setEvents() {
		ActCapsule_BackBtn.setOnClickListener(onClickListener);
		rl_sos.setOnClickListener(onClickListener);
		rl_mdr.setOnClickListener(onClickListener);
		ll_dtime.setOnClickListener(onClickListener);
		ck_voice_switch.setOnClickListener(onClickListener);
		ck_open_switch.setOnClickListener(onClickListener);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ActCapsule_BackBtn:
				AlarmRemindSetActivity.this.finish();
				break;
			// A CheckBox flips its own state before the click is delivered, so isChecked already
			// gives the new value.
			case R.id.ck_open_switch:
				if (ck_open_switch.isChecked()) {
					db.open();
					db.updateByName("app_isdisturb", "1");
					db.close();
					iv_line.setVisibility(View.VISIBLE);
					ll_dtime.setVisibility(View.VISIBLE);
				} else {
					db.open();
					db.updateByName("app_isdisturb", "0");
					db.close();
					iv_line.setVisibility(View.GONE);
					ll_dtime.setVisibility(View.GONE);
				}
				break;
			case R.id.rl_mdr:
				// A tap on the row flips the checkbox in code and then follows the same path as a
				// tap on the checkbox itself.
				ck_open_switch.setChecked(!ck_open_switch.isChecked());
				if (ck_open_switch.isChecked()) {
					db.open();
					db.updateByName("app_isdisturb", "1");
					db.close();
					iv_line.setVisibility(View.VISIBLE);
					ll_dtime.setVisibility(View.VISIBLE);
				} else {
					db.open();
					db.updateByName("app_isdisturb", "0");
					db.close();
					iv_line.setVisibility(View.GONE);
					ll_dtime.setVisibility(View.GONE);
				}
				break;
			case R.id.ck_voice_switch:
				if (ck_voice_switch.isChecked()) {
					db.open();
					// The "1" or "0" written here is read back in onCreate, where only "0" means
					// off.
					db.updateByName("forced_ring", "1");
					db.close();
				} else {
					db.open();
					db.updateByName("forced_ring", "0");
					db.close();
				}
				break;
			case R.id.rl_sos:
				// Works like rl_mdr, but for the forced_ring switch.
				ck_voice_switch.setChecked(!ck_voice_switch.isChecked());
				if (ck_voice_switch.isChecked()) {
					db.open();
					db.updateByName("forced_ring", "1");
					db.close();
				} else {
					db.open();
					db.updateByName("forced_ring", "0");
					db.close();
				}
				break;
			case R.id.ll_dtime:
				showDialog();
				break;
			}
		}
	};

	private void showDialog() {
		View view = getLayoutInflater().inflate(R.layout.add_dtime_dialog,
				null);
		final WheelView start_time = (WheelView) view
				.findViewById(R.id.start_time);
		final WheelView end_time = (WheelView) view.findViewById(R.id.end_time);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		Button btn_add = (Button) view.findViewById(R.id.btn_add);
		final LocationFrequenyDialog dialong = new LocationFrequenyDialog(
				AlarmRemindSetActivity.this, R.style.dw_dialog, view);
		start_time.setVisibleItems(4);
		start_time.setAdapter(new ArrayWheelAdapter<String>(countries));

		end_time.setVisibleItems(4);
		end_time.setAdapter(new ArrayWheelAdapter<String>(countries));
		db.open();
		// Rereads the stored range so the wheels start at the last saved values, including values
		// saved earlier in this session.
		setData = db.getAppSet();
		db.close();
		if (setData != null && !setData.getApp_disturb_time().equals("")) {
			String setTime = setData.getApp_disturb_time();
			String sTime = setTime.split("-")[0];
			String eTime = setTime.split("-")[1];
			// Start and end are matched separately in one pass; a stored label that is not in
			// countries leaves that wheel at its initial item.
			for (int i = 0; i < countries.length; i++) {
				if (sTime.equals(countries[i])) {
					start_time.setCurrentItem(i);
				}
				if (eTime.equals(countries[i])) {
					end_time.setCurrentItem(i);
				}
			}
		} else {
			// Indices 22 and 6 select "22:00" and "06:00".
			start_time.setCurrentItem(22);
			end_time.setCurrentItem(6);
		}
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialong.dismiss();
			}
		});
		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the labels at the wheels' current positions; for example, positions 23 and
				// 7 give "23:00" and "07:00".
				String sTime = start_time.getAdapter().getItem(
						start_time.getCurrentItem());
				String eTime = end_time.getAdapter().getItem(
						end_time.getCurrentItem());
				String time = String.format(
						getString(R.string.set_disturb_time), sTime, eTime);
				String time1 = String.format(
						getString(R.string.set_disturb_time1), sTime, eTime);
				tv_mdrtime.setText(time);
				tv_dtime.setText(time1);
				db.open();
				// Saved as start + "-" + end, for example "23:00-07:00", the form that onCreate
				// and this dialog split on "-". Start may be later than end, as it is in the
				// default.
				db.updateByName("app_disturb_time",
						sTime + "-" + eTime);
				db.close();
				dialong.dismiss();
			}
		});
		// Cancel dismisses the dialog without writing anything.
		dialong.show();
	}
}
