package com.brasavel.widget.wheel;

/**
 * Wheel items for the numbers minValue..maxValue, each written with format (e.g. "%1s cm").
 * With halfStepsBelow, the numbers below it go in half steps from minValue + 0.5, then whole
 * numbers from halfStepsBelow on: (2, 157, "%1s kg", 11) gives 2.5, 3, 3.5 ... 10, 11, 12 ... 157.
 */
public class NumericWheelAdapter implements WheelAdapter {

    private int minValue;
    private int maxValue;
    private String format;
    private int halfStepsBelow;

    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this(minValue, maxValue, format, minValue);
    }

    public NumericWheelAdapter(int minValue, int maxValue, String format, int halfStepsBelow) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
        this.halfStepsBelow = Math.max(minValue, halfStepsBelow);
    }

    private int halfCount() {
        return halfStepsBelow > minValue ? (halfStepsBelow - 1 - minValue) * 2 : 0;
    }

    @Override
    public int getItemsCount() {
        return halfCount() + maxValue - Math.max(minValue, halfStepsBelow) + 1;
    }

    @Override
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        String value;
        int half = halfCount();
        if (index < half) {
            int twice = minValue * 2 + index + 1;
            value = twice % 2 == 0 ? String.valueOf(twice / 2) : (twice / 2) + ".5";
        } else {
            value = String.valueOf(Math.max(minValue, halfStepsBelow) + index - half);
        }
        return format != null ? String.format(format, value) : value;
    }

    @Override
    public int getMaximumLength() {
        return -1;
    }
}
