/*
 * Lists the centre's message templates under two tabs, "sms" and "wsms", lets the user delete
 * them, and opens AddSMSTemp to add one. onCreate reads session values and the permission string
 * from shared preferences, wires the views and the radio group, then loads the tab held in
 * templateType. loadTemplates fetches the whole template list each time and keeps only the rows
 * whose "editable" flag matches the requested tab. It builds a fresh SmsTemplateAdapter from those
 * rows. The adapter calls back confirmDelete, which asks for confirmation before deleteTemplate
 * runs; a successful delete reloads the tab named by the shared templateType field.
 */
package com.fenbevex.gocoaching.smstemplate.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.student.activity.AddStudent;
import com.fenbevex.gocoaching.templates.adapter.SmsTemplate;
import com.fenbevex.gocoaching.templates.adapter.SmsTemplateAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's listener, so row actions come back to this screen as confirmDelete.
 */
public class ManageSMSTemplate extends AppCompatActivity implements SmsTemplateAdapter.OnTemplateActionListener {
    RecyclerView recyclerView;
    FloatingActionButton addFab;
    ProgressBar progressBar;
    SmsTemplateAdapter adapter;
    List<SmsTemplate> templates;
    ProgressDialog progressDialog;
    /**
     * templateType is the selected tab, "sms" or "wsms"; replies in loadTemplates are checked
     * against it and deleteTemplate reloads it. waPermission stays null unless the permission
     * string splits into exactly 11 parts.
     */
    String logBy, muid, coachingId, permission, waPermission, templateType = "sms";
    RelativeLayout mainLayout;

