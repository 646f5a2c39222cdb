/*
 * Registers a new account through register.php and then signs it in. The register click trims and
 * validates the five fields and stores name, phone, email and password in fields that register's
 * getParams reads. When the reply's error is "false", it calls ExistingLoginFragment.signIn with
 * the phone number as username and the same password. signIn then stores the session, opens the
 * home screen and finishes the activity. The register request goes through this fragment's
 * ScreenRequestQueue, while signIn uses the application-wide queue.
 */
package com.fenbevex.gocoaching.window;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.student.activity.AddStudent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "New Login" tab of LoginActivity: registers a new account through register.php, then
 * signs in with the same phone number and password (contract: see ExistingLoginFragment).
 */
public class NewLoginFragment extends Fragment {

    static final String REGISTER_URL = "https://www.tutorhub.example/api_v1/register.php";

    EditText nameEdit, mobileEdit, emailEdit, passwordEdit, confirmPasswordEdit;
    Button registerButton;
    /**
     * These fields are rewritten on every click, even when validation fails. Volley calls
     * getParams when it builds the body, so they must hold the values from the click that started
     * the request.
     */
    String name = "", phone = "", email = "", password = "";
    /**
     * The queue is created when the fragment is constructed, so it exists before the first click.
     */
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_new_login, container, false);
        nameEdit = rootView.findViewById(R.id.et_name);
        mobileEdit = rootView.findViewById(R.id.et_mobile);
        emailEdit = rootView.findViewById(R.id.et_email);
        passwordEdit = rootView.findViewById(R.id.et_password);
        confirmPasswordEdit = rootView.findViewById(R.id.et_cnfpwd);
        registerButton = rootView.findViewById(R.id.btn_register);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                name = nameEdit.getText().toString().trim();
                phone = mobileEdit.getText().toString().trim();
                email = emailEdit.getText().toString().trim();
                // The password is not trimmed, so leading and trailing spaces count, and the
                // confirm field must match them exactly.
                password = passwordEdit.getText().toString();
                String confirmPass = confirmPasswordEdit.getText().toString();

                // Only the first failing check is reported.
                if (name.equals("")) {
                    AddStudent.showToast(getActivity(), "Enter Name", "e");
                } else if (phone.equals("")) {
                    AddStudent.showToast(getActivity(), "Enter Mobile Number", "e");
                } else if (email.equals("")) {
                    AddStudent.showToast(getActivity(), "Enter EmailId", "e");
                } else if (password.equals("")) {
                    AddStudent.showToast(getActivity(), "Enter Password", "e");
                } else if (!password.equals(confirmPass)) {
                    AddStudent.showToast(getActivity(), "Password do not match", "e");
                } else {
                    register(getActivity());
                }
            }
        });
        return rootView;
    }

    /**
     * Shows a wait dialog, posts the four fields and, on success, hands over to signIn. A server
     * error shows error_msg; an unreadable reply or a network failure shows a generic toast.
     */
    private void register(final Activity activity) {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Creating account...");
        progressDialog.setCancelable(false);
        // With the dialog not cancellable, Back cannot dismiss it while the request runs.
        progressDialog.show();

        Request<String> stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    // Parsed here rather than through JsonHolder, so an unreadable reply is an
                    // error and never a previous reply.
                    JSONObject json = new JSONObject(response);
                    // Only the exact value "false" counts as success. Any other value leads to
                    // error_msg, and if that key is missing the JSONException gives the generic
                    // toast.
                    if (json.getString("error").equals("false")) {
                        // The new account signs in with the same phone number and password.
                        ExistingLoginFragment.signIn(activity, phone, password);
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
                params.put("name", name);
                params.put("phone_no", phone);
                params.put("email", email);
                params.put("password", password);
                return params;
            }
        };
        // A 50000 ms (50 s) timeout with 0 retries, so a timed-out registration POST is never sent
        // a second time.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.get().add(stringRequest);
    }

}
