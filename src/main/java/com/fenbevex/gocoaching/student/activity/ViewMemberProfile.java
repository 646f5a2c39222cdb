/*
 * Shows one member's profile screen: personal details, a circular photo, up to three uploaded
 * document images, a list of plans with computed fees and dues, and a list of invoices. The
 * profile values come from a MemberData extra on the launching intent, or, when the intent has
 * none, from the "mprofile" preferences. The extra's values are copied into string fields, saved
 * to those preferences and then rendered. Once the profile is set, loadPlans posts a request whose
 * success handler chains into loadInvoices, and the progressDialog shown by loadPlans is dismissed
 * by whichever handler ends that chain. A document thumbnail can be opened in a dialog, downloaded
 * into app-specific external storage by a background task, or drawn into a one-page PDF that is
 * passed to a share intent.
 */
package com.fenbevex.gocoaching.student.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.helper.CircleTransform;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.invoice.InvoiceAdapter;
import com.fenbevex.gocoaching.invoice.InvoiceEntry;
import com.fenbevex.gocoaching.invoice.MemberData;
import com.fenbevex.gocoaching.myplan.PlanAdapter;
import com.fenbevex.gocoaching.myplan.PlanItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.Response;

/**
 * Activity whose fields hold view references set in onCreate and the profile values as plain
 * strings. The strings start empty, so on the restore path, which never assigns vipStatus or
 * studentId, those two stay as empty strings.
 */
public class ViewMemberProfile extends androidx.appcompat.app.AppCompatActivity {

    TextView courseText, anniversaryText, emergencyNameText, emergencyNumberText, referredByText, memberIdText, nameText,
            admissionDateText, addressText, dobText, emailText, mobileText, homePhoneText, genderText, workplaceText;
    ImageView userImage;
    RecyclerView invoiceList;
    List<InvoiceEntry> invoices;
    InvoiceAdapter invoiceAdapter;
    ProgressDialog progressDialog;
    RecyclerView planList;
    List<PlanItem> plans;
    PlanAdapter planAdapter;
    ImageView vipStar;
    LinearLayout vipProfileLayout;
    TextView notFoundText;
    LinearLayout billLayout;
    TextView noDocText;
    HorizontalScrollView docScroll;
    /**
     * Three document slots, each a thumbnail with print and download icons inside its own
     * RelativeLayout. Slot n uses the server file name built from getMemberName() followed by
     * "-id" and n and ".jpg".
     */
    ImageView printDoc1, docImage1, downloadDoc1, printDoc2, docImage2, downloadDoc2, printDoc3, docImage3, downloadDoc3;
    RelativeLayout docLayout1, docLayout2, docLayout3;
    String memberRowId = "";
    String memberId = "";
    String imageName = "";
    String name = "";
    String address = "";
    String dob = "";
    String gender = "";
    String homePhone = "";
    String cellPhone = "";
    String email = "";
    String marriageAnniversary = "";
    String totalAmount = "";
    String startDate = "";
    String billDate = "";
    String endDate = "";
    String invoiceNo = "";
    String course = "";
    String emergencyName = "";
    String emergencyPhone = "";
    String referredBy = "";
    String company = "";
    String paidAmount = "";
    String dueAmount = "";
    String planId = "";
    String vipStatus = "";
    /**
     * Set only when the launching intent carries the memberDataProfile extra. The download
     * handlers, showDocumentDialog and the document slots in populateProfile read its
     * getMemberName() to build image file names.
     */
    MemberData memberData;
    String muid;
    String gymId;
    /**
     * Holds the capture of the thumbnail picked by a print icon. generatePdf replaces it with a
     * copy scaled to the screen size before drawing it.
     */
    Bitmap docBitmap;
    /**
     * Directory and output file of the latest PDF, set by the print handlers and by generatePdf
     * respectively. generatePdf needs pdfDir to be assigned before it runs.
     */
    private File pdfFile, pdfDir;
    private String pdfDirPath;
    /**
     * Filled only from getMemberEmail() in saveProfile and not written to preferences, so on the
     * restore path the storage folder names end in "(SId-)".
     */
    String studentId = "";
    /**
     * Created by onCreateDialog for id 0 and updated by the download task's progress callbacks.
     */
    private ProgressDialog downloadDialog;

    public void onBackPressed() {
        finish();
    }

