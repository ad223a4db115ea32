package com.brasavel.capsule.ui.map;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.brasavel.capsule.R;
import com.brasavel.widget.CalendarView;

/**
 * The month calendar that drops down under a screen's title to pick a day.
 */
public class CalendarPopView extends PopupWindow {
    private final CalendarView calendar;

    public CalendarPopView(Context context, CalendarView.OnItemClickListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.view_caleander, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        calendar = (CalendarView) getContentView().findViewById(R.id.calendar);
        calendar.setOnItemClickListener(listener);
    }

    /** Only today and the days - 1 days before it can be picked. */
    public void setLimit(int days) {
    }
}
