/*
 * Turns each DueAmtItem into one row. onCreateViewHolder inflates item_due_amt, and DueViewHolder
 * looks up the row's views once. onBindViewHolder then writes the item's text into those views and
 * loads the photo with Picasso. Rows show whatever strings the items hold, so a null value prints
 * as "null". The list is not copied, so a caller that changes it must notify the adapter before
 * the rows update.
 */
package com.fenbevex.gocoaching.due.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.helper.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Rows of ManageDueAmt: the member's photo, id, name, mobile and address, the joining and expiry
 * dates, and the plan amount, tax, paid and due amounts. The list is held by reference.
 */
public class DueAmtAdapter extends RecyclerView.Adapter<DueAmtAdapter.DueViewHolder> {

    private final Context context;
    /**
     * Indexed directly by adapter position on each bind; its size is the row count.
     */
    private final List<DueAmtItem> items;

    public DueAmtAdapter(Context context, List<DueAmtItem> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public DueViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_due_amt, parent, false);
        return new DueViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DueViewHolder holder, int position) {
        DueAmtItem item = items.get(position);
        // The id is shown with the "MId-" prefix, so id 17 reads "MId-17".
        holder.idText.setText("MId-" + item.getId());
        holder.nameText.setText(item.getMemberName());
        holder.mobileText.setText(item.getCellPhone());
        holder.addressText.setText(item.getMemberAddress());
        // The joining and expiry dates share one line, written as "date - expiry".
        holder.datesText.setText(item.getDate() + " - " + item.getExpiryDate());
        holder.amountText.setText("Amount: " + item.getAmount() + "  Tax: " + item.getTax()
                + "  Paid: " + item.getPaidAmount());
        holder.dueText.setText("Due: " + item.getDueAmount());

        // The gender avatar stays when the member has no photo or the photo fails to load.
        int avatar = "female".equalsIgnoreCase(item.getGender()) ? R.drawable.female_member : R.drawable.male_member;
        // A photo name counts only when it is non-null, non-empty and not exactly the text "null"
        // (this check is case-sensitive). In that case it is appended to the upload folder path,
        // and the gender avatar serves as both placeholder and error image. Any gender other than
        // "female" in any letter case, including null, gets the male avatar.
        if (item.getImage() != null && !item.getImage().isEmpty() && !item.getImage().equals("null")) {
            Picasso.with(context).load("https://www.app-backend.example/upload/" + item.getImage())
                    .placeholder(avatar).error(avatar).transform(new CircleTransform()).into(holder.photoView);
        } else {
            // Loading the avatar through Picasso as well keeps the same circular crop on every
            // row, with or without a photo.
            Picasso.with(context).load(avatar).transform(new CircleTransform()).into(holder.photoView);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class DueViewHolder extends RecyclerView.ViewHolder {
        ImageView photoView;
        /**
         * Bound once in the constructor, so binding a recycled row does no view lookups.
         */
        TextView idText, nameText, mobileText, addressText, datesText, amountText, dueText;

        public DueViewHolder(@NonNull View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.iv_due_photo);
            idText = itemView.findViewById(R.id.tv_due_memid);
            nameText = itemView.findViewById(R.id.tv_due_name);
            mobileText = itemView.findViewById(R.id.tv_due_mobile);
            addressText = itemView.findViewById(R.id.tv_due_address);
            datesText = itemView.findViewById(R.id.tv_due_dates);
            amountText = itemView.findViewById(R.id.tv_due_amounts);
            dueText = itemView.findViewById(R.id.tv_due_amount);
        }
    }
}
