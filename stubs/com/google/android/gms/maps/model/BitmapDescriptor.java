/* Stand-in for the Google Maps Android SDK's BitmapDescriptor (com.google.android.gms.maps.model):
 * a marker icon, which here only keeps the bitmap or drawable id it was made from. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Holds either a bitmap (fromBitmap) or a resource id (fromResource, else 0) so a test can tell
 * which icon a marker was given.
 */
public final class BitmapDescriptor {

    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getResourceId() {
        return resourceId;
    }
}
