package xmpp.androidpush.service;

import org.jivesoftware.smack.packet.Message;

import xmpp.androidpush.aidl.PushListener;

/**
 * One XMPP connection as the push service drives it.
 */
public interface Smackable {

    /** The order is the wire contract: listeners get the ordinal. */
    enum ConnectionState {
        OFFLINE, ONLINE
    }

    boolean isAuthenticated();

    void sendServerPing();

    void registerCallback(PushListener.PushCallback callback);

    /** Drops the callback and the connection. */
    void unregisterCallback();

    void requestConnectionState(ConnectionState state, boolean createAccount);

    ConnectionState getConnectionState();

    void sendMessage(Message msg);
}
