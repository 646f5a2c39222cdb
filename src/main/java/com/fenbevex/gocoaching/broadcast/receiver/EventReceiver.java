/*
 * Broadcast receiver whose onReceive and static showMessage helper both have empty bodies, so
 * receiving a broadcast or calling showMessage has no effect.
 */
package com.fenbevex.gocoaching.broadcast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenbevex.gocoaching.broadcast.listener.Marker;

public class EventReceiver extends BroadcastReceiver {

    public static void showMessage(Marker marker, String message) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
