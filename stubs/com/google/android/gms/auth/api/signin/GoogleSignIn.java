// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (Play services sign-in, not
// served here). No account is signed in unless a test sets one with setSignedInAccount; a
// sign-in result then succeeds with it, and otherwise fails. Tasks are the app's own app.tasks.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import app.tasks.Task;
import app.tasks.TaskCompletionSource;

public final class GoogleSignIn {
    private static GoogleSignInAccount signedInAccount;

    private GoogleSignIn() {
    }

    /** For tests only: the account that counts as signed in (null for none). */
    public static void setSignedInAccount(GoogleSignInAccount account) {
        signedInAccount = account;
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedInAccount;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task getSignedInAccountFromIntent(Intent data) {
        TaskCompletionSource source = new TaskCompletionSource();
        // The intent is never read; the library takes the signed-in account, or the error, from
        // the intent's extras.
        if (signedInAccount != null) {
            source.setResult(signedInAccount);
        } else {
            source.setException(new IllegalStateException("No Google sign-in service here."));
        }
        return source.getTask();
    }
}
