/*
 * Stand-in for the app's HTTP API: comments and praise, shared by every area (wiki, math, Chinese,
 * English). Written from ApiNetWorker's requestAddComment / requestUserComments /
 * requestPraiseClick and what the comment lists (Reply model, paging fields) read back.
 *
 * Comment contentType: "1" wiki, "3" Chinese, "4" math, "5" English. Praise contentType: "1" a
 * comment (contentId = comment id), "2" a wiki entry.
 */
package apistub;

import apistub.ApiServer.Req;
import apistub.ApiServer.Resp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static apistub.ApiServer.fail;
import static apistub.ApiServer.obj;
import static apistub.ApiServer.ok;

public class CommentApi {

    private final ApiServer server;
    /** Comments as stored: id, userId, contentType, contentId, content, createTime. */
    private final List<JSONObject> comments = new ArrayList<>();
    /** "contentType:contentId" -> ids of the users who praise it. */
    private final Map<String, Set<String>> praise = new HashMap<>();

    private CommentApi(ApiServer server) {
        this.server = server;
        for (JSONObject c : ApiServer.list(server.seedArray("comments.json"))) {
            JSONArray by = c.optJSONArray("praisedBy");
            for (int i = 0; by != null && i < by.length(); i++) {
                praisers("1", c.optString("id")).add(by.optString(i));
            }
            c.remove("praisedBy");
            comments.add(c);
        }
    }

    public static void register(ApiServer s) {
        CommentApi c = new CommentApi(s);
        s.putArea(c);
        s.userRoute("/user/comment/add", c::add);
        s.route("/user/comment/list", c::list);
        s.userRoute("/user/praise/click", c::praiseClick);
    }

    // ---------------------------------------------------------------- for the other areas

    /** Number of comments on contentId (for the commentNum fields). */
    public int commentCount(String contentId) {
        int n = 0;
        for (JSONObject c : comments) {
            if (c.optString("contentId").equals(contentId)) {
                n++;
            }
        }
        return n;
    }

    /** Number of users praising contentType:contentId. */
    public int praiseCount(String contentType, String contentId) {
        return praisers(contentType, contentId).size();
    }

    /** "1" when user praises contentType:contentId, else "0" (also for no user). */
    public String isPraise(String contentType, String contentId, JSONObject user) {
        return user != null && praisers(contentType, contentId).contains(user.optString("id")) ? "1" : "0";
    }

    private Set<String> praisers(String contentType, String contentId) {
        return praise.computeIfAbsent(contentType + ":" + contentId, k -> new LinkedHashSet<>());
    }

    // ---------------------------------------------------------------- routes

    Resp add(Req r) {
        String contentType = r.param("contentType", "");
        String contentId = r.param("contentId", "");
        String content = r.param("content", "").trim();
        if (contentType.isEmpty() || contentId.isEmpty()) {
            return fail("评论对象错误");
        }
        if (content.isEmpty()) {
            return fail("评论内容不能为空");
        }
        JSONObject c = obj("id", server.newId(), "userId", r.userId(), "contentType", contentType,
                "contentId", contentId, "content", content, "createTime", ApiServer.now());
        comments.add(c);
        return ok(reply(c, r.user));
    }

    /** A comment as the Reply model reads it, with the author's name and picture and praise state. */
    private JSONObject reply(JSONObject c, JSONObject viewer) {
        JSONObject author = server.userById(c.optString("userId"));
        JSONObject o = ApiServer.copy(c);
        ApiServer.set(o, "nickname", author == null ? "" : author.optString("nickname"));
        ApiServer.set(o, "headUrl", author == null ? "" : author.optString("headUrl"));
        // The app has no replies to a comment, so a comment has none.
        ApiServer.set(o, "commentNum", 0);
        ApiServer.set(o, "praiseNum", praiseCount("1", c.optString("id")));
        ApiServer.set(o, "isPraise", isPraise("1", c.optString("id"), viewer));
        return o;
    }

    /**
     * Comments on contentId, newest first, pageNo from 1 (0 means the first page too). The paging
     * fields go both into data and at the top level, since some screens read them there.
     */
    Resp list(Req r) {
        String contentId = r.param("contentId", "");
        List<JSONObject> all = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (comments.get(i).optString("contentId").equals(contentId)) {
                all.add(comments.get(i));
            }
        }
        // Stable sort: within the same second the later comment stays first.
        all.sort((a, b) -> b.optString("createTime").compareTo(a.optString("createTime")));
        List<JSONObject> replies = new ArrayList<>();
        for (JSONObject c : all) {
            replies.add(reply(c, r.user));
        }
        JSONObject page = ApiServer.page(replies, r.intParam("pageNo", 1), r.intParam("pageSize", 20));
        return ok(page).put("pageNo", page.optInt("pageNo")).put("totalPage", page.optInt("totalPage"));
    }

    /** Toggles the user's praise; replies with the new state and count. */
    Resp praiseClick(Req r) {
        String contentType = r.param("contentType", "");
        String contentId = r.param("contentId", "");
        if (contentType.isEmpty() || contentId.isEmpty()) {
            return fail("点赞对象错误");
        }
        Set<String> by = praisers(contentType, contentId);
        if (!by.remove(r.userId())) {
            by.add(r.userId());
        }
        return ok(obj("contentType", contentType, "contentId", contentId,
                "isPraise", isPraise(contentType, contentId, r.user), "praiseNum", by.size()));
    }
}
