package com.jaldalix.gpstracker.services.local;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Process-wide handler that logs the error, reports it to Crashlytics and ends the process with
 * exit code 2.
 */
public class LocationServiceException implements Thread.UncaughtExceptionHandler {

    Context activity;
    private Thread.UncaughtExceptionHandler defaultUEH;

    public LocationServiceException(Context ctx){
        activity = ctx;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.d(TAG,"Location service exception!");
        Log.e(TAG, String.valueOf(e.getMessage()));
        e.printStackTrace();
        FirebaseCrashlytics.getInstance().log(e.getMessage());
        // No previous handler is chained, so the default crash handling never runs.
        System.exit(2);
    }

    private static final String TAG = "LocLite";
}
