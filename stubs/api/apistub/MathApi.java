/*
 * Stand-in for the app's HTTP API: math units, lessons and summaries. Written from ApiNetWorker's
 * requestMathUnit / requestMathCourse / requestMathCourseDetail / requestMathUnitSummary /
 * requestMathTermSummary / requestMathCourseExercise and what the models MathUnit, MathClass,
 * MathUnitSummary and MathUnitWeek read back.
 *
 * Seed: /seed/math.json, books (grade + bookVersion -> units) and the marks already given. A unit
 * has lessons (courseType 1) and an optional unit-summary entry (courseType 2); a unit with
 * unitType 2 (mid-term) covers the normal units listed before it, unitType 3 (final) all of the
 * book's normal units.
 *
 * Everything about progress follows from the marks (user, lesson, level -> mastered or not):
 * - level status: 1 unmarked, 2 mastered, 3 not mastered;
 * - a lesson's studyStatus: 1 no level marked, 2 all three marked, 3 some;
 *   masterTag: 3 all three mastered, 2 two mastered, else 1; learnCount: users who marked it;
 *   a lesson is weak when a level is marked not mastered;
 * - a unit (or term, over the lessons it covers): studyStatus 1 no lesson begun, 2 all lessons
 *   done, 3 begun (lastCourseTitle = the lesson marked last); masterTag the lowest of its lessons;
 *   learnCount users who marked any of its lessons.
 * Comment counts come from CommentApi (math comments: contentType 4, ids prefixed "m").
 */
package apistub;

import apistub.ApiServer.Req;
import apistub.ApiServer.Resp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static apistub.ApiServer.fail;
import static apistub.ApiServer.noData;
import static apistub.ApiServer.obj;
import static apistub.ApiServer.ok;
import static apistub.ApiServer.set;

public class MathApi {

    private final ApiServer server;
    /** "grade:bookVersion" -> the book's units in order. */
    private final Map<String, List<JSONObject>> books = new HashMap<>();
    /** unit id -> unit; each unit knows its book through bookOf. */
    private final Map<String, JSONObject> units = new HashMap<>();
    private final Map<String, List<JSONObject>> bookOf = new HashMap<>();
    /** lesson / unit-summary course id -> seed object (with "unitId" added). */
    private final Map<String, JSONObject> lessons = new HashMap<>();
    private final Map<String, JSONObject> summaries = new HashMap<>();
    /** userId -> courseId -> level statuses (index subjectType - 1). */
    private final Map<String, Map<String, int[]>> marks = new HashMap<>();
    /** userId -> courseId -> when it was last marked (a running count). */
    private final Map<String, Map<String, Long>> markedAt = new HashMap<>();
    private long clock = 0;

    private MathApi(ApiServer server) {
        this.server = server;
        JSONObject seed = server.seedObject("math.json");
        for (JSONObject book : ApiServer.list(seed.optJSONArray("books"))) {
            List<JSONObject> list = ApiServer.list(book.optJSONArray("units"));
            books.put(book.optInt("grade") + ":" + book.optString("bookVersion"), list);
            for (JSONObject u : list) {
                units.put(u.optString("id"), u);
                bookOf.put(u.optString("id"), list);
                for (JSONObject c : ApiServer.list(u.optJSONArray("lessons"))) {
                    set(c, "unitId", u.optString("id"));
                    lessons.put(c.optString("courseId"), c);
                }
                JSONObject s = u.optJSONObject("summary");
                if (s != null) {
                    set(s, "unitId", u.optString("id"));
                    summaries.put(s.optString("courseId"), s);
                }
            }
        }
        for (JSONObject m : ApiServer.list(seed.optJSONArray("marks"))) {
            mark(m.optString("userId"), m.optString("courseId"), m.optInt("subjectType"), m.optInt("isMaster"));
        }
    }

    public static void register(ApiServer s) {
        MathApi m = new MathApi(s);
        s.putArea(m);
        s.route("/math/unit", m::unitList);
        s.route("/math/course", m::courseList);
        s.route("/math/courseDetail", m::courseDetail);
        s.route("/math/unitSummary", m::unitSummary);
        s.route("/math/termSummary", m::termSummary);
        s.userRoute("/math/course/exercise", m::exercise);
    }

    // ---------------------------------------------------------------- marks and progress

    private void mark(String userId, String courseId, int subjectType, int isMaster) {
        marks.computeIfAbsent(userId, k -> new HashMap<>())
                .computeIfAbsent(courseId, k -> new int[]{1, 1, 1})[subjectType - 1] = isMaster == 1 ? 2 : 3;
        markedAt.computeIfAbsent(userId, k -> new HashMap<>()).put(courseId, ++clock);
    }

    /** The user's three level statuses on a lesson (all 1 without a user or a mark). */
    private int[] statuses(JSONObject user, String courseId) {
        Map<String, int[]> m = user == null ? null : marks.get(user.optString("id"));
        int[] s = m == null ? null : m.get(courseId);
        return s == null ? new int[]{1, 1, 1} : s;
    }

