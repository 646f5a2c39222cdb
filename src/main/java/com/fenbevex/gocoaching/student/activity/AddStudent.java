/*
 * Activity that registers a student, either blank or prefilled from an enquiry, or edits an
 * existing student, and posts the form to the server. onCreate reads the session and centre ids
 * from preferences, binds the views and picks a mode from the intent extras. In "update" mode
 * populateForm fills the form from MemberData and later loadMemberLedger adds the payment data. In
 * "add" mode loadNextMemberId supplies the id, and the batch, discount, payment and tax lists are
 * loaded. Text, spinner and adapter callbacks keep shared fields in step with the views;
 * readFormFields must run before calculateAmounts derives any total. Submitting runs
 * readFormFields, calculateAmounts and validateAndSave, which sends through addMember for VIP
 * students or addMemberWithBill for the rest.
 */
package com.fenbevex.gocoaching.student.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.RequestCreator;

import com.google.android.material.snackbar.Snackbar;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.batch.activity.AddBatch;
import com.fenbevex.gocoaching.batchlist.BatchItem;
import com.fenbevex.gocoaching.batchlist.BillItem;
import com.fenbevex.gocoaching.batchlist.SubjectListAdapter;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;
import com.fenbevex.gocoaching.enquiry.model.HistoryDetail;
import com.fenbevex.gocoaching.helper.CircleTransform;
import com.fenbevex.gocoaching.helper.CustomSearchableSpinner;
import com.fenbevex.gocoaching.helper.DatePickerFragment;
import com.fenbevex.gocoaching.helper.ImagePicker;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.helper.ScreenRequestQueue;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.invoice.InvoiceDetail;
import com.fenbevex.gocoaching.invoice.MemberData;
import com.fenbevex.gocoaching.tax.adapter.TaxItem;
import com.fenbevex.gocoaching.tax.adapter.TaxListAdapter;
import com.fenbevex.gocoaching.toast.CustomToast;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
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
import com.squareup.picasso.Picasso;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;

/**
 * Serves as the callback target for both list adapters: TaxListAdapter reports tax checks through
 * onSelect and onDeselect, and SubjectListAdapter reports subject checks through onQrRequested.
 * Form state lives in fields shared by network callbacks, view listeners and helpers, so a change
 * to one field's format, such as the "~" subject lists or the tax id string, must be matched
 * everywhere that field is read or sent.
 */
public class AddStudent extends AppCompatActivity implements TaxListAdapter.TaxSelectListener, SubjectListAdapter.SubjectCheckListener  {
    LinearLayout rootLayout;
    CheckBox paymentDetailCheck, otherDetailsCheck;
    ImageView userImage, addImageButton, cancelImage, doc1Image, doc2Image, doc3Image, deleteDoc1, deleteDoc2, deleteDoc3, uploadDoc1, doc2UploadView, uploadDoc3, otherArrow, planArrow;
    EditText nameView, addressView, homePhoneView, cellPhoneView, emailView, userIdView, enrollFeeView, chequeNoView, bankNameView, cardNoView, cardDetailView, paymentMethodView, onlineDetailView, paidAmountView, discountView, taxAmtView, dueAmtView, uniqueIdView, companyView, companyGstView;
    TextView anniversaryView, chequeDateView, dobView, dueDateView, billDateView, demoFeeView, checkingView,amountView, startDateView, expiryDateView;
    Spinner discountTypeSpinner, paymentTypeSpinner;
    RadioGroup genderGroup, batchTypeGroup;
    RadioButton maleRadio, femaleRadio, fullRadio, subjectOnlyRadio, demoRadio;
    LinearLayout chequeLayout, cardLayout, onlineLayout, demoBatchLayout, batchFeeLayout, otherLayout,subjectOnlyLayout, vipLayout, batchTypeLayout, paymentDetailLayout;
    CheckBox vipCheck;
    Button submitButton;
    CustomSearchableSpinner batchSpinner;
    ProgressDialog progressDialog;
    MemberData memberData;
    HistoryDetail enquiryData;
    ImagePicker imagePicker;
    /**
     * These strings mirror the form views and are refreshed by readFormFields before each
     * calculation and submit. paidAmount and enrollmentFee start at "0" so calculateAmounts can
     * parse them before anything is typed, and enrollmentFee keeps its last value when the field
     * is cleared.
     */
    String userId = "", memberName = "", memberAddress = "", homePhone = "", cellPhone = "", email = "", anniversary = "", planAmount = "", paidAmount = "0", chequeNo = "", bankName = "", dob = "", enrollmentFee = "0";
    String chequeDate = "", cardNo = "", cardDetail = "", onlinePaymentMethod = "", transactionDetail = "", dueReminderDate = "", billDate = "", discountValue = "", age = "";
    /**
     * mode is "add" or "update", set only in onCreate from the intent extras, and many branches
     * test it. discountType and paymentMethod hold the text of the chosen spinner entry, so the
     * placeholders "Discount Type" and "Select Your Payment Method" mean no choice. receiptNo is
     * filled in update mode and keys the ledger request.
     */
    String uniqueId = "", companyName = "", companyGst = "", muid = "", logBy = "", coachingId = "", discountType = "", selectedBatchId = "", paymentMethod = "", gender = "", mode = "",receiptNo="";
    /**
     * taxPercent is the sum of the checked tax percentages, rebuilt by updateTaxTotals; taxAmount
     * and discountAmount are money amounts derived by calculateAmounts, not percentages.
     */
    double taxPercent = 0.00, taxAmount = 0.00, discountAmount = 0.00;
    RecyclerView taxRecycler, subjectRecycler;
    TaxListAdapter taxAdapter;
    SubjectListAdapter subjectAdapter;
    /**
     * Each selected tax id followed by a comma, e.g. "3,5,"; addMemberWithBill prefixes "{,"
     * before sending it.
     */
    String taxIdsCsv = "";
    /**
     * Ids parsed by setupTaxes from a stored record; each call appends and nothing clears the
     * list.
     */
    List<String> taxIds = new ArrayList<>();
    /**
     * The two lists are kept parallel only by being added to together; onDeselect removes the
     * first equal string from each.
     */
    private List<String> selectedTaxAmounts = new ArrayList<>(), selectedTaxIds = new ArrayList<>();
    /**
     * vipStatus is "yes" or "no" and decides both which checks validateAndSave applies and which
     * request it sends. startDate is set to today in onCreate and re-read from its view by every
     * readFormFields.
     */
    String vipStatus = "no",startDate = "",expiryDate ="";
    /**
     * amount is the parsed plan amount, subtotal adds the enrollment fee and subtracts any
     * discount, and dueAmount adds tax and subtracts the paid amount; amount, taxAmount, dueAmount
     * and discountAmount are sent truncated to whole numbers.
     */
    double amount = 0.00, subtotal = 0.00, dueAmount = 0.00;
    /**
     * batchNames with batchIds, and courseNames with courseIds, are parallel lists indexed by
     * spinner position, each rebuilt per load with any placeholder at index 0 holding the id "".
     * The batch placeholder is added only when loadBatches gets an empty id or its request fails.
     */
    ArrayList<String> discountTypes, paymentMethods, batchNames, batchIds,courseIds,courseNames;
    /**
     * nextMemberId comes from the next-id reply and is sent as "member_id", while the id shown and
     * edited in userIdView is sent as "mem_id"; they are separate values.
     */
    String selectedBatchName = "", batchDate, nextMemberId = "";
    ArrayAdapter<String> discountAdapter,courseAdapter, paymentAdapter, batchAdapter;
    private Bitmap userBitmap, doc1Bitmap, doc2Bitmap, doc3Bitmap;
    /**
     * Lets update mode keep the amount loaded from the ledger on the first batch selection:
     * loadMemberLedger clears it, the batch listener sets it, and only selections after that
     * overwrite the amount with the batch fee.
     */
    boolean feeApplied = false;
    String photoData = "", doc1Data = "", doc2Data = "", doc3Data = "";
    /**
     * Each flag is 1 from the moment its picker opens until its remove button sets it back to 0.
     * Pictures loaded in update mode keep their flag at 0, so readFormFields never re-encodes them
     * and they are not sent back unless the user picks new ones.
     */
    int photoSelected = 0, doc1Selected = 0, doc2Selected = 0, doc3Selected = 0;
    String batchTime;
    /**
     * batchLocation, batchDescription and batchStatus hold the chosen batch's fee, demo fee and
     * demo days, read from the InvoiceDetail location, description and status slots that
     * loadBatches fills. feeType is "F_B", "S_O" or "D" and follows the batch type radio group.
     */
    String batchLocation = "", batchDescription = "", batchStatus = "",feeType = "F_B";
    List<TaxItem> taxItems;
    /**
     * subjectItems is replaced per batch inside loadBatches and again on each batch selection, so
     * it holds the subjects of whichever batch was handled last. batchDetails runs parallel to
     * batchNames and is searched by id through findBatchIndex.
     */
    List<BillItem> subjectItems = new ArrayList<>();
    List<InvoiceDetail> batchDetails;
    /**
     * Lists in which every entry starts with "~", e.g. ids "~4~7" with fees "~500~300"; entry n of
     * one belongs to entry n of the other. onQrRequested builds them, addMemberWithBill sends them
     * as "subj_id" and "subtotal", and a batch change in add mode empties them.
     */
    String selectedSubjectIds = "",subjectAmounts = "";
    /**
     * Ids split from a stored record and handed to the subject adapter; setupSubjects appends to
     * it and nothing clears it.
     */
    List<String> selectedSubjects = new ArrayList<>();
    /**
     * Running sum of checked subject fees, shown in the amount field: onQrRequested adds or
     * subtracts each fee, a batch change in add mode resets it to 0, and the ledger seeds it in
     * update mode.
     */
    int paidTotal = 0;
    /**
     * Set by the sub-course dialog's course spinner and read by addSubCourse; "" means the
     * placeholder is chosen.
     */
    String selectedCourseId = "";

