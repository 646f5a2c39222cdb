/*
 * Lists videos as rows with a title and a thumbnail, and reports taps on the thumbnail to an
 * OnVideoSelectedListener. Picasso fetches each thumbnail from the YouTube image host, using the
 * text after the last slash of the item's url as the video ID. If the fetch fails, a local
 * placeholder is shown and the play icon is hidden.
 */
package com.fenbevex.gocoaching.youtube;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import com.fenbevex.gocoaching.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
    private List<VideoItem> videos;
    private Context context;
    /**
     * May be null; taps are then ignored.
     */
    OnVideoSelectedListener listener;

    public interface OnVideoSelectedListener {
        void onVideoSelected(String url, String title, String videoId, String description);
    }

    /**
     * Finds the ID after "watch?v=", "/videos/" or "embed/" through a lookbehind and stops at #, &
     * or ?, so ".../watch?v=abc123&t=5" gives "abc123". With no match it returns an empty string.
     */
    private String extractVideoId(String url) {
        String vID = "";
        String pattern = "(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*";
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(url);
        if (matcher.find()) {
            vID = matcher.group();
        }
        return vID;
    }

    public VideoAdapter(Context context, List<VideoItem> videos, OnVideoSelectedListener listener) {
        this.context = context;
        this.videos = videos;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        final VideoItem video = videos.get(position);
        String vid = extractVideoId(video.getUrl());
        // lastIndexOf returns -1 for a bare ID with no slash, so the whole string is used:
        // "abc123" becomes the image path vi/abc123/0.jpg on the thumbnail host.
        vid = "https://img.youtube.com/vi/"+video.getUrl().substring(video.getUrl().lastIndexOf("/") + 1)+"/0.jpg";
        Picasso.with(context).load(vid).into(holder.thumbView,new Callback(){
            @Override
            public void onError() {
                Picasso.with(context).load(R.drawable.novideoimg).into(holder.thumbView);
                // Both callbacks set the play icon, because a recycled holder keeps the previous
                // row's visibility.
                holder.playIcon.setVisibility(View.GONE);
            }
            @Override
            public void onSuccess() {
                holder.playIcon.setVisibility(View.VISIBLE);
            }
        });

        holder.titleView.setText(video.getTitle());

        holder.thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               String url = video.getUrl();
                // Uses the same after-last-slash rule as the thumbnail, so the listener gets the
                // bare ID.
                String videoId = url.substring(url.lastIndexOf("/") + 1);
                if (listener != null) {
                    listener.onVideoSelected(video.getUrl(), video.getTitle(), videoId, video.getDescription());
                }
            }
        });
    }

    @Override
    public VideoAdapter.VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_managevideo, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView thumbView,playIcon;

        public VideoViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            titleView = itemView.findViewById(R.id.tv_vtitle);
            thumbView = itemView.findViewById(R.id.iv_videoimg);
            playIcon = itemView.findViewById(R.id.iv_icon);
        }
    }
}
