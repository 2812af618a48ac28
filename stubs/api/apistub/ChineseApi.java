/*
 * Stand-in for the app's HTTP API: Chinese units, lessons and summaries. Written from
 * ApiNetWorker's requestChineseUnit / Course / CourseDetail / CourseExercise / UnitSummary /
 * TermSummary and what the Chinese screens read back (MathUnit, MathClass, MathUnitSummary,
 * MathUnitWeek).
 *
 * The book (seed/chinese.json) holds units of a grade: normal units (unitType 1) with their
 * courses (lessons, and one courseType 2 unit-summary course), and term rows (unitType 2 mid-term,
 * 3 final) naming the units they cover. Each user's marks on a lesson's three common-mistake types
 * (exercise call: isMaster 1 mastered, 0 not; the seed's "marks" give user 1 a start) are kept;
 * every status, count and weak list is computed from them:
 *   fault status   1 unmarked, 2 mastered, 3 not mastered
 *   lesson         studyStatus 1 none marked, 2 all three marked, 3 some; masterTag 0 none marked,
 *                  1 weak (one type not mastered), 2 good, 3 all three mastered; weak = masterTag 1
 *   unit / term    studyStatus 1 no lesson begun, 2 every lesson done, 3 else, with lastCourseTitle
 *                  the last lesson begun; learnCount = users who marked any of its lessons
 */
package apistub;

import apistub.ApiServer.Req;
import apistub.ApiServer.Resp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static apistub.ApiServer.fail;
import static apistub.ApiServer.noData;
import static apistub.ApiServer.obj;
import static apistub.ApiServer.ok;
import static apistub.ApiServer.set;

public class ChineseApi {

    private final ApiServer server;
    /** Units and term rows in book order. */
    private final Map<String, JSONObject> units = new LinkedHashMap<>();
    private final Map<String, JSONObject> courses = new HashMap<>();
    /** courseId -> id of its unit. */
    private final Map<String, String> unitOf = new HashMap<>();
    /** userId -> courseId -> fault1..3 status. */
    private final Map<String, Map<String, int[]>> marks = new HashMap<>();

    private ChineseApi(ApiServer server) {
        this.server = server;
        JSONObject seed = server.seedObject("chinese.json");
        for (JSONObject u : ApiServer.list(seed.optJSONArray("units"))) {
            units.put(u.optString("id"), u);
            for (JSONObject c : ApiServer.list(u.optJSONArray("courses"))) {
                courses.put(c.optString("courseId"), c);
                unitOf.put(c.optString("courseId"), u.optString("id"));
            }
        }
        JSONObject seedMarks = seed.optJSONObject("marks");
        for (Iterator<String> u = seedMarks.keys(); u.hasNext(); ) {
            String userId = u.next();
            JSONObject byCourse = seedMarks.optJSONObject(userId);
            Map<String, int[]> mine = marks.computeIfAbsent(userId, k -> new HashMap<>());
            for (Iterator<String> c = byCourse.keys(); c.hasNext(); ) {
                String courseId = c.next();
                JSONArray f = byCourse.optJSONArray(courseId);
                mine.put(courseId, new int[]{f.optInt(0, 1), f.optInt(1, 1), f.optInt(2, 1)});
            }
        }
    }

    public static void register(ApiServer s) {
        ChineseApi c = new ChineseApi(s);
        s.putArea(c);
        s.route("/chinese/unit", c::unitList);
        s.route("/chinese/course", c::courseList);
        s.userRoute("/chinese/course/exercise", c::exercise);
        s.route("/chinese/courseDetail", c::courseDetail);
        s.route("/chinese/unitSummary", c::unitSummary);
        s.route("/chinese/termSummary", c::termSummary);
    }

    // ---------------------------------------------------------------- computed from the marks

    private int[] faults(JSONObject user, String courseId) {
        Map<String, int[]> m = user == null ? null : marks.get(user.optString("id"));
        int[] f = m == null ? null : m.get(courseId);
        return f == null ? new int[]{1, 1, 1} : f;
    }

    private static boolean begun(int[] f) {
        return f[0] != 1 || f[1] != 1 || f[2] != 1;
    }

    private static int studyStatus(int[] f) {
        return !begun(f) ? 1 : f[0] != 1 && f[1] != 1 && f[2] != 1 ? 2 : 3;
    }

    private static int masterTag(int[] f) {
        if (f[0] == 3 || f[1] == 3 || f[2] == 3) {
            return 1;
        }
        return f[0] == 2 && f[1] == 2 && f[2] == 2 ? 3 : begun(f) ? 2 : 0;
    }

