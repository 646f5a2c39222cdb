/*
 * Edits an existing student's basic details and sends them to the server. onCreate binds the
 * views, reads the session and coaching ids from shared preferences, fills the form from the
 * serialized MemberData extra, and wires the listeners. Submitting runs collectInputs, which
 * copies field text into the member strings, encodes changed images as Base64 PNG and derives the
 * age. It then runs validateAndSubmit, which checks three required fields before updateMember
 * posts everything through Volley. Typing in the ID field triggers a server availability check one
 * second after the last edit, and the options menu opens a bottom sheet listing the student's
 * batches.
 */
package com.fenbevex.gocoaching.student.activity;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.RequestCreator;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.helper.CircleTransform;
import com.fenbevex.gocoaching.helper.DatePickerFragment;
import com.fenbevex.gocoaching.helper.ImagePicker;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.invoice.BatchAdapter;
import com.fenbevex.gocoaching.invoice.MemberData;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;

public class EditStudentBasic extends AppCompatActivity {

    /**
     * Bitmap read back from the profile view by collectInputs; the remove handler sets it to null.
     */
    private Bitmap userImageBitmap;
    RecyclerView printRecycler;
    ProgressBar progressBar;
    ImageView doc1Button;
    ImageView doc2Button;
    ImageView doc3Button;
    ImageView deletedoc3Button;
    private Bitmap doc1Bitmap;
    private Bitmap doc2Bitmap;
    private Bitmap doc3Bitmap;
    /**
     * Created in onCreate; onActivityResult forwards every result to it, so it must exist before
     * any result arrives.
     */
    ImagePicker imagePicker;
    EditText uID;
    EditText uName;
    EditText uAddress;
    EditText ucellPhone;
    EditText ucGmail;
    EditText uhomePhone;
    EditText uuniqueId;
    EditText uCompany;
    EditText uCompanyGST;
    /**
     * Status line for the ID availability check, showing "checking", "available", blank or hidden.
     */
    TextView tvCheking;
    RadioGroup rg;
    RadioButton rbMale;
    RadioButton rbFemale;
    TextView tvUDOB;
    TextView tvUanniversary;
    /**
     * Set only when the launching intent carries a memberData extra; populateFields, the update
     * parameters and the batch sheet all read from it.
     */
    MemberData memberData;
    Button btnSubmit;
    ProgressDialog progressDialog;
    ImageView ivegistraionImage;
    ImageView cancle_image;
    ImageView add_image;
    ImageView iv_doc1;
    ImageView iv_doc2;
    ImageView iv_doc3;
    ImageView deletedoc1Button;
    ImageView deletedoc2Button;
    BottomSheetDialog printSheet;
    BatchAdapter printAdapter;
    /**
     * Base64 payloads per image slot. An empty string means the key is left out of the request.
     * The remove handlers store "blank", which is non-empty and so is sent as the value.
     */
    String photoCode = "", doc1Code = "", doc2Code = "", doc3Code = "";
    /**
     * Set to 1 as soon as the user taps to pick an image for that slot, and to 0 when it is
     * removed; collectInputs re-encodes only the slots flagged 1.
     */
    int photoChanged = 0, doc1Changed = 0, doc2Changed = 0, doc3Changed = 0;
    /**
     * uid and muid come from the appSession preferences and gymId from selectedGym; they are sent
     * with both the update and the verify requests.
     */
    String muid = "", uid = "", gymId = "";
    /**
     * Static, so it is shared by every instance; the menu is inflated only when it is 0.
     */
    public static int menuMode;
    /**
     * Starts as male, then is overwritten by populateFields and kept in step with the radio group.
     */
    String gender = "male";
    /**
     * Holds the value from getMemberName; it is sent as "edit" and prefixes the stored document
     * file names.
     */
    String memberIdOld = "";
    /**
     * Derived in populateFields: "yes" when getAddress is non-empty. updateMember maps it to "VIP"
     * or an empty string.
     */
    String vip = "no";
    /**
     * Snapshots filled by collectInputs; validateAndSubmit and getParams read these strings, not
     * the views.
     */
    String memberMID = "", memberName = "", memberAge = "", memberAddress = "", memberAnniversary = "", memberCompanyGST = "", memberCompany = "", memberPhoneNumber = "", memberUniqueId = "", memberDOB = "", memberGmail = "", memberHomePhone = "";

