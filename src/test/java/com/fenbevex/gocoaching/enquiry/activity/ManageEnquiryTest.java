/*
 * Robolectric tests of the enquiry list: loading, search, the today view, deletion, SMS from a
 * template and the follow-up thread sheet. Tests that need a known row first call enquiryDueToday,
 * which inserts an enquiry due today and one linked thread entry. The list is then opened through
 * AddEnquiryTest.manage or with the extra type set to today. Each action goes through a row
 * control and a dialog, and Waits.until covers replies that arrive after the click. Results are
 * checked both on screen and in the backend tables; aFailedFollowUpIsReported saves inside
 * Outage.during for add_thread.php and expects the failure toast.
 */
package com.fenbevex.gocoaching.enquiry.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;

import java.time.LocalDate;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Outage;

@RunWith(RobolectricTestRunner.class)
public class ManageEnquiryTest {

    /** The row showing this name, once the list has loaded. */
    static View row(ManageEnquiry screen, String name) throws InterruptedException {
        // Matches on the e_name view; several tests call it before using menus so the first load
        // has finished.
        return Ui.row(screen.findViewById(R.id.rv_manageEnquiry), R.id.e_name, name);
    }

    /** An enquiry that a test adds to the stand-in (its own row), with a follow-up today and one thread entry. */
    static JSONObject enquiryDueToday(String name, String number) throws Exception {
        // The current day in ISO form feeds ifollowup, followup_date and date, so the enquiry
        // falls under the today view on any run day.
        String today = LocalDate.now().toString();
        // insert returns the stored row, whose id links the thread entry below and lets callers
        // look the enquiry up or check its deletion.
        JSONObject e = Ui.backend().state().insert("enquiries", new JSONObject().put("coaching_id", "1").put("log_by", "1")
                .put("enquiry_no", "9").put("name", name).put("number", number).put("address", "1 Test Road")
                .put("ientry", "Called in").put("iinq_type", "").put("icust_type", "").put("package", "")
                .put("ifollowup", today).put("ifollowuptime", "11:0").put("followup_date", today).put("date", today)
                .put("last_inq_thread", "Call back today").put("ifinalization", ""));
        // inq_id ties this entry to the enquiry just inserted, so its thread sheet shows one entry
        // whose text matches last_inq_thread.
        Ui.backend().state().insert("enquiry_threads", new JSONObject().put("log_by", "1").put("inq_id", e.getString("id"))
                .put("ifollowup", today).put("inq_thread", "Call back today").put("date", today + " 09:00:00"));
        return e;
    }

    private ManageEnquiry today() throws Exception {
        Ui.staff();
        // Opens the list with the extra type=today instead of through the drawer, to get the today
        // view.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ManageEnquiry.class).putExtra("type", "today");
        return Robolectric.buildActivity(ManageEnquiry.class, intent).setup().get();
    }

    @Test
    public void listEnquiries() throws Exception {
        ManageEnquiry screen = AddEnquiryTest.manage();
        View kiran = row(screen, "Kiran Joshi");
        assertEquals("9876500051", Ui.text(kiran, R.id.e_contact_number));
        // The follow-up column is expected to show the stored date and time together.
        assertEquals("2026-03-02 10:30", Ui.text(kiran, R.id.e_followup_time));
        // The expected total is counted from coaching 1's backend rows at run time, so rows added
        // by other tests are included.
        int total = Ui.backend().state().find("enquiries", "coaching_id", "1").size();
        assertEquals("Total: " + total + " Enquiry", Ui.snackbar(screen));
    }

    @Test
    public void searchEnquiries() throws Exception {
        ManageEnquiry screen = AddEnquiryTest.manage();
        // Waiting for a known row ensures the first load has ended before the search menu opens.
        row(screen, "Kiran Joshi");
        shadowOf(screen).clickMenuItem(R.id.menu_searchmember);
        Ui.type(screen, R.id.etsearch, "Meena");
        RecyclerView rows = screen.findViewById(R.id.rv_manageEnquiry);
        // The search answer can arrive after typing, so the test waits for the list to narrow to
        // one matching row instead of asserting at once.
        Waits.until("the search result", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1
                && Ui.text(Ui.row(rows, 0), R.id.e_name).equals("Meena Rao"));
    }

