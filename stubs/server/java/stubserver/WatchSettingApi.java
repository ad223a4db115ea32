// Part of the replacement server for the app's backend (a stand-in written for this project).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A watch's settings: class schedule, class mode and care time, WiFi networks, location
 * frequency, scene mode, move and static remind, time zone, SIM number and the watch's own
 * switches. Each is stored as sent and read back.
 */
public class WatchSettingApi {
    /** Class mode or care time; the JSON names are the app's TimeRangeBean fields. */
    static class TimeRange {
        String amSec;
        String pmSec;
        String repeatExpression;
        boolean status;
        int frequency;
    }

    static class Wifi {
        long wifiId;
        String ssid;
        String password;
    }

    /** What is stored for one holder; the starting file's "watchSettings" may give a part. */
    static class Settings {
        long holderId;
        String[][] curriculum;
        TimeRange classMode;
        TimeRange careTime;
        List<Wifi> wifi = new ArrayList<>();
        String moveRemind = "0";
        String staticOpen = "0";
        String startHours = "12:00";
        String endHours = "14:00";
        String timeZone = "GMT+08:00";
        Map<Integer, Boolean> params = new HashMap<>();
    }

    /** A switch of the watch as the starting file's "deviceParams" lists it for a device type. */
    static class ParamItem {
        int itemFlag;
        String itemName;
    }

