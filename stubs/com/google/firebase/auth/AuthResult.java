/* Stand-in for Firebase Authentication's AuthResult (com.google.firebase.auth): the result of a
 * sign-in. */
package com.google.firebase.auth;

/**
 * Carries the user a successful signInWithCredential signed in.
 */
public class AuthResult {

    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
