/*
 * Exercises the exam details screen under Robolectric. Each test first calls ExamSteps.priya,
 * builds an exam row with ExamSteps.newExam, and sometimes adds an attempt row. It wraps them with
 * ExamSteps.exam and opens VExam through open. Checks read the views, the next started intent,
 * toasts and rows in the backend state. Schedule times come from ExamSteps.at(minutes), split at
 * the space into a date part and a time part. The last test replaces the default time zone and
 * restores it in finally.
 */
package com.fenbevex.gocoaching.student.exam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.student.userlogin.activity.MemDash;
import com.fenbevex.gocoaching.ui.examdata.series.Exam;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An exam's details and schedule window; auto-submit of a timed-out attempt; start or resume. */
@RunWith(RobolectricTestRunner.class)
public class VExamTest {

    /**
     * Puts the Exam under the "examdata" extra of a VExam intent and lets ExamSteps.open build and
     * return the activity.
     */
    static VExam open(Exam exam) throws Exception {
        return ExamSteps.open(new Intent(RuntimeEnvironment.getApplication(), VExam.class).putExtra("examdata", exam));
    }

    @Test
    public void showsTheExamAndStartsIt() throws Exception {
        ExamSteps.priya();
        JSONObject row = ExamSteps.newExam();
        // Seeding the key with "[]" lets the test check, once Start is clicked, that starting the
        // exam removes it.
        Ui.prefs("ManageQAnswer").edit().putString("qansdetails", "[]").commit();
        VExam details = open(ExamSteps.exam(row, "", ""));
        assertEquals("Algebra Basics", details.getSupportActionBar().getTitle().toString());
        assertEquals("Marks: 20 -  Duration: 30 Mins", ExamSteps.text(details, R.id.tv_marks));
        assertEquals("Do not leave the exam once started.", ExamSteps.text(details, R.id.tv_desclaimer));

        // Starting with no attempt sends sheetId as the exam row's id and an empty examId.
        details.findViewById(R.id.tv_start).performClick();
        Intent start = Waits.nextScreen(details);
        assertEquals(SExam.class.getName(), start.getComponent().getClassName());
        assertEquals(row.getString("id"), start.getStringExtra("sheetId"));
        assertEquals("", start.getStringExtra("examId"));
        assertFalse(Ui.prefs("ManageQAnswer").contains("qansdetails"));
    }

    @Test
    public void theScheduleWindowShowsStartOnlyInsideIt() throws Exception {
        ExamSteps.priya();
        // With s_start at "1" the screen works from the scheduled window. The same row object is
        // reused for all three opens, each of which overwrites s_sdate and s_stime.
        JSONObject row = ExamSteps.newExam().put("s_start", "1");
        String[] tomorrow = ExamSteps.at(24 * 60).split(" ");
        VExam before = open(ExamSteps.exam(row.put("s_sdate", tomorrow[0]).put("s_stime", tomorrow[1]), "", ""));
        assertTrue(ExamSteps.text(before, R.id.tv_sheduled).startsWith("Start at: "));
        assertEquals(View.GONE, before.findViewById(R.id.tv_start).getVisibility());
        assertEquals(View.GONE, before.findViewById(R.id.tv_expired).getVisibility());

        // Ten minutes ago lies inside the window, since the exam lasts 30 minutes (the "Duration:
        // 30 Mins" of the first test).
        String[] tenMinutesAgo = ExamSteps.at(-10).split(" ");
        VExam inside = open(ExamSteps.exam(row.put("s_sdate", tenMinutesAgo[0]).put("s_stime", tenMinutesAgo[1]), "", ""));
        assertEquals(View.VISIBLE, inside.findViewById(R.id.tv_start).getVisibility());

        // A day ago the window is long over, so Start is hidden and the expired view answers a
        // click with a toast.
        String[] yesterday = ExamSteps.at(-24 * 60).split(" ");
        VExam after = open(ExamSteps.exam(row.put("s_sdate", yesterday[0]).put("s_stime", yesterday[1]), "", ""));
        assertEquals(View.GONE, after.findViewById(R.id.tv_start).getVisibility());
        after.findViewById(R.id.tv_expired).performClick();
        assertEquals("Exam is expired now", Ui.toast());
    }

