// Part of the replacement server for the app's backend (a stand-in written for this project).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** The server's in-memory state, loaded from the starting data file. Each area adds its part here. */
public class Store {
    public static class ThirdId {
        public int type;        // 0 WeChat, 1 QQ, 2 Weibo
        public String openId;
    }

    public static class Member {
        public long id;
        public String mobile = "";
        public String password = "";   // lowercase hex MD5 of the plain password
        public String nickName = "";
        public String avatar = "";
        public List<ThirdId> thirdParty = new ArrayList<>();
    }

    /** A watch as made: what only the device knows. */
    public static class Watch {
        public String imei;
        public String bindCode = "";
        public String deviceType = "";
        public String sim = "";
        public String channelSms = "";
        public String saleChannel = "";
    }

    /** A watch's wearer, bound to a watch; adminId made the binding, followers follow it. */
    public static class Holder {
        public long holderId;
        public String imei;
        public String holderName = "";
        public String avatar = "";
        public String sex = "";
        public String birthday = "";
        public String height = "";
        public String weight = "";
        public String grade = "";
        public String relation = "";
        public long adminId;
        public List<Long> followers = new ArrayList<>();
        public int frequency;
        public String aduiotype = "";

        public boolean followedBy(long memberId) {
            return adminId == memberId || followers.contains(memberId);
        }
    }

    /** A message for one member about a holder, as the app's PushMessageData reads it; type is the push cmd. */
    public static class Message {
        public long messageId;
        public long holderId;
        public long memberId;
        public int type;
        public String name = "";
        public String msg = "";
        public String date = "";
        public String address = "";
        public String latitude = "";
        public String longitude = "";
        public String adminMobile = "";
        public String memberMobile = "";
        public String tapeurl = "";
    }

    static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The starting data file as read, for areas that take their part from it. */
    public final JsonObject data;
    /** The folder of the starting data file, where the files it names lie; null without one. */
    public final Path dataDir;
    /** client_id -> client_secret */
    public final Map<String, String> clients = new HashMap<>();
    public final List<Member> members = new ArrayList<>();
    /** access token -> member id */
    public final Map<String, Long> tokens = new HashMap<>();
    /** file id -> uploaded file, served at /file/<id> */
    public final Map<String, Request.Upload> files = new HashMap<>();
    /** mobile or e-mail -> the last check code sent to it */
    public final Map<String, String> checkCodes = new HashMap<>();
    public final List<Watch> watches = new ArrayList<>();
    public final List<Holder> holders = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    /** message id -> the answer to an application to follow: 1 agreed, -1 refused (none yet: absent) */
    public final Map<Long, Integer> answers = new HashMap<>();
    /** Told of each member that registers (an area adds what follows from it). */
    public final List<Consumer<Member>> onNewMember = new ArrayList<>();
    private long lastId;

    public Store(String dataFile) throws IOException {
        dataDir = dataFile == null ? null : Path.of(dataFile).toAbsolutePath().getParent();
        if (dataFile == null) {
            data = new JsonObject();
        } else {
            try (Reader r = Files.newBufferedReader(Path.of(dataFile), StandardCharsets.UTF_8)) {
                data = JsonParser.parseReader(r).getAsJsonObject();
            }
        }
        for (JsonElement e : list("clients")) {
            JsonObject c = e.getAsJsonObject();
            clients.put(c.get("client_id").getAsString(), c.get("client_secret").getAsString());
        }
        for (JsonElement e : list("members")) {
            Member m = GSON.fromJson(e, Member.class);
            if (m.thirdParty == null) m.thirdParty = new ArrayList<>();
            if (m.id > 0) noteId(m.id);
            members.add(m);
        }
        for (Member m : members) if (m.id <= 0) m.id = nextId();
        for (JsonElement e : list("watches")) watches.add(GSON.fromJson(e, Watch.class));
        for (JsonElement e : list("holders")) {
            Holder h = GSON.fromJson(e, Holder.class);
            if (h.followers == null) h.followers = new ArrayList<>();
            noteId(h.holderId);
            holders.add(h);
        }
    }

