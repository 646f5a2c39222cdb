/*
 * Drives the add-student screen against the backend state. It covers personal details, VIP members
 * saved without a bill, a first bill built from a batch fee or from chosen subjects, and the
 * course, subcourse and batch setup offered when the coaching has none. open() starts the screen
 * as the dashboard does and waits for the suggested member id. Each test reads that id so that
 * removeMember() can delete the member with its invoices and payments in a finally block.
 * snackbarAction() clicks a snackbar's action and waits for the snackbar to close.
 */
package com.fenbevex.gocoaching.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.batch.activity.AddBatch;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Outage;
import backend.State;

@RunWith(RobolectricTestRunner.class)
public class AddStudentTest {

    /**
     * Shorthand for the backend state that every test reads and cleans up.
     */
    static State state() {
        return Ui.backend().state();
    }

    /** AddStudent as the dashboard's add button opens it (no extras), with the suggested id filled in. */
    static AddStudent open() throws Exception {
        AddStudent a = Robolectric.buildActivity(AddStudent.class,
                new Intent(RuntimeEnvironment.getApplication(), AddStudent.class)).setup().get();
        EditText id = a.findViewById(R.id.et_uID);
        // The id is filled in after the screen is built, so tests that read it must wait first.
        Waits.until("the next student id", () -> id.getText().length() > 0);
        return a;
    }

    static void fillPerson(AddStudent a, String name, String phone) {
        Ui.type(a, R.id.et_uName, name);
        ((RadioButton) a.findViewById(R.id.rb_female)).performClick();
        Ui.type(a, R.id.et_uCellPhone, phone);
    }

    /** The snackbar's action (e.g. "Add Course") once the snackbar with this text shows. */
    static void snackbarAction(Activity a, String text) throws InterruptedException {
        View root = a.getWindow().getDecorView();
        Waits.until("the snackbar " + text, () -> {
            TextView t = root.findViewById(com.google.android.material.R.id.snackbar_text);
            return t != null && text.equals(t.getText().toString());
        });
        root.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // The action dismisses the snackbar; let it go, so that no later snackbar waits behind it.
        Waits.until("the snackbar gone", () -> root.findViewById(com.google.android.material.R.id.snackbar_text) == null);
    }

    static void removeMember(String memId) {
        // Every member with that member id is removed, and an id with no match removes nothing.
        // Invoices and payments are matched on the member's row id, so the row is read before it
        // is deleted.
        for (JSONObject m : state().find("members", "mem_id", memId)) {
            for (JSONObject i : state().find("invoices", "member_id", m.optString("id"))) {
                state().delete("invoices", i.optString("id"));
            }
            for (JSONObject p : state().find("payments", "member_id", m.optString("id"))) {
                state().delete("payments", p.optString("id"));
            }
            state().delete("members", m.optString("id"));
        }
    }

    @Test
    public void addVipStudentWithoutBill() throws Exception {
        Ui.staff();
        AddStudent a = open();
        String memId = ((EditText) a.findViewById(R.id.et_uID)).getText().toString();
        // The try starts once the id is known, so the finally block can remove whatever member the
        // test saved.
        try {
            fillPerson(a, "Vidya Vip", "9876501190");
            ((CheckBox) a.findViewById(R.id.chk_vip)).setChecked(true);
            ShadowToast.reset();
            a.findViewById(R.id.btn_submit).performClick();
            assertEquals("Member Added Successfully", Ui.waitToast());
            assertEquals(StudentManagment.class.getName(), Waits.nextScreen(a).getComponent().getClassName());
            List<JSONObject> m = state().find("members", "mem_id", memId);
            assertEquals("Vidya Vip", m.get(0).optString("member_name"));
            assertEquals("VIP", m.get(0).optString("vip"));
            assertEquals("female", m.get(0).optString("gender"));
            // A VIP member is saved without an invoice, and the screen goes to the student list
            // instead of the invoice.
            assertTrue(state().find("invoices", "member_id", m.get(0).optString("id")).isEmpty());
        } finally {
            removeMember(memId);
        }
    }

    @Test
    public void aPickerLeftWithoutAPictureSendsNoPhoto() throws Exception {
        Ui.staff();
        AddStudent a = open();
        String memId = ((EditText) a.findViewById(R.id.et_uID)).getText().toString();
        try {
            fillPerson(a, "Pia Nophoto", "9876501194");
            ((CheckBox) a.findViewById(R.id.chk_vip)).setChecked(true);
            // Granting both permissions lets the picker start without a permission prompt, so its
            // intent is the next one started for a result.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
            a.findViewById(R.id.add_image).performClick();
            // Cancelling with no data leaves the picture unset, so the member is saved with an
            // empty image value.
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
            ShadowToast.reset();
            a.findViewById(R.id.btn_submit).performClick();

            assertEquals("Member Added Successfully", Ui.waitToast());
            assertEquals("", state().find("members", "mem_id", memId).get(0).optString("image"));
        } finally {
            removeMember(memId);
        }
    }

