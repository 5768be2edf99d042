/* Stand-in for Google Play services' ActivityRecognitionClient (com.google.android.gms.location):
 * registers a PendingIntent for activity transition updates.
 *
 * Nothing on the device detects activities, so transitions only arrive when a run or test calls
 *     ActivityRecognitionClient.deliver(context, new ActivityTransitionResult(events));
 * which sends the registered PendingIntent with an Intent that ActivityTransitionResult.hasResult /
 * extractResult read. */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Keeps the last registered PendingIntent process-wide, as Google Play services keeps it
 * device-wide; the app registers only one.
 */
public class ActivityRecognitionClient {

    private static final String TAG = "LocLite";

    private static PendingIntent sTransitionIntent;

    ActivityRecognitionClient(Context context) {
    }

    public Task<Void> requestActivityTransitionUpdates(ActivityTransitionRequest request, PendingIntent pendingIntent) {
        // The request is ignored and the Task is already complete; Google's filters by it and
        // completes later.
        sTransitionIntent = pendingIntent;
        return Tasks.forResult(null);
    }

    /**
     * Sends the registered PendingIntent with the result; returns false when nothing is registered
     * or the PendingIntent was cancelled.
     */
    public static boolean deliver(Context context, ActivityTransitionResult result) {
        if (sTransitionIntent == null) {
            Log.w(TAG, "No activity transition updates registered");
            return false;
        }
        Intent fillIn = new Intent();
        fillIn.putExtra(ActivityTransitionResult.EXTRA_RESULT, result);
        try {
            sTransitionIntent.send(context, 0, fillIn);
            return true;
        } catch (PendingIntent.CanceledException e) {
            Log.w(TAG, "Activity transition PendingIntent cancelled");
            sTransitionIntent = null;
            return false;
        }
    }
}
