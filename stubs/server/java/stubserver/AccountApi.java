// Part of the replacement server for the app's backend (a stand-in written for this project).
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Accounts: log-in by password, by trusted app, by third party; member info; registration and check codes. */
public class AccountApi {
    public static void register(Router router, Store store) {
        // type 0: a code to register a new number; 1: a code to reset the password of a member
        router.api("send_verification_code", req -> {
            String mobile = req.need("mobile");
            String clientId = req.header("client_id");
            TreeMap<String, String> signed = new TreeMap<>();
            signed.put("client_id", clientId);
            signed.put("mobile", mobile);
            signed.put("timestamp", req.need("timestamp"));
            signed.put("type", req.need("type"));
            String secret = store.clients.get(clientId);
            if (secret == null || !sign(req.method, signed, secret).equals(req.need("sign"))) {
                return Reply.fail(Reply.BAD_REQUEST, "bad signature");
            }
            return sendCode(store, mobile, req.needLong("type"));
        });
        router.api("get_check_code", req -> sendCode(store, req.need("mobile"), req.needLong("type")));
        router.api("get_googlecheck_code", req -> sendCode(store, req.need("email"), req.needLong("type")));

        router.api("register", req -> {
            String mobile = req.need("mobile");
            if (store.memberByMobile(mobile) != null) return Reply.fail(Reply.MEMBER_EXISTS, "member exists");
            if (!store.useCheckCode(mobile, req.param("code"))) return Reply.fail(Reply.WRONG_CODE, "wrong check code");
            String nickName = req.param("nickName");
            store.newMember(mobile, md5(req.need("password")), nickName == null ? "" : nickName);
            return Reply.ok();
        });

        router.api("modify_password", req -> {
            Store.Member m = store.memberByMobile(req.need("mobile"));
            if (m == null) return Reply.fail(Reply.NO_MEMBER, "no such member");
            if (!store.useCheckCode(m.mobile, req.param("code"))) return Reply.fail(Reply.WRONG_CODE, "wrong check code");
            m.password = md5(req.need("newpass"));
            return Reply.ok();
        });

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

    static Reply sendCode(Store store, String address, long type) {
        boolean known = store.memberByMobile(address) != null;
        if (type == 0 && known) return Reply.fail(Reply.MEMBER_EXISTS, "member exists");
        if (type == 1 && !known) return Reply.fail(Reply.NO_MEMBER, "no such member");
        store.newCheckCode(address);
        return Reply.ok();
    }

    /** The app's request signature: hex HMAC-SHA256 with the client secret of "METHOD&k1=v1&..." in key order. */
    static String sign(String method, TreeMap<String, String> params, String secret) {
        StringBuilder text = new StringBuilder(method);
        params.forEach((k, v) -> text.append('&').append(k).append('=').append(v));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Store.hex(mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String text) {
        try {
            return Store.hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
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
