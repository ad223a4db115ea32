// Part of the replacement server for the app's backend (a stand-in written for this project).
package stubserver;

import com.google.gson.JsonElement;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The messages tab and the chat tab of the main dialect.
 * <p>
 * Messages: what a watch reported about its holder (the data file's "holderMessages": positions,
 * SOS, recordings, photos, each for every member who follows the holder; a recording's AMR file
 * lies in voice/, a photo's image in photos/) together with the store's messages to the member
 * (applications to follow, ...), paged by message id; the holder's alerts of the last days (the
 * data file's "holderAlerts"). A member deletes a message from their own list only. An application
 * is answered as the older dialect answers it, and its answer is kept in {@link Store#answers}.
 * <p>
 * Chat between a member and a holder: the watch's messages (the data file's "chatMessages", a
 * voice message's AMR file in voice/) and what the member sent to it. A voice message's file is
 * uploaded first and kept; the member's next voice message takes the oldest file not yet sent
 * (and its length from it).
 */
public class MessageApi {
    /** A message a watch reported, for every member who follows its holder. */
    static class WatchMessage {
        long messageId;
        long holderId;
        int type;
        String name = "";
        String msg = "";
        String date = "";
        String address = "";
        String latitude = "";
        String longitude = "";
        /** a recording (type 13, in voice/) or a photo (in photos/); null when none */
        String file;
        transient String url;
    }

    /** A chat message; from and to are member or holder ids as text, msgTime in milliseconds. */
    public static class ChatMessage {
        public String messageId;
        public long holderId;
        public String from;
        public String to;
        public int msgType;
        public String msg = "";
        public long msgTime;
        public int length;
        /** the voice file: below the server root for the watch's, whole for an uploaded one */
        public String url = "";
    }

    private static final Map<Store, MessageApi> AREAS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Set<Integer> VOICE = Set.of(1, 3);

    private final Store store;
    private final List<WatchMessage> messages = new ArrayList<>();
    private final List<WatchMessage> alerts = new ArrayList<>();
    /** member id -> ids of watch messages and alerts the member deleted */
    private final Map<Long, Set<Long>> deleted = new HashMap<>();
    public final List<ChatMessage> chat = new ArrayList<>();
    /** member id -> uploaded voice files (stored file ids) not yet sent with a message, oldest first */
    private final Map<Long, List<String>> uploads = new HashMap<>();
    /** bytes of an AMR-NB frame (after its header byte) by frame type */
    private static final int[] AMR_FRAME = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};

    /** This area's state on the store's server. */
    public static MessageApi of(Store store) {
        return AREAS.get(store);
    }

    private MessageApi(Store store) {
        this.store = store;
        load("holderMessages", messages);
        load("holderAlerts", alerts);
        List<ChatMessage> watchChat = new ArrayList<>();
        for (JsonElement e : store.list("chatMessages")) {
            ChatMessage c = Store.GSON.fromJson(e, ChatMessage.class);
            String date = e.getAsJsonObject().get("date").getAsString();
            c.msgTime = LocalDateTime.parse(Store.date(date).replace(' ', 'T'))
                    .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            c.from = String.valueOf(c.holderId);
            c.to = "";
            if (e.getAsJsonObject().has("file")) c.url = file("voice", e.getAsJsonObject().get("file").getAsString(), "audio/amr");
            watchChat.add(c);
        }
        watchChat.sort(Comparator.comparingLong(c -> c.msgTime));
        for (ChatMessage c : watchChat) {
            c.messageId = String.valueOf(store.nextId());
            chat.add(c);
        }
    }

    /** The data file's messages of that name, their ids in the order of their dates. */
    private void load(String name, List<WatchMessage> into) {
        for (JsonElement e : store.list(name)) {
            WatchMessage m = Store.GSON.fromJson(e, WatchMessage.class);
            m.date = Store.date(m.date);
            if (m.file != null) {
                m.url = m.type == 13 ? file("voice", m.file, "audio/amr") : file("photos", m.file, "image/png");
            }
            into.add(m);
        }
        into.sort(Comparator.comparing(m -> m.date));
        for (WatchMessage m : into) m.messageId = store.nextId();
    }

    /** Keeps a file of the data folder as a stored file; its path below the server root. */
    private String file(String folder, String name, String type) {
        try {
            byte[] bytes = Files.readAllBytes(store.dataDir.resolve(folder).resolve(name));
            return "file/" + store.saveFile(new Request.Upload(name, type, bytes));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void register(Router router, Store store) {
        MessageApi api = new MessageApi(store);
        AREAS.put(store, api);

        // ten (size) of the holder's messages newer (direction "true") or older than messageId, newest first
        router.api("get_push_message_new", req -> {
            Store.Holder h = store.followedHolder(req.member, req.needLong("holderId"));
            boolean newer = Boolean.parseBoolean(req.need("direction"));
            long from = req.needLong("messageId");
            int size = (int) req.needLong("size");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> o : api.messagesOf(req, h)) {
                long id = (Long) o.get("messageId");
                if (newer ? id > from : id < from) list.add(o);
            }
            list.sort(Comparator.comparing((Map<String, Object> o) -> (Long) o.get("messageId")).reversed());
            return Reply.ok(list.subList(0, Math.min(size, list.size())));
        });
        // the holder's alerts of the last "day" days, newest first
        router.api("get_alert_msg", req -> {
            Store.Holder h = store.followedHolder(req.member, req.needLong("holderId"));
            String since = LocalDate.now().minusDays(req.needLong("day")).toString();
            List<Map<String, Object>> list = new ArrayList<>();
            for (WatchMessage m : api.alerts) {
                if (m.holderId == h.holderId && m.date.compareTo(since) >= 0 && !api.deletedBy(req, m)) {
                    list.add(api.dto(req, h, m));
                }
            }
            Collections.reverse(list);
            return Reply.ok(list);
        });
        router.api("del_push_message", req -> api.delete(req, false));
        router.api("del_sysmsg", req -> api.delete(req, false));
        router.api("delete_record", req -> api.delete(req, true));

        // the admin answers an application, as in the older dialect
        router.api("agree_apply", req -> router.handle("old/1015", req));
        router.api("pass_apply", req -> router.handle("old/1015", req));
        router.api("agree_refuse", req -> router.handle("old/1020", req));

        // the chat, newer than messageId, the newest "rows" of them, oldest first
        router.api("get_chat_list", req -> api.chatList(req, req.needLong("holderId"), (int) req.needLong("rows")));
        router.api("get_chat_list2", req -> api.chatList(req, req.needLong("friendId"), 20));
        router.api("send_chat_msg", req -> api.send(req, req.needLong("holderId")));
        router.api("send_chat_msg2", req -> api.send(req, req.needLong("friendId")));
        // a voice message's file, kept until the member's next voice message takes it
        router.api("send_chat_file", req -> {
            Request.Upload u = req.files.get("file");
            if (u == null || u.bytes.length == 0) return Reply.fail(Reply.BAD_REQUEST, "missing file");
            String id = store.saveFile(u);
            api.uploads.computeIfAbsent(req.member.id, k -> new ArrayList<>()).add(id);
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("fileUrl", req.root + "file/" + id);
            return Reply.ok(o);
        });
    }

    // ---- messages ----

    /** The holder's watch messages and the store's messages to this member about it. */
    private List<Map<String, Object>> messagesOf(Request req, Store.Holder h) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (WatchMessage m : messages) {
            if (m.holderId == h.holderId && !deletedBy(req, m)) list.add(dto(req, h, m));
        }
        for (Store.Message m : store.messages) {
            if (m.memberId != req.member.id || m.holderId != h.holderId) continue;
            Store.Member applicant = store.memberByMobile(m.memberMobile);
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("messageId", m.messageId);
            o.put("holderId", m.holderId);
            o.put("memberId", applicant == null ? 0L : applicant.id);
            o.put("imei", h.imei);
            o.put("type", m.type);
            o.put("name", m.name);
            o.put("msg", m.msg);
            o.put("date", m.date);
            o.put("adminMobile", m.adminMobile);
            o.put("memberMobile", m.memberMobile);
            o.put("state", store.answers.getOrDefault(m.messageId, 0));
            list.add(o);
        }
        return list;
    }

    private Map<String, Object> dto(Request req, Store.Holder h, WatchMessage m) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("messageId", m.messageId);
        o.put("holderId", m.holderId);
        o.put("imei", h.imei);
        o.put("type", m.type);
        o.put("name", m.name);
        o.put("msg", m.msg);
        o.put("date", m.date);
        o.put("address", m.address);
        o.put("latitude", m.latitude);
        o.put("longitude", m.longitude);
        if (m.url != null) o.put("fullTapUrl", req.root + m.url);
        return o;
    }

    private boolean deletedBy(Request req, WatchMessage m) {
        return deleted.getOrDefault(req.member.id, Set.of()).contains(m.messageId);
    }

    /** Takes the message out of the member's list (a recording only when recording is set). */
    private Reply delete(Request req, boolean recording) {
        long id = req.needLong(recording ? "recordId" : "messageId");
        List<WatchMessage> all = new ArrayList<>(messages);
        all.addAll(alerts);
        for (WatchMessage m : all) {
            if (m.messageId == id && (!recording || m.type == 13) && !deletedBy(req, m)) {
                store.followedHolder(req.member, m.holderId);
                deleted.computeIfAbsent(req.member.id, k -> new HashSet<>()).add(id);
                return Reply.ok();
            }
        }
        if (!recording && store.messages.removeIf(m -> m.messageId == id && m.memberId == req.member.id)) {
            return Reply.ok();
        }
        return Reply.fail(Reply.BAD_REQUEST, "no such message " + id);
    }

    // ---- chat ----

    private Reply chatList(Request req, long holderId, int rows) {
        Store.Holder h = store.followedHolder(req.member, holderId);
        long after = req.param("messageId") == null || req.param("messageId").isEmpty() ? 0 : req.needLong("messageId");
        String member = String.valueOf(req.member.id);
        List<ChatMessage> list = new ArrayList<>();
        for (ChatMessage c : chat) {
            boolean ours = c.holderId == h.holderId && (c.from.equals(String.valueOf(h.holderId)) || c.from.equals(member));
            if (ours && Long.parseLong(c.messageId) > after) list.add(c);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (ChatMessage c : list.subList(Math.max(0, list.size() - rows), list.size())) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("messageId", c.messageId);
            o.put("from", c.from);
            o.put("to", c.to);
            o.put("msgType", c.msgType);
            o.put("msg", c.msg);
            o.put("msgTime", c.msgTime);
            o.put("length", c.length);
            o.put("url", c.url.isEmpty() || c.url.startsWith("http") ? c.url : req.root + c.url);
            out.add(o);
        }
        return Reply.ok(out);
    }

    private Reply send(Request req, long holderId) {
        Store.Holder h = store.followedHolder(req.member, holderId);
        ChatMessage c = new ChatMessage();
        c.holderId = h.holderId;
        c.from = String.valueOf(req.member.id);
        c.to = String.valueOf(h.holderId);
        c.msgType = (int) req.needLong("msgType");
        c.msg = req.need("msg");
        c.msgTime = req.needLong("msgTime");
        if (VOICE.contains(c.msgType)) {
            List<String> files = uploads.getOrDefault(req.member.id, new ArrayList<>());
            if (files.isEmpty()) return Reply.fail(Reply.BAD_REQUEST, "no voice file uploaded");
            String id = files.remove(0);
            c.url = req.root + "file/" + id;
            c.length = seconds(store.files.get(id).bytes);
        }
        c.messageId = String.valueOf(store.nextId());
        chat.add(c);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("messageId", c.messageId);
        return Reply.ok(o);
    }

    /** The whole seconds an AMR-NB file ("#!AMR\n", then frames of 20 ms) plays. */
    static int seconds(byte[] amr) {
        int frames = 0;
        for (int i = 6; i < amr.length; i += 1 + AMR_FRAME[(amr[i] >> 3) & 0xF]) frames++;
        return frames / 50;
    }
}
