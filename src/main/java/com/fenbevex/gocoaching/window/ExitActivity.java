package com.fenbevex.gocoaching.window;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Closes the app. exitApplication starts this screen as the only one of a fresh task (which
 * clears every other screen of the app) and it finishes at once, removing the task from recents.
 * The manifest gives it Theme.NoDisplay, so it never draws anything.
 */
public class ExitActivity extends Activity {

    public static void exitApplication(Activity activity) {
        Intent intent = new Intent(activity, ExitActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishAndRemoveTask();
    }
}
