/*
 * Home-screen fragment for the selected holder: it shows either one large map or a small map
 * beside four recommended pictures, plus a 2x2 grid of function tiles whose icon, label and click
 * target depend on the holder's device type and admin flag. onCreate builds the UI-thread Handler,
 * the API callback and the call dialog. onCreateView injects the views and adds two NewMapFrag
 * children. lazyLoad then starts a location poll, a recommendation poll and a delayed tile redraw.
 * Replies reach onApiResult, which updates holderCache (stored through ReservoirUtils under
 * "key_cache_" plus the holder id) and posts Handler messages that redraw the pictures and step
 * text.
 */
package com.brasavel.capsule.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.LazyFragment;
import com.brasavel.capsule.bean.Baby2MainData;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderCache;
import com.brasavel.capsule.bean.HolderPositionDto;
import com.brasavel.capsule.bean.RecommendInfo;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.map.BaiduMapView;
import com.brasavel.capsule.ui.map.MapInterface;
import com.brasavel.capsule.ui.map.NewMapFrag;
import com.brasavel.capsule.ui.picture.BabyPictureActivity;
import com.brasavel.capsule.ui.picture.PaiPaiShowActivity;
import com.brasavel.capsule.ui.setting.watch.FamilyNumberActivity;
import com.brasavel.capsule.ui.setting.watch.FollowMember4Gen1Activity;
import com.brasavel.capsule.ui.setting.watch.FollowMember4Gen2Activity;
import com.brasavel.capsule.ui.setting.watch.HistoryLocActivity;
import com.brasavel.capsule.ui.setting.watch.LocationModeActivity;
import com.brasavel.capsule.ui.setting.watch.SecurityZoneListActivity;
import com.brasavel.capsule.ui.setting.watch.WatchSetTimeRangeActivity;
import com.brasavel.capsule.ui.video.AgoraVideoActivity;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.GlideUtil;
import com.brasavel.utils.ReservoirUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.NewCallDialog;
import com.brasavel.widget.RemindDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainContentFrag extends LazyFragment implements View.OnClickListener, MainTabActivity.UpdateAble, BaiduMapView.MapOnClickListener {
    private static final String TAG = MainContentFrag.class.getSimpleName();

    /**
     * Message codes for the Handler built in onCreate: MSG_INIT_VIEW redraws pictures, steps and
     * both remote-command tiles; MSG_INIT_VIEW_PIC only the pictures and badge; MSG_INIT_VIEW_STEP
     * only the step text. The two visibility codes pass a visible hint to whichever map fragments
     * exist.
     */
    private final static int MSG_INIT_VIEW = 0;
    private final static int MSG_INIT_VIEW_PIC = 1;
    private final static int MSG_INIT_VIEW_STEP = 2;
    private final static int MSG_ONVISIBLE = 3;
    private final static int MSG_ONINVISIBLE = 4;
    /**
     * 定位刷新间隔两分钟
     */
    private static final long REFRESH_INTERVAL_MILLIS = 2 * 60 * 1000L;
    /**
     * Badge with the count of updated files. initPicLayout hides it at zero and shows "99+" once
     * the count passes 99.
     */
    @ViewInject(R.id.tvFileUpdateNum)
    private TextView tvFileUpdateNum;
    /**
     * The four recommendation thumbnails. They are loaded from holderCache only when its picture
     * list has exactly four entries; otherwise they show the bundled pic_1 to pic_4 drawables.
     */
    @ViewInject(R.id.main_page_picture_1)
    private ImageView picure1;
    @ViewInject(R.id.main_page_picture_2)
    private ImageView picure2;
    @ViewInject(R.id.main_page_picture_3)
    private ImageView picure3;
    @ViewInject(R.id.main_page_picture_4)
    private ImageView picure4;
    /**
     * Tile views of the 2x2 grid. setViewVisibility fills their icons and labels, and stores tags
     * on ivRow1Cloumn2, tvRow2Cloumn1 and tvRow2Cloumn2. Those tags are the only thing
     * initStepsLayout, initRmonLayout and initTakePicLayout check before touching a tile.
     */
    @ViewInject(R.id.row1Cloumn1Layout)
    private LinearLayout row1Cloumn1Layout;
    @ViewInject(R.id.ivRow1Cloumn1)
    private ImageView ivRow1Cloumn1;
    @ViewInject(R.id.tvRow1Cloumn1)
    private TextView tvRow1Cloumn1;
    @ViewInject(R.id.row1Cloumn2Layout)
    private LinearLayout row1Cloumn2Layout;
    @ViewInject(R.id.ivRow1Cloumn2)
    private ImageView ivRow1Cloumn2;
    @ViewInject(R.id.tvRow1Cloumn2)
    private TextView tvRow1Cloumn2;
    @ViewInject(R.id.row2Cloumn1Layout)
    private LinearLayout row2Cloumn1Layout;
    @ViewInject(R.id.ivRow2Cloumn1)
    private ImageView ivRow2Cloumn1;
    /**
     * Spinner shown while a remote-listen command is pending; initRmonLayout makes it visible only
     * while the stored pending flag equals 1.
     */
    @ViewInject(R.id.pbRow2Cloumn1)
    private ProgressBar pbRow2Cloumn1;
    @ViewInject(R.id.tvRow2Cloumn1)
    private TextView tvRow2Cloumn1;
    @ViewInject(R.id.row2Cloumn2Layout)
    private LinearLayout row2Cloumn2Layout;
    @ViewInject(R.id.ivRow2Cloumn2)
    private ImageView ivRow2Cloumn2;
    /**
     * Spinner for a pending remote-photo command; initTakePicLayout handles it the same way as the
     * remote-listen spinner.
     */
    @ViewInject(R.id.pbRow2Cloumn2)
    private ProgressBar pbRow2Cloumn2;
    @ViewInject(R.id.tvRow2Cloumn2)
    private TextView tvRow2Cloumn2;
    /**
     * Host of the large map. setViewVisibility makes exactly one of mapFrame and smallMapFrame
     * visible, and the position and snapshot code sends its calls only to the map whose frame is
     * visible.
     */
    @ViewInject(R.id.mapFrame)
    private RelativeLayout mapFrame;
    @ViewInject(R.id.smallMapFrame)
    private RelativeLayout smallMapFrame;
    @ViewInject(R.id.picFrame)
    private View picFrame;
    @ViewInject(R.id.funFrame)
    private View funFrame;
    /**
     * Read from the arguments in onCreate, then reloaded from App.getUser before the remote-listen
     * command is sent.
     */
    private User currentUser;
    /**
     * A null holder means no device is selected: every tile, picture and map click then calls
     * App.showAddCapsule, and lazyLoad only draws the default pictures.
     */
    private HolderBean currentHolder;

    /**
     * Both map fragments are created in onCreateView with the same holder and user, and both
     * receive refreshHolderInfo when the holder changes.
     */
    private NewMapFrag mapFrag;
    private NewMapFrag smallMapFrag;

    /**
     * Becomes true at the end of onCreateView. lazyLoad and HiddenProcessBarRunnable check it so
     * that views are touched only after injection.
     */
    public boolean isPrepared;

    /**
     * 该标志决定是否刷新功能块UI
     */
    private boolean adjustViewFlag = false;
    private volatile int stepValue = 0;
    private volatile int stepRank = 0;
    /**
     * 上一次定位时间
     */
    private volatile long lastLocaTime = 0;
    /**
     * 上一次查阅时间
     */
    private volatile long lastViewTime = 0;
    /**
     * 资料更新数量
     */
    private volatile int fileUpdateNum = 0;
    private volatile List<String> fileList;
    /**
     * In-memory cache for the current holder. initHolderCache replaces it, saveHolderCache writes
     * it back, and lazyLoad sets it to null when no holder is selected.
     */
    private HolderCache holderCache;
    private LinearLayout mRootView;
    private Context mContext;
    private Handler mHandler;
    /**
     * Routes every SWHttpApi reply to onApiResult. onDestroy clears it.
     */
    private BaseApi.SampleCallback mCallback;
    /**
     * Polls recommendations every 10 s. Calling removeCallbacks before postDelayed leaves exactly
     * one pending copy, even when lazyLoad posted a second one. Example: lazyLoad runs twice, so
     * two copies are queued; the first to run removes the other and queues one. lazyLoad starts
     * this poll only for BabyK7 and Android device types.
     */
    private Runnable refreshRecommend = new Runnable() {
        @Override
        public void run() {
            refreshRecommend();
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(this, 10 * 1000);
        }
    };
    /**
     * Polls location every REFRESH_INTERVAL_MILLIS (2 minutes). It uses the same
     * remove-then-repost step so only one copy stays queued. refreshLocation decides whether the
     * server is actually queried.
     */
    private Runnable refreshLocRunnable = new Runnable() {
        @Override
        public void run() {
            refreshLocation();
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(this, REFRESH_INTERVAL_MILLIS);
        }
    };
    /**
     * Three-way call chooser. The row2Cloumn1 tile opens it only for Android device holders.
     */
    private NewCallDialog callDialog;

    public boolean isPrepared() {
        return this.isPrepared;
    }

    /**
     * Puts the live map back in whichever frame is visible and hides that map's cover view. The
     * large frame is checked first. When neither frame is visible, nothing happens.
     */
    public void onClosed() {
        if (mapFrame.getVisibility() == View.VISIBLE) {
            this.mapFrag.setMapViewVisibility(View.VISIBLE);
            this.mapFrag.setCoverViewVisibility(View.GONE);
        } else if (smallMapFrame.getVisibility() == View.VISIBLE) {
            this.smallMapFrag.setMapViewVisibility(View.VISIBLE);
            this.smallMapFrag.setCoverViewVisibility(View.GONE);
        }
    }

    /**
     * Asks the map in the visible frame to take a snapshot and hand it to callback. When neither
     * frame is visible, the callback is never invoked.
     */
    public void onOpened(MapInterface.SnapshotCallback callback) {
        if (mapFrame.getVisibility() == View.VISIBLE) {
            this.mapFrag.snapshot(callback);
        } else if (smallMapFrame.getVisibility() == View.VISIBLE) {
            this.smallMapFrag.snapshot(callback);
        }
    }

    /**
     * Switches to another holder. adjustViewFlag becomes true when the device type differs or when
     * a holder replaces none, so lazyLoad rebuilds the tiles. Example: type "1" to "20" gives
     * true, and a same-type switch gives false. With a null bean the flag stays false. Polls stop
     * first so queued runnables do not query for the old holder. The old cache is saved before
     * currentHolder is replaced, because saveHolderCache keys it by the current holder id.
     */
    @Override
    public void onUpdate(HolderBean bean) {
        adjustViewFlag = false;
        if (currentHolder != null && bean != null && !TextUtils.equals(currentHolder.getDevicetype(), bean.getDevicetype())) {
            adjustViewFlag = true;
        } else if (currentHolder == null && bean != null) {
            adjustViewFlag = true;
        }
        mHandler.removeCallbacks(refreshRecommend);
        mHandler.removeCallbacks(refreshLocRunnable);
        saveHolderCache();
        currentHolder = bean;
        initHolderCache();
        // The frame fields are non-null only after view injection, so this guard skips the map
        // refresh when onUpdate arrives before onCreateView.
        if (mapFrame != null) {
            mapFrag.refreshHolderInfo(currentHolder);
        }
        if (smallMapFrame != null) {
            smallMapFrag.refreshHolderInfo(currentHolder);
        }
        lazyLoad();
    }

    /**
     * Returns -1 while a holder is selected and the Home string otherwise.
     */
    @Override
    public int getTitleRes() {
        return currentHolder != null ? -1 : R.string.Home;
    }

    /**
     * Packs the holder and user as Serializable extras under the keys that onCreate reads back.
     * onCreate expects these arguments to be present.
     */
    public static MainContentFrag newInstance(HolderBean selectHolder, User user) {
        MainContentFrag fragment = new MainContentFrag();
        Bundle args = new Bundle();
        args.putSerializable("current_holder", selectHolder);
        args.putSerializable("current_user", user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Built without an explicit Looper, so it binds to the thread running onCreate, the UI
        // thread. API replies can therefore post view updates through it.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_INIT_VIEW) {
                    initView();
                } else if (msg.what == MSG_INIT_VIEW_PIC) {
                    initPicLayout();
                } else if (msg.what == MSG_INIT_VIEW_STEP) {
                    initStepsLayout();
                } else if (msg.what == MSG_ONVISIBLE) {
                    if (mapFrag != null)
                        mapFrag.setViewVisibleHint(true);
                    if (smallMapFrag != null)
                        smallMapFrag.setViewVisibleHint(true);
                } else if (msg.what == MSG_ONINVISIBLE) {
                    if (mapFrag != null)
                        mapFrag.setViewVisibleHint(false);
                    if (smallMapFrag != null)
                        smallMapFrag.setViewVisibleHint(false);
                }
            }
        };
        mCallback = new BaseApi.SampleCallback() {
            @Override
            public void onApiResult(boolean isSuccess, String msg,
                                    ApiEnum apiEnum, ReturnBean<?> returnBean, Object tag) {
                MainContentFrag.this.onApiResult(isSuccess, msg, apiEnum, returnBean, tag);
            }
        };
        // Choices for Android device holders. NormalCall dials the holder's SIM with ACTION_CALL,
        // or shows a toast when the SIM is empty. ListenerCall repeats the BabyK7 remote-listen
        // tile flow. VoiceCall opens AgoraVideoActivity with TYPE 1, where the row2Cloumn2 tile
        // uses TYPE 0.
        callDialog = new NewCallDialog(mContext) {
            @Override
            protected void NormalCall() {
                if (currentHolder != null) {
                    String sim = currentHolder.getSim();
                    if (TextUtils.isEmpty(sim)) {
                        ToastUtil.show(App.appContext, getString(R.string.home_no_phone));
                    } else {
                        Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + sim));
                        startActivity(phoneIntent);
                    }
                }
            }

            @Override
            protected void ListenerCall() {
                // The user is reloaded because the command needs its current id and mobile.
                currentUser = App.getUser(mContext);
                if (currentUser != null && currentHolder != null) {
                    row2Cloumn1Layout.setClickable(false);
                    pbRow2Cloumn1.setVisibility(View.VISIBLE);
                    SWHttpApi.sendCmdRmon(mCallback, currentHolder.getHolderId(), currentUser.getId(), currentUser.getMobile(), currentHolder);
                    // Stores a pending flag of 1. It keeps the tile disabled even if
                    // initRmonLayout redraws it before the reply arrives. The runnable below
                    // clears it after 10 s, or a failure reply clears it sooner.
                    ReservoirUtils.getInstance().refreshAsync("rmon_cmd_sended_" + currentHolder.getHolderId(), 1);
                    mHandler.postDelayed(new HiddenProcessBarRunnable("rmon_cmd_sended_" + currentHolder.getHolderId()), 10 * 1000);
                }
            }

            @Override
            protected void VoiceCall() {
                startActivity(new Intent(mContext, AgoraVideoActivity.class).putExtra("holderId", currentHolder.getHolderId()).putExtra("TYPE", 1));

            }
        };
        // getArguments must return the Bundle set by newInstance, because it is read without a
        // null check.
        Bundle bundle = getArguments();
        currentHolder = (HolderBean) bundle.getSerializable("current_holder");
        currentUser = (User) bundle.getSerializable("current_user");
        // Deletes the remote-listen, remote-photo and last-location keys of every holder in the
        // database. Pending flags left from earlier runs therefore cannot keep tiles disabled.
        List<HolderBean> holderList = DBAdapter.getHolders(mContext);
        if (holderList != null && !holderList.isEmpty()) {
            for (HolderBean holderBean : holderList) {
                ReservoirUtils.getInstance().delete("rmon_cmd_sended_" + holderBean.getHolderId());
                ReservoirUtils.getInstance().delete("take_pic_cmd_sended_" + holderBean.getHolderId());
                ReservoirUtils.getInstance().delete("last_location_time_" + holderBean.getHolderId());
            }
        }
        initHolderCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are injected before the map fragments are added, because the transaction targets
        // the injected frame ids. setMapOnClickListener is called on the instances directly, since
        // commit runs later.
        mRootView = (LinearLayout) inflater.inflate(R.layout.act_main_content, container, false);
        ViewUtils.inject(this, mRootView);
        mapFrag = NewMapFrag.newInstance(currentHolder, currentUser, true);
        smallMapFrag = NewMapFrag.newInstance(currentHolder, currentUser, true);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.smallMapFrame, smallMapFrag);
        transaction.add(R.id.mapFrame, mapFrag);
        transaction.commit();
        mapFrag.setMapOnClickListener(this);
        smallMapFrag.setMapOnClickListener(this);
        // Sets up the tiles and map frames, then marks the fragment prepared so that lazyLoad, run
        // right after, can schedule work.
        setViewVisibility();
        this.isPrepared = true;
        lazyLoad();
        return mRootView;
    }

    /**
     * First reads the shared "key_cache" entry, then replaces it with the per-holder entry when a
     * holder exists, even if that entry is missing. Example: holder 42 reads "key_cache_42", and
     * if that is absent a fresh HolderCache is used. The result is never null.
     */
    private void initHolderCache() {
        holderCache = ReservoirUtils.getInstance().get("key_cache", HolderCache.class);
        if (currentHolder != null) {
            holderCache = ReservoirUtils.getInstance().get("key_cache_" + currentHolder.getHolderId(), HolderCache.class);
        }
        if (holderCache == null) {
            holderCache = new HolderCache();
        }
    }

    /**
     * Does nothing without a holder, so the shared "key_cache" entry is only ever read here.
     */
    private void saveHolderCache() {
        if (currentHolder != null) {
            ReservoirUtils.getInstance().refresh("key_cache_" + currentHolder.getHolderId(), holderCache);
        }
    }

    /**
     * Full tile refresh, run from MSG_INIT_VIEW 200 ms after lazyLoad: pictures and badge, step
     * text, then the two remote-command tiles.
     */
    private void initView() {
        initPicLayout();
        initStepsLayout();
        initRmonLayout();
        initTakePicLayout();
    }

    /**
     * A list of three or five entries falls back to the defaults just as a missing one does. The
     * current drawable of each view is passed to GlideUtil together with the URL. Badge example: 0
     * hides it, 57 shows "57", 150 shows "99+". When holderCache is null, which lazyLoad sets when
     * no holder is selected, defaults are drawn and the badge is hidden.
     */
    private void initPicLayout() {
        if (holderCache != null && holderCache.getRecommendPicList() != null && holderCache.getRecommendPicList().length == 4) {
            GlideUtil.showImage(getActivity(), holderCache.getRecommendPicList()[0], picure1, picure1.getDrawable());
            GlideUtil.showImage(getActivity(), holderCache.getRecommendPicList()[1], picure2, picure2.getDrawable());
            GlideUtil.showImage(getActivity(), holderCache.getRecommendPicList()[2], picure3, picure3.getDrawable());
            GlideUtil.showImage(getActivity(), holderCache.getRecommendPicList()[3], picure4, picure4.getDrawable());
        } else {
            picure1.setImageResource(R.drawable.pic_1);
            picure2.setImageResource(R.drawable.pic_2);
            picure3.setImageResource(R.drawable.pic_3);
            picure4.setImageResource(R.drawable.pic_4);
        }
        if (holderCache != null && holderCache.getFileUpdateNum() > 0) {
            tvFileUpdateNum.setText(holderCache.getFileUpdateNum() > 99 ? "99+" : holderCache.getFileUpdateNum() + "");
            tvFileUpdateNum.setVisibility(View.VISIBLE);
        } else {
            tvFileUpdateNum.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the cached step count only when setViewVisibility tagged this icon as the step tile
     * and the device type has step counting. Example: a cached 3200 becomes "3200" followed by the
     * step string. Any other tile keeps its label.
     */
    private void initStepsLayout() {
        Object temp = ivRow1Cloumn2.getTag();
        if (temp != null && R.drawable.icon_fun_block_step_counts == (int) temp && App.hasStepCount(currentHolder.getDevicetype())) {
            tvRow1Cloumn2.setText(holderCache.getTodayStepValue() + getString(R.string.step));
        }
    }

    /**
     * Holders that are neither BabyK7 nor Android devices get the large map with no pictures.
     * Every other case, including no holder, gets pictures plus the small map. The tiles follow
     * the same split.
     */
    private void setViewVisibility() {
        if (currentHolder != null && !App.isBabyK7(currentHolder.getDevicetype()) && !App.isAndroidDevice(currentHolder.getDevicetype())) {
            picFrame.setVisibility(View.GONE);
            mapFrame.setVisibility(View.VISIBLE);
            smallMapFrame.setVisibility(View.GONE);
        } else {
            picFrame.setVisibility(View.VISIBLE);
            mapFrame.setVisibility(View.GONE);
            smallMapFrame.setVisibility(View.VISIBLE);
        }
        ivRow1Cloumn1.setImageResource(R.drawable.icon_fun_block_picshow);
        tvRow1Cloumn1.setText(R.string.baby_pic_show);
        // The label tags are cleared here so that initRmonLayout and initTakePicLayout ignore any
        // pending flags for holders that are not BabyK7.
        if (currentHolder != null && !App.isBabyK7(currentHolder.getDevicetype())) {
            tvRow2Cloumn1.setTag(null);
            tvRow2Cloumn2.setTag(null);
            if (currentHolder.getDevicetype().equals("20")) {
                ivRow1Cloumn2.setTag(null);
                ivRow1Cloumn2.setImageResource(R.drawable.icon_fun_block_family);
                tvRow1Cloumn2.setText(R.string.family_members);
            } else if (App.hasStepCount(currentHolder.getDevicetype())) {
                ivRow1Cloumn2.setImageResource(R.drawable.icon_fun_block_step_counts);
                ivRow1Cloumn2.setTag(R.drawable.icon_fun_block_step_counts);
                tvRow1Cloumn2.setText(R.string.step);
            } else {
                ivRow1Cloumn2.setTag(null);
                if (App.isCandy(currentHolder.getDevicetype())) {
                    ivRow1Cloumn2.setImageResource(R.drawable.icon_fun_block_safe_area);
                    tvRow1Cloumn2.setText(R.string.security_setting);
                } else {
                    ivRow1Cloumn2.setImageResource(R.drawable.icon_fun_block_call);
                    tvRow1Cloumn2.setText(R.string.main_call_baby);
                }
            }
            if (App.isAndroidDevice(currentHolder.getDevicetype())) {
                ivRow2Cloumn1.setImageResource(R.drawable.icon_fun_block_call);
                tvRow2Cloumn1.setText(R.string.main_call_baby);
            } else if (App.hasContacts(currentHolder.getDevicetype())) {
                ivRow2Cloumn1.setImageResource(R.drawable.icon_fun_block_sos_contact);
                tvRow2Cloumn1.setText(R.string.sos_set);
            } else {
                ivRow2Cloumn1.setImageResource(R.drawable.icon_fun_block_family);
                tvRow2Cloumn1.setText(R.string.family_members);
            }
            // Precedence for this tile: Android device first, then type "1", then the admin-only
            // mode tiles in the order tracking mode, concern time, class mode. onClick's
            // row2Cloumn2 branch uses the same order, so label and action match.
            if (App.isAndroidDevice(currentHolder.getDevicetype())) {
                ivRow2Cloumn2.setImageResource(R.drawable.icon_fun_block_video_call);
                tvRow2Cloumn2.setText(R.string.callPhone);
            } else if ("1".equals(currentHolder.getDevicetype())) {
                ivRow2Cloumn2.setImageResource(R.drawable.icon_fun_block_his_position);
                tvRow2Cloumn2.setText(R.string.set_frag_his_location);
            } else if (currentHolder.isAdmin()) {
                if (App.hasTrackingMode(currentHolder.getDevicetype())) {
                    ivRow2Cloumn2.setImageResource(R.drawable.icon_fun_block_frequency);
                    tvRow2Cloumn2.setText(R.string.set_frag_positioning_mode);
                } else if (App.hasConcernTime(currentHolder.getDevicetype())) {
                    ivRow2Cloumn2.setImageResource(R.drawable.icon_fun_block_specialtime);
                    tvRow2Cloumn2.setText(R.string.special_focus_time_range);
                } else if (App.hasClassMode(currentHolder.getDevicetype())) {
                    ivRow2Cloumn2.setImageResource(R.drawable.icon_fun_block_class_banned);
                    tvRow2Cloumn2.setText(R.string.disbale_when_in_class);
                } else {
                    ivRow2Cloumn2.setImageResource(R.drawable.icon_fun_block_his_position);
                    tvRow2Cloumn2.setText(R.string.set_frag_his_location);
                }
            } else {
                ivRow2Cloumn2.setImageResource(R.drawable.icon_fun_block_his_position);
                tvRow2Cloumn2.setText(R.string.set_frag_his_location);
            }
        } else {
            // BabyK7 holders, and the case with no holder, get steps, remote listen and remote
            // photo. The tags enable the step text and the pending-command handling.
            ivRow1Cloumn2.setImageResource(R.drawable.icon_fun_block_step_counts);
            ivRow1Cloumn2.setTag(R.drawable.icon_fun_block_step_counts);
            tvRow1Cloumn2.setText(R.string.step);
            ivRow2Cloumn1.setImageResource(R.drawable.icon_fun_block_rmon);
            tvRow2Cloumn1.setText(R.string.remote_call);
            tvRow2Cloumn1.setTag(R.string.remote_call);
            ivRow2Cloumn2.setImageResource(R.drawable.icon_fun_block_rmon_pic);
            tvRow2Cloumn2.setText(R.string.remote_photo);
            tvRow2Cloumn2.setTag(R.string.remote_photo);
        }
        adjustViewFlag = adjustViewFlag ? false : true;
    }

    /**
     * Reads the pending flag only when the label is tagged remote_call, and a missing key counts
     * as 0. A flag of 0 makes the tile clickable with no spinner, and 1 makes it unclickable with
     * a spinner. Any other value leaves it unclickable without a spinner.
     */
    private void initRmonLayout() {
        int i = 0;
        if (currentHolder != null && tvRow2Cloumn1.getTag() != null && (int) tvRow2Cloumn1.getTag() == R.string.remote_call) {
            i = ReservoirUtils.getInstance().get("rmon_cmd_sended_" + currentHolder.getHolderId(), int.class, 0);
        }
        row2Cloumn1Layout.setClickable(i == 0 ? true : false);
        pbRow2Cloumn1.setVisibility(i == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Same logic as initRmonLayout, for the remote_photo tag and the "take_pic_cmd_sended_" key.
     */
    private void initTakePicLayout() {
        int i = 0;
        if (currentHolder != null && tvRow2Cloumn2.getTag() != null && (int) tvRow2Cloumn2.getTag() == R.string.remote_photo) {
            i = ReservoirUtils.getInstance().get("take_pic_cmd_sended_" + currentHolder.getHolderId(), int.class, 0);
        }
        row2Cloumn2Layout.setClickable(i == 0 ? true : false);
        pbRow2Cloumn2.setVisibility(i == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Needs a prepared view, the inherited isVisible flag and a holder. The recommendation poll
     * starts after 300 ms and only for BabyK7 or Android device types. The location poll starts
     * after 600 ms, and the full tile redraw runs after 200 ms. With a prepared view and no
     * holder, the cache is dropped and default pictures are drawn.
     */
    @Override
    protected void lazyLoad() {
        if (isPrepared && isVisible && currentHolder != null) {
            if (adjustViewFlag) {
                setViewVisibility();
            }
            if (App.isBabyK7(currentHolder.getDevicetype()) || App.isAndroidDevice(currentHolder.getDevicetype())) {
                mHandler.postDelayed(refreshRecommend, 300);
            }
            mHandler.postDelayed(refreshLocRunnable, 600);
            mHandler.sendEmptyMessageDelayed(MSG_INIT_VIEW, 200);
        } else if (currentHolder == null && isPrepared) {
            holderCache = null;
            initPicLayout();
        }
    }

    /**
     * Stops both polls so no requests go out while hidden. An already queued MSG_INIT_VIEW is
     * still delivered.
     */
    @Override
    protected void onInvisible() {
        super.onInvisible();
        mHandler.sendEmptyMessage(MSG_ONINVISIBLE);
        mHandler.removeCallbacks(refreshRecommend);
        mHandler.removeCallbacks(refreshLocRunnable);
    }

    /**
     * Sends the visible hint to the maps after a 500 ms delay. The polls are restarted only by
     * lazyLoad.
     */
    @Override
    protected void onVisible() {
        super.onVisible();
        mHandler.sendEmptyMessageDelayed(MSG_ONVISIBLE, 500);
    }

    /**
     * Saves the current holder's cache, because the in-memory copy holds view time, counts and
     * pictures that are not otherwise stored.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveHolderCache();
    }

    /**
     * Drops queued runnables and messages so nothing touches views after they are gone, and the
     * polling loops stop until lazyLoad posts them again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * After this point the handler is null, which is why onApiResult checks mHandler before
     * posting redraws.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        refreshLocRunnable = null;
        refreshRecommend = null;
        mCallback = null;
    }

    @Override
    @OnClick({R.id.main_page_picture_1, R.id.main_page_picture_2, R.id.main_page_picture_3,
            R.id.main_page_picture_4, R.id.row1Cloumn1Layout, R.id.row1Cloumn2Layout,
            R.id.row2Cloumn1Layout, R.id.row2Cloumn2Layout})
    public void onClick(View v) {
        // Picture taps open the gallery, reset the updated-file count and set lastViewTime to now,
        // so the next recommendation query sends that time. The badge redraws only on the next
        // MSG_INIT_VIEW_PIC or MSG_INIT_VIEW. row1Cloumn1 opens the picture show with no holder
        // check.
        switch (v.getId()) {
            case R.id.main_page_picture_1:
            case R.id.main_page_picture_2:
            case R.id.main_page_picture_3:
            case R.id.main_page_picture_4:
                if (currentHolder == null) {
                    App.showAddCapsule(getActivity());
                } else {
                    startActivity(new Intent(mContext, BabyPictureActivity.class));
                    holderCache.setFileUpdateNum(0);
                    holderCache.setLastViewTime(System.currentTimeMillis());
                }
                break;
            case R.id.row1Cloumn1Layout:
                startActivity(new Intent(mContext, PaiPaiShowActivity.class));
                break;
            // Branches match the labels chosen in setViewVisibility: type "20" shows family
            // members, step counting shows steps, Candy shows security zones, and the rest dial
            // the SIM.
            case R.id.row1Cloumn2Layout:
                if (currentHolder == null) {
                    App.showAddCapsule(getActivity());
                } else if (currentHolder.getDevicetype().equals("20")) {
                    startActivity(new Intent(mContext, FollowMember4Gen2Activity.class).putExtra("current_holder", currentHolder).putExtra("current_user", currentUser));
                } else if (App.hasStepCount(currentHolder.getDevicetype())) {// 计步数据
                    startActivity(new Intent(mContext, StepCountActivity.class).putExtra("current_holder", currentHolder).putExtra("current_user", currentUser));
                } else if (App.isCandy(currentHolder.getDevicetype())) {
                    startActivity(new Intent(mContext, SecurityZoneListActivity.class).putExtra("current_holder", currentHolder).putExtra("current_user", currentUser));
                } else {
                    String sim = currentHolder.getSim();
                    if (TextUtils.isEmpty(sim)) {
                        ToastUtil.show(App.appContext, getString(R.string.home_no_phone));
                    } else {
                        Intent phoneIntent = new Intent(
                                "android.intent.action.CALL", Uri.parse("tel:"
                                + sim));
                        startActivity(phoneIntent);
                    }
                }
                break;
            // For BabyK7 holders this sends the remote-listen command and, like ListenerCall,
            // disables the tile and sets the pending flag that the 10 s runnable clears. The other
            // branches open the screen matching the tile's label.
            case R.id.row2Cloumn1Layout:
                if (currentHolder == null) {
                    App.showAddCapsule(getActivity());
                } else if (App.isBabyK7(currentHolder.getDevicetype())) {
                    currentUser = App.getUser(mContext);
                    if (currentUser != null) {
                        row2Cloumn1Layout.setClickable(false);
                        pbRow2Cloumn1.setVisibility(View.VISIBLE);
                        SWHttpApi.sendCmdRmon(mCallback, currentHolder.getHolderId(), currentUser.getId(), currentUser.getMobile(), currentHolder);
                        ReservoirUtils.getInstance().refreshAsync("rmon_cmd_sended_" + currentHolder.getHolderId(), 1);
                        mHandler.postDelayed(new HiddenProcessBarRunnable("rmon_cmd_sended_" + currentHolder.getHolderId()), 10 * 1000);
                    }
                } else if (App.isAndroidDevice(currentHolder.getDevicetype())) {
                    callDialog.show();
                } else if (App.hasContacts(currentHolder.getDevicetype())) {
                    startActivity(new Intent(mContext, FamilyNumberActivity.class).putExtra("current_holder", currentHolder).putExtra("current_user", currentUser));
                } else if (App.isGen2(currentHolder.getDevicetype())) {
                    startActivity(new Intent(mContext, FollowMember4Gen2Activity.class).putExtra("current_holder", currentHolder).putExtra("current_user", currentUser));
                } else {
                    startActivity(new Intent(mContext, FollowMember4Gen1Activity.class).putExtra("current_holder", currentHolder).putExtra("current_user", currentUser));
                }
                break;
            // For BabyK7 holders this sends the remote-photo command with a 30 s clearing delay
            // instead of 10 s. The other branches follow the same device-type and admin order used
            // for the label in setViewVisibility.
            case R.id.row2Cloumn2Layout:
                if (currentHolder == null) {
                    App.showAddCapsule(getActivity());
                } else if (App.isBabyK7(currentHolder.getDevicetype())) {
                    row2Cloumn2Layout.setClickable(false);
                    pbRow2Cloumn2.setVisibility(View.VISIBLE);
                    SWHttpApi.sendCmdTakePic(mCallback, currentHolder.getHolderId(), currentUser.getId(), currentHolder);
                    ReservoirUtils.getInstance().refreshAsync("take_pic_cmd_sended_" + currentHolder.getHolderId(), 1);
                    mHandler.postDelayed(new HiddenProcessBarRunnable("take_pic_cmd_sended_" + currentHolder.getHolderId()), 30 * 1000);
                } else if (App.isAndroidDevice(currentHolder.getDevicetype())) {
                    startActivity(new Intent(mContext, AgoraVideoActivity.class).putExtra("holderId", currentHolder.getHolderId()).putExtra("TYPE", 0));
                } else if ("1".equals(currentHolder.getDevicetype())) {
                    startActivity(new Intent(mContext, HistoryLocActivity.class).putExtra("current_holder", currentHolder));
                } else if (currentHolder.isAdmin()) {
                    if (App.hasTrackingMode(currentHolder.getDevicetype())) {
                        startActivity(new Intent(mContext, LocationModeActivity.class).putExtra("current_holder", currentHolder).putExtra("current_user", currentUser));
                    } else if (App.hasConcernTime(currentHolder.getDevicetype())) {
                        startActivity(new Intent(mContext, WatchSetTimeRangeActivity.class).putExtra("current_holder", currentHolder).putExtra("current_user", currentUser).putExtra("type", 1));
                    } else if (App.hasClassMode(currentHolder.getDevicetype())) {
                        startActivity(new Intent(mContext, WatchSetTimeRangeActivity.class).putExtra("current_holder", currentHolder).putExtra("current_user", currentUser).putExtra("type", 0));
                    } else {
                        startActivity(new Intent(mContext, HistoryLocActivity.class).putExtra("current_holder", currentHolder));
                    }
                } else {
                    startActivity(new Intent(mContext, HistoryLocActivity.class).putExtra("current_holder", currentHolder));
                }
                break;
        }
    }

    /**
     * Map clicks from either map fragment open LocationActivity with the current user and holder,
     * or ask to add a device when none is selected.
     */
    @Override
    public void onMapClick() {
        if (currentHolder == null) {
            App.showAddCapsule(getActivity());
        } else {
            Intent intent = new Intent(mContext, LocationActivity.class);
            intent.putExtra("current_user", this.currentUser);
            intent.putExtra("current_holder", this.currentHolder);
            startActivity(intent);
        }
    }

    /**
     * 定位刷新
     */
    private void refreshLocation() {
        // Queries the server only when at least REFRESH_INTERVAL_MILLIS has passed since the
        // cached location time. Example: a cached time of 0 queries at once. A fix 90 s old skips
        // this tick and waits for the next one two minutes later.
        if (currentHolder != null) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - holderCache.getLastLocationTime() >= REFRESH_INTERVAL_MILLIS) {
                queryLocationFromServer(currentHolder.getDevicetype(), currentHolder.getHolderId());
            }
        }
    }

    /**
     * Public entry that skips the interval check. It requires a non-empty device type and a
     * positive holder id, otherwise it does nothing.
     */
    public void getLocation(String deviceType, long holderId) {
        if (!StringUtil.isEmpty(deviceType) && holderId > 0) {
            queryLocationFromServer(deviceType, holderId);
        }
    }

    private void queryLocationFromServer(String deviceType, long holderId) {
        // Gen1 types ask for today's position list. All other types ask for the main data, stamped
        // with the current time. Both paths read currentUser, so a user must be set.
        if (App.isGen1(deviceType)) {
            queryTodayPositionsByHolderFromServer(holderId);
        } else {
            SWHttpApi.getBaby2MainData(mCallback, currentUser.getId(), holderId, StringUtil.getFormatDate("yyyy-MM-dd HH:mm:ss"));
        }
    }

    /**
     * Requests today's position list of the holder from the server
     *
     * @param holderId
     */
    private void queryTodayPositionsByHolderFromServer(long holderId) {
        // Builds the range from local midnight today to midnight tomorrow by zeroing the time
        // fields and adding one day. The holder id is also passed as the tag, so the
        // GET_HOLDER_POSITION reply can tell which holder it belongs to.
        Calendar cal = GregorianCalendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        String start = CommonUtils.time2Date(cal.getTimeInMillis(),
                "yyyy-MM-dd HH:mm:ss");
        cal.add(Calendar.DAY_OF_YEAR, 1);
        String end = CommonUtils.time2Date(cal.getTimeInMillis(),
                "yyyy-MM-dd HH:mm:ss");
        SWHttpApi.getHolderPositionList(mCallback, currentUser.getMobile(),
                holderId, start, end, holderId);
    }

    private void refreshRecommend() {
        // Queries only when at least 5 s have passed since lastViewTime. With a lastViewTime of 0
        // the difference is the whole epoch time, so it always queries. The last view time is sent
        // so the server can count files updated since then.
        if (currentHolder != null) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - holderCache.getLastViewTime() >= 5000) {
                SWHttpApi.getRecommend(mCallback, currentUser.getId(), currentHolder.getHolderId(), holderCache.getLastViewTime());
            }
        }
    }

    public void onApiResult(boolean isSuccess, String msg, ApiEnum apiEnum,
                            ReturnBean<?> result, Object tag) {
        // Each successful reply updates the in-memory cache only when its holder id matches the
        // current holder. Otherwise it updates that holder's stored entry, because the user may
        // have switched holders while the request was in flight.
        if (isSuccess) {
            switch (apiEnum) {
                case BABY2_GET_MAIN:
                    Log.e(TAG, "" + (result.getObject() == null));
                    if (result.getObject() != null) {
                        // Stores steps, rank and location time, saves the converted position to
                        // the database and moves the map in the visible frame. It then posts a
                        // picture redraw at once and a step redraw after 200 ms.
                        Baby2MainData data = (Baby2MainData) result.getObject();
                        if (currentHolder != null && currentHolder.getHolderId() == data.getHolderId()) {
                            holderCache.setTodayStepValue(data.getStepValue());
                            holderCache.setStepRank(data.getRank());
                            holderCache.setLastLocationTime(System.currentTimeMillis());
                            HolderPositionDto holderPosition = data.convertToHolderPosition();
                            DBAdapter.addHolderPosition(mContext, holderPosition);
                            if (mapFrame.getVisibility() == View.VISIBLE) {
                                LogUtils.e("其他设备刷新位置");
                                mapFrag.refreshPosition(holderPosition);
                            } else if (smallMapFrame.getVisibility() == View.VISIBLE) {
                                LogUtils.e("K7设备刷新位置");
                                smallMapFrag.refreshPosition(holderPosition);
                            }
                            if (mHandler != null) {
                                mHandler.sendEmptyMessageDelayed(MSG_INIT_VIEW_PIC, 0);
                                mHandler.sendEmptyMessageDelayed(MSG_INIT_VIEW_STEP, 200);
                            }
                        } else {
                            // Reply for another holder: loads its stored cache, or a new one, sets
                            // steps, rank and location time, and writes it back without touching
                            // views.
                            HolderCache temp = ReservoirUtils.getInstance().get("key_cache_" + data.getHolderId(), HolderCache.class);
                            if (temp == null) {
                                temp = new HolderCache();
                            }
                            temp.setTodayStepValue(data.getStepValue());
                            temp.setStepRank(data.getRank());
                            temp.setLastLocationTime(System.currentTimeMillis());
                            ReservoirUtils.getInstance().refresh("key_cache_" + data.getHolderId(), temp);
                        }
                    }
                    break;
                case GET_RECOMMEND:
                    // The first reply sets lastViewTime when it is still 0, so later queries send
                    // a real time, and the 5 s gate in refreshRecommend starts counting from that
                    // moment. The count and picture list are then drawn.
                    RecommendInfo recommendInfo = (RecommendInfo) result.getObject();
                    if (currentHolder != null && recommendInfo != null && currentHolder.getHolderId() == recommendInfo.getHolderId()) {
                        if (holderCache.getLastViewTime() == 0) {
                            holderCache.setLastViewTime(System.currentTimeMillis());
                        }
                        holderCache.setFileUpdateNum(recommendInfo.getFileUpdateNum());
                        holderCache.setRecommendPicList(recommendInfo.getFileList());
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(MSG_INIT_VIEW_PIC);
                        }
                    } else {
                        // Another holder's reply always sets lastViewTime to now, unlike the
                        // current-holder path. Replies with a non-positive holder id are dropped.
                        if (recommendInfo != null && recommendInfo.getHolderId() > 0) {
                            HolderCache temp = ReservoirUtils.getInstance().get("key_cache_" + recommendInfo.getHolderId(), HolderCache.class);
                            if (temp == null) {
                                temp = new HolderCache();
                            }
                            temp.setLastViewTime(System.currentTimeMillis());
                            temp.setFileUpdateNum(recommendInfo.getFileUpdateNum());
                            temp.setRecommendPicList(recommendInfo.getFileList());
                            ReservoirUtils.getInstance().refresh("key_cache_" + recommendInfo.getHolderId(), temp);
                        }
                    }
                    break;
                case GET_HOLDER_POSITION:
                    // The tag carries the holder id passed to getHolderPositionList. The last
                    // entry of the list is the one shown on the map. Every entry is stamped with
                    // the holder id before being saved. Only the large map is moved, since this
                    // reply serves Gen1 types.
                    long holderId = (long) tag;
                    List<HolderPositionDto> holderLocList = (List<HolderPositionDto>) result.getObject();
                    if (holderId > 0 && holderLocList != null && !holderLocList.isEmpty()) {
                        HolderPositionDto positionDto = holderLocList.get(holderLocList.size() - 1);
                        for (HolderPositionDto loc : holderLocList) {
                            loc.setHolderID(holderId);
                        }
                        DBAdapter.addPositions(mContext, holderLocList);
                        if (currentHolder != null && holderId == currentHolder.getHolderId()) {
                            holderCache.setLastLocationTime(System.currentTimeMillis());
                            if (mapFrag != null && mapFrame.getVisibility() == View.VISIBLE) {
                                LogUtils.e("其他设备刷新位置");
                                mapFrag.refreshPosition(positionDto);
                            }
                        } else {
                            HolderCache temp = ReservoirUtils.getInstance().get("key_cache" + "_" + holderId, HolderCache.class);
                            if (temp == null) {
                                temp = new HolderCache();
                            }
                            temp.setLastLocationTime(System.currentTimeMillis());
                            ReservoirUtils.getInstance().refresh("key_cache" + "_" + holderId, temp);
                        }
                    }
                    break;
                case CMD_RMON:
                    // Success hides the spinner, but the tile stays unclickable until
                    // HiddenProcessBarRunnable clears the flag. A RemindDialog showing the user's
                    // mobile can only be closed by tapping its rl view, or by the Timer after 5 s.
                    // The timer thread cancels itself and moves to the UI thread, where it
                    // dismisses the dialog only while the activity is not finishing and the dialog
                    // is still showing.
                    pbRow2Cloumn1.setVisibility(View.GONE);
                    String phone = currentUser.getMobile();
                    final RemindDialog remindDialog = new RemindDialog(getActivity(), phone);
                    remindDialog.setCanceledOnTouchOutside(false);
                    remindDialog.show();
                    remindDialog.findViewById(R.id.rl).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            remindDialog.dismiss();
                        }
                    });
                    final Activity activity = getActivity();
                    final Timer timer = new Timer();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!activity.isFinishing() && remindDialog.isShowing()) {
                                        remindDialog.dismiss();
                                    }
                                }
                            });
                        }
                    };
                    timer.schedule(task, 5000);
                    break;
                default:
                    break;
            }
        } else {
            // On failure the tag is cast to the HolderBean sent with the command. Its pending flag
            // is deleted and the tile redrawn at once, instead of waiting for the timeout
            // runnable. A toast then shows the server's message, or a generic network error when
            // there is none.
            switch (apiEnum) {
                case CMD_RMON:
                    HolderBean bean = (HolderBean) tag;
                    if (bean != null) {
                        ReservoirUtils.getInstance().delete("rmon_cmd_sended_" + bean.getHolderId());
                        initRmonLayout();
                    }
                    break;
                case CMD_TAKE_PIC:
                    bean = (HolderBean) tag;
                    if (bean != null) {
                        ReservoirUtils.getInstance().delete("take_pic_cmd_sended_" + bean.getHolderId());
                        initTakePicLayout();
                    }
                    break;
                default:
                    break;
            }
            if (result != null && !StringUtil.isEmpty(result.getMessage())) {
                ToastUtil.show(mContext, result.getMessage());
            } else {
                ToastUtil.show(mContext, getResources().getString(R.string.unknown_network_error));
            }
        }
    }

    /**
     * Posted after a remote command with a 10 s or 30 s delay. It deletes the pending key when the
     * key is set. When the fragment is prepared and visible it redraws the tile whose key prefix
     * appears in the stored key. When hidden, the tile is redrawn by the next MSG_INIT_VIEW.
     */
    private class HiddenProcessBarRunnable implements Runnable {
        private String key;

        public HiddenProcessBarRunnable(String key) {
            this.key = key;
        }

        @Override
        public void run() {
            if (ReservoirUtils.getInstance().get(key, int.class, 0) != 0) {
                ReservoirUtils.getInstance().delete(key);
            }
            if (isPrepared && isVisible) {
                if (key.indexOf("rmon_cmd_sended") > -1) {
                    initRmonLayout();
                }
                if (key.indexOf("take_pic_cmd_sended") > -1) {
                    initTakePicLayout();
                }
            }
        }
    }

    /**
     * Declares the holder-info and position refresh calls. The map fragments receive calls with
     * these same signatures from onUpdate and onApiResult.
     */
    public interface IRefresh {
        void refreshHolderInfo(HolderBean holderBean);

        void refreshPosition(HolderPositionDto loc);
    }
}
