package com.brasavel.capsule.bean;

/**
 * A time zone a watch can be set to: its name and its offset text (e.g. "GMT+08:00").
 */
public class TimeZone {

    private String name;
    private String gmt;

    public String getName() {
        return name;
    }

    public String getGmt() {
        return gmt;
    }
}
