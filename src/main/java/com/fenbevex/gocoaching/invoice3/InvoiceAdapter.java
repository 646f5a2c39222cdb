/*
 * Shows a list of Bill records as cards, each with its amounts, course and batch, plus buttons
 * that open payment, refund or edit screens or fetch a printable invoice. onCreateViewHolder reads
 * session values (user id, muid, permission string, coaching id) from shared preferences into
 * fields. The click handlers and both network calls then send those fields as POST parameters, so
 * they depend on a holder having been created first. In "addmoney" or "View_Only" mode each bound
 * card also loads its invoice's payments into a nested list. fetchInvoice stores the server's
 * invoice details in the "mbill" preferences and then opens StudentInvoice.
 */
package com.fenbevex.gocoaching.invoice3;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.fenbevex.gocoaching.global.pymnt.BaseApplication;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.callback.DataChangeListener;
import com.fenbevex.gocoaching.helper.JsonArrayRequest;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.payhistory.PaymentHistoryAdapter;
import com.fenbevex.gocoaching.payhistory.PaymentItem;
import com.fenbevex.gocoaching.student.activity.AddNewBill;
import com.fenbevex.gocoaching.student.activity.AddPayment;
import com.fenbevex.gocoaching.student.activity.AddStudent;
import com.fenbevex.gocoaching.student.activity.StudentInvoice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the list adapter and also as the listener handed to each nested PaymentHistoryAdapter,
 * so changes reported by a payment list reach onDataChanged here.
 */
public class InvoiceAdapter extends RecyclerView.Adapter<InvoiceAdapter.ViewHolder> implements PaymentHistoryAdapter.OnDeleteRequestListener, DataChangeListener {
    private Context context;
    private List<Bill> bills;
    private String memberId;
    private String courseId;
    private String memberName;
    private String planType;
    private String permissions;
    private DataChangeListener listener;
    private PaymentHistoryAdapter paymentAdapter;
    /**
     * The ViewHolder shows the history section for "addmoney" or "View_Only", ignoring case.
     * onBindViewHolder loads payments for "addmoney", ignoring case; for an exact "View_Only" it
     * rereads ids, hides the action controls and loads payments too.
     */
    private String mode = "";
    /**
     * Session values filled in onCreateViewHolder and sent as request parameters; in View_Only
     * mode onBindViewHolder replaces muid and coachingId with the values stored under
     * "memNDetails".
     */
    private String logBy,muid,coachingId;
    private ProgressDialog progressDialog;
    /**
     * Comma-separated permission flags taken from the eleventh "~" segment of the stored
     * permission string. It stays null unless that string has exactly eleven segments, and while
     * null both print and edit report "Permission Required!".
     */
    String permissionCodes;
    /**
     * Keeps the given list itself, not a copy, so getItemCount reports its size at each call.
     */
    public InvoiceAdapter(Context context, List<Bill> bills, String memberId, String courseId, String memberName, String planType, DataChangeListener listener, String mode) {
        this.context = context;
        this.bills = bills;
        this.memberId = memberId;
        this.courseId = courseId;
        this.memberName = memberName;
        this.planType = planType;
        this.listener = listener;
        this.mode = mode;
    }

