/*
 * Shows a row of header cards, each with a radio button labeled with the item name and a text view
 * with its detail. Only one card is checked at a time. The checked index is kept as a string under
 * "position" in the "appSession" preferences and read back on every bind. A click stores the new
 * index, rebinds all rows and reports the item's id and index to the listener. A type of "member"
 * shows each card's counter layout; any other type hides it.
 */
package com.fenbevex.gocoaching.memberheader;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;

import java.util.List;

public class MemberHeaderAdapter extends RecyclerView.Adapter<MemberHeaderAdapter.MemberHeaderViewHolder> {
    private List<MemberHeaderItem> items;
    private Context context;
    private OnItemSelectListener listener;
    /**
     * Set from preferences on every bind. Because the stored default is "0", the first card is
     * checked when nothing has been saved yet.
     */
    private int selectedPosition = -1;
    /**
     * Compared with equals in onBindViewHolder, so it must not be null.
     */
    String type;
    // Interface for item click callback
    public interface OnItemSelectListener {
        void onHeaderSelected(String clickedItem,Integer position);
    }

    public MemberHeaderAdapter(Context context, List<MemberHeaderItem> items, OnItemSelectListener listener, String type) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.type = type;
    }

    @Override
    public MemberHeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Integer division: a 1000-pixel parent gives 333-pixel cards, so three fit across. A
        // parent that has not been laid out yet reports width 0, which gives cards of width 0.
        int cardWidth = parent.getWidth() / 3;
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_memberheader, parent, false);

        // Set the width of the card view programmatically based on the calculated cardWidth
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = cardWidth;
        view.setLayoutParams(layoutParams);

        return new MemberHeaderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MemberHeaderViewHolder holder, final int position) {
        final MemberHeaderItem item = items.get(position);
        holder.radioButton.setText(item.getName());
        holder.nameView.setText(item.getDetail());


        // The selected position is kept in the session preferences
        final SharedPreferences prefs = context.getSharedPreferences("appSession", Context.MODE_PRIVATE);
        String login_type = prefs.getString("sType", "");
        // A stored string that is not a number makes parseInt throw NumberFormatException. An
        // empty string skips the parse and keeps the previous selectedPosition.
        String selectedPositionString = prefs.getString("position", "0");
        if (!selectedPositionString.isEmpty()) {
            selectedPosition = Integer.parseInt(selectedPositionString);
        }
        // The checked state is set both ways because recycled holders keep the check from the row
        // they showed before.
        if (position == selectedPosition) {
            holder.radioButton.setChecked(true);
        } else {
            holder.radioButton.setChecked(false);
        }
        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Update the selected position
                selectedPosition = position;
                // Notify changes to update the UI
                notifyItemRangeChanged(0, items.size());
                // Get a shared preferences editor
                SharedPreferences.Editor editor = prefs.edit();
                // Update the position value
                editor.putString("position", String.valueOf(position));
                // commit writes synchronously, so the new index is stored before the listener runs
                // and before the rebinds read it.
                editor.commit();
                if (listener != null) {
                    // Reports the item's id, not its display name, together with its index.
                    listener.onHeaderSelected(item.getId(), position);
                }
            }
        });


        if (type.equals("member")) {
            holder.counterLayout.setVisibility(View.VISIBLE);
        } else {
            holder.counterLayout.setVisibility(View.GONE);
        }
    }




    @Override
    public int getItemCount() {
        return items.size();
    }

    public class MemberHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        RadioButton radioButton;
        LinearLayout counterLayout;

        public MemberHeaderViewHolder(View view) {
            super(view);
            // Replaces the adapter's context field with the context of the inflated view.
            context = view.getContext();
            LinearLayout checkedLayout = view.findViewById(R.id.ll_selected);
            counterLayout = view.findViewById(R.id.ll_counter);
            radioButton = view.findViewById(R.id.rb_headname);
            nameView = view.findViewById(R.id.tv_ct);
        }
    }

}
