// Stand-in for com.google.android.gms.auth.GooglePlayServicesAvailabilityException (Play services
// auth, not served here), which the served GoogleAccountCredential catches and wraps.
package com.google.android.gms.auth;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    /**
     * No status code is kept; the library's exception carries one, read with
     * getConnectionStatusCode.
     */
    public GooglePlayServicesAvailabilityException(String message) {
        super(message);
    }
}
