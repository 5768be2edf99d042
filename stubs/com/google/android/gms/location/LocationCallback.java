/* Stand-in for Google Play services' LocationCallback (com.google.android.gms.location): the
 * receiver of location updates that callers subclass. */
package com.google.android.gms.location;

/**
 * Callers override onLocationResult; the fused client calls it on the Looper it was given.
 */
public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
