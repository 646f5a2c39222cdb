/*
 * Robolectric tests of the organisation directory screen. Each test signs the seeded staff user in
 * and then builds AllOrganisation directly. It waits on the backend's replies for rows, then
 * checks paging to a second page, the call button, search, and a second search sent before the
 * first has answered.
 */
package com.fenbevex.gocoaching.allOrg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reached from the drawer only on a paid plan, which the stand-in never reports: started behind that check. */
@RunWith(RobolectricTestRunner.class)
public class AllOrganisationTest {

    private static AllOrganisation open() throws Exception {
        // Ui.staff is called only for its side effects, the sign-in and preferences the app
        // writes; the returned dashboard is dropped.
        Ui.staff();
        return Robolectric.buildActivity(AllOrganisation.class,
                new Intent(RuntimeEnvironment.getApplication(), AllOrganisation.class)).setup().get();
    }

    @Test
    public void browseAndPageTheDirectoryThenCallOne() throws Exception {
        AllOrganisation screen = open();
        RecyclerView list = screen.findViewById(R.id.rv_allOrg);
        // The first page holds ten rows, so row 0 is read only once all ten have arrived.
        Ui.waitRows(list, 10);
        assertEquals("Sunrise Coaching", Ui.text(Ui.row(list, 0), R.id.lib_name));
        // Scrolling to the end of the first ten loads the next page.
        Ui.row(list, R.id.lib_name, "Mysore Study Circle").findViewById(R.id.iv_view_lib).performClick();
        // Ui.row waits until the wanted row is bound, which takes the second page. The tap then
        // starts an ACTION_VIEW intent with a tel: URI, read from the application's queue of
        // started activities.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:9876570719", call.getDataString());
    }

    @Test
    public void searchTheDirectory() throws Exception {
        AllOrganisation screen = open();
        RecyclerView list = screen.findViewById(R.id.rv_allOrg);
        Ui.waitRows(list, 10);
        // The search field is opened from the menu before any text is typed.
        shadowOf(screen).clickMenuItem(R.id.menu_searchmember);
        EditText search = screen.findViewById(R.id.etsearch);
        search.setText("kochi");
        // The editor action stands for the keyboard's search key, which submits the query.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Exactly one row is required, so the unfiltered ten rows still showing do not pass.
        Waits.until("the search result", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("Kochi Study Circle", Ui.text(Ui.row(list, 0), R.id.lib_name));
    }

    @Test
    public void aSearchShowsOnlyItsOwnMatches() throws Exception {
        AllOrganisation screen = open();
        RecyclerView list = screen.findViewById(R.id.rv_allOrg);
        shadowOf(screen).clickMenuItem(R.id.menu_searchmember);
        EditText search = screen.findViewById(R.id.etsearch);
        // A second search before the first has come back; its ten matches reach the end of the list.
        search.setText("Sunrise");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        search.setText("Study Circle");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Ui.row(list, R.id.lib_name, "Kochi Study Circle");
        // Waits.until calls the condition once per 20 ms looper step. It turns true on the 251st
        // call, giving about 250 × 20 ms = 5 s of looper time for a late reply or a next page to
        // land.
        int[] ticks = {0};
        Waits.until("time for a next page", () -> ++ticks[0] > 250);
        // Exactly ten rows, all ending in the second query's words, means neither the first
        // search's rows nor a further page were added.
        assertEquals(10, list.getAdapter().getItemCount());
        for (int i = 0; i < 10; i++) {
            assertTrue(Ui.text(Ui.row(list, i), R.id.lib_name).endsWith("Study Circle"));
        }
    }
}