    @Test
    public void addStudentWithFirstBill() throws Exception {
        Ui.staff();
        AddStudent a = open();
        String memId = ((EditText) a.findViewById(R.id.et_uID)).getText().toString();
        try {
            fillPerson(a, "Bina Billed", "9876501191");
            Spinner batch = a.findViewById(R.id.sp_batch);
            // The wait needs more than one entry, so the batches must have loaded beyond a single
            // item.
            Waits.until("the batches", () -> batch.getAdapter() != null && batch.getAdapter().getCount() > 1);
            int maths = -1;
            // maths stays -1 if "Maths Morning" is missing, and the fee wait below then runs out.
            for (int i = 0; i < batch.getAdapter().getCount(); i++) {
                if ("Maths Morning".equals(batch.getAdapter().getItem(i))) {
                    maths = i;
                }
            }
            batch.setSelection(maths);
            TextView amount = a.findViewById(R.id.et_uAmount);
            // Picking the batch fills in its fee, so the amount is awaited rather than typed.
            Waits.until("the batch fee", () -> "1500".equals(amount.getText().toString()));
            ((Spinner) a.findViewById(R.id.sp_upaymentType)).setSelection(1); // Cash
            Ui.type(a, R.id.et_enrollFee, "0");
            Ui.type(a, R.id.et_uPaidAmount, "1000");
            // The 1500 fee plus an enrolment fee of 0, minus the 1000 paid, leaves 500 due.
            Waits.until("the due amount", () -> "500".equals(((TextView) a.findViewById(R.id.et_dueAmt)).getText().toString()));
            ShadowToast.reset();
            a.findViewById(R.id.btn_submit).performClick();

            assertEquals("Member Added Successfully", Ui.waitToast());
            assertEquals(StudentInvoice.class.getName(), Waits.nextScreen(a).getComponent().getClassName());
            JSONObject m = state().find("members", "mem_id", memId).get(0);
            assertEquals("1", m.optString("batch_id"));
            JSONObject bill = state().find("invoices", "member_id", m.optString("id")).get(0);
            assertEquals("1500", bill.optString("amount"));
            assertEquals("1000", bill.optString("paid_amount"));
            assertEquals("500", bill.optString("due_amount"));
            // The "mbill" preferences carry the new bill's number and the member's name for the
            // invoice screen that opens next.
            assertEquals(bill.optString("invoice_no"), Ui.prefs("mbill").getString("m_invoice_no", ""));
            assertEquals("Bina Billed", Ui.prefs("mbill").getString("m_member_name", ""));
        } finally {
            removeMember(memId);
        }
    }

    @Test
    public void amountsTypedPointFirst() throws Exception {
        Ui.staff();
        AddStudent a = open();
        fillPerson(a, "Dot Dev", "9876501192");
        Spinner batch = a.findViewById(R.id.sp_batch);
        Waits.until("the batches", () -> batch.getAdapter() != null && batch.getAdapter().getCount() > 1);
        AddNewBillTest.pick(a, R.id.sp_batch, "Maths Morning");
        Waits.until("the batch fee", () -> "1500".equals(Ui.text(a.getWindow().getDecorView(), R.id.et_uAmount)));
        Ui.type(a, R.id.et_enrollFee, "0");
        Ui.type(a, R.id.et_uPaidAmount, ".");
        // A lone point in the paid field counts as nothing paid, so the due stays at the 1500 fee.
        assertEquals("1500", Ui.text(a.getWindow().getDecorView(), R.id.et_dueAmt));
        AddNewBillTest.pick(a, R.id.sp_upaymentType, "Cash");
        AddNewBillTest.pick(a, R.id.sp_udiscType, "Amount");
        Ui.type(a, R.id.et_discountgiven, ".");
        ShadowToast.reset();
        a.findViewById(R.id.btn_submit).performClick();
        // A lone point with the Amount discount type is refused as a missing discount.
        assertEquals("Insert Discount", Ui.waitToast());
    }

    @Test
    public void uncheckOneOfTwoSubjectsWithTheSameFee() throws Exception {
        Ui.staff();
        // Adds a second subject for batch 1, costing 800. It is deleted in the finally block after
        // the member.
        JSONObject trig = state().insert("subjects", new JSONObject().put("batch_id", "1")
                .put("subj_name", "Trigonometry").put("subj_duration", "1 Month").put("subj_fee", "800"));
        AddStudent a = open();
        String memId = ((EditText) a.findViewById(R.id.et_uID)).getText().toString();
        try {
            fillPerson(a, "Sita Subjects", "9876501193");
            Spinner batch = a.findViewById(R.id.sp_batch);
            Waits.until("the batches", () -> batch.getAdapter() != null && batch.getAdapter().getCount() > 1);
            AddNewBillTest.pick(a, R.id.sp_batch, "Maths Morning");
            a.findViewById(R.id.rb_subject_only).performClick();
            androidx.recyclerview.widget.RecyclerView subjects = a.findViewById(R.id.rv_batch_subject);
            Ui.row(subjects, R.id.chk_tax, "Algebra(3 Months)").findViewById(R.id.chk_tax).performClick();
            Ui.row(subjects, R.id.chk_tax, "Trigonometry(1 Month)").findViewById(R.id.chk_tax).performClick();
            // Algebra is ticked, then Trigonometry, then Algebra is unticked, so the bill must
            // keep only Trigonometry.
            Ui.row(subjects, R.id.chk_tax, "Algebra(3 Months)").findViewById(R.id.chk_tax).performClick();
            AddNewBillTest.pick(a, R.id.sp_upaymentType, "Cash");
            Ui.type(a, R.id.et_uPaidAmount, "0");
            ShadowToast.reset();
            a.findViewById(R.id.btn_submit).performClick();

            assertEquals("Member Added Successfully", Ui.waitToast());
            JSONObject m = state().find("members", "mem_id", memId).get(0);
            JSONObject bill = state().find("invoices", "member_id", m.optString("id")).get(0);
            assertEquals("~" + trig.getString("id"), bill.optString("subj_id"));
            // Subject ids and fees are each stored with a "~" prefix, one entry per kept subject:
            // here the single Trigonometry id and its 800.
            assertEquals("~800", bill.optString("subtotal"));
        } finally {
            removeMember(memId);
            state().delete("subjects", trig.getString("id"));
        }
    }

