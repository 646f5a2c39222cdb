/*
 * Shows a list of HistoryItem rows in a RecyclerView. onCreateViewHolder inflates
 * item_threadhistory and caches its three TextViews in a HistoryViewHolder. onBindViewHolder
 * copies the log date, follow-up date and entry of the item at the given position into those
 * views. The adapter reads the list it was given on every call, so that list's size drives
 * getItemCount.
 */
package com.fenbevex.gocoaching.enquiry.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    /**
     * Stores the caller's list reference itself, not a copy, so get and size always see that
     * list's current contents.
     */
    private List<HistoryItem> items;

    /**
     * Package-private, so only code in the model package can build this adapter.
     */
    HistoryAdapter(List<HistoryItem> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(HistoryAdapter.HistoryViewHolder v, int i) {
        // Position i comes from RecyclerView and stays below getItemCount, which is items.size().
        HistoryItem item = items.get(i);
        v.logDateText.setText(item.getLogDate());
        v.followUpDateText.setText(item.getFollowUpDate());
        v.entryText.setText(item.getEntry());

    }
    public class HistoryViewHolder extends RecyclerView.ViewHolder {

        TextView logDateText;
        TextView followUpDateText;
        TextView entryText;

        /**
         * The view lookups run once per holder, and onBindViewHolder reuses the cached TextViews
         * for every item bound to this holder.
         */
        public HistoryViewHolder(View itemView) {
            super(itemView);
            logDateText = itemView.findViewById(R.id.tv_logDate);
            followUpDateText = itemView.findViewById(R.id.tv_followup_date);
            entryText = itemView.findViewById(R.id.tv_followEntry);

        }
    }

    @Override
    public HistoryAdapter.HistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params but
        // leaves attaching it to RecyclerView itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_threadhistory, viewGroup, false);
        return new HistoryAdapter.HistoryViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
