/*
 * Renders dashboard tiles (title, subtitle, count, icon and a cycling badge background) and routes
 * a tap to the matching screen. A tap first checks the subscription stored in the selectedGym
 * preferences: five named plans skip the limit check, and any other plan must pass
 * isWithinMemberLimit or get an upgrade dialog. The count shown on the tile then decides the
 * result: "0" shows a toast, "NA" a permission dialog, and anything else opens the section that
 * openSection picks by title. Counts above 999 are shortened by formatCount with suffixes from a
 * shared sorted map.
 */
package com.fenbevex.gocoaching.dashboard.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.collection.activity.CollectionReport;
import com.fenbevex.gocoaching.enquiry.activity.ManageEnquiry;
import com.fenbevex.gocoaching.expenses.activity.ManageExpenses;
import com.fenbevex.gocoaching.student.activity.AddStudent;
import com.fenbevex.gocoaching.student.activity.DueAmountReminder;
import com.fenbevex.gocoaching.student.activity.StudentManagment;
import com.fenbevex.gocoaching.subscription.activity.Subscription;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.DashboardHolder> {

    /**
     * Each new holder replaces this with its own view's context; dialogs and activity starts use
     * it.
     */
    private Context context;
    private List<DashboardItem> items;
    /**
     * Keys are the lower bound of each magnitude. floorEntry picks the largest key not above a
     * count, which relies on the ordering a TreeMap keeps.
     */
    private static final NavigableMap<Long, String> amountSuffixes = new TreeMap<Long, String>();

    static {
        amountSuffixes.put(1_000L, "k");
        amountSuffixes.put(1_000_000L, "M");
        amountSuffixes.put(1_000_000_000L, "G");
        amountSuffixes.put(1_000_000_000_000L, "T");
        amountSuffixes.put(1_000_000_000_000_000L, "P");
        amountSuffixes.put(1_000_000_000_000_000_000L, "E");
    }

    public DashboardAdapter(Context context, List<DashboardItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public DashboardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_dashboard, parent, false);
        return new DashboardHolder(v);
    }

    /**
     * Returns whether the user may open a tile. With an expiry date, access lasts through the
     * expiry day itself: the result is true when today is on or before it. A parse failure denies
     * access.
     */
    private boolean isWithinMemberLimit(String curDate,String memberLimit) {


        boolean coupExpire;
        String date1expiry = memberLimit;
        String date2 = curDate;


        // without an expiry date, access depends on the member count
        if(date1expiry.equals("")){

            // Without a date, access holds while the stored allMembers count is under 25; a
            // missing value reads as "0" and is allowed.
            SharedPreferences prefs1 = context.getSharedPreferences("selectedGym", Context.MODE_PRIVATE);
            String allMembers = prefs1.getString("allMembers", "0");
            int allMembers1 = Integer.parseInt(allMembers);

            int i = 25;
            coupExpire = allMembers1 < i;

        }else {


            SimpleDateFormat dates = new SimpleDateFormat("yyyy-MM-dd");

            try {
                Date date1expiry1 = dates.parse(date1expiry);
                Date date2cur = dates.parse(date2);
                coupExpire = date2cur.before(date1expiry1) || date2cur.equals(date1expiry1);

            } catch (ParseException e) {
                e.printStackTrace();
                coupExpire = false;
            }
        }

        return coupExpire;
    }

    /**
     * Builds an upgrade prompt that back-press cannot dismiss; only its two buttons close it, and
     * the OK button also opens Subscription.
     */
    private void showUpgradeDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_upgrade);
        dialog.setCancelable(false);

        TextView header = dialog.findViewById(R.id.header);
        TextView header1 = dialog.findViewById(R.id.header1);
        TextView header2 = dialog.findViewById(R.id.header2);
        Typeface face2 = Typeface.createFromAsset(context.getAssets(),
                "fonts/montserratregular.otf");
        header.setTypeface(face2);
        header1.setTypeface(face2);
        header2.setTypeface(face2);

        Button cancle = dialog.findViewById(R.id.btn_cancle);
        Button ok = dialog.findViewById(R.id.btn_ok);
        cancle.setTypeface(face2);
        ok.setTypeface(face2);

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent s = new Intent(context, Subscription.class);
                context.startActivity(s);
            }
        });

        dialog.show();
    }

    /**
     * Maps the tile title to a screen. A title must match a case exactly; any other falls to
     * ManageEnquiry with type "today".
     */
    private void openSection(DashboardItem item) {

        switch (item.getTitle()){

            case "Total Joining":{

                Intent s = new Intent(context, StudentManagment.class);
                s.putExtra("type", "total");
                context.startActivity(s);
                // Most student cases also save a tab index as "position" in appSession. apply
                // updates the in-memory preferences at once and writes to disk later, so the
                // started screen can already read the new value.
                SharedPreferences prefs1 = context.getSharedPreferences("appSession", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor1 = prefs1.edit();
                editor1.putString("position", "0");
                editor1.apply();

                break;
            }

            // Due Amount, Birthday and Anniversary start StudentManagment without changing the
            // stored position.
            case "Due Amount":{
                Intent s = new Intent(context, StudentManagment.class);
                s.putExtra("type", "dueamount");
                context.startActivity(s);
                break;
            }

            case "Live Students":{
                Intent s = new Intent(context, StudentManagment.class);
                s.putExtra("type", "live");
                context.startActivity(s);

                SharedPreferences prefs1 = context.getSharedPreferences("appSession", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor1 = prefs1.edit();
                editor1.putString("position", "1");
                editor1.apply();

                break;
            }

            case "Demo Students":{
                Intent s = new Intent(context, StudentManagment.class);
                s.putExtra("type", "demo");
                context.startActivity(s);

                SharedPreferences prefs1 = context.getSharedPreferences("appSession", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor1 = prefs1.edit();
                editor1.putString("position", "2");
                editor1.apply();

                break;
            }

            case "Today Joining":{
                Intent s = new Intent(context, StudentManagment.class);
                s.putExtra("type", "today_joining");
                context.startActivity(s);

                SharedPreferences prefs1 = context.getSharedPreferences("appSession", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor1 = prefs1.edit();
                editor1.putString("position", "3");
                editor1.apply();

                break;
            }

            case "Monthly Joining":{
                Intent s = new Intent(context, StudentManagment.class);
                s.putExtra("type", "month_joining");
                context.startActivity(s);

                SharedPreferences prefs1 = context.getSharedPreferences("appSession", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor1 = prefs1.edit();
                editor1.putString("position", "4");
                editor1.apply();

                break;
            }

            case "Expired Students":{
                Intent s = new Intent(context, StudentManagment.class);
                s.putExtra("type", "expired");
                context.startActivity(s);

                SharedPreferences prefs1 = context.getSharedPreferences("appSession", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor1 = prefs1.edit();
                editor1.putString("position", "5");
                editor1.apply();

                break;
            }

            case "Expiring(1-3 Days)":{
                Intent s = new Intent(context, StudentManagment.class);
                s.putExtra("type", "expired13");
                context.startActivity(s);

                SharedPreferences prefs1 = context.getSharedPreferences("appSession", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor1 = prefs1.edit();
                editor1.putString("position", "6");
                editor1.apply();

                break;
            }

            case "Total Collection":{
                Intent s = new Intent(context, CollectionReport.class);
                s.putExtra("type", "all");
                context.startActivity(s);
                break;
            }

            case "Today Collection":{
                Intent s = new Intent(context, CollectionReport.class);
                s.putExtra("type", "today");
                context.startActivity(s);
                break;
            }

            case "Monthly Collection":{
                Intent s = new Intent(context, CollectionReport.class);
                s.putExtra("type", "month");
                context.startActivity(s);
                break;
            }

            case "Total Expense": {
                Intent s = new Intent(context, ManageExpenses.class);
                s.putExtra("type", "all");
                context.startActivity(s);
                break;
            }

            case "Monthly Expense":{
                Intent s = new Intent(context, ManageExpenses.class);
                s.putExtra("type", "month");
                context.startActivity(s);
                break;
            }

            case "Today Expense":{
                Intent s = new Intent(context, ManageExpenses.class);
                s.putExtra("type", "today");
                context.startActivity(s);
                break;
            }

            case "Birthday":{
                Intent s = new Intent(context, StudentManagment.class);
                s.putExtra("type", "birthday");
                context.startActivity(s);
                break;
            }

            case "Anniversary":{
                Intent s = new Intent(context, StudentManagment.class);
                s.putExtra("type", "anni");
                context.startActivity(s);
                break;
            }

            case "Today Due Reminder": {

                Intent s = new Intent(context, DueAmountReminder.class);
                s.putExtra("filter", "today");
                context.startActivity(s);
                break;
            }

            // Unlike the case above, no "filter" extra is sent.
            case "Due Amount Reminder":{
                Intent s = new Intent(context, DueAmountReminder.class);
                context.startActivity(s);
                break;
            }

            default:{
                Intent s = new Intent(context, ManageEnquiry.class);
                s.putExtra("type", "today");
                context.startActivity(s);
                break;
            }
        }
    }

    /**
     * Shortens a count to a number and a suffix. Example: 1234 picks 1000 "k" and divides by 100
     * to get 12; since 12 is below 100 and 1.2 is not whole, it returns "1.2k". 15000 gives 150
     * and returns "15k". 1000 gives 10, a whole 1.0, and returns "1k".
     */
    public static String formatCount(long count) {
        // Long.MIN_VALUE cannot be negated within a long, so it is raised by one first; the change
        // is lost in the shortening anyway.
        if (count == Long.MIN_VALUE) return formatCount(Long.MIN_VALUE + 1);
        if (count < 0) return "-" + formatCount(-count);
        if (count < 1000) return Long.toString(count); //deal with easy case

        Map.Entry<Long, String> e = amountSuffixes.floorEntry(count);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        // Dividing by a tenth of the magnitude keeps one extra digit for the decimal. The rest is
        // cut off, not rounded, so 1999 becomes 19 and shows as "1.9k".
        long truncated = count / (divideBy / 10); //the number part of the output times 10
        // A decimal appears only below ten of a unit, so 99999 gives 999 and shows as "99k", not
        // "99.9k".
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }

    /**
     * Shows a dialog that back-press cannot dismiss; its Ok button only closes it.
     */
    private void showPermissionDenied() {

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setCancelable(
                false);
        alert.setTitle(R.string.permision_required);
        alert.setMessage(R.string.ask_your_admin_to_give_you_permissions);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        AlertDialog dialog = alert.create();
        dialog.show();
    }

    @Override
    public void onBindViewHolder(final DashboardHolder holder, int position) {

        final DashboardItem item = items.get(position);
        holder.titleView.setText(item.getTitle());
        holder.subtitleView.setText(item.getSubtitle());

        // "NA" is shown as given in any case; the click handler later turns it into the permission
        // dialog.
        if (item.getCount().equalsIgnoreCase("NA")) {

            holder.countView.setText(item.getCount());
        }else

        if(!item.getCount().equals("") && Double.parseDouble(item.getCount())>999){

            String count = formatCount(Long.parseLong(item.getCount().split("\\.", 2)[0]));
            holder.countView.setText(count);
        }else{
            holder.countView.setText(item.getCount());
        }

        // Badges cycle through four drawables by position, so 0, 4, 8, 12 and 16 all use
        // badge_draw. Positions past 17 match no case and keep whatever background the holder
        // already has.
        switch (position){

            case 0:
                holder.badgeLayout.setBackgroundResource(R.drawable.badge_draw);
                break;

            case 1:
                holder.badgeLayout.setBackgroundResource(R.drawable.badge_draw1);
                break;

            case 2:
                holder.badgeLayout.setBackgroundResource(R.drawable.badge_draw2);
                break;

            case 3:
                holder.badgeLayout.setBackgroundResource(R.drawable.badge_draw3);
                break;

            case 4:
                holder.badgeLayout.setBackgroundResource(R.drawable.badge_draw);
                break;

            case 5:
                holder.badgeLayout.setBackgroundResource(R.drawable.badge_draw1);
                break;

            case 6:
                holder.badgeLayout.setBackgroundResource(R.drawable.badge_draw2);
                break;

            case 7:
                holder.badgeLayout.setBackgroundResource(R.drawable.badge_draw3);
                break;

            case 8:
                holder.badgeLayout.setBackgroundResource(R.drawable.badge_draw);
                break;

            case 9:
                holder.badgeLayout.setBackgroundResource(R.drawable.badge_draw1);
                break;

            case 10:
                holder.badgeLayout.setBackgroundResource(R.drawable.badge_draw2);
                break;

            case 11:
                holder.badgeLayout.setBackgroundResource(R.drawable.badge_draw3);
                break;

            case 12:
                holder.badgeLayout.setBackgroundResource(R.drawable.badge_draw);
                break;

            case 13:
                holder.badgeLayout.setBackgroundResource(R.drawable.badge_draw1);
                break;

            case 14:
                holder.badgeLayout.setBackgroundResource(R.drawable.badge_draw2);
                break;

            case 15:
                holder.badgeLayout.setBackgroundResource(R.drawable.badge_draw3);
                break;

            case 16:
                holder.badgeLayout.setBackgroundResource(R.drawable.badge_draw);
                break;

            case 17:
                holder.badgeLayout.setBackgroundResource(R.drawable.badge_draw1);
                break;
        }

        holder.iconView.setImageResource(item.getIconRes());
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Subscription values are read at tap time, so a plan change takes effect on the
                // next tap without a rebind.
                SharedPreferences prefs = context.getSharedPreferences("selectedGym", Context.MODE_PRIVATE);

                String usrSubId = prefs.getString("user_Sub_ID", "");
                String memLimit = prefs.getString("user_Sub_Expire", "");
                Date currentTime = Calendar.getInstance().getTime();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                String timestr = df.format(currentTime);

                // Plans named business, starter, trial, premier or professional (in any case)
                // bypass the member-limit check. Any other value, including an empty one, must
                // pass it.
                if (!(usrSubId.equalsIgnoreCase("business") || usrSubId.equalsIgnoreCase("starter") || usrSubId.equalsIgnoreCase("trial") || usrSubId.equalsIgnoreCase("premier") || usrSubId.equalsIgnoreCase("professional"))) {

                    if (!isWithinMemberLimit(timestr, memLimit)) {
                        showUpgradeDialog();
                    } else if (holder.countView.getText().toString().equals("0")) {
                        AddStudent.showToast(context, "No Data Available", "e");
                    } else {

                        if (holder.countView.getText().toString().equalsIgnoreCase("NA")) {
                            showPermissionDenied();
                        }else{
                            openSection(item);
                        }
                    }
                } else {
                    if (holder.countView.getText().toString().equals("0")) {
                        AddStudent.showToast(context, "No Data Available", "e");
                    } else {
                        if (holder.countView.getText().toString().equalsIgnoreCase("NA")) {
                            showPermissionDenied();
                        }else{
                            openSection(item);
                        }
                    }
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class DashboardHolder extends RecyclerView.ViewHolder {

        TextView titleView,subtitleView,countView;
        ImageView iconView;
        CardView cardView;
        LinearLayout badgeLayout;

        public DashboardHolder(View itemView) {
            super(itemView);
            // Overwrites the adapter's context with this row's context before any click can use
            // it.
            context = itemView.getContext();
            titleView = itemView.findViewById(R.id.dash_text);
            subtitleView = itemView.findViewById(R.id.dash_subtext);
            countView = itemView.findViewById(R.id.count);
            iconView = itemView.findViewById(R.id.dash_image);
            cardView = itemView.findViewById(R.id.cv_item);
            badgeLayout = itemView.findViewById(R.id.llbadge);
        }

    }

}
