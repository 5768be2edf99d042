/*
 * Runs as a short foreground service that schedules the app's periodic alarm through Schedule each
 * time it is started. On API 26 and later it posts a notice that times out after five seconds. It
 * removes any foreground notification when it is destroyed or when its task is removed.
 */
package com.jaldalix.gpstracker.services.local;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.activities.WelcomeActivity;
import com.jaldalix.gpstracker.services.Constants;
import com.jaldalix.gpstracker.services.utils.Schedule;
import com.jaldalix.gpstracker.utils.Notify;

public class NotificationService extends Service {


    /**
     * Returned from onBind, so clients in the same process can get this instance.
     */
    IBinder mBinder = new LocalBinder();
    private static final String TAG = "LocLite";

    public class LocalBinder extends Binder {
        public NotificationService getServerInstance() {
            return NotificationService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Notify notify = new Notify(this);
        notify.createNotificationChannel();
        Log.d(TAG, "Location Service Started");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The foreground notice is posted only on API 26 and later; older versions go straight
            // to scheduling.
            startForeground(Constants.FOREGROUND_SHORT_SERVICE, getNotification(this));
        }

        // Runs on every start, including sticky restarts.
        Schedule.periodicAlarm(this);

        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "Orientation change detected");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Notification Service Destroyed");
        super.onDestroy();
        // stopForeground(true) removes the notification along with foreground status.
        stopForeground(true);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.d(TAG, "Notification Service task removed");
        // Clears the notification when the app's task is swiped away, the same as on destroy.
        stopForeground(true);
    }

    /**
     * The notice is not ongoing and has a 5000 ms timeout, so it clears itself; tapping it opens
     * WelcomeActivity.
     */
    private Notification getNotification(Context context) {

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, WelcomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.drive_noty);
        remoteView.setImageViewResource(R.id.image, R.mipmap.ic_launcher);
        remoteView.setTextViewText(R.id.title, "LocLite - Service activated");

        Notification.Builder builder = new Notification.Builder(context)
                .setContent(remoteView)
                .setContentIntent(contentIntent)
                .setOngoing(false)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.logo_circle)
                .setColor(context.getResources().getColor(R.color.colorLogo))
                .setTimeoutAfter(5000)
                .setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(Constants.DRIVE_NOTIFICATION_CHANNEL);
        }
        return builder.build();
    }
}
