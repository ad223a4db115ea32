package xmpp.androidpush.aidl;

import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

/**
 * A client's handle on the push service's binder (from onServiceConnected).
 */
public class PushBinder {
    private final IPushBinder mBinder;

    public PushBinder(IBinder binder) {
        mBinder = IPushBinder.Stub.asInterface(binder);
    }

    public void registerPushListener(PushListener listener) {
        try {
            mBinder.registerPushListener(listener);
        } catch (RemoteException e) {
            Log.e("PushBinder", "registerPushListener", e);
        }
    }

    public void unregisterPushListener(PushListener listener) {
        try {
            mBinder.unregisterPushListener(listener);
        } catch (RemoteException e) {
            Log.e("PushBinder", "unregisterPushListener", e);
        }
    }
}
