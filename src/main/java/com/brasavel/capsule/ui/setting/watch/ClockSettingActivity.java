/*
 * Edits one alarm. It reads an AlarmInfoBean from the "holder_alarm" extra, or builds a default
 * one set to the current time with no repeat days. It loads the bean's hour, minute, name and
 * seven-character repeat mask into two wheels, a tag field and seven day check boxes. The wheels
 * write the chosen hour and minute into fields when scrolling stops, and each box rewrites its own
 * character of the mask. Saving folds these values back into the bean and returns it to the caller
 * under the same extra key, while the left button closes with no result.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.AlarmInfoBean;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.EditTextUtils;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.wheel.ArrayWheelAdapter;
import com.brasavel.widget.wheel.OnWheelScrollListener;
import com.brasavel.widget.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ClockSettingActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	@ViewInject(R.id.clock_set_edt_tag)
	private EditText mClockTagEdt;
	@ViewInject(R.id.clock_set_wheel_hour)
	private WheelView mHourWheel;// 时钟
	@ViewInject(R.id.clock_set_wheel_minute)
	private WheelView mMinuteWheel;// 分钟
	
	/**
	 * Hour 0–23 and minute 0–59 shown by the wheels. initData seeds them from the bean's time, and
	 * after that they change only when a wheel stops scrolling, so getAlarmTime reads whatever the
	 * wheels last settled on.
	 */
	private int currentHour;
	private int currentMinite;
	private List<CheckBox> mWeekChkList;
	private AlarmInfoBean alarmInfoBean;

	/**
	 * Working copy of the repeat mask, one '0' or '1' per day box in index order 0 to 6; for
	 * example "1000001" marks boxes 0 and 6. It is copied into the bean only on save.
	 */
	private StringBuffer sbRepeatExpression;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithRightText(R.layout.act_clock_setting,
				R.string.clock_edit, R.string.save, this, true);

		ViewUtils.inject(this);

		alarmInfoBean = (AlarmInfoBean) getIntent().getSerializableExtra("holder_alarm");
		
		
		if(alarmInfoBean == null){
			alarmInfoBean = new AlarmInfoBean();
			alarmInfoBean.setAlarmName(getResources().getString(R.string.clock_setting));
			alarmInfoBean.setAlarmTime(System.currentTimeMillis());
			// All zeros means no day is selected, which matches the repeat flag 0 set below and
			// the flag rule used on save.
			alarmInfoBean.setRepeatExpression("0000000");
			alarmInfoBean.setRepeatFlag(0);
		}
		
		// Order matters: initData needs the injected tag field and sets the hour and minute the
		// wheels start on, and onResume later uses the box list built by initWeekChkList.
		initData();
		
		initWeekChkList();

		initWheelView();



	}

	/**
	 * Builds today's date at the chosen hour and minute with seconds and milliseconds zeroed. The
	 * date part is not moved forward, so picking 07:05 while it is 09:00 still gives today at
	 * 07:05:00.000, which is earlier than now.
	 */
	public long getAlarmTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, currentHour);
		calendar.set(Calendar.MINUTE, currentMinite);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		LogUtils.e("设置后的闹钟时间：" + CommonUtils.time2Date(calendar.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss"));
		return calendar.getTimeInMillis();
	}
	
	public void initWheelView() {
		
		// Labels are zero-padded and index i holds value i (item 5 is "05"). A wheel's current
		// item index is therefore the hour or minute itself, so setCurrentItem and getCurrentItem
		// pass values straight through.
		String[] hourArr = new String[24];
		for(int i=0;i<hourArr.length;i++){
			if(i<10){
				hourArr[i] = "0"+i;
			}else{
				hourArr[i] = i+"";
			}
		}
		
		String[] minArr = new String[60];
		for(int i=0;i<minArr.length;i++){
			if(i<10){
				minArr[i] = "0"+i;
			}else{
				minArr[i] = i+"";
			}
		}
		
		// The centre item is drawn at 25 dp and the others at 20 dp, both converted to pixels for
		// the wheel.
		final int big = ScreenUtils.dpToPxInt(this, 25.0f);
		final int normall = ScreenUtils.dpToPxInt(this, 20.0f);
		ArrayWheelAdapter arrayAdapter = new ArrayWheelAdapter(hourArr);
		mHourWheel.setAdapter(arrayAdapter);
		mHourWheel.setTextSize(big, normall);
		mHourWheel.setCyclic(true);
		mHourWheel.setVisibleItems(5);
		mHourWheel.setCurrentItem(currentHour, false);
		mHourWheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				currentHour = wheel.getCurrentItem();
			}
		});

		ArrayWheelAdapter arrayAdapter1 = new ArrayWheelAdapter(minArr);
		mMinuteWheel.setAdapter(arrayAdapter1);
		mMinuteWheel.setTextSize(big, normall);
		mMinuteWheel.setCyclic(true);
		mMinuteWheel.setVisibleItems(5);
		mMinuteWheel.setCurrentItem(currentMinite, false);
		mMinuteWheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				currentMinite = wheel.getCurrentItem();
			}
		});

	}

	public void initData() {
		// Hour and minute are recovered from the millisecond time in the default time zone by
		// formatting with "HH" and "mm" and parsing; for example 07:05 gives 7 and 5.
		Date mData = new Date(alarmInfoBean.getAlarmTime());
		SimpleDateFormat sf_hour = new SimpleDateFormat("HH");
		SimpleDateFormat sf_minite = new SimpleDateFormat("mm");
		String hourStr = sf_hour.format(mData);
		String miniteStr = sf_minite.format(mData);
		currentHour = Integer.parseInt(hourStr);
		currentMinite = Integer.parseInt(miniteStr);
		mClockTagEdt.setText(alarmInfoBean.getAlarmName());
		// Puts the cursor after the last character of the loaded name.
		mClockTagEdt.setSelection(mClockTagEdt.getText().length());
	}

	public void initWeekChkList() {
		mWeekChkList = new ArrayList<CheckBox>();
		// The stored expression must hold at least seven characters, since each index 0 to 6 is
		// read below.
		char[] repeatExpressionArr = alarmInfoBean.getRepeatExpression().toCharArray();
		sbRepeatExpression = new StringBuffer(alarmInfoBean.getRepeatExpression());
		for (int i = 0; i < 7; i++) {
			// Boxes are found by resource name watch_set_rang_chk0 through watch_set_rang_chk6, so
			// a box's index is the mask position it owns.
			CheckBox chk = (CheckBox) findViewById(getResources()
					.getIdentifier(
							String.format("watch_set_rang_chk%d", i),
							"id",
							getPackageName()));
			// The box is checked before its listener is attached, so this does not run the
			// listener, and the tick drawable is set here by hand instead.
			if('1'==repeatExpressionArr[i]){
				chk.setChecked(true);
				Drawable right = getResources().getDrawable(R.drawable.icon_chosed);
				chk.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
			}
			final int finalI = i;
			chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					Drawable checkedDrawable = null;
					if(isChecked){
						checkedDrawable = getResources().getDrawable(R.drawable.icon_chosed);
						// Replaces the single character at this box's position, which keeps the
						// mask at seven characters. Unchecking clears the right-hand drawable
						// because checkedDrawable stays null.
						sbRepeatExpression.deleteCharAt(finalI);
						sbRepeatExpression.insert(finalI, "1");
					}else{
						sbRepeatExpression.deleteCharAt(finalI);
						sbRepeatExpression.insert(finalI, "0");
					}
					
					buttonView.setCompoundDrawablesWithIntrinsicBounds(null, null, checkedDrawable, null);
					
				}
				
			});
			mWeekChkList.add(chk);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume. It relabels the seven boxes from week_days, which must hold at
		// least seven entries, and reapplies the input limit helper to the tag field.
		String[] array = getResources().getStringArray(R.array.week_days);
		for (int i = 0; i < 7; i++) {
			mWeekChkList.get(i).setText(array[i]);
		}
		
		EditTextUtils.limitInput(mClockTagEdt, 4);

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Intent request_intent = new Intent();
		switch (v.getId()) {
		case R.id.act_abs_btn_right:
			// An empty tag keeps the screen open with a prompt and saves nothing.
			if(TextUtils.isEmpty(mClockTagEdt.getText().toString())){
				ToastUtil.show(this, R.string.please_input_clock_tag);
				break;
			}
			alarmInfoBean.setAlarmTime(getAlarmTime());
			alarmInfoBean.setAlarmTimeStr(CommonUtils.time2Date(alarmInfoBean.getAlarmTime(), "HH:mm"));
			alarmInfoBean.setAlarmName(mClockTagEdt.getText().toString());
			alarmInfoBean.setRepeatExpression(sbRepeatExpression.toString());
			// Repeat flag is 0 when no day is ticked and 1 otherwise.
			alarmInfoBean.setRepeatFlag("0000000".equals(sbRepeatExpression.toString()) ? 0 : 1);
			// Returned under the same key it was read from in onCreate.
			request_intent.putExtra("holder_alarm", alarmInfoBean);
			setResult(ClockListActivity.RESULT_CODE, request_intent);
			finish();
			break;
		case R.id.act_abs_btn_left:
			finish();
			break;
		default:
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
	}
	
}
