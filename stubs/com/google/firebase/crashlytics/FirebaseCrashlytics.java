/* Stand-in for Firebase Crashlytics' FirebaseCrashlytics (com.google.firebase.crashlytics): no
 * crash reports are sent; log lines go to the device log. */
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Writes what the app hands to Crashlytics to android.util.Log.
 */
public class FirebaseCrashlytics {

    private static final String TAG = "LocLite";

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        // Concatenation keeps a null message (an exception without one) loggable.
        Log.e(TAG, "Crashlytics: " + message);
    }
}
