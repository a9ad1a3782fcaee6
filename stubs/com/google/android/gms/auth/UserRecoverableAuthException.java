// Stand-in for com.google.android.gms.auth.UserRecoverableAuthException (Play services auth, not
// served here), which the served GoogleAccountCredential catches and wraps.
package com.google.android.gms.auth;

public class UserRecoverableAuthException extends GoogleAuthException {
    /**
     * No recovery intent is kept; the library's exception offers one through getIntent.
     */
    public UserRecoverableAuthException(String message) {
        super(message);
    }
}
