/*
 * Form screen that creates a new enquiry or updates an existing one through a remote PHP endpoint.
 * onCreate reads session ids from shared preferences and binds the views. It then picks add or
 * update mode depending on whether an enquiryData extra arrived, and prefills the form in update
 * mode. Pressing submit runs readInputs to copy the view texts into the String fields, then
 * validateAndSubmit, which checks them and calls addEnquiry or updateEnquiry; both POST those
 * fields through Volley behind a progress dialog. A reply whose error is "false" opens
 * ManageEnquiry and closes this screen; any other outcome stays here and shows a Snackbar.
 */
package com.fenbevex.gocoaching.enquiry.activity;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.material.snackbar.Snackbar;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.enquiry.model.HistoryDetail;
import com.fenbevex.gocoaching.helper.DatePickerFragment;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.student.activity.AddStudent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class AddEnquiry extends AppCompatActivity {

    TextView dateView;
    TextView followupDateView;
    EditText enquiryNumberInput;
    EditText nameInput;
    EditText mobileInput;
    EditText addressInput;
    EditText descriptionInput;
    Button submitButton;
    LinearLayout finalizationLayout;
    EditText finalizationInput;
    LinearLayout rootLayout;

    ProgressDialog progressDialog;
    /**
     * Built during field initialisation with the activity itself; get() returns the Volley queue
     * that both submit methods add their requests to.
     */
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    /**
     * Session values loaded in onCreate and sent with every request: muid and logBy come from
     * appSession, gymId from selectedGym, and each defaults to the empty string when absent.
     */
    String muid = "";
    String gymId = "";
    String logBy = "";
    /**
     * Holds "add" or "update", set in onCreate; validateAndSubmit sends any value other than "add"
     * to updateEnquiry.
     */
    String mode = "";
    /**
     * Server id of the enquiry being edited, set by fillFields and posted as edit; it stays empty
     * in add mode.
     */
    String editId = "";
    /**
     * Snapshot of the form taken by readInputs just before validation; getParams reads these
     * strings, not the views.
     */
    String name = "";
    String address = "";
    String number = "";
    String followupDate = "";
    String entry = "";
    String finalization = "";
    /**
     * Record passed in through the intent extra; it is set only in update mode.
     */
    HistoryDetail enquiryData;

    /**
     * Posts a new enquiry. The dialog is kept in a field so both Volley callbacks, which run later
     * on the main thread, can dismiss it.
     */
    private void addEnquiry() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.please_wait);
        progressDialog.show();

        String add_enquiry_request_url = "https://www.tutorapp.example/" + "api_v1/add_enquiry.php";
        add_enquiry_request_url = add_enquiry_request_url.replaceAll(" ", "%20");

        Request<String> addEnquiryRequest = new StringRequest(Request.Method.POST, add_enquiry_request_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JSONObject jsonObject = new JsonHolder(response).parseJson();
                        try {
                            // Success is signalled by an error field whose string value is
                            // "false"; any other value is treated as a failure that carries
                            // error_msg.
                            if (jsonObject.getString("error").equals("false")) {
                                String msg = jsonObject.getString("msg");
                                AddStudent.showToast(AddEnquiry.this, msg, "s");
                                Intent intent = new Intent(getBaseContext(), ManageEnquiry.class);
                                startActivity(intent);
                                // Finishing after starting ManageEnquiry keeps Back from returning
                                // to the form that was just submitted.
                                finish();

                            } else {
                                String errorMsg = jsonObject.getString("error_msg");
                                Snackbar.make(rootLayout, errorMsg, Snackbar.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // Reached when a key such as error, msg or error_msg is missing from
                            // the reply, so the user still gets a generic message.
                            progressDialog.dismiss();
                            e.printStackTrace();
                            Snackbar.make(rootLayout, R.string.toast_something_wrong, Snackbar.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley calls this for timeouts, connection failures and non-success HTTP
                        // statuses; the form is left as it is, so the user can press submit again.
                        progressDialog.dismiss();
                        Snackbar.make(rootLayout, R.string.toast_something_wrong, Snackbar.LENGTH_LONG).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("name", name);
                params.put("number", number);
                params.put("address", address);
                params.put("ientry", entry);
                // These three keys are always sent with empty values.
                params.put("iinq_type", "");
                params.put("icust_type", "");
                params.put("package", "");
                // Splits the follow-up text at its first and last space. For "A B" the date is A
                // and the time is B; for "A B C" the middle part is dropped. The text must contain
                // a space: otherwise indexOf returns -1 and substring throws.
                String date = followupDate.substring(0, followupDate.indexOf(" "));
                String time = followupDate.substring(followupDate.lastIndexOf(" ") + 1);
                params.put("ifollowup", date);
                params.put("ifollowuptime", time);
                params.put("muid", muid);
                params.put("log_by", logBy);
                params.put("coaching_id", gymId);

                return params;
            }
        };
        // Each attempt may wait 50000 ms, and retry rethrows the error. Volley therefore stops
        // after the first failure and calls the error listener instead of resending the POST.
        addEnquiryRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        requestQueue.get().add(addEnquiryRequest);
    }

    /**
     * Same flow as addEnquiry, but posts to the update endpoint and adds the edit and
     * ifinalization keys; it reuses the progressDialog field.
     */
    private void updateEnquiry() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.updating);
        progressDialog.show();

        String update_enquiry_request_url = "https://www.tutorapp.example/" + "api_v1/update_enquiry.php";
        update_enquiry_request_url = update_enquiry_request_url.replaceAll(" ", "%20");

        Request<String> editEnquiryRequest = new StringRequest(Request.Method.POST, update_enquiry_request_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JSONObject jsonObject = new JsonHolder(response).parseJson();
                        try {
                            if (jsonObject.getString("error").equals("false")) {
                                String msg = jsonObject.getString("msg");
                                AddStudent.showToast(AddEnquiry.this, msg, "s");
                                Intent intent = new Intent(getBaseContext(), ManageEnquiry.class);

                                startActivity(intent);
                                finish();
                            } else {
                                String errorMsg = jsonObject.getString("error_msg");
                                Snackbar.make(rootLayout, errorMsg, Snackbar.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                            Snackbar.make(rootLayout, R.string.toast_something_wrong, Snackbar.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Snackbar.make(rootLayout, R.string.toast_something_wrong, Snackbar.LENGTH_LONG).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // editId comes from fillFields, so it is posted empty if no enquiry data was
                // loaded.
                params.put("edit", editId);
                params.put("name", name);
                params.put("number", number);
                params.put("address", address);
                params.put("ientry", entry);
                params.put("iinq_type", "");
                params.put("icust_type", "");
                params.put("package", "");
                // Same space-based split as in addEnquiry, with the same requirement that the text
                // contains a space.
                String date = followupDate.substring(0, followupDate.indexOf(" "));
                String time = followupDate.substring(followupDate.lastIndexOf(" ") + 1);
                params.put("ifollowup", date);
                params.put("ifollowuptime", time);
                params.put("ifinalization", finalization);
                params.put("muid", muid);
                params.put("log_by", logBy);
                params.put("coaching_id", gymId);

                return params;
            }
        };

        // Same single-attempt policy as addEnquiry: a 50000 ms timeout, and any failure goes
        // straight to the error listener.
        editEnquiryRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        requestQueue.get().add(editEnquiryRequest);

    }

    /**
     * Checks the required fields in order and stops at the first empty one, so each press shows
     * only one message. Address and finalization may be empty. Nothing is trimmed, so a field
     * holding only spaces passes.
     */
    private void validateAndSubmit() {
        if (name.isEmpty()) {
            Snackbar.make(rootLayout, R.string.toast_name_empty, Snackbar.LENGTH_LONG).show();
            nameInput.setError(getString(R.string.toast_name_empty));
            nameInput.requestFocus();
        } else if (number.isEmpty()) {
            Snackbar.make(rootLayout, R.string.toast_enter_phone, Snackbar.LENGTH_LONG).show();
            mobileInput.setError(getString(R.string.toast_enter_phone));
            mobileInput.requestFocus();
        } else if (followupDate.isEmpty()) {
            Snackbar.make(rootLayout, R.string.toast_date_empty, Snackbar.LENGTH_LONG).show();
            // The follow-up date is a TextView filled through the picker, so it only receives
            // focus, with no inline error.
            followupDateView.requestFocus();
        } else if (entry.isEmpty()) {
            Snackbar.make(rootLayout, R.string.toast_description_empty, Snackbar.LENGTH_LONG).show();
            descriptionInput.setError(getString(R.string.toast_description_empty));
            descriptionInput.requestFocus();
        } else {
            if (mode.equals("add"))
                addEnquiry();
            else
                updateEnquiry();
        }

    }

    /**
     * Must run before validateAndSubmit, which reads only the String fields and never the views.
     */
    private void readInputs() {
        String dateStr = dateView.getText().toString();
        String enquiryNumberString = enquiryNumberInput.getText().toString();

        name = nameInput.getText().toString();
        address = addressInput.getText().toString();
        number = mobileInput.getText().toString();
        followupDate = followupDateView.getText().toString();
        entry = descriptionInput.getText().toString();
        finalization = finalizationInput.getText().toString();
    }

    /**
     * Copies values from the loaded enquiry into the form views and records editId for the update
     * request.
     */
    private void fillFields() {
        editId = enquiryData.getThreadId();
        String name = enquiryData.getStudentName();
        String phone = enquiryData.getPhone();
        String address = enquiryData.getStaffName();
        String course = enquiryData.getSubject();
        String followUp = enquiryData.getBatchName();
        String description = enquiryData.getFee();
        enquiryNumberInput.setText(name);
        nameInput.setText(phone);
        addressInput.setText(course);
        mobileInput.setText(address);
        descriptionInput.setText(description);
        followupDateView.setText(followUp);

        // Moves each cursor past the prefilled text, so typing appends to it.
        enquiryNumberInput.setSelection(enquiryNumberInput.getText().length());
        nameInput.setSelection(nameInput.getText().length());
        addressInput.setSelection(addressInput.getText().length());
        mobileInput.setSelection(mobileInput.getText().length());
        descriptionInput.setSelection(descriptionInput.getText().length());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the inflated layout picks it up.
        ThemeUtils.applyTheme(this, "");
        setContentView(R.layout.a_add_enquiry);

        /* gym id and user id */
        SharedPreferences sharedPreferences = getSharedPreferences("appSession", MODE_PRIVATE);
        logBy = sharedPreferences.getString("uid", "");
        muid = sharedPreferences.getString("muid", "");
        String permission = sharedPreferences.getString("permission", "");
        SharedPreferences gymSharedPreferences = getSharedPreferences("selectedGym", MODE_PRIVATE);
        gymId = gymSharedPreferences.getString("gymId", "");

        rootLayout = findViewById(R.id.root);
        dateView = findViewById(R.id.tv_eDate);
        followupDateView = findViewById(R.id.tv_followup_date);
        enquiryNumberInput = findViewById(R.id.et_eno);
        nameInput = findViewById(R.id.et_uName);
        mobileInput = findViewById(R.id.et_eMobile);
        addressInput = findViewById(R.id.et_uAddress);
        descriptionInput = findViewById(R.id.et_enq_desc);
        submitButton = findViewById(R.id.btn_submit);
        finalizationLayout = findViewById(R.id.llfinalization);
        finalizationInput = findViewById(R.id.et_efinalization);
        // Finalization is hidden by default and shown only in update mode once data has been
        // loaded.
        finalizationLayout.setVisibility(View.GONE);

        // The enquiry date defaults to today, formatted as yyyy-MM-dd with the device's default
        // locale.
        Date cal = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String date = df.format(cal);

        dateView.setText(date);
        // The presence of the enquiryData extra alone switches the screen to update mode.
        if (getIntent().getSerializableExtra("enquiryData") != null) {
            enquiryData = (HistoryDetail) getIntent().getSerializableExtra("enquiryData");
            // requireNonNull throws if the current theme provides no action bar.
            Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.hdr_edit_enquiry);
            submitButton.setText(getString(R.string.update));
            mode = "update";

            if (enquiryData != null) {
                fillFields();
                finalizationLayout.setVisibility(View.VISIBLE);
            }
        } else {
            Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.hdr_add_enquiry);
            submitButton.setText(getString(R.string.submit));
            mode = "add";
        }

        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new DatePickerFragment();

                Bundle args = new Bundle();
                // The two pickers differ only in their showDialog argument: enqday here, and
                // followday for the follow-up view.
                args.putString("showDialog", "enqday");
                newFragment.setArguments(args);
                newFragment.show(getFragmentManager(), "Date Picker");
            }
        });

        followupDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new DatePickerFragment();

                Bundle args = new Bundle();
                args.putString("showDialog", "followday");
                newFragment.setArguments(args);
                newFragment.show(getFragmentManager(), "Date Picker");
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reading comes first because validation and the request parameters use the
                // snapshot fields, not the views.
                readInputs();
                validateAndSubmit();
            }
        });

    }

}
