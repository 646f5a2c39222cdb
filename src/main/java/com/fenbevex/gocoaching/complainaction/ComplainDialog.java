/*
 * Shows a complaint form in a dialog and posts it either as a new complaint or as a reply to an
 * existing one, and can also close a complaint without any form. The user types text and may
 * attach a picked image or a screenshot of the current activity; both paths put the picture in
 * selectedImage and show it in the preview. On submit, the click handler copies the session
 * values, the Base64 image and the trimmed text into fields, and the queued request's getParams
 * reads them from there. Image picking works only if the host activity forwards its result to
 * onActivityResult. In all three requests, a response whose error is "false" shows msg and opens
 * MComplain.
 */
package com.fenbevex.gocoaching.complainaction;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.material.snackbar.Snackbar;
import com.fenbevex.gocoaching.global.pymnt.BaseApplication;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.complaint.activity.MComplain;
import com.fenbevex.gocoaching.helper.ApiEndpoints;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.student.activity.AddStudent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance can show the dialog many times; each show call rebinds the view fields to a newly
 * inflated layout, so image callbacks and submits act on the dialog shown last.
 */
public class ComplainDialog {
    private Button submitButton, attachImageButton, screenshotButton;
    private EditText descriptionField;
    private ImageView previewImage;
    private Context context;
    private Activity activity;
    private LinearLayout mainLayout;
    private Bitmap selectedImage;
    /**
     * These start empty and are filled only by a submit click; submitComplain and
     * submitComplainFor read them when Volley builds the request body, so they must be set before
     * either request is queued.
     */
    private String userId = "", senderName = "", appId = "", imageData = "", complainText = "";
    /**
     * Read once in the constructor from the "appSession" preferences, defaulting to an empty
     * string; later session changes are not seen by this instance.
     */
    private String uid, userName;
    private JsonHolder jsonHolder;
    private JSONObject object;

    /**
     * The context must be an Activity, since it is cast at once and later used for the inflater,
     * the window, the files directory and startActivityForResult; any other Context throws
     * ClassCastException here.
     */
    public ComplainDialog(Context context) {
        this.context = context;
        activity = (Activity) context;

        SharedPreferences sharedPreferences = context.getSharedPreferences("appSession", Context.MODE_PRIVATE);
        uid = sharedPreferences.getString("uid", "");
        userName = sharedPreferences.getString("name", "");
    }

