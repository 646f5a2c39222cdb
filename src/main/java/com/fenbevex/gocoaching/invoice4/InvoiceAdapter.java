/*
 * Adapter that shows invoice rows in a RecyclerView and filters them by a search query. It holds
 * two lists: `items` is what is shown and counted, and `allItems` is what gets searched. The
 * Filter from getFilter builds a new matching list, or restores `allItems` for an empty query,
 * then swaps it into `items` and redraws. Each holder decides once, when it is created, whether
 * its delete icon is visible, based on the session permission string. Taps on that icon go to the
 * OnInvoiceClickListener with the bound row's status, uid and id.
 */
package com.fenbevex.gocoaching.invoice4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;

import java.util.ArrayList;
import java.util.List;

public class InvoiceAdapter  extends RecyclerView.Adapter<InvoiceAdapter.InvoiceViewHolder> implements Filterable {

    /**
     * This field is overwritten by every InvoiceViewHolder constructor with that item view's
     * context, so after the first holder is built it no longer points to the context passed in.
     */
    private Context context;
    /**
     * Rows currently displayed. It starts as the caller's list and is replaced by filter results,
     * so getItemCount and onBindViewHolder always read the latest filtered list.
     */
    private List<InvoiceModel> items;
    /**
     * Source list for every search. An empty query puts this same list object back into `items`,
     * so the two fields then share one list.
     */
    private List<InvoiceModel> allItems;
    private OnInvoiceClickListener listener;

    public interface OnInvoiceClickListener {
        /**
         * Receives the row's status, then getUid as `id`, then getId (the name column) as `refId`.
         */
        void onInvoiceClick(String status, String id, String refId);
    }

    public InvoiceAdapter(Context context, List<InvoiceModel> items,
                          List<InvoiceModel> allItems, OnInvoiceClickListener listener) {
        this.context = context;
        this.items = items;
        this.allItems = allItems;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(InvoiceViewHolder holder, int position) {

        // The row is captured as final so the click listener below reports this row even after the
        // holder is rebound to another position.
        final InvoiceModel item = items.get(position);

        holder.dateView.setText(item.getDate());
        holder.invoiceNoView.setText(item.getInvoiceNo());
        // The name column shows getId, which InvoiceModel fills from setMemberName.
        holder.nameView.setText(item.getId());

        // Example: tax "500" and percentage "18%" give "500 ( 18% )".
        String tax = item.getTax() + " ( " + item.getPercentage() + " )";
        holder.amountView.setText(tax);

        // Only an exact status of "1" dims the row and shows the deleted marker. The else branch
        // has to reset both, because a recycled holder keeps the alpha and icon of the row it
        // showed before.
        if (item.getStatus().equals("1")) {
            holder.mainLayout.setAlpha(0.3f);
            holder.deletedMemberIcon.setVisibility(View.VISIBLE);
        } else {
            holder.mainLayout.setAlpha(1.0f);
            holder.deletedMemberIcon.setVisibility(View.GONE);
        }

        // The listener is set again on every bind so that it always refers to the current item. A
        // null listener makes the tap do nothing.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onInvoiceClick(item.getStatus(), item.getUid(), item.getId());
                }
            }
        });
    }

    @Override
    public InvoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still lets the layout params from the XML apply.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mgt_invoice, parent, false);
        return new InvoiceViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, not allItems.
        return items.size();
    }

    @Override
    public Filter getFilter() {
        // Filter runs performFiltering on a worker thread and publishResults on the UI thread, so
        // `items` is only replaced on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String query = constraint.toString();
                List<InvoiceModel> shown;

                if (query.isEmpty()) {
                    shown = allItems;
                } else {
                    List<InvoiceModel> filtered = new ArrayList<>();
                    for (InvoiceModel model : allItems) {
                        // Matching ignores case: the query is looked for as a substring of either
                        // the id or the invoice number. Example: "ab" matches the id "Abel" and
                        // also the invoice number "INV-AB1".
                        if (model.getId().toUpperCase().contains(query.toUpperCase())
                                || model.getInvoiceNo().toLowerCase().contains(query.toLowerCase())) {
                            filtered.add(model);
                        }
                    }
                    shown = filtered;
                }

                FilterResults results = new FilterResults();
                results.values = shown;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The whole list is swapped at once, and notifyDataSetChanged redraws every row
                // because no per-item change is tracked.
                items = (ArrayList<InvoiceModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Inner, non-static class, so it can write the adapter's context field. Visibility of the
     * delete icon is fixed here once and is not re-checked in onBindViewHolder.
     */
    public class InvoiceViewHolder extends RecyclerView.ViewHolder {

        TextView dateView;
        TextView invoiceNoView;
        TextView nameView;
        TextView amountView;
        ImageView deleteButton;
        ImageView deletedMemberIcon;
        LinearLayout mainLayout;

        public InvoiceViewHolder(View itemView) {
            super(itemView);

            // Assigns the outer adapter's context field, which is then used to read the
            // "appSession" preferences.
            context = itemView.getContext();
            String permission = context
                    .getSharedPreferences("appSession", Context.MODE_PRIVATE)
                    .getString("permission", "");

            dateView = itemView.findViewById(R.id.e_cdate);
            invoiceNoView = itemView.findViewById(R.id.c_invno);
            nameView = itemView.findViewById(R.id.tv_name);
            amountView = itemView.findViewById(R.id.tv_paidamt);

            CardView cardView = itemView.findViewById(R.id.ll_main);
            deleteButton = itemView.findViewById(R.id.iv_delete_inv);
            deletedMemberIcon = itemView.findViewById(R.id.iv_deleted_mem);
            mainLayout = itemView.findViewById(R.id.rl_main);

            // Default hidden
            deleteButton.setVisibility(View.GONE);

            // Permission is read again for each new holder: the member group's delete flag.
            if (permission.split("~").length == 11 && permission.split("~")[10].split(",")[3].equals("1")) {
                // Example: a permission string with 11 "~"-parts whose last part is "0,0,0,1" has
                // "1" at comma index 3, so the icon shows; any other value leaves it hidden.
                deleteButton.setVisibility(View.VISIBLE);
            }
        }
    }

}
