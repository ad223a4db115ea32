/*
 * Hosts the app's four-tab home screen and keeps every tab in step with one selected device, a
 * HolderBean. onCreate loads the signed-in user, asks the server for the device list and for
 * updates, starts push registration, then adds the home fragment. The other tabs are added lazily
 * by switchContent when their radio button is checked. Server replies arrive in onApiResult, which
 * rebuilds the local device table through initDeviceList and picks the current device with
 * setCurrentHolder. A sliding right-hand menu lists the devices, and broadcasts and start intents
 * can refresh that list, switch device or jump to a tab.
 */
package com.brasavel.capsule.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseSlidingActivity;
import com.brasavel.capsule.base.LazyFragment;
import com.brasavel.capsule.bean.CheckUpdateBean;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.push.NotificationCenter;
import com.brasavel.capsule.push.PushUtils;
import com.brasavel.capsule.ui.chat.AmrManager;
import com.brasavel.capsule.ui.chat.ChatFragment;
import com.brasavel.capsule.ui.discover.DiscoverFrag;
import com.brasavel.capsule.ui.friend.AddCapsuleActivity;
import com.brasavel.capsule.ui.map.MapInterface;
import com.brasavel.capsule.ui.msg.MessageFrag;
import com.brasavel.capsule.ui.setting.SettingFrag;
import com.brasavel.capsule.ui.setting.SystemSettingsActivity;
import com.brasavel.utils.AndtoidRomUtil;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.DownloadManager;
import com.brasavel.utils.GlideUtil;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.slidingmenu.lib.SlidingMenu;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainTabActivity extends BaseSlidingActivity implements RadioGroup.OnCheckedChangeListener, SlidingMenu.OnClosedListener,SlidingMenu.OnOpenedListener,View.OnClickListener {
	
	public static final String TAG = MainTabActivity.class.getSimpleName();

	/**
	 * Fragment tags, indexed by the same position that switchContent receives: 0 home, 1 messages,
	 * 2 chat, 3 settings. setCurrentHolder looks fragments up by these tags, so a tab added under
	 * any other tag would not get device updates.
	 */
	private static final String[] tags = { "home", "msg", "chat", "setting" };
    /**
     * Request code passed to resolveError; onActivityResult matches it to retry the HMS
     * connection.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1001;
	@ViewInject(R.id.act_maintab_radiogroup)
	private RadioGroup mRadioGroup;
	
	@ViewInject(R.id.act_abs_btn_left)
	private ImageView mLeftBtn;
	private SlidingMenu mSlidingMenu;
	private RightMenuAdapter mRightMenuAdapter;
	private ListView mRightMenuLv;
	
	private FragmentManager fm;
	private MainContentFrag mainFragment;
	private MessageFrag msgFragment;
	private ChatFragment chatFragment;
	private SettingFrag settingFragment;
	private HolderBean mCurrentHolder;
	private User currentUser;
	
	/**
	 * Fragment currently shown in contentFrame; onCheckedChanged copies it into mPrevFrag before
	 * switching, and gotoPrevFragment returns to that copy.
	 */
	private LazyFragment mCurrentFrag;
	private LazyFragment mPrevFrag;
	
	/**
	 * Selects the message tab and broadcasts a change when run; onSaveInstanceState removes any
	 * pending post of it from the radio group.
	 */
	private Runnable mChangeRGRunable;
	/**
	 * Device switch deferred from a menu tap until the menu has closed; onClosed posts it and
	 * clears the field.
	 */
	private Runnable mUpdateRunable;

    private DiscoverFrag dscoverFragment;
	@ViewInject(R.id.rbChat)
	private RadioButton rbChat;                 //聊天按钮
	@ViewInject(R.id.rbMsg)
	private RadioButton rbMsg;                  //消息按钮
	@ViewInject(R.id.rbHome)
	private RadioButton rbHome;                 //主页按钮
	@ViewInject(R.id.rbSetting)
    private RadioButton rbSetting;              //设定按钮
    @ViewInject(R.id.ivUnreadChatMsg)
    private ImageView ivUnreadChatMsg;          //聊天按钮的红点
    @ViewInject(R.id.ivUnreadSysMsg)
    private ImageView ivUnreadSysMsg;
    /**
     * Static, so the double-press exit window is shared by every instance of this screen;
     * exitBy2Click sets it and a timer clears it.
     */
    private static Boolean isExit = false;
    /**
     * Guards against starting a second HMS error resolution while one is showing. It is cleared
     * when the update fails or when onActivityResult returns with REQUEST_RESOLVE_ERROR.
     */
    private boolean mResolvingError = false;

	/**
	 * Touch coordinates of the current gesture, set on down and up in dispatchTouchEvent to detect
	 * a horizontal swipe.
	 */
	private float startX = 0;
	private float endX = 0;
	private float startY = 0;
	private float endY = 0;
	/**
	 * Absolute velocities in pixels per second from the last move event, truncated to whole
	 * numbers.
	 */
	private float xSpeed;  //x速度
	private float ySpeed;  //y速度
	
	private VelocityTracker mTracker;
	/**
	 * Reacts to app broadcasts registered in registerReceiver. It can refresh the unread dots,
	 * refetch the device list from the server, reload devices from the database, or ask the map
	 * fragment for a fresh location.
	 */
	private BroadcastReceiver newReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("action_tab_new".equals(action)){
				resetUnreadMark();
			}else if("com.brasavel.capsule.REFRESH_DEVICE_LIST".equals(action)){
				// Only a server request; the new list arrives later in onApiResult as
				// GET_HOLDER_LIST and is applied by initDeviceList.
				SWHttpApi.getHolderList(MainTabActivity.this, currentUser.getId());
			}else if("refresh_holder".equals(action)){
				//根据传过来的ID 去数据库取最新的设备信息
				List<HolderBean> holderBeans = DBAdapter.getHolders(context);
				mRightMenuAdapter.updateList(holderBeans);
				// Re-reads the current device by id so edits saved to the database reach the UI;
				// with no current device this stays null and falls through to the stored current
				// device.
				HolderBean holderBean = mCurrentHolder != null ? DBAdapter.getHolderById(context, mCurrentHolder.getId()) : null;
				if(holderBean == null){
					//说明删除了
					holderBean = DBAdapter.getCurrentHolder(context);
				}
				setCurrentHolder(holderBean);
			} else if(("refresh_position").equals(action)){
				HolderBean holderBean = (HolderBean) intent.getSerializableExtra("current_holder");
				// Needs both the map fragment and a device in the intent; the location is
				// requested by device type and holder id.
				if(mainFragment != null && holderBean != null)
					mainFragment.getLocation(holderBean.getDevicetype(), holderBean.getHolderId());

			}

		}
	};
	public HolderBean getmCurrentHolder() {
		return mCurrentHolder;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The right header button shows the device avatar, and clicks on it arrive in onClick
		// because this activity is passed as the listener.
		setContentViewWithRightHead(
				R.layout.act_maintab,
				R.string.Home,
				R.drawable.map_head_boy,
				this);
		ViewUtils.inject(this);
		currentUser = App.getUser(this);
		// Without a signed-in user the screen closes at once, before the receiver is registered;
		// onDestroy checks currentUser for the same reason before unregistering.
		if(currentUser != null){
			SWHttpApi.getHolderList(this, currentUser.getId());
            SWHttpApi.checkUpdate(this, CommonUtils.getVersionCode(this));
		}else{
			finish();
			return;
		}
        initPushService();
		fm = this.getSupportFragmentManager();
		// Applies the stored current device before any fragment exists, so the tag lookup in
		// setCurrentHolder finds nothing and only the tab visibility and toolbar are updated.
		setCurrentHolder(DBAdapter.getCurrentHolder(this));
		registerReceiver();
		mChangeRGRunable = new Runnable() {

			@Override
			public void run() {
				if(!isFinishing()){
                    mRadioGroup.check(R.id.rbMsg);
                    sendBroadcast(new Intent("android.brasavel.message.change"));
                }
			}
		};
		
		// initView builds all four fragments from mCurrentHolder, so the holder must be set first;
		// initEvent comes last so the listener only sees later user or code-driven tab changes.
		initView();
		initEvent();
	}

    /**
     * Registers push on MIUI through MiPush, on EMUI through the HMS client, and on every device
     * through JPush. The MiPush alias is also reported to the server as the package name, a colon
     * and the alias.
     */
    private void initPushService() {
        if(AndtoidRomUtil.isMIUI()){
            if(App.isMiPushRegisted()){
                //小米推送
                String alias = App.getMiPushAlias();
                LogUtils.e("小米推送注册别名");
                MiPushClient.setAlias(MainTabActivity.this, alias, null);
                SWHttpApi.initPush(MainTabActivity.this, currentUser.getId(), getPackageName() + ":" + alias);
            }else{
                //小米推送
                LogUtils.e("小米推送服务注册失败，是否考虑注册极光呢？");
            }
        }else if(AndtoidRomUtil.isEMUI()){
            //华为推送
            LogUtils.e("连接华为推送服务");
            // Once connected, the client asks for a push token through getHMSToken.
            App.huaweiApiClient.setConnectionCallbacks(new HuaweiApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected() {
                    LogUtils.e("[HMSLog]->onConnected, IsConnected: " + App.huaweiApiClient.isConnected());
                    getHMSToken();
                }

                @Override
                public void onConnectionSuspended(int i) {
                    LogUtils.e("[HMSLog]->onConnectionSuspended, cause: " + i + ", IsConnected: "
                            + App.huaweiApiClient.isConnected());
                }
            });
            App.huaweiApiClient.setConnectionFailedListener(new HuaweiApiClient.OnConnectionFailedListener() {

                @Override
                public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                    LogUtils.e("[HMSLog]->onConnectionFailed, ErrorCode: " + connectionResult.getErrorCode());
                    // Only one resolution at a time. A user-resolvable error opens the system
                    // dialog and waits for onActivityResult; any other error is just logged.
                    if (!mResolvingError) {
                        int errorCode = connectionResult.getErrorCode();
                        HuaweiApiAvailability huaweiApiAvailability = HuaweiApiAvailability.getInstance();
                        if (huaweiApiAvailability.isUserResolvableError(errorCode)) {
                            mResolvingError = true;
                            huaweiApiAvailability.resolveError(MainTabActivity.this, errorCode, REQUEST_RESOLVE_ERROR,
                                    new HuaweiApiAvailability.OnUpdateListener() {
                                        @Override
                                        public void onUpdateFailed(@NonNull ConnectionResult connectionResult) {
                                            mResolvingError = false;
                                            LogUtils.e("[HMSLog]华为推送服务注册失败，是否考虑注册极光呢？");
                                        }
                                    });
                        }else{
                            LogUtils.e("[HMSLog]华为推送服务注册失败，是否考虑注册极光呢？");
                        }
                    }
                }
            });
            //Call the connect api.
            if (!App.huaweiApiClient.isConnecting() && !App.huaweiApiClient.isConnected()) {
                App.huaweiApiClient.connect();
            }
        }
        LogUtils.e("极光推送注册别名");
        // JPush is resumed if stopped and given its alias whatever the ROM branch above did.
        if (JPushInterface.isPushStopped(this)) {
            JPushInterface.resumePush(this);
        }
        PushUtils.getInstance().setAlias(App.getJPushAlias());
    }

    @Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after the base layout and header views exist, so the avatar and title can be drawn
		// for the starting tab.
		updateToolbar();
	}

	/**
	 * Creates all four tab fragments up front but adds only the home fragment; the rest are added
	 * on first selection in switchContent.
	 */
	private void initView() {
		mainFragment = MainContentFrag.newInstance(mCurrentHolder, currentUser);
		msgFragment = MessageFrag.newInstance(mCurrentHolder);
        chatFragment = ChatFragment.newInstance(mCurrentHolder, currentUser);
		settingFragment = SettingFrag.newInstance(mCurrentHolder);
		mCurrentFrag = mainFragment;
		fm.beginTransaction().add(R.id.contentFrame, mCurrentFrag, tags[0]).commit();
		mLeftBtn.setImageResource(R.drawable.icon_main_tab_left);
		initSlidingMenu();
	}
	
	private void initEvent() {
		mRadioGroup.setOnCheckedChangeListener(this);
	}
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A new start intent can pick a device and a target tab while this screen is already open.
        handleStartIntent(intent);
    }


    /**
     * Reads holderId, cmd and a refresh flag from the intent. holderId 0 (the default) or an id
     * missing from the database both fall back to the stored current device. cmd 2 opens chat,
     * commands accepted by PushMessageData.isSaveMsg open messages, and anything else opens home.
     */
    private void handleStartIntent(Intent intent) {
        long holderId = intent.getLongExtra("holderId", 0);
        int cmd = intent.getIntExtra("cmd", 0);

        boolean isRefreshDevice = intent.getBooleanExtra("com.brasavel.capsule.REFRESH_DEVICE_LIST", false);

        if(isRefreshDevice){
            SWHttpApi.getHolderList(this, currentUser.getId());

        }
        HolderBean bean;
        if(holderId > 0){
            bean = DBAdapter.getHolderById(this, holderId);
            if(bean == null){
                bean = DBAdapter.getCurrentHolder(this);
            }
        }else{
            bean = DBAdapter.getCurrentHolder(this);
        }

        // Passing false keeps setCurrentHolder from jumping back to the previous tab, because
        // gotoTargetFragment chooses the tab just below.
        setCurrentHolder(bean, false);

        // A count of 1 means the menu holds only its "add" row, so no devices are loaded yet and
        // the list is fetched again.
        if(mRightMenuAdapter.getCount() == 1){
            SWHttpApi.getHolderList(this, currentUser.getId());
        }
        LazyFragment target = mainFragment;
        if(cmd > 0){
            if(2 == cmd){
                target = chatFragment;
            }else if(PushMessageData.isSaveMsg(cmd)){
                target = msgFragment;
            }

        }
        gotoTargetFragment(target);
    }

    @Override
	protected void onResume() {
		super.onResume();
		resetUnreadMark();
		// Tells the visible tab it is shown again, since hidden fragments are switched with hide
		// and show rather than replaced.
		if(mCurrentFrag != null) mCurrentFrag.setViewVisibleHint(true);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Drops pending tab and device-switch runnables so they cannot run fragment or UI changes
		// after state is saved.
		mRadioGroup.removeCallbacks(mChangeRGRunable);
		if(mUpdateRunable != null){
			mRightMenuLv.removeCallbacks(mUpdateRunable);
		}
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy() {
		if(currentUser != null){
			unregisterReceiver(newReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Builds the right-hand device menu with a 50dp blank header row, so ListView positions run
	 * one ahead of adapter positions. The behind offset is the screen width minus 100dp; for
	 * example, a 1080px screen at density 3 gives 1080 − 300 = 780px.
	 */
	private void initSlidingMenu() {
		setBehindContentView(R.layout.frag_rightmenu);
		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setSlidingEnabled(true);
		mSlidingMenu.setTouchModeAbove(2);
        mSlidingMenu.setBehindOffset(ScreenUtils.getScreenWidth(this)-ScreenUtils.dpToPxInt(this, 100));
		mSlidingMenu.setFadeEnabled(false);
		mSlidingMenu.setBehindScrollScale(0.25f);
		mSlidingMenu.setFadeDegree(0.5f);
		mSlidingMenu.setMode(1);
		mSlidingMenu.setSecondaryMenu(R.layout.frag_rightmenu);
		
		mRightMenuLv = (ListView) mSlidingMenu.getSecondaryMenu();
		View view = new View(this);
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPxInt(this, 50)));
		mRightMenuLv.addHeaderView(view);
		mRightMenuAdapter = new RightMenuAdapter();
        mRightMenuLv.setAdapter(mRightMenuAdapter);
		mRightMenuLv.setOnItemClickListener(mRightMenuAdapter);
		
		mSlidingMenu.setBackgroundResource(R.color.main_color);
		
		mSlidingMenu.setOnClosedListener(this);
		mSlidingMenu.setOnOpenedListener(this);
		mSlidingMenu.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen, float offsetX) {
				// Menu scales from 0.75 when closed to 1.0 when fully open; at half open, 0.75 +
				// 0.25 × 0.5 = 0.875.
				final float scalef = (float) (0.75 + 0.25 * percentOpen);
				canvas.scale(scalef, scalef, -canvas.getWidth() / 2, canvas.getHeight() / 2);
			}
		});
		mSlidingMenu.setAboveCanvasTransformer(new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen, float offsetX) {
				// Content shrinks to 0.85 when fully open, pivoting on the left edge when moved
				// left and on the right edge otherwise.
				final float scalef = (float) (1 - 0.15 * percentOpen);
				if(offsetX<0) canvas.scale(scalef, scalef, 0, canvas.getHeight() / 2);
				else canvas.scale(scalef, scalef, canvas.getWidth(), canvas.getHeight() / 2);
			}
		});
	}
	
	/**
	 * Does nothing when either fragment is null or both are the same. Otherwise it hides the old
	 * tab and adds the new one under tags[position] the first time, or shows it after that.
	 * position must be 0 to 3 to index tags.
	 */
	public void switchContent(LazyFragment from, LazyFragment to, int position){
		if (from != null && to != null && from != to){
			mCurrentFrag = to;
			FragmentTransaction transaction = fm.beginTransaction();  
			if(!to.isAdded()){
				transaction.hide(from).add(R.id.contentFrame, to, tags[position]).commit();
			}else{
				transaction.hide(from).show(to).commit();
			}
			// Visibility hints are updated after the commit is queued so the lazy fragments know
			// which one is on screen.
			from.setViewVisibleHint(false);
			to.setViewVisibleHint(true);
		}
	}
	
	/**
	 * Applies the server device list to the database and the menu. A null list (request failed)
	 * falls back to the stored devices, and an empty list or no stored device opens the add-device
	 * screen. Otherwise the old selection is kept by holderId, or else the first server device is
	 * selected.
	 */
	private void initDeviceList(List<HolderBean> serverList){
		if(serverList != null){
			if(serverList.size() == 0){
				DBAdapter.deleteAllHolder(this);
				mRightMenuAdapter.updateList(null);
				startAddAct();
			}else{
				HolderBean oldHolder = DBAdapter.getCurrentHolder(this);
				// The old current device is read before the table is wiped; this read is the only
				// way to find it again in the new list.
				DBAdapter.deleteAllHolder(this);
                HolderBean selectBean = null;
				if(oldHolder != null){
					for(HolderBean bean : serverList){
						if(bean.getHolderId() == oldHolder.getHolderId()){
                            bean.setSelect(1);
							selectBean = bean;
                            break;
						}
					}
				}

				if(selectBean == null){
					selectBean = serverList.get(0);
                    selectBean.setSelect(1);
				}
				// The server list is saved with exactly one device marked selected, then the menu
				// reloads from the database rather than using serverList directly.
				DBAdapter.saveHolders(this, serverList);
				setCurrentHolder(selectBean);
				mRightMenuAdapter.updateList(DBAdapter.getHolders(this));

			}
		}else{
			HolderBean bean = DBAdapter.getCurrentHolder(this);
			if(bean == null){
				startAddAct();
			}else{
				setCurrentHolder(bean);
				mRightMenuAdapter.updateList(DBAdapter.getHolders(this));
			}
		}
	}
	
	/**
	 * Skips all work when the new device's JSON equals the current one, unless either is null. The
	 * optional flag defaults to true and controls whether a now-hidden chat or message tab returns
	 * to the previous tab.
	 */
	private void setCurrentHolder(HolderBean holder, boolean ...notifyFragment) {
		LogUtils.e("当前设备信息【" + (mCurrentHolder != null ? mCurrentHolder.toJson() : "") + "】");
		LogUtils.e("传过来的设备信息【" + (holder != null ? holder.toJson() : "") + "】");
		if(holder == null || mCurrentHolder == null || !holder.toJson().equals(mCurrentHolder.toJson())){

			mCurrentHolder = holder;
			
			boolean notify = true;
			if(notifyFragment!=null && notifyFragment.length>0){
				notify = notifyFragment[0];
			}
			
			// Persists the choice so handleStartIntent, the broadcast receiver and the next launch
			// read the same current device.
			DBAdapter.setCurrentHolder(this, mCurrentHolder);
			
			Fragment tag = null;
			// Each fragment found under these tags must implement UpdateAble, as the cast would
			// otherwise throw.
			for (int i=0;i<tags.length;i++){
				tag = fm.findFragmentByTag(tags[i]);
				if(tag!=null){
					((UpdateAble) tag).onUpdate(holder);
				}
			}

			boolean haschat = false;
			// With no device, chat is hidden and messages stay visible; otherwise both depend on
			// the device type.
			boolean hasmsg = true;
			if(mCurrentHolder != null){
				haschat = App.hasChat(mCurrentHolder.getDevicetype());
				hasmsg = App.hasMsg(mCurrentHolder.getDevicetype());
			}
			
			if(haschat){
				findViewById(R.id.rbChat).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.rbChat).setVisibility(View.GONE);
				findViewById(R.id.ivUnreadChatMsg).setVisibility(View.GONE);
			}
			if(hasmsg){
				findViewById(R.id.rbMsg).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.rbMsg).setVisibility(View.GONE);
				findViewById(R.id.ivUnreadSysMsg).setVisibility(View.GONE);
			}
			
			// Leaves a tab that the new device no longer offers; when mPrevFrag is null,
			// gotoTargetFragment falls back to home.
			if(notify && (!haschat && mCurrentFrag instanceof ChatFragment)){
				this.gotoPrevFragment();
			}else if(notify && (!hasmsg && mCurrentFrag instanceof MessageFrag)){
				this.gotoPrevFragment();
			}
			updateToolbar();
		}
	}
	
	/**
	 * The left button shows only on the settings tab, or when no tab is set yet. The avatar falls
	 * back to a drawable chosen by device type, then by sex; a null sex uses the neutral picture.
	 * The title comes from the tab's getTitleRes when positive, otherwise from the device name,
	 * then the app name.
	 */
	public void updateToolbar(){
		int res = R.drawable.avatar_2_def;
		if(mCurrentFrag != null){
			if(mCurrentFrag instanceof SettingFrag){
				mLeftBtn.setVisibility(View.VISIBLE);
			}else{
				mLeftBtn.setVisibility(View.GONE);
			}
		}else{
			mLeftBtn.setVisibility(View.VISIBLE);
		}
		String url = "";
		if(mCurrentHolder != null){
			url = mCurrentHolder.getFullAvatar();
		}
		if(mCurrentHolder != null){
			if(App.isBabyK7(mCurrentHolder.getDevicetype())){
				res = R.drawable.avatar_2_def;
			}else{
                if(mCurrentHolder.getSex() == null){
                    res = R.drawable.avatar_1_def;
                }else if(mCurrentHolder.isBoy()){
                    res = R.drawable.avatar_1_holder_boy;
                }else{
                    res = R.drawable.avatar_1_holder_girl;
                }
			}
		}
        GlideUtil.showImage(this, url, mRightHeadImg, res);


		int titleId = -1;
		if(mCurrentFrag != null){
			// Every tab fragment must implement UpdateAble for this cast.
			titleId = ((UpdateAble)mCurrentFrag).getTitleRes();
		}
		if(titleId > 0){
			setTitle(titleId);
		}else{
			if(mCurrentHolder != null){
				setTitle(mCurrentHolder.getHolderName());
			}else{
				setTitle(R.string.app_name);
			}
		}
	}

	private void startAddAct() {
		Intent intent = new Intent(this, AddCapsuleActivity.class);
		// Lets the add-device screen be left with back, since this screen stays underneath.
		intent.putExtra(AddCapsuleActivity.EXTRA_CAN_GO_BACK, true);
		startActivity(intent);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the HMS resolution result matters here; a result of 0 from the availability check
        // means the service is usable, so the connection is tried again.
        if (requestCode == REQUEST_RESOLVE_ERROR) {
            mResolvingError = false;

            HuaweiApiAvailability mHuaweiApiAvailability = HuaweiApiAvailability.getInstance();
            int resultCode1 = mHuaweiApiAvailability.isHuaweiMobileServicesAvailable(this);

            if (resultCode1 == 0) {
                if (!App.huaweiApiClient.isConnecting() && !App.huaweiApiClient.isConnected()) {
                    App.huaweiApiClient.connect();
                }
            } else {
                LogUtils.e("华为推送服务注册失败，是否考虑注册极光呢？");
            }
        }
    }

    @Override
	public void onApiResult(boolean success, String msg, ApiEnum apiInt, ReturnBean<?> result, Object tag) {
		if(success){
			switch (apiInt) {
				case GET_HOLDER_LIST:
					ReturnBean<List<HolderBean>> holderBean = (ReturnBean<List<HolderBean>>)result;
					List<HolderBean> serverList = holderBean.getObject();
					initDeviceList(serverList);
					break;
                case INIT_PUSH:
                    // Stores whether the server accepted the push registration under the "state"
                    // preference.
                    App.getSharedPrefs(this).edit().putBoolean("state", true).commit();
                    break;
                case CHECK_UPDATE:
                    // No update dialog while App.isDownload is set; a non-zero status shows the
                    // dialog and is passed to it unchanged.
                    if(result != null && !App.isDownload) {
                        CheckUpdateBean checkUpdateBean = (CheckUpdateBean)result.getObject();
                        if(checkUpdateBean != null && checkUpdateBean.getStatus() != 0) {
                            DownloadManager manager = new DownloadManager(this, checkUpdateBean.getDownload(), checkUpdateBean.getContent());
                            manager.showCheckDialog(checkUpdateBean.getStatus(), this);
                        }
                    }
                    break;
				default:
					break;
			}
		}else{
			switch (apiInt) {
				case GET_HOLDER_LIST:
					initDeviceList(null);
                    if(result != null){
                        if ("40102".equals(result.getCode())) {
                            ToastUtil.show(this, getResources().getString(R.string.invalid_token));
                            App.exitToLogin(this);
                        }else {
                            ProgressHUD.dismissProgress(this, false, result.getMessage());
                        }

                    }else{
                        ProgressHUD.dismissProgress(this, false, R.string.unknown_network_error);
                    }
					break;
                case INIT_PUSH:
                    App.getSharedPrefs(this).edit().putBoolean("state", false).commit();
                    break;
				default:
					break;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
            if(mTracker == null){
                mTracker = VelocityTracker.obtain();
            }else{
                // The tracker is reused across gestures and cleared on each down, then released on
                // up.
                mTracker.clear();
            }
            mTracker.addMovement(ev);
			startX = ev.getX();
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
            if(mTracker != null){
                mTracker.recycle();
                mTracker = null;
            }
			endX = ev.getX();
			endY = ev.getY();
			if((startX - endX) > 50 && Math.abs(startY - endY) < 100){
                    // a fast swipe to the left opens the device menu
                    if(xSpeed > 2000){
                        // The swipe is ignored on the message and chat tabs, and the event then
                        // goes on to the views as usual.
                        if(!(mCurrentFrag != null && (mCurrentFrag instanceof MessageFrag || mCurrentFrag instanceof ChatFragment))){
                            findViewById(R.id.act_abs_btn_right).performClick();
                            // Returning here consumes the up event so the views below do not also
                            // handle it.
                            return true;
                        }
                    }
			}else if((endX - startX) > 50){
			}
			break;
		case MotionEvent.ACTION_MOVE:
            if(mTracker != null){
                mTracker.addMovement(ev);
                // Units of 1000 give velocity in pixels per second, which is the scale of the 2000
                // threshold above.
                mTracker.computeCurrentVelocity(1000);
                xSpeed = (int) Math.abs(mTracker.getXVelocity());
                ySpeed = (int) Math.abs(mTracker.getYVelocity());
            }
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		mPrevFrag = mCurrentFrag;
		switch(checkedId){
		case R.id.rbHome:
			if(mainFragment.isPrepared() == false){
				Bundle args = new Bundle();
				args.putSerializable("current_holder", mCurrentHolder);
				args.putSerializable("current_user", currentUser);
				mainFragment.setArguments(args);
			}
			resetUnreadMark();
			switchContent(mPrevFrag, mainFragment, 0);
			break;
		case R.id.rbMsg:
			if(msgFragment.isPrepared() == false){
				Bundle args = new Bundle();
				args.putSerializable("current_holder", mCurrentHolder);
				args.putSerializable("current_user", currentUser);
				msgFragment.setArguments(args);
			}
			resetUnreadMark();
			switchContent(mPrevFrag, msgFragment, 1);
			break;
		case R.id.rbChat:
			if(chatFragment.isPrepared() == false){
				Bundle args = new Bundle();
				args.putSerializable("current_holder", mCurrentHolder);
				args.putSerializable("current_user", currentUser);
				chatFragment.setArguments(args);
			}
			switchContent(mPrevFrag, chatFragment, 2);
			break;
		case R.id.rbSetting:
			if(settingFragment.isPrepared() == false){
				Bundle args = new Bundle();
				args.putSerializable("current_holder", mCurrentHolder);
				args.putSerializable("current_user", currentUser);
				settingFragment.setArguments(args);
			}
			resetUnreadMark();
			switchContent(mPrevFrag, settingFragment , 3);
			break;
		default:
		}
		updateToolbar();
	}
	
	/**
	 * Switches tabs by checking the matching radio button, which drives onCheckedChanged; null,
	 * the home fragment or an unknown type selects home.
	 */
	public void gotoTargetFragment(LazyFragment target){
        if(target != null && (!(target instanceof MainContentFrag))){
            if(target instanceof MessageFrag){
                rbMsg.setChecked(true);
            }else if(target instanceof ChatFragment){
                rbChat.setChecked(true);
            }else if(target instanceof SettingFrag){
                rbSetting.setChecked(true);
            }
        }else{
            rbHome.setChecked(true);
        }
	}
	
	public void gotoPrevFragment(){
		gotoTargetFragment(mPrevFrag);
	}

	@OnClick({R.id.act_abs_btn_left, R.id.act_abs_btn_right})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.act_abs_btn_left:
				Intent intent = new Intent(this, SystemSettingsActivity.class);
				startActivity(intent);
				break;
			case R.id.act_abs_btn_right:
				// On the map tab the menu opens only after the map snapshot callback fires; on
				// other tabs it opens at once. The adapter refresh redraws the unread and selected
				// marks.
				if(mCurrentFrag instanceof MainContentFrag){
					((MainContentFrag)mCurrentFrag).onOpened(new MapInterface.SnapshotCallback() {
						@Override
						public void onSnapshotReady(Bitmap bitmap) {
							if(mRightMenuAdapter != null){
								mRightMenuAdapter.notifyDataSetChanged();
							}
							showSecondaryMenu();
						}
					});
				}else{
					if(mRightMenuAdapter != null){
						mRightMenuAdapter.notifyDataSetChanged();
					}
					showSecondaryMenu();
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onClosed() {
		if(mCurrentFrag instanceof MainContentFrag){
			((MainContentFrag)mCurrentFrag).onClosed();
		}
		if(mUpdateRunable != null){
			mRightMenuLv.postDelayed(mUpdateRunable, 100);
			mUpdateRunable = null;;
		}
	}

	@Override
	public void onOpened() {
		
	}
	
	/**
	 * Adapter for the device menu. Adapter row 0 is the "add device" row and row n is device n−1,
	 * so the count is the device count plus one and an empty list still shows one row.
	 */
	private class RightMenuAdapter extends BaseAdapter implements ListView.OnItemClickListener {
		
		private List<HolderBean> mHolderList;

		
		public void updateList(List<HolderBean> list){
			mHolderList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mHolderList != null ? mHolderList.size() + 1 : 1;
		}

		@Override
		public HolderBean getItem(int i) {
			// Row 0 has no device and returns null.
			return i == 0 ? null : mHolderList.get(i - 1);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		/**
		 * Row views are reused through ViewHolder. The current device gets a highlighted
		 * background. The red dot shows for unread chat, chat or message tab flags, or stored push
		 * data; the message tab flag counts only when the current device is not an Android device.
		 */
		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			ViewHolder v;
			int resId = R.drawable.avatar_2_def;
			String avatarURL="";
			if(convertView==null){
				v = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.listitem_rightmenu, null);
				v.nameTv = (TextView) convertView.findViewById(R.id.frag_rightmenu_tv_name);
				v.iconIv = (ImageView) convertView.findViewById(R.id.frag_rightmenu_img_head);
				v.iconAdd = (ImageView) convertView.findViewById(R.id.frag_rightmenu_img_add);
				v.iv_isread = (ImageView) convertView.findViewById(R.id.iv_isread);
				v.rl_image = (RelativeLayout) convertView.findViewById(R.id.rl_image);
				convertView.setTag(v);
			}else{
				v = (ViewHolder) convertView.getTag();
			}
			if(i == 0){
				v.iconAdd.setVisibility(View.VISIBLE);
				v.iv_isread.setVisibility(View.GONE);
				v.iconIv.setVisibility(View.GONE);
				v.nameTv.setText(R.string.add_capsule);
				v.rl_image.setBackgroundColor(getResources().getColor(R.color.transparent));
			}else{
				v.iconAdd.setVisibility(View.GONE);
				v.iconIv.setVisibility(View.VISIBLE);
				HolderBean bean = getItem(i);
				v.nameTv.setText(bean.getHolderName());
				if(bean != null){
					avatarURL = bean.getFullAvatar();
				}
				if(bean != null){
					if(App.isBabyK7(bean.getDevicetype())){
						resId = R.drawable.avatar_2_def;
					}else{
                        if(bean.getSex() == null){
                            resId = R.drawable.avatar_1_def;
                        }else if(bean.isBoy()){
                            resId =  R.drawable.avatar_1_holder_boy;
                        }else{
                            resId = R.drawable.avatar_1_holder_girl;
                        }
					}
				}
				GlideUtil.showImage(
						MainTabActivity.this, avatarURL, v.iconIv,
                        resId);
				if (mCurrentHolder != null && bean.getHolderId() == mCurrentHolder.getHolderId()){
					v.rl_image.setBackgroundResource(R.drawable.listitem_choice_bg);
				}else{
					v.rl_image.setBackgroundColor(getResources().getColor(R.color.transparent));
				}
				if(DBAdapter.countAllPushData(MainTabActivity.this, bean.getHolderId()) > 0
				|| (NotificationCenter.isTabNew(MainTabActivity.this, 1, bean.getHolderId()) && (mCurrentHolder != null && !App.isAndroidDevice(mCurrentHolder.getDevicetype())))
				|| NotificationCenter.isTabNew(MainTabActivity.this, 2, bean.getHolderId())
				|| AmrManager.getManager(App.appContext).countUnreadMsg(String.valueOf(currentUser.getId()), String.valueOf(bean.getHolderId())) > 0 ){
					v.iv_isread.setVisibility(View.VISIBLE);
				}else{
					v.iv_isread.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int i = position - 1;
			if (i == 0) {
				startAddAct();
		    }else if(i > 0){
				final HolderBean bean = getItem(i);
		    	// Choosing the current device again schedules nothing; either way the menu closes
		    	// and onClosed runs any pending switch.
		    	if(mCurrentHolder.getHolderId() != bean.getHolderId()){
		    		mUpdateRunable = new Runnable() {
						@Override
						public void run() {
							setCurrentHolder(bean);
							resetUnreadMark();
						}
					};
		    	}else{
		    		mUpdateRunable = null;
		    	}
		    	showContent();	    
			}
		}

		/**
		 * Cached child views of one menu row, kept in the row's tag.
		 */
		class ViewHolder {
			public TextView nameTv;
			public ImageView iconIv;
			public ImageView iconAdd;
			public ImageView iv_isread;
			public RelativeLayout rl_image;
		}
	}
	
	/**
	 * Every tab fragment implements this so setCurrentHolder can pass it the new device and
	 * updateToolbar can ask for its title resource.
	 */
	public static interface UpdateAble {
		public void onUpdate(HolderBean holder);
		public int getTitleRes();
	}
	
	/**
	 * Registers the receiver for the app's refresh actions; onDestroy unregisters it when a user
	 * was loaded.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addCategory("com.brasavel.capsule");
		filter.addAction("refresh_position");// 更新最新位置地址信息
		filter.addAction("refresh_record");
		filter.addAction("refresh_holder");//更新设备列表信息
		filter.addAction("com.brasavel.capsule.REFRESH_DEVICE_LIST");
		filter.addAction("action_tab_new");
		registerReceiver(newReceiver, filter);
	}
	
	/**
	 * Computes three dots. The chat dot reflects the current device's chat flag or unread
	 * messages. The message dot reflects stored push data or the message tab flag, and stays off
	 * for Android devices. The header dot is set if any stored device has either, and the loop
	 * stops at the first such device.
	 */
	private void resetUnreadMark() {
		boolean chatFragUnread = false;
		boolean msgFragUnread = false;
		boolean appUnread = false;
		if (mCurrentHolder != null) {
			if (NotificationCenter.isTabNew(MainTabActivity.this, 2, mCurrentHolder.getHolderId())
					|| AmrManager.getManager(this).countUnreadMsg(String.valueOf(currentUser.getId()), String.valueOf(mCurrentHolder.getHolderId())) > 0) {
				chatFragUnread = true;
			}
			if (DBAdapter.countAllPushData(this, mCurrentHolder.getHolderId()) > 0
					|| NotificationCenter.isTabNew(MainTabActivity.this, 1, mCurrentHolder.getHolderId())) {
				if(!App.isAndroidDevice(mCurrentHolder.getDevicetype())) {
                    msgFragUnread = true;
                }else{
                    msgFragUnread = false;
                }
			}
		}

        List<HolderBean> holderBeanList = DBAdapter.getHolders(this);
        for (HolderBean holderBean:holderBeanList){
            if (NotificationCenter.isTabNew(MainTabActivity.this, 2, holderBean.getHolderId())
                    || AmrManager.getManager(this).countUnreadMsg(String.valueOf(currentUser.getId()), String.valueOf(holderBean.getHolderId())) > 0) {
                appUnread = true;
                break;
            }
            if (DBAdapter.countAllPushData(this, holderBean.getHolderId()) > 0
                    || NotificationCenter.isTabNew(MainTabActivity.this, 1, holderBean.getHolderId())) {
                if(!App.isAndroidDevice(holderBean.getDevicetype())) {
                    appUnread = true;
                    break;
                }
            }
        }
		mRightHeadTag.setVisibility(appUnread ? View.VISIBLE : View.GONE);
		ivUnreadChatMsg.setVisibility(chatFragUnread ? View.VISIBLE : View.GONE);
		ivUnreadSysMsg.setVisibility(msgFragUnread ? View.VISIBLE : View.GONE);
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the double-press check rather than closing at once.
        if(keyCode == KeyEvent.KEYCODE_BACK)   {
            exitBy2Click();
        }
        return false;
    }

    public boolean isChatFragmentVisibale(){
        return (chatFragment != null && chatFragment.isPrepared())
                && chatFragment.isVisible();
    }

    /**
     * The first press shows a toast and opens a 2000ms window; a second press inside it finishes
     * the screen. For example, presses 1.5s apart exit, and presses 2.5s apart show the toast
     * twice.
     */
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, getResources().getString(R.string.exit_program), Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);

        } else {
            finish();
        }
    }

    /**
     * When disconnected it only reconnects, and onConnected calls this again; when connected it
     * requests a push token from the HMS client.
     */
    private void getHMSToken() {
        if (!App.huaweiApiClient.isConnected()) {
            LogUtils.e("[HMSLog]->get token failed, HMS is disconnect.");
            App.huaweiApiClient.connect();
        } else {
            PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(App.huaweiApiClient);
            tokenResult.setResultCallback(new ResultCallback<TokenResult>() {

                @Override
                public void onResult(TokenResult tokenResult) {

                }
            });
        }
    }


}
