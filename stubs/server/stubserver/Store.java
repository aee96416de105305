/*
 * State and endpoints of the stand-in for the app's own server (not available); see StubServer.
 * JSON field names are the Java field names of the app's entity classes.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

class Store {
    /** A shared wall can be deleted by its owner up to this long after it was shared (else "tooLong"). */
    static final long DELETE_LIMIT_MS = 24L * 60 * 60 * 1000;
    static final int THUMB_SIZE = 240;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    static final class Wall {
        String id, uid, sid, shareWord, shareWhere, shareDateTime;
        long time;
        final Set<String> targets = new LinkedHashSet<>();
        final Set<String> notified = new LinkedHashSet<>();
        final List<Map<String, Object>> items = new ArrayList<>();
    }

    private final Map<String, JsonObject> users = new LinkedHashMap<>(), schools = new LinkedHashMap<>(),
            classes = new LinkedHashMap<>(), students = new LinkedHashMap<>();
    private final JsonObject data;
    private final Path uploadDir;
    private final String base;
    final Map<String, String> codes = new HashMap<>();
    private final Map<String, Wall> walls = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> inbox = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Store(JsonObject data, Path uploadDir, String base) {
        this.data = data;
        this.uploadDir = uploadDir;
        this.base = base;
        index("users", "uid", users);
        index("schools", "sid", schools);
        index("classes", "classid", classes);
        index("students", "childInfoID", students);
    }

    private void index(String list, String key, Map<String, JsonObject> into) {
        for (JsonElement e : data.getAsJsonArray(list)) into.put(s(e.getAsJsonObject(), key), e.getAsJsonObject());
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static List<String> list(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        if (o != null && o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) out.add(e.getAsString());
        return out;
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", true);
        m.put("data", data);
        return m;
    }

    static Map<String, Object> fail(String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", false);
        m.put("msg", msg);
        return m;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String now(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    private static <T> List<T> page(List<T> all, StubServer.Req q, int defaultSize) {
        int size = q.i("txbPageSize", defaultSize), from = (q.i("page_number", 1) - 1) * size;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
    }

    // ---------------------------------------------------------------- routing

    /** The JSON answer of an API path, or null when the path is not an API path. */
    Object api(String path, StubServer.Req q) {
        JsonObject user = users.get(q.p("uid"));
        switch (path) {
            case "/action/common.ashx": return action(q, user);
            case "/api/account/area.html": return ok(areas(q.p("id")));
            case "/api/account/": return user == null ? fail("noUser") : ok(accountInfo(user));
            case "/api/account/function.html":
                JsonElement menu = user == null ? null : data.getAsJsonObject("menu").get(s(user, "userType"));
                return ok(menu == null ? new JsonArray() : menu);
            case "/api/account/myPhotoWall.html": return ok(myWalls(q.p("uid")));
            case "/api/account/photoWallDetail.html":
                Wall w = walls.get(q.p("id"));
                return ok(w == null ? List.of() : page(w.items, q, 15));
            case "/api/student/shareTarget.html": return ok(shareTargets(walls.get(q.p("id"))));
            case "/api/student/class.html":
                return ok(classesOf(user).stream().map(c -> map("classid", s(c, "classid"), "className", s(c, "className"))).collect(Collectors.toList()));
            case "/api/student/list.html": return ok(classesWithStudents(user));
            case "/api/student/": return ok(page(studentList(user, q.p("classid"), q.p("key")), q, 15));
            case "/api/student/sharePhotoWall.html": return ok(page(sharedToChild(q.p("cid")), q, 10));
            case "/api/photoWall/default.html": return ok(page(publicWall(user == null ? q.p("sid") : s(user, "sid")), q, 10));
            case "/api/message/":
                List<Map<String, Object>> msgs = inbox.remove(q.p("uid"));
                return ok(msgs == null ? List.of() : msgs);
            case "/api/app/version.html": return ok(version());
            default: return null;
        }
    }

    /** Actions that need the user's authCode. */
    private static final Set<String> NEED_AUTH = Set.of("changePassword", "editAccountInfo", "editChildInfo", "sharePhotoWall");

    private Object action(StubServer.Req q, JsonObject user) {
        String action = q.p("action");
        if (NEED_AUTH.contains(action) && (user == null || !s(user, "authCode").equals(q.p("authCode")))) return fail("authCode_wrong");
        switch (action) {
            case "login": return login(q.p("loginName"), q.p("password"));
            case "sendValidateCode": return sendCode(q.p("mobilenumber"));
            case "findPassword": return findPassword(q.p("mobilenumber"), q.p("vcode"), q.p("password"));
            case "deleteShareFile": return deleteWall(q.p("uid"), q.p("id"));
            case "changePassword": return changePassword(user, q.p("oldPassword"), q.p("password"));
            case "editAccountInfo": return editAccount(user, q);
            case "editChildInfo": return editChild(q.p("cid"), q.p("mobile"));
            case "sharePhotoWall": return share(user, q);
            default: return fail("unknownAction");
        }
    }

    // ---------------------------------------------------------------- account

    private Object login(String loginName, String password) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonObject u : users.values()) {
            if (!loginName.isEmpty() && loginName.equals(s(u, "mobilenumber")) && password.equals(s(u, "password")))
                rows.add(map("uid", s(u, "uid"), "authCode", s(u, "authCode"), "username", s(u, "username"), "email", s(u, "email"),
                        "mobilenumber", s(u, "mobilenumber"), "userType", s(u, "userType"), "schoolShortName", schoolName(s(u, "sid")),
                        "photo", s(u, "photo"), "nickname", s(u, "nickname"), "openID", s(u, "openID"), "sid", s(u, "sid")));
        }
        return rows.isEmpty() ? fail("loginName_or_password_wrong") : ok(rows);
    }

    private String schoolName(String sid) {
        return s(schools.get(sid), "schoolShortName");
    }

    private List<JsonObject> usersByMobile(String mobile) {
        return users.values().stream().filter(u -> !mobile.isEmpty() && mobile.equals(s(u, "mobilenumber"))).collect(Collectors.toList());
    }

    private Object sendCode(String mobile) {
        if (usersByMobile(mobile).isEmpty()) return fail("mobilenumber_not_exist");
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(mobile, code);
        System.out.println("[stub server] SMS to " + mobile + ": 您的验证码是" + code + "，请在页面中输入以重置密码。");
        return ok("send_success");
    }

    private Object findPassword(String mobile, String vcode, String password) {
        if (vcode.isEmpty() || !vcode.equals(codes.get(mobile))) return fail("vcode_wrong");
        for (JsonObject u : usersByMobile(mobile)) u.addProperty("password", password);
        return ok("edit_success");
    }

    /** One password per login name (mobile): it is changed on every school record of that mobile. */
    private Object changePassword(JsonObject user, String oldPassword, String password) {
        if (!oldPassword.equals(s(user, "password"))) return fail("oldPassword_wrong");
        for (JsonObject u : usersByMobile(s(user, "mobilenumber"))) u.addProperty("password", password);
        user.addProperty("password", password);
        return ok("edit_success");
    }

    private Object editAccount(JsonObject user, StubServer.Req q) {
        for (String key : new String[]{"nickname", "mobilenumber", "provinceName", "cityName", "countiesName"})
            if (q.params.containsKey(key)) user.addProperty(key, q.p(key));
        if (q.params.containsKey("photo")) {
            byte[] img;
            try { // Base64 image, maybe with a "data:...," prefix; a '+' turned into ' ' by a plain form decode is mended
                img = Base64.getMimeDecoder().decode(q.p("photo").substring(q.p("photo").indexOf(',') + 1).replace(' ', '+'));
            } catch (IllegalArgumentException e) {
                return fail("photo_wrong");
            }
            if (img.length == 0) return fail("photo_wrong");
            boolean png = img.length > 3 && img[1] == 'P' && img[2] == 'N' && img[3] == 'G';
            String path = "/upload/u/" + s(user, "uid") + "_" + System.currentTimeMillis() + (png ? ".png" : ".jpg");
            write(path, img);
            user.addProperty("photo", path);
        }
        return ok("edit_success");
    }

    private Map<String, Object> accountInfo(JsonObject u) {
        return map("photo", s(u, "photo"), "username", s(u, "username"), "mobilenumber", s(u, "mobilenumber"),
                "nickName", s(u, "nickname"), "nickname", s(u, "nickname"), "provinceName", s(u, "provinceName"),
                "cityName", s(u, "cityName"), "countiesName", s(u, "countiesName"));
    }

    private List<Map<String, Object>> areas(String parentId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("areas")) {
            JsonObject a = e.getAsJsonObject();
            if (parentId.equals(s(a, "parentId"))) out.add(map("id", s(a, "id"), "name", s(a, "name")));
        }
        return out;
    }

    private Map<String, Object> version() {
        JsonObject v = data.getAsJsonObject("version");
        String file = s(v, "file");
        return map("versionCode", v.get("versionCode").getAsInt(), "versionName", s(v, "versionName"), "desc", s(v, "desc"),
                "isForceUpdate", s(v, "isForceUpdate"), "file", file.startsWith("/") ? base + file : file);
    }

    // ---------------------------------------------------------------- classes and students

    /** A teacher's classes and the classes of a parent's children, in data order. */
    private List<JsonObject> classesOf(JsonObject user) {
        Set<String> ids = new LinkedHashSet<>(list(user, "classes"));
        for (String cid : list(user, "children")) ids.add(s(students.get(cid), "classId"));
        return classes.values().stream().filter(c -> ids.contains(s(c, "classid"))).collect(Collectors.toList());
    }

    /** Students of a teacher's classes plus a parent's own children. */
    private List<JsonObject> visibleStudents(JsonObject user) {
        Set<String> cls = new LinkedHashSet<>(list(user, "classes"));
        List<String> children = list(user, "children");
        return students.values().stream().filter(st -> cls.contains(s(st, "classId")) || children.contains(s(st, "childInfoID")))
                .collect(Collectors.toList());
    }

    private List<Map<String, Object>> classesWithStudents(JsonObject user) {
        List<JsonObject> visible = visibleStudents(user);
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject c : classesOf(user)) {
            List<Map<String, Object>> members = visible.stream().filter(st -> s(st, "classId").equals(s(c, "classid")))
                    .map(st -> map("childinfoid", s(st, "childInfoID"), "childname", s(st, "childName"))).collect(Collectors.toList());
            out.add(map("classid", s(c, "classid"), "className", s(c, "className"), "count", members.size(), "students", members));
        }
        return out;
    }

    private List<JsonObject> studentList(JsonObject user, String classid, String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject st : visibleStudents(user)) {
            if (!classid.isEmpty() && !classid.equals(s(st, "classId"))) continue;
            if (!key.isEmpty() && !s(st, "childName").contains(key)) continue;
            JsonObject c = st.deepCopy(), cls = classes.get(s(st, "classId"));
            for (String f : new String[]{"childSex", "currentAge", "parentName", "parentMobile", "currentProvince", "currentCity", "currentCounties"})
                if (!c.has(f)) c.addProperty(f, "");
            if (!c.has("childPhoto")) c.addProperty("childPhoto", "/files/child.png");
            c.addProperty("className", s(cls, "className"));
            c.addProperty("schoolId", s(cls, "sid"));
            c.addProperty("schoolName", schoolName(s(cls, "sid")));
            out.add(c);
        }
        return out;
    }

    private Object editChild(String cid, String mobile) {
        JsonObject st = students.get(cid);
        if (st == null) return fail("noChild");
        st.addProperty("parentMobile", mobile);
        return ok("edit_success");
    }

    // ---------------------------------------------------------------- walls

    /** One request per item; the first one for a pwid makes the wall. New targets' parents get a message. */
    private Object share(JsonObject user, StubServer.Req q) {
        if (q.files.isEmpty()) return fail("noFile");
        String pwid = q.p("pwid").isEmpty() ? newId() : q.p("pwid");
        Wall w = walls.get(pwid);
        if (w == null) {
            w = new Wall();
            w.id = pwid;
            w.uid = s(user, "uid");
            w.sid = q.p("sid").isEmpty() ? s(user, "sid") : q.p("sid");
            w.shareWord = q.p("shareWord");
            w.shareWhere = q.p("shareWhere").isEmpty() ? "square" : q.p("shareWhere");
            w.time = System.currentTimeMillis();
            w.shareDateTime = now(w.time, "yyyy-MM-dd HH:mm:ss");
            walls.put(pwid, w);
        } else if (!w.uid.equals(s(user, "uid"))) {
            return fail("noPower");
        }
        for (String cid : q.p("cid").split(",")) if (students.containsKey(cid.trim())) w.targets.add(cid.trim());
        notifyParents(w, user);
        int type = q.i("contentType", 1);
        for (StubServer.Upload f : q.files) w.items.add(storeItem(w, f, type, q));
        return ok("share_success");
    }

    private Map<String, Object> storeItem(Wall w, StubServer.Upload f, int type, StubServer.Req q) {
        String id = newId(), ext = type == 2 ? ".mp4" : type == 3 ? ".mp3" : ".jpg";
        for (String n : new String[]{q.p("fileOriginOnLocal"), f.filename(), f.name()}) {
            int dot = n == null ? -1 : n.lastIndexOf('.');
            if (dot >= 0 && dot > n.lastIndexOf('/') && n.length() - dot <= 5) {
                ext = n.substring(dot).toLowerCase();
                break;
            }
        }
        String origin = "/upload/o/" + id + ext, thumb = origin;
        write(origin, f.data());
        if (type == 1 && thumbnail(f.data(), "/upload/t/" + id + ".jpg")) thumb = "/upload/t/" + id + ".jpg";
        String shot = q.p("shootingDateTime").isEmpty() ? w.shareDateTime : q.p("shootingDateTime");
        return map("id", id, "pid", w.id, "sid", w.sid, "uid", w.uid, "contentType", type, "fileOriginOnServer", origin,
                "fileThumbOnServer", thumb, "fileOriginOnLocal", "", "shootingDateTime", shot, "shootingMode", "",
                "uploadDateTime", now(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"), "contentSize", f.data().length,
                "uploadStatus", 1, "shareStatus", 1, "isShareing", 0);
    }

    /** The stored file of an /upload/... path, its folder made. */
    private Path uploadFile(String path) throws IOException {
        Path f = uploadDir.resolve(path.substring("/upload/".length()));
        Files.createDirectories(f.getParent());
        return f;
    }

    private void write(String path, byte[] bytes) {
        try {
            Files.write(uploadFile(path), bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A JPEG at most THUMB_SIZE on its longer side; false when the bytes are no image ImageIO reads. */
    private boolean thumbnail(byte[] image, String path) {
        try {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(image));
            if (src == null) return false;
            double k = Math.min(1.0, (double) THUMB_SIZE / Math.max(src.getWidth(), src.getHeight()));
            int w = Math.max(1, (int) Math.round(src.getWidth() * k)), h = Math.max(1, (int) Math.round(src.getHeight() * k));
            BufferedImage t = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = t.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(src, 0, 0, w, h, Color.WHITE, null);
            g.dispose();
            return ImageIO.write(t, "jpg", uploadFile(path).toFile());
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** Queues one message for each parent user of the wall's students who has not had one for this wall; newest
     *  first, as the app notifies element 0 and stamps it with the time it arrived. */
    private void notifyParents(Wall w, JsonObject owner) {
        for (String cid : w.targets) {
            for (JsonObject parent : users.values()) {
                if (!list(parent, "children").contains(cid) || !w.notified.add(s(parent, "uid"))) continue;
                String text = s(owner, "username") + "给" + s(students.get(cid), "childName") + "分享了新内容"
                        + (w.shareWord.isEmpty() ? "" : "：" + w.shareWord);
                inbox.computeIfAbsent(s(parent, "uid"), k -> new ArrayList<>()).add(0, map("id", newId(), "message", text,
                        "sound", "", "param", w.id, "module", "photoWall", "createDate", String.valueOf(System.currentTimeMillis())));
            }
        }
    }

    private List<Wall> newestFirst() {
        List<Wall> all = new ArrayList<>(walls.values());
        Collections.reverse(all);
        return all;
    }

    /** A MyPhotoWallEntity row. */
    private Map<String, Object> wallRow(Wall w) {
        Map<String, Object> first = w.items.isEmpty() ? Map.of() : w.items.get(0);
        List<JsonObject> kids = w.targets.stream().map(students::get).collect(Collectors.toList());
        return map("id", w.id, "uid", w.uid, "childId", String.join(",", w.targets),
                "childName", kids.stream().map(k -> s(k, "childName")).collect(Collectors.joining(",")),
                "schoolShortName", schoolName(w.sid),
                "className", kids.stream().map(k -> s(classes.get(s(k, "classId")), "className")).distinct().collect(Collectors.joining(",")),
                "shareMode", "1", "shareDate", w.shareDateTime.substring(0, 10), "shareDateTime", w.shareDateTime,
                "shareWord", w.shareWord, "shareRemark", "", "fileThumbOnServer", first.getOrDefault("fileThumbOnServer", ""),
                "fileOriginOnLocal", "", "fileOriginOnServer", first.getOrDefault("fileOriginOnServer", ""),
                "contentType", first.getOrDefault("contentType", 1), "photoCount", w.items.size(), "shareStatus", 1,
                "shanreCount", w.targets.size());
    }

    /** The home tab: the user's own walls shared to students (a square-only share makes no home row in the app either). */
    private List<Map<String, Object>> myWalls(String uid) {
        return newestFirst().stream().filter(w -> w.uid.equals(uid) && !w.shareWhere.equals("square")).map(this::wallRow).collect(Collectors.toList());
    }

    private List<Map<String, Object>> shareTargets(Wall w) {
        if (w == null) return List.of();
        return w.targets.stream().map(cid -> map("childName", s(students.get(cid), "childName"), "count", w.targets.size())).collect(Collectors.toList());
    }

    /** Walls shared to a student, grouped per day (ChildShareTimeEntity), newest first. */
    private List<Map<String, Object>> sharedToChild(String cid) {
        Map<String, List<Map<String, Object>>> days = new LinkedHashMap<>();
        for (Wall w : newestFirst())
            if (w.targets.contains(cid)) days.computeIfAbsent(w.shareDateTime.substring(0, 10), k -> new ArrayList<>()).add(wallRow(w));
        List<Map<String, Object>> out = new ArrayList<>();
        days.forEach((day, rows) -> out.add(map("shareDate", day, "images", rows)));
        return out;
    }

    /** The school's public wall (GcEntity rows): walls shared to the square, newest first. */
    private List<Map<String, Object>> publicWall(String sid) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Wall w : newestFirst()) {
            if (!w.sid.equals(sid) || !(w.shareWhere.equals("square") || w.shareWhere.equals("all"))) continue;
            out.add(map("id", w.id, "pid", w.id, "sid", w.sid, "uid", w.uid, "name", s(users.get(w.uid), "username"),
                    "shareDateTime", w.shareDateTime, "shareWord", w.shareWord,
                    "contentType", w.items.isEmpty() ? 1 : w.items.get(0).get("contentType"),
                    "photoCounts", w.items.size(), "shareStatus", 1, "images", w.items));
        }
        return out;
    }

    private Object deleteWall(String uid, String id) {
        Wall w = walls.get(id);
        if (w == null) return fail("noWall");
        if (!w.uid.equals(uid)) return fail("noPower");
        if (System.currentTimeMillis() - w.time > DELETE_LIMIT_MS) return fail("tooLong");
        walls.remove(id);
        return ok("delete_success");
    }

    // ---------------------------------------------------------------- web pages

    /** A small HTML page for each web path the app opens, or null. */
    String page(String path, StubServer.Req q) {
        switch (path) {
            case "/modules/school-register/":
                return html("学校注册", "<p>已开通的学校：</p><ul>" + schools.values().stream()
                        .map(sc -> "<li>" + esc(s(sc, "schoolShortName")) + "</li>").collect(Collectors.joining()) + "</ul><p>新学校开通请联系管理员。</p>");
            case "/modules/about-us/":
                return html("关于我们", "<p>家校照片分享，当前版本 " + esc(s(data.getAsJsonObject("version"), "versionName")) + "。</p>");
            case "/api/base/share/":
                return html("软件分享", "<p>扫码或点击下载客户端：</p><p><a href=\"" + esc((String) version().get("file")) + "\">下载</a></p>");
            case "/modules/manage/default.html": {
                JsonObject u = users.get(q.p("uid"));
                if (u == null) return html("管理功能", "<p>未登录</p>");
                StringBuilder b = new StringBuilder("<p>" + esc(schoolName(s(u, "sid"))) + " · " + esc(s(u, "username")) + "</p><ul>");
                List<JsonObject> visible = visibleStudents(u);
                for (JsonObject c : classesOf(u))
                    b.append("<li>").append(esc(s(c, "className"))).append("：")
                            .append(visible.stream().filter(st -> s(st, "classId").equals(s(c, "classid"))).count()).append("人</li>");
                return html("管理功能", b + "</ul>");
            }
            case "/modules/query/default.html": {
                String key = q.p("serchBox");
                String found = key.isEmpty() ? "" : students.values().stream().filter(st -> s(st, "childName").contains(key))
                        .map(st -> "<li>" + esc(s(st, "childName")) + "</li>").collect(Collectors.joining());
                return html("搜索", "<p>搜索：" + esc(key) + "</p><ul>" + found + "</ul>");
            }
            default: return null;
        }
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
