/* Stand-in for Google Play services' Awareness DetectedActivityResponse
 * (com.google.android.gms.awareness.snapshot): the answer of SnapshotClient.getDetectedActivity. */
package com.google.android.gms.awareness.snapshot;

import com.google.android.gms.location.ActivityRecognitionResult;

/**
 * Wraps the ActivityRecognitionResult the snapshot client made.
 */
public class DetectedActivityResponse {

    private final ActivityRecognitionResult result;

    public DetectedActivityResponse(ActivityRecognitionResult result) {
        this.result = result;
    }

    public ActivityRecognitionResult getActivityRecognitionResult() {
        return result;
    }
}
