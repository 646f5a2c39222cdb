/*
 * Sends a member a WhatsApp text-card, PDF or help chat from an Activity. sendMessage is the
 * public entry point. It builds an international number from a dialing code chosen by SIM, network
 * or locale country, and checks the contacts permissions and which WhatsApp apps are installed. It
 * saves the number as a contact if it is missing, picks plain or Business WhatsApp, and hands off
 * to sendToWhatsapp. For type "wsms" a compose dialog loads server templates and posts the text to
 * the server; on success the dialog layout is drawn to a JPEG and shared as an image. invoice,
 * receipt and claim share the given file as a PDF. whatsappApp, selectedSmsType, the template
 * lists and clickHandler are instance state shared across these steps.
 */
package com.fenbevex.gocoaching.student.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import com.fenbevex.gocoaching.global.pymnt.BaseApplication;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.ImagePicker;
import com.fenbevex.gocoaching.subscription.activity.Subscription;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor casts the given Context to Activity, so an instance can only be built from an
 * Activity; any other Context throws ClassCastException.
 */
public class WhatsAppSmsSender {

    private Context context;
    private Activity activity;
    /**
     * Read once from the appSession prefs, defaulting to empty, and sent to the server as log_by
     * and muid on every request.
     */
    private String loggedInUid, memberUid;
    /**
     * Recreated by each sendWhatsappSms call and dismissed from that request's response or error
     * callback.
     */
    ProgressDialog progressDialog;

    /**
     * Set by shareViewAsImage and read again inside its one-second delayed share runnable, so it
     * always holds the most recently rendered card.
     */
    private File imageFile = null;
    /**
     * Null until sendMessage stores the caller's picker; only the compose dialog's picture icon
     * uses it.
     */
    private ImagePicker clickHandler = null;
    private ArrayAdapter<String> smsTypeAdapter;
    /**
     * Parallel to smsContentList: index i in both refers to the same template, and index 0 is the
     * "Select a Type" placeholder with empty content.
     */
    private ArrayList<String> smsTypeList;
    private ArrayList<String> smsContentList;
    /**
     * Empty until the spinner reports a selection, then holds the chosen label; it is used both
     * for the image file name and the server "type" field.
     */
    private String selectedSmsType = "";

    /**
     * Refreshed by each sendMessage call from the package checks, and read later by the delayed
     * runnable that picks the app.
     */
    private boolean whatsappInstalled, businessInstalled;
    /**
     * "" means no app chosen yet, "wa" means plain WhatsApp and "wa4b" means WhatsApp Business. It
     * starts from the remembered waremember pref and is overwritten by the chooser or the Business
     * default.
     */
    private String whatsappApp = "";
    private BottomSheetDialog shareSheet;
    /**
     * Taken from the selectedGym prefs, empty if absent; gymName feeds the greeting card and the
     * saved contact prefix, and gymId is sent as coaching_id.
     */
    private String gymName, gymId;

    /**
     * Prefs are read only here, so later pref changes are not seen by this instance, except
     * whatsappApp, which the chooser updates directly.
     */
    public WhatsAppSmsSender(Context context) {
        this.context = context;
        this.activity = (Activity) context;
        SharedPreferences preferences = activity.getSharedPreferences("appSession", Context.MODE_PRIVATE);
        loggedInUid = preferences.getString("uid", "");
        memberUid = preferences.getString("muid", "");
        whatsappApp = preferences.getString("waremember","");

        SharedPreferences sp_gym = activity.getSharedPreferences("selectedGym", Context.MODE_PRIVATE);
        gymName = sp_gym.getString("gymName", "");
        gymId = sp_gym.getString("gymId", "");
    }

    /**
     * PhoneLookup's filter URI matches stored numbers by phone number, so a match means at least
     * one contact already has this number.
     */
    private boolean isContactSaved(Context context, String phoneNumber) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        String[] projection = new String[]{
                ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.NUMBER,
                ContactsContract.PhoneLookup.DISPLAY_NAME
        };

