/*
 * Drives the attendance summary screen, opened from the dashboard drawer, and checks each shown
 * count against the attendance records in the backend state. subjectRow searches the nested person
 * and subject lists, and count derives the expected number straight from those records, so no
 * assertion hard-codes a total. Two tests tap the members and staff radio buttons to switch lists,
 * one of them in quick succession to check that only the last request's answer is displayed. The
 * last test follows a subject row into the per-subject report screen.
 */
package com.fenbevex.gocoaching.attendance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewAttendanceNewTest {

    /** The subject row of this name under the person of this name, once the summary has loaded. */
    static View subjectRow(RecyclerView people, String person, String subject) throws InterruptedException {
        Ui.waitRows(people, 1);
        // Walks the outer list for the first row whose tv_name equals person, then searches only
        // that row's inner rv_log list for a subject row named subject; the first match wins.
        for (int p = 0; p < people.getAdapter().getItemCount(); p++) {
            View row = Ui.row(people, p);
            if (Ui.text(row, R.id.tv_name).equals(person)) {
                RecyclerView subjects = row.findViewById(R.id.rv_log);
                for (int s = 0; s < subjects.getAdapter().getItemCount(); s++) {
                    if (Ui.text(Ui.row(subjects, s), R.id.tv_name).equals(subject)) {
                        return Ui.row(subjects, s);
                    }
                }
            }
        }
        // Reached when no person row matches, or when none of that person's subjects does; callers
        // read null as "not loaded yet".
        return null;
    }

    static String count(String field, String who, String subject) {
        // Counts attendance records whose field equals who and whose sub_id is exactly subject; a
        // record without sub_id yields an empty string from optString and is skipped. The result
        // is returned as text so it compares directly with a view's content, e.g. three matching
        // records give "3".
        int n = 0;
        for (JSONObject a : Ui.backend().state().find("attendance", field, who)) {
            n += subject.equals(a.optString("sub_id")) ? 1 : 0;
        }
        return String.valueOf(n);
    }

    private ViewAttendanceNew open() throws Exception {
        // The activity is built from the intent the dashboard started, so any extras the dashboard
        // set reach the screen unchanged.
        Intent intent = Drawer.open(Ui.staff(), R.id.nav_manage_attendance);
        return Robolectric.buildActivity(ViewAttendanceNew.class, intent).setup().get();
    }

    @Test
    public void staffAttendanceSummary() throws Exception {
        ViewAttendanceNew screen = open();
        // The staff list shows without tapping a radio button, so the staff member's Algebra row
        // is expected at once, with a count equal to that person's trainer_id records with sub_id
        // 501.
        View algebra = subjectRow(screen.findViewById(R.id.rv_attendance), "Asha Verma", "Algebra");
        assertNotNull(algebra);
        assertEquals(count("trainer_id", "1", "501"), Ui.text(algebra, R.id.tv_count));
    }

    @Test
    public void studentAttendanceSummaryForAnAdmin() throws Exception {
        ViewAttendanceNew screen = open();
        // The radio group must be visible, or the members button below could not be used.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.r_group).getVisibility());
        screen.findViewById(R.id.rb_member).performClick();
        RecyclerView people = screen.findViewById(R.id.rv_attendance);
        // The members list arrives asynchronously; an interruption returns false so the wait
        // carries on rather than throwing inside the lambda.
        Waits.until("Ravi Kumar's row", () -> {
            try {
                return subjectRow(people, "Ravi Kumar", "Algebra") != null;
            } catch (InterruptedException e) {
                return false;
            }
        });
        // Member counts come from member_id records, not trainer_id ones.
        assertEquals(count("member_id", "1", "501"), Ui.text(subjectRow(people, "Ravi Kumar", "Algebra"), R.id.tv_count));
    }

    @Test
    public void quickSwitchesShowOnlyTheLastList() throws Exception {
        ViewAttendanceNew screen = open();
        // Members, staff and members again, each tapped before the previous list came back.
        screen.findViewById(R.id.rb_member).performClick();
        screen.findViewById(R.id.rb_staff).performClick();
        screen.findViewById(R.id.rb_member).performClick();
        RecyclerView people = screen.findViewById(R.id.rv_attendance);
        Ui.row(people, R.id.tv_name, "Ravi Kumar");
        int[] ticks = {0};
        // The condition turns true only on its 51st evaluation, giving any answer still in flight
        // from the earlier taps time to land before the list is inspected.
        Waits.until("every answer", () -> ++ticks[0] > 50);
        int ravi = 0;
        for (int p = 0; p < people.getAdapter().getItemCount(); p++) {
            String name = Ui.text(Ui.row(people, p), R.id.tv_name);
            // A staff name here would mean a stale staff answer replaced the last members list,
            // and a second student row would mean answers were appended.
            assertNotEquals("Asha Verma", name);
            ravi += name.equals("Ravi Kumar") ? 1 : 0;
        }
        assertEquals(1, ravi);
    }

    @Test
    public void attendanceEntriesPerSubject() throws Exception {
        ViewAttendanceNew screen = open();
        subjectRow(screen.findViewById(R.id.rv_attendance), "Asha Verma", "Mechanics").findViewById(R.id.ll_view).performClick();
        // Tapping ll_view on the Mechanics subject row starts the report screen and passes the
        // person's id as the userId extra.
        Intent intent = Waits.nextScreen(screen);
        assertEquals(ViewAttendanceReport.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("userId"));

        ViewAttendanceReport report = Robolectric.buildActivity(ViewAttendanceReport.class, intent).setup().get();
        RecyclerView entries = report.findViewById(R.id.rv_attendance);
        // Expects as many entries as that person has trainer_id records with sub_id 503.
        Ui.waitRows(entries, Integer.parseInt(count("trainer_id", "1", "503")));
        View first = Ui.row(entries, 0);
        // The first entry's batch, subject, formatted date and status are fixed by the stored
        // record.
        assertEquals("Physics Evening", Ui.text(first, R.id.et_batch));
        assertEquals("Mechanics", Ui.text(first, R.id.et_subject));
        assertEquals("Mar 02, 2026", Ui.text(first, R.id.tv_date));
        assertEquals("Present", Ui.text(first, R.id.tv_status));
    }
}
