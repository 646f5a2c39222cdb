// Backend stand-in: the student scripts (list by type, add, edit, block, delete, ids, the member's bills).
// Members are rows of "members"; each bill is a row of "invoices" (member_id = the member's row id).
package backend;

import backend.BackendServer.Request;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

final class StudentEndpoints {
    private StudentEndpoints() {
    }

    static final int PAGE = 20;

    /** The batch-row keys of allBatch that the lists read (StudentBatch), as stored on the invoice row. */
    static final String[] BILL_KEYS = {"id", "entry_date", "invoice_no", "plan_type", "plan_id", "subj_id",
            "payment_method", "cheque_no", "bank_name", "cheque_date", "card_no", "card_transaction_detail",
            "online_payment_method", "transaction_detail", "subtotal", "amount", "paid_amount", "tax_id", "tax_amount",
            "discount", "discount_type", "discount_amount", "surcharge", "surcharge_persent", "enrollment_fee",
            "due_amount", "start_datee", "expiry_date", "program_name", "course", "sub_course", "batchDet"};

    /** Form fields of add_member / update_member stored as sent on the member row. */
    static final String[] MEMBER_FIELDS = {"member_name", "member_address", "age", "dob", "gender", "vip", "cell_phone",
            "home_phone", "gmail", "uid", "comp_gst"};

    /** Form fields of a bill stored as sent on the invoice row. */
    static final String[] BILL_FIELDS = {"plan_type", "plan_id", "subj_id", "payment_method", "cheque_no", "bank_name",
            "cheque_date", "card_no", "card_transaction_detail", "online_payment_method", "transaction_detail",
            "subtotal", "amount", "paid_amount", "tax_id", "tax_amount", "discount", "discount_type", "discount_amount",
            "surcharge", "surcharge_persent", "enrollment_fee", "due_amount", "expiry_date", "reminder_date"};

    static void registerAll() {
        BackendServer.register("view_member.php", StudentEndpoints::viewMember);
        BackendServer.register("update_member.php", StudentEndpoints::updateMember);
        BackendServer.register("add_member.php", StudentEndpoints::addMember);
        BackendServer.register("next_mem_id.php", StudentEndpoints::nextMemId);
        BackendServer.register("mid_verify.php", StudentEndpoints::midVerify);
        BackendServer.register("view_mem_invs.php", StudentEndpoints::viewMemInvs);
        BackendServer.register("member_ledger.php", StudentEndpoints::memberLedger);
        BackendServer.register("delete_addon.php", StudentEndpoints::deleteAddon);
    }

    static String error(String key, String msg) throws Exception {
        return new JSONObject().put("error", "true").put(key, msg).toString();
    }

    static String ok(String msg) throws Exception {
        return new JSONObject().put("error", "false").put("msg", msg).toString();
    }

    /** The member row of this institute with this row id, or null. */
    static JSONObject member(State state, Request req, String id) {
        for (JSONObject m : state.find("members", "id", id)) {
            if (m.optString("coaching_id").equals(req.param("coaching_id"))) {
                return m;
            }
        }
        return null;
    }

