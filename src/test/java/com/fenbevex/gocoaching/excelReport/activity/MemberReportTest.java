/*
 * Robolectric test of the member report. It waits for the full member list, selects the Due Amount
 * filter and waits until a member without dues has left the list. It then exports the shown
 * members to a spreadsheet and to a PDF. Each export must start a send intent of its MIME type and
 * write a file under the app's external files directory. That file's text must hold the member
 * with dues and not the one without, read through AccountsSteps.
 */
package com.fenbevex.gocoaching.excelReport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.collection.AccountsSteps;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MemberReportTest {

    @Test
    public void memberReportByFilterWithExcelAndPdf() throws Exception {
        Ui.staff();
        MemberReport screen = Robolectric.buildActivity(MemberReport.class,
                new Intent(RuntimeEnvironment.getApplication(), MemberReport.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_stu_report);
        Waits.until("all members", () -> list.getAdapter() != null
                && AccountsSteps.rows(list).stream().anyMatch(r -> r.contains("Ravi Kumar")));

        // The filter: members with an amount due.
        Spinner filter = screen.findViewById(R.id.mem_type);
        // Position 4 is expected to hold the Due Amount entry, which the next line confirms.
        filter.setSelection(4);
        assertEquals("Due Amount", filter.getSelectedItem());
        // The filtered answer reaches the list later; the member without dues disappearing marks
        // its arrival.
        Waits.until("the members with dues", () -> AccountsSteps.rows(list).stream().noneMatch(r -> r.contains("Priya Singh")));
        List<String> due = AccountsSteps.rows(list);
        // The due member must appear with the phone number; the list's text is the failure
        // message.
        assertTrue(due.toString(), due.stream().anyMatch(r -> r.contains("Ravi Kumar") && r.contains("9876500002")));

        // The export reads the screen's latest load: a selection reported twice starts a second load, whose
        // answer is still to come while the rows show the first.
        Waits.until("the members to export", () -> !screen.members.isEmpty());
        // Exports are written under the app's external files directory, in Excel and PDF
        // subfolders.
        File dir = new File(screen.getExternalFilesDir("") + "/Go Coaching/Member Report");
        screen.findViewById(R.id.btn_export).performClick();
        assertEquals("application/xls", AccountsSteps.started(screen, Intent.ACTION_SEND).getType());
        File[] sheets = new File(dir, "Excel").listFiles();
        // Exactly one spreadsheet may exist, so a second export per selection fails here.
        assertEquals(1, sheets.length);
        String sheet = AccountsSteps.sheetText(AccountsSteps.file(sheets[0]));
        assertTrue(sheet, sheet.contains("Ravi Kumar") && !sheet.contains("Priya Singh"));

        screen.findViewById(R.id.tv_export_pdf).performClick();
        assertEquals("application/pdf", AccountsSteps.started(screen, Intent.ACTION_SEND).getType());
        // The PDF is expected to be named after the selected filter text.
        String pdf = AccountsSteps.pdfText(AccountsSteps.file(new File(dir, "PDF/Due Amount.pdf")));
        assertTrue(pdf, pdf.contains("Member Report") && pdf.contains("Ravi Kumar") && !pdf.contains("Priya Singh"));
    }
}
