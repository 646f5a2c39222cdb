/*
 * Shows one student invoice whose values are read from the "mbill" preferences, and can turn it
 * into an A4 PDF that is shared through a send intent or a messaging sender. onCreate loads and
 * rounds the stored values, fills the screen through the three populate methods, and wires two
 * buttons. Two values arrive later over the network: loadTaxes fills taxSummary from the tax list,
 * and the logo path ends with BitmapLoader storing logoBitmap. generatePdf runs on a worker
 * thread, reads those same fields and posts the sharing step back to the UI thread, so a PDF made
 * before both arrive lacks the tax line or the logo.
 */
package com.fenbevex.gocoaching.student.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.html.WebColors;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPCellEvent;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.tax.adapter.TaxItem;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.subscription.activity.Subscription;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field below is filled in onCreate or in a network callback started from it; nothing is
 * restored from savedInstanceState, so a recreated activity reads the preferences and downloads
 * everything again.
 */
public class StudentInvoice extends AppCompatActivity {
    /**
     * Screen views bound in onCreate; startDateView and endDateView show the course and sub
     * course, not dates, and the member company views sit inside layouts that stay hidden until a
     * value is present.
     */
    TextView nameView,invNoView,invDateView,addressView,emailView,programView,startDateView,endDateView,
            amountView,memberCompanyView,taxesView,memberCompanyGstView,enrollFeeView,discountView,taxableAmtView,
            taxAmtView,finalAmtDebitView,finalAmtCreditView,dueAmtView,memberIdView,companyNameView,companyAddress1View,companyAddress2View,
            companyAddress3View,companyEmailView,companyPhoneView,companyGstView,companyWebView;
    /**
     * Optional rows, set GONE in onCreate and made visible by populateSummary or
     * populateMemberDetails only when their value is present.
     */
    LinearLayout enrollLayout,discountLayout,taxableLayout,taxLayout,memberCompanyLayout,memberCompanyGstLayout;
    /**
     * Hidden in onCreate whenever the "userappSession" userId is non-empty, so only sessions
     * without that value can generate the PDF from this button.
     */
    Button generateButton;
    ImageView logoView;
    /**
     * Invoice values read from the "mbill" preferences in onCreate; the seven amount fields are
     * rewritten there as whole-number strings, with "" becoming "0", before any view or the PDF
     * reads them. logoUrl is set only in populateCompanyDetails.
     */
    String memberUid,userId, gymName, addMemberFlag = "", coachingId, uid, logoUrl,
            invoiceNo = "",memberName="", memberAddress = "", memberEmail = "" ,date="", memberId = "",programName = "", course="", subCourse = "",
        enrollmentFee = "",discountAmount="",taxableAmount="",taxAmount="",finalAmountDebit="",finalAmountCredit="",dueAmount="",
        companyName = "", companyGst = "",orgName ="",orgLogo="",gstNo="",address="", address2="", city="", state="",
        companyEmail="",companyPhone="",taxId="",website="",amount ="";
    /**
     * loadingDialog is shown in onCreate and dismissed on the no-logo path, on a logo error, or
     * when BitmapLoader finishes; whatsappDialog covers only the server request of the send
     * button.
     */
    ProgressDialog loadingDialog,whatsappDialog;
    /**
     * taxSummary starts empty and is appended to by the loadTaxes callback, then shown on screen
     * and printed in the PDF; whatsappPhone is the stored cell phone, sent as mobile_no and passed
     * to the messaging sender.
     */
    String taxSummary="", whatsappPhone= "";
    /**
     * Written by generatePdf and read by the UI-thread runnable it posts, which shares this exact
     * file.
     */
    private File pdfFile;
    /**
     * Both this flag and logoBitmap must be set for the PDF to carry a logo: the flag by the
     * Picasso success callback, the bitmap by BitmapLoader.onPostExecute, which stores null if the
     * second download failed.
     */
    boolean logoLoaded = false;
    Bitmap logoBitmap = null;
    /**
     * Recomputed in onCreate and again at each button click before a PDF is written into it.
     */
    private File invoiceDir;
    private String invoiceFolderPath;
    /**
     * Rebuilt from scratch by each loadTaxes response; only entries whose id appears in the
     * invoice's tax ids count toward taxSummary.
     */
    List<TaxItem> taxItems;
    private Image pdfLogoImage;
    /**
     * Returns true at once when external-storage write permission is already granted; otherwise it
     * starts the system request with code 1 and returns false, and the user's answer arrives later
     * in onRequestPermissionsResult under case 1, not as this method's result.
     */
    private boolean requestStoragePermission() {
        int requesCode = 1;

        int storage = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Collects every missing permission so a single request call can ask for all of them; only
        // the storage write permission is checked.
        List<String> permissions = new ArrayList<String>();

        if (storage != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(StudentInvoice.this, permissions.toArray(new String[permissions.size()]), requesCode);
            return false;
        }
        return true;
    }
    /**
     * Fills the program and amount views and shows each optional row only when its value is
     * neither "0" nor "". Because onCreate already turned empty amounts into "0", a row appears
     * only for a non-zero value; a stored discount of "12.4" arrives here as "12" and is shown.
     */
    private void populateSummary() {
        invDateView.setText(date);
        programView.setText(programName);
        // The start and end date views carry the course and sub course, matching the COURSE and
        // SUB COURSE columns of the PDF.
        startDateView.setText(course);
        endDateView.setText(subCourse);
        amountView.setText(amount);



        // enrollmentFee is not rounded in onCreate, so it is shown exactly as stored; "500.00"
        // stays "500.00" and appears because it is not the literal "0".
        if (!enrollmentFee.equals("0") && !enrollmentFee.equals("")) {
            enrollLayout.setVisibility(View.VISIBLE);
            enrollFeeView.setText(enrollmentFee);
        }

        if (!discountAmount.equals("0") && !discountAmount.equals("")) {
            discountLayout.setVisibility(View.VISIBLE);
            discountView.setText(discountAmount);
        }

        // The taxable row is nested under the tax row: with a tax amount of "0" the taxable amount
        // stays hidden even when non-zero, the same rule generatePdf follows.
        if (!taxAmount.equals("0") && !taxAmount.equals("")) {
            taxLayout.setVisibility(View.VISIBLE);
            taxAmtView.setText(taxAmount);
            if (!taxableAmount.equals("0") && !taxableAmount.equals("")) {
                taxableLayout.setVisibility(View.VISIBLE);
                taxableAmtView.setText(taxableAmount);
            }
        }

        // Final, paid and due amounts are always set, showing "0" when nothing was stored.
        dueAmtView.setText(dueAmount);
        finalAmtCreditView.setText(finalAmountCredit);
        finalAmtDebitView.setText(finalAmountDebit);

        // Called last because its result arrives asynchronously and only writes taxesView and
        // taxSummary, which nothing above depends on.
        loadTaxes(taxId);
    }


    /**
     * Puts the invoice number and member details on screen; the member company and GST rows are
     * shown only for non-empty values, while name, address, email and member id are set even when
     * empty.
     */
    private void populateMemberDetails() {

        invNoView.setText(invoiceNo);
        if (!companyName.equals("")) {
            memberCompanyLayout.setVisibility(View.VISIBLE);
            memberCompanyView.setText(companyName);
        }
        if (!companyGst.equals("")) {
            memberCompanyGstLayout.setVisibility(View.VISIBLE);
            memberCompanyGstView.setText(companyGst);
        }

        nameView.setText(memberName);
        addressView.setText(memberAddress);
        emailView.setText(memberEmail);
        memberIdView.setText(memberId);
        }

