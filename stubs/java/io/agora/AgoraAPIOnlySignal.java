// Plain stand-in for Agora's signalling SDK (a device talking to the signalling server): it keeps
// whether the app is logged in, the channels it is in and the invitations it has out, hands what it
// sends a watch to io.agora.Peer (the host's part), and calls the app's CallBack back on the main
// thread as the SDK's thread would.
package io.agora;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class AgoraAPIOnlySignal {
    /** The callbacks the app overrides (AgoraAPI.CallBack in the SDK). */
    public static class CallBack {
        public void onLoginSuccess(int uid, int fd) {
        }

        public void onLoginFailed(int ecode) {
        }

        public void onChannelJoined(String channelID) {
        }

        public void onChannelJoinFailed(String channelID, int ecode) {
        }

        public void onChannelLeaved(String channelID, int ecode) {
        }

        public void onChannelUserLeaved(String account, int uid) {
        }

        public void onInviteReceivedByPeer(String channelID, String account, int uid) {
        }

        public void onInviteAcceptedByPeer(String channelID, String account, int uid, String extra) {
        }

        public void onInviteRefusedByPeer(String channelID, String account, int uid, String extra) {
        }
    }

    private static final int ECODE_INVALID_ACCOUNT = 1, ECODE_NOT_LOGGED_IN = 2;

    private static AgoraAPIOnlySignal instance;

    private CallBack callBack = new CallBack();
    private String account;
    private final Set<String> channels = new HashSet<>();
    /** Invitations out: channel + "/" + account. */
    private final Set<String> invites = new HashSet<>();

    public static synchronized AgoraAPIOnlySignal getInstance(Context context, String appId) {
        if (instance == null) instance = new AgoraAPIOnlySignal();
        return instance;
    }

    public void callbackSet(CallBack callBack) {
        this.callBack = callBack;
    }

    public void login(String appId, String account, String token, int uid, String deviceID) {
        if (account == null || account.isEmpty()) {
            post(() -> callBack.onLoginFailed(ECODE_INVALID_ACCOUNT));
            return;
        }
        this.account = account;
        post(() -> callBack.onLoginSuccess(uid, 0));
    }

    /** 1 when logged in, else 0. */
    public int isOnline() {
        return account != null ? 1 : 0;
    }

    public void channelJoin(String channelID) {
        if (account == null) {
            post(() -> callBack.onChannelJoinFailed(channelID, ECODE_NOT_LOGGED_IN));
            return;
        }
        channels.add(channelID);
        post(() -> callBack.onChannelJoined(channelID));
    }

    /** The watches in the channel see the app leave. */
    public void channelLeave(String channelID) {
        if (!channels.remove(channelID)) return;
        for (String peer : Peer.accountsIn(channelID)) Peer.receive(peer, "leave " + channelID);
        post(() -> callBack.onChannelLeaved(channelID, 0));
    }

    public void channelInviteUser(String channelID, String peer, int uid) {
        invites.add(channelID + "/" + peer);
        Peer.receive(peer, "invite " + channelID);
        post(() -> callBack.onInviteReceivedByPeer(channelID, peer, uid));
    }

    public void channelInviteAccept(String channelID, String peer, int uid) {
        Peer.receive(peer, "accept " + channelID);
    }

    public void channelInviteRefuse(String channelID, String peer, int uid, String extra) {
        Peer.receive(peer, "refuse " + channelID);
    }

    public void channelInviteEnd(String channelID, String peer, int uid) {
        if (invites.remove(channelID + "/" + peer)) Peer.receive(peer, "end " + channelID);
    }

    /** Asks for the account's attributes; the answer (onUserAttrAllResult) is read by no caller. */
    public void getUserAttrAll(String account) {
    }

    /** Host's part (Peer): the watch answers an invitation the app has out. */
    static void peerAnswered(String channelID, String peer, int uid, boolean accepted) {
        AgoraAPIOnlySignal s = instance;
        if (s == null || !s.invites.remove(channelID + "/" + peer)) return;
        if (accepted) s.post(() -> s.callBack.onInviteAcceptedByPeer(channelID, peer, uid, ""));
        else s.post(() -> s.callBack.onInviteRefusedByPeer(channelID, peer, uid, ""));
    }

    /** Host's part (Peer): the watch left a channel. */
    static void peerLeft(String channelID, String peer, int uid) {
        AgoraAPIOnlySignal s = instance;
        if (s != null && s.channels.contains(channelID)) s.post(() -> s.callBack.onChannelUserLeaved(peer, uid));
    }

    /** Host's part (Peer): a fresh start, the app logged out. */
    static void reset() {
        if (instance != null) {
            instance.account = null;
            instance.channels.clear();
            instance.invites.clear();
        }
    }

    private void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
