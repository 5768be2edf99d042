package com.jaldalix.gpstracker.services.local;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.fence.AwarenessFence;
import com.google.android.gms.awareness.fence.DetectedActivityFence;
import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

/**
 * Registers the Awareness fence "awarenessFence", TRUE while the user is still and FALSE while
 * moving. Every change of the fence starts LocationService, which reads the fence state from its
 * start intent and switches between the idle and the driving location schedule.
 */
public class AwarenessService extends Service {

    private static final String TAG = "LocLite";

    /**
     * LocationService acts on the fence state only when the key is exactly this one.
     */
    private static final String FENCE_KEY = "awarenessFence";

    @Override
    public void onCreate() {
        super.onCreate();
        // Replaces the process-wide handler, as LocationService does; before API 26 it also arms
        // an EVENT_START alarm to ChannelReceiver, which starts this service again.
        Thread.setDefaultUncaughtExceptionHandler(new AwarenessServiceException(this));

        Intent intent = new Intent(this, LocationService.class);
        PendingIntent pendingIntent;
        // LocationService calls startForeground on every path, so from API 26 on the fence starts
        // it as a foreground service. It is left mutable (no FLAG_IMMUTABLE), because the fence
        // state is filled into the intent when it is sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The same request code and intent return the same PendingIntent on every restart, and
            // FLAG_UPDATE_CURRENT keeps that one instead of making a second.
            pendingIntent = PendingIntent.getForegroundService(this, 54320, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getService(this, 54320, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // True while the detected activity is STILL, so every switch between still and moving
        // fires the PendingIntent.
        AwarenessFence stillFence = DetectedActivityFence.during(DetectedActivityFence.STILL);
        // Adding a fence under a key already registered replaces it, so a restart adds no second one.
        FenceUpdateRequest request = new FenceUpdateRequest.Builder()
                .addFence(FENCE_KEY, stillFence, pendingIntent)
                .build();

        // Registration is asynchronous; a failure is only logged, not retried.
        Task<Void> task = Awareness.getFenceClient(this).updateFences(request);
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                Log.i(TAG, "Awareness fence was successfully registered.");
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "Awareness fence could not be registered: " + e);
            }
        });
    }

    /**
     * START_STICKY has the system recreate the service after it is killed, which runs onCreate
     * again and with it the fence registration.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The fence is registered in onCreate, so repeated starts add nothing.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Awareness Service Destroyed");
        // Stopped on logout: without the fence no further movement change starts LocationService.
        FenceUpdateRequest request = new FenceUpdateRequest.Builder()
                .removeFence(FENCE_KEY)
                .build();
        // Asynchronous and not awaited: super.onDestroy runs before the removal has completed.
        Awareness.getFenceClient(this).updateFences(request);
        super.onDestroy();
    }
}
