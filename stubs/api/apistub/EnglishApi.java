/*
 * Stand-in for the app's HTTP API: English units, lessons, words, scenes and summaries. Written
 * from ApiNetWorker's requestEnglish* calls and what the English screens and models (EngUnit,
 * EngClass, EngWord, EngSence, EngSection, EngUnitSummary) read back.
 *
 * Seed: seed/english.json, units of a grade (book version 1) with their words and lessons. Lesson
 * types: 1 word list, 2 main scene, 3 section practice, 4 unit summary. Pictures and audio are the
 * placeholder files, told apart by a "?e=<id>" query. Each user's exercise answers are kept; the
 * study state of units and lessons and the unit summary's weak words and sentences come from them.
 */
package apistub;

import apistub.ApiServer.Req;
import apistub.ApiServer.Resp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static apistub.ApiServer.fail;
import static apistub.ApiServer.noData;
import static apistub.ApiServer.obj;
import static apistub.ApiServer.ok;
import static apistub.ApiServer.set;

public class EnglishApi {

    private final ApiServer server;
    private final List<JSONObject> units;
    /** Answers in order: userId, unitId, courseId, sectionId, type (1 word, 2 sentence), contentId, isRight. */
    private final List<JSONObject> answers = new ArrayList<>();
    /** userId -> ids of the lessons the user has opened or practised, the latest last. */
    private final Map<String, LinkedHashSet<String>> touched = new HashMap<>();

    private EnglishApi(ApiServer server) {
        this.server = server;
        this.units = ApiServer.list(server.seedObject("english.json").optJSONArray("units"));
    }

    public static void register(ApiServer s) {
        EnglishApi e = new EnglishApi(s);
        s.putArea(e);
        s.route("/english/unit", e::units);
        s.route("/english/course", e::courses);
        s.route("/english/word", e::words);
        s.route("/english/scene", e::scene);
        s.route("/english/section", e::section);
        s.userRoute("/english/section/exercise", e::exercise);
        s.userRoute("/english/unitSummary", e::unitSummary);
    }

    /** The answers kept so far (for tests). */
    public List<JSONObject> answers() {
        return answers;
    }

    // ---------------------------------------------------------------- routes

    /** Units of grade seg 0 and book version seg 1 (only version 1 has units); may be empty. */
    Resp units(Req r) {
        int grade = Integer.parseInt(r.id("grade"));
        String bookVersion = r.seg(1) != null ? r.seg(1) : r.param("bookVersion", "1");
        JSONArray out = new JSONArray();
        for (JSONObject u : units) {
            if (u.optInt("grade") != grade || !"1".equals(bookVersion)) {
                continue;
            }
            List<JSONObject> courses = ApiServer.list(u.optJSONArray("courses"));
            int done = 0;
            String last = "";
            Set<String> learners = new HashSet<>();
            for (JSONObject c : courses) {
                if (courseStatus(r.userId(), u, c) == 2) {
                    done++;
                }
                learners.addAll(learners(c.optString("courseId")));
            }
            if (r.userId() != null) {
                for (String id : touched(r.userId())) {
                    JSONObject c = course(u, id);
                    if (c != null) {
                        last = c.optString("title");
                    }
                }
            }
            int status = last.isEmpty() ? 1 : done == courses.size() ? 2 : 3;
            out.put(obj("id", u.optString("id"), "title", u.optString("title"), "longTitle", u.optString("longTitle"),
                    "lastCourseTitle", last, "unitType", 1, "studyStatus", status, "courseCount", courses.size(),
                    "learnCount", learners.size(), "startPage", u.optInt("startPage"), "endPage", u.optInt("endPage"),
                    "masterTag", masterTag(r.userId(), items(u, null))));
        }
        return ok(out);
    }

