package com.brasavel.capsule.bean;

/**
 * The answer of a log-in and of the member's info.
 */
public class Oauth2LoginBean {
    private long memberId;
    private String mobile;
    private String avatar;
    private String access_token;
    private String fileUrl;
    private String upToken;
    private String nickName;

    public long getMemberId() {
        return memberId;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getUpToken() {
        return upToken;
    }

    public String getNickName() {
        return nickName;
    }
}
