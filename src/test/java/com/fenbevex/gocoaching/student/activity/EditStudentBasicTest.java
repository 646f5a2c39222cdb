/*
 * Robolectric tests of EditStudentBasic opened from the StudentManagment list, as its row edit
 * action does. openFromList follows the real route through the list and builds the edit screen
 * from the intent the list started. One test changes details, photo and a document, then checks
 * the member row and stored files in the backend and the refreshed list. The others cover refused
 * input and a failing update request simulated with Outage.
 */
package com.fenbevex.gocoaching.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import backend.Outage;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditStudentBasicTest {

    /** EditStudentBasic as the student list's row edit opens it (extra memberData). */
    static EditStudentBasic openFromList(String name) throws Exception {
        // Signs staff in, opens the "total" list, clicks the row's edit action and builds
        // EditStudentBasic from that same intent, so its memberData extra is the one the list
        // sends.
        Ui.staff();
        StudentManagment list = StudentManagmentTest.open("total");
        StudentManagmentTest.rowOf(list, name).findViewById(R.id.ll_editmember).performClick();
        Intent edit = Waits.nextScreen(list);
        assertEquals(EditStudentBasic.class.getName(), edit.getComponent().getClassName());
        return Robolectric.buildActivity(EditStudentBasic.class, edit).setup().get();
    }

    @Test
    public void changeDetailsPhotoAndDocuments() throws Exception {
        EditStudentBasic e = openFromList("Anita Das");
        // The form is filled in from member 105 before anything is typed.
        assertEquals("S105", ((EditText) e.findViewById(R.id.et_uID)).getText().toString());
        assertTrue(((RadioButton) e.findViewById(R.id.rb_female)).isChecked());
        Ui.type(e, R.id.et_uCellPhone, "9876509105");
        Ui.type(e, R.id.et_uAddress, "9 Hill Road");
        // Permissions are granted first so that add_image goes on to a picker, which answerPick
        // then answers with a generated picture.
        StudentSteps.grantPicturePermissions();
        e.findViewById(R.id.add_image).performClick();
        StudentSteps.answerPick(e, StudentSteps.picture("photo", Color.BLUE));
        e.findViewById(R.id.iv_upload_doc1).performClick();
        StudentSteps.answerPick(e, StudentSteps.picture("doc1", Color.RED));
        // The delete icon for document 1 appears only once a document has been picked.
        assertEquals(View.VISIBLE, e.findViewById(R.id.iv_delete_doc1).getVisibility());
        ShadowToast.reset();
        e.findViewById(R.id.btn_submit).performClick();

        assertEquals("Member Updated Successfully", Ui.waitToast());
        Intent back = Waits.nextScreen(e);
        assertEquals(StudentManagment.class.getName(), back.getComponent().getClassName());
        JSONObject m = Ui.backend().state().find("members", "id", "105").get(0);
        assertEquals("9876509105", m.optString("cell_phone"));
        assertEquals("9 Hill Road", m.optString("member_address"));
        assertEquals("female", m.optString("gender").toLowerCase());
        // id1 set to "1" marks document 1 as uploaded; its file is named after member id 105 and
        // the slot.
        assertEquals("1", m.optString("id1"));
        assertNotNull(Ui.backend().state().file("105-id1.jpg"));
        assertNotNull(Ui.backend().state().file(m.optString("image")));

        // The list is rebuilt from the intent the edit screen returned, so the row shows the saved
        // phone.
        StudentManagment list = Robolectric.buildActivity(StudentManagment.class, back).setup().get();
        StudentManagmentTest.waitList(list);
        assertTrue(Ui.text(StudentManagmentTest.rowOf(list, "Anita Das"), R.id.u_contact_number).contains("9876509105"));
    }

    @Test
    public void emptyNameAndTakenIdAreRefused() throws Exception {
        EditStudentBasic e = openFromList("Arjun Mehta");
        Ui.type(e, R.id.et_uName, "");
        e.findViewById(R.id.btn_submit).performClick();
        // An empty name is refused with a toast before any request is made.
        assertEquals("Enter Member Name", Ui.toast());

        Ui.type(e, R.id.et_uID, "M001");
        EditText id = e.findViewById(R.id.et_uID);
        // The id check runs asynchronously and reports through the field's error, not a toast.
        Waits.until("the id check", () -> id.getError() != null);
        assertEquals("Member Id already taken", id.getError().toString());
        // The stored name is unchanged, so nothing was saved.
        assertEquals("Arjun Mehta", Ui.backend().state().find("members", "id", "102").get(0).optString("member_name"));
    }

    @Test
    public void failedUpdateIsReported() throws Exception {
        EditStudentBasic e = openFromList("Arjun Mehta");
        ShadowToast.reset();
        // The click and the toast check run inside Outage.during, so update_member.php fails for
        // the whole request.
        Outage.during("update_member.php", () -> {
            e.findViewById(R.id.btn_submit).performClick();
            assertEquals("Update failed, please try again", Ui.waitToast());
        });
    }
}
