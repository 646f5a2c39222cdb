// Backend stand-in: batches and their subjects, attendance (staff and members), enquiries and their follow-up
// threads, SMS templates, SMS sending against the institute's credits, and the SMS / WhatsApp logs.
// Tables: batches, subjects, attendance, enquiries, enquiry_threads, templates, sms_log, wa_log (written by send_wsms).
package backend;

import backend.BackendServer.Request;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

final class OperationsEndpoints {
    private OperationsEndpoints() {
    }

    static void registerAll() {
        BackendServer.register("batch.php", OperationsEndpoints::batch);
        BackendServer.register("attendance.php", OperationsEndpoints::attendance);
        BackendServer.register("att_user.php", OperationsEndpoints::attUser);
        BackendServer.register("batch_user.php", OperationsEndpoints::batchUser);
        BackendServer.register("view_smstemplate.php", OperationsEndpoints::viewTemplates);
        BackendServer.register("add_smstemplate.php", OperationsEndpoints::addTemplate);
        BackendServer.register("update_smstemplate.php", OperationsEndpoints::updateTemplate);
        BackendServer.register("send_sms.php", OperationsEndpoints::sendSms);
        BackendServer.register("sms_history.php", (req, state) -> history(req, state, "sms_log"));
        BackendServer.register("smsw_history.php", (req, state) -> history(req, state, "wa_log"));
        BackendServer.register("add_enquiry.php", OperationsEndpoints::addEnquiry);
        BackendServer.register("update_enquiry.php", OperationsEndpoints::updateEnquiry);
        BackendServer.register("view_enquiry.php", (req, state) -> enquiries(req, state, ""));
        BackendServer.register("search_enquiry.php", (req, state) -> enquiries(req, state, req.param("keyword")));
        BackendServer.register("tfollow_up.php", (req, state) -> enquiries(req, state, null));
        BackendServer.register("view_thread.php", OperationsEndpoints::viewThread);
        BackendServer.register("add_thread.php", OperationsEndpoints::addThread);
    }

    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static String error(String message) throws Exception {
        return ShellEndpoints.error(message);
    }

    static String done(String message) throws Exception {
        return new JSONObject().put("error", "false").put("msg", message).toString();
    }

    /** A list answer: the rows, or (as the real scripts do) an error object when there are none. */
    static String list(JSONArray rows, String none) throws Exception {
        return rows.length() > 0 ? rows.toString() : error(none);
    }

    static JSONObject row(Request req, String... fields) throws Exception {
        JSONObject row = new JSONObject();
        for (String f : fields) {
            row.put(f, req.param(f));
        }
        return row;
    }

    static String name(State state, String table, String id, String field) {
        List<JSONObject> found = state.find(table, "id", id);
        return found.isEmpty() ? "" : found.get(0).optString(field);
    }

    // ---- batches ----

    /** batch.php: type view (b_type live|end, plan list), delete, endBatch, restore, add, update, addSub, delSub. */
    static String batch(Request req, State state) throws Exception {
        switch (req.param("type")) {
            case "view":
                return viewBatches(req, state);
            case "delete":
                if (!state.delete("batches", req.param("id"))) {
                    return error("Batch not found");
                }
                for (JSONObject s : state.find("subjects", "batch_id", req.param("id"))) {
                    state.delete("subjects", s.optString("id"));
                }
                return done("Batch deleted successfully");
            case "endBatch":
                return state.update("batches", req.param("id"), new JSONObject().put("status", "0"))
                        ? done("Batch ended successfully") : error("Batch not found");
            case "restore":
                return state.update("batches", req.param("id"), new JSONObject().put("status", "1"))
                        ? done("Batch restored successfully") : error("Batch not found");
            case "add":
            case "update":
                return saveBatch(req, state);
            case "addSub": {
                if (state.find("batches", "id", req.param("batch_id")).isEmpty()) {
                    return error("Batch not found");
                }
                JSONObject s = state.insert("subjects", row(req, "batch_id", "subj_name", "subj_duration", "subj_fee"));
                return new JSONObject(s.toString()).put("error", "false").put("msg", "Subject added").toString();
            }
            case "delSub":
                return state.delete("subjects", req.param("id")) ? done("Subject deleted") : error("Subject not found");
            default:
                return error("Unknown type");
        }
    }

