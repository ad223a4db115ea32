package com.brasavel.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The circular image view under the name the Google map code uses.
 */
public class CircleImageView extends com.brasavel.widget.imageview.CircleImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
