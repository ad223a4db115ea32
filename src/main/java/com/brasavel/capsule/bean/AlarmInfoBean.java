package com.brasavel.capsule.bean;

import java.io.Serializable;
import java.util.Calendar;

/**
 * One alarm clock of a watch. alarmId -1 marks an alarm not yet created on the server.
 * repeatExpression holds seven '0'/'1' flags, one per day of the week, indexes 0 and 6 being
 * the weekend ("0000000" = no repeat); repeatFlag is 1 when any day repeats. Lists sort by
 * time of day, earliest first.
 */
public class AlarmInfoBean implements Serializable, Comparable<AlarmInfoBean> {

    private static final long serialVersionUID = 1L;

    private long alarmId;
    private String alarmName;
    /** Epoch milliseconds; only the hour and minute matter. */
    private long alarmTime;
    /** "HH:mm" form of alarmTime. */
    private String alarmTimeStr;
    private String repeatExpression;
    private int repeatFlag;
    private boolean status;

    public long getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(long alarmId) {
        this.alarmId = alarmId;
    }

    public String getAlarmName() {
        return alarmName;
    }

    public void setAlarmName(String alarmName) {
        this.alarmName = alarmName;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }

    public String getAlarmTimeStr() {
        return alarmTimeStr;
    }

    public void setAlarmTimeStr(String alarmTimeStr) {
        this.alarmTimeStr = alarmTimeStr;
    }

    public String getRepeatExpression() {
        return repeatExpression;
    }

    public void setRepeatExpression(String repeatExpression) {
        this.repeatExpression = repeatExpression;
    }

    public int getRepeatFlag() {
        return repeatFlag;
    }

    public void setRepeatFlag(int repeatFlag) {
        this.repeatFlag = repeatFlag;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    /**
     * Earlier time of day (local time, from alarmTime) first; equal times by alarmId.
     */
    @Override
    public int compareTo(AlarmInfoBean another) {
        int mine = minuteOfDay(alarmTime);
        int other = minuteOfDay(another.alarmTime);
        if (mine != other) {
            return mine < other ? -1 : 1;
        }
        return alarmId < another.alarmId ? -1 : (alarmId == another.alarmId ? 0 : 1);
    }

    private static int minuteOfDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }
}
