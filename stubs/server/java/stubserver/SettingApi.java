// Part of the replacement server for the app's backend (a stand-in written for this project).
package stubserver;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The member's own settings: nickname and avatar, feedback (kept), and the newest app version on offer (the data
 * file's "appVersions").
 */
public class SettingApi {
    /** A version of the app that the server offers; download is a URL, or a path under the server root. */
    public static class AppVersion {
        public int versionCode;
        public String download = "";
        public String content = "";
        public boolean forced;
    }

    /** A feedback as sent. */
    public static class Feedback {
        public long memberId;
        public String mobile, imei, suggestType, suggestContext, phoneSystem, systemVersion, phoneType;
    }

    private static final Map<Store, SettingApi> AREAS = Collections.synchronizedMap(new WeakHashMap<>());

    public final List<AppVersion> versions = new ArrayList<>();
    public final List<Feedback> feedbacks = new ArrayList<>();

    /** This area's state on the store's server. */
    public static SettingApi of(Store store) {
        return AREAS.get(store);
    }

    public static void register(Router router, Store store) {
        SettingApi area = new SettingApi();
        for (JsonElement e : store.list("appVersions")) area.versions.add(Store.GSON.fromJson(e, AppVersion.class));
        AREAS.put(store, area);

        // nickName always; an avatar picture when a file is sent, kept and served at root + "file/<id>"
        router.api("update_userinfo", req -> {
            if (req.needLong("memberId") != req.member.id) return Reply.fail(Reply.BAD_REQUEST, "not this member");
            req.member.nickName = req.need("nickName");
            Map<String, Object> o = new LinkedHashMap<>();
            Request.Upload file = req.files.get("file");
            o.put("isUploadFile", file == null ? 0 : 1);
            if (file != null) {
                req.member.avatar = req.root + "file/" + store.saveFile(file);
                o.put("fileUrl", req.member.avatar);
            }
            return Reply.ok(o);
        });

        router.api("feedback", req -> {
            Feedback f = new Feedback();
            f.memberId = req.member.id;
            f.mobile = req.param("mobile");
            f.imei = req.param("imei");
            f.suggestType = req.need("suggestType");
            f.suggestContext = req.need("suggestContext");
            f.phoneSystem = req.param("phoneSystem");
            f.systemVersion = req.param("systemVersion");
            f.phoneType = req.param("phoneType");
            area.feedbacks.add(f);
            return Reply.ok();
        });

        // status 0: the app is up to date; 1: a newer version; 2: a newer version that must be installed
        router.api("check_update", req -> {
            long current = req.needLong("currentVersion");
            AppVersion newest = null;
            for (AppVersion v : area.versions) {
                if (v.versionCode > current && (newest == null || v.versionCode > newest.versionCode)) newest = v;
            }
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("status", newest == null ? 0 : newest.forced ? 2 : 1);
            if (newest != null) {
                o.put("download", newest.download.contains("://") ? newest.download : req.root + newest.download);
                o.put("content", newest.content);
            }
            return Reply.ok(o);
        });
    }
}
