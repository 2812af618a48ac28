/*
 * Stand-in for the app's HTTP API (the server behind ApiEndpoint) and for the file storage it
 * uploads to and loads pictures and audio from. Written from the app's own calls (ApiNetWorker,
 * NoHttpWorker, ApiResponse and the models); it runs on loopback for the tests.
 *
 * Every API call is a POST of form fields (multipart when files are sent) to an ApiEndpoint path
 * plus its suffix, with the auth token in the Authorization header. The reply is
 * {"code","msg","data"}: "1000" with data, "1001" with a msg for a refusal, HTTP 401 when a call
 * that needs a user has no valid token. GET /files/<name> serves stored and placeholder files.
 */
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class ApiServer {

    /** One area's code for a route. */
    public interface Handler {
        Resp handle(Req req) throws Exception;
    }

    /** An uploaded file part. */
    public static final class Upload {
        public final String field;
        public final String filename;
        public final String type;
        public final byte[] data;

        Upload(String field, String filename, String type, byte[] data) {
            this.field = field;
            this.filename = filename;
            this.type = type;
            this.data = data;
        }
    }

    /** A call as a handler sees it. */
    public static final class Req {
        /** Whole path, repeated slashes made single, no trailing slash. */
        public final String path;
        /** Path segments after the route prefix (the ApiEndpoint path suffix). */
        public final List<String> seg;
        /** Form fields (query string, url-encoded body or multipart text parts). */
        public final Map<String, String> params;
        /** The Authorization header ("" when absent). */
        public final String token;
        /** The user of the token, or null. */
        public final JSONObject user;
        public final List<Upload> files;

        Req(String path, List<String> seg, Map<String, String> params, String token, JSONObject user,
            List<Upload> files) {
            this.path = path;
            this.seg = seg;
            this.params = params;
            this.token = token;
            this.user = user;
            this.files = files;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String def) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? def : v;
        }

        public int intParam(String name, int def) {
            String v = params.get(name);
            return v == null || v.trim().isEmpty() ? def : Integer.parseInt(v.trim());
        }

        /** Path segment i after the prefix, or null. */
        public String seg(int i) {
            return i < seg.size() ? seg.get(i) : null;
        }

        /** The id in the path suffix, else the form field of that name (the app sends both). */
        public String id(String paramName) {
            String v = seg(0);
            return v != null ? v : param(paramName);
        }

        public String userId() {
            return user == null ? null : user.optString("id");
        }

        public Upload file(String field) {
            for (Upload u : files) {
                if (u.field.equals(field)) {
                    return u;
                }
            }
            return null;
        }
    }

    /** A reply: JSON (the envelope) or raw bytes. */
    public static final class Resp {
        int status = 200;
        String type = "application/json; charset=utf-8";
        final JSONObject json;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Resp(int status, JSONObject json) {
            this.status = status;
            this.json = json;
            this.body = null;
        }

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.json = null;
            this.body = body;
        }

        /** Adds a top-level field beside code/msg/data. */
        public Resp put(String key, Object value) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }

        public Resp header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Resp type(String type) {
            this.type = type;
            return this;
        }

        public int status() {
            return status;
        }

        public JSONObject json() {
            return json;
        }

        byte[] bytes() {
            return json != null ? json.toString().getBytes(StandardCharsets.UTF_8) : body;
        }
    }

    private static final class Route {
        final String prefix;
        final boolean needsUser;
        final Handler handler;

        Route(String prefix, boolean needsUser, Handler handler) {
            this.prefix = prefix;
            this.needsUser = needsUser;
            this.handler = handler;
        }
    }

    private static final class Stored {
        final String type;
        final byte[] data;

        Stored(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    /** Print one line per call (set by main). */
    static boolean verbose = false;

    private HttpServer http;
    private String base;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<Class<?>, Object> areas = new HashMap<>();
    private final List<JSONObject> users = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Stored> files = new HashMap<>();
    private final AtomicLong ids = new AtomicLong(10000);
    /** Files fetched, in order: name, plus "?" and the query when there is one. */
    private final List<String> fetched = java.util.Collections.synchronizedList(new ArrayList<>());

    // ---------------------------------------------------------------- life cycle

    /** Starts on 127.0.0.1 at port (0 = a free port) with the seed data loaded. */
    public static ApiServer start(int port) throws IOException {
        ApiServer s = new ApiServer();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.createContext("/", s::dispatch);
        // Absolute URLs the stand-in hands out (files, download URLs) start with this.
        s.base = System.getProperty("apistub.base", "http://127.0.0.1:" + s.port());
        for (JSONObject u : list(s.seedArray("users.json"))) {
            s.users.add(u);
        }
        AccountApi.register(s);
        CommentApi.register(s);
        HomeApi.register(s);
        MathApi.register(s);
        ChineseApi.register(s);
        EnglishApi.register(s);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        verbose = true;
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8900);
        System.out.println("apistub listening on " + s.base());
    }

    // ---------------------------------------------------------------- registration

    /** A route open to everyone; the user is still filled in when the token is valid. */
    public void route(String prefix, Handler handler) {
        String p = normalise(prefix);
        routes.put(p, new Route(p, false, handler));
    }

    /** A route that needs a user: without a valid token the reply is HTTP 401. */
    public void userRoute(String prefix, Handler handler) {
        String p = normalise(prefix);
        routes.put(p, new Route(p, true, handler));
    }

    /** Keeps an area's state object so other areas and tests can reach it by class. */
    public void putArea(Object area) {
        areas.put(area.getClass(), area);
    }

    public <T> T area(Class<T> type) {
        return type.cast(areas.get(type));
    }

    /** The last SMS code sent to phone, or null. */
    public synchronized String lastSms(String phone) {
        return area(AccountApi.class).lastSms(phone);
    }

    // ---------------------------------------------------------------- reply builders

    /** Code 1000 with data (null gives an empty object). */
    public static Resp ok(Object data) {
        return new Resp(200, obj("code", "1000", "msg", "成功", "data", data == null ? new JSONObject() : data));
    }

    public static Resp ok() {
        return ok(null);
    }

    /** Code 1001: a business refusal; the app toasts msg. */
    public static Resp fail(String msg) {
        return new Resp(200, obj("code", "1001", "msg", msg));
    }

    /** Code 1001 "暂无数据", which the app does not toast. */
    public static Resp noData() {
        return fail("暂无数据");
    }

    /** An HTTP error status with a small JSON body. */
    public static Resp status(int status, String msg) {
        return new Resp(status, obj("code", String.valueOf(status), "msg", msg));
    }

    public static Resp raw(int status, String type, byte[] body) {
        return new Resp(status, type, body);
    }

    // ---------------------------------------------------------------- shared helpers

    /** Builds an object from key, value pairs. */
    public static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) {
                o.put((String) kv[i], kv[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    /** A shallow copy without the named keys. */
    public static JSONObject copy(JSONObject o, String... without) {
        JSONObject c = new JSONObject();
        try {
            for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                c.put(k, o.get(k));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        for (String k : without) {
            c.remove(k);
        }
        return c;
    }

    /** Sets a field, for code that would otherwise catch JSONException. */
    public static void set(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The objects of an array, as a list. */
    public static List<JSONObject> list(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            l.add(a.optJSONObject(i));
        }
        return l;
    }

    public static JSONArray array(List<?> items) {
        JSONArray a = new JSONArray();
        for (Object o : items) {
            a.put(o);
        }
        return a;
    }

    /**
     * One page of items, pageNo counted from 1 (a lower value means the first page):
     * {pageNo, pageSize, totalPage (at least 1), total, results}.
     */
    public static JSONObject page(List<?> items, int pageNo, int pageSize) {
        int no = Math.max(pageNo, 1);
        int size = Math.max(pageSize, 1);
        int total = items.size();
        int totalPage = Math.max(1, (total + size - 1) / size);
        int from = Math.min(total, (no - 1) * size);
        int to = Math.min(total, from + size);
        return obj("pageNo", no, "pageSize", size, "totalPage", totalPage, "total", total,
                "results", array(items.subList(from, to)));
    }

    /** The current time as the app shows it. */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** A new id, unique within this server. */
    public String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** Start of the absolute URLs handed out, e.g. http://127.0.0.1:8900 */
    public String base() {
        return base;
    }

    /** URL of a served file: base + "/files/" + name. */
    public String fileUrl(String name) {
        return base + "/files/" + name;
    }

    /** The files fetched so far (for tests), e.g. "audio.mp3?e=e1w1". */
    public List<String> fetched() {
        synchronized (fetched) {
            return new ArrayList<>(fetched);
        }
    }

    /** Keeps a file to serve at /files/<name>. */
    public void putFile(String name, String type, byte[] data) {
        files.put(name, new Stored(type, data));
    }

    /** Seed JSON from the class path (/seed/<name>), with "{files}" replaced by base + "/files". */
    public String seedText(String name) {
        try (InputStream in = ApiServer.class.getResourceAsStream("/seed/" + name)) {
            if (in == null) {
                throw new IllegalStateException("no seed /seed/" + name + " on the class path");
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{files}", base + "/files");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public JSONArray seedArray(String name) {
        try {
            return new JSONArray(seedText(name));
        } catch (JSONException e) {
            throw new IllegalStateException("/seed/" + name, e);
        }
    }

    public JSONObject seedObject(String name) {
        try {
            return new JSONObject(seedText(name));
        } catch (JSONException e) {
            throw new IllegalStateException("/seed/" + name, e);
        }
    }

    // ---------------------------------------------------------------- users and tokens

    public List<JSONObject> users() {
        return users;
    }

    public JSONObject userById(String id) {
        for (JSONObject u : users) {
            if (u.optString("id").equals(id)) {
                return u;
            }
        }
        return null;
    }

    public JSONObject userByName(String username) {
        for (JSONObject u : users) {
            if (u.optString("username").equals(username)) {
                return u;
            }
        }
        return null;
    }

    public JSONObject userByToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : userById(id);
    }

    /** Adds a user, giving it an id. */
    public JSONObject addUser(JSONObject user) {
        set(user, "id", newId());
        users.add(user);
        return user;
    }

    /** A new auth token for the user. */
    public String newToken(JSONObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.optString("id"));
        return token;
    }

    public void endToken(String token) {
        tokens.remove(token);
    }

    // ---------------------------------------------------------------- HTTP

    static String normalise(String path) {
        String p = path.replaceAll("/{2,}", "/");
        if (!p.startsWith("/")) {
            p = "/" + p;
        }
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    /**
     * The request path as sent. URI.getPath() would read "//user/login" (what the app sends) as
     * host "user" and path "/login", so the path is cut from the request target itself.
     */
    private static String rawPath(HttpExchange ex) {
        String t = ex.getRequestURI().toString();
        if (t.startsWith("http://") || t.startsWith("https://")) {
            int slash = t.indexOf('/', t.indexOf("//") + 2);
            t = slash < 0 ? "/" : t.substring(slash);
        }
        int q = t.indexOf('?');
        if (q >= 0) {
            t = t.substring(0, q);
        }
        return URLDecoder.decode(t.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** The query string as sent, or null. */
    private static String rawQuery(HttpExchange ex) {
        String t = ex.getRequestURI().toString();
        int q = t.indexOf('?');
        return q < 0 ? null : t.substring(q + 1);
    }

    /** The longest route prefix that is the path or a whole-segment start of it. */
    private Route find(String path) {
        Route best = null;
        for (Route r : routes.values()) {
            boolean match = path.equals(r.prefix)
                    || (!r.prefix.equals("/") && path.startsWith(r.prefix + "/"));
            if (match && (best == null || r.prefix.length() > best.prefix.length())) {
                best = r;
            }
        }
        return best;
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Resp resp;
        String path = normalise(rawPath(ex));
        try {
            String method = ex.getRequestMethod();
            if ("GET".equals(method) && path.startsWith("/files/")) {
                fetched.add(path.substring("/files/".length()) + (rawQuery(ex) == null ? "" : "?" + rawQuery(ex)));
                resp = serveFile(path.substring("/files/".length()));
            } else if (!"POST".equals(method)) {
                resp = status(405, "只接受POST");
            } else {
                Route r = find(path);
                if (r == null) {
                    resp = status(404, "接口不存在");
                } else {
                    synchronized (this) {
                        Req req = read(ex, path, r.prefix);
                        if (r.needsUser && req.user == null) {
                            resp = status(401, "请先登录");
                        } else {
                            resp = r.handler.handle(req);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            resp = status(500, "服务器错误: " + e);
        }
        if (verbose) {
            System.out.println(ex.getRequestMethod() + " " + path + " -> " + resp.status
                    + (resp.json != null ? " " + resp.json.optString("code") : ""));
        }
        byte[] b = resp.bytes();
        ex.getResponseHeaders().set("Content-Type", resp.type);
        for (Map.Entry<String, String> h : resp.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.sendResponseHeaders(resp.status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        }
        ex.close();
    }

    private Req read(HttpExchange ex, String path, String prefix) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> params = new LinkedHashMap<>();
        List<Upload> uploads = new ArrayList<>();
        parseForm(rawQuery(ex), params);
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            parseMultipart(body, boundary(ct), params, uploads);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        List<String> seg = new ArrayList<>();
        String rest = prefix.equals("/") ? "" : path.substring(prefix.length());
        for (String s : rest.split("/")) {
            if (!s.isEmpty()) {
                seg.add(s);
            }
        }
        String token = ex.getRequestHeaders().getFirst("Authorization");
        token = token == null ? "" : token.trim();
        return new Req(path, seg, params, token, userByToken(token), uploads);
    }

    private static void parseForm(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String boundary(String contentType) {
        for (String part : contentType.split(";")) {
            String p = part.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                String b = p.substring("boundary=".length());
                return b.startsWith("\"") && b.endsWith("\"") ? b.substring(1, b.length() - 1) : b;
            }
        }
        throw new IllegalArgumentException("multipart without boundary");
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params,
                                       List<Upload> uploads) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next - 2; // CRLF before the next delimiter
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > end) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
            String name = null;
            String filename = null;
            String type = "application/octet-stream";
            for (String line : head.split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    name = headerParam(line, "name");
                    filename = headerParam(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring("content-type:".length()).trim();
                }
            }
            if (name != null) {
                if (filename != null) {
                    uploads.add(new Upload(name, filename, type, data));
                } else {
                    params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String line, String key) {
        for (String part : line.split(";")) {
            String p = part.trim();
            if (p.startsWith(key + "=")) {
                String v = p.substring(key.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private Resp serveFile(String name) throws IOException {
        Stored s = files.get(name);
        if (s != null) {
            return raw(200, s.type, s.data);
        }
        if (name.isEmpty() || name.contains("..")) {
            return status(404, "文件不存在");
        }
        try (InputStream in = ApiServer.class.getResourceAsStream("/files/" + name)) {
            if (in == null) {
                return status(404, "文件不存在");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return raw(200, typeOf(name, "application/octet-stream"), out.toByteArray());
        }
    }

    /** Content type by file extension, else def. */
    public static String typeOf(String name, String def) {
        String n = name.toLowerCase(Locale.ROOT);
        String ext = n.lastIndexOf('.') < 0 ? "" : n.substring(n.lastIndexOf('.') + 1);
        switch (ext) {
            case "png": return "image/png";
            case "jpg":
            case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "mp3": return "audio/mpeg";
            case "wav": return "audio/wav";
            case "m4a": return "audio/mp4";
            case "mp4": return "video/mp4";
            case "lrc":
            case "txt": return "text/plain; charset=utf-8";
            case "html":
            case "htm": return "text/html; charset=utf-8";
            case "json": return "application/json; charset=utf-8";
            default: return def;
        }
    }
}
