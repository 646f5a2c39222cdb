// Backend stand-in: the scripts of the admin screens (courses, sub-courses, staff users and permissions,
// institutes, notices, support-desk complaints, home sliders). Answers come from the State.
package backend;

import backend.BackendServer.Request;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;

final class AdminEndpoints {
    private AdminEndpoints() {
    }

    static void registerAll() {
        BackendServer.register("course.php", AdminEndpoints::course);
        BackendServer.register("sub_course.php", AdminEndpoints::subCourse);
        BackendServer.register("view_permission.php", AdminEndpoints::viewPermission);
        BackendServer.register("view_user.php", AdminEndpoints::viewUser);
        BackendServer.register("add_user.php", AdminEndpoints::addUser);
        BackendServer.register("update_user.php", AdminEndpoints::updateUser);
        BackendServer.register("view_currency.php", AdminEndpoints::viewCurrency);
        BackendServer.register("add_org.php", AdminEndpoints::addOrg);
        BackendServer.register("edit_org.php", AdminEndpoints::editOrg);
        BackendServer.register("list_org.php", AdminEndpoints::listOrg);
        BackendServer.register("notice.php", AdminEndpoints::notice);
        BackendServer.register("add_slider.php", AdminEndpoints::addSlider);
        BackendServer.register("update_slider.php", AdminEndpoints::updateSlider);
        BackendServer.register("mng_complain.php", AdminEndpoints::myComplaints);
        BackendServer.register("new_complain.php", AdminEndpoints::newComplaint);
        BackendServer.register("thread.php", AdminEndpoints::thread);
        BackendServer.register("close_complain.php", AdminEndpoints::closeComplaint);
    }

    static String done(String msg) throws Exception {
        return new JSONObject().put("error", "false").put("msg", msg).toString();
    }

    /** A list as the app reads it: the rows, or (nothing to list) an error object, which the app's list requests treat as "not found". */
    static String list(JSONArray rows, String empty) throws Exception {
        return rows.length() == 0 ? ShellEndpoints.error(empty) : rows.toString();
    }

    /** course.php type=view|add|update|delete, per institute (coaching_id). */
    static String course(Request req, State state) throws Exception {
        String cid = req.param("coaching_id");
        switch (req.param("type")) {
            case "view": {
                JSONArray out = new JSONArray();
                for (JSONObject c : state.find("courses", "coaching_id", cid)) {
                    out.put(new JSONObject().put("id", c.optString("id")).put("course", c.optString("course"))
                            .put("icon", c.optString("icon")));
                }
                return list(out, "No Course Found");
            }
            case "add":
                if (req.param("course").trim().isEmpty()) {
                    return ShellEndpoints.error("Enter Course Name");
                }
                state.insert("courses", new JSONObject().put("coaching_id", cid).put("course", req.param("course"))
                        .put("icon", "").put("status", "1").put("log_by", req.param("log_by")));
                return done("Course Added Successfully");
            case "update":
                if (!of(state, "courses", req.param("id"), cid)) {
                    return ShellEndpoints.error("Course not found");
                }
                state.update("courses", req.param("id"), new JSONObject().put("course", req.param("course"))
                        .put("log_by", req.param("log_by")));
                return done("Course Updated Successfully");
            case "delete":
                if (!of(state, "courses", req.param("id"), cid)) {
                    return ShellEndpoints.error("Course not found");
                }
                state.delete("courses", req.param("id"));
                return done("Course Deleted Successfully");
            default:
                return ShellEndpoints.error("Unknown type");
        }
    }

