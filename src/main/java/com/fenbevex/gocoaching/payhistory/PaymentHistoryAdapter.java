/*
 * Shows a member's payment rows, each with date, amount, an Amount or Refund label, and print and
 * delete icons, and it handles both actions. The constructor decides the mode. With an
 * OnDeleteRequestListener, rows use the fuller layout with pay mode, and deletes go to that
 * listener. Otherwise rows use the short layout, and deletes run through deletePayment, which
 * posts to the server and calls the DataChangeListener afterwards. onCreateViewHolder loads the
 * user id, member uid, permission flags and gym id that the print and delete paths read later.
 */
package com.fenbevex.gocoaching.payhistory;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.fenbevex.gocoaching.global.pymnt.BaseApplication;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.callback.DataChangeListener;
import com.fenbevex.gocoaching.helper.JsonHolder;
import com.fenbevex.gocoaching.student.activity.AddStudent;
import com.fenbevex.gocoaching.student.activity.MemberReceipt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentHistoryAdapter extends RecyclerView.Adapter<PaymentHistoryAdapter.PaymentViewHolder> {
    private List<PaymentItem> items;
    /**
     * The package-private fields are read directly by DeleteClickListener and
     * DeleteConfirmListener.
     */
    Context context;
    String memberId;
    private String memberRecordId;
    private String payerName;
    String invoiceNo;
    private DataChangeListener dataChangeListener;
    /**
     * userId, memberUid and gymId are filled in onCreateViewHolder and sent with each delete
     * request.
     */
    private String userId;
    private ProgressDialog progressDialog;
    OnDeleteRequestListener deleteRequestListener;
    private String gymId;
    private String memberUid;
    /**
     * Comma-separated flags: index 3 allows delete and index 4 allows print. It stays null unless
     * the stored login permission splits into exactly 11 parts.
     */
    String permission;
    private String viewMode = "";

    /**
     * Leaves deleteRequestListener null, so rows use the short layout and deletes go through the
     * confirm dialog. A null viewMode would throw at the equals calls.
     */
    public PaymentHistoryAdapter(Context context, List<PaymentItem> items, String memberId,
                                 String memberRecordId, String payerName, String invoiceNo,
                                 DataChangeListener dataChangeListener, String viewMode) {
        this.context = context;
        this.items = items;
        this.memberId = memberId;
        this.memberRecordId = memberRecordId;
        this.payerName = payerName;
        this.invoiceNo = invoiceNo;
        this.dataChangeListener = dataChangeListener;
        this.viewMode = viewMode;

    }

    /**
     * Leaves dataChangeListener null and viewMode "", so the icons show and deletes are handed to
     * the listener.
     */
    public PaymentHistoryAdapter(Context context, List<PaymentItem> items, String memberId,
                                 String memberRecordId, String payerName, String invoiceNo,
                                 OnDeleteRequestListener deleteRequestListener) {
        this.context = context;
        this.items = items;
        this.memberId = memberId;
        this.memberRecordId = memberRecordId;
        this.payerName = payerName;
        this.invoiceNo = invoiceNo;
        this.deleteRequestListener = deleteRequestListener;

    }

    public interface OnDeleteRequestListener {
        void onDeleteRequested(String paymentId, String memberId, String invoiceNo);
    }

    @Override
    public PaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Re-read on every holder creation, so the values follow the current session.
        SharedPreferences mpreferences = context.getSharedPreferences("appSession", Context.MODE_PRIVATE);
        userId = mpreferences.getString("uid", "");
        memberUid = mpreferences.getString("muid", "");
        String loginPermission = mpreferences.getString("permission", "");
        // Only an 11-part value sets permission, taken from its last part. Any other count leaves
        // the previous value, which is null at first, so print and delete then show "Permission
        // Required!".
        String[] arrParts = loginPermission.split("~");
        if (arrParts.length == 11) {
            permission = arrParts[10];
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("selectedGym", Context.MODE_PRIVATE);
        gymId = sharedPreferences.getString("gymId", "");
        View view;
        if (deleteRequestListener != null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payhistory, parent, false);
        } else {
            // Both view modes inflate the short layout. View_Only differs only in
            // onBindViewHolder, where it hides the icons.
            if (viewMode.equals("View_Only")) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payhistory_short, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payhistory_short, parent, false);
            }
        }
        return new PaymentViewHolder(view);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(PaymentViewHolder holder, final int position) {
        final PaymentItem item = items.get(position);
        holder.payDate.setText(item.getPayDate());
        holder.amountPaid.setText(item.getAmount());
        // payDetail is looked up only in listener mode. The short-layout path leaves it null, so
        // it is written only here.
        if (deleteRequestListener != null) {
            holder.payDetail.setText(item.getPayMode());
        }
        // The last row hides its divider. Visibility is set both ways because holders are
        // recycled.
        if (position == items.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        holder.printIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index 4 is the fifth flag, so "0,0,0,0,1" allows printing.
                if (permission != null && permission.split(",")[4].trim().equalsIgnoreCase("1")) {
                    // The receipt gets the invoice, payer name, member id and record id from the
                    // adapter, and the date, amount and mode from this row.
                    Intent myIntent = new Intent(context, MemberReceipt.class);
                    myIntent.putExtra("rInv", invoiceNo);
                    myIntent.putExtra("rName", payerName);
                    myIntent.putExtra("rId", memberId);
                    myIntent.putExtra("rmemId", memberRecordId);
                    myIntent.putExtra("rDate", item.getPayDate());
                    myIntent.putExtra("rPay", item.getAmount());
                    myIntent.putExtra("rPayMode", item.getPayMode());
                    context.startActivity(myIntent);
                } else {
                    AddStudent.showToast(context, "Permission Required!", "i");
                }
            }
        });
        // View_Only hides both icons, so no print or delete click can happen in that mode.
        if (viewMode.equals("View_Only")) {
            holder.deleteIcon.setVisibility(View.GONE);
            holder.printIcon.setVisibility(View.GONE);
            holder.payDate.setText(item.getPayDate());
            holder.amountPaid.setText(item.getAmount());
        } else {
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.printIcon.setVisibility(View.VISIBLE);
            holder.payDate.setText(item.getPayDate());
            holder.amountPaid.setText(item.getAmount());
        }

        // The comparison ignores case, so "credit" also gives "Amount". Any other value gives
        // "Refund", and a null type throws.
        if (item.getType().equalsIgnoreCase("Credit")) {
            holder.payType.setText("Amount");
        } else {
            holder.payType.setText("Refund");
        }


        // A new listener is attached on every bind, so a recycled holder deletes the item it
        // currently shows.
        holder.deleteIcon.setOnClickListener(new DeleteClickListener(this, item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class PaymentViewHolder extends RecyclerView.ViewHolder {
        TextView payDate;
        TextView payType;
        TextView payDetail;
        TextView amountPaid;
        ImageView printIcon;
        ImageView deleteIcon;
        View divider;

        public PaymentViewHolder(View view) {
            super(view);
            // Replaces the adapter's context with the context of the inflated view.
            context = view.getContext();
            payDate = view.findViewById(R.id.tv_paydate);
            payType = view.findViewById(R.id.tv_paytype);
            amountPaid = view.findViewById(R.id.tv_amtpaid);
            printIcon = view.findViewById(R.id.iv_print);
            deleteIcon = view.findViewById(R.id.iv_delete);
            divider = view.findViewById(R.id.view1);

            if (deleteRequestListener != null) {
                payDetail = view.findViewById(R.id.tv_paydetail);
            }
        }
    }

    /**
     * Posts a delete request as form fields and keeps a progress dialog up until a response or
     * error arrives. A reply whose "error" is the string "false" shows "msg" and notifies
     * dataChangeListener. Any other "error" value shows "error_msg". Parse failures show "Delete
     * failed" and still notify, while network errors only show the toast. The items list is not
     * changed here; the owner has to reload it when notified.
     */
    final void deletePayment(String id, String memberId, String invoiceNo) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(R.string.deleting);
        progressDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.gocoaching.co.in/api_v1/delete_payment.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JSONObject obj = new JsonHolder(response).parseJson();

                        try {
                            String isError = obj.getString("error");

                            // An exact string match: only "false" counts as success.
                            if (isError.equals("false")) {

                                AddStudent.showToast(context, obj.getString("msg"), "s");
                                if (dataChangeListener != null)
                                    dataChangeListener.onDataChanged();
                            } else {
                                // A missing "error_msg" throws JSONException, which the catch
                                // below handles.
                                String errorMsg = obj.getString("error_msg");
                                AddStudent.showToast(context, errorMsg, "e");

                            }

                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                            AddStudent.showToast(context, "Delete failed", "e");
                            // After a parse failure the outcome is unknown, but the owner is still
                            // asked to refresh.
                            if (dataChangeListener != null)
                                dataChangeListener.onDataChanged();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures do not trigger onDataChanged, so the list stays as it
                        // was.
                        progressDialog.dismiss();
                        AddStudent.showToast(context, "Delete failed", "e");
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters for the delete request
                Map<String, String> params = new HashMap<>();
                params.put("log_by", userId);
                params.put("id", id);
                params.put("invoice_no", invoiceNo);
                params.put("member_id", memberId);
                params.put("muid", memberUid);
                params.put("coaching_id", gymId);
                return params;
            }

        };

        BaseApplication.requestQueue(context).add(postRequest);
    }

}
