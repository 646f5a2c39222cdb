/*
 * Drives the extra-bill screen in add and edit modes, through intents built here with the extras a
 * member row or bill card would pass. open() waits for the tax list's two rows, because taxes are
 * picked by row position. Add tests set spinners with pick(), type amounts and submit. They then
 * read the invoice number from the "mbill" preferences to find the stored bill and its payment.
 * Edit tests build the intent from a stored bill, so the screen starts with that bill's values;
 * pick() is also used by the payment and student tests.
 */
package com.fenbevex.gocoaching.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.Spinner;


import backend.Outage;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AddNewBill as a member row's "add extra bill" (invoice.MemberAdapter) and a bill card's edit (invoice3.InvoiceAdapter) start it. */
@RunWith(RobolectricTestRunner.class)
public class AddNewBillTest {

    private static AddNewBill open(Intent intent) throws Exception {
        Ui.staff();
        AddNewBill a = Robolectric.buildActivity(AddNewBill.class, intent).setup().get();
        // Tests click tax rows by index, so both rows must be bound before any check box is used.
        Ui.waitRows(a.findViewById(R.id.rv_mtax), 2);
        return a;
    }

    private static Intent addIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), AddNewBill.class).putExtra("action", "add")
                .putExtra("payname", "Neha Joshi").putExtra("payid", "200").putExtra("paymemid", "M200");
    }

    static void pick(android.app.Activity a, int spinner, String item) {
        Spinner s = a.findViewById(spinner);
        // The loop does not stop at a match, so with duplicate labels the last one is selected.
        // With no match the selection stays where it was, and the assertion below fails.
        for (int i = 0; i < s.getCount(); i++) {
            if (item.equals(s.getItemAtPosition(i))) {
                s.setSelection(i);
            }
        }
        // Idling the main looper delivers the selection callback, so any fields the screen updates
        // on selection are current before the next step.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(item, s.getSelectedItem());
    }

    @Test
    public void addExtraBill() throws Exception {
        AddNewBill a = open(addIntent());
        pick(a, R.id.sp_ubill, "Books");
        Ui.type(a, R.id.et_ubillAmount, "600");
        pick(a, R.id.sp_udiscType, "Amount");
        Ui.type(a, R.id.et_discountgiven, "100");
        Ui.row(a.findViewById(R.id.rv_mtax), 1).findViewById(R.id.chk_tax).performClick(); // Service 5%
        Ui.type(a, R.id.et_uPaidAmount, "200");
        // 600 less the 100 discount is 500. The 5% Service tax on 500 is 25, giving 525, and 525
        // minus the 200 paid leaves 325 due.
        assertEquals("325", Ui.text(a.getWindow().getDecorView(), R.id.et_udueamt));
        pick(a, R.id.sp_upaymentType, "Cash");
        a.findViewById(R.id.btn_submit).performClick();

        assertEquals(StudentInvoice.class.getName(), Waits.nextScreen(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
        // The screen stores the new invoice number under "mbill", and the test finds the stored
        // bill through it.
        String invoiceNo = Ui.prefs("mbill").getString("m_invoice_no", "");
        JSONObject bill = BillingSteps.invoice(invoiceNo);
        assertEquals("200", bill.getString("member_id"));
        assertEquals("Books", bill.getString("plan_id"));
        // Only the Service row was checked, so the stored tax list and the tax amount of 25
        // reflect that one tax.
        assertEquals("{,2,", bill.getString("tax_id"));
        assertEquals("25", bill.getString("tax_amount"));
        assertEquals("325", bill.getString("due_amount"));
        assertEquals("325", Ui.prefs("mbill").getString("m_due_amount", ""));
        List<JSONObject> payments = Ui.backend().state().find("payments", "invoice_no", invoiceNo);
        // The 200 typed as paid is stored as its own payment row for the invoice.
        assertEquals("200", payments.get(0).getString("amount"));
    }

    @Test
    public void aMissingAmountIsRejected() throws Exception {
        AddNewBill a = open(addIntent());
        int bills = Ui.backend().state().rows("invoices").size();
        pick(a, R.id.sp_ubill, "Notes");
        pick(a, R.id.sp_upaymentType, "Cash");
        a.findViewById(R.id.btn_submit).performClick();

        shadowOf(android.os.Looper.getMainLooper()).idle();
        // No amount was typed, so the submit must stop at the amount snackbar and leave the number
        // of invoices unchanged.
        assertEquals(a.getString(R.string.toast_insert_amount), Ui.snackbar(a));
        assertEquals(bills, Ui.backend().state().rows("invoices").size());
    }

    @Test
    public void amountsTypedPointFirst() throws Exception {
        AddNewBill a = open(addIntent());
        Ui.type(a, R.id.et_ubillAmount, "600");
        // A lone point counts as nothing paid, so the due stays at the full 600.
        Ui.type(a, R.id.et_uPaidAmount, ".");
        assertEquals("600", Ui.text(a.getWindow().getDecorView(), R.id.et_udueamt));
        Ui.type(a, R.id.et_ubillAmount, ".");
        // No assertion follows. These inputs only have to be parsed without throwing, which is the
        // only way the test can fail here.
        Ui.type(a, R.id.et_uPaidAmount, ".5");
    }

    private static Intent editIntent(JSONObject bill) throws Exception {
        return new Intent(RuntimeEnvironment.getApplication(), AddNewBill.class).putExtra("action", "edit")
                .putExtra("payname", "Neha Joshi").putExtra("payid", "200").putExtra("paymemid", "")
                .putExtra("payInvID", bill.getString("id")).putExtra("payInv", bill.getString("invoice_no"))
                .putExtra("payDate", bill.getString("entry_date"))
                .putExtra("paybilltype", "Books").putExtra("paybillamt", String.valueOf(bill.getInt("amount")))
                .putExtra("paymethod", bill.getString("payment_method")).putExtra("paypaid", String.valueOf(bill.getInt("paid_amount")))
                .putExtra("paydisctype", "").putExtra("paydisc", "0").putExtra("paytaxid", bill.getString("tax_id"));
    }

    @Test
    public void editExtraBill() throws Exception {
        JSONObject bill = BillingSteps.invoice("INV-201");
        AddNewBill a = open(editIntent(bill));
        // In edit mode the submit button reads Update, and the bill type spinner starts on the
        // type passed in.
        assertEquals("Update", ((Button) a.findViewById(R.id.btn_submit)).getText().toString());
        assertEquals("Books", ((Spinner) a.findViewById(R.id.sp_ubill)).getSelectedItem());
        Ui.type(a, R.id.et_ubillAmount, "450");
        a.findViewById(R.id.btn_submit).performClick();

        assertEquals(StudentInvoice.class.getName(), Waits.nextScreen(a).getComponent().getClassName());
        assertEquals("INV-201", Ui.prefs("mbill").getString("m_invoice_no", ""));
        JSONObject edited = BillingSteps.invoice("INV-201");
        assertEquals("450", edited.getString("amount"));
        // The due must equal the new amount less what was already paid, and the paid amount stays
        // unchanged by the edit.
        assertEquals(450 - bill.getInt("paid_amount"), edited.getInt("due_amount"));
    }

    @Test
    public void editKeepsTheTaxesWhenTheTaxListFails() throws Exception {
        // Parsing the bill's text makes a separate copy, so setting a new number and tax list
        // leaves the looked-up INV-201 object as it was. The finally block deletes the inserted
        // row.
        JSONObject bill = Ui.backend().state().insert("invoices", new JSONObject(BillingSteps.invoice("INV-201").toString())
                .put("invoice_no", "INV-292").put("tax_id", "{,2,"));
        try {
            // view_tax.php fails for the whole block, so the screen opens without its tax list.
            // The snackbar is read before the submit, so the failed load is reported first.
            Outage.during("view_tax.php", () -> {
                Ui.staff();
                AddNewBill a = Robolectric.buildActivity(AddNewBill.class, editIntent(bill)).setup().get();
                Ui.snackbar(a);
                a.findViewById(R.id.btn_submit).performClick();
                Waits.nextScreen(a);
            });
            // Saving without the tax list must keep the tax ids the bill already had.
            assertEquals("{,2,", BillingSteps.invoice("INV-292").getString("tax_id"));
        } finally {
            Ui.backend().state().delete("invoices", bill.getString("id"));
        }
    }
}
