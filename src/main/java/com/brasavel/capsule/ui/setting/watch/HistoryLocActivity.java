/*
 * Shows a holder's recorded positions for one chosen day on a Baidu map and lets the user replay
 * them one point at a time. onResume and calendar picks go through resetMapLocations, which reads
 * the day from the local database, asks the server for the same day (or only the part after the
 * last stored point), and passes the list to a background task that thins out points before
 * drawing. Server answers arrive in onApiResult, which stores and appends them or replaces the
 * list, then thins and redraws again. Playback is PlayRunnable reposting itself on the play button
 * every two seconds. mHisLocList is the state shared by the query, the callback, the thinning task
 * and playback.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderPositionDto;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.AppSetDB;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.map.BaiduMapView;
import com.brasavel.capsule.ui.map.CalendarPopView;
import com.brasavel.capsule.ui.map.MapInterface;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.CoordinateConvert;
import com.brasavel.utils.FileLogger;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.CalendarView;
import com.brasavel.widget.ProgressHUD;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * 历史轨迹
 */
public class HistoryLocActivity extends BaseActivity implements
        SeekBar.OnSeekBarChangeListener, CalendarView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener, MapInterface.HistoryInterface,
        PopupWindow.OnDismissListener, View.OnClickListener {

    /**
     * Pause between two playback steps, in milliseconds.
     */
    private static final long PLAY_LOC_DELAY = 2000;

    /**
     * One formatter serves the day bounds sent to the database and server and the parsing of
     * stored point dates; SimpleDateFormat keeps internal state and is not thread-safe.
     */
    private static final SimpleDateFormat YMDHMS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Latest thinning task. A running task compares itself with this field and gives up once it
     * has been replaced, so only the newest list gets drawn.
     */
    private RemoveRepeatTask mRemoveRepeatTask;

    @ViewInject(R.id.tv_adress)
    private TextView mTvAdress;

    @ViewInject(R.id.tv_location_mode)
    private TextView mTvLocation;

    @ViewInject(R.id.cb_line)
    private CheckBox mCbLine;

    @ViewInject(R.id.act_his_iv_play)
    private ImageView mPlayLocBtn;
    /**
     * Playback driver; its index and isPlay fields are the playback state that the click handler
     * reads.
     */
    private PlayRunnable mPlayRunnbale;

    private HolderBean mHolderBean;
    /**
     * Positions for the selected day. The query, the server callback and the thinning task each
     * assign a new list here; this class never adds to it in place.
     */
    private List<HolderPositionDto> mHisLocList;

    @ViewInject(R.id.act_his_layout_content)
    private RelativeLayout mContentLayout;

    private MapInterface mMapView;

    private CalendarPopView mCalendarView;

    private Drawable topDrawable, botDrawable;

    /**
     * Day being shown. It starts as now and changes only when a calendar pick passes the range
     * check in OnItemClick.
     */
    private Date mDate;

    /**
     * True when App.isGen2 accepts the device type. For these devices the whole day is always
     * requested, and the server answer replaces the list instead of being stored and appended.
     */
    private Boolean isBaby2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_his_loc, R.string.home_today, true);
        ViewUtils.inject(this);
        setTextViewTopDraRight();
        mTitleTv.setOnClickListener(this);

        // Moves the title into a centred horizontal LinearLayout that takes the title's old
        // RelativeLayout params and its slot at index 1, so the text and its right-hand arrow are
        // centred as one unit.
        LinearLayout titleP = new LinearLayout(this);
        ViewGroup oldP = (ViewGroup) mTitleTv.getParent();
        oldP.removeView(mTitleTv);
        RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) mTitleTv.getLayoutParams();
        titleP.addView(mTitleTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        titleP.setOrientation(LinearLayout.HORIZONTAL);
        titleP.setGravity(Gravity.CENTER);
        mTitleTv.setCompoundDrawablePadding(ScreenUtils.dpToPxInt(this, 5));
        oldP.addView(titleP, 1, llp);

        // The holder must come with the intent; the next line dereferences it.
        mHolderBean = (HolderBean) getIntent().getSerializableExtra("current_holder");

        isBaby2 = App.isGen2(mHolderBean.getDevicetype());
        mPlayRunnbale = new PlayRunnable();

        // The popup reports picks to OnItemClick and its dismissal to onDismiss, which restores
        // the down arrow.
        mCalendarView = new CalendarPopView(this, this);
        mCalendarView.setOnDismissListener(this);
        initMapView(savedInstanceState);

        // The saved line setting is applied before the listener is attached, so this setChecked
        // neither writes the setting back nor redraws.
        if (AppSetDB.isHisLine(this)) {
            mCbLine.setChecked(true);
        } else {
            mCbLine.setChecked(false);
        }


        mCbLine.setOnCheckedChangeListener(this);
        mDate = new Date();
    }

    private void initMapView(Bundle savedInstanceState) {
        mMapView = new BaiduMapView(this);
        mMapView.onMapCreate(savedInstanceState);
        // Inserted at index 0 so the other children of the content layout draw above the map.
        mContentLayout.addView((View) mMapView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mMapView.requestLocation();
    }

    @Override
    protected void onResume() {
        mMapView.onMapResume();

        // The popup gets the same 60 that OnItemClick uses: picks up to 59 days back are accepted.
        mCalendarView.setLimit(60);

        super.onResume();
        // Reloads the day on every resume, so coming back to the screen refetches and stops
        // playback.
        resetMapLocations(mDate);
    }

    @Override
    protected void onPause() {
        // Removes posted playback steps so they do not keep moving the map while the activity is
        // paused.
        mPlayRunnbale.clearSelf();
        mMapView.onMapPause();
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        // Cancelling and clearing the field make a running thinning task stop at its next loop
        // check and keep it from drawing on a destroyed map.
        if (mRemoveRepeatTask != null) {
            mRemoveRepeatTask.cancel(true);
            mRemoveRepeatTask = null;
        }
        mMapView.onMapDestroy();
        super.onDestroy();
    }

    private void initBeforeDeviceLocations(HolderBean selectBean, Date date) {
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(date);
        mHisLocList = queryLocList(selectBean, cal);

        // The newest point's address is shown at once, before the thinned list is drawn; an empty
        // day shows the placeholder texts.
        if (mHisLocList.size() > 0) {
            removeRepeatAndDisplayLocations(mHisLocList);
            setBottomTextValue(mHisLocList.get(mHisLocList.size() - 1));
        } else {
            setBottomTextValue(null);
        }
    }

    private void removeRepeatAndDisplayLocations(List<HolderPositionDto> list) {
        // The field is replaced before the new task starts, so the old task sees it no longer
        // matches and stops.
        if (mRemoveRepeatTask != null) {
            mRemoveRepeatTask.cancel(true);
            mRemoveRepeatTask = null;
        }
        mRemoveRepeatTask = new RemoveRepeatTask();
        mRemoveRepeatTask.execute(list);
    }

    /**
     * Returns the stored points for the day of cal and also fires the server request whose answer
     * comes back in onApiResult; cal is changed in place.
     */
    private List<HolderPositionDto> queryLocList(HolderBean selectBean, Calendar cal) {
        List<HolderPositionDto> list;
        if (selectBean == null) {
            list = new ArrayList<HolderPositionDto>();
        } else {

            // Bounds run from local midnight to the next midnight: any time on day D gives start
            // "D 00:00:00" and end "D+1 00:00:00".
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            String start = YMDHMS.format(cal.getTime());
            cal.add(Calendar.DAY_OF_YEAR, 1);
            String end = YMDHMS.format(cal.getTime());
            list = DBAdapter.getPositionsByDate(this, selectBean.getHolderId(), start, end);

            FileLogger.e("size:" + list.size() + ",start:" + start + ",end:" + end);

            User user = App.getUser(this);

            if (user != null) {

                // With nothing stored, or for gen2 devices, ask for the whole day; otherwise ask
                // only for what follows the last stored point.
                if (list.size() == 0 || isBaby2) {

                    SWHttpApi.getHolderPositionList(this, user.getMobile(),
                            selectBean.getHolderId(), start, end, mHolderBean);

                } else {
                    // only request positions newer than the last stored one
                    try {
                        // Example: a last stored point at 08:15:30 gives start 08:15:40, ten
                        // seconds later.
                        long time = YMDHMS.parse(list.get(list.size() - 1).getDate()).getTime();
                        start = YMDHMS.format(new Date(time + 10 * 1000));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        // If the stored date cannot be parsed, the raw stored string is sent as
                        // the start.
                        start = list.get(list.size() - 1).getDate();
                    }

                    SWHttpApi.getHolderPositionList(this, user.getMobile(),
                            selectBean.getHolderId(), start, end, mHolderBean);
                }

                // The progress dialog appears only when a request was sent; onApiResult dismisses
                // it.
                ProgressHUD.showProgress(this, R.string.home_getting_position);
            }

        }
        return list;
    }

    /**
     * 跟今天比较，共有几天
     *
     * @param date
     * @return 比今天小几天；如果大于0 说明在今天之后
     */
    private int compareToady(Date date) {

        // Returns 0 for the same calendar day and 1 for any later day. Otherwise it returns minus
        // the number of whole days back, counted between the two midnights: a pick three days ago
        // gives (3 × 86,400,000 ms) / 86,400,000 = 3, returned as -3.
        Calendar today = GregorianCalendar.getInstance();
        Calendar selectCal = GregorianCalendar.getInstance();
        selectCal.setTimeInMillis(date.getTime());

        if (today.get(Calendar.YEAR) == selectCal.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == selectCal.get(Calendar.DAY_OF_YEAR)) {
            return 0; // 是今天
        }

        // A later year, or the same year with a later day of year, counts as future.
        if (today.get(Calendar.YEAR) < selectCal.get(Calendar.YEAR) || (today.get(Calendar.YEAR) == selectCal.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) < selectCal.get(Calendar.DAY_OF_YEAR))) {
            return 1;
        } else {
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);

            selectCal.set(Calendar.HOUR_OF_DAY, 0);
            selectCal.set(Calendar.MINUTE, 0);
            selectCal.set(Calendar.SECOND, 0);
            selectCal.set(Calendar.MILLISECOND, 0);

            long d = (today.getTimeInMillis() - selectCal.getTimeInMillis()) / (1000 * 3600 * 24);

            return (-(int) d);
        }
    }

    @Override
    public void OnItemClick(Date date) {
        int compare = compareToady(date);
        // Accepts today through 59 days back. Future days and older days are ignored, leaving the
        // title and map unchanged.
        if (compare < 1 && compare > -60) {

            // Compared as formatted dates, so any time on today's date gets the "today" title.
            if (CommonUtils.getNowDateYMD(date).equals(CommonUtils.getNowDateYMD(new Date()))) {
                setTitle(R.string.home_today);
            } else {
                setTitle(CommonUtils.getNowDateYMD(date));
            }

            mDate = date;
            resetMapLocations(date);

        }
    }

    private void resetMapLocations(Date date) {
        initBeforeDeviceLocations(mHolderBean, date);


        // Besides reloading, playback is stopped: index rewinds to 0, pending steps are removed,
        // the button shows play and the calendar closes.
        mPlayRunnbale.index = 0;
        mPlayRunnbale.isPlay = false;
        mPlayLocBtn.removeCallbacks(mPlayRunnbale);
        mPlayLocBtn.setImageResource(R.drawable.history_play_icon);

        mCalendarView.dismiss();

    }

    private void startPlayHis() {
        // With no points, a toast is shown and the map is cleared. Otherwise playback continues
        // from index, rewinding to 0 once it has passed the end; run() draws one step now and
        // schedules the rest.
        if (mHisLocList.size() == 0) {
            ToastUtil.show(this, R.string.home_return_position_empty);
            mMapView.clear();
        } else {
            if (mPlayRunnbale.index >= mHisLocList.size()) {
                mPlayRunnbale.index = 0;
            }
            mPlayRunnbale.run();
            mPlayLocBtn.setImageResource(R.drawable.history_pause_icon);
        }
    }

    private void pausePlayHis() {
        // reset() goes through resetMapLocations, so pausing rewinds index to 0 and queries the
        // day again.
        mPlayRunnbale.reset();
        mPlayLocBtn.setImageResource(R.drawable.history_play_icon);
    }

    private void resetPlayHis() {
        mPlayRunnbale.reset();
    }

    public boolean isHisLine() {
        // Read from the stored setting each time, so the thinning task draws with the saved
        // choice.
        return AppSetDB.isHisLine(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Each change stops pending steps, reloads the day through reset() and restarts playback
        // with run().
        mPlayRunnbale.index = progress;
        mPlayRunnbale.reset();
        mPlayRunnbale.run();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * The title also gets setOnClickListener in onCreate. A title tap toggles the calendar and
     * flips the arrow up while it is open; the play button toggles playback.
     */
    @OnClick({R.id.act_abs_tv_title, R.id.act_his_iv_play})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_abs_tv_title:
                if (mCalendarView.isShowing()) {
                    mCalendarView.dismiss();
                } else {
                    mCalendarView.showAsDropDown(v);
                    setTextViewBotDraRight();
                }
                break;
            case R.id.act_his_iv_play:
                if (mPlayRunnbale.isPlay) {
                    pausePlayHis();
                } else {
                    startPlayHis();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Each run draws the point at index, shows its text, centres the map, advances index and
     * reposts itself after PLAY_LOC_DELAY. Past the end it calls resetPlayHis and toasts. isPlay
     * is set on every run, including the finishing one, and reset clears it.
     */
    class PlayRunnable implements Runnable {
        boolean isPlay;
        int index;

        @Override
        public void run() {
            isPlay = true;
            if (index < mHisLocList.size()) {
                mMapView.setHistoryIndex(mHolderBean, index);
                setBottomTextValue(mHisLocList.get(index));


                if (mHolderBean != null && App.isAndroidDevice(mHolderBean.getDevicetype())) {
                    // For holders that App.isAndroidDevice accepts, stored coordinates are
                    // converted from GCJ-02 to BD-09 before centring; other holders' points are
                    // used as stored.
                    double[] latlon = CoordinateConvert.gcj2BD09(mHisLocList.get(index).getLatitude(), mHisLocList.get(index).getLongitude());
                    mMapView.moveToCenter(latlon[0], latlon[1]);
                } else {
                    mMapView.moveToCenter(mHisLocList.get(index).getLatitude(), mHisLocList.get(index).getLongitude());
                }


                index++;
                // Posting on the button's view runs the next step on the main thread, and
                // removeCallbacks on the same view cancels it.
                mPlayLocBtn.postDelayed(this, PLAY_LOC_DELAY);
            } else {
                resetPlayHis();
                ToastUtil.show(HistoryLocActivity.this, R.string.home_player_finish);
            }
        }

        public void reset() {
            // Unlike clearSelf, this also reloads the day through resetMapLocations.
            mPlayLocBtn.removeCallbacks(this);
            isPlay = false;
            resetMapLocations(mDate);
        }

        public void clearSelf() {
            // Stops playback without reloading. The fields are touched twice because mPlayRunnbale
            // is this same instance.
            mPlayLocBtn.removeCallbacks(this);
            isPlay = false;
            mPlayRunnbale.index = 0;
            mPlayRunnbale.isPlay = false;
            mPlayLocBtn.removeCallbacks(mPlayRunnbale);
            mPlayLocBtn.setImageResource(R.drawable.history_play_icon);
            mCalendarView.dismiss();
        }
    }

    private void setTextViewTopDraRight() {
        if (botDrawable == null) {
            // Loaded once and sized to its minimum size; setCompoundDrawables draws nothing for a
            // drawable without bounds.
            botDrawable = this.getResources().getDrawable(
                    R.drawable.home_title_arrow_icon);
            botDrawable.setBounds(0, 0, botDrawable.getMinimumWidth(),
                    botDrawable.getMinimumHeight());
        }
        mTitleTv.setCompoundDrawables(null, null, botDrawable, null);
    }

    private void setTextViewBotDraRight() {
        if (topDrawable == null) {
            topDrawable = this.getResources().getDrawable(
                    R.drawable.home_title_top_icon);
            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(),
                    topDrawable.getMinimumHeight());
        }
        mTitleTv.setCompoundDrawables(null, null, topDrawable, null);
    }

    @Override
    public void onApiResult(boolean isReqSuc, String errorMsg, ApiEnum apiInt,
                            ReturnBean<?> result, Object tag) {
        // Dismissed first, so the dialog from queryLocList closes whatever the outcome.
        ProgressHUD.dismissProgress(this);
        if (isReqSuc) {
            switch (apiInt) {
                case GET_HOLDER_POSITION:
                    @SuppressWarnings("unchecked")
                    List<HolderPositionDto> holderLocList = (List<HolderPositionDto>) result.getObject();

                    // An empty answer reports "no positions" only when the local list is empty
                    // too.
                    if (holderLocList.size() == 0) {
                        if (mHisLocList.size() == 0) {
                            ToastUtil.show(HistoryLocActivity.this, R.string.home_return_position_empty);
                            mMapView.clear();
                            setBottomTextValue(null);
                        }
                    } else {
                        for (HolderPositionDto loc : holderLocList) {
                            // Every received point is tagged with the current holder's id before
                            // it is stored.
                            loc.setHolderID(mHolderBean.getHolderId());
                        }

                        FileLogger.e("HisSize:" + mHisLocList.size());
                        if (!isBaby2) {
                            // Non-gen2: new points are stored, then appended to a copy of the
                            // current list, local points first. Gen2: the answer replaces the
                            // list.
                            DBAdapter.addPositions(this, holderLocList);
                            List<HolderPositionDto> merged = new ArrayList<HolderPositionDto>(mHisLocList);
                            merged.addAll(holderLocList);
                            mHisLocList = merged;
                        } else {
                            mHisLocList = holderLocList;
                        }
                        removeRepeatAndDisplayLocations(mHisLocList);
                        // The bottom text shows the last point before thinning, since the task has
                        // not finished yet.
                        setBottomTextValue(mHisLocList.get(mHisLocList.size() - 1));
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (apiInt) {
                case GET_HOLDER_POSITION:
                    // A failed request clears the map only when the day has no local points.
                    if (mHisLocList != null && mHisLocList.size() == 0) {
                        ToastUtil.show(this, R.string.home_return_position_empty);
                        mMapView.clear();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 设置地址和更新时间
     */
    private void setBottomTextValue(HolderPositionDto positionDto) {
        if (positionDto != null) {
            mTvAdress.setText(positionDto.getAddress());
            String locationMode;
            // "0" and "1" select their own labels; any other mode is shown as Wi-Fi.
            if (positionDto.getLocationMode().equals("0")) {
                locationMode = getString(R.string.location_jqdw);
            } else if (positionDto.getLocationMode().equals("1")) {
                locationMode = getString(R.string.location_mhdw);
            } else {
                locationMode = getString(R.string.location_wifi);
            }
            // The formatted date is written first, then the mode label is appended after a space.
            CommonUtils.setTextView(mTvLocation, positionDto.getDate(), this);
            mTvLocation.setText(mTvLocation.getText().toString() + " " + locationMode);
        } else {
            mTvAdress.setText(R.string.map_no_adress);
            mTvLocation.setText(R.string.map_no_battery);
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


        // The setting is saved even with nothing to draw; the line is redrawn only when points
        // exist.
        AppSetDB.setHisLine(this, isChecked);
        if (mHisLocList == null || mHisLocList.size() == 0) {
            return;
        }
        mMapView.setHistoryPositionsLine(mHolderBean, mHisLocList, isChecked);
    }

    @Override
    public void onClickPos(HolderPositionDto pos) {
        // Tapping a point on the map shows that point's address and time.
        setBottomTextValue(pos);
    }

    @Override
    public void onDismiss() {
        setTextViewTopDraRight();
    }

    /**
     * Thinning keeps the first point and every point with mode "0", and each becomes the
     * reference. Any other point is kept only if it is more than 250 m from the reference.
     * Example: reference A, a mode-"1" point 100 m away is dropped, the next at 300 m is kept and
     * becomes the reference.
     */
    class RemoveRepeatTask extends AsyncTask<List<HolderPositionDto>, Integer, List<HolderPositionDto>> {


        @Override
        protected List<HolderPositionDto> doInBackground(List<HolderPositionDto>... params) {
            List<HolderPositionDto> orignList = params[0];

            List<HolderPositionDto> newList = new ArrayList<HolderPositionDto>();


            HolderPositionDto tmp = null;
            for (HolderPositionDto loc : orignList) {
                // Once replaced, the loop stops and returns null, which onPostExecute ignores.
                if (RemoveRepeatTask.this != mRemoveRepeatTask) {
                    newList = null;
                    break;
                }
                if (tmp == null || "0".equals(loc.getLocationMode())) {
                    newList.add(loc);
                    tmp = loc;
                } else {
                    LatLng latLng1 = new LatLng(loc.getLatitude(), loc.getLongitude());
                    LatLng latLng2 = new LatLng(tmp.getLatitude(), tmp.getLongitude());
                    double distance = DistanceUtil.getDistance(latLng1, latLng2);
                    if (distance > 250) {
                        tmp = loc;
                        newList.add(loc);
                    }
                }
            }


            return newList;
        }

        @Override
        protected void onPostExecute(List<HolderPositionDto> holderPositionDtos) {
            // The result is drawn only if it is non-null, this task is still current and the
            // activity is not finishing. The thinned list then replaces mHisLocList, so playback
            // steps through thinned points.
            if (!isFinishing() && mRemoveRepeatTask == this && holderPositionDtos != null) {
                mHisLocList = holderPositionDtos;
                mMapView.setHistoryPositions(mHolderBean, mHisLocList, isHisLine(), HistoryLocActivity.this);
            }
        }
    }

}
