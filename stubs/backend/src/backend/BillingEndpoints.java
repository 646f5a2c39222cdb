// Backend stand-in: the scripts of student billing: invoices, part payments, refunds, payment history,
// extra bills, batch enrolment and WhatsApp sends. Answers come from the State.
package backend;

import static backend.StudentEndpoints.money;
import static backend.StudentEndpoints.num;

import backend.BackendServer.Request;
import java.time.LocalDate;
import java.util.List;
import org.json.JSONObject;
import org.json.JSONArray;

final class BillingEndpoints {
    private BillingEndpoints() {
    }

    static void registerAll() {
        BackendServer.register("add_partpayment.php", (req, state) -> pay(req, state, "Credit"));
        BackendServer.register("refund.php", (req, state) -> pay(req, state, "Refund"));
        BackendServer.register("view_payments.php", BillingEndpoints::viewPayments);
        BackendServer.register("delete_payment.php", BillingEndpoints::deletePayment);
        BackendServer.register("view_plan.php", BillingEndpoints::viewPlans);
        BackendServer.register("edit_bill.php", BillingEndpoints::editBill);
        BackendServer.register("edit_addon.php", BillingEndpoints::editBill);
        BackendServer.register("bill.php", BillingEndpoints::bill);
        BackendServer.register("enroll_batch.php", BillingEndpoints::enrollBatch);
        BackendServer.register("send_wsms.php", BillingEndpoints::sendWhatsApp);
    }

    static String ok(String msg) throws Exception {
        return new JSONObject().put("error", "false").put("msg", msg).toString();
    }

    /** The institute's invoice with this invoice_no, or null. */
    static JSONObject invoice(State state, String coachingId, String invoiceNo) {
        for (JSONObject i : state.find("invoices", "invoice_no", invoiceNo)) {
            if (i.optString("coaching_id").equals(coachingId)) {
                return i;
            }
        }
        return null;
    }

    /** Adds paid to the invoice's paid amount (and takes it off its due when dueToo), and keeps the member's due in step. */
    static void addPaid(State state, JSONObject inv, double paid, boolean dueToo) throws Exception {
        JSONObject f = new JSONObject().put("paid_amount", money(inv.optDouble("paid_amount", 0) + paid));
        if (dueToo) {
            f.put("due_amount", money(inv.optDouble("due_amount", 0) - paid));
        }
        state.update("invoices", inv.optString("id"), f);
        memberDue(state, inv.optString("member_id"));
    }

    /** The member's due_amount: the sum of the dues of their invoices. */
    static void memberDue(State state, String memberId) throws Exception {
        double due = 0;
        for (JSONObject i : state.find("invoices", "member_id", memberId)) {
            due += i.optDouble("due_amount", 0);
        }
        state.update("members", memberId, new JSONObject().put("due_amount", money(due)));
    }

