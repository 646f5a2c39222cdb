/*
 * Plays one YouTube video and shows its title and description, all read from intent extras in
 * onCreate. onCreate stores the video value and key in fields, then starts player initialization.
 * The outcome arrives in onInitializationSuccess, which loads the video, or in
 * onInitializationFailure. A user-recoverable failure shows an error dialog under request code 1.
 * When that dialog returns, onActivityResult starts initialization again with the same key.
 */
package com.fenbevex.gocoaching.faqs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.fenbevex.gocoaching.R;

public class PlayVideo extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
    String videoUrl;
    /**
     * Replaced in onCreate by a string resource before any initialize call reads it.
     */
    String apiKey = "";

    private YouTubePlayer.Provider getYouTubeView() {
        return (YouTubePlayerView) findViewById(R.id.youtube_view);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        // A restored player keeps its earlier playback, so the video is loaded only on a fresh
        // start. The videoUrl field is what loadVideo receives as the video id.
        if (!wasRestored) {
            youTubePlayer.loadVideo(videoUrl);
            youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        if (youTubeInitializationResult.isUserRecoverableError()) {
            youTubeInitializationResult.getErrorDialog(this, 1).show();
        } else {
            Toast.makeText(this, String.format("Error in Loading Video: %s", youTubeInitializationResult.toString()), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 matches the error dialog's request code. The result code is not checked, so
        // initialization runs again however the dialog was closed.
        if (requestCode == 1) {
            getYouTubeView().initialize(apiKey, this);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.a_play_video);
        apiKey = getString(R.string.google_maps_key);
        Intent intent = getIntent();
        String titleName = intent.getStringExtra("title_name");
        videoUrl = intent.getStringExtra("url_name");
        String description = intent.getStringExtra("description");

        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText(titleName);

        TextView descView = findViewById(R.id.tv_vdesc);
        descView.setText(description);

        ((YouTubePlayerView) findViewById(R.id.youtube_view)).initialize(apiKey, this);

        ((Button) findViewById(R.id.button_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
