/*
 * Records a part payment or a refund against one member invoice, or edits that invoice, depending
 * on the "action" extra, and sends the result to a web API with Volley. onCreate reads session
 * values from shared preferences, picks one of two layouts and starts loadInvoice; its reply fills
 * the due, paid and final amounts and, when editing, prefills the form and chains loadTaxes and
 * loadPlans. Submit always runs readInputs into the String fields first, then the validator for
 * the action, which either shows a Snackbar or calls one POST method. Add, refund and edit
 * requests finish and restart the activity with the same intent on success. Tax ticks arrive
 * through onSelect and onDeselect and are kept in two parallel lists, which updateTaxTotals folds
 * into a percent sum and an id string for the edit requests.
 */
package com.fenbevex.gocoaching.student.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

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
import com.fenbevex.gocoaching.payhistory.PaymentHistoryAdapter;
import com.fenbevex.gocoaching.payhistory.PaymentItem;
import com.fenbevex.gocoaching.helper.DatePickerFragment;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.tax.adapter.TaxItem;
import com.fenbevex.gocoaching.tax.adapter.TaxListAdapter;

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
 * Implements PaymentHistoryAdapter's delete callback, reached from rows of the payment history
 * sheet, and TaxListAdapter's select callbacks, reached from the tax list that exists only on the
 * edit layout.
 */
public class AddPayment extends androidx.appcompat.app.AppCompatActivity implements PaymentHistoryAdapter.OnDeleteRequestListener, TaxListAdapter.TaxSelectListener {
    /**
     * These views are bound by bindAddViews or bindEditViews. The start and expiry date views
     * exist only on the edit layout, so they stay null when action is "add" or "refund".
     */
    LinearLayout cardLayout, chequeLayout, onlineLayout, rootLayout, startDateLayout, expiryDateLayout;
    TextView entryDateText, chequeDateText, startDateText, expiryDateText;
    EditText memberNameInput, amountInput, chequeNoInput, bankNameInput, cardNoInput, cardDetailInput, onlineMethodInput, onlineDetailInput, detailsInput;
    /**
     * paidAmountField and discountInput are bound only by bindEditViews, so any code that reads
     * them must stay on the edit path, as readInputs does.
     */
    EditText paidAmountField, discountInput;
    /**
     * paymentMethodSpinner is on both layouts; planSpinner and discountTypeSpinner exist only on
     * the edit layout.
     */
    Spinner paymentMethodSpinner, planSpinner, discountTypeSpinner;
    Button submitButton;
    /**
     * Each request method replaces progressDialog, and the response listeners dismiss whichever
     * dialog the field holds when they run.
     */
    ProgressDialog progressDialog;
    ArrayList<String> paymentMethods, discountTypes;
    ArrayAdapter<String> paymentMethodAdapter, discountTypeAdapter, planAdapter;
    List<PaymentItem> paymentHistory;
    PaymentHistoryAdapter paymentHistoryAdapter;
    com.google.android.material.bottomsheet.BottomSheetDialog bottomSheet;
    /**
     * Form values copied from the views by readInputs just before validation. The request bodies
     * read these fields rather than the views, so they carry what was on screen at the last
     * submit.
     */
    String memberName = "", amount = "", paidAmount="", chequeNo = "", bankName = "", chequeDate = "", cardNo = "", cardTransactionDetail = "", onlinePaymentMethod = "", transactionDetail = "", entryDate = "", details = "", discount = "", startDate = "", expiryDate = "";
    /**
     * Invoice and session state. The money fields start at "0", so the Double.valueOf calls in the
     * validators can parse them before loadInvoice has answered; loadInvoice overwrites them with
     * whole-number strings.
     */
    String action = "", payerName = "", memberId = "", paymentDate = "", invoiceNo = "", invoiceId = "", paymentMethod = "", muid = "", logBy = "", coachingId = "", memberUserId = "", payType = "", planIdOfInvoice = "", planType = "", planName = "", planKind = "", planAmount = "0", totalPaid = "0", taxAmount = "0", discountAmount = "0", dueAmount = "0", finalAmount = "0", enrollmentFee = "0", discountType = "";
    /**
     * Values of the row chosen in planSpinner, taken from the parallel plan lists at the same
     * index. firstPlanSelection is a "true"/"false" string that lets the first selection, which
     * loadPlans makes, pass without recomputing the expiry date. refundAmount holds the paid
     * amount passed in for a refund and caps the refund in validateRefund.
     */
    String selectedPlanName, selectedPlanId = "", selectedPlanDuo = "", selectedPlanPtDuo = "", selectedPlanPrice = "", firstPlanSelection = "true", refundAmount = "";
    /**
     * Parallel lists filled by loadPlans: index i of each list describes the same plan, and index
     * 0 is the "Select Plan" row with empty values.
     */
    ArrayList<String> planNames, planIds, planDuos, planPtDuos, planPrices;
    // Datepicker S
    private int pickYear;
    /**
     * pickYear, pickMonth and pickDay hold today's date, with pickMonth zero-based as Calendar
     * returns it. They only seed the DatePickerDialog.
     */
    private int pickMonth;
    private int pickDay;
    DatePickerDialog datePickerDialog;
    // Tax
    List<TaxItem> taxList;
    TaxListAdapter taxAdapter;
    RecyclerView taxRecycler;
    /**
     * Tax ids stored on the invoice, parsed by loadTaxes. The list is only appended to, and the
     * error path of loadTaxes rebuilds taxIdsString from it.
     */
    List<String> taxIdsFromPlan = new ArrayList<>();
    /**
     * Percents and ids are added in pairs by onSelect and loadTaxes.
     */
    private List<String> selectedTaxPercents = new ArrayList<>(), selectedTaxIds = new ArrayList<>();
    /**
     * taxPercentSum is the sum of the selected percents and is rebuilt by updateTaxTotals.
     * taxTotal is set only by computeTax and is sent as tax_amount with its fraction dropped.
     */
    double taxPercentSum = 0, taxTotal = 0;
    /**
     * Selected tax ids, each followed by a comma, such as "3,5," for ids 3 and 5. The requests
     * send it behind a "{," prefix, which loadTaxes strips when it reads the string back.
     */
    String taxIdsString = "";

