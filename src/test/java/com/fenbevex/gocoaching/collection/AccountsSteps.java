package com.fenbevex.gocoaching.collection;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import jxl.Sheet;
import jxl.Workbook;

import org.json.JSONObject;

/** Test steps of the accounts screens: shared files, row texts, the stand-in's rows of the institute. */
public final class AccountsSteps {
    private AccountsSteps() {
    }

    /** The next Intent with this action that the activity starts (a chooser is opened to the Intent it wraps). */
    public static Intent started(Activity from, String action) throws InterruptedException {
        Intent[] found = new Intent[1];
        Waits.until("an Intent " + action, () -> {
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null && found[0] == null;
                    i = shadowOf(from).getNextStartedActivity()) {
                Intent inner = Intent.ACTION_CHOOSER.equals(i.getAction()) ? i.getParcelableExtra(Intent.EXTRA_INTENT) : i;
                if (inner != null && action.equals(inner.getAction())) {
                    found[0] = inner;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits until the file exists and is not empty. */
    public static File file(File f) throws InterruptedException {
        Waits.until(f.getPath(), () -> f.isFile() && f.length() > 0);
        return f;
    }

    /** The text of every page as a reader sees it (the fonts' own encodings decoded), once the app has closed the document (the share may start before). */
    public static String pdfText(File pdf) throws Exception {
        Waits.until("the end of " + pdf.getName(), () -> {
            try {
                String all = new String(java.nio.file.Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
                return all.trim().endsWith("%%EOF");
            } catch (java.io.IOException e) {
                return false;
            }
        });
        PdfReader reader = new PdfReader(pdf.getPath());
        StringBuilder text = new StringBuilder();
        for (int p = 1; p <= reader.getNumberOfPages(); p++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, p)).append('\n');
        }
        reader.close();
        return text.toString();
    }

    /** Every cell of the first sheet, row by row, tab-separated. */
    public static String sheetText(File xls) throws Exception {
        Workbook book = Workbook.getWorkbook(xls);
        Sheet sheet = book.getSheet(0);
        StringBuilder text = new StringBuilder();
        for (int r = 0; r < sheet.getRows(); r++) {
            for (int c = 0; c < sheet.getColumns(); c++) {
                text.append(sheet.getCell(c, r).getContents()).append('\t');
            }
            text.append('\n');
        }
        book.close();
        return text.toString();
    }

    /** All texts of the bound rows of a list, one string per row. */
    public static List<String> rows(RecyclerView list) {
        Ui.layout(list);
        List<String> out = new ArrayList<>();
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            View row = Ui.row(list, p);
            StringBuilder text = new StringBuilder();
            collect(row, text);
            out.add(text.toString());
        }
        return out;
    }

    /** Waits until a bound row's text (as rows() gives it) contains this text, and returns the first such row. */
    public static View rowWith(RecyclerView list, String text) throws InterruptedException {
        Waits.until("a row with " + text, () -> list.getAdapter() != null && rows(list).stream().anyMatch(r -> r.contains(text)));
        int at = 0;
        while (!rows(list).get(at).contains(text)) {
            at++;
        }
        return Ui.row(list, at);
    }

    private static void collect(View v, StringBuilder text) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            text.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), text);
            }
        }
    }

    /** The stand-in's rows of a table for institute 1 that pass the test. */
    public static List<JSONObject> held(String table, Predicate<JSONObject> which) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : Ui.backend().state().find(table, "coaching_id", "1")) {
            if (which.test(row)) {
                out.add(row);
            }
        }
        return out;
    }

    /** The day of a payment row as the stand-in answers it. */
    public static String day(JSONObject payment) {
        String d = payment.optString("entry_date");
        return d.isEmpty() ? payment.optString("date") : d;
    }

    /** A payment received (not a refund), as the collection lists count them. */
    public static boolean credit(JSONObject payment) {
        String type = payment.optString("type");
        return type.isEmpty() || type.equalsIgnoreCase("Credit");
    }

    public static double sum(List<JSONObject> rows, String field) {
        return rows.stream().mapToDouble(r -> r.optDouble(field, 0)).sum();
    }
}
