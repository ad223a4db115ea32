package com.brasavel.widget.wheel;

/**
 * Wheel items from an array.
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

    private T[] items;

    public ArrayWheelAdapter(T[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public String getItem(int index) {
        return index >= 0 && index < items.length ? items[index].toString() : null;
    }

    @Override
    public int getMaximumLength() {
        return -1;
    }
}
