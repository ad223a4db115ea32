package com.brasavel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that asks for more data when scrolled to its bottom, unless a load is running.
 */
public class LoadScrollView extends ScrollView {

    public interface OnLoadDataListener {
        void onLoadMore();
    }

    private OnLoadDataListener listener;
    private boolean loading;

    public LoadScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadDataListener(OnLoadDataListener listener) {
        this.listener = listener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null && !loading && t > oldt && getChildCount() > 0
                && t + getHeight() >= getChildAt(0).getMeasuredHeight()) {
            listener.onLoadMore();
        }
    }
}
