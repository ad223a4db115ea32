package com.brasavel.widget.wheel;

public interface OnWheelChangedListener {
    /** The current item changed from oldValue to newValue. */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