    /** The array named {@code name} in the data file, empty when absent. */
    public List<JsonElement> list(String name) {
        List<JsonElement> out = new ArrayList<>();
        if (data.has(name) && data.get(name).isJsonArray()) data.getAsJsonArray(name).forEach(out::add);
        return out;
    }

    /** A new id, above every id seen so far (shared by all kinds of records). */
    public long nextId() {
        return ++lastId;
    }

    /** Keeps {@link #nextId()} above an id taken from the data file. */
    public void noteId(long id) {
        if (id > lastId) lastId = id;
    }

    /** A date of the data file: "-N HH:mm:ss" is N days before today at that time; other text stays. */
    public static String date(String spec) {
        if (spec == null || !spec.startsWith("-")) return spec;
        int space = spec.indexOf(' ');
        int days = Integer.parseInt(space < 0 ? spec.substring(1) : spec.substring(1, space));
        String day = java.time.LocalDate.now().minusDays(days).toString();
        return space < 0 ? day : day + spec.substring(space);
    }

    public static String randomToken() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    /** Lowercase hex of the bytes. */
    public static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    public boolean clientOk(String clientId, String clientSecret) {
        return clientId != null && clientSecret != null && clientSecret.equals(clients.get(clientId));
    }

    public Member memberById(long id) {
        for (Member m : members) if (m.id == id) return m;
        return null;
    }

    public Member memberByMobile(String mobile) {
        if (mobile == null || mobile.isEmpty()) return null;
        for (Member m : members) if (mobile.equals(m.mobile)) return m;
        return null;
    }

    public Member memberByThird(int type, String openId) {
        for (Member m : members) {
            for (ThirdId t : m.thirdParty) if (t.type == type && t.openId.equals(openId)) return m;
        }
        return null;
    }

    public Member newMember(String mobile, String password, String nickName) {
        Member m = new Member();
        m.id = nextId();
        m.mobile = mobile;
        m.password = password;
        m.nickName = nickName;
        members.add(m);
        for (Consumer<Member> c : onNewMember) c.accept(m);
        return m;
    }

    /** A new access token for the member (earlier tokens stay valid). */
    public String newToken(Member m) {
        String t = randomToken();
        tokens.put(t, m.id);
        return t;
    }

    public Member memberByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        Long id = tokens.get(token);
        return id == null ? null : memberById(id);
    }

    /** Leaves a message about the holder for one member; memberMobile is the member it is about. */
    public Message newMessage(Holder h, long to, int type, String memberMobile, String text) {
        Message m = new Message();
        m.messageId = nextId();
        m.holderId = h.holderId;
        m.memberId = to;
        m.type = type;
        m.name = h.holderName;
        m.msg = text;
        m.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        m.adminMobile = memberById(h.adminId).mobile;
        m.memberMobile = memberMobile;
        messages.add(m);
        return m;
    }

    /** Makes a six-digit check code for the address and prints it, as no SMS or mail is sent. */
    public String newCheckCode(String address) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        checkCodes.put(address, code);
        System.out.println("check code for " + address + ": " + code);
        return code;
    }

    /** Whether the code is the one sent to the address; a matching code is used up. */
    public boolean useCheckCode(String address, String code) {
        if (code == null || !code.equals(checkCodes.get(address))) return false;
        checkCodes.remove(address);
        return true;
    }

    public Watch watchByImei(String imei) {
        for (Watch w : watches) if (w.imei.equals(imei)) return w;
        return null;
    }

    public Holder holderById(long holderId) {
        for (Holder h : holders) if (h.holderId == holderId) return h;
        return null;
    }

    /** The holder, which the member must follow. */
    public Holder followedHolder(Member m, long holderId) {
        Holder h = holderById(holderId);
        if (h == null || !h.followedBy(m.id)) throw new Reply.Failure(Reply.BAD_REQUEST, "no such holder " + holderId);
        return h;
    }

    /** Keeps an uploaded file and returns its id; it is then served at root + "file/" + id. */
    public String saveFile(Request.Upload u) {
        String id = nextId() + "-" + u.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(id, u);
        return id;
    }
}
