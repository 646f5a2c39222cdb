/*
 * Robolectric tests of the expense list. They cover totals for all expenses and for a custom
 * range, a range load overtaken by a switch back to the total, fractional amounts in the total,
 * the items sheet, deletion, and the Excel and PDF exports. open() signs in, starts the screen
 * without extras and waits until the list shows as many rows as the backend holds expenses.
 * Expected totals come from the same backend rows through total(), so they follow whatever other
 * tests have inserted. Tests that insert an expense delete it again by id.
 */
package com.fenbevex.gocoaching.expenses.activity;

import static com.fenbevex.gocoaching.collection.AccountsSteps.held;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import android.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.collection.AccountsSteps;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ManageExpensesTest {

    /** Signs in and opens the screen as the drawer does (no extras); waits for the list. */
    private ManageExpenses open() throws Exception {
        Ui.staff();
        ManageExpenses screen = Robolectric.buildActivity(ManageExpenses.class,
                new Intent(RuntimeEnvironment.getApplication(), ManageExpenses.class)).setup().get();
        // held with an always-true filter returns every expense, so the wait ends once the list
        // shows them all.
        Ui.waitRows(list(screen), held("expenses", e -> true).size());
        return screen;
    }

    private static RecyclerView list(ManageExpenses screen) {
        return screen.findViewById(R.id.rv_expenses);
    }

    private static String text(ManageExpenses screen, int id) {
        return Ui.text(screen.getWindow().getDecorView(), id);
    }

    /** The row of the expense with this title. */
    private static View row(ManageExpenses screen, String title) {
        // Returns the first row whose text contains the title; the error lists what was shown.
        List<String> rows = AccountsSteps.rows(list(screen));
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(title)) {
                return Ui.row(list(screen), i);
            }
        }
        throw new AssertionError(title + " not in " + rows);
    }

    private static double total(List<JSONObject> expenses) {
        // Sums each amount as a double, counting a missing one as 0; screen totals are compared
        // with String.valueOf of this sum, so 12.75 must stay 12.75.
        return expenses.stream().mapToDouble(e -> e.optDouble("amount", 0)).sum();
    }

    /** The menu's custom range, 1 to 28 February 2026. */
    private static void chooseFebruary(ManageExpenses screen) {
        // Opens the custom range dialog from the menu, chooses the date range option and sets both
        // ends before OK.
        shadowOf(screen).clickMenuItem(R.id.menu_custom);
        Dialog range = ShadowDialog.getLatestDialog();
        range.findViewById(R.id.rb_daterange).performClick();
        range.findViewById(R.id.tv_fromdate).performClick();
        Ui.pickDate(2026, 2, 1);
        range.findViewById(R.id.tv_todate).performClick();
        Ui.pickDate(2026, 2, 28);
        range.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void expenseListByPeriodAndCustomRange() throws Exception {
        ManageExpenses screen = open();
        List<JSONObject> all = held("expenses", e -> true);
        // Without a range the header reads Total and the refresh indicator must have stopped.
        assertEquals("Total", text(screen, R.id.tv_date2));
        assertFalse(((SwipeRefreshLayout) screen.findViewById(R.id.mswipeRefreshLayout)).isRefreshing());
        assertEquals(String.valueOf(total(all)), text(screen, R.id.tv_expense2));
        List<String> rows = AccountsSteps.rows(list(screen));
        // A row's text is expected to hold the title and the amount separated by a bar.
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.contains("Whiteboard markers|250")));

        chooseFebruary(screen);
        // Expected rows are those whose date starts with the month's prefix; the wait ends once
        // the header shows a To range and the total matches.
        List<JSONObject> feb = held("expenses", e -> e.optString("date").startsWith("2026-02"));
        Waits.until("February's expenses", () -> text(screen, R.id.tv_date2).contains("To")
                && text(screen, R.id.tv_expense2).equals(String.valueOf(total(feb))));
        // The row count must equal the number of expenses in the range.
        assertEquals(feb.size(), list(screen).getAdapter().getItemCount());
    }

    @Test
    public void choosingTotalBeforeTheRangesExpensesArriveListsTheTotalOnly() throws Exception {
        ManageExpenses screen = open();
        List<JSONObject> all = held("expenses", e -> true);
        AtomicInteger loads = new AtomicInteger();
        // Counts finished view_expense requests so the test knows when both the range load and the
        // total load have ended, in whichever order they finish.
        screen.requestQueue.get().addRequestFinishedListener(r -> loads.addAndGet(r.getUrl().contains("view_expense") ? 1 : 0));
        chooseFebruary(screen);
        shadowOf(screen).clickMenuItem(R.id.menu_all); // before February's expenses arrive
        Waits.until("both loads ended", () -> loads.get() == 2);
        // After both loads the list and total must reflect the later choice, all expenses, even if
        // the range answer finished last.
        assertEquals(all.size(), list(screen).getAdapter().getItemCount());
        assertEquals(String.valueOf(total(all)), text(screen, R.id.tv_expense2));
    }

    @Test
    public void theTotalKeepsTheFractionsOfTheAmounts() throws Exception {
        JSONObject mine = Ui.backend().state().insert("expenses", new JSONObject().put("coaching_id", "1")
                .put("title", "Printer paper").put("amount", "12.75").put("date", "2026-02-11")
                .put("items", new JSONArray().put(new JSONObject().put("id", "1").put("description", "Paper").put("amount", "12.75"))));
        try {
            ManageExpenses screen = open();
            // The inserted 12.75 must be summed without losing its fraction, so the shown total
            // equals the double sum.
            assertEquals(String.valueOf(total(held("expenses", e -> true))), text(screen, R.id.tv_expense2));
        } finally {
            Ui.backend().state().delete("expenses", mine.optString("id"));
        }
    }

    @Test
    public void viewExpenseItems() throws Exception {
        ManageExpenses screen = open();
        row(screen, "Whiteboard markers").findViewById(R.id.tv_view).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Expense on Feb 03, 2026", Ui.text(sheet.getWindow().getDecorView(), R.id.tv_title));
        RecyclerView items = sheet.findViewById(R.id.rv_expanseitems);
        // Items load into the sheet's list; the first shows description and amount, and the
        // no-items text stays hidden.
        Ui.waitRows(items, 1);
        View item = Ui.row(items, 0);
        assertEquals("Markers", Ui.text(item, R.id.et_product));
        assertEquals("250", Ui.text(item, R.id.et_expamt));
        assertEquals(View.GONE, sheet.findViewById(R.id.tv_noitem).getVisibility());
    }

    @Test
    public void deleteExpense() throws Exception {
        JSONObject mine = Ui.backend().state().insert("expenses", new JSONObject().put("coaching_id", "1")
                .put("title", "Tea for staff").put("amount", "80").put("date", "2026-02-10")
                .put("items", new JSONArray().put(new JSONObject().put("id", "1").put("description", "Tea").put("amount", "80"))));
        ManageExpenses screen = open();
        row(screen, "Tea for staff").findViewById(R.id.ll_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation quotes the expense title.
        assertEquals("Do you want to Delete 'Tea for staff' ?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work posted by the click run.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The list must shrink to the held count and no longer show the title before the backend
        // row is checked gone.
        Waits.until("the list without it", () -> list(screen).getAdapter().getItemCount() == held("expenses", e -> true).size()
                && AccountsSteps.rows(list(screen)).stream().noneMatch(r -> r.contains("Tea for staff")));
        assertTrue(Ui.backend().state().find("expenses", "id", mine.optString("id")).isEmpty());
    }

    @Test
    public void exportExpensesExcelAndPdf() throws Exception {
        ManageExpenses screen = open();
        // Both exports write under the app's external files directory; their file names carry the
        // Total period.
        File dir = new File(screen.getExternalFilesDir("") + "/Tutor Desk/Expense Report");

        screen.findViewById(R.id.btn_export_excel).performClick();
        assertEquals("application/xls", AccountsSteps.started(screen, Intent.ACTION_SEND).getType());
        String sheet = AccountsSteps.sheetText(AccountsSteps.file(new File(dir, "Excel/expense_Total.xls")));
        // The sheet must hold the expense heading with its amount in brackets and its item
        // description.
        assertTrue(sheet, sheet.contains("Whiteboard markers(250)") && sheet.contains("Markers"));

        screen.findViewById(R.id.tv_export_pdf).performClick();
        assertEquals("application/pdf", AccountsSteps.started(screen, Intent.ACTION_SEND).getType());
        String pdf = AccountsSteps.pdfText(AccountsSteps.file(new File(dir, "PDF/expense_Total.pdf")));
        assertTrue(pdf, pdf.contains("Whiteboard markers(250)") && pdf.contains("Markers"));
    }
}
