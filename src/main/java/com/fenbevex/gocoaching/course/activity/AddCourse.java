/*
 * Adds a new course or renames an existing one through a form with a single name field. onCreate
 * reads the session ids and the selected gym from shared preferences, then picks the mode from the
 * optional "cData" extra. With a Course it fills the form and switches to update; without one it
 * stays in add mode. The submit button stores the trimmed name in courseName and calls addCourse
 * or updateCourse, which post to the same endpoint with type "add" or "update". On success either
 * one opens CourseManagment and finishes. On failure it shows a Snackbar and keeps the form
 * filled.
 */
package com.fenbevex.gocoaching.course.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.course.adapter.Course;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.student.activity.AddStudent;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCourse extends AppCompatActivity {


    EditText nameInput;
    Button submitButton;

    /**
     * Holds "add" or "update". It is set once in onCreate and read by the submit handler to choose
     * the request.
     */
    String action = "";
    String courseName = "";
    String userId = "";
    String muid = "";
    String gymId = "";
    /**
     * Set only by fillFields and sent as "id" by updateCourse. In add mode it stays empty and is
     * never sent.
     */
    String courseId = "";
    Course course;
    ProgressDialog progressDialog;
    LinearLayout layout;
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);


    /**
     * Posts the name with muid, the logged user as log_by and the selected gym as coaching_id. A
     * reply with error "false" shows the server's msg in a toast before opening the course list.
     */
    private void addCourse() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please Wait...");
        progressDialog.show();
        String urlML = "https://www.learnhub.example/api_v1/course.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                urlML,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JSONObject jObj = new JsonHolder(response).parseJson();
                        try {
                            if (jObj.getString("error").equals("false")) {
                                AddStudent.showToast(AddCourse.this, jObj.getString("msg"), "s");
                                Intent intent = new Intent(getBaseContext(), CourseManagment.class);
                                startActivity(intent);
                                finish();
                            } else {
                                String error_msg = jObj.getString("msg");
                                // Failure text is read from "msg". If the key is missing, this
                                // throws and the catch below shows a generic message.
                                Snackbar.make(layout, error_msg, BaseTransientBottomBar.LENGTH_LONG).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Snackbar.make(layout, "Could not save the course. Please try again.", BaseTransientBottomBar.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The form stays filled so the user can submit again.
                        progressDialog.dismiss();
                        Snackbar.make(layout, "Could not save the course. Please try again.", BaseTransientBottomBar.LENGTH_LONG).show();
                    }

                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "add");
                params.put("course", courseName);
                params.put("muid", muid);
                params.put("log_by", userId);
                params.put("coaching_id", gymId);
                return params;
            }

        };
        // retry rethrows, so a failed request is not sent again. The timeout for each attempt is
        // 50000 ms.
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
     * Follows the same flow as addCourse but sends type "update" along with the course id. On
     * failure it reads its text from the "error_msg" key, where addCourse reads "msg".
     */
    private void updateCourse() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Updating...");
        progressDialog.show();
        String urlML = "https://www.learnhub.example/api_v1/course.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                urlML,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JSONObject jObj = new JsonHolder(response).parseJson();
                        try {
                            if (jObj.getString("error").equals("false")) {
                                AddStudent.showToast(AddCourse.this, jObj.getString("msg"), "s");
                                Intent intent = new Intent(getBaseContext(), CourseManagment.class);
                                startActivity(intent);
                                finish();
                            } else {
                                String error_msg = jObj.getString("error_msg");
                                Snackbar.make(layout, error_msg, BaseTransientBottomBar.LENGTH_LONG).show();

                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                            Snackbar.make(layout, "Could not save the course. Please try again.", BaseTransientBottomBar.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Snackbar.make(layout, "Could not save the course. Please try again.", BaseTransientBottomBar.LENGTH_LONG).show();
                    }

                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "update");
                params.put("id", courseId);
                params.put("course", courseName);
                params.put("muid", muid);
                params.put("log_by", userId);
                params.put("coaching_id", gymId);
                return params;
            }

        };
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
     * Requires course to be set. It stores the course id for updateCourse and puts the name in the
     * field with the cursor at the end, ready to edit.
     */
    private void fillFields() {

        courseId = course.getCourseId();
        String name = course.getCourseName();

        nameInput.setText(name);
        nameInput.setSelection(nameInput.getText().length());
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, CourseManagment.class);
        startActivity(intent);
        finish();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this, "");
        setContentView(R.layout.a_add_course);

        // The session preferences supply uid and muid, and selectedGym supplies gymId. Any missing
        // key falls back to an empty string, which is then sent as-is in the request parameters.
        SharedPreferences sharedPreferences = getSharedPreferences("appSession", MODE_PRIVATE);
        userId = sharedPreferences.getString("uid", "");
        muid = sharedPreferences.getString("muid", "");
        String permission = sharedPreferences.getString("permission", "");

        SharedPreferences spSelectedGym = getSharedPreferences("selectedGym", MODE_PRIVATE);
        gymId = spSelectedGym.getString("gymId", "");

        nameInput = findViewById(R.id.et_tName);
        layout = findViewById(R.id.mainll);
        submitButton = findViewById(R.id.btn_submit);

        // The mode is fixed here from the cData extra. requireNonNull throws if the theme provides
        // no action bar.
        if (getIntent().getSerializableExtra("cData") != null) {
            course = (Course) getIntent().getSerializableExtra("cData");
            Objects.requireNonNull(getSupportActionBar()).setTitle("Edit Course");
            submitButton.setText("Update");
            action = "update";

            if (course != null) {
                fillFields();
            }
        } else {
            Objects.requireNonNull(getSupportActionBar()).setTitle("Add Course");
            submitButton.setText("Submit");
            action = "add";
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                courseName = nameInput.getText().toString().trim();
                // A blank name stops here with a Snackbar, so neither request is sent.
                if (courseName.equals("")) {
                    Snackbar.make(layout, "Enter Course Name", BaseTransientBottomBar.LENGTH_LONG).show();
                } else {
                    if (action.equals("add"))
                        addCourse();
                    else updateCourse();
                }
            }
        });
    }
}
