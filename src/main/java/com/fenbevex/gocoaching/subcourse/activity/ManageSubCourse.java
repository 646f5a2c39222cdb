/*
 * Lists the selected coaching's sub courses and lets the user open the add screen or delete an
 * entry. onCreate reads the session, the permission string and the coaching id from shared
 * preferences, sets up a vertical RecyclerView and calls loadSubCourses. loadSubCourses rebuilds
 * the list and the adapter from the server reply. The adapter reports delete taps through
 * onDelete, which asks for confirmation before deleteSubCourse posts the request and, on success,
 * reloads the list. The add menu item appears only when the parsed permission allows it.
 */
package com.fenbevex.gocoaching.subcourse.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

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

import com.google.android.material.snackbar.Snackbar;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.subcoursemgmt.SubCourseAdapter;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.student.activity.AddStudent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageSubCourse extends AppCompatActivity implements SubCourseAdapter.OnSubCourseActionListener {

    SubCourseAdapter adapter;
    RecyclerView recyclerView;
    List<com.fenbevex.gocoaching.subcoursemgmt.SubCourse> subCourses;
    ProgressDialog progressDialog;
    /**
     * menuPermission stays null unless the stored permission string has exactly 11 "~"-separated
     * parts. While it is null, onCreateOptionsMenu inflates no add item.
     */
    String muid, permission, logBy, menuPermission, coachingId;
    LinearLayout mainLayout;

    @Override
    public void onBackPressed() {
        // Starts MainActivity anew and finishes this screen, rather than returning to whatever
        // launched it.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Built at construction with this activity. Both requests made here are added to the queue
     * returned by get().
     */
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this, "");
        setContentView(R.layout.a_manage_scourse);
        getSupportActionBar().setTitle("Manage Sub Course");

        mainLayout = findViewById(R.id.mainll);
        SharedPreferences sharedPreferences = getSharedPreferences("appSession", MODE_PRIVATE);
        logBy = sharedPreferences.getString("uid", "");
        muid = sharedPreferences.getString("muid", "");
        permission = sharedPreferences.getString("permission", "");
        // For example, a string with 11 "~" parts whose fifth part is "0,1" gives menuPermission
        // "0,1", and its second comma field is what the menu check reads. A string with 10 or 12
        // parts leaves menuPermission null.
        String[] splitMenuPermissionAll = permission.split("~");
        if (splitMenuPermissionAll.length == 11) {
            menuPermission = splitMenuPermissionAll[4];
        }
        sharedPreferences = getSharedPreferences("selectedGym", MODE_PRIVATE);
        coachingId = sharedPreferences.getString("gymId", "");
        recyclerView = findViewById(R.id.rv_managePlan);
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        loadSubCourses();


    }

    /**
     * Hides the list and starts a new subCourses list before the request, so each call replaces
     * what was shown. It runs from onCreate and again after a delete.
     */
    private void loadSubCourses() {
        recyclerView.setVisibility(View.GONE);
        subCourses = new ArrayList<>();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        Map<String, String> dataSet = new HashMap<>();
        dataSet.put("muid", muid);
        dataSet.put("coaching_id", coachingId);
        dataSet.put("type", "view");
        Request<JSONArray> jsonArrayRequest = new JsonArrayRequest("https://www.tutorapp.example/api_v1/sub_course.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Each row becomes a SubCourse holding its id, both names and the parent course id
                // as code. A row whose fields fail to read is still added, holding only the fields
                // set before the failure.
                recyclerView.setVisibility(View.VISIBLE);
                for (int i = 0; i < response.length(); i++) {
                    com.fenbevex.gocoaching.subcoursemgmt.SubCourse subCourse = new com.fenbevex.gocoaching.subcoursemgmt.SubCourse();
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        subCourse.setId(jsonObject.getString("id"));
                        subCourse.setCourseName(jsonObject.getString("course_name"));
                        subCourse.setSubCourseName(jsonObject.getString("sub_course"));
                        subCourse.setCode(jsonObject.getString("course_id"));
                        // The first row dismisses the dialog, whether it parses or not. Later
                        // dismiss calls on the same dialog change nothing.
                        progressDialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                    subCourses.add(subCourse);
                }
                // A new adapter is built on each load with this activity as its action listener,
                // and that is how onDelete is reached.
                adapter = new SubCourseAdapter(getBaseContext(), subCourses, ManageSubCourse.this);
                recyclerView.setAdapter(adapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any request failure hides the list and shows a "No Data found" toast instead of
                // an empty list.
                progressDialog.dismiss();
                recyclerView.setVisibility(View.GONE);
                AddStudent.showToast(ManageSubCourse.this, "No Data found", "e");
            }
        }, dataSet);
        // No retry: retry rethrows the error, and each attempt may take up to 50000 ms.
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }
        });
        requestQueue.get().add(jsonArrayRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the menu even when nothing was inflated. The check below needs at
        // least two comma fields in menuPermission.
        MenuInflater inflater = getMenuInflater();
        // The add action is shown only when the sub-course permission flag allows it
        if (menuPermission != null && menuPermission.split(",")[1].trim().equalsIgnoreCase("1")) {
            inflater.inflate(R.menu.menu_add_item, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_addItem:
                // Shows a wait dialog for 1000 ms and then opens AddSubCourse. This screen is not
                // finished, so it remains under the new one.
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Please wait...");
                progressDialog.show();
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Intent intent = new Intent(getBaseContext(), AddSubCourse.class);
                                startActivity(intent);
                            }
                        }, 1000
                );
                return true;
            case android.R.id.home:
                // Up navigation to the parent activity of this screen.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                // Every other item is reported as handled, with no action taken.
                return true;
        }
    }

    @Override
    public void onDelete(final String id, String name) {
        // Called by the adapter with a row's id and name. The dialog can't be cancelled, so the
        // user must pick Yes or No, and only Yes sends the delete.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.confirm));
        builder.setMessage(getString(R.string.msg_dou_want_to_delete) + " " + name + "' ?");

        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteSubCourse(id);
            }
        });

        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Posts a delete for the given id. No retry policy is set here, so Volley's default policy
     * applies, unlike the other requests on these screens.
     */
    private void deleteSubCourse(final String id) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.deleting));
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "https://www.tutorapp.example/api_v1/sub_course.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JsonHolder jsonHolder = new JsonHolder(response);
                        JSONObject jsonObject = jsonHolder.parseJson();
                        try {
                            // On success the server's "msg" is shown and the whole list is fetched
                            // again rather than the row being removed locally. Any other "error"
                            // value shows "error_msg" and leaves the list unchanged.
                            if (jsonObject.getString("error").equals("false")) {
                                AddStudent.showToast(ManageSubCourse.this, jsonObject.getString("msg"), "s");
                                loadSubCourses();
                            } else {
                                String msg = jsonObject.getString("error_msg");
                                Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            // A reply missing the expected keys still triggers a reload, so the
                            // list is redrawn from the server.
                            progressDialog.dismiss();
                            e.printStackTrace();
                            AddStudent.showToast(ManageSubCourse.this, "Delete failed", "e");
                            loadSubCourses();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure leaves the list as it is, with no reload.
                        progressDialog.dismiss();
                        AddStudent.showToast(ManageSubCourse.this, "Delete failed", "e");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "delete");
                params.put("id", id);
                params.put("muid", muid);
                params.put("log_by", logBy);
                params.put("coaching_id", coachingId);

                return params;
            }

        };

        requestQueue.get().add(stringRequest);

    }
}
