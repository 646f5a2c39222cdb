/*
 * Lists plan rows, one per PlanItem. Each row shows the plan name with its period in parentheses,
 * the start and end dates, and the plan, paid, tax, due, discount and final amount strings exactly
 * as stored. PlanItem's renew date is not displayed; it decides whether the start-date and
 * end-date rows are visible.
 */
package com.fenbevex.gocoaching.myplan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;

import java.util.List;

public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.PlanViewHolder> {
    private List<PlanItem> items;
    /**
     * Filled in by PlanViewHolder from its inflated view.
     */
    private Context context;


    /**
     * Holds the caller's list itself, so the caller's changes to it appear after a notify call.
     */
    public PlanAdapter(Context context, List<PlanItem> items) {
        this.items = items;

    }

    @Override
    public PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.uitem_myplan, parent, false);


        return new PlanViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlanViewHolder holder, int position) {
        final PlanItem item = items.get(position);
        // For example, "Gold" and "3 Months" give "Gold (3 Months)". A null period prints as
        // "null".
        holder.planNameView.setText(item.getPlanName() + " (" + item.getPeriod() + ")");
        holder.startDateView.setText(item.getStartDate());
        // Amounts are shown as the raw strings from PlanItem, with no number formatting.
        holder.planAmtView.setText(item.getPlanAmt());
        holder.endDateView.setText(item.getEndDate());
        holder.paidAmtView.setText(item.getPaidAmt());
        holder.taxAmtView.setText(item.getTaxAmt());
        holder.dueAmtView.setText(item.getDueAmt());
        holder.discAmtView.setText(item.getDiscAmt());
        holder.finalAmtView.setText(item.getFinalAmt());

        // A renew date of "01-01-1970" or an empty string hides both date rows; any other value
        // shows them. Visibility is set both ways because recycled holders keep the previous row's
        // state. A null renew date throws NullPointerException here.
        if (item.getRenewDate().equals("01-01-1970") || item.getRenewDate().equals("")) {
            holder.startDateLayout.setVisibility(View.GONE);
            holder.endDateLayout.setVisibility(View.GONE);
        } else {
            holder.startDateLayout.setVisibility(View.VISIBLE);
            holder.endDateLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class PlanViewHolder extends RecyclerView.ViewHolder {
        public TextView planNameView;
        public TextView startDateView;
        public TextView planAmtView;
        public TextView endDateView;
        public TextView paidAmtView;
        public TextView taxAmtView;
        public TextView dueAmtView;
        public TextView discAmtView;
        public TextView finalAmtView;
        public LinearLayout endDateLayout;
        public LinearLayout startDateLayout;

        /**
         * Looks up each view once per holder so that binding only sets text and visibility.
         */
        public PlanViewHolder(View view) {
            super(view);
            context = view.getContext();
            planNameView = view.findViewById(R.id.tv_planName);
            startDateView = view.findViewById(R.id.tv_startDate);
            planAmtView = view.findViewById(R.id.tv_planAmt);
            endDateView = view.findViewById(R.id.tv_endDate);
            paidAmtView = view.findViewById(R.id.tv_paidAmt);
            taxAmtView = view.findViewById(R.id.tv_taxAmt);
            dueAmtView = view.findViewById(R.id.tv_dueAmt);
            discAmtView = view.findViewById(R.id.tv_discAmt);
            finalAmtView = view.findViewById(R.id.tv_finalAmt);
            endDateLayout = view.findViewById(R.id.ll_end_date);
            startDateLayout = view.findViewById(R.id.ll_start_date);

        }
    }

}
