/*
 * Lists batches, with each row showing the batch name above a nested RecyclerView of that batch's
 * subjects. The holder gives the nested list a vertical LinearLayoutManager once. Each bind copies
 * the batch's subjects into fresh SubjectSummary objects and attaches a new
 * AttendanceSummaryAdapter built with the batch's userId and the summaryType given here, which
 * decides what tapping a subject does.
 */
package com.fenbevex.gocoaching.attendance.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;

import java.util.ArrayList;
import java.util.List;

public class BatchAttendanceAdapter extends RecyclerView.Adapter<BatchAttendanceAdapter.BatchViewHolder> {

    private Context context;
    private List<BatchSummary> batches;

    private String summaryType;

    public BatchAttendanceAdapter(Context context, List<BatchSummary> batches,String summaryType) {
        this.context = context;
        this.batches = batches;
        this.summaryType = summaryType;
    }

    public class BatchViewHolder extends RecyclerView.ViewHolder {
        TextView batchName;
        RecyclerView logList;

        public BatchViewHolder(View itemView) {
            super(itemView);
            // Overwrites the adapter's context with this item view's context, and that same field
            // is handed to each nested AttendanceSummaryAdapter.
            context = itemView.getContext();

            batchName = itemView.findViewById(R.id.tv_name);
            logList = itemView.findViewById(R.id.rv_log);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            logList.setLayoutManager(layoutManager);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull BatchViewHolder holder, @SuppressLint("RecyclerView") int position) {
        BatchSummary batch = batches.get(position);

        holder.batchName.setText(batch.getBatchName());

        // Create a new list of SubjectSummary to pass to AttendanceSummaryAdapter
        List<SubjectSummary> modifiedSubjects = new ArrayList<>();
        // getSubjects must not return null, or the loop throws NullPointerException. The copies
        // keep only batch id, subject id, name and count, and batchName is not carried over.
        for (SubjectSummary subject : batch.getSubjects()) {
            modifiedSubjects.add(new SubjectSummary(
                    subject.getBatchId(),
                    subject.getSubjectId(),
                    subject.getName(),
                    subject.getCount()));
        }

        // A new nested adapter replaces the old one on each bind, so a recycled row never shows
        // another batch's subjects.
        AttendanceSummaryAdapter adapter = new AttendanceSummaryAdapter(context, modifiedSubjects,batch.getUserId(),summaryType);
        holder.logList.setAdapter(adapter);
    }


    @NonNull
    @Override
    public BatchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_attendance_new, parent, false);
        return new BatchViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return batches.size();
    }
}
