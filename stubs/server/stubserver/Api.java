/*
 * Stand-in for the app's own server (test support, not part of the app): the endpoints of the
 * app's ApiService, paths relative to /api/V2/, each answered in the app's envelope ("code", "error" and the
 * payload fields, snake_case keys as the app's Gson reads them) from stubserver/data.json and the state kept
 * in StubServer. Calls outside the catalogue need a valid User-Key header: a missing or unknown key answers
 * 408, an expired one 423 (the app then fetches a new key from user_key). Picture making returns the uploaded
 * picture itself; polled tasks answer "in progress" once (482, or 480 "制作未完成" for the wedding poll).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import stubserver.StubServer.Order;
import stubserver.StubServer.Serial;
import stubserver.StubServer.Task;
import stubserver.StubServer.Upload;
import stubserver.StubServer.User;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Routes each request to the first registered handler whose method and path segments match, and
 * answers in the app's envelope. Handler failures travel as Fail exceptions that call turns into
 * error envelopes. All state lives in the StubServer passed to the constructor: users, accounts,
 * uploads, tasks, serials, orders, prints and the parsed data.json. A typical flow is user_key, an
 * upload address, making or a serial number, ele_order, payment parameters, the Huawei callback
 * marking the order paid, then printing.
 */
final class Api {

    /**
     * The HTTP status to send and the JSON body. Envelope failures from handlers still go out with
     * status 200; only unmatched paths (404) and bodies that are not JSON (400) get another
     * status.
     */
    static final class Reply {
        final int status;
        final JsonObject body;

        Reply(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }
    }

    /** A reply in the envelope with a code other than 200. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        /**
         * Sent as the envelope's "code"; the exception message becomes its "error" text.
         */
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Handler {
        JsonObject handle(Call c);
    }

    /**
     * One matched request: path variables named by the route's {braces}, the query map as given,
     * the body as a JSON object, and the User only on USER routes (null on OPEN ones).
     */
    static final class Call {
        final Map<String, String> path = new LinkedHashMap<>();
        Map<String, String> query;
        JsonObject body;
        User user;

        String p(String name) {
            return path.get(name);
        }
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final boolean needsUser;
        final Handler handler;

        Route(String method, String pattern, boolean needsUser, Handler handler) {
            this.method = method;
            // "specs/{keyword}" becomes ["specs", "{keyword}"]; a segment in braces captures any
            // decoded text, and the others must match exactly.
            this.parts = pattern.split("/");
            this.needsUser = needsUser;
            this.handler = handler;
        }
    }

    /**
     * Values for needsUser, so registrations read as OPEN or USER.
     */
    private static final boolean OPEN = false, USER = true;
    private final StubServer s;
    private final List<Route> routes = new ArrayList<>();

    Api(StubServer server) {
        this.s = server;
        // Registration order is match order. GET wedding_photo/spec is registered here, ahead of
        // wedding_photo/{task_id} in making(), so "spec" is never taken as a task id.
        catalogue();
        account();
        making();
        orders();
        payAndPrint();
    }

    private void on(String method, String pattern, boolean needsUser, Handler handler) {
        routes.add(new Route(method, pattern, needsUser, handler));
    }

    /**
     * rel is the path below /api/V2/ with no leading slash. A leading slash yields an empty first
     * segment that matches no route. String.split drops trailing empty segments, so "clothes/"
     * matches "clothes".
     */
    Reply call(String method, String rel, Map<String, String> query, Map<String, String> headers, byte[] raw) {
        String[] parts = rel.split("/");
        for (Route route : routes) {
            // The segment count must be equal, so "cutout_beauty_cut/async" (2) and
            // "cutout_beauty_cut/async/{task_id}" (3) never compete.
            if (!route.method.equals(method) || route.parts.length != parts.length) continue;
            Call c = new Call();
            boolean match = true;
            for (int i = 0; i < parts.length && match; i++) {
                // Each segment is URL-decoded before comparing or capturing, so "%E7%BB%93" style
                // text reaches handlers as characters, and '+' becomes a space.
                String seg = URLDecoder.decode(parts[i], StandardCharsets.UTF_8);
                String want = route.parts[i];
                if (want.startsWith("{")) c.path.put(want.substring(1, want.length() - 1), seg);
                else match = want.equals(seg);
            }
            if (!match) continue;
            c.query = query;
            // The body is parsed only after a route matches, so an unknown path answers 404 even
            // with a broken body. An empty body, a JSON array or a primitive all become an empty
            // object.
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            try {
                JsonElement e = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
                c.body = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new Reply(400, error(400, "请求内容不是 JSON"));
            }
            try {
                // The user key is checked after the body parses, so an invalid body answers 400
                // before any 408/423. Exceptions other than Fail, such as a JsonNull read as a
                // string, are not caught here and reach the caller of call.
                if (route.needsUser) c.user = user(headers.get("User-Key"));
                return new Reply(200, route.handler.handle(c));
            } catch (Fail f) {
                return new Reply(200, error(f.code, f.getMessage()));
            }
        }
        return new Reply(404, error(404, "接口不存在: " + method + " " + rel));
    }

    private User user(String key) {
        // A missing header and an unknown key both give 408. An expired key gives 423 and stays in
        // s.users until a cancellation removes it.
        User user = key == null ? null : s.users.get(key);
        if (user == null) throw new Fail(408, "用户不存在，请重新获取");
        if (user.expiresAt < System.currentTimeMillis()) throw new Fail(423, "用户已过期，请重新获取");
        return user;
    }

    // ---------------------------------------------------------------- catalogue (no user key needed)

