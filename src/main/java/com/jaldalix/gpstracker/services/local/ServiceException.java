package com.jaldalix.gpstracker.services.local;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Handler that logs the error, reports it to Crashlytics, hands it on to the handler it replaced
 * and exits with code 2.
 */
public class ServiceException implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "LocLite";
    private Context context;
    private Thread.UncaughtExceptionHandler defaultUEH;

    ServiceException(Context context){
        this.context = context;
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.d(TAG,"Service exception!");
        Log.e(TAG, String.valueOf(e.getMessage()));
        e.printStackTrace();
        FirebaseCrashlytics.getInstance().log(e.getMessage());
        // The earlier handler reports the crash; exit ends the process if it returns.
        if (defaultUEH != null) {
            defaultUEH.uncaughtException(t, e);
        }
        System.exit(2);
    }
}
