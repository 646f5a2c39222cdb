package com.fenbevex.gocoaching.notice.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.notice.activity.AddNotice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.ViewHolder> {

    private List<Notice> notices;
    private Context context;
    private OnDeleteListener deleteListener;

    /**
     * The list is kept by reference, so callers changing it must also call the notify methods.
     */
    public NoticeAdapter(Context context, List<Notice> notices, OnDeleteListener deleteListener) {
        this.context = context;
        this.notices = notices;
        this.deleteListener = deleteListener; // Set the delete listener
    }

    @Override
    public NoticeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the layout
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notice, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Turns "yyyy-MM-dd" into abbreviated month, day and year in the device locale. Parsing is
     * lenient, so month 13 rolls into the next year; unparsable input returns null, which then
     * shows as "null" in the row.
     */
    public String formatDate(String dateStr) {
        // Input format for the date string
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");

        // Output format for the desired output
        SimpleDateFormat outputFormat = new SimpleDateFormat("MMM dd, yyyy");

        String formattedDate = null;
        try {
            // Parse the input date string
            Date date = inputFormat.parse(dateStr);

            // Format the parsed date into the desired output format
            formattedDate = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formattedDate;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(NoticeAdapter.ViewHolder holder, int position) {
        // Bind data to the views
        Notice notice = notices.get(position);
        String startDate = formatDate(notice.getStartDate());
        String endDate = formatDate(notice.getEndDate());
        holder.dates.setText(startDate + " To " + endDate);
        holder.messageFor.setText("Message (For "+notice.getAudience()+" )");
        holder.message.setText(notice.getMessage());

        // Set edit button click listener
        holder.editButton.setOnClickListener(view -> {
            // Handle edit button click
            Intent intent = new Intent(context, AddNotice.class);
            // Notice is Serializable so it can travel as this extra; AddNotice must read the same
            // key.
            intent.putExtra("notice_value", notice);
            // Start the new activity
            context.startActivity(intent);
        });

        // Set delete button click listener
        holder.deleteButton.setOnClickListener(view -> {
            // Handle delete button click
            if (deleteListener != null) {
                // The adapter does not remove the row itself; the listener must update the list
                // and notify.
                deleteListener.onDelete(notice);
            }
        });
    }

    @Override
    public int getItemCount() {
        return notices.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView dates, messageFor, message;
        public ImageView editButton, deleteButton;

        public ViewHolder(View itemView) {
            super(itemView);
            // Replaces the adapter's context with this view's context, which the edit click then
            // uses to start AddNotice.
            context = itemView.getContext();

            SharedPreferences sessionPrefs = context.getSharedPreferences("appSession", Context.MODE_PRIVATE);
            // Read once per holder, so recycled rows keep the visibility they were created with.
            String permission = sessionPrefs.getString("permission", "");


            dates = itemView.findViewById(R.id.tv_dates);
            messageFor = itemView.findViewById(R.id.tv_msg_for);
            message = itemView.findViewById(R.id.tv_message);
            editButton = itemView.findViewById(R.id.iv_edit);
            deleteButton = itemView.findViewById(R.id.iv_delete);
            // Hidden first so an empty or missing permission shows neither button.
            editButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);

            // The permission string holds "~"-separated "module,flag,..." sections, never the words
            // "edit" or "delete": a granted flag (",1") shows both buttons.
            if (permission.contains(",1")) {
                editButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public interface OnDeleteListener {
        void onDelete(Notice notice);
    }


}
