package com.brasavel.capsule.ui.video;

import android.content.Context;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

/**
 * The media side of a call (Agora RTC): one engine for the app, one channel at a time. The engine's
 * callbacks reach the one listener as numbered events: 1 channel joined (ok, channel, uid),
 * 2 first remote video frame decoded (uid, width, height), 4 the peer joined, i.e. answered (uid),
 * 6 the peer went offline, i.e. hung up (uid, reason).
 */
public class MediaManager {
    /** The app's Agora app id, shared with SignalManager. */
    static final String APP_ID = "capsule";

    public interface MediaCallback {
        void onMediaEvent(int event, Object... data);
    }

    private static MediaManager instance;

    private final RtcEngine rtcEngine;
    private MediaCallback listener;

    private MediaManager(Context context) {
        rtcEngine = RtcEngine.create(context, APP_ID, new IRtcEngineEventHandler() {
            @Override
            public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                dispatch(1, true, channel, uid);
            }

            @Override
            public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
                dispatch(2, uid, width, height);
            }

            @Override
            public void onUserJoined(int uid, int elapsed) {
                dispatch(4, uid);
            }

            @Override
            public void onUserOffline(int uid, int reason) {
                dispatch(6, uid, reason);
            }
        });
    }

    public static synchronized MediaManager getInstance(Context context) {
        if (instance == null) {
            instance = new MediaManager(context);
        }
        return instance;
    }

    public RtcEngine getRtcEngine() {
        return rtcEngine;
    }

    /** Type 0 is a video call; any other type is voice only. */
    public void enableVideo(int type) {
        if (type == 0) {
            rtcEngine.enableVideo();
        } else {
            rtcEngine.disableVideo();
        }
    }

    /** The one listener; null stops the events. */
    public void addMediaListener(MediaCallback callback) {
        listener = callback;
    }

    /** A join the engine turns down is reported as event 1 with ok false. */
    public void joinChannel(String channel) {
        int result = rtcEngine.joinChannel(null, channel, "", 0);
        if (result < 0) {
            dispatch(1, false, channel, result);
        }
    }

    public void leaveChannel() {
        rtcEngine.leaveChannel();
    }

    private void dispatch(int event, Object... data) {
        MediaCallback l = listener;
        if (l != null) {
            l.onMediaEvent(event, data);
        }
    }
}