    /** The lessons of unit seg 0; an unknown unit or one without lessons has no data. */
    Resp courses(Req r) {
        JSONObject u = unit(r.id("unitId"));
        if (u == null || u.optJSONArray("courses").length() == 0) {
            return noData();
        }
        JSONArray out = new JSONArray();
        for (JSONObject c : ApiServer.list(u.optJSONArray("courses"))) {
            String id = c.optString("courseId");
            out.put(obj("unitId", u.optString("id"), "courseId", id, "title", c.optString("title"),
                    "longTitle", c.optString("longTitle"), "courseType", c.optInt("courseType"),
                    "studyStatus", courseStatus(r.userId(), u, c), "learnCount", learners(id).size(),
                    "startPage", c.optInt("startPage"), "endPage", c.optInt("endPage"),
                    "masterTag", masterTag(r.userId(), items(u, c.optInt("courseType") == 3 ? c : null)),
                    "hasDetail", c.optInt("hasDetail")));
        }
        return ok(out);
    }

    /** The word list of unit seg 0, with the unit's title beside data (where the app reads it). */
    Resp words(Req r) {
        JSONObject u = unit(r.id("unitId"));
        if (u == null) {
            return noData();
        }
        String courseId = "";
        for (JSONObject c : ApiServer.list(u.optJSONArray("courses"))) {
            if (c.optInt("courseType") == 1) {
                courseId = c.optString("courseId");
                touch(r.userId(), courseId);
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject w : ApiServer.list(u.optJSONArray("words"))) {
            String id = w.optString("id");
            out.put(obj("id", id, "unitId", u.optString("id"), "courseId", courseId, "sectionId", "",
                    "word", w.optString("word"), "pronounce", w.optString("pronounce"),
                    "translation", w.optString("translation"), "page", w.optString("page"),
                    "audioUrl", audioUrl(id), "imgUrl", pictureUrl(id)));
        }
        String title = u.optString("title") + " " + u.optString("longTitle");
        return ok(obj("unitTitle", title, "wordList", out)).put("unitTitle", title);
    }

    /** The main scene of lesson seg 0: one audio file and the scenes timed in it. */
    Resp scene(Req r) {
        JSONObject[] uc = find(r.id("courseId"), 2);
        if (uc == null) {
            return noData();
        }
        touch(r.userId(), uc[1].optString("courseId"));
        return ok(ApiServer.copy(uc[1], "courseId", "courseType", "title", "longTitle", "startPage", "endPage",
                "hasDetail"));
    }

    /** Section practice of lesson seg 0: mom's reading, words to spell and sentences to order. */
    Resp section(Req r) {
        JSONObject[] uc = find(r.id("courseId"), 3);
        if (uc == null) {
            return noData();
        }
        JSONObject u = uc[0];
        JSONObject c = uc[1];
        JSONObject sec = c.optJSONObject("section");
        touch(r.userId(), c.optString("courseId"));
        JSONArray words = new JSONArray();
        for (JSONObject w : sectionWords(u, c)) {
            words.put(w);
        }
        JSONArray scenes = new JSONArray();
        for (JSONObject sc : sectionScenes(u, c)) {
            scenes.put(sc);
        }
        return ok(obj("id", sec.optString("id"), "courseId", c.optString("courseId"),
                "courseTitle", c.optString("title"), "momStudy", sec.optString("momStudy"),
                "commentNum", String.valueOf(comments().commentCount(c.optString("courseId"))),
                "wordList", words, "sceneList", scenes));
    }

    /** Keeps one answer of the user: a word spelt (type 1) or a sentence ordered (type 2). */
    Resp exercise(Req r) {
        JSONObject[] uc = find(r.param("courseId", ""), 3);
        String type = r.param("type", "");
        String contentId = r.param("contentId", "");
        String isRight = r.param("isRight", "");
        if (uc == null || !uc[0].optString("id").equals(r.param("unitId"))
                || !uc[1].optJSONObject("section").optString("id").equals(r.param("sectionId"))) {
            return fail("课时信息错误");
        }
        if (!items(uc[0], uc[1]).contains(type + ":" + contentId)) {
            return fail("练习内容不存在");
        }
        if (!isRight.equals("1") && !isRight.equals("0")) {
            return fail("答题结果错误");
        }
        JSONObject a = obj("userId", r.userId(), "unitId", r.param("unitId"), "courseId", r.param("courseId"),
                "sectionId", r.param("sectionId"), "type", type, "contentId", contentId, "isRight", isRight,
                "createTime", ApiServer.now());
        answers.add(a);
        touch(r.userId(), r.param("courseId"));
        return ok(a);
    }

    /**
     * The summary of the unit of lesson seg 0 (type 4 with detail), with the user's weak words and
     * sentences: those of the unit's sections whose latest answer by the user is wrong.
     */
    Resp unitSummary(Req r) {
        JSONObject[] uc = find(r.id("courseId"), 4);
        if (uc == null || uc[1].optJSONObject("summary") == null) {
            return noData();
        }
        JSONObject u = uc[0];
        JSONObject c = uc[1];
        touch(r.userId(), c.optString("courseId"));
        JSONArray weakWords = new JSONArray();
        JSONArray weakScenes = new JSONArray();
        for (JSONObject sc : ApiServer.list(u.optJSONArray("courses"))) {
            if (sc.optInt("courseType") != 3) {
                continue;
            }
            for (JSONObject w : sectionWords(u, sc)) {
                if (Boolean.FALSE.equals(latest(r.userId(), "1", w.optString("wordId")))) {
                    weakWords.put(w);
                }
            }
            for (JSONObject scene : sectionScenes(u, sc)) {
                for (JSONObject t : ApiServer.list(scene.optJSONArray("sentenceList"))) {
                    if (Boolean.FALSE.equals(latest(r.userId(), "2", t.optString("id")))) {
                        weakScenes.put(scene);
                        break;
                    }
                }
            }
        }
        JSONObject s = c.optJSONObject("summary");
        return ok(obj("id", c.optString("courseId") + "s", "unitId", u.optString("id"), "courseId", c.optString("courseId"),
                "courseTitle", s.optString("courseTitle"), "introduction", s.optString("introduction"),
                "famousPaper", s.optString("famousPaper"), "commentNum", comments().commentCount(c.optString("courseId")),
                "weakWordList", weakWords, "weakSceneList", weakScenes));
    }

    // ---------------------------------------------------------------- data

    private CommentApi comments() {
        return server.area(CommentApi.class);
    }

    private String audioUrl(String id) {
        return server.fileUrl("audio.mp3") + "?e=" + id;
    }

    private String pictureUrl(String id) {
        return server.fileUrl("picture.png") + "?e=" + id;
    }

    private JSONObject unit(String id) {
        for (JSONObject u : units) {
            if (u.optString("id").equals(id)) {
                return u;
            }
        }
        return null;
    }

    private static JSONObject course(JSONObject unit, String courseId) {
        for (JSONObject c : ApiServer.list(unit.optJSONArray("courses"))) {
            if (c.optString("courseId").equals(courseId)) {
                return c;
            }
        }
        return null;
    }

    /** {unit, lesson} of a lesson of the given type, or null. */
    private JSONObject[] find(String courseId, int type) {
        for (JSONObject u : units) {
            JSONObject c = course(u, courseId);
            if (c != null && c.optInt("courseType") == type) {
                return new JSONObject[]{u, c};
            }
        }
        return null;
    }

    /** The words of a section lesson as EngSection.Word reads them. */
    private List<JSONObject> sectionWords(JSONObject u, JSONObject c) {
        JSONObject sec = c.optJSONObject("section");
        List<JSONObject> out = new ArrayList<>();
        JSONArray ids = sec.optJSONArray("words");
        for (int i = 0; i < ids.length(); i++) {
            for (JSONObject w : ApiServer.list(u.optJSONArray("words"))) {
                if (w.optString("id").equals(ids.optString(i))) {
                    out.add(obj("unitId", u.optString("id"), "courseId", c.optString("courseId"),
                            "sectionId", sec.optString("id"), "wordId", w.optString("id"), "word", w.optString("word"),
                            "pronounce", w.optString("pronounce"), "translation", w.optString("translation"),
                            "audioUrl", audioUrl(w.optString("id")), "imgUrl", pictureUrl(w.optString("id"))));
                }
            }
        }
        return out;
    }

    /** The scenes of a section lesson, each sentence with its ids and its own audio clip. */
    private List<JSONObject> sectionScenes(JSONObject u, JSONObject c) {
        JSONObject sec = c.optJSONObject("section");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject sc : ApiServer.list(sec.optJSONArray("sceneList"))) {
            JSONArray sentences = new JSONArray();
            for (JSONObject t : ApiServer.list(sc.optJSONArray("sentenceList"))) {
                JSONObject s = ApiServer.copy(t);
                set(s, "unitId", u.optString("id"));
                set(s, "courseId", c.optString("courseId"));
                set(s, "sectionId", sec.optString("id"));
                set(s, "audioUrl", audioUrl(t.optString("id")));
                sentences.put(s);
            }
            JSONObject scene = ApiServer.copy(sc);
            set(scene, "sentenceList", sentences);
            out.add(scene);
        }
        return out;
    }