    /**
     * Built with this activity when the activity is constructed. Both list requests are added to
     * the queue returned by its get().
     */
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    /**
     * The order of steps matters. The views are looked up and hidden before a profile source is
     * chosen, because saveProfile and populateProfile set their text and visibility. loadPlans
     * runs after that branch because its request sends memberRowId.
     */
    protected void onCreate(Bundle vdb) {
        super.onCreate(vdb);
        ThemeUtils.applyTheme(this, "");
        setContentView(R.layout.a_viewprofile);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Of the session values, only muid is kept; together with gymId below it goes into both
        // list requests.
        SharedPreferences prefs = getSharedPreferences("appSession", MODE_PRIVATE);
        prefs.getString("uid", "");
        muid = prefs.getString("muid", "");
        prefs.getString("permission", "");

        // gymId comes from a separate preferences file and is sent as coaching_id.
        SharedPreferences gymPrefs = getSharedPreferences("selectedGym", MODE_PRIVATE);
        gymId = gymPrefs.getString("gymId", "");
        notFoundText = findViewById(R.id.tv_notfound);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/montserratregular.otf");
        notFoundText.setTypeface(typeface);
        notFoundText.setVisibility(View.GONE);

        billLayout = findViewById(R.id.llbill);
        billLayout.setVisibility(View.GONE);

        memberIdText = findViewById(R.id.tv_mid);
        nameText = findViewById(R.id.tw_uName);
        admissionDateText = findViewById(R.id.tw_uAdmissionDate);
        addressText = findViewById(R.id.tw_uAddress);
        dobText = findViewById(R.id.tw_uDOB);
        emailText = findViewById(R.id.tw_uEmail);
        mobileText = findViewById(R.id.tw_uMobile);
        homePhoneText = findViewById(R.id.tw_uHome);
        genderText = findViewById(R.id.tw_uGender);
        workplaceText = findViewById(R.id.tw_uPlace_of_Work);
        courseText = findViewById(R.id.tw_uCourse);
        anniversaryText = findViewById(R.id.tw_uAnniversary);
        emergencyNameText = findViewById(R.id.tw_uEmergencyName);
        emergencyNumberText = findViewById(R.id.tw_uEmergency_Number);
        referredByText = findViewById(R.id.tw_uReferred_by);
        userImage = findViewById(R.id.userimg);
        noDocText = findViewById(R.id.tv_nodoc);

        docScroll = findViewById(R.id.horizontalScroll);
        printDoc1 = findViewById(R.id.iv_printdoc1);
        downloadDoc1 = findViewById(R.id.iv_download_doc_one);
        downloadDoc2 = findViewById(R.id.iv_download_doc_two);
        downloadDoc3 = findViewById(R.id.iv_download_doc_three);
        docImage1 = findViewById(R.id.iv_doc1);
        printDoc2 = findViewById(R.id.iv_printdoc2);
        docImage2 = findViewById(R.id.iv_doc2);
        printDoc3 = findViewById(R.id.iv_printdoc3);
        docImage3 = findViewById(R.id.iv_doc3);
        docLayout1 = findViewById(R.id.rl1);
        docLayout2 = findViewById(R.id.rl2);
        docLayout3 = findViewById(R.id.rl3);

        // The document area and all three slots start hidden. populateProfile reveals only the
        // slots whose flag is "1", or the no-document text when no flag is "1".
        noDocText.setVisibility(View.GONE);
        docScroll.setVisibility(View.GONE);
        docLayout1.setVisibility(View.GONE);
        docLayout2.setVisibility(View.GONE);
        docLayout3.setVisibility(View.GONE);

        vipStar = findViewById(R.id.iv_star);
        vipStar.setVisibility(View.GONE);
        vipProfileLayout = findViewById(R.id.ll_vipProfile);

        // The invoice list turns off nested scrolling so the outer screen scroll moves it along
        // with the rest of the profile.
        invoiceList = findViewById(R.id.rv_invoice);
        invoiceList.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        invoiceList.setLayoutManager(layoutManager);

        // The extra decides the data source. If it is present, saveProfile copies its values,
        // saves them and renders them. If it is absent, the last saved copy is read back from
        // "mprofile", with "" for any missing key.
        boolean hasMemberData = getIntent().getSerializableExtra("memberDataProfile") != null;
        if (hasMemberData) {
            memberData = (MemberData) getIntent().getSerializableExtra("memberDataProfile");
            if (memberData != null) {
                saveProfile();
            }

        } else {
            // This branch leaves memberData null, so populateProfile sees empty document flags and
            // shows the no-document text. Because vipStatus stays empty and saveProfile is
            // skipped, the VIP star stays hidden.
            SharedPreferences pp = getSharedPreferences("mprofile", MODE_PRIVATE);
            memberRowId = pp.getString("mp_id", "");
            memberId = pp.getString("mp_memid", "");
            imageName = pp.getString("mp_image", "");
            name = pp.getString("mp_name", "");

            address = pp.getString("mp_address", "");
            dob = pp.getString("mp_dob", "");
            gender = pp.getString("mp_gender", "");

            homePhone = pp.getString("mp_homephone", "");
            cellPhone = pp.getString("mp_cellphone", "");
            email = pp.getString("mp_email", "");
            marriageAnniversary = pp.getString("mp_marriageAnni", "");
            planId = pp.getString("mp_planid", "");

            totalAmount = pp.getString("mp_totalAmt", "");
            startDate = pp.getString("mp_startdate", "");
            billDate = pp.getString("mp_billdate", "");
            endDate = pp.getString("mp_enddate", "");
            invoiceNo = pp.getString("mp_invno", "");
            course = pp.getString("mp_course", "");
            emergencyName = pp.getString("mp_emerName", "");

            emergencyPhone = pp.getString("mp_emerPhone", "");
            referredBy = pp.getString("mp_refferedby", "");
            company = pp.getString("mp_company", "");
            paidAmount = pp.getString("mp_paidAmt", "");
            dueAmount = pp.getString("mp_dueAmt", "");
            populateProfile();

        }

        // Plan rows use the same non-nested vertical list setup as the invoices.
        planList = findViewById(R.id.rv_myplan);
        planList.setNestedScrollingEnabled(false);
        LinearLayoutManager planLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        planList.setLayoutManager(planLayoutManager);
        // Starts the plan request, whose success handler starts the invoice request. Both run
        // asynchronously, so the click listeners below are wired before any list arrives.
        loadPlans();


        printDoc1.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SdCardPath")
            @Override
            public void onClick(View v) {

                // Example: name "X" and studentId "42" give <external files dir>/TutorDesk/Member
                // Documents/X(SId-42)/PDF/. mkdirs creates any missing parent folders. Each of the
                // three print handlers builds this same path.
                pdfDirPath = getExternalFilesDir("") + "/TutorDesk/Member Documents/" + name + "(SId-" + studentId + ")/PDF/";
                pdfDir = new File(pdfDirPath);
                if (!pdfDir.exists()) {
                    pdfDir.mkdirs();
                }
                // This dialog is not shown here; generatePdf only dismisses it after the file is
                // written.
                progressDialog = new ProgressDialog(ViewMemberProfile.this);
                progressDialog.setMessage("Generating...");
                // Captures the thumbnail as it is currently drawn, at its laid-out size, so the
                // PDF holds what the screen shows rather than the file on the server.
                docBitmap = captureView(docImage1, docImage1.getWidth(), docImage1.getHeight());
                generatePdf("1");

            }
        });

        downloadDoc1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The saved file name is the part of this URL after its last '/', taken by
                // DownloadImageTask.
                String un = "https://www.app-backend.example//upload/" + memberData.getMemberName() + "-id1.jpg";
                new DownloadImageTask().execute(un);

            }
        });

        downloadDoc2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String un = "https://www.app-backend.example//upload/" + memberData.getMemberName() + "-id2.jpg";
                new DownloadImageTask().execute(un);

            }
        });

        downloadDoc3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String un = "https://www.app-backend.example//upload/" + memberData.getMemberName() + "-id3.jpg";
                new DownloadImageTask().execute(un);

            }
        });

        // Same steps as the first print handler, for slot 2, writing Doc2.pdf.
        printDoc2.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SdCardPath")
            @Override
            public void onClick(View v) {

                pdfDirPath = getExternalFilesDir("") + "/TutorDesk/Member Documents/" + name + "(SId-" + studentId + ")/PDF/";
                pdfDir = new File(pdfDirPath);
                if (!pdfDir.exists()) {
                    pdfDir.mkdirs();
                }
                progressDialog = new ProgressDialog(ViewMemberProfile.this);
                progressDialog.setMessage("Generating...");
                docBitmap = captureView(docImage2, docImage2.getWidth(), docImage2.getHeight());
                generatePdf("2");

            }
        });

        // Same steps as the first print handler, for slot 3, writing Doc3.pdf.
        printDoc3.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SdCardPath")
            @Override
            public void onClick(View v) {

                pdfDirPath = getExternalFilesDir("") + "/TutorDesk/Member Documents/" + name + "(SId-" + studentId + ")/PDF/";
                pdfDir = new File(pdfDirPath);
                if (!pdfDir.exists()) {
                    pdfDir.mkdirs();
                }
                progressDialog = new ProgressDialog(ViewMemberProfile.this);
                progressDialog.setMessage("Generating...");
                docBitmap = captureView(docImage3, docImage3.getWidth(), docImage3.getHeight());
                generatePdf("3");

            }
        });

        // Tapping a thumbnail opens a larger view of that slot's image in a dialog. The image is
        // fetched from the server again rather than reused from the thumbnail.
        docImage1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDocumentDialog("1");

            }
        });

        docImage2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDocumentDialog("2");
            }
        });

        docImage3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDocumentDialog("3");
            }
        });

    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of the given size and returns it.
     * Bitmap.createBitmap throws IllegalArgumentException when either size is 0, as for a view
     * that has not been laid out. The method reads no activity state.
     */
    public static Bitmap captureView(View view, int w, int h) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        view.draw(c);
        return bmp;
    }

    /**
     * Builds a one-page PDF the size of the screen and draws docBitmap stretched over the whole
     * page. It writes the result to Doc<docName>.pdf inside pdfDir, replacing any earlier file,
     * then passes it to an ACTION_SEND intent. docBitmap, pdfDir and progressDialog must be set
     * first, as the print handlers do.
     */
    private void generatePdf(String docName) {
        final int sdkVersion = Build.VERSION.SDK_INT;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // The page dimensions are the display size in pixels, for example 1080 by 2340 on such a
        // screen. A PDF page is measured in points, so the page is that many points wide and high.
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        float hight = displaymetrics.heightPixels;
        float width = displaymetrics.widthPixels;

        int convertHighet = (int) hight, convertWidth = (int) width;

        PdfDocument document = new PdfDocument();
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(convertWidth, convertHighet, 1).create();
        PdfDocument.Page page = document.startPage(pageInfo);

        Canvas canvas = page.getCanvas();

        Paint paint = new Paint();
        canvas.drawPaint(paint);

        // Scaling to the page size ignores the aspect ratio. A 300 by 200 thumbnail on a 1080 by
        // 2340 page is stretched 3.6 times across and 11.7 times down.
        docBitmap = Bitmap.createScaledBitmap(docBitmap, convertWidth, convertHighet, true);

        paint.setColor(Color.WHITE);
        canvas.drawBitmap(docBitmap, 0, 0, null);
        document.finishPage(page);

        // The name is fixed per slot, so printing the same slot again replaces the previous file.
        pdfFile = new File(pdfDir, "Doc" + docName + ".pdf");

        try {
            // try-with-resources closes the stream even when writeTo throws; the IOException then
            // reaches the outer catch.
            try (FileOutputStream pdfOut = new FileOutputStream(pdfFile)) {
                document.writeTo(pdfOut);
            }

            progressDialog.dismiss();
            AddStudent.showToast(ViewMemberProfile.this, "PDF Generated Successfully", "s");
            if (sdkVersion >= Build.VERSION_CODES.N) {
                // Allows sharing file:// URIs without a FileUriExposedException
                try {
                    StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Replaces the VM policy with an empty one, so no VM StrictMode checks stay active in
            // the process afterwards.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

            try {

                String path = pdfFile.getPath();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("application/pdf");
                // From Android 7.0 the PDF is shared as a content URI from the FileProvider with
                // this authority, which has to match a provider declared in the manifest. The read
                // grant lets the receiving app open the file. Older versions get a plain file path
                // URI instead.
                if (sdkVersion >= Build.VERSION_CODES.N) {
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri attachedUri = FileProvider.getUriForFile(this, "com.fenbevex.gocoaching.fileProvider", pdfFile);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, attachedUri);
                } else {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
                }

                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "TutorDesk");
                // On KitKat and later the send intent is started directly and the system picks the
                // handler; only older versions wrap it in a chooser. If no app can handle it,
                // ActivityNotFoundException is caught and nothing is shown.
                if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
                    startActivity(shareIntent);
                } else {
                    startActivity(Intent.createChooser(shareIntent, "Share File"));
                }

            } catch (ActivityNotFoundException e) {
            }


        } catch (IOException e) {
            // A failed write shows an error toast that includes the exception text.
            e.printStackTrace();
            AddStudent.showToast(ViewMemberProfile.this, "Something wrong: " + e.toString(), "e");

        }

        // Closing the document frees its native resources on both the success path and the
        // IOException path.
        document.close();
    }


    /**
     * Opens a cancelable dialog with no title that loads the image for slot docName. It bypasses
     * Picasso's memory and disk caches, so a re-uploaded file shows at once. The progress
     * animation shows while the image loads, and the naimage drawable replaces it if loading
     * fails.
     */
    @SuppressLint("SetTextI18n")
    private void showDocumentDialog(String docName) {
        View view = View.inflate(ViewMemberProfile.this, R.layout.dialog_memimage, null);
        final Dialog dialogq = new Dialog(ViewMemberProfile.this);
        dialogq.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogq.setContentView(view);
        dialogq.setCancelable(true);
        TextView dMname = dialogq.findViewById(R.id.mName);
        dMname.setText("Documnet " + docName);
        final ImageView dImage = dialogq.findViewById(R.id.iv_dia_member);
        String streamUrl = "https://www.app-backend.example//upload/" + memberData.getMemberName() + "-id" + docName + ".jpg";

        RequestCreator mainReq = Picasso.with(ViewMemberProfile.this).load(streamUrl);
        mainReq.memoryPolicy(MemoryPolicy.NO_CACHE);
        mainReq.networkPolicy(NetworkPolicy.NO_CACHE);
        mainReq.placeholder(R.drawable.progress_animation);
        mainReq.into(dImage, new com.squareup.picasso.Callback() {
            @Override
            public void onError() {
                Picasso.with(ViewMemberProfile.this).load(R.drawable.naimage).into(dImage);
            }

            @Override
            public void onSuccess() {
            }
        });
        dImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

            }
        });

        // Copies the dialog window's current attributes and changes only width, height and
        // gravity. The dialog then spans the screen width, takes its content's height and sits
        // centered.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(Objects.requireNonNull(dialogq.getWindow()).getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogq.getWindow().setAttributes(lp);
        dialogq.show();

    }

    /**
     * Writes the profile strings into the views, loads the photo, and shows each document slot
     * whose flag equals "1". The three flags come from memberData's getTotalFee(), getPaidFee()
     * and getDueFee(), and are "" when memberData is null.
     */
    @SuppressLint("SetTextI18n")
    private void populateProfile() {
        String doc1Flag = memberData != null ? memberData.getTotalFee() : "";
        String doc2Flag = memberData != null ? memberData.getPaidFee() : "";
        String doc3Flag = memberData != null ? memberData.getDueFee() : "";
        memberIdText.setText(memberId);
        nameText.setText(name);
        addressText.setText(address);
        homePhoneText.setText(homePhone);
        mobileText.setText(cellPhone);
        emailText.setText(email);
        referredByText.setText(referredBy);
        workplaceText.setText(company);
        courseText.setText(course);
        emergencyNameText.setText(emergencyName);
        emergencyNumberText.setText(emergencyPhone);

        // Matching ignores case, so "MALE" shows "Male". Any other value leaves the gender view as
        // the layout set it.
        if (gender.equalsIgnoreCase("male")) {
            genderText.setText("Male");
        } else {
            if (gender.equalsIgnoreCase("female")) {
                genderText.setText("Female");
            }
        }

        dobText.setText(dob);
        anniversaryText.setText(marriageAnniversary);
        // The admission date view shows billDate, which saveProfile fills from
        // getRegistrationNo().
        admissionDateText.setText(billDate);

        // A non-empty imageName is appended to the upload path and the photo is cropped to a
        // circle. If loading fails, naimage is set without the circle crop. An empty imageName
        // loads naimage through the same circle transform.
        if (!imageName.equals("")) {
            String url = "https://www.app-backend.example//upload/" + imageName;

            RequestCreator mainReq = Picasso.with(ViewMemberProfile.this).load(url);
            mainReq.transform(new CircleTransform());
            mainReq.into(userImage, new com.squareup.picasso.Callback() {
                @Override
                public void onError() {
                    userImage.setImageResource(R.drawable.naimage);
                }

                @Override
                public void onSuccess() {
                }
            });

        } else {
            RequestCreator mainReq = Picasso.with(ViewMemberProfile.this).load(R.drawable.naimage);
            mainReq.transform(new CircleTransform());
            mainReq.into(userImage);
        }

        // Slot thumbnails skip both caches, like the dialog, so they match the current server
        // file. A failed load shows naimage in the slot.
        if (doc1Flag.equals("1")) {
            docLayout1.setVisibility(View.VISIBLE);

            String streamUrl = "https://www.app-backend.example//upload/" + memberData.getMemberName() + "-id1.jpg";
            RequestCreator mainReq = Picasso.with(ViewMemberProfile.this).load(streamUrl);
            mainReq.memoryPolicy(MemoryPolicy.NO_CACHE);
            mainReq.networkPolicy(NetworkPolicy.NO_CACHE);
            mainReq.into(docImage1, new com.squareup.picasso.Callback() {
                @Override
                public void onError() {
                    docImage1.setImageResource(R.drawable.naimage);
                }

                @Override
                public void onSuccess() {
                }
            });

        }

        if (doc2Flag.equals("1")) {
            docLayout2.setVisibility(View.VISIBLE);
            String streamUrl = "https://www.app-backend.example//upload/" + memberData.getMemberName() + "-id2.jpg";

            RequestCreator mainReq = Picasso.with(ViewMemberProfile.this).load(streamUrl);
            mainReq.memoryPolicy(MemoryPolicy.NO_CACHE);
            mainReq.networkPolicy(NetworkPolicy.NO_CACHE);
            mainReq.into(docImage2, new com.squareup.picasso.Callback() {
                @Override
                public void onError() {
                    docImage2.setImageResource(R.drawable.naimage);
                }

                @Override
                public void onSuccess() {
                }
            });

        }

        if (doc3Flag.equals("1")) {
            docLayout3.setVisibility(View.VISIBLE);
            String streamUrl = "https://www.app-backend.example//upload/" + memberData.getMemberName() + "-id3.jpg";
            RequestCreator mainReq = Picasso.with(ViewMemberProfile.this).load(streamUrl);
            mainReq.memoryPolicy(MemoryPolicy.NO_CACHE);
            mainReq.networkPolicy(NetworkPolicy.NO_CACHE);
            mainReq.into(docImage3, new com.squareup.picasso.Callback() {
                @Override
                public void onError() {
                    docImage3.setImageResource(R.drawable.naimage);
                }

                @Override
                public void onSuccess() {
                }
            });

        }

        // Exactly one of the scroll area and the no-document text is visible: any flag equal to
        // "1" shows the scroll, otherwise the text shows. Example: flags "0", "1" and "" show only
        // slot 2 inside the scroll.
        if (doc1Flag.equals("1") || doc2Flag.equals("1") || doc3Flag.equals("1")) {
            noDocText.setVisibility(View.GONE);
            docScroll.setVisibility(View.VISIBLE);
        } else {
            noDocText.setVisibility(View.VISIBLE);
            docScroll.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the member's invoices, sending muid, coaching_id, id (memberRowId) and type "gym",
     * and fills invoiceList through InvoiceAdapter. It is called only from the plan request's
     * success handler, and it dismisses the progressDialog on either outcome, which ends the wait
     * that loadPlans started.
     */
    private void loadInvoices() {
        invoiceList.setVisibility(View.VISIBLE);
        billLayout.setVisibility(View.GONE);
        // A fresh list on each call, so a repeated call does not append to earlier results.
        invoices = new ArrayList<>();
        Map<String, String> request = new HashMap<>();
        request.put("muid", muid);
        request.put("coaching_id", gymId);
        request.put("id", memberRowId);
        request.put("type", "gym");


        Request<JSONArray> request2 = new JsonArrayRequest("https://www.app-backend.example/api_v1/view_mem_invs.php", new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {

                progressDialog.dismiss();
                // billLayout is made visible inside the loop, so an empty array leaves it hidden
                // while an empty adapter is still set. A row whose fields fail to parse is still
                // added, holding whatever the setters stored before the JSONException.
                for (int i = 0; i < response.length(); i++) {
                    billLayout.setVisibility(View.VISIBLE);
                    InvoiceEntry item = new InvoiceEntry();
                    try {
                        JSONObject data;

                        data = response.getJSONObject(i);
                        String id = data.getString("id");
                        item.setNote(id);
                        String bdate = data.getString("bill_date");
                        item.setBillDate(bdate);
                        String invoice_no = data.getString("invoice_no");
                        item.setInvoiceNo(invoice_no);
                        String fees = data.getString("paid_amount");
                        item.setAmount(fees);

                        // Every row gets the same fixed label "Print".
                        item.setPrintUrl("Print");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    invoices.add(item);
                }


                invoiceAdapter = new InvoiceAdapter(getBaseContext(), invoices);

                invoiceList.setAdapter(invoiceAdapter);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error, both the invoice list and its header layout are hidden.
                progressDialog.dismiss();
                billLayout.setVisibility(View.GONE);
                invoiceList.setVisibility(View.GONE);

            }
        }, request);

        // Volley reads getCurrentTimeout in milliseconds, so each attempt may wait 500000 ms,
        // about 8.3 minutes. retry rethrows the error, so a timeout ends the request without
        // another attempt and the error listener runs.
        request2.setRetryPolicy(new RetryPolicy() {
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
        requestQueue.get().add(request2);

    }

    /**
     * Copies memberData's getters into the profile strings and shows the VIP star when vipStatus
     * is non-empty. It writes every value except vipStatus and studentId to "mprofile" for the
     * restore path in onCreate, and then renders the profile. It needs memberData to be non-null,
     * which onCreate checks before calling it.
     */
    private void saveProfile() {
        // The mapping follows the getters as they stand. For example, memberRowId, which is sent
        // as id in both list requests, comes from getMemberName(), and studentId and memberId
        // share getMemberEmail().
        memberRowId = memberData.getMemberName();
        studentId = memberData.getMemberEmail();
        memberId = memberData.getMemberEmail();
        imageName = memberData.getMobile();
        name = memberData.getGymName();
        address = memberData.getJoiningDate();
        dob = memberData.getCity();
        gender = memberData.getGender();
        homePhone = memberData.getState();
        cellPhone = memberData.getCoachingId();
        email = memberData.getPincode();
        marriageAnniversary = memberData.getCountry();
        planId = memberData.getPhotoUrl();
        totalAmount = memberData.getMotherName();
        billDate = memberData.getRegistrationNo();
        // billDate and startDate receive the same value.
        startDate = memberData.getRegistrationNo();
        endDate = memberData.getDob();
        invoiceNo = memberData.getNationality();
        course = memberData.getMaritalStatus();
        emergencyName = memberData.getReligion();
        emergencyPhone = memberData.getOccupation();
        referredBy = memberData.getEmergencyContact();
        company = memberData.getStatus();
        paidAmount = memberData.getAadhaar();
        dueAmount = memberData.getStudentId();
        vipStatus = memberData.getAddress();

        // This only shows the star and hides the VIP layout. An empty value changes nothing, so
        // both keep their state from onCreate.
        if (!vipStatus.equals("")) {
            vipStar.setVisibility(View.VISIBLE);
            vipProfileLayout.setVisibility(View.GONE);
        }

        // These keys match those read in onCreate's restore branch; a key added here needs a
        // matching read there.
        SharedPreferences.Editor mps = getSharedPreferences("mprofile", MODE_PRIVATE).edit();
        mps.putString("mp_id", memberRowId);
        mps.putString("mp_memid", memberId);
        mps.putString("mp_image", imageName);
        mps.putString("mp_name", name);
        mps.putString("mp_address", address);
        mps.putString("mp_dob", dob);
        mps.putString("mp_gender", gender);
        mps.putString("mp_homephone", homePhone);
        mps.putString("mp_cellphone", cellPhone);
        mps.putString("mp_email", email);
        mps.putString("mp_marriageAnni", marriageAnniversary);
        mps.putString("mp_planid", planId);

        mps.putString("mp_totalAmt", totalAmount);
        mps.putString("mp_billdate", billDate);
        mps.putString("mp_startdate", startDate);
        mps.putString("mp_enddate", endDate);
        mps.putString("mp_invno", invoiceNo);
        mps.putString("mp_course", course);
        mps.putString("mp_emerName", emergencyName);
        mps.putString("mp_emerPhone", emergencyPhone);

        mps.putString("mp_refferedby", referredBy);
        mps.putString("mp_company", company);
        mps.putString("mp_paidAmt", paidAmount);
        mps.putString("mp_dueAmt", dueAmount);
        mps.apply();
        mps.commit();
        // Rendering comes last because populateProfile reads the fields set above as well as
        // memberData.
        populateProfile();

    }

    /**
     * Shows a blocking progress dialog, requests the member's plans, and turns each row into a
     * PlanItem with a rounded final amount and a due amount. On success it chains to loadInvoices,
     * which dismisses the dialog. On failure it dismisses the dialog itself and shows the
     * not-found text.
     */
    private void loadPlans() {

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        planList.setVisibility(View.GONE);
        notFoundText.setVisibility(View.GONE);
        plans = new ArrayList<>();
        Map<String, String> request = new HashMap<>();
        request.put("muid", muid);
        request.put("coaching_id", gymId);
        // This request has no "type" field, unlike the invoice request.
        request.put("id", memberRowId);

        Request<JSONArray> request2 = new JsonArrayRequest("https://www.app-backend.example/api_v1/member_invoice.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                // The list is shown even for an empty array; it then holds no rows and
                // notFoundText stays hidden.
                planList.setVisibility(View.VISIBLE);
                for (int i = 0; i < response.length(); i++) {
                    PlanItem item = new PlanItem();
                    try {
                        JSONObject data;
                        data = response.getJSONObject(i);

                        // For each money field, an empty value becomes "0", otherwise (int)(x +
                        // 0.5) rounds half up for non-negative values. For example, "1299.5" gives
                        // "1300" and "99.4" gives "99".
                        String getAmount = data.getString("amount");
                        if (getAmount.equals("")) {
                            getAmount = "0";
                        } else {
                            getAmount = String.valueOf((int) (Double.parseDouble(getAmount) + 0.5));
                        }

                        String getTax_amount = data.getString("tax_amount");
                        if (getTax_amount.equals("")) {
                            getTax_amount = "0";
                        } else {
                            getTax_amount = String.valueOf((int) (Double.parseDouble(getTax_amount) + 0.5));
                        }

                        // The enrollment fee is truncated rather than rounded: "499.9" gives
                        // "499".
                        String getEnrollment_fee = data.getString("enrollment_fee");
                        if (getEnrollment_fee.equals("")) {
                            getEnrollment_fee = "0";
                        } else {
                            getEnrollment_fee = String.valueOf((int) (Double.parseDouble(getEnrollment_fee)));
                        }

                        String getDiscount_amount = data.getString("discount_amount");
                        if (getDiscount_amount.equals("")) {
                            getDiscount_amount = "0";
                        } else {
                            getDiscount_amount = String.valueOf((int) (Double.parseDouble(getDiscount_amount) + 0.5));
                        }

                        String getPaidAmount = data.getString("paid_amount");
                        if (getPaidAmount.equals("")) {
                            getPaidAmount = "0";
                        } else {
                            getPaidAmount = String.valueOf((int) (Double.parseDouble(getPaidAmount) + 0.5));
                        }

                        double dAmt = Double.parseDouble(getAmount);
                        double dtax_amount = Double.parseDouble(getTax_amount);
                        double denrollment_fee = Double.parseDouble(getEnrollment_fee);
                        double ddiscount_amount = Double.parseDouble(getDiscount_amount);
                        // Final amount = amount + tax - discount + enrollment fee, truncated to an
                        // int. Example: 1000 + 180 - 50 + 0 = 1130.
                        double dFee = (dAmt + dtax_amount - ddiscount_amount + denrollment_fee);

                        getAmount = String.valueOf((int) (dFee));

                        double dAmount = Double.parseDouble(getAmount);
                        double dPaid = Double.parseDouble(getPaidAmount);
                        double dDue = dAmount - dPaid;
                        // Due = final amount - paid, truncated. With a final amount of 1130 and
                        // 1131 paid, the due is -1, which the check below turns into "0"; -3 would
                        // stay as it is.
                        String dueValue = String.valueOf((int) (dDue));
                        // Small overpayments from rounding count as fully paid
                        if (Integer.valueOf(dueValue) <= 0 && Integer.valueOf(dueValue) >= -2) {
                            dueValue = "0";
                        }
                        item.setFinalAmt(getAmount);
                        item.setDueAmt(dueValue);

                        // The display fields use the raw strings, so a plan row can show unrounded
                        // amounts next to the rounded final and due values. The start and end date
                        // setters receive the course and sub_course fields.
                        item.ignoreNote(data.getString("id"));
                        item.setPlanName(data.getString("program_name"));
                        item.setRenewDate(data.getString("entry_date"));
                        item.ignoreRemark("NA");
                        item.setPeriod(data.getString("invoice_no"));
                        item.setPlanAmt(data.getString("amount"));
                        item.setDiscAmt(data.getString("discount_amount"));
                        item.setTaxAmt(data.getString("tax_amount"));
                        item.setPaidAmt(data.getString("paid_amount"));
                        item.setStartDate(data.getString("course"));
                        item.setEndDate(data.getString("sub_course"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A row that throws JSONException partway through is still added, holding the
                    // fields set so far.
                    plans.add(item);
                }

                planAdapter = new PlanAdapter(ViewMemberProfile.this, plans);
                planList.setAdapter(planAdapter);

                // The invoice request starts only after the plans arrive, so a plan failure also
                // skips the invoices.
                loadInvoices();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A plan failure shows the not-found text and hides the bill layout. It also ends
                // the wait here, because loadInvoices will not run.
                notFoundText.setVisibility(View.VISIBLE);
                billLayout.setVisibility(View.GONE);
                progressDialog.dismiss();


            }
        }, request);


        request2.setRetryPolicy(new RetryPolicy() {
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
        requestQueue.get().add(request2);
    }

    /**
     * Downloads one URL on a background thread into the member's Image folder under app-specific
     * external storage. It reports percentage progress to managed dialog 0 and ends with a toast
     * giving either the saved path or a failure message. Start it from the UI thread, and run each
     * instance only once.
     */
    @SuppressLint("StaticFieldLeak")
    class DownloadImageTask extends AsyncTask<String, String, String> {
        /**
         * Set in doInBackground and read only there. fileName is the URL text after its last '/'.
         */
        private String fileName;
        private String savePath;

        @Override
        protected String doInBackground(String... params) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(params[0]);
                URLConnection connection = url.openConnection();
                // The connection is used only for the content length. The bytes are read through
                // url.openStream(), which opens a second connection.
                connection.connect();
                // this will be useful so that you can show a tipical 0-100% progress bar
                int lenghtOfFile = connection.getContentLength();
                // download the file
                input = new BufferedInputStream(url.openStream(), 8192);
                fileName = params[0].substring(params[0].lastIndexOf('/') + 1);
                // Example: with name "X", studentId "42" and a URL ending "/N-id1.jpg", the file
                // is saved as <external files dir>/TutorDesk/Member
                // Documents/X(SId-42)/Image/N-id1.jpg, replacing any earlier copy.
                savePath = getExternalFilesDir("") + File.separator + "TutorDesk/Member Documents/" + name + "(SId-" + studentId + ")/Image/";
                File filePath = new File(getExternalFilesDir("") + File.separator + "TutorDesk/Member Documents/" + name + "(SId-" + studentId + ")/Image/");
                if (!filePath.exists()) {
                    filePath.mkdirs();
                }

                output = new FileOutputStream(savePath + fileName);
                byte data[] = new byte[1024];
                // total is a long so that total * 100 cannot overflow an int for files above about
                // 21 MB. The percentage is total * 100 / length; for example, 4096 of 16384 bytes
                // gives 25.
                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    Log.d("TAG", "Progress: " + (int) ((total * 100) / lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                return "Downloaded at: " + savePath + fileName;

            } catch (Exception e) {
                // Any failure, including a malformed URL or a write error, falls through to return
                // null, which onPostExecute reports as a failed download.
                Log.e("Error: ", e.getMessage());
            } finally {
                // Closes what is still open when a read or write failed part way.
                try {
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException ignored) {
                }
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ignored) {
                }
            }

            return null;
        }

        /**
         * Runs on the UI thread with the percentage string from publishProgress. downloadDialog
         * exists at this point because onPreExecute showed dialog 0 first.
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            downloadDialog.setProgress(Integer.parseInt(progress[0]));

        }

        /**
         * dismissDialog(0) hides the managed dialog but keeps it, so the next showDialog(0) reuses
         * it without calling onCreateDialog again.
         */
        @Override
        protected void onPostExecute(String message) {
            // dismiss the dialog after the file was downloaded
            dismissDialog(0);

            // A null message means the download failed.
            if (message != null) {
                AddStudent.showToast(ViewMemberProfile.this, message, "s");
            } else {
                AddStudent.showToast(ViewMemberProfile.this, "Download failed", "e");
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the managed dialog before the background work starts, so the progress updates
            // have a dialog to fill.
            showDialog(0);
        }
    }

    /**
     * Builds the download dialog for id 0 as a horizontal bar from 0 to 100, fed by
     * onProgressUpdate; any other id returns null. The Activity keeps the returned dialog for
     * later showDialog(0) calls.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                downloadDialog = new ProgressDialog(this);
                downloadDialog.setMessage("Downloading file. Please wait...");
                downloadDialog.setIndeterminate(false);
                downloadDialog.setMax(100);
                downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                downloadDialog.setCancelable(true);
                downloadDialog.show();
                return downloadDialog;
            default:
                return null;
        }
    }

    /**
     * Up navigation closes the activity, just as the back handler does.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

}
