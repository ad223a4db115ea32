package com.brasavel.capsule.bean;

/**
 * One voice record of the care log as carelog_table keeps it.
 */
public class CareLogBean {
    private long recordId;
    private String address;
    private String path;
    private String date;
    private String time;
    private boolean play;

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getpath() {
        return path;
    }

    public void setpath(String path) {
        this.path = path;
    }

    public String getdate() {
        return date;
    }

    public void setdate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }
}
