/*
 * Shows the expenses of one period, fetched as JSON from the server, in a list with a running
 * total, and exports them as a shared PDF or as an Excel report. The period comes from the
 * launching intent, the options menu or a custom date dialog. Each choice sets filterType and
 * periodTitle and then calls loadExpenses, which rebuilds expenseItems and the total text that
 * both exports read. Date fields are put into the shared requestParams map before a load, and the
 * map is swapped for an empty one once the reply or error arrives. loadOrganization runs once at
 * start; through LogoLoadTask it fills logoBitmap, which the PDF header uses only if it has
 * already arrived. Row taps come back through onExpenseAction, which either confirms a delete and
 * reloads or opens a sheet listing the expense's sub-items.
 */
package com.fenbevex.gocoaching.expenses.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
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
import com.fenbevex.gocoaching.export.ExcelExporter;
import com.fenbevex.gocoaching.expense.adapter.DynamicExpenseAdapter;
import com.fenbevex.gocoaching.expense.adapter.ExpenseAdapter;
import com.fenbevex.gocoaching.expense.adapter.ExpenseItem;
import com.fenbevex.gocoaching.expense.adapter.ItemDeleteListener;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.student.activity.AddStudent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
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

/**
 * Acts as listener for both adapters it creates. ExpenseAdapter calls onExpenseAction for an
 * expense row. DynamicExpenseAdapter in the detail sheet receives this activity as its
 * ItemDeleteListener.
 */
