/*
 * Checks the notice list that a staff user opens from the dashboard's notice icon. The test seeds
 * a notice that starts tomorrow and waits for the dashboard's notice ticker to show. It then
 * clicks the icon, builds the next screen and collects the ListView's items as strings. Those
 * strings show which notices are listed, by audience and by start date. The seeded notice is
 * removed from the backend state before the last check.
 */
package com.fenbevex.gocoaching.notice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;
import com.fenbevex.gocoaching.permissions.AdminSteps;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewNoticeTest {

    @Test
    public void viewTheNoticesFromTheDashboardsNoticeIcon() throws Exception {
        // LocalDate.toString gives the yyyy-MM-dd form the store uses. Adding one day keeps the
        // notice one day ahead, whenever the test runs.
        String tomorrow = LocalDate.now().plusDays(1).toString();
        JSONObject ahead = Ui.backend().state().insert("notices", new JSONObject().put("coaching_id", "1").put("muid", "1")
                .put("notice", "Timetable from tomorrow").put("start_date", tomorrow).put("end_date", "2099-12-31")
                .put("view_to", "Both"));
        MainActivity main = Ui.staff();
        // Polls until the ticker row is visible, so the click below comes after the dashboard has
        // shown its notices.
        Waits.until("the notice ticker", () -> main.findViewById(R.id.ll_notice).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.iv_view_notice).performClick();
        ViewNotice screen = AdminSteps.open(main);
        ListView list = screen.findViewById(R.id.lv_notice);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // String.valueOf turns each adapter item into text, so the checks compare notice
            // messages.
            shown.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        // Staff see the notices for users or both, not those for members only.
        assertTrue(shown.contains("Institute closed on Republic Day"));
        assertTrue(!shown.contains("Fee for the new term is due"));
        // A notice that starts tomorrow is not shown yet, on the ticker or here.
        assertTrue(!shown.contains("Timetable from tomorrow"));
        assertTrue(!Ui.text(main.getWindow().getDecorView(), R.id.tv_notice).contains("Timetable from tomorrow"));
        // Removes the future notice from the store once the checks that needed it are done.
        Ui.backend().state().delete("notices", ahead.getString("id"));
        // The empty-list message stays hidden because the list holds notices.
        assertEquals(View.GONE, screen.findViewById(R.id.tv_no_notice).getVisibility());
    }
}
