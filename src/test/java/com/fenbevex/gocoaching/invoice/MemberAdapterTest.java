/*
 * Robolectric tests drive the staff member list. Each test opens the list with the "type" extra
 * set to "total", finds one member's row by its exact name field and clicks one of the row's
 * action views. It then checks the next started activity's extras, the dialog shown, the "mbill"
 * preferences or the backend records. The helpers chain in order: list waits for the member to
 * appear, row locates that member's view, sheet waits until the latest dialog holds one card per
 * held invoice of the member, and card picks one card by invoice number. The payment test removes
 * its inserted payment and restores the invoice's amounts in a finally block.
 */
package com.fenbevex.gocoaching.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.collection.AccountsSteps;
import com.fenbevex.gocoaching.student.activity.AddNewBill;
import com.fenbevex.gocoaching.student.activity.AddPayment;
import com.fenbevex.gocoaching.student.activity.EditStudentBatch;
import com.fenbevex.gocoaching.student.activity.MemberReceipt;
import com.fenbevex.gocoaching.student.activity.StudentInvoice;
import com.fenbevex.gocoaching.student.activity.StudentManagment;
import com.fenbevex.gocoaching.student.activity.ViewMemberProfile;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The member row of StudentManagment (MemberAdapter), its invoice sheet's cards and their payment rows. */
@RunWith(RobolectricTestRunner.class)
public class MemberAdapterTest {

    /** Signs in, opens the student list as the "Total" tile does, and returns it once this member is listed. */
    private static StudentManagment list(String name) throws Exception {
        Ui.staff();
        // setup() takes the activity through create, start and resume, so the list's load has
        // already begun when the wait below starts.
        StudentManagment s = Robolectric.buildActivity(StudentManagment.class,
                new Intent(RuntimeEnvironment.getApplication(), StudentManagment.class).putExtra("type", "total")).setup().get();
        RecyclerView rows = s.findViewById(R.id.rv_manageMember);
        // The condition checks for an unset adapter and for an empty list before matching any row
        // text; the name only has to be contained in a row here.
        Waits.until(name + " listed", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0
                && AccountsSteps.rows(rows).stream().anyMatch(r -> r.contains(name)));
        return s;
    }

    /** The row of this member. */
    private static View row(StudentManagment s, String name) {
        RecyclerView rows = s.findViewById(R.id.rv_manageMember);
        List<String> texts = AccountsSteps.rows(rows);
        // Unlike the wait in list, this compares the name field exactly, so a member whose name
        // merely contains this one is not picked. The row view is fetched again for the return.
        for (int i = 0; i < texts.size(); i++) {
            if (Ui.text(Ui.row(rows, i), R.id.u_name).equals(name)) {
                return Ui.row(rows, i);
            }
        }
        // The collected row texts go into the failure message, so a missing member shows what was
        // listed instead.
        throw new AssertionError(name + " not in " + texts);
    }

    /** The invoice sheet that a row action opens, once its cards (one per invoice of the member) are shown. */
    private static RecyclerView sheet(String memberId) throws Exception {
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The cards list is read from the most recent dialog, so this must be called right after
        // the click that opens the sheet and before any other dialog appears.
        RecyclerView cards = sheet.findViewById(R.id.rv_printMember);
        // The wait expects as many cards as there are invoice records with this member id; for
        // example, two such invoices mean a wait for two cards.
        Ui.waitRows(cards, Ui.backend().state().find("invoices", "member_id", memberId).size());
        // The dialog's decor view is laid out before the cards are returned, because their child
        // views are read and clicked afterwards.
        Ui.layout(sheet.getWindow().getDecorView());
        return cards;
    }

