package com.jaldalix.gpstracker.services.local;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Process-wide handler that logs the error, reports it to Crashlytics, hands it on to the handler
 * it replaced and ends the process with exit code 2.
 */
public class LocationServiceException implements Thread.UncaughtExceptionHandler {

    Context context;
    private Thread.UncaughtExceptionHandler defaultUEH;

    public LocationServiceException(Context ctx){
        context = ctx;
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.d(TAG,"Location service exception!");
        Log.e(TAG, String.valueOf(e.getMessage()));
        e.printStackTrace();
        FirebaseCrashlytics.getInstance().log(e.getMessage());
        // The earlier handler reports the crash; exit ends the process if it returns.
        if (defaultUEH != null) {
            defaultUEH.uncaughtException(t, e);
        }
        System.exit(2);
    }

    private static final String TAG = "LocLite";
}
