/*
 * Runs the home screen of the coaching-management app. It reads the session, the chosen institute
 * and cached dashboard counts from three SharedPreferences files (appSession, selectedGym,
 * appDash), wires the toolbar, navigation drawer, notice ticker and image slider, and fetches data
 * over Volley. With an institute chosen, start-up calls fetchSubscription; its reply rewrites
 * selectedGym, then loadGymPreferences, fetchUserPermissions and loadPermissions("") run in turn,
 * and the last of these calls loadDashboard, which may go on to fetchOffer. With no institute
 * chosen, fetchGymList stores one and restarts the activity. The "~"-separated permission string
 * decides which drawer items, toolbar icons and dashboard tiles appear, while the plan id and
 * expiry date decide whether a drawer tap opens a screen or the upgrade dialog.
 */
package com.fenbevex.gocoaching.dashborad.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amulyakhare.textdrawable.TextDrawable;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.daimajia.slider.library.SliderLayout;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.about.AboutUs;
import com.fenbevex.gocoaching.dashboard.adapter.DashboardAdapter;
import com.fenbevex.gocoaching.dashboard.adapter.DashboardItem;
import com.fenbevex.gocoaching.adapters.theme.ThemeAdapter;
import com.fenbevex.gocoaching.adapters.theme.ThemeItem;
import com.fenbevex.gocoaching.allOrg.activity.AllOrganisation;
import com.fenbevex.gocoaching.attendance.activity.AddAttendance;
import com.fenbevex.gocoaching.attendance.activity.BatchAttendance;
import com.fenbevex.gocoaching.attendance.activity.ViewAttendanceNew;
import com.fenbevex.gocoaching.balancesheet.activity.BalanceSheet;
import com.fenbevex.gocoaching.batch.activity.ManageBatch;
import com.fenbevex.gocoaching.calendar.activity.ACalendar;
import com.fenbevex.gocoaching.coaching.activity.AddCoaching;
import com.fenbevex.gocoaching.coaching.activity.ManageCoaching;
import com.fenbevex.gocoaching.collection.activity.CGraph;
import com.fenbevex.gocoaching.collection.activity.CollectionReport;
import com.fenbevex.gocoaching.complaint.activity.MComplain;
import com.fenbevex.gocoaching.coupons.activity.ReferEarn;
import com.fenbevex.gocoaching.course.activity.CourseManagment;
import com.fenbevex.gocoaching.enquiry.activity.ManageEnquiry;
import com.fenbevex.gocoaching.enrollfee.ManageEnrollFee;
import com.fenbevex.gocoaching.excelReport.activity.MemberReport;
import com.fenbevex.gocoaching.expenses.activity.AddExpenses;
import com.fenbevex.gocoaching.expenses.activity.ManageExpenses;
import com.fenbevex.gocoaching.faqs.activity.NeedHelpAct;
import com.fenbevex.gocoaching.helper.ApiEndpoints;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.helper.TextSliderView;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.homeslider.activity.AManageSlider;
import com.fenbevex.gocoaching.invoiceMgmt.activity.InvoiceManagement;
import com.fenbevex.gocoaching.notice.activity.ManageNotice;
import com.fenbevex.gocoaching.notice.activity.ViewNotice;
import com.fenbevex.gocoaching.notification.activity.NNotification;
import com.fenbevex.gocoaching.notify.AlarmReceiver;
import com.fenbevex.gocoaching.profile.ProfileActivity;
import com.fenbevex.gocoaching.sms.activity.SendBulkMessage;
import com.fenbevex.gocoaching.sms.activity.SmsHistory;
import com.fenbevex.gocoaching.smstemplate.activity.ManageSMSTemplate;
import com.fenbevex.gocoaching.student.activity.AddStudent;
import com.fenbevex.gocoaching.student.activity.StudentManagment;
import com.fenbevex.gocoaching.student.activity.WhatsAppSmsSender;
import com.fenbevex.gocoaching.student.exam.activity.ACategory;
import com.fenbevex.gocoaching.subcourse.activity.ManageSubCourse;
import com.fenbevex.gocoaching.subscription.activity.Subscription;
import com.fenbevex.gocoaching.subscription.extra.ZoomInLayoutManager;
import com.fenbevex.gocoaching.taxmgt.activity.TaxManagment;
import com.fenbevex.gocoaching.usermgt.activity.UserManagment;
import com.fenbevex.gocoaching.whatsapp.WhatsAppLog;
import com.fenbevex.gocoaching.window.ExitActivity;
import com.fenbevex.gocoaching.window.LoginActivity;
import com.fenbevex.gocoaching.youtube.ManageVideos;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.io.IOException;
import java.net.NetworkInterface;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifTextView;

/**
 * Acts as its own drawer item listener (onNavigationItemSelected) and theme listener
 * (onThemeSelected, fed by ThemeAdapter inside the theme dialog); the connection-failure callback
 * has an empty body. Most state lives in package-private fields that onCreate fills from
 * SharedPreferences and that later network callbacks overwrite, so what a method sees depends on
 * which replies have already arrived.
 */
public class MainActivity extends androidx.appcompat.app.AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, GoogleApiClient.OnConnectionFailedListener, ThemeAdapter.OnThemeSelectedListener {

    /**
     * Institute name from selectedGym key gymName. An empty value means no institute is chosen
     * yet: onCreate then calls fetchGymList instead of fetchSubscription and leaves the drawer
     * arrow off, and loadDashboard's failure paths show the add-coaching panel.
     */
    String coachingName = "";
    ProgressBar progressBar;
    /**
     * Message counters cached in appDash under the dcrd, dlft and dusd keys, defaulting to "0";
     * loadDashboard overwrites them only when the server value is neither empty nor "null", so an
     * older count survives a blank reply. sliderType is "", "mng" or "def" and tells
     * loadSliderImages which slider rows to show.
     */
    String smsCredit, smsLeft, smsUsed, whatsappCredit, whatsappLeft, whatsappUsed, sliderType;
    TextView smsCreditText, smsLeftText, smsUsedText, whatsappCreditText, whatsappLeftText, whatsappUsedText;
    /**
     * Both come from appSession. An empty coachingIdSession keeps the Manage Coaching drawer item
     * enabled and the coaching ID label visible, while a non-empty one hides both; loadPermissions
     * re-reads these values each time it runs.
     */
    String userId, coachingIdSession;
    /**
     * coachingId is selectedGym gymId and goes out with the notice, slider, dashboard and
     * subscription requests; while it is empty the add-member icon and slider settings stay hidden
     * and no alarm is scheduled. masterUserId (appSession muid) goes out with the same requests
     * and with the institute list query.
     */
    String coachingId = "", masterUserId = "";
    /**
     * subscriptionId is the plan id that the plan gates compare with names such as "business" and
     * "trial"; subscriptionExpiry is a yyyy-MM-dd date or empty and feeds isSubscriptionValid.
     * allMembers mirrors selectedGym allMembers, which loadDashboard writes and
     * isSubscriptionValid reads when no expiry is stored.
     */
    String currentDate = "", subCoachingId = "", subscriptionId = "", subscriptionOrderId = "", paymentMode = "", subscriptionExpiry = "", allMembers = "";
    String versionName;
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    private View contentView;
    private TextView drawerLabel;
    Toolbar toolbar;
    TextView toolbarTitle;
    TextView userNameNav, userEmailNav, coachingIdNav;
    RelativeLayout userProfileLayout, whatsappCountLayout;
    ImageView addMemberButton;
    MenuItem manageCoachingItem;
    ImageView userProfileImage;
    RecyclerView dashboardRecycler;
    List<DashboardItem> dashboardItems;
    DashboardAdapter dashboardAdapter;
    LinearLayout dashboardLayout;
    LinearLayout noInternetLayout;
    LinearLayout noCoachingLayout;
    RelativeLayout smsCountLayout;
    Button retryButton, addCoachingButton;
    /**
     * Theme index from 0 to 4, matching the ThemeItem ids in setupThemeList. onThemeSelected
     * changes it while the dialog is open, but it is written to selectedGym sTheme only when the
     * dialog's OK button is pressed.
     */
    int selectedTheme = 0;
    /**
     * Created by the update-check drawer item before the delayed checkForUpdate call;
     * VersionCheckTask.onPostExecute dismisses it on each of its paths, so it has to exist before
     * that task finishes. updateStatus becomes "yes" when the store version differs and "" when it
     * matches.
     */
    ProgressDialog updateProgress;
    String updateStatus;
    ImageView sliderSettings, logoutButton, viewNoticeButton;
    SliderLayout topSlider;
    TextView topText, secondText;
    HashMap<String, String> sliderImages;
    Animation bounceAnimation, fadeInAnimation;
    /**
     * permissions holds the whole stored string of eleven "~"-separated sections, and each named
     * field holds one section in the form "name,flag,flag,...". A flag of "1" grants an item, and
     * "2" in slot 1 switches the whole section off in loadPermissions and loadDashboard.
     */
    String permissions, homePermission, enrolmentPermission, userPermission, coursePermission, subcoursePermission, batchPermission, taxPermission, reportPermission, smsPermission, sliderPermission, memberPermission;
    Menu navMenu;
    SwipeRefreshLayout swipeRefresh;
    TextView noticeText, changesText, cancelUpdateButton, updateNowButton, whatsNewText;
    /**
     * Texts of the notices that passed loadNotices' date and audience filter. It stays null until
     * the first notice reply arrives and is handed to ViewNotice by both the notice icon and the
     * ticker text.
     */
    List<String> noticeMessages;
    LinearLayout noticeLayout, updateAvailableLayout, updateDetailsLayout;
    LinearLayout giftLayout;
    TextView offerCounter;
    TextView whatsappBadge;
    ZoomInLayoutManager themeLayoutManager;
    List<ThemeItem> themeItems;
    ThemeAdapter themeAdapter;
    com.google.android.material.bottomsheet.BottomSheetDialog bottomSheet;
    TextView smsBadge;
    String youtubeId = "";
    /**
     * Set by fetchOffer to the result of the expiry check on the offer it is examining; the gift
     * icon is revealed only when it comes out true.
     */
    boolean offerValid = false;
    /**
     * Base price for the discount arithmetic in showOfferPopup; a 10 percent offer, for example,
     * takes 199.9 off to leave about 1799.1.
     */
    double planPrice = 1999.00;
    /**
     * Queue used by loadDashboard alone; every other request in this class builds a fresh queue
     * through Volley.newRequestQueue.
     */
    private final ScreenRequestQueue dashboardQueue = new ScreenRequestQueue(this);

