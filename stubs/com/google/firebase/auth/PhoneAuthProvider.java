/* Stand-in for Firebase Authentication's PhoneAuthProvider (com.google.firebase.auth): no SMS is
 * sent; the code for a phone is made here, written to the device log and kept for
 * getSentCode, since it never reaches a phone. */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * verifyPhoneNumber makes a six-digit code and a verification id for the options' phone number,
 * then calls the options' onCodeSent on the main thread. The code is never delivered by itself:
 * a run reads it from the log ("LocLite") or from getSentCode. getCredential pairs an id with the
 * code a user typed, for FirebaseAuth.signInWithCredential.
 */
public class PhoneAuthProvider {

    private static final String TAG = "LocLite";

    private static final SecureRandom RANDOM = new SecureRandom();
    /** verification id to {phone number, code}. */
    private static final Map<String, String[]> SENT = new HashMap<>();
    /** phone number to the last code made for it. */
    private static final Map<String, String> LAST_CODE = new HashMap<>();

    private PhoneAuthProvider() {
    }

    public static void verifyPhoneNumber(final PhoneAuthOptions options) {
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        synchronized (SENT) {
            // Codes never expire here, while Firebase refuses an expired SMS code.
            SENT.put(verificationId, new String[]{options.getPhoneNumber(), code});
            LAST_CODE.put(options.getPhoneNumber(), code);
        }
        Log.i(TAG, "PhoneAuthProvider: code for " + options.getPhoneNumber() + " is " + code);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                options.getCallbacks().onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /**
     * Returns the last code made for the phone number, or null. It stands for reading the SMS on
     * the phone, which a run can't do.
     */
    public static String getSentCode(String phoneNumber) {
        synchronized (SENT) {
            return LAST_CODE.get(phoneNumber);
        }
    }

    /**
     * Returns the phone number the id's code was sent to when the code matches, else null.
     */
    static String checkCode(String verificationId, String smsCode) {
        synchronized (SENT) {
            String[] sent = SENT.get(verificationId);
            if (sent != null && sent[1].equals(smsCode)) {
                return sent[0];
            }
            return null;
        }
    }

    /**
     * Callbacks of a verification. Only onCodeSent is ever called: with no phone, a code is never
     * read automatically (onVerificationCompleted), and no number is refused
     * (onVerificationFailed).
     */
    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    /**
     * Handed to onCodeSent; asking again simply makes a new code.
     */
    public static class ForceResendingToken {

        ForceResendingToken() {
        }
    }
}
