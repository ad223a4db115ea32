package xmpp.androidpush.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The push service's binder: send a message, ask whether it is online, and (un)register listeners.
 * The service and its clients run in one process, so asInterface hands back the local Stub.
 */
public interface IPushBinder extends IInterface {

    void sendMessage(PushMessage msg) throws RemoteException;

    boolean isConnected() throws RemoteException;

    void registerPushListener(IPushListener listener) throws RemoteException;

    void unregisterPushListener(IPushListener listener) throws RemoteException;

    abstract class Stub extends Binder implements IPushBinder {
        private static final String DESCRIPTOR = "xmpp.androidpush.aidl.IPushBinder";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPushBinder asInterface(IBinder binder) {
            return binder == null ? null : (IPushBinder) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
