package brasavel.xmpp.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * What the XMPP client service tells a registered screen about its connection.
 */
public interface IXMPPStateCallback extends IInterface {

    abstract class Stub extends Binder implements IXMPPStateCallback {
        private static final String DESCRIPTOR = "brasavel.xmpp.aidl.IXMPPStateCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
