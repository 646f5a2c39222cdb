// Backend stand-in: exams (lists, attempts, answers, scoring, results, toppers), subscription plans,
// coupons and referral points. Answers come from the State: tables exams (question sheets with their
// questions), exam_attempts, plans, coupons, referral_points and reward_claims.
package backend;

import backend.BackendServer.Request;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

final class ExamEndpoints {
    private ExamEndpoints() {
    }

    static void registerAll() {
        BackendServer.register("view_exams.php", ExamEndpoints::viewExams);
        BackendServer.register("attempted.php", ExamEndpoints::attempted);
        BackendServer.register("examination.php", ExamEndpoints::examination);
        BackendServer.register("exam_declaration.php", ExamEndpoints::declaration);
        BackendServer.register("student_list.php", ExamEndpoints::studentList);
        BackendServer.register("sheets.php", ExamEndpoints::viewExams);
        BackendServer.register("purchase_plan.php", ExamEndpoints::plans);
        BackendServer.register("app_coupon.php", ExamEndpoints::coupons);
        BackendServer.register("app_referral.php", ExamEndpoints::referral);
        BackendServer.register("user_points.php", ExamEndpoints::userPoints);
        BackendServer.register("reward_point.php", ExamEndpoints::rewardPoint);
    }

    static String error(String message) throws Exception {
        return new JSONObject().put("error", "true").put("msg", message).put("error_msg", message).toString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The exam's list fields, as the exam lists read them. */
    static JSONObject sheet(JSONObject e) throws Exception {
        JSONObject out = new JSONObject();
        for (String k : new String[] {"id", "name", "description", "total_marks", "disclaimer", "duration", "no_ques",
                "course_id", "s_start", "s_sdate", "s_stime", "s_res", "s_rdate", "s_rtime", "s_msg"}) {
            out.put(k, e.optString(k));
        }
        return out;
    }

    /** The member's attempt of this exam, or null. */
    static JSONObject attemptOf(State state, String sheetId, String memberId) {
        for (JSONObject a : state.find("exam_attempts", "sheet_id", sheetId)) {
            if (a.optString("member_id").equals(memberId)) {
                return a;
            }
        }
        return null;
    }

    static boolean submitted(JSONObject attempt) {
        return attempt != null && !attempt.optString("exam_end").isEmpty();
    }

    /**
     * view_exams.php. Member (member_id sent): the exams of the course (type open) or of the batch
     * b_id (type batch) not yet submitted. Staff (no member_id): the institute's exams of the course,
     * with the last submission time (exam_end) once someone has submitted.
     */
    static String viewExams(Request req, State state) throws Exception {
        JSONArray out = new JSONArray();
        boolean member = req.params.containsKey("member_id");
        for (JSONObject e : state.find("exams", "coaching_id", req.param("coaching_id"))) {
            if (member && "batch".equals(req.param("type")) ? !e.optString("batch_id").equals(req.param("b_id"))
                    : !req.param("course_id").isEmpty() && !e.optString("course_id").equals(req.param("course_id"))) {
                continue;
            }
            JSONObject row = sheet(e);
            if (member) {
                JSONObject a = attemptOf(state, e.optString("id"), req.param("member_id"));
                if (submitted(a)) {
                    continue;
                }
                out.put(row.put("attempted", a == null ? "0" : "1"));
            } else {
                String lastEnd = "";
                for (JSONObject a : state.find("exam_attempts", "sheet_id", e.optString("id"))) {
                    lastEnd = a.optString("exam_end").compareTo(lastEnd) > 0 ? a.optString("exam_end") : lastEnd;
                }
                row.remove("duration");
                out.put(row.put("attempted", lastEnd.isEmpty() ? "0" : "1").put("allot_time", e.optString("duration"))
                        .put("exam_id", "").put("exam_start", "").put("exam_end", lastEnd).put("obtained_marks", ""));
            }
        }
        return out.length() == 0 ? error("No exam found") : out.toString();
    }

    /**
     * attempted.php. With id: that exam with its questions (and, once the member has submitted, the
     * chosen and correct answers). Without id: the member's attempts, begun or submitted.
     */
    static String attempted(Request req, State state) throws Exception {
        JSONArray out = new JSONArray();
        if (!req.param("id").isEmpty()) {
            List<JSONObject> exams = state.find("exams", "id", req.param("id"));
            if (exams.isEmpty()) {
                return error("Exam not found");
            }
            JSONObject e = exams.get(0);
            JSONObject a = attemptOf(state, e.optString("id"), req.param("member_id"));
            JSONArray questions = new JSONArray();
            JSONArray qs = e.getJSONArray("questions");
            for (int i = 0; i < qs.length(); i++) {
                JSONObject q = qs.getJSONObject(i);
                JSONObject row = new JSONObject();
                for (String k : new String[] {"id", "question", "type", "options", "ans_type", "attachment"}) {
                    row.put(k, q.optString(k));
                }
                row.put("answers", q.getJSONArray("answers"));
                if (submitted(a)) {
                    String chosen = a.getJSONObject("answers").optString(q.optString("id"));
                    row.put("choosen_ans", chosen).put("correct", right(q, chosen) ? "1" : "0")
                            .put("correct_ans", q.optString("correct_ans"));
                }
                questions.put(row);
            }
            out.put(sheet(e).put("attempted", a == null ? "0" : "1").put("questions", questions));
            return out.toString();
        }
        for (JSONObject a : state.find("exam_attempts", "member_id", req.param("member_id"))) {
            List<JSONObject> exams = state.find("exams", "id", a.optString("sheet_id"));
            if (exams.isEmpty() || !req.param("course_id").isEmpty()
                    && !exams.get(0).optString("course_id").equals(req.param("course_id"))) {
                continue;
            }
            JSONObject row = sheet(exams.get(0));
            row.remove("duration");
            out.put(row.put("attempted", "1").put("allot_time", a.optString("allot_time"))
                    .put("exam_id", a.optString("id")).put("exam_start", a.optString("exam_start"))
                    .put("exam_end", a.optString("exam_end"))
                    .put("obtained_marks", submitted(a) ? a.optString("obtained_marks") : ""));
        }
        return out.length() == 0 ? error("No exam attempted") : out.toString();
    }

    /** An answer is right when it is the correct option's id, or the subjective answer's text (any case). */
    static boolean right(JSONObject question, String answer) {
        return !answer.isEmpty() && answer.trim().equalsIgnoreCase(question.optString("correct_ans").trim());
    }

    /** examination.php: type start_exam, save_ques, submit_exam or result. */
    static String examination(Request req, State state) throws Exception {
        String type = req.param("type");
        if (type.equals("start_exam")) {
            if (state.find("exams", "id", req.param("sheet_id")).isEmpty()) {
                return error("Exam not found");
            }
            JSONObject a = attemptOf(state, req.param("sheet_id"), req.param("member_id"));
            if (submitted(a)) {
                return error("You have already attempted this exam.");
            }
            if (a != null) {
                return new JSONObject().put("error", "true").put("id", a.optString("id")).put("msg", "Exam resumed").toString();
            }
            a = state.insert("exam_attempts", new JSONObject().put("sheet_id", req.param("sheet_id"))
                    .put("member_id", req.param("member_id")).put("coaching_id", req.param("coaching_id"))
                    .put("allot_time", req.param("allot_time")).put("exam_start", now()).put("exam_end", "")
                    .put("answers", new JSONObject()));
            return new JSONObject().put("error", "false").put("id", a.optString("id")).put("msg", "Exam started").toString();
        }
        List<JSONObject> found = state.find("exam_attempts", "id", type.equals("result") ? req.param("exams_id") : req.param("exam_id"));
        if (found.isEmpty() || !found.get(0).optString("member_id").equals(req.param("member_id"))) {
            return error("Exam not found");
        }
        JSONObject a = found.get(0);
        if (type.equals("save_ques")) {
            if (submitted(a)) {
                return error("Exam already submitted");
            }
            state.update("exam_attempts", a.optString("id"), new JSONObject()
                    .put("answers", a.getJSONObject("answers").put(req.param("ques_id"), req.param("answer"))));
            return new JSONObject().put("error", "false").put("msg", "Answer saved").toString();
        }
        if (type.equals("submit_exam")) {
            if (submitted(a)) {
                return error("Exam already submitted");
            }
            state.update("exam_attempts", a.optString("id"), score(state, a));
            return new JSONObject().put("error", "false").put("msg", "Exam submitted successfully").toString();
        }
        if (type.equals("result") && submitted(a)) {
            JSONObject e = state.find("exams", "id", a.optString("sheet_id")).get(0);
            int total = e.getJSONArray("questions").length();
            return new JSONObject().put("error", "false")
                    .put("attempted", String.valueOf(total - Integer.parseInt(a.optString("unattempted"))))
                    .put("total_ques", String.valueOf(total)).put("right_ques", a.optString("right_ques"))
                    .put("wrong_ques", a.optString("wrong_ques")).put("unattempted", a.optString("unattempted"))
                    .put("total_marks", e.optString("total_marks")).put("obtained_marks", a.optString("obtained_marks"))
                    .put("con_time", a.optString("con_time")).toString();
        }
        return error("Result not available");
    }

    /** Scores the attempt's answers against the exam's questions (marks shared equally), and ends it now. */
    static JSONObject score(State state, JSONObject a) throws Exception {
        JSONObject e = state.find("exams", "id", a.optString("sheet_id")).get(0);
        JSONArray qs = e.getJSONArray("questions");
        int right = 0;
        int wrong = 0;
        for (int i = 0; i < qs.length(); i++) {
            String answer = a.getJSONObject("answers").optString(qs.getJSONObject(i).optString("id"));
            if (right(qs.getJSONObject(i), answer)) {
                right++;
            } else if (!answer.isEmpty()) {
                wrong++;
            }
        }
        String end = now();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long minutes = (f.parse(end).getTime() - f.parse(a.optString("exam_start")).getTime()) / 60000;
        return new JSONObject().put("exam_end", end).put("right_ques", String.valueOf(right))
                .put("wrong_ques", String.valueOf(wrong)).put("unattempted", String.valueOf(qs.length() - right - wrong))
                .put("obtained_marks", String.valueOf(Integer.parseInt(e.optString("total_marks")) * right / qs.length()))
                .put("con_time", String.valueOf(minutes));
    }

    /** The submitted attempts of an exam, best marks first (then the shorter time), as topper rows. */
    static JSONArray toppers(State state, String sheetId) throws Exception {
        List<JSONObject> done = new ArrayList<>();
        for (JSONObject a : state.find("exam_attempts", "sheet_id", sheetId)) {
            if (submitted(a)) {
                done.add(a);
            }
        }
        done.sort((x, y) -> x.optInt("obtained_marks") != y.optInt("obtained_marks")
                ? y.optInt("obtained_marks") - x.optInt("obtained_marks") : x.optInt("con_time") - y.optInt("con_time"));
        JSONArray out = new JSONArray();
        List<JSONObject> exams = state.find("exams", "id", sheetId);
        for (JSONObject a : done) {
            List<JSONObject> m = state.find("members", "id", a.optString("member_id"));
            int total = exams.get(0).getJSONArray("questions").length();
            out.put(new JSONObject().put("stu_id", a.optString("member_id"))
                    .put("stu_name", m.isEmpty() ? "" : m.get(0).optString("member_name"))
                    .put("attmp_ques", String.valueOf(total - a.optInt("unattempted"))).put("total_ques", String.valueOf(total))
                    .put("right_ques", a.optString("right_ques")).put("obtained_marks", a.optString("obtained_marks"))
                    .put("total_marks", exams.get(0).optString("total_marks")).put("con_time", a.optString("con_time"))
                    .put("allot_time", a.optString("allot_time")).put("rank", String.valueOf(out.length() + 1)));
        }
        return out;
    }

    /** exam_declaration.php (stu_id, sheet_id): the member's rank among those who submitted, and the toppers. */
    static String declaration(Request req, State state) throws Exception {
        JSONArray list = toppers(state, req.param("sheet_id"));
        String rank = "";
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString("stu_id").equals(req.param("stu_id"))) {
                rank = list.getJSONObject(i).optString("rank");
            }
        }
        if (rank.isEmpty()) {
            return error("Result not declared");
        }
        return new JSONObject().put("error", "false").put("total_stu", String.valueOf(list.length()))
                .put("your_rank", rank).put("list_of_topper", list).toString();
    }

    /** student_list.php (sheet_id): everyone who submitted the exam, ranked. */
    static String studentList(Request req, State state) throws Exception {
        JSONArray list = toppers(state, req.param("sheet_id"));
        return list.length() == 0 ? error("No student found")
                : new JSONObject().put("error", "false").put("list", list).toString();
    }

    /** purchase_plan.php (org_type): the plans offered to this kind of institute. */
    static String plans(Request req, State state) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject p : state.find("plans", "org_type", req.param("org_type"))) {
            p.remove("org_type");
            out.put(p);
        }
        return out.length() == 0 ? error("No plan found") : out.toString();
    }

    /**
     * app_coupon.php. With code: that coupon for the category apply, or an error. Without: the
     * coupons of the category apply (CouponsActivity: "plan"; the offer popup: "validity").
     */
    static String coupons(Request req, State state) throws Exception {
        if (req.params.containsKey("code")) {
            for (JSONObject c : coupons(state, req.param("apply"))) {
                if (c.optString("code").equalsIgnoreCase(req.param("code"))) {
                    if ("1".equals(c.optString("force_close"))) {
                        return error("This coupon is no longer available");
                    }
                    return new JSONObject().put("error", "false").put("code", c.optString("code"))
                            .put("type", c.optString("type")).put("value", c.optString("value"))
                            .put("upto", c.optString("upto")).put("expiry_date", c.optString("expiry_date")).toString();
                }
            }
            return error("Invalid coupon code");
        }
        JSONArray out = new JSONArray();
        for (JSONObject c : coupons(state, req.param("apply"))) {
            out.put(c);
        }
        return out.length() == 0 ? error("No coupons found") : out.toString();
    }

    /** The coupons of a category; a coupon without a category (apply) counts for every one. */
    static List<JSONObject> coupons(State state, String apply) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : state.rows("coupons")) {
            if (c.optString("apply", apply).equals(apply)) {
                out.add(c);
            }
        }
        return out;
    }

    /** app_referral.php (app_id): the value of a point and the share of a price that points may pay. */
    static String referral(Request req, State state) throws Exception {
        if (req.param("app_id").isEmpty()) {
            return error("App not found");
        }
        JSONObject app = state.rows("app").get(0);
        return new JSONObject().put("error", "false").put("point_val", app.optString("point_val", "1"))
                .put("point_usage", app.optString("point_usage", "20")).toString();
    }

    /** user_points.php (user_id): the user's points, own and used referral codes and the points log. */
    static String userPoints(Request req, State state) throws Exception {
        List<JSONObject> users = state.find("users", "id", req.param("user_id"));
        if (users.isEmpty()) {
            return error("User not found");
        }
        JSONArray log = new JSONArray();
        int total = 0;
        for (JSONObject p : state.find("referral_points", "user_id", req.param("user_id"))) {
            log.put(new JSONObject().put("get_from", p.optString("get_from")).put("points", p.optString("points")));
            total += p.optInt("points");
        }
        return new JSONArray().put(new JSONObject().put("total_points", String.valueOf(total))
                .put("referral_code", users.get(0).optString("referral_code"))
                .put("use_code", users.get(0).optString("use_code")).put("points_details", log)).toString();
    }

    /** reward_point.php (u_id, points, type): a claim for review; one claim of each type per user. */
    static String rewardPoint(Request req, State state) throws Exception {
        if (state.find("users", "id", req.param("u_id")).isEmpty()) {
            return error("User not found");
        }
        for (JSONObject c : state.find("reward_claims", "user_id", req.param("u_id"))) {
            if (c.optString("type").equals(req.param("type"))) {
                return error("You have already claimed these points");
            }
        }
        state.insert("reward_claims", new JSONObject().put("user_id", req.param("u_id")).put("type", req.param("type"))
                .put("points", req.param("points")).put("status", "pending").put("date", LocalDate.now().toString()));
        return new JSONObject().put("error", "false")
                .put("msg", "Thank you! " + req.param("points") + " points will be added after verification.").toString();
    }
}
