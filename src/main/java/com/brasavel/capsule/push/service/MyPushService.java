/*
 * Push service that stores itself in a static field when created, listens for connectivity
 * broadcasts while it is alive, and turns each received push message into a notification.
 * isConnection reports whether the base service's connection state is ONLINE, reading it through
 * that static field.
 */
package com.brasavel.capsule.push.service;

import android.content.Intent;
import android.content.IntentFilter;

import com.lidroid.xutils.util.LogUtils;

import java.text.SimpleDateFormat;

import xmpp.androidpush.aidl.PushMessage;
import xmpp.androidpush.service.PushService;
import xmpp.androidpush.service.Smackable;

/**
 * 接收推送信息
 */
public class MyPushService extends PushService {


    public static final boolean isDebug = false;
    public static MyPushService pushService;
    ConnectionChangeReceiver mNetworkStateReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // isConnection reads this field, so calling it before any instance has been created throws
        // a NullPointerException.
        pushService = this;
        mNetworkStateReceiver = new ConnectionChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(LocalService.CONNECTIVITY_CHANGE_ACTION);
        // Registered here and unregistered in onDestroy, which keeps the receiver tied to this
        // service's lifetime.
        registerReceiver(mNetworkStateReceiver, filter);
    }

    public boolean isConnection() {
        return pushService.getConnectState() == Smackable.ConnectionState.ONLINE;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        if (mNetworkStateReceiver != null) {
            unregisterReceiver(mNetworkStateReceiver);
        }

    }

    @Override
    protected void sendOfflineMessage() {
    }

    @Override
    protected boolean receiveMessage(PushMessage msg) {
        LogUtils.e("receiveMessage:" + msg.toString());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        boolean isConnection = isConnection();
        if (isConnection) {
        }

        // 实际进行推送
        CapsuleNotifications notificationManager = new CapsuleNotifications(MyPushService.this);
        notificationManager.showNotification(msg);
        return true;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);


        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");

        boolean isConnection = isConnection();
        if (isConnection) {
        }

    }
}
