// Part of the replacement server for the app's backend (a stand-in written for this project).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Alarm clocks of the watches: list, create, update, switch on and off, delete. */
public class AlarmApi {
    /** One alarm; the JSON names are the app's AlarmInfoBean fields. */
    static class Alarm {
        long holderId;
        long alarmId;
        String alarmName = "";
        long alarmTime;
        String alarmTimeStr = "";
        String repeatExpression = "0000000";
        int repeatFlag;
        boolean status = true;
    }

    public static void register(Router router, Store store) {
        List<Alarm> alarms = new ArrayList<>();
        store.list("alarms").forEach(e -> {
            Alarm a = Store.GSON.fromJson(e, Alarm.class);
            store.noteId(a.alarmId);
            alarms.add(a);
        });

        router.api("holderalarm_get", req -> {
            long holderId = store.followedHolder(req.member, req.needLong("holderId")).holderId;
            List<Alarm> list = new ArrayList<>();
            for (Alarm a : alarms) if (a.holderId == holderId) list.add(a);
            return Reply.ok(list);
        });
        router.api("holderalarm_create", req -> {
            Alarm a = new Alarm();
            a.holderId = store.followedHolder(req.member, req.needLong("holderId")).holderId;
            a.alarmId = store.nextId();
            fill(a, req);
            alarms.add(a);
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("alarmId", a.alarmId);
            return Reply.ok(o);
        });
        router.api("holderalarm_update", req -> {
            fill(alarm(store, alarms, req), req);
            return Reply.ok();
        });
        router.api("holderalarm_updatestatus", req -> {
            alarm(store, alarms, req).status = bool(req.need("status"));
            return Reply.ok();
        });
        router.api("holderalarm_delete", req -> {
            alarms.remove(alarm(store, alarms, req));
            return Reply.ok();
        });
    }

    private static Alarm alarm(Store store, List<Alarm> alarms, Request req) {
        long holderId = store.followedHolder(req.member, req.needLong("holderId")).holderId;
        long alarmId = req.needLong("alarmId");
        for (Alarm a : alarms) if (a.holderId == holderId && a.alarmId == alarmId) return a;
        throw new Reply.Failure(Reply.BAD_REQUEST, "no such alarm " + alarmId);
    }

    private static void fill(Alarm a, Request req) {
        a.alarmName = req.need("alarmName");
        a.alarmTime = req.needLong("alarmTime");
        a.alarmTimeStr = req.need("alarmTimeStr");
        a.repeatExpression = req.need("repeatExpression");
        if (!a.repeatExpression.matches("[01]{7}")) throw new Reply.Failure(Reply.BAD_REQUEST, "bad repeatExpression");
        a.repeatFlag = "1".equals(req.need("repeatFlag")) ? 1 : 0;
        a.status = bool(req.need("status"));
    }

    private static boolean bool(String s) {
        if (!s.equals("true") && !s.equals("false")) throw new Reply.Failure(Reply.BAD_REQUEST, "status must be true or false");
        return Boolean.parseBoolean(s);
    }
}
