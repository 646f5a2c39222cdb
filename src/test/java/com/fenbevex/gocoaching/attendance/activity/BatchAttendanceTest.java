/*
 * Robolectric tests of the batch-wise attendance summary and its PDF and Excel exports. Each test
 * signs the staff user in, opens the screen from the drawer and waits for at least two batch rows.
 * Counts shown on screen, or written to the exported files, are compared with counts taken from
 * the backend's attendance rows. The exports are read back from the app's external files directory
 * with iText and JXL once the progress dialog has closed.
 */
package com.fenbevex.gocoaching.attendance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;

import jxl.Sheet;
import jxl.Workbook;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BatchAttendanceTest {

    private BatchAttendance open() throws Exception {
        Intent intent = Drawer.open(Ui.staff(), R.id.nav_batch_attendance);
        BatchAttendance screen = Robolectric.buildActivity(BatchAttendance.class, intent).setup().get();
        // Two rows are awaited because the tests below look at both the Maths Morning and Physics
        // Evening batches.
        Ui.waitRows(screen.findViewById(R.id.rv_attendance), 2);
        return screen;
    }

    /** Staff attendance entries of a subject, as the stand-in holds them. */
    static String count(String subject) {
        // This counts every row that has a trainer_id at all, whichever trainer made it. It
        // returns a String so the result compares directly with a TextView's text.
        int n = 0;
        for (JSONObject a : Ui.backend().state().find("attendance", "sub_id", subject)) {
            n += a.has("trainer_id") ? 1 : 0;
        }
        return String.valueOf(n);
    }

    /** The next intent the screen starts whose action is this one (the share sheet has no component). */
    static Intent started(Activity screen, String action) throws InterruptedException {
        Intent[] found = new Intent[1];
        Waits.until(action, () -> {
            // Every started intent is drained from the queue and non-matching ones are dropped, so
            // a later call never sees them. When several match, the last one is kept.
            for (Intent i = shadowOf(screen).getNextStartedActivity(); i != null; i = shadowOf(screen).getNextStartedActivity()) {
                if (action.equals(i.getAction())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void batchWiseAttendanceCounts() throws Exception {
        BatchAttendance screen = open();
        View maths = null;
        RecyclerView batches = screen.findViewById(R.id.rv_attendance);
        // All batch rows are scanned and the last one named Maths Morning is kept, so row order
        // does not matter.
        for (int i = 0; i < batches.getAdapter().getItemCount(); i++) {
            if (Ui.text(Ui.row(batches, i), R.id.tv_name).equals("Maths Morning")) {
                maths = Ui.row(batches, i);
            }
        }
        assertNotNull(maths);
        RecyclerView subjects = maths.findViewById(R.id.rv_log);
        assertEquals("Algebra", Ui.text(Ui.row(subjects, 0), R.id.tv_name));
        assertEquals(count("501"), Ui.text(Ui.row(subjects, 0), R.id.tv_count));
        // The export bar must be visible once the counts have loaded.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_export).getVisibility());
    }

    @Test
    public void exportPdfAndShare() throws Exception {
        BatchAttendance screen = open();
        screen.findViewById(R.id.tv_export_pdf).performClick();
        // The PDF is shared with a plain ACTION_SEND, while the Excel export wraps its intent in a
        // chooser.
        Intent share = started(screen, Intent.ACTION_SEND);
        assertEquals("application/pdf", share.getType());
        assertEquals("Share Attendance Sheet", Ui.toast());
        // The progress dialog closes when writing ends, so the file is read only after that.
        Waits.until("the PDF written", () -> !Ui.dialog().isShowing());
        File pdf = new File(screen.getExternalFilesDir(""), "Go Coaching/Batch Attendance/PDF/Batch Report.pdf");
        PdfReader reader = new PdfReader(pdf.getPath());
        String text = PdfTextExtractor.getTextFromPage(reader, 1);
        reader.close();
        // The title heads the report once.
        assertEquals(text, text.indexOf("Sunrise Coaching"), text.lastIndexOf("Sunrise Coaching"));
        assertTrue(text, text.contains("Batch Attendance"));
        // The subject name and its count must sit next to each other in the extracted text, for
        // example "Algebra 3" when count("501") is "3".
        assertTrue(text, text.contains("Maths Morning") && text.contains("Algebra " + count("501")));
        assertTrue(text, text.contains("Physics Evening") && text.contains("Mechanics " + count("503")));
    }

    @Test
    public void pdfWithABatchWithoutSubjectsAndANonAsciiGymName() throws Exception {
        // The batch is inserted with no subjects, and the finally block deletes it by the id the
        // backend assigned, so later tests see only the seeded batches.
        JSONObject empty = Ui.backend().state().insert("batches", new JSONObject().put("coaching_id", "1")
                .put("batch_name", "Orientation Batch").put("status", "1"));
        try {
            Intent intent = Drawer.open(Ui.staff(), R.id.nav_batch_attendance);
            // The name is overwritten after sign-in but before the screen is built, so the report
            // picks it up. The test checks that its non-ASCII letter survives into the extracted
            // PDF text.
            Ui.prefs("selectedGym").edit().putString("gymName", "Sunrise Café").commit();
            BatchAttendance screen = Robolectric.buildActivity(BatchAttendance.class, intent).setup().get();
            // This waits for at least two rows, whichever batches they are.
            Ui.waitRows(screen.findViewById(R.id.rv_attendance), 2);
            screen.findViewById(R.id.tv_export_pdf).performClick();
            started(screen, Intent.ACTION_SEND);
            Waits.until("the PDF written", () -> !Ui.dialog().isShowing());
            File pdf = new File(screen.getExternalFilesDir(""), "Go Coaching/Batch Attendance/PDF/Batch Report.pdf");
            PdfReader reader = new PdfReader(pdf.getPath());
            String text = PdfTextExtractor.getTextFromPage(reader, 1);
            reader.close();
            assertTrue(text, text.contains("Sunrise Café"));
            assertTrue(text, text.contains("Orientation Batch"));
        } finally {
            Ui.backend().state().delete("batches", empty.getString("id"));
        }
    }

    @Test
    public void exportXlsAndShare() throws Exception {
        BatchAttendance screen = open();
        screen.findViewById(R.id.btn_export_excel).performClick();
        // The Excel share comes wrapped in a chooser, so the ACTION_SEND intent is unwrapped from
        // EXTRA_INTENT.
        Intent chooser = started(screen, Intent.ACTION_CHOOSER);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Waits.until("the sheet written", () -> !Ui.dialog().isShowing());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        File xls = new File(screen.getExternalFilesDir(""), "Go Coaching/Batch Attendance/Excel/All Batches.xls");
        Workbook book = Workbook.getWorkbook(xls);
        Sheet sheet = book.getSheet(0);
        // Cells are joined with '|' and rows with newlines. If count("501") is "3", the test needs
        // "Algebra|3|", meaning the count sits in the cell right after the subject name.
        StringBuilder cells = new StringBuilder();
        for (int r = 0; r < sheet.getRows(); r++) {
            for (int c = 0; c < sheet.getColumns(); c++) {
                cells.append(sheet.getCell(c, r).getContents()).append('|');
            }
            cells.append('\n');
        }
        book.close();
        assertTrue(cells.toString(), cells.toString().contains("Algebra|" + count("501") + "|"));
        assertTrue(cells.toString(), cells.toString().contains("Mechanics|" + count("503") + "|"));
    }
}
