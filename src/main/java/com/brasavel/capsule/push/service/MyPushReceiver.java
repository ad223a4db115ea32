/*
 * Push broadcast receiver whose only customization is the intent it supplies for starting
 * MyPushService.
 */
package com.brasavel.capsule.push.service;

import android.content.Context;
import android.content.Intent;

import xmpp.androidpush.service.PushReceiver;

/**
 * 接收推送广播
 *
 */
public class MyPushReceiver extends PushReceiver {

    @Override
    public Intent initServiceIntent(Context context) {
        return new Intent(context, MyPushService.class);
    }
}
