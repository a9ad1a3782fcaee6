// Stand-in for com.google.android.gms.auth.GoogleAuthUtil (Play services auth, not served here),
// which the served GoogleAccountCredential asks for an OAuth token. Like the sign-in stand-in, it
// knows only the account signed in through GoogleSignIn: that account gets a token, any other is
// refused.
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null || !account.m().equals(accountName))
            throw new GoogleAuthException("Account not signed in: " + accountName);
        return "standin-" + accountName;
    }

    /**
     * Does nothing here; the library drops the token from its cache so that the next getToken
     * fetches a new one.
     */
    public static void clearToken(Context context, String token) {
    }
}
