// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions (Play services sign-in,
// not served here): E is DEFAULT_SIGN_IN; on the Builder, b() is requestEmail and a() build.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /**
     * Asks for nothing beyond what the Builder's b() adds; the library's default sign-in also
     * requests the user's id and basic profile.
     */
    public static final GoogleSignInOptions E = new GoogleSignInOptions(false);

    private final boolean requestEmail;

    private GoogleSignInOptions(boolean requestEmail) {
        this.requestEmail = requestEmail;
    }

    public static final class Builder {
        private boolean requestEmail;

        public Builder(GoogleSignInOptions options) {
            this.requestEmail = options.requestEmail;
        }

        public Builder b() {
            requestEmail = true;
            return this;
        }

        public GoogleSignInOptions a() {
            return new GoogleSignInOptions(requestEmail);
        }
    }
}
