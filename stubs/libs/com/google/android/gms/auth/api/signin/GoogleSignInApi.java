// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInApi (play-services-auth, not
// served by any registry). There is no Google sign-in service behind the stand-in, so a result
// read back from a sign-in intent never reports success. Only the members the app calls are here.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInApi {

    /** The outcome carried by a sign-in activity's result intent: never a success here. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return new GoogleSignInResult(false);
    }
}
