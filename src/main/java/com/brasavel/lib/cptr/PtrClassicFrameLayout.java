package com.brasavel.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.brasavel.capsule.R;

/** The pull-to-refresh layout with a one-line text header telling the pull's state. */
public class PtrClassicFrameLayout extends PtrFrameLayout {
    private TextView mHeader;

    public PtrClassicFrameLayout(Context context) {
        this(context, null);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        mHeader.setPadding(0, pad, 0, pad);
        setHeaderView(mHeader);
    }

    @Override
    protected void onUIRefreshPrepare() {
        mHeader.setText(R.string.cptr_pull_down);
    }

    @Override
    protected void onUIPositionChange(boolean farEnough) {
        mHeader.setText(farEnough ? R.string.cptr_release_to_refresh : R.string.cptr_pull_down);
    }

    @Override
    protected void onUIRefreshBegin() {
        mHeader.setText(R.string.cptr_refreshing);
    }

    @Override
    protected void onUIRefreshComplete() {
        mHeader.setText(R.string.cptr_refresh_complete);
    }
}
