/*
 * Robolectric tests for the collection report, opened either with a type extra as from the
 * dashboard or without one as from the drawer. Each test computes its expected rows and totals
 * from institute 1's payments in the backend state, filtered with `credit` and `day` and sometimes
 * by payment method. The tests cover the period menu, the custom day or range dialog, the
 * payment-method filter, and the Excel and PDF exports. For the exports they check both the share
 * Intent's type and the text read back from the written file. The list and totals are loaded
 * asynchronously, so every check first waits on a condition instead of asserting right away.
 */
package com.fenbevex.gocoaching.collection.activity;

import static com.fenbevex.gocoaching.collection.AccountsSteps.credit;
import static com.fenbevex.gocoaching.collection.AccountsSteps.day;
import static com.fenbevex.gocoaching.collection.AccountsSteps.held;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.collection.AccountsSteps;

import java.io.File;
import java.time.LocalDate;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CollectionReportTest {

    /** Signs in and opens the report as the dashboard's collection tile does (extra type), or as the drawer (null). */
    private CollectionReport open(String type) throws Exception {
        Ui.staff();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectionReport.class);
        if (type != null) {
            intent.putExtra("type", type);
        }
        CollectionReport report = Robolectric.buildActivity(CollectionReport.class, intent).setup().get();
        // Returns once a total is shown, or when the range label is empty, which is how the screen
        // looks for a period with no payments.
        Waits.until("the report", () -> !((TextView) report.findViewById(R.id.total_range)).getText().toString().isEmpty()
                || ((TextView) report.findViewById(R.id.tv_range)).getText().toString().isEmpty());
        return report;
    }

    private static RecyclerView list(CollectionReport report) {
        return report.findViewById(R.id.rv_collection);
    }

    private static String total(List<JSONObject> rows) {
        // The sum is a double, so the text keeps a decimal part. For example, 1000 and 450 give
        // "(₹1450.0)".
        return "(\u20b9" + AccountsSteps.sum(rows, "amount") + ")";
    }

    @Test
    public void collectionListByPeriod() throws Exception {
        CollectionReport report = open("all");
        List<JSONObject> all = held("payments", p -> credit(p));
        Ui.waitRows(list(report), all.size());
        // The "all" type labels its period "Total".
        assertEquals("Total", Ui.text(report.getWindow().getDecorView(), R.id.tv_range));
        assertEquals(total(all), Ui.text(report.getWindow().getDecorView(), R.id.total_range));
        List<String> rows = AccountsSteps.rows(list(report));
        // `rows()` joins each row's visible texts with '|', so the invoice number comes first and
        // the amount is followed by its method in parentheses.
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.startsWith("INV-1|") && r.contains("Ravi Kumar|1000 ( Cash )")));

        // The drawer's menu: this month's payments only.
        String month = LocalDate.now().toString().substring(0, 7);
        List<JSONObject> thisMonth = held("payments", p -> credit(p) && day(p).startsWith(month));
        shadowOf(report).clickMenuItem(R.id.menu_month);
        // For an empty month the screen clears the range label instead of filling the list, so the
        // wait condition depends on which case applies.
        Waits.until("this month's list", () -> thisMonth.isEmpty()
                ? Ui.text(report.getWindow().getDecorView(), R.id.tv_range).isEmpty()
                : list(report).getAdapter().getItemCount() == thisMonth.size());
        if (!thisMonth.isEmpty()) {
            assertEquals("This Month", Ui.text(report.getWindow().getDecorView(), R.id.tv_range));
            assertEquals(total(thisMonth), Ui.text(report.getWindow().getDecorView(), R.id.total_range));
        }
    }

    @Test
    public void collectionCustomDayOrRange() throws Exception {
        CollectionReport report = open(null);
        report.findViewById(R.id.fabdate).performClick();
        android.app.Dialog range = ShadowDialog.getLatestDialog();
        // OK without a chosen date is refused with a toast, and the dialog stays open for the
        // range steps below.
        range.findViewById(R.id.btn_ok).performClick();
        assertEquals("Select Date", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        range.findViewById(R.id.rb_daterange).performClick();
        range.findViewById(R.id.tv_fromdate).performClick();
        Ui.pickDate(2026, 1, 1);
        range.findViewById(R.id.tv_todate).performClick();
        Ui.pickDate(2026, 2, 28);
        range.findViewById(R.id.btn_ok).performClick();

        // ISO dates sort as strings, so this is an inclusive range test on both ends.
        List<JSONObject> between = held("payments", p -> credit(p) && day(p).compareTo("2026-01-01") >= 0
                && day(p).compareTo("2026-02-28") <= 0);
        // The adapter may not exist yet, so its presence is checked before the count.
        Waits.until("the range's list", () -> list(report).getAdapter() != null
                && list(report).getAdapter().getItemCount() == between.size());
        assertEquals("Jan 01, 2026 To Feb 28, 2026", Ui.text(report.getWindow().getDecorView(), R.id.tv_range));
        assertEquals(total(between), Ui.text(report.getWindow().getDecorView(), R.id.total_range));
    }

    @Test
    public void collectionFilterByPaymentMethod() throws Exception {
        CollectionReport report = open("all");
        Ui.waitRows(list(report), 1);
        shadowOf(report).clickMenuItem(R.id.menu_filter);
        // Choosing a method in the filter dialog applies it, with no confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_card).performClick();

        // Card payments are stored with the method name "Card Payment", which the row texts
        // repeat.
        List<JSONObject> card = held("payments", p -> credit(p) && "Card Payment".equals(p.optString("payment_method")));
        Waits.until("the card payments", () -> list(report).getAdapter().getItemCount() == card.size());
        assertTrue(AccountsSteps.rows(list(report)).stream().allMatch(r -> r.contains("( Card Payment )")));
        assertEquals(total(card), Ui.text(report.getWindow().getDecorView(), R.id.total_range));
    }

    @Test
    public void collectionExportExcelAndPdf() throws Exception {
        CollectionReport report = open("all");
        List<JSONObject> all = held("payments", p -> credit(p));
        Ui.waitRows(list(report), all.size());
        // Exports go under the app's external files directory, in separate Excel and PDF
        // subfolders.
        File dir = new File(report.getExternalFilesDir("") + "/Go Coaching/Collection Report");

        report.findViewById(R.id.tv_generate_excel).performClick();
        // `started()` also unwraps a chooser, so the share Intent is found whether or not it is
        // wrapped.
        Intent xlsShare = AccountsSteps.started(report, Intent.ACTION_SEND);
        assertEquals("application/xls", xlsShare.getType());
        // The file name carries the period label and the method filter, here "Total" and "All
        // Method".
        String sheet = AccountsSteps.sheetText(AccountsSteps.file(new File(dir, "Excel/Collection_Report_Total_All Method.xls")));
        assertTrue(sheet, sheet.contains("Ravi Kumar") && sheet.contains("INV-2"));

        report.findViewById(R.id.tv_generate_pdf).performClick();
        Intent pdfShare = AccountsSteps.started(report, Intent.ACTION_SEND);
        assertEquals("application/pdf", pdfShare.getType());
        String pdf = AccountsSteps.pdfText(AccountsSteps.file(new File(dir, "PDF/Collection_Report_Total_All Method.pdf")));
        assertTrue(pdf, pdf.contains("Collection Report") && pdf.contains("Ravi Kumar") && pdf.contains("Card - 4321")
                && pdf.contains("Total") && pdf.contains("\u20b9 " + AccountsSteps.sum(all, "amount")));
    }

    @Test
    public void theExportOfASinglePaymentSpansItsDate() throws Exception {
        CollectionReport report = open("all");
        Ui.waitRows(list(report), 1);
        shadowOf(report).clickMenuItem(R.id.menu_filter);
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_card).performClick();
        List<JSONObject> card = held("payments", p -> credit(p) && "Card Payment".equals(p.optString("payment_method")));
        // The waited count is one, so the test relies on the data holding exactly one card
        // payment, which `card.get(0)` below then refers to.
        Waits.until("the card payment", () -> list(report).getAdapter().getItemCount() == 1);

        report.findViewById(R.id.tv_generate_pdf).performClick();
        AccountsSteps.started(report, Intent.ACTION_SEND);
        File dir = new File(report.getExternalFilesDir("") + "/Go Coaching/Collection Report");
        // The report's own date format is used, so the expected text matches however the app
        // formats dates.
        String date = report.formatDate(day(card.get(0)));
        String pdf = AccountsSteps.pdfText(AccountsSteps.file(new File(dir, "PDF/Collection_Report_Total_Card Payment.pdf")));
        // With one payment, the exported range starts and ends on that payment's date.
        assertTrue(pdf, pdf.contains("(" + date + " to " + date + ")"));
    }

    @Test
    public void filterWhenOpenedWithoutAPeriod() throws Exception {
        // Opened without a type, the filter must still work over the default list.
        CollectionReport report = open(null);
        Ui.waitRows(list(report), 1);
        shadowOf(report).clickMenuItem(R.id.menu_filter);
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_cash).performClick();

        List<JSONObject> cash = held("payments", p -> credit(p) && "Cash".equals(p.optString("payment_method")));
        // Also waits until every row shows Cash, since the count alone could match before the list
        // has refreshed.
        Waits.until("the cash payments", () -> list(report).getAdapter().getItemCount() == cash.size()
                && AccountsSteps.rows(list(report)).stream().allMatch(r -> r.contains("( Cash )")));
        assertEquals(total(cash), Ui.text(report.getWindow().getDecorView(), R.id.total_range));
    }
}
