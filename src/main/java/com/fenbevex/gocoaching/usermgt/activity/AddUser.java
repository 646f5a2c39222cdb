/*
 * Runs the screen for creating a staff user or editing one, and sends the result to the server.
 * onCreate picks add or update mode from the "uData" extra and fills the fields. It then loads the
 * permission tree from the server into a PermissionAdapter. On submit, the fields are checked and
 * loadPermissions reads the ticked items from the "add_permission" preferences. It builds one
 * "~"-joined permission string, and submitAddUser or submitUpdateUser posts it. The per-section
 * permission fields are shared state that loadPermissions appends to, so resetPermissions must
 * return them to bare labels before another submit can rebuild them.
 */
package com.fenbevex.gocoaching.usermgt.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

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
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.student.activity.AddStudent;
import com.fenbevex.gocoaching.usermgt.User;
import com.fenbevex.gocoaching.permissions.PermissionAdapter;
import com.fenbevex.gocoaching.permissions.PermissionGroup;
import com.fenbevex.gocoaching.permissions.SubItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the form views, the session ids read in onCreate and the permission strings built on
 * submit, all as instance fields that the request callbacks read.
 */
public class AddUser extends AppCompatActivity {

    /**
     * mode is "add" or "update" and selects both the validation rules and which endpoint submit
     * calls; editId stays empty in add mode and is filled by populateFields in update mode.
     */
    String muid,gymId,mode="",editId="",userName,phoneNo,email,accountType,password,confirmPassword;
    EditText nameField,phoneField,emailField,passwordField,confirmPasswordField;
    Spinner userTypeSpinner;
    Button submitButton;
    ArrayList<String> userTypes;
    ArrayAdapter<String> userTypeAdapter;
    LinearLayout  mainLayout;
    /**
     * permissionHeads and subHeads are rebuilt on every loadPermissionTree response and handed to
     * the adapter; subHeads is replaced for each group, so each PermissionGroup keeps its own
     * list.
     */
    List<PermissionGroup> permissionHeads;
    List<SubItem> subHeads;
    PermissionAdapter permissionAdapter;
    RecyclerView permissionList;
    ProgressBar permissionProgress;
    ProgressDialog progressDialog;
    User userData;

    /**
     * Lists made by splitting each section of permissionString on commas; loadPermissions uses
     * only their sizes to decide whether a section is widened.
     */
    List<String> homePermissions, enrolmentPermissions, userPermissions, coursePermissions,
            subcoursePermissions, batchPermissions,taxPermissions, reportPermissions,
            smsPermissions,sliderPermissions, memberPermissions;

    /**
     * Each section field starts as its bare label and grows into "label,v1,v2,..." in
     * loadPermissions; the saved fields hold the raw comma lists read from preferences, and
     * permissionString is the eleven sections joined with "~" that is posted as "permission".
     */
    String
            homePermission="home", enrolmentPermission="enrolment", userPermission="user",
            coursePermission="course", subcoursePermission="subcourse", batchPermission="batch",
            taxPermission="tax", reportPermission="report", smsPermission="sms", sliderPermission="slider",
            memberPermission="member",savedHomePermission="", savedEnrolmentPermission="", savedUserPermission="",
             savedCoursePermission="", savedSubcoursePermission="", savedBatchPermission="",
             savedTaxPermission="", savedReportPermission="", savedSmsPermission="",
            savedSliderPermission="", savedMemberPermission="", permissionString="";


    @Override
    public void onBackPressed() {
       // Back always opens the user list screen and finishes this one, so an unsaved form is
       // dropped.
       Intent intent = new Intent(AddUser.this,UserManagment.class);
       startActivity(intent);
        finish();
    }

