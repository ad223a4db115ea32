package brasavel.xmpp.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The XMPP client service's binder: a bound screen registers to hear the connection state. The
 * service and its clients run in one process, so asInterface hands back the local Stub.
 */
public interface IXMPPRosterService extends IInterface {

    void registerStateCallback(IXMPPStateCallback callback) throws RemoteException;

    void unregisterStateCallback(IXMPPStateCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IXMPPRosterService {
        private static final String DESCRIPTOR = "brasavel.xmpp.aidl.IXMPPRosterService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IXMPPRosterService asInterface(IBinder binder) {
            return binder == null ? null : (IXMPPRosterService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
