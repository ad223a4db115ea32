package com.brasavel.capsule.bean;

/**
 * A QQ, WeChat or Weibo identity sent to the server; type 0 WeChat, 1 QQ, 2 Weibo.
 */
public class ThirdPartyAttrBean {
    private String clientId;
    private String clientSecret;
    private int type;
    private String thirdOpenId;
    private String thirdAccessToken;
    private long thirdExpireIn;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getThirdOpenId() {
        return thirdOpenId;
    }

    public void setThirdOpenId(String thirdOpenId) {
        this.thirdOpenId = thirdOpenId;
    }

    public String getThirdAccessToken() {
        return thirdAccessToken;
    }

    public void setThirdAccessToken(String thirdAccessToken) {
        this.thirdAccessToken = thirdAccessToken;
    }

    public long getThirdExpireIn() {
        return thirdExpireIn;
    }

    public void setThirdExpireIn(long thirdExpireIn) {
        this.thirdExpireIn = thirdExpireIn;
    }
}
