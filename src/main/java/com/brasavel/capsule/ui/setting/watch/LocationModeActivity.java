/*
 * Lets the user view and change the location reporting frequency of the current holder, one of
 * five modes numbered 0 to 4. onCreate first shows the frequency cached in the local database,
 * then fetches the holder detail from the server and redraws from it. Tapping a mode only changes
 * the in-memory detail bean, and saving calls setFrequency, or first getLocationCode when tracking
 * mode 3 is chosen for a device whose type is not "9". A successful setFrequency triggers
 * updateHolderDetail, and its success writes the frequency to the database and closes the screen.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderDetailBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.CommonUtils;
import com.brasavel.widget.ProgressHUD;

import java.util.ArrayList;

public class LocationModeActivity extends BaseActivity implements BaseApi.Callback, View.OnClickListener {

	/**
	 * Both ids come from the database holder in initData, and getHolderDetail needs both to be
	 * non-zero.
	 */
	private long holderId;
	private long monitorId;
	@ViewInject(R.id.tv_power_save)
	private TextView tvPowerSave;
	@ViewInject(R.id.tv_frequency_normal)
	private TextView tvFrequencyNomal;
	@ViewInject(R.id.tv_frequency_quick)
	private TextView tvFrequencyQuick;
	@ViewInject(R.id.tv_high_power_save)
	private TextView tvHighPowerSave;
	@ViewInject(R.id.tv_track)
	private TextView tvTrack;

	@ViewInject(R.id.iv_power_save)
	private ImageView ivPowerSave;
	@ViewInject(R.id.iv_frequency_nomal)
	private ImageView ivFrequencyNomal;
	@ViewInject(R.id.iv_frequency_quick)
	private ImageView ivFrequencyQuick;
	@ViewInject(R.id.iv_track)
	private ImageView ivTrank;
	@ViewInject(R.id.iv_high_power_save)
	private ImageView ivHighPowerSave;

	/**
	 * Parallel lists: index i in tvList pairs with index i in ivList, in the order of the
	 * frequency values 0 to 4 that setViewState uses.
	 */
	private ArrayList<TextView> tvList;
	private ArrayList<ImageView> ivList;

	/**
	 * Server copy of the holder, null until GET_HOLDER_DETAIL succeeds; onClick ignores every tap
	 * while it is null.
	 */
	private HolderDetailBean mHolderDetailBean;
	/**
	 * Returned by GET_LOCATION_CODE and placed in the tracking SMS.
	 */
	private String code;
	private HolderBean holderBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithRightText(R.layout.act_loc_mode, R.string.set_frag_positioning_mode, R.string.save, this,
				true);
		ViewUtils.inject(this);
		initData();
		// initData must run first because it loads holderBean; the cached frequency shows at once
		// and is replaced when the server reply arrives.
		setViewState(holderBean.getFrequency());
		getHolderDetail();
	}

	private void initData() {
		// Precondition: a current holder exists in the database, since its fields are read
		// directly.
		holderBean = DBAdapter.getCurrentHolder(this);
		monitorId = holderBean.getMonitorId();
		holderId = holderBean.getHolderId();

		tvList = new ArrayList<TextView>();
		tvList.add(tvPowerSave);
		tvList.add(tvFrequencyNomal);
		tvList.add(tvFrequencyQuick);
		tvList.add(tvTrack);
		tvList.add(tvHighPowerSave);

		ivList = new ArrayList<ImageView>();
		ivList.add(ivPowerSave);
		ivList.add(ivFrequencyNomal);
		ivList.add(ivFrequencyQuick);
		ivList.add(ivTrank);
		ivList.add(ivHighPowerSave);

	}

	private void getHolderDetail() {
		// With either id zero nothing is fetched, so mHolderDetailBean stays null and the mode
		// rows do not respond.
		if (holderId != 0 && monitorId != 0) {
			SWHttpApi.getHolderDetail(this, monitorId, holderId);
			ProgressHUD.showProgress(this, R.string.get_capsule);
		}
	}

	/**
	 * Highlights the row whose text view equals v and hides the check images of the others, e.g. v
	 * = tvTrack colours index 3 with main_color and shows ivTrank.
	 */
	private void setViewSelect(View v) {
		for (int i = 0; i < tvList.size(); i++) {
			if (v.equals(tvList.get(i))) {
				tvList.get(i).setTextColor(getResources().getColor(R.color.main_color));
				ivList.get(i).setVisibility(View.VISIBLE);
			} else {
				tvList.get(i).setTextColor(getResources().getColor(R.color.main_text_color));
				ivList.get(i).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Values outside 0 to 4 leave the views unchanged.
	 */
	private void setViewState(int frequency) {
		switch (frequency) {
		case 0:
			setViewSelect(tvPowerSave);
			break;
		case 1:
			setViewSelect(tvFrequencyNomal);
			break;
		case 2:
			setViewSelect(tvFrequencyQuick);
			break;
		case 3:
			setViewSelect(tvTrack);
			break;
		case 4:
			setViewSelect(tvHighPowerSave);
			break;

		default:
			break;
		}
	}

	@Override
	public void onApiResult(boolean success, String msg, ApiEnum apiInt, ReturnBean<?> result, Object tag) {
		// Each known request fails with its own message and returns, and any other request falls
		// through to the generic failure message.
		if (!success) {
			switch (apiInt) {
			case GET_HOLDER_DETAIL:
				ProgressHUD.dismissProgress(this, false, R.string.progress_dialog_msg_failed_default);
				return;
			case LOCATION_FREQ:
				ProgressHUD.dismissProgress(this, false, R.string.submit_failure);
				return;
			case UPDATE_HOLDER_INFO:
				ProgressHUD.dismissProgress(this, false, R.string.submit_failure);
				return;
			default:
				break;
			}

			ProgressHUD.dismissProgress(this, false, R.string.progress_dialog_msg_failed_default);
		} else {
			switch (apiInt) {
			case GET_HOLDER_DETAIL:
				mHolderDetailBean = (HolderDetailBean) result.getObject();
				// The server frequency is written back to the local holder so the cached value
				// matches on the next opening.
				holderBean.setFrequency(mHolderDetailBean.getFrequency());
				DBAdapter.updateHolder(this, holderBean);
				setViewState(mHolderDetailBean.getFrequency());
				ProgressHUD.dismissProgress(this);
				break;
			case LOCATION_FREQ:
				// The progress stays up through this second request and is dismissed under
				// UPDATE_HOLDER_INFO.
				SWHttpApi.updateHolderDetail(LocationModeActivity.this, mHolderDetailBean);
				// For tracking mode on a device whose type is not "9", an SMS carrying the stored
				// code, a fixed command word and the user's mobile goes to the holder's SIM.
				if (mHolderDetailBean.getFrequency() == 3 && !"9".equals(holderBean.getDevicetype())) {
					CommonUtils.sendSMS(mHolderDetailBean.getSim(),
							code + ",u_sms_tracking," + App.getUser(this).getMobile(),
							mHolderDetailBean.getChannelSms(), "定位频率");
				}
				break;
			case UPDATE_HOLDER_INFO:
				// The frequency is saved locally only after the server accepted the detail update,
				// and then the screen closes.
				holderBean.setFrequency(mHolderDetailBean.getFrequency());
				DBAdapter.updateHolder(this, holderBean);
				ProgressHUD.dismissProgress(this);
				finish();
				break;
			case GET_LOCATION_CODE:
				// The code stored here is used later, when LOCATION_FREQ succeeds.
				SWHttpApi.setFrequency(this, String.valueOf(holderId), String.valueOf(monitorId),
						mHolderDetailBean.getFrequency());
				code = result.getObject().toString();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The activity is also passed as a click listener to setContentViewWithRightText, and the
	 * act_abs_btn_right case below handles save.
	 */
	@Override
	@OnClick({ R.id.ll_power_save, R.id.ll_frequency_normal, R.id.ll_frequency_quick, R.id.ll_track,
			R.id.ll_high_power_save })
	public void onClick(View v) {
		if (mHolderDetailBean != null) {
			switch (v.getId()) {
			case R.id.act_abs_btn_right:
				// Tracking mode on a device whose type is not "9" fetches a location code first,
				// and every other choice goes straight to setFrequency.
				if (mHolderDetailBean.getFrequency() == 3 && !"9".equals(holderBean.getDevicetype())) {
					SWHttpApi.getLocationCode(LocationModeActivity.this, App.getUser(this).getId());
				} else {
					SWHttpApi.setFrequency(this, String.valueOf(holderId), String.valueOf(monitorId),
							mHolderDetailBean.getFrequency());
				}
				ProgressHUD.showProgress(this, R.string.submiting);
				break;
			case R.id.ll_high_power_save:
				// Mode rows only change the in-memory bean and the highlight, and nothing is sent
				// until save.
				mHolderDetailBean.setFrequency(4);
				setViewSelect(tvHighPowerSave);
				break;
			case R.id.ll_power_save:
				mHolderDetailBean.setFrequency(0);
				setViewSelect(tvPowerSave);
				break;
			case R.id.ll_frequency_normal:
				mHolderDetailBean.setFrequency(1);
				setViewSelect(tvFrequencyNomal);
				break;
			case R.id.ll_frequency_quick:
				mHolderDetailBean.setFrequency(2);
				setViewSelect(tvFrequencyQuick);
				break;
			case R.id.ll_track:
				mHolderDetailBean.setFrequency(3);
				setViewSelect(tvTrack);
				break;
			default:
				break;
			}
		}
	}

	private boolean isNetworkAvaliable() {
		// Get the network info
		ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		} else {
			NetworkInfo[] netInfors = cm.getAllNetworkInfo();
			if (netInfors == null || netInfors.length <= 0)
				return false;
			for (int i = 0; i < netInfors.length; i++) {
				if (netInfors[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}

		return false;
	}
}
