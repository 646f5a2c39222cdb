/*
 * Binds each Topper to a row showing its name, its marks as "score/total" and its time taken. A
 * medal drawable is chosen from the rank text for the top three.
 */
package com.fenbevex.gocoaching.quiz.toppers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;

import java.util.List;

public class TopperAdapter extends RecyclerView.Adapter<TopperAdapter.TopperViewHolder> {

    private List<Topper> toppers;

    public TopperAdapter(Context context, List<Topper> toppers) {
        // The list is held by reference, so later changes to it show only after a notify call.
        this.toppers = toppers;
    }

    @Override
    public TopperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topper, parent, false);
        return new TopperViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(TopperViewHolder holder, final int position) {
        Topper topper = toppers.get(position);
        // The rank string is compared case-insensitively, e.g. "2" selects ic_toppersecond and "4"
        // hides the icon. Every branch sets visibility, because a recycled holder may still show
        // the icon from a top-three row.
        if (topper.getRank().equalsIgnoreCase("1")) {
            holder.rankIcon.setVisibility(View.VISIBLE);
            holder.rankIcon.setImageResource(R.drawable.ic_firsttop);
        } else if (topper.getRank().equalsIgnoreCase("2")) {
            holder.rankIcon.setVisibility(View.VISIBLE);
            holder.rankIcon.setImageResource(R.drawable.ic_toppersecond);
        } else if (topper.getRank().equalsIgnoreCase("3")) {
            holder.rankIcon.setVisibility(View.VISIBLE);
            holder.rankIcon.setImageResource(R.drawable.ic_thirdtop);
        } else {
            holder.rankIcon.setVisibility(View.GONE);
        }
        holder.nameText.setText(topper.getName());

        holder.marksText.setText(topper.getScore() + "/" + topper.getTotal());
        // Produces "in " followed by the raw timeTaken value. Java string concatenation prints a
        // null value as "null".
        holder.timeText.setText("in " + topper.getTimeTaken() );
    }

    public class TopperViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView marksText;
        public TextView timeText;
        public ImageView rankIcon;

        public TopperViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.tv_name);
            marksText = view.findViewById(R.id.tv_std_marks);
            timeText = view.findViewById(R.id.tv_timetaken);
            rankIcon = view.findViewById(R.id.iv_icon);
            // The icon starts hidden, and onBindViewHolder decides for each row whether it shows.
            rankIcon.setVisibility(View.GONE);
        }
    }



    @Override
    public int getItemCount() {
        return toppers.size();
    }

}
