/*
 * Shows a dialog with four wheels for choosing a start time and an end time, each built from an
 * hour and a minute taken from caller-supplied string arrays. The constructor binds both hour
 * wheels to the hour array and both minute wheels to the minute array. show() stores the listener,
 * optionally preselects the wheels from a start-end string, and displays the dialog. On the add
 * button the listener receives each wheel's index together with its string; any click dismisses
 * the dialog and clears the listener, so each use needs a fresh call to show().
 */
package com.brasavel.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.widget.wheel.ArrayWheelAdapter;
import com.brasavel.widget.wheel.WheelView;

public class MHTimeRangeDialog extends Dialog implements android.view.View.OnClickListener {
    private WheelView startHourWheelView;
    private final WheelView startMinuteWheelView;
    private WheelView endHourWheelView;
    private final WheelView endMinuteWheelView;
    private String[] mHourArray;
    private String[] mMinuteArray;

    public interface OnTimeRangeChooseListener {
        void onTimeRangeChoose(int startHour, String sHour,
                               int startMinute, String sMinute,
                               int endHour, String eHour,
                               int endMinute, String eMinute);
    }


    private OnTimeRangeChooseListener mListener;

    /**
     * title is a string resource id; a value of 0 or less keeps the layout's own title text.
     */
    public MHTimeRangeDialog(Context context, int title, String[] hours, String[] minutes) {
        super(context, R.style.dw_dialog);
        setContentView(R.layout.dialog_add_dtime2);
        mHourArray = hours;
        mMinuteArray = minutes;
        startHourWheelView = (WheelView) findViewById(R.id.start_hour);
        startMinuteWheelView = (WheelView) findViewById(R.id.start_minute);
        endHourWheelView = (WheelView) findViewById(R.id.end_hour);
        endMinuteWheelView = (WheelView) findViewById(R.id.end_minute);

        if (title > 0) {
            TextView titleTv = (TextView) findViewById(R.id.tv_title);
            titleTv.setText(title);
        }

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_add).setOnClickListener(this);

        // Text sizes for the selected and other rows, scaled by ScreenUtils.getfontsize and
        // applied to all four wheels.
        int defcur = ScreenUtils.getfontsize(getContext(), 40);
        int defitem = ScreenUtils.getfontsize(getContext(), 35);

        startHourWheelView.setTextSize(defcur, defitem);
        startHourWheelView.setVisibleItems(5);
        // Start and end wheels share the same hour array, so an index means the same hour on both.
        startHourWheelView.setAdapter(new ArrayWheelAdapter<String>(mHourArray));

        endHourWheelView.setVisibleItems(5);
        endHourWheelView.setAdapter(new ArrayWheelAdapter<String>(mHourArray));

        endHourWheelView.setTextSize(defcur, defitem);

        startMinuteWheelView.setTextSize(defcur, defitem);
        startMinuteWheelView.setVisibleItems(5);
        startMinuteWheelView.setAdapter(new ArrayWheelAdapter<String>(mMinuteArray));

        endMinuteWheelView.setTextSize(defcur, defitem);
        endMinuteWheelView.setVisibleItems(5);
        endMinuteWheelView.setAdapter(new ArrayWheelAdapter<String>(mMinuteArray));
    }

    @Override
    public void onClick(View v) {
        // Only the add button reports a choice; the cancel button and any other view fall through
        // to dismiss.
        int id = v.getId();
        if (id == R.id.btn_add) {

            int startHourIndex = startHourWheelView.getCurrentItem();
            // The index is the position in the supplied array and the string is the entry at that
            // position, so the listener gets both forms.
            String startHourStr = startHourWheelView.getAdapter().getItem(startHourIndex);

            int startMinuteIndex = startMinuteWheelView.getCurrentItem();
            String startMinuteStr = startMinuteWheelView.getAdapter().getItem(startMinuteIndex);

            int endHourIndex = endHourWheelView.getCurrentItem();
            String endHourStr = endHourWheelView.getAdapter().getItem(endHourIndex);

            int endMinuteIndex = endMinuteWheelView.getCurrentItem();
            String endMinuteStr = endMinuteWheelView.getAdapter().getItem(endMinuteIndex);

            if (mListener != null) {
                mListener.onTimeRangeChoose(startHourIndex, startHourStr,
                        startMinuteIndex, startMinuteStr,
                        endHourIndex, endHourStr,
                        endMinuteIndex, endMinuteStr);
            }

        }
        dismiss();
        // Clearing the listener after dismissing means a later click cannot report again until
        // show() supplies a new listener.
        mListener = null;
    }

    public void show(String timeRange, OnTimeRangeChooseListener listener) {
        // A listener is required; a null one throws before the dialog is shown.
        if (listener == null) {
            throw new NullPointerException("OnTimeRangeChooseListener cannot be null");
        }
        mListener = listener;

        if (timeRange != null) {
            // Expects "start-end" such as "08:30-17:45", which splits into "08:30" and "17:45";
            // any other number of hyphen parts skips preselection.
            String[] array = timeRange.split("-");
            if (array.length == 2) {
                String sTime = array[0];
                String eTime = array[1];

                // Each half must contain a colon, or reading index 1 throws
                // ArrayIndexOutOfBoundsException.
                String[] array_am = sTime.split(":");

                String amHour = array_am[0];
                String amMinute = array_am[1];

                // Matching is by exact string equality, so "8" does not match an entry "08"; with
                // no match the wheel keeps its position, and if the array repeats a value the last
                // match wins.
                for (int i = 0; i < mHourArray.length; i++) {
                    if (amHour.equals(mHourArray[i])) {
                        startHourWheelView.setCurrentItem(i);
                    }
                }

                for (int i = 0; i < mMinuteArray.length; i++) {
                    if (amMinute.equals(mMinuteArray[i])) {
                        startMinuteWheelView.setCurrentItem(i);
                    }
                }

                String[] array_pm = eTime.split(":");

                String pmHour = array_pm[0];
                String pmMinute = array_pm[1];

                for (int i = 0; i < mHourArray.length; i++) {
                    if (pmHour.equals(mHourArray[i])) {
                        endHourWheelView.setCurrentItem(i);
                    }
                }

                for (int i = 0; i < mMinuteArray.length; i++) {
                    if (pmMinute.equals(mMinuteArray[i])) {
                        endMinuteWheelView.setCurrentItem(i);
                    }
                }
            }
        }

        // The wheels are positioned before the dialog appears, so it opens on the preselected
        // times.
        super.show();
    }
}
