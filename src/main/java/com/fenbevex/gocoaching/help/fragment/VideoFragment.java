/*
 * Shows a fixed list of four videos. onCreateView sets up the RecyclerView with a vertical
 * LinearLayoutManager and then calls populateVideos. That method builds VideoItem objects in code
 * and gives them to a new VideoAdapter, which draws a thumbnail for each video and opens it on
 * tap.
 */
package com.fenbevex.gocoaching.help.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.video.adapter.VideoAdapter;
import com.fenbevex.gocoaching.video.adapter.VideoItem;

import java.util.ArrayList;
import java.util.List;

public class VideoFragment extends Fragment {

    private RecyclerView recyclerView;

    /**
     * The entries are written in code rather than read from resources, and list order is display
     * order. The adapter uses each second argument as a YouTube video id, both in the thumbnail
     * address and in the value passed to the player screen.
     */
    private void populateVideos() {
        List<VideoItem> videos = new ArrayList<>();

        videos.add(new VideoItem("Go Coaching - Coaching Management App", "d1h0VLekDOs", "This video helps you to understand the functionality and features of the application. For more feel free to ask us +91 90000 00000, 90000 00001"));
        videos.add(new VideoItem("Learn how to manage classes using the app", "7ZRbx4-Aks8", "This video helps you to understand the functionality that how you can manage number of classes of your coaching. For more feel free to ask us +91 90000 00000, 90000 00001"));
        videos.add(new VideoItem("Promotional Video", "FNUt-JaYBok", "Go Coaching helps you to manage and growth of your coaching in an efficient way. For more details feel free to ask us +91 90000 00000, 90000 00001"));
        videos.add(new VideoItem("Coaching Management Solution", "I9NMu7rSgos", "Go Coaching helps you to manage and growth of your coaching in an efficient way. It is the single click solution for all problems one faces in managing his coaching. For more details feel free to ask us +91 90000 00000, 90000 00001"));

        VideoAdapter adapter = new VideoAdapter(getActivity(), videos);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Does nothing beyond the base class; setup is done in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_video, container, false);
        recyclerView = rootView.findViewById(R.id.rv_recent_videos);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // populateVideos needs recyclerView, so it must come after the lookup above.
        populateVideos();
        return rootView;
    }
}
