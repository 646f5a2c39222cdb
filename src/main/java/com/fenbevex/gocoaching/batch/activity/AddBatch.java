/*
 * Lets a user create a coaching batch or edit an existing one, posting the form to a remote batch
 * endpoint and going to ManageBatch on success. onCreate reads session and centre ids from shared
 * preferences, binds the views, wires the listeners and picks the mode: a BatchItem passed as the
 * "batchdata" extra means update and pre-fills the form, otherwise add with one blank subject row.
 * The course and sub-course spinners are filled by chained requests, because setting the course
 * adapter selects an item whose listener loads that course's sub courses. In add mode subjects
 * stay in the local list until submit packs them into subData; in update mode each added or
 * deleted subject is sent to the server at once. Submit checks the fields in a fixed order and
 * calls createBatch or updateBatch, which differ only in the id and type parameters.
 */
package com.fenbevex.gocoaching.batch.activity;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.material.snackbar.Snackbar;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.batchlist.BatchItem;
import com.fenbevex.gocoaching.batchlist.DeleteListener;
import com.fenbevex.gocoaching.batchlist.SubjectEditAdapter;
import com.fenbevex.gocoaching.helper.DatePickerFragment;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.student.activity.AddStudent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DeleteListener and passes itself to every SubjectEditAdapter it builds, so a row
 * removal in the list reaches onItemDelete.
 */
public class AddBatch extends AppCompatActivity implements DeleteListener {
    LinearLayout mainLayout;
    Spinner courseSpinner, subCourseSpinner;
    /**
     * Form state sent as POST parameters. studentLimit and demoRefund are "0" or "1" flags set by
     * the radio listeners, while studentNumber holds the typed limit itself. mode is "add" or
     * "update" and decides both how subjects are packed and which request submit sends.
     */
    String userId = "", gymUserId = "", gymId = "", mode = "", batchId = "", subData = "", studentLimit = "0",
            courseId = "", subCourseId = "", courseName = "", subCourseName = "",
            batchName = "", batchTiming = "", startDate = "", batchFee = "", studentNumber = "",
            demoDays = "", demoFees = "",demoRefund="0";
    /**
     * The batch being edited. It is set only in update mode, which is also the only mode that
     * opens the add-subject dialog, so addSubject can read its plan id as batch_id.
     */
    BatchItem batchItem;

    ProgressDialog progressDialog;
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    TextView startDateView;
    RadioButton limitYes, limitNo, refundYes, refundNo;
    RadioButton demoYes, demoNo;
    RadioGroup studentLimitGroup, demoGroup, demoRefundGroup;
    LinearLayout studentLimitLayout, demoLayout;

    /**
     * Rows shown by the subject adapter. In add mode blank rows are appended here and filled in
     * through the adapter; in update mode the list starts as the edited batch's subjects.
     */
    List<BatchItem> subjects;

    SubjectEditAdapter subjectAdapter;
    RecyclerView subjectList;
    /**
     * Taken from the list size just before an append, so the new row lands at the end. In add mode
     * it is still 0 when onCreate checks it, so one blank row is added.
     */
    int subjectCount = 0;
    /**
     * Parallel lists: spinner position i maps to courseIds.get(i) and courseNames.get(i), with the
     * placeholder at index 0 when one was added.
     */
    ArrayList<String> courseIds, courseNames, subCourseIds, subCourseNames;
    ArrayList<String> subCourseDurations;
    ArrayAdapter<String> courseAdapter, subCourseAdapter;
    LinearLayout addMoreLayout;
    EditText batchNameField, batchTimeField, studentLimitField, batchFeeField, demoDurationField, demoFeeField;
    Button submitButton;

