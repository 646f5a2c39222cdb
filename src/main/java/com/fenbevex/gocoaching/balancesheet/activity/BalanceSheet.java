/*
 * onCreate reads the user and centre ids from shared preferences, then loads the all-time period.
 * Each menu pick reloads through loadBalanceSheet, whose callbacks replace entries and balance and
 * then call showEntries. showEntries rebuilds the adapter and switches the list, the empty text
 * and the Excel button. The export reads entries, balance and rangeLabel at click time.
 */
package com.fenbevex.gocoaching.balancesheet.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.export.ExcelExporter;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.report.BalanceSheetAdapter;
import com.fenbevex.gocoaching.report.BalanceSheetItem;
import com.fenbevex.gocoaching.student.activity.AddStudent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Balance sheet of the selected coaching centre for a period (MainActivity drawer
 * nav_balancesheet): every credit (collection) and debit (expense) entry with its date and detail,
 * and the balance, credits minus debits. The option menu picks the period; the Excel button shares
 * the shown entries through ExcelExporter.createBalanceSheet.
 *
 * Backend: balance_sheet.php, POST muid, coaching_id and balance = all | today | 7days | month |
 * year; the reply is a JSON array of {date (yyyy-MM-dd), detail, amount, type ("credit" or
 * "debit")}.
 */
public class BalanceSheet extends AppCompatActivity {

    RecyclerView entryList;
    TextView rangeText;
    TextView balanceText;
    TextView emptyText;
    TextView excelButton;

    List<BalanceSheetItem> entries = new ArrayList<>();
    BalanceSheetAdapter adapter;
    ExcelExporter excelExporter;
    ProgressDialog progressDialog;
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    /**
     * Both ids are empty strings when nothing is saved, and they are sent as they are.
     */
    String muid;
    String gymId;
    /** One of all, today, 7days, month, year. */
    String filterType = "all";
    /** Shown above the list and used in the export file name. */
    String rangeLabel = "Total";
    /** Credits minus debits of the shown entries, as text. */
    String balance = "0.0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated views pick up its attributes.
        ThemeUtils.applyTheme(this, "");
        setContentView(R.layout.a_balance_sheet);
        // requireNonNull throws if the theme has no action bar; the next two lines rely on it
        // being there.
        Objects.requireNonNull(getSupportActionBar()).setTitle("Balance Sheet");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        excelExporter = new ExcelExporter(BalanceSheet.this);

        SharedPreferences pref = getSharedPreferences("appSession", MODE_PRIVATE);
        muid = pref.getString("muid", "");
        SharedPreferences preferences = getSharedPreferences("selectedGym", MODE_PRIVATE);
        gymId = preferences.getString("gymId", "");

        rangeText = findViewById(R.id.tv_bs_range);
        balanceText = findViewById(R.id.tv_bs_balance);
        emptyText = findViewById(R.id.tv_bs_empty);
        excelButton = findViewById(R.id.tv_bs_excel);
        emptyText.setVisibility(View.GONE);

        entryList = findViewById(R.id.rv_balance_sheet);
        entryList.setNestedScrollingEnabled(false);
        entryList.setLayoutManager(new LinearLayoutManager(getBaseContext(), RecyclerView.VERTICAL, false));

        excelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                // Nothing is exported while the list is empty.
                if (entries.size() > 0) {
                    exportExcel();
                }
            }
        });

        // The first load uses the field defaults, all and Total.
        loadBalanceSheet(filterType, rangeLabel);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_balance_sheet, menu);
        return true;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each period item reloads the sheet and home finishes the screen; true is returned for
        // every item, including unknown ones.
        switch (item.getItemId()) {
            case R.id.menu_today:
                loadBalanceSheet("today", "Today");
                break;
            case R.id.menu_week:
                loadBalanceSheet("7days", "This Week");
                break;
            case R.id.menu_month:
                loadBalanceSheet("month", "This Month");
                break;
            case R.id.menu_year:
                loadBalanceSheet("year", "This Year");
                break;
            case R.id.menu_all:
                loadBalanceSheet("all", "Total");
                break;
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Fetches the entries of one period and shows them with the balance. An empty reply shows the
     * empty text; a failed request shows it too, with a toast.
     */
    private void loadBalanceSheet(final String type, final String label) {
        filterType = type;
        rangeLabel = label;
        rangeText.setText(label);
        // A new dialog is made for each load; it cannot be cancelled, so no other period can be
        // picked until the response or the error dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("muid", muid);
        params.put("coaching_id", gymId);
        // The balance parameter carries the period key, e.g. 7days for This Week.
        params.put("balance", type);

        JsonArrayRequest request = new JsonArrayRequest("https://www.tutorhub.example/api_v1/balance_sheet.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        progressDialog.dismiss();
                        // A new list replaces the old one instead of clearing it, so a list
                        // already handed to an export thread keeps its rows.
                        entries = new ArrayList<>();
                        double total = 0.0;
                        for (int i = 0; i < response.length(); i++) {
                            // A row missing a field, or with an amount that is not a number, is
                            // skipped.
                            try {
                                JSONObject row = response.getJSONObject(i);
                                BalanceSheetItem item = new BalanceSheetItem();
                                item.setDate(row.getString("date"));
                                item.setDetail(row.getString("detail"));
                                item.setAmount(row.getString("amount"));
                                item.setType(row.getString("type"));
                                // The amount is parsed before the row is added, so a row with a
                                // bad amount leaves both the list and the total untouched.
                                double amount = Double.parseDouble(item.getAmount());
                                // Any type other than credit, ignoring case, counts as a debit;
                                // e.g. credit 500, debit 200 and credit 50 give 350.0.
                                total += item.getType().equalsIgnoreCase("credit") ? amount : -amount;
                                entries.add(item);
                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        // No rounding is applied: 0.1 plus 0.2 shows as 0.30000000000000004, and
                        // ten million shows as 1.0E7.
                        balance = String.valueOf(total);
                        showEntries();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // A failure also clears the previous period's rows, so an old list is
                        // never shown under a new label.
                        entries = new ArrayList<>();
                        balance = "0.0";
                        showEntries();
                        AddStudent.showToast(BalanceSheet.this, "Something Went Wrong", "w");
                    }
                }, params);
        requestQueue.get().add(request);
    }

    private void showEntries() {
        // A new adapter is built on every load instead of the old one being updated.
        adapter = new BalanceSheetAdapter(entries);
        entryList.setAdapter(adapter);
        balanceText.setText("Balance: \u20B9" + balance);
        if (entries.isEmpty()) {
            entryList.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            excelButton.setVisibility(View.GONE);
        } else {
            entryList.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            excelButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes the shown entries and balance to Go Coaching/Balance Sheet/Excel/Balance_Sheet_<label>.xls
     * off the main thread, then offers to share it.
     */
    private void exportExcel() {
        File folderExcel = new File(getExternalFilesDir("") + "/Go Coaching/Balance Sheet/Excel");
        if (!folderExcel.isDirectory()) {
            folderExcel.mkdirs();
        }
        // E.g. the label This Week gives Balance_Sheet_This Week; trim removes only the outer
        // spaces.
        final String fileName = "Balance_Sheet_" + rangeLabel.trim();
        // The current list and balance are captured here, so a later reload, which assigns new
        // objects, does not change what this export writes.
        final List<BalanceSheetItem> shown = entries;
        final String shownBalance = balance;
        final ProgressDialog what = ProgressDialog.show(BalanceSheet.this, "Please Wait...", "generating balance sheet!", false, false);
        new Thread(new Runnable() {
            public void run() {
                excelExporter.createBalanceSheet("Balance Sheet", fileName, shown, shownBalance);
                what.dismiss();
            }
        }).start();
    }
}
