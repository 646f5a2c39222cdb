/*
 * Shows a library's plans inside the nested list of a card, one row per PlanItem with
 * "name(duration)" and its price. LibraryAdapter builds a new instance on every bind and only
 * passes a non-empty list. The list is read directly for each row and for the count.
 */
package com.fenbevex.gocoaching.library;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;

import java.util.List;

public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.PlanViewHolder> {
    private List<PlanItem> plans;

    PlanAdapter(List<PlanItem> plans) {
        this.plans=plans;
    }
    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(PlanViewHolder holder, int i) {
        PlanItem planItem=plans.get(i);
        // With name "Gold" and duration "3 months" the text is "Gold(3 months)", with no space
        // before the parenthesis. A null part prints as "null".
        holder.nameText.setText(planItem.getName()+"("+planItem.getDuration()+")");
        holder.priceText.setText(planItem.getPrice());
    }

    @Override
    public PlanViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_plan, viewGroup, false);
        return new PlanViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, or counting the rows fails.
        return this.plans.size();
    }

    public class PlanViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView priceText;
        public PlanViewHolder(View v) {
            super(v);
            nameText=v.findViewById(R.id.tv_plan_name);
            priceText=v.findViewById(R.id.tv_plan_price);
        }
    }
}
