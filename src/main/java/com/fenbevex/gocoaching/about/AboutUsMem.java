package com.fenbevex.gocoaching.about;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.fenbevex.gocoaching.R;

/**
 * "About" screen opened from the member dashboard (MemDash): the app's name, its version and a
 * short text about what a member finds in the app. Up and back return to the dashboard.
 */
public class AboutUsMem extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_about_us_mem);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("About Us");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        TextView appName = findViewById(R.id.tv_mem_about_appname);
        appName.setText(getString(R.string.app_name));

        TextView version = findViewById(R.id.tv_mem_about_version);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            version.setText("Version " + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            version.setText("");
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
