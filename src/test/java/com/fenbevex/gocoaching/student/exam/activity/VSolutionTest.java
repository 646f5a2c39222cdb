/*
 * Follows a submitted result into its solutions. The single test gets a result screen from
 * RExamTest.ravisResult and clicks its solution button. It opens VSolution with that intent and
 * waits for the two-question pager. It then moves to question 2 through the number strip and
 * checks the colour and checked state of two option rows. SExamTestPages.page finds the laid-out
 * page for a question number.
 */
package com.fenbevex.gocoaching.student.exam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.RadioButton;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The solutions of a submitted exam with the member's own answers. */
@RunWith(RobolectricTestRunner.class)
public class VSolutionTest {

    @Test
    public void showsTheSolutionsWithTheMembersAnswers() throws Exception {
        RExam result = RExamTest.ravisResult();
        result.findViewById(R.id.btn_solution).performClick();
        Intent toSolutions = Waits.nextScreen(result);
        // The intent names the result's sheet, 602, which VSolution loads.
        assertEquals("602", toSolutions.getStringExtra("sheetId"));
        VSolution solutions = ExamSteps.open(toSolutions);
        ViewPager pager = solutions.findViewById(R.id.pager_questions);
        // The adapter arrives after loading, and its count of 2 matches the questions of that
        // sheet.
        Waits.until("the solutions", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        assertEquals("Geometry Test Solutions", solutions.getSupportActionBar().getTitle().toString());

        // Question 2 by the number strip: Ravi picked "3" (wrong colour, checked), "4" is right.
        Ui.row(solutions.findViewById(R.id.rvall_questions), 1).findViewById(R.id.question).performClick();
        // Row 1 of the strip is question 2, and clicking it moves the pager to item 1.
        assertEquals(1, pager.getCurrentItem());
        // A ViewPager keeps neighbouring pages as children in no fixed order, so the page is found
        // by its "Q.2" label rather than by child index.
        View page = SExamTestPages.page(pager, 2);
        RecyclerView options = page.findViewById(R.id.rv_option);
        View right = Ui.row(options, 0);
        View picked = Ui.row(options, 1);
        // Backgrounds are compared as ColorDrawable colours against the resource colours: the
        // right option is coloured right even though it was not picked, and the picked wrong one
        // is coloured wrong.
        assertEquals(ContextCompat.getColor(solutions, R.color.right_color),
                ((ColorDrawable) right.findViewById(R.id.ll_option).getBackground()).getColor());
        assertEquals(ContextCompat.getColor(solutions, R.color.wrong_color),
                ((ColorDrawable) picked.findViewById(R.id.ll_option).getBackground()).getColor());
        assertTrue(((RadioButton) picked.findViewById(R.id.rb_option)).isChecked());
        assertFalse(((RadioButton) right.findViewById(R.id.rb_option)).isChecked());
    }
}
