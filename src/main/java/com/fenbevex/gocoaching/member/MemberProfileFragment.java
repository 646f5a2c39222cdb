/*
 * Shows the signed-in member's stored profile and lets them change their password. onCreateView
 * reads profile values saved under "memprofiledata", binds the views and calls showProfile.
 * showProfile fills the text views and loads the photo or a default picture chosen by gender. The
 * change-password button checks the two entry fields and, if they match, updatePassword posts the
 * new password with the login id from "memNDetails" and toasts the server's message.
 */
package com.fenbevex.gocoaching.member;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.RequestCreator;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.helper.CircleTransform;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;

public class MemberProfileFragment extends Fragment {

    TextView memberIdView,nameView,admissionDateView,addressView,dobView;
    TextView emailView,mobileView,genderView,homeView,anniversaryView;
    TextView newPasswordField,confirmPasswordField;
    ImageView photoView;
    Button changePasswordButton;
    /**
     * The profile values are copied from shared preferences in onCreateView. newPassword is set on
     * each button tap and read later by the request's getParams.
     */
    String memberId,memberName,admissionDate,address,dob,gender,imagePath,email,phone,homePhone,anniversary,loginId,newPassword;
    ProgressDialog progressDialog;
    /**
     * Password requests are added through requestQueue.get() in updatePassword.
     */
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    public MemberProfileFragment() {
        // Required empty public constructor
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.ufrag_reminder, container, false);

        // Login id sent as "edit" in the password request; it is empty if the key is missing.
        loginId = getActivity().getSharedPreferences("memNDetails", Context.MODE_PRIVATE).getString("id", "");

        memberIdView = rootView.findViewById(R.id.tv_mid);
        nameView = rootView.findViewById(R.id.tw_uName);
        admissionDateView = rootView.findViewById(R.id.tw_uAdmissionDate);
        addressView = rootView.findViewById(R.id.tw_uAddress);
        dobView = rootView.findViewById(R.id.tw_uDOB);
        emailView = rootView.findViewById(R.id.tw_uEmail);
        mobileView = rootView.findViewById(R.id.tw_uMobile);
        homeView = rootView.findViewById(R.id.tw_uHome);
        genderView = rootView.findViewById(R.id.tw_uGender);
        TextView place_of_workView = rootView.findViewById(R.id.tw_uPlace_of_Work);
        anniversaryView = rootView.findViewById(R.id.tw_uAnniversary);
        photoView = rootView.findViewById(R.id.userimg);

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("memprofiledata", Context.MODE_PRIVATE);
        anniversary = sharedPreferences.getString("w_anniversary","");
        memberId = sharedPreferences.getString("mem_id", "");
        memberName = sharedPreferences.getString("name", "");
        admissionDate = sharedPreferences.getString("admission_date", "");
        address = sharedPreferences.getString("address", "");
        dob = sharedPreferences.getString("dob", "");
        email = sharedPreferences.getString("email", "");
        phone = sharedPreferences.getString("phone", "");
        homePhone = sharedPreferences.getString("home", "");
        gender = sharedPreferences.getString("gender", "");
        imagePath = sharedPreferences.getString("image", "");
        String id = sharedPreferences.getString("mid", "");
        String muid = sharedPreferences.getString("muid", "");
        String coachingId = sharedPreferences.getString("coaching_id", "");

        // Must follow the findViewById calls and preference reads above, since showProfile writes
        // those fields into those views.
        showProfile();

