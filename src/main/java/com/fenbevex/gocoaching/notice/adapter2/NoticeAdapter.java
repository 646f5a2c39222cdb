/*
 * Binds NoticeItem objects to item_notification rows. The holder finds the three text views and
 * the image view once. Each bind copies the title, date and content in, then either loads the
 * image or hides its view. The item list is kept by reference, so changes to it need a notify call
 * before the rows update.
 */
package com.fenbevex.gocoaching.notice.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Rows of NNotification: title, date and content of each notification, with its image when the
 * image URL is set.
 */
public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.ViewHolder> {
    private final Context context;
    /**
     * Indexed by adapter position on each bind; its size is the row count.
     */
    private final List<NoticeItem> items;
    private final RecyclerView recyclerView;

    public NoticeAdapter(Context context, List<NoticeItem> items, RecyclerView recyclerView) {
        this.context = context;
        this.items = items;
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        NoticeItem item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.date.setText(item.getDate());
        holder.content.setText(item.getContent());
        String image = item.getImage();
        // An image counts only when it is non-null, non-empty and not "null" in any letter case.
        // The value is loaded as a full URL, not as a file name.
        if (image != null && !image.isEmpty() && !image.equalsIgnoreCase("null")) {
            // Visibility is set in both branches because a recycled holder keeps whatever the
            // previous row left. Without this, a row with no image would still show the old one.
            holder.image.setVisibility(View.VISIBLE);
            // The logo shows until the download finishes.
            Picasso.with(context).load(image).placeholder(R.drawable.logo).into(holder.image);
        } else {
            holder.image.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, date, content;
        ImageView image;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_notification_title);
            date = itemView.findViewById(R.id.tv_notification_date);
            content = itemView.findViewById(R.id.tv_notification_content);
            image = itemView.findViewById(R.id.iv_notification_image);
        }
    }
}
