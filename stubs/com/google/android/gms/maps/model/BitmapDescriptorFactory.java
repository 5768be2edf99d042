/* Stand-in for the Google Maps Android SDK's BitmapDescriptorFactory
 * (com.google.android.gms.maps.model): makes BitmapDescriptors from a bitmap or a drawable id. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Wraps the given bitmap or resource id without decoding or drawing anything.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, 0);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId);
    }
}
