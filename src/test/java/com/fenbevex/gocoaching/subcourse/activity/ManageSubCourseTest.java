/*
 * Checks the sub course list of the staff side: a seeded row shows its course name, and a row can
 * be deleted through the confirm dialog.
 */
package com.fenbevex.gocoaching.subcourse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.permissions.AdminSteps;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManageSubCourseTest {

    @Test
    public void subCoursesAreListedWithTheirCourse() throws Exception {
        ManageSubCourse screen = AdminSteps.drawer(Ui.staff(), R.id.nav_subcrsemgt);
        // Rows are found by the text of tv_scName; the seeded "Algebra" belongs to "Mathematics".
        View row = Ui.row(screen.findViewById(R.id.rv_managePlan), R.id.tv_scName, "Algebra");
        assertEquals("Mathematics", Ui.text(row, R.id.tv_cName));
    }

    @Test
    public void deleteSubCourse() throws Exception {
        // The test inserts its own row so that deleting it touches no seeded data, and it checks
        // by that row's id that it is gone.
        JSONObject s = Ui.backend().state().insert("sub_courses", new JSONObject().put("coaching_id", "1").put("course_id", "2")
                .put("sub_course", "Optics").put("duration", ""));
        ManageSubCourse screen = AdminSteps.drawer(Ui.staff(), R.id.nav_subcrsemgt);
        Ui.row(screen.findViewById(R.id.rv_managePlan), R.id.tv_scName, "Optics").findViewById(R.id.iv_delete).performClick();
        AdminSteps.confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Sub Course Deleted Successfully", Ui.waitToast());
        assertTrue(Ui.backend().state().find("sub_courses", "id", s.getString("id")).isEmpty());
    }
}
