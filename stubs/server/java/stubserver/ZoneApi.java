// Part of the replacement server for the app's backend (a stand-in written for this project).
package stubserver;

import java.util.ArrayList;
import java.util.List;

/** Security zones (geofences) of the holders: list, add, edit, switch on and off, delete. */
public class ZoneApi {
    /** One zone; the JSON names are the app's SecurityZoneBean fields. */
    static class Zone {
        long holderId;
        String barrierId;
        String railName = "";
        String address = "";
        double latitude;
        double longitude;
        double radius;
        int open = 1;
        String weekTime = "";
        String startHours = "";
        String endHours = "";
    }

    public static void register(Router router, Store store) {
        List<Zone> zones = new ArrayList<>();
        store.list("securityZones").forEach(e -> {
            Zone z = Store.GSON.fromJson(e, Zone.class);
            store.noteId(Long.parseLong(z.barrierId));
            zones.add(z);
        });

        router.api("get_security_zone", req -> {
            Store.Holder h = store.followedHolder(req.member, req.needLong("holderId"));
            List<Zone> list = new ArrayList<>();
            for (Zone z : zones) if (z.holderId == h.holderId) list.add(z);
            return Reply.ok(list);
        });
        router.api("set_security_zone", req -> {
            Zone z = new Zone();
            z.holderId = store.followedHolder(req.member, req.needLong("holderId")).holderId;
            z.barrierId = String.valueOf(store.nextId());
            fill(z, req);
            zones.add(z);
            return Reply.ok();
        });
        router.api("editor_security_zone", req -> {
            fill(zone(store, zones, req), req);
            return Reply.ok();
        });
        router.api("operate_security_zone", req -> {
            String open = req.need("open");
            if (!open.equals("0") && !open.equals("1")) return Reply.fail(Reply.BAD_REQUEST, "open must be 0 or 1");
            zone(store, zones, req).open = Integer.parseInt(open);
            return Reply.ok();
        });
        router.api("delete_security_zone", req -> {
            zones.remove(zone(store, zones, req));
            return Reply.ok();
        });
    }

    /** The zone named by barrierId, of a holder the member follows. */
    private static Zone zone(Store store, List<Zone> zones, Request req) {
        long holderId = store.followedHolder(req.member, req.needLong("holderId")).holderId;
        String barrierId = req.need("barrierId");
        for (Zone z : zones) if (z.holderId == holderId && z.barrierId.equals(barrierId)) return z;
        throw new Reply.Failure(Reply.BAD_REQUEST, "no such zone " + barrierId);
    }

    private static void fill(Zone z, Request req) {
        z.railName = req.need("railName");
        z.address = req.param("address") == null ? "" : req.param("address");
        z.latitude = number(req, "latitude");
        z.longitude = number(req, "longitude");
        z.radius = number(req, "radius");
        if (z.radius <= 0) throw new Reply.Failure(Reply.BAD_REQUEST, "radius must be positive");
        z.weekTime = req.param("weekTime");
        z.startHours = req.param("startHours");
        z.endHours = req.param("endHours");
    }

    private static double number(Request req, String name) {
        try {
            return Double.parseDouble(req.need(name));
        } catch (NumberFormatException e) {
            throw new Reply.Failure(Reply.BAD_REQUEST, "parameter " + name + " is not a number");
        }
    }
}
