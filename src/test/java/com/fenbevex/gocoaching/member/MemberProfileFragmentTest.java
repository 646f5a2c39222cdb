/*
 * Robolectric tests of the member's profile tab, reached through profile, which waits for stored
 * profile data and for the change-password button. One test changes the password, checks the
 * backend, logs out through the confirm dialog and signs in with the new password. Its finally
 * block writes the original password back so other tests can still sign in. The other test shows
 * that mismatched entries are refused and the stored password stays as it was.
 */
package com.fenbevex.gocoaching.member;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.student.userlogin.activity.MemDash;
import com.fenbevex.gocoaching.window.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MemberProfileFragmentTest {

    /**
     * There are two waits. The first is for the "memprofiledata" preferences to hold a name; the
     * second is for the tab's views to exist after the tap.
     */
    static MemDash profile() throws Exception {
        MemDash d = MemberSteps.memDash();
        Waits.until("the member's profile", () -> !Ui.prefs("memprofiledata").getString("name", "").isEmpty());
        MemberSteps.tab(d, R.id.my_reminder);
        Waits.until("the profile tab", () -> d.findViewById(R.id.btn_changepwd) != null);
        return d;
    }

    @Test
    public void ownProfileAndChangeOfPassword() throws Exception {
        MemDash d = profile();
        View root = d.getWindow().getDecorView();
        assertEquals("S104", Ui.text(root, R.id.tv_mid));
        assertEquals("Sanjay Rao", Ui.text(root, R.id.tw_uName));
        assertEquals(MemberSteps.PHONE, Ui.text(root, R.id.tw_uMobile));
        try {
            Ui.type(d, R.id.et_newpwd, "sanjay-new");
            Ui.type(d, R.id.et_cnfpwd, "sanjay-new");
            ShadowToast.reset();
            d.findViewById(R.id.btn_changepwd).performClick();
            // The toasts are cleared just before the click, so the awaited toast is the one from
            // this update.
            assertEquals("Password updated successfully", Ui.waitToast());
            assertEquals("sanjay-new", Ui.backend().state().find("members", "id", "104").get(0).optString("password"));
            // Logged out as MemDash's own logout does, the member signs in again with the new password.
            d.onNavigationItemSelected(new RoboMenuItem(R.id.nav_logout));
            ((AlertDialog) Ui.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(LoginActivity.class.getName(), Waits.nextScreen(d).getComponent().getClassName());
            // After logout the saved member id in "memNDetails" is empty.
            assertEquals("", Ui.prefs("memNDetails").getString("id", ""));
            assertEquals(MemDash.class.getName(),
                    Ui.signIn(MemberSteps.PHONE, "sanjay-new").getComponent().getClassName());
        } finally {
            // This runs even if an assertion fails, so member 104 keeps the password that the
            // other member tests sign in with.
            Ui.backend().state().update("members", "104", new JSONObject().put("password", MemberSteps.PASSWORD));
        }
    }

    @Test
    public void mismatchedPasswordsAreRefused() throws Exception {
        MemDash d = profile();
        Ui.type(d, R.id.et_newpwd, "one-password");
        Ui.type(d, R.id.et_cnfpwd, "another-one");
        d.findViewById(R.id.btn_changepwd).performClick();
        assertEquals("Password do not match", Ui.toast());
        // The refusal happens before any update, so the stored password still equals the one in
        // the fixture.
        assertEquals(MemberSteps.PASSWORD, Ui.backend().state().find("members", "id", "104").get(0).optString("password"));
    }
}
