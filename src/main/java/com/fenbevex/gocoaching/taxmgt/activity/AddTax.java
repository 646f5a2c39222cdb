/*
 * Form screen that either adds a tax or edits the TaxItem passed in the "tData" extra. onCreate
 * reads session values, picks the mode and, when editing, pre-fills the inputs. The submit button
 * checks that the trimmed name and percentage are not empty, then calls submitTax or updateTax.
 * Both POST through requestQueue, show a toast and return to TaxManagment on success, and show a
 * snackbar otherwise.
 */
package com.fenbevex.gocoaching.taxmgt.activity;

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
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.tax.adapter.TaxItem;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.student.activity.AddStudent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTax extends AppCompatActivity {

    LinearLayout mainLayout;
    EditText nameInput, percentageInput;
    /**
     * editId and mode start as "". onCreate sets mode to "add" or "update", and only fillForm sets
     * editId. taxName and taxPercentage are filled by the click handler just before a request is
     * built.
     */
    String taxName, taxPercentage, muid, logBy, editId = "", mode = "", gymId;
    Button submitButton;
    ProgressDialog progressDialog;
    TaxItem editTax;

    /**
     * Shows a progress dialog that is dismissed by both the success and the error listener. The
     * request sends the field values that are current when Volley asks for the parameters.
     */
    private void submitTax() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.please_wait));
        progressDialog.show();
        String requestUrl = "https://www.backend.example/api_v1/add_tax.php";
        final StringRequest addTax = new StringRequest(Request.Method.POST, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.dismiss();
                        JsonHolder jsonHolder = new JsonHolder(response);
                        JSONObject resultObject = jsonHolder.parseJson();
                        try {
                            // The reply must be a JSON object holding "error" and "msg". Only the
                            // exact string "false" counts as success.
                            String errorCheck = resultObject.getString("error");
                            if (errorCheck.equals("false")) {
                                AddStudent.showToast(AddTax.this, resultObject.getString("msg"), "s");
                                // Starting a new TaxManagment and finishing this screen means the
                                // list is reloaded by its onCreate.
                                Intent intent = new Intent(getBaseContext(), TaxManagment.class);
                                startActivity(intent);
                                finish();
                            } else {
                                String errorMsg = resultObject.getString("msg");
                                Snackbar.make(mainLayout, errorMsg, Snackbar.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // Reached when the reply lacks "error" or "msg", and shows the same
                            // generic message as a network failure.
                            progressDialog.dismiss();
                            e.printStackTrace();
                            Snackbar.make(mainLayout, "Could not save the tax. Please try again.", Snackbar.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Snackbar.make(mainLayout, "Could not save the tax. Please try again.", Snackbar.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it sends the POST body. log_by is the session uid
                // and coaching_id is the selected gym.
                Map<String, String> params = new HashMap<>();
                params.put("tax", taxName);
                params.put("percentage", taxPercentage);
                params.put("muid", muid);
                params.put("log_by", logBy);
                params.put("coaching_id", gymId);
                return params;
            }
        };
        requestQueue.get().add(addTax);
    }

    /**
     * Same flow as submitTax, but sent to the update endpoint with an extra "edit" key that
     * carries editId from fillForm.
     */
    private void updateTax() {

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.updating));
        progressDialog.show();
        String requestUrl = "https://www.backend.example/api_v1/update_tax.php";
        final StringRequest addTax = new StringRequest(Request.Method.POST, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.dismiss();
                        JsonHolder jsonHolder = new JsonHolder(response);
                        JSONObject resultObject = jsonHolder.parseJson();
                        try {
                            String errorCheck = resultObject.getString("error");
                            if (errorCheck.equals("false")) {
                                AddStudent.showToast(AddTax.this, resultObject.getString("msg"), "s");
                                Intent intent = new Intent(getBaseContext(), TaxManagment.class);
                                startActivity(intent);
                                finish();
                            } else {
                                String errorMsg = resultObject.getString("msg");
                                Snackbar.make(mainLayout, errorMsg, Snackbar.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                            Snackbar.make(mainLayout, "Could not save the tax. Please try again.", Snackbar.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Snackbar.make(mainLayout, "Could not save the tax. Please try again.", Snackbar.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // editId is "" unless fillForm ran, which happens only in update mode with a
                // non-null TaxItem.
                params.put("edit", editId);
                params.put("tax", taxName);
                params.put("percentage", taxPercentage);
                params.put("muid", muid);
                params.put("log_by", logBy);
                params.put("coaching_id", gymId);
                return params;
            }
        };
        requestQueue.get().add(addTax);
    }

    private void fillForm() {
        // The id is copied into editId so updateTax can send it. The local taxName hides the field
        // of the same name, which the click handler fills later.
        editId = editTax.getId();
        String taxName = editTax.getName();
        String percentage = editTax.getPercentage();

        nameInput.setText(taxName);
        percentageInput.setText(percentage);
        // Moves the cursor to the end of the pre-filled text in both inputs.
        nameInput.setSelection(nameInput.getText().length());
        percentageInput.setSelection(percentageInput.getText().length());
    }

    @Override
    public void onBackPressed() {
        // Opens a new TaxManagment instead of popping the back stack, so the list screen reloads.
        startActivity(new Intent(this, TaxManagment.class));
        finish();
    }

    /**
     * Initialised when the activity object is constructed, before onCreate, and given the activity
     * itself.
     */
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this, "");
        setContentView(R.layout.a_add_tax);

        // Missing keys default to "", so requests still send every parameter, possibly empty.
        SharedPreferences shared = getSharedPreferences("appSession", MODE_PRIVATE);
        logBy = shared.getString("uid", "");
        muid = shared.getString("muid", "");
        shared.getString("permission", "");

        SharedPreferences sf = getSharedPreferences("selectedGym", Context.MODE_PRIVATE);
        gymId = sf.getString("gymId", "");

        nameInput = findViewById(R.id.et_tName);
        percentageInput = findViewById(R.id.et_tPercetage);
        mainLayout = findViewById(R.id.mainll);
        submitButton = findViewById(R.id.btn_submit);

        // The presence of the "tData" extra alone selects edit mode.
        if (getIntent().getSerializableExtra("tData") != null) {
            editTax = (TaxItem) getIntent().getSerializableExtra("tData");
            getSupportActionBar().setTitle(R.string.hdr_edit_tax);
            submitButton.setText(R.string.update);
            mode = "update";
            if (editTax != null) {
                fillForm();
            }
        } else {
            getSupportActionBar().setTitle(R.string.hdr_add_tax);
            submitButton.setText(R.string.submit);
            mode = "add";
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inputs are trimmed, so a name of only spaces becomes "" and is rejected by the
                // check below.
                taxName = nameInput.getText().toString().trim();
                taxPercentage = percentageInput.getText().toString().trim();
                if (taxName.equals("")) {
                    Snackbar.make(mainLayout, R.string.toast_enter_tax_name, Snackbar.LENGTH_LONG).show();
                } else if (taxPercentage.equals("")) {
                    Snackbar.make(mainLayout, R.string.toast_enter_tax_percentage, Snackbar.LENGTH_LONG).show();
                } else {
                    // Any mode other than "add" takes the update path.
                    if (mode.equals("add")) {
                        submitTax();
                    } else {
                        updateTax();
                    }
                }

            }
        });
    }

}
