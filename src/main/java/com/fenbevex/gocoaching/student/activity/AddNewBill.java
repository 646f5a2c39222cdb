/*
 * Runs a form screen that creates a bill for a member or edits an existing one, recalculating
 * discount, tax and due amounts as the user types and posting the bill to a server. onCreate reads
 * session values, binds the views, fills the spinners according to the intent's "action" extra and
 * fetches the tax list. Text watchers and spinner listeners then keep the string fields and the
 * derived numbers in step through readInputs and recalculateAmounts. Tax ticks arrive through
 * onSelect and onDeselect, which rebuild the summed tax percent and the comma-separated tax id
 * string. The submit button reads, recalculates and validates in that order, then posts an add or
 * an edit request; on success the reply is saved in the "mbill" preferences and the invoice screen
 * opens.
 */
package com.fenbevex.gocoaching.student.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.tax.adapter.TaxItem;
import com.fenbevex.gocoaching.tax.adapter.TaxListAdapter;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.ThemeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TaxSelectListener so the tax list can report each tick and untick back into this
 * screen's tax totals. Most state lives in package-private fields shared by the listeners, the
 * calculation and the request bodies.
 */
public class AddNewBill extends AppCompatActivity implements TaxListAdapter.TaxSelectListener
{

    /**
     * Form values are held as strings between readInputs and the request bodies. Spinner
     * placeholder texts such as "Discount Type", "Select Your Bill Type" and "Select Your Payment
     * Method" double as the "nothing chosen" markers that recalculateAmounts, validateAndSubmit
     * and getParams test for. discountType stays "" until the discount spinner reports a
     * selection, and while it is "" recalculateAmounts matches no branch and leaves the numbers as
     * they were.
     */
    String memberId="",actionType="",paymentMethod="",entryDate="",memberName="",otherBillType="",billAmount="",
            paidAmount="",chequeNo="",bankName="",chequeDate="",cardNo="",cardTransactionDetail="",onlinePaymentMethod="",onlineTransactionDetail="",
            details="", discountValue="", selectedBillType="",action="",payName="",
            discountType="";
    /**
     * These are session and scope values from preferences and are sent with every request. logBy
     * comes from the "uid" session key, memberUid from "muid" and coachingId from the selected
     * gym's "gymId".
     */
    String  memberUid="",logBy="",coachingId="";
    /**
     * The discount in currency units, computed by recalculateAmounts. For a percent discount of 10
     * on a bill of 1000 it holds 100. It is truncated to an int only when sent.
     */
    double discountAmount=0;
    EditText memberNameInput,paidAmountInput,dueAmountInput,billAmountInput,taxAmountInput,
            billTypeInput,chequeNoInput,bankNameInput,cardNoInput,cardDetailInput,
            onlinePaymentMethodInput,onlineDetailInput,detailsInput, discountInput;
    /**
     * Percentages of the ticked taxes, kept as strings alongside selectedTaxIds. onDeselect
     * removes by value, which takes out the first equal entry. With two 5% taxes, removing one
     * still leaves a single "5", and the sum stays correct.
     */
    private List<String> selectedTaxAmounts = new ArrayList<>();
    /**
     * Ids of the ticked taxes. updateTaxSelection turns them into taxIdsCsv, and they are handed
     * to the tax adapter when it is created.
     */
    private List<String> selectedTaxIds = new ArrayList<>();
    /**
     * Values derived by recalculateAmounts. taxPercent is the sum of the ticked percentages,
     * taxableAmount is the bill less the discount, taxValue is the tax on that, and dueAmount is
     * what remains after the paid amount. validateAndSubmit blocks submission while dueAmount is
     * negative.
     */
    double taxPercent=0, taxableAmount, taxValue=0, dueAmount=0;
    TextView chequeDateView,dateView;
    LinearLayout cardLayout,onlineLayout,rootLayout,billTypeLayout, chequeLayout;
    Button submitButton;
    RecyclerView taxRecyclerView;
    TaxListAdapter taxAdapter;
    List<TaxItem> taxList;
    /**
     * Tax ids parsed from the stored tax string in loadTaxes. They are matched against the fetched
     * tax list to rebuild the earlier selection.
     */
    List<String> taxIds = new ArrayList<>();

    /**
     * taxIdsCsv holds the selected ids, each followed by a comma, such as "3,7,", and is sent with
     * a "{," prefix. invoiceId is sent only by the edit request. otherBillTypeSet becomes "yes"
     * once a stored bill type matched a listed entry.
     */
    String taxIdsCsv="", invoiceId="", otherBillTypeSet="";
    /**
     * Spinner contents. The listeners look up the chosen text by position in these lists, so each
     * list must stay in the same order as its adapter.
     */
    ArrayList<String> discountTypes, billTypes, paymentMethods;
    ArrayAdapter<String> discountAdapter, billAdapter, paymentAdapter;
    /**
     * Shared by both submit methods. Each call replaces it, and that call's response or error
     * listener dismisses it.
     */
    ProgressDialog progressDialog;
    DatePickerDialog datePickerDialog;
    Spinner discountTypeSpinner, paymentTypeSpinner, billSpinner;
    /**
     * Today's year, month and day, captured just before each date dialog opens to serve as its
     * starting selection.
     */
    private int pickerYear;
    private int pickerMonth;
    private int pickerDay;

    /**
     * Posts a new bill with type "add" built from the current fields, showing a progress dialog
     * until the server answers. Volley calls getParams when it sends the request, so the field
     * values in place at that moment are the ones posted.
     */
    private void submitAdd()
    {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.please_wait);
        progressDialog.show();

