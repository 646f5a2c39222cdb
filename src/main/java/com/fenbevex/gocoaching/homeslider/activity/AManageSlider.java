/*
 * Lists the home sliders returned for the selected coaching id in two lists, treating the last
 * three entries as defaults and the rest as added ones. The user picks which kind is used by
 * ticking one of two mutually exclusive checkboxes, saved as "def" or "mng". Rows report delete,
 * hide and show actions back through onSliderAction, which posts the change and, on success,
 * empties both lists and reloads them from the server. The add button appears only when the stored
 * permission string grants it, and both back paths return to MainActivity and finish this screen.
 */
package com.fenbevex.gocoaching.homeslider.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.material.snackbar.Snackbar;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.slider.adapter.SliderAdapter;
import com.fenbevex.gocoaching.slider.adapter.SliderItem;
import com.fenbevex.gocoaching.student.activity.AddStudent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the action listener for both slider adapters it creates, passing itself to each.
 */
public class AManageSlider extends AppCompatActivity implements SliderAdapter.OnSliderActionListener {

    /**
     * uid, muid and permission come from the "appSession" preferences, gymId from "selectedGym".
     * muid and gymId go with every request, and uid goes only with updates, as log_by.
     */
    String uid = "", muid = "", permission = "", gymId = "";
    String permissionPart, sliderType = "";
    TextView addSliderButton;
    RecyclerView defaultRecycler, manageRecycler;
    ProgressDialog progressDialog;
    LinearLayout mainLayout;
    SliderAdapter defaultAdapter, manageAdapter;
    CheckBox defaultCheckBox, manageCheckBox;

    /**
     * Filled only by loadSliders and cleared only by onSliderAction before a reload, so each list
     * holds the latest response.
     */
    List<SliderItem> defaultSliders, manageSliders;
    ProgressBar defaultProgress, manageProgress;
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtils.applyTheme(this, "");

