/*
 * Reports itself as always focused, so TextView features that depend on focus, such as marquee
 * scrolling, keep running without real focus.
 */
package com.brasavel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewAlwaysRun extends TextView {

	public TextViewAlwaysRun(Context context) {
		super(context);
	}

	public TextViewAlwaysRun(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TextViewAlwaysRun(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isFocused() {
		return true;
	}
}
