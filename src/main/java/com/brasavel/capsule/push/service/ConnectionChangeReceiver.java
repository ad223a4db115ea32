/*
 * Reacts to network changes by starting MyPushService with the CHECK_ALARM action, logging whether
 * Wi-Fi or mobile data is connected.
 */
package com.brasavel.capsule.push.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.util.Log;

import java.text.SimpleDateFormat;

/**
 * app 网络变化接受
 * 
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	private static final String TAG = "ConnectionChange";

	@Override
	public void onReceive(final Context context, Intent intent) {
		Log.d(TAG, "网络状态改变");
		boolean success = false;
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// The Wi-Fi state goes into mobile and the mobile-data state into wifi; either one being
		// CONNECTED sets success.
		State mobile = connManager.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).getState();
		if (State.CONNECTED == mobile) {
			success = true;
		}

		NetworkInfo mobileInfo = connManager.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE);
		// Mobile info can be absent on a device without mobile data, so its state then counts as
		// UNKNOWN.
		State wifi = mobileInfo != null ? mobileInfo.getState() : State.UNKNOWN;
		if (State.CONNECTED == wifi) {
			success = true;
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Intent sintent = new Intent(context, MyPushService.class);
		// Both branches start the service with the same action; success only changes the log line.
		if (success) {
			Log.d(TAG, "网络连接正常");
			sintent.setAction("xmpp.androidpush.service.CHECK_ALARM");
			context.startService(sintent);
		} else {
			Log.d(TAG, "网络断开连接");
			sintent.setAction("xmpp.androidpush.service.CHECK_ALARM");
			context.startService(sintent);
		}

	}

}
