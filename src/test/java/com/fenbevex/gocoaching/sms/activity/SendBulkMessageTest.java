/*
 * Drives the Bulk SMS screen opened from the drawer, and checks the sms_log rows and the
 * coaching's sms_used counter in the backend state. sendToCategory walks the whole flow. It waits
 * for eight category cards and a first student list, clicks a card and waits for a new adapter.
 * Then it selects all, opens the compose dialog, picks Greeting and confirms. The tests cover a
 * send to one category, a refused send when sms_used equals sms_credit, a tick that survives a
 * rebind, and a category switch while a load is still running.
 */
package com.fenbevex.gocoaching.sms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.attendance.activity.Drawer;
import com.fenbevex.gocoaching.batch.activity.AddBatchTest;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SendBulkMessageTest {

    static JSONObject coaching() {
        // Reads coaching 1's row on each call, so the counters are current.
        return Ui.backend().state().find("coachings", "id", "1").get(0);
    }

    /** The drawer's Bulk SMS, the category of this header card picked, all its students selected, Greeting chosen, Send confirmed. */
    private SendBulkMessage sendToCategory(String card) throws Exception {
        Intent intent = Drawer.open(Ui.staff(), R.id.nav_bulk_sms);
        // Opened from the drawer, the screen starts on type "total", the list of all students.
        assertEquals("total", intent.getStringExtra("type"));
        SendBulkMessage screen = Robolectric.buildActivity(SendBulkMessage.class, intent).setup().get();
        RecyclerView cards = screen.findViewById(R.id.rv_mHeader);
        RecyclerView students = screen.findViewById(R.id.rv_manageMember);
        // Eight header cards are expected, and the loop below searches only these.
        Ui.waitRows(cards, 8);
        Ui.waitRows(students, 1);
        // Keeps the first adapter, so the wait below can tell when the picked category's list
        // replaces it.
        RecyclerView.Adapter<?> total = students.getAdapter();
        for (int i = 0; i < 8; i++) {
            View c = Ui.row(cards, i);
            if (c != null && Ui.text(c, R.id.rb_headname).equals(card)) {
                c.findViewById(R.id.rb_headname).performClick();
            }
        }
        // A new adapter instance with rows marks the category's students as loaded. An empty
        // category would time out here.
        Waits.until(card, () -> students.getAdapter() != total && students.getAdapter().getItemCount() > 0);
        shadowOf(screen).clickMenuItem(R.id.menu_select_all);
        int n = students.getAdapter().getItemCount();
        // The label counts the selected students. For example, 5 selected rows give "Send Message
        // to 5 Members".
        assertEquals("Send Message to " + n + " Members", Ui.text(screen.getWindow().getDecorView(), R.id.tv_send_message));
        screen.findViewById(R.id.tv_send_message).performClick();

        Dialog compose = null;
        for (Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // Keeps the last shown dialog that has the SMS type spinner, which is the compose
            // dialog.
            compose = d.findViewById(R.id.sp_smstype) != null ? d : compose;
        }
        AddBatchTest.pick(compose.findViewById(R.id.sp_smstype), "Greeting");
        compose.findViewById(R.id.btn_sendSms).performClick();
        // Send opens a confirm AlertDialog, and its positive button sends the batch.
        AlertDialog confirm = (AlertDialog) Ui.dialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return screen;
    }

    @Test
    public void bulkSmsToAStudentCategory() throws Exception {
        int used = coaching().getInt("sms_used");
        // Counts the existing log rows first, so only the rows this send adds are measured.
        int logged = Ui.backend().state().find("sms_log", "coaching_id", "1").size();
        sendToCategory("Live Students");
        Waits.until("the batch sent", () -> "Message Sent successfully".equals(Ui.toast()));

        int live = Ui.backend().state().find("sms_log", "coaching_id", "1").size() - logged;
        // At least two live students are expected to get the message.
        assertTrue(live >= 2);
        // sms_used grows by one for each logged message. For example, 10 used plus 3 new rows
        // gives 13.
        assertEquals(used + live, coaching().getInt("sms_used"));
        // The log row for this live student's number holds the Greeting text.
        JSONObject last = Ui.backend().state().find("sms_log", "mobile_no", "9876500002").get(0);
        assertEquals("Dear Member, Thank you for choosing us. Sunrise Coaching.", last.getString("message"));
    }

    @Test
    public void withNoSmsCreditLeftTheSendStops() throws Exception {
        JSONObject c = coaching();
        int logged = Ui.backend().state().rows("sms_log").size();
        // Setting sms_used to sms_credit leaves no credit, so the send should be refused.
        Ui.backend().state().update("coachings", "1", new JSONObject().put("sms_used", c.getString("sms_credit")));
        try {
            sendToCategory("Total Students");
            Waits.until("the refusal", () -> "Sorry, You are out of Message".equals(Ui.toast()));
            // Counts rows across all coachings, so a log row written for any coaching fails the
            // check.
            assertEquals(logged, Ui.backend().state().rows("sms_log").size());
        } finally {
            // Restores the original sms_used even when the test fails.
            Ui.backend().state().update("coachings", "1", new JSONObject().put("sms_used", c.getString("sms_used")));
        }
    }

    @Test
    public void aTickedStudentStaysTickedWhenItsRowIsBoundAgain() throws Exception {
        SendBulkMessage screen = Robolectric.buildActivity(SendBulkMessage.class, Drawer.open(Ui.staff(), R.id.nav_bulk_sms)).setup().get();
        RecyclerView students = screen.findViewById(R.id.rv_manageMember);
        Ui.waitRows(students, 1);
        Ui.row(students, 0).findViewById(R.id.check_box).performClick();
        // Ticking one student sets the label to one member.
        assertEquals("Send Message to 1 Members", Ui.text(screen.getWindow().getDecorView(), R.id.tv_send_message));

        // Scrolling the row off screen and back binds it again.
        students.getAdapter().notifyItemChanged(0);
        // The rebound row must show the tick again, not a reset checkbox.
        assertTrue(((android.widget.CheckBox) Ui.row(students, 0).findViewById(R.id.check_box)).isChecked());
    }

    @Test
    public void switchingTheCategoryBeforeItsStudentsArriveListsThatCategoryOnly() throws Exception {
        SendBulkMessage screen = Robolectric.buildActivity(SendBulkMessage.class, Drawer.open(Ui.staff(), R.id.nav_bulk_sms)).setup().get();
        RecyclerView cards = screen.findViewById(R.id.rv_mHeader);
        RecyclerView students = screen.findViewById(R.id.rv_manageMember);
        Ui.waitRows(cards, 8);
        Ui.waitRows(students, 1);
        AtomicInteger loads = new AtomicInteger();
        // Counts each finished request whose URL contains view_member, that is, each student-list
        // load.
        screen.requestQueue.get().addRequestFinishedListener(r -> loads.addAndGet(r.getUrl().contains("view_member") ? 1 : 0));
        // Card 0 is expected to be Total Students and card 1 Live Students. The second is asserted
        // below.
        View total = Ui.row(cards, 0).findViewById(R.id.rb_headname);
        View live = Ui.row(cards, 1).findViewById(R.id.rb_headname);
        assertEquals("Live Students", ((android.widget.TextView) live).getText().toString());
        live.performClick();
        // The first load, the live list, has finished.
        Waits.until("the live students", () -> loads.get() == 1);
        int n = students.getAdapter().getItemCount();
        total.performClick();
        // Clicking Live again before the total list returns puts two loads in flight at once.
        live.performClick(); // before the total list arrives
        // Three loads in all: the first live load, the total load and the second live load.
        Waits.until("both loads ended", () -> loads.get() == 3);
        // The list holds as many students as the live list did, so the total load's result is not
        // what stays shown.
        assertEquals(n, students.getAdapter().getItemCount());
    }
}
