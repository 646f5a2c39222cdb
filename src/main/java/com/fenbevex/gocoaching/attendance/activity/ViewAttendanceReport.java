/*
 * Lists individual attendance records for one subject and batch passed in by the starting intent.
 * onCreate reads the session ids and the userId, subid and batchid extras. It then calls
 * loadSubjectAttendance when userId is empty and loadTrainerAttendance otherwise. Both loaders
 * post type "viewT" to the attendance endpoint, turn each array element into an AttendanceRecord
 * and show the list through an AttendanceHistoryAdapter. They differ only in whose trainer_id is
 * sent.
 */
package com.fenbevex.gocoaching.attendance.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.attendance.model.AttendanceHistoryAdapter;
import com.fenbevex.gocoaching.attendance.model.AttendanceRecord;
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

public class ViewAttendanceReport extends AppCompatActivity {

    AttendanceHistoryAdapter adapter;
    RecyclerView recyclerView;
    ProgressDialog progressDialog;
    /**
     * userId, subjectId and batchId come from intent extras. trainerId and muid come from the
     * session, and gymId comes from the selected coaching.
     */
    String userId,subjectId,batchId,trainerId,muid,gymId;
    List<AttendanceRecord> records;
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);


    /**
     * Fetches records for the user named in the intent: trainer_id here is the userId extra, not
     * the logged-in uid.
     */
    private void loadTrainerAttendance(){
        records = new ArrayList<>();
        recyclerView.setVisibility(View.GONE);

        progressDialog = new ProgressDialog(ViewAttendanceReport.this);
        progressDialog.setTitle("Please Wait...");
        progressDialog.show();

        Map<String,String> params = new HashMap<>();
        params.put("muid",muid);
        params.put("coaching_id",gymId);
        params.put("trainer_id",userId);
        params.put("sub_id",subjectId);
        params.put("batch_id",batchId);
        params.put("type","viewT");


        Request<JSONArray> jsonArrayRequest = new JsonArrayRequest("https://api.tutorhub.example/api_v1/attendance.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                // Each element needs all seven keys. A missing key skips only that record, and the
                // others are still listed.
                for(int k = 0; k< response.length(); k++){
                    try {
                        JSONObject jsonObject = response.getJSONObject(k);

                        AttendanceRecord attendanceRecord = new AttendanceRecord();


                        attendanceRecord.setId(jsonObject.getString("id"));
                        attendanceRecord.setBatchId(jsonObject.getString("batch_id"));
                        attendanceRecord.setSubId(jsonObject.getString("sub_id"));
                        attendanceRecord.setBatchName(jsonObject.getString("batch_name"));
                        attendanceRecord.setSubjectName(jsonObject.getString("subject_name"));
                        attendanceRecord.setTime(jsonObject.getString("time"));
                        attendanceRecord.setDate(jsonObject.getString("date"));

                        records.add(attendanceRecord);
                    } catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                // The list is shown even when it is empty, with no message; only a failed request
                // shows "No Data Found".
                progressDialog.dismiss();
                recyclerView.setVisibility(View.VISIBLE);
                adapter = new AttendanceHistoryAdapter(records);
                recyclerView.setAdapter(adapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the list stays hidden, since it was hidden before the request was
                // sent.
                progressDialog.dismiss();
                AddStudent.showToast(ViewAttendanceReport.this,"No Data Found","e");
            }
        },params);
        // Timeouts are in milliseconds, so an attempt may wait about 500 seconds. Because retry
        // rethrows, the failure reaches the error listener with no further attempt.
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
        requestQueue.get().add(jsonArrayRequest);


    }

    /**
     * Fetches records for the subject and batch when the intent named no user. trainer_id is the
     * logged-in uid and is sent only when it differs from muid. Example: uid 8 with muid 5 sends
     * trainer_id 8, while uid 5 with muid 5 sends no trainer_id.
     */
    private void loadSubjectAttendance(){
        records = new ArrayList<>();
        recyclerView.setVisibility(View.GONE);

        progressDialog = new ProgressDialog(ViewAttendanceReport.this);
        progressDialog.setTitle("Please Wait...");
        progressDialog.show();

        Map<String,String> params = new HashMap<>();
        params.put("muid",muid);
        params.put("coaching_id",gymId);
        params.put("sub_id",subjectId);
        params.put("batch_id",batchId);
        params.put("type","viewT");
        // For uid 8 and muid 5 the parameters gain trainer_id 8; for uid 5 and muid 5 they are
        // unchanged.
        if(!trainerId.equals(muid))
            params.put("trainer_id",trainerId);


        Request<JSONArray> jsonArrayRequest = new JsonArrayRequest("https://api.tutorhub.example/api_v1/attendance.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                for(int k = 0; k< response.length(); k++){
                    try {
                        JSONObject jsonObject = response.getJSONObject(k);

                        AttendanceRecord attendanceRecord = new AttendanceRecord();


                        attendanceRecord.setId(jsonObject.getString("id"));
                        attendanceRecord.setBatchId(jsonObject.getString("batch_id"));
                        attendanceRecord.setSubId(jsonObject.getString("sub_id"));
                        attendanceRecord.setBatchName(jsonObject.getString("batch_name"));
                        attendanceRecord.setSubjectName(jsonObject.getString("subject_name"));
                        attendanceRecord.setTime(jsonObject.getString("time"));
                        attendanceRecord.setDate(jsonObject.getString("date"));

                        records.add(attendanceRecord);
                    } catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                progressDialog.dismiss();
                recyclerView.setVisibility(View.VISIBLE);
                adapter = new AttendanceHistoryAdapter(records);
                recyclerView.setAdapter(adapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AddStudent.showToast(ViewAttendanceReport.this,"No Data Found","e");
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
        requestQueue.get().add(jsonArrayRequest);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this, "");
        setContentView(R.layout.a_view_attendance_report);
        recyclerView = findViewById(R.id.rv_attendance);

        //Set Action Bar Title
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setTitle("Attendance Report");

        SharedPreferences preferences = getSharedPreferences("appSession", MODE_PRIVATE);
        trainerId = preferences.getString("uid","");
        muid = preferences.getString("muid","");
        SharedPreferences gymPrefs = getSharedPreferences("selectedGym", MODE_PRIVATE);
        gymId = gymPrefs.getString("gymId","");

        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The starting intent must carry a userId extra. getStringExtra returns null when the
        // extra is absent, and the isEmpty check below would then throw. An empty value selects
        // the subject view.
        userId = getIntent().getStringExtra("userId");
        subjectId = getIntent().getStringExtra("subid");
        batchId = getIntent().getStringExtra("batchid");

        if(userId.isEmpty()){
            loadSubjectAttendance();
        } else {
            loadTrainerAttendance();
        }

    }
}
