package com.brasavel.capsule.bean;

/**
 * The answer to creating an alarm: the id the server gave it.
 */
public class AlarmId {

    private long alarmId;

    public long getAlarmId() {
        return alarmId;
    }
}
