/* Stand-in for Firebase Authentication's GetTokenResult (com.google.firebase.auth): the result of
 * FirebaseUser.getIdToken. */
package com.google.firebase.auth;

/**
 * Carries the user's ID token.
 */
public class GetTokenResult {

    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
