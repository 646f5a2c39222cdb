package com.fenbevex.gocoaching.global.pymnt;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.Volley;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test support (registered in robolectric.properties): the app makes a new Volley RequestQueue for almost every
 * request, and each one starts five threads that never stop; in the one test JVM of all parts they pile up into
 * thousands and slow every test down. Here every call gets one shared, started queue (same network stack, no
 * disk cache), whose replies are delivered on the main looper as before.
 */
@Implements(Volley.class)
public class ShadowVolley {
    private static RequestQueue queue;

    @Implementation
    protected static synchronized RequestQueue newRequestQueue(Context context) {
        if (queue == null) {
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            queue.start();
        }
        return queue;
    }
}
