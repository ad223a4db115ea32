// Part of the replacement server for the app's backend (a stand-in written for this project).
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The members who follow a holder and the holder's family numbers (the numbers the watch knows,
 * in the order it calls them on SOS): the admin's own (origin 1), the followers' (origin 2) and
 * the ones the admin added (origin 0). A number is of type 0 while its owner follows the holder,
 * else type 1. An added number whose owner registers later asks the admin to be let in.
 */
public class MemberApi {
    static final String ALREADY = "30002";
    /** Message types (the push cmd): a follow application for the admin, a member let in. */
    static final int APPLY_FOLLOW = 4;
    static final int FOLLOWING = 5;

    static class FamilyNumber {
        long familyNumberId;
        long holderId;
        String name = "";
        String mobile = "";
        String email = "";
        int origin;
        int photoFlag;
        String photoUrl = "";
    }

    private final Store store;
    /** holderId -> the holder's numbers in their order */
    private final Map<Long, List<FamilyNumber>> numbers = new HashMap<>();

    private MemberApi(Store store) {
        this.store = store;
    }

    public static void register(Router router, Store store) {
        MemberApi api = new MemberApi(store);
        store.onNewMember.add(api::askAdmins);

        // first-generation watches: the admin and the followers
        router.api("get_follow_member", req -> {
            Store.Holder h = store.followedHolder(req.member, req.needLong("holderId"));
            List<Object> list = new ArrayList<>();
            list.add(api.memberDto(h, store.memberById(h.adminId)));
            for (long id : h.followers) list.add(api.memberDto(h, store.memberById(id)));
            return Reply.ok(list);
        });
        // the admin removes a follower, or a follower leaves
        router.api("del_attention", req -> {
            Store.Holder h = store.followedHolder(req.member, req.needLong("holderId"));
            Store.Member m = store.memberByMobile(req.need("mobile"));
            if (m == null || !h.followers.contains(m.id)) return Reply.fail(Reply.NO_MEMBER, "not a follower");
            if (h.adminId != req.member.id && m.id != req.member.id) return api.notAdmin();
            h.followers.remove(m.id);
            return Reply.ok();
        });
        router.api("invite_follow", req -> {
            Store.Holder h = api.adminHolder(req, req.needLong("holderId"));
            Store.Member m = store.memberByMobile(req.need("mobile"));
            if (m == null) return Reply.fail(Reply.NO_MEMBER, "no such member");
            if (h.followedBy(m.id)) return Reply.fail(ALREADY, "already follows the watch");
            api.follow(h, m, req.param("msg"));
            return Reply.ok();
        });
        router.api("whethe_rmember", req -> Reply.ok(store.memberByMobile(req.need("mobile")) != null));

        // later watches: the family numbers as members
        router.api("get_follow_member_for_baby2", req ->
                Reply.ok(api.list(store.followedHolder(req.member, req.needLong("holderId")))));
        router.api("add_follow_member_for_baby2", req -> {
            Store.Holder h = api.adminHolder(req, req.needLong("holderId"));
            FamilyNumber n = api.add(h, req.need("name"), req.need("mobile"));
            n.email = value(req.param("email"));
            n.photoFlag = (int) req.needLong("photoFlag");
            api.photo(req, n);
            Store.Member m = store.memberByMobile(n.mobile);
            if ("0".equals(req.param("type")) && m != null && !h.followedBy(m.id)) api.follow(h, m, null);
            return Reply.ok();
        });
        router.api("update_follow_member_for_baby2", req -> {
            FamilyNumber n = api.number(req.needLong("familyNumberId"));
            api.adminHolder(req, n.holderId);
            n.name = req.need("name");
            n.mobile = req.need("mobile");
            n.photoFlag = (int) req.needLong("photoFlag");
            api.photo(req, n);
            return Reply.ok();
        });
        router.api("delete_follow_member_for_baby2", req -> api.delete(req, req.needLong("familyNumberId")));

        // family (SOS) numbers
        router.api("get_sosnumberlist", req ->
                Reply.ok(api.list(store.followedHolder(req.member, req.needLong("holderId")))));
        router.api("add_sosnumber", req -> {
            api.add(api.adminHolder(req, req.needLong("holderId")), req.need("name"), req.need("mobile"));
            return Reply.ok();
        });
        router.api("del_sosnumber", req -> api.delete(req, req.needLong("familyNumberId")));
        // moves the number to place sort (counted from 1)
        router.api("set_sosnumberindex", req -> {
            FamilyNumber n = api.number(req.needLong("familyNumberId"));
            Store.Holder h = api.adminHolder(req, n.holderId);
            List<FamilyNumber> own = api.numbersOf(h);
            own.remove(n);
            own.add((int) Math.max(0, Math.min(own.size(), req.needLong("sort") - 1)), n);
            return Reply.ok();
        });
        router.api("editor_sos_admin", req -> {
            Store.Holder h = api.adminHolder(req, req.needLong("holderId"));
            String old = req.need("oldMobile");
            for (FamilyNumber n : api.numbersOf(h)) {
                if (n.mobile.equals(old)) {
                    n.name = req.need("newName");
                    n.mobile = req.need("newMobile");
                    return Reply.ok();
                }
            }
            return Reply.fail(Reply.NO_MEMBER, "no such number");
        });
    }

