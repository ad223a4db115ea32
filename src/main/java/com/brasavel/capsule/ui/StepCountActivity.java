/*
 * Shows one holder's daily step statistics (steps against a goal on a round progress bar, plus
 * distance and calories) and lets the user step a day back or forward, pick a day from a calendar
 * popup, share a cropped screenshot, or set a new step goal. onCreate reads the user and holder
 * from the intent and asks the server for two statistics: type 0 for the shown day and type 4 with
 * empty dates. Every reply comes back through onApiResult. There, type 0 updates the bar, the
 * numbers and currentDateStr, and resetDate then relabels the calendar and enables or disables the
 * next-day button. A goal update triggers a fresh type 0 request for the shown day.
 */
package com.brasavel.capsule.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.StepStatisticsBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.map.CalendarPopView;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.widget.CalendarView;
import com.brasavel.widget.MenuBabyPicture;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.progressbar.RoundProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as its own listener for the day and title buttons, for calendar date picks, and for the
 * calendar popup's dismissal.
 */
public class StepCountActivity extends BaseActivity implements View.OnClickListener, CalendarView.OnItemClickListener, PopupWindow.OnDismissListener {

	private static final String TAG = "StepCountActivity";
	/**
	 * Taken from the intent; without it the activity hands off to login and does no setup or
	 * requests.
	 */
	private User currentUser;
	private CalendarPopView mCalendarView;
	@ViewInject(R.id.tv_calory)
	private TextView tv_calory;
	@ViewInject(R.id.tv_distance)
	private TextView tv_distance;
	/**
	 * 步数进度条
	 */
	@ViewInject(R.id.progressbar)
	private RoundProgressBar progressbar;
	@ViewInject(R.id.step_number)
	private TextView step_number;
	/**
	 * 统计日期跳转
	 */
	@ViewInject(R.id.tvCalendar)
	private TextView tvCalendar;
	@ViewInject(R.id.tvLastDay)
	private TextView tvLastDay;
	@ViewInject(R.id.tvNextDay)
	private TextView tvNextDay;
	private SimpleDateFormat YMDHMS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Computed once in initView, so it keeps the day on which the screen was set up.
	 */
	private String todayStr;
	/**
	 * The day on display, as yyyy-MM-dd. It is replaced by the server's fromDate on each type 0
	 * reply and is the base for previous and next day offsets.
	 */
	private String currentDateStr;
	/**
	 * Required: onCreate finishes when it is missing, so the handlers below use it without checks.
	 */
	private HolderBean currentHolder = null;
	/**
	 * Built anew on each press of the title button and cleared after a menu item is handled.
	 */
	private MenuBabyPicture menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithRightImg(R.layout.step_count, R.string.pedometer, R.drawable.step_set, null, true);
		ViewUtils.inject(this);
		currentUser = (User) this.getIntent().getSerializableExtra("current_user");
		if (currentUser == null) {
			App.exitToLogin(this);
		} else {
			currentHolder = (HolderBean) this.getIntent().getSerializableExtra("current_holder");
			if (currentHolder == null) {
				finish();
				return;
			}
			// Must run before the requests, since it sets the currentDateStr passed on the next
			// line.
			initView();
			SWHttpApi.sportStatistics(this, currentUser.getId(), currentHolder.getHolderId(), 0, currentDateStr, currentDateStr);
			// Type 4 with empty dates; its reply fills only step_number.
			SWHttpApi.sportStatistics(this, currentUser.getId(), currentHolder.getHolderId(), 4, "", "");
		}
	}

	private void initView() {
		todayStr = getTodayDate();
		currentDateStr = todayStr;
		// The screen opens on today, so there is no later day to move to.
		tvNextDay.setClickable(false);
		mCalendarView = new CalendarPopView(this, StepCountActivity.this);
		mCalendarView.setOnDismissListener(this);
		setLeftImageViewRes(R.drawable.step_return);
		setContentBackgroudColor(R.color.main_color);
		setTitleTextColor(R.color.white);
		// Runs after each layout pass to keep the progress bar square by cutting the longer side
		// to the shorter one, e.g. 400x300 becomes 300x300. It also stores the title bar height in
		// top, which takeScreenShot crops away.
		progressbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int width = progressbar.getWidth();
				int height = progressbar.getHeight();
				ViewGroup.LayoutParams lp = progressbar.getLayoutParams();
				top = findViewById(R.id.act_abs_layout_title).getHeight();
				if (width > height) {
					lp.width = height;
				} else {
					lp.height = width;
				}
				progressbar.setLayoutParams(lp);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Compares the label text rather than dates; the label holds the today string only when
		// resetDate found the shown day equal to todayStr.
		if (tvCalendar.getText().equals(getResources().getString(R.string.home_today))) {
			tvNextDay.setTextColor(getResources().getColor(R.color.font_color));
			tvNextDay.setClickable(false);
		} else {
			tvNextDay.setTextColor(getResources().getColor(R.color.step_text_color));
			tvNextDay.setClickable(true);
		}
	}

	private void resetDate() {
		// Keeps the label and the next-day button in step with currentDateStr after each type 0
		// reply.
		if (currentDateStr.equals(todayStr)) {
			tvCalendar.setText(R.string.home_today);
			tvNextDay.setTextColor(getResources().getColor(R.color.font_color));
			tvNextDay.setClickable(false);
		} else {
			tvCalendar.setText(currentDateStr);
			tvNextDay.setTextColor(getResources().getColor(R.color.step_text_color));
			tvNextDay.setClickable(true);
		}
	}

	@Override
	public void onApiResult(boolean success, String msg, ApiEnum apiInt, ReturnBean<?> result, Object tag) {
		super.onApiResult(success, msg, apiInt, result, tag);
		if (success) {
			switch (apiInt) {
			case SPORTS_TATISTICS:
				// Hides the spinner that day navigation and calendar picks show before requesting.
				ProgressHUD.dismissProgress(StepCountActivity.this);
				StepStatisticsBean stepList = (StepStatisticsBean) result.getObject();
				// The tag is matched against the same 0 and 4 types the requests pass.
				int type = (Integer) tag;
				if (type == 0) {
					// Taking the date from the reply means the shown day changes only once data
					// has arrived; a failed request leaves the previous day on screen.
					currentDateStr = stepList.getFromDate();
					progressbar.setTargetStep(stepList.getPlanValue() + "");
					progressbar.setStepNum(stepList.getStepValue() + "");
					// Divided by 1000 and shown to two places, e.g. 1500 is shown as 1.50.
					tv_distance.setText(String.format(Locale.getDefault(),"%.2f", stepList.getDistance() / 1000f));
					tv_calory.setText(String.format(Locale.getDefault(),"%.2f", stepList.getCalory()));
					progressbar.invalidate();
					resetDate();
				} else if (type == 4) {
					step_number.setText(stepList.getStepValue() + "");
				}
				break;
			case SPORTS_UPDATEGOAL:
				// Reloads the shown day so the bar picks up the goal just saved.
				SWHttpApi.sportStatistics(this, currentUser.getId(), currentHolder.getHolderId(), 0, currentDateStr, currentDateStr);
				break;
			default:
				break;
			}
		}
	}

	@OnClick({ R.id.tvLastDay, R.id.tvCalendar, R.id.tvNextDay, R.id.act_abs_btn_right })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_abs_btn_right:
			showPopupWindow();
			break;
		case R.id.tvLastDay:
			// Only requests the previous day. currentDateStr moves when the reply arrives, so taps
			// made before that offset from the same day.
			String lastDay = getLastDate();
			if (!StringUtil.isEmpty(lastDay)) {
				ProgressHUD.showProgress(StepCountActivity.this, R.string.getting_infomation);
				SWHttpApi.sportStatistics(this, currentUser.getId(), currentHolder.getHolderId(), 0, lastDay, lastDay);
			}
			break;
		case R.id.tvCalendar:
			// Toggles the calendar, switching the label icon to the open arrow; onDismiss puts the
			// closed arrow back.
			if (mCalendarView.isShowing()) {
				mCalendarView.dismiss();
			} else {
				Drawable rightDrawable = getResources().getDrawable(R.drawable.home_title_top_icon);
				rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
				tvCalendar.setCompoundDrawables(null, null, rightDrawable, null);
				mCalendarView.showAsDropDown(v);
			}
			break;
		case R.id.tvNextDay:
			// While today is shown this button is not clickable, so this path only runs from an
			// earlier day.
			String nextDay = getNextDate();
			if (!StringUtil.isEmpty(nextDay)) {
				ProgressHUD.showProgress(StepCountActivity.this, R.string.getting_infomation);
				SWHttpApi.sportStatistics(this, currentUser.getId(), currentHolder.getHolderId(), 0, nextDay, nextDay);
			}
			break;
		default:
			break;
		}
	}

	private String getLastDate() {
		// Falls back to today when no day is set yet, so the offset always has a base.
		if (StringUtil.isEmpty(currentDateStr))
			currentDateStr = CommonUtils.getNowDateYMD(new Date());
		return CommonUtils.getOffsetDate(currentDateStr, "yyyy-MM-dd", -1);
	}

	private String getTodayDate() {
		return CommonUtils.getNowDateYMD(new Date());
	}

	private String getNextDate() {
		if (StringUtil.isEmpty(currentDateStr))
			currentDateStr = CommonUtils.getNowDateYMD(new Date());
		return CommonUtils.getOffsetDate(currentDateStr, "yyyy-MM-dd", 1);
	}

	private View.OnClickListener menuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The menu is closed before the action runs, so the screenshot below is taken without
			// it.
			menu.dismiss();
			switch (v.getId()) {
			case R.id.menu_share:
				try {
					// Crops the screen, writes it as a PNG into a fixed folder on external
					// storage, overwriting any earlier share.png, and passes it to a share
					// chooser. Any failure is only printed.
					Bitmap bitmap = takeScreenShot(StepCountActivity.this);
					File mFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/YouMei");
					if (!mFile.exists()) {
						// Creates just this one folder level under the storage root.
						mFile.mkdir();
					}
					String picname = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/YouMei/share.png";
					FileOutputStream fileOutputStream = new FileOutputStream(picname);
					try {
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
						fileOutputStream.flush();
					} finally {
						fileOutputStream.close();
					}
					String imageUri = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/YouMei/share.png";
					Intent intent2 = new Intent(Intent.ACTION_SEND);
					Uri uri = Uri.fromFile(new File(imageUri));
					// 由文件得到uri
					intent2.putExtra(Intent.EXTRA_STREAM, uri);
					intent2.setType("image/*");
					startActivity(Intent.createChooser(intent2, ""));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			/**
			 * 设置目标步数
			 */
			case R.id.menu_delete:
				// This item opens the goal dialog; showPopupWindow makes it visible only for admin
				// holders.
				SetStepDialog step_dialog = new SetStepDialog(StepCountActivity.this);
				step_dialog.show();
				break;
			default:
				break;
			}
			menu = null;
		}
	};

	private void showPopupWindow() {
		menu = new MenuBabyPicture(this, menuClickListener);
		menu.setGoal();
		if (currentHolder != null && currentHolder.isAdmin()) {
			menu.setDeleteMenuVisible(View.VISIBLE);
		} else {
			menu.setDeleteMenuVisible(View.GONE);
		}
		// Places the menu's right edge at the title bar's right edge. For example, with a title
		// width of 1080, a right view left of 980 and a menu width of 400, the offset is 300, so
		// the menu spans 680 to 1080. The height offset drops the menu to the title bar's bottom.
		int widthOffset = menu.getWidth() - (mTitleLayout.getWidth() - mRightView.getLeft());
		int heightOffset = (mTitleLayout.getBottom() - (mTitleLayout.getTop() + mRightView.getBottom()));
		menu.showAsDropDown(mRightView, -widthOffset, heightOffset);
	}

	@Override
	public void OnItemClick(Date date) {
		// A calendar pick loads that day; the popup closes only when the date converts to a
		// non-empty string.
		String temp = CommonUtils.getNowDateYMD(date);
		if (!StringUtil.isEmpty(temp)) {
			ProgressHUD.showProgress(StepCountActivity.this, R.string.getting_infomation);
			SWHttpApi.sportStatistics(this, currentUser.getId(), currentHolder.getHolderId(), 0, temp, temp);
			mCalendarView.dismiss();
		}
	}

	/**
	 * 设置目标步数
	 */
	private class SetStepDialog extends Dialog implements android.view.View.OnClickListener {
		/**
		 * Holds the new goal as typed; it must parse as an int.
		 */
		private final EditText et_goal;

		public SetStepDialog(Context context) {
			super(context, R.style.SW_Dialog);
			setContentView(R.layout.dialog_step_target);
			et_goal = (EditText) findViewById(R.id.et_goal);
			this.findViewById(R.id.bt_ok).setOnClickListener(this);
			this.findViewById(R.id.bt_cancel).setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_cancel:
				this.dismiss();
				break;
			case R.id.bt_ok:
				// Empty or non-numeric input shows a toast and leaves the dialog open. A valid
				// value is sent, and the SPORTS_UPDATEGOAL reply reloads the shown day.
				if (!StringUtil.isEmpty(et_goal.getText().toString().trim())) {
					int plan_value;
					try {
						plan_value = Integer.parseInt(et_goal.getText().toString().trim());
					} catch (NumberFormatException e) {
						Toast.makeText(StepCountActivity.this, getString(R.string.input_target), Toast.LENGTH_SHORT).show();
						break;
					}
					SWHttpApi.sportUpdateGoal(StepCountActivity.this, currentHolder.getHolderId(), plan_value, "");
					this.dismiss();
				} else {
					Toast.makeText(StepCountActivity.this, getString(R.string.input_target), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onDismiss() {
		// Restores the closed arrow after the calendar popup goes away, whether dismissed by a tap
		// or by a date pick.
		Drawable rightDrawable = getResources().getDrawable(R.drawable.home_title_arrow_icon);
		rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
		tvCalendar.setCompoundDrawables(null, null, rightDrawable, null);
	}

	/**
	 * Title bar height recorded by the layout listener; it is zero until the first layout pass.
	 */
	private static int top = 0;

	// 获取屏幕的截图
	private static Bitmap takeScreenShot(Activity activity) {
		// View是你需要截图的View
		View view = activity.getWindow().getDecorView();
		// Builds the window's drawing cache so the whole decor view can be read as one bitmap.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap b1 = view.getDrawingCache();
		// 获取状态栏高度
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		// 获取屏幕长和高
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();
		// 去掉标题栏
		Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight + top, width, height - statusBarHeight - top);
		// The copy made by createBitmap stays valid after the cache is freed.
		view.destroyDrawingCache();
		return b;
	}

}
