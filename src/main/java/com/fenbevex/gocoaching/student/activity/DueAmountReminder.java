/*
 * Loads and shows students that the server returns for the "due_amount_reminder" type, with no
 * filter, one day or a day range. loadMembers fetches page 1 and passes the reply to
 * MembersResponseListener, which builds the MemberAdapter. Scrolling then runs
 * MemberLoadMoreListener and RemoveLoadingItemTask, which call loadMembersPage to append more
 * pages to the same members list. Row actions arrive through onMemberAction and lead to block,
 * unblock, delete, a batches sheet or the edit screen; each server change posts to one update URL
 * and then reloads under the current filter. Deleting a member can return invoices, which are
 * offered for deletion in a sheet whose ticked numbers become selectedInvoiceIds.
 */
package com.fenbevex.gocoaching.student.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.callback.DataChangeListener;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.invoice2.Invoice;
import com.fenbevex.gocoaching.invoice2.InvoiceDeleteAdapter;
import com.fenbevex.gocoaching.invoice.BatchAdapter;
import com.fenbevex.gocoaching.invoice.MemberAdapter;
import com.fenbevex.gocoaching.invoice.MemberData;
import com.fenbevex.gocoaching.invoice.StudentBatch;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;
import com.fenbevex.gocoaching.helper.ImagePicker;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.ThemeUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for MemberAdapter row actions, data-change callbacks and
 * InvoiceDeleteAdapter ticks, so the adapters act on this activity's fields.
 */
public class DueAmountReminder extends AppCompatActivity implements MemberAdapter.MemberActionListener, DataChangeListener, InvoiceDeleteAdapter.InvoiceListener {

    /**
     * Backing list for memberAdapter. loadMembers replaces it, and MembersResponseListener and
     * loadMembersPage append to it. While a page is loading, its last entry is a null loading row.
     */
    List<MemberData> members;
    /**
     * Rebuilt for each parsed member and passed to that member's setBatches, so each member holds
     * its own list.
     */
    List<StudentBatch> batches;
    /**
     * Invoices returned by deleteMember for the invoice delete sheet; deleteMember and
     * deleteInvoices both reset it.
     */
    List<Invoice> invoices;
    MemberAdapter memberAdapter;
    InvoiceDeleteAdapter invoiceDeleteAdapter;
    /**
     * mainProgress covers a full list load. bottomSheetProgress belongs to the batches sheet and
     * is hidden there because the data is already in memory.
     */
    ProgressBar mainProgress, bottomSheetProgress;
    RecyclerView memberList;
    BatchAdapter printMemberAdapter;
    RecyclerView printMemberList;
    TextView notFoundText;
    /**
     * Holds whichever sheet was shown last, batches or invoice delete. The delete sheet's buttons
     * dismiss it through this field.
     */
    BottomSheetDialog bottomSheetDialog;

    /**
     * Empty when no page request is pending. MemberLoadMoreListener sets it to block a second
     * request, and a successful page reply clears it.
     */
    String pagingState = "";
    /**
     * Last page number requested. RemoveLoadingItemTask asks for page + 1 and then increments this
     * field.
     */
    int page = 1;
    /**
     * Session and coaching ids read from SharedPreferences in onCreate and sent with every
     * request; they stay empty when nothing is stored.
     */
    String logUid = "";
    String managerUid = "";
    String coachingId = "";
    /**
     * Ticked invoice numbers joined with commas plus a trailing comma, rebuilt by
     * updateSelectedInvoices and sent as delete_invoice.
     */
    String selectedInvoiceIds = "";
    /**
     * Invoice numbers currently ticked in the delete sheet. It is passed to InvoiceDeleteAdapter,
     * and the check callbacks add to it and remove from it.
     */
    private List<String> selectedInvoices;
    DatePickerDialog datePickerDialog;
    /**
     * Set to today each time showDatePicker runs, so the picker always opens on the current day.
     */
    int pickerYear;
    int pickerMonth;
    int pickerDay;
    /**
     * Either "day" or "range"; it decides which fields the filter dialog's OK button reads.
     */
    String filterType = "day";
    /**
     * Filter as yyyy-MM-dd strings, empty when unset. filterDate alone means one day, startDate
     * with endDate means a range, and all three empty means no filter.
     */
    String startDate = "";
    String endDate = "";
    ImagePicker imageHelper;
    String filterDate = "";
    /**
     * Shared by the block, unblock, delete and invoice delete calls; each call creates a new one
     * before showing it.
     */
    ProgressDialog progressDialog;
    TextView filterText;
    ImageView closeFilterImage;
    /**
     * Today as yyyy-MM-dd, used as filterDate when the launching intent carries a "filter" extra.
     */
    String today = "";

