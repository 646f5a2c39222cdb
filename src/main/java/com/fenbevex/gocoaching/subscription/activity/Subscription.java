/*
 * Shows the subscription screen: an image slider, support contacts, and three purchase choices
 * switched by a radio group. These choices are server-loaded plans, an SMS pack priced from a
 * typed count, and fixed WhatsApp message packs. On create it reads the member and selected org
 * from shared preferences and refreshes the stored subscription status in the background. It then
 * looks up the org to learn its country and org type before requesting the plans for that type. A
 * plan choice returns through the listener callback, and each pack button waits one second behind
 * a progress dialog before opening PaymentOption with price and start/end dates, but only for
 * Indian orgs or the trial plan.
 */
package com.fenbevex.gocoaching.subscription.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;
import com.fenbevex.gocoaching.global.pymnt.PaymentSmsHandler;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.TextSliderView;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.subscription.adapter.SubscriptionAdapter;
import com.fenbevex.gocoaching.subscription.adapter.SubscriptionPlan;
import com.fenbevex.gocoaching.student.activity.AddStudent;
import com.fenbevex.gocoaching.subscription.extra.SubscriptionListener;
import com.fenbevex.gocoaching.subscription.extra.ZoomInLayoutManager;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SubscriptionListener so the adapter built in loadPlans can hand the tapped plan back
 * to onSubscriptionSelected.
 */
public class Subscription extends AppCompatActivity implements SubscriptionListener {

    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbar;
    private RecyclerView planList;
    private SubscriptionAdapter planAdapter;
    LinearLayout noInternetLayout;
    Button retryButton;
    ProgressBar planProgress;
    /**
     * Rebuilt as a fresh list on each loadPlans call, so a retry replaces the plans rather than
     * appending to them.
     */
    List<SubscriptionPlan> plans;
    LinearLayout smsLayout,whatsappLayout;
    RadioButton smsRadio,planRadio,whatsappRadio;
    RadioGroup whatsappGroup;
    RadioGroup planGroup;
    /**
     * Shared by the SMS and WhatsApp flows: it holds the typed SMS count or the chosen WhatsApp
     * pack size, and it is sent as the plan days to PaymentOption.
     */
    String smsCount;
    Button smsChooseButton,whatsappChooseButton;
    EditText smsCountField;
    RadioButton radioButton10k,radioButton25k,radioButton50k,radioButton100k;
    /**
     * Plan fields are filled by onSubscriptionSelected and read later by its delayed runnable.
     * paymentPrice starts empty so the WhatsApp button can tell that no pack was changed. country
     * stays empty until loadOrgPlans finds the matching org, and until then every payment path
     * except the trial shows the "not available" toast.
     */
    String planId, planType, planPrice, planMrp, planDays, planDetails, startDate, endDate, memberId, gymId, paymentPrice="",country="";
    SliderLayout slider;


