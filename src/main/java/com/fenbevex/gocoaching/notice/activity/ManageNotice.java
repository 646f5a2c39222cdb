/*
 * Lists the notices for the selected coaching id by posting type "view" to notice.php and showing
 * each returned object through NoticeAdapter. It also deletes a notice once the user confirms.
 * loadNotices runs from onCreate and again after each delete reply that succeeds or cannot be
 * parsed, building a new list and adapter each time. The adapter calls back onDelete with a Notice
 * whose title holds the server id, which deleteNotice then posts with type "delete". The add item
 * is shown only for a permission string containing ",1".
 */
package com.fenbevex.gocoaching.notice.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.notice.adapter.Notice;
import com.fenbevex.gocoaching.notice.adapter.NoticeAdapter;
import com.fenbevex.gocoaching.student.activity.AddStudent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageNotice extends AppCompatActivity implements NoticeAdapter.OnDeleteListener {

    RecyclerView noticeList;
    ProgressDialog progressDialog;
    List<Notice> notices;
    NoticeAdapter noticeAdapter;
    /**
     * Read from "appSession" in onCreate, before the menu is built; onCreateOptionsMenu calls
     * contains on it.
     */
    String permission;
    String gymId;
    String muid;
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    /**
     * Sends only the id and type "delete", with no coaching id or muid.
     */
    private void deleteNotice(final String noticeId) {


        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();

        Request<String> request = new StringRequest(Request.Method.POST, "https://www.tutorhub.example/api_v1/notice.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                JSONObject object = new JsonHolder(response).parseJson();
                try {


                    // Success is the string "false" under "error"; the list is then fetched again
                    // so the deleted notice disappears.
                    if (object.getString("error").equals("false")) {
                        String successMsg = object.getString("msg");
                        AddStudent.showToast(ManageNotice.this, successMsg, "s");
                        loadNotices();

                    } else {
                        // A failed delete reads its text from "error_msg", not "msg", and leaves
                        // the list as it is.
                        String errorMsg = object.getString("error_msg");
                        AddStudent.showToast(ManageNotice.this, errorMsg, "e");
                    }

                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    AddStudent.showToast(ManageNotice.this, "Delete failed", "e");
                    // An unparsable reply still triggers a reload, so the list shows the server's
                    // actual state.
                    loadNotices();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AddStudent.showToast(ManageNotice.this, "Delete failed", "e");
            }
        }
        ) {
            @Override

            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("id", noticeId);
                params.put("type", "delete");

                return params;

            }
        };
        // The first failure goes straight to the error listener with no retry; each attempt has a
        // 50000 ms timeout.
        request.setRetryPolicy(new RetryPolicy() {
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
        });

        requestQueue.get().add(request);

    }

    /**
     * Sends muid, coaching_id and type "view", then replaces the adapter with one built from the
     * returned array.
     */
    private void loadNotices() {

        // show the list again
        noticeList.setVisibility(View.VISIBLE);

        // A fresh list on every call, so a reload replaces the old rows instead of adding to them.
        notices = new ArrayList<>();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();

        Map<String, String> params = new HashMap<String, String>();

        params.put("muid", muid);
        params.put("coaching_id", gymId);

        //add type add or edit or delete
        params.put("type", "view");

        Request<JSONArray> request = new JsonArrayRequest("https://www.tutorhub.example/api_v1/notice.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Each array element becomes one Notice, in server order.
                for (int i = 0; i < response.length(); i++) {
                    Notice notice = new Notice();
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        String noticeId = jsonObject.getString("id");


                        // The server id goes into the title field; onDelete and
                        // AddNotice.fillEditForm both read it back as the id.
                        notice.setTitle(noticeId);
                        notice.setEndDate(jsonObject.getString("end_date"));
                        notice.setStartDate(jsonObject.getString("start_date"));
                        notice.setMessage(jsonObject.getString("notice"));
                        notice.setAudience(jsonObject.getString("view_to"));

                        // when loading successful then set progressDialog dismiss
                        progressDialog.dismiss();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }

                    // add notice to the list
                    notices.add(notice);

                }

                // This dismiss also covers an empty array, where the loop body never runs.
                progressDialog.dismiss();

                // The activity passes itself as the delete listener, so a delete tap in a row
                // reaches onDelete.
                noticeAdapter = new NoticeAdapter(ManageNotice.this, notices, ManageNotice.this);
                noticeList.setAdapter(noticeAdapter);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Any request error hides the list and is reported as "No Data Found".
                noticeList.setVisibility(View.GONE);
                AddStudent.showToast(ManageNotice.this, "No Data Found", "e");

            }
        }, params);

        // Same no-retry policy as the other requests, but with a 500000 ms timeout.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }
        });

        requestQueue.get().add(request);


    }

    /**
     * Asks for confirmation in a dialog that cannot be dismissed by tapping outside; only Yes
     * sends the delete.
     */
    @Override
    public void onDelete(final Notice notice) {
        final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
        dlgAlert.setTitle(this.getString(R.string.confirm));
        dlgAlert.setMessage(R.string.msg_dou_want_to_delete);
        dlgAlert.setPositiveButton(this.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteNotice(notice.getTitle());
            }
        });
        dlgAlert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dlgAlert.setCancelable(false);
        dlgAlert.show();
    }

    /**
     * Opens MainActivity and finishes this screen, instead of returning to whatever screen is
     * below.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(ManageNotice.this, MainActivity.class));
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this,"");
        setContentView(R.layout.a_manage_notice);


        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.hdr_manage_notice);

        SharedPreferences pref = getSharedPreferences("appSession", Context.MODE_PRIVATE);
        pref.getString("uid", "");
        muid = pref.getString("muid", "");
        permission = pref.getString("permission", "");

        SharedPreferences shPref = getSharedPreferences("selectedGym", MODE_PRIVATE);
        gymId = shPref.getString("gymId", "");

        noticeList = findViewById(R.id.rv_manageNotice);
        //solve nested scroll problem
        noticeList.setNestedScrollingEnabled(false);
        // A vertical, non-reversed list, so the notices appear top to bottom in array order.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getBaseContext(), RecyclerView.VERTICAL, false);
        noticeList.setLayoutManager(mLayoutManager);


        // The first load runs once the list view and its layout manager are set, because
        // loadNotices makes the list visible and sets its adapter.
        loadNotices();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The add item appears only when the permission string grants something (a ",1" flag).
        // Returning true still shows the menu with nothing in it.
        if (permission.contains(",1")) {
            inflater.inflate(R.menu.menu_add_item, menu);
        } else {
            return true;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Every item returns true, including ids that match no case.
        switch (item.getItemId()) {

            case R.id.menu_addItem:
                // No "notice_value" extra is sent, so AddNotice opens in add mode. This screen is
                // not finished, though AddNotice's back button starts a new ManageNotice.
                Intent nextScreen = new Intent(getBaseContext(), AddNotice.class);
                startActivity(nextScreen);
                break;
            case android.R.id.home:
                // navigate up to the parent activity
                NavUtils.navigateUpFromSameTask(ManageNotice.this);


        }

        return true;
    }

}
