// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInResult (play-services-auth, not
// served by any registry): whether a Google sign-in attempt succeeded. Only the members the app
// calls are here.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    private final boolean success;

    GoogleSignInResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