        setContentView(R.layout.a_manage_slider);

        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.hdr_manage_slider);

        SharedPreferences sharedPreferences = getSharedPreferences("appSession", MODE_PRIVATE);
        uid = sharedPreferences.getString("uid", "");
        muid = sharedPreferences.getString("muid", "");
        permission = sharedPreferences.getString("permission", "");

        // Only a string with exactly eleven "~"-separated parts is used; otherwise permissionPart
        // stays null and the add button stays hidden.
        String[] splitPermission = permission.split("~");
        if (splitPermission.length == 11) {
            permissionPart = splitPermission[9];
        }

        SharedPreferences preferences = getSharedPreferences("selectedGym", MODE_PRIVATE);
        gymId = preferences.getString("gymId", "");

        SharedPreferences slidSharedPreferences = getSharedPreferences("appDash", MODE_PRIVATE);
        sliderType = slidSharedPreferences.getString("sliderType", "");

        defaultProgress = findViewById(R.id.pbarDef);
        manageProgress = findViewById(R.id.pbarMng);
        defaultProgress.setVisibility(View.GONE);
        manageProgress.setVisibility(View.GONE);

        mainLayout = findViewById(R.id.mainll);

        addSliderButton = findViewById(R.id.tv_addslider);
        addSliderButton.setVisibility(View.GONE);
        // The second comma entry of part 9 must be "1", ignoring case and surrounding spaces, and
        // the length check guards index 1. For example, "1,1,0" shows the button, while "1,0,1" or
        // "1" keeps it hidden.
        if (permissionPart != null && permissionPart.split(",").length > 1
                && permissionPart.split(",")[1].trim().equalsIgnoreCase("1"))
            addSliderButton.setVisibility(View.VISIBLE);


        defaultSliders = new ArrayList<>();
        defaultRecycler = findViewById(R.id.rv_defaultslider);
        // Nested scrolling is turned off only for the default list.
        defaultRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager defaultSliderLayoutManager = new LinearLayoutManager(getBaseContext(), RecyclerView.VERTICAL, false);
        defaultRecycler.setLayoutManager(defaultSliderLayoutManager);

        manageSliders = new ArrayList<>();
        manageRecycler = findViewById(R.id.rv_manageslider);
        LinearLayoutManager manageSliderLayoutManager = new LinearLayoutManager(getBaseContext(), RecyclerView.VERTICAL, false);
        manageRecycler.setLayoutManager(manageSliderLayoutManager);

        // loadSliders runs before the checkboxes are looked up; its results arrive later through a
        // callback and touch only the lists, progress bars and recyclers.
        loadSliders();

        defaultCheckBox = findViewById(R.id.chk_defslider);
        manageCheckBox = findViewById(R.id.chk_manageslider);

        addSliderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent slider = new Intent(AManageSlider.this, AAddSlider.class);
                startActivity(slider);
            }
        });

        // Any stored value other than "def", including the empty default, starts with the
        // added-sliders box ticked.
        if (sliderType.equals("def")){
            defaultCheckBox.setChecked(true);
            manageCheckBox.setChecked(false);
        }
        else {
            defaultCheckBox.setChecked(false);
            manageCheckBox.setChecked(true);
        }
        // The listeners are attached after the initial state is set, so opening the screen writes
        // no preferences. setChecked fires a listener only on a real change, so the nested calls
        // settle: ticking the default box unticks the other, whose listener then finds both boxes
        // already in place. Unticking either box ticks the other, so exactly one box stays ticked.
        defaultCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    manageCheckBox.setChecked(false);
                    defaultCheckBox.setChecked(true);
                }
                else {
                    manageCheckBox.setChecked(true);
                    defaultCheckBox.setChecked(false);
                }
                saveSliderType();
            }
        });
        manageCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    manageCheckBox.setChecked(true);
                    defaultCheckBox.setChecked(false);
                }
                else {
                    manageCheckBox.setChecked(false);
                    defaultCheckBox.setChecked(true);
                }
                saveSliderType();
            }
        });
    }

    /**
     * Stores "mng" or "def" under sliderType in "appDash"; because the boxes are kept exclusive,
     * only one branch writes.
     */
    private void saveSliderType(){
        if(manageCheckBox.isChecked()){
            SharedPreferences slidePreferences = getSharedPreferences("appDash", MODE_PRIVATE);
            SharedPreferences.Editor slideEditor = slidePreferences.edit();
            slideEditor.putString("sliderType","mng");
            slideEditor.apply();
        }
        if (defaultCheckBox.isChecked()){
            SharedPreferences slidePreferences = getSharedPreferences("appDash", MODE_PRIVATE);
            SharedPreferences.Editor slideEditor = slidePreferences.edit();
            slideEditor.putString("sliderType","def");
            slideEditor.apply();
        }
    }

    /**
     * Shows both progress bars and requests the slider array for muid and the coaching id; the
     * response handler hides them and fills the two lists. Each load appends to the existing lists
     * and builds new adapters, so callers must clear the lists first or entries would appear
     * twice.
     */
    private void loadSliders() {
        defaultProgress.setVisibility(View.VISIBLE);
        manageProgress.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("muid", muid);
        params.put("coaching_id", gymId);
        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest("https://www.learnhub.example/api_v1/view_slider.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                defaultProgress.setVisibility(View.GONE);
                manageProgress.setVisibility(View.GONE);

                // The last three entries are the default sliders, the ones before them were added
                int j = 0;
                // For 5 entries, j is 2, so indexes 0 and 1 go to the added list, and f is 2, so
                // indexes 2 to 4 are defaults. With exactly 3 entries, j stays 0, no added-list
                // adapter is created and all three are defaults.
                if (response.length() > 3) {
                    j = response.length() - 3;
                }
                if (j > 0) {
                    for (int i = 0; i < j; i++) {
                        SliderItem sliderItem = new SliderItem();
                        try {
                            JSONObject jsonObject = response.getJSONObject(i);

                            sliderItem.setId(jsonObject.getString("id"));
                            sliderItem.setName(jsonObject.getString("name"));
                            sliderItem.setHeading(jsonObject.getString("heading"));
                            sliderItem.setHeading1(jsonObject.getString("heading1"));

                            // Any show value other than "1" is labelled Hidden.
                            if (jsonObject.getString("show").equals("1"))
                                sliderItem.setStatus("Showing");
                            else
                                sliderItem.setStatus("Hidden");

                            String image = jsonObject.getString("image");
                            sliderItem.setImageUrl("https://www.learnhub.example//upload/slider/" + image);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The item is added even when a key was missing, keeping whatever fields
                        // were set before the JSONException.
                        manageSliders.add(sliderItem);
                    }
                    manageAdapter = new SliderAdapter(AManageSlider.this, manageSliders, "added", AManageSlider.this);
                    manageRecycler.setAdapter(manageAdapter);
                }
                int f = response.length() - 3;

                for (int i = f; i < response.length(); i++) {
                    SliderItem sliderItem = new SliderItem();
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);

                        sliderItem.setId(jsonObject.getString("id"));
                        sliderItem.setName(jsonObject.getString("name"));
                        sliderItem.setHeading(jsonObject.getString("heading"));
                        sliderItem.setHeading1(jsonObject.getString("heading1"));

                        if (jsonObject.getString("show").equals("1"))
                            sliderItem.setStatus("Showing");
                        else
                            sliderItem.setStatus("Hidden");

                        sliderItem.setImageUrl("https://www.learnhub.example/upload/slider/" + jsonObject.getString("image"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    defaultSliders.add(sliderItem);
                }

                defaultAdapter = new SliderAdapter(AManageSlider.this, defaultSliders, "def", AManageSlider.this);
                defaultRecycler.setAdapter(defaultAdapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every failure, network errors included, is reported as "No data Found", and both
                // progress bars are hidden.
                AddStudent.showToast(AManageSlider.this, "No data Found", "e");
                defaultProgress.setVisibility(View.GONE);
                manageProgress.setVisibility(View.GONE);
            }
        }, params);

        // retry rethrows, so there is no second attempt, and each attempt gets a 500000
        // millisecond timeout.
        jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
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
        requestQueue.get().add(jsonObjectRequest);

    }

    /**
     * Called by either adapter with a slider id and an action. "delete", "hide" and "show" each
     * add their own fields, and any other action sends only the common ones. Unlike loadSliders,
     * this request keeps Volley's default retry policy.
     */
    @Override
    public void onSliderAction(String id, String action) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("please wait...");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.learnhub.example/api_v1/update_slider.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                JsonHolder jsonHolder = new JsonHolder(response);
                JSONObject jsonObject = jsonHolder.parseJson();
                String status;
                try {
                    status = jsonObject.getString("error");
                    if (status.equals("false")) {
                        // The lists are emptied and the adapters notified before loadSliders
                        // refills them, because the reload appends to these same lists.
                        // manageAdapter is still null when the last load had three or fewer
                        // entries, hence the check.
                        manageSliders.clear();
                        defaultSliders.clear();
                        if (manageAdapter != null)
                            manageAdapter.notifyDataSetChanged();
                        defaultAdapter.notifyDataSetChanged();
                        loadSliders();

                        // Confirm the deletion to the user
                        if (action.equals("delete")) {
                            Snackbar snackbar = Snackbar.make(mainLayout, R.string.welldone_deleted_successfully, Snackbar.LENGTH_LONG);

                            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/montserratregular.otf");

                            View view = snackbar.getView();
                            view.setBackgroundColor(androidx.core.content.ContextCompat.getColor(AManageSlider.this, R.color.colorAccent));

                            TextView tv = view.findViewById(R.id.snackbar_text);
                            tv.setTextColor(Color.WHITE);
                            tv.setTypeface(tf, Typeface.NORMAL);
                            snackbar.show();

                        }

                    } else {
                        // Failure text is read from "error_msg", not "msg"; if that key is
                        // missing, the catch shows the generic message.
                        String error_msg = jsonObject.getString("error_msg");

                        AddStudent.showToast(AManageSlider.this, error_msg, "e");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AddStudent.showToast(AManageSlider.this, "Request failed, please try again", "e");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AddStudent.showToast(AManageSlider.this, "Request failed, please try again", "e");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", id);
                params.put("muid", muid);
                params.put("log_by", uid);
                params.put("coaching_id", gymId);
                // Delete sends the id a second time under "delete"; hide and show both use type
                // "show", with show set to 0 or 1.
                if (action.equals("delete")) {
                    params.put("delete", id);
                }
                if (action.equals("hide")) {
                    params.put("type", "show");
                    params.put("show", "0");
                }
                if (action.equals("show")) {
                    params.put("type", "show");
                    params.put("show", "1");
                }
                return params;
            }
        };
        requestQueue.get().add(stringRequest);
    }

    /**
     * Back button press action
     */
    @Override
    public void onBackPressed() {
        // Starts MainActivity with a slide animation and finishes this screen, instead of
        // returning to whatever activity was below it.
        Intent back = new Intent(AManageSlider.this, MainActivity.class);
        startActivity(back);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    /**
     * Back button in action bar press action
     */
    @Override
    public boolean onSupportNavigateUp() {
        // Navigates the same way as the back button, and returns super's result after finish has
        // been called.
        Intent back = new Intent(AManageSlider.this, MainActivity.class);
        startActivity(back);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
        return super.onSupportNavigateUp();
    }
}
