// Stand-in for com.google.android.youtube.player.YouTubePlayer (YouTube Android Player API, not
// served by any registry): the player handed to a successful initialization, the provider that
// initializes it and its listener. Only the members the app calls are here.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    /** Loads the video with this id and plays it. */
    void loadVideo(String videoId);

    void setPlayerStyle(PlayerStyle style);

    enum PlayerStyle {
        DEFAULT
    }

    /** Something that can be initialized into a player (a YouTubePlayerView). */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