    private void catalogue() {
        on("GET", "version_check", OPEN, c -> merge(ok(), s.data.getAsJsonObject("version")));
        on("GET", "phonenumber", OPEN, c -> merge(ok(), s.data.getAsJsonObject("phone_numbers")));
        on("GET", "app_switch", OPEN, c -> merge(ok(), s.data.getAsJsonObject("app_switch")));
        on("GET", "adver", OPEN, c -> {
            // The "type" query picks an array under data.json's "ads"; an absent type looks up "",
            // and an unknown type gives an empty list rather than an error.
            JsonArray ads = s.data.getAsJsonObject("ads").getAsJsonArray(c.query.getOrDefault("type", ""));
            return ok("result", ads == null ? new JsonArray() : ads.deepCopy());
        });
        on("GET", "faq_information", OPEN, c -> ok("result", arr("faq")));
        on("GET", "clothes", OPEN, c -> ok("result", arr("clothes")));
        on("GET", "body/specs", OPEN, c -> ok("result", arr("figure_specs")));
        on("GET", "body/background", OPEN, c -> ok("result", arr("backgrounds")));
        on("GET", "body/models", OPEN, c -> ok("result", arr("body_models")));
        on("GET", "wedding_photo/spec", OPEN, c -> {
            JsonObject data = new JsonObject();
            data.add("spec", s.data.get("wedding_spec").deepCopy());
            return ok("data", data);
        });
        on("GET", "specs/{keyword}", OPEN, c -> {
            // The search word is trimmed and lower-cased. An exact entry in keyword_specs wins;
            // otherwise the search falls back to a substring match on names.
            String word = c.p("keyword").trim().toLowerCase(Locale.ROOT);
            JsonArray list = keywordSpecs(word);
            if (list != null) return ok("result", list);
            list = new JsonArray();
            for (JsonElement e : arr("specs")) {
                JsonObject params = e.getAsJsonObject().getAsJsonObject("photo_params");
                // Names match by substring and ids only exactly. For example, the word "2" returns
                // spec 2 and every spec whose name contains "2", but not spec 12 unless its name
                // contains "2".
                if (params.get("spec_name").getAsString().toLowerCase(Locale.ROOT).contains(word)
                        || params.get("spec_id").getAsString().equals(word)) list.add(spec(params.get("spec_id").getAsInt()));
            }
            return ok("result", list);
        });
        on("GET", "specs_by_id/{spec_id}", OPEN, c -> ok("result", spec(toInt(c.p("spec_id")))));
        on("GET", "specs_group", OPEN, c -> {
            JsonArray groups = new JsonArray();
            for (JsonElement e : arr("spec_groups")) {
                JsonObject g = e.getAsJsonObject(), out = new JsonObject();
                out.add("group_name", g.get("group_name"));
                out.add("group_pic_url", g.get("group_pic_url"));
                JsonArray infos = new JsonArray();
                // Each id goes through spec(), so an id missing from "specs" fails the whole group
                // list with 404, and every entry carries the default backdrops when the spec has
                // none.
                for (JsonElement id : g.getAsJsonArray("spec_ids")) infos.add(photoParams1(spec(id.getAsInt())));
                out.add("specs_info", infos);
                groups.add(out);
            }
            return ok("result", groups);
        });
    }

    /** The specs data.json lists under a search word, or null. */
    private JsonArray keywordSpecs(String word) {
        // Lookup is by the exact already-lowercased word; null tells the caller to fall back to
        // substring search.
        JsonArray ids = s.data.getAsJsonObject("keyword_specs").getAsJsonArray(word);
        if (ids == null) return null;
        JsonArray list = new JsonArray();
        for (JsonElement id : ids) list.add(spec(id.getAsInt()));
        return list;
    }

    private JsonArray arr(String name) {
        // A deep copy, so handlers can add to or change the reply without touching the loaded
        // data.json.
        return s.data.getAsJsonArray(name).deepCopy();
    }

