/* Stand-in for Google Play services' Awareness SnapshotClient (com.google.android.gms.awareness):
 * answers what the user is doing right now. */
package com.google.android.gms.awareness;

import android.content.Context;

import com.google.android.gms.awareness.snapshot.DetectedActivityResponse;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * The device has no activity recognition of its own, so the answer is always a successful
 * "UNKNOWN" activity, which is what the real API reports when it cannot tell.
 */
public class SnapshotClient {

    SnapshotClient(Context context) {
    }

    public Task<DetectedActivityResponse> getDetectedActivity() {
        ActivityRecognitionResult result = new ActivityRecognitionResult(
                new DetectedActivity(DetectedActivity.UNKNOWN, 100));
        return Tasks.forResult(new DetectedActivityResponse(result));
    }
}
