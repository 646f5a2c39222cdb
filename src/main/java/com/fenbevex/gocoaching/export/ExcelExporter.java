/*
 * Builds single-sheet .xls reports with the JExcelApi (jxl) library and hands each finished file
 * to Android's share chooser. Each public export method picks a folder under the app's external
 * files directory and creates a workbook into the shared wb field. It then calls one private
 * builder that lays out headers, rows and an optional footer on a single sheet, and writes and
 * closes the workbook before sharing it. The builders rely on their caller having just assigned
 * wb, so they must run between createWorkbook and write. Sharing uses a FileProvider content URI
 * on API 24 and above and a plain file URI below that.
 */
package com.fenbevex.gocoaching.export;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;

import androidx.core.content.FileProvider;

import com.fenbevex.gocoaching.attendance.model.BatchSummary;
import com.fenbevex.gocoaching.attendance.model.SubjectSummary;
import com.fenbevex.gocoaching.collection.CollectionItem;
import com.fenbevex.gocoaching.excel.StudentRecord;
import com.fenbevex.gocoaching.expense.adapter.ExpenseItem;
import com.fenbevex.gocoaching.report.BalanceSheetItem;

import jxl.Cell;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.CellFormat;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import java.io.File;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ExcelExporter {
    /**
     * Used to resolve the external files directory and to start the share chooser activity.
     */
    private Context context;
    /**
     * Workbook of the export in progress; each public method replaces it before calling its
     * builder, so a builder writes into the workbook its caller just created.
     */
    private WritableWorkbook wb;
    /**
     * Target file of the latest export; each public method reassigns it before building the sheet
     * and reads it again when sharing.
     */
    private File file;
    /**
     * Folder of the latest export; reassigned by every public method, so after a call it holds
     * only that call's folder.
     */
    private String Directory;

    public ExcelExporter(Context context) { this.context = context; }

    /**
     * Reparses a yyyy-MM-dd string into the MMM dd, yyyy form; neither formatter is given a
     * locale, so the month abbreviation follows the device's default locale.
     */
    private String formatDate(String day) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateFormatConvert = new SimpleDateFormat("MMM dd, yyyy");
        String today = null;
        // If the text does not parse, the stack trace is printed and null is returned, and the
        // ledger passes that null on to its Date cell.
        try { today = dateFormatConvert.format(dateFormat.parse(day)); }
        catch (ParseException e) {
            e.printStackTrace();
        }
        return today;
    }

    /**
     * Lays out a three-column ledger: a header on row 0, one row per item from row 1 down, and a
     * Total row right after the last item carrying the caller's balance as text. With an empty
     * list the Total row lands on row 1. An exception while building is printed and swallowed, so
     * the caller still writes whatever cells were added before it.
     */
    private void createLedger(String title, List<BalanceSheetItem> list, String balance){
        try {
            // Index 0 puts the new sheet first; the workbook was just created, so it is the only
            // sheet.
            WritableSheet sheet1 = wb.createSheet(title, 0);
            // On a freshly created sheet this cell holds nothing yet, so when it reports no format
            // the default WritableCellFormat is kept; the copy made from it gets general alignment
            // and is shared by every label on the sheet.
            Cell sc = sheet1.getCell(0, 0);
            CellFormat format = new WritableCellFormat();
            if (sc.getCellFormat() != null) {
                format = sc.getCellFormat();
            }
            WritableCellFormat cf = new WritableCellFormat(format);
            cf.setAlignment(Alignment.GENERAL);
            // c is the row of the item being written; it is bumped before use, so item i lands on
            // row i + 1 below the header.
            int c = 0;
            sheet1.setColumnView(0, 15);
            sheet1.setColumnView(1, 35);
            sheet1.setColumnView(2, 20);
            Label l1 = new Label(0, 0, "Date", cf);
            Label l2 = new Label(1, 0, "Details", cf);
            Label l3 = new Label(2, 0, "Entry", cf);
            sheet1.addCell(l1);
            sheet1.addCell(l2);
            sheet1.addCell(l3);
            for (int i = 0; i < list.size(); i++) {
                c++;
                Label l4 = new Label(0, c, formatDate(list.get(i).getDate()), cf);
                Label l5 = new Label(1, c, list.get(i).getDetail(), cf);
                Label l6;
                // Only types equal to credit, ignoring case, get a plus sign; every other type
                // gets a minus. The amount is joined by string concatenation, so the cell holds
                // text such as +500 rather than a number.
                if (list.get(i).getType().equalsIgnoreCase("credit")){
                    l6 = new Label(2, c, "+" + list.get(i).getAmount(), cf);
                } else {
                    l6 = new Label(2, c, "-" + list.get(i).getAmount(), cf);
                }
                sheet1.addCell(l4);
                sheet1.addCell(l5);
                sheet1.addCell(l6);
            }
            // After the loop c equals list.size(), so the Total row sits one below the last entry;
            // for three items it is row 4.
            c++;
            Label l7 = new Label(0, c, "", cf);
            Label l8 = new Label(1, c, "Total", cf);
            Label l9 = new Label(2, c, "" + balance, cf);
            sheet1.addCell(l7);
            sheet1.addCell(l8);
            sheet1.addCell(l9);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Writes a batch-then-subjects layout: each batch name goes in column 0 on the row of its
     * first subject, its subjects fill columns 1 and 2 on consecutive rows, and a blank row
     * follows the last subject. This builder adds no footer row.
     */
    private void createBatch(String title, List<BatchSummary> list){
        try{
            WritableSheet sheet1 = wb.createSheet(title,0);
            Cell sc = sheet1.getCell(0,0);
            CellFormat format = new WritableCellFormat();
            if (sc.getCellFormat() != null) {
                format = sc.getCellFormat();
            }
            WritableCellFormat cf = new WritableCellFormat(format);
            cf.setAlignment(Alignment.GENERAL);

            // r1 is the last row used (0 is the header), so the next subject goes on r1 + 1; r2
            // starts one ahead and moves with r1, so it stays at r1 + 1. For batch A with two
            // subjects and batch B with one: A's name and first subject are on row 1, its second
            // subject on row 2, blank row 3, then B and its subject on row 4, blank row 5.
            int r1=0;
            int r2=1;

            sheet1.setColumnView(0,35);
            sheet1.setColumnView(1,25);
            sheet1.setColumnView(2,10);
            Label l2c1 = new Label(0,0,"Batch Name", cf);
            Label l2c2 = new Label(1,0,"Subject name", cf);
            Label l2c3 = new Label(2,0,"Count", cf);
            sheet1.addCell(l2c1);
            sheet1.addCell(l2c2);
            sheet1.addCell(l2c3);
            for(int i1=0;i1<list.size();i1++){
                Label l1c1 = new Label(0, r2, list.get(i1).getBatchName(), cf);
                sheet1.addCell(l1c1);
                int c3=0;
                for(SubjectSummary subjectSummary : list.get(i1).getSubjects()){
                    // The row counters move only inside this loop, so a batch with no subjects
                    // takes no rows of its own.
                    Label l1c2 = new Label(1, r1+1, subjectSummary.getName(), cf);
                    sheet1.addCell(l1c2);
                    Label l1c3 = new Label(2, r1+1, subjectSummary.getCount(), cf);
                    sheet1.addCell(l1c3);
                    r1++;
                    r2++;
                    c3++;
                    // Blank row after the last subject of a batch
                    if(c3==list.get(i1).getSubjects().size()){
                        // c3 reaching the subject count marks the last subject; the empty labels
                        // plus the extra increments of r1 and r2 reserve the spacer row before the
                        // next batch.
                        Label l1c4 = new Label(1, r1+1, "", cf);
                        sheet1.addCell(l1c4);
                        Label l1c5 = new Label(2, r1+1, "", cf);
                        sheet1.addCell(l1c5);
                        r1++;
                        r2++;
                    }
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Builds a six-column collection sheet: a header, one numbered row per payment, a row of empty
     * cells, then a Total row with the label in column 3 and the total in column 4.
     */
    private void createCollection(String title, List<CollectionItem> list, Double total){
        try {
            WritableSheet sheet1 = wb.createSheet(title, 0);
            Cell sc = sheet1.getCell(0, 0);
            CellFormat format = new WritableCellFormat();
            if (sc.getCellFormat() != null) {
                format = sc.getCellFormat();
            }
            WritableCellFormat cf = new WritableCellFormat(format);
            cf.setAlignment(Alignment.GENERAL);

            // c is both the row and the serial number, so row 1 is numbered 1., row 2 is 2., and
            // so on.
            int c = 0;
            sheet1.setColumnView(0, 7);
            sheet1.setColumnView(1, 23);
            sheet1.setColumnView(2, 20);
            sheet1.setColumnView(3, 15);
            sheet1.setColumnView(4, 15);
            sheet1.setColumnView(5, 23);
            Label l1 = new Label(0, 0, "S.No.", cf);
            Label l2 = new Label(1, 0, "Name", cf);
            Label l3 = new Label(2, 0, "Date", cf);
            Label l4 = new Label(3, 0, "Inv No.", cf);
            Label l5 = new Label(4, 0, "Amount", cf);
            Label l6 = new Label(5, 0, "Payment Method", cf);
            sheet1.addCell(l1);
            sheet1.addCell(l2);
            sheet1.addCell(l3);
            sheet1.addCell(l4);
            sheet1.addCell(l5);
            sheet1.addCell(l6);
            // Collection
            for (int i = 0; i < list.size(); i++) {
                c++;
                Label l11 = new Label(0, c, c + ".", cf);
                Label l21 = new Label(1, c, list.get(i).getName(), cf);
                Label l31 = new Label(2, c, list.get(i).getDate(), cf);
                Label l41 = new Label(3, c, list.get(i).getInvoiceNo(), cf);
                Label l51 = new Label(4, c, list.get(i).getPaidAmount(), cf);
                // The payment method is read from getBalance(). Card Payment appends getNote()
                // after Card -, Online Payment shows only getReceiptNo(), Cheque appends
                // getPayMode() after Cheque -, and any other value is copied to column 5
                // unchanged. The switch compares strings exactly, so a difference in case or
                // spacing falls to the default branch.
                String method = list.get(i).getBalance();
                switch (method) {
                    case "Card Payment": {
                        Label l612 = new Label(5, c, "Card - " + list.get(i).getNote(), cf);
                        sheet1.addCell(l612);
                        break;
                    }
                    case "Online Payment": {
                        Label l611 = new Label(5, c, list.get(i).getReceiptNo(), cf);
                        sheet1.addCell(l611);
                        break;
                    }
                    case "Cheque": {
                        Label l613 = new Label(5, c, "Cheque - " + list.get(i).getPayMode(), cf);
                        sheet1.addCell(l613);
                        break;
                    }
                    default: {
                        Label l61 = new Label(5, c, list.get(i).getBalance(), cf);
                        sheet1.addCell(l61);
                        break;
                    }
                }
                sheet1.addCell(l11);
                sheet1.addCell(l21);
                sheet1.addCell(l31);
                sheet1.addCell(l41);
                sheet1.addCell(l51);
            }
            // list.size() + 1 equals c + 1 after the loop, so this row of empty cells sits
            // directly below the last payment; with 4 payments it is row 5 and the Total row is
            // row 6.
            Label l7 = new Label(0, list.size()+1, "", cf);
            Label l8 = new Label(1, list.size()+1, "", cf);
            Label l9 = new Label(2, list.size()+1, "", cf);
            Label l10 = new Label(3, list.size()+1, "", cf);
            Label l12 = new Label(4, list.size()+1, "", cf);
            Label l13 = new Label(5, list.size()+1, "", cf);
            sheet1.addCell(l7);
            sheet1.addCell(l8);
            sheet1.addCell(l9);
            sheet1.addCell(l10);
            sheet1.addCell(l12);
            sheet1.addCell(l13);
            Label l15 = new Label(0, list.size()+2, "", cf);
            Label l16 = new Label(1, list.size()+2, "", cf);
            Label l17 = new Label(2, list.size()+2, "", cf);
            Label l18 = new Label(3, list.size()+2, "Total", cf);
            // The Double is joined by string concatenation, so it appears in Double.toString form,
            // for example 1500.0 rather than 1500.
            Label l19 = new Label(4, list.size()+2, "\u20B9" + total, cf);
            Label l20 = new Label(5, list.size()+2, "", cf);
            sheet1.addCell(l15);
            sheet1.addCell(l16);
            sheet1.addCell(l17);
            sheet1.addCell(l18);
            sheet1.addCell(l19);
            sheet1.addCell(l20);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Lays out expenses the way createBatch lays out batches: column 0 holds each expense's
     * description with its amount in parentheses on the row of its first sub item, columns 1 and 2
     * list each sub item's product and price, and a blank row follows each expense's last sub
     * item. A Total Expense row closes the sheet.
     */
    private void createExpense(String title, List<ExpenseItem> list, String totalAmount){
        try{
            WritableSheet sheet1 = wb.createSheet(title,0);
            Cell sc = sheet1.getCell(0,0);
            CellFormat format = new WritableCellFormat();
            if (sc.getCellFormat() != null) {
                format = sc.getCellFormat();
            }
            WritableCellFormat cf = new WritableCellFormat(format);
            cf.setAlignment(Alignment.GENERAL);

            // c counts every expense and every sub item but not the spacer rows; the Total row is
            // placed at c + 1.
            int c=0;
            // r1 and r2 move as in createBatch: r1 is the last row used and r2 stays at r1 + 1,
            // marking where the next expense's text goes.
            int r1=0;
            int r2=1;

            sheet1.setColumnView(0,35);
            sheet1.setColumnView(1,25);
            sheet1.setColumnView(2,15);
            Label l2c1 = new Label(0,0,"Expense Title", cf);
            Label l2c2 = new Label(1,0,"Expense Description", cf);
            Label l2c3 = new Label(2,0,"Amount", cf);
            sheet1.addCell(l2c1);
            sheet1.addCell(l2c2);
            sheet1.addCell(l2c3);
            for(int i1=0;i1<list.size();i1++){
                c++;
                // Description and amount share one cell, for instance Rent(5000).
                Label l1c1 = new Label(0, r2, list.get(i1).getDescription()+"("+list.get(i1).getAmount()+")", cf);
                sheet1.addCell(l1c1);
                int c3=0;

                // Sub items are ExpenseItem objects too, read here through getProduct() and
                // getPrice().
                for(ExpenseItem expenseItem : list.get(i1).getSubItems()){
                    c++;
                    Label l1c2 = new Label(1, r1+1, expenseItem.getProduct(), cf);
                    sheet1.addCell(l1c2);
                    Label l1c3 = new Label(2, r1+1, expenseItem.getPrice(), cf);
                    sheet1.addCell(l1c3);
                    r1++;
                    r2++;
                    c3++;
                    // Blank row after the last sub item of an expense
                    if(c3==list.get(i1).getSubItems().size()){
                        Label l1c4 = new Label(1, r1+1, "", cf);
                        sheet1.addCell(l1c4);
                        Label l1c5 = new Label(2, r1+1, "", cf);
                        sheet1.addCell(l1c5);
                        r1++;
                        r2++;
                    }
                }
            }
            // For one expense with two sub items, rows 1 and 2 hold the sub items, row 3 is blank,
            // c reaches 3 in the loop and the Total row goes on row 4.
            c++;
            Label l13 = new Label(0, c, "", cf);
            Label l14 = new Label(1, c, "Total Expense", cf);
            Label l15 = new Label(2, c, totalAmount, cf);
            sheet1.addCell(l13);
            sheet1.addCell(l14);
            sheet1.addCell(l15);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Writes one row per student record across nine columns below a header on row 0. Records whose
     * plan is exactly NA get a dash in the batch, course, sub course, total and due columns
     * instead of their values.
     */
    private void createMember(String title, List<StudentRecord> list){
        try {
            WritableSheet sheet1 = wb.createSheet(title, 0);
            Cell sc = sheet1.getCell(0, 0);
            CellFormat format = new WritableCellFormat();
            if (sc.getCellFormat() != null) {
                format = sc.getCellFormat();
            }
            WritableCellFormat cf = new WritableCellFormat(format);
            cf.setAlignment(Alignment.GENERAL);
            // title1 fills the three text columns and title2 the two amount columns for NA
            // records; both are a single dash.
            String title1 = "-";
            String title2 = "-";
            // c and r are incremented together, so record i sits on row i + 1 and is numbered i +
            // 1 followed by a dot.
            int c = 0;
            int r = 0;
            sheet1.setColumnView(0, 7);
            sheet1.setColumnView(1, 15);
            sheet1.setColumnView(2, 23);
            sheet1.setColumnView(3, 20);
            sheet1.setColumnView(4, 20);
            sheet1.setColumnView(5, 20);
            sheet1.setColumnView(6, 20);
            sheet1.setColumnView(7, 12);
            sheet1.setColumnView(8, 12);
            Label l1 = new Label(0, 0, "S. No.", cf);
            Label l2 = new Label(1, 0, "Mem Id", cf);
            Label l3 = new Label(2, 0, "Name", cf);
            Label l4 = new Label(3, 0, "Mobile", cf);
            Label l5 = new Label(4, 0, "Batch", cf);
            Label l6 = new Label(5, 0, "Course", cf);
            Label l7 = new Label(6, 0, "Sub Course", cf);
            Label l5a = new Label(7, 0, "Total", cf);
            Label l6a = new Label(8, 0, "Due", cf);
            sheet1.addCell(l1);
            sheet1.addCell(l2);
            sheet1.addCell(l3);
            sheet1.addCell(l4);
            sheet1.addCell(l5);
            sheet1.addCell(l6);
            sheet1.addCell(l7);
            sheet1.addCell(l5a);
            sheet1.addCell(l6a);
            for (int i = 0; i < list.size(); i++) {
                c++;
                r++;
                Label l11 = new Label(0, r, "" + c + ".", cf);
                Label l21 = new Label(1, r, "MId-" + list.get(i).getSId(), cf);
                Label l31 = new Label(2, r, list.get(i).getName(), cf);
                Label l41 = new Label(3, r, list.get(i).getMobile(), cf);
                // equals is called on getPlan(), so a null plan throws; the outer catch prints it
                // and the sheet keeps only the rows written before that record.
                if (!list.get(i).getPlan().equals("NA")) {
                    Label l51 = new Label(4, r, list.get(i).getPlan(), cf);
                    Label l61 = new Label(5, r, list.get(i).getCourse(), cf);
                    Label l71 = new Label(6, r, list.get(i).getSubcourse(), cf);
                    Label l5a1 = new Label(7, r, list.get(i).getTotal(), cf);
                    Label l6a1 = new Label(8, r, list.get(i).getDueAmount(), cf);
                    sheet1.addCell(l51);
                    sheet1.addCell(l61);
                    sheet1.addCell(l71);
                    sheet1.addCell(l5a1);
                    sheet1.addCell(l6a1);
                } else {
                    Label l51 = new Label(4, r, title1, cf);
                    Label l61 = new Label(5, r, title1, cf);
                    Label l71 = new Label(6, r, title1, cf);
                    Label l5a1 = new Label(7, r, title2, cf);
                    Label l6a1 = new Label(8, r, title2, cf);
                    sheet1.addCell(l51);
                    sheet1.addCell(l61);
                    sheet1.addCell(l71);
                    sheet1.addCell(l5a1);
                    sheet1.addCell(l6a1);
                }
                sheet1.addCell(l11);
                sheet1.addCell(l21);
                sheet1.addCell(l31);
                sheet1.addCell(l41);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    //Generate Balance Sheet Report
    public void createBalanceSheet(String name, String academyName, List<BalanceSheetItem> list, String balance) {
        // Read once so the reflection step and the URI choice below use the same API level.
        int currentapiVersion = Build.VERSION.SDK_INT;
        // The file name comes only from academyName, so another balance sheet for the same academy
        // name targets the same path; name becomes the sheet title.
        Directory = context.getExternalFilesDir("") + "/Go Coaching/Balance Sheet/Excel";
        String Fnamexls = academyName + ".xls";
        file = new File(Directory, Fnamexls);
        WorkbookSettings ws = new WorkbookSettings();
        ws.setLocale(new Locale("en", "EN"));
        try {
            wb = Workbook.createWorkbook(file, ws);
            // The sheet is filled before write and close are called on wb, and sharing starts only after
            // both return without throwing. An exception inside createLedger is caught there, so
            // write, close and sharing still run on whatever was written.
            createLedger(name, list, balance);
            try {
                // close sits in finally so the workbook is released even when write throws.
                wb.write();
            } finally {
                wb.close();
            }
            // VERSION_CODES.N is API 24. The method is looked up by name through reflection and
            // invoked statically with a null receiver; if the lookup or call fails, the trace is
            // printed and the export continues.
            if (currentapiVersion >= Build.VERSION_CODES.N){
                // Allow file:// URIs to be passed to other apps
                try{
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
            // The VM policy is then replaced with one built from an empty builder, which turns off
            // every VM policy check for the whole process, not only for this share.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            try{
                String filepath = file.getPath();
                Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                intentShareFile.setType("application/xls");
                // On API 24 and above the file is exposed through the FileProvider authority
                // below, and FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read it.
                // getUriForFile throws if the file lies outside the provider's configured paths;
                // that is not an ActivityNotFoundException, so it reaches the outer catch and is
                // only printed.
                if (currentapiVersion >= Build.VERSION_CODES.N){
                    intentShareFile.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intentShareFile.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.fenbevex.gocoaching.fileProvider",file));
                } else {
                    // Below API 24 a raw file URI built from the path is shared instead.
                    intentShareFile.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://"+filepath));
                }
                // All five exports send this same subject and the same chooser title.
                intentShareFile.putExtra(Intent.EXTRA_SUBJECT, "Client Report");

                // If no activity can handle the chooser, the ActivityNotFoundException is caught
                // below and ignored without any message.
                context.startActivity(Intent.createChooser(intentShareFile, "Share File"));
            }catch(ActivityNotFoundException e){
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    //Generate Batch Attendance Report
    public void createBatchReport(String name, String academyName, List<BatchSummary> list) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        // Same flow as createBalanceSheet, writing the batch attendance sheet into its own folder;
        // the file is again named after academyName and name becomes the sheet title.
        Directory = context.getExternalFilesDir("") + "/Go Coaching/Batch Attendance/Excel";
        String Fnamexls = academyName+".xls";
        file = new File(Directory, Fnamexls);
        WorkbookSettings ws = new WorkbookSettings();
        ws.setLocale(new Locale("en", "EN"));
        try {
            wb=Workbook.createWorkbook(file,ws);
            // The builder must run after createWorkbook assigns wb and before write, since it adds
            // its sheet to that field.
            createBatch(name, list);
            try {
                wb.write();
            } finally {
                wb.close();
            }
            if (currentapiVersion>=Build.VERSION_CODES.N){
                // Allow file:// URIs to be passed to other apps
                try{
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                } catch(Exception e) { e.printStackTrace(); }
            }
            // As in createBalanceSheet, this resets the process-wide VM policy to one with no
            // checks.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            try{
                String filepath = file.getPath();
                Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                intentShareFile.setType("application/xls");
                if (currentapiVersion >= Build.VERSION_CODES.N){
                    intentShareFile.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intentShareFile.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.fenbevex.gocoaching.fileProvider",file));
                } else {
                    intentShareFile.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://"+filepath));
                }
                intentShareFile.putExtra(Intent.EXTRA_SUBJECT, "Client Report");
                context.startActivity(Intent.createChooser(intentShareFile, "Share File"));
            }catch(ActivityNotFoundException e){
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    //Generate Collection Report
    public void createCollectionReport(String name, String academyName, List<CollectionItem> list, Double total) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        // Collection reports go to their own folder; total is passed through as a Double and
        // formatted inside createCollection.
        Directory = context.getExternalFilesDir("") + "/Go Coaching/Collection Report/Excel";
        String Fnamexls = academyName+".xls";
        file = new File(Directory, Fnamexls);
        WorkbookSettings ws = new WorkbookSettings();
        ws.setLocale(new Locale("en", "EN"));
        try {
            wb=Workbook.createWorkbook(file,ws);
            // Any exception inside the builder is caught there, so write, close and sharing still
            // run on whatever cells were added.
            createCollection(name, list, total);
            try {
                wb.write();
            } finally {
                wb.close();
            }
            if (currentapiVersion>=Build.VERSION_CODES.N){
                // Allow file:// URIs to be passed to other apps
                try{
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            try{
                String filepath = file.getPath();
                Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                intentShareFile.setType("application/xls");
                if (currentapiVersion >= Build.VERSION_CODES.N){
                    intentShareFile.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intentShareFile.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.fenbevex.gocoaching.fileProvider",file));
                } else {
                    intentShareFile.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://"+filepath));
                }
                intentShareFile.putExtra(Intent.EXTRA_SUBJECT, "Client Report");

                context.startActivity(Intent.createChooser(intentShareFile, "Share File"));
            }catch(ActivityNotFoundException e){
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    //Generate Expense Report
    public void createExpenseReport(String name, String academyName, List<ExpenseItem> list, String total) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        // This path uses a different top-level folder from the other four exports, so expense
        // files are stored apart from them.
        Directory = context.getExternalFilesDir("") + "/Tutor Desk/Expense Report/Excel";
        String Fnamexls = academyName+".xls";
        file = new File(Directory, Fnamexls);
        WorkbookSettings ws = new WorkbookSettings();
        ws.setLocale(new Locale("en", "EN"));
        try {
            wb=Workbook.createWorkbook(file,ws);
            // totalAmount is a String here and is written into the Total Expense cell exactly as
            // given.
            createExpense(name, list, total);
            try {
                wb.write();
            } finally {
                wb.close();
            }
            if (currentapiVersion>=Build.VERSION_CODES.N){
                // Allow file:// URIs to be passed to other apps
                try{
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            try{
                String filepath = file.getPath();
                Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                intentShareFile.setType("application/xls");
                if (currentapiVersion >= Build.VERSION_CODES.N){
                    intentShareFile.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intentShareFile.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.fenbevex.gocoaching.fileProvider",file));
                } else {
                    intentShareFile.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://"+filepath));
                }
                intentShareFile.putExtra(Intent.EXTRA_SUBJECT, "Client Report");
                context.startActivity(Intent.createChooser(intentShareFile, "Share File"));
            }catch(ActivityNotFoundException e){
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    //Generate Member Report
    public void createMemberReport(String name, String academyName, List<StudentRecord> list) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        // Member reports go to their own folder; this sheet has no footer row, so only name and
        // list reach the builder.
        Directory = context.getExternalFilesDir("") + "/Go Coaching/Member Report/Excel";
        String Fnamexls = academyName+".xls";
        file = new File(Directory, Fnamexls);
        WorkbookSettings ws = new WorkbookSettings();
        ws.setLocale(new Locale("en", "EN"));
        try {
            wb=Workbook.createWorkbook(file,ws);
            // As with the other builders, it must run between createWorkbook and write because it
            // reads the wb field.
            createMember(name, list);
            try {
                wb.write();
            } finally {
                wb.close();
            }
            if (currentapiVersion>=Build.VERSION_CODES.N){
                // Allow file:// URIs to be passed to other apps
                try{
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            try{
                String filepath = file.getPath();
                Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                intentShareFile.setType("application/xls");
                if (currentapiVersion >= Build.VERSION_CODES.N){
                    intentShareFile.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intentShareFile.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.fenbevex.gocoaching.fileProvider",file));
                } else {
                    intentShareFile.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://"+filepath));
                }
                intentShareFile.putExtra(Intent.EXTRA_SUBJECT, "Client Report");
                context.startActivity(Intent.createChooser(intentShareFile, "Share File"));
            }catch(ActivityNotFoundException e){
            }
        } catch (Exception e) { e.printStackTrace(); }
    }
}
