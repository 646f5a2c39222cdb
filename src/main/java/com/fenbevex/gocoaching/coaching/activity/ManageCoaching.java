/*
 * Lists the coaching organisations that belong to the session's muid and lets the user delete one
 * or go on to add a new one. onCreate reads muid from the "appSession" preferences, wires up the
 * views and calls loadCoachings. loadCoachings posts muid, turns each JSON row into a GymDetails
 * and hands the list to a new GymAdapter. The adapter calls back onGymDelete, which asks for
 * confirmation and then runs deleteCoaching; a successful delete reloads the whole list from the
 * server. All loading spinners share the progressDialog field, and every network call goes through
 * the queue obtained from requestQueue.
 */
package com.fenbevex.gocoaching.coaching.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;
import com.fenbevex.gocoaching.gym.manage.GymAdapter;
import com.fenbevex.gocoaching.gym.manage.GymDetails;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.student.activity.AddStudent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the adapter's OnGymDeleteListener, so delete taps on a row arrive in onGymDelete.
 */
public class ManageCoaching extends AppCompatActivity implements GymAdapter.OnGymDeleteListener {

    RecyclerView organizationList;
    /**
     * Replaced by a new list at the start of each load, so rows from an earlier load never linger
     * after a delete.
     */
    List<GymDetails> organizations;
    GymAdapter adapter;

    /**
     * Session owner id, read once in onCreate and sent with every list and delete request.
     */
    String muid;
    LinearLayout addGymLayout;
    TextView addGymText;
    /**
     * Shared by every spinner in this screen. Each request or menu action replaces it with a new
     * dialog, and the callback dismisses whichever dialog the field holds at that moment.
     */
    ProgressDialog progressDialog;
    private final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    //remove coaching
    private void deleteCoaching(final String lid) {
        // Loading Effect
        progressDialog = new ProgressDialog(this);
        // Shows a spinner, posts the delete and shows the server's "msg" as a toast. A success
        // reply or an unparsable reply reloads the list, while a network error only shows the
        // failure toast.
        progressDialog.setTitle("Deleting...");
        progressDialog.show();

        // edit_org.php receives type=delete, the coaching id and the
        // session muid.
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.edu-portal.example/api_v1/edit_org.php", new Response.Listener<String>() {
            @Override

            public void onResponse(String s) {

                progressDialog.dismiss();
                JSONObject obj = new JsonHolder(s).parseJson();
                try {
                    // The server sends "error" as the text "false" on success, so the test
                    // compares against that string rather than a boolean.
                    if (obj.getString("error").equals("false")) {
                        final String msg = obj.getString("msg");
                        AddStudent.showToast(ManageCoaching.this, msg, "s");
                        // Reloading asks the server again instead of removing the row locally, so
                        // the list matches what the server kept.
                        loadCoachings();
                    } else {
                        final String msg = obj.getString("msg");
                        AddStudent.showToast(ManageCoaching.this, msg, "e");
                    }

                } catch (JSONException e) {
                    // Reached when the reply lacks "error" or "msg". The list is reloaded because
                    // the delete may still have taken effect on the server.
                    progressDialog.dismiss();
                    e.printStackTrace();
                    AddStudent.showToast(ManageCoaching.this, "Delete failed", "e");
                    loadCoachings();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();
                AddStudent.showToast(ManageCoaching.this, "Delete failed", "e");
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                // Sent as form fields in the POST body; lid is the row id that the adapter passed
                // to onGymDelete.
                Map<String, String> params = new HashMap<>();
                params.put("type", "delete");
                params.put("id", lid);
                params.put("muid", muid);

                return params;
            }
        };

        requestQueue.get().add(request);
    }

