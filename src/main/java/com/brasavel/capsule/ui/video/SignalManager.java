package com.brasavel.capsule.ui.video;

import android.content.Context;

import io.agora.AgoraAPIOnlySignal;

/**
 * The signalling side of a call (Agora signalling): log-in, the call channel, and the invitation
 * to the watch and its answer. The callbacks reach the one listener as numbered events:
 * 1 log-in (ok[, ecode]), 2 channel join (ok, channel[, ecode]), 3 the peer accepted (channel,
 * account, uid), 4 the peer refused (channel, account, uid), 6 a member left the channel (account,
 * uid), 9 the peer received the invitation (channel, account, uid), 11 the channel was left
 * (channel, ecode).
 */
public class SignalManager {

    public interface SignalCallback {
        void onSignalEvent(int event, Object... data);
    }

    private static SignalManager instance;

    private final AgoraAPIOnlySignal signal;
    private SignalCallback listener;

    private SignalManager(Context context) {
        signal = AgoraAPIOnlySignal.getInstance(context, MediaManager.APP_ID);
        signal.callbackSet(new AgoraAPIOnlySignal.CallBack() {
            @Override
            public void onLoginSuccess(int uid, int fd) {
                dispatch(1, true);
            }

            @Override
            public void onLoginFailed(int ecode) {
                dispatch(1, false, ecode);
            }

            @Override
            public void onChannelJoined(String channelID) {
                dispatch(2, true, channelID);
            }

            @Override
            public void onChannelJoinFailed(String channelID, int ecode) {
                dispatch(2, false, channelID, ecode);
            }

            @Override
            public void onInviteAcceptedByPeer(String channelID, String account, int uid, String extra) {
                dispatch(3, channelID, account, uid);
            }

            @Override
            public void onInviteRefusedByPeer(String channelID, String account, int uid, String extra) {
                dispatch(4, channelID, account, uid);
            }

            @Override
            public void onChannelUserLeaved(String account, int uid) {
                dispatch(6, account, uid);
            }

            @Override
            public void onInviteReceivedByPeer(String channelID, String account, int uid) {
                dispatch(9, channelID, account, uid);
            }

            @Override
            public void onChannelLeaved(String channelID, int ecode) {
                dispatch(11, channelID, ecode);
            }
        });
    }

    public static synchronized SignalManager getInstance(Context context) {
        if (instance == null) {
            instance = new SignalManager(context);
        }
        return instance;
    }

    public AgoraAPIOnlySignal getSignal() {
        return signal;
    }

    /** The one listener; null stops the events. */
    public void addSignalListener(SignalCallback callback) {
        listener = callback;
    }

    public boolean isOnline() {
        return signal.isOnline() == 1;
    }

    public void login(String account) {
        signal.login(MediaManager.APP_ID, account, "_no_need_token", 0, "");
    }

    /** The caller's side joins the channel it made up; it then invites the peer. */
    public void joinChannelAsCreator(String channel) {
        signal.channelJoin(channel);
    }

    /** The called side joins the channel it was invited to. */
    public void joinChannelAsInvitee(String channel) {
        signal.channelJoin(channel);
    }

    public void inviteUser(String channel, String peer) {
        signal.channelInviteUser(channel, peer, 0);
    }

    /** Ends the invitation to the peer if one is still out, and leaves the channel. */
    public void leaveChannel(String channel, String peer) {
        signal.channelInviteEnd(channel, peer, 0);
        signal.channelLeave(channel);
    }

    private void dispatch(int event, Object... data) {
        SignalCallback l = listener;
        if (l != null) {
            l.onSignalEvent(event, data);
        }
    }
}
