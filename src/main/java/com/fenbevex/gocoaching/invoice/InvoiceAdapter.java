/*
 * Lists a member's invoices and, when a permitted user taps a row's print control, fetches that
 * invoice's full bill from the server and opens the StudentInvoice screen. Each time a holder is
 * created, the adapter reads the session values (user, member, permission flags) and the selected
 * coaching id from shared preferences into fields, and the request later sends them. A tap checks
 * the print flags, clears the "mbill" preferences and calls loadInvoice. A successful reply
 * refills "mbill" with the bill fields before StudentInvoice starts; a failure leaves "mbill"
 * empty and shows an error toast.
 */
package com.fenbevex.gocoaching.invoice;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.fenbevex.gocoaching.global.pymnt.BaseApplication;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.student.activity.AddStudent;
import com.fenbevex.gocoaching.student.activity.StudentInvoice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All rows share the session fields and the single progressDialog, so a reply dismisses whichever
 * dialog was shown most recently.
 */
public class InvoiceAdapter extends RecyclerView.Adapter<InvoiceAdapter.InvoiceViewHolder> {
    private Context context;
    private List<InvoiceEntry> invoices;
    /**
     * These are set in onCreateViewHolder, so they are filled before any row can be tapped;
     * extraPermission stays null until a permission string splits into exactly eleven "~" parts.
     */
    private String userId, memberUid, permissions, gymId, extraPermission;
    /**
     * Nothing in the app ever fills this in, so it stays empty and the print flag in
     * extraPermission alone decides; it starts as "" rather than null so that a user without that
     * flag gets the "Permission Required!" toast instead of a crash.
     */
    private String printPermission = "";
    /**
     * Reassigned on every loadInvoice call and dismissed by both reply callbacks.
     */
    ProgressDialog progressDialog;

    /**
     * The list is kept as passed, not copied.
     */
    public InvoiceAdapter(Context context, List<InvoiceEntry> invoices) {
        this.context = context;
        this.invoices = invoices;
    }

    public class InvoiceViewHolder extends RecyclerView.ViewHolder {
        public TextView billDate, invoiceNo, billAmount, printButton;

        public InvoiceViewHolder(View itemView) {
            super(itemView);
            // Replaces the adapter's context with this row's item-view context; loadInvoice and
            // its callbacks use whichever context the latest holder set.
            context = itemView.getContext();
            billDate = itemView.findViewById(R.id.tv_billdate);
            invoiceNo = itemView.findViewById(R.id.tv_invno);
            billAmount = itemView.findViewById(R.id.tv_billAmt);
            printButton = itemView.findViewById(R.id.tv_print);
        }
    }