    /** True when the member is in this batch: its own batch or the batch of one of its bills. */
    static boolean inBatch(State state, JSONObject m, String planId) {
        if (planId.isEmpty() || planId.equals(m.optString("batch_id"))) {
            return true;
        }
        for (JSONObject i : state.find("invoices", "member_id", m.optString("id"))) {
            if (planId.equals(i.optString("plan_id"))) {
                return true;
            }
        }
        return false;
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    static String name(State state, String table, String id, String field) {
        List<JSONObject> rows = state.find(table, "id", id);
        return rows.isEmpty() ? "" : rows.get(0).optString(field);
    }

    /** Does the member belong to the list of this type (the dashboard's counts use the same rules)? */
    static boolean ofType(State state, JSONObject m, Request req, LocalDate today) {
        String type = req.param("type");
        String day = today.toString();
        String expiry = m.optString("expiry_date");
        switch (type) {
            case "total":
                return true;
            case "live":
                return !"demo".equals(m.optString("type")) && !ShellEndpoints.expired(m, today);
            case "demo":
                return "demo".equals(m.optString("type"));
            case "expired":
                return ShellEndpoints.expired(m, today);
            case "expired1_3":
                return !expiry.isEmpty() && !ShellEndpoints.expired(m, today)
                        && !LocalDate.parse(expiry).isAfter(today.plusDays(3));
            case "today_joining":
                return m.optString("start_date").startsWith(day);
            case "month_joining":
                return m.optString("start_date").startsWith(day.substring(0, 7));
            case "vip":
                return !m.optString("vip").isEmpty();
            case "block":
                return "1".equals(m.optString("block"));
            case "birthday":
                return m.optString("dob").endsWith(day.substring(4));
            case "anniversary":
                return m.optString("anniversary").endsWith(day.substring(4));
            case "due_amount":
                return num(m.optString("due_amount")) > 0;
            case "due_amount_reminder": {
                String due = m.optString("due_date");
                if (!req.param("date").isEmpty()) {
                    return due.equals(req.param("date"));
                }
                if (!req.param("Date1").isEmpty() && !req.param("Date2").isEmpty()) {
                    return due.compareTo(req.param("Date1")) >= 0 && due.compareTo(req.param("Date2")) <= 0;
                }
                return !due.isEmpty();
            }
            case "": {
                String k = req.param("keyword").toLowerCase();
                return m.optString("member_name").toLowerCase().contains(k) || m.optString("mem_id").toLowerCase().contains(k)
                        || m.optString("cell_phone").contains(k);
            }
            default:
                return false;
        }
    }

    /**
     * view_member.php (muid, coaching_id, type | keyword, page, plan_id, fieldName + sorting, date / Date1 + Date2):
     * an array of members with their bills (allBatch), 20 a page, newest first unless sorted; {error:"true"} when none.
     */
    static String viewMember(Request req, State state) throws Exception {
        LocalDate today = LocalDate.now();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : state.find("members", "coaching_id", req.param("coaching_id"))) {
            if (ofType(state, m, req, today) && inBatch(state, m, req.param("plan_id"))) {
                rows.add(m);
            }
        }
        String field = req.param("fieldName");
        Comparator<JSONObject> order;
        if (field.isEmpty()) {
            order = Comparator.comparingLong((JSONObject m) -> (long) num(m.optString("id"))).reversed();
        } else {
            String key = field.equals("start_datee") ? "start_date" : field.equals("member_id") ? "mem_id" : field;
            order = Comparator.comparing((JSONObject m) -> m.optString(key).toLowerCase());
            if (req.param("sorting").equals("desc")) {
                order = order.reversed();
            }
        }
        rows.sort(order);
        if (!req.param("page").isEmpty()) {
            int from = Math.max(0, ((int) num(req.param("page")) - 1) * PAGE);
            rows = rows.subList(Math.min(from, rows.size()), Math.min(from + PAGE, rows.size()));
        }
        if (rows.isEmpty()) {
            return error("msg", "No Member Found");
        }
        JSONArray out = new JSONArray();
        for (JSONObject m : rows) {
            out.put(memberJson(state, m));
        }
        return out.toString();
    }

