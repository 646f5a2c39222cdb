/*
 * Checks the result screen, built directly from the extras that an exam list row puts rather than
 * by navigation. A member opening an attempt sees marks, time taken, a performance line, a rank
 * and the toppers list. An admin, who opens it with an empty examId, gets only the toppers. A
 * resultShed of "1" with a future date shows a scheduled message instead of the result. Sharing
 * goes through a chooser whose wrapped Intent holds the score text, and an attempt with no result
 * gives a Not Found toast.
 */
package com.fenbevex.gocoaching.student.exam.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Results: a member's own result, rank and toppers; the admin's toppers; sharing the score. */
@RunWith(RobolectricTestRunner.class)
public class RExamTest {

    /** The extras ExamSeriesAdapter puts for a submitted Geometry Test (602) row. */
    static Intent geometry(String examId, String resultShed, String resultDate) {
        // eId names the exam and examId the attempt. An empty examId opens the admin view, and
        // resultShed "1" defers the result to resultDate and resultTime.
        return new Intent(RuntimeEnvironment.getApplication(), RExam.class).putExtra("cId", "1").putExtra("eId", "602")
                .putExtra("examId", examId).putExtra("examName", "Geometry Test").putExtra("resultShed", resultShed)
                .putExtra("resultTime", "10:00:00").putExtra("resultDate", resultDate);
    }

    static RExam ravisResult() throws Exception {
        Ui.member();
        RExam result = ExamSteps.open(geometry("601", "0", ""));
        // The rank text contains a slash only once the result has loaded, so every later read
        // waits on it.
        Waits.until("the rank", () -> ExamSteps.text(result, R.id.tv_std_rank).contains("/"));
        return result;
    }

    @Test
    public void memberSeesOwnResultRankAndToppers() throws Exception {
        RExam result = ravisResult();
        assertEquals("10/20", ExamSteps.text(result, R.id.tv_std_marks));
        assertEquals("12 Mins", ExamSteps.text(result, R.id.tv_timetaken));
        assertEquals("Good Performance, Ravi Kumar", ExamSteps.text(result, R.id.tv_performance));
        assertEquals("2/2", ExamSteps.text(result, R.id.tv_std_rank));
        RecyclerView toppers = result.findViewById(R.id.rv_topper);
        assertEquals("Priya Singh", Ui.text(Ui.row(toppers, 0), R.id.tv_name));
        assertEquals(View.VISIBLE, Ui.row(toppers, 0).findViewById(R.id.iv_icon).getVisibility());
    }

    @Test
    public void sharesTheScore() throws Exception {
        RExam result = ravisResult();
        result.findViewById(R.id.llshare).performClick();
        // The first started Intent is a chooser; the actual send Intent is wrapped in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(result).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Hey install the Brightpath Learning application, I have got 10 Marks in Geometry Test",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aResultDeclaredLaterWaitsForItsDate() throws Exception {
        Ui.member();
        // A resultDate far in the future keeps the result hidden behind the scheduled message
        // whenever the test runs.
        RExam result = ExamSteps.open(geometry("601", "1", "2099-01-01"));
        assertEquals(View.VISIBLE, result.findViewById(R.id.tv_sheduled).getVisibility());
        // The message joins resultTime and resultDate in that order.
        assertEquals("Thank you for taking the exam. Your result will be declared at 10:00:00 2099-01-01",
                ExamSteps.text(result, R.id.tv_sheduled));
    }

    @Test
    public void adminSeesTheExamsToppers() throws Exception {
        Ui.staff();
        // An empty examId takes the admin path, where the header is expected to be hidden.
        RExam result = ExamSteps.open(geometry("", "0", ""));
        RecyclerView toppers = result.findViewById(R.id.rv_topper);
        Ui.waitRows(toppers, 2);
        assertEquals(View.GONE, result.findViewById(R.id.ln_header).getVisibility());
        assertEquals("Ravi Kumar", Ui.text(Ui.row(toppers, 1), R.id.tv_name));
        // Row 1 of the toppers shows the same marks as the member's own result, 10 of 20.
        assertEquals("10/20", Ui.text(Ui.row(toppers, 1), R.id.tv_std_marks));
    }

    @Test
    public void aResultNotAvailableSaysNotFound() throws Exception {
        ExamSteps.priya();
        JSONObject row = ExamSteps.newExam();
        JSONObject attempt = ExamSteps.attempt(row, ExamSteps.at(-5));
        // The new exam's attempt began five minutes ago with an empty exam_end, so there is no
        // result yet. eId is replaced with the new exam's id.
        RExam result = ExamSteps.open(geometry(attempt.getString("id"), "0", "").putExtra("eId", row.getString("id")));
        assertEquals("Not Found", Ui.waitToast());
        assertEquals(View.GONE, result.findViewById(R.id.pbar).getVisibility());
        // After the Not Found reply the progress bar is hidden and the content's alpha is back at
        // 1.
        assertEquals(1f, result.findViewById(R.id.llmain).getAlpha(), 0f);
    }
}
