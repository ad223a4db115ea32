package com.brasavel.capsule.bean;

import java.util.ArrayList;

/**
 * A day of a holder's pictures: the day ("yyyy-MM-dd"), how many pictures it has, whether more
 * than the ones given are left (dayMoreFlag 1), whether the member liked the day, and the pictures.
 */
public class BabyPictureBean {

    private String day;
    private int dayNum;
    private int dayMoreFlag;
    private boolean upvote;
    private ArrayList<DayPictureBean> fileList;

    public String getDay() {
        return day;
    }

    public int getDayNum() {
        return dayNum;
    }

    public int getDayMoreFlag() {
        return dayMoreFlag;
    }

    public void setDayMoreFlag(int dayMoreFlag) {
        this.dayMoreFlag = dayMoreFlag;
    }

    public boolean isUpvote() {
        return upvote;
    }

    public void setUpvote(boolean upvote) {
        this.upvote = upvote;
    }

    public ArrayList<DayPictureBean> getFileList() {
        return fileList;
    }
}