    @Test
    public void aTimedOutAttemptIsSubmittedOnOpen() throws Exception {
        ExamSteps.priya();
        JSONObject row = ExamSteps.newExam();
        // The attempt began 120 minutes ago, well past the 30-minute duration. Opening therefore
        // ends it: a toast appears, MemDash starts, and exam_end is filled on the attempt row.
        JSONObject attempt = ExamSteps.attempt(row, ExamSteps.at(-120));
        VExam details = open(ExamSteps.exam(row, attempt.getString("id"), attempt.getString("exam_start")));
        assertEquals("Time not available for this exam!", Ui.waitToast());
        assertEquals(MemDash.class.getName(), Waits.nextScreen(details).getComponent().getClassName());
        assertFalse(Ui.backend().state().find("exam_attempts", "id", attempt.getString("id")).get(0)
                .getString("exam_end").isEmpty());
    }

    @Test
    public void anAttemptBegunResumes() throws Exception {
        ExamSteps.priya();
        JSONObject row = ExamSteps.newExam();
        // Five minutes into the attempt, time remains, so the button reads "Resume Now" and the
        // intent carries the attempt's id as examId.
        JSONObject attempt = ExamSteps.attempt(row, ExamSteps.at(-5));
        VExam details = open(ExamSteps.exam(row, attempt.getString("id"), attempt.getString("exam_start")));
        assertEquals("Resume Now", ExamSteps.text(details, R.id.tv_start));
        details.findViewById(R.id.tv_start).performClick();
        Intent resume = Waits.nextScreen(details);
        assertEquals(attempt.getString("id"), resume.getStringExtra("examId"));

        SExam exam = ExamSteps.open(resume);
        // The adapter is set once the questions load. After that, the sheet must still have a
        // single attempt (none was added), and that attempt must still be open.
        Waits.until("the questions", () -> ((androidx.viewpager.widget.ViewPager) exam.findViewById(R.id.pager_questions)).getAdapter() != null);
        assertEquals(1, Ui.backend().state().find("exam_attempts", "sheet_id", row.getString("id")).size());
        assertTrue(Ui.backend().state().find("exam_attempts", "id", attempt.getString("id")).get(0).getString("exam_end").isEmpty());
    }

    @Test
    public void aSlotRunningPastMidnightResumes() throws Exception {
        ExamSteps.priya();
        TimeZone zone = TimeZone.getDefault();
        // The clock reads 00:05: the 30-minute slot began at 23:45, the attempt at 23:55.
        long offset = Math.floorMod(5 * 60000L - System.currentTimeMillis(), 86400000L);
        // The offset is chosen so that the current instant reads 00:05 local time. It is taken
        // modulo one day and, above 12 hours, moved down a day. Example: at 10:00 UTC the sum
        // 300000 − 36000000 gives a floorMod of 50700000. That is above 43200000, so the offset
        // becomes −35700000 (−9h55m), and 10:00 − 9:55 = 00:05. SimpleTimeZone with no DST rules
        // keeps that offset fixed.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > 43200000L ? offset - 86400000L : offset), "Night"));
        try {
            // at() is called after the zone swap, so the slot's date is the previous day while the
            // clock is on the new one; the screen must still count the slot as open.
            String[] slot = ExamSteps.at(-20).split(" ");
            JSONObject row = ExamSteps.newExam().put("s_start", "1").put("s_sdate", slot[0]).put("s_stime", slot[1]);
            JSONObject attempt = ExamSteps.attempt(row, ExamSteps.at(-10));
            VExam details = open(ExamSteps.exam(row, attempt.getString("id"), attempt.getString("exam_start")));
            assertEquals(View.VISIBLE, details.findViewById(R.id.tv_start).getVisibility());
            assertEquals("Resume Now", ExamSteps.text(details, R.id.tv_start));
            // Gives the screen a second to act on the attempt before the test checks that it did
            // not end it.
            Thread.sleep(1000);
            assertTrue(Ui.backend().state().find("exam_attempts", "id", attempt.getString("id")).get(0).getString("exam_end").isEmpty());
        } finally {
            // Restores the zone so later tests in the same JVM see the real clock.
            TimeZone.setDefault(zone);
        }
    }
}
