/*
 * Lets the user create a new SMS template or edit an existing one, then returns to the template
 * list. onCreate reads session values from shared preferences. It picks add or update mode
 * depending on whether a SmsTemplate arrived in the launching intent under "smsTempData", and in
 * update mode fillFields copies that template into the two inputs. The submit button trims and
 * checks both inputs and stores them in the shared fields templateType and templateContent. It
 * then calls addTemplate or updateTemplate, whose getParams read those fields. On a success reply
 * either method opens ManageSMSTemplate and finishes this screen, while a failure keeps the user
 * here with a snackbar.
 */
package com.fenbevex.gocoaching.smstemplate.activity;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.student.activity.AddStudent;
import com.fenbevex.gocoaching.templates.adapter.SmsTemplate;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddSMSTemp extends AppCompatActivity {
    /**
     * headerInput's text is sent as the template's "type" parameter and contentInput's text as its
     * "content" parameter.
     */
    EditText headerInput, contentInput;
    Button submitButton;
    ProgressDialog progressDialog;
    /**
     * All start as empty strings, so getParams never puts a null value. templateId stays "" unless
     * fillFields runs in update mode, and templateType and templateContent are set by the click
     * handler just before a request is queued.
     */
    String templateType = "", templateContent = "", mode = "", logBy = "", muid = "", coachingId = "", templateId = "";
    /**
     * The template passed in for editing; it stays null in add mode.
     */
    SmsTemplate editingTemplate;
    LinearLayout mainLayout;

    /**
     * The progress dialog is kept in a field so both callbacks can dismiss it. No template id is
     * sent, unlike updateTemplate.
     */
    private void addTemplate() {
        progressDialog = new ProgressDialog(AddSMSTemp.this);
        progressDialog.setTitle(getString(R.string.please_wait));
        progressDialog.show();
        StringRequest sr = new StringRequest(Request.Method.POST,
                "https://www.gocoaching.co.in/api_v1/add_smstemplate.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        // Success means the "error" value is exactly the string "false"; any other
                        // value shows the server's "msg" text in a snackbar.
                        JSONObject jsonObject = new JsonHolder(response).parseJson();
                        try {
                            if (jsonObject.getString("error").equals("false")) {
                                AddStudent.showToast(AddSMSTemp.this, jsonObject.getString("msg"), "s");
                                // A new list screen is started instead of going back, and this
                                // screen finishes, so the list is built fresh and includes the
                                // saved template.
                                Intent intent = new Intent(getBaseContext(), ManageSMSTemplate.class);
                                startActivity(intent);
                                finish();
                            } else {
                                String error_msg = jsonObject.getString("msg");
                                Snackbar.make(mainLayout, error_msg, Snackbar.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                            Snackbar.make(mainLayout, "Could not save the template. Please try again.", Snackbar.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley reports network and HTTP failures here; the inputs keep their
                        // text so the user can submit again.
                        progressDialog.dismiss();
                        Snackbar.make(mainLayout, "Could not save the template. Please try again.", Snackbar.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // the POST parameters:
                params.put("type", templateType);
                params.put("content", templateContent);
                params.put("muid", muid);
                params.put("log_by", logBy);
                params.put("coaching_id", coachingId);
                return params;
            }
        };
        requestQueue.get().add(sr);
    }

    /**
     * Follows the same flow as addTemplate, but it adds an "edit" parameter with the id of the
     * template being changed.
     */
    private void updateTemplate() {
        progressDialog = new ProgressDialog(AddSMSTemp.this);
        progressDialog.setTitle(getString(R.string.updating));
        progressDialog.show();
        StringRequest sr = new StringRequest(Request.Method.POST,
                "https://www.gocoaching.co.in/api_v1/update_smstemplate.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JSONObject jsonObject = new JsonHolder(response).parseJson();
                        try {
                            if (jsonObject.getString("error").equals("false")) {
                                AddStudent.showToast(AddSMSTemp.this, jsonObject.getString("msg"), "s");
                                Intent intent = new Intent(getBaseContext(), ManageSMSTemplate.class);
                                startActivity(intent);
                                finish();
                            } else {
                                // In this reply the failure text is read from the "error_msg" key.
                                String error_msg = jsonObject.getString("error_msg");
                                Snackbar.make(mainLayout, error_msg, Snackbar.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                            Snackbar.make(mainLayout, "Could not save the template. Please try again.", Snackbar.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Snackbar.make(mainLayout, "Could not save the template. Please try again.", Snackbar.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // the POST parameters:
                params.put("edit", templateId);
                params.put("type", templateType);
                params.put("content", templateContent);
                params.put("muid", muid);
                params.put("log_by", logBy);
                params.put("coaching_id", coachingId);
                return params;
            }
        };
        requestQueue.get().add(sr);
    }

    /**
     * Must run after the views are looked up in onCreate, because it writes into headerInput and
     * contentInput.
     */
    private void fillFields() {
        templateId = editingTemplate.getId();
        String type = editingTemplate.getType();
        String content = editingTemplate.getContent();
        headerInput.setText(type);
        contentInput.setText(content);

        // Moves the cursor to the end of each prefilled text, for example to position 12 for a
        // 12-character header.
        headerInput.setSelection(headerInput.getText().length());
        contentInput.setSelection(contentInput.getText().length());
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Created at construction with this activity; every request of the screen is added to the
     * queue returned by get().
     */
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this, "");
        setContentView(R.layout.a_add_smstemp);
        // "appSession" supplies uid (sent as log_by) and muid, and "selectedGym" supplies gymId
        // (sent as coaching_id); a missing key gives "".
        SharedPreferences pref = getSharedPreferences("appSession", Context.MODE_PRIVATE);
        logBy = pref.getString("uid", "");
        muid = pref.getString("muid", "");
        String permission = pref.getString("permission", "");
        SharedPreferences prefSelectedGym = getSharedPreferences("selectedGym", Context.MODE_PRIVATE);
        coachingId = prefSelectedGym.getString("gymId", "");
        mainLayout = findViewById(R.id.mainll);
        headerInput = findViewById(R.id.et_smstempHeader);
        contentInput = findViewById(R.id.et_smstempContent);
        submitButton = findViewById(R.id.btn_submit);
        // The presence of the extra is what selects update mode, and the null check after the cast
        // guards fillFields.
        if (getIntent().getSerializableExtra("smsTempData") != null) {
            editingTemplate = (SmsTemplate) getIntent().getSerializableExtra("smsTempData");
            getSupportActionBar().setTitle(R.string.hdr_edit_smstemp);
            submitButton.setText(getString(R.string.update));
            mode = "update";
            if (editingTemplate != null) fillFields();
        } else {
            getSupportActionBar().setTitle(R.string.hdr_add_smstemp);
            submitButton.setText(getString(R.string.submit));
            mode = "add";
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed before the check, so a header of only spaces counts as
                // empty and shows the header prompt without sending anything.
                templateType = headerInput.getText().toString().trim();
                templateContent = contentInput.getText().toString().trim();
                if (templateType.equals("")) {
                    Snackbar.make(mainLayout, R.string.toast_enter_temp_header, Snackbar.LENGTH_LONG).show();
                } else if (templateContent.equals("")) {
                    Snackbar.make(mainLayout, R.string.toast_enter_temp_content, Snackbar.LENGTH_LONG).show();
                } else {
                    // After onCreate, mode is always either "add" or "update", so the else branch
                    // runs only in update mode.
                    if (mode.equals("add")) {
                        addTemplate();
                    } else {
                        updateTemplate();
                    }
                }
            }
        });
    }
}
