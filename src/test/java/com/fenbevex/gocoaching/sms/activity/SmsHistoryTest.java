/*
 * Checks that the SMS history screen, opened from the drawer as staff, pages through logged
 * messages. logged() writes message rows straight into the backend state. The test waits for the
 * first 20 rows and checks the newest entry. It then waits until the adapter holds every row
 * logged for coaching 1.
 */
package com.fenbevex.gocoaching.sms.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.attendance.activity.Drawer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmsHistoryTest {

    /** Messages as send_sms.php logs them (the test's own rows), so the history runs past one page. */
    static void logged(String table, int count, String text) throws Exception {
        // i starts at 1, so the mobile suffix runs from 11 upward: for i = 22 it is "98765001" +
        // 32 = "9876500132". 1 + i % 9 stays between 1 and 9, so the "0" prefix always gives a
        // two-digit day.
        for (int i = 1; i <= count; i++) {
            Ui.backend().state().insert(table, new JSONObject().put("coaching_id", "1").put("mobile_no", "98765001" + (10 + i))
                    .put("message", text + " " + i).put("no_of_msg", "1").put("log_by", "1").put("type", "birthday")
                    .put("date_time", "2026-12-0" + (1 + i % 9) + " 10:00:00"));
        }
    }

    @Test
    public void smsHistoryPaged() throws Exception {
        logged("sms_log", 22, "Fee reminder");
        // The total is counted from the state rather than assumed to be 22, so any rows already
        // logged for coaching 1 are part of the expected count.
        int all = Ui.backend().state().find("sms_log", "coaching_id", "1").size();
        Intent intent = Drawer.open(Ui.staff(), R.id.nav_smshistory);
        SmsHistory screen = Robolectric.buildActivity(SmsHistory.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_smshistory);
        Ui.waitRows(list, 20);
        // Row 0 shows the last message inserted, the 22nd, whose mobile number is traced in
        // logged().
        assertEquals("Fee reminder 22", Ui.text(Ui.row(list, 0), R.id.tv_SmsMessage));
        assertEquals("Mob: 9876500132", Ui.text(Ui.row(list, 0), R.id.tv_smsMobile));

        // The end of the first page is in view: after the loading row, the next page follows.
        Waits.until("page 2", () -> {
            // The list is laid out again on every poll, so the adapter count is read after rows
            // added since the last pass have been bound.
            Ui.layout(list);
            return list.getAdapter().getItemCount() == all;
        });
        // Index 21 holds the first message inserted, so the second page arrived in the same order
        // as the first.
        assertEquals("Fee reminder 1", Ui.text(Ui.row(list, 21), R.id.tv_SmsMessage));
    }
}
