package com.brasavel.capsule.ui.setting.watch;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.TimeRangeBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.MHTimeRangeDialog;
import com.brasavel.widget.ProgressHUD;

/**
 * Class mode (type 0: the watch is disabled during lessons) or care time (type 1): a morning and
 * an afternoon range, the days they apply to and a switch, loaded from and saved to the server.
 */
public class WatchSetTimeRangeActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.watch_set_rang_status)
	private CheckBox cbStatus;
	@ViewInject(R.id.watch_set_rang_am)
	private TextView tvAm;
	@ViewInject(R.id.watch_set_rang_pm)
	private TextView tvPm;

	private CheckBox[] dayBoxes = new CheckBox[7];
	private MHTimeRangeDialog rangeDialog;
	private HolderBean currentHolder;
	private User currentUser;
	private int type;
	/** Care time's location frequency, sent back as the server gave it. */
	private int frequency;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getIntExtra("type", 0);
		setContentViewWithRightText(R.layout.act_watch_set_time_range,
				type == 0 ? R.string.disbale_when_in_class : R.string.focus_time, R.string.save, this, true);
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
		String[] days = getResources().getStringArray(R.array.week_days);
		for (int i = 0; i < 7; i++) {
			dayBoxes[i] = (CheckBox) findViewById(getResources().getIdentifier(
					"watch_set_rang_chk" + i, "id", getPackageName()));
			dayBoxes[i].setText(days[i]);
			dayBoxes[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					buttonView.setCompoundDrawablesWithIntrinsicBounds(0, 0, isChecked ? R.drawable.icon_chosed : 0, 0);
				}
			});
		}
		rangeDialog = new MHTimeRangeDialog(this, 0, twoDigits(24), twoDigits(60));

		ProgressHUD.showProgress(this, R.string.loading);
		if (type == 0) {
			SWHttpApi.getHodlerDisableInClass(this, currentUser.getId(), currentHolder.getHolderId());
		} else {
			SWHttpApi.getHodlerCareTimeRange(this, currentUser.getId(), currentHolder.getHolderId());
		}
	}

	private static String[] twoDigits(int count) {
		String[] values = new String[count];
		for (int i = 0; i < count; i++) {
			values[i] = String.format("%02d", i);
		}
		return values;
	}

	@Override
	@OnClick({ R.id.watch_set_rang_am, R.id.watch_set_rang_pm })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.watch_set_rang_am:
		case R.id.watch_set_rang_pm:
			final TextView range = (TextView) v;
			rangeDialog.show(range.getText().toString(), new MHTimeRangeDialog.OnTimeRangeChooseListener() {
				@Override
				public void onTimeRangeChoose(int startHour, String sHour, int startMinute, String sMinute,
						int endHour, String eHour, int endMinute, String eMinute) {
					// a range must end after it starts
					if (startHour * 60 + startMinute >= endHour * 60 + endMinute) {
						ToastUtil.show(WatchSetTimeRangeActivity.this, R.string.time_range_error);
					} else {
						range.setText(sHour + ":" + sMinute + "-" + eHour + ":" + eMinute);
					}
				}
			});
			break;
		case R.id.act_abs_btn_right:
			StringBuilder repeat = new StringBuilder();
			for (CheckBox day : dayBoxes) {
				repeat.append(day.isChecked() ? '1' : '0');
			}
			ProgressHUD.showProgress(this, R.string.submiting);
			if (type == 0) {
				SWHttpApi.setHolderDisbaleInClass(this, currentUser.getId(), currentHolder.getHolderId(),
						tvAm.getText().toString(), tvPm.getText().toString(), repeat.toString(), cbStatus.isChecked());
			} else {
				SWHttpApi.setHolderCareTimeRange(this, currentUser.getId(), currentHolder.getHolderId(),
						tvAm.getText().toString(), tvPm.getText().toString(), repeat.toString(), frequency,
						cbStatus.isChecked());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onApiResult(boolean success, String msg, ApiEnum apiInt, ReturnBean<?> result, Object tag) {
		if (!success) {
			ProgressHUD.dismissProgress(this, false, msg);
			return;
		}
		switch (apiInt) {
		case GET_DISABLE_IN_CLASS:
		case GET_CARE_TIME_RANGE:
			ProgressHUD.dismissProgress(this);
			// nothing stored yet: the layout's ranges, no day, switched off
			TimeRangeBean range = (TimeRangeBean) result.getObject();
			if (range != null) {
				tvAm.setText(range.getAmSec());
				tvPm.setText(range.getPmSec());
				for (int i = 0; i < 7; i++) {
					dayBoxes[i].setChecked(range.getRepeatExpression().charAt(i) == '1');
				}
				cbStatus.setChecked(range.getStatus());
				frequency = range.getFrequency();
			}
			break;
		case SET_DISABLE_IN_CLASS:
		case SET_CARE_TIME_RANGE:
			ProgressHUD.dismissProgress(this);
			ToastUtil.show(this, R.string.save_succeed);
			finish();
			break;
		default:
			break;
		}
	}
}