    static String viewBatches(Request req, State state) throws Exception {
        String status = "end".equals(req.param("b_type")) ? "0" : "1";
        JSONArray out = new JSONArray();
        for (JSONObject b : state.find("batches", "coaching_id", req.param("coaching_id"))) {
            if (!status.equals(b.optString("status", "1"))) {
                continue;
            }
            JSONArray subjects = new JSONArray();
            for (JSONObject s : state.find("subjects", "batch_id", b.optString("id"))) {
                subjects.put(new JSONObject().put("id", s.optString("id")).put("subj_name", s.optString("subj_name"))
                        .put("subj_duration", s.optString("subj_duration")).put("subj_fee", s.optString("subj_fee")));
            }
            JSONObject o = new JSONObject();
            for (String f : new String[]{"id", "batch_name", "course_id", "subcourse_id", "start_date", "stu_limit",
                    "stu_number", "batch_fee", "batch_timing", "demo_days", "demo_fees", "demo_refund"}) {
                o.put(f, b.optString(f));
            }
            o.put("course", name(state, "courses", b.optString("course_id"), "course"))
                    .put("subcourse", name(state, "sub_courses", b.optString("subcourse_id"), "sub_course"))
                    .put("subDet", subjects.length() > 0 ? subjects : "null");
            out.put(o);
        }
        return list(out, "No Batch Found");
    }

    /** add / update: the batch's fields, and its subjects from subData ("name~D~F|…", on update "id~name~D~F|…"). */
    static String saveBatch(Request req, State state) throws Exception {
        boolean add = "add".equals(req.param("type"));
        JSONObject fields = row(req, "batch_name", "course_id", "subcourse_id", "start_date", "batch_fee", "batch_timing",
                "stu_limit", "stu_number", "demo_days", "demo_fees", "demo_refund");
        String id = req.param("id");
        if (add) {
            id = state.insert("batches", fields.put("coaching_id", req.param("coaching_id")).put("status", "1"))
                    .optString("id");
        } else if (!state.update("batches", id, fields)) {
            return error("Batch not found");
        }
        for (String sub : req.param("subData").split("\\|")) {
            String[] p = sub.split("~", -1);
            if (add && p.length == 3 && !p[0].isEmpty()) {
                state.insert("subjects", new JSONObject().put("batch_id", id).put("subj_name", p[0])
                        .put("subj_duration", p[1]).put("subj_fee", p[2]));
            } else if (!add && p.length == 4) {
                state.update("subjects", p[0], new JSONObject().put("subj_name", p[1]).put("subj_duration", p[2])
                        .put("subj_fee", p[3]));
            }
        }
        return done(add ? "Batch added successfully" : "Batch updated successfully");
    }

    // ---- attendance ----

    /** attendance.php: addT (trainer_id) / addM (member_id) store one entry; viewT / viewM list the entries. */
    static String attendance(Request req, State state) throws Exception {
        String type = req.param("type");
        boolean member = type.endsWith("M");
        if (type.startsWith("add")) {
            List<JSONObject> subject = state.find("subjects", "id", req.param("sub_id"));
            if (subject.isEmpty() || !subject.get(0).optString("batch_id").equals(req.param("batch_id"))
                    || state.find("batches", "id", req.param("batch_id")).isEmpty()) {
                return error("Invalid QR Code");
            }
            state.insert("attendance", row(req, "coaching_id", "batch_id", "sub_id", "date", "time")
                    .put(member ? "member_id" : "trainer_id", req.param(member ? "member_id" : "trainer_id")));
            return done("Attendance marked");
        }
        String person = member ? "member_id" : "trainer_id";
        JSONArray out = new JSONArray();
        for (JSONObject a : state.find("attendance", "coaching_id", req.param("coaching_id"))) {
            if (a.optString("sub_id").equals(req.param("sub_id")) && a.optString("batch_id").equals(req.param("batch_id"))
                    && a.has(person) && (req.param(person).isEmpty() || req.param(person).equals(a.optString(person)))) {
                out.put(new JSONObject().put("id", a.optString("id")).put("batch_id", a.optString("batch_id"))
                        .put("sub_id", a.optString("sub_id"))
                        .put("batch_name", name(state, "batches", a.optString("batch_id"), "batch_name"))
                        .put("subject_name", name(state, "subjects", a.optString("sub_id"), "subj_name"))
                        .put("time", a.optString("time")).put("date", a.optString("date")));
            }
        }
        return out.toString();
    }

