/*
 * Robolectric tests of the expense form. Each test opens AddExpenses directly or through a row's
 * edit control in ManageExpenses, fills the title and item rows of the dynamic list, and submits.
 * It then checks the toast and the expenses rows held in the backend. typeRow waits for the row at
 * a position to exist before setting its product and price. Tests that store an expense delete it
 * afterwards; aFailedSaveIsReported makes add_expense.php fail through Outage.during and expects
 * the failure toast.
 */
package com.fenbevex.gocoaching.expenses.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.collection.AccountsSteps;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Outage;

@RunWith(RobolectricTestRunner.class)
public class AddExpensesTest {

    private static void typeRow(AddExpenses screen, int position, String product, String price) throws Exception {
        RecyclerView rows = screen.findViewById(R.id.rv_dynamic);
        // Positions are zero-based, so position + 1 rows must exist before the row is read.
        Ui.waitRows(rows, position + 1);
        View row = Ui.row(rows, position);
        ((EditText) row.findViewById(R.id.et_product)).setText(product);
        ((EditText) row.findViewById(R.id.et_expamt)).setText(price);
    }

    @Test
    public void addExpenseWithItems() throws Exception {
        Ui.staff();
        AddExpenses screen = Robolectric.buildActivity(AddExpenses.class,
                new Intent(RuntimeEnvironment.getApplication(), AddExpenses.class)).setup().get();
        // The mistake: no title.
        typeRow(screen, 0, "Chalk", "120");
        // Clears earlier snackbars so the one read next belongs to this submit.
        Ui.freshSnackbars();
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("Enter Title", Ui.snackbar(screen));

        Ui.type(screen, R.id.et_title, "Classroom supplies");
        // Add more appends the second item row, at position 1.
        screen.findViewById(R.id.ll_addmore).performClick();
        typeRow(screen, 1, "Duster", "60");
        // The price takes whole numbers, as the sum reads it: a typed decimal point is refused.
        EditText price = Ui.row(screen.findViewById(R.id.rv_dynamic), 1).findViewById(R.id.et_expamt);
        // Commits a decimal point as a keyboard would; the text must stay 60.
        price.onCreateInputConnection(new EditorInfo()).commitText(".", 1);
        assertEquals("60", price.getText().toString());
        ShadowToast.reset();
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("Expense added successfully", Ui.waitToast());
        assertEquals(ManageExpenses.class.getName(), Waits.nextScreen(screen).getComponent().getClassName());

        List<JSONObject> added = AccountsSteps.held("expenses", e -> "Classroom supplies".equals(e.optString("title")));
        assertEquals(1, added.size());
        // The stored amount is the items' sum, 120 + 60 = 180, in its double form 180.0.
        assertEquals("180.0", added.get(0).optString("amount"));
        // Items are numbered from 1 in row order and keep their amounts as typed strings.
        assertEquals("[{\"id\":\"1\",\"description\":\"Chalk\",\"amount\":\"120\"},{\"id\":\"2\",\"description\":\"Duster\",\"amount\":\"60\"}]",
                added.get(0).getJSONArray("items").toString());
        // Removes the added row so later totals are unaffected.
        Ui.backend().state().delete("expenses", added.get(0).optString("id"));
    }

    @Test
    public void rowsKeepTheirItemsWhenTheListScrolls() throws Exception {
        Ui.staff();
        AddExpenses screen = Robolectric.buildActivity(AddExpenses.class,
                new Intent(RuntimeEnvironment.getApplication(), AddExpenses.class)).setup().get();
        Ui.type(screen, R.id.et_title, "Stationery");
        RecyclerView rows = screen.findViewById(R.id.rv_dynamic);
        StringBuilder expected = new StringBuilder();
        // Eight rows are filled in turn; expected is built alongside as Item0|10,Item1|11 and so
        // on, up to Item7|17.
        for (int i = 0; i < 8; i++) {
            if (i > 0) {
                screen.findViewById(R.id.ll_addmore).performClick();
            }
            View row = Ui.shown(rows, 0, i);
            ((EditText) row.findViewById(R.id.et_product)).setText("Item" + i);
            ((EditText) row.findViewById(R.id.et_expamt)).setText(String.valueOf(10 + i));
            expected.append(i > 0 ? "," : "").append("Item").append(i).append('|').append(10 + i);
        }
        // The first row is asked for again before submitting; the sent items must still match what
        // was typed in each row.
        Ui.shown(rows, 0, 0);
        ShadowToast.reset();
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("Expense added successfully", Ui.waitToast());

        JSONObject added = AccountsSteps.held("expenses", e -> "Stationery".equals(e.optString("title"))).get(0);
        // The row is deleted before comparing, so it is removed even if the comparison fails.
        Ui.backend().state().delete("expenses", added.optString("id"));
        StringBuilder sent = new StringBuilder();
        JSONArray items = added.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            sent.append(i > 0 ? "," : "").append(items.getJSONObject(i).getString("description"))
                    .append('|').append(items.getJSONObject(i).getString("amount"));
        }
        // Items must arrive in row order, each with its own product and price.
        assertEquals(expected.toString(), sent.toString());
    }

    @Test
    public void editExpense() throws Exception {
        // Inserts an expense with one item; its id drives the lookup and the delete in finally.
        JSONObject mine = Ui.backend().state().insert("expenses", new JSONObject().put("coaching_id", "1")
                .put("title", "Water cans").put("amount", "90").put("date", "2026-02-12")
                .put("items", new JSONArray().put(new JSONObject().put("id", "1").put("description", "Cans").put("amount", "90"))));
        try {
            Ui.staff();
            ManageExpenses list = Robolectric.buildActivity(ManageExpenses.class,
                    new Intent(RuntimeEnvironment.getApplication(), ManageExpenses.class)).setup().get();
            RecyclerView rows = list.findViewById(R.id.rv_expenses);
            AccountsSteps.rowWith(rows, "Water cans").findViewById(R.id.ll_edit).performClick();
            // The form is built from the intent the edit control fires, so it opens on the chosen
            // expense.
            AddExpenses screen = Robolectric.buildActivity(AddExpenses.class, Waits.nextScreen(list)).setup().get();
            assertEquals("Water cans", Ui.text(screen.getWindow().getDecorView(), R.id.et_title));
            // In edit mode the submit button reads Update.
            assertEquals("Update", Ui.text(screen.getWindow().getDecorView(), R.id.btn_submit));

            typeRow(screen, 0, "Cans", "110");
            ShadowToast.reset();
            screen.findViewById(R.id.btn_submit).performClick();
            assertEquals("Expense updated successfully", Ui.waitToast());
            JSONObject edited = Ui.backend().state().find("expenses", "id", mine.optString("id")).get(0);
            // The amount becomes the new item total, 110.0, while the date stays as inserted.
            assertEquals("110.0", edited.optString("amount"));
            assertEquals("2026-02-12", edited.optString("date"));
        } finally {
            Ui.backend().state().delete("expenses", mine.optString("id"));
        }
    }

    @Test
    public void aFailedSaveIsReported() throws Exception {
        Ui.staff();
        AddExpenses screen = Robolectric.buildActivity(AddExpenses.class,
                new Intent(RuntimeEnvironment.getApplication(), AddExpenses.class)).setup().get();
        Ui.type(screen, R.id.et_title, "Printer ink");
        typeRow(screen, 0, "Ink", "450");
        ShadowToast.reset();
        // The click and the toast check both run while add_expense.php is made to fail.
        Outage.during("add_expense.php", () -> {
            screen.findViewById(R.id.btn_submit).performClick();
            assertEquals("Something Went Wrong", Ui.waitToast());
        });
    }
}