    /** sub_course.php type=view|viewSub (course_id)|add|update|delete, per institute (coaching_id). */
    static String subCourse(Request req, State state) throws Exception {
        String cid = req.param("coaching_id");
        switch (req.param("type")) {
            case "view":
            case "viewSub": {
                JSONArray out = new JSONArray();
                for (JSONObject s : state.find("sub_courses", "coaching_id", cid)) {
                    if (req.param("type").equals("viewSub") && !s.optString("course_id").equals(req.param("course_id"))) {
                        continue;
                    }
                    List<JSONObject> c = state.find("courses", "id", s.optString("course_id"));
                    out.put(new JSONObject().put("id", s.optString("id")).put("sub_course", s.optString("sub_course"))
                            .put("course_id", s.optString("course_id")).put("duration", s.optString("duration"))
                            .put("course_name", c.isEmpty() ? "" : c.get(0).optString("course")));
                }
                return list(out, "No Sub Course Found");
            }
            case "add":
            case "update": {
                if (!of(state, "courses", req.param("course_id"), cid)) {
                    return ShellEndpoints.error("Please Select Course");
                }
                if (req.param("sub_course").trim().isEmpty()) {
                    return ShellEndpoints.error("Please Enter SubCourse Name");
                }
                JSONObject row = new JSONObject().put("course_id", req.param("course_id"))
                        .put("sub_course", req.param("sub_course")).put("log_by", req.param("log_by"));
                if (req.param("type").equals("add")) {
                    state.insert("sub_courses", row.put("coaching_id", cid).put("duration", ""));
                    return done("Sub Course Added Successfully");
                }
                if (!of(state, "sub_courses", req.param("id"), cid)) {
                    return ShellEndpoints.error("Sub Course not found");
                }
                state.update("sub_courses", req.param("id"), row);
                return done("Sub Course Updated Successfully");
            }
            case "delete":
                if (!of(state, "sub_courses", req.param("id"), cid)) {
                    return ShellEndpoints.error("Sub Course not found");
                }
                state.delete("sub_courses", req.param("id"));
                return done("Sub Course Deleted Successfully");
            default:
                return ShellEndpoints.error("Unknown type");
        }
    }

    /** True when the table holds a row with this id that belongs to the institute. */
    static boolean of(State state, String table, String id, String coachingId) {
        for (JSONObject r : state.find(table, "id", id)) {
            if (r.optString("coaching_id").equals(coachingId)) {
                return true;
            }
        }
        return false;
    }

    /** The 11 permission heads in the order of the permission string, each with its sub-permissions (one flag each). */
    static final String[][] PERMISSIONS = {
            {"home", "today_joining", "monthly_joining", "total_joining", "today_collection", "monthly_collection",
                    "total_collection", "today_expense", "monthly_expense", "total_expense", "live_students",
                    "demo_students", "expired_students", "expiring_students", "due_amount", "due_reminder",
                    "birthdays", "anniversaries", "followups"},
            {"enrolment", "enrolment_fee"},
            {"user", "add_user", "edit_user", "delete_user"},
            {"course", "add_course", "edit_course", "delete_course"},
            {"subcourse", "add_subcourse", "edit_subcourse", "delete_subcourse"},
            {"batch", "add_batch", "edit_batch", "delete_batch", "batch_subjects", "batch_students"},
            {"tax", "add_tax", "edit_tax", "delete_tax"},
            {"report", "view_report", "export_data", "print_report"},
            {"sms", "sms_templates", "sms_history", "bulk_sms"},
            {"slider", "add_slider", "edit_slider", "delete_slider"},
            {"member", "add_member", "edit_member", "delete_member", "member_invoice", "member_payment",
                    "member_batch", "member_attendance", "member_documents", "member_export"}};

