/*
 * Lists invoices from the server for the selected coaching id and the stored member uid. It offers
 * an all/deleted radio filter, a search box and delete actions. onCreate reads both ids from
 * SharedPreferences, wires the filter and the list, and then calls loadInvoices. loadInvoices
 * posts a "view" request and rebuilds the adapter from the returned JSON array. Invoice clicks
 * come in through InvoiceAdapter.OnInvoiceClickListener and are confirmed in a dialog.
 * deleteInvoice then posts a "delete" request and reloads under the current filter on success.
 * filterType is shared between the radio listener and the load callback, so a response for a
 * filter that is no longer selected is dropped.
 */
package com.fenbevex.gocoaching.invoiceMgmt.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SearchView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.invoice4.InvoiceAdapter;
import com.fenbevex.gocoaching.invoice4.InvoiceModel;
import com.fenbevex.gocoaching.student.activity.AddStudent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceManagement extends AppCompatActivity implements InvoiceAdapter.OnInvoiceClickListener {

    /**
     * filterType holds the selected filter ("all" or "deleted"). gymId and memberUid are set in
     * onCreate and are empty strings when nothing is stored.
     */
    String gymId, memberUid, filterType = "all";
    RecyclerView invoiceList;
    /**
     * Points to whichever progress dialog was shown last, either by loadInvoices or by
     * deleteInvoice.
     */
    ProgressDialog progressDialog;
    /**
     * Replaced with a new list on each load and on each successful response; the adapter receives
     * this list.
     */
    List<InvoiceModel> invoices;
    InvoiceAdapter adapter;
    RadioGroup filterGroup;
    RadioButton allRadio, deletedRadio;
    /**
     * Created along with the activity. Both requests are added to the Volley queue returned by its
     * get().
     */
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    /**
     * Both branches confirm before calling deleteInvoice with the same id. They differ only in the
     * message: any action other than "1" adds that all payment details of the member will be
     * deleted.
     */
    @Override
    public void onInvoiceClick(String action, final String invoiceId, final String memberName) {



        if(action.equals("1")){

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getString(R.string.confirm));
            alertDialogBuilder.setMessage(getString(R.string.dou_delete_invoice)
                    +" '"+memberName+"' ?");
            alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    deleteInvoice(invoiceId);
                }
            });
            // No only closes the dialog; nothing is sent.
            alertDialogBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            // A non-cancelable dialog cannot be dismissed by back or an outside touch, so the user
            // must pick Yes or No.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.show();

        }else{
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getString(R.string.confirm));
            alertDialogBuilder.setMessage(getString(R.string.dou_delete_invoice)+" '"+memberName+
                    getString(R.string.all_payment_details_of)+" "+memberName+" "+getString(R.string.will_be_deleted));
            alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    deleteInvoice(invoiceId);
                }
            });
            alertDialogBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.show();
        }


    }

    /**
     * Posts form parameters coaching_id, id and type=delete, then reads the reply through
     * JsonHolder. On success it shows the server's msg and reloads the list. Otherwise it shows
     * error_msg.
     */
    private void deleteInvoice(final String invoiceId) {


        progressDialog=new ProgressDialog(this);
        progressDialog.setTitle("Deleting...");
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.tutorhub.example/api_v1/invoice.php",new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {


                progressDialog.dismiss();
                JsonHolder holder = new JsonHolder(response);
                JSONObject json;
                json = holder.parseJson();

                try {

                    // The "error" flag is compared as text. org.json's getString also turns a JSON
                    // boolean false into "false", so {"error":false,...} counts as success.
                    if(json.getString("error").equals("false")){
                        AddStudent.showToast(InvoiceManagement.this,json.getString("msg"), "s");
                        // Reloads with filterType, not a fixed filter, so the list refreshes under
                        // whatever filter is selected at that moment.
                        loadInvoices(filterType);

                    }else{
                        String errorMsg=json.getString("error_msg");
                        AddStudent.showToast(InvoiceManagement.this,errorMsg, "e");
                    }

                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();

                }
            }
        },new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AddStudent.showToast(InvoiceManagement.this, "Invoice could not be deleted", "e");
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("coaching_id", gymId);
                params.put("id", invoiceId);
                params.put("type", "delete");

                return params;
            }
        };
        // retry() rethrows the error, so Volley makes no second attempt and the first failure or
        // timeout goes straight to onErrorResponse. The timeout is 500000 ms, about 8 minutes per
        // request.
        stringRequest.setRetryPolicy(new RetryPolicy() {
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

        requestQueue.get().add(stringRequest);

    }


    /**
     * Shows the list, resets invoices and shows a wait dialog, then sends muid, coaching_id and
     * type=view. Every load asks for all invoices; the filter is applied on the device when the
     * response arrives.
     */
    private void loadInvoices(final String filter) {

        invoiceList.setVisibility(View.VISIBLE);

        invoices = new ArrayList<>();
        final ProgressDialog loadDialog = new ProgressDialog(this);
        // The local loadDialog is what the callbacks dismiss. The field copy only records the last
        // dialog shown.
        progressDialog = loadDialog;
        loadDialog.setMessage("Please wait...");
        loadDialog.show();

        final Map<String, String> parmas = new HashMap<String, String>();

        parmas.put("muid", memberUid);
        parmas.put("coaching_id", gymId);
        parmas.put("type", "view");

        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest("https://www.tutorhub.example/api_v1/invoice.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        loadDialog.dismiss();
                        // Example: the user switches to "deleted" while an "all" load is in
                        // flight. filterType is already "deleted", so the "all" response returns
                        // here without touching the list, and the later "deleted" response fills
                        // it.
                        if (!filter.equals(filterType)) {
                            return;
                        }
                        invoices = new ArrayList<>();

                        // Each element is parsed in its own try. A row missing a key throws before
                        // invoices.add, so only that row is skipped and the loop goes on.
                        for (int i = 0; i < response.length(); i++) {
                            try {

                                JSONObject singleObj = response.getJSONObject(i);

                                // "all" keeps every row, including trashed members. "deleted"
                                // keeps only rows whose member_trash is "1". Any other filter
                                // value gives an empty list.
                                if(filter.equals("all")){
                                    final InvoiceModel invoice = new InvoiceModel();

                                    invoice.setUid(singleObj.getString("id"));
                                    // formatDate returns null when entry_date does not start with
                                    // yyyy-MM-dd.
                                    invoice.setEntryDate(formatDate(singleObj.getString("entry_date")));
                                    invoice.setMemberId(singleObj.getString("member_id"));
                                    invoice.setMemberName(singleObj.getString("member_name"));
                                    invoice.setInvoiceNo(singleObj.getString("invoice_no"));
                                    invoice.setPaymentMethod(singleObj.getString("payment_method"));
                                    invoice.setPaidAmount(singleObj.getString("paid_amount"));
                                    invoice.setMemberTrash(singleObj.getString("member_trash"));

                                    invoices.add(invoice);

                                }else if(filter.equals("deleted")){

                                    if(singleObj.getString("member_trash").equals("1")){

                                        final InvoiceModel invoice = new InvoiceModel();

                                        invoice.setUid(singleObj.getString("id"));
                                        invoice.setEntryDate(formatDate(singleObj.getString("entry_date")));
                                        invoice.setMemberId(singleObj.getString("member_id"));
                                        invoice.setMemberName(singleObj.getString("member_name"));
                                        invoice.setInvoiceNo(singleObj.getString("invoice_no"));
                                        invoice.setPaymentMethod(singleObj.getString("payment_method"));
                                        invoice.setPaidAmount(singleObj.getString("paid_amount"));
                                        invoice.setMemberTrash(singleObj.getString("member_trash"));

                                        invoices.add(invoice);


                                    }

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                        // A non-empty result gets a new adapter each time. The same list is passed
                        // as both list arguments, and this activity is the click listener.
                        if(invoices.size()>=1){

                            invoiceList.setVisibility(View.VISIBLE);
                            adapter = new InvoiceAdapter(getBaseContext(), invoices, invoices, InvoiceManagement.this);
                            // The adapter is kept in the field so the search box's submit handler
                            // can filter it.
                            invoiceList.setAdapter(adapter);

                        }else{

                            // An empty result hides the list and shows a toast instead of an empty
                            // view.
                            AddStudent.showToast(InvoiceManagement.this,"No Invoices Found", "e");
                            invoiceList.setVisibility(View.GONE);

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure hides the list and shows the same "No Invoices Found" toast as
                // an empty result, so the user sees both cases the same way.
                loadDialog.dismiss();
                invoiceList.setVisibility(View.GONE);
                AddStudent.showToast(InvoiceManagement.this,"No Invoices Found", "e");
            }
        },parmas);

        // Same policy as for delete: one attempt, a 500000 ms timeout, and failures go directly to
        // the error listener.
        jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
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


        requestQueue.get().add(jsonObjectRequest);

    }



    /**
     * Converts yyyy-MM-dd text to the "MMM dd, yyyy" form using the default locale. parse reads
     * from the start of the text, so trailing text such as a time is ignored. When parsing fails,
     * it logs the exception and returns null.
     */
    public String formatDate(String date){
        String fDate = null;
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat targetFormat = new SimpleDateFormat("MMM dd, yyyy");
        Date orgDate;
        try {
            orgDate = originalFormat.parse(date);
            fDate = targetFormat.format(orgDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return fDate;
    }



    @Override
    public void onBackPressed() {
        // Finishes the activity directly instead of using the default back handling.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so whatever it applies is in place when the layout inflates.
        ThemeUtils.applyTheme(this, "");
        setContentView(R.layout.a_invoice_management);
        ActionBar actionBar = getSupportActionBar();
        // requireNonNull throws if the activity's theme provides no action bar.
        Objects.requireNonNull(actionBar).setTitle(R.string.hdr_manage_invoice);

        SharedPreferences sharedpreferences = getSharedPreferences("appSession", Context.MODE_PRIVATE);
        sharedpreferences.getString("uid", "");
        // Read from "appSession"; gymId below comes from "selectedGym". Both default to "" and are
        // sent as they are.
        memberUid = sharedpreferences.getString("muid", "");
        sharedpreferences.getString("permission", "");

        SharedPreferences selectedGymPreferences = getSharedPreferences("selectedGym", Context.MODE_PRIVATE);
        selectedGymPreferences.getString("gymName", "");
        gymId = selectedGymPreferences.getString("gymId", "");


        filterGroup = findViewById(R.id.r_group);
        allRadio = findViewById(R.id.rb_all);
        deletedRadio = findViewById(R.id.rb_deleted);

        // This runs before the change listener is attached, so it does not start a load; the call
        // at the end of onCreate loads "all" instead.
        allRadio.setChecked(true);

        filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // filterType is updated before loadInvoices runs, so that load's stale-response
                // check matches the new filter.
                if(allRadio.isChecked()){

                    filterType = "all";
                    loadInvoices("all");
                }else if(deletedRadio.isChecked()){

                    filterType = "deleted";
                    loadInvoices("deleted");
                }


            }
        });


        invoiceList = findViewById(R.id.rv_manageInv);
        // Disabling nested scrolling lets the list scroll with an enclosing scroll container
        // instead of on its own.
        invoiceList.setNestedScrollingEnabled(false);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        invoiceList.setLayoutManager(mLayoutManager);

        // The first load uses the default filter "all", which matches the radio button checked
        // above.
        loadInvoices(filterType);

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search,menu);


        SearchView searchView;
        MenuItem searchItem = menu.findItem(R.id.app_bar_search);
        // The cast requires the search menu item's action view to be an android.widget.SearchView.
        searchView =(SearchView) androidx.core.view.MenuItemCompat.getActionView(searchItem);

        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String query) {

                // Clearing the query restarts this activity without animation. That reloads all
                // invoices and resets the filter to "all", since a new instance starts with the
                // default filterType.
                if(query.isEmpty()){
                    finish();
                    overridePendingTransition(0, 0);
                    startActivity(getIntent());
                    overridePendingTransition(0, 0);
                }


                return false;
            }
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Filtering runs only on submit, not on each keystroke. Before the first non-empty
                // load has created an adapter, submit does nothing.
                searchView.clearFocus();
                if(adapter!=null){
                    adapter.getFilter().filter(query);
                }
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

}
