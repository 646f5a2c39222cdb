// Backend stand-in: the scripts of the app shell's start path (institute, permissions, subscription,
// version, slider, offer, dashboard counts) and of the member dashboard. Answers come from the State.
package backend;

import backend.BackendServer.Request;
import java.time.LocalDate;
import java.util.List;
import java.util.function.Predicate;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers the app's shell and member-dashboard requests from the shared State. registerAll maps
 * each script name to a handler through BackendServer.register, so it has to run before those
 * names can be served. Each handler reads request parameters, looks up or changes State tables
 * such as users, members, coachings, invoices, devices and subscriptions, and returns JSON text
 * that carries an "error" flag or a list. Two names differ: "details" returns a small HTML page
 * holding the newest released version_name, and "search" returns a YouTube-style search result
 * built from the videos table.
 */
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
        BackendServer.register("update_api.php", ShellEndpoints::updateDevice);
        BackendServer.register("notific_update.php", ShellEndpoints::updateMemberDevice);
        BackendServer.register("view_slider.php", ShellEndpoints::slider);
        BackendServer.register("dashboard.php", ShellEndpoints::dashboard);
        BackendServer.register("member_details.php", ShellEndpoints::memberDetails);
        BackendServer.register("mem_batchs.php", ShellEndpoints::memberBatches);
        BackendServer.register("update_password.php", ShellEndpoints::updatePassword);
        BackendServer.register("update_profile.php", ShellEndpoints::updateProfile);
        BackendServer.register("notification.php", ShellEndpoints::notifications);
        BackendServer.register("update_subs_api.php", ShellEndpoints::updateSubscription);
        BackendServer.register("upd_subs_api.php", ShellEndpoints::updateOrder);
        BackendServer.register("sms_subscription.php", ShellEndpoints::smsOrder);
        BackendServer.register("details", ShellEndpoints::storePage);
        BackendServer.register("search", ShellEndpoints::videoSearch);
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

    /**
     * The member's (id) invoices with every field that the invoice lists, the bill sheet and AddPayment read
     * (a field the row lacks is ""), plus the member's mem_id.
     */
    static String memberInvoices(Request req, State state) throws Exception {
        JSONArray out = new JSONArray();
        List<JSONObject> m = state.find("members", "id", req.param("id"));
        for (JSONObject i : state.find("invoices", "member_id", req.param("id"))) {
            for (String f : new String[]{"id", "entry_date", "invoice_no", "course", "sub_course", "program_name",
                    "plan_type", "demo_refund", "amount", "tax_amount", "enrollment_fee", "discount_amount",
                    "paid_amount", "plan_id", "payment_method", "discount_type", "discount", "tax_id", "due_amount",
                    "details", "start_datee", "expiry_date", "subj_id", "subtotal"}) {
                i.put(f, i.optString(f));
            }
            out.put(i.put("mem_id", m.isEmpty() ? "" : m.get(0).optString("mem_id")));
        }
        return out.toString();
    }

    /**
     * The institutes of the master user (muid), as MainActivity picks one; coaching_id, when sent, narrows to that
     * one. None: an error object (not a list), which the app's list request reports as an error.
     */
    static String viewOrg(Request req, State state) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject c : state.find("coachings", "muid", req.param("muid"))) {
            if (req.param("coaching_id").isEmpty() || req.param("coaching_id").equals(c.optString("id"))) {
                out.put(c);
            }
        }
        return out.length() == 0 ? error("No coaching found") : out.toString();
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

    /** The newest row of the state's "app" settings: a released version (type 1) or a maintenance window. */
    static String version(Request req, State state) throws Exception {
        List<JSONObject> rows = state.rows("app");
        JSONObject app = rows.get(rows.size() - 1);
        if (!"1".equals(app.optString("type", "1"))) {
            return new JSONObject().put("error", "false").put("type", app.optString("type"))
                    .put("m_start", app.optString("m_start")).put("m_end", app.optString("m_end"))
                    .put("m_content", app.optString("m_content")).toString();
        }
        return new JSONObject().put("error", "false").put("type", "1").put("version", app.optString("version"))
                .put("content", app.optString("content")).put("mandatory", app.optString("mandatory")).toString();
    }

    /** The store's page of the app (play.google.com/store/apps/details): its version where the app scrapes it. */
    static String storePage(Request req, State state) throws Exception {
        List<JSONObject> rows = state.find("app", "type", "1");
        String version = rows.isEmpty() ? "" : rows.get(rows.size() - 1).optString("version_name");
        return "<html><body><div><div class=\"hAyfc\"></div><div class=\"hAyfc\"></div><div class=\"hAyfc\"></div>"
                + "<div class=\"hAyfc\"><span>Current Version</span><span><div><span>" + version
                + "</span></div></span></div></div></body></html>";
    }

    /** update_api.php: the staff user's device (id, mac_id, version, fkey), one row per user. */
    static String updateDevice(Request req, State state) throws Exception {
        return device(state, "staff", req.param("id"), req.param("mac_id"), req.param("version"), req.param("fkey"));
    }

    /** notific_update.php: the member's device (type member, id, mac_id, version_no, app_id = the token). */
    static String updateMemberDevice(Request req, State state) throws Exception {
        return device(state, req.param("type"), req.param("id"), req.param("mac_id"), req.param("version_no"),
                req.param("app_id"));
    }

    static String device(State state, String type, String id, String mac, String version, String token) throws Exception {
        JSONObject row = new JSONObject().put("type", type).put("user_id", id).put("mac_id", mac)
                .put("version", version).put("token", token);
        for (JSONObject d : state.find("devices", "user_id", id)) {
            if (type.equals(d.optString("type"))) {
                state.update("devices", d.optString("id"), row);
                return ok(null, state);
            }
        }
        state.insert("devices", row);
        return ok(null, state);
    }

    /** GET muid, coaching_id [, stu_id for a member]: the institute's notifications, a member's own included. */
    static String notifications(Request req, State state) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject n : state.find("notifications", "coaching_id", req.param("coaching_id"))) {
            String to = n.optString("stu_id");
            if (to.isEmpty() || to.equals(req.param("stu_id"))) {
                out.put(new JSONObject().put("id", n.optString("id")).put("date_time", n.optString("date_time"))
                        .put("title", n.optString("title")).put("image", n.optString("image"))
                        .put("content", n.optString("content")));
            }
        }
        return out.toString();
    }

    /** update_subs_api.php: records the status of an institute's plan order (e.g. "cancel"); never makes a plan active here. */
    static String updateSubscription(Request req, State state) throws Exception {
        if (req.param("coaching_id").isEmpty()) {
            return error("Coaching not found");
        }
        JSONObject row = new JSONObject();
        for (String f : new String[]{"sub_pro_id", "order_id", "coaching_id", "expiry_date", "payment_mode", "status"}) {
            row.put(f, req.param(f));
        }
        order(state, req.param("order_id"), row);
        return new JSONObject().put("error", "false").put("msg", "Subscription updated").toString();
    }

    /** upd_subs_api.php: the payment result of an order (subs_id, order_id, status). */
    static String updateOrder(Request req, State state) throws Exception {
        order(state, req.param("order_id"), new JSONObject().put("subs_id", req.param("subs_id"))
                .put("order_id", req.param("order_id")).put("payment_status", req.param("status")));
        return new JSONObject().put("error", "false").put("order_id", req.param("order_id")).toString();
    }

    static void order(State state, String orderId, JSONObject fields) {
        List<JSONObject> found = state.find("subscriptions", "order_id", orderId);
        if (found.isEmpty()) {
            state.insert("subscriptions", fields);
        } else {
            state.update("subscriptions", found.get(0).optString("id"), fields);
        }
    }

    /** sms_subscription.php type=update_order_status: an SMS pack order's payment result; credits only when paid. */
    static String smsOrder(Request req, State state) throws Exception {
        state.insert("sms_orders", new JSONObject().put("pack_id", req.param("id")).put("order_id", req.param("order_id"))
                .put("coaching_id", req.param("coaching_id")).put("n_sms", req.param("n_sms")).put("status", req.param("status")));
        if (!"success".equalsIgnoreCase(req.param("status"))) {
            return new JSONObject().put("error", "true").put("msg", "Transaction status has been failed").toString();
        }
        List<JSONObject> c = state.find("coachings", "id", req.param("coaching_id"));
        if (!c.isEmpty()) {
            long credit = c.get(0).optLong("sms_credit") + (long) Double.parseDouble("0" + req.param("n_sms").trim());
            state.update("coachings", req.param("coaching_id"), new JSONObject().put("sms_credit", String.valueOf(credit)));
        }
        return new JSONObject().put("error", "false").put("msg", "Transaction successful, SMS credited").toString();
    }

    /** googleapis.com/youtube/v3/search: the channel's videos (eventType=live: only those live now), newest first. */
    static String videoSearch(Request req, State state) throws Exception {
        JSONArray items = new JSONArray();
        for (JSONObject v : state.find("videos", "channel_id", req.param("channelId"))) {
            if (!"live".equals(req.param("eventType")) || "1".equals(v.optString("live"))) {
                items.put(new JSONObject().put("id", new JSONObject().put("kind", "youtube#video").put("videoId", v.optString("video_id")))
                        .put("snippet", new JSONObject().put("title", v.optString("title")).put("publishTime", v.optString("publish_time"))));
            }
        }
        return new JSONObject().put("kind", "youtube#searchListResponse").put("regionCode", "IN").put("items", items).toString();
    }

    /** The institute's own sliders (show "1" = showing, "0" = hidden), then the three default sliders as the last entries;
     * no institute, no sliders. */
    static String slider(Request req, State state) throws Exception {
        if (req.param("coaching_id").isEmpty()) {
            return error("No Slider Found");
        }
        JSONArray out = new JSONArray();
        List<JSONObject> rows = state.find("sliders", "coaching_id", req.param("coaching_id"));
        rows.addAll(state.find("sliders", "coaching_id", "default"));
        for (JSONObject s : rows) {
            out.put(new JSONObject().put("id", s.optString("id")).put("name", s.optString("name"))
                    .put("heading", s.optString("heading")).put("heading1", s.optString("heading1"))
                    .put("show", s.optString("status")).put("image", s.optString("image")));
        }
        return out.toString();
    }

    /**
     * The dashboard counts of one institute, computed from its members, payments, expenses and enquiries.
     * plan_id, when sent, counts only the members of that batch. A VIP member has vip "VIP" (as AddStudent
     * sends it); a blocked one has block "1".
     */
    static String dashboard(Request req, State state) throws Exception {
        String cid = req.param("coaching_id");
        LocalDate today = LocalDate.now();
        String day = today.toString();
        String month = day.substring(0, 7);
        String md = day.substring(4);
        List<JSONObject> members = state.find("members", "coaching_id", cid);
        members.removeIf(m -> !StudentEndpoints.inBatch(state, m, req.param("plan_id")));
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
                .put("vip_member", count(members, m -> !m.optString("vip").isEmpty()))
                .put("block_member", count(members, m -> "1".equals(m.optString("block"))))
                .put("expired_member", count(members, m -> expired(m, today)))
                .put("mem_exp_1_3", count(members, m -> !expired(m, today) && expiry(m) != null
                        && !expiry(m).isAfter(today.plusDays(3))))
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
        return expiry(member) != null && expiry(member).isBefore(today);
    }

    /** The member's expiry day ("yyyy-MM-dd", a time after it ignored), or null when it has none. */
    static LocalDate expiry(JSONObject member) {
        String e = member.optString("expiry_date");
        try {
            return LocalDate.parse(e.length() > 10 ? e.substring(0, 10) : e);
        } catch (java.time.format.DateTimeParseException none) {
            return null;
        }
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
        return StudentEndpoints.money(total);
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
        List<JSONObject> c = state.find("coachings", "id", m.optString("coaching_id"));
        return out.put("marriage_anniversary", m.optString("anniversary"))
                .put("youtube_id", c.isEmpty() ? "" : c.get(0).optString("youtube_id")).toString();
    }

    /** {allBatch:[{b_topic}]}: one messaging topic per batch of the member (StudentEndpoints.inBatch's rule). */
    static String memberBatches(Request req, State state) throws Exception {
        JSONArray batches = new JSONArray();
        for (JSONObject m : state.find("members", "id", req.param("id"))) {
            for (JSONObject b : state.rows("batches")) {
                if (StudentEndpoints.inBatch(state, m, b.optString("id"))) {
                    batches.put(new JSONObject().put("b_topic", "batch_" + b.optString("id")));
                }
            }
        }
        return new JSONObject().put("allBatch", batches).toString();
    }

    /** edit (id), password, type: "admin" a staff account (users), "member" a member account (members). */
    static String updatePassword(Request req, State state) throws Exception {
        String table = "member".equals(req.param("type")) ? "members" : "users";
        if (req.param("password").isEmpty()
                || !state.update(table, req.param("edit"), new JSONObject().put("password", req.param("password")))) {
            return error("Password not updated");
        }
        return new JSONObject().put("error", "false").put("msg", "Password updated successfully").toString();
    }

    /** edit (the staff user's id), name, phone_no, email. */
    static String updateProfile(Request req, State state) throws Exception {
        if (!state.update("users", req.param("edit"), new JSONObject().put("name", req.param("name"))
                .put("phone_no", req.param("phone_no")).put("email", req.param("email")))) {
            return error("Profile not updated");
        }
        return new JSONObject().put("error", "false").put("msg", "Profile updated successfully").toString();
    }
}
