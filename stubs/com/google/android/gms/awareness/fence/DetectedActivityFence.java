/* Stand-in for Google Play services' DetectedActivityFence (com.google.android.gms.awareness.fence):
 * makes fences on the user's current activity. */
package com.google.android.gms.awareness.fence;

/**
 * The activity constants keep Google's values (the same as DetectedActivity's).
 */
public final class DetectedActivityFence {

    public static final int IN_VEHICLE = 0;
    public static final int ON_BICYCLE = 1;
    public static final int ON_FOOT = 2;
    public static final int STILL = 3;
    public static final int UNKNOWN = 4;
    public static final int WALKING = 7;
    public static final int RUNNING = 8;

    private DetectedActivityFence() {
    }

    /** TRUE while the user is doing one of the given activities; the stand-in never evaluates it. */
    public static AwarenessFence during(int... activityTypes) {
        return new AwarenessFence() {
        };
    }
}
