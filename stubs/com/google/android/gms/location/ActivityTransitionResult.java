/* Stand-in for Google Play services' ActivityTransitionResult (com.google.android.gms.location): the
 * transition events delivered to the PendingIntent of requestActivityTransitionUpdates. */
package com.google.android.gms.location;

import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Travels in the delivered Intent as a Serializable extra; see ActivityRecognitionClient.deliver.
 */
public class ActivityTransitionResult implements Serializable {

    static final String EXTRA_RESULT = "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT";

    private final ArrayList<ActivityTransitionEvent> transitionEvents;

    public ActivityTransitionResult(List<ActivityTransitionEvent> transitionEvents) {
        this.transitionEvents = new ArrayList<ActivityTransitionEvent>(transitionEvents);
    }

    public List<ActivityTransitionEvent> getTransitionEvents() {
        return transitionEvents;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_RESULT);
    }

    /** Null when the Intent carries no result, as in the real API. */
    public static ActivityTransitionResult extractResult(Intent intent) {
        if (!hasResult(intent)) {
            return null;
        }
        return (ActivityTransitionResult) intent.getSerializableExtra(EXTRA_RESULT);
    }
}
