/*
 * Lists members' due amounts for the selected coaching centre and switches between gym and pt
 * plans through a radio group. onCreate reads the member id and coaching id from shared
 * preferences, wires the radio listener and makes the first load. Each loadDueAmount call resets
 * the list, posts muid, coaching_id and type, and on success builds a fresh DueAmtAdapter from the
 * parsed rows. Every request is tagged with this activity, so both a new load and onDestroy can
 * cancel whatever is still pending.
 */
package com.fenbevex.gocoaching.dueAmt.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.due.adapter.DueAmtAdapter;
import com.fenbevex.gocoaching.due.adapter.DueAmtItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageDueAmt extends AppCompatActivity {

    DueAmtAdapter adapter;
    List<DueAmtItem> items;
    String coachingId,memberId;
    ProgressDialog progressDialog;
    RecyclerView recyclerView;
    TextView notFoundView;
    RadioGroup radioGroup;
    RadioButton gymRadio;
    String planType="gym";
    /**
     * Requests from this queue are tagged with the activity, so cancelAll(ManageDueAmt.this) drops
     * only this screen's work.
     */
    private final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    /**
     * Both the list and the not-found text are hidden while a load runs, and items is replaced on
     * every call, so rows from the other plan never mix in.
     */
    private void loadDueAmount(String type){
        recyclerView.setVisibility(View.GONE);
        notFoundView.setVisibility(View.GONE);
        items = new ArrayList<>();
        progressDialog = new ProgressDialog(ManageDueAmt.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        // Call API
        Map<String, String> params = new HashMap<String, String>();
        params.put("muid", memberId);
        params.put("coaching_id", coachingId);
        // The comparison ignores case and sends "gym" for anything unrecognised. For example "PT"
        // is sent as "pt", while "" or "other" is sent as "gym".
        if (type.equalsIgnoreCase("gym")) {
            params.put("type", "gym");
        } else if (type.equalsIgnoreCase("pt")) {
            params.put("type", "pt");
        } else {
            params.put("type", "gym"); // Default fallback
        }

        JsonArrayRequest request = new JsonArrayRequest(
                "https://www.app-backend.example/api_v1/due_report.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        recyclerView.setVisibility(View.VISIBLE);
                        progressDialog.dismiss();

                        // Each array element becomes one DueAmtItem. If getString finds a key
                        // missing, it throws, that element is skipped without being added, and the
                        // loop moves on to the next element.
                        for (int i = 0; i < response.length(); i++) {
                            DueAmtItem item = new DueAmtItem();
                            try {
                                JSONObject deatils = response.getJSONObject(i);
                                item.setId(deatils.getString("id"));
                                item.setDate(deatils.getString("date"));
                                item.setImage(deatils.getString("image"));
                                item.setMemberName(deatils.getString("member_name"));
                                item.setMemberAddress(deatils.getString("member_address"));
                                item.setCellPhone(deatils.getString("cell_phone"));
                                item.setExpiryDate(deatils.getString("expiry_date"));
                                item.setAmount(deatils.getString("amount"));
                                item.setPaidAmount(deatils.getString("paid_amount"));
                                item.setGender(deatils.getString("gender"));

                                // The tax value comes from a plan-specific key: "tax" when type is
                                // gym, and "pt_tax" for any other type string.
                                if(type.equalsIgnoreCase("gym")){
                                    item.setTax(deatils.getString("tax"));
                                }else{
                                    item.setTax(deatils.getString("pt_tax"));
                                }
                                item.setDueAmount(deatils.getString("due_amount"));
                                items.add(item);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                            }
                        }

                        // Check if the list is empty
                        if (items.size() != 0) {

                            adapter = new DueAmtAdapter(ManageDueAmt.this, items);
                            recyclerView.setAdapter(adapter);

                        } else {
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // On any request failure the dialog is closed and the not-found text
                        // replaces the list.
                        progressDialog.dismiss();
                        recyclerView.setVisibility(View.GONE);
                        notFoundView.setVisibility(View.VISIBLE);
                    }
                },
                params);
        // Cancelling before adding means a slow response from an earlier plan cannot arrive after
        // a later switch and overwrite its list.
        requestQueue.get().cancelAll(ManageDueAmt.this);
        request.setTag(ManageDueAmt.this);
        requestQueue.get().add(request);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this,"");
        setContentView(R.layout.a_manage_due_amt);

        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setTitle(getString(R.string.hdr_due_amount));

        // Missing session values come back as "", and those empty strings are then sent as the
        // muid and coaching_id parameters.
        SharedPreferences sharedPreferences = getSharedPreferences("appSession", MODE_PRIVATE);
        SharedPreferences gymPrefs = getSharedPreferences("selectedGym", MODE_PRIVATE);

        String uid = sharedPreferences.getString("uid", "");
        memberId = sharedPreferences.getString("muid", "");
        String permissions = sharedPreferences.getString("permission", "");
        coachingId = gymPrefs.getString("gymId", "");

        RelativeLayout rl_main = findViewById(R.id.mainrl);
        notFoundView = findViewById(R.id.tv_notfound);

        Typeface josefintslbold = Typeface.createFromAsset(getAssets(), "fonts/montserratregular.otf");
        notFoundView.setTypeface(josefintslbold);
        notFoundView.setVisibility(View.GONE);

        radioGroup = findViewById(R.id.rg_plan_type);
        gymRadio = findViewById(R.id.rb_gym);
        RadioButton ptRadio = findViewById(R.id.rb_pt);
        // The gym radio is checked before the listener is attached, so this call does not trigger
        // a load; the first load is made explicitly below.
        gymRadio.setChecked(true);

        recyclerView = findViewById(R.id.rv_dueAmtRv);
        recyclerView.setNestedScrollingEnabled(false);
        // Use LinearLayoutManager for list view
        LinearLayoutManager layoutManager = new LinearLayoutManager( getBaseContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_gym) {
                    planType = "gym";
                    loadDueAmount("gym");
                } else if (checkedId == R.id.rb_pt) {
                    planType = "pt";
                    loadDueAmount("pt");
                }
            }
        });
        // planType starts as "gym", so the screen opens on gym dues, matching the pre-checked
        // radio.
        loadDueAmount(planType);

    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled before teardown so that their callbacks do not touch the
        // views or dialog of a destroyed activity.
        requestQueue.get().cancelAll(ManageDueAmt.this);
        super.onDestroy();
    }
}
