/*
 * Shows recipients in a RecyclerView, each row with a name, a number, a coloured due amount and a
 * checkbox, and reports ticks to a BulkSelectionListener. checkedState holds each tick, keyed by
 * recipient ID, so a tick survives when a view is recycled. The first bind of a row sets its tick
 * from filter, and clicks change it after that.
 */
package com.fenbevex.gocoaching.messaging;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BulkMessageAdapter extends RecyclerView.Adapter<BulkMessageAdapter.BulkViewHolder> {
    private List<BulkRecipient> items;
    private BulkSelectionListener listener;
    /**
     * Maps a recipient ID to its tick; a recipient with no entry has not been bound yet.
     * Recipients that share an ID share one tick.
     */
    private Map<String, Boolean> checkedState = new HashMap<>();
    private String filter;

    /**
     * Both callbacks receive the recipient's phone number, not its ID.
     */
    public interface BulkSelectionListener {
        void onItemChecked(String numberOfPerson);

        void onItemUnchecked(String numberOfPerson);
    }

    public BulkMessageAdapter(List<BulkRecipient> items, BulkSelectionListener listener, String filter) {
        this.items = items;
        this.listener = listener;
        this.filter = filter;
    }

    /**
     * Stores the tick for the recipient at position without touching the view or the listener; a
     * null list entry is ignored.
     */
    private void setItemChecked(int position, boolean isChecked) {
        BulkRecipient recipient = items.get(position);
        if (recipient == null) {
            return;
        }
        checkedState.put(recipient.getId(), isChecked);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(BulkViewHolder holder, int position) {
        BulkRecipient recipient = items.get(position);
        holder.nameView.setText(recipient.getName());
        holder.numberView.setText(recipient.getNumber());
        // dueAmount must be null, the text "null", or a string Double.parseDouble accepts. Null,
        // "null" and any zero such as "0.00" show a green "Due - ₹0". A value of "150" shows a red
        // "Due - ₹150", keeping the raw string.
        if (recipient.getDueAmount()!=null && !recipient.getDueAmount().equals("null") && Double.parseDouble(recipient.getDueAmount())!=0.0){
            holder.dueView.setTextColor(Color.RED);
            holder.dueView.setText("Due - ₹"+recipient.getDueAmount());
        }else {
            holder.dueView.setTextColor(Color.GREEN);
            holder.dueView.setText("Due - ₹0");
        }
        // Only the last row hides its divider. Both branches set visibility because a recycled
        // holder keeps the previous row's state.
        if (position == items.size() - 1){
            holder.divider.setVisibility(View.GONE);
        }else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        // filter must be non-null. The first bind of a recipient sets its tick: a non-empty filter
        // ticks the row and an empty one clears it.
        if (checkedState.containsKey(recipient.getId())) {
            // Keep the tick already stored for this recipient.
        } else if (!filter.equals("")) {
            setItemChecked(position, true);
        }else {
            setItemChecked(position, false);
        }
        Boolean checked = checkedState.get(recipient.getId());
        holder.checkBox.setChecked(checked != null ? checked : false);
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox has already toggled when onClick runs, so isChecked gives the new
                // state. The map is updated before the listener is told.
                if (holder.checkBox.isChecked()) {
                    setItemChecked(position, true);
                    listener.onItemChecked(recipient.getNumber());
                } else {
                    setItemChecked(position, false);
                    listener.onItemUnchecked(recipient.getNumber());
                }
            }

        });
    }

    @Override
    public BulkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bulk_message, parent, false);
        return new BulkViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class BulkViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, numberView, dueView;
        CheckBox checkBox;
        View divider;
        public BulkViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            numberView = itemView.findViewById(R.id.tv_number);
            dueView = itemView.findViewById(R.id.tv_due_amount);
            checkBox = itemView.findViewById(R.id.check_box);
            divider = itemView.findViewById(R.id.view_line);
        }
    }
}
