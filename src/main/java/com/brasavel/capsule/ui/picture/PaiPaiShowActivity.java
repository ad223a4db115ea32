/*
 * Shows a picture feed with two parts: a rotating banner pager at the top and a grid of pictures
 * loaded ten per page. onCreate asks the server for the banner list and the first grid page. Both
 * answers come back through onApiResult, which fills topDataList/topViewList or pictureList and
 * refreshes the matching adapter. Scrolling to the end asks for the next page. Choosing a sort
 * from the popup sets isRefresh and resets page, so the next result replaces the grid instead of
 * adding to it. A Handler moves the banner forward on a timer until onDestroy.
 */
package com.brasavel.capsule.ui.picture;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.PaiPaiShowTopBean;
import com.brasavel.capsule.bean.PaipaiPictureBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.WebViewActivity;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.GlideUtil;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.widget.LoadScrollView;
import com.brasavel.widget.MeasureGridView;
import com.brasavel.widget.MenuShowPicture;
import com.brasavel.widget.imageview.CircleImageView;

import java.util.ArrayList;

public class PaiPaiShowActivity extends BaseActivity implements OnClickListener {

    @ViewInject(R.id.scrollView)
    private LoadScrollView scrollView;
    @ViewInject(R.id.sort_type_tv)
    private TextView sortType;
    @ViewInject(R.id.popup_window_arrow)
    private ImageView sortArrow;
    @ViewInject(R.id.top_layout)
    private LinearLayout topLayout;
    @ViewInject(R.id.top_pager)
    private ViewPager topPager;
    @ViewInject(R.id.pager_layout)
    private RelativeLayout pagerLayout;
    @ViewInject(R.id.point_layout)
    private LinearLayout pointLayout;
    @ViewInject(R.id.show_gridView)
    private MeasureGridView gridView;
    @ViewInject(R.id.footer_layout)
    private View footerLayout;

