/*
 * Activity that lists the SMS history for the stored member and coaching, fetched page by page as
 * JSON arrays. onCreate reads the member id from the "appSession" preferences and the coaching id
 * from "selectedGym", sets up the RecyclerView and calls loadFirstPage, which fills a new list,
 * builds the adapter and registers its load-more listener. When that listener fires with at least
 * 20 rows and no fetch pending, a null row is shown for three seconds, then removed, and loadPage
 * requests the next page and appends its records. currentPage and paginationState carry the paging
 * position and the pending-fetch flag between these steps.
 */
package com.fenbevex.gocoaching.sms.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.messaging.SmsListAdapter;
import com.fenbevex.gocoaching.messaging.SmsRecord;
import com.fenbevex.gocoaching.student.activity.AddStudent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsHistory extends AppCompatActivity {
    SmsListAdapter adapter;
    RecyclerView historyList;
    List<SmsRecord> smsList;
    String coachingId, memberUid;
    ProgressBar progressBar;
    /**
     * Page number sent as "page"; starts at 1 and is only advanced right before loadPage is
     * called.
     */
    int currentPage = 1;
    /**
     * Empty means no next-page fetch is pending; onLoadMore sets it and a successful loadPage
     * response clears it. An error response leaves it set, so no further pages are requested after
     * that.
     */
    String paginationState = "";


    private void loadFirstPage() {
        // Starts a fresh list; the adapter built in the response wraps this same list, which
        // loadPage later appends to.
        smsList = new ArrayList<>();
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("muid", memberUid);
        params.put("coaching_id", coachingId);
        params.put("page", String.valueOf(currentPage));

        Request<JSONArray> jsonRequest = new JsonArrayRequest("https://www.learning-portal.example/api_v1/sms_history.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        progressBar.setVisibility(View.GONE);
                        for (int i = 0; i < response.length(); i++) {
                            SmsRecord sms = new SmsRecord();
                            try {
                                JSONObject object = response.getJSONObject(i);
                                // Non-empty values keep only the text before the first space, so a
                                // date followed by a time becomes just the date; an empty value is
                                // stored as is.
                                if (!object.getString("date_time").equals("")) {
                                    String sDate =object.getString("date_time").split(" ")[0];
                                    sms.setPlaceholder(object.getString("id"));
                                    sms.setDate(sDate);
                                    sms.setMobile(object.getString("mobile_no"));
                                    sms.setCount(object.getString("no_of_msg"));
                                    sms.setMessage(object.getString("message"));
                                } else {
                                    sms.setPlaceholder(object.getString("id"));
                                    sms.setDate(object.getString("date_time"));
                                    sms.setMobile(object.getString("mobile_no"));
                                    sms.setCount(object.getString("no_of_msg"));
                                    sms.setMessage(object.getString("message"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Added even when parsing threw partway, so each array element yields
                            // one row, possibly with some fields unset.
                            smsList.add(sms);
                        }

                        // Adapter and load-more listener exist only once the first response
                        // arrives, so loadPage, which uses adapter, cannot run before then.
                        adapter = new SmsListAdapter(SmsHistory.this, smsList, "sms", historyList);
                        historyList.setAdapter(adapter);
                        adapter.setOnLoadMoreListener(new SmsListAdapter.OnLoadMoreListener() {
                            @Override
                            public void onLoadMore() {
                                // size > 19 means at least 20 rows; with fewer nothing more is
                                // requested, and the non-empty paginationState blocks repeat
                                // triggers while a fetch waits.
                                if (smsList.size() > 19 && paginationState.equals("")) {
                                    paginationState = "one Time";
                                    // A null entry is added and announced at the end of the list
                                    // for the delay, and must be taken out before the next page's
                                    // records are appended.
                                    smsList.add(null);
                                    adapter.notifyItemInserted(smsList.size() - 1);
                                    // use handler for delaying the loading of data
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // With 20 records plus the null, removing index 20
                                            // leaves size 20, which is the removed position passed
                                            // to notifyItemRemoved.
                                            smsList.remove(smsList.size() - 1);
                                            adapter.notifyItemRemoved(smsList.size());
                                            // Incremented before the request, so after page 1 the
                                            // next call asks for page 2; a failed request does not
                                            // roll it back.
                                            currentPage++;
                                            loadPage(currentPage);
                                        }
                                    }, 3000);
                                }
                            }
                        });
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        // A first-page failure leaves the adapter unset, so no load-more listener
                        // exists and no further pages are requested.
                        AddStudent.showToast(SmsHistory.this, "No data Found", "e");
                    }
                }, params);
        // A timeout of 500000 ms and a retry that always rethrows mean each request waits that
        // long at most and is never retried; the retry count returned never leads to a retry.
        jsonRequest.setRetryPolicy(new RetryPolicy() {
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


        requestQueue.get().add(jsonRequest);
    }

    private void loadPage(int pageNo) {
        Map<String, String> params = new HashMap<>();
        params.put("muid", memberUid);
        params.put("coaching_id", coachingId);
        params.put("page", String.valueOf(pageNo));

        Request<JSONArray> jsonRequest = new JsonArrayRequest("https://www.learning-portal.example/api_v1/sms_history.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Cleared on any successful response, an empty page included, so load-more
                        // can request again.
                        paginationState = "";
                        for (int i = 0; i < response.length(); i++) {
                            SmsRecord sms = new SmsRecord();
                            try {
                                JSONObject object = response.getJSONObject(i);
                                if (!object.getString("date_time").equals("")) {
                                    String sDate =object.getString("date_time").split(" ")[0];
                                    sms.setPlaceholder(object.getString("id"));
                                    sms.setDate(sDate);
                                    sms.setMobile(object.getString("mobile_no"));
                                    sms.setCount(object.getString("no_of_msg"));
                                    sms.setMessage(object.getString("message"));
                                } else {
                                    sms.setPlaceholder(object.getString("id"));
                                    sms.setDate(object.getString("date_time"));
                                    sms.setMobile(object.getString("mobile_no"));
                                    sms.setCount(object.getString("no_of_msg"));
                                    sms.setMessage(object.getString("message"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            smsList.add(sms);
                        }
                        // The whole list is refreshed after appending, then resetLoading is called on
                        // the adapter.
                        adapter.notifyDataSetChanged();
                        adapter.resetLoading();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only a toast: paginationState stays set and currentPage stays advanced,
                        // so this ends paging for the screen.
                        AddStudent.showToast(SmsHistory.this, "Loading Complete", "s");
                    }
                }, params);
        jsonRequest.setRetryPolicy(new RetryPolicy() {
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

        requestQueue.get().add(jsonRequest);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Field initializers run during construction, before onCreate, so this queue exists when
     * loadFirstPage uses it.
     */
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(SmsHistory.this, "");
        setContentView(R.layout.a_sms_history);
        getSupportActionBar().setTitle(R.string.hdr_sms_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        SharedPreferences preferences = getSharedPreferences("appSession", MODE_PRIVATE);
        String uid = preferences.getString("uid", "");
        // Missing values default to empty strings and are sent that way as muid and coaching_id.
        memberUid = preferences.getString("muid", "");
        String permission = preferences.getString("permission", "");

        SharedPreferences gymPrefs = getSharedPreferences("selectedGym", MODE_PRIVATE);
        coachingId = gymPrefs.getString("gymId", "");

        LinearLayout mainLayout = findViewById(R.id.mainll);
        progressBar = findViewById(R.id.pbar);
        historyList = findViewById(R.id.rv_smshistory);
        historyList.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        historyList.setLayoutManager(layoutManager);
        // Called last because loadFirstPage and its callbacks use progressBar and historyList,
        // which are assigned just above.
        loadFirstPage();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
