/*
 * Shows a gym's members, filtered by a spinner choice and fetched from a backend as a JSON array,
 * and lets the user export that list as an Excel file or as a PDF that is then shared. onCreate
 * reads the session user and the selected gym from shared preferences and fills the spinner. Each
 * selection calls loadMembers, which sends the filter, rebuilds the members list and the
 * RecyclerView adapter, and shows the header and export controls once a reply arrives. Both
 * exports run on background threads and read the members field and selectedFilter, so they use
 * whatever the latest response produced. The PDF path writes an A4 table, then returns to the UI
 * thread to send the file to another app.
 */
package com.fenbevex.gocoaching.excelReport.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.html.WebColors;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.excel.ExcelAdapter;
import com.fenbevex.gocoaching.excel.StudentRecord;
import com.fenbevex.gocoaching.export.ExcelExporter;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.student.activity.AddStudent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberReport extends AppCompatActivity {

    Spinner typeSpinner;
    /**
     * Spinner labels in display order. onItemSelected looks a label up by its position here, and
     * loadMembers matches these exact words, so renaming one means changing both places.
     */
    List<String> filterOptions;
    ArrayAdapter<String> filterAdapter;
    /**
     * Last label picked in the spinner. It names the PDF file and appears as the PDF subtitle.
     */
    String selectedFilter;
    /**
     * Replaced by a new dialog on every loadMembers call and dismissed by that request's success
     * or error listener.
     */
    ProgressDialog progressDialog;

    /**
     * Read from shared preferences in onCreate, defaulting to an empty string. muid and gymId go
     * with every member request, and gymName is printed in the PDF heading.
     */
    String muid,gymId,gymName;
    /**
     * These three views are hidden while a request is in flight and shown again only by the
     * success listener.
     */
    LinearLayout headerLayout;
    TextView exportExcelButton,exportPdfButton;
    LinearLayout exportLayout;
    RecyclerView recyclerView;

    ExcelExporter excelExporter;
    ExcelAdapter memberAdapter;
    /**
     * Replaced by a new empty list at the start of each load and filled in onResponse. The adapter
     * and both exports all read this same list object.
     */
    List<StudentRecord> members;
    /**
     * Requests are tagged with this activity, so the queue can cancel the previous load when a new
     * filter is chosen.
     */
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    /**
     * Set by the PDF button's click handler before exportPdf runs on its thread. exportPdf builds
     * pdfFile inside it, and the share runnable reads pdfFile afterwards.
     */
    private File pdfDir;
    private File pdfFile;
    private String pdfDirPath;


    /**
     * Creates the "Go Coaching/Member Report/Excel" folders under the app's external files
     * directory, then runs ExcelExporter on a new thread behind a blocking progress dialog.
     */
    private void exportExcel()
    {
        // With no members loaded, for example after a failed request, the method returns without a
        // dialog or a message.
        if(members.size()>0) {
            String folderMain = "Member Report";

            String path = String.valueOf(getExternalFilesDir(""))+"/Go Coaching/"+folderMain;
            File fileAdd = new File(path);
            // mkdirs creates any missing parents, and the isDirectory checks skip the call when
            // the folder already exists.
            if (!fileAdd.isDirectory()) {
                fileAdd.mkdirs();
            }

            path = path+"/Excel";

            File f2 = new File(path);

            if (!f2.isDirectory()) {
                f2.mkdirs();
            }

            // The name is the prefix followed by currentDateTime, so two exports started within
            // the same second get the same name.
            final String fileName = "Member_Report_"+currentDateTime();

            // Created as non-cancelable, so the user cannot dismiss it while createMemberReport is
            // still writing.
            final ProgressDialog dialog = ProgressDialog.show(MemberReport.this, "Please Wait...", "generating member report!", false, false);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {

                    // Runs off the main thread and receives the same list object the screen shows.
                    excelExporter.createMemberReport("product",fileName,members);

                    dialog.dismiss();
                }
            };
            new Thread(runnable).start();
        }
    }


    /**
     * Runs on the worker thread started by the PDF button and needs pdfDir to be set first. It
     * nests a two-column title table (gym name, report title, filter) inside a one-column table,
     * places that as the first cell of the seven-column member table, then adds seven heading
     * cells and seven cells for each member. If that succeeds, it posts a share intent to the UI
     * thread. If any step throws, it shows an error toast.
     */
    private void exportPdf() throws FileNotFoundException, DocumentException {

        // Gray fills the heading row, white fills the data cells, and BORDER is the light edge
        // color.
        final BaseColor GRAY = WebColors.getRGBColor("#e0e0e0");
        final BaseColor WHITE = WebColors.getRGBColor("#FFFFFF");
        final BaseColor BORDER = WebColors.getRGBColor("#E0E0E0");

        // A4 page with a 10-point margin on every side.
        Document doc = new Document(PageSize.A4, 10, 10, 10, 10);

        try {
            // Loads a TrueType font from the assets path with Unicode (Identity-H) encoding and
            // embeds it. The heading fonts use it, while the row cells use the built-in Times
            // Roman fonts.
            BaseFont bfRegular = BaseFont.createFont("assets/fonts/arimoregular.ttf", BaseFont.IDENTITY_H, true);

            // The file is named after the filter label, such as "Due Amount.pdf". A later export
            // with the same filter overwrites it.
            pdfFile = new File(pdfDir, selectedFilter + ".pdf");

            // Opening the output stream fails if the folder is missing. That exception reaches the
            // outer catch and shows the error toast.
            PdfWriter docWriter = PdfWriter.getInstance(doc, new FileOutputStream(pdfFile));

            doc.open();


            // Title row: two equal halves that together fill the page width.
            PdfPTable table = new PdfPTable(2);
            table.setWidthPercentage(100);
            table.setWidths(new float[] { 50, 50 });
            table.setSpacingBefore(0);
            table.setSpacingAfter(0);

            // An empty borderless cell spanning both columns is added before the title cells, so
            // it forms a blank first row.
            PdfPCell tableCellHeader0 = new PdfPCell();
            tableCellHeader0.setColspan(2);
            tableCellHeader0.setBorder(Rectangle.NO_BORDER);
            table.addCell(tableCellHeader0);

            try {
                Font mainHeadingFont;

                mainHeadingFont = new Font(bfRegular, 24, Font.BOLD, BaseColor.BLACK);
                Font mainBexameFont = new Font(bfRegular, 16, Font.BOLD, BaseColor.BLACK);
                Font line2TextFont = new Font(bfRegular, 12, Font.NORMAL, BaseColor.BLACK);
                Font HeadingFont = new Font(bfRegular, 13, Font.BOLD, BaseColor.DARK_GRAY);
                Font HeadingFont1 = new Font(bfRegular, 12, Font.BOLD, BaseColor.BLACK);
                Font RsTxtFont = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.NORMAL, BaseColor.BLACK);
                Font basicFont = new Font(bfRegular, 10, Font.NORMAL, BaseColor.BLACK);
                Font basicBoldFont = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.BOLD, BaseColor.BLACK);

                PdfPCell tableCellHeader1 = new PdfPCell();
                tableCellHeader1.setPaddingBottom(8);
                tableCellHeader1.setBorder(Rectangle.NO_BORDER);
                // Gym name on the left and the fixed report title on the right, both 24-point
                // bold.
                Paragraph para1 = new Paragraph(gymName, mainHeadingFont);
                para1.setAlignment(Element.ALIGN_LEFT);
                tableCellHeader1.addElement(para1);
                table.addCell(tableCellHeader1);

                PdfPCell tableCellHeader2 = new PdfPCell();
                tableCellHeader2.setPaddingBottom(8);
                tableCellHeader2.setBorder(Rectangle.NO_BORDER);
                Paragraph para2 = new Paragraph("Member Report", mainHeadingFont);
                para2.setAlignment(Element.ALIGN_RIGHT);
                tableCellHeader2.addElement(para2);
                table.addCell(tableCellHeader2);

                PdfPCell tableCellHeader3 = new PdfPCell();
                tableCellHeader3.setColspan(3);
                tableCellHeader3.setPaddingBottom(15);
                tableCellHeader3.setBorder(Rectangle.NO_BORDER);
                // The filter label appears in parentheses, right-aligned under the title, for
                // example "(Live)".
                Paragraph para3 = new Paragraph("(" + selectedFilter + ")", mainBexameFont);
                para3.setAlignment(Element.ALIGN_RIGHT);
                tableCellHeader3.addElement(para3);
                table.addCell(tableCellHeader3);

                // Wraps the title table in a single full-width cell so the whole block can be
                // nested inside a cell of the member table.
                PdfPTable table3 = new PdfPTable(1);
                table3.setWidthPercentage(100);
                table3.setSpacingBefore(0);
                table3.setSpacingAfter(0);

                PdfPCell tableCell3 = new PdfPCell();
                tableCell3.setColspan(1);
                tableCell3.setBorder(Rectangle.NO_BORDER);
                tableCell3.addElement(table);
                table3.addCell(tableCell3);


                // The relative widths add up to 100, so each column takes that percentage of the
                // table: S No. 6, Mem ID 12, Name 20, Mobile 18, Batch 24, Total 10, Due 10.
                PdfPTable memberTable = new PdfPTable(7);
                memberTable.setWidths(new float[]{6, 12, 20, 18, 24, 10, 10});
                memberTable.setSpacingBefore(0);
                memberTable.setSpacingAfter(0);

                // The nested title block is added to the member table before the column headings,
                // so it comes first in the table.
                PdfPCell tableCell4 = new PdfPCell();
                tableCell4.setColspan(8);
                tableCell4.setBorder(Rectangle.NO_BORDER);
                tableCell4.addElement(table3);
                memberTable.addCell(tableCell4);


                PdfPTable table4 = new PdfPTable(1);
                table4.setWidthPercentage(100);
                table4.setSpacingBefore(0);
                table4.setSpacingAfter(0);

                PdfPCell tableCell5 = new PdfPCell();
                tableCell5.setColspan(1);
                tableCell5.setBorder(Rectangle.NO_BORDER);
                tableCell5.addElement(table);
                table3.addCell(tableCell5);

                PdfPTable table5 = new PdfPTable(7);
                table5.setWidths(new float[]{6, 12, 20, 18, 24, 10, 10});
                table5.setSpacingBefore(0);
                table5.setSpacingAfter(0);

                PdfPCell tableCellHeader5 = new PdfPCell();
                tableCellHeader5.setColspan(4);
                tableCellHeader5.setBorder(Rectangle.NO_BORDER);
                tableCellHeader5.addElement(table4);
                table5.addCell(tableCellHeader5);


                PdfPCell cell17 = new PdfPCell();
                cell17.setBorder(Rectangle.RIGHT | Rectangle.LEFT | Rectangle.TOP | Rectangle.BOTTOM);
                cell17.setBorderColor(BORDER);


                // PdfPTable fills cells left to right and wraps after seven, so these seven
                // headings must stay in the same order as the seven cells added for each member
                // below.
                PdfPCell head = new PdfPCell(new Phrase("S No.", basicBoldFont));
                head.setBackgroundColor(GRAY);
                head.setVerticalAlignment(Element.ALIGN_MIDDLE);
                head.setHorizontalAlignment(Element.ALIGN_CENTER);
                head.setPaddingBottom(8);
                memberTable.addCell(head);


                PdfPCell cell18 = new PdfPCell();
                cell18.setBorder(Rectangle.RIGHT | Rectangle.LEFT | Rectangle.TOP | Rectangle.BOTTOM);
                cell18.setBorderColor(BORDER);


                PdfPCell head2 = new PdfPCell(new Phrase("Mem ID", basicBoldFont));
                head2.setBackgroundColor(GRAY);
                head2.setVerticalAlignment(Element.ALIGN_MIDDLE);
                head2.setHorizontalAlignment(Element.ALIGN_CENTER);
                head2.setPaddingBottom(8);
                memberTable.addCell(head2);

                PdfPCell cell19 = new PdfPCell();
                cell19.setBorder(Rectangle.RIGHT | Rectangle.LEFT | Rectangle.TOP | Rectangle.BOTTOM);
                cell19.setBorderColor(BORDER);


                PdfPCell head3 = new PdfPCell(new Phrase("Name", basicBoldFont));
                head3.setBackgroundColor(GRAY);
                head3.setVerticalAlignment(Element.ALIGN_MIDDLE);
                head3.setHorizontalAlignment(Element.ALIGN_CENTER);
                head3.setPaddingBottom(8);
                memberTable.addCell(head3);

                PdfPCell cell20 = new PdfPCell();
                cell20.setBorder(Rectangle.RIGHT | Rectangle.LEFT | Rectangle.TOP | Rectangle.BOTTOM);
                cell20.setBorderColor(BORDER);


                PdfPCell head4 = new PdfPCell(new Phrase("Mobile", basicBoldFont));
                head4.setBackgroundColor(GRAY);
                head4.setVerticalAlignment(Element.ALIGN_MIDDLE);
                head4.setHorizontalAlignment(Element.ALIGN_CENTER);
                head4.setPaddingBottom(8);
                memberTable.addCell(head4);


                PdfPCell cell21 = new PdfPCell();
                cell21.setBorder(Rectangle.RIGHT | Rectangle.LEFT | Rectangle.TOP | Rectangle.BOTTOM);
                cell21.setBorderColor(BORDER);


                PdfPCell head5 = new PdfPCell(new Phrase("Batch", basicBoldFont));
                head5.setBackgroundColor(GRAY);
                head5.setVerticalAlignment(Element.ALIGN_MIDDLE);
                head5.setHorizontalAlignment(Element.ALIGN_CENTER);
                head5.setPaddingBottom(8);
                memberTable.addCell(head5);

                PdfPCell cell22 = new PdfPCell();
                cell22.setBorder(Rectangle.RIGHT | Rectangle.LEFT | Rectangle.TOP | Rectangle.BOTTOM);
                cell22.setBorderColor(BORDER);


                PdfPCell head6 = new PdfPCell(new Phrase("Total", basicBoldFont));
                head6.setBackgroundColor(GRAY);
                head6.setVerticalAlignment(Element.ALIGN_MIDDLE);
                head6.setHorizontalAlignment(Element.ALIGN_CENTER);
                head6.setPaddingBottom(8);
                memberTable.addCell(head6);

                PdfPCell cell23 = new PdfPCell();
                cell23.setBorder(Rectangle.RIGHT | Rectangle.LEFT | Rectangle.TOP | Rectangle.BOTTOM);
                cell23.setBorderColor(BORDER);


                PdfPCell head7 = new PdfPCell(new Phrase("Due", basicBoldFont));
                head7.setBackgroundColor(GRAY);
                head7.setVerticalAlignment(Element.ALIGN_MIDDLE);
                head7.setHorizontalAlignment(Element.ALIGN_CENTER);
                head7.setPaddingBottom(8);
                memberTable.addCell(head7);

                // Running row counter used as the serial number. It starts at 0 and is incremented
                // before use, so the first row reads "1.".
                int totalMembers = 0;

                for (StudentRecord student : members) {

                    totalMembers++;

                    PdfPCell rowcell0 = new PdfPCell();
                    rowcell0.setBorder(Rectangle.RIGHT | Rectangle.LEFT | Rectangle.TOP | Rectangle.BOTTOM);
                    rowcell0.setBorderColor(BORDER);
                    // The third member in the list, for example, prints "3." in the first column.
                    PdfPCell rowHead0 = new PdfPCell(new Phrase(totalMembers + ".", RsTxtFont));
                    rowHead0.setBackgroundColor(WHITE);
                    rowHead0.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    rowHead0.setHorizontalAlignment(Element.ALIGN_CENTER);
                    rowHead0.setPaddingBottom(8);
                    rowHead0.setPaddingLeft(5);
                    memberTable.addCell(rowHead0);

                    PdfPCell rowcell1 = new PdfPCell();
                    rowcell1.setBorder(Rectangle.RIGHT | Rectangle.LEFT | Rectangle.TOP | Rectangle.BOTTOM);
                    rowcell1.setBorderColor(BORDER);
                    // The member ID is printed with a fixed "MId-" prefix.
                    PdfPCell rowHead1 = new PdfPCell(new Phrase("MId-" + student.getSId(), RsTxtFont));
                    rowHead1.setBackgroundColor(WHITE);
                    rowHead1.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    rowHead1.setHorizontalAlignment(Element.ALIGN_CENTER);
                    rowHead1.setPaddingBottom(8);
                    rowHead1.setPaddingLeft(5);
                    memberTable.addCell(rowHead1);

                    PdfPCell rowcell2 = new PdfPCell();
                    rowcell2.setBorder(Rectangle.RIGHT | Rectangle.LEFT | Rectangle.TOP | Rectangle.BOTTOM);
                    rowcell2.setBorderColor(BORDER);
                    PdfPCell rowHead2 = new PdfPCell(new Phrase(student.getName(), RsTxtFont));
                    rowHead2.setBackgroundColor(WHITE);
                    rowHead2.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    rowHead2.setHorizontalAlignment(Element.ALIGN_CENTER);
                    rowHead2.setPaddingBottom(8);
                    rowHead2.setPaddingLeft(5);
                    memberTable.addCell(rowHead2);

                    PdfPCell rowcell3 = new PdfPCell();
                    rowcell3.setBorder(Rectangle.RIGHT | Rectangle.LEFT | Rectangle.TOP | Rectangle.BOTTOM);
                    rowcell3.setBorderColor(BORDER);
                    PdfPCell rowHead3 = new PdfPCell(new Phrase(student.getMobile(), RsTxtFont));
                    rowHead3.setBackgroundColor(WHITE);
                    rowHead3.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    rowHead3.setHorizontalAlignment(Element.ALIGN_CENTER);
                    rowHead3.setPaddingBottom(8);
                    rowHead3.setPaddingLeft(5);
                    memberTable.addCell(rowHead3);

                    // Both branches add exactly three cells, so every row stays seven cells wide.
                    // loadMembers stores "-" rather than "NA" when there is no program, and that
                    // case takes this first branch and still prints "-" three times, because the
                    // total and due were also set to "-".
                    if (!student.getPlan().equals("NA")) {
                        PdfPCell rowcell4 = new PdfPCell();
                        rowcell4.setBorder(Rectangle.RIGHT | Rectangle.LEFT | Rectangle.TOP | Rectangle.BOTTOM);
                        rowcell4.setBorderColor(BORDER);
                        PdfPCell rowHead4 = new PdfPCell(new Phrase(student.getPlan(), RsTxtFont));
                        rowHead4.setBackgroundColor(WHITE);
                        rowHead4.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        rowHead4.setHorizontalAlignment(Element.ALIGN_CENTER);
                        rowHead4.setPaddingBottom(8);
                        rowHead4.setPaddingLeft(5);
                        memberTable.addCell(rowHead4);

                        PdfPCell rowcell5 = new PdfPCell();
                        rowcell5.setBorder(Rectangle.RIGHT | Rectangle.LEFT | Rectangle.TOP | Rectangle.BOTTOM);
                        rowcell5.setBorderColor(BORDER);
                        PdfPCell rowHead5 = new PdfPCell(new Phrase(student.getTotal(), RsTxtFont));
                        rowHead5.setBackgroundColor(WHITE);
                        rowHead5.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        rowHead5.setHorizontalAlignment(Element.ALIGN_CENTER);
                        rowHead5.setPaddingBottom(8);
                        rowHead5.setPaddingLeft(5);
                        memberTable.addCell(rowHead5);

                        PdfPCell rowcell6 = new PdfPCell();
                        rowcell6.setBorder(Rectangle.RIGHT | Rectangle.LEFT | Rectangle.TOP | Rectangle.BOTTOM);
                        rowcell6.setBorderColor(BORDER);
                        PdfPCell rowHead6 = new PdfPCell(new Phrase(student.getDueAmount(), RsTxtFont));
                        rowHead6.setBackgroundColor(WHITE);
                        rowHead6.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        rowHead6.setHorizontalAlignment(Element.ALIGN_CENTER);
                        rowHead6.setPaddingBottom(8);
                        rowHead6.setPaddingLeft(5);
                        memberTable.addCell(rowHead6);
                    } else {
                        PdfPCell rowcell4 = new PdfPCell();
                        rowcell4.setBorder(Rectangle.RIGHT | Rectangle.LEFT | Rectangle.TOP | Rectangle.BOTTOM);
                        rowcell4.setBorderColor(BORDER);
                        PdfPCell rowHead4 = new PdfPCell(new Phrase("-", RsTxtFont));
                        rowHead4.setBackgroundColor(WHITE);
                        rowHead4.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        rowHead4.setHorizontalAlignment(Element.ALIGN_CENTER);
                        rowHead4.setPaddingBottom(8);
                        rowHead4.setPaddingLeft(5);
                        memberTable.addCell(rowHead4);

                        PdfPCell rowcell5 = new PdfPCell();
                        rowcell5.setBorder(Rectangle.RIGHT | Rectangle.LEFT | Rectangle.TOP | Rectangle.BOTTOM);
                        rowcell5.setBorderColor(BORDER);
                        PdfPCell rowHead5 = new PdfPCell(new Phrase("-", RsTxtFont));
                        rowHead5.setBackgroundColor(WHITE);
                        rowHead5.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        rowHead5.setHorizontalAlignment(Element.ALIGN_CENTER);
                        rowHead5.setPaddingBottom(8);
                        rowHead5.setPaddingLeft(5);
                        memberTable.addCell(rowHead5);

                        PdfPCell rowcell6 = new PdfPCell();
                        rowcell6.setBorder(Rectangle.RIGHT | Rectangle.LEFT | Rectangle.TOP | Rectangle.BOTTOM);
                        rowcell6.setBorderColor(BORDER);
                        PdfPCell rowHead6 = new PdfPCell(new Phrase("-", RsTxtFont));
                        rowHead6.setBackgroundColor(WHITE);
                        rowHead6.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        rowHead6.setHorizontalAlignment(Element.ALIGN_CENTER);
                        rowHead6.setPaddingBottom(8);
                        rowHead6.setPaddingLeft(5);
                        memberTable.addCell(rowHead6);
                    }
                }

                // A4 is 595 points wide, so the table is locked at 545 points. That fits inside
                // the 575 points left between the 10-point margins.
                memberTable.setTotalWidth(PageSize.A4.getWidth() - 50);
                memberTable.setLockedWidth(true);

                // close flushes and finishes the file, which must happen before it is handed to
                // another app.
                doc.add(memberTable);
                doc.close();

                // The toast and startActivity run on the UI thread, because this method is running
                // on a worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final int sdk = Build.VERSION.SDK_INT;

                        AddStudent.showToast(MemberReport.this, "Share Member Report","s");

                        // Lets the file:// URI below be shared without a FileUriExposedException
                        if (sdk >= 24) {
                            try {
                                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                                m.invoke(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Installs an empty VM policy, which replaces the current one with one
                        // that detects nothing.
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());

                        try {
                            String folder = pdfFile.getPath();
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("application/pdf");

                            // On API 24 and later, a content URI from the app's FileProvider is
                            // sent with a read grant. The authority string must match the provider
                            // declared in the manifest, or getUriForFile throws. Older versions
                            // get a plain file URI.
                            if (sdk >= 24) {
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(MemberReport.this, "com.fenbevex.gocoaching.fileProvider", pdfFile));
                            }else {
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + folder));
                            }
                            intent.putExtra(Intent.EXTRA_SUBJECT, "GoCoaching");
                            // The intent is launched directly, without a chooser. If no app can
                            // receive a PDF, the exception is caught and nothing is shown.
                            startActivity(intent);
                        } catch (android.content.ActivityNotFoundException ex) {
                        }
                    }
                });

            } catch (DocumentException de) {
                // DocumentException raised while building or adding tables is logged and reported.
                // The finally block below still closes the document.
                Log.e("PDFCreator", "DocumentException:" + de);
                showPdfError();
            } finally {
                doc.close();
            }
        } catch (Exception e) {
            // Catches failures outside the inner block, such as loading the font or opening the
            // file, and reports them the same way.
            e.printStackTrace();
            showPdfError();
        }

    }

    /**
     * Posts the error toast to the UI thread, because it is called from the PDF worker thread.
     */
    private void showPdfError()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AddStudent.showToast(MemberReport.this, "Could not create PDF", "e");
            }
        });
    }

    /**
     * Uses the device's default locale and time zone. Only the Excel file name uses it.
     */
    private String currentDateTime()
    {
        // Day-month-year, then a 24-hour time. The space and colons end up in the Excel file name.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        Date today = Calendar.getInstance().getTime();

        return df.format(today);
    }


    /**
     * Fills the spinner with the nine filter labels and uses the same row layout for the closed
     * spinner and its dropdown. The spinner's first reported selection, "All", triggers the first
     * load through the listener set in onCreate.
     */
    private void setupTypeSpinner()
    {
        filterOptions = new ArrayList<>();
        filterOptions.add("All");
        filterOptions.add("Live");
        filterOptions.add("Demo");
        filterOptions.add("Expired");
        filterOptions.add("Due Amount");
        filterOptions.add("Today Joining");
        filterOptions.add("Monthly Joining");
        filterOptions.add("VIP");
        filterOptions.add("Block");

        filterAdapter = new ArrayAdapter<>(MemberReport.this, R.layout.spinner_item, filterOptions);
        filterAdapter.setDropDownViewResource(R.layout.spinner_item);
        typeSpinner.setAdapter(filterAdapter);

    }

    /**
     * Clears the list, hides the results and export controls, shows a progress dialog, builds the
     * request parameters from the session and the filter, and queues the request. Results reach
     * the screen only through the listeners below.
     */
    private void loadMembers(String filter)
    {
        members = new ArrayList<>();

        headerLayout.setVisibility(View.GONE);
        exportExcelButton.setVisibility(View.GONE);
        exportLayout.setVisibility(View.GONE);

        progressDialog = new ProgressDialog(MemberReport.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        Map<String,String> map = new HashMap<>();
        map.put("muid",muid);
        map.put("coaching_id",gymId);

        // Matching ignores case, so the spinner's "VIP" and "Block" still match "vip" and "block".
        // A label with no match sends no "type" parameter at all.
        if (filter.equalsIgnoreCase("Demo"))
        {
            map.put("type","demo");
        }
        else if (filter.equalsIgnoreCase("Live"))
        {
            map.put("type","live");
        }
        else if (filter.equalsIgnoreCase("Expired"))
        {
            map.put("type","expired");
        }
        else if (filter.equalsIgnoreCase("All"))
        {
            // "All" is sent as the type "total". Other labels map to lowercase keys, for example
            // "Monthly Joining" to "month_joining".
            map.put("type","total");
        }
        else if (filter.equalsIgnoreCase("Today Joining"))
        {
            map.put("type","today_joining");
        }
        else if (filter.equalsIgnoreCase("vip"))
        {
            map.put("type","vip");
        }
        else if (filter.equalsIgnoreCase("Monthly Joining"))
        {
            map.put("type","month_joining");
        }
        else if (filter.equalsIgnoreCase("Due Amount"))
        {
            map.put("type","due_amount");
        }
        else if (filter.equalsIgnoreCase("block"))
        {
            map.put("type","block");
        }

        JsonArrayRequest arrayRequest = new JsonArrayRequest("https://www.backend.example/api_v1/view_member.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Controls are shown before parsing, so they appear even when the array is empty.
                headerLayout.setVisibility(View.VISIBLE);
                exportExcelButton.setVisibility(View.VISIBLE);
                exportLayout.setVisibility(View.VISIBLE);
                int i;
                // Each array element becomes one record. If an element lacks a required key,
                // getString throws, the add below is skipped, and only that element is dropped.
                for(i=0;i<response.length();i++)
                {
                    StudentRecord member = new StudentRecord();
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);

                        member.ignoreValue(jsonObject.getString("mem_autoid"));
                        member.setSId(jsonObject.getString("mem_id"));
                        member.setName(jsonObject.getString("member_name"));
                        member.setMobile(jsonObject.getString("cell_phone"));

                        // A JSON null arrives from getString as the text "null". That case, a
                        // missing value, and an empty value all count as having no program, and
                        // every plan field is then set to "-".
                        if (jsonObject.getString("program_name") != null && !jsonObject.getString("program_name").equals("null") && !jsonObject.getString("program_name").isEmpty()) {
                            member.setPlan(jsonObject.getString("program_name"));
                            member.setCourse(jsonObject.getString("course"));
                            member.setSubcourse(jsonObject.getString("sub_course"));
                            member.setTotal(jsonObject.getString("total_amount"));
                            member.setDueAmount(jsonObject.getString("total_due"));
                        }
                        else
                        {
                            member.setPlan("-");
                            member.setCourse("-");
                            member.setSubcourse("-");
                            member.setTotal("-");
                            member.setDueAmount("-");
                        }
                        members.add(member);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                // A new adapter is built for each response, so the list always shows the latest
                // filter's rows.
                memberAdapter = new ExcelAdapter(members);
                recyclerView.setAdapter(memberAdapter);

                progressDialog.dismiss();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The members list stays the empty one created at the start of this load, so the
                // Excel export does nothing until a load succeeds.
                progressDialog.dismiss();
                headerLayout.setVisibility(View.GONE);
                exportExcelButton.setVisibility(View.GONE);
                exportLayout.setVisibility(View.GONE);
                AddStudent.showToast(MemberReport.this, "no Data found", "e");
            }
        }, map);

        // Each attempt waits 50,000 ms, which is 50 seconds. retry rethrows the error, so the
        // first timeout or failure goes straight to the error listener. The returned count is only
        // reported and never used to retry.
        arrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        // Cancels any earlier request tagged with this activity before adding the new one, so a
        // slow reply for an old filter cannot overwrite the list for a newer one.
        requestQueue.get().cancelAll(MemberReport.this);
        arrayRequest.setTag(MemberReport.this);
        requestQueue.get().add(arrayRequest);
    }

    @Override
    public void onBackPressed()
    {
        // Closes the screen directly. The up arrow also comes through here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Called before setContentView, because a theme must be in place before the layout is
        // inflated to affect its views.
        ThemeUtils.applyTheme(this, "");
        setContentView(R.layout.a_view_excel);

        // requireNonNull throws if the applied theme has no action bar. The next two calls show
        // the up arrow that onSupportNavigateUp handles.
        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.hdr_member_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Calendar calendar = Calendar.getInstance();
        Date calTime = calendar.getTime();
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
        String curTime = format1.format(calTime);

        calendar.add(Calendar.DAY_OF_YEAR, 2);
        calTime = calendar.getTime();
        curTime = format1.format(calTime);

        calendar.add(Calendar.DAY_OF_YEAR, 1);
        calTime = calendar.getTime();
        curTime = format1.format(calTime);

        calendar.add(Calendar.DAY_OF_YEAR, 3);
        calTime = calendar.getTime();
        curTime = format1.format(calTime);

        calendar.add(Calendar.DAY_OF_YEAR, 1);
        calTime = calendar.getTime();
        curTime = format1.format(calTime);

        calendar.add(Calendar.DAY_OF_YEAR, 7);
        calTime = calendar.getTime();
        curTime = format1.format(calTime);

        // Built with this activity as its context and shared by every Excel export.
        excelExporter = new ExcelExporter(MemberReport.this);

        // All views must be looked up before setupTypeSpinner and the listeners, because the first
        // load touches the header, the buttons and the list.
        typeSpinner = findViewById(R.id.mem_type);
        headerLayout = findViewById(R.id.lin_quo_header);
        exportExcelButton = findViewById(R.id.btn_export);
        exportPdfButton = findViewById(R.id.tv_export_pdf);
        exportLayout = findViewById(R.id.ll_export);

        recyclerView = findViewById(R.id.rv_stu_report);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);

        // Both preference files are read before the spinner is set up, so the first load already
        // has the user and gym IDs.
        SharedPreferences sharedPreferences = getSharedPreferences("appSession",Context.MODE_PRIVATE);
        muid = sharedPreferences.getString("muid","");

        SharedPreferences preferences = getSharedPreferences("selectedGym",Context.MODE_PRIVATE);
        gymId = preferences.getString("gymId","");
        gymName = preferences.getString("gymName","");


        setupTypeSpinner();

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                // The position indexes the same list that backs the adapter, so the label always
                // matches the row tapped.
                selectedFilter = filterOptions.get(i);
                loadMembers(selectedFilter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        exportExcelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                exportExcel();
            }
        });

        exportPdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The PDF folder is created on the main thread before the worker starts, which
                // guarantees pdfDir is set when exportPdf runs.
                pdfDirPath = getExternalFilesDir("") + "/Go Coaching/Member Report/PDF/";

                pdfDir = new File(pdfDirPath);
                if (!pdfDir.exists()) {
                    pdfDir.mkdirs();
                }

                final ProgressDialog dialog = ProgressDialog.show(MemberReport.this, "", "Generating....", false, false);

                Runnable runnable = new Runnable() {
                    @Override
                    public void run()
                    {
                        try {
                            // exportPdf catches its own failures and shows a toast. These catches
                            // only handle the checked exceptions it declares.
                            exportPdf();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (DocumentException e) {
                            e.printStackTrace();
                        }
                        // Runs once exportPdf returns, whether it succeeded or failed. By then the
                        // share step has only been posted to the UI thread.
                        dialog.dismiss();
                    }
                };
                new Thread(runnable).start();
            }
        });

    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // The toolbar up arrow behaves like the back button and finishes the screen.
        onBackPressed();
        return true;
    }
}
