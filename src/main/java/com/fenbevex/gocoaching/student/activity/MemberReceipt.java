/*
 * Shows a payment receipt and turns it into a shareable one-page PDF. The receipt text comes from
 * the launching intent's extras, and the organisation header and footer come from a network
 * request. onCreate reads the session and selected-coaching preferences, starts
 * loadCompanyDetails, fills the receipt text and decides whether storage may be used. When the
 * generate button is pressed, the root layout is drawn into receiptBitmap. generatePdf then scales
 * that bitmap onto a page the size of the display, writes the file under the app's external files
 * directory and opens a send intent for it.
 */
package com.fenbevex.gocoaching.student.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.helper.ThemeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberReceipt extends androidx.appcompat.app.AppCompatActivity {
    LinearLayout rootLayout;
    TextView invoiceNoText, memberNameText, dateText, paymentAmountText, paymentModeText, phoneText, websiteText;
    TextView companyNameText,companyGstText,companyAddress1Text,companyAddress2Text,companyAddress3Text,companyEmailText,thanksText;
    /**
     * gymName is the first part of the PDF file name, and memberUid is sent as the muid request
     * parameter.
     */
    String gymName,memberUid;
    /**
     * invoiceNo is copied from the rInv extra and becomes the last part of the PDF file name.
     */
    String invoiceNo;
    /**
     * receiptBitmap holds the layout snapshot from the click handler; generatePdf replaces it with
     * its scaled copy.
     */
    Bitmap receiptBitmap;
    Button generateButton;
    private String receiptDirPath;
    /**
     * The same code is used for both storage permission requests, so onRequestPermissionsResult
     * cannot tell which one it is answering.
     */
    public static int PERMISSION_REQUEST_CODE = 1;
    /**
     * storagePermissionGranted gates the generate button; while it is false a click does nothing.
     */
    boolean storagePermissionGranted;
    /**
     * receiptDir is created in onCreate; receiptFile is chosen anew on each PDF generation.
     */
    private File receiptDir, receiptFile;
    /**
     * progressDialog is shared: loadCompanyDetails shows one for the request, and each generate
     * click replaces it with a new one that generatePdf dismisses.
     */
    ProgressDialog progressDialog;
    /**
     * coachingId is read from the gymId preference and sent as the coaching_id request parameter.
     */
    String coachingId;
    ImageView logoImage;

    @SuppressLint("SetTextI18n")
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this, "");
        setContentView(R.layout.a_member_receipt);
        getSupportActionBar().setTitle("Member Receipt");
        SharedPreferences shared = getSharedPreferences("appSession", MODE_PRIVATE);
        String uid = (shared.getString("uid", ""));
        memberUid = (shared.getString("muid", ""));
        String permission = (shared.getString("permission", ""));

        SharedPreferences gymPrefs = getSharedPreferences("selectedGym", MODE_PRIVATE);
        gymName = (gymPrefs.getString("gymName", ""));
        coachingId = (gymPrefs.getString("gymId", ""));
        // This runs only after memberUid and coachingId are read, because both go into the
        // request. The text views its listener fills are looked up further down, so they must be
        // assigned before a response is handled.
        loadCompanyDetails();
        rootLayout = findViewById(R.id.root);
        invoiceNoText = findViewById(R.id.tv_InvNo);
        memberNameText = findViewById(R.id.tv_mNameId);
        dateText = findViewById(R.id.tv_date);
        paymentAmountText = findViewById(R.id.tv_paymentAmt);
        paymentModeText = findViewById(R.id.tv_payMode);

        // Without extras, the views keep their layout text and invoiceNo stays null. Java string
        // concatenation then names the file, for example, Alpha_Receipt_null.pdf.
        if (getIntent().getExtras() != null) {
            String receiptInv = getIntent().getStringExtra("rInv");
            invoiceNo = receiptInv;
            String receiptDate = getIntent().getStringExtra("rDate");
            String receiptName = getIntent().getStringExtra("rName");
            String receiptId = getIntent().getStringExtra("rId");
            String receiptMemberId = getIntent().getStringExtra("rmemId");
            String receiptPayment = getIntent().getStringExtra("rPay");
            String receiptPaymentMode = getIntent().getStringExtra("rPayMode");

            invoiceNoText.setText("Invoice # " + receiptInv);
            // The member line joins the name and member id, for example "for <name> #17".
            memberNameText.setText("for " + receiptName + " #" + receiptMemberId);
            dateText.setText("paid on " + receiptDate);
            paymentAmountText.setText("Payment Amount " + receiptPayment);
            paymentModeText.setText("PAYMENT METHOD " + receiptPaymentMode);
        }

        logoImage = findViewById(R.id.logo_img);
        companyNameText = findViewById(R.id.tw_companyName);
        companyGstText = findViewById(R.id.tw_companyGST);
        companyAddress1Text = findViewById(R.id.tw_companyAddress1);
        companyAddress2Text = findViewById(R.id.tw_companyAddress2);
        companyAddress3Text = findViewById(R.id.tw_companyAddress3);
        companyEmailText = findViewById(R.id.tw_companyEmail);
        thanksText = findViewById(R.id.tw_companyEmail1);
        phoneText = findViewById(R.id.tw_companyPhone);
        websiteText = findViewById(R.id.tw_companyWeb);

        // Before KitKat, if storage access is not already held, storagePermissionGranted stays false
        // until onRequestPermissionsResult reports a grant. Until then the generate button does nothing.
        requestStoragePermissions();

        // The path sits in the app-specific external files directory. mkdirs creates the nested
        // Receipt folder once, so that FileOutputStream can later open a file inside it.
        receiptDirPath = getExternalFilesDir("") + "/Tutor Portal/Receipt/";
        receiptDir = new File(receiptDirPath);
        if (!receiptDir.exists())
            receiptDir.mkdirs();

        generateButton = findViewById(R.id.btn_generate);
        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (storagePermissionGranted) {
                    progressDialog = new ProgressDialog(MemberReceipt.this);
                    progressDialog.setMessage("Generating PDF...");
                    // The snapshot uses the layout's measured size at click time. It shows
                    // whatever organisation details had arrived by then.
                    receiptBitmap = createBitmapFromView(rootLayout, rootLayout.getWidth(), rootLayout.getHeight());
                    generatePdf();
                }
            }
        });
    }

    /**
     * generatePdf builds a single-page PDF from receiptBitmap, writes it into receiptDir and
     * offers it through ACTION_SEND. It depends on receiptBitmap, receiptDir and progressDialog
     * having been set first.
     */
    private void generatePdf() {
        int screenWidth, screenHeight;

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The page size comes from the display, not from the receipt view. On a 1080x2220 display
        // the page is 1080x2220, and a 1080x1500 receipt is scaled to fit inside it with its
        // proportions kept.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float height = displayMetrics.heightPixels;
        float width = displayMetrics.widthPixels;
        screenHeight = (int) height;
        screenWidth = (int) width;

        PdfDocument pdfDocument = new PdfDocument();
        // The page number is 1 because the document only ever gets this one page.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(screenWidth, screenHeight, 1).create();
        PdfDocument.Page page = pdfDocument.startPage(pageInfo);
        Canvas canvas = page.getCanvas();
        Paint paint = new Paint();
        canvas.drawPaint(paint);
        // The aspect ratio is kept; the bitmap is scaled to fit within the page.
        float scale = Math.min(screenWidth / (float) receiptBitmap.getWidth(), screenHeight / (float) receiptBitmap.getHeight());
        // For a 1440x2000 snapshot on a 1080x2220 page, scale is min(0.75, 1.11) = 0.75, so the
        // bitmap becomes 1080x1500 and is drawn at the top-left corner.
        receiptBitmap = Bitmap.createScaledBitmap(receiptBitmap, Math.round(receiptBitmap.getWidth() * scale), Math.round(receiptBitmap.getHeight() * scale), true);
        paint.setColor(Color.WHITE);
        canvas.drawBitmap(receiptBitmap, 0, 0, null);
        pdfDocument.finishPage(page);
        receiptFile = new File(receiptDir, "TUTORPORTAL_Receipt_" + invoiceNo + ".pdf");
        // The name comes from the gym name and invoice number, for example gym Alpha and invoice
        // 42 give Alpha_Receipt_42.pdf. Generating again for the same invoice overwrites that
        // file, because FileOutputStream truncates an existing file.
        receiptFile = new File(receiptDir, gymName+"_Receipt_" + invoiceNo + ".pdf");
        try {
            FileOutputStream outputStream = new FileOutputStream(receiptFile);
            // If writeTo fails, finally still closes the stream, and the IOException then goes to
            // the outer handler. The pdfDocument.close call at the end runs after both the success
            // path and the IOException path.
            try {
                pdfDocument.writeTo(outputStream);
            } finally {
                outputStream.close();
            }
            progressDialog.dismiss();
            AddStudent.showToast(MemberReceipt.this, "PDF generated Successfully","s");
            final int currentapiVersion = Build.VERSION.SDK_INT;
            if (currentapiVersion >= Build.VERSION_CODES.N) {
                // Lets file:// URIs be shared without a FileUriExposedException
                try {
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // This installs a VM policy with no detections enabled, replacing any policy set
            // before, ahead of handing the file URI to another app.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            try {
                String targetPdf = receiptFile.getPath();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("application/pdf");
                if (currentapiVersion >= Build.VERSION_CODES.N) {
                    // This flag grants the receiving app read access to the content URI.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri path = FileProvider.getUriForFile(MemberReceipt.this, "com.fenbevex.gocoaching.fileProvider", receiptFile);
                    intent.putExtra(Intent.EXTRA_STREAM, path);
                } else {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + targetPdf));
                }
                intent.putExtra(Intent.EXTRA_SUBJECT, "TUTORPORTAL");
                // From KitKat on, the send intent is started directly. Older versions wrap it in a
                // chooser titled "Share File".
                if (currentapiVersion >= Build.VERSION_CODES.KITKAT) {
                    startActivity(intent);
                } else {
                    startActivity(Intent.createChooser(intent, "Share File"));
                }
            } catch (ActivityNotFoundException e) {
                AddStudent.showToast(MemberReceipt.this, "No app found to share the PDF","e");
            }
        } catch (IOException e) {
            e.printStackTrace();
            AddStudent.showToast(MemberReceipt.this, "Something Went Wrong","e");
        }
        pdfDocument.close();
    }

    /**
     * Sets storagePermissionGranted on KitKat and later, where the app's own external files
     * directory needs no storage permission, or when both READ and WRITE storage are already held.
     * Both permission requests share PERMISSION_REQUEST_CODE, so their answers arrive with the same
     * code.
     */
    private void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT || ((androidx.core.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && (androidx.core.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED))) {
            storagePermissionGranted = true;
        } else {
            // Each permission is requested only when no rationale is due. When a rationale is due,
            // nothing is requested, so storagePermissionGranted stays false and the button stays
            // inactive.
            if (!androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
            }
            if (!androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Each request carries a single permission, so only grantResults[0] is checked. Either
            // permission being granted is enough to set the flag.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                storagePermissionGranted = true;
            }
        }
    }

    /**
     * The view is drawn into a new ARGB_8888 bitmap of the given size. Width and height must be
     * positive, or Bitmap.createBitmap throws. At 4 bytes per pixel, a 1080x1500 snapshot takes
     * about 6.5 MB.
     */
    public static Bitmap createBitmapFromView(View view, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * loadCompanyDetails posts muid and coaching_id to the organisation endpoint and fills the
     * header and footer views from each returned object. A blank field hides its view instead of
     * showing an empty label. The dialog shown here is dismissed on both success and error.
     */
    private void loadCompanyDetails() {
        progressDialog = new ProgressDialog(MemberReceipt.this);
        progressDialog.setTitle("Please Wait...");
        progressDialog.show();

        String link = "https://www.tutor-portal.example/api_v1/view_org.php";
        Map<String, String> params = new HashMap<String, String>();
        params.put("muid", memberUid);
        params.put("coaching_id", coachingId);
        JsonArrayRequest jsObjRequest = new JsonArrayRequest(link, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                progressDialog.dismiss();

                // Every element writes to the same views, so with several objects the last
                // element's non-empty values are what remain. A missing key makes getString throw,
                // which skips the rest of that element only.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jsonObj = response.getJSONObject(i);
                        String id = jsonObj.getString("id");
                        String name = jsonObj.getString("name");
                        companyNameText.setText(name);
                        String address = jsonObj.getString("address");
                        companyAddress1Text.setText("Address: " + address);

                        String address2 = jsonObj.getString("address2");
                        if(!address2.equals(""))
                        companyAddress2Text.setText(address2);
                        else
                            companyAddress2Text.setVisibility(View.GONE);

                        // The third address line joins city and state with a space, for example
                        // "Pune MH". It is hidden when city is blank, even if state has a value.
                        String city = jsonObj.getString("city");
                        if(!city.equals(""))
                        companyAddress3Text.setText(city + " " + jsonObj.getString("state"));
                        else
                            companyAddress3Text.setVisibility(View.GONE);

                        String phone = jsonObj.getString("phone");
                        if(!phone.equals(""))
                        phoneText.setText("Phone: " + phone);
                        else
                            phoneText.setVisibility(View.GONE);

                        String gstNo = jsonObj.getString("gst_no");
                        if(!gstNo.equals(""))
                        companyGstText.setText("GST No. " + gstNo );
                        else
                            companyGstText.setVisibility(View.GONE);

                        String email = jsonObj.getString("email");
                        if(!email.equals("")) {
                            companyEmailText.setText("Email: " + email);
                            // The thank-you line needs the email address, so it is hidden together
                            // with the email line.
                            thanksText.setText("Thanks for your business. If this invoice was sent in error, please contact at " + email);
                        }
                        else{
                            companyEmailText.setVisibility(View.GONE);
                            thanksText.setVisibility(View.GONE);
                        }

                        String web = jsonObj.getString("website");
                        if(!web.equals(""))
                        websiteText.setText("Website " +  web);
                        else
                            websiteText.setVisibility(View.GONE);

                        String logo = jsonObj.getString("logo");
                        String auto = jsonObj.getString("auto_msg");

                        // The logo file name is appended to the upload/logo path and loaded with
                        // Picasso. If loading fails, the naimage drawable is shown instead.
                        if(!logo.equals("")){
                            String imagePath = "https://www.tutor-portal.example/upload/logo/" + logo;
                            Picasso.with(MemberReceipt.this).load(imagePath).into(MemberReceipt.this.logoImage, new com.squareup.picasso.Callback() {
                                @Override
                                public void onError() {
                                    MemberReceipt.this.logoImage.setImageResource(R.drawable.naimage);
                                }

                                @Override
                                public void onSuccess() {

                                }
                            });
                        }
                        else
                        {
                            logoImage.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // The error listener only dismisses the dialog and shows a toast, so the
                // organisation views keep their layout text.
                AddStudent.showToast(MemberReceipt.this, "Something Went Wrong","e");
            }
        }, params);
        requestQueue.get().add(jsObjRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1234) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(Settings.canDrawOverlays(this)) {
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Returning true reports every menu item as handled; only the home button has an effect,
        // closing this screen.
        return true;
    }
}
