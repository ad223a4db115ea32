/*
 * Shows the current holder's baby pictures as a list of days, each day a grid of thumbnails, with
 * paging, per-day expansion, upvoting and a multi-select mode for sharing or deleting. Day pages
 * are requested through SWHttpApi.getBabyPictureList with this activity as callback, and
 * onApiResult appends them to pictureBeanList and advances the fromDate cursor. Per-day "more
 * pictures" and upvote requests instead go to a DataCallBack bound to one list row. The top-right
 * menu enters choose state, where grid taps fill selectList (at most nine); the share and delete
 * actions turn it into file ids or URLs, then resetSelectState clears it. A picture deleted in
 * BabySinglePictureActivity comes back as a DELETE_CODE result and is removed locally.
 */
package com.brasavel.capsule.ui.picture;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.BabyPictureBean;
import com.brasavel.capsule.bean.DayPictureBean;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.lib.cptr.PtrClassicFrameLayout;
import com.brasavel.lib.cptr.PtrDefaultHandler;
import com.brasavel.lib.cptr.PtrFrameLayout;
import com.brasavel.lib.cptr.loadmore.OnLoadMoreListener;
import com.brasavel.utils.GlideUtil;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.widget.MeasureGridView;
import com.brasavel.widget.MenuBabyPicture;
import com.brasavel.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The activity, both inner adapters and their callbacks read and write the same fields
 * (pictureBeanList, selectList, listViewPosition, clickPosition, fromDate, viewFlag, needClear),
 * all on the UI thread.
 */
public class BabyPictureActivity extends BaseActivity implements View.OnClickListener {
    private Context context;

    @ViewInject(R.id.refresh_view)
    private PtrClassicFrameLayout ptrFrameLayout;

    private PictureAdapter adapter;
    private MenuBabyPicture menu;

    @ViewInject(R.id.button_layout)
    private RelativeLayout buttonLayout;
    @ViewInject(R.id.share_layout)
    private LinearLayout shareLayout;
    @ViewInject(R.id.delete_layout)
    private RelativeLayout deleteLayout;
    @ViewInject(R.id.share_to_weixiaobao)
    private ImageView share2Wherecom;
    @ViewInject(R.id.baby_picture_list)
    private ListView mListView;
    @ViewInject(R.id.baby_no_picture)
    private ImageView NoPictureIv;

    private ShareDialog dialog;
    /**
     * True while the share/delete multi-select mode is active; grid cells show check marks and
     * taps toggle selection instead of opening a picture.
     */
    private boolean isChooseState;

    /**
     * One entry per day, in server order; each entry owns the mutable list of that day's pictures
     * that the grid adapters display.
     */
    private ArrayList<BabyPictureBean> pictureBeanList;
    /**
     * Pictures picked in choose state, in tap order; capped at nine by onItemClick and emptied by
     * resetSelectState.
     */
    private ArrayList<DayPictureBean> selectList;
    private Typeface typeface;
    /**
     * Side length in pixels of each square grid cell, shared by every day's grid.
     */
    private int itemWidth;
    private int clickPosition;// 当前点击的每天的照片的位置
    private int listViewPosition;// 当前点击的listView的位置
    private boolean needClear;// 是否需要清空数据
    private HolderBean holderBean;
    private User user;

    private String fromDate = "0";// 从几号开始显示
    /**
     * Passed with every page request: 0 until the first list response arrives, then 1, and back to
     * 0 after a delete reloads from the start.
     */
    private int viewFlag = 0;// 更新标志

