/*
 * Screen that lists the selected coaching's taxes and deletes them. loadTaxes fetches the list and
 * builds a TaxListAdapter with this activity as its delete listener. onDelete asks for
 * confirmation, deleteTax posts the id and then calls loadTaxes again. The options menu shows an
 * add item only when a permission segment allows it, and that item opens AddTax after a one-second
 * wait dialog. Session ids come from the "appSession" and "selectedGym" preferences.
 */
package com.fenbevex.gocoaching.taxmgt.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.material.snackbar.Snackbar;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.tax.adapter.TaxItem;
import com.fenbevex.gocoaching.tax.adapter.TaxListAdapter;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.student.activity.AddStudent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaxManagment extends AppCompatActivity implements TaxListAdapter.TaxDeleteListener {

    /**
     * Here logBy is segment 6 of the permission string and only controls the menu. The delete
     * request sends uid as log_by.
     */
    String muid, uid, permission, logBy, gymId;
    RecyclerView recyclerView;
    TaxListAdapter adapter;
    List<TaxItem> taxList;
    LinearLayout mainLayout;
    ProgressDialog progressDialog;

    /**
     * Sends the id under "delete" to the same endpoint AddTax uses for updates, where AddTax sends
     * "edit" instead.
     */
    private void deleteTax(final String id) {

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Deleting...");
        progressDialog.show();

        String deleteUrl = "https://www.backend.example/api_v1/update_tax.php";
        final StringRequest deleteRequest = new StringRequest(Request.Method.POST, deleteUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JsonHolder jsonHolder = new JsonHolder(response);
                        JSONObject resultObject = jsonHolder.parseJson();
                        try {
                            String errorCheck = resultObject.getString("error");
                            if (errorCheck.equals("false")) {
                                AddStudent.showToast(TaxManagment.this, resultObject.getString("msg"), "s");
                                // On success the whole list is fetched again instead of removing
                                // the row locally.
                                TaxManagment.this.loadTaxes();
                            } else {
                                String errorMsg = resultObject.getString("msg");
                                Snackbar.make(mainLayout, errorMsg, Snackbar.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A malformed reply still triggers a reload, so the list shows what
                            // the server now holds.
                            progressDialog.dismiss();
                            e.printStackTrace();
                            AddStudent.showToast(TaxManagment.this, "Delete failed", "e");
                            TaxManagment.this.loadTaxes();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only shows a toast and leaves the list unchanged.
                progressDialog.dismiss();
                AddStudent.showToast(TaxManagment.this, "Delete failed", "e");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("delete", id);
                params.put("muid", muid);
                params.put("log_by", uid);
                params.put("coaching_id", gymId);
                return params;
            }
        };
        requestQueue.get().add(deleteRequest);
    }

    private void loadTaxes() {
        // Makes the list visible again in case an earlier failed load hid it.
        recyclerView.setVisibility(View.VISIBLE);
        // Each load starts a fresh list and, in the response, a fresh adapter, so rows from a
        // previous load never remain.
        taxList = new ArrayList<TaxItem>();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();
        String urlForList = "https://www.backend.example/api_v1/view_tax.php";
        Map<String, String> params = new HashMap<String, String>();
        params.put("muid", muid);
        params.put("coaching_id", gymId);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(urlForList, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                progressDialog.dismiss();
                for (int j = 0; j < response.length(); j++) {

                    TaxItem taxItem = new TaxItem();
                    // The exception is caught per item, and the item is added anyway. Example: an
                    // entry missing "percentage" still gives a row with its id and name set.
                    try {
                        JSONObject taxData = response.getJSONObject(j);
                        taxItem.setId(taxData.getString("id"));
                        taxItem.setName(taxData.getString("tax"));
                        taxItem.setPercentage(taxData.getString("percentage"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    taxList.add(taxItem);
                }

                adapter = new TaxListAdapter(TaxManagment.this, taxList, TaxManagment.this);
                recyclerView.setAdapter(adapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Any error, including an empty or failed response, hides the list and shows "No
                // data found".
                recyclerView.setVisibility(View.GONE);
                AddStudent.showToast(TaxManagment.this, "No data found", "e");
            }
        }, params);
        requestQueue.get().add(jsonArrayRequest);
    }

    @Override
    public void onDelete(final String id, String taxName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirm?");
        builder.setMessage("Do you want to Delete '" + taxName + "' ?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteTax(id);
            }
        });

        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });

        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // Goes to MainActivity explicitly instead of the previous screen, and finishes this one.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this, "");
        setContentView(R.layout.a_tax_managment);

        getSupportActionBar().setTitle(R.string.hdr_manage_tax);

        SharedPreferences shared = getSharedPreferences("appSession", MODE_PRIVATE);
        uid = shared.getString("uid", "");
        muid = shared.getString("muid", "");
        permission = shared.getString("permission", "");

        // logBy is set only when there are exactly 11 "~"-parts, so any other shape leaves it
        // null.
        String[] combinedOne = permission.split("~");
        if (combinedOne.length == 11) {
            logBy = combinedOne[6];
        }

        SharedPreferences sf = getSharedPreferences("selectedGym", Context.MODE_PRIVATE);
        gymId = sf.getString("gymId", "");
        mainLayout = findViewById(R.id.mainll);
        recyclerView = findViewById(R.id.rv_manageTax);
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Called after the layout manager is set, so the adapter created in the response has a
        // layout to use.
        loadTaxes();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // With logBy unset in onCreate no add item is shown. Otherwise logBy needs at least two
        // comma-separated parts; the add item is shown only when the second part is "1".
        if (logBy == null) {
            return true;
        }
        // Example: a logBy of "x, 1" gives " 1", which is trimmed to "1", so the add item is
        // inflated.
        String validLogBy = logBy.split(",")[1].trim();
        if (validLogBy.equalsIgnoreCase("1")) {
            menuInflater.inflate(R.menu.menu_add_item, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // Navigates to the parent activity declared for this one.
                androidx.core.app.NavUtils.navigateUpFromSameTask(this);
                break;

            case R.id.menu_addItem:
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.show();
                // A Handler made on the UI thread posts to the UI thread's looper, so the dialog
                // is dismissed and AddTax is started there after 1000 ms. This screen stays open
                // underneath.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                        Intent intent = new Intent(getBaseContext(), AddTax.class);
                        startActivity(intent);
                    }
                }, 1000);

                break;
        }

        // Returns true for every item, so each selection is consumed here.
        return true;
    }
}
