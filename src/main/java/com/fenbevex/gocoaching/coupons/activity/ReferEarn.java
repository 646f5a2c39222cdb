/*
 * Shows the signed-in user's reward points, their own referral code and any code they applied,
 * lets them share their code, and guides them through claiming points for reviews and a video.
 * onCreate reads the "appSession" preferences and calls loadUserPoints. That request fills
 * pointsDetails, pointSources and memberPointsTotal and chains into fetchPointValue, which passes
 * a rupee rate and usage percent to showPointsValue. showHowToEarnSheet copies pointSources into
 * the "claimSp" preferences and shows each earning route as Success, pending or Claim; tapping
 * Claim or pending opens showClaimReviewDialog, which leads to openWhatsAppClaim (marking the
 * route pending) or to claimReward. Closing the dialog after a successful claim relaunches the
 * activity, so the whole load chain runs again.
 */
package com.fenbevex.gocoaching.coupons.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.helper.ApiEndpoints;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.student.activity.AddStudent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferEarn extends AppCompatActivity {

    /**
     * View references, bound once in onCreate; every request callback writes into them, so
     * requests must only start after onCreate has bound them.
     */
    TextView nameText, pointsRsText, usageText, appliedCodeText, selfCodeText, howToEarnText, shareText;
    ProgressBar progressBar;
    LinearLayout mainLayout, notFoundLayout, appliedCodeLayout;
    Button retryButton;
    /**
     * Taken from the "uid" session preference, or "" if that key is missing; sent as "u_id" by
     * claimReward and as "user_id" by loadUserPoints.
     */
    String userId;
    ImageView pointsIcon;

    ProgressDialog progressDialog;
    /**
     * Both lists are index-aligned: pointSources keeps the raw get_from code and pointsDetails the
     * display line for the same entry. They stay null until the first successful load, which is
     * why showHowToEarnSheet and the points icon handler check for null.
     */
    List<String> pointSources, pointsDetails;
    List<Integer> memberReviewPoints;
    /**
     * Sum of all "mem_rvw" point entries. It starts at 0 with the activity, and loadUserPoints
     * adds to it without clearing it first. showHowToEarnSheet compares it against 250.
     */
    int memberPointsTotal = 0;
    /**
     * Holds whichever bottom sheet was created most recently, by showPointsDetails or
     * showHowToEarnSheet; click handlers read this field at click time.
     */
    BottomSheetDialog bottomSheet;
    /**
     * Built during field initialisation with this activity; all three requests go through its
     * get() queue.
     */
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar up arrow through onBackPressed, which finishes the activity.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Posts a points claim for "video" (100 points, type video), "admin" (50, adm_rvw) or "member"
     * (25, mem_rvw); any other section sends only u_id. A modal progress dialog covers the call
     * and is dismissed in both callbacks.
     */
    private void claimReward(String section) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST,
                "https://api.example/api_v1/reward_point.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        progressDialog.dismiss();
                        JSONObject jsonObject = new JsonHolder(s).parseJson();
                        try {
                            // The server's "error" field is compared as the text "false", not as a
                            // boolean.
                            if (jsonObject.getString("error").equals("false")) {
                                // Clearing ptMemberRv to "" sends the member route back to Claim
                                // after the reload, because showHowToEarnSheet writes "yes" only
                                // once memberPointsTotal reaches 250. Member reviews can therefore
                                // be claimed again and again, for example ten claims of 25 each
                                // before the route shows Success.
                                if (section.equalsIgnoreCase("member")) {
                                    SharedPreferences.Editor editor = getSharedPreferences("claimSp", MODE_PRIVATE).edit();
                                    editor.putString("ptMemberRv", "");
                                    editor.apply();
                                    editor.commit();
                                }

                                Dialog mDialog;
                                mDialog = new Dialog(ReferEarn.this);
                                mDialog.setContentView(R.layout.dialog_pts_success);
                                // The dialog cannot be cancelled, so the close icon is the only
                                // way out, and that icon always restarts the screen.
                                mDialog.setCancelable(false);

                                TextView msgTv = mDialog.findViewById(R.id.tv_msg);
                                ImageView closeIv = mDialog.findViewById(R.id.iv_close);

                                msgTv.setText(jsonObject.getString("msg"));

                                closeIv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mDialog.dismiss();
                                        // Finishing and then starting the activity with its own
                                        // intent rebuilds the screen, so loadUserPoints fetches
                                        // the new points entry.
                                        finish();
                                        startActivity(getIntent());
                                    }
                                });

                                mDialog.show();
                                // The window size is set after show(), making the dialog full
                                // width with height fitted to its content.
                                mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                            } else {
                                // A server-side rejection shows the server's error_msg; the "e"
                                // flag is passed the same way as in the network error case.
                                AddStudent.showToast(ReferEarn.this, jsonObject.getString("error_msg"), "e");
                            }

                        } catch (JSONException e) {
                            // A malformed success body is only logged; the progress dialog is
                            // already gone, so the user sees nothing more.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                AddStudent.showToast(ReferEarn.this, "Log Not Available! Try Again", "e");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("u_id", userId);
                // Each section value maps to a fixed points amount and type code.
                if (section.equalsIgnoreCase("video")) {
                    map.put("points", "100");
                    map.put("type", "video");
                } else if (section.equalsIgnoreCase("admin")) {
                    map.put("points", "50");
                    map.put("type", "adm_rvw");
                } else if (section.equalsIgnoreCase("member")) {
                    map.put("points", "25");
                    map.put("type", "mem_rvw");
                }

                return map;
            }
        };

        // A 50 s timeout. retry() rethrows the error, so Volley stops after the first failed
        // attempt whatever getCurrentRetryCount reports.
        request.setRetryPolicy(new RetryPolicy() {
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
        requestQueue.get().add(request);
    }

    /**
     * Lists each pointsDetails line in a new bottom sheet. The only caller, the points icon,
     * checks first that the list is not null or empty.
     */
    private void showPointsDetails() {
        View sheetView = getLayoutInflater().inflate(R.layout.popup_pt_details,
                null);
        ListView listView = sheetView.findViewById(R.id.pts_list);

        ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.item_ptlist, R.id.tv_pts, pointsDetails);
        listView.setAdapter(arrayAdapter);
        sheetView.findViewById(R.id.button_close).setOnClickListener(view -> {
            bottomSheet.dismiss();
        });
        sheetView.findViewById(R.id.button_ok).setOnClickListener(view -> {
            bottomSheet.dismiss();

        });

        bottomSheet = new BottomSheetDialog(this);
        bottomSheet.setContentView(sheetView);
        bottomSheet.show();
    }

    /**
     * A claimStatus of "no" asks the user to send proof (buttons Later / Send); any other value
     * asks whether the proof was sent (Send Again / Yes). Any section other than "video", meaning
     * admin or member here, gets the review and screenshot wording. The button handlers act on
     * their own labels, so the texts set here also decide what each button does.
     */
    private void showClaimReviewDialog(String section, String claimStatus, BottomSheetDialog sheet) {

        Dialog mDialog = new Dialog(this);
        mDialog.setContentView(R.layout.dialog_claimreview);
        mDialog.setCancelable(false);

        ImageView msgIv = mDialog.findViewById(R.id.img);
        TextView headerTv = mDialog.findViewById(R.id.header);
        TextView msgTv = mDialog.findViewById(R.id.header1);
        Button cancleBtn = mDialog.findViewById(R.id.btn_cancle);
        Button okBtn = mDialog.findViewById(R.id.btn_ok);

        if (claimStatus.equalsIgnoreCase("no")) {

            if (section.equalsIgnoreCase("video")) {
                msgIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_video));
                headerTv.setText("Have You Made Video??");
                msgTv.setText("If you have made a testimonial video then you can claim your points by sending us the video on our whats app number.");
                cancleBtn.setText("Later");
                okBtn.setText("Send");
            } else {
                msgIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));
                headerTv.setText("Have You Reviewed??");
                msgTv.setText("If you have reviewed on Google play store then you can claim your points by sending us a screenshot on our whats app number.");
                cancleBtn.setText("Later");
                okBtn.setText("Send");
            }

        } else {

            if (section.equalsIgnoreCase("video")) {
                msgIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_video));
                headerTv.setText("Video Sent on WhatsApp??");
                msgTv.setText("If you have sent us your video on whatsapp, you will get your points instantly by clicking YES, If video found wrong, your points will be deducted again.");
                cancleBtn.setText("Send Again");
                okBtn.setText("Yes");
            } else {
                msgIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));
                headerTv.setText("Screenshot Sent??");
                msgTv.setText("If you have sent us screenshot on whatsapp, you will get your points instantly by clicking YES, If screenshot/image found wrong, your points will be deducted again.");
                cancleBtn.setText("Send Again");
                okBtn.setText("Yes");
            }
        }

        // The font is loaded from assets each time the dialog opens.
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/montserratregular.otf");
        headerTv.setTypeface(custom_font);
        msgTv.setTypeface(custom_font);
        cancleBtn.setTypeface(custom_font);
        okBtn.setTypeface(custom_font);

        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // "Later" only closes the dialog. "Send Again" also closes the sheet and reopens
                // the chat, which writes pending again.
                if (cancleBtn.getText().toString().trim().equalsIgnoreCase("Send Again")) {
                    sheet.dismiss();
                    openWhatsAppClaim(section);
                }
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both choices close the dialog and the sheet passed in. "Yes" calls claimReward,
                // and "Send" opens the chat and marks the route pending.
                mDialog.dismiss();
                sheet.dismiss();
                if (okBtn.getText().toString().trim().equalsIgnoreCase("Yes")) {
                    claimReward(section);
                }
                if (okBtn.getText().toString().trim().equalsIgnoreCase("Send")) {
                    openWhatsAppClaim(section);
                }

            }
        });

        mDialog.show();
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @SuppressLint("SetTextI18n")
    private void showHowToEarnSheet() {
        View sheetView = getLayoutInflater().inflate(R.layout.bottomsheet_howtoearn,
                null);

        TextView adminTv = sheetView.findViewById(R.id.tv_rv_admin);
        TextView memberTv = sheetView.findViewById(R.id.tv_rv_member);
        TextView videoTv = sheetView.findViewById(R.id.tv_rv_video);
        TextView referTv = sheetView.findViewById(R.id.tv_rv_five);
        TextView planTv = sheetView.findViewById(R.id.tv_rv_subs);
        TextView registerTv = sheetView.findViewById(R.id.tv_rv_register);

        ImageView iv1 = sheetView.findViewById(R.id.iv_register);
        ImageView iv2 = sheetView.findViewById(R.id.iv_admin);
        ImageView iv3 = sheetView.findViewById(R.id.iv_member);
        ImageView iv4 = sheetView.findViewById(R.id.iv_video);
        ImageView iv5 = sheetView.findViewById(R.id.iv_five);
        ImageView iv6 = sheetView.findViewById(R.id.iv_subs);

        // Writes a route into claimSp only as "yes" and never clears it here. A "pending" set by
        // openWhatsAppClaim therefore lasts until the server lists that source.
        SharedPreferences.Editor editor = getSharedPreferences("claimSp", MODE_PRIVATE).edit();
        if (pointSources != null) {
            for (int i = 0; i < pointSources.size(); i++) {
                if (pointSources.get(i).equalsIgnoreCase("self")) {
                    editor.putString("ptRegister", "yes");
                }
                if (pointSources.get(i).equalsIgnoreCase("adm_rvw")) {
                    editor.putString("ptAdminRv", "yes");
                }
                if (pointSources.get(i).equalsIgnoreCase("mem_rvw")) {
                    // The member route counts as done only at a total of 250 or more: nine entries
                    // of 25 make 225 and leave the stored value alone, ten make 250 and write
                    // "yes".
                    if (memberPointsTotal >= 250) {
                        editor.putString("ptMemberRv", "yes");
                    }
                }
                if (pointSources.get(i).equalsIgnoreCase("video")) {
                    editor.putString("ptVideo", "yes");
                }
                if (pointSources.get(i).equalsIgnoreCase("ref")) {
                    editor.putString("ptRefer", "yes");
                }
                if (pointSources.get(i).equalsIgnoreCase("buy")) {
                    editor.putString("ptPlan", "yes");
                }
            }
        }
        editor.apply();
        editor.commit();

        // A key that was never written reads as "", which falls through to Claim or blank below.
        SharedPreferences claimSp = getSharedPreferences("claimSp", MODE_PRIVATE);
        String regStatus = claimSp.getString("ptRegister", "");
        String adminStatus = claimSp.getString("ptAdminRv", "");
        String memberStatus = claimSp.getString("ptMemberRv", "");
        String videoStatus = claimSp.getString("ptVideo", "");
        String referStatus = claimSp.getString("ptRefer", "");
        String planStatus = claimSp.getString("ptPlan", "");

        // Success rows turn green and start blinking; anything else shows blank text on a red
        // circle.
        if (regStatus.equalsIgnoreCase("yes")) {
            registerTv.setText("Success");
            registerTv.setTextColor(getResources().getColor(R.color.Green));
            iv1.setBackground(getResources().getDrawable(R.drawable.circlebg_green));
            blinkText(registerTv);
        } else {
            registerTv.setText("");
            registerTv.setTextColor(getResources().getColor(R.color.Sky));
            iv1.setBackground(getResources().getDrawable(R.drawable.circlebg_red));
        }

        // "pending" is matched ignoring case and shows in yellow. Any other value, including "",
        // shows Claim.
        if (adminStatus.equalsIgnoreCase("yes")) {
            adminTv.setText("Success");
            adminTv.setTextColor(getResources().getColor(R.color.Green));
            iv2.setBackground(getResources().getDrawable(R.drawable.circlebg_green));
            blinkText(adminTv);
        } else if (adminStatus.equalsIgnoreCase("pending")) {
            adminTv.setText("pending");
            adminTv.setTextColor(getResources().getColor(R.color.yellow));
            iv2.setBackground(getResources().getDrawable(R.drawable.circlebg_pending));
        } else {
            adminTv.setText("Claim");
            adminTv.setTextColor(getResources().getColor(R.color.Sky));
            iv2.setBackground(getResources().getDrawable(R.drawable.circlebg_red));
        }

        if (memberStatus.equalsIgnoreCase("yes")) {
            memberTv.setText("Success");
            memberTv.setTextColor(getResources().getColor(R.color.Green));
            iv3.setBackground(getResources().getDrawable(R.drawable.circlebg_green));
            blinkText(memberTv);
        } else if (memberStatus.equalsIgnoreCase("pending")) {
            memberTv.setText("pending");
            memberTv.setTextColor(getResources().getColor(R.color.yellow));
            iv3.setBackground(getResources().getDrawable(R.drawable.circlebg_pending));
        } else {
            memberTv.setText("Claim");
            memberTv.setTextColor(getResources().getColor(R.color.Sky));
            iv3.setBackground(getResources().getDrawable(R.drawable.circlebg_red));
        }

        if (videoStatus.equalsIgnoreCase("yes")) {
            videoTv.setText("Success");
            videoTv.setTextColor(getResources().getColor(R.color.Green));
            iv4.setBackground(getResources().getDrawable(R.drawable.circlebg_green));
            blinkText(videoTv);
        } else if (videoStatus.equalsIgnoreCase("pending")) {
            videoTv.setText("pending");
            videoTv.setTextColor(getResources().getColor(R.color.yellow));
            iv4.setBackground(getResources().getDrawable(R.drawable.circlebg_pending));
        } else {
            videoTv.setText("Claim");
            videoTv.setTextColor(getResources().getColor(R.color.Sky));
            iv4.setBackground(getResources().getDrawable(R.drawable.circlebg_red));
        }

        if (referStatus.equalsIgnoreCase("yes")) {
            referTv.setText("Success");
            referTv.setTextColor(getResources().getColor(R.color.Green));
            iv5.setBackground(getResources().getDrawable(R.drawable.circlebg_green));
            blinkText(referTv);
        } else {
            referTv.setText("");
            referTv.setTextColor(getResources().getColor(R.color.Sky));
            iv5.setBackground(getResources().getDrawable(R.drawable.circlebg_red));
        }

        if (planStatus.equalsIgnoreCase("yes")) {
            planTv.setText("Success");
            planTv.setTextColor(getResources().getColor(R.color.Green));
            iv6.setBackground(getResources().getDrawable(R.drawable.circlebg_green));
            blinkText(planTv);
        } else {
            planTv.setText("");
            planTv.setTextColor(getResources().getColor(R.color.Sky));
            iv6.setBackground(getResources().getDrawable(R.drawable.circlebg_red));
        }


        adminTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adminTv.getText().toString().trim().equalsIgnoreCase("Claim"))
                    showClaimReviewDialog("admin", "no", bottomSheet);
                if (adminTv.getText().toString().trim().equalsIgnoreCase("Pending"))
                    showClaimReviewDialog("admin", "yes", bottomSheet);
            }
        });

        memberTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (memberTv.getText().toString().trim().equalsIgnoreCase("Claim"))
                    showClaimReviewDialog("member", "no", bottomSheet);
                if (memberTv.getText().toString().trim().equalsIgnoreCase("Pending"))
                    showClaimReviewDialog("member", "yes", bottomSheet);
            }
        });

        videoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoTv.getText().toString().trim().equalsIgnoreCase("Claim"))
                    showClaimReviewDialog("video", "no", bottomSheet);
                if (videoTv.getText().toString().trim().equalsIgnoreCase("Pending"))
                    showClaimReviewDialog("video", "yes", bottomSheet);
            }
        });

        sheetView.findViewById(R.id.button_close).setOnClickListener(view -> {
            bottomSheet.dismiss();
        });
        sheetView.findViewById(R.id.button_ok).setOnClickListener(view -> {
            bottomSheet.dismiss();
        });

        // The sheet is created after the listeners are attached, but before any click can happen,
        // so the field those listeners read is already set.
        bottomSheet = new BottomSheetDialog(this);
        bottomSheet.setContentView(sheetView);
        bottomSheet.show();

    }

    /**
     * Keeps the loading state up, posts the app_id to referralUrl and reads point_val and
     * point_usage. Every failure path (server error flag, bad JSON, network error) falls back to
     * rate "1" and usage "20", so the main layout always comes back.
     */
    private void fetchPointValue(String points) {
        mainLayout.setVisibility(View.GONE);
        notFoundLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);

        StringRequest request = new StringRequest(Request.Method.POST,
                ApiEndpoints.referralUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        JSONObject jsonObject = new JsonHolder(s).parseJson();
                        try {
                            if (jsonObject.getString("error").equals("false")) {
                                mainLayout.setVisibility(View.VISIBLE);
                                notFoundLayout.setVisibility(View.GONE);

                                // Both values are passed on as text; showPointsValue parses
                                // point_val with Double.parseDouble, so it must be numeric.
                                String pointval = jsonObject.getString("point_val");
                                String pointUse = jsonObject.getString("point_usage");

                                showPointsValue(points, pointval, pointUse);
                            } else {
                                mainLayout.setVisibility(View.VISIBLE);
                                notFoundLayout.setVisibility(View.GONE);
                                showPointsValue(points, "1", "20");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mainLayout.setVisibility(View.VISIBLE);
                            notFoundLayout.setVisibility(View.GONE);
                            showPointsValue(points, "1", "20");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mainLayout.setVisibility(View.VISIBLE);
                notFoundLayout.setVisibility(View.GONE);
                showPointsValue(points, "1", "20");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("app_id", "YOUR_APP_ID");
                return map;
            }
        };

        // retry() returns without throwing, so Volley tries again after each retryable failure
        // such as a timeout, with no limit, allowing 50 s per attempt.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError volleyError) {
            }
        });
        requestQueue.get().add(request);
    }

    /**
     * Shows the loading state and posts user_id. Then it fills the referral code, the applied code
     * and the point lists from each returned object, and starts fetchPointValue for the total.
     */
    private void loadUserPoints() {
        mainLayout.setVisibility(View.GONE);
        notFoundLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);

        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);

        JsonArrayRequest postRequest = new JsonArrayRequest("https://api.example/api_v1/user_points.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // The whole fill repeats for every array element. With several elements,
                        // the last one's code and lists remain, and fetchPointValue runs once per
                        // element.
                        for (int m = 0; m < response.length(); m++) {

                            try {
                                JSONObject object = response.getJSONObject(m);

                                // org.json returns a JSON null as the text "null", so that text or
                                // an empty value is treated as 0 points.
                                String points = object.getString("total_points");

                                if (points == null || points.isEmpty() || points.equalsIgnoreCase("null")) {
                                    // fetchPointValue starts before the rest of this element is
                                    // parsed, and it will later make the main layout visible.
                                    fetchPointValue("0");
                                } else {
                                    fetchPointValue(points);
                                }

                                String selfCode = object.getString("referral_code");
                                // Replaces the cached code from the session with the server's
                                // referral_code.
                                selfCodeText.setText(selfCode);

                                // An empty value or the text "null" hides the applied code row;
                                // otherwise the row shows the code.
                                if (object.getString("use_code").isEmpty() || object.get("use_code") == null || object.getString("use_code").equalsIgnoreCase("null")) {
                                    appliedCodeLayout.setVisibility(View.GONE);
                                } else {
                                    appliedCodeLayout.setVisibility(View.VISIBLE);
                                    appliedCodeText.setText(object.getString("use_code"));
                                }

                                // New lists replace the old ones, so the point lists never mix
                                // entries from an earlier load.
                                pointsDetails = new ArrayList<>();
                                pointSources = new ArrayList<>();
                                memberReviewPoints = new ArrayList<>();
                                JSONArray detailsArray = object.getJSONArray("points_details");
                                for (int i = 0; i < detailsArray.length(); i++) {
                                    JSONObject object1 = detailsArray.getJSONObject(i);
                                    try {
                                        String pointSource = "";
                                        // An unknown get_from leaves pointSource empty, giving a
                                        // line such as "10 Points for ".
                                        if (object1.getString("get_from").equalsIgnoreCase("self")) {
                                            pointSource = "Self Registration";
                                        } else if (object1.getString("get_from").equalsIgnoreCase("ref")) {
                                            pointSource = "Reference";
                                        } else if (object1.getString("get_from").equalsIgnoreCase("buy")) {
                                            pointSource = "Plan Purchased";
                                        } else if (object1.getString("get_from").equalsIgnoreCase("adm_rvw")) {
                                            pointSource = "Admin Review";
                                        } else if (object1.getString("get_from").equalsIgnoreCase("video")) {
                                            pointSource = "Testimonial Video";
                                        } else if (object1.getString("get_from").equalsIgnoreCase("mem_rvw")) {
                                            pointSource = "Member Review";
                                            // Member review points must be integer text, because
                                            // Integer.parseInt is used here and only JSONException
                                            // is caught.
                                            memberReviewPoints.add(Integer.parseInt(object1.getString("points")));
                                        }

                                        // For example, get_from "mem_rvw" with points "25" gives
                                        // "25 Points for Member Review".
                                        pointsDetails.add(object1.getString("points") + " Points for " + pointSource);
                                        // The raw code is stored at the same index as its display
                                        // line.
                                        pointSources.add(object1.getString("get_from"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Adds each member entry to the running total: entries of 25 and
                                // 25 add 50.
                                if (memberReviewPoints.size() != 0) {
                                    for (int j = 0; j < memberReviewPoints.size(); j++) {
                                        memberPointsTotal = memberPointsTotal + memberReviewPoints.get(j);
                                    }
                                }

                            } catch (JSONException e) {
                                // A field missing from this element switches the screen to the
                                // retry state.
                                e.printStackTrace();
                                mainLayout.setVisibility(View.GONE);
                                notFoundLayout.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                retryButton.setVisibility(View.VISIBLE);
                            }
                        }
                        // An empty array counts as no data and shows the retry button.
                        if (response.length() == 0) {
                            mainLayout.setVisibility(View.GONE);
                            notFoundLayout.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            retryButton.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure also shows the retry button.
                        mainLayout.setVisibility(View.GONE);
                        notFoundLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        retryButton.setVisibility(View.VISIBLE);
                    }
                }, params);
        // A 500 s timeout. retry() rethrows, so only one attempt is made.
        postRequest.setRetryPolicy(new RetryPolicy() {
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
        requestQueue.get().add(postRequest);
    }

    /**
     * Opens a chat with the support number from R.string.contact_support1 in the com.whatsapp
     * package. If that package is absent, it shows a notice and opens the store listing. In both
     * cases the section's route is marked "pending".
     */
    private void openWhatsAppClaim(String section) {
        if (isWhatsAppInstalled()) {

            Intent sendIntent = new Intent("android.intent.action.MAIN");
            // ACTION_VIEW replaces the MAIN action set in the constructor, and the package
            // restriction makes only com.whatsapp handle the chat link.
            sendIntent.setAction(Intent.ACTION_VIEW);
            sendIntent.setPackage("com.whatsapp");
            sendIntent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + getString(R.string.contact_support1)));
            startActivity(sendIntent);
        } else {

            AddStudent.showToast(ReferEarn.this, "WhatsApp not Installed", "i");

            Uri uri = Uri.parse("market://details?id=com.whatsapp");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

        // "pending" is written as soon as the chat opens, whether or not anything was sent. The
        // next time the sheet opens, a tap leads to the Yes confirmation.
        SharedPreferences.Editor editor = getSharedPreferences("claimSp", MODE_PRIVATE).edit();
        if (section.equalsIgnoreCase("admin")) {
            editor.putString("ptAdminRv", "pending");
        }
        if (section.equalsIgnoreCase("member")) {
            editor.putString("ptMemberRv", "pending");
        }
        if (section.equalsIgnoreCase("video")) {
            editor.putString("ptVideo", "pending");
        }

        editor.apply();
        editor.commit();
    }

    /**
     * Bolds the text, then loops two alpha animations between 1.0 and 0.1 without end: each waits
     * 400 ms and fades for 200 ms, so one out-and-in cycle lasts 1200 ms. Each animation's end
     * listener starts the other one.
     */
    private void blinkText(TextView tv) {
        tv.setTypeface(null, Typeface.BOLD);
        final Animation fadeIn = new AlphaAnimation(.10f, 1.0f);
        fadeIn.setDuration(200);
        fadeIn.setStartOffset(400);

        final Animation fadeOut = new AlphaAnimation(1.0f, .10f);
        fadeOut.setDuration(200);
        fadeOut.setStartOffset(400);

        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tv.startAnimation(fadeOut);
            }
        });

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tv.startAnimation(fadeIn);
            }
        });
        // The loop begins with the fade-out.
        tv.startAnimation(fadeOut);
    }

    @SuppressLint("SetTextI18n")
    private void showPointsValue(String points, String pointValue, String use) {
        usageText.setText("You can redeem " + use + "% of the actual amount while subscribing to our plans and get discounts.");
        pointsRsText.setText(points + " Points" + " (" + Double.parseDouble(points) * Double.parseDouble(pointValue) + " Rs)");
    }

    private boolean isWhatsAppInstalled() {
        PackageManager packageManager = getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, and
            // that case returns false.
            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView, so the inflated views use it.
        ThemeUtils.applyTheme(ReferEarn.this, "");

        setContentView(R.layout.a_refer_earn);

        ActionBar actionBar = getSupportActionBar();
        // The applied theme must provide an action bar, because the result is used without a null
        // check.
        actionBar.setTitle("Refer & Earn");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // Session values default to "" when missing, so an unknown user sends an empty id.
        SharedPreferences pref = getSharedPreferences("appSession", Context.MODE_PRIVATE);
        userId = pref.getString("uid", "");
        String username = pref.getString("name", "");
        String refCode = pref.getString("selfCode", "");

        progressBar = findViewById(R.id.pbar);
        mainLayout = findViewById(R.id.llmain);
        notFoundLayout = findViewById(R.id.llnotfound);
        appliedCodeLayout = findViewById(R.id.ll_appliedcp);
        nameText = findViewById(R.id.tv_name);
        pointsRsText = findViewById(R.id.tv_pts_rs);
        usageText = findViewById(R.id.tv_ptsuse);
        appliedCodeText = findViewById(R.id.tv_cpapplied);
        selfCodeText = findViewById(R.id.tv_selfcode);
        howToEarnText = findViewById(R.id.tv_howtoearn);
        shareText = findViewById(R.id.tv_share);
        retryButton = findViewById(R.id.btn_tryagn);
        pointsIcon = findViewById(R.id.action_points);

        // HOUR_OF_DAY runs 0 to 23, so exactly one greeting applies: 0–11 morning, 12–15
        // afternoon, 16–20 evening, 21–23 night. For example, 15:59 gives afternoon and 16:00
        // gives evening.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        if (hour >= 0 && hour < 12) {
            nameText.setText("Good Morning, " + username);
        } else if (hour >= 12 && hour < 16) {
            nameText.setText("Good Afternoon, " + username);
        } else if (hour >= 16 && hour < 21) {
            nameText.setText("Good Evening, " + username);
        } else if (hour >= 21 && hour < 24) {
            nameText.setText("Good Night, " + username);
        }

        // The cached code shows at once; loadUserPoints replaces it with the server value.
        selfCodeText.setText(refCode);
        loadUserPoints();

        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                // Builds the share message from the code currently displayed and a store link made
                // from this app's package name.
                String sAux = "\nHey install the Tutor Desk -Best Coaching Management application and register with my Referral Code *" + selfCodeText.getText() + "*. We both get 100 points. \n https://play.google.com/store/apps/details?id=" + getPackageName();
                sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(sendIntent, "Refer using"));
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUserPoints();
            }
        });

        howToEarnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHowToEarnSheet();
            }
        });

        pointsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pointsDetails is null before the first successful load and empty if the server
                // lists no entries; both cases show the error toast.
                if (pointsDetails == null || pointsDetails.size() == 0) {
                    AddStudent.showToast(ReferEarn.this, "Log Not Available! Try Again", "e");
                } else {
                    showPointsDetails();
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        // Home finishes the activity. "menu_howrefer" opens the sheet only while the retry button
        // is not shown, that is, when the screen is not in its failed state.
        if (itemId != android.R.id.home) {
            if (itemId == R.id.menu_howrefer) {
                if (!retryButton.isShown()) {
                    showHowToEarnSheet();
                }
            }
        } else {
            finish();
        }
        // Every item is reported as handled, including unknown ids.
        return true;
    }

}
