/*
 * Binds EventDetail items to item_date_detail rows in a RecyclerView. The type string drives each
 * row's look: festival and other entries swap the member name and number block for a label, and
 * the first matching key picks a background drawable and a one-letter badge. Two message buttons
 * report the row's detail to the listener, tagged "single" or "all". Each view holder overwrites
 * the shared context field with its own view's context, and binding loads drawables through that
 * field.
 */
package com.fenbevex.gocoaching.eventdetail;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;

import java.util.List;

public class EventDetailAdapter extends RecyclerView.Adapter<EventDetailAdapter.DetailViewHolder> {

    private Context context;
    private List<EventDetail> events;
    private DetailClickListener listener;

    /**
     * Called with the row's detail and "single" from the row's message button, or "all" from its
     * second message button.
     */
    public interface DetailClickListener {
        void onDetailClick(EventDetail detail, String type);
    }

    public EventDetailAdapter(Context ctx, List<EventDetail> l, DetailClickListener lstnr) {
        context = ctx;
        events = l;
        listener = lstnr;
    }

    public class DetailViewHolder extends RecyclerView.ViewHolder {
        TextView memberName, memberNumber, eventLetter, festivalText;
        LinearLayout messageButton, messageAllButton;
        RelativeLayout allLayout, festivalLayout, eventTypeLayout;

        public DetailViewHolder(View itemView) {
            super(itemView);
            // Overwrites the adapter's context on each holder creation, so the drawables loaded in
            // onBindViewHolder come from the most recently created holder's context.
            context = itemView.getContext();

            memberName = itemView.findViewById(R.id.mem_name);
            memberNumber = itemView.findViewById(R.id.mem_number);
            festivalText = itemView.findViewById(R.id.festival);
            eventLetter = itemView.findViewById(R.id.event);
            messageButton = itemView.findViewById(R.id.ll_msg);
            messageAllButton = itemView.findViewById(R.id.ll_msg1);

            allLayout = itemView.findViewById(R.id.rl_all);
            festivalLayout = itemView.findViewById(R.id.rl_festival);
            eventTypeLayout = itemView.findViewById(R.id.e_type);

            ImageView icon = itemView.findViewById(R.id.iv_edit);
        }
    }

    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_date_detail, parent, false);
        return new DetailViewHolder(row);
    }

    @Override
    public void onBindViewHolder(DetailViewHolder holder, int position) {

        // getType must be non-null because contains and lastIndexOf are called on it. For the
        // festival label, a type such as "other:Meeting" shows "Meeting"; with no ':' lastIndexOf
        // gives -1, so the label starts at 0 and shows the whole type.
        final EventDetail detail = events.get(position);
        (holder.memberName).setText(detail.getName());
        (holder.memberNumber).setText(detail.getNumber());

        // Festival and other entries show the text after the last ':' instead of the member row
        if (detail.getType().contains("festival")
                || detail.getType().contains("other")) {
            (holder.allLayout).setVisibility(View.GONE);
            (holder.festivalLayout).setVisibility(View.VISIBLE);
            (holder.festivalText).setText(detail.getType().substring(detail.getType().lastIndexOf(":") + 1));

        } else {
            (holder.allLayout).setVisibility(View.VISIBLE);
            (holder.festivalLayout).setVisibility(View.GONE);
        }


        // setBackground exists only from API 16, so older devices use setBackgroundDrawable. The
        // two branches look for the same keys.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // The first key that matches wins, so a type containing both "w_birthday" and
            // "festival" gets the B badge. A type matching no key leaves the background and letter
            // as the recycled holder last had them.
            if (detail.getType().contains("w_anniversary")) {
                (holder.eventTypeLayout).setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ic_jan));
                (holder.eventLetter).setText("A");

            } else if (detail.getType().contains("w_birthday")) {
                (holder.eventTypeLayout).setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ic_feb));
                (holder.eventLetter).setText("B");

            } else if (detail.getType().contains("due reminder")) {
                (holder.eventTypeLayout).setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ic_mar));
                (holder.eventLetter).setText("D");

            } else if (detail.getType().contains("festival")) {
                (holder.eventTypeLayout).setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ic_aprl));
                (holder.eventLetter).setText("F");

            } else if (detail.getType().contains("other")) {
                (holder.eventTypeLayout).setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ic_may));
                (holder.eventLetter).setText("O");
            }

        } else {
            // Same key order as the branch above; ContextCompat.getDrawable resolves each drawable
            // through the context field that the holders set.
            if (detail.getType().contains("w_anniversary")) {
                (holder.eventTypeLayout).setBackground(ContextCompat.getDrawable(context, R.drawable.ic_jan));
                (holder.eventLetter).setText("A");

            } else if (detail.getType().contains("w_birthday")) {
                (holder.eventTypeLayout).setBackground(ContextCompat.getDrawable(context, R.drawable.ic_feb));
                (holder.eventLetter).setText("B");

            } else if (detail.getType().contains("due reminder")) {
                (holder.eventTypeLayout).setBackground(ContextCompat.getDrawable(context, R.drawable.ic_mar));
                (holder.eventLetter).setText("D");

            } else if (detail.getType().contains("festival")) {
                (holder.eventTypeLayout).setBackground(ContextCompat.getDrawable(context, R.drawable.ic_aprl));
                (holder.eventLetter).setText("F");

            } else if (detail.getType().contains("other")) {
                (holder.eventTypeLayout).setBackground(ContextCompat.getDrawable(context, R.drawable.ic_may));
                (holder.eventLetter).setText("O");
            }
        }

        (holder.messageButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap does nothing; the detail sent is the one captured
                // when this row was bound.
                if (listener != null) {
                    listener.onDetailClick(detail, "single");
                }
            }
        });

        (holder.messageAllButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the same row's detail as the single button; only the "all" tag differs.
                if (listener != null) {
                    listener.onDetailClick(detail, "all");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list is held by reference, so changes to it show only after the matching notify call
        // on the adapter.
        return events.size();
    }

}
