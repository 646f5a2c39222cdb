/*
 * Binds VideoItem objects to rows that show a title and a thumbnail. onBindViewHolder sets the
 * title text and font, builds the thumbnail address from the item's id and loads it with Picasso.
 * It also attaches a tap listener that starts PlayVideo with the item's title, id and description
 * as Intent extras.
 */
package com.fenbevex.gocoaching.video.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.faqs.activity.PlayVideo;

import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    private Context context;
    private List<VideoItem> videos;

    /**
     * The context is used for font assets, for Picasso and to start the player activity; both
     * fragments pass their activity here.
     */
    public VideoAdapter(Context context, List<VideoItem> videos) {

        this.context = context;
        this.videos = videos;
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        final VideoItem video = videos.get(position);
        holder.titleText.setText(video.getTitle());

        Typeface typeface = Typeface.createFromAsset(context.getAssets(),"fonts/blackjack.otf"); // font file name
        holder.titleText.setTypeface(typeface);

    // The item's id goes between the fixed prefix and the /0.jpg suffix, so it must be a bare
    // video id, not a full link. Picasso cancels an earlier load into the same ImageView, so a
    // recycled row does not keep a previous thumbnail.
    String url="https://img.youtube.com/vi/"+video.getUrl()+"/0.jpg";
        Picasso.with(context).load(url).into(holder.thumbnailImage);
        // Only the thumbnail is given a click listener; tapping the title does nothing.
        holder.thumbnailImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, PlayVideo.class)
                        .putExtra("title_name",video.getTitle())
                        .putExtra("url_name",video.getUrl())
                        .putExtra("description",video.getDescription()));
            }
        });
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_media, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        ImageView thumbnailImage;

        public VideoViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_vtitle1);
            thumbnailImage = itemView.findViewById(R.id.iv_videoimg1);
        }
    }
}