public class ManageExpenses extends AppCompatActivity implements ExpenseAdapter.ExpenseActionListener, ItemDeleteListener {
    /**
     * filterType is sent as the "expense" parameter of every load. It holds one of the keywords
     * "today", "month", "7days", "year" or "all", a single yyyy-MM-dd date, or two such dates
     * joined with no separator for a custom range. gymName heads the PDF.
     */
    String muid, coachingId, userId, filterType = "all", gymName;
    SwipeRefreshLayout swipeRefresh;
    FloatingActionButton addExpenseFab;
    /**
     * expenseItems is replaced with a fresh list at the start of each load and filled as the reply
     * is parsed; the list adapter, both exports and the PDF rows all read it. currentItems holds
     * the sub-items of the expense being parsed at the moment.
     */
    List<ExpenseItem> expenseItems, currentItems;
    RecyclerView recyclerView;
    ExpenseAdapter expenseAdapter;
    DynamicExpenseAdapter itemAdapter;
    ProgressBar progressBar;
    TextView periodHeading, periodSubheading, totalAmountView;
    /**
     * Extra request fields collected before a load. The custom-range dialog puts "date", or
     * "date1" and "date2", here, and loadExpenses adds its own keys and hands this map to the
     * request. Each reply or error then swaps in an empty map, so date keys do not carry into the
     * next load.
     */
    Map<String, String> requestParams = new HashMap<>();
    private String pdfDirPath;
    /**
     * pdfDir is set by the PDF button handler just before exportPdf runs on its worker thread.
     * exportPdf then names pdfFile inside it, and the share intent reads that same file.
     */
    private File pdfFile,pdfDir;
    /**
     * periodTitle is the readable label of the current period, reused for pull-to-refresh, the PDF
     * heading and both export file names. startDate and endDate keep the last accepted custom
     * range.
     */
    String periodTitle = "Total", startDate = "", endDate = "";
    /**
     * Either "day" or "range", set by the radio group in the custom dialog and read by its OK
     * button.
     */
    String reportBy = "day";
    int selectedYear, selectedMonth, selectedDay;
    BottomSheetDialog bottomSheetDialog;
    DatePickerDialog datePickerDialog;
    RelativeLayout rootLayout;
    TextView exportExcelButton, exportPdfButton;
    LinearLayout exportLayout;
    ExcelExporter reportGenerator;
    /**
     * Running sum of every parsed expense's f_amount in the current reply; reset to zero when a
     * load starts.
     */
    double totalAmount = 0;
    ImageView logoView;
    /**
     * logoUrl stays empty when the organization has no logo, and is cleared again when Picasso
     * fails to load it.
     */
    String logoUrl = "", logoFileName;
    /**
     * Decoded logo set by LogoLoadTask. exportPdf embeds a logo only when this is non-null, so a
     * PDF made before the download finishes gets the title-only header.
     */
    Bitmap logoBitmap;
    ProgressDialog progressDialog;
    /**
     * Wrapper bound to this activity; every request here is added through its get() queue, and
     * loadExpenses cancels the requests tagged with this activity.
     */
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    /**
     * Posts a delete for one bill. When the server answers with error "false", it reloads the
     * current period so the deleted row and the total change on screen. The shared progressDialog
     * field is shown here and dismissed by the response and error paths.
     */
    private void deleteExpense(String billId) {
        progressDialog = new ProgressDialog(ManageExpenses.this);
        progressDialog.setTitle("Deleting...");
        progressDialog.show();
        final String URL = "https://www.tutordesk.example/" + "api_v1/update_expense.php".replaceAll(" ", "%20");
        Request<String> stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String resultResponse) {
                        progressDialog.dismiss();
                        // JsonHolder turns the reply text into one object whose "error" field is
                        // the string "false" on success. Any other value shows "error_msg" in a
                        // snackbar and leaves the list as it is.
                        JsonHolder jsonHolder = new JsonHolder(resultResponse);
                        JSONObject jsObj = jsonHolder.parseJson();
                        try {
                            if (jsObj.getString("error").equals("false")) {
                                AddStudent.showToast(ManageExpenses.this, "No Expense Found", "i");
                                loadExpenses(filterType, periodTitle);
                            } else {
                                String errorMessage = jsObj.getString("error_msg");
                                Snackbar.make(rootLayout, errorMessage, Snackbar.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                            AddStudent.showToast(ManageExpenses.this, "Delete failed", "e");
                            loadExpenses(filterType, periodTitle);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AddStudent.showToast(ManageExpenses.this, "Delete failed", "e");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "delete");
                params.put("bill_id", billId);
                params.put("muid", muid);
                params.put("log_by", userId);
                params.put("coaching_id", coachingId);
                return params;
            }
        };
        // Each attempt may take 50000 ms. retry rethrows the error, so Volley gives up after the
        // first failure and the error listener runs with no second attempt.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }
        });

        // This request gets no tag here, unlike the expense load, so the cancelAll in loadExpenses
        // has nothing to match it by.
        requestQueue.get().add(stringRequest);
    }

    /**
     * Downloads the logo image on a background thread and hands the decoded bitmap to the
     * activity's logoBitmap field on the main thread. loadOrganization starts it with the logo URL
     * as its only argument.
     */
    @SuppressLint("StaticFieldLeak")
    public class LogoLoadTask extends AsyncTask<String, String, Bitmap> {

        LogoLoadTask(ImageView logoView) {

        }

        @Override
        protected Bitmap doInBackground(String... args) {
            // Reads args[0] as a URL and decodes the returned stream with BitmapFactory. An
            // IOException, or bytes that are not a decodable image, leave the result null.
            Bitmap bmp = null;
            try {
                URL ulrn = new URL(args[0]);
                InputStream is = (InputStream) ulrn.getContent();
                bmp = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException ignored) {

            }
            return bmp;
        }

        /**
         * After completing background task
         **/
        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the main thread and stores the result in the field that exportPdf later
            // reads; a null result gives a PDF without a logo.
            logoBitmap = null;
            logoBitmap = result;
        }
    }

    /**
     * Builds an A4 PDF from the current expenseItems and then starts a send intent for it. It runs
     * on the worker thread started by the PDF button and needs pdfDir set by that handler first.
     * Failures while loading the font or opening the file and writer are printed and end the
     * method before any content is added.
     */
    private void exportPdf() throws FileNotFoundException, DocumentException {
        // Header cells use the light gray fill; data and total cells use white.
        final BaseColor lightGray = WebColors.getRGBColor("#e0e0e0");
        final BaseColor baseColor = WebColors.getRGBColor("#FFFFFF");
        final BaseColor darkGray = WebColors.getRGBColor("#E0E0E0");
        byte[] logoByteArr = null;
        Image image = null;
        // The logo is turned into PNG bytes because iText's Image.getInstance takes encoded image
        // data, not an Android Bitmap.
        if (logoBitmap != null) {
            logoByteArr = bitmapToPngBytes(logoBitmap);
        }
        // A4 page with 10-point margins on every side.
        Document document = new Document(PageSize.A4, 10, 10, 10, 10);
        BaseFont base;
        PdfPTable table;
        try {
            // Arimo font from the app assets, embedded (the true argument) with Identity-H
            // encoding so non-Latin gym names and titles still render.
            base = BaseFont.createFont("assets/fonts/arimoregular.ttf", BaseFont.IDENTITY_H, true);
            // The file name follows the period, for example "expense_Today.pdf", so exporting the
            // same period again writes over the earlier file.
            pdfFile = new File(pdfDir, "expense_"+periodTitle + ".pdf");
            PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
            document.open();
            // Two-column header table. Its first cell spans both columns and is empty, so the logo
            // and titles start on the second row.
            table = new PdfPTable(2);
            table.setWidthPercentage(100);
            table.setWidths(new float[]{50f, 50f});
            table.setSpacingBefore(0f);
            table.setSpacingAfter(0f);
            PdfPCell emptyCell = new PdfPCell();
            emptyCell.setColspan(2);
            emptyCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(emptyCell);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            Font font1 = new Font(base, 24, Font.BOLD, BaseColor.BLACK);
            Font font2 = new Font(base, 18, Font.BOLD, BaseColor.BLACK);
            Font font3 = new Font(base, 16, Font.NORMAL, BaseColor.BLACK);
            Font font4 = new Font(base, 12, Font.NORMAL, BaseColor.BLACK);
            Font font5 = new Font(base, 13, Font.BOLD, BaseColor.DARK_GRAY);
            Font font6 = new Font(base, 12, Font.BOLD, BaseColor.BLACK);
            Font noColorbig = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.NORMAL, BaseColor.BLACK);
            Font boldTimeNewRoman = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.BOLD, BaseColor.BLACK);
            // With a logo, the header row has the logo on the left and the gym name, "Expenses"
            // and the period stacked in the right half. Without one, the same three lines span the
            // full width in a single cell.
            if (logoByteArr != null) {
                PdfPCell imgcell = new PdfPCell();
                //set the cell border to 0.
                imgcell.setBorder(Rectangle.NO_BORDER);
                image = Image.getInstance(logoByteArr);
                // Scaled to fit inside 200 by 100 points while keeping its aspect ratio.
                image.scaleToFit(200f, 100f);
                Paragraph paragraph = new Paragraph("");
                paragraph.add(new Chunk(image, 0, 0, true));
                paragraph.setAlignment(Paragraph.ALIGN_CENTER);
                imgcell.addElement(paragraph);
                table.addCell(imgcell);


                PdfPCell centercell = new PdfPCell();
                centercell.setBorder(Rectangle.NO_BORDER);
                centercell.setPaddingBottom(10f);
                centercell.setPaddingTop(10f);
                Paragraph header1 = new Paragraph(gymName, font1);
                header1.setAlignment(Paragraph.ALIGN_CENTER);
                header1.setLeading(20f, 0);
                header1.setPaddingTop(8f);
                centercell.addElement(header1);
                Paragraph header2 = new Paragraph("Expenses", font2);
                header2.setAlignment(Paragraph.ALIGN_CENTER);
                header2.setLeading(20f, 0);
                header2.setPaddingTop(8f);
                centercell.addElement(header2);
                Paragraph header3 = new Paragraph(periodTitle, font3);
                header3.setAlignment(Paragraph.ALIGN_CENTER);
                header3.setLeading(20f, 0);
                header3.setPaddingTop(8f);
                centercell.addElement(header3);

                table.addCell(centercell);
            } else {
                PdfPCell cell4 = new PdfPCell();
                cell4.setColspan(2);
                cell4.setBorder(Rectangle.NO_BORDER);
                cell4.setPaddingBottom(10f);
                cell4.setPaddingTop(10f);
                Paragraph header1 = new Paragraph(gymName, font1);
                header1.setAlignment(Paragraph.ALIGN_CENTER);
                header1.setLeading(20f, 0);
                header1.setPaddingTop(8f);
                cell4.addElement(header1);
                Paragraph header2 = new Paragraph("Expenses", font2);
                header2.setAlignment(Paragraph.ALIGN_CENTER);
                header2.setLeading(20f, 0);
                header2.setPaddingTop(8f);
                cell4.addElement(header2);
                Paragraph header3 = new Paragraph(periodTitle, font3);
                header3.setAlignment(Paragraph.ALIGN_CENTER);
                header3.setLeading(20f, 0);
                header3.setPaddingTop(8f);
                cell4.addElement(header3);
                table.addCell(cell4);
            }
            // The header table is wrapped in a one-cell, full-width table. That table becomes the
            // first cell of the three-column expense table, so the heading sits above the column
            // titles in one block.
            PdfPTable quoteTable = new PdfPTable(1);
            quoteTable.setWidthPercentage(100);
            quoteTable.setSpacingBefore(0f);
            quoteTable.setSpacingAfter(0f);
            PdfPCell quoteCell = new PdfPCell();
            quoteCell.setColspan(1);
            quoteCell.setBorder(Rectangle.NO_BORDER);
            quoteCell.addElement(table);
            quoteTable.addCell(quoteCell);
            // Main table. Its columns have relative widths of 45, 35 and 20 and hold title,
            // description and amount.
            PdfPTable tableCenter = new PdfPTable(3);
            tableCenter.setWidths(new float[]{45f, 35f, 20f});
            tableCenter.setSpacingBefore(0f);
            tableCenter.setSpacingAfter(0f);
            PdfPCell cell = new PdfPCell();
            cell.setColspan(8);
            cell.setBorder(Rectangle.NO_BORDER);
            cell.addElement(quoteTable);
            tableCenter.addCell(cell);
            PdfPTable quoteTable1 = new PdfPTable(1);
            quoteTable1.setWidthPercentage(100);
            quoteTable1.setSpacingBefore(0f);
            quoteTable1.setSpacingAfter(0f);
            PdfPCell quoteCell1 = new PdfPCell();
            quoteCell1.setColspan(1);
            quoteCell1.setBorder(Rectangle.NO_BORDER);
            quoteCell1.addElement(table);
            quoteTable1.addCell(quoteCell1);
            PdfPTable tableCenter1 = new PdfPTable(3);
            tableCenter1.setWidths(new float[]{45f, 35f, 20f});
            tableCenter1.setSpacingBefore(0f);
            tableCenter1.setSpacingAfter(0f);
            PdfPCell cell1 = new PdfPCell();
            cell1.setColspan(4);
            cell1.setBorder(Rectangle.NO_BORDER);
            cell1.addElement(quoteTable1);
            tableCenter1.addCell(cell1);

            Rectangle rectanglea = new PdfPCell();
            // Column heading cells are bold Times on light gray, centered both ways, with 8 points
            // of bottom padding.
            PdfPCell cella = new PdfPCell(new Phrase("Expense Title", boldTimeNewRoman));
            rectanglea.setBorder(PdfPCell.BOX);
            rectanglea.setBorderColor(darkGray);
            cella.setBackgroundColor(lightGray);
            cella.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cella.setHorizontalAlignment(Element.ALIGN_CENTER);
            cella.setPaddingBottom(8);
            tableCenter.addCell(cella);

            Rectangle rectangle2 = new PdfPCell();
            PdfPCell cell2 = new PdfPCell(new Phrase("Expense Description", boldTimeNewRoman));
            rectangle2.setBorder(PdfPCell.BOX);
            rectangle2.setBorderColor(darkGray);
            cell2.setBackgroundColor(lightGray);
            cell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell2.setPaddingBottom(8);
            tableCenter.addCell(cell2);

            Rectangle rectangle3b = new PdfPCell();
            PdfPCell cell3b = new PdfPCell(new Phrase("Amount", boldTimeNewRoman));
            rectangle3b.setBorder(PdfPCell.BOX);
            rectangle3b.setBorderColor(darkGray);
            cell3b.setBackgroundColor(lightGray);
            cell3b.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell3b.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell3b.setPaddingBottom(8);
            tableCenter.addCell(cell3b);
            // Each expense adds its title cell, then a description cell and an amount cell for
            // every sub-item. position and subitemIndex decide where blank cells go to keep
            // everything in the right columns.
            int position = 0;
            for (ExpenseItem expenseItem : expenseItems) {
                // From the second expense on, a row of three blank white cells comes first,
                // separating one expense's block from the one before.
                if (position != 0) {
                    Rectangle rectangle3c1 = new PdfPCell();
                    PdfPCell cell3b1 = new PdfPCell(new Phrase("", noColorbig));
                    rectangle3c1.setBorder(PdfPCell.BOX);
                    rectangle3c1.setBorderColor(darkGray);
                    cell3b1.setBackgroundColor(baseColor);
                    cell3b1.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell3b1.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell3b1.setPaddingBottom(8);
                    cell3b1.setPaddingLeft(5);
                    tableCenter.addCell(cell3b1);

                    Rectangle rectangle3c2 = new PdfPCell();
                    PdfPCell cell3b2 = new PdfPCell(new Phrase("", noColorbig));
                    rectangle3c2.setBorder(PdfPCell.BOX);
                    rectangle3c2.setBorderColor(darkGray);
                    cell3b2.setBackgroundColor(baseColor);
                    cell3b2.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell3b2.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell3b2.setPaddingBottom(8);
                    cell3b2.setPaddingLeft(5);
                    tableCenter.addCell(cell3b2);

                    Rectangle rectangle3c3 = new PdfPCell();
                    PdfPCell cell3b3 = new PdfPCell(new Phrase("", noColorbig));
                    rectangle3c3.setBorder(PdfPCell.BOX);
                    rectangle3c3.setBorderColor(darkGray);
                    cell3b3.setBackgroundColor(baseColor);
                    cell3b3.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell3b3.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell3b3.setPaddingBottom(8);
                    cell3b3.setPaddingLeft(5);
                    tableCenter.addCell(cell3b3);
                }
                position++;

                Rectangle rectangle3c = new PdfPCell();
                // The title cell shows the title with its final amount in brackets, for example
                // "Rent(500)".
                PdfPCell cell3b1 = new PdfPCell(new Phrase(expenseItem.getTitle() + "(" + expenseItem.getFinalAmount() + ")", boldTimeNewRoman));
                rectangle3c.setBorder(PdfPCell.BOX);
                rectangle3c.setBorderColor(darkGray);
                cell3b1.setBackgroundColor(baseColor);
                cell3b1.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell3b1.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell3b1.setPaddingBottom(8);
                cell3b1.setPaddingLeft(5);
                tableCenter.addCell(cell3b1);
                // Counts sub-items within the current expense so that only the first one shares
                // the title's row.
                int subitemIndex = 0;
                for (ExpenseItem subitem : expenseItem.getItems()) {
                    // Each later sub-item gets a blank first-column cell. For example, an expense
                    // with sub-items of 40 and 60 fills two rows: [Title(100), first description,
                    // 40] and [blank, second description, 60].
                    if (subitemIndex != 0) {
                        Rectangle rectangle3c4 = new PdfPCell();
                        PdfPCell cell3b4 = new PdfPCell(new Phrase("", noColorbig));
                        rectangle3c4.setBorder(PdfPCell.BOX);
                        rectangle3c4.setBorderColor(darkGray);
                        cell3b4.setBackgroundColor(baseColor);
                        cell3b4.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        cell3b4.setHorizontalAlignment(Element.ALIGN_CENTER);
                        cell3b4.setPaddingBottom(8);
                        cell3b4.setPaddingLeft(5);
                        tableCenter.addCell(cell3b4);
                    }
                    Rectangle rectangle3c5 = new PdfPCell();
                    PdfPCell cell3b5 = new PdfPCell(new Phrase(subitem.getDescription(), noColorbig));
                    rectangle3c5.setBorder(PdfPCell.BOX);
                    rectangle3c5.setBorderColor(darkGray);
                    cell3b5.setBackgroundColor(baseColor);
                    cell3b5.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell3b5.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell3b5.setPaddingBottom(8);
                    cell3b5.setPaddingLeft(5);
                    tableCenter.addCell(cell3b5);

                    Rectangle rectangle3c6 = new PdfPCell();
                    PdfPCell cell3b6 = new PdfPCell(new Phrase(subitem.getAmount(), noColorbig));
                    rectangle3c6.setBorder(PdfPCell.BOX);
                    rectangle3c6.setBorderColor(darkGray);
                    cell3b6.setBackgroundColor(baseColor);
                    cell3b6.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell3b6.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell3b6.setPaddingBottom(8);
                    cell3b6.setPaddingLeft(5);
                    tableCenter.addCell(cell3b6);
                    subitemIndex++;
                }
            }
            Rectangle rectangle5 = new PdfPCell();
            // Footer row: "Total Expenses" spans the first two columns and the total fills the
            // third.
            PdfPCell cell5 = new PdfPCell(new Phrase("Total Expenses", boldTimeNewRoman));
            cell5.setColspan(2);
            rectangle5.setBorder(Rectangle.NO_BORDER);
            rectangle5.setBorderColor(darkGray);
            cell5.setBackgroundColor(baseColor);
            cell5.setPaddingBottom(8f);
            cell5.setPaddingRight(5);
            cell5.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell5.setHorizontalAlignment(Element.ALIGN_CENTER);
            tableCenter.addCell(cell5);

            Rectangle rectangle6 = new PdfPCell();
            // The total is read from the on-screen view. The PDF therefore shows the same
            // sum, written as a double.
            PdfPCell cell6 = new PdfPCell(new Phrase(totalAmountView.getText().toString(), boldTimeNewRoman));
            rectangle6.setBorder(Rectangle.NO_BORDER);
            rectangle6.setBorderColor(darkGray);
            cell6.setBackgroundColor(baseColor);
            cell6.setPaddingBottom(8f);
            cell6.setPaddingRight(8);
            cell6.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell6.setHorizontalAlignment(Element.ALIGN_CENTER);
            tableCenter.addCell(cell6);

            // The width is locked to the A4 width minus 50 points (595 − 50 = 545), so the column
            // ratios apply to that fixed width and not to the page's free width.
            tableCenter.setTotalWidth(PageSize.A4.getWidth() - 50);
            tableCenter.setLockedWidth(true);
            document.add(tableCenter);
            // The toast and the share intent must be started on the UI thread, while this method
            // runs on a worker thread.
            ManageExpenses.this.runOnUiThread(new Runnable() {
                public void run() {
                    int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                    AddStudent.showToast(ManageExpenses.this, "Share Expense Report", "s");
                    // On API 24 and later, StrictMode's disableDeathOnFileUriExposure is invoked
                    // by reflection. A VmPolicy built with no checks then replaces the current
                    // one. A failure in the reflection call is printed, and the share still goes
                    // ahead.
                    if (currentapiVersion >= Build.VERSION_CODES.N) {
                        try {
                            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                            m.invoke(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    try {
                        String absdirPath = pdfFile.getPath();
                        Intent ret = new Intent(Intent.ACTION_SEND);
                        ret.setType("application/pdf");
                        if (currentapiVersion >= Build.VERSION_CODES.N) {
                            ret.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri photoURI = FileProvider.getUriForFile(ManageExpenses.this, "com.fenbevex.gocoaching.fileProvider", pdfFile);
                            ret.putExtra(Intent.EXTRA_STREAM, photoURI);
                        } else {
                            ret.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + absdirPath));
                        }
                        ret.putExtra(Intent.EXTRA_SUBJECT, "TutorDesk");
                        // If no app handles the send, the ActivityNotFoundException is caught and
                        // nothing further happens.
                        startActivity(ret);
                    } catch (ActivityNotFoundException anfe) {
                    }
                }
            });
        } catch (DocumentException di) {
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the document in finally writes out what was added so far, even when a
                // later step threw.
                document.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Makes the export folders under the app's external files directory. It then hands the current
     * items and the on-screen total to ExcelExporter on a worker thread, behind a modal progress
     * dialog.
     */
    private void exportExcel() {
        String path = this.getExternalFilesDir("") + "/Tutor Desk/Expense Report";
        File direct = new File(path);
        if (!direct.isDirectory()) {
            // mkdirs also creates any missing parent folders, so each level exists before the next
            // is checked.
            direct.mkdirs();
        }
        String excelPath=getExternalFilesDir("") + "/Tutor Desk/Expense Report/Excel";
        File excle = new File(excelPath);
        if (!excle.isDirectory()) {
            excle.mkdirs();
        }
        final ProgressDialog progressDialog = ProgressDialog.show(ManageExpenses.this, "Please Wait...", "generating attendance report!", false, false);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The report name follows the period as in exportPdf, for example "expense_This
                // Month", and the total is passed as the shown text, such as "150.0". The dialog
                // is dismissed from this worker thread once the call returns.
                reportGenerator.createExpenseReport("Expense Report", "expense_" + periodTitle, expenseItems, totalAmountView.getText().toString());
                progressDialog.dismiss();
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Fetches the organization record for the current muid and coaching id and shows its logo.
     * When the reply holds more than one object, each one is handled in turn, and the last decides
     * the final logo state.
     */
    private void loadOrganization() {
        Map<String, String> params = new HashMap<>();
        params.put("muid", muid);
        params.put("coaching_id", coachingId);
        JsonArrayRequest myReq = new JsonArrayRequest("https://www.tutordesk.example/api_v1/view_org.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                //getting the json object of the particular index inside the array
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                final String o_logo = jsonObject.getString("logo");
                                logoFileName = jsonObject.getString("logo");
                                // An empty "logo" value hides the logo view and leaves logoBitmap
                                // unchanged.
                                if (!o_logo.equals("")) {
                                    logoView.setVisibility(View.VISIBLE);
                                    logoUrl = "https://www.tutordesk.example/upload/logo/" + o_logo;
                                    // Two fetches of the same URL run side by side: Picasso fills
                                    // the on-screen view, and LogoLoadTask decodes a Bitmap for
                                    // the PDF header. A Picasso failure hides the view and clears
                                    // logoUrl and logoFileName. It does not cancel the task
                                    // already started.
                                    Picasso.with(ManageExpenses.this).load(logoUrl)
                                            .into(logoView, new Callback() {
                                                @Override
                                                public void onError() {
                                                    logoView.setVisibility(View.GONE);
                                                    logoUrl = "";
                                                    logoFileName = "";
                                                }

                                                @Override
                                                public void onSuccess() {
                                                }
                                            });
                                    new LogoLoadTask(logoView).execute(logoUrl);
                                } else {
                                    logoView.setVisibility(View.GONE);
                                    logoFileName = "";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            // A failed organization request changes nothing, so the logo view keeps the visibility
            // from the layout and no logo bitmap is loaded.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, params);

        // Timeout of 500000 ms; retry rethrows, so there is no second attempt.
        myReq.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }
        });

        requestQueue.get().add(myReq);
    }

    /**
     * Opens a date picker that starts at today and writes the picked day into the given TextView
     * as yyyy-MM-dd. formatDisplayDate and the range check in showCustomRangeDialog both parse
     * that format.
     */
    private void showDatePicker(final TextView dateTextView) {
        final Calendar cal = Calendar.getInstance();
        selectedYear = cal.get(Calendar.YEAR);
        selectedMonth = cal.get(Calendar.MONTH);
        selectedDay = cal.get(Calendar.DAY_OF_MONTH);
        datePickerDialog = new DatePickerDialog(ManageExpenses.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, hence the +1, and the string has no zero
                // padding. For example, day 5 of the first month gives "5-1-" plus the year.
                // Parsing with dd-MM-yyyy accepts the single digits, and the output format pads
                // them back, giving the year followed by "-01-05".
                String sDay = dayOfMonth + "-" + (month + 1) + "-" + year;
                DateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");
                Date d1 = null;
                try {
                    d1 = inputFormat.parse(sDay);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
                String formated = outputFormat.format(d1);
                dateTextView.setText(formated);
            }
        }, selectedYear, selectedMonth, selectedDay);
        datePickerDialog.show();
        // The maximum is set after show to one second before now, so no day after today can be
        // picked.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
    }

    /**
     * Custom period dialog for either one day or a from/to range. OK checks the input and stores
     * the period in filterType, periodTitle and requestParams, then calls loadExpenses. Invalid
     * input keeps the dialog open and shows a toast.
     */
    private void showCustomRangeDialog() {
        final Dialog dateDialog = new Dialog(ManageExpenses.this);
        dateDialog.setContentView(R.layout.dialog_collrange);
        dateDialog.setCancelable(false);
        // The dialog always opens in single-day mode, so reportBy is reset to match the radio
        // button checked below.
        reportBy = "day";
        // Find the views from the dialog layout
        final RadioGroup rgReportBy = dateDialog.findViewById(R.id.rg_reportby);
        final RadioButton rbReportDate = dateDialog.findViewById(R.id.rb_date);
        rbReportDate.setChecked(true);
        final LinearLayout llydate, llfrom, llto;
        llydate = dateDialog.findViewById(R.id.lldate);
        llfrom = dateDialog.findViewById(R.id.llfrom);
        llto = dateDialog.findViewById(R.id.llto);
        final TextView date, fromdate, todate;
        date = dateDialog.findViewById(R.id.tv_date);
        fromdate = dateDialog.findViewById(R.id.tv_fromdate);
        todate = dateDialog.findViewById(R.id.tv_todate);
        final Button cancelButton, okButton;
        cancelButton = dateDialog.findViewById(R.id.btn_cancle);
        okButton = dateDialog.findViewById(R.id.btn_ok);
        llydate.setVisibility(View.VISIBLE);
        llfrom.setVisibility(View.GONE);
        llto.setVisibility(View.GONE);
        // Switching mode shows either the single date row or the from and to rows; the OK button
        // branches on reportBy.
        rgReportBy.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {

                    case R.id.rb_date:
                        reportBy = "day";
                        llydate.setVisibility(View.VISIBLE);
                        llfrom.setVisibility(View.GONE);
                        llto.setVisibility(View.GONE);
                        break;
                    case R.id.rb_daterange:
                        reportBy = "range";
                        llydate.setVisibility(View.GONE);
                        llfrom.setVisibility(View.VISIBLE);
                        llto.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        // Each date field opens its own picker, which writes the chosen day back into that field.
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(date);
            }
        });
        fromdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(fromdate);
            }
        });
        todate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(todate);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateDialog.dismiss();

            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (reportBy.equals("day")) {

                    // An empty field means no day has been picked yet.
                    if (date.getText().toString().trim().equals("")) {
                        AddStudent.showToast(ManageExpenses.this, "Select Date", "e");
                    } else {
                        dateDialog.dismiss();
                        // For one day, the date string itself is sent as "expense" and also as the
                        // "date" field, and the title becomes its display form.
                        filterType = date.getText().toString().trim();
                        periodTitle = formatDisplayDate(date.getText().toString().trim());
                        requestParams.put("date", filterType);
                        loadExpenses(filterType, periodTitle);
                    }
                } else {
                    if (fromdate.getText().toString().trim().equals("")) {

                        AddStudent.showToast(ManageExpenses.this, "Select Date From", "e");
                    } else if (todate.getText().toString().trim().equals("")) {
                        AddStudent.showToast(ManageExpenses.this, "Select Date To", "e");
                    } else {
                        startDate = fromdate.getText().toString().trim();
                        endDate = todate.getText().toString().trim();

                        // The two dates are joined with no separator into the "expense" value, so
                        // two ten-character dates make one twenty-character string. They are also
                        // sent separately as date1 and date2.
                        filterType = startDate + endDate;

                        // The title is both dates in display form joined by " To ". With
                        // three-letter month names it is 28 characters, so loadExpenses picks the
                        // smallest heading size, 9.
                        periodTitle = formatDisplayDate(startDate) + " To " + formatDisplayDate(endDate);
                        // the picked dates are written as yyyy-MM-dd
                        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date dateInit = null;
                        Date dateFinal = null;
                        try {
                            dateInit = inputFormat.parse(startDate);
                            dateFinal = inputFormat.parse(endDate);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Only a start strictly before the end is accepted. Equal dates and
                        // reversed dates each get their own toast, and the dialog stays open.
                        if (dateInit.before(dateFinal)) {
                            dateDialog.dismiss();
                            requestParams.put("date1", startDate);
                            requestParams.put("date2", endDate);
                            loadExpenses(filterType, periodTitle);
                        } else if (dateInit.equals(dateFinal)) {
                            AddStudent.showToast(ManageExpenses.this, "Start date and End date should not be same!!!", "e");
                        } else {
                            AddStudent.showToast(ManageExpenses.this, "Start date shold be before end date!!!", "e");
                        }

                    }
                }
            }
        });
        dateDialog.show();
        // The size is set after show, so the dialog spans the screen width and its height fits its
        // content.
        dateDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Fetches the expenses for one period and rebuilds the list, the total and the export bar.
     * type becomes the "expense" parameter, title becomes the subheading, and any date keys
     * already in requestParams are sent along. Each call cancels the previous pending load, so
     * only the latest period's reply is applied.
     */
    private void loadExpenses(String type, final String title) {
        // Reset first, so the total counts only this reply; the list and export bar stay hidden
        // until an expense is parsed.
        totalAmount = 0;
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        exportLayout.setVisibility(View.GONE);
        periodSubheading.setText(title.trim());
        // The heading size follows the title's length. "Today" (5) or "This Month" (10) get 14, 13
        // to 17 characters get 12, and exactly 12, or 18 and more, get 9.
        if (title.length() < 12) {
            periodHeading.setTextSize(14);
        } else if (title.length() > 12 && title.length() < 18) {
            periodHeading.setTextSize(12);
        } else {
            periodHeading.setTextSize(9);
        }
        // The list is replaced before the request goes out, so the exports see an empty list until
        // the reply arrives.
        expenseItems = new ArrayList<>();
        requestParams.put("type", "all");
        requestParams.put("expense", type);
        requestParams.put("muid", muid);
        requestParams.put("coaching_id", coachingId);
        JsonArrayRequest myReq = new JsonArrayRequest("https://www.tutordesk.example/api_v1/view_expense.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        // A fresh map for the next load, which drops this load's date fields.
                        requestParams = new HashMap<>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {


                                //getting the json object of the particular index inside the array
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Each array element carries its own "error" flag. An element with
                                // "false" is one expense; any other value shows the no-expense
                                // toast and hides the list and export bar.
                                if (jsonObject.getString("error").equals("false")) {
                                    progressBar.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    exportLayout.setVisibility(View.VISIBLE);
                                    ExpenseItem expenseItem = new ExpenseItem();

                                    expenseItem.setId(jsonObject.getString("id"));
                                    expenseItem.setDate(jsonObject.getString("date"));
                                    expenseItem.setTitle(jsonObject.getString("title"));
                                    expenseItem.setFinalAmount(jsonObject.getString("f_amount"));
                                    currentItems = new ArrayList<>();
                                    //creating a json array from the json object
                                    JSONArray employeeJsonArray = jsonObject.getJSONArray("items");
                                    // Sub-items come from the element's "items" array. A sub-item
                                    // that fails to parse is skipped, and the others are kept.
                                    for (int j = 0; j < employeeJsonArray.length(); j++) {
                                        //getting json object from current index
                                        JSONObject employeeJson = employeeJsonArray.getJSONObject(j);
                                        try {
                                            //add data to array list as an expense object
                                            String sup_id = "";
                                            String expName = "";
                                            String amount = "";
                                            sup_id = employeeJson.getString("id");
                                            expName = employeeJson.getString("description");
                                            amount = employeeJson.getString("amount");
                                            ExpenseItem subitem = new ExpenseItem(expName, amount);
                                            subitem.setItemId(sup_id);
                                            subitem.setDescription(expName);
                                            subitem.setAmount(amount);
                                            currentItems.add(subitem);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    expenseItem.setItems(currentItems);
                                    expenseItems.add(expenseItem);
                                    // The amount is parsed as a double and added with its
                                    // fraction, so "12.75" and "25.40" keep their fractions in
                                    // the sum. The view below shows the sum as a double.
                                    totalAmount += Double.parseDouble(jsonObject.getString("f_amount"));
                                } else {
                                    requestParams = new HashMap<>();
                                    progressBar.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.GONE);
                                    exportLayout.setVisibility(View.GONE);
                                    AddStudent.showToast(ManageExpenses.this, "No Expense Found", "i");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // String.valueOf on the double: for example, 100 plus 50 shows "150.0".
                        // Both exports copy this text.
                        totalAmountView.setText(String.valueOf(totalAmount));
                        // Posted too, so it comes after the indicator that onCreate posts, even when the answer is quicker.
                        swipeRefresh.post(() -> swipeRefresh.setRefreshing(false));
                        // A new adapter is set only when at least one expense was parsed;
                        // otherwise the list stays hidden, as set at the start of the load.
                        if (expenseItems.size() > 0) {
                            expenseAdapter = new ExpenseAdapter(ManageExpenses.this, expenseItems, ManageExpenses.this, recyclerView);
                            recyclerView.setAdapter(expenseAdapter);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed request the total shows "0", the list and export bar stay hidden,
                // the date fields are dropped and the pull-to-refresh spinner stops.
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                exportLayout.setVisibility(View.GONE);
                totalAmountView.setText("0");
                requestParams = new HashMap<>();
                swipeRefresh.post(() -> swipeRefresh.setRefreshing(false));
            }
        }, requestParams);

        // The same no-retry policy as the other requests, with a 500000 ms timeout.
        myReq.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }
        });

        // A load still pending from the period chosen before is cancelled, so its reply never
        // lands in this list or total.
        myReq.setTag(this);
        requestQueue.get().cancelAll(this);
        requestQueue.get().add(myReq);
    }

    /**
     * Called by ExpenseAdapter for a row action. "delete", in any letter case, asks for
     * confirmation and then calls deleteExpense with the item's id. Any other action opens a
     * bottom sheet listing the item's sub-items.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onExpenseAction(final ExpenseItem item, String action) {
        if (action.equalsIgnoreCase("delete")) {
            new AlertDialog.Builder(ManageExpenses.this)
                    .setTitle("Confirm?")
                    .setMessage("Do you want to Delete '" + item.getTitle() + "' ?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            deleteExpense(item.getId());
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setCancelable(false).show();
        } else {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The sheet layout also has an income block; that block is hidden here and the expense
            // block shown.
            View sheetView = inflater.inflate(R.layout.bottomsheet_viewexp, null);
            TextView date, noitems;
            date = sheetView.findViewById(R.id.tv_title);
            noitems = sheetView.findViewById(R.id.tv_noitem);
            LinearLayout entry, expen;
            entry = sheetView.findViewById(R.id.llincome);
            expen = sheetView.findViewById(R.id.llexp);
            // The item's date arrives as yyyy-MM-dd from the server and is shown in display form.
            date.setText("Expense on " + formatDisplayDate(item.getDate()));
            entry.setVisibility(View.GONE);
            expen.setVisibility(View.VISIBLE);
            RecyclerView viewitems = sheetView.findViewById(R.id.rv_expanseitems);
            ProgressBar viewlist = sheetView.findViewById(R.id.pbar);
            viewlist.setVisibility(View.GONE);
            viewitems.setNestedScrollingEnabled(false);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(ManageExpenses.this, LinearLayoutManager.VERTICAL, false);
            viewitems.setLayoutManager(mLayoutManager);
            // Sub-items are listed with DynamicExpenseAdapter in "view" mode, with this activity
            // passed as its delete listener.
            itemAdapter = new DynamicExpenseAdapter(ManageExpenses.this, item.getItems(), "view", this);
            viewitems.setAdapter(itemAdapter);

            // The "no items" label is hidden only when there are sub-items; otherwise it keeps the
            // visibility from the layout.
            if (item.getItems().size() > 0) {
                noitems.setVisibility(View.GONE);
            }
            View closbtn = sheetView.findViewById(R.id.button_close);
            closbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.dismiss();
                }
            });


            // Stored in the field because the close button's listener, set above, dismisses
            // whatever sheet this field holds when it is clicked.
            bottomSheetDialog = new BottomSheetDialog(ManageExpenses.this);
            bottomSheetDialog.setContentView(sheetView);
            bottomSheetDialog.show();
        }

    }

    /**
     * Turns a yyyy-MM-dd string into "MMM dd, yyyy" in the device's default locale; in an English
     * locale, month 03 and day 07 become "Mar 07," followed by the year. Text that does not parse
     * gives null.
     */
    public String formatDisplayDate(String isoDate) {
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat displayFormat = new SimpleDateFormat("MMM dd, yyyy");
        String formatedDate = null;
        try {
            Date date = isoFormat.parse(isoDate);
            formatedDate = displayFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatedDate;
    }


    /**
     * Back always opens MainActivity with a slide animation and closes this screen, instead of
     * returning to the screen that opened it.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(ManageExpenses.this, com.fenbevex.gocoaching.dashborad.activity.MainActivity.class));
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout inflates with it.
        ThemeUtils.applyTheme(this, "");
        setContentView(R.layout.a_manage_expenses);
        Objects.requireNonNull(getSupportActionBar()).setTitle("Manage Expenses");
        // Session values: the user id is sent as log_by on delete, and muid goes with every
        // request. The selected gym supplies the name for the PDF heading and the id sent as
        // coaching_id.
        SharedPreferences mPref = getSharedPreferences("appSession", MODE_PRIVATE);
        userId = mPref.getString("uid", "");
        muid = mPref.getString("muid", "");
        reportGenerator = new ExcelExporter(ManageExpenses.this);
        SharedPreferences selectedGym = getSharedPreferences("selectedGym", MODE_PRIVATE);
        gymName = selectedGym.getString("gymName", "");
        coachingId = selectedGym.getString("gymId", "");

        swipeRefresh = findViewById(R.id.mswipeRefreshLayout);
        Objects.requireNonNull(getSupportActionBar()).setTitle("Manage Expenses");
        SharedPreferences sharedPreferences = getSharedPreferences("appSession", MODE_PRIVATE);
        String UID = sharedPreferences.getString("uid", "");
        addExpenseFab = findViewById(R.id.fabadd_expense);
        rootLayout = findViewById(R.id.rel_main);
        LinearLayout llydate = findViewById(R.id.lldate);
        LinearLayout llincome = findViewById(R.id.llincome);
        LinearLayout llexpense = findViewById(R.id.llexpense);
        logoView = findViewById(R.id.iv_logo);
        periodHeading = findViewById(R.id.tv_date1);
        periodSubheading = findViewById(R.id.tv_date2);
        TextView tvincome1 = findViewById(R.id.tv_income1);
        TextView tvincome2 = findViewById(R.id.tv_income2);
        TextView tvexpense1 = findViewById(R.id.tv_expense1);
        totalAmountView = findViewById(R.id.tv_expense2);
        exportLayout = findViewById(R.id.ll_export);
        exportExcelButton = findViewById(R.id.btn_export_excel);

        exportPdfButton = findViewById(R.id.tv_export_pdf);
        progressBar = findViewById(R.id.gif_loader);
        progressBar.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.rv_expenses);
        // Vertical list; the adapter is attached later, when loadExpenses parses at least one
        // expense.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        // The launching intent's "type" extra chooses the first period: "today", "month" or "all".
        // A missing or empty extra means all. Any other non-empty value matches no case, so no
        // load starts here.
        filterType = getIntent().getStringExtra("type");
        // The logo request is sent before the first expense load.
        loadOrganization();
        if (filterType != null && !filterType.isEmpty()) {
            switch (filterType) {
                case "today": {
                    periodTitle = "Today";
                    loadExpenses(filterType, "Today");
                    break;
                }
                case "month": {
                    periodTitle = "This Month";
                    loadExpenses(filterType, "This Month");
                    break;
                }
                case "all": {
                    // periodTitle keeps its initial value "Total" here.
                    loadExpenses(filterType, "Total");
                    break;
                }

            }
        } else {
            filterType = "all";
            loadExpenses("all", periodTitle);
        }

        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.White);
        // Pull-to-refresh reloads with the current filterType and periodTitle. For a custom period
        // only the joined dates in "expense" are sent again, because the date fields were dropped
        // after the first reply.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadExpenses(filterType, periodTitle);
            }
        });
        // Posted so the spinner starts once the view is attached; the reply or error in
        // loadExpenses stops it.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });
        // Opens the add-expense screen; this list is not reloaded by the tap itself.
        addExpenseFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ManageExpenses.this, AddExpenses.class);
                startActivity(intent);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The button comes back once scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    addExpenseFab.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // && binds tighter than ||, so any downward scroll hides the button, and an upward
                // scroll hides it only while it is shown.
                if (dy > 0 || dy < 0 && addExpenseFab.isShown())
                    addExpenseFab.hide();
            }
        });
        exportExcelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exports whatever expenseItems and the total text hold at the moment of the tap.
                exportExcel();
            }
        });
        exportPdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PDF folder is set here, before the worker starts, because exportPdf creates
                // the file inside pdfDir.
                pdfDirPath = getExternalFilesDir("") + "/Tutor Desk/Expense Report/PDF/";
                pdfDir = new File(pdfDirPath);
                if (!pdfDir.exists()) {
                    pdfDir.mkdirs();
                }
                // The modal dialog stays up while exportPdf runs on a plain thread. It is
                // dismissed after exportPdf returns or throws either of its two checked
                // exceptions.
                final ProgressDialog dialog = ProgressDialog.show(ManageExpenses.this, "", "Generating....", false, false);
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            exportPdf();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (DocumentException e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                };
                new Thread(runnable).start();
            }
        });
    }

    /**
     * Encodes a bitmap as PNG for the PDF logo. The buffer starts at width × height bytes only as
     * a size hint and grows as needed. The quality argument has no effect for PNG, which is
     * lossless.
     */
    public byte[] bitmapToPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream blob = new ByteArrayOutputStream(bitmap.getWidth() * bitmap.getHeight());
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, blob);
        return blob.toByteArray();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_collection, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each period choice sets filterType and periodTitle together before reloading, so refresh
        // and both exports follow the new period. Custom opens the range dialog instead, which
        // loads only when confirmed. Each keyword here is sent to the server as "expense".
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home goes to the parent activity declared for this screen.
                androidx.core.app.NavUtils.navigateUpFromSameTask(ManageExpenses.this);
                break;
            case R.id.menu_month:
                filterType = "month";
                periodTitle = "This Month";
                loadExpenses(filterType, "This Month");
                break;
            case R.id.menu_all:
                filterType = "all";
                periodTitle = "Total";
                loadExpenses(filterType, "Total");
                break;
            case R.id.menu_week:
                filterType = "7days";
                periodTitle = "This Week";
                loadExpenses(filterType, "This Week");
                break;
            case R.id.menu_custom:
                showCustomRangeDialog();
                break;
            case R.id.menu_year:
                filterType = "year";
                periodTitle = "This Year";
                loadExpenses(filterType, "This Year");
                break;
            case R.id.menu_today:
                filterType = "today";
                periodTitle = "Today";
                loadExpenses(filterType, "Today");
                break;
        }
        // Reports every item as handled, including ids not listed above.
        return true;
    }


    @Override
    public void onItemDelete(int position) {

    }

}
