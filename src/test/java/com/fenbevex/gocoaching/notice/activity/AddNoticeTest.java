/*
 * Robolectric tests of the notice form used by staff: adding a notice, editing one, and refusing
 * one without an end date. Screens are reached through the admin drawer, and for a new notice
 * through the menu item. After a submit, the next screen must be the notice list, and the stored
 * record is checked in the backend. pickEndDate moves the emulated clock forward by one minute
 * before opening the picker, so that the day the picker offers is today.
 */
package com.fenbevex.gocoaching.notice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.Spinner;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.permissions.AdminSteps;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddNoticeTest {

    /** Opens the end-date picker and takes the day it offers (today), as a user does. */
    private static void pickEndDate(AddNotice screen) {
        // The picker's minimum is the wall clock; the emulated clock starts at midnight, so bring it to now.
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 60_000);
        // The positive button accepts whatever day the picker opened on.
        screen.findViewById(R.id.tv_end_date).performClick();
        ((DatePickerDialog) Ui.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the picker's date callback, so the end date is set before
        // the form is submitted.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void addNotice() throws Exception {
        AddNotice screen = AdminSteps.menu(AdminSteps.drawer(Ui.staff(), R.id.nav_add_notice), R.id.menu_addItem);
        Ui.type(screen, R.id.et_notice, "Parents meeting on Saturday");
        // end is taken before the picker opens and is compared with the stored end date, so both
        // should be today.
        LocalDate end = LocalDate.now();
        pickEndDate(screen);
        ((Spinner) screen.findViewById(R.id.sp_view_to)).setSelection(3);
        // Position 3 of the audience spinner is expected to be stored as "Both".
        screen.findViewById(R.id.btn_submit1).performClick();

        assertEquals(ManageNotice.class.getName(), Waits.nextScreen(screen).getComponent().getClassName());
        assertEquals("Notice Added Successfully", Ui.toast());
        JSONObject n = Ui.backend().state().find("notices", "notice", "Parents meeting on Saturday").get(0);
        // The start date is never picked; the stored value must equal the current date.
        assertEquals(LocalDate.now().toString(), n.getString("start_date"));
        assertEquals(end.toString(), n.getString("end_date"));
        assertEquals("Both", n.getString("view_to"));
        assertEquals("1", n.getString("coaching_id"));
    }

    @Test
    public void editNotice() throws Exception {
        // The inserted notice already has an end date, so the edit can be submitted without
        // opening the picker, and that end date must survive unchanged.
        JSONObject n = Ui.backend().state().insert("notices", new JSONObject().put("coaching_id", "1").put("muid", "1")
                .put("notice", "Exam on Monday").put("start_date", "2026-12-01").put("end_date", "2027-01-31").put("view_to", "Member"));
        ManageNotice list = AdminSteps.drawer(Ui.staff(), R.id.nav_add_notice);
        Ui.row(list.findViewById(R.id.rv_manageNotice), R.id.tv_message, "Exam on Monday")
                .findViewById(R.id.iv_edit).performClick();
        AddNotice screen = AdminSteps.open(list);
        // The form is loaded from the row being edited, so the spinner shows the stored view_to
        // value.
        assertEquals("Member", ((Spinner) screen.findViewById(R.id.sp_view_to)).getSelectedItem());
        Ui.type(screen, R.id.et_notice, "Exam moved to Tuesday");
        screen.findViewById(R.id.btn_submit1).performClick();

        assertEquals(ManageNotice.class.getName(), Waits.nextScreen(screen).getComponent().getClassName());
        JSONObject now = Ui.backend().state().find("notices", "id", n.getString("id")).get(0);
        assertEquals("Exam moved to Tuesday", now.getString("notice"));
        assertEquals("2027-01-31", now.getString("end_date"));
    }

    @Test
    public void anEmptyEndDateIsRefused() throws Exception {
        AddNotice screen = AdminSteps.menu(AdminSteps.drawer(Ui.staff(), R.id.nav_add_notice), R.id.menu_addItem);
        Ui.type(screen, R.id.et_notice, "No end date");
        screen.findViewById(R.id.btn_submit1).performClick();
        // A missing end date is refused on submit with a toast, and no notice with that text is
        // stored.
        assertEquals("Select End date", Ui.toast());
        assertTrue(Ui.backend().state().find("notices", "notice", "No end date").isEmpty());
    }
}
