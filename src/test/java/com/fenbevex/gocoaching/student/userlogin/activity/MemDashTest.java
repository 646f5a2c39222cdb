/*
 * Drives the member dashboard. The first test signs in Sanjay Rao with phone and password and
 * walks the bottom navigation. It checks which fragment fills frame_container and that a member
 * device row is registered with the shadowed messaging token. It also checks that a messaging
 * topic is subscribed for each of his batches. The second test opens About from the drawer, then
 * logs out through the confirm dialog and checks that the stored member id is gone. shown polls
 * the fragment manager, because fragments are swapped in after the call returns.
 */
package com.fenbevex.gocoaching.student.userlogin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.about.AboutUsMem;
import com.fenbevex.gocoaching.member.MemberAttendanceFragment;
import com.fenbevex.gocoaching.member.MemberInvoiceFragment;
import com.fenbevex.gocoaching.member.MemberProfileFragment;
import com.fenbevex.gocoaching.window.LoginActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import backend.State;
import firebase.ShadowFirebaseInstanceId;
import firebase.ShadowFirebaseMessaging;

/** The member's home after the member signs in (seeded members Ravi Kumar, id 1, and Sanjay Rao, id 104). */
@RunWith(RobolectricTestRunner.class)
public class MemDashTest {

    @Test
    public void memberHomeFragmentsBatchTopicsAndDeviceUpdate() throws Exception {
        // Sanjay Rao (row 104): his own batch 2, and invoices in batches 1 and 2. Earlier tests' topics are dropped.
        ShadowFirebaseMessaging.reset();
        // Ui.signIn gives the intent for those credentials, and setup runs the activity up to
        // resumed.
        MemDash memDash = Robolectric.buildActivity(MemDash.class, Ui.signIn("9876501104", "pass104")).setup().get();
        // The invoices fragment is the first one shown, before any navigation item is chosen.
        shown(memDash, MemberInvoiceFragment.class);
        BottomNavigationView bar = memDash.findViewById(R.id.bnavigation);
        // The item ids do not match the fragments they show: my_reminder brings up the profile,
        // my_measurement the attendance. These assertions pin that mapping.
        bar.setSelectedItemId(R.id.my_reminder);
        shown(memDash, MemberProfileFragment.class);
        bar.setSelectedItemId(R.id.my_measurement);
        shown(memDash, MemberAttendanceFragment.class);

        State state = Ui.backend().state();
        // Registration happens in the background. Rows are filtered by type "member" because the
        // same user_id can hold devices of another type.
        Waits.until("the member's device", () -> state.find("devices", "user_id", "104").stream()
                .anyMatch(d -> "member".equals(d.optString("type"))));
        JSONObject device = state.find("devices", "user_id", "104").stream()
                .filter(d -> "member".equals(d.optString("type"))).findFirst().get();
        assertTrue(device.getString("version").startsWith("App Version : 1.0 Device : "));
        // The token is "fcm-" plus the id that ShadowFirebaseInstanceId hands out.
        assertEquals("fcm-" + ShadowFirebaseInstanceId.id(), device.getString("token"));

        // One messaging topic per batch of the member, as mem_batchs.php names them.
        Waits.until("the topics batch_1 and batch_2",
                () -> ShadowFirebaseMessaging.topics().containsAll(Arrays.asList("batch_1", "batch_2")));
    }

    @Test
    public void aboutAndLogout() throws Exception {
        MemDash memDash = Robolectric.buildActivity(MemDash.class, Ui.member()).setup().get();
        // Calls the drawer's handler directly with a RoboMenuItem instead of opening the drawer.
        memDash.onNavigationItemSelected(new RoboMenuItem(R.id.nav_aboutus));
        Intent toAbout = Waits.nextScreen(memDash);
        assertEquals(AboutUsMem.class.getName(), toAbout.getComponent().getClassName());
        AboutUsMem about = Robolectric.buildActivity(AboutUsMem.class, toAbout).setup().get();
        assertEquals("Version 1.0", Ui.text(about.getWindow().getDecorView(), R.id.tv_mem_about_version));

        memDash.onNavigationItemSelected(new RoboMenuItem(R.id.nav_logout));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), Waits.nextScreen(memDash).getComponent().getClassName());
        // Logging out empties the member's id in "memNDetails".
        assertEquals("", Ui.prefs("memNDetails").getString("id", ""));
    }

    /**
     * Waits, labelled with the fragment's simple name, until the fragment in frame_container is an
     * instance of page.
     */
    static void shown(MemDash memDash, Class<? extends Fragment> page) throws Exception {
        Waits.until(page.getSimpleName(), () -> page.isInstance(memDash.getSupportFragmentManager().findFragmentById(R.id.frame_container)));
    }
}
