// Part of the replacement server for the app's backend (a stand-in written for this project).
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/** A holder's details and QR code; the admin unbinds the watch, a follower stops following. */
public class HolderInfoApi {
    public static void register(Router router, Store store) {
        // the app's HolderDetailBean: name and gender are the holder's holderName and sex
        router.api("get_holder_detail", req -> {
            Store.Holder h = store.followedHolder(req.member, req.needLong("holderId"));
            Store.Watch w = store.watchByImei(h.imei);
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("holderId", h.holderId);
            o.put("monitorId", req.member.id);
            o.put("name", h.holderName);
            o.put("gender", h.sex);
            o.put("birthday", h.birthday);
            o.put("height", h.height);
            o.put("weight", h.weight);
            o.put("grade", h.grade);
            o.put("relation", h.relation);
            o.put("sim", w.sim);
            o.put("channelSms", w.channelSms);
            o.put("frequency", h.frequency);
            o.put("avatar", h.avatar);
            return Reply.ok(o);
        });
        // only the fields sent change; the holder's id comes as "id"
        router.api("update_holder_info", req -> {
            Store.Holder h = store.followedHolder(req.member, req.needLong("id"));
            if (req.param("name") != null) h.holderName = req.param("name");
            if (req.param("gender") != null) h.sex = req.param("gender");
            if (req.param("birthday") != null) h.birthday = req.param("birthday");
            if (req.param("height") != null) h.height = req.param("height");
            if (req.param("weight") != null) h.weight = req.param("weight");
            if (req.param("grade") != null) h.grade = req.param("grade");
            if (req.param("relation") != null) h.relation = req.param("relation");
            if (req.param("sim") != null) store.watchByImei(h.imei).sim = req.param("sim");
            if (req.param("freq") != null) {
                long f = req.needLong("freq");
                if (f < 0 || f > 4) return Reply.fail(Reply.BAD_REQUEST, "freq must be 0..4");
                h.frequency = (int) f;
            }
            if (req.files.containsKey("file")) h.avatar = store.saveFile(req.files.get("file"));
            return Reply.ok();
        });

        router.api("get_qr_code_2", req -> {
            Store.Holder h = store.followedHolder(req.member, req.needLong("holderId"));
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("imei", h.imei);
            o.put("bindCode", store.watchByImei(h.imei).bindCode);
            return Reply.ok(o);
        });
        // the watch becomes unbound: the holder goes for every member
        router.api("unbound_device", req -> {
            Store.Holder h = store.followedHolder(req.member, req.needLong("holderId"));
            if (h.adminId != req.member.id) return Reply.fail(Reply.BAD_REQUEST, "only the admin unbinds");
            if (!h.imei.equals(req.need("imei"))) return Reply.fail(Reply.BAD_REQUEST, "imei does not match");
            store.holders.remove(h);
            return Reply.ok();
        });
        router.api("cancel_follow", req -> {
            Store.Holder h = store.followedHolder(req.member, req.needLong("holderId"));
            if (req.needLong("memberId") != req.member.id) return Reply.fail(Reply.BAD_REQUEST, "not this member");
            if (h.adminId == req.member.id) return Reply.fail(Reply.BAD_REQUEST, "the admin unbinds instead");
            h.followers.remove(req.member.id);
            return Reply.ok();
        });
    }
}
