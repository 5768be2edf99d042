/*
 * Registers for activity-recognition transition updates when the service is created, so that entry
 * and exit events for walking, standing still, cycling, running, being on foot and riding in a
 * vehicle go to TransitionReceiver. The registration is made once per service instance in
 * onCreate; onStartCommand only keeps the service sticky. On versions below API 26, destroying the
 * service or removing its task makes restartService set a one-shot alarm that broadcasts to
 * ChannelReceiver.
 */
package com.jaldalix.gpstracker.services.local;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.jaldalix.gpstracker.services.receivers.ChannelReceiver;
import com.jaldalix.gpstracker.services.receivers.TransitionReceiver;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class TransitionService extends Service {

    private static final String TAG = "LocLite";
    /**
     * Returned from onBind; getService is package-private, so only classes in this package can
     * take the instance from it.
     */
    IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        TransitionService getService() {
            return TransitionService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Intent intent = new Intent(this, TransitionReceiver.class);
        // The TRANSITION_RECEIVED action is how TransitionReceiver recognises these deliveries.
        intent.setAction("com.jaldalix.gpstracker.TRANSITION_RECEIVED");
        // Request code 101610 with flags 0 returns the existing PendingIntent if one matches, so
        // repeated creations register the same target.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 101610, intent, 0);

        // The list of activity transitions to track.
        List<ActivityTransition> transitions = new ArrayList<>();
        // Each activity type gets both an ENTER and an EXIT transition, twelve entries in all
        // across six types.
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.WALKING)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build()
        );
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.WALKING)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                .build());

        // The STILL entries report when the device starts and stops being stationary.
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.STILL)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build()
        );
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.STILL)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                .build());

        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.ON_BICYCLE)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build()
        );
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.ON_BICYCLE)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                .build());

        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.RUNNING)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build()
        );
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.RUNNING)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                .build());

        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.ON_FOOT)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build()
        );
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.ON_FOOT)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                .build());

        // The IN_VEHICLE entries report the start and end of riding in a vehicle.
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.IN_VEHICLE)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build()
        );
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.IN_VEHICLE)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                .build());

        // Initiate request to recognize transitions.
        ActivityTransitionRequest request = new ActivityTransitionRequest(transitions);

        // The request is asynchronous, so onCreate returns before the outcome is known.
        Task<Void> task =
                ActivityRecognition.getClient(this)
                        .requestActivityTransitionUpdates(request, pendingIntent);

        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                Log.i(TAG, "Transition Api was successfully registered.");
            }
        });

        // A failed registration is only logged; the service keeps running without transition
        // updates and nothing retries.
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "Transition Api could not be registered: " + e);
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and registers again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Transition Service Destroyed");
        // Because the restart is scheduled here, even a deliberate stop arms the alarm below API
        // 26.
        restartService();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.d(TAG, "Transition Service task removed");
        // Removing the task from recents also arms the restart alarm.
        restartService();
    }

    private void restartService() {
        //Only below API level 26
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Only below API 26; on newer versions nothing is scheduled.
            Intent restartServiceIntent = new Intent(getApplicationContext(), ChannelReceiver.class);
            restartServiceIntent.setAction("com.jaldalix.gpstracker.EVENT_TRANSITION");

            //Restart the service once it has been killed

            PendingIntent restartServicePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 1103, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
            // FLAG_ONE_SHOT with request code 1103 makes the PendingIntent usable for a single
            // send.
            AlarmManager alarmService = (AlarmManager) getSystemService(ALARM_SERVICE);
            if (alarmService != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // API 23 and later fire during Doze, API 19 to 22 use an exact alarm, and
                    // older versions fall back to set, which the system may deliver late.
                    alarmService.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, 60000, restartServicePendingIntent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmService.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, 60000, restartServicePendingIntent);
                } else {
                    alarmService.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            60000, restartServicePendingIntent);
                }
            }
        }
    }
}
