/*
 * Shows one row per CalendarEvent in a RecyclerView calendar, with the date text and an event
 * icon. A row with an empty date hides its details block. Otherwise the icon appears only when at
 * least one of the birthday, anniversary, note, details or festival texts is non-empty. Tapping a
 * row with such content hands the event to the listener given at construction, and any other tap
 * on a shown row raises a toast saying there is no event.
 */
package com.fenbevex.gocoaching.calendar;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.student.activity.AddStudent;

import java.util.List;

public class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.CalendarViewHolder> {

    private Context context;
    private List<CalendarEvent> events;
    private CalendarEventClickListener listener;

    /**
     * Receives the tapped row's event, and only when that event has at least one non-empty content
     * field.
     */
    public interface CalendarEventClickListener {
        void onEventClick(CalendarEvent event);
    }

    public CalendarAdapter(Context c, List<CalendarEvent> l, CalendarEventClickListener lstnr) {
        context = c;
        events = l;
        listener = lstnr;
    }

    public class CalendarViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        LinearLayout detailsLayout;
        ImageView eventIcon;

        public CalendarViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.tv_date);
            detailsLayout = itemView.findViewById(R.id.cal_details);
            eventIcon = itemView.findViewById(R.id.iv_event);
        }
    }

    @Override
    public CalendarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_calendar, parent, false);
        return new CalendarViewHolder(row);
    }

    @Override
    public void onBindViewHolder(CalendarViewHolder holder, int position) {
        // The context passed in must be an Activity, or this cast throws on every bind; the
        // activity is used only for the toast.
        Activity activity = (Activity) context;
        final CalendarEvent event = events.get(position);

        if (!event.getDate().isEmpty()) {
            (holder.detailsLayout).setVisibility(View.VISIBLE);
            (holder.dateText).setText(event.getDate());

            // All five fields must be non-null, since equals is called on each. INVISIBLE rather
            // than GONE keeps the icon's space, so rows stay aligned whether or not they have
            // events.
            if ((event.getBirthday()).equals("") && (event.getAnniversary()).equals("") && (event.getNote()).equals("")
                    && (event.getDetails()).equals("") && (event.getFestival()).equals("")) {
                (holder.eventIcon).setVisibility(View.INVISIBLE);

            } else {
                (holder.eventIcon).setVisibility(View.VISIBLE);
            }
            (holder.detailsLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is the icon test reversed; a null listener also falls through to the
                    // toast.
                    if (listener != null
                            && (!(event.getBirthday()).equals("") || !(event.getAnniversary()).equals("") || !(event.getNote()).equals("")
                            || !(event.getDetails()).equals("") || !(event.getFestival()).equals(""))) {
                        listener.onEventClick(event);
                    } else {

                        AddStudent.showToast(activity, "No event on selected date", "i");
                    }
                }
            });
        } else {
            (holder.detailsLayout).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

}
