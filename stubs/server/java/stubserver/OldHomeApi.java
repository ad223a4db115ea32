// Part of the replacement server for the app's backend (a stand-in written for this project).
package stubserver;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The older dialect's endpoints of its log-in, map home, side menu and device details. Most are a
 * main-dialect endpoint under a number (positions, the location code, the location frequency, the
 * watch's switches, unbinding and stopping to follow) and are answered by the main handler; the
 * push token the log-in registers is kept here. The version check answers as the older app reads it:
 * the newest version's code as the answer's code, its download address as the object.
 */
public class OldHomeApi {
    /** member id -> the push token its phone registered (2004) */
    private final Map<Long, String> pushTokens = new HashMap<>();

    public static void register(Router router, Store store) {
        OldHomeApi api = new OldHomeApi();
        router.old("2004", api::initToken);
        router.old("2002", req -> router.handle("api/get_holder_position", req));
        router.old("1022", req -> router.handle("api/get_location_code", req));
        router.old("1012", req -> router.handle("api/location_freq", req));
        router.old("3013", req -> router.handle("api/set_move_remind", req));
        router.old("3014", req -> router.handle("api/set_static_open", req));
        router.old("1024", req -> router.handle("api/unbound_device", req));
        router.old("1019", req -> router.handle("api/cancel_follow", req));
        router.old("3015", req -> {
            Store.Holder h = store.followedHolder(req.member, req.needLong("holderId"));
            String type = req.need("audiotype");
            if (!type.matches("[123]")) return Reply.fail(Reply.BAD_REQUEST, "audiotype must be 1..3");
            h.aduiotype = type;
            return Reply.ok();
        });
        router.old("1011", req -> checkUpdate(store, req));
        router.old("holderdetail", req -> holderDetail(router, store, req));
        router.old("updateholderdetail", req -> {
            Reply r = router.handle("api/update_holder_info", req);
            if (!Reply.OK.equals(r.code)) return r;
            return Reply.ok(avatarUrl(store.followedHolder(req.member, req.needLong("id")), req.root));
        });
    }

    private Reply initToken(Request req) {
        if (req.needLong("memberId") != req.member.id) return Reply.fail(Reply.BAD_REQUEST, "not this member");
        String token = req.param("token");
        pushTokens.put(req.member.id, token == null ? "" : token);
        return Reply.ok();
    }

    private static Reply checkUpdate(Store store, Request req) {
        long current = req.needLong("version");
        SettingApi.AppVersion newest = null;
        for (SettingApi.AppVersion v : SettingApi.of(store).versions) {
            if (v.versionCode > current && (newest == null || v.versionCode > newest.versionCode)) newest = v;
        }
        if (newest == null) return new Reply(String.valueOf(current), "no newer version", null);
        String download = newest.download.contains("://") ? newest.download : req.root + newest.download;
        return new Reply(String.valueOf(newest.versionCode), newest.content, download);
    }

    /** The holder's head picture's full address, as the older app loads it. */
    static String avatarUrl(Store.Holder h, String root) {
        return h.avatar.isEmpty() || h.avatar.startsWith("http") ? h.avatar : root + "file/" + h.avatar;
    }

    /** The main dialect's holder details with what the older HolderDetailBean adds. */
    @SuppressWarnings("unchecked")
    private static Reply holderDetail(Router router, Store store, Request req) {
        Store.Holder h = store.followedHolder(req.member, req.needLong("holderId"));
        Reply detail = router.handle("api/get_holder_detail", req);
        Reply params = router.handle("api/get_device_params", req);
        if (!Reply.OK.equals(detail.code)) return detail;
        if (!Reply.OK.equals(params.code)) return params;
        Map<String, Object> o = new LinkedHashMap<>((Map<String, Object>) detail.object);
        o.put("avatar", avatarUrl(h, req.root));
        o.put("aduiotype", h.aduiotype);
        o.put("imei", h.imei);
        o.put("isMoveRemind", "1".equals(((Map<String, Object>) params.object).get("moveRemind")) ? "true" : "false");
        o.put("admin", h.adminId == req.member.id);
        return Reply.ok(o);
    }
}
