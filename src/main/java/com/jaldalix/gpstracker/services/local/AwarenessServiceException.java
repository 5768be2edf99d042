/*
 * Once set as the thread default, it runs on a crash in a fixed order: it writes the message to
 * logcat and Crashlytics, arms a restart alarm, calls the earlier handler and exits with status 2.
 * The constructor reads the default handler at construction time, so it chains to whatever was
 * default when it was built, not when it was installed.
 */
package com.jaldalix.gpstracker.services.local;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.jaldalix.gpstracker.services.receivers.ChannelReceiver;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Uncaught-exception handler that logs the failure, schedules a restart broadcast on pre-O
 * devices, hands the exception on to the handler it replaced, then ends the process.
 */
public class AwarenessServiceException implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "LocLite";
    private Context context;
    private Thread.UncaughtExceptionHandler defaultUEH;

    AwarenessServiceException(Context context) {
        this.context = context;
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.d(TAG, "Awareness service exception!");
        // String.valueOf turns a missing message into the text "null" before it is logged.
        Log.e(TAG, String.valueOf(e.getMessage()));
        e.printStackTrace();
        FirebaseCrashlytics.getInstance().log(e.getMessage());
        restartService();
        // The earlier handler reports the crash; exit ends the process if it returns.
        if (defaultUEH != null) {
            defaultUEH.uncaughtException(t, e);
        }
        System.exit(2);
    }

    /**
     * Arms a one-shot broadcast to ChannelReceiver with the start action, one minute of elapsed
     * real time after the crash, so it can fire after the process has exited. On Android O and
     * later nothing is scheduled.
     */
    private void restartService() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent restartIntent = new Intent(context, ChannelReceiver.class);
            restartIntent.setAction("com.jaldalix.gpstracker.EVENT_START");
            int requestCode = 1102;
            PendingIntent piRestart = PendingIntent.getBroadcast(context, requestCode, restartIntent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager mgrAlarmRestart = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (mgrAlarmRestart != null) {
                long ONE_MINUTE = 60000;
                // The setter depends on the API level. From M, setExactAndAllowWhileIdle lets the
                // alarm fire during Doze. From KitKat, setExact is used because set is inexact
                // there. Before KitKat, set is already exact.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mgrAlarmRestart.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + ONE_MINUTE, piRestart);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mgrAlarmRestart.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + ONE_MINUTE, piRestart);
                } else {
                    mgrAlarmRestart.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + ONE_MINUTE, piRestart);
                }
            }
        }
    }
}
