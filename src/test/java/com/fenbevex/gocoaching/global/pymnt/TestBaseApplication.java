package com.fenbevex.gocoaching.global.pymnt;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.core.content.FileProvider;

import com.android.volley.CacheDispatcher;
import com.android.volley.ExecutorDelivery;
import com.android.volley.NetworkDispatcher;
import com.daimajia.slider.library.SliderLayout;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.google.firebase.FirebaseApp;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric uses this in place of BaseApplication (same package, "Test" prefix). On a device
 * Firebase's manifest ContentProvider initializes the default FirebaseApp before Application.onCreate;
 * Robolectric creates no manifest providers, so this does that one step, then runs the app's own onCreate.
 * Robolectric never destroys a test's activities: the dashboard slider's auto-cycle timer of every earlier
 * test would go on posting page turns to the main looper, so each test stops those of the tests before it.
 * Likewise a screen's Volley RequestQueue stops only when the screen is destroyed (and the purchase handlers make
 * one per request): each test ends the dispatcher threads of the tests before it, the application's own queue
 * among them (else a whole run exhausts the machine's threads), and drops what their requests
 * still answer (an answer of the test before would reach this test's screens). What a device keeps per app
 * process and one test JVM keeps for all tests starts afresh too: Material's SnackbarManager (a snackbar left
 * current by an earlier test would queue every later one) and FileProvider's cache of roots (each test has its
 * own files folder). As on Android, URL.getContent() of a picture is its InputStream (the JDK's is an AWT source).
 */
public class TestBaseApplication extends BaseApplication {
    private static final List<Activity> EARLIER = new ArrayList<>();

    static {
        java.net.URLConnection.setContentHandlerFactory(type -> new java.net.ContentHandler() {
            @Override
            public Object getContent(java.net.URLConnection c) throws java.io.IOException {
                return c.getInputStream();
            }
        });
    }

    /** Removes the answers a dispatcher has posted to the main looper and drops those it posts later. */
    private static void dropDeliveries(Thread dispatcher) {
        try {
            Field delivery = dispatcher.getClass().getDeclaredField("mDelivery");
            delivery.setAccessible(true);
            Field poster = ExecutorDelivery.class.getDeclaredField("mResponsePoster");
            poster.setAccessible(true);
            Object executor = poster.get(delivery.get(dispatcher));
            for (Field f : executor.getClass().getDeclaredFields()) {
                if (f.getType() == Handler.class) {
                    f.setAccessible(true);
                    ((Handler) f.get(executor)).removeCallbacksAndMessages(null);
                }
            }
            delivery.set(dispatcher, new ExecutorDelivery(command -> { }));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onCreate() {
        for (Activity a : EARLIER) {
            View slider = a.findViewById(R.id.top_slider);
            if (slider instanceof SliderLayout) {
                ((SliderLayout) slider).stopAutoCycle();
            }
        }
        EARLIER.clear();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof NetworkDispatcher) {
                dropDeliveries(t);
                ((NetworkDispatcher) t).quit();
            } else if (t instanceof CacheDispatcher) {
                dropDeliveries(t);
                ((CacheDispatcher) t).quit();
            }
        }
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                EARLIER.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        Ui.freshSnackbars();
        try {
            java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
