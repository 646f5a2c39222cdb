package com.fenbevex.gocoaching.notification.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import c.k.a.p;
import c.k.a.q;
import c.k.a.t;
import c.k.a.x;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;
import com.fenbevex.gocoaching.student.userlogin.activity.MemDash;

/**
 * Shows one notification from the intent extras "title", "content" and "image"; a missing title or
 * content extra is passed to setText as null.
 */
public class NData extends androidx.appcompat.app.e_2 {

    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbar;


    TextView articleName;
    TextView articleShortMsg;
    ImageView articleImage;

    @Override
    public void onBackPressed() {
        // A non-empty "uid" in "appSession" routes to MainActivity, otherwise to MemDash; super is
        // not called, so this method never finishes the activity itself.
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
        x0(toolbar);
        p0().v(true);
        p0().x(true);
        collapsingToolbar.setTitle("Notification");


        articleImage = findViewById(R.id.article_image);
        articleName = findViewById(R.id.article_name);
        articleShortMsg = findViewById(R.id.article_shortmsg);

        final String title= getIntent().getStringExtra("title");
        final String content= getIntent().getStringExtra("content");
        final String image= getIntent().getStringExtra("image");
        articleName.setText(title);
        articleShortMsg.setText(content);
        // An image is loaded only when the extra is non-null, non-empty and not the literal text
        // "null" in any letter case.
        if(image != null && !image.isEmpty() && !image.equalsIgnoreCase("null")) {
           articleImage.setVisibility(View.VISIBLE);
            x requestCreator = t.r(NData.this).m(image);
            requestCreator.j(p.NO_CACHE);
            requestCreator.k(q.NO_CACHE);
            requestCreator.m(R.drawable.logo);
            requestCreator.h(articleImage, new c.k.a.e_2() {
                @Override
                public void a() {

                }

                @Override
                public void b() {

                }
            });
        }else {
            // With no usable image the view is hidden; the logo is set so it is not blank if made
            // visible again.
            articleImage.setImageResource(R.drawable.logo);
            articleImage.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow uses the same routing as back, then still falls through to super.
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
