/*
 * Stand-in for the app's HTTP API: accounts (SMS code, register, login, logout, profile, grade,
 * password reset), the file storage upload (token, upload, download URL), feedback and the
 * user's messages. Written from the app's calls in ApiNetWorker and what the screens read back.
 */
package apistub;

import apistub.ApiServer.Req;
import apistub.ApiServer.Resp;
import apistub.ApiServer.Upload;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static apistub.ApiServer.fail;
import static apistub.ApiServer.obj;
import static apistub.ApiServer.ok;
import static apistub.ApiServer.set;

public class AccountApi {

    /** Grade codes: tens = year 1-6, units = term 1 or 2. */
    private static final Set<Integer> GRADES = Set.of(11, 12, 21, 22, 31, 32, 41, 42, 51, 52, 61, 62);
    /** Bucket named in upload tokens. */
    static final String BUCKET = "mmbaobei";

    private final ApiServer server;
    private final SecureRandom random = new SecureRandom();
    /** phone -> {code, purpose} of the last SMS. */
    private final Map<String, String[]> sms = new HashMap<>();
    private final Set<String> uploadTokens = new HashSet<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private final List<JSONObject> messages = new ArrayList<>();

    private AccountApi(ApiServer server) {
        this.server = server;
        messages.addAll(ApiServer.list(server.seedArray("messages.json")));
    }

    public static void register(ApiServer s) {
        AccountApi a = new AccountApi(s);
        s.putArea(a);
        s.route("/third/sms", a::sms);
        s.route("/user/regist", a::regist);
        s.route("/user/login", a::login);
        s.route("/user/resetpass", a::resetpass);
        s.userRoute("/user/logout", a::logout);
        s.userRoute("/user/info", a::info);
        s.userRoute("/user/edit", a::edit);
        s.userRoute("/user/switchGrade", a::switchGrade);
        s.route("/mixture/oss/getUploadToken", a::uploadToken);
        s.route("/", a::upload);
        s.route("/mixture/oss/parseDownloadUrl", a::downloadUrl);
        s.userRoute("/mixture/feedback", a::feedback);
        s.userRoute("/third/message/list", a::messageList);
        s.userRoute("/third/message/detail", a::messageDetail);
        s.userRoute("/third/message/delete", a::messageDelete);
    }

    /** The last SMS code sent to phone, or null. */
    public String lastSms(String phone) {
        String[] s = sms.get(phone);
        return s == null ? null : s[0];
    }

    /** Feedback kept so far, each {userId, content, createTime}. */
    public List<JSONObject> feedback() {
        return feedback;
    }

    // ---------------------------------------------------------------- account

