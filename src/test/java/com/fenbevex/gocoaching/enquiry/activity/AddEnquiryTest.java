/*
 * Robolectric tests of the enquiry form. Each test opens the enquiry list as a staff user through
 * the intent Drawer.open builds. It reaches the form from the list's add menu item or from a row's
 * edit control, fills the fields and submits. It then checks the screen the form starts next, the
 * toast and the rows in the backend's enquiries table. The add case picks a follow-up two days
 * ahead with Pick.dateAndTime and expects it back as an ISO date plus an hour:minute string.
 * manage() is package-visible so ManageEnquiryTest can open the list the same way.
 */
package com.fenbevex.gocoaching.enquiry.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.attendance.activity.Drawer;

import java.time.LocalDate;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddEnquiryTest {

    /**
     * Starts the list from the intent Drawer.open returns for the enquiry menu entry, so the
     * screen gets what navigation would give it.
     */
    static ManageEnquiry manage() throws Exception {
        Intent intent = Drawer.open(Ui.staff(), R.id.nav_enquirymgt);
        return Robolectric.buildActivity(ManageEnquiry.class, intent).setup().get();
    }

    /**
     * The form is not started directly: the list's add item is clicked and the intent it fires
     * builds AddEnquiry, so the form receives whatever extras the list attaches.
     */
    private AddEnquiry addScreen() throws Exception {
        ManageEnquiry list = manage();
        shadowOf(list).clickMenuItem(R.id.menu_addEnq);
        return Robolectric.buildActivity(AddEnquiry.class, Waits.nextScreen(list)).setup().get();
    }

    @Test
    public void addEnquiry() throws Exception {
        AddEnquiry screen = addScreen();
        Ui.type(screen, R.id.et_uName, "Nisha Kapoor");
        Ui.type(screen, R.id.et_eMobile, "9876500061");
        Ui.type(screen, R.id.et_uAddress, "9 Garden Street");
        Ui.type(screen, R.id.et_enq_desc, "Wants the physics batch");
        screen.findViewById(R.id.tv_followup_date).performClick();
        // The day is relative to now, so the picked follow-up lies in the future whenever the test
        // runs; for a current day D, ifollowup must equal the ISO form of D plus 2 days.
        LocalDate day = LocalDate.now().plusDays(2);
        Pick.dateAndTime(day, 16, 30);
        screen.findViewById(R.id.btn_submit).performClick();

        // Submitting must start the list again; only the class name of the next intent's component
        // is compared.
        assertEquals(ManageEnquiry.class.getName(), Waits.nextScreen(screen).getComponent().getClassName());
        assertEquals("Enquiry added successfully", Ui.toast());
        List<JSONObject> rows = Ui.backend().state().find("enquiries", "number", "9876500061");
        // Exactly one row with this number shows the enquiry was stored once.
        assertEquals(1, rows.size());
        assertEquals("Nisha Kapoor", rows.get(0).getString("name"));
        assertEquals(day.toString(), rows.get(0).getString("ifollowup"));
        // The picker's 16 and 30 must come back as the string 16:30.
        assertEquals("16:30", rows.get(0).getString("ifollowuptime"));
        assertEquals("Wants the physics batch", rows.get(0).getString("ientry"));
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        AddEnquiry screen = addScreen();
        // The count is taken before submitting, so the final check holds whatever rows other tests
        // have added.
        int before = Ui.backend().state().rows("enquiries").size();
        Ui.type(screen, R.id.et_eMobile, "9876500062");
        screen.findViewById(R.id.btn_submit).performClick();
        // The name field shows the refusal (the form's snackbar may queue behind the list's lasting one).
        assertEquals(screen.getString(R.string.toast_name_empty),
                String.valueOf(((android.widget.EditText) screen.findViewById(R.id.et_uName)).getError()));
        // An unchanged count shows the refused form stored nothing.
        assertEquals(before, Ui.backend().state().rows("enquiries").size());
    }

    @Test
    public void editEnquiry() throws Exception {
        ManageEnquiry list = manage();
        RecyclerView rows = list.findViewById(R.id.rv_manageEnquiry);
        // At least two rows must be shown before scanning; the loop keeps the last matching row,
        // and if none matches, meena stays null and the click fails.
        Ui.waitRows(rows, 2);
        View meena = null;
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            if (Ui.text(Ui.row(rows, i), R.id.e_name).equals("Meena Rao")) {
                meena = Ui.row(rows, i);
            }
        }
        meena.findViewById(R.id.lleditenq).performClick();
        Intent intent = Waits.nextScreen(list);
        AddEnquiry screen = Robolectric.buildActivity(AddEnquiry.class, intent).setup().get();
        assertEquals("Meena Rao", Ui.text(screen.findViewById(R.id.root), R.id.et_uName));
        assertEquals("9876500052", Ui.text(screen.findViewById(R.id.root), R.id.et_eMobile));
        // The finalization block is expected to be visible on the edit form.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llfinalization).getVisibility());
        Ui.type(screen, R.id.et_enq_desc, "Joining in April");
        Ui.type(screen, R.id.et_efinalization, "Likely");
        screen.findViewById(R.id.btn_submit).performClick();

        assertEquals(ManageEnquiry.class.getName(), Waits.nextScreen(screen).getComponent().getClassName());
        assertEquals("Enquiry updated successfully", Ui.toast());
        // The row is read back by id: the two typed fields must be saved, while the untouched name
        // stays as loaded.
        JSONObject row = Ui.backend().state().find("enquiries", "id", "502").get(0);
        assertEquals("Joining in April", row.getString("ientry"));
        assertEquals("Likely", row.getString("ifinalization"));
        assertTrue(row.getString("name").equals("Meena Rao"));
    }
}
