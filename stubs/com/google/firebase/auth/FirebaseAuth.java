/* Stand-in for Firebase Authentication's FirebaseAuth (com.google.firebase.auth): no sign-in
 * service is reached; a phone is signed in on this device when the code that PhoneAuthProvider
 * made for it is given back. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

/**
 * Holds the signed-in user of this process. signInWithCredential checks the credential's code
 * against the one PhoneAuthProvider sent for that verification id.
 */
public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String phoneNumber = PhoneAuthProvider.checkCode(credential.getVerificationId(),
                credential.getSmsCode());
        if (phoneNumber == null) {
            // Firebase fails here with FirebaseAuthInvalidCredentialsException, a
            // FirebaseException subclass.
            return Tasks.forException(new FirebaseException(
                    "The sms verification code used to create the phone auth credential is invalid."));
        }
        currentUser = new FirebaseUser(phoneNumber);
        return Tasks.forResult(new AuthResult(currentUser));
    }

    public void signOut() {
        currentUser = null;
    }
}
