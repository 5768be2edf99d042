/* Stand-in for the Google Maps Android SDK's CameraPosition (com.google.android.gms.maps.model):
 * where the camera points and how far it is zoomed. */
package com.google.android.gms.maps.model;

/**
 * An immutable camera target and zoom level; tilt and bearing are not modelled.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