    private Context context;
    private User user;
    private HolderBean holder;
    private GridViewAdapter adapter;
    private TopPagerAdapter pagerAdapter;
    private String[] menuArr;
    /**
     * Both the sort value sent with every list request and the index into menuArr used for the
     * sort label.
     */
    private int viewFlag = 0;// key_distance,key_hot_degree,key_time
    /**
     * Next 1-based page to request; it moves forward only after a successful list result.
     */
    private int page = 1;
    /**
     * Holds one prebuilt banner view per topDataList entry, in the same order, and the pager
     * reuses these instances.
     */
    private ArrayList<View> topViewList;
    private ArrayList<PaipaiPictureBean> pictureList;
    /**
     * Width of one grid cell: half of the screen width minus 30dp; e.g. a 1080px screen at density
     * 3 gives (1080 - 90) / 2 = 495px.
     */
    private int itemWidth;
    private MenuShowPicture menuWindow;
    /**
     * Set by a sort choice so that the next successful list result clears pictureList before
     * adding the new items.
     */
    private boolean isRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_picture_show, R.string.baby_pic_show, true);
        // Must run before initView, which uses the injected views.
        ViewUtils.inject(this);
        context = this;
        // The user is read without a null check in loadMoreData and getTopList, so a logged-in
        // user is assumed.
        user = App.getUser(context);
        // May be null; loadMoreData then sends 0 as the holder id.
        holder = DBAdapter.getCurrentHolder(context);
        menuArr = getResources().getStringArray(R.array.paipai_show_menu);
        topViewList = new ArrayList<View>();
        pictureList = new ArrayList<PaipaiPictureBean>();
        int screenWidth = ScreenUtils.getScreenWidth(context);
        itemWidth = (screenWidth - ScreenUtils.dpToPxInt(context, 30)) / 2;
        initView();
        // Both requests go out together, and onApiResult handles each answer on its own whatever
        // order they arrive in.
        getTopList();
        loadMoreData();
    }

    private void initView() {
        scrollView.setLoadDataListener(new LoadScrollView.OnLoadDataListener() {
            @Override
            public void onLoadMore() {
                // Marks the scroll view as loading and shows the footer. Both are cleared when
                // a list result arrives, whether it succeeds or fails.
                scrollView.setLoading(true);
                setLoadFinished(false);
                loadMoreData();
            }
        });
        sortType.setText(menuArr[viewFlag]);
        // Hidden until onLoadMore shows it at the start of a page request.
        footerLayout.setVisibility(View.GONE);
        adapter = new GridViewAdapter();
        gridView.setAdapter(adapter);
        pagerAdapter = new TopPagerAdapter();
        topPager.setAdapter(pagerAdapter);
        // The same adapter also listens for page changes, to move the highlighted dot and keep
        // currentItem in step.
        topPager.addOnPageChangeListener(pagerAdapter);
    }

    private void loadMoreData() {
        log("page = " + page);
        long holderId = 0;
        if (holder != null) {
            holderId = holder.getHolderId();
        }
        // Sends the user id, the holder id, an empty string, the sort value, the page number and a
        // page size of 10; the answer arrives as GET_PAIPAI_LIST.
        SWHttpApi.getPaiPaiList(this, user.getId(), holderId, "", viewFlag, page, 10);
    }

    private void getTopList() {
        SWHttpApi.getPaiPaiShowTopList(this, user.getId());
    }

    @OnClick({R.id.sort_type_tv, R.id.popup_window_arrow})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.sort_type_tv:
        case R.id.popup_window_arrow:
            showPopupWindow();
            break;
        }
    }

    private void showPopupWindow() {

        menuWindow = new MenuShowPicture(this, MenuClickListener, menuArr);
        // Popup width minus arrow width; shifting left by this lines up the popup's right edge
        // with the arrow, e.g. a 300px popup and a 40px arrow give an x offset of -260.
        int widthOffset = menuWindow.getWidth() - (sortArrow.getRight() - sortArrow.getLeft());
        // The y offset moves the popup from the arrow's bottom to the sort label's bottom.
        menuWindow.showAsDropDown(sortArrow, -widthOffset, sortType.getBottom() - sortArrow.getBottom());
    }

    private OnClickListener MenuClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Any menu click, even on the sort already chosen, restarts paging and reloads from
            // page 1.
            isRefresh = true;
            page = 1;
            menuWindow.dismiss();
            switch (v.getId()) {
            case R.id.key_distance:
                if (viewFlag != 0) {
                    viewFlag = 0;
                }
                break;
            case R.id.key_hot_degree:
                if (viewFlag != 1) {
                    viewFlag = 1;
                }
                break;
            case R.id.key_time:
                if (viewFlag != 2) {
                    viewFlag = 2;
                }
                break;
            }
            sortType.setText(menuArr[viewFlag]);
            // Unlike onLoadMore, the footer is not shown here.
            scrollView.setLoading(true);
            loadMoreData();
            // A new popup is built each time one opens, so this reference is dropped after use.
            menuWindow = null;
        }
    };

    @Override
    public void onApiResult(boolean isSuccess, String msg, ApiEnum apiInt, ReturnBean<?> result,
            Object tag) {
        if (isSuccess) {
            switch (apiInt) {
            case GET_PAIPAI_LIST:
                // The old items are cleared only when new data arrives, so they stay on screen
                // while loading. After a failure isRefresh stays true and page stays 1, so the
                // next success still replaces the list.
                if (isRefresh) {
                    pictureList.clear();
                    isRefresh = false;
                }
                // A failed page is never counted, so the same page number is asked for again next
                // time.
                page++;
                // Unchecked cast; the result object must be an ArrayList of PaipaiPictureBean.
                ArrayList<PaipaiPictureBean> list = (ArrayList) result.getObject();
                pictureList.addAll(list);
                scrollView.setLoading(false);
                setLoadFinished(true);
                adapter.notifyDataSetChanged();
                break;
            case GET_PAIPAI_SHOW_TOP_LIST:
                // getTopList is called only from onCreate, so this branch runs once per activity.
                topDataList = (ArrayList) result.getObject();
                initTopViewList();
                pagerAdapter.notifyDataSetChanged();
                if (topDataList != null && topDataList.size() > 0) {
                    // Starts the rotation only when there is at least one banner entry.
                    handler.postDelayed(runnable, 3000);
                }
                break;
            }
        } else if (apiInt == ApiEnum.GET_PAIPAI_LIST) {
            scrollView.setLoading(false);
            setLoadFinished(true);
        }
    }

    /**
     * Builds one page view and one dot per banner entry. Title and target url are stored as view
     * tags keyed by resource ids, and instantiateItem reads them back.
     */
    private void initTopViewList() {
        if (topDataList != null && topDataList.size() > 0) {
            for (int i = 0; i < topDataList.size(); i++) {
                View view = LayoutInflater.from(context).inflate(R.layout.listitem_paipai_show_top,
                        null);
                ImageView imageView = (ImageView) view.findViewById(R.id.paipai_show_top_image);
                imageView.setBackgroundResource(R.drawable.bg_paipai_show_top);
                GlideUtil.showImage(context, topDataList.get(i).getPicUrl(), imageView, R.drawable.bg_paipai_show_top);
                view.setTag(R.id.tvTitle, topDataList.get(i).getTitle());
                view.setTag(R.id.paipai_show_top_image, topDataList.get(i).getUrl());
                topViewList.add(view);
                
                View point = new View(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(CommonUtils.dip2px(this, 5), CommonUtils.dip2px(this, 5));
                // Dots are 5dp squares; the first starts focused, and each later one gets a 10dp
                // left margin to space it out.
                if (i != 0) {
                    point.setBackgroundResource(R.drawable.point_normal);
                    lp.setMargins(CommonUtils.dip2px(this, 10), 0, 0, 0);
                } else {
                    point.setBackgroundResource(R.drawable.point_focused);
                }
                point.setLayoutParams(lp);
                pointLayout.addView(point);
            }
        }
    }

    /**
     * true means loading is done, so the footer is hidden; false shows it.
     */
    private void setLoadFinished(boolean flag) {
        if (flag) {
            footerLayout.setVisibility(View.GONE);
        } else {
            footerLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setLayout(View view) {
        LayoutParams params = view.getLayoutParams();
        // Keeps a 4:3 ratio; e.g. a 495px width gives 495 * 3 / 4 = 371px height after integer
        // division.
        params.height = itemWidth * 3 / 4;
        params.width = itemWidth;
        view.setLayoutParams(params);
    }

    private class GridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return pictureList != null ? pictureList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.listitem_gridview_show,
                        parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Stores the row's position on the recycled view, so click handlers and DataCallBack
            // can find the item now shown.
            holder.infoLayout.setTag(position);
            PaipaiPictureBean bean = pictureList.get(position);

            // Reset first because a recycled view may still show the mark from an earlier row.
            holder.babyMark.setVisibility(View.GONE);
            // Only the first row can carry the mark, and only when its bean is flagged as user
            // space.
            if (position == 0 && bean.isUserSpace()) {
                holder.babyMark.setVisibility(View.VISIBLE);
            }

            GlideUtil.showImage(context, bean.getThumbnailUrl(), holder.picture);
            GlideUtil.showImage(context, bean.getAvatar(), holder.babyAvatar, R.drawable.icon_default_avatar);
            holder.babyName.setText(bean.getName());

            String ageStr = "";
            // An age of 0 leaves the age text blank.
            if (bean.getAge() != 0) {
                ageStr = bean.getAge() + getString(R.string.baby_picture_age_unit);
            }
            holder.babyAge.setText(ageStr);
            holder.pictureName.setText(bean.getTitle());
            // Counts above 10000 show as "10000+"; exactly 10000 still shows "10000".
            holder.favorSum.setText(bean.getZanNum() > 10000 ? "10000+" : String.valueOf(bean.getZanNum()));
            holder.favorIv.setImageResource(bean.isUpvote() ? R.drawable.icon_favor_small_pressed : R.drawable.icon_favor_small_normal);
            // A new callback for each bind, tied to the bean at this position at this moment.
            holder.callBack = new DataCallBack(holder, position);
            setLayout(holder.picture);

            return convertView;
        }

        /**
         * Caches the row's child views and handles clicks on five of them.
         */
        class ViewHolder implements OnClickListener {
            ImageView picture;
            CircleImageView babyAvatar;
            RelativeLayout infoLayout;
            TextView babyName;
            TextView babyAge;
            TextView pictureName;
            ImageView favorIv;
            TextView favorSum;
            ImageView babyMark;
            DataCallBack callBack;

            public ViewHolder(View view) {
                picture = (ImageView) view.findViewById(R.id.gridView_picture);
                babyAvatar = (CircleImageView) view.findViewById(R.id.baby_avatar);
                infoLayout = (RelativeLayout) view.findViewById(R.id.info_layout);
                babyName = (TextView) view.findViewById(R.id.baby_name);
                babyAge = (TextView) view.findViewById(R.id.baby_age);
                pictureName = (TextView) view.findViewById(R.id.picture_name);
                favorIv = (ImageView) view.findViewById(R.id.image_favor);
                favorSum = (TextView) view.findViewById(R.id.favor_sum);
                babyMark = (ImageView) view.findViewById(R.id.baby_mark_image);
                picture.setOnClickListener(this);
                infoLayout.setOnClickListener(this);
                favorIv.setOnClickListener(this);
                babyAvatar.setOnClickListener(this);
                favorSum.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The position is read from the tag when the click happens, not captured when the
                // holder is made, so a recycled holder acts on the row it shows now.
                int position = (Integer) infoLayout.getTag();
                Intent intent = new Intent();
                PaipaiPictureBean bean = pictureList.get(position);
                intent.putExtra("PaipaiPictureBean", bean);
                switch (v.getId()) {
                case R.id.gridView_picture:
                    intent.setClass(context, ShowSinglePictureActivity.class);
                    startActivity(intent);
                    break;
                case R.id.favor_sum:
                    // The result goes to this row's DataCallBack, not to the activity's
                    // onApiResult.
                    SWHttpApi.favorShowPicture(callBack, user.getId(), bean.getPaipaiId(), bean.getFileId());
                    break;
                case R.id.image_favor:
                    SWHttpApi.favorShowPicture(callBack, user.getId(), bean.getPaipaiId(), bean.getFileId());
                    break;
                case R.id.baby_avatar:
                    intent.setClass(context, BabyCenterActivity.class);
                    startActivity(intent);
                    break;
                case R.id.info_layout:
                    intent.setClass(context, BabyCenterActivity.class);
                    startActivity(intent);
                    break;
                }
            }
        }

        /**
         * Handles a favor result for one item. On success it adds one to the bean's count locally,
         * with no count read from the server. It redraws only if the holder still shows that same
         * bean.
         */
        class DataCallBack extends BaseApi.SampleCallback {

            private ViewHolder holder;
            private int position;
            private PaipaiPictureBean bean;

            public DataCallBack(ViewHolder holder, int position) {
                super();
                this.holder = holder;
                this.position = position;
                this.bean = pictureList.get(position);
            }

            @Override
            public void onApiResult(boolean isSuccess, String msg, ApiEnum apiInt,
                    ReturnBean<?> result, Object tag) {
                if (isSuccess) {
                    switch (apiInt) {
                    case FAVOR_SHOW_PICTURE:
                        int num = bean.getZanNum() + 1;
                        bean.setZanNum(num);
                        Integer shown = (Integer) holder.infoLayout.getTag();
                        // The holder may have been rebound while the request ran; e.g. if it now
                        // shows row 7 for a request made on row 2, pictureList.get(7) is not this
                        // bean, so the views are left alone. The bean's count still went up, so
                        // the next bind shows it.
                        if (shown != null && shown < pictureList.size() && pictureList.get(shown) == bean) {
                            holder.favorSum.setText(bean.getZanNum() > 10000 ? "10000+" : String.valueOf(bean.getZanNum()));
                            holder.favorIv.setImageResource(R.drawable.icon_favor_small_pressed);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Null until the banner list arrives; until then getCount returns 0 and the pager stays empty.
     */
    private ArrayList<PaiPaiShowTopBean> topDataList;

    private class TopPagerAdapter extends PagerAdapter implements OnPageChangeListener {

        @Override
        public int getCount() {
            return topDataList != null ? topDataList.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The view is not inflated here; the prebuilt instance from topViewList is reused each
            // time.
            View view = topViewList.get(position);
            final String title = (String) view.getTag(R.id.tvTitle);
            final String url =  (String) view.getTag(R.id.paipai_show_top_image);
            // Entries with an empty url get no click handler, so tapping them does nothing.
            if (!StringUtil.isEmpty(url)) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(PaiPaiShowActivity.this, WebViewActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", title);
                        startActivity(intent);
                    }
                });
            }
            // Views are added to and removed from topPager directly, not through the container
            // argument.
            topPager.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view leaves the pager but stays in topViewList, so instantiateItem can add it
            // again later.
            View gv = topViewList.get(position);
            topPager.removeView(gv);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Swipes also update currentItem, so the timed rotation goes on from the page the user
            // chose.
            currentItem = position;
            updatePointView(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
    
    private void updatePointView(int position) {
        // Needs one child in pointLayout per banner entry, as initTopViewList builds them.
        for (int i = 0; i < topDataList.size(); i++) {
            pointLayout.getChildAt(i).setBackgroundResource(position == i ? R.drawable.point_focused : R.drawable.point_normal);
        }
    }
    
    /**
     * Created while the activity is built on the main thread, so the runnable runs on the UI
     * thread.
     */
    Handler handler = new Handler();
    private int currentItem = 0;
    
    // Auto-advances the top pager every 3 seconds, wrapping to the first page
    Runnable runnable=new Runnable(){
        @Override
        public void run() {
            // e.g. with 3 entries the pages go 0, 1, 2, 0; a null list also resets to 0.
            if (topDataList != null && currentItem < topDataList.size() - 1) {
                currentItem++;
            } else {
                currentItem = 0;
            }
            topPager.setCurrentItem(currentItem, true);    
            // Posts itself again, so the loop ends only when onDestroy removes the callback.
            handler.postDelayed(runnable, 3000);
        }
    };
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the rotation so the runnable no longer touches the pager after the activity is
        // gone.
        handler.removeCallbacks(runnable);
    }

    
    /**
     * Logs at error level under the activity's name.
     */
    private void log(String text) {
        Log.e("PaiPaiShowActivity", text);
    }
}