    /**
     * Fetches one invoice's full details and hands them to StudentInvoice through the "mbill"
     * preferences file. A progress dialog shows while the POST runs, and both the success and the
     * error callbacks dismiss it.
     */
    private void fetchInvoice(String member_invoice_id) {

        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(R.string.please_wait);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.tutorhub.example/api_v1/view_orderbill.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.dismiss();

                        JsonHolder j = new JsonHolder(response);
                        JSONObject jobj = j.parseJson();

                        try {
                            // The server signals success with the text "false" in "error"; any
                            // other value shows the server's "msg" instead.
                            if (jobj.getString("error").equals("false")) {

                                SharedPreferences sharedPrefs = context.getSharedPreferences("mbill", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPrefs.edit();

                                // Each value is stored under its response key with an "m_" prefix,
                                // except "mem_id", which becomes "m_member_id".
                                editor.putString("m_invoice_no", jobj.getString("invoice_no"));
                                editor.putString("m_member_name", jobj.getString("member_name"));
                                editor.putString("m_member_address", jobj.getString("member_address"));
                                editor.putString("m_cell_phone", jobj.getString("cell_phone"));
                                editor.putString("m_gmail", jobj.getString("gmail"));
                                editor.putString("m_date", jobj.getString("date"));
                                editor.putString("m_member_id", jobj.getString("mem_id"));
                                editor.putString("m_program_name", jobj.getString("program_name"));
                                editor.putString("m_start_date", jobj.getString("start_date"));
                                editor.putString("m_expiry_date", jobj.getString("expiry_date"));
                                editor.putString("m_surcharge", jobj.getString("surcharge"));
                                editor.putString("m_enrollment_fee", jobj.getString("enrollment_fee"));
                                editor.putString("m_discount_amount", jobj.getString("discount_amount"));
                                editor.putString("m_taxable_amount", jobj.getString("taxable_amount"));
                                editor.putString("m_tax_amount", jobj.getString("tax_amount"));
                                editor.putString("m_final_amount_debit", jobj.getString("final_amount_debit"));
                                editor.putString("m_final_amount_credit", jobj.getString("final_amount_credit"));
                                editor.putString("m_due_amount", jobj.getString("due_amount"));
                                editor.putString("m_course", jobj.getString("course"));
                                editor.putString("m_sub_course", jobj.getString("sub_course"));

                                editor.putString("m_comp_name", jobj.getString("comp_name"));
                                editor.putString("m_comp_gst", jobj.getString("comp_gst"));
                                editor.putString("m_org_name", jobj.getString("org_name"));
                                editor.putString("m_org_logo", jobj.getString("org_logo"));
                                editor.putString("m_gst_no", jobj.getString("gst_no"));
                                editor.putString("m_address", jobj.getString("address"));
                                editor.putString("m_address2", jobj.getString("address2"));
                                editor.putString("m_city", jobj.getString("city"));
                                editor.putString("m_state", jobj.getString("state"));
                                editor.putString("m_email", jobj.getString("email"));
                                editor.putString("m_phone", jobj.getString("phone"));
                                editor.putString("m_website", jobj.getString("website"));

                                editor.putString("m_amount", jobj.getString("amount"));
                                editor.putString("m_tax_id", jobj.getString("tax_id"));
                                editor.apply();
                                editor.commit();

                                // Reached only after every key was read. If any key is missing,
                                // getString throws and the catch shows a generic error; the staged
                                // values are never applied and no screen opens.
                                Intent intent = new Intent(context, StudentInvoice.class);
                                context.startActivity(intent);
                            } else {
                                String err_msg = jobj.getString("msg");

                                AddStudent.showToast(context, err_msg, "e");
                            }

                        } catch (JSONException e) {

                            e.printStackTrace();
                            AddStudent.showToast(context, "Something Went Wrong", "e");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The dialog is closed and an error message is shown.
                        progressDialog.dismiss();
                        AddStudent.showToast(context, "Something Went Wrong", "e");
                    }
                })

        {
            // Volley builds the body from this map when the request is sent, so it uses logBy,
            // muid and coachingId as they are at that moment, not as they were when fetchInvoice
            // was called.
            @Override
            protected Map<String,String> getParams() {
                Map<String,String>  params = new HashMap<String, String>();
                params.put("log_by", logBy);
                params.put("invoice_no", member_invoice_id);
                params.put("muid", muid);
                params.put("coaching_id", coachingId);

                return params;
            }
        };

