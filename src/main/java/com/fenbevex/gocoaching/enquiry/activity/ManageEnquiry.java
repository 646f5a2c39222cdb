/*
 * Android screen that lists coaching enquiries from a web API and lets the user delete one after
 * confirming. It can show the full list, the day's follow-ups or a keyword search. onCreate reads
 * the manager, user, permission and coaching ids from shared preferences and picks the mode from
 * the launching intent, then calls loadEnquiries. loadEnquiries clears the views, posts the ids
 * and fills the RecyclerView through FollowUpAdapter. The adapter reports delete taps back through
 * onDeleteRequested, which asks for confirmation and calls deleteEnquiry; a successful delete
 * reloads the list in the current mode. The options menu, home button and search box switch
 * between the full list and keyword search, and share requestType, searchKeyword and the layout
 * visibilities.
 */
package com.fenbevex.gocoaching.enquiry.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.material.snackbar.Snackbar;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;
import com.fenbevex.gocoaching.enquiry.model.FollowUpAdapter;
import com.fenbevex.gocoaching.enquiry.model.HistoryDetail;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.helper.ThemeUtils;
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
 * Acts as the adapter's delete listener, so every FollowUpAdapter built here is handed this
 * activity.
 */
public class ManageEnquiry extends AppCompatActivity implements FollowUpAdapter.OnDeleteListener {

