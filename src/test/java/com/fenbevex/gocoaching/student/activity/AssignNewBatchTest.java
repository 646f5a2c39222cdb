/*
 * Robolectric tests that open AssignNewBatch with the extras a member row sends (name, and member
 * id 200), choose a batch and its fees, and submit. open() is the shared setup: it signs staff in,
 * clears toasts and waits until the batches and tax rows have loaded. Successful runs check that
 * StudentInvoice opens next, that mbill holds the hand-off and that the backend state gained the
 * invoice and payment. Rejected runs check the toast and that the invoice count did not change.
 */
package com.fenbevex.gocoaching.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowToast;

/** AssignNewBatch as a member row's "assign batch" (invoice.MemberAdapter addBatchLayout) starts it. */
@RunWith(RobolectricTestRunner.class)
public class AssignNewBatchTest {

    /**
     * Builds the activity with the same intent a member row sends and returns it only after both
     * async lists have content.
     */
    private static AssignNewBatch open() throws Exception {
        Ui.staff();
        // Clears earlier toasts so Ui.toast() and Ui.waitToast() see only this test's messages.
        ShadowToast.reset();
        AssignNewBatch a = Robolectric.buildActivity(AssignNewBatch.class, new Intent(RuntimeEnvironment.getApplication(),
                AssignNewBatch.class).putExtra("name", "Neha Joshi").putExtra("id", "200")).setup().get();
        // The spinner is filled after loading, so a count above one means at least one entry
        // besides the first.
        Waits.until("the batches", () -> ((Spinner) a.findViewById(R.id.sp_batch)).getCount() > 1);
        // Two tax rows are awaited because tests click row 0 of this list.
        Ui.waitRows(a.findViewById(R.id.rv_mtax), 2);
        return a;
    }

    @Test
    public void enrolStudentInBatch() throws Exception {
        AssignNewBatch a = open();
        assertEquals("Assign New Batch To Neha Joshi", Ui.text(a.getWindow().getDecorView(), R.id.tv_header));
        // Counted before submitting, so the later before + 1 check does not depend on how many
        // invoices the seed data holds.
        int before = Ui.backend().state().find("invoices", "member_id", "200").size();
        AddNewBillTest.pick(a, R.id.sp_batch, "Physics Evening");
        // Picking the batch fills the plan amount from that batch's fee.
        assertEquals("1800", Ui.text(a.getWindow().getDecorView(), R.id.et_uAmount));
        Ui.row(a.findViewById(R.id.rv_mtax), 0).findViewById(R.id.chk_tax).performClick(); // GST 18%
        Ui.type(a, R.id.et_uPaidAmount, "1000");
        // Worked: 18% GST on 1800 is 324 (checked again as tax_amount), total 2124, minus 1000
        // paid gives a due of 1124.
        assertEquals("1124", Ui.text(a.getWindow().getDecorView(), R.id.et_dueAmt));
        AddNewBillTest.pick(a, R.id.sp_upaymentType, "Cash");
        a.findViewById(R.id.btn_submit).performClick();

        assertEquals(StudentInvoice.class.getName(), Waits.nextScreen(a).getComponent().getClassName());
        assertEquals("Batch Assigned Successfully", Ui.toast());
        // m_addmember and m_invoice_no in mbill are how this screen hands the new bill to
        // StudentInvoice; the invoice number is used below to look it up.
        assertEquals("yes", Ui.prefs("mbill").getString("m_addmember", ""));
        List<JSONObject> invoices = Ui.backend().state().find("invoices", "member_id", "200");
        assertEquals(before + 1, invoices.size());
        JSONObject inv = BillingSteps.invoice(Ui.prefs("mbill").getString("m_invoice_no", ""));
        assertEquals("Physics Evening", inv.getString("program_name"));
        assertEquals("F_B", inv.getString("plan_type"));
        assertEquals("324", inv.getString("tax_amount"));
        assertEquals("1124", inv.getString("due_amount"));
        // The payment row is joined to the invoice through invoice_no and records only the 1000
        // actually paid.
        assertEquals("1000", Ui.backend().state().find("payments", "invoice_no", inv.getString("invoice_no")).get(0).getString("amount"));
    }

    @Test
    public void paidAmountTypedPointFirst() throws Exception {
        AssignNewBatch a = open();
        AddNewBillTest.pick(a, R.id.sp_batch, "Physics Evening");
        // A lone "." must count as nothing paid, so the due stays at the full 1800 instead of the
        // input failing to parse.
        Ui.type(a, R.id.et_uPaidAmount, ".");
        assertEquals("1800", Ui.text(a.getWindow().getDecorView(), R.id.et_dueAmt));
    }

