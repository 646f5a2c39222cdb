// Stand-in for com.google.android.youtube.player.YouTubePlayerView (YouTube Android Player API,
// not served by any registry): a view that would show the player. Without the YouTube service
// behind it, initialize() always reports a failure (SERVICE_MISSING, not user-recoverable) to the
// listener, so the app shows its own error. Only the members the app calls are here.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING);
    }
}
