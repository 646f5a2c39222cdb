/*
 * Shows the courses of the selected coaching centre in a list and lets the user delete a course or
 * open the add screen. onCreate reads the session ids, the permission string and the selected gym
 * id from shared preferences, then calls loadCourses, which posts a "view" request and builds a
 * new adapter from the returned JSON array. The adapter calls back onAction, which asks for
 * confirmation before deleteCourse runs. A successful delete calls loadCourses again, so the list
 * is rebuilt from the server.
 */
package com.fenbevex.gocoaching.course.activity;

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
import com.fenbevex.gocoaching.course.adapter.Course;
import com.fenbevex.gocoaching.course.adapter.CourseAdapter;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;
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

public class CourseManagment extends AppCompatActivity implements CourseAdapter.CourseListener {
    /**
     * uid is sent as log_by and muid as muid in every request; both are empty strings when the
     * session lacks them.
     */
    String uid,muid;
    ProgressDialog progressDialog;
    RecyclerView courseRecyclerView;
    LinearLayout mainLayout;
    /**
     * Set only when the permission string has exactly 11 "~" fields; it stays null otherwise, and
     * then no add item is shown.
     */
    String addPermission;
    String permission,gymId;
    /**
     * Replaced with a new list on each load, so the adapter is never handed a list from an earlier
     * load.
     */
    List<Course> courses;
    CourseAdapter adapter;
    private final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    /**
     * Posts a delete for the given course id. On success it shows the server message and reloads.
     * A reply with error set to anything else shows a snackbar. A parse failure shows a toast and
     * reloads anyway. A network error only shows a toast, with no reload.
     */
    private void deleteCourse(final String id) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Deleting...");
        progressDialog.show();

        StringRequest v = new StringRequest(Request.Method.POST, "https://www.tutorapp.example/api_v1/course.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String encodedResponse) {

                progressDialog.dismiss();

                 JSONObject js = new JsonHolder(encodedResponse).parseJson();
                try {
                    // getString coerces the value to text, so both the string "false" and a JSON
                    // boolean false count as success.
                    if (js.getString("error").equals("false")) {
                        AddStudent.showToast(CourseManagment.this, js.getString("msg"), "s");
                        loadCourses();
                    } else {
                        String msg = js.getString("msg");
                        Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG).show();

                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    AddStudent.showToast(CourseManagment.this, "Delete failed", "e");
                    loadCourses();

                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();
                AddStudent.showToast(CourseManagment.this, "Delete failed", "e");

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("type", "delete");
                map.put("id", id);
                map.put("muid", muid);
                map.put("log_by", uid);
                map.put("coaching_id",gymId);
                return map;
            }
        };

        requestQueue.get().add(v);
    }

    /**
     * Hides the list and shows a progress dialog while the request runs. The list becomes visible
     * again only when a response arrives.
     */
    private void loadCourses(){
        courseRecyclerView.setVisibility(View.GONE);

        courses = new ArrayList<>();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();

        String url = "https://www.tutorapp.example/api_v1/course.php";
        Map<String, String> params = new HashMap<>();
        params.put("muid", muid);
        params.put("coaching_id",gymId);
        params.put("type", "view");
        Request<JSONArray> jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                courseRecyclerView.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
                // Each element becomes one Course. For example, if three objects arrive and the
                // second lacks "course", three entries are still added, and the second keeps only
                // its id.
                for (int i = 0; i < response.length(); i++) {
                    Course course = new Course();
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        course.setCourseId(jsonObject.getString("id"));
                        course.setCourseName(jsonObject.getString("course"));
                        progressDialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                    // Runs outside the try, so entries that failed to parse are still added.
                    courses.add(course);
                }
                // A new adapter is created on each load rather than the old one being refreshed;
                // this activity is passed as the listener for delete actions.
                adapter = new CourseAdapter(CourseManagment.this,courses,CourseManagment.this);
                courseRecyclerView.setAdapter(adapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Any failure, including a timeout, leaves the list hidden and reports it as no
                // data.
                courseRecyclerView.setVisibility(View.GONE);
                AddStudent.showToast(CourseManagment.this,"No Data Found","e");
            }
        }, params);

        // The timeout is 50000 ms. Because retry rethrows the error, the request is never retried,
        // and the first failure goes straight to the error listener.
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });

        requestQueue.get().add(jsonArrayRequest);
    }


    /**
     * Only "Yes" deletes. Because the dialog cannot be cancelled, the user must pick one of the
     * two buttons. The course name is shown in the prompt so the right entry can be confirmed.
     */
    @Override
    public void onAction(final String id, String cName) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(CourseManagment.this);
        alertDialog.setTitle("Confirm?");
        alertDialog.setMessage("Do you want to Delete '"+cName+"' ?");
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteCourse(id);

            }
        });
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Starts MainActivity and finishes this screen instead of returning to whatever screen was
     * below it.
     */
    @Override
    public void onBackPressed() {
        Intent intent;
        intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this, "");
        setContentView(R.layout.a_course_managment);
        // Throws if the applied theme provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).setTitle("Manage Course");
        SharedPreferences pref = getSharedPreferences("appSession", MODE_PRIVATE);
        uid = pref.getString("uid", "");
        muid = pref.getString("muid", "");
        permission = (pref.getString("permission", ""));

        // For example, with eleven "~" fields whose fourth is "x,1", addPermission becomes "x,1".
        // Any other field count leaves it null.
        String[] split = permission.split("~");
        if (split.length == 11) {
            addPermission = split[3];
        }
        SharedPreferences mPrefs =  getSharedPreferences("selectedGym", MODE_PRIVATE);
        gymId = mPrefs.getString("gymId","");

        mainLayout = findViewById(R.id.mainll);

        courseRecyclerView = findViewById(R.id.rv_manageCourse);
        courseRecyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.getBaseContext(), RecyclerView.VERTICAL, false);
        courseRecyclerView.setLayoutManager(mLayoutManager);

        // Called last because it needs the recycler view and the gym id set above.
        loadCourses();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuinflater = getMenuInflater();
        // Returns true without inflating anything, so the menu shows no add item.
        if (addPermission == null) {
            return true;
        }
        // Needs at least one comma in addPermission. The second field decides: "x,1" shows the add
        // item, and "x,0" does not.
        String[] split = addPermission.split(",");
        String equals = split[1].trim();
        if (equals.equalsIgnoreCase("1")) {
            menuinflater.inflate(R.menu.menu_add_item, menu);
        }
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        switch (id) {

            case android.R.id.home:
                // Goes to the parent activity declared for this screen in the manifest.
                NavUtils.navigateUpFromSameTask(this);
                return true;

            case R.id.menu_addItem:
                // Holds a progress dialog for 1000 ms before opening AddCourse. The shared
                // progressDialog field is reused, so it now points at this dialog.
                progressDialog = new ProgressDialog(CourseManagment.this);
                progressDialog.setMessage("Please Wait...");
                progressDialog.show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Intent intent = new Intent(CourseManagment.this.getBaseContext(), AddCourse.class);
                        startActivity(intent);
                    }
                }, 1000);

                return true;


            // Every other item is reported as handled.
            default:
                return true;
        }
    }

}
