/* Stand-in for Firebase's FirebaseException (com.google.firebase, firebase-common): the failure
 * the Auth stand-in reports. */
package com.google.firebase;

/**
 * A Firebase call that failed.
 */
public class FirebaseException extends Exception {

    public FirebaseException(String message) {
        super(message);
    }
}