    /** att_user.php: per staff user (view) or member (viewM) of the institute, the subjects they attended with counts. */
    static String attUser(Request req, State state) throws Exception {
        boolean members = "viewM".equals(req.param("type"));
        String cid = req.param("coaching_id");
        List<JSONObject> people = members ? state.find("members", "coaching_id", cid) : state.find("users", "muid", req.param("muid"));
        JSONArray out = new JSONArray();
        for (JSONObject p : people) {
            if (!members && !"admin".equals(req.param("account_type")) && !p.optString("id").equals(req.param("id"))) {
                continue;
            }
            List<String> keys = new ArrayList<>();
            List<Integer> counts = new ArrayList<>();
            for (JSONObject a : state.find("attendance", members ? "member_id" : "trainer_id", p.optString("id"))) {
                if (!cid.equals(a.optString("coaching_id"))) {
                    continue;
                }
                String key = a.optString("batch_id") + "~" + a.optString("sub_id");
                int at = keys.indexOf(key);
                if (at < 0) {
                    keys.add(key);
                    counts.add(1);
                } else {
                    counts.set(at, counts.get(at) + 1);
                }
            }
            if (keys.isEmpty()) {
                continue;
            }
            JSONArray subDet = new JSONArray();
            for (int i = 0; i < keys.size(); i++) {
                String[] k = keys.get(i).split("~");
                subDet.put(new JSONObject().put("batch_id", k[0]).put("sub_id", k[1])
                        .put("subject", name(state, "subjects", k[1], "subj_name")).put("count", String.valueOf(counts.get(i))));
            }
            out.put(new JSONObject().put("id", p.optString("id")).put(members ? "member_name" : "name",
                    p.optString(members ? "member_name" : "name")).put("subDet", subDet));
        }
        return list(out, "No Logs Found");
    }

    /** batch_user.php: the batches (view: all, or those a trainer_id marked; viewM: the member_id's) with per-subject counts. */
    static String batchUser(Request req, State state) throws Exception {
        boolean member = "viewM".equals(req.param("type"));
        String person = member ? "member_id" : "trainer_id";
        String who = req.param(person);
        String memberBatch = member ? name(state, "members", who, "batch_id") : "";
        JSONArray out = new JSONArray();
        for (JSONObject b : state.find("batches", "coaching_id", req.param("coaching_id"))) {
            JSONArray subDet = new JSONArray();
            int marked = 0;
            for (JSONObject s : state.find("subjects", "batch_id", b.optString("id"))) {
                int count = 0;
                for (JSONObject a : state.find("attendance", "sub_id", s.optString("id"))) {
                    if (a.optString("batch_id").equals(b.optString("id")) && (member ? who.equals(a.optString("member_id"))
                            : a.has("trainer_id") && (who.isEmpty() || who.equals(a.optString("trainer_id"))))) {
                        count++;
                    }
                }
                marked += count;
                subDet.put(new JSONObject().put("id", s.optString("id")).put("subject", s.optString("subj_name"))
                        .put("count", String.valueOf(count)));
            }
            boolean shown = member ? b.optString("id").equals(memberBatch) || marked > 0 : who.isEmpty() || marked > 0;
            if (shown) {
                out.put(new JSONObject().put("id", b.optString("id")).put("batch_name", b.optString("batch_name"))
                        .put("subDet", subDet));
            }
        }
        return list(out, "No Logs Found");
    }

    // ---- templates and messages ----

