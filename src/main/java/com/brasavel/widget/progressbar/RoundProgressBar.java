/*
 * Draws a circular step counter: a background ring, a progress arc from twelve o'clock sized by
 * the ratio of step count to target, and, in STROKE style, three centred lines of text. The step
 * count and target are kept as strings and parsed on every onDraw, so both must hold numeric text
 * before the first draw. setStepNum and setTargetStep ignore null or empty input. No setter calls
 * invalidate, so a changed value shows only after the caller or a later layout triggers a redraw.
 */
package com.brasavel.widget.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.brasavel.capsule.R;
import com.brasavel.utils.StringUtil;

public class RoundProgressBar extends View {
    /**
     * 画笔对象
     */
    private Paint paint;

    /**
     * Separate paints for the top label, the goal line and the zero-progress dot, so their colours
     * and sizes survive the changes made to paint during onDraw.
     */
    private Paint paint_top;
    private Paint paint_bottom;
    private Paint paint_zero;

    /**
     * 圆环的颜色
     **/
    private int roundColor;

    /**
     * 圆环进度的颜色
     **/
    private int roundProgressColor;

    /**
     * 中间进度百分比的字符串的颜色
     **/
    private int prTextColor;

    /**
     * 中间进度百分比的字符串的字体
     **/
    private float prTextSize;


    /**
     * 圆环的宽度
     **/
    private float roundWidth;


    /**
     * 圆形的当前进度
     **/
    private int progress;

    /**
     * 是否显示中间的进度
     **/
    private boolean textIsDisplayable;

    /**
     * 进度的风格，实心或者空心
     **/
    private int style;

    private int textTopColor;
    private int textBottomColor;
    private float textTopSize;
    private float textBottomSize;

    /**
     * Values accepted in the style attribute; anything else draws the ring and the texts but no
     * progress.
     */
    public static final int STROKE = 0;
    public static final int FILL = 1;

    private String textTop;
    private String textStepNum;
    private String textStepTarget;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        paint = new Paint();
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint_top = new Paint();
        paint_bottom = new Paint();
        paint_zero = new Paint();

        // Attributes are read by numeric index, so each number must match its attribute's position
        // in R.styleable.RoundProgressBar; a change to that array shifts which value each field
        // receives.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.RoundProgressBar);

        //获取自定义属性和默认值
        roundColor = mTypedArray.getColor(0, getResources().getColor(R.color.main_color));
        roundProgressColor = mTypedArray.getColor(1, getResources().getColor(R.color.white));
        prTextColor = mTypedArray.getColor(3, Color.GREEN);
        prTextSize = mTypedArray.getDimension(4, 15);
        roundWidth = mTypedArray.getDimension(2, 20);
        textIsDisplayable = mTypedArray.getBoolean(6, true);

        textTopColor = mTypedArray.getColor(8, Color.GREEN);
        textBottomColor = mTypedArray.getColor(10, Color.GREEN);
        textTopSize = mTypedArray.getDimension(7, 15);
        textBottomSize = mTypedArray.getDimension(9, 15);

        textStepTarget = mTypedArray.getString(11);
        textStepNum = mTypedArray.getString(12);

        textTop = mTypedArray.getString(13);

