package com.fenbevex.gocoaching.attendance.activity;

/**
 * Part S5's test step after each test: Material snackbars queue behind the one shown last, which an indefinite one
 * (ManageEnquiry's total) never leaves; start each test with a fresh SnackbarManager, as a fresh app process has.
 * (The Volley queues are shared by global.pymnt.ShadowVolley.)
 */
public final class Queues {
    private Queues() {
    }

    public static void stopAll() {
        try {
            java.lang.reflect.Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                    .getDeclaredField("snackbarManager");
            manager.setAccessible(true);
            manager.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
