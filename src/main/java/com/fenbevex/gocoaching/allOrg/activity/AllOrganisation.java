/*
 * Shows a scrollable list of organisations fetched as JSON arrays from one backend endpoint, with
 * paged loading for the full list and a one-shot keyword search. onCreate starts
 * loadOrganisations("All"), which resets state, asks for page 1 or the search term, and builds a
 * new adapter whose load-more callback, after a 3-second delay, calls fetchPage with the next page
 * number; fetchPage then appends rows to the same list. Both methods share the organisations list,
 * pageNumber, loadState, currentSearch and the adapter field, and every request is tagged with the
 * activity so a new load or onDestroy can cancel it. Search text and menu items switch the screen
 * between the search bar and the list.
 */
package com.fenbevex.gocoaching.allOrg.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.library.Library;
import com.fenbevex.gocoaching.library.LibraryAdapter;
import com.fenbevex.gocoaching.library.PlanItem;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.student.activity.AddStudent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllOrganisation extends AppCompatActivity {
    RecyclerView recyclerView;
    List<Library> organisations;
    List<PlanItem> plans;
    LibraryAdapter organisationAdapter;
    MenuItem searchMemberItem, addMemberItem, addEnquiryItem;
    RelativeLayout searchLayout;
    EditText searchEditText;
    String searchText;
    ProgressDialog progressDialog;
    ImageView clearSearchIcon;
    MenuItem cancelSearchItem;
    /**
     * Empty when a page may be requested; set to a non-empty marker while a delayed or in-flight
     * page request is pending, and cleared only by a successful page response or a fresh
     * loadOrganisations.
     */
    String loadState = "";
    /**
     * Last page requested; loadOrganisations resets it to 1 and each load-more pre-increments it,
     * so the first scroll asks for page 2 and the next for page 3.
     */
    int pageNumber = 1;
    /**
     * "All", compared ignoring case, means the paged full list; any other value is a search term
     * and blocks load-more.
     */
    String currentSearch = "All";
    /**
     * Every request is tagged with this activity, so cancelAll(this) on this queue drops both
     * first-page and later-page requests.
     */
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);
    /**
     * Created on the thread that builds the activity, so the delayed load-more runnables run there
     * and can touch the adapter; loadOrganisations and onDestroy clear its pending posts.
     */
    Handler loadMoreHandler = new Handler();

    private void hideKeyboard() {
        // Hide the soft keyboard of the focused view, if any
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Fetches one later page of the full list and appends its rows to the current organisations
     * list and adapter, so loadOrganisations must already have built both.
     */
    private void fetchPage(int pageNum) {
        String Url = "https://www.backend.example/api_v1/list_org.php";
        Map<String, String> postParam = new HashMap<>();
        postParam.put("page", String.valueOf(pageNum));

        Request<JSONArray> jsonArrayRequest = new JsonArrayRequest(Url, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                // Clearing the marker re-enables onLoadMore even for an empty page, so a later
                // scroll asks for the following page number again.
                loadState = "";
                for (int i = 0; i < response.length(); i++) {

                    Library organisation = new Library();
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        // Each JSON key is stored through a setter with a different name (for
                        // example "id" goes to setMobile and "city" to setEmail), so any code
                        // reading these rows finds the value under the setter used here, not under
                        // the key's name.
                        organisation.setMobile(jsonObject.getString("id"));
                        organisation.setRating(jsonObject.getString("muid"));
                        organisation.setName(jsonObject.getString("name"));
                        organisation.setCity(jsonObject.getString("address"));
                        organisation.setState(jsonObject.getString("address2"));
                        organisation.setEmail(jsonObject.getString("city"));
                        organisation.setTiming(jsonObject.getString("state"));
                        organisation.setFax(jsonObject.getString("email"));
                        organisation.setPhone(jsonObject.getString("phone"));
                        organisation.setNote(jsonObject.getString("owner_contact"));
                        organisation.setWebsite(jsonObject.getString("country"));
                        organisation.setLogo(jsonObject.getString("logo"));
                        // A fresh list for each organisation, so rows never share a plan list even
                        // though both response handlers write to this one field.
                        plans = new ArrayList<>();
                        JSONArray planArry = jsonObject.getJSONArray("plan");

                        for (int j = 0; j < planArry.length(); j++) {
                            // getJSONObject sits outside the inner try, so a non-object plan entry
                            // jumps to the outer catch and leaves this organisation with no plans
                            // set; a missing key inside a plan skips only that plan.
                            JSONObject itemPlan = planArry.getJSONObject(j);
                            try {
                                PlanItem planItem = new PlanItem();
                                planItem.setDescription(itemPlan.getString("id"));
                                planItem.setName(itemPlan.getString("plan_name"));
                                planItem.setDuration(itemPlan.getString("type"));
                                planItem.setPrice(itemPlan.getString("price"));
                                planItem.setRemarks(itemPlan.getString("duo"));
                                planItem.setNotes(itemPlan.getString("description"));

                                plans.add(planItem);
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                        organisation.setPlans(plans);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Added even when parsing failed part-way, so a malformed row still appears
                    // with whatever fields were set before the error.
                    organisations.add(organisation);
                }

                organisationAdapter.notifyDataSetChanged();
                organisationAdapter.resetLoading();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any failure of a later page shows this info toast; loadState is not cleared
                // here, so no further page is requested until loadOrganisations runs again.
                AddStudent.showToast(AllOrganisation.this, "Loading data completed", "i");
            }
        }, postParam);
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                // 50000 * 10 = 500000 ms, about 8.3 minutes, allowed for each attempt.
                return 50000 * 10;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000 * 10;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                // Rethrowing ends the request at its first failure and runs the error listener, so
                // no retry is made whatever count is reported above.
                throw error;
            }
        });
        jsonArrayRequest.setTag(this);
        requestQueue.get().add(jsonArrayRequest);
    }


    /**
     * Starts a new list: "all" in any case asks for page 1, any other value is sent as a search
     * term with no page parameter, and the response replaces the adapter instead of appending to
     * it.
     */
    private void loadOrganisations(String search) {
        // Cancelling tagged requests and pending load-more posts first stops a stale page response
        // from appending to the list created below, since fetchPage's listener adds to whatever
        // the organisations field holds at that time.
        requestQueue.get().cancelAll(this);
        loadMoreHandler.removeCallbacksAndMessages(null);
        loadState = "";
        currentSearch = search;
        organisations = new ArrayList<>();
        pageNumber = 1;
        // The list stays hidden until at least one row arrives, and stays hidden if the result is
        // empty or the request fails.
        recyclerView.setVisibility(View.GONE);

        String Url = "https://www.backend.example/api_v1/list_org.php";
        Map<String, String> postParam = new HashMap<>();
        if (search.equalsIgnoreCase("all")) {
            postParam.put("page", String.valueOf(1));
        } else {
            postParam.put("search", search);
        }

        // A new dialog on each call; it is dismissed by the first parsed row, by an empty result
        // or by the error listener.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();

        Request<JSONArray> jsonArrayRequest = new JsonArrayRequest(Url, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                for (int i = 0; i < response.length(); i++) {

                    Library organisation = new Library();
                    recyclerView.setVisibility(View.VISIBLE);

                    try {
                        JSONObject jsonObject = response.getJSONObject(i);

                        organisation.setMobile(jsonObject.getString("id"));
                        organisation.setRating(jsonObject.getString("muid"));
                        organisation.setName(jsonObject.getString("name"));
                        organisation.setCity(jsonObject.getString("address"));
                        organisation.setState(jsonObject.getString("address2"));
                        organisation.setEmail(jsonObject.getString("city"));
                        organisation.setTiming(jsonObject.getString("state"));
                        organisation.setFax(jsonObject.getString("email"));
                        organisation.setPhone(jsonObject.getString("phone"));
                        organisation.setNote(jsonObject.getString("owner_contact"));
                        organisation.setWebsite(jsonObject.getString("country"));
                        organisation.setLogo(jsonObject.getString("logo"));
                        plans = new ArrayList<>();
                        JSONArray planArry = jsonObject.getJSONArray("plan");

                        for (int j = 0; j < planArry.length(); j++) {
                            JSONObject itemPlan = planArry.getJSONObject(j);

                            try {
                                PlanItem planItem = new PlanItem();
                                planItem.setDescription(itemPlan.getString("id"));
                                planItem.setName(itemPlan.getString("plan_name"));
                                planItem.setDuration(itemPlan.getString("type"));
                                planItem.setPrice(itemPlan.getString("price"));
                                planItem.setRemarks(itemPlan.getString("duo"));
                                planItem.setNotes(itemPlan.getString("description"));

                                plans.add(planItem);
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                        organisation.setPlans(plans);
                        // Runs once for every row; only the first call actually hides the dialog.
                        progressDialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                    organisations.add(organisation);
                }

                if (organisations.size() != 0) {
                    // A new adapter on each load, built on the list just filled; with an empty
                    // result any earlier adapter stays in the field and still receives the
                    // listener below.
                    organisationAdapter = new LibraryAdapter(getBaseContext(), organisations, recyclerView);
                    recyclerView.setAdapter(organisationAdapter);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    progressDialog.dismiss();
                }

                // No adapter exists yet when the first load returns nothing
                if (organisationAdapter != null) {
                    organisationAdapter.setOnLoadMoreListener(new LibraryAdapter.OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            // More pages are requested only when over 9 rows are shown, no page
                            // request is pending and the list is not a search result (a search
                            // returns all its matches at once). "one Time" is just a non-empty
                            // marker that blocks repeat calls until fetchPage's response clears it.
                            if (organisations.size() > 9 && loadState.equals("") && currentSearch.equalsIgnoreCase("all")) {
                                loadState = "one Time";
                                // The null entry is the progress row at the end; with 10 rows it
                                // sits at index 10 and the size becomes 11.
                                organisations.add(null);
                                organisationAdapter.notifyItemInserted(organisations.size() - 1);

                                // The 3000 ms delay keeps the progress row on screen before the
                                // next page is requested; the runnable is dropped if a new load or
                                // onDestroy comes first.
                                loadMoreHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        //remove progress item
                                        organisations.remove(organisations.size() - 1);
                                        // After the removal the size equals the removed index, so
                                        // with 11 entries index 10 is removed and position 10 is
                                        // reported.
                                        organisationAdapter.notifyItemRemoved(organisations.size());

                                        // Pre-increment, so pageNumber already holds the page
                                        // being requested and page 1 is never asked for twice.
                                        fetchPage(++pageNumber);
                                    }
                                }, 3000);
                            }
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the list stays hidden and the new organisations list stays empty,
                // with no new adapter built.
                progressDialog.dismiss();
                recyclerView.setVisibility(View.GONE);
            }
        }, postParam);
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000 * 10;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000 * 10;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        jsonArrayRequest.setTag(this);
        requestQueue.get().add(jsonArrayRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_all_organisation);

        recyclerView = findViewById(R.id.rv_allOrg);
        searchLayout = findViewById(R.id.rlsearch);
        searchLayout.setVisibility(View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Started before the search views are looked up; those views are used only by listeners
        // that fire later.
        loadOrganisations("All");

        searchEditText = findViewById(R.id.etsearch);
        clearSearchIcon = findViewById(R.id.iv_cross);
        clearSearchIcon.setVisibility(View.GONE);

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                // Only the keyboard's search action is consumed; any other action returns false so
                // default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    searchText = searchEditText.getText().toString().trim();
                    // A blank term reloads nothing here, because afterTextChanged already reloaded
                    // the full list when the text became blank.
                    if (!searchText.equals("")) {
                        loadOrganisations(searchText);
                        clearSearchIcon.setVisibility(View.VISIBLE);
                        hideKeyboard();
                    } else {
                        clearSearchIcon.setVisibility(View.GONE);
                    }
                    handled = true;
                }
                return handled;
            }
        });

        // customise search
        searchEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                // Trimmed, so whitespace-only text counts as empty and each such edit reloads the
                // full list; a non-empty edit only shows the clear icon and waits for the
                // keyboard's search action.
                searchText = searchEditText.getText().toString().trim();
                if (!searchText.equals("")) {
                    clearSearchIcon.setVisibility(View.VISIBLE);
                } else {
                    clearSearchIcon.setVisibility(View.GONE);
                    loadOrganisations("All");
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
        // end. customise search

        // cross search icon
        clearSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing a non-empty field fires afterTextChanged, which hides this icon and
                // reloads the full list.
                searchEditText.setText("");
            }
        });
        // end. cross search icon
    }

    @Override
    protected void onDestroy() {
        // Pending posts and requests are dropped before the activity is destroyed, so no callback
        // touches its views or list afterwards.
        loadMoreHandler.removeCallbacksAndMessages(null);
        requestQueue.get().cancelAll(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        searchMemberItem = menu.findItem(R.id.menu_searchmember);
        cancelSearchItem = menu.findItem(R.id.menu_cancleSearch);
        addMemberItem = menu.findItem(R.id.menu_addMember);
        addEnquiryItem = menu.findItem(R.id.menu_addEnq);
        // Only the search item starts visible; the other three items in this menu stay hidden on
        // this screen.
        searchMemberItem.setVisible(true);
        cancelSearchItem.setVisible(false);
        addEnquiryItem.setVisible(false);
        addMemberItem.setVisible(false);
        return true;
    }

    /**
     * Switches between search mode and list mode, and returns true for every item, including ids
     * not matched below.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_searchmember:
                searchMemberItem.setVisible(false);
                cancelSearchItem.setVisible(true);
                searchLayout.setVisibility(View.VISIBLE);
                // The list is hidden while searching and reappears when a search response brings
                // at least one row.
                recyclerView.setVisibility(View.GONE);
                break;
            case R.id.menu_cancleSearch:
                searchMemberItem.setVisible(true);
                cancelSearchItem.setVisible(false);
                searchLayout.setVisibility(View.GONE);
                // If the field held text, this fires afterTextChanged, which reloads the full list
                // and hides the list view; the next line shows it again before that response
                // arrives.
                searchEditText.setText("");
                recyclerView.setVisibility(View.VISIBLE);
                break;
        }
        return true;
    }
}
