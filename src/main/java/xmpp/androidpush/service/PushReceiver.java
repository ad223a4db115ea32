package xmpp.androidpush.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Hands the push service's broadcasts to it while it should run (the start-up flag): the hourly
 * check alarm, and a change of network: none left sends a disconnect, a network (back or another)
 * sends a reconnect. Subclasses name the service.
 */
public abstract class PushReceiver extends BroadcastReceiver {
    private static int networkType = -1;

    /** Remembers the network the service starts on, so that only a change of it counts. */
    public static void initNetworkStatus(Context ctx) {
        networkType = activeNetworkType(ctx);
    }

    private static int activeNetworkType(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public abstract Intent initServiceIntent(Context context);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!PushConfig.isSatrtUp(context)) {
            return;
        }
        Intent service = initServiceIntent(context);
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            int type = activeNetworkType(context);
            if (type == networkType) {
                return;
            }
            networkType = type;
            service.setAction(type == -1 ? PushService.ACTION_DISCONNECT : PushService.ACTION_RECONNECT);
        } else {
            service.setAction(intent.getAction());
        }
        context.startService(service);
    }
}
