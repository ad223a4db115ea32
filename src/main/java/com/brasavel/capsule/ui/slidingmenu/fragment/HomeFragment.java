/*
 * Shows the selected holder's positions for one day on a Baidu map. Today is shown live, and a
 * past day can be played back along a seek bar whose progress is a minute of the day (0 to 1439).
 * getMapData reads positions from the DBAdapter store first and asks SWHttpApi when the store has
 * none or fresh data is wanted; initOverlay filters the result, saves it on a background thread
 * and draws it through addCustomMapView and addOverlays or zoomHandler. A broadcast receiver, push
 * callbacks, a periodic refresh timer and a locating countdown all lead back into getMapData
 * through the shared nowDate, localPositions, currentSeekBarValue and static isChoiceCurrentDay.
 * Setup runs in onCreateView in a fixed order, and the lifecycle methods stop timers, receiver,
 * location client and playback again.
 */
package com.brasavel.capsule.ui.slidingmenu.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.bean.json.HolderPositionDto;
import com.brasavel.capsule.bean.json.Position;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.push.model.PushMessageData;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.FileApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.support.utils.ToastUtil;
import com.brasavel.capsule.ui.MessageActivity;
import com.brasavel.capsule.ui.MyTrackInfoWindow;
import com.brasavel.capsule.ui.adapter.HeadAdapter;
import com.brasavel.capsule.ui.adapter.MyOverlayManager;
import com.brasavel.capsule.ui.datesql.DateService;
import com.brasavel.capsule.ui.slidingmenu.MainActivity;
import com.brasavel.capsule.ui.widget.HorizontalListView;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.CommonUtils;
import com.brasavel.capsule.utils.DBAdapter;
import com.brasavel.utils.DownloadManager;
import com.brasavel.capsule.utils.PrefsWrapper;
import com.brasavel.widget.CalendarView;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import xmpp.androidpush.aidl.PushBinder;
import xmpp.androidpush.aidl.PushListener;
import xmpp.androidpush.aidl.PushMessage;
import xmpp.androidpush.service.Smackable;

public class HomeFragment extends Fragment implements BaseApi.Callback, PushListener.PushCallback, ServiceConnection
{

	/**
	 * Action of the broadcasts registered in mRegisterReceiver; senders pick the work through the
	 * integer "flag" extra that mReceiver reads.
	 */
	public static final String LOCATION_RECORD_INTENTFILET = "android.home.location.record";
	/**
	 * Last device location from setMapCenter, set only when both latitude and longitude are
	 * non-zero; static, so it outlives this fragment instance.
	 */
	public static LatLng currentLocation;
	/**
	 * True while today is shown (live markers, playback panel hidden) and false for a past day
	 * (track and playback). addOverlays, addCustomMapView, initOverlay and isDayFrist branch on
	 * it. It is static, and onDestroy resets it to true so a new instance starts on today.
	 */
	public static boolean isChoiceCurrentDay = true;

	/**
	 * Checked in onResume: only while it is false does onResume refresh the holder list, seek bar,
	 * newest data, refresh timer and unread badge.
	 */
	private static boolean isShare = false;

