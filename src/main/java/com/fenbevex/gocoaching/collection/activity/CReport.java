/*
 * Shows the collection entries for one month at the selected coaching center. onCreate reads the
 * session's muid and the selected gymId from SharedPreferences, and takes the month name, year and
 * total from the launching Intent. It shows the total and converts the month name into the
 * two-digit month the request needs. fetchMembers then sends these values with type memberdetails,
 * turns each returned JSON object into a CollectionItem and hands the list to a new
 * CollectionAdapter. A failed request hides the list and shows an error toast, and both back and
 * the up arrow finish the activity.
 */
package com.fenbevex.gocoaching.collection.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.collection.CollectionAdapter;
import com.fenbevex.gocoaching.collection.CollectionItem;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.student.activity.AddStudent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CReport extends AppCompatActivity {
    /**
     * Month name from the "month" extra; it is shown in the heading and mapped to the two-digit
     * month in onCreate.
     */
    String monthName = "";
    /**
     * Total collected, from the "collertion" extra, shown after "Rs.".
     */
    String collection ="";
    String year = "";
    RecyclerView reportList;
    /**
     * Rows for the adapter; fetchMembers replaces it with a new list on each call.
     */
    List<CollectionItem> entries;
    /**
     * muid and gymId come from SharedPreferences; month is the two-digit form set in onCreate and
     * is null until then.
     */
    String muid ,gymId, month;
    ProgressDialog progressDialog;
    CollectionAdapter adapter;
    TextView monthText, collectionText ;
    /**
     * Created when the field is initialised, with this activity; the request in this file is added
     * to the queue its get() returns.
     */
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);
    /**
     * The order of steps matters: month and year must be set before fetchMembers runs, because the
     * request params are built from these fields at call time.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this,"");
        setContentView(R.layout.a_c_report);
        Objects.requireNonNull(getSupportActionBar()).setTitle("Collection Report");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        SharedPreferences classData = getSharedPreferences("appSession", MODE_PRIVATE);
        classData.getString("uid","");
        muid = classData.getString("muid","");
        classData.getString("permission","");

        SharedPreferences gymData = getSharedPreferences("selectedGym", MODE_PRIVATE);
        gymId = gymData.getString("gymId","");
        gymData.getString("gymName","");

        monthText = findViewById(R.id.tv_month);
        collectionText = findViewById(R.id.tv_collection);

        // getStringExtra returns null when an extra is absent, and the switch below needs a
        // non-null month name.
        monthName = getIntent().getStringExtra("month");
        year = getIntent().getStringExtra("year");
        collection = getIntent().getStringExtra("collertion");

        monthText.setText(monthName+" Collection :");
        collectionText.setText("Rs."+collection);

        // The API expects the month as a two-digit number
        switch (monthName){
            // Only the twelve full English names match, and the match is case-sensitive. For
            // example, "March" gives "03", while "march" or "Mar" leaves month null.
            case "January" :
                month = "01";
                break;
            case "February" :
                month = "02";
                break;
            case "March" :
                month = "03";
                break;
            case "April" :
                month = "04";
                break;
            case "May" :
                month = "05";
                break;
            case "June" :
                month = "06";
                break;
            case "July" :
                month = "07";
                break;
            case "August" :
                month = "08";
                break;
            case "September" :
                month = "09";
                break;
            case "October" :
                month = "10";
                break;
            case "November" :
                month = "11";
                break;
            case "December" :
                month = "12";
                break;

        }

        reportList = findViewById(R.id.rv_c_report);
        reportList.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext(),  RecyclerView.VERTICAL,false);
        reportList.setLayoutManager(layoutManager);

        fetchMembers();

    }

    private void fetchMembers() {

        // A fresh list means a repeat call does not add to rows from an earlier response.
        entries = new ArrayList<>();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        // The dialog stays up until one of the two listeners dismisses it.
        progressDialog.show();
        String url = "https://api.example/api_v1/coll_all.php";
        // All five values go to the helper JsonArrayRequest; muid and coaching_id are empty
        // strings when the preferences lack them.
        Map<String, String> params = new HashMap<String, String>();
        params.put("muid",muid);
        params.put("coaching_id",gymId);
        params.put("month",month);
        params.put("year",year);
        params.put("type","memberdetails");
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                progressDialog.dismiss();
                for (int i = 0; i < response.length(); i++) {
                    CollectionItem collection =new CollectionItem();
                    // If a key is missing, getString throws and the remaining fields are skipped.
                    // The partly filled item is still added below, so a bad object becomes a row
                    // with unset fields instead of being dropped.
                    try {
                        JSONObject classObj = response.getJSONObject(i);
                        collection.setId(classObj.getString("id"));
                        collection.setEntryDate(classObj.getString("entry_date"));
                        collection.setMemberName(classObj.getString("member_name"));
                        collection.setInvoiceNo(classObj.getString("invoice_no"));
                        collection.setAmount(classObj.getString("amount"));
                        collection.setPaymentMethod(classObj.getString("payment_method"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    entries.add(collection);
                }
                // A new adapter is attached for each response instead of notifying an existing
                // one.
                adapter = new CollectionAdapter(entries);
                reportList.setAdapter(adapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                // Any error hides the list entirely, so it stays hidden until the activity is
                // opened again.
                reportList.setVisibility(View.GONE);
                AddStudent.showToast(CReport.this, "No data Found", "e");
            }
        }, params);
        // getCurrentTimeout gives Volley a 500000 ms timeout, and retry rethrows the error at
        // once. No retry is made, and the first failure goes straight to the error listener.
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }
            @Override
            public int getCurrentTimeout() {
                return 500000;
            }
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        requestQueue.get().add(jsonArrayRequest);

    }

    @Override
    public void onBackPressed() {
        // Back ends this activity instead of opening a fixed screen.
        finish();
    }
    @Override
    public boolean onSupportNavigateUp() {
        // Routes the action bar's up arrow through onBackPressed, so both end the activity the
        // same way.
        onBackPressed();
        return true;
    }
}
