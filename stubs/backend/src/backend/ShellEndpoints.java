// Backend stand-in: the scripts of the app shell's start path (institute, permissions, subscription,
// version, slider, offer, dashboard counts) and of the member dashboard. Answers come from the State.
package backend;

import backend.BackendServer.Request;
import java.time.LocalDate;
import java.util.List;
import java.util.function.Predicate;
import org.json.JSONArray;
import org.json.JSONObject;

final class ShellEndpoints {
    private ShellEndpoints() {
    }

    static void registerAll() {
        BackendServer.register("login.php", ShellEndpoints::login);
        BackendServer.register("register.php", ShellEndpoints::register);
        BackendServer.register("member_invoice.php", ShellEndpoints::memberInvoices);
        BackendServer.register("view_org.php", ShellEndpoints::viewOrg);
        BackendServer.register("user_permission.php", ShellEndpoints::userPermission);
        BackendServer.register("get_sub_data.php", ShellEndpoints::subscription);
        BackendServer.register("disable_acc.php", ShellEndpoints::disableAccount);
        BackendServer.register("version.php", ShellEndpoints::version);
        BackendServer.register("update_api.php", ShellEndpoints::ok);
        BackendServer.register("notific_update.php", ShellEndpoints::ok);
        BackendServer.register("view_slider.php", ShellEndpoints::slider);
        BackendServer.register("dashboard.php", ShellEndpoints::dashboard);
        BackendServer.register("member_details.php", ShellEndpoints::memberDetails);
        BackendServer.register("mem_batchs.php", ShellEndpoints::memberBatches);
    }

    static String error(String message) throws Exception {
        return new JSONObject().put("error", "true").put("error_msg", message).put("msg", message).toString();
    }

    static String ok(Request req, State state) throws Exception {
        return new JSONObject().put("error", "false").toString();
    }

    /** A staff account (users) or a member account (members) whose phone or email and password match. */
    static String login(Request req, State state) throws Exception {
        String name = req.param("username");
        String password = req.param("password");
        for (JSONObject u : state.rows("users")) {
            if ((name.equals(u.optString("phone_no")) || name.equalsIgnoreCase(u.optString("email")))
                    && password.equals(u.optString("password"))) {
                return new JSONObject().put("error", "false").put("type", "staff").put("uid", u.optString("id"))
                        .put("muid", u.optString("muid")).put("coaching_id", u.optString("coaching_id"))
                        .put("name", u.optString("name")).put("email", u.optString("email"))
                        .put("phone_no", u.optString("phone_no")).put("account_type", u.optString("account_type"))
                        .put("permission", u.optString("permission")).toString();
            }
        }
        for (JSONObject m : state.rows("members")) {
            if ((name.equals(m.optString("cell_phone")) || name.equalsIgnoreCase(m.optString("gmail")))
                    && password.equals(m.optString("password"))) {
                List<JSONObject> c = state.find("coachings", "id", m.optString("coaching_id"));
                List<JSONObject> invoices = state.find("invoices", "member_id", m.optString("id"));
                return new JSONObject().put("error", "false").put("type", "member").put("id", m.optString("id"))
                        .put("mem_id", m.optString("mem_id")).put("muid", m.optString("muid"))
                        .put("member_name", m.optString("member_name")).put("coaching_id", m.optString("coaching_id"))
                        .put("gym_name", c.isEmpty() ? "" : c.get(0).optString("name"))
                        .put("invoice_no", invoices.isEmpty() ? "" : invoices.get(invoices.size() - 1).optString("invoice_no"))
                        .put("expiry_date", m.optString("expiry_date")).put("plan_id", m.optString("batch_id")).toString();
            }
        }
        return error("Invalid username or password");
    }