    /**
     * Registers a VIP student: every fee, plan, payment and tax key is sent blank and "vip" is
     * "VIP", so only personal and company details and any images go to the server. validateAndSave
     * calls it once the personal checks pass. Success shows the server message, opens the student
     * list and closes this screen; a rejected reply shows the message in an alert instead.
     */
    private void addMember() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.please_wait));
        progressDialog.show();
        Request<String> request = new StringRequest(Request.Method.POST, "https://www.tutor-portal.example/" + "api_v1/add_member.php".replaceAll(" ", "%20"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                JsonHolder jsonHolder = new JsonHolder(response);
                JSONObject jsonObject = jsonHolder.parseJson();
                try {
                    // Success is only the string "false" under "error"; a missing "error" or "msg"
                    // key throws JSONException and ends in the generic error toast.
                    if (jsonObject.getString("error").equals("false")) {
                        String msg = jsonObject.getString("msg");
                        showToast(AddStudent.this, msg, "s");
                        Intent intent = new Intent(getBaseContext(), StudentManagment.class);
                        startActivity(intent);
                        finish();
                    } else {
                        String msg = jsonObject.getString("msg");
                        hideKeyboard();
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(AddStudent.this);
                        alertDialog.setCancelable(false);
                        alertDialog.setMessage(msg);
                        // The handler is empty because an AlertDialog button closes the dialog by
                        // itself; the form stays as it was for correction.
                        alertDialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alertDialog.create().show();
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    showToast(AddStudent.this, getString(R.string.toast_something_wrong), "e");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error or timeout closes the progress dialog and shows the generic
                // toast; the form keeps its input for another try.
                progressDialog.dismiss();
                showToast(AddStudent.this, getString(R.string.toast_something_wrong), "e");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // getParams runs when Volley builds the request body, so these values are whatever
                // readFormFields last stored. "forgin_key" is read straight from userIdView rather
                // than from the userId field.
                params.put("date", billDate);
                params.put("mem_id", userId);
                params.put("member_id", nextMemberId);
                params.put("member_name", memberName);
                params.put("member_address", memberAddress);
                params.put("age", age);
                params.put("dob", dob);
                params.put("gender", gender);
                params.put("vip", "VIP");
                params.put("plan_type", "");
                params.put("subj_id", "");
                params.put("cell_phone", cellPhone);
                params.put("home_phone", homePhone);
                params.put("gmail", email);
                params.put("marriage_anniversary", anniversary);
                params.put("cheque_no", "");
                params.put("bank_name", "");
                params.put("cheque_date", "");
                params.put("card_no", "");
                params.put("card_transaction_detail", "");
                params.put("online_payment_method", "");
                params.put("transaction_detail", "");
                params.put("plan_id", "");
                params.put("start_date", "");
                params.put("expiry_date", "");
                params.put("payment_method", "");
                params.put("surcharge", "");
                params.put("surcharge_persent", "");
                params.put("type", "");
                params.put("details", "");
                params.put("forgin_key", userIdView.getText().toString().trim());
                params.put("reminder_date", "");
                params.put("tax_id", "");
                params.put("uid", uniqueId);
                params.put("company_name", companyName);
                params.put("comp_gst", companyGst);
                params.put("enrollment_fee", "");
                params.put("paid_amount", "");
                params.put("amount", "");
                params.put("subtotal", "");
                params.put("tax_amount", "");
                params.put("due_amount", "");
                params.put("muid", muid);
                params.put("log_by", logBy);
                params.put("coaching_id", coachingId);
                // An image key is sent only for a non-empty string. A removed picture leaves the
                // string as "blank", which is non-empty, so the key still goes with that text; a
                // slot never picked stays "" and its key is left out.
                if (!photoData.isEmpty()) {
                    params.put("image", photoData);
                }
                if (!doc1Data.isEmpty()) {
                    params.put("id1", doc1Data);
                }
                if (!doc2Data.isEmpty()) {
                    params.put("id2", doc2Data);
                }
                if (!doc3Data.isEmpty()) {
                    params.put("id3", doc3Data);
                }
                params.put("discount_type", "");
                params.put("discount", "");
                params.put("discount_amount", "");

                return params;
            }
        };
        // retry rethrows at once, so Volley makes no second attempt and the first timeout or
        // network error reaches the error listener. Each attempt may wait 50000 ms, that is 50
        // seconds. The same policy is attached to every request in this class except
        // loadCourseSpinner's, which waits 500000 ms.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

        });
        // Every request here goes through the requestQueue field declared lower down, which is
        // built when the activity object is created.
        requestQueue.get().add(request);
    }

    /**
     * A field's text as an amount. A lone "." (a decimal typed point first) cannot be parsed, so
     * it reads as an empty field.
     */
    static String typedAmount(String text) {
        return text.equals(".") ? "" : text;
    }

    /** Whether the "~"-prefixed id list holds this whole id, so "~12" does not count as id 1. */
    static boolean hasSubject(String ids, String id) {
        return (ids + "~").contains("~" + id + "~");
    }

    /**
     * The "~"-prefixed id and fee lists without one listed subject: "~4~7" and "~500~300" without
     * 4 give "~7" and "~300". The id and its fee share a position, so only that fee goes, even
     * when another subject has the same fee; a fee list too short to hold it stays as it is.
     */
    static String[] withoutSubject(String ids, String fees, String id) {
        // Splitting with limit -1 keeps empty strings, so "~4~7" gives "", "4", "7" and "~500~300"
        // gives "", "500", "300"; the leading empty entries line up, keeping each id at its fee's
        // index, and joining with "~" restores the leading "~".
        List<String> idList = new ArrayList<>(Arrays.asList(ids.split("~", -1)));
        List<String> feeList = new ArrayList<>(Arrays.asList(fees.split("~", -1)));
        // onQrRequested calls this only after hasSubject has found the id, so index is never -1
        // there.
        int index = idList.indexOf(id);
        idList.remove(index);
        if (index < feeList.size()) {
            feeList.remove(index);
        }
        return new String[]{TextUtils.join("~", idList), TextUtils.join("~", feeList)};
    }

    /**
     * Maps a one-letter kind to the last CustomToast argument: "i" gives 0, "s" gives 1, "w" gives
     * 2, and any other string, including the "e" used throughout this class, gives 3.
     */
    public static void showToast(Context context, String msg, String error) {
        switch (error) {
            case "i":
                CustomToast.makeText(context, msg, CustomToast.defaultType, 0).show();
                break;
            case "s":
                CustomToast.makeText(context, msg, CustomToast.defaultType, 1).show();
                break;
            case "w":
                CustomToast.makeText(context, msg, CustomToast.defaultType, 2).show();
                break;
            default:
                CustomToast.makeText(context, msg, CustomToast.defaultType, 3).show();
                break;
        }
    }

    /**
     * Registers a fee-paying student together with the first bill. validateAndSave reaches it when
     * vipStatus is "no", right after calculateAmounts has set amount, discountAmount, taxAmount
     * and dueAmount from the current fields. On success the reply's invoice data is saved for
     * StudentInvoice, which opens in place of this screen; a rejected reply keeps the form open
     * behind an alert with the server message.
     */
    private void addMemberWithBill() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.please_wait));
        progressDialog.show();
        Request<String> request = new StringRequest(Request.Method.POST, "https://www.tutor-portal.example/" + "api_v1/add_member.php".replaceAll(" ", "%20"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                JsonHolder jsonHolder = new JsonHolder(response);
                JSONObject jsonObject = jsonHolder.parseJson();
                try {
                    if (jsonObject.getString("error").equals("false")) {
                        // The invoice fields from the reply are copied into the "mbill"
                        // preferences under "m_" keys before StudentInvoice starts. getString
                        // throws if any key is missing. In that case apply() is not reached,
                        // nothing is saved and this screen stays open with an error toast.
                        SharedPreferences.Editor invoiceprefs = getSharedPreferences("mbill", MODE_PRIVATE).edit();
                        invoiceprefs.putString("m_addmember", "yes");
                        invoiceprefs.putString("m_invoice_no", jsonObject.getString("invoice_no"));
                        invoiceprefs.putString("m_member_name", jsonObject.getString("member_name"));
                        invoiceprefs.putString("m_member_address", jsonObject.getString("member_address"));
                        invoiceprefs.putString("m_cell_phone", jsonObject.getString("cell_phone"));
                        invoiceprefs.putString("m_gmail", jsonObject.getString("gmail"));
                        invoiceprefs.putString("m_date", jsonObject.getString("date"));
                        invoiceprefs.putString("m_member_id", jsonObject.getString("mem_id"));
                        invoiceprefs.putString("m_program_name", jsonObject.getString("program_name"));
                        invoiceprefs.putString("m_start_date", jsonObject.getString("start_date"));
                        invoiceprefs.putString("m_expiry_date", jsonObject.getString("expiry_date"));
                        invoiceprefs.putString("m_surcharge", jsonObject.getString("surcharge"));
                        invoiceprefs.putString("m_enrollment_fee", jsonObject.getString("enrollment_fee"));
                        invoiceprefs.putString("m_discount_amount", jsonObject.getString("discount_amount"));
                        invoiceprefs.putString("m_taxable_amount", jsonObject.getString("taxable_amount"));
                        invoiceprefs.putString("m_tax_amount", jsonObject.getString("tax_amount"));
                        invoiceprefs.putString("m_final_amount_debit", jsonObject.getString("final_amount_debit"));
                        invoiceprefs.putString("m_final_amount_credit", jsonObject.getString("final_amount_credit"));
                        invoiceprefs.putString("m_due_amount", jsonObject.getString("due_amount"));
                        invoiceprefs.putString("m_course", jsonObject.getString("course"));
                        invoiceprefs.putString("m_sub_course", jsonObject.getString("sub_course"));
                        invoiceprefs.putString("m_comp_name", jsonObject.getString("comp_name"));
                        invoiceprefs.putString("m_comp_gst", jsonObject.getString("comp_gst"));
                        invoiceprefs.putString("m_org_name", jsonObject.getString("org_name"));
                        invoiceprefs.putString("m_org_logo", jsonObject.getString("org_logo"));
                        invoiceprefs.putString("m_gst_no", jsonObject.getString("gst_no"));
                        invoiceprefs.putString("m_address", jsonObject.getString("address"));
                        invoiceprefs.putString("m_address2", jsonObject.getString("address2"));
                        invoiceprefs.putString("m_city", jsonObject.getString("city"));
                        invoiceprefs.putString("m_state", jsonObject.getString("state"));
                        invoiceprefs.putString("m_email", jsonObject.getString("email"));
                        invoiceprefs.putString("m_phone", jsonObject.getString("phone"));
                        invoiceprefs.putString("m_website", jsonObject.getString("website"));
                        invoiceprefs.putString("m_amount", jsonObject.getString("amount"));
                        invoiceprefs.putString("m_tax_id", jsonObject.getString("tax_id"));
                        invoiceprefs.apply();
                        // The message is read after apply(), so a reply lacking only "msg" still
                        // saves the invoice data but ends in the error toast without opening the
                        // invoice.
                        String msg = jsonObject.getString("msg");
                        showToast(AddStudent.this, msg, "s");
                        Intent intent = new Intent(getBaseContext(), StudentInvoice.class);
                        startActivity(intent);
                        finish();
                    } else {
                        String msg = jsonObject.getString("msg");
                        hideKeyboard();
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(AddStudent.this);
                        alertDialog.setCancelable(false);
                        alertDialog.setMessage(msg);
                        alertDialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alertDialog.create().show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(AddStudent.this, getString(R.string.toast_something_wrong), "e");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                showToast(AddStudent.this, getString(R.string.toast_something_wrong), "e");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("date", billDate);
                params.put("mem_id", userId);
                params.put("member_id", nextMemberId);
                params.put("member_name", memberName);
                params.put("member_address", memberAddress);
                params.put("age", age);
                params.put("dob", dob);
                params.put("gender", gender);
                params.put("vip", "");
                // feeType goes out as the plan type: "F_B", "S_O" or "D".
                params.put("plan_type", feeType);
                params.put("subj_id", selectedSubjectIds);
                params.put("cell_phone", cellPhone);
                params.put("home_phone", homePhone);
                params.put("gmail", email);
                params.put("marriage_anniversary", anniversary);

                params.put("cheque_no", chequeNo);
                params.put("bank_name", bankName);
                params.put("cheque_date", chequeDate);

                params.put("card_no", cardNo);
                params.put("card_transaction_detail", cardDetail);

                params.put("online_payment_method", onlinePaymentMethod);
                params.put("transaction_detail", transactionDetail);
                params.put("plan_id", selectedBatchId);
                // An empty start date is replaced with today in yyyy-MM-dd form and stored back
                // into startDate. onCreate also sets today, but readFormFields overwrites
                // startDate with the start date view's text, which may be empty.
                if(startDate.equals("")) {
                    Date date = Calendar.getInstance().getTime();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String strDate = sdf.format(date);
                    startDate = strDate;
                }
                params.put("start_date", startDate);
                params.put("expiry_date", expiryDate);

                params.put("payment_method", paymentMethod);
                params.put("surcharge", "");
                params.put("surcharge_persent", "");
                params.put("type", "Credit");
                params.put("details", "");
                params.put("forgin_key", userIdView.getText().toString().trim());
                params.put("reminder_date", dueReminderDate);
                // The tax ids go out with a "{," prefix: ids 3 and 5 give "{,3,5,", and no taxes
                // give just "{,". setupTaxes strips the prefix when a record is read back, and
                // split drops the trailing comma's empty entry.
                params.put("tax_id", "{,"+taxIdsCsv);
                params.put("uid", uniqueId);
                params.put("company_name", companyName);
                params.put("comp_gst", companyGst);
                if (!photoData.isEmpty()) {
                    params.put("image", photoData);
                }
                if (!doc1Data.isEmpty()) {
                    params.put("id1", doc1Data);
                }
                if (!doc2Data.isEmpty()) {
                    params.put("id2", doc2Data);
                }
                if (!doc3Data.isEmpty()) {
                    params.put("id3", doc3Data);
                }
                params.put("enrollment_fee", enrollmentFee);
                params.put("paid_amount", paidAmount);
                // The placeholder type sends all three discount keys blank. Any other type goes
                // lowercase, "Percent" becoming "percent", with the typed value and the computed
                // amount; loadMemberLedger capitalises it again when a record loads.
                if(discountType.equalsIgnoreCase("Discount Type")) {
                    params.put("discount_type", "");
                    params.put("discount", "");
                    params.put("discount_amount", "");
                }else {
                    params.put("discount_type", discountType.toLowerCase());
                    params.put("discount", discountValue);
                    params.put("discount_amount", String.valueOf((int) discountAmount));
                }
                // The int cast drops the fraction, so a tax of 197.6 is sent as "197". "subtotal"
                // carries the "~" list of subject fees, not the subtotal field.
                params.put("amount", String.valueOf((int) amount));
                params.put("subtotal", subjectAmounts);
                params.put("tax_amount", String.valueOf((int) taxAmount));
                params.put("due_amount", String.valueOf((int) dueAmount));
                params.put("muid", muid);
                params.put("log_by", logBy);
                params.put("coaching_id", coachingId);

                return params;
            }
        };
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

        });
        requestQueue.get().add(request);
    }

    /**
     * Asks the server for the next member id and the default enrollment fee for this coaching id
     * and fills both fields. onCreate calls it in add mode, and the retry action calls it again.
     * Setting userIdView's text fires that field's watcher once onCreate has attached it, so the
     * new id is checked for availability.
     */
    private void loadNextMemberId() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();
        Request<String> request = new StringRequest(Request.Method.POST, "https://www.tutor-portal.example/api_v1/next_mem_id.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JsonHolder jsonHolder = new JsonHolder(response);
                        JSONObject jsonObject = jsonHolder.parseJson();
                        String msg;
                        try {
                            if (jsonObject.getString("error").equals("false")) {
                                nextMemberId = jsonObject.getString("next_mem_id");
                                userIdView.setText(jsonObject.getString("new_memberid"));

                            // The server may send the string "null" for no enrollment fee; "0" is
                            // shown instead so readFormFields reads a number.
                            if (!jsonObject.getString("enrollment").equals("null"))
                                enrollFeeView.setText(jsonObject.getString("enrollment"));
                            else
                                enrollFeeView.setText("0");

                            userIdView.setSelection(userIdView.getText().length()); // Move cursor to end
                            } else {
                                msg = jsonObject.getString("msg");
                                Snackbar.make(rootLayout, msg, Snackbar.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();

                // The indefinite snackbar stays until its retry action is tapped; retry reloads
                // the id, the batches and the taxes, and setupTaxes appends again to taxIds each
                // time.
                final Snackbar snackBar = Snackbar.make(rootLayout, R.string.toast_something_wrong, Snackbar.LENGTH_INDEFINITE);
                snackBar.setAction(R.string.btn_retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackBar.dismiss();
                        loadNextMemberId();
                        loadBatches("");
                        setupTaxes("");

                    }
                });
                snackBar.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The request needs only the session and coaching ids.
                final Map<String, String> params = new HashMap<>();
                params.put("muid", muid);
                params.put("coaching_id", coachingId);
                return params;
            }
        };
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }
        });
        requestQueue.get().add(request);
    }
    /**
     * Posts a new course name. It shows no progress dialog of its own and dismisses whichever one
     * progressDialog currently holds. On success the screen restarts itself with the same intent
     * and no transition animation, so every list is fetched afresh and includes the new course;
     * any unsaved form input is lost with the old instance.
     */
    private void addCourse(final String course) {
        Request<String> request = new StringRequest(Request.Method.POST, "https://www.tutor-portal.example/api_v1/course.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JsonHolder jsonHolder = new JsonHolder(response);
                        JSONObject jsonObject = jsonHolder.parseJson();
                        try {
                            if (jsonObject.getString("error").equals("false")) {
                                finish();
                                overridePendingTransition(0, 0);
                                startActivity(getIntent());
                                overridePendingTransition(0, 0);
                            } else {
                                String msg = jsonObject.getString("msg");
                                showToast(AddStudent.this, msg, "e");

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
                showToast(AddStudent.this, getString(R.string.toast_something_wrong), "e");
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "add");
                params.put("course", course);
                params.put("muid", muid);
                params.put("log_by", logBy);
                params.put("coaching_id", coachingId);

                return params;
            }
        };
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }
        });
        requestQueue.get().add(request);
    }
    /**
     * Bottom-anchored, full-width dialog asking for a course name. An empty name is refused with a
     * toast; otherwise addCourse sends it. setCancelable(false) means neither back nor an outside
     * tap closes it, and nothing here dismisses it; on success the restart finishes this screen.
     */
    private void showAddCourseDialog() {
        View v = View.inflate(AddStudent.this, R.layout.pop_add_course, null);
        final Dialog dialog = new Dialog(AddStudent.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(v);
        final EditText courseName = dialog.findViewById(R.id.et_tName);
        Button submit = dialog.findViewById(R.id.btn_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (courseName.getText().toString().isEmpty()) {
                    showToast(AddStudent.this, "Enter Course Name", "e");
                } else {
                    addCourse(courseName.getText().toString());
                }
            }
        });
        Window dialogWindow = dialog.getWindow();
        // requireNonNull throws at once if the dialog has no window, before its attributes are
        // touched.
        Objects.requireNonNull(dialogWindow);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.windowAnimations = R.style.DialogAnimation_2;
        lp.gravity = Gravity.BOTTOM;
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.cv_bg));
        dialog.show();
        dialog.setCancelable(false);
    }
    /**
     * Posts a sub-course under selectedCourseId with the typed name and, like addCourse, restarts
     * the screen on success so the new entry is loaded.
     */
    private void addSubCourse(final String subCourse) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please Wait");
        progressDialog.show();
        Request<String> request = new StringRequest(Request.Method.POST, "https://www.tutor-portal.example/api_v1/sub_course.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JsonHolder jsonHolder = new JsonHolder(response);
                        JSONObject jsonObject = jsonHolder.parseJson();
                        try {
                            if (jsonObject.getString("error").equals("false")) {
                                finish();
                                overridePendingTransition(0, 0);
                                startActivity(getIntent());
                                overridePendingTransition(0, 0);
                            } else {
                                String msg = jsonObject.getString("msg");
                                showToast(AddStudent.this, msg, "e");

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
                showToast(AddStudent.this, getString(R.string.toast_something_wrong), "e");
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "add");
                params.put("course_id", selectedCourseId);
                params.put("sub_course",subCourse);
                params.put("muid", muid);
                params.put("log_by", logBy);
                params.put("coaching_id", coachingId);

                return params;
            }
        };
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }
        });
        requestQueue.get().add(request);
    }
    /**
     * Dialog asking for a course and a sub-course name. loadCourseSpinner fills the course spinner
     * asynchronously, so it is empty until that reply arrives. A course must be chosen before the
     * name is checked, and the placeholder's id "" counts as no course.
     */
    private void showAddSubCourseDialog() {
        View v = View.inflate(AddStudent.this, R.layout.pop_add_subcourse, null);
        final Dialog dialog = new Dialog(AddStudent.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(v);
        Spinner coursespinner = dialog.findViewById(R.id.sp_pType);
        final EditText subCourseName = dialog.findViewById(R.id.et_subcrseName);

        Button submit = dialog.findViewById(R.id.btn_submit);
        loadCourseSpinner(coursespinner);

        coursespinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner position n is index n in courseIds because both lists are built in the
                // same loop after the same placeholder.
                selectedCourseId = courseIds.get(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedCourseId.equalsIgnoreCase("")){
                    showToast(AddStudent.this, "Please Select Course", "e");

                }
                else if (subCourseName.getText().toString().isEmpty()) {
                    showToast(AddStudent.this, "Please Enter SubCourse Name", "e");
                } else {
                    addSubCourse(subCourseName.getText().toString());
                }
            }
        });
        Window dialogWindow = dialog.getWindow();
        Objects.requireNonNull(dialogWindow);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.windowAnimations = R.style.DialogAnimation_2;
        lp.gravity = Gravity.BOTTOM;
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.cv_bg));
        dialog.show();
        dialog.setCancelable(false);
    }

    /**
     * Derives age and gender, then checks the cached fields in a fixed order and stops at the
     * first failure, showing a toast and focusing or marking the field, and for payment checks
     * opening the payment section. Only when every check passes does it send, choosing the request
     * by vipStatus. It reads the cached strings and dueAmount rather than the views, except for
     * paidAmountView's text, so readFormFields and calculateAmounts must run first, as the submit
     * button does.
     */
    private void validateAndSave(){
        // The parts start as "0" so that a non-empty dob which does not parse as yyyy-MM-dd still
        // gives Integer.parseInt a number below.
        String bdate = "0";
        String bmonth = "0";
        String byear = "0";
        try {
            Date dobDate=new SimpleDateFormat("yyyy-MM-dd").parse(dob);
            Calendar c = Calendar.getInstance();
            c.setTime(dobDate);

            // Calendar months count from 0, so 1 is added; padNumber turns month 3 into "03", and
            // calculateAge subtracts the 1 again.
            bmonth = padNumber(c.get(Calendar.MONTH)+1);
            bdate = padNumber(c.get(Calendar.DAY_OF_MONTH));
            byear =padNumber(c.get(Calendar.YEAR));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(!dob.equalsIgnoreCase("")) {
            age = calculateAge(Integer.parseInt(byear), Integer.parseInt(bmonth), Integer.parseInt(bdate));
        }
        // Gender changes only when a radio is checked; with neither checked it keeps its earlier
        // value, "" at first, and the gender check below fails.
        if (maleRadio.isChecked()) {
            gender = "male";
        } else if (femaleRadio.isChecked()) {
            gender = "female";
        }
        if (userId.isEmpty()) {
            showToast(AddStudent.this, "User Id Must not be Empty", "e");
            userIdView.setError(getString(R.string.toast_userid_must_not_be_empty));
            userIdView.requestFocus();
        } else if (memberName.isEmpty()) {
            showToast(AddStudent.this, "Enter Name", "e");
            nameView.setError(getString(R.string.toast_name_is_requred));
            nameView.requestFocus();
        } else if (gender.isEmpty()) {
            showToast(AddStudent.this, "Select Gender", "e");
            genderGroup.requestFocus();
            genderGroup.requestFocusFromTouch();
        } else if (cellPhone.isEmpty()) {
            showToast(AddStudent.this, "Enter Mobile Number", "e");
            cellPhoneView.setError(getString(R.string.insert_mobile_no));
            cellPhoneView.requestFocus();
        } else if (vipStatus.equals("no") && selectedBatchId.isEmpty()) {
            paymentDetailLayout.setVisibility(View.VISIBLE);
            showToast(AddStudent.this, "Select Plan", "e");
            batchSpinner.requestFocusFromTouch();
            batchSpinner.performClick();
        } else if (vipStatus.equals("no") && feeType.equals("S_O") && selectedSubjectIds.isEmpty()) {
            paymentDetailLayout.setVisibility(View.VISIBLE);
            showToast(AddStudent.this, "Select at least one subject", "e");
        } else if (vipStatus.equals("no") && feeType.equals("D") && startDate.isEmpty()) {
            paymentDetailLayout.setVisibility(View.VISIBLE);
                showToast(AddStudent.this, "Select Start Date", "e");
                startDateView.requestFocusFromTouch();
        } else if (vipStatus.equals("no") && mode.equals("add") && paymentMethod.equalsIgnoreCase("Select Your Payment Method")) {
            paymentDetailLayout.setVisibility(View.VISIBLE);
                showToast(AddStudent.this, "Select Payment Method", "e");
                paymentTypeSpinner.requestFocusFromTouch();
                paymentTypeSpinner.performClick();
        }else if (vipStatus.equals("no") && paidAmountView.getText().toString().equals("")) {
            paymentDetailLayout.setVisibility(View.VISIBLE);
            showToast(AddStudent.this, "Insert Paid Amount", "e");
            paidAmountView.setError(getString(R.string.insert_paid_amount));
            paidAmountView.requestFocus();
        } else if (vipStatus.equals("no") && paidAmount.isEmpty()) {
            paymentDetailLayout.setVisibility(View.VISIBLE);
            showToast(AddStudent.this, "Insert Paid Amount", "e");
            paidAmountView.setError(getString(R.string.insert_paid_amount));
            paidAmountView.requestFocus();
        }
        else if (vipStatus.equals("no") && (!discountValue.isEmpty()) && (discountType.equalsIgnoreCase("Amount") || discountType.equalsIgnoreCase("Percent")) && (int)dueAmount < 0) {
            paymentDetailLayout.setVisibility(View.VISIBLE);
            showToast(AddStudent.this, "Paid amount can't be more than plan amount", "e");
            paidAmountView.setError(getString(R.string.toast_paidamt_cant_more_than_plan_amt));
            paidAmountView.requestFocus();
        } else if (vipStatus.equals("no") && (discountType.equalsIgnoreCase("Discount Type")) && (int)dueAmount < 0) {
            paymentDetailLayout.setVisibility(View.VISIBLE);
            showToast(AddStudent.this, "Paid amount can't be more than plan amount", "e");
            paidAmountView.setError(getString(R.string.toast_paidamt_cant_more_than_plan_amt));
            paidAmountView.requestFocus();
        } else if (vipStatus.equals("no") && (discountType.equalsIgnoreCase("Amount")) && discountValue.isEmpty()) {
            paymentDetailLayout.setVisibility(View.VISIBLE);
            showToast(AddStudent.this, "Insert Discount", "e");
            discountView.setError(getString(R.string.insert_discount));
            discountView.requestFocus();
        } else if (vipStatus.equals("no") && (discountType.equalsIgnoreCase("Percent")) && discountValue.isEmpty()) {
            paymentDetailLayout.setVisibility(View.VISIBLE);
            showToast(AddStudent.this, "Insert Discount", "e");
            discountView.setError(getString(R.string.insert_discount));
            discountView.requestFocus();
        } else if (vipStatus.equals("no") && planAmount.isEmpty()) {
            paymentDetailLayout.setVisibility(View.VISIBLE);
            showToast(AddStudent.this, "Enter Amount", "e");
            amountView.setError(getString(R.string.toast_insert_amount));
            amountView.requestFocus();
        } else if (vipStatus.equals("no") && (!discountValue.isEmpty()) && (discountType.equalsIgnoreCase("Amount")) && (Double.parseDouble(discountValue) > Double.parseDouble(planAmount))) {
            paymentDetailLayout.setVisibility(View.VISIBLE);
            showToast(AddStudent.this, "Discount can't be more than plan amount", "e");
            discountView.setError(getString(R.string.toast_discount_cant_be_more_than_plan_amount));
            discountView.requestFocus();
        } else if (vipStatus.equals("no") && (!discountValue.isEmpty()) && (discountType.equalsIgnoreCase("Percent")) && (Double.parseDouble(discountValue) > Double.parseDouble("100"))) {
            paymentDetailLayout.setVisibility(View.VISIBLE);
            showToast(AddStudent.this, "Discount percentage can't be more than 100", "e");
            discountView.setError(getString(R.string.toast_discount_percentage_cant_be_more_than_100));
            discountView.requestFocus();
        } else if (vipStatus.equals("no") && (!discountValue.isEmpty()) && (discountType.equalsIgnoreCase("Discount Type"))) {
            paymentDetailLayout.setVisibility(View.VISIBLE);
            showToast(AddStudent.this, "Select Discount Type", "e");
            discountTypeSpinner.requestFocusFromTouch();
            discountTypeSpinner.performClick();
        } else {
            // Only this final branch sends; addMember or addMemberWithBill then owns the progress
            // dialog and the navigation.
            if(mode.equals("add")){
                if(vipStatus.equals("no")){
                    addMemberWithBill();
                }
                else{
                    addMember();
                }
            }
        }
    }
    /**
     * Recomputes amount, subtotal, taxAmount and dueAmount from the cached strings, choosing the
     * discount rule by discountType. With Percent, plan "1000", enrollment "200" and discount "10"
     * give discountAmount 100 and subtotal 1100; taxPercent 18 then gives tax 198, and 500 paid
     * leaves a due of 798. Tax is taken on the subtotal after discount and fee. With planAmount
     * empty, or a type other than these, nothing is recomputed and the views show the last
     * results.
     */
    private void calculateAmounts(){
        // The placeholder and the empty type both mean no discount: subtotal is plan plus
        // enrollment fee, and discountAmount keeps its old value, which this branch does not use.
        if(discountType.equalsIgnoreCase("Discount Type") || discountType.equalsIgnoreCase("")){
                if (!planAmount.equals("")) {
                    amount = Double.parseDouble(planAmount);
                    subtotal = Double.parseDouble(planAmount) + Double.parseDouble(enrollmentFee);
                    // An empty paid amount is stored back as "0", so the parse below succeeds and
                    // later checks and sends see "0".
                    if (paidAmount.equals("")) {
                        paidAmount = "0";
                    }
                    if (taxPercent == 0.0) {
                        taxAmount = 0.0;
                        dueAmount = subtotal - Double.parseDouble(paidAmount);
                    } else {
                        taxAmount = (taxPercent * subtotal) / 100;
                        dueAmount = (subtotal + taxAmount) - Double.parseDouble(paidAmount);
                    }
                }
        }
        else if(discountType.equalsIgnoreCase("Percent")){
                if (!planAmount.equals("")) {
                    if ((!planAmount.equals("")) && (!discountValue.equals(""))) {
                        // The percentage applies to the plan amount only, not the enrollment fee:
                        // 10 percent of plan 1000 is 100 even with a fee of 200.
                        discountAmount = (Double.parseDouble(planAmount) * Double.parseDouble(discountValue)) / 100;
                    } else {
                        discountAmount = 0.0;
                    }
                    amount = Double.parseDouble(planAmount);
                    subtotal = (Double.parseDouble(planAmount) + Double.parseDouble(enrollmentFee))-discountAmount;
                    if (paidAmount.equals("")) {
                        paidAmount = "0";
                    }
                    if (taxPercent == 0.0) {
                        taxAmount = 0.0;
                        dueAmount = subtotal - Double.parseDouble(paidAmount);
                    } else {
                        taxAmount = (taxPercent * subtotal) / 100;
                        dueAmount = (subtotal + taxAmount) - Double.parseDouble(paidAmount) ;
                    }
                }
        }
        else if(discountType.equalsIgnoreCase("Amount")) {
                if (!planAmount.equals("")) {
                    if ((!planAmount.equals("")) && (!discountValue.equals(""))) {
                        // The discount is the typed value itself; validateAndSave separately
                        // refuses one above the plan amount.
                        discountAmount = Double.parseDouble(discountValue);
                    } else {
                        discountAmount =  0.0;
                    }
                    amount = Double.parseDouble(planAmount);
                    subtotal = (Double.parseDouble(planAmount) + Double.parseDouble(enrollmentFee))-discountAmount;
                    if (paidAmount.equals("")) {
                        paidAmount = "0";
                    }
                    if (taxPercent == 0.0) {
                        taxAmount = 0.0;
                        dueAmount = subtotal - Double.parseDouble(paidAmount);
                    } else {
                        taxAmount = (taxPercent * subtotal) / 100;
                        dueAmount = (subtotal + taxAmount) - Double.parseDouble(paidAmount);
                    }
                }
        }
        // Both views show whole numbers by truncation, so a due of 797.9 shows as 797.
        dueAmtView.setText(String.valueOf((int) dueAmount));
        taxAmtView.setText(String.valueOf((int) taxAmount));
    }
    /**
     * Asks the server whether a member id is free. A reply whose "error" is "false" shows the
     * fixed "available" text; otherwise the server's "error_msg" is set as the id field's error. A
     * network failure hides the status view without any message. The id field's watcher calls this
     * one second after typing stops.
     */
    private void checkMemberId(final String memberId) {
        Request<String> request = new StringRequest(Request.Method.POST, "https://www.tutor-portal.example/api_v1/mid_verify.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JsonHolder jsonHolder = new JsonHolder(response);
                        JSONObject jsonObject = jsonHolder.parseJson();
                        String msg;
                        try {
                            if (jsonObject.getString("error").equals("false")) {
                                msg = jsonObject.getString("msg");
                                checkingView.setText(R.string.available);
                            } else {
                                msg = jsonObject.getString("error_msg");
                                checkingView.setText("");
                                userIdView.setError(msg);
                                userIdView.requestFocus();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                checkingView.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                final Map<String, String> params = new HashMap<>();
                params.put("type", "verify");
                params.put("mem_id", memberId);
                params.put("muid", muid);
                params.put("coaching_id", coachingId);
                return params;
            }
        };
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }
        });
        requestQueue.get().add(request);
    }
    /**
     * Whole years from the birth date to today: the year difference, less one when today's day of
     * the year comes before the birthday's. For birth year Y on day of year 167, with the current
     * year Y+24 on day 61, the result is 24 - 1 = 23.
     */
    private String calculateAge(int year, int month, int day) {
        Calendar d = Calendar.getInstance();
        Calendar b = Calendar.getInstance();
        int age = 0;
        b.set(year, month - 1, day);
        age = d.get(Calendar.YEAR) - b.get(Calendar.YEAR);
        if (d.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR))
            age--;
        Integer ageInt = new Integer(age);
        return ageInt.toString();
    }
    /**
     * Looks up every view the screen uses by id; it must run after setContentView and before any
     * listener, loader or populateForm touches a view field.
     */
    private void bindViews(){
        batchTypeLayout = findViewById(R.id.ll_batch_type);
        subjectRecycler = findViewById(R.id.rv_batch_subject);
        subjectOnlyLayout = findViewById(R.id.ll_subject_only);

        userImage = findViewById(R.id.user_img);
        addImageButton = findViewById(R.id.add_image);
        cancelImage = findViewById(R.id.cancle_image);

        userIdView = findViewById(R.id.et_uID);
        checkingView = findViewById(R.id.tv_checking);
        nameView = findViewById(R.id.et_uName);
        addressView = findViewById(R.id.et_uAddress);
        homePhoneView = findViewById(R.id.et_uHomePhone);
        cellPhoneView = findViewById(R.id.et_uCellPhone);
        emailView = findViewById(R.id.et_uEmail);
        amountView = findViewById(R.id.et_uAmount);
        enrollFeeView = findViewById(R.id.et_enrollFee);
        chequeNoView = findViewById(R.id.et_payChequeno);
        bankNameView = findViewById(R.id.et_payCBankname);
        cardNoView = findViewById(R.id.et_paycardno);
        cardDetailView = findViewById(R.id.et_paycardTDetail);
        EditText cardSurchargeView = findViewById(R.id.et_paycardsurcharge);
        paymentMethodView = findViewById(R.id.et_paypmethod);
        onlineDetailView = findViewById(R.id.et_payonlineTDetail);
        paidAmountView = findViewById(R.id.et_uPaidAmount);
        discountView = findViewById(R.id.et_discountgiven);
        taxAmtView = findViewById(R.id.et_taxAmt);
        dueAmtView = findViewById(R.id.et_dueAmt);
        batchTypeGroup = findViewById(R.id.rg_batch_type);
        fullRadio = findViewById(R.id.rb_full);
        subjectOnlyRadio = findViewById(R.id.rb_subject_only);
        demoRadio = findViewById(R.id.rb_demo);
        uniqueIdView = findViewById(R.id.et_uUniqueId);
        companyView = findViewById(R.id.et_uCompany);
        companyGstView = findViewById(R.id.et_uCompanyGST);
        chequeLayout = findViewById(R.id.llpayment_cheque);
        demoFeeView = findViewById(R.id.et_demo_fee);
        demoBatchLayout = findViewById(R.id.ll_batch_demo);
        batchFeeLayout = findViewById(R.id.ll_batch_fee);
        cardLayout = findViewById(R.id.llpayment_card);
        onlineLayout = findViewById(R.id.llpayment_online);
        vipCheck = findViewById(R.id.chk_vip);
        vipLayout = findViewById(R.id.ll_vip);
        genderGroup = findViewById(R.id.rg_gender);
        maleRadio = findViewById(R.id.rb_male);
        femaleRadio = findViewById(R.id.rb_female);
        dobView = findViewById(R.id.tv_uDOB);
        dueDateView = findViewById(R.id.tv_dueDateReminder);
        billDateView = findViewById(R.id.tv_billdate);
        chequeDateView = findViewById(R.id.tv_chequeDate);
        anniversaryView = findViewById(R.id.tv_uanniversary);
        batchSpinner = findViewById(R.id.sp_batch);
        discountTypeSpinner = findViewById(R.id.sp_udiscType);
        paymentTypeSpinner = findViewById(R.id.sp_upaymentType);
        submitButton = findViewById(R.id.btn_submit);
        rootLayout = findViewById(R.id.root);
        doc1Image = findViewById(R.id.iv_doc1);
        doc2Image = findViewById(R.id.iv_doc2);
        doc3Image = findViewById(R.id.iv_doc3);
        deleteDoc1 = findViewById(R.id.iv_delete_doc1);
        deleteDoc2 = findViewById(R.id.iv_delete_doc2);
        deleteDoc3 = findViewById(R.id.iv_delete_doc3);
        uploadDoc1 = findViewById(R.id.iv_upload_doc1);

        doc2UploadView = findViewById(R.id.iv_upload_doc2);
        uploadDoc3 = findViewById(R.id.iv_upload_doc3);
        taxRecycler = findViewById(R.id.rv_mtax);
        paymentDetailCheck = findViewById(R.id.chk_payment_detail);
        otherDetailsCheck = findViewById(R.id.chk_other_details);

        planArrow = findViewById(R.id.iv_plan);
        otherArrow = findViewById(R.id.iv_other);
        paymentDetailLayout = findViewById(R.id.pay_detail);
        otherLayout = findViewById(R.id.ll_other);
        startDateView = findViewById(R.id.tv_ustartdate);
        expiryDateView = findViewById(R.id.tv_uExpiryDate);

    }

    /**
     * Rebuilds taxPercent and taxIdsCsv from the whole selected lists rather than adjusting them
     * by one tax. Both modes end up adding every percentage in the list, so "18" and "5" give 23.0
     * and an empty list leaves 0. The totals are then refreshed through readFormFields and
     * calculateAmounts so the tax and due views follow at once, and the ids are joined with
     * trailing commas, "3" and "5" giving "3,5,".
     */
    private void updateTaxTotals(List<String> taxAmount, List<String> taxId, String mode) {
        taxPercent = 0.00;
        taxIdsCsv = "";
        for (String s : taxAmount) {
            double tPercent = Double.parseDouble(s);
            if (mode.equals("add")) {
                taxPercent = taxPercent + tPercent;
            } else if (mode.equals("remove")) {
                if (taxAmount.size() == 0) {
                    taxPercent = 0.00;
                } else {
                    taxPercent = taxPercent + tPercent;
                }
            }
        }
        // The recompute runs before taxIdsCsv is rebuilt; calculateAmounts does not read the id
        // string, so the order does not change the totals.
        readFormFields();
        calculateAmounts();
        for (String s : taxId) {
            if (mode.equals("add")) {
                taxIdsCsv = taxIdsCsv + s + ",";
            } else if (mode.equals("remove")) {
                if (taxId.size() == 0) {
                    taxIdsCsv = "";
                }
                taxIdsCsv = taxIdsCsv + s + ",";
            }
        }
    }

    /**
     * Update mode only: fetches the ledger rows for receiptNo, fills the payment section from
     * them, and sets up the discount and payment spinners and the tax list with the stored
     * choices. populateForm starts it one second after showing its progress dialog, which this
     * reply or error dismisses. On failure the spinners and taxes are set up with nothing chosen
     * so the form stays usable.
     */
    private void loadMemberLedger() {
        Map<String, String> params = new HashMap<>();
        params.put("muid", muid);
        params.put("coaching_id", coachingId);
        params.put("receipt_no",receiptNo);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                "https://www.tutor-portal.example/api_v1/member_ledger.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        progressDialog.dismiss();
                        // Each row writes the same views, so with several rows the last row's
                        // values remain.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonLedger = null;
                            try {
                                jsonLedger = jsonArray.getJSONObject(i);
                                String memberId = jsonLedger.getString("member_id");
                                String invoice = jsonLedger.getString("invoice_no");
                                String payMethod = jsonLedger.getString("payment_method");
                                String chequeNo = jsonLedger.getString("cheque_no");
                                String bankName = jsonLedger.getString("bank_name");
                                String chequeDate = jsonLedger.getString("cheque_date");
                                String cardNo = jsonLedger.getString("card_no");
                                String amount = jsonLedger.getString("amount");
                                String cardTransactionDetail = jsonLedger.getString("card_transaction_detail");
                                String onlinePaymentMethod = jsonLedger.getString("online_payment_method");


                                String transaction_detail = jsonLedger.getString("transaction_detail");
                                String tax_id = jsonLedger.getString("tax_id");
                                String tax_amount = jsonLedger.getString("tax_amount");
                                String discount = jsonLedger.getString("discount");
                                // A stored type such as "percent" is capitalised to "Percent" to
                                // match the spinner's entries; an empty type leaves the spinner on
                                // its placeholder.
                                if(!jsonLedger.getString("discount_type").equals("")) {
                                    String discount_type = jsonLedger.getString("discount_type");
                                    discount_type = discount_type.substring(0, 1).toUpperCase() + discount_type.substring(1);
                                    setupDiscountSpinner(discount_type);
                                }
                                else{
                                    setupDiscountSpinner("");
                                }
                                // The discount field gets "discount", the value the user typed,
                                // not a computed amount.
                                String descount_amount = jsonLedger.getString("discount");
                                String enrollment_fee = jsonLedger.getString("enrollment_fee");
                                String expiry_date_pt = jsonLedger.getString("expiry_date_pt");
                                String start_date = jsonLedger.getString("start_datee");
                                String expiry_date = jsonLedger.getString("expiry_date");

                                // An empty stored fee only sets a hint, so the field text stays as
                                // it was and readFormFields keeps the previous enrollmentFee.
                                if(!enrollment_fee.equals("")) {
                                    enrollFeeView.setText(enrollment_fee);
                                }
                                else {
                                    enrollFeeView.setHint("NA");
                                }
                                discountView.setText(descount_amount);
                                setupPaymentSpinner(payMethod);
                                // Clearing feeApplied makes the next batch selection keep the
                                // amount set here instead of overwriting it with the batch fee.
                                feeApplied = false;
                                // feeType was already set from the stored record by populateForm,
                                // before the one-second delay.
                                if (feeType.equalsIgnoreCase("D")) {
                                    paidTotal = 0;
                                    amountView.setText(demoFeeView.getText().toString());

                                } else {
                                    // The stored amount becomes the base that onQrRequested adds
                                    // subject fees to or takes them from; Integer.parseInt needs
                                    // it to be a whole number. A demo fee type starts the sum at 0
                                    // and shows the demo fee instead.
                                    paidTotal = Integer.parseInt(amount);
                                    amountView.setText(amount);
                                }
                                chequeNoView.setText(chequeNo);
                                bankNameView.setText(bankName);
                                chequeDateView.setText(chequeDate);
                                cardNoView.setText(cardNo);
                                cardDetailView.setText(cardTransactionDetail);
                                paymentMethodView.setText(onlinePaymentMethod);
                                onlineDetailView.setText(transaction_detail);
                                // The stored tax ids, in the "{," form addMemberWithBill sends, go
                                // to setupTaxes to preselect those taxes; each row calls it and
                                // adds its ids to taxIds again.
                                setupTaxes(tax_id);


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.dismiss();
                        setupDiscountSpinner("");
                        enrollFeeView.setHint("NA");
                        setupPaymentSpinner("");
                        setupTaxes("");
                    }
                },params
        );
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }
        });
        requestQueue.get().add(jsonArrayRequest);
    }

    /**
     * Stores the ids of a saved subject list in selectedSubjects and rebuilds the subject list
     * from the current subjectItems with them; entries are appended to whatever the list already
     * holds.
     */
    private void setupSubjects(String ids){
        // split without a limit drops trailing empties but keeps the leading one, so "~4~7" gives
        // "", "4" and "7", and "" gives one empty entry.
        String[] items = ids.split("~");
        selectedSubjects.addAll(Arrays.asList(items));
        subjectAdapter = new SubjectListAdapter(AddStudent.this, subjectItems, AddStudent.this,"addStudent",null,selectedSubjects);
        subjectRecycler.setAdapter(subjectAdapter);
    }
    /**
     * Each image slot whose flag is 1 and whose remove button shows is re-encoded on every call
     * from the drawable its view shows. That drawable must be a BitmapDrawable for the cast.
     */
    private void readFormFields(){
        // "empty" is what encodeBitmap returns for a null bitmap; it becomes "" so getParams
        // leaves the image key out.
        if (photoSelected == 1 && cancelImage.getVisibility() == View.VISIBLE) {
            userBitmap = ((BitmapDrawable) userImage.getDrawable()).getBitmap();
            photoData = encodeBitmap(userBitmap);
            if (photoData.equals("empty")) {
                photoData = "";
            }
        }
        if (doc1Selected == 1 && deleteDoc1.getVisibility() == View.VISIBLE) {
            doc1Bitmap = ((BitmapDrawable) doc1Image.getDrawable()).getBitmap();
            doc1Data = encodeBitmap(doc1Bitmap);
            if (doc1Data.equals("empty")) {
                doc1Data = "";
            }
        }
        if (doc2Selected == 1 && deleteDoc2.getVisibility() == View.VISIBLE) {
            doc2Bitmap = ((BitmapDrawable) doc2Image.getDrawable()).getBitmap();
            doc2Data = encodeBitmap(doc2Bitmap);
            if (doc2Data.equals("empty")) {
                doc2Data = "";
            }
        }
        if (doc3Selected == 1 && deleteDoc3.getVisibility() == View.VISIBLE) {
            doc3Bitmap = ((BitmapDrawable) doc3Image.getDrawable()).getBitmap();
            doc3Data = encodeBitmap(doc3Bitmap);
            if (doc3Data.equals("empty")) {
                doc3Data = "";
            }
        }
        // The start and expiry dates come from their views each time, which replaces the today
        // value onCreate put in startDate.
        startDate = startDateView.getText().toString();
        expiryDate = expiryDateView.getText().toString();
        userId = userIdView.getText().toString();
        memberName = nameView.getText().toString();
        memberAddress = addressView.getText().toString().trim();
        cellPhone = cellPhoneView.getText().toString();
        planAmount = amountView.getText().toString();
        // A lone "." becomes "" here; calculateAmounts then replaces an empty paidAmount with "0"
        // when a plan amount is set.
        paidAmount = typedAmount(paidAmountView.getText().toString());
        // The fee is copied only when its text is a usable amount; an empty field or a lone "."
        // leaves enrollmentFee at its last value, "0" at first, so the subtotal still parses.
        if(!typedAmount(enrollFeeView.getText().toString()).equals("")) {
            enrollmentFee = enrollFeeView.getText().toString();
        }
        // The discount text is trimmed and passed through typedAmount so a lone "." reads as no
        // discount.
        discountValue = typedAmount(discountView.getText().toString().trim());
        dueReminderDate = dueDateView.getText().toString().trim();
        billDate = billDateView.getText().toString().trim();
        dob = dobView.getText().toString();
        email = emailView.getText().toString();
        homePhone = homePhoneView.getText().toString();
        uniqueId = uniqueIdView.getText().toString().trim();
        companyName = companyView.getText().toString().trim();
        companyGst = companyGstView.getText().toString().trim();
        anniversary = anniversaryView.getText().toString();
        chequeNo = chequeNoView.getText().toString().trim();
        bankName = bankNameView.getText().toString().trim();
        chequeDate = chequeDateView.getText().toString().trim();
        cardNo = cardNoView.getText().toString().trim();
        cardDetail = cardDetailView.getText().toString().trim();
        onlinePaymentMethod = paymentMethodView.getText().toString().trim();
        transactionDetail = onlineDetailView.getText().toString().trim();
    }

    /**
     * Hides the soft keyboard before the rejection alert appears. It uses getCurrentFocus's result
     * directly, so some view must hold focus when it is called.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

        /**
         * Fetches every batch and rebuilds the parallel lists and the spinner. With an empty
         * selectedBatch a "Select Batch" placeholder goes first; with an id, as populateForm
         * passes, the placeholder is left out and the matching batch's name is kept for selecting
         * it.
         */
        private void loadBatches(String selectedBatch) {
            batchNames = new ArrayList<>();
            batchIds = new ArrayList<>();
            batchDetails = new ArrayList<>();
            Map<String, String> params = new HashMap<>();
            params.put("muid", muid);
            params.put("coaching_id", coachingId);
            params.put("type","view");
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                    "https://www.tutor-portal.example/api_v1/batch.php",
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray jsonArray) {
                            if (selectedBatch.equals("")) {
                                batchNames.add("Select Batch");
                                batchIds.add("");
                                // The placeholder gets an empty subject item and an empty
                                // InvoiceDetail so batchDetails has an entry at index 0 like
                                // batchNames and batchIds.
                                subjectItems.add(new BillItem("", "", "", ""));
                                batchDetails.add(new InvoiceDetail("", "", "", "", "", "", "",subjectItems));
                            }
                            String batchName = null;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonBatch = null;
                                try {
                                    jsonBatch = jsonArray.getJSONObject(i);
                                    InvoiceDetail details = new InvoiceDetail();
                                    if (selectedBatch.equals(jsonBatch.getString("id"))) {
                                        batchName = jsonBatch.getString("batch_name");
                                    }

                                    // InvoiceDetail slots are reused for batch data: title holds
                                    // the id, code the name, date the course id, time the
                                    // sub-course id, location the batch fee, description the demo
                                    // fee and status the demo days. The batch spinner listener
                                    // reads them back through the same getters.
                                    details.setTitle(jsonBatch.getString("id"));
                                    details.setCode(jsonBatch.getString("batch_name"));
                                    details.setDate(jsonBatch.getString("course_id"));
                                    details.setTime(jsonBatch.getString("subcourse_id"));
                                    details.setLocation(jsonBatch.getString("batch_fee"));
                                    details.setDescription(jsonBatch.getString("demo_fees"));
                                    details.setStatus(jsonBatch.getString("demo_days"));
                                    batchNames.add(jsonBatch.getString("batch_name"));
                                    batchIds.add(jsonBatch.getString("id"));
                                    // Each batch gets a fresh subject list; a "subDet" that is not
                                    // a JSON array leaves that batch with none, and a subject
                                    // missing a key is skipped on its own.
                                    subjectItems = new ArrayList<>();
                                    if (jsonBatch.get("subDet") instanceof JSONArray) {
                                        JSONArray jsonItems = jsonBatch.getJSONArray("subDet");

                                        for (int j = 0; j < jsonItems.length(); j++) {
                                            JSONObject jsonItem = jsonItems.getJSONObject(j);
                                            try {
                                                subjectItems.add(new BillItem(
                                                        jsonItem.getString("id"),
                                                        jsonItem.getString("subj_name"),
                                                        jsonItem.getString("subj_duration"),
                                                        jsonItem.getString("subj_fee"))
                                                );
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    details.setItems(subjectItems);
                                    batchDetails.add(details);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            batchAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.spinner_item, batchNames);
                            batchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            batchSpinner.setAdapter(batchAdapter);

                            // Only update mode moves the selection: to the stored batch's name
                            // when it was found, otherwise to the placeholder's position. Add mode
                            // leaves the spinner on its first entry.
                            if (mode.equals("update")) {

                                if (batchName != null) {
                                    // getPosition matches by name, so of two batches with the same
                                    // name the first is selected.
                                    int spinnerPosition = batchAdapter.getPosition(batchName);
                                    batchSpinner.setSelection(spinnerPosition);
                                } else {
                                    int spinnerPosition = batchAdapter.getPosition("Select Batch");
                                    batchSpinner.setSelection(spinnerPosition);
                                }
                            }
                            batchSpinner.setEnabled(true);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // On failure only the placeholder is offered, and a snackbar links to
                            // the batch screen. The lists were created fresh at the start of this
                            // call, so they end up holding just the placeholder.
                            batchNames.add("Select Batch");
                            batchIds.add("");
                            subjectItems.add(new BillItem("","","",""));
                            batchDetails.add(new InvoiceDetail("","","","","","","",subjectItems));
                            batchAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.spinner_item, batchNames);
                            batchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            batchSpinner.setAdapter(batchAdapter);
                            batchSpinner.setEnabled(true);
                            final Snackbar snackBar = Snackbar.make(rootLayout, "No Batch Found", Snackbar.LENGTH_INDEFINITE);
                            snackBar.setAction("Add Batch", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(AddStudent.this, AddBatch.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                                }
                            });
                            // The snackbar is restyled in the accent colour with white text and
                            // the font from the assets folder, loaded again on each failure.
                            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/montserratregular.otf");
                            snackBar.setActionTextColor(ContextCompat.getColor(AddStudent.this, R.color.White));
                            View snackbarView = snackBar.getView();
                            snackbarView.setBackgroundColor(ContextCompat.getColor(AddStudent.this, R.color.colorAccent));
                            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                            textView.setTextColor(Color.WHITE);
                            textView.setTypeface(tf, Typeface.NORMAL);
                            snackBar.show();
                        }
                    },params
            );
            jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
                @Override
                public void retry(VolleyError volleyError) throws VolleyError {
                    throw volleyError;
                }

                @Override
                public int getCurrentTimeout() {
                    return 50000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 50000;
                }
            });
            requestQueue.get().add(jsonArrayRequest);
        }
        /**
         * First link of the add-mode chain started in onCreate: a course reply, whatever it holds,
         * moves on to loadSubCourses, which moves on to loadBatches. A failure stops the chain,
         * closes the current progress dialog and offers the add-course dialog.
         */
        private void loadCourses(){
            Map<String, String> params = new HashMap<>();
            params.put("muid", muid);
            params.put("coaching_id", coachingId);
            params.put("type","view");
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                    "https://www.tutor-portal.example/api_v1/course.php",
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray jsonArray) {
                            loadSubCourses();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            progressDialog.dismiss();
                            final Snackbar snackBar = Snackbar.make(rootLayout, "No Course Found", Snackbar.LENGTH_INDEFINITE);
                            snackBar.setAction("Add Course", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showAddCourseDialog();
                                }
                            });
                            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/montserratregular.otf");
                            snackBar.setActionTextColor(ContextCompat.getColor(AddStudent.this, R.color.White));
                            View snackbarView = snackBar.getView();
                            snackbarView.setBackgroundColor(ContextCompat.getColor(AddStudent.this, R.color.colorAccent));
                            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                            textView.setTextColor(Color.WHITE);
                            textView.setTypeface(tf, Typeface.NORMAL);
                            snackBar.show();
                        }
                    },params
            );
            jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
                @Override
                public void retry(VolleyError volleyError) throws VolleyError {
                    throw volleyError;
                }

                @Override
                public int getCurrentTimeout() {
                    return 50000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 50000;
                }
            });
            requestQueue.get().add(jsonArrayRequest);
        }
    /**
     * Builds the three-entry discount spinner: the placeholder, "Percent" and "Amount". In update
     * mode the entry equal to discount_type, ignoring case, is selected; in add mode, or with no
     * match, the placeholder at position 0 stays. The spinner listener enables the discount field
     * only for a real type.
     */
    private void setupDiscountSpinner(String discount_type){
        // Setting discount type from discount
        discountTypes = new ArrayList<>();
        discountTypes.add("Discount Type");
        discountTypes.add("Percent");
        discountTypes.add("Amount");
        discountAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.spinner_item, discountTypes);
        discountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        discountTypeSpinner.setAdapter(discountAdapter);

        if (mode.equals("update")){
                for (int i = 0 ; i<discountTypes.size() ; i++){
                    if(discount_type.equalsIgnoreCase(discountTypes.get(i))){
                        discount_type = discount_type.substring(0,1).toUpperCase()+discount_type.substring(1);
                        int spinnerPosition = discountAdapter.getPosition(discount_type);
                        discountTypeSpinner.setSelection(spinnerPosition);
                }
            }
        }
    }
    /**
     * Reads stored tax ids, fetches the tax list and rebuilds the tax recycler. The "{," prefix is
     * removed before splitting, so "{,3,5," yields "3" and "5", while "" yields one empty id that
     * matches no tax. In update mode each listed tax whose id appears in taxIds is added to the
     * selected lists, updateTaxTotals sums them, and the adapter gets the same selected ids.
     */
    private void setupTaxes(String tax_id){
        // Setting tax id
        String[] tax = tax_id.replace("{,","").split(",");
        for(int i = 0 ; i<tax.length ; i++){
            taxIds.add(tax[i]);
        }
        taxItems = new ArrayList<>();

        Map<String, String> params = new HashMap<>();
        params.put("muid",muid);
        params.put("coaching_id",coachingId);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                "https://www.tutor-portal.example/api_v1/view_tax.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            //getting the json object of the particular index inside the array
                            TaxItem taxListItem = new TaxItem();
                            JSONObject jsonTaxes = null;
                            try {
                                jsonTaxes = jsonArray.getJSONObject(i);
                                taxListItem.setId(jsonTaxes.getString("id"));
                                taxListItem.setName(jsonTaxes.getString("tax"));
                                taxListItem.setPercentage(jsonTaxes.getString("percentage"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            //adding the tax to the tax list
                            taxItems.add(taxListItem);
                        }
                        // taxIds keeps ids from every call, so an id present twice there adds its
                        // tax twice to the selected lists.
                        if(mode.equals("update")){
                            for(int i =0; i<taxItems.size(); i++){
                                for(int j =0 ; j<taxIds.size() ; j++){
                                    if(taxIds.get(j).equals(taxItems.get(i).getId())) {
                                        selectedTaxAmounts.add(taxItems.get(i).getPercentage());
                                        selectedTaxIds.add(taxItems.get(i).getId());
                                    }
                                }
                            }
                        }
                        updateTaxTotals(selectedTaxAmounts, selectedTaxIds, "add");
                        taxAdapter = new TaxListAdapter(AddStudent.this, taxItems, "addmember", AddStudent.this,selectedTaxIds);
                        taxRecycler.setAdapter(taxAdapter);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On failure no list is shown, but the totals are still recomputed from
                        // whatever is already selected.
                        updateTaxTotals(selectedTaxAmounts, selectedTaxIds, "add");
                    }
                }, params
        );

        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }
        });

        requestQueue.get().add(jsonArrayRequest);

    }
    /**
     * Fills the form for the given mode. For "update" it copies MemberData into the views, chooses
     * VIP, fee type, subjects and batch, loads stored pictures, locks the id and enrollment
     * fields, and after one second calls loadMemberLedger for the payment data. For "add" it
     * prefills name, address and mobile from the enquiry, loads batches with a value from the
     * enquiry as the chosen id, and sets up empty discount, payment and tax lists.
     */
    @SuppressLint("SetTextI18n")
    private void populateForm(String mode){
            if(mode.equals("update")) {
                String membername = memberData.getMemberName();
                String uid = memberData.getTotalFee();
                String company = memberData.getPaidFee();
                String companyGst = memberData.getDueFee();
                String photo = memberData.getMobile();
                String gym_name = memberData.getGymName();
                String course = memberData.getJoiningDate();
                String web = memberData.getCity();
                String gender = memberData.getGender();
                String phone = memberData.getState();
                String mobile = memberData.getCoachingId();
                String email = memberData.getPincode();
                String country = memberData.getCountry();
                // A non-empty getAddress value marks the student as VIP: the box is checked and
                // the payment section hidden, so validateAndSave skips the payment checks.
                // onCreate attaches the VIP listener later, so vipStatus is set by hand here.
                if(!memberData.getAddress().equals("")) {
                    vipStatus = "yes";
                    vipCheck.setChecked(true);
                    vipLayout.setVisibility(View.GONE);
                }
                else{
                    vipLayout.setVisibility(View.VISIBLE);
                    paymentDetailLayout.setVisibility(View.VISIBLE);
                }
                String member_id = memberData.getOwnerName();
                String invoice_no = memberData.getMemberEmail();
                String date = memberData.getMemberAddress();
                String program_name = memberData.getFeesStatus();
                receiptNo = memberData.getCreatedAt();
                // The stored start and expiry dates go straight into their views; readFormFields
                // reads them back from there.
                startDate = memberData.getRegistrationNo();
                expiryDate = memberData.getDob();
                expiryDateView.setText("" + expiryDate);
                startDateView.setText("" + startDate);
                subjectAmounts = memberData.getSubtotal();
                String total_amount_and_fees = memberData.getAadhaar();

                // The stored batch id is passed so loadBatches selects that batch instead of
                // adding the placeholder.
                String batchId = memberData.getPhotoUrl();
                loadBatches(batchId);

                // The other-details section opens only when at least one of these stored values is
                // present.
                if(web.isEmpty() && email.isEmpty() && phone.isEmpty() && member_id.isEmpty() && invoice_no.isEmpty() && date.isEmpty() && country.isEmpty())
                {
                    otherLayout.setVisibility(View.GONE);
                }
                else{
                    otherLayout.setVisibility(View.VISIBLE);

                }
                userIdView.setText(memberData.getMemberId());
                nameView.setText(gym_name);
                addressView.setText(course);
                homePhoneView.setText(phone);
                cellPhoneView.setText(mobile);
                emailView.setText(email);
                // A missing value or the text "null" leaves the paid field blank. This runs before
                // onCreate attaches the paid-amount watcher, so no recompute happens here.
                if(total_amount_and_fees!=null) {
                    if ((total_amount_and_fees.equals("")) || (total_amount_and_fees.equalsIgnoreCase("null"))) {
                        paidAmountView.setText("");
                    } else {
                        paidAmountView.setText(total_amount_and_fees);
                    }
                }
                else{
                    paidAmountView.setText("");

                }
                uniqueIdView.setText(member_id);
                companyView.setText(invoice_no);
                companyGstView.setText(date);
                billDateView.setText(memberData.getBillDate());
                if (gender.equalsIgnoreCase("male")) {
                    maleRadio.setChecked(true);
                } else if (gender.equalsIgnoreCase("female")) {
                    femaleRadio.setChecked(true);
                }
                dobView.setText(web);
                anniversaryView.setText(country);


                selectedSubjectIds = memberData.getBloodGroup();
                setupSubjects(selectedSubjectIds);
                // Any stored fee type other than "F_B" or "S_O", empty included, is treated as
                // demo. The radio is checked before onCreate attaches the group listener, so the
                // layouts are set here by hand.
                feeType = memberData.getGuardianName();

                if(feeType.equals("F_B")){
                    feeType = "F_B";
                    batchFeeLayout.setVisibility(View.VISIBLE);
                    demoBatchLayout.setVisibility(View.GONE);
                    subjectOnlyLayout.setVisibility(View.GONE);
                    demoFeeView.setText("0");
                    fullRadio.setChecked(true);

                }
                else if(feeType.equals("S_O")){
                    feeType = "S_O";
                    batchFeeLayout.setVisibility(View.VISIBLE);
                    demoBatchLayout.setVisibility(View.GONE);
                    subjectOnlyLayout.setVisibility(View.VISIBLE);
                    demoBatchLayout.setVisibility(View.GONE);
                    demoFeeView.setText("0");
                    subjectOnlyRadio.setChecked(true);
                }
                else {
                    feeType = "D";
                    demoBatchLayout.setVisibility(View.VISIBLE);
                    batchFeeLayout.setVisibility(View.GONE);

                    subjectOnlyLayout.setVisibility(View.GONE);
                    demoRadio.setChecked(true);
                    paidTotal = 0;
                }
                // The remove button shows while a stored picture loads; with no stored photo it is
                // hidden and the default picture drawn round. photoSelected stays 0, so a stored
                // picture is not re-sent.
                cancelImage.setVisibility(View.VISIBLE);
                if (!photo.equals("")) {
                    String imageURL = "https://www.tutor-portal.example//upload/" + photo;
                    // NO_CACHE for memory and network makes Picasso skip its caches and fetch the
                    // file again, so a replaced picture shows at once; on failure the placeholder
                    // is drawn round instead.
                    RequestCreator imageRequest = Picasso.with(this).load(imageURL);
                    imageRequest.memoryPolicy(MemoryPolicy.NO_CACHE);
                    imageRequest.networkPolicy(NetworkPolicy.NO_CACHE);
                    imageRequest.into(userImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onError() {

                            RequestCreator imageRequest = Picasso.with(AddStudent.this)
                                    .load(R.drawable.naimage);
                            imageRequest.transform(new CircleTransform());
                            imageRequest.into(userImage);
                        }

                        @Override
                        public void onSuccess() {
                        }
                    });
                } else {
                    RequestCreator imageRequest = Picasso.with(this)
                            .load(R.drawable.naimage);
                    imageRequest.transform(new CircleTransform());
                    imageRequest.into(userImage);
                    cancelImage.setVisibility(View.GONE);
                }
                // A value of "1" marks each stored document; its file name is getMemberName's
                // value with an "-id1", "-id2" or "-id3" suffix. The delete view shows, but the
                // slot flag stays 0, so the loaded picture is not re-encoded.
                if (uid.equals("1")) {
                    deleteDoc1.setVisibility(View.VISIBLE);
                    String imageURL = "https://www.tutor-portal.example//upload/" + memberData.getMemberName() + "-id1.jpg";
                    RequestCreator imageRequest = Picasso.with(this).load(imageURL);
                    imageRequest.memoryPolicy(MemoryPolicy.NO_CACHE);
                    imageRequest.networkPolicy(NetworkPolicy.NO_CACHE);
                    imageRequest.into(doc1Image, new com.squareup.picasso.Callback() {
                        @Override
                        public void onError() {

                            doc1Image.setImageResource(R.drawable.naimage);
                        }

                        @Override
                        public void onSuccess() {
                        }
                    });
                }
                if (company.equals("1")) {
                    deleteDoc2.setVisibility(View.VISIBLE);
                    String imageURL = "https://www.tutor-portal.example//upload/" + memberData.getMemberName() + "-id2.jpg";
                    RequestCreator imageRequest = Picasso.with(this).load(imageURL);
                    imageRequest.memoryPolicy(MemoryPolicy.NO_CACHE);
                    imageRequest.networkPolicy(NetworkPolicy.NO_CACHE);
                    imageRequest.into(doc2Image, new com.squareup.picasso.Callback() {
                        @Override
                        public void onError() {

                            doc2Image.setImageResource(R.drawable.naimage);
                        }

                        @Override
                        public void onSuccess() {
                        }
                    });
                }
                if (companyGst.equals("1")) {
                    deleteDoc3.setVisibility(View.VISIBLE);
                    String imageURL = "https://www.tutor-portal.example//upload/" + memberData.getMemberName() + "-id3.jpg";
                    RequestCreator imageRequest = Picasso.with(this).load(imageURL);
                    imageRequest.memoryPolicy(MemoryPolicy.NO_CACHE);
                    imageRequest.networkPolicy(NetworkPolicy.NO_CACHE);
                    imageRequest.into(doc3Image, new com.squareup.picasso.Callback() {
                        @Override
                        public void onError() {

                            doc3Image.setImageResource(R.drawable.naimage);
                        }

                        @Override
                        public void onSuccess() {
                        }
                    });
                }
                userIdView.setSelection(userIdView.getText().length()); // Move cursor to end
                nameView.setSelection(nameView.getText().length()); // Move cursor to end
                addressView.setSelection(addressView.getText().length()); // Move cursor to end
                homePhoneView.setSelection(homePhoneView.getText().length()); // Move cursor to end
                cellPhoneView.setSelection(cellPhoneView.getText().length()); // Move cursor to end
                emailView.setSelection(emailView.getText().length()); // Move cursor to end
                enrollFeeView.setSelection(enrollFeeView.getText().length()); // Move cursor to end
                discountView.setSelection(discountView.getText().length()); // Move cursor to end
                uniqueIdView.setSelection(uniqueIdView.getText().length()); // Move cursor to end
                companyView.setSelection(companyView.getText().length()); // Move cursor to end
                companyGstView.setSelection(companyGstView.getText().length()); // Move cursor to end
                // The member id and the enrollment fee cannot be edited in update mode.
                userIdView.setEnabled(false);
                enrollFeeView.setEnabled(false);
                // loadMemberLedger's reply or error dismisses this dialog, one second later at the
                // earliest.
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMemberLedger();
                    }
                }, 1000);
            }
            else{
                // Enquiry data fills only the name, address and mobile fields, the name from
                // getStaffName and the address from getSubject; getCreatedDate's value goes to
                // loadBatches as the batch id to preselect.
                String memberName = enquiryData.getThreadId();
                String plan = enquiryData.getStudentName();
                String staffName = enquiryData.getStaffName();
                String cellPhone = enquiryData.getPhone();
                String subject = enquiryData.getSubject();
                String batch = enquiryData.getBatchName();
                String totalFee = enquiryData.getFee();
                String paidAmount = enquiryData.getPaidAmount();
                String createdDate = enquiryData.getCreatedDate();
                String remark = enquiryData.getRemark();
                nameView.setText(staffName);
                addressView.setText(subject);
                cellPhoneView.setText(cellPhone);
                loadBatches(createdDate);
                setupDiscountSpinner("");
                setupPaymentSpinner("");
                setupTaxes("");
                nameView.setSelection(nameView.getText().length()); // Move cursor to end
                addressView.setSelection(addressView.getText().length()); // Move cursor to end
                cellPhoneView.setSelection(cellPhoneView.getText().length()); // Move cursor to end
            }
    }

    /**
     * Five-entry payment spinner with a placeholder first. In update mode the entry equal to
     * pmethod, matched with case, is selected; otherwise the placeholder stays, which
     * validateAndSave refuses in add mode.
     */
    private void setupPaymentSpinner(String pmethod){
        // Setting Payment method from payment
        paymentMethods = new ArrayList<>();
        paymentMethods.add("Select Your Payment Method");
        paymentMethods.add("Cash");
        paymentMethods.add("Cheque");
        paymentMethods.add("Card Payment");
        paymentMethods.add("Online Payment");
        paymentAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.spinner_item, paymentMethods);
        paymentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paymentTypeSpinner.setAdapter(paymentAdapter);

        if (mode.equals("update")){
                    for (int i = 0 ; i<paymentMethods.size() ; i++){
                        if(pmethod.equals(paymentMethods.get(i))){
                            int spinnerPosition = paymentAdapter.getPosition(pmethod);
                            paymentTypeSpinner.setSelection(spinnerPosition);
                    }
                }
        }
    }
    //Subcourses
    private void loadSubCourses() {
        // Second link of the chain: the sub-course reply is not read, and success starts
        // loadBatches with no chosen batch. A failure offers the add-sub-course dialog instead of
        // loading batches.
        Map<String, String> params = new HashMap<>();
        params.put("muid", muid);
        params.put("coaching_id", coachingId);
        params.put("type","view");
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                "https://www.tutor-portal.example/api_v1/sub_course.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        loadBatches("");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.dismiss();
                        final Snackbar snackBar = Snackbar.make(rootLayout, "No Subcourse Found", Snackbar.LENGTH_INDEFINITE);
                        snackBar.setAction("Add Subcourse", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                    showAddSubCourseDialog();

                            }
                        });
                        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/montserratregular.otf");
                        snackBar.setActionTextColor(ContextCompat.getColor(AddStudent.this, R.color.White));
                        View snackbarView = snackBar.getView();
                        snackbarView.setBackgroundColor(ContextCompat.getColor(AddStudent.this, R.color.colorAccent));
                        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        textView.setTypeface(tf, Typeface.NORMAL);
                        snackBar.show();
                    }
                },params
        );
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }
        });
        requestQueue.get().add(jsonArrayRequest);
    }

    /**
     * Fills the spinner passed in, here the sub-course dialog's, with a "Select Course"
     * placeholder followed by every course, putting each id into courseIds at the same position;
     * both lists are new on each call. Each attempt waits 500000 ms, ten times the other requests,
     * and a failure leaves the spinner empty.
     */
    private void loadCourseSpinner(final Spinner coursespinner) {
        courseNames = new ArrayList<>();
        courseIds = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put("type", "view");
        params.put("muid",muid);
        params.put("coaching_id", coachingId);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                "https://www.tutor-portal.example/api_v1/course.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        courseNames.add("Select Course");
                        courseIds.add("");
                        String courseId = null;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonCourse = null;
                            try {
                                jsonCourse = jsonArray.getJSONObject(i);
                                // courseId is set only for a course whose id is empty, and then
                                // holds that course's name for getPosition below.
                                if ("".equals(jsonCourse.getString("id"))) {
                                    courseId = jsonCourse.getString("course");
                                }
                                courseIds.add(jsonCourse.getString("id"));
                                courseNames.add(jsonCourse.getString("course"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        courseAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.spinner_item, courseNames);
                        courseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        coursespinner.setAdapter(courseAdapter);

                        if (mode.equals("update")) {

                            if (courseId != null) {
                                int spinnerPosition = courseAdapter.getPosition(courseId);
                                coursespinner.setSelection(spinnerPosition);
                            } else {
                                int spinnerPosition = courseAdapter.getPosition("Select Course");
                                coursespinner.setSelection(spinnerPosition);
                            }
                        }
                        coursespinner.setEnabled(true);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }, params
        );

        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }
        });
        requestQueue.get().add(jsonArrayRequest);
    }

    /**
     * Subject check callback from SubjectListAdapter: type carries the subject id, quantity its
     * fee as a whole number, and mode "1" a check, anything else an uncheck. The fee changes
     * paidTotal, shown as the amount, whether or not the id list changes. From paidTotal 0:
     * checking subject 4 at 500 gives 500 with ids "~4" and fees "~500"; checking 7 at 300 gives
     * 800, "~4~7", "~500~300"; unchecking 4 gives 300, "~7", "~300".
     */
    @Override
    public void onQrRequested(String type, String mode, String position,String quantity, BatchItem batchItem) {
        if (mode.equals("1")) {
            paidTotal = paidTotal + Integer.parseInt(quantity);
        } else {
            paidTotal = paidTotal - Integer.parseInt(quantity);
        }
        amountView.setText("" + paidTotal);
        if (mode.equals("1")) {
            // Every id is stored with a leading "~", including the first, so an entry is found
            // whole by searching for "~" plus the id plus "~" in the list with a "~" appended.
            if (!hasSubject(selectedSubjectIds, type)) {
                selectedSubjectIds = selectedSubjectIds + "~" + type;
                subjectAmounts = subjectAmounts + "~" + quantity;
            }
        } else {
            if (hasSubject(selectedSubjectIds, type)) {
                String[] lists = withoutSubject(selectedSubjectIds, subjectAmounts, type);
                selectedSubjectIds = lists[0];
                subjectAmounts = lists[1];
            }
        }
    }

    @Override
    public void onSelect(String taxAmount, String taxId) {
        selectedTaxAmounts.add(taxAmount);
        selectedTaxIds.add(taxId);
        updateTaxTotals(selectedTaxAmounts, selectedTaxIds,"add");
    }

    @Override
    public void onDeselect(String taxAmount, String taxId) {
        selectedTaxAmounts.remove(taxAmount);
        selectedTaxIds.remove(taxId);
        updateTaxTotals(selectedTaxAmounts, selectedTaxIds,"remove");
    }

    /**
     * Two-digit text for day and month: 3 gives "03", 12 gives "12"; a year is above 9 and passes
     * through unchanged.
     */
    public String padNumber(int num){
        if(num<=9) {
            return "0" + num;
        }
        else{
            return String.valueOf(num);
        }
    }

    /**
     * Linear search over batchDetails by the id stored in each entry's title; -1 when none
     * matches. The batch listener calls it once for each value it reads.
     */
    public int findBatchIndex(String batchId){
        for(int i = 0; i < batchDetails.size(); i++){
            if(batchId.equals(batchDetails.get(i).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notice, menu);
        MenuItem item = menu.findItem(R.id.menu_view);
        item.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if(mode.equalsIgnoreCase("update")) {
                finish();
            }
            else {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                finish();
            }
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        if(mode.equalsIgnoreCase("update")) {
            finish();
        }
        else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }
    }

    /**
     * PNG is lossless, so the quality value 100 is ignored and the full bitmap is kept.
     * Base64.DEFAULT wraps the text with line breaks, which the server receives as part of the
     * form field. A null bitmap returns the marker "empty", which readFormFields turns into "".
     */
    public String encodeBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return "empty";
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // Results from the picker and crop screens go straight to imagePicker, which handles them
        // for whichever view pickImage was given.
        imagePicker.handleCropResult(requestCode, resultCode, resultIntent);
    }

    /**
     * One queue field serves every request in the class; it is built when the activity object is
     * created, before onCreate, with this activity as its argument.
     */
    final ScreenRequestQueue requestQueue = new ScreenRequestQueue(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the screen in a fixed order: theme and layout, session and centre ids, views,
        // default dates and visibility, the mode from the intent extras with its loaders, and last
        // the listeners. Because the listeners come last, the setText and setChecked calls made
        // inside populateForm do not fire them; later asynchronous replies that set views do.
        super.onCreate(savedInstanceState);

        ThemeUtils.applyTheme(this, "");
        setContentView(R.layout.a_add_student);
        SharedPreferences sessionPrefs = getSharedPreferences("appSession", MODE_PRIVATE);
        // logBy, muid and coachingId go out with every request; they come from the "appSession"
        // and "selectedGym" preferences and default to "".
        logBy = sessionPrefs.getString("uid", "");
        muid = sessionPrefs.getString("muid", "");
        String permission = sessionPrefs.getString("permission", "");
        SharedPreferences gymPrefs = getSharedPreferences("selectedGym", MODE_PRIVATE);
        coachingId = gymPrefs.getString("gymId", "");
        bindViews();
        // startDate starts as today in yyyy-MM-dd; readFormFields later replaces it with the start
        // date view's text.
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String strDate = sdf.format(date);
        startDate = strDate;
        cancelImage.setVisibility(View.GONE);
        checkingView.setVisibility(View.GONE);
        chequeLayout.setVisibility(View.GONE);
        cardLayout.setVisibility(View.GONE);

        RequestCreator imageRequest = Picasso.with(this)
                .load(R.drawable.male_member);
        imageRequest.transform(new CircleTransform());
        imageRequest.into(userImage);
        imagePicker = new ImagePicker(AddStudent.this);
        onlineLayout.setVisibility(View.GONE);
        deleteDoc1.setVisibility(View.GONE);
        deleteDoc2.setVisibility(View.GONE);
        deleteDoc3.setVisibility(View.GONE);
        taxRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager taxLayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        taxRecycler.setLayoutManager(taxLayoutManager);
        subjectRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager subjectLayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        subjectRecycler.setLayoutManager(subjectLayoutManager);
        // The bill date shows today in the same format.
        long yourmilliseconds = System.currentTimeMillis();
        SimpleDateFormat sdfa = new SimpleDateFormat("yyyy-MM-dd");
        Date resultdate = new Date(yourmilliseconds);
        String s = sdfa.format(resultdate);
        billDateView.setText(s);
        otherLayout.setVisibility(View.GONE);
        // The two section headers are checkboxes that only show or hide their section and swap the
        // arrow icon.
        paymentDetailCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    paymentDetailLayout.setVisibility(View.VISIBLE);
                    planArrow.setImageResource(R.drawable.ic_arrow_down);
                }else{
                    paymentDetailLayout.setVisibility(View.GONE);
                    planArrow.setImageResource(R.drawable.ic_arrow_right);
                }
            }
        });
        otherDetailsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    otherLayout.setVisibility(View.VISIBLE);
                    otherArrow.setImageResource(R.drawable.ic_arrow_down);
                }else{
                    otherLayout.setVisibility(View.GONE);
                    otherArrow.setImageResource(R.drawable.ic_arrow_right);

                }
            }
        });
        // Checked before the radio group has a listener, so feeType stays at its "F_B" default
        // without the listener running.
        fullRadio.setChecked(true);

        // memberData wins over enquiryData: with it the screen edits a stored student; with
        // enquiryData it adds one prefilled from the enquiry; with neither it adds a blank one and
        // starts the course, sub-course and batch chain.
        if (getIntent().getSerializableExtra("memberData") != null) {
            memberData = (MemberData) getIntent().getSerializableExtra("memberData");
            getSupportActionBar().setTitle("Edit Student");
            submitButton.setText(R.string.update);
            mode = "update";
            if (memberData != null) {
                populateForm("update");
            }
        }
        else if (getIntent().getSerializableExtra("enquiryData") != null) {
            enquiryData = (HistoryDetail) getIntent().getSerializableExtra("enquiryData");
            getSupportActionBar().setTitle("Add Student");
            submitButton.setText(R.string.submit);
            mode = "add";
            if (enquiryData != null) {
                // The enquiry path skips loadCourses; populateForm loads the batches and the empty
                // discount, payment and tax lists itself.
                loadNextMemberId();
                populateForm("add");
            }
        }


        else {
            getSupportActionBar().setTitle("Add Student");
            submitButton.setText(R.string.submit);
            mode = "add";
            loadNextMemberId();
            setupDiscountSpinner("");
            setupPaymentSpinner("");
            loadCourses();
            setupTaxes("");

        }

        // Debounced availability check: each change cancels the pending timer and schedules a new
        // one a second ahead, so only the id left after a second without typing is checked. The
        // watcher also fires when loadNextMemberId's reply sets the field.
        userIdView.addTextChangedListener(new TextWatcher() {
            private Timer searchTimer = new Timer();

            @Override
            public void afterTextChanged(final Editable s) {
                // A cancelled Timer cannot schedule again, so a new one is created below for each
                // change.
                searchTimer.cancel();
                checkingView.setVisibility(View.VISIBLE);
                checkingView.setText(R.string.checking);
                searchTimer = new Timer();
                // Read here on the UI thread; the task below runs on the Timer's own thread.
                final String memberId = userIdView.getText().toString().trim();
                searchTimer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                if (!memberId.equals("")) {
                                    checkMemberId(memberId);
                                }
                            }
                        },
                        1000
                );
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // Applies a chosen batch: copies its details from batchDetails, clears the subject choices
        // in add mode, rebuilds the subject list and sets the fee fields by feeType. In update
        // mode the first selection after the ledger clears feeApplied keeps the stored amount, and
        // every later one writes the batch fee. The paid field is enabled only for a real batch.
        batchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // On selecting a spinner item
                selectedBatchName = batchNames.get(position);
                // The placeholder's id is "", which validateAndSave refuses for a non-VIP student.
                selectedBatchId = batchIds.get(position);

                if (selectedBatchName.equals("Select Batch")) {
                    batchTypeLayout.setVisibility(View.GONE);
                }
                else {
                    batchTypeLayout.setVisibility(View.VISIBLE);
                }
                // The details are found by id through findBatchIndex; the spinner position indexes
                // only batchNames and batchIds.
                selectedBatchName = batchDetails.get(findBatchIndex(selectedBatchId)).getCode();
                batchDate = batchDetails.get(findBatchIndex(selectedBatchId)).getDate();
                batchTime = batchDetails.get(findBatchIndex(selectedBatchId)).getTime();
                batchLocation = batchDetails.get(findBatchIndex(selectedBatchId)  ).getLocation();
                batchDescription = batchDetails.get(findBatchIndex(selectedBatchId)).getDescription();
                String demoFee = batchDetails.get(findBatchIndex(selectedBatchId)).getDescription();
                batchStatus = batchDetails.get(findBatchIndex(selectedBatchId)).getStatus();
                // subjectItems now points at the batch's own list inside batchDetails, and the
                // adapter below is built on it.
                subjectItems = batchDetails.get(findBatchIndex(selectedBatchId)).getItems();
                // In add mode the new batch's subjects start unchecked, so the previous batch's
                // checks go. Update mode keeps the subjects loaded from the ledger.
                if (mode.equals("add")) {
                    paidTotal = 0;
                    selectedSubjectIds = "";
                    subjectAmounts = "";
                }
                subjectAdapter = new SubjectListAdapter(AddStudent.this, subjectItems, AddStudent.this,"addStudent",null,selectedSubjects);
                subjectRecycler.setAdapter(subjectAdapter);
                // A batch with an empty demo fee hides the demo option; the feeType branch below
                // may change the layouts again.
                if (demoFee.isEmpty()) {
                    demoRadio.setVisibility(View.GONE);
                    demoBatchLayout.setVisibility(View.GONE);
                    batchFeeLayout.setVisibility(View.VISIBLE);
                } else {
                    demoRadio.setVisibility(View.VISIBLE);
                    demoBatchLayout.setVisibility(View.VISIBLE);
                    batchFeeLayout.setVisibility(View.GONE);
                }
                // For a full batch and a subject-only batch the fee comes from the location slot,
                // batchLocation; a demo fee type puts the demo fee in its own field and leaves the
                // amount field as it is.
                if(feeType.equals("F_B")) {
                    demoBatchLayout.setVisibility(View.GONE);
                    batchFeeLayout.setVisibility(View.VISIBLE);
                    if (mode.equalsIgnoreCase("update") && feeApplied == false) {
                        feeApplied = true;
                    } else {
                        amountView.setText(batchLocation);
                    }
                    if (selectedBatchName.equalsIgnoreCase("Select Batch")) {
                        paidAmountView.setEnabled(false);
                    } else {
                        paidAmountView.setEnabled(true);
                    }
                }
                else if(feeType.equals("D")){
                    demoFeeView.setText(batchDescription);
                    demoBatchLayout.setVisibility(View.VISIBLE);
                    batchFeeLayout.setVisibility(View.GONE);

                }
                else {
                    demoBatchLayout.setVisibility(View.GONE);
                    batchFeeLayout.setVisibility(View.VISIBLE);
                    if (mode.equalsIgnoreCase("update") && feeApplied == false) {
                        feeApplied = true;
                    } else {
                        amountView.setText(batchLocation);
                    }
                    if (selectedBatchName.equalsIgnoreCase("Select Batch")) {
                        paidAmountView.setEnabled(false);
                    } else {
                        paidAmountView.setEnabled(true);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // The discount field is enabled only for a real type, so the placeholder leaves it
        // read-only; any text left in it is sent only with a chosen type.
        discountTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // On selecting a spinner item
                discountType = discountTypes.get(position);
                if(discountType.equalsIgnoreCase("Discount Type")){
                    discountView.setEnabled(false);
                }
                else{
                    discountView.setEnabled(true);
                }
                 }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Shows the detail section for the chosen method and hides the others; the placeholder
        // matches none and leaves the sections as they were. The cheque date is cleared on every
        // choice.
        paymentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // On selecting a spinner item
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

                chequeDateView.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        addImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagePicker.pickImage(cancelImage, userImage);
                // The flag is set when the picker opens. readFormFields encodes what userImage
                // shows only once cancelImage is back, which a finished crop does.
                photoSelected = 1;
            }
        });
        // Removing the photo stores "blank" in photoData, which getParams sends as the image value
        // because the key goes out for any non-empty string; the default picture is drawn in its
        // place.
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userBitmap = null;
                photoSelected = 0;
                cancelImage.setVisibility(View.GONE);
                RequestCreator imageRequest = Picasso.with(AddStudent.this)
                        .load(R.drawable.male_member);
                imageRequest.transform(new CircleTransform());
                imageRequest.into(userImage);
                photoData = "blank";
            }
        });
        uploadDoc1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagePicker.pickImage(deleteDoc1, doc1Image);
                doc1Selected = 1;
            }
        });
        doc2UploadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagePicker.pickImage(deleteDoc2, doc2Image);
                doc2Selected = 1;
            }
        });
        uploadDoc3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagePicker.pickImage(deleteDoc3, doc3Image);
                doc3Selected = 1;
            }
        });
        // Deleting a document likewise stores "blank", so its id key is still sent with that text,
        // and puts the sample picture back.
        deleteDoc1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doc1Bitmap = null;
                doc1Selected = 0;
                deleteDoc1.setVisibility(View.GONE);
                doc1Image.setImageResource(R.drawable.upload_doc_sample);
                doc1Data = "blank";
            }
        });
        deleteDoc2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doc2Bitmap = null;
                doc2Selected = 0;
                deleteDoc2.setVisibility(View.GONE);
                doc2Image.setImageResource(R.drawable.upload_doc_sample);
                doc2Data = "blank";

            }
        });
        deleteDoc3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doc3Bitmap = null;
                doc3Selected = 0;
                deleteDoc3.setVisibility(View.GONE);
                doc3Image.setImageResource(R.drawable.upload_doc_sample);
                doc3Data = "blank";

            }
        });
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userBitmap = null;
                photoSelected = 0;
                cancelImage.setVisibility(View.GONE);
                RequestCreator imageRequest = Picasso.with(AddStudent.this)
                        .load(R.drawable.male_member);
                imageRequest.transform(new CircleTransform());
                imageRequest.into(userImage);
                photoData = "blank";
            }
        });
        // Each date field opens the same DatePickerFragment; the "showDialog" value is the only
        // difference between them.
        dobView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newDob = new DatePickerFragment();
                Bundle b = new Bundle();
                b.putString("showDialog", "dob");
                newDob.setArguments(b);
                newDob.show(getFragmentManager(), "Date Picker");
            }
        });
        dueDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newDueDate = new DatePickerFragment();
                Bundle b = new Bundle();
                b.putString("showDialog", "duedate");
                newDueDate.setArguments(b);
                newDueDate.show(getFragmentManager(), "Date Picker");
            }
        });
        billDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newBillDate = new DatePickerFragment();
                Bundle b = new Bundle();
                b.putString("showDialog", "billdate");
                newBillDate.setArguments(b);
                newBillDate.show(getFragmentManager(), "Date Picker");
            }
        });
        anniversaryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newAnniversary = new DatePickerFragment();
                Bundle b = new Bundle();
                b.putString("showDialog", "anni");
                newAnniversary.setArguments(b);
                newAnniversary.show(getFragmentManager(), "Date Picker");
            }
        });
        chequeDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newChequeDate = new DatePickerFragment();
                Bundle b = new Bundle();
                b.putString("showDialog", "chqdate");
                newChequeDate.setArguments(b);
                newChequeDate.show(getFragmentManager(), "Date Picker");
            }
        });
        // readFormFields copies the views into fields, calculateAmounts derives dueAmount from
        // them, and validateAndSave then checks those values before sending; in any other order
        // the checks would see stale values.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                readFormFields();
                calculateAmounts();
                validateAndSave();
            }
        });
        // Unchecking VIP shows vipLayout again and makes validateAndSave require the plan and
        // payment data.
        vipCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    vipStatus = "yes";
                    vipLayout.setVisibility(View.GONE);
                }
                else {
                    vipStatus = "no";
                    vipLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Each change to the paid amount, and likewise to the discount below, re-reads the whole
        // form, re-encoding any picked pictures, and refreshes the tax and due views.
        paidAmountView.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                readFormFields();
                calculateAmounts();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        discountView.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                readFormFields();
                calculateAmounts();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Switching the type updates feeType and the visible sections. Full and subject-only set
        // the amount to the batch fee, batchLocation; demo sets both the amount and the demo fee
        // field to batchDescription. The subject lists are not cleared here.
        batchTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if(fullRadio.isChecked()){
                    feeType = "F_B";
                    batchFeeLayout.setVisibility(View.VISIBLE);
                    demoBatchLayout.setVisibility(View.GONE);
                    subjectOnlyLayout.setVisibility(View.GONE);
                    amountView.setText(batchLocation);
                    demoFeeView.setText("0");
                }
                else if(subjectOnlyRadio.isChecked()){
                    feeType = "S_O";
                    batchFeeLayout.setVisibility(View.VISIBLE);
                    demoBatchLayout.setVisibility(View.GONE);
                    subjectOnlyLayout.setVisibility(View.VISIBLE);
                    demoBatchLayout.setVisibility(View.GONE);
                    amountView.setText(batchLocation);
                    demoFeeView.setText("0");
                }
                else if(demoRadio.isChecked()){
                    feeType = "D";
                    demoBatchLayout.setVisibility(View.VISIBLE);
                    batchFeeLayout.setVisibility(View.GONE);

                    subjectOnlyLayout.setVisibility(View.GONE);
                    amountView.setText(batchDescription);
                    demoFeeView.setText(batchDescription);
                }
            }
        });
        // The start date picker also receives the chosen batch name and the demo days value held
        // in batchStatus.
        startDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newSday = new DatePickerFragment();
                Bundle b = new Bundle();
                b.putString("showDialog", "sday");
                b.putString("selectedplan",selectedBatchName);
                b.putString("planduo", batchStatus);
                newSday.setArguments(b);
                newSday.show(getFragmentManager(), "Date Picker");
            }
        });
    }

}