    @Test
    public void todaysFollowUps() throws Exception {
        enquiryDueToday("Arjun Mehta", "9876500071");
        ManageEnquiry screen = today();
        // The last-response column shows last_inq_thread of the inserted enquiry.
        assertEquals("Call back today", Ui.text(row(screen, "Arjun Mehta"), R.id.tv_lastresponse));
        RecyclerView rows = screen.findViewById(R.id.rv_manageEnquiry);
        // The seeded enquiry from listEnquiries, with a fixed follow-up, must not be among the
        // rows of the today view.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            assertFalse(Ui.text(Ui.row(rows, i), R.id.e_name).equals("Kiran Joshi"));
        }
    }

    @Test
    public void deleteEnquiry() throws Exception {
        JSONObject e = enquiryDueToday("Temp Lead", "9876500072");
        ManageEnquiry screen = AddEnquiryTest.manage();
        row(screen, "Temp Lead").findViewById(R.id.lldeleteenq).performClick();
        // Deleting goes through a confirm dialog; its positive button performs the deletion.
        Dialog confirm = Ui.dialog();
        ((android.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast follows the backend reply, so it is awaited before checking that no row with
        // the inserted id remains.
        Waits.until("the deletion", () -> "Enquiry deleted successfully".equals(Ui.toast()));
        assertTrue(Ui.backend().state().find("enquiries", "id", e.getString("id")).isEmpty());
    }

    @Test
    public void deleteWhileSearchingReloadsTheSearch() throws Exception {
        enquiryDueToday("Search Lead", "9876500074");
        ManageEnquiry screen = AddEnquiryTest.manage();
        // Waits for the first load before opening search.
        row(screen, "Kiran Joshi");
        shadowOf(screen).clickMenuItem(R.id.menu_searchmember);
        Ui.type(screen, R.id.etsearch, "Search Lead");
        // The inserted row is deleted from within the search result.
        row(screen, "Search Lead").findViewById(R.id.lldeleteenq).performClick();
        ((android.app.AlertDialog) Ui.dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until("the deletion", () -> "Enquiry deleted successfully".equals(Ui.toast()));
        RecyclerView rows = screen.findViewById(R.id.rv_manageEnquiry);
        // The list reloads after a deletion made during a search; the wait ends on the no-search
        // placeholder or on more than one row, and the assertion then demands the placeholder, so
        // a reload that showed the full list fails.
        Waits.until("the reload", () -> screen.findViewById(R.id.llNoSearch).getVisibility() == View.VISIBLE
                || rows.getAdapter().getItemCount() > 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llNoSearch).getVisibility());
    }

    @Test
    public void smsToAnEnquiryFromATemplate() throws Exception {
        ManageEnquiry screen = AddEnquiryTest.manage();
        // The coaching row is read before sending so sms_used can be compared afterwards.
        JSONObject before = Ui.backend().state().find("coachings", "id", "1").get(0);
        row(screen, "Kiran Joshi").findViewById(R.id.tv_sendsms).performClick();
        Dialog dialog = Ui.dialog();
        Spinner types = dialog.findViewById(R.id.sp_smstype);
        // Templates load after the dialog opens; the spinner's adapter is set only when they
        // arrive.
        Waits.until("the templates", () -> types.getAdapter() != null);
        int greeting = -1;
        // Keeps the position of the template named Greeting; greeting stays -1 if there is none.
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            greeting = "Greeting".equals(types.getAdapter().getItem(i)) ? i : greeting;
        }
        types.setSelection(greeting);
        // Idling the main looper lets the selection listener fill the message field before it is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String message = "Dear Kiran Joshi, Thank you for choosing us. Sunrise Coaching.";
        // The message is expected to be the template with the enquiry's name and the coaching name
        // filled in.
        assertEquals(message, Ui.text(dialog.findViewById(R.id.et_message).getRootView(), R.id.et_message));
        dialog.findViewById(R.id.btn_sendSms).performClick();

        Waits.until("the send", () -> "Message Sent".equals(Ui.toast()));
        // The latest sms_log row for this number is compared, since earlier sends may have logged
        // to the same number.
        List<JSONObject> log = Ui.backend().state().find("sms_log", "mobile_no", "9876500051");
        assertEquals(message, log.get(log.size() - 1).getString("message"));
        JSONObject after = Ui.backend().state().find("coachings", "id", "1").get(0);
        // A larger sms_used on the coaching row shows the send was counted.
        assertTrue(after.getInt("sms_used") > before.getInt("sms_used"));
    }

    @Test
    public void followUpThreadViewedAndAddedTo() throws Exception {
        JSONObject e = enquiryDueToday("Sana Iqbal", "9876500073");
        ManageEnquiry screen = today();
        row(screen, "Sana Iqbal").findViewById(R.id.tv_thread).performClick();
        Dialog sheet = Ui.dialog();
        RecyclerView history = sheet.findViewById(R.id.rv_threadhistory);
        // The history holds the single entry enquiryDueToday inserted.
        Ui.waitRows(history, 1);
        assertEquals("Call back today", Ui.text(Ui.row(history, 0), R.id.tv_followEntry));

        // Entries are counted before saving so the check afterwards expects exactly one more.
        int entries = Ui.backend().state().find("enquiry_threads", "inq_id", e.getString("id")).size();
        ((android.widget.EditText) sheet.findViewById(R.id.et_followEntry)).setText("Fees explained, will decide");
        sheet.findViewById(R.id.tv_selectfollowup_date).performClick();
        LocalDate next = LocalDate.now().plusDays(3);
        Pick.dateAndTime(next, 12, 15);
        sheet.findViewById(R.id.button_ok).performClick();

        Waits.until("the entry saved", () -> "Follow up added successfully".equals(Ui.toast()));
        // A successful save closes the sheet.
        assertFalse(sheet.isShowing());
        assertEquals(entries + 1, Ui.backend().state().find("enquiry_threads", "inq_id", e.getString("id")).size());
        JSONObject now = Ui.backend().state().find("enquiries", "id", e.getString("id")).get(0);
        // The enquiry itself takes the new follow-up date and the typed text as last_inq_thread.
        assertEquals(next.toString(), now.getString("ifollowup"));
        assertEquals("Fees explained, will decide", now.getString("last_inq_thread"));
    }

    @Test
    public void aFailedFollowUpIsReported() throws Exception {
        enquiryDueToday("Omar Sheikh", "9876500075");
        ManageEnquiry screen = today();
        row(screen, "Omar Sheikh").findViewById(R.id.tv_thread).performClick();
        Dialog sheet = Ui.dialog();
        ((android.widget.EditText) sheet.findViewById(R.id.et_followEntry)).setText("Will visit on Monday");
        sheet.findViewById(R.id.tv_selectfollowup_date).performClick();
        Pick.dateAndTime(LocalDate.now().plusDays(3), 12, 15);
        // Toasts are reset so only one raised by this save can be read.
        ShadowToast.reset();
        // The click and the toast check both run while add_thread.php is made to fail.
        Outage.during("add_thread.php", () -> {
            sheet.findViewById(R.id.button_ok).performClick();
            assertEquals("Follow up not saved", Ui.waitToast());
        });
    }
}
