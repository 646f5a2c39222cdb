/*
 * Shows a form that either creates a sub course or edits one passed in the launching intent under
 * "scData", and attaches it to a course picked from a spinner. onCreate reads the session and the
 * selected coaching id from shared preferences, decides the mode, and calls loadCourses.
 * loadCourses fills courseIds and courseNames in step, so a spinner position maps straight to a
 * course id. The spinner listener keeps selectedCourseId current. The submit button checks that id
 * and the trimmed name before addSubCourse or updateSubCourse posts them to the sub-course
 * endpoint. A successful save opens ManageSubCourse and finishes this screen.
 */
package com.fenbevex.gocoaching.subcourse.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.material.snackbar.Snackbar;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.course.activity.AddCourse;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.student.activity.AddStudent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddSubCourse extends AppCompatActivity {

    /**
     * Session values read in onCreate. Each one is an empty string when the preference is absent,
     * and all three are sent with the requests built here.
     */
    String logBy = "", muid = "", coachingId = "";
    Spinner courseSpinner;
    EditText subCourseInput;
    Button submitButton;
    /**
     * selectedCourseId stays empty until the spinner selects a real course, and the submit check
     * relies on that. subCourseName is overwritten from the input on each submit and, in edit
     * mode, first from the passed sub course.
     */
    String selectedCourseId = "", subCourseName = "";
    /**
     * Parallel lists rebuilt by loadCourses. Index i of courseIds is the id of the name at index i
     * of courseNames, and the placeholder sits at index 0 of both.
     */
    ArrayList<String> courseIds, courseNames;
    ProgressDialog progressDialog;
    ArrayAdapter<String> courseAdapter;
    com.fenbevex.gocoaching.subcoursemgmt.SubCourse subCourse;
    /**
     * mode is "add" or "update" as set in onCreate, and it picks which request submit sends.
     * subCourseId is filled only by fillEditFields.
     */
    String mode = "", subCourseId = "";
    LinearLayout mainLayout;

    @Override
    public void onBackPressed() {
        // Starts a fresh ManageSubCourse and finishes this screen instead of popping back, so the
        // list screen runs its onCreate load again.
        Intent intent = new Intent(this, ManageSubCourse.class);
        startActivity(intent);
        finish();
    }

    /**
     * Built at construction with this activity. loadCourses and both save methods add their
     * requests to the queue returned by get().
     */
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout uses it.
        ThemeUtils.applyTheme(this, "");
        setContentView(R.layout.a_add_scourse);
        SharedPreferences sharedPreferences = getSharedPreferences("appSession", MODE_PRIVATE);
        logBy = sharedPreferences.getString("uid", "");
        muid = sharedPreferences.getString("muid", "");
        String permission = sharedPreferences.getString("permission", "");
        sharedPreferences = getSharedPreferences("selectedGym", MODE_PRIVATE);
        coachingId = sharedPreferences.getString("gymId", "");

        courseSpinner = findViewById(R.id.sp_pType);
        mainLayout = findViewById(R.id.mainll);
        subCourseInput = findViewById(R.id.et_subcrseName);
        submitButton = findViewById(R.id.btn_submit);

        // An "scData" extra means edit mode. The extra is cast to the sub-course model, and its
        // getCode value is passed to loadCourses as the course id to preselect once the list
        // arrives.
        if (getIntent().getSerializableExtra("scData") != null) {
            subCourse = (com.fenbevex.gocoaching.subcoursemgmt.SubCourse) getIntent().getSerializableExtra("scData");
            getSupportActionBar().setTitle("Edit Sub Course");
            submitButton.setText(R.string.update);
            mode = "update";
            if (subCourse != null) {
                fillEditFields();
                loadCourses(subCourse.getCode());
            }
        } else {
            getSupportActionBar().setTitle("Add Sub Course");
            submitButton.setText(R.string.submit);
            mode = "add";
            // An empty id matches no row, so in add mode no name is remembered and the spinner
            // stays on the placeholder at position 0.
            loadCourses("");
        }

        courseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder, which maps to an empty id and so fails the submit
                // check. For example, picking the second real course, at position 2, gives
                // courseIds.get(2).
                selectedCourseId = courseIds.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is trimmed, so input of only spaces counts as empty. The course is
                // checked before the name, so when both are missing only the course message shows.
                subCourseName = subCourseInput.getText().toString().trim();
                if (selectedCourseId.equalsIgnoreCase("")) {
                    Snackbar.make(mainLayout, "Please Select Course", Snackbar.LENGTH_LONG).show();
                } else if (subCourseName.equals("")) {
                    Snackbar.make(mainLayout, "Please Enter SubCourse Name", Snackbar.LENGTH_LONG).show();
                } else {
                    if (mode.equals("add")) {
                        addSubCourse();
                    } else {
                        updateSubCourse();
                    }

                }
            }
        });
    }

    /**
     * Copies the passed sub course into the form. Its id is kept for the update request, and its
     * name is put in the input with the cursor moved to the end. Must run after subCourse has been
     * read from the intent.
     */
    private void fillEditFields() {
        subCourseId = subCourse.getId();
        String courseName = subCourse.getCourseName();
        subCourseName = subCourse.getSubCourseName();
        String subCrseDuration = subCourse.getDuration();
        subCourseInput.setText(subCourseName);
        subCourseInput.setSelection(subCourseInput.getText().length());
    }

    /**
     * Requests the coaching's courses and rebuilds both lists and the spinner adapter from the
     * reply. courseToSelect is an id, matched against each row's "id" to find the name to
     * preselect in update mode. The spinner is enabled on both the success path and the error
     * path.
     */
    private void loadCourses(final String courseToSelect) {
        courseNames = new ArrayList<>();
        courseIds = new ArrayList<>();

        Map<String, String> dataSet = new HashMap<>();
        dataSet.put("type", "view");
        dataSet.put("muid", muid);
        dataSet.put("coaching_id", coachingId);
        Request<JSONArray> jsonObjectRequest = new JsonArrayRequest("https://www.tutorapp.example/api_v1/course.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // The placeholder is added first, inside the callback, so it sits at index 0 ahead
                // of the rows. For example, a reply with ids "4" and "9" yields courseIds ["",
                // "4", "9"].
                courseNames.add("Select Course");
                courseIds.add("");
                String selectedCrseName = null;
                JSONObject jsonObject;
                for (int i = 0; i < response.length(); i++) {
                    try {
                        jsonObject = response.getJSONObject(i);
                        // Remembers the name of the row whose id equals courseToSelect. A later
                        // matching row would overwrite it.
                        if (courseToSelect.equals(jsonObject.getString("id"))) {
                            selectedCrseName = jsonObject.getString("course");
                        }
                        courseIds.add(jsonObject.getString("id"));
                        courseNames.add(jsonObject.getString("course"));

                    } catch (JSONException e) {
                        // A row whose fields fail to read is logged, and the loop goes on with the
                        // next row.
                        e.printStackTrace();
                    }
                }

                courseAdapter = new ArrayAdapter<>(getBaseContext(), R.layout.spinner_item, courseNames);
                courseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                courseSpinner.setAdapter(courseAdapter);
                // Selection is by name, so getPosition returns the first entry with that name.
                // When the edited sub course's course id is not in the reply, the placeholder is
                // selected and the user has to pick a course again.
                if (mode.equals("update")) {
                    if (selectedCrseName != null) {
                        int spinnerPosition = courseAdapter.getPosition(selectedCrseName);
                        courseSpinner.setSelection(spinnerPosition);
                    } else {
                        int spinnerPosition = courseAdapter.getPosition("Select Course");
                        courseSpinner.setSelection(spinnerPosition);
                    }

                }
                courseSpinner.setEnabled(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the adapter holds only the placeholder. Every selection then maps to
                // an empty id, and submit stops at the course check.
                courseNames.add("Select Course");
                courseIds.add("");
                courseAdapter = new ArrayAdapter<>(getBaseContext(), R.layout.spinner_item, courseNames);

                courseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                courseSpinner.setAdapter(courseAdapter);
                courseSpinner.setEnabled(true);

                // The indefinite snackbar stays until it is dismissed. Its action opens AddCourse
                // on top of this screen without finishing it.
                Snackbar snackbar = Snackbar.make(mainLayout, "No Course Found!!", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Add Course", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(AddSubCourse.this, AddCourse.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                            }
                        });
                // The snackbar text is restyled with a font loaded from assets and drawn white on
                // the accent-colored background.
                Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/montserratregular.otf");
                int color = ContextCompat.getColor(AddSubCourse.this, R.color.White);
                snackbar.setActionTextColor(color);
                View view = snackbar.getView();
                view.setBackgroundColor(ContextCompat.getColor(AddSubCourse.this, R.color.colorAccent));
                TextView tv = view.findViewById(R.id.snackbar_text);
                tv.setTextColor(Color.WHITE);
                tv.setTypeface(typeface, Typeface.NORMAL);
                snackbar.show();

            }
        }, dataSet);

        // retry rethrows the error, so a failed attempt ends at once and reaches the error
        // listener. getCurrentTimeout allows 500000 ms per attempt, and the retry count is only
        // reported.
        jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentTimeout() {
                return 500000;
            }
        });
        requestQueue.get().add(jsonObjectRequest);
    }

    /**
     * Posts a new sub course with the current selectedCourseId and subCourseName. A progress
     * dialog stays up until the reply or the error arrives.
     */
    private void addSubCourse() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please Wait");
        progressDialog.show();

        Request<String> stringRequest = new StringRequest(
                Request.Method.POST,
                "https://www.tutorapp.example/api_v1/sub_course.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        // The reply is parsed through JsonHolder. An "error" value equal to the
                        // string "false" means success, and any other value shows the server's
                        // "msg" text.
                        JsonHolder jsonHolder = new JsonHolder(response);
                        JSONObject jsonObject = jsonHolder.parseJson();
                        try {
                            if (jsonObject.getString("error").equals("false")) {
                                AddStudent.showToast(AddSubCourse.this, "Sub Course Added Successfully", "s");
                                Intent intent = new Intent(getBaseContext(), ManageSubCourse.class);
                                startActivity(intent);
                                finish();
                            } else {
                                String msg = jsonObject.getString("msg");
                                Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            // Reached when "error" or "msg" is missing from the reply. The dialog
                            // was already dismissed above.
                            progressDialog.dismiss();
                            e.printStackTrace();
                            Snackbar.make(mainLayout, "Could not save the sub course. Please try again.", Snackbar.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Snackbar.make(mainLayout, "Could not save the sub course. Please try again.", Snackbar.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the POST body, so the fields are read at
                // send time, after onClick has set them.
                Map<String, String> params = new HashMap<String, String>();

                params.put("type", "add");
                params.put("course_id", selectedCourseId);
                params.put("sub_course", subCourseName);
                params.put("muid", muid);
                params.put("log_by", logBy);
                params.put("coaching_id", coachingId);

                return params;
            }

        };
        // Same policy as in loadCourses but with 50000 ms per attempt: the error is rethrown, so
        // nothing is retried.
        stringRequest.setRetryPolicy(new RetryPolicy() {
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
        requestQueue.get().add(stringRequest);

    }

    /**
     * Works like addSubCourse but sends type "update" and the edited sub course's id. The success
     * toast shows the server's "msg" instead of a fixed text.
     */
    private void updateSubCourse() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.updating));
        progressDialog.show();
        Request<String> stringRequest = new StringRequest(
                Request.Method.POST,
                "https://www.tutorapp.example/api_v1/sub_course.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JsonHolder jsonHolder = new JsonHolder(response);
                        JSONObject jsonObject = jsonHolder.parseJson();
                        try {
                            if (jsonObject.getString("error").equals("false")) {
                                AddStudent.showToast(AddSubCourse.this, jsonObject.getString("msg"), "s");
                                Intent intent = new Intent(getBaseContext(), ManageSubCourse.class);
                                startActivity(intent);
                                finish();
                            } else {
                                // The failure text comes from "error_msg" here, unlike "msg" in
                                // addSubCourse. When that key is missing, the catch below shows
                                // the generic message.
                                String msg = jsonObject.getString("error_msg");
                                Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                            Snackbar.make(mainLayout, "Could not save the sub course. Please try again.", Snackbar.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Snackbar.make(mainLayout, "Could not save the sub course. Please try again.", Snackbar.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("type", "update");
                // subCourseId is set by fillEditFields from the passed sub course. It stays empty
                // if no sub course was passed.
                params.put("id", subCourseId);
                params.put("course_id", selectedCourseId);
                params.put("sub_course", subCourseName);
                params.put("muid", muid);
                params.put("log_by", logBy);
                params.put("coaching_id", coachingId);

                return params;
            }

        };
        stringRequest.setRetryPolicy(new RetryPolicy() {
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
        requestQueue.get().add(stringRequest);

    }
}