    /** A new master account: an admin with every permission and, as yet, no institute. */
    static String register(Request req, State state) throws Exception {
        for (JSONObject u : state.rows("users")) {
            if (req.param("phone_no").equals(u.optString("phone_no")) || req.param("email").equalsIgnoreCase(u.optString("email"))) {
                return error("An account with this mobile number or email already exists");
            }
        }
        JSONObject user = state.insert("users", new JSONObject().put("name", req.param("name"))
                .put("phone_no", req.param("phone_no")).put("email", req.param("email"))
                .put("password", req.param("password")).put("account_type", "admin").put("coaching_id", "")
                .put("suspend", "0").put("permission", state.rows("users").get(0).optString("permission")));
        state.update("users", user.optString("id"), new JSONObject().put("muid", user.optString("id")));
        return new JSONObject().put("error", "false").put("msg", "Account created").toString();
    }

    /** The member's invoices with their amounts, as the member's invoice list reads them. */
    static String memberInvoices(Request req, State state) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject i : state.find("invoices", "member_id", req.param("id"))) {
            out.put(i);
        }
        return out.toString();
    }

    /** The institutes of the master user (muid), as MainActivity picks one. */
    static String viewOrg(Request req, State state) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject c : state.find("coachings", "muid", req.param("muid"))) {
            out.put(c);
        }
        return out.toString();
    }

    static String userPermission(Request req, State state) throws Exception {
        List<JSONObject> users = state.find("users", "id", req.param("id"));
        if (users.isEmpty()) {
            return error("User not found");
        }
        JSONObject u = users.get(0);
        return new JSONObject().put("error", "false").put("name", u.optString("name"))
                .put("phone_no", u.optString("phone_no")).put("email", u.optString("email"))
                .put("account_type", u.optString("account_type")).put("permission", u.optString("permission"))
                .toString();
    }

    /** No plan is ever active here: the status of the institute's last order, never "success". */
    static String subscription(Request req, State state) throws Exception {
        List<JSONObject> c = state.find("coachings", "id", req.param("coaching_id"));
        if (c.isEmpty()) {
            return error("Coaching not found");
        }
        return new JSONObject().put("error", "false").put("expiry_date", c.get(0).optString("expiry_date"))
                .put("status", "pending").put("sub_pro_id", "").put("sub_id", "").put("payment_mode", "").toString();
    }

    static String disableAccount(Request req, State state) throws Exception {
        List<JSONObject> users = state.find("users", "id", req.param("id"));
        String suspend = users.isEmpty() ? "0" : users.get(0).optString("suspend", "0");
        return new JSONObject().put("error", "false").put("suspend", suspend).toString();
    }

    /** The newest released version of the app (type 1), from the state's "app" settings. */
    static String version(Request req, State state) throws Exception {
        JSONObject app = state.rows("app").get(0);
        return new JSONObject().put("error", "false").put("type", "1").put("version", app.optString("version"))
                .put("content", app.optString("content")).put("mandatory", app.optString("mandatory")).toString();
    }

    static String slider(Request req, State state) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject s : state.find("sliders", "coaching_id", req.param("coaching_id"))) {
            if (!"0".equals(s.optString("status"))) {
                out.put(new JSONObject().put("id", s.optString("id")).put("name", s.optString("name"))
                        .put("image", s.optString("image")));
            }
        }
        return out.toString();
    }

    /** The dashboard counts of one institute, computed from its members, payments, expenses and enquiries. */
    static String dashboard(Request req, State state) throws Exception {
        String cid = req.param("coaching_id");
        LocalDate today = LocalDate.now();
        String day = today.toString();
        String month = day.substring(0, 7);
        String md = day.substring(4);
        List<JSONObject> members = state.find("members", "coaching_id", cid);
        List<JSONObject> payments = state.find("payments", "coaching_id", cid);
        List<JSONObject> expenses = state.find("expenses", "coaching_id", cid);
        JSONObject j = new JSONObject().put("error", "false")
                .put("today_joining", count(members, m -> m.optString("start_date").startsWith(day)))
                .put("month_joining", count(members, m -> m.optString("start_date").startsWith(month)))
                .put("all_joining", String.valueOf(members.size()))
                .put("today_coll", sum(payments, "amount", p -> p.optString("date").startsWith(day)))
                .put("month_coll", sum(payments, "amount", p -> p.optString("date").startsWith(month)))
                .put("all_coll", sum(payments, "amount", p -> true))
                .put("today_exp", sum(expenses, "amount", e -> e.optString("date").startsWith(day)))
                .put("month_exp", sum(expenses, "amount", e -> e.optString("date").startsWith(month)))
                .put("all_exp", sum(expenses, "amount", e -> true))
                .put("live_member", count(members, m -> !"demo".equals(m.optString("type")) && !expired(m, today)))
                .put("demo_member", count(members, m -> "demo".equals(m.optString("type"))))
                .put("expired_member", count(members, m -> expired(m, today)))
                .put("mem_exp_1_3", count(members, m -> !expired(m, today)
                        && !LocalDate.parse(m.optString("expiry_date")).isAfter(today.plusDays(3))))
                .put("due_amount", sum(members, "due_amount", m -> true))
                .put("due_amount_reminder", count(members, m -> !m.optString("due_date").isEmpty()))
                .put("due_amount_reminder_today", count(members, m -> m.optString("due_date").equals(day)))
                .put("birthdays", count(members, m -> m.optString("dob").endsWith(md)))
                .put("anniversarys", count(members, m -> m.optString("anniversary").endsWith(md)))
                .put("followup", count(state.find("enquiries", "coaching_id", cid),
                        e -> e.optString("followup_date").startsWith(day)));
        List<JSONObject> c = state.find("coachings", "id", cid);
        JSONObject coaching = c.isEmpty() ? new JSONObject() : c.get(0);
        credits(j, "", coaching.optInt("sms_credit"), coaching.optInt("sms_used"));
        credits(j, "W", coaching.optInt("wa_credit"), coaching.optInt("wa_used"));
        return j.put("youtube_id", coaching.optString("youtube_id")).toString();
    }

    static boolean expired(JSONObject member, LocalDate today) {
        String e = member.optString("expiry_date");
        return !e.isEmpty() && LocalDate.parse(e).isBefore(today);
    }

    static void credits(JSONObject j, String prefix, int credit, int used) throws Exception {
        j.put(prefix + "Credit_Message", String.valueOf(credit)).put(prefix + "Left_Message", String.valueOf(credit - used))
                .put(prefix + "Used_Message", String.valueOf(used));
    }

    static String count(List<JSONObject> rows, Predicate<JSONObject> which) {
        return String.valueOf(rows.stream().filter(which).count());
    }

    static String sum(List<JSONObject> rows, String field, Predicate<JSONObject> which) {
        double total = rows.stream().filter(which).mapToDouble(r -> r.optDouble(field, 0)).sum();
        return total == Math.rint(total) ? String.valueOf((long) total) : String.valueOf(total);
    }

    /** The member's own details, as MemDash and the member fragments read them. */
    static String memberDetails(Request req, State state) throws Exception {
        List<JSONObject> found = state.find("members", "id", req.param("id"));
        if (found.isEmpty()) {
            return error("Member not found");
        }
        JSONObject m = found.get(0);
        JSONObject out = new JSONObject().put("error", "false");
        for (String f : new String[]{"member_name", "member_address", "cell_phone", "start_date", "expiry_date", "dob",
                "gender", "gmail", "home_phone", "image", "plan_type", "plan_name", "muid"}) {
            out.put(f, m.optString(f));
        }
        return out.put("marriage_anniversary", m.optString("anniversary")).toString();
    }

    /** {allBatch:[{b_topic}]}: one messaging topic per batch of the member. */
    static String memberBatches(Request req, State state) throws Exception {
        JSONArray batches = new JSONArray();
        for (JSONObject m : state.find("members", "id", req.param("id"))) {
            for (JSONObject b : state.find("batches", "id", m.optString("batch_id"))) {
                batches.put(new JSONObject().put("b_topic", "batch_" + b.optString("id")));
            }
        }
        return new JSONObject().put("allBatch", batches).toString();
    }
}
