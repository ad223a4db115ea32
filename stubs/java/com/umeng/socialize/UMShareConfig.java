// Plain stand-in for Umeng share/sign-in (a sign-in service, not rebuilt): the options it is given.
package com.umeng.socialize;

public class UMShareConfig {
    boolean needAuthOnGetUserInfo;
    boolean openShareEditActivity;
    int sinaAuthType;

    public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
        needAuthOnGetUserInfo = need;
        return this;
    }

    public UMShareConfig isOpenShareEditActivity(boolean open) {
        openShareEditActivity = open;
        return this;
    }

    public UMShareConfig setSinaAuthType(int type) {
        sinaAuthType = type;
        return this;
    }
}
