/*
 * Robolectric tests of the channel video screen. The first test signs in, opens the screen from
 * the drawer with the channel id as an extra, and checks the list against the backend's videos for
 * that channel in the live and all tabs. It also checks that tapping a thumbnail starts
 * `PlayVideo` with the video id, and that the go-live button's dialog starts the YouTube app's
 * live-stream action. The second test opens the screen directly as admin with Robolectric's
 * activity check on and expects a toast instead.
 */
package com.fenbevex.gocoaching.youtube;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;
import com.fenbevex.gocoaching.faqs.activity.PlayVideo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The institute's YouTube channel (drawer "YouTube Live" of Lotus Academy, whose channel the dashboard names). */
@RunWith(RobolectricTestRunner.class)
public class ManageVideosTest {

    @Test
    public void channelVideosPlayAndGoLive() throws Exception {
        MainActivity main = Ui.dashboard(Ui.signIn("9876530001", "kiran123"));
        // The drawer item is selected by calling the activity's handler with a `RoboMenuItem`
        // carrying the item id, not by tapping the drawer.
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_ylive));
        Intent toVideos = Waits.nextScreen(main);
        // The intent carries the institute's channel id as "cid".
        assertEquals("UCLotusAcademy300", toVideos.getStringExtra("cid"));
        ManageVideos videos = Robolectric.buildActivity(ManageVideos.class, toVideos).setup().get();
        RecyclerView list = videos.findViewById(R.id.rv_videos);

        // The screen opens on live videos, so the expected count is the channel's videos whose
        // live field is "1".
        long live = Ui.backend().state().find("videos", "channel_id", "UCLotusAcademy300").stream()
                .filter(v -> "1".equals(v.optString("live"))).count();
        Waits.until("the live videos", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == live);
        // The all tab lists every video of the channel.
        videos.findViewById(R.id.rb_all).performClick();
        int all = Ui.backend().state().find("videos", "channel_id", "UCLotusAcademy300").size();
        Waits.until("all videos", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == all);

        // The channel's first backend row is expected as the list's first row, so the list keeps
        // the backend's order.
        JSONObject first = Ui.backend().state().find("videos", "channel_id", "UCLotusAcademy300").get(0);
        assertEquals(first.getString("title"), Ui.text(Ui.row(list, 0), R.id.tv_vtitle));
        Ui.row(list, 0).findViewById(R.id.iv_videoimg).performClick();
        Intent toPlay = Waits.nextScreen(videos);
        assertEquals(PlayVideo.class.getName(), toPlay.getComponent().getClassName());
        // The thumbnail starts `PlayVideo` with the video id passed as "url_name".
        assertEquals(first.getString("video_id"), toPlay.getStringExtra("url_name"));

        videos.findViewById(R.id.rb_live).performClick();
        videos.findViewById(R.id.fab_live).performClick();
        // The go-live button first shows a guideline dialog, and its OK button is what starts the
        // activity.
        Dialog guideline = ShadowDialog.getLatestDialog();
        guideline.findViewById(R.id.btn_ok).performClick();
        Intent goLive = org.robolectric.Shadows.shadowOf(videos).getNextStartedActivity();
        // The intent names YouTube's live-stream action and is restricted to the YouTube package.
        assertEquals("com.google.android.youtube.intent.action.CREATE_LIVE_STREAM", goLive.getAction());
        assertEquals("com.google.android.youtube", goLive.getPackage());
    }

    @Test
    public void goLiveWithoutTheYouTubeApp() throws Exception {
        Ui.backend();
        // With activity checks on, Robolectric throws ActivityNotFoundException for an intent that
        // no activity handles, so the start fails here.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app takes the live-stream action
        // Built directly with type "admin" and the channel id as extras, without going through the
        // drawer.
        ManageVideos videos = Robolectric.buildActivity(ManageVideos.class, new Intent(RuntimeEnvironment.getApplication(),
                ManageVideos.class).putExtra("type", "admin").putExtra("cid", "UCLotusAcademy300")).setup().get();
        videos.findViewById(R.id.fab_live).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The failed start is reported in a toast, whose plain text is read here.
        assertEquals("YouTube app is not available for live streaming", ShadowToast.getTextOfLatestToast());
    }
}
