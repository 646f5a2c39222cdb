/*
 * Shows a list of CollectionItem records in a RecyclerView, one row per item inflated from
 * item_collection. onCreateViewHolder builds a CollectionViewHolder that finds the four text views
 * once, and onBindViewHolder fills them from the item at the given position. The adapter keeps the
 * list it was given rather than a copy, so changes to that list appear only after the adapter is
 * notified.
 */
package com.fenbevex.gocoaching.collection;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;

import java.util.List;

public class CollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<CollectionItem> items;

    public CollectionAdapter(List<CollectionItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CollectionItem item = items.get(position);
        // The cast holds because onCreateViewHolder only returns CollectionViewHolder, so there is
        // a single view type.
        CollectionViewHolder collectionViewHolder = (CollectionViewHolder) holder;
        collectionViewHolder.dateText.setText(item.getDate());
        collectionViewHolder.invoiceNoText.setText(item.getInvoiceNo());
        collectionViewHolder.nameText.setText(item.getName());
        // Paid amount and balance share one view: "500" and "200" give "500 ( 200 )", and a null
        // part prints as "null".
        collectionViewHolder.paidAmountText.setText(item.getPaidAmount() + " ( "+item.getBalance()+" )");
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_collection, parent, false);
        return new CollectionViewHolder(view);
    }

    public class CollectionViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        TextView invoiceNoText;
        TextView nameText;
        TextView paidAmountText;

        public CollectionViewHolder(@NonNull View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.e_cdate);
            invoiceNoText = itemView.findViewById(R.id.c_invno);
            nameText = itemView.findViewById(R.id.tv_name);
            paidAmountText = itemView.findViewById(R.id.tv_paidamt);
        }
    }
}