    private static boolean isPhone(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    Resp sms(Req r) {
        String purpose = r.param("code", "");
        String mobile = r.param("mobile");
        if (!isPhone(mobile)) {
            return fail("请输入正确的手机号");
        }
        boolean known = server.userByName(mobile) != null;
        if ("regist".equals(purpose)) {
            if (known) {
                return fail("该手机号已注册");
            }
        } else if ("retpass".equals(purpose)) {
            if (!known) {
                return fail("该手机号未注册");
            }
        } else {
            return fail("短信类型错误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        sms.put(mobile, new String[]{code, purpose});
        // Unlike a real SMS service, nothing is sent to the phone here: the six-digit code is only
        // printed to standard output and kept in the sms map, so a test reads it back through
        // lastSms or ApiServer.lastSms.
        System.out.println("SMS " + mobile + " " + code);
        return ok();
    }

    /** Checks and uses up the SMS code sent to phone for purpose; null when it is right. */
    private String checkSms(String phone, String code, String purpose) {
        String[] s = sms.get(phone);
        if (code == null || code.isEmpty()) {
            return "请输入验证码";
        }
        if (s == null || !s[1].equals(purpose) || !s[0].equals(code)) {
            return "验证码错误";
        }
        sms.remove(phone);
        return null;
    }

    Resp regist(Req r) {
        String username = r.param("username");
        if (!isPhone(username)) {
            return fail("请输入正确的手机号");
        }
        if (server.userByName(username) != null) {
            return fail("该手机号已注册");
        }
        String password = r.param("password", "");
        if (password.isEmpty()) {
            return fail("请输入您的密码");
        }
        String bad = checkSms(username, r.param("smsCode"), "regist");
        if (bad != null) {
            return fail(bad);
        }
        String nickname = r.param("nickname", "");
        server.addUser(obj("username", username, "password", password,
                "nickname", nickname.isEmpty() ? username : nickname, "headUrl", "", "parentType", "",
                "age", "", "education", "", "carreer", "", "grade", 11, "bookVersion", "人教版",
                "bookVersionCode", "1", "createTime", ApiServer.now()));
        return ok();
    }

    Resp login(Req r) {
        JSONObject u = server.userByName(r.param("username", ""));
        if (u == null) {
            return fail("该用户不存在");
        }
        if (!u.optString("password").equals(r.param("password"))) {
            return fail("密码错误");
        }
        return ok(server.newToken(u));
    }

    Resp resetpass(Req r) {
        String username = r.param("username");
        JSONObject u = server.userByName(username == null ? "" : username);
        if (u == null) {
            return fail("该用户不存在");
        }
        String newpass = r.param("newpass", "");
        if (newpass.isEmpty()) {
            return fail("请输入您的密码");
        }
        String bad = checkSms(username, r.param("smsCode"), "retpass");
        if (bad != null) {
            return fail(bad);
        }
        set(u, "password", newpass);
        return ok();
    }

    Resp logout(Req r) {
        server.endToken(r.token);
        return ok();
    }

    Resp info(Req r) {
        return ok(ApiServer.copy(r.user, "password"));
    }

    Resp edit(Req r) {
        if (r.param("nickname") != null && r.param("nickname").trim().isEmpty()) {
            return fail("请输入昵称");
        }
        if (r.param("parentType") != null && !r.param("parentType").matches("[12]")) {
            return fail("家长类型错误");
        }
        for (String k : new String[]{"nickname", "headUrl", "parentType", "age", "education", "carreer"}) {
            String v = r.param(k);
            if (v != null) {
                set(r.user, k, v);
            }
        }
        return ok();
    }

    Resp switchGrade(Req r) {
        String g = r.id("grade");
        if (g == null || !g.matches("\\d+") || !GRADES.contains(Integer.parseInt(g))) {
            return fail("年级错误");
        }
        set(r.user, "grade", Integer.parseInt(g));
        return ok();
    }

    // ---------------------------------------------------------------- file storage

    /** An upload token the storage SDK reads locally: "ak:sign:" + base64url(policy). */
    Resp uploadToken(Req r) throws Exception {
        long deadline = System.currentTimeMillis() / 1000 + 3600;
        String policy = obj("scope", BUCKET, "deadline", deadline).toString();
        String encoded = Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        byte[] mac = MessageDigest.getInstance("SHA-1").digest((server.newId() + policy).getBytes(StandardCharsets.UTF_8));
        String token = "apistub:" + Base64.getUrlEncoder().encodeToString(mac) + ":" + encoded;
        uploadTokens.add(token);
        return ok(token);
    }

    /** The storage upload: multipart token, key, file to "/"; replies {hash, key} as the SDK reads. */
    Resp upload(Req r) throws Exception {
        String reqId = server.newId();
        String token = r.param("token", "");
        if (!uploadTokens.contains(token) || expired(token)) {
            return ApiServer.raw(401, "application/json",
                    obj("error", "bad token").toString().getBytes(StandardCharsets.UTF_8)).header("X-Reqid", reqId);
        }
        Upload f = r.file("file");
        if (f == null) {
            return ApiServer.raw(400, "application/json",
                    obj("error", "file is empty").toString().getBytes(StandardCharsets.UTF_8)).header("X-Reqid", reqId);
        }
        String hash = etag(f.data);
        String key = r.param("key", hash);
        server.putFile(key, ApiServer.typeOf(key, f.type), f.data);
        return ApiServer.raw(200, "application/json",
                obj("hash", hash, "key", key).toString().getBytes(StandardCharsets.UTF_8)).header("X-Reqid", reqId);
    }

    private static boolean expired(String token) {
        String[] parts = token.split(":");
        try {
            JSONObject policy = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8));
            return policy.optLong("deadline") < System.currentTimeMillis() / 1000;
        } catch (Exception e) {
            return true;
        }
    }

    /** Storage hash of a small file: base64url(0x16 + sha1(data)). */
    private static String etag(byte[] data) throws Exception {
        byte[] sha = MessageDigest.getInstance("SHA-1").digest(data);
        byte[] b = new byte[sha.length + 1];
        b[0] = 0x16;
        System.arraycopy(sha, 0, b, 1, sha.length);
        return Base64.getUrlEncoder().encodeToString(b);
    }

    Resp downloadUrl(Req r) {
        String key = r.param("key", "");
        if (key.isEmpty()) {
            return fail("key不能为空");
        }
        return ok(server.fileUrl(key));
    }

    Resp feedback(Req r) {
        String content = r.param("content", "").trim();
        if (content.isEmpty()) {
            return fail("填写内容不能为空！");
        }
        feedback.add(obj("userId", r.userId(), "content", content, "createTime", ApiServer.now()));
        return ok();
    }

    // ---------------------------------------------------------------- messages

    private List<JSONObject> messagesOf(String userId) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject m : messages) {
            if (m.optString("userId").equals(userId)) {
                l.add(m);
            }
        }
        l.sort((a, b) -> b.optString("createTime").compareTo(a.optString("createTime")));
        return l;
    }

    /** Sends the user a new message, as the service does. */
    public void addMessage(String userId, String title) {
        messages.add(obj("id", server.newId(), "userId", userId, "title", title, "imgUrl", server.fileUrl("picture.png"),
                "description", title, "isRead", "0", "createTime", ApiServer.now(), "detail", "<p>" + title + "</p>"));
    }

    private JSONObject message(Req r, String id) {
        for (JSONObject m : messagesOf(r.userId())) {
            if (m.optString("id").equals(id)) {
                return m;
            }
        }
        return null;
    }

    /** pageNo counts from 0 here (the list asks for page "0" first); an empty page is "no data". */
    Resp messageList(Req r) {
        int pageNo = Math.max(0, r.intParam("pageNo", 0));
        int pageSize = Math.max(1, r.intParam("pageSize", 20));
        List<JSONObject> all = messagesOf(r.userId());
        int from = Math.min(all.size(), pageNo * pageSize);
        List<JSONObject> results = new ArrayList<>();
        for (JSONObject m : all.subList(from, Math.min(all.size(), from + pageSize))) {
            results.add(ApiServer.copy(m, "userId"));
        }
        if (results.isEmpty()) {
            return ApiServer.noData();
        }
        return ok(obj("pageNo", pageNo, "pageSize", pageSize, "total", all.size(),
                "results", ApiServer.array(results)));
    }

    Resp messageDetail(Req r) {
        JSONObject m = message(r, r.id("id"));
        if (m == null) {
            return fail("消息不存在");
        }
        set(m, "isRead", "1");
        return ok(ApiServer.copy(m, "userId"));
    }

    Resp messageDelete(Req r) {
        JSONObject m = message(r, r.id("id"));
        if (m == null) {
            return fail("消息不存在");
        }
        messages.remove(m);
        return ok();
    }
}
