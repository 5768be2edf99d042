/* Stand-in for Google Play services' DetectedActivity (com.google.android.gms.location): an activity
 * type with the confidence that the user is doing it. */
package com.google.android.gms.location;

import java.io.Serializable;

/**
 * The type constants keep Google's values, because the app stores them as activity ids.
 * Serializable so that results holding it can travel in an Intent extra.
 */
public class DetectedActivity implements Serializable {

    public static final int IN_VEHICLE = 0;
    public static final int ON_BICYCLE = 1;
    public static final int ON_FOOT = 2;
    public static final int STILL = 3;
    public static final int UNKNOWN = 4;
    public static final int TILTING = 5;
    public static final int WALKING = 7;
    public static final int RUNNING = 8;

    private final int type;
    private final int confidence;

    public DetectedActivity(int type, int confidence) {
        this.type = type;
        this.confidence = confidence;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "DetectedActivity [type=" + type + ", confidence=" + confidence + "]";
    }
}
