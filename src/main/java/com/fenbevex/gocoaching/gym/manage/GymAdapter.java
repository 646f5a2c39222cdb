/*
 * Lists the user's coachings as RecyclerView rows, each with a radio button for the active
 * coaching, address lines, a plan label and an expiry banner. The active row lives in the
 * selectedPosition field and in the "selectedGym" preferences, which onBindViewHolder reads and
 * rewrites on each bind. Tapping a radio button saves that row, clears "SelectedSubsPackage" and
 * calls fetchSubscription; the server reply stores subscription keys and opens MainActivity. The
 * row's action icon opens a popup: edit starts AddCoaching with the GymDetails extra, and delete
 * reports to OnGymDeleteListener.
 */
package com.fenbevex.gocoaching.gym.manage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.fenbevex.gocoaching.global.pymnt.BaseApplication;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.coaching.activity.AddCoaching;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;
import com.fenbevex.gocoaching.helper.JsonHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GymAdapter extends RecyclerView.Adapter<GymAdapter.GymViewHolder> {

    private Context context;
    private List<GymDetails> gyms;
    private PopupWindow popupWindow;
    private OnGymDeleteListener listener;
    /**
     * selectedPosition stays -1 until the first bind resolves it from preferences. selectedTheme
     * is read from "sTheme" on each bind and written back unchanged with every selection save.
     */
    private int selectedPosition = -1, selectedTheme = 0;

    public GymAdapter(Context context, List<GymDetails> gyms, OnGymDeleteListener listener) {
        this.context = context;
        this.gyms = gyms;
        this.listener = listener;
    }

    /**
     * Posts the coaching id (method 1 is POST in Volley) and copies the reply into "selectedGym".
     * A success status stores the plan id, order id, payment mode and expiry; any other status
     * blanks the first three. MainActivity starts after a stored reply and also on any network
     * error. It does not start when the reply's "error" is missing or is not the literal "false".
     */
    private void fetchSubscription(String coachingId) {
        Request<String> stringRequest = new StringRequest(1,
                "https://www.appserver.example/api_v1/get_sub_data.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JsonHolder jsonHolder = new JsonHolder(response);
                        JSONObject jsonObject = jsonHolder.parseJson();
                        String error;

                        try {

                            if (jsonObject.has("error")) {
                                error = jsonObject.getString("error");
                            } else error = null;

                            if ("false".equals(error)) {
                                SharedPreferences prefTheme = context.getSharedPreferences("selectedGym", 0);
                                SharedPreferences.Editor editor = prefTheme.edit();

                                // getString throws JSONException if "status" or any other read key
                                // is missing. The catch below then skips apply, so none of the
                                // staged edits are saved and no screen opens.
                                if (jsonObject.getString("status").trim().equalsIgnoreCase("success")) {
                                    String subProId = jsonObject.getString("sub_pro_id").trim();
                                    String subOrdId = jsonObject.getString("sub_id").trim();
                                    String subPMode = jsonObject.getString("payment_mode").trim();
                                    String subExpire = jsonObject.getString("expiry_date").trim();

                                    editor.putString("user_Sub_ID", subProId);
                                    editor.putString("user_Sub_Ord_ID", subOrdId);
                                    editor.putString("user_Sub_P_Mode", subPMode);
                                    editor.putString("user_Sub_Expire", subExpire);
                                    editor.putString("coachingType","");

                                } else {
                                    editor.putString("user_Sub_ID", "");
                                    editor.putString("user_Sub_Ord_ID", "");
                                    editor.putString("user_Sub_P_Mode", "");
                                    if (!jsonObject.getString("expiry_date").equals("")) {
                                        // Keeps only the part before the first space, so
                                        // "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd", the form
                                        // isSubscriptionValid parses. An empty expiry_date leaves
                                        // the stored expiry as it was.
                                        String subExpire = jsonObject.getString("expiry_date").split(" ")[0];
                                        editor.putString("user_Sub_Expire", subExpire);
                                    }
                                    editor.putString("coachingType","");
                                }

                                // The edits are applied before MainActivity starts, so the new
                                // screen reads the updated keys.
                                editor.apply();
                                Intent intent = new Intent(context, MainActivity.class);
                                context.startActivity(intent);


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Intent intent = new Intent(context, MainActivity.class);
                context.startActivity(intent);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("coaching_id", coachingId);
                return params;
            }
        };

        // Each attempt may take up to 50000 ms. retry rethrows the error, which in Volley ends the
        // request, so the first timeout or failure goes straight to the error listener.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        BaseApplication.requestQueue(context).add(stringRequest);
    }

    /**
     * Builds a 300 px wide popup from common_action_popup and shows it 100 ms later. It is
     * right-aligned on screen at the anchor's bottom edge, so it opens just below the row's action
     * icon. Both click handlers use this call's position and gymDetails, and both dismiss the
     * popup before acting.
     */
    private void showActionPopup(final Context context, View anchorView, final int position, GymDetails gymDetails) {
        View popupView = View.inflate(context, R.layout.common_action_popup, null);
        boolean focus = true;

        popupWindow = new PopupWindow(popupView, 300, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        // The anchor's screen rectangle is taken at tap time, and only its bottom is used, as the
        // popup's y offset.
        final Rect rect = getScreenRect(anchorView);
        popupWindow.setFocusable(focus);
        Drawable drawable = context.getResources().getDrawable(R.drawable.bg_pop);
        popupWindow.setBackgroundDrawable(drawable);
        popupWindow.setOutsideTouchable(false);

        popupView.setY(position);
        new Handler().postDelayed(new Runnable() {
            @Override
            @SuppressLint("RtlHardcoded")
            public void run() {
                popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.RIGHT, 0, rect.bottom);
            }
        }, 100L);

        final RelativeLayout edit = popupView.findViewById(R.id.rl_edit);
        RelativeLayout delete = popupView.findViewById(R.id.rl_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                // The adapter does not remove the row itself; the listener gets the id, name and
                // bound position so it can do so.
                if (listener != null) {
                    listener.onGymDelete(gymDetails.getGymId(), gymDetails.getGymName(), position);
                }
            }
        });

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Because GymDetails is Serializable, the whole object can travel as the
                // "gymDetails" extra.
                Intent intent = new Intent(context, AddCoaching.class);
                intent.putExtra("gymDetails", gymDetails);
                GymAdapter.this.context.startActivity(intent);
            }
        });
    }

    // Without an expiry date the subscription counts as valid while there are fewer than 25 members.
    private boolean isSubscriptionValid(String today, String subExpire) {
        boolean isValid;
        if (subExpire.equals("")) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("selectedGym", 0);
            int st = Integer.parseInt(sharedPreferences.getString("allMembers", "0"));
            isValid = st < 25;
        } else {
            // Both strings must be in yyyy-MM-dd form. The expiry day itself still counts as
            // valid, since equal dates pass. An unparseable date makes the subscription invalid.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date currentDate = simpleDateFormat.parse(today);
                Date expiryDate = simpleDateFormat.parse(subExpire);
                isValid = currentDate.before(expiryDate) || currentDate.equals(expiryDate);
            } catch (ParseException e) {
                e.printStackTrace();
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * Converts the anchor's position on screen into a rectangle. For example, an icon at (900,
     * 400) measuring 48 by 48 gives left 900, top 400, right 948 and bottom 448. Returns null for
     * a null anchor, or when the location lookup throws NullPointerException.
     */
    private static Rect getScreenRect(View anchorView) {
        if (anchorView == null) {
            return null;
        }
        int[] coordinates = new int[2];

        try {
            anchorView.getLocationOnScreen(coordinates);
        } catch (NullPointerException e) {
            return null;
        }

        Rect rect = new Rect();
        rect.left = coordinates[0];
        rect.top = coordinates[1];
        rect.right = rect.left + anchorView.getWidth();
        rect.bottom = rect.top + anchorView.getHeight();

        return rect;
    }

    /**
     * Turns a yyyy-MM-dd string into "MMM dd, yyyy": abbreviated month, two-digit day, then year.
     * An empty string, or one that cannot be parsed, yields "". SimpleDateFormat.parse reads only
     * the leading date, so trailing text such as a time is ignored.
     */
    public String formatDate(String date) {
        String inputDateString = date;
        String dateStringFormat = "yyyy-MM-dd";
        String expectedDateFormat = "MMM dd, yyyy";

        date = "";

        if (!inputDateString.equals("")) {
            SimpleDateFormat inputDateFormat = new SimpleDateFormat(dateStringFormat);
            SimpleDateFormat outputDateFormat = new SimpleDateFormat(expectedDateFormat);

            try {
                Date inputDate = inputDateFormat.parse(inputDateString);
                date = outputDateFormat.format(inputDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return date;

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final GymViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final GymDetails gymDetails = gyms.get(position);

        // today is the current date as yyyy-MM-dd in the default time zone, the form
        // isSubscriptionValid expects.
        Date currentDate = Calendar.getInstance().getTime();
        String simpleDateFormat = "yyyy-MM-dd";
        SimpleDateFormat dateFormat = new SimpleDateFormat(simpleDateFormat);
        final String today = dateFormat.format(currentDate);

        final String coachingId = gymDetails.getGymId();
        String gymName = gymDetails.getGymName();
        String street = gymDetails.getStreet();
        String area = gymDetails.getArea();
        String address = street + ", " + area;

        String city = gymDetails.getCity();
        String state = gymDetails.getState();
        String cityAddress = city + ", " + state;

        final String status = gymDetails.getPaymentStatus();

        // selectedPosition comes from the stored "position". Empty means nothing has been chosen
        // yet, so it picks 0, and a single-item list always picks 0. The value "00" picks the last
        // row: with 4 coachings it stores "3". Any other value is parsed as the index, and a
        // non-numeric value throws NumberFormatException.
        SharedPreferences prefTheme = context.getSharedPreferences("selectedGym", 0);
        String sPosition = prefTheme.getString("position", "");
        selectedTheme = Integer.parseInt(prefTheme.getString("sTheme", "0"));

        // The first two branches store the details of whichever row is being bound. Once the
        // selected row itself binds, the block below saves that row's details instead.
        if (sPosition.isEmpty()) {
            SharedPreferences.Editor editor = prefTheme.edit();
            editor.putString("position", "0");
            editor.putString("gymId", String.valueOf(gymDetails.getGymId()));
            editor.putString("gymName", String.valueOf(gymDetails.getGymName()));
            editor.putString("gymDate", String.valueOf(gymDetails.getGymDate()));
            editor.putString("user_Sub_Expire", String.valueOf(gymDetails.getSubExpire()));
            editor.putString("sTheme", String.valueOf(selectedTheme));
            editor.apply();
            selectedPosition = Integer.parseInt("0");
        } else {
            if (gyms.size() == 1) {
                SharedPreferences.Editor editor = prefTheme.edit();
                editor.putString("position", "0");
                editor.putString("gymId", String.valueOf(gymDetails.getGymId()));
                editor.putString("gymName", String.valueOf(gymDetails.getGymName()));
                editor.putString("gymDate", String.valueOf(gymDetails.getGymDate()));
                editor.putString("user_Sub_Expire", String.valueOf(gymDetails.getSubExpire()));
                editor.putString("sTheme", String.valueOf(selectedTheme));
                editor.apply();
                selectedPosition = Integer.parseInt("0");
            } else if (sPosition.equals("00")) {
                SharedPreferences.Editor editor = prefTheme.edit();
                editor.putString("position", String.valueOf(gyms.size() - 1));
                editor.putString("gymId", String.valueOf(gymDetails.getGymId()));
                editor.putString("gymName", String.valueOf(gymDetails.getGymName()));
                editor.putString("gymDate", String.valueOf(gymDetails.getGymDate()));
                editor.putString("user_Sub_Expire", String.valueOf(gymDetails.getSubExpire()));
                editor.putString("sTheme", String.valueOf(selectedTheme));
                editor.apply();
                selectedPosition = Integer.parseInt(String.valueOf(gyms.size() - 1));
            } else {
                selectedPosition = Integer.parseInt(sPosition);
            }
        }


        // The selected row saves its own details again on every bind, keeping "selectedGym"
        // matched to the row shown as checked. Other rows clear their radio button, which reused
        // holders need.
        if (position == selectedPosition) {
            holder.radioSelect.setChecked(true);
            SharedPreferences.Editor editor = prefTheme.edit();
            editor.putString("position", String.valueOf(position));
            editor.putString("gymId", String.valueOf(gymDetails.getGymId()));
            editor.putString("gymName", String.valueOf(gymDetails.getGymName()));
            editor.putString("gymDate", String.valueOf(gymDetails.getGymDate()));
            editor.putString("user_Sub_Expire", String.valueOf(gymDetails.getSubExpire()));
            editor.putString("sTheme", String.valueOf(selectedTheme));
            editor.apply();
            editor.commit();
        } else {
            holder.radioSelect.setChecked(false);
        }
        // For example, name "Alpha" with id "12" shows "Alpha (C-12)".
        holder.gymNameView.setText(gymName + " (C-" + coachingId + ")");
        holder.addressView.setText(address);
        holder.cityView.setText(cityAddress);


        // getSubExpire, getPlan and getPaymentStatus must not return null here or below, since
        // equals is called on their results.
        boolean isValid = isSubscriptionValid(today, gymDetails.getSubExpire());

        // With an empty plan the label is cleared, since the holder may be reused.
        if (!gymDetails.getPlan().equals("") && gymDetails.getPaymentStatus().equalsIgnoreCase("success")) {
            holder.planLabel.setText("Plan " + gymDetails.getPlan());
        } else if (!gymDetails.getPlan().equals("") && !gymDetails.getPaymentStatus().equalsIgnoreCase("success")) {
            // With plan "Gold" and a status other than success, the label reads "Payment Failed
            // Gold'".
            holder.planLabel.setText("Payment Failed" + " " + gymDetails.getPlan() + "'");
        } else {
            holder.planLabel.setText("");
        }


        // Visibility is reset first because a recycled holder may still be GONE from an earlier
        // row.
        holder.rootLayout.setVisibility(View.VISIBLE);
        // An empty expiry hides the banner whatever isValid says. Otherwise an expired date shows
        // "Expired On:" on LightRed and a current one shows "Expires On:" on Green, both through
        // formatDate.
        if (!isValid) {
            if (gymDetails.getSubExpire().equals("")) {
                holder.rootLayout.setVisibility(View.GONE);
            } else {
                holder.expiryLabel.setText("Expired On:" + formatDate(gymDetails.getSubExpire()));
                holder.rootLayout.setBackgroundResource(R.color.LightRed);
            }
        } else {
            if (gymDetails.getSubExpire().equals("")) {
                holder.rootLayout.setVisibility(View.GONE);
            } else {
                holder.expiryLabel.setText("Expires On:" + formatDate(gymDetails.getSubExpire()));
                holder.rootLayout.setBackgroundResource(R.color.Green);
            }
        }


        holder.actionAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the index at bind time, captured by the listener.
                showActionPopup(context, holder.actionAddress, position, gymDetails);
            }
        });


        holder.radioSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebinding every row makes each one check its radio state against the new
                // selectedPosition, so only this row stays checked.
                selectedPosition = position;
                notifyItemRangeChanged(0, gyms.size());
                SharedPreferences.Editor editor = prefTheme.edit();
                editor.putString("position", String.valueOf(position));
                editor.putString("gymId", String.valueOf(gymDetails.getGymId()));
                editor.putString("gymName", String.valueOf(gymDetails.getGymName()));
                editor.putString("gymDate", String.valueOf(gymDetails.getGymDate()));
                editor.putString("user_Sub_Expire", String.valueOf(gymDetails.getSubExpire()));
                // Unlike the saves made during binding, this one also records sub_status from the
                // row's payment status.
                editor.putString("sub_status", status);
                editor.putString("sTheme", String.valueOf(selectedTheme));
                editor.apply();

                // The whole "SelectedSubsPackage" file is emptied before the new coaching's
                // subscription is fetched.
                SharedPreferences prefs = context.getSharedPreferences("SelectedSubsPackage", 0);
                SharedPreferences.Editor editor1 = prefs.edit();
                editor1.clear();
                editor1.apply();

                fetchSubscription(gymDetails.getGymId());

            }
        });
    }

    @Override
    public GymViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_managegym, parent, false);
        return new GymViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return gyms.size();
    }

    /**
     * Implemented by the owner of the list and called from the popup's delete entry.
     */
    public interface OnGymDeleteListener {
        void onGymDelete(String coachingId, String coachingName, int position);
    }

    /**
     * Looks up the row's views once per holder, so onBindViewHolder only sets text, checks and
     * colours.
     */
    public class GymViewHolder extends RecyclerView.ViewHolder {
        ImageView actionAddress;
        RadioButton radioSelect;
        TextView gymNameView;
        TextView addressView;
        TextView cityView;
        TextView planLabel;
        TextView expiryLabel;
        LinearLayout rootLayout;

        public GymViewHolder(View itemView) {
            super(itemView);

            final LinearLayout addressLayout;

            radioSelect = itemView.findViewById(R.id.rb_select);
            actionAddress = itemView.findViewById(R.id.action_address);
            addressLayout = itemView.findViewById(R.id.actionLinear);
            rootLayout = itemView.findViewById(R.id.llbg);

            gymNameView = itemView.findViewById(R.id.tv_gymname);
            addressView = itemView.findViewById(R.id.tv_address);
            cityView = itemView.findViewById(R.id.tv_city);
            planLabel = itemView.findViewById(R.id.tv_actPlan);
            expiryLabel = itemView.findViewById(R.id.tv_planExp);

        }
    }

}