    private static int count(int[] statuses, int value) {
        int n = 0;
        for (int s : statuses) {
            if (s == value) {
                n++;
            }
        }
        return n;
    }

    private static int studyStatus(int[] s) {
        int unmarked = count(s, 1);
        return unmarked == 3 ? 1 : unmarked == 0 ? 2 : 3;
    }

    private static int masterTag(int[] s) {
        int mastered = count(s, 2);
        return mastered == 3 ? 3 : mastered == 2 ? 2 : 1;
    }

    private boolean weak(JSONObject user, String courseId) {
        return count(statuses(user, courseId), 3) > 0;
    }

    /** Users who marked any of the lessons. */
    private int learners(List<JSONObject> ls) {
        Set<String> ids = new HashSet<>();
        for (Map.Entry<String, Map<String, int[]>> e : marks.entrySet()) {
            for (JSONObject c : ls) {
                if (e.getValue().containsKey(c.optString("courseId"))) {
                    ids.add(e.getKey());
                }
            }
        }
        return ids.size();
    }

    private static List<JSONObject> lessonsOf(JSONObject unit) {
        return ApiServer.list(unit.optJSONArray("lessons"));
    }

    /** The normal units a row stands for: itself, or for a term row the units it covers. */
    private List<JSONObject> covered(JSONObject unit) {
        int type = unit.optInt("unitType", 1);
        List<JSONObject> l = new ArrayList<>();
        if (type == 1) {
            l.add(unit);
            return l;
        }
        for (JSONObject u : bookOf.get(unit.optString("id"))) {
            if (u == unit && type == 2) {
                break;
            }
            if (u.optInt("unitType", 1) == 1) {
                l.add(u);
            }
        }
        return l;
    }

    /** A unit row as MathUnit reads it, its progress taken over the lessons it covers. */
    private JSONObject unitRow(JSONObject user, JSONObject unit) {
        List<JSONObject> ls = new ArrayList<>();
        int start = Integer.MAX_VALUE;
        int end = 0;
        for (JSONObject u : covered(unit)) {
            ls.addAll(lessonsOf(u));
            start = Math.min(start, u.optInt("startPage"));
            end = Math.max(end, u.optInt("endPage"));
        }
        int begun = 0;
        int done = 0;
        int tag = 3;
        String last = "";
        long lastAt = 0;
        Map<String, Long> at = user == null ? null : markedAt.get(user.optString("id"));
        for (JSONObject c : ls) {
            int[] s = statuses(user, c.optString("courseId"));
            int st = studyStatus(s);
            begun += st == 1 ? 0 : 1;
            done += st == 2 ? 1 : 0;
            tag = Math.min(tag, masterTag(s));
            Long t = at == null ? null : at.get(c.optString("courseId"));
            if (t != null && t > lastAt) {
                lastAt = t;
                last = c.optString("longTitle");
            }
        }
        return obj("id", unit.optString("id"), "title", unit.optString("title"),
                "longTitle", unit.optString("longTitle"), "lastCourseTitle", last,
                "unitType", unit.optInt("unitType", 1),
                "studyStatus", begun == 0 ? 1 : done == ls.size() ? 2 : 3,
                "courseCount", ls.size(), "learnCount", learners(ls),
                "startPage", start == Integer.MAX_VALUE ? 0 : start, "endPage", end,
                "masterTag", ls.isEmpty() ? 1 : tag);
    }

    /** A lesson row as MathClass reads it. */
    private JSONObject lessonRow(JSONObject user, JSONObject c) {
        int[] s = statuses(user, c.optString("courseId"));
        List<JSONObject> one = new ArrayList<>();
        one.add(c);
        return obj("unitId", c.optString("unitId"), "courseId", c.optString("courseId"),
                "title", c.optString("title"), "longTitle", c.optString("longTitle"), "courseType", 1,
                "studyStatus", studyStatus(s), "learnCount", learners(one),
                "startPage", c.optInt("startPage"), "endPage", c.optInt("endPage"),
                "masterTag", masterTag(s), "hasDetail", 1);
    }

    /** The unit-summary entry of a unit's lessons (courseType 2), with the unit's progress. */
    private JSONObject summaryRow(JSONObject user, JSONObject unit, JSONObject s) {
        JSONObject u = unitRow(user, unit);
        return obj("unitId", unit.optString("id"), "courseId", s.optString("courseId"),
                "title", s.optString("title"), "longTitle", s.optString("longTitle"), "courseType", 2,
                "studyStatus", u.optInt("studyStatus"), "learnCount", u.optInt("learnCount"),
                "startPage", u.optInt("startPage"), "endPage", u.optInt("endPage"),
                "masterTag", u.optInt("masterTag"), "hasDetail", s.optInt("hasDetail", 1));
    }

