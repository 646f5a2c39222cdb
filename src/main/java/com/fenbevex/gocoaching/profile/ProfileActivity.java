/*
 * Shows the stored user's name, phone and email from the "appSession" preferences, and lets the
 * user save changes or set a new password through POST requests. The click handlers validate input
 * first and copy it into the name, phone, email and password fields. The requests' getParams read
 * those fields when Volley builds each body, so they must be filled before a request is queued. A
 * successful profile save writes the new values back to "appSession", so the next visit shows
 * them; a password change only reports the server's message. Both requests share one progress
 * dialog field and a retry policy that gives up after the first failure.
 */
package com.fenbevex.gocoaching.profile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;
import com.fenbevex.gocoaching.helper.CircleTransform;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.student.activity.AddStudent;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {
    String uid = "";
    EditText emailEdit, nameEdit, mobileEdit, newPasswordEdit, confirmPasswordEdit;
    TextView changePasswordText;
    CardView passwordCard;
    Button saveButton, cancelButton, changePasswordButton;
    /**
     * Values captured at click time for the request bodies. They stay empty until the first save
     * or password submit.
     */
    String password = "", email = "", name = "", phone = "";

    ProgressDialog progressDialog;
    ImageView profileImage;
    /**
     * Built with the activity itself. Both requests are added to the queue its get() returns.
     */
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this, "");
        setContentView(R.layout.activity_profile);
        ActionBar actionBar = getSupportActionBar();
        // requireNonNull throws at once if the theme provides no action bar, rather than failing
        // later on a null.
        Objects.requireNonNull(actionBar).setTitle(R.string.hdr_my_profile);
        // This is the same file updateProfile writes to.
        SharedPreferences prefs = getSharedPreferences("appSession", MODE_PRIVATE);
        // Missing keys give empty strings, so the fields start empty and the requests send an
        // empty uid.
        uid = prefs.getString("uid", "");
        String nm = prefs.getString("name", "");
        String nb = prefs.getString("phone_no", "");
        String em = prefs.getString("email", "");
        profileImage = findViewById(R.id.userimg);
        changePasswordText = findViewById(R.id.tv_changePassword);
        passwordCard = findViewById(R.id.cv4);
        // The password card starts hidden, and only the change-password text shows it.
        passwordCard.setVisibility(View.GONE);
        emailEdit = findViewById(R.id.et_email);
        nameEdit = findViewById(R.id.et_name);
        mobileEdit = findViewById(R.id.et_mobile);
        newPasswordEdit = findViewById(R.id.et_newpwd);
        confirmPasswordEdit = findViewById(R.id.et_cnfpwd);
        cancelButton = findViewById(R.id.btn_cancle);
        changePasswordButton = findViewById(R.id.btn_changepwd);
        saveButton = findViewById(R.id.btn_save);

        nameEdit.setText(nm);
        mobileEdit.setText(nb);
        emailEdit.setText(em);
        // Places the cursor at the end of each prefilled field.
        nameEdit.setSelection(nameEdit.getText()
                .length());
        mobileEdit.setSelection(mobileEdit.getText()
                .length());
        emailEdit.setSelection(emailEdit.getText()
                .length());
        // Initialize text drawable from the initials and a colour picked for the name
        TextDrawable drawable = TextDrawable.builder()
                .buildRound(getInitials(nm), ColorGenerator.MATERIAL.getColor(nm));

        //set profile pic ----------------------------

        RequestCreator requestCreator = Picasso.with(this)
                .load("empty");
        // The round initials drawable stays as the placeholder while the load runs. The two
        // no-cache policies make Picasso skip its memory and disk caches every time the screen
        // opens.
        requestCreator.transform(new CircleTransform());
        requestCreator.placeholder(drawable);
        requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE);
        requestCreator.networkPolicy(NetworkPolicy.NO_CACHE);

        requestCreator.into(profileImage);


        // Cancel hides the password card and disables both password fields, so they cannot be
        // edited while hidden.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordCard.setVisibility(View.GONE);
                newPasswordEdit.setEnabled(false);
                confirmPasswordEdit.setEnabled(false);
            }
        });
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new password is stored in the field before validation so that getParams can
                // read it. The checks run in order (empty password, empty confirmation, then
                // mismatch), and only the first failing message is shown.
                password = newPasswordEdit.getText()
                        .toString();
                String confirmPass = confirmPasswordEdit.getText()
                        .toString();

                if (password.equals("")) {
                    AddStudent.showToast(ProfileActivity.this, "Enter Password", "e");
                } else if (confirmPass.equals("")) {
                    AddStudent.showToast(ProfileActivity.this, "Enter Password Again", "e");
                } else if (!password.equals(confirmPass)) {
                    AddStudent.showToast(ProfileActivity.this, "Password do not match", "e");
                } else {
                    updatePassword();
                }
            }
        });
        // Shows the password card and re-enables the fields that cancel disabled.
        changePasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordCard.setVisibility(View.VISIBLE);
                confirmPasswordEdit.setEnabled(true);
                newPasswordEdit.setEnabled(true);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three values are captured first and then checked for emptiness in order.
                // updateProfile runs only when none is empty, and no format is checked.
                name = nameEdit.getText()
                        .toString();
                phone = mobileEdit.getText()
                        .toString();
                email = emailEdit.getText()
                        .toString();

                if (name.equals("")) {
                    AddStudent.showToast(ProfileActivity.this, "Enter Name", "e");
                } else if (phone.equals("")) {
                    AddStudent.showToast(ProfileActivity.this, "Enter Mobile Number", "e");
                } else if (email.equals("")) {
                    AddStudent.showToast(ProfileActivity.this, "Enter EmailId", "e");
                } else {
                    updateProfile();
                }
            }
        });
    }
    /**
     * Posts the uid under "edit" together with the new password and a fixed "admin" type. A
     * progress dialog stays up until a response or an error arrives.
     */
    private void updatePassword() {

        progressDialog = new ProgressDialog(ProfileActivity.this);
        progressDialog.setTitle(getString(R.string.updating));
        progressDialog.show();

        Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://tutorportal.example/api_v1/update_password.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // Both password fields are cleared on any server reply, success or error, but not
                // on a network failure.
                newPasswordEdit.setText("");
                confirmPasswordEdit.setText("");

                JSONObject json = new JsonHolder(response).parseJson();
                try {

                    // The server's "error" value is compared with the string "false". Any other
                    // value is treated as a failure, and a missing key lands in the catch below.
                    if (json.getString("error")
                            .equals("false")) {
                        String otp = json.getString("msg");
                        AddStudent.showToast(ProfileActivity.this, otp, "s");
                        passwordCard.setVisibility(View.GONE);
                    } else {
                        String msg = json.getString("msg");
                        AddStudent.showToast(ProfileActivity.this, msg, "e");
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    // Reached when the reply lacks the "error" or "msg" key.
                    AddStudent.showToast(ProfileActivity.this, "Password update failed", "e");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Network failures and timeouts end here, leaving the typed passwords in place.
                AddStudent.showToast(ProfileActivity.this, "Password update failed", "e");

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("edit", uid);
                params.put("password", password);
                params.put("type", "admin");
                return params;
            }
        };
        // Each attempt may wait 50000 ms. retry rethrows the error, so Volley makes no second
        // attempt and the failure goes straight to onErrorResponse.
        stringRequest.setRetryPolicy(new RetryPolicy() {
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
        // The method returns at once. The listeners above run later, when Volley delivers the
        // result on the main thread.
        requestQueue.get().add(stringRequest);

    }

    /**
     * Builds up to two upper-case initials from space-separated words, skipping the empty pieces
     * left by repeated spaces. For "red blue green" the loop appends r and b, then returns "RB" on
     * reaching "green". "red  blue" splits into "red", "" and "blue" and also gives "RB". An empty
     * name gives "".
     */
    public static String getInitials(String name) {
        String[] parts = name.split(" ");
        StringBuilder initials = new StringBuilder();
        for (String part : parts) {
            if (initials.length() < 2) {
                if (!part.equals("")) {
                    initials.append(part.trim()
                            .charAt(0));
                }
            } else {
                return initials.toString()
                        .toUpperCase();
            }
        }
        return initials.toString()
                .toUpperCase();
    }

    /**
     * Posts the uid, name, phone and email. On success the same values are stored under the keys
     * onCreate reads, so reopening the screen shows them.
     */
    private void updateProfile() {

        // A new dialog replaces the field on each call. Both the response and the error handlers
        // dismiss it.
        progressDialog = new ProgressDialog(ProfileActivity.this);
        progressDialog.setTitle(getString(R.string.updating));
        progressDialog.show();

        Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://tutorportal.example/api_v1/update_profile.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();

                JSONObject json = new JsonHolder(response).parseJson();
                try {

                    // Success shows "msg" as a toast. Failure reads "error_msg" instead and shows
                    // it in a dialog that only its Ok button closes.
                    if (json.getString("error")
                            .equals("false")) {
                        String otp = json.getString("msg");
                        AddStudent.showToast(ProfileActivity.this, otp, "s");
                        //update sharedpref

                        SharedPreferences prefs = getSharedPreferences("appSession", MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("name", name);
                        editor.putString("phone_no", phone);
                        editor.putString("email", email);
                        // apply writes to disk in the background, but later reads of these
                        // preferences see the new values at once.
                        editor.apply();
                    } else {

                        String msg = json.getString("error_msg");

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ProfileActivity.this);
                        alertDialogBuilder.setCancelable(false);

                        alertDialogBuilder.setMessage(msg);
                        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                } catch (JSONException e) {
                    // Reached when the reply lacks "error", "msg" or "error_msg".
                    progressDialog.dismiss();
                    e.printStackTrace();
                    AddStudent.showToast(ProfileActivity.this, "Profile update failed", "e");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AddStudent.showToast(ProfileActivity.this, "Profile update failed", "e");

            }
        }) {
            // Read when Volley builds the body, so it sends the values captured by the save click.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("edit", uid);
                params.put("name", name);
                params.put("phone_no", phone);
                params.put("email", email);
                return params;
            }
        };
        // Same single-attempt, 50000 ms policy as updatePassword.
        stringRequest.setRetryPolicy(new RetryPolicy() {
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
        requestQueue.get().add(stringRequest);

    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity and finishes this activity, removing it from the back
        // stack.
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();

    }
}
