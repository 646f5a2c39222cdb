/*
 * Binds each AttendanceRecord in a supplied list to one row of the item_attandance_history layout
 * in a RecyclerView. The row holder looks up its five text views once. onBindViewHolder fills them
 * from the record at the given position, and formatDate converts the stored date for display on
 * each bind. The list is held by reference, so changes to it appear only after the owner notifies
 * the adapter.
 */
package com.fenbevex.gocoaching.attendance.model;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AttendanceHistoryAdapter  extends RecyclerView.Adapter<AttendanceHistoryAdapter.HistoryViewHolder>
{
    private List<AttendanceRecord> records;

    public AttendanceHistoryAdapter(List<AttendanceRecord> records) {
        this.records = records;
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView batchName,subject,date,status,inTime ;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            batchName = itemView.findViewById(R.id.et_batch);
            subject = itemView.findViewById(R.id.et_subject);
            inTime = itemView.findViewById(R.id.tv_intime);
            date = itemView.findViewById(R.id.tv_date);
            status = itemView.findViewById(R.id.tv_status);
        }
    }

    /**
     * Parses a yyyy-MM-dd string and writes it back as a short month name, a two-digit day, a
     * comma and a four-digit year, using the device's default locale. If parsing fails, the stack
     * trace is printed and null is returned, which leaves the date view empty.
     */
    public String formatDate(String data){
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat outputFormat = new SimpleDateFormat("MMM dd, yyyy");

        String formattedDate = null;
        try {
            Date date = inputFormat.parse(data);
            formattedDate = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
        AttendanceRecord record = records.get(position);
        holder.batchName.setText(record.getBatchName());
        holder.subject.setText(record.getSubject());
        holder.inTime.setText(record.getInTime());
        holder.date.setText(formatDate(record.getDate()));
        // Every row shows Present, because the record has no status field of its own.
        holder.status.setText("Present");
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_attandance_history, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }
}
