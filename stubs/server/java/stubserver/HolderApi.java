// Part of the replacement server for the app's backend (a stand-in written for this project).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The holders a member follows. */
public class HolderApi {
    public static void register(Router router, Store store) {
        router.api("get_holder_list", req -> {
            List<Object> list = new ArrayList<>();
            for (Store.Holder h : store.holders) {
                if (h.followedBy(req.member.id)) list.add(bean(store, h, req.member));
            }
            return Reply.ok(list);
        });
    }

    /** The holder as the app's HolderBean, seen by this member. */
    static Map<String, Object> bean(Store store, Store.Holder h, Store.Member m) {
        Store.Watch w = store.watchByImei(h.imei);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("holderId", h.holderId);
        o.put("holderName", h.holderName);
        o.put("avatar", h.avatar);
        o.put("devicetype", w.deviceType);
        o.put("imei", h.imei);
        o.put("sim", w.sim);
        o.put("sex", h.sex);
        o.put("isAdmin", h.adminId == m.id ? 1 : 0);
        o.put("monitorId", m.id);
        o.put("frequency", h.frequency);
        o.put("aduiotype", h.aduiotype);
        o.put("channelSms", w.channelSms);
        o.put("saleChannel", w.saleChannel);
        return o;
    }
}