    /**
     * add_partpayment.php / refund.php (member_id, invoice_no, entry_date, amount, payment_method and its details):
     * a payment row of this type; a payment lowers the invoice's due, a refund lowers what it has been paid.
     */
    static String pay(Request req, State state, String type) throws Exception {
        JSONObject inv = invoice(state, req.param("coaching_id"), req.param("invoice_no"));
        double amount;
        try {
            amount = Double.parseDouble(req.param("amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (inv == null || !inv.optString("member_id").equals(req.param("member_id"))) {
            return ShellEndpoints.error("Invoice not found");
        }
        if (amount <= 0 || amount > ("Credit".equals(type) ? inv.optDouble("due_amount", 0) : inv.optDouble("paid_amount", 0))) {
            return ShellEndpoints.error("Invalid amount");
        }
        JSONObject row = new JSONObject().put("coaching_id", req.param("coaching_id")).put("type", type);
        for (String f : new String[]{"member_id", "invoice_no", "entry_date", "amount", "payment_method", "cheque_no",
                "bank_name", "cheque_date", "card_no", "card_transaction_detail", "online_payment_method",
                "transaction_detail", "detail", "log_by"}) {
            row.put(f, req.param(f));
        }
        state.insert("payments", row.put("date", req.param("entry_date")).put("amount", money("Credit".equals(type) ? amount : -amount)));
        addPaid(state, inv, "Credit".equals(type) ? amount : -amount, "Credit".equals(type));
        return ok("Credit".equals(type) ? "Payment Added Successfully" : "Amount Refunded Successfully");
    }

    /** view_plan.php: the institute's plans (PT, groupx, …) and its batches, which batch invoices name as their plan. */
    static String viewPlans(Request req, State state) throws Exception {
        JSONArray out = new JSONArray(state.find("plans", "coaching_id", req.param("coaching_id")));
        for (JSONObject b : state.find("batches", "coaching_id", req.param("coaching_id"))) {
            out.put(new JSONObject().put("id", b.optString("id")).put("plan_name", b.optString("batch_name"))
                    .put("type", "batch").put("duo", "0").put("pt_duo", "0").put("price", b.optString("batch_fee")));
        }
        return out.toString();
    }

    /** view_payments.php (invoice_no): the invoice's payments and refunds. */
    static String viewPayments(Request req, State state) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject p : state.find("payments", "invoice_no", req.param("invoice_no"))) {
            if (p.optString("coaching_id").equals(req.param("coaching_id"))) {
                out.put(new JSONObject().put("id", p.optString("id")).put("type", p.optString("type", "Credit"))
                        .put("entry_date", p.optString("entry_date", p.optString("date")))
                        .put("amount", money(Math.abs(p.optDouble("amount", 0))))
                        .put("payment_method", p.optString("payment_method")));
            }
        }
        return out.toString();
    }

    /** delete_payment.php (id, invoice_no, member_id): removes the payment and gives its amount back to the invoice. */
    static String deletePayment(Request req, State state) throws Exception {
        List<JSONObject> p = state.find("payments", "id", req.param("id"));
        JSONObject inv = invoice(state, req.param("coaching_id"), req.param("invoice_no"));
        if (p.isEmpty() || inv == null || !p.get(0).optString("invoice_no").equals(req.param("invoice_no"))) {
            return ShellEndpoints.error("Payment not found");
        }
        state.delete("payments", req.param("id"));
        addPaid(state, inv, -p.get(0).optDouble("amount", 0), !"Refund".equals(p.get(0).optString("type")));
        return ok("Payment Deleted Successfully");
    }

    /** The discount in money: a percent of the amount, or the amount given. */
    static double discount(double amount, String type, String value) {
        return "percent".equals(type) ? amount * num(value) / 100 : num(value);
    }

    /** The tax on the taxable amount from the institute's taxes named in a tax id list such as "{,1,2,". */
    static double tax(State state, String coachingId, String taxIds, double taxable) {
        double pct = 0;
        for (String id : taxIds.replace("{", "").split(",")) {
            for (JSONObject t : state.find("taxes", "id", id.trim())) {
                if (t.optString("coaching_id").equals(coachingId)) {
                    pct += t.optDouble("percentage", 0);
                }
            }
        }
        return Math.round(taxable * pct / 100);
    }

    /** The invoice's totals from its amount, enrolment fee, discount, tax and paid amount. */
    static JSONObject totals(JSONObject inv, double amount, double enroll, double disc, double tax, double paid) throws Exception {
        double taxable = amount + enroll - disc;
        return inv.put("amount", money(amount)).put("enrollment_fee", money(enroll)).put("discount_amount", money(disc))
                .put("taxable_amount", money(taxable)).put("tax_amount", money(tax)).put("paid_amount", money(paid))
                .put("final_amount_debit", money(taxable + tax)).put("final_amount_credit", money(paid))
                .put("due_amount", money(taxable + tax - paid));
    }