        BaseApplication.requestQueue(context).add(stringRequest);
    }



    /**
     * Loads the payments for one invoice into a card's nested list. An empty PaymentHistoryAdapter
     * is installed first so a recycled card never shows another invoice's payments while waiting.
     * The list is also tagged with the invoice number so a late reply can be recognised.
     */
    private void loadPayments(ProgressBar pBar, TextView tvNoFound, RecyclerView rvPayment, String memberId, String memberIid,String memberName, String Pinvoice,String mode) {
        List<PaymentItem> paymentItems = new ArrayList<>();
        paymentAdapter = new PaymentHistoryAdapter(context, paymentItems,memberId,memberIid,memberName,Pinvoice,this,mode);
        rvPayment.setAdapter(paymentAdapter);
        rvPayment.setTag(Pinvoice);

        pBar.setVisibility(View.VISIBLE);
        tvNoFound.setVisibility(View.GONE);

        // Parameters are copied into the map now, so muid and coachingId must already hold the
        // wanted values; View_Only binding sets them just before calling.
        String url = "https://www.tutorhub.example/api_v1/view_payments.php";
        Map<String, String> params = new HashMap<>();
        params.put("muid", muid);
        params.put("coaching_id", coachingId);
        params.put("invoice_no",Pinvoice);

        Response.Listener<JSONArray> listener = new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Drops a reply meant for an earlier binding. If the card was bound to INV1,
                // recycled to INV2, and INV1's payments arrive afterwards, the tag reads INV2 and
                // nothing changes.
                if (!Pinvoice.equals(rvPayment.getTag())) {
                    return;
                }

                pBar.setVisibility(View.GONE);

                // An element missing any key still adds an item holding only the fields set before
                // the failing read. An empty array leaves the list empty without showing the
                // not-found text.
                for(int i = 0;i<response.length();i++){
                    PaymentItem item = new PaymentItem();
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        item.setId(jsonObject.getString("id"));
                        item.setPayDate(jsonObject.getString("entry_date"));
                        item.setAmount(jsonObject.getString("amount"));
                        item.setPayMode(jsonObject.getString("payment_method"));
                        item.setType(jsonObject.getString("type"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    paymentItems.add(item);
                }

                // A fresh adapter over the filled list replaces the empty one installed earlier
                // and becomes the one held in paymentAdapter.
                paymentAdapter = new PaymentHistoryAdapter(context, paymentItems,memberId,memberIid,memberName,Pinvoice,InvoiceAdapter.this,mode);
                // Set the adapter
                rvPayment.setAdapter(paymentAdapter);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the spinner is hidden and the not-found text appears instead of a
                // list.
                pBar.setVisibility(View.GONE);
                tvNoFound.setVisibility(View.VISIBLE);
            }
        };

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, listener, errorListener, params);
        BaseApplication.requestQueue(context).add(jsonArrayRequest);
    }


    @Override
    public void onDeleteRequested(String paymentId, String invoiceId, String pMode) {

    }

    /**
     * Passes a change reported by a nested payment list to the listener given to the constructor;
     * with no listener the change is ignored.
     */
    @Override
    public void onDataChanged() {

        if (listener != null) {
            listener.onDataChanged();
        }
    }

    /**
     * Fills one card and wires its buttons. Each click handler reads the bill captured here, so a
     * card acts on the bill at its latest bound position.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final Bill bill = bills.get(position);

        viewHolder.tvBillDate.setText(bill.getBillDate());
        viewHolder.tvPlanAmount.setText(bill.getBillAmount());
        viewHolder.tvDiscount.setText(bill.getDiscount());
        // Tax appears as tax amount over taxable amount, for example "18/100".
        viewHolder.tvTax.setText(bill.getTaxAmount()+"/"+bill.getTaxableAmount());
        viewHolder.tvTotal.setText(bill.getTotalAmount());
        viewHolder.tvPaid.setText(bill.getPaidAmount());
        viewHolder.tvDue.setText(bill.getDueAmount());
        viewHolder.tvCourse.setText(bill.getCourse());
        viewHolder.tvSubCourse.setText(bill.getSubCourse());
        viewHolder.tvBatch.setText(bill.getBatch());

        // The batch type adds a label after the invoice number; any other type shows the number
        // alone.
        if (bill.getBatchType().equals("S_O")) {
            viewHolder.tvInvoiceNo.setText(bill.getInvoiceNo() + "(Subject Only)");
        } else if (bill.getBatchType().equals("F_B")) {
            viewHolder.tvInvoiceNo.setText(bill.getInvoiceNo() + "(Full Batch)");
        } else if (bill.getBatchType().equals("D")) {
            viewHolder.tvInvoiceNo.setText(bill.getInvoiceNo() + "(Demo Batch)");
        } else {
            viewHolder.tvInvoiceNo.setText(bill.getInvoiceNo());
        }

        // Refund is shown only for a demo batch ("D") with demo flag "1" whose paid amount is not
        // the exact text "0". The comparison is textual, so "0.00" counts as paid.
        if(bill.getBatchType().equals("D") && bill.getDemoFlag().equals("1") && !bill.getPaidAmount().equals("0")){
            viewHolder.llRefund.setVisibility(View.VISIBLE);
        } else {
            viewHolder.llRefund.setVisibility(View.GONE);
        }


        // Nested scrolling is off so the payment list scrolls with the outer list; a new layout
        // manager is set on every bind.
        viewHolder.rvPayHistory.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
        viewHolder.rvPayHistory.setLayoutManager(layoutManager);

        // Only the text before the first space is the invoice number: "INV7 (Demo)" gives "INV7",
        // and a value beginning with a space gives an empty string.
        final String invoiceNo = bill.getInvoiceNo().split(" ")[0];


        // In addmoney mode payments load on every bind, and the nested adapter receives an empty
        // mode.
        if(mode.equalsIgnoreCase("addmoney")){
            loadPayments(viewHolder.pBar,viewHolder.tvNoFound,viewHolder.rvPayHistory,memberId,courseId,memberName,invoiceNo,"");
        }

        // Only an exact "0" hides the add-payment row; any other text, including "0.00", shows it.
        if (bill.getDueAmount().equalsIgnoreCase("0")) {
                viewHolder.llAddPay.setVisibility(View.GONE);
        } else {
            viewHolder.llAddPay.setVisibility(View.VISIBLE);
        }


        // Opens the payment screen in add mode for this member and invoice.
        viewHolder.ivAddPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String invoiceNo = bill.getInvoiceNo().split(" ")[0];

                Intent intent = new Intent(context, AddPayment.class);
                intent.putExtra("action", "add");
                intent.putExtra("addPayName", memberName);
                intent.putExtra("addPayId",memberId );
                intent.putExtra("addPayInv", invoiceNo);
                intent.putExtra("addPayType", "");
                context.startActivity(intent);
            }
        });

        // Refund opens the same screen in refund mode and also passes the paid amount.
        viewHolder.llRefund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String invoiceNo = bill.getInvoiceNo().split(" ")[0];

                Intent intent = new Intent(context, AddPayment.class);
                intent.putExtra("action", "refund");
                intent.putExtra("addPayName", memberName);
                intent.putExtra("addPayId",memberId );
                intent.putExtra("addPaidAmount",bill.getPaidAmount());
                intent.putExtra("addPayInv", invoiceNo);
                intent.putExtra("addPayType", "");
                context.startActivity(intent);
            }
        });


        viewHolder.ivPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fifth comma-separated permission flag must be "1". With "1,0,1,0,1", index 4
                // is "1", so printing proceeds.
                if(permissionCodes != null && permissionCodes.split(",")[4].trim().equalsIgnoreCase("1")) {
                    String invoiceNo = bill.getInvoiceNo().split(" ")[0];
                    if (!invoiceNo.equals("")) {
                        SharedPreferences sharedPrefs = context.getSharedPreferences("mbill", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        // The "mbill" file is cleared before fetching so no values from an earlier
                        // invoice remain beside the new ones.
                        editor.clear();
                        editor.apply();
                        fetchInvoice(invoiceNo);
                    } else {
                        String errMsg = "Invoice number not found";
                        AddStudent.showToast(context, errMsg, "i");
                    }
                } else{
                    AddStudent.showToast(context,"Permission Required!","i");
                }
            }
        });

        viewHolder.ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String invoiceNo = bill.getInvoiceNo().split(" ")[0];

                // Editing needs the third flag, index 2, to be "1".
                if(permissionCodes != null && permissionCodes.split(",")[2].trim().equalsIgnoreCase("1")) {

                    // A bill type made only of digits, optionally negative (for example "12" or
                    // "-3"), is edited through AddPayment after a confirmation. Any other type
                    // opens AddNewBill with the bill's full values.
                    if (bill.getBillType().matches("-?\\d+")) {

                        AlertDialog.Builder ab = new AlertDialog.Builder(context);
                        ab.setTitle("2131886646 " + invoiceNo + " ?");
                        ab.setMessage("If you edit Invoice, all part payment will be deleted automatically. Only the paid amount entry is inserted.");
                        ab.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(context, AddPayment.class);
                                intent.putExtra("action", "edit");
                                intent.putExtra("addPayName", memberName);
                                intent.putExtra("addPayId",memberId );
                                intent.putExtra("addPayInv", invoiceNo);
                                intent.putExtra("addPayDate", bill.getBillDate());
                                intent.putExtra("addPayInvID", bill.getBillId());
                                intent.putExtra("addplanType",planType);
                                intent.putExtra("addPayType", "");
                                context.startActivity(intent);
                            }
                        });

                        ab.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog
                            }
                        });

                        // The dialog is not cancelable, so it closes only through OK or Cancel.
                        ab.setCancelable(false);
                        ab.show();

                    } else {
                        Intent intent = new Intent(context, AddNewBill.class);
                        intent.putExtra("action", "edit");
                        intent.putExtra("payname", memberName);
                        intent.putExtra("payid", memberId);
                        intent.putExtra("paymemid", "");
                        intent.putExtra("payInvID", bill.getBillId());
                        intent.putExtra("payInv", invoiceNo);
                        intent.putExtra("payDate", bill.getBillDate());
                        intent.putExtra("paybilltype", bill.getBillType());
                        intent.putExtra("paybillamt", bill.getBillAmount());
                        intent.putExtra("paymethod", bill.getPaymentMethod());
                        intent.putExtra("paypaid", bill.getPaidAmount());
                        intent.putExtra("paydisctype", bill.getDiscountType());
                        intent.putExtra("paydisc", bill.getDiscount());
                        intent.putExtra("paytaxid", bill.getTaxId());
                        context.startActivity(intent);
                    }
                } else{
                    AddStudent.showToast(context,"Permission Required!","i");
                }
            }
        });

        // View_Only hides the action controls and loads payments. muid and coachingId are reread
        // from "memNDetails" first because loadPayments copies them into its request at once, and
        // the new values stay in the fields for later requests.
        if (mode.equals("View_Only")) {

            // Get shared preferences
            SharedPreferences sharedPrefs = context.getSharedPreferences("memNDetails", Context.MODE_PRIVATE);
            muid = sharedPrefs.getString("muid","");
            coachingId = sharedPrefs.getString("coaching_id", "");


            viewHolder.llAddPay.setVisibility(View.GONE);
            viewHolder.ivPrint.setVisibility(View.GONE);
            viewHolder.llEdit.setVisibility(View.GONE);
            viewHolder.tvPrint.setVisibility(View.GONE);
            loadPayments(viewHolder.pBar,viewHolder.tvNoFound,viewHolder.rvPayHistory,memberId,courseId,memberName,invoiceNo,"View_Only");
        }
    }

    /**
     * Session values are reread from preferences each time a holder is created, before the layout
     * is inflated; binding and the requests use whatever these fields last held.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        SharedPreferences sharedPrefs = context.getSharedPreferences("appSession", Context.MODE_PRIVATE);
        logBy = sharedPrefs.getString("uid", "");
        muid = sharedPrefs.getString("muid", "");
        permissions = sharedPrefs.getString("permission", "");


        // The permission string is split on "~", and its eleventh segment is kept only when there
        // are exactly eleven; otherwise permissionCodes keeps its earlier value, which is null at
        // first.
        String[] per = permissions.split("~");
        if(per.length==11){
            permissionCodes = per[10];
        }

        // Get shared preferences
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("selectedGym", Context.MODE_PRIVATE);

        // The coaching id comes from the "gymId" key of "selectedGym".
        coachingId = sharedPreferences.getString("gymId", "");
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_printhistory, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return bills.size();
    }

    /**
     * Holds one card's views, looked up once; the tag on rvPayHistory records which invoice its
     * payments belong to.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvBillDate, tvInvoiceNo,tvPlanAmount,tvDiscount,tvTax,tvTotal,tvPaid,tvDue,tvPrint,tvCourse,tvSubCourse,tvBatch,tvNoFound;
        ImageView ivAddPay,ivPrint,ivEdit;
        LinearLayout llAddPay,llHistory,llEdit,llRefund;
        RecyclerView rvPayHistory;
        ProgressBar pBar;

        public ViewHolder(View itemView) {
            super(itemView);
            // Replaces the adapter's context with the item view's, which later dialogs, toasts and
            // intents use.
            context = itemView.getContext();

            tvBillDate = itemView.findViewById(R.id.tv_billDate);
            tvInvoiceNo = itemView.findViewById(R.id.tv_invno);
            tvPlanAmount = itemView.findViewById(R.id.plan_amount);
            tvDiscount = itemView.findViewById(R.id.disc);
            tvTax = itemView.findViewById(R.id.tax);
            tvTotal = itemView.findViewById(R.id.total);
            tvPaid = itemView.findViewById(R.id.paid);
            tvDue = itemView.findViewById(R.id.due);
            tvCourse = itemView.findViewById(R.id.tv_course);
            tvSubCourse = itemView.findViewById(R.id.tv_sub_course);
            tvBatch = itemView.findViewById(R.id.tv_batch);
            ivAddPay = itemView.findViewById(R.id.addpay);
            ivPrint = itemView.findViewById(R.id.print);
            ivEdit = itemView.findViewById(R.id.edit);
            llAddPay = itemView.findViewById(R.id.lladdpay);
            LinearLayout mainll = itemView.findViewById(R.id.mainll);
            llHistory = itemView.findViewById(R.id.llhistory);
            llEdit = itemView.findViewById(R.id.ll_edit);
            llRefund = itemView.findViewById(R.id.llrefund);
            tvNoFound = itemView.findViewById(R.id.tv_nofound);
            tvPrint = itemView.findViewById(R.id.tv_print);

            tvNoFound.setVisibility(View.GONE);
            rvPayHistory = itemView.findViewById(R.id.rv_payhistory);
            pBar = itemView.findViewById(R.id.pbar);
            pBar.setVisibility(View.GONE);


            // The add-payment row starts hidden; onBindViewHolder then shows it whenever something
            // is due, except in View_Only mode.
            llAddPay.setVisibility(View.GONE);
            // The history section is shown only in the two modes that load payments.
            if (mode.equalsIgnoreCase("addmoney") || mode.equalsIgnoreCase("View_Only")) {
                llHistory.setVisibility(View.VISIBLE);
            } else {
                llHistory.setVisibility(View.GONE);
            }
        }
    }
}
