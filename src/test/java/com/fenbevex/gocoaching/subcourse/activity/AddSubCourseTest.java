/*
 * Covers adding, editing and refusing a sub course from the staff side. AdminSteps opens the
 * management list from the drawer, and its add menu item opens AddSubCourse. pick waits for the
 * courses spinner to fill before choosing by label. Results are read back from the sub_courses
 * rows of the backend state.
 */
package com.fenbevex.gocoaching.subcourse.activity;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.permissions.AdminSteps;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddSubCourseTest {

    /**
     * Waits for more than two entries, so that the courses have loaded, then selects every index
     * whose item equals course; with duplicates the last one wins. With no match the selection
     * stays as it was.
     */
    private static void pick(Spinner spinner, String course) throws InterruptedException {
        Waits.until("the courses", () -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 2);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (course.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
            }
        }
    }

    @Test
    public void addSubCourse() throws Exception {
        AddSubCourse screen = AdminSteps.menu(AdminSteps.drawer(Ui.staff(), R.id.nav_subcrsemgt), R.id.menu_addItem);
        pick(screen.findViewById(R.id.sp_pType), "Physics");
        Ui.type(screen, R.id.et_subcrseName, "Thermodynamics");
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals(ManageSubCourse.class.getName(), Waits.nextScreen(screen).getComponent().getClassName());
        assertEquals("Sub Course Added Successfully", Ui.toast());
        // The stored course_id "2" is the id behind "Physics" in the seeded courses.
        assertEquals("2", Ui.backend().state().find("sub_courses", "sub_course", "Thermodynamics").get(0).getString("course_id"));
    }

    @Test
    public void editSubCourse() throws Exception {
        // The row is inserted with course 1, so the edit screen should preselect that course,
        // "Mathematics".
        JSONObject s = Ui.backend().state().insert("sub_courses", new JSONObject().put("coaching_id", "1").put("course_id", "1")
                .put("sub_course", "Geometri").put("duration", ""));
        ManageSubCourse list = AdminSteps.drawer(Ui.staff(), R.id.nav_subcrsemgt);
        Ui.row(list.findViewById(R.id.rv_managePlan), R.id.tv_scName, "Geometri").findViewById(R.id.iv_edit).performClick();
        AddSubCourse screen = AdminSteps.open(list);
        Spinner courses = screen.findViewById(R.id.sp_pType);
        // The spinner is filled and preselected after loading, so the test waits for the selection
        // before typing.
        Waits.until("the course", () -> "Mathematics".equals(courses.getSelectedItem()));
        Ui.type(screen, R.id.et_subcrseName, "Geometry");
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals(ManageSubCourse.class.getName(), Waits.nextScreen(screen).getComponent().getClassName());
        assertEquals("Geometry", Ui.backend().state().find("sub_courses", "id", s.getString("id")).get(0).getString("sub_course"));
    }

    @Test
    public void noCourseChosenIsRefused() throws Exception {
        AddSubCourse screen = AdminSteps.menu(AdminSteps.drawer(Ui.staff(), R.id.nav_subcrsemgt), R.id.menu_addItem);
        // Only the adapter is awaited and nothing is picked, so the spinner keeps its initial
        // selection, which submit refuses with a snackbar.
        Waits.until("the courses", () -> ((Spinner) screen.findViewById(R.id.sp_pType)).getAdapter() != null);
        Ui.type(screen, R.id.et_subcrseName, "Nothing");
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please Select Course", Ui.snackbar(screen));
    }
}
