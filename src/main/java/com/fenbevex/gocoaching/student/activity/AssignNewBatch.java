/*
 * Assigns a batch to a student and records the first payment for it, then opens the invoice
 * screen. onCreate reads the student from the intent and the session ids from preferences, wires
 * every listener, and then loads the tax list and the batch list from the server. Edits to the
 * paid amount and discount fields, tax toggles and subject toggles all run readInputFields and
 * then calculateAmounts, which turn the shared string fields into the tax and due figures shown on
 * screen. Submit repeats that read-and-calculate pair, runs validateInputs, and only a clean pass
 * reaches submitEnrollment. A successful post stores the returned invoice in preferences and opens
 * StudentInvoice. readInputFields must always run before calculateAmounts, because the calculation
 * reads only the string fields and never the views.
 */
package com.fenbevex.gocoaching.student.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.batchlist.BatchItem;
import com.fenbevex.gocoaching.batchlist.BillItem;
import com.fenbevex.gocoaching.batchlist.SubjectListAdapter;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.tax.adapter.TaxListAdapter;
import com.fenbevex.gocoaching.tax.adapter.TaxItem;
import com.fenbevex.gocoaching.helper.CustomSearchableSpinner;
import com.fenbevex.gocoaching.helper.DatePickerFragment;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.invoice.InvoiceDetail;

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
 * Implements both adapter listener interfaces, because the subject adapter and the tax adapter are
 * each handed this activity and call back into onQrRequested, onSelect and onDeselect.
 */