    /** "type:contentId" of what can be practised: in one section lesson, or (c null) in the whole unit. */
    private List<String> items(JSONObject u, JSONObject c) {
        List<String> out = new ArrayList<>();
        for (JSONObject sc : ApiServer.list(u.optJSONArray("courses"))) {
            if (sc.optInt("courseType") != 3 || (c != null && sc != c)) {
                continue;
            }
            JSONArray words = sc.optJSONObject("section").optJSONArray("words");
            for (int i = 0; i < words.length(); i++) {
                out.add("1:" + words.optString(i));
            }
            for (JSONObject scene : ApiServer.list(sc.optJSONObject("section").optJSONArray("sceneList"))) {
                for (JSONObject t : ApiServer.list(scene.optJSONArray("sentenceList"))) {
                    out.add("2:" + t.optString("id"));
                }
            }
        }
        return out;
    }

    /** The user's latest answer on an item: TRUE right, FALSE wrong, null none. */
    private Boolean latest(String userId, String type, String contentId) {
        Boolean last = null;
        for (JSONObject a : answers) {
            if (a.optString("userId").equals(userId) && a.optString("type").equals(type)
                    && a.optString("contentId").equals(contentId)) {
                last = "1".equals(a.optString("isRight"));
            }
        }
        return last;
    }

