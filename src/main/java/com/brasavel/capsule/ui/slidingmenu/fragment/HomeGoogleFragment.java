package com.brasavel.capsule.ui.slidingmenu.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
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

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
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
import com.brasavel.capsule.ui.adapter.HeadAdapter;
import com.brasavel.capsule.ui.adapter.MapPopviewAdapter;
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

public class HomeGoogleFragment extends Fragment implements BaseApi.Callback, PushListener.PushCallback,
		ServiceConnection, LocationListener, GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {
	private boolean isShowPop = false;
	/** 当天位置点 */
	public static List<HolderPositionDto> localPositions;
	/** 是否选择了当天 */
	public static boolean isChoiceCurrentDay = true;
	/** 是否正在回放 */
	public static boolean isHuifang = false;
	AnimationDrawable adPlaying;
	Timer animTimer;
	private BaseApi.Callback callBack;
	private int currentSeekBarValue;
	private ZProgressHUD hud;
	private boolean isDayFirst;
	private ImageView leftButton;
	private ImageView rightButton;
	private SlidingMenuFragment leftFragment;
	protected String pPrevDate;
	PlayerThread playerThread;
	TimerTask refreshPositionTask;
	private SeekBar seekBar;
	private TextView tvShowTime;
	public boolean stopAnimByPush;
	private int operateType = 0;
	DecimalFormat df = new DecimalFormat("#.#");
	private boolean isAvatar = false;
	// 日历设置
	/** 日历 */
	private CalendarView calendar;
	/** 日历布局对象 */
	private View calendarview;
	/** 日历弹出窗口 */
	private PopupWindow calendarPopWindow;

	/** 日历控件 */
	TextView calendarCenter;
	ImageView calendarLeft;
	ImageView calendarRight;

	/** 定位当前坐标 */
	public static LatLng currentLocation;
	private ImageView ivLocation;
	private ImageView icon_phone;
	private LinearLayout ll_location_where;
	private LinearLayout ll_call_phone;
	private ImageView iv_bottom_line;
	private TextView tv_location;
	private HorizontalListView gv_head;

	/** 当前日期 */
	private String nowDate = CommonUtils.getNowDateYMD(new Date());
	Date date;

	/** Map标题 **/
	private TextView mTitleTv;
	/**
	 * MapView needs every lifecycle call forwarded from this fragment: onCreate, onResume,
	 * onPause, onDestroy, onSaveInstanceState and onLowMemory.
	 */
	private MapView mapView;

	private ImageView iv_maptype;
	/** 刷新任务 */
	private Timer timer;

	GoogleMap googleMap;
	public static String GOOGLE_PLAY_STORE_PACKAGE_NAME = "com.android.vending";
	public static String GOOGLE_PLAY_SERVICE_FRAMEWORK_PACKAGE_NAME = "com.google.android.gms";
	/**
	 * 播放热点或者播放结束回调Handler
	 * */
	private Handler playhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Drawing is skipped while the activity is finishing.
				if (getActivity() != null && getActivity().isFinishing()) {
					return;
				} else {
					// The index is checked again here, because the list can change between posting
					// and handling.
					int isCurrentIndex = msg.getData().getInt("index");
					if (localPositions != null && localPositions.size() > isCurrentIndex) {
						addPlayerOverlay(localPositions.get(isCurrentIndex), isCurrentIndex, false);
					} else {
						if (tvShowTime.getVisibility() == View.VISIBLE) {
							tvShowTime.setVisibility(View.INVISIBLE);
						}
						seekBar.setEnabled(true);
						playerThread.mStop = true;
						isHuifang = false;
						playerThread = null;
						if (hfMarker != null) {
							hfMarker.remove();
						}
						btn_seek_player.setImageResource(R.drawable.home_palyer_icon);
						Toast.makeText(getActivity(), getString(R.string.home_player_finish), Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			case 1:
				if (tvShowTime.getVisibility() == View.VISIBLE) {
					tvShowTime.setVisibility(View.INVISIBLE);
				}
				seekBar.setEnabled(true);
				playerThread.mStop = true;
				isHuifang = false;
				playerThread = null;

				if (hfMarker != null) {
					hfMarker.remove();
				}
				btn_seek_player.setImageResource(R.drawable.home_palyer_icon);
				Toast.makeText(getActivity(), getString(R.string.home_player_finish), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	public int[] widthHeight;

	public static HomeGoogleFragment newInstance(Bundle bundle) {
		HomeGoogleFragment fragment = new HomeGoogleFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private View myView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		myView = inflater.inflate(R.layout.ac_homegoogle_activity, null);
		// sdf parses point times in addPlayerOverlay, so it must exist before playback can start.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// 初始化.宽度，高度
		widthHeight = CommonUtils.getWidthHeight(getActivity());

		// The listener must exist before onServiceConnected registers it with the binder.
		mPushListener = new PushListener(this);

		App.setHomeGoogleActivity(this);
		callBack = this;
		hud = new ZProgressHUD(getActivity());

		// 初始化控件
		findID(savedInstanceState);
		// 初始化控件监听
		setListen();

		// 初始化当前胶囊
		initHolder();
		checkUpdate();
		// 注册广播
		mRegisterReceiver();

		return myView;
	}

	private void locationInit() {

	}

	public TimerTask animRecordTask, animLocationTask;

	/**
	 * Both countdown tasks are cancelled here; the broadcast receiver is released because it was
	 * registered in onCreateView.
	 */
	@Override
	public void onDestroyView() {

		super.onDestroyView();
		// 反注册广播
		mUnRegisterReceiver();
		// 定位和录音定时器
		if (animRecordTask != null) {
			animRecordTask.cancel();
		}
		if (animLocationTask != null) {
			animLocationTask.cancel();
		}
		stopPeriodicUpdates();
	}

	/**
	 * Past days show the seek bar; today shows the location bar instead.
	 */
	private void startAnimInSeekBar() {
		seekbarLayout.setVisibility(View.VISIBLE);
		seekbar_layout.setVisibility(View.VISIBLE);
		ll_bottom_bg.setVisibility(View.GONE);

		Animation mHiddenAction = AnimationUtils.loadAnimation(getActivity(), R.anim.location_right_out);
		mHiddenAction.setFillEnabled(true);// 使其可以完成动画结束状态
		ll_bottom_bg.startAnimation(mHiddenAction);

		Animation mShowAction = AnimationUtils.loadAnimation(getActivity(), R.anim.main_progress_left_in);
		mShowAction.setFillEnabled(true);// 使其可以完成动画结束状态
		seekbarLayout.startAnimation(mShowAction);
	}

	private void startAnimOutSeekBar() {
		seekbarLayout.setVisibility(View.GONE);
		seekbar_layout.setVisibility(View.GONE);
		ll_bottom_bg.setVisibility(View.VISIBLE);

		Animation mHiddenAction = AnimationUtils.loadAnimation(getActivity(), R.anim.main_progress_right_out);
		mHiddenAction.setFillEnabled(true);// 使其可以完成动画结束状态
		seekbarLayout.startAnimation(mHiddenAction);

		Animation mShowAction = AnimationUtils.loadAnimation(getActivity(), R.anim.location_left_in);
		mShowAction.setFillEnabled(true);// 使其可以完成动画结束状态
		ll_bottom_bg.startAnimation(mShowAction);
	}

	private void initCalendarPop() {
		calendarPopWindow = new PopupWindow();
		calendarview = LayoutInflater.from(getActivity()).inflate(R.layout.view_caleander, null);
		calendarPopWindow = new PopupWindow(calendarview, getActivity().getWindowManager().getDefaultDisplay()
				.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);

		calendarPopWindow.setAnimationStyle(R.style.MyPopwindowCenter);
		calendarPopWindow.setFocusable(true);
		calendarPopWindow.setOutsideTouchable(true);
		calendarPopWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (calendarPopWindow.isShowing()) {
					calendarPopWindow.dismiss();
				}
				return true;
			}
		});
		// 实例化
		date = new Date();
		calendarCenter = (TextView) calendarview.findViewById(R.id.calendarCenter);
		calendarLeft = (ImageView) calendarview.findViewById(R.id.calendarLeft);
		calendarRight = (ImageView) calendarview.findViewById(R.id.calendarRight);
		calendar = (CalendarView) calendarview.findViewById(R.id.calendar);
		calendarLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				calendar.clickLeftMonth();
				calendarCenter.setText(calendar.getYearAndmonth());
				// Date.getYear() counts from 1900, hence the + 1900. The right arrow is shown only
				// while the displayed month is before the current one.
				if (calendar.getYear() < date.getYear() + 1900) {
					calendarRight.setVisibility(View.VISIBLE);
				} else if (calendar.getYear() == date.getYear() + 1900) {
					if (calendar.getmonth() < date.getMonth()) {
						calendarRight.setVisibility(View.VISIBLE);
					} else {
						calendarRight.setVisibility(View.GONE);
					}
				} else {
					calendarRight.setVisibility(View.GONE);
				}
			}
		});
		calendarRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				calendar.clickRightMonth();
				calendarCenter.setText(calendar.getYearAndmonth());
				if (calendar.getYear() > date.getYear() + 1900) {
					calendarRight.setVisibility(View.GONE);
				} else if (calendar.getYear() == date.getYear() + 1900) {
					if (calendar.getmonth() >= date.getMonth()) {
						calendarRight.setVisibility(View.GONE);
					} else {
						calendarRight.setVisibility(View.VISIBLE);
					}
				} else {
					calendarRight.setVisibility(View.VISIBLE);
				}

			}
		});

		// 日历单击事件
		calendar.setOnItemClickListener(new calendarItemClickListener());
		// 设置中间月份和年
		calendarCenter.setText(calendar.getYearAndmonth());
	}

	class calendarItemClickListener implements CalendarView.OnItemClickListener {

		public void OnItemClick(Date date) {
			// 每次选中日期之后，停止播放热点的操作
			if (playerThread != null) {
				playerThread.mStop = true;
				playerThread.myresume();
				isHuifang = false;
				playerThread = null;
				seekBar.setEnabled(true);
				if (tvShowTime.getVisibility() == View.VISIBLE) {
					tvShowTime.setVisibility(View.INVISIBLE);
				}
				btn_seek_player.setImageResource(R.drawable.home_palyer_icon);
			}
			boolean isDay = CommonUtils.getNowDateYMD().equals(CommonUtils.getNowDateYMD(date));
			// 日期切换时隐藏弹出View
			if (marker != null) {
				marker.hideInfoWindow();
			}
			if (isDay) {
				// 1439 is the last minute of a day (24 * 60 - 1), so progress runs over the
				// minutes 0 to 1439.
				seekBar.setMax(1439);
			}
			// 新日期不能大于当前日期
			Date date1 = new Date();
			// 把Date转换成String类型的了
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			// Dates after the present moment are refused, except today itself.
			if (date.getTime() >= date1.getTime() && !isDay) {
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.date_hint),
						Toast.LENGTH_SHORT).show();
			} else {
				isChoiceCurrentDay = isDay;
				clearMapView();
				// 选择日期不能大于60天
				if (CommonUtils.betweenTime(sdf.format(date1), sdf.format(date)) > 60) {
					Toast.makeText(getActivity(),
							getActivity().getResources().getString(R.string.main_between_s), Toast.LENGTH_SHORT)
							.show();
					return;
				}
				LogUtils.i("日期切换:" + "选择的日期" + CommonUtils.getDateEnd(date));
				if (isDay) {
					currentSeekBarValue = CommonUtils.getDateMinValue(new Date());
					if (seekbarLayout.getVisibility() == View.VISIBLE) {
						startAnimOutSeekBar();
					}
				} else {
					// A past day is loaded up to its last minute.
					currentSeekBarValue = 1439;
					if (seekbarLayout.getVisibility() == View.GONE) {
						startAnimInSeekBar();
					}
				}
				nowDate = CommonUtils.getNowDateYMD(date);
				String start = nowDate + " 00:00:00";
				String end = nowDate + " " + CommonUtils.getMinByInt(currentSeekBarValue);
				// seekbar 恢复播放状态在重置 进度条，这样可以正常加载数据
				localPositions = null;

				// SeekBar does not call onProgressChanged when the value is unchanged, so in that
				// case the data is loaded directly. Otherwise refreshSeekBar moves the bar, and
				// the listener does the loading.
				if (currentSeekBarValue == seekBar.getProgress()) {
					getMapData(start, end, false);
				} else {
					refreshSeekBar(currentSeekBarValue);
				}
				DateService serv = new DateService(getActivity());
				serv.findBySelectedDate(nowDate);
				if (isDay) {
					mTitleTv.setText(R.string.home_today);
				} else {
					mTitleTv.setText(nowDate);
				}
				calendarPopWindow.dismiss();

			}

		}
	}

	/**
	 * 播放拖拽时候更新文字信息
	 * */
	private boolean isMoveUp = false;

	private void findID(Bundle savedInstanceState) {
		tvShowTime = (TextView) myView.findViewById(R.id.show_time_textview);
		seekBar = (SeekBar) myView.findViewById(R.id.home_seekbar);
		initCalendarPop();
		mapView = (MapView) myView.findViewById(R.id.mv_home_map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		// 标题
		mTitleTv = (TextView) myView.findViewById(R.id.tv_home_title);
		// 右边按钮
		rightButton = (ImageView) myView.findViewById(R.id.btn_home_right);
		// 定位ID
		ivLocation = (ImageView) myView.findViewById(R.id.location_button);
		// 定位Layout
		ll_location_where = (LinearLayout) myView.findViewById(R.id.ll_location_where);
		// 打电话图片
		icon_phone = (ImageView) myView.findViewById(R.id.icon_phone);
		// 打电话按钮
		ll_call_phone = (LinearLayout) myView.findViewById(R.id.ll_call_phone);
		// 打电话底部的白色线
		iv_bottom_line = (ImageView) myView.findViewById(R.id.iv_bottom_line);
		// 播放按钮
		btn_seek_player = (ImageButton) myView.findViewById(R.id.btn_seek_player);
		// 播放ProgressLayout
		seekbarLayout = (FrameLayout) myView.findViewById(R.id.seekbar_layout);
		// 切换地图
		iv_maptype = (ImageView) myView.findViewById(R.id.iv_maptype);

		ll_bottom_bg = (LinearLayout) myView.findViewById(R.id.ll_bottom_bg);
		seekbar_layout = (FrameLayout) myView.findViewById(R.id.seekbar_layout);
		gv_head = (HorizontalListView) myView.findViewById(R.id.gv_head);
		operateLayout = (FrameLayout) myView.findViewById(R.id.operate_layout);

		ivUnReadTag = (ImageView) myView.findViewById(R.id.home_msg_tag);
		tv_location = (TextView) myView.findViewById(R.id.tv_location);
	}

	private ImageView ivUnReadTag;
	// 顶部光标LAYOUT
	private FrameLayout operateLayout;

	HeadAdapter adapter;
	private ImageButton btn_seek_player;
	private FrameLayout seekbarLayout;

	private LinearLayout ll_bottom_bg;

	private FrameLayout seekbar_layout;

	/**
	 * Paired with mUnRegisterReceiver in onDestroyView, so the receiver lives exactly as long as
	 * the view.
	 */
	private void mRegisterReceiver() {
		new Intent(LOCATION_RECORD_INTENTFILET);
		IntentFilter intentFilter = new IntentFilter(LOCATION_RECORD_INTENTFILET);
		getActivity().registerReceiver(mReceiver, intentFilter);
		Log.d("HomeFragment", "广播已注册");
	}

	private void mUnRegisterReceiver() {
		if (mReceiver != null) {
			getActivity().unregisterReceiver(mReceiver);
			Log.d("HomeFragment", "广播已注销");
		}
	}

	public static final String LOCATION_RECORD_INTENTFILET = "android.home.location.record";
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			if (intent != null) {
				// getExtras() is read without a null check, so every sender must include the
				// "flag" extra. Flag 0 means a new position arrived: the location button and
				// countdown are reset and the newest points are loaded.
				if (intent.getExtras().getInt("flag") == 0) {
					if (ivLocation != null) {
						ivLocation.clearAnimation();
						ivLocation.setImageResource(R.drawable.home_location_icon);
						ivLocation.setEnabled(true);
						ll_location_where.setEnabled(true);
					}
					animPlayTime = 60;
					if (animLocationTask != null) {
						animLocationTask.cancel();
					}
					stopAnimByPush = false;
					tv_location.setText(R.string.location_zzbb);
					currentSeekBarValue = CommonUtils.getDateMinValue(new Date());
					refreshSeekBar(currentSeekBarValue);
					getLastTimeMapData();
					LogUtils.i("接受到推送到的最新位置点");
				} else if (intent.getExtras().getInt("flag") == 1) {
					animPlayTime = 60;
					if (animRecordTask != null) {
						animRecordTask.cancel();
					}
					stopAnimByPush = false;
				} else if (intent.getExtras().getInt("flag") == 2) {
					DBAdapter db = new DBAdapter(getActivity());
					db.open();
					int fre = intent.getExtras().getInt("fre");
					startTimerRefreh(fre);
					if (db.getHolders().size() > 0) {
						HolderBean bean = db.getHolders().get(0);
						// 修改当前胶囊
						db.updateCurrentHolder(bean);
						if (leftFragment != null) {
							leftFragment.updateUI();
						}
						initHolder();
						clearMapView();
						localPositions = null;
						if (CommonUtils.isToday(nowDate)) {
							getMapData(nowDate + " 00:00:00", CommonUtils.getDateFull(new Date()), true);
						} else {
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
							Date date;
							try {
								date = sdf.parse(nowDate);
								getMapData(nowDate + " 00:00:00", CommonUtils.getDateEnd(date), true);
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
						refreshMsgTag();
					} else {
						// 添加胶囊
						ShowNoCapsuleDialog();
					}
					db.close();
				} else if (intent.getExtras().getInt("flag") == 3) {// 切换用户
					// 清楚热点轨迹播放
					if (playerThread != null) {
						playerThread.mStop = true;
						playerThread.myresume();
						isHuifang = false;
						playerThread = null;
						seekBar.setEnabled(true);
						if (tvShowTime.getVisibility() == View.VISIBLE) {
							tvShowTime.setVisibility(View.INVISIBLE);
						}
					}
					// clearGoogleMap removes every marker, circle and line at once.
					clearGoogleMap();

					// Only a real user change resets the location button and loads the newest
					// points.
					if (intent.getExtras().containsKey("changeuser") && intent.getExtras().getBoolean("changeuser")) {
						if (ivLocation != null) {
							ivLocation.clearAnimation();
							ivLocation.setImageResource(R.drawable.home_location_icon);
							ivLocation.setEnabled(true);
							ll_location_where.setEnabled(true);
						}
						animPlayTime = 60;
						if (animLocationTask != null) {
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
					// 切换用户更新UI
					String type = intent.getExtras().getString("type");
					// Device type "1" hides the call button and its line.
					if (type != null && type.equals("1")) {
						ll_call_phone.setVisibility(View.GONE);
						iv_bottom_line.setVisibility(View.GONE);
					} else {
						ll_call_phone.setVisibility(View.VISIBLE);
						iv_bottom_line.setVisibility(View.VISIBLE);
					}
					db.getCurrentHolder();
					db.close();
					if (leftFragment != null) {
						leftFragment.updateUI();
					}
					clearMapView();
					localPositions = null;
					if (CommonUtils.isToday(nowDate)) {
						getMapData(nowDate + " 00:00:00", CommonUtils.getDateFull(new Date()), false);
					} else {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						Date date;
						try {
							date = sdf.parse(nowDate);
							getMapData(nowDate + " 00:00:00", CommonUtils.getDateEnd(date), false);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					initHolder();
					refreshMsgTag();
				} else if (intent.getExtras().getInt("flag") == 4) {
					int fre = intent.getExtras().getInt("fre");
					startTimerRefreh(fre);
				} else if (intent.getExtras().getInt("flag") == 5) {// 添加绑定胶囊之后更新ALL_DATA
					getHoldersList(getActivity());
				} else if (intent.getExtras().getInt("flag") == 6) {//注销关闭主界面
					getActivity().finish();
				}else if (intent.getExtras().getInt("flag") == 7) {//修改为不是我的胶囊
					initHolder();
				}
			}

		}
	};

	private void setListen() {
		ll_location_where.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (App.getHolder(getActivity()).getHolderId() != 0) {
					if (animTimer != null) {
						animTimer.cancel();
					}
					animTimer = new Timer();
					// 启动接受定时器
					if (animLocationTask != null) {
						animLocationTask.cancel();
					}
					// Counts animPlayTime down from 60, once a second after a 1 s delay. At 57 (3
					// s) it sends text 6, at 53 (7 s) text 0, and at 45 (15 s) text 1. At 0 (60
					// s), or when a push stops it, it sends timeout message 2.
					animLocationTask = new TimerTask() {
						@Override
						public void run() {
							animPlayTime--;
							if (animPlayTime == 0 || stopAnimByPush) {
								// This runs on the timer thread, so the UI is changed only through
								// handler.
								handler.sendEmptyMessage(2);
							} else {
								if (animPlayTime == 57) {
									handler.sendEmptyMessage(6);
								} else if (animPlayTime == 53) {
									handler.sendEmptyMessage(0);
								} else if (animPlayTime == 45) {
									handler.sendEmptyMessage(1);
								}
							}
						}
					};
					// operateType 0 selects the location wording in the SMS and in the failure
					// toast.
					operateType = 0;
					animTimer.schedule(animLocationTask, 1000, 1000);
					Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.location_anim);
					ivLocation.setImageResource(R.drawable.location_anim);
					ivLocation.startAnimation(animation);
					// The button stays disabled until a push, a timeout or a failure re-enables
					// it.
					ivLocation.setEnabled(false);
					ll_location_where.setEnabled(false);
					SWHttpApi.getLocationCode(callBack, App.getUser(getActivity()).getId() + "");
				} else {
					ShowNoCapsuleDialog();
				}
			}
		});
		ll_call_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callPhone();
			}
		});
		icon_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callPhone();
			}
		});

		btn_seek_player.setOnClickListener(onClickListener);

		seekBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Returning false leaves the touch to the SeekBar itself. isMoveAndUp stays false
				// until the finger is lifted.
				isMoveAndUp = false;
				if (arg1.getAction() == MotionEvent.ACTION_MOVE) {
					tvShowTime.setVisibility(View.VISIBLE);
					// Shows the first five characters of the time text for the dragged minute.
					tvShowTime.setText(CommonUtils.getMinByInt(seekBar.getProgress()).substring(0, 5));
					isMoveUp = true;

				} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
					if (playerThread != null) {
						if (!playerThread.mStop) {
							if (playerThread.suspendFlag) {
								if (tvShowTime.getVisibility() == View.INVISIBLE) {
									tvShowTime.setVisibility(View.VISIBLE);
								}
							}
						} else {
							tvShowTime.setVisibility(View.INVISIBLE);
						}
					} else {
						tvShowTime.setVisibility(View.INVISIBLE);
					}
					isMoveAndUp = true;
				}
				return false;
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBars, int progress, boolean fromUser) {
				// 播放热点状态的时候拖动进度条来修正播放文字数值.
				if (playerThread != null && !playerThread.mStop) {
					// isMoveUp is set only by a drag in the touch listener. The setProgress calls
					// made by addPlayerOverlay therefore never change the playback index.
					if (isMoveUp) {
						isMoveUp = false;
						int current = isIndex(progress);
						// -1 means no point lies at or after the chosen minute, so playback jumps
						// to the last point.
						if (current == -1) {
							playerThread.isCurrentIndex = localPositions.size() - 1;
						} else {
							playerThread.isCurrentIndex = current;
						}
					}
					if (tvShowTime.getVisibility() == View.INVISIBLE) {
						tvShowTime.setVisibility(View.VISIBLE);
					}
					tvShowTime.setText(CommonUtils.getMinByInt(seekBars.getProgress()).substring(0, 5));
				} else {
					// The bar may not pass currentSeekBarValue, the newest minute allowed. It is
					// pushed back to that limit, which calls this listener again with the limit.
					if (seekBars.getProgress() > currentSeekBarValue) {
						refreshSeekBar(currentSeekBarValue);
					} else {
						String end;
						LogUtils.i("时间段切换");
						if (progress >= 10) {
							end = " " + progress + ":00:00";
						} else {
							end = " 0" + progress + ":00:00";
						}
						String start = nowDate + " 00:00:00";
						// Any move of the bar reloads the whole range from midnight to the chosen
						// minute. For example, progress 630 is 10 h 30 min into the day.
						end = nowDate + " " + CommonUtils.getMinByInt(progress);
						clearMapView();
						localPositions = null;
						getMapData(start, end, false);
						isMoveUp = false;
						// This flag is set by the play button when it had to move the bar to the
						// end first, so playback starts only after that reload.
						if (isClikHuifang) {
							isClikHuifang = false;
							isHuifang();
						}
					}
				}
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				long holderId = App.getHolder(getActivity()).getHolderId();
				intent.putExtra("holderId", holderId);

				intent.setClass(getActivity(), MessageActivity.class);
				startActivity(intent);
			}
		});
		leftButton = (ImageView) myView.findViewById(R.id.btn_home_userinfo);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).toggle();
			}
		});

		mTitleTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 显示或隐藏日历
				if (calendarPopWindow.isShowing()) {
					calendarPopWindow.dismiss();
				} else {
					calendarPopWindow.showAsDropDown(arg0);
				}
			}
		});

		iv_maptype.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (googleMap != null) {
					if (googleMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
						googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
						iv_maptype.setImageResource(R.drawable.map_icon_layer_weixin);
					} else {
						googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						iv_maptype.setImageResource(R.drawable.map_icon_layer_normal);
					}
				}
			}
		});
	}

	/**
	 * Toggles playback. Without a thread it starts one, a suspended thread resumes, and a running
	 * one is suspended. Without loaded points it only shows a toast.
	 */
	private void isHuifang() {
		if ((localPositions != null && localPositions.size() > 0)) {
			if (playerThread == null) {
				seekBar.setEnabled(true);
				playerThread = new PlayerThread();
				playerThread.start();
				btn_seek_player.setImageResource(R.drawable.home_pasue_icon);
			} else if (playerThread.mStop) {
				seekBar.setEnabled(true);
				playerThread.start();
				btn_seek_player.setImageResource(R.drawable.home_pasue_icon);
			} else if (playerThread.suspendFlag) {
				seekBar.setEnabled(true);
				playerThread.myresume();
				btn_seek_player.setImageResource(R.drawable.home_pasue_icon);
			} else {
				seekBar.setEnabled(true);
				playerThread.mysuspend();
				btn_seek_player.setImageResource(R.drawable.home_palyer_icon);
			}
		} else {
			Toast.makeText(getActivity(), getString(R.string.coordinate_info), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * ACTION_CALL dials at once and needs the CALL_PHONE permission. A holder without a SIM only
	 * gets a toast.
	 */
	private void callPhone() {
		HolderBean holder = App.getHolder(getActivity());
		if (holder != null) {
			String sim = holder.getSim();
			if (sim != null) {
				Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + sim));
				startActivity(phoneIntent);
			} else {
				Toast.makeText(getActivity(), getString(R.string.home_no_phone), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 定位进行中
				if (tv_location != null) {
					tv_location.setText(getString(R.string.locaiton_zzdw));
				}
				break;
			case 1:// 正在传输
				if (tv_location != null) {
					tv_location.setText(getString(R.string.locaiton_zzcs));
				}
				break;
			case 6:// 定位进行中
				if (tv_location != null) {
					tv_location.setText(getString(R.string.locaiton_zbdw));
				}
				break;
			case 2:// 超时
				if (ivLocation != null) {
					ivLocation.clearAnimation();
					ivLocation.setImageResource(R.drawable.home_location_icon);
					ivLocation.setEnabled(true);
					ll_location_where.setEnabled(true);
				}
				// Resets the countdown to 60 so the next request starts from a full minute, then
				// loads the newest points.
				animPlayTime = 60;
				if (animLocationTask != null) {
					animLocationTask.cancel();
				}
				// 超時
				Toast.makeText(getActivity(), getString(R.string.location_timeout), Toast.LENGTH_SHORT).show();
				stopAnimByPush = false;
				tv_location.setText(R.string.location_zzbb);
				currentSeekBarValue = CommonUtils.getDateMinValue(new Date());
				refreshSeekBar(currentSeekBarValue);
				getLastTimeMapData();
				LogUtils.i("获取位置超时");
				break;
			case 3:// 录音超时
				animPlayTime = 60;
				if (animRecordTask != null) {
					animRecordTask.cancel();
				}
				Toast.makeText(getActivity(), "获取录音数据超时", Toast.LENGTH_SHORT).show();
				stopAnimByPush = false;
				break;
			default:
				break;
			}
		};
	};

	private void clearGoogleMap() {
		if (googleMap != null) {
			googleMap.clear();
		}
	}

	/**
	 * Returns the index of the first point whose minute of the day is at or after progress, or -1
	 * when every point is earlier. Points whose date does not parse are skipped.
	 */
	private int isIndex(int progress) {
		int result = -1;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		for (int i = 0; i < localPositions.size(); i++) {
			try {
				Date date = sdf.parse(localPositions.get(i).getDate());
				int min = CommonUtils.getDateMinValue(date);
				if (progress < min) {
					if (i == 0) {
						i = 0;
					}
					result = i;
					break;
				} else if (progress == min) {
					result = i;
					break;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	boolean isLine = false;
	protected void invalidHighlightDate() {
		
	}

	public void onPause() {
		mapView.onPause();
		// Cancels the refresh timer; onResume creates a new one.
		if (timer != null) {
			timer.cancel();
		}
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	

	/**
	 * Checks for Play services first, then for the Play Store; the map is set up only when both
	 * are installed. The holder list, seek bar and refresh timer are restarted on every resume,
	 * because onPause cancelled the timer.
	 */
	public void onResume() {
		mapView.onResume();
		if (!CommonUtils.checkPackage(getActivity(), GOOGLE_PLAY_SERVICE_FRAMEWORK_PACKAGE_NAME)) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("Install Google Service ?");
		builder.setCancelable(false);		
		
		builder.setPositiveButton("Install", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GOOGLE_PLAY_SERVICE_FRAMEWORK_PACKAGE_NAME));
				if (intent != null) {
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					getActivity().finish();
				}
				
			}
		}).setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back is consumed, so the non-cancelable dialog can be left only through its
				// buttons.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					Toast.makeText(getActivity(), "please install google service", Toast.LENGTH_SHORT).show();
					return true;
				}
				return false;
			}
		});
		
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		} else if (!CommonUtils.checkPackage(getActivity(), GOOGLE_PLAY_STORE_PACKAGE_NAME)) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("Install Google Store?");
			builder.setCancelable(true);
			builder.setPositiveButton("Install", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GOOGLE_PLAY_STORE_PACKAGE_NAME));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					getActivity().finish();
				}
			}).setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						
						Toast.makeText(getActivity(), "please install google store", Toast.LENGTH_SHORT).show();
						return true;
					} 
					
					return false;
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			initMap();
		}	
		getHoldersList(getActivity());
		HolderBean holder = App.getHolder(getActivity());
		if (holder != null) {
			String type = holder.getDevicetype();
			if (type != null && type.equals("1")) {
				ll_call_phone.setVisibility(View.GONE);
				iv_bottom_line.setVisibility(View.GONE);
			} else {
				ll_call_phone.setVisibility(View.VISIBLE);
				iv_bottom_line.setVisibility(View.VISIBLE);
			}
			
		}
		// Only when the selected day is today is the bar moved to the current minute and the
		// newest points fetched.
		if (nowDate.equals(CommonUtils.getNowDateYMD())) {
			currentSeekBarValue = CommonUtils.getDateMinValue(new Date());
			refreshSeekBar(currentSeekBarValue);
			getLastTimeMapData();
		}

		if (holder != null) {
			int fre = holder.getFrequency();
			startTimerRefreh(fre);
		}
		// 刷新未读条数显示
		refreshMsgTag();
		super.onResume();
		if (!isChoiceCurrentDay) {
			SharedPreferences prefs = getActivity().getSharedPreferences("capsuleset", 0);
			boolean isCLine = prefs.getBoolean("isline", false);
			// For a past day, redraws when the "isline" setting changed since the last draw, so
			// markers and lines match it.
			if (isLine != isCLine) {
				if (localPositions != null && localPositions.size() > 1) {
					clearMapView();
					addOverlays();
				}
			}
		}
		

		MobclickAgent.onPageStart("MainScreen");
	}

	/**
	 * Restarts the periodic reload. Frequency 3 gives a run every 60000 ms (1 min); any other
	 * value gives every 300000 ms (5 min). The first run comes 60 s after scheduling, and only the
	 * current day is reloaded.
	 */
	private void startTimerRefreh(int fre) {
		long frequency;
		if (fre == 3) {
			frequency = 60000;
			LogUtils.i("设置刷新频率为:" + frequency);
		} else {
			frequency = 300000;
			LogUtils.i("设置刷新频率为:" + frequency);
		}
		// A daemon timer does not keep the process alive.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer(true);
		if (refreshPositionTask != null) {
			refreshPositionTask.cancel();
		}
		refreshPositionTask = new TimerTask() {
			@Override
			public void run() {
				if (nowDate.equals(CommonUtils.getNowDateYMD())) {
					// 启动UI线程
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 获取数据
							currentSeekBarValue = CommonUtils.getDateMinValue(new Date());
							refreshSeekBar(currentSeekBarValue);
							getLastTimeMapData();
						}
					});
				}
			}
		};
		timer.schedule(refreshPositionTask, 60 * 1000, frequency);
	}

	
	public void onStop() {
		super.onStop();
		// Stops refresh and playback. Setting refreshPositionTask to null makes getMapData start
		// the timer again on the next load.
		if (refreshPositionTask != null) {
			refreshPositionTask.cancel();
		}
		if (playerThread != null) {
			playerThread.mStop = true;
			playerThread.myresume();
			isHuifang = false;
			playerThread = null;
			seekBar.setEnabled(true);
			
			btn_seek_player.setImageResource(R.drawable.home_palyer_icon);
		}
		refreshPositionTask = null;
	}

	
	public void onDestroy() {
		releaseBinder();
		// This field is static, so without the reset a chosen past day would carry over into the
		// next instance.
		isChoiceCurrentDay = true;
		clearMapView();
		mapView.onDestroy();
		super.onDestroy();
	}

	
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	
	/**
	 * Returns a reversed copy. A null or empty list is returned as it is.
	 */
	private List<HolderPositionDto> changeWeizhi(List<HolderPositionDto> fc) {
		List<HolderPositionDto> list;
		if (fc != null && fc.size() > 0) {
			list = new ArrayList<HolderPositionDto>();
			for (int i = fc.size() - 1; i >= 0; i--) {
				list.add(fc.get(i));
			}
		} else {
			list = fc;
		}
		return list;
	}

	/**
	 * Expects "date time". Seconds are cut at the last colon, so "08:30:15" becomes "08:30". Day 0
	 * shows today, 1 shows yesterday, anything else shows the date. A null time leaves the text
	 * unchanged.
	 */
	public void setTextView(TextView tv, String time) {
		if (time != null) {
			String[] times = time.split(" ");
			if (times.length > 1) {
				long day = CommonUtils.getDay(times[0]);
				// 隐藏秒数
				String hoursecend = "";
				if (times[1].lastIndexOf(":") - 1 > 0) {
					hoursecend = times[1].substring(0, times[1].lastIndexOf(":"));
				}
				if (day == 0) {
					tv.setText(getString(R.string.home_today) + " " + hoursecend);
				} else if (day == 1) {
					tv.setText(getString(R.string.home_yestoday) + " " + hoursecend);
				} else {
					// 隐藏秒数
					tv.setText(times[0] + " " + hoursecend);
				}
			} else {
				tv.setText(" ");
			}
		}
	}

	/** 是否是每一天的零点 **/
	private boolean isDayFrist(String start, String end) {
		String[] times = start.split(" ");
		String[] endtimes = end.split(" ");

		// True only for a load starting at midnight. On the current day the seek bar must also sit
		// at currentSeekBarValue; on another day the end must be 23:59:59.
		return times.length > 1 && times[1].equals("00:00:00") && endtimes.length > 1
				&& (isChoiceCurrentDay ? seekBar.getProgress() == currentSeekBarValue : endtimes[1].equals("23:59:59"));
	}

	/**
	 * Loads the current holder's points between start and end, from the database first and from
	 * the server when needed. Without a current holder it fetches the holder list instead, unless
	 * App.isAddInfo is set. Any exception is caught here: it is printed and the progress dismissed.
	 */
	public void getMapData(String start, String end, final boolean isGetNews) {
		try {
			if (App.getHolder(getActivity()).getHolderId() != 0) {
				Location location = googleMap.getMyLocation();
				if (location != null) {
					currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
				}
				LogUtils.i("获取从" + start + "到" + end + "的数据");
				// isDayFirst decides whether the loading dialog shows and whether the no-data
				// toast may appear.
				isDayFirst = false;
				isDayFirst = isDayFrist(start, end);
				String mobile = App.getUser(getActivity()).getMobile();
				long holderId = App.getHolder(getActivity()).getHolderId();
				// Starts the refresh timer again when onStop or the no-capsule path has cleared
				// it.
				if (refreshPositionTask == null) {
					int fre = App.getHolder(getActivity()).getFrequency();
					startTimerRefreh(fre);
				}
				DBAdapter db = new DBAdapter(getActivity());
				db.open();
				List<HolderPositionDto> tempData = db.getPositionsByDate(holderId, start, end);
				// Points are appended whenever localPositions is not null. Every caller that
				// switches date, range or holder sets it to null first, so old points don't mix
				// in.
				if (localPositions != null) {
					localPositions.addAll(tempData);
				} else {

					localPositions = tempData;
				}
				if (tempData.size() > 1) {
					LogUtils.i("最旧点时间：" + tempData.get(0).getDate());
					LogUtils.i("最新点时间：" + tempData.get(tempData.size() - 1).getDate());
				}
				// The server is asked only when the database has nothing for the range or
				// isGetNews demands fresh data. Otherwise the cached points are drawn.
				if (tempData.size() == 0 || isGetNews) {
					db.close();
					SWHttpApi.getHolderPositionList(new BaseApi.Callback() {
						private String loadingTime;

						@Override
						public void onStart(int apiInt, Object tag) {
							if (!hud.isShowing() && isDayFirst && getActivity() != null
									&& !getActivity().isFinishing()) {
								hud.setMessage(getResources().getString(R.string.loading));
								hud.show();
							}
							loadingTime = CommonUtils.getDateFull(new Date());
						}

						@Override
						public void onLoading(long total, long current, int apiInt, Object tag) {
						}

						@Override
						public void onSuccess(Object result, int apiInt, Object tag) {
							@SuppressWarnings("unchecked")
							ReturnBean<List<HolderPositionDto>> bean = (ReturnBean<List<HolderPositionDto>>) result;
							if (bean != null) {
								// an answer for a holder switched away from meanwhile is not drawn
								if (apiInt == 2002 && getActivity() != null && holderId == App.getHolder(getActivity()).getHolderId()) {
									List<HolderPositionDto> lists = bean.getObject();
									if (lists != null && lists.size() > 0 && getActivity() != null) {
										// stored under the holder asked for, even when stored after a switch
										for (HolderPositionDto p : lists)
											p.setHolderID(holderId);
										PrefsWrapper wrapper = new PrefsWrapper(getActivity());
										// The time taken in onStart, before the request went out,
										// is what is stored as "endTime".
										wrapper.setValue("endTime", loadingTime, false);
										wrapper.close();
										try {
											// With insert true, initOverlay appends the answer to
											// localPositions and writes it to the database.
											initOverlay(bean.getObject(), true);
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else if (isDayFirst && isMoveAndUp && getActivity() != null
											&& (localPositions == null || localPositions.size() <= 0)) {
										clearMapView();
										if (marker != null) {
											marker.remove();
										}
										Toast.makeText(getActivity(), getString(R.string.location_no_data),
												Toast.LENGTH_SHORT).show();
									}
								}
								hud.dismiss();
							}
						}

						@Override
						public void onFailure(int error, int apiInt, Object tag) {
							hud.dismiss();
						}

					}, mobile, Integer.parseInt(holderId + ""), start, end);
				} else {
					initOverlay(localPositions, false);
					String lastTime = db.getLastPositionsByDate(App.getHolder(getActivity()).getHolderId(), nowDate)
							.getDate();
					LogUtils.i(nowDate + "最后保存点的时间：" + lastTime);
					// For a past day the cache may stop early. The rest is requested from one
					// second after the last saved point up to end: a last save at 17:42:10 gives a
					// new start of 17:42:11. localPositions already holds the cached part, so the
					// new points are appended to it.
					if (!CommonUtils.isToday(start)) {
						if (CommonUtils.getDateLong(end) > CommonUtils.getDateLong(lastTime)) {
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
			} else {
				// 判断是否添加过胶囊
				if (!App.isAddInfo) {
					getHolderOne(getActivity());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			hud.dismiss();
		}
	}

	/**
	 * Clears the current holder and stops the refresh. It shows the add dialog unless
	 * App.isAddInfo is set.
	 */
	private void ShowNoCapsuleDialog() {
		if (leftFragment != null) {
			leftFragment.updateUI();
		}
		App.setHolder(null);
		PrefsWrapper wrapper = new PrefsWrapper(getActivity());
		wrapper.delete("ijkd79");
		wrapper.close();
		if (!App.isAddInfo) {
			if (hud != null && hud.isShowing())
				hud.dismiss();
			App.addCapsuleDialog(getActivity());
			gv_head.setVisibility(View.GONE);
		}
		clearMapView();
		if (refreshPositionTask != null) {
			refreshPositionTask.cancel();
			refreshPositionTask = null;
		}
		if (hud != null && hud.isShowing()) {
			hud.dismiss();
		}
	}

	/**
	 * With no holders stored, fetches them from the server. With holders stored but none current,
	 * the first becomes current.
	 */
	public void getHolderOne(Context context) {
		DBAdapter db = new DBAdapter(context);
		db.open();
		List<HolderBean> holders = db.getHolders();
		if (holders.size() == 0) {
			String accountId = App.getUser(context).getId() + "";
			SWHttpApi.getHolderList(new BaseApi.Callback() {

				@Override
				public void onStart(int apiInt, Object tag) {
				}

				@Override
				public void onLoading(long total, long current, int apiInt, Object tag) {
				}

				@Override
				public void onSuccess(Object result, int apiInt, Object tag) {
					if ("1".equals(((ReturnBean<?>) result).getCode())) {
						@SuppressWarnings("unchecked")
						ReturnBean<List<HolderBean>> holderBean = (ReturnBean<List<HolderBean>>) result;
						List<HolderBean> lists = holderBean.getObject();
						if (lists != null && lists.size() > 0) {
							initHolder(lists);
						}
					} else {
						// 添加胶囊
						ShowNoCapsuleDialog();
					}
				}

				@Override
				public void onFailure(int error, int apiInt, Object tag) {
				}
			}, accountId);
		} else if (App.getHolder(getActivity()).getHolderId() == 0) {
			db.updateCurrentHolder(holders.get(0));
			initCurentHolder(db);
		}
		db.close();
	}

	@Override
	public void onFailure(int error, int apiInt, Object tag) {
		hud.dismiss();
		// For 1022 the location button is re-enabled and its animation cleared.
		if (apiInt == 1022) {
			ivLocation.clearAnimation();
			ivLocation.setImageResource(R.drawable.home_location_icon);
			if (adPlaying != null) {
				adPlaying.stop();
			}
			ll_location_where.setEnabled(true);
			ivLocation.setEnabled(true);
			if (operateType == 0) {
				Toast.makeText(getActivity(), getString(R.string.location_send_failed), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), "录音请求发送失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onLoading(long arg0, long arg1, int arg2, Object arg3) {
	}

	@Override
	public void onStart(int apiInt, Object tag) {
	}

	@Override
	public void onSuccess(Object result, int apiInt, Object tag) {
		ReturnBean<?> returnBean = (ReturnBean<?>) result;
		if (apiInt == 2001) {
			if ("1".equals(returnBean.getCode())) {
				@SuppressWarnings("unchecked")
				ReturnBean<List<HolderBean>> holderBean = (ReturnBean<List<HolderBean>>) result;
				List<HolderBean> lists = holderBean.getObject();
				// Holders are stored only when the list has at least one entry and more than the
				// database holds. An empty list shows the no-capsule dialog.
				if (lists.size() > 0) {
					// 更新或添加最新胶囊
					lists.get(0).getIsAdmin();
					lists.get(lists.size() - 1).getIsAdmin();
					PrefsWrapper wrapper = new PrefsWrapper(getActivity());
					DBAdapter db = new DBAdapter(getActivity());
					db.open();
					if (lists.size() > db.getHolders().size()) {
						wrapper.setValue("refresh_holder", false);
						db.updateAllHolders(lists);
						initHolder(lists);
					}
					db.close();
					wrapper.close();
				} else {
					ShowNoCapsuleDialog();
				}
			}

		} else if (apiInt == 1022) {
			if ("1".equals(returnBean.getCode())) {
				// The returned code goes first in the SMS to the holder's SIM, followed by the
				// command and the user's mobile, separated by commas.
				String code = returnBean.getObject().toString();
				if (operateType == 0) {
					CommonUtils.sendSMS(App.getHolder(getActivity()).getSim(), code + ",u_sms_nowpos,"
							+ App.getUser(getActivity()).getMobile(), getActivity(),
							App.getHolder(getActivity()).getChannelSms(), "定位");
					Toast.makeText(getActivity(), getString(R.string.location_message_secend), Toast.LENGTH_SHORT)
							.show();
				} else {
					CommonUtils.sendSMS(App.getHolder(getActivity()).getSim(), code + ",u_sms_nowtape,"
							+ App.getUser(getActivity()).getMobile(), getActivity(),
							App.getHolder(getActivity()).getChannelSms(), "录音");

					Toast.makeText(getActivity(), "录音指令发送成功，正在录音", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (apiInt == 1011) {
			// The code is compared as a number with the installed version code. A higher one with
			// a non-empty object opens the update dialog; otherwise isHasVersion becomes "0".
			if (Float.parseFloat(returnBean.getCode()) > CommonUtils.getVersionCode(getActivity())) {
				if (returnBean.getObject() != null && returnBean.getObject().toString().length() > 0) {
					App.isHasVersion = returnBean.getObject().toString();
					DownloadManager downloadManager = new DownloadManager(getActivity(), returnBean.getObject()
							.toString(), returnBean.getMessage().toString());
					downloadManager.showCheckDialog(1, getActivity());
				} else {
					App.isHasVersion = "0";
				}
			} else {
				App.isHasVersion = "0";
			}
		}
		// The progress dialog is dismissed for every apiInt.
		hud.dismiss();
	}

	/**
	 * Asks the server only when "refresh_holder" is set or nothing is stored. The flag is removed
	 * once the request is sent.
	 */
	public void getHoldersList(Context context) {
		DBAdapter db = new DBAdapter(context);
		db.open();
		List<HolderBean> holders = db.getHolders();
		PrefsWrapper wrapper = new PrefsWrapper(context);
		boolean update = wrapper.getBoolean("refresh_holder");
		db.close();
		wrapper.close();
		if (update || holders.size() == 0) {
			hud.setMessage(getResources().getString(R.string.get_capsule));
			hud.show();
			String accountId = App.getUser(context).getId() + "";
			SWHttpApi.getHolderList(callBack, accountId);
			if (update) {
				PrefsWrapper wrapper2 = new PrefsWrapper(getActivity());
				wrapper2.delete("refresh_holder");
				wrapper2.close();
			}
		}
	}

	public void initCurentHolder(DBAdapter db) {
		App.getHolder(getActivity());
		if (leftFragment != null) {
			leftFragment.updateUI();
		}
		initHolder();
		clearMapView();
		localPositions = null;
		refreshMsgTag();
	}

	/**
	 * On the first fill the first holder is marked selected, saved and made current, and the rest
	 * are added. Later, a missing current holder is replaced by the first in the list. Errors on
	 * single items are ignored.
	 */
	private void initHolder(List<HolderBean> lists) {
		DBAdapter db = new DBAdapter(getActivity());
		// 初始化胶囊
		if (db != null) {
			db.open();
			for (int i = 0; i < lists.size(); i++) {
				try {
					// getHolders() is read for each item, so once the first holder is added the
					// later items go through the else branch.
					if (db.getHolders().size() == 0) { // 第一次获取
						if (i == 0) {
							lists.get(i).setSelect(1);
							lists.get(i).saveToPrefs(getActivity());
							App.setHolder(lists.get(0));
							db.addHolder(lists.get(0));
							// 初始化当前胶囊
							initCurentHolder(db);
						} else {
							db.addHolder(lists.get(i));
						}
					} else {
						if (App.getHolder(getActivity()) == null) {
							App.setHolder(lists.get(0));
							initCurentHolder(db);
						}
						db.addHolder(lists.get(i));
					}
				} catch (Exception e) {
				}
			}
			db.close();
		}
	}

	/**
	 * Walks localPositions from isCurrentIndex and posts one index to playhandler every 1.5 s;
	 * message 1 marks the end. mStop ends the loop, and suspendFlag parks the thread in wait()
	 * until myresume() is called.
	 */
	private class PlayerThread extends Thread {
		// 是否应该结束子线程
		public boolean mStop = false;
		public boolean suspendFlag = false;
		public int isCurrentIndex = 0;

		public PlayerThread() {
			super();
		}

		public synchronized void mysuspend() {
			suspendFlag = true;
		}

		public synchronized void myresume() {
			suspendFlag = false;
			notify();
		}

		public void run() {
			while (!mStop) {
				// Loops around wait() so a wake-up while still suspended simply waits again.
				synchronized (this) {
					while (suspendFlag) {
						try {
							wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				if (!mStop) {
					// A reload can null and refill the list during playback, so the list is
					// taken once and checked before each post.
					List<HolderPositionDto> positions = localPositions;
					if (positions == null || positions.size() <= isCurrentIndex) {
						playhandler.sendEmptyMessage(1);
						return;
					}
					Message msg = new Message();
					msg.what = 0;
					Bundle bundle = new Bundle();
					bundle.putInt("index", isCurrentIndex);
					msg.setData(bundle);
					playhandler.sendMessage(msg);
					// The last point is posted before the end message, so the handler draws it and
					// then finishes.
					if (positions.size() - 1 == isCurrentIndex) {
						playhandler.sendEmptyMessage(1);
						return;
					} else {
						isCurrentIndex++;
					}
				}
				// 适当休眠 避免生成太多无用消息
				try {
					sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private boolean isClikHuifang = false;
	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Playback is offered only for past days.
			if (isChoiceCurrentDay) {
				Toast.makeText(getActivity(), getString(R.string.home_player_today), Toast.LENGTH_SHORT).show();
				return;
			} else if (seekBar.getProgress() == seekBar.getMax()) {
				isHuifang();
			} else {
				// The bar is moved to the end first. onProgressChanged then reloads the full day
				// and, because of this flag, calls isHuifang().
				isClikHuifang = true;
				seekBar.setProgress(seekBar.getMax());
			}
		}
	};

	SharedPreferences sPrefs;
	SimpleDateFormat sdf;

	public SlidingMenuFragment getFragment() {
		return leftFragment;
	}

	public void setFragment(SlidingMenuFragment fragment) {
		this.leftFragment = fragment;
	}

	/**
	 * Secondary progress marks the newest allowed minute. setProgress calls onProgressChanged only
	 * when the value changes, and that listener does the loading.
	 */
	private void refreshSeekBar(int value) {
		seekBar.setSecondaryProgress(value);
		seekBar.setProgress(value);
	}

	@Override
	public void connectionChanged(Smackable.ConnectionState arg0, String arg1) {

	}

	public int animPlayTime = 60;
	private boolean isMoveAndUp = true;

	/**
	 * cmd 12 carries a position, which is drawn as one point and saved. cmd 13 carries a
	 * recording, which is played at once. The location button is re-enabled for any message.
	 */
	@Override
	public void receivedMessage(PushMessage message) {
		if (message.getProperty("cmd") != null) {
			if (Integer.parseInt(message.getProperty("cmd")) == 12) {
				Toast.makeText(getActivity(), "定位成功", Toast.LENGTH_SHORT).show();
				if (message.getProperty("latitude") != null && message.getProperty("longitude") != null) {
					List<HolderPositionDto> lists = new ArrayList<HolderPositionDto>();
					HolderPositionDto holderPositionDto = new HolderPositionDto();
					holderPositionDto.setAddress(message.getProperty("address").toString());
					holderPositionDto.setDate(message.getProperty("datatime").toString());
					holderPositionDto.setLatitude(Double.parseDouble(message.getProperty("latitude")));
					holderPositionDto.setLongitude(Double.parseDouble(message.getProperty("longitude")));
					holderPositionDto.setElectric(-1);
					lists.add(holderPositionDto);
					initOverlay(lists, true);
				}
				ivLocation.clearAnimation();
			} else if (Integer.parseInt(message.getProperty("cmd")) == 13) {
				if (adPlaying != null) {
					adPlaying.stop();
				}
				PushMessageData data = new PushMessageData();
				data.setAddress(message.getProperty("address"));
				data.setDatatime(message.getProperty("datatime"));
				data.setLatitude(message.getProperty("latitude"));
				data.setLongitude(message.getProperty("longitude"));
				data.setName(message.getProperty("name"));
				data.setSim(message.getProperty("sim"));
				data.setTapeurl(message.getProperty("tapeurl"));
				data.setHolderId(Long.parseLong((message.getProperty("holderId"))));
				playRecord(data);
				Toast.makeText(getActivity(), "录音成功，请进入消息页面查看", Toast.LENGTH_SHORT).show();
			}
		}
		ivLocation.setEnabled(true);
		ll_location_where.setEnabled(true);
	}

	/**
	 * Loads only points newer than the last stored one. The start is one second after that point
	 * (09:05:59 gives 09:06:00), or midnight when nothing is stored. Nothing is loaded unless that
	 * start falls on today.
	 */
	public void getLastTimeMapData() {
		// 获取最后一位置点数据
		try {
			DBAdapter db = new DBAdapter(getActivity());
			db.open();
			HolderPositionDto data = db.getLastPositionsByDate(App.getHolder(getActivity()).getHolderId(), nowDate);
			String lastTime;
			if (data != null) {
				lastTime = CommonUtils.getDateByLong(CommonUtils.getDateLong(data.getDate()) + 1000);
			} else {
				lastTime = nowDate + " 00:00:00";
			}
			db.close();
			// 以最后保存的位置点时间向后拿
			if (lastTime.length() > 0) {
				if (CommonUtils.isToday(lastTime)) {
					String endTime = nowDate + " " + CommonUtils.getMinByInt(currentSeekBarValue);
					getMapData(lastTime, endTime, true);
					LogUtils.i("獲取時間从" + lastTime + "到" + endTime + "点");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void refreshMsgTag() {
		DBAdapter db = new DBAdapter(getActivity());
		db.open();
		if (db.getAllPushMsgCount(App.getHolder(getActivity()).getHolderId()) > 0) {
			ivUnReadTag.setVisibility(View.VISIBLE);
		} else {
			ivUnReadTag.setVisibility(View.INVISIBLE);
		}
		db.close();
	}

	private PushBinder mPushBinder;
	private PushListener mPushListener;

	public void onServiceConnected(ComponentName name, IBinder service) {
		mPushBinder = new PushBinder(service);
		mPushBinder.registerPushListener(mPushListener);
	}

	public void onServiceDisconnected(ComponentName name) {
		mPushBinder = null;
	}

	private void releaseBinder() {
		if (mPushBinder != null) {
			mPushBinder.unregisterPushListener(mPushListener);
			mPushBinder = null;
		}
	}

	/**
	 * Plays a recording from the cache under /Voice/, named after the last path segment of the
	 * URL. When the file is absent it is downloaded first, and playback starts in the download
	 * callback.
	 */
	private void playRecord(final PushMessageData bean) {
		final MediaPlayer mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		try {
			String netPath = App.RecordRoot + bean.getTapeurl();
			// A missing tape URL, or one that adds nothing to RecordRoot, leaves no file to fetch.
			if (bean.getTapeurl() == null || netPath.equals(App.RecordRoot)) {
				ToastUtil.toastShort(getActivity(), "下载失败,请稍候重试!");
				if (adPlaying != null) {
					adPlaying.stop();
				}
				mediaPlayer.release();
			} else {
				String fileName = netPath.substring(netPath.lastIndexOf("/") + 1, netPath.length());
				localPath = CommonUtils.getDir(getActivity()) + "/Voice/" + fileName;
				mediaPlayer.reset();
				if (new File(localPath).exists()) {
					mediaPlayer.setDataSource(localPath);
					mediaPlayer.prepare();
					mediaPlayer.start();
				} else {
					new File(localPath);
					FileApi.downloadFile(new BaseApi.Callback() {
						@Override
						public void onSuccess(Object result, int apiInt, Object tag) {
							try {
								mediaPlayer.setDataSource(localPath);
								mediaPlayer.prepare();
								mediaPlayer.start();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onStart(int apiInt, Object tag) {

						}

						@Override
						public void onLoading(long total, long current, int apiInt, Object tag) {

						}

						@Override
						public void onFailure(int error, int apiInt, Object tag) {
							mediaPlayer.release();
						}
					}, netPath, localPath);
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	private void checkUpdate() {
		SWHttpApi.checkUpdate(callBack, CommonUtils.getVersionCode(getActivity()));
	}

	/**
	 * getMap() may return null until Play services are ready, so listeners are set only when a map
	 * exists. The zoom and my-location buttons are hidden.
	 */
	private void initMap() {
		if (googleMap == null) {
			googleMap = mapView.getMap();
			if (googleMap != null) {
				googleMap.setMyLocationEnabled(true);
			}
			try {
				MapsInitializer.initialize(getActivity());
			} catch (GooglePlayServicesNotAvailableException e) {
				e.printStackTrace();
			}
		}
		if (googleMap != null) {
			googleMap.getUiSettings().setZoomControlsEnabled(false);
			googleMap.getUiSettings().setMyLocationButtonEnabled(false);
			googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				
				@Override
				public void onMapClick(LatLng arg0) {
					
					
				}
			});
			googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				
				@Override
				public void onInfoWindowClick(Marker arg0) {
					// Tapping an info window removes customMarker when one is set.
					if (customMarker != null) {
						customMarker.setVisible(false);
						customMarker.remove();
					}
					
				}
			});
		}
	}

	String localPath;
	Marker customMarker;

	/* 定位部分 */
	private LocationRequest mLocationRequest;
	private LocationClient mLocationClient;
	SharedPreferences mPrefs;
	SharedPreferences.Editor mEditor;
	LocationManager locationManager;
	LocationListener locationListener;

	private void initLocation() {
		mLocationRequest = LocationRequest.create();
		/*
		 * Set the update interval to 5 seconds
		 */
		mLocationRequest.setInterval(5000L);
		/*
		 * Set the fastest update interval to 1 second
		 */
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

		mLocationRequest.setFastestInterval(1000L);

		sPrefs = getActivity().getSharedPreferences("com.example.android.location.SHARED_PREFERENCES", Context.MODE_PRIVATE);

		mEditor = sPrefs.edit();

		mLocationClient = new LocationClient(getActivity(), this, this);
		mLocationClient.requestLocationUpdates(mLocationRequest, this);
	}

	public void startUpdates() {
		if (servicesConnected()) {
			startPeriodicUpdates();
		}
	}

	private boolean servicesConnected() {

		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());

		if (ConnectionResult.SUCCESS == resultCode) {
			return true;
		} else {
			return false;
		}
	}

	private void startPeriodicUpdates() {

		mLocationClient.requestLocationUpdates(mLocationRequest, this);
	}

	private void stopPeriodicUpdates() {

		if (mLocationClient != null) {

			mLocationClient.removeLocationUpdates(this);
		}
	}

	private void setMapCenter(Location location) {
		if (location != null) {
			googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(),
					location.getLongitude())));
		}
	}

	/**
	 * 获取头像
	 */

	private Bitmap getOnBitmap() {
		Bitmap bitmap;
		BitmapFactory.decodeResource(getResources(), R.drawable.new_position_icon_max_g);
		String sex = App.getHolder(getActivity()).getSex();

		// A null sex or "male" picks the _g icon; anything else picks _m.
		if ((null == sex) || sex.equals("male")) {
			bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.new_position_icon_max_g);
		} else {
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.new_position_icon_max_m);
		}

		return bitmap;
	}

	/**
	 * 定位图标
	 */
	Marker marker = null;

	/** 地址解析后更新对应位置点并刷新弹出窗口 */
	private Handler refreshMark = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if (bundle != null) {
				String adress = bundle.getString("adress");
				long id = bundle.getLong("id");
				if (localPositions != null) {
					for (int i = 0; i < localPositions.size(); i++) {
						if (id == localPositions.get(i).getId()) {
							localPositions.get(i).setAddress(adress);
							if (marker != null) {
								if (isChoiceCurrentDay) {
									marker.showInfoWindow();
								} else {
									marker.hideInfoWindow();
								}
							}
							return;
						}
					}
				}
			}
		}
	};

	DraggableCircle draggableCircle; // 圆圈

	/**
	 * Wraps one map Circle so it can be removed or moved later. googleMap must exist when it is
	 * constructed.
	 */
	private class DraggableCircle {
		private LatLng latLng;
		private final Circle circle;
		private double radius;

		public DraggableCircle(LatLng latLng, double radius) {
			this.radius = radius;
			circle = googleMap.addCircle(new CircleOptions().center(latLng).radius(radius).strokeWidth(2)
					.strokeColor(mStrokeColor).fillColor(mFillColor));
			this.latLng = latLng;
		}

		public void remove() {
			circle.remove();
		}

		public void changeRadius(double radius) {
			circle.setRadius(radius);
		}

		public void changePosition(LatLng position) {
			circle.setCenter(position);
		}
	}

	private int mStrokeColor = 0xFF02a3ec;
	/**
	 * An alpha of 20 out of 255 keeps the fill mostly transparent over the map.
	 */
	private int mFillColor = Color.HSVToColor(20, new float[] { 220, 1, 1 });

	/**
	 * Draws localPositions, which must hold at least one point. On the current day every point is
	 * drawn, with the avatar on the newest and a 250 m circle when its location mode is "1". On
	 * other days the start and end icons are drawn, and the points between only when "isline" is
	 * off; the line itself is drawn by zoomHandler.
	 */
	private void addOverlays() {
		BitmapDescriptor biDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.new_position_icon);
		BitmapDescriptor lbsDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.new_position_icon_lbs);
		BitmapDescriptor mbiDescriptor = BitmapDescriptorFactory.fromBitmap(getOnBitmap());
		// marker is set only on the current day, so the info window opens automatically only then.
		marker = null;
		if (draggableCircle != null) {
			draggableCircle.remove();
			draggableCircle = null;
		}
		if (isChoiceCurrentDay) {
			for (int i = 0; i < localPositions.size(); i++) {
				HolderPositionDto position = localPositions.get(i);
				if (i == (localPositions.size() - 1)) {
					LatLng latLng = new LatLng(position.getLatitude(), position.getLongitude());
					MarkerOptions markerOptions = new MarkerOptions().position(latLng)
							.snippet(CommonUtils.HolderPositionToJson(position)).icon(mbiDescriptor);
					marker = googleMap.addMarker(markerOptions);
					if (position.getLocationMode().equals("1")) {
						draggableCircle = new DraggableCircle(latLng, 250d);
					}
				} else {
					if (position.getLocationMode().equals("1")) {
						googleMap.addMarker(new MarkerOptions()
								.position(new LatLng(position.getLatitude(), position.getLongitude()))
								.snippet(CommonUtils.HolderPositionToJson(position)).icon(lbsDescriptor));
					} else {
						googleMap.addMarker(new MarkerOptions()
								.position(new LatLng(position.getLatitude(), position.getLongitude()))
								.snippet(CommonUtils.HolderPositionToJson(position)).icon(biDescriptor));
					}

				}
			}
			HolderPositionDto lastPosition = localPositions.get(localPositions.size() - 1);
			addCustomMapView(lastPosition, localPositions.size() - 1);
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(lastPosition.getLatitude(), lastPosition.getLongitude())).zoom(15.5f)
					.bearing(0).tilt(25).build();
			googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		} else {
			marker = null;
			BitmapDescriptor start = BitmapDescriptorFactory.fromResource(R.drawable.start_point);
			BitmapDescriptor end = BitmapDescriptorFactory.fromResource(R.drawable.end_point);
			for (int i = 0; i < localPositions.size(); i++) {
				HolderPositionDto position = localPositions.get(i);
				if (i == localPositions.size() - 1) {
					googleMap.addMarker(new MarkerOptions()
							.position(new LatLng(position.getLatitude(), position.getLongitude()))
							.snippet(CommonUtils.HolderPositionToJson(position)).icon(end));
				} else if (i == 0) {
					googleMap.addMarker(new MarkerOptions()
							.position(new LatLng(position.getLatitude(), position.getLongitude()))
							.snippet(CommonUtils.HolderPositionToJson(position)).icon(start));
				} else {

					SharedPreferences prefs = getActivity().getSharedPreferences("capsuleset", 0);
					isLine = prefs.getBoolean("isline", false);
					if (!isLine) {
						if (position.getLocationMode().equals("1")) {
							googleMap.addMarker(new MarkerOptions()
									.position(new LatLng(position.getLatitude(), position.getLongitude()))
									.snippet(CommonUtils.HolderPositionToJson(position)).icon(lbsDescriptor));
						} else {
							googleMap.addMarker(new MarkerOptions()
									.position(new LatLng(position.getLatitude(), position.getLongitude()))
									.snippet(CommonUtils.HolderPositionToJson(position)).icon(biDescriptor));
						}
					}
				}
			}
			HolderPositionDto lastPosition = localPositions.get(localPositions.size() - 1);
			addCustomMapView(lastPosition, localPositions.size() - 1);
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(lastPosition.getLatitude(), lastPosition.getLongitude())).zoom(15.5f)
					.bearing(0).tilt(25).build();
			googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		}
		// The adapter reads from localPositions, so it is set again after every redraw.
		googleMap.setInfoWindowAdapter(new MapPopviewAdapter(getActivity(), localPositions));
		if (marker != null) {
			marker.showInfoWindow();
		}
	}

	public void clearCustomView() {

	}

	/**
	 * Resets the play icon, stops a running playback and clears the map objects.
	 */
	private void clearMapView() {
		btn_seek_player.setImageResource(R.drawable.home_palyer_icon);

		if (playerThread != null) {
			playerThread.mStop = true;
			playerThread.myresume();
			isHuifang = false;
			playerThread = null;
			seekBar.setEnabled(true);
			if (tvShowTime.getVisibility() == View.VISIBLE) {
				tvShowTime.setVisibility(View.INVISIBLE);
			}
		}
		if (draggableCircle != null) {
			draggableCircle.remove();
			draggableCircle = null;
		}
		clearGoogleMap();
		mapView.postInvalidate();
	}

	/**
	 * 添加自定义的Overlay
	 **/
	private void addCustomMapView(HolderPositionDto hoderPositionDto, int inrdex) {
		clearCustomView();
		Double latitude = hoderPositionDto.getLatitude();
		Double longitude = hoderPositionDto.getLongitude();
		LatLng point = new LatLng(latitude, longitude);
		if (isChoiceCurrentDay) {
			if (localPositions != null && localPositions.size() > 0) {
				BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.new_position_icon_max_g)
						.getHeight();

			} else {
				Toast.makeText(getActivity(), getString(R.string.location_no_data), Toast.LENGTH_SHORT).show();
			}
		} else {
			if (localPositions != null && localPositions.size() > 1) {
				zoomHandler.sendEmptyMessage(0);
			} else if (localPositions != null && localPositions.size() == 1) {
				CameraPosition cameraPosition = new CameraPosition.Builder().target(point).zoom(16f).bearing(inrdex)
						.tilt(30).build();
				googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));// animateCamera使用动画，动画跳转
			} else {
				Toast.makeText(getActivity(), getString(R.string.location_no_data), Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 拿到有效Overlay
	private void initOverlay(List<HolderPositionDto> list, boolean insert) {
		clearGoogleMap();
			if (list.size() > 0) {
				// 需要移除的重叠的点的列表
				int dis = 250; // 精度圈数的范围
				double degToMeter = 111319.49079327358d;
				// 250 m turned into coordinates scaled by 1e7: 250 * 1e7 / 111319.49 (metres per
				// degree at the equator) is about 22457 units, roughly 0.0022457 degrees. Position
				// uses this buffer when one point is compared with the next.
				int buf = (int) ((dis * 1E07 / degToMeter)); // 换算成经纬度的范围

				// With insert set, the new points are appended. A caller that wants only this list
				// must set localPositions to null first.
				if (insert && localPositions != null) {
					localPositions.addAll(list);
				} else if (localPositions == null) {
					localPositions = new ArrayList<HolderPositionDto>(list);
				}
				List<HolderPositionDto> fcdel;
				List<HolderPositionDto> fc;
				fcdel = new ArrayList<HolderPositionDto>();
				fc = new ArrayList<HolderPositionDto>();
				List<Position> spector = new LinkedList<Position>();

				Position last = null;
				// Walks from newest to oldest, so each point is compared with the newer point kept
				// just before it. fc is therefore built newest-first and reversed below.
				for (int i = localPositions.size() -1; i >= 0; i--) {
					HolderPositionDto dto = localPositions.get(i);
					int x = (int) (dto.getLatitude() * 10000000);
					int y = (int) (dto.getLongitude() * 10000000);
					Position cur = new Position(x, y);
					cur.setBuffer(buf);
					boolean isThrid;
					if (localPositions.size() - 1 - i > 1) {
						
					}
					// On the current day the two newest points are never dropped, because size - 1
					// - i is 0 or 1 for them. On other days any point can be dropped. Only points
					// with location mode "1" that equal the last kept point are removed.
					if (isChoiceCurrentDay) {
						if (localPositions.size() - 1 - i > 1) {
							isThrid = true;
						}else {
							isThrid = false;
						}
					} else {
						isThrid = true;
					}
					if (isThrid && dto.getLocationMode().equals("1") && cur.equals(last)) {
						fcdel.add(dto);
					} else {
						last = cur;
						spector.add(cur);
						fc.add(dto);
						Log.e("------",fc.size() + "  时间：" +dto.getDate());
					}
				}
				fc = changeWeizhi(fc);
				LogUtils.i("共有：" + localPositions.size() + "个");
				LogUtils.i("需要清除：" + fcdel.size() + "个");
				LogUtils.i("保留了：" + fc.size() + "个");
				if (insert) {
					// Writes the whole list to the database, including the points about to be
					// removed from the map, so storage keeps everything received.
					inserSQ(localPositions);
				}
				// From here localPositions holds only the drawn points. The indices used by
				// playback and by the info window refer to this reduced list.
				localPositions.removeAll(fcdel);
				LogUtils.i("将" + localPositions.size() + "条数据添加到地图");
				addOverlays();
			}
	}

	private void inserSQ(List<HolderPositionDto> localPositions) {
		// Copies the list before handing it to the worker thread, because removeAll in initOverlay
		// changes localPositions while the insert may still be running.
		List<HolderPositionDto> items = new ArrayList<HolderPositionDto>();
		for (int i = 0; i < localPositions.size(); i++) {
				items.add(localPositions.get(i));
		}
		new InsertThead(items).start();
	}

	private class InsertThead extends Thread {
		List<HolderPositionDto> iLocalPositions;

		public InsertThead(
				List<HolderPositionDto> iLocalPositions) {
			this.iLocalPositions = iLocalPositions;
		};

		public void run() {
			DBAdapter db = new DBAdapter(getActivity());
			db.open();
			db.addPositions(iLocalPositions);
			
			LogUtils.i("插入数据库成功");
			if (db != null) {
				db.close();
			}
		};
	}

	Marker hfMarker;
	BitmapDescriptor mMaxHead;

	private void addPlayerOverlay(HolderPositionDto data, int currentIndex, boolean isPausePlay) {
		if (hfMarker != null) {
			hfMarker.remove();
		}
		// The avatar descriptor is built once and reused for every playback step.
		if (mMaxHead == null) {
			mMaxHead = BitmapDescriptorFactory.fromBitmap(getOnBitmap());
		}
		LatLng position = new LatLng(data.getLatitude(), data.getLongitude());
		MarkerOptions markerOptions = new MarkerOptions().position(position)
				.snippet(CommonUtils.HolderPositionToJson(data)).icon(mMaxHead);
		hfMarker = googleMap.addMarker(markerOptions);
		googleMap.animateCamera(CameraUpdateFactory.newLatLng(position));
		googleMap.setInfoWindowAdapter(new MapPopviewAdapter(getActivity(), localPositions));
		hfMarker.hideInfoWindow();
		isHuifang = true;
		// When not paused, the seek bar follows the point's time. This setProgress goes through
		// onProgressChanged, which during playback only updates the time label.
		if (!isPausePlay) {
			try {
				Date date = sdf.parse(data.getDate());
				int progress = CommonUtils.getDateMinValue(date);
				seekBar.setProgress(progress);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 缩放地图以显示所有位置点，需要时画出轨迹线
	 */

	Handler zoomHandler = new Handler() {
		// Fits the camera to all points with 20 px padding. LatLngBounds.Builder.build() throws
		// when no point was included, so localPositions must not be empty.
		public void handleMessage(android.os.Message msg) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (int i = 0; i < localPositions.size(); i++) {
				LatLng latLng = new LatLng(localPositions.get(i).getLatitude(), localPositions.get(i).getLongitude());
				builder.include(latLng);
			}
			LatLngBounds bounds = builder.build();
			int padding = 20;
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
			googleMap.animateCamera(cu);
			if (!isChoiceCurrentDay) {
				SharedPreferences prefs = getActivity().getSharedPreferences("capsuleset", 0);
				boolean isCLine = prefs.getBoolean("isline", false);
				isLine = isCLine;
				if (isLine) {
					List<LatLng> list = new ArrayList<LatLng>();
					for (int i = 0; i < localPositions.size(); i++) {
						list.add(new LatLng(localPositions.get(i).getLatitude(), localPositions.get(i).getLongitude()));
					}
					if (list != null && list.size() > 0) {
						// Same colour as the circle stroke, 0xFF02a3ec.
						plPpoints = new PolylineOptions().color(Color.parseColor("#02a3ec")).width(2);
						plPpoints.addAll(list);
						googleMap.addPolyline(plPpoints);
					}
				}
			}

		}
	};
	PolylineOptions plPpoints;

	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}

	private Bitmap converViewToBitmap(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		return bitmap;
	}

	@Override
	public void onLocationChanged(Location arg0) {

	}

	
	public void onConnectionFailed(ConnectionResult result) {
		/*
		 * Google Play services can resolve some errors it detects. If the error
		 * has a resolution, try sending an Intent to start a Google Play
		 * services activity that can resolve error.
		 */
		if (result.hasResolution()) {
			try {
				// The activity receives the resolution result under request code 9000.
				result.startResolutionForResult(getActivity(), 9000 );
			} catch (IntentSender.SendIntentException e) {
				// Thrown if Google Play services canceled the original
				// PendingIntent
				e.printStackTrace();
			}
		} else {
			LogUtils.i("定位失败******" + result.getErrorCode());
		}
	}

	

	@Override
	public void onConnected(Bundle arg0) {
		startUpdates();

	}

	
	public void onDisconnected() {

	}

	private List<HolderBean> initHolderData() {
		DBAdapter db = new DBAdapter(getActivity());
		db.open();
		List<HolderBean> lists = db.getHolders();
		lists = SlidingMenuFragment.changeIndexByCruuent(lists, db, getActivity());
		db.close();
		return lists;
	}

	/** 初始化胶囊头像列表 **/
	private void initHolder() {
		List<HolderBean> lists = initHolderData();
		if (lists.size() > 0) {
			gv_head.setVisibility(View.VISIBLE);
			adapter = new HeadAdapter(lists, getActivity());
			gv_head.setAdapter(adapter);
		} else {
			gv_head.setVisibility(View.GONE);
		}
	}

}
