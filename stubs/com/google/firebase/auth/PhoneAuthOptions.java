/* Stand-in for Firebase Authentication's PhoneAuthOptions (com.google.firebase.auth): what
 * PhoneAuthProvider.verifyPhoneNumber is asked to verify. */
package com.google.firebase.auth;

import android.app.Activity;

import java.util.concurrent.TimeUnit;

/**
 * The phone number and the callbacks. The timeout and activity are taken but unused: with no SMS
 * there is no automatic code retrieval to time out, and no reCAPTCHA to show.
 */
public class PhoneAuthOptions {

    private final String phoneNumber;
    private final PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;

    private PhoneAuthOptions(Builder builder) {
        this.phoneNumber = builder.phoneNumber;
        this.callbacks = builder.callbacks;
    }

    /**
     * The auth argument is ignored here, while Firebase verifies through the instance given.
     */
    public static Builder newBuilder(FirebaseAuth auth) {
        return new Builder();
    }

    String getPhoneNumber() {
        return phoneNumber;
    }

    PhoneAuthProvider.OnVerificationStateChangedCallbacks getCallbacks() {
        return callbacks;
    }

    /**
     * Builds the options.
     */
    public static class Builder {

        private String phoneNumber;
        private PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;

        Builder() {
        }

        public Builder setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public Builder setTimeout(Long timeout, TimeUnit unit) {
            return this;
        }

        public Builder setActivity(Activity activity) {
            return this;
        }

        public Builder setCallbacks(PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public PhoneAuthOptions build() {
            return new PhoneAuthOptions(this);
        }
    }
}