        // Any failure gives false. This includes a null cursor, which causes a
        // NullPointerException on moveToFirst, and a SecurityException when contacts access is
        // denied. sendMessage then treats the number as unsaved.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor.moveToFirst()) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    // Builds the initials of the words in the given text
    private String firstWord(String str) {
        // Example: "Iron Gym  Club" gives "IGC". Leading and repeated spaces are skipped, and only
        // a space starts a new word.
        String word = "";
        // Starts true so the first non-space character is taken even without a leading space.
        boolean nl = true;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == ' ') {
                nl = true;
            } else if (str.charAt(i) != ' ' && nl) {
                word = word + str.charAt(i);
                nl = false;
            }
        }
        return word;
    }

    /**
     * Reads a hidden system property through reflection, takes its first three digits as the
     * mobile country code and maps a fixed list of codes to upper-case ISO country codes. Example:
     * "310260" gives 310 and then "US". Unlisted codes, short or missing values and reflection
     * failures return null.
     */
    private String getCountryFromOperator() {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // SystemProperties.get is static, so the receiver passed to invoke is ignored.
            String cdmaHomeOperatorMcc = (String) get.invoke(c, "ro.cdma.home.operator.numeric");

            if (cdmaHomeOperatorMcc != null && cdmaHomeOperatorMcc.length() >= 3) {
                String mcc = cdmaHomeOperatorMcc.substring(0, 3);

                switch (Integer.parseInt(mcc)) {
                    case 310:
                    case 311:
                    case 312:
                    case 316:
                        return "US";
                    case 330:
                        return "PR";
                    case 232:
                        return "AT";
                    case 255:
                        return "UA";
                    case 262:
                        return "DE";
                    case 247:
                        return "LV";
                    case 455:
                        return "MO";
                    case 460:
                        return "CN";
                    case 619:
                        return "SL";
                    case 450:
                        return "KR";
                    case 634:
                        return "SD";
                    case 434:
                        return "UZ";
                    case 204:
                        return "NL";
                    case 414:
                        return "MM";
                    case 283:
                        return "AM";
                }
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | NullPointerException ignored) {
        }
        return null;
    }

    /**
     * Each array entry is split on the comma; the part before it is the dialing code and the part
     * after it is compared, trimmed, with countryIso. Example: an entry "91,IN" with countryIso
     * "IN" returns "91". The first match wins, and null is returned when nothing matches.
     */
    private String getDialingCode(String countryIso) {
        Resources resources = activity.getResources();
        String[] data = resources.getStringArray(R.array.DialingCountryCode);
        String dialingCode = null;
        for (String code : data) {
            String[] send = code.split(",");
            if (send[1].trim().equals(countryIso.trim())) {
                dialingCode = send[0];
                break;
            }
        }
        return dialingCode;
    }

    /**
     * Tries the SIM country first, then either the CDMA operator property or the network country,
     * then the device locale, and finally "us". A source is accepted only if it yields exactly two
     * characters, and the result is always lower case.
     */
    private String getCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String countryIso = tm.getSimCountryIso();
            if (countryIso != null && countryIso.length() == 2) {
                return countryIso.toLowerCase();
            }
            // CDMA phones take the country from the operator property via getCountryFromOperator;
            // all other phone types use the network's country.
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                countryIso = getCountryFromOperator();
            } else {
                countryIso = tm.getNetworkCountryIso();
            }
            if (countryIso != null && countryIso.length() == 2) {
                return countryIso.toLowerCase();
            }
        }

        String locale;
        // From Android N the configuration holds a locale list, and its first entry is used; older
        // versions expose a single locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        } else {
            locale = context.getResources().getConfiguration().locale.getCountry();
        }
        if (locale != null && locale.length() == 2) {
            return locale.toLowerCase();
        }
        return "us";
    }


    /**
     * Builds the compose dialog for one member. The template spinner stays disabled until
     * loadSmsTemplates fills it asynchronously, and the picture and close icons stay hidden until
     * a type is chosen.
     */
    @SuppressLint("SetTextI18n")
    private void showWhatsappSmsDialog(String name, String mobile) {
        View view = View.inflate(activity, R.layout.dialog_whatsappsms, null);
        final Dialog reportDialog = new Dialog(activity);
        reportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        reportDialog.setContentView(view);

        TextView tv_mName = reportDialog.findViewById(R.id.tv_mName);
        TextView tv_mMobile = reportDialog.findViewById(R.id.tv_mMobile);
        EditText et_message = reportDialog.findViewById(R.id.et_message);
        TextView tv_name = reportDialog.findViewById(R.id.tv_name);
        TextView tv_lib_name = reportDialog.findViewById(R.id.tv_lib_name);
        ImageView iv_image = reportDialog.findViewById(R.id.iv_image);
        ImageView iv_pic = reportDialog.findViewById(R.id.iv_pic);
        ImageView iv_close = reportDialog.findViewById(R.id.iv_close);
        iv_pic.setVisibility(View.GONE);
        iv_close.setVisibility(View.GONE);
        RelativeLayout rl_whatsapp = reportDialog.findViewById(R.id.rl_whatsapp);
        Spinner sp_smstype = reportDialog.findViewById(R.id.sp_smstype);
        sp_smstype.setEnabled(false);
        loadSmsTemplates(sp_smstype, name);
        // Only the layout shows this greeting; sendWhatsappSms adds the same "Dear name," prefix
        // itself to the text it posts.
        tv_name.setText("Dear " + name + ",");
        tv_lib_name.setText(gymName);
        tv_mMobile.setText(mobile);
        tv_mName.setText(name);


        // Depends on clickHandler having been set by sendMessage. The picker gets both the close
        // icon and the image view so it can update them after a pick.
        iv_pic.setOnClickListener(v -> clickHandler.pickImage(iv_close, iv_image));

        // Removing a picked picture restores the plain background and hides the close icon again.
        iv_close.setOnClickListener(v -> {
            iv_image.setImageResource(R.drawable.w_default_bg);
            iv_close.setVisibility(View.GONE);
        });

        sp_smstype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes both parallel lists, so position 0 is the placeholder with
                // empty content.
                selectedSmsType = smsTypeList.get(position);
                String smsContent = smsContentList.get(position);
                iv_pic.setVisibility(View.VISIBLE);
                iv_close.setVisibility(View.GONE);
                // Labels are matched ignoring case, except the followup test. That test is a
                // case-sensitive contains, so any label holding "Followup", such as "Payment
                // Followup", gets the followup art.
                if (selectedSmsType.equalsIgnoreCase("Select a Type")) {
                    iv_image.setImageResource(R.drawable.w_default_bg);
                } else if (selectedSmsType.equalsIgnoreCase("Birthday")) {
                    iv_image.setImageResource(R.drawable.w_birthday);
                } else if (selectedSmsType.equalsIgnoreCase("Renewal")) {
                    iv_image.setImageResource(R.drawable.w_renew);
                } else if (selectedSmsType.equalsIgnoreCase("greeting")) {
                    iv_image.setImageResource(R.drawable.w_welcome);
                } else if (selectedSmsType.equalsIgnoreCase("enquiry")) {
                    iv_image.setImageResource(R.drawable.w_enquiry);
                } else if (selectedSmsType.equalsIgnoreCase("anniversary")) {
                    iv_image.setImageResource(R.drawable.w_anniversary);
                } else if (selectedSmsType.equalsIgnoreCase("offers")) {
                    iv_image.setImageResource(R.drawable.w_offers);
                } else if (selectedSmsType.equalsIgnoreCase("holiday")) {
                    iv_image.setImageResource(R.drawable.w_holiday);
                } else if (selectedSmsType.contains("Followup")) {
                    iv_image.setImageResource(R.drawable.w_followup);
                } else {
                    iv_image.setImageResource(R.drawable.w_default_bg);
                    iv_pic.setVisibility(View.VISIBLE);
                }
                // Replaces whatever the user typed with the selected template's text; the
                // placeholder clears the box.
                et_message.setText(smsContent);
                // Puts the cursor after the template text so typing appends to it.
                et_message.setSelection(et_message.getText().length());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        Button btnSend = reportDialog.findViewById(R.id.btn_sendWhatsapp);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = et_message.getText().toString();
                // Only a completely empty box is rejected; whitespace-only text is still sent.
                if (msg.equals("")) {
                    AddStudent.showToast(activity, "Message is Empty", "e");
                } else {
                    // Cursor and image controls are hidden here because rl_whatsapp is later drawn
                    // into the shared image by shareViewAsImage.
                    et_message.setCursorVisible(false);
                    iv_close.setVisibility(View.GONE);
                    iv_pic.setVisibility(View.GONE);
                    // The selectedSmsType field is read at click time, so it is empty if the
                    // spinner never reported a selection.
                    sendWhatsappSms(mobile, msg, reportDialog, rl_whatsapp, selectedSmsType, name);
                }
            }
        });
        ImageView closeButton = reportDialog.findViewById(R.id.closeDialogImg);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportDialog.dismiss();
            }
        });


        reportDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
        reportDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        reportDialog.getWindow().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.cv_bg));
        reportDialog.getWindow();
        reportDialog.show();
        // The layout size is applied after show() so the dialog spans the screen width while
        // wrapping its content height.
        reportDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Inserts a device-local raw contact with a null account, followed by its name row and, when a
     * number is given, its mobile number row. All three inserts run in one applyBatch call.
     */
    private void saveWhatsappContact(String contactNumber, String contactName) {
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>();

        contentProviderOperations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        // Example: a gymName of "Iron Gym Club" and a contactName of "Member" give the display
        // name "IGC_Member".
        String newContact = firstWord(gymName).toUpperCase() + "_" + contactName;
        //add Display Name
        contentProviderOperations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, newContact)
                .build());
        //add mobile number
        if (contactNumber != null)
            contentProviderOperations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contactNumber)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build());
        // A failed insert is only logged. sendMessage still proceeds to share after its delay, and
        // the contact stays missing.
        try {
            activity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, contentProviderOperations);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts the text to the server first; only when the server reports no error is the card image
     * built and shared to WhatsApp. Otherwise the server's message is shown with a route to the
     * subscription plans.
     */
    private void sendWhatsappSms(final String mobile, final String message, final Dialog dialog, final RelativeLayout layout, final String selectedSmsType, final String name) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("Please Wait...");
        progressDialog.show();

        String host = "https://www.tutorhub.example/";
        String url = host+"api_v1/send_wsms.php";
        // Spaces in the URL are escaped as %20 before it is handed to Volley.
        Request<String> stringRequest = new StringRequest(Request.Method.POST, url.replaceAll(" ", "%20"),new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                JSONObject json = new JsonHolder(s).parseJson();
                try {
                    // The "error" field is compared as the string "false"; any other value, such
                    // as "true", takes the error branch.
                    if (json.getString("error").equals("false")) {
                        shareViewAsImage(layout, mobile, selectedSmsType, name);
                    }else{
                        // If error_msg is missing, a JSONException is thrown and handled by the
                        // catch below, so no dialog appears.
                        String msg = json.getString("error_msg");
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setCancelable(false);
                        builder.setMessage(msg);
                        // Leads to the Subscription screen. The dialog cannot be cancelled by
                        // tapping outside, so one of its two buttons must close it.
                        builder.setPositiveButton("View Plan", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(activity, Subscription.class);
                                activity.startActivity(intent);
                            }
                        });
                        builder.setNegativeButton(R.string.cb_b_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        AlertDialog dialog1 = builder.create();
                        dialog1.show();
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or timeout failure only dismisses the progress dialog, with no message
                // to the user.
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile_no", mobile);
                // Example: name "Member" and message "Hi" are sent as "Dear Member,\nHi", which
                // matches the greeting shown on the card.
                params.put("message", "Dear " + name + ",\n" + message);
                // The spinner label is sent lowercased, for example "Birthday" becomes "birthday".
                // It is empty until a spinner selection sets it.
                params.put("type", selectedSmsType.toLowerCase());
                params.put("muid", memberUid);
                params.put("log_by", loggedInUid);
                params.put("coaching_id", gymId);
                return params;
            }
        };
        // Each attempt waits up to 50 s. retry() rethrows, so a failed attempt is not retried and
        // the error listener runs. The returned count is only reported and limits nothing.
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
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });

        // Volley delivers the response callbacks on the main thread after this call returns.
        BaseApplication.requestQueue(activity).add(stringRequest);
        // The compose dialog closes as soon as the request is queued. The response handler keeps a
        // reference to its rl_whatsapp view for the image capture.
        dialog.dismiss();
    }

    /**
     * Starts a fresh pair of lists on every call and fills them from the server response, then
     * attaches them to the spinner and enables it.
     */
    private void loadSmsTemplates(Spinner spinner, String name) {
        smsTypeList = new ArrayList<>();
        smsContentList = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put("muid", memberUid);
        params.put("coaching_id", gymId);
        String url = "https://www.tutorhub.example/api_v1/view_smstemplate.php";
        Request<JSONArray> jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // The placeholder is added before the server entries so spinner position 0 never
                // maps to a real template.
                smsTypeList.add("Select a Type");
                smsContentList.add("");
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject json = response.getJSONObject(i);
                        smsTypeList.add(json.getString("type"));
                        smsContentList.add(json.getString("content"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The adapter shares smsTypeList itself, so the selection listener's list indexes
                // match what the spinner shows.
                smsTypeAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item, smsTypeList);
                smsTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(smsTypeAdapter);
                spinner.setEnabled(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure the lists get a placeholder, but no adapter is attached and the
                // spinner stays disabled, so no template can be picked and the message box stays
                // as typed.
                smsTypeList.add("Select a Type");
                smsContentList.add("Dear " + name);
                AddStudent.showToast(context, "SMS Type not available", "e");
            }
        }, params);

        // Uses the same no-retry pattern as the send request, with a 500-second timeout on the
        // single attempt.
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });

        BaseApplication.requestQueue(activity).add(jsonArrayRequest);
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not visible to this app,
     * which is reported here as not installed.
     */
    private boolean isWhatsappBusinessInstalled() {
        PackageManager pm = activity.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo("com.whatsapp.w4b", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Same check as for Business, but against the plain WhatsApp package.
     */
    private boolean isWhatsappInstalled() {
        PackageManager pm = activity.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * "wsms" is matched case-sensitively and the other types ignoring case; any other type does
     * nothing. invoice, receipt and claim need a non-null file and share it as a PDF to the chosen
     * app after a one-second delay.
     */
    private void sendToWhatsapp(String type, String name, String phone, File file) {
        if (type.equals("wsms")) {
            showWhatsappSmsDialog(name, phone);
        } else if (type.equalsIgnoreCase("invoice")) {
            // new Handler() binds to the calling thread's Looper, so this must be called from a
            // thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Removes + - . ^ : and commas from the number. Example: "+1-555.0100" becomes
                    // "15550100", which is the form used for the jid extra.
                    String contactNumber = phone.replaceAll("[-+.^:,]", "");
                    Uri uri = Uri.fromFile(new File(file.getPath()));
                    Intent shareIntent = new Intent("android.intent.action.SEND");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // From Android N a content URI from FileProvider replaces the file URI.
                        // The authority string must match a provider declared in the app manifest,
                        // or getUriForFile throws.
                        uri = FileProvider.getUriForFile(activity, "com.fenbevex.gocoaching.fileProvider", file);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    } else {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    }
                    shareIntent.putExtra("jid", contactNumber + "@s.whatsapp.net");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                    shareIntent.setAction(Intent.ACTION_SEND);
                    // Only "wa4b" targets the Business package; "wa" and an empty value both
                    // target plain WhatsApp.
                    if (whatsappApp.equals("wa4b"))
                        shareIntent.setPackage("com.whatsapp.w4b");
                    else
                        shareIntent.setPackage("com.whatsapp");
                    shareIntent.setType("application/pdf");
                    try {
                        activity.startActivity(shareIntent);
                    } catch (ActivityNotFoundException e) {
                        // An ActivityNotFoundException, for example when the targeted package is
                        // absent, becomes a long toast naming the selected app.
                        Toast.makeText(context, "Error/invoice " + whatsappApp + " " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }, 1000);
        } else if (type.equalsIgnoreCase("receipt")) {
            // Identical to the invoice branch apart from the error toast text.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String contactNumber = phone.replaceAll("[-+.^:,]", "");
                    Uri uri = Uri.fromFile(new File(file.getPath()));
                    Intent shareIntent = new Intent("android.intent.action.SEND");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        uri = FileProvider.getUriForFile(activity, "com.fenbevex.gocoaching.fileProvider", file);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    } else {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    }
                    shareIntent.putExtra("jid", contactNumber + "@s.whatsapp.net");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                    shareIntent.setAction(Intent.ACTION_SEND);
                    if (whatsappApp.equals("wa4b"))
                        shareIntent.setPackage("com.whatsapp.w4b");
                    else
                        shareIntent.setPackage("com.whatsapp");
                    shareIntent.setType("application/pdf");
                    try {
                        activity.startActivity(shareIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "Error/receipt " + whatsappApp + " " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }, 1000);
        } else if (type.equalsIgnoreCase("claim")) {
            // Unlike invoice and receipt, this branch checks resolveActivity first and shows a
            // short toast instead of catching ActivityNotFoundException.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String contactNumber = phone.replaceAll("[-+.^:,]", "");
                    Uri uri = Uri.fromFile(new File(file.getPath()));
                    Intent shareIntent = new Intent("android.intent.action.SEND");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        uri = FileProvider.getUriForFile(activity, "com.fenbevex.gocoaching.fileProvider", file);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    } else {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    }
                    shareIntent.putExtra("jid", contactNumber + "@s.whatsapp.net");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                    shareIntent.setAction(Intent.ACTION_SEND);
                    if (whatsappApp.equals("wa4b"))
                        shareIntent.setPackage("com.whatsapp.w4b");
                    else
                        shareIntent.setPackage("com.whatsapp");
                    shareIntent.setType("application/pdf");
                    if (shareIntent.resolveActivity(context.getPackageManager()) == null) {
                        Toast.makeText(context, "Error/claim " + whatsappApp, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    activity.startActivity(shareIntent);
                }
            }, 1000);
        } else if (type.equalsIgnoreCase("help")) {
            // Reached only when the number is already saved as a contact. It opens a chat with a
            // fixed number and empty text; the unsaved path in sendMessage builds its own link
            // with the member's number and a prefilled text.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=910000000000&text="));
            activity.startActivity(intent);
        }
    }


    /**
     * Draws the given view into a bitmap, writes it as a JPEG under the app's external files
     * directory, loads it back through Picasso and then shares it as an image to the chosen app.
     * All of this runs only after the server accepted the message.
     */
    private void shareViewAsImage(View view, final String phone, String selectedSmsType, String name) {
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", new Date());
        try {
            String folder = activity.getExternalFilesDir("") + "/Tutor Hub/Message/";
            File dir = new File(folder);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The drawing cache must be copied with createBitmap before it is disabled, because
            // disabling it releases the cached bitmap.
            view.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);
            // The file is named from the member name and template label, so sending the same type
            // to the same name again overwrites the earlier file.
            imageFile = new File(folder, name + "_" + selectedSmsType + ".jpg");
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();
            // From Android N this reflectively turns off StrictMode's death-on-file-URI check.
            // Together with the empty VmPolicy set below, this stops a file URI in an intent from
            // triggering that check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            // The share starts only once Picasso has decoded the saved file; the decoded bitmap
            // itself is not used.
            Picasso.with(activity).load(imageFile).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap imageBitmap, Picasso.LoadedFrom from) {
                    // Shown for the one-second delay before the share intent is started, and
                    // dismissed when the delayed runnable runs.
                    final ProgressDialog opening = new ProgressDialog(activity);
                    opening.setMessage("opening...");
                    opening.show();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            opening.dismiss();
                            Uri uri = Uri.fromFile(new File(imageFile.getPath()));
                            String contactNumber = phone.replaceAll("[-+.^:,]", "");
                            Intent shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                uri = FileProvider.getUriForFile(activity, "com.fenbevex.gocoaching.fileProvider", imageFile);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            } else {
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            }

                            shareIntent.putExtra("jid", contactNumber + "@s.whatsapp.net");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                            shareIntent.setAction(Intent.ACTION_SEND);
                            if (whatsappApp.equals("wa4b"))
                                shareIntent.setPackage("com.whatsapp.w4b");
                            else
                                shareIntent.setPackage("com.whatsapp");
                            // Shared with a wildcard image type so the target app treats the
                            // stream as a picture rather than a document.
                            shareIntent.setType("image/*");
                            try {
                                activity.startActivity(shareIntent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(context, "Error/img " + whatsappApp + " " + e.getMessage(), Toast.LENGTH_LONG).show();

                            }
                        }
                    }, 1000);

                }

                // If the saved file cannot be decoded, nothing is shared and the user sees no
                // message.
                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }

            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the user choose between plain and Business WhatsApp. The choice always sets whatsappApp
     * for this instance, and it is written to the waremember pref only when the remember box is
     * ticked, so unticked choices last until the instance is gone.
     */
    private void showShareChooser(String type, String name, String phone, File file) {
        View view = activity.getLayoutInflater().inflate(R.layout.share_selector, null);
        Button buttonCancel = view.findViewById(R.id.button_cancel);
        LinearLayout ll_whatsapp = view.findViewById(R.id.ll_whatsapp);
        LinearLayout ll_whatsapp_business = view.findViewById(R.id.ll_whatsapp_business);
        CheckBox chk_remember = view.findViewById(R.id.chk_remember);

        ll_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is dismissed before dispatching, and the choice is recorded before
                // sendToWhatsapp reads whatsappApp.
                shareSheet.dismiss();
                whatsappApp = "wa";

                if (chk_remember.isChecked()) {
                    SharedPreferences preferences = activity.getSharedPreferences("appSession", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("waremember","wa");
                    editor.apply();
                }
                sendToWhatsapp(type, name, phone, file);
            }

        });

        ll_whatsapp_business.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareSheet.dismiss();
                whatsappApp = "wa4b";

                if (chk_remember.isChecked()) {
                    SharedPreferences preferences = activity.getSharedPreferences("appSession", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("waremember","wa4b");
                    editor.apply();
                }
                sendToWhatsapp(type, name, phone, file);
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareSheet.dismiss();
            }
        });
        // The listeners above read the shareSheet field only when clicked, so creating the sheet
        // after wiring them is fine.
        shareSheet = new BottomSheetDialog(activity);
        shareSheet.setContentView(view);
        // Tapping outside or pressing back does not close the sheet; only its three buttons do.
        shareSheet.setCancelable(false);
        shareSheet.show();
    }

    public void sendMessage(String type, File file, String mobileNo, String name, ImagePicker clickHandler) {
        this.clickHandler = clickHandler;
        String[] appPerms = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};

        // Example: a SIM country "in" becomes "IN". If the array maps IN to 91, a mobileNo of
        // "12345" becomes "+9112345". A null dialing code is concatenated as the text "null".
        String phone = "+" + getDialingCode(getCountryCode(activity).toUpperCase()) + mobileNo;
        // Both contacts permissions are required, because the flow may read contacts to look up
        // the number and write one to save it.
        if (ContextCompat.checkSelfPermission(activity, appPerms[0]) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity, appPerms[1]) == PackageManager.PERMISSION_GRANTED) {
            whatsappInstalled = isWhatsappInstalled();
            businessInstalled = isWhatsappBusinessInstalled();
            // With neither app installed, the user is sent to the Play Store listing for plain
            // WhatsApp and nothing is sent.
            if (!whatsappInstalled && !businessInstalled) {
                AddStudent.showToast(context, "WhatsApp not Installed", "i");
                Uri uri = Uri.parse("market://details?id=com.whatsapp");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(goToMarket);
            } else {
                // The lookup uses the full "+code" number built above.
                if (isContactSaved(activity, phone)) {
                    // The chooser is shown only when both apps are installed and no app is known
                    // yet, either remembered in prefs or picked earlier on this instance. If this
                    // test fails and Business is installed, whatsappApp becomes "wa4b" unless
                    // plain WhatsApp ("wa") was remembered.
                    if(whatsappInstalled && businessInstalled && whatsappApp.equals("")){
                        showShareChooser(type, name, phone, file);
                    }else if (businessInstalled && !whatsappApp.equals("wa")) {
                        whatsappApp = "wa4b";
                        sendToWhatsapp(type, name, phone, file);
                    } else {
                        // Only plain WhatsApp is installed, or it was remembered. whatsappApp may still be empty,
                        // which also targets com.whatsapp.
                        sendToWhatsapp(type, name, phone, file);
                    }
                } else {
                    // For help with an unsaved number, no contact is saved. The chat link carries
                    // the member's number and a prefilled text naming the gym and its id, both
                    // URL-encoded.
                    if (type.equalsIgnoreCase("help")) {
                        String text = "Hello, I'm from "+ gymName + " (C-"+gymId+"), I want to ask something";
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone="+Uri.encode(phone)+"&text="+Uri.encode(text)));
                        activity.startActivity(intent);
                    } else {
                        // A new contact is stored as the gym initials plus the member name before
                        // any share is attempted.
                        saveWhatsappContact(phone, name);
                        Toast.makeText(context, context.getString(R.string.please_wait), Toast.LENGTH_LONG).show();
                        // Give the contacts provider time to store the new contact before sharing
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Repeats the app choice made on the saved-contact path.
                                // whatsappApp is read after the three-second delay, so a chooser
                                // pick made meanwhile elsewhere on this instance would count.
                                if (whatsappInstalled && businessInstalled && whatsappApp.equals("")) {
                                    showShareChooser(type, name, phone, file);
                                } else if (businessInstalled && !whatsappApp.equals("wa")) {
                                    whatsappApp = "wa4b";
                                    sendToWhatsapp(type, name, phone, file);
                                } else {
                                    sendToWhatsapp(type, name, phone, file);
                                }
                            }
                        }, 3000);

                    }
                }
            }
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, appPerms[0])) {
            androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(activity);
            alertDialog.setTitle("Permission Required!!");
            alertDialog.setMessage("Contacts permission required to use feature of whatsapp sms."); // Message
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 4);
                }
            });
            // Showing Alert Message
            alertDialog.setCancelable(false);
            alertDialog.show();
        } else {
            // Nothing in this class resumes the send after the user grants access, so sendMessage
            // has to be called again.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 4);
        }

    }
}
