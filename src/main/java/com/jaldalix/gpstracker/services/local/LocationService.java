/*
 * Keeps fused location updates running in one of two modes, chosen from an awareness fence
 * broadcast that reaches onStartCommand. Each start first tears down the previous request and wake
 * lock through removeLocationUpdates. It then reconfigures the shared LocationRequest, builds a
 * PendingIntent to LocationReceiver whose action marks the mode, and registers it again. A still
 * or unknown fence state gives slow, 50-meter-filtered updates with only a brief notice, while a
 * moving state gives one-minute updates with a persistent foreground notification. A partial wake
 * lock is held between starts and released on destroy.
 */
package com.jaldalix.gpstracker.services.local;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.ActivityCompat;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.activities.WelcomeActivity;
import com.jaldalix.gpstracker.data.EventData;
import com.jaldalix.gpstracker.models.EventModel;
import com.jaldalix.gpstracker.services.Constants;
import com.jaldalix.gpstracker.services.receivers.ChannelReceiver;
import com.jaldalix.gpstracker.services.receivers.LocationReceiver;
import com.jaldalix.gpstracker.utils.Notify;
import com.google.android.gms.awareness.fence.FenceState;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class LocationService extends Service {

    /**
     * Returned from onBind, so clients in the same process can reach this instance through
     * getServerInstance.
     */
    IBinder mBinder = new LocalBinder();

    /**
     * Also the tag the wake lock is created with.
     */
    private static final String TAG = "LocLite:WakeLock";
    /**
     * Recreated on each start, because removeLocationUpdates sets it to null after releasing it.
     */
    private PowerManager.WakeLock mWakeLock;

    public class LocalBinder extends Binder {
        public LocationService getServerInstance() {
            return LocationService.this;
        }
    }

    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Kept so that the next start or onDestroy can cancel the same registration this start made.
     */
    private PendingIntent pendingIntent;
    /**
     * Created once in onCreate and changed on every start; each branch sets interval, fastest
     * interval and displacement, so nothing carries over from the previous mode.
     */
    private LocationRequest mLocationRequest;

    @Override
    public void onCreate() {
        super.onCreate();
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        mLocationRequest.setSmallestDisplacement(50);
        Notify notify = new Notify(this);
        notify.createNotificationChannel();
        // Installs LocationServiceException as the process-wide handler; it keeps the previous
        // default handler and calls it before exiting with code 2.
        Thread.setDefaultUncaughtExceptionHandler(new LocationServiceException(this));
        Log.d(TAG, "Location Service Started");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The service gives up only when both fine and coarse location are denied; either one is
        // enough to continue.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // On API 26 and later it enters the foreground briefly with a short notice before
            // stopping itself; on older versions it just returns without stopping.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(Constants.FOREGROUND_SHORT_SERVICE, getShortNotification(this, "LocLite - Location permission not granted"));
                stopSelf();
            }
            return START_NOT_STICKY;
        }

        // Runs before the null-intent check, so a restart with a null intent leaves updates
        // removed and the wake lock released.
        removeLocationUpdates();
        Intent i = new Intent(this, LocationReceiver.class);

        if (intent == null) {
            return START_NOT_STICKY;
        }
        FenceState fenceState = FenceState.extract(intent);
        Log.d(TAG, "Received a Fence Broadcast" + fenceState.toString());

        // Any other fence key, or an intent without fence data, falls to the else branch and gets
        // the same slow settings as the still case.
        if (TextUtils.equals(fenceState.getFenceKey(), "awarenessFence")) {
            switch (fenceState.getCurrentState()) {
                // UNKNOWN is treated like TRUE, so an undetermined fence state uses the slow,
                // low-power schedule.
                case FenceState.TRUE:
                case FenceState.UNKNOWN:
                    Log.d(TAG, "Received a FenceUpdate -  Movement stopped.");
                    i.setAction("com.jaldalix.gpstracker.LOCATION_RECEIVED");
                    mLocationRequest.setInterval(900000); // every 15 minutes - Location Update
                    mLocationRequest.setFastestInterval(600000); // every 10 minutes - Location Update
                    mLocationRequest.setSmallestDisplacement(50); // 50 meters - Location Update
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Entering the foreground and leaving it at once shows the short notice
                        // and drops foreground status, leaving the service in the background.
                        startForeground(Constants.FOREGROUND_SHORT_SERVICE, getShortNotification(this, "LocLite - Updating location"));
                        stopForeground(Service.STOP_FOREGROUND_REMOVE);
                    } else {
                        stopForeground(true);
                    }
                    break;
                case FenceState.FALSE:
                    Log.d(TAG, "You must be moving");
                    // The DRIVE_RECEIVED action lets LocationReceiver tell moving updates from
                    // still ones.
                    i.setAction("com.jaldalix.gpstracker.DRIVE_RECEIVED");
                    mLocationRequest.setInterval(60000); // one minute
                    mLocationRequest.setFastestInterval(60000); //  one minute
                    // A displacement of 0 delivers every fix at the one-minute rate, even when the
                    // device has not moved.
                    mLocationRequest.setSmallestDisplacement(0); // 0 meters
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Unlike the still branch, it stays in the foreground with the ongoing
                        // notification until a later start calls stopForeground or the service
                        // ends.
                        startForeground(Constants.FOREGROUND_SERVICE, getNotification(this));
                    }
                    break;
            }
        } else {
            i.setAction("com.jaldalix.gpstracker.LOCATION_RECEIVED");
            mLocationRequest.setInterval(900000); // every 15 minutes
            mLocationRequest.setFastestInterval(600000); // every 10 minutes
            mLocationRequest.setSmallestDisplacement(50); // 50 meters
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(Constants.FOREGROUND_SHORT_SERVICE, getShortNotification(this, "LocLite - Updating location"));
                stopForeground(Service.STOP_FOREGROUND_REMOVE);
            } else {
                stopForeground(true);
            }
        }
        // FLAG_CANCEL_CURRENT with the fixed request code 54321 drops the earlier PendingIntent,
        // so the registration carries this start's action rather than an old one.
        pendingIntent = PendingIntent.getBroadcast(this, 54321, i, PendingIntent.FLAG_CANCEL_CURRENT);
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, pendingIntent);

        Log.d(TAG, "Location updates requested");
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // pm can be null if the system service is unavailable; then no lock is taken and the start
        // still succeeds.
        if (mWakeLock == null && pm != null) {
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        }
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            // The timeout is 24 × 60 × 60 × 1000 = 86400000 ms, so the lock lapses on its own
            // after a day if no later start or onDestroy releases it.
            mWakeLock.acquire(86400000L); // one day
        }
        // START_STICKY asks the system to recreate the service after it is killed; the redelivered
        // intent may be null, which hits the early return above.
        return START_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        EventData eventData = new EventData(this);
        // Records an event of type "1" carrying the new orientation value and the current
        // wall-clock time through EventData.
        eventData.addEvent(new EventModel("1", newConfig.orientation, System.currentTimeMillis()));
        Log.d(TAG, "Orientation change detected");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Location Service Destroyed");
        // Stopped on logout: the lock and the updates go with the service.
        removeLocationUpdates();
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.d(TAG, "Location Service task removed");
        //Only below API level 26
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Only below API 26 is a one-shot broadcast to ChannelReceiver, with action
            // LOCATION_START and request code 1101, set as a wakeup alarm on the elapsed-realtime
            // clock.
            Intent restartServiceIntent = new Intent(getApplicationContext(), ChannelReceiver.class);
            restartServiceIntent.setAction("com.jaldalix.gpstracker.LOCATION_START");

            //Restart the service once it has been killed

            PendingIntent restartServicePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 1101, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmService = (AlarmManager) getSystemService(ALARM_SERVICE);
            if (alarmService != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On API 23 and later, setExactAndAllowWhileIdle lets the alarm fire while the
                    // device is in Doze.
                    alarmService.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, 60000, restartServicePendingIntent);
                } else {
                    alarmService.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, 60000, restartServicePendingIntent);
                }
            }
        }
    }


    /**
     * Ongoing, high-priority notification used only in moving mode; tapping it opens
     * WelcomeActivity.
     */
    private Notification getNotification(Context context) {

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, WelcomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.drive_noty);
        remoteView.setImageViewResource(R.id.image, R.mipmap.ic_launcher);
        remoteView.setTextViewText(R.id.title, "LocLite - Smart location activated");

        Notification.Builder builder = new Notification.Builder(context)
                .setContent(remoteView)
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.logo_circle)
                .setColor(context.getResources().getColor(R.color.colorLogo))
                .setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is set only where channels exist, on API 26 and later.
            builder.setChannelId(Constants.DRIVE_NOTIFICATION_CHANNEL);
        }
        return builder.build();
    }

    /**
     * Short-lived notice with the given text that is not ongoing, has low priority and no tap
     * action, and is removed after 5000 ms by setTimeoutAfter.
     */
    private Notification getShortNotification(Context context, String text) {
        RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.drive_noty);
        remoteView.setImageViewResource(R.id.image, R.mipmap.ic_launcher);
        remoteView.setTextViewText(R.id.title, text);

        Notification.Builder builder = new Notification.Builder(context)
                .setContent(remoteView)
                .setOngoing(false)
                .setPriority(Notification.PRIORITY_LOW)
                .setSmallIcon(R.drawable.logo_circle)
                .setColor(context.getResources().getColor(R.color.colorLogo))
                .setTimeoutAfter(5000)
                .setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(Constants.DRIVE_NOTIFICATION_CHANNEL);
        }
        return builder.build();
    }

    /**
     * Also called at the start of each onStartCommand, so it must accept whatever state an earlier
     * start left behind.
     */
    public void removeLocationUpdates() {
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            // Clearing the reference makes the next start build a fresh lock rather than reuse
            // this one.
            mWakeLock = null;
        }
        Log.i(TAG, "Removing location updates");

        try {
            mFusedLocationClient.removeLocationUpdates(pendingIntent);
        } catch (SecurityException unlikely) {
            Log.e(TAG, "Lost location permission. Could not remove updates. " + unlikely);
        }
    }
}
