package com.fenbevex.gocoaching.helper;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * A screen's own request queue: made on first use, from the activity (or a fragment's activity), and
 * stopped when the screen is destroyed. Create it as a field of the screen, on the main thread; get()
 * may be called from any thread.
 */
public final class ScreenRequestQueue implements LifecycleEventObserver {
    private final LifecycleOwner screen;
    private RequestQueue queue;

    public ScreenRequestQueue(LifecycleOwner screen) {
        this.screen = screen;
        screen.getLifecycle().addObserver(this);
    }

    public synchronized RequestQueue get() {
        if (queue == null) {
            queue = Volley.newRequestQueue(screen instanceof Fragment ? ((Fragment) screen).requireActivity() : (Context) screen);
        }
        return queue;
    }

    @Override
    public synchronized void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY && queue != null) {
            queue.stop();
        }
    }
}
