/*
 * Runs the signed-in member's dashboard: a bottom bar that swaps four fragments into one
 * container, a side drawer and an options menu that open other screens or log out, and an exit
 * prompt on back. onCreate reads the saved login from the "memNDetails" preferences first, because
 * the three POST requests (topic subscription, member details, device registration) send the
 * stored "id" as userId. All three requests share the screen's request queue and fail after their
 * first error. Member details returned by the server are copied into fields and into the
 * "memprofiledata" preferences, and logout clears both preference files before returning to the
 * login screen.
 */
package com.fenbevex.gocoaching.student.userlogin.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.member.MarkAttendanceFragment;
import com.fenbevex.gocoaching.member.MemberAttendanceFragment;
import com.fenbevex.gocoaching.member.MemberInvoiceFragment;
import com.fenbevex.gocoaching.member.MemberProfileFragment;
import com.fenbevex.gocoaching.about.AboutUsMem;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.notification.activity.NNotification;
import com.fenbevex.gocoaching.student.activity.AddStudent;
import com.fenbevex.gocoaching.student.exam.activity.ACategory;
import com.fenbevex.gocoaching.student.exam.activity.AExam;
import com.fenbevex.gocoaching.window.ExitActivity;
import com.fenbevex.gocoaching.window.LoginActivity;
import com.fenbevex.gocoaching.youtube.ManageVideos;

