/*
 * Shows invoices as rows with a date, a paid amount and a checkbox labelled with the invoice
 * number and status, for choosing invoices to delete. Each bind sets the checkbox from whether
 * checkedIds holds the invoice number. A tap reports that number to the listener as checked or
 * unchecked. The adapter only reads checkedIds, so the caller has to keep it in step with the
 * listener calls, or a recycled row will show the old state.
 */
package com.fenbevex.gocoaching.invoice2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;

import java.util.List;

public class InvoiceDeleteAdapter extends RecyclerView.Adapter<InvoiceDeleteAdapter.InvoiceViewHolder> {
    private Context context;
    private List<Invoice> invoices;
    private InvoiceListener listener;
    /**
     * Invoice numbers are what get looked up here.
     */
    private List<String> checkedIds;

    public InvoiceDeleteAdapter(Context context, List<Invoice> invoices, InvoiceListener listener, List<String> checkedIds) {
        this.invoices = invoices;
        this.listener = listener;
        this.checkedIds = checkedIds;
    }

    @Override
    public void onBindViewHolder(final InvoiceViewHolder holder, int position) {
        final Invoice invoice = invoices.get(position);
        holder.dateText.setText(invoice.getDate());
        holder.paidAmountText.setText(invoice.getPaidAmount());
        holder.checkBox.setText(invoice.getInvoiceNo() +" ("+invoice.getStatus()+")");
        // This is set on every bind because holders are reused; otherwise a row would keep the
        // tick of the invoice it last showed.
        holder.checkBox.setChecked(checkedIds.contains(invoice.getInvoiceNo()));

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs the box has already toggled, so isChecked gives the new
                // state.
                if(holder.checkBox.isChecked()) {
                    listener.onInvoiceChecked(invoice.getInvoiceNo());
                }else {
                    listener.onInvoiceUnchecked(invoice.getInvoiceNo());
                }
            }
        });


    }

    @Override
    public InvoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invdelete, parent, false);
        return new InvoiceViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return invoices.size();
    }

    public class InvoiceViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        TextView paidAmountText;
        CheckBox checkBox;

        public InvoiceViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();

            checkBox = itemView.findViewById(R.id.chk_inv);
            dateText = itemView.findViewById(R.id.tv_invdate);
            paidAmountText = itemView.findViewById(R.id.tv_paidAmt);
        }
    }

    public interface InvoiceListener {
        void onInvoiceChecked(String id);
        void onInvoiceUnchecked(String id);
    }
}
