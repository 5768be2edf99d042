/* Stand-in for the Google Maps Android SDK's LatLngBounds (com.google.android.gms.maps.model): the
 * box around a set of points, built with LatLngBounds.Builder. */
package com.google.android.gms.maps.model;

/**
 * The smallest latitude/longitude box holding every included point. Longitudes are taken as plain
 * numbers, so a box across the 180th meridian is not handled the way the real map would.
 */
public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        // No check here; the real constructor throws when the southwest latitude exceeds the
        // northeast one.
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /** The middle of the box; CameraUpdateFactory.newLatLngBounds moves the camera here. */
    public LatLng getCenter() {
        return new LatLng((southwest.latitude + northeast.latitude) / 2,
                (southwest.longitude + northeast.longitude) / 2);
    }

    /**
     * Grows the box one point at a time.
     */
    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY;
        private double east = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
            return this;
        }

        /** Throws when no point was included, as the real builder does (callers rely on it). */
        public LatLngBounds build() {
            if (south > north) throw new IllegalStateException("no included points");
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