import java.lang.reflect.Field;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemDash extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Helper that forces the bottom bar to show every item with a fixed width and label instead of
     * the shifting style.
     */
    public static class BottomNavigationHelper {
        @SuppressLint("RestrictedApi")
        static void disableShiftMode(BottomNavigationView view) {
            // The bottom bar's first child is cast to its menu view; the item views read in the
            // loop are that view's children.
            BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
            try {
                // The shifting flag is a private field, so it is reached by reflection; if the
                // field is missing, the catch below logs it and the loop is skipped, leaving the
                // items as they were.
                Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
                shiftingMode.setAccessible(true);
                shiftingMode.setBoolean(menuView, false);
                // Accessibility is switched back off once the value is written, so the reflective
                // access lasts only for this one write.
                shiftingMode.setAccessible(false);
                for (int i = 0; i < menuView.getChildCount(); i++) {
                    BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                    item.setShifting(false);
                    // Re-applying each item's own checked state makes the item redraw in the
                    // non-shifting style without changing which tab is selected.
                    item.setChecked(item.getItemData().isChecked());
                }
            } catch (NoSuchFieldException e) {
                Log.e("BNVHelper", "Unable to get shift mode field", e);
            } catch (IllegalAccessException ex) {
                Log.e("BNVHelper", "Unable to change value of shift mode", ex);
            }
        }
    }

    /**
     * The drawer's menu, captured in onCreate.
     */
    Menu menu;
    BottomNavigationView bottomNavigation;
    Toolbar toolbar;

    /**
     * coachingId, userId and memId come from the saved login; memberCode starts as the saved
     * "muid" and is later replaced by the saved "id" in the token callbacks.
     */
    String coachingId, userId, memId, memberUid, memberCode, memberName;
    /**
     * Filled only when the member-details response reports no error; until then these are null.
     */
    String email, anniversary, homePhone, address, cellPhone, startDate, expiryDate, dob, gender, imageUrl, planType, planName;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private TextView label;
    private View contentView;

    /**
     * Read from preferences in onCreate and used as the toolbar title.
     */
    String gymName = "";
    /**
     * Set in onCreate from the installed package's versionName, then shown in the drawer and sent
     * with the device registration.
     */
    String appVersion = "";

    /**
     * Maps the four bottom-bar ids to fragments and creates a new fragment on every tap. Returning
     * true marks the tapped item as selected; any other id returns false and the selection stays
     * where it was.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

            switch (item.getItemId()) {
                case R.id.my_home:
                    MemberInvoiceFragment home = new MemberInvoiceFragment();
                    showFragment(home);
                    return true;
                case R.id.my_diet:
                    MarkAttendanceFragment diet = new MarkAttendanceFragment();
                    showFragment(diet);
                    return true;
                case R.id.my_measurement:
                    MemberAttendanceFragment weight = new MemberAttendanceFragment();
                    showFragment(weight);
                    return true;

                case R.id.my_reminder:
                    MemberProfileFragment profile = new MemberProfileFragment();
                    showFragment(profile);
                    return true;
            }

            return false;
        }


    };

    /**
     * Replaces whatever fragment sits in frame_container, so only one is shown at a time, and
     * pushes an unnamed back-stack entry for each switch.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Builds a colon-separated hex string from the hardware address of the interface named "wlan0"
     * (any case). For example, bytes 0A and 1B give "0A:1B". If that interface reports no address
     * the result is ""; if no such interface exists or enumeration throws, the fixed fallback
     * string at the end is returned.
     */
    public static String getMacAddress() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Every interface other than wlan0 is skipped, so at most one interface is ever
                // formatted.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder macAddress = new StringBuilder();
                for (byte b : macBytes) {
                    // %02X pads each byte to two uppercase hex digits. Each byte is followed by a
                    // colon, and the final colon is removed below.
                    macAddress.append(String.format("%02X:", b));
                }

                if (macAddress.length() > 0) {
                    macAddress.deleteCharAt(macAddress.length() - 1);
                }
                return macAddress.toString();
            }
        } catch (Exception ex) {
        }
        return "02:00:00:00:00:00";
    }

    /**
     * Posts the member id and subscribes this device to a push-messaging topic for each batch in
     * the response's "allBatch" array.
     */
    private void subscribeBatchTopics() {
        String REGISTER_URL = "https://www.eduportal.example/api_v1/mem_batchs.php";

        Request<String> stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String dResponse) {

                JsonHolder holderm = new JsonHolder(dResponse);
                JSONObject jsonObject = holderm.parseJson();
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("allBatch");
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        String topicID = (jsonObject1.getString("b_topic"));
                        // Surrounding whitespace is removed from each topic name before
                        // subscribing.
                        if (topicID.length() > 0) {
                            topicID = topicID.trim();
                        }
                        // If a JSONException occurs partway through the array, the topics already
                        // subscribed stay subscribed and the remaining ones are skipped.
                        FirebaseMessaging.getInstance().subscribeToTopic(topicID);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network and server errors are ignored here, so a failed request leaves the topic
            // subscriptions unchanged with no message to the user.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", userId);
                return params;
            }
        };
        // Volley times the request out after 50,000 ms. Because retry() rethrows, the first
        // timeout or error ends the request; the reported retry count is never consumed as a loop
        // bound here.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });

        //Adding request to the queue
        requestQueue.get().add(stringRequest);
    }

    /**
     * Loads the member's profile by posting userId. Success depends on the response's "error"
     * field being the exact string "false".
     */
    private void fetchMemberDetails() {
        String REGISTER_URL = "https://www.eduportal.example/api_v1/member_details.php";

        Request<String> stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JsonHolder holder = new JsonHolder(response);
                JSONObject jsonObject = holder.parseJson();
                try {

                    String error = jsonObject.getString("error");
                    // Every getString below throws if its key is absent. The catch then skips all
                    // remaining reads and the preference write, so a partly filled response saves
                    // nothing to "memprofiledata".
                    if (error.equals("false")) {

                        memberName = jsonObject.getString("member_name");
                        address = jsonObject.getString("member_address");
                        cellPhone = jsonObject.getString("cell_phone");
                        startDate = jsonObject.getString("start_date");
                        expiryDate = jsonObject.getString("expiry_date");
                        dob = jsonObject.getString("dob");
                        gender = jsonObject.getString("gender");
                        email = jsonObject.getString("gmail");
                        anniversary = jsonObject.getString("marriage_anniversary");
                        homePhone = jsonObject.getString("home_phone");
                        imageUrl = jsonObject.getString("image");
                        planType = jsonObject.getString("plan_type");
                        planName = jsonObject.getString("plan_name");
                        memberUid = jsonObject.getString("muid");

                        // Only a subset is stored. mem_id, mid and coaching_id come from the
                        // values onCreate read from "memNDetails", not from this response, while
                        // planType, planName and expiryDate stay in fields only.
                        SharedPreferences sharedPreferences = getSharedPreferences("memprofiledata", Context.MODE_PRIVATE);

                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("w_anniversary", anniversary);
                        editor.putString("mem_id", memId);
                        editor.putString("name", memberName);
                        editor.putString("admission_date", startDate);
                        editor.putString("address", address);
                        editor.putString("dob", dob);
                        editor.putString("email", email);
                        editor.putString("phone", cellPhone);
                        editor.putString("home", homePhone);
                        editor.putString("gender", gender);
                        editor.putString("image", imageUrl);
                        editor.putString("mid", userId);
                        editor.putString("muid", memberUid);
                        editor.putString("coaching_id", coachingId);
                        editor.apply();
                    } else {
                        // Any other value of "error" shows the server's "msg" text as an error
                        // toast.
                        String message = jsonObject.getString("msg");
                        AddStudent.showToast(MemDash.this, message, "e");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport or timeout failure shows a fixed error toast instead of the server's
                // message.
                AddStudent.showToast(MemDash.this, "Unable to load member details", "e");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", userId);
                return params;
            }
        };
        // Same give-up-on-first-failure policy as the other requests, but with a 500,000 ms
        // timeout.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });

        //Adding request to the queue
        requestQueue.get().add(stringRequest);

    }

    /**
     * Registers this device for notifications. Whether it succeeds or fails, the response is
     * ignored, so it has no effect on the screen.
     */
    private void updateNotification(final String memberId, final String macId, final String versionNo, final String appId) {
        String REGISTER_URL = "https://www.eduportal.example/api_v1/notific_update.php";

        Request<String> stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String dResponse) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The request always identifies itself as type "member". version_no carries the
                // combined app-version and device description built in onCreate, and app_id
                // carries the messaging token, or "" when fetching the token failed.
                String type = "member";
                params.put("type", type);
                params.put("id", memberId);
                params.put("mac_id", macId);
                params.put("version_no", versionNo);
                params.put("app_id", appId);

                return params;
            }
        };
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });

        //Adding request to the queue
        requestQueue.get().add(stringRequest);
    }

    /**
     * Upper-cases only the first character; null or "" returns "". For example, "maker" becomes
     * "Maker", and input that already starts with a capital is returned unchanged.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * When the model name already begins with the manufacturer (case-insensitive), only the
     * capitalized model is returned, with no OS release. For example, manufacturer "maker" with
     * model "maker X1" gives "Maker X1", while model "Z9" on release "12" gives "Maker Z9 12".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String version = Build.VERSION.RELEASE;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model + " " + version;
        }
    }

    /**
     * Handles drawer taps. Every id, including ones not listed such as the version item, falls
     * through to closing the drawer and returning true.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();


        if (id == R.id.nav_my_exam) {

            startActivity(new Intent(this, AExam.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);


        } else if (id == R.id.nav_all_exam) {


            startActivity(new Intent(this, ACategory.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);


        } else if (id == R.id.nav_notification) {


            startActivity(new Intent(this, NNotification.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);


        } else if (id == R.id.nav_videos) {
            // The saved "ytube" value is passed to the video screen as "cid", together with type
            // "member"; it is "" if never saved.
            SharedPreferences sharedPreferences = getSharedPreferences("memNDetails", Context.MODE_PRIVATE);
            String ytube = sharedPreferences.getString("ytube", "");
            Intent intent = new Intent(getBaseContext(), ManageVideos.class);
            intent.putExtra("type", "member");
            intent.putExtra("cid", ytube);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (id == R.id.nav_aboutus) {


            startActivity(new Intent(this, AboutUsMem.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);


        } else if (id == R.id.nav_logout) {


            // The dialog is only built while the activity is not finishing, so it is never
            // attached to a window that is going away.
            if (!isFinishing()) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setTitle("Log Out?");
                alertBuilder.setMessage("Are you sure you want to logout?");

                alertBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Both preference files are cleared before the login screen opens.
                        // Otherwise the next launch of this screen would still find the old
                        // member's ids.
                        SharedPreferences sharedPreferences = getSharedPreferences("memNDetails", Context.MODE_PRIVATE);

                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.clear();
                        editor.apply();

                        SharedPreferences profilePrefs = getSharedPreferences("memprofiledata", Context.MODE_PRIVATE);

                        SharedPreferences.Editor profileEditor = profilePrefs.edit();
                        profileEditor.clear();
                        profileEditor.apply();

                        Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        // finish() removes the dashboard so back from the login screen does not
                        // return to it.
                        finish();

                    }
                });

                alertBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //not required
                    }
                });
                // The dialog cannot be dismissed by tapping outside it, so the user must choose
                // Yes or No.
                alertBuilder.setCancelable(false);
                alertBuilder.show();
            }

        } else if (id == R.id.nav_share) {


            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            // The store link is built from this app's own package name, so it always points at the
            // installed app.
            String shareMessage = "\nLet me recommend you this application \n https://play.google.com/store/apps/details?id=" + getPackageName();
            sendIntent.putExtra(Intent.EXTRA_TEXT, "" + shareMessage);
            startActivity(Intent.createChooser(sendIntent, "Share Using"));

        } else if (id == R.id.nav_rateus) {

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(i);

        }

        // The drawer is looked up again by id here rather than through the drawerLayout field;
        // both refer to the same view.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Replaces the default back behavior: super is never called, so back never pops the fragment
     * back stack or closes the screen directly; it only asks before exiting.
     */
    @Override
    public void onBackPressed() {
        if (!isFinishing()) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setCancelable(false);
            alertBuilder.setMessage("Do you want to Exit?");
            alertBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // On Yes, exiting is delegated to ExitActivity with this activity as context.
                    ExitActivity.exitApplication(MemDash.this);
                }
            });

            alertBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog errorAlert = alertBuilder.create();
            errorAlert.show();
        }


    }


    /**
     * Created together with the activity and shared by all three network calls through
     * requestQueue.get().
     */
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout is inflated with it.
        ThemeUtils.applyTheme(this, "tool");
        setContentView(R.layout.a_mem_dash);
        FirebaseApp.initializeApp(this);

        // These reads must come before subscribeBatchTopics and fetchMemberDetails below, because
        // both post userId.
        SharedPreferences sharedPreferences = getSharedPreferences("memNDetails", Context.MODE_PRIVATE);
        memId = sharedPreferences.getString("mem_id", "");
        String invoiceNo = sharedPreferences.getString("invoice_no", "");
        memberCode = sharedPreferences.getString("muid", "");
        memberName = sharedPreferences.getString("member_name", "");
        coachingId = sharedPreferences.getString("coaching_id", "");
        userId = sharedPreferences.getString("id", "");
        String stExpDate = sharedPreferences.getString("stExpDate", "");

        gymName = sharedPreferences.getString("gym_name", "");


        bottomNavigation = findViewById(R.id.bnavigation);
        // The shift mode is changed before the listener is attached and before the first fragment
        // is shown.
        BottomNavigationHelper.disableShiftMode(bottomNavigation);
        subscribeBatchTopics();

        bottomNavigation.setOnNavigationItemSelectedListener(navigationListener);
        CoordinatorLayout container = findViewById(R.id.container);


        fetchMemberDetails();
        // The invoice fragment is shown on start, matching the bottom bar's my_home mapping. This
        // first transaction is also added to the back stack.
        MemberInvoiceFragment fragment = new MemberInvoiceFragment();
        showFragment(fragment);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        MobileAds.initialize(getApplicationContext(), getString(R.string.ad_id));
        mAdView.loadAd(adRequest);

        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // versionName feeds both the drawer's update item and the device registration below.
        appVersion = pInfo.versionName;

        toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // requireNonNull throws at once if setSupportActionBar left no action bar, rather than
        // failing later on the title call.
        Objects.requireNonNull(actionBar).setTitle(gymName);

        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // The toggle's own indicator is turned off; the arrow icon and click handler set on the
        // toolbar below open and close the drawer instead.
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.syncState();

        navigationView = findViewById(R.id.navigation_view);
        menu = navigationView.getMenu();

        if (navigationView != null) {
            // The first child of the navigation view is cast to its menu list so only its scroll
            // bar is hidden.
            ViewGroup navigationMenuView = (NavigationMenuView) navigationView.getChildAt(0);
            if (navigationMenuView != null) {
                navigationMenuView.setVerticalScrollBarEnabled(false);
            }
        }
        for (int i = 0; i < navigationView.getChildCount(); i++) {
            navigationView.getChildAt(i).setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        toolbar.setNavigationIcon(new DrawerArrowDrawable(this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(navigationView)) {
                    drawerLayout.closeDrawer(navigationView);
                } else {
                    drawerLayout.openDrawer(navigationView);
                }
            }
        });
        // A transparent scrim leaves the content fully visible while the drawer slides over it.
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                // label and contentView are assigned later in this method. The drawer only moves
                // after onCreate returns, so they are set by the time this runs.
                label.setVisibility(slideOffset > 0 ? View.VISIBLE : View.GONE);
                // shrink the content by up to 10% while the drawer slides in
                final float scaleFactor = 1f - 0.9f;
                // Worked example: slideOffset 0.5, drawer width 300 and content width 1000 give a
                // scale of 0.95, xOffset 150, xOffsetDiff 50 and a translation of 125. Scaling
                // about the center moves the left edge in by 25, so the shrunken content's left
                // edge lands at 150, next to the drawer.
                final float scale = 1f - (slideOffset * scaleFactor);
                contentView.setScaleX(scale);
                contentView.setScaleY(scale);
                float xOffset = drawerView.getWidth() * slideOffset;
                float xOffsetDiff = contentView.getWidth() * (scaleFactor * slideOffset);
                float xTranslation = xOffset - xOffsetDiff / 2;
                contentView.setTranslationX(xTranslation);
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                // The label is hidden again once the drawer fully closes, since the last slide
                // callback may have left it visible.
                label.setVisibility(View.GONE);
            }
        });

        Menu m = navigationView.getMenu();
        SpannableString s = new SpannableString("Check For Update (" + appVersion + ")");
        // The magenta span covers the whole title, including the version in brackets.
        s.setSpan(new ForegroundColorSpan(Color.MAGENTA), 0, s.length(), 0);
        MenuItem menuItem = m.findItem(R.id.nav_vname);
        menuItem.setTitle(s);
        label = findViewById(R.id.label);
        contentView = findViewById(R.id.content);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);

        // Fetches the push-messaging token asynchronously and registers the device either way:
        // with the token on success, or with "" on failure.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {

                // Get new Instance ID token
                String token = instanceIdResult.getToken();

                SharedPreferences sharedPreferences = MemDash.this.getSharedPreferences("memNDetails", Context.MODE_PRIVATE);

                // memberCode is overwritten with the saved "id", the same key that userId was read
                // from.
                memberCode = sharedPreferences.getString("id", "");

                updateNotification(memberCode, getMacAddress(), "App Version : " + appVersion + " Device : " + getDeviceName(), token);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                SharedPreferences sharedPreferences = MemDash.this.getSharedPreferences("memNDetails", Context.MODE_PRIVATE);

                memberCode = sharedPreferences.getString("id", "");

                updateNotification(memberCode, getMacAddress(), "App Version : " + appVersion + " Device : " + getDeviceName(), "");


            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the toolbar's overflow menu; returning true makes it visible.
        getMenuInflater().inflate(R.menu.menu_member, menu);
        return true;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_notification:

                startActivity(new Intent(this, NNotification.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);


                break;
            case R.id.menu_videos:
                // Same "ytube" lookup and extras as the drawer's video item, so both entry points
                // open the same list.
                SharedPreferences sharedPreferences = getSharedPreferences("memNDetails", Context.MODE_PRIVATE);

                String ytube = sharedPreferences.getString("ytube", "");

                Intent intent = new Intent(getBaseContext(), ManageVideos.class);
                intent.putExtra("type", "member");
                intent.putExtra("cid", ytube);
                startActivity(intent);

                break;

            case R.id.menu_mem_share:

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                String shareMessage = "\nLet me recommend you this application \n https://play.google.com/store/apps/details?id=" + getPackageName();
                sendIntent.putExtra(Intent.EXTRA_TEXT, "" + shareMessage);
                startActivity(Intent.createChooser(sendIntent, "Share Using"));

                break;
            case R.id.menu_mem_rate:

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(i);

                break;
            case R.id.menu_mem_about_us:


                startActivity(new Intent(this, AboutUsMem.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);


                break;
            case R.id.menu_mem_log_out:
                if (!isFinishing()) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                    alertBuilder.setTitle("Log Out?");
                    alertBuilder.setMessage("Are you sure you want to logout?");

                    alertBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Same logout steps as the drawer item: both preference files are
                            // cleared, the login screen opens and this activity finishes.
                            SharedPreferences sharedPreferences = getSharedPreferences("memNDetails", Context.MODE_PRIVATE);

                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.clear();
                            editor.apply();

                            SharedPreferences profilePrefs = getSharedPreferences("memprofiledata", Context.MODE_PRIVATE);

                            SharedPreferences.Editor profileEditor = profilePrefs.edit();
                            profileEditor.clear();
                            profileEditor.apply();

                            Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            finish();

                        }
                    });

                    alertBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //not required
                        }
                    });
                    alertBuilder.setCancelable(false);
                    alertBuilder.show();
                }

                break;
            default:
                break;
        }

        return true;
    }

}
