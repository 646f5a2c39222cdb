/*
 * Fetches the member's batches and per-subject attendance counts from the server and shows them in
 * a vertical list. onCreateView reads the member id from the "memNDetails" preferences and muid
 * and coaching id from "memprofiledata", sets up the RecyclerView, then calls loadAttendance.
 * loadAttendance hides the list, shows a progress dialog and posts the ids through the shared
 * request queue. The response listener turns each JSON entry into a BatchSummary holding its own
 * SubjectSummary list, then builds the adapter. An empty result and a request error both end with
 * the same "No Logs Found" toast.
 */
package com.fenbevex.gocoaching.member;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.attendance.model.BatchSummary;
import com.fenbevex.gocoaching.attendance.model.BatchAttendanceAdapter;
import com.fenbevex.gocoaching.attendance.model.SubjectSummary;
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

public class MemberAttendanceFragment extends Fragment {

    /**
     * A new dialog is made on each load, and both listeners dismiss it before anything else.
     */
    private ProgressDialog loadingDialog;
    private RecyclerView attendanceList;
    private BatchAttendanceAdapter attendanceAdapter;
    /**
     * Filled only by the response listener of the current load.
     */
    private List<BatchSummary> batches;
    /**
     * Reassigned for each batch in the response, so after a load it holds the last batch's
     * subjects.
     */
    private List<SubjectSummary> subjects=new ArrayList<>();
    /**
     * Set in onCreateView before loadAttendance runs, which sends all three as request parameters.
     */
    private String memberId,coachingId,muid;
    private final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);


    /**
     * Needs attendanceList and the three ids set first, so it is only called at the end of
     * onCreateView.
     */
    private void loadAttendance() {
        // A fresh list, so calling this again does not append to the previous results.
        batches = new ArrayList<>();

        // Stays hidden until a non-empty response makes it visible.
        attendanceList.setVisibility(View.GONE);
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setTitle("Loading...");
        loadingDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("muid", muid);
        params.put("coaching_id", coachingId);
        params.put("type", "viewM");
        params.put("member_id", memberId);

        JsonArrayRequest getBatchRequest = new JsonArrayRequest("https://www.tutorhub.example/api_v1/batch_user.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // Each batch has its own try, so a batch with a missing "id", "batch_name"
                        // or "subDet" is dropped and the rest are kept.
                        for (int index = 0; index < response.length(); index++) {
                            try {
                                JSONObject jsonObject = response.getJSONObject(index);
                                BatchSummary batch = new BatchSummary();
                                batch.setUserId(jsonObject.getString("id"));
                                batch.setBatchName(jsonObject.getString("batch_name"));
                                String batchID = jsonObject.getString("id");
                                // A new list per batch is needed because each BatchSummary keeps
                                // the list it is given; reusing one list would give every batch
                                // the same subjects.
                                subjects = new ArrayList<SubjectSummary>();
                                JSONArray subDetArr = jsonObject.getJSONArray("subDet");
                                for (int subCount = 0; subCount < subDetArr.length(); subCount++) {
                                    JSONObject subDetObject = subDetArr.getJSONObject(subCount);
                                    // A subject missing "id", "subject" or "count" is left out,
                                    // but its batch is still added.
                                    try {

                                        SubjectSummary subjectSummary = new SubjectSummary();
                                        subjectSummary.setBatchId(batchID);
                                        subjectSummary.setSubjectId(subDetObject.getString("id"));
                                        subjectSummary.setName(subDetObject.getString("subject"));
                                        subjectSummary.setCount(subDetObject.getString("count"));
                                        subjects.add(subjectSummary);


                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }


                                batch.setSubjects(subjects);
                                batches.add(batch);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Dismissed before the activity check, so the dialog is closed even when
                        // the fragment has been detached.
                        loadingDialog.dismiss();
                        // getActivity() is null once the fragment is detached; stopping here
                        // avoids building an adapter or toast without a context.
                        if (getActivity() == null) {
                            return;
                        }
                        // For example, a response of [] leaves batches empty and takes the toast
                        // branch.
                        if (batches.size() > 0) {
                            attendanceList.setVisibility(View.VISIBLE);
                            attendanceAdapter = new BatchAttendanceAdapter(getActivity(), batches, "memberlogin");
                            attendanceList.setAdapter(attendanceAdapter);
                        } else {
                            attendanceList.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), "No Logs Found", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                if (getActivity() == null) {
                    return;
                }
                attendanceList.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "No Logs Found", Toast.LENGTH_SHORT).show();
            }
        }, params);

        // The timeout is 500000 ms, and retry() rethrows at once, so Volley makes no second
        // attempt: the first timeout or retryable failure goes straight to onErrorResponse.
        getBatchRequest.setRetryPolicy(new RetryPolicy() {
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


        requestQueue.get().add(getBatchRequest);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mem_att_hist, container, false);
        // Throws if the fragment is not attached to an activity when the view is created.
        SharedPreferences memDetails = Objects.requireNonNull(getActivity()).getSharedPreferences("memNDetails", Context.MODE_PRIVATE);
        memberId = memDetails.getString("id", "");
        SharedPreferences memSp = Objects.requireNonNull(getActivity()).getSharedPreferences("memprofiledata", Context.MODE_PRIVATE);
        muid = memSp.getString("muid", "");
        coachingId = memSp.getString("coaching_id", "");
        attendanceList = rootView.findViewById(R.id.rv_attendance);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        attendanceList.setLayoutManager(mLayoutManager);
        // Runs on each view creation, so recreating the view fetches the data again.
        loadAttendance();
        return rootView;
    }
}
