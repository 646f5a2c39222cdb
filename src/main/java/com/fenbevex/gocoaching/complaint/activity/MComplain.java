/*
 * Lists the signed-in user's complaints and lets them start a new one. onCreate reads uid from the
 * appSession preferences, sets up the RecyclerView and a ComplainDialog controller, and triggers a
 * first load with the refresh spinner shown. loadComplaints fetches a JSON array from the
 * manage-complaint endpoint with uid appended. populateComplaints then appends each parsed
 * Complain to the shared complaints list, attaches a new ComplainAdapter and stops the spinner. A
 * swipe empties the list and reloads it, results for request code 18 go to the dialog controller,
 * and back or home start MainActivity.
 */
package com.fenbevex.gocoaching.complaint.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.complaint.Complain;
import com.fenbevex.gocoaching.complaint.ComplainAdapter;
import com.fenbevex.gocoaching.complainaction.ComplainDialog;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;
import com.fenbevex.gocoaching.helper.ApiEndpoints;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.helper.ThemeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MComplain extends AppCompatActivity {
    ComplainAdapter adapter;
    RelativeLayout mainLayout;
    RecyclerView.LayoutManager layoutManager;
    String uid = "";
    RecyclerView complaintList;
    /**
     * Shared between the refresh handler, which replaces it with an empty list, and
     * populateComplaints, which appends to it.
     */
    List<Complain> complaints = new ArrayList<>();
    SwipeRefreshLayout refreshLayout;
    ComplainDialog complainController;
    /**
     * Created with this activity; each load goes through the queue its get() returns.
     */
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);
    /**
     * Request code whose results onActivityResult passes to complainController.
     */
    int attachRequestCode = 18;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this,"");
        setContentView(R.layout.a_m_complain);
        refreshLayout = findViewById(R.id.s_refresh_layout);

        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.hdr_manage_complaint);
        SharedPreferences data = getSharedPreferences("appSession", MODE_PRIVATE);
        uid = data.getString("uid","");

        // Built once with this activity; both the new-complaint button and onActivityResult use
        // it.
        complainController = new ComplainDialog(this);

        mainLayout = findViewById(R.id.rel_main);
        mainLayout.setVisibility(View.VISIBLE);

        complaints = new ArrayList<>();
        complaintList = findViewById(R.id.manage_rec_view);
        complaintList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        complaintList.setLayoutManager(layoutManager);
        ImageButton newComp = findViewById(R.id.new_cmplm);

        newComp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complainController.showComplainDialog();
            }
        });


        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.White);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list and adapter are replaced first so the reload shows only fresh rows;
                // without this, populateComplaints would append to the old entries.
                complaints = new ArrayList<>();
                adapter = new ComplainAdapter(MComplain.this,complaints);
                complaintList.setAdapter(adapter);
                loadComplaints(uid);
            }
        });

        // Posted to the view's queue so it runs after the layout is attached and the spinner can
        // show during the first load. The list created above is already empty, so no reset is
        // needed here.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadComplaints(uid);
            }
        });
    }


    /**
     * Appends rather than replacing, so callers must reset complaints first or rows repeat. The
     * Complain setters hold server fields under other names: subject holds "id", number holds
     * "c_id", detail holds "complain" and date holds "image", and VComplain reads them back
     * through the same getters. An element missing any of these keys throws before the add and is
     * skipped.
     */
    private void populateComplaints(JSONArray response) {
        for (int i=0; i< response.length(); i++) {

            try {
                JSONObject classObj = response.getJSONObject(i);
                Complain complain = new Complain();
                complain.setSubject(classObj.getString("id"));
                complain.setNumber(classObj.getString("c_id"));
                complain.setDetail(classObj.getString("complain"));
                complain.setDate(classObj.getString("image"));
                complain.setStatus(classObj.getString("status"));
                complaints.add(complain);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        adapter = new ComplainAdapter(this,complaints);
        complaintList.setAdapter(adapter);
        // Stops the spinner whether zero or many rows were parsed.
        refreshLayout.setRefreshing(false);
    }

    /**
     * The uid is appended to the endpoint string as it is, and no params map is passed. An empty
     * uid still sends the request.
     */
    public void loadComplaints(String uid){
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(ApiEndpoints.manageComplainUrl+uid, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                populateComplaints(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure the list keeps whatever it showed, and only the spinner is stopped.
                refreshLayout.setRefreshing(false);
            }
        }, null);
        // A 500000 ms timeout with a retry that rethrows at once means a failed or timed-out
        // request is tried once and goes straight to the error listener.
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
        // Back opens MainActivity instead of finishing this screen.
        startActivity(new Intent(this.getBaseContext() , MainActivity.class));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home also opens MainActivity, then still falls through to the default handling below.
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(this.getBaseContext() , MainActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code are ignored here.
        if (requestCode == attachRequestCode) {
            complainController.onActivityResult(resultCode, data);
        }
    }
}
