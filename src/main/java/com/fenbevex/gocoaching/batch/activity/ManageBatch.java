/*
 * Shows a list of coaching batches, filtered to live or ended, and lets the user delete, end or
 * restore a batch after confirming. onCreate reads the user and coaching ids from shared
 * preferences, sets up the radio filter and calls loadBatches. loadBatches posts a view request
 * and turns the JSON array into BatchItem rows, each with its own subject items, for a
 * BatchAdapter. The adapter calls back onBatchAction, which confirms and then calls deleteBatch,
 * endBatch or restoreBatch; on success each of these calls loadBatches again. The shared batchType
 * field decides which set the filter requests, and the options menu shows an add item only when
 * the stored permission string grants it.
 */
package com.fenbevex.gocoaching.batch.activity;

import android.app.AlertDialog;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.material.snackbar.Snackbar;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.batchlist.BatchAdapter;
import com.fenbevex.gocoaching.batchlist.BatchItem;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;
import com.fenbevex.gocoaching.helper.JsonHolder;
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

/**
 * Acts as the adapter's BatchActionListener, so every row action passes through onBatchAction on
 * this activity.
 */
public class ManageBatch extends androidx.appcompat.app.AppCompatActivity implements BatchAdapter.BatchActionListener {
    /**
     * userId is sent as log_by on every change request, while gymUserId and gymId scope the view
     * request; all four come from shared preferences in onCreate and stay empty strings if no
     * value is stored.
     */
    String userId = "",gymUserId="",permissionString="",gymId = "";
    RecyclerView batchList;
    RadioGroup filterGroup;
    RadioButton liveButton,endButton;
    RelativeLayout mainLayout;
    ProgressDialog progressDialog;
    /**
     * Scratch list that loadBatches replaces for each parsed batch, so every BatchItem gets its
     * own subject list instead of sharing one.
     */
    List<BatchItem> subjects = new ArrayList<>();
    TextView emptyView;
    BatchAdapter adapter;
    /**
     * Stays null unless the permission string splits into exactly 11 parts; onCreateOptionsMenu
     * then shows no add item.
     */
    String menuPermission;
    /**
     * Holds the list of the most recent loadBatches call and acts as a token: responses whose list
     * is no longer this one are dropped.
     */
    List<BatchItem> batches;
    /**
     * Sent as b_type in the view request and passed to the adapter; the radio filter sets it to
     * "live" or "end" before reloading.
     */
    String batchType = "live";
    /**
     * Built in a field initializer with this activity as its argument, so it exists before
     * onCreate runs.
     */
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);


    /**
     * Posts a delete for one batch id, with type "delete", and reloads the list when the server
     * reports success.
     */
    private void deleteBatch(final String batchId){
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Deleting...");
        progressDialog.show();

        String url = "https://app.example/api_v1/batch.php";

        // The response is a plain string, so JsonHolder parses it and the "error" field is
        // compared as the string "false", not as a boolean.
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();

                         JsonHolder jsonHolder = new JsonHolder(response);
                    JSONObject jsonObject = jsonHolder.parseJson();
                    try {
                        // Success shows the server's msg as a toast and reloads the current
                        // filter, which drops the deleted batch. Any other error value shows msg
                        // in a snackbar, and the list stays as it is.
                        if(jsonObject.getString("error").equals("false")){
                            AddStudent.showToast(ManageBatch.this,jsonObject.getString("msg"),"s");
                            loadBatches();
                        }else {
                            String msg = jsonObject.getString("msg");
                            Snackbar.make(mainLayout,msg,Snackbar.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                        Snackbar.make(mainLayout,"Something went wrong, please try again",Snackbar.LENGTH_LONG).show();
                    }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.dismiss();
                        Snackbar.make(mainLayout,"Something went wrong, please try again",Snackbar.LENGTH_LONG).show();
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams()  {
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("type", "delete");
                MyData.put("id", batchId);
                MyData.put("log_by", userId);
                return MyData;
            }
        };
        requestQueue.get().add(stringRequest);
    }

    /**
     * Same flow as deleteBatch, except the request type is "endBatch". On success the reload runs
     * with the current batchType, so an ended batch leaves the live list.
     */
    private void endBatch(final String batchId){
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please Wait...");
        progressDialog.show();

        String url = "https://app.example/api_v1/batch.php";

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();

                         JsonHolder jsonHolder = new JsonHolder(response);
                    JSONObject jsonObject = jsonHolder.parseJson();
                    try {
                        if(jsonObject.getString("error").equals("false")){
                            AddStudent.showToast(ManageBatch.this,jsonObject.getString("msg"),"s");
                            loadBatches();
                        }else {
                            String msg = jsonObject.getString("msg");
                            Snackbar.make(mainLayout,msg,Snackbar.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                        Snackbar.make(mainLayout,"Something went wrong, please try again",Snackbar.LENGTH_LONG).show();
                    }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.dismiss();
                        Snackbar.make(mainLayout,"Something went wrong, please try again",Snackbar.LENGTH_LONG).show();
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams()  {
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("type", "endBatch");
                MyData.put("id", batchId);
                MyData.put("log_by", userId);
                return MyData;
            }
        };
        requestQueue.get().add(stringRequest);
    }

    /**
     * Same flow as deleteBatch with type "restore". Restore is only reached from onBatchAction's
     * last branch, which handles any action other than "delete" or "finish".
     */
    private void restoreBatch(final String batchId){
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please Wait...");
        progressDialog.show();

        String url = "https://app.example/api_v1/batch.php";

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();

                         JsonHolder jsonHolder = new JsonHolder(response);
                    JSONObject jsonObject = jsonHolder.parseJson();
                    try {
                        if(jsonObject.getString("error").equals("false")){
                            AddStudent.showToast(ManageBatch.this,jsonObject.getString("msg"),"s");
                            loadBatches();
                        }else {
                            String msg = jsonObject.getString("msg");
                            Snackbar.make(mainLayout,msg,Snackbar.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                        Snackbar.make(mainLayout,"Something went wrong, please try again",Snackbar.LENGTH_LONG).show();
                    }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.dismiss();
                        Snackbar.make(mainLayout,"Something went wrong, please try again",Snackbar.LENGTH_LONG).show();
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams()  {
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("type", "restore");
                MyData.put("id", batchId);
                MyData.put("log_by", userId);
                return MyData;
            }
        };
        requestQueue.get().add(stringRequest);
    }

    /**
     * Fetches the batches for the current batchType and rebuilds the adapter. It can run again
     * before an earlier call has finished, which is why each call gets a fresh list that is
     * checked in the response.
     */
    private void loadBatches(){
        // A fresh list per call is both the result container and the token compared in onResponse.
        final List<BatchItem> batches = new ArrayList<>();
        this.batches = batches;
        // Both views are hidden while loading, so an old list or empty message is not shown under
        // the progress dialog.
        emptyView.setVisibility(View.GONE);
        batchList.setVisibility(View.GONE);
        //Showing the progress dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();

        String url ="https://app.example/api_v1/batch.php";

        // Unlike the change requests, the parameters go to the JsonArrayRequest helper as a map,
        // because the response is parsed as a JSON array.
        Map<String, String> MyData = new HashMap<>();
        MyData.put("muid", gymUserId);
        MyData.put("coaching_id", gymId);
        MyData.put("b_type", batchType);
        MyData.put("type", "view");

        Request<JSONArray> req = new JsonArrayRequest(
                url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        progressDialog.dismiss();
                        // If the filter was switched and loadBatches ran again, this.batches
                        // points to the newer list. The older response is then ignored, so it
                        // cannot overwrite the newer result. Example: tap "end" then "live"
                        // quickly; the "end" reply arrives second and is dropped.
                        if (ManageBatch.this.batches != batches) {
                            return;
                        }
                    // Each array element becomes one BatchItem. A JSONException while reading a
                    // field skips only that element, and the loop goes on with the next one.
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject jsonObject = response.getJSONObject(i);

                            BatchItem batchItem = new BatchItem();

                            // The server's "id" is stored through setPlanId; the adapter reports
                            // it back as the id in onBatchAction.
                            batchItem.setPlanId(jsonObject.getString("id"));
                            batchItem.setBatchName(jsonObject.getString("batch_name"));
                            batchItem.setCourse(jsonObject.getString("course"));
                            batchItem.setSubcourse(jsonObject.getString("subcourse"));
                            batchItem.setCourseId(jsonObject.getString("course_id"));
                            batchItem.setStartDate(jsonObject.getString("start_date"));
                            batchItem.setSubcourseId(jsonObject.getString("subcourse_id"));
                            // When stu_limit is "0" the student number is forced to "0", whatever
                            // stu_number holds. Any other value, including one with spaces, takes
                            // stu_number as sent.
                            if (jsonObject.getString("stu_limit").equals("0")){
                                batchItem.setStuNumber("0");
                            }else {
                                batchItem.setStuNumber(jsonObject.getString("stu_number"));
                            }
                            batchItem.setBatchFee(jsonObject.getString("batch_fee"));
                            batchItem.setBatchTiming(jsonObject.getString("batch_timing"));

                            batchItem.setDemoDays(jsonObject.getString("demo_days"));
                            batchItem.setDemoFees(jsonObject.getString("demo_fees"));
                            batchItem.setDemoRefund(jsonObject.getString("demo_refund"));

                            // A new list per batch keeps the subject lists apart. Because the
                            // field is overwritten, it only ever holds the last batch's subjects.
                            subjects = new ArrayList<>();
                            // subDet is only read when it is a JSON array; any other value leaves
                            // this batch with an empty subject list. A missing key throws and
                            // skips the whole batch.
                            if(jsonObject.get("subDet") instanceof JSONArray){
                                JSONArray subDet = jsonObject.getJSONArray("subDet");
                                for (int j = 0; j < subDet.length(); j++) {
                                    JSONObject data = subDet.getJSONObject(j);
                                    // A subject with a missing field is skipped on its own, so the
                                    // batch keeps its other subjects.
                                    try {
                                        BatchItem subItem = new BatchItem();
                                        subItem.setSubjectId(data.getString("id"));
                                        subItem.setSubjectName(data.getString("subj_name"));
                                        subItem.setSubjectDuration(data.getString("subj_duration"));
                                        subItem.setSubjectFee(data.getString("subj_fee"));

                                        subjects.add(subItem);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                            batchItem.setSubjects(subjects);
                            batches.add(batchItem);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    // A new adapter is made on every successful load and given batchType, so rows
                    // reflect the filter in force when the request was made.
                    if(batches.size()>0){
                        emptyView.setVisibility(View.GONE);
                        batchList.setVisibility(View.VISIBLE);
                        adapter = new BatchAdapter(ManageBatch.this,
                                batches,ManageBatch.this,"batch",batchType);
                        batchList.setAdapter(adapter);
                    }else {
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On a failed load the empty view is shown and the list stays hidden, as
                        // for an empty result.
                        progressDialog.dismiss();
                        emptyView.setVisibility(View.VISIBLE);
                    }
                },MyData);

        // Custom policy: the timeout is 500000 ms, about 8 minutes. retry rethrows the error, so a
        // timeout or failure goes straight to the error listener without a second attempt.
        req.setRetryPolicy(new RetryPolicy() {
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


        //Adding our request to request queue
        requestQueue.get().add(req);
    }

    @Override
    public void onBatchAction(String id, String name, String action) {

        if (action.equals("delete")){
            // The dialog cannot be cancelled, so the user must pick Yes or No. No only closes it
            // and sends nothing.
            new AlertDialog.Builder(ManageBatch.this).setTitle("Confirm?")
                    .setMessage("You Want To Delete"+name+" ?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteBatch(id);
                        }
                    }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setCancelable(false).show();
        }else if (action.equals("finish")){
            new AlertDialog.Builder(ManageBatch.this).setTitle("Confirm").setMessage("You want to end "+
                    name+" ?").setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    endBatch(id);
                }
            }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setCancelable(false).show();
        }else {
            new AlertDialog.Builder(ManageBatch.this).setTitle("Confirm").setMessage("You want to Restore "+
                    name+" ?").setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    restoreBatch(id);
                }
            }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setCancelable(false).show();
        }
    }

    @Override
    public void onBackPressed() {
            Intent i = new Intent(ManageBatch.this,MainActivity.class);
            startActivity(i);
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout uses it.
        ThemeUtils.applyTheme(this, "");


        setContentView(R.layout.a_manage_batch);
        Objects.requireNonNull(getSupportActionBar()).setTitle("Manage Batch");

        //To access the stored preferences from sharedPreferences
        SharedPreferences sharedPreferences = getSharedPreferences("appSession", Context.MODE_PRIVATE);
        userId = sharedPreferences.getString("uid","");
        gymUserId = sharedPreferences.getString("muid","");
        permissionString = sharedPreferences.getString("permission","");

        // The permission string is split on "~". Only a string of exactly 11 parts sets
        // menuPermission, taking the sixth part with a space appended.
        String[] perArray = permissionString.split("~");
        if(perArray.length == 11){
            menuPermission = perArray[5]+" ";
        }

        filterGroup = findViewById(R.id.r_group);
        liveButton = findViewById(R.id.rb_live);
        endButton = findViewById(R.id.rb_end);


        emptyView = findViewById(R.id.tv_notfound);
        emptyView.setVisibility(View.GONE);

        // The coaching id comes from a separate preferences file from the user session, and
        // defaults to an empty string.
        SharedPreferences gymPrefs = getSharedPreferences("selectedGym", Context.MODE_PRIVATE);
        gymId = gymPrefs.getString("gymId","");

        mainLayout = findViewById(R.id.mainll);

        batchList = findViewById(R.id.rv_custcat);
        // Nested scrolling is turned off on the list; the vertical LinearLayoutManager lays out
        // one batch per row.
        batchList.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getBaseContext(),RecyclerView.VERTICAL,false);
        batchList.setLayoutManager(layoutManager);

        // The live button is checked before the listener is attached, so this does not start a
        // load. The explicit loadBatches call below does the first load instead.
        liveButton.setChecked(true);

            filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int i) {
                    // The checked state of the buttons decides the filter, and the id argument is
                    // not used. Each change reloads with the new batchType.
                    if(liveButton.isChecked()){
                        batchType = "live";
                        loadBatches();
                    }else if (endButton.isChecked()){
                        batchType = "end";
                        loadBatches();
                    }
                }
            });

            loadBatches();



    }

    /**
     * Shows the add item only when the second comma-separated field of menuPermission, after trim,
     * is "1". Example: perArray[5] "1,1" gives "1,1 ", which splits to "1" and "1 "; trim turns
     * the second into "1", so the menu is inflated.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Inflating the menu to the menu resource xml
        MenuInflater inflater = getMenuInflater();
        //checking add permission
        if(menuPermission == null){
            // With no permission stored, no menu is inflated, and true is still returned so the
            // menu call succeeds.
            return true;
        }
        String[] addPermission = menuPermission.split(",");

        if(addPermission[1].trim().equalsIgnoreCase("1") ){
            inflater.inflate(R.menu.menu_add_item,menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, so the selection counts as handled even for ids not listed
        // here.
        switch (item.getItemId()){
            // The action bar's up button does the same as back: it opens MainActivity and finishes
            // this screen.
            case android.R.id.home:
                Intent i = new Intent(ManageBatch.this,MainActivity.class);
                startActivity(i);
                finish();
                break;
            case R.id.menu_addItem:
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Please Wait...");
                progressDialog.show();
                // The no-argument Handler posts to the main thread's looper. The progress dialog
                // shows for one second before AddBatch opens, and this screen stays in the back
                // stack.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Intent intent = new Intent(getBaseContext(), AddBatch.class);
                        startActivity(intent);
                    }
                }, 1000);
                break;
        }
        return true;
    }


}
