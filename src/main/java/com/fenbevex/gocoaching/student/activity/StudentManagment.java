/*
 * Runs the student list screen. It first posts the session's muid and coaching_id to a dashboard
 * endpoint, turns the reply into nine count tiles, and then fetches the student list for the
 * current type, batch (planId) and sort order. Header tiles, the debounced search box, the sort
 * sheet, the batch sheet and the due-range sheet all feed back into loadMemberList or
 * loadDashboard with those same three values. Row actions open confirm dialogs that post block,
 * unblock, delete or addon-delete requests, and a success reloads the dashboard, which then
 * reloads the list. Shared state lives in fields and in the "appSession" preferences, whose
 * "sType", "plan_id", "splan_name" and "position" keys carry type, batch filter and header scroll
 * position between calls and launches.
 */
package com.fenbevex.gocoaching.student.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.android.volley.toolbox.StringRequest;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.batchlist.BatchAdapter;
import com.fenbevex.gocoaching.batchlist.BatchItem;
import com.fenbevex.gocoaching.callback.DataChangeListener;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.memberheader.MemberHeaderAdapter;
import com.fenbevex.gocoaching.memberheader.MemberHeaderItem;
import com.fenbevex.gocoaching.invoice2.Invoice;
import com.fenbevex.gocoaching.invoice2.InvoiceDeleteAdapter;
import com.fenbevex.gocoaching.invoice.MemberAdapter;
import com.fenbevex.gocoaching.invoice.MemberData;
import com.fenbevex.gocoaching.invoice.StudentBatch;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;
import com.fenbevex.gocoaching.helper.ImagePicker;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.LinearLayoutPagerManager;
import com.fenbevex.gocoaching.helper.ThemeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapters built here take this activity as their listener. Row menus come back through
 * onMemberAction, tile taps through onHeaderSelected, invoice ticks through
 * onInvoiceChecked/onInvoiceUnchecked, and batch rows through onBatchAction. onDataChanged reloads
 * the current list.
 */
