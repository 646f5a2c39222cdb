/*
 * Lists a channel's videos from the YouTube Data API search endpoint, with a radio group to switch
 * between live broadcasts and all uploads. The launching intent must carry a non-null "type"
 * ("admin" or "member") and a "cid" channel ID. liveParam and extraParam hold the query fragments
 * for the current mode; loadVideos reads them, sends a Volley request and builds a new
 * VideoAdapter from each reply. Admins in live mode see a button that opens a guideline dialog and
 * then hands off to the YouTube app to start a stream. Tapping a video opens PlayVideo.
 */
package com.fenbevex.gocoaching.youtube;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.faqs.activity.PlayVideo;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageVideos extends AppCompatActivity implements VideoAdapter.OnVideoSelectedListener {
    RecyclerView recyclerView;
    VideoAdapter adapter;
    List<VideoItem> videoList;
    ProgressBar progressBar;
    String apiKey = "";
    String channelId = "";
    /**
     * Query fragments added to the search URL. The radio handler sets both of them each time, so
     * switching modes never leaves the other mode's fragment in place.
     */
    String liveParam = "", extraParam = "";
    boolean isAdmin = false;

    /**
     * Builds an explicit intent for the YouTube app's live-stream action and names this app as
     * referrer, using an android-app scheme URI with the package name as its path. The title goes
     * in EXTRA_SUBJECT only when it is non-empty.
     */
    private Intent createLiveStreamIntent(Context context, String titleKey) {
        Intent intent = new Intent("com.google.android.youtube.intent.action.CREATE_LIVE_STREAM").setPackage("com.google.android.youtube");
        intent.putExtra(Intent.EXTRA_REFERRER, new Uri.Builder().scheme("android-app").appendPath(context.getPackageName()).build());

        if (!TextUtils.isEmpty(titleKey)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, titleKey);
        }
        return intent;
    }

    private void showGuidelineDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_claimreview);
        // The dialog is not cancelable, so the back key or an outside tap leaves it open; only the
        // two buttons close it.
        dialog.setCancelable(false);
        ImageView image = dialog.findViewById(R.id.img);
        TextView text = dialog.findViewById(R.id.header);
        TextView text1 = dialog.findViewById(R.id.header1);
        Button dialogButton = dialog.findViewById(R.id.btn_cancle);
        Button dialogButton1 = dialog.findViewById(R.id.btn_ok);
        // The layout's views are relabelled here with this screen's icon, texts and font.
        image.setImageDrawable(getResources().getDrawable(R.drawable.ic_videocam));
        text.setText("Youtube Guideline??");
        text1.setText("To be able to live stream on mobile, your channel will need to have at least 1,000 subscribers. You can still stream with your webcam or broadcasting software(PC)");
        dialogButton.setText("Cancel");
        dialogButton1.setText("Go Live");
        Typeface typefacebold = Typeface.createFromAsset(getAssets(), "fonts/montserratregular.otf");
        text.setTypeface(typefacebold);
        text1.setTypeface(typefacebold);
        dialogButton.setTypeface(typefacebold);
        dialogButton1.setTypeface(typefacebold);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i = createLiveStreamIntent(ManageVideos.this, "Streaming via ...");
                // If the YouTube app is not installed, startActivity throws
                // ActivityNotFoundException, and a toast is shown instead of a crash.
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(ManageVideos.this, "YouTube app is not available for live streaming", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
        Window window = dialog.getWindow();
        // Stretches the dialog to full screen width, with the height fitting its content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Created when the activity object is constructed, before onCreate runs, with the activity
     * passed in.
     */
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_manage_videos);
        apiKey = "YOUR_YOUTUBE_API_KEY";
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent i = getIntent();
        // Both extras must be present, because equalsIgnoreCase on a null type, or
        // channelId.equals below, would throw. A type other than "admin" or "member" leaves
        // isAdmin false.
        String type = i.getStringExtra("type");
        channelId = i.getStringExtra("cid");

        if (type.equalsIgnoreCase("admin")){
            isAdmin = true;
        }else if (type.equalsIgnoreCase("member")){
            isAdmin = false;
        }

        getSupportActionBar().setTitle("Youtube Live");
        // The screen opens in live mode, matching the title set above, before any radio event
        // arrives.
        liveParam = "&eventType=live";
        extraParam = "";
        progressBar = findViewById(R.id.pbar);
        progressBar.setVisibility(View.GONE);

        final FloatingActionButton liveFab = findViewById(R.id.fab_live);

        if (isAdmin){
            liveFab.setVisibility(View.VISIBLE);
        }else {
            liveFab.setVisibility(View.GONE);
        }

        RadioGroup optionGroup = findViewById(R.id.r_group);
        optionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case resets the title, both query fragments and the live button, then
                // reloads. The all-videos case also asks for up to 50 results and drops the live
                // filter.
                switch (checkedId) {
                    case R.id.rb_all:
                        getSupportActionBar().setTitle("YouTube Videos");
                        extraParam = "&maxResults=50";
                        liveParam = "";
                        liveFab.setVisibility(View.GONE);
                        if (!(channelId.equals("")))
                            loadVideos();
                        else
                            Toast.makeText(ManageVideos.this, "Channel Id is not available", Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.rb_live:
                        getSupportActionBar().setTitle("Youtube Live");
                        liveParam = "&eventType=live";
                        extraParam = "";
                        // The live button appears only for admins, and only in live mode.
                        if (isAdmin){
                            liveFab.setVisibility(View.VISIBLE);
                        }else {
                            liveFab.setVisibility(View.GONE);
                        }
                        if (!(channelId.equals("")))
                            loadVideos();
                        else
                            Toast.makeText(ManageVideos.this, "Channel Id is not available", Toast.LENGTH_SHORT).show();
                        break;
                    default: break;
                }
            }
        });
        recyclerView = findViewById(R.id.rv_videos);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // An empty channel ID skips the request and shows a toast, leaving the list empty.
        if (!(channelId.equals("")))
            loadVideos();
        else
            Toast.makeText(this, "Channel Id is not available", Toast.LENGTH_SHORT).show();

        liveFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGuidelineDialog();
            }
        });

    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    /**
     * Hides the list and shows the spinner until a reply comes. Each call creates a new list and
     * points videoList at it, which lets the response handler tell a reply to a superseded call
     * from the current one.
     */
    private void loadVideos() {
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        final List<VideoItem> list = new ArrayList<>();
        videoList = list;
        // For channel C1 in live mode this gives
        // ...search?part=snippet&channelId=C1&eventType=live&type=video&key=K. In all mode the
        // eventType filter is gone and &maxResults=50 follows the key.
        String apiUrl = "https://www.googleapis.com/youtube/v3/search?part=snippet&channelId="+channelId+
                liveParam+"&type=video&key="+apiKey+extraParam;
        StringRequest req = new StringRequest(Request.Method.GET, apiUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply to an earlier load, answered after a mode switch, is dropped.
                        if (list != videoList) return;
                        recyclerView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        JsonHolder holder = new JsonHolder(response);
                        JSONObject obj = holder.parseJson();

                        try {
                            // This read only checks the reply: one without regionCode throws here
                            // and jumps to the outer catch. The list is then visible but still
                            // shows whatever adapter was set before.
                            obj.getString("regionCode");
                            JSONArray items = obj.getJSONArray("items");
                            // An empty result still falls through and installs an adapter over the
                            // empty list, which clears the old rows.
                            if (items.length()==0){
                                Toast.makeText(ManageVideos.this, "No Videos Found", Toast.LENGTH_SHORT).show();
                            }
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject data = items.getJSONObject(i);
                                JSONObject ids=null;
                                JSONObject snippetobj = null;
                                // A malformed entry is skipped on its own, and the rest still
                                // load.
                                try {
                                    VideoItem item = new VideoItem();
                                    ids = data.getJSONObject("id");
                                    item.setUrl(ids.getString("videoId"));
                                    snippetobj = data.getJSONObject("snippet");
                                    item.setTitle(snippetobj.getString("title"));
                                    // The publish time is stored as the description.
                                    item.setDescription(snippetobj.getString("publishTime"));
                                    list.add(item);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // A new adapter is built for each reply; videoList is the same list
                            // object that was just filled.
                            adapter = new VideoAdapter(ManageVideos.this, videoList, ManageVideos.this);
                            recyclerView.setAdapter(adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure both the list and the spinner are hidden, leaving only the
                        // toast.
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(ManageVideos.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT).show();
                    }
                }) {};

        // Queue the request
        requestQueue.get().add(req);

    }

    @Override
    public void onVideoSelected(String url, String title, String videoId, String description) {
        // PlayVideo receives the stored url, which in this activity is the bare video ID, under
        // url_name.
        startActivity(new Intent(ManageVideos.this, PlayVideo.class)
                .putExtra("title_name", title)
                .putExtra("url_name", url)
                .putExtra("description", description));
    }
}