    /**
     * Posts a block request for one member. On success it shows the server message and reloads the
     * list under the current filter. On a server-reported failure it shows "error_msg", and on a
     * network error "Something Went Wrong".
     */
    private void blockMember(String memberId){
        progressDialog = new ProgressDialog(DueAmountReminder.this);
        progressDialog.setTitle(getString(R.string.blocking));
        progressDialog.show();
        // Unblock, member delete and invoice delete post to this same URL; only the action key in
        // the params differs.
        String url = "https://www.tuition-desk.example/api_v1/update_member.php";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                JsonHolder jsonHolder = new JsonHolder(response);
                JSONObject json = jsonHolder.parseJson();
                try {
                    // Only the string "false" under "error" counts as success; any other value
                    // shows error_msg.
                    if (json.getString("error").equals("false")) {
                        AddStudent.showToast(DueAmountReminder.this, json.getString("msg"), "s");
                        // Reloads page 1 with the active filter so the row's new state appears.
                        loadMembers(filterDate, startDate, endDate);
                    } else {
                        String errorMessage = json.getString("error_msg");
                        AddStudent.showToast(DueAmountReminder.this, errorMessage, "e");
                    }
                } catch (JSONException e) {
                    // Reached when the reply lacks the expected keys or JsonHolder gives unusable
                    // JSON.
                    progressDialog.dismiss();
                    e.printStackTrace();
                    AddStudent.showToast(DueAmountReminder.this, "Something Went Wrong", "e");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AddStudent.showToast(DueAmountReminder.this, "Something Went Wrong", "e");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("log_by", logUid);
                params.put("block", memberId);
                params.put("muid", managerUid);
                params.put("coaching_id", coachingId);
                return params;
            }
        };
        requestQueue.get().add(request);
    }
    /**
     * Posts the delete through JsonArrayRequest, and the reply is an array of the member's
     * invoices. If the first entry has a non-blank invoice_no, the invoice delete sheet opens with
     * every invoice pre-ticked. Otherwise the list reloads and the deletion is reported.
     */
    private void deleteMember(String memberId){
        progressDialog = new ProgressDialog(DueAmountReminder.this);
        progressDialog.setTitle("Deleting...");
        progressDialog.show();
        // Both lists start empty so invoices from an earlier delete are not mixed in.
        invoices = new ArrayList<>();
        selectedInvoices = new ArrayList<>();
        String url = "https://www.tuition-desk.example/api_v1/update_member.php";
        Map<String, String> params = new HashMap<>();
        params.put("muid", managerUid);
        params.put("coaching_id", coachingId);
        params.put("delete", memberId);
        params.put("log_by", logUid);
        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                progressDialog.dismiss();
                // An entry whose fields fail to parse is still added, holding only the fields set
                // before the failure.
                for (int i = 0; i < jsonArray.length(); i++) {
                    Invoice invoice = new Invoice();
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        invoice.setId(jsonObject.getString("id"));
                        invoice.setInvoiceNo(jsonObject.getString("invoice_no"));
                        invoice.setDate(jsonObject.getString("entry_date"));
                        invoice.setPaidAmount(jsonObject.getString("paid_amount"));
                        invoice.setStatus(jsonObject.getString("program_name"));
                        // Each returned invoice number is added here, so the sheet opens with all
                        // of them selected.
                        selectedInvoices.add(jsonObject.getString("invoice_no"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    invoices.add(invoice);
                }
                // Only the first entry decides: a blank invoice_no means there are no invoices to
                // offer, and the member deletion is reported directly.
                if (!selectedInvoices.get(0).trim().equalsIgnoreCase("")) {
                    showInvoiceDeleteSheet(invoices, memberId);
                } else {
                    loadMembers(filterDate, startDate, endDate);
                    AddStudent.showToast(DueAmountReminder.this, "Member Deleted Successfully.", "s");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AddStudent.showToast(DueAmountReminder.this, "Something Went Wrong", "e");
            }
        }, params);
        requestQueue.get().add(request);
    }
    /**
     * Posts selectedInvoiceIds as delete_invoice, then reloads and shows the server message on
     * success. It runs only from the delete sheet's OK button, after the ids pass the digit check.
     */
    private void deleteInvoices(){
        progressDialog = new ProgressDialog(DueAmountReminder.this);
        progressDialog.setTitle(getString(R.string.deleting_invoices));
        progressDialog.show();
        // Clears the invoices held for the sheet, which is already dismissed by this point.
        invoices = new ArrayList<>();
        String url = "https://www.tuition-desk.example/api_v1/update_member.php";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                JsonHolder jsonHolder = new JsonHolder(response);
                JSONObject json = jsonHolder.parseJson();
                try {
                    if (json.getString("error").equals("false")) {
                        loadMembers(filterDate, startDate, endDate);
                        AddStudent.showToast(DueAmountReminder.this, json.getString("msg"), "s");
                    } else {
                        String errorMessage = json.getString("error_msg");
                        AddStudent.showToast(DueAmountReminder.this, errorMessage, "e");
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
                AddStudent.showToast(DueAmountReminder.this, "Something Went Wrong", "e");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("log_by", logUid);
                params.put("delete_invoice", selectedInvoiceIds);
                params.put("muid", managerUid);
                params.put("coaching_id", coachingId);
                return params;
            }
        };
        requestQueue.get().add(request);
    }
    /**
     * Same flow as blockMember but sends the id under "unblock".
     */
    private void unblockMember(String memberId){
        progressDialog = new ProgressDialog(DueAmountReminder.this);
        progressDialog.setTitle(getString(R.string.unblocking));
        progressDialog.show();
        String url = "https://www.tuition-desk.example/api_v1/update_member.php";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                JsonHolder jsonHolder = new JsonHolder(response);
                JSONObject json = jsonHolder.parseJson();
                try {
                    if (json.getString("error").equals("false")) {
                        AddStudent.showToast(DueAmountReminder.this, json.getString("msg"), "s");
                        loadMembers(filterDate, startDate, endDate);
                    } else {
                        String errorMessage = json.getString("error_msg");
                        AddStudent.showToast(DueAmountReminder.this, errorMessage, "e");
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    AddStudent.showToast(DueAmountReminder.this, "Something Went Wrong", "e");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AddStudent.showToast(DueAmountReminder.this, "Something Went Wrong", "e");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("log_by", logUid);
                params.put("unblock", memberId);
                params.put("muid", managerUid);
                params.put("coaching_id", coachingId);
                return params;
            }
        };
        requestQueue.get().add(request);
    }
    /**
     * Opens a bottom sheet listing the member's batches through BatchAdapter. The no-invoice text
     * and progress bar are hidden because the batches come from memberData and need no request.
     */
    @SuppressLint("SetTextI18n")
    private void showBatchesSheet(MemberData member) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.bottomsheet_print, null);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvnoinvoice = view.findViewById(R.id.tv_noinv);
        tvnoinvoice.setVisibility(View.GONE);
        // The title joins the values that parsing stored from member_name and mem_id, which
        // getGymName and getMemberEmail return.
        tvTitle.setText("Batches of "+member.getGymName()+"/"+member.getMemberEmail() );

        printMemberList = view.findViewById(R.id.rv_printMember);
        bottomSheetProgress = view.findViewById(R.id.pbar);
        bottomSheetProgress.setVisibility(View.GONE);
        printMemberList.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        printMemberList.setLayoutManager(linearLayoutManager);
        setPrintAdapter(printMemberList, member);

        bottomSheetDialog = new BottomSheetDialog(DueAmountReminder.this);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
    }
    /**
     * Rebuilds selectedInvoiceIds from the whole list, so both actions give the same string:
     * ["12","15"] becomes "12,15,", and an empty list gives "".
     */
    private void updateSelectedInvoices(List<String> selectedInvoices, String action) {
        selectedInvoiceIds = "";
        for (String s : selectedInvoices) {
            if (action.equals("add")) {
                selectedInvoiceIds = selectedInvoiceIds + s + ",";
            } else if (action.equals("remove")) {
                if (selectedInvoices.size() == 0) {
                    selectedInvoiceIds = "";
                }
                selectedInvoiceIds = selectedInvoiceIds + s + ",";
            }
        }
    }
    /**
     * List.remove drops the first matching number only, and the id string is then rebuilt from
     * what remains.
     */
    @Override
    public void onInvoiceUnchecked(String invoiceNo) {
        selectedInvoices.remove(invoiceNo);
        updateSelectedInvoices(selectedInvoices, "remove");
    }
    /**
     * Appends without a duplicate check; the id string follows the list as it stands.
     */
    @Override
    public void onInvoiceChecked(String invoiceNo) {
        selectedInvoices.add(invoiceNo);
        updateSelectedInvoices(selectedInvoices, "add");
    }


    /**
     * Loads the first page under the given filter and resets the list: members is replaced, the
     * progress bar shows, and the reply goes to MembersResponseListener with the filter values so
     * later pages reuse them. The filter label and close icon follow the same three cases as the
     * params.
     */
    private void loadMembers(String filterDate, String startDate, String endDate) {
        members = new ArrayList<>();
        mainProgress.setVisibility(View.VISIBLE);
        memberList.setVisibility(View.GONE);
        notFoundText.setVisibility(View.GONE);
        Map<String, String> params = new HashMap<>();
        params.put("muid", managerUid);
        params.put("coaching_id", coachingId);
        params.put("type", "due_amount_reminder");
        // Page 1 is always requested here; later pages go through loadMembersPage.
        params.put("page", String.valueOf(1));

        // Checks run in order: all empty means no filter, filterDate alone means one day, and any
        // other combination is sent as a range.
        if (filterDate.equals("") && startDate.equals("") && endDate.equals("")) {
            filterText.setText("All Reminders");
            closeFilterImage.setVisibility(View.GONE);
        } else if (!filterDate.equals("") && startDate.equals("") && endDate.equals("")) {
            // formatDate returns null for a string it cannot parse.
            filterText.setText(formatDate(filterDate));
            closeFilterImage.setVisibility(View.VISIBLE);
            params.put("date", filterDate);
        } else {
            filterText.setText(formatDate(startDate) + " to " + formatDate(endDate));
            closeFilterImage.setVisibility(View.VISIBLE);
            params.put("Date1", startDate);
            params.put("Date2", endDate);
        }

        Request<JSONArray> request = new JsonArrayRequest("https://www.tuition-desk.example/api_v1/view_member.php",
                new MembersResponseListener(this, filterDate, startDate, endDate),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the list is hidden and the not-found text is shown in place
                        // of the progress bar.
                        mainProgress.setVisibility(View.GONE);
                        memberList.setVisibility(View.GONE);
                        notFoundText.setVisibility(View.VISIBLE);

                    }
                }, params
        );
        // retry rethrows the error, so a failed attempt goes straight to the error listener and is
        // not repeated.
        request.setRetryPolicy(new RetryPolicy() {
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
        // A load still pending from the filter chosen before is cancelled, so its reply never
        // lands in this list.
        request.setTag(this);
        requestQueue.get().cancelAll(this);
        requestQueue.get().add(request);
    }

    /**
     * Fetches page pageno with the same filter params and appends its rows to members, then
     * refreshes the adapter and resets its load flag. It is called only from
     * RemoveLoadingItemTask, after the loading row has been removed.
     */
    final void loadMembersPage(int pageno, String filterDate, String startDate, String endDate) {
        String url = "";
        if (filterDate.equals("") && startDate.equals("") && endDate.equals("")) {
            url = "https://www.tuition-desk.example/api_v1/view_member.php?muid=" + managerUid + "&coaching_id=" + coachingId + "&type=due_amount_reminder&page=" + pageno;
        } else if (!filterDate.equals("") && startDate.equals("") && endDate.equals("")) {
            url = "https://www.tuition-desk.example/api_v1/view_member.php?muid=" + managerUid + "&coaching_id=" + coachingId + "&type=due_amount_reminder&date=" + filterDate + "&page=" + pageno;
        } else {
            url = "https://www.tuition-desk.example/api_v1/view_member.php?muid=" + managerUid + "&coaching_id=" + coachingId + "&type=due_amount_reminder&Date1=" + startDate + "&Date2=" + endDate + "&page=" + pageno;
        }
        Map<String, String> params = new HashMap<>();
        params.put("muid", managerUid);
        params.put("coaching_id", coachingId);
        params.put("type", "due_amount_reminder");
        params.put("page", String.valueOf(pageno));

        // Without a single-day filter, Date1 and Date2 are sent, and they are empty strings when
        // no range is set.
        if (!filterDate.equals("") && startDate.equals("") && endDate.equals("")) {
            params.put("date", filterDate);
        } else {
            params.put("Date1", startDate);
            params.put("Date2", endDate);
        }

        Request<JSONArray> request = new JsonArrayRequest("https://www.tuition-desk.example/api_v1/view_member.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        // Cleared first so the next scroll past the end can request another page.
                        pagingState = "";
                        // Progress and list visibility change only inside the loop, so an empty
                        // page leaves them as they were.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            mainProgress.setVisibility(View.GONE);
                            memberList.setVisibility(View.VISIBLE);
                            MemberData member = new MemberData();
                            try {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                member.setMemberName(jsonObject.getString("mem_autoid"));
                                member.setPrimaryId(jsonObject.getString("id1"));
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
                                member.setSeatNo(jsonObject.getString("trash"));

                                batches = new ArrayList<>();

                                JSONArray allBatches = jsonObject.getJSONArray("allBatch");
                                for (int j = 0; j < allBatches.length(); j++) {
                                    JSONObject batch = allBatches.getJSONObject(j);
                                    try {
                                        StudentBatch studentBatch = new StudentBatch();
                                        studentBatch.setLegacyFlag(batch.getString("id"));
                                        studentBatch.setBillDate(batch.getString("entry_date"));
                                        studentBatch.setInvoiceNo(batch.getString("invoice_no"));
                                        studentBatch.setMemberCode(batch.getString("plan_type"));
                                        studentBatch.setCoachingId(batch.getString("plan_id"));
                                        studentBatch.setRemarks(batch.getString("subj_id"));
                                        studentBatch.setValidUntil(batch.getString("payment_method"));
                                        studentBatch.setMemberAddress(batch.getString("cheque_no"));
                                        studentBatch.setMemberName(batch.getString("bank_name"));
                                        studentBatch.setMemberEmail(batch.getString("cheque_date"));
                                        studentBatch.setMemberId(batch.getString("card_no"));
                                        studentBatch.setMemberPhone(batch.getString("card_transaction_detail"));
                                        studentBatch.setEndDate(batch.getString("online_payment_method"));
                                        studentBatch.setTeacherId(batch.getString("transaction_detail"));
                                        studentBatch.setReceiptDate(batch.getString("subtotal"));
                                        studentBatch.setPlanAmount(batch.getString("amount"));
                                        studentBatch.setPaidAmount(batch.getString("paid_amount"));
                                        studentBatch.setTeacherName(batch.getString("tax_id"));
                                        studentBatch.setBaseAmount(batch.getString("tax_amount"));
                                        studentBatch.setDiscountAmount(batch.getString("discount"));
                                        studentBatch.setStartDate(batch.getString("discount_type"));
                                        studentBatch.setLegacyNote(batch.getString("discount_amount"));
                                        studentBatch.setLegacyCode(batch.getString("surcharge"));
                                        studentBatch.setLegacyCount(batch.getString("surcharge_persent"));
                                        studentBatch.setExtraAmount(batch.getString("enrollment_fee"));
                                        studentBatch.setDueAmount(batch.getString("due_amount"));
                                        studentBatch.setPaymentDate(batch.getString("start_datee"));
                                        studentBatch.setExpiryDate(batch.getString("expiry_date"));
                                        studentBatch.setBatchName(batch.getString("program_name"));
                                        studentBatch.setCourseName(batch.getString("course"));
                                        studentBatch.setSubcourseName(batch.getString("sub_course"));
                                        studentBatch.setBatchType(batch.getString("batchDet"));
                                        batches.add(studentBatch);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                member.setBatches(batches);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            members.add(member);
                        }
                        // Rows were appended to the list the adapter already holds, so a full
                        // refresh shows them; resetLoadFlag lets the adapter ask for more again.
                        memberAdapter.notifyDataSetChanged();
                        memberAdapter.resetLoadFlag();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any page error is shown as the end of loading. pagingState stays set
                        // here, so onLoadMore starts no further page.
                        AddStudent.showToast(DueAmountReminder.this, "Loading Data Complete", "i");

                    }
                }, params
        );
        request.setRetryPolicy(new RetryPolicy() {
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
        requestQueue.get().add(request);
    }


    /**
     * Opens a picker on today and writes the chosen day into dateTxt as yyyy-MM-dd, the form the
     * filter dialog parses and sends. The picker month is zero-based, hence the +1: day 5 and
     * monthOfYear 2 of year Y give "5-3-Y", which is parsed with dd-MM-yyyy and written as
     * "Y-03-05".
     */
    private void showDatePicker(final TextView dateTxt) {
        // Get Current Date
        final Calendar c = Calendar.getInstance();
        pickerYear = c.get(Calendar.YEAR);
        pickerMonth = c.get(Calendar.MONTH);
        pickerDay = c.get(Calendar.DAY_OF_MONTH);


        datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        String finalDate = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                        DateFormat originalFormat = new SimpleDateFormat("dd-MM-yyyy");
                        DateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = null;
                        try {
                            date = originalFormat.parse(finalDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        String formattedDate = targetFormat.format(date);
                        dateTxt.setText(formattedDate);

                    }
                }, pickerYear, pickerMonth, pickerDay);
        datePickerDialog.show();
    }
    /**
     * Shows the invoices returned by a member delete, all pre-ticked, because deleteMember filled
     * selectedInvoices with every invoice number. Back and outside touches do not close it, so the
     * user leaves only through a button.
     */
    private void showInvoiceDeleteSheet(List<Invoice> invoices, String memberId) {
        View view = getLayoutInflater().inflate(R.layout.bottomsheet_invdelete, null);
        RecyclerView rvinvoices = view.findViewById(R.id.rv_allinvoice);
        ProgressBar bottomSheetProgress = view.findViewById(R.id.pbar);
        bottomSheetProgress.setVisibility(View.GONE);
        rvinvoices.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rvinvoices.setLayoutManager(linearLayoutManager);
        // Builds selectedInvoiceIds from the pre-ticked list so OK works even if no tick changes.
        updateSelectedInvoices(selectedInvoices, "add");
        invoiceDeleteAdapter = new InvoiceDeleteAdapter(this, invoices, this, selectedInvoices);
        rvinvoices.setAdapter(invoiceDeleteAdapter);

        view.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The member is already deleted by now. Cancel keeps the invoices, reloads the
                // list and reports the member deletion.
                bottomSheetDialog.dismiss();
                loadMembers(filterDate, startDate, endDate);
                AddStudent.showToast(DueAmountReminder.this, "Member Deleted Successfully.", "s");
            }
        });

        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accepts only when the id string contains a digit, so "" after unticking
                // everything is rejected.
                if (selectedInvoiceIds.matches(".*\\d+.*")) {
                    bottomSheetDialog.dismiss();
                    deleteInvoices();
                } else {
                    AddStudent.showToast(DueAmountReminder.this, "Please select an invoice to delete", "e");
                }
            }
        });

        bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.setCanceledOnTouchOutside(false);
    }
    /**
     * Filter dialog for a single day or a from/to range. Each opening starts in day mode, and the
     * text fields open date pickers. OK validates the input, then sets the filter fields, clears
     * those of the other mode and calls loadMembers.
     */
    private void showFilterDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_collrange);
        dialog.setCancelable(false);
        filterType = "day";
        RadioGroup rgReportBy = dialog.findViewById(R.id.rg_reportby);
        RadioButton rbDate = dialog.findViewById(R.id.rb_date);
        RadioButton rbDateRange = dialog.findViewById(R.id.rb_daterange);
        rbDate.setChecked(true);

        LinearLayout llDate = dialog.findViewById(R.id.lldate);
        LinearLayout llFrom = dialog.findViewById(R.id.llfrom);
        LinearLayout llTo = dialog.findViewById(R.id.llto);
        TextView tvDate = dialog.findViewById(R.id.tv_date);
        TextView tvFrom = dialog.findViewById(R.id.tv_fromdate);
        TextView tvTo = dialog.findViewById(R.id.tv_todate);
        llDate.setVisibility(View.VISIBLE);
        llFrom.setVisibility(View.GONE);
        llTo.setVisibility(View.GONE);

        // Switching mode shows only the date fields that mode reads and sets filterType to match.
        rgReportBy.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rb_date:
                        filterType = "day";
                        llDate.setVisibility(View.VISIBLE);
                        llFrom.setVisibility(View.GONE);
                        llTo.setVisibility(View.GONE);
                        break;
                    case R.id.rb_daterange:
                        filterType = "range";
                        llDate.setVisibility(View.GONE);
                        llFrom.setVisibility(View.VISIBLE);
                        llTo.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        Button cancelButton = dialog.findViewById(R.id.btn_cancle);
        Button okButton = dialog.findViewById(R.id.btn_ok);

        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(tvDate);
            }
        });

        tvFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(tvFrom);
            }
        });

        tvTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(tvTo);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Day mode stores the date as filterDate and clears the range, so loadMembers
                // takes its single-day case.
                if (filterType.equals("day")) {
                    if (tvDate.getText().toString().trim().equals("")) {
                        AddStudent.showToast(DueAmountReminder.this, "Select Date", "e");
                    } else {
                        dialog.dismiss();
                        DueAmountReminder.this.filterDate = tvDate.getText().toString();
                        startDate = "";
                        endDate = "";
                        loadMembers(filterDate, "", "");
                    }

                } else {
                    if (tvFrom.getText().toString().trim().equals("")) {
                        AddStudent.showToast(DueAmountReminder.this, "Select Date From", "e");
                    } else if (tvTo.getText().toString().trim().equals("")) {
                        AddStudent.showToast(DueAmountReminder.this, "Select Date To", "e");
                    } else {
                        // The fields are set before the checks, so a rejected range still leaves
                        // them holding these strings. The locals below shadow them, hence the
                        // DueAmountReminder.this qualifiers.
                        startDate = tvFrom.getText().toString().trim();
                        endDate = tvTo.getText().toString().trim();
                        DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date startDate = null;
                        Date endDate = null;
                        try {
                            startDate = originalFormat.parse(DueAmountReminder.this.startDate);
                            endDate = originalFormat.parse(DueAmountReminder.this.endDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Start must be strictly earlier than end. The same day is rejected with
                        // its own message, and a later start with another.
                        if (startDate.before(endDate)) {
                            dialog.dismiss();
                            filterDate = "";
                            loadMembers("", DueAmountReminder.this.startDate, DueAmountReminder.this.endDate);
                        } else if (startDate.equals(endDate)) {
                            AddStudent.showToast(DueAmountReminder.this, "Start date and End date should not be same!!!", "e");
                        } else {
                            AddStudent.showToast(DueAmountReminder.this, "Start date should be before end date!!!", "e");
                        }
                    }
                }
            }
        });
        dialog.show();
        // Set after show so the dialog spans the screen width and wraps its height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    /**
     * BatchAdapter is given the member's parsed batches and the member itself.
     */
    private void setPrintAdapter(RecyclerView printMemberList, MemberData openedMember) {
        printMemberAdapter = new BatchAdapter(this, openedMember.getBatches(), openedMember);
        printMemberList.setAdapter(printMemberAdapter);
    }




    /**
     * An adapter reports a change, and page 1 is reloaded under the active filter.
     */
    @Override
    public void onDataChanged() {
        loadMembers(filterDate, startDate, endDate);
    }
    /**
     * Turns yyyy-MM-dd into a label such as "Mar 05, Y" for the filter text.
     */
    public String formatDate(String inputDateString) {
        // Step 1: Define the input and output date formats
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat outputFormat = new SimpleDateFormat("MMM dd, yyyy");

        // Step 2: Parse the input and format it; null when the input cannot be parsed
        String outputDateString;
        try {
            outputDateString = outputFormat.format(inputFormat.parse(inputDateString));
        } catch (ParseException e) {
            e.printStackTrace();
            outputDateString = null;
        }

        return outputDateString;
    }


    /**
     * Dispatches a row action. Action text containing " block" or " unblock" asks for
     * confirmation, naming the text left after that word is removed. Type "d" confirms a delete,
     * "batch" opens the batches sheet, and anything else opens EditStudentBasic with memberData.
     * The text tests run first, so a block or unblock action wins whatever the type.
     */
    @Override
    public void onMemberAction(String memberId, String action, String type, MemberData memberData) {
        if (action.contains(" block")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(DueAmountReminder.this);
            builder.setTitle(R.string.confirm);
            // For example, action "Ann block" appends " 'Ann' ?" to the prompt string.
            builder.setMessage(getString(R.string.dou_want_to_block) + " '" + action.replace(" block", "") + "' ?");
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    blockMember(memberId);
                }
            });
            builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.setCancelable(false);
            builder.show();
        } else if (action.contains(" unblock")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(DueAmountReminder.this);
            builder.setTitle(R.string.unblock);
            builder.setMessage(getString(R.string.dou_want_to_unblock) + " " + action.replace(" unblock", "") + "' ?");
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    unblockMember(memberId);
                }
            });
            builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.setCancelable(false);
            builder.show();
        } else if (type.equals("d")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(DueAmountReminder.this);
            builder.setTitle(R.string.confirm);
            builder.setMessage("2131886964 " + action + "' ?");
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    deleteMember(memberId);
                }
            });
            builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.setCancelable(false);
            builder.show();
        } else if (type.equals("batch")) {
            showBatchesSheet(memberData);
        } else {
            Intent i = new Intent(this, EditStudentBasic.class);
            i.putExtra("memberData", memberData);
            startActivity(i);
        }

    }
    /**
     * Every result is forwarded to imageHelper, the same ImagePicker passed to MemberAdapter.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        imageHelper.handleCropResult(requestCode, resultCode, data);

    }
    /**
     * Back starts MainActivity in place of the default handling; super is not called.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(DueAmountReminder.this, MainActivity.class));
    }


    /**
     * Initialised when the activity object is created, before onCreate. loadMembers tags its
     * request with this activity and cancels older ones through this queue.
     */
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    /**
     * Reads the session and coaching ids, works out today, finds the views and loads page 1. The
     * views must be found before loadMembers, which writes to mainProgress, filterText and
     * closeFilterImage.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this, "");
        setContentView(R.layout.a_due_amount_reminder);
        Objects.requireNonNull(getSupportActionBar()).setTitle("Due Amount Reminder");

        SharedPreferences loginPref = getSharedPreferences("appSession", MODE_PRIVATE);
        logUid = loginPref.getString("uid", "");
        managerUid = loginPref.getString("muid", "");


        SharedPreferences prefsGym = getSharedPreferences("selectedGym", MODE_PRIVATE);
        coachingId = prefsGym.getString("gymId", "");

        Calendar calendar = Calendar.getInstance();
        Date currentDate = calendar.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        today = dateFormat.format(currentDate);
        // Only the presence of "filter" matters: the screen then opens on today's reminders, and
        // the extra's value is not read.
        if (getIntent().hasExtra("filter")){
            filterDate = today;
        }
        imageHelper = new ImagePicker(this);
        memberList = findViewById(R.id.rv_mmeber);
        mainProgress = findViewById(R.id.pbar_main);
        notFoundText = findViewById(R.id.tv_notfound);
        filterText = findViewById(R.id.tv_pname);
        closeFilterImage = findViewById(R.id.iv_closefilter);
        notFoundText.setVisibility(View.GONE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext(), RecyclerView.VERTICAL, false);

        memberList.setLayoutManager(linearLayoutManager);
        loadMembers(filterDate,startDate,endDate);


        // The close icon clears all three filter fields and reloads every reminder.
        closeFilterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterDate = "";
                startDate = "";
                endDate = "";
                loadMembers(filterDate, startDate, endDate);
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_due_amt, menu);
        return true;
    }
    /**
     * menu_adduser opens the filter dialog. Every item returns true, handled or not.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            case R.id.menu_adduser:
                showFilterDialog();
                return true;
        }
        return true;
    }

}