    /**
     * Fills the organisation header, hiding each optional line whose value is empty, and starts
     * the logo load that ends the loading dialog. The third address line joins city and state, so
     * an empty city hides the state too: city "" with state "X" shows nothing.
     */
    @SuppressLint("SetTextI18n")
    private void populateCompanyDetails() {
        companyNameView.setText(orgName);
        companyAddress1View.setText("Address: "+address);
        if (!address2.equals("")) {
            companyAddress2View.setText(address2);
        } else {
            companyAddress2View.setVisibility(View.GONE);
        }
        if (!city.equals("")) {
            companyAddress3View.setText(city + " "+ state);
        } else {
            companyAddress3View.setVisibility(View.GONE);
        }
        if (!companyEmail.equals("")) {
            companyEmailView.setText("Email "+ companyEmail);
        } else {
            companyEmailView.setVisibility(View.GONE);
        }
        if (!companyPhone.equals("")) {
            companyPhoneView.setText("Phone " + companyPhone);
        } else {
            companyPhoneView.setVisibility(View.GONE);
        }
        if (!gstNo.equals("")) {
            companyGstView.setText("GST No. " + gstNo);
        } else {
            companyGstView.setVisibility(View.GONE);
        }
        if (!website.equals("")) {
            companyWebView.setText("Website " + website);
        } else {
            companyWebView.setVisibility(View.GONE);
        }
        // A stored logo name of "" or the literal text "null" both mean no logo; no download will
        // run, so the loading dialog is dismissed here instead.
        if(orgLogo.equals("")||orgLogo.equals("null")) {
            loadingDialog.dismiss();
            // Normalises "null" to "" for later readers; generatePdf checks both forms anyway.
            orgLogo= "";
            logoView.setVisibility(View.GONE);

        }else {
            // The logo name from preferences is appended to a fixed upload path to form the
            // download URL, which BitmapLoader reuses for the PDF copy.
            logoUrl= "https://www.tutor-portal.example/upload/logo/"+orgLogo;
            RequestCreator requestCreator = Picasso
                    .with(this)
                    .load(logoUrl);
            // Both caches are bypassed so a logo replaced on the server under the same file name
            // is fetched again rather than served from memory or disk.
            requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE);
            requestCreator.networkPolicy(NetworkPolicy.NO_CACHE);
            // The first callback hides the logo view and dismisses loadingDialog. The second marks
            // the logo as loaded and starts a second download of the same URL into logoBitmap for
            // the PDF.
            requestCreator.into(logoView, new Callback() {
                        @Override
                        public void onError() {
                            // On a failed load the image area is hidden and logoLoaded stays
                            // false, so any PDF made afterwards has no logo.
                            logoView.setVisibility(View.GONE);
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onSuccess() {
                            // Set before the bitmap download starts; generatePdf also needs
                            // logoBitmap, so this flag alone does not put the logo in the PDF.
                            logoLoaded = true;
                            // the logo is fetched again as a bitmap so it can be embedded in the PDF
                            new BitmapLoader(logoView).execute(logoUrl);
                        }

                    }

                    );

        }
    }

    /**
     * Turns the invoice's tax id list into "name(amount) + ..." text by fetching every tax defined
     * for this member and coaching and keeping those whose id is listed. The id string loses a
     * leading "{," and is split on commas, so "{,3,5" becomes ["3","5"]; an id absent from the
     * response is ignored, and an id listed twice adds its tax twice.
     */
    private void loadTaxes(final String taxId) {
        List<String> taxIdList = new ArrayList<String>();
        Collections.addAll(taxIdList, taxId.replace("{,", "").split(","));

        // A fresh list per call, so entries from an earlier response are not mixed in.
        taxItems = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        // Sent through the JsonArrayRequest helper with the tax endpoint; both values come from
        // the session and selected-coaching preferences read in onCreate.
        params.put("muid", memberUid);
        params.put("coaching_id", coachingId);
        Response.Listener<JSONArray> communityCallback = new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                // One TaxItem per array element; if an element lacks a field, the JSONException is
                // printed and the partly filled item is still added, so its later fields may be
                // unset.
                for (int i = 0; i < jsonArray.length(); i++) {
                    TaxItem taxItem = new TaxItem();

                    try {
                        JSONObject json2 = jsonArray.getJSONObject(i);
                        taxItem.setId(json2.getString("id"));
                        taxItem.setName(json2.getString("tax"));
                        taxItem.setPercentage(json2.getString("percentage"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    taxItems.add(taxItem);
                }
                // builds "name(amount) + name(amount) + ..." for the taxes selected on this invoice
                for (int i=0; i< taxItems.size(); i++) {
                    // Compares every fetched tax with every listed id, so the summary follows the
                    // order of the server's response, not the order of the ids.
                    for (int j = 0; j < taxIdList.size(); j++) {
                        if (taxIdList.get(j).equals(taxItems.get(i).getId())) {
                            // Tax is taxableAmount times percentage over 100, rounded half up by
                            // adding 0.5 and truncating: taxable 1237 at 18 gives 222.66, then
                            // 223.16, printed as 223; 1000 at 9 gives 90.0, whose string "90.0"
                            // fails the whole-number pattern, so 90.5 is truncated back to 90. A
                            // non-numeric percentage makes parseDouble throw inside this callback.
                            double taxValue = Double.parseDouble(taxableAmount) * Double.parseDouble(taxItems.get(i).getPercentage()) / 100;
                            boolean integer = String.valueOf(taxValue).matches("-?(0|[1-9]\\d*)");
                            if (!integer) {
                                taxValue = taxValue + 0.5;
                            }
                            taxValue = (int) taxValue;

                            // Each match appends "name(value) + ", so after the loop the text ends
                            // with a plus and a space whenever at least one tax matched.
                            taxSummary = taxSummary + taxItems.get(i).getName();
                            taxSummary = taxSummary + "(" + (int) taxValue + ")";
                            taxSummary = taxSummary + " + ";
                        }
                    }
                }
                // trim removes the trailing space, then trimTrailingChar drops the final plus:
                // "A(90) + B(90) + " becomes "A(90) + B(90)". With no match the summary stays "".
                taxSummary = trimTrailingChar(taxSummary.trim());
                taxesView.setText(taxSummary);

            }
        };

        // On a network or parse error nothing changes, so the taxes view keeps what it showed and
        // the PDF's tax summary cell stays blank.
        Response.ErrorListener communityErrorCallback = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        };

        JsonArrayRequest customArrayRequest = new JsonArrayRequest("https://www.tutor-portal.example/api_v1/view_tax.php", communityCallback, communityErrorCallback, params);
        // Queued on this activity's ScreenRequestQueue, the same queue the send button uses.
        requestQueue.get().add(customArrayRequest);
    }

