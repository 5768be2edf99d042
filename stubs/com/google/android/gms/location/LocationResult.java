/* Stand-in for Google Play services' LocationResult (com.google.android.gms.location): the
 * locations of one update, handed to a LocationCallback or carried in a PendingIntent's Intent. */
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of fixes, oldest first. In an Intent the fixes travel as a Parcelable list extra, because
 * android.location.Location is Parcelable and this class need not be.
 */
public final class LocationResult {

    static final String EXTRA_LOCATIONS = "com.google.android.gms.location.EXTRA_LOCATION_RESULT";

    private final List<Location> locations;

    private LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public static LocationResult create(List<Location> locations) {
        return new LocationResult(new ArrayList<Location>(locations));
    }

    /** The newest fix, or null when the result is empty. */
    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_LOCATIONS);
    }

    /** Null when the Intent carries no result, as in the real API. */
    public static LocationResult extractResult(Intent intent) {
        if (!hasResult(intent)) {
            return null;
        }
        ArrayList<Location> list = intent.getParcelableArrayListExtra(EXTRA_LOCATIONS);
        return new LocationResult(list);
    }

    /** Puts this result into an Intent so that hasResult/extractResult find it. */
    void putInto(Intent intent) {
        intent.putParcelableArrayListExtra(EXTRA_LOCATIONS, new ArrayList<Location>(locations));
    }
}
