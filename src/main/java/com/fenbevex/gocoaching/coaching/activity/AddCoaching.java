/*
 * Shows a form for creating a new coaching organisation or editing an existing one, and sends it
 * to the server. onCreate binds the views, reads the session preferences and picks the mode: a
 * serialized gymDetails extra means edit, which prefills the form through fillForEdit; otherwise
 * add-mode defaults are set. Both modes then load the country and currency lists. Tapping submit
 * must run readInputs before validateAndSave, because the save requests build their parameters
 * from the String fields readInputs fills, along with country, currency and orgType, which the
 * spinner and radio listeners keep current. A successful save updates the selectedGym preferences
 * and opens another screen.
 */
package com.fenbevex.gocoaching.coaching.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;
import com.fenbevex.gocoaching.gym.manage.GymDetails;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.CustomSearchableSpinner;
import com.fenbevex.gocoaching.helper.ImagePicker;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.student.activity.AddStudent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCoaching extends AppCompatActivity {


    /**
     * Form inputs. readInputs trims each one into its matching String field, and fillForEdit
     * writes saved values into them.
     */
    EditText nameEdit, addressEdit, address2Edit, youtubeIdEdit, cityEdit, stateEdit,
            emailEdit, phoneEdit, ownerContactEdit, websiteEdit, gstEdit;

    /**
     * small, medium and large map to the org types novice, business and professional. yes and no
     * decide autoMessage.
     */
    RadioButton smallRadio, mediumRadio, largeRadio, yesRadio, noRadio;

    Button submitButton;
    ImageView cancelImageView, uploadImageView, logoView;
    LinearLayout moreStudentsLayout, youtubeLayout, mainLayout;
    CheckBox youtubeCheck;
    /**
     * Searchable spinners filled by loadCountries and loadCurrencies. Their listeners store the
     * selected display name, not the id, in country and currency.
     */
    CustomSearchableSpinner countrySpinner, currencySpinner;

    Bitmap logoBitmap;

    /**
     * Logo payload. An empty string means no logo parameter is sent. After readInputs encodes a
     * picked image it holds Base64 PNG text. After the cancel icon is tapped it holds the literal
     * "blank", which is non-empty and so is sent as the logo value.
     */
    String logoData="";

    ImagePicker imagePicker;
    /**
     * Parallel lists. Index 0 holds the placeholder name and an empty id, and each later index
     * pairs a server name with its id.
     */
    ArrayList<String> countryNames,countryIds,currencyNames,currencyIds;

    /**
     * Values captured from the form by readInputs. coachingId is set only in edit mode. userEmail
     * starts as the session email until readInputs replaces it with the email field.
     */
    String coachingId="",coachingName="", userEmail="", userPhone="",address="",address2="", city="",
            state="", ownerContact="", phone="",website="", youtubeId="", gstNo="", autoMessage="";

    /**
     * mode is "add" or "edit" and selects which request validateAndSave sends. orgType defaults to
     * novice, matching the small radio that add mode checks.
     */
    String country="", currency="",userId="",mode="add", orgType="novice";

    ArrayAdapter<String> countryAdapter, currencyAdapter;
    ProgressDialog progressDialog;
    /**
     * Set to 1 once the upload icon is tapped and never reset. For that reason readInputs also
     * checks the cancel icon's visibility before encoding the logo.
     */
    int logoPicked = 0;

    GymDetails gymDetails;

    private final ScreenRequestQueue queue = new ScreenRequestQueue(this);

    /**
     * Posts a new organisation to add_org.php and shows a progress dialog until a response or
     * error arrives. Volley calls getParams when it sends the request, so the fields are read as
     * they stand at that moment. The YouTube id is sent only while its checkbox is ticked, and the
     * logo only when logoData is non-empty.
     */
    private void addCoaching(){
        progressDialog=new ProgressDialog(AddCoaching.this);
        progressDialog.setTitle("Please Wait");
        progressDialog.show();
        // replaceAll applies only to the path literal, which contains no spaces, so the URL is the
        // base plus the path, unchanged.
        String url = "https://www.tutorhub.example/" + "api_v1/add_org.php".replaceAll(" ","%20");
        StringRequest stringRequest=new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                progressDialog.dismiss();

                JsonHolder jsonHolder = new JsonHolder(response);
                JSONObject object = jsonHolder.parseJson();
                try {
                    // The server signals success with the string "false" in error. Any other value
                    // shows the server's msg in a snackbar and keeps the form open.
                    if(object.getString("error").equals("false")) {
                        String msg=object.getString("msg");
                        AddStudent.showToast(AddCoaching.this,msg,"s");

                        // Records the created organisation as the selected one in the selectedGym
                        // preferences, the same file onCreate reads gymId from. It uses the id,
                        // name, date, expiry_date and org_type fields of the response. A missing
                        // field throws JSONException before apply runs, so nothing is written.
                        SharedPreferences sharedPreferences=getSharedPreferences("selectedGym",MODE_PRIVATE);
                        SharedPreferences.Editor editor=sharedPreferences.edit();
                        editor.putString("position","00");

                        editor.putString("gymId",object.getString("id"));
                        editor.putString("gymName",object.getString("name"));
                        editor.putString("gymDate",object.getString("date"));
                        editor.putString("user_Sub_Expire", object.getString("expiry_date"));
                        editor.putString("coachingType", object.getString("org_type"));
                        editor.apply();
                        editor.commit();

                        // Finishing after starting MainActivity removes this form from the back
                        // stack, so pressing back does not return to it.
                        Intent ik = new Intent(AddCoaching.this, MainActivity.class);
                        startActivity(ik);
                        AddCoaching.this.finish();
                    }else {
                        String msg = object.getString("msg");
                        Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Reached when a key read above is missing from the response, including a
                    // missing msg on the failure path.
                    progressDialog.dismiss();
                    e.printStackTrace();
                    Snackbar.make(mainLayout, "Something Went Wrong", Snackbar.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures end here with a generic message. Given the retry
                // policy below, this happens after the first failed attempt.
                progressDialog.dismiss();
                Snackbar.make(mainLayout, "Something Went Wrong", Snackbar.LENGTH_LONG).show();

            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                final Map<String, String> params = new HashMap<>();
                params.put("muid",userId);
                params.put("name", coachingName);
                params.put("address", address);
                params.put("phone", phone);
                params.put("gst_no", gstNo);
                params.put("owner_contact", ownerContact);
                params.put("auto_msg", autoMessage);
                params.put("address2", address2);
                params.put("state", state);
                params.put("city", city);
                params.put("email", userEmail);
                params.put("website", website);
                params.put("country", country);
                params.put("currency", currency);
                params.put("org_type", orgType);

                if(youtubeCheck.isChecked()){
                    params.put("youtube_id", youtubeId);
                }else {
                    params.put("youtube_id", "");
                }

                if(!logoData.isEmpty())
                params.put("logo",logoData);

                return params;
            }
        };

        // Each attempt waits up to 50000 ms. retry rethrows the error it receives, so Volley never
        // resends and the error listener runs after the first failure, whatever
        // getCurrentRetryCount returns.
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
        RequestQueue requestQueue= queue.get();
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the edited organisation to edit_org.php with the same fields as addCoaching, plus
     * type=edit and the id that fillForEdit stored. On success only the coachingType preference is
     * rewritten, taken from the local orgType rather than from the response, and the screen moves
     * to ManageCoaching.
     */
    private void updateCoaching(){
        progressDialog=new ProgressDialog(AddCoaching.this);
        progressDialog.setTitle("Updating...");
        progressDialog.show();
        String url = "https://www.tutorhub.example/" + "api_v1/edit_org.php".replaceAll(" ","%20");
        StringRequest stringRequest=new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                progressDialog.dismiss();

                JsonHolder jsonHolder = new JsonHolder(response);
                JSONObject object = jsonHolder.parseJson();
                try {
                    if(object.getString("error").equals("false")) {
                        String msg=object.getString("msg");
                        AddStudent.showToast(AddCoaching.this,msg,"i");

                        // update org type in shared preference
                        SharedPreferences sharedPreferences=getSharedPreferences("selectedGym",MODE_PRIVATE);
                        SharedPreferences.Editor editor=sharedPreferences.edit();
                        editor.putString("coachingType", orgType);
                        editor.apply();
                        editor.commit();
                        // end shared preference update

                        Intent ik = new Intent(AddCoaching.this, ManageCoaching.class);
                        startActivity(ik);
                        AddCoaching.this.finish();
                    }else {

                        String msg = object.getString("msg");
                        Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    Snackbar.make(mainLayout, "Something Went Wrong", Snackbar.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Snackbar.make(mainLayout, "Something Went Wrong", Snackbar.LENGTH_LONG).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {

                final Map<String, String> params = new HashMap<>();
                // type=edit and id are the only parameters that differ from addCoaching's. The
                // rest use the same keys filled from the same fields.
                params.put("type","edit");
                params.put("id",coachingId);
                params.put("muid", userId);
                params.put("name", coachingName);
                params.put("address", address);
                params.put("phone", phone);
                params.put("gst_no", gstNo);
                params.put("owner_contact", ownerContact);
                params.put("auto_msg", autoMessage);
                params.put("address2", address2);
                params.put("state", state);
                params.put("city", city);
                params.put("email", userEmail);
                params.put("website", website);
                params.put("country", country);
                params.put("currency", currency);
                params.put("org_type", orgType);

                if(youtubeCheck.isChecked()){
                    params.put("youtube_id", youtubeId);
                }else {
                    params.put("youtube_id", "");
                }

                // Unless a logo was newly encoded or cleared, no logo key is sent at all.
                if(!logoData.isEmpty()) {
                    params.put("logo",logoData);
                }

                return params;
            }
        };

        // Same policy as addCoaching: up to 50000 ms per attempt and no resend after a failure.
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
        RequestQueue requestQueue= queue.get();
        requestQueue.add(stringRequest);
    }

    /**
     * Checks the required fields in a fixed order and shows a snackbar for the first empty one
     * only. A form missing both name and city reports just the name. Email, second address line,
     * website, GST number and YouTube id may be empty. Country and currency are empty while their
     * placeholder is selected, so leaving either on the placeholder stops the save.
     */
    private void validateAndSave(){
        if(coachingName.equals("")){
            Snackbar.make(mainLayout,"Enter Coaching Name",Snackbar.LENGTH_LONG).show();
        }else if(address.equals("")){
            Snackbar.make(mainLayout,"Enter Coaching Address",Snackbar.LENGTH_LONG).show();
        }else if(phone.equals("")){
            Snackbar.make(mainLayout,"Enter Coaching Phone",Snackbar.LENGTH_LONG).show();
        }else if(ownerContact.equals("")){
            Snackbar.make(mainLayout,"Enter Owner PNumber",Snackbar.LENGTH_LONG).show();
        }else if(city.equals("")){
            Snackbar.make(mainLayout,"Enter City",Snackbar.LENGTH_LONG).show();
        }else if(state.equals("")){
            Snackbar.make(mainLayout,"Enter State",Snackbar.LENGTH_LONG).show();
        }else if(country.equals("")){
            Snackbar.make(mainLayout,"Enter Country",Snackbar.LENGTH_LONG).show();
        }else if(currency.equals("")){
            Snackbar.make(mainLayout,"Enter Currency",Snackbar.LENGTH_LONG).show();
        }

        else {
            // mode was fixed in onCreate from the intent extra, so the same form posts to either
            // add_org.php or edit_org.php.
            if(mode.equals("add")) {
                addCoaching();
            }else updateCoaching();
        }

    }

    /**
     * Builds a non-cancelable contact dialog, so it closes only through its two buttons. The
     * confirm button hands a telephone URI to another app.
     */
    private void showContactDialog(){
        final Dialog dialog=new Dialog(this);
        dialog.setContentView(R.layout.dialog_contact_us);
        dialog.setCancelable(false);
        Button cancelBtn,conBtn;
        cancelBtn=dialog.findViewById(R.id.button_cancel);
        conBtn=dialog.findViewById(R.id.submit);
        TextView txtHead=dialog.findViewById(R.id.header);
        // The font is loaded from the app assets each time this dialog is built.
        Typeface mont_semibold=Typeface.createFromAsset(getAssets(),"fonts/montserratregular.otf");
        txtHead.setTypeface(mont_semibold);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        conBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //call number
                Intent callIntent = new Intent(Intent.ACTION_VIEW);
                // ACTION_VIEW with a tel: URI passes the number to a dialer app instead of placing
                // the call, so no call permission is needed.
                callIntent.setData(Uri.parse("tel:5550100100"));
                startActivity(callIntent);

            }
        });
        dialog.show();

    }

    /**
     * Copies every text field, trimmed, into its String field, so leading and trailing spaces
     * never count as input. A field of only spaces becomes empty and is rejected by
     * validateAndSave.
     */
    private void readInputs(){
        coachingName=nameEdit.getText().toString().trim();
        address=addressEdit.getText().toString().trim();
        address2=address2Edit.getText().toString().trim();
        youtubeId=youtubeIdEdit.getText().toString().trim();
        city=cityEdit.getText().toString().trim();
        state=stateEdit.getText().toString().trim();
        userEmail=emailEdit.getText().toString().trim();
        website=websiteEdit.getText().toString().trim();
        phone=phoneEdit.getText().toString().trim();
        ownerContact=ownerContactEdit.getText().toString().trim();
        gstNo=gstEdit.getText().toString().trim();

        // autoMessage is "yes" only when the yes radio is checked. onCreate checks no by default.
        if(yesRadio.isChecked()){
            autoMessage="yes";
        }else autoMessage="no";

        // Encodes the displayed logo only when the upload icon has been tapped and the cancel icon
        // is still shown. Tapping the cancel icon hides it, so logoData keeps "blank". A null
        // bitmap gives the "empty" marker from encodeBitmap, which is turned back into an empty
        // string so no logo key is sent.
        if(logoPicked==1 && cancelImageView.getVisibility()==View.VISIBLE) {
            logoBitmap = ((BitmapDrawable) logoView.getDrawable()).getBitmap();
            logoData = encodeBitmap(logoBitmap);
            if(logoData.equals("empty")){
                logoData="";
            }
        }
    }

    /**
     * Fetches the country list by posting type=country. It then rebuilds the adapter with "Select
     * Country" at index 0 and selects the entry that matches countryName, ignoring case. The name
     * and id lists are replaced before the request goes out, and the spinner listener reads
     * whichever list is current.
     */
    private void loadCountries(final String countryName){
        countryNames=new ArrayList<>();
        countryIds = new ArrayList<>();
        Map<String,String> pData=new HashMap<>();
        pData.put("type","country");
        String urlCountries = "https://www.tutorhub.example/api_v1/view_currency.php";
        JsonArrayRequest countryRequest=new JsonArrayRequest(urlCountries, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                countryNames.add("Select Country");
                countryIds.add("");
                // If an entry's fields fail to parse, the stack trace is printed and the loop
                // moves on to the next entry.
                for(int i=0;i<response.length();i++){
                    try {
                        JSONObject jsonObject=response.getJSONObject(i);
                        countryNames.add(jsonObject.getString("country_name"));
                        countryIds.add(jsonObject.getString("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                countryAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.spinner_item, countryNames);

                countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                countrySpinner.setAdapter(countryAdapter);

                // The matched name is rebuilt with its first letter upper-cased before
                // getPosition, which compares exactly. For countryName "india" against the entry
                // "India", capsString is "India" and the spinner selects that index. With no match
                // the spinner stays on index 0, the placeholder.
                for(int u=0; u<countryNames.size(); u++){
                    if(countryName.equalsIgnoreCase(countryNames.get(u))){
                        String capsString = countryName.substring(0, 1).toUpperCase() + countryName.substring(1);
                        int spinnerPosition = countryAdapter.getPosition(capsString);
                        countrySpinner.setSelection(spinnerPosition);
                    }
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the placeholder is added and no adapter is set, so country stays
                // empty and validateAndSave cannot get past the country check.
                countryNames.add("Select Country");
                countryIds.add("");
                Snackbar.make(mainLayout,"Something Went Wrong",Snackbar.LENGTH_LONG).show();
            }
        },pData);

        RequestQueue queueCountries= queue.get();
        queueCountries.add(countryRequest);
    }

    /**
     * Same flow as loadCountries, but posts type=currency and reads each entry's name field. The
     * currency placeholder also carries the text "Select Country", which the currency spinner
     * listener treats as no selection.
     */
    private void loadCurrencies(final String currencyName){
        currencyNames=new ArrayList<>();
        currencyIds = new ArrayList<>();
        Map<String,String> cData=new HashMap<>();
        cData.put("type","currency");
        String urlCurrencies = "https://www.tutorhub.example/api_v1/view_currency.php";
        JsonArrayRequest currencyRequest=new JsonArrayRequest(urlCurrencies, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                currencyNames.add("Select Country");
                currencyIds.add("");
                for(int i=0;i<response.length();i++){
                    try {
                        JSONObject jsonObject=response.getJSONObject(i);
                        currencyNames.add(jsonObject.getString("name"));
                        currencyIds.add(jsonObject.getString("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                currencyAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.spinner_item, currencyNames);

                currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                currencySpinner.setAdapter(currencyAdapter);

                for(int u=0; u<currencyNames.size(); u++){
                    if(currencyName.equalsIgnoreCase(currencyNames.get(u))){
                        // The same exact-case lookup as for countries. "Rupees" is already
                        // capitalised, so it selects the entry named Rupees when the server
                        // returns one.
                        String capsString = currencyName.substring(0, 1).toUpperCase() + currencyName.substring(1);
                        int spinnerPosition = currencyAdapter.getPosition(capsString);
                        currencySpinner.setSelection(spinnerPosition);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Without an adapter, currency stays empty and submitting cannot pass validation.
                currencyNames.add("Select Country");
                currencyIds.add("");
                Snackbar.make(mainLayout,"Something Went Wrong",Snackbar.LENGTH_LONG).show();
            }
        },cData);

        RequestQueue queueCountries= queue.get();
        queueCountries.add(currencyRequest);
    }

    /**
     * Prefills the form from the GymDetails extra when mode is "edit" and does nothing otherwise.
     * The getters map as follows: logo file name from getLatitude, YouTube id from getRating,
     * email from getMemberCount, phone from getImageUrl, owner contact from getPinCode, website
     * from getPhone, GST number from getEmail, auto-message choice from getOwnerName and org type
     * from getWebsite.
     */
    private void fillForEdit(String mode) {
        if(mode.equals("edit")){
            coachingId=gymDetails.getGymId();
            String name=gymDetails.getGymName();
            String logoUrl=gymDetails.getLatitude();
            String add1=gymDetails.getStreet();
            String add2=gymDetails.getArea();
            String youtubeId=gymDetails.getRating();
            String city=gymDetails.getCity();
            String state=gymDetails.getState();
            String email=gymDetails.getMemberCount();
            String phone=gymDetails.getImageUrl();
            String ownerContact=gymDetails.getPinCode();
            String website=gymDetails.getPhone();
            String gstNo=gymDetails.getEmail();
            String autoMessage=gymDetails.getOwnerName();

            // Ticking the checkbox also fires the listener set in onCreate, which shows the same
            // row.
            if(youtubeId.trim().length()>0){
                youtubeCheck.setChecked(true);
                youtubeLayout.setVisibility(View.VISIBLE);
            }

            nameEdit.setText(name);
            addressEdit.setText(add1);
            address2Edit.setText(add2);
            youtubeIdEdit.setText(youtubeId);
            cityEdit.setText(city);
            stateEdit.setText(state);
            emailEdit.setText(email);
            phoneEdit.setText(phone);
            ownerContactEdit.setText(ownerContact);
            websiteEdit.setText(website);
            gstEdit.setText(gstNo);

            // Any org type other than novice or business, including an empty one, checks the large
            // radio. orgType still keeps the stored string until a radio is tapped, and that
            // string is what gets sent.
            orgType = gymDetails.getWebsite();

            if(orgType.equals("novice")){
                smallRadio.setChecked(true);
            }else if(orgType.equals("business")){
                mediumRadio.setChecked(true);
            }else {
                largeRadio.setChecked(true);
            }

            // An auto-message value other than yes or no leaves the no radio that onCreate
            // checked.
            if(autoMessage.equalsIgnoreCase("no")){
                noRadio.setChecked(true);
            }else if(autoMessage.equalsIgnoreCase("yes")){
                yesRadio.setChecked(true);
            }

            // The cancel icon is shown first, then hidden again if there is no logo name or
            // Picasso fails to load the image, so its visibility tracks whether a logo is
            // displayed.
            cancelImageView.setVisibility(View.VISIBLE);
            if(!logoUrl.equals("")) {
                logoUrl = "https://www.tutorhub.example/upload/logo/" + logoUrl;
                RequestCreator requestCreator = Picasso.with(this).load(logoUrl);
                // Both caches are skipped, so the logo is always fetched from the network rather
                // than shown from a cached copy.
                requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE);
                requestCreator.networkPolicy(NetworkPolicy.NO_CACHE);
                requestCreator.into(logoView, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                        logoView.setImageResource(R.drawable.naimage);
                        cancelImageView.setVisibility(View.GONE);
                    }
                });
            }else {
                logoView.setImageResource(R.drawable.naimage);
                cancelImageView.setVisibility(View.GONE);
            }

            // Places each cursor at the end of its prefilled text.
            nameEdit.setSelection(nameEdit.getText().length());
            addressEdit.setSelection(addressEdit.getText().length());
            address2Edit.setSelection(address2Edit.getText().length());
            youtubeIdEdit.setSelection(youtubeIdEdit.getText().length());
            cityEdit.setSelection(cityEdit.getText().length());
            stateEdit.setSelection(stateEdit.getText().length());
            emailEdit.setSelection(emailEdit.getText().length());
            phoneEdit.setSelection(phoneEdit.getText().length());
            ownerContactEdit.setSelection(ownerContactEdit.getText().length());
            websiteEdit.setSelection(websiteEdit.getText().length());
            gstEdit.setSelection(gstEdit.getText().length());
        }
    }

    /**
     * Compresses the bitmap to PNG, for which the quality value 100 is ignored because PNG is
     * lossless, and returns it as Base64 text. Base64.DEFAULT inserts line breaks into long
     * output. A null bitmap returns the marker "empty", which readInputs converts to an empty
     * string.
     */
    public String encodeBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return "empty";
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    /**
     * Every result, whatever its request code, is forwarded to imagePicker after the superclass
     * has seen it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        imagePicker.handleCropResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the inflated views use it.
        ThemeUtils.applyTheme(this, "");
        setContentView(R.layout.a_add_coaching);

        imagePicker = new ImagePicker(this);

        // Session values: muid becomes userId, which is sent with every save, and email and
        // phone_no prefill the add form.
        SharedPreferences sharedPreferences=getSharedPreferences("appSession",MODE_PRIVATE);
        String uid=sharedPreferences.getString("uid","");
        userId=sharedPreferences.getString("muid","");
        String permission=sharedPreferences.getString("permission","");
        userEmail=sharedPreferences.getString("email","");
        userPhone=sharedPreferences.getString("phone_no","");

        String gymId=getSharedPreferences("selectedGym",MODE_PRIVATE).getString("gymId","");

        mainLayout=findViewById(R.id.mainll);
        youtubeCheck=findViewById(R.id.chk_youtube);
        youtubeLayout=findViewById(R.id.llyoutube);
        // The YouTube row starts hidden and follows the checkbox from then on.
        youtubeLayout.setVisibility(View.GONE);
        moreStudentsLayout=findViewById(R.id.tv_morestudents);
        largeRadio=findViewById(R.id.rb_large);
        mediumRadio=findViewById(R.id.rb_medium);
        smallRadio=findViewById(R.id.rb_small);
        nameEdit=findViewById(R.id.et_orgName);
        addressEdit=findViewById(R.id.et_orgAddress);
        address2Edit=findViewById(R.id.et_orgAddress2);
        youtubeIdEdit=findViewById(R.id.et_youtubecid);
        cityEdit=findViewById(R.id.et_orgcity);
        stateEdit=findViewById(R.id.et_orgstate);
        emailEdit=findViewById(R.id.et_orgemail);
        phoneEdit=findViewById(R.id.et_orgPhone);
        websiteEdit=findViewById(R.id.et_orgwebsite);
        ownerContactEdit=findViewById(R.id.et_orgOwnerNo);
        gstEdit=findViewById(R.id.et_orgGSTno);

        countrySpinner = findViewById(R.id.sp_ucountry);
        currencySpinner = findViewById(R.id.sp_ucurrency);
        countrySpinner.setTitle("Select Country");
        countrySpinner.setPositiveButton("OK");
        currencySpinner.setTitle("Select Currency");
        currencySpinner.setPositiveButton("OK");

        submitButton=findViewById(R.id.btn_submit);
        RadioGroup messageRadio=findViewById(R.id.rg_msg);
        yesRadio=findViewById(R.id.rb_yes);
        noRadio=findViewById(R.id.rb_no);
        // No is the default auto-message choice. fillForEdit may switch it to yes.
        noRadio.setChecked(true);
        uploadImageView=findViewById(R.id.upload_img);
        cancelImageView=findViewById(R.id.cancle_image);

        uploadImageView.setVisibility(View.VISIBLE);
        // No logo is shown yet, so the cancel icon starts hidden. readInputs relies on this
        // visibility when deciding whether to encode.
        cancelImageView.setVisibility(View.GONE);
        logoView=findViewById(R.id.upload_orgLogo);

        youtubeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    youtubeLayout.setVisibility(View.VISIBLE);
                }else {
                    youtubeLayout.setVisibility(View.GONE);
                }

            }
        });

        moreStudentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContactDialog();

            }
        });

        // A gymDetails extra selects edit mode, and mode is set before any save can be triggered.
        // The lists are loaded with the saved country from getLogoUrl and the saved currency from
        // getDescription so that both can be preselected.
        if(getIntent().getSerializableExtra("gymDetails")!=null){
            gymDetails=(GymDetails)getIntent().getSerializableExtra("gymDetails");
            getSupportActionBar().setTitle("Edit Coaching");
            submitButton.setText("Update");
            mode="edit";
            if(gymDetails != null) {
                fillForEdit("edit");
                loadCountries(gymDetails.getLogoUrl());
                loadCurrencies(gymDetails.getDescription());
            }
        }else {
            getSupportActionBar().setTitle("Add Coaching");
            submitButton.setText("Submit");
            mode="add";
            emailEdit.setText(userEmail);
            ownerContactEdit.setText(userPhone);
            phoneEdit.setText(userPhone);

            // set default to small hub and load countries and currencies to India and Rupees
            smallRadio.setChecked(true);
            loadCountries("India");
            loadCurrencies("Rupees");
        }

        // Each org-type radio sets orgType, checks itself and unchecks the other two, so exactly
        // one shows as checked after any tap.
        largeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orgType = "professional";
                largeRadio.setChecked(true);
                smallRadio.setChecked(false);
                mediumRadio.setChecked(false);
            }
        });
        mediumRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orgType = "business";
                largeRadio.setChecked(false);
                smallRadio.setChecked(false);
                mediumRadio.setChecked(true);
            }
        });
        smallRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orgType = "novice";
                largeRadio.setChecked(false);
                smallRadio.setChecked(true);
                mediumRadio.setChecked(false);
            }
        });
        // Stores the display name of the chosen country. Choosing the placeholder at index 0
        // clears it, so validation stops at the country check.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                country=countryNames.get(position);
                if(country.equalsIgnoreCase("Select Country")) country="";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                currency=currencyNames.get(position);
                // The currency placeholder also reads "Select Country", so this comparison is what
                // clears currency when index 0 is chosen.
                if(currency.equalsIgnoreCase("Select Country")) currency="";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        cancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the logo sets logoData to "blank" and hides the cancel icon. readInputs
                // then leaves logoData alone, and the save request sends "blank" as the logo
                // value.
                logoBitmap = null;
                cancelImageView.setVisibility(View.GONE);
                logoView.setImageResource(R.drawable.upload_image);
                logoData = "blank";
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // readInputs must run first because validateAndSave and the request parameters
                // read the fields it fills.
                readInputs();
                validateAndSave();
            }
        });
        uploadImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // logoPicked is set as soon as the picker opens, whether or not an image is
                // chosen. The picker receives the cancel icon and the logo view.
                imagePicker.pickImage(cancelImageView, logoView);
                logoPicked=1;
            }
        });
    }

}
