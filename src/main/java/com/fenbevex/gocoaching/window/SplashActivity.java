/*
 * Startup screen that reads the stored uid and checks connectivity. Without a network it shows a
 * dialog whose Retry restarts this activity and whose Later closes it. With a network it waits
 * 1500 ms, then opens LoginActivity if uid is empty or MainActivity otherwise, finishing itself
 * either way. Location permission is requested at the end of onCreate on both paths.
 */
package com.fenbevex.gocoaching.window;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;

public class SplashActivity extends Activity {

    /**
     * Set in onCreate before navigateAfterDelay can read it; an empty string means no uid is
     * stored.
     */
    String uid;

    private void showNoInternetDialog() {
        // The dialog can't be cancelled, so the user must choose one of its two buttons.
        new AlertDialog.Builder(this)
                .setTitle(R.string.network_connection)
                .setMessage(getString(R.string.internet_unavailable))
                .setPositiveButton(R.string.btn_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishing and then starting the same intent creates a fresh instance,
                        // which runs onCreate and the network check again.
                        finish();
                        startActivity(getIntent());
                    }
                })
                .setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable.
        return netInfo != null && netInfo.isConnected();
    }

    private void navigateAfterDelay() {
        // Runs on the main looper after 1500 ms, so the activity switch happens on the UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (uid.equals("")) {
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                    // The slide animation is set just after startActivity so it applies to this
                    // transition.
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                } else {
                    Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                    mainIntent.putExtra("act", "sp");
                    startActivity(mainIntent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                }
            }
        }, 1500);
    }

    public void requestLocationPermission() {
        // On API 23 and later, if either fine or coarse location is missing, both are requested
        // with request code 1; on older versions no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (
                checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        SharedPreferences prefUsers = getSharedPreferences("appSession", MODE_PRIVATE);
        uid = prefUsers.getString("uid", "");

        SharedPreferences memNdetails = getSharedPreferences("memNDetails", MODE_PRIVATE);
        memNdetails.getString("member", "");

        if (!isNetworkAvailable()) {
            showNoInternetDialog();
        } else {
            navigateAfterDelay();
        }

        // Called after the dialog is shown or the delayed navigation is scheduled, so the
        // permission prompt appears in both branches.
        requestLocationPermission();
    }
}
