/* Stand-in for the Google Maps Android SDK's CameraUpdate (com.google.android.gms.maps): a camera
 * move made by CameraUpdateFactory and applied by GoogleMap.moveCamera / animateCamera. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A new target, a new zoom, or both. A null target or NaN zoom leaves that part of the camera
 * unchanged.
 */
public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
