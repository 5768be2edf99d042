package com.jaldalix.gpstracker.services.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.jaldalix.gpstracker.services.local.LifelineService;
import com.jaldalix.gpstracker.services.local.NotificationService;
import com.jaldalix.gpstracker.services.monitor.DemandService;

public class Schedule {
    private String TAG = "LocLite";

    /**
     * The foreground service is started only on API 26 and above. Older versions get no
     * notification service from this call.
     */
    public void startNotificationService(Context ctx)
    {
        Intent serviceIntent = new Intent(ctx, NotificationService.class);
        serviceIntent.putExtra("deviceCode", "Z");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ctx.startForegroundService(serviceIntent);
        }
    }


    public void periodicUpdate(final Context context)
    {
        ComponentName serviceName = new ComponentName(context, LifelineService.class);

        // The job ID is fixed, so scheduling again replaces the earlier periodic job instead of
        // adding a second one.
        JobInfo jobInfo = new JobInfo.Builder(20067676, serviceName)
                .setPeriodic(15 * 60 * 1000) // 15 min
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .build();

        Log.d(TAG, "Scheduling job LifelineService");
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null)
            scheduler.schedule(jobInfo);
    }

    public void singleUpdate(final Context context)
    {
        ComponentName serviceName = new ComponentName(context, LifelineService.class);

        // This uses a separate fixed ID, so a one-shot job does not replace the periodic one.
        JobInfo jobInfo = new JobInfo.Builder(10087878, serviceName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .build();

        Log.d(TAG, "Scheduling job LifelineService");
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null)
            scheduler.schedule(jobInfo);
    }

    public static void periodicAlarm(Context context) {
        Log.d("LocLite", "Schedule periodicAlarm Demand Service");

        Intent intent = new Intent(context, DemandService.class);
        // The action string together with request code 0 identifies this PendingIntent. Repeated
        // calls therefore reuse the same alarm target.
        intent.setAction("com.jaldalix.gpstracker.HEARTBEAT_RECEIVER");
        PendingIntent service = null;

        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // From Android O onward, the service must be started as a foreground service, so a
        // foreground PendingIntent is used there.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            service = PendingIntent.getForegroundService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            service = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        int duration = 15 * 60 * 1000; // 15 min

        if (alarmManager != null) {
            // The first firing comes one interval after now on the elapsed-time clock and wakes
            // the device. Inexact repeating lets the system batch the alarms.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + duration, duration, service);
        }
    }

    public void scheduleNow(Context context)
    {
        // Intent Service to perform Location retrieve operation
        Log.d("LocLite", "Schedule scheduleNow Demand Service");
        Intent serviceIntent = new Intent(context, DemandService.class);
        serviceIntent.putExtra("deviceCode", "F");

        // API 26 and above require startForegroundService for background starts. The service must
        // then call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }
}