        newPasswordField = rootView.findViewById(R.id.et_newpwd);
        confirmPasswordField = rootView.findViewById(R.id.et_cnfpwd);
        changePasswordButton = rootView.findViewById(R.id.btn_changepwd);

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty new password, empty confirmation, then equality. For
                // example, "abc" and "abd" are both non-empty but differ, so only the mismatch
                // toast shows and nothing is sent.
                newPassword = newPasswordField.getText().toString();
                String confirmPassword = confirmPasswordField.getText().toString();
                if(newPassword.equals("")){
                    Toast.makeText(getActivity(),"Enter Password",Toast.LENGTH_SHORT).show();
                }else if(confirmPassword.equals("")){
                    Toast.makeText(getActivity(),"Enter Password Again",Toast.LENGTH_SHORT).show();
                }else if(newPassword.equals(confirmPassword)){
                    updatePassword();
                }else{
                    Toast.makeText(getActivity(),"Password do not match",Toast.LENGTH_SHORT).show();
                }
            }
        });
        return rootView;
    }

    /**
     * Posts the new password for loginId with type "member". The progress dialog is dismissed on
     * every path, whether the reply parses, fails to parse or never arrives.
     */
    private void updatePassword(){

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Updating password...");
        progressDialog.show();
        String URL = "https://www.school-portal.example/" + "api_v1/update_password.php";
        URL = URL.replaceAll(" ", "%20");

        Request<String> request = new StringRequest(
                Request.Method.POST,URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        // Cleared before the reply is inspected, so the fields end up empty
                        // whether or not the server accepted the change.
                        newPasswordField.setText("");
                        confirmPasswordField.setText("");
                        JsonHolder jsonHolder = new JsonHolder(response);
                        JSONObject jsonObject = jsonHolder.parseJson();

                        try {
                            String error = "";
                            error = jsonObject.getString("error");

                            // Both branches show the server's "msg", so the toast text alone tells
                            // the member whether the change took effect.
                            if (error.equals("false")) {
                                error = jsonObject.getString("msg");
                                Toast.makeText(getActivity(),error,Toast.LENGTH_SHORT).show();
                            } else {
                                error = jsonObject.getString("msg");
                                Toast.makeText(getActivity(),error,Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                            Toast.makeText(getActivity(),"Password not updated. Please try again",Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(),"Password not updated. Please try again",Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("edit", loginId);
                params.put("password", newPassword);
                params.put("type", "member");
                return params;
            }
        };
        // Each attempt waits up to 50000 ms. retry rethrows the error, so any failure goes
        // straight to the error listener without a second attempt.
        request.setRetryPolicy(new RetryPolicy() {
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
        requestQueue.get().add(request);
    }

    /**
     * The empty-string prefix turns each stored value into text for setText. Gender text is set
     * only for "male" or "female" in any letter case; any other value leaves genderView as the
     * layout has it.
     */
    @SuppressLint("SetTextI18n")
    private void showProfile(){
        memberIdView.setText(""+memberId);
        nameView.setText(""+memberName);
        admissionDateView.setText(""+admissionDate);
        addressView.setText(""+address);
        dobView.setText(""+dob);
        emailView.setText(""+email);
        mobileView.setText(""+phone);
        homeView.setText(""+homePhone);
        anniversaryView.setText(""+anniversary);
        if(gender.equalsIgnoreCase("male")){
            genderView.setText("Male");
        }else if(gender.equalsIgnoreCase("female")){
            genderView.setText("Female");
        }
        // With an image path, the photo is fetched from the server's upload folder and passed
        // through CircleTransform. It skips both memory and network caches, so a changed photo
        // shows at once, and the male default shows while it loads.
        if(!imagePath.equals("")) {
            final String imagesrc = "https://www.school-portal.example/" + "/upload/" + imagePath;
            RequestCreator imageLoader = Picasso.with(getActivity()).load(imagesrc)
                    .transform(new CircleTransform())
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .placeholder(R.drawable.male_member);
            imageLoader.into(photoView, new com.squareup.picasso.Callback() {
                @Override
                public void onError() {
                    // On a load failure the default is chosen by gender: "female" in any letter
                    // case gets female_member, and everything else gets male_member. For example,
                    // "FEMALE" gives female_member and an empty gender gives male_member.
                    if (gender.equalsIgnoreCase("male")) {
                        RequestCreator imageLoader = Picasso.with(getActivity()).load(R.drawable.male_member)
                                .transform(new CircleTransform());
                        imageLoader.into(photoView);
                    } else if (gender.equalsIgnoreCase("female")) {
                        RequestCreator imageLoader = Picasso.with(getActivity()).load(R.drawable.female_member)
                                .transform(new CircleTransform());
                        imageLoader.into(photoView);
                    } else {
                        RequestCreator imageLoader = Picasso.with(getActivity()).load(R.drawable.male_member)
                                .transform(new CircleTransform());
                        imageLoader.into(photoView);
                    }
                }

                @Override
                public void onSuccess() {

                }
            });
        }else{
            // With no stored image, the same gender rule as the error path applies, without any
            // network request.
            if(gender.equalsIgnoreCase("male")){
                RequestCreator imageLoader = Picasso.with(getActivity()).load(R.drawable.male_member)
                        .transform(new CircleTransform());
                imageLoader.into(photoView);
            }else if(gender.equalsIgnoreCase("female")){
                RequestCreator imageLoader = Picasso.with(getActivity()).load(R.drawable.female_member)
                        .transform(new CircleTransform());
                imageLoader.into(photoView);
            }else{
                RequestCreator imageLoader = Picasso.with(getActivity()).load(R.drawable.male_member)
                        .transform(new CircleTransform());
                imageLoader.into(photoView);
            }
        }
    }
}
