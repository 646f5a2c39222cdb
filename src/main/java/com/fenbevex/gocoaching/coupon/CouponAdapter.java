/*
 * Shows coupons in a RecyclerView, one row per Coupon in the list passed in, and hands a tapped
 * coupon's fields to a CouponListener. Each bind formats today's date as yyyy-MM-dd and compares
 * it with the coupon's expiry. That result and the status decide whether the row is active or
 * dimmed with its button disabled. The list is held by reference, so changes made to it show once
 * the adapter is notified.
 */
package com.fenbevex.gocoaching.coupon;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.CouponHolder> {

    private List<Coupon> items;
    private CouponListener listener;

    public CouponAdapter(List<Coupon> items, CouponListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * Returns true when the expiry falls on or before curDate, both parsed as yyyy-MM-dd, so an
     * expiry equal to today already counts as expired. If either string fails to parse, the stack
     * trace is printed and false is returned, which leaves the coupon usable.
     */
    private boolean isExpired(String expiry,String curDate) {

        String date2 = curDate;


        SimpleDateFormat dates = new SimpleDateFormat("yyyy-MM-dd");
        boolean b = false;

        try {
            Date date1expiry = dates.parse(expiry);
            Date date2cur = dates.parse(date2);
            b = date1expiry.before(date2cur) || date1expiry.equals(date2cur);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return b;

    }

    @Override
    public CouponHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_coupans, parent, false);
        return new CouponHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(CouponHolder holder, int position) {

        // Today is rendered in the same pattern isExpired parses, so the comparison works on whole
        // days and ignores the time of day.
        final Coupon coupon = items.get(position);
        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String timestr = df.format(currentTime);

        holder.headlineView.setText(coupon.getTitle());
        holder.codeView.setText(coupon.getCode());
        // FROM_HTML_MODE_COMPACT exists only from API 24; older versions use the single-argument
        // fromHtml instead.
        if(Build.VERSION.SDK_INT >= 24) {


            holder.descriptionView.setText(Html.fromHtml(coupon.getDescription().trim(), Html.FROM_HTML_MODE_COMPACT)); // for 24 api and more
        }else{
            holder.descriptionView.setText(Html.fromHtml(coupon.getDescription().trim()));// or for older api
        }

        boolean b;
        // An empty expiry string skips parsing and never marks the coupon expired.
        if(!coupon.getExpiry().equals("")) {

             b = isExpired(coupon.getExpiry(), timestr);
        }
        else
        {
            b=false;
        }

        // The row is active only for status "0" and a date that is not yet expired. Any other
        // status also shows the Expired label, dimmed to 40% opacity with the button disabled.
        if(coupon.getStatus().equals("0") && !b){
            holder.mainLayout.setAlpha((float) 1);
            holder.applyButton.setText("Apply");
            holder.applyButton.setEnabled(true);
        }else{
            holder.mainLayout.setAlpha((float) 0.4);
            holder.applyButton.setText("Expired");
            holder.applyButton.setEnabled(false);
        }

        // The listener is replaced on every bind, so a recycled holder reports the coupon it now
        // shows rather than the one it showed before.
        holder.applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onApply(coupon.getCouponId(),coupon.getCode(),coupon.getType(),coupon.getAmount(),coupon.getLink());

                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row's views once per inflated layout so binds only set text and state.
     */
    public class CouponHolder extends RecyclerView.ViewHolder {

        TextView headlineView,applyButton,descriptionView,codeView;
        LinearLayout mainLayout;

        public CouponHolder(View itemView) {
            super(itemView);

            mainLayout = itemView.findViewById(R.id.llmain);
            headlineView = itemView.findViewById(R.id.tv_offerhead);
            descriptionView = itemView.findViewById(R.id.tv_desc);
            codeView = itemView.findViewById(R.id.tv_code);
            applyButton = itemView.findViewById(R.id.tv_apply);

        }
    }

    /**
     * Receives the coupon's id, code, type, amount and link, in that order, when Apply is tapped.
     */
    public interface CouponListener {
        void onApply(String id, String code, String type, String amount, String link);
    }

}
