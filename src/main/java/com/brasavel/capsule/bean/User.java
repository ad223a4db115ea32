package com.brasavel.capsule.bean;

import android.content.Context;

import java.io.Serializable;

/**
 * The signed-in member.
 */
public class User implements Serializable {
    private int id;
    private int accountId;
    private String mobile;
    private String password;
    private String nickName;
    private String avatar;
    private String alias;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /** Keeps this user as the signed-in one (the older log-in's store, which both versions read). */
    public boolean saveToPrefs(Context context) {
        com.brasavel.capsule.base.App.setUser(context, this);
        return true;
    }
}
