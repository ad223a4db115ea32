/*
 * Shows the settings tab for the selected wearer. It fills a header with the wearer's avatar and
 * name, shows an admin-only watch-setting row, and builds a grid of feature shortcuts whose
 * entries depend on the wearer's device type and admin flag. The holder comes from the fragment
 * arguments or from onUpdate, and every refresh goes through lazyLoad. lazyLoad waits until the
 * view has been injected and the fragment is visible, then setViewContent redraws the header and
 * has MenuAdapter rebuild its list. Taps on fixed rows and grid cells start other activities with
 * the holder and user as extras. When no holder is set, the taps that need one open
 * AddCapsuleActivity instead.
 */
package com.brasavel.capsule.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.LazyFragment;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.capsule.ui.friend.AddCapsuleActivity;
import com.brasavel.capsule.ui.setting.watch.ClockListActivity;
import com.brasavel.capsule.ui.setting.watch.CurriculumActivity;
import com.brasavel.capsule.ui.setting.watch.FamilyNumberActivity;
import com.brasavel.capsule.ui.setting.watch.FollowMember4Gen1Activity;
import com.brasavel.capsule.ui.setting.watch.FollowMember4Gen2Activity;
import com.brasavel.capsule.ui.setting.watch.FollowMemberAndFamilyNumberActivity;
import com.brasavel.capsule.ui.setting.watch.HistoryLocActivity;
import com.brasavel.capsule.ui.setting.watch.HolderBaseInfoActivity;
import com.brasavel.capsule.ui.setting.watch.HolderQRActivity;
import com.brasavel.capsule.ui.setting.watch.SecurityZoneListActivity;
import com.brasavel.capsule.ui.setting.watch.WatchFriendActivity;
import com.brasavel.capsule.ui.setting.watch.WatchSetTimeRangeActivity;
import com.brasavel.capsule.ui.setting.watch.WatchSettingActivity;
import com.brasavel.capsule.ui.setting.watch.WiFiSettingActivity;
import com.brasavel.utils.GlideUtil;
import com.brasavel.utils.Utility;
import com.brasavel.widget.imageview.CircleImageView;
import com.brasavel.widget.textview.SuperTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置
 *
 */
public class SettingFrag extends LazyFragment implements MainTabActivity.UpdateAble, View.OnClickListener {

    private static final String TAG = SettingFrag.class.getSimpleName();

    @ViewInject(R.id.ivHolderAvatar)
    private CircleImageView holderAvatar;

    @ViewInject(R.id.tvHolderNickname)
    private TextView tvHolderNickname;

    @ViewInject(R.id.stvWatchSetting)
    private SuperTextView stvWatchSetting;

    @ViewInject(R.id.gvMenus)
    private GridView gvMenus;

    /**
     * 遮罩
     */
    @ViewInject(R.id.ivMaskingLayer)
    private View ivMaskingLayer;

    /**
     * Set from getActivity() in onCreate. It is used to build intents, load the avatar and inflate
     * grid cells.
     */
    private Context appsContext;
    private MenuAdapter mMenuAdapter;
    private View mRootView;

    /**
     * Set true in onCreateView once the views exist. lazyLoad needs it, together with
     * LazyFragment's isVisible, before it touches any view.
     */
    public boolean isPrepared;

    /**
     * Null means no wearer is selected. In that case the header falls back to empty text and the
     * grid shows placeholder entries with no targets.
     */
    private HolderBean currentHolder;

    /**
     * Read from the arguments under "current_user" and forwarded as an extra to the watch screens.
     * It is null whenever that key is absent.
     */
    private User currentUser;

    public static final int ADD_REQUEST_CODE = 2;
    public static final int ATTENTION = 3;
    public static final int EDITOR_IENTION = 4;

    public boolean isPrepared() {
        return isPrepared;
    }

    /**
     * Replaces the holder, then refreshes. If the view is not ready or the fragment is hidden,
     * lazyLoad returns early, and the new holder is drawn on the next lazyLoad that passes the
     * check.
     */
    @Override
    public void onUpdate(HolderBean bean) {
        currentHolder = bean;
        lazyLoad();
    }

    @Override
    public int getTitleRes() {
        return R.string.Setting;
    }