    /**
     * Reads session and institute data, sets up the views and listeners, then picks a start-up
     * path: offline it shows the offline panel; with no institute it calls fetchGymList; otherwise
     * it may run the version check, starts fetchSubscription and applies the cached permissions
     * through loadPermissions("home"), which does not load the dashboard itself. Launch extras
     * under the key "act" add the subscription message, the expiry upgrade prompt and the
     * device-info upload.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so whatever it sets on the activity is in place before the
        // layout is inflated.
        ThemeUtils.applyTheme(this, "tool");
        setContentView(R.layout.a_main);
        Date date = new Date();

        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date1 = dateFormat.format(date);
        // Session values written at login; a missing key reads as "", which the later checks treat
        // as not set.
        SharedPreferences prefs = getSharedPreferences("appSession", MODE_PRIVATE);
        userId = prefs.getString("uid", "");
        masterUserId = prefs.getString("muid", "");
        coachingIdSession = prefs.getString("coaching_id", "");
        String User_Name = prefs.getString("name", "");
        String User_Email = prefs.getString("email", "");
        String User_Type = prefs.getString("account_type", "");
        permissions = prefs.getString("permission", "");
        String source = prefs.getString("source", "");
        sliderSettings = findViewById(R.id.iv_slidersetting);
        updateAvailableLayout = findViewById(R.id.lupdateavailable);
        updateDetailsLayout = findViewById(R.id.ll_btm);
        changesText = findViewById(R.id.tv_changes_text);
        cancelUpdateButton = findViewById(R.id.btn_cancle);
        updateNowButton = findViewById(R.id.btn_ok);
        whatsNewText = findViewById(R.id.tv_ehat_new);

        // The "what's new" link and the details panel swap visibility: tapping the link opens the
        // details, and the cancel button below closes them and brings the link back.
        whatsNewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDetailsLayout.setVisibility(View.VISIBLE);
                whatsNewText.setVisibility(View.GONE);
            }
        });

        // The empty listener makes the details panel clickable, so taps on it are consumed instead
        // of reaching the views underneath.
        updateDetailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        cancelUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDetailsLayout.setVisibility(View.GONE);
                whatsNewText.setVisibility(View.VISIBLE);
            }
        });

        // Opens the store listing for this package; the mandatory-update dialog, the rate dialog
        // and the update dialog build the same kind of URL from getPackageName.
        updateNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goToMarket);
            }
        });

        // Splits the permission string into its sections; for example "home,1,...~enrolment,2~..."
        // puts "enrolment,2" into enrolmentPermission, which later hides the enrolment-fee drawer
        // item.
        String[] perString = permissions.split("~");
        // Fewer than eleven sections, including an empty stored string (which splits into one
        // empty section), replace every section with the full-access defaults below instead of
        // using a partial set.
        if (perString.length >= 11) {
            homePermission = perString[0];
            enrolmentPermission = perString[1];
            userPermission = perString[2];
            coursePermission = perString[3];
            subcoursePermission = perString[4];
            batchPermission = perString[5];
            taxPermission = perString[6];
            reportPermission = perString[7];
            smsPermission = perString[8];
            sliderPermission = perString[9];
            memberPermission = perString[10];
        } else {
            // The home section carries 18 flags after its name, one for each dashboard slot 1 to
            // 18 read by loadDashboard and loadPermissions; slot 15 controls two tiles.
            homePermission = "home,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1";
            enrolmentPermission = "enrolment,1";
            userPermission = "user,1,1,1";
            coursePermission = "course,1,1,1";
            subcoursePermission = "subcourse,1,1,1";
            batchPermission = "batch,1,1,1,1,1";
            taxPermission = "tax,1,1,1";
            reportPermission = "report,1,1,1";
            smsPermission = "sms,1,1,1";
            sliderPermission = "slider,1,1,1";
            memberPermission = "member,1,1,1,1,1,1,1,1,1";
            // The defaults are joined back with "~" and saved, so the next read of appSession
            // permission finds eleven sections and skips this branch.
            permissions = homePermission + "~" + enrolmentPermission + "~" + userPermission + "~" + coursePermission + "~" + subcoursePermission + "~" + batchPermission + "~" + taxPermission + "~" + reportPermission + "~" + smsPermission + "~" + sliderPermission + "~" + memberPermission;
            SharedPreferences pref = getSharedPreferences("appSession", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("permission", permissions);
            editor.apply();
        }

        // Looks up this package's installed version name, shown in the update drawer item and sent
        // with the device info.
        PackageManager pm = this.getPackageManager();
        PackageInfo packageInfo = null;

        try {
            packageInfo = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionName = packageInfo.versionName;

        noInternetLayout = findViewById(R.id.internet_not);
        noInternetLayout.setVisibility(View.GONE);
        retryButton = findViewById(R.id.btn_retry);
        // Retry reruns loadDashboard, which hides the offline and no-coaching panels and shows the
        // progress bar before sending its request.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadDashboard();
            }
        });

        noCoachingLayout = findViewById(R.id.gym_not);
        noCoachingLayout.setVisibility(View.GONE);
        addCoachingButton = findViewById(R.id.btn_addgym);
        // Shown when no institute could be loaded; the button opens AddCoaching.
        addCoachingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i1 = new Intent(MainActivity.this, AddCoaching.class);
                startActivity(i1);
            }
        });

        Calendar instance = Calendar.getInstance();

        SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
        // Today's date as yyyy-MM-dd. Every isSubscriptionValid call in this class compares
        // against this value, and it is assigned only here, so it stays fixed for the life of the
        // activity.
        currentDate = dateFormat1.format(instance.getTime());

        // Ask for storage permission on Android 6.0 and above
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!checkStoragePermission()) {
                // checkStoragePermission issues the runtime request itself when the permission is
                // missing, so this second call asks again with the same request code 30.
                checkStoragePermission();
            }
        }

        SharedPreferences prefs1 = getSharedPreferences("selectedGym", MODE_PRIVATE);

        // Institute previously chosen and written to selectedGym, for instance by fetchGymList
        // before it restarts this activity.
        coachingName = prefs1.getString("gymName", "");
        coachingId = prefs1.getString("gymId", "");
        String gymDate = prefs1.getString("gymDate", "");

        subscriptionExpiry = prefs1.getString("user_Sub_Expire", "");
        // The theme index is stored as a string; the default "0" matches the first theme offered
        // in setupThemeList.
        selectedTheme = Integer.parseInt(prefs1.getString("sTheme", "0"));

        // A second read of selectedGym fills the subscription fields; subCoachingId is the same
        // gymId as coachingId, and subscriptionExpiry is read again from the same key.
        SharedPreferences gymPrefs = getSharedPreferences("selectedGym", MODE_PRIVATE);

        subCoachingId = gymPrefs.getString("gymId", "");
        subscriptionId = gymPrefs.getString("user_Sub_ID", "");
        subscriptionOrderId = gymPrefs.getString("user_Sub_Ord_ID", "");
        paymentMode = gymPrefs.getString("user_Sub_P_Mode", "");
        subscriptionExpiry = gymPrefs.getString("user_Sub_Expire", "");
        String sub_status = gymPrefs.getString("sub_status", "");

        // Only a subscription with a plan id and the payment mode "Online Payment" is checked
        // here.
        if (!subscriptionId.isEmpty() && paymentMode.trim().equals("Online Payment")) {
            String today_date = getTodayDate();
            // isDateAfter(today, expiry) is true only when the expiry is strictly later than
            // today. An expiry equal to today, an earlier one, or an empty or unparsable one gives
            // false, and a "cancel" update is posted; that update's success reruns
            // fetchSubscription.
            boolean isExpire = isDateAfter(today_date, subscriptionExpiry);
            if (isExpire == false)
                updateSubscription(subscriptionId, subscriptionOrderId, subCoachingId, subscriptionExpiry, paymentMode, "cancel");
        }

        toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        toolbarTitle = findViewById(R.id.toolbar_appname);
        // Font loaded from assets and reused below for the toolbar title and the drawer header
        // texts.
        Typeface face1 = Typeface.createFromAsset(getAssets(), "fonts/montserratregular.otf");
        toolbarTitle.setTypeface(face1);
        toolbarTitle.setSelected(true);
        logoutButton = findViewById(R.id.toolbar_logout);
        addMemberButton = findViewById(R.id.toolbar_addmember);
        addMemberButton.setVisibility(View.GONE);
        smsCountLayout = findViewById(R.id.toolbar_smsct);
        whatsappCountLayout = findViewById(R.id.toolbar_whatsappct);

        // A substring test over the whole permission string rather than a parsed flag;
        // loadPermissions later sets this icon again from slot 1 of the member section.
        if (permissions.contains("edit") && !coachingId.equals(""))
            addMemberButton.setVisibility(View.VISIBLE);
        else
            addMemberButton.setVisibility(View.GONE);

        // Same substring test. Further down both count layouts are hidden again, and
        // loadPermissions and loadDashboard decide their final visibility.
        if (permissions.contains("view") && !coachingId.equals("")) {
            smsCountLayout.setVisibility(View.VISIBLE);
            whatsappCountLayout.setVisibility(View.VISIBLE);
        } else {
            smsCountLayout.setVisibility(View.GONE);
            whatsappCountLayout.setVisibility(View.GONE);
        }

        // Logout asks for confirmation first; setCancelable(false) keeps a tap outside from
        // dismissing the question.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this);
                builder.setTitle("Confirm");
                builder.setMessage("Are you sure you want to logout");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        SharedPreferences pref = getSharedPreferences("appSession", MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        // The three preference files are cleared so the next launch starts at
                        // login with no cached institute, subscription or counts; the drawer's
                        // logout item repeats these steps.
                        editor.clear();
                        editor.apply();

                        SharedPreferences pref1 = getSharedPreferences("selectedGym", MODE_PRIVATE);
                        SharedPreferences.Editor editor1 = pref1.edit();
                        editor1.clear();
                        editor1.apply();

                        SharedPreferences pref2 = getSharedPreferences("appDash", MODE_PRIVATE);
                        SharedPreferences.Editor editor2 = pref2.edit();
                        editor2.clear();
                        editor2.apply();

                        Intent i = new Intent(MainActivity.this, LoginActivity.class);
                        startActivity(i);
                        // Finishing removes this screen, so pressing back on the login screen does
                        // not return here.
                        finish();
                    }
                });

                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setCancelable(false);
                builder.show();
            }
        });

        addMemberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plan gate used throughout this class: a plan id matching one of these five
                // names, ignoring case, opens the screen directly. Any other id, including an
                // empty one, must pass isSubscriptionValid(today, expiry), and a failure shows the
                // upgrade dialog instead. With an empty expiry that check falls back to the rule
                // of fewer than 25 members.
                if (subscriptionId.equalsIgnoreCase("business") || subscriptionId.equalsIgnoreCase("starter") || subscriptionId.equalsIgnoreCase("trial") || subscriptionId.equalsIgnoreCase("premier") || subscriptionId.equalsIgnoreCase("professional")) {
                    Intent i = new Intent(MainActivity.this, AddStudent.class);
                    startActivity(i);
                } else {
                    if (!isSubscriptionValid(currentDate, subscriptionExpiry)) {
                        showUpgradeDialog();
                    } else {
                        Intent i = new Intent(MainActivity.this, AddStudent.class);
                        startActivity(i);
                    }
                }
            }
        });

        smsCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (subscriptionId.equalsIgnoreCase("business") || subscriptionId.equalsIgnoreCase("starter") || subscriptionId.equalsIgnoreCase("trial") || subscriptionId.equalsIgnoreCase("premier") || subscriptionId.equalsIgnoreCase("professional"))
                    showSmsSheet();
                else {
                    if (!isSubscriptionValid(currentDate, subscriptionExpiry)) {
                        showUpgradeDialog();
                    } else
                        showSmsSheet();
                }
            }
        });

        whatsappCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (subscriptionId.equalsIgnoreCase("business") || subscriptionId.equalsIgnoreCase("starter") || subscriptionId.equalsIgnoreCase("trial") || subscriptionId.equalsIgnoreCase("premier") || subscriptionId.equalsIgnoreCase("professional"))
                    showWhatsappSheet();
                else {
                    if (!isSubscriptionValid(currentDate, subscriptionExpiry)) {
                        showUpgradeDialog();
                    } else
                        showWhatsappSheet();
                }
            }
        });

        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle's indicator is disabled, so the arrow drawable and click listener set further
        // down decide how the drawer opens.
        final androidx.appcompat.app.ActionBarDrawerToggle toggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.setDrawerIndicatorEnabled(false);

        toggle.syncState();

        navigationView = findViewById(R.id.navigation_view);
        navMenu = navigationView.getMenu();

        if (navigationView != null) {
            // The menu's first child is its inner list; its vertical scrollbar is switched off.
            NavigationMenuView navigationMenuView = (NavigationMenuView) navigationView.getChildAt(0);
            if (navigationMenuView != null) {
                navigationMenuView.setVerticalScrollBarEnabled(false);
            }
        }

        // Removes the overscroll glow from the drawer's child views.
        for (int i = 0; i < navigationView.getChildCount(); i++) {
            navigationView.getChildAt(i).setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        // Item reused below: its title becomes the institute name, and it is enabled or hidden
        // depending on coachingIdSession.
        manageCoachingItem = navMenu.findItem(R.id.nav_managegym);

        if (!coachingName.equals("")) {
            // The drawer arrow appears only once an institute is chosen, though the click listener
            // below is attached in both cases.
            toolbar.setNavigationIcon(new androidx.appcompat.graphics.drawable.DrawerArrowDrawable(this));
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer is toggled by hand because the toggle's own indicator is disabled: an
                // open drawer closes, a closed one opens.
                if (drawerLayout.isDrawerOpen(navigationView)) drawerLayout.closeDrawer(navigationView);
                else drawerLayout.openDrawer(navigationView);
            }
        });

        // With a transparent scrim the content stays fully visible and is scaled and shifted by
        // onDrawerSlide instead.
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                // The drawer label is visible while the drawer is partly or fully open and hidden
                // once it closes.
                drawerLabel.setVisibility(View.GONE);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                drawerLabel.setVisibility(slideOffset > 0 ? View.VISIBLE : View.GONE);
                // The content shrinks by up to about a tenth and moves right so its left edge
                // follows the drawer. For 1080-pixel content and an 800-pixel drawer at
                // slideOffset 0.5: offset is about 0.05, scale 0.95, and x = 400 - 1080 * 0.05 / 2
                // = 373 pixels; fully open, the scale is 0.9 and x is 800 - 54 = 746.
                final float scale = 0.100000024f;
                final float offset = scale * slideOffset;
                final float x = drawerView.getWidth() * slideOffset - contentView.getWidth() * offset / 2;
                contentView.setScaleX(1 - offset);
                contentView.setScaleY(1 - offset);
                contentView.setTranslationX(x);
            }
        });

        // An empty coachingIdSession leaves Manage Coaching usable and a session tied to one
        // institute hides it; the block below repeats this choice and also toggles the coaching ID
        // label.
        if (coachingIdSession.equals("")) manageCoachingItem.setEnabled(true);
        else manageCoachingItem.setVisible(false);

        View headView = navigationView.getHeaderView(0);
        userNameNav = headView.findViewById(R.id.username_nav);
        userEmailNav = headView.findViewById(R.id.useremil_nav);
        userProfileImage = headView.findViewById(R.id.naviv_userpro);
        coachingIdNav = headView.findViewById(R.id.tv_gymID_nav);
        userNameNav.setTypeface(face1);
        userEmailNav.setTypeface(face1);
        coachingIdNav.setTypeface(face1);
        userProfileLayout = headView.findViewById(R.id.rluserProfile_nav);

        // Round avatar made from the first letter of the user's name, upper-cased, on a grey
        // background.
        TextDrawable drawable = TextDrawable.builder().buildRound(String.valueOf(User_Name.charAt(0)).toUpperCase(), Color.GRAY);
        userProfileImage.setImageDrawable(drawable);

        if (coachingIdSession.equals("")) {
            manageCoachingItem.setEnabled(true);
            coachingIdNav.setVisibility(View.VISIBLE);
        } else {
            manageCoachingItem.setVisible(false);
            coachingIdNav.setVisibility(View.GONE);
        }

        // With an institute chosen, its name fills the drawer item and toolbar, and the label
        // reads, for example, "COACHING ID (C-42)" for gymId 42.
        if (!coachingName.isEmpty()) {
            manageCoachingItem.setTitle(coachingName);
            toolbarTitle.setText(coachingName);
            coachingIdNav.setText("COACHING ID (" +  "C-" + coachingId + ")");
        } else {
            coachingIdNav.setText("Welcome To Go Coaching");
        }

        // Tapping the coaching ID label reloads the dashboard and closes the drawer.
        coachingIdNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDashboard();

                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
            }
        });
        // Header line shows the name followed by the account type in brackets.
        userNameNav.setText(User_Name + " (" + User_Type + ")");
        userEmailNav.setText(User_Email);

        userProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MainActivity.this, ProfileActivity.class);
                startActivity(i);
            }
        });

        // This activity handles drawer taps in onNavigationItemSelected; a null tint list keeps
        // the menu icons in their own colours.
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);
        Menu menu = navigationView.getMenu();
        // The update item's title carries the installed version name, coloured magenta across its
        // whole length.
        SpannableString s = new SpannableString("Check For Update (" + versionName + ")");
        s.setSpan(new ForegroundColorSpan(Color.MAGENTA), 0, s.length(), 0);
        MenuItem notice = menu.findItem(R.id.nav_add_notice);
        MenuItem coaching = menu.findItem(R.id.nav_managegym);
        MenuItem varifi = menu.findItem(R.id.nav_vname);

        // Action views put extra widgets beside the notice and Manage Coaching items.
        notice.setActionView(R.layout.menu_new_layout);
        coaching.setActionView(R.layout.menu_icongym);
        varifi.setTitle(s);

        // Label and content views used by onDrawerSlide; they are looked up here, after the
        // listener was registered but before the user can slide the drawer.
        drawerLabel = findViewById(R.id.label);
        contentView = findViewById(R.id.content);

        dashboardLayout = findViewById(R.id.lldash);
        progressBar = findViewById(R.id.pbar);
        // Progress bar and tile grid start hidden; loadDashboard shows the bar while its request
        // runs and the grid when the reply arrives.
        progressBar.setVisibility(View.GONE);
        dashboardLayout.setVisibility(View.GONE);
        dashboardRecycler = findViewById(R.id.rv_dash);
        // Dashboard tiles are laid out in a three-column grid.
        dashboardRecycler.setLayoutManager(new GridLayoutManager(this, 3));

        // Message badges and both count layouts start hidden here, whatever the permission tests
        // above decided; loadPermissions and loadDashboard reveal them.
        smsBadge = findViewById(R.id.cart_badgeno);
        smsBadge.setVisibility(View.GONE);
        smsCountLayout.setVisibility(View.GONE);

        whatsappBadge = findViewById(R.id.whatsapp_badgeno);
        whatsappBadge.setVisibility(View.GONE);
        whatsappCountLayout.setVisibility(View.GONE);

        swipeRefresh = findViewById(R.id.swipeToRefresh);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);

        // Pull-to-refresh restarts the fetchSubscription chain and stops the spinner at once,
        // without waiting for the reply.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchSubscription(coachingId);
                swipeRefresh.setRefreshing(false);
            }
        });

        // Cached message counts and slider choice from the last dashboard and slider loads; the
        // defaults apply on first run or after logout.
        SharedPreferences prefs2 = getSharedPreferences("appDash", MODE_PRIVATE);
        smsCredit = prefs2.getString("dcrd_msg", "0");
        smsLeft = prefs2.getString("dlft_msg", "0");
        smsUsed = prefs2.getString("dusd_msg", "0");
        whatsappCredit = prefs2.getString("dcrd_w_msg", "0");
        whatsappLeft = prefs2.getString("dlft_w_msg", "0");
        whatsappUsed = prefs2.getString("dusd_w_msg", "0");
        sliderType = prefs2.getString("sliderType", "");
        // Offline: the offline panel shows and neither the institute list nor the subscription
        // chain starts; the retry button calls loadDashboard from there.
        if (!isNetworkAvailable()) {
            noInternetLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else {
            noInternetLayout.setVisibility(View.GONE);
            if (coachingName.equals("")) {
                // No institute chosen yet: fetchGymList picks one, stores it and restarts this
                // activity.
                fetchGymList(coachingIdSession);
            } else {

                if (getIntent().getExtras() != null) {
                    String isSp = getIntent().getStringExtra("act");
                    // The "sp" extra triggers a version check that compares the installed version
                    // code with the server's version number in checkAppVersion.
                    if ("sp".equals(isSp)) {
                        int versionCode;
                        try {
                            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                            checkAppVersion(versionCode);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // fetchSubscription starts the chain that ends in loadDashboard;
                // loadPermissions("home") meanwhile applies the cached permissions to the drawer
                // and toolbar without loading the dashboard.
                fetchSubscription(coachingId);
                noCoachingLayout.setVisibility(View.GONE);
                loadPermissions("home");
            }

        }
        // The repeating alarm is scheduled whenever an institute is chosen, online or not;
        // scheduleAlarm cancels the previous registration first.
        if (!coachingId.equals("")) scheduleAlarm();

        // Launch extras: "act" set to "subscription" shows the accompanying "msg" text, and "sp"
        // prompts for an upgrade once the expiry has passed. The device-info upload further down
        // also runs only when extras are present.
        if (getIntent().getExtras() != null) {
            Intent intent = getIntent();
            String isUpgrade = intent.getStringExtra("act");
            if ("subscription".equals(isUpgrade)) {
                String message = intent.getStringExtra("msg");

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                // The message dialog can only be closed through its Ok button.
                builder.setCancelable(false);

                builder.setMessage(message);

                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog alert11 = builder.create();
                alert11.show();

            } else {
                if ("sp".equals(isUpgrade)) {
                    if (!subscriptionExpiry.equals("")) {
                        // isSubscriptionValid is true while today is on or before the expiry, so
                        // false here means the expiry date has passed.
                        boolean isExpire = isSubscriptionValid(currentDate, subscriptionExpiry);
                        if (isExpire == false)
                            showUpgradeDialog();
                    }
                }

            }
            // Uploads the app version, device name and Wi-Fi address together with the messaging
            // token; if the token cannot be obtained, the same record is sent with an empty token.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<com.google.firebase.iid.InstanceIdResult>() {
                @Override
                public void onSuccess(com.google.firebase.iid.InstanceIdResult instanceIdResult) {
                    String deviceToken = instanceIdResult.getToken();
                    updateDeviceInfo(userId, getWifiMacAddress(), "App Version : " + versionName + " Device : " + getDeviceName(), deviceToken);
                }
            }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    updateDeviceInfo(userId, getWifiMacAddress(), "App Version : " + versionName + " Device : " + getDeviceName(), "");
                }
            });
        }

        noticeText = findViewById(R.id.tv_notice);
        noticeText.setSelected(true);
        noticeLayout = findViewById(R.id.ll_notice);
        noticeLayout.setVisibility(View.GONE);

        // The icon and the ticker text open the same ViewNotice screen with the filtered notices
        // and "for" set to "user".
        viewNoticeButton = findViewById(R.id.iv_view_notice);
        viewNoticeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(MainActivity.this, ViewNotice.class);
                in.putExtra("for", "user");
                in.putStringArrayListExtra("message", (ArrayList<String>) noticeMessages);
                startActivity(in);

            }
        });
        noticeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(MainActivity.this, ViewNotice.class);
                in.putExtra("for", "user");
                in.putStringArrayListExtra("message", (ArrayList<String>) noticeMessages);
                startActivity(in);

            }
        });
        topSlider = findViewById(R.id.top_slider);
        topText = findViewById(R.id.top_txtview);
        // The header texts animate once here and again on slider scrolls and page changes through
        // the page listeners.
        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        topText.startAnimation(fadeInAnimation);
        topText.setText(coachingName);
        secondText = findViewById(R.id.second_txtview);
        bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
        secondText.startAnimation(bounceAnimation);

        // Slider settings follow the plan gate described at the add-member button, opening
        // AManageSlider with a slide-in transition.
        sliderSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (subscriptionId.equalsIgnoreCase("business") || subscriptionId.equalsIgnoreCase("starter") || subscriptionId.equalsIgnoreCase("trial") || subscriptionId.equalsIgnoreCase("premier") || subscriptionId.equalsIgnoreCase("professional")) {
                    Intent i = new Intent(getBaseContext(), AManageSlider.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    if (!isSubscriptionValid(currentDate, subscriptionExpiry)) {
                        showUpgradeDialog();
                    } else {
                        Intent i = new Intent(getBaseContext(), AManageSlider.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            }
        });

        // Slider and notices load on each start-up path, offline included; the slider falls back
        // to the bundled images when its request fails.
        loadSliderImages(sliderType);
        loadNotices();

        // Substring tests on the whole permission string; loadPermissions later resets these items
        // from the parsed sections.
        if (permissions.contains("user")) {
            MenuItem userInfo = menu.findItem(R.id.nav_usermgt);
            userInfo.setVisible(true);
        } else {
            MenuItem enqInfo = menu.findItem(R.id.nav_usermgt);
            enqInfo.setVisible(false);
        }

        if (permissions.contains("view")) {
            MenuItem userInfo = menu.findItem(R.id.nav_smshistory);
            userInfo.setVisible(true);
        } else {
            MenuItem enqInfo = menu.findItem(R.id.nav_smshistory);
            enqInfo.setVisible(false);
        }

        // Provisional visibility; loadPermissions later sets it from slot 1 of the slider section.
        if (permissions.contains("edit") && !coachingId.equals(""))
            sliderSettings.setVisibility(View.VISIBLE);
        else
            sliderSettings.setVisibility(View.GONE);

        giftLayout = findViewById(R.id.llgift);
        offerCounter = findViewById(R.id.tv_counter);

        GifTextView gifTextView = findViewById(R.id.img_gift);
        // The gift icon stays hidden until fetchOffer finds an offer whose expiry has not passed.
        giftLayout.setVisibility(View.GONE);
    }

    /**
     * Asks the version service whether a newer build or a maintenance window applies. For type "1"
     * with a server version above the installed version code, a mandatory flag of "1" shows a
     * non-cancellable dialog whose Later button exits the app, otherwise the inline banner appears
     * with the change notes; any other type shows the maintenance dialog. Invalid JSON and network
     * errors leave only the banner hidden, as set at the start.
     */
    private void checkAppVersion(int versioncode) {

        updateAvailableLayout.setVisibility(View.GONE);

        StringRequest request = new StringRequest(Request.Method.POST, ApiEndpoints.versionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // isValidJson accepts either an object or an array, and only then is the body
                // parsed.
                if (isValidJson(response)) {
                    JsonHolder obj = new JsonHolder(response);
                    JSONObject jsonRes = obj.parseJson();

                    try {
                        if (jsonRes.getString("error").equals("false")) {
                            String type_value = jsonRes.getString("type");

                            if (type_value.equals("1")) {
                                int version = Integer.parseInt(jsonRes.getString("version"));

                                // Example: a server version of 25 against installed code 24 offers
                                // the update, while 24 or lower leaves the banner hidden.
                                if (!String.valueOf(version).equals("") && version > versioncode) {

                                    changesText.setText("" + jsonRes.getString("content"));

                                    if (jsonRes.getString("mandatory").equals("1")) {
                                        new AlertDialog.Builder(MainActivity.this)
                                                .setTitle("Update Available")
                                                .setMessage("New Version is available now with more new and seamless experience. Please update this version of the app so that you can use all features of app with no worry")
                                                .setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                                                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                                        startActivity(goToMarket);

                                                    }
                                                }).setNegativeButton("Later", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Choosing Later on a mandatory update leaves the
                                                // app through ExitActivity.
                                                ExitActivity.exitApplication(MainActivity.this);
                                            }
                                        }).setCancelable(false).show();
                                    } else {

                                        updateAvailableLayout.setVisibility(View.VISIBLE);
                                        changesText.setText("" + jsonRes.getString("content"));
                                    }
                                }
                            } else {
                                // The maintenance start and end go to showMaintenanceDialog, where
                                // formatDate parses them with the pattern yyyy-MM-dd H:mm.
                                String m_start = jsonRes.getString("m_start");
                                String m_end = jsonRes.getString("m_end");
                                String m_content = jsonRes.getString("m_content");
                                showMaintenanceDialog(m_start, m_end, m_content);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Form parameters sent in the POST body.
                Map<String, String> map = new HashMap<>();
                map.put("appid", "YOUR_APP_ID");
                return map;
            }
        };
        Volley.newRequestQueue(MainActivity.this).add(request);
    }

    /**
     * Fallback used when the slider request fails: three bundled images are added with the same
     * stack transition, centre-bottom indicator and 6000 ms duration as the online slides. Because
     * the names sit in a HashMap, the slide order follows the map's iteration order, not the order
     * of the put calls.
     */
    private void setupDefaultSlider() {
        HashMap<String, Integer> file_maps = new HashMap<String, Integer>();
        file_maps.put("lib", R.drawable.slider1);
        file_maps.put("lib 2", R.drawable.slider2);
        file_maps.put("lib 3", R.drawable.slider3);

        for (String name : file_maps.keySet()) {
            // Each slide gets an empty "extra" string in its bundle and centre-crop scaling, the
            // same set-up as the online slides.
            TextSliderView textSliderView = new TextSliderView(this);
            textSliderView.image(file_maps.get(name));
            textSliderView.setScaleType(com.daimajia.slider.library.SliderTypes.BaseSliderView.ScaleType.CenterCrop);
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putString("extra", "");

            topSlider.addSlider(textSliderView);
        }
        topSlider.setPresetTransformer(com.daimajia.slider.library.SliderLayout.Transformer.Stack);
        topSlider.setPresetIndicator(com.daimajia.slider.library.SliderLayout.PresetIndicators.Center_Bottom);
        topSlider.setCustomAnimation(new com.daimajia.slider.library.Animations.DescriptionAnimation());
        topSlider.setDuration(6000);
        // Each scroll callback restarts both heading animations and reloads the font from assets;
        // a page selection restarts the animations only.
        topSlider.addOnPageChangeListener(new com.daimajia.slider.library.Tricks.ViewPagerEx.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                topText.startAnimation(fadeInAnimation);
                Typeface face1 = Typeface.createFromAsset(getAssets(), "fonts/montserratregular.otf");
                topText.setTypeface(face1);

                secondText.startAnimation(bounceAnimation);

                Typeface face2 = Typeface.createFromAsset(getAssets(), "fonts/montserratregular.otf");
                secondText.setTypeface(face2);
            }

            @Override
            public void onPageSelected(int position) {

                topText.startAnimation(fadeInAnimation);
                secondText.startAnimation(bounceAnimation);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Theme choices with ids "0" to "4"; the id is what onThemeSelected parses into selectedTheme.
     */
    private void setupThemeList(RecyclerView theme_rv) {

        themeItems = new ArrayList<>();
        themeItems.add(new ThemeItem("0", getString(R.string.default_theme), R.drawable.t_blue_1));
        themeItems.add(new ThemeItem("1", getString(R.string.black_theme), R.drawable.t_black_1));
        themeItems.add(new ThemeItem("2", getString(R.string.red_theme), R.drawable.t_red_1));
        themeItems.add(new ThemeItem("3", getString(R.string.green_theme), R.drawable.t_green_1));
        themeItems.add(new ThemeItem("4", getString(R.string.pink_theme), R.drawable.t_pink_1));

        // This activity is passed as the selection listener, so ThemeAdapter reports picks through
        // onThemeSelected.
        themeAdapter = new ThemeAdapter(this, themeItems, this, theme_rv);
        theme_rv.setAdapter(themeAdapter);
    }

    /**
     * The institute's notices for staff ("User" or "Both") that have not ended: they fill the ticker and
     * the list that the notice icon hands to ViewNotice.
     */
    private void loadNotices() {
        // The request asks, with type "view", for the institute's notices; filtering by audience
        // and date happens on the device.
        Map<String, String> params = new HashMap<>();
        params.put("muid", masterUserId);
        params.put("coaching_id", coachingId);
        params.put("type", "view");
        JsonArrayRequest req = new JsonArrayRequest("https://www.tutorhub.example/api_v1/notice.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                noticeMessages = new ArrayList<>();
                // Dates are compared as strings, which for the fixed-width yyyy-MM-dd form gives
                // calendar order.
                String today = getTodayDate();
                for (int i = 0; i < response.length(); i++) {
                    JSONObject n = response.optJSONObject(i);
                    // Keeps notices not addressed to "Member" whose window contains today, both
                    // ends included. A missing end_date reads as "" and sorts before today, so
                    // that notice is dropped; a missing start_date also reads as "" and passes.
                    if (n != null && !n.optString("view_to").equalsIgnoreCase("Member")
                            && n.optString("end_date").compareTo(today) >= 0
                            && n.optString("start_date").compareTo(today) <= 0) {
                        noticeMessages.add(n.optString("notice"));
                    }
                }
                // With no matching notice the ticker layout stays hidden, as onCreate left it.
                if (!noticeMessages.isEmpty()) {
                    // Matching notices run together in one line separated by a spaced vertical
                    // bar.
                    noticeText.setText(android.text.TextUtils.join("   |   ", noticeMessages));
                    noticeLayout.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request hides the ticker.
                noticeLayout.setVisibility(View.GONE);
            }
        }, params);
        Volley.newRequestQueue(this).add(req);
    }

    /**
     * Builds the top slider from the server's slider rows, split by position. With more than three
     * rows, rows 0 to length - 4 count as the institute's own slides and the last three as the
     * default set; stype, cached from an earlier run, picks which part is shown, and a run with no
     * cached type records "mng" or "def" for the next start-up. A failed request shows the bundled
     * slides from setupDefaultSlider.
     */
    private void loadSliderImages(String stype) {
        Map<String, String> params = new HashMap<>();
        params.put("muid", masterUserId);
        params.put("coaching_id", coachingId);

        JsonArrayRequest req = new JsonArrayRequest("https://www.tutorhub.example/api_v1/view_slider.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                // Example: 5 rows give defaultSlider 2, splitting them into rows 0-1 and rows 2-4;
                // 3 or fewer rows give 0.
                int defaultSlider = 0;
                if (response.length() > 3)
                    defaultSlider = response.length() - 3;
                else
                    defaultSlider = 0;

                // No cached type yet: own slides exist when defaultSlider is above zero.
                if (stype.equalsIgnoreCase("")) {

                    if (defaultSlider > 0) {

                        // Records "mng" for the next start-up; this run shows rows 0 to
                        // defaultSlider - 1, so with 5 rows it shows rows 0 and 1.
                        SharedPreferences pref3 = getSharedPreferences("appDash", MODE_PRIVATE);
                        SharedPreferences.Editor editor3 = pref3.edit();
                        editor3.putString("sliderType", "mng");
                        editor3.apply();

                        for (int i = 0; i < defaultSlider; i++) {
                            try {
                                JSONObject obj1 = response.getJSONObject(i);
                                String slidername = obj1.getString("name");
                                // Spaces in the stored file name become %20, so "my pic.jpg"
                                // becomes "my%20pic.jpg"; a failed image load shows the first
                                // bundled slider image.
                                String sliderimg = "https://www.tutorhub.example//upload/slider/" + obj1.getString("image").replace(" ", "%20");

                                // The map is recreated for each row and holds a single entry, so
                                // the inner loop adds exactly one slide per row.
                                sliderImages = new HashMap<String, String>();
                                sliderImages.put(slidername, sliderimg);

                                for (String name : sliderImages.keySet()) {
                                    TextSliderView textSliderView = new TextSliderView(MainActivity.this);
                                    textSliderView.image(sliderImages.get(name));
                                    textSliderView.error(R.drawable.slider1);
                                    textSliderView.setScaleType(com.daimajia.slider.library.SliderTypes.BaseSliderView.ScaleType.CenterCrop);
                                    textSliderView.bundle(new Bundle());
                                    textSliderView.getBundle()
                                            .putString("extra", "");
                                    topSlider.addSlider(textSliderView);
                                }

                                // These slider settings and a page listener are applied inside the
                                // row loop, so they are set again for each row.
                                topSlider.setPresetTransformer(com.daimajia.slider.library.SliderLayout.Transformer.Stack);
                                topSlider.setPresetIndicator(com.daimajia.slider.library.SliderLayout.PresetIndicators.Center_Bottom);
                                topSlider.setCustomAnimation(new com.daimajia.slider.library.Animations.DescriptionAnimation());
                                topSlider.setDuration(6000);

                                topSlider.addOnPageChangeListener(new com.daimajia.slider.library.Tricks.ViewPagerEx.OnPageChangeListener() {
                                    @Override
                                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                        topText.startAnimation(fadeInAnimation);
                                        Typeface face1 = Typeface.createFromAsset(getAssets(), "fonts/montserratregular.otf");
                                        topText.setTypeface(face1);

                                        secondText.startAnimation(bounceAnimation);

                                        Typeface face2 = Typeface.createFromAsset(getAssets(), "fonts/montserratregular.otf");
                                        secondText.setTypeface(face2);
                                    }

                                    @Override
                                    public void onPageSelected(int position) {
                                        topText.startAnimation(fadeInAnimation);
                                        secondText.startAnimation(bounceAnimation);
                                    }

                                    @Override
                                    public void onPageScrollStateChanged(int state) {

                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Three rows or fewer: "def" is cached and every row is shown, so 2 rows
                        // give 2 slides.
                        SharedPreferences pref3 = getSharedPreferences("appDash", MODE_PRIVATE);
                        SharedPreferences.Editor editor3 = pref3.edit();
                        editor3.putString("sliderType", "def");
                        editor3.apply();

                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj1 = response.getJSONObject(i);
                                String slidername = obj1.getString("name");
                                String sliderimg = "https://www.tutorhub.example//upload/slider/" + obj1.getString("image").replace(" ", "%20");

                                sliderImages = new HashMap<String, String>();
                                sliderImages.put(slidername, sliderimg);

                                for (String name : sliderImages.keySet()) {
                                    TextSliderView textSliderView = new TextSliderView(MainActivity.this);
                                    textSliderView.image(sliderImages.get(name));
                                    textSliderView.error(R.drawable.slider1);
                                    textSliderView.setScaleType(com.daimajia.slider.library.SliderTypes.BaseSliderView.ScaleType.CenterCrop);
                                    textSliderView.bundle(new Bundle());
                                    textSliderView.getBundle()
                                            .putString("extra", "");
                                    topSlider.addSlider(textSliderView);
                                }

                                topSlider.setPresetTransformer(com.daimajia.slider.library.SliderLayout.Transformer.Stack);
                                topSlider.setPresetIndicator(com.daimajia.slider.library.SliderLayout.PresetIndicators.Center_Bottom);
                                topSlider.setCustomAnimation(new com.daimajia.slider.library.Animations.DescriptionAnimation());
                                topSlider.setDuration(6000);

                                topSlider.addOnPageChangeListener(new com.daimajia.slider.library.Tricks.ViewPagerEx.OnPageChangeListener() {
                                    @Override
                                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                        topText.startAnimation(fadeInAnimation);
                                        Typeface face1 = Typeface.createFromAsset(getAssets(), "fonts/montserratregular.otf");
                                        topText.setTypeface(face1);

                                        secondText.startAnimation(bounceAnimation);

                                        Typeface face2 = Typeface.createFromAsset(getAssets(), "fonts/montserratregular.otf");
                                        secondText.setTypeface(face2);
                                    }

                                    @Override
                                    public void onPageSelected(int position) {
                                        topText.startAnimation(fadeInAnimation);
                                        secondText.startAnimation(bounceAnimation);
                                    }

                                    @Override
                                    public void onPageScrollStateChanged(int state) {

                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }
                    }
                } else {
                    // Cached "def": rows from defaultSlider to the end are shown, which is the
                    // last three when more than three arrive and all rows otherwise; with 5 rows
                    // that is rows 2, 3 and 4.
                    if (stype.equalsIgnoreCase("def")) {
                        for (int i = defaultSlider; i < response.length(); i++) {
                            try {
                                JSONObject obj1 = response.getJSONObject(i);
                                String slidername = obj1.getString("name");
                                String sliderimg = "https://www.tutorhub.example/upload/slider/" + obj1.getString("image").replace(" ", "%20");

                                sliderImages = new HashMap<String, String>();
                                sliderImages.put(slidername, sliderimg);

                                for (String name : sliderImages.keySet()) {
                                    TextSliderView textSliderView = new TextSliderView(MainActivity.this);
                                    textSliderView.image(sliderImages.get(name));
                                    textSliderView.error(R.drawable.slider1);
                                    textSliderView.setScaleType(com.daimajia.slider.library.SliderTypes.BaseSliderView.ScaleType.CenterCrop);
                                    textSliderView.bundle(new Bundle());
                                    textSliderView.getBundle()
                                            .putString("extra", "");
                                    topSlider.addSlider(textSliderView);
                                }

                                topSlider.setPresetTransformer(com.daimajia.slider.library.SliderLayout.Transformer.Stack);
                                topSlider.setPresetIndicator(com.daimajia.slider.library.SliderLayout.PresetIndicators.Center_Bottom);
                                topSlider.setCustomAnimation(new com.daimajia.slider.library.Animations.DescriptionAnimation());
                                topSlider.setDuration(6000);

                                topSlider.addOnPageChangeListener(new com.daimajia.slider.library.Tricks.ViewPagerEx.OnPageChangeListener() {
                                    @Override
                                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                        topText.startAnimation(fadeInAnimation);
                                        Typeface face1 = Typeface.createFromAsset(getAssets(), "fonts/montserratregular.otf");
                                        topText.setTypeface(face1);

                                        secondText.startAnimation(bounceAnimation);

                                        Typeface face2 = Typeface.createFromAsset(getAssets(), "fonts/montserratregular.otf");
                                        secondText.setTypeface(face2);
                                    }

                                    @Override
                                    public void onPageSelected(int position) {
                                        topText.startAnimation(fadeInAnimation);
                                        secondText.startAnimation(bounceAnimation);
                                    }

                                    @Override
                                    public void onPageScrollStateChanged(int state) {

                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }
                    } else {

                        // Any other cached type, such as "mng": the institute's own rows 0 to
                        // defaultSlider - 1 are shown while such rows exist.
                        if (defaultSlider > 0) {

                            for (int i = 0; i < defaultSlider; i++) {
                                try {
                                    JSONObject obj1 = response.getJSONObject(i);
                                    String slidername = obj1.getString("name");
                                    String sliderimg = "https://www.tutorhub.example//upload/slider/" + obj1.getString("image").replace(" ", "%20");

                                    sliderImages = new HashMap<String, String>();
                                    sliderImages.put(slidername, sliderimg);

                                    for (String name : sliderImages.keySet()) {
                                        TextSliderView textSliderView = new TextSliderView(MainActivity.this);
                                        textSliderView.image(sliderImages.get(name));
                                        textSliderView.error(R.drawable.slider1);
                                        textSliderView.setScaleType(com.daimajia.slider.library.SliderTypes.BaseSliderView.ScaleType.CenterCrop);
                                        textSliderView.bundle(new Bundle());
                                        textSliderView.getBundle()
                                                .putString("extra", "");
                                        topSlider.addSlider(textSliderView);
                                    }

                                    topSlider.setPresetTransformer(com.daimajia.slider.library.SliderLayout.Transformer.Stack);
                                    topSlider.setPresetIndicator(com.daimajia.slider.library.SliderLayout.PresetIndicators.Center_Bottom);
                                    topSlider.setCustomAnimation(new com.daimajia.slider.library.Animations.DescriptionAnimation());
                                    topSlider.setDuration(6000);

                                    topSlider.addOnPageChangeListener(new com.daimajia.slider.library.Tricks.ViewPagerEx.OnPageChangeListener() {
                                        @Override
                                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                            topText.startAnimation(fadeInAnimation);
                                            Typeface face1 = Typeface.createFromAsset(getAssets(), "fonts/montserratregular.otf");
                                            topText.setTypeface(face1);

                                            secondText.startAnimation(bounceAnimation);

                                            Typeface face2 = Typeface.createFromAsset(getAssets(), "fonts/montserratregular.otf");
                                            secondText.setTypeface(face2);
                                        }

                                        @Override
                                        public void onPageSelected(int position) {
                                            topText.startAnimation(fadeInAnimation);
                                            secondText.startAnimation(bounceAnimation);
                                        }

                                        @Override
                                        public void onPageScrollStateChanged(int state) {

                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // No own rows remain because three or fewer arrived: the cache
                            // switches to "def" and, since defaultSlider is 0, every row is shown.
                            SharedPreferences pref3 = getSharedPreferences("appDash", MODE_PRIVATE);
                            SharedPreferences.Editor editor3 = pref3.edit();
                            editor3.putString("sliderType", "def");
                            editor3.apply();

                            for (int i = defaultSlider; i < response.length(); i++) {
                                try {
                                    JSONObject obj1 = response.getJSONObject(i);
                                    String slidername = obj1.getString("name");
                                    String sliderimg = "https://www.tutorhub.example//upload/slider/" + obj1.getString("image").replace(" ", "%20");

                                    sliderImages = new HashMap<String, String>();
                                    sliderImages.put(slidername, sliderimg);

                                    for (String name : sliderImages.keySet()) {
                                        TextSliderView textSliderView = new TextSliderView(MainActivity.this);
                                        textSliderView.image(sliderImages.get(name));
                                        textSliderView.error(R.drawable.slider1);
                                        textSliderView.setScaleType(com.daimajia.slider.library.SliderTypes.BaseSliderView.ScaleType.CenterCrop);
                                        textSliderView.bundle(new Bundle());
                                        textSliderView.getBundle()
                                                .putString("extra", "");
                                        topSlider.addSlider(textSliderView);
                                    }

                                    topSlider.setPresetTransformer(com.daimajia.slider.library.SliderLayout.Transformer.Stack);
                                    topSlider.setPresetIndicator(com.daimajia.slider.library.SliderLayout.PresetIndicators.Center_Bottom);
                                    topSlider.setCustomAnimation(new com.daimajia.slider.library.Animations.DescriptionAnimation());
                                    topSlider.setDuration(6000);

                                    topSlider.addOnPageChangeListener(new com.daimajia.slider.library.Tricks.ViewPagerEx.OnPageChangeListener() {
                                        @Override
                                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                            topText.startAnimation(fadeInAnimation);
                                            Typeface face1 = Typeface.createFromAsset(getAssets(), "fonts/montserratregular.otf");
                                            topText.setTypeface(face1);

                                            secondText.startAnimation(bounceAnimation);

                                            Typeface face2 = Typeface.createFromAsset(getAssets(), "fonts/montserratregular.otf");
                                            secondText.setTypeface(face2);
                                        }

                                        @Override
                                        public void onPageSelected(int position) {
                                            topText.startAnimation(fadeInAnimation);
                                            secondText.startAnimation(bounceAnimation);
                                        }

                                        @Override
                                        public void onPageScrollStateChanged(int state) {

                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the bundled images are shown instead.
                setupDefaultSlider();
            }
        }, params);

        // Timeout of 500000 ms; retry rethrows the error, so Volley makes no second attempt and
        // the error listener runs after the first failure.
        req.setRetryPolicy(new RetryPolicy() {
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
        Volley.newRequestQueue(MainActivity.this).add(req);
    }

    /**
     * Rationale dialog shown after a storage denial; the caller's listener runs when OK is
     * pressed.
     */
    private void showStoragePermissionDialog(DialogInterface.OnClickListener listener) {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this);
        builder.setMessage("Storage Permission Is Required");
        builder.setPositiveButton("OK", listener);
        builder.create().show();
    }

    /**
     * Theme picker built on a horizontal list with a zooming layout manager and overscroll bounce.
     * Picks only change selectedTheme; OK saves it to selectedGym sTheme and recreates the
     * activity through ThemeUtils, while Cancel closes the dialog without saving, though
     * selectedTheme keeps the last pick.
     */
    private void showThemeDialog() {
        final Dialog dialog = new Dialog(MainActivity.this, R.style.Theme_Dialog);

        dialog.setContentView(R.layout.dialog_selecttheme_screen);
        dialog.setCancelable(false);

        RecyclerView theme_rv = dialog.findViewById(R.id.theme_rv);
        OverScrollDecoratorHelper.setUpOverScroll(theme_rv, 1);

        themeLayoutManager = new ZoomInLayoutManager(this, RecyclerView.HORIZONTAL, false);

        theme_rv.setLayoutManager(themeLayoutManager);
        setupThemeList(theme_rv);

        Button cancel_Button = dialog.findViewById(R.id.btn_cancle);
        Button ok_Button = dialog.findViewById(R.id.btn_ok);

        cancel_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ok_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SharedPreferences pref = getSharedPreferences("selectedGym", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("sTheme", String.valueOf(selectedTheme));
                editor.apply();
                // Recreating runs onCreate again, which reads sTheme and applies the new theme
                // before inflating the layout.
                ThemeUtils.recreateActivity(MainActivity.this);

                dialog.dismiss();
            }
        });
        dialog.show();

        // The dialog is centred, as wide as the screen and as tall as its content.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Called by ThemeAdapter with the picked item's id string; "3" sets selectedTheme to 3, and
     * nothing is saved here.
     */
    @Override
    public void onThemeSelected(String positionValue, String name) {
        selectedTheme = Integer.parseInt(positionValue);
    }

    /**
     * Posts the user id, the Wi-Fi address text, a description of the form "App Version : <name>
     * Device : <device>" and the messaging token; the reply body and any error are ignored.
     */
    private void updateDeviceInfo(String uid, String deviceId, String sysInfo, String fkey) {

        StringRequest request = new StringRequest(Request.Method.POST, "https://www.tutorhub.example/api_v1/update_api.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("id", uid);
                map.put("mac_id", deviceId);
                map.put("version", sysInfo);
                map.put("fkey", fkey);
                return map;
            }
        };

        // Timeout of 50000 ms; retry rethrows, so the request is sent once.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        Volley.newRequestQueue(MainActivity.this).add(request);
    }

    /**
     * Runs after fetchSubscription's reply: reloads the institute and subscription fields from
     * selectedGym so the plan gates use the values just written, then calls fetchUserPermissions,
     * which leads to loadDashboard. When the activity was launched with act "sp", the suspension
     * check runs as well.
     */
    private void loadGymPreferences() {
        SharedPreferences prefs1 = getSharedPreferences("selectedGym", MODE_PRIVATE);
        coachingName = prefs1.getString("gymName", "");
        coachingId = prefs1.getString("gymId", "");
        String gymDate = prefs1.getString("gymDate", "");
        subscriptionExpiry = prefs1.getString("user_Sub_Expire", "");
        String sTheme = prefs1.getString("sTheme", "0");
        selectedTheme = Integer.parseInt(sTheme);
        SharedPreferences gymPrefs = getSharedPreferences("selectedGym", MODE_PRIVATE);

        subCoachingId = gymPrefs.getString("gymId", "");
        subscriptionId = gymPrefs.getString("user_Sub_ID", "");
        subscriptionOrderId = gymPrefs.getString("user_Sub_Ord_ID", "");
        paymentMode = gymPrefs.getString("user_Sub_P_Mode", "");
        subscriptionExpiry = gymPrefs.getString("user_Sub_Expire", "");

        fetchUserPermissions();

        if (getIntent().getExtras() != null) {
            String isSp = getIntent().getStringExtra("act");
            if ("sp".equals(isSp)) {
                // userId is passed as the id for the suspension lookup.
                disableAccount(userId);
            }
        }
    }

    /**
     * With gSignOut false it clears the three preference files, opens the login screen, finishes
     * this activity and shows a toast; with true it does nothing.
     */
    private void handleSignOut(boolean gSignOut) {
        if (!gSignOut) {
            SharedPreferences pref = getSharedPreferences("appSession", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.clear();
            editor.apply();

            SharedPreferences pref1 = getSharedPreferences("selectedGym", MODE_PRIVATE);
            SharedPreferences.Editor editor1 = pref1.edit();
            editor1.clear();
            editor1.apply();

            SharedPreferences pref2 = getSharedPreferences("appDash", MODE_PRIVATE);
            SharedPreferences.Editor editor2 = pref2.edit();
            editor2.clear();
            editor2.apply();

            Intent i = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(i);
            finish();

            AddStudent.showToast(MainActivity.this, "Signed Out Successfully", "s");
        }
    }

    /**
     * Refreshes name, phone, email, account type and permission string in appSession for userId.
     * An error flag of "false" leads to loadPermissions(""), which applies the new permissions and
     * then loads the dashboard; a network error loads the dashboard with the permissions already
     * stored. Any other reply stops the chain here.
     */
    private void fetchUserPermissions() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.tutorhub.example/api_v1/user_permission.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JsonHolder obj = new JsonHolder(response);
                        JSONObject j = obj.parseJson();

                        try {

                            if (j.getString("error").equals("false")) {

                                SharedPreferences pref = getSharedPreferences("appSession", MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString("name", j.getString("name"));
                                editor.putString("phone_no", j.getString("phone_no"));
                                editor.putString("email", j.getString("email"));
                                editor.putString("account_type", j.getString("account_type"));
                                editor.putString("permission", j.getString("permission"));
                                editor.apply();

                                loadPermissions("");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadDashboard();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("id", userId);
                return map;
            }
        };

        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        // Timeout of 50000 ms with no second attempt, as in the other string requests of this
        // class.
        Volley.newRequestQueue(MainActivity.this).add(request);
    }

    /**
     * Posts the institute id (method 1 is POST in Volley) and stores the reply in selectedGym. A
     * "success" status saves plan id, order id, payment mode and expiry; any other status clears
     * the first three, keeps a non-empty expiry, and shows the upgrade dialog when
     * isSubscriptionValid fails. loadGymPreferences then runs whatever the error flag was, and a
     * network error goes straight to loadDashboard.
     */
    private void fetchSubscription(String cid) {

        StringRequest request = new StringRequest(1, "https://www.tutorhub.example/api_v1/get_sub_data.php",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        JsonHolder obj = new JsonHolder(response);
                        JSONObject j = obj.parseJson();

                        try {

                            // A reply with no error key yields null, which skips the update but
                            // still reaches loadGymPreferences below.
                            String error = j.has("error") ? j.getString("error") : null;
                            if ("false".equals(error)) {

                                SharedPreferences pref = getSharedPreferences("selectedGym", MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                String sub_expiry = j.getString("expiry_date");
                                if (!sub_expiry.equals("")) {
                                    // Only the date part before the first space is kept, so
                                    // "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd", the form
                                    // isSubscriptionValid parses.
                                    editor.putString("user_Sub_Expire", sub_expiry.split(" ")[0]);
                                    editor.putString("sub_status", j.getString("status"));
                                }
                                if (j.getString("status").trim().equalsIgnoreCase("success")) {
                                    String id = j.getString("sub_pro_id").trim();
                                    String order_id = j.getString("sub_id").trim();
                                    String payment_mode = j.getString("payment_mode").trim();
                                    String expiry = j.getString("expiry_date").trim();

                                    editor.putString("user_Sub_ID", id);
                                    editor.putString("user_Sub_Ord_ID", order_id);
                                    editor.putString("user_Sub_P_Mode", payment_mode);
                                    if (!expiry.equals("")) {
                                        editor.putString("user_Sub_Expire", expiry.split(" ")[0]);
                                    }
                                } else {
                                    editor.putString("user_Sub_ID", "");
                                    editor.putString("user_Sub_Ord_ID", "");
                                    editor.putString("user_Sub_P_Mode", "");
                                    if (!j.getString("expiry_date").equals("")) {
                                        editor.putString("user_Sub_Expire", j.getString("expiry_date").split(" ")[0]);
                                    }

                                    // This check reads the subscriptionExpiry field loaded
                                    // earlier, not the value just put in the editor;
                                    // loadGymPreferences refreshes the field afterwards.
                                    boolean validity = isSubscriptionValid(currentDate, subscriptionExpiry);
                                    if (validity == false) {
                                        showUpgradeDialog();
                                    }
                                }
                                // apply updates the in-memory preferences at once, so
                                // loadGymPreferences on the next line reads the new values back.
                                editor.apply();
                            }
                            loadGymPreferences();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadDashboard();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("coaching_id", cid);
                return map;
            }
        };

        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        Volley.newRequestQueue(MainActivity.this).add(request);
    }

    /**
     * Non-cancellable notice of a maintenance window; start and end are reformatted by formatDate,
     * and the finish button closes this activity rather than the dialog.
     */
    private void showMaintenanceDialog(String s_date, String e_date, String content) {
        final Dialog mnDialog = new Dialog(this);
        mnDialog.setContentView(R.layout.dialog_maintenance);
        mnDialog.setCancelable(false);

        TextView sdate = mnDialog.findViewById(R.id.m_s_date);
        TextView edate = mnDialog.findViewById(R.id.m_e_date);
        TextView content_txt = mnDialog.findViewById(R.id.m_content);
        TextView finish = mnDialog.findViewById(R.id.tv_finish);

        String strStartDate = formatDate(s_date);
        String strEndDate = formatDate(e_date);

        sdate.setText(strStartDate);
        edate.setText(strEndDate);
        content_txt.setText(content);

        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/montserratregular.otf");
        sdate.setTypeface(face);
        edate.setTypeface(face);
        content_txt.setTypeface(face);

        finish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mnDialog.show();
        mnDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Upper-cases only the first character: "phone" becomes "Phone", "Phone" is returned as it is,
     * and null or "" give "".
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
     * Returns true when write access to external storage is already granted. Otherwise it requests
     * it with code 30, answered in onRequestPermissionsResult, and returns false before the user
     * responds.
     */
    private boolean checkStoragePermission() {
        int result = androidx.core.content.ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean value = true;
        List<String> listPermissionsNeeded = new ArrayList<>();

        if (result != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            value = false;
        }

        if (!listPermissionsNeeded.isEmpty()) {
            androidx.core.app.ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[0]), 30);
            value = false;
        }
        return value;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // The map starts with the permission marked granted, so a result that does not list it
        // counts as granted.
        Map<String, Integer> perm = new HashMap<>();
        perm.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        if (requestCode == 30) {
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++)
                    perm.put(permissions[i], grantResults[i]);

                // Denied: when the system allows a rationale, the dialog's OK asks again;
                // otherwise a toast points to the app's settings page, opened with request code
                // 30. onActivityResult acts only on code 7, so returning from settings triggers
                // nothing here.
                if (perm.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showStoragePermissionDialog(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        checkStoragePermission();
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        break;
                                }
                            }
                        });
                    } else {
                        AddStudent.showToast(MainActivity.this, "Enable permissions", "i");
                        Intent in = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        in.setData(uri);
                        startActivityForResult(in, 30);
                    }
                }
            }
        }
    }

    /**
     * True while c_date is on or before e_date, both yyyy-MM-dd: an expiry equal to today still
     * passes and yesterday's fails. An unparsable date falls through to the final false.
     */
    private boolean isSubscriptionValid(String c_date, String e_date) {

        if (e_date.equals("")) {
            // Without an expiry date, access is allowed only below 25 members
            SharedPreferences prefs1 = getSharedPreferences("selectedGym", MODE_PRIVATE);
            allMembers = prefs1.getString("allMembers", "0");
            // Example: a stored count of "24" allows access and "25" does not; loadDashboard
            // writes the count from all_joining.
            if (Integer.parseInt(allMembers) < 25)
                return true;
            else
                return false;
        } else {
            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date d1 = myFormat.parse(c_date);
                Date d2 = myFormat.parse(e_date);

                if (d1.before(d2) || d1.equals(d2))
                    return true;
                else
                    return false;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Shown by the plan gates when access is refused; Cancel closes it and OK closes it and opens
     * the Subscription screen.
     */
    private void showUpgradeDialog() {

        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.setContentView(R.layout.dialog_upgrade);
        dialog.setCancelable(false);

        TextView header = dialog.findViewById(R.id.header);
        TextView header1 = dialog.findViewById(R.id.header1);
        TextView header2 = dialog.findViewById(R.id.header2);
        TextView header3 = dialog.findViewById(R.id.header3);

        Typeface face1 = Typeface.createFromAsset(getAssets(), "fonts/montserratregular.otf");
        header.setTypeface(face1);
        header1.setTypeface(face1);
        header2.setTypeface(face1);
        header3.setTypeface(face1);

        Button cancel_Button = dialog.findViewById(R.id.btn_cancle);
        Button ok_Button = dialog.findViewById(R.id.btn_ok);

        cancel_Button.setTypeface(face1);
        ok_Button.setTypeface(face1);

        cancel_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        ok_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                Intent i = new Intent(getBaseContext(), Subscription.class);
                startActivity(i);
            }
        });

        dialog.show();
    }

    /**
     * Shown when the store version matches; the positive button opens the store page so the user
     * can rate the app.
     */
    private void showUpToDateDialog() {
        final AlertDialog.Builder b = new AlertDialog.Builder(this)
                .setTitle(R.string.your_app_is_uptodate)
                .setMessage(R.string.we_are_working_to_make_app_perfect)
                .setPositiveButton(R.string.rate_us, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setCancelable(false);
        b.show();
    }

    /**
     * Shown when the store version differs; the positive button opens the store page.
     */
    private void showUpdateAvailableDialog() {
        final AlertDialog.Builder b = new AlertDialog.Builder(this)
                .setTitle(R.string.new_version_available)
                .setMessage(R.string.a_newer_version_is_ready_to_download)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(goToMarket);

                    }
                })
                .setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setCancelable(false);
        b.show();
    }

    /**
     * Asks the server whether the account is suspended. A "suspend" value other than "0" clears
     * the three preference files and opens ExpireApp without finishing this activity; other
     * replies and errors change nothing.
     */
    private void disableAccount(String cid) {

        StringRequest request = new StringRequest(1, "https://www.tutorhub.example/api_v1/disable_acc.php",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        JsonHolder obj = new JsonHolder(response);
                        JSONObject j = obj.parseJson();

                        try {

                            String error = j.has("error") ? j.getString("error") : null;
                            if ("false".equals(error)) {
                                String suspend = j.getString("suspend").trim();

                                if (!suspend.equals("0")) {

                                    SharedPreferences pref = getSharedPreferences("appSession", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.clear();
                                    editor.apply();

                                    SharedPreferences pref1 = getSharedPreferences("selectedGym", MODE_PRIVATE);
                                    SharedPreferences.Editor editor1 = pref1.edit();
                                    editor1.clear();
                                    editor1.apply();

                                    SharedPreferences pref2 = getSharedPreferences("appDash", MODE_PRIVATE);
                                    SharedPreferences.Editor editor2 = pref2.edit();
                                    editor2.clear();
                                    editor2.apply();

                                    Intent i = new Intent(getBaseContext(), ExpireApp.class);
                                    startActivity(i);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("id", cid);
                return map;
            }
        };

        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        Volley.newRequestQueue(MainActivity.this).add(request);
    }

    /**
     * Shows the exam help bottom sheet. The close listener reads the bottomSheet field only when
     * tapped, after the assignment below, so it dismisses this sheet.
     */
    private void showExamHelpSheet() {
        final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = layoutInflater.inflate(R.layout.bottomsheet_examhelp, null);

        customView.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.dismiss();
            }
        });

        bottomSheet = new com.google.android.material.bottomsheet.BottomSheetDialog(this);
        bottomSheet.setContentView(customView);
        bottomSheet.show();
    }

    /**
     * Starts VersionCheckTask with the installed version name; the update drawer item calls it two
     * seconds after showing updateProgress, which the task dismisses.
     */
    private void checkForUpdate() {

        PackageManager pm = this.getPackageManager();
        PackageInfo packageInfo = null;

        try {
            packageInfo = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String currentVersion = packageInfo.versionName;
        new VersionCheckTask(currentVersion, this).execute();
    }

    /**
     * Downloads the store listing page on a background thread and reads the version text through a
     * fixed CSS selector. onPostExecute compares the names ignoring case and shows the update
     * dialog or the up-to-date dialog, or a toast when no version text was found or the request
     * failed.
     */
    @SuppressLint("StaticFieldLeak")
    public class VersionCheckTask extends AsyncTask<String, String, JSONObject> {

        private Context context;
        private String currentVersion, storeVersion;

        VersionCheckTask(String cv, Context c) {
            currentVersion = cv;
            context = c;
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            try {
                org.jsoup.Connection connect = org.jsoup.Jsoup.connect("https://play.google.com/store/apps/details?id=" + context.getPackageName() + "&hl=en");
                // 30-second timeout, with a desktop browser user agent and a referrer set on the
                // page request.
                connect.timeout(30000);
                connect.userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6");
                connect.referrer("http://www.google.com");
                org.jsoup.nodes.Element versionElement = connect.get().select("div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)").first();
                // storeVersion stays null when the element is missing or the request throws, which
                // onPostExecute reports as an error.
                if (versionElement != null) storeVersion = versionElement.ownText();

            } catch (IOException e) {
                e.printStackTrace();
            }

            return new JSONObject();
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            if (storeVersion != null) {
                // Any difference counts as an update; "2.1" against "2.0" shows the update dialog,
                // and "2.0" against "2.0" the up-to-date one.
                if (!currentVersion.equalsIgnoreCase(storeVersion)) {
                    updateStatus = "yes";
                    updateProgress.dismiss();
                    showUpdateAvailableDialog();
                } else {
                    updateStatus = "";
                    updateProgress.dismiss();
                    showUpToDateDialog();
                }
            } else {
                updateProgress.dismiss();
                AddStudent.showToast(MainActivity.this, "Something went wrong, please try again", "e");
            }
            super.onPostExecute(jsonObject);
        }
    }

    /**
     * Today as yyyy-MM-dd, the format used by the date checks in this class.
     */
    private String getTodayDate() {
        String date = "";
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date todayDate = new Date();
        date = dateFormat.format(todayDate);
        return date;
    }

    /**
     * Fetches the user's institutes. With an empty coaching_id the first institute is stored;
     * otherwise only the one whose id matches. Name, id, status, type and the date parts go to
     * selectedGym, and the activity is finished and restarted with the same intent so onCreate
     * reads the choice. A failed request clears selectedGym and shows the no-coaching panel.
     */
    private void fetchGymList(String coaching_id) {

        Map<String, String> params = new HashMap<>();
        params.put("muid", masterUserId);

        // muid travels both in the query string and as a request parameter.
        JsonArrayRequest req = new JsonArrayRequest("https://www.tutorhub.example/api_v1/view_org.php?muid=" + masterUserId, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {

                if (coaching_id.equals("")) {

                    // The loop bound of 1 takes only the first entry; an empty list makes
                    // getJSONObject(0) throw, which is caught and leaves selectedGym unchanged.
                    for (int i = 0; i < 1; i++) {
                        try {
                            JSONObject coachingobj = response.getJSONObject(i);
                            SharedPreferences pref2 = getSharedPreferences("selectedGym", MODE_PRIVATE);
                            SharedPreferences.Editor editor1 = pref2.edit();

                            editor1.putString("position", "0");
                            editor1.putString("gymId", coachingobj.getString("id"));
                            editor1.putString("gymName", coachingobj.getString("name"));
                            editor1.putString("sub_status", coachingobj.getString("status"));
                            editor1.putString("coachingType", coachingobj.getString("org_type"));
                            String createdDate = coachingobj.getString("date");
                            if (!createdDate.equals("")) {
                                // Keeps the date part before the first space.
                                String[] coachingcreatedDate = createdDate.split(" ");
                                String finalcreateDate = coachingcreatedDate[0];
                                editor1.putString("gymDate", finalcreateDate);
                            }
                            String expireDate = coachingobj.getString("expiry_date");

                            if (!expireDate.equals("")) {
                                String[] coachingExpireDate = expireDate.split(" ");
                                String finalExpireDate = coachingExpireDate[0];
                                editor1.putString("user_Sub_Expire", finalExpireDate);
                            }
                            editor1.apply();
                            // Finishing and starting the same intent reruns onCreate with gymName
                            // now set, which takes the fetchSubscription path.
                            finish();
                            startActivity(getIntent());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    for (int i = 0; i < response.length(); i++) {

                        try {
                            JSONObject coachingobj = response.getJSONObject(i);

                            // Entries whose id differs from the session's institute are skipped.
                            if (!coaching_id.equals(coachingobj.getString("id"))) {
                                continue;
                            }

                            SharedPreferences pref2 = getSharedPreferences("selectedGym", MODE_PRIVATE);
                            SharedPreferences.Editor editor1 = pref2.edit();

                            editor1.putString("position", "0");
                            editor1.putString("gymId", coachingobj.getString("id"));
                            editor1.putString("gymName", coachingobj.getString("name"));
                            editor1.putString("sub_status", coachingobj.getString("status"));
                            editor1.putString("coachingType", coachingobj.getString("org_type"));
                            String createdDate = coachingobj.getString("date");
                            if (!createdDate.equals("")) {
                                String[] coachingcreatedDate = createdDate.split(" ");
                                String finalcreateDate = coachingcreatedDate[0];
                                editor1.putString("gymDate", finalcreateDate);
                            }
                            String expireDate = coachingobj.getString("expiry_date");

                            if (!expireDate.equals("")) {
                                String[] coachingExpireDate = expireDate.split(" ");
                                String finalExpireDate = coachingExpireDate[0];
                                editor1.putString("user_Sub_Expire", finalExpireDate);
                            }
                            editor1.apply();
                            finish();
                            startActivity(getIntent());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Applies the cached permissions to the drawer without loading the dashboard.
                loadPermissions("home");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure any stale institute choice is wiped, so the next start-up calls
                // fetchGymList again.
                SharedPreferences pref2 = getSharedPreferences("selectedGym", MODE_PRIVATE);
                SharedPreferences.Editor editor1 = pref2.edit();
                editor1.clear();
                editor1.apply();
                noCoachingLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }, params);

        // 500000 ms timeout, one retry, and a backoff multiplier of 1.0, so the retry keeps the
        // same timeout.
        req.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f));
        Volley.newRequestQueue(MainActivity.this).add(req);
    }

    /**
     * Formats the hardware address of the interface named wlan0 as upper-case hex pairs joined by
     * colons, so bytes 0x0A and 0x1B give "0A:1B". A wlan0 with no hardware address gives ""; when
     * no wlan0 exists or an exception occurs, the fixed fallback string is returned.
     */
    public static String getWifiMacAddress() {
        try {
            String interfaceName = "wlan0";
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase(interfaceName)) {
                    continue;
                }

                byte[] mac = intf.getHardwareAddress();
                if (mac == null) {
                    return "";
                }

                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    buf.append(String.format("%02X:", aMac));
                }
                // Drops the trailing colon left by the format loop.
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                return buf.toString();
            }
        } catch (Exception ignored) {
        }
        return "02:00:00:00:00:00";
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
    }

    /**
     * A successful sign-in result leaves the session alone; a failed one clears it through
     * handleSignOut(false).
     */
    private void handleSignInResult(com.google.android.gms.auth.api.signin.GoogleSignInResult completedTask) {

        if (completedTask.isSuccess()) {
            handleSignOut(true);
        } else {
            handleSignOut(false);
        }
    }

    /**
     * True when endDate is strictly after startDate, both yyyy-MM-dd; equal dates, or an empty or
     * unparsable one, give false.
     */
    public static boolean isDateAfter(String startDate, String endDate) {
        try {
            String myFormatString = "yyyy-MM-dd";
            SimpleDateFormat df = new SimpleDateFormat(myFormatString);
            Date date1 = df.parse(endDate);
            Date startingDate = df.parse(startDate);
            return date1.after(startingDate);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Bottom sheet with the credited, remaining and used SMS counts re-read from appDash, so it
     * shows what loadDashboard last stored. View Log opens SmsHistory; both buttons dismiss
     * through the bottomSheet field, which holds this sheet once it is assigned at the end.
     */
    private void showSmsSheet() {
        View customView = getLayoutInflater().inflate(R.layout.bottomsheet_smsct, null);
        smsCreditText = customView.findViewById(R.id.tv_creditmsg);
        smsLeftText = customView.findViewById(R.id.tv_leftmsg);
        smsUsedText = customView.findViewById(R.id.tv_usedmsg);

        SharedPreferences prefs2 = getSharedPreferences("appDash", MODE_PRIVATE);
        smsCredit = prefs2.getString("dcrd_msg", "0");
        smsLeft = prefs2.getString("dlft_msg", "0");
        smsUsed = prefs2.getString("dusd_msg", "0");

        smsCreditText.setText(smsCredit);
        smsLeftText.setText(smsLeft);
        smsUsedText.setText(smsUsed);

        customView.findViewById(R.id.button_viewLog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.dismiss();
                Intent i = new Intent(getBaseContext(), SmsHistory.class);
                startActivity(i);
            }
        });

        customView.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.dismiss();
            }
        });

        bottomSheet = new com.google.android.material.bottomsheet.BottomSheetDialog(this);
        bottomSheet.setContentView(customView);
        bottomSheet.show();
    }

    /**
     * WhatsApp counterpart of showSmsSheet: counts come from the dcrd_w, dlft_w and dusd_w keys in
     * appDash, and View Log opens WhatsAppLog.
     */
    private void showWhatsappSheet() {
        View customView = getLayoutInflater().inflate(R.layout.bottomsheet_whatsappct, null);
        whatsappCreditText = customView.findViewById(R.id.tv_w_creditmsg);
        whatsappLeftText = customView.findViewById(R.id.tv_w_leftmsg);
        whatsappUsedText = customView.findViewById(R.id.tv_w_usedmsg);

        SharedPreferences prefs2 = getSharedPreferences("appDash", MODE_PRIVATE);
        whatsappCredit = prefs2.getString("dcrd_w_msg", "0");
        whatsappLeft = prefs2.getString("dlft_w_msg", "0");
        whatsappUsed = prefs2.getString("dusd_w_msg", "0");

        whatsappCreditText.setText(whatsappCredit);
        whatsappLeftText.setText(whatsappLeft);
        whatsappUsedText.setText(whatsappUsed);

        customView.findViewById(R.id.button_viewLog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.dismiss();
                Intent i = new Intent(getBaseContext(), WhatsAppLog.class);
                startActivity(i);
            }
        });

        customView.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.dismiss();
            }
        });

        bottomSheet = new com.google.android.material.bottomsheet.BottomSheetDialog(this);
        bottomSheet.setContentView(customView);
        bottomSheet.show();
    }

    /**
     * Full-screen offer dialog with name, code, banner image, a live countdown and the price after
     * discount. For "percentage" the discount is planPrice * value / 100, capped by upto when upto
     * is non-zero and smaller; a percentage above 100 or an upto above the plan price shows the
     * full price. Any other type subtracts the value directly.
     */
    @SuppressLint("SetTextI18n")
    @TargetApi(21)
    private void showOfferPopup(String offer_name, String code, String of_type, String of_val, String of_exp, String of_upto, String of_img) {

        View alertLayout = LayoutInflater.from(this).inflate(R.layout.popup_offer, null);
        final Dialog dialog = new Dialog(this, R.style.MyAlertDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(alertLayout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        dialog.setCancelable(false);

        // The status bar behind the dialog is drawn black.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= 21) {
            dialog.getWindow().setStatusBarColor(Color.BLACK);
        }

        TextView mValue = dialog.findViewById(R.id.text_1);
        TextView tHr = dialog.findViewById(R.id.text_2);
        TextView tMin = dialog.findViewById(R.id.text_3);
        TextView tSec = dialog.findViewById(R.id.text_4);
        TextView fAmt = dialog.findViewById(R.id.tv_fAmt);
        TextView code_txt = dialog.findViewById(R.id.ccode);
        TextView subs_now = dialog.findViewById(R.id.tv_subsNow);
        ImageView binner_img = dialog.findViewById(R.id.iv_main_back);
        TextView nameHeader = dialog.findViewById(R.id.tv_offer_name);

        // A missing or "null" cap counts as 0, which the percentage branch treats as no cap.
        if (of_upto == null || of_upto.isEmpty() || of_upto.equals("null"))
            of_upto = "0";

        nameHeader.setText(offer_name);

        if (of_img != null && !of_img.equals("null") && !of_img.isEmpty()) {
            // The banner is fetched without memory or network caching; on failure the second
            // bundled slider image is shown.
            String binnerUrl = "http://website.partnercrm.example/crm/upload/coupon/" + of_img;

            RequestCreator cp = Picasso.with(MainActivity.this).load(binnerUrl);
            cp.memoryPolicy(com.squareup.picasso.MemoryPolicy.NO_CACHE);
            cp.networkPolicy(com.squareup.picasso.NetworkPolicy.NO_CACHE);
            cp.into(binner_img, new com.squareup.picasso.Callback() {
                @Override
                public void onError() {
                    Picasso.with(MainActivity.this).load(R.drawable.slider2).into(binner_img);
                }

                @Override
                public void onSuccess() {

                }
            });
        }
        code_txt.setText(code);
        // The countdown also makes the home screen's offer counter visible and mirrors the
        // remaining time there.
        startOfferCountdown(tHr, tMin, tSec, of_exp, dialog);

        if (of_type.equalsIgnoreCase("percentage")) {
            mValue.setText(of_val + "%");
            // Worked values with planPrice 1999: 10 percent gives 199.9 off; upto 0 or 300 shows
            // about 1799.1, upto 100 shows 1899.0. A flat offer with value 500 shows 1499.0.
            double per_amt = (planPrice * Double.valueOf(of_val)) / 100;
            if (per_amt > planPrice || Double.parseDouble(of_upto) > planPrice)
                fAmt.setText("Rs " + (planPrice));
            else if (Double.valueOf(of_upto) > per_amt || Double.valueOf(of_upto) == 0)
                fAmt.setText("Rs " + (planPrice - per_amt));
            else
                fAmt.setText("Rs " + (planPrice - Double.parseDouble(of_upto)));
        } else {
            mValue.setText("₹" + of_val);
            double amt = Double.parseDouble(of_val);
            fAmt.setText("Rs " + (planPrice - amt));
        }

        ImageView exit_dialog = dialog.findViewById(R.id.close_Button);
        exit_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Subscribe opens Subscription with ref_type "Gift"; the offer dialog is left open behind
        // it.
        subs_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getBaseContext(), Subscription.class);
                i.putExtra("ref_type", "Gift");
                startActivity(i);
            }
        });
    }

    /**
     * Re-reads the session, parses the eleven permission sections (falling back to and saving the
     * full-access defaults when fewer exist), and shows or hides drawer items, message count
     * icons, slider settings and the add-member icon from their flags; "2" in slot 1 hides a
     * section's items. With type "" it then loads the dashboard, while "home" stops after these
     * updates.
     */
    private void loadPermissions(String type) {
        SharedPreferences prefs = getSharedPreferences("appSession", MODE_PRIVATE);
        userId = prefs.getString("uid", "");
        masterUserId = prefs.getString("muid", "");
        coachingIdSession = prefs.getString("coaching_id", "");
        permissions = prefs.getString("permission", "");
        String isn = prefs.getString("source", "");

        String[] perString = permissions.split("~");

        if (perString.length >= 11) {
            homePermission = perString[0];
            enrolmentPermission = perString[1];
            userPermission = perString[2];
            coursePermission = perString[3];
            subcoursePermission = perString[4];
            batchPermission = perString[5];
            taxPermission = perString[6];
            reportPermission = perString[7];
            smsPermission = perString[8];
            sliderPermission = perString[9];
            memberPermission = perString[10];
        } else {
            homePermission = "home,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1";
            enrolmentPermission = "enrolment,1";
            userPermission = "user,1,1,1";
            coursePermission = "course,1,1,1";
            subcoursePermission = "subcourse,1,1,1";
            batchPermission = "batch,1,1,1,1,1";
            taxPermission = "tax,1,1,1";
            reportPermission = "report,1,1,1";
            smsPermission = "sms,1,1,1";
            sliderPermission = "slider,1,1,1";
            memberPermission = "member,1,1,1,1,1,1,1,1,1";
            permissions = homePermission + "~" + enrolmentPermission + "~" + userPermission + "~" + coursePermission + "~" + subcoursePermission + "~" + batchPermission + "~" + taxPermission + "~" + reportPermission + "~" + smsPermission + "~" + sliderPermission + "~" + memberPermission;
            SharedPreferences pref = getSharedPreferences("appSession", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("permission", permissions);
            editor.apply();
        }

        if (enrolmentPermission.split(",")[1].equals("2"))
            navMenu.findItem(R.id.nav_enrollFee).setVisible(false);
        else
            navMenu.findItem(R.id.nav_enrollFee).setVisible(true);

        if (userPermission.split(",")[1].equals("2"))
            navMenu.findItem(R.id.nav_usermgt).setVisible(false);
        else
            navMenu.findItem(R.id.nav_usermgt).setVisible(true);

        if (coursePermission.split(",")[1].equals("2"))
            navMenu.findItem(R.id.nav_crsemgt).setVisible(false);
        else
            navMenu.findItem(R.id.nav_crsemgt).setVisible(true);

        if (subcoursePermission.split(",")[1].equals("2"))
            navMenu.findItem(R.id.nav_subcrsemgt).setVisible(false);
        else
            navMenu.findItem(R.id.nav_subcrsemgt).setVisible(true);

        if (batchPermission.split(",")[1].equals("2"))
            navMenu.findItem(R.id.nav_batchmgt).setVisible(false);
        else
            navMenu.findItem(R.id.nav_batchmgt).setVisible(true);

        if (taxPermission.split(",")[1].equals("2"))
            navMenu.findItem(R.id.nav_taxmgt).setVisible(false);
        else
            navMenu.findItem(R.id.nav_taxmgt).setVisible(true);

        // Report export is hidden when slot 1 is "2" and otherwise shown only when slot 2 is "1".
        if (reportPermission.split(",")[1].equals("2"))
            navMenu.findItem(R.id.nav_export_mem_data).setVisible(false);
        else if (reportPermission.split(",")[2].equals("1"))
            navMenu.findItem(R.id.nav_export_mem_data).setVisible(true);
        else
            navMenu.findItem(R.id.nav_export_mem_data).setVisible(false);

        // SMS section: "2" in slot 1 hides history, templates and bulk SMS; otherwise slot 1 "1"
        // shows templates, slot 2 "1" shows history plus both count icons, and slot 3 "1" shows
        // bulk SMS.
        if (smsPermission.split(",")[1].equals("2")) {
            navMenu.findItem(R.id.nav_smshistory).setVisible(false);
            navMenu.findItem(R.id.nav_smstemplate).setVisible(false);
            navMenu.findItem(R.id.nav_bulk_sms).setVisible(false);
        } else {
            if (smsPermission.split(",")[1].equals("1"))
                navMenu.findItem(R.id.nav_smstemplate).setVisible(true);
            else
                navMenu.findItem(R.id.nav_smstemplate).setVisible(false);

            if (smsPermission.split(",")[2].equals("1")) {
                navMenu.findItem(R.id.nav_smshistory).setVisible(true);
                smsCountLayout.setVisibility(View.VISIBLE);
                whatsappCountLayout.setVisibility(View.VISIBLE);
            } else {
                navMenu.findItem(R.id.nav_smshistory).setVisible(false);
                smsCountLayout.setVisibility(View.GONE);
                whatsappCountLayout.setVisibility(View.GONE);
            }

            if (smsPermission.split(",")[3].equals("1"))
                navMenu.findItem(R.id.nav_bulk_sms).setVisible(true);
            else
                navMenu.findItem(R.id.nav_bulk_sms).setVisible(false);
        }

        // for slider
        if (sliderPermission.split(",")[1].equals("1"))
            sliderSettings.setVisibility(View.VISIBLE);
        else
            sliderSettings.setVisibility(View.GONE);
        // for members tab
        if (memberPermission.split(",")[1].equals("1")) {
            // Slot 1 of the member section controls the toolbar add-member icon and both member
            // drawer items together.
            addMemberButton.setVisibility(View.VISIBLE);
            navMenu.findItem(R.id.nav_membermgt).setVisible(true);
            navMenu.findItem(R.id.nav_memberadd).setVisible(true);
        } else {
            addMemberButton.setVisibility(View.GONE);
            navMenu.findItem(R.id.nav_membermgt).setVisible(false);
            navMenu.findItem(R.id.nav_memberadd).setVisible(false);
        }
        // for expenses and graphs
        if (homePermission.split(",")[1].equals("2")) {
            navMenu.findItem(R.id.nav_addExpense).setVisible(false);
            navMenu.findItem(R.id.nav_mngexpense).setVisible(false);
            navMenu.findItem(R.id.nav_graph).setVisible(false);
            navMenu.findItem(R.id.nav_coll_graph).setVisible(false);
            navMenu.findItem(R.id.nav_balancesheet).setVisible(false);
        } else {
            // Expense items follow the expense tiles (home slots 7-9) and the graph and balance
            // sheet items follow the collection tiles (slots 4-6); one granted slot in a group is
            // enough to show that group's items.
            if (homePermission.split(",")[7].equals("1") || homePermission.split(",")[8].equals("1") || homePermission.split(",")[9].equals("1")) {
                navMenu.findItem(R.id.nav_addExpense).setVisible(true);
                navMenu.findItem(R.id.nav_mngexpense).setVisible(true);
            } else {
                navMenu.findItem(R.id.nav_addExpense).setVisible(false);
                navMenu.findItem(R.id.nav_mngexpense).setVisible(false);
            }
            if (homePermission.split(",")[4].equals("1") || homePermission.split(",")[5].equals("1") || homePermission.split(",")[6].equals("1")) {
                navMenu.findItem(R.id.nav_graph).setVisible(true);
                navMenu.findItem(R.id.nav_coll_graph).setVisible(true);
                navMenu.findItem(R.id.nav_balancesheet).setVisible(true);
            } else {
                navMenu.findItem(R.id.nav_graph).setVisible(false);
                navMenu.findItem(R.id.nav_coll_graph).setVisible(false);
                navMenu.findItem(R.id.nav_balancesheet).setVisible(false);
            }
        }
        // Only the "" caller, fetchUserPermissions, goes on to load the dashboard.
        if (type.equals(""))
            loadDashboard();
    }

    /**
     * Registers a repeating wake-up broadcast to AlarmReceiver, first at 02:00 today, or tomorrow
     * if that time has passed, then every four hours. The calendar keeps the current seconds and
     * milliseconds.
     */
    private void scheduleAlarm() {

        int i1 = 0;
        Intent intent = new Intent(this, AlarmReceiver.class);

        // The same request code 0 and intent give a matching PendingIntent, so cancel removes an
        // alarm set by an earlier launch before the new one is registered.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, i1, intent, PendingIntent.FLAG_IMMUTABLE);

        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pendingIntent);
        // First trigger at 02:00, then every 4 hours
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 2);
        calendar.set(Calendar.MINUTE, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis())
            calendar.add(Calendar.DAY_OF_MONTH, 1);

        // 4 * 60 * 60 * 1000 = 14,400,000 ms, four hours; RTC_WAKEUP uses wall-clock time and can
        // wake the device.
        manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), (4 * 60 * 60 * 1000), pendingIntent);
    }

    /**
     * Asks the coupon service for offers and takes the first one with a non-empty expiry that
     * passes isSubscriptionValid; the gift icon is then shown with its counter hidden, and tapping
     * it opens showOfferPopup with that offer's fields. With no such offer the icon stays hidden.
     */
    private void fetchOffer() {

        Map<String, String> params = new HashMap<>();
        params.put("app", "YOUR_APP_ID");
        params.put("apply", "validity");
        JsonArrayRequest req = new JsonArrayRequest(ApiEndpoints.couponUrl, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject o_obj = response.getJSONObject(i);
                        String offerExpire = o_obj.getString("expiry_date");
                        if (offerExpire.equals("")) continue;

                        // The coupon expiry goes through the same on-or-before-today test as a
                        // subscription expiry.
                        offerValid = isSubscriptionValid(currentDate, o_obj.getString("expiry_date"));

                        if (offerValid == true) {
                            giftLayout.setVisibility(View.VISIBLE);
                            offerCounter.setVisibility(View.GONE);

                            String of_name = o_obj.getString("name");
                            String of_code = o_obj.getString("code");
                            String of_type = o_obj.getString("type");
                            String of_val = o_obj.getString("value");
                            String of_exp = o_obj.getString("expiry_date");
                            String of_upto = o_obj.getString("upto");
                            String of_img = o_obj.getString("image");

                            giftLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showOfferPopup(of_name, of_code, of_type, of_val, of_exp, of_upto, of_img);
                                }
                            });
                            // break keeps the first valid offer, so later entries are not
                            // examined.
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, params);

        Volley.newRequestQueue(MainActivity.this).add(req);
    }

    /**
     * Fetches the institute's counters, caches them in appDash and the total joining in
     * selectedGym, and builds the tile grid from the home permission slots. It then sets the SMS
     * and WhatsApp badges from the remaining counts and runs fetchOffer for plans outside the
     * listed names. A reply with an error flag other than "false", or a network error, shows the
     * offline or no-coaching panel, or a toast when an institute is set.
     */
    private void loadDashboard() {
        noInternetLayout.setVisibility(View.GONE);
        noCoachingLayout.setVisibility(View.GONE);
        dashboardLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.tutorhub.example/api_v1/dashboard.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The progress bar gives way to the grid as soon as any reply arrives,
                        // before the error flag is checked.
                        progressBar.setVisibility(View.GONE);
                        dashboardLayout.setVisibility(View.VISIBLE);

                        JsonHolder obj = new JsonHolder(response);
                        JSONObject j = obj.parseJson();
                        String tt_follow;
                        try {

                            if (j.getString("error").equals("false")) {
                                String tod_jn = j.getString("today_joining");
                                String month_jn = j.getString("month_joining");
                                String total_jn = j.getString("all_joining");
                                // An empty total is stored as "0", so Integer.parseInt in
                                // isSubscriptionValid still receives a number.
                                if (total_jn.equals(""))
                                    total_jn = "0";

                                String tod_col = j.getString("today_coll");
                                String month_col = j.getString("month_coll");
                                String total_col = j.getString("all_coll");

                                String tod_exp = j.getString("today_exp");
                                String month_exp = j.getString("month_exp");
                                String total_exp = j.getString("all_exp");

                                String live_mem = j.getString("live_member");
                                String demo_mem = j.getString("demo_member");
                                String exp_mem = j.getString("expired_member");
                                String exp_1_3 = j.getString("mem_exp_1_3");

                                String dueAmt = j.getString("due_amount");
                                String dueAmtReMonthly = j.getString("due_amount_reminder");
                                String dueAmtReToday = j.getString("due_amount_reminder_today");
                                String todbirthday = j.getString("birthdays");
                                String todanniversary = j.getString("anniversarys");
                                tt_follow = j.getString("followup");

                                String dcr_msg = j.getString("Credit_Message");
                                String dle_msg = j.getString("Left_Message");
                                String dus_msg = j.getString("Used_Message");
                                String dcr_w_msg = j.getString("WCredit_Message");
                                String dle_w_msg = j.getString("WLeft_Message");
                                String dus_w_msg = j.getString("WUsed_Message");

                                // youtube_id is optional; the field keeps its previous value when
                                // absent and is passed to ManageVideos from the drawer.
                                if (j.has("youtube_id"))
                                    youtubeId = j.getString("youtube_id");

                                SharedPreferences prefs1 = getSharedPreferences("selectedGym", MODE_PRIVATE);
                                SharedPreferences.Editor editor1 = prefs1.edit();
                                // Total joining feeds the rule of fewer than 25 members that
                                // isSubscriptionValid applies when no expiry is stored.
                                editor1.putString("allMembers", total_jn);
                                editor1.apply();

                                SharedPreferences prefs2 = getSharedPreferences("appDash", MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs2.edit();
                                editor.putString("today_joining", tod_jn);
                                editor.putString("month_joining", month_jn);
                                editor.putString("all_joining", total_jn);
                                editor.putString("today_coll", tod_col);
                                editor.putString("month_coll", month_col);
                                editor.putString("all_coll", total_col);
                                editor.putString("today_exp", tod_exp);
                                editor.putString("month_exp", month_exp);
                                editor.putString("all_exp", total_exp);
                                editor.putString("live_member", live_mem);
                                editor.putString("demo_member", demo_mem);
                                editor.putString("expired_member", exp_mem);
                                editor.putString("mem_exp_1_3", exp_1_3);
                                editor.putString("due_amount", dueAmt);
                                editor.putString("due_amount_reminder", dueAmtReMonthly);
                                editor.putString("due_amount_reminder_today", dueAmtReToday);
                                editor.putString("birthdays", todbirthday);
                                editor.putString("anniversarys", todanniversary);
                                editor.putString("followup", tt_follow);

                                // Message counts overwrite the cache only when the server sent a
                                // real value, so "" or "null" keeps the last known count.
                                if (!dcr_msg.equals("") && !dcr_msg.equals("null"))
                                    editor.putString("dcrd_msg", dcr_msg);

                                if (!dle_msg.equals("") && !dle_msg.equals("null"))
                                    editor.putString("dlft_msg", dle_msg);

                                if (!dus_msg.equals("") && !dus_msg.equals("null"))
                                    editor.putString("dusd_msg", dus_msg);

                                if (!dcr_w_msg.equals("") && !dcr_w_msg.equals("null"))
                                    editor.putString("dcrd_w_msg", dcr_w_msg);

                                if (!dle_w_msg.equals("") && !dle_w_msg.equals("null"))
                                    editor.putString("dlft_w_msg", dle_w_msg);

                                if (!dus_w_msg.equals("") && !dus_w_msg.equals("null"))
                                    editor.putString("dusd_w_msg", dus_w_msg);

                                editor.apply();

                                // "2" in slot 1 replaces the grid with a single No Access tile
                                // whose id is "99".
                                if (homePermission.split(",")[1].equals("2")) {
                                    dashboardItems = new ArrayList<>();
                                    dashboardItems.add(new DashboardItem("99", R.drawable.dash_noaccess, "No Access", "", "00"));
                                    dashboardAdapter = new DashboardAdapter(getBaseContext(), dashboardItems);
                                    dashboardRecycler.setAdapter(dashboardAdapter);
                                } else {
                                    // Tiles with ids "1" to "19" follow slots 1 to 18 in order; a
                                    // slot without "1" yields a "99" No Access tile showing "NA"
                                    // under the same title, so the grid keeps 19 cells either way.
                                    dashboardItems = new ArrayList<>();
                                    if (homePermission.split(",")[1].equals("1")) {
                                        dashboardItems.add(new DashboardItem("1", R.drawable.usersall, "Today Joining", "", tod_jn));
                                    } else {
                                        dashboardItems.add(new DashboardItem("99", R.drawable.dash_noaccess, "Today Joining", "", "NA"));
                                    }

                                    if (homePermission.split(",")[2].equals("1")) {
                                        dashboardItems.add(new DashboardItem("2", R.drawable.usersall, "Monthly Joining", "", month_jn));
                                    } else {
                                        dashboardItems.add(new DashboardItem("99", R.drawable.dash_noaccess, "Monthly Joining", "", "NA"));
                                    }

                                    if (homePermission.split(",")[3].equals("1")) {
                                        dashboardItems.add(new DashboardItem("3", R.drawable.usersall, "Total Joining", "", total_jn));
                                    } else {
                                        dashboardItems.add(new DashboardItem("99", R.drawable.dash_noaccess, "Total Joining", "", "NA"));
                                    }

                                    if (homePermission.split(",")[4].equals("1")) {
                                        dashboardItems.add(new DashboardItem("4", R.drawable.new_dash_collection, "Today Collection", "", tod_col));
                                    } else {
                                        dashboardItems.add(new DashboardItem("99", R.drawable.dash_noaccess, "Today Collection", "", "NA"));
                                    }

                                    if (homePermission.split(",")[5].equals("1")) {
                                        dashboardItems.add(new DashboardItem("5", R.drawable.new_dash_collection, "Monthly Collection", "", month_col));
                                    } else {
                                        dashboardItems.add(new DashboardItem("99", R.drawable.dash_noaccess, "Monthly Collection", "", "NA"));
                                    }

                                    if (homePermission.split(",")[6].equals("1")) {
                                        dashboardItems.add(new DashboardItem("6", R.drawable.new_dash_collection, "Total Collection", "", total_col));
                                    } else {
                                        dashboardItems.add(new DashboardItem("99", R.drawable.dash_noaccess, "Total Collection", "", "NA"));
                                    }

                                    if (homePermission.split(",")[7].equals("1")) {
                                        dashboardItems.add(new DashboardItem("7", R.drawable.new_dash_expense, "Today Expense", "", tod_exp));
                                    } else {
                                        dashboardItems.add(new DashboardItem("99", R.drawable.dash_noaccess, "Today Expense", "", "NA"));
                                    }

                                    if (homePermission.split(",")[8].equals("1")) {
                                        dashboardItems.add(new DashboardItem("8", R.drawable.new_dash_expense, "Monthly Expense", "", month_exp));
                                    } else {
                                        dashboardItems.add(new DashboardItem("99", R.drawable.dash_noaccess, "Monthly Expense", "", "NA"));
                                    }

                                    if (homePermission.split(",")[9].equals("1")) {
                                        dashboardItems.add(new DashboardItem("9", R.drawable.new_dash_expense, "Total Expense", "", total_exp));
                                    } else {
                                        dashboardItems.add(new DashboardItem("99", R.drawable.dash_noaccess, "Total Expense", "", "NA"));
                                    }

                                    if (homePermission.split(",")[10].equals("1")) {
                                        dashboardItems.add(new DashboardItem("10", R.drawable.nav_student, "Live Students", "", live_mem));
                                    } else {
                                        dashboardItems.add(new DashboardItem("99", R.drawable.dash_noaccess, "Live Students", "", "NA"));
                                    }

                                    if (homePermission.split(",")[11].equals("1")) {
                                        dashboardItems.add(new DashboardItem("11", R.drawable.nav_student, "Demo Students", "", demo_mem));
                                    } else {
                                        dashboardItems.add(new DashboardItem("99", R.drawable.dash_noaccess, "Demo Students", "", "NA"));
                                    }

                                    if (homePermission.split(",")[12].equals("1")) {
                                        dashboardItems.add(new DashboardItem("12", R.drawable.new_user_expire, "Expired Students", "", exp_mem));
                                    } else {
                                        dashboardItems.add(new DashboardItem("99", R.drawable.dash_noaccess, "Expired Students", "", "NA"));
                                    }

                                    if (homePermission.split(",")[13].equals("1")) {
                                        dashboardItems.add(new DashboardItem("13", R.drawable.new_user_expire, "Expiring(1-3 Days)", "", exp_1_3));
                                    } else {
                                        dashboardItems.add(new DashboardItem("99", R.drawable.dash_noaccess, "Expiring(1-3 Days)", "", "NA"));
                                    }

                                    if (homePermission.split(",")[14].equals("1")) {
                                        dashboardItems.add(new DashboardItem("14", R.drawable.dash_dueamt, "Due Amount", "", dueAmt));
                                    } else {
                                        dashboardItems.add(new DashboardItem("99", R.drawable.dash_noaccess, "Due Amount", "", "NA"));
                                    }

                                    // Slot 15 controls two tiles, the due reminder ("15") and
                                    // today's due reminder ("16"), which is why the later tile ids
                                    // run one ahead of their slot.
                                    if (homePermission.split(",")[15].equals("1")) {
                                        dashboardItems.add(new DashboardItem("15", R.drawable.dash_dueamt_new, "Due Amount Reminder", "", dueAmtReMonthly));
                                        dashboardItems.add(new DashboardItem("16", R.drawable.dash_dueamt_new, "Today Due Reminder", "", dueAmtReToday));
                                    } else {
                                        dashboardItems.add(new DashboardItem("99", R.drawable.dash_noaccess, "Due Amount Reminder", "", "NA"));
                                        dashboardItems.add(new DashboardItem("99", R.drawable.dash_noaccess, "Today Due Reminder", "", "NA"));
                                    }

                                    if (homePermission.split(",")[16].equals("1")) {
                                        dashboardItems.add(new DashboardItem("17", R.drawable.new_dash_birthday, "Birthday", "", todbirthday));
                                    } else {
                                        dashboardItems.add(new DashboardItem("99", R.drawable.dash_noaccess, "Birthday", "", "NA"));
                                    }

                                    if (homePermission.split(",")[17].equals("1")) {
                                        dashboardItems.add(new DashboardItem("18", R.drawable.new_dash_anniversary, "Anniversary", "", todanniversary));
                                    } else {
                                        dashboardItems.add(new DashboardItem("99", R.drawable.dash_noaccess, "Anniversary", "", "NA"));
                                    }

                                    if (homePermission.split(",")[18].equals("1")) {
                                        dashboardItems.add(new DashboardItem("19", R.drawable.new_dash_today, "Today Followup", "", tt_follow));
                                    } else {
                                        dashboardItems.add(new DashboardItem("99", R.drawable.dash_noaccess, "Today Followup", "", "NA"));
                                    }

                                    // The adapter is rebuilt on each load rather than updated in
                                    // place.
                                    dashboardAdapter = new DashboardAdapter(getBaseContext(), dashboardItems);
                                    dashboardRecycler.setAdapter(dashboardAdapter);
                                }

                                // The SMS badge appears when the remaining count is present and
                                // non-zero, and counts above 999 are shortened through
                                // DashboardAdapter.formatCount; a zero or missing count hides
                                // badge and icon and hides menu group7.
                                if (!dle_msg.equals("") && !dle_msg.equals("null") && Double.parseDouble(dle_msg) != 0) {
                                    smsCountLayout.setVisibility(View.VISIBLE);
                                    smsBadge.setVisibility(View.VISIBLE);
                                    if (Double.parseDouble(dle_msg) > 999) {
                                        smsBadge.setText(DashboardAdapter.formatCount(Long.parseLong(dle_msg)));
                                    } else
                                        smsBadge.setText(dle_msg);
                                } else {
                                    smsCountLayout.setVisibility(View.GONE);
                                    smsBadge.setVisibility(View.GONE);
                                    navMenu.setGroupVisible(R.id.group7, false);
                                }

                                // The WhatsApp badge follows the same rule without touching the
                                // menu.
                                if (!dle_w_msg.equals("") && !dle_w_msg.equals("null") && Double.parseDouble(dle_w_msg) != 0) {
                                    whatsappCountLayout.setVisibility(View.VISIBLE);
                                    whatsappBadge.setVisibility(View.VISIBLE);
                                    if (Double.parseDouble(dle_w_msg) > 999) {
                                        whatsappBadge.setText(DashboardAdapter.formatCount(Long.parseLong(dle_w_msg)));
                                    } else
                                        whatsappBadge.setText(dle_w_msg);
                                } else {
                                    whatsappCountLayout.setVisibility(View.GONE);
                                    whatsappBadge.setVisibility(View.GONE);
                                }
                            } else {
                                // Error flag other than "false": the grid is hidden and the panel
                                // is chosen by network state and whether an institute is set.
                                dashboardLayout.setVisibility(View.GONE);
                                if (!isNetworkAvailable()) {
                                    noInternetLayout.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                } else {
                                    noInternetLayout.setVisibility(View.GONE);
                                    if (coachingName.equals("")) {
                                        noCoachingLayout.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                    } else {
                                        noCoachingLayout.setVisibility(View.GONE);
                                    }
                                }
                            }

                            SharedPreferences prefs1 = getSharedPreferences("selectedGym", MODE_PRIVATE);
                            allMembers = prefs1.getString("allMembers", "0");

                            // Offers are fetched for plan ids other than these four, after either
                            // kind of reply; unlike the plan gates, "trial" is not in this list.
                            if (subscriptionId.equalsIgnoreCase("business") || subscriptionId.equalsIgnoreCase("starter") || subscriptionId.equalsIgnoreCase("premier") || subscriptionId.equalsIgnoreCase("professional"))
                                return;
                            else
                                fetchOffer();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Network error: the same panel choice as an error reply, plus a toast
                        // when an institute is set.
                        progressBar.setVisibility(View.GONE);
                        dashboardLayout.setVisibility(View.GONE);
                        if (!isNetworkAvailable()) {
                            noInternetLayout.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        } else {
                            noInternetLayout.setVisibility(View.GONE);
                            if (coachingName.equals("")) {
                                noCoachingLayout.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            } else {
                                noCoachingLayout.setVisibility(View.GONE);
                                AddStudent.showToast(MainActivity.this, "Something went wrong, please try again", "e");
                            }
                        }
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("muid", masterUserId);
                map.put("coaching_id", coachingId);
                return map;
            }
        };
        // Queued on dashboardQueue instead of a new Volley queue.
        dashboardQueue.get().add(request);
    }

    /**
     * Counts down to 23:59:59 on the offer's expiry day (offer_expire as yyyy-MM-dd), showing
     * hours, minutes and seconds in the dialog and on the home counter. When it ends it sets the
     * fields to 00, closes the dialog, hides the gift icon and shows a toast.
     */
    public void startOfferCountdown(TextView mStartH, TextView mStartM, TextView mStartS, String offer_expire, Dialog dialog) {

        offerCounter.setVisibility(View.VISIBLE);

        String presentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        String eventDate = offer_expire + " 23:59:59";

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date dateObj1 = null, dateObj2 = null;
        try {
            dateObj1 = dateFormat.parse(presentDate);
            dateObj2 = dateFormat.parse(eventDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Example: a gap of 90,061,500 ms splits into 1 day, 1 hour, 1 minute and 1 second; the
        // sum below rebuilds it as 90,061,000 ms, dropping the leftover milliseconds.
        long diff = dateObj2.getTime() - dateObj1.getTime();
        long diffSeconds = diff / 1000 % 60;
        long diffMinutes = diff / (60 * 1000) % 60;
        long diffHours = diff / (60 * 60 * 1000) % 24;
        long diffDays = diff / (24 * 60 * 60 * 1000);

        NumberFormat f = new DecimalFormat("00");

        long totalMilliSeconds = TimeUnit.DAYS.toMillis(diffDays) +
                TimeUnit.MINUTES.toMillis(diffMinutes) +
                TimeUnit.HOURS.toMillis(diffHours) +
                TimeUnit.SECONDS.toMillis(diffSeconds);
        // Ticks once a second for the rebuilt duration.
        new CountDownTimer(totalMilliSeconds, 1000) {

            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {

                // Hours are shown modulo 24, and minutes and seconds modulo 60; whole days are not
                // displayed, so 25 hours left reads 01:00:00.
                mStartH.setText(f.format(TimeUnit.MILLISECONDS.toHours(millisUntilFinished) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished))));
                mStartM.setText(f.format(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished))));
                mStartS.setText(f.format(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                offerCounter.setText(mStartH.getText().toString() + ":" + mStartM.getText().toString() + ":" + mStartS.getText().toString());
            }

            @SuppressLint("SetTextI18n")
            public void onFinish() {
                mStartH.setText("00");
                mStartM.setText("00");
                mStartS.setText("00");
                offerCounter.setText(mStartH.getText().toString() + ":" + mStartM.getText().toString() + ":" + mStartS.getText().toString());
                dialog.dismiss();
                giftLayout.setVisibility(View.GONE);
                AddStudent.showToast(MainActivity.this, "Sorry, Offer Time Closed", "i");
            }

        }.start();
    }

    /**
     * Posts plan, order, institute, expiry, payment mode and a status such as "cancel" while a
     * progress dialog is shown. An error flag of "false" reruns fetchSubscription for the
     * institute, restarting the chain that ends in loadDashboard; errors only close the dialog.
     */
    public void updateSubscription(String id, String oid, String gid, String expiry, String payment_mode, String status) {

        ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.show();
        StringRequest request = new StringRequest(1, "https://www.tutorhub.example/api_v1/update_subs_api.php",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();

                        JsonHolder obj = new JsonHolder(response);
                        JSONObject j = obj.parseJson();

                        try {
                            if (j.getString("error").equals("false")) {
                                fetchSubscription(gid);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("sub_pro_id", id);
                map.put("order_id", oid);
                map.put("coaching_id", gid);
                map.put("expiry_date", expiry);
                map.put("payment_mode", payment_mode);
                map.put("status", status);
                return map;
            }
        };

        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        Volley.newRequestQueue(MainActivity.this).add(request);
    }

    /**
     * Reformats "yyyy-MM-dd H:mm" text as "MMM dd, yyyy h:mm a", so hour 14 and minute 05 come out
     * as "2:05 PM" after the month abbreviation, day and year. Text that does not parse returns
     * null.
     */
    public String formatDate(String dateParam) {
        SimpleDateFormat inSDF = new SimpleDateFormat("yyyy-MM-dd H:mm");

        SimpleDateFormat outSDF = new SimpleDateFormat("MMM dd, yyyy h:mm a");

        String date1 = null;
        try {
            date1 = outSDF.format(inSDF.parse(dateParam));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date1;
    }

    /**
     * True when the text parses as a JSON object or, failing that, as an array: "{}" and "[]"
     * pass, while "" and plain words fail.
     */
    public boolean isValidJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
        } catch (JSONException ex) {
            try {
                JSONArray arr = new JSONArray(json);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a device label. When the model name already starts with the manufacturer, ignoring
     * case, it returns the model with its first letter upper-cased, so "abc" with model "abc 7"
     * gives "Abc 7"; otherwise manufacturer, model and release are joined, so model "Z9" on
     * release "12" gives "Abc Z9 12".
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
     * Request code 7 carries a Google sign-in result to handleSignInResult; other codes, including
     * 30 from the settings screen, are ignored here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 7) {
            handleSignInResult(com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data));
        }

    }

    /**
     * Back closes an open drawer first; otherwise it asks before leaving the app through
     * ExitActivity.
     */
    @Override
    public void onBackPressed() {

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            final androidx.appcompat.app.AlertDialog.Builder b = new androidx.appcompat.app.AlertDialog.Builder(this);
            b.setCancelable(false);
            b.setMessage("Do You want to exit?");
            b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ExitActivity.exitApplication(MainActivity.this);
                }
            });
            b.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            b.create().show();
        }
    }

    /**
     * Routes drawer taps. Most feature screens sit behind the plan gate described at the
     * add-member button, while items such as home, notifications, referral, complaint, about,
     * subscription, share, rate, help and logout open without it. The drawer is closed and true
     * returned after each branch, so the tap counts as handled.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        int id = menuItem.getItemId();

        if (id == R.id.nav_home) {
            loadDashboard();
        } else if (id == R.id.nav_managegym) {
            Intent i1 = new Intent(getBaseContext(), ManageCoaching.class);
            startActivity(i1);

        } else if (id == R.id.nav_nexam) {
            // The exam help item shows a bottom sheet instead of opening a screen.
            showExamHelpSheet();
        } else if (id == R.id.nav_aexam) {
            Intent i1 = new Intent(getBaseContext(), ACategory.class);
            startActivity(i1);
        } else if (id == R.id.nav_notification) {
            Intent i1 = new Intent(getBaseContext(), NNotification.class);
            startActivity(i1);
        } else if (id == R.id.nav_refer) {
            Intent i1 = new Intent(getBaseContext(), ReferEarn.class);
            startActivity(i1);
        } else if (id == R.id.nav_ylive) {
            // Passes the youtube_id from the last dashboard reply as cid, or "" before any reply
            // has carried one.
            Intent i1 = new Intent(this, ManageVideos.class);
            i1.putExtra("type", "admin");
            i1.putExtra("cid", youtubeId);
            startActivity(i1);
        } else if (id == R.id.nav_usermgt) {
            if (subscriptionId.equalsIgnoreCase("business") || subscriptionId.equalsIgnoreCase("starter") || subscriptionId.equalsIgnoreCase("trial") || subscriptionId.equalsIgnoreCase("premier") || subscriptionId.equalsIgnoreCase("professional")) {
                Intent i = new Intent(getBaseContext(), UserManagment.class);
                startActivity(i);

            } else {
                if (!isSubscriptionValid(currentDate, subscriptionExpiry)) {
                    showUpgradeDialog();
                } else {
                    Intent i = new Intent(getBaseContext(), UserManagment.class);
                    startActivity(i);
                }
            }

        } else if (id == R.id.nav_graph) {
            if (subscriptionId.equalsIgnoreCase("business") || subscriptionId.equalsIgnoreCase("starter") || subscriptionId.equalsIgnoreCase("trial") || subscriptionId.equalsIgnoreCase("premier") || subscriptionId.equalsIgnoreCase("professional")) {
                Intent i = new Intent(getBaseContext(), CollectionReport.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                if (!isSubscriptionValid(currentDate, subscriptionExpiry)) {
                    showUpgradeDialog();
                } else {
                    Intent i = new Intent(getBaseContext(), CollectionReport.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        } else if (id == R.id.nav_coll_graph) {
            if (subscriptionId.equalsIgnoreCase("business") || subscriptionId.equalsIgnoreCase("starter") || subscriptionId.equalsIgnoreCase("trial") || subscriptionId.equalsIgnoreCase("premier") || subscriptionId.equalsIgnoreCase("professional")) {
                Intent i = new Intent(getBaseContext(), CGraph.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                if (!isSubscriptionValid(currentDate, subscriptionExpiry)) {
                    showUpgradeDialog();
                } else {
                    Intent i = new Intent(getBaseContext(), CGraph.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        } else if (id == R.id.nav_balancesheet) {
            if (subscriptionId.equalsIgnoreCase("business") || subscriptionId.equalsIgnoreCase("starter") || subscriptionId.equalsIgnoreCase("trial") || subscriptionId.equalsIgnoreCase("premier") || subscriptionId.equalsIgnoreCase("professional")) {
                Intent i = new Intent(getBaseContext(), BalanceSheet.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                if (!isSubscriptionValid(currentDate, subscriptionExpiry)) {
                    showUpgradeDialog();
                } else {
                    Intent i = new Intent(getBaseContext(), BalanceSheet.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        } else if (id == R.id.nav_expense_report) {
            if (subscriptionId.equalsIgnoreCase("business") || subscriptionId.equalsIgnoreCase("starter") || subscriptionId.equalsIgnoreCase("trial") || subscriptionId.equalsIgnoreCase("premier") || subscriptionId.equalsIgnoreCase("professional")) {
                Intent i = new Intent(getBaseContext(), ManageExpenses.class);
                startActivity(i);
            } else {
                if (!isSubscriptionValid(currentDate, subscriptionExpiry)) {
                    showUpgradeDialog();
                } else {
                    Intent i = new Intent(getBaseContext(), ManageExpenses.class);
                    startActivity(i);
                }
            }
        } else if (id == R.id.nav_calendar) {
            // With a listed plan this opens AllOrganisation; on the date-check path it opens
            // ACalendar.
            if (subscriptionId.equalsIgnoreCase("business") || subscriptionId.equalsIgnoreCase("starter") || subscriptionId.equalsIgnoreCase("trial") || subscriptionId.equalsIgnoreCase("premier") || subscriptionId.equalsIgnoreCase("professional")) {
                Intent i = new Intent(getBaseContext(), AllOrganisation.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                if (!isSubscriptionValid(currentDate, subscriptionExpiry)) {
                    showUpgradeDialog();
                } else {
                    Intent i = new Intent(getBaseContext(), ACalendar.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        } else if (id == R.id.nav_enrollFee) {
            if (subscriptionId.equalsIgnoreCase("business") || subscriptionId.equalsIgnoreCase("starter") || subscriptionId.equalsIgnoreCase("trial") || subscriptionId.equalsIgnoreCase("premier") || subscriptionId.equalsIgnoreCase("professional")) {
                Intent i = new Intent(getBaseContext(), ManageEnrollFee.class);
                startActivity(i);
            } else {
                if (!isSubscriptionValid(currentDate, subscriptionExpiry)) {
                    showUpgradeDialog();
                } else {
                    Intent i = new Intent(getBaseContext(), ManageEnrollFee.class);
                    startActivity(i);
                }
            }
        } else if (id == R.id.nav_add_notice) {
            if (subscriptionId.equalsIgnoreCase("business") || subscriptionId.equalsIgnoreCase("starter") || subscriptionId.equalsIgnoreCase("trial") || subscriptionId.equalsIgnoreCase("premier") || subscriptionId.equalsIgnoreCase("professional")) {
                Intent i = new Intent(getBaseContext(), ManageNotice.class);
                startActivity(i);
            } else {
                if (!isSubscriptionValid(currentDate, subscriptionExpiry)) {
                    showUpgradeDialog();
                } else {
                    Intent i = new Intent(getBaseContext(), ManageNotice.class);
                    startActivity(i);
                }
            }
        } else if (id == R.id.nav_export_mem_data) {
            if (subscriptionId.equalsIgnoreCase("business") || subscriptionId.equalsIgnoreCase("starter") || subscriptionId.equalsIgnoreCase("trial") || subscriptionId.equalsIgnoreCase("premier") || subscriptionId.equalsIgnoreCase("professional")) {
                Intent i = new Intent(getBaseContext(), MemberReport.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                if (!isSubscriptionValid(currentDate, subscriptionExpiry)) {
                    showUpgradeDialog();
                } else {
                    Intent i = new Intent(getBaseContext(), MemberReport.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        } else if (id == R.id.nav_crsemgt) {
            if (subscriptionId.equalsIgnoreCase("business") || subscriptionId.equalsIgnoreCase("starter") || subscriptionId.equalsIgnoreCase("trial") || subscriptionId.equalsIgnoreCase("premier") || subscriptionId.equalsIgnoreCase("professional")) {
                Intent i = new Intent(getBaseContext(), CourseManagment.class);
                startActivity(i);
            } else {
                if (!isSubscriptionValid(currentDate, subscriptionExpiry)) {
                    showUpgradeDialog();
                } else {
                    Intent i = new Intent(getBaseContext(), CourseManagment.class);
                    startActivity(i);
                }
            }

        } else if (id == R.id.nav_add_attendance) {
            if (subscriptionId.equalsIgnoreCase("business") || subscriptionId.equalsIgnoreCase("starter") || subscriptionId.equalsIgnoreCase("trial") || subscriptionId.equalsIgnoreCase("premier") || subscriptionId.equalsIgnoreCase("professional")) {
                Intent i = new Intent(getBaseContext(), AddAttendance.class);
                startActivity(i);
            } else {
                if (!isSubscriptionValid(currentDate, subscriptionExpiry)) {
                    showUpgradeDialog();
                } else {
                    Intent i = new Intent(getBaseContext(), AddAttendance.class);
                    startActivity(i);
                }
            }
        } else if (id == R.id.nav_batch_attendance) {
            if (subscriptionId.equalsIgnoreCase("business") || subscriptionId.equalsIgnoreCase("starter") || subscriptionId.equalsIgnoreCase("trial") || subscriptionId.equalsIgnoreCase("premier") || subscriptionId.equalsIgnoreCase("professional")) {
                Intent i = new Intent(getBaseContext(), BatchAttendance.class);
                startActivity(i);
            } else {
                if (!isSubscriptionValid(currentDate, subscriptionExpiry)) {
                    showUpgradeDialog();
                } else {
                    Intent i = new Intent(getBaseContext(), BatchAttendance.class);
                    startActivity(i);
                }
            }
        } else if (id == R.id.nav_manage_attendance) {
            if (subscriptionId.equalsIgnoreCase("business") || subscriptionId.equalsIgnoreCase("starter") || subscriptionId.equalsIgnoreCase("trial") || subscriptionId.equalsIgnoreCase("premier") || subscriptionId.equalsIgnoreCase("professional")) {
                Intent i = new Intent(getBaseContext(), ViewAttendanceNew.class);
                startActivity(i);
            } else {
                if (!isSubscriptionValid(currentDate, subscriptionExpiry)) {
                    showUpgradeDialog();
                } else {
                    Intent i = new Intent(getBaseContext(), ViewAttendanceNew.class);
                    startActivity(i);
                }
            }
        } else if (id == R.id.nav_batchmgt) {
            if (subscriptionId.equalsIgnoreCase("business") || subscriptionId.equalsIgnoreCase("starter") || subscriptionId.equalsIgnoreCase("trial") || subscriptionId.equalsIgnoreCase("premier") || subscriptionId.equalsIgnoreCase("professional")) {
                Intent i = new Intent(getBaseContext(), ManageBatch.class);
                startActivity(i);
            } else {
                if (!isSubscriptionValid(currentDate, subscriptionExpiry)) {
                    showUpgradeDialog();
                } else {
                    Intent i = new Intent(getBaseContext(), ManageBatch.class);
                    startActivity(i);
                }
            }

        } else if (id == R.id.nav_taxmgt) {
            if (subscriptionId.equalsIgnoreCase("business") || subscriptionId.equalsIgnoreCase("starter") || subscriptionId.equalsIgnoreCase("trial") || subscriptionId.equalsIgnoreCase("premier") || subscriptionId.equalsIgnoreCase("professional")) {
                Intent i = new Intent(getBaseContext(), TaxManagment.class);
                startActivity(i);
            } else {
                if (!isSubscriptionValid(currentDate, subscriptionExpiry)) {
                    showUpgradeDialog();
                } else {
                    Intent i = new Intent(getBaseContext(), TaxManagment.class);
                    startActivity(i);
                }
            }

        } else if (id == R.id.nav_bulk_sms) {
            if (subscriptionId.equalsIgnoreCase("business") || subscriptionId.equalsIgnoreCase("starter") || subscriptionId.equalsIgnoreCase("trial") || subscriptionId.equalsIgnoreCase("premier") || subscriptionId.equalsIgnoreCase("professional")) {
                Intent i = new Intent(this, SendBulkMessage.class);
                i.putExtra("type", "total");
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                // Resets appSession position to "0" after opening bulk SMS; student management
                // does the same below.
                SharedPreferences pref = getSharedPreferences("appSession", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("position", "0");
                editor.apply();
            } else {
                if (!isSubscriptionValid(currentDate, subscriptionExpiry)) {
                    showUpgradeDialog();
                } else {
                    Intent i = new Intent(this, SendBulkMessage.class);
                    i.putExtra("type", "total");
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                    SharedPreferences pref = getSharedPreferences("appSession", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("position", "0");
                    editor.apply();
                }
            }

        } else if (id == R.id.nav_subcrsemgt) {
            if (subscriptionId.equalsIgnoreCase("business") || subscriptionId.equalsIgnoreCase("starter") || subscriptionId.equalsIgnoreCase("trial") || subscriptionId.equalsIgnoreCase("premier") || subscriptionId.equalsIgnoreCase("professional")) {
                Intent i = new Intent(getBaseContext(), ManageSubCourse.class);
                startActivity(i);
            } else {
                if (!isSubscriptionValid(currentDate, subscriptionExpiry)) {
                    showUpgradeDialog();
                } else {
                    Intent i = new Intent(getBaseContext(), ManageSubCourse.class);
                    startActivity(i);
                }
            }
        } else if (id == R.id.nav_membermgt) {
            if (subscriptionId.equalsIgnoreCase("business") || subscriptionId.equalsIgnoreCase("starter") || subscriptionId.equalsIgnoreCase("trial") || subscriptionId.equalsIgnoreCase("premier") || subscriptionId.equalsIgnoreCase("professional")) {
                Intent i = new Intent(getBaseContext(), StudentManagment.class);
                i.putExtra("type", "total");
                startActivity(i);
                SharedPreferences pref = getSharedPreferences("appSession", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("position", "0");
                editor.apply();

            } else {
                if (!isSubscriptionValid(currentDate, subscriptionExpiry)) {
                    showUpgradeDialog();
                } else {
                    Intent i = new Intent(getBaseContext(), StudentManagment.class);
                    i.putExtra("type", "total");
                    startActivity(i);
                    SharedPreferences pref = getSharedPreferences("appSession", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("position", "0");
                    editor.apply();
                }
            }
        } else if (id == R.id.nav_enquirymgt) {
            if (subscriptionId.equalsIgnoreCase("business") || subscriptionId.equalsIgnoreCase("starter") || subscriptionId.equalsIgnoreCase("trial") || subscriptionId.equalsIgnoreCase("premier") || subscriptionId.equalsIgnoreCase("professional")) {
                Intent i = new Intent(getBaseContext(), ManageEnquiry.class);
                startActivity(i);
            } else {
                if (!isSubscriptionValid(currentDate, subscriptionExpiry)) {
                    showUpgradeDialog();
                } else {
                    Intent i = new Intent(getBaseContext(), ManageEnquiry.class);
                    startActivity(i);
                }
            }
        } else if (id == R.id.nav_whatapp) {
            // Opens a WhatsApp help chat through WhatsAppSmsSender with a fixed recipient and the
            // text "help".
            WhatsAppSmsSender WhatsAppSender = new WhatsAppSmsSender(this);
            WhatsAppSender.sendMessage("help", null, "910000000000", "", null);
        } else if (id == R.id.nav_mgmtinv) {
            if (subscriptionId.equalsIgnoreCase("business") || subscriptionId.equalsIgnoreCase("starter") || subscriptionId.equalsIgnoreCase("trial") || subscriptionId.equalsIgnoreCase("premier") || subscriptionId.equalsIgnoreCase("professional")) {
                Intent i = new Intent(getBaseContext(), InvoiceManagement.class);
                startActivity(i);
            } else {
                if (!isSubscriptionValid(currentDate, subscriptionExpiry)) {
                    showUpgradeDialog();
                } else {
                    Intent i = new Intent(getBaseContext(), InvoiceManagement.class);
                    startActivity(i);
                }
            }
        } else if (id == R.id.nav_memberadd) {
            if (subscriptionId.equalsIgnoreCase("business") || subscriptionId.equalsIgnoreCase("starter") || subscriptionId.equalsIgnoreCase("trial") || subscriptionId.equalsIgnoreCase("premier") || subscriptionId.equalsIgnoreCase("professional")) {
                Intent i = new Intent(this, AddStudent.class);
                startActivity(i);
            } else {
                if (!isSubscriptionValid(currentDate, subscriptionExpiry)) {
                    showUpgradeDialog();
                } else {
                    Intent i = new Intent(this, AddStudent.class);
                    startActivity(i);
                }
            }
        } else if (id == R.id.nav_addExpense) {
            if (subscriptionId.equalsIgnoreCase("business") || subscriptionId.equalsIgnoreCase("starter") || subscriptionId.equalsIgnoreCase("trial") || subscriptionId.equalsIgnoreCase("premier") || subscriptionId.equalsIgnoreCase("professional")) {
                Intent i = new Intent(getBaseContext(), AddExpenses.class);
                startActivity(i);
            } else {
                if (!isSubscriptionValid(currentDate, subscriptionExpiry)) {
                    showUpgradeDialog();
                } else {
                    Intent i = new Intent(getBaseContext(), AddExpenses.class);
                    startActivity(i);
                }
            }
        } else if (id == R.id.nav_mngexpense) {
            if (subscriptionId.equalsIgnoreCase("business") || subscriptionId.equalsIgnoreCase("starter") || subscriptionId.equalsIgnoreCase("trial") || subscriptionId.equalsIgnoreCase("premier") || subscriptionId.equalsIgnoreCase("professional")) {
                Intent i = new Intent(getBaseContext(), ManageExpenses.class);
                startActivity(i);
            } else {
                if (!isSubscriptionValid(currentDate, subscriptionExpiry)) {
                    showUpgradeDialog();
                } else {
                    Intent i = new Intent(getBaseContext(), ManageExpenses.class);
                    startActivity(i);
                }
            }
        } else if (id == R.id.nav_smshistory) {
            if (subscriptionId.equalsIgnoreCase("business") || subscriptionId.equalsIgnoreCase("starter") || subscriptionId.equalsIgnoreCase("trial") || subscriptionId.equalsIgnoreCase("premier") || subscriptionId.equalsIgnoreCase("professional")) {
                Intent i = new Intent(getBaseContext(), SmsHistory.class);
                startActivity(i);
            } else {
                if (!isSubscriptionValid(currentDate, subscriptionExpiry)) {
                    showUpgradeDialog();
                } else {
                    Intent i = new Intent(getBaseContext(), SmsHistory.class);
                    startActivity(i);
                }
            }

        } else if (id == R.id.nav_smstemplate) {
            if (subscriptionId.equalsIgnoreCase("business") || subscriptionId.equalsIgnoreCase("starter") || subscriptionId.equalsIgnoreCase("trial") || subscriptionId.equalsIgnoreCase("premier") || subscriptionId.equalsIgnoreCase("professional")) {
                Intent i = new Intent(getBaseContext(), ManageSMSTemplate.class);
                startActivity(i);
            } else {
                if (!isSubscriptionValid(currentDate, subscriptionExpiry)) {
                    showUpgradeDialog();
                } else {
                    Intent i = new Intent(getBaseContext(), ManageSMSTemplate.class);
                    startActivity(i);
                }
            }

        } else if (id == R.id.nav_selecttheme) {
            if (subscriptionId.equalsIgnoreCase("business") || subscriptionId.equalsIgnoreCase("starter") || subscriptionId.equalsIgnoreCase("trial") || subscriptionId.equalsIgnoreCase("premier") || subscriptionId.equalsIgnoreCase("professional"))
                showThemeDialog();
            else {
                if (!isSubscriptionValid(currentDate, subscriptionExpiry)) {
                    showUpgradeDialog();
                } else
                    showThemeDialog();
            }
        } else if (id == R.id.nav_complaint) {
            Intent i = new Intent(getBaseContext(), MComplain.class);
            startActivity(i);
        } else if (id == R.id.nav_aboutus) {
            Intent i = new Intent(getBaseContext(), AboutUs.class);
            startActivity(i);
        } else if (id == R.id.nav_subscription) {
            Intent i = new Intent(getBaseContext(), Subscription.class);
            startActivity(i);
        } else if (id == R.id.nav_share) {

            // Shares a plain-text recommendation with the store link through the system chooser.
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            String sAux = "\nLet me recommend you this application \n https://play.google.com/store/apps/details?id=";
            sAux = sAux + getPackageName();
            i.putExtra(Intent.EXTRA_TEXT, sAux + "");
            startActivity(Intent.createChooser(i, "Share Using"));

        } else if (id == R.id.nav_vname) {
            // The progress dialog has to exist before checkForUpdate, since VersionCheckTask
            // dismisses it; the check starts after a 2000 ms delay, and the dialog can be
            // cancelled meanwhile.
            updateProgress = new ProgressDialog(this);
            updateProgress.setTitle("Checking For Updates");
            updateProgress.setMessage("Please Wait...");
            updateProgress.show();
            Window window = updateProgress.getWindow();
            window.setGravity(Gravity.BOTTOM);
            updateProgress.setCancelable(true);

            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            checkForUpdate();
                        }
                    }, 2000);

        } else if (id == R.id.nav_rateus) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(intent);

        } else if (id == R.id.nav_view_pdf) {

            Intent i = new Intent(getBaseContext(), NeedHelpAct.class);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        } else if (id == R.id.nav_logout) {

            // Same confirmation and three-file clearing as the toolbar logout button.
            final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle("Confirm");
            builder.setMessage("Do You Want To Logout");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    SharedPreferences pref = getSharedPreferences("appSession", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.clear();
                    editor.apply();

                    SharedPreferences pref1 = getSharedPreferences("selectedGym", MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = pref1.edit();
                    editor1.clear();
                    editor1.apply();

                    SharedPreferences pref2 = getSharedPreferences("appDash", MODE_PRIVATE);
                    SharedPreferences.Editor editor2 = pref2.edit();
                    editor2.clear();
                    editor2.apply();

                    Intent i = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(i);
                    finish();
                }
            });

            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        // Closes the drawer after any item, including ones that only showed a dialog.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
