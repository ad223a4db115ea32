/*
 * Shows the current holder's alarms in a swipeable list, and lets the user switch them on or off,
 * add them, edit them and, for admins, delete them through SWHttpApi. The user and holder arrive
 * as intent extras; the list is fetched once on create. Every server reply lands in onApiResult,
 * which changes alarmList in place and refreshes ClockAdapter. Adding and editing go through
 * ClockSettingActivity under REQUEST_CODE, and the edited alarm comes back in onActivityResult.
 * Each delete, edit or toggle first records currentSelectedItem and currentSeletedItemPosition, so
 * the reply handler knows which entry to change.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.AlarmId;
import com.brasavel.capsule.bean.AlarmInfoBean;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.CustomAlertDialog;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.swipemenulistview.SwipeMenu;
import com.brasavel.widget.swipemenulistview.SwipeMenuCreator;
import com.brasavel.widget.swipemenulistview.SwipeMenuItem;
import com.brasavel.widget.swipemenulistview.SwipeMenuListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 类描述:闹钟列表
 *
 */
public class ClockListActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.listView)
    private SwipeMenuListView mListView;
    @ViewInject(R.id.noDataLayout)
    private View noDataLayout;
    @ViewInject(R.id.tvNoData)
    private TextView tvNoData;

    private CustomAlertDialog deleteDialog;
    private ClockAdapter mAdapter;
    /**
     * Kept so anonymous classes and helpers can use the activity as a Context.
     */
    private ClockListActivity act;
    /**
     * The alarm targeted by the latest swipe delete, item click or toggle. The delete dialog and
     * the status-failure rollback read it.
     */
    private AlarmInfoBean currentSelectedItem;
    private HolderBean currentHolder;
    private User currentUser;

    private List<AlarmInfoBean> alarmList = new ArrayList<AlarmInfoBean>();
    /**
     * List index of currentSelectedItem, or -1 before any selection. HOLDERALARM_UPDATE and
     * HOLDERALARM_DELETE replies remove the entry at this index.
     */
    private int currentSeletedItemPosition = -1;
    /**
     * Limit for the add icon. setAddIconVisibility hides it once the list holds this many alarms:
     * 5 hides it, 4 shows it.
     */
    private int MAX_LIST_NUMBER = 5;

    /**
     * Request code used for both new and existing alarms sent to ClockSettingActivity.
     */
    public static final int REQUEST_CODE = 101;
    /**
     * Result code the settings screen is expected to return when an alarm was saved.
     * onActivityResult acts only on this code.
     */
    public static final int RESULT_CODE = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting_list,
                R.string.clock_list,
                2,
                R.drawable.bg_add_security_zone,
                this, true);
        ViewUtils.inject(this);
        act = this;
        currentUser = (User)getIntent().getSerializableExtra("current_user");
        // Without a user the app returns to login. Without a holder the screen just closes. Both
        // return before any request or view setup.
        if (currentUser == null) {
            App.exitToLogin(act);
            return;
        }
        currentHolder = (HolderBean)getIntent().getSerializableExtra("current_holder");
        if (currentHolder == null) {
            this.finish();
            return;
        }
        // The request goes out before the list and dialog are built. Its reply is handled in
        // onApiResult, which relies on mAdapter and the views being ready by then.
        getClockListData();
        initListView();
        initDeleteDialog();
        tvNoData.setText("还没有添加闹钟呢~");
    }

    private void initListView() {
        mAdapter = new ClockAdapter();
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(
                        0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(CommonUtils.dip2px(act, 90));
                deleteItem.setTitle(R.string.sos_number_delete);
                deleteItem.setTitleSize(20);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };

        mListView.setAdapter(mAdapter);
        // Only admins (getIsAdmin() == 1) get the swipe delete menu and item click to edit. Other
        // users can still switch alarms on and off through the checkbox in each row.
        if(currentHolder.getIsAdmin() == 1)
        {
            mListView.setMenuCreator(creator);
            mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                    // Records which row is being deleted, then asks for confirmation. The request
                    // itself is sent from the dialog.
                    currentSelectedItem = mAdapter.getItem(position);
                    if (currentSelectedItem != null) {
                        currentSeletedItemPosition = position;
                        deleteDialog.show();
                    }
                    return false;
                }
            });
            mListView.setOnItemClickListener(mAdapter);
        }
    }

    private void initDeleteDialog() {
        deleteDialog = new CustomAlertDialog(this) {
            @Override
            public void onRightBtnClick() {
                // Confirming sends the delete for the recorded alarm. The reply removes it by
                // currentSeletedItemPosition in onApiResult.
                if (currentSelectedItem != null) {
                    SWHttpApi.holderAlarmDelete(ClockListActivity.this, currentUser.getId(),
                            currentHolder.getHolderId(), currentSelectedItem.getAlarmId());
                }
            }
        };
        deleteDialog.setCusTitle(R.string.confirm_Delete)
                .setLeftBtnText(R.string.cancel)
                .setRightBtnText(R.string.sos_number_delete);
    }

    /**
     * 获取闹钟列表
     */
    private void getClockListData() {
        // The reply arrives in onApiResult as HOLDERALARM_GET and replaces alarmList.
        SWHttpApi.holderAlarmGet(this, currentUser.getId(),
                currentHolder.getHolderId());
        ProgressHUD.showProgress(this, R.string.clock_getlist);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_abs_btn_left:
                this.finish();
                break;
            case R.id.act_abs_btn_right:
                // A new alarm is marked by ID -1, which onActivityResult uses to choose create
                // over update. It defaults to now, enabled, with repeat "0000000", meaning no day
                // is selected.
                Intent intent = new Intent(this, ClockSettingActivity.class);
                AlarmInfoBean newAlarm = new AlarmInfoBean();
                newAlarm.setAlarmId(-1);
                newAlarm.setAlarmName(getResources().getString(R.string.clock_setting));
                newAlarm.setAlarmTime(System.currentTimeMillis());
                newAlarm.setRepeatExpression("0000000");
                newAlarm.setStatus(true);
                intent.putExtra("holder_alarm",newAlarm);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            // The settings screen was left without saving, so nothing is sent.
            case RESULT_CANCELED:
                break;

            // data is expected to carry the edited alarm under "holder_alarm".
            case RESULT_CODE:
                AlarmInfoBean alarmInfo = (AlarmInfoBean)data.getSerializableExtra("holder_alarm");
                // ID -1 means the alarm was never saved, so it is created; otherwise the existing
                // one is updated. onApiResult expects the sent alarm back as its tag.
                if (alarmInfo.getAlarmId() == -1) {
                    SWHttpApi.createHolderAlarm(this, currentUser.getId(),
                            currentHolder.getHolderId(), alarmInfo);
                } else {
                    SWHttpApi.updateHolderAlarm(this, currentUser.getId(),
                            currentHolder.getHolderId(), alarmInfo);
                }
                ProgressHUD.showProgress(this, R.string.sos_seting);
                break;

            default:
                break;
        }
    }

    @Override
    public void onApiResult(boolean success, String msg, ApiEnum apiInt,
                            ReturnBean<?> result, Object tag) {

        // Replies that arrive after the screen has started closing are ignored, so they cannot
        // touch views that are being torn down.
        if (isFinishing()) {
            return;
        }
        if (success) {
            switch (apiInt) {
                case HOLDERALARM_GET:
                    // The server list replaces the local one. The add icon and the empty view are
                    // then refreshed to match its size.
                    alarmList = (List<AlarmInfoBean>) result.getObject();
                    setAddIconVisibility();
                    ProgressHUD.dismissProgress(this);
                    mAdapter.notifyDataSetChanged();
                    break;
                case HOLDERALARM_CREATE:
                    AlarmId id = (AlarmId) result.getObject();
                    AlarmInfoBean new_infoBean = (AlarmInfoBean) tag;

                    // The server returns only the new ID. It is copied onto the alarm that was
                    // sent, which is then inserted and sorted by AlarmInfoBean's own ordering.
                    new_infoBean.setAlarmId(id.getAlarmId());
                    alarmList.add(new_infoBean);
                    Collections.sort(alarmList);
                    mAdapter.notifyDataSetChanged();
                    setAddIconVisibility();
                    ProgressHUD.dismissProgress(this);
                    break;
                case HOLDERALARM_UPDATE:
                    AlarmInfoBean editBean = (AlarmInfoBean) tag;
                    // The old entry is removed at the index recorded when its row was clicked, and
                    // the edited copy is added and the list sorted again. With no recorded index,
                    // the edit is just added.
                    if (currentSeletedItemPosition >= 0) {
                        alarmList.remove(currentSeletedItemPosition);
                    }
                    alarmList.add(editBean);
                    Collections.sort(alarmList);
                    mAdapter.notifyDataSetChanged();
                    ProgressHUD.dismissProgress(this);
                    break;
                case HOLDERALARM_DELETE:
                    // Removes at the index recorded by the swipe menu before the dialog was shown.
                    alarmList.remove(currentSeletedItemPosition);
                    setAddIconVisibility();
                    ProgressHUD.dismissProgress(this);
                    mAdapter.notifyDataSetChanged();
                    break;
                case HOLDERALARM_UPDATESTATUS:
                    // The new status was already written into the list when the checkbox changed,
                    // so only the progress and rows need refreshing.
                    ProgressHUD.dismissProgress(this);
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        } else {
            // Failures first close the plain progress, then report in a way that depends on which
            // request failed.
            ProgressHUD.dismissProgress(this);
            if (ApiEnum.HOLDERALARM_GET == apiInt) {
                if (result != null) {
                    ProgressHUD.dismissProgress(this, false,
                            result.getMessage());
                } else {
                    // A failed list fetch with no server reply also hides the add icon, since the
                    // current count is unknown.
                    mRightView.setVisibility(View.INVISIBLE);
                    ProgressHUD.dismissProgress(this, false, R.string.unknown_network_error);
                }
            } else {
                if (ApiEnum.HOLDERALARM_UPDATESTATUS == apiInt && currentSelectedItem != null) {
                    // Undoes the optimistic toggle made in ViewHolder.onCheckedChanged, so the
                    // checkbox returns to its previous state.
                    currentSelectedItem.setStatus(!currentSelectedItem.getStatus());
                    mAdapter.notifyDataSetChanged();
                }
                ToastUtil.show(this, msg);
            }

        }
    }

    private void setAddIconVisibility() {
        if (alarmList.size() >= MAX_LIST_NUMBER) {
            mRightView.setVisibility(View.INVISIBLE);
        } else {
            mRightView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Caches one row's views and listens to its checkbox. pos is rewritten on every bind because
     * recycled rows move between positions.
     */
    class ViewHolder implements CompoundButton.OnCheckedChangeListener{

        TextView timeTv;
        TextView detailTv;
        CheckBox chk;
        View root;
        int pos;

        ViewHolder(View v) {
            timeTv = (TextView) v.findViewById(R.id.clock_list_tv_time);
            detailTv = (TextView) v.findViewById(R.id.clock_list_tv_detail);
            chk = (CheckBox) v.findViewById(R.id.clock_list_chk_onoff);
            chk.setOnCheckedChangeListener(this);
            root = v;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The row background follows the checkbox: white when enabled, gray_white when
            // disabled.
            root.setBackgroundColor(getResources().getColor(isChecked ? R.color.white
                    : R.color.gray_white));

            currentSelectedItem = mAdapter.getItem(pos);
            if (currentSelectedItem != null) {
                currentSeletedItemPosition = pos;
                // The local copy is changed before the request is sent; a failed request flips
                // it back in onApiResult.
                alarmList.get(pos).setStatus(isChecked);
                SWHttpApi.holderAlarmUpdateStatus(ClockListActivity.this,
                        currentUser.getId(), currentHolder.getHolderId(),
                        currentSelectedItem.getAlarmId(),isChecked);
                ProgressHUD.showProgress(ClockListActivity.this, R.string.sos_seting);
            }
        }
    }

    class ClockAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            return alarmList.size();
        }

        @Override
        public AlarmInfoBean getItem(int position) {
            return alarmList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                convertView = LayoutInflater.from(ClockListActivity.this).inflate(R.layout.listitem_clock_list,parent,false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Rebinding a recycled row must refresh pos, or a toggle would change the alarm the
            // row showed before.
            holder.pos = -1;
            holder.pos = position;

            AlarmInfoBean bean = alarmList.get(position);
            String[] timeArr = stamp2time(bean.getAlarmTime());
            holder.timeTv.setText(timeArr[0]);
            if(bean.getRepeatFlag() == 1) {
                holder.detailTv.setText(bean.getAlarmName()+ " , "
                                + repeatExpression2text(bean.getRepeatExpression())
                );
            }else{
                holder.detailTv.setText(bean.getAlarmName());
            }
            // The listener is detached while the saved status is applied, so binding does not send
            // a status request. It is attached again afterwards.
            holder.chk.setOnCheckedChangeListener(null);
            holder.chk.setChecked(bean.getStatus());
            holder.chk.setOnCheckedChangeListener(holder);
            holder.root.setBackgroundColor(getResources().getColor(
                    bean.getStatus() ? R.color.white : R.color.gray_white));

            return convertView;
        }

        /**
         * Formats the timestamp as 24-hour "HH:mm" in the default time zone and picks a noon
         * label: 12 and later give afternoon, anything earlier gives beforenoon. For example,
         * 13:05 gives {"13:05", afternoon} and 00:30 gives {"00:30", beforenoon}. getView shows
         * only the first element.
         */
        private String[] stamp2time(long stamp) {
            String[] arr = new String[2];
            Date mData = new Date(stamp);

            SimpleDateFormat sf_hour = new SimpleDateFormat("HH");
            String hourStr = sf_hour.format(mData);

            int hourInt = Integer.parseInt(hourStr);
            String am_pm = "";
            if (hourInt > 12) {
                am_pm = getResources().getString(R.string.afternoon);
            } else if (hourInt == 12) {
                am_pm = getResources().getString(R.string.afternoon);
            } else if (hourInt == 0) {
                am_pm = getResources().getString(R.string.beforenoon);
            } else {
                am_pm = getResources().getString(R.string.beforenoon);
            }

            SimpleDateFormat sf_minute = new SimpleDateFormat("mm");
            String minuteStr = sf_minute.format(mData);

            arr[0] = hourStr + ":" + minuteStr;
            arr[1] = am_pm;

            return arr;
        }

        /**
         * Reads a seven-character flag string. Three fixed patterns map to ready-made words;
         * otherwise each '1' at index i adds week_days_short[i] and a space. For example,
         * "1010000" gives the entries at indexes 0 and 2, each followed by a space.
         */
        private String repeatExpression2text(String repeatExp) {
            String string = "";
            if("0111110".equals(repeatExp)){
                string = getResources().getString(R.string.clock_weekday);
            }else if("1111111".equals(repeatExp)){
                string = getResources().getString(R.string.clock_everyday);
            }else if("1000001".equals(repeatExp)){
                string = getResources().getString(R.string.clock_weekend);
            }else {
                String[] array = getResources().getStringArray(R.array.week_days_short);
                StringBuffer sb = new StringBuffer();
                char[] arr = repeatExp.toCharArray();
                for (int i = 0; i < arr.length; i++) {
                    if(arr[i] == '1'){
                        sb.append(array[i] + " ");
                    }
                }
                string = sb.toString();
            }
            return string;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opens the settings screen with the existing alarm. Its non-negative ID makes
            // onActivityResult send an update.
            currentSelectedItem = mAdapter.getItem(position);
            if (currentSelectedItem != null) {
                currentSeletedItemPosition = position;
                Intent intent = new Intent(ClockListActivity.this, ClockSettingActivity.class);
                intent.putExtra("holder_alarm",currentSelectedItem);
                startActivityForResult(intent, REQUEST_CODE);
            }
        }

        @Override
        public void notifyDataSetChanged() {
            // After each refresh, the empty-state layout is swapped with the list, depending on
            // whether any alarms remain.
            super.notifyDataSetChanged();
            if (getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            } else {
                noDataLayout.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
        }
    }
}