    /** The card of this invoice in the sheet. */
    private static View card(RecyclerView cards, String invoiceNo) {
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            View c = Ui.row(cards, i);
            // A card's number text is either the bare number or the number followed by a bracketed
            // part. Matching the number plus "(" keeps "INV-20" from matching a card that reads
            // "INV-200(...)".
            if (Ui.text(c, R.id.tv_invno).startsWith(invoiceNo + "(") || Ui.text(c, R.id.tv_invno).equals(invoiceNo)) {
                return c;
            }
        }
        throw new AssertionError(invoiceNo + " has no card");
    }

    /**
     * Takes the next activity started from the list and asserts that it targets the given class. A
     * wrong target fails here, before any extra is read.
     */
    private static Intent next(StudentManagment s, Class<?> screen) throws Exception {
        Intent i = Waits.nextScreen(s);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void memberInvoicesSheetAndInvoiceCardActions() throws Exception {
        StudentManagment s = list("Neha Joshi");
        // ll_addmoney opens the invoice sheet, which is then read for member id "200".
        row(s, "Neha Joshi").findViewById(R.id.ll_addmoney).performClick();
        RecyclerView cards = sheet("200");
        // The expected title joins the name with the member record's mem_id field, read from the
        // backend rather than written out.
        assertEquals("Invoice for Neha Joshi/" + Ui.backend().state().find("members", "id", "200").get(0).optString("mem_id"),
                Ui.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_title));

        // Add payment on a bill with a due.
        View inv200 = card(cards, "INV-200");
        // This card shows 875 as due, so it is a bill with a remaining amount, which the
        // add-payment path is checked on.
        assertEquals("875", Ui.text(inv200, R.id.due));
        inv200.findViewById(R.id.addpay).performClick();
        // AddPayment receives the action, the member name, the member id and the invoice number as
        // separate string extras.
        Intent add = next(s, AddPayment.class);
        assertEquals("add", add.getStringExtra("action"));
        assertEquals("Neha Joshi", add.getStringExtra("addPayName"));
        assertEquals("200", add.getStringExtra("addPayId"));
        assertEquals("INV-200", add.getStringExtra("addPayInv"));

        // Refund of a paid demo batch.
        card(cards, "INV-202").findViewById(R.id.llrefund).performClick();
        // For a refund, the paid amount of the card (200 here) travels as addPaidAmount alongside
        // the invoice number.
        Intent refund = next(s, AddPayment.class);
        assertEquals("refund", refund.getStringExtra("action"));
        assertEquals("INV-202", refund.getStringExtra("addPayInv"));
        assertEquals("200", refund.getStringExtra("addPaidAmount"));

        // Edit: a batch bill (numeric plan) asks first and opens AddPayment; an extra bill opens AddNewBill.
        card(cards, "INV-200").findViewById(R.id.edit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the confirm button before the started
        // screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent edit = next(s, AddPayment.class);
        assertEquals("edit", edit.getStringExtra("action"));
        assertEquals("INV-200", edit.getStringExtra("addPayInv"));
        // addPayInvID carries the invoice's record id, separate from its number in addPayInv.
        assertEquals("200", edit.getStringExtra("addPayInvID"));
        card(cards, "INV-201").findViewById(R.id.edit).performClick();
        // This edit is read straight after the click, with no confirm dialog answered first, and
        // the bill type arrives as paybilltype.
        Intent bill = next(s, AddNewBill.class);
        assertEquals("edit", bill.getStringExtra("action"));
        assertEquals("INV-201", bill.getStringExtra("payInv"));
        assertEquals("Books", bill.getStringExtra("paybilltype"));
    }

    @Test
    public void printBill() throws Exception {
        StudentManagment s = list("Ravi Kumar");
        // ll_print opens the same invoice sheet; the card's print action is what fills the
        // preferences checked below.
        row(s, "Ravi Kumar").findViewById(R.id.ll_print).performClick();
        card(sheet("1"), "INV-1").findViewById(R.id.print).performClick();
        next(s, StudentInvoice.class);
        // The preferences are read after StudentInvoice starts, so the print click must already
        // have written them. The due of 500 is the remaining amount stored for INV-1.
        assertEquals("INV-1", Ui.prefs("mbill").getString("m_invoice_no", ""));
        assertEquals("Ravi Kumar", Ui.prefs("mbill").getString("m_member_name", ""));
        assertEquals("500", Ui.prefs("mbill").getString("m_due_amount", ""));
        assertEquals("Sunrise Coaching", Ui.prefs("mbill").getString("m_org_name", ""));
    }

    @Test
    public void printBillFromTheProfilesInvoiceList() throws Exception {
        StudentManagment s = list("Ravi Kumar");
        row(s, "Ravi Kumar").findViewById(R.id.ll_viewprofile).performClick();
        // The profile screen is built from the exact intent that the row started, so it gets the
        // same extras as real navigation.
        ViewMemberProfile profile = Robolectric.buildActivity(ViewMemberProfile.class, next(s, ViewMemberProfile.class)).setup().get();
        RecyclerView invoices = profile.findViewById(R.id.rv_invoice);
        // The trailing "|" after the number keeps a row for INV-10 or INV-100 from matching INV-1.
        AccountsSteps.rowWith(invoices, "INV-1|").findViewById(R.id.tv_print).performClick();
        // The bill screen is started from the profile activity, so the next screen is taken from
        // it rather than from the list.
        Intent bill = Waits.nextScreen(profile);
        assertEquals(StudentInvoice.class.getName(), bill.getComponent().getClassName());
        assertEquals("INV-1", Ui.prefs("mbill").getString("m_invoice_no", ""));
        assertEquals("Ravi Kumar", Ui.prefs("mbill").getString("m_member_name", ""));
    }

    @Test
    public void paymentRowPrintReceiptAndDelete() throws Exception {
        // The invoice is read before the payment is added, so its paid and due amounts can be put
        // back afterwards.
        JSONObject invoice = Ui.backend().state().find("invoices", "invoice_no", "INV-1").get(0);
        // A payment of 75 on INV-1 gives the history a row that this test owns and may delete.
        JSONObject mine = Ui.backend().state().insert("payments", new JSONObject().put("coaching_id", "1")
                .put("member_id", "1").put("invoice_no", "INV-1").put("amount", "75").put("entry_date", "2026-02-15")
                .put("date", "2026-02-15").put("payment_method", "Cash").put("type", "Credit"));
        try {
            StudentManagment s = list("Ravi Kumar");
            row(s, "Ravi Kumar").findViewById(R.id.ll_addmoney).performClick();
            View inv1 = card(sheet("1"), "INV-1");
            RecyclerView payments = inv1.findViewById(R.id.rv_payhistory);
            // The payment row is found by its amount text, 75.
            View payment = AccountsSteps.rowWith(payments, "75");

            payment.findViewById(R.id.iv_print).performClick();
            Intent receipt = next(s, MemberReceipt.class);
            assertEquals("INV-1", receipt.getStringExtra("rInv"));
            assertEquals("Ravi Kumar", receipt.getStringExtra("rName"));
            assertEquals("75", receipt.getStringExtra("rPay"));

            payment.findViewById(R.id.iv_delete).performClick();
            // The toast record is cleared after the delete click but before confirming, so the
            // toast awaited is the one from the deletion.
            ShadowToast.reset();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Payment Deleted Successfully", Ui.waitToast());
            // The id of the inserted payment must no longer match any payment record.
            assertTrue(Ui.backend().state().find("payments", "id", mine.optString("id")).isEmpty());
        } finally {
            // This runs even when an assertion fails. Removing the payment and restoring the saved
            // paid and due amounts leaves INV-1's figures as other tests expect them.
            Ui.backend().state().delete("payments", mine.optString("id"));
            Ui.backend().state().update("invoices", invoice.optString("id"), new JSONObject()
                    .put("paid_amount", invoice.optString("paid_amount")).put("due_amount", invoice.optString("due_amount")));
        }
    }

    @Test
    public void sendSmsFromTemplate() throws Exception {
        // The coaching record is read first so its sms_used counter can be compared after exactly
        // one send.
        JSONObject before = Ui.backend().state().find("coachings", "id", "1").get(0);
        StudentManagment s = list("Ravi Kumar");
        row(s, "Ravi Kumar").findViewById(R.id.ll_sendsms).performClick();
        Dialog sms = ShadowDialog.getLatestDialog();
        Spinner templates = sms.findViewById(R.id.sp_smstype);
        // The spinner must be enabled and hold more than one entry before the test goes on, since
        // entry 1 is picked later.
        Waits.until("the templates", () -> templates.isEnabled() && templates.getAdapter().getCount() > 1);

        // The mistake: no template picked.
        sms.findViewById(R.id.btn_sendSms).performClick();
        // The refusal toast is read straight after the click, without any wait, while no template
        // is selected.
        assertEquals("Enter Message", Ui.toast());

        templates.setSelection(1);
        // Idling the main looper lets the selection callback fill the message box before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        String message = Ui.text(sms.getWindow().getDecorView(), R.id.et_message);
        // Only the start and the end of the message are pinned; the text between them comes from
        // the chosen template.
        assertTrue(message, message.startsWith("Dear Ravi Kumar, ") && message.endsWith(" Sunrise Coaching."));
        // The toasts are cleared so the one awaited next comes from this send, not from the
        // earlier refusal.
        ShadowToast.reset();
        sms.findViewById(R.id.btn_sendSms).performClick();
        assertEquals("Message Sent", Ui.waitToast());
        // One send must raise sms_used by exactly one, for example from 4 to 5.
        assertEquals(before.getInt("sms_used") + 1, Ui.backend().state().find("coachings", "id", "1").get(0).getInt("sms_used"));
        assertTrue(Ui.backend().state().find("sms_log", "message", message).size() > 0);
        // The template's type goes as "type", as the calendar's SMS sends it.
        List<JSONObject> logged = Ui.backend().state().find("sms_log", "message", message);
        // Several log entries may carry the same message text, so the last one found is the one
        // compared with the spinner's entry at position 1.
        assertEquals(templates.getItemAtPosition(1), logged.get(logged.size() - 1).optString("type"));
    }

    @Test
    public void whatsAppCallPhotoAndProfile() throws Exception {
        StudentManagment s = list("Ravi Kumar");
        row(s, "Ravi Kumar").findViewById(R.id.llcall).performClick();
        // The call action is expected as a VIEW intent whose data is a tel: uri of the member's
        // number.
        Intent call = AccountsSteps.started(s, Intent.ACTION_VIEW);
        assertEquals("tel:9876500002", call.getDataString());

        row(s, "Ravi Kumar").findViewById(R.id.ll_viewprofile).performClick();
        Intent profile = next(s, ViewMemberProfile.class);
        // The profile screen receives the whole member as a serializable MemberData extra.
        assertEquals("Ravi Kumar", ((MemberData) profile.getSerializableExtra("memberDataProfile")).getGymName());

        row(s, "Ravi Kumar").findViewById(R.id.user_img).performClick();
        assertEquals("Ravi Kumar", Ui.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.mName));

        // The messaging app's package and the two contact permissions are put in place before the
        // row is clicked, and the dialog is then awaited rather than read at once.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.WRITE_CONTACTS);
        row(s, "Ravi Kumar").findViewById(R.id.ll_whatsapp).performClick();
        Waits.until("the WhatsApp message dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.rl_whatsapp) != null);
        assertEquals("Ravi Kumar", Ui.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_mName));
    }

    @Test
    public void batchRowEditsTheMembersBatch() throws Exception {
        StudentManagment s = list("Ravi Kumar");
        row(s, "Ravi Kumar").findViewById(R.id.ll_all_batches).performClick();
        Dialog batches = ShadowDialog.getLatestDialog();
        // The batches dialog uses the same rv_printMember list id as the invoice sheet, and it is
        // laid out before its first row is clicked.
        RecyclerView rows = batches.findViewById(R.id.rv_printMember);
        Ui.waitRows(rows, 1);
        Ui.layout(batches.getWindow().getDecorView());
        Ui.row(rows, 0).findViewById(R.id.ll_edit).performClick();
        // EditStudentBatch receives both the member and the chosen batch as serializable extras,
        // and the batch carries its invoice number.
        Intent edit = next(s, EditStudentBatch.class);
        assertEquals("Ravi Kumar", ((MemberData) edit.getSerializableExtra("memberData")).getGymName());
        assertEquals("INV-1", ((StudentBatch) edit.getSerializableExtra("batchData")).getInvoiceNo());
    }
}