    /**
     * Stores the holder under "current_holder", the same key onCreate reads back, so the holder
     * has to be Serializable.
     */
    public static SettingFrag newInstance(HolderBean selectHolder) {
        SettingFrag fragment = new SettingFrag();
        Bundle args = new Bundle();
        args.putSerializable("current_holder", selectHolder);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appsContext = getActivity();
        // Assumes the fragment was built with arguments, as newInstance does. getArguments()
        // returns null otherwise, and the lookups below would throw.
        Bundle bundle = getArguments();
        currentHolder = (HolderBean) bundle.getSerializable("current_holder");
        currentUser = (User) bundle.getSerializable("current_user");

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.frag_setting, container, false);
        // Injection has to come first: gvMenus is null until it runs. The adapter must exist
        // before lazyLoad because setViewContent calls mMenuAdapter.updateMenu. isPrepared is set
        // just before lazyLoad so that a fragment already visible loads its content here.
        ViewUtils.inject(this, mRootView);
        mMenuAdapter = new MenuAdapter();
        gvMenus.setAdapter(mMenuAdapter);
        isPrepared = true;
        lazyLoad();
        return mRootView;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void lazyLoad() {
        // Any early call, from onUpdate before the view exists or while the tab is hidden, is
        // dropped rather than queued.
        if(!isPrepared || !isVisible) {
            return;
        }
        setViewContent();
    }

    @Override
    public void onDestroyView() {
        // Removes mRootView from its parent if it still has one, before the base class finishes
        // tearing the view down.
        ViewGroup vg = (ViewGroup) mRootView.getParent();
        if (vg != null) {
            vg.removeView(mRootView);
        }
        super.onDestroyView();
    }

    private void setViewContent() {
        // These defaults are used as-is when there is no holder: empty URL, empty nickname,
        // non-admin and avatar_2_def.
        String avatarUrl = "";
        String nickname  = "";
        boolean isAdmin  = false;
        int defAvatarRes = R.drawable.avatar_2_def;
        if (currentHolder != null) {
            avatarUrl = currentHolder.getFullAvatar();
            nickname  = currentHolder.getHolderName();
            // isAdmin is true only when the holder is an admin and App.isAndroidDevice rejects its
            // device type. An admin on a device that check accepts does not see the watch-setting
            // row.
            isAdmin   =  (currentHolder.isAdmin() && !App.isAndroidDevice(currentHolder.getDevicetype())) ? true : false;
            if(currentHolder != null) {
                // Picks the fallback avatar in this order: BabyK7 devices get avatar_2_def, a null
                // sex gets avatar_1_def, and otherwise the choice is by gender. For example, a
                // non-BabyK7 holder whose isBoy() is true gets avatar_1_holder_boy.
                if (App.isBabyK7(currentHolder.getDevicetype())) {
                    defAvatarRes = R.drawable.avatar_2_def;
                } else if(currentHolder.getSex() == null){
                    defAvatarRes = R.drawable.avatar_1_def;
                } else {
                    if (currentHolder.isBoy()) {
                        defAvatarRes = R.drawable.avatar_1_holder_boy;
                    } else {
                        defAvatarRes = R.drawable.avatar_1_holder_girl;
                    }
                }
            } else {
                defAvatarRes = R.drawable.avatar_2_def;
            }

        }
        GlideUtil.showImage(appsContext, avatarUrl, holderAvatar, defAvatarRes);
        tvHolderNickname.setText(nickname);
        // This also runs with a null holder, which makes the adapter list placeholder items.
        mMenuAdapter.updateMenu(currentHolder);
        stvWatchSetting.setVisibility(isAdmin==true?View.VISIBLE:View.GONE);
    }

    @Override
    @OnClick({R.id.set_frag_base_info, R.id.stvAboutWatch,R.id.stvWatchSetting,R.id.stvAddWatch, R.id.stvSysSetting })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_frag_base_info:
                if(!checkHolderNull()) {
                    Intent baseInfo = new Intent(appsContext, HolderBaseInfoActivity.class);
                    baseInfo.putExtra("current_holder", currentHolder);
                    startActivity(baseInfo);
                }
                break;

            case R.id.stvAboutWatch:
                if(!checkHolderNull()) {
                    Intent qrIntent = new Intent(appsContext, HolderQRActivity.class);
                    qrIntent.putExtra("current_holder", currentHolder);
                    qrIntent.putExtra("current_user", currentUser);
                    startActivity(qrIntent);
                }
                break;

            case R.id.stvWatchSetting:
                if(!checkHolderNull()) {
                    Intent watchSetting = new Intent(appsContext, WatchSettingActivity.class);
                    watchSetting.putExtra("current_holder", currentHolder);
                    watchSetting.putExtra("current_user", currentUser);
                    startActivity(watchSetting);
                }
                break;

            case R.id.stvAddWatch:
                Intent addIntent = new Intent(appsContext, AddCapsuleActivity.class);
                startActivity(addIntent);
                break;

            case R.id.stvSysSetting:
                Intent fIntent = new Intent(appsContext, SystemSettingsActivity.class);
                startActivity(fIntent);
                break;
            default:

