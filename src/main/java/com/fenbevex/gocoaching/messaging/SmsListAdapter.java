/*
 * Lists sent SMS or MMS records in a RecyclerView and asks for more pages while the user scrolls.
 * A null entry in items draws as a loading spinner row, and any other entry draws as a message
 * row. The constructor adds a scroll listener to the given RecyclerView; near the end of the list
 * it calls onLoadMore and sets isLoading, which blocks further calls until the owner calls
 * resetLoading. The type string decides whether the image views show: they are hidden for "sms",
 * and for "mms" the image is chosen from bgType.
 */
package com.fenbevex.gocoaching.messaging;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;

import java.util.List;

public class SmsListAdapter extends RecyclerView.Adapter {
    private List<SmsRecord> items;
    private Context context;
    private String type;
    private int lastVisible;
    private int firstVisible;
    private OnLoadMoreListener loadMoreListener;
    private boolean isLoading;
    /**
     * The number of rows past the last visible one that may remain when the next page is
     * requested.
     */
    private int visibleThreshold = 1;

    public SmsListAdapter(Context context, List<SmsRecord> items, String type, RecyclerView recyclerView) {
        this.items = items;
        this.type = type;
        // The layout manager is read only once, here, so it must be set on recyclerView before
        // this adapter is built. The cast needs a LinearLayoutManager or a subclass of it.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // firstVisible holds the total row count. With 20 rows and row 19 the last
                // visible, 20 <= 19 + 1 fires a load; with row 17 the last visible, it waits.
                firstVisible = linearLayoutManager.getItemCount();
                lastVisible = linearLayoutManager.findLastVisibleItemPosition();
                // Ask for the next page once the end of the list comes into view
                if (!isLoading && firstVisible <= (lastVisible + visibleThreshold)) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // Set even when no listener is registered, so no further request fires until
                    // resetLoading is called.
                    isLoading = true;
                }
            }
        });
    }

    /**
     * Must be called after each load so that later scrolling can trigger onLoadMore again.
     */
    public void resetLoading(){
        isLoading=false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.loadMoreListener = mOnLoadMoreListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks a null placeholder row for the spinner and 0 marks a real record.
        // onCreateViewHolder maps the same two values to their layouts.
        return items.get(position) == null ? 1 : 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SmsViewHolder) {
            SmsRecord smsRecord = items.get(position);
            SmsViewHolder sholder = (SmsViewHolder) holder;
            sholder.dateView.setText("Date: "+smsRecord.getDate());
            sholder.mobileView.setText("Mob: "+smsRecord.getMobile());
            // count must be non-null. An empty count gives "Message", and "3" gives "Message (3)".
            if (smsRecord.getCount().equals("")){
                sholder.countView.setText("Message");
            }else {
                sholder.countView.setText("Message ("+smsRecord.getCount()+")");
            }
            sholder.messageView.setText(smsRecord.getMessage());
            // Only "mms" lists get a background image chosen from bgType, which must then be
            // non-null.
            if (type.equals("mms")){
                // The checks run in order, and empty or unknown values fall back to the default
                // image. "renewal" and "followup" match as case-sensitive substrings, so
                // "auto_renewal" picks the renew image; the other names must match the whole
                // value, ignoring case.
                if (smsRecord.getBgType().equalsIgnoreCase("")){
                    sholder.bgTypeView.setImageResource(R.drawable.w_default_bg);
                }else if (smsRecord.getBgType().equalsIgnoreCase("birthday")){
                    sholder.bgTypeView.setImageResource(R.drawable.w_birthday);
                }else if (smsRecord.getBgType().contains("renewal")){
                    sholder.bgTypeView.setImageResource(R.drawable.w_renew);
                }else if (smsRecord.getBgType().equalsIgnoreCase("greeting")){
                    sholder.bgTypeView.setImageResource(R.drawable.w_welcome);
                }else if (smsRecord.getBgType().equalsIgnoreCase("enquiry")){
                    sholder.bgTypeView.setImageResource(R.drawable.w_enquiry);
                }else if (smsRecord.getBgType().equalsIgnoreCase("anniversary")){
                    sholder.bgTypeView.setImageResource(R.drawable.w_anniversary);
                }else if (smsRecord.getBgType().equalsIgnoreCase("offers")){
                    sholder.bgTypeView.setImageResource(R.drawable.w_offers);
                }else if (smsRecord.getBgType().equalsIgnoreCase("holiday")){
                    sholder.bgTypeView.setImageResource(R.drawable.w_holiday);
                }
                else if (smsRecord.getBgType().contains("followup")){
                    sholder.bgTypeView.setImageResource(R.drawable.w_followup);
                }else {
                    sholder.bgTypeView.setImageResource(R.drawable.w_default_bg);
                }
            }
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sms, parent, false);
            return new SmsViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar1);
        }
    }

    public class SmsViewHolder extends RecyclerView.ViewHolder {
        TextView dateView, mobileView, countView, messageView;
        ImageView bgTypeView, gdView;
        public SmsViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            dateView = itemView.findViewById(R.id.tv_smsDate);
            mobileView = itemView.findViewById(R.id.tv_smsMobile);
            countView = itemView.findViewById(R.id.tv_smsCount);
            messageView = itemView.findViewById(R.id.tv_SmsMessage);
            bgTypeView = itemView.findViewById(R.id.iv_bgtype);
            gdView = itemView.findViewById(R.id.iv_gd);
            // Visibility is set once per holder, when it is created, from type; any type other
            // than "sms" shows both images.
            if (type.equals("sms")){
                bgTypeView.setVisibility(View.GONE);
                gdView.setVisibility(View.GONE);
            }else {
                bgTypeView.setVisibility(View.VISIBLE);
                gdView.setVisibility(View.VISIBLE);
            }
        }
    }
}
