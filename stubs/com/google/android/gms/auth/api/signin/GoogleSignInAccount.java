// Stand-in for Play services' GoogleSignInAccount.
package com.google.android.gms.auth.api.signin;

/**
 * Holds only the email.
 */
public class GoogleSignInAccount {

    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
