package com.brasavel.capsule.bean;

/**
 * A watch's class-mode or care time setting: a morning and an afternoon range ("HH:mm-HH:mm"),
 * the days as seven '0'/'1' flags (as in AlarmInfoBean), whether it is on, and for care time the
 * location frequency while it lasts.
 */
public class TimeRangeBean {

    private String amSec;
    private String pmSec;
    private String repeatExpression;
    private boolean status;
    private int frequency;

    public String getAmSec() {
        return amSec;
    }

    public String getPmSec() {
        return pmSec;
    }

    public String getRepeatExpression() {
        return repeatExpression;
    }

    public boolean getStatus() {
        return status;
    }

    public int getFrequency() {
        return frequency;
    }
}