    private JsonObject findSpec(Integer id) {
        // A null id, as from a request without spec_id, finds nothing rather than throwing.
        if (id == null) return null;
        for (JsonElement e : s.data.getAsJsonArray("specs")) {
            if (e.getAsJsonObject().getAsJsonObject("photo_params").get("spec_id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject spec(int id) {
        JsonObject spec = findSpec(id);
        if (spec == null) throw new Fail(404, "规格不存在: " + id);
        // The copy is taken before background_color is filled in, so the default backdrops never
        // get written into data.json's spec.
        spec = spec.deepCopy();
        JsonObject params = spec.getAsJsonObject("photo_params");
        if (!params.has("background_color")) params.add("background_color", arr("backdrops"));
        return spec;
    }

    /** A spec as the group list carries it (SpecInfo). */
    private static JsonObject photoParams1(JsonObject spec) {
        // Renames some fields: format becomes photo_format and dpi becomes ppi. can_custom_text is
        // true exactly when custom_text_box_height is present; when it is absent, that field is
        // added as JSON null, since Gson stores a null element as JsonNull.
        JsonObject p = spec.getAsJsonObject("photo_params"), out = new JsonObject();
        out.add("background_color", p.get("background_color"));
        out.add("file_size", p.get("file_size"));
        out.add("photo_format", p.get("format"));
        out.add("ppi", p.get("dpi"));
        out.add("is_print", p.get("is_print"));
        out.add("mm_size", p.get("mm_size"));
        out.add("px_size", p.get("px_size"));
        out.add("spec_id", p.get("spec_id"));
        out.add("spec_name", p.get("spec_name"));
        out.addProperty("can_custom_text", p.has("custom_text_box_height"));
        out.add("custom_text_box_height", p.has("custom_text_box_height") ? p.get("custom_text_box_height") : null);
        return out;
    }

    // ---------------------------------------------------------------- user key and account

    private void account() {
        on("GET", "user_key", OPEN, c -> {
            // Each request for a key makes a fresh guest User that expires userKeyTtlMillis from
            // now. Earlier keys stay valid until their own expiry.
            User user = new User(s.newId("uk"), System.currentTimeMillis() + s.userKeyTtlMillis);
            s.users.put(user.key, user);
            JsonObject out = ok();
            out.addProperty("user_key", user.key);
            return out;
        });
        on("GET", "OAuth2/info", USER, c -> ok("result", info(c.user)));
        on("POST", "OAuth2/logout", USER, c -> {
            // Logging out unbinds only this key; orders keep their accountId, so logging in again
            // with the same credential shows them again.
            if (c.user.accountId == null) throw new Fail(400, "未登录");
            c.user.accountId = null;
            return ok();
        });
        on("POST", "OAuth2/wechat", USER, c -> login(c.user, "wechat", str(c.body, "code")));
        on("POST", "OAuth2/qq", USER, c -> login(c.user, "qq", str(c.body, "openid")));
        on("DELETE", "user/cancellation", USER, c -> {
            String account = c.user.accountId;
            // Every order this key can see is soft-deleted, including ones made under other keys
            // bound to the same account. The account and every key bound to it are then unbound,
            // and this key is removed, so later calls with it answer 408.
            for (Order o : s.orders.values()) if (owns(c.user, o)) o.deleted = true;
            if (account != null) {
                s.accounts.remove(account);
                for (User u : s.users.values()) if (account.equals(u.accountId)) u.accountId = null;
            }
            s.users.remove(c.user.key);
            return ok();
        });
        on("GET", "personal_info/excel", USER, c -> {
            // A tab-separated text sheet served as .xls: a user row, a blank line, then one row
            // per visible order, newest first.
            StringBuilder sheet = new StringBuilder("user_key\tnickname\tbound\n");
            JsonObject info = info(c.user);
            sheet.append(c.user.key).append('\t').append(info.get("nickname").getAsString()).append('\t')
                    .append(info.get("whether_bind_account").getAsBoolean()).append("\n\norder_id\tspec_name\tfee\tpaid\tcreate_time\n");
            for (Order o : visibleOrders(c.user)) {
                sheet.append(o.orderId).append('\t').append(o.specName).append('\t').append(o.fee).append('\t')
                        .append(o.paid).append('\t').append(o.createTime).append('\n');
            }
            // The file name depends only on the key, so asking again replaces the earlier sheet at
            // the same URL.
            String key = "info_" + c.user.key + ".xls";
            s.uploads.put(key, new Upload(key, sheet.toString().getBytes(StandardCharsets.UTF_8), "application/vnd.ms-excel"));
            JsonObject out = ok();
            out.addProperty("url", s.fileUrl(key));
            return out;
        });
        on("POST", "feedback", USER, c -> {
            String content = str(c.body, "content");
            // Content that is only whitespace counts as empty. The whole body is kept, not only
            // content, plus the key and the time it was received.
            if (content == null || content.trim().isEmpty()) throw new Fail(400, "反馈内容不能为空");
            JsonObject stored = c.body.deepCopy();
            stored.addProperty("user_key", c.user.key);
            stored.addProperty("received_at", StubServer.now());
            s.feedback.add(stored);
            return ok();
        });
    }

    private JsonObject login(User user, String kind, String credential) {
        // The credential is the WeChat "code" or the QQ "openid". The account id is
        // kind:credential, so the same credential always reaches the same account.
        if (credential == null || credential.isEmpty()) throw new Fail(400, "登录凭据为空");
        String id = kind + ":" + credential;
        StubServer.Account account = s.accounts.get(id);
        if (account == null) {
            // Nick ids count accounts. With no accounts yet, this gives 10000001, and substring(4)
            // puts "0001" at the end of the nickname. Removing an account on cancellation lowers
            // the count, so a later account can repeat a nick id.
            String nickId = String.valueOf(10000000 + s.accounts.size() + 1);
            account = new StubServer.Account(id, (kind.equals("qq") ? "QQ用户" : "微信用户") + nickId.substring(4),
                    s.host() + "/assets/8fb8e8.png", nickId);
            s.accounts.put(id, account);
        }
        user.accountId = id;
        // Orders made by this key while it was a guest get attached to the account. Orders already
        // attached to another account stay with it.
        for (Order o : s.orders.values()) if (o.userKey.equals(user.key) && o.accountId == null) o.accountId = id;
        return ok();
    }

    private JsonObject info(User user) {
        StubServer.Account account = user.accountId == null ? null : s.accounts.get(user.accountId);
        JsonObject r = new JsonObject();
        r.add("subscribe_privilege", new JsonObject());
        r.addProperty("balance", 0);
        r.addProperty("coupon_total", 0);
        r.addProperty("head_url", account == null ? "" : account.headUrl);
        r.addProperty("message_card", 0);
        r.addProperty("nickname", account == null ? "游客" : account.nickname);
        r.addProperty("receive_coupon_time", 0);
        r.addProperty("subscribe_expiration_time", 0);
        r.addProperty("whether_bind_account", account != null);
        r.addProperty("balance_amount", 0);
        // A guest's nick id is characters 2 to 9 of the user key, which needs the key to be at
        // least 10 characters long.
        r.addProperty("nick_id", account == null ? user.key.substring(2, 10) : account.nickId);
        return r;
    }

    // ---------------------------------------------------------------- uploads and picture making

    private void making() {
        on("GET", "multi_make_oss_url/{url_number}", USER, c -> {
            JsonArray urls = new JsonArray();
            // One fresh signed address and key per requested upload; a count of 0 or less gives an
            // empty list, and text that is not a number gives 400.
            for (int i = 0; i < toInt(c.p("url_number")); i++) urls.add(uploadAddress(new JsonObject()));
            return ok("result", urls);
        });
        on("GET", "original_oss_url", USER, c -> uploadAddress(ok()));
        on("POST", "origin_beauty_async", USER, c -> newTask("origin_beauty", upload(str(c.body, "key"))));
        on("GET", "origin_beauty_result", USER, c -> {
            Task t = poll(c.query.get("task_id"), "origin_beauty");
            // The first poll of a task answers 482, and every later poll returns the result. The
            // result is the uploaded picture itself, under its own key.
            if (t.polls == 1) return error(482, "图片制作中");
            JsonObject out = ok();
            out.addProperty("pic_name", t.key);
            out.addProperty("pic_url", s.fileUrl(t.key));
            return out;
        });
        on("POST", "cutout_beauty_cut", USER, c -> algorithmResult(cutoutUpload(c.body)));
        on("POST", "cutout_beauty_cut/async", USER, c -> newTask("cutout", cutoutUpload(c.body)));
        on("GET", "cutout_beauty_cut/async/{task_id}", USER, c -> {
            Task t = poll(c.p("task_id"), "cutout");
            // Same two-step polling as origin_beauty; the result is built from the stored upload
            // at poll time.
            return t.polls == 1 ? error(482, "图片制作中") : algorithmResult(s.uploads.get(t.key));
        });
        on("POST", "wedding_photo", USER, c -> {
            Upload u = upload(str(c.body, "key"));
            // Spec 9999 marks the upload as a wedding picture. isPrint treats it as printable, and
            // unitPerPrinting counts wedding_spec's places for it. The mark stays on the Upload,
            // so later serials built from this key inherit it.
            u.specId = 9999;
            u.specName = "结婚照";
            return newTask("wedding", u);
        });
        on("GET", "wedding_photo/{task_id}", USER, c -> {
            Task t = poll(c.p("task_id"), "wedding");
            // Unlike the other polls, the in-progress answer here uses code 480.
            if (t.polls == 1) return error(480, "制作未完成，请稍候");
            JsonObject r = new JsonObject();
            r.addProperty("image_url", s.fileUrl(t.key));
            r.addProperty("not_fair_image_url", s.fileUrl(t.key));
            return ok("result", r);
        });
        on("POST", "body/pic", USER, c -> {
            Upload u = upload(str(c.body, "key"));
            // spec_id is compared as a string with the figure_specs entries, so a body sending 3
            // or "3" both match an entry whose spec_id reads "3". The upload's spec is then
            // overwritten with the figure spec.
            JsonObject figure = figureSpec(str(c.body, "spec_id"));
            u.specId = figure.get("spec_id").getAsInt();
            u.specName = figure.get("name").getAsString();
            JsonObject r = new JsonObject();
            r.addProperty("pose_pic", s.fileUrl(u.key));
            return ok("result", r);
        });
        on("POST", "cutout_beauty_cut/serial_number", USER, c -> {
            Integer specId = toInteger(c.body.get("spec_id"));
            // A given spec_id must exist in "specs" (404 otherwise) and supplies the name. Without
            // one, serial() falls back to the spec recorded on the first picture.
            return serial(c.body, specId, specId == null ? null : spec(specId).getAsJsonObject("photo_params").get("spec_name").getAsString());
        });
        on("POST", "wedding_photo/serial_number", USER, c -> {
            Task t = s.tasks.get(str(c.body, "task_id"));
            // Only tasks of kind wedding count, and the task need not have been polled to
            // completion first.
            if (t == null || !t.kind.equals("wedding")) throw new Fail(404, "任务不存在: " + str(c.body, "task_id"));
            Upload u = upload(t.key);
            return ok("result", serialJson(newSerial(Collections.singletonList(u.key), u.specId, u.specName)));
        });
        on("POST", "body/serial_number", USER, c -> {
            String specId = str(c.body, "spec_id");
            JsonObject figure = specId == null ? null : figureSpec(specId);
            return serial(c.body, figure == null ? null : figure.get("spec_id").getAsInt(),
                    figure == null ? null : figure.get("name").getAsString());
        });
        on("POST", "photos/background", USER, c -> {
            Upload u = upload(str(c.body, "key"));
            Serial serial = newSerial(Collections.singletonList(u.key), u.specId, u.specName);
            JsonObject r = serialJson(serial);
            // The background reply keeps only serial_number and url.
            r.remove("url_print");
            return ok("result", r);
        });
        on("POST", "check_specification", USER, c -> check(c.body));
    }

    /** [into] with the signed address of a new picture upload and the picture's key. */
    private JsonObject uploadAddress(JsonObject into) {
        String key = s.newId("img");
        // The key is returned together with the address so the app can name the picture in later
        // calls; it only appears in s.uploads once something is stored under it.
        into.addProperty("url", s.signedUploadUrl(key));
        into.addProperty("key", key);
        return into;
    }

    private Upload upload(String key) {
        // A null key, as when the body lacks the field, gives the same 404 as an unknown key.
        Upload u = key == null ? null : s.uploads.get(key);
        if (u == null) throw new Fail(404, "图片不存在: " + key);
        return u;
    }

    private JsonObject picture(Upload u) {
        JsonObject r = new JsonObject();
        r.addProperty("key", u.key);
        r.addProperty("image_url", s.fileUrl(u.key));
        return r;
    }

    /** The picture of an AlgorithmRequest, noting the spec it is made for (user_size, or custom_params). */
    private Upload cutoutUpload(JsonObject body) {
        Upload u = upload(str(body, "key"));
        JsonElement custom = body.get("custom_params");
        Integer size = toInteger(body.get("user_size"));
        // user_size wins when nonzero and must name an existing spec. Otherwise a custom_params
        // object sets spec 0 with its own spec_name. With neither, the upload keeps whatever spec
        // it had.
        if (size != null && size != 0) {
            JsonObject spec = spec(size);
            u.specId = size;
            u.specName = spec.getAsJsonObject("photo_params").get("spec_name").getAsString();
        } else if (custom != null && custom.isJsonObject()) {
            u.specId = 0;
            u.specName = str(custom.getAsJsonObject(), "spec_name");
        }
        return u;
    }

    private JsonObject algorithmResult(Upload u) {
        JsonObject out = ok();
        // The picture's raw bytes go out as Base64, alongside a one-element result list pointing
        // at the same stored file.
        out.addProperty("beauty_intermediate_result", Base64.getEncoder().encodeToString(u.bytes));
        JsonArray result = new JsonArray();
        result.add(picture(u));
        out.add("result", result);
        return out;
    }

    private JsonObject newTask(String kind, Upload u) {
        Task t = new Task(s.newId("task"), kind, u.key);
        s.tasks.put(t.id, t);
        JsonObject out = ok();
        out.addProperty("task_id", t.id);
        return out;
    }

    private Task poll(String id, String kind) {
        Task t = id == null ? null : s.tasks.get(id);
        // A task of another kind counts as missing, so a wedding task id polled on the cutout path
        // gives 404. Each successful poll raises the count that the handlers compare with 1.
        if (t == null || !t.kind.equals(kind)) throw new Fail(404, "任务不存在: " + id);
        t.polls++;
        return t;
    }

    private JsonObject figureSpec(String id) {
        for (JsonElement e : s.data.getAsJsonArray("figure_specs")) {
            // Ids are compared as strings; a null id matches nothing and falls through to the 404.
            if (e.getAsJsonObject().get("spec_id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        throw new Fail(404, "规格不存在: " + id);
    }

    private JsonObject serial(JsonObject body, Integer specId, String specName) {
        List<String> keys = keys(body);
        if (keys.isEmpty()) throw new Fail(400, "缺少图片");
        Upload first = upload(keys.get(0));
        // Every key is checked, not only the first, so one unknown key fails the whole request
        // with 404 before any serial is stored.
        for (String key : keys) upload(key);
        // A spec given by the caller wins; otherwise the first picture's spec and name are used,
        // even when they are null.
        Serial serial = newSerial(keys, specId != null ? specId : first.specId, specName != null ? specName : first.specName);
        return ok("result", serialJson(serial));
    }

    private Serial newSerial(List<String> keys, Integer specId, String specName) {
        // The key list is copied, so the serial does not change if the caller's list does.
        Serial serial = new Serial(s.newId("SN"), new ArrayList<>(keys), specId, specName);
        s.serials.put(serial.serialNumber, serial);
        return serial;
    }

    private JsonObject serialJson(Serial serial) {
        JsonObject r = new JsonObject();
        r.addProperty("serial_number", serial.serialNumber);
        JsonArray urls = new JsonArray();
        for (String key : serial.keys) urls.add(s.fileUrl(key));
        r.add("url", urls);
        // url_print repeats url only for printable specs; otherwise it is an empty list.
        r.add("url_print", isPrint(serial.specId) ? urls.deepCopy() : new JsonArray());
        return r;
    }

    /** The compliance check: the stored picture's pixel size, file size and format against the spec. */
    private JsonObject check(JsonObject body) {
        Upload u = upload(str(body, "image_key"));
        Integer specId = toInteger(body.get("photo_type"));
        if (specId == null) throw new Fail(400, "缺少规格");
        JsonObject p = spec(specId).getAsJsonObject("photo_params");
        BufferedImage image;
        try {
            // ImageIO.read gives null for bytes it cannot decode, so both a null and an exception
            // end in the 400 below.
            image = ImageIO.read(new ByteArrayInputStream(u.bytes));
        } catch (Exception e) {
            image = null;
        }
        if (image == null) throw new Fail(400, "无法识别的图片");
        JsonArray px = p.getAsJsonArray("px_size");
        // px_size is read as [width, height] and must match exactly. For example, spec [295, 413]
        // with a 295×413 picture passes, and 413×295 fails.
        boolean pxOk = image.getWidth() == px.get(0).getAsInt() && image.getHeight() == px.get(1).getAsInt();
        JsonArray size = p.getAsJsonArray("file_size");
        // Each bound may be absent, JSON null or empty text. With both missing, sizeOk stays null:
        // the size item is left out of spec_result, photo_check.file_size is null, and the overall
        // check ignores size.
        String min = size == null || size.get(0).isJsonNull() ? "" : size.get(0).getAsString();
        String max = size == null || size.get(1).isJsonNull() ? "" : size.get(1).getAsString();
        Boolean sizeOk = min.isEmpty() && max.isEmpty() ? null
                : (min.isEmpty() || u.bytes.length >= Integer.parseInt(min)) && (max.isEmpty() || u.bytes.length <= Integer.parseInt(max));
        String format = p.get("format").getAsString().toLowerCase(Locale.ROOT);
        // The format comes from the stored content type, not the bytes. Anything other than PNG or
        // JPEG becomes "", which fails any spec format.
        String actual = u.contentType.equals("image/png") ? "png" : u.contentType.equals("image/jpeg") ? "jpg" : "";
        // A spec format of "jpeg" also accepts a JPEG upload, which is reported as "jpg".
        boolean formatOk = format.equals(actual) || (format.equals("jpeg") && actual.equals("jpg"));
        JsonObject photoCheck = new JsonObject();
        photoCheck.addProperty("px_and_mm", pxOk);
        photoCheck.addProperty("file_size", sizeOk);
        photoCheck.addProperty("photo_format", formatOk);
        JsonArray specResult = new JsonArray();
        specResult.add(item("像素尺寸 " + image.getWidth() + "×" + image.getHeight(), pxOk));
        if (sizeOk != null) specResult.add(item("文件大小 " + u.bytes.length / 1024 + " KB", sizeOk));
        specResult.add(item("文件格式 " + actual, formatOk));
        JsonObject out = ok();
        out.addProperty("check", pxOk && formatOk && (sizeOk == null || sizeOk));
        out.add("spec_result", specResult);
        out.add("photo_check", photoCheck);
        return out;
    }

    private static JsonObject item(String key, boolean value) {
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("value", value);
        return o;
    }

    // ---------------------------------------------------------------- orders

    private void orders() {
        on("POST", "ele_order", USER, c -> {
            String sn = str(c.body, "serial_number");
            Serial serial = sn == null ? null : s.serials.get(sn);
            if (serial == null) throw new Fail(404, "流水号不存在: " + sn);
            Order o = newOrder(c.user, c.body);
            o.serialNumber = sn;
            // A missing back_number means 0. A negative one means the order is for every colour of
            // the serial, and also selects the multi-colour price below.
            o.backNumber = toInteger(c.body.get("back_number")) == null ? 0 : toInteger(c.body.get("back_number"));
            o.beautify = bool(c.body, "beautify");
            o.clothed = bool(c.body, "clothed");
            setSpec(o, serial.specId, serial.specName);
            // A single picture is taken only when the serial has several pictures and back_number
            // indexes one. A one-picture serial, a negative index or an index past the end keep
            // all of the serial's pictures.
            List<String> keys = serial.keys.size() > 1 && o.backNumber >= 0 && o.backNumber < serial.keys.size()
                    ? Collections.singletonList(serial.keys.get(o.backNumber)) : serial.keys;
            for (String key : keys) o.urls.add(s.fileUrl(key));
            if (o.isPrint) o.urlPrint.addAll(o.urls);
            boolean multi = o.backNumber < 0;
            // Price names by case: clothed with a negative back_number is "both", clothed alone is
            // "clothed", a negative back_number alone is "multi_color", and anything else is
            // "base". Each looks up data.json's prices.
            o.fee = price(o.clothed && multi ? "both" : o.clothed ? "clothed" : multi ? "multi_color" : "base");
            JsonObject out = ok();
            out.addProperty("order_id", o.orderId);
            return out;
        });
        on("POST", "crop_creation_order", USER, c -> {
            Upload u = upload(str(c.body, "key"));
            Order o = newOrder(c.user, c.body);
            // The upload key stands in as the serial number, so print_photo and
            // print_platform_picture_key can find this order by that key.
            o.serialNumber = u.key;
            setSpec(o, 0, str(c.body, "spec_name"));
            o.urls.add(s.fileUrl(u.key));
            // The body's is_print replaces the value setSpec derived from spec 0.
            o.isPrint = bool(c.body, "is_print");
            if (o.isPrint) o.urlPrint.addAll(o.urls);
            o.fee = price("crop");
            JsonObject r = new JsonObject();
            r.addProperty("fee", o.fee);
            r.addProperty("order_id", o.orderId);
            r.addProperty("payment_state", 0);
            r.addProperty("promotion_price", o.fee);
            r.addProperty("share_price", o.fee);
            r.addProperty("comment_price", o.fee);
            return ok("result", r);
        });
        on("GET", "multi_back_ele_order", USER, c -> {
            JsonArray list = new JsonArray();
            // visibleOrders puts each match in front, so the list comes out in reverse of
            // s.orders' iteration order.
            for (Order o : visibleOrders(c.user)) list.add(orderJson(o));
            return ok("result", list);
        });
        on("GET", "multi_back_ele_order/{order_id}", USER, c -> ok("result", orderJson(order(c, "order_id"))));
        on("GET", "delete_ele_order/{order_id}", USER, c -> {
            // Soft delete: the order stays in s.orders, but every order() lookup now answers 404
            // for it.
            order(c, "order_id").deleted = true;
            return ok();
        });
        on("POST", "email/{order_id}", USER, c -> {
            Order o = paidOrder(c, "order_id");
            String address = str(c.body, "email");
            // The only address check is for an '@'. The mail is only recorded on the order, with
            // the time it was sent.
            if (address == null || !address.contains("@")) throw new Fail(400, "邮箱地址无效");
            JsonObject mail = c.body.deepCopy();
            mail.addProperty("sent_at", StubServer.now());
            o.emails.add(mail);
            return ok();
        });
        on("GET", "order_state/{order_id}", USER, c -> {
            JsonObject out = ok();
            // pay_state is the boolean paid flag, not a number.
            out.addProperty("pay_state", order(c, "order_id").paid);
            return out;
        });
    }

    private Order newOrder(User user, JsonObject request) {
        // The request body is kept as a deep copy on the order. The order starts with this key's
        // current account binding, if any.
        Order o = new Order(s.newId("OD"), user.key, request.deepCopy());
        o.accountId = user.accountId;
        o.createTime = StubServer.now();
        s.orders.put(o.orderId, o);
        return o;
    }

    private void setSpec(Order o, Integer specId, String specName) {
        JsonObject spec = findSpec(specId);
        // An absent spec id is stored as 0. The name comes from the caller first, then from the
        // spec, then from the default.
        o.specId = specId == null ? 0 : specId;
        o.specName = specName != null ? specName : spec != null
                ? spec.getAsJsonObject("photo_params").get("spec_name").getAsString() : "证件照";
        o.isPrint = isPrint(specId);
    }

    private boolean isPrint(Integer specId) {
        JsonObject spec = findSpec(specId);
        // 9999 is printable without any spec. Other ids need an entry in "specs" with is_print
        // true, and an unknown id is not printable.
        if (specId != null && specId == 9999) return true;
        return spec != null && spec.getAsJsonObject("photo_params").get("is_print").getAsBoolean();
    }

    /** The store's product an order is bought as: the commodity prefix and the order's fee. */
    private String commodityId(Order o) {
        // For example, prefix "P" and fee 990 give "P990". The Huawei callback must report exactly
        // this productId.
        return s.data.getAsJsonObject("pay").get("huawei_commodity_prefix").getAsString() + o.fee;
    }

    private int price(String name) {
        return s.data.getAsJsonObject("prices").get(name).getAsInt();
    }

    private boolean owns(User user, Order o) {
        // An order is visible to the key that made it, and to every key bound to the same account.
        return o.userKey.equals(user.key) || (user.accountId != null && user.accountId.equals(o.accountId));
    }

    private List<Order> visibleOrders(User user) {
        List<Order> list = new ArrayList<>();
        for (Order o : s.orders.values()) if (!o.deleted && owns(user, o)) list.add(0, o);
        return list;
    }

    private Order order(Call c, String param) {
        Order o = s.orders.get(c.p(param));
        // Missing, soft-deleted and not-owned orders all give the same 404, so a caller cannot
        // tell them apart.
        if (o == null || o.deleted || !owns(c.user, o)) throw new Fail(404, "订单不存在: " + c.p(param));
        return o;
    }

    private Order paidOrder(Call c, String param) {
        Order o = order(c, param);
        if (!o.paid) throw new Fail(402, "订单未支付");
        return o;
    }

    private Order unpaidOrder(Call c, String param) {
        Order o = order(c, param);
        if (o.paid) throw new Fail(409, "订单已支付");
        return o;
    }

    private JsonObject orderJson(Order o) {
        JsonObject r = new JsonObject();
        r.addProperty("order_id", o.orderId);
        r.addProperty("order_state", o.paid);
        r.addProperty("spec_name", o.specName);
        r.addProperty("spec_id", o.specId);
        r.addProperty("fee", o.fee);
        r.add("url", strings(o.urls));
        r.add("url_print", strings(o.urlPrint));
        JsonArray extra = new JsonArray();
        if (o.paid) {
            JsonObject hd = new JsonObject();
            hd.addProperty("type", "high_definition");
            hd.add("urls", strings(o.urls));
            extra.add(hd);
        }
        r.add("url_extra", extra);
        r.addProperty("extraction_code", o.extractionCode);
        r.addProperty("is_print", o.isPrint);
        r.addProperty("is_fair", o.beautify);
        r.addProperty("serial_number", o.serialNumber);
        r.addProperty("back_number", o.backNumber);
        r.addProperty("create_time", o.createTime);
        // The link is valid for extract_days days after payment, at 86400 per day. For example, 7
        // days adds 604800 to paidTime. While unpaid the value is 0.
        r.addProperty("out_time", o.paid ? o.paidTime + 86400L * s.data.get("extract_days").getAsInt() : 0);
        JsonObject free = new JsonObject();
        free.addProperty("is_first_free", false);
        r.add("first_free", free);
        return r;
    }

    // ---------------------------------------------------------------- payment parameters and printing

    private void payAndPrint() {
        on("GET", "wechat_pay/{order_id}", USER, c -> ok("result", wechatParams(unpaidOrder(c, "order_id"), "wechat")));
        on("GET", "balance_pay/{order_id}", USER, c -> ok("result", wechatParams(unpaidOrder(c, "order_id"), "balance")));
        on("GET", "alipay/{order_id}", USER, c -> ok("result", alipayParams(unpaidOrder(c, "order_id"))));
        on("GET", "huawei/{order_id}/iap", USER, c -> {
            // Every payment channel refuses an order that is already paid, with 409.
            Order o = unpaidOrder(c, "order_id");
            JsonObject out = ok();
            out.addProperty("commodity_id", commodityId(o));
            return out;
        });
        on("POST", "callback/huawei/iap", USER, c -> {
            JsonObject purchase;
            try {
                // A missing in_app_purchase_data field, text that is not JSON, and JSON that is
                // not an object all end in the same 400.
                purchase = JsonParser.parseString(str(c.body, "in_app_purchase_data")).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Fail(400, "购买数据无效");
            }
            // developerPayload carries the order id. Writing it into the path lets order() apply
            // the usual ownership checks. A missing payload becomes the text "null" and so gives
            // 404.
            c.path.put("order_id", String.valueOf(str(purchase, "developerPayload")));
            Order o = order(c, "order_id");
            if (!commodityId(o).equals(str(purchase, "productId"))) {
                throw new Fail(400, "购买数据与订单不符");
            }
            o.huaweiCallbacks.add(c.body.deepCopy());
            // Each matching callback is recorded, but the order is marked paid only the first
            // time; repeats are kept without paying again.
            if (!o.paid) s.markPaid(o.orderId);
            return ok();
        });
        on("GET", "print_photo/{serial_number}", USER, c -> {
            Order o = null;
            // Orders are searched newest first, and the first one with this serial number wins.
            // This can be the upload key from crop_creation_order.
            for (Order each : visibleOrders(c.user)) if (o == null && c.p("serial_number").equals(each.serialNumber)) o = each;
            if (o == null) throw new Fail(404, "订单不存在: " + c.p("serial_number"));
            if (!o.paid) throw new Fail(402, "订单未支付");
            List<String> urls = o.urlPrint.isEmpty() ? o.urls : o.urlPrint;
            int back = toInt(c.query.getOrDefault("back_number", "0"));
            JsonObject record = new JsonObject();
            record.addProperty("type", "print_photo");
            record.addProperty("order_id", o.orderId);
            record.addProperty("serial_number", o.serialNumber);
            record.addProperty("is_fair", c.query.get("is_fair"));
            record.addProperty("back_number", back);
            record.addProperty("user_key", c.user.key);
            s.prints.add(record);
            JsonObject out = ok();
            out.addProperty("spec_name", o.specName);
            out.addProperty("unit_per_printing", unitPerPrinting(o.specId));
            // back_number indexes the print list, or the plain list when no print URLs exist. Out
            // of range, including a negative index, falls back to the first URL.
            out.addProperty("image_url", urls.get(back >= 0 && back < urls.size() ? back : 0));
            return out;
        });
        on("POST", "print_platform_picture_key", USER, c -> {
            String sn = str(c.body, "serial_number");
            Order o = null;
            for (Order each : visibleOrders(c.user)) if (o == null && sn != null && sn.equals(each.serialNumber)) o = each;
            if (o == null) throw new Fail(404, "订单不存在: " + sn);
            if (!o.paid) throw new Fail(402, "订单未支付");
            JsonObject record = c.body.deepCopy();
            record.addProperty("type", "print_platform");
            record.addProperty("order_id", o.orderId);
            // Each request gets a new image_key, even for the same serial number, and it is
            // recorded with the whole request body.
            record.addProperty("image_key", s.newId("pk"));
            record.addProperty("user_key", c.user.key);
            s.prints.add(record);
            JsonObject out = ok();
            out.add("image_key", record.get("image_key"));
            return out;
        });
    }

    private int unitPerPrinting(int specId) {
        // The units per print are the number of place_params entries: wedding_spec's for 9999, the
        // spec's own otherwise, and 1 when the spec is unknown or has no places.
        if (specId == 9999) return s.data.getAsJsonObject("wedding_spec").getAsJsonObject("place_params").getAsJsonArray("params").size();
        JsonObject spec = findSpec(specId);
        JsonObject place = spec == null ? null : spec.getAsJsonObject("photo_params").getAsJsonObject("place_params");
        return place == null ? 1 : place.getAsJsonArray("params").size();
    }

    /** WeChat app-pay parameters for the order, signed over the sorted parameters. */
    private JsonObject wechatParams(Order o, String channel) {
        JsonObject pay = s.data.getAsJsonObject("pay");
        // TreeMap keeps the keys sorted, so join gives the sorted key=value& string that is
        // signed.
        Map<String, String> p = new TreeMap<>();
        p.put("appid", pay.get("wechat_app_id").getAsString());
        p.put("noncestr", s.newId(""));
        p.put("package", "Sign=WXPay");
        p.put("partnerid", channel.equals("balance") ? "balance" : pay.get("wechat_partner_id").getAsString());
        // For example, order "OD1" at fee 990 gives "wxOD1_990", or "balOD1_990" on the balance
        // channel, where partnerid is also "balance".
        p.put("prepayid", (channel.equals("balance") ? "bal" : "wx") + o.orderId + "_" + o.fee);
        p.put("timestamp", String.valueOf(StubServer.now()));
        // The signature is taken over the parameters added so far, before "sign" itself is added,
        // and is upper-cased.
        p.put("sign", s.sign(join(p)).toUpperCase(Locale.ROOT));
        JsonObject r = new JsonObject();
        for (Map.Entry<String, String> e : p.entrySet()) r.addProperty(e.getKey(), e.getValue());
        return r;
    }

    /** An Alipay app-pay order string for the order. */
    private String alipayParams(Order o) {
        Map<String, String> p = new TreeMap<>();
        p.put("app_id", s.data.getAsJsonObject("pay").get("alipay_app_id").getAsString());
        p.put("method", "alipay.trade.app.pay");
        p.put("charset", "utf-8");
        p.put("timestamp", String.valueOf(StubServer.now()));
        p.put("biz_content", "{\"out_trade_no\":\"" + o.orderId + "\",\"total_amount\":\""
                + String.format(Locale.ROOT, "%.2f", o.fee / 100.0) + "\",\"subject\":\"" + o.specName + "\"}");
        // Signed over the unencoded sorted parameters; only the returned string is URL-encoded,
        // with '&' between pairs.
        p.put("sign", s.sign(join(p)));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    private static String join(Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        // Each pair ends with '&', including the last one.
        for (Map.Entry<String, String> e : p.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        return sb.toString();
    }

    // ---------------------------------------------------------------- envelope and JSON helpers

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        // Gson stores the null as JsonNull, so successful replies always carry an "error" key with
        // a null value.
        o.add("error", null);
        return o;
    }

    private static JsonObject ok(String field, JsonElement value) {
        JsonObject o = ok();
        o.add(field, value);
        return o;
    }

    private static JsonObject ok(String field, String value) {
        JsonObject o = ok();
        o.addProperty(field, value);
        return o;
    }

    static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("error", message);
        return o;
    }

    private static JsonObject merge(JsonObject into, JsonObject from) {
        // Every field of the data section is copied to the top level of the reply, next to code
        // and error, and overwrites them if the names are the same.
        for (Map.Entry<String, JsonElement> e : from.entrySet()) into.add(e.getKey(), e.getValue().deepCopy());
        return into;
    }

    private static JsonArray strings(List<String> list) {
        JsonArray a = new JsonArray();
        for (String v : list) a.add(v);
        return a;
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        // Gives null for an absent field or a JSON null; numbers and booleans come back as their
        // text.
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean bool(JsonObject o, String name) {
        JsonElement e = o.get(name);
        // An absent field or a JSON null counts as false.
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static Integer toInteger(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.getAsInt();
    }

    private static int toInt(String text) {
        try {
            // A null or non-numeric text ends up in the catch and gives a 400 envelope instead of
            // an exception.
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            throw new Fail(400, "不是数字: " + text);
        }
    }

    /** The picture keys a request names: "key"/"image_key" and the lists "keys"/"image_keys". */
    private static List<String> keys(JsonObject body) {
        List<String> keys = new ArrayList<>();
        // The fields are read in this order, and their keys are appended in turn, with duplicates
        // kept. This order decides which picture is first, whose spec serial() falls back to.
        for (String name : new String[]{"key", "image_key", "keys", "image_keys"}) {
            JsonElement e = body.get(name);
            if (e == null || e.isJsonNull()) continue;
            if (e.isJsonArray()) for (JsonElement k : e.getAsJsonArray()) keys.add(k.getAsString());
            else keys.add(e.getAsString());
        }
        return keys;
    }
}
