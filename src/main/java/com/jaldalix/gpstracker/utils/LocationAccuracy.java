package com.jaldalix.gpstracker.utils;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Makes sure the device's location settings allow the accuracy a location request asks for, and
 * asks the user to turn them on when they do not.
 */
public class LocationAccuracy {

    /**
     * The request code the system's settings dialog answers with; the same value as the Dashboard
     * fragment's PERMISSION_HIGH_ACCURACY.
     */
    private static final int PERMISSION_HIGH_ACCURACY = 1010;

    /**
     * Checks the settings against the request, with BLE scanning wanted too. When the user can fix
     * them, the system dialog is shown over activity; other failures are left alone, as tracking
     * then works with what the device allows.
     */
    public static void setPermissionHighAccuracy(final Activity activity, LocationRequest request) {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(request);
        // BLE scanning counts as part of the settings checked, so the dialog can ask for it along
        // with location.
        builder.setNeedBle(true);
        SettingsClient client = LocationServices.getSettingsClient(activity);

        // The check runs asynchronously. This method returns before the answer, and the listener
        // runs later on the main thread.
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                try {
                    // getResult throws a failed check as an ApiException. A passing check returns
                    // quietly and nothing more is done.
                    task.getResult(ApiException.class);
                } catch (ApiException exception) {
                    // Only this status carries a resolution the user can accept. Any other code
                    // ends here with no dialog.
                    if (exception.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
                        // The user's answer arrives in activity's onActivityResult under this
                        // request code, so both values must stay equal.
                        try {
                            ((ResolvableApiException) exception).startResolutionForResult(activity, PERMISSION_HIGH_ACCURACY);
                        } catch (IntentSender.SendIntentException | ClassCastException e) {
                            // The dialog could not be shown; nothing else can be done from here.
                        }
                    }
                }
            }
        });
    }
}
