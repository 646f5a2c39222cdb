/*
 * Takes one member through a freshly made exam sheet. start() copies an exam, opens its details,
 * taps Start and waits for two question pages. The field sheet keeps that copy between start() and
 * attempt(), which reads the attempt row the start created, so attempt() only works after start().
 * The tests answer questions, save and go next, jump by the strip and the grid popup, submit by
 * hand and by the timer, and leave. They check the pager position, the stored answers and marks,
 * the dialogs and the next screen.
 */
package com.fenbevex.gocoaching.student.exam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.student.userlogin.activity.MemDash;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Taking an exam: answers, save and next, jumps, submit by hand and by the timer, leaving. The stand-in scores it. */
@RunWith(RobolectricTestRunner.class)
public class SExamTest {

    JSONObject sheet;

    /** Priya opens a new exam's details and taps Start; the attempt begins and the questions load. */
    SExam start() throws Exception {
        ExamSteps.priya();
        sheet = ExamSteps.newExam();
        VExam details = VExamTest.open(ExamSteps.exam(sheet, "", ""));
        details.findViewById(R.id.tv_start).performClick();
        SExam exam = ExamSteps.open(Waits.nextScreen(details));
        ViewPager pager = exam.findViewById(R.id.pager_questions);
        // The pager gets its adapter once the questions arrive, and the copied exam has two of
        // them, so the wait needs both.
        Waits.until("the questions", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        return exam;
    }

    JSONObject attempt() throws Exception {
        // Takes the first attempt for this sheet; each test makes its own new sheet, so no earlier
        // attempt matches.
        return Ui.backend().state().find("exam_attempts", "sheet_id", sheet.getString("id")).get(0);
    }

    static View page(SExam exam) {
        ViewPager pager = exam.findViewById(R.id.pager_questions);
        return SExamTestPages.page(pager, pager.getCurrentItem() + 1);
    }

    static void saveAndWait(SExam exam) throws Exception {
        // The toast is reset first, so the wait sees this save's toast and not one from an earlier
        // step.
        ShadowToast.reset();
        exam.findViewById(R.id.btn_next).performClick();
        assertEquals("Answer saved", Ui.waitToast());
    }

    @Test
    public void answersAnOptionThenSavesAndGoesNext() throws Exception {
        SExam exam = start();
        assertEquals("2 + 3 = ?", Ui.text(page(exam), R.id.tv_ques_content));
        RecyclerView options = page(exam).findViewById(R.id.rv_option);
        // Taps the second option of the first question.
        Ui.row(options, 1).findViewById(R.id.ll_option).performClick();

        saveAndWait(exam);
        assertEquals(1, ((ViewPager) exam.findViewById(R.id.pager_questions)).getCurrentItem());
        // The saved answer is kept in the attempt's answers object under key "601".
        assertEquals("6012", attempt().getJSONObject("answers").getString("601"));
    }

    @Test
    public void jumpsByTheStripAndTheGridPopup() throws Exception {
        SExam exam = start();
        ViewPager pager = exam.findViewById(R.id.pager_questions);
        // The strip's second number moves the pager to the second question.
        Ui.row(exam.findViewById(R.id.rvall_questions), 1).findViewById(R.id.question).performClick();
        assertEquals(1, pager.getCurrentItem());

        exam.findViewById(R.id.ib_dashboard).performClick();
        // The grid popup is found as the application's latest PopupWindow; picking a number must
        // also close it.
        PopupWindow grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView numbers = grid.getContentView().findViewById(R.id.rvall_questions);
        Ui.row(numbers, 0).findViewById(R.id.question).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(grid.isShowing());
    }

    @Test
    public void typesASubjectiveAnswerAndSubmitsByHand() throws Exception {
        SExam exam = start();
        ((ViewPager) exam.findViewById(R.id.pager_questions)).setCurrentItem(1);
        ((EditText) page(exam).findViewById(R.id.et_option)).setText("42");
        // Saving on the last question opens the submit prompt instead of moving to a next page.
        saveAndWait(exam);
        AlertDialog ask = (AlertDialog) Ui.dialog();
        assertEquals("No more question available, Do you want to submit exam now?", ExamSteps.message(ask));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent result = Waits.nextScreen(exam);
        assertEquals(RExam.class.getName(), result.getComponent().getClassName());
        assertEquals(attempt().getString("id"), result.getStringExtra("examId"));
        // Only the subjective answer (42) was right: 10 of 20 marks.
        assertEquals("10", attempt().getString("obtained_marks"));
        assertEquals("Exam submitted successfully", Ui.toast());
    }

    @Test
    public void theTimerSubmitsWhenTimeRunsOut() throws Exception {
        SExam exam = start();
        // Idling the main looper for 31 minutes runs the timer past the copied exam's duration
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        assertEquals(RExam.class.getName(), Waits.nextScreen(exam).getComponent().getClassName());
        // A non-empty exam_end shows that the timer closed the attempt.
        assertFalse(attempt().getString("exam_end").isEmpty());
    }

    @Test
    public void leavingAsksAndDoesNotSubmit() throws Exception {
        SExam exam = start();
        exam.onBackPressed();
        AlertDialog ask = (AlertDialog) Ui.dialog();
        assertEquals("Are you sure you want to close the exam?", ExamSteps.message(ask));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the leave prompt returns to the member dashboard.
        assertEquals(MemDash.class.getName(), Waits.nextScreen(exam).getComponent().getClassName());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        Thread.sleep(300);
        // Time is idled past the duration, a short real sleep lets any background request finish,
        // and the looper is idled again to run what it posted. exam_end must still be empty, so a
        // timer left running after leaving would fail this test.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(attempt().getString("exam_end").isEmpty());
    }

    @Test
    public void anExamAlreadySubmittedCannotStartAgain() throws Exception {
        ExamSteps.priya();
        JSONObject geometry = Ui.backend().state().find("exams", "id", "602").get(0);
        // SExam's start extras are built by hand for exam 602, which this member has already
        // submitted, with an empty examId.
        Intent again = new Intent(RuntimeEnvironment.getApplication(), SExam.class).putExtra("courseId", "1")
                .putExtra("sheetId", "602").putExtra("sheetName", "Geometry Test").putExtra("sheetDuration", "20")
                .putExtra("examId", "");
        SExam exam = ExamSteps.open(again);
        Waits.until("the refusal", () -> Ui.dialog() != null && Ui.dialog().isShowing());
        assertEquals("You have already attempted this exam.", ExamSteps.message(Ui.dialog()));
        // The pager has no child views, so no question page is shown after the refusal.
        assertEquals(0, ((ViewPager) exam.findViewById(R.id.pager_questions)).getChildCount());
    }
}
