/*
 * Handles each enqueued work item by sending an implicit broadcast with action
 * "YouWillNeverKillMe" and no extras.
 */
package com.fenbevex.gocoaching.notify;

import android.content.Intent;

import androidx.core.app.JobIntentService;

public class MyJobIntentService extends JobIntentService {
    @Override
    protected void onHandleWork(Intent intent) {
        Intent broadcastIntent = new Intent("YouWillNeverKillMe");
        sendBroadcast(broadcastIntent);
    }
}
