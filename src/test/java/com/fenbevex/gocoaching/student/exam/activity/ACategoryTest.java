/*
 * Checks the exam category grid for a member, who reaches it from the member dashboard's drawer,
 * and for an admin, who reaches it from the main drawer. A tile click must start the exam list,
 * carrying the category's id and name as the extras cId and cName.
 */
package com.fenbevex.gocoaching.student.exam.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;
import com.fenbevex.gocoaching.student.userlogin.activity.MemDash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Exam categories (the institute's courses) for a member and an admin; a category opens its exams. */
@RunWith(RobolectricTestRunner.class)
public class ACategoryTest {

    /**
     * Scans every row for the first whose title equals the text and returns null if none matches,
     * so a caller's click on a missing tile fails with a NullPointerException.
     */
    static View tile(RecyclerView grid, String title) {
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            if (title.equals(Ui.text(Ui.row(grid, i), R.id.title))) {
                return Ui.row(grid, i);
            }
        }
        return null;
    }

    @Test
    public void memberOpensACategorysExams() throws Exception {
        MemDash dash = ExamSteps.open(Ui.member());
        // Each screen is built from the Intent that the previous step started, so the drawer's own
        // Intent and its extras reach the category screen unchanged.
        ACategory categories = ExamSteps.open(ExamSteps.drawer(dash, R.id.navigation_view, R.id.nav_all_exam));
        RecyclerView grid = categories.findViewById(R.id.rv_list);
        Ui.waitRows(grid, 2);
        tile(grid, "Mathematics").findViewById(R.id.llmain).performClick();

        Intent exams = Waits.nextScreen(categories);
        assertEquals(AExam.class.getName(), exams.getComponent().getClassName());
        // The seeded Mathematics course has id "1".
        assertEquals("1", exams.getStringExtra("cId"));
        assertEquals("Mathematics", exams.getStringExtra("cName"));
    }

    @Test
    public void adminReachesTheCategoriesFromTheDrawer() throws Exception {
        MainActivity main = Ui.staff();
        ACategory categories = ExamSteps.open(ExamSteps.drawer(main, R.id.navigation_view, R.id.nav_aexam));
        RecyclerView grid = categories.findViewById(R.id.rv_list);
        Ui.waitRows(grid, 2);
        assertEquals(View.VISIBLE, tile(grid, "Physics").getVisibility());
    }
}
