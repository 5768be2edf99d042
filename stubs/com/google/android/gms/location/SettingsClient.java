/* Stand-in for Google Play services' SettingsClient (com.google.android.gms.location): checks that
 * the device's location settings allow the given requests. */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Succeeds when the provider each request would use is enabled. Otherwise it fails with a
 * ResolvableApiException (RESOLUTION_REQUIRED) whose resolution opens the system location settings
 * screen, which is how a user fixes it without Google's in-app dialog; callers call
 * startResolutionForResult on it.
 */
public class SettingsClient {

    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (LocationRequest locationRequest : request.requests) {
            String provider = FusedLocationProviderClient.providerFor(locationManager, locationRequest);
            if (!locationManager.isProviderEnabled(provider)) {
                // Immutable because nothing fills in this Intent; it only opens the settings screen.
                PendingIntent resolution = PendingIntent.getActivity(context, 0,
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
                Status status = new Status(CommonStatusCodes.RESOLUTION_REQUIRED,
                        "Location provider " + provider + " is off", resolution);
                return Tasks.forException(new ResolvableApiException(status));
            }
        }
        // This task is already complete on return, unlike the real client's, which completes later
        // after asking Play services.
        return Tasks.forResult(new LocationSettingsResponse());
    }
}
