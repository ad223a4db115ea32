package com.brasavel.capsule.bean;

/**
 * The answer of a QQ, WeChat or Weibo sign-in.
 */
public class ThirdPartyLoginBean {
    private long memberId;
    private String alias;
    private String accessToken;

    public long getMemberId() {
        return memberId;
    }

    public String getAlias() {
        return alias;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
