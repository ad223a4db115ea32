// Part of the replacement server for the app's backend (a stand-in written for this project).
package stubserver;

import com.google.gson.JsonElement;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The photos the watches took (the data file's "photos", their image files beside it in photos/,
 * served as stored files) grouped by day, the likes of a day, and the picture show: each holder's
 * space of shared photos, their likes and views, and the banners (the data file's "paipaiTop").
 */
public class PictureApi {
    /** Answer code of a second like. */
    static final String ALREADY_LIKED = "40602";
    /** Photos of a day given in the day list; the rest come by "more". */
    static final int DAY_PICTURES = 9;

    /** A photo a watch took at time (in the data file "-N HH:mm:ss", N days ago); file is its image in photos/. */
    static class Photo {
        String imei;
        String time;
        String file;
        transient String day;
        transient long uploadTime;
        transient String fileId;
    }

    static class Banner {
        String image;
        String title;
        String page;
    }

    /** A photo shared to a holder's space of the picture show. */
    static class Shared {
        long paipaiId;
        long holderId;
        Photo photo;
        String title;
        String desc;
        long order;
        Set<Long> likes = new HashSet<>();
        int views;
    }

    private final Store store;
    private final List<Photo> photos = new ArrayList<>();
    private final List<Banner> banners = new ArrayList<>();
    /** image file name -> stored file id */
    private final Map<String, String> stored = new HashMap<>();
    /** holderId + "/" + day -> members who liked that day */
    private final Map<String, Set<Long>> dayLikes = new HashMap<>();
    /** holderId -> paipaiId of its space */
    private final Map<Long, Long> spaces = new HashMap<>();
    private final List<Shared> shared = new ArrayList<>();

    private PictureApi(Store store) {
        this.store = store;
        for (JsonElement e : store.list("photos")) {
            Photo p = Store.GSON.fromJson(e, Photo.class);
            LocalDateTime time = LocalDateTime.parse(Store.date(p.time).replace(' ', 'T'));
            p.day = time.toLocalDate().toString();
            p.uploadTime = time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            p.fileId = String.valueOf(store.nextId());
            store(p.file);
            photos.add(p);
        }
        photos.sort(Comparator.comparingLong((Photo p) -> p.uploadTime).reversed());
        for (JsonElement e : store.list("paipaiTop")) {
            Banner b = Store.GSON.fromJson(e, Banner.class);
            store(b.image);
            if (b.page != null) store(b.page);
            banners.add(b);
        }
    }

    /** Keeps the image file of the photos folder as a stored file, once. */
    private void store(String file) {
        if (stored.containsKey(file)) return;
        try {
            byte[] bytes = Files.readAllBytes(store.dataDir.resolve("photos").resolve(file));
            stored.put(file, store.saveFile(new Request.Upload(file, "image/png", bytes)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private String url(Request req, String file) {
        return req.root + "file/" + stored.get(file);
    }

    public static void register(Router router, Store store) {
        new PictureApi(store).register(router);
    }

    private void register(Router router) {
        // the holder's newest days (fromDate "0") or the days before fromDate, at most "day" of them
        router.api("get_baby_picture_list", req -> {
            Store.Holder h = store.followedHolder(req.member, req.needLong("holderId"));
            String fromDate = req.need("fromDate");
            int days = (int) req.needLong("day");
            TreeMap<String, List<Photo>> byDay = new TreeMap<>(Comparator.reverseOrder());
            for (Photo p : photos) {
                if (p.imei.equals(h.imei) && (fromDate.equals("0") || p.day.compareTo(fromDate) < 0)) {
                    byDay.computeIfAbsent(p.day, d -> new ArrayList<>()).add(p);
                }
            }
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, List<Photo>> e : byDay.entrySet()) {
                if (list.size() == days) break;
                list.add(day(req, h, e.getKey(), e.getValue().size(), e.getValue(), DAY_PICTURES));
            }
            return Reply.ok(list);
        });

        // the day's photos taken before fromTime (the upload time of one of them), newest first
        router.api("get_baby_day_more_picture", req -> {
            Store.Holder h = store.followedHolder(req.member, req.needLong("holderId"));
            long fromTime = req.needLong("fromTime");
            int rows = (int) req.needLong("rows");
            Photo from = null;
            for (Photo p : photos) if (p.imei.equals(h.imei) && p.uploadTime == fromTime) from = p;
            if (from == null) throw new Reply.Failure(Reply.BAD_REQUEST, "no picture taken at " + fromTime);
            List<Photo> before = new ArrayList<>();
            int dayNum = 0;
            for (Photo p : photos) {
                if (p.imei.equals(h.imei) && p.day.equals(from.day)) {
                    dayNum++;
                    if (p.uploadTime < fromTime) before.add(p);
                }
            }
            return Reply.ok(day(req, h, from.day, dayNum, before, rows));
        });

        router.api("favor_day_picture", req -> {
            Store.Holder h = store.followedHolder(req.member, req.needLong("holderId"));
            Set<Long> likes = dayLikes.computeIfAbsent(h.holderId + "/" + req.need("day"), k -> new HashSet<>());
            if (!likes.add(req.member.id)) throw new Reply.Failure(ALREADY_LIKED, "already liked");
            return Reply.ok();
        });

        // fileIds "[a,b]"; only the holder's admin deletes
        router.api("delete_baby_picture", req -> {
            Store.Holder h = adminHolder(req, req.needLong("holderId"));
            Set<String> ids = ids(req.need("fileIds"));
            photos.removeIf(p -> p.imei.equals(h.imei) && ids.contains(p.fileId));
            return Reply.ok();
        });

        // the admin shares the holder's photos (fileIds "[a,b]") to the holder's space
        router.api("share_to_paipai", req -> {
            Store.Holder h = adminHolder(req, req.needLong("holderId"));
            Set<String> ids = ids(req.need("fileIds"));
            long paipaiId = spaces.computeIfAbsent(h.holderId, k -> store.nextId());
            for (Photo p : photos) {
                if (!p.imei.equals(h.imei) || !ids.contains(p.fileId) || find(paipaiId, p.fileId) != null) continue;
                Shared s = new Shared();
                s.paipaiId = paipaiId;
                s.holderId = h.holderId;
                s.photo = p;
                s.title = req.param("shareTitle") == null ? "" : req.param("shareTitle");
                s.desc = req.param("shareDesc") == null ? "" : req.param("shareDesc");
                s.order = store.nextId();
                shared.add(s);
            }
            return Reply.ok();
        });

        // viewFlag 0 nearest (the asking holder's own space first, then newest), 1 most liked, 2 newest
        router.api("get_paipai_list", req -> {
            int viewFlag = (int) req.needLong("viewFlag");
            long own = req.param("holderId") == null ? 0 : req.needLong("holderId");
            String space = req.param("paipaiId");
            Comparator<Shared> newest = Comparator.comparingLong((Shared s) -> s.order).reversed();
            Comparator<Shared> order = newest;
            if (viewFlag == 0) {
                order = Comparator.comparing((Shared s) -> s.holderId != own).thenComparing(newest);
            } else if (viewFlag == 1) {
                order = Comparator.comparingInt((Shared s) -> -s.likes.size())
                        .thenComparingInt(s -> -s.views).thenComparing(newest);
            }
            List<Shared> all = new ArrayList<>();
            for (Shared s : shared) {
                if (space == null || space.isEmpty() || space.equals(String.valueOf(s.paipaiId))) all.add(s);
            }
            all.sort(order);
            List<Object> list = new ArrayList<>();
            for (Shared s : page(all, req)) list.add(showBean(req, s, own));
            return Reply.ok(list);
        });

        router.api("get_paipai_show_top_list", req -> {
            List<Object> list = new ArrayList<>();
            for (Banner b : banners) {
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("picUrl", url(req, b.image));
                o.put("title", b.title);
                o.put("url", b.page == null ? "" : url(req, b.page));
                list.add(o);
            }
            return Reply.ok(list);
        });

        // a space's photos, newest first
        router.api("get_baby_zone_list", req -> {
            long paipaiId = req.needLong("paipaiId");
            List<Shared> all = new ArrayList<>();
            for (Shared s : shared) if (s.paipaiId == paipaiId) all.add(s);
            all.sort(Comparator.comparingLong((Shared s) -> s.order).reversed());
            List<Object> list = new ArrayList<>();
            for (Shared s : page(all, req)) {
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("fileId", s.photo.fileId);
                o.put("url", url(req, s.photo.file));
                o.put("desc", s.desc);
                o.put("paipaiId", s.paipaiId);
                o.put("spaceAdmin", store.holderById(s.holderId).adminId == req.member.id);
                list.add(o);
            }
            return Reply.ok(list);
        });

        router.api("delete_paipai_picture", req -> {
            Shared s = needShared(req);
            adminHolder(req, s.holderId);
            shared.remove(s);
            return Reply.ok();
        });

        router.api("favor_show_picture", req -> {
            Shared s = needShared(req);
            if (!s.likes.add(req.member.id)) throw new Reply.Failure(ALREADY_LIKED, "already liked");
            return Reply.ok();
        });

        router.api("view_single_picture", req -> {
            needShared(req).views++;
            return Reply.ok();
        });

        // the home tab's strip: photos since lastViewTime and the four newest
        router.api("get_recommend", req -> {
            Store.Holder h = store.followedHolder(req.member, req.needLong("holderId"));
            long lastViewTime = req.needLong("lastViewTime");
            int updated = 0;
            List<String> newest = new ArrayList<>();
            for (Photo p : photos) {
                if (!p.imei.equals(h.imei)) continue;
                if (p.uploadTime > lastViewTime) updated++;
                if (newest.size() < 4) newest.add(url(req, p.file));
            }
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("holderId", h.holderId);
            o.put("fileUpdateNum", updated);
            o.put("fileList", newest);
            return Reply.ok(o);
        });
    }

    /** A day as the app's BabyPictureBean: the first {@code rows} of the given photos (newest first). */
    private Map<String, Object> day(Request req, Store.Holder h, String day, int dayNum, List<Photo> list, int rows) {
        List<Object> files = new ArrayList<>();
        for (Photo p : list.subList(0, Math.min(rows, list.size()))) {
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("fileId", p.fileId);
            f.put("url", url(req, p.file));
            f.put("thumbnailUrl", url(req, p.file));
            f.put("uploadTime", p.uploadTime);
            files.add(f);
        }
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("day", day);
        o.put("dayNum", dayNum);
        o.put("dayMoreFlag", list.size() > rows ? 1 : 0);
        o.put("upvote", dayLikes.getOrDefault(h.holderId + "/" + day, Set.of()).contains(req.member.id));
        o.put("fileList", files);
        return o;
    }

    /** A shared photo as the app's PaipaiPictureBean. */
    private Map<String, Object> showBean(Request req, Shared s, long own) {
        Store.Holder h = store.holderById(s.holderId);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("paipaiId", String.valueOf(s.paipaiId));
        o.put("fileId", s.photo.fileId);
        o.put("url", url(req, s.photo.file));
        o.put("thumbnailUrl", url(req, s.photo.file));
        o.put("title", s.title);
        o.put("desc", s.desc);
        o.put("name", h.holderName);
        o.put("avatar", h.avatar.isEmpty() ? "" : req.root + "file/" + h.avatar);
        o.put("age", h.birthday.isEmpty() ? 0 : Period.between(LocalDate.parse(h.birthday), LocalDate.now()).getYears());
        o.put("zanNum", s.likes.size());
        o.put("upvote", s.likes.contains(req.member.id));
        o.put("userSpace", s.holderId == own);
        return o;
    }

    /** Page "page" (from 1) of "rows" items. */
    private static <T> List<T> page(List<T> all, Request req) {
        int page = (int) req.needLong("page"), rows = (int) req.needLong("rows");
        int from = Math.min(all.size(), Math.max(0, (page - 1) * rows));
        return all.subList(from, Math.min(all.size(), from + rows));
    }

    private Store.Holder adminHolder(Request req, long holderId) {
        Store.Holder h = store.followedHolder(req.member, holderId);
        if (h.adminId != req.member.id) throw new Reply.Failure(Reply.BAD_REQUEST, "only the admin may do this");
        return h;
    }

    private static Set<String> ids(String fileIds) {
        Set<String> ids = new HashSet<>();
        for (String id : fileIds.replace("[", "").replace("]", "").split(",")) {
            if (!id.trim().isEmpty()) ids.add(id.trim());
        }
        return ids;
    }

    private Shared find(long paipaiId, String fileId) {
        for (Shared s : shared) if (s.paipaiId == paipaiId && s.photo.fileId.equals(fileId)) return s;
        return null;
    }

    private Shared needShared(Request req) {
        Shared s = find(req.needLong("paipaiId"), req.need("fileId"));
        if (s == null) throw new Reply.Failure(Reply.BAD_REQUEST, "no such picture in the show");
        return s;
    }
}
