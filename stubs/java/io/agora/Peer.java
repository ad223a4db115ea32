// Plain stand-in for the watch at the far end of a call (a device), and the host's hook into the
// Agora stand-in: the host (a test) makes a watch join or leave a call channel and accept or refuse
// the app's invitation, and reads what the app's signalling sent the watch. RtcEngine and
// AgoraAPIOnlySignal report these to the app as the Agora servers would.
package io.agora;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.agora.rtc.RtcEngine;

public final class Peer {
    /** channel -> watch account (IMEI) -> uid */
    private static final Map<String, Map<String, Integer>> channels = new HashMap<>();
    /** watch account -> what the app sent it */
    private static final Map<String, List<String>> received = new HashMap<>();

    private Peer() {
    }

    /** Host's part: the watch joins the call channel (signalling and media). */
    public static void join(String channel, String account, int uid) {
        channels.computeIfAbsent(channel, c -> new LinkedHashMap<>()).put(account, uid);
        RtcEngine.peerJoined(channel, uid);
    }

    /** Host's part: the watch leaves the call channel (hangs up). */
    public static void leave(String channel, String account) {
        Map<String, Integer> in = channels.get(channel);
        Integer uid = in == null ? null : in.remove(account);
        if (uid == null) return;
        RtcEngine.peerLeft(channel, uid);
        AgoraAPIOnlySignal.peerLeft(channel, account, uid);
    }

    /** Host's part: the watch accepts the app's invitation to the channel. */
    public static void accept(String channel, String account) {
        AgoraAPIOnlySignal.peerAnswered(channel, account, uid(channel, account), true);
    }

    /** Host's part: the watch refuses the app's invitation to the channel. */
    public static void refuse(String channel, String account) {
        AgoraAPIOnlySignal.peerAnswered(channel, account, uid(channel, account), false);
    }

    /** Host's part: what the app sent the watch, oldest first: "invite|accept|refuse|end|leave <channel>". */
    public static List<String> received(String account) {
        List<String> r = received.get(account);
        return r == null ? new ArrayList<>() : new ArrayList<>(r);
    }

    /** Host's part: a fresh start: no watch in a channel, nothing sent, the app logged out of signalling and out of its media channel. */
    public static void reset() {
        channels.clear();
        received.clear();
        AgoraAPIOnlySignal.reset();
        RtcEngine.reset();
    }

    /** The uids of the watches in the channel. */
    public static List<Integer> uidsIn(String channel) {
        Map<String, Integer> in = channels.get(channel);
        return in == null ? new ArrayList<>() : new ArrayList<>(in.values());
    }

    static List<String> accountsIn(String channel) {
        Map<String, Integer> in = channels.get(channel);
        return in == null ? new ArrayList<>() : new ArrayList<>(in.keySet());
    }

    static void receive(String account, String message) {
        received.computeIfAbsent(account, a -> new ArrayList<>()).add(message);
    }

    private static int uid(String channel, String account) {
        Map<String, Integer> in = channels.get(channel);
        Integer uid = in == null ? null : in.get(account);
        return uid == null ? 0 : uid;
    }
}
