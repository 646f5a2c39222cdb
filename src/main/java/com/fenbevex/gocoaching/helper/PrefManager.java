/*
 * Keeps a first-launch flag in the private "Slider" preferences; isFirstTimeLaunch returns true
 * until setFirstTimeLaunch has stored a value.
 */
package com.fenbevex.gocoaching.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {

    int counter = 0;
    Context context;
    
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    public PrefManager(Context context) {

        this.context = context;

        prefs = context.getSharedPreferences("Slider", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public boolean isFirstTimeLaunch() {
        return prefs.getBoolean("IsFirstTimeLaunch", true);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean("IsFirstTimeLaunch", isFirstTime);
        // commit writes synchronously, so the next read already sees the new flag.
        editor.commit();
    }
}
