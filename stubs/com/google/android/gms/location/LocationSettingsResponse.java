/* Stand-in for Google Play services' LocationSettingsResponse (com.google.android.gms.location):
 * the success answer of SettingsClient.checkLocationSettings. */
package com.google.android.gms.location;

/**
 * Carries nothing; the callers only test whether the check succeeded.
 */
public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
