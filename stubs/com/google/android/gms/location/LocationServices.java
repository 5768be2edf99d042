/* Stand-in for Google Play services' LocationServices (com.google.android.gms.location): the entry
 * point that hands out the fused location client and the settings client. */
package com.google.android.gms.location;

import android.content.Context;

/**
 * Hands out clients backed by the device's own LocationManager, since there is no Google Play
 * services host to ask.
 */
public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    /** Callers pass an Activity; any Context will do because the check only reads LocationManager. */
    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
