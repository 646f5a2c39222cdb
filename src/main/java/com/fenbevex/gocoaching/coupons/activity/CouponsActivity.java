/*
 * Shows the coupons the server offers for a purchase and turns a chosen coupon into a discount
 * that is handed back to the calling screen. onCreate reads the purchase amount and coupon kind
 * from the intent, then loadCoupons fills the list. The user either taps a row, which reaches
 * onApply through CouponAdapter, or types a code, which applyCoupon checks with the server. Both
 * paths run the same discount rules against amount and, when the coupon fits, finish with
 * RESULT_OK and a "code,discount" string in the "result" extra. The fields amount, couponType and
 * today are set in onCreate and are read later by the request callbacks.
 */
package com.fenbevex.gocoaching.coupons.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.coupon.Coupon;
import com.fenbevex.gocoaching.coupon.CouponAdapter;
import com.fenbevex.gocoaching.helper.ApiEndpoints;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.student.activity.AddStudent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the CouponAdapter listener so taps in the list call onApply. The
 * progressDialog field is replaced by each request method, and that method's callbacks dismiss
 * whatever the field holds when they run.
 */
public class CouponsActivity extends AppCompatActivity implements CouponAdapter.CouponListener {
    RecyclerView couponsRecycler;
    CouponAdapter adapter;
    List<Coupon> coupons;
    ProgressDialog progressDialog;
    TextView applyView;
    EditText codeInput;
    /**
     * today is the device date as yyyy-MM-dd. amount and couponType start empty and keep that
     * value when the intent has no extras.
     */
    String today, amount = "", couponType = "";
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    /**
     * Parses both dates with yyyy-MM-dd and returns true when the expiry falls on or before the
     * current date, so a coupon whose expiry equals today already counts as expired. If either
     * string fails to parse, the exception is logged and false is returned, so the coupon is
     * treated as still valid.
     */
    private boolean isExpired(String expDate, String currentDate) {
        boolean decision = false;
        String dateFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Date Date1 = null;
        try {
            Date1 = sdf.parse(expDate);
            Date Date2 = sdf.parse(currentDate);
            if (Date1.before(Date2) || Date1.equals(Date2)) {
                decision = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return decision;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppThemeMaterialComponents);
        setContentView(R.layout.a_coupans);
        getSupportActionBar().setTitle("Available Coupons");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        SharedPreferences spHotelSession = getSharedPreferences("appSession", 0);
        String userId = spHotelSession.getString("uid", "");
        String muid = spHotelSession.getString("muid", "");
        String permission = spHotelSession.getString("permission", "");

        SharedPreferences spSelectedGym = getSharedPreferences("selectedGym", 0);
        String gymId = spSelectedGym.getString("gymId", "");

        // Uses the same yyyy-MM-dd pattern that isExpired parses, so the server's expiry_date and
        // this value compare as calendar dates.
        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        today = df.format(c);

        // amount must end up as a numeric string, because the discount rules parse it with
        // Double.parseDouble, which throws on null or on the empty default.
        if (getIntent().getExtras() != null) {
            Intent intent = getIntent();
            amount = intent.getStringExtra("finalAmt");
            couponType = intent.getStringExtra("ctype");
        }
        LinearLayout layout = findViewById(R.id.mainll);

        applyView = findViewById(R.id.tv_apply);
        codeInput = findViewById(R.id.et_ccode);
        couponsRecycler = findViewById(R.id.rv_coupans);
        couponsRecycler.setNestedScrollingEnabled(false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        couponsRecycler.setLayoutManager(linearLayoutManager);

        // Runs after couponType is read, since the list request sends it, and after the recycler
        // has its layout manager.
        loadCoupons();
        applyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is trimmed and checked before any request, so blank input never reaches
                // the server.
                if (codeInput.getText().toString().trim().equals("")) {
                    AddStudent.showToast(CouponsActivity.this, "Please enter code", "e");
                } else {
                    applyCoupon(codeInput.getText().toString().trim());
                }


            }
        });
    }

    /**
     * Posts the typed code and couponType to couponUrl. When the reply has error "false", it reads
     * type, value, upto and expiry_date. An expired coupon opens a dialog and the screen stays
     * open. A valid one goes through the same discount rules as onApply. Any other reply shows the
     * server's msg in a dialog.
     */
    private void applyCoupon(String code) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait..");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ApiEndpoints.couponUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        // A missing key makes getString throw; the catch below only logs it, so
                        // nothing is shown and the screen stays open.
                        JSONObject jObj = new JsonHolder(response).parseJson();
                        try {
                            if (jObj.getString("error").equals("false")) {
                                boolean expiry = false;
                                String code = jObj.getString("code");
                                String type = jObj.getString("type");
                                String value = jObj.getString("value");
                                String maxAmount = jObj.getString("upto");
                                String eDate = jObj.getString("expiry_date");
                                // An empty expiry_date skips the date check, so such a coupon
                                // never counts as expired.
                                if (!eDate.equals("")) {
                                    expiry = isExpired(eDate, today);
                                }
                                if (expiry) {
                                    new AlertDialog.Builder(CouponsActivity.this)
                                            .setTitle("Coupon Expired")
                                            .setMessage("Sorry! This Coupon has been expired.")
                                            .setPositiveButton("Try Another", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            })
                                            .setNegativeButton("", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            })
                                            .setCancelable(false)
                                            .show();
                                } else {
                                    double discountAmount = 0;
                                    // An empty upto becomes "0" so the parses below do not throw.
                                    if (maxAmount.equals("")) maxAmount = "0";
                                    if (type.equalsIgnoreCase("percentage")) {
                                        // Worked example: amount 1000 and value 10 give 100. With
                                        // upto 150, 150 > 100 returns "code,100". With upto 50,
                                        // the cap wins and "code,50" is returned.
                                        discountAmount = ((Double.parseDouble(amount) * Double.valueOf(value)) / 100);
                                        // The coupon is refused when the discount exceeds the
                                        // amount or when upto is larger than the amount.
                                        if (discountAmount > Double.parseDouble(amount) || Double.parseDouble(maxAmount) > Double.parseDouble(amount)) {
                                            AddStudent.showToast(CouponsActivity.this, "Sorry! Coupon Not Applicable", "i");
                                        } else {
                                            // an upper limit of 0 means the coupon has no limit
                                            if (Double.valueOf(maxAmount) > discountAmount || Double.valueOf(maxAmount) == 0) {
                                                Intent intent = new Intent();
                                                // The int cast drops the fraction, so a discount of
                                                // 99.9 is returned as 99.
                                                intent.putExtra("result", code + "," + (int) discountAmount);
                                                setResult(Activity.RESULT_OK, intent);
                                                finish();
                                            } else {
                                                Intent intent = new Intent();
                                                // The cap's fraction is truncated, so "50.5"
                                                // returns 50.
                                                intent.putExtra("result", code + "," + (int) Double.parseDouble(maxAmount));
                                                setResult(Activity.RESULT_OK, intent);
                                                finish();
                                            }

                                        }
                                    } else {
                                        // Flat coupons use value as the discount itself. Example:
                                        // amount 1000, value 200 and an empty upto (now 0) pass
                                        // both checks; 0 > 200 is false, so "code,200" is
                                        // returned.
                                        if (Double.parseDouble(value) > Double.parseDouble(amount) || Double.parseDouble(maxAmount) > Double.parseDouble(amount)) {
                                            AddStudent.showToast(CouponsActivity.this, "Sorry! Coupon Not Applicable, Try Another", "i");
                                        } else {
                                            // When upto is larger than value, upto is returned as
                                            // the discount. Both strings are passed exactly as
                                            // received, with no int cast.
                                            if (Double.valueOf(maxAmount) > Double.valueOf(value)) {
                                                Intent intent = new Intent();
                                                intent.putExtra("result", code + "," + maxAmount);
                                                setResult(Activity.RESULT_OK, intent);
                                                finish();
                                            } else {
                                                Intent intent = new Intent();
                                                intent.putExtra("result", code + "," + value);
                                                setResult(Activity.RESULT_OK, intent);
                                                finish();
                                            }
                                        }
                                    }
                                }
                            } else {
                                String errorMsg = jObj.getString("msg");

                                new AlertDialog.Builder(CouponsActivity.this)
                                        .setTitle("Sorry!")
                                        .setMessage(errorMsg)
                                        .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                        .setNegativeButton("", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .setCancelable(false)
                                        .show();

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server failures only close the dialog. No message is shown
                        // and the screen stays open.
                        progressDialog.dismiss();
                    }

                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("code", code);
                params.put("apply", couponType);
                return params;
            }

        };
        // Because retry rethrows the error, Volley makes no second attempt. Each request waits up
        // to 50000 ms for a reply.
        RetryPolicy policy = new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }
        };
        stringRequest.setRetryPolicy(policy);
        requestQueue.get().add(stringRequest);
    }

    /**
     * Fetches the coupons for couponType and builds a fresh list and CouponAdapter on each
     * success. On error the list is hidden and a toast is shown.
     */
    private void loadCoupons() {
        couponsRecycler.setVisibility(View.VISIBLE);
        coupons = new ArrayList<>();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        String urlML = ApiEndpoints.couponUrl;
        Map<String, String> parameters = new HashMap<>();
        // The map carries the app name and couponType and is passed to JsonArrayRequest as its
        // last argument.
        parameters.put("app", "GoCoaching");
        parameters.put("apply", couponType);


        JsonArrayRequest request = new JsonArrayRequest(urlML, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                progressDialog.dismiss();

                // Each array entry becomes one Coupon. If a key is missing, the exception is
                // logged and the partly filled Coupon is still added, so the list keeps one row
                // per entry.
                for (int i = 0; i < response.length(); i++) {
                    Coupon data = new Coupon();
                    try {
                        JSONObject entry = response.getJSONObject(i);
                        data.setCouponId(entry.getString("id"));
                        data.setTitle(entry.getString("name"));
                        data.setCode(entry.getString("code"));
                        data.setDescription(entry.getString("description"));
                        data.setType(entry.getString("type"));
                        data.setAmount(entry.getString("value"));
                        // Server keys map to setters as written here: max_user to remarks,
                        // start_date to footer, force_close to status, upto to link and applied to
                        // notes.
                        data.setRemarks(entry.getString("max_user"));
                        data.setFooter(entry.getString("start_date"));
                        data.setExpiry(entry.getString("expiry_date"));
                        data.setStatus(entry.getString("force_close"));
                        data.setLink(entry.getString("upto"));
                        data.setNotes(entry.getString("applied"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    coupons.add(data);
                }
                // Passing the activity as the listener routes row taps to onApply.
                adapter = new CouponAdapter(coupons, CouponsActivity.this);
                couponsRecycler.setAdapter(adapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                couponsRecycler.setVisibility(View.GONE);
                AddStudent.showToast(CouponsActivity.this, "No Coupons Found, Try Again", "e");
            }

        }, parameters);
        requestQueue.get().add(request);
    }

    @Override
    public void onApply(String id, String code, String type, String value, String maxAmount) {
        double discountAmount = 0;
        // As in applyCoupon, an empty maxAmount becomes "0", and in the percentage branch 0 means
        // no cap.
        if (maxAmount.equals("")) maxAmount = "0";
        if (type.equalsIgnoreCase("percentage")) {
            discountAmount = ((Double.parseDouble(amount) * Double.valueOf(value)) / 100);
            if (discountAmount > Double.parseDouble(amount) || Double.parseDouble(maxAmount) > Double.parseDouble(amount)) {
                AddStudent.showToast(CouponsActivity.this, "Sorry! Coupon Not Applicable", "e");
            } else {
                if (Double.valueOf(maxAmount) > discountAmount || Double.valueOf(maxAmount) == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("result", code + "," + (int) discountAmount);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("result", code + "," + (int) Double.parseDouble(maxAmount));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        } else {
            if (Double.parseDouble(value) > Double.parseDouble(amount) || Double.parseDouble(maxAmount) > Double.parseDouble(amount)) {
                AddStudent.showToast(CouponsActivity.this, "Sorry! Coupon Not Applicable, Try Another", "e");
            } else {
                if (Double.valueOf(maxAmount) > Double.valueOf(value)) {
                    Intent intent = new Intent();
                    intent.putExtra("result", code + "," + maxAmount);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("result", code + "," + value);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
