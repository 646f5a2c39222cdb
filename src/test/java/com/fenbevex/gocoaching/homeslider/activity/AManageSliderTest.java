/*
 * Drives the slider settings screen as staff. It covers the own and default slider lists, the two
 * checkboxes that choose which set the dashboard uses, and hiding, showing and deleting a slider
 * through the row icons. The chosen set is stored as "mng" or "def" under sliderType in the
 * appDash prefs. Each row action is checked in the backend, polled until the change arrives, and a
 * row a test inserts is removed again by id or by the delete itself.
 */
package com.fenbevex.gocoaching.homeslider.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.permissions.AdminSteps;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Started with the Intent of the dashboard's slider settings icon (no extras). */
@RunWith(RobolectricTestRunner.class)
public class AManageSliderTest {

    /**
     * Resets the snackbar state after signing in, so the snackbar a test reads is the one its own
     * action raised.
     */
    private static AManageSlider open() throws Exception {
        Ui.staff();
        Ui.freshSnackbars();
        return Robolectric.buildActivity(AManageSlider.class,
                new Intent(RuntimeEnvironment.getApplication(), AManageSlider.class)).setup().get();
    }

    /**
     * Inserts a slider for coaching "1" with no picture; status "1" means shown and "0" hidden, as
     * the hide test checks.
     */
    private static JSONObject slider(String name, String status) throws Exception {
        return Ui.backend().state().insert("sliders", new JSONObject().put("coaching_id", "1").put("name", name)
                .put("heading", "h").put("heading1", "h1").put("image", "").put("status", status));
    }

    @Test
    public void ownAndDefaultSlidersAreListedAndTheSetIsChosen() throws Exception {
        AManageSlider screen = open();
        // "Welcome" is the seeded own slider, listed with the status "Showing".
        View own = Ui.row(screen.findViewById(R.id.rv_manageslider), R.id.slider_name, "Welcome");
        assertEquals("Showing", Ui.text(own, R.id.tv_status));
        Ui.row(screen.findViewById(R.id.rv_defaultslider), R.id.slider_name, "Default Three");
        CheckBox mine = screen.findViewById(R.id.chk_manageslider);
        // Clicked only when unchecked, since a click on a checked box would toggle it off; the
        // starting state depends on the prefs already stored.
        if (!mine.isChecked()) {
            mine.performClick();
        }
        assertEquals("mng", Ui.prefs("appDash").getString("sliderType", ""));
        screen.findViewById(R.id.chk_defslider).performClick();
        assertEquals("def", Ui.prefs("appDash").getString("sliderType", ""));
        // Checking the default set unchecks the own one, so the two boxes work as a choice of one.
        assertFalse(mine.isChecked());
    }

    @Test
    public void hideAndShowSlider() throws Exception {
        JSONObject s = slider("Summer Camp", "1");
        AManageSlider screen = open();
        RecyclerView list = screen.findViewById(R.id.rv_manageslider);
        Ui.row(list, R.id.slider_name, "Summer Camp").findViewById(R.id.iv_hide).performClick();
        // Polls the backend until the status turns "0".
        Waits.until("the slider hidden", () -> "0".equals(Ui.backend().state().find("sliders", "id", s.optString("id")).get(0).optString("status")));
        // Then waits for the list to bind that row again with "Hidden"; rowNow returns null while
        // the row is absent, so the check guards against null first.
        Waits.until("the status", () -> AdminSteps.rowNow(list, "Summer Camp") != null && "Hidden".equals(Ui.text(AdminSteps.rowNow(list, "Summer Camp"), R.id.tv_status)));
        // The rebound row now offers the show icon, which sets the status back to "1".
        AdminSteps.rowNow(list, "Summer Camp").findViewById(R.id.iv_show).performClick();
        Waits.until("the slider shown", () -> "1".equals(Ui.backend().state().find("sliders", "id", s.optString("id")).get(0).optString("status")));
        Ui.backend().state().delete("sliders", s.getString("id"));
    }

    @Test
    public void deleteSlider() throws Exception {
        JSONObject s = slider("Old Offer", "1");
        AManageSlider screen = open();
        Ui.row(screen.findViewById(R.id.rv_manageslider), R.id.slider_name, "Old Offer").findViewById(R.id.iv_delete).performClick();
        // The delete removes the row itself, so no cleanup follows; the wait ends once no row with
        // that id remains.
        Waits.until("the slider deleted", () -> Ui.backend().state().find("sliders", "id", s.optString("id")).isEmpty());
        // Requires only that some snackbar text was shown, not any particular wording.
        assertTrue(Ui.snackbar(screen).length() > 0);
    }
}
