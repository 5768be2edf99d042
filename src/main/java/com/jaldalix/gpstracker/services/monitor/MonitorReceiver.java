/*
 * On each broadcast received below Android O, runs one Locator execution and then schedules the
 * same broadcast again 30 minutes later, forming a repeating chain; on O and later it does
 * nothing.
 */
package com.jaldalix.gpstracker.services.monitor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.jaldalix.gpstracker.services.utils.Locator;

public class MonitorReceiver extends BroadcastReceiver {
    private static final String TAG = "Locator";
    public static final String WAKEUP_INTENT = "in.jaldalix.gpstracker.AWAKE";

    public MonitorReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "MonitorReceiver received command");

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Locator locator = new Locator(context);
            locator.executeSingle(context);
            wakeUp(context);
        }
    }

    public void wakeUp(Context context) {
        // Schedule the next wake-up broadcast 30 minutes from now
        Intent alarmIntent =  new Intent(context, MonitorReceiver.class);
        alarmIntent.setAction(WAKEUP_INTENT);
        // FLAG_CANCEL_CURRENT with the fixed request code 19201 cancels the previous
        // PendingIntent, so at most one wake-up is pending.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 19201, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // elapsedRealtime keeps counting during sleep, and the WAKEUP alarm type wakes the device
        // at that time.
        long triggerTime = SystemClock.elapsedRealtime()+AlarmManager.INTERVAL_HALF_HOUR;

        // setExactAndAllowWhileIdle exists from M, so below M no alarm is set and the chain is not
        // renewed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(alarmManager != null)
              alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pIntent);
        }
    }
}
