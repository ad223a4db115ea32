// Plain stand-in for Agora RTC's RtcEngine (a device and a media server): it keeps the app's media
// channel and whether video is on, and calls the handler back on the main thread as the engine's
// thread would: channel joined, a peer joined (and, with video on, its first frame decoded), a peer
// left. The peers are the watches that io.agora.Peer (the host's part) brings into a channel.
// Audio routing, preview and rendering are the device's part and are only accepted.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import io.agora.Peer;
import io.agora.rtc.video.VideoCanvas;

public class RtcEngine {
    /** Size of the watch camera's frames, reported with the first decoded frame. */
    private static final int PEER_WIDTH = 240, PEER_HEIGHT = 320;
    private static final int ERR_INVALID_ARGUMENT = -2, ERR_JOIN_CHANNEL_REJECTED = -17;

    private static RtcEngine instance;
    private static int lastUid = 1000;

    private final IRtcEngineEventHandler handler;
    private String channel;
    private boolean video;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        instance = new RtcEngine(handler);
        return instance;
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int enableVideo() {
        video = true;
        return 0;
    }

    public int disableVideo() {
        video = false;
        return 0;
    }

    /** Joins the channel; the peers already in it are reported as they join. */
    public int joinChannel(String key, String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.isEmpty()) return ERR_INVALID_ARGUMENT;
        if (channel != null) return ERR_JOIN_CHANNEL_REJECTED;
        channel = channelName;
        int uid = optionalUid != 0 ? optionalUid : ++lastUid;
        post(() -> handler.onJoinChannelSuccess(channelName, uid, 0));
        for (int peerUid : Peer.uidsIn(channelName)) peerJoined(channelName, peerUid);
        return 0;
    }

    public int leaveChannel() {
        channel = null;
        return 0;
    }

    /** Host's part (io.agora.Peer): a watch joined the channel. */
    public static void peerJoined(String channelName, int uid) {
        final RtcEngine e = instance;
        if (e == null || !channelName.equals(e.channel)) return;
        e.post(() -> e.handler.onUserJoined(uid, 0));
        if (e.video) e.post(() -> e.handler.onFirstRemoteVideoDecoded(uid, PEER_WIDTH, PEER_HEIGHT, 0));
    }

    /** Host's part (io.agora.Peer): a watch left the channel (hung up). */
    public static void peerLeft(String channelName, int uid) {
        final RtcEngine e = instance;
        if (e == null || !channelName.equals(e.channel)) return;
        e.post(() -> e.handler.onUserOffline(uid, 0));
    }

    /** Host's part (io.agora.Peer): the app leaves its channel when the host starts afresh. */
    public static void reset() {
        if (instance != null) instance.leaveChannel();
    }

    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        return profile < 0 ? ERR_INVALID_ARGUMENT : 0;
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        return canvas.view == null ? ERR_INVALID_ARGUMENT : 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return canvas.view == null ? ERR_INVALID_ARGUMENT : 0;
    }

    public int startPreview() {
        return 0;
    }

    public int stopPreview() {
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        return 0;
    }

    public int setSpeakerphoneVolume(int volume) {
        return volume < 0 || volume > 255 ? ERR_INVALID_ARGUMENT : 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    public int monitorHeadsetEvent(boolean monitor) {
        return 0;
    }

    public int stopAudioRecording() {
        return 0;
    }

    public int stopPlayingStream() {
        return 0;
    }

    private void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