public class AssignNewBatch extends androidx.appcompat.app.AppCompatActivity implements
        SubjectListAdapter.SubjectCheckListener,
        TaxListAdapter.TaxSelectListener {

    /**
     * Demo fee of the selected batch as the server sent it. It is shown in demoFeeField and copied
     * into amountField when the demo radio is checked.
     */
    String demoFeeText = "";
    /**
     * Demo day count of the selected batch, handed to the start-date picker under "planduo".
     */
    String demoDays = "";
    String selectedBatchName = "";
    String selectedBatchId = "";
    /**
     * Subjects of the batch picked in the spinner. loadBatches also reuses this field while
     * parsing, so right after loading it holds the last parsed batch's subjects until a batch is
     * selected.
     */
    List<BillItem> subjectList = new ArrayList<>();
    String batchFee = "";
    /**
     * Starts as "F_B" to match fullRadio, which onCreate checks. The radio listener switches it to
     * "S_O" for subject-only or "D" for demo, and the value is sent as plan_type.
     */
    String planType = "F_B";
    /**
     * onCreate sets this to today, but readInputFields replaces it with startDateView's text. If
     * it is still empty at send time, getParams fills in today again.
     */
    String startDate = "";
    String expiryDate = "";
    List<String> checkedSubjects = new ArrayList<>();
    /**
     * Text of the chosen payment spinner item. "Select Your Payment Method" means nothing has been
     * chosen yet.
     */
    String paymentMethod = "";
    /**
     * planAmount, totalAmount, dueAmount, taxAmount and discountAmount are produced only by
     * calculateAmounts. They are shown and sent cut to whole numbers.
     */
    double planAmount = 0.0;
    double totalAmount = 0.0;
    double dueAmount = 0.0;
    double taxAmount = 0.0;
    double discountAmount = 0.0;

    String muid = "";
    String loggedUserId = "";
    String coachingId = "";

    /**
     * taxAmounts and taxIds are parallel lists of the taxes ticked in the tax list. onSelect
     * appends to them and onDeselect removes from them by value.
     */
    private List<String> taxAmounts = new ArrayList<>();
    private List<String> taxIds = new ArrayList<>();
    /**
     * Sum of the selected tax percentages. Two 9% taxes give 18.0.
     */
    double taxPercent = 0.0;
    /**
     * Comma-terminated ids of the selected taxes. Ids 3 and 5 give "3,5,".
     */
    String taxIdsString = "";
    /**
     * Text of the discount spinner item. It is "" until the spinner first reports a selection, and
     * "Discount Type" means no discount.
     */
    String discountType = "";
    String amountText = "";
    String billDate = "";
    /**
     * Defaults to "0" so that calculateAmounts can parse it before anything has been typed.
     */
    String paidAmountText = "0";

    String chequeNumber = "";
    String bankName = "";
    /**
     * Added to the total in calculateAmounts and sent as enrollment_fee. Nothing in this class
     * assigns it again, so it stays "0".
     */
    String enrollmentFee = "0";
    String chequeDate = "";

    String cardNumber = "";
    String cardTransactionDetail = "";

    String onlinePaymentMethod = "";
    String transactionDetail = "";
    String reminderDate = "";
    String discountValue = "";
    /**
     * Running sum of the fees of the checked subjects. Each toggle adds or subtracts a fee and
     * then writes the sum into amountField.
     */
    int subjectTotal = 0;
    /**
     * Ids of the checked subjects, each preceded by "~", for example "~4~7". It is sent as
     * subj_id, and subjectFees holds the matching fees in the same order.
     */
    String selectedSubjectIds = "";
    String subjectFees = "";
    /**
     * selectedCourse and selectedSubCourse are copied from the batch model each time a batch is
     * picked.
     */
    String selectedCourse;
    String selectedSubCourse;
    String studentName = "";
    String studentId = "";

    TextView headerView;
    CustomSearchableSpinner batchSpinner;
    LinearLayout batchTypeLayout;
    RadioGroup batchTypeGroup;
    EditText amountField;
    EditText demoFeeField;
    LinearLayout demoLayout;
    LinearLayout feeLayout;
    RadioButton fullRadio;
    RadioButton demoRadio;
    RadioButton subjectOnlyRadio;
    TextView startDateView;
    TextView expiryDateView;
    RecyclerView batchSubjectList;
    LinearLayout subjectOnlyLayout;
    EditText taxField;
    TextView billDateView;
    TextView chequeDateView;
    Spinner paymentSpinner;
    LinearLayout chequeLayout;
    LinearLayout cardLayout;
    LinearLayout onlineLayout;
    EditText chequeNoField;
    EditText chequeBankField;
    EditText cardNoField;
    EditText cardDetailField;
    EditText onlineMethodField;
    EditText onlineDetailField;
    EditText paidAmountField;
    EditText discountField;
    RecyclerView taxList;
    EditText dueField;
    TextView reminderDateView;
    Button submitButton;

    /**
     * Backing list of the payment spinner. Position 0 is the placeholder item.
     */
    ArrayList<String> paymentMethods;
    ArrayAdapter<String> paymentAdapter;
    ArrayAdapter<String> batchAdapter;
    /**
     * batchNames and batchIds are indexed by spinner position, and index 0 is the "Select Batch"
     * placeholder with id "".
     */
    ArrayList<String> batchNames;
    ArrayList<String> batchIds;

    /**
     * Parsed batch rows including their subject lists. The batch listener finds a row by id
     * through findBatchIndex, not by spinner position.
     */
    List<InvoiceDetail> batchModels;

    List<TaxItem> taxes;
    TaxListAdapter taxAdapter;
    SubjectListAdapter subjectAdapter;
    ProgressDialog progressDialog;

    Spinner discountTypeSpinner;
    ArrayAdapter<String> discountAdapter;
    ArrayList<String> discountTypes;

    /**
     * Posts the whole enrollment form with a progress dialog showing. It is reached only from
     * validateInputs, after every check has passed.
     */
    private void submitEnrollment() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(com.fenbevex.gocoaching.R.string.please_wait));
        progressDialog.show();
        String url = "https://www.app-backend.example/" + "api_v1/enroll_batch.php".replaceAll(" ", "%20");
        // Volley calls getParams when it builds the request body, so the form values are read from
        // the fields at send time, not when the request is created.
        Request<String> mresquest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // The reply body is parsed through JsonHolder, and the "error" member is compared
                // as the string "false".
                JSONObject RootObj = new JsonHolder(response).parseJson();
                try {
                    if (RootObj.getString("error").equals("false")) {
                        // Each invoice value goes into the "mbill" preferences under an
                        // "m_"-prefixed key for StudentInvoice to read. If any key is missing,
                        // getString throws before apply is reached, so nothing is stored and the
                        // catch shows a generic toast.
                        SharedPreferences prefs = getSharedPreferences("mbill", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("m_addmember", "yes");
                        editor.putString("m_invoice_no", RootObj.getString("invoice_no"));
                        editor.putString("m_member_name", RootObj.getString("member_name"));
                        editor.putString("m_member_address", RootObj.getString("member_address"));
                        editor.putString("m_cell_phone", RootObj.getString("cell_phone"));
                        editor.putString("m_gmail", RootObj.getString("gmail"));
                        editor.putString("m_date", RootObj.getString("date"));
                        editor.putString("m_member_id", RootObj.getString("mem_id"));
                        editor.putString("m_program_name", RootObj.getString("program_name"));
                        editor.putString("m_start_date", RootObj.getString("start_date"));
                        editor.putString("m_expiry_date", RootObj.getString("expiry_date"));
                        editor.putString("m_surcharge", RootObj.getString("surcharge"));
                        editor.putString("m_enrollment_fee", RootObj.getString("enrollment_fee"));
                        editor.putString("m_discount_amount", RootObj.getString("discount_amount"));
                        editor.putString("m_taxable_amount", RootObj.getString("taxable_amount"));
                        editor.putString("m_tax_amount", RootObj.getString("tax_amount"));
                        editor.putString("m_final_amount_debit", RootObj.getString("final_amount_debit"));
                        editor.putString("m_final_amount_credit", RootObj.getString("final_amount_credit"));
                        editor.putString("m_due_amount", RootObj.getString("due_amount"));
                        editor.putString("m_course", RootObj.getString("course"));
                        editor.putString("m_sub_course", RootObj.getString("sub_course"));
                        editor.putString("m_comp_name", RootObj.getString("comp_name"));
                        editor.putString("m_comp_gst", RootObj.getString("comp_gst"));
                        editor.putString("m_org_name", RootObj.getString("org_name"));
                        editor.putString("m_org_logo", RootObj.getString("org_logo"));
                        editor.putString("m_gst_no", RootObj.getString("gst_no"));
                        editor.putString("m_address", RootObj.getString("address"));
                        editor.putString("m_address2", RootObj.getString("address2"));
                        editor.putString("m_city", RootObj.getString("city"));
                        editor.putString("m_state", RootObj.getString("state"));
                        editor.putString("m_email", RootObj.getString("email"));
                        editor.putString("m_phone", RootObj.getString("phone"));
                        editor.putString("m_website", RootObj.getString("website"));
                        editor.putString("m_amount", RootObj.getString("amount"));
                        editor.putString("m_tax_id", RootObj.getString("tax_id"));
                        editor.apply();

                        String message = RootObj.getString("msg");
                        // The third showToast argument is "s" on success here and "e" for errors
                        // everywhere else in this class.
                        AddStudent.showToast(AssignNewBatch.this, message, "s");
                        Intent intent = new Intent(getBaseContext(), StudentInvoice.class);
                        startActivity(intent);
                        // Finishing removes the form from the back stack, so Back from the invoice
                        // does not return to an already submitted form.
                        finish();
                    } else {
                        String message = RootObj.getString("msg");
                        // A server-side refusal shows the server's msg in a dialog that can't be
                        // cancelled. Its OK button only closes the dialog, which leaves the form
                        // filled in so it can be corrected and sent again.
                        AlertDialog.Builder builder = new AlertDialog.Builder(AssignNewBatch.this);
                        builder.setCancelable(false);
                        builder.setMessage(message);
                        builder.setPositiveButton(com.fenbevex.gocoaching.R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        builder.create().show();
                    }
                } catch (JSONException e) {
                    // A missing key in either branch of the reply lands here. That includes a
                    // missing "msg" in the refusal branch.
                    progressDialog.dismiss();
                    e.printStackTrace();
                    AddStudent.showToast(AssignNewBatch.this, "Something Went Wrong", "e");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The form stays as it was.
                progressDialog.dismiss();
                AddStudent.showToast(AssignNewBatch.this, "Something Went Wrong", "e");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                // All values come from fields that readInputFields and calculateAmounts set just
                // before validateInputs called submitEnrollment.
                Map<String, String> params = new HashMap<>();
                params.put("member_id", studentId);
                params.put("date", billDate);
                params.put("plan_type", planType);
                params.put("subj_id", selectedSubjectIds);
                params.put("cheque_no", chequeNumber);
                params.put("bank_name", bankName);
                params.put("cheque_date", chequeDate);
                params.put("card_no", cardNumber);
                params.put("card_transaction_detail", cardTransactionDetail);
                params.put("online_payment_method", onlinePaymentMethod);
                params.put("transaction_detail", transactionDetail);
                params.put("plan_id", selectedBatchId);
                // Fallback start date of today in yyyy-MM-dd. It is also written back into
                // startDate.
                if (startDate.equals("")) {
                    Date currentDate = Calendar.getInstance().getTime();
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    startDate = formatter.format(currentDate);
                }
                params.put("start_date", startDate);
                params.put("expiry_date", expiryDate);
                params.put("payment_method", paymentMethod);
                params.put("surcharge", "");
                params.put("surcharge_persent", "");
                params.put("type", "Credit");
                params.put("details", "");
                params.put("reminder_date", reminderDate);
                // The tax id list goes out with "{," in front of it. Ids 3 and 5 are sent as
                // "{,3,5,".
                params.put("tax_id", "{," + taxIdsString);
                params.put("enrollment_fee", enrollmentFee);
                params.put("paid_amount", paidAmountText);
                // The (int) casts truncate toward zero. A plan amount of 1180.9 is sent as "1180".
                params.put("amount", String.valueOf((int) planAmount));
                params.put("subtotal", subjectFees);
                params.put("tax_amount", String.valueOf((int) taxAmount));
                params.put("due_amount", String.valueOf((int) dueAmount));
                params.put("muid", muid);
                params.put("log_by", loggedUserId);
                params.put("coaching_id", coachingId);
                // The placeholder type sends empty discount fields. Any other type is sent in
                // lower case, "percent" or "amount", with the discount value and the computed
                // discount amount.
                if (discountType.equalsIgnoreCase("Discount Type")) {
                    params.put("discount_type", "");
                    params.put("discount", "");
                    params.put("discount_amount", "");
                } else {
                    params.put("discount_type", discountType.toLowerCase());
                    params.put("discount", discountValue);
                    params.put("discount_amount", String.valueOf((int) discountAmount));
                }

                return params;
            }
        };

        // Allows 50000 ms per attempt. retry rethrows the error, so Volley makes no second attempt
        // and goes straight to the error listener.
        mresquest.setRetryPolicy(new RetryPolicy() {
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
        // The request goes onto the queue held by requestQueue, and the reply arrives on one of
        // the listeners above.
        requestQueue.get().add(mresquest);

    }


    /**
     * Runs its checks in a fixed order, and the first failure shows a toast, focuses the field at
     * fault and stops. The amountText emptiness check must stay ahead of the two checks that call
     * Double.parseDouble on amountText and discountValue.
     */
    private void validateInputs() {
        // The placeholder batch has id "". performClick opens the spinner so a batch can be chosen
        // straight away.
        if (selectedBatchId.isEmpty()) {
            AddStudent.showToast(AssignNewBatch.this, "Select Plan", "e");
            batchSpinner.requestFocusFromTouch();
            batchSpinner.performClick();
        } else if (planType.equals("S_O") && selectedSubjectIds.isEmpty()) {
            AddStudent.showToast(AssignNewBatch.this, "Select at least one subject", "e");
        } else if (planType.equals("D") && startDate.isEmpty()) {
            AddStudent.showToast(AssignNewBatch.this, "Select Start Date", "e");
            startDateView.requestFocusFromTouch();
        } else if (paymentMethod.equalsIgnoreCase("Select Your Payment Method")) {
            AddStudent.showToast(AssignNewBatch.this, "Select Payment Method", "e");
            paymentSpinner.requestFocusFromTouch();
            paymentSpinner.performClick();
        } else if (paidAmountField.getText().toString().equals("")) {
            AddStudent.showToast(AssignNewBatch.this, "Insert Paid Amount", "e");
            paidAmountField.setError(getString(com.fenbevex.gocoaching.R.string.insert_paid_amount));
            paidAmountField.requestFocus();
        } else if (paidAmountText.isEmpty()) {
            AddStudent.showToast(AssignNewBatch.this, "Insert Paid Amount", "e");
            paidAmountField.setError(getString(com.fenbevex.gocoaching.R.string.insert_paid_amount));
            paidAmountField.requestFocus();
        } else if (!discountValue.isEmpty() && (discountType.equalsIgnoreCase("Amount") || discountType.equalsIgnoreCase("Percent")) && (int) dueAmount < 0) {
            AddStudent.showToast(AssignNewBatch.this, "Paid amount can't be more than plan amount", "e");
            paidAmountField.setError(getString(com.fenbevex.gocoaching.R.string.toast_paidamt_cant_more_than_plan_amt));
            paidAmountField.requestFocus();
        } else if (discountType.equalsIgnoreCase("Discount Type") && (int) dueAmount < 0) {
            AddStudent.showToast(AssignNewBatch.this, "Paid amount can't be more than plan amount", "e");
            paidAmountField.setError(getString(com.fenbevex.gocoaching.R.string.toast_paidamt_cant_more_than_plan_amt));
            paidAmountField.requestFocus();
        } else if (discountType.equalsIgnoreCase("Amount") && discountValue.isEmpty()) {
            AddStudent.showToast(AssignNewBatch.this, "Insert Discount", "e");
            discountField.setError(getString(com.fenbevex.gocoaching.R.string.insert_discount));
            discountField.requestFocus();
        } else if (discountType.equalsIgnoreCase("Percent") && discountValue.isEmpty()) {
            AddStudent.showToast(AssignNewBatch.this, "Insert Discount", "e");
            discountField.setError(getString(com.fenbevex.gocoaching.R.string.insert_discount));
            discountField.requestFocus();
        } else if (amountText.isEmpty()) {
            AddStudent.showToast(AssignNewBatch.this, "Enter Amount", "e");
            amountField.setError(getString(com.fenbevex.gocoaching.R.string.toast_insert_amount));
            amountField.requestFocus();
        } else if (!discountValue.isEmpty() && discountType.equalsIgnoreCase("Amount") && Double.parseDouble(discountValue) > Double.parseDouble(amountText)) {
            AddStudent.showToast(AssignNewBatch.this, "Discount can't be more than plan amount", "e");
            discountField.setError(getString(com.fenbevex.gocoaching.R.string.toast_discount_cant_be_more_than_plan_amount));
            discountField.requestFocus();
        } else if (!discountValue.isEmpty() && discountType.equalsIgnoreCase("Percent") && Double.parseDouble(discountValue) > Double.parseDouble("100")) {
            AddStudent.showToast(AssignNewBatch.this, "Discount percentage can't be more than 100", "e");
            discountField.setError(getString(com.fenbevex.gocoaching.R.string.toast_discount_percentage_cant_be_more_than_100));
            discountField.requestFocus();
        } else if (!discountValue.isEmpty() && discountType.equalsIgnoreCase("Discount Type")) {
            AddStudent.showToast(AssignNewBatch.this, "Select Discount Type", "e");
            discountTypeSpinner.requestFocusFromTouch();
            discountTypeSpinner.performClick();
        } else {
            submitEnrollment();
        }
    }


    /**
     * Derives the discount, tax and due amounts from the string fields, using one branch for each
     * discount type. Each branch runs only when amountText is non-empty, and a discount type
     * outside the three known ones changes no amount. Both result views are rewritten every time,
     * even when no amount changed.
     */
    private void calculateAmounts() {
        // "" covers the time before the discount spinner reports its first selection. Both values
        // mean no discount.
        if (discountType.equalsIgnoreCase("Discount Type") || discountType.equalsIgnoreCase("")) {
            if (!amountText.equals("")) {
                planAmount = Double.parseDouble(amountText);
                // The enrollment fee is added before tax, so tax is charged on amount plus
                // enrollment fee.
                totalAmount = Double.parseDouble(amountText) + Double.parseDouble(enrollmentFee);
                // An empty paid amount is treated as "0" and stored that way, so the parse below
                // can't fail on an empty string.
                if (paidAmountText.equals("")) {
                    paidAmountText = "0";
                }
                if (taxPercent == 0.0) {
                    taxAmount = 0.0;
                    dueAmount = totalAmount - Double.parseDouble(paidAmountText);
                } else {
                    // Worked example with amount 1000, no discount, tax 18% and 500 paid: total
                    // 1000, tax 180, due 1000 + 180 - 500 = 680.
                    taxAmount = (totalAmount * taxPercent) / 100.0;
                    dueAmount = totalAmount + taxAmount - Double.parseDouble(paidAmountText);
                }
            }
        } else if (discountType.equalsIgnoreCase("Percent")) {
            if (!amountText.equals("")) {
                // An empty discount value gives a zero discount, so the due amount still updates
                // while only the paid amount has been typed.
                if (amountText.equals("") || discountValue.equals("")) {
                    discountAmount = 0.0;
                } else {
                    // The percentage applies to the plan amount only. Worked example with 1000 at
                    // 10%, tax 18% and 500 paid: discount 100, total 900, tax 162, due 562.
                    discountAmount = (Double.parseDouble(amountText) * Double.parseDouble(discountValue)) / 100.0;
                }
                planAmount = Double.parseDouble(amountText);
                totalAmount = Double.parseDouble(amountText) + Double.parseDouble(enrollmentFee) - discountAmount;
                if (paidAmountText.equals("")) {
                    paidAmountText = "0";
                }
                if (taxPercent == 0.0) {
                    taxAmount = 0.0;
                    dueAmount = totalAmount - Double.parseDouble(paidAmountText);
                } else {
                    taxAmount = (totalAmount * taxPercent) / 100.0;
                    dueAmount = totalAmount + taxAmount - Double.parseDouble(paidAmountText);
                }
            }
        } else if (discountType.equalsIgnoreCase("Amount")) {
            if (!amountText.equals("")) {
                if (amountText.equals("") || discountValue.equals("")) {
                    discountAmount = 0.0;
                } else {
                    // A flat discount is subtracted as typed. 1000 with 150 off gives a total of
                    // 850 before tax.
                    discountAmount = Double.parseDouble(discountValue);
                }
                planAmount = Double.parseDouble(amountText);
                totalAmount = Double.parseDouble(amountText) + Double.parseDouble(enrollmentFee) - discountAmount;
                if (paidAmountText.equals("")) {
                    paidAmountText = "0";
                }
                if (taxPercent == 0.0) {
                    taxAmount = 0.0;
                    dueAmount = totalAmount - Double.parseDouble(paidAmountText);
                } else {
                    taxAmount = (totalAmount * taxPercent) / 100.0;
                    dueAmount = totalAmount + taxAmount - Double.parseDouble(paidAmountText);
                }
            }
        }
        // Both views show truncated whole numbers, while the double fields keep the fractions for
        // the next calculation.
        dueField.setText(String.valueOf((int) dueAmount));
        taxField.setText(String.valueOf((int) taxAmount));
    }

    @Override
    public void onQrRequested(String fullname, String status, String number,
                              String email, BatchItem item) {
        // Called by SubjectListAdapter on each subject toggle. Status "1" means checked, fullname
        // is used as the subject id, and email is parsed as the whole-number fee.
        if (status.equals("1")) {
            subjectTotal += Integer.parseInt(email);
        } else {
            subjectTotal -= Integer.parseInt(email);
        }
        // amountField has no text watcher in this class, so the due amount is recalculated only on
        // the next paid, discount or tax change, or on submit.
        amountField.setText("" + subjectTotal);

        // Keeps "~"-separated lists of the checked subject ids and their fees
        if (status.equals("1")) {
            // The duplicate check guards only the id and fee lists; subjectTotal above has already
            // changed on every call. Example: after checking ids 4 and 7 with fees 500 and 300,
            // the lists are "~4~7" and "~500~300", each with a leading "~". An id is matched
            // whole, so "~12" does not count as id 1.
            if (!AddStudent.hasSubject(selectedSubjectIds, fullname)) {
                selectedSubjectIds = selectedSubjectIds + "~" + fullname;
                subjectFees = subjectFees + "~" + email;
            }
        } else if (AddStudent.hasSubject(selectedSubjectIds, fullname)) {
            String[] lists = AddStudent.withoutSubject(selectedSubjectIds, subjectFees, fullname);
            selectedSubjectIds = lists[0];
            subjectFees = lists[1];
        }
    }

    @Override
    public void onSelect(String percentage, String id) {
        taxAmounts.add(percentage);
        taxIds.add(id);
        recalculateTaxes(taxAmounts, taxIds, "add");
    }

    /**
     * Copies the text of every form view into its string field. calculateAmounts and getParams
     * read only these fields, so this must run first whenever a view may have changed.
     */
    private void readInputFields() {
        startDate = startDateView.getText().toString();
        expiryDate = expiryDateView.getText().toString();
        // The three money values pass through AddStudent.typedAmount, and the remaining values are
        // only trimmed.
        amountText = AddStudent.typedAmount(amountField.getText().toString());
        paidAmountText = AddStudent.typedAmount(paidAmountField.getText().toString());
        discountValue = AddStudent.typedAmount(discountField.getText().toString().trim());
        reminderDate = reminderDateView.getText().toString().trim();
        billDate = billDateView.getText().toString().trim();
        chequeNumber = chequeNoField.getText().toString().trim();
        bankName = chequeBankField.getText().toString().trim();
        chequeDate = chequeDateView.getText().toString().trim();
        cardNumber = cardNoField.getText().toString().trim();
        cardTransactionDetail = cardDetailField.getText().toString().trim();
        onlinePaymentMethod = onlineMethodField.getText().toString().trim();
        transactionDetail = onlineDetailField.getText().toString().trim();
    }

    /**
     * Linear search over batchModels that returns the first index whose id equals batchId, or -1
     * when no row matches.
     */
    public int findBatchIndex(String batchId) {
        for (int i = 0; i < batchModels.size(); i++) {
            if (batchId.equals(batchModels.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Must run after setContentView, because every id comes from the a_assign_new_batch layout.
     * onCreate calls it in that order.
     */
    private void bindViews() {
        headerView = findViewById(R.id.tv_header);
        batchSpinner = findViewById(R.id.sp_batch);
        batchTypeLayout = findViewById(R.id.ll_batch_type);
        batchSubjectList = findViewById(R.id.rv_batch_subject);
        demoRadio = findViewById(R.id.rb_demo);
        demoLayout = findViewById(R.id.ll_batch_demo);
        feeLayout = findViewById(R.id.ll_batch_fee);
        batchTypeGroup = findViewById(R.id.rg_batch_type);
        fullRadio = findViewById(R.id.rb_full);
        subjectOnlyRadio = findViewById(R.id.rb_subject_only);
        amountField = findViewById(R.id.et_uAmount);
        demoFeeField = findViewById(R.id.et_demo_fee);
        startDateView = findViewById(R.id.tv_ustartdate);
        taxField = findViewById(R.id.et_taxAmt);
        billDateView = findViewById(R.id.tv_billdate);
        expiryDateView = findViewById(R.id.tv_uExpiryDate);
        subjectOnlyLayout = findViewById(R.id.ll_subject_only);
        paymentSpinner = findViewById(R.id.sp_upaymentType);
        chequeLayout = findViewById(R.id.llpayment_cheque);
        chequeNoField = findViewById(R.id.et_payChequeno);
        chequeBankField = findViewById(R.id.et_payCBankname);
        chequeDateView = findViewById(R.id.tv_chequeDate);
        cardLayout = findViewById(R.id.llpayment_card);
        cardNoField = findViewById(R.id.et_paycardno);
        cardDetailField = findViewById(R.id.et_paycardTDetail);
        onlineLayout = findViewById(R.id.llpayment_online);
        onlineMethodField = findViewById(R.id.et_paypmethod);
        onlineDetailField = findViewById(R.id.et_payonlineTDetail);
        paidAmountField = findViewById(R.id.et_uPaidAmount);
        discountTypeSpinner = findViewById(R.id.sp_udiscType);
        discountField = findViewById(R.id.et_discountgiven);
        taxList = findViewById(R.id.rv_mtax);
        dueField = findViewById(R.id.et_dueAmt);
        reminderDateView = findViewById(R.id.tv_dueDateReminder);
        submitButton = findViewById(R.id.btn_submit);
    }

    // Rebuilds the total tax percentage and the comma-separated tax id list from the selected taxes
    private void recalculateTaxes(List<String> percentages, List<String> ids, String actionType) {
        // Both totals are reset and then rebuilt from the current lists. "add" and "remove" both
        // add every remaining percentage, and empty lists leave taxPercent at 0.0.
        taxPercent = 0.0;
        taxIdsString = "";
        for (String percentage : percentages) {
            double numericValue = Double.parseDouble(percentage);
            if (actionType.equals("add")) {
                taxPercent += numericValue;
            } else if (actionType.equals("remove")) {
                if (percentages.size() == 0) {
                    taxPercent = 0.0;
                } else {
                    taxPercent += numericValue;
                }
            }
        }
        // The amounts are recalculated after taxPercent is final. calculateAmounts does not read
        // taxIdsString, so rebuilding it afterwards does not affect the figures.
        readInputFields();
        calculateAmounts();
        // Ids are rebuilt comma-terminated in selection order. ["3", "5"] gives "3,5,".
        for (String id : ids) {
            if (actionType.equals("add")) {
                taxIdsString += id + ",";
            } else if (actionType.equals("remove")) {
                if (ids.size() == 0) {
                    taxIdsString = "";
                }
                taxIdsString += id + ",";
            }
        }
    }

    @Override
    public void onDeselect(String percentage, String id) {
        // List.remove(Object) drops the first equal string. With two taxes at "9", unticking
        // either one removes the first "9", which still leaves the right sum, while the id is
        // removed by its own value.
        taxAmounts.remove(percentage);
        taxIds.remove(id);
        recalculateTaxes(taxAmounts, taxIds, "remove");
    }


    /**
     * Created when the activity object is constructed. Every request in this class goes through
     * its get().
     */
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before setContentView, the views are bound after it, and every
        // listener is attached before the two network loads start, so a quick reply finds the form
        // ready.
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this, "");
        setContentView(com.fenbevex.gocoaching.R.layout.a_assign_new_batch);
        getSupportActionBar().setTitle("Assign New Batch");
        bindViews();
        Intent intent = getIntent();
        // The student's name is used only for the header. The id is sent as member_id.
        studentName = intent.getStringExtra("name");
        studentId = intent.getStringExtra("id");
        // The user id and muid from the session preferences are sent with every request.
        SharedPreferences sharedPreferences = getSharedPreferences("appSession", Context.MODE_PRIVATE);
        loggedUserId = sharedPreferences.getString("uid", "");
        muid = sharedPreferences.getString("muid", "");
        sharedPreferences.getString("permission", "");
        // The coaching id is read from the "selectedGym" preferences under "gymId".
        SharedPreferences gymPrefs = getSharedPreferences("selectedGym", Context.MODE_PRIVATE);
        coachingId = gymPrefs.getString("gymId", "");
        headerView.setText("Assign New Batch To " + studentName);
        setupPaymentSpinner();

        // Submit reads, calculates and validates in that order, so the check uses figures that
        // match what is on screen.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readInputFields();
                calculateAmounts();
                validateInputs();

            }
        });

        // All payment-detail sections start hidden until the payment spinner chooses a method.
        chequeLayout.setVisibility(View.GONE);
        cardLayout.setVisibility(View.GONE);
        onlineLayout.setVisibility(View.GONE);

        // This runs before the radio group listener is attached further down, so it changes no
        // layout. It only matches the "F_B" default of planType.
        fullRadio.setChecked(true);

        taxList.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        taxList.setLayoutManager(layoutManager);

        reminderDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each picker is told through "showDialog" which date view it is filling.
                DialogFragment newFragment = new DatePickerFragment();
                Bundle b = new Bundle();
                b.putString("showDialog", "duedate");
                newFragment.setArguments(b);
                newFragment.show(getFragmentManager(), "Date Picker");
            }
        });

        // The bill date defaults to today, in the same yyyy-MM-dd format that getParams uses.
        long date = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = sdf.format(date);
        billDateView.setText(dateString);


        billDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new DatePickerFragment();
                Bundle b = new Bundle();
                b.putString("showDialog", "billdate");
                newFragment.setArguments(b);
                newFragment.show(getFragmentManager(), "Date Picker");
            }
        });

        chequeDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new DatePickerFragment();
                Bundle b = new Bundle();
                b.putString("showDialog", "chqdate");
                newFragment.setArguments(b);
                newFragment.show(getFragmentManager(), "Date Picker");
            }
        });


        Date currentDate = Calendar.getInstance().getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String currDate = formatter.format(currentDate);
        // readInputFields overwrites this with startDateView's text on the first edit or submit.
        startDate = currDate;

        batchSubjectList.setNestedScrollingEnabled(false);
        LinearLayoutManager subjectLayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        batchSubjectList.setLayoutManager(subjectLayoutManager);

        startDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new DatePickerFragment();
                Bundle b = new Bundle();
                b.putString("showDialog", "sday");
                // The start-date picker also receives the selected batch name and the demo day
                // count.
                b.putString("selectedplan", selectedBatchName);
                b.putString("planduo", demoDays);
                newFragment.setArguments(b);
                newFragment.show(getFragmentManager(), "Date Picker");
            }
        });

        discountTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the placeholder disables the discount field but leaves its text in
                // place.
                discountType = discountTypes.get(position);
                if (discountType.equalsIgnoreCase("Discount Type")) {
                    discountField.setEnabled(false);
                } else {
                    discountField.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        discountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every discount keystroke re-reads the form and recalculates the amounts.
                readInputFields();
                calculateAmounts();
            }
        });

        paymentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Method names are matched without regard to case, and each one shows only its own
                // detail section. The placeholder matches none, so the sections keep their
                // previous visibility.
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
                // The cheque date is cleared on every selection. The other detail fields keep
                // their text and are still sent.
                chequeDateView.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        batchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Name and id come from the spinner position. The model lookups below then go by
                // id, each running findBatchIndex again.
                selectedBatchName = batchNames.get(position);
                selectedBatchId = batchIds.get(position);
                if (selectedBatchName.equals("Select Batch")) {
                    batchTypeLayout.setVisibility(View.GONE);
                } else {
                    batchTypeLayout.setVisibility(View.VISIBLE);
                }
                selectedBatchName = batchModels.get(findBatchIndex(selectedBatchId)).getBatchName();
                selectedCourse = batchModels.get(findBatchIndex(selectedBatchId)).getCourseId();
                selectedSubCourse = batchModels.get(findBatchIndex(selectedBatchId)).getSubcourseId();
                batchFee = batchModels.get(findBatchIndex(selectedBatchId)).getBatchFee();
                demoFeeText = batchModels.get(findBatchIndex(selectedBatchId)).getDemoFees();
                String demoFee = batchModels.get(findBatchIndex(selectedBatchId)).getDemoFees();
                demoDays = batchModels.get(findBatchIndex(selectedBatchId)).getDemoDays();
                subjectList = batchModels.get(findBatchIndex(selectedBatchId)).getSubjects();
                // The new batch's subjects start unchecked, so the previous batch's checks go.
                subjectTotal = 0;
                selectedSubjectIds = "";
                subjectFees = "";
                subjectAdapter = new SubjectListAdapter(
                        AssignNewBatch.this,
                        subjectList,
                        AssignNewBatch.this,
                        "addStudent",
                        null,
                        checkedSubjects);
                batchSubjectList.setAdapter(subjectAdapter);

                // The demo radio is offered only when the batch has a demo fee that is neither
                // empty nor "0".
                if (!demoFee.isEmpty() && !demoFee.equals("0")) {
                    demoRadio.setVisibility(View.VISIBLE);
                    demoLayout.setVisibility(View.VISIBLE);
                    feeLayout.setVisibility(View.GONE);
                } else {
                    demoRadio.setVisibility(View.GONE);
                    demoLayout.setVisibility(View.GONE);
                    feeLayout.setVisibility(View.VISIBLE);
                }

                // The current plan type then overrides the layouts chosen above. Full plans hide
                // the demo section even when the batch has a demo fee.
                if (planType.equals("F_B")) {
                    demoLayout.setVisibility(View.GONE);
                    feeLayout.setVisibility(View.VISIBLE);
                    amountField.setText(batchFee);
                    if (selectedBatchName.equalsIgnoreCase("Select Batch")) {
                        // Paid amount stays disabled while the placeholder batch is selected.
                        paidAmountField.setEnabled(false);
                    } else {
                        paidAmountField.setEnabled(true);
                    }
                } else if (planType.equals("D")) {
                    // Demo plans keep amountField unchanged here and only show the demo fee.
                    demoFeeField.setText(demoFeeText);
                    demoLayout.setVisibility(View.VISIBLE);
                    feeLayout.setVisibility(View.GONE);
                } else {
                    demoLayout.setVisibility(View.GONE);
                    feeLayout.setVisibility(View.VISIBLE);
                    // Subject-only plans also start from the whole batch fee, until a subject
                    // toggle writes subjectTotal into amountField.
                    amountField.setText(batchFee);
                    if (selectedBatchName.equalsIgnoreCase("Select Batch")) {
                        paidAmountField.setEnabled(false);
                    } else {
                        paidAmountField.setEnabled(true);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        paidAmountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every paid-amount keystroke re-reads the form and recalculates the due amount.
                readInputFields();
                calculateAmounts();
            }
        });

        batchTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Changing the plan type rewrites amountField. Full and subject-only plans use the
                // batch fee, and demo plans use the demo fee, so later calculations charge the
                // demo fee.
                if (fullRadio.isChecked()) {
                    planType = "F_B";
                    feeLayout.setVisibility(View.VISIBLE);
                    demoLayout.setVisibility(View.GONE);
                    subjectOnlyLayout.setVisibility(View.GONE);
                    amountField.setText(batchFee);
                    demoFeeField.setText("0");
                } else if (subjectOnlyRadio.isChecked()) {
                    planType = "S_O";
                    feeLayout.setVisibility(View.VISIBLE);
                    demoLayout.setVisibility(View.GONE);
                    subjectOnlyLayout.setVisibility(View.VISIBLE);
                    demoLayout.setVisibility(View.GONE);
                    amountField.setText(batchFee);
                    demoFeeField.setText("0");
                } else if (demoRadio.isChecked()) {
                    planType = "D";
                    demoLayout.setVisibility(View.VISIBLE);
                    feeLayout.setVisibility(View.GONE);
                    subjectOnlyLayout.setVisibility(View.GONE);
                    amountField.setText(demoFeeText);
                    demoFeeField.setText(demoFeeText);
                }
            }
        });
        // The two loads run asynchronously. The batch spinner is filled only when the batch
        // request finishes, whether it succeeds or fails.
        loadTaxes();
        setupDiscountSpinner();
        loadBatches();


    }

    /**
     * Position 0 is the placeholder that validateInputs compares against, so its text and that
     * comparison must stay identical.
     */
    private void setupPaymentSpinner() {
        paymentMethods = new ArrayList<String>();
        paymentMethods.add("Select Your Payment Method");
        paymentMethods.add("Cash");
        paymentMethods.add("Cheque");
        paymentMethods.add("Card Payment");
        paymentMethods.add("Online Payment");
        paymentAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.spinner_item, paymentMethods);
        paymentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paymentSpinner.setAdapter(paymentAdapter);
    }

    /**
     * Fetches the taxes for this muid and coaching id. Each row becomes a TaxItem, and a row with
     * a missing key is still added with whatever was set before the exception.
     */
    private void loadTaxes() {
        taxes = new ArrayList<>();
        Map<String, String> params = new HashMap<String, String>();
        params.put("muid", muid);
        params.put("coaching_id", coachingId);
        JsonArrayRequest jAryRequest = new JsonArrayRequest("https://www.app-backend.example/api_v1/view_tax.php",
                new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                for (int i = 0; i < response.length(); i++) {
                    TaxItem taxItem = new TaxItem();
                    try {
                        JSONObject respObj = response.getJSONObject(i);
                        taxItem.setId(respObj.getString("id"));
                        taxItem.setTax(respObj.getString("tax"));
                        taxItem.setPercentage(respObj.getString("percentage"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    taxes.add(taxItem);
                }
                // Runs with the current selections, which are empty at startup, so the tax and due
                // views get their first values. The error path does the same.
                recalculateTaxes(taxAmounts, taxIds, "add");
                // The adapter receives taxIds so it can see which taxes are already selected.
                taxAdapter = new TaxListAdapter(AssignNewBatch.this, taxes, "addmember", AssignNewBatch.this, taxIds);
                taxList.setAdapter(taxAdapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                recalculateTaxes(taxAmounts, taxIds, "add");
            }
        }, params);
        requestQueue.get().add(jAryRequest);
    }

    /**
     * Fetches the batch list. The "Select Batch" placeholder is added first so that spinner
     * position 0 lines up with index 0 of batchNames and batchIds.
     */
    private void loadBatches() {
        batchNames = new ArrayList<String>();
        batchIds = new ArrayList<String>();
        batchModels = new ArrayList<InvoiceDetail>();
        Map<String, String> params = new HashMap<String, String>();
        params.put("muid", muid);
        params.put("coaching_id", coachingId);
        params.put("type", "view");
        JsonArrayRequest jAryRequest = new JsonArrayRequest("https://www.app-backend.example/api_v1/batch.php",
                new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                batchNames.add("Select Batch");
                batchIds.add("");
                // The placeholder row's subject list is the current subjectList with one empty
                // BillItem appended.
                subjectList.add(new BillItem("", "", "", ""));
                batchModels.add(new InvoiceDetail("", "", "", "", "",
                        "", "", subjectList));
                for (int i = 0; i < response.length(); i++) {
                    JSONObject respObj = null;
                    try {
                        respObj = response.getJSONObject(i);
                        InvoiceDetail batchModel = new InvoiceDetail();
                        // Each batch row is read from the keys id, batch_name, course_id,
                        // subcourse_id, batch_fee, demo_fees and demo_days, and its subjects come
                        // from the "subDet" array.
                        batchModel.setTitle(respObj.getString("id"));
                        batchModel.setCode(respObj.getString("batch_name"));
                        batchModel.setDate(respObj.getString("course_id"));
                        batchModel.setTime(respObj.getString("subcourse_id"));
                        batchModel.setLocation(respObj.getString("batch_fee"));
                        batchModel.setDescription(respObj.getString("demo_fees"));
                        batchModel.setStatus(respObj.getString("demo_days"));
                        batchNames.add(respObj.getString("batch_name"));
                        batchIds.add(respObj.getString("id"));
                        subjectList = new ArrayList<BillItem>();
                        JSONArray subArray = respObj.getJSONArray("subDet");
                        for (int j = 0; j < subArray.length(); j++) {
                            JSONObject subObject = subArray.getJSONObject(j);
                            try {
                                // A subject entry with a missing key is skipped on its own, and
                                // the rest of its batch is kept.
                                subjectList.add(new BillItem(subObject.getString("id"),
                                        subObject.getString("subj_name"),
                                        subObject.getString("subj_duration"),
                                        subObject.getString("subj_fee")));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        batchModel.setItems(subjectList);
                        batchModels.add(batchModel);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The adapter is attached only after all rows are parsed, and the spinner is then
                // enabled.
                batchAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.spinner_item, batchNames);
                batchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                batchSpinner.setAdapter(batchAdapter);
                batchSpinner.setEnabled(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // When the request fails, only the placeholder is loaded, so no real batch can be
                // selected.
                batchNames.add("Select Batch");
                batchIds.add("");
                subjectList.add(new BillItem("", "", "", ""));
                batchModels.add(new InvoiceDetail("", "", "", "", "",
                        "", "", subjectList));
                batchAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.spinner_item, batchNames);
                batchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                batchSpinner.setAdapter(batchAdapter);
                batchSpinner.setEnabled(true);
            }
        }, params);
        requestQueue.get().add(jAryRequest);
    }

    /**
     * "Discount Type" is the placeholder text that calculateAmounts, validateInputs and getParams
     * all compare against. Renaming any item here means changing those comparisons too.
     */
    private void setupDiscountSpinner() {
        discountTypes = new ArrayList<String>();
        discountTypes.add("Discount Type");
        discountTypes.add("Percent");
        discountTypes.add("Amount");
        discountAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.spinner_item, discountTypes);
        discountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        discountTypeSpinner.setAdapter(discountAdapter);
    }


}
