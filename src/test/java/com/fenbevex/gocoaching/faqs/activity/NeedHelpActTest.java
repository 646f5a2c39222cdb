/*
 * Drives the help screen from the staff dashboard's drawer. Selecting the drawer item must start
 * NeedHelpAct, whose FAQ list holds 16 entries and whose second pager page lists 4 videos; tapping
 * a video's picture starts PlayVideo, and its cancel button finishes it. A second test opens the
 * first FAQ answer, scrolls through every row, and checks that the open state stays with its row.
 * Each screen is built from the Intent the screen before it started, since Robolectric does not
 * launch started activities by itself.
 */
package com.fenbevex.gocoaching.faqs.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;
import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** Help (drawer "Need help"): the FAQ tab, the help videos tab, and playing one. */
@RunWith(RobolectricTestRunner.class)
public class NeedHelpActTest {

    @Test
    public void faqAndHelpVideosPlayAVideo() throws Exception {
        // The drawer selection below is passed straight to the dashboard's listener rather than
        // made with a tap.
        MainActivity main = Ui.staff();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_view_pdf));
        // Catches the Intent the dashboard started, so that its class name can be checked before
        // the screen is built from it.
        Intent toHelp = Waits.nextScreen(main);
        assertEquals(NeedHelpAct.class.getName(), toHelp.getComponent().getClassName());
        NeedHelpAct help = Robolectric.buildActivity(NeedHelpAct.class, toHelp).setup().get();

        RecyclerView faq = help.findViewById(R.id.rv_faq);
        // Counts the adapter's items rather than the rows on screen, so FAQ entries scrolled out
        // of view count too.
        assertEquals(16, faq.getAdapter().getItemCount());

        ((ViewPager) help.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The videos list exists only after the pager has moved to page 1, so the lookup waits for
        // it instead of reading it at once.
        Waits.until("the videos tab", () -> help.findViewById(R.id.rv_recent_videos) != null);
        RecyclerView videos = help.findViewById(R.id.rv_recent_videos);
        assertEquals(4, videos.getAdapter().getItemCount());
        // Ui.row(videos, 0) gives the first row's view, and the click goes to the picture inside
        // it.
        Ui.row(videos, 0).findViewById(R.id.iv_videoimg1).performClick();

        Intent toPlay = Waits.nextScreen(help);
        assertEquals(PlayVideo.class.getName(), toPlay.getComponent().getClassName());
        PlayVideo play = Robolectric.buildActivity(PlayVideo.class, toPlay).setup().get();
        YouTubePlayerView player = play.findViewById(R.id.youtube_view);
        // The player view's first child is read as a TextView, and its text is compared with the
        // expected video id.
        assertEquals("d1h0VLekDOs", ((TextView) player.getChildAt(0)).getText().toString());
        play.findViewById(R.id.button_cancel).performClick();
        // isFinishing turns true as soon as finish() is called, so the check needs no further
        // lifecycle steps.
        assertEquals(true, play.isFinishing());
    }

    @Test
    public void anOpenedAnswerStaysWithItsQuestionWhileScrolling() throws Exception {
        MainActivity main = Ui.staff();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_view_pdf));
        NeedHelpAct help = Robolectric.buildActivity(NeedHelpAct.class, Waits.nextScreen(main)).setup().get();
        RecyclerView faq = help.findViewById(R.id.rv_faq);
        // Tapping the first row's question layout expands that row's answer.
        Ui.shown(faq, 1, 0).findViewById(R.id.ll_q_layout).performClick();
        // Starts at index 1: every row but the first must still hide its answer, so an open state
        // held on a reused view would show up here.
        for (int i = 1; i < 16; i++) {
            assertEquals("answer of question " + (i + 1), View.GONE, Ui.shown(faq, 1, i).findViewById(R.id.lin_answer).getVisibility());
        }
        // Walks back from the last row to the first, so the first row is bound again after being
        // scrolled away and must restore its open answer.
        for (int i = 15; i >= 0; i--) {
            Ui.shown(faq, 1, i);
        }
        assertEquals(View.VISIBLE, Ui.shown(faq, 1, 0).findViewById(R.id.lin_answer).getVisibility());
    }
}
