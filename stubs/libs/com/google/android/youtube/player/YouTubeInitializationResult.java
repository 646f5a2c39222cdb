// Stand-in for com.google.android.youtube.player.YouTubeInitializationResult (YouTube Android
// Player API, not served by any registry): why a player could not be initialized. The stand-in
// player always initializes, so nothing reports this; it is here because the app's listener names
// it. Only the members the app calls are here.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SERVICE_MISSING;

    /** Whether the user could fix this (e.g. by installing an app); never, for this stand-in. */
    public boolean isUserRecoverableError() {
        return false;
    }

    /** A dialog telling the user about the failure; requestCode is the code the fix would report with. */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("The YouTube player is not available on this device.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
