/*
 * Fetches the notification list for the current session from a remote endpoint and shows it in a
 * vertical RecyclerView through NoticeAdapter. onCreate sets up the list and calls
 * loadNotifications once. Volley parses the reply as a JSON array, and the response listener fills
 * a fresh NoticeItem list, hides the progress bar and attaches a new adapter. Whether "appSession"
 * holds a uid decides which saved preferences supply the query parameters. Back and Up route to
 * MainActivity or MemDash from the same session values.
 */
package com.fenbevex.gocoaching.notification.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.notice.adapter2.NoticeAdapter;
import com.fenbevex.gocoaching.notice.adapter2.NoticeItem;
import com.fenbevex.gocoaching.student.userlogin.activity.MemDash;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NNotification extends AppCompatActivity {

    RecyclerView recyclerView;
    ProgressBar progressBar;
    List<NoticeItem> notifications = new ArrayList<>();
    NoticeAdapter adapter;
    private final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    private void loadNotifications(){
        String url = null;
        // Each load starts from a new list, so items from an earlier response are not kept.
        notifications = new ArrayList<>();
        final SharedPreferences prefs = getSharedPreferences("appSession", Context.MODE_PRIVATE);
        final String setting = prefs.getString("uid", "");

        // With a saved uid, muid comes from "appSession" and coaching_id from the gymId in
        // "selectedGym". Otherwise muid, coaching_id and stu_id all come from "memNDetails". A
        // missing key defaults to "", which still sends the parameter with an empty value, e.g.
        // "coaching_id=".
        if (!setting.equals("")) {
            final String muid =prefs.getString("muid", "");
            SharedPreferences pref = getSharedPreferences("selectedGym", Context.MODE_PRIVATE);
            String gymId = pref.getString("gymId", "");
            // Uri.Builder percent-encodes each value, so muid "7" and gymId "3" give the base URL
            // followed by "?muid=7&coaching_id=3".
            Uri.Builder builder = Uri.parse("https://www.tutorhub.example/api_v1/notification.php").buildUpon();
            builder.appendQueryParameter("muid",muid);
            builder.appendQueryParameter("coaching_id",gymId);
            url = builder.build().toString();

        } else { // For member
            SharedPreferences sharedPref = getSharedPreferences("memNDetails", Context.MODE_PRIVATE);
            String id = sharedPref.getString("id", "");
            String muid = sharedPref.getString("muid", "");
            String coaching_id = sharedPref.getString("coaching_id", "");
            Uri.Builder builder = Uri.parse("https://www.tutorhub.example/api_v1/notification.php").buildUpon();
            builder.appendQueryParameter("muid",muid);
            builder.appendQueryParameter("coaching_id",coaching_id);
            builder.appendQueryParameter("stu_id",id);
            url = builder.build().toString();
        }

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // The try sits inside the loop, so an element lacking any of the five keys is
                // skipped and the rest are still added; an empty array leaves the list empty and
                // the adapter shows no rows.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        NoticeItem item = new NoticeItem();
                        JSONObject object = response.getJSONObject(i);
                        // The notification's "id" field is stored through setNote.
                        item.setNote(object.getString("id"));
                        item.setDate(object.getString("date_time"));
                        item.setTitle(object.getString("title"));
                        item.setImage(object.getString("image"));
                        item.setContent(object.getString("content"));
                        notifications.add(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                    }
                }
                progressBar.setVisibility(View.GONE);
                // A new adapter is built over the filled list rather than refreshing an existing
                // one.
                adapter = new NoticeAdapter(NNotification.this, notifications,recyclerView);
                recyclerView.setAdapter(adapter);
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure lands here, including a reply that does not parse as a JSON
                // array, and it is reported to the user as no notifications found.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(NNotification.this, "No Notification Found", Toast.LENGTH_SHORT).show();
            }
        });
        // retry rethrows the error, so the first failure ends the request and goes straight to the
        // error listener; getCurrentTimeout supplies the timeout, in milliseconds, that Volley
        // uses for the single attempt.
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
        // A saved uid leads to MainActivity; otherwise a non-empty "member" value in "memNDetails"
        // leads to MemDash. With neither set the press does nothing, because super is not called.
        final SharedPreferences preferences = getSharedPreferences("appSession", Context.MODE_PRIVATE);
        final String setting = preferences.getString("uid", "");
        SharedPreferences sharedPref = getSharedPreferences("memNDetails", Context.MODE_PRIVATE);
        String member = sharedPref.getString("member", "");
        if (!setting.equals("")) {
            startActivity(new Intent(getBaseContext(),MainActivity.class));
        } else if(!member.isEmpty()) {
            startActivity(new Intent(getBaseContext(),MemDash.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_n_notification);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setTitle("Notification");

        progressBar =  findViewById(R.id.pbar);
        recyclerView = findViewById(R.id.blog_rec_view);
        // The layout is vertical and not reversed, so the first array element appears at the top.
        LinearLayoutManager linearLayout = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayout);
        loadNotifications();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up follows the same three-way routing as onBackPressed before the event is passed to
        // super.
        if(id==android.R.id.home){
            final SharedPreferences preferences = getSharedPreferences("appSession", Context.MODE_PRIVATE);
            final String setting = preferences.getString("uid", "");
            SharedPreferences sharedPref = getSharedPreferences("memNDetails", Context.MODE_PRIVATE);
            String member = sharedPref.getString("member", "");
            if (!setting.equals("")) {
                startActivity(new Intent(getBaseContext(),MainActivity.class));
            } else if(!member.isEmpty()) {
                startActivity(new Intent(getBaseContext(),MemDash.class));
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
