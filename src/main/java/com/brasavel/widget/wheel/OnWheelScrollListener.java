package com.brasavel.widget.wheel;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    /** The wheel has stopped with its new current item centred. */
    void onScrollingFinished(WheelView wheel);
}
