package com.brasavel.widget.wheel;

/**
 * The items of a WheelView.
 */
public interface WheelAdapter {
    int getItemsCount();

    /** The text of the item, or null outside 0..count-1. */
    String getItem(int index);

    /** The longest item's length, or -1 if unknown. */
    int getMaximumLength();
}
