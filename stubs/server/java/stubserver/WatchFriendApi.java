// Part of the replacement server for the app's backend (a stand-in written for this project).
package stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * The friends watches make with each other (the watch's part, from "watchFriends" in the data
 * file, keyed by the watch's IM id, its IMEI): listed for the holder's members, renamed or
 * deleted by its admin.
 */
public class WatchFriendApi {
    static class Friend {
        String imUserID;
        String imFriendID;
        String nick = "";
        String mobile = "";
        int photoFlag;
        String photoUrl = "";
    }

    public static void register(Router router, Store store) {
        List<Friend> friends = new ArrayList<>();
        for (com.google.gson.JsonElement e : store.list("watchFriends")) friends.add(Store.GSON.fromJson(e, Friend.class));

        router.api("get_watch_friend_list", req -> {
            Store.Holder h = store.followedHolder(req.member, req.needLong("holderId"));
            List<Friend> list = new ArrayList<>();
            for (Friend f : friends) if (f.imUserID.equals(h.imei)) list.add(f);
            return Reply.ok(list);
        });
        router.api("update_watch_friend", req -> {
            Friend f = friend(store, friends, req);
            f.nick = req.need("nick");
            f.photoFlag = (int) req.needLong("photoFlag");
            return Reply.ok();
        });
        router.api("detele_watch_friend", req -> {
            friends.remove(friend(store, friends, req));
            return Reply.ok();
        });
    }

    /** The friend named by the request, of a watch whose admin asks. */
    private static Friend friend(Store store, List<Friend> friends, Request req) {
        String watch = req.need("imUserID"), friend = req.need("imFriendID");
        for (Store.Holder h : store.holders) {
            if (h.imei.equals(watch) && h.adminId != req.member.id) {
                throw new Reply.Failure(Reply.BAD_REQUEST, "only the admin may do this");
            }
        }
        for (Friend f : friends) if (f.imUserID.equals(watch) && f.imFriendID.equals(friend)) return f;
        throw new Reply.Failure(Reply.BAD_REQUEST, "no such friend");
    }
}