    String managerId = "";
    String userId = "";
    String permission = "";
    String gymId = "";
    /**
     * Trimmed text of the search box as of the last edit; deleteEnquiry reuses it to repeat the
     * search after a delete.
     */
    String searchKeyword = "";
    /**
     * Empty for the ordinary manage screen, otherwise the "type" extra from the launching intent;
     * it is passed to loadEnquiries and also stops the options menu from being inflated.
     */
    String requestType = "";
    LinearLayout listLayout, emptyLayout, rootLayout;
    EditText searchInput;
    ProgressDialog progressDialog;
    Snackbar snackbar;
    RecyclerView enquiryList;
    /**
     * Reset by each loadEnquiries call, but the response handler fills a local list of the same
     * name, so this field stays empty.
     */
    List<HistoryDetail> enquiries;
    RelativeLayout searchLayout;
    FollowUpAdapter enquiryAdapter;
    ImageView clearSearchButton;
    MenuItem searchMenuItem, cancelSearchMenuItem, addMemberMenuItem, addEnquiryMenuItem;
    /**
     * Built with this activity during field initialisation; loadEnquiries queues on it, while
     * deleteEnquiry creates a new Volley queue on each call.
     */
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    /**
     * Posts a delete for one enquiry id, along with the manager, logging user and coaching ids. On
     * success it reloads the list for the mode the screen is in.
     */
    private void deleteEnquiry(String tempEnquiryId) {
        // Each call replaces the shared field, so the handlers dismiss whichever dialog was shown
        // last.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.please_wait));
        progressDialog.show();

        String url = "https://www.tutorhub.example/api_v1/update_enquiry.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JsonHolder holder = new JsonHolder(response);
                        JSONObject jsonObject = holder.parseJson();
                        try {
                            // The server signals success with the string "false" under "error"; a
                            // reply without "error" or "msg" throws and lands in the catch below.
                            if (jsonObject.getString("error").equals("false")) {
                                AddStudent.showToast(ManageEnquiry.this, jsonObject.getString("msg"), "s");
                                // Reload mode: a non-empty requestType wins, then the open search
                                // bar's keyword, else the full list. Example: requestType "" and a
                                // visible search bar holding "ravi" repeat the search for "ravi".
                                loadEnquiries(!requestType.equals("") ? requestType : searchLayout.getVisibility() == View.VISIBLE ? searchKeyword : "");
                            } else {
                                String msg = jsonObject.getString("error_msg");
                                Snackbar.make(rootLayout, msg, Snackbar.LENGTH_LONG).show();
                            }
                        } catch (JSONException je) {
                            // Reached when the reply lacks an expected key; the user sees the same
                            // text as for a network failure.
                            progressDialog.dismiss();
                            je.printStackTrace();
                            Snackbar.make(rootLayout, "Could not delete enquiry", Snackbar.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Snackbar.make(rootLayout, "Could not delete enquiry", Snackbar.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                // All four values go as form fields; ids missing from preferences are sent as
                // empty strings.
                parameters.put("delete", tempEnquiryId);
                parameters.put("muid", managerId);
                parameters.put("log_by", userId);
                parameters.put("coaching_id", gymId);
                return parameters;
            }
        };
        Volley.newRequestQueue(ManageEnquiry.this).add(stringRequest);
    }

    /**
     * Chooses the endpoint from searchKey: "" lists all enquiries, "today" (any case) lists
     * follow-ups, and anything else is sent as a keyword search. Every request carries muid and
     * coaching_id. Each response builds its own list, so it renders only its own rows.
     */
    private void loadEnquiries(final String searchKey) {
        // Both panels stay hidden until the response decides which one to show.
        listLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        // The field is reset before the request is queued; each response fills a list of its own.
        enquiries = new ArrayList<>();

        progressDialog = new ProgressDialog(ManageEnquiry.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        String url = null;
        Map<String, String> params = new HashMap<>();

        // Only the empty string matches here; "Today" and "TODAY" both select the follow-up
        // endpoint.
        if (searchKey.equalsIgnoreCase("")) {
            url = "https://www.tutorhub.example/api_v1/view_enquiry.php";
        } else if (searchKey.equalsIgnoreCase("today")) {
            url = "https://www.tutorhub.example/api_v1/tfollow_up.php";
        } else {
            url = "https://www.tutorhub.example/api_v1/search_enquiry.php";
            // Only the search endpoint gets a keyword; all three get the two ids added below.
            params.put("keyword", searchKey);
        }
        params.put("muid", managerId);
        params.put("coaching_id", gymId);

        JsonArrayRequest arrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                // This local list shadows the field, so each response builds its own adapter, and
                // whichever response arrives last is the one displayed.
                List<HistoryDetail> enquiries = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {

                    HistoryDetail enquiryDetail = new HistoryDetail();
                    try {
                        JSONObject singleEnquiry = jsonArray.getJSONObject(i);
                        // Any missing key makes getString throw, so that row is dropped while the
                        // loop moves on to the next one.
                        enquiryDetail.setId(singleEnquiry.getString("id"));
                        enquiryDetail.setLogBy(singleEnquiry.getString("log_by"));
                        enquiryDetail.setEnquiryNo(singleEnquiry.getString("enquiry_no"));
                        enquiryDetail.setName(singleEnquiry.getString("name"));
                        enquiryDetail.setNumber(singleEnquiry.getString("number"));
                        enquiryDetail.setAddress(singleEnquiry.getString("address"));
                        enquiryDetail.setEntry(singleEnquiry.getString("ientry"));
                        enquiryDetail.setInquiryType(singleEnquiry.getString("iinq_type"));
                        enquiryDetail.setCustomerType(singleEnquiry.getString("icust_type"));

                        // Date and time are joined with one space, so "D" and "T" become "D T".
                        enquiryDetail.setFollowUp(singleEnquiry.getString("ifollowup") + " " + singleEnquiry.getString("ifollowuptime"));
                        enquiryDetail.setDate(singleEnquiry.getString("date"));
                        enquiryDetail.setPackageName(singleEnquiry.getString("package"));
                        enquiryDetail.setLastInquiryThread(singleEnquiry.getString("last_inq_thread"));
                        enquiries.add(enquiryDetail);
                        // Dismissed and the list shown for every row, parsed or not, so the first
                        // row of any kind closes the dialog.
                        progressDialog.dismiss();
                        listLayout.setVisibility(View.VISIBLE);
                    } catch (JSONException je) {
                        je.printStackTrace();
                        progressDialog.dismiss();
                        listLayout.setVisibility(View.VISIBLE);
                    }
                }
                // Example: three rows, one lacking "package", give a list of two and, in full-list
                // mode, the text "Total: 2 Enquiry".
                if (enquiries.size() != 0) {
                    enquiryAdapter = new FollowUpAdapter(ManageEnquiry.this, enquiries, searchKey, ManageEnquiry.this);
                    enquiryList.setAdapter(enquiryAdapter);

                    // Any other key, keyword searches included, gets the follow-up wording; the
                    // snackbar is indefinite, so it stays until replaced or dismissed.
                    if (searchKey.equalsIgnoreCase("")) {
                        snackbar = Snackbar.make(rootLayout, "Total: " + enquiries.size() + " Enquiry", Snackbar.LENGTH_INDEFINITE);
                        snackbar.show();
                    } else {
                        snackbar = Snackbar.make(rootLayout, "Today Total: " + enquiries.size() + " Follow Up", Snackbar.LENGTH_INDEFINITE);
                        snackbar.show();
                    }
                } else {
                    // an empty result never reaches the loop above, so the dialog is closed here
                    progressDialog.dismiss();
                    listLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                listLayout.setVisibility(View.GONE);
                // For the unfiltered list, a failed request shows a load error instead of the
                // empty view.
                if (searchKey.equalsIgnoreCase("")) {
                    Snackbar.make(rootLayout, "Could not load enquiries", Snackbar.LENGTH_LONG).show();
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    // For follow-ups and searches, a failed request looks the same as an empty
                    // result.
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        },
                params);
        // Queued through the screen's shared queue rather than a newly created one.
        requestQueue.get().add(arrayRequest);
    }


    @Override
    public void onDeleteRequested(final String itemId, String itemName) {
        // Not cancelable, so only the two buttons close it, and only Yes deletes, using the id the
        // adapter reported.
        new AlertDialog.Builder(ManageEnquiry.this)
                .setTitle(R.string.confirm)
                .setMessage("2131886964" + " '" + itemName + "' ?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        deleteEnquiry(itemId);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    // No does nothing beyond the dialog closing itself.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setCancelable(false)
                .show();
    }


    @Override
    public void onBackPressed() {
        // super is not called, so the back key opens MainActivity without finishing this screen.
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtils.applyTheme(this, "");

        setContentView(R.layout.a_manage_enquiry);

        // Ids are read before the first loadEnquiries call below, because it sends managerId and
        // gymId; missing keys become empty strings.
        SharedPreferences sharedPreferences = getSharedPreferences("appSession", MODE_PRIVATE);
        userId = sharedPreferences.getString("uid", "");
        managerId = sharedPreferences.getString("muid", "");
        permission = sharedPreferences.getString("permission", "");
        sharedPreferences = getSharedPreferences("selectedGym", MODE_PRIVATE);
        gymId = sharedPreferences.getString("gymId", "");

        rootLayout = findViewById(R.id.mainll);
        searchInput = findViewById(R.id.etsearch);
        clearSearchButton = findViewById(R.id.iv_cross);
        // Starts hidden; afterTextChanged shows it once the box holds non-blank text.
        clearSearchButton.setVisibility(View.GONE);
        searchLayout = findViewById(R.id.rlsearch);

        listLayout = findViewById(R.id.llrv);
        emptyLayout = findViewById(R.id.llNoSearch);
        emptyLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);
        listLayout.setVisibility(View.VISIBLE);

        enquiryList = findViewById(R.id.rv_manageEnquiry);
        enquiryList.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        enquiryList.setLayoutManager(linearLayoutManager);

        // Any extras select follow-up mode, and the "type" value becomes both requestType and the
        // search key, so "today" loads the follow-up list.
        if (getIntent().getExtras() != null) {
            requestType = getIntent().getStringExtra("type");
            ActionBar actionBar = getSupportActionBar();
            Objects.requireNonNull(actionBar).setTitle(R.string.hdr_today_followup);
            loadEnquiries(requestType);
        } else {
            ActionBar actionBar = getSupportActionBar();
            Objects.requireNonNull(actionBar).setTitle(R.string.hdr_manage_enquiry);
            loadEnquiries("");
        }

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit reloads, so typing "ab" sends a search for "a" and then one for "ab";
                // whitespace-only text trims to empty and takes the else branch.
                searchKeyword = searchInput.getText().toString().trim();
                if (!searchKeyword.equals("")) {
                    loadEnquiries(searchKeyword);
                    clearSearchButton.setVisibility(View.VISIBLE);
                } else {
                    clearSearchButton.setVisibility(View.GONE);
                    // Emptying the box hides the list without sending a request.
                    listLayout.setVisibility(View.GONE);
                }
            }
        });

        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which hides this button and the list.
                searchInput.setText("");
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // In follow-up mode nothing is inflated, so the menu item fields stay null and the menu
        // cases below are never offered.
        if (requestType.equals("")) {
            menuInflater.inflate(R.menu.menu_search, menu);
            searchMenuItem = menu.findItem(R.id.menu_searchmember);
            cancelSearchMenuItem = menu.findItem(R.id.menu_cancleSearch);
            addMemberMenuItem = menu.findItem(R.id.menu_addMember);
            addEnquiryMenuItem = menu.findItem(R.id.menu_addEnq);

            searchMenuItem.setVisible(true);
            cancelSearchMenuItem.setVisible(false);
            addMemberMenuItem.setVisible(false);
            // On first inflation the add-enquiry item is shown without a permission check; the
            // cancel and home paths below check for "edit".
            addEnquiryMenuItem.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case R.id.menu_addEnq:
                Intent i = new Intent(getBaseContext(), AddEnquiry.class);
                startActivity(i);
                break;
            case R.id.menu_searchmember:
                ActionBar actionBar = getSupportActionBar();
                Objects.requireNonNull(actionBar).setTitle("Search Enquiry");
                // Enters search mode: swaps the menu items and hides the list until the user
                // types.
                searchMenuItem.setVisible(false);
                cancelSearchMenuItem.setVisible(true);
                addEnquiryMenuItem.setVisible(false);
                //Enable search field
                searchLayout.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.GONE);
                snackbar = Snackbar.make(rootLayout, "Search Enquiry", Snackbar.LENGTH_SHORT);
                snackbar.show();
                break;
            case R.id.menu_cancleSearch:
                // Clearing fires the text watcher first, which hides the list; loadEnquiries hides
                // it again, and the list is then made visible at once, before the reload responds.
                searchInput.setText("");
                ActionBar actionBar1 = getSupportActionBar();
                Objects.requireNonNull(actionBar1).setTitle("Manage Enquiry");
                searchMenuItem.setVisible(true);
                cancelSearchMenuItem.setVisible(false);
                if (permission.contains("edit")) {
                    addEnquiryMenuItem.setVisible(true);
                } else {
                    addEnquiryMenuItem.setVisible(false);
                }
                searchLayout.setVisibility(View.GONE);
                loadEnquiries("");
                listLayout.setVisibility(View.VISIBLE);
                break;
            case android.R.id.home:
                CharSequence title = Objects.requireNonNull(getSupportActionBar()).getTitle();
                // The title is the only search-mode flag: "Search Enquiry" makes home act like
                // cancel search, and any other title navigates up to the parent activity.
                if (Objects.requireNonNull(title).toString().equalsIgnoreCase("Search Enquiry")) {
                    searchInput.setText("");
                    getSupportActionBar().setTitle("Manage Enquiry");
                    searchMenuItem.setVisible(true);
                    cancelSearchMenuItem.setVisible(false);
                    if (permission.contains("edit")) {
                        addEnquiryMenuItem.setVisible(true);
                    } else {
                        addEnquiryMenuItem.setVisible(false);
                    }
                    searchLayout.setVisibility(View.GONE);
                    loadEnquiries("");
                    listLayout.setVisibility(View.VISIBLE);
                } else {
                    NavUtils.navigateUpFromSameTask(this);
                }
                break;
        }

        // Every item, handled or not, is reported as consumed.
        return true;
    }

}
