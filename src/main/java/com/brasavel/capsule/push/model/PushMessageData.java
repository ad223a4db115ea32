package com.brasavel.capsule.push.model;

import android.content.ContentValues;

import com.google.gson.Gson;

/**
 * A message of the older version: a pushed alarm (SOS, position, battery, zone, record), an
 * application to follow a watch or a system notice. getContentValues gives its message_list row,
 * getSystemValues its system_msg row.
 */
public class PushMessageData {
    private long holderId;
    private String sim;
    private String name;
    private String longitude;
    private String latitude;
    private String date;
    private String datatime;
    private String timelong;
    private int state;
    private int isRead;
    private String address;
    private int ispush;
    private String tapeurl;
    private int type;
    private Long messageId;
    private String msg;
    private String remark;
    private long memberId;
    private String memberMobile;
    private long adminId;
    private String adminMobile;
    private String imei;
    private long barrierId;
    private double radius;

    /** The row of the message_list table (state in "flag", the text in "remark"). */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("holderId", String.valueOf(holderId));
        cv.put("sim", sim);
        cv.put("name", name);
        cv.put("longitude", longitude);
        cv.put("latitude", latitude);
        cv.put("date", date);
        cv.put("timelong", timelong);
        cv.put("flag", String.valueOf(state));
        cv.put("isRead", isRead);
        cv.put("address", address);
        cv.put("ispush", String.valueOf(ispush));
        cv.put("url", tapeurl);
        cv.put("type", String.valueOf(type));
        cv.put("messageId", messageId == null ? null : String.valueOf(messageId));
        cv.put("remark", msg);
        return cv;
    }

    /** The row of the system_msg table. */
    public ContentValues getSystemValues() {
        ContentValues cv = new ContentValues();
        cv.put("type", type);
        cv.put("remark", remark);
        cv.put("address", address);
        cv.put("longitude", longitude);
        cv.put("latitude", latitude);
        cv.put("radius", String.valueOf(radius));
        cv.put("barrierId", String.valueOf(barrierId));
        cv.put("memberId", String.valueOf(memberId));
        cv.put("date", date);
        cv.put("state", state);
        cv.put("imei", imei);
        cv.put("messageId", messageId == null ? null : String.valueOf(messageId));
        cv.put("adminId", String.valueOf(adminId));
        cv.put("adminMobile", adminMobile);
        cv.put("memberMobile", memberMobile);
        return cv;
    }

    public long getHolderId() {
        return holderId;
    }

    public void setHolderId(long holderId) {
        this.holderId = holderId;
    }

    public String getSim() {
        return sim;
    }

    public void setSim(String sim) {
        this.sim = sim;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDatatime() {
        return datatime;
    }

    public void setDatatime(String datatime) {
        this.datatime = datatime;
    }

    public void setTimelong(String timelong) {
        this.timelong = timelong;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setIspush(int ispush) {
        this.ispush = ispush;
    }

    public String getTapeurl() {
        return tapeurl;
    }

    public void setTapeurl(String tapeurl) {
        this.tapeurl = tapeurl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Long getMessageId() {
        return messageId;
    }

    public void setMessageId(Long messageId) {
        this.messageId = messageId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public String getMemberMobile() {
        return memberMobile;
    }

    public void setMemberMobile(String memberMobile) {
        this.memberMobile = memberMobile;
    }

    public long getAdminId() {
        return adminId;
    }

    public void setAdminId(long adminId) {
        this.adminId = adminId;
    }

    public String getAdminMobile() {
        return adminMobile;
    }

    public void setAdminMobile(String adminMobile) {
        this.adminMobile = adminMobile;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setBarrierId(long barrierId) {
        this.barrierId = barrierId;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    /** The message as the map screen of the main version reads it (the same fields). */
    public com.brasavel.capsule.bean.PushMessageData toMessageData() {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), com.brasavel.capsule.bean.PushMessageData.class);
    }
}
