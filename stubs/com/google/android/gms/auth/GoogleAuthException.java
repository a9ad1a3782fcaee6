// Stand-in for com.google.android.gms.auth.GoogleAuthException (Play services auth, not served
// here), which the served GoogleAccountCredential catches and wraps.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
