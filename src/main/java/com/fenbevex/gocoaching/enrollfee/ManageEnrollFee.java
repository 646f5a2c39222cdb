/*
 * Lets a user view and change the enrollment fee for the coaching id saved in shared preferences.
 * onCreate reads the manager, logged-in user and coaching ids, then fetchEnrollFee posts the
 * manager and coaching ids and puts the returned fee in the input; pull-to-refresh runs the same
 * fetch. The update button trims the input and, if it is not empty, saveEnrollFee posts it to the
 * same endpoint with the three ids. Both requests go through requestQueue and share one
 * progress-dialog field, which each callback dismisses before showing a snackbar or toast.
 */
package com.fenbevex.gocoaching.enrollfee;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.material.snackbar.Snackbar;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.student.activity.AddStudent;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageEnrollFee extends AppCompatActivity {

    /**
     * Filled once in onCreate from shared preferences and sent as request parameters; a missing
     * key gives an empty string, which is sent as is.
     */
    String loggedInUid,managerUid,coachingId="";
    /**
     * Holds the trimmed input captured on the update click; saveEnrollFee's getParams reads it
     * when the request body is built.
     */
    String enrollFee="";
    // progress dialog
    ProgressDialog progressDialog;
    EditText enrollFeeInput;
    Button updateButton;
    LinearLayout mainLayout;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Built with this activity; both the fetch and the save are added through requestQueue.get().
     */
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    @Override
    public void onBackPressed() {
        // Closes the screen directly; onSupportNavigateUp routes the toolbar up arrow here too, so
        // both leave the same way.
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(ManageEnrollFee.this,"");
        setContentView(R.layout.a_manage_enroll_fee);
        // requireNonNull fails at once if the theme gives no action bar; the next two calls reuse
        // it to show the up arrow.
        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.hdr_manage_enrollment_fee);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        SharedPreferences session = getSharedPreferences("appSession", MODE_PRIVATE);
        loggedInUid = session.getString("uid", "");
        managerUid = session.getString("muid", "");
        updateButton=findViewById(R.id.btn_update);

        SharedPreferences selectedGymPreferences = getSharedPreferences("selectedGym",MODE_PRIVATE);
        coachingId  = selectedGymPreferences.getString("gymId","");
        swipeRefreshLayout = findViewById(R.id.swipeToRefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadEnrollFee();
                // The swipe spinner is stopped at once because fetchEnrollFee shows its own
                // progress dialog while the request runs.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        enrollFeeInput= findViewById(R.id.et_enrollFee);
        enrollFeeInput.setEnabled(false);
        mainLayout= findViewById(R.id.mainll);
        // fetchEnrollFee only queues a request, so the lines after it run before the fee arrives;
        // the response later overwrites whatever text the field holds.
        fetchEnrollFee();
        updateButton.setVisibility(View.VISIBLE);
        enrollFeeInput.setEnabled(true);
        // update button
        updateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Trimmed first, so input of only spaces counts as empty; emptiness is the only
                // check made before saving.
                enrollFee = enrollFeeInput.getText().toString().trim();

                if (enrollFee.equals("")) {
                    Snackbar.make(mainLayout, R.string.toast_enroll_not_empty, Snackbar.LENGTH_LONG).show();
                } else {
                    saveEnrollFee();
                }
            }
        });


    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void reloadEnrollFee(){
        fetchEnrollFee();
    }
    /**
     * fetching enrollment fee......
     * */
    private void fetchEnrollFee() {
        // A new dialog is created on each fetch and stored in the shared field that saveEnrollFee
        // also reassigns; each callback dismisses whichever dialog the field holds when it runs.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.please_wait);
        progressDialog.show();

        // php url
        String url = "https://www.app-backend.example/api_v1/manage_enroll_fee.php";
        // param
        Map<String, String> params = new HashMap<String, String>();
        // The fetch sends only the manager and coaching ids; the save posts to the same URL with
        // enrollment and log_by added.
        params.put("muid", managerUid);
        params.put("coaching_id", coachingId);

        JsonArrayRequest jsonArrReq = new JsonArrayRequest(

                url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray arr) {
                progressDialog.dismiss();
                // Each object overwrites the field, so a response of two objects with enrollment
                // 500 and then 700 leaves 700; an empty array leaves the current text.
                for (int i = 0; i < arr.length(); i++) {
                    try {
                        JSONObject obj = arr.getJSONObject(i);
                        enrollFeeInput.setText(obj.getString("enrollment"));
                        // Moves the cursor to the end of the loaded text so typing continues after
                        // it.
                        enrollFeeInput.setSelection(enrollFeeInput.getText().length());
                    } catch (JSONException e) {
                        // A bad element is printed and skipped; later elements are still applied.
                        e.printStackTrace();
                    }
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or server failure ends here with a generic error toast; the field
                // keeps its previous text.
                progressDialog.dismiss();
                AddStudent.showToast(ManageEnrollFee.this,    //context reference
                        "Something Went Wrong",   // msg
                        "e"); // error displayed
            }
        }, params);

        // Adding JsonArrayRequest to Request Queue
        requestQueue.get().add(jsonArrReq);


    }

    private void saveEnrollFee() {

        progressDialog = new ProgressDialog(ManageEnrollFee.this);
        progressDialog.setTitle(R.string.updating);
        progressDialog.show();

        // The replaceAll leaves this path unchanged, since it has no spaces.
        Request<String> addExpense = new StringRequest(Request.Method.POST, "https://www.app-backend.example/" + "api_v1/manage_enroll_fee.php".replaceAll(" ", "%20"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseString) {

                        progressDialog.dismiss();
                        // creating holder instance
                        JsonHolder holder = new JsonHolder(responseString);
                        // getting json object
                        JSONObject jObj = holder.parseJson();

                        // A missing "error", "msg" or "error_msg" key throws here and ends in a
                        // generic error popup. The dialog is already closed at that point.
                        try {

                            // checking for error in json
                            if (jObj.getString("error").equals("false")) {
                                // Reached only when "error" is the string "false"; the server
                                // message is then shown both as a snackbar and as a success toast.
                                final String success_msg = jObj.getString("msg");
                                Snackbar.make(mainLayout, success_msg, Snackbar.LENGTH_LONG).show();
                                AddStudent.showToast(ManageEnrollFee.this,    //context reference
                                        success_msg,   // msg
                                        "s"); // success displayed
                            } else {

                                // error
                                String error = jObj.getString("error_msg");
                                // Any other "error" value shows the server's error_msg as a
                                // snackbar and an error toast.
                                Snackbar.make(mainLayout, error, Snackbar.LENGTH_LONG).show();
                                // popUp
                                AddStudent.showToast(ManageEnrollFee.this,    //context reference
                                        error,   // msg
                                        "e"); // error displayed
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            AddStudent.showToast(ManageEnrollFee.this, "Something Went Wrong", "e");
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AddStudent.showToast(ManageEnrollFee.this, "Something Went Wrong", "e");
            }
        }) {

            /**
             * Passing the request parameters
             * */
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> headers = new HashMap<String, String>();
                // Values are read when Volley builds the body, so enrollFee is the text captured
                // by the most recent update click.
                headers.put("enrollment", enrollFee);
                headers.put("muid", managerUid);
                headers.put("log_by", loggedInUid);
                headers.put("coaching_id", coachingId);
                return headers;
            }

        };
        // retry rethrows the error, so Volley makes no second attempt and a failure goes straight
        // to the error listener; each attempt may wait up to 50000 ms.
        addExpense.setRetryPolicy(new RetryPolicy() {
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
        requestQueue.get().add(addExpense);
    }
}
