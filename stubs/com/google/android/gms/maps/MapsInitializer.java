/* Stand-in for the Google Maps Android SDK's MapsInitializer (com.google.android.gms.maps): there
 * is no maps engine to load, so initialising always succeeds. */
package com.google.android.gms.maps;

import android.content.Context;

/**
 * Nothing to set up for maps that draw nothing.
 */
public final class MapsInitializer {

    private MapsInitializer() {
    }

    /** Returns 0, Play services' ConnectionResult.SUCCESS. */
    public static int initialize(Context context) {
        return 0;
    }
}
