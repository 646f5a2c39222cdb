/*
 * Lets the user write a notice, pick its start and end dates and an audience, and send it to
 * notice.php. The request is an add, or an edit when a Notice arrives in the "notice_value" extra.
 * onCreate reads the coaching id and muid from shared preferences, wires the views and picks the
 * mode. The submit listener copies the form into fields, validates them in a fixed order, then
 * calls addNotice or updateNotice. Both build POST requests whose getParams reads those same
 * fields. On success the screen opens ManageNotice and finishes; on failure it shows a message and
 * keeps the form.
 */
package com.fenbevex.gocoaching.notice.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.notice.adapter.Notice;
import com.fenbevex.gocoaching.student.activity.AddStudent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNotice extends AppCompatActivity {

    Spinner spViewTo;
    EditText etNotice;
    TextView tvStartDate;
    TextView tvEndDate;
    Button btnSubmit;
    DatePickerDialog datePicker;

    /**
     * Form values copied from the views when submit is pressed, then read again by getParams when
     * the request body is built.
     */
    String viewTo = "";
    String noticeText = "";
    String startDate = "";
    String endDate = "";
    /**
     * Set by the submit handler's date comparison, and keeps its last value when parsing fails.
     */
    boolean dateValid = false;

    /**
     * Coaching id from the "selectedGym" preferences, empty when none is stored, sent as
     * coaching_id in add and edit requests.
     */
    String gymId = "";
    ProgressDialog progressDialog;


    List<String> viewOptions;
    ArrayAdapter<String> viewAdapter;

    /**
     * "add" or "update" once onCreate has run; it is still empty while the first setupViewSpinner
     * call runs.
     */
    String mode = "";
    /**
     * Server id of the notice being edited, filled by fillEditForm and sent as "id" only by
     * updateNotice.
     */
    String noticeId = "";
    String userId = "";

    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    Notice notice;


    /**
     * Posts a new notice with type "add". The progress dialog shown here is dismissed on every
     * reply path: success, server error, unparsable JSON and network error.
     */
    private void addNotice() {

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.please_wait));
        progressDialog.show();

        Request<String> request = new StringRequest(Request.Method.POST, "https://www.tutorhub.example/api_v1/notice.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                JSONObject object = new JsonHolder(response).parseJson();
                try {


                    // The server reports success as the string "false" under "error"; any other
                    // value goes to the else branch and shows the server's "msg".
                    String status = object.getString("error");
                    if (status.equals("false")) {

                        String msg = object.getString("msg");
                        AddStudent.showToast(AddNotice.this, msg, "s");

                        // go to the notice list
                        Intent intent = new Intent(getBaseContext(), ManageNotice.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        // Finishing keeps this form off the back stack, so going back from the
                        // list does not return to a notice that was already sent.
                        finish();


                    } else {

                        String errorMsg = object.getString("msg");
                        hideKeyboard();
                        AlertDialog.Builder builder = new AlertDialog.Builder(AddNotice.this);
                        builder.setCancelable(true);
                        builder.setMessage(errorMsg);
                        // The OK listener does nothing, so pressing OK just closes the dialog and
                        // the user can correct the form.
                        builder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });

                        AlertDialog alert = builder.create();
                        alert.show();

                    }

                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    AddStudent.showToast(AddNotice.this, "Something Went Wrong", "e");
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The form stays open with its input, so the user can submit again.
                progressDialog.dismiss();
                AddStudent.showToast(AddNotice.this, "Something Went Wrong", "e");
            }
        }
        ) {
            @Override

            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body, so the values sent are
                // whatever the fields hold then, normally what the submit handler just stored.
                Map<String, String> params = new HashMap<String, String>();


                params.put("notice", noticeText);
                params.put("start_date", startDate);
                params.put("end_date", endDate);
                params.put("view_to", viewTo);
                params.put("coaching_id", gymId);
                params.put("muid", userId);

                //add type add or edit or delete
                params.put("type", "add");
                return params;

            }
        };
        // retry rethrows the error, so the first timeout or failure goes straight to the error
        // listener instead of trying again. Each attempt may wait up to 50000 ms.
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
     * Closes the soft keyboard before the error dialog appears. It does nothing when no view has
     * focus.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Opens a date picker set to today and writes the chosen date into dateView as yyyy-MM-dd, the
     * format the submit handler parses.
     */
    private void showDatePicker(final TextView dateView) {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        datePicker = new DatePickerDialog(AddNotice.this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {


            @Override
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                // Builds day-month-year without zero padding; for example day 5 and month index 2
                // give "5-3-" followed by the year. The +1 is needed because DatePicker months
                // start at 0.
                String dateString = selectedDay + "-" + (selectedMonth + 1) + "-" + selectedYear;
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
                Date d = null;
                try {
                    d = formatter.parse(dateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // now date format like normal
                SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
                // Reformats the parsed date to yyyy-MM-dd, so the example above becomes the year
                // followed by "-03-05".
                String dateStringFormatted = originalFormat.format(d);
                dateView.setText(dateStringFormatted);

            }
        }, year, month, day);
        datePicker.show();

        // Subtracting one second keeps today selectable while earlier days are blocked.
        datePicker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

    }
    /**
     * Called only in update mode, with notice already taken from the intent extra.
     */
    private void fillEditForm() {

        // ManageNotice stores the server id in the Notice's title field, so the id is read back
        // from getTitle.
        noticeId = notice.getTitle();
        etNotice.setText(notice.getMessage());
        tvStartDate.setText(notice.getStartDate());
        tvEndDate.setText(notice.getEndDate());
        // Rebuilds the spinner now that mode is "update", so the saved audience becomes the
        // selected item.
        setupViewSpinner(notice.getAudience());

    }

    /**
     * Starts a new ManageNotice and finishes, rather than returning to whatever screen is below.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(AddNotice.this, ManageNotice.class));
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    /**
     * Same flow as addNotice, but it also sends the notice's "id" and posts type "edit".
     */
    private void updateNotice() {

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.please_wait));
        progressDialog.show();

        Request<String> request = new StringRequest(Request.Method.POST, "https://www.tutorhub.example/api_v1/notice.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                JSONObject object = new JsonHolder(response).parseJson();
                try {


                    String status = object.getString("error");
                    if (status.equals("false")) {

                        String msg = object.getString("msg");
                        AddStudent.showToast(AddNotice.this, msg, "s");

                        // go to the notice list
                        Intent intent = new Intent(getBaseContext(), ManageNotice.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        finish();


                    } else {

                        String errorMsg = object.getString("msg");
                        hideKeyboard();
                        AlertDialog.Builder builder = new AlertDialog.Builder(AddNotice.this);
                        builder.setCancelable(true);
                        builder.setMessage(errorMsg);
                        builder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });

                        AlertDialog alert = builder.create();
                        alert.show();

                    }

                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    AddStudent.showToast(AddNotice.this, "Something Went Wrong", "e");
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AddStudent.showToast(AddNotice.this, "Something Went Wrong", "e");
            }
        }
        ) {
            @Override

            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();


                params.put("id", noticeId);
                params.put("notice", noticeText);
                params.put("start_date", startDate);
                params.put("end_date", endDate);
                params.put("view_to", viewTo);
                params.put("coaching_id", gymId);
                params.put("muid", userId);

                //add type add or edit or delete
                params.put("type", "edit");
                return params;

            }
        };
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
     * Fills the audience spinner, with a placeholder at position 0 that the submit handler
     * rejects. In update mode it also selects the entry equal to audience.
     */
    private void setupViewSpinner(String audience) {

        viewOptions = new ArrayList<>();
        viewOptions.add("Show notice to");
        viewOptions.add("User");
        viewOptions.add("Member");
        viewOptions.add("Both");

        viewAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, viewOptions);
        viewAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spViewTo.setAdapter(viewAdapter);

        // when editing, select the saved audience
        if (mode.equals("update")) {
            // getPosition(audience) equals i here, because the item matched. An audience not in
            // the list selects nothing and leaves the placeholder at position 0.
            for (int i = 0; i < viewOptions.size(); i++) {
                if (audience.equals(viewOptions.get(i))) {
                    int spinnerPosition = viewAdapter.getPosition(audience);
                    spViewTo.setSelection(spinnerPosition);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this,"");
        setContentView(R.layout.a_add_notice);

        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.hdr_add_notice);

        SharedPreferences sharedPreferences = getSharedPreferences("selectedGym",MODE_PRIVATE);
        // The empty default means coaching_id is sent blank when no gym has been selected.
        gymId = sharedPreferences.getString("gymId","");

        SharedPreferences pref = getSharedPreferences("appSession", Context.MODE_PRIVATE);
        pref.getString("uid","");
        // muid identifies the user to the server and is sent as "muid" with every add or edit.
        userId = pref.getString("muid","");

        spViewTo = findViewById(R.id.sp_view_to);
        etNotice = findViewById(R.id.et_notice);
        tvStartDate = findViewById(R.id.tv_start_date);
        tvEndDate = findViewById(R.id.tv_end_date);


        btnSubmit = findViewById(R.id.btn_submit1);
        // viewTo follows the spinner, so the submit handler sees the label currently shown, such
        // as "Member" or the placeholder.
        spViewTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                viewTo = viewOptions.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // initialize audience spinner
        setupViewSpinner("all");
        tvStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(tvStartDate);
            }
        });
        tvEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(tvEndDate);
            }
        });
        // Defaults the start date to today, in the same yyyy-MM-dd format the picker writes.
        String currentDate = new SimpleDateFormat("yyyy-MM-dd",
                Locale.getDefault()).format(new Date());
        tvStartDate.setText(currentDate);

        // A Notice in the "notice_value" extra switches the screen to edit mode; without one, the
        // screen adds a new notice.
        if (getIntent().getSerializableExtra("notice_value") != null) {
            notice = (Notice) getIntent().getSerializableExtra("notice_value");
            getSupportActionBar().setTitle(R.string.hdr_edit_notice);
            btnSubmit.setText(this.getString(R.string.update));
            mode = "update";
            if (notice != null) {
                fillEditForm();
            }
        } else {
            getSupportActionBar().setTitle(R.string.hdr_add_notice);
            btnSubmit.setText(this.getString(R.string.submit));
            mode = "add";
        }

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The form is read only here, so the request parameters reflect the form as it was
                // when submit was pressed.
                noticeText = etNotice.getText().toString();
                startDate = tvStartDate.getText().toString();
                endDate = tvEndDate.getText().toString();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date1 = null;
                Date date2 = null;

                try {
                    date1 = sdf.parse(startDate);
                    date2 = sdf.parse(endDate);

                    // Date.compareTo returns -1, 0 or 1, so a start date equal to the end date
                    // gives 0 and still counts as valid; only a start date after the end date
                    // gives 1 and makes it invalid.
                    if (date1.compareTo(date2) != 1) {//-1 if start date is before end date else dateValid false
                        dateValid = true;
                    } else {
                        dateValid = false;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Checks run in order and only the first failure is reported: message, start date,
                // end date, date order, then audience.
                if (noticeText.isEmpty()) {
                    AddStudent.showToast(AddNotice.this,"Message is empty","e");
                    etNotice.requestFocus();
                }else if (startDate.isEmpty()) {
                    AddStudent.showToast(AddNotice.this,"Select Start Date","e");
                    tvStartDate.requestFocus();
                } else if (endDate.isEmpty()) {
                    AddStudent.showToast(AddNotice.this,"Select End date","e");
                    tvEndDate.requestFocus();
                } else if (!dateValid) {
                    AddStudent.showToast(AddNotice.this,"Start date should be before end date","e");
                }else if (viewTo.equals("Show notice to")) {
                    AddStudent.showToast(AddNotice.this,"Select for whom the message is","e");
                    spViewTo.requestFocusFromTouch();
                    // Opens the dropdown so the user can pick an audience right away.
                    spViewTo.performClick();
                } else {

                    // Any mode other than "add" is treated as an update.
                    if (mode.equals("add")) {
                        addNotice();
                    } else {
                        updateNotice();
                    }

                }


            }
        });

    }
}
