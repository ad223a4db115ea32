package com.brasavel.capsule.bean;

import java.io.Serializable;

/**
 * Details of one holder as GET_HOLDER_DETAIL returns them and as updateHolderDetail sends them
 * back. Object fields left null and ids left 0 are not sent on update.
 */
public class HolderDetailBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private long holderId;
    private long monitorId;
    private String name;
    private String gender;
    private String birthday;
    private String height;
    private String weight;
    private String grade;
    private String relation;
    private String sim;
    private String channelSms;
    /** Location frequency: 0 power save, 1 normal, 2 quick, 3 tracking, 4 high power save. */
    private int frequency;
    private String avatar;

    public long getHolderId() {
        return holderId;
    }

    public void setHolderId(long holderId) {
        this.holderId = holderId;
    }

    public long getMonitorId() {
        return monitorId;
    }

    public void setMonitorId(long monitorId) {
        this.monitorId = monitorId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getSim() {
        return sim;
    }

    public void setSim(String sim) {
        this.sim = sim;
    }

    public String getChannelSms() {
        return channelSms;
    }

    public void setChannelSms(String channelSms) {
        this.channelSms = channelSms;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
