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

import c.b.b.n;
import c.b.b.p;
import c.b.b.r;
import c.b.b.u;
import c.b.b.x.q;
import c.b.b.x.t;
import c.k.a.x;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.helper.ImageTransformation;
import com.fenbevex.gocoaching.helper.JsonHolder;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberProfileFragment extends Fragment {

    TextView memberIdView,nameView,admissionDateView,addressView,dobView;
    TextView emailView,mobileView,genderView,homeView,anniversaryView;
    TextView newPasswordField,confirmPasswordField;
    ImageView photoView;
    Button changePasswordButton;
    String memberId,memberName,admissionDate,address,dob,gender,imagePath,email,phone,homePhone,anniversary,loginId,newPassword;
    ProgressDialog progressDialog;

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

        showProfile();

        newPasswordField = rootView.findViewById(R.id.et_newpwd);
        confirmPasswordField = rootView.findViewById(R.id.et_cnfpwd);
        changePasswordButton = rootView.findViewById(R.id.btn_changepwd);

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    private void updatePassword(){

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Updating password...");
        progressDialog.show();
        String URL = "https://www.school-portal.example/" + "api_v1/update_password.php";
        URL = URL.replaceAll(" ", "%20");

        n<String> request1 = new q(
                1,URL,
                new p.b_2<String>() {
                    @Override
                    public void a(String response) {
                        progressDialog.dismiss();
                        newPasswordField.setText("");
                        confirmPasswordField.setText("");
                        JsonHolder jsonHolder = new JsonHolder(response);
                        JSONObject jsonObject = jsonHolder.parseJson();

                        try {
                            String error = "";
                            error = jsonObject.getString("error");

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
                        }
                    }
                }, new p.a_2() {
            @Override
            public void b(u error) {
                progressDialog.dismiss();

            }
        }) {
            @Override
            protected Map<String, String> O() {
                Map<String, String> params = new HashMap<>();
                params.put("edit", loginId);
                params.put("password", newPassword);
                params.put("type", "member");
                return params;
            }
        };
        request1.l0(new r() {
            @Override
            public int b() {
                return 50000;
            }

            @Override
            public int c() {
                return 50000;
            }

            @Override
            public void a(u error) {
            }
        });
        t.a(Objects.requireNonNull(getActivity())).a(request1);
    }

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
        if(!imagePath.equals("")) {
            final String imagesrc = "https://www.school-portal.example/" + "/upload/" + imagePath;
            x imageLoader = c.k.a.t.r(getActivity()).m(imagesrc)
                    .p(new ImageTransformation())
                    .j(c.k.a.p.NO_CACHE)
                    .k(c.k.a.q.NO_CACHE)
                    .m(R.drawable.male_member);
            imageLoader.h(photoView, new c.k.a.e_2() {
                @Override
                public void a() {
                    if (gender.equalsIgnoreCase("male")) {
                        x imageLoader = c.k.a.t.r(getActivity()).j(R.drawable.male_member)
                                .p(new ImageTransformation());
                        imageLoader.g(photoView);
                    } else if (gender.equalsIgnoreCase("female")) {
                        x imageLoader = c.k.a.t.r(getActivity()).j(R.drawable.female_member)
                                .p(new ImageTransformation());
                        imageLoader.g(photoView);
                    } else {
                        x imageLoader = c.k.a.t.r(getActivity()).j(R.drawable.male_member)
                                .p(new ImageTransformation());
                        imageLoader.g(photoView);
                    }
                }

                @Override
                public void b() {

                }
            });
        }else{
            if(gender.equalsIgnoreCase("male")){
                x imageLoader = c.k.a.t.r(getActivity()).j(R.drawable.male_member)
                        .p(new ImageTransformation());
                imageLoader.g(photoView);
            }else if(gender.equalsIgnoreCase("female")){
                x imageLoader = c.k.a.t.r(getActivity()).j(R.drawable.female_member)
                        .p(new ImageTransformation());
                imageLoader.g(photoView);
            }else{
                x imageLoader = c.k.a.t.r(getActivity()).j(R.drawable.male_member)
                        .p(new ImageTransformation());
                imageLoader.g(photoView);
            }
        }
    }
}