    /** One member as the lists read it (MemberData's keys) with its bills in allBatch. */
    static JSONObject memberJson(State state, JSONObject m) throws Exception {
        String batch = m.optString("batch_id");
        String courseId = name(state, "batches", batch, "course_id");
        JSONObject j = new JSONObject().put("error", "false").put("mem_autoid", m.optString("id"))
                .put("id1", m.optString("id1", "0")).put("id2", m.optString("id2", "0")).put("id3", m.optString("id3", "0"))
                .put("image", m.optString("image")).put("member_name", m.optString("member_name"))
                .put("member_address", m.optString("member_address")).put("dob", m.optString("dob"))
                .put("gender", m.optString("gender")).put("home_phone", m.optString("home_phone"))
                .put("cell_phone", m.optString("cell_phone")).put("gmail", m.optString("gmail"))
                .put("marriage_anniversary", m.optString("anniversary")).put("uid", m.optString("uid"))
                .put("comp_name", m.optString("comp_name")).put("comp_gst", m.optString("comp_gst"))
                .put("mem_id", m.optString("mem_id")).put("program_name", m.optString("plan_name"))
                .put("start_date", m.optString("start_date"))
                .put("course", name(state, "courses", courseId, "course"))
                .put("sub_course", name(state, "sub_courses", name(state, "batches", batch, "subcourse_id"), "sub_course"))
                .put("vip", m.optString("vip")).put("trash", "1".equals(m.optString("block")) ? "1" : JSONObject.NULL);
        double total = 0, paid = 0, due = 0;
        JSONArray bills = new JSONArray();
        for (JSONObject i : state.find("invoices", "member_id", m.optString("id"))) {
            JSONObject b = new JSONObject();
            for (String k : BILL_KEYS) {
                b.put(k, i.optString(k));
            }
            if (b.optString("start_datee").isEmpty()) {
                b.put("start_datee", i.optString("entry_date"));
            }
            bills.put(b);
            total += num(i.optString("amount")) + num(i.optString("tax_amount")) - num(i.optString("discount_amount"))
                    + num(i.optString("enrollment_fee"));
            paid += num(i.optString("paid_amount"));
            due += num(i.optString("due_amount"));
        }
        return j.put("total_amount", money(total)).put("total_paid", money(paid)).put("total_due", money(due))
                .put("allBatch", bills);
    }

    /**
     * update_member.php: block / unblock / delete (array of the member's invoices, at least one row) /
     * delete_invoice ("INV-1,INV-2,") / edittype=basic (details, photo, documents) / edittype=invoice (a bill).
     */
    static String updateMember(Request req, State state) throws Exception {
        if (!req.param("block").isEmpty() || !req.param("unblock").isEmpty()) {
            boolean block = !req.param("block").isEmpty();
            JSONObject m = member(state, req, block ? req.param("block") : req.param("unblock"));
            if (m == null) {
                return error("error_msg", "Member not found");
            }
            state.update("members", m.optString("id"), new JSONObject().put("block", block ? "1" : "0"));
            return ok(block ? "Member Blocked Successfully" : "Member Unblocked Successfully");
        }
        if (!req.param("delete").isEmpty()) {
            JSONObject m = member(state, req, req.param("delete"));
            if (m == null) {
                return error("error_msg", "Member not found");
            }
            state.delete("members", m.optString("id"));
            JSONArray out = new JSONArray();
            for (JSONObject i : state.find("invoices", "member_id", m.optString("id"))) {
                out.put(new JSONObject().put("id", i.optString("id")).put("invoice_no", i.optString("invoice_no"))
                        .put("entry_date", i.optString("entry_date")).put("paid_amount", i.optString("paid_amount"))
                        .put("program_name", i.optString("program_name")));
            }
            if (out.length() == 0) {
                out.put(new JSONObject().put("id", "").put("invoice_no", "").put("entry_date", "").put("paid_amount", "")
                        .put("program_name", ""));
            }
            return out.toString();
        }
        if (!req.param("delete_invoice").isEmpty()) {
            int n = 0;
            for (String no : req.param("delete_invoice").split(",")) {
                for (JSONObject i : state.find("invoices", "invoice_no", no.trim())) {
                    if (!no.trim().isEmpty() && i.optString("coaching_id").equals(req.param("coaching_id"))) {
                        n += state.delete("invoices", i.optString("id")) ? 1 : 0;
                    }
                }
            }
            return n == 0 ? error("error_msg", "Invoice not found") : ok(n + " Invoice(s) Deleted Successfully");
        }
        JSONObject m = member(state, req, req.param("edit"));
        if (m == null) {
            return error("error_msg", "Member not found");
        }
        if (req.param("edittype").equals("basic")) {
            String newId = req.param("newmemid").trim();
            if (newId.isEmpty()) {
                return error("error_msg", "Member Id must not be empty");
            }
            for (JSONObject o : state.find("members", "mem_id", newId)) {
                if (!o.optString("id").equals(m.optString("id")) && o.optString("coaching_id").equals(req.param("coaching_id"))) {
                    return error("error_msg", "Member Id " + newId + " already exists");
                }
            }
            JSONObject f = fields(req, MEMBER_FIELDS).put("mem_id", newId)
                    .put("anniversary", req.param("marriage_anniversary")).put("comp_name", req.param("company_name"));
            pictures(req, state, m.optString("id"), f);
            state.update("members", m.optString("id"), f);
            return ok("Member Updated Successfully");
        }
        if (req.param("edittype").equals("invoice")) {
            JSONObject bill = null;
            for (JSONObject i : state.find("invoices", "member_id", m.optString("id"))) {
                if (i.optString("plan_id").equals(req.param("plan_id")) || bill == null) {
                    bill = i;
                }
            }
            if (bill == null) {
                return error("msg", "No bill of this member to edit");
            }
            JSONObject f = billFields(req, state);
            state.update("invoices", bill.optString("id"), f);
            state.update("members", m.optString("id"), memberPlan(req, state, f));
            bill = state.find("invoices", "id", bill.optString("id")).get(0);
            return billReply(state, member(state, req, m.optString("id")), bill, "Bill Updated Successfully");
        }
        return error("error_msg", "Unknown request");
    }

