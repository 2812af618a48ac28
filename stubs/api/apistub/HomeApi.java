/*
 * Stand-in for the app's HTTP API: home tab, wiki, ranking, banners and reading (stories).
 * Written from ApiNetWorker's requestBannerList / requestBannerDetail / requestWikiIndex /
 * requestWikiList / requestWikiDetail / requestCoachInfo / requestCoachTop / requestStoryList /
 * requestStoryDetail and what the models read back (IndexAdver, ParentsWikipedia, ParentNumber,
 * Story).
 *
 * Banners are for every grade, or from a minGrade on (the banner list follows the user's grade).
 * Reading is the users' activity here: every wiki or story detail asked for is logged (seeded by
 * reading.json). The log gives read counts, a story's read mark for its reader, and each user's
 * coaching days (the days with a read), which rank the parents. Comment counts and the wiki's
 * like state come from CommentApi (praise contentType "2").
 */
package apistub;

import apistub.ApiServer.Req;
import apistub.ApiServer.Resp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static apistub.ApiServer.copy;
import static apistub.ApiServer.fail;
import static apistub.ApiServer.obj;
import static apistub.ApiServer.ok;
import static apistub.ApiServer.set;

public class HomeApi {

    /** Rows in the ranking before the asking user's own row. */
    private static final int TOP = 10;

    private final ApiServer server;
    private final List<JSONObject> banners;
    private final List<JSONObject> wiki;
    private final List<JSONObject> stories;
    /** Reads as logged: userId ("" when no one is logged in), contentId, time. */
    private final List<JSONObject> reads;

    private HomeApi(ApiServer server) {
        this.server = server;
        banners = ApiServer.list(server.seedArray("banners.json"));
        wiki = ApiServer.list(server.seedArray("wiki.json"));
        stories = ApiServer.list(server.seedArray("stories.json"));
        reads = ApiServer.list(server.seedArray("reading.json"));
    }

    public static void register(ApiServer s) {
        HomeApi h = new HomeApi(s);
        s.putArea(h);
        s.route("/mixture/banner/list", h::bannerList);
        s.route("/mixture/banner/detail", h::bannerDetail);
        s.route("/mixture/wiki/index", h::wikiIndex);
        s.route("/mixture/wiki/list", h::wikiList);
        s.route("/mixture/wiki/detail", h::wikiDetail);
        s.userRoute("/user/coach/info", h::coachInfo);
        s.userRoute("/user/coach/top", h::coachTop);
        s.route("/mixture/story/list", h::storyList);
        s.route("/mixture/story/detail", h::storyDetail);
    }

