/*
 * Runs the daily reminder alarm by hand and checks the three notifications it posts. The test
 * inserts a member whose birthday, anniversary and due date all fall today. It then opens the
 * staff dashboard so that the alarm is scheduled, and sends the scheduled alarm's intent as a
 * broadcast. count derives the expected numbers from the store, so other members with the same
 * dates are included. check compares each notification's title, and the screen and extra of its
 * last saved intent. The inserted member is deleted in finally.
 */
package com.fenbevex.gocoaching.notify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.student.activity.DueAmountReminder;
import com.fenbevex.gocoaching.student.activity.StudentManagment;

import java.time.LocalDate;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.State;

/** The daily reminders of the alarm that MainActivity sets: birthdays, anniversaries, due dates. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    @Test
    public void dailyRemindersOpenTheirLists() throws Exception {
        State state = Ui.backend().state();
        String today = LocalDate.now().toString();
        // today.substring(4) is the "-MM-dd" part. So "2010" plus that suffix is today's month and
        // day in another year, as a birthday would be.
        JSONObject member = state.insert("members", new JSONObject().put("mem_id", "M-ALARM-1").put("muid", "1")
                .put("coaching_id", "1").put("member_name", "Alarm Test").put("cell_phone", "9876530099")
                .put("type", "live").put("dob", "2010" + today.substring(4)).put("anniversary", "2015" + today.substring(4))
                .put("due_date", today).put("due_amount", "300").put("start_date", "2026-01-05")
                .put("expiry_date", LocalDate.now().plusYears(1).toString()));
        try {
            // Opening the dashboard is what schedules the alarm read below.
            Ui.staff();
            Application app = RuntimeEnvironment.getApplication();
            AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            // Unwraps the PendingIntent of the next scheduled alarm into the Intent it would
            // broadcast.
            Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
            // Broadcasting that Intent directly plays the alarm's firing without waiting for its
            // time.
            app.sendBroadcast(alarm);

            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Three notifications are expected: birthdays, anniversaries and due dates.
            Waits.until("the reminders", () -> shadowOf(manager).size() == 3);
            // The receiver records today's date under "Notified" in the appSession preferences.
            assertEquals(today, Ui.prefs("appSession").getString("Notified", ""));
            // The ids 5, 55 and 555 are the ones the birthday, anniversary and due-date reminders
            // are posted under.
            check(shadowOf(manager).getNotification(5),
                    "Today " + count(state, "dob", today.substring(4)) + " Member have Birthday", StudentManagment.class, "type", "birthday");
            check(shadowOf(manager).getNotification(55),
                    "Today " + count(state, "anniversary", today.substring(4)) + " Member have Anniversary", StudentManagment.class, "type", "anni");
            check(shadowOf(manager).getNotification(555),
                    "Today " + count(state, "due_date", today) + " Member have Due Dates", DueAmountReminder.class, "filter", "today");
        } finally {
            state.delete("members", member.getString("id"));
        }
    }

    static long count(State state, String field, String ending) {
        // Matches on the end of the field. For dob and anniversary the ending is "-MM-dd", so any
        // year counts. For due_date it is the whole date, so only today matches.
        return state.find("members", "coaching_id", "1").stream().filter(m -> m.optString(field).endsWith(ending)).count();
    }

    static void check(Notification n, String text, Class<?> screen, String extra, String value) {
        assertEquals(text, shadowOf(n).getContentTitle().toString());
        List<Intent> opened = java.util.Arrays.asList(shadowOf(n.contentIntent).getSavedIntents());
        // Only the last intent of the pending intent's saved stack is checked, the screen a tap
        // ends on.
        Intent last = opened.get(opened.size() - 1);
        assertEquals(screen.getName(), last.getComponent().getClassName());
        assertEquals(value, last.getStringExtra(extra));
    }
}