    private JSONArray weakLessons(JSONObject user, JSONObject unit) {
        JSONArray a = new JSONArray();
        for (JSONObject c : lessonsOf(unit)) {
            if (weak(user, c.optString("courseId"))) {
                a.put(lessonRow(user, c));
            }
        }
        return a;
    }

    private int comments(String contentId) {
        return server.area(CommentApi.class).commentCount(contentId);
    }

    // ---------------------------------------------------------------- routes

    /** /math/unit/{grade}/{bookVersion}: the book's units (an empty list for a book not written yet). */
    Resp unitList(Req r) {
        String grade = r.seg(0) != null ? r.seg(0) : r.param("grade", "");
        String version = r.seg(1) != null ? r.seg(1) : r.param("bookVersion", "1");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject u : books.getOrDefault(grade + ":" + version, new ArrayList<>())) {
            rows.add(unitRow(r.user, u));
        }
        return ok(ApiServer.array(rows));
    }

    /** /math/course/{unitId}: the lessons, then the unit-summary entry; 暂无数据 for none. */
    Resp courseList(Req r) {
        JSONObject unit = units.get(r.id("unitId"));
        if (unit == null || lessonsOf(unit).isEmpty()) {
            return noData();
        }
        JSONArray a = new JSONArray();
        for (JSONObject c : lessonsOf(unit)) {
            a.put(lessonRow(r.user, c));
        }
        JSONObject s = unit.optJSONObject("summary");
        if (s != null) {
            a.put(summaryRow(r.user, unit, s));
        }
        return ok(a);
    }

    Resp courseDetail(Req r) {
        JSONObject c = lessons.get(r.id("courseId"));
        if (c == null) {
            return noData();
        }
        int[] s = statuses(r.user, c.optString("courseId"));
        return ok(obj("unitId", c.optString("unitId"), "courseId", c.optString("courseId"),
                "courseTitle", c.optString("longTitle"), "commentNum", comments(c.optString("courseId")),
                "momStudy", c.optString("momStudy"), "basicQuestion", c.optString("basicQuestion"),
                "mediumQuestion", c.optString("mediumQuestion"), "seniorQuestion", c.optString("seniorQuestion"),
                "basicStatus", s[0], "mediumStatus", s[1], "seniorStatus", s[2]));
    }

    /** /math/unitSummary/{courseId} of a unit-summary entry; 暂无数据 when it has no detail. */
    Resp unitSummary(Req r) {
        JSONObject s = summaries.get(r.id("courseId"));
        if (s == null || s.optInt("hasDetail", 1) == 0) {
            return noData();
        }
        JSONObject unit = units.get(s.optString("unitId"));
        return ok(obj("unitId", unit.optString("id"), "courseId", s.optString("courseId"),
                "courseTitle", s.optString("longTitle"), "commentNum", comments(s.optString("courseId")),
                "bookDescription", s.optString("bookDescription"), "weakCourseList", weakLessons(r.user, unit),
                "famousPaper", s.optString("famousPaper"), "olympicMath", s.optString("olympicMath")));
    }

    /** /math/termSummary/{unitId} of a term row; weak units are the covered ones with weak lessons. */
    Resp termSummary(Req r) {
        JSONObject term = units.get(r.id("unitId"));
        if (term == null || term.optInt("unitType", 1) == 1) {
            return noData();
        }
        JSONArray weakUnits = new JSONArray();
        for (JSONObject u : covered(term)) {
            JSONArray weak = weakLessons(r.user, u);
            if (weak.length() > 0) {
                JSONObject row = unitRow(r.user, u);
                set(row, "weakCourseList", weak);
                weakUnits.put(row);
            }
        }
        return ok(obj("unitId", term.optString("id"), "unitTitle", term.optString("longTitle"),
                "commentNum", comments(term.optString("id")), "bookDescription", term.optString("bookDescription"),
                "weakUnitList", weakUnits, "famousPaper", term.optString("famousPaper"),
                "olympicMath", term.optString("olympicMath")));
    }

    /** Records the user's mark on one level of a lesson: isMaster 1 mastered, 0 not. */
    Resp exercise(Req r) {
        JSONObject c = lessons.get(r.param("courseId", ""));
        int subjectType = r.intParam("subjectType", 0);
        String isMaster = r.param("isMaster", "");
        if (c == null) {
            return fail("课时不存在");
        }
        if (subjectType < 1 || subjectType > 3 || !(isMaster.equals("0") || isMaster.equals("1"))) {
            return fail("标记参数错误");
        }
        mark(r.userId(), c.optString("courseId"), subjectType, Integer.parseInt(isMaster));
        int[] s = statuses(r.user, c.optString("courseId"));
        return ok(obj("courseId", c.optString("courseId"), "subjectType", subjectType, "status", s[subjectType - 1]));
    }
}
