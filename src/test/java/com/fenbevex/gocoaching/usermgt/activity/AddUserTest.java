/*
 * Robolectric tests of adding, editing and validating staff users. `addScreen` reaches the add
 * form through the drawer's user-management item and its add menu, and `tick` checks group heads
 * in the permission tree. After a submit, each test reads the saved user from the backend by phone
 * or id and checks name, type, password and the permission string. In that string, groups are
 * joined by "~" and each group's flags follow its name. The first test also signs out and back in
 * as the new user to check that the drawer shows only what was granted.
 */
package com.fenbevex.gocoaching.usermgt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;
import com.fenbevex.gocoaching.permissions.AdminSteps;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddUserTest {

    private static AddUser addScreen(MainActivity main) throws Exception {
        UserManagment list = AdminSteps.drawer(main, R.id.nav_usermgt);
        return AdminSteps.menu(list, R.id.menu_addItem);
    }

    /** Ticks the head of each named permission group in the tree (its sub-permissions are then all granted). */
    private static void tick(AddUser screen, String... heads) throws Exception {
        RecyclerView tree = screen.findViewById(R.id.rv_permission);
        // The tree is awaited at 11 rows, one per group in the permission string: home, enrolment,
        // user, course, subcourse, batch, tax, report, sms, slider and member.
        Ui.waitRows(tree, 11);
        for (String head : heads) {
            ((CheckBox) Ui.row(tree, R.id.all_mem, head).findViewById(R.id.all_mem)).performClick();
        }
        Ui.layout(tree);
    }

    @Test
    public void addUserWithPermissionsWhoThenSeesOnlyThose() throws Exception {
        MainActivity admin = Ui.staff();
        AddUser screen = addScreen(admin);
        Ui.type(screen, R.id.et_uName, "Nisha Desk");
        Ui.type(screen, R.id.et_uPhone, "9876570100");
        Ui.type(screen, R.id.et_uEmail, "nisha@sunrise.test");
        Ui.type(screen, R.id.et_uPwd, "nisha123");
        Ui.type(screen, R.id.et_ucnfPwd, "nisha123");
        ((Spinner) screen.findViewById(R.id.sp_uType)).setSelection(2);
        tick(screen, "Home", "Course");
        screen.findViewById(R.id.btn_submit).performClick();

        // Submitting leaves for the user list, so the next started screen must be `UserManagment`.
        assertEquals(UserManagment.class.getName(), Waits.nextScreen(screen).getComponent().getClassName());
        assertEquals("User Added Successfully", Ui.toast());
        JSONObject user = Ui.backend().state().find("users", "phone_no", "9876570100").get(0);
        assertEquals("operator", user.getString("account_type"));
        // Ticked groups carry all-1 flags, as in course,1,1,1, while each unticked group is stored
        // as its name with a single 2, as in user,2.
        assertEquals("home,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1~enrolment,2~user,2~course,1,1,1~subcourse,2~batch,2"
                + "~tax,2~report,2~sms,2~slider,2~member,2", user.getString("permission"));

        // The admin is signed out before the new user signs in, so the drawer checked below
        // belongs to the new account.
        AdminSteps.logout(admin);
        MainActivity main = Ui.dashboard(Ui.signIn("9876570100", "nisha123"));
        Menu nav = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
        // Course was granted and is visible; user management and subcourse were not granted and
        // are hidden.
        assertTrue(nav.findItem(R.id.nav_crsemgt).isVisible());
        assertFalse(nav.findItem(R.id.nav_usermgt).isVisible());
        assertFalse(nav.findItem(R.id.nav_subcrsemgt).isVisible());
    }

    @Test
    public void editUserAndTheirPermissions() throws Exception {
        // The user starts with only the course group granted and every other group at 2.
        JSONObject user = Ui.backend().state().insert("users", new JSONObject().put("muid", "1").put("coaching_id", "1")
                .put("name", "Old Name").put("phone_no", "9876570101").put("email", "old@sunrise.test")
                .put("password", "old123").put("account_type", "operator").put("permission", "home,2~enrolment,2~user,2~"
                        + "course,1,1,1~subcourse,2~batch,2~tax,2~report,2~sms,2~slider,2~member,2"));
        UserManagment list = AdminSteps.drawer(Ui.staff(), R.id.nav_usermgt);
        // Editing starts from the row found by the text of its name column.
        Ui.row(list.findViewById(R.id.rv_manageUser), R.id.u_name, "Old Name").findViewById(R.id.iv_edit).performClick();
        AddUser screen = AdminSteps.open(list);
        // The form opens filled with the stored user's phone number.
        assertEquals("9876570101", Ui.text(screen.getWindow().getDecorView(), R.id.et_uPhone));
        Ui.type(screen, R.id.et_uName, "New Name");
        ((Spinner) screen.findViewById(R.id.sp_uType)).setSelection(1);
        tick(screen, "Subcourse");
        screen.findViewById(R.id.btn_submit).performClick();

        assertEquals(UserManagment.class.getName(), Waits.nextScreen(screen).getComponent().getClassName());
        JSONObject now = Ui.backend().state().find("users", "id", user.getString("id")).get(0);
        assertEquals("New Name", now.getString("name"));
        assertEquals("admin", now.getString("account_type"));
        // No password was typed during the edit, and the stored password stays as it was.
        assertEquals("old123", now.getString("password"));
        // Ticking Subcourse turns its entry from subcourse,2 into subcourse,1,1,1 while course
        // keeps the 1,1,1 it had; the full string is the failure message.
        assertTrue(now.getString("permission"), now.getString("permission").contains("~course,1,1,1~subcourse,1,1,1~batch,2~"));
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        AddUser screen = addScreen(Ui.staff());
        ((Spinner) screen.findViewById(R.id.sp_uType)).setSelection(2);
        Ui.type(screen, R.id.et_uPhone, "9876570102");
        screen.findViewById(R.id.btn_submit).performClick();
        // The refusal appears in a snackbar carrying the app's enter-name string.
        assertEquals(screen.getString(R.string.toast_enter_member_name), Ui.snackbar(screen));
        // Nothing is stored under the typed phone number.
        assertTrue(Ui.backend().state().find("users", "phone_no", "9876570102").isEmpty());
    }
}