    /** view_smstemplate.php (POST or GET): the institute's templates {id, type, content, editable}. */
    static String viewTemplates(Request req, State state) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject t : state.find("templates", "coaching_id", req.param("coaching_id"))) {
            out.put(new JSONObject().put("id", t.optString("id")).put("type", t.optString("type"))
                    .put("content", t.optString("content")).put("editable", t.optString("editable")));
        }
        return list(out, "No Template Found");
    }

    /** add_smstemplate.php: a new (WhatsApp, editable) template. */
    static String addTemplate(Request req, State state) throws Exception {
        if (req.param("type").isEmpty() || req.param("content").isEmpty()) {
            return error("Enter template header and content");
        }
        state.insert("templates", row(req, "coaching_id", "type", "content", "log_by").put("editable", "1"));
        return done("Template added successfully");
    }

    /** update_smstemplate.php: delete=id, or edit=id with type and content. */
    static String updateTemplate(Request req, State state) throws Exception {
        if (!req.param("delete").isEmpty()) {
            return state.delete("templates", req.param("delete")) ? done("Template deleted successfully")
                    : error("Template not found");
        }
        return state.update("templates", req.param("edit"), row(req, "type", "content"))
                ? done("Template updated successfully") : error("Template not found");
    }

    /** send_sms.php: one SMS of no_of_msg credits, refused when the institute has fewer left; logged in sms_log. */
    static String sendSms(Request req, State state) throws Exception {
        List<JSONObject> c = state.find("coachings", "id", req.param("coaching_id"));
        if (c.isEmpty()) {
            return error("Coaching not found");
        }
        int needed = Math.max(1, parseInt(req.param("no_of_msg")));
        JSONObject coaching = c.get(0);
        int used = coaching.optInt("sms_used");
        if (coaching.optInt("sms_credit") - used < needed) {
            return error("You have no SMS credit left. Please recharge your SMS plan.");
        }
        state.update("coachings", coaching.optString("id"), new JSONObject().put("sms_used", String.valueOf(used + needed)));
        state.insert("sms_log", row(req, "coaching_id", "mobile_no", "message", "no_of_msg", "log_by", "type")
                .put("date_time", LocalDateTime.now().format(STAMP)));
        return done("Message Sent");
    }

    static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** sms_history.php / smsw_history.php: the log, newest first, 20 rows a page (send_wsms logs a date only). */
    static String history(Request req, State state, String table) throws Exception {
        List<JSONObject> rows = state.find(table, "coaching_id", req.param("coaching_id"));
        Collections.reverse(rows);
        int page = Math.max(1, parseInt(req.param("page")));
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * 20; i < Math.min(rows.size(), page * 20); i++) {
            JSONObject r = rows.get(i);
            out.put(new JSONObject().put("id", r.optString("id")).put("date_time", r.optString("date_time", r.optString("date")))
                    .put("mobile_no", r.optString("mobile_no")).put("no_of_msg", r.optString("no_of_msg", "1"))
                    .put("type", r.optString("type")).put("message", r.optString("message")));
        }
        return list(out, "No Data Found");
    }

    // ---- enquiries ----

    static final String[] ENQUIRY = {"name", "number", "address", "ientry", "iinq_type", "icust_type", "package",
            "ifollowup", "ifollowuptime"};

    static String addEnquiry(Request req, State state) throws Exception {
        if (req.param("name").isEmpty() || req.param("number").isEmpty()) {
            return error("Enter name and mobile number");
        }
        String cid = req.param("coaching_id");
        JSONObject e = row(req, ENQUIRY).put("coaching_id", cid).put("log_by", req.param("log_by"))
                .put("enquiry_no", String.valueOf(state.find("enquiries", "coaching_id", cid).size() + 1))
                .put("date", LocalDate.now().toString()).put("last_inq_thread", req.param("ientry"))
                .put("ifinalization", "").put("followup_date", req.param("ifollowup"));
        state.insert("enquiries", e);
        return done("Enquiry added successfully");
    }

    /** update_enquiry.php: delete=id, or edit=id with the enquiry's fields. */
    static String updateEnquiry(Request req, State state) throws Exception {
        if (!req.param("delete").isEmpty()) {
            return state.delete("enquiries", req.param("delete")) ? done("Enquiry deleted successfully")
                    : error("Enquiry not found");
        }
        JSONObject fields = row(req, ENQUIRY).put("ifinalization", req.param("ifinalization"))
                .put("followup_date", req.param("ifollowup"));
        return state.update("enquiries", req.param("edit"), fields) ? done("Enquiry updated successfully")
                : error("Enquiry not found");
    }

    /** view_enquiry (keyword ""), search_enquiry (keyword in name or number), tfollow_up (keyword null: follow-up today). */
    static String enquiries(Request req, State state, String keyword) throws Exception {
        String today = LocalDate.now().toString();
        JSONArray out = new JSONArray();
        List<JSONObject> rows = state.find("enquiries", "coaching_id", req.param("coaching_id"));
        Collections.reverse(rows);
        for (JSONObject e : rows) {
            boolean match = keyword == null ? today.equals(e.optString("ifollowup"))
                    : e.optString("name").toLowerCase().contains(keyword.toLowerCase()) || e.optString("number").contains(keyword);
            if (match) {
                JSONObject o = new JSONObject().put("id", e.optString("id")).put("log_by", e.optString("log_by"))
                        .put("enquiry_no", e.optString("enquiry_no")).put("date", e.optString("date"))
                        .put("last_inq_thread", e.optString("last_inq_thread"));
                for (String f : ENQUIRY) {
                    o.put(f, e.optString(f));
                }
                out.put(o);
            }
        }
        return list(out, "No Enquiry Found");
    }

    static String viewThread(Request req, State state) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject t : state.find("enquiry_threads", "inq_id", req.param("inq_id"))) {
            out.put(t);
        }
        return list(out, "No Thread Found");
    }

    /** add_thread.php: a follow-up entry; the enquiry takes its next follow-up and last response. */
    static String addThread(Request req, State state) throws Exception {
        String id = req.param("f_id");
        if (state.find("enquiries", "id", id).isEmpty()) {
            return error("Enquiry not found");
        }
        if (req.param("inq_thread").isEmpty()) {
            return error("Enter your comment");
        }
        state.insert("enquiry_threads", new JSONObject().put("log_by", req.param("log_by")).put("inq_id", id)
                .put("ifollowup", req.param("ifollowup")).put("inq_thread", req.param("inq_thread"))
                .put("date", LocalDateTime.now().format(STAMP)));
        state.update("enquiries", id, row(req, "ifollowup", "ifollowuptime").put("followup_date", req.param("ifollowup"))
                .put("last_inq_thread", req.param("inq_thread")));
        return done("Follow up added successfully");
    }
}
