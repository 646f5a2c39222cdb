/*
 * Sets up process-wide services: MultiDex is installed as the base context attaches, Firebase
 * Messaging auto-init is switched on and Firebase is initialized when the app is created, and one
 * Volley queue is created lazily and held on the application object.
 */
package com.fenbevex.gocoaching.global.pymnt;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

public class BaseApplication extends Application {
    private RequestQueue requestQueue;

    /** The app's one request queue, for adapters, dialogs and receivers: they have no end of their own to stop a queue at. */
    public static synchronized RequestQueue requestQueue(Context context) {
        // Throws ClassCastException unless the manifest names BaseApplication as the application
        // class.
        BaseApplication app = (BaseApplication) context.getApplicationContext();
        if (app.requestQueue == null) {
            // Built from the application rather than the caller's context, so the queue does not
            // hold on to an activity.
            app.requestQueue = Volley.newRequestQueue(app);
        }
        return app.requestQueue;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        PaymentEnvironment environment = PaymentEnvironment.PRODUCTION;
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        FirebaseApp.initializeApp(this);
    }
}