    /**
     * Every request in this activity is added through requestQueue.get(), and the queue is created
     * together with the activity.
     */
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    /**
     * Builds the screen for one of three modes named by the "action" extra: "add" and "refund"
     * share the payment layout, and any other value gets the invoice edit layout. All three start
     * loadInvoice with mode "oncrete", so the invoice data arrives asynchronously after onCreate
     * has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this, "");
        // muid and coachingId go into every request, and logBy into every POST. The first two come
        // from the "appSession" preferences; coachingId comes from "selectedGym".
        SharedPreferences sharedPref = getSharedPreferences("appSession", Context.MODE_PRIVATE);
        logBy = sharedPref.getString("uid", "");
        muid = sharedPref.getString("muid", "");
        String FrontenablePermission = sharedPref.getString("permission", "");
        SharedPreferences sharedprefg = getSharedPreferences("selectedGym", Context.MODE_PRIVATE);
        coachingId = sharedprefg.getString("gymId", "");

        // The listeners set after this block use views bound inside it, so the activity expects to
        // be started with extras that carry an action.
        if (getIntent().getExtras() != null) {
            action = getIntent().getStringExtra("action");
            if (action.equals("add")) {
                setContentView(R.layout.a_add_payment);
                bindAddViews();
                getSupportActionBar().setTitle(R.string.add_payment);
                submitButton.setText(R.string.submit);
                payerName = getIntent().getStringExtra("addPayName");
                memberId = getIntent().getStringExtra("addPayId");
                memberUserId = getIntent().getStringExtra("addPayMemId");
                invoiceNo = getIntent().getStringExtra("addPayInv");
                payType = getIntent().getStringExtra("addPayType");
                memberNameInput.setText(payerName);
                setupPaymentMethodSpinner("");
                // "oncrete" is a non-empty mode, so loadInvoice fills the totals instead of
                // opening the history sheet. In add mode the result that matters is dueAmount,
                // which validateAddPayment compares against.
                loadInvoice(memberId, memberUserId, invoiceNo, "oncrete");
                // The entry date defaults to today in yyyy-MM-dd, the same format showDatePicker
                // writes. readInputs later sends it as entry_date.
                Date c = Calendar.getInstance().getTime();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                String formattedDate = df.format(c);
                entryDateText.setText(formattedDate);

            } else if (action.equals("refund")) {
                setContentView(R.layout.a_add_payment);
                bindAddViews();
                getSupportActionBar().setTitle("Refund Amount");

                submitButton.setText(R.string.submit);

                payerName = getIntent().getStringExtra("addPayName");
                memberId = getIntent().getStringExtra("addPayId");
                memberUserId = getIntent().getStringExtra("addPayMemId");
                invoiceNo = getIntent().getStringExtra("addPayInv");
                payType = getIntent().getStringExtra("addPayType");
                // The paid amount passed in prefills the amount field and becomes the ceiling that
                // validateRefund checks against.
                refundAmount = getIntent().getStringExtra("addPaidAmount");
                amountInput.setText(refundAmount);

                memberNameInput.setText(payerName);
                setupPaymentMethodSpinner("");
                loadInvoice(memberId, memberUserId, invoiceNo, "oncrete");
                Date c = Calendar.getInstance().getTime();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                String formattedDate = df.format(c);
                entryDateText.setText(formattedDate);

            } else {
                // Any action other than "add" or "refund" lands here. readInputs reads the
                // edit-only fields only when action is exactly "edit".
                setContentView(R.layout.a_edit_invoice);
                bindEditViews();
                getSupportActionBar().setTitle(R.string.hdr_edit_invoice);
                submitButton.setText(R.string.update);

                payerName = getIntent().getStringExtra("addPayName");
                memberId = getIntent().getStringExtra("addPayId");
                memberUserId = getIntent().getStringExtra("addPayMemId");
                invoiceNo = getIntent().getStringExtra("addPayInv");
                // When editing, the entry date comes from the invoice's payment date extra instead
                // of today. invoiceId is sent as "id" by updateAddon and updateBill, and planType
                // picks both the plan filter and the request.
                paymentDate = getIntent().getStringExtra("addPayDate");
                invoiceId = getIntent().getStringExtra("addPayInvID");
                planType = getIntent().getStringExtra("addplanType");

                memberNameInput.setText(payerName);
                loadInvoice(memberId, memberUserId, invoiceNo, "oncrete");

                entryDateText.setText(paymentDate);

                // This listener is set before loadInvoice answers, so the selection made by
                // setupDiscountSpinner during prefill also reaches it and fills discountType.
                discountTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        discountType = discountTypes.get(i);

                        // Choosing the placeholder row "Discount Type" disables the discount
                        // field. Both update requests then send an empty discount_type and
                        // discount.
                        if (discountType.equalsIgnoreCase("Discount Type")) {
                            discountInput.setEnabled(false);
                        } else {
                            discountInput.setEnabled(true);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                // Each selection copies the row's values from the five parallel plan lists and
                // writes the plan price into the amount field.
                planSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        selectedPlanName = planNames.get(i);
                        selectedPlanId = planIds.get(i);
                        selectedPlanDuo = planDuos.get(i);
                        selectedPlanPtDuo = planPtDuos.get(i);
                        selectedPlanPrice = planPrices.get(i);
                        amountInput.setText(selectedPlanPrice);
                        // The first selection comes from loading the invoice, not from the user
                        if (firstPlanSelection.equals("true")) {
                            firstPlanSelection = "false";
                        } else {
                            // Later selections move the expiry date to the start date plus the new
                            // plan's duration, but only when a start date is shown.
                            if (!startDateText.getText().toString().trim().equals("")) {
                                recalcExpiryDate(startDateText.getText().toString().trim());
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

                // DatePickerFragment is opened with the "sday" dialog key, the invoice's plan
                // name, and the duo and pt_duo values of the selected plan.
                startDateText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogFragment newFragment = new DatePickerFragment();
                        Bundle args = new Bundle();
                        args.putString("showDialog", "sday");
                        args.putString("selectedplan", planName);
                        args.putString("planduo", selectedPlanDuo);
                        args.putString("planPTduo", selectedPlanPtDuo);
                        newFragment.setArguments(args);
                        newFragment.show(getFragmentManager(), "Date Picker");

                    }
                });
            }
        }

        // Shows only the detail block for the chosen method: cheque, card or online. Cash hides
        // all three. The placeholder row matches no case and leaves the visibility as it was.
        paymentMethodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                paymentMethod = paymentMethods.get(position);
                if (paymentMethod.equalsIgnoreCase("cash")) {
                    chequeLayout.setVisibility(View.GONE);
                    cardLayout.setVisibility(View.GONE);
                    onlineLayout.setVisibility(View.GONE);
                }

                if (paymentMethod.equalsIgnoreCase("cheque")) {
                    chequeLayout.setVisibility(View.VISIBLE);
                    cardLayout.setVisibility(View.GONE);
                    onlineLayout.setVisibility(View.GONE);
                }

                if (paymentMethod.equalsIgnoreCase("card payment")) {
                    chequeLayout.setVisibility(View.GONE);
                    cardLayout.setVisibility(View.VISIBLE);
                    onlineLayout.setVisibility(View.GONE);
                }

                if (paymentMethod.equalsIgnoreCase("online payment")) {
                    chequeLayout.setVisibility(View.GONE);
                    cardLayout.setVisibility(View.GONE);
                    onlineLayout.setVisibility(View.VISIBLE);
                }
                // The cheque date is cleared on every method change, so a cheque date picked
                // earlier is not sent with a different method.
                chequeDateText.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Both date fields use the same picker, which writes yyyy-MM-dd into the view it is given.
        entryDateText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showDatePicker(entryDateText, "date");
            }
        });

        chequeDateText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showDatePicker(chequeDateText, "chqdate");
            }
        });

        // Order matters here: readInputs must copy the views into the fields before any validator
        // reads them. In edit mode computeTax runs before validateEditInvoice because the
        // paid-amount ceiling includes taxTotal.
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                readInputs();
                if (action.equals("add")) {
                   validateAddPayment();
                }else if (action.equals("refund")) {
                    validateRefund();
                }else {
                    computeTax();
                    validateEditInvoice();
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_upgrade, menu);
        return true;
    }

    /**
     * The menu_oldplan item reloads the invoice with an empty mode, which makes loadInvoice open
     * the payment history sheet with fresh totals. Other non-home items are consumed and do
     * nothing, and home navigates up to the parent activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != android.R.id.home) {
            if (itemId == R.id.menu_oldplan) {
                loadInvoice(memberId, memberUserId, invoiceNo, "");
            }
            return true;
        }
        androidx.core.app.NavUtils.navigateUpFromSameTask(this);
        return true;
    }

    /**
     * Posts the form as a part payment against invoiceNo, with payType from the intent. The
     * cheque, card and online fields are all sent whichever method was chosen, so the ones for
     * other methods carry whatever their views held.
     */
    private void addPartPayment() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.please_wait);
        progressDialog.show();

        Request<String> StringRequest = new StringRequest(
                Request.Method.POST,
                "https://www.gocoaching.co.in/" + "api_v1/add_partpayment.php".replaceAll(" ", "%20"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed before parsing, so it closes on every server
                        // reply, readable or not.
                        progressDialog.dismiss();

                        JSONObject jsonObj = new JsonHolder(response).parseJson();
                        String error = null;
                        try {
                            error = jsonObj.getString("error");
                            // Success is the string "false" under "error". The message shown then
                            // comes from "msg"; on failure it comes from "error_msg".
                            if (error.equals("false")) {
                                String message = jsonObj.getString("msg");
                                AddStudent.showToast(AddPayment.this, message, "s");
                                // finish followed by startActivity(getIntent()) reopens this
                                // screen with the same extras, so loadInvoice runs again and the
                                // due amount reflects the new payment.
                                finish();
                                startActivity(getIntent());

                            } else {
                                String message = jsonObj.getString("error_msg");
                                Snackbar.make(rootLayout, message, Snackbar.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                            Snackbar.make(rootLayout, R.string.toast_something_wrong, Snackbar.LENGTH_LONG).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Snackbar.make(rootLayout, R.string.toast_something_wrong, Snackbar.LENGTH_LONG).show();
                    }
                }
        ) {
            // Volley calls getParams when the request is sent, so it reads the fields as
            // readInputs left them at submit.
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("member_id", memberId);
                params.put("entry_date", entryDate);
                params.put("amount", amount);
                params.put("invoice_no", invoiceNo);
                params.put("pay_type", payType);
                params.put("payment_method", paymentMethod);
                params.put("cheque_no", chequeNo);
                params.put("bank_name", bankName);
                params.put("cheque_date", chequeDate);
                params.put("card_no", cardNo);
                params.put("card_transaction_detail", cardTransactionDetail);
                params.put("online_payment_method", onlinePaymentMethod);
                params.put("transaction_detail", transactionDetail);
                params.put("detail", details);
                params.put("muid", muid);
                params.put("log_by", logBy);
                params.put("coaching_id", coachingId);

                return params;
            }
        };

        // The timeout is 50000 ms. retry rethrows the error, so a failed or timed-out attempt is
        // not repeated and goes straight to the error listener.
        StringRequest.setRetryPolicy(new RetryPolicy() {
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
        }
        );
        //Adding request to the queue
        requestQueue.get().add(StringRequest);
    }

    /**
     * Deletes one payment row and is called only from the confirmation dialog in
     * onDeleteRequested. The id, member id and invoice number come from the history row, and the
     * memberId parameter hides the field of the same name in the code below.
     */
    private void deletePayment(final String id, final String memberId, final String invoiceNo) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.deleting);
        progressDialog.show();

        StringRequest StringRequest = new StringRequest(
                Request.Method.POST,
                "https://www.gocoaching.co.in/api_v1/delete_payment.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();

                        JSONObject jsonObj = new JsonHolder(response).parseJson();
                        String error = null;
                        try {
                            error = jsonObj.getString("error");

                            if (error.equals("false")) {
                                String message = jsonObj.getString("msg");
                                AddStudent.showToast(AddPayment.this, message, "s");
                                // On success the open history sheet is closed, and loadInvoice
                                // with an empty mode reopens it with recomputed totals. That
                                // reload uses the activity's own invoiceNo, not the one passed in.
                                bottomSheet.dismiss();
                                loadInvoice(memberId, memberUserId, AddPayment.this.invoiceNo, "");
                            } else {
                                String message = jsonObj.getString("error_msg");
                                AddStudent.showToast(AddPayment.this, message, "e");
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                            AddStudent.showToast(AddPayment.this, "Delete failed", "e");
                            // A reply that cannot be read also triggers the reload, which opens a
                            // new history sheet from the server's current data.
                            loadInvoice(memberId, memberUserId, AddPayment.this.invoiceNo, "");
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        AddStudent.showToast(AddPayment.this, "Something Went Wrong", "e");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("id", id);
                params.put("invoice_no", invoiceNo);
                params.put("member_id", memberId);
                params.put("muid", muid);
                params.put("log_by", logBy);
                params.put("coaching_id", coachingId);

                return params;
            }
        };

        //Adding request to the queue
        requestQueue.get().add(StringRequest);
    }

    /**
     * Sends the edited invoice for PT or groupx plans that are not combos, as validateEditInvoice
     * decides. Unlike updateBill, it also sends the chosen plan_id and the start and expiry dates.
     */
    private void updateAddon() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.updating);
        progressDialog.show();

        Request<String> StringRequest = new StringRequest(
                Request.Method.POST,
                "https://www.gocoaching.co.in/" + "api_v1/edit_addon.php".replaceAll(" ", "%20"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();

                        JSONObject jsonObj = new JsonHolder(response).parseJson();
                        String error = null;
                        try {
                            error = jsonObj.getString("error");
                            if (error.equals("false")) {
                                String message = jsonObj.getString("msg");
                                AddStudent.showToast(AddPayment.this, message, "s");

                                finish();
                                startActivity(getIntent());
                            } else {
                                String message = jsonObj.getString("error_msg");
                                Snackbar.make(rootLayout, message, Snackbar.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                            Snackbar.make(rootLayout, R.string.toast_something_wrong, Snackbar.LENGTH_LONG).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Snackbar.make(rootLayout, R.string.toast_something_wrong, Snackbar.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("entry_date", entryDate);
                params.put("member_id", memberId);
                params.put("id", invoiceId);
                params.put("invoice_no", invoiceNo);
                // plan_amount is the selected plan's list price, the same base that computeTax
                // uses for the tax.
                params.put("plan_id", selectedPlanId);
                params.put("plan_amount", selectedPlanPrice);
                params.put("paid_amount", paidAmount);
                params.put("details", details);
                // tax_string is "{," followed by taxIdsString, so ids 3 and 5 become "{,3,5," and
                // no selected tax gives "{,". tax_amount drops the fraction, so 180.9 is sent as
                // "180".
                params.put("tax_string", "{," + taxIdsString);
                params.put("tax_amount", String.valueOf((int)taxTotal));
                params.put("start_date", startDate);
                params.put("expiry_date", expiryDate);

                // The discount type is sent in lower case, such as "percent", and
                // setupDiscountSpinner capitalises it again when prefilling.
                if (discountType.equalsIgnoreCase("Discount Type")) {
                    params.put("discount_type", "");
                    params.put("discount", "");
                } else {
                    params.put("discount_type", discountType.toLowerCase());
                    params.put("discount", discount);
                }

                params.put("payment_method", paymentMethod);
                params.put("cheque_no", chequeNo);
                params.put("bank_name", bankName);
                params.put("cheque_date", chequeDate);
                params.put("card_no", cardNo);
                params.put("card_transaction_detail", cardTransactionDetail);
                params.put("online_payment_method", onlinePaymentMethod);
                params.put("transaction_detail", transactionDetail);
                params.put("muid", muid);
                params.put("log_by", logBy);
                params.put("coaching_id", coachingId);

                return params;
            }
        };


        // The same policy as in addPartPayment: one attempt with a 50000 ms timeout.
        StringRequest.setRetryPolicy(new RetryPolicy() {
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
        }
        );
        //Adding request to the queue
        requestQueue.get().add(StringRequest);
    }

    /**
     * Sends the edited invoice without plan or date fields. validateEditInvoice uses it for plans
     * that are not PT or groupx and for combo plans.
     */
    private void updateBill() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.updating);
        progressDialog.show();

        Request<String> StringRequest = new StringRequest(
                Request.Method.POST,
                "https://www.gocoaching.co.in/" + "api_v1/edit_bill.php".replaceAll(" ", "%20"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();

                        JSONObject jsonObj = new JsonHolder(response).parseJson();
                        String error = null;
                        try {
                            error = jsonObj.getString("error");
                            if (error.equals("false")) {
                                String message = jsonObj.getString("msg");
                                AddStudent.showToast(AddPayment.this, message, "s");
                                finish();
                                startActivity(getIntent());

                            } else {
                                String message = jsonObj.getString("error_msg");
                                Snackbar.make(rootLayout, message, Snackbar.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                            Snackbar.make(rootLayout, R.string.toast_something_wrong, Snackbar.LENGTH_LONG).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Snackbar.make(rootLayout, R.string.toast_something_wrong, Snackbar.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("entry_date", entryDate);
                params.put("member_id", memberId);
                params.put("id", invoiceId);
                params.put("invoice_no", invoiceNo);
                // For every plan that reaches this request the plan spinner stays disabled, so
                // plan_amount is the price of the plan loadPlans preselected, or empty when it
                // fell back to "Select Plan".
                params.put("plan_amount", selectedPlanPrice);
                params.put("paid_amount", paidAmount);
                params.put("details", details);
                params.put("tax_string", "{," + taxIdsString);
                params.put("tax_amount", String.valueOf((int)taxTotal));

                if(discountType.equalsIgnoreCase("Discount Type")){
                    params.put("discount_type", "");
                    params.put("discount", "");
                }else{
                    params.put("discount_type", discountType.toLowerCase());
                    params.put("discount", discount);
                }

                params.put("payment_method", paymentMethod);
                params.put("cheque_no", chequeNo);
                params.put("bank_name", bankName);
                params.put("cheque_date", chequeDate);
                params.put("card_no", cardNo);
                params.put("card_transaction_detail", cardTransactionDetail);
                params.put("online_payment_method", onlinePaymentMethod);
                params.put("transaction_detail", transactionDetail);
                params.put("muid", muid);
                params.put("log_by", logBy);
                params.put("coaching_id", coachingId);

                return params;
            }
        };

        // One attempt with a 50000 ms timeout, as in the other POST requests.
        StringRequest.setRetryPolicy(new RetryPolicy() {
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
                         }
        );
        requestQueue.get().add(StringRequest);
    }

    /** The selected plan's price as a number; the "Select Plan" row has none, so it counts as 0. */
    private double selectedPlanPriceValue() {
        // Double.parseDouble throws NumberFormatException on text that is not a number, so a plan
        // price must be a plain number.
        return selectedPlanPrice.isEmpty() ? 0 : Double.parseDouble(selectedPlanPrice);
    }

    /**
     * Sets taxTotal from the selected plan's price and taxPercentSum. In all three discount
     * branches the result is planPrice × taxPercentSum / 100, or 0 when no tax is selected, so the
     * discount does not lower the tax base. A discount type that matches no branch leaves taxTotal
     * unchanged.
     */
    private void computeTax(){
        double planPrice = selectedPlanPriceValue();

        if (discountType.equalsIgnoreCase("Discount Type")) {
            if (taxPercentSum == 0){
                taxTotal = 0;
            }else{
                // The tax base is the selected plan's price, which is sent as plan_amount, not the
                // amount typed in the form, e.g. 1000 with two 9 percent taxes gives 1000 × 18 /
                // 100 = 180.
                taxTotal = (planPrice * taxPercentSum)/100;
            }

        } else if (discountType.equalsIgnoreCase("Percent")) {
            // The amount and discount are parsed only when both were typed. Text that is not a
            // number throws here, before taxTotal is set.
            if(!amount.equals("") && !discount.equals("")){
                Double planAmt = Double.parseDouble(amount);
                Double discountPercent = Double.parseDouble(discount);

            }
            if (taxPercentSum == 0){
                taxTotal = 0;
            }else{
                taxTotal = (planPrice * taxPercentSum)/100;
            }

        } else if (discountType.equalsIgnoreCase("Amount")) {
            if(!amount.equals("") && !discount.equals("")){
                Double discountPercent = Double.parseDouble(discount);
            }
            if (taxPercentSum == 0){
                taxTotal = 0;
            }else{
                taxTotal = (planPrice * taxPercentSum)/100;
            }

        }
    }

    /**
     * The checks run in order and stop at the first failure, each shown as a Snackbar: name,
     * method, a non-zero amount, then an amount not above dueAmount. With 500 due, 600 is refused
     * and 500 is sent. Until loadInvoice has answered, dueAmount is still "0", so every positive
     * amount is refused.
     */
    private void validateAddPayment(){
        if (memberName.isEmpty()) {
            Snackbar.make(rootLayout, R.string.toast_name_is_requred, Snackbar.LENGTH_LONG).show();
        } else if (paymentMethod.equalsIgnoreCase("Select Your Payment Method")) {
            Snackbar.make(rootLayout, R.string.select_payment_method, Snackbar.LENGTH_LONG).show();
        } else if (amount.isEmpty() || Double.parseDouble(amount) == 0) {
            Snackbar.make(rootLayout, R.string.hint_enter_amount, Snackbar.LENGTH_LONG).show();
        }
        else if (Double.valueOf(amount) > Double.valueOf(dueAmount)) {
            Snackbar.make(rootLayout, R.string.toast_paid_amount_is_more_than_due_amount, Snackbar.LENGTH_LONG).show();
        }
        else {
            addPartPayment();
        }
    }

    /**
     * Caps the paid amount at the selected plan's price plus taxTotal with its fraction dropped,
     * plus the enrollment fee. With 1000, 180.9 and 200 the limit is 1380. It then requires a
     * start date for non-combo PT and groupx plans and chooses the request.
     */
    private void validateEditInvoice(){
        if (memberName.isEmpty()) {
            Snackbar.make(rootLayout, R.string.toast_enter_member_name, Snackbar.LENGTH_LONG).show();
        } else if (paymentMethod.equalsIgnoreCase("Select Your Payment Method")) {
            Snackbar.make(rootLayout, R.string.select_payment_method, Snackbar.LENGTH_LONG).show();
        } else if (paidAmount.isEmpty()) {
            Snackbar.make(rootLayout, R.string.paid_amount, Snackbar.LENGTH_LONG).show();
        } else if (Double.valueOf(paidAmount) > selectedPlanPriceValue() + (int) taxTotal + Double.valueOf(enrollmentFee)) {
            Snackbar.make(rootLayout, R.string.toast_paid_amount_is_more_than_due_amount, Snackbar.LENGTH_LONG).show();
        } else if (!planKind.equalsIgnoreCase("combo") && startDate.equals("") && planType.equalsIgnoreCase("PT")) {
            Snackbar.make(rootLayout, R.string.select_start_date, Snackbar.LENGTH_LONG).show();
        } else if (!planKind.equalsIgnoreCase("combo") && startDate.equals("") && planType.equalsIgnoreCase("groupx")) {
            Snackbar.make(rootLayout, R.string.select_start_date, Snackbar.LENGTH_LONG).show();
        } else if (!planType.equalsIgnoreCase("PT") && !planType.equalsIgnoreCase("groupx")) {
            updateBill();
        } else if (!planKind.equalsIgnoreCase("combo")) {
            updateAddon();
        } else {
            updateBill();
        }
    }

    /**
     * Runs the same checks in the same order as the add path, but caps the amount at refundAmount:
     * with 800 passed in, 900 is refused and 800 goes to submitRefund.
     */
    private void validateRefund(){
        if (memberName.isEmpty()) {
            Snackbar.make(rootLayout, R.string.toast_name_is_requred, Snackbar.LENGTH_LONG).show();
        } else if (paymentMethod.equalsIgnoreCase("Select Your Payment Method")) {
            Snackbar.make(rootLayout, R.string.select_payment_method, Snackbar.LENGTH_LONG).show();
        } else if (amount.isEmpty() || Double.parseDouble(amount) == 0) {
            Snackbar.make(rootLayout, R.string.hint_enter_amount, Snackbar.LENGTH_LONG).show();
        }
        else if (Double.valueOf(amount) > Double.valueOf(refundAmount)) {
            Snackbar.make(rootLayout, "Refund Amount can't ne more that paid amount", Snackbar.LENGTH_LONG).show();
        }
        else {
            submitRefund();
        }
    }

    /**
     * Binds the views of the payment layout and hides all three method detail blocks until a
     * method is chosen. Plan, discount, tax and date views are not looked up here, so those fields
     * stay null in add and refund mode.
     */
    private void bindAddViews(){
        memberNameInput = findViewById(R.id.et_uName);
        amountInput = findViewById(R.id.et_uAmount);
        chequeNoInput = findViewById(R.id.et_payChequeno);
        bankNameInput = findViewById(R.id.et_payCBankname);
        cardNoInput = findViewById(R.id.et_paycardno);
        cardDetailInput = findViewById(R.id.et_paycardTDetail);
        EditText surchargeInput = findViewById(R.id.et_paycardsurcharge);
        onlineMethodInput = findViewById(R.id.et_paypmethod);
        onlineDetailInput = findViewById(R.id.et_payonlineTDetail);
        detailsInput = findViewById(R.id.et_details);
        chequeLayout = findViewById(R.id.llpayment_cheque);
        chequeLayout.setVisibility(View.GONE);
        cardLayout = findViewById(R.id.llpayment_card);
        cardLayout.setVisibility(View.GONE);
        onlineLayout = findViewById(R.id.llpayment_online);
        onlineLayout.setVisibility(View.GONE);
        LinearLayout paymentLayout = findViewById(R.id.llpayment);
        chequeDateText = findViewById(R.id.tv_chequeDate);
        entryDateText = findViewById(R.id.tv_udate);
        paymentMethodSpinner = findViewById(R.id.sp_upaymentType);
        submitButton = findViewById(R.id.btn_submit);
        rootLayout = findViewById(R.id.root);
    }

    /**
     * Binds the edit layout. The start and expiry rows stay hidden, and the plan spinner stays
     * disabled, until loadInvoice and loadPlans use planType and planKind to decide whether to
     * show and enable them. The tax list uses a vertical LinearLayoutManager with nested scrolling
     * turned off.
     */
    private void bindEditViews(){
        memberNameInput = findViewById(R.id.et_uName);
        amountInput = findViewById(R.id.et_uAmount);
        chequeNoInput = findViewById(R.id.et_payChequeno);
        bankNameInput = findViewById(R.id.et_payCBankname);
        cardNoInput = findViewById(R.id.et_paycardno);
        cardDetailInput = findViewById(R.id.et_paycardTDetail);
        EditText surchargeInput = findViewById(R.id.et_paycardsurcharge);
        onlineMethodInput = findViewById(R.id.et_paypmethod);
        onlineDetailInput = findViewById(R.id.et_payonlineTDetail);
        detailsInput = findViewById(R.id.et_details);
        startDateLayout = findViewById(R.id.llstartdate);
        expiryDateLayout = findViewById(R.id.llexpDate);
        startDateLayout.setVisibility(View.GONE);
        expiryDateLayout.setVisibility(View.GONE);
        startDateText = findViewById(R.id.tv_ustartdate);
        expiryDateText = findViewById(R.id.tv_uExpiryDate);
        chequeLayout = findViewById(R.id.llpayment_cheque);
        chequeLayout.setVisibility(View.GONE);
        cardLayout = findViewById(R.id.llpayment_card);
        cardLayout.setVisibility(View.GONE);
        onlineLayout = findViewById(R.id.llpayment_online);
        onlineLayout.setVisibility(View.GONE);
        LinearLayout paymentLayout = findViewById(R.id.llpayment);
        chequeDateText = findViewById(R.id.tv_chequeDate);
        entryDateText = findViewById(R.id.tv_udate);
        paymentMethodSpinner = findViewById(R.id.sp_upaymentType);
        planSpinner = findViewById(R.id.sp_uPlan);
        planSpinner.setEnabled(false);
        submitButton = findViewById(R.id.btn_submit);
        rootLayout = findViewById(R.id.root);
        paidAmountField = findViewById(R.id.et_uPaidAmount);
        discountInput = findViewById(R.id.et_discountgiven);
        discountTypeSpinner = findViewById(R.id.sp_udiscType);
        taxRecycler = findViewById(R.id.rv_mtax);
        taxRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext(), RecyclerView.VERTICAL, false);
        taxRecycler.setLayoutManager(layoutManager);
    }

    /**
     * Rebuilds taxPercentSum and taxIdsString from scratch out of the two lists, so the result
     * depends only on their contents. Percents "9" and "9" with ids "3" and "5" give 18 and
     * "3,5,". "add" and "remove" produce the same totals, empty lists give 0 and an empty string,
     * and a percent that is not a number throws NumberFormatException.
     */
    private void updateTaxTotals(List<String> taxPercents, List<String> taxIds, String action) {
        taxPercentSum = 0;
        taxIdsString = "";

        for (String percent : taxPercents) {
            double percentValue = Double.parseDouble(percent);
            if (action.equals("add")) {
                taxPercentSum = percentValue + taxPercentSum;
            } else if (action.equals("remove")) {
                if (taxPercents.size() == 0) {
                    taxPercentSum = 0;
                }else{
                    taxPercentSum = percentValue + taxPercentSum;
                }
            }
        }

        for (String id : taxIds) {
            if (action.equals("add")) {
                taxIdsString = taxIdsString + id + ",";
            } else if (action.equals("remove")) {
                if (taxIds.size() == 0) {
                    taxIdsString = "";
                }else{
                    taxIdsString = taxIdsString + id + ",";
                }
            }
        }
    }

    /**
     * Appends the ticked tax to both lists at the same index and recomputes the sums. taxTotal
     * itself is recomputed only by computeTax at submit.
     */
    @Override
    public void onSelect(String percentage, String id) {
        selectedTaxPercents.add(percentage);
        selectedTaxIds.add(id);
        updateTaxTotals(selectedTaxPercents, selectedTaxIds, "add");
    }

    /**
     * List.remove(Object) drops the first equal entry from each list on its own. With two taxes
     * both at 9 percent, unticking the second removes the first "9", which still leaves a sum of
     * 9. Ids are matched by their own value.
     */
    @Override
    public void onDeselect(String percentage, String id) {
        selectedTaxPercents.remove(percentage);
        selectedTaxIds.remove(id);
        updateTaxTotals(selectedTaxPercents, selectedTaxIds, "remove");
    }

    /**
     * Back opens StudentManagment as a new activity instead of calling super, so the back press
     * does not finish this screen itself.
     */
    @Override
    public void onBackPressed() {
        Intent backIntent = new Intent(this, StudentManagment.class);
        startActivity(backIntent);
    }

    /**
     * Called by PaymentHistoryAdapter for a history row. It asks for confirmation, and only the
     * Yes button calls deletePayment. With setCancelable(false), back or an outside tap cannot
     * close the dialog, so one of the two buttons must be pressed.
     */
    @Override
    public void onDeleteRequested(final String id, final String memberId, final String invoiceNo) {
        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        dialog.setTitle(R.string.confirm);
        dialog.setMessage(R.string.msg_dou_want_to_delete);
        dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                deletePayment(id, memberId, invoiceNo);
            }
        });
        dialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Copies every view into its String field. All text except the entry date, member name, amount
     * and paid amount is trimmed. The edit-only views are read only when action is exactly "edit",
     * which keeps the null views of the payment layout untouched. In add and refund mode, discount
     * and paidAmount therefore keep their previous values. All three amounts then pass through
     * AddStudent.typedAmount.
     */
    private void readInputs(){
        entryDate = entryDateText.getText().toString();
        memberName = memberNameInput.getText().toString();
        amount = amountInput.getText().toString();
        chequeNo = chequeNoInput.getText().toString().trim();
        bankName = bankNameInput.getText().toString().trim();
        chequeDate = chequeDateText.getText().toString().trim();
        cardNo = cardNoInput.getText().toString().trim();
        cardTransactionDetail = cardDetailInput.getText().toString().trim();
        onlinePaymentMethod = onlineMethodInput.getText().toString().trim();
        transactionDetail = onlineDetailInput.getText().toString().trim();
        details = detailsInput.getText().toString().trim();
        if(action.equals("edit")){
            startDate = startDateText.getText().toString().trim();
            expiryDate = expiryDateText.getText().toString().trim();
            discount = discountInput.getText().toString().trim();
            paidAmount = paidAmountField.getText().toString();
        }
        amount = AddStudent.typedAmount(amount);
        discount = AddStudent.typedAmount(discount);
        paidAmount = AddStudent.typedAmount(paidAmount);

    }

    /**
     * Opens a holo-light DatePickerDialog set to today and writes the chosen date into dateView as
     * yyyy-MM-dd.
     */
    private void showDatePicker(final TextView dateView, String which) {
        // Get Current Date
        final Calendar c = Calendar.getInstance();
        pickYear = c.get(Calendar.YEAR);
        pickMonth = c.get(Calendar.MONTH);
        pickDay = c.get(Calendar.DAY_OF_MONTH);

        // Launch Date Pick Dialog
        datePickerDialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // DatePicker months are zero-based, so March arrives as 2. The string is
                        // built as d-M-yyyy with month + 1, parsed with dd-MM-yyyy and formatted
                        // again, which adds leading zeros: day 5 with month index 2 becomes
                        // yyyy-03-05.
                        String date_to_be_converted = day + "-" + (month + 1) + "-" + year;
                        SimpleDateFormat input_date_format = new SimpleDateFormat("dd-MM-yyyy");
                        java.util.Date date = null;
                        try {
                            date = input_date_format.parse(date_to_be_converted);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        SimpleDateFormat output_date_format = new SimpleDateFormat("yyyy-MM-dd");
                        String new_date = output_date_format.format(date);
                        dateView.setText(new_date);
                    }
                }, pickYear, pickMonth, pickDay);
        datePickerDialog.show();

    }

    /**
     * Shows the invoice totals worked out by loadInvoice in a bottom sheet and loads the payment
     * rows into it. The sheet is kept in bottomSheet so that its close icon and a successful
     * deletePayment can dismiss it. mId is the member id from the invoice record; it is shown on
     * the sheet and passed on to the history adapter.
     */
    private void showPaymentHistorySheet(String mId) {
        View sheetView = getLayoutInflater().inflate(R.layout.bottomsheet_payhistory, null);

        TextView caution = sheetView.findViewById(R.id.tv_caution);
        TextView memberIdText = sheetView.findViewById(R.id.tv_mID);
        TextView planNameAmt = sheetView.findViewById(R.id.tv_planName);
        TextView planPrice = sheetView.findViewById(R.id.tv_planAmt);
        TextView disc = sheetView.findViewById(R.id.tv_disc);
        TextView taxAmt = sheetView.findViewById(R.id.tv_taxAmt);
        TextView finalAmt = sheetView.findViewById(R.id.tv_finalAmt);
        TextView paidamt = sheetView.findViewById(R.id.tv_paidamt);
        TextView dueAmt = sheetView.findViewById(R.id.tv_dueAmt);
        TextView enroll = sheetView.findViewById(R.id.tv_enroll);

        memberIdText.setText(mId);
        planNameAmt.setText(planName);
        planPrice.setText(planAmount);
        disc.setText(discountAmount);
        taxAmt.setText(taxAmount);
        finalAmt.setText(finalAmount);
        paidamt.setText(totalPaid);
        dueAmt.setText(dueAmount);
        enroll.setText(enrollmentFee);

        caution.setVisibility(View.GONE);
        // The caution line is shown only in edit mode.
        if(action.equals("edit")){
            caution.setVisibility(View.VISIBLE);
        }

        RecyclerView paymentList = sheetView.findViewById(R.id.rv_payhistory);
        ProgressBar pbar = sheetView.findViewById(R.id.pbar);
        pbar.setVisibility(View.GONE);
        paymentList.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        paymentList.setLayoutManager(layoutManager);
        // loadPaymentHistory fills the list asynchronously and shows the progress bar hidden just
        // above until its reply arrives.
        loadPaymentHistory(pbar, paymentList, memberId, mId, payerName, invoiceNo);
        View close = sheetView.findViewById(R.id.closeDialogImg);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                bottomSheet.dismiss();
            }
        });

        bottomSheet = new com.google.android.material.bottomsheet.BottomSheetDialog(this);
        bottomSheet.setContentView(sheetView);
        bottomSheet.show();

    }

    /**
     * Posts a refund with the same fields as addPartPayment. validateRefund has already checked
     * the amount against refundAmount, and success restarts the activity with the same intent.
     */
    private void submitRefund() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.please_wait);
        progressDialog.show();

        Request<String> StringRequest = new StringRequest(
                Request.Method.POST,
                "https://www.gocoaching.co.in/api_v1/refund.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JSONObject jsonObj = new JsonHolder(response).parseJson();
                        String error = null;
                        try {
                            error = jsonObj.getString("error");
                            if (error.equals("false")) {
                                String message = jsonObj.getString("msg");
                                AddStudent.showToast(AddPayment.this, message, "s");
                                finish();
                                startActivity(getIntent());

                            } else {
                                String message = jsonObj.getString("error_msg");
                                Snackbar.make(rootLayout, message, Snackbar.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                            Snackbar.make(rootLayout, R.string.toast_something_wrong, Snackbar.LENGTH_LONG).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Snackbar.make(rootLayout, R.string.toast_something_wrong, Snackbar.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("member_id", memberId);
                params.put("entry_date", entryDate);
                params.put("amount", amount);
                params.put("invoice_no", invoiceNo);
                params.put("pay_type", payType);
                params.put("payment_method", paymentMethod);
                params.put("cheque_no", chequeNo);
                params.put("bank_name", bankName);
                params.put("cheque_date", chequeDate);
                params.put("card_no", cardNo);
                params.put("card_transaction_detail", cardTransactionDetail);
                params.put("online_payment_method", onlinePaymentMethod);
                params.put("transaction_detail", transactionDetail);
                params.put("detail", details);
                params.put("muid", muid);
                params.put("log_by", logBy);
                params.put("coaching_id", coachingId);

                return params;
            }
        };

        StringRequest.setRetryPolicy(new RetryPolicy() {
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
                         }
        );
        requestQueue.get().add(StringRequest);
    }

    /**
     * Fetches every invoice of the member and acts only on the one whose invoice_no equals
     * invNumber. It stores rounded totals in the money fields. An empty mode then opens the
     * history sheet, while any other mode in the edit action prefills the form and starts
     * loadTaxes and loadPlans. In add or refund mode a non-empty mode only updates the totals, and
     * no match leaves everything unchanged.
     */
    private void loadInvoice(final String memId, String memUserID, final String invNumber, final String mode) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));

        Map<String, String> params = new HashMap<>();
        params.put("muid", muid);
        params.put("coaching_id", coachingId);
        params.put("id", memId);
        JsonArrayRequest requestArray = new JsonArrayRequest("https://www.gocoaching.co.in/api_v1/member_invoice.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Each element is one invoice of the member. Fields are read with getString, so a
                // missing key throws JSONException and skips the rest of that element.
                for (int i = 0; i < response.length(); i++) {
                    progressDialog.dismiss();
                    try {
                        JSONObject obj = response.getJSONObject(i);
                        String inv = obj.getString("invoice_no");
                        if (inv.equals(invNumber)) {
                            planIdOfInvoice = obj.getString("plan_id");
                            planKind = obj.getString("plan_type");
                            planName = obj.getString("program_name");
                            if (planName.equals("")){
                                planName = "NA";
                            }
                            planAmount = obj.getString("amount");
                            if (planAmount.equals("")){
                                planAmount = "0";
                            }else{
                                // Adding 0.5 before the int cast rounds non-negative values to the
                                // nearest unit: 999.5 becomes 1000 and 999.4 becomes 999. The
                                // enrollment fee below is cut without adding 0.5.
                                planAmount = String.valueOf((int)(Double.parseDouble(planAmount)+0.5));
                            }
                            taxAmount = obj.getString("tax_amount");
                            if (taxAmount.equals("")){
                                taxAmount = "0";
                            }else{
                                taxAmount = String.valueOf((int)(Double.parseDouble(taxAmount)+0.5));
                            }
                            discountAmount = obj.getString("discount_amount");
                            if (discountAmount.equals("")){
                                discountAmount = "0";
                            }else{
                                discountAmount = String.valueOf((int)(Double.parseDouble(discountAmount)+0.5));
                            }
                            enrollmentFee = obj.getString("enrollment_fee");
                            if (enrollmentFee.equals("")){
                                enrollmentFee = "0";
                            }else{
                                enrollmentFee = String.valueOf((int)(Double.parseDouble(enrollmentFee)));
                            }
                            totalPaid = obj.getString("paid_amount");
                            if (totalPaid.equals("")){
                                totalPaid = "0";
                            }else{
                                totalPaid = String.valueOf((int)(Double.parseDouble(totalPaid)+0.5));
                            }
                            // The final amount is plan + tax + enrollment − discount, and the due
                            // amount is final − paid, both with the fraction dropped. For example
                            // 1000 + 180 + 200 − 100 = 1280, and with 1000 paid, 280 is due.
                            finalAmount = String.valueOf((int)(Double.parseDouble(planAmount) + Double.parseDouble(taxAmount) + Double.parseDouble(enrollmentFee) - Double.parseDouble(discountAmount)));
                            dueAmount = String.valueOf((int)(Double.parseDouble(finalAmount) - Double.parseDouble(totalPaid)));
                            // Small overpayments from rounding count as fully paid
                            if(Integer.valueOf(dueAmount) <= 0 && Integer.valueOf(dueAmount) >= -2){
                                // With 1280 final and 1282 paid, the due of −2 becomes 0, while −3
                                // is kept.
                                dueAmount = "0";
                            }
                            if (mode.equals("")){
                                showPaymentHistorySheet(obj.getString("mem_id"));
                            } else {
                                // The form is prefilled only in edit mode. The amount field shows
                                // the rounded invoice amount, while discountInput receives the raw
                                // discount_amount string.
                                if(action.equals("edit")) {
                                    amountInput.setText(planAmount);
                                    paidAmountField.setText(totalPaid);

                                    String payMode = obj.getString("payment_method");
                                    setupPaymentMethodSpinner(payMode);
                                    // This local discountType hides the field of the same name.
                                    // The field is set only when the discount spinner's listener
                                    // fires.
                                    String discountType = obj.getString("discount_type");
                                    setupDiscountSpinner(discountType);
                                    String discountAmt = obj.getString("discount_amount");
                                    discountInput.setText(discountAmt);
                                    String details = obj.getString("details");
                                    detailsInput.setText(details);
                                    String taxId = obj.getString("tax_id");
                                    // loadTaxes and loadPlans send separate requests, so their
                                    // replies can arrive in either order.
                                    loadTaxes(taxId);
                                    String startDate = obj.getString("start_datee");
                                    String endDate = obj.getString("expiry_date");
                                    startDateText.setText(startDate);
                                    expiryDateText.setText(endDate);
                                    loadPlans(planIdOfInvoice);

                                    // The date rows are shown only for non-combo PT or groupx
                                    // plans, the same condition under which validateEditInvoice
                                    // asks for a start date.
                                    if ((planType.equalsIgnoreCase("PT") || planType.equalsIgnoreCase("groupx")) && !planKind.equalsIgnoreCase("Combo")) {
                                        startDateLayout.setVisibility(View.VISIBLE);
                                        expiryDateLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Dismiss the progress dialog
                progressDialog.dismiss();
                AddStudent.showToast(AddPayment.this, "Something Went Wrong", "e");
            }
        }, params);
        requestQueue.get().add(requestArray);
    }

    /**
     * Rebuilds the discount type spinner with a placeholder at index 0 and selects the row that
     * matches discType, ignoring case. The first letter is upper-cased before the lookup because
     * ArrayAdapter.getPosition compares exactly: "percent" finds "Percent" at 1. An empty or
     * unknown discType matches no row, so charAt is never called on an empty string and row 0
     * stays selected.
     */
    private void setupDiscountSpinner(String discType) {
        // Spinner Drop down elements
        discountTypes = new ArrayList<String>();
        discountTypes.add("Discount Type");
        discountTypes.add("Percent");
        discountTypes.add("Amount");

        // Creating adapter for discount type spinner
        discountTypeAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.spinner_item, discountTypes);
        // Drop down layout style - list view with radio button
        discountTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to discountTypeSpinner
        discountTypeSpinner.setAdapter(discountTypeAdapter);


        for (int i = 0; i < discountTypes.size(); i++) {
            if (discType.equalsIgnoreCase(discountTypes.get(i))) {
                StringBuilder sb = new StringBuilder(discType);
                sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
                String strDiscountType = sb.toString();
                int spinnerPosition = discountTypeAdapter.getPosition(strDiscountType);
                discountTypeSpinner.setSelection(spinnerPosition);
            }
        }

    }

    /**
     * Parses the invoice's stored tax string into taxIdsFromPlan, then fetches the tax list and
     * marks the taxes whose id appears there as selected. For "{,3,5," the prefix is removed and
     * split yields "3" and "5", because String.split drops the trailing empty entry. An empty
     * string yields a single empty id.
     */
    private void loadTaxes(String tIds){
        String[] taxIds = tIds.replace("{,","").split(",");

        for (int i = 0; i < taxIds.length; i++){
            taxIdsFromPlan.add(taxIds[i]);
        }

        taxList = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put("muid", muid);
        params.put("coaching_id", coachingId);
        JsonArrayRequest requestArray = new JsonArrayRequest("https://www.gocoaching.co.in/api_v1/view_tax.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                for (int i = 0; i < response.length(); i++) {
                    TaxItem taxplan = new TaxItem();
                    try {
                        JSONObject obj = response.getJSONObject(i);
                        taxplan.setId(obj.getString("id"));
                        taxplan.setName(obj.getString("tax"));
                        taxplan.setPercentage(obj.getString("percentage"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A tax whose JSON fields fail to read is still added, carrying only the
                    // values set before the failure.
                    taxList.add(taxplan);
                }

                // Each stored id is matched against the fetched list. A match adds that tax's
                // current percent and id to the selected lists, so taxPercentSum uses the
                // percentages the server returns now.
                for(int i = 0; i < taxList.size(); i++){
                    for(int j = 0; j < taxIdsFromPlan.size(); j++) {
                        if (taxIdsFromPlan.get(j).equals(taxList.get(i).getId())) {
                            selectedTaxPercents.add(taxList.get(i).getPercentage());
                            selectedTaxIds.add(taxList.get(i).getId());
                        }
                    }
                }

                // The sums are recomputed once, after all matches have been added. taxTotal is
                // still computed only at submit.
                updateTaxTotals(selectedTaxPercents, selectedTaxIds, "add");
                // The adapter receives selectedTaxIds to mark the preselected rows, and this
                // activity as the listener for onSelect and onDeselect.
                taxAdapter = new TaxListAdapter(AddPayment.this, taxList, "addmember", AddPayment.this, selectedTaxIds);
                taxRecycler.setAdapter(taxAdapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The stored tax ids are kept, so that an update does not clear them.
                for (String id : taxIdsFromPlan) {
                    if (!id.isEmpty())
                        taxIdsString = taxIdsString + id + ",";
                }
                Snackbar.make(rootLayout, R.string.toast_something_wrong, Snackbar.LENGTH_LONG).show();
            }
        }, params);
        requestQueue.get().add(requestArray);
    }

    /**
     * Fetches the payments of one invoice and shows them through PaymentHistoryAdapter. The
     * adapter gets this activity as its delete listener, so a delete on a row comes back to
     * onDeleteRequested. paymentHistory is replaced on each call, and on a network error only the
     * progress bar is hidden and no adapter is set.
     */
    private void loadPaymentHistory(final ProgressBar progressBar, final RecyclerView paymentRecycler, final String memberId, final String id, final String payerName, final String invoice) {
        paymentHistory = new ArrayList<>();
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("muid", muid);
        params.put("coaching_id", coachingId);
        params.put("invoice_no", invoice);
        JsonArrayRequest requestArray = new JsonArrayRequest("https://www.gocoaching.co.in/api_v1/view_payments.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                progressBar.setVisibility(View.GONE);
                for (int i = 0; i < response.length(); i++) {
                    // An item whose JSON fields fail to read is still added, carrying only the
                    // values set before the failure.
                    PaymentItem payment = new PaymentItem();
                    try {

                        JSONObject obj = response.getJSONObject(i);

                        payment.setType(obj.getString("type"));
                        payment.setId(obj.getString("id"));
                        payment.setPayDate((obj.getString("entry_date")));
                        payment.setAmount((obj.getString("amount")));
                        payment.setPayMode((obj.getString("payment_method")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    paymentHistory.add(payment);
                }

                paymentHistoryAdapter = new PaymentHistoryAdapter(AddPayment.this, paymentHistory, memberId, id, payerName, invoice, AddPayment.this);
                paymentRecycler.setAdapter(paymentHistoryAdapter);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressBar.setVisibility(View.GONE);
            }
        }, params);
        requestQueue.get().add(requestArray);
    }

    /**
     * Rebuilds the method list with the placeholder at index 0 and selects paymentMet when it
     * equals a row exactly, case included. The add and refund paths pass "" and keep the
     * placeholder. The method listener in onCreate and the validators compare against these row
     * texts.
     */
    private void setupPaymentMethodSpinner(String paymentMet) {
        // Spinner Drop down elements
        paymentMethods = new ArrayList<String>();
        paymentMethods.add("Select Your Payment Method");
        paymentMethods.add("Cash");
        paymentMethods.add("Cheque");
        paymentMethods.add("Card Payment");
        paymentMethods.add("Online Payment");

        // Creating adapter for paymentMethod spinner
        paymentMethodAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.spinner_item, paymentMethods);
        paymentMethodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to paymentMethod spinner
        paymentMethodSpinner.setAdapter(paymentMethodAdapter);
        for (int i = 0; i < paymentMethods.size(); i++) {
            if (paymentMet.equals(paymentMethods.get(i))) {
                int spinnerPosition = paymentMethodAdapter.getPosition(paymentMet);
                paymentMethodSpinner.setSelection(spinnerPosition);
            }
        }
    }

    /**
     * Called from the plan listener with the start date shown on screen. It writes the new expiry
     * date in the same yyyy-MM-dd format.
     */
    private void recalcExpiryDate(String selectedStartdate) {
        SimpleDateFormat dueSdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar dueC = Calendar.getInstance();
        Calendar expC = Calendar.getInstance();

        try {
            // If the text does not parse, dueC keeps the current time and the expiry is counted
            // from today.
            dueC.setTime(dueSdf.parse(selectedStartdate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Expiry is the start date plus the plan's "duo" in days. Calendar rolls into the next
        // month as needed, so a start on the 1st plus 30 days lands on the 31st or early in the
        // following month. The "Select Plan" row has no duration and leaves the expiry date as
        // it is.
        if (selectedPlanDuo.equals("")) {
            return;
        }
        // Integer.parseInt throws NumberFormatException for a duo that is not an integer.
        dueC.add(Calendar.DAY_OF_MONTH, Integer.parseInt(selectedPlanDuo));
        String expirydate = (dueSdf.format(dueC.getTime()));
        expiryDateText.setText(expirydate);
    }

    /**
     * Fills the five parallel plan lists from the fetched plans, with a "Select Plan" row first,
     * filtered by planType and planKind. Non-combo PT shows only PT plans, combo PT shows all,
     * groupx shows only groupx plans, and any other type shows all. It then selects the invoice's
     * plan by name and enables the spinner only for non-combo PT or groupx.
     */
    private void loadPlans(final String dfltSelectedplan) {
        planNames = new ArrayList<>();
        planIds = new ArrayList<>();
        planDuos = new ArrayList<>();
        planPtDuos = new ArrayList<>();
        planPrices = new ArrayList<>();

        Map<String, String> params = new HashMap<>();
        params.put("muid", muid);
        params.put("coaching_id", coachingId);
        JsonArrayRequest requestArray = new JsonArrayRequest("https://www.gocoaching.co.in/api_v1/view_plan.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                String addermanStart = "Select Plan";
                planNames.add(addermanStart);
                planIds.add("");
                planDuos.add("");
                planPtDuos.add("");
                planPrices.add("");
                String getPlanName = null;

                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject obj = response.getJSONObject(i);
                        String t = obj.getString("id");

                        // The invoice's plan name is looked up among all plans, before filtering.
                        // The spinner is positioned by name with getPosition, which returns the
                        // first match, so when two plans share a name the first is selected.
                        if (dfltSelectedplan.equals(t)) {
                            getPlanName = obj.getString("plan_name");
                        }
                        if (planType.equalsIgnoreCase("PT")) {
                            if(!planKind.equalsIgnoreCase("combo")) {
                                String plType = obj.getString("type");
                                if (plType.equalsIgnoreCase("PT")) {
                                    planNames.add(obj.getString("plan_name"));
                                    planIds.add(obj.getString("id"));
                                    planDuos.add(obj.getString("duo"));
                                    planPtDuos.add(obj.getString("pt_duo"));
                                    planPrices.add(obj.getString("price"));
                                }
                            }else{
                                planNames.add(obj.getString("plan_name"));
                                planIds.add(obj.getString("id"));
                                planDuos.add(obj.getString("duo"));
                                planPtDuos.add(obj.getString("pt_duo"));
                                planPrices.add(obj.getString("price"));
                            }
                        } else if(planType.equalsIgnoreCase("groupx")){
                            String plType = obj.getString("type");
                            if (plType.equalsIgnoreCase("groupx")) {
                                planNames.add(obj.getString("plan_name"));
                                planIds.add(obj.getString("id"));
                                planDuos.add(obj.getString("duo"));
                                planPtDuos.add(obj.getString("pt_duo"));
                                planPrices.add(obj.getString("price"));
                            }
                        }else {
                            planNames.add(obj.getString("plan_name"));
                            planIds.add(obj.getString("id"));
                            planDuos.add(obj.getString("duo"));
                            planPtDuos.add(obj.getString("pt_duo"));
                            planPrices.add(obj.getString("price"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Setting the adapter and the selection triggers the plan listener once.
                // firstPlanSelection makes that call skip the expiry recalculation, while it still
                // copies the plan's values and puts the price into the amount field.
                planAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.spinner_item, planNames);
                planAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                planSpinner.setAdapter(planAdapter);

                if (getPlanName != null) {
                    int spinnerPos = planAdapter.getPosition(getPlanName);
                    planSpinner.setSelection(spinnerPos);

                } else {
                    int spinnerPos = planAdapter.getPosition(addermanStart);
                    planSpinner.setSelection(spinnerPos);
                }
                // Plans that are neither PT nor groupx stay disabled, non-combo PT or groupx plans
                // are enabled, and combo plans keep the disabled state set in bindEditViews.
                if (!planType.equalsIgnoreCase("PT") && !planType.equalsIgnoreCase("groupx")) {
                    planSpinner.setEnabled(false);
                } else if (!planKind.equalsIgnoreCase("combo")) {
                    planSpinner.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // On a network error the lists get only the placeholder values and no adapter is
                // set. The selected plan fields keep their initial empty values, so
                // selectedPlanPriceValue gives 0.
                planNames.add("Select Plan");
                planIds.add("");
                planDuos.add("");
                planPtDuos.add("");
                planPrices.add("");

                Snackbar.make(rootLayout, R.string.toast_something_wrong, Snackbar.LENGTH_LONG).show();

            }
        }, params);
        requestQueue.get().add(requestArray);
    }

}
