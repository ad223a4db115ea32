/*
 * Draws its text itself, one character at a time, moving to a new line whenever the next character
 * would overflow the width between left and right padding. The Paint takes the text size and
 * colour the view has at construction.
 */
package com.brasavel.widget.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {

	private Paint paint1;
	private String text;
	private int textColor;
	private float textSize, paddingLeft;
	private final String namespace = "http://schemas.android.com/apk/res/android";

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint1 = new Paint();
		text = attrs.getAttributeValue(namespace, "text");
		this.textSize = getTextSize();
		this.textColor = getCurrentTextColor();
		this.paddingLeft = getPaddingLeft();

		paint1.setTextSize(textSize);
		paint1.setColor(textColor);
		paint1.setAntiAlias(true);

	}

	// Draws the text char by char, wrapping to a new line when the next char does not fit
	@Override
	protected void onDraw(Canvas canvas) {
		int lineCount = 0;
		text = getText().toString();
		if (text != null) {
			char[] textCharArray = text.toCharArray();
			float drawedWidth = 0;

			// Usable line width; only horizontal padding is applied, and no top padding is added
			// to the vertical position.
			float viewWidth = getWidth() - paddingLeft - getPaddingRight();
			for (int i = 0; i < textCharArray.length; i++) {
				float charWidth = paint1.measureText(textCharArray, i, 1);

				if (textCharArray[i] == '\n') {
					lineCount++;
					drawedWidth = 0;

				} else {
					if ((viewWidth - drawedWidth) < charWidth) {
						lineCount++;
						drawedWidth = 0;
					}

					canvas.drawText(textCharArray, i, 1, paddingLeft
							+ drawedWidth, textSize * (lineCount + 1),
							paint1);
					drawedWidth += charWidth;
				}
			}

		}
	}

 
}
