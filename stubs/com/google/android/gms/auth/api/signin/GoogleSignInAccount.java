// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (Play services sign-in,
// not served here). Shrunk names as the code calls them: j() is getAccount, m() getEmail, n()
// getId.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {
    private final Account account;

    public GoogleSignInAccount(Account account) {
        this.account = account;
    }

    public Account j() {
        return account;
    }

    public String m() {
        return account.name;
    }

    public String n() {
        // Gives the account name, the same as m(); the library's getId is a separate, stable user
        // id.
        return account.name;
    }
}
