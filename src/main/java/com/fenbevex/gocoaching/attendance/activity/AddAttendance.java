/*
 * Scans a QR code from the camera preview and posts one attendance entry for the logged-in
 * trainer, then opens ViewAttendanceNew when the server accepts it. onCreate reads the trainer,
 * muid and coaching ids from shared preferences and fixes the date. setupScanner then wires a
 * CameraSource to the SurfaceView and adds a processor that splits the scanned text and calls
 * submitAttendance. The static camera is opened separately by openCamera and is used only by the
 * torch toggle: onResume opens it and onPause releases it. The scannedValue latch is shared by the
 * detection callback and the request's error listener, and it lets one scan through at a time.
 */
package com.fenbevex.gocoaching.attendance.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.student.activity.AddStudent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that scans a QR code with the camera and posts one attendance entry for the logged-in
 * trainer. Only the first accepted scan after onCreate is submitted, unless its request fails.
 */
public class AddAttendance extends AppCompatActivity {

    /**
     * Static, so an open camera is kept across instances of this screen. openCamera opens one only
     * while this is null, and onPause releases it.
     */
    public static Camera camera;
    /**
     * Parameters read when the camera was opened. toggleFlash reads them again from the camera
     * before each change, and it returns early while either this or camera is null.
     */
    public static Camera.Parameters cameraParameters;
    ProgressDialog progressDialog;
    /**
     * Today's date as yyyy-MM-dd. It is set once in onCreate, so an entry sent after midnight
     * still carries the day the screen was created.
     */
    String date="";
    TextView barcodeValueText;
    ImageView flashOnButton,flashOffButton;
    SurfaceView surfaceView;
    /**
     * Tracks whether the torch is on. toggleFlash flips it only after the new camera parameters
     * have been applied.
     */
    private boolean flashEnabled =false;
    /**
     * Latch for the detection callback. Empty means no code has been accepted yet. onCreate clears
     * it, and so does a failed request, so the code can be scanned again.
     */
    String scannedValue = "";
    /**
     * trainerId is the session uid, muid is the session muid and gymId is the selected coaching
     * id. Each is empty when it is not stored, and it is posted as it is.
     */
    String trainerId="",muid="",gymId="";

    /**
     * Built in setupScanner. The surface callback starts it, or onRequestPermissionsResult does
     * after a grant, and it is stopped when the surface is destroyed.
     */
    private CameraSource barcodeScanner;