        style = mTypedArray.getInt(14, 0);
        mTypedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        /**
         * 画最外层的大圆环
         */
        int centre = getWidth() / 2; //获取圆心的x坐标
        // Half the width serves as both the x and the y of the centre, and the radius keeps the
        // stroke inside the view. Width 200 and roundWidth 20 give centre 100 and radius 90, so
        // the ring covers 80 to 100 pixels from the centre.
        int radius = (int) (centre - roundWidth / 2); //圆环的半径
        paint.setColor(roundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle(centre, centre, radius, paint);

        paint_zero.setColor(roundProgressColor);
        paint_zero.setStyle(Paint.Style.FILL);
        paint_zero.setStrokeWidth(roundWidth);
        paint_zero.setAntiAlias(true);

        // paint is reused: first for the ring, then for the step number text, then for the arc
        // below, so each stage must reset stroke width, colour and style in this order.
        paint.setStrokeWidth(0);
        paint.setColor(prTextColor);
        paint.setTextSize(prTextSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD); //设置字体
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        paint_top.setColor(textTopColor);
        paint_top.setTextSize(textTopSize);
        paint_top.setTypeface(Typeface.DEFAULT_BOLD);
        paint_bottom.setColor(textBottomColor);
        paint_bottom.setTextSize(textBottomSize);
        paint_bottom.setTypeface(Typeface.DEFAULT_BOLD);

        // For example, 3000 steps of a 6000 target give 0.5, a sweep of 180 degrees. Counts above
        // the target give a sweep past 360, and drawArc then draws the whole oval.
        float percent = Float.parseFloat(textStepNum) / Float.parseFloat(textStepTarget);
        float textWidth = paint.measureText(textStepNum);
        float textTopWidth = paint_top.measureText(textTop);
        float textTargetWidth = paint_bottom.measureText(getResources().getString(R.string.goal) + textStepTarget);

        //draw the current step num
        if (textIsDisplayable && style == 0) {
            canvas.drawText(textTop, centre - textTopWidth / 2, centre - prTextSize / 2, paint_top);
            canvas.drawText(textStepNum, centre - textWidth / 2, centre + prTextSize / 2, paint);
            if (!StringUtil.isEmpty(textStepTarget)) {
                canvas.drawText(getResources().getString(R.string.goal) + textStepTarget, centre - textTargetWidth / 2, centre + prTextSize, paint_bottom);
            }
        }

        // The arc is 4 pixels narrower than the ring, leaving a 2-pixel edge of ring colour on
        // each side. When percent is 0, a filled dot of that same width, in the progress colour,
        // is drawn at the top of the ring where the arc would start.
        paint.setStrokeWidth(roundWidth - 4); //设置圆环的宽度
        paint.setColor(roundProgressColor);  //设置进度的颜色

        RectF oval = new RectF(centre - radius, centre - radius, centre
                + radius, centre + radius);  //用于定义的圆弧的形状和大小的界限

        switch (style) {
            case STROKE: {
                paint.setStyle(Paint.Style.STROKE);
                // -90 degrees is twelve o'clock, and the round cap set in the constructor rounds
                // both ends of the arc.
                canvas.drawArc(oval, -90, 360 * percent, false, paint);  //根据进度画圆弧
                break;
            }
            case FILL: {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // useCenter true draws a pie wedge; it is skipped at 0 so that only the dot drawn
                // below marks an empty count.
                if (percent != 0)
                    canvas.drawArc(oval, -90, 360 * percent, true, paint);  //根据进度画圆弧
                break;
            }
        }

        /**
         * 当百分比为0的时候画个白色的圆点，不然会跟中心点圆形重合
         */
        if (percent == 0)
            canvas.drawCircle(centre, roundWidth / 2, (roundWidth - 4) / 2, paint_zero);

    }

    /**
     * Null or empty input keeps the previous target, so the view can never be cleared to empty
     * through this setter.
     */
    public void setTargetStep(String str) {
        if (str != null && !str.equals("")) {
            textStepTarget = str;
        }
    }

    public void setStepNum(String str) {
        if (str != null && !str.equals("")) {
            textStepNum = str;
        }
    }

    public int getCricleColor() {
        return roundColor;
    }

    /**
     * Stores the colour only; it takes effect on the next onDraw.
     */
    public void setCricleColor(int cricleColor) {
        this.roundColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return roundProgressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.roundProgressColor = cricleProgressColor;
    }

    public int getTextColor() {
        return prTextColor;
    }

    public void setTextColor(int textColor) {
        this.prTextColor = textColor;
    }

    public float getTextSize() {
        return prTextSize;
    }

    public void setTextSize(float textSize) {
        this.prTextSize = textSize;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

}
