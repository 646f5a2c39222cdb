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

import c.b.b.n;
import c.b.b.p;
import c.b.b.r;
import c.b.b.u;
import c.b.b.x.q;
import c.b.b.x.t;

import com.google.android.material.snackbar.Snackbar;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.student.activity.AddStudent;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for viewing and changing the enrollment fee of the coaching selected in the "selectedGym"
 * preferences. Loading and saving both post to manage_enroll_fee.php. Only the save sends
 * "enrollment" and "log_by".
 */
public class ManageEnrollFee extends AppCompatActivity {

    String loggedInUid,managerUid,coachingId="";
    String enrollFee="";
    // progress dialog
    ProgressDialog progressDialog;
    EditText enrollFeeInput;
    Button updateButton;
    LinearLayout mainLayout;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Closes the screen directly instead of passing to the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(ManageEnrollFee.this,"");
        setContentView(R.layout.a_manage_enroll_fee);
        Objects.requireNonNull(getSupportActionBar()).C(R.string.hdr_manage_enrollment_fee);
        getSupportActionBar().v(true);
        getSupportActionBar().x(true);
        // Missing session or gym keys become empty strings, and they are still sent to the server.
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
                // The spinner is stopped right away; the progress dialog opened by fetchEnrollFee
                // shows the loading state instead.
                reloadEnrollFee();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        enrollFeeInput= findViewById(R.id.et_enrollFee);
        enrollFeeInput.setEnabled(false);
        mainLayout= findViewById(R.id.mainll);
        fetchEnrollFee();
        updateButton.setVisibility(View.VISIBLE);
        enrollFeeInput.setEnabled(true);
        // update button
        updateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The value is trimmed, so input made only of spaces counts as empty and no
                // request is sent.
                enrollFee = enrollFeeInput.getText().toString().trim();

                if (enrollFee.equals("")) {
                    Snackbar.make(mainLayout, R.string.toast_enroll_not_empty, Snackbar.LENGTH_LONG).O();
                } else {
                    // enrollFee must be set before this call, because the parameter map reads that
                    // field.
                    saveEnrollFee();
                }
            }
        });


    }
    /**
     * The toolbar Up arrow behaves the same as back.
     */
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
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.please_wait);
        progressDialog.show();

        // php url
        String url = "https://www.app-backend.example/api_v1/manage_enroll_fee.php";
        // param
        Map<String, String> params = new HashMap<String, String>();
        params.put("muid", managerUid);
        params.put("coaching_id", coachingId);

        JsonArrayRequest jsonArrReq = new JsonArrayRequest(

                url, new p.b_2<JSONArray>() {
            @Override
            public void a(JSONArray arr) {
                progressDialog.dismiss();
                // Every element overwrites the field, so with several rows the last "enrollment"
                // wins. An empty array leaves the current text. A row that fails to parse is
                // skipped and the loop goes on.
                for (int i = 0; i < arr.length(); i++) {
                    try {
                        JSONObject obj = arr.getJSONObject(i);
                        enrollFeeInput.setText(obj.getString("enrollment"));
                        // Puts the cursor after the loaded value.
                        enrollFeeInput.setSelection(enrollFeeInput.getText().length());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }, new p.a_2() {

            @Override
            public void b(u error) {
                // Every request failure ends in the same generic popup.
                progressDialog.dismiss();
                AddStudent.doc2UploadView(ManageEnrollFee.this,    //context reference
                        "Something Went Wrong",   // msg
                        "e"); // error displayed
            }
        }, params);

        // Adding JsonArrayRequest to Request Queue
        t.a(this).a(jsonArrReq);


    }

    private void saveEnrollFee() {

        progressDialog = new ProgressDialog(ManageEnrollFee.this);
        progressDialog.setTitle(R.string.updating);
        progressDialog.show();

        // The path has no spaces, so the replace leaves the address unchanged.
        n<String> addExpense = new q(1, "https://www.app-backend.example/" + "api_v1/manage_enroll_fee.php".replaceAll(" ", "%20"),
                new p.b_2<String>() {
                    @Override
                    public void a(String responseString) {

                        progressDialog.dismiss();
                        // creating holder instance
                        JsonHolder holder = new JsonHolder(responseString);
                        // getting json object
                        JSONObject jObj = holder.parseJson();

                        // A missing "error", "msg" or "error_msg" key throws here and is only
                        // logged. The dialog is already closed at that point.
                        try {

                            // checking for error in json
                            if (jObj.getString("error").equals("false")) {
                                final String success_msg = jObj.getString("msg");
                                // On success the server message appears twice, as a snackbar and
                                // as the popup.
                                Snackbar.make(mainLayout, success_msg, Snackbar.LENGTH_LONG).O();
                                AddStudent.doc2UploadView(ManageEnrollFee.this,    //context reference
                                        success_msg,   // msg
                                        "s"); // success displayed
                            } else {

                                // error
                                String error = jObj.getString("error_msg");
                                Snackbar.make(mainLayout, error, Snackbar.LENGTH_LONG).O();
                                // popUp
                                AddStudent.doc2UploadView(ManageEnrollFee.this,    //context reference
                                        error,   // msg
                                        "e"); // error displayed
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new p.a_2() {
            @Override
            public void b(u error) {
                // A failed save only closes the dialog; no message is shown.
                progressDialog.dismiss();
            }
        }) {

            /**
             * Passing the request parameters
             * */
            @Override
            protected Map<String, String> O() {

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("enrollment", enrollFee);
                headers.put("muid", managerUid);
                headers.put("log_by", loggedInUid);
                headers.put("coaching_id", coachingId);
                return headers;
            }

        };
        // These are the same pair of 50000 values the expense requests use.
        addExpense.l0(new r() {
            @Override
            public void a(u error) {
            }

            @Override
            public int b() {
                return 50000;
            }

            @Override
            public int c() {
                return 50000;
            }
        });
        t.a(this).a(addExpense);
    }
}
