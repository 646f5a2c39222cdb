/*
 * Shows one row per SubjectSummary with its name and count, and gives each row's container a click
 * action chosen by the type string. With type "total", a click opens ViewAttendanceReport carrying
 * the adapter's userId and the row's subject and batch ids. With "batch", it opens the same screen
 * with an empty userId, and any other type only shows a short toast. BatchAttendanceAdapter
 * creates one of these per batch row and passes its own summary type down.
 */
package com.fenbevex.gocoaching.attendance.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.attendance.activity.ViewAttendanceReport;

import java.util.List;

public class AttendanceSummaryAdapter extends RecyclerView.Adapter<AttendanceSummaryAdapter.SummaryViewHolder> {

    private Context context;
    private List<SubjectSummary> items;

    private String userId,type;

    // Constructor to initialize the adapter with context and data
    AttendanceSummaryAdapter(Context context, List<SubjectSummary> items, String userId, String type) {
        this.context = context;
        this.items = items;
        this.userId = userId;
        this.type = type;
    }

    public class SummaryViewHolder extends RecyclerView.ViewHolder {
        TextView name,count;
        LinearLayout container;

        public SummaryViewHolder(View itemView) {
            super(itemView);
            // Replaces the adapter's context with the item view's context, which the click
            // listeners later use to start the report screen or show the toast.
            context = itemView.getContext();

            name = itemView.findViewById(R.id.tv_name);
            count = itemView.findViewById(R.id.tv_count);
            container = itemView.findViewById(R.id.ll_view);
        }
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull AttendanceSummaryAdapter.SummaryViewHolder holder, int position) {
       SubjectSummary item = items.get(position);

       // The match ignores case, so "Total" or "TOTAL" also take this branch.
       if (type.equalsIgnoreCase("total"))
       {
           holder.name.setText(item.getName());
           holder.count.setText(item.getCount());

           // A listener is set on every bind, so a recycled holder drops the previous row's
           // action. The captured item ties the extras to this row.
           holder.container.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   Intent intent = new Intent(context,ViewAttendanceReport.class);
                   intent.putExtra("userId",userId);
                   intent.putExtra("subid",item.getSubjectId());
                   intent.putExtra("batchid",item.getBatchId());
                   context.startActivity(intent);
               }
           });
       } else if (type.equalsIgnoreCase("batch")){

           holder.name.setText(item.getName());
           holder.count.setText(item.getCount());

           holder.container.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   Intent intent = new Intent(context,ViewAttendanceReport.class);
                   // Unlike the total branch, the adapter's userId is not sent here, and the
                   // report screen receives an empty string.
                   intent.putExtra("userId","");
                   intent.putExtra("subid",item.getSubjectId());
                   intent.putExtra("batchid",item.getBatchId());
                   context.startActivity(intent);
               }
           });
       }
       else {
           holder.name.setText(item.getName());
           holder.count.setText(item.getCount());

           holder.container.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   Toast.makeText(context,"Soon",Toast.LENGTH_SHORT).show();
               }
           });
       }
    }

    @NonNull
    @Override
    public AttendanceSummaryAdapter.SummaryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_attendance_rv, parent, false);
        return new AttendanceSummaryAdapter.SummaryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
