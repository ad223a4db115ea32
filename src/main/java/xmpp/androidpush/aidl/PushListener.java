package xmpp.androidpush.aidl;

import xmpp.androidpush.service.Smackable;

/**
 * A listener to register with the push service: hands its messages and connection states on to the
 * client's callback.
 */
public class PushListener extends IPushListener.Stub {

    public interface PushCallback {
        void receivedMessage(PushMessage msg);

        void connectionChanged(Smackable.ConnectionState state, String msg);
    }

    private final PushCallback mCallback;

    public PushListener(PushCallback callback) {
        mCallback = callback;
    }

    @Override
    public void receivedMessage(PushMessage msg) {
        mCallback.receivedMessage(msg);
    }

    @Override
    public void connectionChanged(int state, String msg) {
        mCallback.connectionChanged(Smackable.ConnectionState.values()[state], msg);
    }
}