    //load all coachings
    private void loadCoachings() {

        // Hidden at the start of each load so that it shows only if this load fails.
        addGymLayout.setVisibility(View.GONE);

        organizations = new ArrayList<>();
        // Loading Effect
        progressDialog = new ProgressDialog(ManageCoaching.this);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();

        Map<String, String> param = new HashMap<>();
        param.put("muid", muid);

        // The helper request takes the muid map as its parameters and returns the reply as a
        // JSONArray of coaching rows.
        JsonArrayRequest leadsArrayRequest = new JsonArrayRequest("https://www.edu-portal.example/api_v1/view_org.php", new Response.Listener<JSONArray>() {

            public void onResponse(JSONArray response) {

                // Dismissing Effect
                progressDialog.dismiss();

                // An empty array still leaves an empty list set on the adapter; the add-coaching
                // prompt appears only on a request error.
                for (int i = 0; i < response.length(); i++) {
                    GymDetails details = new GymDetails();
                    try {

                        JSONObject jsonObject = response.getJSONObject(i);
                        // An empty "date" leaves GymDate unset. Otherwise only the text before the
                        // first space is kept, so a date followed by a time keeps just the date.
                        // expiry_date is cut the same way below.
                        if (!jsonObject.getString("date").equals("")) {
                            details.setGymDate(jsonObject.getString("date").split(" ")[0]);
                        }
                        details.setSubExpire(jsonObject.getString("expiry_date").split(" ")[0]);
                        // Capitalises the first letter, so "basic" becomes "Basic". The empty
                        // check is needed because substring(0, 1) on an empty string throws.
                        if (!jsonObject.getString("sub_pro_id").equals("")) {
                            details.setSubProId(jsonObject.getString("sub_pro_id").substring(0, 1).toUpperCase() + jsonObject.getString("sub_pro_id").substring(1));
                        }else {
                            details.setSubProId(jsonObject.getString("sub_pro_id"));
                        }
                        // Each setter receives the JSON field named beside it. The pairing is set
                        // only by this list, so changing a key here changes what the adapter reads
                        // through that setter.
                        details.setGymId(jsonObject.getString("id"));
                        details.setMuid(jsonObject.getString("muid"));
                        details.setGymName(jsonObject.getString("name"));
                        details.setLatitude(jsonObject.getString("logo"));
                        details.setStreet(jsonObject.getString("address"));
                        details.setArea(jsonObject.getString("address2"));
                        details.setCity(jsonObject.getString("city"));
                        details.setState(jsonObject.getString("state"));
                        details.setMemberCount(jsonObject.getString("email"));
                        details.setImageUrl(jsonObject.getString("phone"));
                        details.setLogoUrl(jsonObject.getString("country"));
                        details.setDescription(jsonObject.getString("currency"));
                        details.setPhone(jsonObject.getString("website"));
                        details.setEmail(jsonObject.getString("gst_no"));
                        details.setPinCode(jsonObject.getString("owner_contact"));
                        details.setOwnerName(jsonObject.getString("auto_msg"));
                        details.setPaymentStatus(jsonObject.getString("status"));
                        details.setWebsite(jsonObject.getString("org_type"));
                        details.setRating(jsonObject.getString("youtube_id"));


                    } catch (JSONException e) {
                        // A row that fails part-way is still added below, holding only the fields
                        // set before the failing key.
                        e.printStackTrace();
                    }
                    // Adding organisation to the list
                    organizations.add(details);
                }

                // Show the list
                adapter = new GymAdapter(ManageCoaching.this, organizations, ManageCoaching.this);
                // A new adapter is built on each load rather than the old one being updated,
                // because organizations now refers to a fresh list.
                organizationList.setAdapter(adapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //Dismissing Effect
                progressDialog.dismiss();

                // Any request failure swaps the list for the add-coaching prompt.
                addGymLayout.setVisibility(View.VISIBLE);
                organizationList.setVisibility(View.GONE);

                //reset SharedPreferences
                SharedPreferences sharedPreferences = getSharedPreferences("selectedGym", Context.MODE_PRIVATE);
                // Clearing "selectedGym" drops the stored gymId and the other selection entries,
                // so screens that read it no longer find a selected coaching after a failed load.
                SharedPreferences.Editor ob_editor = sharedPreferences.edit();
                ob_editor.clear();
                ob_editor.apply();
            }
        }, param);

        requestQueue.get().add(leadsArrayRequest);

    }

    @Override
    public void onGymDelete(String gymId, String gymName, int position) {
        // The dialog cannot be cancelled, so it closes only through YES or NO. NO does nothing,
        // and YES passes the row's id to deleteCoaching; position is not used.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirm");
        builder.setMessage("Do You want to delete '" + gymName + "' ?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                deleteCoaching(gymId);
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onBackPressed() {

        // Back opens MainActivity instead of finishing this screen.
        startActivity(new Intent(ManageCoaching.this, MainActivity.class));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ThemeUtils.applyTheme(this, "");

        setContentView(R.layout.a_manage_gym);


        // Access the Action Bar.
        ActionBar actionBar;

        // Initilise the ToolBar.
        actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setTitle("Manage Coaching");

        // getSharedPreferences
        SharedPreferences sharedPreferences = getSharedPreferences("appSession", Context.MODE_PRIVATE);
        // uid, permission and gymId are read here, but only muid is kept for later use.
        String uid = sharedPreferences.getString("uid", "");
        muid = sharedPreferences.getString("muid", "");
        String permission = sharedPreferences.getString("permission", "");

        // getSharedPreferences
        SharedPreferences obSharedPreferences = getSharedPreferences("selectedGym", Context.MODE_PRIVATE);
        String gymId = obSharedPreferences.getString("gymId", "");

        // The views must be found before loadCoachings runs, because it changes addGymLayout.
        addGymLayout = findViewById(R.id.lladdgym);
        addGymLayout.setVisibility(View.GONE);
        addGymText = findViewById(R.id.tv_addGym);

        // Recycler View
        organizationList = findViewById(R.id.rv_manageGymRv);
        organizationList.setNestedScrollingEnabled(false);
        // Rows stack vertically, and nested scrolling is turned off above.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        organizationList.setLayoutManager(linearLayoutManager);

        // Load coachings
        loadCoachings();

        addGymText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the prompt opens AddCoaching at once, without the delay used by the menu
                // item.
                Intent i = new Intent(ManageCoaching.this, AddCoaching.class);
                startActivity(i);
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        this.getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow returns to this activity's declared parent.
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;
            case R.id.menu_adduser:
                // The add item shows a spinner for one second before it opens AddCoaching. The
                // posted Runnable dismisses the dialog held in progressDialog when it runs.
                progressDialog = new ProgressDialog(ManageCoaching.this);
                progressDialog.setMessage("Please Wait...");
                progressDialog.show();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        progressDialog.dismiss();
                        Intent i = new Intent(getBaseContext(), AddCoaching.class);
                        startActivity(i);
                    }
                }, 1000);

                break;
        }
        // Returns true for every item, including items that match neither case.
        return true;
    }

}
