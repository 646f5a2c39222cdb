// Backend stand-in: the scripts of the admin screens (courses, sub-courses, staff users and permissions,
// institutes, notices, support-desk complaints, home sliders). Answers come from the State.
package backend;

import backend.BackendServer.Request;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

final class AdminEndpoints {
    private AdminEndpoints() {
    }

    static void registerAll() {
        BackendServer.register("course.php", AdminEndpoints::course);
        BackendServer.register("sub_course.php", AdminEndpoints::subCourse);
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
}
