package com.brasavel.capsule.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavel.capsule.R;

/**
 * A list that refreshes when pulled down from its top: a header tells to pull, then to release;
 * releasing far enough calls the refresh listener until onRefreshComplete.
 */
public class MyListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /** The first visible row, kept by the list's scroll listener; a pull only starts at row 0. */
    public static int firstItemIndex;

    private static final int RATIO = 3;
    private final TextView header;
    private final int headerHeight;
    private OnRefreshListener refreshListener;
    private boolean refreshing;
    private boolean pulling;
    private float startY;

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setText(R.string.pull_to_refresh);
        header.measure(0, 0);
        headerHeight = header.getMeasuredHeight();
        header.setPadding(0, -headerHeight, 0, 0);
        addHeaderView(header, null, false);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /** Ends the refresh: the header hides again. */
    public void onRefreshComplete() {
        refreshing = false;
        header.setText(R.string.pull_to_refresh);
        header.setPadding(0, -headerHeight, 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            pulling = firstItemIndex == 0 && !refreshing;
            startY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            if (pulling) {
                int pulled = (int) ((ev.getY() - startY) / RATIO);
                header.setPadding(0, Math.max(-headerHeight, pulled - headerHeight), 0, 0);
                header.setText(pulled >= headerHeight ? R.string.release_to_refresh : R.string.pull_to_refresh);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (pulling && (ev.getY() - startY) / RATIO >= headerHeight && refreshListener != null) {
                refreshing = true;
                header.setText(R.string.refreshing);
                header.setPadding(0, 0, 0, 0);
                refreshListener.onRefresh();
            } else if (!refreshing) {
                header.setPadding(0, -headerHeight, 0, 0);
            }
            pulling = false;
            break;
        }
        return super.onTouchEvent(ev);
    }
}
