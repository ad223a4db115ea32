package com.brasavel.capsule.ui.map;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.widget.CalendarView;

import java.util.Calendar;

/**
 * The month calendar that drops down under a screen's title to pick a day, with arrows to the
 * months before; it goes no further forward than this month, nor back past the limit.
 */
public class CalendarPopView extends PopupWindow implements View.OnClickListener {
    private final CalendarView calendar;
    private final TextView center;
    private final View left;
    private final View right;
    /** The month shown, counted from this month (-1 is last month). */
    private int shown;
    /** How many days up to today can be picked; 0 for any. */
    private int limit;

    public CalendarPopView(Context context, CalendarView.OnItemClickListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.view_caleander, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        View view = getContentView();
        calendar = (CalendarView) view.findViewById(R.id.calendar);
        center = (TextView) view.findViewById(R.id.calendarCenter);
        left = view.findViewById(R.id.calendarLeft);
        right = view.findViewById(R.id.calendarRight);
        calendar.setOnItemClickListener(listener);
        left.setOnClickListener(this);
        right.setOnClickListener(this);
        showArrows();
    }

    /** Only today and the days - 1 days before it can be picked. */
    public void setLimit(int days) {
        limit = days;
        showArrows();
    }

    @Override
    public void onClick(View v) {
        if (v == left) {
            calendar.clickLeftMonth();
            shown--;
        } else {
            calendar.clickRightMonth();
            shown++;
        }
        showArrows();
    }

    private void showArrows() {
        center.setText(calendar.getYearAndmonth());
        right.setVisibility(shown < 0 ? View.VISIBLE : View.INVISIBLE);
        Calendar now = Calendar.getInstance();
        Calendar first = Calendar.getInstance();
        first.add(Calendar.DAY_OF_YEAR, 1 - limit);
        int monthsBack = (now.get(Calendar.YEAR) - first.get(Calendar.YEAR)) * 12
                + now.get(Calendar.MONTH) - first.get(Calendar.MONTH);
        left.setVisibility(limit <= 0 || -shown < monthsBack ? View.VISIBLE : View.INVISIBLE);
    }
}