        String URL = "https://www.tutor-portal.example/"+"api_v1/bill.php".replaceAll(" ", "%20");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                //sending request to server
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String s)
                    {

                        // The dialog is closed first, so it disappears whether the reply is a
                        // success, a server-side error or unparsable.
                        progressDialog.dismiss();

                        JsonHolder srh = new JsonHolder(s); // response from server as JSON
                        JSONObject jObj = srh.parseJson();

                        // The server reports success as the string "false" under "error". A reply
                        // without that key throws JSONException and falls to the catch below.
                        try {
                            // Checking for error node in json
                            if(jObj.getString("error").equals("false"))
                            {
                                // Every invoice field from the reply is copied into the "mbill"
                                // preferences. getString throws if any key is absent, and since
                                // nothing is saved before apply, a reply lacking one field leaves
                                // "mbill" as validateAndSubmit cleared it.
                                SharedPreferences.Editor sp_member_bill = getSharedPreferences("mbill", MODE_PRIVATE).edit();

                                sp_member_bill.putString("m_invoice_no", jObj.getString("invoice_no") );
                                sp_member_bill.putString("m_member_name", jObj.getString("member_name") );
                                sp_member_bill.putString("m_cell_phone", jObj.getString("cell_phone") );

                                sp_member_bill.putString("m_member_address", jObj.getString("member_address") );
                                sp_member_bill.putString("m_gmail", jObj.getString("gmail") );
                                sp_member_bill.putString("m_room_no", jObj.getString("room_no") );
                                sp_member_bill.putString("m_comp_name", jObj.getString("comp_name") );
                                sp_member_bill.putString("m_comp_gst", jObj.getString("comp_gst") );
                                sp_member_bill.putString("m_org_name", jObj.getString("org_name") );
                                sp_member_bill.putString("m_org_logo", jObj.getString("org_logo") );
                                sp_member_bill.putString("m_gst_no", jObj.getString("gst_no") );
                                sp_member_bill.putString("m_address", jObj.getString("address") );
                                sp_member_bill.putString("m_address2", jObj.getString("address2") );
                                sp_member_bill.putString("m_city", jObj.getString("city") );
                                sp_member_bill.putString("m_state", jObj.getString("state") );
                                sp_member_bill.putString("m_email", jObj.getString("email") );
                                sp_member_bill.putString("m_phone", jObj.getString("phone") );
                                sp_member_bill.putString("m_website", jObj.getString("website") );
                                sp_member_bill.putString("m_notes", jObj.getString("notes") );
                                sp_member_bill.putString("m_date", jObj.getString("date") );

                                sp_member_bill.putString("m_member_id", jObj.getString("mem_id") );
                                sp_member_bill.putString("m_program_name", jObj.getString("program_name") );
                                sp_member_bill.putString("m_start_date", jObj.getString("start_date") );
                                sp_member_bill.putString("m_expiry_date", jObj.getString("expiry_date") );
                                sp_member_bill.putString("m_amount", jObj.getString("amount") );
                                sp_member_bill.putString("m_surcharge", jObj.getString("surcharge") );
                                sp_member_bill.putString("m_enrollment_fee", jObj.getString("enrollment_fee") );
                                sp_member_bill.putString("m_discount_amount", jObj.getString("discount_amount") );
                                sp_member_bill.putString("m_taxable_amount", jObj.getString("taxable_amount") );
                                sp_member_bill.putString("m_tax_id", jObj.getString("tax_id") );
                                sp_member_bill.putString("m_tax_amount", jObj.getString("tax_amount") );
                                sp_member_bill.putString("m_final_amount_debit", jObj.getString("final_amount_debit") );
                                sp_member_bill.putString("m_final_amount_credit", jObj.getString("final_amount_credit") );
                                sp_member_bill.putString("m_due_amount", jObj.getString("due_amount") );

                                sp_member_bill.apply();
                                sp_member_bill.commit();

                                // The form finishes once the invoice screen starts, so Back from
                                // the invoice does not return to the submitted form.
                                Intent i1 = new Intent(AddNewBill.this,StudentInvoice.class);
                                startActivity(i1);
                                finish();
                            }
                            else
                            {
                                // Get the error message
                                String errorMsg = jObj.getString("error_msg");

                                // Hides the keyboard and shows the server's error_msg in a dialog.
                                // The form keeps all entered values, so the user can correct them
                                // and submit again.
                                hideKeyboard();
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        AddNewBill.this);
                                builder.setCancelable(true);
                                builder.setMessage(errorMsg);
                                // The OK button only closes the dialog. Because the dialog is
                                // cancelable, Back or a tap outside also closes it.
                                builder.setPositiveButton(
                                        "OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                            }
                                        });

                                AlertDialog alert = builder.create();
                                alert.show();

                            }
                        } catch (JSONException e) {
                            // Reached when the reply lacks a needed key, including a success reply
                            // missing a single invoice field. Only a generic message is shown.
                            progressDialog.dismiss();
                            e.printStackTrace();
                            Snackbar.make(rootLayout, R.string.toast_something_wrong, Snackbar.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // On a request failure the form stays as it is.
                    @Override
                    public void onErrorResponse(VolleyError volleyError)
                    {
                        // Volley calls this for network failures, timeouts and error status codes.
                        // The progress dialog has to be closed here too, because onResponse is not
                        // called in these cases.
                        progressDialog.dismiss();
                        Snackbar.make(rootLayout, R.string.toast_something_wrong, Snackbar.LENGTH_LONG).show();
                    }
                }
        ) {
            // Builds the POST form body. s_plan_id carries the typed text when "Other" is chosen
            // and the spinner text otherwise, so a bill type of "Books" is sent as "Books".
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError
            {
                Map<String, String> sendPost = new HashMap<String, String>();

                sendPost.put("type"                                  ,   "add");
                sendPost.put("member_id"                             ,   memberId);

                sendPost.put("entry_date"                            ,   entryDate);

                if(selectedBillType.equalsIgnoreCase("Other"))
                    sendPost.put("s_plan_id"                            ,   otherBillType);
                else
                    sendPost.put("s_plan_id"                             ,   selectedBillType);

                sendPost.put("s_amount"                              ,   billAmount);
                sendPost.put("s_paid_amount"                         ,   paidAmount);
                // Tax ids go out as "{," plus the comma-terminated list, for example "{,3,7,".
                // loadTaxes undoes this by stripping "{," and splitting on commas. With no tax
                // chosen the value is just "{,".
                sendPost.put("s_tax_id"                              ,   "{," + taxIdsCsv);
                sendPost.put("s_payment_method"                      ,   paymentMethod);
                sendPost.put("s_cheque_no"                           ,   chequeNo);
                sendPost.put("s_bank_name"                           ,   bankName);
                sendPost.put("s_cheque_date"                         ,   chequeDate);
                sendPost.put("s_card_no"                             ,   cardNo);
                sendPost.put("s_card_transaction_detail"             ,   cardTransactionDetail);
                sendPost.put("s_online_payment_method"               ,   onlinePaymentMethod);
                sendPost.put("s_transaction_detail"                  ,   onlineTransactionDetail);
                // The placeholder "Discount Type" means no discount, so all three discount fields
                // are sent empty.
                if(discountType.equalsIgnoreCase("Discount Type"))
                {
                    sendPost.put("s_discount_type"                          ,   "");
                    sendPost.put("s_discount"                               ,   "");
                    sendPost.put("s_discount_amount"                        ,   "");
                }
                else
                {
                    // The type goes out in lower case, such as "percent". setupDiscountSpinner
                    // matches it back without regard to case when the bill is edited.
                    sendPost.put("s_discount_type"                          ,   discountType.toLowerCase());
                    sendPost.put("s_discount"                               ,   discountValue);

                    // The cast drops the fraction toward zero. A 12.5% discount on 333 gives
                    // 41.625, which is sent as "41".
                    int intDiscountAmount = (int) discountAmount;
                    sendPost.put("s_discount_amount"                        ,   String.valueOf(intDiscountAmount));
                }

                sendPost.put("s_detail"                              ,   details);
                // These three values come from preferences read in onCreate, not from the form.
                sendPost.put("muid"                                  ,   memberUid);
                sendPost.put("log_by"                                ,   logBy);
                sendPost.put("coaching_id"                           ,   coachingId);

                return sendPost;
            }
        };

        // Each attempt may take up to 50 seconds. Because retry rethrows the error, Volley ends
        // the request after the first failed attempt and calls the error listener.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000 ;
            }
            @Override
            public int getCurrentRetryCount() {
                return 50000 ;
            }
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        //adding our stringrequest to queue
        requestQueue.get().add(stringRequest);
    }
    /**
     * Same flow as submitAdd, but it posts type "edit" with the invoice id so the server changes
     * that bill. On success it again fills the "mbill" preferences and opens the invoice screen.
     */
    private void submitUpdate()
    {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.updating);
        progressDialog.show();

        String URL = "https://www.tutor-portal.example/"+"api_v1/bill.php".replaceAll(" ", "%20");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                //sending request to server
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String s)
                    {

                        progressDialog.dismiss();

                        JsonHolder srh = new JsonHolder(s); // response from server as JSON
                        JSONObject jObj = srh.parseJson();

                        // Success and failure are read the same way as in submitAdd, so the
                        // invoice screen receives the same keys after an edit as after an add.
                        try {
                            // Checking for error node in json
                            if(jObj.getString("error").equals("false"))
                            {
                                SharedPreferences.Editor sp_member_bill = getSharedPreferences("mbill", MODE_PRIVATE).edit();

                                sp_member_bill.putString("m_invoice_no", jObj.getString("invoice_no") );
                                sp_member_bill.putString("m_member_name", jObj.getString("member_name") );
                                sp_member_bill.putString("m_cell_phone", jObj.getString("cell_phone") );

                                sp_member_bill.putString("m_member_address", jObj.getString("member_address") );
                                sp_member_bill.putString("m_gmail", jObj.getString("gmail") );
                                sp_member_bill.putString("m_room_no", jObj.getString("room_no") );
                                sp_member_bill.putString("m_comp_name", jObj.getString("comp_name") );
                                sp_member_bill.putString("m_comp_gst", jObj.getString("comp_gst") );
                                sp_member_bill.putString("m_org_name", jObj.getString("org_name") );
                                sp_member_bill.putString("m_org_logo", jObj.getString("org_logo") );
                                sp_member_bill.putString("m_gst_no", jObj.getString("gst_no") );
                                sp_member_bill.putString("m_address", jObj.getString("address") );
                                sp_member_bill.putString("m_address2", jObj.getString("address2") );
                                sp_member_bill.putString("m_city", jObj.getString("city") );
                                sp_member_bill.putString("m_state", jObj.getString("state") );
                                sp_member_bill.putString("m_email", jObj.getString("email") );
                                sp_member_bill.putString("m_phone", jObj.getString("phone") );
                                sp_member_bill.putString("m_website", jObj.getString("website") );
                                sp_member_bill.putString("m_notes", jObj.getString("notes") );
                                sp_member_bill.putString("m_date", jObj.getString("date") );

                                sp_member_bill.putString("m_member_id", jObj.getString("mem_id") );
                                sp_member_bill.putString("m_program_name", jObj.getString("program_name") );
                                sp_member_bill.putString("m_start_date", jObj.getString("start_date") );
                                sp_member_bill.putString("m_expiry_date", jObj.getString("expiry_date") );
                                sp_member_bill.putString("m_amount", jObj.getString("amount") );
                                sp_member_bill.putString("m_surcharge", jObj.getString("surcharge") );
                                sp_member_bill.putString("m_enrollment_fee", jObj.getString("enrollment_fee") );
                                sp_member_bill.putString("m_discount_amount", jObj.getString("discount_amount") );
                                sp_member_bill.putString("m_taxable_amount", jObj.getString("taxable_amount") );
                                sp_member_bill.putString("m_tax_id", jObj.getString("tax_id") );
                                sp_member_bill.putString("m_tax_amount", jObj.getString("tax_amount") );
                                sp_member_bill.putString("m_final_amount_debit", jObj.getString("final_amount_debit") );
                                sp_member_bill.putString("m_final_amount_credit", jObj.getString("final_amount_credit") );
                                sp_member_bill.putString("m_due_amount", jObj.getString("due_amount") );

                                sp_member_bill.apply();
                                sp_member_bill.commit();

                                Intent i1 = new Intent(AddNewBill.this,StudentInvoice.class);
                                startActivity(i1);
                                finish();
                            }
                            else
                            {
                                // Get the error message
                                String errorMsg = jObj.getString("error_msg");

                                hideKeyboard();
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        AddNewBill.this);
                                builder.setCancelable(true);
                                builder.setMessage(errorMsg);
                                builder.setPositiveButton(
                                        R.string.btn_ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                            }
                                        });

                                AlertDialog alert = builder.create();
                                alert.show();

                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                            Snackbar.make(rootLayout, R.string.toast_something_wrong, Snackbar.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // On a request failure the form keeps its input.
                    @Override
                    public void onErrorResponse(VolleyError volleyError)
                    {
                        progressDialog.dismiss();
                        Snackbar.make(rootLayout, R.string.toast_something_wrong, Snackbar.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError
            {
                Map<String, String> sendPost = new HashMap<String, String>();

                // The "edit" type plus "id" name the bill to change. invoiceId comes from the
                // "payInvID" extra and stays "" in add mode, where only submitAdd is called.
                sendPost.put("type"                                  ,   "edit");
                sendPost.put("id"                                    ,   invoiceId);
                sendPost.put("member_id"                             ,   memberId);
                sendPost.put("entry_date"                            ,   entryDate);

                if(selectedBillType.equalsIgnoreCase("Other"))
                    sendPost.put("s_plan_id"                             ,   otherBillType);
                else
                    sendPost.put("s_plan_id"                             ,   selectedBillType);

                sendPost.put("s_amount"                              ,   billAmount);
                sendPost.put("s_paid_amount"                         ,   paidAmount);
                // Uses the same "{,"-prefixed id list as submitAdd. In edit mode loadTaxes
                // rebuilds that list from the stored ids and the fetched taxes, or from the stored
                // ids alone if the tax list could not be fetched.
                sendPost.put("s_tax_id"                              ,   "{," + taxIdsCsv);
                sendPost.put("s_payment_method"                      ,   paymentMethod);
                sendPost.put("s_cheque_no"                           ,   chequeNo);
                sendPost.put("s_bank_name"                           ,   bankName);
                sendPost.put("s_cheque_date"                         ,   chequeDate);
                sendPost.put("s_card_no"                             ,   cardNo);
                sendPost.put("s_card_transaction_detail"             ,   cardTransactionDetail);
                sendPost.put("s_online_payment_method"               ,   onlinePaymentMethod);
                sendPost.put("s_transaction_detail"                  ,   onlineTransactionDetail);
                if(discountType.equalsIgnoreCase("Discount Type"))
                {
                    sendPost.put("s_discount_type"                          ,   "");
                    sendPost.put("s_discount"                               ,   "");
                    sendPost.put("s_discount_amount"                        ,   "");
                }
                else
                {
                    sendPost.put("s_discount_type"                          ,   discountType.toLowerCase());
                    sendPost.put("s_discount"                               ,   discountValue);

                    int intDiscountAmount = (int) discountAmount;
                    sendPost.put("s_discount_amount"                        ,   String.valueOf(intDiscountAmount));
                }
                sendPost.put("s_detail"                              ,   details);
                sendPost.put("muid"                                  ,   memberUid);
                sendPost.put("log_by"                                ,   logBy);
                sendPost.put("coaching_id"                           ,   coachingId);

                return sendPost;
            }
        };

        // Same policy as submitAdd: one attempt of up to 50 seconds, after which the error
        // listener runs.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000 ;
            }
            @Override
            public int getCurrentRetryCount() {
                return 50000 ;
            }
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        //adding our stringrequest to queue
        requestQueue.get().add(stringRequest);
    }
    /**
     * Derives the discount, taxable amount, tax and due from the string fields, then shows the tax
     * and due as whole numbers. The three branches differ only in the discount: none, a percentage
     * of the bill, or a fixed amount. For a percent discount with bill "1000", discount "10",
     * taxes totalling 18 and paid "500", the discount is 100, the taxable amount 900, the tax 162,
     * and the due 900 + 162 - 500 = 562. Callers must run readInputs first so the fields match the
     * views.
     */
    private void recalculateAmounts()
    {
        // With no discount the whole bill is taxable. discountAmount is left untouched here, but
        // the request sends empty discount fields in this case.
        if(discountType.equalsIgnoreCase("Discount Type")) // no discount
        {
            // An empty bill skips the calculation, so the due and tax fields show their last
            // values again.
            if (!billAmount.equals(""))
            {
                Double.parseDouble(billAmount);
                taxableAmount = Double.parseDouble(billAmount);

                // An empty paid amount is treated as zero and stored back as "0" so that it can be
                // parsed below.
                if(paidAmount.equals(""))
                    paidAmount = "0";

                // With no tax ticked the tax is zero. For example, a bill of 1000 with 400 paid
                // leaves 600 due.
                if(taxPercent == 0)
                {
                    taxValue= 0;

                    dueAmount = (taxableAmount - Double.parseDouble(paidAmount));

                }
                else
                {
                    // Tax is a percentage of the taxable amount. 18% of 1000 is 180, and with 400
                    // paid the due is 1000 + 180 - 400 = 780.
                    taxValue = (taxableAmount * taxPercent)/100;

                    dueAmount = taxableAmount + taxValue - Double.parseDouble(paidAmount);
                }
            }
        }
        else if(discountType.equalsIgnoreCase("Percent")) // % discount
        {
            if (!billAmount.equals(""))
            {
                // A lone "." typed while entering a decimal counts as no discount rather than
                // being parsed.
                if (discountValue.equals("."))
                    discountAmount = 0;
                else if(billAmount.equals("") || discountValue.equals(""))
                    discountAmount = 0;
                else
                    discountAmount = (Double.parseDouble(billAmount) * Double.parseDouble(discountValue)) / 100;

                Double.parseDouble(billAmount);
                // Percent example: a bill of 2000 with a discount value of 15 gives a discount of
                // 300 and a taxable amount of 1700.
                taxableAmount = Double.parseDouble(billAmount)  - discountAmount;

                if(paidAmount.equals(""))
                    paidAmount = "0";

                if(taxPercent == 0)
                {
                    taxValue= 0;

                    dueAmount = (taxableAmount - Double.parseDouble(paidAmount));

                }
                else
                {
                    taxValue = (taxableAmount * taxPercent)/100;

                    dueAmount = taxableAmount + taxValue - Double.parseDouble(paidAmount);
                }
            }
        }
        else if(discountType.equalsIgnoreCase("Amount")) // Amount discount
        {
            if (!billAmount.equals(""))
            {
                // Same guards as the percent branch, but here the typed value is the discount
                // itself.
                if (discountValue.equals("."))
                    discountAmount = 0;
                else if(billAmount.equals("") || discountValue.equals(""))
                    discountAmount = 0;
                else
                    discountAmount = Double.parseDouble(discountValue);

                Double.parseDouble(billAmount);
                // Amount example: a bill of 1000 with a discount of 150 leaves 850 taxable, and 5%
                // tax on that adds 42.5.
                taxableAmount = Double.parseDouble(billAmount)  - discountAmount;

                if(paidAmount.equals(""))
                    paidAmount = "0";

                if(taxPercent == 0)
                {
                    taxValue= 0;

                    dueAmount = (taxableAmount - Double.parseDouble(paidAmount));

                }
                else
                {
                    taxValue = (taxableAmount * taxPercent)/100;

                    dueAmount = taxableAmount + taxValue - Double.parseDouble(paidAmount);
                }
            }
        }

        // Both values are cast to int for display, dropping any fraction toward zero: a due of
        // 562.75 shows as 562 and a tax of 42.5 as 42. dueAmount itself keeps the fraction for the
        // negative check in validateAndSubmit.
        dueAmountInput.setText(String.valueOf((int)dueAmount));
        taxAmountInput.setText(String.valueOf((int)taxValue));
    }
    /**
     * Checks the fields in a fixed order and stops at the first problem, showing a message and
     * moving focus or opening the relevant spinner. Only when every check passes does it call
     * submitAdd or submitUpdate, according to actionType. It reads the cached strings and
     * dueAmount, so it relies on the caller having just run readInputs and recalculateAmounts.
     */
    private void validateAndSubmit()
    {
        // Earlier invoice data in "mbill" is cleared on every attempt, before validation runs,
        // whether or not the submission goes ahead.
        SharedPreferences.Editor mbill = getSharedPreferences("mbill", MODE_PRIVATE).edit();
        mbill.clear();
        mbill.apply();

        if(memberName.isEmpty())
        {
            Snackbar.make(rootLayout, R.string.toast_enter_member_name,
                    Snackbar.LENGTH_LONG).show();
            hideKeyboard();
        }
        else if(selectedBillType.equalsIgnoreCase("Select Your Bill Type"))
        {
            // If the placeholder is still chosen, no bill type has been picked, so the spinner is
            // opened for the user to choose one.
            Snackbar.make(rootLayout, R.string.toast_select_bill_type,
                    Snackbar.LENGTH_LONG).show();
            hideKeyboard();
            billSpinner.requestFocusFromTouch();
            billSpinner.performClick();

        }
        else if(selectedBillType.equalsIgnoreCase("Other"))
        {
            // For "Other" the typed bill type is required first. The amount, payment method, paid
            // amount and due checks then follow in the same order as for listed types.
            if(otherBillType.equals(""))
            {
                Snackbar.make(rootLayout, R.string.toast_please_specify_bill_type,
                        Snackbar.LENGTH_LONG).show();
                hideKeyboard();

                billTypeInput.requestFocus();
            }
            else if(billAmount.isEmpty() || Double.parseDouble(billAmount) == 0)
            {
                // A bill of zero is rejected as well as an empty one; "0" and "0.00" both parse to
                // 0.
                Snackbar.make(rootLayout, R.string.toast_insert_amount,
                        Snackbar.LENGTH_LONG).show();
                hideKeyboard();
                billAmountInput.requestFocus();
            }
            else if(paymentMethod.equalsIgnoreCase("Select Your Payment Method"))
            {
                Snackbar.make(rootLayout, R.string.insert_payment_method,
                        Snackbar.LENGTH_LONG).show();
                hideKeyboard();
                paymentTypeSpinner.requestFocusFromTouch();
                paymentTypeSpinner.performClick();
            }
            else if(paidAmount.isEmpty())
            {
                Snackbar.make(rootLayout, R.string.insert_paid_amount,
                        Snackbar.LENGTH_LONG).show();
                hideKeyboard();
                paidAmountInput.requestFocus();
            }
            else if(dueAmount < 0)
            {
                // A negative due means more was paid than the bill less discount plus tax. For
                // example, 1200 paid against a total of 1000 gives a due of -200.
                Snackbar.make(rootLayout, R.string.toast_paid_amount_is_more_than_due_amount,
                        Snackbar.LENGTH_LONG).show();
                hideKeyboard();
            }
            else
            {
                // Any actionType other than "add" leads to the update request.
                if(actionType.equalsIgnoreCase("add"))
                {
                    submitAdd();
                }
                else
                {
                    submitUpdate();
                }
            }
        }
        else if(billAmount.isEmpty() || Double.parseDouble(billAmount) == 0)
        {
            // The remaining checks repeat the "Other" branch above for the listed bill types.
            Snackbar.make(rootLayout, R.string.toast_insert_amount,
                    Snackbar.LENGTH_LONG).show();
            hideKeyboard();
            billAmountInput.requestFocus();
        }
        else if(paymentMethod.equalsIgnoreCase("Select Your Payment Method"))
        {
            Snackbar.make(rootLayout, R.string.insert_payment_method,
                    Snackbar.LENGTH_LONG).show();
            hideKeyboard();
            paymentTypeSpinner.requestFocusFromTouch();
            paymentTypeSpinner.performClick();
        }
        else if(paidAmount.isEmpty())
        {
            Snackbar.make(rootLayout, R.string.insert_paid_amount,
                    Snackbar.LENGTH_LONG).show();
            hideKeyboard();
            paidAmountInput.requestFocus();
        }
        else if(dueAmount < 0)
        {
            Snackbar.make(rootLayout, R.string.toast_paid_amount_is_more_than_due_amount,
                    Snackbar.LENGTH_LONG).show();
            hideKeyboard();
        }
        else
        {
            if(actionType.equalsIgnoreCase("add"))
            {
                submitAdd();
            }
            else
            {
                submitUpdate();
            }
        }
    }

    /**
     * Looks up every view the form uses and hides the optional sections. The cheque, card, online
     * and custom bill type sections start hidden, and the spinner listeners show them. Must run
     * after setContentView and before anything reads or writes the fields.
     */
    private void bindViews()
    {
        billTypeLayout = findViewById(R.id.llbilltype);
        billTypeLayout.setVisibility(View.GONE);

        memberNameInput = findViewById(R.id.et_uName);
        paidAmountInput = findViewById(R.id.et_uPaidAmount);
        dueAmountInput = findViewById(R.id.et_udueamt);
        taxAmountInput = findViewById(R.id.et_taxAmt);
        billAmountInput = findViewById(R.id.et_ubillAmount);
        billTypeInput = findViewById(R.id.et_ubilltype);
        chequeNoInput = findViewById(R.id.et_payChequeno);
        bankNameInput = findViewById(R.id.et_payCBankname);
        cardNoInput = findViewById(R.id.et_paycardno);
        cardDetailInput = findViewById(R.id.et_paycardTDetail);
        EditText cardSurchargeInput = findViewById(R.id.et_paycardsurcharge);
        onlinePaymentMethodInput = findViewById(R.id.et_paypmethod);
        onlineDetailInput = findViewById(R.id.et_payonlineTDetail);
        detailsInput = findViewById(R.id.et_details);
        discountInput = findViewById(R.id.et_discountgiven);

        chequeLayout = findViewById(R.id.llpayment_cheque);
        chequeLayout.setVisibility(View.GONE);
        cardLayout = findViewById(R.id.llpayment_card);
        cardLayout.setVisibility(View.GONE);
        onlineLayout = findViewById(R.id.llpayment_online);
        onlineLayout.setVisibility(View.GONE);

        LinearLayout paymentLayout = findViewById(R.id.llpayment);

        chequeDateView = findViewById(R.id.tv_chequeDate);
        dateView = findViewById(R.id.tv_udate);

        paymentTypeSpinner = findViewById(R.id.sp_upaymentType);
        billSpinner = findViewById(R.id.sp_ubill);
        discountTypeSpinner = findViewById(R.id.sp_udiscType);
        submitButton = findViewById(R.id.btn_submit);
        rootLayout = findViewById(R.id.root);

        taxRecyclerView = findViewById(R.id.rv_mtax);
        // With nested scrolling off, the tax list does not run its own nested scroll inside a
        // scrolling parent.
        taxRecyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext(),LinearLayoutManager.VERTICAL,false);
        taxRecyclerView.setLayoutManager(linearLayoutManager);

    }
    /**
     * Rebuilds the tax total and the id string from the full selection lists on each call, so the
     * order of ticks does not matter. With percentages "5" and "12" and ids "3" and "7" it yields
     * taxPercent 17 and taxIdsCsv "3,7,". Both "add" and "remove" sum every listed entry, and
     * empty lists give 0 and "". The form is re-read and recalculated between the two loops, so
     * the shown tax and due follow the new percent at once.
     */
    private void updateTaxSelection(List<String> selectedTaxAmounts, List<String> selectedTaxIds, String action)
    {
        // The totals are reset first. Without the reset, each call would add the whole list on top
        // of the previous sum.
        taxPercent = 0;
        taxIdsCsv = "";

        // the lists already hold only the selected taxes, so totals are rebuilt from scratch
        for (String amt : selectedTaxAmounts)
        {
            // Percentages are parsed as doubles, so "2.5" adds 2.5. A non-numeric entry throws
            // NumberFormatException here.
            double amount = Double.parseDouble(amt);
            if(action.equals("add"))
                taxPercent += amount;
            else if(action.equals("remove"))
            {
                if(selectedTaxAmounts.size() == 0)
                    taxPercent = 0;
                else
                    taxPercent += amount;
            }
        }
        // The recalculation needs only taxPercent, so it can run before the id string is rebuilt.
        readInputs();
        recalculateAmounts();

        // Builds the id string in list order, each id followed by a comma.
        for (String id : selectedTaxIds)
        {
            if(action.equals("add"))
                taxIdsCsv = taxIdsCsv + id+",";
            else if(action.equals("remove"))
            {
                if(selectedTaxIds.size() == 0)
                    taxIdsCsv = "";
                else
                    taxIdsCsv = taxIdsCsv + id+",";
            }
        }
    }
    /**
     * Copies the current text of every form view into the string fields used by
     * recalculateAmounts, validateAndSubmit and the request bodies. It must run before any of
     * those. Most values are trimmed; the date, member name and custom bill type are taken as
     * typed.
     */
    private void readInputs()
    {
        entryDate = dateView.getText().toString();
        memberName = memberNameInput.getText().toString();
        otherBillType = billTypeInput.getText().toString();
        // The bill and paid amounts go through AddStudent.typedAmount before they are stored, and
        // recalculateAmounts later parses the result as a double.
        billAmount = AddStudent.typedAmount(billAmountInput.getText().toString());
        chequeNo = chequeNoInput.getText().toString().trim();
        bankName = bankNameInput.getText().toString().trim();
        chequeDate = chequeDateView.getText().toString().trim();
        cardNo = cardNoInput.getText().toString().trim();
        cardTransactionDetail =  cardDetailInput.getText().toString().trim();
        onlinePaymentMethod = onlinePaymentMethodInput.getText().toString().trim();
        onlineTransactionDetail = onlineDetailInput.getText().toString().trim();
        details = detailsInput.getText().toString().trim();
        discountValue = discountInput.getText().toString().trim();
        paidAmount = AddStudent.typedAmount(paidAmountInput.getText().toString());

        dueAmountInput.getText().toString();
    }
    /**
     * Closes the soft keyboard for the focused view. When nothing has focus there is no window
     * token to use, so nothing is done.
     */
    private void hideKeyboard()
    {
        View view = this.getCurrentFocus();
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Opens a date dialog that starts at today and writes the chosen date into the given view in
     * year-month-day form. The same dialog serves the entry date and the cheque date; the view
     * passed in decides which one is set.
     */
    private void showDatePicker(final TextView date, String dateFor)
    {
        // Get Current Date
        final Calendar c = Calendar.getInstance();
        pickerYear = c.get(Calendar.YEAR);
        pickerMonth = c.get(Calendar.MONTH);
        pickerDay = c.get(Calendar.DAY_OF_MONTH);

        datePickerDialog = new DatePickerDialog(this,AlertDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // Display Selected date in textbox
                        String myDate = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                        // monthOfYear is zero-based, hence the +1. The text is built without
                        // leading zeros, so day 5 of March becomes "5-3-" plus the year, which
                        // this pattern still parses. The second format then writes it as the year
                        // followed by "-03-05".
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                        Date convertedDate = null;

                        try {
                            convertedDate = sdf.parse(myDate);
                        }
                        catch (ParseException e)
                        {
                            e.printStackTrace();
                        }

                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        String selectedDate = dateFormat.format(convertedDate);

                        date.setText(selectedDate);
                    }
                }, pickerYear, pickerMonth, pickerDay);
        datePickerDialog.show();
        // The minimum is set one second before now, so today stays selectable while earlier days
        // are not.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
    }

    /**
     * Fills the bill type spinner with the fixed types and, in edit mode, selects the stored one.
     * A listed value such as "Books" is selected at its index, 2. Any other value, such as
     * "Uniform", selects "Other" and puts the text into the custom bill type field. In add mode
     * the placeholder stays selected. action must be set before this is called, and onCreate sets
     * it first.
     */
    private void setupBillTypeSpinner(String billSpinnerVal)
    {
        billTypes = new ArrayList<>();
        billTypes.add("Select Your Bill Type");
        billTypes.add("Notes");
        billTypes.add("Books");
        billTypes.add("Stationary");
        billTypes.add("Other");

        billAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item,billTypes);

        //Set the drop down view to be a single line item with a list that uses check marks for
        //Indicating selected items
        billAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        billSpinner.setAdapter(billAdapter);

        // from edit
        if(action.equalsIgnoreCase("edit"))
        {
            // The fallback runs only on the last pass when nothing has matched. "Other" is itself
            // last in the list, so a stored "Other" is matched directly by the first branch.
            for (int i = 0; i < billTypes.size(); i++) {
                if (billSpinnerVal.equals(billTypes.get(i)))
                {
                    otherBillTypeSet = "yes";
                    // auto-select the item for you chose, as it is already in your list.
                    int intPos = billAdapter.getPosition(billSpinnerVal);
                    billSpinner.setSelection(intPos);

                    break;
                }
                else
                {
                    // no listed type matched: the value is a custom "Other" bill type
                    if(otherBillTypeSet.equals("") && i == billTypes.size() - 1)
                    {
                        int intPos = billAdapter.getPosition("Other");
                        billSpinner.setSelection(intPos);
                        billTypeInput.setVisibility(View.VISIBLE);
                        billTypeInput.setText(billSpinnerVal);
                        billTypeInput.setSelection(billTypeInput.getText().length());

                        break;
                    }
                }
            }
        }
    }
    /**
     * Fills the discount type spinner and selects the stored type when it matches, ignoring case.
     * The request sends the type in lower case, so a stored "percent" matches the second entry.
     * With "" nothing matches and the placeholder stays selected.
     */
    private void setupDiscountSpinner(String discountSpinnerVal)
    {
        discountTypes = new ArrayList<>();
        discountTypes.add("Discount Type");
        discountTypes.add("Percent");
        discountTypes.add("Amount");

        discountAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.spinner_item,discountTypes);

        //Set the drop down view to be a single line item with a list that uses check marks for
        //Indicating selected items
        discountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        discountTypeSpinner.setAdapter(discountAdapter);

        for (int i = 0; i < discountTypes.size(); i++) {
            if (discountSpinnerVal.equalsIgnoreCase(discountTypes.get(i))) {

                // getPosition compares exactly, so the first letter is upper-cased: "percent"
                // becomes "Percent", found at index 1.
                discountSpinnerVal = discountSpinnerVal.substring(0, 1).toUpperCase() + discountSpinnerVal.substring(1);

                // auto-select the item for you chose, as it is already in your list.
                int intPos = discountAdapter.getPosition(discountSpinnerVal);
                discountTypeSpinner.setSelection(intPos);

                break;
            }
        }
    }
    /**
     * Parses the stored tax id string, then fetches the tax list, rebuilds the selection from it
     * and creates the tax adapter. "{,3,7," becomes "3,7," and splits into "3" and "7", because
     * split drops trailing empty strings. An empty string yields a single empty id. The selection
     * totals update only when the response arrives, so until then taxPercent stays 0.
     */
    private void loadTaxes(String taxSpinnerVal)
    {
        // Only the first "{," marker is meaningful, but replace removes every occurrence of it.
        taxSpinnerVal = taxSpinnerVal.replace("{,","");
        String[] taxesKey = taxSpinnerVal.split(",");
        for (int i = 0; i < taxesKey.length; i++)
        {
            String taxKey = taxesKey[i].toString();
            taxIds.add(taxKey);

        }

        // A new list is created on each call. The params carry the user and gym values for the tax
        // request.
        taxList = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put("muid"                                , memberUid);
        params.put("coaching_id"                         , coachingId);

        JsonArrayRequest movieReq = new JsonArrayRequest("https://www.tutor-portal.example/api_v1/view_tax.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // An entry whose fields fail to parse is still added, carrying only the
                        // fields set before the failure.
                        for (int i = 0; i < response.length(); i++) {

                            TaxItem taxItem = new TaxItem();

                            try {

                                JSONObject obj = response.getJSONObject(i);

                                taxItem.setId(obj.getString("id"));
                                taxItem.setTax(obj.getString("tax"));
                                taxItem.setPercentage(obj.getString("percentage"));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            taxList.add(taxItem);
                        }
                        // The selection follows the order of the fetched list, not of the stored
                        // ids, and a stored id with no matching tax is dropped. The percentages
                        // come from the fetched list, so the current rate of each tax is used for
                        // the edited bill.
                        for(int i = 0; i<taxList.size(); i++) // tax amount from server selection
                        {
                            for(int j = 0; j<taxIds.size(); j++) // tax id from server selection
                            {
                                if(taxIds.get(j).equals(taxList.get(i).getId()))
                                {
                                    selectedTaxAmounts.add(taxList.get(i).getPercentage());
                                    selectedTaxIds.add(taxList.get(i).getId());
                                }
                            }
                        }

                        // Recomputes the tax total and the due amount now that the stored taxes
                        // are known. In edit mode the amount fields were already filled by
                        // onCreate at this point.
                        updateTaxSelection(selectedTaxAmounts, selectedTaxIds, "add");

                        // creating adapter object and setting it to recyclerview
                        taxAdapter = new TaxListAdapter(AddNewBill.this, taxList, "addmember",AddNewBill.this, selectedTaxIds);
                        taxRecyclerView.setAdapter(taxAdapter);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The stored tax ids are kept, so that an update does not clear them.
                for (String id : taxIds)
                {
                    // Empty ids are skipped, so the single empty id from an empty stored string
                    // does not become a lone comma.
                    if (!id.isEmpty())
                        taxIdsCsv = taxIdsCsv + id + ",";
                }
                Snackbar.make(rootLayout, R.string.toast_something_wrong,
                        Snackbar.LENGTH_LONG).show();
            }
        } , params);

        // Allows up to 500 seconds for one attempt. Because retry rethrows, a failure goes
        // straight to the error listener above.
        movieReq.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }

            @Override
            public int getCurrentTimeout() {
                return 500000 ;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000 ;
            }
        });

        requestQueue.get().add(movieReq);
    }
    /**
     * Fills the payment method spinner and selects the stored method when it matches an entry
     * exactly, including case. "Cheque" selects index 2, while "" or an unknown value leaves the
     * placeholder.
     */
    private void setupPaymentSpinner(String paymentSpinnerVal)
    {
        paymentMethods = new ArrayList<>();
        paymentMethods.add("Select Your Payment Method");
        paymentMethods.add("Cash");
        paymentMethods.add("Cheque");
        paymentMethods.add("Card Payment");
        paymentMethods.add("Online Payment");

        paymentAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.spinner_item,paymentMethods);

        //Set the drop down view to be a single line item with a list that uses check marks for
        //Indicating selected items
        paymentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paymentTypeSpinner.setAdapter(paymentAdapter);

        for (int i = 0; i < paymentMethods.size(); i++) {
            if (paymentSpinnerVal.equals(paymentMethods.get(i))) {
                // auto-select the item for you chose, as it is already in your list.
                int intPos = paymentAdapter.getPosition(paymentSpinnerVal);
                paymentTypeSpinner.setSelection(intPos);

                break;
            }
        }
    }

    /**
     * Called when a tax is ticked. It appends the tax's percentage and id and rebuilds the totals,
     * so ticking 5% and then 12% leaves taxPercent at 17.
     */
    @Override
    public void onSelect(String taxAmount, String taxIds)
    {
        selectedTaxAmounts.add(taxAmount);
        selectedTaxIds.add(taxIds);
        updateTaxSelection(selectedTaxAmounts, selectedTaxIds, "add");
    }

    /**
     * Called when a tax is unticked. It removes the first entry equal to each value and rebuilds
     * the totals, so unticking 5% from a 5% and 12% selection leaves 12.
     */
    @Override
    public void onDeselect(String taxAmount, String taxIds)
    {

        selectedTaxAmounts.remove(taxAmount);
        selectedTaxIds.remove(taxIds);
        updateTaxSelection(selectedTaxAmounts, selectedTaxIds, "remove");
    }

    /**
     * Closes the screen directly, dropping whatever was entered.
     */
    @Override
    public void onBackPressed()
    {
        finish();
    }


    /**
     * Created at field initialisation with this activity. Both submit requests and the tax request
     * go through requestQueue.get().
     */
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    /**
     * Sets the theme and layout, reads the session and gym values and binds the views. It then
     * prepares the form for add or edit from the intent extras, and only after that attaches the
     * listeners. In edit mode the stored amounts are written into the fields before the text
     * watchers exist, so those writes trigger no recalculation; the totals are first computed when
     * the tax response arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applying app theme to this activity
        ThemeUtils.applyTheme(this, "");

        setContentView(R.layout.a_add_newbill);

        // Every request sends these ids. A missing key gives "".
        SharedPreferences sharedPreferences = getSharedPreferences("appSession", MODE_PRIVATE);
        logBy = sharedPreferences.getString("uid","");
        memberUid = sharedPreferences.getString("muid","");
        sharedPreferences.getString("permission","");

        SharedPreferences selectedGymRef = getSharedPreferences("selectedGym", Context.MODE_PRIVATE);
        coachingId = selectedGymRef.getString("gymId","");

        bindViews();



        if(getIntent().getExtras() != null)
        {
            // The "action" extra decides the mode: "add" prepares an empty form, and any other
            // value prepares an edit of the bill described by the other extras.
            actionType  = getIntent().getStringExtra("action");

            if(actionType.equals("add"))
            {
                getSupportActionBar().setTitle(R.string.hdr_add_new_bill);
                submitButton.setText(R.string.submit);
                // action mirrors the mode for setupBillTypeSpinner, which reads it, so it is set
                // before the spinners are built.
                action = "add";
                payName = getIntent().getStringExtra("payname");
                memberId = getIntent().getStringExtra("payid");
                getIntent().getStringExtra("paymemid");
                memberNameInput.setText(payName);

                setupPaymentSpinner(""); // paymentmethod
                setupBillTypeSpinner(""); // billspinner
                setupDiscountSpinner(""); // disc
                // An empty tax string still fetches the tax list, so the user can tick taxes;
                // nothing is preselected.
                loadTaxes(""); // tax

                // A new bill defaults to today's date in year-month-day form, the same format the
                // date dialog writes.
                final Date date = Calendar.getInstance().getTime();
                // Display a date in year-month-day format
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                String currentDate = formatter.format(date);
                dateView.setText(currentDate);
            }
            else
            {
                getSupportActionBar().setTitle(R.string.hdr_edit_bill);
                submitButton.setText(R.string.update);

                action = "edit";
                payName = getIntent().getStringExtra("payname");
                memberId = getIntent().getStringExtra("payid");
                getIntent().getStringExtra("paymemid");
                getIntent().getStringExtra("payInv");
                String payDate = getIntent().getStringExtra("payDate");
                // submitUpdate needs this id to name the bill being edited.
                invoiceId = getIntent().getStringExtra("payInvID");
                String paybilltypeStr = getIntent().getStringExtra("paybilltype");
                String paybillamtStr = getIntent().getStringExtra("paybillamt");
                String paymethodStr = getIntent().getStringExtra("paymethod");
                String paypaidStr = getIntent().getStringExtra("paypaid");

                String paydisctypeStr = getIntent().getStringExtra("paydisctype");
                String paydiscStr = getIntent().getStringExtra("paydisc");

                String paytaxtypeStr = getIntent().getStringExtra("paytaxid");

                memberNameInput.setText(payName);

                dateView.setText(payDate);

                // The spinners are filled from the stored values. loadTaxes returns at once and
                // completes later, after the amounts below have been set.
                setupPaymentSpinner(paymethodStr); // paymentmethod
                setupBillTypeSpinner(paybilltypeStr); // billspinner
                setupDiscountSpinner(paydisctypeStr); // disctype
                loadTaxes(paytaxtypeStr); // taxtype

                billAmountInput.setText(paybillamtStr);
                paidAmountInput.setText(paypaidStr);
                discountInput.setText(paydiscStr);

                // Moves the cursor to the end of each restored value.
                billAmountInput.setSelection(billAmountInput.getText().length());
                paidAmountInput.setSelection(paidAmountInput.getText().length());
                discountInput.setSelection(discountInput.getText().length());
            }
        }
        // Each amount field re-reads the whole form and recalculates after every edit, so the due
        // and tax fields follow keystrokes.
        paidAmountInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void afterTextChanged(Editable editable)
            {
                readInputs();
                recalculateAmounts();
            }
        });

        // Typing a discount recalculates the same way. The field is disabled while the discount
        // placeholder is chosen.
        discountInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                readInputs();
                recalculateAmounts();
            }
        });

        // Editing the bill amount also recalculates. An empty bill leaves the shown due and tax
        // unchanged.
        billAmountInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                readInputs();
                recalculateAmounts();
            }
        });

        // Keeps selectedBillType in step with the spinner and shows the custom bill type section
        // only for "Other".
        billSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                selectedBillType = billTypes.get(position);

                if(selectedBillType.equalsIgnoreCase("Other"))
                    billTypeLayout.setVisibility(View.VISIBLE);
                else
                    billTypeLayout.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        // Stores the chosen discount type, and choosing the placeholder disables the discount
        // input. The amounts are not recalculated here, so a type change takes effect at the next
        // amount edit or on submit.
        discountTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                discountType = discountTypes.get(position);
                if(discountType.equalsIgnoreCase("Discount Type"))
                    discountInput.setEnabled(false);
                else
                    discountInput.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        // Shows only the section that matches the method. The comparison ignores case, so "Card
        // Payment" matches "card payment". The placeholder matches none of the checks and leaves
        // the sections as they were.
        paymentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                paymentMethod = paymentMethods.get(position);

                if(paymentMethod.equalsIgnoreCase("cash"))
                {
                    chequeLayout.setVisibility(View.GONE);
                    cardLayout.setVisibility(View.GONE);
                    onlineLayout.setVisibility(View.GONE);
                }
                if(paymentMethod.equalsIgnoreCase("cheque"))
                {
                    chequeLayout.setVisibility(View.VISIBLE);
                    cardLayout.setVisibility(View.GONE);
                    onlineLayout.setVisibility(View.GONE);

                }
                if(paymentMethod.equalsIgnoreCase("card payment"))
                {
                    chequeLayout.setVisibility(View.GONE);
                    cardLayout.setVisibility(View.VISIBLE);
                    onlineLayout.setVisibility(View.GONE);

                }
                if(paymentMethod.equalsIgnoreCase("online payment"))
                {
                    chequeLayout.setVisibility(View.GONE);
                    cardLayout.setVisibility(View.GONE);
                    onlineLayout.setVisibility(View.VISIBLE);

                }

                // The cheque date is cleared on every selection, including re-selecting Cheque, so
                // a date picked under one method is not carried into the request for another.
                chequeDateView.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        dateView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Tapping either date view opens the dialog that writes into that same view.
                showDatePicker(dateView,"date");
            }
        });
        chequeDateView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showDatePicker(chequeDateView,"chqdate");
            }
        });
        // The order matters: readInputs refreshes the strings, recalculateAmounts refreshes
        // dueAmount, and only then can validateAndSubmit check for a negative due.
        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                readInputs();
                recalculateAmounts();
                validateAndSubmit();
            }
        });
    }
}
