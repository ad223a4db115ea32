package xmpp.androidpush.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

import xmpp.androidpush.aidl.PushListener;
import xmpp.androidpush.aidl.PushMessage;

/**
 * The push service's XMPP connection through Smack: connects on a worker thread (TLS as the config
 * asks), creates the account where the config says, logs in under the resource "pushservice",
 * keeps alive (Smack's keep-alive and XMPP ping) and passes messages and state changes to the
 * callback on the main thread. Reconnecting is the service's part, so Smack's own is off.
 * The system property capsule.xmpp.port, when set, replaces the config's port.
 */
public class SmackableImp implements Smackable {
    private static final String TAG = "SmackableImp";

    private final PushConfig mConfig;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private volatile XMPPConnection mConnection;
    private volatile ConnectionState mState = ConnectionState.OFFLINE;
    private volatile PushListener.PushCallback mCallback;

    public SmackableImp(Context service, PushConfig config) {
        mConfig = config;
        SmackConfiguration.setPacketReplyTimeout(config.connectTimeout * 1000);
    }

    @Override
    public boolean isAuthenticated() {
        XMPPConnection c = mConnection;
        return c != null && c.isAuthenticated();
    }

    @Override
    public void sendServerPing() {
        IQ ping = new IQ() {
            @Override
            public String getChildElementXML() {
                return "<ping xmlns='urn:xmpp:ping'/>";
            }
        };
        ping.setType(IQ.Type.GET);
        XMPPConnection c = mConnection;
        if (c != null) {
            ping.setTo(c.getServiceName());
            c.sendPacket(ping);
        }
    }

    @Override
    public void registerCallback(PushListener.PushCallback callback) {
        mCallback = callback;
    }

    @Override
    public void unregisterCallback() {
        mCallback = null;
        requestConnectionState(ConnectionState.OFFLINE, false);
    }

    @Override
    public synchronized void requestConnectionState(ConnectionState state, final boolean createAccount) {
        if (state == ConnectionState.OFFLINE) {
            XMPPConnection c = mConnection;
            mConnection = null;
            mState = ConnectionState.OFFLINE;
            if (c != null) {
                new Thread(c::disconnect).start();
            }
        } else if (mConnection == null) {
            final XMPPConnection c = new XMPPConnection(configuration());
            mConnection = c;
            new Thread(() -> connect(c, createAccount), "SmackableImp").start();
        }
    }

    private ConnectionConfiguration configuration() {
        ConnectionConfiguration cc = new ConnectionConfiguration(mConfig.server,
                Integer.getInteger("capsule.xmpp.port", mConfig.port));
        cc.setSecurityMode(mConfig.require_ssl ? ConnectionConfiguration.SecurityMode.required
                : ConnectionConfiguration.SecurityMode.enabled);
        // the push server's certificate must come from the trust store (the system property
        // capsule.xmpp.truststore names another) and name the server
        cc.setTruststorePath(System.getProperty("capsule.xmpp.truststore", cc.getTruststorePath()));
        cc.setVerifyChainEnabled(true);
        cc.setVerifyRootCAEnabled(true);
        cc.setNotMatchingDomainCheckEnabled(true);
        cc.setExpiredCertificatesCheckEnabled(true);
        cc.setReconnectionAllowed(false);
        return cc;
    }

    private void connect(final XMPPConnection c, boolean createAccount) {
        try {
            c.connect();
            if (createAccount || mConfig.createAccount) {
                try {
                    c.getAccountManager().createAccount(mConfig.user, mConfig.pass);
                } catch (XMPPException e) {
                    Log.i(TAG, "account not created: " + e.getMessage());
                }
            }
            c.addPacketListener(new PacketListener() {
                @Override
                public void processPacket(Packet packet) {
                    received((Message) packet);
                }
            }, new PacketTypeFilter(Message.class));
            c.login(mConfig.user, mConfig.pass, PushConfig.RESOURCE);
            c.addConnectionListener(new ConnectionListener() {
                @Override
                public void connectionClosed() {
                    lost(c, "connection closed");
                }

                @Override
                public void connectionClosedOnError(Exception e) {
                    lost(c, e.getMessage());
                }

                @Override
                public void reconnectingIn(int seconds) {
                }

                @Override
                public void reconnectionSuccessful() {
                }

                @Override
                public void reconnectionFailed(Exception e) {
                }
            });
            if (mConnection != c) {
                c.disconnect();
                return;
            }
            mMain.post(() -> {
                if (mConnection == c) {
                    report(ConnectionState.ONLINE, null);
                }
            });
        } catch (Exception e) {
            Log.w(TAG, "connect failed", e);
            c.disconnect();
            lost(c, e.getMessage());
        }
    }

    private void received(final Message msg) {
        mMain.post(() -> {
            PushListener.PushCallback cb = mCallback;
            if (cb != null) {
                cb.receivedMessage(new PushMessage(msg));
            }
        });
    }

    /** Only the loss of the current connection is reported; one dropped on request is not. */
    private void lost(final XMPPConnection c, final String why) {
        synchronized (this) {
            if (mConnection != c) {
                return;
            }
            mConnection = null;
        }
        mMain.post(() -> report(ConnectionState.OFFLINE, why));
    }

    private void report(ConnectionState state, String msg) {
        mState = state;
        PushListener.PushCallback cb = mCallback;
        if (cb != null) {
            cb.connectionChanged(state, msg);
        }
    }

    @Override
    public ConnectionState getConnectionState() {
        return mState;
    }

    @Override
    public void sendMessage(Message msg) {
        XMPPConnection c = mConnection;
        if (c != null && c.isAuthenticated()) {
            c.sendPacket(msg);
        }
    }
}
