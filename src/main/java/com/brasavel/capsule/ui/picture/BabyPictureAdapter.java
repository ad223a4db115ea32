/*
 * Binds one day's group of baby pictures per RecyclerView row: a date badge, an upload title, a
 * grid of thumbnails, a load-more button and a favor button. convert wires both buttons to
 * handlerViewOnClickLisenter, which sends an SWHttpApi request with a per-row DataCallBack. The
 * callback changes that same BabyPictureBean and calls notifyDataSetChanged, so convert rebuilds
 * the grid from the updated bean. loadingBeans is shared by the click handler and the callback, so
 * a row whose load-more request is still pending cannot send another.
 */
package com.brasavel.capsule.ui.picture;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Toast;

import com.recyclerloadandrefresh.library.CommonRecyclerAdapter;
import com.recyclerloadandrefresh.library.MultiTypeSupport;
import com.recyclerloadandrefresh.library.ViewHolder;
import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.BabyPictureBean;
import com.brasavel.capsule.bean.DayPictureBean;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.widget.MeasureGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BabyPictureAdapter extends CommonRecyclerAdapter<BabyPictureBean> {

    private Context mContext;
    private User user;
    private Typeface typeface;
    private HolderBean holderBean;
    /**
     * Passed into each new GridViewAdapter at bind time, so a change only shows after the rows are
     * bound again.
     */
    private boolean isChooseState;
    /**
     * Rows whose load-more request has not returned yet
     */
    private List<BabyPictureBean> loadingBeans = new ArrayList<>();
    /**
     * GridView Item Width
     */
    private int itemWidth;

    public BabyPictureAdapter(Context mContext, int mLayoutId, List<BabyPictureBean> mdatas, Typeface typeface, HolderBean holderBean, User user, boolean state) {
        super(mContext, mLayoutId, mdatas);
        this.mContext = mContext;
        this.typeface = typeface;
        this.holderBean = holderBean;
        this.user = user;
        int screenWidth = ScreenUtils.getScreenWidth(mContext);
        // Three grid columns share the screen width minus 85dp; for example, 1080px at density 3
        // gives (1080 - 255) / 3 = 275px per item, and integer division drops any remainder.
        itemWidth = (screenWidth - ScreenUtils.dpToPxInt(mContext, 85.0F)) / 3;
        isChooseState = state;
    }

    public void setNotify() {
        notifyDataSetChanged();
    }

    /**
     * Same setup as the layout-id constructor, but multiTypeSupport picks the row layout for each
     * item.
     */
    public BabyPictureAdapter(Context context, MultiTypeSupport<BabyPictureBean> multiTypeSupport, List<BabyPictureBean> datas, Typeface typeface, HolderBean holderBean, User user, boolean state) {
        super(context, multiTypeSupport, datas);
        mContext = context;
        this.typeface = typeface;
        this.holderBean = holderBean;
        this.user = user;
        int screenWidth = ScreenUtils.getScreenWidth(mContext);
        itemWidth = (screenWidth - ScreenUtils.dpToPxInt(mContext, 85.0F)) / 3;
        isChooseState = state;
    }

    /**
     * Does not refresh anything, so call setNotify afterwards for the visible rows to pick up the
     * new state.
     */
    public void setChooseState(boolean state) {
        isChooseState = state;
    }

    @Override
    public void convert(final ViewHolder holder, final BabyPictureBean pictureBean, final int position, int viewType) {
        // The listener captures this bind's bean, position and holder, so a click acts on the row
        // most recently bound to the holder.
        holder.setOnClickListener(new int[]{R.id.picture_load_more, R.id.picture_favor}, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlerViewOnClickLisenter(v, pictureBean, position, holder);
            }
        });
        // getDay must split on '-' into at least three parts: index 1 goes to the month view and
        // index 2 to the day view, otherwise the array access throws.
        String[] dateArr = pictureBean.getDay().split("-");
        holder.setTextTypeface(R.id.picture_date_month, typeface)
                .setTextTypeface(R.id.picture_date_day, typeface)
                .setText(R.id.picture_date_month, dateArr[1])
                .setText(R.id.picture_date_day, dateArr[2]);
        String uploadFormat = mContext.getString(R.string.baby_picture_upload_format);
        String uploadString = String.format(Locale.CHINA, uploadFormat, holderBean.getHolderName(), "" + pictureBean.getDayNum());
        holder.setText(R.id.picture_title, uploadString)
                .setViewVisibility(R.id.picture_load_more, pictureBean.getDayMoreFlag() == 0 ? View.GONE : View.VISIBLE)
                .setBackgroundResource(R.id.picture_favor, pictureBean.isUpvote() ? R.drawable.icon_favor_pressed : R.drawable.icon_favor_normal);
        // A new grid adapter is built on every bind over the bean's own file list, so files
        // appended by the callback appear once setNotify rebinds.
        GridViewAdapter adapter = new GridViewAdapter(pictureBean.getFileList(), mContext, R.layout.listitem_gridview_picture, itemWidth, isChooseState);
        holder.setTag(adapter);
        MeasureGridView view = ((MeasureGridView) holder.getView(R.id.picture_gridview));
        view.setAdapter(adapter);
    }

    private void handlerViewOnClickLisenter(View v, BabyPictureBean pictureBean, int postion, ViewHolder holder) {
        DataCallBack callBack = new DataCallBack(holder, pictureBean, mContext);
        switch (v.getId()) {
            case R.id.picture_load_more:
                // Taps are ignored while a request for this bean is still pending.
                if (loadingBeans.contains(pictureBean)) {
                    break;
                }
                ArrayList<DayPictureBean> list = pictureBean.getFileList();
                int dayPictureSize = list.size();
                // The last file's upload time is the paging cursor sent to the server, so the list
                // must hold at least one file.
                long time = list.get(dayPictureSize - 1).getUploadTime();
                // Added before the request so a second tap is dropped; DataCallBack removes it
                // when the result arrives.
                loadingBeans.add(pictureBean);
                SWHttpApi.getDayMorePicture(callBack, user.getId(), holderBean.getHolderId(), time);
                break;
            case R.id.picture_favor:
                boolean isFavor = pictureBean.isUpvote();
                // An already upvoted day only shows a toast and sends no request.
                if (isFavor) {
                    Toast.makeText(mContext, R.string.baby_picture_already_favor, Toast.LENGTH_SHORT).show();
                } else {
                    SWHttpApi.favorDayPicture(callBack, user.getId(), holderBean.getHolderId(), pictureBean.getDay());
                }
                break;
        }
    }

    /**
     * Carries one row's holder and bean into the asynchronous result; as an inner class it can
     * reach loadingBeans and setNotify.
     */
    class DataCallBack extends BaseApi.SampleCallback {

        private ViewHolder holder;
        private BabyPictureBean data;
        private Context context;

        public DataCallBack(ViewHolder holder, BabyPictureBean data, Context context) {
            this.holder = holder;
            this.data = data;
            this.context = context;
        }

        @Override
        public void onApiResult(boolean success, String msg, ApiEnum apiInt, ReturnBean<?> result, Object tag) {
            if (apiInt == ApiEnum.GET_BABY_DAY_MORE_PICTURE) {
                // Removed before success is checked, so a failed load can be retried with another
                // tap.
                loadingBeans.remove(data);
            }
            if (success) {
                switch (apiInt) {
                    case GET_BABY_DAY_MORE_PICTURE:
                        BabyPictureBean bean = (BabyPictureBean) result.getObject();
                        if (bean != null) {
                            // New files are appended in place to the existing list, and the
                            // server's flag decides whether more remain.
                            data.getFileList().addAll(bean.getFileList());
                            data.setDayMoreFlag(bean.getDayMoreFlag());
                            this.holder.setViewVisibility(R.id.picture_load_more, bean.getDayMoreFlag() == 0 ? View.GONE : View.VISIBLE);
                            setNotify();
                        }
                        break;
                    case FAVOR_DAY_PICTURE:
                        // Marks the bean locally, and setNotify rebinds so the favor icon switches
                        // to its pressed drawable.
                        data.setUpvote(true);
                        setNotify();
                        break;
                }
            } else {
                switch (apiInt) {
                    case GET_BABY_DAY_MORE_PICTURE:
                        Toast.makeText(context, R.string.baby_picture_load_fail, Toast.LENGTH_SHORT).show();
                        break;
                    case FAVOR_DAY_PICTURE:
                        // Result code 40602 shows the already-favored message, and any other
                        // failure shows the generic favor-failure message.
                        if (result.getCode().equals("40602")) {
                            Toast.makeText(context, R.string.baby_picture_already_favor, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, R.string.baby_picture_favor_fail, Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        }
    }


}
