/*
 * Home map screen for the selected holder: it shows the latest position, battery, address and
 * location mode on an embedded map, plus step, calorie and distance figures for holders that
 * App.isCandy rejects. New holders come in through onUpdate, and refreshes come from onResume;
 * both pick one of two data paths by isCandy. Candy holders read today's positions from the local
 * database and then from the server, while the others load one main-data record. Every server
 * reply reaches onApiResult through mCallback, which updates the views, the map and the database.
 * Location requests arm a timeout runnable on mPbLocation, and a current_position push replaces it
 * with a reload.
 */
package com.brasavel.capsule.ui.map;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.Baby2MainData;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderPositionDto;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.FileLogger;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.slidingmenu.lib.SlidingMenu;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class MapFrag extends Fragment implements MainTabActivity.UpdateAble,
		SlidingMenu.OnClosedListener, SlidingMenu.OnOpenedListener, Runnable {

	/**
	 * Two minutes (2 * 60 * 1000 = 120000 ms); onResume posts this fragment's run() once after
	 * this delay for one background refresh, and onPause and onDestroyView cancel it.
	 */
	private static final long GET_LOC_DELAY = 2 * 60 * 1000L;

	/**
	 * Shared formatter for the day bounds sent to the database and the server; queryLocList and
	 * pressLocationBtn both use it.
	 */
	private static final SimpleDateFormat YMDHMS = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	@ViewInject(R.id.act_map_btn_maptype)
	private ImageView mMapTypeBtn;

	@ViewInject(R.id.act_map_layout_content)
	private RelativeLayout mContentLayout;

	@ViewInject(R.id.tv_location)
	private TextView mReqLocTv;

	@ViewInject(R.id.ll_location)
	private LinearLayout mLLlocation;
	
	@ViewInject(R.id.ll_battery)
	private LinearLayout mLLbattery;

	@ViewInject(R.id.pb_location)
	private ProgressBar mPbLocation;

	@ViewInject(R.id.iv_battery)
	private ImageView mIvbattery;

	@ViewInject(R.id.tv_battery)
	private TextView mTvbattery;

	@ViewInject(R.id.tv_adress)
	private TextView mTvAdress;

	@ViewInject(R.id.tv_location_mode)
	private TextView mTvLoactionMode;

	@ViewInject(R.id.act_map_tv_lbs_explain)
	private TextView mLbsExplainTv;
	
	@ViewInject(R.id.act_map_layout_baby2_step)
	private View mBaby2StepLayout;
	
	@ViewInject(R.id.act_map_tv_no_step)
	private View mBaby2StepNoLayout;

	@ViewInject(R.id.act_map_layout_baby2)
	private View mBaby2StepInfoLayout;

	@ViewInject(R.id.act_map_tv_step)
	private TextView mStepCountTv;

	@ViewInject(R.id.act_map_tv_colory)
	private TextView mStepColoryTv;

	@ViewInject(R.id.act_map_tv_step_distance)
	private TextView mStepDistanceTv;

	/**
	 * Currently selected holder, or null when none; only onUpdate replaces it, and it is compared
	 * by reference.
	 */
	private HolderBean mHolder;

	/**
	 * Relative time text last produced by CommonUtils.getLocationText; it is placed before the
	 * location mode label.
	 */
	private String mLoactionText;
	/**
	 * True when App.isCandy accepts the holder's device type; it chooses the position-list path
	 * over the main-data path throughout and hides the step panel.
	 */
	private Boolean isCandy = false;

	private MapInterface mMapView;
	/**
	 * Today's positions for mHolder: the database rows returned by queryLocList, with each
	 * matching server reply appended in onApiResult; the last element is the one displayed.
	 */
	private List<HolderPositionDto> mCurLocList;

	private Context mContext;

	private HttpHandler<Object> mGetPosListHandler;

	/**
	 * Created once with the root view; it forwards every SWHttpApi reply to onApiResult.
	 */
	private BaseApi.SampleCallback mCallback;

	/**
	 * Acts only when a different holder object arrives. If the fragment is not resumed it just
	 * stores the holder, and the delayed refresh in onResume loads its data later; otherwise it
	 * clears the map, stops any running location progress and loads at once.
	 */
	@Override
	public void onUpdate(final HolderBean bean) {
		if (mHolder != bean) {
			mHolder = bean;
			isCandy = mHolder != null && App.isCandy(mHolder.getDevicetype());
			if (isResumed() && mMapView != null) {
				mMapView.clear();
				resetView(mHolder);
				if (mHolder != null) {
					stopLocAnimation();
					if (!isCandy) {
						initDataForBaby2();
					} else {
						initTodayDeviceLocations(mHolder);
					}
				}
			}
		}
	}

	@Override
	public int getTitleRes() {
		// Returns -1 while a holder is selected, else the Home title string.
		return mHolder != null ? -1 : R.string.Home;
	}

	/**
	 * The step panel uses the field isCandy, while the call button uses a local flag that is true
	 * only for device type "1". Nothing happens before the root view exists.
	 */
	private void resetView(HolderBean mHolder) {
		if (mRootView != null) {
			mBaby2StepLayout.setVisibility(isCandy ? View.GONE : View.VISIBLE);
			boolean isCandy = mHolder != null && "1".equals(mHolder.getDevicetype());
			mRootView.findViewById(R.id.ll_map_call).setVisibility(isCandy ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Only a current_position push is handled: it cancels the pending timeout and posts the
	 * success sequence, which reloads the data one second later.
	 */
	public void onReceivePushData(String action) {
		if (action.equals("current_position")) {
			mPbLocation.removeCallbacks(mLocFailedRunnable);
			mPbLocation.post(mLocSucRunnable);
		}
	}

	/**
	 * Inflated once and kept across view recreation; onDestroyView detaches it from its parent so
	 * it can be returned again.
	 */
	private View mRootView;

	/**
	 * Last refresh posted by onResume, kept so onPause and onDestroyView can cancel it.
	 */
	private Runnable mDelayedRefresh;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		// Injection and the callback happen only on the first inflation, because the same root
		// view is reused.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.act_map, null);
			ViewUtils.inject(this, mRootView);
			mCallback = new BaseApi.SampleCallback() {
				@Override
				public void onApiResult(boolean success, String msg, ApiEnum api,
						ReturnBean<?> result, Object tag) {
					MapFrag.this.onApiResult(success, msg, api, result, tag);
				}
			};
		}
		// A new map view is made on every call, because onDestroyView destroys and removes the
		// previous one; index 0 puts it beneath the other children, laid out above the address
		// bar.
		mMapView = new BaiduMapView(mContext);
		mMapView.onMapCreate(savedInstanceState);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ABOVE, R.id.act_map_layout_address);
		mContentLayout.addView((View) mMapView, 0, params);
		return mRootView;
	}

	@Override
	public void onPause() {
		// Cancels both pending refreshes so neither runs against a paused fragment.
		mRootView.removeCallbacks(mDelayedRefresh);
		mReqLocTv.removeCallbacks(this);
		super.onPause();
		try {
			mMapView.onMapPause();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			mMapView.onMapResume();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mMapView.requestLocation();
		// Unless this is the first open with a holder already selected, the data refreshes 300 ms
		// later and once more after GET_LOC_DELAY. On that first open it requests the device
		// location at once and clears the flag, so later resumes take the refresh path.
		if (mHolder == null || !App.getIsFirstOpen()) {
			mRootView.postDelayed(mDelayedRefresh = new Runnable() {
				@Override
				public void run() {
					if (mMapView != null) {
						mMapView.clear();
					}
					resetView(mHolder);
					if (mHolder != null) {
						if (!isCandy) {
							initDataForBaby2();
						} else {
							initTodayDeviceLocations(mHolder);
						}
					}
				}
			}, 300);
			mReqLocTv.postDelayed(MapFrag.this, GET_LOC_DELAY);
		} else {
			pressLocationBtn(true);
			App.setIsFirstOpen(false);
		}
	}

	/**
	 * Requests main data stamped with the current time; the reply arrives as BABY2_GET_MAIN.
	 * Nothing is sent without a logged-in user and a holder.
	 */
	private void initDataForBaby2() {
		User mUser = App.getUser(mContext);
		if (mUser != null && mHolder != null) {
			SWHttpApi.getBaby2MainData(mCallback, mUser.getId(), mHolder.getHolderId(),
					StringUtil.getFormatDate("yyyy-MM-dd HH:mm:ss"));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (mMapView != null) {
			mMapView.onMapSaveInstanceState(outState);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroyView() {
		if (mRootView != null) {
			mRootView.removeCallbacks(mDelayedRefresh);
			mReqLocTv.removeCallbacks(this);
			// Detaching the kept root view lets a later onCreateView return it into a new
			// container.
			ViewGroup vg = (ViewGroup) mRootView.getParent();
			if (vg != null) {
				vg.removeView(mRootView);
			}
		}
		ProgressHUD.dismissProgress(mContext);
		super.onDestroyView();
		// After this, mMapView stays null until the next onCreateView, which is why several
		// methods check it.
		if (mMapView != null) {
			try {
				mMapView.onMapDestroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mContentLayout.removeView((View) mMapView);
			mMapView = null;
		}
	}

	/**
	 * Shows the newest cached position for today at once; queryLocList also starts the server
	 * request whose reply adds the rest.
	 */
	private void initTodayDeviceLocations(HolderBean selectBean) {
		if (selectBean == null || mRootView == null) {
			return;
		}
		mCurLocList = queryLocList(selectBean, GregorianCalendar.getInstance());
		if (mCurLocList != null && mCurLocList.size() > 0) {
			mMapView.showPosistion(mHolder, mCurLocList.get(mCurLocList.size() - 1));
			setViewByPosition(mCurLocList.get(mCurLocList.size() - 1));
		}
	}

	private void setViewByPosition(HolderPositionDto data) {
		if (data.getElectric() < 0) {
			mLLbattery.setVisibility(View.GONE);
		} else {
			mLLbattery.setVisibility(View.VISIBLE);
			// Maps a percentage to a level from 0 to 10: 87 gives 8, 100 gives 10, and anything
			// above 109 is capped at 10. A negative value hides the battery row instead.
			int value = data.getElectric() / 10;
			if (value > 10) {
				value = 10;
			}
			mIvbattery.setImageLevel(value);
			mTvbattery.setText(data.getElectric() + "%");
		}
		mTvAdress.setText(data.getAddress());
		String locMode;
		// "0" and "1" pick their own labels, and only "1" shows the explanation text; any other
		// string gets the Wi-Fi label.
		switch (data.getLocationMode()) {
		case "0":
			locMode = mContext.getString(R.string.location_jqdw);
			mLbsExplainTv.setVisibility(View.GONE);
			break;
		case "1":
			locMode = mContext.getString(R.string.location_mhdw);
			mLbsExplainTv.setVisibility(View.VISIBLE);
			break;
		default:
			locMode = mContext.getString(R.string.location_wifi);
			mLbsExplainTv.setVisibility(View.GONE);
			break;
		}
		mLoactionText = CommonUtils.getLocationText(data.getDate(), mContext);
		mTvLoactionMode.setText(mLoactionText + " " + locMode);
	}

	/**
	 * The step placeholders change only when the step panel is visible, which resetView sets for
	 * non-Candy holders.
	 */
	private void setViewByNoPostion() {
		mLLbattery.setVisibility(View.GONE);
		mTvAdress.setText(R.string.map_no_adress);
		mTvLoactionMode.setText(R.string.map_no_battery);
		mLbsExplainTv.setVisibility(View.GONE);
		if (mBaby2StepLayout.getVisibility() == View.VISIBLE) {
			mBaby2StepNoLayout.setVisibility(View.VISIBLE);
			mBaby2StepInfoLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Follows the same battery rule as setViewByPosition, but the mode is an int and mode 1 uses
	 * the LBS label. The time comes from a timestamp, and a step value below 1 shows the no-step
	 * placeholder.
	 */
	private void setViewByBaby2Data(Baby2MainData data) {
		if (data == null) {
			setViewByNoPostion();
		} else {
			if (data.getElectric() < 0) {
				mLLbattery.setVisibility(View.GONE);
			} else {
				mLLbattery.setVisibility(View.VISIBLE);
				int value = data.getElectric() / 10;
				if (value > 10) {
					value = 10;
				}
				mIvbattery.setImageLevel(value);
				mTvbattery.setText(data.getElectric() + "%");
			}
			mTvAdress.setText(data.getAddress());
			String locMode;
			switch (data.getLocationMode()) {
			case 0:
				locMode = mContext.getString(R.string.location_jqdw);
				mLbsExplainTv.setVisibility(View.GONE);
				break;
			case 1:
				locMode = mContext.getString(R.string.location_lbs);
				mLbsExplainTv.setVisibility(View.VISIBLE);
				break;
			default:
				locMode = mContext.getString(R.string.location_wifi);
				mLbsExplainTv.setVisibility(View.GONE);
				break;
			}
			mLoactionText = CommonUtils.getLocationText(CommonUtils.time2Date(data.getLocationTimeStamp(),
					"yyyy-MM-dd HH:mm:ss"), mContext);
			mTvLoactionMode.setText(mLoactionText + " " + locMode);
			
			if (data.getStepValue() < 1) {
				mBaby2StepNoLayout.setVisibility(View.VISIBLE);
				mBaby2StepInfoLayout.setVisibility(View.GONE);
			} else {
				mBaby2StepNoLayout.setVisibility(View.GONE);
				mBaby2StepInfoLayout.setVisibility(View.VISIBLE);
				mStepCountTv.setText(String.format(Locale.CHINA, "%d%s",
						data.getStepValue(), mContext.getString(R.string.unit_step)));
				mStepColoryTv.setText(String.format(Locale.CHINA, "%d%s",
						data.getCalory(), mContext.getString(R.string.unit_colory)));
				mStepDistanceTv.setText(String.format(Locale.CHINA, "%d%s",
						data.getDistance(), mContext.getString(R.string.unit_distance)));
			}
		}
	}

	/**
	 * Moves day to midnight and then one day on, so any moment today gives start today 00:00:00
	 * and end tomorrow 00:00:00. The database rows for that window are returned at once, and the
	 * same window is requested from the server with mHolder as tag, handled under
	 * GET_HOLDER_POSITION. The passed calendar is changed, and the result is null without an
	 * activity or user.
	 */
	private List<HolderPositionDto> queryLocList(final HolderBean selectBean, Calendar day) {
		List<HolderPositionDto> holderLocList = null;
		if (getActivity() != null) {
			User mUser = App.getUser(mContext);
			if (mUser != null) {
				day.set(Calendar.HOUR_OF_DAY, 0);
				day.set(Calendar.MINUTE, 0);
				day.set(Calendar.SECOND, 0);
				day.set(Calendar.MILLISECOND, 0);
				String start = YMDHMS.format(day.getTime());
				day.add(Calendar.DAY_OF_YEAR, 1);
				String end = YMDHMS.format(day.getTime());
				holderLocList = DBAdapter
						.getPositionsByDate(mContext, selectBean.getHolderId(),
								start, end);
				FileLogger.e("size:" + holderLocList.size() + ",start:" + start
						+ ",end:" + end);
				User user = App.getUser(mContext);
				SWHttpApi.getHolderPositionList(mCallback, user.getMobile(),
						selectBean.getHolderId(), start, end, mHolder);
				ProgressHUD.showProgress(mContext, R.string.home_getting_position);
			}
		}
		return holderLocList;
	}

	/**
	 * Re-enables the location button and hides its progress bar; called on success, on timeout and
	 * on a holder change.
	 */
	private void stopLocAnimation() {
		mLLlocation.setEnabled(true);
		mPbLocation.setVisibility(View.GONE);
	}

	@OnClick({ R.id.act_map_btn_maptype, R.id.ll_map_call, R.id.ll_location })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_map_btn_maptype:
			// setMapType(true) is passed when leaving the normal map and false when leaving
			// satellite, with the icon swapped to match.
			if (mMapView.isSatelliteMap()) {
				mMapTypeBtn.setImageResource(R.drawable.map_icon_layer_normal);
				mMapView.setMapType(false);
			} else {
				mMapTypeBtn.setImageResource(R.drawable.map_icon_layer_weixin);
				mMapView.setMapType(true);
			}
			break;
		case R.id.ll_map_call:
			if (mHolder == null) {
				App.showAddCapsule(mContext);
				return;
			}
			String sim = mHolder.getSim();
			if (TextUtils.isEmpty(sim)) {
				ToastUtil.show(mContext, getString(R.string.home_no_phone));
				return;
			}
			// ACTION_CALL places the call directly without a dialer confirmation and needs the
			// call-phone permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ sim));
			startActivity(intent);
			break;
		case R.id.ll_location:
			if (mHolder == null) {
				App.showAddCapsule(mContext);
				return;
			}
			pressLocationBtn(false);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Non-Candy holders request the last location with 1 for device type "20" and 0 otherwise, and
	 * the reply starts the progress and timeout. Candy holders act only on a user press and need a
	 * SIM number: a location code is fetched, and its reply sends the SMS, while positions are
	 * requested for a window whose start and end are both now.
	 */
	private void pressLocationBtn(boolean isFirst) {
		if (!isCandy) {
			User mUser = App.getUser(mContext);
			if (mUser != null) {
				if (mHolder.getDevicetype().equals("20")) {
					SWHttpApi.getBaby2LastLoc(mCallback, mUser.getId(), mHolder.getHolderId(), 1);
				} else {
					SWHttpApi.getBaby2LastLoc(mCallback, mUser.getId(), mHolder.getHolderId(), 0);
				}
			}
		} else if (!isFirst) {
			if (TextUtils.isEmpty(mHolder.getSim())) {
				ToastUtil.show(mContext, getString(R.string.home_no_phone));
				return;
			}
			User mUser = App.getUser(mContext);
			if (mUser != null) {
				SWHttpApi.getLocationCode(mCallback, mUser.getId());
				SWHttpApi.getHolderPositionList(mCallback, mUser.getMobile(), mHolder.getHolderId(),
						YMDHMS.format(GregorianCalendar.getInstance().getTime()),
						YMDHMS.format(GregorianCalendar.getInstance().getTime()), mHolder);
			}
		}
	}

	/**
	 * Ignored once detached. On success the progress dialog is dismissed and the reply is handled
	 * by api. On failure a null result means a network error, result code "40102" shows the
	 * invalid-token message and returns to login, and otherwise the server message is shown.
	 */
	public void onApiResult(boolean success, String msg, ApiEnum api,
			ReturnBean<?> result, Object tag) {
		if (getActivity() == null) {
			return;
		}
		if (success) {
			ProgressHUD.dismissProgress(mContext);
			switch (api) {
			case GET_HOLDER_POSITION:
				mGetPosListHandler = null;
				List<HolderPositionDto> holderLocList = (List<HolderPositionDto>) result
						.getObject();
				// The tag is the holder the request was made for, so rows are saved under its id
				// even if the selection has changed since.
				HolderBean holder = (HolderBean) tag;
				if (holder != null) {
					for (HolderPositionDto loc : holderLocList) {
						loc.setHolderID(holder.getHolderId());
					}
					DBAdapter.addPositions(mContext, holderLocList);
				}
				// Only a reply for the still-selected holder updates the list and the views; the
				// map moves only while resumed and in Candy mode.
				if (holder == mHolder && mHolder != null) {
					mCurLocList.addAll(holderLocList);
					if (holderLocList.size() > 0) {
						if (isResumed() && isCandy) {
							mMapView.showPosistion(mHolder,
									holderLocList.get(holderLocList.size() - 1));
						}
						setViewByPosition(holderLocList.get(holderLocList.size() - 1));
					} else {
						// An empty reply clears the map only when nothing was cached either.
						if (mCurLocList.size() == 0) {
							mMapView.clear();
							setViewByNoPostion();
							ToastUtil.show(mContext, R.string.coordinate_info);
						}
					}
				}
				break;
			case GET_LOCATION_CODE:
				String locationCode = (String) result.getObject();
				User mUser = App.getUser(mContext);
				if (mUser == null || mHolder == null) {
					App.showAddCapsule(mContext);
					return;
				}
				// The SMS body is the code, a fixed command and the user's mobile as returned by
				// CommonUtils.respaceJtoA, sent to the holder's SIM.
				String message = locationCode + ",u_sms_nowpos,"
						+ CommonUtils.respaceJtoA(App.getUser(mContext).getMobile());
				CommonUtils.sendSmsAuto(mContext, mHolder.getSim(), message, mHolder.getChannelSms(), "定位");
				ToastUtil.show(mContext, R.string.location_message_secend);
				mPbLocation.setVisibility(View.VISIBLE);
				mLLlocation.setEnabled(false);
				isTimeOut = false;
				// The timeout runs after 15 s, rearms for 45 s, then reports: 60 s in total unless
				// a current_position push cancels it.
				mPbLocation.postDelayed(mLocFailedRunnable, 15 * 1000);
				break;
			case BABY2_GET_MAIN:
				if (result.getObject() == null) {
					setViewByNoPostion();
				} else {
					Baby2MainData data = (Baby2MainData)result.getObject();
					// The record is also stored as a position row and drawn on the map.
					HolderPositionDto pos = baby2Data2HolderPosition(data);
					setViewByBaby2Data(data);
					DBAdapter.addHolderPosition(mContext, pos);
					if (mMapView != null) {
						mMapView.showPosistion(mHolder, pos);
					}
				}
				break;
			case BABY2_GET_LAST_LOC:
				ToastUtil.show(mContext, R.string.location_message_secend);
				mPbLocation.setVisibility(View.VISIBLE);
				mLLlocation.setEnabled(false);
				isTimeOut = false;
				mPbLocation.postDelayed(mLocFailedRunnable, 15 * 1000);
				break;
			default:
				break;
			}
		} else {
			if (result == null) {
				ProgressHUD.dismissProgress(mContext, false,
						mContext.getString(R.string.unknown_network_error));
			} else {
				if ("40102".equals(result.getCode())) {
					ToastUtil.show(mContext, getResources().getString(
							R.string.invalid_token));
					App.exitToLogin(getActivity());
				} else {
					switch (api) {
					case GET_HOLDER_POSITION:
						// With no cached position for the selected holder, the map is cleared and
						// the no-coordinate message replaces the server message.
						if (mHolder == tag && mCurLocList != null && mCurLocList.size() == 0) {
							mMapView.clear();
							ProgressHUD.dismissProgress(mContext, false, R.string.coordinate_info);
							return;
						}
						break;
					case BABY2_GET_MAIN:
						setViewByNoPostion();
						break;
					default:
						break;
					}
					ProgressHUD.dismissProgress(mContext, false, msg);
				}
			}
		}
	}
	
	/**
	 * Copies main data into the position type, turning the int mode into its string form and the
	 * timestamp into yyyy-MM-dd HH:mm:ss text.
	 */
	private HolderPositionDto baby2Data2HolderPosition(Baby2MainData data) {
		HolderPositionDto objBean = new HolderPositionDto();
		objBean.setAddress(data.getAddress());
		objBean.setElectric(data.getElectric());
		objBean.setHolderID(data.getHolderId());
		objBean.setLatitude(data.getLatitude());
		objBean.setLongitude(data.getLongitude());
		objBean.setLocationMode(data.getLocationMode() + "");
		objBean.setRadius(data.getRadius());
		objBean.setDate(StringUtil.getFormatDate(
				data.getLocationTimeStamp(), "yyyy-MM-dd HH:mm:ss"));
		return objBean;
	}

	/**
	 * False during the first 15 s wait of mLocFailedRunnable and true during the 45 s one; each
	 * new request resets it.
	 */
	private boolean isTimeOut;

	// First run arms a second 45 s wait; the second run reports the timeout.
	private Runnable mLocFailedRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (!isTimeOut) {
				isTimeOut = true;
				mPbLocation.postDelayed(this, 45 * 1000);
			} else {
				stopLocAnimation();
				ToastUtil.show(mContext, R.string.location_timeout);
			}
		}
	};

	// Shows the hint, then reloads the data one second later.
	private Runnable mLocSucRunnable = new Runnable() {

		private int state = 0;

		@Override
		public void run() {
			switch (state) {
			// State 0 shows the hint and falls through into default, which moves to state 1 and
			// runs again one second later.
			case 0:
				ToastUtil.show(mContext, R.string.location_info);
			default:
				state++;
				if (state > 1) {
					state = state % 2;
				}
				mPbLocation.postDelayed(this, 1000);
				break;
			// State 1 reloads through the path that matches isCandy, stops the progress and
			// returns to state 0 for the next push.
			case 1:
				if (isCandy) {
					initTodayDeviceLocations(mHolder);
				} else {
					initDataForBaby2();
				}
				stopLocAnimation();
				state = 0;
				break;
			}
		}
	};

	@Override
	public void onClosed() {
		if (mMapView instanceof BaiduMapView) {
			((BaiduMapView) mMapView).setSnapShot(false);
		}
	}

	@Override
	public void onOpened() {
		if (mMapView instanceof BaiduMapView) {
			((BaiduMapView) mMapView).setSnapShot(true);
		}
	}

	/**
	 * Runs once per resume after GET_LOC_DELAY and does nothing once the activity is finishing.
	 * The Candy path discards the returned cached list and relies on the server reply appended in
	 * onApiResult.
	 */
	@Override
	public void run() {
		if (getActivity() != null && !getActivity().isFinishing()) {
			if (mHolder != null && isCandy) {
				queryLocList(mHolder, GregorianCalendar.getInstance());
			} else if (!isCandy) {
				initDataForBaby2();
			}
		}
	}
}
