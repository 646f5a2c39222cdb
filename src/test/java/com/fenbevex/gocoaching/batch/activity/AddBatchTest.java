/*
 * Exercises the batch form in add and edit mode, reaching it from the batch list's menu item or
 * from a card's edit icon. Each test fills spinners, fields and subject rows, submits, and then
 * reads the saved batches and subjects rows back from the backend state. The form's spinners load
 * asynchronously, so pick waits until an entry is offered before selecting it, and settled waits
 * until a spinner's adapter stops being replaced. Choosing a course reloads the sub-course list,
 * which is why createBatch calls settled both before and after the course pick.
 */
package com.fenbevex.gocoaching.batch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddBatchTest {

    /** Picks the entry with this text once the spinner offers it. */
    public static void pick(Spinner spinner, String text) throws InterruptedException {
        // Holds the index found inside the polling lambda, which cannot assign a local; -1 means
        // not offered yet.
        int[] at = {-1};
        Waits.until(text + " offered", () -> {
            for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
                // Each matching index overwrites the previous one, so if the text occurs twice the
                // later position is used; e.g. items "Select", "Physics" with text "Physics" leave
                // at[0] at 1.
                at[0] = text.equals(spinner.getAdapter().getItem(i)) ? i : at[0];
            }
            return at[0] >= 0;
        });
        // As a tap does: one selection event (Robolectric's setSelection(int) reports it twice).
        spinner.setSelection(at[0], false);
        // Runs the queued main-looper work so the spinner's selection listener has acted before
        // the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the spinner has a list that no answer has replaced for half a second. */
    private static void settled(Spinner spinner) throws InterruptedException {
        Object[] list = {null};
        long[] since = {0};
        Waits.until("a lasting list", () -> {
            // Adapters are compared by identity: an answer that installs a new adapter restarts
            // the clock even when its entries are unchanged.
            if (spinner.getAdapter() != list[0]) {
                list[0] = spinner.getAdapter();
                since[0] = System.currentTimeMillis();
            }
            // True only once a non-null adapter has stayed in place for more than 500 ms since it
            // was first seen.
            return list[0] != null && System.currentTimeMillis() - since[0] > 500;
        });
    }

    private AddBatch addScreen() throws Exception {
        // Both form screens are built from the intent the batch list starts, so they get whatever
        // extras the list put in it.
        ManageBatch list = ManageBatchTest.open();
        shadowOf(list).clickMenuItem(R.id.menu_addItem);
        return Robolectric.buildActivity(AddBatch.class, Waits.nextScreen(list)).setup().get();
    }

    private AddBatch editScreen(String name) throws Exception {
        ManageBatch list = ManageBatchTest.open();
        // The edit icon on the named card decides which batch the form edits.
        ManageBatchTest.card(list, name).findViewById(R.id.iv_edit).performClick();
        return Robolectric.buildActivity(AddBatch.class, Waits.nextScreen(list)).setup().get();
    }

    @Test
    public void createBatch() throws Exception {
        AddBatch screen = addScreen();
        // Each course selection loads a sub-course list, whose answer replaces the list and its selection: let
        // every answer land before a sub-course is picked.
        Spinner subCourses = screen.findViewById(R.id.sp_subcrse);
        settled(subCourses);
        Ui.type(screen, R.id.et_batchName, "Physics Crash Course");
        pick(screen.findViewById(R.id.sp_crse), "Physics");
        settled(subCourses);
        pick(subCourses, "Mechanics");
        Ui.type(screen, R.id.et_batchFee, "2500");
        Ui.type(screen, R.id.et_batch_time, "05:00 PM");
        // The form starts with one subject row, whose fields are filled directly.
        View subject = Ui.row(screen.findViewById(R.id.rv_dynamic), 0);
        ((EditText) subject.findViewById(R.id.et_product)).setText("Kinematics");
        ((EditText) subject.findViewById(R.id.et_expDur)).setText("6 Weeks");
        ((EditText) subject.findViewById(R.id.et_exp_amount)).setText("1200");
        screen.findViewById(R.id.btn_submit).performClick();
        // A successful save returns to the batch list and shows a toast.
        assertEquals(ManageBatch.class.getName(), Waits.nextScreen(screen).getComponent().getClassName());
        assertEquals("Batch added successfully", Ui.toast());
        List<JSONObject> rows = Ui.backend().state().find("batches", "batch_name", "Physics Crash Course");
        // Exactly one row with the new name shows the submit stored it once; its course and
        // sub-course ids follow from the two spinner picks.
        assertEquals(1, rows.size());
        JSONObject b = rows.get(0);
        assertEquals("2", b.getString("course_id"));
        assertEquals("701", b.getString("subcourse_id"));
        assertEquals("2500", b.getString("batch_fee"));
        // The subject is looked up by the new batch's id, which shows it was linked to the saved
        // batch.
        JSONObject s = Ui.backend().state().find("subjects", "batch_id", b.getString("id")).get(0);
        assertEquals("Kinematics", s.getString("subj_name"));
        assertEquals("6 Weeks", s.getString("subj_duration"));
        assertEquals("1200", s.getString("subj_fee"));
    }

    @Test
    public void aBatchWithoutANameIsRefused() throws Exception {
        AddBatch screen = addScreen();
        // Taken before submitting, so the test can show the refusal stored nothing.
        int before = Ui.backend().state().rows("batches").size();
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("Enter Batch Name", Ui.toast());
        assertEquals(before, Ui.backend().state().rows("batches").size());
    }

    @Test
    public void editBatch() throws Exception {
        JSONObject batch = ManageBatchTest.testBatch("Evening Algebra", "1");
        AddBatch screen = editScreen("Evening Algebra");
        // The edit form is prefilled from the batch, whose fee testBatch set to 900.
        assertEquals("900", ((EditText) screen.findViewById(R.id.et_batchFee)).getText().toString());
        pick(screen.findViewById(R.id.sp_subcrse), "Algebra");
        Ui.type(screen, R.id.et_batchFee, "1100");
        ((EditText) Ui.row(screen.findViewById(R.id.rv_dynamic), 0).findViewById(R.id.et_exp_amount)).setText("350");
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals(ManageBatch.class.getName(), Waits.nextScreen(screen).getComponent().getClassName());
        assertEquals("Batch updated successfully", Ui.toast());
        JSONObject b = Ui.backend().state().find("batches", "id", batch.getString("id")).get(0);
        assertEquals("1100", b.getString("batch_fee"));
        // The course is left as testBatch set it, and the untouched subject duration keeps
        // testBatch's value.
        assertEquals("1", b.getString("course_id"));
        assertEquals("350", Ui.backend().state().find("subjects", "batch_id", batch.getString("id")).get(0).getString("subj_fee"));
        assertEquals("1 Month", Ui.backend().state().find("subjects", "batch_id", batch.getString("id")).get(0).getString("subj_duration"));
    }

    @Test
    public void addAndDeleteABatchSubject() throws Exception {
        JSONObject batch = ManageBatchTest.testBatch("Saturday Geometry", "1");
        AddBatch screen = editScreen("Saturday Geometry");
        pick(screen.findViewById(R.id.sp_subcrse), "Algebra");
        RecyclerView subjects = screen.findViewById(R.id.rv_dynamic);
        // Waits for the one subject testBatch gave the batch before another is added.
        Ui.waitRows(subjects, 1);
        screen.findViewById(R.id.ll_addmore).performClick();
        Dialog dialog = Ui.dialog();
        ((EditText) dialog.findViewById(R.id.et_product)).setText("Circles");
        ((EditText) dialog.findViewById(R.id.et_expDur)).setText("2 Weeks");
        ((EditText) dialog.findViewById(R.id.et_exp_amount)).setText("250");
        dialog.findViewById(R.id.btn_add_subject).performClick();
        // The subject from the dialog is appended as the second row.
        Ui.waitRows(subjects, 2);
        assertEquals("Circles", ((EditText) Ui.row(subjects, 1).findViewById(R.id.et_product)).getText().toString());
        List<JSONObject> stored = Ui.backend().state().find("subjects", "batch_id", batch.getString("id"));
        // Two stored subjects right after the dialog: adding a subject saves it at once, before
        // the form is submitted.
        assertEquals(2, stored.size());

        Ui.row(subjects, 1).findViewById(R.id.iv_deleteitem).performClick();
        ManageBatchTest.confirm();
        // The adapter count is waited on because the removal does not land immediately after the
        // confirmation.
        Waits.until("the row removed", () -> subjects.getAdapter().getItemCount() == 1);
        List<JSONObject> left = Ui.backend().state().find("subjects", "batch_id", batch.getString("id"));
        assertEquals(1, left.size());
        // The remaining subject is the one testBatch created, so the row deleted was the new one.
        assertTrue(left.get(0).getString("subj_name").equals("Trigonometry"));
    }
}
