package com.brasavel.capsule.bean;

/**
 * An alert message of a day: its date and its type (the icon shown for it).
 */
public class AlertMsgBean {
    private String date;
    private int type;

    public String getdate() {
        return date;
    }

    public void setdate(String date) {
        this.date = date;
    }

    public int gettype() {
        return type;
    }

    public void settype(int type) {
        this.type = type;
    }
}
