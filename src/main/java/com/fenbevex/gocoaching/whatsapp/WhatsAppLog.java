/*
 * Shows a paged history of sent messages, fetched from a server as a JSON array, in a vertical
 * RecyclerView. onCreate reads muid and the coaching id from shared preferences, sets up the list
 * and calls loadFirstPage. loadFirstPage requests page 1, builds the adapter over the shared
 * messages list and registers a load-more listener. When the user reaches the end, that listener
 * adds a null placeholder row, removes it 3 seconds later and calls loadPage with the next page
 * number, which appends to the same list. loadState is the guard shared by both paths, so only one
 * extra page is requested at a time.
 */
package com.fenbevex.gocoaching.whatsapp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhatsAppLog extends androidx.appcompat.app.AppCompatActivity {

    RecyclerView recyclerView;
    SmsListAdapter adapter;
    List<SmsRecord> messages;
    /**
     * loadState is empty when no extra page is being loaded; onLoadMore sets it to "one Time" and
     * a successful loadPage response clears it.
     */
    String loadState = "",muid,coachingId;
    /**
     * Last page requested; it starts at 1 because loadFirstPage always fetches page 1, so the
     * first load-more asks for page 2.
     */
    int pageNumber=1;
    ProgressBar progressBar;
    /**
     * Posts muid, coaching_id and page, then appends each returned record to messages and
     * refreshes the adapter; it assumes loadFirstPage has already created messages and adapter.
     */
    private void loadPage(final int page){
        HashMap<String, String> newparams = new HashMap<String, String>();
        newparams.put("muid", muid);
        newparams.put("coaching_id", coachingId);
        newparams.put("page", String.valueOf(page));
        JsonArrayRequest req = new JsonArrayRequest("https://www.tutorapp.example/api_v1/smsw_history.php", new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Clearing the guard lets the next scroll to the bottom trigger another
                        // page.
                        loadState = "";
                        SmsRecord item;
                        for (int i = 0; i < response.length(); i++) {
                            item = new SmsRecord();
                            try {
                                JSONObject book = response.getJSONObject(i);
                                if (!book.getString("date_time").equals("")) {
                                    // Only the text before the first space is kept as the date, so
                                    // a value "D T" is stored as "D".
                                    String sentDate[] = book.getString("date_time").split(" ");
                                    item.setPlaceholder(book.getString("id"));
                                    item.setDate(sentDate[0]);
                                    item.setMobile(book.getString("mobile_no"));
                                    item.setBgType(book.getString("type"));
                                    item.setMessage(book.getString("message"));
                                    item.setCount("");
                                } else {
                                    item.setPlaceholder(book.getString("id"));
                                    item.setDate(book.getString("date_time"));
                                    item.setMobile(book.getString("mobile_no"));
                                    item.setBgType(book.getString("type"));
                                    item.setMessage(book.getString("message"));
                                    item.setCount("");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            messages.add(item);
                        }
                        // Redraws the whole list, including the rows appended by this page.
                        adapter.notifyDataSetChanged();
                        adapter.resetLoading();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a failed page request the records already loaded stay in the list and
                        // only a toast is shown.
                        AddStudent.showToast(WhatsAppLog.this,"Loading Complete","s");
                    }
                },newparams
        );

        // retry rethrows the error, so Volley makes no second attempt and the error listener gets
        // the first failure; getCurrentTimeout is read as the socket timeout in milliseconds.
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
            public void retry(VolleyError e) throws VolleyError {
                throw e;
            }
        });


        // Adding request to request queue
        requestQueue.get().add(req);
    }
    /**
     * Shows the progress bar, replaces messages with a new list and requests page 1; on success it
     * builds a new adapter, so calling it again restarts the history from page 1.
     */
    private void loadFirstPage(){
        progressBar.setVisibility(View.VISIBLE);
        // The list is created before the request so that both response callbacks, and the adapter
        // built later, all use this same instance.
        messages = new ArrayList<>();
        HashMap<String, String> newparams = new HashMap<String, String>();
        newparams.put("muid", muid);
        newparams.put("coaching_id", coachingId);
        newparams.put("page", String.valueOf(1));
        JsonArrayRequest req = new JsonArrayRequest("https://www.tutorapp.example/api_v1/smsw_history.php", new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The spinner is hidden as soon as any response arrives, even an empty
                        // array.
                        progressBar.setVisibility(View.GONE);
                        SmsRecord item;
                        for (int i = 0; i < response.length(); i++) {
                            item = new SmsRecord();
                            try {
                                JSONObject book = response.getJSONObject(i);
                                if (!book.getString("date_time").equals("")) {
                                    String sentDate[] = book.getString("date_time").split(" ");
                                    item.setPlaceholder(book.getString("id"));
                                    item.setDate(sentDate[0]);
                                    item.setMobile(book.getString("mobile_no"));
                                    item.setBgType(book.getString("type"));
                                    item.setMessage(book.getString("message"));
                                    item.setCount("");
                                } else {
                                    item.setPlaceholder(book.getString("id"));
                                    item.setDate(book.getString("date_time"));
                                    item.setMobile(book.getString("mobile_no"));
                                    item.setBgType(book.getString("type"));
                                    item.setMessage(book.getString("message"));
                                    item.setCount("");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            messages.add(item);
                        }
                        // The adapter exists only after page 1 arrives, and loadPage can only be
                        // reached through the listener registered on it below.
                        adapter = new SmsListAdapter(WhatsAppLog.this, messages, "mms",recyclerView);
                        recyclerView.setAdapter(adapter);

                        adapter.setOnLoadMoreListener(new SmsListAdapter.OnLoadMoreListener() {
                            @Override
                            public void onLoadMore() {
                                // More than 19 records (at least 20) and no load already running;
                                // if page 1 returned 15 rows no more pages are ever requested,
                                // while with 20 page 2 is fetched.
                                if(messages.size()>19 && loadState.equals("")){
                                // The guard is set before the delay starts, so further load-more
                                // calls during those 3 seconds do nothing.
                                loadState  = "one Time";
                                // placeholder row shown while the next page is fetched
                                messages.add(null);
                                // The placeholder sits at the last index, and the adapter is told
                                // about it so the extra row is drawn.
                                adapter.notifyItemInserted(messages.size()-1);
                                // The Handler uses the looper of the current thread, which is the
                                // UI thread inside this callback.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The null entry is taken out before any new records are
                                        // appended; with 20 records plus the placeholder (size
                                        // 21), index 20 is removed, the size becomes 20, and
                                        // notifyItemRemoved(20) matches the old placeholder
                                        // position.
                                        messages.remove(messages.size()-1);
                                        adapter.notifyItemRemoved(messages.size());
                                        // Pre-increment, so pageNumber is already 2 when the first
                                        // extra request is built.
                                        loadPage(++pageNumber);
                                    }
                                },3000);
                            }
                            }
                        });

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // If page 1 fails, no adapter or load-more listener is set, so the list
                        // stays empty.
                        progressBar.setVisibility(View.GONE);
                        AddStudent.showToast(WhatsAppLog.this,"No Data Found","e");
                    }
                },newparams
        );

        // Same no-retry policy as in loadPage.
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
            public void retry(VolleyError e) throws VolleyError {
                throw e;
            }
        });


        // Adding request to request queue
        requestQueue.get().add(req);
    }

    /**
     * A single queue shared by both request methods through get().
     */
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this,"");
        setContentView(R.layout.a_whatsapp_log);

        getSupportActionBar().setTitle(R.string.hdr_whatsapp_msg_history);
        SharedPreferences session = getSharedPreferences("appSession", MODE_PRIVATE);
        session.getString("uid","");
        // Missing values come back as empty strings and are sent to the server as they are.
        muid = session.getString("muid", "");
        session.getString("permission","");
        SharedPreferences selectedgym = getSharedPreferences("selectedGym", MODE_PRIVATE);
        coachingId = selectedgym.getString("gymId", "");
        progressBar = findViewById(R.id.pbar);
        recyclerView =  findViewById(R.id.rv_whatsapphistory);
        // With nested scrolling off, the RecyclerView does not pass its scroll on to an enclosing
        // scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        // Vertical list in normal order, so new pages appear at the bottom.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);

        // Runs last, so the progress bar, the RecyclerView and both ids are set before the
        // callbacks use them.
        loadFirstPage();
    }
}
