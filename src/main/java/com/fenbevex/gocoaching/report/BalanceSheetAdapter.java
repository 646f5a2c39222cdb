/*
 * Binds BalanceSheetItem entries into rows showing a date, a detail and a signed amount. Entries
 * whose type is "credit" get a "+" prefix in the row's original text colour; all others get "-" in
 * red. Dates are reformatted from yyyy-MM-dd to MMM dd, yyyy, with the month name following the
 * device locale.
 */
package com.fenbevex.gocoaching.report;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BalanceSheetAdapter extends RecyclerView.Adapter<BalanceSheetAdapter.ViewHolder> {

    private List<BalanceSheetItem> itemList;

    public BalanceSheetAdapter(List<BalanceSheetItem> itemList) {
        this.itemList = itemList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_balance_sheet, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * The type check ignores case, and any value other than credit counts as a debit. For example,
     * amount "500" with type "Credit" shows "+500", and with type "debit" shows "-500" in red.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BalanceSheetItem item = itemList.get(position);
        holder.tv_date.setText(formatDate(item.getDate()));
        holder.tv_detail.setText(item.getDetail());
        if(item.getType().equalsIgnoreCase("credit")){
            holder.tv_entry.setText("+"+item.getAmount());
            // The saved colour is restored explicitly because a recycled holder may still be red
            // from a debit row it showed earlier.
            holder.tv_entry.setTextColor(holder.defaultEntryColors);
        }else{
            holder.tv_entry.setText("-"+item.getAmount());
            holder.tv_entry.setTextColor(Color.RED);
        }

    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_date, tv_detail, tv_entry;
        ColorStateList defaultEntryColors;

        public ViewHolder(View view) {
            super(view);
            tv_date = view.findViewById(R.id.tv_date);
            tv_detail = view.findViewById(R.id.tv_detail);
            tv_entry = view.findViewById(R.id.tv_entry);
            // The colour is captured at construction, before any binding changes it, so it is the
            // layout's own colour.
            defaultEntryColors = tv_entry.getTextColors();
        }
    }

    /**
     * Both formats use the default locale. If parsing fails, the stack trace is printed and null
     * is returned as the row's date text.
     */
    private String formatDate(String date){
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat outputFormat = new SimpleDateFormat("MMM dd, yyyy");
        String formattedDate = null;
        try {
            Date date_obj = inputFormat.parse(date);
            formattedDate = outputFormat.format(date_obj);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }
}