    /**
     * Built at construction with this activity; every request on the screen (tree load, add,
     * update) is added through its get().
     */
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this, "");
        setContentView(R.layout.a_add_user);
        // Clears the "add_permission" preferences first, so ticks saved by an earlier visit are
        // not read back by loadPermissions on this submit.
        SharedPreferences permissionPrefs = getSharedPreferences("add_permission", MODE_PRIVATE);
        SharedPreferences.Editor permissionEditor = permissionPrefs.edit();
        permissionEditor.clear();
        permissionEditor.apply();
        permissionEditor.commit();

        // muid comes from the app session and gymId from the selected-gym preferences; both are
        // read once here and posted with every add or update as "muid" and "coaching_id".
        SharedPreferences sp = getSharedPreferences("appSession",MODE_PRIVATE);
        String uid = sp.getString("uid","");
        muid = sp.getString("muid","");
        String pass = sp.getString("permission","");
        String appgymid = sp.getString("coaching_id","");

        SharedPreferences prefs = getSharedPreferences("selectedGym", MODE_PRIVATE);
        String gymName = prefs.getString("gymName", "");
        gymId = prefs.getString("gymId", "");

        nameField  = findViewById(R.id.et_uName);
        phoneField = findViewById(R.id.et_uPhone);
        emailField = findViewById(R.id.et_uEmail);
        passwordField = findViewById(R.id.et_uPwd);
        confirmPasswordField = findViewById(R.id.et_ucnfPwd);
        permissionProgress = findViewById(R.id.pbar_perm);
        permissionProgress.setVisibility(View.GONE);
        userTypeSpinner  = findViewById(R.id.sp_uType);
        submitButton = findViewById(R.id.btn_submit);
        mainLayout = findViewById(R.id.mainll);
        // The spinner is set up before populateFields runs, because populateFields looks up
        // positions in userTypeAdapter.
        setupUserTypeSpinner();

        permissionList = findViewById(R.id.rv_permission);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL,false);
        permissionList.setLayoutManager(layoutManager);

        // A User passed as "uData" switches the screen to update mode; without it the screen stays
        // in add mode.
        if (getIntent().getSerializableExtra("uData") != null){
            userData = (User) getIntent().getSerializableExtra("uData");
            getSupportActionBar().setTitle(R.string.hdr_edit_user);
            submitButton.setText(getString(R.string.update));
            mode = "update";

            if(userData != null){
                populateFields();
                // The stored permission string is passed to the tree as its preselection only when
                // it splits into at least eleven "~" sections; with fewer, the tree opens with
                // nothing selected.
                String [] subpermission = userData.getPermissions().split("~");
                if(subpermission.length>=11){
                    loadPermissionTree(userData.getPermissions());
                }else{
                    loadPermissionTree("");
                }
            }
        }else{
            getSupportActionBar().setTitle(R.string.hdr_add_user);
            submitButton.setText(R.string.submit);
            mode = "add";
            loadPermissionTree("");

        }

        // accountType is set only from this listener, as the label at the chosen index, and the
        // submit check compares against it.
        userTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                accountType=userTypes.get(i);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inputs are trimmed, so a field of only spaces counts as empty in the checks
                // below.
                userName      = nameField.getText().toString().trim();
                phoneNo       = phoneField.getText().toString().trim();
                email         = emailField.getText().toString().trim();
                password      = passwordField.getText().toString().trim();
                confirmPassword = confirmPasswordField.getText().toString().trim();

                // Checks run in order and only the first failure is shown: user type, name, phone,
                // email, then, in add mode only, password and confirmation. The match check runs
                // in both modes, so in update mode two empty password fields pass.
                if (accountType.equalsIgnoreCase("Select User Type")){
                    Snackbar.make(mainLayout,R.string.toast_enter_user_type, Snackbar.LENGTH_LONG).show();
                }else if (userName.equals("")){
                    Snackbar.make(mainLayout,R.string.toast_enter_member_name, Snackbar.LENGTH_LONG).show();
                }else if (phoneNo.equals("")){
                    Snackbar.make(mainLayout,R.string.insert_mobile_no, Snackbar.LENGTH_LONG).show();
                }else if (email.equals("")){
                    Snackbar.make(mainLayout,R.string.enter_email_id, Snackbar.LENGTH_LONG).show();
                }else if (mode.equals("add") && password.equals("")){
                    Snackbar.make(mainLayout,R.string.enter_password, Snackbar.LENGTH_LONG).show();
                }else if (mode.equals("add") && confirmPassword.equals("")){
                    Snackbar.make(mainLayout,R.string.re_enter_password, Snackbar.LENGTH_LONG).show();
                }else if (!password.equals(confirmPassword)){
                    Snackbar.make(mainLayout,R.string.toast_password_donot_match, Snackbar.LENGTH_LONG).show();
                }else {
                    // loadPermissions fills the saved* fields from preferences and builds
                    // permissionString; the check below relies on those saved* values.
                    loadPermissions();
                    // When no section has any saved tick, the request is not sent; the preferences
                    // and all section strings are reset, so the next press starts building from
                    // bare labels again.
                    if (savedHomePermission.isEmpty() && savedEnrolmentPermission.isEmpty() && savedUserPermission.isEmpty() &&
                            savedCoursePermission.isEmpty() && savedSubcoursePermission.isEmpty() && savedBatchPermission.isEmpty() &&
                            savedTaxPermission.isEmpty() && savedReportPermission.isEmpty() && savedSmsPermission.isEmpty() &&
                            savedSliderPermission.isEmpty() && savedMemberPermission.isEmpty()){
                        Snackbar.make(mainLayout,R.string.toast_give_atleat_a_permission, Snackbar.LENGTH_LONG).show();
                               SharedPreferences pref = getSharedPreferences("add_permission", MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.clear();
                        editor.apply();
                        editor.commit();
                        savedHomePermission = "";
                        savedEnrolmentPermission = "";
                        savedUserPermission = "";
                        savedCoursePermission = "";
                        savedSubcoursePermission = "";
                        savedBatchPermission = "";
                        savedTaxPermission = "";
                        savedReportPermission = "";
                        savedSmsPermission = "";
                        savedSliderPermission = "";
                        savedMemberPermission = "";
                        permissionString = "";
                        // Section fields go back to bare labels because loadPermissions appends to
                        // them; without this the next submit would add a second set of values onto
                        // the old ones.
                        homePermission="home";
                        enrolmentPermission="enrolment";
                        userPermission="user";
                        coursePermission="course";
                        subcoursePermission="subcourse";
                        batchPermission="batch";
                        taxPermission="tax";
                        reportPermission="report";
                        smsPermission="sms";
                        sliderPermission="slider";
                        memberPermission="member";

                    }else {
                        // Only reached when validation passed and at least one section has saved
                        // ticks; mode picks the endpoint.
                        if (mode.equals("add")){
                            submitAddUser();
                        }else {
                            submitUpdateUser();
                        }
                    }


                }
            }
        });
    }

    /**
     * Posts the new user as form fields and shows a progress dialog until a reply or an error
     * arrives.
     */
    private void submitAddUser() {
        progressDialog = new ProgressDialog(AddUser.this);
        progressDialog.setTitle(getString(R.string.please_wait));
        progressDialog.show();

       StringRequest adduser_req = new StringRequest(Request.Method.POST, "https://www.service.example/api_v1/add_user.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                       // The reply is parsed by JsonHolder; the "error" field is compared with the
                       // string "false", so success needs that exact text.
                       JSONObject jsonObject = new JsonHolder(response).parseJson();
                        try {
                            if (jsonObject.getString("error").equals("false")){
                                AddStudent.showToast(AddUser.this,jsonObject.getString("msg"),"s");
                            Intent intent = new Intent(getBaseContext(), UserManagment.class);
                            startActivity(intent);
                            finish();
                            }else {
                                // On a server-reported failure the permission state is cleared and
                                // the tree reloaded empty, so the user must tick permissions again
                                // before retrying; the server's "error_msg" is then shown.
                                resetPermissions();
                                String msg = jsonObject.getString("error_msg");
                                Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG).show();

                            }
                        } catch (JSONException e) {
                            // A reply that lacks "error", "msg" or "error_msg" lands here and is
                            // treated like a network failure.
                            progressDialog.dismiss();
                            e.printStackTrace();
                            resetPermissions();
                            AddStudent.showToast(AddUser.this,"Something Went Wrong","e");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                resetPermissions();
                AddStudent.showToast(AddUser.this,"Something Went Wrong","e");
            }
        }) {
            // Volley reads these values when it builds the request body, so they are the field
            // values captured on the click that started the request.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> map = new HashMap<>();
                map.put("name",userName);
                map.put("phone_no",phoneNo);
                map.put("email",email);
                // The spinner label is lowercased, so "Admin" is sent as "admin" and "Operator" as
                // "operator".
                map.put("account_type",accountType.toLowerCase());
                map.put("password",password);
                map.put("permission",permissionString);
                map.put("muid",muid);
                map.put("coaching_id",gymId);

                return map;
            }
        };
         requestQueue.get().add(adduser_req);

    }

    /**
     * Same flow as submitAddUser but posts to the update endpoint and also sends "edit" with the
     * id taken from populateFields.
     */
    private void submitUpdateUser() {
        progressDialog = new ProgressDialog(AddUser.this);
        progressDialog.setMessage(getString(R.string.updating));
        progressDialog.show();

     StringRequest updateuser_req = new StringRequest(Request.Method.POST, "https://www.service.example/api_v1/update_user.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JSONObject jsonObject = new JsonHolder(response).parseJson();
                        try {
                            if (jsonObject.getString("error").equals("false")){
                                AddStudent.showToast(AddUser.this,jsonObject.getString("msg"),"s");
                                Intent intent = new Intent(getBaseContext(), UserManagment.class);
                                startActivity(intent);
                                finish();
                            }else {
                                // As in the add flow, a failure clears the selection and reloads
                                // the tree with no preselection, not with the user's stored
                                // permissions.
                                resetPermissions();
                                String msg = jsonObject.getString("error_msg");
                                Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();

                            e.printStackTrace();
                            resetPermissions();
                            AddStudent.showToast(AddUser.this,"Something Went Wrong","e");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                resetPermissions();
                AddStudent.showToast(AddUser.this,"Something Went Wrong","e");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> map = new HashMap<>();
                // editId is the user id set by populateFields, so it is only non-empty in update
                // mode.
                map.put("edit",editId);
                map.put("name",userName);
                map.put("phone_no",phoneNo);
                map.put("email",email);
                map.put("account_type",accountType.toLowerCase());
                // The password is sent even when empty, which is allowed in update mode by the
                // checks in onClick.
                map.put("password",password);
                map.put("permission",permissionString);
                map.put("muid",muid);
                map.put("coaching_id",gymId);

                return map;
            }
        };
        requestQueue.get().add(updateuser_req);

    }

    /**
     * Returns all permission state to its start: clears the preferences, empties the saved* fields
     * and permissionString, and sets each section back to its bare label so loadPermissions can
     * build it again. It then reloads the tree with nothing selected.
     */
    private void resetPermissions() {
        SharedPreferences pref = getSharedPreferences("add_permission", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();
        editor.commit();
        savedHomePermission = "";
        savedEnrolmentPermission = "";
        savedUserPermission = "";
        savedCoursePermission = "";
        savedSubcoursePermission = "";
        savedBatchPermission = "";
        savedTaxPermission = "";
        savedReportPermission = "";
        savedSmsPermission = "";
        savedSliderPermission = "";
        savedMemberPermission = "";
        permissionString = "";
        homePermission="home";
        enrolmentPermission="enrolment";
        userPermission="user";
        coursePermission="course";
        subcoursePermission="subcourse";
        batchPermission="batch";
        taxPermission="tax";
        reportPermission="report";
        smsPermission="sms";
        sliderPermission="slider";
        memberPermission="member";
        loadPermissionTree("");
    }

    /**
     * Builds permissionString from the eleven preference keys. Each saved comma list is
     * deduplicated, and for each item only the text after its last underscore is kept and appended
     * to the section. An empty section gets the single value "2". The result is split back into
     * lists, and sections whose size falls in a range are replaced with all-1 strings. Then the
     * string is joined again. It appends to the section fields, so a second call without a reset
     * would double them.
     */
    private void loadPermissions() {
        SharedPreferences prefs = getSharedPreferences("add_permission", MODE_PRIVATE);
        // Keys are read with an empty default, so a section never ticked yields "" and takes the
        // "2" branch below.
        savedHomePermission = prefs.getString("home_per", "");
        savedEnrolmentPermission = prefs.getString("enrollment_per", "");
        savedUserPermission = prefs.getString("user_per", "");
        savedCoursePermission = prefs.getString("course_per", "");
        savedSubcoursePermission = prefs.getString("subcourse_per", "");
        savedBatchPermission = prefs.getString("batch_per", "");
        savedTaxPermission = prefs.getString("tax_per", "");
        savedReportPermission = prefs.getString("report_per", "");
        savedSmsPermission = prefs.getString("sms_per", "");
        savedSliderPermission = prefs.getString("slider_per", "");
        savedMemberPermission = prefs.getString("member_per", "");
        // Example: a saved "home_a_1,home_a_1,home_b_0" dedupes to "home_a_1,home_b_0", and the
        // suffixes after the last underscore turn homePermission into "home,1,0".
        if (!savedHomePermission.isEmpty()){
            String perm = dedupeCommaList(savedHomePermission);
            String[] items = perm.split(",");
            for(String item: items) {
                // An item with no underscore has lastIndexOf of -1, so the whole item is kept.
                homePermission = homePermission+","+item.substring(item.lastIndexOf("_") + 1);
            }
        }else {
            // Example: with nothing saved for this section, homePermission becomes "home,2", a
            // two-entry list.
            homePermission = homePermission+","+"2";
        }
        if (!savedEnrolmentPermission.isEmpty()){
            String perm = dedupeCommaList(savedEnrolmentPermission);
            String[] items = perm.split(",");
            for(String item: items) {
                enrolmentPermission = enrolmentPermission+","+item.substring(item.lastIndexOf("_") + 1);
            }
        }else {
            enrolmentPermission = enrolmentPermission+","+"2";
        }
        if (!savedUserPermission.isEmpty()){
            String perm = dedupeCommaList(savedUserPermission);
            String[] items = perm.split(",");
            for(String item: items) {
                userPermission = userPermission+","+item.substring(item.lastIndexOf("_") + 1);
            }
        }else {
            userPermission = userPermission+","+"2";
        }
        if (!savedCoursePermission.isEmpty()){
            String perm = dedupeCommaList(savedCoursePermission);
            String[] items = perm.split(",");
            for(String item: items) {
                coursePermission = coursePermission+","+item.substring(item.lastIndexOf("_") + 1);
            }
        }else {
            coursePermission = coursePermission+","+"2";
        }
        if (!savedSubcoursePermission.isEmpty()){
            String perm = dedupeCommaList(savedSubcoursePermission);
            String[] items = perm.split(",");
            for(String item: items) {
                subcoursePermission = subcoursePermission+","+item.substring(item.lastIndexOf("_") + 1);
            }
        }else {
            subcoursePermission = subcoursePermission+","+"2";
        }
        if (!savedBatchPermission.isEmpty()){
            String perm = dedupeCommaList(savedBatchPermission);
            String[] items = perm.split(",");
            for(String item: items) {
                batchPermission = batchPermission+","+item.substring(item.lastIndexOf("_") + 1);
            }
        }else {
            batchPermission = batchPermission+","+"2";
        }
        if (!savedTaxPermission.isEmpty()){
            String perm = dedupeCommaList(savedTaxPermission);
            String[] items = perm.split(",");
            for(String item: items) {
                taxPermission = taxPermission+","+item.substring(item.lastIndexOf("_") + 1);
            }
        }else {
            taxPermission = taxPermission+","+"2";
        }
        if (!savedReportPermission.isEmpty()){
            String perm = dedupeCommaList(savedReportPermission);
            String[] items = perm.split(",");
            for(String item: items) {
                reportPermission = reportPermission+","+item.substring(item.lastIndexOf("_") + 1);
            }
        }else {
            reportPermission = reportPermission+","+"2";
        }
        if (!savedSmsPermission.isEmpty()){
            String perm = dedupeCommaList(savedSmsPermission);
            String[] items = perm.split(",");
            for(String item: items) {
                smsPermission = smsPermission+","+item.substring(item.lastIndexOf("_") + 1);
            }
        }else {
            smsPermission = smsPermission+","+"2";
        }
        if (!savedSliderPermission.isEmpty()){
            String perm = dedupeCommaList(savedSliderPermission);
            String[] items = perm.split(",");
            for(String item: items) {
                sliderPermission = sliderPermission+","+item.substring(item.lastIndexOf("_") + 1);
            }
        }else {
            sliderPermission = sliderPermission+","+"2";
        }
        if (!savedMemberPermission.isEmpty()){
            String perm = dedupeCommaList(savedMemberPermission);
            String[] items = perm.split(",");
            for(String item: items) {
                memberPermission = memberPermission+","+item.substring(item.lastIndexOf("_") + 1);
            }
        }else {
            memberPermission = memberPermission+","+"2";
        }
        // Sections are joined in a fixed order; the indices 0 to 10 below and the eleven-section
        // check in onCreate both depend on this order and count.
        permissionString =
                homePermission +"~"+
                        enrolmentPermission+"~"+
                        userPermission+"~"+
                        coursePermission+"~"+
                        subcoursePermission+"~"+
                        batchPermission+"~"+
                        taxPermission+"~"+
                        reportPermission+"~"+
                        smsPermission+"~"+
                        sliderPermission+"~"+
                        memberPermission;
        // Splitting on "~" always gives eleven parts here because each section starts with a
        // non-empty label; each part is split on commas, so a section's list is its label plus its
        // values.
        String[] parts = permissionString.split("~");
        homePermissions = new ArrayList<String>(Arrays.asList(parts[0].split(",")));
        enrolmentPermissions = new ArrayList<String>(Arrays.asList(parts[1].split(",")));
        userPermissions = new ArrayList<String>(Arrays.asList(parts[2].split(",")));
        coursePermissions = new ArrayList<String>(Arrays.asList(parts[3].split(",")));
        subcoursePermissions = new ArrayList<String>(Arrays.asList(parts[4].split(",")));
        batchPermissions = new ArrayList<String>(Arrays.asList(parts[5].split(",")));
        taxPermissions = new ArrayList<String>(Arrays.asList(parts[6].split(",")));
        reportPermissions = new ArrayList<String>(Arrays.asList(parts[7].split(",")));
        smsPermissions = new ArrayList<String>(Arrays.asList(parts[8].split(",")));
        sliderPermissions = new ArrayList<String>(Arrays.asList(parts[9].split(",")));
        memberPermissions = new ArrayList<String>(Arrays.asList(parts[10].split(",")));

        // A partially granted section is widened to full access
        if (homePermissions.size()>2 && homePermissions.size()<19){
            // Example: "home,1,0" gives a list of size 3, which is above 2 and below 19, so the
            // section is replaced by the label followed by 1s; "home,2" (size 2) or a single saved
            // item (size 2) is left as it is.
            homePermission = "home,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1";
        }
        if (enrolmentPermissions.size()>2 && enrolmentPermissions.size()<2){
            enrolmentPermission = "enrolment,1";
        }
        // The same rule for user: three or four entries... only size 3 is in range, and it becomes
        // "user,1,1,1"; the other sections follow their own upper bounds.
        if (userPermissions.size()>2 && userPermissions.size()<4){
            userPermission = "user,1,1,1";
        }
        if (coursePermissions.size()>2 && coursePermissions.size()<4){
            coursePermission = "course,1,1,1";
        }
        if (subcoursePermissions.size()>2 && subcoursePermissions.size()<4){
            subcoursePermission = "subcourse,1,1,1";
        }
        if (batchPermissions.size()>2 && batchPermissions.size()<6){
            batchPermission = "batch,1,1,1,1,1";
        }
        if (taxPermissions.size()>2 && taxPermissions.size()<4){
            taxPermission = "tax,1,1,1";
        }
        if (reportPermissions.size()>2 && reportPermissions.size()<4){
            reportPermission = "report,1,1,1";
        }
        if (smsPermissions.size()>2 && smsPermissions.size()<4){
            smsPermission = "sms,1,1,1";
        }
        if (sliderPermissions.size()>2 && sliderPermissions.size()<4){
            sliderPermission = "slider,1,1,1";
        }
        // For member, any list of 3 to 9 entries becomes the member label followed by 1s.
        if (memberPermissions.size()>2 && memberPermissions.size()<10){
            memberPermission = "member,1,1,1,1,1,1,1,1,1";
        }
        // Rebuilt because the lines above may have replaced some sections; this is the string sent
        // as "permission".
        permissionString =
                homePermission +"~"+
                        enrolmentPermission+"~"+
                        userPermission+"~"+
                        coursePermission+"~"+
                        subcoursePermission+"~"+
                        batchPermission+"~"+
                        taxPermission+"~"+
                        reportPermission+"~"+
                        smsPermission+"~"+
                        sliderPermission+"~"+
                        memberPermission;



    }
    /**
     * Fetches the permission groups and gives them to a new PermissionAdapter with the given
     * permission string as preselection; "" means nothing preselected. The list is hidden behind
     * the progress bar until a reply or error arrives.
     */
    private void loadPermissionTree(String permission) {

        permissionHeads = new ArrayList<PermissionGroup>();
        permissionProgress.setVisibility(View.VISIBLE);
        permissionList.setVisibility(View.GONE);

        // No parameters are sent; the empty map is only passed to the request's constructor.
        HashMap<String ,String> map = new HashMap<>();

        JsonArrayRequest arrayRequest = new JsonArrayRequest("https://www.service.example/api_v1/view_permission.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        permissionList.setVisibility(View.VISIBLE);
                        permissionProgress.setVisibility(View.GONE);
                        // Each element needs "head", "head_id" and a "sub_heads" array whose
                        // entries hold "sub_head" and "sub_head_id".
                        for(int i = 0; i < response.length(); i++){
                            PermissionGroup pGroup = new PermissionGroup();
                            org.json.JSONObject json = null;
                            try {
                                json = response.getJSONObject(i);
                                pGroup.setName(json.getString("head"));
                                pGroup.setHeadId(json.getString("head_id"));
                                subHeads = new ArrayList<SubItem>();
                                JSONArray SubArray = json.getJSONArray("sub_heads");
                                for( int j=0;j<SubArray.length();j++){
                                    // A sub-head missing one of its fields is skipped by the inner
                                    // catch. An entry in sub_heads that is not an object throws to
                                    // the outer catch, so the group is added without its
                                    // sub-permissions being set.
                                    JSONObject sub_array = SubArray.getJSONObject(j);
                                    try{
                                        SubItem subItem = new SubItem();
                                        subItem.setLabel(sub_array.getString("sub_head"));
                                        subItem.setSubHeadId(sub_array.getString("sub_head_id"));
                                        subHeads.add(subItem);
                                    }catch( JSONException e ){
                                        e.printStackTrace();
                                    }
                                }
                                pGroup.setSubPermissions(subHeads);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The group is added even when parsing failed, keeping whatever fields
                            // were set before the exception.
                            permissionHeads.add(pGroup);
                        }
                        // A new adapter replaces any earlier one, so each reload (including from
                        // resetPermissions) drops the ticks shown before.
                        permissionAdapter = new PermissionAdapter(getBaseContext(),permissionHeads,permission);
                        permissionList.setAdapter(permissionAdapter);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure both the list and the progress bar are hidden, leaving no permission
                // tree on screen.
                permissionList.setVisibility(View.GONE);
                permissionProgress.setVisibility(View.GONE);
                AddStudent.showToast(AddUser.this,"Something Went Wrong","e");
            }
        },map);
        // retry rethrows the error, so Volley gives up after the first failed attempt; the timeout
        // is 500000 milliseconds.
        arrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        requestQueue.get().add(arrayRequest);
    }
    /**
     * Copies the edited user's name, phone and email into the fields, leaves both passwords blank,
     * and records the user id in editId for the update request.
     */
    private void populateFields() {
        editId = userData.getUserId();
        String name = userData.getName();
        String phone = userData.getMobile();
        String type = userData.getType();
        String permissions = userData.getPermissions();
        String email = userData.getEmail();


        nameField.setText(name);
        phoneField.setText(phone);
        emailField.setText(email);
        passwordField.setText("");
        confirmPasswordField.setText("");
        // Each cursor is placed at the end of the filled text.
        nameField.setSelection(nameField.getText().length());
        phoneField.setSelection(phoneField.getText().length());
        emailField.setSelection(emailField.getText().length());
        passwordField.setSelection(passwordField.getText().length());
        confirmPasswordField.setSelection(confirmPasswordField.getText().length());
        // A type of "admin" in any letter case selects Admin; any other non-null type selects
        // Operator; a null type leaves the placeholder selected, which submit will reject.
        if (type!=null){
            if(type.equalsIgnoreCase("admin")){
                int spinnerPosition = userTypeAdapter.getPosition("Admin");
                userTypeSpinner.setSelection(spinnerPosition);
            } else{
                int spinnerPosition = userTypeAdapter.getPosition("Operator");
                userTypeSpinner.setSelection(spinnerPosition);
            }
        }

    }
    /**
     * Index 0 is the "Select User Type" placeholder that the submit check rejects; the labels
     * "Admin" and "Operator" must match the getPosition lookups in populateFields.
     */
    private void setupUserTypeSpinner() {
        userTypes = new ArrayList<>();
        userTypes.add("Select User Type");
        userTypes.add("Admin");
        userTypes.add("Operator");

        userTypeAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.spinner_item,userTypes);
        userTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        userTypeSpinner.setAdapter(userTypeAdapter);
    }
    /**
     * Removes repeated items from a comma list and keeps first-seen order. The LinkedHashSet's
     * text form "[a, b]" has its brackets stripped and ", " turned back into ",". Example:
     * "x_1,y_0,x_1" gives "x_1,y_0". The callers only pass non-empty strings.
     */
    public String dedupeCommaList(final String commaSeparatedString) {
        return new LinkedHashSet<>(Arrays.asList(commaSeparatedString.split(","))).toString()
                .replaceAll("(^\\[|\\]$)", "").replace(", ", ",");
    }
}
