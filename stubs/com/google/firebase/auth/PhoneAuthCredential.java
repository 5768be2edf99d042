/* Stand-in for Firebase Authentication's PhoneAuthCredential (com.google.firebase.auth): a
 * verification id paired with the code the user typed. */
package com.google.firebase.auth;

/**
 * Made by PhoneAuthProvider.getCredential and checked by FirebaseAuth.signInWithCredential.
 */
public class PhoneAuthCredential {

    private final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    String getVerificationId() {
        return verificationId;
    }

    public String getSmsCode() {
        return smsCode;
    }
}