    /**
     * Builds and shows a bottom sheet listing the batches of memberData. The no-invoice text and
     * the progress bar are hidden, the title joins the getGymName and getMemberEmail values, and a
     * vertical list is attached through setupPrintAdapter. A new dialog is created on every call
     * and kept in printSheet.
     */
    @SuppressLint("SetTextI18n")
    private void showBatchSheet(final MemberData memberData) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View sheetView = inflater.inflate(R.layout.bottomsheet_print, null);
        TextView printTitle = sheetView.findViewById(R.id.tv_title);
        TextView tvNoInv = sheetView.findViewById(R.id.tv_noinv);
        tvNoInv.setVisibility(View.GONE);
        printTitle.setText("Batches of " + memberData.getGymName() + "/" + memberData.getMemberEmail());
        printRecycler = sheetView.findViewById(R.id.rv_printMember);
        progressBar = sheetView.findViewById(R.id.pbar);
        progressBar.setVisibility(View.GONE);
        // Nested scrolling is off so the list does not take part in nested scrolling with its
        // parent inside the sheet.
        printRecycler.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(EditStudentBasic.this, RecyclerView.VERTICAL, false);
        printRecycler.setLayoutManager(manager);
        setupPrintAdapter(printRecycler, memberData);

        printSheet = new BottomSheetDialog(EditStudentBasic.this);
        printSheet.setContentView(sheetView);
        printSheet.show();
    }

    /**
     * The adapter gets both the getBatches list and the whole MemberData, and it replaces any
     * adapter printAdapter held before.
     */
    private void setupPrintAdapter(RecyclerView printRecycler, MemberData memberData) {
        printAdapter = new BatchAdapter(EditStudentBasic.this, memberData.getBatches(), memberData);
        printRecycler.setAdapter(printAdapter);
    }

    /**
     * Shows a progress dialog and posts the snapshot values to the update endpoint. When "error"
     * is "false", it toasts "msg", opens StudentManagment and finishes. Otherwise it shows
     * "error_msg" through AddStudent.showToast. A JSON failure or network error shows a generic
     * failure toast. The dialog is dismissed on every path.
     */
    private void updateMember() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.updating);
        progressDialog.show();

        // replaceAll applies only to the path literal, before concatenation; the literal has no
        // spaces, so the URL is unchanged.
        String urlLink = "https://www.tutorapp.example/" + "api_v1/update_member.php".replaceAll(" ", "%20");

        Request<String> postRequest = new StringRequest(Request.Method.POST, urlLink,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JsonHolder jsonHolder = new JsonHolder(response);
                        JSONObject jsonObject = jsonHolder.parseJson();
                        // getString throws JSONException when a key is missing, which sends a
                        // malformed reply into the catch below.
                        try {
                            String error = jsonObject.getString("error");
                            if (error.equals("false")) {
                                final String message = jsonObject.getString("msg");
                                Toast.makeText(EditStudentBasic.this, message, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(getBaseContext(), StudentManagment.class);
                                startActivity(intent);
                                EditStudentBasic.this.finish();
                            } else {
                                // error reported by the server

                                String errorMsg = jsonObject.getString("error_msg");
                                AddStudent.showToast(EditStudentBasic.this, errorMsg, "e");

                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                            AddStudent.showToast(EditStudentBasic.this, "Update failed, please try again", "e");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        AddStudent.showToast(EditStudentBasic.this, "Update failed, please try again", "e");
                    }
                }
        ) {
            // Volley calls this when it builds the request body, after updateMember has returned,
            // so the map reflects the field values at send time. collectInputs must therefore have
            // run first, as the submit handler ensures.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("edittype", "basic");
                map.put("edit", memberIdOld);
                map.put("mem_id", memberData.getMemberEmail());
                map.put("newmemid", memberMID);
                map.put("member_name", memberName);
                map.put("member_address", memberAddress);
                map.put("age", memberAge);
                map.put("dob", memberDOB);
                map.put("gender", gender);
                // Example: a member whose getAddress value was non-empty gives vip "yes", so "VIP"
                // is sent; otherwise an empty string is sent.
                if (vip.equals("yes")) {
                    map.put("vip", "VIP");
                } else {
                    map.put("vip", "");
                }
                map.put("cell_phone", memberPhoneNumber);
                map.put("home_phone", memberHomePhone);
                map.put("gmail", memberGmail);
                map.put("marriage_anniversary", memberAnniversary);
                map.put("surcharge", "");
                map.put("surcharge_persent", "");
                map.put("type", "Credit");
                map.put("details", "");
                // Read straight from the ID view and trimmed, while newmemid carries the untrimmed
                // memberMID.
                map.put("forgin_key", uID.getText().toString().trim());
                map.put("uid", memberUniqueId);
                map.put("company_name", memberCompany);
                map.put("comp_gst", memberCompanyGST);
                map.put("muid", muid);
                map.put("log_by", uid);
                map.put("coaching_id", gymId);
                // Each image key is added only for a non-empty code. A freshly encoded image sends
                // Base64, "blank" after a removal sends "blank", and an empty string sends no key.
                if (!photoCode.isEmpty())
                    map.put("image", photoCode);
                if (!doc1Code.isEmpty())
                    map.put("id1", doc1Code);
                if (!doc2Code.isEmpty())
                    map.put("id2", doc2Code);
                if (!doc3Code.isEmpty())
                    map.put("id3", doc3Code);

                return map;
            }
        };

        // custom retry policy for the image upload
        postRequest.setRetryPolicy(new RetryPolicy() {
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
        // Volley delivers both listeners on the main thread by default, which is why they can
        // touch the dialog and views directly.
        requestQueue.get().add(postRequest);
    }

    /**
     * Checks are done in order and only the first missing field is reported. For example, with
     * both ID and name empty, only "Enter Member Id" shows. The ID, name and phone snapshots are
     * untrimmed, so a value made only of spaces counts as filled.
     */
    private void validateAndSubmit() {

        if (memberMID.isEmpty()) {
            AddStudent.showToast(this, "Enter Member Id", "e");
        } else if (memberName.isEmpty()) {
            AddStudent.showToast(this, "Enter Member Name", "e");
        } else if (memberPhoneNumber.isEmpty()) {
            AddStudent.showToast(this, "Enter Member Mobile Number", "e");
        } else {
            updateMember();
        }
    }

    /**
     * Posts a "verify" request for the candidate ID along with muid and coaching_id. An "error" of
     * "false" shows the available text; otherwise the status clears and the server message is set
     * as the ID field's error, with focus moved there. A network error hides the status line.
     */
    private void checkMemberId(final String mid) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.tutorapp.example/api_v1/mid_verify.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JsonHolder jsonHolder = new JsonHolder(response);
                        JSONObject jsonObject = jsonHolder.parseJson();
                        try {
                            String error = jsonObject.getString("error");
                            if (error.equals("false")) {
                                tvCheking.setText(R.string.available);
                            } else {
                                String errorMsg = jsonObject.getString("error_msg");
                                // marking the ID field with the error and moving the focus to it
                                tvCheking.setText("");
                                uID.setError(errorMsg);
                                uID.requestFocus();
                            }
                        } catch (JSONException e) {
                            // A malformed reply leaves the status showing the checking text.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        tvCheking.setVisibility(View.GONE);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("type", "verify");
                map.put("mem_id", mid);
                map.put("muid", muid);
                map.put("coaching_id", gymId);
                return map;
            }
        };

        requestQueue.get().add(postRequest);
    }

    /**
     * Must run before validateAndSubmit. It re-encodes each image slot whose flag is 1 and whose
     * remove button is visible, copies every field into the snapshot strings, and then derives
     * memberAge from the date of birth.
     */
    private void collectInputs() {

        if (photoChanged == 1 && cancle_image.getVisibility() == View.VISIBLE) {
            // A slot flagged 1 whose remove button shows needs its view to hold a
            // BitmapDrawable, since the cast throws otherwise.
            userImageBitmap = ((BitmapDrawable) ivegistraionImage.getDrawable()).getBitmap();
            photoCode = encodeBitmap(userImageBitmap);
            // encodeBitmap returns "empty" for a null bitmap; mapping it to an empty string keeps
            // the key out of the request.
            if (photoCode.equals("empty")) {
                photoCode = "";
            }
        }

        // The same rule as the photo, applied per document slot with its own flag, remove button
        // and view.
        if (doc1Changed == 1 && deletedoc1Button.getVisibility() == View.VISIBLE) {
            doc1Bitmap = ((BitmapDrawable) iv_doc1.getDrawable()).getBitmap();
            doc1Code = encodeBitmap(doc1Bitmap);
            if (doc1Code.equals("empty")) {
                doc1Code = "";
            }
        }
        if (doc2Changed == 1 && deletedoc2Button.getVisibility() == View.VISIBLE) {
            doc2Bitmap = ((BitmapDrawable) iv_doc2.getDrawable()).getBitmap();
            doc2Code = encodeBitmap(doc2Bitmap);
            if (doc2Code.equals("empty")) {
                doc2Code = "";
            }
        }
        if (doc3Changed == 1 && deletedoc3Button.getVisibility() == View.VISIBLE) {
            doc3Bitmap = ((BitmapDrawable) iv_doc3.getDrawable()).getBitmap();
            doc3Code = encodeBitmap(doc3Bitmap);
            if (doc3Code.equals("empty")) {
                doc3Code = "";
            }
        }

        // ID, name and phone are kept as typed, while address, unique id, company and GST are
        // trimmed.
        memberMID = uID.getText().toString();
        memberName = uName.getText().toString();
        memberAddress = uAddress.getText().toString().trim();

        memberPhoneNumber = ucellPhone.getText().toString();
        memberDOB = tvUDOB.getText().toString();
        memberGmail = ucGmail.getText().toString();
        memberHomePhone = uhomePhone.getText().toString();
        memberUniqueId = uuniqueId.getText().toString().trim();
        memberCompany = uCompany.getText().toString().trim();
        memberCompanyGST = uCompanyGST.getText().toString().trim();
        memberAnniversary = tvUanniversary.getText().toString();


        //calculate age
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // If the DOB text does not parse as yyyy-MM-dd, the exception is caught and all three
        // parts stay "0".
        String year = "0", month = "0", day = "0";
        try {
            Date sDate = simpleDateFormat.parse(memberDOB);
            Calendar cal = Calendar.getInstance();
            cal.setTime(sDate);
            // Calendar.MONTH is zero-based, so +1 gives 1 to 12. twoDigit pads, for example 3
            // becomes "03", and parseInt later turns it back into 3. A four-digit year passes
            // through unchanged.
            month = twoDigit(cal.get(Calendar.MONTH) + 1);
            day = twoDigit(cal.get(Calendar.DAY_OF_MONTH));
            year = twoDigit(cal.get(Calendar.YEAR));
        } catch (Exception e) {
            e.printStackTrace();
        }


        // An empty DOB leaves memberAge at its previous value, which is an empty string until an
        // age is first computed. Example: "2000-03-15" parses to 2000, 3 and 15, which are passed
        // to calculateAge.
        if (!memberDOB.equalsIgnoreCase("")) {
            memberAge = calculateAge(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));

        }
    }

    /**
     * Subtracts the birth year from the current year, then subtracts one more if today's
     * day-of-year is still before the birth day-of-year. Example: a birth day-of-year of 75 and
     * today's of 70, 24 years later, gives 24 - 1 = 23. The result is returned as a decimal
     * string.
     */
    private String calculateAge(int year, int month, int day) {
        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        // month is 1-based here, Calendar expects a 0-based month
        dob.set(year, month - 1, day);
        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        if (today.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        Integer ageInt = new Integer(age);

        return ageInt.toString();
    }

    /**
     * Must run after setContentView and before populateFields or any listener setup, because those
     * use these fields.
     */
    private void bindViews() {
        btnSubmit = findViewById(R.id.btn_submit);
        tvUanniversary = findViewById(R.id.tv_uanniversary);
        tvUDOB = findViewById(R.id.tv_uDOB);
        rbFemale = findViewById(R.id.rb_female);
        rbMale = findViewById(R.id.rb_male);
        rg = findViewById(R.id.rg_gender);
        tvCheking = findViewById(R.id.tv_checking);
        uCompanyGST = findViewById(R.id.et_uCompanyGST);
        uCompany = findViewById(R.id.et_uCompany);
        uuniqueId = findViewById(R.id.et_uUniqueId);
        uhomePhone = findViewById(R.id.et_uHomePhone);
        ucGmail = findViewById(R.id.et_uEmail);
        ucellPhone = findViewById(R.id.et_uCellPhone);
        uAddress = findViewById(R.id.et_uAddress);
        uName = findViewById(R.id.et_uName);
        uID = findViewById(R.id.et_uID);
        doc3Button = findViewById(R.id.iv_upload_doc3);
        doc2Button = findViewById(R.id.iv_upload_doc2);
        doc1Button = findViewById(R.id.iv_upload_doc1);
        deletedoc3Button = findViewById(R.id.iv_delete_doc3);
        deletedoc2Button = findViewById(R.id.iv_delete_doc2);
        deletedoc1Button = findViewById(R.id.iv_delete_doc1);
        iv_doc3 = findViewById(R.id.iv_doc3);
        iv_doc2 = findViewById(R.id.iv_doc2);
        iv_doc1 = findViewById(R.id.iv_doc1);
        ivegistraionImage = findViewById(R.id.user_img);
        cancle_image = findViewById(R.id.cancle_image);
        add_image = findViewById(R.id.add_image);
    }

    /**
     * Copies the MemberData values into the form and starts loading the stored images. The photo
     * file name comes from getMobile. The three document flags come from getTotalFee, getPaidFee
     * and getDueFee, where "1" means a stored file exists. It runs before the ID watcher is added,
     * so setting the ID text here does not trigger an availability check.
     */
    private void populateFields() {
        memberIdOld = memberData.getMemberName();
        String doc1 = memberData.getTotalFee();
        String doc2 = memberData.getPaidFee();
        String reserved = memberData.getDueFee();
        String image = memberData.getMobile();
        String name = memberData.getGymName();
        String address = memberData.getJoiningDate();
        String dob = memberData.getCity();
        gender = memberData.getGender();
        String homePhone = memberData.getState();
        String cPhone = memberData.getCoachingId();
        String gmail = memberData.getPincode();
        String anniversary = memberData.getCountry();
        String id = memberData.getExperience();
        String company = memberData.getStatus();
        String gst = memberData.getIdProof();
        if (!memberData.getAddress().equals("")) {
            vip = "yes";
        } else {
            vip = "no";
        }


        //STUDENT ID
        uID.setText(memberData.getMemberEmail());

        // MEMBER NAME
        uName.setText(name);
        //MEMBER ADDRESS
        uAddress.setText(address);


        // HOME PHONE
        uhomePhone.setText(homePhone);

        // PHONE NUM
        ucellPhone.setText(cPhone);

        //MAIL ID
        ucGmail.setText(gmail);


        // UNIQUE ID
        uuniqueId.setText(id);

        uCompany.setText(company);
        uCompanyGST.setText(gst);

        // GENDER

        if (gender.equalsIgnoreCase("male")) {
            rbMale.setChecked(true);
        } else if (gender.equalsIgnoreCase("female")) {
            rbFemale.setChecked(true);
        }


        // DOB
        tvUDOB.setText(dob);

        // ANNIVERSARY
        tvUanniversary.setText(anniversary);

        // The remove button is shown first and hidden again in the else branch when there is no
        // stored photo.
        cancle_image.setVisibility(View.VISIBLE);
        if (!image.equals("")) {
            String url = "https://www.tutorapp.example//upload/" + image;
            RequestCreator creator = Picasso.with(this)
                    .load(url);
            // Skipping both Picasso caches makes a photo replaced under the same file name show
            // its new content.
            creator.memoryPolicy(MemoryPolicy.NO_CACHE);
            creator.networkPolicy(NetworkPolicy.NO_CACHE);
            creator.placeholder(R.drawable.progress_animation);
            creator.into(ivegistraionImage, new com.squareup.picasso.Callback() {
                @Override
                public void onError() {
                    if (gender.equalsIgnoreCase("male")) {
                        RequestCreator creator = Picasso.with(EditStudentBasic.this)
                                .load(R.drawable.male_member);

                        creator.transform(new CircleTransform());
                        creator.into(ivegistraionImage);
                    } else if (gender.equalsIgnoreCase("female")) {
                        RequestCreator creator = Picasso.with(EditStudentBasic.this)
                                .load(R.drawable.female_member);
                        creator.transform(new CircleTransform());
                        creator.into(ivegistraionImage);
                    } else {
                        RequestCreator creator = Picasso.with(EditStudentBasic.this)
                                .load(R.drawable.male_member);
                        creator.transform(new CircleTransform());
                        creator.into(ivegistraionImage);
                    }

                }

                @Override
                public void onSuccess() {
                }
            });

        } else {
            // With no stored photo the remove button is hidden, so collectInputs reads this view
            // only after the user picks an image.
            RequestCreator creator = Picasso.with(this)
                    .load(R.drawable.naimage);
            creator.transform(new CircleTransform());
            creator.into(ivegistraionImage);
            cancle_image.setVisibility(View.GONE);
        }
        // The stored file is the old member value plus "-id1.jpg"; for example, "S12" gives
        // "S12-id1.jpg". On a load error the view shows naimage while the delete button stays
        // visible.
        if (doc1.equals("1")) {
            deletedoc1Button.setVisibility(View.VISIBLE);
            String url = "https://www.tutorapp.example//upload/" +
                    memberData.getMemberName() + "-id1.jpg";
            RequestCreator creator = Picasso.with(this)
                    .load(url);
            creator.memoryPolicy(MemoryPolicy.NO_CACHE);
            creator.networkPolicy(NetworkPolicy.NO_CACHE);
            creator.into(iv_doc1, new com.squareup.picasso.Callback() {
                @Override
                public void onError() {
                    iv_doc1.setImageResource(R.drawable.naimage);
                }

                @Override
                public void onSuccess() {

                }
            });
        }
        // The same as slot 1, using the "-id2.jpg" suffix.
        if (doc2.equals("1")) {
            deletedoc2Button.setVisibility(View.VISIBLE);
            String url = "https://www.tutorapp.example//upload/" +
                    memberData.getMemberName() + "-id2.jpg";
            RequestCreator creator = Picasso.with(this)
                    .load(url);
            creator.memoryPolicy(MemoryPolicy.NO_CACHE);
            creator.networkPolicy(NetworkPolicy.NO_CACHE);
            creator.into(iv_doc2, new com.squareup.picasso.Callback() {
                @Override
                public void onError() {
                    iv_doc2.setImageResource(R.drawable.naimage);
                }

                @Override
                public void onSuccess() {

                }
            });
        }
        // The same as slot 1, using the "-id3.jpg" suffix.
        if (reserved.equals("1")) {
            deletedoc3Button.setVisibility(View.VISIBLE);
            String url = "https://www.tutorapp.example//upload/" +
                    memberData.getMemberName() + "-id3.jpg";
            RequestCreator creator = Picasso.with(this)
                    .load(url);
            creator.memoryPolicy(MemoryPolicy.NO_CACHE);
            creator.networkPolicy(NetworkPolicy.NO_CACHE);
            creator.into(iv_doc3, new com.squareup.picasso.Callback() {
                @Override
                public void onError() {
                    iv_doc3.setImageResource(R.drawable.naimage);
                }

                @Override
                public void onSuccess() {

                }
            });
        }


    }

    /**
     * Pads single-digit values, so 7 becomes "07" while 12 stays "12".
     */
    public String twoDigit(int n) {
        return (n <= 9) ? ("0" + n) : String.valueOf(n);
    }

    /**
     * Returns the sentinel "empty" for a null bitmap. Otherwise it compresses to PNG, which is
     * lossless and ignores the quality value, and returns Base64 with Base64.DEFAULT, which
     * inserts line breaks into long output.
     */
    public String encodeBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return "empty";
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] imageBytes = baos.toByteArray();
            return Base64.encodeToString(imageBytes, Base64.DEFAULT);
        }
    }

    /**
     * Every activity result is handed to the picker, which receives the request and result codes
     * to decide what to do with it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultsCode, Intent data) {
        super.onActivityResult(requestCode, resultsCode, data);
        imagePicker.handleCropResult(requestCode, resultsCode, data);
    }

    /**
     * Starts StudentManagment without calling super or finish, so this activity stays in the back
     * stack.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(EditStudentBasic.this, StudentManagment.class);
        startActivity(intent);
    }

    /**
     * Built at construction, before onCreate runs; both request methods add to it.
     */
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    /**
     * Order matters here. The theme is applied before setContentView, views are bound before
     * anything reads them, and the session and coaching ids are loaded before any request can be
     * built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this,"");
        setContentView(R.layout.a_edit_student_basic);
        bindViews();
        SharedPreferences sessionSharedPreferences = getSharedPreferences("appSession", Context.MODE_PRIVATE);
        uid = sessionSharedPreferences.getString("uid", "");
        muid = sessionSharedPreferences.getString("muid", "");
        sessionSharedPreferences.getString("permission", "");

        SharedPreferences gymSharedPreferences = getSharedPreferences("selectedGym", Context.MODE_PRIVATE);
        gymId = gymSharedPreferences.getString("gymId", "");


        // The title is set and the fields are filled only when the extra exists; requireNonNull
        // throws if there is no action bar.
        if (getIntent().getSerializableExtra("memberData") != null) {
            memberData = (MemberData) getIntent().getSerializableExtra("memberData");
            Objects.requireNonNull(getSupportActionBar()).setTitle("Edit Student");
            if (memberData != null) {
                populateFields();
            }

        }
        tvUDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "showDialog" argument tells DatePickerFragment which field is being picked:
                // "dob" here and "anni" for the anniversary.
                DialogFragment dialogFragment = new DatePickerFragment();
                Bundle bundle = new Bundle();
                bundle.putString("showDialog", "dob");
                dialogFragment.setArguments(bundle);
                dialogFragment.show(getFragmentManager(), "Date Picker");
            }
        });
        //Anniversary
        tvUanniversary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment dialogFragment = new DatePickerFragment();
                Bundle bundle = new Bundle();
                bundle.putString("showDialog", "anni");
                dialogFragment.setArguments(bundle);
                dialogFragment.show(getFragmentManager(), "Date Picker");
            }
        });
        // Keeps gender in sync with the radio buttons; if neither button is checked, the value is
        // left as it was.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (rbMale.isChecked()) {
                    gender = "male";
                } else if (rbFemale.isChecked()) {
                    gender = "female";
                }
            }
        });

        // HANDLERS FOR IMAGES

        imagePicker = new ImagePicker(EditStudentBasic.this);
        RequestCreator creator = Picasso.with(EditStudentBasic.this)
                .load(R.drawable.male_member);
        creator.transform(new CircleTransform());
        // A stored photo is loading into the same view, and this load would cancel it.
        if (memberData == null || memberData.getMobile().equals("")) {
            creator.into(ivegistraionImage);
        }

        // The flag is set on the tap, before any image is chosen. collectInputs therefore also
        // requires the remove button to be visible before it reads the view.
        add_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                imagePicker.pickImage(cancle_image, ivegistraionImage);
                photoChanged = 1;

            }
        });
        // Clears the photo and shows the placeholder. photoCode becomes "blank" and photoChanged
        // 0, so collectInputs leaves it alone and "image" = "blank" is sent.
        cancle_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userImageBitmap = null;
                photoChanged = 0;
                cancle_image.setVisibility(View.GONE);
                RequestCreator creator = Picasso.with(EditStudentBasic.this)
                        .load(R.drawable.male_member);
                creator.transform(new CircleTransform());
                creator.into(ivegistraionImage);
                photoCode = "blank";

            }
        });
        // DOC1
        doc1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagePicker.pickImage(deletedoc1Button, iv_doc1);
                doc1Changed = 1;
            }
        });

        // DOC2
        doc2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagePicker.pickImage(deletedoc2Button, iv_doc2);
                doc2Changed = 1;

            }
        });

        //DOC3
        doc3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagePicker.pickImage(deletedoc3Button, iv_doc3);
                doc3Changed = 1;

            }
        });

        //REMOVE DOC1
        deletedoc1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doc1Bitmap = null;
                doc1Changed = 0;
                deletedoc1Button.setVisibility(View.GONE);
                iv_doc1.setImageResource(R.drawable.upload_doc_sample);
                doc1Code = "blank";
            }
        });
        //REMOVE DOC2
        deletedoc2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doc2Bitmap = null;
                doc2Changed = 0;
                deletedoc2Button.setVisibility(View.GONE);
                iv_doc2.setImageResource(R.drawable.upload_doc_sample);
                doc2Code = "blank";
            }
        });

        //REMOVE DOC3
        deletedoc3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doc3Bitmap = null;
                doc3Changed = 0;
                deletedoc3Button.setVisibility(View.GONE);
                iv_doc3.setImageResource(R.drawable.upload_doc_sample);
                doc3Code = "blank";
            }
        });
        // Debounces the availability check. Each edit cancels the pending Timer and schedules a
        // new one, so the request fires 1000 ms after the last keystroke. A new Timer is needed
        // because a cancelled Timer cannot schedule again.
        uID.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                timer.cancel();
                tvCheking.setVisibility(View.VISIBLE);
                tvCheking.setText(R.string.checking);
                timer = new Timer();
                // Read here on the UI thread; the task below runs on the Timer's own thread.
                final String mid = uID.getText().toString().trim();

                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // An empty trimmed ID sends no request, and the status stays on the
                        // checking text.
                        if (!mid.equals("")) {
                            checkMemberId(mid);
                        }
                    }
                }, 1000);
            }
        });

        // collectInputs must come first, because validation and the request read the snapshot
        // strings it fills.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collectInputs();

                validateAndSubmit();
            }
        });



    }

    /**
     * Inflated only when menuMode is 0, showing the batch item and hiding the basic one. A custom
     * action view does not route its clicks to onOptionsItemSelected, so the listener forwards
     * them. Returning true still shows the menu, which is empty when menuMode is not 0.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        if (menuMode == 0) {
            getMenuInflater().inflate(R.menu.menu_edit_std, menu);
            final MenuItem basictMenu = menu.findItem(R.id.nav_edit_basic);
            final MenuItem batchMenu = menu.findItem(R.id.nav_edit_batch);
            batchMenu.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(batchMenu);
                }
            });
            batchMenu.setVisible(true);
            basictMenu.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The batch item opens the batch sheet for the current memberData; every other item goes
        // to the default handling.
        if (item.getItemId() == R.id.nav_edit_batch) {
            showBatchSheet(memberData);

            return true;

        }

        return super.onOptionsItemSelected(item);
    }
}
