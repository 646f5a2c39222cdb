/*
 * Drives the batch-edit screen the way the due-amount screen reaches it. A helper signs in as
 * staff, opens the due list and expands one student's batches sheet. It then taps edit on the row
 * with a given invoice number, builds the screen from the Intent that click starts, and waits for
 * the batch and tax rows. One test edits a freshly inserted invoice and checks the stored row,
 * deleting that row in a finally block; the other two reuse a seeded invoice to check the
 * paid-amount field and the menu.
 */
package com.fenbevex.gocoaching.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** EditStudentBatch as a batch row's edit (invoice.BatchAdapter in DueAmountReminder's batches sheet) starts it. */
@RunWith(RobolectricTestRunner.class)
public class EditStudentBatchTest {

    /** Opens Neha Joshi's batches sheet in DueAmountReminder and taps edit on the row of this invoice. */
    private static EditStudentBatch openFromBatchesSheet(String invoiceNo) throws Exception {
        Ui.staff();
        // Toasts are cleared here so later toast checks see only what this flow raises.
        ShadowToast.reset();
        DueAmountReminder due = Robolectric.buildActivity(DueAmountReminder.class,
                new Intent(RuntimeEnvironment.getApplication(), DueAmountReminder.class)).setup().get();
        RecyclerView members = due.findViewById(R.id.rv_mmeber);
        // The adapter can be set after setup, so the wait checks it exists before searching it for
        // the student's row.
        Waits.until("Neha's row", () -> members.getAdapter() != null && BillingSteps.memberRow(members, "Neha Joshi") != null);
        BillingSteps.memberRow(members, "Neha Joshi").findViewById(R.id.ll_all_batches).performClick();
        RecyclerView batches = ((BottomSheetDialog) Ui.dialog()).findViewById(R.id.rv_printMember);
        // Each row is scrolled into view before Ui.row reads it so the view is laid out. The loop
        // does not stop at a match, and when no row matches nothing is clicked here.
        for (int i = 0; i < batches.getAdapter().getItemCount(); i++) {
            batches.scrollToPosition(i);
            View row = Ui.row(batches, i);
            if (invoiceNo.equals(Ui.text(row, R.id.tv_invno))) {
                row.findViewById(R.id.ll_edit).performClick();
            }
        }
        // Under Robolectric the edit click only records the started Intent, so the test builds the
        // activity from it itself.
        Intent edit = Waits.nextScreen(due);
        EditStudentBatch a = Robolectric.buildActivity(EditStudentBatch.class, edit).setup().get();
        // Both waits must pass before returning: the spinner lands on the batch once the invoice
        // is loaded, and the tests tick the two tax rows. This helper therefore only fits invoices
        // in that batch.
        Waits.until("the batch", () -> "Maths Morning".equals(((Spinner) a.findViewById(R.id.sp_batch)).getSelectedItem()));
        Ui.waitRows(a.findViewById(R.id.rv_mtax), 2);
        return a;
    }

    @Test
    public void editAStudentsEnrolment() throws Exception {
        // The invoice starts with both taxes in tax_id, 345 of tax on 1500 and 500 paid, so its
        // due is 1500 + 345 - 500 = 1345.
        JSONObject bill = Ui.backend().state().insert("invoices", new JSONObject().put("member_id", "200").put("coaching_id", "1")
                .put("invoice_no", "INV-299").put("entry_date", "2026-03-08").put("program_name", "Maths Morning")
                .put("course", "Mathematics").put("sub_course", "").put("plan_id", "1").put("plan_type", "F_B")
                .put("subj_id", "").put("payment_method", "Cash").put("subtotal", "").put("amount", "1500")
                .put("paid_amount", "500").put("tax_id", "{,1,2,").put("tax_amount", "345").put("discount", "")
                .put("discount_type", "").put("discount_amount", "").put("enrollment_fee", "0").put("due_amount", "1345")
                .put("start_datee", "2026-03-08").put("expiry_date", "2027-03-08").put("batchDet", ""));
        try {
            EditStudentBatch a = openFromBatchesSheet("INV-299");
            assertEquals("1500", Ui.text(a.getWindow().getDecorView(), R.id.et_uAmount));
            assertEquals("2027-03-08", Ui.text(a.getWindow().getDecorView(), R.id.tv_uExpiryDate));
            // Unticking row 1 takes 75 off the tax (345 - 270), leaving 270.
            Ui.row(a.findViewById(R.id.rv_mtax), 1).findViewById(R.id.chk_tax).performClick(); // Service off, GST stays
            Ui.type(a, R.id.et_uPaidAmount, "900");
            // New due: 1500 + 270 - 900 = 870, recomputed as the paid amount is typed.
            assertEquals("870", Ui.text(a.getWindow().getDecorView(), R.id.et_dueAmt));
            a.findViewById(R.id.tv_dueDateReminder).performClick();
            Ui.pickDate(2026, 3, 10);
            a.findViewById(R.id.btn_submit).performClick();

            assertEquals(StudentInvoice.class.getName(), Waits.nextScreen(a).getComponent().getClassName());
            assertEquals("Bill Updated Successfully", Ui.toast());
            // Submitting hands the bill to the invoice screen through the mbill preferences,
            // flagged as an added bill and keyed by its invoice number.
            assertEquals("yes", Ui.prefs("mbill").getString("m_addmember", ""));
            assertEquals("INV-299", Ui.prefs("mbill").getString("m_invoice_no", ""));
            JSONObject edited = BillingSteps.row("invoices", bill.getString("id"));
            // Only the ticked tax's id stays in the stored list, and tax_amount drops to the GST
            // share.
            assertEquals("{,1,", edited.getString("tax_id"));
            assertEquals("270", edited.getString("tax_amount"));
            assertEquals("900", edited.getString("paid_amount"));
            assertEquals("870", edited.getString("due_amount"));
        } finally {
            // Deleting in finally keeps the inserted invoice out of other tests even when an
            // assertion fails.
            Ui.backend().state().delete("invoices", bill.getString("id"));
        }
    }

    @Test
    public void paidAmountTypedPointFirst() throws Exception {
        EditStudentBatch a = openFromBatchesSheet("INV-200");
        Ui.type(a, R.id.et_uPaidAmount, "0");
        String due = Ui.text(a.getWindow().getDecorView(), R.id.et_dueAmt);
        // A lone point is not a number yet, so the due amount must stay what it was after typing
        // 0.
        Ui.type(a, R.id.et_uPaidAmount, ".");
        assertEquals(due, Ui.text(a.getWindow().getDecorView(), R.id.et_dueAmt));
    }

    @Test
    public void itsMenuGoesToEditStudentBasic() throws Exception {
        EditStudentBatch a = openFromBatchesSheet("INV-200");
        shadowOf(a).clickMenuItem(R.id.nav_edit_basic);
        Intent next = Waits.nextScreen(a);
        assertEquals(EditStudentBasic.class.getName(), next.getComponent().getClassName());
        // The basic-details screen is reached with the member's data attached as the memberData
        // extra.
        assertTrue(next.hasExtra("memberData"));
    }
}
