/*
 * Shows the app name and the installed version name once, in onCreate.
 */
package com.fenbevex.gocoaching.about;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenbevex.gocoaching.R;

/**
 * "About" screen opened from MainActivity's drawer: the app's name, its version and a short text
 * about the app.
 */
public class AboutUs extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_about_us);

        TextView appName = findViewById(R.id.tv_about_appname);
        appName.setText(getString(R.string.app_name));

        TextView version = findViewById(R.id.tv_about_version);
        try {
            // Flag 0 asks only for basic package info, which is enough for versionName; if that
            // lookup throws, the version field is left blank.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            version.setText(getString(R.string.about_version, info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            version.setText("");
        }
    }
}