    /**
     * Sent as the request code when opening the single-picture screen and checked as the result
     * code it returns when a picture was deleted.
     */
    public static final int DELETE_CODE = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithRightImg(R.layout.act_baby_picture, R.string.baby_picture_title, R.drawable.icon_menu,
                this, true);
        // Injection must run before initView, which dereferences the @ViewInject fields.
        ViewUtils.inject(this);
        context = this;
        // initData runs first because initView needs holderBean and the adapter needs typeface and
        // itemWidth.
        initData();
        initView();
    }

    private void initData() {
        needClear = true;
        selectList = new ArrayList<DayPictureBean>();
        pictureBeanList = new ArrayList<BabyPictureBean>();
        user = App.getUser(context);
        holderBean = DBAdapter.getCurrentHolder(context);
        String fontPath = "fonts/date_font.ttf";
        typeface = Typeface.createFromAsset(getAssets(), fontPath);
        int screenWidth = ScreenUtils.getScreenWidth(context);
        // Three cells share the width left after an 85dp margin: on a 1080px screen where 85dp is
        // 255px, each cell is (1080 - 255) / 3 = 275px.
        itemWidth = (screenWidth - ScreenUtils.dpToPxInt(context, 85f)) / 3;
    }

    private void initView() {
        // Only an admin holder is offered the share-to-Paipai button.
        if (holderBean != null && holderBean.isAdmin()) {
            share2Wherecom.setVisibility(View.VISIBLE);
        } else {
            share2Wherecom.setVisibility(View.GONE);
        }
        buttonLayout.setVisibility(View.GONE);
        adapter = new PictureAdapter();
        mListView.setAdapter(adapter);
        
        // The first page is fetched by a programmatic refresh 150ms after setup, which ends up in
        // onRefreshBegin.
        ptrFrameLayout.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                ptrFrameLayout.autoRefresh(true);
            }
        }, 150);
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Returning false refuses pull-down gestures, so pages after the first arrive only
                // through load-more.
                return false;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Sends the first-page request with the current cursor; the result is handled
                // asynchronously in onApiResult, while the header is closed straight away.
                SWHttpApi.getBabyPictureList(BabyPictureActivity.this, user.getId(), holderBean.getHolderId(),
                        fromDate, viewFlag, 4);
                ptrFrameLayout.refreshComplete();
            }

        });
        ptrFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void loadMore() {
                loadMoreData();
            }
        });

    }

    // 具体加载代码
    private void loadMoreData() {
        // Same list request as the refresh, continuing from fromDate; used both for paging and for
        // the full reload after a delete.
        SWHttpApi.getBabyPictureList(this, user.getId(), holderBean.getHolderId(), fromDate, viewFlag, 7);
    }

    @Override
    @OnClick({ R.id.act_abs_btn_right, R.id.share_to_weixiaobao, R.id.share_to_wechat_chat,
            R.id.share_to_wechat_timeline, R.id.share_to_weibo, R.id.delete_layout })
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.act_abs_btn_right:
            // The right button reads "cancel" in choose state, so a tap there leaves that state
            // instead of opening the menu.
            if (isChooseState) {
                resetSelectState();
                mRightTextBtn.setText(R.string.share);
            } else {
                showPopupWindow();
            }
            break;
        case R.id.share_to_weixiaobao:
            mRightTextBtn.setText(R.string.share);
            shareToPaipai();
            break;
        case R.id.share_to_wechat_chat:
            mRightTextBtn.setText(R.string.share);
            previewPicture(1);
            break;
        case R.id.share_to_wechat_timeline:
            mRightTextBtn.setText(R.string.share);
            previewPicture(2);
            break;
        case R.id.share_to_weibo:
            mRightTextBtn.setText(R.string.share);
            previewPicture(3);
            break;
        case R.id.delete_layout:
            mRightTextBtn.setText(R.string.share);
            // The id string is built before resetSelectState, which empties selectList.
            String fileIds = generateFileArrayString();
            resetSelectState();
            SWHttpApi.deleteBabyPicture(this, user.getId(), holderBean.getHolderId(), fileIds);
            break;
        }
    }

    private void shareToPaipai() {
        // Logs the number of pictures currently selected.
        log("已选中" + selectList.size() + "张照片");
        if (dialog == null) {
            dialog = new ShareDialog(context);
        }
        // Ids are captured now, because resetSelectState may run before the dialog is confirmed
        // and selectList is the only source of them.
        final String finalFileIds = generateFileArrayString();
        dialog.setShareListener(new ShareDialog.OnShareListener() {

            @Override
            public void onConfirmButtonClick(String title, String content) {
                SWHttpApi.shareToPaipai(BabyPictureActivity.this, user.getId(), holderBean.getHolderId(),
                        finalFileIds, title, content);
                resetSelectState();
            }
        });
        dialog.show();
    }

    /**
     * Joins the selected file ids into a bracketed, comma-separated string: ids 12 and 15 give
     * "[12,15]", a single id 7 gives "[7]", and an empty selection gives "[]".
     */
    private String generateFileArrayString() {
        String fileIds = "[";
        for (int i = 0; i < selectList.size(); i++) {
            if (i != selectList.size() - 1) {
                fileIds += selectList.get(i).getFileId() + ",";
            } else {
                fileIds += selectList.get(i).getFileId();
            }
        }
        fileIds += "]";
        log("选中的文件为：" + fileIds);
        return fileIds;
    }

    /**
     * shareType (1, 2 or 3) tells PreviewPictureActivity which share button was tapped; the URL
     * list is copied into the intent before the selection is reset.
     */
    private void previewPicture(final int shareType) {
        ArrayList<String> shareList = new ArrayList<String>();
        for (int i = 0; i < selectList.size(); i++) {
            shareList.add(selectList.get(i).getUrl());
        }
        Intent intent = new Intent();
        intent.putExtra("shareType", shareType);
        intent.putStringArrayListExtra("shareList", shareList);
        intent.setClass(this, PreviewPictureActivity.class);
        startActivity(intent);
        resetSelectState();
    }

    @Override
    public void onApiResult(boolean success, String msg, ApiEnum apiInt, ReturnBean<?> result, Object tag) {
        if (success) {
            switch (apiInt) {
            case GET_BABY_PICTURE_LIST:
                // needClear is set at start-up and after a delete, so the first response after
                // either replaces the list instead of appending to it.
                if (needClear) {
                    needClear = false;
                    pictureBeanList.clear();
                }
                ArrayList<BabyPictureBean> list = (ArrayList<BabyPictureBean>) result.getObject();
                viewFlag = 1;
                // An empty or missing page means no more days, so load-more is stopped.
                if(null == list || list.isEmpty()){
                    loadMoreComplete(false);
                }
                else{
                    pictureBeanList.addAll(list);
                    // The cursor becomes the day of the last loaded entry, so the next load-more
                    // continues after it.
                    fromDate = pictureBeanList.get(pictureBeanList.size() - 1).getDay();
                    loadMoreComplete(true);
                }
               
                adapter.notifyDataSetChanged();
                break;
            case SHARE_TO_PAIPAI:
                Toast.makeText(context, R.string.share_success, Toast.LENGTH_SHORT).show();
                break;
            case DELETE_BABY_PICTURE:
                // After a delete the whole list is reloaded from the start: cursor back to "0",
                // flag back to 0, and the response clears the old days.
                needClear = true;
                fromDate = "0";
                viewFlag = 0;
                loadMoreData();
                break;
            }
        } else {
            switch (apiInt) {
            case GET_BABY_PICTURE_LIST:
                // A failed page keeps load-more enabled so the user can try again.
                loadMoreComplete(true);
                break;
            case SHARE_TO_PAIPAI:
                Toast.makeText(context, R.string.baby_picture_share_fail, Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }
    
    /**
     * Load-more is switched on before the completion is reported, then left on only when isHasMore
     * is true.
     */
    private void loadMoreComplete(boolean isHasMore){
        if(!ptrFrameLayout.isLoadMoreEnable()){
            ptrFrameLayout.setLoadMoreEnable(true);
        }
        ptrFrameLayout.loadMoreComplete(isHasMore);
        ptrFrameLayout.setLoadMoreEnable(isHasMore);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code, not the request code: DELETE_CODE coming back means the
        // picture at "position" (the one shown after any swipe, else clickPosition) in day
        // listViewPosition was deleted in the single-picture screen.
        switch (resultCode) {
        case 0:
            break;
        case DELETE_CODE:
            /*
             * 删除照片并判断是否需要删除listitem
             */
            pictureBeanList.get(listViewPosition).getFileList().remove(data == null ? clickPosition : data.getIntExtra("position", clickPosition));
            // Any day whose picture list became empty is removed so no empty day header stays in
            // the list.
            for (int i = 0; i < pictureBeanList.size(); i++) {
                if (pictureBeanList.get(i).getFileList().size() == 0) {
                    pictureBeanList.remove(i);
                }
            }
            adapter.notifyDataSetChanged();
            break;
        }
    }

    /**
     * Matches by file id rather than by object and removes only the first match.
     */
    private void removeFromSelectList(DayPictureBean bean) {
        for (int i = 0; i < selectList.size(); i++) {
            if (selectList.get(i).getFileId().equals(bean.getFileId())) {
                selectList.remove(i);
                return;
            }
        }
    }

    /**
     * Forces a grid cell to an itemWidth by itemWidth square.
     */
    private void setLayout(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = itemWidth;
        params.width = itemWidth;
        view.setLayoutParams(params);
    }

    private void showPopupWindow() {
        menu = new MenuBabyPicture(this, MenuClickListener);
        if (holderBean != null && holderBean.isAdmin()) {
            menu.setDeleteMenuVisible(View.VISIBLE);
        } else {
            menu.setDeleteMenuVisible(View.GONE);
        }
        // Shifts the popup left so its right edge meets the title bar's right edge: with a 300px
        // menu, a 1080px title bar and the button's left at 960, the offset is 300 - 120 = 180 and
        // the menu spans 780 to 1080.
        int widthOffset = menu.getWidth() - (mTitleLayout.getWidth() - mRightView.getLeft());
        // Drops the popup from the button's bottom down to the bottom of the title bar.
        int heightOffset = mTitleLayout.getBottom() - (mTitleLayout.getTop() + mRightView.getBottom());
        menu.showAsDropDown(mRightView, -widthOffset, heightOffset);
    }

    /**
     * Both menu entries enter choose state; the share entry shows the share bar and the delete
     * entry shows the delete bar.
     */
    private View.OnClickListener MenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            menu.dismiss();
            isChooseState = true;
            mRightTextBtn.setText(R.string.cancel);
            switch (v.getId()) {
            case R.id.menu_share:
                buttonLayout.setVisibility(View.VISIBLE);
                shareLayout.setVisibility(View.VISIBLE);
                deleteLayout.setVisibility(View.GONE);
                break;
            case R.id.menu_delete:
                buttonLayout.setVisibility(View.VISIBLE);
                shareLayout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.VISIBLE);
                break;
            }
            adapter.notifyDataSetChanged();
            // The popup is rebuilt on the next tap, so the admin check on the delete entry is
            // applied again.
            menu = null;
        }
    };

    @Override
    public void onBackPressed() {
        // In choose state, back leaves that state instead of closing the screen.
        if (isChooseState) {
            resetSelectState();
            mRightTextBtn.setText(R.string.share);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Clears the selected flag on every picture of every day, as well as selectList, so no check
     * mark survives when the grids redraw.
     */
    private void resetSelectState() {
        isChooseState = false;
        buttonLayout.setVisibility(View.GONE);
        selectList.clear();
        for (int i = 0; i < pictureBeanList.size(); i++) {
            for (int j = 0; j < pictureBeanList.get(i).getFileList().size(); j++) {
                pictureBeanList.get(i).getFileList().get(j).setSelected(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void log(String text) {
        // Writes at error level under the class name.
        Log.e(BabyPictureActivity.class.getSimpleName(), text);
    }

    // GridView Adapter
    class GridViewAdapter extends BaseAdapter {
        private ArrayList<DayPictureBean> dayPictureList;

        public GridViewAdapter(ArrayList<DayPictureBean> dayPictureList) {
            this.dayPictureList = dayPictureList;
        }

        @Override
        public int getCount() {
            return dayPictureList != null ? dayPictureList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Swaps in a new list and redraws the grid.
         */
        public void refresh(ArrayList<DayPictureBean> dayPictureList) {
            this.dayPictureList = dayPictureList;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.listitem_gridview_picture, parent, false);
                holder = new ViewHolder();
                holder.picture = (ImageView) convertView.findViewById(R.id.gridView_picture);
                holder.shadow = (TextView) convertView.findViewById(R.id.gridView_shadow);
                holder.choose = (ImageView) convertView.findViewById(R.id.gridView_choose);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Cells are resized on every bind, including recycled ones.
            setLayout(convertView);
            DayPictureBean bean = dayPictureList.get(position);
            GlideUtil.showImage(context, bean.getThumbnailUrl(), holder.picture);
            // The shadow overlay and check icon show a picture's selected flag only in choose
            // state; otherwise both are hidden.
            if (isChooseState) {
                holder.choose.setVisibility(View.VISIBLE);
                if (bean.isSelected()) {
                    holder.shadow.setVisibility(View.VISIBLE);
                    holder.choose.setBackgroundResource(R.drawable.icon_gridview_item_choose);
                } else {
                    holder.shadow.setVisibility(View.GONE);
                    holder.choose.setBackgroundResource(R.drawable.icon_gridview_item_normal);
                }
            } else {
                holder.shadow.setVisibility(View.GONE);
                holder.choose.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView picture, choose;
            TextView shadow;
        }
    }

    // ListView Adapter
    class PictureAdapter extends BaseAdapter {
        // Days whose load-more request has not returned yet
        private ArrayList<BabyPictureBean> loadingDays = new ArrayList<BabyPictureBean>();

        @Override
        public int getCount() {
            return pictureBeanList != null ? pictureBeanList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.listitem_picture_list, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BabyPictureBean pictureBean = pictureBeanList.get(position);
            // Expects the day string to have at least three dash-separated parts: the second is
            // shown as the month, the third as the day.
            String[] dateArr = pictureBean.getDay().split("-");
            holder.monthTv.setTypeface(typeface);
            holder.dayTv.setTypeface(typeface);
            holder.monthTv.setText(dateArr[1]);
            holder.dayTv.setText(dateArr[2]);
            String uploadFormat = context.getString(R.string.baby_picture_upload_format);
            // Fills the upload text with the holder's name and the day's picture count.
            String uploadString = String.format(Locale.CHINA, uploadFormat, holderBean.getHolderName(), pictureBean.getDayNum()
                    + "");
            holder.titleTv.setText(uploadString);
            // A dayMoreFlag of 0 means the day has no further pictures, so the link is hidden.
            holder.loadMoreTv.setVisibility(pictureBean.getDayMoreFlag() == 0 ? View.GONE : View.VISIBLE);
            holder.favorIv.setBackgroundResource(pictureBean.isUpvote() ? R.drawable.icon_favor_pressed
                    : R.drawable.icon_favor_normal);
            // A new grid adapter and callback are made on every bind, so a recycled row never
            // keeps the previous day's data.
            holder.adapter = new GridViewAdapter(pictureBean.getFileList());
            // The row's current position is stored on the grid so the holder's click handlers can
            // find the day they belong to.
            holder.gridView.setTag(position);
            holder.gridView.setAdapter(holder.adapter);
            holder.callBack = new DataCallBack(holder, position);
            return convertView;
        }

        /**
         * Also switches between the list and the empty-state image, and hides the menu button when
         * there are no days.
         */
        @Override
        public void notifyDataSetChanged() {
            if (pictureBeanList == null || pictureBeanList.size() == 0) {
                ptrFrameLayout.setVisibility(View.GONE);
                NoPictureIv.setVisibility(View.VISIBLE);
                mRightImgBtn.setVisibility(View.GONE);
            } else {
                ptrFrameLayout.setVisibility(View.VISIBLE);
                NoPictureIv.setVisibility(View.GONE);
                mRightImgBtn.setVisibility(View.VISIBLE);
            }
            super.notifyDataSetChanged();
        }

        class ViewHolder implements View.OnClickListener, AdapterView.OnItemClickListener {
            TextView monthTv, dayTv, titleTv, loadMoreTv;
            MeasureGridView gridView;
            ImageView favorIv;
            GridViewAdapter adapter;
            DataCallBack callBack;

            public ViewHolder(View view) {
                monthTv = (TextView) view.findViewById(R.id.picture_date_month);
                dayTv = (TextView) view.findViewById(R.id.picture_date_day);
                titleTv = (TextView) view.findViewById(R.id.picture_title);
                gridView = (MeasureGridView) view.findViewById(R.id.picture_gridview);
                loadMoreTv = (TextView) view.findViewById(R.id.picture_load_more);
                favorIv = (ImageView) view.findViewById(R.id.picture_favor);
                loadMoreTv.setOnClickListener(this);
                favorIv.setOnClickListener(this);
                gridView.setOnItemClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Records the tapped day in the activity-wide field that onActivityResult and
                // later clicks rely on.
                listViewPosition = (Integer) gridView.getTag();
                switch (v.getId()) {
                case R.id.picture_load_more:
                    // A day already waiting for more pictures is skipped, so repeated taps send
                    // only one request.
                    if (loadingDays.contains(pictureBeanList.get(listViewPosition))) {
                        break;
                    }
                    ArrayList<DayPictureBean> list = pictureBeanList.get(listViewPosition).getFileList();
                    int dayPictureSize = list.size();
                    // The upload time of the day's last picture is the cursor for the next batch;
                    // the day's list must not be empty here.
                    long time = list.get(dayPictureSize - 1).getUploadTime();
                    loadingDays.add(pictureBeanList.get(listViewPosition));
                    SWHttpApi.getDayMorePicture(callBack, user.getId(), holderBean.getHolderId(), time);
                    break;
                case R.id.picture_favor:
                    // An already upvoted day only gets a message; otherwise the upvote request
                    // goes to this row's callback.
                    boolean isFavor = pictureBeanList.get(listViewPosition).isUpvote();
                    if (isFavor) {
                        Toast.makeText(context, R.string.baby_picture_already_favor, Toast.LENGTH_SHORT).show();
                    } else {
                        SWHttpApi.favorDayPicture(callBack, user.getId(), holderBean.getHolderId(),
                                pictureBeanList.get(listViewPosition).getDay());
                    }
                    break;
                }
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listViewPosition = (Integer) gridView.getTag();
                // In choose state a tap toggles the picture's selected flag, and new selections
                // are refused once nine are chosen.
                if (isChooseState) {
                    DayPictureBean bean = pictureBeanList.get(listViewPosition).getFileList().get(position);
                    if (bean.isSelected()) {
                        bean.setSelected(false);
                        removeFromSelectList(bean);
                    } else {
                        if (selectList.size() < 9) {
                            bean.setSelected(true);
                            selectList.add(bean);
                        } else {
                            Toast.makeText(context, R.string.baby_picture_select_limit, Toast.LENGTH_SHORT).show();
                        }
                    }
                    pictureBeanList.get(listViewPosition).getFileList().set(position, bean);
                    // The name resolves to this holder's grid adapter, so only this day's grid is
                    // redrawn.
                    adapter.notifyDataSetChanged();
                } else {
                    ArrayList<DayPictureBean> dayPictureList = pictureBeanList.get(listViewPosition).getFileList();
                    listViewPosition = (Integer) gridView.getTag();
                    // Remembered so a DELETE_CODE result without a position extra can still find
                    // the picture in onActivityResult.
                    clickPosition = position;
                    Intent intent = new Intent();
                    intent.setClass(context, BabySinglePictureActivity.class);
                    intent.putExtra("dayPictureList", dayPictureList);
                    intent.putExtra("position", position);
                    startActivityForResult(intent, DELETE_CODE);
                }
            }
        }

        /**
         * Handles a single row's more-pictures and upvote results; the day and position are fixed
         * when the row is bound, and its listViewPosition shadows the activity's field.
         */
        class DataCallBack extends BaseApi.SampleCallback {
            private int listViewPosition;
            private ViewHolder holder;
            private BabyPictureBean day;

            public DataCallBack(ViewHolder holder, int listViewPosition) {
                this.holder = holder;
                this.listViewPosition = listViewPosition;
                this.day = pictureBeanList.get(listViewPosition);
            }

            @Override
            public void onApiResult(boolean success, String msg, ApiEnum apiInt, ReturnBean<?> result, Object tag) {
                if (apiInt == ApiEnum.GET_BABY_DAY_MORE_PICTURE) {
                    // The day leaves the in-flight set whether the request succeeded or failed, so
                    // the link works again afterwards.
                    loadingDays.remove(day);
                }
                if (success) {
                    switch (apiInt) {
                    case GET_BABY_DAY_MORE_PICTURE:
                        BabyPictureBean bean = (BabyPictureBean) result.getObject();
                        if (bean != null) {
                            // New pictures are appended to the day's list; the row's link and grid
                            // are updated directly without rebinding the whole list.
                            pictureBeanList.get(listViewPosition).getFileList().addAll(bean.getFileList());
                            pictureBeanList.get(listViewPosition).setDayMoreFlag(bean.getDayMoreFlag());
                            holder.loadMoreTv.setVisibility(bean.getDayMoreFlag() == 0 ? View.GONE : View.VISIBLE);
                            holder.adapter.notifyDataSetChanged();
                        }
                        break;
                    case FAVOR_DAY_PICTURE:
                        pictureBeanList.get(listViewPosition).setUpvote(true);
                        // Redraws the whole day list so the upvote icon switches to its pressed
                        // image.
                        notifyDataSetChanged();
                        break;
                    }
                } else {
                    switch (apiInt) {
                    case GET_BABY_DAY_MORE_PICTURE:
                        Toast.makeText(context, R.string.baby_picture_load_fail, Toast.LENGTH_SHORT).show();
                        break;
                    case FAVOR_DAY_PICTURE:
                        // This code gets the same "already upvoted" message as the local check;
                        // every other failure gets the generic failure message.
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
}
