// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (Play services sign-in,
// not served here): w() is getSignInIntent. No sign-in screen is installed here to answer it.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Intent w() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }
}