    /**
     * Sends the template id in a "delete" parameter to the same endpoint that updateTemplate uses.
     */
    private void deleteTemplate(String tempId) {
        progressDialog = new ProgressDialog(ManageSMSTemplate.this);
        progressDialog.setTitle(R.string.deleting);
        progressDialog.show();
        StringRequest sr = new StringRequest(Request.Method.POST,
                "https://www.gocoaching.co.in/api_v1/update_smstemplate.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JSONObject jsonObject = new JsonHolder(response).parseJson();
                        try {
                            // As on the other screen, success means "error" is exactly "false";
                            // any other value shows the "error_msg" text.
                            if (jsonObject.getString("error").equals("false")) {
                                AddStudent.showToast(ManageSMSTemplate.this, jsonObject.getString("msg"), "s");
                                // Reloads the tab that is selected now, so the deleted row
                                // disappears.
                                loadTemplates(templateType);
                            } else {
                                String error_msg = jsonObject.getString("error_msg");
                                Snackbar.make(mainLayout, error_msg, Snackbar.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Snackbar.make(mainLayout, "Template could not be deleted", Snackbar.LENGTH_LONG).show();
                            // Even when the reply is unreadable, the list is reloaded so it shows
                            // what the server now holds.
                            loadTemplates(templateType);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network failure the list is left as it was.
                        progressDialog.dismiss();
                        Snackbar.make(mainLayout, "Template could not be deleted", Snackbar.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // the POST parameters:
                params.put("delete", tempId);
                params.put("muid", muid);
                params.put("log_by", logBy);
                params.put("coaching_id", coachingId);
                return params;
            }
        };
        requestQueue.get().add(sr);
    }

    private void loadTemplates(String type) {
        // The add button appears only on the "wsms" tab and only when the second comma-separated
        // item of waPermission is "1". For example, a waPermission of "0,1" gives "1" and shows
        // the button; on the "sms" tab the button is always hidden.
        if (type.equalsIgnoreCase("wsms") && waPermission != null && waPermission.split(",")[1].trim().equalsIgnoreCase("1")) {
            addFab.setVisibility(View.VISIBLE);
        } else addFab.setVisibility(View.GONE);
        // The adapter is only rebuilt when the response arrives; a reply for a tab that is no
        // longer selected is dropped, and each reply fills a new list.
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // Only muid and coaching_id are sent, so the server returns templates of both kinds, and
        // the tab split happens below.
        HashMap<String, String> param = new HashMap<>();
        param.put("muid", muid);
        param.put("coaching_id", coachingId);
        JsonArrayRequest jsonArray = new JsonArrayRequest("https://www.gocoaching.co.in/api_v1/view_smstemplate.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // type is the tab captured when the request was made, and templateType is
                        // the tab selected now. For example, if "sms" is requested and then "wsms"
                        // is picked, the "sms" reply stops here.
                        if (!type.equalsIgnoreCase(templateType)) {
                            return;
                        }
                        templates = new ArrayList<>();
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                // Rows with editable "0" go to the "sms" tab and rows with any
                                // other value go to "wsms", so a row with editable "1" shows only
                                // under "wsms". A row lacking any key read here throws, is logged
                                // and skipped, and the remaining rows still load.
                                if (jsonObject.getString("editable").equalsIgnoreCase("0") && type.equalsIgnoreCase("sms")) {
                                    SmsTemplate smsTemplate = new SmsTemplate();
                                    smsTemplate.setId(jsonObject.getString("id"));
                                    smsTemplate.setType(jsonObject.getString("type"));
                                    smsTemplate.setContent(jsonObject.getString("content"));
                                    templates.add(smsTemplate);
                                } else if (!jsonObject.getString("editable").equalsIgnoreCase("0") && type.equalsIgnoreCase("wsms")) {
                                    SmsTemplate smsTemplate = new SmsTemplate();
                                    smsTemplate.setId(jsonObject.getString("id"));
                                    smsTemplate.setType(jsonObject.getString("type"));
                                    smsTemplate.setContent(jsonObject.getString("content"));
                                    templates.add(smsTemplate);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // A new adapter replaces all previous rows. When no row matches the tab,
                        // the list is shown empty.
                        adapter = new SmsTemplateAdapter(getBaseContext(), templates, ManageSMSTemplate.this, type);
                        recyclerView.setAdapter(adapter);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The list and the spinner are both hidden, so the earlier rows are not
                        // shown again after a failed load.
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        AddStudent.showToast(ManageSMSTemplate.this, "No Data found", "e");
                    }
                }, param);
        requestQueue.get().add(jsonArray);
    }

    @Override
    public void confirmDelete(String templateId, String templateName) {
        // templateName appears in the prompt, and only the positive button calls deleteTemplate.
        // setCancelable(false) means the back key does not dismiss the dialog, so the user must
        // choose.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.confirm))
                .setMessage(getString(R.string.msg_dou_want_to_delete) + " '" + templateName + "' ?")
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        deleteTemplate(templateId);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).setCancelable(false)
                .show();
    }

    /**
     * Created at construction with this activity; both the load and delete requests go through the
     * queue returned by get().
     */
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this, "");
        setContentView(R.layout.a_manage_smstemplate);
        getSupportActionBar().setTitle(R.string.hdr_manage_sms_temp);
        SharedPreferences pref = getSharedPreferences("appSession", Context.MODE_PRIVATE);
        logBy = pref.getString("uid", "");
        muid = pref.getString("muid", "");
        permission = pref.getString("permission", "");
        // The permission string is split on '~'. Only a value with exactly 11 parts sets
        // waPermission, taken from the ninth part (index 8); any other count leaves it null, which
        // keeps the add button hidden.
        String arr[] = permission.split("~");
        if (arr.length == 11) {
            waPermission = arr[8];
        }
        SharedPreferences prefSelectedGym = getSharedPreferences("selectedGym", Context.MODE_PRIVATE);
        coachingId = prefSelectedGym.getString("gymId", "");
        mainLayout = findViewById(R.id.mainrl);
        addFab = findViewById(R.id.fabadd_temp);
        // Hidden until loadTemplates decides, based on the tab and waPermission, whether to show
        // it.
        addFab.setVisibility(View.GONE);
        progressBar = findViewById(R.id.pbar);
        progressBar.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.rv_managesmsTemp);
        recyclerView.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getBaseContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the add screen finishes this one, because AddSMSTemp starts a new list
                // screen after a successful save.
                Intent intent = new Intent(getBaseContext(), AddSMSTemp.class);
                startActivity(intent);
                finish();
            }
        });

        RadioGroup radioGroup = findViewById(R.id.r_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if (id == R.id.rb_sms) {
                    // templateType is set before loading, so the reply check in loadTemplates
                    // accepts the reply for the new tab; ids other than the two buttons are
                    // ignored.
                    templateType = "sms";
                    loadTemplates("sms");
                } else if (id == R.id.rb_whatsapp) {
                    templateType = "wsms";
                    loadTemplates("wsms");
                }
            }
        });
        // Loads the tab held in templateType, "sms" by default, without waiting for a radio
        // change.
        loadTemplates(templateType);
    }
}
