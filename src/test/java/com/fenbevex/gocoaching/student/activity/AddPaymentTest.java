/*
 * Covers the payment screen in its add, refund and edit modes, each started by cardIntent() with
 * the extras a bill card passes for a stored invoice of member 200. open() signs in as staff,
 * clears earlier toasts and waits for the invoice to load before any typing. Tests pick spinner
 * items with the helper from AddNewBillTest, submit, and read the invoice and payments back from
 * the backend state. Tests that need an unusual invoice copy a stored one under a new number and
 * delete the copy in a finally block. The history tests open a bottom sheet from the menu and act
 * on its rows.
 */
package com.fenbevex.gocoaching.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AddPayment as the bill cards of a member's invoice sheet (invoice3.InvoiceAdapter) start it. */
@RunWith(RobolectricTestRunner.class)
public class AddPaymentTest {

    /** The intent of a bill card's add-money, refund or edit icon for a bill of the member Neha Joshi (200). */
    private static Intent cardIntent(String action, String invoiceNo) throws Exception {
        JSONObject bill = BillingSteps.invoice(invoiceNo);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AddPayment.class).putExtra("action", action)
                .putExtra("addPayName", "Neha Joshi").putExtra("addPayId", "200").putExtra("addPayInv", invoiceNo)
                .putExtra("addPayType", "");
        // A refund needs the amount already paid, and an edit needs the bill's date, id and a plan
        // type; an add needs neither.
        if (action.equals("refund")) {
            i.putExtra("addPaidAmount", bill.getString("paid_amount"));
        } else if (action.equals("edit")) {
            i.putExtra("addPayDate", bill.getString("entry_date")).putExtra("addPayInvID", bill.getString("id"))
                    .putExtra("addplanType", "Gym");
        }
        return i;
    }

    private static AddPayment open(String action, String invoiceNo) throws Exception {
        Ui.staff();
        // Earlier toasts are cleared so that the toast read later belongs to this screen.
        org.robolectric.shadows.ShadowToast.reset();
        AddPayment a = Robolectric.buildActivity(AddPayment.class, cardIntent(action, invoiceNo)).setup().get();
        // Waiting for finalAmount to move off "0" keeps the typing from racing the load of the
        // invoice.
        Waits.until("the invoice", () -> !a.finalAmount.equals("0"));
        return a;
    }

    private static BottomSheetDialog historySheet(AddPayment a) throws Exception {
        shadowOf(a).clickMenuItem(R.id.menu_oldplan);
        // The wait covers both the dialog and its list adapter, so the returned sheet can be read
        // at once.
        Waits.until("the payment history", () -> Ui.dialog() instanceof BottomSheetDialog && Ui.dialog().isShowing()
                && ((RecyclerView) Ui.dialog().findViewById(R.id.rv_payhistory)).getAdapter() != null);
        return (BottomSheetDialog) Ui.dialog();
    }

    @Test
    public void recordPartPayment() throws Exception {
        // The due is read before the payment, so the expected value is the stored due minus the
        // 100 paid now.
        double due = BillingSteps.invoice("INV-201").getDouble("due_amount");
        AddPayment a = open("add", "INV-201");
        Ui.type(a, R.id.et_uAmount, "100");
        AddNewBillTest.pick(a, R.id.sp_upaymentType, "Cash");
        a.findViewById(R.id.btn_submit).performClick();

        assertEquals("Payment Added Successfully", Ui.waitToast());
        // BillingSteps.restarted returns the intent the screen relaunches with, and that intent
        // keeps the add action.
        assertEquals("add", BillingSteps.restarted(a).getStringExtra("action"));
        JSONObject inv = BillingSteps.invoice("INV-201");
        assertEquals(due - 100, inv.getDouble("due_amount"), 0.001);
        List<JSONObject> payments = Ui.backend().state().find("payments", "invoice_no", "INV-201");
        // The last payment found for the invoice is the one just made, with its 100 and Cash
        // method.
        assertEquals("100", payments.get(payments.size() - 1).getString("amount"));
        assertEquals("Cash", payments.get(payments.size() - 1).getString("payment_method"));
    }

    @Test
    public void anEmptyAmountIsRejected() throws Exception {
        AddPayment a = open("add", "INV-201");
        int payments = Ui.backend().state().rows("payments").size();
        AddNewBillTest.pick(a, R.id.sp_upaymentType, "Cash");
        a.findViewById(R.id.btn_submit).performClick();

        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.hint_enter_amount), Ui.snackbar(a));
        // With no amount, the screen stays open and no payment row is written.
        assertTrue(!a.isFinishing());
        assertEquals(payments, Ui.backend().state().rows("payments").size());
    }

    @Test
    public void anAmountOfALonePointIsRejected() throws Exception {
        AddPayment a = open("add", "INV-201");
        // A lone point is refused with the same message as an empty amount.
        Ui.type(a, R.id.et_uAmount, ".");
        AddNewBillTest.pick(a, R.id.sp_upaymentType, "Cash");
        a.findViewById(R.id.btn_submit).performClick();

        assertEquals(a.getString(R.string.hint_enter_amount), Ui.snackbar(a));
    }

    @Test
    public void recordRefund() throws Exception {
        double paid = BillingSteps.invoice("INV-202").getDouble("paid_amount");
        AddPayment a = open("refund", "INV-202");
        // The refund action sets this title, which shows that the screen took the refund path.
        assertEquals("Refund Amount", a.getSupportActionBar().getTitle().toString());
        Ui.type(a, R.id.et_uAmount, "50");
        AddNewBillTest.pick(a, R.id.sp_upaymentType, "Cash");
        a.findViewById(R.id.btn_submit).performClick();

        assertEquals("Amount Refunded Successfully", Ui.waitToast());
        assertEquals("refund", BillingSteps.restarted(a).getStringExtra("action"));
        // A refund lowers the paid amount and adds a payment row of type "Refund".
        assertEquals(paid - 50, BillingSteps.invoice("INV-202").getDouble("paid_amount"), 0.001);
        List<JSONObject> payments = Ui.backend().state().find("payments", "invoice_no", "INV-202");
        assertEquals("Refund", payments.get(payments.size() - 1).getString("type"));
    }

    @Test
    public void editInvoiceDiscountTaxAndPayment() throws Exception {
        AddPayment a = open("edit", "INV-204");
        RecyclerView taxes = a.findViewById(R.id.rv_mtax);
        // Tax rows are clicked by index, and the plan spinner fills in later, so both are awaited
        // before any edit.
        Ui.waitRows(taxes, 2);
        Waits.until("the plan", () -> "Physics Evening".equals(((Spinner) a.findViewById(R.id.sp_uPlan)).getSelectedItem()));
        AddNewBillTest.pick(a, R.id.sp_udiscType, "Amount");
        Ui.type(a, R.id.et_discountgiven, "100");
        Ui.row(taxes, 0).findViewById(R.id.chk_tax).performClick(); // GST 18%
        Ui.type(a, R.id.et_uPaidAmount, "1200");
        a.findViewById(R.id.btn_submit).performClick();

        assertEquals("Invoice Updated Successfully", Ui.waitToast());
        BillingSteps.restarted(a);
        JSONObject inv = BillingSteps.invoice("INV-204");
        assertEquals("100", inv.getString("discount_amount"));
        assertEquals("{,1,", inv.getString("tax_id"));
        // 324 is 18% of 1800, the GST charged on this invoice.
        assertEquals("324", inv.getString("tax_amount"));
        assertEquals("1200", inv.getString("paid_amount"));
        assertEquals("824", inv.getString("due_amount"));
        List<JSONObject> payments = Ui.backend().state().find("payments", "invoice_no", "INV-204");
        // After the edit the invoice has exactly one payment row, carrying the new paid amount of
        // 1200.
        assertEquals(1, payments.size());
        assertEquals("1200", payments.get(0).getString("amount"));
    }

    @Test
    public void editFullyPaidInvoiceWithTax() throws Exception {
        // This is a copy of INV-204 under a new number, fully paid with a tax of 90. Paid 1890 and
        // due 0 must survive a submit that changes nothing.
        JSONObject inv = Ui.backend().state().insert("invoices", new JSONObject(BillingSteps.invoice("INV-204").toString())
                .put("invoice_no", "INV-290").put("tax_id", "{,2,").put("tax_amount", "90").put("paid_amount", "1890")
                .put("due_amount", "0").put("payment_method", "Cash"));
        try {
            AddPayment a = open("edit", "INV-290");
            Ui.waitRows(a.findViewById(R.id.rv_mtax), 2);
            Waits.until("the plan", () -> "Physics Evening".equals(((Spinner) a.findViewById(R.id.sp_uPlan)).getSelectedItem()));
            a.findViewById(R.id.btn_submit).performClick();

            assertEquals("Invoice Updated Successfully", Ui.waitToast());
            assertEquals("1890", BillingSteps.invoice("INV-290").getString("paid_amount"));
            assertEquals("0", BillingSteps.invoice("INV-290").getString("due_amount"));
        } finally {
            Ui.backend().state().delete("invoices", inv.getString("id"));
        }
    }

    @Test
    public void editToAnotherPlanTaxesThatPlansPrice() throws Exception {
        // The copy starts with no tax or discount, so the only tax after the edit is the GST
        // ticked for the new plan.
        JSONObject inv = Ui.backend().state().insert("invoices", new JSONObject(BillingSteps.invoice("INV-204").toString())
                .put("invoice_no", "INV-292").put("tax_id", "{,").put("tax_amount", "0").put("discount_type", "")
                .put("discount", "").put("discount_amount", "0").put("paid_amount", "1000"));
        try {
            AddPayment a = open("edit", "INV-292");
            Ui.waitRows(a.findViewById(R.id.rv_mtax), 2);
            Waits.until("the plan", () -> "Physics Evening".equals(((Spinner) a.findViewById(R.id.sp_uPlan)).getSelectedItem()));
            AddNewBillTest.pick(a, R.id.sp_uPlan, "Maths Morning");
            Ui.row(a.findViewById(R.id.rv_mtax), 0).findViewById(R.id.chk_tax).performClick(); // GST 18%
            a.findViewById(R.id.btn_submit).performClick();

            assertEquals("Invoice Updated Successfully", Ui.waitToast());
            assertEquals("1500", BillingSteps.invoice("INV-292").getString("amount"));
            // 18% of the 1500 for Maths Morning is 270, so the tax follows the newly picked plan's
            // price.
            assertEquals("270", BillingSteps.invoice("INV-292").getString("tax_amount"));
        } finally {
            Ui.backend().state().delete("invoices", inv.getString("id"));
        }
    }

    @Test
    public void editPlanBackToSelectPlan() throws Exception {
        JSONObject inv = Ui.backend().state().insert("invoices", new JSONObject(BillingSteps.invoice("INV-204").toString())
                .put("invoice_no", "INV-291").put("plan_id", "200"));
        try {
            Ui.staff();
            AddPayment a = Robolectric.buildActivity(AddPayment.class, cardIntent("edit", "INV-291").putExtra("addplanType", "PT"))
                    .setup().get();
            Waits.until("the plan", () -> "Personal Mentoring".equals(((Spinner) a.findViewById(R.id.sp_uPlan)).getSelectedItem()));
            assertEquals("2026-03-07", Ui.text(a.getWindow().getDecorView(), R.id.tv_ustartdate));
            // Going back to "Select Plan", picking a start date and choosing the plan again must
            // recompute the expiry from that date for the plan.
            AddNewBillTest.pick(a, R.id.sp_uPlan, "Select Plan");
            a.findViewById(R.id.tv_ustartdate).performClick();
            Ui.pickDate(2026, 3, 7);
            AddNewBillTest.pick(a, R.id.sp_uPlan, "Personal Mentoring");
            assertEquals("2026-04-06", Ui.text(a.getWindow().getDecorView(), R.id.tv_uExpiryDate));
        } finally {
            Ui.backend().state().delete("invoices", inv.getString("id"));
        }
    }

    @Test
    public void viewPaymentHistory() throws Exception {
        AddPayment a = open("add", "INV-200");
        JSONObject inv = BillingSteps.invoice("INV-200");
        BottomSheetDialog sheet = historySheet(a);

        assertEquals("M200", Ui.text(sheet.getWindow().getDecorView(), R.id.tv_mID));
        // The sheet shows the paid amount as a whole number, matching getInt of the stored value.
        assertEquals(String.valueOf(inv.getInt("paid_amount")), Ui.text(sheet.getWindow().getDecorView(), R.id.tv_paidamt));
        RecyclerView rows = sheet.findViewById(R.id.rv_payhistory);
        // The sheet holds one history row for each stored payment of the invoice.
        assertEquals(Ui.backend().state().find("payments", "invoice_no", "INV-200").size(), rows.getAdapter().getItemCount());
        assertEquals("Amount", Ui.text(Ui.row(rows, 0), R.id.tv_paytype));
    }

    @Test
    public void deletePayment() throws Exception {
        AddPayment a = open("add", "INV-200");
        double paid = BillingSteps.invoice("INV-200").getDouble("paid_amount");
        // The first stored payment is taken to be the one the sheet's first row shows, so its id
        // and amount are what is checked after the delete.
        JSONObject payment = Ui.backend().state().find("payments", "invoice_no", "INV-200").get(0);
        BottomSheetDialog sheet = historySheet(a);
        Ui.row(sheet.findViewById(R.id.rv_payhistory), 0).findViewById(R.id.iv_delete).performClick();
        AlertDialog confirm = (AlertDialog) Ui.dialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals("Payment Deleted Successfully", Ui.waitToast());
        // After the delete a new sheet replaces the old one, so the wait compares the dialogs by
        // identity.
        Waits.until("the fresh sheet", () -> Ui.dialog() != sheet && Ui.dialog() instanceof BottomSheetDialog);
        assertTrue(Ui.backend().state().find("payments", "id", payment.getString("id")).isEmpty());
        // Deleting a payment lowers the invoice's paid amount by that payment's amount.
        assertEquals(paid - payment.getDouble("amount"), BillingSteps.invoice("INV-200").getDouble("paid_amount"), 0.001);
    }
}