    /**
     * Sends the form as a new batch. It runs after prepareFormData and the submit checks, so every
     * field it posts already holds the current form values.
     */
    private void createBatch() {


        // The shared progressDialog field is replaced here and dismissed in both the success and
        // the error listener.
        progressDialog = new ProgressDialog(AddBatch.this);
        progressDialog.setTitle("Please Wait...");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.batchapp.example/api_v1/batch.php", new Response.Listener<String>() {

            public void onResponse(String _Response) {
                progressDialog.dismiss();
                JsonHolder jsonHolder = new JsonHolder(_Response);
                JSONObject jobject = jsonHolder.parseJson();
                try {
                    // The server marks success with the string "false" in "error"; any other value
                    // shows the server's own msg in a snackbar and keeps the form open for another
                    // try.
                    if (jobject.getString("error").equals("false")) {
                        AddStudent.showToast(AddBatch.this, jobject.getString("msg"), "s");
                        // ManageBatch is started and this activity finished, so back does not lead
                        // to the form that was just submitted.
                        Intent intent = new Intent(AddBatch.this.getBaseContext(), ManageBatch.class);
                        startActivity(intent);
                        finish();
                    } else {
                        String msg = jobject.getString("msg");
                        Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG).show();
                    }


                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    Snackbar.make(mainLayout, "Something Went Wrong", Snackbar.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Snackbar.make(mainLayout, "Unable to connect. Please try again.", Snackbar.LENGTH_LONG).show();
            }
        }) {
            // Volley reads these as form fields of the POST. Example in add mode: stu_limit "1"
            // with stu_number "30" asks for a 30-student cap, while stu_limit "0" leaves
            // stu_number empty.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("muid", gymUserId);
                params.put("log_by", userId);
                params.put("coaching_id", gymId);
                params.put("batch_fee", batchFee);
                params.put("stu_number", studentNumber);
                params.put("stu_limit", studentLimit);
                params.put("start_date", startDate);
                params.put("subcourse_id", subCourseId);
                params.put("course_id", courseId);
                params.put("batch_name", batchName);
                params.put("subData", subData);
                params.put("demo_refund", demoRefund);
                params.put("demo_fees", demoFees);
                params.put("demo_days", demoDays);
                params.put("batch_timing", batchTiming);
                params.put("type", "add");
                return params;
            }
        };
        requestQueue.get().add(stringRequest);
    }

    /**
     * Same as createBatch but sends the batch id and type "update"; the response handling is
     * identical.
     */
    private void updateBatch() {
        progressDialog = new ProgressDialog(AddBatch.this);
        progressDialog.setTitle("Updating...");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.batchapp.example/api_v1/batch.php", new Response.Listener<String>() {

            public void onResponse(String _Response) {
                progressDialog.dismiss();
                JsonHolder jsonHolder = new JsonHolder(_Response);
                JSONObject jobject = jsonHolder.parseJson();
                try {
                    if (jobject.getString("error").equals("false")) {
                        AddStudent.showToast(AddBatch.this, jobject.getString("msg"), "s");
                        Intent intent = new Intent(AddBatch.this.getBaseContext(), ManageBatch.class);
                        startActivity(intent);
                        finish();
                        
                    } else {
                        String msg = jobject.getString("msg");
                        Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    Snackbar.make(mainLayout, "Something Went Wrong", Snackbar.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Snackbar.make(mainLayout, "Unable to connect. Please try again.", Snackbar.LENGTH_LONG).show();
            }
        }) {
            protected Map<String, String> getParams() {


                Map<String, String> params = new HashMap<String, String>();
                // batchId comes from populateForm, so this request is only meaningful in update
                // mode.
                params.put("id", batchId);
                params.put("muid", gymUserId);
                params.put("log_by", userId);
                params.put("coaching_id", gymId);
                params.put("batch_fee", batchFee);
                params.put("stu_number", studentNumber);
                params.put("stu_limit", studentLimit);
                params.put("start_date", startDate);
                params.put("subcourse_id", subCourseId);
                params.put("course_id", courseId);
                params.put("batch_name", batchName);
                params.put("subData", subData);
                params.put("type", "update");
                params.put("demo_refund", demoRefund);
                params.put("demo_fees", demoFees);
                params.put("demo_days", demoDays);
                params.put("batch_timing", batchTiming);


                return params;
            }
        };

        requestQueue.get().add(stringRequest);
    }


    /**
     * Bottom-sheet style dialog for adding one subject to a saved batch. It is only opened in
     * update mode, where a new subject must go to the server at once.
     */
    private void showAddSubjectDialog() {

        View dialogView = View.inflate(this, R.layout.pop_add_subject, null);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);

        final EditText productName = dialog.findViewById(R.id.et_product);

        final EditText durationView = dialog.findViewById(R.id.et_expDur);

        final EditText amountView = dialog.findViewById(R.id.et_exp_amount);
        Button dialogCloseButton = dialog.findViewById(R.id.btn_close);

        Button dialogSubmitButton = dialog.findViewById(R.id.btn_add_subject);
        dialogSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks name, then duration, then fee, and shows the first missing one. Nothing
                // is sent until all three are filled.
                if (productName.getText().toString().isEmpty()) {
                    AddStudent.showToast(AddBatch.this,"Insert Subject Name", "e");
                } else if (durationView.getText().toString().isEmpty()) {
                    AddStudent.showToast(AddBatch.this,"Insert Duration", "e");
                } else if (amountView.getText().toString().isEmpty()) {
                    AddStudent.showToast(AddBatch.this,"Insert Fee", "e");
                } else {
                    // The dialog is passed along so it closes only after the server accepts the
                    // subject.
                    addSubject(dialog, productName.getText().toString(), durationView.getText().toString(), amountView.getText().toString());
                }


            }
        });
        dialogCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });


        // Anchors the dialog at the bottom with full width and wrapped height. requireNonNull
        // fails fast if the dialog has no window.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = Objects.requireNonNull(window).getAttributes();
        wlp.windowAnimations = R.style.DialogAnimation_2;
        wlp.gravity = Gravity.BOTTOM;
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.cv_bg));
        dialog.getWindow();
        dialog.show();

    }

    /**
     * Posts one subject with type "addSub" for the batch being edited. On success it appends the
     * row the server returns, using the server's id, name, duration and fee rather than the typed
     * text.
     */
    private void addSubject(Dialog dialog, String productName, String durationView, String amountView) {
        Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://www.batchapp.example/api_v1/batch.php", new Response.Listener<String>() {
            public void onResponse(String _Response) {
                JsonHolder jsonHolder = new JsonHolder(_Response);
                JSONObject jobject = jsonHolder.parseJson();

                try {
                    if (jobject.getString("error").equals("false")) {
                        String id = jobject.getString("id");
                        String product = jobject.getString("subj_name");
                        String duration = jobject.getString("subj_duration");
                        String amount = jobject.getString("subj_fee");
                        subjects.add(new BatchItem(id, product, duration, amount));
                        // The adapter is rebuilt over the same list instead of being notified, so
                        // the whole list redraws with the new row.
                        subjectAdapter = new SubjectEditAdapter(AddBatch.this, subjects, "add", AddBatch.this);
                        subjectList.setAdapter(subjectAdapter);
                        // Dismissed only on success. On any failure the dialog stays open with its
                        // text intact, so the user can retry.
                        dialog.dismiss();

                    } else {
                        AddStudent.showToast(AddBatch.this,"Somethig is wrong","e");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    AddStudent.showToast(AddBatch.this,"Unable to add subject. Please try again.","e");
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                AddStudent.showToast(AddBatch.this,"Unable to add subject. Please try again.","e");
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Needs batchItem, which is set only in update mode; this path is reached only
                // from that mode.
                params.put("batch_id", batchItem.getPlanId());
                params.put("subj_name", productName);
                params.put("subj_duration", durationView);
                params.put("subj_fee", amountView);
                params.put("coaching_id", gymId);
                params.put("muid", gymUserId);
                params.put("log_by", userId);
                params.put("type", "addSub");

                return params;
            }
        };
        // Each attempt may wait 500000 ms, with one retry and a backoff multiplier of 1.0, so the
        // second attempt waits just as long.
        int socketTimeout = 500000;
        RetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, 1, 1.0F);
        stringRequest.setRetryPolicy(policy);

        requestQueue.get().add(stringRequest);

    }

    /**
     * Looks up the form views once. onCreate must call it before touching any of these fields or
     * attaching listeners.
     */
    private void bindViews() {
        mainLayout = findViewById(R.id.mainll);
        addMoreLayout = findViewById(R.id.ll_addmore);
        batchNameField = findViewById(R.id.et_batchName);
        batchTimeField = findViewById(R.id.et_batch_time);
        studentLimitField = findViewById(R.id.et_stlimit);
        batchFeeField = findViewById(R.id.et_batchFee);
        demoDurationField = findViewById(R.id.et_demo_duration);
        courseSpinner = findViewById(R.id.sp_crse);
        subCourseSpinner = findViewById(R.id.sp_subcrse);
        startDateView = findViewById(R.id.tv_bstartdate);
        studentLimitGroup = findViewById(R.id.rg_stlimit);
        limitYes = findViewById(R.id.rb_yes);
        limitNo = findViewById(R.id.rb_no);

        demoGroup = findViewById(R.id.rg_demo_applicable);
        demoYes = findViewById(R.id.rb_demo_yes);
        demoNo = findViewById(R.id.rb_demo_no);

        submitButton = findViewById(R.id.btn_submit);

        studentLimitLayout = findViewById(R.id.llstudentlimit);
        demoLayout = findViewById(R.id.lldemoavailable);
        demoFeeField = findViewById(R.id.et_demo_fee);
        demoRefundGroup = findViewById(R.id.rg_demo_refundable);
        refundYes = findViewById(R.id.rb_demorefundable_yes);
        refundNo = findViewById(R.id.rb_demorefundable_no);

    }

    /**
     * Copies the form into the request fields and packs the subject list into subData. It must run
     * before the submit checks, which test subData for emptiness.
     */
    private void prepareFormData() {

        batchName = batchNameField.getText().toString();
        batchTiming = batchTimeField.getText().toString();
        startDate = startDateView.getText().toString();
        batchFee = batchFeeField.getText().toString();
        studentNumber = studentLimitField.getText().toString();
        demoDays = demoDurationField.getText().toString();
        demoFees = demoFeeField.getText().toString();

        // Subjects are sent as '~'-separated fields, one subject per '|'
        if (mode.equals("add")) {

            subData = "";

            for (BatchItem item : subjects) {
                if (!item.getProduct().equalsIgnoreCase("")) {
                    subData += item.getProduct() + "~" + item.getAmount() + "~" + item.getDuration()  + "|";
                }
            }

        } else {
            subData = "";

            // In update mode rows without a server id are skipped and the id leads each entry.
            // Example: id 12 Math 500 3 gives "12~Math~500~3|".
            for (BatchItem item : subjects) {
                if (!item.getId().equalsIgnoreCase("")) {
                    subData += item.getId() + "~" + item.getProduct() + "~" + item.getAmount() + "~" + item.getDuration() + "|";
                }
            }
        }


        subData.matches("[" + ",-/@#$%^&_+=()~" + "]+");
        // Drops the trailing '|'. "Math~500~3|" becomes "Math~500~3". A list of only blank rows
        // stays "", and submit then asks for at least one subject.
        subData = removeLastCharacter(subData.trim());


    }

    /**
     * Fills the form from the edited BatchItem. The student limit is read from getEndDate, demo
     * days from getTeacher, demo fee from getRoom, the refund flag from getCapacity, and the
     * course and sub-course ids from getLocation and getNotes.
     */
    private void populateForm() {
        batchId = batchItem.getPlanId();
        String batchName = batchItem.getPlanName();
        batchNameField.setText(batchName);
        batchTimeField.setText(batchItem.getSchedule());
        startDateView.setText(batchItem.getStartDate());
        batchFeeField.setText(batchItem.getFee());

        // Integer.parseInt throws NumberFormatException if this value is not a whole number. A
        // value above 0 means a limit is set; for example "25" shows the limit field with 25.
        if (Integer.parseInt(batchItem.getEndDate()) > 0) {
            // The listeners are already attached when this runs. setChecked fires the limit
            // listener, which clears the field and sets studentLimit to "1", so the text must be
            // set after it, as the next lines do.
            limitYes.setChecked(true);
            studentLimitLayout.setVisibility(View.VISIBLE);
            studentLimitField.setText(batchItem.getEndDate());
        } else {
            limitNo.setChecked(true);
            studentLimitLayout.setVisibility(View.GONE);
        }
        // Empty or "0" demo days mean no demo. The isEmpty and equals("") tests check the same
        // thing.
        if (batchItem.getTeacher().isEmpty() || batchItem.getTeacher().equals("") || batchItem.getTeacher().equals("0")) {
            demoNo.setChecked(true);
            demoLayout.setVisibility(View.GONE);
        } else {
            // Checking demoYes fires the demo listener, which clears both demo fields and checks
            // refundNo, which in turn sets demoRefund to "0". The fields and the refund choice are
            // therefore set after it.
            demoYes.setChecked(true);
            demoLayout.setVisibility(View.VISIBLE);
            demoDurationField.setText(batchItem.getTeacher());
            demoFeeField.setText(batchItem.getRoom());

            // "0" in getCapacity means the demo is not refundable. Any other value checks
            // refundYes, whose listener sets demoRefund to "1".
            if(batchItem.getCapacity().equals("0")){
                refundNo.setChecked(true);
            }else{
                refundYes.setChecked(true);
            }
        }

        // Storing the ids before loading means the course response can pick the matching entry,
        // and the sub-course load that follows gets this subCourseId.
        subCourseId = batchItem.getNotes();
        courseId = batchItem.getLocation();

        loadCourses(batchItem.getLocation());


        // The adapter works on the batch's own subject list, so deletes and additions change that
        // list.
        subjects = batchItem.getSubjects();
        subjectCount = batchItem.getSubjects().size();
        subjectAdapter = new SubjectEditAdapter(this, subjects, "add", this);
        subjectList.setAdapter(subjectAdapter);


    }

    /**
     * Fetches the centre's courses. When courseId is "", a "Select Course" placeholder with id ""
     * is put first; a non-empty id skips the placeholder and is used to find the entry to select.
     */
    private void loadCourses(final String courseId) {

        // The lists are replaced when the request is made, not when the answer comes. They are
        // therefore empty until the response or error handler fills them.
        courseIds = new ArrayList<String>();
        courseNames = new ArrayList<String>();

        Map<String, String> params = new HashMap<String, String>();
        params.put("muid", gymUserId);
        params.put("coaching_id", gymId);
        params.put("type", "view");

        JsonArrayRequest request = new JsonArrayRequest("https://www.batchapp.example/api_v1/course.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
// Holds the name of the course whose id equals courseId. Selection is then done by name, because
// the adapter finds positions by name.
String temp=null;
                        if (courseId.equals("")) {
                            courseNames.add("Select Course");
                            courseIds.add("");
                        }

                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject data = response.getJSONObject(i);
                                if(courseId.equals(data.getString("id"))){
                                    temp=data.getString("course");
                                }
                                courseIds.add(data.getString("id"));
                                courseNames.add(data.getString("course"));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }


                        // Setting a new adapter makes the spinner report a selection, which runs
                        // the course listener and so starts the sub-course load for the shown
                        // course.
                        courseAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.spinner_item, courseNames);
                        courseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        courseSpinner.setAdapter(courseAdapter);

                        // Only update mode moves the selection. In add mode the spinner stays on
                        // position 0, which is the placeholder.
                        if (mode.equals("update")) {

                            if(temp!=null){
                                // getPosition returns the first index whose text equals temp, so
                                // with two courses of the same name the first one is chosen.
                                int courseSelect = courseAdapter.getPosition(temp);
                                courseSpinner.setSelection(courseSelect);
                            }else{
                                int courseSelect = courseAdapter.getPosition("Select Course");
                                courseSpinner.setSelection(courseSelect);
                            }

                        }
                        courseSpinner.setEnabled(true);
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the spinner still gets a single placeholder row with id "", so later
                // lookups by position have an entry to read.
                courseNames.add("Select Course");
                courseIds.add("");
                courseAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.spinner_item, courseNames);
                courseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                courseSpinner.setAdapter(courseAdapter);
                courseSpinner.setEnabled(true);
                AddStudent.showToast(AddBatch.this,"No Course Found!!","e");
            }
        },
                params);

        // Each request may wait 500000 ms, and retry rethrows the error, so a failed request is
        // not retried.
        request.setRetryPolicy(new RetryPolicy() {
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

        requestQueue.get().add(request);
    }

    private void loadSubCourses(final String subCourseId, String courseId) {
        // The lists are replaced when the answer comes, together with the adapter: replaced here, a
        // selection on the previous adapter while the request runs read the new, empty lists and threw.


        Map<String, String> params = new HashMap<String, String>();
        // Example: the placeholder course has id "", so type "view" is sent without course_id. A
        // real course id such as "7" sends "viewSub" with course_id 7.
        params.put("muid", gymUserId);
        params.put("coaching_id", gymId);

        if (courseId.isEmpty()) {
            params.put("type", "view");
        } else {
            params.put("type", "viewSub");
            params.put("course_id", courseId);
        }


        JsonArrayRequest request = new JsonArrayRequest("https://www.batchapp.example/api_v1/sub_course.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        subCourseIds = new ArrayList<String>();
                        subCourseNames = new ArrayList<String>();
                        subCourseDurations = new ArrayList<String>();
String temp=null;
                        // A non-empty subCourseId skips the placeholder. That happens in update
                        // mode and also in add mode once a sub course has been picked, since the
                        // sub-course listener stores the picked id.
                        if (subCourseId.equals("")) {
                            subCourseNames.add("Select Sub Course");
                            subCourseIds.add("");
                            subCourseDurations.add("");
                        }

                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject data = response.getJSONObject(i);

                                // Records the name of the sub course matching the current id, for
                                // selection by name below, just as in loadCourses.
                                if(subCourseId.equals(data.getString("id"))){
                                    temp=data.getString("sub_course");
                                }

                                subCourseIds.add(data.getString("id"));
                                subCourseNames.add(data.getString("sub_course"));
                                subCourseDurations.add(data.getString("duration"));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        subCourseAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.spinner_item, subCourseNames);
                        subCourseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        subCourseSpinner.setAdapter(subCourseAdapter);
                        // As with courses, only update mode moves the selection; otherwise
                        // position 0 stays selected and the sub-course listener reads it.
                        if (mode.equals("update")) {

                            if(temp!=null){
                                int subcourseSelect = subCourseAdapter.getPosition(temp);
                                subCourseSpinner.setSelection(subcourseSelect);
                            }else{
                                int subcourseSelect = subCourseAdapter.getPosition("Select Sub Course");
                                subCourseSpinner.setSelection(subcourseSelect);
                            }

                        }
                        subCourseSpinner.setEnabled(true);
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Fresh lists holding only the placeholder keep the adapter and the id list in
                // step after a failed load.
                subCourseIds = new ArrayList<String>();
                subCourseNames = new ArrayList<String>();
                subCourseDurations = new ArrayList<String>();
                subCourseNames.add("Select Sub Course");
                subCourseIds.add("");
                subCourseDurations.add("");
                subCourseAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.spinner_item, subCourseNames);
                subCourseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                subCourseSpinner.setAdapter(subCourseAdapter);
                subCourseSpinner.setEnabled(true);
                AddStudent.showToast(AddBatch.this,"No Sub Course Found!!","e");
            }
        },
                params);

        // Same policy as the course request: one attempt of up to 500000 ms and no retry.
        request.setRetryPolicy(new RetryPolicy() {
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

        requestQueue.get().add(request);
    }

    /**
     * Removes the last character and trims. Example: "a|b|" gives "a|b", and "" comes back as "".
     */
    public String removeLastCharacter(String str) {
        if (str == null || str.length() == 0) {
            return str.trim();
        }
        return str.substring(0, str.length() - 1).trim();
    }

    /**
     * Called by the subject adapter with the row position and its server id. It deletes the
     * subject on the server with type "delSub", and only after success removes it from the local
     * list.
     */
    @Override
    public void onItemDelete(final int position, final String id) {

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.batchapp.example/api_v1/batch.php", new Response.Listener<String>() {

            public void onResponse(String _Response) {
                progressDialog.dismiss();
                JsonHolder jsonHolder = new JsonHolder(_Response);
                JSONObject jobject = jsonHolder.parseJson();
                try {
                    if (jobject.getString("error").equals("false")) {
                        // The row is removed by position, so the list must still be in the order
                        // the adapter showed when the delete was requested.
                        subjects.remove(position);
                        subjectAdapter.notifyItemRemoved(position);
                        // After the removal notice the adapter is rebuilt over the same list,
                        // which redraws the rows.
                        subjectAdapter = new SubjectEditAdapter(AddBatch.this, subjects, "add", AddBatch.this);
                        subjectList.setAdapter(subjectAdapter);

                    } else {
                        String msg = jobject.getString("msg");
                        Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Snackbar.make(mainLayout, "Unable to connect. Please try again.", Snackbar.LENGTH_LONG).show();
            }
        }) {
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "delSub");
                params.put("id", id);
                params.put("log_by", userId);
                return params;
            }
        };

        requestQueue.get().add(stringRequest);


    }

    /**
     * Back always goes to ManageBatch and closes this screen, in both add and update mode.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, ManageBatch.class));
        finish();
    }

    /**
     * Setup order matters: views are bound before use, defaults are checked before listeners are
     * attached, and the mode is chosen last, so that populateForm's setChecked calls fire the
     * listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this, "");
        setContentView(R.layout.a_add_batch);

        // User ids come from the "appSession" preferences and the centre id from "selectedGym";
        // each falls back to "" when missing and is posted as is.
        SharedPreferences prefs = getSharedPreferences("appSession", Context.MODE_PRIVATE);
        this.userId = prefs.getString("uid", "");
        this.gymUserId = prefs.getString("muid", "");
        String permission = prefs.getString("permission", "");


        SharedPreferences preferences = getSharedPreferences("selectedGym", Context.MODE_PRIVATE);
        this.gymId = preferences.getString("gymId", "");

        bindViews();
        // These calls run before any listener is attached, so they do not change studentLimit or
        // demoRefund, which keep their "0" defaults.
        limitNo.setChecked(true);
        demoNo.setChecked(true);
        refundNo.setChecked(true);
        studentLimitLayout.setVisibility(View.GONE);
        demoLayout.setVisibility(View.GONE);


        // Vertical list for the subject rows; the adapter is attached later, once the mode is
        // known.
        subjectList = findViewById(R.id.rv_dynamic);
        subjectList.setHasFixedSize(true);
        RecyclerView.LayoutManager recyclerLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        ((LinearLayoutManager) recyclerLayoutManager).setAutoMeasureEnabled(false);
        subjectList.setLayoutManager(recyclerLayoutManager);



        // The start date defaults to today in yyyy-MM-dd form, for example 2024-03-05, so submit's
        // date check passes unless the field is cleared.
        long date = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = sdf.format(date);
        startDateView.setText(dateString);

        subjects = new ArrayList<BatchItem>();

        // Toggling the limit option clears the typed number and sets the "1" or "0" flag; the
        // limit field is shown only for "1".
        studentLimitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_yes:
                        studentLimitField.setText("");
                        studentLimit = "1";
                        studentLimitLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb_no:
                        studentLimitField.setText("");
                        studentLimit = "0";
                        studentLimitLayout.setVisibility(View.GONE);
                        break;
                }
            }
        });

        // Both choices reset the demo fields and set the refund option back to no, so switching
        // demo off and on again always starts from an empty demo section.
        demoGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_demo_yes:
                        refundNo.setChecked(true);
                        demoDurationField.setText("");
                        demoFeeField.setText("");
                        demoLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb_demo_no:
                        refundNo.setChecked(true);
                        demoDurationField.setText("");
                        demoFeeField.setText("");
                        demoLayout.setVisibility(View.GONE);
                        break;

                }
            }
        });

        // Keeps demoRefund in step with the refund radio: "1" for yes, "0" for no.
        demoRefundGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_demorefundable_yes:
                        demoRefund = "1";
                        break;
                    case R.id.rb_demorefundable_no:
                        demoRefund = "0";
                        break;
                }
            }
        });


        // Reads the id and name at the chosen position from the parallel lists, then loads the sub
        // courses of that course, passing the current subCourseId.
        courseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                courseId = courseIds.get(position);
                courseName = courseNames.get(position);

                loadSubCourses(subCourseId, courseId);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Opens the shared date picker with "batchstday" as its dialog key; the other arguments
        // are passed empty.
        startDateView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                DialogFragment fragment = new DatePickerFragment();
                Bundle args = new Bundle();
                args.putString("showDialog", "batchstday");
                args.putString("selectedplan", "");
                args.putString("planduo", "");
                args.putString("planPTduo", "");
                fragment.setArguments(args);
                fragment.show(AddBatch.this.getFragmentManager(), "Date Picker");

            }
        });


        // In add mode a blank row is appended locally and filled in through the adapter. In update
        // mode a new subject must be saved on the server first, so the dialog is shown instead.
        addMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode.equals("add")) {
                    subjectCount = subjects.size();
                    subjects.add(subjectCount, new BatchItem("", "", "", ""));
                    subjectAdapter.notifyItemInserted(subjectCount);
                    subjectList.scrollToPosition(subjectCount);
                } else {
                    showAddSubjectDialog();
                }
            }
        });
        // prepareFormData runs first so subData is built from the current rows before it is
        // checked.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                prepareFormData();

                batchName = batchNameField.getText().toString();
                batchTiming = batchTimeField.getText().toString();
                startDate = startDateView.getText().toString();
                batchFee = batchFeeField.getText().toString();
                studentNumber = studentLimitField.getText().toString();
                demoDays = demoDurationField.getText().toString();
                demoFees = demoFeeField.getText().toString();


                // Checks run in this order and only the first failure is shown. The limit and demo
                // fields are required only when their yes option is checked.
                if (batchName.isEmpty()) {
                    AddStudent.showToast(AddBatch.this,"Enter Batch Name","e");
                } else if (courseName.equals("Select Course")) {
                    AddStudent.showToast(AddBatch.this,"Select Course","e");
                } else if (subCourseName.equals("Select Sub Course")) {
                    AddStudent.showToast(AddBatch.this,"Select Sub Course","e");
                } else if (startDate.isEmpty()) {
                    AddStudent.showToast(AddBatch.this,"Select Start Date","e");
                } else if (batchFee.isEmpty()) {
                    AddStudent.showToast(AddBatch.this,"Enter Batch Fee","e");
                } else if (subData.isEmpty()) {
                    AddStudent.showToast(AddBatch.this,"Enter at least one subject","e");
                } else if (limitYes.isChecked() && studentNumber.isEmpty()) {
                    AddStudent.showToast(AddBatch.this,"Enter Student Limit","e");
                } else if (demoYes.isChecked() && demoDays.isEmpty()) {
                    AddStudent.showToast(AddBatch.this,"Enter Demo Duration","e");
                } else if (demoYes.isChecked() && demoFees.isEmpty()) {
                    AddStudent.showToast(AddBatch.this,"Enter Demo Fee","e");
                } else {
                    // mode decides the request type; an update needs the batchId set by
                    // populateForm.
                    if (mode.equals("add")) {
                        createBatch();
                    } else {
                        updateBatch();
                    }

                }

            }
        });

        // A BatchItem passed as "batchdata" switches the screen to update mode; populateForm then
        // starts the course load with the batch's course id.
        if (getIntent().getSerializableExtra("batchdata") != null) {
            batchItem = (BatchItem) getIntent().getSerializableExtra("batchdata");
            Objects.requireNonNull(getSupportActionBar()).setTitle("Edit Batch");
            submitButton.setText("Update");
            mode = "update";
            if (batchItem != null) {
                populateForm();
            }

        } else {
            // Add mode loads courses with an empty id, so the placeholder is first and selected.
            Objects.requireNonNull(getSupportActionBar()).setTitle("Add Batch");
            submitButton.setText("Submit");
            mode = "add";
            loadCourses("");
            // subjectCount is still 0 here, so add mode always starts with one blank row to type
            // the first subject into.
            if (subjectCount == 0) {
                subjects.add(subjectCount, new BatchItem("", "", "", ""));


            }
            subjectAdapter = new SubjectEditAdapter(AddBatch.this, subjects, "add", this);
            subjectList.setAdapter(subjectAdapter);
        }


        // Attached after the course load has been queued. This is safe because the responses are
        // handled on the main thread only after onCreate returns, so this listener is in place
        // before any sub-course adapter is set.
        subCourseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                subCourseId = subCourseIds.get(position);
                subCourseName = subCourseNames.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

}