    static JSONObject fields(Request req, String[] names) throws Exception {
        JSONObject f = new JSONObject();
        for (String k : names) {
            f.put(k, req.param(k));
        }
        return f;
    }

    /** The photo (image) and the three documents (id1..id3, served as <id>-idN.jpg): Base64 stores, "blank" removes. */
    static void pictures(Request req, State state, String id, JSONObject f) throws Exception {
        String image = req.param("image");
        if (image.equals("blank")) {
            f.put("image", "");
        } else if (!image.isEmpty()) {
            f.put("image", state.saveUpload("member" + id, image));
        }
        for (int n = 1; n <= 3; n++) {
            String doc = req.param("id" + n);
            if (doc.equals("blank")) {
                f.put("id" + n, "0");
            } else if (!doc.isEmpty()) {
                state.saveUploadAs(id + "-id" + n + ".jpg", doc);
                f.put("id" + n, "1");
            }
        }
    }

    /** A bill's fields from the form, with its batch's name, course and sub-course. */
    static JSONObject billFields(Request req, State state) throws Exception {
        String plan = req.param("plan_id");
        String courseId = name(state, "batches", plan, "course_id");
        String start = req.param("start_date").isEmpty() ? req.param("date") : req.param("start_date");
        return fields(req, BILL_FIELDS).put("entry_date", req.param("date")).put("bill_date", req.param("date"))
                .put("start_datee", start).put("type", "Credit")
                .put("program_name", name(state, "batches", plan, "batch_name"))
                .put("course", name(state, "courses", courseId, "course"))
                .put("sub_course", name(state, "sub_courses", name(state, "batches", plan, "subcourse_id"), "sub_course"));
    }

    /** The member's current batch, dates and due after a bill. */
    static JSONObject memberPlan(Request req, State state, JSONObject bill) throws Exception {
        return new JSONObject().put("batch_id", bill.optString("plan_id")).put("plan_name", bill.optString("program_name"))
                .put("plan_type", bill.optString("plan_type")).put("type", "D".equals(bill.optString("plan_type")) ? "demo" : "live")
                .put("expiry_date", bill.optString("expiry_date")).put("due_date", bill.optString("reminder_date"))
                .put("due_amount", bill.optString("due_amount"));
    }

