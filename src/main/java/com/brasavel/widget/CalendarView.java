package com.brasavel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

/**
 * One month as a grid of days under the weekday names. Tapping a day up to today reports it.
 */
public class CalendarView extends View {

    public interface OnItemClickListener {
        void OnItemClick(Date date);
    }

    private OnItemClickListener listener;
    /** The first day of the month shown. */
    private final Calendar month = Calendar.getInstance();
    private Date selected;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.set(Calendar.HOUR_OF_DAY, 0);
        month.set(Calendar.MINUTE, 0);
        month.set(Calendar.SECOND, 0);
        month.set(Calendar.MILLISECOND, 0);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        selectPaint.setColor(0xFF2E9BD6);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void clickLeftMonth() {
        month.add(Calendar.MONTH, -1);
        invalidate();
    }

    public void clickRightMonth() {
        month.add(Calendar.MONTH, 1);
        invalidate();
    }

    /** The year of the month shown. */
    public int getYear() {
        return month.get(Calendar.YEAR);
    }

    /** The month shown, 0 for January (as Date.getMonth counts). */
    public int getmonth() {
        return month.get(Calendar.MONTH);
    }

    /** The month shown, as "yyyy-MM". */
    public String getYearAndmonth() {
        return String.format("%d-%02d", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // a row of weekday names and six rows of weeks
        setMeasuredDimension(width, resolveSize(width / 7 * 7, heightMeasureSpec));
    }

    /** The day in cell (row, column) of the week rows, or null outside the month. */
    private Date dayAt(int row, int column) {
        Calendar day = (Calendar) month.clone();
        int first = (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7;
        int dayOfMonth = row * 7 + column - first + 1;
        if (dayOfMonth < 1 || dayOfMonth > month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return null;
        }
        day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return day.getTime();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / 7f, cellH = getHeight() / 7f;
        float textOffset = -(textPaint.ascent() + textPaint.descent()) / 2;
        String[] names = new DateFormatSymbols().getShortWeekdays();
        Date now = new Date();
        for (int c = 0; c < 7; c++) {
            textPaint.setColor(0xFF999999);
            String name = names[(month.getFirstDayOfWeek() - 1 + c) % 7 + 1];
            canvas.drawText(name, (c + 0.5f) * cellW, cellH / 2 + textOffset, textPaint);
            for (int r = 0; r < 6; r++) {
                Date day = dayAt(r, c);
                if (day == null) {
                    continue;
                }
                float x = (c + 0.5f) * cellW, y = (r + 1.5f) * cellH;
                if (day.equals(selected)) {
                    canvas.drawCircle(x, y, Math.min(cellW, cellH) / 2 - 2, selectPaint);
                }
                textPaint.setColor(day.after(now) ? 0xFFCCCCCC : 0xFF333333);
                Calendar cal = Calendar.getInstance();
                cal.setTime(day);
                canvas.drawText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)), x, y + textOffset, textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int row = (int) (event.getY() / (getHeight() / 7f)) - 1;
            int column = (int) (event.getX() / (getWidth() / 7f));
            Date day = row >= 0 && row < 6 && column < 7 ? dayAt(row, column) : null;
            if (day != null && !day.after(new Date())) {
                selected = day;
                invalidate();
                if (listener != null) {
                    listener.OnItemClick(day);
                }
            }
        }
        return true;
    }
}
