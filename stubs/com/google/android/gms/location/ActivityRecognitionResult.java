/* Stand-in for Google Play services' ActivityRecognitionResult (com.google.android.gms.location):
 * the activity the user is most probably doing, as answered by the Awareness snapshot or carried
 * in an Intent. */
package com.google.android.gms.location;

import android.content.Intent;

import java.io.Serializable;

/**
 * Travels in an Intent as a Serializable extra, so a run can deliver one by putting it into an
 * Intent and hasResult/extractResult find it.
 */
public class ActivityRecognitionResult implements Serializable {

    static final String EXTRA_RESULT = "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT";

    private final DetectedActivity mostProbableActivity;

    public ActivityRecognitionResult(DetectedActivity mostProbableActivity) {
        this.mostProbableActivity = mostProbableActivity;
    }

    public DetectedActivity getMostProbableActivity() {
        return mostProbableActivity;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_RESULT);
    }

    /** Null when the Intent carries no result, as in the real API. */
    public static ActivityRecognitionResult extractResult(Intent intent) {
        if (!hasResult(intent)) {
            return null;
        }
        return (ActivityRecognitionResult) intent.getSerializableExtra(EXTRA_RESULT);
    }

    /** Puts this result into an Intent so that hasResult/extractResult find it. */
    public void putInto(Intent intent) {
        intent.putExtra(EXTRA_RESULT, this);
    }
}