    /** The invoice's payments become one payment of its paid amount (an edited invoice loses its part payments). */
    static void onePayment(State state, JSONObject inv, Request req, String prefix) throws Exception {
        for (JSONObject p : state.find("payments", "invoice_no", inv.optString("invoice_no"))) {
            if (p.optString("coaching_id").equals(inv.optString("coaching_id"))) {
                state.delete("payments", p.optString("id"));
            }
        }
        if (inv.optDouble("paid_amount", 0) > 0) {
            JSONObject row = new JSONObject().put("coaching_id", inv.optString("coaching_id")).put("type", "Credit")
                    .put("member_id", inv.optString("member_id")).put("invoice_no", inv.optString("invoice_no"))
                    .put("amount", inv.optString("paid_amount")).put("date", inv.optString("entry_date"))
                    .put("entry_date", inv.optString("entry_date")).put("log_by", req.param("log_by"));
            for (String f : new String[]{"payment_method", "cheque_no", "bank_name", "cheque_date", "card_no",
                    "card_transaction_detail", "online_payment_method", "transaction_detail"}) {
                row.put(f, req.param(prefix + f));
            }
            state.insert("payments", row);
        }
        memberDue(state, inv.optString("member_id"));
    }

    /** Stores a new invoice (with the institute's next invoice number) or the changed one; returns the stored row. */
    static JSONObject save(State state, JSONObject inv) throws Exception {
        if (inv.optString("id").isEmpty()) {
            inv.put("invoice_no", StudentEndpoints.nextInvoiceNo(state));
            inv.put("id", state.insert("invoices", inv).optString("id"));
        }
        state.update("invoices", inv.optString("id"), inv);
        return state.find("invoices", "id", inv.optString("id")).get(0);
    }

    /**
     * edit_bill.php / edit_addon.php (id, invoice_no, member_id, plan_amount, paid_amount, tax_string, tax_amount,
     * discount_type, discount, payment details; edit_addon also plan_id, start_date, expiry_date).
     */
    static String editBill(Request req, State state) throws Exception {
        List<JSONObject> found = state.find("invoices", "id", req.param("id"));
        if (found.isEmpty() || !found.get(0).optString("invoice_no").equals(req.param("invoice_no"))
                || !found.get(0).optString("member_id").equals(req.param("member_id"))) {
            return ShellEndpoints.error("Invoice not found");
        }
        JSONObject inv = found.get(0);
        double amount = num(req.param("plan_amount"));
        inv.put("entry_date", req.param("entry_date")).put("details", req.param("details"))
                .put("tax_id", req.param("tax_string")).put("discount_type", req.param("discount_type"))
                .put("discount", req.param("discount")).put("payment_method", req.param("payment_method"));
        if (req.path.endsWith("edit_addon.php")) {
            inv.put("plan_id", req.param("plan_id")).put("start_datee", req.param("start_date"))
                    .put("expiry_date", req.param("expiry_date"));
            for (JSONObject p : state.find("plans", "id", req.param("plan_id"))) {
                inv.put("program_name", p.optString("plan_name"));
            }
        }
        totals(inv, amount, num(inv.optString("enrollment_fee")),
                discount(amount, req.param("discount_type"), req.param("discount")), num(req.param("tax_amount")),
                num(req.param("paid_amount")));
        onePayment(state, save(state, inv), req, "");
        return ok("Invoice Updated Successfully");
    }

    /** bill.php (type add | edit with id): an extra bill (Notes, Books, …) of a member, answered as the bill. */
    static String bill(Request req, State state) throws Exception {
        JSONObject inv;
        if ("edit".equals(req.param("type"))) {
            List<JSONObject> found = state.find("invoices", "id", req.param("id"));
            if (found.isEmpty() || !found.get(0).optString("member_id").equals(req.param("member_id"))) {
                return ShellEndpoints.error("Bill not found");
            }
            inv = found.get(0);
        } else if ("add".equals(req.param("type"))) {
            if (state.find("members", "id", req.param("member_id")).isEmpty()) {
                return ShellEndpoints.error("Member not found");
            }
            inv = new JSONObject().put("member_id", req.param("member_id")).put("coaching_id", req.param("coaching_id"))
                    .put("plan_type", "").put("demo_refund", "0").put("course", "").put("sub_course", "")
                    .put("start_datee", "").put("expiry_date", "").put("subj_id", "");
        } else {
            return ShellEndpoints.error("Unknown type");
        }
        double amount = num(req.param("s_amount"));
        double disc = discount(amount, req.param("s_discount_type"), req.param("s_discount"));
        inv.put("entry_date", req.param("entry_date")).put("plan_id", req.param("s_plan_id"))
                .put("program_name", req.param("s_plan_id")).put("subtotal", req.param("s_amount"))
                .put("tax_id", req.param("s_tax_id")).put("payment_method", req.param("s_payment_method"))
                .put("discount_type", req.param("s_discount_type")).put("discount", req.param("s_discount"))
                .put("details", req.param("s_detail"));
        totals(inv, amount, 0, disc, tax(state, req.param("coaching_id"), req.param("s_tax_id"), amount - disc),
                num(req.param("s_paid_amount")));
        JSONObject stored = save(state, inv);
        onePayment(state, stored, req, "s_");
        return StudentEndpoints.billReply(state, state.find("members", "id", stored.optString("member_id")).get(0), stored, "add".equals(req.param("type")) ? "Bill Added Successfully" : "Bill Updated Successfully");
    }

