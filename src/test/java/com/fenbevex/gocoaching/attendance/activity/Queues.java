package com.fenbevex.gocoaching.attendance.activity;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;

/**
 * Part S5's test step after each test: the app makes a new Volley queue for nearly every request, and each queue keeps
 * five dispatcher threads waiting for ever; stop them, as the end of the app's process would, so that one test JVM
 * does not run out of threads.
 */
public final class Queues {
    private Queues() {
    }

    public static void stopAll() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof NetworkDispatcher) {
                ((NetworkDispatcher) t).quit();
            } else if (t instanceof CacheDispatcher) {
                ((CacheDispatcher) t).quit();
            }
        }
    }
}