    /**
     * Scales so the longer side becomes 512 pixels and the other keeps the aspect ratio, with
     * filtering on. For 1024x768 the ratio is 1.33, giving 512x384; for 600x1200 the ratio is 0.5,
     * giving 256x512. A square image takes the else branch and becomes 512x512, and images smaller
     * than 512 are scaled up.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        float aspectRatio = bitmap.getWidth() / (float) bitmap.getHeight();
        int width = 512;
        int height;

        // Fit the longer side into 512 pixels
        if (aspectRatio > 1) {
            height = (int) (512 / aspectRatio);
        } else {
            width = (int) (512 * aspectRatio);
            height = 512;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Returns "" when there is no image, which the submit handler treats as nothing attached.
     * Otherwise the bitmap is written as PNG, where the quality argument has no effect because PNG
     * is lossless, and Base64 with the DEFAULT flag inserts line breaks into the text.
     */
    private String encodeImage(Bitmap bitmap) {
        if (bitmap == null)
            return "";
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Posts a new complaint built from the fields filled on submit. On success it shows the
     * server's msg and opens MComplain; on error it shows msg as an error. A network failure is
     * reported as "Something Went Wrong".
     */
    private void submitComplain() {
        // The progress dialog is dismissed in both the response and the error listener, so every
        // outcome closes it.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(R.string.please_wait);
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiEndpoints.ADD_COMPLAIN_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // jsonHolder and object are shared fields, overwritten by each response this
                // instance receives; they are only read within the callback that set them.
                jsonHolder = new JsonHolder(response);
                object = jsonHolder.parseJson();
                String status;
                // A missing "error" or "msg" key throws JSONException, which is reported with the
                // same message as a network failure.
                try {
                    status = object.getString("error");
                    // error is compared as the string "false"; any other value, including "true",
                    // takes the error branch and shows msg.
                    if (status.equals("false")) {
                        String showMessage = object.getString("msg");
                        AddStudent.showToast(context, showMessage, "s");
                        Intent mcomssi = new Intent(context, MComplain.class);
                        context.startActivity(mcomssi);
                    } else {
                        String showMessage = object.getString("msg");
                        AddStudent.showToast(context, showMessage, "e");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AddStudent.showToast(context, "Something Went Wrong", "e");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AddStudent.showToast(context, "Something Went Wrong", "e");
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("name", senderName);
                params.put("app_id", appId);
                params.put("complain", complainText);
                params.put("image", imageData);
                // New complaints are always sent with status "pending".
                params.put("status", "pending");
                return params;
            }
        };
        // retry rethrows the error, so Volley makes no second attempt, and each attempt gets a
        // 500000 millisecond timeout.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        BaseApplication.requestQueue(context).add(stringRequest);

    }

    /**
     * Posts a reply to complaint id, with type "add", the sender name under from, and the same
     * text and image as a new complaint. user_id and app_id are set by the click handler but are
     * not part of this body. Response handling and retry policy match submitComplain.
     */
    private void submitComplainFor(final String id) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(R.string.please_wait);
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiEndpoints.COMPLAIN_REPLY_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                jsonHolder = new JsonHolder(response);
                object = jsonHolder.parseJson();
                String status;
                try {
                    status = object.getString("error");
                    if (status.equals("false")) {
                        String showMessage = object.getString("msg");
                        AddStudent.showToast(context, showMessage, "s");
                        Intent mcomssi = new Intent(context, MComplain.class);
                        context.startActivity(mcomssi);
                    } else {
                        String showMessage = object.getString("msg");
                        AddStudent.showToast(context, showMessage, "e");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AddStudent.showToast(context, "Something Went Wrong", "e");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AddStudent.showToast(context, "Something Went Wrong", "e");
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "add");
                params.put("c_id", id);
                params.put("from", senderName);
                params.put("complain", complainText);
                params.put("image", imageData);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        BaseApplication.requestQueue(context).add(stringRequest);

    }

    /**
     * Loads the chosen content URI as a full-size bitmap and then scales it. When data is null or
     * loading throws IOException, selectedImage stays null, the preview is still made visible but
     * empty, and a later submit sends no image.
     */
    private void onImagePicked(Intent data) {
        selectedImage = null;
        if (data != null) {
            try {
                selectedImage = MediaStore.Images.Media.getBitmap(activity.getApplicationContext().getContentResolver(), data.getData());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Scaling runs only on a loaded bitmap, so scaleBitmap never receives null.
        if (selectedImage != null)
            selectedImage = scaleBitmap(selectedImage);
        previewImage.setVisibility(View.VISIBLE);
        previewImage.setImageBitmap(selectedImage);
    }

    /**
     * The chooser is started with request code 18, but onActivityResult below takes no request
     * code, so telling this result apart from others is left to the caller.
     */
    private void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(Intent.createChooser(intent, "Select File"), 18);
    }

    /**
     * Captures the activity's root view, writes it as a JPEG into the app's external files
     * directory under a name built from Date.toString(), then decodes that file back into
     * selectedImage. The screenshot does not go through scaleBitmap, so it is encoded at screen
     * size. Any failure leaves selectedImage as it was.
     */
    private void captureScreenshot() {
        Date now = new Date();
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);
        try {
            String mPath = activity.getExternalFilesDir("").toString() + "/" + now + ".jpg";
            View view = activity.getWindow().getDecorView().getRootView();
            view.setDrawingCacheEnabled(true);
            // createBitmap copies the cache before it is disabled, because disabling the drawing
            // cache releases that bitmap.
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);
            File imageFile = new File(mPath);
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            try {
                int quality = 100;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                outputStream.flush();
            } finally {
                outputStream.close();
            }
            selectedImage = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            previewImage.setVisibility(View.VISIBLE);
            previewImage.setImageBitmap(selectedImage);
        } catch (Throwable e) {
            // Several error may come out with file handling or OOM
            e.printStackTrace();
        }
    }