    /** enroll_batch.php: the member's enrolment in a batch (full, subjects only or demo) as a new invoice, answered as the bill. */
    static String enrollBatch(Request req, State state) throws Exception {
        List<JSONObject> b = state.find("batches", "id", req.param("plan_id"));
        if (state.find("members", "id", req.param("member_id")).isEmpty() || b.isEmpty()) {
            return ShellEndpoints.error("Member or batch not found");
        }
        JSONObject batch = b.get(0);
        List<JSONObject> course = state.find("courses", "id", batch.optString("course_id"));
        List<JSONObject> sub = state.find("sub_courses", "id", batch.optString("subcourse_id"));
        double amount = num(req.param("amount"));
        JSONObject inv = new JSONObject().put("member_id", req.param("member_id")).put("coaching_id", req.param("coaching_id"))
                .put("entry_date", req.param("date")).put("program_name", batch.optString("batch_name"))
                .put("course", course.isEmpty() ? "" : course.get(0).optString("course"))
                .put("sub_course", sub.isEmpty() ? "" : sub.get(0).optString("sub_course"))
                .put("demo_refund", "D".equals(req.param("plan_type")) ? "1" : "0");
        for (String f : new String[]{"plan_type", "plan_id", "subj_id", "subtotal", "tax_id", "payment_method",
                "discount_type", "discount", "details", "surcharge", "expiry_date", "reminder_date"}) {
            inv.put(f, req.param(f));
        }
        inv.put("start_datee", req.param("start_date"));
        totals(inv, amount, num(req.param("enrollment_fee")), num(req.param("discount_amount")),
                num(req.param("tax_amount")), num(req.param("paid_amount")));
        JSONObject stored = save(state, inv);
        onePayment(state, stored, req, "");
        if (!req.param("reminder_date").isEmpty()) {
            state.update("members", req.param("member_id"), new JSONObject().put("due_date", req.param("reminder_date")));
        }
        return StudentEndpoints.billReply(state, state.find("members", "id", stored.optString("member_id")).get(0), stored, "Batch Assigned Successfully");
    }

    /**
     * send_wsms.php (mobile_no, message, type): one WhatsApp message against the institute's WhatsApp credits
     * (wa_credit, wa_used), logged in wa_log; with none left, the error that the app offers the plans for.
     */
    static String sendWhatsApp(Request req, State state) throws Exception {
        List<JSONObject> cs = state.find("coachings", "id", req.param("coaching_id"));
        if (cs.isEmpty()) {
            return ShellEndpoints.error("Coaching not found");
        }
        JSONObject c = cs.get(0);
        if (c.optInt("wa_used") >= c.optInt("wa_credit")) {
            return ShellEndpoints.error("You have no WhatsApp credits left. Please upgrade your plan.");
        }
        state.update("coachings", c.optString("id"), new JSONObject().put("wa_used", String.valueOf(c.optInt("wa_used") + 1)));
        state.insert("wa_log", new JSONObject().put("coaching_id", c.optString("id")).put("mobile_no", req.param("mobile_no"))
                .put("message", req.param("message")).put("type", req.param("type")).put("log_by", req.param("log_by"))
                .put("date", LocalDate.now().toString()));
        return ok("Message Sent");
    }
}
