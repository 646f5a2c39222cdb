/*
 * Compares the notification screen's titles with the backend state, for both ways into it. Each
 * test picks the drawer's notification item. shown then checks the started intent, builds
 * NNotification from it, waits for the expected number of rows and reads each row's title. titles
 * builds the expected list in the store's order, so the order must match as well as the contents.
 */
package com.fenbevex.gocoaching.notification.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;
import com.fenbevex.gocoaching.student.userlogin.activity.MemDash;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The notification list, for staff (drawer) and for a member (MemDash drawer). */
@RunWith(RobolectricTestRunner.class)
public class NNotificationTest {

    @Test
    public void staffListTheInstitutesNotifications() throws Exception {
        MainActivity main = Ui.staff();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_notification));
        // An empty member id keeps only the notifications with no stu_id, the ones for everyone.
        List<String> expected = titles("");
        assertEquals(expected, shown(Waits.nextScreen(main), expected.size()));
    }

    @Test
    public void aMemberListsTheirNotificationsToo() throws Exception {
        MemDash memDash = Robolectric.buildActivity(MemDash.class, Ui.member()).setup().get();
        memDash.onNavigationItemSelected(new RoboMenuItem(R.id.nav_notification));
        // Member "1" also gets the notifications addressed to stu_id 1.
        List<String> expected = titles("1");
        assertEquals(expected, shown(Waits.nextScreen(memDash), expected.size()));
    }

    /** The titles the stand-in holds for institute 1: those for everyone, and those for this member. */
    static List<String> titles(String memberId) {
        List<String> out = new ArrayList<>();
        for (JSONObject n : Ui.backend().state().find("notifications", "coaching_id", "1")) {
            // With memberId "1", a row with an empty stu_id is kept, a row with stu_id 1 is kept,
            // and a row with stu_id 2 is dropped.
            if (n.optString("stu_id").isEmpty() || n.optString("stu_id").equals(memberId)) {
                out.add(n.optString("title"));
            }
        }
        return out;
    }

    static List<String> shown(Intent toList, int rows) throws Exception {
        // Fails early if the drawer started some screen other than NNotification.
        assertEquals(NNotification.class.getName(), toList.getComponent().getClassName());
        NNotification list = Robolectric.buildActivity(NNotification.class, toList).setup().get();
        RecyclerView view = list.findViewById(R.id.blog_rec_view);
        // Blocks until the recycler holds the given number of rows, so the loop below reads a full
        // list.
        Ui.waitRows(view, rows);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getItemCount(); i++) {
            View row = Ui.row(view, i);
            out.add(Ui.text(row, R.id.tv_notification_title));
        }
        return out;
    }
}