    /**
     * Only RESULT_OK is handled; a cancelled pick leaves selectedImage and the preview unchanged.
     */
    public void onActivityResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
                onImagePicked(data);
        }
    }

    /**
     * Each call inflates a fresh view and rebinds the view fields to it. selectedImage is
     * cleared, so an image from an earlier dialog of this instance is not attached.
     */
    public void showComplainDialog() {
        selectedImage = null;
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.new_complain, null);

        mainLayout = view.findViewById(R.id.lin_main);
        descriptionField = view.findViewById(R.id.ed_com_date);
        attachImageButton = view.findViewById(R.id.bttn_attach_image);
        screenshotButton = view.findViewById(R.id.bttn_screen_shot);
        previewImage = view.findViewById(R.id.c_preview_image);
        submitButton = view.findViewById(R.id.submit);

        attachImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImage();
            }
        });
        screenshotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                captureScreenshot();
            }
        });
        descriptionField.requestFocus();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The session values copied here are the ones read in the constructor, so each
                // submit sends the same uid and name.
                userId = uid;
                senderName = userName;
                appId = "LearnHub";
                // The image is encoded anew on every click, from whatever selectedImage holds at
                // that moment.
                imageData = encodeImage(selectedImage);
                complainText = descriptionField.getText().toString().trim();
                // Submission is blocked only when both the trimmed text and the image are empty.
                // For example, text of only spaces with no image shows the Snackbar, while the
                // same text with a screenshot is sent with an empty complaint.
                if (complainText.equals("") && imageData.equals("")) {
                    Snackbar.make(mainLayout, R.string.snk_writecomplain_or_attachimage, Snackbar.LENGTH_LONG).show();
                } else {
                    submitComplain();
                }

            }
        });

        // Create the object and set theme for this
        Dialog builder = new Dialog(context, R.style.MyAlertDialogStyle);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set the custom layout as alert dialog view
        builder.setContentView(view);
        // Grab the window of the dialog and make its background transparent
        Window window = builder.getWindow();
        // getWindow can return null; requireNonNull throws at once instead of failing on the
        // background call.
        Objects.requireNonNull(window);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Finally show the dialog
        builder.show();
        // Setting this after show still applies, and lets the back key close the dialog.
        builder.setCancelable(true);
    }

    /**
     * Shows the same form as showComplainDialog, but a submit posts a reply to complaint id
     * through submitComplainFor; the click listener keeps this id for the life of the dialog.
     */
    public void showComplainDialogFor(final String id) {
        selectedImage = null;
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.new_complain, null);

        mainLayout = view.findViewById(R.id.lin_main);
        descriptionField = view.findViewById(R.id.ed_com_date);
        attachImageButton = view.findViewById(R.id.bttn_attach_image);
        screenshotButton = view.findViewById(R.id.bttn_screen_shot);
        previewImage = view.findViewById(R.id.c_preview_image);
        submitButton = view.findViewById(R.id.submit);

        attachImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImage();
            }
        });
        screenshotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                captureScreenshot();
            }
        });
        descriptionField.requestFocus();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userId = uid;
                senderName = userName;
                appId = "LearnHub";
                imageData = encodeImage(selectedImage);
                complainText = descriptionField.getText().toString().trim();
                if (complainText.equals("") && imageData.equals("")) {
                    Snackbar.make(mainLayout, R.string.snk_writecomplain_or_attachimage, Snackbar.LENGTH_LONG).show();
                } else {

                    submitComplainFor(id);
                }

            }
        });

        // Create the object and set theme for this
        Dialog builder = new Dialog(context, R.style.MyAlertDialogStyle);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set the custom layout as alert dialog view
        builder.setContentView(view);
        // Grab the window of the dialog and make its background transparent
        Window window = builder.getWindow();
        Objects.requireNonNull(window);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Finally show the dialog
        builder.show();
        builder.setCancelable(true);
    }

    /**
     * Closes complaint id without showing the form, sending the constructor's user name as
     * close_by and status "closed"; no field set by a submit is used. Response handling and retry
     * policy match submitComplain.
     */
    public void closeComplain(final String id) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(R.string.please_wait);
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiEndpoints.CLOSE_COMPLAIN_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                jsonHolder = new JsonHolder(response);
                object = jsonHolder.parseJson();
                String status;
                try {
                    status = object.getString("error");
                    if (status.equals("false")) {
                        String showMessage = object.getString("msg");
                        AddStudent.showToast(context, showMessage, "s");
                        Intent mcomssi = new Intent(context, MComplain.class);
                        context.startActivity(mcomssi);
                    } else {
                        String showMessage = object.getString("msg");
                        AddStudent.showToast(context, showMessage, "e");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AddStudent.showToast(context, "Something Went Wrong", "e");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AddStudent.showToast(context, "Something Went Wrong", "e");
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", id);
                params.put("close_by", userName);
                params.put("status", "closed");
                return params;
            }
        };
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        BaseApplication.requestQueue(context).add(stringRequest);

    }
}
