/*
 * Tests for AddCourse, both when it is opened from the course list's add menu item and when it is
 * opened from a row's edit icon. Submitting a valid name returns to CourseManagment, and the
 * change is checked in the backend's "courses" table; an empty name is refused with a snackbar.
 */
package com.fenbevex.gocoaching.course.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.permissions.AdminSteps;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddCourseTest {

    @Test
    public void addCourse() throws Exception {
        // The add screen is reached through the drawer's course item and then the list's add menu
        // item.
        AddCourse screen = AdminSteps.menu(AdminSteps.drawer(Ui.staff(), R.id.nav_crsemgt), R.id.menu_addItem);
        Ui.type(screen, R.id.et_tName, "Chemistry");
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals(CourseManagment.class.getName(), Waits.nextScreen(screen).getComponent().getClassName());
        assertEquals("Course Added Successfully", Ui.toast());
        assertFalse(Ui.backend().state().find("courses", "course", "Chemistry").isEmpty());
    }

    @Test
    public void editCourse() throws Exception {
        // A misspelt name is inserted so that the edit makes a visible change to the same row,
        // found again by its id.
        JSONObject c = Ui.backend().state().insert("courses", new JSONObject().put("coaching_id", "1").put("course", "Biolgy"));
        CourseManagment list = AdminSteps.drawer(Ui.staff(), R.id.nav_crsemgt);
        Ui.row(list.findViewById(R.id.rv_manageCourse), R.id.tv_cname, "Biolgy").findViewById(R.id.iv_edit).performClick();
        AddCourse screen = AdminSteps.open(list);
        Ui.type(screen, R.id.et_tName, "Biology");
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals(CourseManagment.class.getName(), Waits.nextScreen(screen).getComponent().getClassName());
        assertEquals("Biology", Ui.backend().state().find("courses", "id", c.getString("id")).get(0).getString("course"));
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        AddCourse screen = AdminSteps.menu(AdminSteps.drawer(Ui.staff(), R.id.nav_crsemgt), R.id.menu_addItem);
        screen.findViewById(R.id.btn_submit).performClick();
        // An empty name is reported in a snackbar, not a toast.
        assertEquals("Enter Course Name", Ui.snackbar(screen));
    }
}
