/*
 * Covers adding, editing and failing to save a tax. The add and edit tests start from the tax list
 * through TaxManagmentTest, and the last one opens AddTax on its own. Snackbars and toasts are
 * reset before each submit so the checks read only the new message. Each test removes the taxes
 * rows it creates, so runs sharing the backend state do not see them.
 */
package com.fenbevex.gocoaching.taxmgt.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.collection.AccountsSteps;

import java.util.List;

import backend.Outage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddTaxTest {

    @Test
    public void addTax() throws Exception {
        TaxManagment list = TaxManagmentTest.open();
        // The list's add menu item starts AddTax, which is built from that started intent.
        shadowOf(list).clickMenuItem(R.id.menu_addItem);
        AddTax screen = Robolectric.buildActivity(AddTax.class, Waits.nextScreen(list)).setup().get();

        // The mistake: no name.
        Ui.type(screen, R.id.et_tPercetage, "12");
        // Drops earlier snackbars so Ui.snackbar reads the one raised by this submit.
        Ui.freshSnackbars();
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("Enter tax name", Ui.snackbar(screen));

        Ui.type(screen, R.id.et_tName, "Education Cess");
        // Resets toasts so waitToast waits for the message of this submit, not one left from
        // before.
        ShadowToast.reset();
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("Tax added successfully", Ui.waitToast());
        assertEquals(TaxManagment.class.getName(), Waits.nextScreen(screen).getComponent().getClassName());
        // Exactly one "Education Cess" row must exist; it is deleted after the checks.
        List<JSONObject> added = AccountsSteps.held("taxes", t -> "Education Cess".equals(t.optString("tax")));
        assertEquals(1, added.size());
        assertEquals("12", added.get(0).optString("percentage"));
        Ui.backend().state().delete("taxes", added.get(0).optString("id"));
    }

    @Test
    public void editTax() throws Exception {
        // The finally block deletes this row even when an assertion fails.
        JSONObject mine = Ui.backend().state().insert("taxes", new JSONObject().put("coaching_id", "1")
                .put("tax", "Luxury").put("percentage", "28").put("status", "1"));
        try {
            TaxManagment list = TaxManagmentTest.open();
            RecyclerView rows = list.findViewById(R.id.rv_manageTax);
            TaxManagmentTest.row(rows, "Luxury").findViewById(R.id.iv_edit).performClick();
            AddTax screen = Robolectric.buildActivity(AddTax.class, Waits.nextScreen(list)).setup().get();
            // Editing pre-fills both fields from the row.
            assertEquals("Luxury", Ui.text(screen.getWindow().getDecorView(), R.id.et_tName));
            assertEquals("28", Ui.text(screen.getWindow().getDecorView(), R.id.et_tPercetage));

            Ui.type(screen, R.id.et_tPercetage, "12");
            ShadowToast.reset();
            screen.findViewById(R.id.btn_submit).performClick();
            assertEquals("Tax updated successfully", Ui.waitToast());
            assertEquals("12", Ui.backend().state().find("taxes", "id", mine.optString("id")).get(0).optString("percentage"));
        } finally {
            Ui.backend().state().delete("taxes", mine.optString("id"));
        }
    }

    @Test
    public void aFailedSaveIsReported() throws Exception {
        // Builds AddTax from a bare intent, without going through the list.
        AddTax screen = Robolectric.buildActivity(AddTax.class,
                new Intent(RuntimeEnvironment.getApplication(), AddTax.class)).setup().get();
        Ui.type(screen, R.id.et_tName, "Education Cess");
        Ui.type(screen, R.id.et_tPercetage, "12");
        Ui.freshSnackbars();
        // add_tax.php fails only while the lambda runs, so the submit and its snackbar check both
        // happen during the outage.
        Outage.during("add_tax.php", () -> {
            screen.findViewById(R.id.btn_submit).performClick();
            assertEquals("Could not save the tax. Please try again.", Ui.snackbar(screen));
        });
    }
}
