/*
 * Shows a fixed notice screen: it applies the "tool" theme, loads a bundled drawable into the
 * image view through Picasso and sets the text from a string resource. Back presses are swallowed,
 * so the back button cannot leave it.
 */
package com.fenbevex.gocoaching.dashborad.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.helper.ThemeUtils;

public class ExpireApp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the inflated layout picks it up.
        ThemeUtils.applyTheme(this,"tool");
        setContentView(R.layout.a_expire_app);
        ImageView img = findViewById(R.id.image);
        Picasso.with(this).load(R.drawable.connection_lost).into(img);
        TextView content = findViewById(R.id.content);
        content.setText(getString(R.string.expire_app));

    }
    @Override
    public void onBackPressed() {
        // Prevent finishing the activity
    }
}
