package com.brasavel.capsule.push;

import cn.jpush.android.api.JPushInterface;

import com.brasavel.capsule.base.App;

/** Registers the member's alias with JPush, so the server's pushes reach this phone. */
public class PushUtils {
    private static PushUtils instance;
    private int sequence;

    public static synchronized PushUtils getInstance() {
        if (instance == null) {
            instance = new PushUtils();
        }
        return instance;
    }

    public void setAlias(String alias) {
        if (alias == null || alias.isEmpty()) {
            return;
        }
        JPushInterface.setAlias(App.appContext, ++sequence, alias);
    }
}
