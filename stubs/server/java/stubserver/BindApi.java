// Part of the replacement server for the app's backend (a stand-in written for this project).
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/** Adding a watch: its admin, applying to follow it, its verification code, binding it, its holder's details. */
public class BindApi {
    static final String NO_ADMIN = "20005";
    static final String FOLLOWS = "30002";
    static final String BOUND = "30003";
    /** The push cmd of an application to follow. */
    static final int APPLY_FOLLOW = 4;

    public static void register(Router router, Store store) {
        // "1" when the watch is bound and so has an admin
        router.api("has_admin", req -> holderOf(store, watch(store, req.need("imei"))) == null
                ? Reply.fail(NO_ADMIN, "the watch has no admin") : Reply.ok());

        // the admin is asked: a message of type 4 for the admin
        router.api("apply_follow", req -> {
            Store.Holder h = holderOf(store, watch(store, req.need("imei")));
            if (h == null) return Reply.fail(NO_ADMIN, "the watch has no admin");
            if (h.followedBy(req.member.id)) return Reply.fail(FOLLOWS, "you already follow this watch");
            store.newMessage(h, h.adminId, APPLY_FOLLOW, req.member.mobile,
                    req.member.mobile + " applies to follow " + h.holderName);
            return Reply.ok();
        });

        // a verification code for the watch's SIM (the watch shows it); the answer is the watch
        router.api("get_regist_code", req -> {
            Store.Watch w = watch(store, req.need("imei"));
            if (holderOf(store, w) != null) return Reply.fail(BOUND, "the watch is already bound");
            store.newCheckCode(w.sim);
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("imei", w.imei);
            o.put("devicetype", w.deviceType);
            o.put("sim", w.sim);
            o.put("channelSms", w.channelSms);
            return Reply.ok(o);
        });

        // the code sent to the watch's SIM binds it: a new holder with this member as admin
        router.api("bound_device", req -> {
            Store.Watch w = watch(store, req.need("imei"));
            if (holderOf(store, w) != null) return Reply.fail(BOUND, "the watch is already bound");
            if (!store.useCheckCode(w.sim, req.param("code"))) {
                return Reply.fail(Reply.WRONG_CODE, "wrong verification code");
            }
            return Reply.ok(bind(store, w, req.member).holderId);
        });

        // the bind code printed on a watch binds it without a verification code
        router.api("bind_babywei2", req -> {
            String code = req.need("bindCode");
            for (Store.Watch w : store.watches) {
                if (!code.equals(w.bindCode)) continue;
                if (holderOf(store, w) != null) return Reply.fail(BOUND, "the watch is already bound");
                return Reply.ok(bind(store, w, req.member).holderId);
            }
            return Reply.fail(Reply.BAD_REQUEST, "no watch has this bind code");
        });

        router.api("add_holder_info", req -> {
            Store.Holder h = store.followedHolder(req.member, req.needLong("holderId"));
            if (req.param("name") != null) h.holderName = req.param("name");
            if (req.param("gender") != null) h.sex = req.param("gender");
            if (req.param("birthday") != null) h.birthday = req.param("birthday");
            if (req.param("height") != null) h.height = req.param("height");
            if (req.param("weight") != null) h.weight = req.param("weight");
            if (req.param("grade") != null) h.grade = req.param("grade");
            if (req.param("relation") != null) h.relation = req.param("relation");
            if (req.files.containsKey("file")) h.avatar = store.saveFile(req.files.get("file"));
            return Reply.ok();
        });
    }

    static Store.Watch watch(Store store, String imei) {
        Store.Watch w = store.watchByImei(imei);
        if (w == null) throw new Reply.Failure(Reply.BAD_REQUEST, "no such watch " + imei);
        return w;
    }

    /** The holder bound to the watch, null when it is unbound. */
    static Store.Holder holderOf(Store store, Store.Watch w) {
        for (Store.Holder h : store.holders) if (h.imei.equals(w.imei)) return h;
        return null;
    }

    static Store.Holder bind(Store store, Store.Watch w, Store.Member admin) {
        Store.Holder h = new Store.Holder();
        h.holderId = store.nextId();
        h.imei = w.imei;
        h.adminId = admin.id;
        store.holders.add(h);
        return h;
    }
}
