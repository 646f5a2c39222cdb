/*
 * Shows one complaint's thread and lets the user reply to it or close it. onCreate takes the
 * Complain passed as the "CData" extra, shows its text and Base64 image, hides the reply bar for
 * closed complaints, wires the buttons and starts the first message load. loadMessages fetches the
 * thread by complaint id, and populateMessages appends the replies to the shared messages list,
 * reverses it and attaches a new ReplyAdapter. A picked image is scaled and held in selectedImage,
 * then sent as a Base64 PNG with the typed text by sendMessage, which clears the input and reloads
 * on success. closeComplaint posts the closed status and returns to MComplain.
 */
package com.fenbevex.gocoaching.complaint.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.complaint.Complain;
import com.fenbevex.gocoaching.complainaction.ComplainDialog;
import com.fenbevex.gocoaching.complainmessage.Reply;
import com.fenbevex.gocoaching.complainmessage.ReplyAdapter;
import com.fenbevex.gocoaching.helper.ApiEndpoints;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.student.activity.AddStudent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VComplain extends AppCompatActivity {
    ImageView sendButton, imagePreview, complaintImage;
    RelativeLayout bottomLayout;
    TextView complaintText;
    SwipeRefreshLayout refreshLayout;
    ReplyAdapter messageAdapter;
    RecyclerView messageList;
    /**
     * Shared by every load path: a refresh and a successful send replace it before loadMessages
     * runs, and populateMessages appends into it.
     */
    List<Reply> messages = new ArrayList<>();
    RecyclerView.LayoutManager layoutManager;
    Complain complaint;
    /**
     * These three strings are filled from the Complain extra. They stay empty when no extra is
     * given, which hides the text and image views below.
     */
    String imageData = "";
    String complaintId = "";
    String complaintMessage = "";
    EditText messageInput;
    ImageView attachButton;
    ComplainDialog complainController;
    ImageButton newComplaintButton;
    Button closeButton;
    /**
     * Compared with "closed" to decide whether the reply bar shows; it is empty when no complaint
     * was passed, so the bar stays visible.
     */
    String status = "";
    /**
     * Set by loadSelectedImage after scaling and read at send time by encodeImage; null means
     * there is no attachment.
     */
    private Bitmap selectedImage;
    /**
     * Every request here goes through the queue its get() returns.
     */
    private final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this,"");
        setContentView(R.layout.a_v_complain);
        complainController = new ComplainDialog(this);
        messageInput = findViewById(R.id.et_message);
        sendButton = findViewById(R.id.iv_send);
        imagePreview = findViewById(R.id.iv_image);
        attachButton = findViewById(R.id.iv_atach);
        LinearLayout bottomlay = findViewById(R.id.r_l_bottom);
        bottomLayout = findViewById(R.id.rl_bottom_neww);
        complaintText = findViewById(R.id.complain_data);
        complaintImage = findViewById(R.id.complain_image);
        newComplaintButton = findViewById(R.id.new_cmplm);
        closeButton = findViewById(R.id.close_complain);
        messageList = findViewById(R.id.com_recycler_view);

        // getSerializableExtra returns null when the extra is missing; the title is then not set
        // and the string fields keep their empty defaults.
        complaint = (Complain) getIntent().getSerializableExtra("CData");
        if(complaint != null){
            complaintId = complaint.getSubject();
            imageData = complaint.getDate();
            complaintMessage = complaint.getDetail();
            status = complaint.getStatus();
            Objects.requireNonNull(getSupportActionBar()).setTitle("C - "+complaint.getNumber());
        }

        // The text and image views show only when their field is non-empty, so a complaint with
        // neither shows just the thread.
        if (!complaintMessage.equals("")) {
            complaintText.setText(complaintMessage);
            complaintText.setVisibility(View.VISIBLE);
        } else {
            complaintText.setVisibility(View.GONE);
        }

        // The image field holds Base64 text. decodeImage returns null for undecodable input, in
        // which case the view is made visible with no bitmap.
        if (!imageData.equals("")) {
            complaintImage.setImageBitmap(decodeImage(imageData));
            complaintImage.setVisibility(View.VISIBLE);
        } else {
            complaintImage.setVisibility(View.GONE);
        }
        // Closed complaints accept no further replies
        if (status.equals("closed")) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
        // Both buttons pass the current complaint id to the ComplainDialog controller.
        newComplaintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complainController.showComplainDialogFor(complaintId);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complainController.closeComplain(complaintId);
            }
        });

        messages = new ArrayList<>();
        messageList = findViewById(R.id.com_recycler_view);
        messageList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        messageList.setLayoutManager(layoutManager);

        refreshLayout = findViewById(R.id.s_refresh_layout);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.White);
        refreshLayout.setColorSchemeResources(R.color.DarkRed, R.color.Black, R.color.colorPrimaryDark);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset first so the reload replaces rows instead of appending to them.
                messages = new ArrayList<>();
                messageAdapter = new ReplyAdapter(messages);
                messageList.setAdapter(messageAdapter);
                loadMessages(complaintId);
            }
        });
        // Posted so the spinner shows once the view is attached, and then the first load runs.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadMessages(complaintId);
            }
        });

        attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePicker();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A send needs text, an attached image, or both. encodeImage returns "" only when
                // selectedImage is null, so an image alone is enough.
                if (messageInput.getText().toString().isEmpty() && encodeImage(selectedImage).equals("")) {
                    AddStudent.showToast(VComplain.this, "Enter Message or attach image", "e");
                } else {
                    sendMessage(complaintId);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_close_complaint, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(this.getBaseContext(), MComplain.class));
        } else if (item.getItemId() == R.id.menu_close_complaint) {
            // A confirmation that cannot be cancelled: only Yes calls closeComplaint, and No just
            // dismisses it.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("We are happy that you are satisfied with our support....");
            builder.setMessage("Confirm you want to close complaint");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    closeComplaint(complaintId);
                }
            });

            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            builder.setCancelable(false);
            builder.show();
        }
        // Falls through to the default handling for every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }

    // Scales the bitmap so that its longer side is 512 pixels
    private Bitmap scaleBitmap(Bitmap bm) {
        int maxDimension = 512;
        int originalWidth = bm.getWidth();
        int originalHeight = bm.getHeight();
        int newWidth = maxDimension;
        int newHeight = maxDimension;
        float multFactor;
        // Worked examples: 2048x1024 takes the landscape branch with factor 2 and becomes 512x256,
        // and a 600x1200 portrait gets factor 0.5 and becomes 256x512. Smaller images are enlarged
        // too, so 100x50 becomes 512x256, and a square becomes 512x512.
        if (originalHeight > originalWidth) {
            newHeight = maxDimension;
            multFactor = (float) originalWidth / (float) originalHeight;
            newWidth = (int) (newHeight * multFactor);
        } else if (originalWidth > originalHeight) {
            newWidth = maxDimension;
            multFactor = (float) originalWidth / (float) originalHeight;
            newHeight = (int) (newWidth / multFactor);
        } else if (originalHeight == originalWidth) {
            newHeight = maxDimension;
            newWidth = maxDimension;
        }
        return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
    }

    /**
     * The previous selection is cleared first. A null Intent or an IOException while reading the
     * content URI therefore leaves no attachment, not the earlier one.
     */
    private void loadSelectedImage(Intent data) {
        selectedImage = null;
        if (data != null) {
            try {
                selectedImage = MediaStore.Images.Media.getBitmap(this.getApplicationContext().getContentResolver(), data.getData());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (selectedImage == null) {
            imagePreview.setVisibility(View.GONE);
            return;
        }
        // Scaled before previewing, so the preview and the uploaded PNG use the same bitmap with a
        // 512-pixel long side.
        selectedImage = scaleBitmap(selectedImage);
        imagePreview.setVisibility(View.VISIBLE);
        imagePreview.setImageBitmap(selectedImage);

    }

    /**
     * Returns "" when there is no image, and both the send check and the "image" param rely on
     * that. Otherwise it returns a lossless PNG, for which the quality 100 is ignored, encoded
     * with Base64.DEFAULT, which wraps lines.
     */
    private String encodeImage(Bitmap bm) {
        if (bm == null)
            return "";
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Reverses the encodeImage format. Base64.decode throws IllegalArgumentException on malformed
     * text, which is caught here and gives null, and decodeByteArray itself returns null when the
     * bytes are not an image.
     */
    public Bitmap decodeImage(String image) {
        Bitmap attendence = null;
        try {
            byte[] encodeByte = Base64.decode(image, Base64.DEFAULT);
            attendence = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
        return attendence;
    }

    /**
     * Posts the id, the session's "name" as close_by, and status closed. A reply whose error field
     * is the string "false" shows its msg and opens MComplain with a slide animation. Any other
     * error value shows msg as an error, and a missing key leads to the generic toast.
     */
    public void closeComplaint(final String id) {
        final ProgressDialog progressDialog = new ProgressDialog(VComplain.this);
        progressDialog.setTitle("Please wait...");
        progressDialog.setMessage("Processing");
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiEndpoints.closeComplainUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JsonHolder obj = new JsonHolder(response);
                        // The parsed object is read for error and msg; a JSONException from a
                        // missing key falls to the catch below.
                        JSONObject result = obj.parseJson();
                        try {
                            if (result.getString("error").equals("false")) {
                                String msg = result.getString("msg");
                                AddStudent.showToast(VComplain.this, msg, "i");
                                Intent intent = new Intent(VComplain.this, MComplain.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                            } else {
                                String msg = result.getString("msg");
                                AddStudent.showToast(VComplain.this, msg, "e");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AddStudent.showToast(VComplain.this, "Something Went Wrong", "e");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AddStudent.showToast(VComplain.this, "Something Went Wrong", "e");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", id);
                SharedPreferences classData = getSharedPreferences("appSession", MODE_PRIVATE);
                String name = classData.getString("name","");
                params.put("close_by", Objects.requireNonNull(name));
                params.put("status", "closed");
                return params;
            }
        };

        // A 500000 ms timeout and a retry that rethrows at once: there is one attempt, and any
        // failure goes straight to the error listener.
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
        requestQueue.get().add(stringRequest);

    }

    /**
     * Posts a reply of type add for complaint id, with the sender name, the trimmed text and the
     * Base64 image; either the text or the image may be empty. On success it clears the input and
     * attachment and reloads the thread so the new reply appears. When the error flag is set, it
     * shows the server's msg.
     */
    private void sendMessage(final String id) {
        final ProgressDialog progressDialog = new ProgressDialog(VComplain.this);
        progressDialog.setTitle("Please wait...");
        progressDialog.setMessage("Processing");
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiEndpoints.threadUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JsonHolder obj = new JsonHolder(response);
                        JSONObject result = obj.parseJson();
                        String msg;
                        try {
                            if (result.getString("error").equals("false")) {
                                // Cleared only after the server accepts the reply, so a failed
                                // send keeps the text and image for another try.
                                messageInput.setText("");
                                // With selectedImage null, the next send check and encodeImage
                                // treat the message as having no attachment.
                                selectedImage = null;
                                imagePreview.setVisibility(View.GONE);
                                messages = new ArrayList<>();
                                messageAdapter = new ReplyAdapter(messages);
                                messageList.setAdapter(messageAdapter);
                                loadMessages(complaintId);
                            } else {
                                msg = result.getString("msg");
                                AddStudent.showToast(VComplain.this, msg, "e");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AddStudent.showToast(VComplain.this, "Something Went Wrong", "e");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AddStudent.showToast(VComplain.this, "Something Went Wrong", "e");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Built when Volley prepares the body, so it sends the text and selectedImage as
                // they are at that moment.
                Map<String, String> params = new HashMap<>();
                params.put("type", "add");
                params.put("c_id", id);
                SharedPreferences classData = getSharedPreferences("appSession", MODE_PRIVATE);
                String name = classData.getString("name","");
                params.put("from", Objects.requireNonNull(name));
                params.put("complain", messageInput.getText().toString().trim());

                params.put("image", encodeImage(selectedImage));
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
        requestQueue.get().add(stringRequest);

    }

    /**
     * Appends the thread for the given id to messages through populateMessages, so callers reset
     * the list first. On error only the spinner stops, and the existing rows stay.
     */
    public void loadMessages(String id) {
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(ApiEndpoints.threadViewUrl + id, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                populateMessages(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                refreshLayout.setRefreshing(false);
            }
        }, null);
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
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
        requestQueue.get().add(jsonArrayRequest);
    }

    /**
     * A reply missing any of from, complain, image or date is skipped. The whole list is reversed
     * after parsing, so an array a, b, c is shown as c, b, a. This depends on the list having been
     * reset before the load; otherwise older rows would be reversed too.
     */
    private void populateMessages(JSONArray response) {
        for (int i = 0; i < response.length(); i++) {

            try {
                JSONObject classObj = response.getJSONObject(i);
                Reply reply = new Reply();
                reply.setSender(classObj.getString("from"));
                reply.setContent(classObj.getString("complain"));
                reply.setImage(classObj.getString("image"));
                reply.setDate(classObj.getString("date"));
                messages.add(reply);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        Collections.reverse(messages);
        messageAdapter = new ReplyAdapter(messages);
        messageList.setAdapter(messageAdapter);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result with RESULT_OK is handled as an image pick, whatever its request code. A
        // cancelled picker leaves the current attachment as it was.
        if (Activity.RESULT_OK == resultCode) {
            loadSelectedImage(data);
        }
    }

    /**
     * Opens a chooser for any image type with request code 18, and the chosen URI arrives in
     * onActivityResult.
     */
    private void openImagePicker() {
        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(i, "Select File"), 18);
    }

    @Override
    public void onBackPressed() {
        // Back returns to the complaint list by starting MComplain.
        startActivity(new Intent(this.getBaseContext(), MComplain.class));
    }


}
