/*
 * Edits the signed-in staff member's own profile through ProfileActivity. Each test checks the
 * screen's toasts and the backend users row with id 300. open signs in with that account's phone
 * and password, taps the drawer header and builds the profile activity from the started intent.
 * Each test writes the seeded name or password back after its checks.
 */
package com.fenbevex.gocoaching.profile;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.State;

/** The staff member's own profile (reached from the drawer header), on the Lotus Academy account (id 300). */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Test
    public void editTheProfile() throws Exception {
        ProfileActivity profile = open();
        assertEquals("Kiran Rao", Ui.text(profile.getWindow().getDecorView(), R.id.et_name));
        Ui.type(profile, R.id.et_name, "Kiran S. Rao");
        // Clears earlier toasts, so waitToast returns the one this save produces.
        ShadowToast.reset();
        profile.findViewById(R.id.btn_save).performClick();

        assertEquals("Profile updated successfully", Ui.waitToast());
        // The saved name reaches the store's users row.
        assertEquals("Kiran S. Rao", Ui.backend().state().find("users", "id", "300").get(0).getString("name"));
        // Saving also updates the cached name in the appSession preferences.
        assertEquals("Kiran S. Rao", Ui.prefs("appSession").getString("name", ""));
        // Puts the seeded name back for the other tests.
        Ui.backend().state().update("users", "300", new JSONObject().put("name", "Kiran Rao"));
    }

    @Test
    public void changeThePassword() throws Exception {
        ProfileActivity profile = open();
        profile.findViewById(R.id.tv_changePassword).performClick();
        // Tapping the change-password link reveals the cv4 card that holds the password fields.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.cv4).getVisibility());
        Ui.type(profile, R.id.et_newpwd, "kiran456");
        Ui.type(profile, R.id.et_cnfpwd, "kiran465");
        // The new and confirm values differ, so the mismatch toast is expected.
        profile.findViewById(R.id.btn_changepwd).performClick();
        assertEquals("Password do not match", Ui.toast());

        State state = Ui.backend().state();
        try {
            // Retyping the confirmation to match the new password lets the update go ahead.
            Ui.type(profile, R.id.et_cnfpwd, "kiran456");
            ShadowToast.reset();
            profile.findViewById(R.id.btn_changepwd).performClick();
            assertEquals("Password updated successfully", Ui.waitToast());
            assertEquals("kiran456", state.find("users", "id", "300").get(0).getString("password"));
            // After a successful change the password card is hidden again.
            assertEquals(View.GONE, profile.findViewById(R.id.cv4).getVisibility());
        } finally {
            // Restores kiran123 even if an assertion failed, since open signs in with that
            // password.
            state.update("users", "300", new JSONObject().put("password", "kiran123"));
        }
    }

    /** Signs in as the Lotus Academy admin and taps the drawer header. */
    static ProfileActivity open() throws Exception {
        // Signs in with the account's phone and password and builds the dashboard from the result.
        MainActivity main = Ui.dashboard(Ui.signIn("9876530001", "kiran123"));
        android.view.View header = ((com.google.android.material.navigation.NavigationView)
                main.findViewById(R.id.navigation_view)).getHeaderView(0);
        header.findViewById(R.id.rluserProfile_nav).performClick();
        Intent toProfile = Waits.nextScreen(main);
        // Fails early if the header tap started some screen other than ProfileActivity.
        assertEquals(ProfileActivity.class.getName(), toProfile.getComponent().getClassName());
        return Robolectric.buildActivity(ProfileActivity.class, toProfile).setup().get();
    }
}
