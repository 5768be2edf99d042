/* Stand-in for Google Play services' LocationRequest (com.google.android.gms.location): the
 * priority, interval and displacement of a location update request. */
package com.google.android.gms.location;

/**
 * Holds what the callers set. The fused client turns the priority into a LocationManager provider
 * and the interval and displacement into its minTime and minDistance; the fastest interval has no
 * LocationManager counterpart and is only kept.
 */
public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    long interval = 3600000L;
    long fastestInterval = 600000L;
    float smallestDisplacement = 0f;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        // A negative value is kept here; Google's setter throws IllegalArgumentException.
        this.smallestDisplacement = meters;
        return this;
    }
}
