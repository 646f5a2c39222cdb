/*
 * Shows a user's complaints in a RecyclerView, one row per Complain, with its number, detail and a
 * coloured, capitalised status. The constructor casts the given context to an Activity, so the
 * adapter has to be built from an Activity. onBindViewHolder sets the status colour and the view
 * button from the raw status string. It also attaches a row click that opens VComplain with the
 * Complain as the "CData" extra, followed by a bottom_up transition. Only a status that trims to
 * "pending" or "replied" opens the detail screen.
 */
package com.fenbevex.gocoaching.complaint;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.complaint.activity.VComplain;

import java.util.List;

public class ComplainAdapter extends RecyclerView.Adapter<ComplainAdapter.ComplainViewHolder> {

    private List<Complain> complaints;
    private Context context;
    private Activity activity;

    public ComplainAdapter(Context context, List<Complain> complaints) {

        this.context = context;
        this.complaints = complaints;
        // The cast throws ClassCastException for a non-Activity context. The Activity reference is
        // needed for overridePendingTransition after startActivity.
        activity = (Activity) context;
    }

    /**
     * Lowercases the whole string, splits it on single spaces and uppercases the first letter of
     * each word. Example: "IN  progress" splits into "in", "" and "progress"; the empty piece is
     * skipped, giving "In Progress".
     */
    private String capitalizeWords(String str){
        String[] words = str.toLowerCase().split(" ");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            // A separator goes in only before a non-empty word after the first, so a run of spaces
            // between words collapses to one.
            if (i > 0 && word.length() > 0) {
                sb.append(" ");
            }
            if (word.length() > 0) {
                String cap = word.substring(0, 1).toUpperCase() + word.substring(1);
                sb.append(cap);
            }
        }
        return sb.toString();
    }

    @Override
    public ComplainAdapter.ComplainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.complain_menu, parent, false);
        return new ComplainViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ComplainAdapter.ComplainViewHolder holder, final int position) {

        final Complain complaint = complaints.get(position);

        holder.idText.setText("No : " + complaint.getNumber());
        holder.detailText.setText(complaint.getDetail());
        // Only the displayed text is capitalised; the checks below compare the raw status, so it
        // must already be lowercase.
        holder.statusText.setText("Status : "+capitalizeWords(complaint.getStatus()));

        // These comparisons do not trim, unlike the click handler. A status of " closed " gets the
        // default colour and a visible button, yet a click on it still opens nothing.
        if(complaint.getStatus().equals("closed")){
            holder.statusText.setTextColor(context.getResources().getColor(R.color.Green));
        }else if(complaint.getStatus().equals("replied")){
            holder.statusText.setTextColor(context.getResources().getColor(R.color.DarkRed));
        }else{
            holder.statusText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }

        // Both branches set visibility because a recycled row may come from a complaint with a
        // different status.
        if(complaint.getStatus().equals("closed")){
            holder.viewButton.setVisibility(View.GONE);
        }else{
            holder.viewButton.setVisibility(View.VISIBLE);
        }

        // The listener captures this position's Complain and replaces any listener set by an
        // earlier binding of the same recycled row.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!complaint.getStatus().trim().equals("closed")){
                    switch (complaint.getStatus().trim()){
                        case "pending":
                            // Complain is Serializable, so the whole object can be put in the
                            // Intent; the detail screen reads it under "CData".
                            Intent i=new Intent(context, VComplain.class);
                            i.putExtra("CData", complaint);
                            context.startActivity(i);
                            // overridePendingTransition must come right after startActivity to
                            // apply to it. Here bottom_up is used for both the enter and the exit
                            // animation.
                            activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                            break;
                        case "replied":
                            Intent i2=new Intent(context, VComplain.class);
                            i2.putExtra("CData", complaint);
                            context.startActivity(i2);
                            activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                            break;
                        case "closed":
                            Intent i3=new Intent(context, VComplain.class);
                            i3.putExtra("CData", complaint);
                            context.startActivity(i3);
                            activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                            break;
                    }
                }
            }
        });
    }





    @Override
    public int getItemCount() {

        return complaints.size();
    }


    /**
     * Caches the row's views once per inflated layout, so binding only sets values.
     */
    class ComplainViewHolder extends RecyclerView.ViewHolder {

        TextView idText, detailText, statusText;
        ImageButton viewButton;
        LinearLayout mainLayout;

        ComplainViewHolder(View view) {
            super(view);

            detailText = view.findViewById(R.id.com_detali);
            idText = view.findViewById(R.id.com_id);
            statusText = view.findViewById(R.id.com_status);
            viewButton = view.findViewById(R.id.view_complain);
            mainLayout = view.findViewById(R.id.ll_main);

        }
    }

}
