/*
 * Picks an activity theme from the number saved under "sTheme" in the "selectedGym" preferences,
 * and can restart an activity so that a new choice takes effect. applyTheme maps the numbers 0 to
 * 4 to colour themes. It uses the plain variant when a_action is empty and the NoActionBar variant
 * for any other string. It must run before the activity inflates its layout.
 */
package com.fenbevex.gocoaching.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fenbevex.gocoaching.R;

public class ThemeUtils {

    /**
     * Starts a fresh instance of the same activity class and finishes this one, so onCreate runs
     * again and reapplies the theme. Extras of the old intent are not carried over.
     */
    public static void recreateActivity(Activity activity) {
        Intent intent = new Intent(activity, activity.getClass());
        activity.finish();
        activity.startActivity(intent);
    }

    public static void applyTheme(Activity activity, String a_action) {
        SharedPreferences preferences_gym = activity.getSharedPreferences("selectedGym", Context.MODE_PRIVATE);
        String actionBarValue = preferences_gym.getString("sTheme", "0");
        // With no saved value, the default "0" gives the standard theme. A value that is not a
        // whole number makes parseInt throw NumberFormatException. Example: "2" with an empty
        // a_action gives Red, and with any other a_action gives RedNoActionBar.
        int action_bar_val = Integer.parseInt(actionBarValue);
        switch (action_bar_val) {
            case 0:
                if (a_action.equals("")) {
                    activity.setTheme(R.style.AppTheme);
                } else {
                    activity.setTheme(R.style.AppThemeNoActionBar);
                }
                break;
            case 1:
                if (a_action.equals("")) {
                    activity.setTheme(R.style.Black);
                } else {
                    activity.setTheme(R.style.BlackNoActionBar);
                }
                break;
            case 2:
                if (a_action.equals("")) {
                    activity.setTheme(R.style.Red);
                } else {
                    activity.setTheme(R.style.RedNoActionBar);
                }
                break;
            case 3:
                if (a_action.equals("")) {
                    activity.setTheme(R.style.Green);
                } else {
                    activity.setTheme(R.style.GreenNoActionBar);
                }
                break;
            case 4:
                if (a_action.equals("")) {
                    activity.setTheme(R.style.Pink);
                } else {
                    activity.setTheme(R.style.PinkNoActionBar);
                }
                break;
            // Numbers outside 0 to 4 fall back to the same themes as 0.
            default:
                if (a_action.equals("")) {
                    activity.setTheme(R.style.AppTheme);
                } else {
                    activity.setTheme(R.style.AppThemeNoActionBar);
                }
        }
    }
}