    /** view_permission.php: [{head, head_id, sub_heads:[{sub_head, sub_head_id}]}]. */
    static String viewPermission(Request req, State state) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < PERMISSIONS.length; i++) {
            JSONArray subs = new JSONArray();
            for (int j = 1; j < PERMISSIONS[i].length; j++) {
                subs.put(new JSONObject().put("sub_head", PERMISSIONS[i][j]).put("sub_head_id", (i + 1) + "_" + j));
            }
            out.put(new JSONObject().put("head", PERMISSIONS[i][0]).put("head_id", String.valueOf(i + 1)).put("sub_heads", subs));
        }
        return out.toString();
    }

    /** view_user.php (muid, coaching_id): the institute's staff users. */
    static String viewUser(Request req, State state) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject u : state.find("users", "coaching_id", req.param("coaching_id"))) {
            if (u.optString("muid").equals(req.param("muid"))) {
                out.put(new JSONObject().put("id", u.optString("id")).put("name", u.optString("name"))
                        .put("account_type", u.optString("account_type")).put("phone_no", u.optString("phone_no"))
                        .put("email", u.optString("email")).put("permission", u.optString("permission")));
            }
        }
        return list(out, "No Data Found");
    }

    /** A user other than this id with the same phone or email, or null. */
    static String taken(State state, Request req, String id) {
        for (JSONObject u : state.rows("users")) {
            if (!u.optString("id").equals(id) && (req.param("phone_no").equals(u.optString("phone_no"))
                    || req.param("email").equalsIgnoreCase(u.optString("email")))) {
                return "A user with this mobile number or email already exists";
            }
        }
        return null;
    }

    /** add_user.php: a staff user of the institute, who signs in with phone or email and password. */
    static String addUser(Request req, State state) throws Exception {
        String taken = taken(state, req, "");
        if (taken != null) {
            return ShellEndpoints.error(taken);
        }
        state.insert("users", new JSONObject().put("muid", req.param("muid")).put("coaching_id", req.param("coaching_id"))
                .put("name", req.param("name")).put("phone_no", req.param("phone_no")).put("email", req.param("email"))
                .put("password", req.param("password")).put("account_type", req.param("account_type"))
                .put("permission", req.param("permission")).put("suspend", "0"));
        return done("User Added Successfully");
    }

    /** update_user.php: edit=<id> changes the user (the password only when one is sent); delete=<id> removes the user. */
    static String updateUser(Request req, State state) throws Exception {
        String id = req.param("delete").isEmpty() ? req.param("edit") : req.param("delete");
        if (!of(state, "users", id, req.param("coaching_id"))) {
            return ShellEndpoints.error("User not found");
        }
        if (!req.param("delete").isEmpty()) {
            state.delete("users", id);
            return done("User Deleted Successfully");
        }
        String taken = taken(state, req, id);
        if (taken != null) {
            return ShellEndpoints.error(taken);
        }
        JSONObject fields = new JSONObject().put("name", req.param("name")).put("phone_no", req.param("phone_no"))
                .put("email", req.param("email")).put("account_type", req.param("account_type"))
                .put("permission", req.param("permission"));
        if (!req.param("password").isEmpty()) {
            fields.put("password", req.param("password"));
        }
        state.update("users", id, fields);
        return done("User Updated Successfully");
    }

    /** view_currency.php type=country → [{id, country_name}], type=currency → [{id, name}]. */
    static String viewCurrency(Request req, State state) throws Exception {
        boolean countries = req.param("type").equals("country");
        JSONArray out = new JSONArray();
        for (JSONObject r : state.rows(countries ? "countries" : "currencies")) {
            out.put(new JSONObject().put("id", r.optString("id")).put(countries ? "country_name" : "name",
                    r.optString(countries ? "country_name" : "name")));
        }
        return list(out, "No Data Found");
    }

    /** The institute fields that add_org.php and edit_org.php take from the form (the logo apart). */
    static final String[] ORG_FIELDS = {"name", "address", "address2", "city", "state", "email", "phone", "website",
            "gst_no", "owner_contact", "auto_msg", "country", "currency", "org_type", "youtube_id"};

    static JSONObject orgFields(Request req, State state) throws Exception {
        JSONObject row = new JSONObject();
        for (String f : ORG_FIELDS) {
            row.put(f, req.param(f));
        }
        String logo = req.param("logo");
        if (logo.equals("blank")) {
            row.put("logo", "");
        } else if (!logo.isEmpty()) {
            row.put("logo", state.saveUpload("logo", logo));
        }
        return row;
    }

    /** add_org.php: a new institute of the master user (muid), as yet with no plan and no expiry date. */
    static String addOrg(Request req, State state) throws Exception {
        if (req.param("name").trim().isEmpty() || req.param("muid").isEmpty()) {
            return ShellEndpoints.error("Enter Coaching Name");
        }
        JSONObject row = orgFields(req, state).put("muid", req.param("muid")).put("status", "1")
                .put("date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
                .put("expiry_date", "").put("sub_pro_id", "").put("sms_credit", "0").put("sms_used", "0")
                .put("wa_credit", "0").put("wa_used", "0");
        if (!row.has("logo")) {
            row.put("logo", "");
        }
        JSONObject c = state.insert("coachings", row);
        return new JSONObject().put("error", "false").put("msg", "Coaching Added Successfully").put("id", c.optString("id"))
                .put("name", c.optString("name")).put("date", c.optString("date"))
                .put("expiry_date", c.optString("expiry_date")).put("org_type", c.optString("org_type")).toString();
    }

    /** edit_org.php type=edit (the form) or type=delete, for an institute of the master user (muid). */
    static String editOrg(Request req, State state) throws Exception {
        List<JSONObject> c = state.find("coachings", "id", req.param("id"));
        if (c.isEmpty() || !c.get(0).optString("muid").equals(req.param("muid"))) {
            return ShellEndpoints.error("Coaching not found");
        }
        if (req.param("type").equals("delete")) {
            state.delete("coachings", req.param("id"));
            return done("Coaching Deleted Successfully");
        }
        state.update("coachings", req.param("id"), orgFields(req, state));
        return done("Coaching Updated Successfully");
    }

    /** list_org.php: the directory of all institutes with their plans (batches), 10 a page (page=N) or those matching search. */
    static String listOrg(Request req, State state) throws Exception {
        String search = req.param("search").trim().toLowerCase(Locale.ROOT);
        int page = req.param("page").isEmpty() ? 0 : Integer.parseInt(req.param("page"));
        List<JSONObject> all = state.rows("coachings");
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.size(); i++) {
            JSONObject c = all.get(i);
            boolean wanted = page > 0 ? i >= (page - 1) * 10 && i < page * 10
                    : (c.optString("name") + " " + c.optString("city")).toLowerCase(Locale.ROOT).contains(search);
            if (!wanted) {
                continue;
            }
            JSONObject o = new JSONObject();
            for (String f : new String[]{"id", "muid", "name", "address", "address2", "city", "state", "email", "phone",
                    "owner_contact", "country", "logo"}) {
                o.put(f, c.optString(f));
            }
            JSONArray plans = new JSONArray();
            for (JSONObject b : state.find("batches", "coaching_id", c.optString("id"))) {
                plans.put(new JSONObject().put("id", b.optString("id")).put("plan_name", b.optString("batch_name"))
                        .put("type", "Monthly").put("price", b.optString("batch_fee")).put("duo", b.optString("demo_days"))
                        .put("description", ""));
            }
            out.put(o.put("plan", plans));
        }
        return list(out, "No Data Found");
    }

    /** notice.php type=view (muid, coaching_id) | add | edit (id) | delete (id). */
    static String notice(Request req, State state) throws Exception {
        String type = req.param("type");
        if (type.equals("view")) {
            JSONArray out = new JSONArray();
            for (JSONObject n : state.find("notices", "coaching_id", req.param("coaching_id"))) {
                out.put(new JSONObject().put("id", n.optString("id")).put("notice", n.optString("notice"))
                        .put("start_date", n.optString("start_date")).put("end_date", n.optString("end_date"))
                        .put("view_to", n.optString("view_to")));
            }
            return list(out, "No Data Found");
        }
        if (type.equals("delete")) {
            return state.delete("notices", req.param("id")) ? done("Notice Deleted Successfully")
                    : ShellEndpoints.error("Notice not found");
        }
        if (!type.equals("add") && !type.equals("edit")) {
            return ShellEndpoints.error("Unknown type");
        }
        if (req.param("notice").trim().isEmpty() || req.param("start_date").compareTo(req.param("end_date")) > 0) {
            return ShellEndpoints.error("Enter the notice and its dates");
        }
        JSONObject row = new JSONObject().put("notice", req.param("notice")).put("start_date", req.param("start_date"))
                .put("end_date", req.param("end_date")).put("view_to", req.param("view_to"));
        if (type.equals("add")) {
            state.insert("notices", row.put("coaching_id", req.param("coaching_id")).put("muid", req.param("muid")));
            return done("Notice Added Successfully");
        }
        if (!of(state, "notices", req.param("id"), req.param("coaching_id"))) {
            return ShellEndpoints.error("Notice not found");
        }
        state.update("notices", req.param("id"), row);
        return done("Notice Updated Successfully");
    }

    /** The slider fields of add_slider.php / update_slider.php (edit); a sent picture is stored as the slider's image. */
    static JSONObject sliderFields(Request req, State state) throws Exception {
        JSONObject row = new JSONObject().put("name", req.param("name")).put("heading", req.param("heading"))
                .put("heading1", req.param("heading1")).put("log_by", req.param("log_by"));
        if (!req.param("image").isEmpty()) {
            row.put("image", state.saveUpload("slider", req.param("image")));
        }
        return row;
    }

    /** add_slider.php: a new slider of the institute, showing. */
    static String addSlider(Request req, State state) throws Exception {
        if (req.param("name").trim().isEmpty()) {
            return ShellEndpoints.error("Name is required");
        }
        JSONObject row = sliderFields(req, state).put("coaching_id", req.param("coaching_id")).put("status", "1");
        if (!row.has("image")) {
            row.put("image", "");
        }
        state.insert("sliders", row);
        return done("Well Done! Added Successfully.");
    }

    /** update_slider.php: delete=<id>, or type=show with show 1/0 (id), or edit=<id> with the form. */
    static String updateSlider(Request req, State state) throws Exception {
        String cid = req.param("coaching_id");
        if (!req.param("delete").isEmpty()) {
            return of(state, "sliders", req.param("delete"), cid) && state.delete("sliders", req.param("delete"))
                    ? done("Slider Deleted Successfully") : ShellEndpoints.error("Slider not found");
        }
        if (req.param("type").equals("show")) {
            return of(state, "sliders", req.param("id"), cid)
                    && state.update("sliders", req.param("id"), new JSONObject().put("status", req.param("show")))
                    ? done(req.param("show").equals("1") ? "Slider Shown" : "Slider Hidden") : ShellEndpoints.error("Slider not found");
        }
        if (!of(state, "sliders", req.param("edit"), cid)) {
            return ShellEndpoints.error("Slider not found");
        }
        state.update("sliders", req.param("edit"), sliderFields(req, state));
        return done("Slider Updated Successfully");
    }

    /** Support desk, mng_complain.php?user_id=: the user's complaints, newest first. */
    static String myComplaints(Request req, State state) throws Exception {
        JSONArray out = new JSONArray();
        List<JSONObject> rows = state.find("complaints", "user_id", req.param("user_id"));
        for (int i = rows.size() - 1; i >= 0; i--) {
            JSONObject c = rows.get(i);
            out.put(new JSONObject().put("id", c.optString("id")).put("c_id", c.optString("c_id"))
                    .put("complain", c.optString("complain")).put("image", c.optString("image"))
                    .put("status", c.optString("status")));
        }
        return list(out, "No Complaint Found");
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** new_complain.php: a pending complaint of the user, with text and/or a Base64 picture. */
    static String newComplaint(Request req, State state) throws Exception {
        if (req.param("complain").trim().isEmpty() && req.param("image").isEmpty()) {
            return ShellEndpoints.error("Write your complaint or attach an image");
        }
        JSONObject c = state.insert("complaints", new JSONObject().put("user_id", req.param("user_id"))
                .put("name", req.param("name")).put("app_id", req.param("app_id")).put("complain", req.param("complain"))
                .put("image", req.param("image")).put("status", "pending").put("date", now()));
        state.update("complaints", c.optString("id"), new JSONObject().put("c_id", "CMP" + c.optString("id")));
        return done("Complaint registered: CMP" + c.optString("id"));
    }

    /** thread.php type=view&c_id= → [{from, complain, image, date}]; type=add (c_id, from, complain, image) adds a reply. */
    static String thread(Request req, State state) throws Exception {
        if (state.find("complaints", "id", req.param("c_id")).isEmpty()) {
            return ShellEndpoints.error("Complaint not found");
        }
        if (req.param("type").equals("view")) {
            JSONArray out = new JSONArray();
            for (JSONObject m : state.find("complaint_thread", "c_id", req.param("c_id"))) {
                out.put(new JSONObject().put("from", m.optString("from")).put("complain", m.optString("complain"))
                        .put("image", m.optString("image")).put("date", m.optString("date")));
            }
            return list(out, "No Reply Yet");
        }
        if (req.param("complain").trim().isEmpty() && req.param("image").isEmpty()) {
            return ShellEndpoints.error("Enter Message or attach image");
        }
        state.insert("complaint_thread", new JSONObject().put("c_id", req.param("c_id")).put("from", req.param("from"))
                .put("complain", req.param("complain")).put("image", req.param("image")).put("date", now()));
        state.update("complaints", req.param("c_id"), new JSONObject().put("status", "pending"));
        return done("Message sent");
    }

    /** close_complain.php (id, close_by, status=closed). */
    static String closeComplaint(Request req, State state) throws Exception {
        if (!state.update("complaints", req.param("id"), new JSONObject().put("status", "closed")
                .put("close_by", req.param("close_by")))) {
            return ShellEndpoints.error("Complaint not found");
        }
        return done("Complaint closed. Thank you!");
    }
}
