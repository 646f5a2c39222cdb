/*
 * Binds a list of StudentRecord objects to RecyclerView rows inflated from item_excel, one row per
 * record in list order. onCreateViewHolder inflates a row and caches its TextViews in an
 * ExcelViewHolder. onBindViewHolder then fills those cached views for a given position, so
 * recycled rows need no fresh lookups.
 */
package com.fenbevex.gocoaching.excel;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;

import java.util.List;

public class ExcelAdapter extends RecyclerView.Adapter<ExcelAdapter.ExcelViewHolder> {

    /**
     * The constructor stores this reference rather than a copy, and both getItemCount and
     * onBindViewHolder read this same list, so its size and order decide the rows.
     */
    private List<StudentRecord> records;

    public ExcelAdapter(List<StudentRecord> records) {
        this.records = records;
    }

    @Override
    public ExcelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent gives the row its layout params, while attachToRoot false leaves the
        // attaching to RecyclerView itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_excel, parent, false);
        return new ExcelViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ExcelViewHolder holder, int position) {

        StudentRecord record = records.get(position);

        holder.sId.setText(record.getSId());
        holder.name.setText(record.getName());
        holder.mobile.setText(record.getMobile());
        // Numbering is 1-based from the adapter position, so position 0 shows "1." and position 4
        // shows "5.".
        holder.serialNo.setText((position + 1) + ".");

        // A plan of "-" marks a record without plan details: all five plan-related columns then
        // show "-" whatever the record holds, while id, name and mobile are shown in both cases.
        if (!record.getPlan().equals("-")) {
            holder.course.setText(record.getCourse());
            holder.subcourse.setText(record.getSubcourse());
            holder.total.setText(record.getTotal());
            holder.dueAmount.setText(record.getDueAmount());
            holder.plan.setText(record.getPlan());
        } else {
            holder.course.setText("-");
            holder.subcourse.setText("-");
            holder.total.setText("-");
            holder.dueAmount.setText("-");
            holder.plan.setText("-");

        }

    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    public class ExcelViewHolder extends RecyclerView.ViewHolder {

        // Declaring views
        TextView sId;
        TextView name;
        TextView mobile;
        TextView plan;
        TextView course;
        TextView subcourse;
        TextView total;
        TextView dueAmount;
        TextView serialNo;


        /**
         * Looks up the nine TextViews once per inflated row, and every later bind of a recycled
         * row reuses these references.
         */
        public ExcelViewHolder(View itemView) {
            super(itemView);

            // Initializing views
            sId = itemView.findViewById(R.id.s_id);
            name = itemView.findViewById(R.id.name);
            mobile = itemView.findViewById(R.id.mobile);
            plan = itemView.findViewById(R.id.plan);
            course = itemView.findViewById(R.id.course);
            subcourse = itemView.findViewById(R.id.subcourse);
            total = itemView.findViewById(R.id.total);
            dueAmount = itemView.findViewById(R.id.due_amt);
            serialNo = itemView.findViewById(R.id.s_no);

        }
    }
}
