// Part of the replacement server for the app's backend (a stand-in written for this project).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Calls with a watch: the request that makes the watch join a video or voice call (a command to the
 * watch, stored), and the records of the calls held. The watches that are offline come from the
 * data file ("watchOnline").
 */
public class VideoApi {
    public static final String OFFLINE = "40406";

    /** A call command sent to a watch: kind "video" or "voice". */
    public static class CallRequest {
        public String kind;
        public long holderId;
        public long memberId;
        public String imei;
    }

    /** A call held: type 2 video, 3 voice; times in ms. */
    public static class CallRecord {
        public long holderId;
        public long memberId;
        public long startTime;
        public long endTime;
        public int type;
    }

    private static final Map<Store, VideoApi> AREAS = Collections.synchronizedMap(new WeakHashMap<>());

    public final List<CallRequest> requests = new ArrayList<>();
    public final List<CallRecord> records = new ArrayList<>();
    private final Set<String> offline = new HashSet<>();

    /** This area's state on the store's server. */
    public static VideoApi of(Store store) {
        return AREAS.get(store);
    }

    public static void register(Router router, Store store) {
        VideoApi area = new VideoApi();
        for (JsonElement e : store.list("watchOnline")) {
            JsonObject o = e.getAsJsonObject();
            if (!o.get("online").getAsBoolean()) area.offline.add(o.get("imei").getAsString());
        }
        AREAS.put(store, area);

        router.api("send_video_request", req -> area.request(store, req, "video"));
        router.api("invite_join_voicechannle", req -> area.request(store, req, "voice"));

        router.api("send_video_record", req -> {
            CallRecord r = new CallRecord();
            r.holderId = store.followedHolder(req.member, req.needLong("holderId")).holderId;
            r.memberId = req.member.id;
            r.startTime = req.needLong("startTime");
            r.endTime = req.needLong("endTime");
            r.type = (int) req.needLong("type");
            area.records.add(r);
            return Reply.ok();
        });
    }

    private Reply request(Store store, Request req, String kind) {
        Store.Holder h = store.followedHolder(req.member, req.needLong("holderId"));
        if (offline.contains(h.imei)) return Reply.fail(OFFLINE, "the watch is offline");
        CallRequest c = new CallRequest();
        c.kind = kind;
        c.holderId = h.holderId;
        c.memberId = req.member.id;
        c.imei = h.imei;
        requests.add(c);
        return Reply.ok();
    }
}
