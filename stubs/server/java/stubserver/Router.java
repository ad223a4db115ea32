// Part of the replacement server for the app's backend (a stand-in written for this project).
package stubserver;

import java.util.HashMap;
import java.util.Map;

/** Maps route keys ("api/oauth2_login", later "old/1001") to handlers and checks tokens. */
public class Router {
    public interface Handler {
        Reply handle(Request req);
    }

    public static final String API = "api/";
    /** Second (numeric) dialect; its handlers are registered with {@link #old}. */
    public static final String OLD = "old/";

    private final Map<String, Handler> handlers = new HashMap<>();

    public void api(String name, Handler h) {
        handlers.put(API + name, h);
    }

    public void old(String number, Handler h) {
        handlers.put(OLD + number, h);
    }

    /** Answers a request already let in with the handler of another route key (one dialect answering as the other). */
    public Reply handle(String key, Request req) {
        Handler h = handlers.get(key);
        if (h == null) return Reply.fail(Reply.UNKNOWN, "unknown endpoint " + key);
        return h.handle(req);
    }

    public Reply route(Request req, Store store) {
        String key = req.key;
        Handler h = handlers.get(key);
        if (h == null) {
            String name = key.startsWith(API) || key.startsWith(OLD) ? key.substring(4) : key;
            return Reply.fail(Reply.UNKNOWN, "unknown endpoint " + name);
        }
        if (!Api.PUBLIC.contains(key)) {
            req.member = store.memberByToken(req.header("Authorization"));
            if (req.member == null) return Reply.fail(Reply.BAD_TOKEN, "invalid or missing token");
        }
        try {
            return h.handle(req);
        } catch (Reply.Failure f) {
            return f.reply;
        }
    }
}
