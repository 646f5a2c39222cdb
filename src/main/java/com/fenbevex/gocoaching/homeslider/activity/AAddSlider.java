/*
 * Lets a user add a slider entry or edit an existing one; each entry has a required name, two
 * optional headings and an optional image, sent to the server as a form POST. Edit mode is chosen
 * when the starting intent carries a "sliderdata" item: the form is filled in, the current image
 * is loaded, and the update button replaces submit. The image comes from ImagePicker, whose crop
 * result arrives through onActivityResult and is drawn into uploadImage. On submit or update, the
 * texts and the Base64 image are copied into fields that getParams reads when Volley sends the
 * request. editId decides whether back and up return to the slider list or the main screen.
 */
package com.fenbevex.gocoaching.homeslider.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;
import com.fenbevex.gocoaching.helper.ImagePicker;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.slider.adapter.SliderItem;
import com.fenbevex.gocoaching.student.activity.AddStudent;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class AAddSlider extends AppCompatActivity {

    LinearLayout mainLayout;
    EditText nameEdit,headingEdit,heading1Edit;
    ImageView uploadImage, addImageButton,cancelImageButton;
    ImagePicker imagePicker;
    Button submitButton,updateButton;
    /**
     * Holds the bitmap last taken from uploadImage for encoding; it is cleared together with
     * imageData whenever the image is removed or a slider is added.
     */
    Bitmap selectedBitmap;
    String logBy = "";
    String muid = "";
    String coachingId = "";
    String sliderName = "";
    String heading = "";
    String heading1 = "";
    /**
     * Base64 PNG of the image to send; an empty string means the request carries no "image"
     * parameter.
     */
    String imageData = "";
    /**
     * Non-empty only in edit mode. It is then sent as "edit" and makes back and up navigation open
     * AManageSlider.
     */
    String editId = "";
    /**
     * Set to 1 when an image may need uploading (after a picker click or in edit mode) and to 0
     * once it is removed. The buttons also require cancelImageButton to be visible before they
     * encode anything.
     */
    int hasNewImage = 0;
    ProgressDialog pd;
    SliderItem sliderData;
    /**
     * get() supplies the Volley queue that both requests are added to.
     */
    private final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    private void bindViews() {
        mainLayout = findViewById(R.id.mainll);
        nameEdit = findViewById(R.id.et_name);
        headingEdit = findViewById(R.id.et_heading);
        heading1Edit = findViewById(R.id.et_heading1);
        uploadImage = findViewById(R.id.upload_img);
        addImageButton = findViewById(R.id.add_image);
        cancelImageButton = findViewById(R.id.cancle_image);
        // Stays hidden until an image is shown. ImagePicker makes it visible as the preview
        // container after a crop, and edit mode shows it for the existing image.
        cancelImageButton.setVisibility(View.GONE);
        submitButton = findViewById(R.id.btn_submit);
        updateButton = findViewById(R.id.btn_update);
    }

    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        // The window token comes from the focused view, so there is nothing to hide when no view
        // has focus.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Posts the form with the slider id so the server edits that entry. A response whose "error"
     * field is the string "false" opens AManageSlider and closes this screen. Any other value
     * shows the server's "error_msg", and unparsable JSON or a network failure shows a generic
     * toast. The progress dialog is dismissed on every path.
     */
    private void updateSlider() {
        pd = new ProgressDialog(AAddSlider.this);
        pd.setMessage("Updating...");
        pd.show();
        String url = "https://www.tutorapp.example/api_v1/update_slider.php";
        // The getParams() map is sent as the form body.
        Request<String> stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                JsonHolder jsonHolder = new JsonHolder(response);
                JSONObject jo = jsonHolder.parseJson();
                try {
                    String s = jo.getString("error");
                    if(s.equals("false")){
                        String infoMessage = jo.getString("msg");
                        Intent intentGoto = new Intent(AAddSlider.this, AManageSlider.class);
                        startActivity(intentGoto);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        finish();
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        pd.dismiss();
                        AddStudent.showToast(AAddSlider.this, infoMessage, "s");
                    }
                    else {
                        pd.dismiss();
                        String errorMessage = jo.getString("error_msg");
                        AddStudent.showToast(AAddSlider.this, errorMessage, "e");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pd.dismiss();
                    AddStudent.showToast(AAddSlider.this, "Update failed. Please try again.", "e");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                AddStudent.showToast(AAddSlider.this, "Update failed. Please try again.", "e");
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String,String> parmas = new HashMap<>();
                parmas.put("edit",editId);
                parmas.put("name",sliderName);
                parmas.put("heading",heading);
                parmas.put("heading1",heading1);
                if(!(imageData.isEmpty())) {
                    parmas.put("image", imageData);
                }
                parmas.put("muid", muid);
                parmas.put("log_by", logBy);
                parmas.put("coaching_id", coachingId);
                return parmas;
            }
        };

        // Volley calls retry after a failed attempt, and rethrowing the error gives up at once, so
        // the first failure reaches onErrorResponse. getCurrentTimeout is the timeout per attempt
        // in milliseconds.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 5000000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 5000000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        requestQueue.get().add(stringRequest);
    }

    /**
     * Returns "empty" for a null bitmap, and both button handlers turn that back into an empty
     * imageData. PNG is lossless, so the quality value 100 is ignored. Base64.DEFAULT breaks the
     * output into lines.
     */
    public String encodeBitmap(Bitmap bitmap) {

        if (bitmap == null)
            return "empty";
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byte_arr = stream.toByteArray();
        return Base64.encodeToString(byte_arr, Base64.DEFAULT);
    }

    /**
     * Posts a new slider without an "edit" field. On success, the form and every image field are
     * reset so the next entry starts clean. An indefinite snackbar then offers a Manage action
     * that opens AManageSlider, and otherwise the screen stays open.
     */
    public void addSlider(){

        pd = new ProgressDialog(AAddSlider.this);
        pd.setMessage("please wait...");
        pd.show();
        String url = "https://www.tutorapp.example/api_v1/add_slider.php";
        Request<String> stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                JsonHolder jsonHolder = new JsonHolder(response);
                JSONObject jo = jsonHolder.parseJson();
                try {
                    String s = jo.getString("error");
                    if(s.equals("false")){
                        pd.dismiss();
                        nameEdit.setText("");
                        headingEdit.setText("");
                        heading1Edit.setText("");
                        uploadImage.setImageDrawable(AAddSlider.this.getResources().getDrawable(R.drawable.upload_image));
                        selectedBitmap = null;
                        hasNewImage = 0;
                        imageData = "";
                        cancelImageButton.setVisibility(View.GONE);
                        Snackbar snackbar = Snackbar
                                .make(mainLayout, "Well Done! Added Successfully.", BaseTransientBottomBar.LENGTH_INDEFINITE)
                                .setAction("Manage", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intentGoto = new Intent(AAddSlider.this, AManageSlider.class);
                                        startActivity(intentGoto);
                                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        finish();
                                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    }
                                });
                        // The snackbar text uses the bundled Montserrat font asset, white on a
                        // gray background.
                        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/montserratregular.otf");
                        snackbar.setActionTextColor(ContextCompat.getColor(AAddSlider.this, R.color.White));
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(ContextCompat.getColor(AAddSlider.this, R.color.Gray));
                        TextView textView = sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        textView.setTypeface(tf, Typeface.NORMAL);
                        snackbar.show();
                    }
                    else {
                        // Hides the keyboard, then shows the server's "error_msg" in a dialog
                        // whose OK button only closes it.
                        pd.dismiss();
                        hideKeyboard();
                        String errorMessage = jo.getString("error_msg");
                        AlertDialog.Builder builder = new AlertDialog.Builder(AAddSlider.this);
                        builder.setCancelable(true);
                        builder.setMessage(errorMessage);
                        builder.setPositiveButton(
                                "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pd.dismiss();
                    AddStudent.showToast(AAddSlider.this, "Could not add the slider. Please try again.", "e");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                AddStudent.showToast(AAddSlider.this, "Could not add the slider. Please try again.", "e");

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String,String> parmas = new HashMap<>();
                parmas.put("name",sliderName);
                parmas.put("heading",heading);
                parmas.put("heading1",heading1);
                if(!(imageData.isEmpty())) {
                    parmas.put("image", imageData);
                }
                parmas.put("muid", muid);
                parmas.put("log_by", logBy);
                parmas.put("coaching_id", coachingId);
                return parmas;
            }
        };

        stringRequest.setRetryPolicy(new RetryPolicy() {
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

        requestQueue.get().add(stringRequest);
    }

    /**
     * Every activity result goes to the picker, which acts only on the crop request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        imagePicker.handleCropResult(requestCode, resultCode, data);
    }

    /**
     * In edit mode, back opens AManageSlider; otherwise it opens MainActivity. Both paths finish
     * this screen.
     */
    @Override
    public void onBackPressed() {
        if(!editId.isEmpty()){
            Intent intentGoto = new Intent(AAddSlider.this, AManageSlider.class);
            startActivity(intentGoto);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }else {
            Intent intentGoto = new Intent(AAddSlider.this, MainActivity.class);
            startActivity(intentGoto);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme has to be set before setContentView inflates the layout, or these views would
        // not use it.
        ThemeUtils.applyTheme(AAddSlider.this, "");
        setContentView(R.layout.a_add_slider);

        imagePicker = new ImagePicker(this);
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);

        // uid is sent as "log_by" and muid as "muid"; the gym id from "selectedGym" is sent as
        // "coaching_id".
        SharedPreferences preferences_loginSession = getSharedPreferences("appSession", MODE_PRIVATE);
        logBy = preferences_loginSession.getString("uid", "");
        muid = preferences_loginSession.getString("muid", "");
        String userPermission = preferences_loginSession.getString("permission","");

        SharedPreferences preferences_getAcademyDetail = getSharedPreferences("selectedGym", MODE_PRIVATE);
        coachingId = preferences_getAcademyDetail.getString("gymId", "");

        bindViews();

        // A null extra means add mode.
        sliderData = (SliderItem) getIntent().getSerializableExtra("sliderdata");

        if (sliderData !=null){
            getSupportActionBar().setTitle("Update Slider");
            submitButton.setVisibility(View.GONE);
            updateButton.setVisibility(View.VISIBLE);
            editId = sliderData.getId();
            String tempName = sliderData.getName();
            String tempHeading = sliderData.getHeading();
            String tempHeading1 = sliderData.getHeading1();
            String tempImage = sliderData.getImageUrl();
            nameEdit.setText(tempName);
            headingEdit.setText(tempHeading);
            heading1Edit.setText(tempHeading1);
            // Marks the server's current image for upload. Because cancelImageButton is visible,
            // pressing update re-encodes whatever uploadImage shows and sends it, unless the user
            // removes the image first.
            hasNewImage = 1;
            RequestCreator aReload = Picasso.with(AAddSlider.this).load(tempImage);
            // Skipping Picasso's memory and disk caches makes it fetch the image fresh.
            aReload.memoryPolicy(MemoryPolicy.NO_CACHE);
            aReload.networkPolicy(NetworkPolicy.NO_CACHE);
            aReload.into(uploadImage);
            cancelImageButton.setVisibility(View.VISIBLE);
        }else {
            getSupportActionBar().setTitle("Add Slider");
            submitButton.setVisibility(View.VISIBLE);
            updateButton.setVisibility(View.GONE);
        }

        addImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel button is passed as the preview container, so a successful crop makes
                // it visible.
                imagePicker.pickImage(cancelImageButton, uploadImage);
                // This is set before the crop finishes. In add mode, a cancelled crop leaves the
                // cancel button hidden, so submit sends no image.
                hasNewImage = 1;
            }
        });

        cancelImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears all image state and restores the placeholder, so the next request omits
                // "image".
                selectedBitmap = null;
                hasNewImage = 0;
                imageData = "";
                cancelImageButton.setVisibility(View.GONE);
                uploadImage.setImageResource(R.drawable.upload_image);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sliderName = nameEdit.getText().toString().trim();
                heading = headingEdit.getText().toString().trim();
                heading1 = heading1Edit.getText().toString().trim();

                // Only an image currently on screen is encoded. A cropped image is set through
                // setImageBitmap, which wraps it in the BitmapDrawable this cast expects.
                if (hasNewImage == 1 && cancelImageButton.getVisibility() == View.VISIBLE){
                    BitmapDrawable drawable = (BitmapDrawable) uploadImage.getDrawable();
                    selectedBitmap = drawable.getBitmap();
                    imageData = encodeBitmap(selectedBitmap);
                    if(imageData.equals("empty"))
                        imageData = "";
                }

                // Only the name is checked; empty headings are sent as empty strings.
                if (sliderName.equals("")) {
                    AddStudent.showToast(AAddSlider.this, "Name is required", "e");
                    hideKeyboard();
                } else {
                    addSlider();
                }
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same image step as submit. Here it runs before the texts are read, which changes
                // nothing since neither step depends on the other.
                if (hasNewImage == 1 && cancelImageButton.getVisibility() == View.VISIBLE){
                    BitmapDrawable drawable = (BitmapDrawable) uploadImage.getDrawable();
                    selectedBitmap = drawable.getBitmap();
                    imageData = encodeBitmap(selectedBitmap);
                    if(imageData.equals("empty"))
                        imageData = "";
                }

                sliderName = nameEdit.getText().toString().trim();
                heading = headingEdit.getText().toString().trim();
                heading1 = heading1Edit.getText().toString().trim();

                if (sliderName.equals("")) {
                    AddStudent.showToast(AAddSlider.this, "Name is required", "e");
                } else {
                    updateSlider();
                }
            }
        });
    }

    /**
     * Mirrors onBackPressed, finishing this screen before the superclass handles the up event.
     */
    @Override
    public boolean onSupportNavigateUp() {
        if(!editId.isEmpty()){
            Intent intentGoto = new Intent(AAddSlider.this, AManageSlider.class);
            startActivity(intentGoto);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }else {
            Intent intentGoto = new Intent(AAddSlider.this, MainActivity.class);
            startActivity(intentGoto);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }
        return super.onSupportNavigateUp();
    }
}