    private List<JSONObject> lessons(String unitId) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject c : ApiServer.list(units.get(unitId).optJSONArray("courses"))) {
            if (c.optInt("courseType", 1) != 2) {
                l.add(c);
            }
        }
        return l;
    }

    /** The lessons of a unit, or of the units a term row covers. */
    private List<JSONObject> lessonsOf(JSONObject unit) {
        List<JSONObject> l = new ArrayList<>();
        for (String id : covered(unit)) {
            l.addAll(lessons(id));
        }
        return l;
    }

    private List<String> covered(JSONObject unit) {
        List<String> ids = new ArrayList<>();
        JSONArray a = unit.optJSONArray("units");
        if (a == null) {
            ids.add(unit.optString("id"));
        }
        for (int i = 0; a != null && i < a.length(); i++) {
            ids.add(a.optString(i));
        }
        return ids;
    }

    /** Users who marked any of the lessons. */
    private int learnCount(List<JSONObject> lessons) {
        Set<String> by = new HashSet<>();
        for (Map.Entry<String, Map<String, int[]>> e : marks.entrySet()) {
            for (JSONObject c : lessons) {
                if (e.getValue().containsKey(c.optString("courseId"))) {
                    by.add(e.getKey());
                }
            }
        }
        return by.size();
    }

    /** A unit or term row as MathUnit reads it (MathUnitWeek reads the same fields). */
    private JSONObject unitRow(JSONObject unit, JSONObject user) {
        List<JSONObject> lessons = lessonsOf(unit);
        int done = 0;
        int weak = 0;
        String last = "";
        for (JSONObject c : lessons) {
            int[] f = faults(user, c.optString("courseId"));
            done += studyStatus(f) == 2 ? 1 : 0;
            weak += masterTag(f) == 1 ? 1 : 0;
            last = begun(f) ? c.optString("longTitle") : last;
        }
        int start = unit.optInt("startPage", Integer.MAX_VALUE);
        int end = unit.optInt("endPage", 0);
        for (String id : covered(unit)) {
            start = Math.min(start, units.get(id).optInt("startPage"));
            end = Math.max(end, units.get(id).optInt("endPage"));
        }
        boolean all = !lessons.isEmpty() && done == lessons.size();
        return obj("id", unit.optString("id"), "title", unit.optString("title"),
                "longTitle", unit.optString("longTitle"), "unitType", unit.optInt("unitType", 1),
                "studyStatus", last.isEmpty() ? 1 : all ? 2 : 3, "lastCourseTitle", last,
                "courseCount", lessons.size(), "learnCount", learnCount(lessons),
                "startPage", start, "endPage", end,
                "masterTag", weak > 0 ? 1 : all ? 3 : last.isEmpty() ? 0 : 2);
    }

    /** A course as MathClass reads it; a unit-summary course follows its unit's lessons. */
    private JSONObject courseRow(JSONObject c, JSONObject user) {
        String unitId = unitOf.get(c.optString("courseId"));
        int type = c.optInt("courseType", 1);
        int study;
        int tag;
        int count;
        if (type == 2) {
            JSONObject u = unitRow(units.get(unitId), user);
            study = u.optInt("studyStatus") == 2 ? 2 : 1;
            tag = u.optInt("masterTag");
            count = u.optInt("learnCount");
        } else {
            int[] f = faults(user, c.optString("courseId"));
            study = studyStatus(f);
            tag = masterTag(f);
            List<JSONObject> one = new ArrayList<>();
            one.add(c);
            count = learnCount(one);
        }
        return obj("unitId", unitId, "courseId", c.optString("courseId"), "title", c.optString("title"),
                "longTitle", c.optString("longTitle"), "courseType", type, "studyStatus", study,
                "learnCount", count, "startPage", c.optInt("startPage"), "endPage", c.optInt("endPage"),
                "masterTag", tag, "hasDetail", c.optInt("hasDetail", 1));
    }

    private JSONArray weakCourses(String unitId, JSONObject user) {
        JSONArray a = new JSONArray();
        for (JSONObject c : lessons(unitId)) {
            if (masterTag(faults(user, c.optString("courseId"))) == 1) {
                a.put(courseRow(c, user));
            }
        }
        return a;
    }

    private int commentNum(String contentId) {
        return server.area(CommentApi.class).commentCount(contentId);
    }

    // ---------------------------------------------------------------- routes

    /** /chinese/unit/{grade}/{bookVersion}: the units and term rows of a grade, in book order. */
    Resp unitList(Req r) {
        String grade = r.seg(0) != null ? r.seg(0) : r.param("grade", "");
        String version = r.seg(1) != null ? r.seg(1) : r.param("bookVersion", "1");
        JSONArray a = new JSONArray();
        for (JSONObject u : units.values()) {
            if (String.valueOf(u.optInt("grade")).equals(grade)
                    && String.valueOf(u.optInt("bookVersion")).equals(version)) {
                a.put(unitRow(u, r.user));
            }
        }
        return ok(a);
    }

    /** /chinese/course/{unitId}: the courses of a unit; "暂无数据" when it has none yet. */
    Resp courseList(Req r) {
        JSONObject u = units.get(r.id("unitId"));
        if (u == null || u.optInt("unitType", 1) != 1) {
            return fail("单元不存在");
        }
        JSONArray a = new JSONArray();
        for (JSONObject c : ApiServer.list(u.optJSONArray("courses"))) {
            a.put(courseRow(c, r.user));
        }
        return a.length() == 0 ? noData() : ok(a);
    }

    /** /chinese/courseDetail/{courseId}: a lesson with the user's marks. */
    Resp courseDetail(Req r) {
        String courseId = r.id("courseId");
        JSONObject c = courses.get(courseId);
        if (c == null) {
            return fail("课程不存在");
        }
        String unitId = unitOf.get(courseId);
        int[] f = faults(r.user, courseId);
        return ok(obj("id", courseId, "unitId", unitId, "courseId", courseId,
                "courseTitle", c.optString("longTitle"), "unitTitle", units.get(unitId).optString("longTitle"),
                "commentNum", commentNum(courseId), "momStudy", c.optString("momStudy"),
                "fault1", c.optString("fault1"), "fault2", c.optString("fault2"), "fault3", c.optString("fault3"),
                "fault1Status", f[0], "fault2Status", f[1], "fault3Status", f[2], "scene", c.optString("scene")));
    }

    /** /chinese/course/exercise: the user's mark on one mistake type of a lesson. */
    Resp exercise(Req r) {
        String courseId = r.param("courseId", "");
        JSONObject c = courses.get(courseId);
        int type = r.intParam("subjectType", 0);
        int master = r.intParam("isMaster", -1);
        if (c == null || c.optInt("courseType", 1) == 2) {
            return fail("课程不存在");
        }
        if (type < 1 || type > 3 || (master != 0 && master != 1)) {
            return fail("参数错误");
        }
        Map<String, int[]> mine = marks.computeIfAbsent(r.userId(), k -> new HashMap<>());
        int[] f = mine.computeIfAbsent(courseId, k -> new int[]{1, 1, 1});
        f[type - 1] = master == 1 ? 2 : 3;
        return ok(courseRow(c, r.user));
    }

    /** /chinese/unitSummary/{courseId}: the unit-summary course with the unit's weak lessons. */
    Resp unitSummary(Req r) {
        String courseId = r.id("courseId");
        JSONObject c = courses.get(courseId);
        if (c == null || c.optInt("courseType", 1) != 2) {
            return fail("课程不存在");
        }
        if (c.optInt("hasDetail", 1) == 0) {
            return noData();
        }
        String unitId = unitOf.get(courseId);
        return ok(obj("id", courseId, "unitId", unitId, "courseId", courseId,
                "courseTitle", c.optString("longTitle"), "unitTitle", units.get(unitId).optString("longTitle"),
                "commentNum", commentNum(courseId), "bookDescription", c.optString("bookDescription"),
                "famousPaper", c.optString("famousPaper"), "weakCourseList", weakCourses(unitId, r.user)));
    }

    /** /chinese/termSummary/{unitId}: a term row with each covered unit that has weak lessons. */
    Resp termSummary(Req r) {
        String unitId = r.id("unitId");
        JSONObject t = units.get(unitId);
        if (t == null || t.optInt("unitType", 1) == 1) {
            return fail("单元不存在");
        }
        JSONArray weak = new JSONArray();
        for (String id : covered(t)) {
            JSONArray list = weakCourses(id, r.user);
            if (list.length() > 0) {
                JSONObject w = unitRow(units.get(id), r.user);
                set(w, "weakCourseList", list);
                weak.put(w);
            }
        }
        return ok(obj("id", unitId, "unitId", unitId, "unitTitle", t.optString("longTitle"),
                "commentNum", commentNum(unitId), "bookDescription", t.optString("bookDescription"),
                "famousPaper", t.optString("famousPaper"), "weakUnitList", weak));
    }
}
