// Backend stand-in: the accounts scripts (collection, expenses, taxes, enrolment fee, invoices, balance sheet,
// bill print, due report). Answers come from the State: payments, expenses, invoices, members, taxes, coachings.
package backend;

import static backend.StudentEndpoints.money;

import backend.BackendServer.Request;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

final class AccountsEndpoints {
    private AccountsEndpoints() {
    }

    static final String[] MONTHS = {"January", "February", "March", "April", "May", "June", "July", "August",
            "September", "October", "November", "December"};

    static void registerAll() {
        BackendServer.register("coll_range.php", AccountsEndpoints::collRange);
        BackendServer.register("coll_all.php", AccountsEndpoints::collAll);
        BackendServer.register("view_expense.php", AccountsEndpoints::viewExpense);
        BackendServer.register("add_expense.php", AccountsEndpoints::addExpense);
        BackendServer.register("update_expense.php", AccountsEndpoints::updateExpense);
        BackendServer.register("add_tax.php", AccountsEndpoints::addTax);
        BackendServer.register("update_tax.php", AccountsEndpoints::updateTax);
        BackendServer.register("manage_enroll_fee.php", AccountsEndpoints::enrollFee);
        BackendServer.register("invoice.php", AccountsEndpoints::invoice);
        BackendServer.register("balance_sheet.php", AccountsEndpoints::balanceSheet);
        BackendServer.register("view_orderbill.php", AccountsEndpoints::orderBill);
        BackendServer.register("due_report.php", AccountsEndpoints::dueReport);
    }

    static String ok(String msg) throws Exception {
        return new JSONObject().put("error", "false").put("msg", msg).toString();
    }

    /** The day of a payment row (entry_date, or date as the seed has it). */
    static String day(JSONObject payment) {
        String d = payment.optString("entry_date");
        return d.isEmpty() ? payment.optString("date") : d;
    }

    /** A payment received (not a refund). */
    static boolean credit(JSONObject payment) {
        String type = payment.optString("type");
        return type.isEmpty() || type.equalsIgnoreCase("Credit");
    }

    /** Whether a yyyy-MM-dd day lies in the period: all, today, 7days, month, year, a day, or from+to (20 chars). */
    static boolean inPeriod(String day, String period) {
        if (day.length() < 10) {
            return "all".equals(period);
        }
        LocalDate d = LocalDate.parse(day.substring(0, 10));
        LocalDate today = LocalDate.now();
        switch (period) {
            case "all":
                return true;
            case "today":
                return d.equals(today);
            case "7days":
                return !d.isAfter(today) && d.isAfter(today.minusDays(7));
            case "month":
                return d.getYear() == today.getYear() && d.getMonth() == today.getMonth();
            case "year":
                return d.getYear() == today.getYear();
            default:
                if (period.length() == 20) {
                    return !d.isBefore(LocalDate.parse(period.substring(0, 10)))
                            && !d.isAfter(LocalDate.parse(period.substring(10)));
                }
                return period.equals(d.toString());
        }
    }

    static String memberName(State state, String memberId) {
        List<JSONObject> m = state.find("members", "id", memberId);
        return m.isEmpty() ? "" : m.get(0).optString("member_name");
    }