public class StudentManagment extends AppCompatActivity implements MemberAdapter.MemberActionListener, MemberHeaderAdapter.OnItemSelectListener,
        DataChangeListener, InvoiceDeleteAdapter.InvoiceListener, BatchAdapter.BatchActionListener {
    /**
     * userId, memberUid and gymId are read once in onCreate from the "uid", "muid" and
     * "selectedGym"/"gymId" preferences, and most requests send them as log_by, muid and
     * coaching_id. memberType is the current list key, such as "total" or "expired13", and is kept
     * in preferences as "sType". extraPermission is the eleventh "~" field of the stored
     * permission string.
     */
    String userId, permissions, memberType, extraPermission, memberUid, gymId;
    SharedPreferences loginSession;
    /**
     * sortOrder is "" when no sort is chosen; otherwise it is one of the six labels set in
     * showSortSheet, such as "Name Asc". planId is "" when no batch filter applies, and every
     * request builder checks for "" before adding plan_id.
     */
    String filterType, sortOrder = "", planId = "";
    RecyclerView headerRecycler, memberRecycler;
    LinearLayout headerLayout, noSearchLayout, resultsLayout, sortFilterLayout;
    RelativeLayout filterLayout, mainLayout, planFilterLayout, searchLayout;
    MenuItem cancelSearchItem, searchItem, filterDueItem;
    MenuItem addMemberItem, addEnquiryItem;
    ImageView fabMain, fabExpired, fabLive, fabTotal, nextIcon, previousIcon;
    /**
     * Built during field initialisation with this activity; onActivityResult hands it every result
     * so it can process image crop results.
     */
    ImagePicker resultHelper = new ImagePicker(this);
    ProgressBar headerProgress, memberProgress, searchProgress, printProgress;
    TextView notFoundText, planNameText;
    SwipeRefreshLayout swipeRefresh;
    /**
     * searchQuery holds the text of the last search that survived the 800 ms debounce. searchKey
     * is set back to "" by loadDashboard and loadMembers.
     */
    String searchQuery = "", searchKey = "";
    com.fenbevex.gocoaching.invoice.BatchAdapter printAdapter;
    MemberHeaderAdapter statsAdapter;
    /**
     * Rebuilt from scratch on each successful dashboard reply, so the tiles always reflect the
     * latest counts.
     */
    List<MemberHeaderItem> statList;
    /**
     * Decides whether a tap on the main fab runs expandFab or collapseFab; those two methods are
     * its only writers.
     */
    boolean fabExpanded;
    /**
     * Reassigned for every member parsed in loadMembers, so each MemberData gets its own batch
     * list rather than sharing one.
     */
    List<StudentBatch> paymentList;
    /**
     * loadMemberList puts a new empty list here at the start of each load; loadMembers appends
     * parsed members to whatever list is current.
     */
    List<MemberData> memberList;
    MemberAdapter memberAdapter;
    LinearLayoutPagerManager pagerManager;
    EditText searchInput;
    ImageView clearSearchIcon, reloadIcon, closeFilterIcon;
    ProgressDialog progressDialog;
    /**
     * Set back to 1 by loadDashboard so that paging starts over after a full reload.
     */
    int pageNumber = 1;
    /**
     * A comma-joined list of invoice numbers with a trailing comma, for example "101,102,", posted
     * as delete_invoice. It is rebuilt from selectedInvoices by updateDeleteIds after each change.
     */
    String invoicesToDelete = "";
    InvoiceDeleteAdapter invoiceAdapter;
    /**
     * Holds the invoice numbers that are ticked for deletion. deleteMember refills it from the
     * server reply, and the invoice check callbacks add or remove entries while the delete sheet
     * is open.
     */
    private List<String> selectedInvoices;
    List<Invoice> invoiceList;
    /**
     * bottomSheet is reused for the batch, invoice-delete, plan and sort sheets. Each show method
     * replaces it, and every close handler dismisses whatever sheet the field holds at click time.
     * filterSheet is used only by the due-range sheet.
     */
    BottomSheetDialog bottomSheet, filterSheet;
    RecyclerView printRecycler;
    com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar rangeSeekBar;
    TextView minText, maxText;
    String minValue, maxValue;
    /**
     * minDue starts at 2000000 and maxDue at 0, so the first non-zero due narrows both. For
     * example, dues of 750 then 300 give minDue 300 and maxDue 750. onOptionsItemSelected reads
     * minDue still being 2000000 as "no due seen" and skips the range sheet. In the code here,
     * only loadMembers updates these two values.
     */
    double minDue = 2000000, maxDue = 0;
    /**
     * loadBatches rebuilds batchList for each plan sheet and gives subjectList a new list per
     * batch, so every BatchItem keeps its own subjects.
     */
    List<BatchItem> batchList, subjectList;
    BatchAdapter batchAdapter;

    /**
     * Posts a block request for one member and waits for a JSON reply whose "error" string is
     * "false" on success. On success it toasts the server's "msg", reloads the dashboard (which
     * reloads the list) and restores the header position. An error reply shows "error_msg" in a
     * snackbar over mainLayout. A network failure only closes the dialog and toasts.
     */
    private void blockMember(String memberId) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Blocking...");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.tutorportal.example/api_v1/update_member.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        // If a key this handler reads is missing from the reply, getString throws
                        // JSONException, and the catch below turns that into a generic toast.
                        JSONObject jsonObject = new JsonHolder(response).parseJson();
                        try {
                            if (jsonObject.getString("error").equals("false")) {
                                AddStudent.showToast(StudentManagment.this,jsonObject.getString("msg"), "s");
                                // loadDashboard runs before restoreScrollPosition, so the header
                                // is scrolled while the new dashboard request is still in flight.
                                loadDashboard(memberType, planId);
                                restoreScrollPosition();
                            } else {
                                String msg = jsonObject.getString("error_msg");
                                Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                            AddStudent.showToast(StudentManagment.this, "Something Went Wrong", "e");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AddStudent.showToast(StudentManagment.this, "Something Went Wrong", "e");
            }
        }) {

            // Volley asks for these params when it builds the request body, so userId, memberUid
            // and gymId are read at send time, not when the request object is created.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("log_by", userId);
                params.put("block", memberId);
                params.put("muid", memberUid);
                params.put("coaching_id", gymId);
                return params;
            }
        };
        // Every request in this screen goes through the queue returned by requestQueue.get().
        requestQueue.get().add(stringRequest);
    }

    /**
     * Follows the same flow as blockMember but sends a "delete" param to a separate addon
     * endpoint. When the reply cannot be parsed, it still toasts "Delete failed" and reloads the
     * dashboard, so the list shows whatever the server actually did.
     */
    private void deleteAddon(String memberId) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Deleting...");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.tutorportal.example/api_v1/delete_addon.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JSONObject jsonObject = new JsonHolder(response).parseJson();
                        try {
                            if (jsonObject.getString("error").equals("false")) {
                                AddStudent.showToast(StudentManagment.this,jsonObject.getString("msg"), "s");
                                loadDashboard(memberType, planId);
                                restoreScrollPosition();
                            } else {
                                String msg = jsonObject.getString("error_msg");
                                Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                            AddStudent.showToast(StudentManagment.this, "Delete failed", "e");
                            loadDashboard(memberType, planId);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AddStudent.showToast(StudentManagment.this, "Something Went Wrong", "e");
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("log_by", userId);
                params.put("delete", memberId);
                params.put("muid", memberUid);
                params.put("coaching_id", gymId);
                return params;
            }
        };
        requestQueue.get().add(stringRequest);
    }

    /**
     * Sends the delete through the helper JsonArrayRequest with a prebuilt params map, and expects
     * an array of invoices still linked to the member. Each element becomes an Invoice, and its
     * invoice_no goes into selectedInvoices. If the first collected number is not blank, the
     * invoice-delete sheet opens so the user can pick invoices to remove. Otherwise the delete
     * counts as complete, and the screen reloads and confirms.
     */
    private void deleteMember(String memberId) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Deleting...");
        progressDialog.show();
        // Both lists are reset before the request, so invoices from an earlier delete never show
        // up in this member's sheet.
        invoiceList = new ArrayList<>();
        selectedInvoices = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put("muid", memberUid);
        params.put("coaching_id", gymId);
        params.put("delete", memberId);
        params.put("log_by", userId);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://www.tutorportal.example/api_v1/update_member.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        progressDialog.dismiss();
                        for (int i = 0; i < response.length(); i++) {
                            Invoice invoice = new Invoice();
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                // If a key is missing, the setters after it are skipped, but the
                                // partly filled Invoice is still added below. selectedInvoices
                                // gains an entry only when every earlier key was read.
                                invoice.setId(jsonObject.getString("id"));
                                invoice.setInvoiceNo(jsonObject.getString("invoice_no"));
                                invoice.setDate(jsonObject.getString("entry_date"));
                                invoice.setPaidAmount(jsonObject.getString("paid_amount"));
                                invoice.setStatus(jsonObject.getString("program_name"));
                                selectedInvoices.add(jsonObject.getString("invoice_no"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            invoiceList.add(invoice);
                        }
                        // For example, a reply of [] or a first invoice_no of "  " takes the else
                        // branch. A first invoice_no of "INV12" opens the sheet with all listed
                        // invoices.
                        if (!selectedInvoices.isEmpty() && !selectedInvoices.get(0).trim().equalsIgnoreCase("")) {
                            showInvoiceDelete(invoiceList);
                        } else {
                            loadDashboard(memberType, planId);
                            restoreScrollPosition();
                            AddStudent.showToast(StudentManagment.this,"Member Deleted Successfully.", "s");
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AddStudent.showToast(StudentManagment.this,"Something Went Wrong", "e");
            }
        }, params);
        requestQueue.get().add(jsonArrayRequest);
    }


    /**
     * Posts invoicesToDelete as delete_invoice. It is reached only from the invoice sheet's OK
     * button once that string contains a digit. On success it restores the header position,
     * reloads the dashboard and toasts the server's "msg"; an error reply is shown as a toast, not
     * a snackbar.
     */
    private void deleteInvoices() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Deleting Invoices...");
        progressDialog.show();
        // invoiceList is cleared as the request starts; the sheet that displayed it has already
        // been dismissed by the caller.
        invoiceList = new ArrayList<>();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.tutorportal.example/api_v1/update_member.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JSONObject jsonObject = new JsonHolder(response).parseJson();
                        try {
                            if (jsonObject.getString("error").equals("false")) {
                                restoreScrollPosition();
                                loadDashboard(memberType, planId);
                                AddStudent.showToast(StudentManagment.this,jsonObject.getString("msg"), "s");
                            } else {
                                String msg = jsonObject.getString("error_msg");
                                AddStudent.showToast(StudentManagment.this,msg, "e");
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AddStudent.showToast(StudentManagment.this,"Something Went Wrong", "e");
            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("log_by", userId);
                params.put("delete_invoice", invoicesToDelete);
                params.put("muid", memberUid);
                params.put("coaching_id", gymId);
                return params;
            }
        };
        requestQueue.get().add(stringRequest);
    }

    /**
     * Mirrors blockMember and sends an "unblock" param with the same session ids to the same
     * endpoint.
     */
    private void unblockMember(String memberId) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Unblocking...");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.tutorportal.example/api_v1/update_member.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JSONObject jsonObject = new JsonHolder(response).parseJson();
                        try {
                            if (jsonObject.getString("error").equals("false")) {
                                AddStudent.showToast(StudentManagment.this,jsonObject.getString("msg"), "s");
                                loadDashboard(memberType, planId);
                                restoreScrollPosition();
                            } else {
                                String msg = jsonObject.getString("error_msg");
                                Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                            AddStudent.showToast(StudentManagment.this, "Something Went Wrong", "e");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AddStudent.showToast(StudentManagment.this, "Something Went Wrong", "e");
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("log_by", userId);
                params.put("unblock", memberId);
                params.put("muid", memberUid);
                params.put("coaching_id", gymId);
                return params;
            }
        };
        requestQueue.get().add(stringRequest);
    }

    /**
     * Shows the batches already attached to the member by the list parser, so no request is made.
     * The progress bar and the no-invoice text are hidden at once. The title reads getGymName and
     * getMemberEmail, which loadMembers fills from member_name and mem_id. The sheet is stored in
     * bottomSheet, replacing any earlier one.
     */
    @SuppressLint("SetTextI18n")
    private void showBatchSheet(MemberData member) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.bottomsheet_print, null);
        TextView printTitle = dialogView.findViewById(R.id.tv_title);
        TextView noInvoiceText = dialogView.findViewById(R.id.tv_noinv);
        noInvoiceText.setVisibility(View.GONE);
        printTitle.setText("Batches of " + member.getGymName() + "/" + member.getMemberEmail());
        printRecycler = dialogView.findViewById(R.id.rv_printMember);
        printProgress = dialogView.findViewById(R.id.pbar);
        printProgress.setVisibility(View.GONE);
        printRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        printRecycler.setLayoutManager(manager);

        // The print adapter is built over member.getBatches(), which is the list parsed from that
        // member's "allBatch" array.
        setPrintAdapter(printRecycler, member);
        bottomSheet = new BottomSheetDialog(this);
        bottomSheet.setContentView(dialogView);
        bottomSheet.show();
    }

    /**
     * Builds a range slider whose bounds are the smallest and largest non-zero dues seen while
     * parsing the list. The menu only opens it after at least one due has moved minDue off its
     * start value. OK reloads the list with the "range" key, which loadMemberList sends as
     * due_amount on page 1.
     */
    private void showDueFilter() {
        View dialogView = getLayoutInflater().inflate(R.layout.btm_due_filter, null);
        rangeSeekBar = (com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar) dialogView.findViewById(R.id.rangeSeekbar5);
        minText = dialogView.findViewById(R.id.textMin5);
        maxText = dialogView.findViewById(R.id.textMax5);
        Button cancelBt = dialogView.findViewById(R.id.button_cancel);
        Button okBt = dialogView.findViewById(R.id.submit);

        // The cast truncates toward zero, so a minDue of 499.75 becomes a bound of 499.
        final int intMinDue = (int) minDue;
        final int intMaxDue = (int) maxDue;

        rangeSeekBar.setMinValue(intMinDue);
        rangeSeekBar.setMaxValue(intMaxDue);

        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterSheet.dismiss();
            }
        });
        // The listener keeps minValue and maxValue as strings of the current thumb positions and
        // mirrors them into the two labels with a rupee sign, for example "₹300" and "₹750".
        rangeSeekBar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                StudentManagment.this.minValue = String.valueOf(minValue);
                StudentManagment.this.maxValue = String.valueOf(maxValue);
                minText.setText("₹" + StudentManagment.this.minValue);
                maxText.setText("₹" + StudentManagment.this.maxValue);
            }
        });
        // The right thumb starts at the top bound, so the first range offered spans every recorded
        // due.
        rangeSeekBar.setMaxStartValue(intMaxDue);
        rangeSeekBar.apply();
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check compares the label texts, so a range whose thumbs show the same value,
                // such as "₹500" and "₹500", is rejected before any request is made.
                if (minText.getText().toString().equals(maxText.getText().toString())) {
                    AddStudent.showToast(StudentManagment.this,"Please Enter a valid range", "e");
                } else {
                    loadMemberList("range", planId);
                    filterSheet.dismiss();
                }
            }
        });
        filterSheet = new BottomSheetDialog(this);
        filterSheet.setContentView(dialogView);
        // The sheet cannot be dismissed with back or an outside tap; only Cancel or a valid OK
        // closes it.
        filterSheet.setCancelable(false);
        filterSheet.show();
    }

    /**
     * Moves the three small fabs back to translationY 0 and restores the filter icon. It is also
     * called after each small fab's choice, so picking an option always folds the menu.
     */
    private void collapseFab() {
        fabExpanded = false;
        fabMain.setImageResource(R.drawable.ic_filter_list);
        fabExpired.animate().translationY(0);
        fabLive.animate().translationY(0);
        fabTotal.animate().translationY(0);
    }


    /**
     * Rebuilds the whole string from the current list on every call, and both actions append
     * entries the same way, so the result depends only on the list. For example, ["101","102"]
     * gives "101,102," and an empty list gives "".
     */
    private void updateDeleteIds(List<String> invoices, String action) {
        invoicesToDelete = "";
        for (String inv : invoices) {
            if (action.equals("add")) {
                invoicesToDelete = invoicesToDelete + inv + ",";
            } else if (action.equals("remove")) {
                invoicesToDelete = invoicesToDelete + inv + ",";
            }
        }
    }


    /**
     * Builds the same request as loadMemberList but uses the caller's page number for the paged
     * types, and appends parsed members to memberList instead of replacing it. Each reply element
     * yields one MemberData with its own batch list, and the dues it sees widen the minDue/maxDue
     * range used by the due filter.
     */
    final void loadMembers(final String loadFor, int loadPage, String planId) {
        Map<String, String> params = new HashMap<>();
        params.put("muid", memberUid);
        params.put("coaching_id", gymId);
        // plan_id is sent only when a batch filter is active; an empty planId leaves the key out.
        if (!planId.equals("")) {
            params.put("plan_id", planId);
        }
        // The sort field name depends on the list key. For vip, block, today_joining,
        // month_joining and total, the names are start_date and mem_id; for other keys they are
        // start_datee and member_id. For example, "DOJ Desc" on "live" sends fieldName start_datee
        // with sorting desc, while on "vip" it sends start_date.
        if (!sortOrder.equals("")) {
            String fieldName = "", fieldValue = "";
            boolean isNewRef = false;
            if (loadFor.equalsIgnoreCase("vip") || loadFor.equalsIgnoreCase("block") || loadFor.equalsIgnoreCase("today_joining") || loadFor.equalsIgnoreCase("month_joining") ||
                    loadFor.equalsIgnoreCase("total")) {
                isNewRef = true;
            }
            // A sortOrder outside the six labels leaves both values as "", and they are still
            // posted.
            switch (sortOrder) {
                case "Name Desc":
                    fieldName = "member_name";
                    fieldValue = "desc";
                    break;
                case "Name Asc":
                    fieldName = "member_name";
                    fieldValue = "asc";
                    break;
                case "DOJ Desc":
                    fieldName = isNewRef ? "start_date" : "start_datee";
                    fieldValue = "desc";
                    break;
                case "DOJ Asc":
                    fieldName = isNewRef ? "start_date" : "start_datee";
                    fieldValue = "asc";
                    break;
                case "ID Desc":
                    fieldName = isNewRef ? "mem_id" : "member_id";
                    fieldValue = "desc";
                    break;
                case "ID Asc":
                    fieldName = isNewRef ? "mem_id" : "member_id";
                    fieldValue = "asc";
                    break;
            }
            params.put("fieldName", fieldName);
            params.put("sorting", fieldValue);
        }

        // Maps the screen's list key to the server's type. expired13 becomes expired1_3. range and
        // dueamount both become due_amount, but range always asks for page 1. birthday and anni
        // send no page. Any other string, including search text, is sent as keyword with no type.
        if (loadFor.equalsIgnoreCase("demo")) {
            params.put("page", String.valueOf(loadPage));
            params.put("type", "demo");
        } else if (loadFor.equalsIgnoreCase("live")) {
            params.put("page", String.valueOf(loadPage));
            params.put("type", "live");
        } else if (loadFor.equalsIgnoreCase("expired")) {
            params.put("page", String.valueOf(loadPage));
            params.put("type", "expired");
        } else if (loadFor.equalsIgnoreCase("total")) {
            params.put("page", String.valueOf(loadPage));
            params.put("type", "total");
        } else if (loadFor.equalsIgnoreCase("today_joining")) {
            params.put("page", String.valueOf(loadPage));
            params.put("type", "today_joining");
        } else if (loadFor.equalsIgnoreCase("vip")) {
            params.put("page", String.valueOf(loadPage));
            params.put("type", "vip");
        } else if (loadFor.equalsIgnoreCase("month_joining")) {
            params.put("page", String.valueOf(loadPage));
            params.put("type", "month_joining");
        } else if (loadFor.equalsIgnoreCase("expired13")) {
            params.put("page", String.valueOf(loadPage));
            params.put("type", "expired1_3");
        } else if (loadFor.equalsIgnoreCase("range")) {
            params.put("page", String.valueOf(1));
            params.put("type", "due_amount");
        } else if (loadFor.equalsIgnoreCase("dueamount")) {
            params.put("page", String.valueOf(loadPage));
            params.put("type", "due_amount");
        } else if (loadFor.equalsIgnoreCase("birthday")) {
            params.put("type", "birthday");
        } else if (loadFor.equalsIgnoreCase("anni")) {
            params.put("type", "anniversary");
        } else if (loadFor.equalsIgnoreCase("block")) {
            params.put("page", String.valueOf(loadPage));
            params.put("type", "block");
        } else {
            params.put("keyword", loadFor);
        }
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://www.tutorportal.example/api_v1/view_member.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        searchKey = "";
                        for (int i = 0; i < response.length(); i++) {
                            // These visibility changes sit inside the loop, so an empty reply
                            // leaves the progress bar and results layout exactly as they were.
                            memberProgress.setVisibility(View.GONE);
                            resultsLayout.setVisibility(View.VISIBLE);
                            MemberData member = new MemberData();
                            JSONObject jsonObject;
                            try {
                                 jsonObject = response.getJSONObject(i);
                                    // Each JSON key is copied into the setter paired with it here,
                                    // and readers of MemberData depend on this exact pairing. For
                                    // example, member_name goes to setGymName and mem_id to
                                    // setMemberEmail, and showBatchSheet reads those two back for
                                    // its title.
                                    member.setMemberName(jsonObject.getString("mem_autoid"));
                                    member.setTotalFee(jsonObject.getString("id1"));
                                    member.setPaidFee(jsonObject.getString("id2"));
                                    member.setDueFee(jsonObject.getString("id3"));
                                    member.setMobile(jsonObject.getString("image"));
                                    member.setGymName(jsonObject.getString("member_name"));
                                    member.setJoiningDate(jsonObject.getString("member_address"));
                                    member.setCity(jsonObject.getString("dob"));
                                    member.setGender(jsonObject.getString("gender"));
                                    member.setState(jsonObject.getString("home_phone"));
                                    member.setCoachingId(jsonObject.getString("cell_phone"));
                                    member.setPincode(jsonObject.getString("gmail"));
                                    member.setCountry(jsonObject.getString("marriage_anniversary"));
                                    member.setExperience(jsonObject.getString("uid"));
                                    member.setStatus(jsonObject.getString("comp_name"));
                                    member.setIdProof(jsonObject.getString("comp_gst"));
                                    member.setMemberEmail(jsonObject.getString("mem_id"));
                                    member.setFatherName(jsonObject.getString("program_name"));
                                    member.setRegistrationNo(jsonObject.getString("start_date"));
                                    member.setMaritalStatus(jsonObject.getString("course"));
                                    member.setRemarks(jsonObject.getString("sub_course"));
                                    member.setStudentId(jsonObject.getString("total_due"));
                                    member.setMotherName(jsonObject.getString("total_amount"));
                                    member.setAadhaar(jsonObject.getString("total_paid"));
                                    member.setAddress(jsonObject.getString("vip"));
                                    // "trash" is optional in the reply, so it is read only when
                                    // present; every other key here is required, and a missing one
                                    // ends this member's parsing.
                                    if (jsonObject.has("trash")) {
                                        member.setSeatNo(jsonObject.getString("trash"));
                                    }
                                    // The string values "null" and "0" are skipped, so members
                                    // with no due do not pull minDue down to zero. For example,
                                    // dues "0", "750" and "300" give a range of 300 to 750.
                                    if (jsonObject.getString("total_due") != null && !jsonObject.getString("total_due").equals("null") && !jsonObject.getString("total_due").equals("0")) {
                                        double due = Double.parseDouble(jsonObject.getString("total_due"));
                                        if (due < minDue) minDue = due;
                                        if (due > maxDue) maxDue = due;
                                    }
                                    // A new list per member keeps one member's batches from
                                    // leaking into the next.
                                    paymentList = new ArrayList<>();
                                    JSONArray invoiceArray = jsonObject.getJSONArray("allBatch");
                                    for (int j = 0; j < invoiceArray.length(); j++) {
                                        // This getJSONObject sits outside the inner try, so a bad
                                        // element here goes to the outer catch. That abandons the
                                        // rest of the member, and setBatches is skipped for it.
                                        JSONObject invoiceObject = invoiceArray.getJSONObject(j);
                                        try {
                                            StudentBatch payment = new StudentBatch();
                                            payment.setLegacyFlag(invoiceObject.getString("id"));
                                            payment.setBillDate(invoiceObject.getString("entry_date"));
                                            payment.setInvoiceNo(invoiceObject.getString("invoice_no"));
                                            payment.setMemberCode(invoiceObject.getString("plan_type"));
                                            payment.setCoachingId(invoiceObject.getString("plan_id"));
                                            payment.setRemarks(invoiceObject.getString("subj_id"));
                                            payment.setValidUntil(invoiceObject.getString("payment_method"));
                                            payment.setMemberAddress(invoiceObject.getString("cheque_no"));
                                            payment.setMemberName(invoiceObject.getString("bank_name"));
                                            payment.setMemberEmail(invoiceObject.getString("cheque_date"));
                                            payment.setMemberId(invoiceObject.getString("card_no"));
                                            payment.setMemberPhone(invoiceObject.getString("card_transaction_detail"));
                                            payment.setEndDate(invoiceObject.getString("online_payment_method"));
                                            payment.setTeacherId(invoiceObject.getString("transaction_detail"));
                                            payment.setReceiptDate(invoiceObject.getString("subtotal"));
                                            payment.setPlanAmount(invoiceObject.getString("amount"));
                                            payment.setPaidAmount(invoiceObject.getString("paid_amount"));
                                            payment.setTeacherName(invoiceObject.getString("tax_id"));
                                            payment.setBaseAmount(invoiceObject.getString("tax_amount"));
                                            payment.setDiscountAmount(invoiceObject.getString("discount"));
                                            payment.setStartDate(invoiceObject.getString("discount_type"));
                                            payment.setLegacyNote(invoiceObject.getString("discount_amount"));
                                            payment.setLegacyCode(invoiceObject.getString("surcharge"));
                                            payment.setLegacyCount(invoiceObject.getString("surcharge_persent"));
                                            payment.setExtraAmount(invoiceObject.getString("enrollment_fee"));
                                            payment.setDueAmount(invoiceObject.getString("due_amount"));
                                            payment.setPaymentDate(invoiceObject.getString("start_datee"));
                                            payment.setExpiryDate(invoiceObject.getString("expiry_date"));
                                            payment.setBatchName(invoiceObject.getString("program_name"));
                                            payment.setCourseName(invoiceObject.getString("course"));
                                            payment.setSubcourseName(invoiceObject.getString("sub_course"));
                                            payment.setBatchType(invoiceObject.getString("batchDet"));
                                            paymentList.add(payment);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Attaches the member's batches, which showBatchSheet later
                                    // hands to the print adapter.
                                    member.setBatches(paymentList);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The member is added even after a parse failure, carrying whatever
                            // fields were set before the exception.
                            memberList.add(member);
                        }
                        memberAdapter.notifyDataSetChanged();
                        memberAdapter.resetLoadFlag();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only shows a toast; memberList and the progress views are left
                // as they were.
                AddStudent.showToast(StudentManagment.this, "Loading Data Complete", "i");
            }
        }, params);
        // Volley's timeout is given in milliseconds, so each attempt may wait 500000 ms. retry
        // rethrows the error, so Volley gives up after the first failure instead of retrying; the
        // reported retry count does not change that.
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
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        requestQueue.get().add(jsonArrayRequest);
    }

    /**
     * Lists the member's remaining invoices with every entry in selectedInvoices passed to the
     * adapter, and invoicesToDelete is built from all of them before the sheet appears. Close
     * keeps the invoices and reports the member deleted. OK deletes the invoices still ticked, but
     * only once at least one is chosen. The sheet blocks back and outside taps, so one of these
     * two buttons must be used.
     */
    private void showInvoiceDelete(final List<Invoice> invoices) {
        View bottomView = getLayoutInflater().inflate(R.layout.bottomsheet_invdelete, null);
        RecyclerView invoiceRecycler = bottomView.findViewById(R.id.rv_allinvoice);
        ProgressBar pBar = bottomView.findViewById(R.id.pbar);
        pBar.setVisibility(View.GONE);
        invoiceRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        invoiceRecycler.setLayoutManager(manager);
        View closeBt = bottomView.findViewById(R.id.btn_cancle);
        View okBt = bottomView.findViewById(R.id.btn_ok);
        // This runs before the adapter exists so that OK works even if the user never touches a
        // checkbox.
        updateDeleteIds(selectedInvoices , "add");
        invoiceAdapter = new InvoiceDeleteAdapter(this, invoices, this ,selectedInvoices);
        invoiceRecycler.setAdapter(invoiceAdapter);
        closeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheet.dismiss();
                loadDashboard(memberType, planId);
                restoreScrollPosition();
                AddStudent.showToast(StudentManagment.this,"Member Deleted Successfully.", "s");
            }
        });
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pattern matches any string containing a digit. For example, "101," passes,
                // while "" (everything unticked) shows the error toast and keeps the sheet open.
                if (invoicesToDelete.matches(".*\\d+.*")) {
                    bottomSheet.dismiss();
                    deleteInvoices();
                }else
                {
                    AddStudent.showToast(StudentManagment.this,"Please select an invoice to delete", "e");
                }
            }
        });
        // The handlers above read bottomSheet when they are clicked, so they dismiss this sheet as
        // long as no other sheet has replaced the field in the meantime.
        bottomSheet = new BottomSheetDialog(this);
        bottomSheet.setContentView(bottomView);
        bottomSheet.show();
        // These are set after show(), which still takes effect and makes the buttons the only way
        // out.
        bottomSheet.setCancelable(false);
        bottomSheet.setCanceledOnTouchOutside(false);
    }

    /**
     * Opens a batch picker filled by loadBatches. OK does not ask the adapter for the choice; it
     * reads "plan_id" and "splan_name" from appSession, and an empty plan_id means nothing was
     * picked. The bottom Close button removes the stored plan_id, clears planId, hides the filter
     * chip and reloads. The X icon only dismisses the sheet.
     */
    private void showPlanFilter() {
        View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bottomsheet_plans, null);
        TextView noPlanFound = view.findViewById(R.id.tv_noplan);
        noPlanFound.setVisibility(View.GONE);
        ProgressBar pBar = view.findViewById(R.id.pbar);
        pBar.setVisibility(View.GONE);
        ImageView closeIcon = view.findViewById(R.id.iv_close);

        RecyclerView planRecycler = view.findViewById(R.id.rv_plans);
        planRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        planRecycler.setLayoutManager(manager);

        View btnOk = view.findViewById(R.id.button_ok);
        View btnClose = view.findViewById(R.id.button_close);
        loadBatches(planRecycler, pBar, noPlanFound);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheet.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                SharedPreferences sharedPreferences = getSharedPreferences("appSession", MODE_PRIVATE);
                planId = sharedPreferences.getString("plan_id", "");
                String plan_name = sharedPreferences.getString("splan_name", "");
                if (planId.equals("")) {
                    AddStudent.showToast(StudentManagment.this,"Please select a Batch", "e");
                } else {
                    bottomSheet.dismiss();
                    loadDashboard(memberType, planId);
                    planFilterLayout.setVisibility(View.VISIBLE);
                    // When a sort is also active, the chip shows both, for example "Name Asc &
                    // Batch A"; otherwise it shows only the batch name.
                    if (!sortOrder.isEmpty() && !plan_name.isEmpty()) {
                        planNameText.setText(sortOrder + " & " + plan_name);
                    } else {
                        planNameText.setText(plan_name);
                    }
                }
            }
        });
        // This clears the plan filter but leaves "splan_name" in preferences; the close icon on
        // the chip clears both.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheet.dismiss();
                planFilterLayout.setVisibility(View.GONE);
                SharedPreferences sharedPreferences = getSharedPreferences("appSession", MODE_PRIVATE);
                sharedPreferences.edit().remove("plan_id").apply();
                planId = "";
                loadDashboard(memberType, planId);
            }
        });

        bottomSheet = new BottomSheetDialog(this);
        bottomSheet.setContentView(view);
        bottomSheet.setCancelable(false);
        bottomSheet.setCanceledOnTouchOutside(false);
        bottomSheet.show();
    }

    /**
     * Pre-checks the radio button for the current sortOrder. The change listener writes sortOrder
     * as soon as the checked button changes, so closing with the X icon keeps a new choice without
     * reloading until the next load. Close resets the sort to none and reloads. OK requires a
     * choice, shows the chip and reloads the list, but not the dashboard.
     */
    private void showSortSheet() {
        View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.btmsheet_sort, null);

        RadioGroup rgSort = view.findViewById(R.id.rg_main);
        RadioButton rgNameAz = view.findViewById(R.id.rb_nameaz);
        RadioButton rgNameZa = view.findViewById(R.id.rb_nameza);
        RadioButton rgDojFl = view.findViewById(R.id.rb_dojfl);
        RadioButton rgDojLf = view.findViewById(R.id.rb_dojlf);
        RadioButton rgMemidFl = view.findViewById(R.id.rb_memidfl);
        RadioButton rgMemidLf = view.findViewById(R.id.rb_memidlf);

        Button btnClose = view.findViewById(R.id.button_close);
        Button btnOk = view.findViewById(R.id.button_ok);

        ImageView closeIcon = view.findViewById(R.id.iv_close);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheet.dismiss();
            }
        });

        // A sortOrder of "" matches no case, so the sheet opens with nothing checked.
        switch (sortOrder) {
            case "Name Asc":
                rgNameAz.setChecked(true);
                break;
            case "Name Desc":
                rgNameZa.setChecked(true);
                break;
            case "DOJ Asc":
                rgDojFl.setChecked(true);
                break;
            case "DOJ Desc":
                rgDojLf.setChecked(true);
                break;
            case "ID Asc":
                rgMemidFl.setChecked(true);
                break;
            case "ID Desc":
                rgMemidLf.setChecked(true);
                break;
        }
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortOrder = "";
                bottomSheet.dismiss();
                loadMemberList(memberType, planId);
            }
        });
        // The sort choice is stored on every change, not on OK, so later loads see it even if the
        // sheet was dismissed with the X icon.
        rgSort.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (rgNameAz.isChecked()) {
                    sortOrder = "Name Asc";
                } else if (rgNameZa.isChecked()) {
                    sortOrder = "Name Desc";
                } else if (rgDojFl.isChecked()) {
                    sortOrder = "DOJ Asc";
                } else if (rgDojLf.isChecked()) {
                    sortOrder = "DOJ Desc";
                } else if (rgMemidFl.isChecked()) {
                    sortOrder = "ID Asc";
                } else if (rgMemidLf.isChecked()) {
                    sortOrder = "ID Desc";
                }
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                if (sortOrder.isEmpty()) {
                    AddStudent.showToast(StudentManagment.this,"Please Select Sorting Type", "e");
                } else {
                    bottomSheet.dismiss();
                    planFilterLayout.setVisibility(View.VISIBLE);
                    SharedPreferences sharedPreferences = getSharedPreferences("appSession", MODE_PRIVATE);
                    String sharedPlan = sharedPreferences.getString("splan_name", "");
                    // The chip shows "sort & batch", for example "ID Desc & Batch A", only when a
                    // batch filter is active and its stored name is not empty; otherwise it shows
                    // the sort label alone.
                    if (!planId.equals("") && !sharedPlan.equals("") && !sortOrder.equals("")) {
                        planNameText.setText(sortOrder + " & " + sharedPlan);
                    } else {
                        planNameText.setText(sortOrder);
                    }
                    loadMemberList(memberType, planId);
                }
            }
        });
        bottomSheet = new BottomSheetDialog(this);
        bottomSheet.setContentView(view);
        bottomSheet.setCanceledOnTouchOutside(false);
        bottomSheet.show();
    }

    /**
     * Reloads only the list with the current type and batch filter; the header counts stay as they
     * are.
     */
    @Override
    public void onDataChanged() {
        loadMemberList(memberType, planId);
    }

    /**
     * Picks the action from the menu text first and the action code second. A title containing "
     * block", " unblock" or " addon" gets a confirm dialog for that request. Otherwise the code
     * "d" confirms a member delete, "batch" opens the batch sheet, and anything else opens the
     * edit screen. For example, a title of "Student X block" asks to block "Student X" and sends
     * memberId on Yes.
     */
    @Override
    public void onMemberAction(final String memberId, final String menuTitle, final String menuAction, final MemberData memberInfo) {
        if (menuTitle.contains(" block")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Confirm");
            // Removing the marker word leaves only the member's label for the prompt.
            builder.setMessage("You Want To block '" + menuTitle.replace(" block", "") + "' ?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    blockMember(memberId);
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            // Cancelling is disabled, so the user must answer Yes or No; No does nothing.
            builder.setCancelable(false);
            builder.show();
        } else if (menuTitle.contains(" unblock")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Confirm");
            builder.setMessage("You Want To unblock " + menuTitle.replace(" unblock", "") + "' ?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    unblockMember(memberId);
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setCancelable(false);
            builder.show();
        } else if (menuTitle.contains(" addon")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Confirm");
            builder.setMessage(this.getString(R.string.dou_want_delete_addon)+" "+ menuTitle.replace(" addon", "") + "' ?");
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    deleteAddon(memberId);
                }
            });
            builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setCancelable(false);
            builder.show();
        } else if (menuAction.equals("d")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Confirm");
            builder.setMessage("You Want To delete " + menuTitle + "' ?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    deleteMember(memberId);
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setCancelable(false);
            builder.show();
        } else if (menuAction.equals("batch")) {
            showBatchSheet(memberInfo);
        } else {
            // Any unmatched action opens EditStudentBasic and passes the whole MemberData under
            // "memberData".
            Intent memberDetIntent = new Intent(this, EditStudentBasic.class);
            memberDetIntent.putExtra("memberData", memberInfo);
            startActivity(memberDetIntent);
        }
    }

    /**
     * remove deletes the first matching entry only, and the string is then rebuilt from the list
     * that remains.
     */
    @Override
    public void onInvoiceUnchecked(String invoiceNo) {
        selectedInvoices.remove(invoiceNo);
        updateDeleteIds(selectedInvoices, "remove");
    }

    /**
     * Adds the number back and rebuilds invoicesToDelete so that OK sees the new selection.
     */
    @Override
    public void onInvoiceChecked(String invoiceNo) {
        selectedInvoices.add(invoiceNo);
        updateDeleteIds(selectedInvoices, "add");
    }

    /**
     * Saving the type as "sType" lets a later launch without intent extras open on the same tile.
     * The count is not used here.
     */
    @Override
    public void onHeaderSelected(String type, Integer count) {
        memberType = type;
        SharedPreferences sharedPreferences = getSharedPreferences("appSession", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("sType", memberType);
        editor.apply();
        loadMemberList(memberType, planId);
    }

    /**
     * Search mode is recognised only by the action-bar title "Search Student", which
     * onOptionsItemSelected sets and clears, so a pull-to-refresh during a search does not reset
     * the list.
     */
    private void reloadIfNotSearching() {
        if (!Objects.equals(getSupportActionBar().getTitle(), "Search Student")) {
            loadDashboard(memberType, planId);
        }
    }


    /**
     * Reads "position" from appSession with "0" as the default and scrolls the header tiles to it.
     * Integer.parseInt throws NumberFormatException if the stored value is not a whole number.
     */
    private void restoreScrollPosition() {
        SharedPreferences preferences = getSharedPreferences("appSession", MODE_PRIVATE);
        String position = preferences.getString("position", "0");
        headerRecycler.getLayoutManager().scrollToPosition(Integer.parseInt(position));
    }

    /**
     * Replaces printAdapter each time a batch sheet opens, binding it to that member's batch list.
     */
    private void setPrintAdapter(RecyclerView bRecycler, final MemberData data) {
        printAdapter = new com.fenbevex.gocoaching.invoice.BatchAdapter(this, data.getBatches(), data);
        bRecycler.setAdapter(printAdapter);
    }

    /**
     * Sets paging back to page 1, shows the header spinner, and hides the list until the reply
     * arrives. A reply whose "error" is "false" fills nine tiles and then calls loadMemberList
     * with the same type and planId, so the list always loads after the counts. A reply marked as
     * an error shows the reload icon. A network failure hides the spinner and toasts but does not
     * show the list again.
     */
    private void loadDashboard(final String type, final String planId) {
        searchKey = "";
        pageNumber = 1;
        headerProgress.setVisibility(View.VISIBLE);
        memberRecycler.setVisibility(View.GONE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.tutorportal.example/api_v1/dashboard.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        headerProgress.setVisibility(View.GONE);
                        memberRecycler.setVisibility(View.VISIBLE);
                        JSONObject jsonObject = new JsonHolder(response).parseJson();
                        try {
                            if (jsonObject.getString("error").equals("false")) {
                                String totalMembers = jsonObject.getString("all_joining");
                                String liveMembers = jsonObject.getString("live_member");
                                String demoMembers = jsonObject.getString("demo_member");
                                String expiredMembers = jsonObject.getString("expired_member");
                                String todayMembers = jsonObject.getString("today_joining");
                                String monthMembers = jsonObject.getString("month_joining");
                                String vipMember = jsonObject.getString("vip_member");
                                String blockMember = jsonObject.getString("block_member");
                                String mem_exp_1_3 = jsonObject.getString("mem_exp_1_3");
                                // The tiles are added in a fixed order, with ids "1" to "9", and
                                // each tile's key is a string loadMemberList understands. For
                                // example, "Expiring(1-3 days)" passes "expired13", which is sent
                                // as type expired1_3.
                                statList = new ArrayList<>();
                                statList.add(new MemberHeaderItem("1", "Total Students", totalMembers, "total"));
                                statList.add(new MemberHeaderItem("2", "Live Students", liveMembers, "live"));
                                statList.add(new MemberHeaderItem("3", "Demo Students", demoMembers, "demo"));
                                statList.add(new MemberHeaderItem("4", "Today Joining", todayMembers, "today_joining"));
                                statList.add(new MemberHeaderItem("5", "Monthly Joining", monthMembers, "month_joining"));
                                statList.add(new MemberHeaderItem("6", "Expired Students", expiredMembers, "expired"));
                                statList.add(new MemberHeaderItem("7", "Expiring(1-3 days)", mem_exp_1_3, "expired13"));
                                statList.add(new MemberHeaderItem("8", "VIP", vipMember, "vip"));
                                statList.add(new MemberHeaderItem("9", "Block Students", blockMember, "block"));
                                statsAdapter = new MemberHeaderAdapter(StudentManagment.this, statList, StudentManagment.this, "member");
                                headerRecycler.setAdapter(statsAdapter);

                                // The tile adapter has just been replaced, so the saved header
                                // position is applied again to the new adapter.
                                restoreScrollPosition();
                                loadMemberList(type, planId);
                            } else {
                                reloadIcon.setVisibility(View.VISIBLE);
                                AddStudent.showToast(StudentManagment.this,"Something Went Wrong", "e");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                headerProgress.setVisibility(View.GONE);
                AddStudent.showToast(StudentManagment.this,"Something went wrong! Try Again", "e");

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("muid", memberUid);
                params.put("coaching_id", gymId);
                if (!planId.equals("")) {
                    params.put("plan_id", planId);
                }
                return params;
            }
        };
        // Here the timeout is 50000 ms per attempt, and retry rethrows, so the request fails after
        // one try.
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
        requestQueue.get().add(stringRequest);
    }

    /**
     * Starts a fresh first-page load for a list key or a search keyword. It hides both result
     * layouts, puts a new empty list in memberList, shows the list spinner and builds the same
     * params as loadMembers, with every paged type fixed to page 1. The reply goes to
     * StudentListResponseListener, which is given this activity and the planId. A failure hides
     * the spinner and shows the not-found text.
     */
    private void loadMemberList(final String type, final String planId) {
        noSearchLayout.setVisibility(View.GONE);
        resultsLayout.setVisibility(View.GONE);
        // The new list is assigned before the request is sent, so anything appended for this load
        // goes into this list.
        memberList = new ArrayList<>();
        memberProgress.setVisibility(View.VISIBLE);
        notFoundText.setVisibility(View.GONE);

        Map<String, String> params = new HashMap<>();
        params.put("muid", memberUid);
        params.put("coaching_id", gymId);
        if (!planId.equals("")) {
            params.put("plan_id", planId);
        }
        if (!sortOrder.equals("")) {
            String fieldName = "", fieldValue = "";
            boolean isNewRef = false;
            if (type.equalsIgnoreCase("vip") || type.equalsIgnoreCase("block") || type.equalsIgnoreCase("today_joining") || type.equalsIgnoreCase("month_joining") ||
                    type.equalsIgnoreCase("total")) {
                isNewRef = true;
            }
            switch (sortOrder) {
                case "Name Desc":
                    fieldName = "member_name";
                    fieldValue = "desc";
                    break;
                case "Name Asc":
                    fieldName = "member_name";
                    fieldValue = "asc";
                    break;
                case "DOJ Desc":
                    fieldName = isNewRef ? "start_date" : "start_datee";
                    fieldValue = "desc";
                    break;
                case "DOJ Asc":
                    fieldName = isNewRef ? "start_date" : "start_datee";
                    fieldValue = "asc";
                    break;
                case "ID Desc":
                    fieldName = isNewRef ? "mem_id" : "member_id";
                    fieldValue = "desc";
                    break;
                case "ID Asc":
                    fieldName = isNewRef ? "mem_id" : "member_id";
                    fieldValue = "asc";
                    break;

            }
            params.put("fieldName", fieldName);
            params.put("sorting", fieldValue);
        }
        // Every paged type asks for page 1 here; birthday and anni send no page, and any other
        // string is sent as a keyword.
        if (type.equalsIgnoreCase("demo")) {
            params.put("page", String.valueOf(1));
            params.put("type", "demo");
        } else if (type.equalsIgnoreCase("live")) {
            params.put("page", String.valueOf(1));
            params.put("type", "live");
        } else if (type.equalsIgnoreCase("expired")) {
            params.put("page", String.valueOf(1));
            params.put("type", "expired");
        } else if (type.equalsIgnoreCase("total")) {
            params.put("page", String.valueOf(1));
            params.put("type", "total");
        } else if (type.equalsIgnoreCase("today_joining")) {
            params.put("page", String.valueOf(1));
            params.put("type", "today_joining");
        } else if (type.equalsIgnoreCase("vip")) {
            params.put("page", String.valueOf(1));
            params.put("type", "vip");
        } else if (type.equalsIgnoreCase("month_joining")) {
            params.put("page", String.valueOf(1));
            params.put("type", "month_joining");
        } else if (type.equalsIgnoreCase("expired13")) {
            params.put("page", String.valueOf(1));
            params.put("type", "expired1_3");
        } else if (type.equalsIgnoreCase("range")) {
            params.put("page", String.valueOf(1));
            params.put("type", "due_amount");
        } else if (type.equalsIgnoreCase("dueamount")) {
            params.put("page", String.valueOf(1));
            params.put("type", "due_amount");
        } else if (type.equalsIgnoreCase("birthday")) {
            params.put("type", "birthday");
        } else if (type.equalsIgnoreCase("anni")) {
            params.put("type", "anniversary");
        } else if (type.equalsIgnoreCase("block")) {
            params.put("page", String.valueOf(1));
            params.put("type", "block");
        } else {
            params.put("keyword", type);
        }
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://www.tutorportal.example/api_v1/view_member.php",
                new StudentListResponseListener(this, planId), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                memberProgress.setVisibility(View.GONE);
                resultsLayout.setVisibility(View.GONE);
                notFoundText.setVisibility(View.VISIBLE);
            }
        }, params);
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
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        // A load still pending from the list or search chosen before is cancelled, so its reply
        // never lands in this list.
        jsonArrayRequest.setTag(this);
        requestQueue.get().cancelAll(this);
        requestQueue.get().add(jsonArrayRequest);
    }

    /**
     * Fetches the coaching's batches and shows them in the given recycler. Each batch gets the
     * subjects from its "subDet" array. A batch is added only if all its required keys parse,
     * while a bad subject skips only that subject. The adapter is set even when the list is empty;
     * the no-plan text appears only on a network error.
     */
    private void loadBatches(final RecyclerView rv, final ProgressBar pBar, final TextView noPlanFound) {
        pBar.setVisibility(View.VISIBLE);
        batchList = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put("muid", memberUid);
        params.put("coaching_id", gymId);
        params.put("type", "view");
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://www.tutorportal.example/api_v1/batch.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = response.getJSONObject(i);
                                BatchItem batch = new BatchItem();
                                batch.setPlanId(jsonObject.getString("id"));
                                batch.setPlanName(jsonObject.getString("batch_name"));
                                batch.setCourseName(jsonObject.getString("course"));
                                batch.setSubCourseName(jsonObject.getString("subcourse"));
                                batch.setLocation(jsonObject.getString("course_id"));
                                batch.setStartDate(jsonObject.getString("start_date"));
                                batch.setNotes(jsonObject.getString("subcourse_id"));
                                // A stu_limit of "0" stores "0"; any other limit stores the
                                // stu_number value. For example, limit "30" with number "12"
                                // stores "12".
                                if (jsonObject.getString("stu_limit").equals("0")) {
                                    batch.setEndDate("0");
                                } else {
                                    batch.setEndDate(jsonObject.getString("stu_number"));
                                }
                                batch.setFee(jsonObject.getString("batch_fee"));
                                batch.setSchedule(jsonObject.getString("batch_timing"));
                                batch.setTeacher(jsonObject.getString("demo_days"));
                                batch.setRoom(jsonObject.getString("demo_fees"));
                                batch.setCapacity(jsonObject.getString("demo_refund"));

                                subjectList = new ArrayList<>();

                                JSONArray productArray = jsonObject.getJSONArray("subDet");
                                for (int j = 0; j < productArray.length(); j++) {
                                    // This read is outside the inner try, so a malformed subject
                                    // element goes to the outer catch and drops the whole batch.
                                    JSONObject productObject = productArray.getJSONObject(j);
                                    try {
                                        BatchItem product = new BatchItem();
                                        product.setId(productObject.getString("id"));
                                        product.setProduct(productObject.getString("subj_name"));
                                        product.setAmount(productObject.getString("subj_duration"));
                                        product.setDuration(productObject.getString("subj_fee"));
                                        subjectList.add(product);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                batch.setSubjects(subjectList);
                                batchList.add(batch);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        pBar.setVisibility(View.GONE);
                        rv.setVisibility(View.VISIBLE);
                        // The "member" argument and the empty last string configure the shared
                        // BatchAdapter for this screen, with this activity receiving
                        // onBatchAction.
                        batchAdapter = new BatchAdapter(StudentManagment.this, batchList, StudentManagment.this, "member", "");
                        rv.setAdapter(batchAdapter);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pBar.setVisibility(View.GONE);
                noPlanFound.setVisibility(View.VISIBLE);

                AddStudent.showToast(StudentManagment.this,"Something went Wrong","e");
            }
        }, params);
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
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        requestQueue.get().add(jsonArrayRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on so the image picker can handle its crop results.
        resultHelper.handleCropResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity and finishes this screen, rather than returning to
        // whatever screen was below it.
        Intent intent = new Intent(StudentManagment.this,MainActivity.class);
        startActivity(intent);
        this.finish();
    }

    /**
     * Created during field initialisation with this activity; the request methods use it through
     * get().
     */
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    /**
     * Reads the session ids and permissions, binds every view the request callbacks use, and wires
     * the header arrows, refresh, search, fabs and filter chip. It then calls loadDashboard once
     * with the type from the intent or from "sType". The views must be bound before any request
     * goes out, because the reply handlers write to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this, "");
        setContentView(R.layout.a_member_managment);
        getSupportActionBar().setTitle("Students");
        loginSession = getSharedPreferences("appSession", MODE_PRIVATE);
        userId = loginSession.getString("uid", "");
        memberUid = loginSession.getString("muid", "");
        permissions = loginSession.getString("permission", "");
        // extraPermission is set only when the string splits into exactly 11 parts; otherwise it
        // stays null and the Add Student menu item stays hidden.
        String[] s = permissions.split("~");
        if (s.length == 11) {
            extraPermission = s[10];
        }
        SharedPreferences gymSession = getSharedPreferences("selectedGym", MODE_PRIVATE);
        gymId = gymSession.getString("gymId", "");

        memberType = loginSession.getString("sType", "");
        // A batch filter left from a previous visit is dropped on every creation, so planId starts
        // as "" to match. "splan_name" is not removed here.
        loginSession.edit().remove("plan_id").apply();
        planId = "";

        mainLayout = findViewById(R.id.mainll);
        searchInput = findViewById(R.id.etsearch);
        searchProgress = findViewById(R.id.srch_pbar);
        searchProgress.setVisibility(View.GONE);
        headerRecycler = findViewById(R.id.rv_mHeader);
        headerRecycler.setNestedScrollingEnabled(false);
        headerRecycler.setHasFixedSize(true);
        notFoundText = findViewById(R.id.tv_notfound);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/montserratregular.otf");
        notFoundText.setTypeface(font);

        notFoundText.setVisibility(View.GONE);
        reloadIcon = findViewById(R.id.iv_reload);
        reloadIcon.setVisibility(View.GONE);

        headerLayout = findViewById(R.id.llHeader);
        headerProgress = findViewById(R.id.headpbar);
        memberProgress = findViewById(R.id.memberpbar);
        headerProgress.setVisibility(View.VISIBLE);
        memberProgress.setVisibility(View.GONE);

        sortFilterLayout = findViewById(R.id.llsortfilter);
        LinearLayout sortbtn = findViewById(R.id.llsort);
        LinearLayout filterbtn = findViewById(R.id.llfilter);
        sortbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortSheet();
            }
        });
        filterbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlanFilter();
            }
        });

        // Horizontal scrolling is turned off in the layout manager, so the previous and next
        // arrows are the only way to move through the tiles.
        pagerManager = new LinearLayoutPagerManager(this, RecyclerView.HORIZONTAL, false, 3) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        headerRecycler.setLayoutManager(pagerManager);
        previousIcon = findViewById(R.id.iv_previous);
        nextIcon = findViewById(R.id.iv_next);
        previousIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves back three positions, clamped at the start. For example, a first visible
                // position of 6 goes to 3, and 2 goes to 0.
                int position = pagerManager.findFirstVisibleItemPosition();
                if (position >= 3) {
                    headerRecycler.scrollToPosition(position - 3);
                } else {
                    headerRecycler.scrollToPosition(0);
                }
            }
        });

        nextIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves forward three positions while the first visible position is at most 4.
                // With nine tiles, 0 goes to 3 and 3 goes to 6, and at 6 the tap does nothing.
                int position = pagerManager.findFirstVisibleItemPosition();
                if (position <= 4) {
                    headerRecycler.scrollToPosition(position + 3);
                }
            }
        });
        clearSearchIcon = findViewById(R.id.iv_cross);
        clearSearchIcon.setVisibility(View.GONE);


        searchLayout = findViewById(R.id.rlsearch);
        resultsLayout = findViewById(R.id.llrv);
        noSearchLayout = findViewById(R.id.llNoSearch);
        noSearchLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);
        resultsLayout.setVisibility(View.VISIBLE);
        memberRecycler = findViewById(R.id.rv_manageMember);
        memberRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext(), RecyclerView.VERTICAL, false);
        memberRecycler.setLayoutManager(layoutManager);
        // This value is taken once, before any adapter is set, so it holds
        // RecyclerView.NO_POSITION. The refresh handler compares against this saved value, not the
        // current scroll position.
        final int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();

        swipeRefresh = findViewById(R.id.swipeToRefresh);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // In that case the handler reloads unless a search is showing, and stops the
                // spinner at once instead of waiting for the reply.
                if (firstVisiblePosition == RecyclerView.NO_POSITION) {
                    reloadIfNotSearching();
                    swipeRefresh.setRefreshing(false);
                } else {
                    swipeRefresh.setRefreshing(true);
                }

            }
        });
        // The additions are cumulative, so the array holds today (D), D+2, D+3, D+6, D+7 and D+14
        // as yyyy-MM-dd strings.
        Calendar c = Calendar.getInstance();
        Date currentDate = c.getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String[] dates = new String[6];
        dates[0] = df.format(currentDate);
        c.add(Calendar.DAY_OF_YEAR, 2);
        dates[1] = df.format(c.getTime());
        c.add(Calendar.DAY_OF_YEAR, 1);
        dates[2] = df.format(c.getTime());
        c.add(Calendar.DAY_OF_YEAR, 3);
        dates[3] = df.format(c.getTime());
        c.add(Calendar.DAY_OF_YEAR, 1);
        dates[4] = df.format(c.getTime());
        c.add(Calendar.DAY_OF_YEAR, 7);
        dates[5] = df.format(c.getTime());


        // When the screen is opened with extras, the "type" extra replaces the saved type and is
        // saved back as "sType". The birthday, anni and dueamount lists get their own title and
        // hide the header tiles. Both branches then start the same dashboard load.
        if (getIntent().getExtras() != null) {

            memberType = getIntent().getStringExtra("type");
            SharedPreferences sharedPreferences = getSharedPreferences("appSession", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("sType", memberType);
            editor.apply();

            restoreScrollPosition();

            if (memberType.equalsIgnoreCase("birthday")) {
                getSupportActionBar().setTitle("Birthdays");
                headerLayout.setVisibility(View.GONE);
            } else if (memberType.equalsIgnoreCase("anni")) {
                getSupportActionBar().setTitle("Anniversaries");
                headerLayout.setVisibility(View.GONE);
            } else if (memberType.equalsIgnoreCase("dueamount")) {
                getSupportActionBar().setTitle("Due Amount");
                headerLayout.setVisibility(View.GONE);
            }
            loadDashboard(memberType, planId);
        } else {

            if (memberType.equalsIgnoreCase("birthday")) {
                getSupportActionBar().setTitle("Birthdays");
                headerLayout.setVisibility(View.GONE);
            } else if (memberType.equalsIgnoreCase("dueamount")) {
                getSupportActionBar().setTitle("Due Amount");
                headerLayout.setVisibility(View.GONE);
            } else if (memberType.equalsIgnoreCase("anni")) {
                getSupportActionBar().setTitle("Anniversarys");
                headerLayout.setVisibility(View.GONE);
            }
            loadDashboard(memberType, planId);
        }

        reloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadDashboard(memberType, planId);
            }
        });
        // Debounces the search box. Each edit cancels the pending timer and schedules a new task
        // 800 ms later, so only the last edit in a burst runs a search. For example, typing "r",
        // "ra" and "ram" quickly sends a single keyword search for "ram". Non-empty text calls
        // loadMemberList with the text as the keyword; empty text clears the result views.
        searchInput.addTextChangedListener(new TextWatcher() {
            private Timer searchTimer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A cancelled java.util.Timer cannot schedule again, so a new Timer is created
                // after every cancel.
                searchTimer.cancel();
                searchProgress.setVisibility(View.VISIBLE);
                clearSearchIcon.setVisibility(View.GONE);
                searchTimer = new Timer();
                long timerDelay = 800;
                // Timer tasks run on a background thread, so the text is read here and every view
                // change below is posted with runOnUiThread.
                final String typed = searchInput.getText().toString().trim();
                searchTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        searchQuery = typed;
                        if (!searchQuery.equals("")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadMemberList(searchQuery, planId);
                                    clearSearchIcon.setVisibility(View.VISIBLE);
                                    searchProgress.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Results are hidden only while the search box is on screen.
                                    // Leaving search clears the text first and hides the box
                                    // before this task runs 800 ms later, so the reloaded list
                                    // stays visible.
                                    if (searchInput.isShown()) {
                                        resultsLayout.setVisibility(View.GONE);
                                        notFoundText.setVisibility(View.GONE);
                                    }
                                    clearSearchIcon.setVisibility(View.GONE);
                                    searchProgress.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                }, timerDelay);
            }
        });

        clearSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the text to "" goes through the watcher above and takes its empty-text
                // path.
                searchInput.setText("");
            }
        });

        filterLayout = findViewById(R.id.rlfilter);
        filterLayout.setVisibility(View.GONE);
        fabMain = findViewById(R.id.fab);
        fabExpired = findViewById(R.id.fab_exp);
        fabTotal = findViewById(R.id.fab_total);
        fabLive = findViewById(R.id.fab_live);

        fabMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!fabExpanded) {
                    expandFab();
                } else {
                    collapseFab();
                }
            }
        });
        // The three small fabs only record filterType and change the search hint before folding
        // the menu; none of them starts a load.
        fabExpired.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterType = "expired";
                searchInput.setHint("Search in Expired Members");
                collapseFab();
            }
        });

        fabTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterType = "total";
                searchInput.setHint("Search in Total Members");

                collapseFab();
            }
        });
        fabLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterType = "live";
                searchInput.setHint("Search in Live Members");
                collapseFab();
            }
        });
        planFilterLayout = findViewById(R.id.rlfilter_plan);
        planFilterLayout.setVisibility(View.GONE);
        planNameText = findViewById(R.id.tv_pname);
        closeFilterIcon = findViewById(R.id.iv_closefilter);
        // Clears the stored batch id and name, the in-memory batch and sort, and the chip, then
        // reloads the dashboard so that both the counts and the list drop the filters.
        closeFilterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginSession.edit().remove("plan_id").apply();
                loginSession.edit().remove("splan_name").apply();
                planId = "";
                sortOrder = "";
                planFilterLayout.setVisibility(View.GONE);
                loadDashboard(memberType, planId);
            }
        });

    }

    /**
     * Slides the three small fabs upward by three increasing dimension values, so they stack above
     * the main fab, and switches its icon to close.
     */
    private void expandFab() {
        fabExpanded = true;
        fabMain.setImageResource(R.drawable.ic_close);
        fabExpired.animate().translationY(-getResources().getDimension(R.dimen.standard_55));
        fabLive.animate().translationY(-getResources().getDimension(R.dimen.standard_105));
        fabTotal.animate().translationY(-getResources().getDimension(R.dimen.standard_155));
    }

    /**
     * Inflates the search menu only for total, live, demo, today_joining, month_joining and
     * expired, where search is offered, and for dueamount, where every item is hidden. Other keys
     * such as vip or birthday get no menu items, and the menu item fields stay unset. Add Student
     * appears only when extraPermission's second comma field is "1".
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        if (memberType.equalsIgnoreCase("total") || memberType.equalsIgnoreCase("live") || memberType.equalsIgnoreCase("demo")
                || memberType.equalsIgnoreCase("today_joining") || memberType.equalsIgnoreCase("month_joining") || memberType.equalsIgnoreCase("expired")) {
            menuInflater.inflate(R.menu.menu_search, menu);
            searchItem = menu.findItem(R.id.menu_searchmember);
            cancelSearchItem = menu.findItem(R.id.menu_cancleSearch);
            addMemberItem = menu.findItem(R.id.menu_addMember);
            addEnquiryItem = menu.findItem(R.id.menu_addEnq);
            filterDueItem = menu.findItem(R.id.menu_filter_due);
            searchItem.setVisible(true);
            cancelSearchItem.setVisible(false);
            addEnquiryItem.setVisible(false);
            filterDueItem.setVisible(false);

            // split(",")[1] needs at least two comma-separated fields. For example, "0,1,0" shows
            // the item and "0,0" hides it.
            if (extraPermission != null && extraPermission.split(",")[1].trim().equalsIgnoreCase("1")) {
                addMemberItem.setVisible(true);
            } else {
                addMemberItem.setVisible(false);
            }
        } else if (memberType.equalsIgnoreCase("dueamount")) {
            menuInflater.inflate(R.menu.menu_search, menu);
            searchItem = menu.findItem(R.id.menu_searchmember);
            cancelSearchItem = menu.findItem(R.id.menu_cancleSearch);
            addMemberItem = menu.findItem(R.id.menu_addMember);
            addEnquiryItem = menu.findItem(R.id.menu_addEnq);
            filterDueItem = menu.findItem(R.id.menu_filter_due);
            searchItem.setVisible(false);
            addMemberItem.setVisible(false);
            cancelSearchItem.setVisible(false);
            addEnquiryItem.setVisible(false);
            filterDueItem.setVisible(false);

        }
        return true;
    }

    /**
     * Switches the screen into and out of search mode by changing the title, the menu items and
     * the layouts. Leaving search, through the cancel item or the home arrow, reloads the current
     * list. The due filter opens only after a due has been recorded. Outside search, the home
     * arrow uses NavUtils to go to the parent activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_searchmember:
                getSupportActionBar().setTitle("Search Student");
                searchItem.setVisible(false);
                addMemberItem.setVisible(false);
                cancelSearchItem.setVisible(true);
                searchLayout.setVisibility(View.VISIBLE);
                resultsLayout.setVisibility(View.GONE);
                headerLayout.setVisibility(View.GONE);

                notFoundText.setVisibility(View.GONE);
                sortFilterLayout.setVisibility(View.GONE);
                filterLayout.setVisibility(View.GONE);

                // Only total, live and expired get a specific hint; other types keep whatever hint
                // was set last.
                if (memberType.equalsIgnoreCase("total")) {
                    searchInput.setHint("Search in Total Students");
                } else if (memberType.equalsIgnoreCase("live")) {
                    searchInput.setHint("Search in Live Students");
                }
                if (memberType.equalsIgnoreCase("expired")) {
                    searchInput.setHint("Search in Expired Students");
                }
                break;
            case R.id.menu_cancleSearch:
                searchInput.setText("");
                getSupportActionBar().setTitle("Students");
                searchItem.setVisible(true);
                cancelSearchItem.setVisible(false);
                if (extraPermission != null && extraPermission.split(",")[1].trim().equalsIgnoreCase("1")) {
                    addMemberItem.setVisible(true);
                } else {
                    addMemberItem.setVisible(false);
                }
                searchLayout.setVisibility(View.GONE);
                headerLayout.setVisibility(View.VISIBLE);
                sortFilterLayout.setVisibility(View.VISIBLE);
                filterLayout.setVisibility(View.GONE);
                loadMemberList(memberType, planId);
                resultsLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.menu_addMember:
                Intent addMemberIntent = new Intent(StudentManagment.this,AddStudent.class);
                startActivity(addMemberIntent);
                break;
            case R.id.menu_sort:
                showSortSheet();
                break;
            case R.id.menu_filter:
                showPlanFilter();
                break;
            case R.id.menu_filter_due:
                // 2000000 is the start value of minDue, so the range sheet opens only once a
                // parsed member has had a non-zero due.
                if (minDue != 2000000) showDueFilter();
                break;
            case android.R.id.home:
            if (((getSupportActionBar().getTitle()).toString()).equalsIgnoreCase("Search Student")) {
                searchInput.setText("");
                getSupportActionBar().setTitle("Students");
                searchItem.setVisible(true);
                cancelSearchItem.setVisible(false);
                if (extraPermission != null && extraPermission.split(",")[1].trim().equalsIgnoreCase("1")) {
                    addMemberItem.setVisible(true);
                } else {
                    addMemberItem.setVisible(false);
                }
                filterLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.GONE);
                headerLayout.setVisibility(View.VISIBLE);
                loadMemberList(memberType, planId);
                resultsLayout.setVisibility(View.VISIBLE);
            } else {
                androidx.core.app.NavUtils.navigateUpFromSameTask(this);
            }
            break;
        }
        return true;
    }

    /**
     * Nothing happens here; showPlanFilter's OK button reads the chosen batch back from appSession
     * instead.
     */
    @Override
    public void onBatchAction(String title, String id, String planName) {

    }
}