    /**
     * Shows a one-button explanation whose OK runs the given listener; nothing is shown while the
     * activity is finishing, so no dialog is opened on a closing screen.
     */
    private void showPermissionRationale(final DialogInterface.OnClickListener listener) {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Storage Permission Required For this App");
            builder.setPositiveButton("OK", listener);
            builder.create().show();
        }
    }
    /**
     * Writes the invoice PDF into invoiceDir, then shares it; it runs on a worker thread started
     * by a button and posts the sharing to the UI thread. A type of "whatsapp", in any case, goes
     * to the messaging sender, any other value to a send intent. The layout is one five-column
     * table: a full-width header holding the logo, invoice number and both address blocks, then a
     * label row, a value row, optional fee, discount and tax rows, the totals and a footer line.
     */
    public void generatePdf(String type) throws FileNotFoundException, DocumentException {
        BaseColor GRAY = WebColors.getRGBColor("#e0e0e0");
        BaseColor TURQUOISE = WebColors.getRGBColor("#00ffff");
        Rectangle pagesize  = PageSize.A4;
        // A4 page with 10-point margins on every side.
        Document doc = new Document(pagesize, 10, 10, 10, 10);
        try {
            // The font comes from the app's assets and is embedded with Identity-H encoding, so
            // any Unicode character in names or addresses can be drawn; a missing font file ends
            // in the outer catch with no PDF written.
            BaseFont font = BaseFont.createFont("assets/fonts/arimoregular.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);

            // Named from the selected coaching name and the invoice number; making the same
            // invoice again overwrites the earlier file, because FileOutputStream truncates it.
            String invoicefileName = gymName+"_"+ invoiceNo +".pdf";
            pdfFile = new File(invoiceDir,invoicefileName);
            // The writer must be attached before doc.open so the content goes to pdfFile; the
            // returned writer is not used afterwards.
            PdfWriter writer = PdfWriter.getInstance(doc , new FileOutputStream(pdfFile));
            doc.open();

            // Two equal columns forming the header: logo across both, then "INVOICE :" beside the
            // number, then member details on the left and organisation details on the right.
            PdfPTable table = new PdfPTable(2);
            table.setWidthPercentage(100); //Width 100%
            table.setWidths(new float[] { 50, 50});
            table.setSpacingBefore(0f);
            table.setSpacingAfter(0f);

            // An empty borderless cell across both columns that opens the header.
            PdfPCell cell0 = new PdfPCell();
            cell0.setColspan(2);
            cell0.setBorder(PdfPCell.NO_BORDER);

            table.addCell(cell0);
            try {
                Font titlefont = new Font(font, 24, Font.BOLD, BaseColor.BLACK);
                Font commonfont = new Font(font, 12, Font.NORMAL, BaseColor.BLACK);
                Font boldfont = new Font(font, 13, Font.BOLD, BaseColor.DARK_GRAY);
                Font boldfont2 = new Font(font, 12, Font.BOLD, BaseColor.BLACK);
                Font footerfont = new Font(font, 10, Font.NORMAL, BaseColor.BLACK);

                // The logo goes in only when a logo name exists, Picasso reported success and
                // BitmapLoader delivered a bitmap; if the PDF is generated before the bitmap
                // download finishes, the header starts directly with the invoice title.
                if (!orgLogo.equals("") && !orgLogo.equals("null") && logoLoaded && logoBitmap != null){
                    PdfPCell cellLogo = new PdfPCell();
                    cellLogo.setColspan(2);
                    cellLogo.setBorder(PdfPCell.NO_BORDER);
                    try {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // The bitmap is re-encoded to PNG bytes because iText builds its Image
                        // from encoded bytes; PNG is lossless, so the quality argument has no
                        // effect.
                        logoBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] imageBytes = stream.toByteArray();
                        pdfLogoImage = Image.getInstance(imageBytes);
                        // Fits inside 200 by 100 points while keeping the aspect ratio, so a 400
                        // by 100 logo becomes 200 by 50.
                        pdfLogoImage.scaleToFit(200f, 100f);
                        pdfLogoImage.setAlignment(Element.ALIGN_CENTER);
                        cellLogo.addElement(pdfLogoImage);
                        cellLogo.setHorizontalAlignment(Element.ALIGN_CENTER);
                        cellLogo.setPaddingBottom(5);
                        cellLogo.setPaddingTop(5);
                        table.addCell(cellLogo);
                    } catch (IOException e) {
                        // If the image bytes cannot be read the method returns here; the finally
                        // below still closes the document, but no table has been added and no
                        // share has been posted, so nothing is sent.
                        return;
                    }
                }

                // One dash style of length 3 shared by every CellBorderEvent below; it only sets
                // the dash pattern on the canvas when a border is drawn.
                DashedLineStyle dls = new DashedLineStyle(3);

                PdfPCell cell17 = new PdfPCell();
                cell17.setBorder(PdfPCell.NO_BORDER);
                // CellBorderEvent takes left, right, top and bottom in that order, so this draws
                // dashed lines above and below the title cell only.
                cell17.setCellEvent(new CellBorderEvent(null, null, dls, dls));
                Paragraph headerInv = new Paragraph("INVOICE : ", titlefont);

                headerInv.setAlignment(Element.ALIGN_RIGHT);
                cell17.addElement(headerInv);
                cell17.setPaddingBottom(15);
                table.addCell(cell17);

                PdfPCell cell18 = new PdfPCell();
                cell18.setBorder(PdfPCell.NO_BORDER);
                cell18.setCellEvent(new CellBorderEvent(null, null, dls, dls));
                Paragraph invNo = new Paragraph(invoiceNo, titlefont);
                invNo.setAlignment(Element.ALIGN_LEFT);
                cell18.addElement(invNo);
                cell18.setPaddingBottom(15);
                table.addCell(cell18);


                // Left header cell with the member's details; each line is added only when its
                // value is non-empty, so an invoice with no member data leaves an empty padded
                // cell.
                PdfPCell cell2 = new PdfPCell();
                cell2.setBorder(PdfPCell.NO_BORDER);
                cell2.setPaddingBottom(10);
                cell2.setPaddingTop(10);

                if (!companyName.isEmpty()){
                    Paragraph companyPara = new Paragraph("Company "+companyName,commonfont);
                    companyPara.setAlignment(Element.ALIGN_LEFT);
                    companyPara.setLeading(20);
                    cell2.addElement(companyPara);
                }
                if (!companyGst.isEmpty()){

                    Paragraph companyGSTPara = new Paragraph("GST NO. "+companyGst,commonfont);
                    companyGSTPara.setAlignment(Element.ALIGN_LEFT);
                    companyGSTPara.setLeading(20);
                    cell2.addElement(companyGSTPara);
                }

                if(!memberName.isEmpty()){
                    Paragraph para1 = new Paragraph("Name : "+ memberName,commonfont);
                    para1.setAlignment(Element.ALIGN_LEFT);
                    para1.setLeading(20);
                    cell2.addElement(para1);
                }
                if(!memberAddress.isEmpty()){
                    Paragraph para2 = new Paragraph("Address : "+ memberAddress,commonfont);
                    para2.setAlignment(Element.ALIGN_LEFT);
                    para2.setLeading(20);
                    cell2.addElement(para2);
                }
                if(!memberEmail.isEmpty()){
                    Paragraph para3 = new Paragraph("Email : "+memberEmail,commonfont);
                    para3.setAlignment(Element.ALIGN_LEFT);
                    para3.setLeading(20);
                    cell2.addElement(para3);
                }

                if(!memberId.isEmpty()){
                    Paragraph para4 = new Paragraph("Member ID : "+memberId,commonfont);
                    para4.setAlignment(Element.ALIGN_LEFT);
                    para4.setLeading(20);
                    cell2.addElement(para4);
                }
                table.addCell(cell2);


                // Right header cell; the organisation name and the "Address : " line are always
                // printed, even when empty, while GST, second address line, city, email, phone and
                // website appear only when present.
                PdfPCell cell3 = new PdfPCell();
                cell3.setBorder(PdfPCell.NO_BORDER);


                Paragraph para5 = new Paragraph(orgName,commonfont);
                para5.setAlignment(Element.ALIGN_RIGHT);
                para5.setLeading(20);
                cell3.setPaddingBottom(10);
                cell3.addElement(para5);

                if (!gstNo.equals("")){
                    Paragraph gstPara = new Paragraph("GST NO. "+gstNo,commonfont);
                    gstPara.setAlignment(Element.ALIGN_RIGHT);
                    gstPara.setLeading(20);
                    cell3.addElement(gstPara);
                }
                Paragraph para6 = new Paragraph("Address : "+address,commonfont);
                para6.setAlignment(Element.ALIGN_RIGHT);
                para6.setLeading(20);
                cell3.addElement(para6);
                if (!address2.equals("")){
                    Paragraph para7 = new Paragraph(address2,commonfont);
                    para7.setAlignment(Element.ALIGN_RIGHT);
                    para7.setLeading(20);
                    cell3.addElement(para7);
                }
                if (!city.equals("")){
                    Paragraph para8 = new Paragraph(city +" "+ state,commonfont);
                    para8.setAlignment(Element.ALIGN_RIGHT);
                    para8.setLeading(20);
                    cell3.addElement(para8);
                }
                if (!companyEmail.equals("")){
                    Paragraph para9 = new Paragraph("Email : "+companyEmail,commonfont);
                    para9.setAlignment(Element.ALIGN_RIGHT);
                    para9.setLeading(20);
                    cell3.addElement(para9);
                }
                if (!companyPhone.equals("")){
                    Paragraph para10 = new Paragraph("Phone : "+companyPhone,commonfont);
                    para10.setAlignment(Element.ALIGN_RIGHT);
                    para10.setLeading(20);
                    cell3.addElement(para10);
                }


                if (!website.equals("")){
                    Paragraph para11 = new Paragraph("Website : " + website,commonfont);
                    para11.setAlignment(Element.ALIGN_RIGHT);
                    para11.setLeading(20);
                    cell3.addElement(para11);
                }

                cell3.setPaddingBottom(10);

                table.addCell(cell3);

                // A one-column wrapper that lets the two-column header sit inside a single cell of
                // the five-column main table.
                PdfPTable inner_table = new PdfPTable(1);
                inner_table.setWidthPercentage(100); //Width 100%
                inner_table.setSpacingBefore(0f);
                inner_table.setSpacingAfter(0f);

                PdfPCell innercell1 = new PdfPCell();
                innercell1.setColspan(1);
                innercell1.setBorder(PdfPCell.NO_BORDER);
                innercell1.addElement(table);
                inner_table.addCell(innercell1);

                // Main table of five equal columns; every later row adds cells whose colspans sum
                // to five, so each row is complete before the next begins.
                PdfPTable table1 = new PdfPTable(5);
                table1.setWidths(new float[] { 20, 20, 20, 20, 20 });
                table1.setSpacingBefore(0f);
                table1.setSpacingAfter(0f);

                // The header wrapper spans all five columns as the first row.
                PdfPCell inner_cell =  new PdfPCell();
                inner_cell.setColspan(5);
                inner_cell.setBorder(PdfPCell.NO_BORDER);
                inner_cell.addElement(inner_table);
                table1.addCell(inner_cell);

                // Label row: five bold headings, each with only a dashed bottom line.
                PdfPCell cell4 = new PdfPCell();
                cell4.setBorder(PdfPCell.NO_BORDER);
                Paragraph para12 = new Paragraph("INVOICE DATE",boldfont);
                cell4.setCellEvent(new CellBorderEvent(null, null, null, dls));
                para12.setLeading(30);
                para12.setAlignment(Element.ALIGN_CENTER);
                cell4.addElement(para12);
                cell4.setPaddingBottom(10);
                cell4.setPaddingLeft(5);
                table1.addCell(cell4);

                PdfPCell cell5 = new PdfPCell();
                cell5.setBorder(PdfPCell.NO_BORDER);
                cell5.setCellEvent(new CellBorderEvent(null, null, null, dls));
                Paragraph para14 = new Paragraph("COURSE",boldfont);
                para14.setLeading(30);
                para14.setAlignment(Element.ALIGN_CENTER);
                cell5.addElement(para14);
                cell5.setPaddingBottom(10);
                cell5.setPaddingLeft(5);
                table1.addCell(cell5);

                PdfPCell cell6 = new PdfPCell();
                cell6.setBorder(PdfPCell.NO_BORDER);
                cell6.setCellEvent(new CellBorderEvent(null, null, null, dls));
                Paragraph para15 = new Paragraph("SUB COURSE",boldfont);
                para15.setLeading(30);
                para15.setAlignment(Element.ALIGN_CENTER);
                cell6.addElement(para15);
                cell6.setPaddingBottom(10);
                cell6.setPaddingLeft(5);
                table1.addCell(cell6);

                PdfPCell cell7 = new PdfPCell();
                cell7.setBorder(PdfPCell.NO_BORDER);
                cell7.setCellEvent(new CellBorderEvent(null, null, null, dls));
                Paragraph para16 = new Paragraph("BATCH",boldfont);
                para16.setAlignment(Element.ALIGN_CENTER);
                para16.setLeading(30);
                cell7.addElement(para16);
                cell7.setPaddingBottom(10);
                cell7.setPaddingLeft(5);
                table1.addCell(cell7);

                PdfPCell cell8 = new PdfPCell();
                cell8.setBorder(PdfPCell.NO_BORDER);

                Paragraph para17 = new Paragraph("AMOUNT",boldfont);
                cell8.setCellEvent(new CellBorderEvent(null, null, null, dls));
                para17.setLeading(30);
                para17.setAlignment(Element.ALIGN_CENTER);
                cell8.addElement(para17);

                cell8.setPaddingBottom(10);
                cell8.setPaddingLeft(5);
                table1.addCell(cell8);

                // Value row in the same order as the labels; the BATCH column shows programName,
                // matching how populateSummary fills programView.
                PdfPCell cell9 = new PdfPCell();
                cell9.setBorder(PdfPCell.NO_BORDER);
                Paragraph para18 = new Paragraph(date,commonfont);
                para18.setAlignment(Element.ALIGN_CENTER);
                cell9.addElement(para18);
                cell9.setPaddingTop(5);
                cell9.setPaddingBottom(5);
                table1.addCell(cell9);

                PdfPCell cell10 = new PdfPCell();
                cell10.setBorder(PdfPCell.NO_BORDER);
                Paragraph para19 = new Paragraph(course,commonfont);
                para19.setAlignment(Element.ALIGN_CENTER);
                cell10.addElement(para19);
                cell10.setPaddingTop(5);
                cell10.setPaddingBottom(5);
                table1.addCell(cell10);

                PdfPCell cell11 = new PdfPCell();
                cell11.setBorder(PdfPCell.NO_BORDER);
                Paragraph para20 = new Paragraph(subCourse,commonfont);
                para20.setAlignment(Element.ALIGN_CENTER);
                cell11.addElement(para20);
                cell11.setPaddingTop(5);
                cell11.setPaddingBottom(5);
                table1.addCell(cell11);

                PdfPCell cell12 = new PdfPCell();
                cell12.setBorder(PdfPCell.NO_BORDER);
                Paragraph para21= new Paragraph(programName,commonfont);
                para21.setAlignment(Element.ALIGN_CENTER);
                cell12.addElement(para21);
                cell12.setPaddingTop(5);
                cell12.setPaddingBottom(5);
                table1.addCell(cell12);

                PdfPCell cell13 = new PdfPCell();
                cell13.setBorder(PdfPCell.NO_BORDER);
                Paragraph para22 = new Paragraph(amount,commonfont);
                // Fixed 14-point leading with no font-size multiplier for the amount.
                para22.setLeading(14.0f,0.0f);
                para22.setAlignment(Element.ALIGN_CENTER);
                cell13.addElement(para22);
                cell13.setPaddingTop(5);
                cell13.setPaddingBottom(5);
                table1.addCell(cell13);

                // Each optional row is a blank three-column cell followed by a label and a value
                // filling the last two columns; the enrollment row appears for the same values
                // that show it on screen.
                if(!enrollmentFee.equals("0")){
                    if(!enrollmentFee.equals("")){
                        PdfPCell enrollcell0 = new PdfPCell();
                        enrollcell0.setBorder(PdfPCell.NO_BORDER);
                        enrollcell0.setColspan(3);
                        Paragraph enrollp0 = new Paragraph("", commonfont);
                        enrollp0.setAlignment(Element.ALIGN_RIGHT);
                        enrollcell0.addElement(enrollp0);
                        enrollcell0.setPaddingTop(5);
                        enrollcell0.setPaddingBottom(5);
                        table1.addCell(enrollcell0);

                        PdfPCell enrollcell1 = new PdfPCell();
                        enrollcell1.setBorder(PdfPCell.NO_BORDER);
                        enrollcell1.setColspan(1);
                        Paragraph enrollp1= new Paragraph("Enrollment Fee", commonfont);
                        enrollp1.setAlignment(Element.ALIGN_CENTER);
                        enrollcell1.addElement(enrollp1);
                        enrollcell1.setPaddingTop(5);
                        enrollcell1.setPaddingBottom(5);
                        table1.addCell(enrollcell1);

                        PdfPCell enrollcell2 = new PdfPCell();
                        enrollcell2.setBorder(PdfPCell.NO_BORDER);
                        enrollcell2.setColspan(1);
                        Paragraph enrollp2 = new Paragraph(enrollmentFee,commonfont);
                        enrollp2.setAlignment(Element.ALIGN_CENTER);
                        enrollcell2.addElement(enrollp2);
                        enrollcell2.setPaddingTop(5);
                        enrollcell2.setPaddingBottom(5);
                        table1.addCell(enrollcell2);
                    }
                }

                // Discount row, printed for any value other than "0" or "".
                if(!discountAmount.equals("0")){
                    if(!discountAmount.equals("")){
                        PdfPCell enrollcell0 = new PdfPCell();
                        enrollcell0.setBorder(PdfPCell.NO_BORDER);
                        enrollcell0.setColspan(3);
                        Paragraph enrollp0 = new Paragraph("", commonfont);
                        enrollp0.setAlignment(Element.ALIGN_RIGHT);
                        enrollcell0.addElement(enrollp0);
                        enrollcell0.setPaddingTop(5);
                        enrollcell0.setPaddingBottom(5);
                        table1.addCell(enrollcell0);

                        PdfPCell enrollcell1 = new PdfPCell();
                        enrollcell1.setBorder(PdfPCell.NO_BORDER);
                        enrollcell1.setColspan(1);
                        Paragraph enrollp1= new Paragraph("Discount", commonfont);
                        enrollp1.setAlignment(Element.ALIGN_CENTER);
                        enrollcell1.addElement(enrollp1);
                        enrollcell1.setPaddingTop(5);
                        enrollcell1.setPaddingBottom(5);
                        table1.addCell(enrollcell1);

                        PdfPCell enrollcell2 = new PdfPCell();
                        enrollcell2.setBorder(PdfPCell.NO_BORDER);
                        enrollcell2.setColspan(1);
                        Paragraph enrollp2 = new Paragraph(discountAmount,commonfont);
                        enrollp2.setAlignment(Element.ALIGN_CENTER);
                        enrollcell2.addElement(enrollp2);
                        enrollcell2.setPaddingTop(5);
                        enrollcell2.setPaddingBottom(5);
                        table1.addCell(enrollcell2);
                    }
                }

                // Tax block: the taxable row needs a non-zero taxable amount too, then a row with
                // taxSummary across three columns beside the tax label and amount. If the tax
                // request has not answered yet, that summary cell is empty.
                if(!taxAmount.equals("0")) {
                    if(!taxAmount.equals("")) {
                        if(!taxableAmount.equals("0")&& !taxableAmount.equals("")) {
                            PdfPCell taxcell0 = new PdfPCell();
                            taxcell0.setBorder(PdfPCell.NO_BORDER);
                            taxcell0.setColspan(3);
                            Paragraph taxp0 = new Paragraph("", commonfont);
                            taxp0.setAlignment(Element.ALIGN_RIGHT);
                            taxcell0.addElement(taxp0);
                            taxcell0.setPaddingTop(5);
                            taxcell0.setPaddingBottom(5);
                            table1.addCell(taxcell0);

                            PdfPCell taxcell1 = new PdfPCell();
                            taxcell1.setBorder(PdfPCell.NO_BORDER);
                            taxcell1.setColspan(1);
                            Paragraph taxp1 = new Paragraph("Taxable Amount", commonfont);
                            taxp1.setAlignment(Element.ALIGN_CENTER);
                            taxcell1.addElement(taxp1);
                            taxcell1.setPaddingTop(5);
                            taxcell1.setPaddingBottom(5);
                            table1.addCell(taxcell1);

                            PdfPCell taxcell2 = new PdfPCell();
                            taxcell2.setBorder(PdfPCell.NO_BORDER);
                            taxcell2.setColspan(1);
                            Paragraph taxp2 = new Paragraph(taxableAmount, commonfont);
                            taxp2.setAlignment(Element.ALIGN_CENTER);
                            taxcell2.addElement(taxp2);
                            taxcell2.setPaddingTop(5);
                            taxcell2.setPaddingBottom(5);
                            table1.addCell(taxcell2);
                        }

                        PdfPCell taxcell3 = new PdfPCell();
                        taxcell3.setBorder(PdfPCell.NO_BORDER);
                        taxcell3.setColspan(3);
                        Paragraph taxp3 = new Paragraph(taxSummary, commonfont);
                        taxp3.setAlignment(Element.ALIGN_CENTER);
                        taxcell3.addElement(taxp3);
                        taxcell3.setPaddingTop(5);
                        taxcell3.setPaddingBottom(5);
                        table1.addCell(taxcell3);

                        PdfPCell taxcell4 = new PdfPCell();
                        taxcell4.setBorder(PdfPCell.NO_BORDER);
                        taxcell4.setColspan(1);
                        Paragraph taxp4 = new Paragraph("Tax Amount", commonfont);
                        taxp4.setAlignment(Element.ALIGN_CENTER);
                        taxcell4.addElement(taxp4);
                        taxcell4.setPaddingTop(5);
                        taxcell4.setPaddingBottom(5);
                        table1.addCell(taxcell4);

                        PdfPCell taxcell5 = new PdfPCell();
                        taxcell5.setBorder(PdfPCell.NO_BORDER);
                        taxcell5.setColspan(1);
                        Paragraph taxp5 = new Paragraph(taxAmount, commonfont);
                        taxp5.setAlignment(Element.ALIGN_CENTER);
                        taxcell5.addElement(taxp5);
                        taxcell5.setPaddingTop(5);
                        taxcell5.setPaddingBottom(5);
                        table1.addCell(taxcell5);
                    }

                }


                // Final, paid and due rows are always printed, each padded on the left by a blank
                // three-column cell.
                PdfPCell debitcell0 = new PdfPCell();
                debitcell0.setBorder(PdfPCell.NO_BORDER);
                debitcell0.setColspan(3);
                Paragraph debitp0 = new Paragraph("", commonfont);
                debitp0.setAlignment(Element.ALIGN_RIGHT);
                debitcell0.addElement(debitp0);
                debitcell0.setPaddingTop(5);
                debitcell0.setPaddingBottom(5);
                table1.addCell(debitcell0);

                PdfPCell debitcell1 = new PdfPCell();
                debitcell1.setBorder(PdfPCell.NO_BORDER);
                debitcell1.setColspan(1);
                Paragraph debitp1= new Paragraph("Final Amount", boldfont2);
                debitp1.setAlignment(Element.ALIGN_CENTER);
                debitcell1.addElement(debitp1);
                debitcell1.setPaddingTop(5);
                debitcell1.setPaddingBottom(15);
                table1.addCell(debitcell1);

                PdfPCell debitcell2 = new PdfPCell();
                debitcell2.setBorder(PdfPCell.NO_BORDER);
                debitcell2.setColspan(1);
                Paragraph debitp2 = new Paragraph(finalAmountDebit,boldfont2);
                debitp2.setAlignment(Element.ALIGN_CENTER);
                debitcell2.addElement(debitp2);
                debitcell2.setPaddingTop(5);
                debitcell2.setPaddingBottom(15);
                table1.addCell(debitcell2);

                PdfPCell creditcell0 = new PdfPCell();
                creditcell0.setBorder(PdfPCell.NO_BORDER);
                creditcell0.setColspan(3);
                Paragraph creditp0 = new Paragraph("", commonfont);
                creditp0.setAlignment(Element.ALIGN_RIGHT);
                creditcell0.addElement(creditp0);
                creditcell0.setPaddingTop(5);
                creditcell0.setPaddingBottom(5);
                table1.addCell(creditcell0);

                PdfPCell creditcell1 = new PdfPCell();
                creditcell1.setBorder(PdfPCell.NO_BORDER);
                creditcell1.setColspan(1);
                Paragraph creditp1= new Paragraph("Paid Amount", boldfont2);
                creditp1.setAlignment(Element.ALIGN_CENTER);
                creditcell1.addElement(creditp1);
                creditcell1.setPaddingTop(5);
                creditcell1.setPaddingBottom(15);
                table1.addCell(creditcell1);

                PdfPCell creditcell2 = new PdfPCell();
                creditcell2.setBorder(PdfPCell.NO_BORDER);
                creditcell2.setColspan(1);
                Paragraph creditp2 = new Paragraph(finalAmountCredit,boldfont2);
                creditp2.setAlignment(Element.ALIGN_CENTER);
                creditcell2.addElement(creditp2);
                creditcell2.setPaddingTop(5);
                creditcell2.setPaddingBottom(15);
                table1.addCell(creditcell2);

                PdfPCell duecell0 = new PdfPCell();
                duecell0.setBorder(PdfPCell.NO_BORDER);
                duecell0.setColspan(3);
                Paragraph duep0 = new Paragraph("", boldfont2);
                duep0.setAlignment(Element.ALIGN_CENTER);
                duecell0.addElement(duep0);
                duecell0.setPaddingTop(5);
                duecell0.setPaddingBottom(15);
                table1.addCell(duecell0);

                PdfPCell duecell1 = new PdfPCell();
                duecell1.setBorder(PdfPCell.NO_BORDER);
                duecell1.setColspan(1);
                // The due label and value get dashed top and bottom lines and the turquoise
                // background, marking the last row of the totals.
                duecell1.setCellEvent(new CellBorderEvent(null, null, dls, dls));
                Paragraph duep1= new Paragraph("Due Amount", boldfont2);
                duep1.setAlignment(Element.ALIGN_CENTER);
                duecell1.addElement(duep1);
                duecell1.setPaddingTop(5);
                duecell1.setBackgroundColor(TURQUOISE);
                duecell1.setPaddingBottom(15);
                table1.addCell(duecell1);

                PdfPCell duecell2 = new PdfPCell();
                duecell2.setBorder(PdfPCell.NO_BORDER);
                duecell2.setColspan(1);
                duecell2.setCellEvent(new CellBorderEvent(null, null, dls, dls));
                Paragraph duep2 = new Paragraph(dueAmount,boldfont2);
                duep2.setAlignment(Element.ALIGN_CENTER);
                duecell2.addElement(duep2);
                duecell2.setPaddingTop(5);
                duecell2.setBackgroundColor(TURQUOISE);
                duecell2.setPaddingBottom(15);
                table1.addCell(duecell2);


                // Footer across all five columns; the 50-point leading pushes the text well below
                // the totals.
                PdfPCell footerCell0 = new PdfPCell();
                footerCell0.setBorder(PdfPCell.NO_BORDER);
                footerCell0.setColspan(5);
                Paragraph footerp0 = new Paragraph("* No Refund* *No Extension*" +
                        " *No Transfer* *Cheques would be subjected to realisation*",footerfont);
                footerp0.setAlignment(Element.ALIGN_LEFT);
                footerp0.setLeading(50.0f,0.0f);
                footerCell0.addElement(footerp0);
                footerCell0.setPaddingTop(5);
                table1.addCell(footerCell0);

                // A locked total width of the page width minus 50 replaces the percentage width:
                // A4 is 595 points wide, so the table is 545 points, inside the 575 left by the
                // margins.
                table1.setTotalWidth(pagesize.getWidth() - 50); //Set TableWidth Manually
                table1.setLockedWidth(true);

                doc.add(table1);


                // The toast, the StrictMode calls and startActivity are posted to the UI thread
                // because generatePdf runs on a worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int currentapiVersion = android.os.Build.VERSION.SDK_INT;

                        AddStudent.showToast(StudentInvoice.this, "Share Invoice", "s");
                        // On API 24 and later the StrictMode method disableDeathOnFileUriExposure
                        // is looked up by reflection and invoked; if that fails, the exception is
                        // only printed and sharing still goes ahead.
                        if (currentapiVersion >= android.os.Build.VERSION_CODES.N) {
                            try {
                                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                                m.invoke(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Installs a VM policy built with no checks, replacing whatever policy was
                        // active.
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());
                        WhatsAppSmsSender WhatsApp = new WhatsAppSmsSender(StudentInvoice.this);
                        // The "whatsapp" type passes the file, stored phone and member name to
                        // WhatsAppSmsSender; anything else builds a send intent.
                        if (type.equalsIgnoreCase("whatsapp")){
                            WhatsApp.sendMessage("invoice", pdfFile, whatsappPhone, memberName, null);
                        } else {
                            try {
                                String file_name = pdfFile.getPath();
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("application/pdf");

                                if (currentapiVersion >= android.os.Build.VERSION_CODES.N) {
                                    share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    Uri uri = FileProvider.getUriForFile(StudentInvoice.this, "com.fenbevex.gocoaching.fileProvider", pdfFile);
                                    share.putExtra(Intent.EXTRA_STREAM, uri);
                                } else {
                                    share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+file_name));
                                }

                                share.putExtra(Intent.EXTRA_SUBJECT,"TutorPortal");

                                // Started directly without a chooser; if no installed app accepts
                                // PDFs, ActivityNotFoundException is caught and nothing visible
                                // happens.
                                startActivity(share);

                            }catch (ActivityNotFoundException anfe) {

                            }
                        }

                    }
                });


            } catch(DocumentException de) {
                // Layout errors from iText are logged here; any other exception, including a
                // failed file open, reaches the outer catch and is only printed.
                Log.e("PDFCreator", "DocumentException:2" + de.getMessage());
            }

            finally {
                // Runs on every exit from the inner try, including the early return after a logo
                // failure, so the output file is closed on each of those paths.
                doc.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // drops the last character (the trailing "+" of the tax summary) and trims again
    public String trimTrailingChar(String value) {
        if (value != null && value.length() != 0) {
            return value.substring(0, value.length() - 1).trim();
        }
        return value.trim();
    }


    @Override
    public void onBackPressed() {
        if (addMemberFlag.equals("")) {
            finish();
        } else {
            startActivity(new Intent(StudentInvoice.this, StudentManagment.class));
            finish();
        }
    }

    /**
     * Created with the activity instance, before onCreate runs, so loadTaxes and the send button
     * can use it as soon as onCreate starts them.
     */
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the inflated layout uses the chosen theme.
        ThemeUtils.applyTheme(this, "");
        setContentView(R.layout.a_member_inv);

        // requireNonNull throws right here if the applied theme has no action bar, instead of
        // failing later on setTitle.
        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.setTitle(getResources().getString(R.string.hdr_invoice));


        // uid is sent as log_by and muid as the member id in the tax and send requests.
        SharedPreferences pref = getSharedPreferences("appSession", MODE_PRIVATE);
        uid = pref.getString("uid", "");
        memberUid = pref.getString("muid", "");
        pref.getString("permission", "");

        // gymName names the PDF file and gymId is sent as coaching_id.
        SharedPreferences gymPref = getSharedPreferences("selectedGym", MODE_PRIVATE);
        gymName = gymPref.getString("gymName", "");
        coachingId = gymPref.getString("gymId", "");

        SharedPreferences userPref = getSharedPreferences("userappSession", MODE_PRIVATE);
        userId = userPref.getString("userId", "");

        // Shown before any data loads; only the logo paths in populateCompanyDetails and
        // BitmapLoader dismiss it.
        loadingDialog= new ProgressDialog(this);
        loadingDialog.show();

        LinearLayout root = findViewById(R.id.root);

        LinearLayout rootND = findViewById(R.id.ll_amount);
        LinearLayout rootE = findViewById(R.id.ll_end_date);
        LinearLayout rootSt = findViewById(R.id.ll_start_date);
        LinearLayout rootA = findViewById(R.id.ll_program);
        LinearLayout rootND1 = findViewById(R.id.ll_invoice_date);
        logoView = findViewById(R.id.logo_img);

        companyNameView= findViewById(R.id.tw_companyName);
        companyAddress1View = findViewById(R.id.tw_companyAddress1);
        companyAddress2View = findViewById(R.id.tw_companyAddress2);
        companyAddress3View = findViewById(R.id.tw_companyAddress3);
        companyEmailView = findViewById(R.id.tw_companyEmail);
        companyPhoneView = findViewById(R.id.tw_companyPhone);
        companyGstView = findViewById(R.id.tw_companyGST);
        companyWebView = findViewById(R.id.tw_companyWeb);

        invNoView = findViewById(R.id.tw_invno);
        nameView = findViewById(R.id.tw_name);
        invDateView = findViewById(R.id.tw_invDate);
        addressView = findViewById(R.id.tw_address);
        TextView saccodeView = findViewById(R.id.tw_saccode);
        emailView = findViewById(R.id.tw_email);
        programView = findViewById(R.id.tw_program);
        startDateView = findViewById(R.id.tw_sDate);
        endDateView = findViewById(R.id.tw_eDate);
        amountView = findViewById(R.id.tw_amt);
        memberCompanyView = findViewById(R.id.tw_membercomp);
        memberCompanyGstView = findViewById(R.id.tw_membercompGST);
        taxesView = findViewById(R.id.tv_taxes);
        memberCompanyLayout = findViewById(R.id.llmem_comp);
        memberCompanyGstLayout = findViewById(R.id.llmem_compGST);
        memberCompanyLayout.setVisibility(View.GONE);
        memberCompanyGstLayout.setVisibility(View.GONE);
        enrollFeeView = findViewById(R.id.tw_enrollFee);
        discountView = findViewById(R.id.tw_Discount);
        taxableAmtView = findViewById(R.id.tw_taxableAmt);
        taxAmtView = findViewById(R.id.tw_taxAmt);
        finalAmtDebitView = findViewById(R.id.tw_finalAmtdebit);
        finalAmtCreditView = findViewById(R.id.tw_finalAmtcredit);
        dueAmtView = findViewById(R.id.tw_dueAmt);
        memberIdView = findViewById(R.id.tw_memID);

        enrollLayout = findViewById(R.id.llenroll);
        discountLayout = findViewById(R.id.lldisc);
        taxableLayout = findViewById(R.id.lltaxableAmt);
        taxLayout = findViewById(R.id.lltaxAmt);
        // All four optional amount rows start hidden and are revealed by populateSummary.
        enrollLayout.setVisibility(View.GONE);
        discountLayout.setVisibility(View.GONE);
        taxableLayout.setVisibility(View.GONE);
        taxLayout.setVisibility(View.GONE);

        generateButton = findViewById(R.id.btn_generate);
        generateButton.setVisibility(View.VISIBLE);
        if (!userId.equals("")) {
            generateButton.setVisibility(View.GONE);
        }
        // Every invoice value comes from this preference file; a missing key reads as "".
        SharedPreferences detailPref = getSharedPreferences("mbill", MODE_PRIVATE);
        // Only whether this flag is empty matters, in onBackPressed.
        addMemberFlag = detailPref.getString("m_addmember", "");
        invoiceNo = detailPref.getString("m_invoice_no", "");
        memberName = detailPref.getString("m_member_name", "");
        memberAddress = detailPref.getString("m_member_address", "");
        whatsappPhone = detailPref.getString("m_cell_phone", "");
        memberEmail = detailPref.getString("m_gmail", "");
        companyName = detailPref.getString("m_comp_name", "");
        companyGst = detailPref.getString("m_comp_gst", "");
        orgName= detailPref.getString("m_org_name", "");
        orgLogo= detailPref.getString("m_org_logo", "");
        gstNo= detailPref.getString("m_gst_no", "");
        address= detailPref.getString("m_address", "");
        address2= detailPref.getString("m_address2", "");
        city= detailPref.getString("m_city", "");
        state= detailPref.getString("m_state", "");
        companyEmail= detailPref.getString("m_email", "");
        companyPhone= detailPref.getString("m_phone", "");
        website= detailPref.getString("m_website", "");
        taxId = detailPref.getString("m_tax_id", "");
        date = detailPref.getString("m_date", "");
        memberId = detailPref.getString("m_member_id", "");
        programName = detailPref.getString("m_program_name", "");
        course = detailPref.getString("m_course", "");
        subCourse = detailPref.getString("m_sub_course", "");
        amount = detailPref.getString("m_amount", "");
        detailPref.getString("m_surcharge", "");


        // Read as stored; unlike the amounts below, the enrollment fee is not rounded.
        enrollmentFee = detailPref.getString("m_enrollment_fee", "");
        discountAmount = detailPref.getString("m_discount_amount", "");
        taxableAmount = detailPref.getString("m_taxable_amount", "");
        taxAmount = detailPref.getString("m_tax_amount", "");
        finalAmountDebit = detailPref.getString("m_final_amount_debit", "");
        finalAmountCredit = detailPref.getString("m_final_amount_credit", "");
        dueAmount = detailPref.getString("m_due_amount", "");

        // Rounds the stored amount to a whole-number string: "" becomes "0", a whole number such
        // as "250" is kept, and anything else has 0.5 added and is truncated, so "1499.5" gives
        // 1500 and "1499.4" gives 1499. Text that is not a number makes parseDouble throw
        // NumberFormatException, which onCreate does not catch. The same rule is repeated for each
        // amount below.
        if (amount.equals("")){
            amount="0";
        } else {
            boolean integer = amount.matches("-?(0|[1-9]\\d*)");
            if (integer) {
                amount = String.valueOf((int) Double.parseDouble(amount));
            }
            else {
                amount = String.valueOf(((int) (Double.parseDouble(amount) +0.5)));
            }

        }

        // Same rounding; the result is the discount both the screen and the PDF show.
        if (discountAmount.equals("")){
            discountAmount="0";
        } else {
            boolean integer = discountAmount.matches("-?(0|[1-9]\\d*)");
            if (integer) {
                discountAmount = String.valueOf((int) Double.parseDouble(discountAmount));
            }
            else {
                discountAmount = String.valueOf(((int) (Double.parseDouble(discountAmount) +0.5)));
            }


        }

        // Same rounding; loadTaxes later parses this rounded value again to compute each tax.
        if (taxableAmount.equals("")){
            taxableAmount="0";
        } else {
            boolean integer = taxableAmount.matches("-?(0|[1-9]\\d*)");
            if (integer) {
                taxableAmount = String.valueOf((int) Double.parseDouble(taxableAmount));
            }
            else {
                taxableAmount = String.valueOf(((int) (Double.parseDouble(taxableAmount) +0.5)));
            }
        }

        // Same rounding; a tax amount that ends as "0" hides both tax rows on screen and in the
        // PDF.
        if (taxAmount.equals("")){
            taxAmount="0";
        } else {
            boolean integer = taxAmount.matches("-?(0|[1-9]\\d*)");
            if (integer) {
                taxAmount = String.valueOf((int) Double.parseDouble(taxAmount));
            }
            else {
                taxAmount = String.valueOf(((int) (Double.parseDouble(taxAmount) +0.5)));
            }
        }

        // Final, paid and due amounts use the same rounding; they are always printed, so "0"
        // appears when nothing was stored.
        if (finalAmountDebit.equals("")){
            finalAmountDebit="0";
        } else {
            boolean integer = finalAmountDebit.matches("-?(0|[1-9]\\d*)");
            if (integer) {
                finalAmountDebit = String.valueOf((int) Double.parseDouble(finalAmountDebit));
            }
            else {
                finalAmountDebit = String.valueOf(((int) (Double.parseDouble(finalAmountDebit) +0.5)));
            }
        }
        if (finalAmountCredit.equals("")){
            finalAmountCredit="0";
        } else {
            boolean integer = finalAmountCredit.matches("-?(0|[1-9]\\d*)");
            if (integer) {
                finalAmountCredit = String.valueOf((int) Double.parseDouble(finalAmountCredit));
            }
            else {
                finalAmountCredit = String.valueOf(((int) (Double.parseDouble(finalAmountCredit) +0.5)));
            }
        }
        if (dueAmount.equals("")){
            dueAmount="0";
        } else {
            boolean integer = dueAmount.matches("-?(0|[1-9]\\d*)");
            if (integer) {
                dueAmount = String.valueOf((int) Double.parseDouble(dueAmount));
            }
            else {
                dueAmount = String.valueOf(((int) (Double.parseDouble(dueAmount) +0.5)));
            }
        }

        // Runtime permission requests exist only from API 23; below that the manifest grant
        // applies and nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!requestStoragePermission()) {
                requestStoragePermission();
            }
        }

       // Company details run first so the logo download, which ends the loading dialog, starts
       // early; populateSummary runs last and starts the tax request.
       populateCompanyDetails();
       populateMemberDetails();
       populateSummary();


        // The invoice folder lies under the app's own external files directory; mkdirs creates any
        // missing parents and its result is not checked.
        invoiceFolderPath = getExternalFilesDir("") +"/Tutor Portal/Invoice/";
        invoiceDir = new File(invoiceFolderPath);
        if(!invoiceDir.exists())
        {
            invoiceDir.mkdirs();
        }
        // Recomputes the folder, shows a progress dialog and runs generatePdf("gen") on a new
        // thread so the PDF work stays off the UI thread; the dialog is dismissed once generatePdf
        // returns.
        generateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                invoiceFolderPath = getExternalFilesDir("") +"/Tutor Portal/Invoice/";
                invoiceDir = new File(invoiceFolderPath);
                if(!invoiceDir.exists())
                {
                    invoiceDir.mkdirs();
                }
                // The final false makes the dialog non-cancelable, so the user waits until
                // generatePdf returns.
                final ProgressDialog progressDialog = ProgressDialog.show(StudentInvoice.this, "Generating Pdf...", "Please Wait", false, false);
                Runnable progressRunnable = new Runnable() {

                    @Override
                    public void run() {
                        try {
                            generatePdf("gen");
                            progressDialog.dismiss();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (DocumentException e) {
                            e.printStackTrace();
                        }
                    }
                };

                Thread thread = new Thread(progressRunnable);
                thread.start();

            }
        });

        // Asks the server first, and only when it answers with error "false" builds the PDF and
        // hands it to the messaging sender; otherwise the server's message is shown with a way to
        // the subscription screen.
        Button sendButton = findViewById(R.id.btn_sharewhatsapp);
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                invoiceFolderPath = getExternalFilesDir("") +"/Tutor Portal/Invoice/";
                invoiceDir = new File(invoiceFolderPath);
                if(!invoiceDir.exists())
                {
                    invoiceDir.mkdirs();
                }
                whatsappDialog = new ProgressDialog(StudentInvoice.this);
                whatsappDialog.setTitle("Please Wait...");
                whatsappDialog.show();
                // POST to the send endpoint; the form body comes from getParams below.
                Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://www.tutor-portal.example/" + "api_v1/send_wsms.php".replaceAll(" ", "%20"),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Dismissed before parsing, so the waiting dialog ends on every
                                // response, including one that fails to parse.
                                whatsappDialog.dismiss();
                                // response
                                JsonHolder jsonHolder = new JsonHolder(response);
                                JSONObject output = jsonHolder.parseJson();

                                try {
                                    // The flag is compared as text, so only the exact string
                                    // "false" counts as success; a missing key throws
                                    // JSONException and lands in the catch below.
                                    if (output.getString("error").equals("false")) {

                                        // Same worker-thread pattern as the generate button, with
                                        // type "whatsapp" so generatePdf passes the file to the
                                        // messaging sender.
                                        final ProgressDialog progressDialog = ProgressDialog.show(StudentInvoice.this, "Generating Pdf...", "Please Wait", false, false);
                                        Runnable progressRunnable = new Runnable() {

                                            @Override
                                            public void run() {
                                                try {
                                                    generatePdf("whatsapp");
                                                    progressDialog.dismiss();
                                                } catch (FileNotFoundException e) {
                                                    e.printStackTrace();
                                                } catch (DocumentException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        };

                                        Thread thread = new Thread(progressRunnable);
                                        thread.start();
                                    }else {
                                        // error_msg is shown in a non-cancelable dialog; "View
                                        // Plan" opens Subscription and "Cancel" only closes it.
                                        String msg = output.getString("error_msg");
                                        AlertDialog.Builder builder = new AlertDialog.Builder(StudentInvoice.this);
                                        builder.setCancelable(false);
                                        builder.setMessage(msg);

                                        builder.setPositiveButton("View Plan", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent in = new Intent(StudentInvoice.this, Subscription.class);
                                                startActivity(in);
                                            }
                                        });
                                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        });
                                        builder.create().show();
                                    }
                                } catch (JSONException e) {
                                    whatsappDialog.dismiss();
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A network failure only closes the waiting dialog; no message is
                                // shown and no PDF is made.
                                whatsappDialog.dismiss();

                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("mobile_no", whatsappPhone);
                        params.put("message", memberName + ", Invoice (" + invoiceNo + ")");
                        params.put("type","invoice");
                        params.put("muid", memberUid);
                        params.put("log_by", uid);
                        params.put("coaching_id", coachingId);
                        return params;
                    }
                };
                // retry rethrows the error at once, so a failed request is not retried; the 50000
                // ms timeout lets the one attempt wait up to 50 seconds.
                stringRequest.setRetryPolicy(new RetryPolicy() {
                    @Override
                    public void retry(VolleyError error) throws VolleyError {
                        throw error;
                    }

                    @Override
                    public int getCurrentTimeout() {
                        return 50000;
                    }

                    @Override
                    public int getCurrentRetryCount() {
                        return 50000;
                    }
                });
                requestQueue.get().add(stringRequest);
            }
        });



    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1: {

                Map<String, Integer> perms = new HashMap<>();

                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                if (grantResults.length > 0) {
                    // Results are paired with permissions by index, since the platform returns
                    // both arrays in the same order.
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);

                    if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            showPermissionRationale(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        requestStoragePermission();
                                    }
                                }
                            });

                        } else {
                            AddStudent.showToast(StudentInvoice.this, "Enable Permission", "i");
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivityForResult(intent, 1);
                        }

                    }
                }
            }
            break;

            default:
                break;
        }
    }

    /**
     * Dash pattern for CellBorderEvent: draw sets equal dashes and gaps of dashLength points on
     * the canvas, so a value of 3 gives 3-point dashes with 3-point gaps.
     */
    class DashedLineStyle implements LineDrawer {

        int dashLength;

        DashedLineStyle(int dashLength) {
            this.dashLength = dashLength;
        }

        @Override
        public void draw(PdfContentByte canvas) {

            canvas.setLineDash(this.dashLength);
        }
    }
    /**
     * Hook applied to the canvas just before a border line is stroked; a null drawer in
     * CellBorderEvent means that side is not drawn at all.
     */
    interface LineDrawer {
        public void draw(PdfContentByte canvas);
    }

    @SuppressLint("StaticFieldLeak")
    public class BitmapLoader extends AsyncTask<String, String, Bitmap> {

        BitmapLoader(ImageView imageView) {

        }

        @Override
        protected Bitmap doInBackground(String... args) {
            Bitmap bitmap = null;
            try {
                // Opens the URL's content as a stream and decodes it; decodeStream returns null
                // for data that is not an image, and the finally closes the stream even when
                // decoding throws.
                InputStream in = (InputStream)new URL(args[0]).getContent();
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
            }
            // An IOException leaves bitmap null, so the PDF is then made without a logo.
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            // When the logo has loaded, this is where the loading dialog from onCreate is dismissed.
            loadingDialog.dismiss();
            // A null image leaves logoBitmap null, so the logo check in generatePdf fails and the
            // PDF header starts with the invoice title.
            logoBitmap = null;
            logoBitmap = image;
        }
    }

    /**
     * iText calls cellLayout once the cell's position is known; each non-null side is drawn as a
     * gray line on the line canvas using its drawer's dash style.
     */
    private class CellBorderEvent implements PdfPCellEvent {

        protected LineDrawer leftBorder;
        protected LineDrawer rightBorder;
        protected LineDrawer topBorder;
        protected LineDrawer bottomBorder;

        /**
         * Arguments are in left, right, top, bottom order; pass null for any side that should not
         * be drawn.
         */
        CellBorderEvent(LineDrawer leftBorder, LineDrawer rightBorder, LineDrawer topBorder, LineDrawer bottomBorder) {
            this.leftBorder = leftBorder;
            this.rightBorder = rightBorder;
            this.topBorder = topBorder;
            this.bottomBorder = bottomBorder;
        }

        @Override
        public void cellLayout(PdfPCell cell, Rectangle rect, PdfContentByte[] canvases) {
            // The line canvas is painted above cell backgrounds, so these borders stay visible
            // over the turquoise due cells.
            PdfContentByte cb = canvases[PdfPTable.LINECANVAS];
            BaseColor GRAY = WebColors.getRGBColor("#e0e0e0");

            if (topBorder != null) {
                // saveState and restoreState around each side keep the dash pattern and colours
                // from carrying over into later drawing on the shared canvas.
                cb.saveState();
                cb.setColorFill(GRAY);
                cb.setColorStroke(GRAY);
                topBorder.draw(cb);
                // The top edge runs from right to left along rect.getTop(); the bottom edge below
                // does the same along rect.getBottom().
                cb.moveTo(rect.getRight(), rect.getTop());
                cb.lineTo(rect.getLeft(), rect.getTop());
                cb.stroke();
                cb.restoreState();
            }

            if (bottomBorder != null) {
                cb.saveState();
                cb.setColorFill(GRAY);
                cb.setColorStroke(GRAY);
                bottomBorder.draw(cb);
                cb.moveTo(rect.getRight(), rect.getBottom());
                cb.lineTo(rect.getLeft(), rect.getBottom());
                cb.stroke();
                cb.restoreState();
            }

            if (rightBorder != null) {
                cb.saveState();
                cb.setColorFill(GRAY);
                cb.setColorStroke(GRAY);
                rightBorder.draw(cb);
                cb.moveTo(rect.getRight(), rect.getTop());
                cb.lineTo(rect.getRight(), rect.getBottom());
                cb.stroke();
                cb.restoreState();
            }

            if (leftBorder != null) {
                cb.saveState();
                leftBorder.draw(cb);
                cb.setColorFill(GRAY);
                cb.setColorStroke(GRAY);
                cb.moveTo(rect.getLeft(), rect.getTop());
                cb.lineTo(rect.getLeft(), rect.getBottom());
                cb.stroke();
                cb.restoreState();
            }
        }
    }


}
