/*
 * Scans a QR code with the device camera and posts an attendance record for the signed-in member.
 * onCreateView reads the member, muid and coaching ids from shared preferences, fixes today's
 * date, and calls startBarcodeScanner. startBarcodeScanner wires a barcode detector to a
 * CameraSource, which starts once the preview surface exists and camera permission is held. The
 * first detection is handed to the UI thread, split into subject and batch ids, and sent by
 * markAttendance. The server's answer then drives the bottom navigation to another screen, while a
 * separate static Camera is opened only to switch the torch and is released with the CameraSource
 * in onDestroyView.
 */
package com.fenbevex.gocoaching.member;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.student.activity.AddStudent;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkAttendanceFragment extends Fragment {


    /**
     * Each tap swaps which of the two icons is visible, so the visible one shows the action the
     * next tap will take.
     */
    ImageView flashOnView,flashOffView;
    ProgressDialog progressDialog;
    TextView barcodeValueView;
    SurfaceView cameraPreview;
    private CameraSource cameraSource;
    /**
     * Static, so one handle is shared by every instance of this fragment. openCamera only opens it
     * while it is null, onDestroyView releases and nulls it, and it is used only for the torch,
     * apart from the CameraSource.
     */
    public static Camera camera;
    /**
     * Snapshot taken when the camera opens; toggleFlash reads fresh parameters before each change,
     * so this mostly marks whether the open succeeded.
     */
    public static Camera.Parameters cameraParameters;
    String memberId,muid,coachingId;
    String attendanceDate = "";
    /**
     * Mirrors the torch state set by toggleFlash and is reset in onDestroyView once the camera is
     * released.
     */
    private boolean torchOn = false;
    /**
     * Latch for detections: empty means the next posted detection is handled, and any other value
     * means it is ignored. It is reset to empty only when the attendance request fails, so trying
     * again needs a new scan.
     */
    String scanResult = "";
    /**
     * Requests are added through requestQueue.get() in markAttendance.
     */
    private final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);


    public MarkAttendanceFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Nulling camera and cameraParameters lets the next instance reopen the torch camera through
     * openCamera. Clearing torchOn keeps the next toggle from acting on a camera that was already
     * released.
     */
    @Override
    public void onDestroyView() {
        if (cameraSource != null) {
            cameraSource.release();
        }
        if (camera != null) {
            camera.release();
            camera = null;
            cameraParameters = null;
        }
        torchOn = false;
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 201 matches the permission requests in onCreateView and surfaceCreated. If
        // surfaceCreated ran before the grant it only asked for permission, so the source is
        // started here instead; if the surface is not valid yet, surfaceCreated starts it later.
        if (requestCode == 201 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && cameraSource != null && cameraPreview != null && cameraPreview.getHolder().getSurface().isValid()) {
            try {
                cameraSource.start(cameraPreview.getHolder());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The source cannot start until the preview surface exists, so starting is deferred to
     * surfaceCreated. This method must run after cameraPreview and barcodeValueView are bound, as
     * onCreateView does.
     */
    private void startBarcodeScanner(){
        Context context = getActivity();
        Detector<Barcode> barcodeDetector = new BarcodeDetector.Builder(context).setBarcodeFormats(0).build();

        Context context1 = Objects.requireNonNull(getActivity());
        cameraSource = new CameraSource.Builder(context1, barcodeDetector).setRequestedPreviewSize(1920, 1080).setAutoFocusEnabled(true).build();

        final SurfaceHolder holder = cameraPreview.getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Opens the separate Camera used only for the torch, before the preview surface exists.
        openCamera();
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                try{
                    Context context = Objects.requireNonNull(getActivity());
                    // Without the permission the start is skipped, and onRequestPermissionsResult
                    // starts the source after a grant.
                    if(ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
                        cameraSource.start(cameraPreview.getHolder());
                    }else{
                        requestPermissions(new
                                String[]{
                                android.Manifest.permission.CAMERA
                        }, 201);
                    }
                }catch (IOException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // Only stops the source; it is released in onDestroyView.
                cameraSource.stop();
            }
        });

        // Detections arrive on the detector's own thread, so the handling below is posted to
        // barcodeValueView to touch views and fragment state on the UI thread.
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {

            @Override
            public void release() {
                // Called when the detector is released; it only shows an info toast.
                AddStudent.showToast(getActivity(),"To prevent memory leaks barcode scanner has been stopped","i");
            }
            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {

                final SparseArray<Barcode> barcodes = detections.getDetectedItems();

                // Frames with no barcode are dropped here, and a frame with several uses only the
                // first item.
                if (barcodes.size() != 0) {

                    barcodeValueView.post(new Runnable() {
                        @Override
                        public void run() {

                            // Several frames can post before the first runnable runs; only the
                            // first one passes this check, because it sets scanResult straight
                            // away.
                            if(scanResult.isEmpty()) {
                                scanResult = "Response";
                                barcodeValueView.removeCallbacks(this);
                                // Beeps at volume 30 on the alarm stream; the generator is
                                // released after 200 ms, the tone's own length, so it is not freed
                                // mid-tone.
                                final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, 30);
                                toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);
                                barcodeValueView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        toneGenerator.release();
                                    }
                                }, 200);
                                String qrCodeString = barcodes.valueAt(0).rawValue;
                                // The raw value must hold exactly one '~'. For example, "12~7"
                                // gives subject "12" and batch "7", while "12~7~3" gives three
                                // parts and "12~" gives one because split drops trailing empty
                                // strings, so both of these take the invalid branch.
                                String[] dataArray = qrCodeString.split("~");
                                if (dataArray.length == 2) {
                                    markAttendance(dataArray[0], dataArray[1]);
                                } else {
                                    AddStudent.showToast(getActivity(),"Invalid QR Cde","i");
                                    // Selecting my_diet through the listener replaces this screen
                                    // with a new MarkAttendanceFragment, whose onCreateView clears
                                    // scanResult so scanning starts again.
                                    BottomNavigationView navigation = Objects.requireNonNull(getActivity()).findViewById(R.id.bnavigation);
                                    BottomNavHelper.disableShiftMode(navigation);
                                    navigation.setOnNavigationItemSelectedListener(navigationListener);
                                    navigation.setSelectedItemId(R.id.my_diet);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Maps each bottom-navigation item to a new fragment instance: my_home to
     * MemberInvoiceFragment, my_diet to MarkAttendanceFragment, my_measurement to
     * MemberAttendanceFragment and my_reminder to MemberProfileFragment. Returning true marks the
     * item selected, and unknown ids return false.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.my_home:
                    MemberInvoiceFragment Frag = new MemberInvoiceFragment();
                    replaceFragment(Frag);
                    return true;

                case R.id.my_diet:
                    MarkAttendanceFragment frag = new MarkAttendanceFragment();
                    replaceFragment(frag);
                    return true;

                case R.id.my_measurement:
                    MemberAttendanceFragment frag1 = new MemberAttendanceFragment();
                    replaceFragment(frag1);
                    return true;

                case R.id.my_reminder:
                    MemberProfileFragment frag2 = new MemberProfileFragment();
                    replaceFragment(frag2);
                    return true;
            }
            return false;
        }
    };

    /**
     * Swaps the content of frame_container and records the change on the back stack, so Back
     * returns to the previous screen. The fragment must be attached, since getActivity() must not
     * be null here.
     */
    private void replaceFragment (Fragment fragment){
        FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_container, fragment, "Frag");
        ft.addToBackStack("tag");
        ft.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.mem_mark_arttendance, container, false);
        // Missing preference keys fall back to empty strings, which are sent as they are in the
        // attendance request.
        memberId = getActivity().getSharedPreferences("memNDetails", Context.MODE_PRIVATE).getString("id", "");

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("memprofiledata", Context.MODE_PRIVATE);
        muid = sharedPreferences.getString("muid", "");
        coachingId = sharedPreferences.getString("coaching_id", "");

        // Asks for camera permission early; startBarcodeScanner still runs below either way, and
        // surfaceCreated checks the permission again.
        if(ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            requestPermissions(new String[]{
                    android.Manifest.permission.CAMERA
            },201);
        }
        // The date is fixed once when the view is made, so a scan after midnight on the same
        // screen still sends the earlier day. The time, by contrast, is taken when the request
        // parameters are built.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        attendanceDate = dateFormat.format(c.getTime());

        RelativeLayout rlscanner = rootView.findViewById(R.id.rlscanner);
        flashOffView = rootView.findViewById(R.id.flash_off);
        flashOnView = rootView.findViewById(R.id.flash_on);
        barcodeValueView = rootView.findViewById(R.id.txtBarcodeValue);
        cameraPreview = rootView.findViewById(R.id.surfaceView);
        // Cleared so a fresh view accepts the first detection.
        scanResult = "";

        startBarcodeScanner();

        // Without a flash both icons are hidden, so toggleFlash is never reached from this screen.
        if (!hasFlash()) {
            flashOnView.setVisibility(View.GONE);
            flashOffView.setVisibility(View.GONE);
        } else {
            flashOnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flashOnView.setVisibility(View.GONE);
                    flashOffView.setVisibility(View.VISIBLE);
                    toggleFlash();
                }
            });
            flashOffView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flashOffView.setVisibility(View.GONE);
                    flashOnView.setVisibility(View.VISIBLE);
                    toggleFlash();
                }
            });
        }
        return rootView;
    }

    /**
     * Shows a progress dialog, posts the attendance form, and routes on the reply. Success moves
     * to the my_measurement screen, a server error shows error_msg and reloads the scanner, and a
     * parse or network failure shows a toast and clears scanResult; the dialog is dismissed on
     * every path.
     */
    private void markAttendance(final String subjectId, final String batchId) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Please Wait...");
        progressDialog.show();
        String URL = "https://www.school-portal.example/" + "api_v1/attendance.php";
        // Encodes any spaces in the URL as %20.
        URL = URL.replaceAll(" ", "%20");

        Request<String> request = new StringRequest(
                Request.Method.POST,URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JsonHolder jsonHolder = new JsonHolder(response);
                        JSONObject jsonObject = jsonHolder.parseJson();

                        try {
                            String error = "";
                            error = jsonObject.getString("error");

                            // Only the exact string "false" in "error" counts as success; any
                            // other value is handled as a server error.
                            if (error.equals("false")) {
                                BottomNavigationView navigation = Objects.requireNonNull(getActivity()).findViewById(R.id.bnavigation);
                                BottomNavHelper.disableShiftMode(navigation);
                                navigation.setOnNavigationItemSelectedListener(navigationListener);
                                navigation.setSelectedItemId(R.id.my_measurement);
                            } else {
                                error = jsonObject.getString("error_msg");
                                AddStudent.showToast(getActivity(),error,"e");
                                BottomNavigationView navigation = Objects.requireNonNull(getActivity()).findViewById(R.id.bnavigation);
                                BottomNavHelper.disableShiftMode(navigation);
                                navigation.setOnNavigationItemSelectedListener(navigationListener);
                                navigation.setSelectedItemId(R.id.my_diet);
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                            AddStudent.showToast(getActivity(),"Unable to mark attendance","e");
                            scanResult = "";
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        AddStudent.showToast(getActivity(),"Unable to mark attendance","e");
                        scanResult = "";
                    }
                }) {
            @Override
                         protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            SimpleDateFormat currentDate = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                            params.put("type", "addM");
                            params.put("date", attendanceDate);
                            params.put("coaching_id", coachingId);
                            params.put("muid", muid);
                            params.put("batch_id", batchId);
                            params.put("sub_id", subjectId);
                            params.put("member_id", memberId);
                            params.put("time",currentDate.format(new Date()));
                            return params;
                        }
                    };
                            // Each attempt waits up to 50000 ms. retry rethrows the error, so the
                            // first timeout or failure goes straight to the error listener without
                            // a second attempt.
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
     * Checks the system feature for a camera flash, not whether the torch camera actually opened.
     */
    private boolean hasFlash(){
        return getActivity().getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }


    /**
     * Opens the camera only once. If it is busy or missing, the RuntimeException is logged and
     * camera stays null, which makes toggleFlash return early.
     */
    private void openCamera(){
        if(camera == null){
            try{
                camera = Camera.open();
                cameraParameters = camera.getParameters();

            }catch(RuntimeException e){
                Log.e("Open. Error:", e.getMessage());
            }
        }
    }

    /**
     * Flips between torch and off, re-reading the parameters first so the other settings are kept.
     * Turning the torch on also starts this camera's preview and turning it off stops it; if the
     * camera never opened, the method returns without changing torchOn.
     */
    public void toggleFlash(){
        if(torchOn){
            if(camera == null || cameraParameters == null){
                return;
            }
           cameraParameters = camera.getParameters();
            cameraParameters.setFlashMode(cameraParameters.FLASH_MODE_OFF);
            camera.setParameters(cameraParameters);
            camera.stopPreview();
            torchOn = false;
        }else{
            if(camera == null || cameraParameters == null){
                return;
            }
            cameraParameters = camera.getParameters();
            cameraParameters.setFlashMode(cameraParameters.FLASH_MODE_TORCH);
            camera.setParameters(cameraParameters);
            camera.startPreview();
            torchOn = true;

        }
    }

    /**
     * Turns off shifting on a BottomNavigationView by writing its menu view's private
     * mShiftingMode field through reflection, then clearing shifting on each item.
     */
    public static class BottomNavHelper {
        @SuppressLint("RestrictedApi")
        static void disableShiftMode(BottomNavigationView view) {
            // Expects the first child to be the menu view and each of its children to be a
            // BottomNavigationItemView, since both are cast directly.
            com.google.android.material.bottomnavigation.BottomNavigationMenuView menuView = (com.google.android.material.bottomnavigation.BottomNavigationMenuView) view.getChildAt(0);
            try {
                // If the menu view class has no such field, NoSuchFieldException is logged and the
                // per-item loop below is skipped, because it sits in the same try block.
                Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
                shiftingMode.setAccessible(true);
                shiftingMode.setBoolean(menuView, false);
                shiftingMode.setAccessible(false);
                for (int i = 0; i < menuView.getChildCount(); i++) {
                    com.google.android.material.navigation.NavigationBarItemView item = (com.google.android.material.bottomnavigation.BottomNavigationItemView) menuView.getChildAt(i);

                    item.setShifting(false);
                    // set once again checked value, so view will be updated
                    item.setChecked(item.getItemData().isChecked());
                }
            } catch (NoSuchFieldException e) {
                Log.e("BNVHelper", "Unable to get shift mode field", e);
            } catch (IllegalAccessException e) {
                Log.e("BNVHelper", "Unable to change value of shift mode", e);
            }
        }
    }

}