    static List<JSONObject> payments(State state, String coachingId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : state.find("payments", "coaching_id", coachingId)) {
            if (credit(p)) {
                out.add(p);
            }
        }
        return out;
    }

    static JSONObject collectionRow(State state, JSONObject p) throws Exception {
        return new JSONObject().put("id", p.optString("id")).put("entry_date", day(p))
                .put("member_id", p.optString("member_id")).put("member_name", memberName(state, p.optString("member_id")))
                .put("invoice_no", p.optString("invoice_no")).put("payment_method", p.optString("payment_method", "Cash"))
                .put("amount", p.optString("amount")).put("card_no", p.optString("card_no"))
                .put("online_payment_method", p.optString("online_payment_method"))
                .put("cheque_no", p.optString("cheque_no"));
    }

    /** coll_range.php (collection = period, coaching_id): the period's payments, oldest first. */
    static String collRange(Request req, State state) throws Exception {
        JSONArray out = new JSONArray();
        List<JSONObject> rows = payments(state, req.param("coaching_id"));
        rows.sort((a, b) -> day(a).compareTo(day(b)));
        for (JSONObject p : rows) {
            if (inPeriod(day(p), req.param("collection"))) {
                out.put(collectionRow(state, p));
            }
        }
        return out.toString();
    }

    /**
     * coll_all.php: with type=memberdetails, month (01..12) and year, that month's payments (array); else the
     * year's collection per month name and total_col (object).
     */
    static String collAll(Request req, State state) throws Exception {
        List<JSONObject> rows = payments(state, req.param("coaching_id"));
        String year = req.param("year");
        if ("memberdetails".equals(req.param("type"))) {
            JSONArray out = new JSONArray();
            for (JSONObject p : rows) {
                if (day(p).startsWith(year + "-" + req.param("month"))) {
                    out.put(collectionRow(state, p));
                }
            }
            return out.toString();
        }
        double[] months = new double[12];
        double total = 0;
        for (JSONObject p : rows) {
            String d = day(p);
            if (d.startsWith(year + "-")) {
                double amount = p.optDouble("amount", 0);
                months[Integer.parseInt(d.substring(5, 7)) - 1] += amount;
                total += amount;
            }
        }
        JSONObject out = new JSONObject().put("error", "false");
        for (int i = 0; i < 12; i++) {
            out.put(MONTHS[i], String.valueOf(months[i]));
        }
        return out.put("total_col", String.valueOf(total)).toString();
    }

    /** view_expense.php (expense = period, coaching_id): [{error, id, date, title, f_amount, items[{id, description, amount}]}]. */
    static String viewExpense(Request req, State state) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject e : state.find("expenses", "coaching_id", req.param("coaching_id"))) {
            if (inPeriod(e.optString("date"), req.param("expense"))) {
                JSONArray items = e.optJSONArray("items");
                out.put(new JSONObject().put("error", "false").put("id", e.optString("id"))
                        .put("date", e.optString("date")).put("title", e.optString("title"))
                        .put("f_amount", e.optString("amount")).put("items", items == null ? new JSONArray() : items));
            }
        }
        // No expense in the period: one element whose error flag is set.
        return out.length() > 0 ? out.toString()
                : new JSONArray().put(new JSONObject().put("error", "true").put("msg", "No Expense Found")).toString();
    }

    /** The expense's fields from the form: description "product,price~product,price" becomes the items. */
    static JSONObject expenseFields(Request req) throws Exception {
        JSONArray items = new JSONArray();
        int n = 0;
        for (String item : req.param("description").split("~")) {
            int comma = item.lastIndexOf(',');
            if (comma > 0) {
                items.put(new JSONObject().put("id", String.valueOf(++n)).put("description", item.substring(0, comma))
                        .put("amount", item.substring(comma + 1)));
            }
        }
        return new JSONObject().put("coaching_id", req.param("coaching_id")).put("date", req.param("date"))
                .put("title", req.param("title")).put("amount", req.param("f_amount")).put("items", items);
    }

    static String addExpense(Request req, State state) throws Exception {
        if (req.param("title").isEmpty() || req.param("date").isEmpty()) {
            return ShellEndpoints.error("Title and date are required");
        }
        state.insert("expenses", expenseFields(req));
        return ok("Expense added successfully");
    }

    /** update_expense.php: type=delete or type=edit of the institute's expense bill_id. */
    static String updateExpense(Request req, State state) throws Exception {
        String id = req.param("bill_id");
        List<JSONObject> found = state.find("expenses", "id", id);
        if (found.isEmpty() || !found.get(0).optString("coaching_id").equals(req.param("coaching_id"))) {
            return ShellEndpoints.error("Expense not found");
        }
        if ("delete".equals(req.param("type"))) {
            state.delete("expenses", id);
            return ok("Expense deleted successfully");
        }
        state.update("expenses", id, expenseFields(req));
        return ok("Expense updated successfully");
    }

    static String addTax(Request req, State state) throws Exception {
        if (req.param("tax").isEmpty() || req.param("percentage").isEmpty()) {
            return ShellEndpoints.error("Tax name and percentage are required");
        }
        state.insert("taxes", new JSONObject().put("coaching_id", req.param("coaching_id")).put("tax", req.param("tax"))
                .put("percentage", req.param("percentage")).put("status", "1"));
        return ok("Tax added successfully");
    }

    /** update_tax.php: delete=id, or edit=id with tax and percentage. */
    static String updateTax(Request req, State state) throws Exception {
        boolean delete = !req.param("delete").isEmpty();
        String id = delete ? req.param("delete") : req.param("edit");
        List<JSONObject> found = state.find("taxes", "id", id);
        if (found.isEmpty() || !found.get(0).optString("coaching_id").equals(req.param("coaching_id"))) {
            return ShellEndpoints.error("Tax not found");
        }
        if (delete) {
            state.delete("taxes", id);
            return ok("Tax deleted successfully");
        }
        state.update("taxes", id, new JSONObject().put("tax", req.param("tax")).put("percentage", req.param("percentage")));
        return ok("Tax updated successfully");
    }

    /** manage_enroll_fee.php: with enrollment, saves the institute's fee (object); without, [{enrollment}]. */
    static String enrollFee(Request req, State state) throws Exception {
        String cid = req.param("coaching_id");
        if (state.find("coachings", "id", cid).isEmpty()) {
            return ShellEndpoints.error("Coaching not found");
        }
        if (req.params.containsKey("enrollment")) {
            state.update("coachings", cid, new JSONObject().put("enrollment", req.param("enrollment")));
            return ok("Enrollment fee updated successfully");
        }
        return new JSONArray().put(new JSONObject().put("enrollment",
                state.find("coachings", "id", cid).get(0).optString("enrollment", "0"))).toString();
    }

    /** invoice.php: type=view lists the institute's invoices; type=delete removes invoice id with its payments. */
    static String invoice(Request req, State state) throws Exception {
        String cid = req.param("coaching_id");
        if ("delete".equals(req.param("type"))) {
            List<JSONObject> found = state.find("invoices", "id", req.param("id"));
            if (found.isEmpty() || !found.get(0).optString("coaching_id").equals(cid)) {
                return ShellEndpoints.error("Invoice not found");
            }
            for (JSONObject p : state.find("payments", "invoice_no", found.get(0).optString("invoice_no"))) {
                if (p.optString("coaching_id").equals(cid)) {
                    state.delete("payments", p.optString("id"));
                }
            }
            state.delete("invoices", req.param("id"));
            return ok("Invoice deleted successfully");
        }
        JSONArray out = new JSONArray();
        for (JSONObject i : state.find("invoices", "coaching_id", cid)) {
            List<JSONObject> m = state.find("members", "id", i.optString("member_id"));
            String trash = m.isEmpty() ? "1" : m.get(0).optString("trash", "0");
            out.put(new JSONObject().put("id", i.optString("id")).put("entry_date", i.optString("entry_date"))
                    .put("member_id", i.optString("member_id")).put("member_name", memberName(state, i.optString("member_id")))
                    .put("invoice_no", i.optString("invoice_no")).put("payment_method", i.optString("payment_method", "Cash"))
                    .put("paid_amount", i.optString("paid_amount")).put("member_trash", trash));
        }
        return out.toString();
    }

    /** balance_sheet.php (balance = period): payments as credits and expenses as debits, by date. */
    static String balanceSheet(Request req, State state) throws Exception {
        String cid = req.param("coaching_id");
        String period = req.param("balance");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject p : payments(state, cid)) {
            if (inPeriod(day(p), period)) {
                String inv = p.optString("invoice_no");
                rows.add(new JSONObject().put("date", day(p)).put("amount", p.optString("amount")).put("type", "credit")
                        .put("detail", "Payment from " + memberName(state, p.optString("member_id"))
                                + (inv.isEmpty() ? "" : " (" + inv + ")")));
            }
        }
        for (JSONObject e : state.find("expenses", "coaching_id", cid)) {
            if (inPeriod(e.optString("date"), period)) {
                rows.add(new JSONObject().put("date", e.optString("date")).put("amount", e.optString("amount"))
                        .put("type", "debit").put("detail", e.optString("title")));
            }
        }
        rows.sort((a, b) -> a.optString("date").compareTo(b.optString("date")));
        return new JSONArray(rows).toString();
    }

    static double num(JSONObject row, String field) {
        return row.optDouble(field, 0);
    }

    /** view_orderbill.php (invoice_no, coaching_id): the bill with its member's and institute's details. */
    static String orderBill(Request req, State state) throws Exception {
        JSONObject inv = BillingEndpoints.invoice(state, req.param("coaching_id"), req.param("invoice_no"));
        if (inv == null) {
            return ShellEndpoints.error("Invoice not found");
        }
        List<JSONObject> ms = state.find("members", "id", inv.optString("member_id"));
        JSONObject m = ms.isEmpty() ? new JSONObject() : ms.get(0);
        List<JSONObject> cs = state.find("coachings", "id", inv.optString("coaching_id"));
        JSONObject c = cs.isEmpty() ? new JSONObject() : cs.get(0);
        double taxable = num(inv, "amount") - num(inv, "discount_amount") + num(inv, "enrollment_fee");
        double debit = taxable + num(inv, "tax_amount");
        JSONObject out = new JSONObject().put("error", "false").put("invoice_no", inv.optString("invoice_no"))
                .put("member_name", m.optString("member_name")).put("member_address", m.optString("member_address"))
                .put("cell_phone", m.optString("cell_phone")).put("gmail", m.optString("gmail"))
                .put("date", inv.optString("entry_date")).put("mem_id", m.optString("mem_id"))
                .put("program_name", inv.optString("program_name")).put("start_date", m.optString("start_date"))
                .put("expiry_date", m.optString("expiry_date")).put("surcharge", inv.optString("surcharge", "0"))
                .put("enrollment_fee", inv.optString("enrollment_fee")).put("discount_amount", inv.optString("discount_amount"))
                .put("taxable_amount", money(taxable)).put("tax_amount", inv.optString("tax_amount"))
                .put("final_amount_debit", money(debit)).put("final_amount_credit", inv.optString("paid_amount"))
                .put("due_amount", inv.optString("due_amount")).put("course", inv.optString("course"))
                .put("sub_course", inv.optString("sub_course")).put("comp_name", m.optString("comp_name"))
                .put("comp_gst", m.optString("comp_gst")).put("org_name", c.optString("name"))
                .put("org_logo", c.optString("logo"));
        for (String f : new String[]{"gst_no", "address", "address2", "city", "state", "email", "phone", "website"}) {
            out.put(f, c.optString(f));
        }
        return out.put("amount", inv.optString("amount")).put("tax_id", inv.optString("tax_id")).toString();
    }

    /** due_report.php (type gym|pt): the institute's members with an amount due and their invoice totals. */
    static String dueReport(Request req, State state) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject m : state.find("members", "coaching_id", req.param("coaching_id"))) {
            if (num(m, "due_amount") <= 0) {
                continue;
            }
            double amount = 0;
            double paid = 0;
            double tax = 0;
            for (JSONObject i : state.find("invoices", "member_id", m.optString("id"))) {
                amount += num(i, "amount");
                paid += num(i, "paid_amount");
                tax += num(i, "tax_amount");
            }
            out.put(new JSONObject().put("id", m.optString("id")).put("date", m.optString("start_date"))
                    .put("image", m.optString("image")).put("member_name", m.optString("member_name"))
                    .put("member_address", m.optString("member_address")).put("cell_phone", m.optString("cell_phone"))
                    .put("expiry_date", m.optString("expiry_date")).put("amount", money(amount))
                    .put("paid_amount", money(paid)).put("gender", m.optString("gender"))
                    .put("pt".equals(req.param("type")) ? "pt_tax" : "tax", money(tax))
                    .put("due_amount", m.optString("due_amount")));
        }
        return out.toString();
    }
}