    /** 1 weak (also with no answers), 2 good (at least half right), 3 perfect (every item answered right). */
    private int masterTag(String userId, List<String> items) {
        int answered = 0;
        int right = 0;
        for (String item : items) {
            String[] p = item.split(":", 2);
            Boolean b = userId == null ? null : latest(userId, p[0], p[1]);
            if (b != null) {
                answered++;
                if (b) {
                    right++;
                }
            }
        }
        if (answered == 0) {
            return 1;
        }
        return right == items.size() ? 3 : right * 2 >= answered ? 2 : 1;
    }

    /**
     * 1 not started, 2 done, 3 under way. A practice lesson is done when every item's latest
     * answer is right; any other lesson once the user has opened it.
     */
    private int courseStatus(String userId, JSONObject u, JSONObject c) {
        if (userId == null || !touched(userId).contains(c.optString("courseId"))) {
            return 1;
        }
        if (c.optInt("courseType") != 3) {
            return 2;
        }
        for (String item : items(u, c)) {
            String[] p = item.split(":", 2);
            if (!Boolean.TRUE.equals(latest(userId, p[0], p[1]))) {
                return 3;
            }
        }
        return 2;
    }

    private Set<String> touched(String userId) {
        return touched.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    /** Marks a lesson as the user's latest (nothing without a user). */
    private void touch(String userId, String courseId) {
        if (userId != null) {
            touched(userId).remove(courseId);
            touched(userId).add(courseId);
        }
    }

    /** Users who have opened or practised a lesson. */
    private Set<String> learners(String courseId) {
        Set<String> out = new HashSet<>();
        for (Map.Entry<String, LinkedHashSet<String>> e : touched.entrySet()) {
            if (e.getValue().contains(courseId)) {
                out.add(e.getKey());
            }
        }
        return out;
    }
}
