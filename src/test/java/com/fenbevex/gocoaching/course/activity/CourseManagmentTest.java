/*
 * Tests for CourseManagment, the course list opened from the staff drawer. One test checks that
 * seeded courses appear; the other deletes an inserted course through the row's delete icon and a
 * confirmation dialog, then checks the backend row is gone.
 */
package com.fenbevex.gocoaching.course.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.permissions.AdminSteps;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CourseManagmentTest {

    @Test
    public void coursesAreListed() throws Exception {
        CourseManagment screen = AdminSteps.drawer(Ui.staff(), R.id.nav_crsemgt);
        // Both courses are in the backend before the test starts; Ui.row finds a row by the text
        // of its tv_cname.
        Ui.row(screen.findViewById(R.id.rv_manageCourse), R.id.tv_cname, "Mathematics");
        Ui.row(screen.findViewById(R.id.rv_manageCourse), R.id.tv_cname, "Physics");
    }

    @Test
    public void deleteCourse() throws Exception {
        JSONObject c = Ui.backend().state().insert("courses", new JSONObject().put("coaching_id", "1").put("course", "Drawing"));
        CourseManagment screen = AdminSteps.drawer(Ui.staff(), R.id.nav_crsemgt);
        Ui.row(screen.findViewById(R.id.rv_manageCourse), R.id.tv_cname, "Drawing").findViewById(R.id.iv_delete).performClick();
        // The confirmation names the course in quotes. Pressing the positive button sends the
        // delete.
        assertEquals("Do you want to Delete 'Drawing' ?", AdminSteps.confirm(DialogInterface.BUTTON_POSITIVE));
        // The toast comes after the backend answers, so the test waits for it.
        assertEquals("Course Deleted Successfully", Ui.waitToast());
        assertTrue(Ui.backend().state().find("courses", "id", c.getString("id")).isEmpty());
    }
}
