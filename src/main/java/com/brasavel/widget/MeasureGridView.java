/*
 * A GridView that, while hasScrollBar is true, measures its height with an AT_MOST bound so large
 * that it reports the full height of all rows.
 */
package com.brasavel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MeasureGridView extends GridView {
    public MeasureGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MeasureGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MeasureGridView(Context context) {
        this(context, null);
    }

    public boolean hasScrollBar = true;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (hasScrollBar) {
            // Shifting Integer.MAX_VALUE right by two keeps the size within the bits MeasureSpec
            // reserves for size, leaving the top two bits for the mode.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                    MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
