/*
 * Shows per-batch attendance totals for staff and, for the admin account, for members; each entry
 * lists its subjects with counts. onCreate sets accountType to admin when the session uid equals
 * muid, and shows the staff/member choice only in that case, so every other account sees staff
 * totals. Changing the radio choice sets the shared type field, which both loaders send as the
 * request type, and calls the matching loader. Each loader cancels requests tagged with this
 * activity, builds BatchSummary objects with their SubjectSummary lists from the JSON array, and
 * hands them to a BatchAttendanceAdapter with "total" as its third argument.
 */
package com.fenbevex.gocoaching.attendance.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.attendance.model.BatchSummary;
import com.fenbevex.gocoaching.attendance.model.BatchAttendanceAdapter;
import com.fenbevex.gocoaching.attendance.model.SubjectSummary;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewAttendanceNew extends AppCompatActivity {

    RadioButton staffButton,memberButton;
    RadioGroup roleGroup;
    RecyclerView recyclerView;
    /**
     * Session uid. It is sent as id and compared with muid to choose the account type.
     */
    String userId;
    String accountType,muid,gymId;
    ProgressDialog progressDialog;
    BatchAttendanceAdapter summaryAdapter;
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);
    /**
     * Request type shared by both loaders: "view" for staff and "viewM" for members. The radio
     * listener sets it before calling the loader.
     */
    String type="view";

    /**
     * Rebuilt at the start of every load by both loaders, then passed to the adapter.
     */
    List<BatchSummary> staffList;
    /**
     * Reassigned to a new list for each response entry, so every BatchSummary keeps its own
     * subject list; after a load the field holds the last entry's list.
     */
    List<SubjectSummary> subjectList = new ArrayList<>();


    /**
     * Loads staff totals. Cancelling by this activity's tag first drops a pending load from either
     * loader, so a quick switch cannot deliver an older response.
     */
    private void loadStaffAttendance(){

        requestQueue.get().cancelAll(ViewAttendanceNew.this);
        staffList = new ArrayList<>();
        // The list stays hidden until a response with at least one parsed entry arrives.
        recyclerView.setVisibility(View.GONE);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading...");
        progressDialog.show();

        Map<String,String> params = new HashMap<>();
        params.put("muid",muid);
        params.put("coaching_id",gymId);
        params.put("type", type);
        params.put("account_type", accountType);
        params.put("id",userId);

        String url = "https://api.tutorhub.example/api_v1/att_user.php";


        Request<JSONArray> jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                progressDialog.dismiss();
                // An entry missing id, name or subDet throws in the outer try and is skipped
                // whole, while a subject missing any of its four keys is skipped on its own.
                // Example: two entries where the second lacks subDet give one summary, so the list
                // is still shown.
                for(int k = 0; k< response.length(); k++){
                    try {
                        JSONObject jsonObject = response.getJSONObject(k);

                        BatchSummary batchAttendance = new BatchSummary();

                        batchAttendance.setUserId(jsonObject.getString("id"));
                        batchAttendance.setBatchName(jsonObject.getString("name"));
                        subjectList = new ArrayList<>();

                        JSONArray array = jsonObject.getJSONArray("subDet");

                        for (int i = 0; i< array.length(); i++){
                            JSONObject json = array.getJSONObject(i);

                            try {
                                SubjectSummary subjectSummary = new SubjectSummary();
                                subjectSummary.setBatchId(json.getString("batch_id"));
                                subjectSummary.setSubjectId(json.getString("sub_id"));
                                subjectSummary.setName(json.getString("subject"));
                                subjectSummary.setCount(json.getString("count"));

                                subjectList.add(subjectSummary);
                            } catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                        batchAttendance.setSubjects(subjectList);
                        staffList.add(batchAttendance);
                    } catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                // An empty array, or one in which every entry failed to parse, shows "No Logs
                // Found" instead of the list.
                if(staffList.size()>0){
                    recyclerView.setVisibility(View.VISIBLE);
                    summaryAdapter = new BatchAttendanceAdapter(ViewAttendanceNew.this,staffList,"total");
                    recyclerView.setAdapter(summaryAdapter);

                } else {
                    recyclerView.setVisibility(View.GONE);
                    Toast.makeText(ViewAttendanceNew.this,"No Logs Found",Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                recyclerView.setVisibility(View.GONE);
                Toast.makeText(ViewAttendanceNew.this,"No Logs Found",Toast.LENGTH_SHORT).show();
            }
        },params);
        // Timeouts are in milliseconds, so one attempt may wait about 500 seconds. Because retry
        // rethrows, there is no second attempt.
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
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
        // This tag is what cancelAll matches at the start of each loader.
        jsonArrayRequest.setTag(ViewAttendanceNew.this);
        requestQueue.get().add(jsonArrayRequest);


    }

    /**
     * Sends the same request as loadStaffAttendance with type "viewM". It differs only in taking
     * the entry title from member_name and in dismissing the dialog after parsing rather than
     * before.
     */
    private void loadMemberAttendance(){

        requestQueue.get().cancelAll(ViewAttendanceNew.this);
        staffList = new ArrayList<>();
        recyclerView.setVisibility(View.GONE);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading...");
        progressDialog.show();

        Map<String,String> params = new HashMap<>();
        params.put("muid",muid);
        params.put("coaching_id",gymId);
        params.put("type", type);
        params.put("account_type", accountType);
        params.put("id",userId);

        String url = "https://api.tutorhub.example/api_v1/att_user.php";


        Request<JSONArray> jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                for(int k = 0; k< response.length(); k++){
                    try {
                        JSONObject jsonObject = response.getJSONObject(k);

                        BatchSummary batchAttendance = new BatchSummary();

                        batchAttendance.setUserId(jsonObject.getString("id"));
                        batchAttendance.setBatchName(jsonObject.getString("member_name"));
                        subjectList = new ArrayList<>();

                        JSONArray array = jsonObject.getJSONArray("subDet");

                        for (int i = 0; i< array.length(); i++){
                            JSONObject json = array.getJSONObject(i);

                            try {
                                SubjectSummary subjectSummary = new SubjectSummary();
                                subjectSummary.setBatchId(json.getString("batch_id"));
                                subjectSummary.setSubjectId(json.getString("sub_id"));
                                subjectSummary.setName(json.getString("subject"));
                                subjectSummary.setCount(json.getString("count"));

                                subjectList.add(subjectSummary);
                            } catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                        batchAttendance.setSubjects(subjectList);
                        staffList.add(batchAttendance);
                    } catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                progressDialog.dismiss();
                if(staffList.size()>0){
                    recyclerView.setVisibility(View.VISIBLE);
                    summaryAdapter = new BatchAttendanceAdapter(ViewAttendanceNew.this,staffList,"total");
                    recyclerView.setAdapter(summaryAdapter);

                } else {
                    recyclerView.setVisibility(View.GONE);
                    Toast.makeText(ViewAttendanceNew.this,"No Logs Found",Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                recyclerView.setVisibility(View.GONE);
                Toast.makeText(ViewAttendanceNew.this,"No Logs Found",Toast.LENGTH_SHORT).show();
            }
        },params);
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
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
        jsonArrayRequest.setTag(ViewAttendanceNew.this);
        requestQueue.get().add(jsonArrayRequest);


    }

    /**
     * Returns to MainActivity and finishes without calling super, so this screen is closed.
     */
    @Override
    public void onBackPressed() {

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_add_attendance_new);

        //Set Action Bar Title
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setTitle("Attendance Report");

        SharedPreferences user = getSharedPreferences("appSession", MODE_PRIVATE);
        userId = user.getString("uid", "");
        muid = user.getString("muid","");
        // Example: uid 5 with muid 5 gives admin, and uid 8 with muid 5 gives operator.
        if(userId.equals(muid))
            accountType = "admin";
        else
            accountType = "operator";

        SharedPreferences preferences = getSharedPreferences("selectedGym",MODE_PRIVATE);
        gymId = preferences.getString("gymId","");

        recyclerView = findViewById(R.id.rv_attendance);
        roleGroup = findViewById(R.id.r_group);
        staffButton = findViewById(R.id.rb_staff);
        memberButton = findViewById(R.id.rb_member);

        // Checked before the listener is attached, so it starts no load; the explicit
        // loadStaffAttendance at the end of onCreate does the first load.
        staffButton.setChecked(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext(),RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);


        // Fires on every change of choice. The checked button decides which loader runs, not
        // checkedId.
        roleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(staffButton.isChecked()){
                    type = "view";
                    loadStaffAttendance();
                } else if(memberButton.isChecked()){
                    type = "viewM";
                    loadMemberAttendance();
                }
            }
        });

        // Operators never see the choice, so type stays "view" and only staff totals are loaded.
        if(!accountType.equals("admin"))
            roleGroup.setVisibility(View.GONE);
        else
            roleGroup.setVisibility(View.VISIBLE);
        loadStaffAttendance();

    }
}
