package com.brasavel.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.brasavel.lib.cptr.loadmore.OnLoadMoreListener;

/**
 * Pull-to-refresh around one content view: pulling the content down past the header's height
 * starts a refresh (the handler's onRefreshBegin) until refreshComplete. When load-more is enabled
 * and the content is a list, scrolling to its last row asks the load-more listener for more.
 */
public class PtrFrameLayout extends FrameLayout {
    protected static final int STATUS_INIT = 0;
    protected static final int STATUS_PREPARE = 1;
    protected static final int STATUS_LOADING = 2;
    protected static final int STATUS_COMPLETE = 3;

    private View mHeaderView;
    private View mContent;
    private PtrHandler mPtrHandler;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mLoadMoreEnable;
    private boolean mLoadingMore;
    private boolean mHasMore = true;
    private int mStatus = STATUS_INIT;

    private float mDownY;
    private float mDownX;
    private boolean mPulling;
    private final int mTouchSlop;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    protected void setHeaderView(View header) {
        if (mHeaderView != null) {
            removeView(mHeaderView);
        }
        mHeaderView = header;
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        header.setVisibility(GONE);
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public View getContentView() {
        if (mContent == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != mHeaderView) {
                    mContent = getChildAt(i);
                    break;
                }
            }
            if (mContent instanceof AbsListView) {
                ((AbsListView) mContent).setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int first, int visible, int total) {
                        if (total > 0 && first + visible >= total) {
                            askForMore();
                        }
                    }
                });
            }
        }
        return mContent;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getContentView();
    }

    public void setPtrHandler(PtrHandler handler) {
        mPtrHandler = handler;
    }

    public boolean isRefreshing() {
        return mStatus == STATUS_LOADING;
    }

    /** Starts a refresh as a pull would; atOnce is kept for the callers' signature. */
    public void autoRefresh(boolean atOnce) {
        autoRefresh(atOnce, 0);
    }

    /** Starts a refresh after the given delay in milliseconds. */
    public void autoRefresh(boolean atOnce, int duration) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startRefresh();
            }
        }, duration);
    }

    private void startRefresh() {
        if (mStatus == STATUS_LOADING || mPtrHandler == null) {
            return;
        }
        mStatus = STATUS_LOADING;
        onUIRefreshBegin();
        if (mHeaderView != null) {
            mHeaderView.setVisibility(VISIBLE);
        }
        getContentView().setTranslationY(mHeaderView == null ? 0 : Math.max(mHeaderView.getHeight(), headerHeight()));
        mPtrHandler.onRefreshBegin(this);
    }

    public void refreshComplete() {
        mStatus = STATUS_COMPLETE;
        onUIRefreshComplete();
        if (mHeaderView != null) {
            mHeaderView.setVisibility(GONE);
        }
        if (getContentView() != null) {
            getContentView().setTranslationY(0);
        }
        mStatus = STATUS_INIT;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        setLoadMoreEnable(true);
    }

    public boolean isLoadMoreEnable() {
        return mLoadMoreEnable;
    }

    public void setLoadMoreEnable(boolean enable) {
        mLoadMoreEnable = enable;
    }

    /** Ends a load-more; hasMore false stops asking until load-more is enabled again. */
    public void loadMoreComplete(boolean hasMore) {
        mLoadingMore = false;
        mHasMore = hasMore;
    }

    private void askForMore() {
        if (mLoadMoreEnable && mHasMore && !mLoadingMore && mLoadMoreListener != null && mStatus != STATUS_LOADING) {
            mLoadingMore = true;
            mLoadMoreListener.loadMore();
        }
    }

    /** The pull needed to refresh: the header's height, or 60dp before it is measured. */
    private int headerHeight() {
        int h = mHeaderView == null ? 0 : mHeaderView.getMeasuredHeight();
        return h > 0 ? h : (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mPulling = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX) && mStatus == STATUS_INIT
                        && mPtrHandler != null
                        && mPtrHandler.checkCanDoRefresh(this, getContentView(), mHeaderView)) {
                    mPulling = true;
                    mStatus = STATUS_PREPARE;
                    onUIRefreshPrepare();
                    if (mHeaderView != null) {
                        mHeaderView.setVisibility(VISIBLE);
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mPulling) {
            return super.onTouchEvent(ev);
        }
        float dy = Math.max(0, ev.getY() - mDownY) / 2;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                getContentView().setTranslationY(dy);
                onUIPositionChange(dy >= headerHeight());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                mStatus = STATUS_INIT;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && dy >= headerHeight()) {
                    startRefresh();
                } else {
                    refreshComplete();
                }
                return true;
            default:
                return true;
        }
    }

    /** The header's part, for a layout that shows one. */
    protected void onUIRefreshPrepare() {
    }

    protected void onUIPositionChange(boolean farEnough) {
    }

    protected void onUIRefreshBegin() {
    }

    protected void onUIRefreshComplete() {
    }
}
