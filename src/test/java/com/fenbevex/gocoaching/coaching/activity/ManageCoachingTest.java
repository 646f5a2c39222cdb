/*
 * Robolectric tests for the institutes list opened from the drawer. They cover the name, address
 * and expiry shown for seeded rows, making a row the active institute, and deleting an institute
 * through its popup and a confirm dialog. Choosing the active institute is checked twice: in the
 * selectedGym preferences and in the dashboard title that is built from the next started Intent.
 * The delete test creates its own row, so the seeded rows used by the other tests survive.
 */
package com.fenbevex.gocoaching.coaching.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;
import com.fenbevex.gocoaching.permissions.AdminSteps;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManageCoachingTest {

    /**
     * The list's RecyclerView, shared by the tests below.
     */
    private static RecyclerView list(ManageCoaching screen) {
        return screen.findViewById(R.id.rv_manageGymRv);
    }

    @Test
    public void institutesAreListedWithTheirExpiry() throws Exception {
        ManageCoaching screen = AdminSteps.drawer(Ui.staff(), R.id.nav_managegym);
        // A seeded row found by its label of name plus (C-id).
        View row = Ui.row(list(screen), R.id.tv_gymname, "Sunrise Annexe (C-700)");
        assertEquals("5 Hill Road, Aundh", Ui.text(row, R.id.tv_address));
        // Past expiries are shown with an "Expired On:" prefix and a month-day-year date.
        assertEquals("Expired On:Mar 31, 2026", Ui.text(row, R.id.tv_planExp));
    }

    @Test
    public void selectTheActiveInstitute() throws Exception {
        ManageCoaching screen = AdminSteps.drawer(Ui.staff(), R.id.nav_managegym);
        // Tapping a row's radio button selects that institute and moves on to the dashboard.
        Ui.row(list(screen), R.id.tv_gymname, "Sunrise Junior (C-701)").findViewById(R.id.rb_select).performClick();
        // Robolectric only records the started Intent, so the dashboard is built from it here in
        // order to read its title.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Waits.nextScreen(screen)).setup().get();
        assertEquals("701", Ui.prefs("selectedGym").getString("gymId", ""));
        assertEquals("Sunrise Junior", ((TextView) main.findViewById(R.id.top_txtview)).getText().toString());
    }

    @Test
    public void deleteInstitute() throws Exception {
        // Its own row, so deleting it leaves the seeded institutes in place.
        JSONObject c = AdminSteps.coaching("Closing Branch", "2026-05-01");
        ManageCoaching screen = AdminSteps.drawer(Ui.staff(), R.id.nav_managegym);
        View row = Ui.row(list(screen), R.id.tv_gymname, "Closing Branch (C-" + c.getString("id") + ")");
        AdminSteps.popup(row.findViewById(R.id.action_address), R.id.rl_delete);
        // The confirm dialog names the institute. Pressing its positive button sends the delete.
        assertEquals("Do You want to delete 'Closing Branch' ?", AdminSteps.confirm(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Coaching Deleted Successfully", Ui.waitToast());
        // The row is gone from the backend state, so no cleanup is needed.
        assertTrue(Ui.backend().state().find("coachings", "id", c.getString("id")).isEmpty());
    }
}
