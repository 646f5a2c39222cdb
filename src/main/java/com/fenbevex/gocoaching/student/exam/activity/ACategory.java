/*
 * Shows the exam course categories as a two-column grid and opens the exam list for the category
 * the user taps. onCreate reads the member and coaching ids from shared preferences, switches them
 * to the session values when a session uid is stored, and then calls loadCategories.
 * loadCategories posts those ids to the course endpoint and fills a fresh list from the JSON array
 * reply. The adapter calls back into onCategorySelected, which passes the category id and name on
 * to AExam.
 */
package com.fenbevex.gocoaching.student.exam.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.ui.examdata.category.ExamCategoryAdapter;
import com.fenbevex.gocoaching.ui.examdata.category.ExamCategory;
import com.fenbevex.gocoaching.ui.examdata.category.ExamCategoryListener;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the ExamCategoryListener for its own adapter, so taps on a grid cell come back to
 * onCategorySelected.
 */
public class ACategory extends AppCompatActivity implements ExamCategoryListener {

    RecyclerView.LayoutManager layoutManager;
    ProgressBar progressBar;
    private RecyclerView categoryList;
    private ExamCategoryAdapter categoryAdapter;
    /**
     * Replaced with a new list at the start of each load, so a reload never appends to the
     * previous results.
     */
    List<ExamCategory> categories = new ArrayList<>();
    /**
     * Both ids start empty and are set in onCreate before loadCategories reads them; if no
     * preference holds them, they are sent as empty strings.
     */
    String memberUid = "";
    String coachingId = "";

    /**
     * Hides the grid behind the progress bar while the request runs, and sends the ids with type
     * "view" as request parameters.
     */
    private void loadCategories() {
        categories = new ArrayList<>();
        progressBar.setVisibility(View.VISIBLE);
        categoryList.setVisibility(View.GONE);
        Map<String, String> params = new HashMap<String, String>();
        params.put("muid", memberUid);
        params.put("coaching_id", coachingId);
        params.put("type", "view");
        JsonArrayRequest jsObjRequest = new JsonArrayRequest("https://www.exam-portal.example/api_v1/course.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        progressBar.setVisibility(View.GONE);
                        categoryList.setVisibility(View.VISIBLE);

                        // Each element is parsed on its own: one missing "id", "icon" or "course"
                        // key drops only that element, and an empty array leaves an empty grid.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                ExamCategory ins = new ExamCategory(obj.getString("id"), obj.getString("icon"), obj.getString("course"));
                                categories.add(ins);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // A new adapter is built on every successful load; passing this activity
                        // as the listener routes taps to onCategorySelected.
                        categoryAdapter = new ExamCategoryAdapter(ACategory.this, categories, ACategory.this);
                        categoryList.setAdapter(categoryAdapter);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On any failure the grid stays hidden and only a toast is shown, so the screen
                // has no list until the activity is opened again.
                progressBar.setVisibility(View.GONE);
                categoryList.setVisibility(View.GONE);
                Toast.makeText(ACategory.this, "No Data Found", Toast.LENGTH_SHORT).show();
            }
        }, params);
        // The timeout is 50000 ms. Because retry rethrows the error, a failed or timed-out request
        // goes straight to the error listener with no further attempt.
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

        // The queue comes from the requestQueue field, which is set when the activity object is
        // constructed, before onCreate runs.
        requestQueue.get().add(jsObjRequest);
    }

    @Override
    public void onCategorySelected(String categoryId, String categoryName) {
        // The extras "cId" and "cName" are the keys AExam reads for its course id and toolbar
        // title.
        Intent i = new Intent(ACategory.this, AExam.class);
        i.putExtra("cId", categoryId);
        i.putExtra("cName", categoryName);
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_available_category);
        getSupportActionBar().setTitle(getString(R.string.c_category));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The member ids come from "memNDetails"; the values for "mem_id" and "id" are read into
        // locals here.
        SharedPreferences prefs = getSharedPreferences("memNDetails", Context.MODE_PRIVATE);
        final String memberId = prefs.getString("mem_id", "");
        final String memberDbId = prefs.getString("id", "");
        memberUid = prefs.getString("muid", "");
        coachingId = prefs.getString("coaching_id", "");
        final TextView errorTV = findViewById(R.id.internet_not);
        progressBar = findViewById(R.id.pbar);
        progressBar.setVisibility(View.GONE);
        TextView title = findViewById(R.id.tv_practice_today_2);
        // The heading text is wrapped in two single quotes on each side, so a string "Practice"
        // shows as ''Practice''.
        title.setText("''" + getString(R.string.practice_today_2) + "''");
        categoryList = findViewById(R.id.rv_list);
        layoutManager =
                new GridLayoutManager(this, 2);
        categoryList.setLayoutManager(layoutManager);
        categoryList.setNestedScrollingEnabled(true);
        SharedPreferences pref_ses = getSharedPreferences("appSession", Context.MODE_PRIVATE);
        String autologin = pref_ses.getString("uid", "");
        String muid = "";
        String cid = "";
        // A non-empty "uid" in "appSession" overrides both ids: the member uid from that session
        // and the coaching id from the "gymId" in "selectedGym".
        if (!autologin.equals("")) {
            muid = pref_ses.getString("muid", "");
            cid = getSharedPreferences("selectedGym", Context.MODE_PRIVATE).getString("gymId", "");
            memberUid = muid;
            coachingId = cid;
        }
        // Runs after the view lookups above, because loadCategories uses progressBar and
        // categoryList.
        loadCategories();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