    /** The bill as StudentInvoice reads it (error, msg and the 34 data keys). */
    static String billReply(State state, JSONObject m, JSONObject bill, String msg) throws Exception {
        List<JSONObject> c = state.find("coachings", "id", bill.optString("coaching_id"));
        JSONObject org = c.isEmpty() ? new JSONObject() : c.get(0);
        double taxable = num(bill.optString("amount")) + num(bill.optString("enrollment_fee"))
                - num(bill.optString("discount_amount"));
        JSONObject j = new JSONObject().put("error", "false").put("msg", msg).put("invoice_no", bill.optString("invoice_no"))
                .put("member_name", m.optString("member_name")).put("member_address", m.optString("member_address"))
                .put("cell_phone", m.optString("cell_phone")).put("gmail", m.optString("gmail"))
                .put("date", bill.optString("entry_date")).put("mem_id", m.optString("mem_id"))
                .put("program_name", bill.optString("program_name")).put("start_date", bill.optString("start_datee"))
                .put("expiry_date", bill.optString("expiry_date")).put("surcharge", bill.optString("surcharge"))
                .put("enrollment_fee", bill.optString("enrollment_fee")).put("discount_amount", bill.optString("discount_amount"))
                .put("taxable_amount", money(taxable)).put("tax_amount", bill.optString("tax_amount"))
                .put("final_amount_debit", money(taxable + num(bill.optString("tax_amount"))))
                .put("final_amount_credit", bill.optString("paid_amount")).put("due_amount", bill.optString("due_amount"))
                .put("course", bill.optString("course")).put("sub_course", bill.optString("sub_course"))
                .put("comp_name", m.optString("comp_name")).put("comp_gst", m.optString("comp_gst"))
                .put("org_name", org.optString("name")).put("org_logo", org.optString("logo"))
                .put("amount", bill.optString("amount")).put("tax_id", bill.optString("tax_id"))
                .put("room_no", m.optString("room_no")).put("notes", bill.optString("details"));
        for (String k : new String[]{"gst_no", "address", "address2", "city", "state", "email", "phone", "website"}) {
            j.put(k, org.optString(k));
        }
        return j.toString();
    }

    /** The next free invoice number of the institute: INV-<n>. */
    static String nextInvoiceNo(State state) {
        long max = 0;
        for (JSONObject i : state.rows("invoices")) {
            max = Math.max(max, (long) num(i.optString("invoice_no").replaceAll("\\D", "")));
        }
        return "INV-" + (max + 1);
    }

    /** add_member.php: a new student; with a batch (plan_id) also the first bill, whose invoice the reply holds. */
    static String addMember(Request req, State state) throws Exception {
        String memId = req.param("forgin_key");
        if (memId.isEmpty() || req.param("member_name").trim().isEmpty()) {
            return error("msg", "Member Id and name are required");
        }
        for (JSONObject o : state.find("members", "mem_id", memId)) {
            if (o.optString("coaching_id").equals(req.param("coaching_id"))) {
                return error("msg", "Member Id " + memId + " already exists");
            }
        }
        String start = req.param("start_date").isEmpty() ? req.param("date") : req.param("start_date");
        JSONObject row = fields(req, MEMBER_FIELDS).put("mem_id", memId).put("muid", req.param("muid"))
                .put("coaching_id", req.param("coaching_id")).put("anniversary", req.param("marriage_anniversary"))
                .put("comp_name", req.param("company_name")).put("password", req.param("cell_phone"))
                .put("type", "live").put("start_date", start).put("expiry_date", "").put("batch_id", "")
                .put("plan_type", "").put("plan_name", "").put("due_amount", "0").put("due_date", "").put("image", "")
                .put("block", "0").put("trash", "0");
        JSONObject m = state.insert("members", row);
        JSONObject pics = new JSONObject();
        pictures(req, state, m.optString("id"), pics);
        if (pics.length() > 0) {
            state.update("members", m.optString("id"), pics);
        }
        if (req.param("plan_id").isEmpty()) {
            return ok("Member Added Successfully");
        }
        JSONObject bill = state.insert("invoices", billFields(req, state).put("member_id", m.optString("id"))
                .put("coaching_id", req.param("coaching_id")).put("invoice_no", nextInvoiceNo(state)));
        state.update("members", m.optString("id"), memberPlan(req, state, bill));
        if (num(req.param("paid_amount")) > 0) {
            state.insert("payments", new JSONObject().put("coaching_id", req.param("coaching_id"))
                    .put("member_id", m.optString("id")).put("invoice_no", bill.optString("invoice_no"))
                    .put("amount", req.param("paid_amount")).put("date", req.param("date"))
                    .put("payment_method", req.param("payment_method")));
        }
        return billReply(state, state.find("members", "id", m.optString("id")).get(0), bill, "Member Added Successfully");
    }

