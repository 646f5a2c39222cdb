// Backend stand-in: the scripts of student billing (part S2): invoices, part payments, refunds, payment history,
// extra bills, batch enrolment and WhatsApp sends. Answers come from the State.
package backend;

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

    static String num(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    /** Adds paid to the invoice's paid amount (and takes it off its due when dueToo), and keeps the member's due in step. */
    static void addPaid(State state, JSONObject inv, double paid, boolean dueToo) throws Exception {
        JSONObject f = new JSONObject().put("paid_amount", num(inv.optDouble("paid_amount", 0) + paid));
        if (dueToo) {
            f.put("due_amount", num(inv.optDouble("due_amount", 0) - paid));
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
        state.update("members", memberId, new JSONObject().put("due_amount", num(due)));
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
        state.insert("payments", row.put("date", req.param("entry_date")).put("amount", num("Credit".equals(type) ? amount : -amount)));
        addPaid(state, inv, "Credit".equals(type) ? amount : -amount, "Credit".equals(type));
        return ok("Credit".equals(type) ? "Payment Added Successfully" : "Amount Refunded Successfully");
    }

    /** view_payments.php (invoice_no): the invoice's payments and refunds. */
    static String viewPayments(Request req, State state) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject p : state.find("payments", "invoice_no", req.param("invoice_no"))) {
            if (p.optString("coaching_id").equals(req.param("coaching_id"))) {
                out.put(new JSONObject().put("id", p.optString("id")).put("type", p.optString("type", "Credit"))
                        .put("entry_date", p.optString("entry_date", p.optString("date")))
                        .put("amount", num(Math.abs(p.optDouble("amount", 0))))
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
}
