package com.jaldalix.gpstracker.services.local;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Handler that logs the error, reports it to Crashlytics and exits with code 2, without chaining
 * to a previous handler.
 */
public class ServiceException implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "LocLite";
    private Context context;

    ServiceException(Context context){
        this.context = context;
    }
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.d(TAG,"Service exception!");
        Log.e(TAG, String.valueOf(e.getMessage()));
        e.printStackTrace();
        FirebaseCrashlytics.getInstance().log(e.getMessage());
        System.exit(2);
    }
}
