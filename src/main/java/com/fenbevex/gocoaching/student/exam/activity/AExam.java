/*
 * Lists exams for one course, or for the member as a whole, in two tabs: available and attempted.
 * onCreate gathers the member, plan, language and coaching ids from shared preferences and the
 * course from the intent extras. It then builds the tabs and calls loadExams. The examType field
 * decides which endpoint loadExams posts to, which parameters go with the request and which JSON
 * keys each reply element is read from. Switching tabs changes examType and reloads. When a
 * session uid is stored, the tabs are hidden and examType is left empty.
 */
package com.fenbevex.gocoaching.student.exam.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.google.android.material.tabs.TabLayout;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.ui.examdata.series.ExamSeriesAdapter;
import com.fenbevex.gocoaching.ui.examdata.series.Exam;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AExam extends AppCompatActivity {

    RecyclerView examList;
    List<Exam> exams;
    ProgressBar progressBar;
    TextView countView;
    TabLayout tabLayout;
    ExamSeriesAdapter examAdapter;
    String courseId = "";
    String courseName = "";
    /**
     * Holds "available", "attempted" or, in the session case, "". It is read both when the request
     * is built and again when its reply is parsed.
     */
    String examType = "available";

    String memberUid = "";
    String coachingId = "";
    /**
     * Sent as "member_id". onCreate fills it from the preference "id", not from "mem_id".
     */
    String memberId = "";
    String planId = "";
    /**
     * Falls back to "en" when no language is stored.
     */
    String lang;

    /**
     * Resets the exam list and shows the progress bar, then builds the request parameters in two
     * passes. The first pass runs only for "available"; the second picks the endpoint. Any key set
     * in both passes keeps its second value.
     */
    private void loadExams() {
        exams = new ArrayList<>();
        progressBar.setVisibility(View.VISIBLE);
        examList.setVisibility(View.GONE);
        Uri.Builder jsonURL = null;
        Map<String, String> params = new HashMap<String, String>();
        if(examType.equalsIgnoreCase("available")) {
            // Decides the "type" parameter: with a course id it is "open" and carries that course;
            // with a null or empty course id it is "batch" with an empty course.
            if (courseId != null && !courseId.isEmpty()) {
                jsonURL = Uri.parse("https://www.exam-portal.example/api_v1/sheets.php").buildUpon().appendQueryParameter("muid", memberUid).appendQueryParameter("coaching_id", coachingId).appendQueryParameter("b_id", planId).appendQueryParameter("member_id", memberId).appendQueryParameter("lang",lang).appendQueryParameter("course_id", courseId).appendQueryParameter("subcourse_id", "").appendQueryParameter("type", "open");
                params.put("muid", memberUid);
                params.put("coaching_id", coachingId);
                params.put("b_id", planId);
                params.put("member_id", memberId);
                params.put("lang",lang);
                params.put("course_id", courseId);
                params.put("subcourse_id", "");
                params.put("type", "open");
            } else {
                jsonURL = Uri.parse("https://www.exam-portal.example/api_v1/sheets.php").buildUpon().appendQueryParameter("muid", memberUid).appendQueryParameter("coaching_id", coachingId).appendQueryParameter("b_id", planId).appendQueryParameter("member_id", memberId).appendQueryParameter("lang",lang).appendQueryParameter("course_id", "").appendQueryParameter("subcourse_id", "").appendQueryParameter("type", "batch");
                params.put("muid", memberUid);
                params.put("coaching_id", coachingId);
                params.put("b_id", planId);
                params.put("member_id", memberId);
                params.put("lang",lang);
                params.put("course_id", "");
                params.put("subcourse_id", "");
                params.put("type", "batch");
            }
        }
        // The request goes to node with params; the query builders are not sent
        String node;
        // Selects the endpoint. For example, with examType "available" and course "12", the first
        // pass adds b_id, member_id, subcourse_id and type "open". This branch then goes to
        // view_exams and overwrites muid, coaching_id, course_id ("12") and lang, so the request
        // carries all eight keys. With examType "" only those four keys are sent.
        if(examType.equalsIgnoreCase("attempted")) {
            node = "https://www.exam-portal.example/api_v1/attempted.php";
            jsonURL = Uri.parse("https://www.exam-portal.example/api_v1/attempted.php").buildUpon().appendQueryParameter("muid", memberUid).appendQueryParameter("coaching_id", coachingId).appendQueryParameter("b_id", planId).appendQueryParameter("member_id", memberId).appendQueryParameter("lang",lang).appendQueryParameter("course_id", courseId).appendQueryParameter("subcourse_id", "");
            params.put("muid", memberUid);
            params.put("coaching_id", coachingId);
            params.put("b_id", planId);
            params.put("member_id", memberId);
            params.put("lang",lang);
            params.put("course_id", courseId);
            params.put("subcourse_id", "");
        } else {
            node = "https://www.exam-portal.example/api_v1/view_exams.php";
            jsonURL = Uri.parse("https://www.exam-portal.example/api_v1/view_exams.php").buildUpon().appendQueryParameter("muid", memberUid).appendQueryParameter("coaching_id", coachingId).appendQueryParameter("course_id", courseId).appendQueryParameter("lang",lang);
            params.put("muid", memberUid);
            params.put("coaching_id", coachingId);
            params.put("course_id", courseId);
            params.put("lang",lang);
        }
        jsonURL.build().toString();
        JsonArrayRequest jsObjRequest = new JsonArrayRequest(node,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        examList.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                // Available exams take their time from "duration" and leave the
                                // last four fields empty. Every other type, including "", reads
                                // "allot_time" plus exam_id, exam_start, exam_end and
                                // obtained_marks. An element missing any of its keys is dropped by
                                // the catch below.
                                if(examType.equalsIgnoreCase("available")) {
                                    exams.add(new Exam(obj.getString("id"), obj.getString("name"), obj.getString("description"), obj.getString("total_marks"), obj.getString("disclaimer"), obj.getString("duration"), obj.getString("no_ques"), obj.getString("attempted"),obj.getString("course_id"), obj.getString("s_start"), obj.getString("s_sdate"), obj.getString("s_stime"), obj.getString("s_res"), obj.getString("s_rdate"),  obj.getString("s_rtime"), obj.getString("s_msg"), "", "", "",""));
                                }else{
                                    exams.add(new Exam(obj.getString("id"), obj.getString("name"), obj.getString("description"), obj.getString("total_marks"), obj.getString("disclaimer"), obj.getString("allot_time"), obj.getString("no_ques"), obj.getString("attempted"),obj.getString("course_id"), obj.getString("s_start"), obj.getString("s_sdate"), obj.getString("s_stime"), obj.getString("s_res"), obj.getString("s_rdate"),  obj.getString("s_rtime"), obj.getString("s_msg"),obj.getString("exam_id"), obj.getString("exam_start"),obj.getString("exam_end"), obj.getString("obtained_marks")));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The adapter receives examType so that it can show each row according to
                        // the current tab.
                        examAdapter = new ExamSeriesAdapter(AExam.this, exams, examType);

                        examList.setAdapter(examAdapter);
                        // The count shows only the parsed exams: a reply of 5 elements with one
                        // missing a key shows "(4)" after the exams label.
                        countView.setText(getString(R.string.exams) + " (" + exams.size() + ")");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any failure resets the count to zero and hides the list, whatever the previous
                // tab showed.
                countView.setText(getString(R.string.exams) + " (" + 0 + ")");
                progressBar.setVisibility(View.GONE);
                examList.setVisibility(View.GONE);
                Toast.makeText(AExam.this, getString(R.string.no_exam_found), Toast.LENGTH_SHORT).show();
            }
        }, params);
        // The timeout is 50000 ms. Because retry rethrows the error, Volley makes no further
        // attempt and the error listener runs at once.
        jsObjRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError arg0) throws VolleyError {
                throw arg0;
            }
        });

        // A load still pending from the other tab is cancelled, so its reply never lands in this list.
        jsObjRequest.setTag(this);
        requestQueue.get().cancelAll(this);
        requestQueue.get().add(jsObjRequest);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Set at construction time, so it is ready before onCreate calls loadExams.
     */
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_available_exam);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        SharedPreferences prefs = getSharedPreferences("memNDetails", Context.MODE_PRIVATE);
        lang = prefs.getString("lang", "en");
        final String memberId = prefs.getString("mem_id", "");
        this.memberId = prefs.getString("id", "");
        memberUid = prefs.getString("muid", "");
        coachingId = prefs.getString("coaching_id", "");
        planId = prefs.getString("plan_id", "");

        // Extras from ACategory set the course and its name as the title. Without extras, the
        // course is empty, which makes "available" loads use type "batch".
        if (getIntent().getExtras() != null) {
            courseId = getIntent().getStringExtra("cId");
            courseName = getIntent().getStringExtra("cName");
            getSupportActionBar().setTitle(courseName);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        } else {
            courseId = "";
            courseName = "";
            getSupportActionBar().setTitle("My Exam");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        progressBar = findViewById(R.id.pbar);
        progressBar.setVisibility(View.GONE);
        countView = findViewById(R.id.tv_count);
        // Only two tabs are added, so the selected position is 0 or 1 and the default case of the
        // switch below is not reached from these tabs.
        TabLayout.Tab tabItem;
        tabLayout = findViewById(R.id.tab_layout);
        tabItem = tabLayout.newTab();
        tabItem.setText(getString(R.string.available_exam));
        tabLayout.addTab(tabItem);
        tabItem = tabLayout.newTab();
        tabItem.setText(getString(R.string.attempted_exam));
        tabLayout.addTab(tabItem);

        // The listener is added after both tabs are in place. Selecting the first tab during setup
        // therefore does not start a load; the call at the end of onCreate makes the first one.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Reads the position from the layout rather than from the tab argument. Each
                // switch cancels the other tab's pending request inside loadExams.
                switch (tabLayout.getSelectedTabPosition()) {
                    case 0:
                        examType = "available";
                        loadExams();
                        break;
                    case 1:
                        examType = "attempted";
                        loadExams();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
        examList = findViewById(R.id.rv_list);
        RecyclerView.LayoutManager layoutManager =
                new GridLayoutManager(this, 1);
        examList.setLayoutManager(layoutManager);
        examList.setNestedScrollingEnabled(true);
        SharedPreferences pref_ses = getSharedPreferences("appSession", Context.MODE_PRIVATE);
        String autologin = pref_ses.getString("uid", "");
        // In a session the ids come from "appSession" and "selectedGym". Hiding the tabs keeps
        // examType at "", so only the view_exams request is ever made, and its reply is parsed
        // with the attempted-style keys.
        if (!autologin.equals("")) {
            memberUid = pref_ses.getString("muid", "");
            coachingId = getSharedPreferences("selectedGym", Context.MODE_PRIVATE).getString("gymId", "");
            getSupportActionBar().setTitle("Exam Results");
            examType = "";
            tabLayout.setVisibility(View.GONE);
        }
        // Runs last because loadExams needs progressBar, examList and countView, which are looked
        // up above.
        loadExams();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
