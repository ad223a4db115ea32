// Part of the replacement server for the app's backend (a stand-in written for this project).
package stubserver;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The positions the watches reported (the data file's "positions"), asked for by holder and time. */
public class PositionApi {
    /** One reported position; time is "yyyy-MM-dd HH:mm:ss" (in the data file also "-N HH:mm:ss", N days ago). */
    static class Position {
        String imei;
        String time;
        double latitude;
        double longitude;
        int electric;
        String address = "";
        String locationMode = "1";
        int radius;
    }

    public static void register(Router router, Store store) {
        List<Position> positions = new ArrayList<>();
        for (JsonElement e : store.list("positions")) {
            Position p = Store.GSON.fromJson(e, Position.class);
            p.time = Store.date(p.time);
            positions.add(p);
        }
        positions.sort(Comparator.comparing(p -> p.time));

        // the holder's positions with dept <= time < dest, oldest first
        router.api("get_holder_position", req -> {
            Store.Holder h = store.followedHolder(req.member, req.needLong("holderId"));
            String dept = req.need("dept"), dest = req.need("dest");
            List<Object> list = new ArrayList<>();
            for (Position p : positions) {
                if (p.imei.equals(h.imei) && p.time.compareTo(dept) >= 0 && p.time.compareTo(dest) < 0) {
                    list.add(bean(p));
                }
            }
            return Reply.ok(list);
        });
    }

    /** The position as the app's HolderPositionDto. */
    static Map<String, Object> bean(Position p) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("latitude", p.latitude);
        o.put("longitude", p.longitude);
        o.put("electric", p.electric);
        o.put("address", p.address);
        o.put("locationMode", p.locationMode);
        o.put("date", p.time);
        o.put("radius", p.radius);
        return o;
    }
}
