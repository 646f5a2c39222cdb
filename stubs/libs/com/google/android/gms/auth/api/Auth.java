// Stand-in for com.google.android.gms.auth.api.Auth (play-services-auth, not served by any
// registry): the entry point to Google sign-in. Only the members the app calls are here.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {
    private Auth() {
    }

    /** Google sign-in; the stand-in has no sign-in service behind it (see GoogleSignInApi). */
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();
}