    @Test
    public void addCourseSubCourseAndBatchWhenNone() throws Exception {
        Ui.staff();
        // A new coaching with no courses becomes the selected one through the "selectedGym"
        // preferences. The old value is saved first and restored in finally.
        String cid = state().insert("coachings", new JSONObject().put("muid", "1").put("name", "Second Branch")
                .put("status", "1").put("expiry_date", "")).optString("id");
        String gym = Ui.prefs("selectedGym").getString("gymId", "");
        // commit writes synchronously, so the screen built next reads the new coaching id.
        Ui.prefs("selectedGym").edit().putString("gymId", cid).commit();
        try {
            AddStudent a = open();
            snackbarAction(a, "No Course Found");
            Dialog course = Ui.dialog();
            ((EditText) course.findViewById(R.id.et_tName)).setText("Chemistry");
            course.findViewById(R.id.btn_submit).performClick();
            // Adding the course relaunches the screen, and the relaunch intent is used to build
            // the next instance.
            Intent again = Waits.nextScreen(a);
            assertEquals("Chemistry", state().find("courses", "coaching_id", cid).get(0).optString("course"));

            a = Robolectric.buildActivity(AddStudent.class, again).setup().get();
            snackbarAction(a, "No Subcourse Found");
            Dialog sub = Ui.dialog();
            Spinner courses = sub.findViewById(R.id.sp_pType);
            Waits.until("the courses", () -> courses.getAdapter() != null && courses.getAdapter().getCount() > 1);
            // The wait for more than one entry makes sure position 1 exists before it is selected.
            courses.setSelection(1);
            ((EditText) sub.findViewById(R.id.et_subcrseName)).setText("Organic");
            sub.findViewById(R.id.btn_submit).performClick();
            again = Waits.nextScreen(a);
            assertEquals("Organic", state().find("sub_courses", "coaching_id", cid).get(0).optString("sub_course"));

            a = Robolectric.buildActivity(AddStudent.class, again).setup().get();
            snackbarAction(a, "No Batch Found");
            // With a course and a subcourse in place, the batch action opens the batch screen
            // instead of a dialog.
            assertEquals(AddBatch.class.getName(), Waits.nextScreen(a).getComponent().getClassName());
        } finally {
            Ui.prefs("selectedGym").edit().putString("gymId", gym).commit();
            // Courses and subcourses are deleted by coaching id before the coaching itself.
            for (String t : new String[]{"courses", "sub_courses"}) {
                for (JSONObject r : state().find(t, "coaching_id", cid)) {
                    state().delete(t, r.optString("id"));
                }
            }
            state().delete("coachings", cid);
        }
    }

    @Test
    public void emptyNameAndTakenIdAreRefused() throws Exception {
        Ui.staff();
        AddStudent a = open();
        Ui.type(a, R.id.et_uID, "M001");
        EditText id = a.findViewById(R.id.et_uID);
        // The taken-id check runs after typing, so the error has to be awaited.
        Waits.until("the id check", () -> id.getError() != null);
        assertEquals("Member Id already taken", id.getError().toString());

        Ui.type(a, R.id.et_uID, "M-NEW");
        a.findViewById(R.id.btn_submit).performClick();
        // With a free id but no name, the submit is refused by toast and no member is stored.
        assertEquals("Enter Name", Ui.toast());
        assertTrue(state().find("members", "mem_id", "M-NEW").isEmpty());
    }

    @Test
    public void aFailedSaveIsReported() throws Exception {
        Ui.staff();
        AddStudent a = open();
        fillPerson(a, "Nisha Rao", "9876501191");
        ((CheckBox) a.findViewById(R.id.chk_vip)).setChecked(true);
        ShadowToast.reset();
        Outage.during("add_member.php", () -> {
            a.findViewById(R.id.btn_submit).performClick();
            assertEquals("Something went wrong. Please try again.", Ui.waitToast());
        });
    }
}