    private static JSONObject byId(List<JSONObject> items, String id) {
        for (JSONObject o : items) {
            if (o.optString("id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    private void logRead(Req r, String contentId) {
        reads.add(obj("userId", r.user == null ? "" : r.userId(), "contentId", contentId, "time", ApiServer.now()));
    }

    private int readCount(String contentId) {
        int n = 0;
        for (JSONObject o : reads) {
            if (o.optString("contentId").equals(contentId)) {
                n++;
            }
        }
        return n;
    }

    private boolean hasRead(JSONObject user, String contentId) {
        for (JSONObject o : reads) {
            if (user != null && o.optString("userId").equals(user.optString("id"))
                    && o.optString("contentId").equals(contentId)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- banners

    /** The banners for the user's grade: those without minGrade, and those whose minGrade it reaches. */
    Resp bannerList(Req r) {
        int grade = r.user == null ? 0 : r.user.optInt("grade");
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject b : banners) {
            if (b.optInt("minGrade") <= grade) {
                l.add(obj("id", b.optString("id"), "type", b.optString("type"), "imgUrl", b.optString("imgUrl")));
            }
        }
        return ok(ApiServer.array(l));
    }

    Resp bannerDetail(Req r) {
        JSONObject b = byId(banners, r.id("id"));
        if (b == null) {
            return fail("轮播图不存在");
        }
        return ok(obj("id", b.optString("id"), "jumpType", b.optString("jumpType"),
                "jumpContent", b.optString("jumpContent")));
    }

    // ---------------------------------------------------------------- wiki

    /** An entry as ParentsWikipedia reads it; the HTML details only when asked for. */
    private JSONObject wikiRow(JSONObject w, JSONObject viewer, boolean details) {
        JSONObject o = details ? copy(w) : copy(w, "details");
        String id = w.optString("id");
        CommentApi comments = server.area(CommentApi.class);
        set(o, "readNum", readCount(id));
        set(o, "commentNum", comments.commentCount(id));
        set(o, "praiseNum", comments.praiseCount("2", id));
        set(o, "isPraise", comments.isPraise("2", id, viewer));
        return o;
    }

    /** The newest entry. */
    Resp wikiIndex(Req r) {
        JSONObject newest = null;
        for (JSONObject w : wiki) {
            if (newest == null || w.optString("createDate").compareTo(newest.optString("createDate")) > 0) {
                newest = w;
            }
        }
        return newest == null ? ApiServer.noData() : ok(wikiRow(newest, r.user, false));
    }

    /** Entries of one type (1 parents, 2 homework, 3 plan, 4 ability), newest first. */
    Resp wikiList(Req r) {
        String type = r.id("type");
        if (type == null || !type.matches("[1-4]")) {
            return fail("百科类型错误");
        }
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject w : wiki) {
            if (String.valueOf(w.optInt("type")).equals(type)) {
                l.add(wikiRow(w, r.user, false));
            }
        }
        l.sort((a, b) -> b.optString("createDate").compareTo(a.optString("createDate")));
        return ok(ApiServer.array(l));
    }

    /** One entry with its HTML; the read is logged first, so the count includes it. */
    Resp wikiDetail(Req r) {
        JSONObject w = byId(wiki, r.id("id"));
        if (w == null) {
            return fail("百科不存在");
        }
        logRead(r, w.optString("id"));
        return ok(wikiRow(w, r.user, true));
    }

    // ---------------------------------------------------------------- coaching days and ranking

    private int coachDays(String userId) {
        Set<String> days = new HashSet<>();
        for (JSONObject o : reads) {
            if (o.optString("userId").equals(userId)) {
                days.add(o.optString("time").substring(0, 10));
            }
        }
        return days.size();
    }

    /** Every user as ParentNumber reads it, best first (more days, then the older account). */
    private List<JSONObject> ranking() {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject u : server.users()) {
            int days = coachDays(u.optString("id"));
            l.add(obj("userId", u.optString("id"), "nickname", u.optString("nickname"),
                    "headUrl", u.optString("headUrl"), "onlineDays", String.valueOf(days),
                    "type", days >= 8 ? "3" : days >= 4 ? "2" : "1"));
        }
        l.sort((a, b) -> {
            int d = Integer.parseInt(b.optString("onlineDays")) - Integer.parseInt(a.optString("onlineDays"));
            return d != 0 ? d : Long.compare(Long.parseLong(a.optString("userId")), Long.parseLong(b.optString("userId")));
        });
        for (int i = 0; i < l.size(); i++) {
            set(l.get(i), "ranking", String.valueOf(i + 1));
        }
        return l;
    }

    private JSONObject rowOf(List<JSONObject> ranking, String userId) {
        for (JSONObject o : ranking) {
            if (o.optString("userId").equals(userId)) {
                return o;
            }
        }
        throw new IllegalStateException("user " + userId + " not ranked");
    }

    Resp coachInfo(Req r) {
        return ok(rowOf(ranking(), r.userId()));
    }

    /** The best TOP parents, then the asking user's own row last (the screens take it from there). */
    Resp coachTop(Req r) {
        List<JSONObject> ranking = ranking();
        List<JSONObject> l = new ArrayList<>(ranking.subList(0, Math.min(TOP, ranking.size())));
        l.add(copy(rowOf(ranking, r.userId())));
        return ok(ApiServer.array(l));
    }

    // ---------------------------------------------------------------- stories

    /** A story as Story reads it, with its read count and the viewer's read mark. */
    private JSONObject storyRow(JSONObject s, JSONObject viewer, boolean details) {
        JSONObject o = details ? copy(s, "grade") : copy(s, "grade", "content", "audioUrl");
        set(o, "readCount", readCount(s.optString("id")));
        set(o, "isRead", hasRead(viewer, s.optString("id")) ? 1 : 0);
        return o;
    }

    /** The stories of a grade (the path's only segment), by week. */
    Resp storyList(Req r) {
        String grade = r.seg(0);
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject s : stories) {
            if (String.valueOf(s.optInt("grade")).equals(grade)) {
                l.add(storyRow(s, r.user, false));
            }
        }
        l.sort((a, b) -> a.optInt("weekNo") - b.optInt("weekNo"));
        return ok(ApiServer.array(l));
    }

    /** One story with image, audio and HTML text, as a one-element array; the read is logged. */
    Resp storyDetail(Req r) {
        JSONObject s = byId(stories, r.id("id"));
        if (s == null) {
            return fail("故事不存在");
        }
        logRead(r, s.optString("id"));
        return ok(new JSONArray().put(storyRow(s, r.user, true)));
    }
}
