// Part of the replacement server for the app's backend (a stand-in written for this project).
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/** Accounts: log-in by password, by trusted app, by third party; member info. */
public class AccountApi {
    public static void register(Router router, Store store) {
        router.api("oauth2_login", req -> {
            checkClient(store, req);
            Store.Member m = store.memberByMobile(req.need("username"));
            if (m == null) return Reply.fail(Reply.NO_MEMBER, "no such member");
            if (!m.password.equalsIgnoreCase(req.need("password"))) {
                return Reply.fail(Reply.WRONG_PASSWORD, "wrong password");
            }
            return Reply.ok(login(store, req, m));
        });

        router.api("login_from_app", req -> {
            checkClient(store, req);
            Store.Member m = store.memberByMobile(req.need("mobile"));
            if (m == null) return Reply.fail(Reply.NO_MEMBER, "no such member");
            return Reply.ok(login(store, req, m));
        });

        router.api("get_userinfo", req -> {
            Store.Member m = store.memberById(req.needLong("memberId"));
            if (m == null) return Reply.fail(Reply.NO_MEMBER, "no such member");
            return Reply.ok(info(m));
        });

        router.api("third_party_login", req -> {
            checkClient(store, req);
            long type = req.needLong("type");
            if (type < 0 || type > 2) return Reply.fail(Reply.BAD_REQUEST, "unknown third party type " + type);
            String openId = req.need("third_open_id");
            Store.Member m = store.memberByThird((int) type, openId);
            if (m == null) {
                m = store.newMember("", "", "");
                m.nickName = "user" + m.id;
                Store.ThirdId t = new Store.ThirdId();
                t.type = (int) type;
                t.openId = openId;
                m.thirdParty.add(t);
            }
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("memberId", m.id);
            o.put("alias", "m" + m.id);
            o.put("accessToken", store.newToken(m));
            return Reply.ok(o);
        });
    }

    static void checkClient(Store store, Request req) {
        if (!store.clientOk(req.param("client_id"), req.param("client_secret"))) {
            throw new Reply.Failure(Reply.BAD_REQUEST, "unknown client");
        }
    }

    static Map<String, Object> info(Store.Member m) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("memberId", m.id);
        o.put("mobile", m.mobile);
        o.put("avatar", m.avatar);
        o.put("nickName", m.nickName);
        return o;
    }

    static Map<String, Object> login(Store store, Request req, Store.Member m) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("memberId", m.id);
        o.put("mobile", m.mobile);
        o.put("avatar", m.avatar);
        o.put("access_token", store.newToken(m));
        o.put("fileUrl", req.root + "file/");
        o.put("upToken", Store.randomToken());
        o.put("nickName", m.nickName);
        return o;
    }
}