    /**
     * Asks the server for the org's current subscription and caches it in the "selectedGym"
     * preferences. The result is not used on this screen directly: onCreate reads "user_Sub_ID"
     * from the same preferences synchronously, so it sees the value stored by an earlier run.
     */
    private void fetchSubscriptionData(final String gymId) {

        String subDateUrl = "https://www.service.example/api_v1/get_sub_data.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, subDateUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // JsonHolder turns the raw string body into a JSONObject; nothing is stored unless
                // the "error" field reads "false".
                JsonHolder jsonHolder = new JsonHolder(response);
                JSONObject parsedObject = jsonHolder.parseJson();
                String errorStatus;

                try {
                    errorStatus = parsedObject.has("error") ? parsedObject.getString("error") : null;

                    if (errorStatus.equals("false")) {
                        String status;
                        SharedPreferences gymPref = getSharedPreferences("selectedGym", MODE_PRIVATE);
                        SharedPreferences.Editor gymPrefEdit = gymPref.edit();

                        status = parsedObject.getString("status");

                        // On success the product id, order id and payment mode are stored.
                        // Otherwise the same three keys are blanked so that later screens see no
                        // active subscription.
                        if (status.trim().equalsIgnoreCase("success")) {

                            String subId = parsedObject.getString("sub_pro_id").trim();
                            String subOrdId = parsedObject.getString("sub_id").trim();
                            String subPMode = parsedObject.getString("payment_mode").trim();

                            gymPrefEdit.putString("user_Sub_ID", subId);
                            gymPrefEdit.putString("user_Sub_Ord_ID", subOrdId);
                            gymPrefEdit.putString("user_Sub_P_Mode", subPMode);
                            // Only the date part is kept. For example, "2020-01-31 10:00:00" split
                            // on the space gives "2020-01-31". An empty expiry leaves any
                            // previously stored expiry unchanged.
                            if (!parsedObject.getString("expiry_date").equals(""))
                                gymPrefEdit.putString("user_Sub_Expire", parsedObject.getString("expiry_date").split(" ")[0]);

                        } else {

                            gymPrefEdit.putString("user_Sub_ID", "");
                            gymPrefEdit.putString("user_Sub_Ord_ID", "");
                            gymPrefEdit.putString("user_Sub_P_Mode", "");
                            if (!parsedObject.getString("expiry_date").equals(""))
                                gymPrefEdit.putString("user_Sub_Expire", parsedObject.getString("expiry_date").split(" ")[0]);
                        }

                        // apply() writes asynchronously, so readers in this process see the new
                        // values at once while the disk write finishes later.
                        gymPrefEdit.apply();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("coaching_id", gymId);
                return map;
            }
        };

        // Replaces Volley's default policy; the timeout reported to Volley is 50000 ms, that is,
        // 50 seconds.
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
            public void retry(VolleyError error) {

            }
        });

        // A new request queue is created for each call instead of a shared one.
        Volley.newRequestQueue(this).add(stringRequest);
    }

    /**
     * Returns the date that is daysToAdd days long counting the start day itself, so the calendar
     * moves daysToAdd − 1 days. For example, 365 moves it forward 364 days, and "30" in
     * onSubscriptionSelected moves it forward 29. If the text does not parse, the input is
     * returned unchanged.
     */
    private String addDays(String startDateTime, int daysToAdd) {
        String newDateTime = "";
        // The format must match the one the callers use to build startDateTime, or parse throws
        // and the start date is returned as the end date.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Date startDate = null;
        try {
            startDate = sdf.parse(startDateTime);
            Calendar cal = Calendar.getInstance();
            cal.setTime(startDate);
            cal.add(Calendar.DATE, daysToAdd - 1);

            newDateTime = sdf.format(cal.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            newDateTime = startDateTime;
        }
        return newDateTime;
    }

    @SuppressLint("SetTextI18n")
    private void showSavedPackage() {

        SharedPreferences packageShare = getSharedPreferences("SelectedSubsPackage", MODE_PRIVATE);
        TextView pTitle = (TextView) findViewById(R.id.p_title);
        TextView pContent = (TextView) findViewById(R.id.p_content);
        LinearLayout paymentFailed = (LinearLayout) findViewById(R.id.lin_payment_failed);
        LinearLayout buyPackage = (LinearLayout) findViewById(R.id.lin_buy_now);

        String pName = packageShare.getString("sName", "");
        String pPrice = packageShare.getString("sPrice", "");
        String pShowDay = packageShare.getString("sPShowDays", "");
        String pDetails = packageShare.getString("sContent", "");

        if (!pName.isEmpty()) {
            paymentFailed.setVisibility(View.GONE);
            pTitle.setText(pName + " | " + pShowDay + " | ₹" + pPrice);
            pContent.setText(pDetails);
        } else {
            paymentFailed.setVisibility(View.GONE);
        }

        buyPackage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Shows the progress bar, then loads the plan list for one org type. The fixed names, prices
     * and MRPs it applies for orgs outside India replace what the server sent for two plan names.
     */
    private void loadPlans(String country,String orgType) {
        plans = new ArrayList<SubscriptionPlan>();
        planProgress.setVisibility(View.VISIBLE);
        planList.setVisibility(View.GONE);

        String loadPlanUrl = "https://www.service.example/api_v1/purchase_plan.php";
        Map<String, String> params = new HashMap<String, String>();
        params.put("org_type", orgType);
        // The project's JsonArrayRequest takes the params map as its last argument and answers
        // with a JSONArray of plan objects.
        Request<JSONArray> loadPlanRequest = new JsonArrayRequest(loadPlanUrl, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                int i;
                planProgress.setVisibility(View.GONE);
                planList.setVisibility(View.VISIBLE);
                noInternetLayout.setVisibility(View.GONE);

                for (i = 0; i < response.length(); i++) {
                    SubscriptionPlan plan = new SubscriptionPlan();
                    JSONObject currentObj;
                    try {
                        currentObj = response.getJSONObject(i);
                        // When the org is not in India, "starter" becomes "half_yearly" at 3999
                        // (MRP 4999) and "business" becomes "yearly" at 5999 (MRP 7499). For any
                        // other name or country, the server's name and prices are kept. The
                        // nicename, days, day statement and content still come from the server in
                        // every case.
                        if(currentObj.getString("name").equals("starter") && !country.equals("India")){
                            plan.setName("half_yearly");
                            plan.setDiscountPrice("3999");
                            plan.setOriginalPrice("4999");
                        }else if(currentObj.getString("name").equals("business") && !country.equals("India")){
                            plan.setName("yearly");
                            plan.setDiscountPrice("5999");
                            plan.setOriginalPrice("7499");
                        }else {
                            plan.setName(currentObj.getString("name"));
                            plan.setDiscountPrice(currentObj.getString("disc_price"));
                            plan.setOriginalPrice(currentObj.getString("o_price"));
                        }
                        plan.setNiceName(currentObj.getString("nicename"));
                        plan.setDays(currentObj.getString("days"));
                        plan.setDayStatement(currentObj.getString("day_stmt"));
                        plan.setContent(currentObj.getString("content"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    plans.add(plan);
                }
                // The activity itself is passed as the listener, so a tap in the list calls
                // onSubscriptionSelected.
                planAdapter = new SubscriptionAdapter(Subscription.this, plans, Subscription.this);
                planList.setAdapter(planAdapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                planProgress.setVisibility(View.GONE);
                planList.setVisibility(View.GONE);
                // The error view is chosen by current connectivity: it shows the retry layout when
                // offline and a toast when online.
                if (!isNetworkAvailable()) {
                    noInternetLayout.setVisibility(View.VISIBLE);
                } else {
                    AddStudent.showToast(Subscription.this, "Something Went Wrong", "e");
                }
            }
        }, params);

        Volley.newRequestQueue(this).add(loadPlanRequest);
    }

    /**
     * Fetches the member's orgs with "muid" and finds the one whose "id" equals gymId. It records
     * that org's country and then chains into loadPlans with its org_type. If no org matches,
     * loadPlans is never called and the plan list stays hidden.
     */
    private void loadOrgPlans(String gymId) {
        planList.setVisibility(View.GONE);
        String loadPlanUrl = "https://www.service.example/api_v1/view_org.php";
        Map<String, String> params = new HashMap<>();
        params.put("muid", memberId);

        Request<JSONArray> loadPlanRequest = new JsonArrayRequest(loadPlanUrl, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                int i;
                for (i = 0; i < response.length(); i++) {
                    JSONObject currentObj;

                    try {
                        currentObj = response.getJSONObject(i);
                        // Comparing gymId first relies on it being non-null; onCreate reads it
                        // with an empty-string default.
                        if (gymId.equals(currentObj.getString("id"))) {
                            country=currentObj.getString("country");
                            loadPlans(country,currentObj.getString("org_type"));
                            // Stops at the first matching org, so only one plan request is
                            // started.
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
                if (!isNetworkAvailable()) {
                    noInternetLayout.setVisibility(View.VISIBLE);
                } else {
                    AddStudent.showToast(Subscription.this, "Something Went Wrong", "e");
                }
            }
        }, params);

        // Allows 500000 ms per attempt, with one retry and a backoff multiplier of 1, so the retry
        // keeps the same timeout.
        loadPlanRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1));
        Volley.newRequestQueue(this).add(loadPlanRequest);
    }

    /**
     * Reports true only when an active network exists and reports itself connected; no active
     * network gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Adds one full-width image slide per entry in the map. Because a HashMap is used, the slide
     * order follows its key iteration and not the order of insertion.
     */
    private void setupSlider() {
        Map<String, Integer> url_maps = new HashMap<String, Integer>();
        url_maps.put("Lib 1", R.drawable.slider1);
        url_maps.put("Lib 2", R.drawable.slider2);


        for (String name : url_maps.keySet()) {
            BaseSliderView textSliderView = new TextSliderView(this);
            textSliderView.image(url_maps.get(name)).setScaleType(BaseSliderView.ScaleType.CenterCrop);
            // Each slide gets its own bundle with an empty "extra" entry for the slider library to
            // carry.
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle().putString("extra", "");
            slider.addSlider(textSliderView);
        }

        slider.setPresetTransformer(SliderLayout.Transformer.Stack);
        slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        slider.setCustomAnimation(new DescriptionAnimation());
        // Each slide stays for 6000 ms, that is, six seconds, before the stack transition.
        slider.setDuration(6000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts MainActivity with a slide animation instead of calling the default back behaviour, so
     * this activity is not finished here.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getBaseContext(), MainActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be applied before setContentView, so the inflated views pick it up.
        ThemeUtils.applyTheme(this, "tool");
        setContentView(R.layout.a_subscription);

        SharedPreferences userPref = getSharedPreferences("appSession", MODE_PRIVATE);
        userPref.getString("uid", "");
        // memberId must be set before loadOrgPlans runs, because it is the only parameter of that
        // request.
        memberId = userPref.getString("muid", "");
        userPref.getString("permission", "");

        SharedPreferences gymPref = getSharedPreferences("selectedGym", MODE_PRIVATE);
        gymId = gymPref.getString("gymId", "");

        // The handler is given the fully qualified MainActivity class name as a string.
        new PaymentSmsHandler(Subscription.this, "com.fenbevex.gocoaching.dashborad.activity.MainActivity");

        // Starts the status refresh early; its response only updates preferences and touches no
        // views, so it does not need the views found below.
        fetchSubscriptionData(gymId);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.CollapsingTBlayout);
        setSupportActionBar(toolbar);
        // requireNonNull throws if the theme provides no action bar, because setSupportActionBar
        // must have installed the toolbar first.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        collapsingToolbar.setTitle("Subscription");

        TextView supportMail = (TextView) findViewById(R.id.tv_email_support);
        TextView supportCall1 = (TextView) findViewById(R.id.tv_call_one);
        TextView supportCall2 = (TextView) findViewById(R.id.tv_call_two);


        slider = (SliderLayout) findViewById(R.id.top_slider);
        setupSlider();

        supportMail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@company.example", null));
                startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
            }
        });

        supportCall1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("tel:" + "5550100101"));
                startActivity(i);

            }
        });

        supportCall2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("tel:" + "5550100102"));
                startActivity(i);

            }
        });

        new ProgressDialog(this);

        planList = (RecyclerView) findViewById(R.id.manage_rec_view);
        OverScrollDecoratorHelper.setUpOverScroll(planList, 1);
        // A horizontal zoom-in layout manager for the plan cards; the over-scroll effect is
        // attached to the same RecyclerView.
        ZoomInLayoutManager layoutManager = new ZoomInLayoutManager(getBaseContext(), RecyclerView.HORIZONTAL, false);
        planList.setLayoutManager(layoutManager);
        plans = new ArrayList<SubscriptionPlan>();

        // SMS Layout Start


        smsRadio = (RadioButton) findViewById(R.id.chk_sms);
        planRadio = (RadioButton) findViewById(R.id.chk_plan);
        smsLayout = (LinearLayout) findViewById(R.id.cvsms);
        smsLayout.setVisibility(View.GONE);

        whatsappRadio = (RadioButton) findViewById(R.id.chk_whatsapp);
        whatsappLayout = (LinearLayout) findViewById(R.id.cvwhatsapp);
        whatsappLayout.setVisibility(View.GONE);

        planGroup=(RadioGroup)findViewById(R.id.r_group);

        noInternetLayout = (LinearLayout) findViewById(R.id.internet_not);
        noInternetLayout.setVisibility(View.GONE);
        retryButton = (Button) findViewById(R.id.btn_retry);


        planProgress = (ProgressBar) findViewById(R.id.pbar_plan);
        planProgress.setVisibility(View.GONE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOrgPlans(gymId);
            }
        });

        smsCountField=(EditText)findViewById(R.id.et_smscount);
        smsChooseButton=(Button)findViewById(R.id.smschoose);
        // Plans are the default choice, so the SMS and WhatsApp panels start hidden above.
        planRadio.setChecked(true);

        // The handler reads the three radio buttons rather than checkedId and shows exactly one
        // panel. For plans, it shows the list when online and the retry layout when offline, but
        // it does not reload the plans.
        planGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (smsRadio.isChecked()) {
                    smsLayout.setVisibility(View.VISIBLE);
                    whatsappLayout.setVisibility(View.GONE);
                    planList.setVisibility(View.GONE);
                    noInternetLayout.setVisibility(View.GONE);
                } else if (whatsappRadio.isChecked()) {
                    smsLayout.setVisibility(View.GONE);
                    whatsappLayout.setVisibility(View.VISIBLE);
                    planList.setVisibility(View.GONE);
                    noInternetLayout.setVisibility(View.GONE);
                } else if (planRadio.isChecked()) {
                    smsLayout.setVisibility(View.GONE);
                    whatsappLayout.setVisibility(View.GONE);
                    if (!isNetworkAvailable()) {
                        noInternetLayout.setVisibility(View.VISIBLE);
                    } else {
                        planList.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

         // whatsapp layout start
        whatsappGroup =(RadioGroup)findViewById(R.id.r_group_whatsapp);
        radioButton10k =(RadioButton)findViewById(R.id.rb_10k);
        radioButton25k =(RadioButton)findViewById(R.id.rb_25k);
        radioButton50k =(RadioButton)findViewById(R.id.rb_50k);
        radioButton100k =(RadioButton)findViewById(R.id.rb_100k);
        whatsappChooseButton =(Button)findViewById(R.id.whatsappchoose);

        // Checking the 10k option here happens before the listener is attached, so paymentPrice
        // and smsCount stay unset until the user changes the choice. The click handler fills in
        // the 799 / 10000 defaults for that case.
        radioButton10k.setChecked(true);
        whatsappChooseButton.setText("Pay Rs. 799");
        whatsappGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Fixed packs: 10000 messages cost 799, 25000 cost 1799, 50000 cost 2999 and
                // 100000 cost 3999. The button text, price and count are updated together.
                if(radioButton10k.isChecked()){
                    whatsappChooseButton.setText("Pay Rs. 799");
                    paymentPrice = "799";
                    smsCount="10000";
                } else if (radioButton25k.isChecked()) {
                    whatsappChooseButton.setText("Pay Rs. 1799");
                    paymentPrice = "1799";
                    smsCount="25000";
                } else if (radioButton50k.isChecked()) {
                    whatsappChooseButton.setText("Pay Rs. 2999");
                    paymentPrice = "2999";
                    smsCount="50000";
                } else if (radioButton100k.isChecked()) {
                    whatsappChooseButton.setText("Pay Rs. 3999");
                    paymentPrice = "3999";
                    smsCount="100000";
                }
            }
        });

        whatsappChooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The pack runs for a year: addDays(start, 365) counts the start day, so the end
                // date is 364 days later.
                String startDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault()).format(new Date());
                String endDate = addDays(startDate, 365);

                if (whatsappChooseButton.getText().toString().contains("Pay")) {
                    if(paymentPrice.equalsIgnoreCase("")){
                        paymentPrice="799";
                        smsCount="10000";
                    }

                    final ProgressDialog progressDialog = new ProgressDialog(Subscription.this);
                    progressDialog.setTitle("Please Wait...");
                    progressDialog.show();

                    Handler handler = new Handler();
                    final String finalStartDate = startDate;
                    final String finalEndDate = endDate;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // dismiss the progress dialog
                            progressDialog.dismiss();

                            // Putting the literal first keeps this check from throwing while
                            // planId is still null, which it is until a plan has been selected.
                            if(country.equalsIgnoreCase("India") || "trial".equalsIgnoreCase(planId)) {
                                Intent intent = new Intent(getBaseContext(), PaymentOption.class);
                                // The WhatsApp pack is sent as plan "mms". Its message count goes
                                // in both day fields, and the price is the pack price.
                                intent.putExtra("planId", "mms");
                                intent.putExtra("planType", "MMS");
                                intent.putExtra("planPrice", paymentPrice);
                                intent.putExtra("planDetails", "Free Support");
                                intent.putExtra("planDays", smsCount);
                                intent.putExtra("planShowDays", smsCount);
                                intent.putExtra("cDate", finalStartDate);
                                intent.putExtra("eDate", finalEndDate);
                                startActivity(intent);

                            }else {
                                AddStudent.showToast(Subscription.this, "Sorry! This service is not available now.", "e");
                            }
                        }
                    }, 1000L);
                }
            }
        });

        // Sets the SMS button once for any text already in the field, using the same rules as the
        // watcher below.
        if(!(smsCount=smsCountField.getText().toString().trim())
                .equals("")) {
            // Payment is offered only from 3000 messages up, at 0.18 each; for example, 3000 gives
            // "Pay Rs 540.0" because the product is a double. Below 3000 the button is hidden and
            // reads "Continue", so the click handler's "Pay" check never passes.
            if (Integer.parseInt(smsCount) >= 3000) {
                smsChooseButton.setVisibility(View.VISIBLE);
                smsChooseButton.setText("Pay Rs " + (Integer.parseInt(smsCount) * 0.18));
            } else {
                smsChooseButton.setText("Continue");
                smsChooseButton.setVisibility(View.GONE);
            }
        }else {

            smsChooseButton.setVisibility(View.GONE);
        }


        smsCountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed on every edit, so smsCount always holds the latest trimmed field text
                // while the SMS panel is in use.
                smsCount=smsCountField.getText().toString().trim();
                if(!smsCount
                        .equals("")) {
                    if (Integer.parseInt(smsCount) >= 3000) {
                        smsChooseButton.setVisibility(View.VISIBLE);
                        smsChooseButton.setText("Pay Rs " + (Integer.parseInt(smsCount) * 0.18));
                    } else {
                        smsChooseButton.setText("Continue");
                        smsChooseButton.setVisibility(View.GONE);
                    }
                }else {
                    smsChooseButton.setVisibility(View.GONE);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        smsChooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String startDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault()).format(new Date());
                String endDate = addDays(startDate, 365);

                if (smsChooseButton.getText().toString().contains("Pay")) {
                    // The price is recomputed from the current count rather than read from the
                    // button text; for example, 5000 gives "900.0".
                    paymentPrice=String.valueOf((Integer.parseInt(smsCount)*0.18));

                    final ProgressDialog progressDialog = new ProgressDialog(Subscription.this);
                    progressDialog.setTitle("Please Wait...");
                    progressDialog.show();

                    Handler handler = new Handler();
                    final String finalStartDate = startDate;
                    final String finalEndDate = endDate;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // dismiss the progress dialog
                            progressDialog.dismiss();

                            // Same country-or-trial rule as the WhatsApp pack; the SMS pack is
                            // sent as plan "sms" with the count as its days.
                            if(country.equalsIgnoreCase("India") || "trial".equalsIgnoreCase(planId)) {
                                Intent intent = new Intent(getBaseContext(), PaymentOption.class);
                                intent.putExtra("planId", "sms");
                                intent.putExtra("planType", "SMS");
                                intent.putExtra("planPrice", paymentPrice);
                                intent.putExtra("planDetails", "Free Support");
                                intent.putExtra("planDays", smsCount);
                                intent.putExtra("planShowDays", smsCount);
                                intent.putExtra("cDate", finalStartDate);
                                intent.putExtra("eDate", finalEndDate);
                                startActivity(intent);

                            }else {
                                AddStudent.showToast(Subscription.this, "Sorry! This service is not available now.", "e");
                            }
                        }
                    }, 1000L);
                }
            }
        });


        // Reads the subscription id cached by fetchSubscriptionData. The saved package card is
        // shown only when that id is none of "business", "starter" or "trial" and a package name
        // was saved earlier.
        SharedPreferences prefLimit = getSharedPreferences("selectedGym", MODE_PRIVATE);
        String eType = prefLimit.getString("user_Sub_ID", "");

        if (!eType.equalsIgnoreCase("business") && !eType.equalsIgnoreCase("starter") && !eType.equalsIgnoreCase("trial")) {
            SharedPreferences packageShare = getSharedPreferences("SelectedSubsPackage", MODE_PRIVATE);
            String pName = packageShare.getString("sName", "");
            if (!Objects.requireNonNull(pName).trim().isEmpty()) {
                showSavedPackage();
            }
        }

        // Plans are requested only when online; offline, the retry button calls loadOrgPlans
        // later.
        if (!isNetworkAvailable()) {
            noInternetLayout.setVisibility(View.VISIBLE);
        } else {
            noInternetLayout.setVisibility(View.GONE);
            loadOrgPlans(gymId);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The toolbar home item opens MainActivity with the same slide transition, and then the
     * default handling still runs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(getBaseContext(), MainActivity.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Also reached from the up arrow; it opens MainActivity and then returns the default
     * navigate-up result.
     */
    @Override
    public boolean onSupportNavigateUp() {
        startActivity(new Intent(getBaseContext(), MainActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        return super.onSupportNavigateUp();
    }


    @Override
    public void onSubscriptionSelected(String id, String type, String price, String mrp, String days, final String showDays, String details) {

        planId = "";
        planType = "";
        startDate = "";
        endDate = "";
        planPrice = "";
        planMrp = "";
        planDays = "";
        planDetails = "";
        planId = id;
        planType = type;
        planPrice = price;
        planMrp = mrp;
        planDays = days;
        planDetails = details;
        startDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault()).format(new Date());
        endDate = addDays(startDate, Integer.parseInt(days));

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please wait..");
        progressDialog.show();

        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // dismiss the progress dialog
                progressDialog.dismiss();

                // The choice is saved before the country check, so showSavedPackage can show it on
                // a later visit even when payment is not offered.
                SharedPreferences.Editor savePref = getSharedPreferences("SelectedSubsPackage", MODE_PRIVATE).edit();
                savePref.putString("sId", planId.trim());
                savePref.putString("sName", planType.trim());
                savePref.putString("sPrice", planPrice.trim());
                savePref.putString("sMPrice", planMrp.trim());
                savePref.putString("sPDays", planDays.trim());
                savePref.putString("sPShowDays", showDays);
                savePref.putString("sContent", planDetails.trim());
                savePref.apply();

                // PaymentOption opens only for Indian orgs or the trial plan; otherwise the dialog
                // simply closes, with no message.
                if(country.equalsIgnoreCase("India")  || planId.equalsIgnoreCase("trial")) {
                    Intent intent = new Intent(getBaseContext(), PaymentOption.class);
                    intent.putExtra("planId", planId);
                    intent.putExtra("planType", planType);
                    intent.putExtra("planPrice", planPrice);
                    intent.putExtra("planDetails", planDetails);
                    intent.putExtra("planDays", planDays);
                    intent.putExtra("planShowDays", showDays);
                    // The start and end dates sent here are the fields set when this selection was
                    // made, read when the runnable runs.
                    intent.putExtra("cDate", startDate);
                    intent.putExtra("eDate", endDate);
                    startActivity(intent);
                }
            }
        }, 1000L);
    }
}
