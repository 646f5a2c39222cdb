// Stand-in for com.google.android.youtube.player.YouTubePlayerView (YouTube Android Player API,
// not served by any registry): the view that shows the player. initialize() succeeds at once and
// hands the listener a player that keeps the video the app loads into it and shows its id (there
// is no YouTube service behind it to stream the video). Only the members the app calls are here.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final TextView playing;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playing = new TextView(context);
        addView(playing);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            @Override
            public void loadVideo(String videoId) {
                playing.setText(videoId);
            }

            @Override
            public void setPlayerStyle(PlayerStyle style) {
            }
        }, false);
    }
}