    /** next_mem_id.php: the next row number, the suggested student id (M<nnn>) and the enrolment fee. */
    static String nextMemId(Request req, State state) throws Exception {
        long max = 0;
        for (JSONObject m : state.rows("members")) {
            max = Math.max(max, (long) num(m.optString("id")));
        }
        long n = max + 1;
        List<JSONObject> mine = state.find("members", "coaching_id", req.param("coaching_id"));
        while (!midFree(mine, String.format("M%03d", n))) {
            n++;
        }
        List<JSONObject> c = state.find("coachings", "id", req.param("coaching_id"));
        if (c.isEmpty()) {
            return error("msg", "Coaching not found");
        }
        return new JSONObject().put("error", "false").put("next_mem_id", String.valueOf(max + 1))
                .put("new_memberid", String.format("M%03d", n))
                .put("enrollment", c.get(0).optString("enrollment", "null")).toString();
    }

    static boolean midFree(List<JSONObject> members, String memId) {
        return members.stream().noneMatch(m -> m.optString("mem_id").equalsIgnoreCase(memId));
    }

    /** mid_verify.php (type=verify, mem_id): free in this institute or taken. */
    static String midVerify(Request req, State state) throws Exception {
        String memId = req.param("mem_id").trim();
        if (memId.isEmpty()) {
            return error("error_msg", "Enter Member Id");
        }
        if (!midFree(state.find("members", "coaching_id", req.param("coaching_id")), memId)) {
            return error("error_msg", "Member Id already taken");
        }
        return ok("Member Id available");
    }

    /** view_mem_invs.php (id): the member's bills [{id, bill_date, invoice_no, paid_amount}]; {error} when none. */
    static String viewMemInvs(Request req, State state) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject i : state.find("invoices", "member_id", req.param("id"))) {
            if (i.optString("coaching_id").equals(req.param("coaching_id"))) {
                String date = i.optString("bill_date", i.optString("entry_date"));
                out.put(new JSONObject().put("id", i.optString("id")).put("bill_date", date)
                        .put("invoice_no", i.optString("invoice_no")).put("paid_amount", i.optString("paid_amount")));
            }
        }
        return out.length() == 0 ? error("msg", "No Invoice Found") : out.toString();
    }

    /** member_ledger.php (receipt_no = invoice no): that bill's payment and tax fields. */
    static String memberLedger(Request req, State state) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject i : state.find("invoices", "invoice_no", req.param("receipt_no"))) {
            JSONObject j = new JSONObject().put("member_id", i.optString("member_id"))
                    .put("amount", money(Math.floor(num(i.optString("amount")))))
                    .put("expiry_date_pt", i.optString("expiry_date"));
            for (String k : new String[]{"invoice_no", "payment_method", "cheque_no", "bank_name", "cheque_date", "card_no",
                    "card_transaction_detail", "online_payment_method", "transaction_detail", "tax_id", "tax_amount",
                    "discount", "discount_type", "enrollment_fee", "start_datee", "expiry_date"}) {
                j.put(k, i.optString(k));
            }
            out.put(j);
        }
        return out.length() == 0 ? error("msg", "No Ledger Found") : out.toString();
    }

    /** delete_addon.php (delete = add-on id): removes the add-on row. */
    static String deleteAddon(Request req, State state) throws Exception {
        return state.delete("addons", req.param("delete")) ? ok("Add-on Deleted Successfully")
                : error("error_msg", "Add-on not found");
    }
}
