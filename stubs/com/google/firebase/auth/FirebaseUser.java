/* Stand-in for Firebase Authentication's FirebaseUser (com.google.firebase.auth): a phone signed in
 * on this device. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * The signed-in phone number and an ID token made at sign-in. The token is random: no Firebase
 * server signs it, so a backend can't verify it against Google's keys.
 */
public class FirebaseUser {

    private final String phoneNumber;
    private final String idToken;

    FirebaseUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        this.idToken = UUID.randomUUID().toString();
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * forceRefresh is ignored; in Firebase, true fetches a new token.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult(idToken));
    }
}