	/**
	 * Stores the given bundle as the fragment arguments, which the framework keeps when it
	 * recreates the fragment.
	 */
	public static HomeFragment newInstance(Bundle bundle)
	{
		HomeFragment fragment = new HomeFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	private boolean isShowPop = false;
	/**
	 * Set when play is pressed while the seek bar is not at its end; the reload that moving the
	 * bar triggers in onProgressChanged then starts playback through isHuifang.
	 */
	private boolean isClikHuifang = false;
	private TextView mTitleTv;
	/**
	 * Day being shown, in the form CommonUtils.getNowDateYMD returns. It is parsed elsewhere with
	 * the pattern yyyy-MM-dd and joined with " 00:00:00" or a time to build query bounds.
	 */
	private String nowDate = CommonUtils.getNowDateYMD(new Date());
	private SlidingMenuFragment leftFragment;
	private SlidingMenuFragmentRight rightFragment;
	private ImageView leftButton, rightButton;
	private ImageView shareButton;
	SharedPreferences mPrefs;
	private TextView tvShowTime;
	/**
	 * Holds this fragment so anonymous listeners can pass the fragment's own onSuccess and
	 * onFailure to SWHttpApi.
	 */
	private BaseApi.Callback callBack;

	// map
	private MapView mapView;
	private BaiduMap mBaiduMap;
	LocationClient locationClient;
	AnimationDrawable adPlaying;

	/**
	 * Pixel heights of the newest-point, ordinary-point and start-point icons, measured in
	 * onCreateView. Their negatives are InfoWindow y-offsets, so each window sits above its icon.
	 */
	int maxHeight;
	int smallHeight;
	int startHeight;
	public int[] widthHeight;
	/**
	 * When true, the next tick of the locating countdown ends it through handler message 2. The
	 * shown code only resets it to false.
	 */
	public boolean stopAnimByPush;
	/**
	 * False while a finger is on the seek bar and true once it lifts; getMapData shows its no-data
	 * toast only while it is true.
	 */
	private boolean isMoveAndUp = true;
	DecimalFormat df = new DecimalFormat("#.#");
	DecimalFormat df6 = new DecimalFormat("###.000000");

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The setup calls below depend on their order: findID fills the view fields that setListen
		// and initMap use, initLocation configures the client before startLocation starts it, and
		// the receiver is registered last, once every field its handler reads exists.
		super.onCreateView(inflater, container, savedInstanceState);
		try
		{
			// A failure while creating the location and geofence clients is only printed, and the
			// clients stay null.
			locationClient = new LocationClient(getActivity().getApplicationContext());
			locationClient.registerLocationListener(bdLocationListener);
			geofenceClient = new GeofenceClient(getActivity());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// The resources are decoded only to read their heights for the InfoWindow offsets.
		maxHeight = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.new_position_icon_max_g)
				.getHeight();
		smallHeight = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.new_position_icon)
				.getHeight();
		startHeight = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.start_point).getHeight();

		// addPlayerOverlay parses position dates with this pattern to find their minute of the
		// day, so the dates must start as yyyy-MM-dd HH:mm.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		myView = inflater.inflate(R.layout.ac_home_activity, null);
		widthHeight = CommonUtils.getWidthHeight(getActivity());

		// The listener wraps this fragment. onServiceConnected registers it with the push binder
		// and releaseBinder unregisters it.
		mPushListener = new PushListener(this);
		App.setHomeActivity(this);
		callBack = this;
		hud = new ZProgressHUD(getActivity());
		findID();
		initLocation();
		startLocation();
		setListen();
		initMap();
		initHolder();
		checkUpdate();
		mRegisterReceiver();
		return myView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		mUnRegisterReceiver();
		if (animRecordTask != null)
		{
			animRecordTask.cancel();
		}
		if (animLocationTask != null)
		{
			animLocationTask.cancel();
		}
		locationClient.stop();

		maleBitmap.recycle();
		femaleBitmap.recycle();
		startBitmap.recycle();
		endBitmap.recycle();
		lbsBitmap.recycle();
		gpsBitmap.recycle();
	}

	private LinearLayout ll_bottom_bg;
	private FrameLayout seekbarLayout, operateLayout, seekbar_layout;

	/**
	 * Switches the bottom area to the playback panel used for past days. Visibilities are set
	 * before the animations start, so the final state holds even if an animation is cut short.
	 */
	private void startAnimInSeekBar()
	{
		seekbarLayout.setVisibility(View.VISIBLE);
		seekbar_layout.setVisibility(View.VISIBLE);
		ll_bottom_bg.setVisibility(View.GONE);

		Animation mHiddenAction = AnimationUtils.loadAnimation(getActivity(), R.anim.location_right_out);
		mHiddenAction.setFillEnabled(true);
		ll_bottom_bg.startAnimation(mHiddenAction);

		Animation mShowAction = AnimationUtils.loadAnimation(getActivity(), R.anim.main_progress_left_in);
		mShowAction.setFillEnabled(true);
		seekbarLayout.startAnimation(mShowAction);
	}

	/**
	 * Reverse of startAnimInSeekBar, used when today is picked again.
	 */
	private void startAnimOutSeekBar()
	{
		seekbarLayout.setVisibility(View.GONE);
		seekbar_layout.setVisibility(View.GONE);
		ll_bottom_bg.setVisibility(View.VISIBLE);

		Animation mHiddenAction = AnimationUtils.loadAnimation(getActivity(), R.anim.main_progress_right_out);
		mHiddenAction.setFillEnabled(true);
		seekbarLayout.startAnimation(mHiddenAction);

		Animation mShowAction = AnimationUtils.loadAnimation(getActivity(), R.anim.location_left_in);
		mShowAction.setFillEnabled(true);
		ll_bottom_bg.startAnimation(mShowAction);
	}

	private PopupWindow calendarPopWindow;
	private View calendarview;
	private CalendarView calendar;
	Date date;
	TextView calendarCenter;
	ImageView calendarLeft;
	ImageView calendarRight;

	/**
	 * Builds the full-width date popup opened from the title. The arrows page months, and
	 * calendarItemClickListener loads the tapped day. date is the moment the popup was built and
	 * is the upper limit for paging forward.
	 */
	private void initCalendarPop()
	{
		calendarPopWindow = new PopupWindow();
		calendarview = LayoutInflater.from(getActivity()).inflate(R.layout.view_caleander, null);
		// The popup is built again here with its content view and the display width; this instance
		// replaces the empty one.
		calendarPopWindow = new PopupWindow(calendarview, getActivity().getWindowManager().getDefaultDisplay()
				.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);

		// 设置PopupWindow的弹出和消失效果
		calendarPopWindow.setAnimationStyle(R.style.MyPopwindowCenter);
		// Focusable together with outside-touchable lets a tap outside the popup close it.
		calendarPopWindow.setFocusable(true);
		calendarPopWindow.setOutsideTouchable(true);
		// A touch that reaches the content view's own listener closes the popup and is consumed.
		calendarPopWindow.getContentView().setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (calendarPopWindow.isShowing())
				{
					calendarPopWindow.dismiss();
				}
				return true;
			}
		});
		date = new Date();
		calendarCenter = (TextView) calendarview.findViewById(R.id.calendarCenter);
		calendarLeft = (ImageView) calendarview.findViewById(R.id.calendarLeft);
		calendarRight = (ImageView) calendarview.findViewById(R.id.calendarRight);
		calendar = (CalendarView) calendarview.findViewById(R.id.calendar);
		calendarLeft.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				calendar.clickLeftMonth();
				calendarCenter.setText(calendar.getYearAndmonth());
				// Date.getYear counts years since 1900, so adding 1900 gives the calendar year.
				// Paging back into an earlier year, or to a month before date's month in the same
				// year, brings the right arrow back.
				if (calendar.getYear() < date.getYear() + 1900)
				{
					calendarRight.setVisibility(View.VISIBLE);
				}
				else if (calendar.getYear() == date.getYear() + 1900)
				{
					if (calendar.getmonth() < date.getMonth())
						calendarRight.setVisibility(View.VISIBLE);
					else
						calendarRight.setVisibility(View.GONE);
				}
				else
					calendarRight.setVisibility(View.GONE);
			}
		});

		calendarRight.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				calendar.clickRightMonth();
				calendarCenter.setText(calendar.getYearAndmonth());
				// Paging forward hides the right arrow once the shown month reaches date's month,
				// so later months cannot be reached.
				if (calendar.getYear() > date.getYear() + 1900)
				{
					calendarRight.setVisibility(View.GONE);
				}
				else if (calendar.getYear() == date.getYear() + 1900)
				{
					if (calendar.getmonth() >= date.getMonth())
						calendarRight.setVisibility(View.GONE);
					else
						calendarRight.setVisibility(View.VISIBLE);
				}
				else
					calendarRight.setVisibility(View.VISIBLE);
			}
		});
		// Tapped days go to calendarItemClickListener, which stops playback and loads that day.
		calendar.setOnItemClickListener(new calendarItemClickListener());
		calendarCenter.setText(calendar.getYearAndmonth());
	}

	/**
	 * Fills the view fields from ac_home_activity and builds the calendar popup; setListen,
	 * handler and mReceiver use these fields, so this must run first.
	 */
	private void findID()
	{

		tvShowTime = (TextView) myView.findViewById(R.id.show_time_textview);
		seekBar = (SeekBar) myView.findViewById(R.id.home_seekbar);

		initCalendarPop();

		mapView = (MapView) myView.findViewById(R.id.mv_home_map);
		mBaiduMap = mapView.getMap();
		mTitleTv = (TextView) myView.findViewById(R.id.tv_home_title);
		rightButton = (ImageView) myView.findViewById(R.id.btn_home_right);
		shareButton = (ImageView) myView.findViewById(R.id.shareButton);
		ivLocation = (ImageView) myView.findViewById(R.id.location_button);

		iv_maptype = (ImageView) myView.findViewById(R.id.iv_maptype);
		ll_location_where = (LinearLayout) myView.findViewById(R.id.ll_location_where);
		icon_phone = (ImageView) myView.findViewById(R.id.icon_phone);
		ll_call_phone = (LinearLayout) myView.findViewById(R.id.ll_call_phone);
		iv_bottom_line = (ImageView) myView.findViewById(R.id.iv_bottom_line);
		btn_seek_player = (ImageButton) myView.findViewById(R.id.btn_seek_player);
		seekbarLayout = (FrameLayout) myView.findViewById(R.id.seekbar_layout);
		gv_head = (HorizontalListView) myView.findViewById(R.id.gv_head);
		ll_bottom_bg = (LinearLayout) myView.findViewById(R.id.ll_bottom_bg);
		seekbar_layout = (FrameLayout) myView.findViewById(R.id.seekbar_layout);
		operateLayout = (FrameLayout) myView.findViewById(R.id.operate_layout);
		ivUnReadTag = (ImageView) myView.findViewById(R.id.home_msg_tag);
		tv_location = (TextView) myView.findViewById(R.id.tv_location);
	}

	private ImageView iv_maptype;
	/**
	 * The integer "flag" extra picks the action. 0 ends the locating countdown and loads the
	 * newest data, 1 ends the recording countdown, 2 makes the first stored holder current and
	 * reloads the day, 3 stops playback and reloads for the current holder, 4 restarts the refresh
	 * timer with "fre", 5 reloads the holder list, 6 finishes the activity and 7 rebuilds the
	 * holder strip. Other values do nothing.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent != null)
			{
				// The extras bundle is read without a check, so every broadcast with this action
				// must carry extras.
				if (intent.getExtras().getInt("flag") == 0)
				{ // 最新位置
					if (ivLocation != null)
					{

						ivLocation.clearAnimation();
						ivLocation.setImageResource(R.drawable.home_location_icon);
						ivLocation.setEnabled(true);
						ll_location_where.setEnabled(true);
					}
					// Putting animPlayTime back to 60 and cancelling the task lets the next locate
					// press run a full 60-second countdown.
					animPlayTime = 60;
					if (animLocationTask != null)
					{
						animLocationTask.cancel();
					}
					stopAnimByPush = false;
					tv_location.setText(R.string.location_zzbb);
					// Moving the bar to the current minute fires onProgressChanged, which reloads
					// from midnight; getLastTimeMapData then asks the server for points newer than
					// the last stored one.
					currentSeekBarValue = CommonUtils.getDateMinValue(new Date());
					refreshSeekBar(currentSeekBarValue);
					getLastTimeMapData();
					LogUtils.i("接受到推送到的最新位置点");
				}
				else if (intent.getExtras().getInt("flag") == 1)
				{// 获取录音
					animPlayTime = 60;
					if (animRecordTask != null)
					{
						animRecordTask.cancel();
					}
					stopAnimByPush = false;
				}
				else if (intent.getExtras().getInt("flag") == 2)
				{
					DBAdapter db = new DBAdapter(getActivity());
					db.open();
					int fre = intent.getExtras().getInt("fre");
					// The refresh interval comes from the broadcast's "fre" extra rather than from
					// the holder.
					startTimerRefreh(fre);
					if (db.getHolders().size() > 0)
					{
						// The first stored holder becomes current. The map and localPositions are
						// cleared before loading so the previous holder's points are not merged
						// into the new list.
						HolderBean bean = db.getHolders().get(0);
						db.updateCurrentHolder(bean);
						if (leftFragment != null)
							leftFragment.updateUI();
						initHolder();
						// 清除之前地图数据
						clearMapView();
						localPositions = null; // 重置localPositions
						// For today the range ends now; for a past day it ends at
						// CommonUtils.getDateEnd of that day. isGetNews true asks the server even
						// when the store has points.
						if (CommonUtils.isToday(nowDate))
						{
							getMapData(nowDate + " 00:00:00", CommonUtils.getDateFull(new Date()), true);
						}
						else
						{
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
							try
							{
								Date date = sdf.parse(nowDate);
								getMapData(nowDate + " 00:00:00", CommonUtils.getDateEnd(date), true);
							}
							catch (ParseException e)
							{
								e.printStackTrace();
							}
						}
						refreshMsgTag();
					}
					else
					{
						ShowNoCapsuleDialog();
					}
					db.close();

				}
				else if (intent.getExtras().getInt("flag") == 3)
				{
					// 当前设备的数据
					if (playerThread != null)
					{
						// Setting mStop and dropping the reference ends playback; the seek bar is
						// enabled again and the time label hidden.
						playerThread.mStop = true;
						playerThread = null;
						seekBar.setEnabled(true);
						if (tvShowTime.getVisibility() == View.VISIBLE)
						{
							tvShowTime.setVisibility(View.INVISIBLE);
						}

					}
					if (overlay != null)
					{
						mapView.getMap().clear();
					}
					// Only when "changeuser" is true are the locating countdown reset and the
					// newest data fetched, as for flag 0.
					if (intent.getExtras().containsKey("changeuser") && intent.getExtras().getBoolean("changeuser"))
					{
						if (ivLocation != null)
						{

							ivLocation.clearAnimation();
							ivLocation.setImageResource(R.drawable.home_location_icon);
							ivLocation.setEnabled(true);
							ll_location_where.setEnabled(true);
						}
						animPlayTime = 60;
						if (animLocationTask != null)
						{
							animLocationTask.cancel();
						}
						stopAnimByPush = false;
						tv_location.setText(R.string.location_zzbb);
						currentSeekBarValue = CommonUtils.getDateMinValue(new Date());
						refreshSeekBar(currentSeekBarValue);
						getLastTimeMapData();
					}
					DBAdapter db = new DBAdapter(getActivity());
					db.open();
					String type = intent.getExtras().getString("type");
					// Device type "1" hides the call row and its separator, and any other or
					// missing type shows them, the same rule onResume applies.
					if (type != null && type.equals("1"))
					{
						ll_call_phone.setVisibility(View.GONE);
						iv_bottom_line.setVisibility(View.GONE);
					}
					else
					{
						ll_call_phone.setVisibility(View.VISIBLE);
						iv_bottom_line.setVisibility(View.VISIBLE);
					}
					db.close();
					if (leftFragment != null)
						leftFragment.updateUI();
					// 清除之前地图数据
					clearMapView();
					localPositions = null; // 重置localPositions
					// isGetNews is false here, so the server is asked only when the store has no
					// points in the range.
					if (CommonUtils.isToday(nowDate))
					{
						getMapData(nowDate + " 00:00:00", CommonUtils.getDateFull(new Date()), false);
					}
					else
					{
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						try
						{
							Date date = sdf.parse(nowDate);
							getMapData(nowDate + " 00:00:00", CommonUtils.getDateEnd(date), false);
						}
						catch (ParseException e)
						{
							e.printStackTrace();
						}
					}
					initHolder();
					refreshMsgTag();
				}
				else if (intent.getExtras().getInt("flag") == 4)
				{
					// 定时刷新
					int fre = intent.getExtras().getInt("fre");
					// startTimerRefreh turns "fre" 3 into a one-minute interval and any other
					// value into five minutes.
					startTimerRefreh(fre);
				}
				else if (intent.getExtras().getInt("flag") == 5)
				{
					getHoldersList(getActivity());
				}
				else if (intent.getExtras().getInt("flag") == 6)
				{
					getActivity().finish();
				}
				else if (intent.getExtras().getInt("flag") == 7)
				{
					initHolder();
				}
			}
		}
	};

	/**
	 * Registers mReceiver on the activity for the LOCATION_RECORD_INTENTFILET action.
	 * mUnRegisterReceiver in onDestroyView must undo it, or the activity keeps a receiver bound to
	 * a destroyed view.
	 */
	private void mRegisterReceiver()
	{
		Intent intent = new Intent(LOCATION_RECORD_INTENTFILET);
		IntentFilter intentFilter = new IntentFilter(LOCATION_RECORD_INTENTFILET);
		getActivity().registerReceiver(mReceiver, intentFilter);
		Log.d("HomeFragment", "广播已注册");
	}

	private void mUnRegisterReceiver()
	{
		if (mReceiver != null)
		{
			getActivity().unregisterReceiver(mReceiver);
			Log.d("HomeFragment", "广播已注销");
		}
	}

	/**
	 * Gets countdown ticks from the Timer thread and applies them on the main thread, the only
	 * thread allowed to change views. Messages 0, 1 and 6 update the status text, 2 ends the
	 * locating countdown as a timeout and loads the newest data, and 3 ends the recording
	 * countdown.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					if (tv_location != null)
						tv_location.setText(getString(R.string.locaiton_zzdw));
					break;
				case 1:
					if (tv_location != null)
						tv_location.setText(getString(R.string.locaiton_zzcs));
					break;
				case 6:
					if (tv_location != null)
						tv_location.setText(getString(R.string.locaiton_zbdw));
					break;
				case 2:
					if (ivLocation != null)
					{

						ivLocation.clearAnimation();
						ivLocation.setImageResource(R.drawable.home_location_icon);
						ivLocation.setEnabled(true);
						ll_location_where.setEnabled(true);
					}
					animPlayTime = 60;
					if (animLocationTask != null)
					{
						animLocationTask.cancel();
					}
					Toast.makeText(getActivity(), getString(R.string.location_timeout), Toast.LENGTH_SHORT).show();
					stopAnimByPush = false;
					tv_location.setText(R.string.location_zzbb);
					currentSeekBarValue = CommonUtils.getDateMinValue(new Date());
					refreshSeekBar(currentSeekBarValue);
					getLastTimeMapData();
					LogUtils.i("获取位置超时");
					break;
				case 3:
					animPlayTime = 60;
					if (animRecordTask != null)
					{
						animRecordTask.cancel();
					}
					Toast.makeText(getActivity(), "获取录音数据超时", Toast.LENGTH_SHORT).show();
					stopAnimByPush = false;
					break;
			}
		}
	};

	/**
	 * hfMarker is the single marker that playback and one-point days move; sMark and eMark are the
	 * start and end markers of line mode.
	 */
	Marker cMarker, hfMarker, sMark, eMark;

	/**
	 * A marker's z-index is its index in localPositions, which is how a click finds its data.
	 * sMark and eMark use the start-icon height as offset; otherwise the newest point uses the
	 * large icon's height and every other point the small one's.
	 */
	BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener()
	{
		@Override
		public boolean onMarkerClick(Marker arg0)
		{
			if (sMark != null && eMark != null && (arg0 == sMark || arg0 == eMark))
			{
				// Guards the z-index against a list that has shrunk since the markers were drawn.
				if (localPositions.size() > arg0.getZIndex())
				{
					LatLng mLatLng = arg0.getPosition();
					InfoWindow infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(showInfo(localPositions
							.get(arg0.getZIndex()))), mLatLng, -startHeight, listener);
					mBaiduMap.showInfoWindow(infoWindow);
				}
			}
			else
			{
				if (localPositions != null && localPositions.size() > 0)
				{
					HolderPositionDto dto = localPositions.get(localPositions.size() - 1);
					LatLng mLatLng = arg0.getPosition();
					InfoWindow infoWindow;
					if (localPositions.size() - 1 == arg0.getZIndex())
					{
						infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(showInfo(localPositions
								.get(localPositions.size() - 1))), mLatLng, -maxHeight, listener);
					}
					else
					{
						infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(showInfo(localPositions.get(arg0
								.getZIndex()))), mLatLng, -smallHeight, listener);
					}
					mBaiduMap.showInfoWindow(infoWindow);
				}
			}
			return true;
		}
	};

	/**
	 * Playback is refused on today. On a past day, a bar already at its end toggles playback
	 * through isHuifang. Otherwise the bar is first moved to its end, which reloads the whole day
	 * in onProgressChanged, and isClikHuifang makes that reload start playback.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (isChoiceCurrentDay)
			{
				Toast.makeText(getActivity(), getString(R.string.home_player_today), Toast.LENGTH_SHORT).show();
			}
			else
			{
				// 如果播放完毕
				if (seekBar.getProgress() == seekBar.getMax())
					isHuifang();
				else
				{
					isClikHuifang = true;
					seekBar.setProgress(seekBar.getMax());
				}
			}
		}

	};

	private void isHuifang()
	{
		// 回放：线程不存在就新建，已停止就重新启动，已挂起就恢复，运行中就暂停
		if (localPositions != null && localPositions.size() > 0)
		{
			if (playerThread == null)
			{
				seekBar.setEnabled(true);
				playerThread = new PlayerThread(localPositions, playhandler);
				playerThread.start();
				btn_seek_player.setImageResource(R.drawable.home_pasue_icon);
			}
			else if (playerThread.mStop)
			{
				seekBar.setEnabled(true);
				playerThread.start();
				btn_seek_player.setImageResource(R.drawable.home_pasue_icon);
			}
			else if (playerThread.suspendFlag)
			{
				seekBar.setEnabled(true);
				playerThread.myresume();
				btn_seek_player.setImageResource(R.drawable.home_pasue_icon);
			}
			else
			{
				seekBar.setEnabled(true);
				playerThread.mysuspend();
				btn_seek_player.setImageResource(R.drawable.home_palyer_icon);
			}
		}
		else
		{
			Toast.makeText(getActivity(), getString(R.string.coordinate_info), Toast.LENGTH_SHORT).show();
		}
	}

	// seebar 拖拽进度
	private int currentSeekBarValue;

	/**
	 * Gets PlayerThread messages on the main thread. Message 0 carries the next index in "index":
	 * an index inside the list draws that point, and one past the end ends playback like message
	 * 1, which restores the play icon, hides the label and clears the map when overlay is set.
	 */
	private Handler playhandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					// 先确认界面是否存在
					if (getActivity() != null && getActivity().isFinishing())
					{
						break;
					}
					int isCurrentIndex = msg.getData().getInt("index");
					if (localPositions.size() > isCurrentIndex)
					{
						addPlayerOverlay(localPositions.get(isCurrentIndex), isCurrentIndex, false);
					}
					else
					{
						// 回放完毕
						if (tvShowTime.getVisibility() == View.VISIBLE)
						{
							tvShowTime.setVisibility(View.INVISIBLE);
						}
						seekBar.setEnabled(true);
						playerThread.mStop = true;
						playerThread = null;
						if (overlay != null)
						{
							mapView.getMap().clear();
						}
						btn_seek_player.setImageResource(R.drawable.home_palyer_icon);
						Toast.makeText(getActivity(), getString(R.string.home_player_finish), Toast.LENGTH_SHORT).show();
					}
					break;

				case 1:
					if (tvShowTime.getVisibility() == View.VISIBLE)
					{
						tvShowTime.setVisibility(View.INVISIBLE);
					}
					seekBar.setEnabled(true);
					playerThread.mStop = true;
					playerThread = null;
					if (overlay != null)
					{
						mapView.getMap().clear();
					}
					btn_seek_player.setImageResource(R.drawable.home_palyer_icon);
					Toast.makeText(getActivity(), getString(R.string.home_player_finish), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Wires the map, buttons and seek bar; findID must have filled the fields first.
	 */
	private void setListen()
	{
		mBaiduMap.setOnMarkerClickListener(markerClickListener);
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener()
		{
			@Override
			public boolean onMapPoiClick(MapPoi arg0)
			{
				return false;
			}

			@Override
			public void onMapClick(LatLng arg0)
			{
				// A tap on empty map closes any open info window.
				mBaiduMap.hideInfoWindow();
			}
		});
		ll_location_where.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// Holder id 0 means no device is selected; then the no-device handling runs
				// instead of locating.
				if (App.getHolder(getActivity()).getHolderId() != 0)
				{
					if (animTimer != null)
					{
						animTimer.cancel();
					}
					// Each press replaces the timer and task, so only one countdown runs. The task
					// ticks every second after a one-second delay. Starting from 60, tick 3 (57)
					// posts 6, tick 7 (53) posts 0, tick 15 (45) posts 1, and tick 60 (0), or any
					// tick after stopAnimByPush is set, posts 2, the timeout.
					animTimer = new Timer();
					if (animLocationTask != null)
					{
						animLocationTask.cancel();
					}
					animLocationTask = new TimerTask()
					{
						@Override
						public void run()
						{
							animPlayTime--;
							if (animPlayTime == 0 || stopAnimByPush)
							{
								handler.sendEmptyMessage(2);
							}
							else if (animPlayTime == 57)
							{
								handler.sendEmptyMessage(6);
							}
							else if (animPlayTime == 53)
							{
								handler.sendEmptyMessage(0);
							}
							else if (animPlayTime == 45)
							{
								handler.sendEmptyMessage(1);
							}
						}
					};
					// operateType 0 makes onSuccess and onFailure treat the reply as a locate
					// request rather than a recording request.
					operateType = 0;
					animTimer.schedule(animLocationTask, 1000, 1000);
					Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.location_anim);
					ivLocation.setImageResource(R.drawable.location_anim);
					ivLocation.startAnimation(animation);
					// Both locate controls stay disabled until a push reply, the timeout or a
					// failure enables them again.
					ivLocation.setEnabled(false);
					ll_location_where.setEnabled(false);
					// The reply comes back to this fragment's onSuccess or onFailure through
					// callBack.
					SWHttpApi.getLocationCode(callBack, App.getUser(getActivity()).getId() + "");
				}
				else
				{
					ShowNoCapsuleDialog();
				}
			}
		});

		ll_call_phone.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				callPhone();
			}
		});
		icon_phone.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				callPhone();
			}
		});

		btn_seek_player.setOnClickListener(onClickListener);
		// While dragging, the label shows the time under the thumb, and isMoveUp marks the next
		// progress change as the user's, so running playback jumps to the matching point.
		// Returning false lets the seek bar still handle the touch.
		seekBar.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1)
			{
				isMoveAndUp = false;
				if (arg1.getAction() == MotionEvent.ACTION_MOVE)
				{
					tvShowTime.setVisibility(View.VISIBLE);
					// getMinByInt turns a minute value into text, and its first five characters
					// are shown.
					tvShowTime.setText(CommonUtils.getMinByInt(seekBar.getProgress()).substring(0, 5));
					isMoveUp = true;
				}
				else if (arg1.getAction() == MotionEvent.ACTION_UP)
				{
					// On release the label stays only while playback is suspended; with no live
					// player it is hidden.
					if (playerThread != null && !playerThread.mStop)
					{
						if (playerThread.suspendFlag)
						{ // 已挂起
							if (tvShowTime.getVisibility() == View.INVISIBLE)
							{
								tvShowTime.setVisibility(View.VISIBLE);
							}
						}
					}
					else
					{//线程已经死亡
						tvShowTime.setVisibility(View.INVISIBLE);
					}
					isMoveAndUp = true;
				}
				return false;
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			// During playback a drag moves the player to the first point at or after the chosen
			// minute, or to the last point when none is later. Without playback the bar picks an
			// end time: a value past currentSeekBarValue snaps back, and any other value clears
			// the map and reloads from midnight to that minute.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				if (playerThread != null && !playerThread.mStop)
				{
					if (isMoveUp)
					{
						// seekbar滑动
						isMoveUp = false;
						int current = isIndex(progress);
						if (current == -1)
						{
							playerThread.isCurrentIndex = localPositions.size() - 1;
						}
						else
						{
							playerThread.isCurrentIndex = current;
						}
					}
					if (tvShowTime.getVisibility() == View.INVISIBLE)
					{
						tvShowTime.setVisibility(View.VISIBLE);
					}
					tvShowTime.setText(CommonUtils.getMinByInt(seekBar.getProgress()).substring(0, 5));
				}
				else
				{
					if (seekBar.getProgress() > currentSeekBarValue)
					{
						// refreshSeekBar fires this listener again with the allowed value, which
						// then takes the reload branch.
						refreshSeekBar(currentSeekBarValue);
					}
					else
					{
						String from;
						String to;
						LogUtils.i("时间段切换");
						if (progress >= 10)
						{
							to = " " + progress + ":00:00";
						}
						else
						{
							to = " 0" + progress + ":00:00";
						}
						from = nowDate + " 00:00:00";
						// Example: progress 615 is minute 615, so the range runs from nowDate
						// 00:00:00 to the getMinByInt text for 10:15.
						to = nowDate + " " + CommonUtils.getMinByInt(progress);
						clearMapView();
						// Resetting localPositions makes getMapData replace the list instead of
						// appending to it.
						localPositions = null; // 重置localPositions
						getMapData(from, to, false);
						isMoveUp = false;
						if (isClikHuifang)
						{
							isClikHuifang = false;
							isHuifang();
						}
					}
				}
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Toast.makeText(getActivity(), getString(R.string.homefragment_zzjp), Toast.LENGTH_SHORT).show();
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				long holderId = App.getHolder(getActivity()).getHolderId();
				intent.putExtra("holderId", holderId);
				intent.setClass(getActivity(), MessageActivity.class);
				startActivity(intent);
			}
		});

		// The cast assumes the host activity is MainActivity; the button toggles its sliding menu.
		leftButton = (ImageView) myView.findViewById(R.id.btn_home_userinfo);
		leftButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((MainActivity) getActivity()).toggle();
			}
		});

		mTitleTv.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// The title toggles the date popup below itself.
				if (calendarPopWindow.isShowing())
				{
					calendarPopWindow.dismiss(); // 关闭
				}
				else
				{
					calendarPopWindow.showAsDropDown(arg0); // 显示popwindow
				}

			}
		});
		iv_maptype.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Toggles between normal and satellite map, changing the icon to match.
				if (mBaiduMap.getMapType() == BaiduMap.MAP_TYPE_NORMAL)
				{
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
					iv_maptype.setImageResource(R.drawable.map_icon_layer_weixin);
				}
				else
				{
					iv_maptype.setImageResource(R.drawable.map_icon_layer_normal);
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
				}

			}
		});
	}

	PlayerThread playerThread;
	private List<HolderPositionDto> localPositions;

	/**
	 * Places a call straight to the holder's SIM number with ACTION_CALL, which skips the dialer
	 * and needs the call permission. With no SIM a toast is shown, and with no holder nothing
	 * happens.
	 */
	private void callPhone()
	{
		HolderBean holder = App.getHolder(getActivity());
		if (holder != null)
		{
			String sim = holder.getSim();
			if (sim != null)
			{
				Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + sim));
				startActivity(phoneIntent);
			}
			else
			{
				Toast.makeText(getActivity(), getString(R.string.home_no_phone), Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 通过进度获取当前可以播放的position 点
	private int isIndex(int progress)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		for (int i = 0; i < localPositions.size(); i++)
		{
			try
			{
				Date d = sdf.parse(localPositions.get(i).getDate());
				int min = CommonUtils.getDateMinValue(d);
				if (progress < min)
				{
					i = i == 0 ? 0 : i;
					return i;
				}
				else if (progress == min)
				{
					return i;
				}
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
		}
		return -1;
	}

	@Override
	public void onPause()
	{
		// The Baidu MapView is paused with the fragment, and the refresh timer stops here;
		// onResume starts a new one.
		mapView.onPause();
		if (timer != null)
		{
			timer.cancel();
		}
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");

	}

	@Override
	public void onResume()
	{
		mapView.onResume();
		// Refreshes holders, the call row, today's data, the refresh timer and the unread badge.
		if (!isShare)
		{
			getHoldersList(getActivity());
			HolderBean holder = App.getHolder(getActivity());

			if (holder != null)
			{
				String type = holder.getDevicetype();
				if (type != null && type.equals("1"))
				{
					ll_call_phone.setVisibility(View.GONE);
					iv_bottom_line.setVisibility(View.GONE);
				}
				else
				{
					ll_call_phone.setVisibility(View.VISIBLE);
					iv_bottom_line.setVisibility(View.VISIBLE);
				}
			}
			// Only today is brought up to date here; a past day keeps what was loaded.
			if (nowDate.equals(CommonUtils.getNowDateYMD()))
			{
				currentSeekBarValue = CommonUtils.getDateMinValue(new Date());
				refreshSeekBar(currentSeekBarValue);
				getLastTimeMapData();
			}
			if (holder != null)
			{
				int fre = holder.getFrequency();
				startTimerRefreh(fre);
			}
			refreshMsgTag();
			isShare = false;
		}
		// On a past day the track is redrawn when the "isline" preference differs from isLine, the
		// mode zoomHandler last drew. A single point has no line, hence the size check.
		if (!isChoiceCurrentDay)
		{
			boolean isCLine = getActivity().getSharedPreferences("capsuleset", Context.MODE_PRIVATE).getBoolean(
					"isline", false);
			if (isLine != isCLine && localPositions != null && localPositions.size() > 1)
			{
				clearMapView();
				addCustomMapView(localPositions.get(localPositions.size() - 1));
				addOverlays();
			}
		}
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");

	}

	/**
	 * Replaces any running timer and task with one that moves the seek bar to the current minute
	 * and fetches newer data while today is shown. fre 3 repeats every minute and any other value
	 * every five minutes; the first run is one minute after the call. The work is posted to the UI
	 * thread because a TimerTask runs on the timer's own thread.
	 */
	private void startTimerRefreh(int fre)
	{
		long frequency;
		if (fre == 3)
		{
			frequency = 1000 * 60L;
			LogUtils.i("设置刷新频率为:" + frequency);
		}
		else
		{
			frequency = 1000 * 60 * 5L;
			LogUtils.i("设置刷新频率为:" + frequency);
		}
		if (timer != null)
		{
			timer.cancel();
		}
		// Timer(true) runs on a daemon thread, which does not keep the process alive.
		timer = new Timer(true);

		if (refreshPositionTask != null)
		{
			refreshPositionTask.cancel();
		}
		refreshPositionTask = new TimerTask()
		{
			public void run()
			{
				// getActivity() is checked because the timer can tick after the fragment has been
				// detached.
				if (nowDate.equals(CommonUtils.getNowDateYMD()) && getActivity() != null)
				{
					getActivity().runOnUiThread(new Runnable()
					{
						public void run()
						{
							currentSeekBarValue = CommonUtils.getDateMinValue(new Date());
							refreshSeekBar(currentSeekBarValue);
							getLastTimeMapData();
						}
					});
				}
			}
		};
		timer.schedule(refreshPositionTask, 1000 * 60, frequency);
	}

	private Timer timer;
	TimerTask refreshPositionTask;

	@Override
	public void onStop()
	{
		// Stops refreshing and playback. refreshPositionTask is set to null so the next getMapData
		// starts a new timer.
		super.onStop();
		isShare = false;
		if (refreshPositionTask != null)
		{
			refreshPositionTask.cancel();
		}
		if (playerThread != null)
		{
			playerThread.mStop = true;
			playerThread = null;
			seekBar.setEnabled(true);
			btn_seek_player.setImageResource(R.drawable.home_palyer_icon);
		}
		if (overlay != null)
		{
			mapView.getMap().clear();
		}
		refreshPositionTask = null;
	}

	@Override
	public void onDestroy()
	{
		// Unregisters the push listener and resets the static day flag before the map view is
		// destroyed, as the MapView lifecycle requires.
		releaseBinder();
		isChoiceCurrentDay = true;
		clearMapView();
		mapView.onDestroy();
		super.onDestroy();
	}

	/**
	 * Returns a reversed copy of the list, or the list itself when it is null or empty.
	 * initOverlay collects kept points newest first and uses this to put them back in time order.
	 */
	private List<HolderPositionDto> changeWeizhi(List<HolderPositionDto> fc)
	{
		List<HolderPositionDto> list;
		if (fc != null && fc.size() > 0)
		{
			list = new ArrayList<HolderPositionDto>();
			for (int i = fc.size() - 1; i >= 0; i--)
			{
				list.add(fc.get(i));
			}
		}
		else
		{
			list = fc;
		}
		return list;
	}

	private boolean isDayFirst;
	private boolean isMoveUp = false;

	/**
	 * Tells whether a range is the first full load of a day, which decides whether the loading
	 * indicator and the no-data toast appear. The start must be 00:00:00; for today the bar must
	 * also sit at currentSeekBarValue, and for a past day the end must be 23:59:59. Example: a
	 * refresh starting 09:15:31 gives false.
	 */
	private boolean isDayFrist(String start, String end)
	{
		String[] times = start.split(" ");
		String[] endtimes = end.split(" ");
		if (times.length > 1 && times[1].equals("00:00:00"))
		{
			if (endtimes.length > 1)
			{
				if (isChoiceCurrentDay)
				{
					return seekBar.getProgress() == currentSeekBarValue;
				}
				else
				{
					return endtimes[1].equals("23:59:59");
				}
			}
		}
		return false;
	}

	/**
	 * Loads positions between start and end for the current holder. Stored points are appended to
	 * localPositions, or become it when it is null. With none stored, or with isGetNews, the
	 * server is asked and its reply goes through initOverlay with insert true. Otherwise the
	 * stored list is drawn and, for a past day not stored to its end, the gap is requested
	 * recursively.
	 */
	public void getMapData(String start, String end, boolean isGetNews)
	{
		try
		{
			if (App.getHolder(getActivity()).getHolderId() != 0)
			{
				LogUtils.i("获取从" + start + "到" + end + "的数据");
				App.isAddInfo = false;
				isDayFirst = false;
				isDayFirst = isDayFrist(start, end);
				String mobile = App.getUser(getActivity()).getMobile();
				long holderId = App.getHolder(getActivity()).getHolderId();
				// A null task means onStop or ShowNoCapsuleDialog ended refreshing, so loading
				// data restarts it at the holder's frequency.
				if (refreshPositionTask == null)
				{
					int fre = App.getHolder(getActivity()).getFrequency();
					startTimerRefreh(fre);
				}
				DBAdapter db = new DBAdapter(getActivity());
				db.open();
				List<HolderPositionDto> tempData = db.getPositionsByDate(holderId, start, end);
				if (localPositions != null)
				{
					localPositions.addAll(tempData);
				}
				else
				{
					localPositions = tempData;
				}
				if (tempData.size() > 1)
				{
					LogUtils.i("最旧点时间：" + tempData.get(0).getDate());
					LogUtils.i("最新点时间：" + tempData.get(tempData.size() - 1).getDate());
				}

				if (tempData.size() == 0 || isGetNews)
				{
					db.close();
					// holderId is fixed before the request, so the reply can be checked against
					// that holder and stored under it.
					SWHttpApi.getHolderPositionList(new BaseApi.Callback()
					{
						private String loadingTime;

						@SuppressWarnings("unchecked")
						@Override
						public void onSuccess(Object result, int apiInt, Object tag)
						{
							ReturnBean<List<HolderPositionDto>> bean = ((ReturnBean<List<HolderPositionDto>>) result);
							if (bean != null)
							{
								// an answer for a holder switched away from meanwhile is not drawn
								if (apiInt == 2002 && getActivity() != null && holderId == App.getHolder(getActivity()).getHolderId())
								{
									List<HolderPositionDto> lists = bean.getObject();
									if (lists != null && lists.size() > 0 && getActivity() != null)
									{
										// stored under the holder asked for, even when stored after a switch
										for (HolderPositionDto p : lists)
											p.setHolderID(holderId);
										PrefsWrapper wrapper = new PrefsWrapper(getActivity());
										Log.i("homeFragment", "最后请求数据的时间：" + loadingTime);
										// The request's start time, captured in onStart, is saved
										// under "endTime".
										wrapper.setValue("endTime", loadingTime, false);
										wrapper.close();
										try
										{
											// insert true appends the reply to localPositions and
											// saves it to the store.
											initOverlay(bean.getObject(), true);
										}
										catch (Exception e)
										{
											e.printStackTrace();
										}
									}
									else
									{
										// 在第一段时间内 localPositions.size()==0

										if (isDayFirst && isMoveAndUp && getActivity() != null
												&& (localPositions == null || localPositions.size() <= 0))
										{
											LogUtils.d("*********坐标数组为空***********");
											clearMapView();
											Toast.makeText(getActivity(), getString(R.string.location_no_data),
													Toast.LENGTH_SHORT).show();
										}
									}
								}
								// The indicator is hidden for any non-null reply, including one
								// for a holder switched away from.
								hud.dismiss();
							}
						}

						@Override
						public void onStart(int apiInt, Object tag)
						{
							// The indicator appears only for the first full load of a day.
							if (!hud.isShowing() && isDayFirst && getActivity() != null && !getActivity().isFinishing())
							{
								hud.setMessage(getResources().getString(R.string.loading));
								hud.show();
							}

							// Taken when the request starts, so the time onSuccess saves is the
							// start of the request, not its end.
							loadingTime = CommonUtils.getDateFull(new Date());
						}

						@Override
						public void onLoading(long total, long current, int apiInt, Object tag)
						{
						}

						@Override
						public void onFailure(int error, int apiInt, Object tag)
						{
							hud.dismiss();
						}
					}, mobile, Integer.parseInt(holderId + ""), start, end);
				}
				else
				{
					// Stored points are drawn at once, with insert false since they are already
					// stored.
					initOverlay(localPositions, false);
					String lastTime = db.getLastPositionsByDate(App.getHolder(getActivity()).getHolderId(), nowDate)
							.getDate();
					LogUtils.i(nowDate + "最后保存点的时间：" + lastTime);
					if (!CommonUtils.isToday(start))
					{

						// Example: for a past day ending 23:59:59 whose last stored point is
						// 18:30:00, the next request covers 18:30:01 to 23:59:59, one second later
						// so that point is not fetched twice. The recursive call reads the store
						// first.
						if (CommonUtils.getDateLong(end) > CommonUtils.getDateLong(lastTime))
						{
							LogUtils.i("获取今天之前没有获取全的数据");
							LogUtils.i("上次保存点的时间：" + localPositions.get(tempData.size() - 1).getDate());
							String requstTime = CommonUtils.getDateByLong(CommonUtils.getDateLong(lastTime) + 1000);
							getMapData(requstTime, end, false);
							LogUtils.i("现在请求的开始时间：" + requstTime);
							LogUtils.i("现在请求的结束时间：" + end);
						}
					}
				}
				db.close();
			}
			else
			{
				// With no selected holder the list is fetched through getHolderOne unless
				// App.isAddInfo is set.
				if (!App.isAddInfo)
					getHolderOne(getActivity());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			hud.dismiss();
		}
	}

	/**
	 * Handles having no holder: clears App's holder and a stored preference entry, clears the map,
	 * cancels refreshing and hides the holder strip. When App.isAddInfo is set, the flag is reset
	 * and the add-device dialog is not shown this time.
	 */
	private void ShowNoCapsuleDialog()
	{
		App.setHolder(null);
		PrefsWrapper wrapper = new PrefsWrapper(getActivity());
		wrapper.delete("ijkd79");
		wrapper.close();
		if (App.isAddInfo)
		{
			App.isAddInfo = false;
		}
		else
		{
			if (hud != null && hud.isShowing())
				hud.dismiss();
			App.addCapsuleDialog(getActivity());
			gv_head.setVisibility(View.GONE);
		}
		clearMapView();
		if (refreshPositionTask != null)
		{
			refreshPositionTask.cancel();
			refreshPositionTask = null;
		}
		if (leftFragment != null)
			leftFragment.updateUI();
		gv_head.setVisibility(View.GONE);
	}

	/**
	 * With no stored holders the list is fetched, and initHolder(lists) stores and selects it; a
	 * reply with a code other than "1" leads to ShowNoCapsuleDialog, and failures are ignored.
	 * With stored holders but current id 0, the first stored holder becomes current.
	 */
	public void getHolderOne(final Context context)
	{
		DBAdapter db = new DBAdapter(context);
		db.open();
		List<HolderBean> holders = db.getHolders();
		if (holders.size() == 0)
		{
			String accountId = App.getUser(context).getId() + "";
			SWHttpApi.getHolderList(new BaseApi.Callback()
			{
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Object result, int apiInt, Object tag)
				{
					if ("1".equals(((ReturnBean<?>) result).getCode()))
					{
						ReturnBean<List<HolderBean>> holderBean = ((ReturnBean<List<HolderBean>>) result);
						List<HolderBean> lists = holderBean.getObject();
						if (lists != null && lists.size() > 0)
						{
							initHolder(lists);
						}
					}
					else
					{
						ShowNoCapsuleDialog();
					}
				}

				@Override
				public void onStart(int apiInt, Object tag)
				{
				}

				@Override
				public void onLoading(long total, long current, int apiInt, Object tag)
				{
				}

				@Override
				public void onFailure(int error, int apiInt, Object tag)
				{

				}
			}, accountId);
		}
		else if (App.getHolder(getActivity()).getHolderId() == 0)
		{
			db.updateCurrentHolder(holders.get(0));
		}
		db.close();
	}

	private View myView = null;
	/**
	 * 0 selects the locate branch in onSuccess and onFailure; any other value selects the
	 * recording branch.
	 */
	private int operateType = 0;
	private PushBinder mPushBinder;
	private PushListener mPushListener;
	private TextView tv_location;
	private ImageView ivUnReadTag, ivLocation;
	private LinearLayout ll_location_where, ll_call_phone;
	private HorizontalListView gv_head;
	private ZProgressHUD hud;
	HeadAdapter adapter;

	@Override
	public void onLoading(long total, long current, int apiInt, Object tag)
	{

	}

	@Override
	public void onStart(int apiInt, Object tag)
	{

	}

	/**
	 * Seconds left in the locating or recording countdown; the timer task counts it down, and the
	 * handler or the receiver puts it back to 60.
	 */
	public int animPlayTime = 60;

	@Override
	public void onFailure(int error, int apint, Object tag)
	{
		// For apiInt 1022 the locate controls are restored, and the toast says which request
		// failed, going by operateType.
		hud.dismiss();
		if (apint == 1022)
		{
			ivLocation.clearAnimation();
			ivLocation.setImageResource(R.drawable.home_location_icon);
			if (adPlaying != null)
				adPlaying.stop();
			ll_location_where.setEnabled(true);
			ivLocation.setEnabled(true);
			if (operateType == 0)
				Toast.makeText(getActivity(), getString(R.string.location_send_failed), Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(getActivity(), "录音请求发送失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Handles replies to requests made with callBack. For 2001 with code "1" the object is a
	 * holder list, for 1022 with code "1" it is a code sent to the device by SMS, and for 1011 it
	 * is version data. The indicator is hidden after every reply.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(Object result, int apiInt, Object tag)
	{
		ReturnBean<Object> returnBean = (ReturnBean<Object>) result;
		if (apiInt == 2001)
		{
			if ("1".equals(returnBean.getCode()))
			{
				LogUtils.d("获取设备列表");
				ReturnBean<List<HolderBean>> holderBean = ((ReturnBean<List<HolderBean>>) result);
				List<HolderBean> lists = holderBean.getObject();
				if (lists.size() > 0)
				{
					lists.get(0).getIsAdmin();
					PrefsWrapper wrapper = new PrefsWrapper(getActivity());
					DBAdapter db = new DBAdapter(getActivity());
					db.open();
					// The store and strip are replaced only when the server has more holders than
					// are stored; an empty list counts as having no holder.
					if (lists.size() > db.getHolders().size())
					{
						LogUtils.d("刷新设备列表");
						wrapper.setValue("refresh_holder", false);
						db.updateAllHolders(lists);
						initHolder(lists);
						initHolder();
					}
					db.close();
					wrapper.close();
				}
				else
				{
					ShowNoCapsuleDialog();
				}
			}
		}
		else if (apiInt == 1022)
		{
			if ("1".equals(returnBean.getCode()))
			{
				String code = returnBean.getObject().toString();
				if (operateType == 0)
				{
					// The SMS to the holder's SIM over its SMS channel is the returned code,
					// ",u_sms_nowpos," and the user's mobile number; the recording branch uses
					// ",u_sms_nowtape," instead.
					CommonUtils.sendSMS(App.getHolder(getActivity()).getSim(), code + ",u_sms_nowpos,"
							+ App.getUser(getActivity()).getMobile(), getActivity(), App.getHolder(getActivity())
							.getChannelSms(), "定位");
					Toast.makeText(getActivity(), getString(R.string.location_message_secend), Toast.LENGTH_SHORT)
							.show();
				}
				else
				{
					CommonUtils.sendSMS(App.getHolder(getActivity()).getSim(), code + ",u_sms_nowtape,"
							+ App.getUser(getActivity()).getMobile(), getActivity(), App.getHolder(getActivity())
							.getChannelSms(), "录音");
					Toast.makeText(getActivity(), "录音指令发送成功，正在录音", Toast.LENGTH_SHORT).show();
				}
			}
		}
		else if (apiInt == 1011)
		{
			// The code is parsed as a number and compared with the installed version code. A
			// larger value with a non-empty object stores that object in App.isHasVersion and
			// opens the download dialog; otherwise "0" is stored. A code that is not a number
			// throws NumberFormatException.
			if (Float.parseFloat(returnBean.getCode()) > CommonUtils.getVersionCode(getActivity()))
			{

				if (returnBean.getObject() != null && returnBean.getObject().toString().length() > 0)
				{
					App.isHasVersion = returnBean.getObject().toString();
					DownloadManager downloadManager = new DownloadManager(getActivity(), returnBean.getObject()
							.toString(), returnBean.getMessage().toString());
					downloadManager.showCheckDialog(1, getActivity());
				}
				else
				{
					App.isHasVersion = "0";
				}
			}
			else
			{
				App.isHasVersion = "0";
			}

		}
		hud.dismiss();
	}

	/**
	 * Requests the holder list when the "refresh_holder" flag is set or nothing is stored, with
	 * the indicator shown; the reply goes to onSuccess. The flag is deleted once sent, so each
	 * setting triggers one fetch.
	 */
	public void getHoldersList(Context context)
	{
		DBAdapter db = new DBAdapter(context);
		db.open();
		List<HolderBean> holders = db.getHolders();
		PrefsWrapper wrapper = new PrefsWrapper(context);
		boolean update = wrapper.getBoolean("refresh_holder");
		db.close();
		wrapper.close();
		if (update || holders.size() == 0)
		{
			hud.setMessage(getResources().getString(R.string.get_capsule));
			hud.show();
			String accountId = App.getUser(context).getId() + "";
			SWHttpApi.getHolderList(callBack, accountId);
			if (update)
			{
				PrefsWrapper wrapper1 = new PrefsWrapper(getActivity());
				wrapper1.delete("refresh_holder");
				wrapper1.close();
			}
		}
	}

	/**
	 * Refreshes the side menu and holder strip for a newly chosen holder and empties the map and
	 * localPositions, so the next load starts empty.
	 */
	public void initCurentHolder(DBAdapter db)
	{
		HolderBean holder = App.getHolder(getActivity());
		if (leftFragment != null)
			leftFragment.updateUI();
		initHolder();
		clearMapView();
		localPositions = null;
		refreshMsgTag();
	}

	/**
	 * Stores each holder in lists. With an empty store, the first one is marked selected, saved to
	 * preferences, made current and added; later items see a non-empty store. With a non-empty
	 * store and no current holder, the first item becomes current. An exception on one item skips
	 * only that item.
	 */
	private void initHolder(List<HolderBean> lists)
	{
		DBAdapter db = new DBAdapter(getActivity());
		db.open();
		for (int i = 0; i < lists.size(); i++)
		{
			try
			{
				if (db.getHolders().size() == 0)
				{
					if (i == 0)
					{
						lists.get(i).setSelect(1);
						lists.get(i).saveToPrefs(getActivity()); // 第一个设备设置为当前设备
						App.setHolder(lists.get(0));
						if (db != null)
						{
							db.addHolder(lists.get(0));
						}
						initCurentHolder(db);
					}
					else
					{
						db.addHolder(lists.get(i));
					}
				}
				else
				{
					if (App.getHolder(getActivity()) == null)
					{
						App.setHolder(lists.get(0));
						initCurentHolder(db);
					}
					db.addHolder(lists.get(i));
				}
			}
			catch (Exception e)
			{

			}
		}
		db.close();
	}

	public SlidingMenuFragment getFragment()
	{
		return leftFragment;
	}

	public void setFragment(SlidingMenuFragment fragment)
	{
		this.leftFragment = fragment;
	}

	private SeekBar seekBar;
	private ImageButton btn_seek_player;
	private ImageView iv_bottom_line;
	SimpleDateFormat sdf;
	public TimerTask animRecordTask, animLocationTask;
	Timer animTimer;
	/**
	 * The secondary progress marks the reachable limit. Changing the main progress fires
	 * onProgressChanged, which is how callers start reloads; setting the value it already has
	 * fires nothing.
	 */
	private void refreshSeekBar(int value)
	{
		seekBar.setSecondaryProgress(value);
		seekBar.setProgress(value);
	}

	@Override
	public void connectionChanged(Smackable.ConnectionState arg0, String arg1)
	{

	}

	/**
	 * cmd 12 carries a position that is drawn at once, and cmd 13 a recording that is played.
	 * Whatever the cmd, both locate controls are enabled again at the end.
	 */
	@Override
	public void receivedMessage(PushMessage message)
	{
		if (message.getProperty("cmd") != null)
		{
			if (Integer.parseInt(message.getProperty("cmd")) == 12)
			{
				// 定位下行数据
				Toast.makeText(getActivity(), "定位成功", Toast.LENGTH_SHORT).show();
				if (message.getProperty("latitude") != null && message.getProperty("longitude") != null)
				{
					List<HolderPositionDto> lists = new ArrayList<HolderPositionDto>();
					HolderPositionDto holderPositionDto = new HolderPositionDto();
					holderPositionDto.setAddress(message.getProperty("address").toString());
					holderPositionDto.setDate(message.getProperty("datatime").toString());
					holderPositionDto.setLatitude(Double.parseDouble(message.getProperty("latitude")));
					holderPositionDto.setLongitude(Double.parseDouble(message.getProperty("longitude")));
					// -1 marks a missing battery reading; showInfo shows charge_10 for any value
					// outside 0 to 100.
					holderPositionDto.setElectric(-1);
					lists.add(holderPositionDto);
					initOverlay(lists, true);
				}
				ivLocation.clearAnimation();
			}
			else if (Integer.parseInt(message.getProperty("cmd")) == 13)
			{
				// 录音下行数据
				if (adPlaying != null)
					adPlaying.stop();
				PushMessageData data = new PushMessageData();
				data.setAddress(message.getProperty("address"));
				data.setDatatime(message.getProperty("datatime"));
				data.setLatitude(message.getProperty("latitude"));
				data.setLongitude(message.getProperty("longitude"));
				data.setName(message.getProperty("name"));
				data.setSim(message.getProperty("sim"));
				data.setTapeurl(message.getProperty("tapeurl"));
				data.setHolderId(Long.parseLong(message.getProperty("holderId")));
				playRecord(data);
				Toast.makeText(getActivity(), "录音成功，请进入消息页面查看", Toast.LENGTH_SHORT).show();
			}
		}
		ivLocation.setEnabled(true);
		ll_location_where.setEnabled(true);
	}

	public SlidingMenuFragmentRight getRightFragment()
	{
		return rightFragment;
	}

	public void setRightFragment(SlidingMenuFragmentRight rightFragment)
	{
		this.rightFragment = rightFragment;
	}

	/**
	 * Requests from the server the points newer than the last stored point of nowDate, up to the
	 * seek bar's current minute. Example: a last stored point at 09:15:30 gives a start of
	 * 09:15:31, and with nothing stored the start is midnight. Nothing is requested unless the
	 * start lies in today.
	 */
	public void getLastTimeMapData()
	{
		try
		{
			DBAdapter db = new DBAdapter(getActivity());
			db.open();
			String lastTime;
			HolderPositionDto data = db.getLastPositionsByDate(App.getHolder(getActivity()).getHolderId(), nowDate);
			if (data != null)
			{
				lastTime = CommonUtils.getDateByLong(CommonUtils.getDateLong(data.getDate()) + 1000);
			}
			else
			{
				lastTime = nowDate + " 00:00:00";
			}
			db.close();
			if (lastTime.length() > 0 && CommonUtils.isToday(lastTime))
			{
				String endTime = nowDate + " " + CommonUtils.getMinByInt(currentSeekBarValue);
				getMapData(lastTime, endTime, true);
				LogUtils.i("獲取時間从" + lastTime + "到" + endTime + "点");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private ImageView icon_phone;
	boolean isLine = false;

	/**
	 * Shows the unread badge when the store counts any push messages for the current holder.
	 */
	private void refreshMsgTag()
	{
		DBAdapter db = new DBAdapter(getActivity());
		db.open();
		if (db.getAllPushMsgCount(App.getHolder(getActivity()).getHolderId()) > 0)
		{
			ivUnReadTag.setVisibility(View.VISIBLE);
		}
		else
		{
			ivUnReadTag.setVisibility(View.INVISIBLE);
		}
		db.close();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		// Once the push service binds, the listener is registered so receivedMessage gets
		// messages; on disconnect only the binder is dropped.
		mPushBinder = new PushBinder(service);
		mPushBinder.registerPushListener(mPushListener);
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		mPushBinder = null;
	}

	private void releaseBinder()
	{
		if (mPushBinder != null)
		{
			mPushBinder.unregisterPushListener(mPushListener);
			mPushBinder = null;
		}
	}

	/**
	 * Plays the recording named by the push data. The file name is the text after the last "/" of
	 * the URL, cached in the Voice folder under CommonUtils.getDir; a cached file plays at once,
	 * otherwise it is downloaded there first. The player is released on completion, on download
	 * failure or when the URL is empty.
	 */
	private void playRecord(PushMessageData bean)
	{
		final MediaPlayer mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				mp.release();
			}
		});
		try
		{
			String netPath = App.RecordRoot + bean.getTapeurl();
			// A missing tapeurl, or one that leaves the URL equal to App.RecordRoot, stops here
			// with a toast.
			if (bean.getTapeurl() == null || netPath.equals(App.RecordRoot))
			{
				ToastUtil.toastShort(getActivity(), "下载失败,请稍候重试!");
				if (adPlaying != null)
					adPlaying.stop();
				mediaPlayer.release();
				return;
			}
			// Example: a tapeurl of "a/b.amr" gives the file name "b.amr".
			String fileName = netPath.substring(netPath.lastIndexOf("/") + 1, netPath.length());
			localPath = CommonUtils.getDir(getActivity()) + "/Voice/" + fileName;
			mediaPlayer.reset();
			if (new File(localPath).exists())
			{
				mediaPlayer.setDataSource(localPath);
				mediaPlayer.prepare();
				mediaPlayer.start();
			}
			else
			{
				File file = new File(localPath);
				FileApi.downloadFile(new BaseApi.Callback()
				{
					@Override
					public void onSuccess(Object result, int apiInt, Object tag)
					{
						try
						{
							mediaPlayer.setDataSource(localPath);
							mediaPlayer.prepare();
							mediaPlayer.start();
						}
						catch (IllegalArgumentException e)
						{
							e.printStackTrace();
						}
						catch (SecurityException e)
						{
							e.printStackTrace();
						}
						catch (IllegalStateException e)
						{
							e.printStackTrace();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void onStart(int apiInt, Object tag)
					{
					}

					@Override
					public void onLoading(long total, long current, int apiInt, Object tag)
					{
					}

					@Override
					public void onFailure(int error, int apiInt, Object tag)
					{
						mediaPlayer.release();
					}
				}, netPath, localPath);
			}
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Path of the latest recording; the download callback reads it when the file arrives.
	 */
	String localPath;

	private void checkUpdate()
	{
		// The reply goes to onSuccess with the version data.
		SWHttpApi.checkUpdate(callBack, CommonUtils.getVersionCode(getActivity()));
	}

	protected String pPrevDate;

	private void initMap()
	{
		// Starts at zoom 16 with the built-in zoom buttons hidden.
		float zoom = 16.0f;
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(zoom).build()));
		mapView.showZoomControls(false);
	}

	/**
	 * GPS on, full address, bd09ll coordinates to match the Baidu map, a scan every 15000 ms and
	 * no cached fixes; initLocation must run before startLocation.
	 */
	private void initLocation()
	{
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(15000);
		option.disableCache(true);
		locationClient.setLocOption(option);
		locationClient.setForBaiduMap(true);
	}

	private void startLocation()
	{
		locationClient.start();
		locationClient.requestLocation();
	}

	BDLocationListener bdLocationListener = new BDLocationListener()
	{
		@Override
		public void onReceivePoi(BDLocation arg0)
		{
			setMapCenter(arg0);
		}

		@Override
		public void onReceiveLocation(BDLocation arg0)
		{
			setMapCenter(arg0);
		}
	};

	/**
	 * Called on the location client's thread. It stores the fix and stops the client after the
	 * first usable one, so locating happens once. On the UI thread it resets the zoom to 16 and
	 * centres on the device only when no positions are shown, so loaded data stays in view.
	 * Latitude or longitude 0 counts as no fix.
	 */
	private void setMapCenter(BDLocation location)
	{
		if (location == null)
		{
			return;
		}
		final double lat = location.getLatitude();
		final double lon = location.getLongitude();
		if (lat == 0 || lon == 0)
		{
			return;
		}
		currentLocation = new LatLng(lat, lon);
		if (locationClient != null)
			locationClient.stop();

		if (getActivity() != null && !getActivity().isFinishing())
		{
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						if (getActivity() != null && !getActivity().isFinishing() && mapView != null)
						{
							mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(16)
									.build()));
							if (localPositions == null || localPositions.size() == 0)
							{
								MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(currentLocation);
								mBaiduMap.animateMapStatus(mapStatusUpdate);
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Marker icons, created once per fragment and recycled in onDestroyView: male or female for
	 * the newest point, start and end for tracks, lbs for cell points and gps for the rest.
	 */
	BitmapDescriptor maleBitmap = BitmapDescriptorFactory.fromResource(R.drawable.new_position_icon_max_g);
	BitmapDescriptor femaleBitmap = BitmapDescriptorFactory.fromResource(R.drawable.new_position_icon_max_m);
	BitmapDescriptor startBitmap = BitmapDescriptorFactory.fromResource(R.drawable.start_point);
	BitmapDescriptor endBitmap = BitmapDescriptorFactory.fromResource(R.drawable.end_point);
	BitmapDescriptor lbsBitmap = BitmapDescriptorFactory.fromResource(R.drawable.new_position_icon_lbs);
	BitmapDescriptor gpsBitmap = BitmapDescriptorFactory.fromResource(R.drawable.new_position_icon);

	/**
	 * For today only, adds one marker per point, z-index equal to its index. The newest point gets
	 * the large icon and an open info window; holder sex null or "male" picks the male icon, any
	 * other value the female icon. Other points use the gps icon for mode "0" and the lbs icon
	 * otherwise.
	 */
	private void addOverlays()
	{
		if (isChoiceCurrentDay)
		{
			String sex = App.getHolder(getActivity()).getSex();
			for (int i = 0; i < localPositions.size(); i++)
			{
				HolderPositionDto data = localPositions.get(i);
				LatLng latlng = new LatLng(data.getLatitude(), data.getLongitude());
				OverlayOptions options;
				if (i == localPositions.size() - 1)
				{
					if (sex != null && !sex.equals("male"))
					{
						options = new MarkerOptions().position(latlng).icon(femaleBitmap).zIndex(i).draggable(true);
					}
					else
					{
						options = new MarkerOptions().position(latlng).icon(maleBitmap).zIndex(i).draggable(true);
					}
					mBaiduMap.addOverlay(options);

					InfoWindow oneInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(showInfo(localPositions
							.get(i))), latlng, -maxHeight, listener);
					mBaiduMap.showInfoWindow(oneInfoWindow);
				}
				else
				{
					if (data.getLocationMode().equals("0"))
					{
						options = new MarkerOptions().position(latlng).icon(gpsBitmap).zIndex(i).draggable(true);
					}
					else
					{
						options = new MarkerOptions().position(latlng).icon(lbsBitmap).zIndex(i).draggable(true);
					}
					mBaiduMap.addOverlay(options);
				}
			}
		}
	}

	/**
	 * Tapping an info window hides it.
	 */
	InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener()
	{
		public void onInfoWindowClick()
		{
			mBaiduMap.hideInfoWindow();
		}
	};

	GeofenceClient geofenceClient;

	/**
	 * Removes every overlay and stops playback, enabling the seek bar and hiding the time label.
	 * The play icon is restored even when mapView is null.
	 */
	private void clearMapView()
	{
		btn_seek_player.setImageResource(R.drawable.home_palyer_icon);
		if (mapView != null)
		{
			mapView.getMap().clear();
			if (playerThread != null)
			{
				playerThread.mStop = true;
				playerThread = null;
				seekBar.setEnabled(true);
				if (tvShowTime.getVisibility() == View.VISIBLE)
				{
					tvShowTime.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Prepares the map for a point, the newest one from both callers. Today: centre on it, clear
	 * the map and, for mode "1", draw a 250 m circle. Past day: clear the map, then hand two or
	 * more points to zoomHandler, or show a single point with the end icon and its info window.
	 * With no points, a toast.
	 */
	private void addCustomMapView(HolderPositionDto hoderPositionDto)
	{
		double currentX = hoderPositionDto.getLatitude();
		double currentY = hoderPositionDto.getLongitude();
		LatLng latlng = new LatLng(currentX, currentY);
		if (isChoiceCurrentDay)
		{
			if (localPositions != null && localPositions.size() > 0)
			{
				MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(latlng);
				mBaiduMap.setMapStatus(mapStatusUpdate);
				mBaiduMap.clear();
				if (hoderPositionDto.getLocationMode().equals("1"))
				{
					OverlayOptions ooCircle = new CircleOptions().fillColor(0x204169E1).center(latlng)
							.stroke(new Stroke(2, 0x904169E1)).radius(250);
					mBaiduMap.addOverlay(ooCircle);
				}

			}
			else
			{
				Toast.makeText(getActivity(), getString(R.string.location_no_data), Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			mBaiduMap.clear();
			if (localPositions != null && localPositions.size() > 1)
			{
				// Sent as a message, the drawing runs in a later turn of the main loop, after the
				// current call chain returns.
				Message msg = zoomHandler.obtainMessage();
				msg.obj = localPositions;
				msg.what = 1;
				zoomHandler.sendMessage(msg);
			}
			else if (localPositions != null && localPositions.size() == 1)
			{
				MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(latlng);
				mBaiduMap.setMapStatus(mapStatusUpdate);
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(16).build()));
				OverlayOptions ooA = new MarkerOptions().position(latlng).icon(endBitmap).zIndex(0).draggable(true);

				hfMarker = (Marker) (mBaiduMap.addOverlay(ooA));

				InfoWindow oneInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(showInfo(localPositions
						.get(0))), latlng, -startHeight, listener);
				mBaiduMap.showInfoWindow(oneInfoWindow);
			}
			else
			{
				Toast.makeText(getActivity(), getString(R.string.location_no_data), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Draws a past day's track: the start icon on the first point, the end icon on the last and
	 * lbs or gps between them, through MyOverlayManager, which takes over marker clicks and zooms
	 * to fit. With the "isline" preference on, the markers are cleared and a polyline is drawn,
	 * plus start and end markers. isLine records the mode drawn, for onResume to compare.
	 */
	Handler zoomHandler = new Handler()
	{
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg)
		{
			if (msg.obj != null)
			{
				// The list sent in the message, the localPositions object at send time.
				List<HolderPositionDto> localPositions = (List<HolderPositionDto>) msg.obj;
				List<OverlayOptions> optionsList = new ArrayList<OverlayOptions>();
				int i;
				for (i = 0; i < localPositions.size(); i++)
				{
					HolderPositionDto data = localPositions.get(i);
					LatLng latLng = new LatLng(data.getLatitude(), data.getLongitude());
					OverlayOptions hfOptions;
					if (i == 0)
					{
						hfOptions = new MarkerOptions().position(latLng).zIndex(i).icon(startBitmap);
					}
					else if (i == localPositions.size() - 1)
					{
						hfOptions = new MarkerOptions().position(latLng).zIndex(i).icon(endBitmap);
					}
					else
					{
						if (data.getLocationMode().equals("1"))
						{
							hfOptions = new MarkerOptions().position(latLng).zIndex(i).icon(lbsBitmap);
						}
						else
						{
							hfOptions = new MarkerOptions().position(latLng).zIndex(i).icon(gpsBitmap);
						}

					}
					optionsList.add(hfOptions);
				}
				overlayManager = new MyOverlayManager(mBaiduMap, getActivity());
				overlayManager.setData(optionsList, localPositions, startHeight, smallHeight);
				mBaiduMap.setOnMarkerClickListener(overlayManager);
				overlayManager.addToMap();
				overlayManager.zoomToSpan();
				if (!isChoiceCurrentDay)
				{
					isLine = getActivity().getSharedPreferences("capsuleset", Context.MODE_PRIVATE).getBoolean(
							"isline", false);
					if (isLine)
					{

						mBaiduMap.clear();
						List<LatLng> points = new ArrayList<LatLng>();
						for (i = 0; i < localPositions.size(); i++)
						{
							LatLng p = new LatLng(localPositions.get(i).getLatitude(), localPositions.get(i)
									.getLongitude());
							points.add(p);
						}
						OverlayOptions ooPolyline = new PolylineOptions().width(10).color(0xAA0E24F3).points(points);
						mBaiduMap.addOverlay(ooPolyline);
						if (localPositions.size() > 1)
						{
							LatLng slatLng = new LatLng(localPositions.get(0).getLatitude(), localPositions.get(0)
									.getLongitude());
							OverlayOptions sOptions = new MarkerOptions().position(slatLng).zIndex(0)
									.icon(startBitmap);
							sMark = (Marker) mBaiduMap.addOverlay(sOptions);

							LatLng elatLng = new LatLng(localPositions.get(localPositions.size() - 1).getLatitude(),
									localPositions.get(localPositions.size() - 1).getLongitude());
							OverlayOptions eOptions = new MarkerOptions().position(elatLng)
									.zIndex(localPositions.size() - 1).icon(endBitmap);
							eMark = (Marker) mBaiduMap.addOverlay(eOptions);
						}

					}
				}
			}
		}
	};

	/**
	 * Writes positions to the store on its own thread so the main thread is not blocked. inserSQ
	 * passes a copy, so later changes to localPositions do not reach it.
	 */
	private class InsertThead extends Thread
	{
		List<HolderPositionDto> iLocalPositions;
		public InsertThead(List<HolderPositionDto> iLocalPositions)
		{
			this.iLocalPositions = iLocalPositions;
		}

		@Override
		public void run()
		{
			DBAdapter db = new DBAdapter(getActivity());
			db.open();
			db.addPositions(iLocalPositions);
			LogUtils.i("插入数据库成功");
			if (db != null)
				db.close();
		}
	}



	/**
	 * Merges list into localPositions, then drops points, saves and draws. With insert and an
	 * existing list the points are appended; with no list a copy is taken; with insert false and
	 * an existing list, localPositions already holds the points. An empty list only clears the
	 * map.
	 */
	private void initOverlay(List<HolderPositionDto> list, boolean insert)
	{
		clearMapView();
		if (list.size() > 0)
		{
			int dis = 250;
			double degToMeter = 111319.49079327358;

			// 250 米对应的坐标缓冲范围（坐标放大 1E7 倍）
			int buf = (int) (dis * 1E07 / degToMeter);
			  
			if (insert && localPositions != null)
			{
					localPositions.addAll(list);
			}
			else if (localPositions == null)
			{
				localPositions = new ArrayList<HolderPositionDto>(list);
			}

			List<HolderPositionDto> fcdel = new ArrayList<HolderPositionDto>();
			List<HolderPositionDto> fc = new ArrayList<HolderPositionDto>();
			List<Position> spector = new LinkedList<Position>();
			Position last = null, cur;
			// Walks newest first, so last is the kept point just after the current one in time.
			// Cell points (mode "1") equal to it are dropped, except the two newest points when
			// today is shown. Points with no address are dropped in every case.
			for (int i = localPositions.size() - 1; i >= 0; i--)
			{
				HolderPositionDto dto = localPositions.get(i);
				int x = (int) (dto.getLatitude() * 1E07);
				int y = (int) (dto.getLongitude() * 1E07);
				cur = new Position(x, y);
				cur.setBuffer(buf);
				boolean isThrid;
				
				if(localPositions.size() - 1 -i>1){
					
				}
				if (isChoiceCurrentDay)
				{
					// Example with 5 points on today: i = 4 and i = 3 are 0 and 1 from the end, so
					// isThrid is false; from i = 2 on it is true.
					if(localPositions.size() - 1 -i>1){
						isThrid=true;
					}else{
						isThrid=false;
					}
				}
				else
				{
					isThrid = true;
				}
				if (isThrid && dto.getLocationMode().equals("1"))
				{
					if (cur.equals(last))
					{
						// 与上一个保留点位置相同的基站点被移除
						fcdel.add(dto);
						continue;
					}
				}
				if (dto.getAddress() != null && !dto.getAddress().equals(""))
				{

					last = cur;
					spector.add(cur);
					fc.add(dto);
					Log.e("------", fc.size() + "  时间：" + dto.getDate());
				}
				else
				{
					fcdel.add(dto);
					continue;
				}
			}
			fc = changeWeizhi(fc);
			LogUtils.i("共有：" + localPositions.size() + "个");
			LogUtils.i("需要清除：" + fcdel.size() + "个");
			LogUtils.i("保留了：" + fc.size() + "个");
			// Saving comes before removal, so the store also keeps the points dropped from the
			// map.
			if (insert)
			inserSQ(localPositions);
			localPositions.removeAll(fcdel);
			LogUtils.i("将" + localPositions.size() + "条数据添加到地图");
			// The last point stays the newest kept point, drawn by addCustomMapView and then
			// addOverlays.
			if (localPositions.size() > 0)
			{
				addCustomMapView(localPositions.get(localPositions.size() - 1));
				addOverlays(); // 添加overlayer
			}
		}
	}

	/**
	 * Copies the list and saves it on an InsertThead.
	 */
	private void inserSQ(List<HolderPositionDto> localPositions)
	{
		List<HolderPositionDto> items = new ArrayList<HolderPositionDto>();
		for (int i = 0; i < localPositions.size(); i++)
		{
			items.add(localPositions.get(i));
		}
		new InsertThead(items).start();
	}

	/**
	 * Large marker bitmap by holder sex: "male" or null gives the male icon, any other value the
	 * female one.
	 */
	private Bitmap getOnBitmap()
	{
		Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.new_position_icon_max_g);
		String sex = App.getHolder(getActivity()).getSex();
		if (sex != null && !sex.equals("male"))
		{
			background = BitmapFactory.decodeResource(getResources(), R.drawable.new_position_icon_max_m);
		}
		else
		{
			background = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.new_position_icon_max_g);
		}
		return background;
	}

	/**
	 * Moves the single playback marker to data. The previous hfMarker is removed first, and the
	 * icon is built only once in mMaxHead. Unless isPasue is set, the bar moves to the point's
	 * minute; with playback running, onProgressChanged then only updates the label, since isMoveUp
	 * is false.
	 */
	private void addPlayerOverlay(HolderPositionDto data, int index, boolean isPasue)
	{
		if (hfMarker != null)
		{
			hfMarker.remove();
		}
		if (mMaxHead == null)
		{
			mMaxHead = BitmapDescriptorFactory.fromBitmap(getOnBitmap());
		}
		LatLng position = new LatLng(data.getLatitude(), data.getLongitude());
		OverlayOptions options = new MarkerOptions().position(position).icon(mMaxHead).zIndex(0).draggable(true);
		hfMarker = (Marker) (mBaiduMap.addOverlay(options));
		InfoWindow mInfoWindow = new InfoWindow(showInfo(data), position, -maxHeight);
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(position);
		mBaiduMap.animateMapStatus(mapStatusUpdate);
		mBaiduMap.showInfoWindow(mInfoWindow);
		if (!isPasue)
		{
			Date d;
			try
			{
				d = sdf.parse(data.getDate());
				int progress = CommonUtils.getDateMinValue(d);
				seekBar.setProgress(progress);
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}

		}
	}

	BitmapDescriptor mMaxHead;
	MyTrackInfoWindow overlay;

	/**
	 * Builds the info-window view. Mode "0" shows the GPS icon and precise text, and other modes
	 * the wifi icon and approximate text. Battery steps by ten: 0–10 charge_1, 11–20 charge_2, up
	 * to 91–100 charge_10; values below 0 or above 100 also give charge_10. Example: 35 gives
	 * charge_4.
	 */
	public View showInfo(final HolderPositionDto data)
	{
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.map_pop_view, null);
		TextView tvAddress = (TextView) view.findViewById(R.id.map_pop_view_name);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_content);
		TextView tvDate = (TextView) view.findViewById(R.id.map_pop_view_date);
		ImageView btnType = (ImageView) view.findViewById(R.id.location_type);
		ImageView electric = (ImageView) view.findViewById(R.id.pop_electric_image);
		TextView tv_jingdu = (TextView) view.findViewById(R.id.tv_jingdu);
		if (data.getLocationMode().equals("0"))
		{
			btnType.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.gps_icon));
			tv_jingdu.setText(R.string.location_jqdw);
		}
		else
		{
			btnType.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.wifi_icon));
			tv_jingdu.setText(R.string.location_mhdw);
		}
		CommonUtils.setTextView(tvDate, data.getDate(), getActivity());
		int value = data.getElectric();
		if (value >= 0 && value <= 10)
		{
			electric.setImageResource(R.drawable.charge_1);
		}
		else if (value > 10 && value <= 20)
		{
			electric.setImageResource(R.drawable.charge_2);
		}
		else if (value > 20 && value <= 30)
		{
			electric.setImageResource(R.drawable.charge_3);
		}
		else if (value > 30 && value <= 40)
		{
			electric.setImageResource(R.drawable.charge_4);
		}
		else if (value > 40 && value <= 50)
		{
			electric.setImageResource(R.drawable.charge_5);
		}
		else if (value > 50 && value <= 60)
		{
			electric.setImageResource(R.drawable.charge_6);
		}
		else if (value > 60 && value <= 70)
		{
			electric.setImageResource(R.drawable.charge_7);
		}
		else if (value > 70 && value <= 80)
		{
			electric.setImageResource(R.drawable.charge_8);
		}
		else if (value > 80 && value <= 90)
		{
			electric.setImageResource(R.drawable.charge_9);
		}
		else if (value > 90 && value <= 100)
		{
			electric.setImageResource(R.drawable.charge_10);
		}
		else
		{
			electric.setImageResource(R.drawable.charge_10);
		}
		tvAddress.setText(data.getAddress());
		return view;
	}

	private List<HolderBean> initHolderData()
	{
		DBAdapter db = new DBAdapter(getActivity());
		db.open();
		List<HolderBean> lists = db.getHolders();
		// Stored holders are reordered by SlidingMenuFragment.changeIndexByCruuent before display.
		lists = SlidingMenuFragment.changeIndexByCruuent(lists, db, getActivity());
		db.close();
		return lists;
	}

	private void initHolder()
	{
		List<HolderBean> lists = initHolderData();
		// The strip is rebuilt from the store, and hidden when there are no holders.
		if (lists.size() > 0)
		{
			gv_head.setVisibility(View.VISIBLE);
			adapter = new HeadAdapter(lists, getActivity());
			gv_head.setAdapter(adapter);
		}
		else
		{
			gv_head.setVisibility(View.GONE);
		}
	}

	/**
	 * Switches the shown day. Playback stops first, and going from a past day back to today
	 * removes the track overlay and restores markerClickListener. Future days are refused with
	 * date_hint, and days whose betweenTime is above 60 with main_between_s.
	 */
	class calendarItemClickListener implements CalendarView.OnItemClickListener
	{
		@Override
		public void OnItemClick(Date date)
		{
			if (playerThread != null)
			{
				playerThread.mStop = true;
				playerThread = null;
				seekBar.setEnabled(true);
				if (tvShowTime.getVisibility() == View.VISIBLE)
				{
					tvShowTime.setVisibility(View.INVISIBLE);
				}
				btn_seek_player.setImageResource(R.drawable.home_palyer_icon);
			}
			if (overlay != null)
			{
				mapView.getMap().clear();
			}
			boolean isDay = CommonUtils.getNowDateYMD().equals(CommonUtils.getNowDateYMD(date));
			if (!isChoiceCurrentDay && isDay)
			{
				if (overlayManager != null)
					overlayManager.removeFromMap();
				mBaiduMap.setOnMarkerClickListener(markerClickListener);
			}
			if (isDay)
			{
				// 24 × 60 − 1 = 1439, the last minute of a day.
				seekBar.setMax(24 * 60 - 1);
			}
			Date date1 = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

			if (date.getTime() < date1.getTime() || isDay)
			{
				isChoiceCurrentDay = isDay;
				clearMapView();
				if (CommonUtils.betweenTime(sdf.format(date1), sdf.format(date)) <= 60)
				{
					LogUtils.i("日期切换:选择的日期" + CommonUtils.getDateEnd(date));
					if (isDay)
					{
						currentSeekBarValue = CommonUtils.getDateMinValue(new Date());
						if (seekbarLayout.getVisibility() == View.VISIBLE)
						{
							startAnimOutSeekBar();
						}
					}
					else
					{
						// A past day can be shown up to 23:59.
						currentSeekBarValue = 1439;
						if (seekbarLayout.getVisibility() == View.GONE)
							startAnimInSeekBar();
					}
					nowDate = CommonUtils.getNowDateYMD(date);
					String start = nowDate + " 00:00:00";
					String end = nowDate + " " + CommonUtils.getMinByInt(currentSeekBarValue);
					// Reset so the new day's points replace the old ones.
					localPositions = null;
					// An unchanged progress fires no change event, so the load starts directly;
					// otherwise refreshSeekBar fires onProgressChanged, which loads.
					if (currentSeekBarValue == seekBar.getProgress())
					{
						getMapData(start, end, false);
					}
					else
					{
						refreshSeekBar(currentSeekBarValue);
					}
					DateService serv = new DateService(getActivity());
					serv.findBySelectedDate(nowDate);
					if (isDay)
					{
						mTitleTv.setText(R.string.home_today);
					}
					else
					{
						mTitleTv.setText(nowDate);
					}
					calendarPopWindow.dismiss();
				}
				else
				{
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.main_between_s),
							Toast.LENGTH_SHORT).show();
				}
			}
			else
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.date_hint),
						Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Made by zoomHandler for past-day tracks and removed when today is picked again.
	 */
	MyOverlayManager overlayManager;

}
