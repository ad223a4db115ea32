package com.brasavel.widget.wheel;

public interface OnWheelClickedListener {
    /** An item was tapped; itemIndex is the tapped item, not necessarily the current one. */
    void onItemClicked(WheelView wheel, int itemIndex);
}
