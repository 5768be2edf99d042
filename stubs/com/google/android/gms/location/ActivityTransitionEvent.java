/* Stand-in for Google Play services' ActivityTransitionEvent (com.google.android.gms.location): one
 * detected activity transition. */
package com.google.android.gms.location;

import java.io.Serializable;

/**
 * The time is elapsed realtime in nanoseconds, as in the real API, so a receiver turns it into wall
 * clock time itself. Serializable so that an ActivityTransitionResult can travel in an Intent.
 */
public class ActivityTransitionEvent implements Serializable {

    private final int activityType;
    private final int transitionType;
    private final long elapsedRealTimeNanos;

    public ActivityTransitionEvent(int activityType, int transitionType, long elapsedRealTimeNanos) {
        this.activityType = activityType;
        this.transitionType = transitionType;
        this.elapsedRealTimeNanos = elapsedRealTimeNanos;
    }

    public int getActivityType() {
        return activityType;
    }

    public int getTransitionType() {
        return transitionType;
    }

    public long getElapsedRealTimeNanos() {
        return elapsedRealTimeNanos;
    }
}