    /**
     * Posts one entry for the scanned subject and batch. On success it opens ViewAttendanceNew,
     * and on a server error it shows error_msg. A failed request dismisses the dialog and says so.
     */
    private void submitAttendance(final String subId, final String batchId){
        progressDialog = new ProgressDialog(AddAttendance.this);
        progressDialog.setTitle("Please Wait...");
        // The time is formatted in getParams, which Volley calls when it builds the request body.
        // It therefore records when the request is sent, while date still comes from onCreate.
        SimpleDateFormat myFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

        Request<String> volleyMultipartRequest = new StringRequest(Request.Method.POST, "https://api.tutorhub.example/" + "api_v1/attendance.php".replaceAll(" ", "%20"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.dismiss();

                        JsonHolder jsonHolder = new JsonHolder(response);
                        JSONObject jsonObject = jsonHolder.parseJson();
                        try {

                            // The server reports success as the string "false" under "error". Any
                            // other value is treated as an error that carries error_msg.
                            if (jsonObject.getString("error").equals("false")) {

                                // On success the latch stays set. If this screen is returned to
                                // without being created again, it accepts no further scan.
                                Intent intent = new Intent(getBaseContext(), ViewAttendanceNew.class);
                                startActivity(intent);

                            } else {
                                String error = jsonObject.getString("error_msg");
                                AddStudent.showToast(AddAttendance.this, error, "e");

                            }

                        } catch (JSONException e) {
                            // A missing error or error_msg key ends here with only a stack trace:
                            // no toast is shown, and the latch stays set, so the code cannot be
                            // scanned again.
                            e.printStackTrace();
                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        progressDialog.dismiss();
                        AddStudent.showToast(AddAttendance.this, "Unable to mark attendance", "e");
                        // Clearing the latch lets the next detection submit again. This is how the
                        // user retries after a failed request.
                        scannedValue = "";

                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put ("date", date);
                params.put ("coaching_id", gymId);
                params.put ("muid", muid);
                params.put ("batch_id", batchId);
                params.put ("sub_id", subId);
                params.put ("trainer_id", trainerId);
                params.put ("time",myFormat.format(new Date()));
                params.put ("type","addT");

                return params;
            }

        };

        // Volley timeouts are in milliseconds, so an attempt waits up to 50 seconds. Because retry
        // rethrows, Volley makes no further attempt and the error goes straight to the error
        // listener, whatever the retry count says.
        volleyMultipartRequest.setRetryPolicy(new RetryPolicy() {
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
        requestQueue.get().add(volleyMultipartRequest);

    }


    /**
     * Opens the default camera only when none is held. Camera.open throws a RuntimeException when
     * the camera is unavailable; that is logged and camera stays null, so toggleFlash does
     * nothing.
     */
    private void openCamera(){
        try{
            if (camera == null) {
                camera = Camera.open();
                cameraParameters = camera.getParameters();
            }

        }catch(RuntimeException ex){
            Log.e("Open. Error:" , ex.getMessage());

        }
    }

    /**
     * True when the device reports a camera flash. When it is false, onCreate hides both flash
     * buttons.
     */
    private boolean hasFlash(){
        return getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Called once from onCreate after the views are found, because the surface setup and the
     * detection callback use surfaceView and barcodeValueText.
     */
    private void setupScanner() {
        BarcodeDetector.Builder detectorBuilder = new BarcodeDetector.Builder(this);
        detectorBuilder.setBarcodeFormats(0);
        BarcodeDetector barcodeDetector = detectorBuilder.build();
        CameraSource.Builder cameraSourceBuilder = new CameraSource.Builder(this, barcodeDetector);
        // This preview size is a request; the camera source may choose a nearby size that the
        // camera supports.
        cameraSourceBuilder.setRequestedPreviewSize(1920, 1080);
        cameraSourceBuilder.setAutoFocusEnabled(true);
        barcodeScanner = cameraSourceBuilder.build();

        SurfaceHolder surfaceViewHolder = surfaceView.getHolder();
        surfaceViewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Opening the camera here means the later openCamera in onResume finds it set and does
        // nothing.
        openCamera();

        surfaceViewHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // Starting needs the camera permission. Without it, a request with code 201 is
                    // made, and onRequestPermissionsResult starts the scanner once the permission
                    // is granted.
                    if (ContextCompat.checkSelfPermission(AddAttendance.this, Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {

                        barcodeScanner.start(surfaceView.getHolder());
                    } else {
                        ActivityCompat.requestPermissions(AddAttendance.this, new
                                String[]{Manifest.permission.CAMERA}, 201);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {barcodeScanner.stop();}
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
                AddStudent.showToast(AddAttendance.this,"To prevent memory leaks barcode scanner has been stopped","i");
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();

                // Frames with no code are ignored. When a frame holds several codes, only the one
                // at index 0 is used below.
                if (barcodes.size() != 0) {

                    // Detections arrive off the main thread. Posting to the text view moves the
                    // latch check, the tone and the toasts onto the main thread, so two detections
                    // cannot both find the latch empty.
                    barcodeValueText.post(new Runnable() {
                        @Override
                        public void run() {
                            // Once set, later detections are ignored until the activity is created
                            // again or the request fails. A code that fails the format check also
                            // sets the latch, so it ends scanning too.
                            if (scannedValue.isEmpty()) {
                                scannedValue = "Response";
                                barcodeValueText.removeCallbacks(this);
                                // Volume 30 on the alarm stream, within ToneGenerator's 0 to 100
                                // range. The tone lasts 200 ms, and the generator is released 200
                                // ms later through the same view.
                                final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM,
                                        30);
                                toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);
                                barcodeValueText.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        toneGenerator.release();
                                    }
                                }, 200);

                                // QR code holds the subject id and the batch id separated by '~'
                                String value= barcodes.valueAt(0).rawValue;
                                // Example: "12~7" splits into two parts and submits subject 12
                                // with batch 7. "12~7~3" gives three parts, and "12~" gives one
                                // because split drops trailing empty strings, so both show the
                                // invalid message.
                                String[] arr = value.split("~");
                                if (arr.length == 2) {
                                    submitAttendance(arr[0],arr[1]);

                                } else {
                                    AddStudent.showToast(AddAttendance.this,"Invalid QR Cde","i");
                                }

                            }
                        }
                    });

                }
            }
        });

    }


    /**
     * Switches the torch through the static camera. Turning it on sets torch mode and starts the
     * preview; turning it off sets flash off and stops the preview. Parameters are read fresh each
     * time so the camera's other settings are kept. With no camera open it returns without
     * changing flashEnabled.
     */
    public void toggleFlash(){
        if(flashEnabled){
            if(camera==null||cameraParameters==null){ return; }
            cameraParameters = camera.getParameters();
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(cameraParameters);
            camera.stopPreview();
            flashEnabled = false;

        } else {
            if(camera==null||cameraParameters==null){ return; }
            cameraParameters = camera.getParameters();
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(cameraParameters);
            camera.startPreview();
            flashEnabled = true;

        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The surface callback found no permission and asked for it, so the scanner starts here.
        if (requestCode == 201 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            try {
                barcodeScanner.start(surfaceView.getHolder());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        // Releasing the camera frees it until the next onResume. Nulling both fields makes
        // openCamera open it again and makes toggleFlash return early until then.
        if (camera != null) {
            camera.release();
            camera = null;
            cameraParameters = null;
        }
        super.onPause();
    }

    /**
     * Back opens MainActivity without calling super, so this activity is not finished.
     */
    @Override
    public void onBackPressed() {

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);

    }

    /**
     * Initialised when the activity object is constructed, before onCreate. submitAttendance adds
     * its request to the queue that get() returns.
     */
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this,"");
        setContentView(R.layout.a_add_attendance);
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setTitle("Mark Attandance");

        SharedPreferences session = getSharedPreferences("appSession",MODE_PRIVATE);
        trainerId = session.getString("uid","");
        muid = session.getString("muid","");
        SharedPreferences preferences = getSharedPreferences("selectedGym",MODE_PRIVATE);
        gymId = preferences.getString("gymId", "");

        // Asks for the camera permission early. The surface callback checks again before starting,
        // so scanning can begin from either grant path.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new
                    String[]{Manifest.permission.CAMERA}, 201);
        }

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat frmt = new SimpleDateFormat("yyyy-MM-dd");
        date = frmt.format(cal.getTime());

        final RelativeLayout rlscanner = findViewById(R.id.rlscanner);
        flashOffButton = findViewById(R.id.flash_off);
         flashOnButton = findViewById(R.id.flash_on);
        barcodeValueText = findViewById(R.id.txtBarcodeValue);
        surfaceView = findViewById(R.id.surfaceView);
        scannedValue="";

        // Must run after surfaceView and barcodeValueText are assigned above.
        setupScanner();

        if( !hasFlash()){
            flashOnButton.setVisibility(View.GONE);
            flashOffButton.setVisibility(View.GONE);
        }else{
            // Each button hides itself, shows the other and toggles the torch, so the visible
            // button is always the next action.
            flashOnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flashOnButton.setVisibility(View.GONE);
                    flashOffButton.setVisibility(View.VISIBLE);
                    toggleFlash();
                }
            });
            flashOffButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flashOffButton.setVisibility(View.GONE);
                    flashOnButton.setVisibility(View.VISIBLE);
                    toggleFlash();
                }
            });
        }

    }

}
