/*
 * Robolectric tests of the admin notice list that the dashboard drawer opens. One test finds a
 * seeded notice's row and checks its date range and edit icon. The other inserts a notice into the
 * backend state and deletes it through its row's delete icon and the confirm dialog. It then
 * checks the toast and that the notice is gone from the store.
 */
package com.fenbevex.gocoaching.notice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.permissions.AdminSteps;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManageNoticeTest {

    @Test
    public void noticesAreListed() throws Exception {
        ManageNotice screen = AdminSteps.drawer(Ui.staff(), R.id.nav_add_notice);
        View row = Ui.row(screen.findViewById(R.id.rv_manageNotice), R.id.tv_message, "Institute closed on Republic Day");
        // The expected dates belong to the seeded notice. The row joins its start and end dates
        // with "To".
        assertEquals("Jan 20, 2026 To Jan 26, 2027", Ui.text(row, R.id.tv_dates));
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_edit).getVisibility());
    }

    @Test
    public void deleteNotice() throws Exception {
        // The notice is inserted before the screen opens, so the list's first load includes it.
        // The returned row carries the id the store gave it, which the last assertion looks up.
        JSONObject n = Ui.backend().state().insert("notices", new JSONObject().put("coaching_id", "1").put("muid", "1")
                .put("notice", "Old timetable").put("start_date", "2026-12-01").put("end_date", "2026-12-31").put("view_to", "User"));
        ManageNotice screen = AdminSteps.drawer(Ui.staff(), R.id.nav_add_notice);
        RecyclerView list = screen.findViewById(R.id.rv_manageNotice);
        Ui.row(list, R.id.tv_message, "Old timetable").findViewById(R.id.iv_delete).performClick();
        // The delete icon only opens the confirm dialog. The store loses the row once the positive
        // button is clicked.
        AdminSteps.confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Notice Deleted Successfully", Ui.waitToast());
        // An empty find result means no notice with that id is left.
        assertTrue(Ui.backend().state().find("notices", "id", n.getString("id")).isEmpty());
    }
}