                break;
        }
    }

    /**
     * Returns true when no holder is set and, as a side effect, opens AddCapsuleActivity. Callers
     * go on only when the result is false.
     */
    private boolean checkHolderNull() {
         boolean flag  = false;
        if(currentHolder == null) {
            flag  = true;
            startActivity(new Intent(getActivity(), AddCapsuleActivity.class));
        }
        return  flag;
    }

    /**
     * One grid entry: a label string resource, an icon drawable resource, and either an activity
     * class to open or a Runnable to run. The two-argument form sets neither, so a tap only
     * triggers the checkHolderNull step.
     */
    private class MenuItem implements View.OnClickListener {
        private int string;
        private int drawable;
        private Class<? extends Activity> activity;

        private Runnable runnable;

        public MenuItem(int string, int drawable, Class<? extends Activity> activity) {
            this.string = string;
            this.drawable = drawable;
            this.activity = activity;
        }

        public MenuItem(int string, int drawable, Runnable runnable) {
            this.string = string;
            this.drawable = drawable;
            this.runnable = runnable;
        }

        public MenuItem(int string, int drawable) {
            this.string = string;
            this.drawable = drawable;
        }

        @Override
        public void onClick(View v) {
            // The activity target is checked before the Runnable. A MenuItem built with neither
            // does nothing once a holder exists.
            if(!checkHolderNull()) {
                Context ctx = v.getContext();
                if (activity != null) {
                    Intent intent = new Intent(ctx, activity);
                    if (activity == WatchSetTimeRangeActivity.class) {
                        // Two entries share WatchSetTimeRangeActivity. The tag that getView sets
                        // to the label's string id tells them apart: the class-mode label sends
                        // type 0 and the focus-time label sends type 1. Any other label sends no
                        // type.
                        if ((int) v.getTag() == R.string.disbale_when_in_class) {
                            intent.putExtra("type", 0);
                        } else if ((int) v.getTag() == R.string.focus_time) {
                            intent.putExtra("type", 1);
                        }
                    }
                    intent.putExtra("current_holder", currentHolder);
                    intent.putExtra("current_user", currentUser);
                    ctx.startActivity(intent);

                } else if (runnable != null) {
                    runnable.run();
                }
            }
        }
    }

    /**
     * Backs gvMenus. updateMenu rebuilds mItemList, and getView draws a real entry for each listed
     * item and a blank filler cell for each padded position.
     */
    private class MenuAdapter extends BaseAdapter{

        /**
         * Measured height of the cell at position 0, reused so filler cells match the real rows.
         * It stays 0 until a measured cell is seen.
         */
        private int itemHeight;

        private List<MenuItem> mItemList = new ArrayList<MenuItem>();

        @Override
        public int getCount() {
            // Rounds the item count up to a multiple of three so blank cells complete the last
            // row. For example, 7 items give (7+2)/3*3 = 9, which is 2 fillers; 6 items give 6; 0
            // items give 0.
            return (mItemList.size() + 2) / 3 * 3;
        }

        @Override
        public MenuItem getItem(int position) {
            // Valid only for positions below mItemList.size(). getView checks that before calling
            // it.
            return mItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(appsContext).inflate(R.layout.griditem_set_frag_menu, null);
            }
            // Assumes the root of griditem_set_frag_menu is a TextView.
            TextView menuTV = (TextView) convertView;

            // A freshly inflated view has not been measured yet, so on the first pass this stays
            // skipped and fillers use WRAP_CONTENT. A measured recycled view at position 0 later
            // supplies the height.
            if (position == 0 && convertView.getMeasuredHeight() > 0) {//Obtain ItemView height
                itemHeight = convertView.getMeasuredHeight();
            }

            if (position < mItemList.size()) {
                MenuItem item   = getItem(position);
                // The tag holds the label's string id, which MenuItem.onClick reads to choose the
                // type extra.
                menuTV.setTag(item.string);
                menuTV.setText(item.string);
                menuTV.setCompoundDrawablesWithIntrinsicBounds(0, item.drawable, 0, 0);
                menuTV.setBackgroundResource(R.drawable.menu_family_member_items);
                // Layout params are reset each time because a recycled view may be a filler that
                // still carries a fixed height.
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

                //Setup clickable && click-Listener
                menuTV.setClickable(true);
                menuTV.setOnClickListener(item);
            } else {
                //Empty filler cell: clear the text, keep the row height
                menuTV.setText("");
                //Fill the background with a plain color
                menuTV.setBackgroundColor(Color.WHITE);
                // The recycled view may come from a real item, so its icon, background, height and
                // listener all have to be reset here.
                menuTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        itemHeight > 0 ? itemHeight : AbsListView.LayoutParams.WRAP_CONTENT);
                convertView.setLayoutParams(params);
                //Set nonclickable, avoiding providing callbacks
                menuTV.setClickable(false);
                menuTV.setOnClickListener(null);
            }

            return convertView;
        }

        /**
         * Clears the list, then adds entries in a fixed order: safe area (only with geofencing),
         * family members (one of three screens chosen by device type), history (always), and SOS
         * (only with contacts). Admin-only items follow. With a null holder it lists six
         * placeholder entries that have no target.
         */
        public void updateMenu(HolderBean holderBean) {
            
            mItemList.clear();
            if (holderBean != null) {
                String deviceType = holderBean.getDevicetype();
                // 地理围栏
                if (App.hasGeofencing(deviceType)) {
                    mItemList.add(new MenuItem(R.string.security_setting, R.drawable.icon_set_frag_safe_area,
                    		SecurityZoneListActivity.class));
                }
                // 家人成员
                if (App.isGen1(deviceType)) {
                    mItemList.add(new MenuItem(R.string.family_members, R.drawable.icon_set_frag_family, 
                    		FollowMember4Gen1Activity.class));
                } else if ("22".equals(deviceType) || "8".equals(deviceType)) {
                    mItemList.add(new MenuItem(R.string.family_members, R.drawable.icon_set_frag_family,
                    		FollowMemberAndFamilyNumberActivity.class));
                } else {
                    mItemList.add(new MenuItem(R.string.family_members, R.drawable.icon_set_frag_family,
                    		FollowMember4Gen2Activity.class));
                }
                // 历史轨迹
                mItemList.add(new MenuItem(R.string.set_frag_his_location, R.drawable.icon_set_frag_his_location,
                		HistoryLocActivity.class));
                // SOS
                if (App.hasContacts(deviceType)){
                    mItemList.add(new MenuItem(R.string.sos_set, R.drawable.icon_set_frag_sos_number,
                    		FamilyNumberActivity.class));
                }
                // 加为好友
                if (currentHolder.isAdmin()) {
                    if (App.hasFriends(deviceType)) {
                        mItemList.add(new MenuItem(R.string.watch_friend, R.drawable.icon_set_frag_find_watch,
                        		WatchFriendActivity.class));
                    }
                    // 闹钟
                    if (App.hasAlarm(currentHolder.getDevicetype())) {
                    	mItemList.add(new MenuItem(R.string.clock_setting, R.drawable.icon_set_frag_clock, 
                    			ClockListActivity.class));
                    }
                    // 上课模式
                    if (App.hasClassMode(currentHolder.getDevicetype())) {
                    	mItemList.add(new MenuItem(R.string.disbale_when_in_class, R.drawable.icon_set_frag_class, 
                    			WatchSetTimeRangeActivity.class));
                    }
                    // 手表WiFi
                    if ("18".equals(deviceType) || "24".equals(deviceType) || "25".equals(deviceType)) {
                        mItemList.add(new MenuItem(R.string.wifi_setting, R.drawable.icon_set_frag_wifi,
                        		WiFiSettingActivity.class));
                        // 课程表
                        mItemList.add(new MenuItem(R.string.curriculum_setting, R.drawable.icon_set_flag_curriculum, 
                        		CurriculumActivity.class));
                        // 专注时间
                        mItemList.add(new MenuItem(R.string.focus_time, R.drawable.icon_set_frag_specialtime,
                        		WatchSetTimeRangeActivity.class));
                        
                    }// 专注时间
                    else if ("20".equals(deviceType) || "21".equals(deviceType) || "11".equals(deviceType) ||
                            "22".equals(currentHolder.getDevicetype())) {
                        mItemList.add(new MenuItem(R.string.focus_time, R.drawable.icon_set_frag_specialtime,
                        		WatchSetTimeRangeActivity.class));
                    }
                }
            } else {
                // Placeholder entries built with no target, so tapping one sends the user to
                // AddCapsuleActivity through checkHolderNull.
                mItemList.add(new MenuItem(R.string.security_setting, R.drawable.icon_set_frag_safe_area));
                // 家人成员
                mItemList.add(new MenuItem(R.string.family_members, R.drawable.icon_set_frag_family));
                // 历史轨迹
                mItemList.add(new MenuItem(R.string.set_frag_his_location, R.drawable.icon_set_frag_his_location));
                // 加为好友
                mItemList.add(new MenuItem(R.string.watch_friend, R.drawable.icon_set_frag_find_watch));
                // 闹钟
                mItemList.add(new MenuItem(R.string.clock_setting, R.drawable.icon_set_frag_clock));
                // 上课模式
                mItemList.add(new MenuItem(R.string.disbale_when_in_class, R.drawable.icon_set_frag_class));
            }
            Utility.setGridViewHeightBasedOnChildren(gvMenus, ivMaskingLayer);
            notifyDataSetChanged();
        }
    }
}