    @Override
    public InvoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Re-read on every holder creation, and because the fields are shared, a tap on any row
        // uses the values from the latest creation.
        SharedPreferences spGet = context.getSharedPreferences("appSession", Context.MODE_PRIVATE);
        userId = spGet.getString("uid", "");
        memberUid = spGet.getString("muid", "");
        permissions = spGet.getString("permission", "");
        String[] out = permissions.split("~");
        if (out.length == 11) {
            // The added space keeps a trailing empty flag in the later comma split: "1,0," splits
            // into two parts, but "1,0, " gives three, the last a space that trim turns into "".
            // When the string does not have exactly eleven parts, extraPermission keeps whatever
            // an earlier call set.
            extraPermission = out[10] + " ";

        }
        // Sent as coaching_id; it is "" when no coaching has been selected.
        gymId = context.getSharedPreferences("selectedGym", Context.MODE_PRIVATE).getString("gymId", "");

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invoice, parent, false);
        return new InvoiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InvoiceViewHolder holder, int position) {
        InvoiceEntry entry = invoices.get(position);

        holder.billDate.setText(entry.getBillDate());
        holder.invoiceNo.setText(entry.getInvoiceNo());
        holder.billAmount.setText(entry.getAmount());
        // The print control's text is the entry's print URL, but the tap below loads the bill by
        // invoice number and does not use that URL.
        holder.printButton.setText(entry.getPrintUrl());

        // The listener is replaced on every bind and captures this row's entry, so a tap always
        // loads the invoice now shown.
        holder.printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When extraPermission holds at least ten comma-separated flags and the tenth is
                // "1", printing goes ahead with no further check.
                String[] flags = extraPermission == null ? new String[0] : extraPermission.split(",");
                if (flags.length > 9 && flags[9].trim().equalsIgnoreCase("1")) {
                    // Clearing "mbill" before the request means a failed load leaves no values
                    // from an earlier invoice in it.
                    SharedPreferences billPrefs = context.getSharedPreferences("mbill", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = billPrefs.edit();
                    editor.clear();
                    editor.apply();
                    loadInvoice(entry.getInvoiceNo());
                } else if (!printPermission.equals("")) {
                    SharedPreferences billPrefs = context.getSharedPreferences("mbill", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = billPrefs.edit();
                    editor.clear();
                    editor.apply();
                    loadInvoice(entry.getInvoiceNo());
                } else {
                    AddStudent.showToast(context, "Permission Required!", "i");
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return invoices.size();
    }

    // Load invoice and open StudentInvoice activity
    private void loadInvoice(final String inv_no) {

        // The dialog opens before the request is queued and is dismissed first thing in each
        // callback, before any parsing that could fail.
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("Please wait...");
        progressDialog.show();

        // A POST to the order-bill endpoint; Volley builds the body from getParams below when it
        // sends the request, and the reply goes to one of the two listeners.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.tutorapp.example/api_v1/view_orderbill.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JsonHolder jsonHolder = new JsonHolder(response);
                        JSONObject obj = jsonHolder.parseJson();
                        try {

                            // The server signals success with the string "false" under "error";
                            // any other value takes the failure branch, and a reply without
                            // "error" throws into the catch below.
                            if (obj.getString("error").equals("false")) {
                                // Each of the 34 reply fields is stored under its own key with an
                                // "m_" prefix, except "mem_id", which becomes "m_member_id".
                                SharedPreferences billPrefs = context.getSharedPreferences("mbill", Context.MODE_PRIVATE);
                                SharedPreferences.Editor Ed = billPrefs.edit();

                                // If any key is missing, getString throws before apply, so none of
                                // these puts is saved and "mbill" stays as the tap cleared it.
                                Ed.putString("m_invoice_no", obj.getString("invoice_no"));
                                Ed.putString("m_member_name", obj.getString("member_name"));
                                Ed.putString("m_member_address", obj.getString("member_address"));
                                Ed.putString("m_cell_phone", obj.getString("cell_phone"));
                                Ed.putString("m_gmail", obj.getString("gmail"));
                                Ed.putString("m_date", obj.getString("date"));
                                Ed.putString("m_member_id", obj.getString("mem_id"));
                                Ed.putString("m_program_name", obj.getString("program_name"));
                                Ed.putString("m_start_date", obj.getString("start_date"));
                                Ed.putString("m_expiry_date", obj.getString("expiry_date"));
                                Ed.putString("m_surcharge", obj.getString("surcharge"));
                                Ed.putString("m_enrollment_fee", obj.getString("enrollment_fee"));
                                Ed.putString("m_discount_amount", obj.getString("discount_amount"));
                                Ed.putString("m_taxable_amount", obj.getString("taxable_amount"));
                                Ed.putString("m_tax_amount", obj.getString("tax_amount"));
                                Ed.putString("m_final_amount_debit", obj.getString("final_amount_debit"));
                                Ed.putString("m_final_amount_credit", obj.getString("final_amount_credit"));
                                Ed.putString("m_due_amount", obj.getString("due_amount"));
                                Ed.putString("m_course", obj.getString("course"));
                                Ed.putString("m_sub_course", obj.getString("sub_course"));
                                Ed.putString("m_comp_name", obj.getString("comp_name"));
                                Ed.putString("m_comp_gst", obj.getString("comp_gst"));
                                Ed.putString("m_org_name", obj.getString("org_name"));
                                Ed.putString("m_org_logo", obj.getString("org_logo"));
                                Ed.putString("m_gst_no", obj.getString("gst_no"));
                                Ed.putString("m_address", obj.getString("address"));
                                Ed.putString("m_address2", obj.getString("address2"));
                                Ed.putString("m_city", obj.getString("city"));
                                Ed.putString("m_state", obj.getString("state"));
                                Ed.putString("m_email", obj.getString("email"));
                                Ed.putString("m_phone", obj.getString("phone"));
                                Ed.putString("m_website", obj.getString("website"));
                                Ed.putString("m_amount", obj.getString("amount"));
                                Ed.putString("m_tax_id", obj.getString("tax_id"));


                                // apply updates the in-memory preferences at once, and commit also
                                // writes them to disk before returning, so the values are in place
                                // before StudentInvoice starts.
                                Ed.apply();
                                Ed.commit();

                                Intent intent = new Intent(context, StudentInvoice.class);
                                context.startActivity(intent);

                            } else {

                                String msg = obj.getString("msg");
                                AddStudent.showToast(context, "Something Went Wrong", "e");

                            }

                        } catch (JSONException e) {
                            // A missing key in either branch ends here, with the same toast as a
                            // server-reported error.
                            e.printStackTrace();
                            AddStudent.showToast(context, "Something Went Wrong", "e");
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors close the dialog and show an error message.
                        progressDialog.dismiss();
                        AddStudent.showToast(context, "Something Went Wrong", "e");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Values come from the fields set in onCreateViewHolder; a value missing from
                // preferences is sent as "" rather than left out.
                Map<String, String> params = new HashMap<>();
                params.put("log_by", userId);
                params.put("invoice_no", inv_no);
                params.put("muid", memberUid);
                params.put("coaching_id", gymId);
                return params;
            }
        };

        // The request runs asynchronously on BaseApplication's queue, so loadInvoice returns
        // before either listener runs.
        BaseApplication.requestQueue(context).add(stringRequest);
    }

}
