package com.fenbevex.gocoaching.window;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;
import com.fenbevex.gocoaching.global.pymnt.BaseApplication;
import com.fenbevex.gocoaching.student.activity.AddStudent;
import com.fenbevex.gocoaching.student.userlogin.activity.MemDash;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "Existing" tab of LoginActivity: signs in a staff account or a member account.
 *
 * Login contract (POST form parameters, JSON object reply):
 *
 *   https://www.tutorhub.example/api_v1/login.php
 *     username = phone number or email, password
 *   staff reply:
 *     {"error":"false","type":"staff","uid":..,"muid":..,"coaching_id":..,"name":..,"email":..,
 *      "phone_no":..,"account_type":..,"permission":..}
 *     -> SharedPreferences "appSession": uid, muid, coaching_id, name, email, phone_no,
 *        account_type, permission, and source = "login"; then MainActivity with act = "sp".
 *        (selectedGym is not written: MainActivity picks the institute itself from view_org.php.)
 *   member reply:
 *     {"error":"false","type":"member","id":..,"mem_id":..,"muid":..,"member_name":..,
 *      "coaching_id":..,"gym_name":..,"invoice_no":..,"expiry_date":..,"plan_id":..}
 *     -> SharedPreferences "memNDetails": member = "1", id, mem_id, muid, member_name,
 *        coaching_id, gym_name, invoice_no, stExpDate (= expiry_date), plan_id (may be absent:
 *        stored as ""); then MemDash.
 *   failure reply:
 *     {"error":"true","error_msg":"..."} -> error_msg is shown and the screen stays.
 *
 *   https://www.tutorhub.example/api_v1/register.php (NewLoginFragment)
 *     name, phone_no, email, password
 *   reply {"error":"false","msg":"..."} -> signs in through login.php with username = phone_no
 *   and the same password; or {"error":"true","error_msg":"..."} -> error_msg is shown.
 */
public class ExistingLoginFragment extends Fragment {

    static final String LOGIN_URL = "https://www.tutorhub.example/api_v1/login.php";

    EditText usernameEdit, passwordEdit;
    Button loginButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_existing_login, container, false);
        usernameEdit = rootView.findViewById(R.id.et_username);
        passwordEdit = rootView.findViewById(R.id.et_password);
        loginButton = rootView.findViewById(R.id.btn_login);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = usernameEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString();
                // Only the first empty field is reported.
                if (username.equals("")) {
                    AddStudent.showToast(getActivity(), "Enter Mobile Number or EmailId", "e");
                } else if (password.equals("")) {
                    AddStudent.showToast(getActivity(), "Enter Password", "e");
                } else {
                    signIn(getActivity(), username, password);
                }
            }
        });
        return rootView;
    }

    /**
     * Sends the credentials to login.php and, on success, stores the session of a staff or a
     * member account and opens its home screen (see the contract above).
     */
    static void signIn(final Activity activity, final String username, final String password) {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Signing in...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        Request<String> stringRequest = new StringRequest(Request.Method.POST, LOGIN_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    // Parsed here rather than through JsonHolder, so an unreadable reply is an
                    // error and never a previous reply.
                    JSONObject json = new JSONObject(response);
                    if (json.getString("error").equals("false")) {
                        if (json.getString("type").equals("member")) {
                            SharedPreferences.Editor editor = activity.getSharedPreferences("memNDetails", Context.MODE_PRIVATE).edit();
                            editor.putString("member", "1");
                            editor.putString("id", json.getString("id"));
                            editor.putString("mem_id", json.getString("mem_id"));
                            editor.putString("muid", json.getString("muid"));
                            editor.putString("member_name", json.getString("member_name"));
                            editor.putString("coaching_id", json.getString("coaching_id"));
                            editor.putString("gym_name", json.getString("gym_name"));
                            editor.putString("invoice_no", json.getString("invoice_no"));
                            editor.putString("stExpDate", json.getString("expiry_date"));
                            editor.putString("plan_id", json.optString("plan_id", ""));
                            editor.apply();
                            AddStudent.showToast(activity, "Welcome " + json.getString("member_name"), "s");
                            activity.startActivity(new Intent(activity, MemDash.class));
                        } else {
                            SharedPreferences.Editor editor = activity.getSharedPreferences("appSession", Context.MODE_PRIVATE).edit();
                            editor.putString("uid", json.getString("uid"));
                            editor.putString("muid", json.getString("muid"));
                            editor.putString("coaching_id", json.getString("coaching_id"));
                            editor.putString("name", json.getString("name"));
                            editor.putString("email", json.getString("email"));
                            editor.putString("phone_no", json.getString("phone_no"));
                            editor.putString("account_type", json.getString("account_type"));
                            editor.putString("permission", json.getString("permission"));
                            editor.putString("source", "login");
                            editor.apply();
                            AddStudent.showToast(activity, "Welcome " + json.getString("name"), "s");
                            Intent intent = new Intent(activity, MainActivity.class);
                            intent.putExtra("act", "sp");
                            activity.startActivity(intent);
                        }
                        activity.finish();
                    } else {
                        AddStudent.showToast(activity, json.getString("error_msg"), "e");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AddStudent.showToast(activity, "Something went wrong, please try again", "e");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AddStudent.showToast(activity, "Something went wrong, please try again", "e");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("password", password);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        BaseApplication.requestQueue(activity).add(stringRequest);
    }
}
