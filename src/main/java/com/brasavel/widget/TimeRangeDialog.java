/*
 * Shows two wheels over the same time strings, one for the start and one for the end, and returns
 * the chosen pair to a listener. Change listeners on each wheel keep the start index below the end
 * index by moving the other wheel, or both wheels at the edges. show takes the listener and an
 * optional "start-end" string that preselects the wheels. Any button closes the dialog and clears
 * the listener, so each show call needs its own listener.
 */
package com.brasavel.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.widget.wheel.ArrayWheelAdapter;
import com.brasavel.widget.wheel.OnWheelChangedListener;
import com.brasavel.widget.wheel.WheelView;

public class TimeRangeDialog extends Dialog implements View.OnClickListener {

    private WheelView start_time;
    private WheelView end_time;

    private OnTimeRangeChooseListener mListener;
    private String[] mTimeArray;

    public interface OnTimeRangeChooseListener {
        void onTimeRangeChoose(int startIndex, String startTime, int endIndex, String endTime);
    }

    public TimeRangeDialog(Context context, int title, String[] timeArray) {
        super(context, R.style.dw_dialog);
        setContentView(R.layout.dialog_add_dtime);
        mTimeArray = timeArray;
        start_time = (WheelView) findViewById(R.id.start_time);
        end_time = (WheelView) findViewById(R.id.end_time);

        // title is a string resource id; 0 or a negative value keeps the layout's own title text.
        if (title > 0) {
            TextView titleTv = (TextView) findViewById(R.id.tv_title);
            titleTv.setText(title);
        }
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_add).setOnClickListener(this);
        int defcur = ScreenUtils.getfontsize(getContext(), 40);
        int defitem = ScreenUtils.getfontsize(getContext(), 35);
        start_time.setTextSize(defcur,defitem);
        start_time.setVisibleItems(5);
        start_time.setAdapter(new ArrayWheelAdapter<String>(mTimeArray));
        // If start passes end, end moves one step past start. With 5 entries, end at 2 and start
        // moved to 3, end becomes 4. If start reaches the last index 4, start is pulled back to 3
        // and end set to 4. This edge case assumes at least two entries.
        start_time.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int endTimeValue = end_time.getCurrentItem();
                if (newValue > endTimeValue) {
                    if (newValue < mTimeArray.length - 1) {
                        end_time.setCurrentItem(newValue + 1);
                    } else {
                        wheel.setCurrentItem(mTimeArray.length - 2);
                        end_time.setCurrentItem(mTimeArray.length - 1);
                    }
                }
            }
        });
        end_time.setTextSize(defcur,defitem);
        end_time.setVisibleItems(5);
        end_time.setAdapter(new ArrayWheelAdapter<String>(mTimeArray));
        // The mirror rule: if end drops below start, start moves one step before it. With start at
        // 3 and end moved to 1, start becomes 0. If end reaches 0, start is set to 0 and end
        // pushed to 1.
        end_time.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int startTimeValue = start_time.getCurrentItem();
                if (newValue < startTimeValue) {
                    if (newValue > 0) {
                        start_time.setCurrentItem(newValue - 1);
                    } else {
                        start_time.setCurrentItem(0);
                        wheel.setCurrentItem(1);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the add button reports a range; cancel and any other view with this listener just
        // close the dialog.
        if (v.getId() == R.id.btn_add) {
            final int start = start_time.getCurrentItem();
            final int end = end_time.getCurrentItem();
            String sTime = start_time.getAdapter().getItem(start);
            String eTime = end_time.getAdapter().getItem(end);
            if (mListener != null) {
                mListener.onTimeRangeChoose(start, sTime, end, eTime);
            }
        }
        dismiss();
        // Cleared after dismiss, so a second tap or a later show without a new listener cannot
        // reach the old one.
        mListener = null;
    }

    /**
     * A null listener throws before anything is shown. A range such as "A-B" must split into
     * exactly two parts; otherwise, or when timeRange is null, the wheels keep their last
     * positions.
     */
    public void show(String timeRange, OnTimeRangeChooseListener listener) {
        if (listener == null) {
            throw new NullPointerException("OnTimeRangeChooseListener cannot be null");
        }
        mListener = listener;
        if (timeRange != null) {
            String[] array = timeRange.split("-");
            if (array.length == 2) {
                String sTime = array[0];
                String eTime = array[1];
                // Matching is exact string equality; a part not found leaves its wheel unchanged,
                // and if an entry repeats, the last matching index wins.
                for (int i = 0; i < mTimeArray.length; i++) {
                    if (sTime.equals(mTimeArray[i])) {
                        start_time.setCurrentItem(i);
                    }
                    if (eTime.equals(mTimeArray[i])) {
                        end_time.setCurrentItem(i);
                    }
                }
            }
        }
        super.show();
    }
}