    @Test
    public void overpaymentWithPercentDiscountIsRejected() throws Exception {
        AssignNewBatch a = open();
        int invoices = Ui.backend().state().rows("invoices").size();
        AddNewBillTest.pick(a, R.id.sp_batch, "Physics Evening");
        // Worked: 10% of 1800 is 180, so 1620 remains to pay and the 1700 paid below is over it,
        // although it is still under the undiscounted 1800.
        AddNewBillTest.pick(a, R.id.sp_udiscType, "Percent");
        Ui.type(a, R.id.et_discountgiven, "10");
        Ui.type(a, R.id.et_uPaidAmount, "1700");
        AddNewBillTest.pick(a, R.id.sp_upaymentType, "Cash");
        a.findViewById(R.id.btn_submit).performClick();

        assertEquals("Paid amount can't be more than plan amount", Ui.waitToast());
        // The invoice count is unchanged, so the rejection happens before anything is written.
        assertEquals(invoices, Ui.backend().state().rows("invoices").size());
    }

    @Test
    public void uncheckOneOfTwoSubjectsWithTheSameFee() throws Exception {
        // Waves costs 800, the same fee as Optics (see the 800 amount in the next test), so only
        // the stored subject id shows which of the two was removed.
        JSONObject waves = Ui.backend().state().insert("subjects", new JSONObject().put("batch_id", "2")
                .put("subj_name", "Waves").put("subj_duration", "1 Month").put("subj_fee", "800"));
        // The finally block deletes Waves so the backend state shared by later tests keeps its
        // seed subjects.
        try {
            AssignNewBatch a = open();
            AddNewBillTest.pick(a, R.id.sp_batch, "Physics Evening");
            // After switching to subject-only billing, fees come from the subjects ticked in
            // rv_batch_subject instead of the whole batch.
            a.findViewById(R.id.rb_subject_only).performClick();
            RecyclerView subjects = a.findViewById(R.id.rv_batch_subject);
            Ui.row(subjects, R.id.chk_tax, "Optics(2 Months)").findViewById(R.id.chk_tax).performClick();
            Ui.row(subjects, R.id.chk_tax, "Waves(1 Month)").findViewById(R.id.chk_tax).performClick();
            Ui.row(subjects, R.id.chk_tax, "Optics(2 Months)").findViewById(R.id.chk_tax).performClick();
            Ui.type(a, R.id.et_uPaidAmount, "0");
            AddNewBillTest.pick(a, R.id.sp_upaymentType, "Cash");
            a.findViewById(R.id.btn_submit).performClick();

            assertEquals(StudentInvoice.class.getName(), Waits.nextScreen(a).getComponent().getClassName());
            JSONObject inv = BillingSteps.invoice(Ui.prefs("mbill").getString("m_invoice_no", ""));
            // subj_id and subtotal are stored as "~"-prefixed lists; one entry each means only
            // Waves remained after Optics was ticked and unticked.
            assertEquals("~" + waves.getString("id"), inv.getString("subj_id"));
            assertEquals("~800", inv.getString("subtotal"));
        } finally {
            Ui.backend().state().delete("subjects", waves.getString("id"));
        }
    }

    @Test
    public void subjectsCheckedInAnotherBatchFirstAreDropped() throws Exception {
        AssignNewBatch a = open();
        // Ticking Algebra in Maths Morning and then switching batch checks that the earlier ticks
        // do not carry over.
        AddNewBillTest.pick(a, R.id.sp_batch, "Maths Morning");
        a.findViewById(R.id.rb_subject_only).performClick();
        Ui.row(a.findViewById(R.id.rv_batch_subject), R.id.chk_tax, "Algebra(3 Months)").findViewById(R.id.chk_tax).performClick();
        AddNewBillTest.pick(a, R.id.sp_batch, "Physics Evening");
        Ui.row(a.findViewById(R.id.rv_batch_subject), R.id.chk_tax, "Optics(2 Months)").findViewById(R.id.chk_tax).performClick();
        // 800 is Optics alone; Algebra's fee is no longer counted after the batch switch.
        assertEquals("800", Ui.text(a.getWindow().getDecorView(), R.id.et_uAmount));
        Ui.type(a, R.id.et_uPaidAmount, "0");
        AddNewBillTest.pick(a, R.id.sp_upaymentType, "Cash");
        a.findViewById(R.id.btn_submit).performClick();

        assertEquals(StudentInvoice.class.getName(), Waits.nextScreen(a).getComponent().getClassName());
        JSONObject inv = BillingSteps.invoice(Ui.prefs("mbill").getString("m_invoice_no", ""));
        // 504 is the id of the Optics subject, and Algebra's id is absent.
        assertEquals("~504", inv.getString("subj_id"));
        assertEquals("~800", inv.getString("subtotal"));
    }

    @Test
    public void noBatchChosenIsRejected() throws Exception {
        AssignNewBatch a = open();
        int invoices = Ui.backend().state().rows("invoices").size();
        // Submitting with no batch picked must stop at validation.
        a.findViewById(R.id.btn_submit).performClick();

        assertEquals("Select Plan", Ui.toast());
        // The activity is not finishing, so the user stays on the form.
        assertTrue(!a.isFinishing());
        assertEquals(invoices, Ui.backend().state().rows("invoices").size());
    }
}
