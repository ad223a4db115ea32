package xmpp.androidpush.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What the push service tells a bound client: a received message and a change of the connection
 * state (sent as the ordinal of Smackable.ConnectionState). The service and its clients run in one
 * process, so the binder is always the local Stub.
 */
public interface IPushListener extends IInterface {

    void receivedMessage(PushMessage msg) throws RemoteException;

    void connectionChanged(int state, String msg) throws RemoteException;

    abstract class Stub extends Binder implements IPushListener {
        private static final String DESCRIPTOR = "xmpp.androidpush.aidl.IPushListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
