// Part of the replacement server for the app's backend (a stand-in written for this project).
package stubserver;

import com.google.gson.JsonElement;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The main screen's part: the push alias a phone registers, the discover entries (the data file's
 * "discover"), the home data of a second-generation watch (its newest position from "positions",
 * today's steps from "steps"), the step statistics and goal, and the commands to a watch (locate
 * now, the location code, remote listening and remote photo), which are stored.
 */
public class HomeApi {
    /** A command sent to a watch: kind "last_loc", "location_code", "rmon" or "take_pic". */
    public static class Command {
        public String kind;
        public long holderId;
        public long memberId;
        public String value = "";
    }

    /** What a watch counted on one day; date "yyyy-MM-dd" (in the data file also "-N", N days ago). */
    static class Steps {
        String imei;
        String date;
        int steps;
        int distance;
        double calory;
    }

    /** An entry of the discover list. */
    static class Discover {
        String title;
        String url;
        String picUrl = "";
    }

    private static final Map<Store, HomeApi> AREAS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int DEFAULT_GOAL = 8000;

    /** member id -> the loginInfo of its last INIT_PUSH ("package:alias") */
    public final Map<Long, String> pushAliases = new HashMap<>();
    public final List<Command> commands = new ArrayList<>();
    /** holder id -> the day's step goal the admin set */
    public final Map<Long, Integer> goals = new HashMap<>();
    private final List<Steps> steps = new ArrayList<>();
    private final List<Discover> discover = new ArrayList<>();
    private final List<PositionApi.Position> positions = new ArrayList<>();

    /** This area's state on the store's server. */
    public static HomeApi of(Store store) {
        return AREAS.get(store);
    }

    public static void register(Router router, Store store) {
        HomeApi area = new HomeApi();
        for (JsonElement e : store.list("steps")) {
            Steps s = Store.GSON.fromJson(e, Steps.class);
            s.date = Store.date(s.date);
            area.steps.add(s);
        }
        for (JsonElement e : store.list("discover")) area.discover.add(Store.GSON.fromJson(e, Discover.class));
        for (JsonElement e : store.list("positions")) {
            PositionApi.Position p = Store.GSON.fromJson(e, PositionApi.Position.class);
            p.time = Store.date(p.time);
            area.positions.add(p);
        }
        AREAS.put(store, area);

        router.api("init_push", req -> {
            if (req.needLong("memberId") != req.member.id) return Reply.fail(Reply.BAD_REQUEST, "not this member");
            area.pushAliases.put(req.member.id, req.need("loginInfo"));
            return Reply.ok();
        });

        router.api("get_discover_list", req -> {
            List<Object> list = new ArrayList<>();
            for (Discover d : area.discover) {
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("title", d.title);
                o.put("url", d.url.contains("://") ? d.url : req.root + d.url);
                o.put("picUrl", d.picUrl);
                list.add(o);
            }
            return Reply.ok(list);
        });

        // newest position (none before the watch reports one) and today's steps of the watch
        router.api("baby2_get_main", req -> {
            Store.Holder h = store.followedHolder(req.member, req.needLong("holderId"));
            PositionApi.Position p = area.newestPosition(h.imei);
            String today = req.need("currentDate").substring(0, 10);
            Steps s = area.stepsOn(h.imei, today);
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("holderId", h.holderId);
            if (p != null) {
                o.put("latitude", p.latitude);
                o.put("longitude", p.longitude);
                o.put("radius", p.radius);
                o.put("electric", p.electric);
                o.put("address", p.address);
                o.put("locationMode", Integer.parseInt(p.locationMode));
                o.put("locationTimeStamp", LocalDateTime.parse(p.time, TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
            }
            o.put("stepValue", s == null ? 0 : s.steps);
            o.put("rank", area.rank(h.imei, today));
            o.put("calory", s == null ? 0 : (int) s.calory);
            o.put("distance", s == null ? 0 : s.distance);
            return Reply.ok(o);
        });

        router.api("baby2_get_last_loc", req -> area.command(store, req, "last_loc", req.need("locationPriority")));

        // the code a member sends by SMS to a first-generation watch to make it report its position
        router.api("get_location_code", req -> {
            if (req.needLong("memberId") != req.member.id) return Reply.fail(Reply.BAD_REQUEST, "not this member");
            String code = String.format("%04d", req.member.id % 10000);
            Command c = new Command();
            c.kind = "location_code";
            c.memberId = req.member.id;
            c.value = code;
            area.commands.add(c);
            return Reply.ok(code);
        });

        router.api("cmd_rmon", req -> area.command(store, req, "rmon", req.need("phone")));
        router.api("cmd_take_pic", req -> area.command(store, req, "take_pic", ""));

        // the steps of the days fromDate..toDate (every recorded day when both are empty), with the goal
        router.api("sports_tatistics", req -> {
            Store.Holder h = store.followedHolder(req.member, req.needLong("holderId"));
            String from = req.param("fromDate") == null ? "" : req.param("fromDate");
            String to = req.param("toDate") == null ? "" : req.param("toDate");
            int sum = 0, distance = 0;
            double calory = 0;
            for (Steps s : area.steps) {
                if (s.imei.equals(h.imei) && (from.isEmpty() || s.date.compareTo(from) >= 0)
                        && (to.isEmpty() || s.date.compareTo(to) <= 0)) {
                    sum += s.steps;
                    distance += s.distance;
                    calory += s.calory;
                }
            }
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("holderId", h.holderId);
            o.put("planValue", area.goals.getOrDefault(h.holderId, DEFAULT_GOAL));
            o.put("fromDate", from);
            o.put("toDate", to);
            o.put("stepValue", sum);
            o.put("distance", distance);
            o.put("calory", calory);
            return Reply.ok(o);
        });

        router.api("sports_updategoal", req -> {
            Store.Holder h = store.followedHolder(req.member, req.needLong("holderId"));
            if (h.adminId != req.member.id) return Reply.fail(Reply.BAD_REQUEST, "only the admin sets the goal");
            int goal = (int) req.needLong("planValue");
            if (goal <= 0) return Reply.fail(Reply.BAD_REQUEST, "the goal must be above 0");
            area.goals.put(h.holderId, goal);
            return Reply.ok();
        });
    }

    private Reply command(Store store, Request req, String kind, String value) {
        Store.Holder h = store.followedHolder(req.member, req.needLong("holderId"));
        if (req.needLong("memberId") != req.member.id) return Reply.fail(Reply.BAD_REQUEST, "not this member");
        Command c = new Command();
        c.kind = kind;
        c.holderId = h.holderId;
        c.memberId = req.member.id;
        c.value = value;
        commands.add(c);
        return Reply.ok();
    }

    private PositionApi.Position newestPosition(String imei) {
        PositionApi.Position newest = null;
        for (PositionApi.Position p : positions) {
            if (p.imei.equals(imei) && (newest == null || p.time.compareTo(newest.time) > 0)) newest = p;
        }
        return newest;
    }

    private Steps stepsOn(String imei, String day) {
        for (Steps s : steps) if (s.imei.equals(imei) && s.date.equals(day)) return s;
        return null;
    }

    /** 1 + the number of watches that walked more that day. */
    private int rank(String imei, String day) {
        Steps mine = stepsOn(imei, day);
        int more = 0;
        for (Steps s : steps) {
            if (s.date.equals(day) && !s.imei.equals(imei) && s.steps > (mine == null ? 0 : mine.steps)) more++;
        }
        return more + 1;
    }
}
