/*
 * Shows one holder's last known position on a map, together with battery level, address and
 * location mode, and drives manual location requests for that holder. Loading is lazy: lazyLoad
 * does nothing until onCreateView sets isPrepared and LazyFragment reports the fragment visible. A
 * refresh click calls an API. On success, the request time is stored under
 * "last_location_time_<holderId>" and a spinner is shown. The spinner is stopped when
 * refreshPosition delivers a position, when the holder changes, or when locationTimeout fires
 * after LOCATION_TIMEOUT_MILLIS. Because the stored time survives view recreation, needLocaAnim
 * and onResume resume the spinner for whatever part of the window remains. Thumbnail mode hides
 * the map controls and reuses the location icon as the refresh button.
 */
package com.brasavel.capsule.ui.map;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.LazyFragment;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderPositionDto;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.MainContentFrag;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.ReservoirUtils;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ProgressHUD;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class NewMapFrag extends LazyFragment implements MainContentFrag.IRefresh{

	private static final String TAG = NewMapFrag.class.getSimpleName();
	public static final String EXTRAS_THUMBNAIL_FLAG = "is_thumbnail";

	/**
	 * Applied to the map view only inside onCreateView, so it must be set through
	 * setMapOnClickListener before the view is created.
	 */
	private BaiduMapView.MapOnClickListener listener;

	private MapInterface mMapView;

	private boolean thumbnailFlag = false;

	private static final SimpleDateFormat YMDHMS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());

	private BaseApi.SampleCallback mCallback;

	@ViewInject(R.id.act_map_layout_content)
	private FrameLayout mapContentFrame;

	@ViewInject(R.id.ll_battery)
	private LinearLayout batteryLinear;
	
	@ViewInject(R.id.iv_battery)
	private ImageView ivBattery;

	@ViewInject(R.id.tv_battery)
	private TextView tvBattery;

	@ViewInject(R.id.tv_address)
	private TextView tvCurrentAddress;

	@ViewInject(R.id.act_map_tv_lbs_explain)
	private TextView tvLBSExplain;

	@ViewInject(R.id.tv_location_mode)
	private TextView tvLocMode;

	@ViewInject(R.id.ivCall)
	private ImageView ivCall;

	@ViewInject(R.id.ivRefLocation)
	private ImageView ivRefLocation;

	@ViewInject(R.id.ivLocation)
	private ImageView ivLocation;

	@ViewInject(R.id.pbRefLocation)
	private ProgressBar pbRefLocation;

	@ViewInject(R.id.pbLocation)
	private ProgressBar pbLocation;

	@ViewInject(R.id.act_map_btn_maptype)
	private ImageView ivMapLayers;
	
	@ViewInject(R.id.maskingLayer)
	View maskingLayer;

	private Context mContext;

	private HolderBean currentHolder;

	private HolderPositionDto lastPosition;

	private User currentUser;

	private String mLoactionText;

	private View mRootView;

	public boolean isPrepared;

	/**
	 * Length of the window (60 000 ms) during which a sent location request keeps the spinner
	 * running.
	 */
	private int LOCATION_TIMEOUT_MILLIS = 60 * 1000;

	@Override
	public void refreshPosition(HolderPositionDto position) {
		if(currentHolder == null || position == null || currentHolder.getHolderId() == position.getHolderID()){
			stopLocAnimation();
			this.lastPosition = position;
			lazyLoad();
		}
	}

	@Override
	public void refreshHolderInfo(HolderBean bean) {
		// Switching holder cancels any pending spinner and reloads that holder's cached last
		// position from the database. A null holder clears the position.
		this.currentHolder = bean;
		stopLocAnimation();
		if (currentHolder == null)
			lastPosition = null;
		else {
			lastPosition = DBAdapter.getLastPosition(mContext,
					currentHolder.getHolderId());
		}
		lazyLoad();
	}

	public static NewMapFrag newInstance(HolderBean holder, User user,
			boolean isThumbnail) {
		NewMapFrag f = new NewMapFrag();
		Bundle bundle = new Bundle();
		bundle.putSerializable("current_user", user);
		bundle.putSerializable("current_holder", holder);
		bundle.putBoolean(EXTRAS_THUMBNAIL_FLAG, isThumbnail);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		mContext = getActivity();
		this.currentUser = (User) bundle.getSerializable("current_user");
		this.currentHolder = (HolderBean) bundle
				.getSerializable("current_holder");
		this.thumbnailFlag = bundle.getBoolean(EXTRAS_THUMBNAIL_FLAG);
		
		// Forwards API results to onApiResult so the request helpers only need this callback
		// object.
		mCallback = new BaseApi.SampleCallback() {

			@Override
			public void onApiResult(boolean isSuccess, String requestFailMsg,
					ApiEnum apiInt, ReturnBean<?> result, Object tag) {
				NewMapFrag.this.onApiResult(isSuccess, requestFailMsg, apiInt,
						result, tag);
			}
		};
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.act_map_new, null);
		ViewUtils.inject(this, mRootView);

		// The map view is created after injection but before initView, because initView's
		// thumbnail branch calls map view methods.
		mMapView = new BaiduMapView(mContext);
		mMapView.onMapCreate(savedInstanceState);
		if (listener != null) {
			mMapView.setMapClickAble(true);
			mMapView.setMapOnClickListener(listener);
		}
		mapContentFrame.addView((View) mMapView, 0);
		initView();
		if (currentHolder != null) {
			lastPosition = DBAdapter.getLastPosition(mContext,
					currentHolder.getHolderId());
		}
		// isPrepared is set only once all views and the cached position exist. From this point
		// lazyLoad can render.
		isPrepared = true;
		lazyLoad();
		return mRootView;
	}
	

	private void initView() {
		tvLocMode.setVisibility(View.GONE);
		tvLBSExplain.setVisibility(View.GONE);

		if (thumbnailFlag) {
			ivMapLayers.setVisibility(View.GONE);
			batteryLinear.setVisibility(View.VISIBLE);
			ivCall.setVisibility(View.GONE);
			ivRefLocation.setVisibility(View.GONE);
			ivLocation.setImageResource(R.drawable.icon_location_small);
			mMapView.showScaleControl(false);
			mMapView.showZoomControls(false);
			maskingLayer.setBackgroundResource(R.drawable.bg_main_map_block);
		} else {
			ivMapLayers.setVisibility(View.VISIBLE);
			batteryLinear.setVisibility(View.VISIBLE);
			ivCall.setVisibility(View.VISIBLE);
			ivRefLocation.setVisibility(View.VISIBLE);
			ivLocation.setImageResource(R.drawable.icon_location);
			maskingLayer.setBackgroundResource(R.drawable.bg_location);
		}
	}

	public void setMapOnClickListener(BaiduMapView.MapOnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPause() {
		LogUtils.e(TAG + "->onPause");
		// The pending timeout is cancelled while paused. onResume re-posts it with the remaining
		// time taken from the stored request timestamp.
		mRootView.removeCallbacks(locationTimeout);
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
		if (mRootView != null && currentHolder != null
				&& (pbLocation.getVisibility() == View.VISIBLE || pbRefLocation.getVisibility() == View.VISIBLE)) {
			long now = System.currentTimeMillis();
			// If no request time is stored, last defaults to now, so the delay is the full 60 s.
			// Example: a request stored 20 s ago gives a delay of max(0, 60000 - 20000) = 40000
			// ms. One stored 90 s ago gives 0, so the timeout runs at once.
			long last = ReservoirUtils.getInstance().get("last_location_time_"
					+ currentHolder.getHolderId(), long.class, now);
			mRootView.postDelayed(locationTimeout, Math.max(0, LOCATION_TIMEOUT_MILLIS - (now - last)));
		}
	}

	@Override
	protected void lazyLoad() {
		// Both gates are needed: before onCreateView the views are null, and while hidden there is
		// no point in rendering.
		if (!isPrepared || !isVisible)
			return;
		needLocaAnim();
		viewPosistion();
		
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
		// The root view is detached from its parent and its pending timeout removed. The map is
		// then destroyed and nulled, so the snapshot and visibility delegates below must not be
		// called until the view is recreated.
		if (mRootView != null) {
			mRootView.removeCallbacks(locationTimeout);
			ViewGroup vg = (ViewGroup) mRootView.getParent();
			if (vg != null)
				vg.removeView(mRootView);
		}
		ProgressHUD.dismissProgress(mContext);
		if (mMapView != null) {
			try {
				mMapView.onMapDestroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mapContentFrame.removeView((View)mMapView);
			mMapView = null;
		}
		super.onDestroyView();
	}

	private void initData(HolderPositionDto data) {
		// A zero or negative charge shows an empty battery (level 0) with no text.
		if (data.getElectric() <= 0) {
			ivBattery.setImageLevel(0);
			tvBattery.setText("");
		} else {
			int level;
			// The level is charge/20 rounded up and capped at 5. For example, 40 gives 2, 45 gives
			// 3, 100 gives 5, and 130 gives 7, which is capped to 5.
			if (data.getElectric()%20 == 0) {
				level = data.getElectric()/20;
			} else {
				level = data.getElectric()/20 + 1;
			}
			if(level > 5) {
				level = 5;
			}
			ivBattery.setImageLevel(level);
			tvBattery.setText(data.getElectric() + "%");
		}
		tvCurrentAddress.setText(data.getAddress());
		if (!thumbnailFlag) {
			tvLocMode.setVisibility(View.VISIBLE);
			String locationMode = null;
			// Mode "0" and mode "1" each have their own label, and only "1" shows the explanation
			// text. Every other value is labelled as wifi.
			switch (data.getLocationMode()) {
				case "0":
					locationMode = mContext.getString(R.string.location_jqdw);
					tvLBSExplain.setVisibility(View.GONE);
					break;
				case "1":
					locationMode = mContext.getString(R.string.location_mhdw);
					tvLBSExplain.setVisibility(View.VISIBLE);
					break;
				// wifi定位
				default:
					locationMode = mContext.getString(R.string.location_wifi);
					tvLBSExplain.setVisibility(View.GONE);
					break;
			}
			// The position's date string is parsed to a long and reformatted to minute precision
			// before being prefixed to the mode label.
			mLoactionText = CommonUtils.time2Date(
					CommonUtils.getDateLong(data.getDate()),
					"yyyy-MM-dd HH:mm");
			tvLocMode.setText(mLoactionText + " " + locationMode);
		}
	}

	private void viewPosistion() {
		if (currentHolder == null) {
			viewNoPostion();
		} else {
			if (lastPosition != null) {
				// A position at exactly (0, 0) is treated as no fix and shown as "no position".
				if(lastPosition.getLatitude() == 0 && lastPosition.getLongitude() == 0){
					viewNoPostion();
					return;
				}
				if (thumbnailFlag) {
					mMapView.showPosistionWithoutRadius(currentHolder, lastPosition);
				} else {
					mMapView.showPosistion(currentHolder, lastPosition);
				}
				initData(lastPosition);
			} else {
				viewNoPostion();
			}
		}
	}

	private void viewNoPostion() {
		// Clears the holder's marker and asks the map view for a location, then replaces the
		// address and mode texts with placeholders.
		mMapView.clear();
		mMapView.requestLocation();
		tvCurrentAddress.setText(R.string.map_no_adress);
		tvLocMode.setText(R.string.map_no_battery);
		tvLBSExplain.setVisibility(View.GONE);
	}

	// resume the loading indicator if a location request is still within its timeout
	private void needLocaAnim() {
		if (currentHolder != null) {
			String last_time_key = "last_location_time_"
					+ currentHolder.getHolderId();
			long now = System.currentTimeMillis();
			long last = ReservoirUtils.getInstance().get(last_time_key,
					long.class, now);
			// offet is how long ago the last request was sent. Example: stored 15 s ago gives
			// 15000, so the spinner resumes with 45 s left. No stored time gives 0 and no spinner.
			// A time 60 s old or more does not resume it either.
			long offet = now - last;
			if (offet > 0 && offet < LOCATION_TIMEOUT_MILLIS) {
				startLocaAnimation(offet);
			}
		}
	}

	private void startLocaAnimation(long offet) {
		if (currentHolder != null) {
			// The timeout runs for only the remaining part of the window. Callers pass 0 right
			// after a new request, so the full 60 s is used.
			long timeOutOffet = LOCATION_TIMEOUT_MILLIS - offet;
			LogUtils.e("定位超时时间:" + timeOutOffet / 1000 + "(秒)");
			if (thumbnailFlag) {
				// In thumbnail mode the progress bar takes the icon's current size and replaces
				// it, so the spinner occupies the icon's slot.
				ViewGroup.LayoutParams params = pbLocation.getLayoutParams();
				params.width = ivLocation.getWidth();
				params.height = ivLocation.getHeight();
				pbLocation.setLayoutParams(params);
				ivLocation.setVisibility(View.GONE);
				pbLocation.setVisibility(View.VISIBLE);
				mRootView.postDelayed(locationTimeout, timeOutOffet);
			} else {
				ivRefLocation.setVisibility(View.GONE);
				pbRefLocation.setVisibility(View.VISIBLE);
				mRootView.postDelayed(locationTimeout, timeOutOffet);
			}
		}
	}

	private void stopLocAnimation() {
		// Deleting the stored request time stops needLocaAnim from restarting the spinner on the
		// next lazyLoad.
		if (mRootView != null) {
			mRootView.removeCallbacks(locationTimeout);
		}
		if(currentHolder != null){
			ReservoirUtils.getInstance().delete(
					"last_location_time_" + currentHolder.getHolderId());
		}
		if (thumbnailFlag) {
			ivLocation.setVisibility(View.VISIBLE);
			pbLocation.setVisibility(View.GONE);
		} else {
			ivRefLocation.setVisibility(View.VISIBLE);
			pbRefLocation.setVisibility(View.GONE);
		}
	}
	
	@OnClick({R.id.act_map_btn_maptype,R.id.ivCall,R.id.ivRefLocation,R.id.ivLocation})
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.act_map_btn_maptype:
				// Toggles between satellite and normal map. The icon is set to the layer the next
				// click will switch to.
				if (mMapView.isSatelliteMap()) {
					ivMapLayers.setImageResource(R.drawable.map_icon_layer_normal);
					mMapView.setMapType(false);
				} else {
					ivMapLayers.setImageResource(R.drawable.map_icon_layer_weixin);
					mMapView.setMapType(true);
				}
				break;
	
			case R.id.ivCall:
				if (currentHolder == null) {
					App.showAddCapsule(mContext);
				} else {
					String sim = currentHolder.getSim();
					if (TextUtils.isEmpty(sim)) {
						ToastUtil.show(App.appContext,
								getString(R.string.home_no_phone));
					} else {
						// ACTION_CALL dials immediately. The platform requires the CALL_PHONE
						// permission for it.
						Intent phoneIntent = new Intent(Intent.ACTION_CALL,  
								Uri.parse("tel:" + sim));
						startActivity(phoneIntent);
					}
				}
				break;
	
			case R.id.ivRefLocation:
				if (currentHolder == null) {
					App.showAddCapsule(mContext);
				} else {
					refreshHolderLocation();
				}
				break;
	
			case R.id.ivLocation:
				if (currentHolder == null) {
					App.showAddCapsule(mContext);
				} else {
					// In thumbnail mode this icon requests a fresh location. In full mode it opens
					// navigation, but only once a last position is known.
					if (thumbnailFlag) {
						refreshHolderLocation();
					} else if (lastPosition != null) {
						new NavigationDialog(getActivity(), lastPosition).show();
					}
				}
				break;
	
			default:
				break;
		}
	}

	private void refreshHolderLocation() {
		// Holders whose device type passes App.isGen2 are asked for their location through the
		// API, with flag 1 for device type "20" and 0 otherwise. Other holders need a SIM number,
		// because their request is sent by SMS after a location code is fetched. Without a current
		// user, no request is sent.
		if (App.isGen2(currentHolder.getDevicetype())) {
			if (currentUser != null) {
				if (currentHolder.getDevicetype().equals("20")) {
					SWHttpApi.getBaby2LastLoc(mCallback, currentUser.getId(), currentHolder.getHolderId(), 1);
				} else {
					SWHttpApi.getBaby2LastLoc(mCallback, currentUser.getId(), currentHolder.getHolderId(), 0);
				}
			}
		} else {
			if (TextUtils.isEmpty(currentHolder.getSim())) {
				ToastUtil.show(mContext, getString(R.string.home_no_phone));
			} else {
				if (currentUser != null) {
					SWHttpApi.getLocationCode(mCallback, currentUser.getId());
				}
			}
		}
	}
	
	public void onApiResult(boolean success, String msg,
			ApiEnum apiInt, ReturnBean<?> result, Object tag) {
		if (success) {
			// Results can arrive after the view is gone, so every success branch rechecks the user
			// and holder before touching state.
			ProgressHUD.dismissProgress(mContext);
			switch (apiInt) {
				case GET_LOCATION_CODE:
					String locationCode = (String) result.getObject();
					if (currentUser == null || currentHolder == null) {
						App.showAddCapsule(mContext);
					} else {
						// The SMS text is the server's code, the fixed command "u_sms_nowpos" and
						// the user's mobile number, comma-separated, sent to the holder's SIM.
						String message =  locationCode
								+ ",u_sms_nowpos,"
								+ CommonUtils.respaceJtoA(App.getUser(mContext)
										.getMobile());
						CommonUtils.sendSmsAuto(mContext,
								currentHolder.getSim(),message,currentHolder.getChannelSms(), "定位");
						ToastUtil.show(mContext, R.string.location_message_secend);
						// The request time is stored before the spinner starts, so a rebuilt or
						// resumed view can work out the remaining timeout from it.
						ReservoirUtils.getInstance().putAsync(
								"last_location_time_" + currentHolder.getHolderId(), System.currentTimeMillis());
						startLocaAnimation(0);
					}
					break;
	
				case BABY2_GET_LAST_LOC:
					if (currentUser == null || currentHolder == null) {
						App.showAddCapsule(mContext);
					} else {
						ToastUtil.show(mContext, R.string.location_message_secend);
						ReservoirUtils.getInstance().putAsync(
								"last_location_time_" + currentHolder.getHolderId(),
								System.currentTimeMillis());
						startLocaAnimation(0);
					}
					break;
	
				default:
					break;
			}
		} else {
			// A null result means no server response. Code "40102" means the token is invalid and
			// the user is sent back to login. Otherwise any server message is shown.
			if (result == null) {
				ToastUtil.show(mContext,
						getResources().getString(R.string.unknown_network_error));
			} else if ("40102".equals(result.getCode())) {
				ToastUtil.show(mContext,
						getResources().getString(R.string.invalid_token));
				App.exitToLogin(getActivity());
			} else if (result.getMessage() != null) {
				ToastUtil.show(mContext, result.getMessage());
			}
		}
	}

	/**
	 * Runs when no position arrived in time. It clears the spinner and the stored request time,
	 * then tells the user the location request timed out.
	 */
	private Runnable locationTimeout = new Runnable() {

		@Override
		public void run() {
			if (currentHolder != null) {
				stopLocAnimation();
				ToastUtil.show(mContext, R.string.location_timeout);
			}
		}
	};

	/**
	 * Pure delegates to the map view. They are only valid between onCreateView and onDestroyView,
	 * while mMapView is set.
	 */
	public void snapshot() {
		mMapView.snapshot();
	}

	public void snapshot(MapInterface.SnapshotCallback callback) {
		mMapView.snapshot(callback);
	}

	public void setMapViewVisibility(int visibility) {
		mMapView.setMapViewVisibility(visibility);
	}

	public void setCoverViewVisibility(int visibility) {
		mMapView.setCoverViewVisibility(visibility);
	}
}
