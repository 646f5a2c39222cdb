/*
 * Fetches fee collection records from a server for the selected coaching centre and lists them
 * with a running total, filtered by a date range and a payment method. It can also export that
 * list to an Excel file or to a PDF that is then shared. Every filter change ends in loadReport:
 * the intent extra at start, the options menu, the custom date dialog and the payment bottom sheet
 * all call it. loadReport clears the list and total, posts the shared params map, and rebuilds
 * entries and total from the JSON reply. filterType, rangeLabel and paymentMethod persist between
 * calls, so changing one filter reloads with the other two kept. Both exports read entries and
 * total from the last reply and run on worker threads; the PDF button sets pdfDir before exportPdf
 * builds its file there.
 */
package com.fenbevex.gocoaching.collection.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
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
import com.fenbevex.gocoaching.export.ExcelExporter;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.collection.CollectionAdapter;
import com.fenbevex.gocoaching.collection.CollectionItem;
import com.fenbevex.gocoaching.student.activity.AddStudent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionReport extends AppCompatActivity {
    FloatingActionButton dateFab;
    /**
     * Set by showDatePicker to the current date each time a picker opens and used as the picker's
     * starting selection.
     */
    int month;
    int year;
    int day;
    DatePickerDialog datePickerDialog;

    RecyclerView reportList;
    LinearLayout resultLayout;
    TextView excelButton;
    TextView pdfButton;
    TextView rangeText;
    TextView totalAmountText;

    /**
     * pdfDir is assigned by the PDF button handler before exportPdf runs, and pdfFile is assigned
     * in exportPdf and read later by the share runnable on the UI thread.
     */
    private File pdfDir;
    private String pdfDirPath;
    private File pdfFile;


    /**
     * Replaced with a new list at the start of every loadReport and filled only with rows that
     * passed the payment filter; the adapter and both exports read whatever list the last reply
     * produced.
     */
    List<CollectionItem> entries;
    CollectionAdapter adapter;


    /**
     * Sent to the server as the "collection" value: either a keyword ("all", "today", "7days",
     * "month", "year"), a single yyyy-MM-dd date from the custom dialog, or two such dates joined
     * with nothing between them.
     */
    String filterType = "all";
    /**
     * Shown above the list, used in export file names and printed in the PDF header; the exact
     * value "Total" makes the PDF print the date span of the entries instead of the label.
     */
    String rangeLabel = "Total";
    String gymId;
    String gymName;
    ProgressDialog progressDialog;
    String fromDate = "";
    String toDate = "";
    String muid;
    /**
     * "All Method" keeps every row; any other value is matched exactly against each row's
     * payment_method. The bottom sheet sets it from the chosen radio button's text.
     */
    String paymentMethod = "All Method";
    MenuItem filterMenuItem;
    ExcelExporter excelExporter;
    /**
     * Sum of the amount fields of the rows kept by the last load, reset to 0.0 when each load
     * starts and passed to both exports.
     */
    Double total = 0.0;
    /**
     * Request body shared across loads: the custom date dialog adds date keys before calling
     * loadReport, and both response callbacks replace it with an empty map so those keys are not
     * sent with a later preset load.
     */
    Map<String, String> params = new HashMap<>();
    BottomSheetDialog filterSheet;
    private final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated views pick it up.
        ThemeUtils.applyTheme(this, "");
        setContentView(R.layout.a_collection_report);
        Objects.requireNonNull(getSupportActionBar()).setTitle("Collection Report");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        excelExporter = new ExcelExporter(CollectionReport.this);
        RelativeLayout rlayout = findViewById(R.id.mainrl);
        SharedPreferences pref = getSharedPreferences("appSession", MODE_PRIVATE);
        String s1 = pref.getString("uid", "");
        // muid is sent with every report request; the other two session values read here are not
        // used further in this class.
        muid = pref.getString("muid", "");
        String s3 = pref.getString("permission", "");

        SharedPreferences preferences = getSharedPreferences("selectedGym", MODE_PRIVATE);
        // gymId is sent as coaching_id, and gymName is printed as the PDF title.
        gymId = preferences.getString("gymId", "");
        gymName = preferences.getString("gymName", "");

        excelButton = findViewById(R.id.tv_generate_excel);
        pdfButton = findViewById(R.id.tv_generate_pdf);
        resultLayout = findViewById(R.id.llResult);

        rangeText = findViewById(R.id.tv_range);
        TextView totalText = findViewById(R.id.tv_tcollection);
        totalAmountText = findViewById(R.id.total_range);

        // The result layout stays hidden until a request fails; only the error callback shows it.
        resultLayout.setVisibility(View.GONE);

        reportList = findViewById(R.id.rv_collection);
        reportList.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager estimateLayoutManager = new LinearLayoutManager(getBaseContext(), RecyclerView.VERTICAL, false);
        reportList.setLayoutManager(estimateLayoutManager);


        // The "type" extra picks the starting range. A missing or empty extra loads everything
        // under the label "Total". "month" and "today" load with their own labels. Any other value
        // starts no load until the user picks a filter.
        filterType = getIntent().getStringExtra("type");

        if (filterType == null || filterType.isEmpty()) {
            filterType = "all";
            loadReport("all", rangeLabel, paymentMethod);
        } else {
            switch (filterType) {
                case "month":
                    rangeLabel = "This Month";
                    loadReport(filterType, "This Month", paymentMethod);
                    break;
                case "today":
                    rangeLabel = "Today";
                    loadReport(filterType, "Today", paymentMethod);
                    break;
                case "all":
                    // "all" keeps rangeLabel at its default "Total".
                    loadReport(filterType, "Total", paymentMethod);
                    break;

            }
        }
        dateFab = findViewById(R.id.fabdate);
        dateFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRangeDialog();
            }
        });
        excelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                // Export only runs when the last load kept at least one row.
                if (entries.size() > 0) {
                    exportExcel();
                }
            }
        });

        pdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                if (entries.size() > 0) {
                    // The folder sits under the app's external files directory, and mkdirs also
                    // creates the missing parent folders. It must exist before exportPdf, which
                    // opens a FileOutputStream inside it.
                    pdfDirPath = getExternalFilesDir("") + "/Go Coaching/Collection Report/PDF/";
                    pdfDir = new File(pdfDirPath);
                    if (!pdfDir.exists()) {
                        pdfDir.mkdirs();
                    }

                    // The progress dialog cannot be cancelled by the user and is dismissed by the
                    // worker once exportPdf returns or throws.
                    final ProgressDialog what = ProgressDialog.show(CollectionReport.this, "", "Generating....", false, false);

                    Runnable r = new Runnable() {
                        public void run() {
                            try {
                                exportPdf();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (DocumentException e) {
                                e.printStackTrace();
                            }
                            what.dismiss();
                        }
                    };
                    // PDF building runs off the main thread; exportPdf posts its toast and share
                    // intent back with runOnUiThread.
                    Thread mythread = new Thread(r);
                    mythread.start();
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The filter item is forced visible after inflation so the payment-method sheet is always
        // reachable.
        getMenuInflater().inflate(R.menu.menu_collection, menu);
        filterMenuItem = menu.findItem(R.id.menu_filter);
        filterMenuItem.setVisible(true);

        return true;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each preset stores its keyword and label in the fields and reloads with the current
        // payment method. The custom and filter items open dialogs that reload only when the user
        // confirms. The method returns true for every item, including ones not listed.
        switch (item.getItemId()) {
            case R.id.menu_today:
                filterType = "today";
                rangeLabel = "Today";
                loadReport(filterType, "Today", paymentMethod);
                break;
            case R.id.menu_week:
                // The keyword "7days" is sent to the server, while the screen shows "This Week".
                filterType = "7days";
                rangeLabel = "This Week";
                loadReport(filterType, "This Week", paymentMethod);
                break;
            case R.id.menu_month:
                filterType = "month";
                rangeLabel = "This Month";
                loadReport(filterType, "This Month", paymentMethod);
                break;
            case R.id.menu_year:
                filterType = "year";
                rangeLabel = "This Year";
                loadReport(filterType, "This Year", paymentMethod);
                break;

            case R.id.menu_all:
                filterType = "all";
                rangeLabel = "Total";
                loadReport(filterType, "Total", paymentMethod);
                break;

            case R.id.menu_custom:
                showRangeDialog();
                break;
            case R.id.menu_filter:
                showFilterSheet();
                break;

            case android.R.id.home:
                finish();
                break;

        }
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    /**
     * Builds a bottom sheet of payment-method radio buttons with the current choice pre-checked.
     * Clicking any method stores that button's text as paymentMethod, closes the sheet and reloads
     * with the same filterType and rangeLabel. The stored text must therefore equal both the
     * strings in the switch below and the payment_method values the server returns. For example,
     * choosing a button labelled "Cash" keeps only rows whose payment_method is exactly "Cash".
     */
    private void showFilterSheet() {
        final View view = getLayoutInflater().inflate(R.layout.btm_colll_filter, null);

        final Button cancel = view.findViewById(R.id.button_cancel);
        final RadioButton rbCash = view.findViewById(R.id.rb_cash);
        final RadioButton rbAll = view.findViewById(R.id.rb_all);
        final RadioButton rbCheque = view.findViewById(R.id.rb_cheque);
        final RadioButton rbCard = view.findViewById(R.id.rb_card);
        final RadioButton rbOnline = view.findViewById(R.id.rb_online);

        // A paymentMethod matching none of these cases leaves every button unchecked.
        switch (paymentMethod) {
            case "All Method":
                rbAll.setChecked(true);
                break;
            case "Cash":
                rbCash.setChecked(true);
                break;
            case "Cheque":
                rbCheque.setChecked(true);
                break;
            case "Card Payment":
                rbCard.setChecked(true);
                break;
            case "Online Payment":
                rbOnline.setChecked(true);
                break;
        }


        // The click listeners refer to the filterSheet field, which is assigned further down
        // before the sheet is shown, so it is set by the time any click arrives.
        rbCheque.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                rbCheque.setChecked(true);
                paymentMethod = rbCheque.getText().toString();
                filterSheet.dismiss();
                loadReport(filterType, rangeLabel, paymentMethod);
            }
        });
        rbOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                rbOnline.setChecked(true);
                paymentMethod = rbOnline.getText().toString();
                filterSheet.dismiss();
                loadReport(filterType, rangeLabel, paymentMethod);
            }
        });
        rbCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                rbCard.setChecked(true);
                paymentMethod = rbCard.getText().toString();
                filterSheet.dismiss();
                loadReport(filterType, rangeLabel, paymentMethod);
            }
        });
        rbAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                rbAll.setChecked(true);
                paymentMethod = rbAll.getText().toString();
                filterSheet.dismiss();
                loadReport(filterType, rangeLabel, paymentMethod);
            }
        });
        rbCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                rbCash.setChecked(true);
                paymentMethod = rbCash.getText().toString();
                filterSheet.dismiss();
                loadReport(filterType, rangeLabel, paymentMethod);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterSheet.dismiss();
            }
        });

        filterSheet = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        filterSheet.setContentView(view);
        // With cancelling off, touching outside or pressing back does not close the sheet; only
        // Cancel or a method choice does.
        filterSheet.setCancelable(false);
        filterSheet.show();

    }

    /**
     * Ensures the Collection Report folder and its Excel subfolder exist, then hands the current
     * entries and total to ExcelExporter on a worker thread. The file name keeps the label's inner
     * spaces. For example, rangeLabel "This Month" with paymentMethod "Cash" gives
     * "Collection_Report_This Month_Cash".
     */
    private void exportExcel() {
        if (entries.size() > 0) {
            String FOLDER_PATH = getExternalFilesDir("") + "/Go Coaching/Collection Report";

            File folder = new File(FOLDER_PATH);
            if (!folder.isDirectory()) {//if directory is not created
                folder.mkdirs();//then make directory
            }
            String FOLDER_PATH_EXCEL = getExternalFilesDir("") + "/Go Coaching/Collection Report/Excel";

            File folderExcel = new File(FOLDER_PATH_EXCEL);
            if (!folderExcel.isDirectory()) {//if directory is not created
                folderExcel.mkdirs();//then make directory
            }

            String fileName = "Collection_Report_" + rangeLabel.trim() + "_" + paymentMethod;

            final ProgressDialog what = ProgressDialog.show(CollectionReport.this, "Please Wait...", "generating collection report!", false, false);

            // The progress dialog is dismissed from the worker thread after createCollectionReport
            // returns.
            Runnable r = new Runnable() {
                public void run() {
                    excelExporter.createCollectionReport("Collection", fileName, entries, total);
                    what.dismiss();
                }
            };
            Thread mythread = new Thread(r);
            mythread.start();
        }
    }

    /**
     * Opens a date picker starting at today and writes the chosen date into textv as yyyy-MM-dd,
     * the form the range dialog's OK handler parses. The maximum date is one second before now, so
     * future days cannot be picked while today still can.
     */
    private void showDatePicker(final TextView textv) {
        // Get Current Date
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, hence the +1. For example, day 5 with monthOfYear 2
                // becomes "5-3-" plus the year; it is parsed and reprinted with zero padding as
                // year-03-05.
                String reqDatestr = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
                // Parsing the date
                Date reqDate = null;
                try {
                    reqDate = formatter.parse(reqDatestr);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                String strdate = new SimpleDateFormat("yyyy-MM-dd").format(reqDate);


                textv.setText(strdate);
            }
        }, year, month, day);
        // The maximum date is applied to the picker after show, and the limit still takes effect
        // on the visible calendar.
        datePickerDialog.show();
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
    }

    /**
     * "day" or "range", set by the range dialog's radio group and read by its OK handler to decide
     * which fields to validate.
     */
    String reportBy = "day";

    /**
     * Shows a dialog for either one date or a from/to pair, validates the choice, and then updates
     * filterType, rangeLabel and params before reloading. The dialog cannot be cancelled, so only
     * Cancel or a valid OK closes it.
     */
    private void showRangeDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_collrange);
        dialog.setCancelable(false);

        // The mode is reset to single day on every opening, matching the radio button checked just
        // below.
        reportBy = "day";
        final RadioGroup reportByRg = dialog.findViewById(R.id.rg_reportby);

        RadioButton dayRb = dialog.findViewById(R.id.rb_date);

        // This runs before the change listener is attached, so the listener does not fire; the
        // layout visibilities are set by hand below to match.
        dayRb.setChecked(true);


        final LinearLayout layoutDate = dialog.findViewById(R.id.lldate);
        final LinearLayout layoutFrom = dialog.findViewById(R.id.llfrom);
        final LinearLayout layoutTo = dialog.findViewById(R.id.llto);

        final TextView tvDate = dialog.findViewById(R.id.tv_date);
        final TextView tvFrom = dialog.findViewById(R.id.tv_fromdate);
        final TextView tvTo = dialog.findViewById(R.id.tv_todate);


        layoutDate.setVisibility(View.VISIBLE);
        layoutFrom.setVisibility(View.GONE);
        layoutTo.setVisibility(View.GONE);


        // Switching modes only toggles which date fields are visible; the text already picked in
        // the hidden fields is kept.
        reportByRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id) {
                    case R.id.rb_date:
                        reportBy = "day";
                        layoutDate.setVisibility(View.VISIBLE);
                        layoutFrom.setVisibility(View.GONE);
                        layoutTo.setVisibility(View.GONE);

                        break;

                    case R.id.rb_daterange:
                        reportBy = "range";
                        layoutDate.setVisibility(View.GONE);
                        layoutFrom.setVisibility(View.VISIBLE);
                        layoutTo.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        Button cancle = dialog.findViewById(R.id.btn_cancle);
        Button ok = dialog.findViewById(R.id.btn_ok);

        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(tvDate);

            }
        });
        tvFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(tvFrom);

            }
        });
        tvTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(tvTo);

            }
        });


        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In day mode the chosen yyyy-MM-dd string becomes filterType and is also sent as
                // "date". The label is its "MMM dd, yyyy" form from formatDate.
                if (reportBy.equals("day")) {
                    if (tvDate.getText().toString().trim().equals("")) {
                        Toast.makeText(CollectionReport.this, "Select Date", Toast.LENGTH_SHORT).show();
                    } else {
                        dialog.dismiss();
                        filterType = tvDate.getText().toString().trim();
                        rangeLabel = formatDate(tvDate.getText().toString().trim());

                        params.put("date", filterType);
                        loadReport(filterType, rangeLabel, paymentMethod);
                    }
                } else {
                    if (tvFrom.getText().toString().trim().equals("")) {

                        Toast.makeText(CollectionReport.this, "Select Date From", Toast.LENGTH_SHORT).show();

                    } else if (tvTo.getText().toString().trim().equals("")) {

                        Toast.makeText(CollectionReport.this, "Select Date To", Toast.LENGTH_SHORT).show();

                    } else {
                        // Both strings come from showDatePicker, so they are in the yyyy-MM-dd
                        // form parsed here.
                        fromDate = tvFrom.getText().toString().trim();
                        toDate = tvTo.getText().toString().trim();

                        Date dt1 = null;
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
                        Date dt2 = null;
                        try {
                            dt1 = format2.parse(fromDate);
                            dt2 = format2.parse(toDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Only a strictly earlier start date is accepted. Equal dates are rejected
                        // with a message, so a single day has to be chosen in day mode.
                        if (dt1.before(dt2)) {
                            dialog.dismiss();
                            // The two 10-character dates are joined into one 20-character
                            // filterType, while the dates themselves are also sent separately as
                            // date1 and date2.
                            filterType = fromDate + toDate;
                            rangeLabel = formatDate(fromDate)   + " To " +  formatDate(toDate);
                            params.put("date1", fromDate);
                            params.put("date2", toDate);


                            loadReport(filterType, rangeLabel, paymentMethod);

                        } else if (dt1.equals(dt2)) {

                            Toast.makeText(CollectionReport.this, "Start date and End date should not be same!!!", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(CollectionReport.this, "Start date should be before end date!!!", Toast.LENGTH_SHORT).show();
                        }


                    }

                }
            }
        });
        dialog.show();
        // The dialog window is widened to the full screen width after show, with its height
        // wrapping the content.
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

    }


    /**
     * Starts a new report load. It resets total and entries, shows rlabel, hides the list and
     * error layout, and posts params with the range in "collection". Payment filtering happens
     * here on the client: the server is always sent type "all", and each reply row is kept only if
     * it matches paymentMethod. The reply fills entries and total, sorts them newest first and
     * binds a new adapter. An empty reply clears the labels, and an error shows the result layout
     * with a zero total.
     */
    private void loadReport(final String collection, String rlabel, final String paymentMethod) {
        total = 0.0;
        rangeText.setText(rlabel.trim());
        reportList.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);

        // A new list is used so rows from an earlier load never mix with this one's.
        entries = new ArrayList<>();
        // A new progress dialog is created per load and dismissed by whichever callback runs.
        progressDialog = new ProgressDialog(CollectionReport.this);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
        // All report requests go to this single endpoint; the range and centre are carried in the
        // request parameters.
        String URL_REPORT = "https://api.example/api_v1/coll_range.php";
        params.put("type", "all");
        params.put("collection", collection);
        params.put("muid", muid);
        params.put("coaching_id", gymId);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(URL_REPORT, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                // Parsing json array response
                // loop through each json object
                progressDialog.dismiss();
                reportList.setVisibility(View.VISIBLE);

                // Clearing params after the reply stops custom-range date keys from being sent
                // with a later preset load. For example, after a custom range, choosing Today
                // posts no date1 or date2.
                params = new HashMap<>();
                for (int i = 0; i < response.length(); i++) {

                    CollectionItem e = new CollectionItem();

                    try {

                        JSONObject jsonObject = response.getJSONObject(i);

                        // "All Method" keeps every row. Otherwise a row is kept only when its
                        // payment_method equals paymentMethod exactly, including case.
                        if (paymentMethod.equals("All Method")) {

                            // Several setters hold other JSON fields than their names suggest:
                            // balance holds payment_method, note holds card_no, receiptNo holds
                            // online_payment_method and payMode holds cheque_no. The PDF's Method
                            // column reads them by these same mappings. The entry date is stored
                            // already formatted as "MMM dd, yyyy", which the comparator expects.
                            e.setReserved1(jsonObject.getString("id"));
                            e.setDate(formatDate(jsonObject.getString("entry_date")));
                            e.setReserved2(jsonObject.getString("member_id"));
                            e.setName(jsonObject.getString("member_name"));
                            e.setInvoiceNo(jsonObject.getString("invoice_no"));
                            e.setBalance(jsonObject.getString("payment_method"));
                            e.setPaidAmount(jsonObject.getString("amount"));
                            e.setNote(jsonObject.getString("card_no"));
                            e.setReceiptNo(jsonObject.getString("online_payment_method"));
                            e.setPayMode(jsonObject.getString("cheque_no"));

                            // An empty amount adds nothing to the total, but the row is still
                            // listed.
                            if (!jsonObject.getString("amount").equals("")) {

                                double camount = Double.parseDouble(jsonObject.getString("amount"));
                                total = total + camount;

                            }

                            // The row is added only after every field has been read, so a row
                            // missing any key is dropped by the catch below and never half-filled.
                            entries.add(e);

                        } else {
                            if (jsonObject.getString("payment_method").equals(paymentMethod)) {

                                e.setReserved1(jsonObject.getString("id"));
                                e.setDate(formatDate(jsonObject.getString("entry_date")));
                                e.setReserved2(jsonObject.getString("member_id"));
                                e.setName(jsonObject.getString("member_name"));
                                e.setInvoiceNo(jsonObject.getString("invoice_no"));
                                e.setBalance(jsonObject.getString("payment_method"));
                                e.setPaidAmount(jsonObject.getString("amount"));
                                e.setNote(jsonObject.getString("card_no"));
                                e.setReceiptNo(jsonObject.getString("online_payment_method"));
                                e.setPayMode(jsonObject.getString("cheque_no"));

                                if (!jsonObject.getString("amount").equals("")) {

                                    double camount = Double.parseDouble(jsonObject.getString("amount"));
                                    total = total + camount;

                                }

                                entries.add(e);

                            }

                        }


                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                }

                if (entries.size() != 0) {
                    // Sorting here fixes the order the list, the Excel file and the PDF all use,
                    // and the PDF's "Total" span logic relies on it.
                    java.util.Collections.sort(entries, byDateComparator);

                    adapter = new CollectionAdapter(entries);
                    reportList.setAdapter(adapter);

                    // The total is printed with Double's default text form. For example, 1500 +
                    // 250.5 gives "(₹1750.5)", and a whole sum such as 1500 shows as "(₹1500.0)".
                    String s = "(\u20b9" + total + ")";
                    totalAmountText.setText(s.trim());

                } else {
                    // With no matching rows the range and total labels are blanked and the list
                    // hidden, while the result layout stays hidden.
                    rangeText.setText("");
                    totalAmountText.setText("");

                    reportList.setVisibility(View.GONE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure entries is still the empty list created at the start of this load, so
                // both export buttons do nothing until a later load succeeds.
                progressDialog.dismiss();
                params = new HashMap<>();


                resultLayout.setVisibility(View.VISIBLE);
                totalAmountText.setText("(\u20b9 0)");

            }
        },params);
        // A load still pending from the filter chosen before is cancelled, so its reply never
        // lands in this list or total.
        jsonArrayRequest.setTag(this);
        requestQueue.get().cancelAll(this);
        requestQueue.get().add(jsonArrayRequest);

    }

    // Orders entries by date, newest first
    public static Comparator<CollectionItem> byDateComparator = new Comparator<CollectionItem>() {
        // One formatter instance is shared by all comparisons and parses the "MMM dd, yyyy" form
        // that formatDate produces for each entry.
        SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy");

        @Override
        public int compare(CollectionItem o1, CollectionItem o2) {
            Date date1 = null, date2 = null;
            try {
                date1 = format.parse(o1.getDate());
                date2 = format.parse(o2.getDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Returning -1 when o1's time is later puts later dates first. Equal dates return 0,
            // and Collections.sort keeps such rows in their reply order.
            if(date2.getTime() < date1.getTime()){
                return -1;
            }
            else if(date2.getTime() == date1.getTime()){
                return 0;

            } else{
                return 1;
            }

        }
    };


    /**
     * Converts a yyyy-MM-dd string to "MMM dd, yyyy", with the month abbreviation in the default
     * locale. For example, a date ending -03-05 becomes "Mar 05, " followed by the year. If
     * parsing fails, the stack trace is printed and null is returned.
     */
    public String formatDate(String stDate) {

        String requiredString = null;

        //SimpleDateFormat to order the date

        SimpleDateFormat ifmt = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat ofmt = new SimpleDateFormat("MMM dd, yyyy");

        //handling exceptions
        try {
            requiredString = ofmt.format(ifmt.parse(stDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return requiredString;

    }

    /**
     * Writes the current entries and total to an A4 PDF in pdfDir. The page has a nested header
     * table and a six-column table of rows with a total line, followed by an intent to share the
     * file. The method is called from a worker thread, so everything touching views or starting
     * activities is posted to the UI thread at the end. An existing file with the same name is
     * overwritten by the FileOutputStream.
     */
    public void exportPdf() throws FileNotFoundException,
            DocumentException {
        try {
            // Uses the same naming scheme as the Excel export with ".pdf" added, so the same range
            // and method always produce the same file name.
            String pdfName = "Collection_Report_" + rangeLabel.trim() + "_" + paymentMethod + ".pdf";

            BaseColor cHeader = WebColors.getRGBColor("#e0e0e0");
            BaseColor cWhite = WebColors.getRGBColor("#FFFFFF");
            BaseColor cBorder = WebColors.getRGBColor("#E0E0E0");

            Document document = new Document(PageSize.A4, 10f, 10f, 10f, 10f);

            // The font comes from the app's assets with Unicode (Identity-H) encoding and is
            // embedded in the PDF. Most text uses it, while the row and column-heading cells use
            // the built-in Times Roman.
            BaseFont baseFont = BaseFont.createFont("assets/fonts/arimoregular.ttf", BaseFont.IDENTITY_H, true);


            pdfFile = new File(pdfDir, pdfName);
            // PdfWriter must be attached before document.open, and document.close in the finally
            // block below finishes writing the file.
            PdfWriter.getInstance(document, new FileOutputStream(pdfFile));

            //open the document for writing
            document.open();
            // Two equal columns: a blank full-width first row, then the centre name on the left
            // and the title on the right, then a right-aligned subtitle row.
            PdfPTable tableHeaders = new PdfPTable(2);
            tableHeaders.setWidthPercentage(100);
            tableHeaders.setWidths(new float[]{50, 50});
            tableHeaders.setSpacingBefore(0f);

            tableHeaders.setSpacingAfter(0f);

            PdfPCell celltable = new PdfPCell();
            celltable.setColspan(2);
            celltable.setBorder(Rectangle.NO_BORDER);
            tableHeaders.addCell(celltable);

            try {
                Font fontTitle = new Font(baseFont, 24, Font.BOLD, BaseColor.BLACK);
                Font fontSubTitle = new Font(baseFont, 16, Font.BOLD, BaseColor.BLACK);
                Font fontBodyCenter = new Font(baseFont, 12, Font.NORMAL, BaseColor.BLACK);
                Font fontRange = new Font(baseFont, 13, Font.BOLD, BaseColor.DARK_GRAY);
                Font fontDOB = new Font(baseFont, 12, Font.BOLD, BaseColor.BLACK);
                Font fontBody = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.NORMAL, BaseColor.BLACK);
                Font fontBodySmall = new Font(baseFont, 10, Font.NORMAL, BaseColor.BLACK);
                Font fontBodySmallB = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.BOLD, BaseColor.BLACK);
                PdfPCell center = new PdfPCell();
                center.setPaddingBottom(8f);
                center.setBorder(Rectangle.NO_BORDER);

                Paragraph paraInv = new Paragraph(gymName, fontTitle);
                paraInv.setAlignment(Paragraph.ALIGN_LEFT);
                center.addElement(paraInv);
                tableHeaders.addCell(center);

                PdfPCell right = new PdfPCell();
                right.setPaddingBottom(8f);
                right.setBorder(Rectangle.NO_BORDER);
                Paragraph paraInv1 = new Paragraph("Collection Report", fontTitle);
                paraInv1.setAlignment(Paragraph.ALIGN_RIGHT);
                right.addElement(paraInv1);

                tableHeaders.addCell(right);
                // For the "Total" label the header shows the span of the list instead of a label.
                // Entries are sorted newest first, so the first entry gives the end date and the
                // last gives the start. With 3 entries indx runs 2, 3, 4: indx 2 sets end and 4 -
                // 1 == 3 sets start. With a single entry both checks match, so start and end are
                // the same date.
                if (rangeLabel.trim().equals("Total")) {
                    String start = "";
                    String end = "";
                    int size = 1;
                    for (CollectionItem e : entries) {
                        size++;
                        int indx = size;
                        if (indx - 2 == 0) {
                            end = e.getDate();
                        }
                        if (indx - 1 == entries.size()) {
                            start = e.getDate();
                        }
                    }
                    // The subtitle for the "Total" label shows the span of the entries. With no
                    // entries start and end stay empty, but the export buttons only run when the
                    // list has rows.
                    center = new PdfPCell();
                    center.setColspan(3);
                    center.setPaddingBottom(15f);
                    center.setBorder(Rectangle.NO_BORDER);
                    paraInv = new Paragraph("(" + start + " to " + end + ")", fontSubTitle);
                    paraInv.setAlignment(Paragraph.ALIGN_RIGHT);
                    center.addElement(paraInv);
                    tableHeaders.addCell(center);

                } else {
                    center = new PdfPCell();
                    center.setColspan(3);
                    center.setPaddingBottom(15f);
                    center.setBorder(Rectangle.NO_BORDER);
                    paraInv = new Paragraph("(" + rangeLabel.trim() + ")", fontSubTitle);
                    paraInv.setAlignment(Paragraph.ALIGN_RIGHT);
                    center.addElement(paraInv);
                    tableHeaders.addCell(center);

                }


                // The header table is wrapped in a one-column table, and that wrapper becomes the
                // first full-width row of the report table.
                PdfPTable tableHeaders1 = new PdfPTable(1);
                tableHeaders1.setWidthPercentage(100);
                tableHeaders1.setSpacingBefore(0f);

                tableHeaders1.setSpacingAfter(0f);

                PdfPCell celltable1 = new PdfPCell();
                celltable1.setColspan(1);
                celltable1.setBorder(Rectangle.NO_BORDER);
                celltable1.addElement(tableHeaders);

                tableHeaders1.addCell(celltable1);


                // The relative widths sum to 100, so S No., Name, Date, INV No., Method and Amount
                // take 6, 29, 19, 15, 16 and 15 percent of the table.
                PdfPTable tableReport = new PdfPTable(6);
                tableReport.setWidths(new float[]{6, 29, 19, 15, 16, 15});
                tableReport.setSpacingBefore(0f);

                tableReport.setSpacingAfter(0f);
                celltable = new PdfPCell();
                celltable.setColspan(6);
                celltable.setBorder(Rectangle.NO_BORDER);
                celltable.addElement(tableHeaders1);
                tableReport.addCell(celltable);

                PdfPTable tableFooter = new PdfPTable(1);
                tableFooter.setWidthPercentage(100);
                tableFooter.setSpacingBefore(0f);
                tableFooter.setSpacingAfter(0f);

                celltable1 = new PdfPCell();
                celltable1.setColspan(1);
                celltable1.setBorder(Rectangle.NO_BORDER);
                celltable1.addElement(tableHeaders);

                tableHeaders1.addCell(celltable1);

                PdfPTable table00 = new PdfPTable(6);
                table00.setWidths(new float[]{6, 29, 19, 15, 16, 15});
                table00.setSpacingBefore(0f);

                table00.setSpacingAfter(0f);
                celltable1 = new PdfPCell();
                celltable1.setColspan(4);
                celltable1.setBorder(Rectangle.NO_BORDER);
                celltable1.addElement(tableFooter);
                table00.addCell(celltable1);

                PdfPCell hcell2;
                PdfPCell hcell1;
                hcell1 = new PdfPCell();
                hcell1.setBorder(Rectangle.BOX);
                hcell1.setBorderColor(cBorder);
                // Each heading cell has the grey background, and the amount heading is
                // right-aligned to line up with the amounts below.
                hcell2 = new PdfPCell(new Phrase("S No.", fontBodySmallB));
                hcell2.setBackgroundColor(cHeader);
                hcell2.setVerticalAlignment(Rectangle.ALIGN_MIDDLE);
                hcell2.setHorizontalAlignment(Rectangle.ALIGN_MIDDLE);
                hcell2.setPaddingBottom(8f);
                hcell2.setPaddingLeft(5f);
                tableReport.addCell(hcell2);

                hcell1 = new PdfPCell();
                hcell1.setBorder(Rectangle.BOX);
                hcell1.setBorderColor(cBorder);
                hcell2 = new PdfPCell(new Phrase("Name", fontBodySmallB));
                hcell2.setBackgroundColor(cHeader);
                hcell2.setVerticalAlignment(Rectangle.ALIGN_MIDDLE);
                hcell2.setHorizontalAlignment(Rectangle.ALIGN_MIDDLE);
                hcell2.setPaddingBottom(8f);
                hcell2.setPaddingLeft(5f);
                tableReport.addCell(hcell2);

                hcell1 = new PdfPCell();
                hcell1.setBorder(Rectangle.BOX);
                hcell1.setBorderColor(cBorder);
                hcell2 = new PdfPCell(new Phrase("Date", fontBodySmallB));
                hcell2.setBackgroundColor(cHeader);
                hcell2.setVerticalAlignment(Rectangle.ALIGN_MIDDLE);
                hcell2.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                hcell2.setPaddingBottom(8f);
                hcell2.setPaddingLeft(5f);
                tableReport.addCell(hcell2);

                hcell1 = new PdfPCell();
                hcell1.setBorder(Rectangle.BOX);
                hcell1.setBorderColor(cBorder);
                hcell2 = new PdfPCell(new Phrase("INV No.", fontBodySmallB));
                hcell2.setBackgroundColor(cHeader);
                hcell2.setVerticalAlignment(Rectangle.ALIGN_MIDDLE);
                hcell2.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                hcell2.setPaddingBottom(8f);
                hcell2.setPaddingLeft(5f);
                tableReport.addCell(hcell2);

                hcell1 = new PdfPCell();
                hcell1.setBorder(Rectangle.BOX);
                hcell1.setBorderColor(cBorder);
                hcell2 = new PdfPCell(new Phrase("Method", fontBodySmallB));
                hcell2.setBackgroundColor(cHeader);
                hcell2.setVerticalAlignment(Rectangle.ALIGN_MIDDLE);
                hcell2.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                hcell2.setPaddingBottom(8f);
                hcell2.setPaddingLeft(5f);
                tableReport.addCell(hcell2);

                hcell1 = new PdfPCell();
                hcell1.setBorder(Rectangle.BOX);
                hcell1.setBorderColor(cBorder);
                hcell2 = new PdfPCell(new Phrase("Amount", fontBodySmallB));
                hcell2.setBackgroundColor(cHeader);
                hcell2.setVerticalAlignment(Rectangle.ALIGN_MIDDLE);
                hcell2.setHorizontalAlignment(Rectangle.ALIGN_RIGHT);
                hcell2.setPaddingBottom(8f);
                hcell2.setPaddingRight(8f);
                tableReport.addCell(hcell2);

                // Serial numbers start at 1 and follow the newest-first order of entries, so "1."
                // is the latest collection.
                int sn = 0;

                //now add all the columns & rows as per requirement
                for (CollectionItem e : entries) {
                    sn++;
                    hcell1 = new PdfPCell();
                    hcell1.setBorder(Rectangle.BOX);
                    hcell1.setBorderColor(cBorder);
                    hcell2 = new PdfPCell(new Phrase(sn + ".", fontBody));
                    hcell2.setBackgroundColor(cWhite);
                    hcell2.setVerticalAlignment(Rectangle.ALIGN_MIDDLE);
                    hcell2.setHorizontalAlignment(Rectangle.ALIGN_MIDDLE);
                    hcell2.setPaddingBottom(8f);
                    hcell2.setPaddingLeft(5f);
                    tableReport.addCell(hcell2);

                    hcell1 = new PdfPCell();
                    hcell1.setBorder(Rectangle.BOX);
                    hcell1.setBorderColor(cBorder);
                    hcell2 = new PdfPCell(new Phrase(e.getName(), fontBody));
                    hcell2.setBackgroundColor(cWhite);
                    hcell2.setVerticalAlignment(Rectangle.ALIGN_MIDDLE);
                    hcell2.setHorizontalAlignment(Rectangle.ALIGN_MIDDLE);
                    hcell2.setPaddingBottom(8f);
                    hcell2.setPaddingLeft(5f);
                    tableReport.addCell(hcell2);

                    hcell1 = new PdfPCell();
                    hcell1.setBorder(Rectangle.BOX);
                    hcell1.setBorderColor(cBorder);
                    hcell2 = new PdfPCell(new Phrase(e.getDate(), fontBody));
                    hcell2.setBackgroundColor(cWhite);
                    hcell2.setVerticalAlignment(Rectangle.ALIGN_MIDDLE);
                    hcell2.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                    hcell2.setPaddingBottom(8f);
                    hcell2.setPaddingLeft(5f);
                    tableReport.addCell(hcell2);

                    hcell1 = new PdfPCell();
                    hcell1.setBorder(Rectangle.BOX);
                    hcell1.setBorderColor(cBorder);
                    hcell2 = new PdfPCell(new Phrase(e.getInvoiceNo(), fontBody));
                    hcell2.setBackgroundColor(cWhite);
                    hcell2.setVerticalAlignment(Rectangle.ALIGN_MIDDLE);
                    hcell2.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                    hcell2.setPaddingBottom(8f);
                    hcell2.setPaddingLeft(5f);
                    tableReport.addCell(hcell2);

                    // The Method column depends on payment_method held in balance. Online payments
                    // show the stored online method, cheques show "Cheque - " plus the cheque
                    // number, and cards show "Card - " plus the card number. Any other method,
                    // such as "Cash", shows the method text itself.
                    switch (e.getBalance()) {
                        case "Online Payment":
                            hcell1 = new PdfPCell();
                            hcell1.setBorder(Rectangle.BOX);
                            hcell1.setBorderColor(cBorder);
                            hcell2 = new PdfPCell(new Phrase(e.getReceiptNo(), fontBody));
                            hcell2.setBackgroundColor(cWhite);
                            hcell2.setVerticalAlignment(Rectangle.ALIGN_MIDDLE);
                            hcell2.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                            hcell2.setPaddingBottom(8f);
                            hcell2.setPaddingLeft(5f);
                            tableReport.addCell(hcell2);
                            break;
                        case "Cheque":
                            hcell1 = new PdfPCell();
                            hcell1.setBorder(Rectangle.BOX);
                            hcell1.setBorderColor(cBorder);
                            hcell2 = new PdfPCell(new Phrase("Cheque - " + e.getPayMode(), fontBody));
                            hcell2.setBackgroundColor(cWhite);
                            hcell2.setVerticalAlignment(Rectangle.ALIGN_MIDDLE);
                            hcell2.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                            hcell2.setPaddingBottom(8f);
                            hcell2.setPaddingLeft(5f);
                            tableReport.addCell(hcell2);
                            break;
                        case "Card Payment":
                            hcell1 = new PdfPCell();
                            hcell1.setBorder(Rectangle.BOX);
                            hcell1.setBorderColor(cBorder);
                            hcell2 = new PdfPCell(new Phrase("Card - " + e.getNote(), fontBody));
                            hcell2.setBackgroundColor(cWhite);
                            hcell2.setVerticalAlignment(Rectangle.ALIGN_MIDDLE);
                            hcell2.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                            hcell2.setPaddingBottom(8f);
                            hcell2.setPaddingLeft(5f);
                            tableReport.addCell(hcell2);
                            break;
                        default:
                            hcell1 = new PdfPCell();
                            hcell1.setBorder(Rectangle.BOX);
                            hcell1.setBorderColor(cBorder);
                            hcell2 = new PdfPCell(new Phrase(e.getBalance(), fontBody));
                            hcell2.setBackgroundColor(cWhite);
                            hcell2.setVerticalAlignment(Rectangle.ALIGN_MIDDLE);
                            hcell2.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                            hcell2.setPaddingBottom(8f);
                            hcell2.setPaddingLeft(5f);
                            tableReport.addCell(hcell2);
                            break;
                    }

                    hcell1 = new PdfPCell();
                    hcell1.setBorder(Rectangle.BOX);
                    hcell1.setBorderColor(cBorder);
                    // The amount is printed exactly as the server sent it, while the total row
                    // below uses the summed Double.
                    hcell2 = new PdfPCell(new Phrase(e.getPaidAmount(), fontBody));
                    hcell2.setBackgroundColor(cWhite);
                    hcell2.setVerticalAlignment(Rectangle.ALIGN_MIDDLE);
                    hcell2.setHorizontalAlignment(Rectangle.ALIGN_RIGHT);
                    hcell2.setPaddingBottom(8f);
                    hcell2.setPaddingRight(8f);
                    tableReport.addCell(hcell2);

                }


                hcell1 = new PdfPCell();
                hcell1.setBorder(Rectangle.NO_BORDER);
                hcell1.setBorderColor(cBorder);
                // The label spans 4 columns and the amount spans 2, so the total line fills
                // exactly one six-column row.
                hcell2 = new PdfPCell(new Phrase("Total", fontRange));
                hcell2.setColspan(4);
                hcell2.setBackgroundColor(cWhite);
                hcell2.setPaddingBottom(8f);
                hcell2.setPaddingRight(5f);
                hcell2.setVerticalAlignment(Rectangle.ALIGN_MIDDLE);
                hcell2.setHorizontalAlignment(Rectangle.ALIGN_CENTER);
                tableReport.addCell(hcell2);
                hcell1 = new PdfPCell();
                hcell1.setBorder(Rectangle.NO_BORDER);
                hcell1.setBorderColor(cBorder);
                hcell2 = new PdfPCell(new Phrase("\u20b9 " + total, fontRange));
                hcell2.setColspan(2);
                hcell2.setBackgroundColor(cWhite);
                hcell2.setPaddingBottom(8f);
                hcell2.setPaddingRight(8f);
                hcell2.setVerticalAlignment(Rectangle.ALIGN_MIDDLE);
                hcell2.setHorizontalAlignment(Rectangle.ALIGN_RIGHT);
                tableReport.addCell(hcell2);

                //finally add the table to pdf document
                tableReport.setTotalWidth(PageSize.A4.getWidth() - 50);
                tableReport.setLockedWidth(true);
                document.add(tableReport);


                // The toast and startActivity must run on the UI thread, so they are posted from
                // the worker thread here.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        AddStudent.showToast(CollectionReport.this, "Share Collection Report", "s");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            try {
                                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                                m.invoke(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());


                        try {
                            String path = pdfFile.getPath();
                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.setType("application/pdf");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                Uri photoURI = FileProvider.getUriForFile(CollectionReport.this, "com.fenbevex.gocoaching.fileProvider", pdfFile);
                                emailIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                            } else {
                                emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
                            }
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "GoCoaching");
                            startActivity(emailIntent);
                        } catch (ActivityNotFoundException e) {

                        }
                    }
                });
            } catch (DocumentException de) {
                // Errors while building the tables are logged or printed here, and the finally
                // block still closes the document so the file is finished.
                Log.e("PDFCreator", "DocumentException:" + de);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                document.close();
            }


        } catch (Exception e) {
            // Failures before the document opens, such as a missing font asset or an unopenable
            // output file, are caught here and only printed. As a result, the caller's catch
            // blocks for the declared exceptions receive nothing from this method.
            e.printStackTrace();
        }
    }



}
