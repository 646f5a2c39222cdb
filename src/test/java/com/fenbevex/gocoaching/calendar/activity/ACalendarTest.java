/*
 * Opens the calendar from the staff dashboard's drawer and checks the month grid, spinner and
 * arrow navigation, the legend sheet, a day's event sheet, and the SMS dialog reached from an
 * event. Expected grid sizes are computed with java.util.Calendar as the blank cells before the
 * 1st plus the month's days, so they hold in whatever month the test runs. calendar resets the
 * recorded toasts so that toast checks see only the calendar's own.
 */
package com.fenbevex.gocoaching.calendar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.student.exam.activity.ExamSteps;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The calendar: months, the colour legend, a day's events, an SMS to a member, message all. */
@RunWith(RobolectricTestRunner.class)
public class ACalendarTest {

    static ACalendar calendar() throws Exception {
        ACalendar calendar = ExamSteps.open(ExamSteps.drawer(Ui.staff(), R.id.navigation_view, R.id.nav_calendar));
        // Clears the toasts recorded during the dashboard and drawer steps.
        ShadowToast.reset();
        return calendar;
    }

    /** The grid cell of this day ("01".."31"). */
    static View day(ACalendar calendar, String day) {
        RecyclerView grid = calendar.findViewById(R.id.cal_rv);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View cell = Ui.row(grid, i);
            // Grid cells show two-digit days; null cells are skipped, and null is returned when no
            // cell shows the day.
            if (cell != null && day.equals(Ui.text(cell, R.id.tv_date))) {
                return cell;
            }
        }
        return null;
    }

    static int blanksBefore(int month) {
        Calendar c = Calendar.getInstance();
        // Uses the current year and keeps the current time of day; only the weekday of the 1st
        // matters.
        c.set(c.get(Calendar.YEAR), month, 1);
        // DAY_OF_WEEK counts from Sunday as 1 in every locale, so the grid is expected to start on
        // Sunday: a month whose 1st is a Wednesday (4) gets 3 blanks.
        return c.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /** Taps the 9th (a sample day with events) and returns its sheet's list. */
    static RecyclerView eventsOfThe9th(ACalendar calendar) {
        // Throws if the 9th is not in the grid; the tap opens the sheet listing that day's events.
        day(calendar, "09").findViewById(R.id.cal_details).performClick();
        return Ui.layout((RecyclerView) Ui.dialog().findViewById(R.id.rv_event));
    }

    @Test
    public void browsesTheMonths() throws Exception {
        ACalendar calendar = calendar();
        assertEquals("Sunrise Coaching", calendar.getSupportActionBar().getTitle().toString());
        Calendar now = Calendar.getInstance();
        // Month names are compared in English, independent of the default locale.
        assertEquals(new SimpleDateFormat("MMMM", Locale.ENGLISH).format(new Date()), ExamSteps.text(calendar, R.id.month));
        RecyclerView grid = calendar.findViewById(R.id.cal_rv);
        assertEquals(blanksBefore(now.get(Calendar.MONTH)) + now.getActualMaximum(Calendar.DAY_OF_MONTH),
                grid.getAdapter().getItemCount());

        ((Spinner) calendar.findViewById(R.id.m_name)).setSelection(1);
        // Runs the spinner's selection callback, which redraws the grid for the picked month;
        // index 1 is February.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Calendar february = Calendar.getInstance();
        february.set(now.get(Calendar.YEAR), Calendar.FEBRUARY, 1);
        assertEquals(blanksBefore(Calendar.FEBRUARY) + february.getActualMaximum(Calendar.DAY_OF_MONTH),
                grid.getAdapter().getItemCount());
        assertEquals("February", ExamSteps.text(calendar, R.id.month));

        // The arrows go back from the picked month to January, then no further.
        calendar.findViewById(R.id.left).performClick();
        assertEquals("January", ExamSteps.text(calendar, R.id.month));
        // January always has 31 days, so only its blank count varies by year.
        assertEquals(blanksBefore(Calendar.JANUARY) + 31, grid.getAdapter().getItemCount());
        calendar.findViewById(R.id.left).performClick();
        // Going back from January is refused with a toast rather than moving to the previous year.
        assertEquals("Already First Month of year", Ui.toast());
    }

    @Test
    public void theGridStartsOnTheRightWeekdayInAnyLanguage() throws Exception {
        android.content.Intent toCalendar = ExamSteps.drawer(Ui.staff(), R.id.navigation_view, R.id.nav_calendar);
        Locale before = Locale.getDefault();
        // The locale changes only after the drawer step, so just the calendar runs under French
        // rules, where weeks start on Monday. The expected count stays Sunday-based, and finally
        // restores the locale so other tests are unaffected.
        Locale.setDefault(Locale.FRANCE);
        try {
            ACalendar calendar = ExamSteps.open(toCalendar);
            Calendar now = Calendar.getInstance();
            RecyclerView grid = calendar.findViewById(R.id.cal_rv);
            assertEquals(blanksBefore(now.get(Calendar.MONTH)) + now.getActualMaximum(Calendar.DAY_OF_MONTH),
                    grid.getAdapter().getItemCount());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void showsTheColourLegend() throws Exception {
        ACalendar calendar = calendar();
        shadowOf(calendar).clickMenuItem(R.id.menu_info);
        // The info menu item opens the colour legend as a bottom sheet.
        assertTrue(Ui.dialog() instanceof BottomSheetDialog);
        assertTrue(Ui.dialog().isShowing());
    }

    @Test
    public void showsADaysEvents() throws Exception {
        ACalendar calendar = calendar();
        RecyclerView events = eventsOfThe9th(calendar);
        String month = ExamSteps.text(calendar, R.id.month);
        // The sheet's date starts with the day and the month's first three letters.
        assertTrue(Ui.text(Ui.dialog().getWindow().getDecorView(), R.id.tv_date).startsWith("09 " + month.substring(0, 3)));
        // The 9th has five events: row 0 is a member event and row 2 a festival.
        assertEquals(5, events.getAdapter().getItemCount());
        assertEquals("member 1", Ui.text(Ui.row(events, 0), R.id.mem_name));
        assertEquals("B", Ui.text(Ui.row(events, 0), R.id.event));
        assertEquals("Holi", Ui.text(Ui.row(events, 2), R.id.festival));

        day(calendar, "02").findViewById(R.id.cal_details).performClick();
        // A day without events shows a toast instead of a sheet.
        assertEquals("No event on selected date", Ui.toast());
    }

    @Test
    public void sendsAnSmsToAMemberFromATemplate() throws Exception {
        ACalendar calendar = calendar();
        Ui.row(eventsOfThe9th(calendar), 0).findViewById(R.id.ll_msg).performClick();
        Dialog sms = Ui.dialog();
        assertEquals("member 1", Ui.text(sms.getWindow().getDecorView(), R.id.tv_mName));
        Spinner types = sms.findViewById(R.id.sp_smstype);
        // The type spinner stays disabled until the SMS types have loaded.
        Waits.until("the SMS types", types::isEnabled);
        assertEquals("Select a Type", types.getItemAtPosition(0));
        int greeting = -1;
        for (int i = 0; i < types.getCount(); i++) {
            // The last "Greeting" entry wins, and if there is none greeting stays -1.
            greeting = "Greeting".equals(types.getItemAtPosition(i)) ? i : greeting;
        }
        types.setSelection(greeting);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        JSONObject template = Ui.backend().state().find("templates", "type", "Greeting").get(0);
        // The expected text is a greeting line with the member's name, the template body, a blank
        // line, then the same name the title shows.
        String message = "Dear member 1, \n" + template.getString("content") + "\n\nSunrise Coaching";
        assertEquals(message, Ui.text(sms.getWindow().getDecorView(), R.id.et_message));

        sms.findViewById(R.id.btn_sendSms).performClick();
        assertEquals("Message Sent", Ui.waitToast());
        // The send is checked by finding the logged SMS with exactly this text.
        List<JSONObject> sent = Ui.backend().state().find("sms_log", "message", message);
        assertEquals("9876543210", sent.get(0).getString("mobile_no"));
        assertEquals("Greeting", sent.get(0).getString("type"));
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        ACalendar calendar = calendar();
        Ui.row(eventsOfThe9th(calendar), 1).findViewById(R.id.ll_msg).performClick();
        Dialog sms = Ui.dialog();
        ((android.widget.EditText) sms.findViewById(R.id.et_message)).setText("");
        sms.findViewById(R.id.btn_sendSms).performClick();
        assertEquals("Message is empty", Ui.toast());
    }

    @Test
    public void messageAllIsComingSoon() throws Exception {
        ACalendar calendar = calendar();
        // ll_msg1 on an event row only shows a toast.
        Ui.row(eventsOfThe9th(calendar), 0).findViewById(R.id.ll_msg1).performClick();
        assertEquals("Coming soon", Ui.toast());
    }
}
