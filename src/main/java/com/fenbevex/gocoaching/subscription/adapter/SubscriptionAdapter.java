/*
 * Shows subscription plans as cards with a name, an HTML description, day text, the discounted
 * price, the struck-through original price and the saving, and sets each card's button to Active,
 * Continue or Expired. Each bind reads today's date and the stored subscription id and expiry from
 * the selectedGym preferences, then compares them with the plan. When the button becomes enabled
 * again, the bind restores its default look. Tapping the button hands the plan's fields to the
 * SubscriptionListener given at construction.
 */
package com.fenbevex.gocoaching.subscription.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.subscription.extra.SubscriptionListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.SubscriptionViewHolder> {

    private Context context;
    private List<SubscriptionPlan> plans;
    private SubscriptionListener listener;

    public SubscriptionAdapter(Context context, List<SubscriptionPlan> plans, SubscriptionListener listener) {
        this.context = context;
        this.plans = plans;
        this.listener = listener;
    }

    public class SubscriptionViewHolder extends RecyclerView.ViewHolder {
        TextView planName,showDays,content,discounted,actualPrice,saveText;

        public Button buyButton;
        /**
         * Captured from the layout before any bind, so a recycled holder that was styled Active or
         * Expired can be reset when it shows Continue.
         */
        Drawable defaultBackground;
        ColorStateList defaultTextColors;

        public SubscriptionViewHolder(@NonNull View itemView) {
            super(itemView);

            planName = itemView.findViewById(R.id.tv_planName);
            showDays = itemView.findViewById(R.id.tv_showdays);
            content = itemView.findViewById(R.id.tv_content);
            discounted = itemView.findViewById(R.id.tv_discounted);
            actualPrice = itemView.findViewById(R.id.tv_actual);
            saveText = itemView.findViewById(R.id.tv_savecal);
            buyButton = itemView.findViewById(R.id.choose);
            defaultBackground = buyButton.getBackground();
            defaultTextColors = buyButton.getTextColors();
        }
    }

    /**
     * Returns true when currentDate falls on or before checkDate, with both read as yyyy-MM-dd. If
     * either fails to parse, including an empty expiry string, the exception is printed and false
     * is returned.
     */
    private boolean isDateNotAfter(String currentDate, String checkDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        boolean isNotAfter = false;

        try {
            // Convert the strings to Date objects for comparison
            Date startDate = sdf.parse(currentDate);
            Date endDate = sdf.parse(checkDate);

            // Check if the currentDate is not after checkDate
            isNotAfter = startDate.before(endDate) || startDate.equals(endDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return isNotAfter;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull SubscriptionViewHolder holder, int position) {

        // Get today's date
        Calendar calendar = Calendar.getInstance();
        Date dateFormat = calendar.getTime();
        SimpleDateFormat dateFormatSDF = new SimpleDateFormat("yyyy-MM-dd");
        String todayDate = dateFormatSDF.format(dateFormat);

        // Both values default to an empty string when the keys are absent, which later routes the
        // card to the Continue path.
        SharedPreferences preferences = context.getSharedPreferences("selectedGym", Context.MODE_PRIVATE);
        String subId = preferences.getString("user_Sub_ID","");
        String expiringDate = preferences.getString("user_Sub_Expire","");

        SubscriptionPlan plan = plans.get(position);
        holder.planName.setText(plan.getPlanName());

        // FROM_HTML_MODE_COMPACT needs API level 24, so older devices use the single-argument
        // form.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            holder.content.setText(Html.fromHtml(plan.getContent(),Html.FROM_HTML_MODE_COMPACT));
        }else {
            holder.content.setText(Html.fromHtml(plan.getContent()));
        }

        holder.showDays.setText(plan.getShowDays());
        holder.discounted.setText("₹" + plan.getDiscounted().trim());

        holder.actualPrice.setText("₹" + plan.getActualPrice().trim());
        holder.actualPrice.setPaintFlags(holder.actualPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // Set strikethrough

        // Calculate savings and format the save text
        int saved = Integer.valueOf(plan.getActualPrice()) - Integer.valueOf(plan.getDiscounted());
        // saved is the actual price minus the discounted price, and both must be integer strings
        // or Integer.valueOf throws NumberFormatException. For example, 999 and 499 show You Save
        // ₹500.
        holder.saveText.setText("You Save\n₹" + saved);

        // True while the stored expiry is today or later. With an empty or unparseable expiry it
        // is false and the else branch runs, where the empty string selects Continue.
        if (isDateNotAfter(todayDate,expiringDate))
        {
            // The plan whose subId matches the stored id, ignoring case, is marked Active and
            // disabled while the subscription has not expired.
            if (subId.equalsIgnoreCase(plan.getSubId()))
            {
                holder.buyButton.setText("Active");
                holder.buyButton.setEnabled(false);
                holder.buyButton.setBackground(context.getResources().getDrawable(R.drawable.green_bg));
                holder.buyButton.setTextColor(Color.WHITE);

            }else {
                // Shows Continue when no expiry is stored or the plan's discounted price is
                // non-zero. A zero-priced plan, once any expiry is stored, shows Expired and
                // cannot be chosen. parseInt throws on a non-integer price.
                if (expiringDate.equalsIgnoreCase("") || Integer.parseInt(plan.getDiscounted()) != 0) {
                    holder.buyButton.setText("Continue");
                    holder.buyButton.setEnabled(true);
                    holder.buyButton.setBackground(holder.defaultBackground);
                    holder.buyButton.setTextColor(holder.defaultTextColors);
                } else {
                    holder.buyButton.setText("Expired");
                    holder.buyButton.setEnabled(false);
                    holder.buyButton.setBackground(context.getResources().getDrawable(R.drawable.red_bg));
                    holder.buyButton.setTextColor(Color.WHITE);
                }
            }
        }else {

            // Applies the same rule as for a non-matching plan once the stored expiry has passed,
            // so even the previously active plan shows Continue when its price is non-zero.
            if (expiringDate.equalsIgnoreCase("") || Integer.parseInt(plan.getDiscounted()) != 0) {
                holder.buyButton.setText("Continue");
                holder.buyButton.setEnabled(true);
                holder.buyButton.setBackground(holder.defaultBackground);
                holder.buyButton.setTextColor(holder.defaultTextColors);
            } else {
                holder.buyButton.setText("Expired");
                holder.buyButton.setEnabled(false);
                holder.buyButton.setBackground(context.getResources().getDrawable(R.drawable.red_bg));
                holder.buyButton.setTextColor(Color.WHITE);
            }
        }

        // Set on each bind so it refers to this position's plan. A disabled button does not
        // deliver clicks, and a null listener makes the tap do nothing.
        holder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener !=null)
                {
                    // planDetail carries whatever setDays or setPlanDetail stored, passed between
                    // the prices and the day text.
                    listener.onSubscriptionSelected(
                            plan.getSubId(),
                            plan.getPlanName(),
                            plan.getDiscounted(),
                            plan.getActualPrice(),
                            plan.getPlanDetail(),
                            plan.getShowDays(),
                            plan.getContent()
                    );
                }
            }
        });
    }

    @NonNull
    @Override
    public SubscriptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_subscription_new, parent, false);
        return new SubscriptionViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }
}
