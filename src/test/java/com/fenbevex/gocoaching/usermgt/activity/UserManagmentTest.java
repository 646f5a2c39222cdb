/*
 * Robolectric tests of the staff user list, reached through the drawer after `Ui.staff`. One test
 * reads a listed operator's row for type, mobile, course checkbox and edit icon. The other inserts
 * a user and deletes it through its row and confirm dialog, then checks the dialog message, the
 * toast, the backend and the reloaded list.
 */
package com.fenbevex.gocoaching.usermgt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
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
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserManagmentTest {

    @Test
    public void staffUsersAreListedWithTheirModules() throws Exception {
        UserManagment screen = AdminSteps.drawer(Ui.staff(), R.id.nav_usermgt);
        // The row is found by the text in its name column.
        View row = Ui.row(screen.findViewById(R.id.rv_manageUser), R.id.u_name, "Kiran Operator");
        assertEquals("operator", Ui.text(row, R.id.u_type));
        assertEquals("9876570001", Ui.text(row, R.id.u_mobile));
        // The operator's granted course module shows as a ticked checkbox in the row.
        assertTrue(((CheckBox) row.findViewById(R.id.chk_course)).isChecked());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_edit).getVisibility());
    }

    @Test
    public void deleteUser() throws Exception {
        JSONObject user = Ui.backend().state().insert("users", new JSONObject().put("muid", "1").put("coaching_id", "1")
                .put("name", "Leaving Clerk").put("phone_no", "9876570009").put("email", "leaving@sunrise.test")
                .put("password", "x").put("account_type", "operator").put("permission", "home,2~enrolment,2~user,2~"
                        + "course,1,1,1~subcourse,2~batch,2~tax,2~report,2~sms,2~slider,2~member,2"));
        UserManagment screen = AdminSteps.drawer(Ui.staff(), R.id.nav_usermgt);
        RecyclerView list = screen.findViewById(R.id.rv_manageUser);
        Ui.row(list, R.id.u_name, "Leaving Clerk").findViewById(R.id.iv_delete).performClick();
        // The confirm message quotes the user's name, and the positive button carries out the
        // delete.
        assertEquals("Do you want to Delete 'Leaving Clerk' ?", AdminSteps.confirm(DialogInterface.BUTTON_POSITIVE));
        assertEquals("User Deleted Successfully", Ui.waitToast());
        assertTrue(Ui.backend().state().find("users", "id", user.getString("id")).isEmpty());
        // The adapter count must equal all users the backend holds for coaching 1 after the
        // delete, so the deleted user is no longer counted.
        Waits.until("the reloaded list", () -> list.getAdapter() != null
                && list.getAdapter().getItemCount() == Ui.backend().state().find("users", "coaching_id", "1").size());
    }
}