    /** Registers this area and the watch areas beside it (zones, alarms, holder details). */
    public static void register(Router router, Store store) {
        ZoneApi.register(router, store);
        AlarmApi.register(router, store);
        HolderInfoApi.register(router, store);

        Map<Long, Settings> settings = new HashMap<>();
        store.list("watchSettings").forEach(e -> {
            Settings s = Store.GSON.fromJson(e, Settings.class);
            if (s.wifi == null) s.wifi = new ArrayList<>();
            if (s.params == null) s.params = new HashMap<>();
            settings.put(s.holderId, s);
        });
        Map<String, List<ParamItem>> paramItems = new HashMap<>();
        store.list("deviceParams").forEach(e -> {
            List<ParamItem> items = new ArrayList<>();
            e.getAsJsonObject().getAsJsonArray("items").forEach(i -> items.add(Store.GSON.fromJson(i, ParamItem.class)));
            paramItems.put(e.getAsJsonObject().get("deviceType").getAsString(), items);
        });
        List<String> courses = new ArrayList<>();
        store.list("courses").forEach(e -> courses.add(e.getAsString()));
        List<JsonElement> timeZones = store.list("timeZones");

        // class schedule: w1..w5 (Monday to Friday), eight lessons each
        router.api("get_curriculum", req -> {
            Store.Holder h = store.followedHolder(req.member, req.needLong("holderId"));
            Settings s = of(settings, h);
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("holderId", h.holderId);
            for (int d = 0; d < 5; d++) o.put("w" + (d + 1), s.curriculum == null ? new String[8] : s.curriculum[d]);
            o.put("courseList", courses);
            return Reply.ok(o);
        });
        router.api("set_curriculum", req -> {
            Settings s = of(settings, store.followedHolder(req.member, req.needLong("holderId")));
            String[][] days = new String[5][];
            for (int d = 0; d < 5; d++) {
                try {
                    days[d] = Store.GSON.fromJson(req.need("w" + (d + 1)), String[].class);
                } catch (JsonParseException e) {
                    return Reply.fail(Reply.BAD_REQUEST, "w" + (d + 1) + " is not a JSON array");
                }
                if (days[d].length != 8) return Reply.fail(Reply.BAD_REQUEST, "w" + (d + 1) + " needs 8 lessons");
            }
            s.curriculum = days;
            return Reply.ok();
        });

        router.api("get_disable_in_class", req ->
                Reply.ok(of(settings, store.followedHolder(req.member, req.needLong("holderId"))).classMode));
        router.api("set_disable_in_class", req -> {
            of(settings, store.followedHolder(req.member, req.needLong("holderId"))).classMode = range(req);
            return Reply.ok();
        });
        router.api("get_care_time_range", req ->
                Reply.ok(of(settings, store.followedHolder(req.member, req.needLong("holderId"))).careTime));
        router.api("set_care_time_range", req -> {
            TimeRange r = range(req);
            r.frequency = (int) req.needLong("frequency");
            of(settings, store.followedHolder(req.member, req.needLong("holderId"))).careTime = r;
            return Reply.ok();
        });

        router.api("get_holder_wifi_list", req ->
                Reply.ok(of(settings, store.followedHolder(req.member, req.needLong("holderId"))).wifi));
        router.api("add_holder_wifi", req -> {
            Settings s = of(settings, store.followedHolder(req.member, req.needLong("holderId")));
            Wifi w = new Wifi();
            w.wifiId = store.nextId();
            w.ssid = req.need("ssid");
            w.password = req.param("password") == null ? "" : req.param("password");
            s.wifi.add(w);
            return Reply.ok();
        });
        router.api("update_holder_wifi", req -> {
            Wifi w = wifi(settings, store, req);
            w.ssid = req.need("ssid");
            w.password = req.param("password") == null ? "" : req.param("password");
            return Reply.ok();
        });
        router.api("delete_holder_wifi", req -> {
            Wifi w = wifi(settings, store, req);
            settings.get(req.needLong("holderId")).wifi.remove(w);
            return Reply.ok();
        });

        router.api("location_freq", req -> {
            Store.Holder h = store.followedHolder(req.member, req.needLong("holderId"));
            long f = req.needLong("frequency");
            if (f < 0 || f > 4) return Reply.fail(Reply.BAD_REQUEST, "frequency must be 0..4");
            h.frequency = (int) f;
            return Reply.ok();
        });
        router.api("set_audio_type", req -> {
            Store.Holder h = store.followedHolder(req.member, req.needLong("holderId"));
            String type = req.need("audioTypes");
            if (!type.matches("[123]")) return Reply.fail(Reply.BAD_REQUEST, "audioTypes must be 1..3");
            h.aduiotype = type;
            return Reply.ok();
        });

        router.api("get_device_params", req -> {
            Store.Holder h = store.followedHolder(req.member, req.needLong("holderId"));
            Settings s = of(settings, h);
            Store.Watch w = store.watchByImei(h.imei);
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("moveRemind", s.moveRemind);
            o.put("staticOpen", s.staticOpen);
            o.put("startHours", s.startHours);
            o.put("endHours", s.endHours);
            o.put("timeZone", s.timeZone);
            o.put("sim", w.sim);
            List<Object> items = new ArrayList<>();
            for (ParamItem p : paramItems.getOrDefault(w.deviceType, List.of())) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("itemFlag", p.itemFlag);
                item.put("itemName", p.itemName);
                item.put("itemVal", s.params.getOrDefault(p.itemFlag, false));
                items.add(item);
            }
            o.put("items", items);
            return Reply.ok(o);
        });
        router.api("set_device_param", req -> {
            Store.Holder h = store.followedHolder(req.member, req.needLong("holderId"));
            int flag = (int) req.needLong("itemFlag");
            boolean known = false;
            for (ParamItem p : paramItems.getOrDefault(store.watchByImei(h.imei).deviceType, List.of())) {
                known |= p.itemFlag == flag;
            }
            if (!known) return Reply.fail(Reply.BAD_REQUEST, "no such item " + flag);
            of(settings, h).params.put(flag, Boolean.parseBoolean(req.need("itemVal")));
            return Reply.ok();
        });
        router.api("get_timezone_list", req -> {
            store.followedHolder(req.member, req.needLong("holderId"));
            return Reply.ok(timeZones);
        });
        router.api("set_time_zone", req -> {
            of(settings, store.followedHolder(req.member, req.needLong("holderId"))).timeZone = req.need("timeZone");
            return Reply.ok();
        });
        router.api("set_move_remind", req -> {
            of(settings, store.followedHolder(req.member, req.needLong("holderId"))).moveRemind = flag(req, "moveRemind");
            return Reply.ok();
        });
        router.api("set_static_open", req -> {
            Settings s = of(settings, store.followedHolder(req.member, req.needLong("holderId")));
            s.staticOpen = flag(req, "staticOpen");
            s.startHours = req.need("startHours");
            s.endHours = req.need("endHours");
            return Reply.ok();
        });
        router.api("update_sim", req -> {
            Store.Holder h = store.followedHolder(req.member, req.needLong("holderId"));
            store.watchByImei(h.imei).sim = req.need("sim");
            return Reply.ok();
        });
    }

    private static Settings of(Map<Long, Settings> settings, Store.Holder h) {
        return settings.computeIfAbsent(h.holderId, id -> {
            Settings s = new Settings();
            s.holderId = id;
            return s;
        });
    }

    private static TimeRange range(Request req) {
        TimeRange r = new TimeRange();
        r.amSec = req.need("amSec");
        r.pmSec = req.need("pmSec");
        r.repeatExpression = req.need("repeatExpression");
        if (!r.repeatExpression.matches("[01]{7}")) throw new Reply.Failure(Reply.BAD_REQUEST, "bad repeatExpression");
        r.status = Boolean.parseBoolean(req.need("status"));
        return r;
    }

    private static Wifi wifi(Map<Long, Settings> settings, Store store, Request req) {
        Settings s = of(settings, store.followedHolder(req.member, req.needLong("holderId")));
        long id = req.needLong("wifiId");
        for (Wifi w : s.wifi) if (w.wifiId == id) return w;
        throw new Reply.Failure(Reply.BAD_REQUEST, "no such WiFi " + id);
    }

    private static String flag(Request req, String name) {
        String v = req.need(name);
        if (!v.equals("0") && !v.equals("1")) throw new Reply.Failure(Reply.BAD_REQUEST, name + " must be 0 or 1");
        return v;
    }
}
