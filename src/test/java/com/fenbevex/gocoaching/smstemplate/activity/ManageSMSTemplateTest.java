/*
 * Exercises the template list and its add and edit screen against the backend state. open()
 * reaches the list through the drawer as staff, row() finds a row by its type text, and template()
 * inserts a row for the list to show. Tests switch to the WhatsApp tab before using edit, delete
 * or the add button. Each add or edit then builds AddSMSTemp from the intent the list started, and
 * checks the toast, the screen it returns to and the stored row. Two tests start AddSMSTemp with a
 * bare intent to check the refusal and failure paths.
 */
package com.fenbevex.gocoaching.smstemplate.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;


import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.attendance.activity.Drawer;
import com.fenbevex.gocoaching.batch.activity.ManageBatchTest;

import java.util.List;

import org.json.JSONObject;

import backend.Outage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManageSMSTemplateTest {

    static ManageSMSTemplate open() throws Exception {
        Intent intent = Drawer.open(Ui.staff(), R.id.nav_smstemplate);
        return Robolectric.buildActivity(ManageSMSTemplate.class, intent).setup().get();
    }

    /** The row of this template type once the tab's list shows it. */
    static View row(ManageSMSTemplate screen, String type) throws InterruptedException {
        // The row is matched on the text of its tv_temp_type view rather than on its position, so
        // the result does not depend on where the list sorts it.
        return Ui.row(screen.findViewById(R.id.rv_managesmsTemp), R.id.tv_temp_type, type);
    }

    static JSONObject template(String type, String content) throws Exception {
        // insert returns the stored row, whose id later steps use to confirm that the template was
        // updated or is gone.
        return Ui.backend().state().insert("templates", new JSONObject().put("coaching_id", "1").put("type", type)
                .put("content", content).put("editable", "1").put("log_by", "1"));
    }

    private AddSMSTemp editScreen(String type) throws Exception {
        ManageSMSTemplate screen = open();
        // The edit icon is reached only after switching to the WhatsApp tab, where the inserted
        // templates are checked.
        screen.findViewById(R.id.rb_whatsapp).performClick();
        row(screen, type).findViewById(R.id.iv_edit).performClick();
        // Waits.nextScreen returns the intent the list started, so the edit screen receives the
        // same extras a real tap would pass.
        return Robolectric.buildActivity(AddSMSTemp.class, Waits.nextScreen(screen)).setup().get();
    }

    @Test
    public void listSmsAndWhatsAppTemplates() throws Exception {
        ManageSMSTemplate screen = open();
        assertEquals("Thank you for choosing us.", Ui.text(row(screen, "Greeting"), R.id.tv_temp_content));
        // The add button is hidden on the SMS tab and shown once the WhatsApp tab is picked.
        assertEquals(View.GONE, screen.findViewById(R.id.fabadd_temp).getVisibility());
        screen.findViewById(R.id.rb_whatsapp).performClick();
        assertEquals("Wishing you a very happy birthday!", Ui.text(row(screen, "Birthday"), R.id.tv_temp_content));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fabadd_temp).getVisibility());
    }

    @Test
    public void deleteTemplate() throws Exception {
        JSONObject t = template("Exam Wishes", "All the best for your exams.");
        ManageSMSTemplate screen = open();
        screen.findViewById(R.id.rb_whatsapp).performClick();
        row(screen, "Exam Wishes").findViewById(R.id.iv_delete).performClick();
        // This confirms the dialog that the delete icon raises, through the helper shared with the
        // batch tests. The toast wait covers the asynchronous delete before the state is checked.
        ManageBatchTest.confirm();
        Waits.until("the deletion", () -> "Template deleted successfully".equals(Ui.toast()));
        assertTrue(Ui.backend().state().find("templates", "id", t.getString("id")).isEmpty());
    }

    @Test
    public void addTemplate() throws Exception {
        ManageSMSTemplate list = open();
        list.findViewById(R.id.rb_whatsapp).performClick();
        list.findViewById(R.id.fabadd_temp).performClick();
        AddSMSTemp screen = Robolectric.buildActivity(AddSMSTemp.class, Waits.nextScreen(list)).setup().get();
        Ui.type(screen, R.id.et_smstempHeader, "Anniversary");
        Ui.type(screen, R.id.et_smstempContent, "Happy anniversary from all of us.");
        screen.findViewById(R.id.btn_submit).performClick();

        // Submitting returns to the list screen instead of leaving the add screen open.
        assertEquals(ManageSMSTemplate.class.getName(), Waits.nextScreen(screen).getComponent().getClassName());
        assertEquals("Template added successfully", Ui.toast());
        List<JSONObject> rows = Ui.backend().state().find("templates", "type", "Anniversary");
        // Several rows can share the type "Anniversary", so the last one found is the one checked.
        assertEquals("Happy anniversary from all of us.", rows.get(rows.size() - 1).getString("content"));
    }

    @Test
    public void anEmptyHeaderIsRefused() throws Exception {
        // A bare intent carries no extras, so no template is loaded into the fields.
        AddSMSTemp screen = Robolectric.buildActivity(AddSMSTemp.class,
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AddSMSTemp.class)).setup().get();
        int before = Ui.backend().state().rows("templates").size();
        Ui.type(screen, R.id.et_smstempContent, "No header here");
        screen.findViewById(R.id.btn_submit).performClick();
        // Only the content is typed, so the header check must refuse the submit with its snackbar.
        // The table size must also stay as it was counted before.
        assertEquals(screen.getString(R.string.toast_enter_temp_header), Ui.snackbar(screen));
        assertEquals(before, Ui.backend().state().rows("templates").size());
    }

    @Test
    public void editTemplate() throws Exception {
        JSONObject t = template("Fee Due", "Your fee is due.");
        AddSMSTemp screen = editScreen("Fee Due");
        // The edit screen opens with the header filled in from the chosen row.
        assertEquals("Fee Due", ((android.widget.EditText) screen.findViewById(R.id.et_smstempHeader)).getText().toString());
        Ui.type(screen, R.id.et_smstempContent, "Your fee is due this week.");
        screen.findViewById(R.id.btn_submit).performClick();

        assertEquals(ManageSMSTemplate.class.getName(), Waits.nextScreen(screen).getComponent().getClassName());
        assertEquals("Template updated successfully", Ui.toast());
        // The row is looked up by the inserted id, so the edit must have updated that row in place
        // instead of adding another.
        assertEquals("Your fee is due this week.",
                Ui.backend().state().find("templates", "id", t.getString("id")).get(0).getString("content"));
    }

    @Test
    public void aFailedSaveIsReported() throws Exception {
        AddSMSTemp screen = Robolectric.buildActivity(AddSMSTemp.class,
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AddSMSTemp.class)).setup().get();
        Ui.type(screen, R.id.et_smstempHeader, "Anniversary");
        Ui.type(screen, R.id.et_smstempContent, "Happy anniversary from all of us.");
        Ui.freshSnackbars();
        // The submit runs inside Outage.during for add_smstemplate.php. The assertion sits inside
        // the block, so it reads the snackbar raised while that call fails.
        Outage.during("add_smstemplate.php", () -> {
            screen.findViewById(R.id.btn_submit).performClick();
            assertEquals("Could not save the template. Please try again.", Ui.snackbar(screen));
        });
    }
}
