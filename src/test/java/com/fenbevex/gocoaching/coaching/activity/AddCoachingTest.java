/*
 * Robolectric tests for the screen that adds or edits an institute, driven as a signed-in staff
 * user, with each result checked against the backend's stored rows. `addScreen` reaches the add
 * form through the drawer's manage entry and its add menu. It returns only after the country and
 * currency spinners hold their defaults, because the tests rely on those preloaded values. Tests
 * that create an institute delete its row at the end, so the seeded rows that other tests look up
 * stay as they were.
 */
package com.fenbevex.gocoaching.coaching.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;
import com.fenbevex.gocoaching.permissions.AdminSteps;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddCoachingTest {

    /**
     * Opens the add form and waits for both spinners. Both conditions must hold at once, since the
     * two lists may load at different moments.
     */
    private static AddCoaching addScreen() throws Exception {
        AddCoaching screen = AdminSteps.menu(AdminSteps.drawer(Ui.staff(), R.id.nav_managegym), R.id.menu_adduser);
        Waits.until("countries and currencies", () -> "Rupees".equals(
                ((Spinner) screen.findViewById(R.id.sp_ucurrency)).getSelectedItem())
                && "India".equals(((Spinner) screen.findViewById(R.id.sp_ucountry)).getSelectedItem()));
        return screen;
    }

    @Test
    public void addInstitute() throws Exception {
        AddCoaching screen = addScreen();
        Ui.type(screen, R.id.et_orgName, "Sunrise Kids");
        Ui.type(screen, R.id.et_orgAddress, "3 School Lane");
        Ui.type(screen, R.id.et_orgcity, "Pune");
        Ui.type(screen, R.id.et_orgstate, "Maharashtra");
        // After this choice the stored org_type is asserted to be business below.
        screen.findViewById(R.id.rb_medium).performClick();
        // The image picker opened and left without a picture: no logo.
        screen.findViewById(R.id.upload_img).performClick();
        // Submitting a valid form leaves for the dashboard, which the next assertion reads from
        // the started Intent.
        screen.findViewById(R.id.btn_submit).performClick();

        assertEquals(MainActivity.class.getName(), Waits.nextScreen(screen).getComponent().getClassName());
        JSONObject c = Ui.backend().state().find("coachings", "name", "Sunrise Kids").get(0);
        // No picture came back from the picker, so the stored logo is an empty string rather than
        // a missing field.
        assertEquals("", c.getString("logo"));
        assertEquals("business", c.getString("org_type"));
        assertEquals("Rupees", c.getString("currency"));
        // No phone is typed on this form, so the stored value must be filled in from outside the
        // typed fields.
        assertEquals("9876500001", c.getString("phone"));
        // Saving also makes the new institute the selected one in the selectedGym preferences,
        // keyed by the backend's generated id.
        assertEquals(c.getString("id"), Ui.prefs("selectedGym").getString("gymId", ""));
        // Cleanup, so later tests do not find this institute in the list.
        Ui.backend().state().delete("coachings", c.getString("id"));
    }

    @Test
    public void editInstitute() throws Exception {
        // Creates a fresh institute row with a name and an expiry, so the edit never touches
        // seeded data.
        JSONObject c = AdminSteps.coaching("Old Branch", "2026-05-01");
        ManageCoaching list = AdminSteps.drawer(Ui.staff(), R.id.nav_managegym);
        // List rows label each institute as its name followed by its id in the form (C-id).
        View row = Ui.row(list.findViewById(R.id.rv_manageGymRv), R.id.tv_gymname, "Old Branch (C-" + c.getString("id") + ")");
        // Opens the row's action popup and picks its edit entry.
        AdminSteps.popup(row.findViewById(R.id.action_address), R.id.rl_edit);
        // Returns the add/edit screen that the list started, now in edit mode.
        AddCoaching screen = AdminSteps.open(list);
        Waits.until("the currency", () -> "Rupees".equals(((Spinner) screen.findViewById(R.id.sp_ucurrency)).getSelectedItem()));
        // The form opens prefilled from the stored row, so untouched fields keep their old values.
        assertEquals("1 Test Road", Ui.text(screen.getWindow().getDecorView(), R.id.et_orgAddress));
        Ui.type(screen, R.id.et_orgName, "New Branch");
        Ui.type(screen, R.id.et_orgcity, "Mumbai");
        screen.findViewById(R.id.btn_submit).performClick();

        // After an edit the app goes back to the list, unlike an add, which goes to the dashboard.
        assertEquals(ManageCoaching.class.getName(), Waits.nextScreen(screen).getComponent().getClassName());
        JSONObject now = Ui.backend().state().find("coachings", "id", c.getString("id")).get(0);
        assertEquals("New Branch", now.getString("name"));
        assertEquals("Mumbai", now.getString("city"));
        // The expiry is not on the form, so saving must leave it unchanged.
        assertEquals("2026-05-01", now.getString("expiry_date"));
        Ui.backend().state().delete("coachings", c.getString("id"));
    }

    @Test
    public void callForABiggerPlan() throws Exception {
        AddCoaching screen = addScreen();
        // The larger-plan link opens a contact dialog. Its submit button starts a view Intent on a
        // tel: URI rather than a dial action.
        screen.findViewById(R.id.tv_morestudents).performClick();
        Dialog contact = Ui.dialog();
        contact.findViewById(R.id.submit).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:5550100100", call.getDataString());
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        AddCoaching screen = addScreen();
        Ui.type(screen, R.id.et_orgAddress, "3 School Lane");
        screen.findViewById(R.id.btn_submit).performClick();
        // The address alone is not enough. An empty name stops the submit with this snackbar, and
        // no screen change follows.
        assertEquals("Enter Coaching Name", Ui.snackbar(screen));
    }
}