    private Reply notAdmin() {
        return Reply.fail(Reply.BAD_REQUEST, "only the admin may do this");
    }

    private Store.Holder adminHolder(Request req, long holderId) {
        Store.Holder h = store.followedHolder(req.member, holderId);
        if (h.adminId != req.member.id) throw new Reply.Failure(Reply.BAD_REQUEST, "only the admin may do this");
        return h;
    }

    private Map<String, Object> memberDto(Store.Holder h, Store.Member m) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("nickName", m.nickName);
        o.put("mobile", m.mobile);
        o.put("relation", "");
        o.put("isAdmin", m.id == h.adminId ? "1" : "0");
        o.put("holderName", h.holderName);
        return o;
    }

    /** The member follows the holder from now on and is told so. */
    private void follow(Store.Holder h, Store.Member m, String msg) {
        h.followers.add(m.id);
        store.newMessage(h, m.id, FOLLOWING, m.mobile, msg == null || msg.isEmpty() ? "You follow " + h.holderName : msg);
    }

    /** A registering member whose number an admin added asks that admin to be let in. */
    private void askAdmins(Store.Member m) {
        if (m.mobile == null || m.mobile.isEmpty()) return;
        for (Store.Holder h : store.holders) {
            for (FamilyNumber n : numbersOf(h)) {
                if (n.mobile.equals(m.mobile) && !h.followedBy(m.id)) {
                    store.newMessage(h, h.adminId, APPLY_FOLLOW, m.mobile, m.mobile + " applies to follow " + h.holderName);
                    break;
                }
            }
        }
    }

    /** The holder's numbers in their order, brought up to date with the admin and the followers. */
    private List<FamilyNumber> numbersOf(Store.Holder h) {
        List<FamilyNumber> own = numbers.computeIfAbsent(h.holderId, k -> new ArrayList<>());
        own.removeIf(n -> n.origin == 2 && !follows(h, n.mobile));
        if (own.stream().noneMatch(n -> n.origin == 1)) own.add(0, newNumber(h, store.memberById(h.adminId), 1));
        for (long id : h.followers) {
            Store.Member m = store.memberById(id);
            if (own.stream().noneMatch(n -> n.mobile.equals(m.mobile))) own.add(newNumber(h, m, 2));
        }
        return own;
    }

    private FamilyNumber newNumber(Store.Holder h, Store.Member m, int origin) {
        FamilyNumber n = new FamilyNumber();
        n.familyNumberId = store.nextId();
        n.holderId = h.holderId;
        n.name = m.nickName;
        n.mobile = m.mobile;
        n.origin = origin;
        return n;
    }

    private boolean follows(Store.Holder h, String mobile) {
        Store.Member m = store.memberByMobile(mobile);
        return m != null && h.followedBy(m.id);
    }

    private List<Object> list(Store.Holder h) {
        List<Object> list = new ArrayList<>();
        for (FamilyNumber n : numbersOf(h)) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("familyNumberId", n.familyNumberId);
            o.put("name", n.name);
            o.put("mobile", n.mobile);
            o.put("email", n.email);
            o.put("type", follows(h, n.mobile) ? 0 : 1);
            o.put("origin", n.origin);
            o.put("photoFlag", n.photoFlag);
            o.put("photoUrl", n.photoUrl);
            list.add(o);
        }
        return list;
    }

    private FamilyNumber add(Store.Holder h, String name, String mobile) {
        for (FamilyNumber n : numbersOf(h)) {
            if (n.mobile.equals(mobile)) throw new Reply.Failure(Reply.MEMBER_EXISTS, "the number is already in the list");
        }
        FamilyNumber n = new FamilyNumber();
        n.familyNumberId = store.nextId();
        n.holderId = h.holderId;
        n.name = name;
        n.mobile = mobile;
        numbersOf(h).add(n);
        return n;
    }

    private FamilyNumber number(long familyNumberId) {
        for (List<FamilyNumber> own : numbers.values()) {
            for (FamilyNumber n : own) if (n.familyNumberId == familyNumberId) return n;
        }
        throw new Reply.Failure(Reply.BAD_REQUEST, "no such number " + familyNumberId);
    }

    /** Deleting a follower's number ends the following too; the admin's own stays. */
    private Reply delete(Request req, long familyNumberId) {
        FamilyNumber n = number(familyNumberId);
        Store.Holder h = adminHolder(req, n.holderId);
        if (n.origin == 1) return Reply.fail(Reply.BAD_REQUEST, "the admin's own number stays");
        numbersOf(h).remove(n);
        Store.Member m = store.memberByMobile(n.mobile);
        if (m != null) h.followers.remove(m.id);
        return Reply.ok();
    }

    private void photo(Request req, FamilyNumber n) {
        Request.Upload u = req.files.get("file");
        if (u != null) n.photoUrl = req.root + "file/" + store.saveFile(u);
    }

    private static String value(String s) {
        return s == null ? "" : s;
    }
}
