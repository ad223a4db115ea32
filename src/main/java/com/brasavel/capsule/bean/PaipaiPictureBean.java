package com.brasavel.capsule.bean;

import java.io.Serializable;

/**
 * A picture in the picture show: the holder's space it was shared to (paipaiId), the file, the
 * share's title and text, the holder's name, head picture and age, the likes, whether the member
 * liked it and whether the space is the member's own.
 */
public class PaipaiPictureBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String paipaiId;
    private String fileId;
    private String url;
    private String thumbnailUrl;
    private String title;
    private String desc;
    private String name;
    private String avatar;
    private int age;
    private int zanNum;
    private boolean upvote;
    private boolean userSpace;

    public String getPaipaiId() {
        return paipaiId;
    }

    public String getFileId() {
        return fileId;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getAge() {
        return age;
    }

    public int getZanNum() {
        return zanNum;
    }

    public void setZanNum(int zanNum) {
        this.zanNum = zanNum;
    }

    public boolean isUpvote() {
        return upvote;
    }

    public boolean isUserSpace() {
        return userSpace;
    }
}
