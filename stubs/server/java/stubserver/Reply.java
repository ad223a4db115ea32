// Part of the replacement server for the app's backend (a stand-in written for this project).
package stubserver;

import com.google.gson.Gson;

/** The JSON answer {"code":..,"message":..,"object":..}; code "1" is success. */
public class Reply {
    static final Gson GSON = new Gson();

    public static final String OK = "1";
    public static final String MEMBER_EXISTS = "20001";
    public static final String NO_MEMBER = "20002";
    public static final String WRONG_PASSWORD = "20003";
    public static final String WRONG_CODE = "20004";
    public static final String BAD_REQUEST = "40000";
    public static final String BAD_TOKEN = "40102";
    public static final String UNKNOWN = "40400";

    public final String code;
    public final String message;
    public final Object object;

    Reply(String code, String message, Object object) {
        this.code = code;
        this.message = message;
        this.object = object;
    }

    public static Reply ok(Object object) {
        return new Reply(OK, "success", object);
    }

    public static Reply ok() {
        return ok(null);
    }

    public static Reply fail(String code, String message) {
        return new Reply(code, message, null);
    }

    public String toJson() {
        return GSON.toJson(this);
    }

    /** Thrown by handlers to answer with an error at once. */
    public static class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final Reply reply;

        public Failure(String code, String message) {
            super(message);
            reply = fail(code, message);
        }
    }
}
