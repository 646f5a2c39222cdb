/*
 * Shows attendance counts per batch, broken down by subject, fetched from a remote JSON API, and
 * lets an admin export them as an Excel workbook or as a PDF shared through a send intent.
 * onCreate reads the session ids from shared preferences and picks a path. When the logged-in uid
 * equals the master uid, the user is an admin: the organisation logo is requested first, and its
 * success or error callback then calls loadBatchesByType. Otherwise loadTrainerBatches fetches
 * only that trainer's batches and the export bar stays hidden. Both loaders replace the shared
 * batches list, which the RecyclerView adapter, the Excel exporter and generatePdf read. The logo
 * bitmap for the PDF header is filled in later by LogoLoadTask, so a PDF built before that task
 * finishes has no logo.
 */
package com.fenbevex.gocoaching.attendance.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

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
import com.fenbevex.gocoaching.attendance.model.BatchSummary;
import com.fenbevex.gocoaching.attendance.model.BatchAttendanceAdapter;
import com.fenbevex.gocoaching.attendance.model.SubjectSummary;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;
import com.fenbevex.gocoaching.export.ExcelExporter;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.student.activity.AddStudent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchAttendance extends AppCompatActivity {

    /**
     * Set once in onCreate to "admin" or "operator"; it decides which loader runs and whether the
     * export bar is shown.
     */
    String userRole;
    /**
     * Selected gym name from the "selectedGym" preferences, printed as the large title in the PDF
     * header.
     */
    String gymName;
    /**
     * Opened by loadOrganisationLogo or loadTrainerBatches and dismissed in the batch loaders'
     * callbacks, so the dialog stays up across the chained logo and batch requests.
     */
    ProgressDialog progressDialog;
    TextView exportExcelButton, exportPdfButton;
    LinearLayout exportLayout;
    /**
     * Created in onCreate with this activity and used only by exportExcel.
     */
    ExcelExporter reportExporter;
    ImageView logoView;

    /**
     * pdfDirPath and pdfDir are set by the PDF button handler before generatePdf runs, which needs
     * pdfDir. pdfFile is then set inside generatePdf and read by the share runnable it posts.
     */
    private String pdfDirPath;
    private File pdfDir, pdfFile;
    /**
     * Logo file name from the organisation response, reset to empty when the server sends none or
     * Picasso fails to load it.
     */
    String logoName;
    /**
     * Decoded logo image, written by LogoLoadTask.onPostExecute; while it is null, generatePdf
     * builds a header with the title alone.
     */
    Bitmap logoBitmap;

    RecyclerView attendanceList;
    RadioGroup roleGroup;
    RadioButton staffRadio, memberRadio;
    BatchAttendanceAdapter adapter;
    /**
     * Replaced by a new list at the start of each load and filled in the Volley response listener
     * on the main thread.
     */
    List<BatchSummary> batches;
    /**
     * trainerId comes from the "uid" preference, masterUid from "muid", and gymId from the
     * selected-gym preferences; all three default to empty strings.
     */
    String trainerId, masterUid, gymId;
    /**
     * Sent as the "type" request parameter: "view" when the staff radio is checked and "viewM"
     * when the member radio is checked.
     */
    String viewType = "view";
    /**
     * Working list during parsing. A fresh list is assigned for every batch, so each BatchSummary
     * keeps its own subjects rather than sharing one.
     */
    List<SubjectSummary> subjects = new ArrayList<>();
    String logoUrl = "";
    /**
     * Every request in this screen is added through requestQueue.get().
     */
    private final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    /**
     * Writes the report with iText to "Batch Report.pdf" in pdfDir, then posts to the UI thread to
     * show a toast and start an ACTION_SEND intent for the file. It runs on a worker thread
     * started by the PDF button, so pdfDir must already be set. Any exception inside the outer try
     * is caught and printed, so no file is shared when font loading or file creation fails.
     */
    private void generatePdf() throws FileNotFoundException, DocumentException {

        // The grey fills the column-title cells and the white fills the data cells.
        BaseColor headerbackgroundColor = WebColors.getRGBColor("#e0e0e0");
        BaseColor datafieldbackgroundColor = WebColors.getRGBColor("#FFFFFF");
        BaseColor borderColor = WebColors.getRGBColor("#E0E0E0");
        byte[] imageInByte = null;

        // The logo is converted to PNG bytes because Image.getInstance takes encoded image bytes;
        // with no bitmap yet, imageInByte stays null and the header uses the text-only layout.
        if (logoBitmap != null) {
            imageInByte = bitmapToPng(logoBitmap);
        }

        // A4 page with 10-point margins on the left, right, top and bottom.
        Document document = new Document(PageSize.A4, 10, 10, 10, 10);
        try {

            // The font is read from the assets path with IDENTITY_H encoding and embedded (the
            // true flag), so gym and batch names outside Latin-1 can still render.
            BaseFont unicode = BaseFont.createFont("assets/fonts/arimoregular.ttf", BaseFont.IDENTITY_H, true);

            // The file name is fixed, so each export overwrites the previous report in the same
            // folder.
            pdfFile = new File(pdfDir, "Batch Report.pdf");

            // The writer must be attached before document.open(); content added after open is
            // streamed into pdfFile.
            PdfWriter.getInstance(document, new FileOutputStream(pdfFile));


            document.open();

            //create table
            PdfPTable header = new PdfPTable(2);
            // Two equal columns. The first row is one empty borderless cell spanning both columns,
            // then either a logo cell and a title cell, or one title cell spanning both.
            header.setWidthPercentage(100);
            header.setWidths(new float[]{50, 50});
            header.setSpacingBefore(0f);
            header.setSpacingAfter(0f);

            PdfPCell hcell;
            hcell = new PdfPCell();
            hcell.setColspan(2);
            hcell.setBorder(Rectangle.NO_BORDER);
            header.addCell(hcell);

            //define fonts
            Font headerTextFont = new Font(unicode, 24, Font.BOLD, BaseColor.BLACK);//Gym Name Font
            Font subHeaderTextFont = new Font(unicode, 18, Font.BOLD, BaseColor.BLACK);//Report Name Font
            Font bodyFont = new Font(unicode, 16, Font.NORMAL, BaseColor.BLACK);
            Font valueFont = new Font(unicode, 12, Font.NORMAL, BaseColor.BLACK);

            Font regularFont = new Font(unicode, 13, Font.BOLD, BaseColor.DARK_GRAY);
            Font boldFont = new Font(unicode, 12, Font.BOLD, BaseColor.BLACK);
            Font times = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.NORMAL, BaseColor.BLACK);//current body
            Font boldFontWhite = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.BOLD, BaseColor.BLACK);


            try {
                // With a logo, the image sits on the left and the gym name and report title are on
                // the right. Without one, the text cell spans both columns so it stays centred on
                // the page.
                if (imageInByte != null) {
                    PdfPCell ctcell = new PdfPCell();
                    ctcell.setBorder((Rectangle.NO_BORDER));
                    Image img = Image.getInstance(imageInByte);
                    // The image is scaled to fit inside 200 by 100 points with its aspect ratio
                    // kept; a 400 by 100 logo, for example, becomes 200 by 50.
                    img.scaleToFit(200, 100);
                    Paragraph jtext = new Paragraph("");
                    // The last argument lets the chunk change the line leading, so the line grows
                    // to the image height instead of clipping it at the paragraph's leading.
                    jtext.add(new Chunk(img, 0, 0, true));
                    jtext.setAlignment(Element.ALIGN_CENTER);
                    ctcell.addElement(jtext);
                    header.addCell(ctcell);
                    PdfPCell hlcell;
                    hlcell = new PdfPCell();
                    hlcell.setBorder((Rectangle.NO_BORDER));
                    hlcell.setPaddingBottom(10f);
                    hlcell.setPaddingTop(10f);
                    Paragraph idate = new Paragraph(gymName, headerTextFont);
                    idate.setAlignment(Element.ALIGN_CENTER);
                    // Fixed 20-point leading with no font-size multiplier, so the 24-point title
                    // and the 18-point subtitle sit on evenly spaced lines.
                    idate.setLeading(20, 0);
                    idate.setPaddingTop(8f);
                    hlcell.addElement(idate);
                    Paragraph reptype = new Paragraph("Batch Attendance", subHeaderTextFont);
                    reptype.setAlignment(Element.ALIGN_CENTER);
                    reptype.setLeading(20, 0);
                    reptype.setPaddingTop(8f);
                    hlcell.addElement(reptype);
                    header.addCell(hlcell);
                } else {
                    PdfPCell hlcell;
                    hlcell = new PdfPCell();
                    hlcell.setColspan(2);
                    hlcell.setBorder((Rectangle.NO_BORDER));
                    hlcell.setPaddingBottom(10f);
                    hlcell.setPaddingTop(10f);
                    Paragraph idate = new Paragraph(gymName, headerTextFont);
                    idate.setAlignment(Element.ALIGN_CENTER);
                    idate.setLeading(20, 0);
                    idate.setPaddingTop(8f);
                    hlcell.addElement(idate);
                    Paragraph reptype = new Paragraph("Batch Attendance", subHeaderTextFont);
                    reptype.setAlignment(Element.ALIGN_CENTER);
                    reptype.setLeading(20, 0);
                    reptype.setPaddingTop(8f);
                    hlcell.addElement(reptype);
                    header.addCell(hlcell);
                }


                //table for header
                PdfPTable headerTable = new PdfPTable(1);
                // The header is wrapped in a one-cell, full-width, borderless table so it can be
                // nested as an element inside a cell of the main table.
                headerTable.setWidthPercentage(100);
                headerTable.setSpacingBefore(0f);
                headerTable.setSpacingAfter(0f);
                PdfPCell headerTableCell = new PdfPCell();
                headerTableCell.setColspan(1);
                headerTableCell.setBorder((Rectangle.NO_BORDER));
                headerTableCell.addElement(header);
                headerTable.addCell(headerTableCell);

                //create content table
                PdfPTable mainTable = new PdfPTable(3);
                float[] colWidths = {40f, 40f, 20f};
                mainTable.setWidths(colWidths);
                mainTable.setSpacingBefore(0f);
                mainTable.setSpacingAfter(0f);
                PdfPCell cc = new PdfPCell();
                cc.setColspan(8);
                cc.setBorder((Rectangle.NO_BORDER));
                cc.addElement(headerTable);
                mainTable.addCell(cc);



                //table for header
                PdfPTable headerTabletwo = new PdfPTable(1);
                headerTabletwo.setWidthPercentage(100);
                headerTabletwo.setSpacingBefore(0f);
                headerTabletwo.setSpacingAfter(0f);
                PdfPCell headerTableCelltwo = new PdfPCell();
                headerTableCelltwo.setColspan(1);
                headerTableCelltwo.setBorder((Rectangle.NO_BORDER));
                headerTableCelltwo.addElement(header);
                headerTabletwo.addCell(headerTableCelltwo);

                PdfPTable htbltwo = new PdfPTable(3);
                htbltwo.setWidths(new float[]{40f, 40f, 20f});
                htbltwo.setSpacingBefore(0f);
                htbltwo.setSpacingAfter(0f);
                PdfPCell hcellcres2;
                hcellcres2 = new PdfPCell();
                hcellcres2.setColspan(4);
                hcellcres2.setBorder((Rectangle.NO_BORDER));
                hcellcres2.addElement(headerTabletwo);
                htbltwo.addCell(hcellcres2);


                //Header of content table

                PdfPCell cell = new PdfPCell();
                // Column titles are bold, centred on a grey background, with 8 points of bottom
                // padding.
                cell.setBorder((Rectangle.LEFT | Rectangle.TOP | Rectangle.BOTTOM | Rectangle.RIGHT));
                cell.setBorderColor(borderColor);
                PdfPCell batchName = new PdfPCell(new Phrase("Batch Name", boldFontWhite));
                batchName.setBackgroundColor(headerbackgroundColor);
                batchName.setVerticalAlignment(Element.ALIGN_MIDDLE);
                batchName.setHorizontalAlignment(Element.ALIGN_CENTER);
                batchName.setPaddingBottom(8f);
                mainTable.addCell(batchName);


                PdfPCell cellSub = new PdfPCell();
                cellSub.setBorder((Rectangle.LEFT | Rectangle.TOP | Rectangle.BOTTOM | Rectangle.RIGHT));
                cellSub.setBorderColor(borderColor);
                PdfPCell sub = new PdfPCell(new Phrase("Subject Name", boldFontWhite));
                sub.setBackgroundColor(headerbackgroundColor);
                sub.setVerticalAlignment(Element.ALIGN_MIDDLE);
                sub.setHorizontalAlignment(Element.ALIGN_CENTER);
                sub.setPaddingBottom(8f);
                mainTable.addCell(sub);

                PdfPCell cellAttCount = new PdfPCell();
                cellAttCount.setBorder((Rectangle.LEFT | Rectangle.TOP | Rectangle.BOTTOM | Rectangle.RIGHT));
                cellAttCount.setBorderColor(borderColor);
                PdfPCell attCount = new PdfPCell(new Phrase("Attendance Count", boldFontWhite));
                attCount.setBackgroundColor(headerbackgroundColor);
                attCount.setVerticalAlignment(Element.ALIGN_MIDDLE);
                attCount.setHorizontalAlignment(Element.ALIGN_CENTER);
                attCount.setPaddingBottom(8f);
                mainTable.addCell(attCount);

                // i counts the batches already written, so every batch except the first is
                // preceded by a row of three empty cells.
                int i = 0;
                for (BatchSummary batch : batches) {
                    // blank row between batches
                    if (i != 0) {
                        // These three empty white cells fill one whole row, so the next batch name
                        // starts in the first column.
                        PdfPCell cellBatchName = new PdfPCell();
                        cellBatchName.setBorder((Rectangle.LEFT | Rectangle.TOP | Rectangle.BOTTOM | Rectangle.RIGHT));
                        cellBatchName.setBorderColor(borderColor);
                        PdfPCell batchNameTwo = new PdfPCell(new Phrase("", times));
                        batchNameTwo.setBackgroundColor(datafieldbackgroundColor);
                        batchNameTwo.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        batchNameTwo.setHorizontalAlignment(Element.ALIGN_CENTER);
                        batchNameTwo.setPaddingBottom(8f);
                        batchNameTwo.setPaddingLeft(5);
                        mainTable.addCell(batchNameTwo);

                        PdfPCell cellSubTwo = new PdfPCell();
                        cellSubTwo.setBorder((Rectangle.LEFT | Rectangle.TOP | Rectangle.BOTTOM | Rectangle.RIGHT));
                        cellSubTwo.setBorderColor(borderColor);
                        PdfPCell subTwo = new PdfPCell(new Phrase("", times));
                        subTwo.setBackgroundColor(datafieldbackgroundColor);
                        subTwo.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        subTwo.setHorizontalAlignment(Element.ALIGN_CENTER);
                        subTwo.setPaddingBottom(8f);
                        subTwo.setPaddingLeft(5);
                        mainTable.addCell(subTwo);

                        PdfPCell cellAttCountTwo = new PdfPCell();
                        cellAttCountTwo.setBorder((Rectangle.LEFT | Rectangle.TOP | Rectangle.BOTTOM | Rectangle.RIGHT));
                        cellAttCountTwo.setBorderColor(borderColor);
                        PdfPCell attCountTwo = new PdfPCell(new Phrase("", times));
                        attCountTwo.setBackgroundColor(datafieldbackgroundColor);
                        attCountTwo.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        attCountTwo.setHorizontalAlignment(Element.ALIGN_CENTER);
                        attCountTwo.setPaddingBottom(8f);
                        attCountTwo.setPaddingLeft(5);
                        mainTable.addCell(attCountTwo);
                    }
                    // The batch name goes in the first column, in bold, on the first row of its
                    // batch.
                    PdfPCell cellBatchName = new PdfPCell();
                    cellBatchName.setBorder((Rectangle.LEFT | Rectangle.TOP | Rectangle.BOTTOM | Rectangle.RIGHT));
                    cellBatchName.setBorderColor(borderColor);
                    PdfPCell batchNameThree = new PdfPCell(new Phrase(batch.getBatchName(), boldFontWhite));
                    batchNameThree.setBackgroundColor(datafieldbackgroundColor);
                    batchNameThree.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    batchNameThree.setHorizontalAlignment(Element.ALIGN_CENTER);
                    batchNameThree.setPaddingBottom(8f);
                    batchNameThree.setPaddingLeft(5);
                    mainTable.addCell(batchNameThree);
                    int ij = 0;
                    // Every row of the three-column table must get exactly three cells: a blank or
                    // the batch name, the subject, and the count. A batch with no subjects has
                    // its row completed with empty cells after the loop.
                    for (SubjectSummary subject : batch.getSubjects()) {
                        // the batch name is only written on the first subject row
                        if (ij != 0) {
                            // On later subject rows an empty first-column cell keeps the subject
                            // and count in columns two and three. For example, a batch with
                            // subjects A (5) and B (3) gives the rows [Batch, A, 5] and ["", B,
                            // 3].
                            PdfPCell cellSubThreeI = new PdfPCell();
                            cellSubThreeI.setBorder((Rectangle.LEFT | Rectangle.TOP | Rectangle.BOTTOM | Rectangle.RIGHT));
                            cellSubThreeI.setBorderColor(borderColor);
                            PdfPCell subThreeI = new PdfPCell(new Phrase("", times));
                            subThreeI.setBackgroundColor(datafieldbackgroundColor);
                            subThreeI.setVerticalAlignment(Element.ALIGN_MIDDLE);
                            subThreeI.setHorizontalAlignment(Element.ALIGN_CENTER);
                            subThreeI.setPaddingBottom(8f);
                            subThreeI.setPaddingLeft(5);
                            mainTable.addCell(subThreeI);
                        }
                        PdfPCell cellSubThree = new PdfPCell();
                        cellSubThree.setBorder((Rectangle.LEFT | Rectangle.TOP | Rectangle.BOTTOM | Rectangle.RIGHT));
                        cellSubThree.setBorderColor(borderColor);
                        PdfPCell subThree = new PdfPCell(new Phrase(subject.getName(), times));
                        subThree.setBackgroundColor(datafieldbackgroundColor);
                        subThree.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        subThree.setHorizontalAlignment(Element.ALIGN_CENTER);
                        subThree.setPaddingBottom(8f);
                        subThree.setPaddingLeft(5);
                        mainTable.addCell(subThree);

                        PdfPCell cellSubThreeCount = new PdfPCell();
                        cellSubThreeCount.setBorder((Rectangle.LEFT | Rectangle.TOP | Rectangle.BOTTOM | Rectangle.RIGHT));
                        cellSubThreeCount.setBorderColor(borderColor);
                        // The count is the string read from the JSON "count" field, printed as
                        // received.
                        PdfPCell subThreeCount = new PdfPCell(new Phrase(subject.getCount(), times));
                        subThreeCount.setBackgroundColor(datafieldbackgroundColor);
                        subThreeCount.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        subThreeCount.setHorizontalAlignment(Element.ALIGN_CENTER);
                        subThreeCount.setPaddingBottom(8f);
                        subThreeCount.setPaddingLeft(5);
                        mainTable.addCell(subThreeCount);
                        ij++;
                    }
                    // completeRow pads from the current column, here right after the lone
                    // batch-name cell, to the end of the row, so the following blank row still
                    // begins at column one.
                    if (ij == 0) {
                        mainTable.completeRow();
                    }
                    i++;
                }
                // The width is fixed at the A4 width minus 50 points and locked, so the ratios
                // apply to an absolute width: 595 − 50 = 545 points, split 218, 218 and 109.
                mainTable.setTotalWidth(PageSize.A4.getWidth() - 50);
                mainTable.setLockedWidth(true);
                document.add(mainTable);

                // generatePdf runs off the main thread, so the toast and startActivity are posted
                // to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int currentapiVersion = Build.VERSION.SDK_INT;
                        AddStudent.showToast(BatchAttendance.this, "Share Attendance Sheet", "s");
                        if (currentapiVersion >= Build.VERSION_CODES.N) {
                            try {
                                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                                m.invoke(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                        try {
                            String filepath = pdfFile.getPath();
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("application/pdf");
                            // From Android N on, the file is shared as a FileProvider content URI
                            // with a read grant. The authority string must match a FileProvider
                            // declared for the app, or getUriForFile throws
                            // IllegalArgumentException.
                            if (currentapiVersion >= Build.VERSION_CODES.N) {
                                sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(BatchAttendance.this, "com.fenbevex.gocoaching.fileProvider", pdfFile));
                            } else {
                                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filepath));
                            }
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "GoCoaching");
                            startActivity(sendIntent);
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                });

            } catch (DocumentException de) {
                Log.e("PDFCreator", "DocumentException:" + de);
            } finally {
                // close() is in finally so the writer finishes the file and releases its stream
                // even when a DocumentException stops the table building.
                document.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the "Batch Attendance" folder and then its "Excel" subfolder under the app's external
     * files directory, then runs the exporter on a new thread behind a non-cancelable dialog. The
     * export uses whatever batches list the last finished load produced.
     */
    private void exportExcel() {
        String exportDirPath = getExternalFilesDir("") + "/Go Coaching/Batch Attendance";
        File exportDir = new File(exportDirPath);
        if (!exportDir.isDirectory()) {
            exportDir.mkdirs();
        }
        exportDirPath = getExternalFilesDir("") + "/Go Coaching/Batch Attendance/Excel";
        exportDir = new File(exportDirPath);
        if (!exportDir.isDirectory()) {
            exportDir.mkdirs();
        }
        final ProgressDialog dialog = ProgressDialog.show(BatchAttendance.this, "Please Wait...", "generating attendance report!", false, false);
        Runnable runnable = new Runnable() {
            public void run() {
                // Passes a title, a subtitle and the current batches list; the dialog is dismissed
                // once createBatchReport returns.
                reportExporter.createBatchReport("Attendance Report", "All Batches", batches);
                dialog.dismiss();

            }
        };
        new Thread(runnable).start();

    }

    /**
     * Used only on the admin path. It posts muid and coaching_id to the organisation endpoint, and
     * both the success and the error listener go on to loadBatchesByType, so batches still load
     * when the logo request fails. The dialog opened here is dismissed by loadBatchesByType's
     * callbacks.
     */
    private void loadOrganisationLogo() {
        progressDialog = new ProgressDialog(BatchAttendance.this);
        progressDialog.setTitle("Please Wait...");
        progressDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("muid", masterUid);
        params.put("coaching_id", gymId);
        final JsonArrayRequest logoRequest = new JsonArrayRequest("https://www.learning-portal.example/api_v1/view_org.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                // Every element's "logo" value is handled in turn, so with several elements the
                // last one decides logoName and logoUrl.
                for (int i_int = 0; i_int < response.length(); i_int++) {
                    try {
                        JSONObject jsonobject_one = response.getJSONObject(i_int);
                        String logo = jsonobject_one.getString("logo");
                        logoName = jsonobject_one.getString("logo");
                        // An empty "logo" string means the organisation has none; logoName is then
                        // cleared and no image is fetched.
                        if (!logo.equals("")) {
                            logoView.setVisibility(View.GONE);
                            logoUrl = "https://www.learning-portal.example/upload/logo/" + logo;
                            // Picasso loads the image into the ImageView. On error, logoUrl and
                            // logoName are cleared so later code sees no logo.
                            Picasso.with(BatchAttendance.this).load(logoUrl).into(logoView,new Callback() {
                                @Override
                                public void onError() {
                                    logoView.setVisibility(View.GONE);
                                    logoUrl="";
                                    logoName="";
                                }

                                @Override
                                public void onSuccess() {

                                }
                            });
                            // A separate download decodes the same URL into a Bitmap and stores it
                            // in logoBitmap for the PDF header.
                            new LogoLoadTask(logoView).execute(logoUrl);
                        } else {
                            logoView.setVisibility(View.GONE);
                            logoName = "";
                        }

                    } catch (JSONException e_json) {
                        e_json.printStackTrace();
                    }
                }
                loadBatchesByType();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadBatchesByType();
            }
        }, params);
        // retry() rethrows the error, so Volley stops after the first failure and calls the error
        // listener. The timeout is 500000 ms, about 8 minutes 20 seconds.
        logoRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        requestQueue.get().add(logoRequest);
    }

    /**
     * Admin loader: posts muid, coaching_id and the current viewType, rebuilds the batches list,
     * and shows the list and export bar only if at least one batch was parsed. It is called after
     * the logo request and whenever the role radio changes.
     */
    private void loadBatchesByType() {
        // The new empty list is assigned before the request is sent, so until the response arrives
        // an export would see no batches.
        batches = new ArrayList<>();
        attendanceList.setVisibility(View.GONE);
        Map<String, String> params = new HashMap<>();
        params.put("muid", masterUid);
        params.put("coaching_id", gymId);
        params.put("type", viewType);
        final JsonArrayRequest stDetailsRequest = new JsonArrayRequest("https://www.learning-portal.example/api_v1/batch_user.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Each batch's "id" is stored through setUserId and also copied, together with the
                // batch name, onto each of its subjects.
                for (int i_int = 0; i_int < response.length(); i_int++) {
                    try {
                        JSONObject jsonobject_one = response.getJSONObject(i_int);
                        BatchSummary batch = new BatchSummary();
                        batch.setUserId(jsonobject_one.getString("id"));
                        batch.setBatchName(jsonobject_one.getString("batch_name"));
                        String batchID = jsonobject_one.getString("id");
                        String batchName = jsonobject_one.getString("batch_name");
                        subjects = new ArrayList<>();
                        JSONArray jSubArray = jsonobject_one.getJSONArray("subDet");
                        for (int j_int = 0; j_int < jSubArray.length(); j_int++) {
                            JSONObject jsonobjectsub = jSubArray.getJSONObject(j_int);
                            // A subject missing a key is skipped but its batch is kept. A batch
                            // missing "id", "batch_name" or "subDet" is dropped by the outer
                            // catch.
                            try {
                                SubjectSummary subject = new SubjectSummary();
                                subject.setBatchId(batchID);
                                subject.setBatchName(batchName);
                                subject.setSubjectId(jsonobjectsub.getString("id"));
                                subject.setName(jsonobjectsub.getString("subject"));
                                subject.setCount(jsonobjectsub.getString("count"));
                                subjects.add(subject);
                            } catch (JSONException e_json) {
                                e_json.printStackTrace();
                            }
                        }
                        batch.setSubjects(subjects);
                        batches.add(batch);
                    } catch (JSONException e_json) {
                        e_json.printStackTrace();
                    }
                }
                // This dismisses the dialog opened by loadOrganisationLogo once the batch list has
                // been parsed.
                progressDialog.dismiss();
                // The adapter is given the list and the mode string "batch"; an empty result hides
                // both the list and the export bar.
                if (batches.size() > 0) {
                    exportLayout.setVisibility(View.VISIBLE);
                    attendanceList.setVisibility(View.VISIBLE);
                    adapter = new BatchAttendanceAdapter(BatchAttendance.this, batches, "batch");
                    attendanceList.setAdapter(adapter);
                } else {
                    exportLayout.setVisibility(View.GONE);
                    attendanceList.setVisibility(View.GONE);
                    Toast.makeText(BatchAttendance.this, "No Logs Found", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request is shown with the same "No Logs Found" toast as an empty
                // result.
                progressDialog.dismiss();
                attendanceList.setVisibility(View.GONE);
                exportLayout.setVisibility(View.GONE);
                Toast.makeText(BatchAttendance.this, "No Logs Found", Toast.LENGTH_SHORT).show();
            }
        }, params);
        stDetailsRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        requestQueue.get().add(stDetailsRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Layout and toolbar title are set first, because findViewById and getSupportActionBar
        // need the inflated content.
        setContentView(R.layout.a_batch_attendance);
        reportExporter = new ExcelExporter(BatchAttendance.this);

        Objects.requireNonNull(getSupportActionBar()).setTitle("Batch Wise Attendance");

        // "uid" is the logged-in user and "muid" the master account. If they are equal the user is
        // the admin; for example, uid "12" with muid "12" is admin, and uid "15" with muid "12" is
        // operator.
        SharedPreferences sharedPreferences = getSharedPreferences("appSession", MODE_PRIVATE);
        trainerId = sharedPreferences.getString("uid", "");
        masterUid = sharedPreferences.getString("muid", "");
        if (trainerId.equals(masterUid)) {
            userRole = "admin";
        } else {
            userRole = "operator";
        }
        // The selected gym's id is sent with every request, and its name heads the PDF.
        SharedPreferences sharedPreferences_org = getSharedPreferences("selectedGym", MODE_PRIVATE);
        gymId = sharedPreferences_org.getString("gymId", "");
        gymName = sharedPreferences_org.getString("gymName", "");

        attendanceList = findViewById(R.id.rv_attendance);
        roleGroup = findViewById(R.id.r_group);
        staffRadio = findViewById(R.id.rb_staff);
        memberRadio = findViewById(R.id.rb_member);
        exportExcelButton = findViewById(R.id.btn_export_excel);
        exportPdfButton = findViewById(R.id.tv_export_pdf);
        exportLayout = findViewById(R.id.ll_export);
        logoView = findViewById(R.id.iv_logo);

        // The staff radio is checked before the listener is attached, so this initial selection
        // does not start an extra load.
        staffRadio.setChecked(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        attendanceList.setLayoutManager(mLayoutManager);

        // Changing the selection sets viewType to "view" for staff or "viewM" for members and
        // reloads through the admin loader.
        roleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (staffRadio.isChecked()) {
                    viewType = "view";
                    loadBatchesByType();
                } else if (memberRadio.isChecked()) {
                    viewType = "viewM";
                    loadBatchesByType();
                }
            }
        });
        roleGroup.setVisibility(View.GONE);
        // Operators get only their own batches and no export options; admins load the logo and
        // then all batches, with export shown.
        if (!userRole.equals("admin")) {
            loadTrainerBatches();
            exportLayout.setVisibility(View.GONE);
        } else {
            loadOrganisationLogo();
            exportLayout.setVisibility(View.VISIBLE);
        }
        exportExcelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exportExcel();
            }
        });

        exportPdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The PDF folder is created here because generatePdf writes into pdfDir without
                // creating it.
                pdfDirPath = getExternalFilesDir("") + "/Go Coaching/Batch Attendance/PDF/";
                pdfDir = new File(pdfDirPath);
                if (!pdfDir.exists()) {
                    pdfDir.mkdirs();
                }
                // The dialog is non-cancelable and is dismissed on the worker thread after
                // generatePdf returns, whether or not it succeeded.
                final ProgressDialog dialog = ProgressDialog.show(BatchAttendance.this, "", "Generating....", false, false);
                Runnable runnable = new Runnable() {
                    public void run() {
                        try {
                            generatePdf();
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
     * Operator loader: the same endpoint as loadBatchesByType, but with "type" fixed to "view" and
     * trainer_id added, so only this trainer's batches come back. It opens its own "Loading..."
     * dialog and never shows the export bar.
     */
    private void loadTrainerBatches() {
        batches = new ArrayList<>();
        attendanceList.setVisibility(View.GONE);
        progressDialog = new ProgressDialog(BatchAttendance.this);
        progressDialog.setTitle("Loading...");
        progressDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("muid", masterUid);
        params.put("coaching_id", gymId);
        params.put("type", "view");
        params.put("trainer_id", trainerId);
        final JsonArrayRequest batchDetailsRequest = new JsonArrayRequest("https://www.learning-portal.example/api_v1/batch_user.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                for (int i_int = 0; i_int < response.length(); i_int++) {
                    try {
                        JSONObject jsonobject_one = response.getJSONObject(i_int);
                        BatchSummary batch = new BatchSummary();
                        batch.setUserId(jsonobject_one.getString("id"));
                        batch.setBatchName(jsonobject_one.getString("batch_name"));
                        String batchID = jsonobject_one.getString("id");
                        // Parsing matches the admin loader, except that subjects here get no batch
                        // name.
                        subjects = new ArrayList<>();
                        JSONArray jSubArray = jsonobject_one.getJSONArray("subDet");
                        for (int j_int = 0; j_int < jSubArray.length(); j_int++) {
                            JSONObject jsonobjectsub = jSubArray.getJSONObject(j_int);
                            try {
                                SubjectSummary subject = new SubjectSummary();
                                subject.setBatchId(batchID);
                                subject.setSubjectId(jsonobjectsub.getString("id"));
                                subject.setName(jsonobjectsub.getString("subject"));
                                subject.setCount(jsonobjectsub.getString("count"));
                                subjects.add(subject);
                            } catch (JSONException e_json) {
                                e_json.printStackTrace();
                            }
                        }
                        batch.setSubjects(subjects);
                        batches.add(batch);
                    } catch (JSONException e_json) {
                        e_json.printStackTrace();
                    }
                }
                // The dialog dismissed here is the one opened at the start of this method.
                progressDialog.dismiss();
                if (batches.size() > 0) {
                    attendanceList.setVisibility(View.VISIBLE);
                    adapter = new BatchAttendanceAdapter(BatchAttendance.this, batches, "batch");
                    attendanceList.setAdapter(adapter);
                } else {
                    attendanceList.setVisibility(View.GONE);
                    Toast.makeText(BatchAttendance.this, "No Logs Found", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                attendanceList.setVisibility(View.GONE);
                Toast.makeText(BatchAttendance.this, "No Logs Found", Toast.LENGTH_SHORT).show();
            }
        }, params);
        // Same policy as the other requests: a single attempt with a 500000 ms timeout.
        batchDetailsRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        requestQueue.get().add(batchDetailsRequest);
    }

    /**
     * Encodes the bitmap as PNG bytes for iText. PNG is lossless, so the quality value 100 has no
     * effect. The width × height buffer size is only an initial capacity; a 200 by 100 logo starts
     * with 20000 bytes, and the stream grows as needed.
     */
    public byte[] bitmapToPng(Bitmap b1) {
        int width = b1.getWidth();
        int height = b1.getHeight();
        ByteArrayOutputStream clrs = new ByteArrayOutputStream(width * height);
        b1.compress(Bitmap.CompressFormat.PNG, 100, clrs);
        return clrs.toByteArray();
    }

    /**
     * Background download of one image URL into logoBitmap for use in the PDF header.
     */
    @SuppressLint("StaticFieldLeak")
    public class LogoLoadTask extends AsyncTask<String, String, Bitmap> {

        LogoLoadTask(ImageView imageView) {
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            Bitmap bitmap = null;
            InputStream in = null;
            try {
                in = (InputStream) new URL(args[0]).getContent();
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                Log.e("AsyncTaskLoadImage", e.getMessage());
            } finally {
                // The stream is closed in finally so a failed decode does not leave the connection
                // open; an error while closing is ignored.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            logoBitmap = null;
            logoBitmap = image;
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity instead of the default back behaviour, and closes this
        // screen.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();

    }
}
