/*
 * Shows one notification's title, text and optional picture under a collapsing toolbar, taking all
 * three from the starting intent's extras "title", "content" and "image", which NotifyService
 * fills. The picture is loaded with Picasso only when the image extra holds a usable URL;
 * otherwise the image view is hidden. Back and the toolbar Up button both leave by starting
 * MainActivity or MemDash, chosen from the uid saved in the "appSession" preferences.
 */
package com.fenbevex.gocoaching.notification.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;
import com.fenbevex.gocoaching.student.userlogin.activity.MemDash;

public class NData extends AppCompatActivity {

    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbar;


    TextView articleName;
    TextView articleShortMsg;
    ImageView articleImage;

    @Override
    public void onBackPressed() {
        // A non-empty saved uid sends the user to MainActivity, and anything else, including no
        // saved value, sends them to MemDash; super.onBackPressed is not called, so the default
        // back handling does not run.
        final SharedPreferences preferences = getSharedPreferences("appSession", Context.MODE_PRIVATE);
        final String setting = preferences.getString("uid", "");

        if (!setting.equals("")) {
            startActivity(new Intent(getBaseContext(), MainActivity.class));
        } else {
            startActivity(new Intent(getBaseContext(), MemDash.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_new_notification_data);
        toolbar =  findViewById(R.id.toolbar);
        collapsingToolbar = findViewById(R.id.CollapsingTBlayout);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        collapsingToolbar.setTitle("Notification");


        articleImage = findViewById(R.id.article_image);
        articleName = findViewById(R.id.article_name);
        articleShortMsg = findViewById(R.id.article_shortmsg);

        // A missing extra comes back as null, and setText(null) leaves that text view empty.
        final String title= getIntent().getStringExtra("title");
        final String content= getIntent().getStringExtra("content");
        final String image= getIntent().getStringExtra("image");
        articleName.setText(title);
        articleShortMsg.setText(content);
        // The "null" check covers NotifyService, which passes String.valueOf of a null image Uri
        // and so sends the four-letter text "null" instead of a null extra.
        if(image != null && !image.isEmpty() && !image.equalsIgnoreCase("null")) {
           articleImage.setVisibility(View.VISIBLE);
            RequestCreator requestCreator = Picasso.with(NData.this).load(image);
            // Both policies skip Picasso's caches, so each open fetches the picture from the
            // network again, and the logo shows until it arrives.
            requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE);
            requestCreator.networkPolicy(NetworkPolicy.NO_CACHE);
            requestCreator.placeholder(R.drawable.logo);
            requestCreator.into(articleImage, new Callback() {
                @Override
                public void onError() {

                }

                @Override
                public void onSuccess() {

                }
            });
        }else {
            // Without a usable URL the view is removed from the layout, so the text takes its
            // place.
            articleImage.setImageResource(R.drawable.logo);
            articleImage.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up uses the same uid routing as onBackPressed, and then the event still goes to super.
        if(id == android.R.id.home) {
            final SharedPreferences preferences = getSharedPreferences("appSession", Context.MODE_PRIVATE);
            final String setting = preferences.getString("uid", "");
            if (!setting.equals("")) {
                startActivity(new Intent(getBaseContext(), MainActivity.class));
            } else {
                startActivity(new Intent(getBaseContext(), MemDash.class));
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
