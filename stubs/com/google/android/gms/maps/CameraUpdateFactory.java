/* Stand-in for the Google Maps Android SDK's CameraUpdateFactory (com.google.android.gms.maps):
 * makes the camera moves the app asks for. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Builds CameraUpdates. Fitting bounds needs the map's size, which a map that draws nothing does
 * not have, so newLatLngBounds only centres on the bounds and keeps the zoom.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, Float.NaN);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // The padding is ignored here; the real update keeps it clear of the bounds.
        return new CameraUpdate(bounds.getCenter(), Float.NaN);
    }
}
