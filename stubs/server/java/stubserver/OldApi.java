// Part of the replacement server for the app's backend (a stand-in written for this project).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The older dialect (support/http/SWHttpApi): endpoints addressed by number, "old/<code>". It works
 * on the store's members, holders, watches and members' messages (an application to follow is the
 * same message as the main dialect's: type 4 to the admin); where an endpoint is a main-dialect one
 * under another name (holder info, admin check, applying, family numbers) the main handler answers
 * it. Its security zones and the watches' own messages and notices are
 * kept here. From the starting data
 * file it takes "watchMessages" (a watch's alarms, positions and records, for everyone who follows
 * the holder) and "watchNotices" (battery and zone notices), dated as the data file dates
 * ("-N HH:mm:ss"); a notice names the watch by its SIM number.
 */
public class OldApi {
    /** A watch's notice as the older MessageDto reads it. */
    static class Notice {
        long messageId;
        long holderId;
        int type;
        String date = "";
        String imei = "";
        String memberMobile = "";
        long adminId;
        String adminMobile = "";
        String remark = "";
    }

    static class Zone {
        String barrierId;
        long holderId;
        String latitude;
        String longitude;
        String address;
        String radius;
        String railName;
        String weekTime;
        String startHours;
        String endHours;
        int open = 1;
    }

    private static final String DATE = "yyyy-MM-dd HH:mm:ss";
    private final Router router;
    private final Store store;
    private final List<Store.Message> pushes = new ArrayList<>();
    private final List<Notice> notices = new ArrayList<>();
    private final List<Zone> zones = new ArrayList<>();

    private OldApi(Router router, Store store) {
        this.router = router;
        this.store = store;
        for (JsonElement e : store.list("watchMessages")) {
            JsonObject o = e.getAsJsonObject();
            Store.Holder h = store.holderById(o.get("holderId").getAsLong());
            List<Long> readers = new ArrayList<>(h.followers);
            readers.add(0, h.adminId);
            for (long memberId : readers) {
                Store.Message m = Store.GSON.fromJson(o, Store.Message.class);
                m.messageId = store.nextId();
                m.memberId = memberId;
                m.date = Store.date(m.date);
                pushes.add(m);
            }
        }
        for (JsonElement e : store.list("watchNotices")) {
            JsonObject o = e.getAsJsonObject();
            Notice n = Store.GSON.fromJson(o, Notice.class);
            Store.Holder h = store.holderById(n.holderId);
            n.messageId = store.nextId();
            n.imei = h.imei;
            n.memberMobile = store.watchByImei(h.imei).sim;
            n.adminId = h.adminId;
            n.adminMobile = store.memberById(h.adminId).mobile;
            n.date = Store.date(n.date);
            notices.add(n);
        }
    }

    public static void register(Router router, Store store) {
        OldApi api = new OldApi(router, store);
        router.old("1001", api::login);
        router.old("2001", api::holderList);
        // the same as the main dialect's: the same fields, the same answer
        router.old("2003", req -> router.handle("api/add_holder_info", req));
        router.old("1013", req -> router.handle("api/has_admin", req));
        router.old("1014", req -> router.handle("api/apply_follow", req));
        router.old("3005", req -> router.handle("api/del_attention", req));
        router.old("3006", req -> router.handle("api/add_sosnumber", req));
        router.old("3007", req -> router.handle("api/del_sosnumber", req));
        router.old("3008", req -> router.handle("api/set_sosnumberindex", req));
        router.old("1023", api::registCode);
        router.old("1004", api::url);
        router.old("1015", api::agreeApply);
        router.old("1020", api::refuseApply);
        router.old("3009", api::familyNumbers);
        router.old("3002", api::noticeList);
        router.old("3003", api::deleteNotice);
        router.old("3010", api::pushMessageList);
        router.old("3011", api::deletePushMessage);
        router.old("1008", api::zoneList);
        router.old("1010", api::setZone);
        router.old("3012", api::editZone);
        OldHomeApi.register(router, store);
    }

    static String date(long millis) {
        return new SimpleDateFormat(DATE, Locale.US).format(new Date(millis));
    }

    // ---- account and holders ----

    private Reply login(Request req) {
        Store.Member m = store.memberByMobile(req.need("mobile"));
        if (m == null) return Reply.fail(Reply.NO_MEMBER, "no such member");
        if (!m.password.equalsIgnoreCase(AccountApi.md5(req.need("password")))) {
            return Reply.fail(Reply.WRONG_PASSWORD, "wrong password");
        }
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", m.id);
        o.put("mobile", m.mobile);
        o.put("nickName", m.nickName);
        o.put("avatar", m.avatar);
        o.put("access_token", store.newToken(m));
        return Reply.ok(o);
    }

    private Reply holderList(Request req) {
        List<Object> list = new ArrayList<>();
        for (Store.Holder h : store.holders) {
            if (h.followedBy(req.member.id)) list.add(holder(h, req.member, req.root));
        }
        return Reply.ok(list);
    }

    /** The holder as the older HolderBean reads it, seen by this member; its head picture's full address. */
    private Map<String, Object> holder(Store.Holder h, Store.Member m, String root) {
        Store.Watch w = store.watchByImei(h.imei);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("holderId", h.holderId);
        o.put("holderName", h.holderName);
        o.put("avatar", h.avatar.isEmpty() || h.avatar.startsWith("http") ? h.avatar : root + "file/" + h.avatar);
        o.put("deviceType", w.deviceType);
        o.put("imei", h.imei);
        o.put("sim", w.sim);
        o.put("gender", h.sex);
        o.put("isAdmin", h.adminId == m.id ? 1 : 0);
        o.put("monitorId", m.id);
        o.put("frequency", h.frequency);
        o.put("relation", h.relation);
        o.put("birthday", h.birthday);
        o.put("height", h.height);
        o.put("weight", h.weight);
        o.put("grade", h.grade);
        o.put("channelSms", w.channelSms);
        return o;
    }

    private static String value(Request req, String name, String old) {
        String v = req.param(name);
        return v == null ? old : v;
    }

    // ---- adding a device ----

    private Store.Holder holderByImei(String imei) {
        for (Store.Holder h : store.holders) if (h.imei.equals(imei)) return h;
        return null;
    }

    private Store.Watch watch(Request req) {
        Store.Watch w = store.watchByImei(req.need("imei"));
        if (w == null) throw new Reply.Failure(Reply.BAD_REQUEST, "no such device");
        return w;
    }

    /** The code the app sends to the watch by SMS to bind it (the main dialect's code for the watch's SIM). */
    private Reply registCode(Request req) {
        return Reply.ok(store.newCheckCode(watch(req).sim));
    }

    /** Where the watch is to report: this server. */
    private Reply url(Request req) {
        Store.Watch w = watch(req);
        java.net.URI root = java.net.URI.create(req.root);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("ip", root.getHost());
        o.put("port", String.valueOf(root.getPort()));
        o.put("channel", w.saleChannel);
        o.put("channel_sms", w.channelSms);
        o.put("devicetype", w.deviceType);
        return Reply.ok(o);
    }

    // ---- system notices ----

    /** The member's application messages and the holder's watch notices as the older MessageDto reads them. */
    private List<Map<String, Object>> notices(Store.Member member, long holderId) {
        Store.Holder h = store.holderById(holderId);
        List<Map<String, Object>> list = new ArrayList<>();
        if (h == null || !h.followedBy(member.id)) return list;
        for (Notice n : notices) {
            if (n.holderId != holderId) continue;
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("messageId", n.messageId);
            o.put("holderId", n.holderId);
            o.put("type", n.type);
            o.put("date", n.date);
            o.put("imei", n.imei);
            o.put("memberMobile", n.memberMobile);
            o.put("adminId", n.adminId);
            o.put("adminMobile", n.adminMobile);
            o.put("state", store.answers.getOrDefault(n.messageId, 0));
            o.put("remark", n.remark);
            list.add(o);
        }
        for (Store.Message m : store.messages) {
            if (m.memberId != member.id || m.holderId != holderId || (m.type != 4 && m.type != 5)) continue;
            Store.Member applicant = store.memberByMobile(m.memberMobile);
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("messageId", m.messageId);
            o.put("holderId", m.holderId);
            o.put("type", m.type);
            o.put("date", m.date);
            o.put("imei", h.imei);
            o.put("memberId", applicant == null ? 0 : applicant.id);
            o.put("memberMobile", m.memberMobile);
            o.put("adminId", h.adminId);
            o.put("adminMobile", m.adminMobile);
            o.put("state", store.answers.getOrDefault(m.messageId, 0));
            o.put("remark", m.msg);
            list.add(o);
        }
        return list;
    }

    /** The notices since date, the last "day" of them. */
    private Reply noticeList(Request req) {
        String since = req.need("date");
        int max = (int) req.needLong("day");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> o : notices(req.member, req.needLong("holderId"))) {
            if (((String) o.get("date")).compareTo(since) >= 0) list.add(o);
        }
        list.sort(Comparator.comparing(o -> (String) o.get("date")));
        return Reply.ok(list.subList(Math.max(0, list.size() - max), list.size()));
    }

    /** The application message to this member, or a watch notice of a holder it follows. */
    private Object notice(Request req) {
        long id = req.needLong("messageId");
        for (Store.Message m : store.messages) if (m.messageId == id && m.memberId == req.member.id) return m;
        for (Notice n : notices) {
            if (n.messageId == id && store.followedHolder(req.member, n.holderId) != null) return n;
        }
        throw new Reply.Failure(Reply.BAD_REQUEST, "no such message " + id);
    }

    private Reply deleteNotice(Request req) {
        Object n = notice(req);
        store.messages.remove(n);
        notices.remove(n);
        return Reply.ok();
    }

    /** The admin (or the invited member) agrees: the member follows the watch. */
    private Reply agreeApply(Request req) {
        Object n = notice(req);
        Store.Holder h = holderByImei(req.need("imei"));
        long memberId = req.needLong("memberId");
        if (h == null || store.memberById(memberId) == null) return Reply.fail(Reply.BAD_REQUEST, "no such member or device");
        if (h.adminId != req.member.id && memberId != req.member.id) {
            return Reply.fail(Reply.BAD_REQUEST, "only the admin agrees");
        }
        if (!h.followedBy(memberId)) h.followers.add(memberId);
        store.answers.put(req.needLong("messageId"), 1);
        return Reply.ok();
    }

    private Reply refuseApply(Request req) {
        notice(req);
        store.answers.put(req.needLong("messageId"), -1);
        return Reply.ok();
    }

    // ---- the watches' messages ----

    private Reply pushMessageList(Request req) {
        long holderId = req.needLong("holderId");
        String from = req.need("dept");
        String to = req.need("dest");
        int first = (int) req.needLong("first");
        int count = (int) req.needLong("count");
        List<Store.Message> list = new ArrayList<>();
        List<Store.Message> all = new ArrayList<>(pushes);
        all.addAll(store.messages);
        for (Store.Message m : all) {
            if (m.memberId == req.member.id && m.holderId == holderId && m.type != 4 && m.type != 5
                    && m.date.compareTo(from) >= 0 && m.date.compareTo(to) <= 0) {
                list.add(m);
            }
        }
        list.sort(Comparator.comparing((Store.Message m) -> m.date).reversed());
        return Reply.ok(list.subList(Math.min(first, list.size()), Math.min(first + count, list.size())));
    }

    private Reply deletePushMessage(Request req) {
        long id = req.needLong("messageId");
        if (!pushes.removeIf(m -> m.messageId == id && m.memberId == req.member.id)
                && !store.messages.removeIf(m -> m.messageId == id && m.memberId == req.member.id)) {
            return Reply.fail(Reply.BAD_REQUEST, "no such message " + id);
        }
        return Reply.ok();
    }

    // ---- family (SOS) numbers ----

    /**
     * The main dialect's family numbers as the older SOSNumberBean reads them: origin as text, and
     * the first two, which the watch calls on SOS, with their place as sort.
     */
    @SuppressWarnings("unchecked")
    private Reply familyNumbers(Request req) {
        Reply r = router.handle("api/get_sosnumberlist", req);
        if (!Reply.OK.equals(r.code)) return r;
        List<Object> list = new ArrayList<>();
        int place = 0;
        for (Object o : (List<Object>) r.object) {
            Map<String, Object> n = new LinkedHashMap<>((Map<String, Object>) o);
            place++;
            n.put("origin", String.valueOf(n.get("origin")));
            n.put("sort", String.valueOf(place <= 2 ? place : 0));
            list.add(n);
        }
        return Reply.ok(list);
    }

    // ---- security zones ----

    private Store.Holder adminOf(long holderId, Request req) {
        Store.Holder h = store.followedHolder(req.member, holderId);
        if (h.adminId != req.member.id) throw new Reply.Failure(Reply.BAD_REQUEST, "only the admin may do this");
        return h;
    }

    private Reply zoneList(Request req) {
        long holderId = store.followedHolder(req.member, req.needLong("holderId")).holderId;
        List<Zone> list = new ArrayList<>();
        for (Zone z : zones) if (z.holderId == holderId) list.add(z);
        return Reply.ok(list);
    }

    private Reply setZone(Request req) {
        Zone z = new Zone();
        z.barrierId = String.valueOf(store.nextId());
        z.holderId = adminOf(req.needLong("holderId"), req).holderId;
        fill(z, req);
        zones.add(z);
        return Reply.ok();
    }

    private Reply editZone(Request req) {
        long holderId = adminOf(req.needLong("holderId"), req).holderId;
        String barrierId = req.need("barrierId");
        for (Zone z : zones) {
            if (z.holderId == holderId && z.barrierId.equals(barrierId)) {
                fill(z, req);
                return Reply.ok();
            }
        }
        return Reply.fail(Reply.BAD_REQUEST, "no such zone " + barrierId);
    }

    private static void fill(Zone z, Request req) {
        z.latitude = req.need("latitude");
        z.longitude = req.need("longitude");
        z.address = req.need("address");
        z.radius = req.need("radius");
        z.railName = req.need("railName");
        z.weekTime = value(req, "weekTime", "");
        z.startHours = value(req, "startHours", "");
        z.endHours = value(req, "endHours", "");
    }
}
