/* Stand-in for the Google Maps Android SDK's LatLng (com.google.android.gms.maps.model): a plain
 * latitude/longitude pair. The Places stand-in returns it too. */
package com.google.android.gms.maps.model;

/**
 * An immutable point in degrees. Two points with the same coordinates are equal, as in the real
 * class, so a test can compare a marker's position with an expected point.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Stored as given; the real class clamps latitude and wraps longitude.
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LatLng)) return false;
        LatLng other = (LatLng) o;
        return Double.compare(latitude, other.latitude) == 0
                && Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.valueOf(latitude).hashCode() + Double.valueOf(longitude).hashCode();
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
