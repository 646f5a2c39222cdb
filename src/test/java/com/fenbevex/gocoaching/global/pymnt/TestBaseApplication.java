package com.fenbevex.gocoaching.global.pymnt;

import com.google.firebase.FirebaseApp;

/**
 * Robolectric uses this in place of BaseApplication (same package, "Test" prefix). On a device
 * Firebase's manifest ContentProvider initializes the default FirebaseApp before Application.onCreate;
 * Robolectric creates no manifest providers, so this does that one step, then runs the app's own onCreate.
 */
public class TestBaseApplication extends BaseApplication {
    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
