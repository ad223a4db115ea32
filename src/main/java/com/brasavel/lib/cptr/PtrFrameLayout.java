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
 * A frame around one list (its first child). A downward pull that the handler allows, or
 * autoRefresh, starts a refresh; scrolling the list to its end asks the load-more listener for the
 * next page while loading more is enabled (once for each length of the list, so an empty page
 * does not ask again).
 */
public class PtrFrameLayout extends FrameLayout {
    private PtrHandler ptrHandler;
    private OnLoadMoreListener loadMoreListener;
    private View content;
    private boolean refreshing;
    private boolean loadMoreEnable;
    private boolean loadingMore;
    /** the row count at which the end of the list last asked for more: each end asks once */
    private int askedAt = -1;
    private float downY;
    private boolean pulling;
    private final int touchSlop;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        if (content instanceof AbsListView) {
            ((AbsListView) content).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int first, int visible, int total) {
                    if (total > 0 && first + visible >= total && total != askedAt) {
                        loadMoreIfEnabled(total);
                    }
                }
            });
        }
    }

    private void loadMoreIfEnabled(int total) {
        if (loadMoreEnable && !loadingMore && !refreshing && loadMoreListener != null) {
            loadingMore = true;
            askedAt = total;
            loadMoreListener.loadMore();
        }
    }

    public void setPtrHandler(PtrHandler handler) {
        ptrHandler = handler;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public boolean isLoadMoreEnable() {
        return loadMoreEnable;
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
    }

    /** Ends a page load, so the next scroll to the end may ask for another. */
    public void loadMoreComplete(boolean hasMore) {
        loadingMore = false;
    }

    /** Starts a refresh unless one runs. */
    public void autoRefresh(boolean atOnce) {
        beginRefresh();
    }

    /** Starts a refresh after the given delay in milliseconds. */
    public void autoRefresh(boolean atOnce, int delay) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                beginRefresh();
            }
        }, delay);
    }

    public void refreshComplete() {
        refreshing = false;
    }

    private void beginRefresh() {
        if (refreshing || ptrHandler == null) {
            return;
        }
        refreshing = true;
        ptrHandler.onRefreshBegin(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            pulling = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (ev.getY() - downY > touchSlop && content != null && ptrHandler != null
                    && ptrHandler.checkCanDoRefresh(this, content, null)) {
                pulling = true;
                return true;
            }
            break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /** A pull taken over in onInterceptTouchEvent refreshes when released. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            pulling = false;
            beginRefresh();
        }
        return true;
    }
}
