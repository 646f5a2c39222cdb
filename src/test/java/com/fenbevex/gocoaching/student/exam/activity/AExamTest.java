/*
 * Checks the exam list screen in two modes. A member reaches it from the drawer; it then has tabs
 * for available and attempted exams, and a row opens the exam's details or its result. An admin
 * opens it with a course's cId and cName, as a category tile does; the tabs are then hidden, the
 * title reads Exam Results and a row opens the results. A course with no exams gives a toast and a
 * zero count.
 */
package com.fenbevex.gocoaching.student.exam.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.student.userlogin.activity.MemDash;
import com.fenbevex.gocoaching.ui.examdata.series.Exam;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The exam lists: a member's available and attempted exams, the admin's list with results; a row opens VExam or RExam. */
@RunWith(RobolectricTestRunner.class)
public class AExamTest {

    /**
     * Opens the member's list from the dashboard drawer and waits for the first row, so callers
     * start with the available tab already filled.
     */
    static AExam memberExams() throws Exception {
        MemDash dash = ExamSteps.open(Ui.member());
        AExam exams = ExamSteps.open(ExamSteps.drawer(dash, R.id.navigation_view, R.id.nav_my_exam));
        Ui.waitRows(exams.findViewById(R.id.rv_list), 1);
        return exams;
    }

    @Test
    public void memberSeesAvailableAndAttemptedExams() throws Exception {
        AExam exams = memberExams();
        RecyclerView list = exams.findViewById(R.id.rv_list);
        // The batch's exams not yet submitted: Algebra Basics; Geometry Test was submitted.
        assertEquals("My Exam", exams.getSupportActionBar().getTitle().toString());
        assertEquals("Exams (1)", ExamSteps.text(exams, R.id.tv_count));
        assertEquals("Algebra Basics", Ui.text(Ui.row(list, 0), R.id.tv_title));

        TabLayout tabs = exams.findViewById(R.id.tab_layout);
        // The count reads Exams (1) on both tabs, so the wait also checks the first title to tell
        // that the attempted list has replaced the available one.
        tabs.getTabAt(1).select();
        Waits.until("the attempted exams", () -> ExamSteps.text(exams, R.id.tv_count).equals("Exams (1)")
                && list.getAdapter() != null && "Geometry Test".equals(Ui.text(Ui.row(list, 0), R.id.tv_title)));
        // For a submitted exam the row shows the marks obtained over the total.
        assertEquals("10/20", Ui.text(Ui.row(list, 0), R.id.tv_marks));
    }

    @Test
    public void aRowOpensTheExamOrItsResult() throws Exception {
        AExam exams = memberExams();
        RecyclerView list = exams.findViewById(R.id.rv_list);
        Ui.row(list, 0).findViewById(R.id.llmain).performClick();
        Intent details = Waits.nextScreen(exams);
        assertEquals(VExam.class.getName(), details.getComponent().getClassName());
        // An available row passes the whole Exam object as the serializable extra examdata.
        assertEquals("Algebra Basics", ((Exam) details.getSerializableExtra("examdata")).getExamName());

        ((TabLayout) exams.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // The wait checks the item count and the first title, because right after the tab switch
        // the adapter may still hold the available list.
        Waits.until("the attempted exams", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1
                && "Geometry Test".equals(Ui.text(Ui.row(list, 0), R.id.tv_title)));
        Ui.row(list, 0).findViewById(R.id.llmain).performClick();
        Intent result = Waits.nextScreen(exams);
        assertEquals(RExam.class.getName(), result.getComponent().getClassName());
        // An attempted row passes the attempt's id as examId and the exam's id as eId.
        assertEquals("601", result.getStringExtra("examId"));
        assertEquals("602", result.getStringExtra("eId"));
    }

    @Test
    public void adminSeesTheCoursesExamsWithResults() throws Exception {
        Ui.staff();
        // The Intent carries cId and cName as a category tile puts them, so the screen takes the
        // admin path.
        Intent fromCategory = new Intent(RuntimeEnvironment.getApplication(), AExam.class)
                .putExtra("cId", "1").putExtra("cName", "Mathematics");
        AExam exams = ExamSteps.open(fromCategory);
        RecyclerView list = exams.findViewById(R.id.rv_list);
        Ui.waitRows(list, 2);
        assertEquals("Exam Results", exams.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, exams.findViewById(R.id.tab_layout).getVisibility());
        assertEquals("Geometry Test", Ui.text(Ui.row(list, 1), R.id.tv_title));
        // Row 1 is Geometry Test; on the admin path only eId is checked in the Intent this row
        // starts.
        Ui.row(list, 1).findViewById(R.id.llmain).performClick();
        Intent toppers = Waits.nextScreen(exams);
        assertEquals(RExam.class.getName(), toppers.getComponent().getClassName());
        assertEquals("602", toppers.getStringExtra("eId"));
    }

    @Test
    public void aCourseWithoutExamsShowsNoExamFound() throws Exception {
        Ui.staff();
        // The toast is reset before the screen is built, because the empty reply can show its
        // toast during setup.
        org.robolectric.shadows.ShadowToast.reset();
        AExam exams = ExamSteps.open(new Intent(RuntimeEnvironment.getApplication(), AExam.class)
                .putExtra("cId", "2").putExtra("cName", "Physics"));
        assertEquals("No exam found", Ui.waitToast());
        // With no rows the count label reads zero.
        assertEquals("Exams (0)", ExamSteps.text(exams, R.id.tv_count));
    }
}
